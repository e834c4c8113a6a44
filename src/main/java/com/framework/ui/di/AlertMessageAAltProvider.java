package com.framework.ui.di;

import com.framework.core.CoreServices;
import com.framework.ui.file_viewer.activity.alert_message.attachment.AttachmentLoader;
import com.framework.ui.file_viewer.activity.alert_message.attachment.DefaultAttachmentSource;

public final class AlertMessageAAltProvider
        implements a.a.c {
    private final UiModule module;

    public AlertMessageAAltProvider(UiModule appComponent) {
        this.module = appComponent;
    }

    /**
     * Same wiring as AlertMessageAProvider, except the loader reads from CoreServices' secondary
     * source instead of the primary one.
     */
    @Override
    public final Object a() {
        return a.a.f.a(new DefaultAttachmentSource(new AttachmentLoader(CoreServices.getInstance().secondarySource(),
                CoreServices.getInstance().storage, CoreServices.getInstance().preferences)),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
