/*
 * Opt-in states of a geofence; both parsers start every new item at NONE.
 */
package com.framework.core.geo.state;

public enum GeoOptInState {

    NONE,

    PENDING,

    ACTIVE,

    OPTED_IN,

    OPTED_OUT,

    EXPIRED

}
