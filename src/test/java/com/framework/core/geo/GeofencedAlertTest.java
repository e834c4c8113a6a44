/*
 * Runs geofenced alerts end to end in the running app, using a SIP server started per test and the
 * SOAP rule. setUp logs in over SOAP, adds and registers SIP account 4001 with peer 5001 as the
 * sender, and gives the device GPS, both location providers and the location permissions. Tests
 * send a geofence by MESSAGE or INVITE and may answer the opt-in prompt reached through the app's
 * notification. They feed fixes by starting the app's location service by hand, then check the
 * repository item's state, the status reports the server records and the alerts the cache manager
 * emits. That work runs on the app's threads, so checks poll with await for up to ten seconds.
 */
package com.framework.core.geo;

import static com.framework.core.serverapi.SoapServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.framework.core.SwnDirect;
import com.framework.core.alert.AlertMessage2;
import com.framework.core.geo.geo_communicator.android_service.GeoCommunicatorService;
import com.framework.core.geo.geo_communicator.play_services.GeoTransitionsService;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.geo.state.GeoOptInState;
import com.framework.core.geo.state.GeoPromptType;
import com.framework.core.serverapi.SoapServerRule;
import com.framework.testserver.sip.SipStandInServer;
import com.framework.ui.geo.GeoDialogActivity;
import com.obmerex.nmdirect.R;
import com.ui.activities.GeneralSettingsActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Geofenced alerts as the running app takes them: a SIP MESSAGE or INVITE from the SIP stand-in
 * server's second user agent, the opt-in dialog, location fixes fed through Robolectric's
 * LocationManager (which the Play services stand-in reads for PlayServicesGeoCommunicator) and
 * the stand-in SOAP server's status reports. The zone: 250 m around 40.7, -74.0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.framework.core.voip.pjsip")
public class GeofencedAlertTest {
    /**
     * An expiry far in the future keeps these geofences live; anExpiredMessageIsDropped passes a
     * past expiry instead.
     */
    private static final String FUTURE = "2099-01-01T00:00:00+0000";

    @Rule
    public SoapServerRule soap = new SoapServerRule();

    /**
     * Filled by the cache manager subscription from setUp and read on the test thread, hence
     * copy-on-write; a dropped geofence must leave it empty.
     */
    private final List<AlertMessage2> alerts = new CopyOnWriteArrayList<>();
    private SwnDirect app;
    private Application context;
    private LocationManager locations;
    private SipStandInServer sip;
    private SipStandInServer.Peer peer;
    private ActivityController<GeoDialogActivity> dialogActivity;
    /**
     * The account id addAccount returns, kept so tearDown signs that account out.
     */
    private int account;

    @Before
    public void setUp() throws Exception {
        app = SwnDirect.getInstance();
        context = RuntimeEnvironment.getApplication();
        sip = new SipStandInServer("sip.example.test");
        sip.start();
        // The same credentials the app's account is given below, so its REGISTER is accepted.
        sip.accounts.put("4001", "sip-4001-pw");
        peer = sip.peer("5001", "peer-pw");
        soap.login();
        // blockingFirst waits for the id of the added account, which is given this server's realm,
        // host and port.
        account = app.sharedStore.addAccount("4001", "sip-4001-pw", sip.realm(), sip.hostPort(),
                "sip:" + sip.hostPort() + ";transport=tls;hide").blockingFirst();
        // Messages the tests send are addressed to 4001, so registration must finish first; this
        // wait is capped at five seconds.
        assertTrue(SipStandInServer.await(() -> sip.isRegistered("4001"), 5000));
        app.cacheManager.alertSubject.subscribe(alerts::add);
        // A device with GPS, both location providers on and the location permissions granted.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // A screen left open would go on showing this test's dialogs during the next one.
        if (dialogActivity != null) {
            dialogActivity.destroy();
        }
        // Blocks until the sign-out completes, before the SIP server is stopped on the next line.
        app.sharedStore.signOutAccount(account).blockingFirst();
        sip.stop();
    }

    /**
     * Builds a MESSAGE body for a CREATE geofence of 250 m around 40.7, -74.0 with user opt-in,
     * tran_id 71 and the given expiry. smi fills both the smi attribute and sipmsgid, and tests
     * pass the same number to node() and reported(). For example, 7001 gives sipmsgid g-7001.
     */
    private static String geofence(long smi, String expiry) {
        return "<protostart><message type=\"1\" sipmsgid=\"g-" + smi + "\" smi=\"" + smi + "\" tran_id=\"71\""
                + " sender_name=\"Ops\"><subject>Flood</subject><messagecontent>Leave the riverside</messagecontent>"
                + "<geofence useroptin=\"1\" geofenceaction=\"CREATE\"><geomethoddata lat=\"40.7\" long=\"-74.0\""
                + " radiusinmeters=\"250\" expirytime=\"" + expiry + "\" geooptinprompt=\"Flood warning near you\""
                + " geoaltmessage=\"Sent when you enter the zone\"/></geofence></message></protostart>";
    }

