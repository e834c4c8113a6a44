/*
 * JobIntentService that fetches an instance ID token for the configured sender, publishes it on a
 * static serialized subject, then subscribes that token to each default topic. start enqueues the
 * work under one fixed job ID, and getTokenStream lets GcmPushTokenSource wait for the result.
 * Failures are logged, not emitted.
 */
package com.framework.core.push_message.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Logger;

import io.reactivex.Observable;

public class GooglePushRegistrationService extends JobIntentService {
    private static final String TAG = GooglePushRegistrationService.class.getSimpleName();
    /**
     * The class hash code is used as the job ID; enqueueWork expects the same ID on every enqueue
     * for this service.
     */
    private static final int jobId = GooglePushRegistrationService.class.hashCode();
    private static final String[] DEFAULT_TOPICS = {"global"};
    /**
     * toSerialized serializes onNext calls, as Rx requires when emissions may come from different
     * threads.
     */
    private static final io.reactivex.subjects.Subject<String> tokenSubject = io.reactivex.subjects.PublishSubject.<String> create().toSerialized();

    public GooglePushRegistrationService() {
    }

    public static void start(Context context) {
        GooglePushRegistrationService.enqueueWork(context, GooglePushRegistrationService.class,
                jobId, new Intent());
    }

    public static Observable<String> getTokenStream() {
        return tokenSubject.hide();
    }

    @Override
    public final void onHandleWork(final Intent intent) {
        final Logger logger = SwnDirect.getInstance().preferences;
        logger.error(TAG, "onHandleWork");

        try {
            final com.google.android.gms.iid.InstanceID instanceID = com.google.android.gms.iid.InstanceID.getInstance(this);
            final String scope = "GCM";
            final String token = instanceID.getToken(SwnDirect.getInstance().userCredentials.senderId, scope, null);
            logger.info(TAG, "GCM Registration Token: " + (token == null ? "null" : "<redacted>"));

            // A null token ends the job with nothing emitted and no topic subscribed.
            if (token == null) {
                return;
            }

            // Emitted before topic subscription, so a later subscribe failure is logged but
            // listeners already have the token.
            tokenSubject.onNext(token);

            final com.google.android.gms.gcm.GcmPubSub pubSub = com.google.android.gms.gcm.GcmPubSub
                .getInstance(this);

            for (String topic : DEFAULT_TOPICS) {
                final String topicPath = "/topics/" + topic;
                if (token == null || token.isEmpty()) {
                    throw new IllegalArgumentException("Invalid appInstanceToken: " + token);
                }

                final Bundle data = new Bundle();
                data.putString("gcm.topic", topicPath);
                final com.google.android.gms.gcm.GcmPubSub cls = pubSub;
                cls.subscribe(token, topicPath, data);
            }
        } catch (Exception ex) {
            logger.error(TAG, "Failed to complete token refresh", ex);
        }
    }
}
