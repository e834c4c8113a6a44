package com.framework.ui.file_viewer.activity.alert_message.attachment;

import io.reactivex.Single;

/**
 * The name the UI graph (ui/di AlertMessageA providers) uses for CachedAttachmentSource; hands each
 * fetch on to one over the given source.
 */
public final class DefaultAttachmentSource implements AttachmentSource {

    private final AttachmentSource cachedSource;

    public DefaultAttachmentSource(AttachmentSource delegate) {
        cachedSource = new CachedAttachmentSource(delegate);
    }

    @Override
    public Single<Attachment> fetch(String url) {
        return cachedSource.fetch(url);
    }
}
