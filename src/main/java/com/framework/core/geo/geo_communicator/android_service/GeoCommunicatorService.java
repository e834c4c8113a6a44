/*
 * Runs one location request inside a foreground service and publishes the outcome on a static
 * subject that AndroidGeoCommunicator listens to. Each start puts the service in the foreground
 * and asks the wrapped communicator for a location. The result or error is wrapped as an ItemMap
 * and delivered on the main thread, and then the service stops itself.
 */
package com.framework.core.geo.geo_communicator.android_service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.framework.core.SwnDirect;
import com.framework.core.common.functional.ItemMap;
import com.framework.core.geo.geo_communicator.GeoCommunicator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * REQUIREMENTS
 * 1. Must receive only one location update
 * 2. Must display foreground notification
 * 3. Service should be destroyed after it finishes its job
 */
public class GeoCommunicatorService extends Service {

    /**
     * Static, so callers can subscribe before a service instance exists. It keeps no history, so
     * late subscribers miss earlier results.
     */
    private static final PublishSubject<ItemMap<Throwable, Location>> resultSubject = PublishSubject.create();

    private final GeoCommunicator geoCommunicator;
    private final ForegroundNotificationProvider notificationProvider;
    private boolean foreground;

    public GeoCommunicatorService() {
        geoCommunicator = SwnDirect.getInstance().geoCommunicator;
        notificationProvider = SwnDirect.getInstance().geoServiceFactory;
        foreground = false;
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, GeoCommunicatorService.class);
        androidx.core.content.ContextCompat.startForegroundService(context, intent);
    }

    public static Observable<ItemMap<Throwable, Location>> observeResults() {
        return resultSubject.hide();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While a request is pending, further start commands neither start another request nor
        // call startForeground again. Every subscriber receives the one pending result.
        if (!foreground) {
            foreground = true;
            startForeground(notificationProvider.notificationId(),
                    notificationProvider.notification());
            // Mapping errors to a left item means the subscription never fails, so handleResult
            // runs for both outcomes.
            geoCommunicator.locationUpdates()
                    .map(ItemMap::right)
                    .onErrorReturn(ItemMap::left)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleResult);
        }
        return Service.START_NOT_STICKY;
    }

    private void handleResult(ItemMap result) throws Exception {
        foreground = false;
        resultSubject.onNext(result);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
