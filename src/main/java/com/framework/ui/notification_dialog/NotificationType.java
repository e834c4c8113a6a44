/*
 * Kinds of notification that NotificationDialogViewModel turns into alerts.
 */
package com.framework.ui.notification_dialog;

public enum NotificationType {
  LOCKBOX_IS_FULL,
  CHAT_IS_DISABLED
}
