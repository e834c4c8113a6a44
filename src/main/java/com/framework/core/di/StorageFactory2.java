package com.framework.core.di;

import android.content.Context;

import com.framework.core.call.TelephonyController;

public final class StorageFactory2 implements a.a.c {
    private final NetworkModule3 module;
    private final javax.a.a_2<Context> contextProvider;

    public StorageFactory2(NetworkModule3 module, javax.a.a_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    /**
     * TelephonyController needs only the Context. A new controller is built per call, but every
     * one gets whatever Context the provider returns.
     */
    @Override
    public final Object a() {
        Context context = contextProvider.a();
        return a.a.f.a(new TelephonyController(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
