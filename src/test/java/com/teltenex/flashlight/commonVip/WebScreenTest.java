/*
 * Exercises WebViewActivity against a throwaway HTTP server bound to a loopback port that the
 * system picks, so each test's page URL differs by port. Each test opens the screen through open,
 * which puts the page URL in the launch intent, builds the activity to resumed and drains the main
 * looper. Where a load has to finish, engineLoads fetches the served HTML over a real socket,
 * extracts its title and calls the installed chrome client and then the view client. What the
 * screen did is read back from shadows: started activities and services, broadcasts, toasts, the
 * last loaded URL and view visibility.
 */
package com.teltenex.flashlight.commonVip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.doudoubird.whiteflashlight.R;
import com.sun.net.httpserver.HttpServer;
import com.teltenex.flashlight.activity.WebViewShareActivity;
import com.teltenex.flashlight.service.DownLoadManagerService;
import com.teltenex.flashlight.share.ShareActivity;
import com.teltenex.flashlight.util.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web screen: a page served on loopback, sharing, payment and APK links, the page's invitation
 * callback, the task timer and the offline/error layout. Robolectric's WebView loads nothing itself, so where a
 * page would answer, the test plays the engine's part through the clients the screen installed.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * Created fresh in setUp and stopped in tearDown; tests read its port again to build further
     * loopback URLs such as the next page or the APK link.
     */
    private HttpServer server;
    private String pageUrl;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets a static flag that the download test asserts on, so a service started in an
        // earlier test cannot make that assertion pass.
        App.downloadServiceStarted = false;
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default; binding
        // to the loopback address keeps the server off other interfaces.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only /page.html has a handler; the next.html and app.apk URLs built later are only
        // checked for where the screen sends them.
        server.createContext("/page.html", exchange -> {
            byte[] body = "<html><head><title>Loopback Page</title></head><body>hi</body></html>".getBytes(StandardCharsets.UTF_8);
            // The content length is the encoded byte count rather than the string length, so the
            // client reads exactly the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Built after start, so getAddress reports the port actually bound.
        pageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A caller's extras are merged after the URL and could replace it. setup drives create, start,
     * postCreate, resume and visible, and idling the main looper afterwards runs anything the
     * screen posted during startup, so callers see the settled state.
     */
    private WebViewActivity open(Intent extras) {
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra(WebViewActivity.urlExtraKey, pageUrl);
        if (extras != null) {
            intent.putExtras(extras);
        }
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /** Fetches the page as the engine would and hands its title to the screen's chrome client. */
    private void engineLoads(WebViewActivity activity) throws Exception {
        WebView web = webView(activity);
        // Fetches the URL the screen last gave loadUrl, not pageUrl, so a screen that never loaded
        // anything makes this fetch fail instead of passing silently.
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String html;
        try (InputStream in = conn.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Greedy capture of the title text; for the served page it yields Loopback Page, and the
        // assertTrue fails the test if the body has no title tag.
        Matcher m = Pattern.compile("<title>(.*)</title>").matcher(html);
        assertTrue(m.find());
        // The title goes to the chrome client first and the page-finished call follows, so the
        // screen's title handling runs before its end-of-load handling.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, m.group(1));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void opensThePageAndShowsItsTitle() throws Exception {
        WebViewActivity activity = open(null);
        WebView web = webView(activity);
        // During startup the screen must hand the exact launch URL to the WebView.
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        engineLoads(activity);
        // With no title extra, the title bar takes the page's own title.
        assertEquals("Loopback Page", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, web.getVisibility());
        // lay_content is the error layout; after a good load it stays hidden and the WebView
        // shows.
        assertEquals(View.GONE, activity.findViewById(R.id.lay_content).getVisibility());

        // A title handed in wins over the page's own.
        Intent titled = new Intent().putExtra(WebViewActivity.titleExtraKey, "用户协议");
        // A second screen in the same test, served by the same server; the first one is left open.
        WebViewActivity second = open(titled);
        engineLoads(second);
        assertEquals("用户协议", ((TextView) second.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void sharesTitleTextAndLinkThroughTheShareSheet() throws Exception {
        Intent share = new Intent().putExtra(WebViewActivity.shareExtraKey, true)
                .putExtra(WebViewActivity.shareContentExtraKey, "快来看");
        WebViewActivity activity = open(share);
        engineLoads(activity);
        View right = activity.findViewById(R.id.img_title_right);
        // The right title button shows only with the share extra set to true; the last lines of
        // this test check that it stays gone without it.
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        // getNextStartedActivity consumes the recorded intent, so each later call returns the next
        // one, or null when none is left.
        Intent toShare = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        assertEquals("Loopback Page", toShare.getStringExtra("title"));
        assertEquals("快来看", toShare.getStringExtra("content"));
        assertEquals(pageUrl, toShare.getStringExtra("url"));

        // Building ShareActivity from the captured intent checks the second step: it wraps a send
        // intent in a chooser and finishes itself.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        Intent chooser = shadowOf(shareActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the content and the URL joined by a single space; the subject is the
        // page title.
        assertEquals("快来看 " + pageUrl, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Loopback Page", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shareActivity.isFinishing());

        // The menu's share goes through the web share screen with the page's link.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent webShare = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewShareActivity.class.getName(), webShare.getComponent().getClassName());
        WebViewShareActivity webShareActivity = Robolectric.buildActivity(WebViewShareActivity.class, webShare).setup().get();
        // The web share screen must produce the same send text as ShareActivity.
        Intent send2 = shadowOf(webShareActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("快来看 " + pageUrl, send2.getStringExtra(Intent.EXTRA_TEXT));

        // Without sharing the button stays hidden.
        WebViewActivity plain = open(null);
        assertEquals(View.GONE, plain.findViewById(R.id.img_title_right).getVisibility());
    }

    @Test
    public void paymentLinksGoToOtherAppsAndWebLinksStay() {
        WebViewActivity activity = open(null);
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the screen handled the URL itself instead of letting the WebView
        // navigate; for a payment scheme it starts an ACTION_VIEW intent whose data is the URL
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=42"));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=42"), pay.getData());
        // The second payment scheme takes the same path, and the recorded intent is consumed
        // inline.
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?x=1"));
        assertEquals(Uri.parse("alipays://platformapi/startapp?x=1"), shadowOf(activity).getNextStartedActivity().getData());

        String next = "http://127.0.0.1:" + server.getAddress().getPort() + "/next.html";
        // An http link also returns true, but the screen loads it into the same WebView, so the
        // last loaded URL changes and the null check that follows shows no activity was started.
        assertTrue(client.shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void apkLinksAreQueuedForDownload() throws Exception {
        WebViewActivity activity = open(null);
        WebView web = webView(activity);
        String apk = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        // Invokes the screen's download listener as the WebView would for an APK response: an
        // empty content disposition, the package-archive MIME type and a content length of 10.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "agent", "", "application/vnd.android.package-archive", 10);
        assertEquals("应用已添加到下载队列中", ShadowToast.getTextOfLatestToast());
        Intent queued = null;
        // Polls up to 100 times with 50 ms sleeps, about five seconds in all, because the download
        // broadcast is not expected before onDownloadStart returns; the loop stops once a
        // broadcast with that action has been seen.
        for (int i = 0; i < 100 && queued == null; i++) {
            Thread.sleep(50);
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("DouDouDownloadUrl.calculator.download.url".equals(sent.getAction())) {
                    queued = sent;
                }
            }
        }
        assertNotNull(queued);
        assertEquals(apk, queued.getStringExtra("downloadUrl"));
        // Both a started DownLoadManagerService and the static flag set to true are required, so
        // the URL was queued and the service started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadManagerService.class.getName(), service.getComponent().getClassName());
        assertTrue(App.downloadServiceStarted);
    }

    @Test
    public void invitationCallbackOpensShare() throws Exception {
        WebViewActivity activity = open(null);
        // The bridge is looked up under the name the screen registered with the WebView; its type
        // is not referenced here, so its method is found and called by reflection.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("AndroidWebView");
        java.lang.reflect.Method callback = bridge.getClass().getMethod("invitationCallback", String.class);
        callback.setAccessible(true);
        // Malformed JSON, and then JSON with an invite code but no link, must neither throw nor
        // start anything; a throw would surface as an InvocationTargetException and fail the test.
        callback.invoke(bridge, "not json");
        callback.invoke(bridge, "{\"inviteCode\":\"ABC123\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With both fields present, sharing opens with the code as content, the link as url and
        // the app name as title.
        callback.invoke(bridge, "{\"inviteCode\":\"ABC123\",\"link\":\"http://127.0.0.1/join\"}");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("ABC123", share.getStringExtra("content"));
        assertEquals("http://127.0.0.1/join", share.getStringExtra("url"));
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra("title"));
    }

    @Test
    public void stayingTheTaskTimeReportsTheTaskDone() throws Exception {
        // A three-second task time and a task id; leaving at once must not report the task done.
        Intent task = new Intent().putExtra("effectTime", 3).putExtra("task_id", "t1");
        WebViewActivity early = open(task);
        // The return button finishes the screen; well under three seconds have passed, so the
        // result code must be anything but 11.
        early.findViewById(R.id.return_btn).performClick();
        assertTrue(early.isFinishing());
        assertNotEquals(11, shadowOf(early).getResultCode());

        // The screen reads the wall clock: stay a little over a one-second task time.
        WebViewActivity stayed = open(new Intent().putExtra("effectTime", 1).putExtra("task_id", "t1"));
        // Advancing looper time would not move that clock; a real 1100 ms sleep leaves 100 ms of
        // margin over effectTime 1.
        Thread.sleep(1100);
        // Back arrives through onKeyDown, the second exit path, and once the time is reached it
        // finishes with result code 11.
        stayed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(stayed.isFinishing());
        assertEquals(11, shadowOf(stayed).getResultCode());
    }

    @Test
    public void offlineOrAFailedLoadShowsTheErrorLayout() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the default connected network info so the second half of the test can restore it.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity offline = open(null);
        assertEquals(View.GONE, webView(offline).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.lay_content).getVisibility());
        // Offline, the screen must not even hand the URL to the WebView.
        assertNull(shadowOf(webView(offline)).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(connected);
        WebViewActivity online = open(null);
        WebView web = webView(online);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The four-argument onReceivedError reports a failure of the page itself; visibility is
        // checked only after onPageFinished, so either callback may be the one that swaps in the
        // error layout.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", pageUrl);
        shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, online.findViewById(R.id.lay_content).getVisibility());
    }

    /** A picture of the page on a host that can't be reached fails; the loaded page stays shown. */
    @Test
    public void aFailedImageLeavesThePageShown() throws Exception {
        WebViewActivity activity = open(null);
        WebView web = webView(activity);
        // A sub-resource request: isForMainFrame returning false marks the image as separate from
        // the page.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://unreachable.invalid/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError lookup = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The error arrives before the page finishes. The assertions after engineLoads show that a
        // sub-resource failure does not switch to the error layout, unlike the main-page failure
        // in the previous test.
        shadowOf(web).getWebViewClient().onReceivedError(web, image, lookup);
        engineLoads(activity);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_content).getVisibility());
    }
}
