/*
 * Opens a content URI in another app with ACTION_VIEW and the given MIME type; failures are logged
 * and shown as a toast instead of being thrown.
 */
package com.framework.ui.file_viewer.activity.external;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.framework.core.logging.Logger;
import com.framework.ui.common.action.Action;
import com.obmerex.nmdirect.R;

public final class ExternalViewerAction implements Action {

    private final Logger logger;
    private final String uri;
    private final String mimeType;

    public ExternalViewerAction(String uri, String mimeType, Logger logger) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.logger = logger;
    }

    @Override
    public void perform(Context context) {
        try {
            // setFlags replaces all flags with the read grant, which lets the receiving app read
            // the content URI.
            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setDataAndType(Uri.parse(uri), mimeType);

            context.startActivity(intent);
        } catch (Exception e) {
            logger.error(getClass().getSimpleName(), "Can't open external viewer", e);
            Toast.makeText(context, R.string.direct_open_file_error, Toast.LENGTH_SHORT).show();
        }
    }
}
