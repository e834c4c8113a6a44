package com.framework.core.di;

import com.framework.core.alert2.AlertValidator;
import com.framework.core.logging.Logger;

public final class ControllerFactory implements a.a.c {
    private final CommonModule module;
    private final javax.a.a_2<Logger> clientProvider;

    public ControllerFactory(CommonModule module, javax.a.a_2<Logger> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    /**
     * Fetches the Logger first, then builds a new AlertValidator around it. No validator is reused
     * between calls.
     */
    @Override public final Object a() {
        Logger logger = clientProvider.a();
        return a.a.f.a(new AlertValidator(logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
