/*
 * Queues file event reports as background work and sends each one to a server as HTTP requests.
 * The static enqueue methods, called by ServerEventNotifier, pack an action, a base notification
 * URL and a list of file ids into an Intent. They hand it to JobIntentService under one job id.
 * onHandleWork later runs on the worker thread, maps the action to a numeric status and issues one
 * request per file id. Single-file events travel as one-item lists, so every action goes through
 * the same loop.
 */
package com.framework.core.lockbox.eventlogger.server;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.framework.core.SwnDirect;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.tls.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

public class LockboxNotificationService extends JobIntentService {
    private static final String LOG_TAG = "LockboxNotificationService";
    private static final String ACTION_NOTIFY_RETRIEVED = "com.services.lockbox.action.notify.retrieved";
    private static final String ACTION_NOTIFY_DELETED = "com.services.lockbox.action.notify.deleted";
    private static final String ACTION_NOTIFY_VIEWED = "com.services.lockbox.action.notify.viewed";
    private static final String ACTION_NOTIFY_NO_FREE_SPACE = "com.services.lockbox.action.notify.no.free.space";

    private static final String ACTION_NOTIFY_QUERY_FAILED = "com.services.lockbox.action.notify.query.failed";
    private static final String PARAM_NOTIFICATION_URL = "com.services.lockbox.notification.url";
    private static final String PARAM_FILES_ID = "com.services.lockbox.params.files.id";
    /**
     * JobIntentService expects the same job id for all work enqueued for a class, so it is derived
     * once from the class and shared by every enqueue call.
     */
    private static final int JOB_ID = LockboxNotificationService.class.hashCode();

    static void enqueueDeleted(Context context, String notificationUrl, List<String> filesId) {
        // The caller's List is copied into an ArrayList so it can travel as an intent extra and be
        // read back with getStringArrayListExtra; a null list throws NullPointerException here,
        // before anything is queued.
        final ArrayList<String> parc = new ArrayList<>();
        parc.addAll(filesId);
        Intent intent = new Intent(context, LockboxNotificationService.class);
        intent.setAction(ACTION_NOTIFY_DELETED)
                .putExtra(PARAM_NOTIFICATION_URL, notificationUrl)
                .putExtra(PARAM_FILES_ID, parc);
        enqueueIntent(context, intent);
    }

    static void enqueueRetrieved(Context context, String notificationUrl, String fileId) {
        final ArrayList<String> idList = new ArrayList<>();
        // A null fileId is not rejected; it becomes a one-item list holding null, which ends up as
        // the text "null" in the request URL.
        idList.add(fileId);
        Intent intent = new Intent(context, LockboxNotificationService.class);
        intent.setAction(ACTION_NOTIFY_RETRIEVED)
                .putExtra(PARAM_NOTIFICATION_URL, notificationUrl)
                .putExtra(PARAM_FILES_ID, idList);
        enqueueIntent(context, intent);
    }

    static void enqueueNoFreeSpace(Context context, String notificationUrl, String fileId) {
        final ArrayList<String> idList = new ArrayList<>();
        idList.add(fileId);
        Intent intent = new Intent(context, LockboxNotificationService.class);
        intent.setAction(ACTION_NOTIFY_NO_FREE_SPACE)
                .putExtra(PARAM_NOTIFICATION_URL, notificationUrl)
                .putExtra(PARAM_FILES_ID, idList);
        enqueueIntent(context, intent);
    }

    static void enqueueViewed(Context context, String notificationUrl, String fileId) {
        final ArrayList<String> idList = new ArrayList<>();
        idList.add(fileId);
        Intent intent = new Intent(context, LockboxNotificationService.class);
        intent.setAction(ACTION_NOTIFY_VIEWED)
                .putExtra(PARAM_NOTIFICATION_URL, notificationUrl)
                .putExtra(PARAM_FILES_ID, idList);
        enqueueIntent(context, intent);
    }

    private static void enqueueIntent(Context context, Intent intent) {
        enqueueWork(context, LockboxNotificationService.class, JOB_ID, intent);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        // A null action makes the switch below throw NullPointerException, and a missing id list
        // makes the loop throw, so intents must come from the enqueue methods.
        final String action = intent.getAction();
        final String notificationUrl = intent.getStringExtra(PARAM_NOTIFICATION_URL);
        final List<String> filesId = intent.getStringArrayListExtra(PARAM_FILES_ID);

        SwnDirect.getInstance().preferences.error(LOG_TAG,
                "notify(action: " + action + ", notificationUrl: " + notificationUrl + ", filesId: " + filesId + ")");
        int status;
        // Each action maps to a fixed statusId sent to the server; an action without a case fails
        // with IllegalArgumentException and sends no request.
        switch (action) {
            case ACTION_NOTIFY_DELETED:
                status = 5;
                break;
            case ACTION_NOTIFY_RETRIEVED:
                status = 3;
                break;
            case ACTION_NOTIFY_VIEWED:
                status = 4;
                break;
            case ACTION_NOTIFY_QUERY_FAILED:
                status = 9;
                break;
            case ACTION_NOTIFY_NO_FREE_SPACE:
                status = 10;
                break;
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }

        HttpResult.ResultStatus httpStatus;
        for (String fileId : filesId) {
            // The id is appended directly to the base URL, so the configured URL must end where
            // the id belongs; a deleted batch of ids a and b yields two requests,
            // base+"a&statusId=5" and base+"b&statusId=5".
            final String url = notificationUrl + fileId + "&statusId=" + status;

            // Requests are made one after another on the worker thread, with the default headers
            // and readBody passed as false.
            SwnDirect.getInstance()
                    .getAppComponent()
                    .fetch(url, ServerApiClient.defaultHeaders(), false);
            httpStatus = HttpResult.ResultStatus.IO_ERROR;
        }
    }
}
