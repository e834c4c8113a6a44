/*
 * BroadcastReceiver that forwards the extras Bundle of each received intent into a static
 * PublishSubject, which getMessages hands to GcmPushMessageSource. The subject does not replay, so
 * only subscribers present when a broadcast arrives receive it.
 */
package com.framework.core.push_message.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Logger;

import io.reactivex.Observable;

public class GooglePushListenerService extends android.content.BroadcastReceiver {
    private static io.reactivex.subjects.PublishSubject<Bundle> subject = io.reactivex.subjects.PublishSubject.create();

    public GooglePushListenerService() {
    }

    public static Observable<Bundle> getMessages() {
        return subject.hide();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Logger logger = SwnDirect.getInstance().preferences;
        logger.error(this.getClass().getSimpleName(), "onReceive");
        final Bundle message = intent.getExtras();
        // Intents without extras are logged and dropped, since RxJava subjects reject null items.
        if (message == null) {
            logger.warning(this.getClass().getSimpleName(),
                    "onReceive: received intent without extras");
            return;
        }

        subject.onNext(message);
    }
}
