/*
 * Wraps the injected Logger in a ContentDecorator. UiComponent feeds it the session provider, so
 * the decorator logs through the same preferences object that SessionProvider returns to every
 * other service.
 */
package com.framework.ui.di;

import com.framework.core.logging.Logger;
import com.framework.ui.file_viewer.webview.ContentDecorator;

public final class FileViewerProvider
        implements dagger.internal.Factory<ContentDecorator> {
    private final UiModule module;
    private final javax.inject.Provider<Logger> logger;

    public FileViewerProvider(UiModule module, javax.inject.Provider<Logger> logger) {
        this.module = module;
        this.logger = logger;
    }

    /**
     * Each call builds a new ContentDecorator around the Logger returned by logger.get().
     */
    @Override
    public final ContentDecorator get() {
        return dagger.internal.Preconditions.checkNotNull(new ContentDecorator(logger.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
