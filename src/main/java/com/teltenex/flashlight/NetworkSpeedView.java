/*
 * Shows live network throughput as text in a self-updating view. While the view is attached, a
 * main-thread Handler runs a task every second. The task reads the system byte counters, turns
 * their change since the last reading into per-second rates, and then moves the baseline forward.
 * refresh() resets the baseline and the connection label. release() and detaching stop the loop,
 * and attaching again restarts it.
 */
package com.teltenex.flashlight;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.doudoubird.whiteflashlight.R;

import java.util.Locale;

/**
 * Network speed panel: shows the active connection and the device's download and upload speed,
 * measured once a second from the system's byte counters while the view is attached. refresh()
 * reads the connection again (the host calls it on CONNECTIVITY_CHANGE); release() stops measuring.
 */
public class NetworkSpeedView extends TextView {

    private static final long INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String networkName;
    private long lastRxBytes;
    private long lastTxBytes;
    private long lastTime;
    private boolean measuring;

    /**
     * The task reschedules itself after each update. It stops only when release() removes it from
     * the handler.
     */
    private final Runnable measure = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public NetworkSpeedView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // Sets the initial baseline and label before the first tick, so the first rate covers
        // roughly one interval.
        refresh();
    }

    /**
     * Reads the active connection and starts the measurement again from the current counters.
     */
    public void refresh() {
        ConnectivityManager manager = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        networkName = null;
        if (info != null && info.isConnected()) {
            networkName = getContext().getString(info.getType() == ConnectivityManager.TYPE_WIFI
                    ? R.string.speed_wifi : info.getType() == ConnectivityManager.TYPE_MOBILE
                    ? R.string.speed_mobile : R.string.speed_other);
        }
        // Resetting the counters here means the next update measures only traffic since this
        // refresh, not since the previous tick.
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTxBytes = TrafficStats.getTotalTxBytes();
        lastTime = SystemClock.elapsedRealtime();
        show(0, 0);
    }

    public void release() {
        measuring = false;
        handler.removeCallbacks(measure);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag keeps a second attach from posting a second copy of the task, which would
        // update twice per interval.
        if (!measuring) {
            measuring = true;
            handler.postDelayed(measure, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before super detaches means no queued tick runs against a detached view.
        release();
        super.onDetachedFromWindow();
    }

    private void update() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long now = SystemClock.elapsedRealtime();
        // The floor of 1 ms guards against division by zero if two readings share a timestamp.
        long elapsed = Math.max(1, now - lastTime);
        // Here 51200 bytes received over 1000 ms gives 51200 B/s, which formatSpeed shows as 50.0
        // KB/s.
        show((rx - lastRxBytes) * 1000 / elapsed, (tx - lastTxBytes) * 1000 / elapsed);
        lastRxBytes = rx;
        lastTxBytes = tx;
        lastTime = now;
    }

    private void show(long downPerSecond, long upPerSecond) {
        if (networkName == null) {
            setText(R.string.speed_no_network);
        } else if (lastRxBytes == TrafficStats.UNSUPPORTED) {
            setText(getContext().getString(R.string.speed_unsupported, networkName));
        } else {
            setText(getContext().getString(R.string.speed_text, networkName,
                    formatSpeed(downPerSecond), formatSpeed(upPerSecond)));
        }
    }

    private static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            // A negative difference falls into this branch and is shown as 0 B/s.
            return Math.max(0, bytesPerSecond) + " B/s";
        } else if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024f);
        }
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024f * 1024f));
    }
}
