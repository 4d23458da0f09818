/*
 * Shows a recommendation web page inside a fragment and handles the links, downloads and back
 * presses that come from it. onCreateView inflates the layout and calls initWebView. initWebView
 * sets an optional share toolbar from the ad item typed adhot, sets the cache mode from the
 * network state, and installs the page clients. No page loads until the String event
 * recommendFragment arrives over the default EventBus; the fragment registers in onCreate and
 * unregisters in onDestroy. Downloads go to a background task that starts a download service and
 * broadcasts the URL. Back presses walk the WebView history and then need a second press within
 * two seconds to exit.
 */
package com.teltenex.flashlight.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.baidu.mobstat.StatService;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.activity.CommonShareActivity;
import com.teltenex.flashlight.activity.WebViewShareActivity;
import com.teltenex.flashlight.commonVip.WebViewActivity;
import com.teltenex.flashlight.service.DownLoadManagerService;
import com.teltenex.flashlight.util.AdTypes;
import com.teltenex.flashlight.util.App;
import com.teltenex.flashlight.util.BitmapUtil;
import com.doudoubird.whiteflashlight.R;

import common.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.remote.BackPressHandler;
import app.remote.ResponseInfo;

public class RecommendFragment extends Fragment implements DownloadListener, BackPressHandler {

    /**
     * Passed to the activity's own startActivityForResult, so the result reaches the host
     * activity's onActivityResult and not this fragment's.
     */
    public static final int REQUEST_CODE_AD = 998;
    /**
     * Appended to the absolute files-dir path, so the leading slash gives the path
     * <filesDir>/webcache.
     */
    public static final String CACHE_DIR_NAME = "/webcache";

    /**
     * Set in onCreateView and destroyed and set to null in onDestroy. Code that runs outside that
     * window cannot use it.
     */
    private WebView webView;
    private View rootView;
    // 返回键点击时间
    private long lastBackPressTime = 0;

    //分享标题，分享描述
    public String adTitle, adSummary, adLink;
    // 是否开启分享功能
    public boolean adEnabled;

