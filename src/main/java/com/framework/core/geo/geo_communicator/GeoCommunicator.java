package com.framework.core.geo.geo_communicator;

import android.location.Location;

import com.framework.core.geo.model.GeoInfo;

import io.reactivex.v;

/**
 * Location and geofence operations, each returning a reactive result that callers subscribe to.
 */
public interface GeoCommunicator {

    v<Location> locationUpdates();

    v<Object> addGeofence(GeoInfo geoInfo);

    v<Object> removeGeofence(String geoId);

}
