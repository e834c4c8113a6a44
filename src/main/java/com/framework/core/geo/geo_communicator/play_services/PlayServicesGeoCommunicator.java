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
import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.t;
import com.google.android.gms.internal.f.ad;
import com.google.android.gms.internal.f.z;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.c;
import com.google.android.gms.location.g;
import com.google.android.gms.location.h;
import com.google.android.gms.location.i;
import com.google.android.gms.tasks.j;

import io.reactivex.c.b.b_2;
import io.reactivex.c.e.e.q;
import io.reactivex.u;
import io.reactivex.v;
import io.reactivex.w;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Uses Play Services location APIs directly. Every call first runs checkAvailability and fails
 * early on the first unmet requirement.
 */
public class PlayServicesGeoCommunicator implements GeoCommunicator {

    private static final String TAG = "a";

    private final Context context;
    private final GeoPermissions availabilityChecker;
    private final u scheduler;
    private final Logger logger;

    public PlayServicesGeoCommunicator(Context context,
                                       GeoPermissions availabilityChecker,
                                       u scheduler,
                                       Logger logger) {
        this.context = context;
        this.availabilityChecker = availabilityChecker;
        this.scheduler = scheduler;
        this.logger = logger;
    }

    @Override
    public final v<Location> locationUpdates() {
        v single = v.a(this::requestSingleLocation)
                .b(scheduler)
                .a(scheduler);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        u operatorScheduler = io.reactivex.h.a_2.a();
        b_2.a(unit, "unit is null");
        b_2.a(operatorScheduler, "scheduler is null");
        return io.reactivex.f.a_2.a(new q(single, unit, operatorScheduler));
    }

    @Override
    public final v<Object> addGeofence(GeoInfo geoInfo) {
        logger.info(TAG, "addGeofence geoId = " + geoInfo.geoId + " geo fence = " + geoInfo.geoShape);

        // Milliseconds left until the wall-clock expiryTime. A past expiry is clamped to 0, so the
        // geofence expires at once rather than never.
        long expirationDuration = geoInfo.expiryTime - System.currentTimeMillis();
        if (expirationDuration < 0) expirationDuration = 0;

        // circular geofence for enter and dwell transitions
        c.a_2 builder = new c.a_2();
        builder.a = String.valueOf(geoInfo.geoId);
        // 5 = 1 | 4, enter plus dwell. Exit (2) is not requested, matching GeoTransitionsService
        // ignoring it.
        builder.b = 5;
        // 1000 ms loitering delay. It must be non-negative because the dwell bit 4 is set.
        builder.i = 1000;
        // 5000 ms notification responsiveness, checked non-negative below.
        builder.h = 5000;
        double latitude = geoInfo.geoShape.latitude;
        double longitude = geoInfo.geoShape.longitude;
        float radius = geoInfo.geoShape.radius;
        // 1 marks the region as set. -1 would fail the region check below.
        builder.d = 1;
        builder.e = latitude;
        builder.f = longitude;
        builder.g = radius;
        if (expirationDuration < 0L) {
            builder.c = -1L;
        } else {
            // Converts to an elapsedRealtime deadline, unaffected by wall-clock changes. For
            // example, 60000 ms left at elapsedRealtime 1000000 gives 1060000.
            builder.c = SystemClock.elapsedRealtime() + expirationDuration;
        }
        // These checks run synchronously in addGeofence, so bad settings throw to the caller
        // instead of arriving through the returned result.
        if (builder.a == null) {
            throw new IllegalArgumentException("Request ID not set.");
        }
        if (builder.b == 0) {
            throw new IllegalArgumentException("Transitions types not set.");
        }
        if ((builder.b & 4) != 0 && builder.i < 0) {
            throw new IllegalArgumentException("Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELLING.");
        }
        if (builder.c == Long.MIN_VALUE) {
            throw new IllegalArgumentException("Expiration not set.");
        }
        if (builder.d == -1) {
            throw new IllegalArgumentException("Geofence region not set.");
        }
        if (builder.h < 0) {
            throw new IllegalArgumentException("Notification responsiveness should be nonnegative.");
        }

        List<ad> geofences = Collections.singletonList(new ad(builder.a, builder.b, (short) 1,
                builder.e, builder.f, builder.g, builder.c, builder.h, builder.i));

        // The blocking registration runs inside the lambda, not in addGeofence itself, and
        // scheduler is applied to it.
        return v.a(() ->
                addGeofencesInternal(geofences)
        ).b(scheduler);
    }

    @Override
    public final v<Object> removeGeofence(String geoId) {
        logger.info(TAG, "removeGeofence geoId = " + geoId);
        // Must match the String.valueOf(geoId) request id used when adding.
        List<String> geofenceIds = Collections.singletonList(geoId);
        return v.a(() ->
                removeGeofencesInternal(geofenceIds)
        ).b(scheduler);
    }

