// Stand-in for Google Play services' GeofencingRequest (a service of the device, which this host
// lacks): the fences GeofencingClient is to follow, and which of them report at once.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    final List<Geofence> geofences;
    /** Not 0: a fence the device is already inside when it is added counts as entered then. */
    final int initialTrigger;

    private GeofencingRequest(Builder builder) {
        geofences = new ArrayList<>(builder.geofences);
        initialTrigger = builder.initialTrigger;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger;

        public Builder addGeofences(List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(this);
        }
    }
}
