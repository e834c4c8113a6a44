/*
 * Defines how an attachment URL is turned into one asynchronous Attachment result.
 */
package com.framework.ui.file_viewer.activity.alert_message.attachment;

import io.reactivex.Single;

public interface AttachmentSource {
    Single<Attachment> fetch(final String url);
}
