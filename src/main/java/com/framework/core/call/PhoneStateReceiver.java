/*
 * Receives phone state broadcasts and maps the state extra to GSM_RINGING, GSM_ACTIVE or GSM_IDLE
 * on the app's TelephonyController, whose stream ChatCallManager watches to reject a ringing chat
 * call.
 */
package com.framework.core.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.framework.core.SwnDirect;
import com.framework.core.call.model.GsmState;

/**
 * A phone state listener
 *
 */
public final class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent data) {
        if (data == null) {
            return;
        }

        String action = data.getAction();
        // The action match ignores case; any other broadcast, or one without an action, is
        // dropped.
        if (action == null || !action.equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            return;
        }

        try {
            TelephonyController telephony = SwnDirect.getInstance().geoUpdater;
            // A missing or unknown state extra leaves the GSM state unchanged.
            String state = data.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                telephony.setGsmState(GsmState.GSM_RINGING);
                return;
            }

            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                telephony.setGsmState(GsmState.GSM_ACTIVE);
                return;
            }

            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                telephony.setGsmState(GsmState.GSM_IDLE);
            }
        } catch (Exception ignore) {
            // Failures while handling the state change are ignored
        }
    }
}
