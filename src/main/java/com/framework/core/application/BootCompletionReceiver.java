/*
 * Logs the action of each broadcast it receives under the Boot tag and does nothing more.
 */
package com.framework.core.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.core.logging.Log;

public class BootCompletionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.getInstance().info("Boot", "BootCompletionReceiver -> onReceive() with action " + intent.getAction());
    }
}
