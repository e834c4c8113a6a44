/*
 * Covers an express voice call that rings while the app counts as in front. SipCallRule logs in,
 * rings from its peer and records the activities the app starts. ringingScreen() builds the
 * incoming call screen from the recorded intent. Answering, rejecting or the peer's cancel then
 * decide the call state, what the peer receives and which alert, if any, the alert cache logs.
 */
package com.framework.ui.call.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.framework.core.SwnDirect;
import com.framework.core.alert.AlertMessage2;
import com.framework.core.alert2.AlertType;
import com.framework.core.call.SipCallRule;
import com.framework.core.call.state.CallState;
import com.framework.ui.UiModule;
import com.obmerex.nmdirect.R;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An express voice call from the other party while the app is in front: the incoming call screen
 * shows it; answering connects it and opens the call dashboard, rejecting declines it and logs
 * it; a call the caller gives up before it is answered is logged as missed.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest
{
	@Rule
	public SipCallRule calls = new SipCallRule();

	private final TestObserver<AlertMessage2> alerts = new TestObserver<>();

	@Before
	public void loginInFront() throws Exception
	{
		calls.login();
		// In front, the ring must open the incoming call screen rather than a notification.
		UiModule.getInstance().core.activityTracker.inBackground = false;
		// Subscribed after login, so the observer sees only alerts logged for the call under test.
		SwnDirect.getInstance().cacheManager.alertSubject.subscribe(alerts);
	}

	private IncomingCallActivity ringingScreen() throws Exception
	{
		calls.ring();
		// SipCallRule.started returns the intent the app used to start the screen, or the test
		// fails on null.
		Intent shown = SipCallRule.started(IncomingCallActivity.class);
		assertNotNull(shown);
		IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, shown).setup().get();
		// The title is the app's incoming-call text, a space and the caller's number 5001.
		assertEquals(screen.getString(R.string.direct_incoming_call) + " 5001",
				((TextView) screen.findViewById(R.id.incoming_call_title)).getText().toString());
		return screen;
	}

	private AlertMessage2 loggedCall(AlertType type) throws Exception
	{
		// Checks the first alert logged, which must carry the subject, transaction id 77, call
		// option "2" and the number of the call that rang.
		SipCallRule.await(() -> alerts.valueCount() > 0);
		AlertMessage2 alert = alerts.values().get(0);
		assertEquals(type, alert.type);
		assertEquals("Evacuation drill", alert.subject);
		assertEquals(77L, alert.transactionId);
		assertEquals("2", alert.callOptionType);
		assertEquals("5001", alert.dialNumber);
		return alert;
	}

	@Test
	public void answeringConnectsTheCallAndOpensTheDashboard() throws Exception
	{
		IncomingCallActivity screen = ringingScreen();
		screen.findViewById(R.id.incoming_call_answer).performClick();

		// Both the peer's dialog and the app's ACTIVE state are awaited, since either side may
		// finish first.
		SipCallRule.await(() -> calls.peer.dialog != null
				&& SwnDirect.getInstance().launchHelper.callState == CallState.ACTIVE);
		assertNotNull(SipCallRule.started(CallDashboardActivity.class));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rejectingDeclinesTheCallAndLogsIt() throws Exception
	{
		IncomingCallActivity screen = ringingScreen();
		screen.findViewById(R.id.incoming_call_reject).performClick();

		// 603 is SIP's Decline status, which the peer must receive for a rejected call.
		SipCallRule.await(() -> calls.peer.statuses.contains(603));
		loggedCall(AlertType.REJECTED_CALL);
		assertEquals(CallState.INACTIVE, SwnDirect.getInstance().launchHelper.callState);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCallGivenUpBeforeAnswerIsLoggedAsMissed() throws Exception
	{
		IncomingCallActivity screen = ringingScreen();
		// The peer gives up before any answer, which the app must log as a missed call.
		calls.peer.cancel();

		loggedCall(AlertType.MISSED_CALL);
		// The screen finishes on its own once the call has ended, so it is awaited.
		SipCallRule.await(screen::isFinishing);
	}
}
