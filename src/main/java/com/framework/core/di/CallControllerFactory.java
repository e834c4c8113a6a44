/*
 * Supplies CallUtils through the static AppModule.createCallController, which constructs a new
 * object, so each get() returns a distinct CallUtils.
 */
package com.framework.core.di;

public final class CallControllerFactory implements dagger.internal.Factory<com.framework.ui.call.CallUtils> {
    private final AppModule module;

    public CallControllerFactory(AppModule module) {
        this.module = module;
    }

    @Override public final com.framework.ui.call.CallUtils get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.createCallController(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
