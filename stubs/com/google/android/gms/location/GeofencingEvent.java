// Stand-in for Google Play services' GeofencingEvent (a service of the device, which this host
// lacks): reads the extras GeofencingClient puts into the app's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.List;

/**
 * Reads each event field from extras of the intent given to fromIntent; absent error or transition
 * extras read as -1.
 */
public class GeofencingEvent {
    static final String EXTRA_ERROR = "gms_error_code";
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCES = "com.google.android.location.intent.extra.geofence_list";
    static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return getErrorCode() != -1;
    }

    public int getErrorCode() {
        return intent.getIntExtra(EXTRA_ERROR, -1);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    @SuppressWarnings("unchecked")
    public List<Geofence> getTriggeringGeofences() {
        return (List<Geofence>) intent.getSerializableExtra(EXTRA_GEOFENCES);
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(EXTRA_LOCATION);
    }
}
