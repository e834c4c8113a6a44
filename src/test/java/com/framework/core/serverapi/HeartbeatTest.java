/*
 * Tests the heartbeat after a real SIP registration. Each test logs in, waits until the SIP test
 * server shows user 4001 registered, then drives the 60-second heartbeat period on a TestScheduler
 * used as the computation scheduler. The clock moves only when a test advances it, so every step
 * waits for the SOAP server to record the expected Heartbeat2 or Login2 call. The cases are the
 * regular timing, a refused session leading to a fresh login, new assets being reloaded, and a
 * dropped account opening the provisioning screen.
 */
package com.framework.core.serverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.framework.core.SwnDirect;
import com.framework.core.directassets.DirectAssetsData;
import com.framework.testserver.sip.SipStandInServer;
import com.framework.ui.provisioning.activity.ProvisionUserActivity;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login2 points SIP at the SIP stand-in; while the app is registered there, HeartbeatService sends
 * Heartbeat2 at once and then every 60 s (on a test clock).
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest
{
	@Rule
	public SoapServerRule soap = new SoapServerRule();

	private final TestScheduler clock = new TestScheduler();
	private SipStandInServer sip;

	@Before
	public void registerOverSip() throws Exception
	{
		// Installed before the login so the heartbeat's timer runs on the test clock; stopSip
		// resets the plugins so later tests get real schedulers again.
		RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
		sip = new SipStandInServer("sip.example.test");
		sip.start();
		// The SOAP server hands out this SIP host, realm and accounts in its login response.
		soap.server.setSip(sip.hostPort(), sip.realm(), sip.accounts);
		soap.login();
		assertTrue(SoapServerRule.await(() -> sip.isRegistered("4001"), 10000));
	}

	@After
	public void stopSip()
	{
		sip.stop();
		RxJavaPlugins.reset();
	}

	@Test
	public void whileRegisteredAHeartbeatGoesOutAtOnceAndEveryMinute() throws Exception
	{
		String session = soap.account().sessionId;
		assertEquals(session, soap.awaitReceived("Heartbeat2", 1).get("sipSessionId"));
		assertEquals(SoapServerRule.EMAIL, soap.server.received("Heartbeat2").get(0).get("sipUserName"));

		// 59 seconds is one short of the period, so no second heartbeat should go out; the sleep
		// gives a wrongly timed one the chance to arrive before the count.
		clock.advanceTimeBy(59, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertEquals(1, soap.server.received("Heartbeat2").size());
		// The 60th second completes the period, so a second Heartbeat2 is expected.
		clock.advanceTimeBy(1, TimeUnit.SECONDS);
		soap.awaitReceived("Heartbeat2", 2);
	}

	@Test
	public void aHeartbeatRefusingTheSessionLogsInAgain() throws Exception
	{
		soap.awaitReceived("Heartbeat2", 1);
		// After this change, the session the app sends in its next heartbeat is one the server no
		// longer holds.
		soap.account().sessionId = "7000";

		clock.advanceTimeBy(60, TimeUnit.SECONDS);

		// A second Login2 shows the refused heartbeat made the app log in again.
		soap.awaitReceived("Login2", 2);
		String session = soap.account().sessionId;
		assertNotEquals("7000", session);
		// The app must end up storing the new session id the server issued.
		assertTrue(SoapServerRule.await(() -> session.equals(SwnDirect.getInstance().sessionManager.getSipSessionId()), 10000));
	}

	@Test
	public void aHeartbeatAnnouncingNewAssetsReloadsThem() throws Exception
	{
		soap.awaitReceived("Heartbeat2", 1);
		// Subscribes before the next heartbeat so a reload's emission is captured.
		TestObserver<DirectAssetsData> assets = SwnDirect.getInstance().featureFlags.assetsSubject.test();
		soap.server.addMessageBoard("2", "5550202", "Shift changes");

		clock.advanceTimeBy(60, TimeUnit.SECONDS);

		assertTrue(SoapServerRule.await(() -> assets.valueCount() > 0, 10000));
		// The added board is read at index 1, after the board the server already lists.
		assertEquals("Shift changes", assets.values().get(0).messageBoards[1].name);
	}

	@Test
	public void aHeartbeatForAnAccountTheServerDroppedOpensProvisioning() throws Exception
	{
		soap.awaitReceived("Heartbeat2", 1);
		// After removal, the next heartbeat is for an account the server no longer knows.
		soap.server.removeAccount(SoapServerRule.EMAIL);

		clock.advanceTimeBy(60, TimeUnit.SECONDS);

		assertTrue(SoapServerRule.await(() -> {
			// getNextStartedActivity removes each intent it returns, so the loop keeps polling
			// until the provisioning screen is started.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started != null && started.getComponent().getClassName().equals(ProvisionUserActivity.class.getName());
		}, 10000));
	}
}
