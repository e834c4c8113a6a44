/*
 * The two actions a geofence request can carry, as parsed by GeoActionParser.
 */
package com.framework.core.geo.state;

public enum GeoCallAction {

    CREATE,
    CANCEL

}
