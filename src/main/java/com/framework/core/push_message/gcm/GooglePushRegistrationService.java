package com.framework.core.push_message.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.e;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Logger;

import io.reactivex.Observable;

public class GooglePushRegistrationService extends e {
    private static final String TAG = GooglePushRegistrationService.class.getSimpleName();
    /**
     * Derived from the class hash, so every start() call uses the same job id.
     */
    private static final int jobId = GooglePushRegistrationService.class.hashCode();
    private static final String[] DEFAULT_TOPICS = {"global"};
    private static final io.reactivex.i.e<String> tokenSubject = io.reactivex.i.b_2.<String> l().n();

    public GooglePushRegistrationService() {
    }

    public static void start(Context context) {
        GooglePushRegistrationService.a(context, GooglePushRegistrationService.class,
                jobId, new Intent());
    }

    public static Observable<String> getTokenStream() {
        return tokenSubject.g();
    }

    @Override
    public final void a(final Intent intent) {
        final Logger logger = SwnDirect.getInstance().preferences;
        logger.error(TAG, "onHandleWork");

        try {
            final com.google.android.gms.iid.a_2 instanceID = com.google.android.gms.iid.a_2.c(this);
            final String scope = "GCM";
            final String token = instanceID.a(SwnDirect.getInstance().userCredentials.a, scope, null);
            logger.info(TAG, "GCM Registration Token: " + (token == null ? "null" : "<redacted>"));

            // A null token ends the run without emitting anything or subscribing to topics.
            if (token == null) {
                return;
            }

            tokenSubject.a_(token);

            final com.google.android.gms.c.a_2 pubSub = com.google.android.gms.c.a_2
                .a(this);

            // Each topic becomes "/topics/<name>", so "global" becomes "/topics/global". The path
            // must match the library's topic pattern, or the exception skips all remaining topics.
            for (String topic : DEFAULT_TOPICS) {
                final String topicPath = "/topics/" + topic;
                if (token == null || token.isEmpty()) {
                    throw new IllegalArgumentException("Invalid appInstanceToken: " + token);
                }
                if (topicPath == null || !com.google.android.gms.c.a_2.b
                    .matcher(topicPath).matches()) {
                    throw new IllegalArgumentException("Invalid topic name: " + topicPath);
                }

                final Bundle data = new Bundle();
                data.putString("gcm.topic", topicPath);
                final com.google.android.gms.c.a_2 cls = pubSub;
                cls.a.a(token, topicPath, data);
            }
        } catch (Exception ex) {
            // Failures are only logged. A token already emitted stays emitted, even if a topic
            // subscription later fails.
            logger.error(TAG, "Failed to complete token refresh", ex);
        }
    }
}
