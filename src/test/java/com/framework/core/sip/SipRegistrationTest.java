package com.framework.core.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.framework.core.SwnDirect;
import com.framework.core.call.SipCallRule;
import com.framework.core.serverapi.SoapServerRule;
import com.framework.testserver.sip.SipStandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's SIP registration at the stand-in SIP server: after a login, again on a network change,
 * and not kept for a user who logged out meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest
{
	@Rule
	public SipCallRule calls = new SipCallRule();

	/**
	 * Counts only REGISTER requests whose From header carries USER followed by "@". The "@" keeps
	 * a longer user name that starts with USER from being counted.
	 */
	private int registers()
	{
		return (int) calls.sip.received("REGISTER").stream()
				.filter(request -> request.getHeader("From").toString().contains(SipCallRule.USER + "@")).count();
	}

	@Test
	public void afterLoginTheAppRegistersAndAgainOnANetworkChange() throws Exception
	{
		calls.login();
		SipSessionManager sip = SwnDirect.getInstance().sessionStore;
		SipCallRule.await(() -> sip.stateSubject.getValue() == ConnectionState.STATE_ONLINE);
		// The baseline is taken once the app is online, so the check below needs a REGISTER beyond
		// the ones sent at login.
		int before = registers();

		// mobile data goes, Wi-Fi comes
		network(ConnectivityManager.TYPE_MOBILE, false);
		// Each call broadcasts on its own, so the app first sees mobile data gone and then Wi-Fi
		// connected.
		network(ConnectivityManager.TYPE_WIFI, true);

		// A new REGISTER alone is not enough; the server must also hold USER as registered.
		SipCallRule.await(() -> registers() > before && calls.sip.isRegistered(SipCallRule.USER));
		assertEquals(NetworkStateManager.NetworkType.WIFI, SwnDirect.getInstance().routeManager.networkType);
		SipCallRule.await(() -> sip.stateSubject.getValue() == ConnectionState.STATE_ONLINE);
	}

	private static void network(int type, boolean connected)
	{
		// DetailedState.valueOf(state.name()) picks the DetailedState with the same name,
		// CONNECTED or DISCONNECTED.
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
		// Shadow state alone is not noticed; the broadcast is what makes the app re-read
		// connectivity.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void aLogoutWhileOfflineIsNotRegisteredAgainOnReconnect() throws Exception
	{
		calls.login();
		SipSessionManager sip = SwnDirect.getInstance().sessionStore;
		SipCallRule.await(() -> sip.stateSubject.getValue() == ConnectionState.STATE_ONLINE);
		network(ConnectivityManager.TYPE_MOBILE, false);
		network(ConnectivityManager.TYPE_WIFI, false);
		// Waiting here makes the logout below happen while the app sees no network.
		SipCallRule.await(() -> !SwnDirect.getInstance().routeManager.isConnected());

		SwnDirect.getInstance().locationProvider.stopSession();
		// The session must be inactive before the network returns, so reconnecting cannot count as
		// a registration still in progress.
		SipCallRule.await(() -> !sip.isSessionActive());
		network(ConnectivityManager.TYPE_MOBILE, true);

		// Once reconnected, the server must not hold USER and the session must stay inactive.
		SipCallRule.await(() -> SwnDirect.getInstance().routeManager.isConnected() && !calls.sip.isRegistered(SipCallRule.USER));
		assertFalse(sip.isSessionActive());
	}

	@Test
	public void aRegistrationCompletingAfterLogoutIsSignedOut() throws Exception
	{
		// blockingFirst returns on the login's first emission, while the SIP registration is still
		// under way.
		SwnDirect.getInstance().locationProvider.login2(SoapServerRule.EMAIL, SoapServerRule.PASSWORD).blockingFirst();
		// registered at the server, but the app has not handled the result yet when the user logs out
		assertTrue(SipStandInServer.await(() -> calls.sip.isRegistered(SipCallRule.USER), 10000));
		SwnDirect.getInstance().locationProvider.stopSession();

		// The server must lose USER's registration even though it completed before the logout was
		// handled.
		SipCallRule.await(() -> !calls.sip.isRegistered(SipCallRule.USER));
		assertFalse(SwnDirect.getInstance().sessionStore.isSessionActive());
		assertEquals(ConnectionState.STATE_OFFLINE, SwnDirect.getInstance().sessionStore.stateSubject.getValue());
	}
}
