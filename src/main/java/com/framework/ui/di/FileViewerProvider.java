package com.framework.ui.di;

import com.framework.core.logging.Logger;
import com.framework.ui.file_viewer.webview.ContentDecorator;

public final class FileViewerProvider
        implements a.a.c {
    private final UiModule module;
    private final javax.a.a_2<Logger> logger;

    public FileViewerProvider(UiModule module, javax.a.a_2<Logger> logger) {
        this.module = module;
        this.logger = logger;
    }

    /**
     * Each call builds a new ContentDecorator around the Logger returned by logger.a().
     */
    @Override
    public final Object a() {
        return a.a.f.a(new ContentDecorator(logger.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
