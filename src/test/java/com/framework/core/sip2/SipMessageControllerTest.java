package com.framework.core.sip2;

import static org.junit.Assert.assertEquals;

import com.framework.core.SwnDirect;
import com.framework.core.call.SipCallRule;
import com.framework.core.sip.message.coordinator.DtmfMessage;

import io.reactivex.observers.TestObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A SIP MESSAGE from the other party reaches the app's SipMessageController, which hands it on
 * parsed by its kind (here a conference's DTMF offer).
 */
@RunWith(RobolectricTestRunner.class)
public class SipMessageControllerTest
{
	@Rule
	public SipCallRule calls = new SipCallRule();

	@Test
	public void aSipMessageReachesTheControllerParsed() throws Exception
	{
		calls.login();
		TestObserver<DtmfMessage> offers = SwnDirect.getInstance().syncManager.messagesOfType(DtmfMessage.class).test();

		calls.peer.message(SipCallRule.USER, "<protostart><conference sessionid=\"S-9\" dtmf=\"5\"/></protostart>");

		SipCallRule.await(() -> offers.valueCount() == 1);
		assertEquals("S-9", offers.values().get(0).sessionId);
		assertEquals("5", offers.values().get(0).dtmf);
	}
}
