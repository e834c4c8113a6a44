/*
 * Opens a URL in the Google Talk app when that app has a launchable activity. Otherwise it opens
 * the app's store page so the user can install it. perform asks the package manager first and then
 * starts one of two ACTION_VIEW intents. Two instances are equal when their URLs are equal.
 */
package com.framework.ui.file_viewer.activity.alert_message;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.framework.ui.common.action.Action;

import java.util.List;
import java.util.Objects;

public final class OpenGoogleTalkAction implements Action {

    /**
     * This package name is used both for the install check and for pinning the view intent to that
     * app.
     */
    private static final String GOOGLE_TALK_PACKAGE = "com.google.android.talk";

    private final String url;

    public OpenGoogleTalkAction(final String url) {
        this.url = url;
    }

    @Override
    public void perform(final Context context) {

        final PackageManager packageManager = context.getPackageManager();

        boolean isInstalled =
                getLaunchIntentForPackage(packageManager, GOOGLE_TALK_PACKAGE);

        // Without a launchable Google Talk the user is sent to its store page
        if (!isInstalled) {
            final Uri uri = Uri.parse("market://details?id=" + GOOGLE_TALK_PACKAGE);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // This flag lets the store page start even when the given context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // setPackage restricts resolution to Google Talk, so no chooser or other viewer
            // handles the URL.
            intent.setPackage(GOOGLE_TALK_PACKAGE);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when the package has a launch intent and at least one activity resolves
     * that intent under MATCH_DEFAULT_ONLY. An absent package gives a null launch intent and so
     * false.
     */
    private boolean getLaunchIntentForPackage(
            @NonNull final PackageManager packageManager,
            @NonNull final String applicationPackageName) {

        final Intent intent = packageManager.getLaunchIntentForPackage(applicationPackageName);

        if (intent != null) {
            final List<ResolveInfo> list = packageManager.queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);

            return list.size() > 0;
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof OpenGoogleTalkAction) {
            OpenGoogleTalkAction other = (OpenGoogleTalkAction) o;
            return Objects.equals(url, other.url);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }

}
