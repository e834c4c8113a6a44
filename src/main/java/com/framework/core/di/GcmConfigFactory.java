/*
 * Supplies a PushMessageSource through PushModule.provideGcmConfig, which takes no inputs and
 * creates a new GcmPushMessageSource on each get(); a null result raises NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.push_message.PushMessageSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GcmConfigFactory implements Factory<PushMessageSource> {
    private final PushModule module;

    public GcmConfigFactory(PushModule module) {
        this.module = module;
    }

    @Override
    public final PushMessageSource get() {
        return Preconditions.checkNotNull(PushModule.provideGcmConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
