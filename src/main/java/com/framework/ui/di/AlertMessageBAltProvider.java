/*
 * Builds a new DefaultFileSource on each get over a FileLoader made from the SwnDirect app
 * component and IO scheduler; unlike the attachment sources, no preferences object is passed.
 * UiComponent caches the result in alertB.
 */
package com.framework.ui.di;

import com.framework.core.SwnDirect;
import com.framework.ui.file_viewer.activity.alert_message.file.DefaultFileSource;
import com.framework.ui.file_viewer.activity.alert_message.file.FileLoader;

public final class AlertMessageBAltProvider
        implements dagger.internal.Factory<com.framework.ui.file_viewer.activity.alert_message.file.FileSource> {
    private final UiModule module;

    public AlertMessageBAltProvider(UiModule appComponent) {
        this.module = appComponent;
    }

    @Override
    public final com.framework.ui.file_viewer.activity.alert_message.file.FileSource get() {
        return dagger.internal.Preconditions.checkNotNull(new DefaultFileSource(new FileLoader(SwnDirect.getInstance().getAppComponent(),
                SwnDirect.getInstance().ioScheduler)), "Cannot return null from a non-@Nullable @Provides method");
    }
}
