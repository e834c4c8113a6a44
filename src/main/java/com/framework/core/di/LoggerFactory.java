/*
 * Builds a VoiceCallValidator for each get() from the Logger returned by the provider given at
 * construction. No validator is kept here, so two get() calls return two separate validators.
 */
package com.framework.core.di;

import com.framework.core.call.VoiceCallValidator;
import com.framework.core.logging.Logger;

public final class LoggerFactory implements dagger.internal.Factory<VoiceCallValidator> {
    private final NetworkModule3 module;
    private final javax.inject.Provider<Logger> clientProvider;

    public LoggerFactory(NetworkModule3 module, javax.inject.Provider<Logger> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override
    public final VoiceCallValidator get() {
        Logger logger = clientProvider.get();
        return dagger.internal.Preconditions.checkNotNull(new VoiceCallValidator(logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
