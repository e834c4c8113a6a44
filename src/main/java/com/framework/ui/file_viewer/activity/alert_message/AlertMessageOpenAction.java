/*
 * Opens the alert message viewer for one alert id, optionally in a new task with any existing
 * viewer brought to the front.
 */
package com.framework.ui.file_viewer.activity.alert_message;

import android.content.Context;
import android.content.Intent;

import com.framework.ui.common.action.Action;

public final class AlertMessageOpenAction implements Action {

    private final long alertMessageId;
    private final boolean newTask;

    public AlertMessageOpenAction(long alertMessageId, boolean newTask) {
        this.alertMessageId = alertMessageId;
        this.newTask = newTask;
    }

    @Override
    public void perform(Context context) {
        final Intent intent = AlertMessageViewerActivity.createIntent(context, alertMessageId);
        // FLAG_ACTIVITY_NEW_TASK is required when the Context is not an activity; REORDER_TO_FRONT
        // reuses a viewer already in the task.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlertMessageOpenAction)) return false;
        AlertMessageOpenAction that = (AlertMessageOpenAction) o;
        // Only the id counts, so two actions for the same alert are equal even when newTask
        // differs.
        return alertMessageId == that.alertMessageId;
    }

    @Override
    public int hashCode() {
        return (int) (alertMessageId ^ (alertMessageId >>> 32));
    }
}
