package com.framework.ui.di;

import com.framework.core.CoreServices;
import com.framework.ui.file_viewer.activity.alert_message.attachment.AttachmentLoader;
import com.framework.ui.file_viewer.activity.alert_message.attachment.DefaultAttachmentSource;

public final class AlertMessageAProvider
        implements a.a.c {
    private final UiModule module;

    public AlertMessageAProvider(UiModule userComponent) {
        this.module = userComponent;
    }

    /**
     * Builds the attachment source from CoreServices' primary source, storage and preferences. The
     * Alt variant differs only in the source.
     */
    @Override
    public final Object a() {
        return a.a.f.a(new DefaultAttachmentSource(new AttachmentLoader(CoreServices.getInstance().primarySource(),
                CoreServices.getInstance().storage, CoreServices.getInstance().preferences)),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
