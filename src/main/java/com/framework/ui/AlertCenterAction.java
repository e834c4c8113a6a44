/*
 * Opens the alert center screen with an init-run extra, bringing an existing instance to the front
 * instead of stacking a new one. When showSettings is set, it also runs a CloseCommand on the same
 * context. Two instances are equal exactly when their showSettings flags match.
 */
package com.framework.ui;

import android.content.Context;
import android.content.Intent;

import com.framework.ui.alert.AlertCenterActivity;
import com.framework.ui.common.action.Action;
import com.framework.ui.common.action.CloseCommand;

public final class AlertCenterAction implements Action {

    private final boolean showSettings;

    public AlertCenterAction(boolean showSettings) {
        this.showSettings = showSettings;
    }

    @Override
    public void perform(Context context) {
        UiModule.getInstance();
        Intent intent = new Intent(context, AlertCenterActivity.class);
        intent.putExtra("extra_init_run", true);
        // REORDER_TO_FRONT moves an already running alert center to the top of the task rather
        // than creating a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        // Runs only after startActivity, so the close command follows the launch request.
        if (showSettings) new CloseCommand().perform(context);
    }

    @Override
    public final boolean equals(Object rhs) {
        if (rhs == this) return true;
        if (rhs instanceof AlertCenterAction)
            return ((AlertCenterAction) rhs).showSettings == showSettings;
        else return false;
    }
}
