/*
 * Supplies the notification and id that a geo foreground service shows, building the notification
 * through the shared NotificationHelper on its foreground channel under the "group_foreground"
 * group.
 */
package com.framework.ui.geo.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.framework.ui.UiModule;
import com.framework.ui.notification.NotificationHelper;
import com.obmerex.nmdirect.R;

public final class ForegroundNotificationProvider implements com.framework.core.geo.geo_communicator.android_service.ForegroundNotificationProvider {

    @Override
    public Notification notification() {
        NotificationHelper helper = UiModule.getInstance().notificationHelper;
        NotificationCompat.Builder builder = helper.createBuilder(helper.getForegroundChannelId(), "group_foreground");
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; request code 0
        // with FLAG_UPDATE_CURRENT reuses one broadcast intent across calls.
        builder.setContentIntent(PendingIntent.getBroadcast(helper.context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationCompat.Builder textBuilder = builder.setContentTitle(helper.context.getString(R.string.direct_application_name))
                .setContentText(helper.context.getString(R.string.direct_geo_notification_text));
        // VISIBILITY_SECRET keeps the notification off a secure lock screen.
        textBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        return textBuilder.build();
    }

    @Override
    public int notificationId(){
        UiModule.getInstance();
        return 1;
    }
}
