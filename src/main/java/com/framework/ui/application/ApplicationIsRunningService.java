/*
 * Runs as a started foreground service that keeps one ongoing notification posted. The static
 * start and stop helpers build the same explicit intent, so stop always targets the service that
 * start launched. On newer platforms ContextCompat.startForegroundService requires the service to
 * call startForeground soon after it starts, and onCreate does this before it returns.
 */
package com.framework.ui.application;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.framework.core.SwnDirect;
import com.framework.ui.UiModule;
import com.framework.ui.notification.NotificationHelper;
import com.obmerex.nmdirect.R;

/**
 * Foreground service that keeps a notification shown while the application is running.
 */
public class ApplicationIsRunningService extends Service
{
    public static void start(Context context)
    {
        // On newer API levels this starts the service in foreground mode, so onCreate must call
        // startForeground within the system's time limit.
        ContextCompat.startForegroundService(context, createIntent(context));
    }

    public static void stop(Context context)
    {
        context.stopService(createIntent(context));
    }

    private static Intent createIntent(Context context)
    {
        return new Intent(context, ApplicationIsRunningService.class);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind to the service; it can only be started and
        // stopped.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Records an info entry tagged with the class's simple name each time the system creates
        // the service.
        SwnDirect.getInstance().preferences.info(ApplicationIsRunningService.class.getSimpleName(), "onCreate");

        UiModule.getInstance();
        NotificationHelper notificationHelper = UiModule.getInstance().notificationHelper;
        NotificationCompat.Builder notificationBuilder = notificationHelper.createBuilder(notificationHelper.getForegroundChannelId(), "group_foreground");
        Intent intent = new Intent();
        notificationBuilder.setContentIntent(PendingIntent.getBroadcast(notificationHelper.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // VISIBILITY_SECRET keeps the notification off the lock screen.
        notificationBuilder
                .setContentTitle(notificationHelper.context.getString(R.string.direct_service_notification_title))
                .setContentText(notificationHelper.context.getString(R.string.direct_service_notification_text))
                .setVisibility(NotificationCompat.VISIBILITY_SECRET);

        Notification notification = notificationBuilder.build();
        // Promotes the service to the foreground under notification id 2, and this meets the
        // obligation created by startForegroundService.
        startForeground(2, notification);
    }

    @Override
    public void onDestroy()
    {
        SwnDirect.getInstance().preferences.info(ApplicationIsRunningService.class.getSimpleName(), "onDestroy");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it kills it, possibly with a
        // null intent, and this method ignores the intent.
        return START_STICKY;
    }
}
