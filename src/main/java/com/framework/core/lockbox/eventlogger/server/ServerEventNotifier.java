/*
 * Implements EventNotifier by handing each event to LockboxNotificationService as queued
 * background work. The notification URL is read from ConfigRepository at the moment of each call,
 * so a changed setting applies to the next event.
 */
package com.framework.core.lockbox.eventlogger.server;

import android.content.Context;

import com.framework.core.lockbox.eventlogger.EventNotifier;
import com.framework.core.session.ConfigRepository;

import java.util.List;

public final class ServerEventNotifier implements EventNotifier {
    private final Context context;
    private final ConfigRepository urlSource;

    public ServerEventNotifier(Context context, ConfigRepository urlSource) {
        this.context = context;
        this.urlSource = urlSource;
    }

    @Override
    public final void notifyDeleted(List<String> filesId) {
        // An empty batch queues nothing, while a null list throws NullPointerException.
        if (!filesId.isEmpty()) {
            LockboxNotificationService.enqueueDeleted(context, urlSource.getLockboxNotificationUrl(), filesId);
        }
    }

    @Override
    public final void notifyRetrieved(String fileId) {
        LockboxNotificationService.enqueueRetrieved(context, urlSource.getLockboxNotificationUrl(), fileId);
    }

    @Override
    public final void notifyNoFreeSpace(String fileId) {
        LockboxNotificationService.enqueueNoFreeSpace(context, urlSource.getLockboxNotificationUrl(), fileId);
    }

    @Override
    public final void notifyViewed(String fileId) {
        LockboxNotificationService.enqueueViewed(context, urlSource.getLockboxNotificationUrl(), fileId);
    }
}
