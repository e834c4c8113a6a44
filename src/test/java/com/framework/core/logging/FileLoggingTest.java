/*
 * Checks that the file logger built by JobLogFactory rotates Log.txt into Log_bak.txt once one
 * entry pushes it past a mebibyte, and that later entries start a fresh, small Log.txt. File
 * checks poll through waitFor: up to 100 tries, 100 ms apart, about 10 seconds.
 */
package com.framework.core.logging;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.framework.core.common.filestorage.AppStorage;
import com.framework.core.common.filestorage.FileStorageManager;
import com.framework.core.di.JobLogFactory;
import com.framework.core.di.LogFileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoggingTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final File logs = new File(app.getExternalFilesDir(null), "logs");

	@Test
	public void theLogFileRotatesPastOneMebibyte() throws Exception
	{
		Logger logger = fileLogger();
		// 1100 × 1024 = 1,126,400 'x' characters, one UTF-8 byte each, which is more than
		// 1,048,576, so this single entry crosses the limit.
		char[] big = new char[1100 * 1024];
		Arrays.fill(big, 'x');

		logger.info("Tag", new String(big));
		File backup = new File(logs, "Log_bak.txt");
		assertTrue(waitFor(backup::exists));

		logger.info("Tag", "after rotation");
		File log = new File(logs, "Log.txt");
		assertTrue(waitFor(() -> read(log).contains("after rotation")));
		// Under 1024 bytes shows the new file holds only what was written after rotation.
		assertTrue(log.length() < 1024);
	}

	private Logger fileLogger()
	{
		return new JobLogFactory(new LogFileUtil(), () -> new FileStorageManager("test", new AppStorage(app))).get();
	}

	private static String read(File file) throws Exception
	{
		// A missing file reads as empty, so polling does not throw before the file appears.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private interface Check
	{
		boolean ok() throws Exception;
	}

	/**
	 * Returns false after 100 failed checks; callers turn that into an assertion failure.
	 */
	private static boolean waitFor(Check check) throws Exception
	{
		for(int i = 0; i < 100; i++)
		{
			if(check.ok())
			{
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
