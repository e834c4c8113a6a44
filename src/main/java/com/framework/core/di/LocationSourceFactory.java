/*
 * Supplies a SipService by passing the provider's Logger to NetworkModule2.provideLocationSource,
 * which returns a new PjsipSipService; the concrete type is chosen in that module method, not
 * here.
 */
package com.framework.core.di;

import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocationSourceFactory implements Factory<SipService> {
    private final NetworkModule2 module;
    private final Provider<Logger> loggerProvider;
    
    public LocationSourceFactory(NetworkModule2 module, Provider<Logger> loggerProvider) {
        this.module = module;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final SipService get() {
        // Nothing is cached: a second get() builds a second service.
        return Preconditions.checkNotNull(
                NetworkModule2.provideLocationSource(this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
