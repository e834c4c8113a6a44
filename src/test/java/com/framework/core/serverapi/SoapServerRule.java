package com.framework.core.serverapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.framework.core.SwnDirect;
import com.framework.core.serverapi.response.LoginResponse;
import com.framework.testserver.soap.SoapStandInServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in SOAP server for one test and points the running app at it through the
 * provisioning URL setting.
 */
public final class SoapServerRule extends ExternalResource
{
	/** The data file's first account. */
	public static final String EMAIL = "ann.lee@example.test";
	public static final String PASSWORD = "Harbour#7";

	public SoapStandInServer server;

	@Override
	protected void before() throws Throwable
	{
		server = new SoapStandInServer();
		server.start();
		SwnDirect.getInstance().sessionManager.setString("provisioning_not_here_url", server.url());
	}

	@Override
	protected void after()
	{
		server.stop();
	}

	/** Logs the app in as the first account, the way the login screen does. */
	public LoginResponse login()
	{
		return SwnDirect.getInstance().locationProvider.login2(EMAIL, PASSWORD).blockingFirst();
	}

	/** The first account as the server holds it. */
	public SoapStandInServer.Account account()
	{
		return server.account(EMAIL);
	}

	/** Waits (running the main looper's tasks) until the server has had count requests of the operation; returns the last. */
	public Map<String, String> awaitReceived(String operation, int count) throws InterruptedException
	{
		if (!await(() -> server.received(operation).size() >= count, 10000))
		{
			throw new AssertionError("no " + count + " x " + operation);
		}
		return server.received(operation).get(count - 1);
	}

	/** Runs the main looper's tasks until the condition holds; false after timeoutMillis. */
	public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return true;
	}
}
