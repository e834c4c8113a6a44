/*
 * Reads device network facts from Android system services: the current Wi-Fi IPv4 address as
 * dotted text, and whether a SIM is present. A missing service or disconnected Wi-Fi yields null
 * or false rather than an exception.
 */
package com.framework.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

  /**
   * Returns null when context, either system service or the Wi-Fi NetworkInfo is missing, or when
   * Wi-Fi is neither connected nor connecting.
   */
  public static String getWifiIpAddress(Context context) {
    if (context == null) {
      return null;
    }

    ConnectivityManager connectivityManager;
    connectivityManager = ((ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE));

    if (connectivityManager == null) {
      return null;
    }

    NetworkInfo networkInfo = connectivityManager
        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    if (networkInfo == null) {
      return null;
    }

    if (!networkInfo.isConnectedOrConnecting()) {
      return null;
    }

    WifiManager manager = (WifiManager) context
        .getSystemService(Context.WIFI_SERVICE);

    if (manager == null) {
      return null;
    }

    WifiInfo wifiInfo = manager.getConnectionInfo();
    int ipAddress = wifiInfo.getIpAddress();

    // The int holds the address lowest byte first, so the bytes are read from the low end; for
    // example, 0x0100A8C0 gives 192.168.0.1.
    String ip = "" + (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF)
        + "." + ((ipAddress >> 16) & 0xFF) + "."
        + ((ipAddress >> 24) & 0xFF);
    return ip;
  }


  /**
   * Any SIM state other than ABSENT, including unknown or locked, counts as present; no telephony
   * service gives false.
   */
  public static boolean hasSim(Context context) {
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager != null
        && !(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT);
  }

}
