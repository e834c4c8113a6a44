/*
 * Supplies the process name passed to the AppModule constructor. The field is read at each get(),
 * and a null name throws NullPointerException.
 */
package com.framework.core.di;

public final class ProcessNameFactory implements dagger.internal.Factory<String> {
    private final AppModule module;

    public ProcessNameFactory(AppModule module) {
        this.module = module;
    }

    @Override public final String get() {
        return dagger.internal.Preconditions.checkNotNull(module.processName, "Cannot return null from a non-@Nullable @Provides method");
    }
}
