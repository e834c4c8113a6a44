// Stand-in for Google Play services' availability check (a service of the device, which this host
// lacks): the services are the stand-ins beside this file, in the app's own process, so they are
// there whenever the app runs.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Would offer the user a fix for the status; the stand-in has no store or settings that could
     * fix one, so it shows nothing. */
    public void showErrorNotification(Context context, int errorCode) {
    }
}
