/*
 * Builds a new TelephonyController from a Context on each get(). The Context provider is queried
 * only at that point, so creating this factory needs no Context. With ContextFactory behind it,
 * that Context is the Application held by AppModule.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.call.TelephonyController;

public final class StorageFactory2 implements dagger.internal.Factory<TelephonyController> {
    private final NetworkModule3 module;
    private final javax.inject.Provider<Context> contextProvider;

    public StorageFactory2(NetworkModule3 module, javax.inject.Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public final TelephonyController get() {
        Context context = contextProvider.get();
        return dagger.internal.Preconditions.checkNotNull(new TelephonyController(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
