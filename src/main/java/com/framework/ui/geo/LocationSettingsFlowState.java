package com.framework.ui.geo;

/**
 * A step of the geo dialog flow, as GeofenceViewModel names it. GeoState2 is its one
 * implementation.
 */
public interface LocationSettingsFlowState {

    GeoState2 LOCATION_SETTINGS = GeoState2.LOCATION_SETTINGS;
}
