/*
 * Opens a chooser for sending the app's storage directory, as a content URI, to the support
 * mailbox with the user's name in the subject. Two actions are equal when their user names match.
 */
package com.framework.ui.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.framework.core.SwnDirect;
import com.framework.ui.common.action.Action;

import java.io.File;

public final class SendLogAction implements Action {

    private final String userName;

    public SendLogAction(final String name) {
        this.userName = name;
    }

    @Override
    public final void perform(Context context) {
        String path = SwnDirect
                .getInstance()
                .storageDirectory
                .getAbsolutePath();

        // The authority is the app's package name, so the app must declare a FileProvider with
        // that authority whose paths cover the storage directory; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(),
                new File(path));

        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                        .setType("vnd.android.cursor.dir/email")
                        .putExtra(Intent.EXTRA_EMAIL, new String[] { "logs@support.example" })
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .putExtra(Intent.EXTRA_SUBJECT, "Log report from user " + userName),
                "Send email..."));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SendLogAction)) return false;

        SendLogAction that = (SendLogAction) o;

        // userName must not be null here, or equals throws NullPointerException.
        return userName.equals(that.userName);
    }
}
