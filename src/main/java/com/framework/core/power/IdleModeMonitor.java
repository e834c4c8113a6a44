/*
 * Logs the device's idle state each time it changes, on API 23 and later. The constructor stores
 * the context and logger and registers a broadcast receiver for the idle-mode change action. The
 * receiver reads the current state from PowerManager instead of from the intent.
 */
package com.framework.core.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.framework.core.logging.Logger;

public final class IdleModeMonitor
{
    public Context context;

    public Logger logger;

    public IdleModeMonitor(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
        // Logs every change of the device's Doze state
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context1, Intent i) {
                    // Uses the stored context rather than the one passed to onReceive.
                    PowerManager powerManager = (PowerManager) IdleModeMonitor.this.context.getSystemService(Context.POWER_SERVICE);
                    IdleModeMonitor.this.logger.info("Debugger", " Device idle mode changed to " + powerManager.isDeviceIdleMode());
                }
            }, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        }
    }
}
