/*
 * Handles taps on the app's notifications. The two factory methods build explicit broadcasts with
 * the "SWNNotification" action, aimed at this receiver and carrying either chat details or an
 * alert message id. onReceive then routes each broadcast by call state read from the shared
 * CallManager. During a chat call the app's task is brought forward; during any other active call
 * the tap is dropped. Otherwise the extras choose between the chat screen, the alert message and
 * the alert center.
 */
package com.ui.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chat.model.Chat;
import com.framework.core.SwnDirect;
import com.framework.core.call.CallManager;
import com.framework.core.logging.Log;
import com.framework.ui.alert.AlertCenterActivity;
import com.framework.ui.file_viewer.activity.alert_message.AlertMessageOpenAction;
import com.ui.activities.chat.ChattingActivity;

import java.util.List;

/**
 * Android notification action
 */
public class AndroidNotificationsReceiver extends BroadcastReceiver {

    private static final String TAG = AndroidNotificationsReceiver.class.getSimpleName();
    /**
     * These keys are written by the factory methods, read back in onReceive, and forwarded under
     * the same names to ChattingActivity.
     */
    private static final String KEY_IS_LOCKED = "key_is_locked";
    private static final String KEY_CHAT_ID = "key_chat_id";
    private static final String KEY_CHAT_NAME = "key_chat_name";
    private static final String EXTRA_ALERT_MESSAGE_ID = "EXTRA_ALERT_MESSAGE_ID";

    /**
     * Builds an explicit broadcast for one alert message; onReceive sees EXTRA_ALERT_MESSAGE_ID
     * and hands the id to AlertMessageOpenAction.
     */
    public static Intent newAlertIntent(Context context, long alertMessageId) {
        return new Intent("SWNNotification").setClass(context, AndroidNotificationsReceiver.class).putExtra(EXTRA_ALERT_MESSAGE_ID, alertMessageId);
    }

    /**
     * The conversation's muted flag travels under KEY_IS_LOCKED, so whatever reads that key
     * receives the mute state.
     */
    public static Intent newChatIntent(Context context, Chat chat) {
        return new Intent("SWNNotification").setClass(context, AndroidNotificationsReceiver.class)
                .putExtra(KEY_CHAT_ID, chat.conversation.id)
                .putExtra(KEY_CHAT_NAME, chat.conversation.name)
                .putExtra(KEY_IS_LOCKED, chat.conversation.muted);
    }

    /**
     * The name ChatManager calls.
     */
    public static Intent createIntent(Context context, Chat chat) {
        // Delegates so both entry points yield identical intents.
        return newChatIntent(context, chat);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CallManager controller = SwnDirect.getInstance().launchHelper;
        // Read before the action check so the log line records call state for every broadcast,
        // including unrelated actions.
        boolean isCallInProgress = controller.isCallActive();
        Log.getInstance().error(TAG, "AndroidNotificationsReceiver -> onReceive action = " + intent.getAction() + " isCallInProgress = " + isCallInProgress);
        if ("SWNNotification".equals(intent.getAction())) {
            // Checked before the extras, so during a chat call even a chat or alert notification
            // only raises the existing task.
            if (controller.isChatCallActive()) {
                bringAppToFront(context);
                return;
            }

            // Any other active call makes the tap a no-op, so the call screen is not covered.
            if (!isCallInProgress) {
                // Chat extras win when both keys are present; the alert id branch is reached only
                // without KEY_CHAT_ID.
                if (intent.getExtras() != null && intent.hasExtra(KEY_CHAT_ID)) {
                    Log.getInstance().error(TAG, "AndroidNotificationsReceiver -> onReceive - starting ChattingActivity");
                    Intent chatIntent = new Intent(context, ChattingActivity.class);
                    chatIntent.putExtra(KEY_CHAT_ID, intent.getStringExtra(KEY_CHAT_ID))
                            .putExtra(KEY_CHAT_NAME, intent.getStringExtra(KEY_CHAT_NAME))
                            .putExtra(KEY_IS_LOCKED, intent.getBooleanExtra(KEY_IS_LOCKED, false));

                    // A receiver's context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chatIntent);
                } else if (intent.getExtras() != null && intent.hasExtra(EXTRA_ALERT_MESSAGE_ID)) {
                    long alertMessageId = intent.getExtras().getLong(EXTRA_ALERT_MESSAGE_ID);
                    new AlertMessageOpenAction(alertMessageId, true).perform(context);
                } else {
                    Log.getInstance().error(TAG, "AndroidNotificationsReceiver -> onReceive - starting AlertCenterActivity");

                    Intent alertsIntent = new Intent(context, AlertCenterActivity.class);
                    // REORDER_TO_FRONT brings an existing AlertCenterActivity forward in its task
                    // instead of stacking another copy.
                    alertsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(alertsIntent);
                }
            }
        }
    }

    /**
     * Scans up to 50 running tasks and moves to the front, with home behind it, each task whose
     * base activity's short component string contains this app's package name; with no match
     * nothing moves.
     */
    private static void bringAppToFront(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(50);
        for (int i = 0; i < tasks.size(); i++) {
            String activityName = tasks.get(i).baseActivity.toShortString();
            String pkgName = context.getPackageName();
            if (activityName.contains(pkgName)) {
                activityManager.moveTaskToFront(tasks.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        }
    }
}
