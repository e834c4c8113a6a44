/*
 * Returns the CallUtils held in callManager of the AppModule's SwnDirect configuration; a null
 * value there makes checkNotNull throw a NullPointerException.
 */
package com.framework.ui.di;

public final class CallControllerProvider
        implements dagger.internal.Factory<com.framework.ui.call.CallUtils> {
    private final AppModule appModule;

    public CallControllerProvider(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public final com.framework.ui.call.CallUtils get() {
        return dagger.internal.Preconditions.checkNotNull(appModule.coreConfig.callManager, "Cannot return null from a non-@Nullable @Provides method");
    }
}