    /**
     * Failures are passed to the emitter rather than thrown.
     */
    private void requestSingleLocation(w emitter) throws Exception {
        logger.info(TAG, "requestLocation - trying to get current location...");

        Throwable error = checkAvailability();
        if (error != null) {
            emitter.a(error);
            return;
        }

        com.google.android.gms.location.b_2 locationProvider = i.b(context);

        // priority 100, expires in 10 seconds, a single update
        LocationRequest request = new LocationRequest();
        request.a = 100;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Saturates instead of wrapping: adding 10000 to an elapsedRealtime near Long.MAX_VALUE
        // would overflow to a negative deadline.
        if (10000L > Long.MAX_VALUE - elapsedRealtime) {
            request.e = Long.MAX_VALUE;
        } else {
            request.e = elapsedRealtime + 10000L;
        }
        if (request.e < 0L) {
            request.e = 0L;
        }
        request.f = 1;
        LocationRequest.a(1000L);
        request.b = 1000L;
        // request.c is first derived as 1000 / 6.0, truncated to 166. It is then overwritten with
        // 50 and d is set to true just below.
        if (!request.d) {
            request.c = (long) (request.b / 6.0);
        }
        LocationRequest.a(50L);
        request.d = true;
        request.c = 50L;

        h callback = new h() {
            @Override
            public final void a(LocationResult result) {
                logger.info(TAG, "onLocationResult - location update received");
                List<Location> locations = result.b;
                int size = locations.size();
                // Emits the last location in the result list.
                Location location = size == 0 ? null : locations.get(size - 1);
                emitter.a(location);
            }
        };

        // Callbacks are delivered on the main looper. The myLooper fallback only applies if
        // getMainLooper returned null.
        Looper looper = Looper.getMainLooper();
        z requestWrapper = z.a(request);
        if (looper == null) {
            t.a(Looper.myLooper() != null,
                    "Can't create handler inside thread that has not called Looper.prepare()");
            looper = Looper.myLooper();
        }
        String listenerType = h.class.getSimpleName();
        t.a(callback, "Listener must not be null");
        t.a(looper, "Looper must not be null");
        t.a((Object) listenerType, "Listener type must not be null");
        com.google.android.gms.common.api.internal.h listenerHolder =
                new com.google.android.gms.common.api.internal.h<>(looper, callback, listenerType);
        locationProvider.a(new com.google.android.gms.location.v(listenerHolder, requestWrapper, listenerHolder),
                new com.google.android.gms.location.w(locationProvider, listenerHolder.b));
    }

    private io.reactivex.z addGeofencesInternal(List<ad> geofences) throws Exception {
        logger.info(TAG, "addGeofencesInternal");

        Throwable error = checkAvailability();
        if (error != null) return v.a(error);

        // initial trigger on enter and dwell
        g.a_2 requestBuilder = new g.a_2().a(new ArrayList<>(geofences));
        // 5 = 1 | 4, the same enter and dwell bits set on each geofence.
        requestBuilder.b = 5;
        // Rejects an empty list. addGeofence always passes exactly one geofence.
        t.b(!requestBuilder.a.isEmpty(), "No geofence has been added to this request.");
        g geofencingRequest = new g(requestBuilder.a, requestBuilder.b, requestBuilder.c);

        Intent intent = new Intent(context, GeoTransitionsService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all geofences.
        // Every transition reaches GeoTransitionsService, and removal works by id alone.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            logger.info(TAG, "addGeofencesInternal -> adding geofences...");
            com.google.android.gms.common.api.b_2 geoClient = i.a(context);
            com.google.android.gms.tasks.g addTask = s.a(i.c.a(geoClient.g, geofencingRequest, pendingIntent));
            // Blocks up to 10000 ms. A timeout throws into the catch below and becomes a
            // GeoException.
            awaitTask(addTask);

            if (addTask.b()) {
                logger.info(TAG, "addGeofencesInternal -> geofences added successfuly");
                return v.a(CommonEvents.SUCCESS);

            } else {
                Exception taskError = addTask.e();
                logger.error(TAG, "addGeofencesInternal -> task completed with error ", taskError);

                if (taskError instanceof ApiException) {
                    ApiException apiException = (ApiException) taskError;
                    logger.info(TAG, "addGeofencesInternal -> status code = " + apiException.a() +
                            " status message = " + apiException.b());
                }
                // Caught just below, so a failed task ends as a GeoException wrapping this one.
                throw new GeoException("failed to add geofences");
            }

        } catch (Exception exception) {
            logger.error(TAG, "addGeofencesInternal -> failed to add geofences", exception);
            return v.a(new GeoException("Unable to add geofences", exception));
        }
    }

    private io.reactivex.z removeGeofencesInternal(List<String> geofenceIds) throws Exception {
        logger.info(TAG, "removeGeofencesInternal");

        Throwable error = checkAvailability();
        if (error != null) return v.a(error);

        try {
            logger.info(TAG, "addGeofencesInternal -> removing geofences...");
            com.google.android.gms.common.api.b_2 geoClient = i.a(context);
            // Only an exception from the wait is reported as failure.
            awaitTask(s.a(i.c.a(geoClient.g, geofenceIds)));

            logger.info(TAG, "addGeofencesInternal -> geofences removed successfuly");
            return v.a(CommonEvents.SUCCESS);

        } catch (Exception exception) {
            logger.error(TAG, "addGeofencesInternal -> failed to remove geofences", exception);
            return v.a(new GeoException("Unable to remove geofences", exception));
        }
    }

    /**
     * Order matters: GPS hardware, Play Services, location setting, then permissions. The first
     * failure wins; null means all passed.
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
     * A single 10000 ms timeout shared by add and remove.
     */
    private static <TaskResult> TaskResult awaitTask(com.google.android.gms.tasks.g<TaskResult> task) throws Exception {
        return j.a(task, 10000, TimeUnit.MILLISECONDS);
    }

}
