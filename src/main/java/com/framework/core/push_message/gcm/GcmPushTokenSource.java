package com.framework.core.push_message.gcm;

import android.content.Context;

import com.framework.core.logging.Logger;
import com.framework.core.push_message.PushTokenSource;

import io.reactivex.v;
import io.reactivex.z;

/**
 * Token source backed by GooglePushRegistrationService.
 */
public final class GcmPushTokenSource implements PushTokenSource {
    private final Context context;
    private final Logger log;

    public GcmPushTokenSource(Context context, Logger log) {
        this.context = context;
        this.log = log;
    }

    @Override
    public final v<String> getTokens() {
        return v.a(this::startRegistration);
    }

    /**
     * Enqueues a registration job, then returns the token stream that job feeds once it obtains a
     * token.
     */
    private z startRegistration() throws Exception {
        log.info(GcmPushTokenSource.class.getSimpleName(), "start GooglePushRegistrationService");
        GooglePushRegistrationService.start(this.context);
        return GooglePushRegistrationService.getTokenStream().f();
    }
}
