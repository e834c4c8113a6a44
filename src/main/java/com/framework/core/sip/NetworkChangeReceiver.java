/*
 * A broadcast receiver that, on any broadcast it gets, asks the app-wide singleton's routeManager
 * to re-read the network state.
 */
package com.framework.core.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.core.SwnDirect;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The receiver holds no reference of its own and looks the manager up through the
        // singleton on each broadcast.
        SwnDirect.getInstance().routeManager.notifyNetworkStateChanged();
    }
}
