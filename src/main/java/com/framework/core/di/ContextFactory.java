/*
 * Supplies the module's Application as the Context, so for one AppModule the Context and
 * Application requests yield the same object.
 */
package com.framework.core.di;

public final class ContextFactory implements dagger.internal.Factory<android.content.Context> {
    private final AppModule module;

    public ContextFactory(AppModule module) {
        this.module = module;
    }

    @Override public final android.content.Context get() {
        return dagger.internal.Preconditions.checkNotNull(module.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
