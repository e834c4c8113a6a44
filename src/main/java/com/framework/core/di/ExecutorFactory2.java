/*
 * Supplies RootDetector via the static AppModule.createExecutor, which constructs a new one per
 * call. Two get() calls therefore return two distinct detectors.
 */
package com.framework.core.di;

public final class ExecutorFactory2 implements dagger.internal.Factory<com.framework.core.security.RootDetector> {
    private final AppModule module;

    public ExecutorFactory2(AppModule module) {
        this.module = module;
    }

    @Override public final com.framework.core.security.RootDetector get() {
        return dagger.internal.Preconditions.checkNotNull(AppModule.createExecutor(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
