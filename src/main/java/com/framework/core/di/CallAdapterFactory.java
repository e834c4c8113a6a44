/*
 * Builds a HeartbeatService on each get() by pulling a HeartbeatSource, CallUtils, Scheduler and
 * Logger from their providers and passing them to NetworkModule2.provideCallAdapter. The result
 * goes through Preconditions.checkNotNull, so a null from the module method shows up here as a
 * NullPointerException with the message below rather than being handed to the caller.
 */
package com.framework.core.di;

import com.framework.core.logging.Logger;
import com.framework.core.sip.heartbeat.HeartbeatService;
import com.framework.core.sip.heartbeat.HeartbeatSource;
import com.framework.ui.call.CallUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CallAdapterFactory implements Factory<HeartbeatService> {
    private final NetworkModule2 module;
    private final Provider<HeartbeatSource> heartbeatSourceProvider;
    private final Provider<CallUtils> callUtilsProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<Logger> loggerProvider;
    
    public CallAdapterFactory(NetworkModule2 module, Provider<HeartbeatSource> heartbeatSourceProvider, Provider<CallUtils> callUtilsProvider, Provider<Scheduler> schedulerProvider, Provider<Logger> loggerProvider) {
        this.module = module;
        this.heartbeatSourceProvider = heartbeatSourceProvider;
        this.callUtilsProvider = callUtilsProvider;
        this.schedulerProvider = schedulerProvider;
        this.loggerProvider = loggerProvider;
    }
    
    @Override
    public final HeartbeatService get() {
        // Providers are read in argument order on every call, so each get() yields a new
        // HeartbeatService, and the Scheduler fills the parameter named executor.
        return Preconditions.checkNotNull(
                NetworkModule2.provideCallAdapter(
                        this.heartbeatSourceProvider.get(), 
                        this.callUtilsProvider.get(),
                        this.schedulerProvider.get(), 
                        this.loggerProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
