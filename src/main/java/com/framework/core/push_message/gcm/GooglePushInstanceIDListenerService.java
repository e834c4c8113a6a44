/*
 * Reruns GooglePushRegistrationService whenever the instance ID service signals a token refresh.
 */
package com.framework.core.push_message.gcm;

public class GooglePushInstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {
    @Override
    public final void onTokenRefresh() {
        GooglePushRegistrationService.start(this);
    }
}
