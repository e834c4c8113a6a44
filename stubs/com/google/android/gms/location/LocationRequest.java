// Stand-in for Google Play services' LocationRequest (a service of the device, which this host
// lacks): what FusedLocationProviderClient asks Android's LocationManager for.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval = 3600000L;
    long fastestInterval = interval / 6;
    boolean fastestIntervalSet;
    long expirationDuration = Long.MAX_VALUE;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** Also the fastest interval (a sixth of it) until one is set. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        if (!fastestIntervalSet) {
            fastestInterval = (long) (millis / 6.0);
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        fastestIntervalSet = true;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        expirationDuration = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
