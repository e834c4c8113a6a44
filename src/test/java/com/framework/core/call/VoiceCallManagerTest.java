/*
 * Connects a voice call, then triggers the app's ten-minute SIP re-registration by advancing a
 * virtual RxJava clock. It checks that a new REGISTER arrived, that the session is online, and
 * that the call is still ACTIVE with no BYE sent to the peer.
 */
package com.framework.core.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.framework.core.SwnDirect;
import com.framework.core.call.state.CallState;
import com.framework.core.serverapi.SoapServerRule;
import com.framework.core.sip.ConnectionState;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import javax.sip.message.Request;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SIP registration renewed every ten minutes (a successful registration event) leaves a
 * connected voice call alone.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallManagerTest
{
	@Rule
	public SipCallRule calls = new SipCallRule();

	private final TestScheduler clock = new TestScheduler();

	@After
	public void realClock()
	{
		// Restores RxJava's real schedulers, so later tests do not run on this test's frozen
		// clock.
		RxJavaPlugins.reset();
	}

	@Test
	public void theTenMinuteReRegistrationKeepsTheCall() throws Exception
	{
		// Installed before login, so timers the app schedules on the computation scheduler run on
		// the test clock and fire only when it is advanced.
		RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
		calls.login();
		calls.connect();
		// REGISTER count before the jump; a larger count afterwards shows the renewal happened.
		int registers = calls.sip.received(Request.REGISTER).size();

		clock.advanceTimeBy(10, TimeUnit.MINUTES);

		SipCallRule.await(() -> calls.sip.received(Request.REGISTER).size() > registers
				&& SwnDirect.getInstance().sessionStore.getState() == ConnectionState.STATE_ONLINE);
		// the call managers get the same registration event
		SoapServerRule.await(() -> false, 300);
		assertEquals(CallState.ACTIVE, SwnDirect.getInstance().launchHelper.callState);
		assertTrue(calls.peer.received(Request.BYE).isEmpty());
	}
}
