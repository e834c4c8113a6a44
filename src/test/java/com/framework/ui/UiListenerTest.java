/*
 * Feeds events into the running app's own subjects and checks the notifications and screens that
 * follow. Emissions are followed by idle(), which runs the main looper's queued work so the app's
 * reactions have happened before the assertions. Notification taps are followed by handing the
 * tap's saved intent straight to AndroidNotificationsReceiver and reading the next activity the
 * application started. The foreground service is checked by building it from the intent that
 * started it.
 */
package com.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.framework.core.SwnDirect;
import com.framework.core.alert.AlertMessage2;
import com.framework.core.alert2.AlertType;
import com.framework.core.call.state.CallMode;
import com.framework.core.call.state.CallState;
import com.framework.ui.alert.AlertCenterActivity;
import com.framework.ui.application.ApplicationIsRunningService;
import com.framework.ui.file_viewer.activity.alert_message.AlertMessageViewerActivity;
import com.ui.activities.AndroidNotificationsReceiver;
import com.ui.activities.chat.ChattingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Date;

/**
 * The app's reactions to core events, fed through the running app's own subjects: alert
 * notifications and their taps, the foreground notification while logged in, and the
 * incoming-call notification's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class UiListenerTest {

    /**
     * The running app's Application, shared with SwnDirect, so the shadows read what the app
     * itself posted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Runs everything queued on the main looper, so work posted in reaction to an event completes
     * before the test inspects its results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an express message alert that uses id both for its id and for the number after "sip"
     * in its third field.
     */
    private static AlertMessage2 alert(long id) {
        return new AlertMessage2(id, AlertType.EXPRESS_MESSAGE, "sip" + id, 0, id, "sender", false, false,
                "subject", "message", "", "", "", new Date());
    }

    /**
     * Reads back the Intent that the notification's PendingIntent wraps, without sending it.
     */
    private Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Calls the receiver directly rather than broadcasting, then takes the next started activity,
     * or null if the receiver started none.
     */
    private ComponentName componentStartedBy(Intent broadcast) {
        new AndroidNotificationsReceiver().onReceive(app, broadcast);
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent();
    }

    @Test
    public void aNotificationTapOpensTheAlertTheChatOrTheAlertCenter() throws Exception {
        SwnDirect.getInstance().cacheManager.alertSubject.onNext(alert(41));
        idle();
        // Notification ids come from the clock's milliseconds: two alerts need two of them.
        Thread.sleep(5);
        SwnDirect.getInstance().cacheManager.alertSubject.onNext(alert(42));
        idle();

        // Each alert notification keeps its own alert: tapping the older one opens alert 41.
        int opened = 0;
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Skips notifications without a tap action or with a different action, such as the
            // foreground one.
            if (n.contentIntent == null || !"SWNNotification".equals(tapIntent(n).getAction())) continue;
            long id = tapIntent(n).getLongExtra("EXTRA_ALERT_MESSAGE_ID", -1);
            assertTrue(id == 41 || id == 42);
            assertEquals(AlertMessageViewerActivity.class.getName(), componentStartedBy(tapIntent(n)).getClassName());
            // Alert 41 sets bit 1 and alert 42 sets bit 2 in a bitmask, so 3 means each alert had
            // its own notification.
            opened |= (int) (id - 40);
        }
        assertEquals(3, opened);

        // A chat id and name in the tap intent send it to the chat screen.
        Intent chat = new Intent("SWNNotification").setClass(app, AndroidNotificationsReceiver.class)
                .putExtra("key_chat_id", "CH-1").putExtra("key_chat_name", "Ops");
        assertEquals(ChattingActivity.class.getName(), componentStartedBy(chat).getClassName());
        // With none of these extras, the tap falls back to the alert center.
        Intent plain = new Intent("SWNNotification").setClass(app, AndroidNotificationsReceiver.class);
        assertEquals(AlertCenterActivity.class.getName(), componentStartedBy(plain).getClassName());
    }

    @Test
    public void theForegroundNotificationShowsWhileLoggedIn() {
        // Logging in starts ApplicationIsRunningService; the shadow records the start intent
        // rather than running the service.
        SwnDirect.getInstance().locationProvider.loginStateSubject.onNext(true);
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ApplicationIsRunningService.class.getName(), start.getComponent().getClassName());

        ServiceController<ApplicationIsRunningService> service =
                Robolectric.buildService(ApplicationIsRunningService.class, start).create();
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(shown);
        // VISIBILITY_SECRET keeps the notification off the lock screen.
        assertEquals(NotificationCompat.VISIBILITY_SECRET, shown.visibility);

        // Logging out must stop the same service.
        SwnDirect.getInstance().locationProvider.loginStateSubject.onNext(false);
        idle();
        assertEquals(ApplicationIsRunningService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aBackgroundRingShowsTheCallNotificationThatDeclineClears() {
        // With the app marked as in the background, a ringing call is checked as a notification.
        UiModule.getInstance().core.activityTracker.inBackground = true;
        com.framework.core.call.CallManager calls = SwnDirect.getInstance().launchHelper;
        calls.callMode = CallMode.VOICE;
        calls.callStateSubject.onNext(CallState.RINGING);
        idle();
        // The call notification is posted under id 8, and a fullScreenIntent is what can bring up
        // a screen over the device.
        Notification ringing = shadowOf(notifications).getNotification(8);
        assertNotNull(ringing);
        assertNotNull(ringing.fullScreenIntent);

        // The reject action, kept inside the app's package, declines the call and must remove
        // notification 8.
        app.sendBroadcast(new Intent("action_reject_express_voice").setPackage(app.getPackageName()));
        idle();
        assertNull(shadowOf(notifications).getNotification(8));
    }
}
