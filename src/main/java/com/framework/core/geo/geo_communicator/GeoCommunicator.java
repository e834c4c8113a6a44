/*
 * Contract for fetching one location and adding or removing a geofence, each returned as an RxJava
 * Single.
 */
package com.framework.core.geo.geo_communicator;

import android.location.Location;

import com.framework.core.geo.model.GeoInfo;

import io.reactivex.Single;

public interface GeoCommunicator {

    Single<Location> locationUpdates();

    Single<Object> addGeofence(GeoInfo geoInfo);

    Single<Object> removeGeofence(String geoId);

}
