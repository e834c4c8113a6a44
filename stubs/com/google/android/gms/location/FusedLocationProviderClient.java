// Stand-in for Google Play services' fused location provider (a service of the device, which this
// host lacks): asks Android's own LocationManager for the fixes, from GPS for high accuracy and from
// the network provider otherwise, at the request's intervals, for its number of updates and time.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each fix reaches the callback on the looper's thread. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        boolean high = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY;
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.interval)
                .setMinUpdateIntervalMillis(request.fastestInterval)
                .setMaxUpdates(request.numUpdates)
                .setDurationMillis(request.expirationDuration)
                .setQuality(high ? android.location.LocationRequest.QUALITY_HIGH_ACCURACY
                        : android.location.LocationRequest.QUALITY_BALANCED_POWER_ACCURACY)
                .build();
        Handler handler = new Handler(looper);
        locationManager.requestLocationUpdates(high ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                platformRequest, handler::post,
                location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location))));
        return Tasks.forResult(null);
    }
}
