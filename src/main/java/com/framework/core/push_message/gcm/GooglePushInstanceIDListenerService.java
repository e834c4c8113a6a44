package com.framework.core.push_message.gcm;

public class GooglePushInstanceIDListenerService extends com.google.android.gms.iid.b_2 {
    @Override
    public final void a() {
        GooglePushRegistrationService.start(this);
    }
}
