package com.framework.core.call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.framework.core.SwnDirect;
import com.framework.core.call.state.CallConnectionState;
import com.framework.core.call.state.CallState;
import com.framework.core.serverapi.SoapServerRule;
import com.framework.testserver.sip.SipStandInServer;
import com.framework.testserver.soap.SoapStandInServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in SOAP and SIP servers for one test, the running app pointed at them, and a second
 * SIP user agent (the other party, SIP user 5001) registered at the SIP server.
 */
public final class SipCallRule extends ExternalResource
{
	/** The app's SIP user: the SOAP data file's first account (ann.lee). */
	public static final String USER = "4001";
	/** An express voice call's SDP lines: caller 5001, call option 2, transaction 77, subject. */
	public static final String EXPRESS = "a=swninbound:5001#2#77\r\na=subject:Evacuation drill\r\n";

	public SoapStandInServer soap;
	public SipStandInServer sip;
	public SipStandInServer.Peer peer;

	@Override
	protected void before() throws Throwable
	{
		soap = new SoapStandInServer();
		soap.start();
		sip = new SipStandInServer();
		sip.start();
		soap.setSip(sip.hostPort(), sip.realm(), sip.accounts);
		SwnDirect.getInstance().sessionManager.setString("provisioning_not_here_url", soap.url());
		peer = sip.peer("5001", "peer-pw");
	}

	@Override
	protected void after()
	{
		sip.stop();
		soap.stop();
	}

	/** Logs in as the login screen does and waits until the app is registered over SIP. */
	public void login() throws Exception
	{
		SwnDirect.getInstance().locationProvider.login2(SoapServerRule.EMAIL, SoapServerRule.PASSWORD).blockingFirst();
		await(() -> sip.isRegistered(USER) && SwnDirect.getInstance().sessionStore.isSessionActive());
	}

	/** The peer calls the app with an express voice call; returns once the app rings. */
	public void ring() throws Exception
	{
		peer.invite(USER, EXPRESS);
		await(() -> SwnDirect.getInstance().launchHelper.callState == CallState.RINGING);
	}

	/** Rings and answers the call (as the incoming call screen does); returns once connected. */
	public void connect() throws Exception
	{
		ring();
		SwnDirect.getInstance().lifecycleHelper.answerCall();
		await(() -> SwnDirect.getInstance().lifecycleHelper.connectionState == CallConnectionState.CONNECTED);
	}

	/** The next screen the app started of this class (earlier starts of others are skipped), or null. */
	public static Intent started(Class<?> screen)
	{
		Intent intent;
		do
		{
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** Runs the main looper (at least once) until the condition holds, failing after ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SoapServerRule.await(condition, 10000));
	}
}
