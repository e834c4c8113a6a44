package com.framework.core.geo.geo_communicator.play_services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.framework.core.ServiceLocator;
import com.framework.core.logging.Logger;
import com.google.android.gms.internal.f.ad;
import com.google.android.gms.location.c;
import com.google.android.gms.location.f;

import io.reactivex.Observable;
import io.reactivex.i.b_2;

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
    private static b_2<Long> geofenceEvents = b_2.l();

    private Logger logger;

    public GeoTransitionsService() {
        super("GeoTransitionsService");
    }

    public static Observable<Long> observeGeofenceEvents() {
        return geofenceEvents.g();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger = ServiceLocator.getInstance().preferences;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.info("GeoTransitionsService", "onHandleIntent");

        // Build the geofencing event from the intent extras
        f geofencingEvent = null;
        if (intent != null) {
            // -1 marks "no error". The error check below returns early for any other value.
            int errorCode = intent.getIntExtra("gms_error_code", -1);
            int transition = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
            // Only the bit values 1, 2 and 4 are accepted. Anything else, including a combination
            // like 5, becomes -1.
            if (transition == -1 || transition != 1 && transition != 2 && transition != 4) {
                transition = -1;
            }
            ArrayList<c> geofences = null;
            ArrayList serializedGeofences = (ArrayList) intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
            if (serializedGeofences != null) {
                geofences = new ArrayList<>(serializedGeofences.size());
                int size = serializedGeofences.size();
                for (int index = 0; index < size; index++) {
                    geofences.add(ad.a((byte[]) serializedGeofences.get(index)));
                }
            }
            Location location = (Location) intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
            geofencingEvent = new f(errorCode, transition, geofences, location);
        }

        if (geofencingEvent == null) {
            logger.info("GeoTransitionsService", "onHandleIntent -> GeofencingEvent is null");
            return;
        }
        if (geofencingEvent.a != -1) {
            logger.info("GeoTransitionsService", "onHandleIntent -> geofence error: " + geofencingEvent.a);
            return;
        }

        int transitionType = geofencingEvent.b;
        logger.info("GeoTransitionsService", "onHandleIntent -> transition type = " + transitionType);
        // exit transitions are ignored
        if (transitionType == 2) return;

        Location triggeringLocation = geofencingEvent.d;
        logger.info("GeoTransitionsService", "onHandleIntent -> triggered location: " + triggeringLocation);

        List<c> triggeringGeofences = geofencingEvent.c;
        logger.info("GeoTransitionsService", "onHandleIntent -> triggered geofences: " + triggeringGeofences.size());

        for (c triggeringGeofence : triggeringGeofences) {
            // Ids are the String.valueOf(geoId) set in addGeofence. A non-numeric id throws
            // NumberFormatException and stops this intent's loop.
            long geoId = Long.parseLong(triggeringGeofence.a());
            logger.info("GeoTransitionsService", "onHandleIntent -> processing triggered geofence: geoId = " + geoId);
            // One event per geofence, emitted on the IntentService worker thread, so subscribers
            // must switch threads for UI work.
            geofenceEvents.a_(geoId);
        }
    }
}
