package com.framework.ui.di;

import com.framework.core.CoreServices;
import com.framework.ui.file_viewer.activity.alert_message.file.DefaultFileSource;
import com.framework.ui.file_viewer.activity.alert_message.file.FileLoader;

public final class AlertMessageBProvider
        implements a.a.c {
    private final UiModule module;

    public AlertMessageBProvider(UiModule UserComponent) {
        this.module = UserComponent;
    }

    /**
     * Builds the file source from the primary source and storage. Unlike the attachment variant,
     * no preferences are passed.
     */
    @Override
    public final Object a() {
        return a.a.f.a(new DefaultFileSource(new FileLoader(CoreServices.getInstance().primarySource(),
                CoreServices.getInstance().storage)), "Cannot return null from a non-@Nullable @Provides method");
    }
}
