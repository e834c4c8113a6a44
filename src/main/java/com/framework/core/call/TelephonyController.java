/*
 * Holds the current GSM call state and publishes each change through a BehaviorSubject that starts
 * at GSM_IDLE, so new subscribers get the current state at once. It also registers a
 * PhoneStateReceiver for phone state broadcasts and can start a phone call.
 */
package com.framework.core.call;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.framework.core.call.model.GsmState;
import com.framework.core.util.StringUtils;

/**
 * Hides the GSM state handling specifics
 *
 */
public final class TelephonyController {
    private Context context;
    GsmState gsmState = GsmState.GSM_IDLE;
    public io.reactivex.subjects.BehaviorSubject<GsmState> gsmStateStream = io.reactivex.subjects.BehaviorSubject.createDefault(gsmState);

    public TelephonyController(Context context) {
        this.context = context;

        PhoneStateReceiver receiver = new PhoneStateReceiver();
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public final void setGsmState(GsmState state) {
        // Field and stream are updated together, and every state is emitted, a repeated one
        // included.
        gsmState = state;
        gsmStateStream.onNext(state);
    }

    final boolean dial(String number) {
        // A null or empty number returns false without starting anything; ACTION_CALL dials
        // directly, which needs the CALL_PHONE permission, and NEW_TASK allows starting from a
        // non-activity context.
        if (StringUtils.isEmpty(number)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
