/*
 * PushMessageSource that returns the static stream GooglePushListenerService fills with the extras
 * of each received broadcast.
 */
package com.framework.core.push_message.gcm;

import android.os.Bundle;

import com.framework.core.push_message.PushMessageSource;

import io.reactivex.Observable;

public final class GcmPushMessageSource implements PushMessageSource {
    @Override
    public final Observable<Bundle> getMessages() {
        return GooglePushListenerService.getMessages();
    }
}
