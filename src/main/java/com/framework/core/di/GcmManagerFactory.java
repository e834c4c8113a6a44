/*
 * Builds a PushTokenSource by taking a Context and a Logger from their providers and passing them
 * to PushModule.provideGcmManager, which returns a new GcmPushTokenSource each time.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.logging.Logger;
import com.framework.core.push_message.PushTokenSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GcmManagerFactory implements Factory<PushTokenSource> {
    private final PushModule module;
    private final Provider<Context> contextProvider;
    private final Provider<Logger> userProvider;
    
    public GcmManagerFactory(PushModule module, Provider<Context> contextProvider, Provider<Logger> userProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.userProvider = userProvider;
    }
    
    @Override
    public final PushTokenSource get() {
        // The Context is fetched before the Logger, matching the argument order; a null from the
        // module method is rethrown as NullPointerException with the message below.
        Context context = this.contextProvider.get();
        return Preconditions.checkNotNull(
                PushModule.provideGcmManager(context, this.userProvider.get()), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
