/*
 * Hosts a WebView screen that shows either a URL from the launching Intent or an HTML fragment
 * passed in the "content" extra, with a title bar, a progress bar and a fallback layout for
 * offline or failed loads. onCreate reads the extras into fields, sets up the right button for
 * sharing or help, and calls setupWebView only when a network is connected. The WebViewClient and
 * chrome client switch between the page and the fallback layout through the loadError and
 * pageFinished flags, and fill the title and default share text as page titles arrive. Static
 * launch helpers build the Intent, and links, downloads and page script calls are passed on to
 * other activities, a download service or the share screen.
 */
package com.teltenex.flashlight.commonVip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.teltenex.flashlight.activity.CommonShareActivity;
import com.teltenex.flashlight.activity.FeedBackActivity;
import com.teltenex.flashlight.activity.WebViewShareActivity;
import com.teltenex.flashlight.service.DownLoadManagerService;
import com.teltenex.flashlight.share.ShareActivity;
import com.teltenex.flashlight.util.App;
import com.teltenex.flashlight.util.BitmapUtil;
import com.doudoubird.whiteflashlight.R;

import common.NetworkUtils;
import common.StatusBarUtil;
import common.StringEmptyUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommonShareActivity, which supplies shareTitle, shareText and shareImage; this class
 * fills them from extras or from the page title and reads them when sharing.
 */
public class WebViewActivity extends CommonShareActivity implements View.OnClickListener {
    /**
     * Extra keys read in onCreate; launch writes the URL and share keys, while the title key is
     * only read here.
     */
    public static final String urlExtraKey = "KEY_URL";
    public static final String titleExtraKey = "KEY_TITLE";
    public static final String showRightButtonExtraKey = "KEY_SHOW_RIGHT_BT";
    public static final String shareExtraKey = "KEY_SHARE";
    public static final String shareTitleExtraKey = "share_title";
    public static final String shareContentExtraKey = "share_content";
    public static final String shareLogoExtraKey = "share_logo";
    /**
     * Written by launch before the Activity starts, so they hold the values of the most recent
     * launch call and are shared by every instance instead of travelling with each Intent.
     */
    private static boolean shouldFinish;
    private static int modeValue;
    private static String cachedUrl;
    float scale;
    private WebView webView;
    private View titleView;
    private ImageView rightButton;
    /**
     * Set by the main-frame error callbacks and cleared at the end of each onPageFinished, so it
     * only decides what that one finish shows.
     */
    private boolean loadError = false;
    private boolean webVisible = true;
    private boolean shareEnabled = false;
    /**
     * startTime is stamped in onCreate. Leaving through the back paths after more than effectTime
     * seconds sets result code 11. Example: with effectTime 3, a stay of 3500 ms gives 3500 > 3000
     * and the result is set; at exactly 3000 ms it is not.
     */
    long startTime = 0;
    int effectTime = 3;
    String taskId = "";
    /**
     * When true, the right button opens the feedback screen instead of sharing.
     */
    boolean isHelp = false;
    /**
     * A non-empty titleExtra fixes the title bar and stops onReceivedTitle from replacing it;
     * pageTitle holds the title being shown and is the fallback share title.
     */
    String titleExtra = "";
    String pageTitle = "";
    String url = "";
    boolean navigatedBack = false;
    private TextView titleText;

