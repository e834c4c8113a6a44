/*
 * Produces a ProvisioningRepository from five provided inputs: a Context, ServerApiClient,
 * ConfigRepository, model-layer Provider and CallUtils. They go to
 * NetworkModule2.provideMessageLoader, which adds its own AddressFormatter, two filters and the io
 * scheduler before calling the constructor.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.session.ConfigRepository;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.ui.call.CallUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MessageLoaderFactory implements Factory<ProvisioningRepository> {
    private final NetworkModule2 module;
    private final Provider<Context> contextProvider;
    private final Provider<ServerApiClient> serverApiClientProvider;
    private final Provider<ConfigRepository> configProvider;
    /**
     * Fully qualified because the simple name Provider already refers to javax.inject.Provider in
     * this file; this field yields the model-layer Provider used as the geo config source.
     */
    private final Provider<com.framework.core.model.provider.Provider> geoConfigSourceProvider;
    private final Provider<CallUtils> callUtilsProvider;

    public MessageLoaderFactory(NetworkModule2 module, Provider<Context> contextProvider, Provider<ServerApiClient> serverApiClientProvider, Provider<ConfigRepository> configProvider, Provider<com.framework.core.model.provider.Provider> geoConfigSourceProvider, Provider<CallUtils> callUtilsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.serverApiClientProvider = serverApiClientProvider;
        this.configProvider = configProvider;
        this.geoConfigSourceProvider = geoConfigSourceProvider;
        this.callUtilsProvider = callUtilsProvider;
    }

    @Override
    public final ProvisioningRepository get() {
        // Providers are read in argument order on each call; the result is a new repository every
        // time, checked for null.
        return Preconditions.checkNotNull(
                NetworkModule2.provideMessageLoader(contextProvider.get(),
                        serverApiClientProvider.get(),
                        configProvider.get(),
                        geoConfigSourceProvider.get(),
                        callUtilsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
