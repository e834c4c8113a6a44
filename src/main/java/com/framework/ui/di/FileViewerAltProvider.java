/*
 * Creates a new LinkCollector with no arguments on each get; UiComponent caches the first, which
 * injectMembers assigns to fileViewerDetails.
 */
package com.framework.ui.di;

import com.framework.ui.file_viewer.webview.page.LinkCollector;

public final class FileViewerAltProvider
        implements dagger.internal.Factory<LinkCollector> {
    private final UiModule module;

    public FileViewerAltProvider(UiModule module) {
        this.module = module;
    }

    @Override
    public final LinkCollector get() {
        return dagger.internal.Preconditions.checkNotNull(new LinkCollector(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
