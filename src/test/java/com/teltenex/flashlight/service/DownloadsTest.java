/*
 * Tests APK downloads started from the settings screen's recommended apps, the member page and the
 * hot page's web view, served by a com.sun HttpServer on loopback. Each test serves byte bodies by
 * path through serve and points the app's configuration URL at a test server with the system
 * property "flashlight.config.url". Robolectric does not run services on its own, so runSystem
 * creates started services, delivers their start commands and destroys stopped ones, and await
 * keeps calling it while it polls. Results are read back from broadcasts, notifications, installer
 * intents and the files that DownLoadManagerService.findApkFile reports.
 */
package com.teltenex.flashlight.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;
import com.sun.net.httpserver.HttpServer;
import com.teltenex.flashlight.AppStart;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.activity.NewSettingActivity;
import com.teltenex.flashlight.commonVip.MyFragment;
import com.teltenex.flashlight.fragments.RecommendFragment;
import com.teltenex.flashlight.util.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.remote.AppConfig;
import app.score.ScoreUrls;
import server.PointsServer;
import androidx.viewpager.widget.ViewPager;

/**
 * Downloads from the settings screen's recommended apps and from the hot page, against a small HTTP server
 * on loopback; the lists and the hot page of the configuration that the app loads at its start from the points
 * server's stand-in. The test plays the system's part for services: it creates each service that the
 * app starts and destroys each one that is stopped.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Sent as the response Content-Type, passed to the web view's download listener, and matched
     * as the type of installer intents.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private HttpServer server;
    /**
     * Request path to response body; a path that is not in the map gets a 404.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Counts every request, 404s included, so apkDownloadedTodayInstallsAtOnce can show that no
     * new request was made.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Written on the test thread and read on the server's pool threads; it adds a pause after each
     * 16 KB chunk, so a download is still running when later taps arrive.
     */
    private volatile int chunkDelayMs;
    /**
     * Keyed by service class name, so each service class has at most one live controller, as on a
     * device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final Locale locale = Locale.getDefault();
    private Application app;
    /**
     * Points servers that tests started, stopped in tearDown after the HTTP server.
     */
    private final List<PointsServer> stopAfter = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app gives a started service 700 ms before its first broadcast: load the services' classes before the
        // clock runs, as a device would have them.
        Robolectric.buildService(DownLoadManagerService.class).create().startCommand(0, 1).destroy();
        // DownLoadService is only created and destroyed here; only the manager service also gets a
        // start command.
        Robolectric.buildService(DownLoadService.class).create().destroy();
        // This static state of the app's download classes outlives a test, so every test sets it
        // to the same starting values.
        App.downloadServiceStarted = false;
        DownLoadManagerService.downloadUrls = null;
        DownLoadService.isDownloading = true;
        // FileProvider keeps its roots in a static cache; each test has its own data folder.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it is made accessible and read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Port 0 takes a free port, which serve and settingsWithApps read back from getAddress;
        // backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Only the path selects the body; any query string is ignored.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", APK_TYPE);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes and flushes in 16 KB chunks; for example, a 200 KB body takes 13 writes,
                // 12 full ones and a final 8 KB one.
                for (int i = 0; i < body.length; i += 16 * 1024) {
                    out.write(body, i, Math.min(16 * 1024, body.length - i));
                    out.flush();
                    if (chunkDelayMs > 0) {
                        Thread.sleep(chunkDelayMs);
                    }
                }
            } catch (Exception e) {
                // the client stopped reading
            }
        });
        // Two threads let the configuration request and a download, or two downloads, be served at
        // the same time.
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // largeDownloadSucceedsWhereDecimalMarkIsComma changes the default locale, so it is
        // restored for the next test.
        Locale.setDefault(locale);
        // Activities close first, then every service still running is destroyed, and the servers
        // stop last.
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        AppStart.awaitRequests();
        server.stop(0);
        for (PointsServer points : stopAfter) {
            points.stop();
        }
    }

    private String serve(String path, int size) {
        byte[] body = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes depend on the index and the path length; for "/one.apk" (length 8) they
            // start 8, 39, 70, and byte 9 is 287 truncated to 31. Tests compare the downloaded
            // file with these bytes.
            body[i] = (byte) (i * 31 + path.length());
        }
        files.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The system's part: creates started services, hands them their start commands, destroys stopped ones. */
    private void runSystem() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        // Stops are handled before starts, so a service stopped and started again in one round
        // gets a new controller and a new onCreate.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            // A service that called stopSelf is not in the stopped queue, so it is found through
            // its own shadow.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            // Only the first start of a class builds and creates the service; later starts just
            // deliver onStartCommand with the new intent.
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        // Runs the main-thread work the services' callbacks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Twenty-second deadline with a 20 ms pause between rounds; runSystem also runs once more
        // after the condition holds, to handle what the last step queued.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            runSystem();
            Thread.sleep(20);
        }
        runSystem();
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Copied before iterating, because broadcasts sent while the loop runs would otherwise
        // change the list being iterated.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * getNextStartedActivity removes each intent it returns, so installer intents are kept here
     * across calls; other started activities are dropped.
     */
    private final List<Intent> installers = new ArrayList<>();

    private List<Intent> installers() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && APK_TYPE.equals(intent.getType())) {
                installers.add(intent);
            }
        }
        return installers;
    }

    private boolean progressReached(int position, int percent) {
        for (Intent intent : broadcasts("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADING_DYNAMIC")) {
            // Missing extras default to position -1 and result 0, and any broadcast at or above
            // the percent counts, so a later, higher value also matches.
            if (intent.getIntExtra("position", -1) == position && intent.getIntExtra("result", 0) >= percent) {
                return true;
            }
        }
        return false;
    }

    /** The recommended-apps configuration naming the given APK URLs. */
    private static String recommendJson(String... urls) {
        // For one URL u the result is
        // {"is_recommend":1,"recomVos":[{"apkname":"com.example.app0","imgUrl":"","title":"App
        // 0","apkUrl":"u"}]}.
        StringBuilder json = new StringBuilder("{\"is_recommend\":1,\"recomVos\":[");
        for (int i = 0; i < urls.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"apkname\":\"com.example.app").append(i)
                    .append("\",\"imgUrl\":\"\",\"title\":\"App ").append(i).append("\",\"apkUrl\":\"").append(urls[i]).append("\"}");
        }
        return json.append("]}").toString();
    }

    /** The settings screen, opened after the app's start has loaded a configuration naming the given APK URLs. */
    private RecyclerView settingsWithApps(String... urls) throws Exception {
        // The configuration is served by the same test server and the property is set before
        // launch, so the app's start loads it.
        files.put("/doWhat", recommendJson(urls).getBytes(StandardCharsets.UTF_8));
        System.setProperty("flashlight.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/doWhat");
        activities.add(AppStart.launch());
        RecyclerView recycler = openSettings().findViewById(R.id.recycler_view);
        // Expects one row per URL given.
        assertEquals(urls.length, recycler.getAdapter().getItemCount());
        return recycler;
    }

    private NewSettingActivity openSettings() {
        // setup takes the activity through create, start and resume; the idle then runs the work
        // they posted.
        ActivityController<NewSettingActivity> controller = Robolectric.buildActivity(NewSettingActivity.class).setup();
        activities.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.rem_layout).getVisibility());
        return controller.get();
    }

    /** The points server's stand-in, whose configuration the app loads at its start; weather is installed. */
    private PointsServer standIn() throws Exception {
        // Port 0 picks a free port; the clock is the real system clock.
        PointsServer points = PointsServer.start(0, java.time.Clock.systemDefaultZone());
        stopAfter.add(points);
        System.setProperty("flashlight.config.url", points.baseUrl() + "/ddn_app/doWhat");
        // Installs a package the configuration lists; the tests expect it to be left out, which
        // leaves 2 rows.
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.weather";
        shadowOf(app.getPackageManager()).installPackage(installed);
        return points;
    }

    private String title(RecyclerView recycler, int position) {
        return ((android.widget.TextView) row(recycler, position).findViewById(R.id.name)).getText().toString();
    }

    private View row(RecyclerView recycler, int position) {
        // Rows exist only after a measure and layout pass: the width is exactly 1080 and the
        // height at most 1920, so rows beyond that height have no view holder.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row; when the tap starts the download service, the system creates it at once. */
    private void tap(RecyclerView recycler, int position) throws InterruptedException {
        row(recycler, position).performClick();
        // Waits up to 600 ms, polling every 5 ms, for the click to set the flag or queue a service
        // start; runSystem then creates the service.
        long end = System.currentTimeMillis() + 600;
        while (!App.downloadServiceStarted && shadowOf(app).peekNextStartedService() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        runSystem();
    }

    private File apkFile(String url) {
        String path = DownLoadManagerService.findApkFile(app, url);
        // An empty path means no file was found for the URL, reported here as null.
        return path.isEmpty() ? null : new File(path);
    }

    /** A tapped recommended app downloads with progress and opens the installer. */
    @Test
    public void queuedUrlDownloadsWithProgressAndOpensInstaller() throws Exception {
        String url = serve("/one.apk", 200 * 1024);
        RecyclerView recycler = settingsWithApps(url);

        tap(recycler, 0);
        assertEquals(app.getString(R.string.add_download), ShadowToast.getTextOfLatestToast());
        await("the installer", () -> !installers().isEmpty());

        assertTrue(progressReached(0, 100));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts a notification with id 1.
        assertNotNull(shadowOf(nm).getNotification(1));
        Intent installer = installers().get(0);
        assertEquals("content", installer.getData().getScheme());
        // The installer gets a FileProvider content URI with read permission granted, not a file
        // path.
        assertEquals("com.doudoubird.whiteflashlight.fileProvider", installer.getData().getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file must match the served bytes exactly.
        assertTrue(java.util.Arrays.equals(files.get("/one.apk"), Files.readAllBytes(apkFile(url).toPath())));
        // The row's progress view is hidden once the download has finished.
        assertEquals(View.GONE, row(recycler, 0).findViewById(R.id.progress_view).getVisibility());
    }

    /** A URL queued after the first download has finished still downloads. */
    @Test
    public void secondUrlQueuedAfterFirstFinishedDownloadsToo() throws Exception {
        String first = serve("/first.apk", 50 * 1024);
        String second = serve("/second.apk", 50 * 1024);
        RecyclerView recycler = settingsWithApps(first, second);

        tap(recycler, 0);
        await("the first installer", () -> installers().size() == 1);
        tap(recycler, 1);
        await("the second installer", () -> installers().size() == 2);

        assertTrue(progressReached(1, 100));
        assertNotNull(apkFile(second));
    }

    /** A download of 1 MB or more where the decimal mark is a comma. */
    @Test
    public void largeDownloadSucceedsWhereDecimalMarkIsComma() throws Exception {
        // German formats decimals with a comma, and 1200 KB is over 1 MB, the case that the test
        // checks for a failure.
        Locale.setDefault(Locale.GERMANY);
        String url = serve("/large.apk", 1200 * 1024);
        RecyclerView recycler = settingsWithApps(url);

        tap(recycler, 0);
        // Waits for either outcome, so a failure broadcast fails the assertions below at once
        // rather than waiting for the timeout.
        await("the installer or a failure", () -> !installers().isEmpty()
                || !broadcasts("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADED_FAIL").isEmpty());

        assertTrue(broadcasts("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADED_FAIL").isEmpty());
        assertEquals(1, installers().size());
    }

    /** A second tap cancels a queued download and stops the running one; the services then stop. */
    @Test
    public void tapAgainCancelsQueuedAndStopsRunningDownload() throws Exception {
        // At 40 ms per 16 KB chunk the 1 MB file takes 64 chunks, about 2.6 s, so it is still
        // running during the taps that follow.
        chunkDelayMs = 40;
        String running = serve("/running.apk", 1024 * 1024);
        String queued = serve("/queued.apk", 50 * 1024);
        RecyclerView recycler = settingsWithApps(running, queued);

        tap(recycler, 0);
        await("progress", () -> progressReached(0, 1));
        tap(recycler, 1);
        // The queue then holds the running URL and the queued one.
        await("the queued URL", () -> DownLoadManagerService.downloadUrls.size() == 2);
        tap(recycler, 1);
        await("the cancel of the queued URL", () -> !broadcasts("DOWNLOAD_CANCELL.lingdianflashlight").isEmpty());
        // The first cancel is for the queued row, position 1.
        assertEquals(1, broadcasts("DOWNLOAD_CANCELL.lingdianflashlight").get(0).getIntExtra("position", -1));
        tap(recycler, 0);
        // An empty services map means runSystem has destroyed both services after they stopped.
        await("the services to stop", () -> services.isEmpty()
                && broadcasts("DOWNLOAD_CANCELL.lingdianflashlight").size() == 2);

        assertEquals(2, broadcasts("DOWNLOAD_CANCELL.lingdianflashlight").size());
        assertEquals(0, broadcasts("DOWNLOAD_CANCELL.lingdianflashlight").get(1).getIntExtra("position", -1));
        assertTrue(installers().isEmpty());
        assertNull(apkFile(running));
        assertFalse(App.downloadServiceStarted);
        assertEquals(View.GONE, row(recycler, 0).findViewById(R.id.progress_view).getVisibility());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notification ids, 1 and 2, are removed once the downloads stop.
        assertNull(shadowOf(nm).getNotification(1));
        assertNull(shadowOf(nm).getNotification(2));
    }

    /** A task's download queued behind a cancelled and a stopped download reports to its own task. */
    @Test
    public void taskDownloadQueuedBehindStoppedOnesKeepsItsTask() throws Exception {
        // 4 MB at 40 ms per 16 KB chunk is 256 chunks, about 10 s, which keeps it running through
        // the taps.
        chunkDelayMs = 40;
        PointsServer points = PointsServer.start(0, java.time.Clock.systemDefaultZone());
        stopAfter.add(points);
        // Points the score requests at this points server and logs a user in, so the task list can
        // load its 5 tasks.
        ScoreUrls.setBase(points.baseUrl());
        account.UserAccount user = new account.UserAccount();
        user.setUserId("u1");
        user.setAccessToken("token-u1");
        new account.AccountManager(app).login(user);
        RecyclerView recycler = settingsWithApps(serve("/running.apk", 4 * 1024 * 1024), serve("/queued.apk", 50 * 1024));
        MainActivity1 main = (MainActivity1) activities.get(0).get();
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // The task list is on the pager's last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        RecyclerView tasks = main.findViewById(R.id.task_recycler_view);
        await("the tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 5);

        tap(recycler, 0);
        await("progress", () -> progressReached(0, 1));
        tap(recycler, 1);
        // The button on task row 2 queues a third URL behind the two from the settings screen.
        row(tasks, 2).findViewById(R.id.goto_sign_in).performClick();
        await("the queued URLs", () -> DownLoadManagerService.downloadUrls.size() == 3);
        tap(recycler, 1);
        await("the cancel of the queued URL", () -> !broadcasts("DOWNLOAD_CANCELL.lingdianflashlight").isEmpty());
        tap(recycler, 0);
        await("the task's installer and the stop", () -> installers().size() == 1
                && broadcasts("DOWNLOAD_CANCELL.lingdianflashlight").size() == 2);

        // The cancel of the running download carries an empty task_id, so the task id stayed with
        // the queued task download.
        assertEquals("", broadcasts("DOWNLOAD_CANCELL.lingdianflashlight").get(1).getStringExtra("task_id"));
        // The task row's button shows this label after its download's installer opens.
        assertEquals("安装", ((android.widget.TextView) row(tasks, 2).findViewById(R.id.goto_sign_in)).getText().toString());
    }

    /** An APK already downloaded today installs at once, with no second download. */
    @Test
    public void apkDownloadedTodayInstallsAtOnce() throws Exception {
        String url = serve("/today.apk", 50 * 1024);
        RecyclerView recycler = settingsWithApps(url);
        tap(recycler, 0);
        await("the first installer", () -> installers().size() == 1);
        // Empties the service queues so the assertion below sees only what the second tap started.
        runSystem();
        shadowOf(app).clearStartedServices();
        int served = requests.get();

        tap(recycler, 0);

        // The second tap opens the installer synchronously, with no new request and no service
        // start.
        assertEquals(2, installers().size());
        assertEquals(served, requests.get());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The hot page loads the app list when shown, queues the page's APK downloads and hands payment links on. */
    @Test
    public void hotPageLoadsWhenShownAndQueuesDownloads() throws Exception {
        PointsServer points = standIn();
        ActivityController<MainActivity1> controller = AppStart.launch();
        activities.add(controller);
        MainActivity1 activity = controller.get();
        RecommendFragment fragment = null;
        // Finds the hot page fragment by type among the activity's fragments.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendFragment) {
                fragment = (RecommendFragment) f;
            }
        }
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Compares the pager's item with the fragment by identity to find its page.
            if (((app.ui.adapter.PickerPagerAdapter) pager.getAdapter()).getItem(i) == fragment) {
                pager.setCurrentItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = fragment.getView().findViewById(R.id.web_view);

        // The app list loads only once its page is shown.
        assertEquals("https://www.vendor.example/apps/selectAppList?aidx=11_", shadowOf(webView).getLastLoadedUrl());
        assertEquals("热门应用", ((androidx.appcompat.widget.Toolbar) fragment.getView().findViewById(R.id.toolbar)).getTitle());

        String url = serve("/hot.apk", 50 * 1024);
        // Calls the web view's download listener directly, as a link click in the page would.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", APK_TYPE, 50 * 1024);
        await("the installer", () -> !installers().isEmpty());
        assertNotNull(apkFile(url));

        androidx.appcompat.widget.Toolbar toolbar = fragment.getView().findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_share));
        // The share menu item opens the share activity with a summary and an invite link built
        // from the points server's base URL.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(com.teltenex.flashlight.activity.WebViewShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("好用的应用都在这里", share.getStringExtra(com.teltenex.flashlight.activity.CommonShareActivity.EXTRA_SHARE_SUMMARY));
        assertEquals(points.baseUrl() + "/files/invite.html", share.getStringExtra(com.teltenex.flashlight.activity.CommonShareActivity.EXTRA_SHARE_LINK));

        // A payment-scheme link is not loaded in the web view; it is handed on as an ACTION_VIEW
        // intent with the same URI.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());

        // The first back press only shows the quit toast and leaves the activity open.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The member page (logged out) lists the configuration's apps but the installed one; a tap downloads it. */
    @Test
    public void memberPageRecommendedAppDownloads() throws Exception {
        PointsServer points = standIn();
        ActivityController<MainActivity1> controller = AppStart.launch();
        activities.add(controller);
        MyFragment member = null;
        for (androidx.fragment.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                member = (MyFragment) f;
            }
        }
        assertEquals(View.VISIBLE, member.getView().findViewById(R.id.rem_layout).getVisibility());
        RecyclerView recycler = member.getView().findViewById(R.id.recycler_view);
        // The configuration's apps minus the installed one leaves 2 rows.
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("日历", title(recycler, 1));

        tap(recycler, 0);
        await("the installer", () -> !installers().isEmpty());
        // Row 0 downloads notes.apk from the points server's files.
        assertNotNull(apkFile(points.baseUrl() + "/files/notes.apk"));
    }

    /** The settings screen lists the configuration loaded at the app's start, the installed app hidden. */
    @Test
    public void settingsScreenListsConfiguredApps() throws Exception {
        PointsServer points = standIn();
        activities.add(AppStart.launch());
        RecyclerView recycler = openSettings().findViewById(R.id.recycler_view);

        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("便签", title(recycler, 0));
        assertEquals("日历", title(recycler, 1));
        tap(recycler, 1);
        await("the installer", () -> !installers().isEmpty());
        assertNotNull(apkFile(points.baseUrl() + "/files/calendar.apk"));
    }

    /** Shows the hot page of the started app and returns its web view. */
    private static WebView showHotPage(MainActivity1 activity) {
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        androidx.fragment.app.FragmentPagerAdapter pages = (androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter();
        // Selects the first page whose item is a RecommendFragment and idles so its view is
        // created.
        for (int i = 0; i < pages.getCount(); i++) {
            if (pages.getItem(i) instanceof RecommendFragment) {
                pager.setCurrentItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return pages.getItem(i).getView().findViewById(R.id.web_view);
            }
        }
        throw new AssertionError("no hot page");
    }

    /** With a user id set the hot page still loads the app list; a failed load shows again once it loads. */
    @Test
    public void hotPageShowsTheListAgainAfterAFailedLoad() throws Exception {
        standIn();
        // A static value that other tests expect to be null, so the finally block resets it.
        AppConfig.userId = "10086";
        try {
            ActivityController<MainActivity1> controller = AppStart.launch();
            activities.add(controller);
            WebView webView = showHotPage(controller.get());
            String list = "https://www.vendor.example/apps/selectAppList?aidx=11_";
            assertEquals(list, shadowOf(webView).getLastLoadedUrl());
            android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
            // Start, error, then finish for the same URL form a failed load, which must leave the
            // web view hidden.
            client.onPageStarted(webView, list, null);
            client.onReceivedError(webView, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "offline", list);
            client.onPageFinished(webView, list);
            assertEquals(View.GONE, webView.getVisibility());

            ViewPager pager = controller.get().findViewById(R.id.main_view_pager);
            int hot = pager.getCurrentItem();
            // Going to another page and back shows the hot page again; a load that then finishes
            // with no error makes the web view visible and hides lay_content.
            pager.setCurrentItem(0);
            showHotPage(controller.get());
            assertEquals(hot, pager.getCurrentItem());
            client.onPageStarted(webView, list, null);
            client.onPageFinished(webView, list);
            assertEquals(View.VISIBLE, webView.getVisibility());
            assertEquals(View.GONE, ((View) webView.getParent()).findViewById(R.id.lay_content).getVisibility());
        } finally {
            AppConfig.userId = null;
        }
    }

    /** A download started on the hot page goes ahead when the app is left while the download service starts. */
    @Test
    public void hotPageDownloadGoesAheadAfterLeaving() throws Exception {
        standIn();
        // Not added to activities, because this test destroys the activity itself.
        ActivityController<MainActivity1> controller = AppStart.launch();
        WebView webView = showHotPage(controller.get());
        String url = serve("/left.apk", 20 * 1024);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", APK_TYPE, 20 * 1024);
        // The activity is destroyed right after the download starts, before runSystem has created
        // the service.
        controller.pause().stop().destroy();
        await("the installer", () -> !installers().isEmpty());
        assertNotNull(apkFile(url));
    }
}