    private GeoInfo node(long geoId) {
        // Null until the repository holds the item, which is why the waits test node(id) != null
        // before reading its fields.
        return app.geoManager.repository.getItem(geoId).orElse(null);
    }

    private static String title(Dialog dialog) {
        // Reads the title text view of AppCompat's AlertDialog layout.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private boolean reported(long smi, int statusId) {
        // Scans every report recorded for this account and matches smi and status_id as strings.
        // reported(7002, 602) needs smi "7002" and status_id "602" in one report.
        for (Map<String, String> report : soap.account().statusReports) {
            if (String.valueOf(smi).equals(report.get("smi"))
                    && String.valueOf(statusId).equals(report.get("status_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The item ends in this state with no prompt and no alert, and the server is told why. */
    private void assertDropped(long geoId, int statusId, GeoOptInState state) throws Exception {
        // Waits for the report first, then reads the item and the alerts at once, so it relies on
        // the state being stored by the time the report is recorded.
        assertTrue(await(() -> reported(geoId, statusId), 10000));
        assertEquals(state, node(geoId).state);
        assertEquals(GeoPromptType.NONE, node(geoId).userState);
        assertTrue(alerts.isEmpty());
    }

    /** The opt-in dialog, opened from the notification the app posts while it has no task. */
    private AlertDialog openOptInDialog() throws Exception {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Waits for the notification with id 6, then opens the screen its content intent names, as
        // a tap would.
        assertTrue(await(() -> shadowOf(notifications).getNotification(6) != null, 10000));
        Notification notification = shadowOf(notifications).getNotification(6);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GeoDialogActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; it is kept in
        // dialogActivity so tearDown destroys it.
        dialogActivity = Robolectric.buildActivity(GeoDialogActivity.class, intent).setup();
        // The prompt counts as open once the latest dialog is a showing AlertDialog with a list
        // view, whose choices the tests click by position.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next start of this service by the app (starts of others are skipped). */
    private Intent started(Class<?> service) throws Exception {
        // One-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        assertTrue(await(() -> {
            // Each call takes the next recorded start off the queue, so starts of other services
            // read here are gone for later calls.
            Intent next = shadowOf(context).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(service.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** The location request the app makes runs in GeoCommunicatorService; this gives it a fix. */
    private void fix(double lat, double lng) throws Exception {
        // Robolectric does not run the started service by itself. This builds it with the app's
        // own start intent and calls onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(GeoCommunicatorService.class, started(GeoCommunicatorService.class))
                .create().startCommand(0, 1);
        moveTo(lat, lng);
    }

    /** A GPS fix, once the Play services stand-in has asked for one (it does on the app's geo thread). */
    private void moveTo(double lat, double lng) throws Exception {
        // simulateLocation reaches only listeners that already exist, so it first waits for a GPS
        // update listener.
        assertTrue(await(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 10000));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Delivers the fix to those listeners; idling the main looper then runs anything they
        // posted there.
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptPolicyOpensTheDialogAndOptingInInsideTheZoneDeliversTheAlert() throws Exception {
        peer.message("4001", geofence(7001, FUTURE));

        AlertDialog dialog = openOptInDialog();
        assertEquals("Flood warning near you", title(dialog));
        // The prompt lists four choices, and position 0 is clicked to opt in.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        // 0.0005 degrees north of the centre is about 56 m (one degree of latitude is about 111
        // km), well inside the 250 m radius, so the alert is delivered.
        fix(40.7005, -74.0);

        assertTrue(await(() -> alerts.size() == 1, 10000));
        assertEquals("Flood", alerts.get(0).subject);
        assertEquals(GeoOptInState.OPTED_IN, node(7001).state);
    }

    @Test
    public void outsideTheZoneAGeofenceWaitsAndEnteringItDelivers() throws Exception {
        peer.message("4001", geofence(7002, FUTURE));
        assertTrue(await(() -> node(7002) != null && node(7002).userState == GeoPromptType.OPT_IN, 10000));

        // Opts in through the geo manager directly, once the item waits with userState OPT_IN.
        app.geoManager.optIn(7002).subscribe();
        // 0.02 degrees north is about 2.2 km out, so the geofence becomes ACTIVE and 602 is
        // reported with no alert yet.
        fix(40.72, -74.0);
        assertTrue(await(() -> node(7002).state == GeoOptInState.ACTIVE, 10000));
        assertTrue(await(() -> reported(7002, 602), 10000));
        assertTrue(alerts.isEmpty());

        // 0.0001 degrees north is about 11 m inside. The transition service is then built from its
        // recorded start, and handleIntent runs it on the test thread; that run delivers the
        // alert.
        moveTo(40.7001, -74.0);
        Robolectric.buildIntentService(GeoTransitionsService.class, started(GeoTransitionsService.class))
                .create().handleIntent();

        assertTrue(await(() -> alerts.size() == 1, 10000));
        assertEquals(GeoOptInState.OPTED_IN, node(7002).state);
    }

    @Test
    public void alwaysOptingInOutsideTheZoneWaitsForTheGeofenceAndFreesTheGeoThread() throws Exception {
        peer.message("4001", geofence(7008, FUTURE));

        // Position 2 this time. With the fix 2.2 km out, the item goes ACTIVE with userState
        // ALT_MESSAGE and no alert.
        openOptInDialog().getListView().performItemClick(null, 2, 2);
        fix(40.72, -74.0);

        assertTrue(await(() -> node(7008).state == GeoOptInState.ACTIVE, 10000));
        assertTrue(await(() -> reported(7008, 602), 10000));
        assertEquals(GeoPromptType.ALT_MESSAGE, node(7008).userState);
        assertTrue(alerts.isEmpty());
        // isOptedIn must answer within five seconds, or timeout makes blockingGet throw. An answer
        // shows the geo thread is not held by the wait outside the zone.
        assertTrue(app.geoManager.isOptedIn().timeout(5, TimeUnit.SECONDS).blockingGet());
    }

    @Test
    public void optingOutReportsTheRejection() throws Exception {
        peer.message("4001", geofence(7003, FUTURE));

        // Position 1; the test reads 605 right after 604 has arrived, without a second wait.
        openOptInDialog().getListView().performItemClick(null, 1, 1);

        assertTrue(await(() -> reported(7003, 604), 10000));
        assertTrue(reported(7003, 605));
        assertEquals(GeoOptInState.OPTED_OUT, node(7003).state);
        assertTrue(alerts.isEmpty());
    }

    @Test
    public void neverPolicyDropsTheMessage() throws Exception {
        // Set in the local config before the message arrives, so no dialog is opened and the item
        // is dropped with 604.
        app.sessionManager.setGeoOptInStatus("Never");

        peer.message("4001", geofence(7004, FUTURE));

        assertDropped(7004, 604, GeoOptInState.OPTED_OUT);
    }

    @Test
    public void anExpiredMessageIsDropped() throws Exception {
        // An expiry in 2001 has passed, so the item ends EXPIRED with 601.
        peer.message("4001", geofence(7005, "2001-01-01T00:00:00+0000"));

        assertDropped(7005, 601, GeoOptInState.EXPIRED);
    }

    @Test
    public void aGeoCallIsAnsweredAndTakesTheSameFlow() throws Exception {
        // A single-term swninbound value: the transaction id alone.
        peer.invite("4001", "a=swninbound:42\r\na=swnlocate:7006#" + FUTURE + "#CREATE#0#40.7#-74.0#250#0#1#0\r\n"
                + "a=geofenceoptinprompt:<![CDATA[Call in the flood zone]]>\r\n");

        // peer.dialog is set once the call has been set up.
        assertTrue(SipStandInServer.await(() -> peer.dialog != null, 10000));
        // Answered and hung up at once: the BYE follows the caller's ACK, and the caller gets it.
        assertTrue(SipStandInServer.await(() -> !peer.received("BYE").isEmpty(), 10000));
        // The call yields the same kind of repository item a MESSAGE does, waiting for opt-in,
        // with transaction id 42 from swninbound and the CDATA text as the dialog title.
        assertTrue(await(() -> node(7006) != null && node(7006).userState == GeoPromptType.OPT_IN, 10000));
        assertFalse(app.geoManager.repository.getItems(7006).get(0).item.isLeft());
        assertEquals(42, app.geoManager.repository.getItems(7006).get(0).transactionId);
        assertEquals("Call in the flood zone", title(openOptInDialog()));
    }

    @Test
    public void thePolicyChosenInSettingsReachesTheServer() throws Exception {
        // Building and setting up the settings screen, then clicking the geo opt-in value, opens a
        // choice dialog; its position 2 sends notificationType Never.
        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();

        settings.findViewById(R.id.general_settings_geo_opt_in_value).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);

        // Checks every recorded SetGeofenceAlertPreference request, so earlier requests with other
        // values do not matter.
        assertTrue(await(() -> {
            for (Map<String, String> request : soap.server.received("SetGeofenceAlertPreference")) {
                if ("Never".equals(request.get("notificationType"))) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    @Test
    public void withLocationOffOptingInLeadsThroughTheExplanationToTheLocationSettings() throws Exception {
        // Only the network provider goes off; GPS stays on from setUp, and that is already enough
        // for the app to show the location dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        peer.message("4001", geofence(7007, FUTURE));

        openOptInDialog().getListView().performItemClick(null, 0, 0);
        // The same manual start of the location service as fix(), but no location is given.
        Robolectric.buildService(GeoCommunicatorService.class, started(GeoCommunicatorService.class))
                .create().startCommand(0, 1);

        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Location needed".equals(title(ShadowDialog.getLatestDialog())), 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the start on the queue. The expected start is the location source settings
        // screen, started for a result from the opt-in dialog screen.
        assertTrue(await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(dialogActivity.get()).peekNextStartedActivityForResult();
            return next != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.intent.getAction());
        }, 10000));
        // The item still waits with OPT_IN and no alert, since nothing was decided.
        assertEquals(GeoPromptType.OPT_IN, node(7007).userState);
        assertTrue(alerts.isEmpty());
    }
}
