/*
 * Creates notification channels and posts notifications through the system NotificationManager.
 * Every channel getter calls createChannel, which on Android O and later registers the channel
 * named by a LabelPair entry and returns its id: the second label gives the high-importance
 * messages channel, and the first gives the low-importance alerts channel that is also used for
 * foreground notifications. createBuilder sets the shared small icon, accent color and group key,
 * and showGroupSummary posts a summary for the group_messages group under a fixed id on Android N
 * and later.
 */
package com.framework.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;
import com.framework.ui.pair.Label;
import com.framework.ui.pair.LabelPair;
import com.obmerex.nmdirect.R;

public final class NotificationHelper {

    /**
     * Built by the constructor from the logger and call state passed in.
     */
    public final NotificationIdGenerator idGenerator;
    public final NotificationManager notificationManager;
    public final Context context;

    private final LabelPair channelConfig;

    /**
     * Small icon of every notification the app posts.
     */
    public static final int ICON = R.drawable.direct_notification_icon;

    /**
     * The system default notification sound, resolved once when the class loads.
     */
    public static final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    public NotificationHelper(Context context,
                              CallUtils callState,
                              LabelPair channelConfig,
                              Logger logger) {
        this.context = context;
        this.channelConfig = channelConfig;
        this.idGenerator = new NotificationIdGenerator(logger, callState);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification buildGroupSummary() {
        // The summary goes on the messages channel and joins group_messages, the group key under
        // which message notifications are bundled.
        NotificationCompat.Builder builder = createBuilder(
            getMessagesChannelId(),
            "group_messages"
        );
        builder.setGroupSummary(true);
        // Its content intent is an empty broadcast with request code 0; FLAG_IMMUTABLE is required
        // for PendingIntents on recent Android versions.
        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        return builder.setContentTitle(context.getResources().getString(R.string.direct_application_name))
                .setContentText(context.getString(R.string.direct_messages_group_summary_title))
                .build();
    }

    public final String getMessagesChannelId() {
        return createChannel(channelConfig.second, true);
    }

    public final String getAlertsChannelId() {
        return createChannel(channelConfig.first, false);
    }

    /**
     * The foreground notifications (the running service, geo requests) use the low-importance
     * channel.
     */
    public final String getForegroundChannelId() {
        return getAlertsChannelId();
    }

    /**
     * The name ChatManager calls for its message notifications.
     */
    public final String getChannelId() {
        return getMessagesChannelId();
    }

    /**
     * Messages get IMPORTANCE_HIGH and alerts IMPORTANCE_LOW; the label's text is the channel id
     * and its code is the string resource for the visible name.
     */
    private String createChannel(Label label, boolean isMessage) {
        int importance = isMessage
                ? NotificationManager.IMPORTANCE_HIGH
                : NotificationManager.IMPORTANCE_LOW;

        // Creating a channel that already exists does not change its importance, so repeated calls
        // from the getters keep the first settings; below O no channel is created and only the id
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel =
                    new NotificationChannel(label.text, context.getString(label.code), importance);
            notificationManager.createNotificationChannel(channel);
        }

        return label.text;
    }

    public final void showGroupSummary() {
        showSummary(buildGroupSummary());
    }

    public final void showNotification(int id, Notification notification) {
        // Posting again with the same id replaces the earlier notification.
        notificationManager.notify(id, notification);
    }

    /**
     * The name ChatManager calls.
     */
    public final void show(int id, Notification notification) {
        showNotification(id, notification);
    }

    private void showSummary(Notification summaryNotification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Every summary uses id 5, so each one replaces the one before; below Android N
            // nothing is posted.
            int groupNotifyId = 5;
            notificationManager.notify(groupNotifyId, summaryNotification);
        }
    }

    public final NotificationCompat.Builder createBuilder(String channelId, String groupKey) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.direct_notification_icon);
        // Tints the notification with the app's primary color resource.
        builder.setColor(ContextCompat.getColor(context, R.color.direct_colorPrimary));
        builder.setGroup(groupKey);
        return builder;
    }

    public final void cancelSummary() {
        notificationManager.cancel(8);
    }
}
