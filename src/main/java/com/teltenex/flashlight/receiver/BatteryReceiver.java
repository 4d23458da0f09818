package com.teltenex.flashlight.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.widget.TextView;

/**
 * Receives ACTION_BATTERY_CHANGED: writes the charge in percent into the given label ("   85%", the
 * form of the other labels beside it) and hands the battery temperature, in whole degrees Celsius,
 * to the handler as message 14 (arg1).
 */
public class BatteryReceiver extends BroadcastReceiver {

    private Handler handler;
    private TextView percentText;

    public BatteryReceiver(Context context, Handler handler, TextView percentText) {
        this.handler = handler;
        this.percentText = percentText;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0 && percentText != null) {
            percentText.setText("   " + (level * 100 / scale) + "%");
        }
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius: 352 → 35.
        if (intent.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
            handler.obtainMessage(14, temperature, 0).sendToTarget();
        }
    }
}
