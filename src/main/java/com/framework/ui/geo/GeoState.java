/*
 * States that GeoDialogActivity turns into a dialog or a system request; each nested final class
 * is one state and holds only the data its screen needs. The title and message of RetryDialog and
 * ConfirmDialog are ints passed to AlertDialog setTitle and setMessage, so they are string
 * resource ids.
 */
package com.framework.ui.geo;

import com.framework.core.geo.model.GeoInfo;

public interface GeoState {

    final class LoadingState implements GeoState { }

    final class LocationSettingsState implements GeoState { }

    final class RetryDialog implements GeoState {

        public final int title;
        public final int message;

        public RetryDialog(int title, int message) {
            this.title = title;
            this.message = message;
        }
    }

    final class PermissionRequest implements GeoState {

        /**
         * Passed unchanged to ActivityCompat.requestPermissions.
         */
        public final String[] permissions;

        public PermissionRequest(String[] permissions) {
            this.permissions = permissions;
        }
    }

    final class OptInState implements GeoState {

        public final String message;
        public final GeoInfo geofence;

        public OptInState(GeoInfo geofence, String message) {
            this.geofence = geofence;
            this.message = message;
        }
    }

    final class AltMessageState implements GeoState {

        public final String message;
        public final GeoInfo geofence;

        public AltMessageState(GeoInfo geofence, String message) {
            this.message = message;
            this.geofence = geofence;
        }
    }

    final class ConfirmDialog implements GeoState {

        public final int title;
        public final int message;

        public ConfirmDialog(int title, int message) {
            this.message = message;
            this.title = title;
        }
    }
}
