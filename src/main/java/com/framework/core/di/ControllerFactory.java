/*
 * Builds a new AlertValidator on each get(). It first asks the Logger provider, then passes that
 * result to the constructor. Whether validators share one logger depends only on that provider.
 */
package com.framework.core.di;

import com.framework.core.alert2.AlertValidator;
import com.framework.core.logging.Logger;

public final class ControllerFactory implements dagger.internal.Factory<AlertValidator> {
    private final CommonModule module;
    private final javax.inject.Provider<Logger> clientProvider;

    public ControllerFactory(CommonModule module, javax.inject.Provider<Logger> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override public final AlertValidator get() {
        Logger logger = clientProvider.get();
        return dagger.internal.Preconditions.checkNotNull(new AlertValidator(logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
