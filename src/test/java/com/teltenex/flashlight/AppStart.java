package com.teltenex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.doudoubird.whiteflashlight.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: launches MainActivity1 and waits until its configuration request has answered or failed and its
 * pages are set up. Without "flashlight.config.url", the request goes to a loopback port where nothing listens.
 */
public final class AppStart {

    private AppStart() {
    }

    public static ActivityController<MainActivity1> launch() {
        if (System.getProperty("flashlight.config.url") == null) {
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("flashlight.config.url", "http://127.0.0.1:" + closed.getLocalPort() + "/ddn_app/doWhat");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.main_view_pager);
        long end = System.currentTimeMillis() + 20000;
        while (pager.getAdapter() == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Waits until the app's queued requests (they run one after another) have run, so that none is left to meet a
     * server that a test stops and none holds up the next test's requests.
     */
    public static void awaitRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
    }
}
