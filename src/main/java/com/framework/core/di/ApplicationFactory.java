/*
 * Supplies the Application stored in an AppModule. Each get() reads module.application, and if
 * that field is null the call throws NullPointerException with the given message.
 */
package com.framework.core.di;

public final class ApplicationFactory implements dagger.internal.Factory<android.app.Application> {
    private final AppModule module;

    public ApplicationFactory(AppModule module) {
        this.module = module;
    }

    @Override public final android.app.Application get() {
        return dagger.internal.Preconditions.checkNotNull(module.application, "Cannot return null from a non-@Nullable @Provides method");
    }
}
