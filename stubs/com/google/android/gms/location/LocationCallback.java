// Stand-in for Google Play services' LocationCallback (a service of the device, which this host
// lacks): FusedLocationProviderClient hands it each fix.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult result);
}
