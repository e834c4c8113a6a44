package com.framework.core.di;

import com.framework.core.call.VoiceCallValidator;
import com.framework.core.logging.Logger;

/**
 * Despite the class name, this yields a VoiceCallValidator. The Logger is only its dependency,
 * fetched anew per call.
 */
public final class LoggerFactory implements a.a.c {
    private final NetworkModule3 module;
    private final javax.a.a_2<Logger> clientProvider;

    public LoggerFactory(NetworkModule3 module, javax.a.a_2<Logger> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override
    public final Object a() {
        Logger logger = clientProvider.a();
        return a.a.f.a(new VoiceCallValidator(logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
