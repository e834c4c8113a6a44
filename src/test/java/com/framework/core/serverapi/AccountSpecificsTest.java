/*
 * Checks what a login does with account specifics. A successful login makes the app request
 * ConfigurableAccountSpecificsGetAll with the new session id and store three message maps in
 * default preferences. A refused login sends no such request, leaves the session id at "0" and
 * stores no map.
 */
package com.framework.core.serverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.framework.core.SwnDirect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSpecificsTest
{
	@Rule
	public SoapServerRule soap = new SoapServerRule();

	@Test
	public void aLoginFetchesAndStoresTheAccountSpecifics() throws Exception
	{
		SharedPreferences prefs = SwnDirect.getInstance().sessionManager.defaultPrefs;

		assertTrue(soap.login().isLoginSuccessful());

		assertEquals(soap.account().sessionId, soap.awaitReceived("ConfigurableAccountSpecificsGetAll", 1).get("sip_session_id"));
		// The wait is only on the r map, and the g and u maps are read right after it, so they
		// must already be stored by then.
		assertTrue(SoapServerRule.await(() -> prefs.contains("key_message_map_r"), 10000));
		assertEquals("{\"es-ES\":\"Mensaje de prueba\"}", prefs.getString("key_message_map_g", null));
		assertEquals("{\"welcome\":\"Welcome to the service\"}", prefs.getString("key_message_map_u", null));
		assertEquals("{}", prefs.getString("key_message_map_r", null));
	}

	@Test
	public void aRefusedLoginStoresNothingAndTellsWhy() throws Exception
	{
		SharedPreferences prefs = SwnDirect.getInstance().sessionManager.defaultPrefs;
		// Changing the server-side password makes the app's fixed password wrong, so the login is
		// refused.
		soap.account().password = "Changed#99";

		assertEquals("Invalid user name or password", soap.login().messageVersion);

		assertTrue(soap.server.received("ConfigurableAccountSpecificsGetAll").isEmpty());
		assertEquals("0", SwnDirect.getInstance().sessionManager.getSipSessionId());
		assertTrue(!prefs.contains("key_message_map_g"));
	}
}
