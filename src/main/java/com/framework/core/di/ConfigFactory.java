/*
 * Supplies an AlertTypeMapper built by its no-argument constructor each time get() runs. Nothing
 * is cached between calls.
 */
package com.framework.core.di;

import com.framework.core.alert2.AlertTypeMapper;

public final class ConfigFactory implements dagger.internal.Factory<AlertTypeMapper> {
    private final CommonModule module;

    public ConfigFactory(CommonModule module) {
        this.module = module;
    }

    @Override public final AlertTypeMapper get() {
        return dagger.internal.Preconditions.checkNotNull(new AlertTypeMapper(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
