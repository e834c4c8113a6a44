/*
 * PushTokenSource that, for each subscriber, enqueues GooglePushRegistrationService and then waits
 * for the first token that service publishes on its static stream. The Context is kept only to
 * start the service.
 */
package com.framework.core.push_message.gcm;

import android.content.Context;

import com.framework.core.logging.Logger;
import com.framework.core.push_message.PushTokenSource;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class GcmPushTokenSource implements PushTokenSource {
    private final Context context;
    private final Logger log;

    public GcmPushTokenSource(Context context, Logger log) {
        this.context = context;
        this.log = log;
    }

    @Override
    public final Single<String> getTokens() {
        // defer delays the service start until subscription, and repeats it for each new
        // subscriber.
        return Single.defer(this::startRegistration);
    }

    private SingleSource<String> startRegistration() throws Exception {
        log.info(GcmPushTokenSource.class.getSimpleName(), "start GooglePushRegistrationService");
        GooglePushRegistrationService.start(this.context);
        return GooglePushRegistrationService.getTokenStream().firstOrError();
    }
}
