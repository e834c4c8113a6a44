/*
 * Creates a SipMessageController from five dependencies, a SipService, GeoManager,
 * SipServiceWrapper, ParserFactory and Logger, each pulled from its provider and handed to
 * NetworkModule2.provideSipMessageController, which calls the constructor with them in the same
 * order. Each get() yields a new controller, and a null result raises NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.geo.GeoManager;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.sip2.SipService;
import com.framework.core.sip2.SipServiceWrapper;
import com.framework.core.sip.parser.ParserFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocationRepoFactory implements Factory<SipMessageController> {
    private final NetworkModule2 module;
    private final Provider<SipService> sipServiceProvider;
    private final Provider<GeoManager> geoManagerProvider;
    private final Provider<SipServiceWrapper> sipServiceWrapperProvider;
    private final Provider<ParserFactory> parserFactoryProvider;
    private final Provider<Logger> loggerProvider;
    
    public LocationRepoFactory(NetworkModule2 module, Provider<SipService> sipServiceProvider, Provider<GeoManager> geoManagerProvider, Provider<SipServiceWrapper> sipServiceWrapperProvider, Provider<ParserFactory> parserFactoryProvider, Provider<Logger> loggerProvider) {
        this.module = module;
        this.sipServiceProvider = sipServiceProvider;
        this.geoManagerProvider = geoManagerProvider;
        this.sipServiceWrapperProvider = sipServiceWrapperProvider;
        this.parserFactoryProvider = parserFactoryProvider;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final SipMessageController get() {
        // All five providers are read on every call, so their own scoping decides whether two
        // controllers share a SipService or wrapper; this factory caches nothing.
        return Preconditions.checkNotNull(
                NetworkModule2.provideSipMessageController(
                        this.sipServiceProvider.get(), 
                        this.geoManagerProvider.get(), 
                        this.sipServiceWrapperProvider.get(), 
                        this.parserFactoryProvider.get(), 
                        this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
