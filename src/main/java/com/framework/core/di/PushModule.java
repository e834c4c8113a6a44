/*
 * Carries the UserCredentials returned by CoreComponentFactory and the static builders for the
 * push token and push message sources used by GcmManagerFactory and GcmConfigFactory.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.UserCredentials;
import com.framework.core.logging.Logger;
import com.framework.core.push_message.PushMessageSource;
import com.framework.core.push_message.PushTokenSource;
import com.framework.core.push_message.gcm.GcmPushMessageSource;
import com.framework.core.push_message.gcm.GcmPushTokenSource;

public class PushModule {

    /**
     * Package-private and read as is on each CoreComponentFactory.get().
     */
    final UserCredentials component;

    public PushModule(UserCredentials component) {
        this.component = component;
    }

    static PushTokenSource provideGcmManager(Context context, Logger user) {
        return new GcmPushTokenSource(context, user);
    }

    static PushMessageSource provideGcmConfig() {
        return new GcmPushMessageSource();
    }
}
