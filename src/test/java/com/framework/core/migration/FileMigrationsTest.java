/*
 * Exercises two file migrations and the runner that holds them, all built through their
 * MigrationModule factories. The migration from alertFiles moves chat files out of an old
 * external-storage folder into the app's chat folder, leaving alert pages behind. The one from
 * oldDirectory is expected to remove the old folder. Without WRITE_EXTERNAL_STORAGE a migration
 * returns false and can be applied again later. Once it succeeds, a further apply throws
 * MigrationException. The runner keeps its version in the "migration" shared preferences and
 * rejects a set that cannot reach the latest version.
 */
package com.framework.core.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.framework.core.common.filestorage.AppStorage;
import com.framework.core.di.MigrationAFactory;
import com.framework.core.di.MigrationBFactory;
import com.framework.core.di.MigrationModule;
import com.framework.core.di.MigrationStoreFactory;
import com.framework.core.logging.Logger;
import com.framework.core.logging.NoOpLogger;
import com.framework.core.session.ConfigRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileMigrationsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final Logger logger = new NoOpLogger();
	private final MigrationModule module = new MigrationModule();
	private File oldDirectory;
	private File chatDirectory;

	@Before
	public void setUp() throws IOException
	{
		// mkdirs returns false if the folder already exists or cannot be made, so setUp fails
		// early rather than testing leftover state.
		oldDirectory = new File(Environment.getExternalStorageDirectory(), "EXAMPLEAPP");
		assertTrue(oldDirectory.mkdirs());
		chatDirectory = new File(app.getExternalFilesDir(null), "chat");
		// 123.html matches the alert page pattern, digits plus ".html", and must stay; photo.jpg
		// is a chat file and must move.
		touch(new File(oldDirectory, "123.html"));
		touch(new File(oldDirectory, "photo.jpg"));
	}

	@Test
	public void migrationsMoveChatFilesThenDeleteTheOldFolder()
	{
		// The permission is granted before applying, since without it apply returns false, as the
		// second test shows.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MigrationRunner runner = runner(alertFiles(), oldDirectory());
		assertEquals(2, runner.migrations.size());

		for(Migration migration : runner.migrations)
		{
			assertTrue(migration.apply());
		}

		assertTrue(new File(chatDirectory, "photo.jpg").exists());
		// Alert pages (digits + ".html") are not chat files and are not moved.
		assertFalse(new File(chatDirectory, "123.html").exists());
		assertFalse(oldDirectory.exists());
	}

	@Test
	public void withoutStoragePermissionNothingMovesAndTheMigrationCanRunAgain()
	{
		Migration alertFiles = alertFiles();

		// Without the permission nothing moves, and the false result leaves the migration able to
		// run again.
		assertFalse(alertFiles.apply());
		assertTrue(new File(oldDirectory, "photo.jpg").exists());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(alertFiles.apply());
		try
		{
			// A third apply after a successful one is expected to throw, not return.
			alertFiles.apply();
			fail("a migration runs only once");
		}
		catch(MigrationException expected)
		{
		}
	}

	@Test
	public void runnerStoresTheLatestVersionOnAFreshInstallAndRejectsAnIncompleteSet()
	{
		MigrationRunner runner = runner(alertFiles(), oldDirectory());
		// With no version stored, building the runner records the latest one, 2 for this pair.
		assertEquals(2, runner.getCurrentVersion());

		// Clearing the preferences makes the next runner see a fresh install again, where a set
		// holding only the first migration cannot reach version 2.
		app.getSharedPreferences("migration", Context.MODE_PRIVATE).edit().clear().commit();
		try
		{
			runner(alertFiles());
			fail("a set that can't reach version 2 is rejected");
		}
		catch(MigrationException expected)
		{
		}
	}

	private Migration alertFiles()
	{
		return new MigrationAFactory(module, () -> app, () -> new AppStorage(app), () -> logger).get();
	}

	private Migration oldDirectory()
	{
		return new MigrationBFactory(module, () -> app, () -> new AppStorage(app), () -> logger).get();
	}

	private MigrationRunner runner(Migration... migrations)
	{
		Set<Migration> set = new HashSet<>();
		Collections.addAll(set, migrations);
		ConfigRepository config = new ConfigRepository(app, logger);
		// The runner receives its migrations as a set, so the test asserts on the size rather than
		// on any order.
		return new MigrationStoreFactory(module, () -> app, () -> set, () -> config, () -> logger).get();
	}

	private static void touch(File file) throws IOException
	{
		// Creates an empty file; only the names matter to the migrations.
		new FileOutputStream(file).close();
	}
}
