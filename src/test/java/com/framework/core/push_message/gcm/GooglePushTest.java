/*
 * Covers the push path with the SOAP server rule. After a login, running the registration service
 * sends the push token and device id to the server and keeps the token in default preferences. A
 * push broadcast with extras reaches the app's message stream, and one without extras does not.
 * System properties supply the sender id and the token returned on registration. They are set in a
 * static block, so they exist before the rule or any test runs, and are cleared after the class.
 */
package com.framework.core.push_message.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.framework.core.SwnDirect;
import com.framework.core.serverapi.SoapServerRule;
import com.obmerex.nmdirect.R;

import io.reactivex.observers.TestObserver;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePushTest
{
	static
	{
		// read when the app starts (the sender id) and when a token is asked for (the GCM stand-in's token)
		System.setProperty("nmdirect.push_sender_id", "sender-1");
		System.setProperty("gcm.token", "push-token-1");
	}

	@Rule
	public SoapServerRule soap = new SoapServerRule();

	@AfterClass
	public static void clearSettings()
	{
		System.clearProperty("nmdirect.push_sender_id");
		System.clearProperty("gcm.token");
	}

	@Test
	public void afterALoginThePushTokenReachesTheServerWithTheDevice() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// a device has one; Robolectric's has none
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		soap.login();

		// the registration job the login enqueued, as the job scheduler runs it
		Robolectric.buildService(GooglePushRegistrationService.class).create().get().onHandleWork(new Intent());

		// Waits for the property set call, after which the server's account holds both the device
		// id and the push id property.
		soap.awaitReceived("SipSessionDataPropertySet", 1);
		assertEquals("device-1", soap.account().deviceId);
		assertEquals("push-token-1", soap.account().deviceProperties.get(context.getString(R.string.direct_PUSH_ID_PROPERTY_NAME)));
		// The same token is also kept locally under push_token.
		assertEquals("push-token-1", SwnDirect.getInstance().sessionManager.defaultPrefs.getString("push_token", null));
	}

	@Test
	public void anIncomingPushReachesTheMessageStreamAndOneWithoutExtrasDoesNot()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Subscribes before sending so both broadcasts are observed.
		TestObserver<Bundle> pushes = SwnDirect.getInstance().pushMessageSource.getMessages().test();

		// The first broadcast has no extras and should produce no value.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(context, GooglePushListenerService.class));
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(context, GooglePushListenerService.class)
				.putExtra("message", "Site closed"));
		// The broadcasts are delivered only when the main looper runs its queued tasks.
		shadowOf(Looper.getMainLooper()).idle();

		// One value: only the broadcast carrying the message extra got through.
		pushes.assertValueCount(1);
		assertEquals("Site closed", pushes.values().get(0).getString("message"));
	}
}
