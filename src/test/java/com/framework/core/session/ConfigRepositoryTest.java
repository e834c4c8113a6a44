/*
 * Checks ConfigRepository against Robolectric's default shared preferences. Building a repository
 * over an install without "prefs_version" takes the cleartext username and password out of those
 * preferences, serves them through its getters and stamps version 1, so a later construction
 * leaves cleartext keys alone. A second test round-trips both kinds of lock delay.
 */
package com.framework.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.framework.core.logging.NoOpLogger;
import com.framework.core.timeout.Timeout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void cleartextSecretsMoveToTheSecureStoreOnce()
	{
		SharedPreferences plain = PreferenceManager.getDefaultSharedPreferences(context);
		// The settings of an install from before the secure store (the running app has already moved its own).
		plain.edit().putString("username", "bob").putString("password", "pw").remove("prefs_version").commit();

		ConfigRepository repository = new ConfigRepository(context, new NoOpLogger());

		assertEquals("bob", repository.getUsername());
		assertFalse(plain.contains("username"));
		assertFalse(plain.contains("password"));
		// The default 0 would mean the key is absent, so reading 1 proves the version was written.
		assertEquals(1, plain.getInt("prefs_version", 0));

		// Once at version 1, cleartext values are left where they are.
		plain.edit().putString("username", "carol").commit();
		// The repository is built only for its constructor's effect on the plain preferences.
		new ConfigRepository(context, new NoOpLogger());
		assertEquals("carol", plain.getString("username", ""));
	}

	@Test
	public void lockDelayIsStoredAsMinutesOrNoLimit()
	{
		ConfigRepository repository = new ConfigRepository(context, new NoOpLogger());

		repository.setLockDelay(new Timeout.Timed(5, TimeUnit.MINUTES));
		// Each kind of Timeout must read back equal to the value set, so the assertions rely on
		// Timeout's equals.
		assertEquals(new Timeout.Timed(5, TimeUnit.MINUTES), repository.getLockDelay());

		repository.setLockDelay(new Timeout.Infinite());
		assertEquals(new Timeout.Infinite(), repository.getLockDelay());
	}
}
