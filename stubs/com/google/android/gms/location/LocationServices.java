// Stand-in for Google Play services' location entry point (a service of the device, which this
// host lacks): hands out the stand-in clients, which work over Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return GeofencingClient.of(context.getApplicationContext());
    }
}
