/*
 * Supplies the notification and its id that GeoCommunicatorService shows while in the foreground.
 */
package com.framework.core.geo.geo_communicator.android_service;

import android.app.Notification;

public interface ForegroundNotificationProvider {

    Notification notification();

    int notificationId();

}