    /**
     * Needs rootView and webView already set, which onCreateView does first. The share fields are
     * filled only in the active-ad branch. adLink is taken from the item's description, not from a
     * link field.
     */
    private void initWebView() {
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        webView.setVisibility(View.VISIBLE);

        // 动态标题栏
        ResponseInfo info = AdTypes.findItemByType(MainActivity1.adItems, "adhot");
        // With an active adhot item, the toolbar becomes the support action bar and
        // setHasOptionsMenu leads to onCreateOptionsMenu, so the share action exists only in this
        // branch.
        if (info != null && info.active == true) {
            adEnabled = true;
            adTitle = info.title;
            adSummary = info.subtitle;
            adLink = info.description;

            toolbar.setTitle(adTitle);
            toolbar.setTitleTextColor(0xFF3B3B3B);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            setHasOptionsMenu(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            // With no toolbar, both top margins are zeroed so the page and the progress bar start
            // at the top. The casts require both views to sit in a FrameLayout.
            toolbar.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) webView.getLayoutParams()).topMargin = 0;
            ((FrameLayout.LayoutParams) progressBar.getLayoutParams()).topMargin = 0;
        }

        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(false);
        //将图片调整到适合webView的大小
        settings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);

        // The cache mode is chosen once, when the view is built. Offline, LOAD_CACHE_ONLY serves
        // only cached pages, and an uncached page ends in onReceivedError.
        if (NetworkUtils.isConnected(getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        //设置缓存
        settings.setDomStorageEnabled(true);
        // Database storage is kept under CACHE_DIR_NAME in the app's files directory.
        settings.setDatabaseEnabled(true);
        //设置缓存路径
        settings.setDatabasePath(getActivity().getFilesDir().getAbsolutePath()
                + CACHE_DIR_NAME);

        // Network images stay blocked until onPageFinished lifts the block. Because nothing sets
        // the block again, it stays lifted for later pages.
        settings.setBlockNetworkImage(true);
        settings.setJavaScriptEnabled(true);
        // 修改文件存储权限
        settings.setAllowFileAccess(true);

        // Downloads the page starts reach onDownloadStart below instead of opening in the WebView.
        webView.setDownloadListener(this);

        //突破5.0不加载http图片的问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources, such as images,
            // that newer WebViews would block.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Removes any objects registered under these three names, so page script cannot reach them
        // through those names.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides. Any other value shows the bar again if it was hidden and
                // sets its level: for example, 40 makes the bar visible at 40.
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }

                super.onProgressChanged(view, progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Set by the first onPageFinished and never reset. Until then, every http or https
            // navigation stays in this WebView through the final return false.
            private boolean pageFinished;

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
                pageFinished = true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // A new load shows the page again; an error of this load hides it.
                webView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.lay_content).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Hides the page behind the error panel. onPageStarted shows the page again on the
                // next load.
                showNetworkError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //非http链接交给外部应用处理（微信、支付宝等）
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // Any non-http(s) URL goes to ACTION_VIEW, and the method always returns true
                    // so the WebView never tries to load it. When no app handles the URL, the
                    // exception is caught; for the two payment-scheme prefixes, a toast also asks
                    // the user to install the matching client.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    if (url.startsWith("weixin://wap/pay?")) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
                        }
                    } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        try {
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                // After the first page, the hit test decides where a navigation goes. A touched
                // link, meaning non-null extra and a type that is neither unknown nor image, opens
                // in WebViewActivity with the share extras. Any other navigation leaves only when
                // its URL contains ddnskip=1.
                if (pageFinished) {
                    WebView.HitTestResult result = webView.getHitTestResult();
                    if (null != result) {
                        int type = result.getType();
                        if (result.getExtra() != null) {
                            if (type != WebView.HitTestResult.UNKNOWN_TYPE && type != WebView.HitTestResult.IMAGE_TYPE) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra(CommonShareActivity.EXTRA_SHARE_ENABLED, adEnabled);
                                intent.putExtra(CommonShareActivity.EXTRA_SHARE_TITLE, adTitle);
                                intent.putExtra(CommonShareActivity.EXTRA_SHARE_SUMMARY, adSummary);
                                intent.putExtra(CommonShareActivity.EXTRA_SHARE_LINK, adLink);
                                intent.putExtra(WebViewActivity.urlExtraKey, url);

                                if (url.contains("ddnskip=1")) {
                                    getActivity().startActivityForResult(intent, REQUEST_CODE_AD);
                                } else {
                                    getActivity().startActivity(intent);
                                }

                                return true;
                            } else {
                                // An image hit or an unknown hit only leaves the WebView for a
                                // ddnskip=1 URL. Returning false lets this WebView load the URL
                                // itself.
                                if (url.contains("ddnskip=1")) {
                                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                                    intent.putExtra(CommonShareActivity.EXTRA_SHARE_ENABLED, adEnabled);
                                    intent.putExtra(CommonShareActivity.EXTRA_SHARE_TITLE, adTitle);
                                    intent.putExtra(CommonShareActivity.EXTRA_SHARE_SUMMARY, adSummary);
                                    intent.putExtra(CommonShareActivity.EXTRA_SHARE_LINK, adLink);
                                    intent.putExtra(WebViewActivity.urlExtraKey, url);

                                    getActivity().startActivityForResult(intent, REQUEST_CODE_AD);
                                    return true;
                                }
                                return false;
                            }
                        } else {
                            // With no extra, the same ddnskip=1 rule applies.
                            if (url.contains("ddnskip=1")) {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra(CommonShareActivity.EXTRA_SHARE_ENABLED, adEnabled);
                                intent.putExtra(CommonShareActivity.EXTRA_SHARE_TITLE, adTitle);
                                intent.putExtra(CommonShareActivity.EXTRA_SHARE_SUMMARY, adSummary);
                                intent.putExtra(CommonShareActivity.EXTRA_SHARE_LINK, adLink);
                                intent.putExtra(WebViewActivity.urlExtraKey, url);
                                getActivity().startActivityForResult(intent, REQUEST_CODE_AD);
                                return true;
                            }
                            return false;
                        }
                    } else {
                        // With no hit-test result at all, the same ddnskip=1 rule applies.
                        if (url.contains("ddnskip=1")) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra(CommonShareActivity.EXTRA_SHARE_ENABLED, adEnabled);
                            intent.putExtra(CommonShareActivity.EXTRA_SHARE_TITLE, adTitle);
                            intent.putExtra(CommonShareActivity.EXTRA_SHARE_SUMMARY, adSummary);
                            intent.putExtra(CommonShareActivity.EXTRA_SHARE_LINK, adLink);
                            intent.putExtra(WebViewActivity.urlExtraKey, url);
                            getActivity().startActivityForResult(intent, REQUEST_CODE_AD);
                            return true;
                        }
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Swaps the WebView for the lay_content panel and shows a fixed no-network message.
     */
    private void showNetworkError() {
        webView.setVisibility(View.GONE);
        LinearLayout layout = rootView.findViewById(R.id.lay_content);
        layout.setVisibility(View.VISIBLE);
        TextView textView = rootView.findViewById(R.id.error_text);
        textView.setText("无网络，请检查网络状态！");
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView history first. Leaving the app needs two presses after
        // the history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // lastBackPressTime starts at 0, so the first press always shows the toast. Example: a
            // press at 10 000 ms stores that time; a press at 11 500 ms (1 500 ≤ 2 000) finishes
            // the activity, while a press at 12 500 ms toasts again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getContext(), R.string.quit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                getActivity().finish();
                // After finish, this also ends the whole process.
                System.exit(0);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus registration needs at least one @Subscribe method, which onMessageEvent
        // provides. It is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);

        //设置图标大小
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.web_share);
        // Converts 22 dp to pixels for a square icon; for example, a density of 3.0 gives
        // round(66.0) = 66 px per side.
        int bsize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()));
        bitmap = BitmapUtil.resize(bitmap, bsize, bsize);

        // share_menu must contain action_share, or findItem returns null here.
        menu.findItem(R.id.action_share).setIcon(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view. webView
        // must be set before initWebView reads it.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recommend, container, false);
        webView = rootView.findViewById(R.id.web_view);
        initWebView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters first, so no later event reaches the WebView that is destroyed next.
        EventBus.getDefault().unregister(this);
        webView.destroy();
        webView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The task may outlive this page, so it keeps the activity it started from.
        final Context context = getActivity();
        // Runs on App.threadPool because the first download sleeps below.
        App.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 首次下载时先启动下载服务
                if (!App.downloadServiceStarted) {
                    Intent intent = new Intent(context, DownLoadManagerService.class);
                    // From O on, startForegroundService is used, and the platform then requires
                    // the service to call startForeground soon after it starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    try {
                        // Waits 700 ms before the first broadcast so the service has time to
                        // start. The App flag then stays true, so later downloads skip both steps.
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    App.downloadServiceStarted = true;
                }

                // setPackage limits delivery to receivers in this app. The URL travels in
                // downloadUrl, along with new set to yes.
                Intent intent = new Intent("DouDouDownloadUrl.calculator.download.url");
                intent.setPackage(context.getPackageName());
                intent.putExtra("downloadUrl", url);
                intent.putExtra("new", "yes");
                context.sendBroadcast(intent);
            }
        });

        Toast.makeText(getActivity(), "应用已添加到下载队列中", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (message.equals("recommendFragment")) {
            String url = "https://www.vendor.example/apps/selectAppList?aidx=11_";
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the three share strings taken from the adhot item. The menu is created only when
        // that item was active.
        if (item.getItemId() == R.id.action_share) {
            startActivity(new Intent(getContext(), WebViewShareActivity.class)
                    .putExtra(CommonShareActivity.EXTRA_SHARE_TITLE, adTitle)
                    .putExtra(CommonShareActivity.EXTRA_SHARE_SUMMARY, adSummary)
                    .putExtra(CommonShareActivity.EXTRA_SHARE_LINK, adLink));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers and resumeTimers act on JavaScript timers for every WebView in the process,
        // not only this one.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatService.onEventStart(getContext(), "热点", "热点");
        } else {
            StatService.onEventEnd(getContext(), "热点", "热点");
        }
    }

}
