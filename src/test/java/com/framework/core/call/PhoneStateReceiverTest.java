/*
 * Logs the app in over SIP and lets the peer's express call ring. It then sends the system
 * phone-state broadcast with EXTRA_STATE_RINGING and expects the app to turn the call down.
 */
package com.framework.core.call;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.framework.core.SwnDirect;
import com.framework.core.call.state.CallState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A GSM call ringing on the phone (the system's phone state broadcast) rejects a ringing voice
 * call.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest
{
	@Rule
	public SipCallRule calls = new SipCallRule();

	@Test
	public void aRingingGsmCallRejectsARingingVoiceCall() throws Exception
	{
		calls.login();
		calls.ring();

		// Sent through the Robolectric application, so the app's registered receivers get it as
		// they would from telephony.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));

		// 603 is the SIP Decline response. The peer records every status it receives, and
		// afterwards the app's call state must be back at INACTIVE.
		SipCallRule.await(() -> calls.peer.statuses.contains(603));
		assertEquals(CallState.INACTIVE, SwnDirect.getInstance().launchHelper.callState);
	}
}
