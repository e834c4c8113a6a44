/*
 * Returns the ApiConfig that the NetworkModule2 was built with, the same object on every call, and
 * throws NullPointerException if that stored value is null.
 */
package com.framework.core.di;

import com.framework.core.ApiConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiConfigFactory implements Factory<ApiConfig> {
    private final NetworkModule2 module;
    
    public ApiConfigFactory(NetworkModule2 module) {
        this.module = module;
    }
    
    @Override
    public final ApiConfig get() {
        return Preconditions.checkNotNull(this.module.apiConfig, "Cannot return null from a non-@Nullable @Provides method");
    }
}
