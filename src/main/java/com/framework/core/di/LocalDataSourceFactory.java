package com.framework.core.di;

import com.framework.core.provisioning.source.GeoConfigSource;
import com.framework.core.provisioning.source.GeoConfigSourceImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocalDataSourceFactory implements Factory<GeoConfigSource> {
    private final NetworkModule2 module;

    public LocalDataSourceFactory(NetworkModule2 module) {
        this.module = module;
    }

    /**
     * Wraps the module's serviceConfig in a new GeoConfigSourceImpl on each get(); every instance
     * sees the same holder object.
     */
    @Override
    public final GeoConfigSource get() {
        NetworkModule2 networkModule = this.module;
        return Preconditions.checkNotNull(new GeoConfigSourceImpl(networkModule.serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }
}
