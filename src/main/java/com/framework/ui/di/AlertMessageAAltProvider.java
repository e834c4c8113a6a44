/*
 * Builds a new DefaultAttachmentSource on each get, wrapping an AttachmentLoader made from the
 * SwnDirect singleton's app component, IO scheduler and preferences. UiComponent caches the first
 * result in its alertA field, which injectMembers assigns to alertMessageViewer.
 */
package com.framework.ui.di;

import com.framework.core.SwnDirect;
import com.framework.ui.file_viewer.activity.alert_message.attachment.AttachmentLoader;
import com.framework.ui.file_viewer.activity.alert_message.attachment.DefaultAttachmentSource;

public final class AlertMessageAAltProvider
        implements dagger.internal.Factory<com.framework.ui.file_viewer.activity.alert_message.attachment.AttachmentSource> {
    private final UiModule module;

    public AlertMessageAAltProvider(UiModule appComponent) {
        this.module = appComponent;
    }

    @Override
    public final com.framework.ui.file_viewer.activity.alert_message.attachment.AttachmentSource get() {
        return dagger.internal.Preconditions.checkNotNull(new DefaultAttachmentSource(new AttachmentLoader(SwnDirect.getInstance().getAppComponent(),
                SwnDirect.getInstance().ioScheduler, SwnDirect.getInstance().preferences)),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
