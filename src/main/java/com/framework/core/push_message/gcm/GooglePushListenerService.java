package com.framework.core.push_message.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Logger;

import io.reactivex.Observable;

public class GooglePushListenerService extends androidx.g.a.a_2 {
    /**
     * Static, so the receiving service instance and every caller of getMessages() share one
     * stream.
     */
    private static io.reactivex.i.b_2<Bundle> subject = io.reactivex.i.b_2.l();

    public GooglePushListenerService() {
    }

    public static Observable<Bundle> getMessages() {
        return subject.g();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Logger logger = SwnDirect.getInstance().preferences;
        logger.error(this.getClass().getSimpleName(), "onReceive");
        final Bundle message = intent.getExtras();
        // An intent without extras is logged and dropped, and nothing is emitted.
        if (message == null) {
            logger.warning(this.getClass().getSimpleName(),
                    "onReceive: received intent without extras");
            return;
        }

        subject.a_(message);
    }
}
