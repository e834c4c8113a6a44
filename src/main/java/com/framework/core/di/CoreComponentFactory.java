/*
 * Returns the UserCredentials held in the PushModule's component field, the same object on every
 * call, and throws NullPointerException if that field is null.
 */
package com.framework.core.di;

import com.framework.core.UserCredentials;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreComponentFactory implements Factory<UserCredentials> {
    private final PushModule module;

    public CoreComponentFactory(PushModule module) {
        this.module = module;
    }

    @Override
    public final UserCredentials get() {
        return Preconditions.checkNotNull(this.module.component, "Cannot return null from a non-@Nullable @Provides method");
    }
}
