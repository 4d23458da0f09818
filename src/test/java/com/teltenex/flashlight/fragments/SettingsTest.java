/*
 * Drives the settings screen under Robolectric, reached the way a user reaches it: each test
 * launches the main activity through AppStart, clicks the member fragment's settings entry, and
 * builds the settings activity from the intent that click recorded. Tests then check stored
 * preferences, String events seen through EventBus, started intents and toasts. The update-check
 * tests point the "flashlight.update.url" system property at a loopback HttpServer before opening
 * settings. Its answer comes back off the main thread, so they poll with real sleeps while idling
 * the main looper. tearDown destroys every controller, stops the server and clears the property,
 * so no test's screens, port or URL carry into the next.
 */
package com.teltenex.flashlight.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.doudoubird.whiteflashlight.R;
import com.sun.net.httpserver.HttpServer;
import com.teltenex.flashlight.AppStart;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.activity.FeedBackActivity;
import com.teltenex.flashlight.activity.NewSettingActivity;
import com.teltenex.flashlight.commonVip.MyFragment;
import com.teltenex.flashlight.commonVip.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The settings screen, opened from the member page's settings entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Controllers in launch order: openSettings adds the main activity at index 0 and the settings
     * activity at index 1, and the leaving test relies on that index to destroy settings itself.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Strings delivered by EventBus while this instance is registered.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null unless an update-check test started a server.
     */
    private HttpServer server;

    /**
     * EventBus calls this for each posted String while the test is registered.
     */
    @Subscribe
    public void onMessageEvent(String event) {
        events.add(event);
    }

    @After
    public void tearDown() throws Exception {
        // Only switchesStoreTheirSettings registers, so the check spares the other tests an
        // unregister of something never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Placed after the screens are destroyed and before the server is stopped.
        AppStart.awaitRequests();
        if (server != null) {
            server.stop(0);
        }
        // Cleared so a later test that starts no server does not read a URL for a stopped port.
        System.clearProperty("flashlight.update.url");
    }

    private NewSettingActivity openSettings() {
        ActivityController<MainActivity1> main = AppStart.launch();
        controllers.add(main);
        MyFragment member = null;
        // If several MyFragment instances are present, the last one wins; if there are none,
        // member stays null and the click below throws.
        for (androidx.fragment.app.Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                member = (MyFragment) fragment;
            }
        }
        member.getView().findViewById(R.id.setting).performClick();
        // Under Robolectric the click only records the intent, so the settings activity has to be
        // built from it by hand below.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewSettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NewSettingActivity> settings = Robolectric.buildActivity(NewSettingActivity.class, intent).setup();
        controllers.add(settings);
        return settings.get();
    }

    /**
     * Idles the main looper first so a click that posts its startActivity has run.
     * getNextStartedActivity consumes what it returns, so each call sees only starts since the
     * last one, or null.
     */
    private Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The start-light and keep-light switches store their settings; keep-light tells the torch page. */
    @Test
    public void switchesStoreTheirSettings() {
        NewSettingActivity activity = openSettings();
        // Registered after the launch, so only events from the clicks below are recorded.
        EventBus.getDefault().register(this);
        SharedPreferences prefs = activity.getSharedPreferences("com.teltenex.flashlight_preferences", Context.MODE_PRIVATE);

        // On a fresh install start-light is on and keep-light off, as the torch engine reads them.
        assertTrue(((android.widget.CompoundButton) activity.findViewById(R.id.checkbox_1)).isChecked());
        assertFalse(((android.widget.CompoundButton) activity.findViewById(R.id.checkbox_3)).isChecked());
        // Each click toggles its switch: start-light goes true to false, keep-light false to true.
        activity.findViewById(R.id.checkbox_1).performClick();
        activity.findViewById(R.id.checkbox_3).performClick();

        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the assertion instead of passing by default.
        assertFalse(prefs.getBoolean("settingStartLight", true));
        assertTrue(prefs.getBoolean("settingOftenLight", false));
        // Same payload format that ToolsPageTest posts straight to EventBus to drive
        // keep-screen-on.
        assertTrue(events.contains("oftenLight:true"));
    }

    /** The version shows, and feedback, privacy policy and rating open their screens. */
    @Test
    public void versionAndLinksOpenTheirScreens() {
        NewSettingActivity activity = openSettings();

        // The expected text keeps its leading space.
        assertEquals(" V 1.0", ((TextView) activity.findViewById(R.id.setting_version)).getText().toString());
        activity.findViewById(R.id.feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.privacy_policy).performClick();
        Intent policy = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("http://www.vendor.example/policy.html", policy.getStringExtra(WebViewActivity.urlExtraKey));
        activity.findViewById(R.id.setting_getting_comment).performClick();
        // Only the prefix is checked, so anything after the id may differ.
        assertTrue(nextStarted(activity).getDataString().startsWith("market://details?id=com.doudoubird.whiteflashlight"));
    }

    /** Check for update posts the app's version; no update says so, an update opens the market. */
    @Test
    public void checkForUpdateAsksTheServer() throws Exception {
        // Request bodies in arrival order; index 0 belongs to the first click.
        final List<String> posted = new ArrayList<>();
        // A one-element array lets the handler lambda see the answer the test swaps in before the
        // second click; a plain local would have to be effectively final.
        final String[] answer = {"{\"isUpdate\":0}"};
        // Port 0 lets the system pick a free port, which is read back from getAddress when
        // building the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/AppUpdate", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set before the settings screen is opened.
        System.setProperty("flashlight.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/AppUpdate");
        NewSettingActivity activity = openSettings();

        activity.findViewById(R.id.setting_update).performClick();
        // The first answer is {"isUpdate":0}, which must lead to the no-update toast.
        awaitToast(activity.getString(R.string.update_no_need));
        // The request body is form-encoded.
        assertEquals("aidx=11_&apkname=com.doudoubird.whiteflashlight&currentversion=1", posted.get(0));

        answer[0] = "{\"isUpdate\":1,\"apkUrl\":\"http://127.0.0.1/new.apk\"}";
        activity.findViewById(R.id.setting_update).performClick();
        Intent market = null;
        // Polls for up to 20 seconds of real time, sleeping 20 ms per pass; nextStarted idles the
        // looper so the posted start can run.
        long end = System.currentTimeMillis() + 20000;
        while (market == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            market = nextStarted(activity);
        }
        // The answer carries an apkUrl, but the test expects the market details page to be opened.
        assertTrue(market.getDataString().startsWith("market://details?id=com.doudoubird.whiteflashlight"));
    }

    /** Leaving the settings screen before the update check answers drops the answer. */
    @Test
    public void leavingBeforeTheUpdateAnswerDropsIt() throws Exception {
        // asked is released once the handler has read the request; left is released by the test
        // after the settings screen is gone, and the response is held until then.
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/AppUpdate", exchange -> {
            exchange.getRequestBody().readAllBytes();
            asked.countDown();
            try {
                // Waits at most 20 seconds, then answers anyway.
                left.await(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Wrapped because an HttpHandler's handle method may only throw IOException.
                throw new java.io.IOException(e);
            }
            byte[] body = "{\"isUpdate\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("flashlight.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/AppUpdate");
        openSettings().findViewById(R.id.setting_update).performClick();
        // Ensures the request reached the server before the screen leaves, so the answer can only
        // arrive after destroy.
        assertTrue(asked.await(20, java.util.concurrent.TimeUnit.SECONDS));

        // Index 1 is the settings controller; removing it also keeps tearDown from destroying it a
        // second time.
        controllers.remove(1).pause().stop().destroy();
        // Cleared so any toast seen afterwards can only come from the late answer.
        ShadowToast.reset();
        left.countDown();
        // About one second of real time, 50 passes of 20 ms, idling the looper each pass so a late
        // answer has its chance to post.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls for up to 20 seconds; on timeout the final assertion reports the last toast text
     * actually shown.
     */
    private void awaitToast(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
