/*
 * Builds a ConfigRepository directly from a Context and a Logger taken from their providers,
 * without calling any method on the empty ProfileModule it holds. Each get() returns a new
 * repository; a null raises NullPointerException.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.session.ConfigRepository;
import com.framework.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfileFactory implements Factory<ConfigRepository> {

    private final ProfileModule module;

    private final Provider<Context> contextProvider;

    private final Provider<Logger> userProvider;

    public ProfileFactory(ProfileModule module, Provider<Context> contextProvider, Provider<Logger> userProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.userProvider = userProvider;
    }

    @Override
    public final ConfigRepository get() {
        // Both providers are read before construction, Context first.
        Context context = contextProvider.get();
        Logger logger = userProvider.get();
        return Preconditions.checkNotNull(new ConfigRepository(context, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
