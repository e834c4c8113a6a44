/*
 * Tracks whether a mobile or Wi-Fi network is connected and publishes the connected flag through
 * stateSubject. The constructor runs one detection before it registers a NetworkChangeReceiver for
 * connectivity-change broadcasts, so the subject already holds a value for the first subscriber.
 * Each later broadcast goes through the receiver back to notifyNetworkStateChanged. That method
 * re-detects networkType, logs it and emits isConnected().
 */
package com.framework.core.sip;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.framework.core.logging.Logger;

public final class NetworkStateManager {
    public enum NetworkType {
        WIFI,
        MOBILE,
        NONE
    }

    /**
     * A BehaviorSubject replays the latest connected flag to each new subscriber.
     */
    public final io.reactivex.subjects.BehaviorSubject<Boolean> stateSubject = io.reactivex.subjects.BehaviorSubject.create();
    public NetworkType networkType = NetworkType.NONE;
    private Context context;
    private Logger logger;

    public NetworkStateManager(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
        notifyNetworkStateChanged();
        context.registerReceiver(new NetworkChangeReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public final boolean isConnected() {
        return networkType == NetworkType.WIFI || networkType == NetworkType.MOBILE;
    }

    public final void notifyNetworkStateChanged() {
        detectNetworkType();
        logger.info("NetworkStateManager", "NetworkStateManager - onNetworkStateChanged to " + networkType);
        // Emits on every call, even when the value has not changed, so subscribers can see the
        // same flag several times in a row.
        stateSubject.onNext(Boolean.valueOf(isConnected()));
    }

    private void detectNetworkType() {
        boolean cellular = false;
        boolean network = false;
        // If the service is unavailable, both flags stay false and the type becomes NONE.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            // Network type 0 is mobile, type 1 is Wi-Fi.
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(0);
            if (mobileNetworkInfo == null || mobileNetworkInfo.getState() != NetworkInfo.State.CONNECTED) {
                cellular = false;
            } else {
                cellular = true;
            }
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(1);
            if (wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                network = true;
            }
        }
        // Mobile wins over Wi-Fi: with both connected, networkType is MOBILE.
        if (cellular) {
            networkType = NetworkType.MOBILE;
        } else if (network) {
            networkType = NetworkType.WIFI;
        } else {
            networkType = NetworkType.NONE;
        }
    }
}