    /**
     * Draws the WebView's captured Picture into an RGB_565 bitmap at the picture's full content
     * size, and returns null when either dimension is zero, since createBitmap rejects
     * non-positive sizes. At 2 bytes per pixel, a 1080 x 5000 page needs about 10.8 MB.
     */
    private Bitmap capturePageBitmap(WebView webView) {
        Picture picture = webView.capturePicture();
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            picture.draw(canvas);
            return bitmap;
        }
        return null;
    }

    /**
     * HTML body fragment from the "content" extra; when non-empty, setupWebView shows it instead
     * of the url.
     */
    String contentHtml = "";

    /**
     * Applies the settings, installs the page client, JavaScript bridge, download listener and
     * chrome client, then loads content. The url parameter shadows the field, and onCreate passes
     * the field itself.
     */
    private void setupWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // A wide viewport with overview mode lays the page out at its own viewport width and zooms
        // it out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some HTTP subresources under the platform's compatibility
            // rules; the setting exists only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Page scripts reach WebViewJsBridge as window.AndroidWebView; from API 17 only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new WebViewJsBridge(this), "AndroidWebView");
        // Removes these names in case the system WebView registered them, so page scripts see only
        // the bridge added above.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient() {
            // Becomes true after the first onPageFinished and is never reset, so once any page has
            // finished, later load errors no longer bring up the fallback layout.
            private boolean pageFinished;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older overload for main-frame failures. ERROR_UNKNOWN is ignored, and any other
                // code before the first finish hides the page and the progress bar and shows the
                // fallback layout.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (errorCode != WebViewClient.ERROR_UNKNOWN) {
                    if (!pageFinished) {
                        loadError = true;
                        webVisible = false;
                        webView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error ends the request instead of letting it go on.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every load, including failed ones. A pending loadError keeps the
                // fallback shown, otherwise the page is shown. loadError is then cleared so the
                // next navigation starts without it.
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (!loadError) {
                    webVisible = true;
                    webView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                loadError = false;
                pageFinished = true;
            }
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                // Tracks the current zoom level of the page.
                scale = newScale;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.endsWith(".apk")) {
                    // Loading it in place lets the WebView pass a download response to the
                    // DownloadListener below.
                    view.loadUrl(url);
                } else {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        view.loadUrl(url);
                        return true;
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(url));
                        // Payment schemes: if no app can handle the intent, startActivity throws
                        // ActivityNotFoundException, which is caught here and shown as a toast
                        // asking the user to install the matching client.
                        if (url.startsWith("weixin://wap/pay?")) {
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(WebViewActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                            }
                        } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(WebViewActivity.this, "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Other schemes fail silently when no app can open them.
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // WebResourceError.getErrorCode exists only from API 23, so the unknown-error skip
                // is guarded. The super call passes main-frame errors on to the older overload, so
                // both may run for one failure; they set the same flags, so running twice changes
                // nothing. A failed image or script of the page leaves the page shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null
                        && error.getErrorCode() == ERROR_UNKNOWN) {
                    return;
                }
                if (!pageFinished && request.isForMainFrame()) {
                    loadError = true;
                    webVisible = false;
                    webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Downloads bypass the WebView. The URL is broadcast to DownLoadManagerService from a pool
        // thread, and the toast is shown at once on the UI thread without waiting for that work.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                App.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // App.downloadServiceStarted is shared across the process, so the service
                        // is started only on the first download. The 700 ms sleep on the pool
                        // thread holds back that first broadcast until after the start request.
                        if (!App.downloadServiceStarted) {
                            Intent serviceIntent = new Intent(WebViewActivity.this, DownLoadManagerService.class);
                            // A service started with startForegroundService has to call
                            // startForeground itself within a few seconds, or the platform stops
                            // the app.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                startForegroundService(serviceIntent);//android 8.0使用startForegroundService启动app内的service
                            } else {
                                startService(serviceIntent);
                            }
                            try {
                                Thread.sleep(700);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            App.downloadServiceStarted = true;
                        }

                        // The action string and the "downloadUrl" and "new" extras are what the
                        // receiver of this broadcast matches, so they must stay in step with it.
                        Intent intentDownload = new Intent("DouDouDownloadUrl.calculator.download.url");
                        intentDownload.putExtra("downloadUrl", downloadUrl);
                        intentDownload.putExtra("new", "yes");
                        sendBroadcast(intentDownload);
                    }
                });

                Toast.makeText(WebViewActivity.this, "应用已添加到下载队列中", Toast.LENGTH_SHORT).show();
            }
        });

        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView progress runs from 0 to 100, matching the max set in onCreate.
                updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                super.onReceivedTitle(view, title);
                // When sharing is on and the caller gave neither a share title nor a share text,
                // the page title fills both. Because the text wraps the title in a fixed sentence,
                // it is never empty afterwards, so only the first title received sets them.
                if (shareEnabled) {
                    if (StringEmptyUtil.isEmpty(shareText) && StringEmptyUtil.isEmpty(shareTitle)) {
                        shareTitle = title;
                        shareText = "我正在看【" + title + "】，分享给你，一起看吧！";
                    }
                }
                // The title bar follows the page title only when no title extra was given.
                if (StringEmptyUtil.isEmpty(titleExtra)) {
                    pageTitle = title;
                    titleText.setText(title);
                }
            }
        });
        //显示指定网址的内容
        if (!StringEmptyUtil.isEmpty(contentHtml)) {
            // Wraps the fragment in a style block that stretches images to full width, adds 15px
            // margins and sets a 37px font size.
            String htmHead = "<html><header><style type=\"text/css\"> img {width:100%;height:auto;}" + "body {" +
                    "margin-right:15px;" + "margin-left:15px;" + "margin-top:15px;" + "font-size:37px;" +
                    "}" + "</style></header>";
            String htmlEnd = "</body></html>";
            String html = htmHead + contentHtml + htmlEnd;
            // A null base URL makes the WebView use about:blank, so relative links and images in
            // the fragment have no site to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            // With neither content nor url, nothing is loaded.
            if (!StringEmptyUtil.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Packs the share data into extras for ShareActivity and passes taskId along. The
     * weibo_content extra is the content followed by a fixed link label and the URL. Every call in
     * this class passes shareType 2.
     */
    private void shareContent(String title, String content, String contentLinkImg, String url, int shareType) {
        Intent shareIntent = new Intent();
        shareIntent.putExtra("task_id", taskId);
        shareIntent.putExtra("image", contentLinkImg);
        shareIntent.putExtra("share_type", shareType);
        shareIntent.putExtra("content", content);
        shareIntent.putExtra("url", url);
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("weibo_content", content + "   点击链接" + url);
        shareIntent.putExtra("thumbnail", false);
        shareIntent.putExtra("qq_only_share_pic", false);
        shareIntent.setClass(WebViewActivity.this, ShareActivity.class);
        startActivity(shareIntent);
    }

    /**
     * 导出启动方法 生成网页
     */
    public static void launch(Context context, String url, boolean shouldFinish, int modeValue, boolean needShare, String title, String content, String contentLinkImg) {
        // These go into statics, not into the Intent, so a later launch overwrites them even while
        // an earlier screen is still open.
        WebViewActivity.shouldFinish = shouldFinish;
        WebViewActivity.modeValue = modeValue;
        Intent intent = new Intent(context, WebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets contexts that are not activities, such as an application
        // context, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(urlExtraKey, url);
        // Without sharing, showShareKey is set to false for CommonShareActivity, and shareExtraKey
        // is left out so shareEnabled stays false in onCreate.
        if (needShare) {
            intent.putExtra(shareExtraKey, true);
            intent.putExtra(shareTitleExtraKey, title);
            intent.putExtra(shareContentExtraKey, content);
            intent.putExtra(shareLogoExtraKey, contentLinkImg);
        } else {
            intent.putExtra(CommonShareActivity.showShareKey, false);
        }
        context.startActivity(intent);
    }

    /**
     * 导出启动方法 生成网页
     */
    public static void launchWithShare(Context context, String url, boolean needShare, String title, String content, String contentLinkImg) {
        // Same as launch with shouldFinish false and modeValue -1.
        launch(context, url, false, -1, needShare, title, content, contentLinkImg);
    }

    /**
     * 权限齐全时直接打开网页，否则先弹窗请求权限
     */
    public static void showPermissionDialog(Activity context, String url, String title) {
        // With no denied permissions reported, the page opens straight away without sharing.
        // Otherwise a dialog's confirm button requests the denied permissions and only closes the
        // dialog, so this method does not open the page on that path.
        List<String> permissions = BitmapUtil.getDeniedPermissions(context);
        if (permissions.size() == 0) {
            WebViewActivity.launch(context, url, false, -1, false, "", "", "");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialog);
            View contentView = context.getLayoutInflater().inflate(R.layout.delete_layout_4, null);
            contentView.setBackgroundResource(R.drawable.white_circle);
            ((TextView) (contentView.findViewById(R.id.text))).setText("为保证本次活动的公平公正\n请先授予足够的权限才能参与本次活动");
            builder.setView(contentView);
            AlertDialog dialog = builder.create();
            TextView confirm = contentView.findViewById(R.id.positive);
            confirm.setText("确定");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BitmapUtil.requestPermissions(context, permissions);
                    dialog.dismiss();
                }
            });
            View cancel = contentView.findViewById(R.id.negative);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            final Window window = dialog.getWindow();
            if (window != null) {
                //设置Dialog的宽度
                WindowManager.LayoutParams params = window.getAttributes();
                // The dialog takes 86% of the screen width; a 1080 px wide screen gives
                // Math.round(928.8) = 929 px. This is set after show(), once the dialog window
                // exists.
                params.width = Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.86F);
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void finish() {
        // Every close of the screen, including both back paths, plays this exit animation pair.
        super.finish();
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    ProgressBar progressBar;

    public void updateProgress(int newProgress) {
        // The bar is visible only when progress is strictly between 0 and the max. At 0 or 100 it
        // turns INVISIBLE and keeps its space in the layout. Example: 45 shows the bar at 45, and
        // 100 hides it.
        if (newProgress != progressBar.getMax() && newProgress != 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
        progressBar.setProgress(newProgress);
    }

    /**
     * Methods that page JavaScript calls as AndroidWebView.<name>; the WebView runs them on its
     * own background thread, not the UI thread.
     */
    private class WebViewJsBridge {
        private Context context;

        public WebViewJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void invitationCallback(String json) {
            if (!StringEmptyUtil.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("inviteCode") && jsonObject.has("link")) {
                        String inviteCode = jsonObject.getString("inviteCode");
                        String link = jsonObject.getString("link");
                        shareContent(getResources().getString(R.string.app_name), inviteCode, "", link, 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void callAndroidAction(String content) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                if (webView.canGoBack()) {
                    navigatedBack = false;
                    webView.goBack();
                } else {
                    if (System.currentTimeMillis() - startTime > effectTime * 1000) {
                        setResult(11);
                    }
                    finish();
                }
                break;
            case R.id.img_title_right:
                // isHelp is checked first, so when both help and share are on, the button opens
                // feedback; onCreate also gives help the final icon.
                if (isHelp) {
                    startActivity(new Intent(this, FeedBackActivity.class));
                    overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                } else {
                    // The share title falls back to the shown page title, while shareText and
                    // shareImage are passed as they are and may be empty.
                    if (StringEmptyUtil.isEmpty(shareTitle)) {
                        shareTitle = pageTitle;
                    }
                    // url is the starting URL from the Intent, not the page now shown.
                    shareContent(shareTitle, shareText, shareImage, url, 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fallback layout shown instead of the WebView when offline or when the main page fails.
     */
    LinearLayout contentLayout;

    /**
     * Reads every extra before touching views, because the right button, the title and the load
     * all depend on them.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initStatusBar(this, -1, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Takes effect only if called before any WebView exists in the process, so it comes
            // before setContentView, which inflates the WebView. It makes the WebView draw the
            // whole document instead of only the visible part.
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);

        startTime = System.currentTimeMillis();

        url = getIntent().getStringExtra(urlExtraKey);
        if (getIntent().hasExtra(titleExtraKey)) {
            titleExtra = getIntent().getStringExtra(titleExtraKey);
        }
        if (getIntent().hasExtra("effectTime")) {
            effectTime = getIntent().getIntExtra("effectTime", 3);
        }
        if (getIntent().hasExtra("task_id")) {
            taskId = getIntent().getStringExtra("task_id");
        }
        if (getIntent().hasExtra("isHelp")) {
            isHelp = getIntent().getBooleanExtra("isHelp", false);
        }
        if (getIntent().hasExtra("content")) {
            contentHtml = getIntent().getStringExtra("content");
        }
        if (getIntent().hasExtra(shareExtraKey)) {
            shareEnabled = getIntent().getBooleanExtra(shareExtraKey, false);
        }
        // Share values from the caller win over the page-title defaults, which onReceivedTitle
        // only sets while both are empty.
        if (getIntent().hasExtra(shareTitleExtraKey)) {
            shareTitle = getIntent().getStringExtra(shareTitleExtraKey);
        }
        if (getIntent().hasExtra(shareContentExtraKey)) {
            shareText = getIntent().getStringExtra(shareContentExtraKey);
        }
        if (getIntent().hasExtra(shareLogoExtraKey)) {
            shareImage = getIntent().getStringExtra(shareLogoExtraKey);
        }

        rightButton = (ImageView) findViewById(R.id.img_title_right);
        if (shareEnabled) {
            rightButton.setBackgroundResource(R.drawable.task_gray_share_bt);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        // Runs after the share block, so help mode replaces the share icon and always makes the
        // button visible.
        if (isHelp) {
            rightButton.setOnClickListener(this);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(R.drawable.web_help_icon);
        }

        titleView = findViewById(R.id.title_webview);
        titleView.findViewById(R.id.return_btn).setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title);
        if (!StringEmptyUtil.isEmpty(titleExtra)) {
            pageTitle = titleExtra;
            titleText.setText(pageTitle);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);

        webView = (WebView) findViewById(R.id.web_view);
        contentLayout = (LinearLayout) findViewById(R.id.lay_content);
        // Connectivity is checked only once, here. When offline, the WebView is never set up or
        // loaded, so the fallback layout stays for the life of this Activity.
        if (NetworkUtils.isConnected(this)) {
            webView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            setupWebView(url);
        } else {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);

        // The share icon is decoded and scaled to 22 dp square; at density 3.0 that is 22 x 3 = 66
        // px, so the bitmap becomes 66 x 66.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.web_share);
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()));
        bitmap = BitmapUtil.resize(bitmap, px, px);
        BitmapDrawable shareIcon = new BitmapDrawable(getResources(), bitmap);
        menu.findItem(R.id.action_share).setIcon(shareIcon);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources. The field is then nulled, so nothing may use webView
        // after this.
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does what the return button does: history first, then finish, with result
        // 11 after effectTime seconds.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (System.currentTimeMillis() - startTime > effectTime * 1000) {
                    setResult(11);
                }
                finish();
            }
            // Returning true consumes the key, so the default back handling does not also close
            // the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The menu share goes to WebViewShareActivity with the URL of the page now shown, while
        // the title-bar button sends the starting url to ShareActivity.
        if (id == R.id.action_share) {
            Intent webViewIntent = new Intent();
            webViewIntent.setClass(WebViewActivity.this, WebViewShareActivity.class);
            webViewIntent.putExtra(CommonShareActivity.shareTitleKey, shareTitle);
            webViewIntent.putExtra(CommonShareActivity.shareContentKey, shareText);
            webViewIntent.putExtra(CommonShareActivity.shareImageKey, shareImage);
            webViewIntent.putExtra(CommonShareActivity.shareUrlKey, webView.getUrl());
            startActivity(webViewIntent);
            overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns super's result even after handling the item here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        webView.onPause();
        // pauseTimers applies to the whole process: it pauses layout, parsing and JavaScript
        // timers for every WebView, so it must be paired with resumeTimers in onResume.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }
}
