/*
 * Builds a new DefaultFileSource on each get over a FileLoader made from the SwnDirect user
 * component and IO scheduler, with no preferences object. UiComponent caches the result in
 * alertBAlt, which becomes alertMessageOptions.
 */
package com.framework.ui.di;

import com.framework.core.SwnDirect;
import com.framework.ui.file_viewer.activity.alert_message.file.DefaultFileSource;
import com.framework.ui.file_viewer.activity.alert_message.file.FileLoader;

public final class AlertMessageBProvider
        implements dagger.internal.Factory<com.framework.ui.file_viewer.activity.alert_message.file.FileSource> {
    private final UiModule module;

    public AlertMessageBProvider(UiModule UserComponent) {
        this.module = UserComponent;
    }

    @Override
    public final com.framework.ui.file_viewer.activity.alert_message.file.FileSource get() {
        return dagger.internal.Preconditions.checkNotNull(new DefaultFileSource(new FileLoader(SwnDirect.getInstance().getUserComponent(),
                SwnDirect.getInstance().ioScheduler)), "Cannot return null from a non-@Nullable @Provides method");
    }
}
