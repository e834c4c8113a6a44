/*
 * Gets a location by starting GeoCommunicatorService and waiting for the first result it publishes
 * on its static subject. Geofence add and remove go straight to the wrapped delegate. Each result
 * arrives as an ItemMap and is turned back into a success or error Single.
 */
package com.framework.core.geo.geo_communicator.android_service;

import android.content.Context;
import android.location.Location;

import com.framework.core.common.functional.ItemMap;
import com.framework.core.function.Transformer;
import com.framework.core.geo.geo_communicator.GeoCommunicator;
import com.framework.core.geo.model.GeoInfo;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class AndroidGeoCommunicator implements GeoCommunicator {

    private final GeoCommunicator delegate;
    private final Context context;

    public AndroidGeoCommunicator(GeoCommunicator delegate,
                                  Context context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public final Single<Location> locationUpdates() {
        // Deferring starts the service once for each subscription, not when this method is called.
        return Single.defer(this::fetchLocation);
    }

    private SingleSource fetchLocation() throws Exception {
        GeoCommunicatorService.startService(context);
        // Subscribes right after starting the service. The subject does not replay, so only
        // results published after this point are seen, and firstOrError takes just one.
        return GeoCommunicatorService.observeResults()
                .firstOrError()
                .flatMap(AndroidGeoCommunicator::toSingle);
    }

    /**
     * A left item becomes an error Single and a right item becomes a success Single.
     */
    private static SingleSource toSingle(ItemMap<Throwable, Location> result) throws Exception {
        Transformer<Throwable, Single> errorToObservable = Single::error;
        Transformer<Location, Single> valueToObservable = Single::just;
        return result.isLeft()
                ? errorToObservable.transform(result.left)
                : valueToObservable.transform(result.right);
    }

    @Override
    public final Single<Object> addGeofence(GeoInfo geoInfo) {
        return delegate.addGeofence(geoInfo);
    }

    @Override
    public final Single<Object> removeGeofence(String geoId) {
        return delegate.removeGeofence(geoId);
    }

}
