package com.framework.ui.geo;

/** Steps of the geo dialog flow. */
public enum GeoState2 implements LocationSettingsFlowState {
    /**
     * Declaration order is not the flow order; GeoManager.transitionOrder sets it.
     */
    GEO_MESSAGE,

    PERMISSIONS_EXPLANATION,
    PERMISSIONS,

    LOCATION_SETTINGS_EXPLANATION,
    LOCATION_SETTINGS;
}
