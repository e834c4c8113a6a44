package com.framework.ui.geo.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.h;

import com.framework.ui.UiModule;
import com.framework.ui.notification.NotificationHelper;
import com.ui.activities.AppResources;

/**
 * Builds the foreground notification on the shared NotificationHelper channel, with the
 * application name as title and the geo text as body.
 */
public final class ForegroundNotificationProvider implements com.framework.core.geo.geo_communicator.android_service.ForegroundNotificationProvider {

    @Override
    public Notification notification() {
        NotificationHelper helper = UiModule.getInstance().notificationHelper;
        h.c builder = helper.createBuilder(helper.getChannelId(), "group_foreground");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update one
        // PendingIntent rather than create new ones.
        builder.f = PendingIntent.getBroadcast(helper.context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        h.c textBuilder = builder.a(helper.context.getString(AppResources.StringRes.direct_application_name))
                .b(helper.context.getString(AppResources.StringRes.direct_geo_notification_text));
        textBuilder.D = -1;
        return textBuilder.b();
    }

    @Override
    public int notificationId(){
        UiModule.getInstance();
        // The id is constant, so posting again replaces the one notification rather than adding
        // another.
        return 1;
    }
}
