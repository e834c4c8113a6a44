// Stand-in for Google Play services' Geofence (a service of the device, which this host lacks): a
// circle, the transitions it reports and how long it lasts. GeofencingClient follows it.
package com.google.android.gms.location;

import android.location.Location;

import java.io.Serializable;

/**
 * A circular fence built by Builder, which throws IllegalArgumentException when the id, the
 * transition types, the expiration or a non-negative radius is missing, when dwell is asked for
 * with a negative loitering delay, or when responsiveness is negative; contains does the distance
 * test on a fix that GeofencingClient runs itself.
 */
public class Geofence implements Serializable {
    final String requestId;
    /** Bits: 1 enter, 2 exit, 4 dwell. */
    final int transitionTypes;
    /** How long the device stays inside before a dwell is reported. */
    final int loiteringDelay;
    /** The longest wait for a transition to be reported: how often the location is read. */
    final int notificationResponsiveness;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        transitionTypes = builder.transitionTypes;
        loiteringDelay = builder.loiteringDelay;
        notificationResponsiveness = builder.notificationResponsiveness;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDuration = builder.expirationDuration;
    }

    public String getRequestId() {
        return requestId;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private int loiteringDelay = -1;
        private int notificationResponsiveness;
        private double latitude;
        private double longitude;
        private float radius = -1;
        private long expirationDuration = Long.MIN_VALUE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            loiteringDelay = millis;
            return this;
        }

        public Builder setNotificationResponsiveness(int millis) {
            notificationResponsiveness = millis;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            expirationDuration = millis;
            return this;
        }

        public Geofence build() {
            if (requestId == null || transitionTypes == 0 || expirationDuration == Long.MIN_VALUE || radius < 0) {
                throw new IllegalArgumentException("Request ID, transition types, expiration and region must be set.");
            }
            if ((transitionTypes & 4) != 0 && loiteringDelay < 0 || notificationResponsiveness < 0) {
                throw new IllegalArgumentException("Loitering delay (for dwell) and responsiveness must not be negative.");
            }
            return new Geofence(this);
        }
    }
}
