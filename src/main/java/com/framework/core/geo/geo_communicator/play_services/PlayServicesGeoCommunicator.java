/*
 * Implements the location and geofence contract on Google Play Services. Each operation first runs
 * checkAvailability and turns the first unmet precondition into an error Single. A location
 * request asks the fused provider for a single high-accuracy update and is cut off after 10
 * seconds. Geofence add and remove build their requests, then block on the Play Services task
 * through awaitTask on the injected scheduler. Success is reported as CommonEvents.SUCCESS and any
 * failure as a GeoException.
 */
package com.framework.core.geo.geo_communicator.play_services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.framework.core.common.CommonEvents;
import com.framework.core.geo.GeoPermissions;
import com.framework.core.geo.exception.GeoException;
import com.framework.core.geo.exception.GooglePlayServicesAvailabilityException;
import com.framework.core.geo.exception.LocationDisabledException;
import com.framework.core.geo.exception.MissingGeoPermissionsException;
import com.framework.core.geo.geo_communicator.GeoCommunicator;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.logging.Logger;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayServicesGeoCommunicator implements GeoCommunicator {

    private static final String TAG = "a";

    private final Context context;
    private final GeoPermissions availabilityChecker;
    /**
     * Thread that every operation subscribes on. The geofence calls block on it while waiting for
     * Play Services tasks.
     */
    private final Scheduler scheduler;
    private final Logger logger;

    public PlayServicesGeoCommunicator(Context context,
                                       GeoPermissions availabilityChecker,
                                       Scheduler scheduler,
                                       Logger logger) {
        this.context = context;
        this.availabilityChecker = availabilityChecker;
        this.scheduler = scheduler;
        this.logger = logger;
    }

    @Override
    public final Single<Location> locationUpdates() {
        // The emitter work runs on scheduler and results are observed there, but the location
        // callback itself arrives on the main looper.
        Single single = Single.create(this::requestSingleLocation)
                .subscribeOn(scheduler)
                .observeOn(scheduler);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler operatorScheduler = Schedulers.computation();
        // If no location arrives within 10000 ms, the Single fails with a TimeoutException raised
        // on the computation scheduler.
        return single.timeout(10000L, unit, operatorScheduler);
    }

    @Override
    public final Single<Object> addGeofence(GeoInfo geoInfo) {
        logger.info(TAG, "addGeofence geoId = " + geoInfo.geoId + " geo fence = " + geoInfo.geoShape);

        // Remaining lifetime in ms. An expiryTime 60000 ms from now gives 60000, and one already
        // past gives a negative value that is clamped to 0.
        long expirationDuration = geoInfo.expiryTime - System.currentTimeMillis();
        if (expirationDuration < 0) expirationDuration = 0;

        // circular geofence for enter and dwell transitions
        Geofence.Builder builder = new Geofence.Builder();
        // GeoTransitionsService parses this id back with Long.parseLong, so it must stay a decimal
        // number.
        builder.setRequestId(String.valueOf(geoInfo.geoId));
        builder.setTransitionTypes(5);
        // Dwell fires after 1000 ms inside the region, and alerts may be delayed by up to 5000 ms.
        builder.setLoiteringDelay(1000);
        builder.setNotificationResponsiveness(5000);
        double latitude = geoInfo.geoShape.latitude;
        double longitude = geoInfo.geoShape.longitude;
        float radius = geoInfo.geoShape.radius;
        // Without a region set here, the region check in build() below fails.
        builder.setCircularRegion(latitude, longitude, radius);
        builder.setExpirationDuration(expirationDuration);
            // Converts to an elapsedRealtime deadline, unaffected by wall-clock changes. For
            // example, 60000 ms left at elapsedRealtime 1000000 gives 1060000.
        // These checks run synchronously in addGeofence, so bad settings throw to the caller
        // instead of arriving through the returned result.

        List<Geofence> geofences = Collections.singletonList(builder.build());

        // Nothing is sent to Play Services until subscription, and each subscription adds the
        // geofence again.
        return Single.defer(() ->
                addGeofencesInternal(geofences)
        ).subscribeOn(scheduler);
    }

    @Override
    public final Single<Object> removeGeofence(String geoId) {
        logger.info(TAG, "removeGeofence geoId = " + geoId);
        List<String> geofenceIds = Collections.singletonList(geoId);
        // As with addGeofence, nothing is removed until the Single is subscribed.
        return Single.defer(() ->
                removeGeofencesInternal(geofenceIds)
        ).subscribeOn(scheduler);
    }

    private void requestSingleLocation(SingleEmitter emitter) throws Exception {
        logger.info(TAG, "requestLocation - trying to get current location...");

        // Fails through the emitter without requesting any update when a precondition is unmet.
        Throwable error = checkAvailability();
        if (error != null) {
            emitter.onError(error);
            return;
        }

        FusedLocationProviderClient locationProvider = LocationServices.getFusedLocationProviderClient(context);

        // priority 100, expires in 10 seconds, a single update
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The request expires after 10000 ms, the same span as the timeout in locationUpdates.
        request.setExpirationDuration(10000L);
        // Limits delivery to one update, matching a Single that emits once.
        request.setNumUpdates(1);
        request.setInterval(1000L);
        // setInterval first derives the fastest interval as 1000 / 6.0, truncated to 166. It is
        // then overwritten with 50 just below.
        request.setFastestInterval(50L);

        LocationCallback callback = new LocationCallback() {
            @Override
            public final void onLocationResult(LocationResult result) {
                logger.info(TAG, "onLocationResult - location update received");
                List<Location> locations = result.getLocations();
                int size = locations.size();
                // Takes the last location in the batch.
                Location location = size == 0 ? null : locations.get(size - 1);
                emitter.onSuccess(location);
            }
        };

        // Callbacks are posted on the main looper, so the emitter completes from the main thread
        // whatever scheduler subscribed.
        Looper looper = Looper.getMainLooper();
        locationProvider.requestLocationUpdates(request, callback, looper);
    }

    private SingleSource addGeofencesInternal(List<Geofence> geofences) throws Exception {
        logger.info(TAG, "addGeofencesInternal");

        Throwable error = checkAvailability();
        if (error != null) return Single.error(error);

        // initial trigger on enter and dwell
        GeofencingRequest.Builder requestBuilder = new GeofencingRequest.Builder().addGeofences(new ArrayList<>(geofences));
        requestBuilder.setInitialTrigger(5);
        GeofencingRequest geofencingRequest = requestBuilder.build();

        Intent intent = new Intent(context, GeoTransitionsService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // every geofence added here delivers its transitions to GeoTransitionsService.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            logger.info(TAG, "addGeofencesInternal -> adding geofences...");
            GeofencingClient geoClient = LocationServices.getGeofencingClient(context);
            Task<Void> addTask = geoClient.addGeofences(geofencingRequest, pendingIntent);
            // A failed or timed-out task makes awaitTask throw, and the catch below turns that
            // into an error Single.
            awaitTask(addTask);

            if (addTask.isSuccessful()) {
                logger.info(TAG, "addGeofencesInternal -> geofences added successfuly");
                return Single.just(CommonEvents.SUCCESS);

            } else {
                Exception taskError = addTask.getException();
                logger.error(TAG, "addGeofencesInternal -> task completed with error ", taskError);

                if (taskError instanceof ApiException) {
                    ApiException apiException = (ApiException) taskError;
                    logger.info(TAG, "addGeofencesInternal -> status code = " + apiException.getStatusCode() +
                            " status message = " + apiException.getStatusMessage());
                }
                // The catch just below catches this and wraps it again, so the subscriber sees
                // "Unable to add geofences" with this exception as the cause.
                throw new GeoException("failed to add geofences");
            }

        } catch (Exception exception) {
            // Every exception from this block, including the one thrown above, is returned as an
            // error Single and not thrown to the subscriber.
            logger.error(TAG, "addGeofencesInternal -> failed to add geofences", exception);
            return Single.error(new GeoException("Unable to add geofences", exception));
        }
    }

    private SingleSource removeGeofencesInternal(List<String> geofenceIds) throws Exception {
        logger.info(TAG, "removeGeofencesInternal");

        Throwable error = checkAvailability();
        if (error != null) return Single.error(error);

        try {
            logger.info(TAG, "addGeofencesInternal -> removing geofences...");
            GeofencingClient geoClient = LocationServices.getGeofencingClient(context);
            // Waits up to 10 seconds. A failed removal or a timeout throws into the catch below,
            // so reaching the next line means the task succeeded.
            awaitTask(geoClient.removeGeofences(geofenceIds));

            logger.info(TAG, "addGeofencesInternal -> geofences removed successfuly");
            return Single.just(CommonEvents.SUCCESS);

        } catch (Exception exception) {
            logger.error(TAG, "addGeofencesInternal -> failed to remove geofences", exception);
            return Single.error(new GeoException("Unable to remove geofences", exception));
        }
    }

    /**
     * Checks in a fixed order and returns the first failure: GPS hardware, then Play Services,
     * then location enabled, then permissions. For example, a device with GPS and Play Services
     * but location switched off gets LocationDisabledException even if permissions are also
     * missing. Null means every check passed.
     */
    private Throwable checkAvailability() {
        if (!availabilityChecker.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            logger.info(TAG, "checkLocationServiceAvailability -> device has no GPS");
            return new GeoException("device has no GPS");

        } else if (!availabilityChecker.isPlayServicesAvailable()) {
            logger.info(TAG, "checkLocationServiceAvailability -> Google Play Services are not available on a device");
            return new GooglePlayServicesAvailabilityException();

        } else if (!availabilityChecker.isLocationEnabled()) {
            logger.info(TAG, "checkLocationServiceAvailability -> location is disabled");
            return new LocationDisabledException();

        } else if (!availabilityChecker.hasLocationPermissions()) {
            logger.info(TAG, "checkLocationServiceAvailability -> permissions are not granted");
            return new MissingGeoPermissionsException();

        }
        return null;
    }

    /**
     * Tasks.await blocks the calling thread until the task ends. It throws ExecutionException if
     * the task failed and TimeoutException after 10000 ms, and it rejects calls made from the main
     * thread.
     */
    private static <TaskResult> TaskResult awaitTask(Task<TaskResult> task) throws Exception {
        return Tasks.await(task, 10000, TimeUnit.MILLISECONDS);
    }

}
