/*
 * Builds the model-layer Provider, which here means the imported model interface and not
 * javax.inject.Provider, by wrapping the module's GeoConfigHolder in a new ProviderImpl on every
 * get().
 */
package com.framework.core.di;

import com.framework.core.model.provider.Provider;
import com.framework.core.model.provider.ProviderImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocalDataSourceFactory implements Factory<Provider> {
    private final NetworkModule2 module;

    public LocalDataSourceFactory(NetworkModule2 module) {
        this.module = module;
    }

    @Override
    public final Provider get() {
        NetworkModule2 networkModule = this.module;
        // Every ProviderImpl made here shares the one GeoConfigHolder stored in the module.
        return Preconditions.checkNotNull(new ProviderImpl(networkModule.serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }
}
