// Stand-in for Google Play services' geofencing (a service of the device, which this host lacks):
// follows the app's fences over Android's own LocationManager (GPS and network fixes, at least as
// often as the most responsive fence asks) and reports each enter, exit and dwell a fence asks for
// to the app's PendingIntent, with the extras GeofencingEvent reads. One per app, as the service.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fences live only in this process's memory, keyed by request id, in one client per Context.
 * addGeofences fails with status 1000 while the network provider is off; otherwise it marks each
 * fence inside at once only for an initial trigger of 0, and registers GPS and network updates at
 * the smallest responsiveness seen so far. Each fix drops expired fences, flips a fence's inside
 * flag on crossing, sends enter or exit, and schedules a dwell check after the loitering delay.
 * Turning off the network provider drops every fence and sends each PendingIntent an error, and a
 * cancelled PendingIntent loses its fences.
 */
public class GeofencingClient {
    /** GEOFENCE_NOT_AVAILABLE: geofencing needs the network location provider on. */
    private static final int NOT_AVAILABLE = 1000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static GeofencingClient current;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Fence> fences = new HashMap<>();
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                dropAll();
            }
        }
    };
    private int updatesEvery = Integer.MAX_VALUE;

    private GeofencingClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static synchronized GeofencingClient of(Context context) {
        if (current == null || current.context != context) {
            current = new GeofencingClient(context);
        }
        return current;
    }

    /** A fence takes the place of one with its id. */
    public synchronized Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return Tasks.forException(new ApiException(new Status(NOT_AVAILABLE)));
        }
        Location last = lastLocation();
        for (Geofence geofence : request.geofences) {
            Fence fence = new Fence(geofence, pendingIntent);
            fence.inside = request.initialTrigger == 0 && last != null && geofence.contains(last);
            fences.put(geofence.requestId, fence);
            if (geofence.notificationResponsiveness < updatesEvery) {
                updatesEvery = geofence.notificationResponsiveness;
                for (String provider : PROVIDERS) {
                    locationManager.requestLocationUpdates(provider, updatesEvery, 0f, listener, Looper.getMainLooper());
                }
            }
        }
        if (last != null) {
            handler.post(() -> check(last));
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeGeofences(List<String> requestIds) {
        fences.keySet().removeAll(requestIds);
        if (fences.isEmpty()) {
            locationManager.removeUpdates(listener);
            updatesEvery = Integer.MAX_VALUE;
        }
        return Tasks.forResult(null);
    }

    private Location lastLocation() {
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getElapsedRealtimeNanos() > last.getElapsedRealtimeNanos())) {
                last = location;
            }
        }
        return last;
    }

    /** Expired fences go; each fence the location has come into or left reports it. */
    private synchronized void check(Location location) {
        for (Fence fence : new ArrayList<>(fences.values())) {
            long duration = fence.geofence.expirationDuration;
            if (duration >= 0 && SystemClock.elapsedRealtime() - fence.addedAt >= duration) {
                removeGeofences(Collections.singletonList(fence.geofence.requestId));
            } else if (fence.geofence.contains(location) != fence.inside) {
                fence.inside = !fence.inside;
                send(fence, fence.inside ? 1 : 2, location);
                if (fence.inside) {
                    handler.postDelayed(() -> dwell(fence, location), fence.geofence.loiteringDelay);
                }
            }
        }
    }

    private synchronized void dwell(Fence fence, Location location) {
        if (fence.inside && fences.get(fence.geofence.requestId) == fence) {
            send(fence, 4, location);
        }
    }

    private void send(Fence fence, int transition, Location location) {
        if ((fence.geofence.transitionTypes & transition) != 0) {
            deliver(fence.pendingIntent, new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putExtra(GeofencingEvent.EXTRA_GEOFENCES, new ArrayList<>(Collections.singletonList(fence.geofence)))
                    .putExtra(GeofencingEvent.EXTRA_LOCATION, location));
        }
    }

    /** Location is off: every fence goes, and each PendingIntent is told so. */
    private synchronized void dropAll() {
        Set<PendingIntent> pendingIntents = new HashSet<>();
        for (Fence fence : fences.values()) {
            pendingIntents.add(fence.pendingIntent);
        }
        removeGeofences(new ArrayList<>(fences.keySet()));
        for (PendingIntent pendingIntent : pendingIntents) {
            deliver(pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR, NOT_AVAILABLE));
        }
    }

    /** A PendingIntent the app has cancelled takes its fences with it. */
    private synchronized void deliver(PendingIntent pendingIntent, Intent extras) {
        try {
            pendingIntent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            fences.values().removeIf(fence -> fence.pendingIntent.equals(pendingIntent));
        }
    }

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long addedAt = SystemClock.elapsedRealtime();
        boolean inside;

        Fence(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }
}
