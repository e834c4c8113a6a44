package com.framework.core.geo.geo_communicator.android_service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.framework.core.common.CommonEvents;
import com.framework.core.geo.GeoPermissions;
import com.framework.core.geo.exception.GeoException;
import com.framework.core.geo.exception.LocationDisabledException;
import com.framework.core.geo.exception.MissingGeoPermissionsException;
import com.framework.core.geo.geo_communicator.GeoCommunicator;
import com.framework.core.geo.geo_communicator.play_services.GeoTransitionsService;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.logging.Logger;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * GeoCommunicator on the platform LocationManager, for devices without Google Play Services (and
 * test hosts). A location request takes the first fix from the GPS or the network provider. While
 * geofences are registered it follows the location, and on entering a fence it hands
 * GeoTransitionsService the same transition intent Location Services would send. All
 * LocationManager calls run on the main thread.
 */
public final class LocationManagerGeoCommunicator implements GeoCommunicator {

    private static final String TAG = "LocationManagerGeoCommunicator";

    // The extras GeofencingEvent.fromIntent reads.
    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    private static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final GeoPermissions availabilityChecker;
    private final Logger logger;
    private final LocationManager locationManager;

    /** Registered fences by request id (String.valueOf(geoId)), and those the device is inside. */
    private final Map<String, GeoInfo> fences = new HashMap<>();
    private final Set<String> inside = new HashSet<>();
    private final LocationListener fenceListener = new SimpleListener() {
        @Override
        public void onLocationChanged(Location location) {
            checkFences(location);
        }
    };

    public LocationManagerGeoCommunicator(Context context, GeoPermissions availabilityChecker, Logger logger) {
        this.context = context;
        this.availabilityChecker = availabilityChecker;
        this.logger = logger;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The first fix within 10 seconds, like the Play Services request. */
    @Override
    public Single<Location> locationUpdates() {
        return Single.create(this::requestSingleLocation)
                .subscribeOn(AndroidSchedulers.mainThread())
                .timeout(10000L, TimeUnit.MILLISECONDS, Schedulers.computation());
    }

    @Override
    public Single<Object> addGeofence(GeoInfo geoInfo) {
        return Single.fromCallable(() -> register(geoInfo)).subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> removeGeofence(String geoId) {
        return Single.fromCallable(() -> unregister(geoId)).subscribeOn(AndroidSchedulers.mainThread());
    }

    @SuppressLint("MissingPermission")
    private void requestSingleLocation(SingleEmitter<Location> emitter) {
        logger.info(TAG, "requestLocation");
        GeoException error = checkAvailability();
        if (error != null) {
            emitter.onError(error);
            return;
        }
        LocationListener listener = new SimpleListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationManager.removeUpdates(this);
                emitter.onSuccess(location);
            }
        };
        emitter.setCancellable(() -> locationManager.removeUpdates(listener));
        for (String provider : PROVIDERS) {
            locationManager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
        }
    }

    @SuppressLint("MissingPermission")
    private Object register(GeoInfo geoInfo) {
        String id = String.valueOf(geoInfo.geoId);
        logger.info(TAG, "addGeofence geoId = " + id + " geo fence = " + geoInfo.geoShape);
        GeoException error = checkAvailability();
        if (error != null) {
            throw error;
        }
        if (fences.isEmpty()) {
            // Fixes at least every 5 seconds, the responsiveness the Play Services fences ask for.
            for (String provider : PROVIDERS) {
                locationManager.requestLocationUpdates(provider, 5000L, 0f, fenceListener, Looper.getMainLooper());
            }
        }
        fences.put(id, geoInfo);
        inside.remove(id);
        // A fence the device is already inside triggers at once, like INITIAL_TRIGGER_ENTER.
        for (String provider : PROVIDERS) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                checkFences(last);
            }
        }
        return CommonEvents.SUCCESS;
    }

    private Object unregister(String id) {
        logger.info(TAG, "removeGeofence geoId = " + id);
        fences.remove(id);
        inside.remove(id);
        if (fences.isEmpty()) {
            locationManager.removeUpdates(fenceListener);
        }
        return CommonEvents.SUCCESS;
    }

    /** Sends an ENTER transition for each fence the location has come into; expired fences go. */
    private void checkFences(Location location) {
        long now = System.currentTimeMillis();
        for (GeoInfo geoInfo : new ArrayList<>(fences.values())) {
            String id = String.valueOf(geoInfo.geoId);
            if (geoInfo.expiryTime <= now) {
                unregister(id);
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(geoInfo.geoShape.lat, geoInfo.geoShape.lng,
                    location.getLatitude(), location.getLongitude(), distance);
            if (distance[0] > geoInfo.geoShape.radius) {
                inside.remove(id);
            } else if (inside.add(id)) {
                sendTransition(geoInfo, location);
            }
        }
    }

    private void sendTransition(GeoInfo geoInfo, Location location) {
        logger.info(TAG, "geofence entered geoId = " + geoInfo.geoId);
        Geofence geofence = new Geofence.Builder()
                .setRequestId(String.valueOf(geoInfo.geoId))
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(geoInfo.geoShape.lat, geoInfo.geoShape.lng, geoInfo.geoShape.radius)
                .setExpirationDuration(Math.max(0L, geoInfo.expiryTime - System.currentTimeMillis()))
                .build();
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        Intent intent = new Intent(context, GeoTransitionsService.class)
                .putExtra(EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(EXTRA_GEOFENCE_LIST, geofences)
                .putExtra(EXTRA_TRIGGERING_LOCATION, location);
        context.startService(intent);
    }

    /** The checks of PlayServicesGeoCommunicator, in its order, less Play Services itself. */
    private GeoException checkAvailability() {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            return new GeoException("device has no GPS");
        }
        if (!availabilityChecker.isLocationEnabled()) {
            return new LocationDisabledException();
        }
        if (!availabilityChecker.hasLocationPermissions()) {
            return new MissingGeoPermissionsException();
        }
        return null;
    }

    /** A LocationListener with the provider callbacks that older platforms require left empty. */
    private abstract static class SimpleListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
