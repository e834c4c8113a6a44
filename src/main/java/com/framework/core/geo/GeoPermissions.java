/*
 * Answers three readiness questions before location work: whether Play services are available,
 * whether both the network and GPS location providers are on, and whether both location
 * permissions are granted. Each check queries the system afresh through the stored Context, and
 * nothing is cached.
 */
package com.framework.core.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class GeoPermissions {

    public final Context context;

    public GeoPermissions(Context context) {
        this.context = context;
    }

    /**
     * True only when api.isGooglePlayServicesAvailable(context) returns ConnectionResult.SUCCESS; any other code counts as unavailable.
     */
    public final boolean isPlayServicesAvailable() {
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public final boolean isLocationEnabled() {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers must be enabled, so having GPS on with the network provider off returns
        // false.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The check returns false at the first permission not granted; fine and coarse location must
     * both be granted.
     */
    public final boolean hasLocationPermissions() {
        final String[] permissions = getRequiredPermissions();
        for (String permissionName : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** hasLocationPermissions, under the name the opt-in screen calls. */
    public final boolean hasPermissions() {
        return hasLocationPermissions();
    }

    /**
     * A new array is built on every call, so a caller may modify the returned array, for example
     * when passing it to a permission request, without affecting later checks.
     */
    public static String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

}
