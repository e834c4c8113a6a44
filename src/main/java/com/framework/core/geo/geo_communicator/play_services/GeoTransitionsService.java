package com.framework.core.geo.geo_communicator.play_services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Logger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * This class receives geofence transition events from Location Services, in the
 * form of an Intent containing the transition type and geofence id(s) that triggered
 * the event.
 */
public class GeoTransitionsService extends IntentService {

    /**
     * Static so subscribers outlive each IntentService instance, which is destroyed once its
     * queued intents are handled.
     */
    private static PublishSubject<Long> geofenceEvents = PublishSubject.create();

    private Logger logger;

    public GeoTransitionsService() {
        super("GeoTransitionsService");
    }

    public static Observable<Long> observeGeofenceEvents() {
        return geofenceEvents.hide();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger = SwnDirect.getInstance().preferences;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.info("GeoTransitionsService", "onHandleIntent");

        // Build the geofencing event from the intent extras
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // -1 marks "no error". The error check below returns early for any other value.
            // Only the bit values 1, 2 and 4 are accepted. Anything else, including a combination
            // like 5, becomes -1.

        if (geofencingEvent == null) {
            logger.info("GeoTransitionsService", "onHandleIntent -> GeofencingEvent is null");
            return;
        }
        if (geofencingEvent.hasError()) {
            logger.info("GeoTransitionsService", "onHandleIntent -> geofence error: " + geofencingEvent.getErrorCode());
            return;
        }

        int transitionType = geofencingEvent.getGeofenceTransition();
        logger.info("GeoTransitionsService", "onHandleIntent -> transition type = " + transitionType);
        // exit transitions are ignored
        if (transitionType == 2) return;

        Location triggeringLocation = geofencingEvent.getTriggeringLocation();
        logger.info("GeoTransitionsService", "onHandleIntent -> triggered location: " + triggeringLocation);

        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        logger.info("GeoTransitionsService", "onHandleIntent -> triggered geofences: " + triggeringGeofences.size());

        for (Geofence triggeringGeofence : triggeringGeofences) {
            // Ids are the String.valueOf(geoId) set in addGeofence. A non-numeric id throws
            // NumberFormatException and stops this intent's loop.
            long geoId = Long.parseLong(triggeringGeofence.getRequestId());
            logger.info("GeoTransitionsService", "onHandleIntent -> processing triggered geofence: geoId = " + geoId);
            // One event per geofence, emitted on the IntentService worker thread, so subscribers
            // must switch threads for UI work.
            geofenceEvents.onNext(geoId);
        }
    }
}
