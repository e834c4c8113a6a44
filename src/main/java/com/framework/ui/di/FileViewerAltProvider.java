package com.framework.ui.di;

import com.framework.ui.file_viewer.webview.page.LinkCollector;

public final class FileViewerAltProvider
        implements a.a.c {
    private final UiModule module;

    public FileViewerAltProvider(UiModule module) {
        this.module = module;
    }

    /**
     * LinkCollector takes no dependencies, and each call returns a new instance.
     */
    @Override
    public final Object a() {
        return a.a.f.a(new LinkCollector(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
