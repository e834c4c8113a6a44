/*
 * Opens the system details page for this app, and logs a debug message when no activity can show
 * it.
 */
package com.framework.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.framework.core.logging.Logger;
import com.framework.ui.common.action.Action;

public final class AppSettingsAction implements Action {
    private final Logger logger;

    public AppSettingsAction(Logger logger) {
        this.logger = logger;
    }

    @Override
    public final void perform(Context context) {
        // NEW_TASK lets the page start from a context that is not an activity; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list once the user
        // leaves it.
        final Intent appSettingsIntent = new Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setData(Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Checking for a handler first avoids the ActivityNotFoundException that startActivity
        // throws when none exists.
        if (appSettingsIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(appSettingsIntent);
        } else {
            logger.debug(getClass().getSimpleName(),"Can't open app settings");
        }
    }
}
