package com.framework.ui.di;

import com.framework.core.CoreServices;
import com.framework.ui.file_viewer.activity.alert_message.file.DefaultFileSource;
import com.framework.ui.file_viewer.activity.alert_message.file.FileLoader;

public final class AlertMessageBAltProvider
        implements a.a.c {
    private final UiModule module;

    public AlertMessageBAltProvider(UiModule appComponent) {
        this.module = appComponent;
    }

    /**
     * Same wiring as AlertMessageBProvider, except the loader reads from the secondary source
     * instead of the primary one.
     */
    @Override
    public final Object a() {
        return a.a.f.a(new DefaultFileSource(new FileLoader(CoreServices.getInstance().secondarySource(),
                CoreServices.getInstance().storage)), "Cannot return null from a non-@Nullable @Provides method");
    }
}
