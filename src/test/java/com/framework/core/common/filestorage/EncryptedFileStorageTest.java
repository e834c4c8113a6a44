/*
 * Checks the encrypting file storage pair: a cache writer built over the remote storage and a
 * reader built over the local storage. Both are given the same config-string key factory. A round
 * trip must leave bytes on disk that differ from the input, yet read back the original. Bytes
 * written by the bare remote storage must fail to read with FileIOException.
 */
package com.framework.core.common.filestorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.framework.core.common.config.CommonDependenciesBuilder;
import com.framework.core.common.filestorage.read.FileStorage;
import com.framework.core.common.filestorage.write.FileStorageCache;
import com.framework.core.di.ConfigStringFactory;
import com.framework.core.di.FileStorageCacheFactory;
import com.framework.core.di.FileStorageFactory;
import com.framework.core.di.FileStorageModule;
import com.framework.core.di.LocalFileStorageFactory;
import com.framework.core.di.RemoteFileStorageFactory;
import com.framework.core.di.ServiceModule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptedFileStorageTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ServiceModule serviceModule = new ServiceModule();
	private final FileStorageModule storageModule = new FileStorageModule();
	/**
	 * Shared by writer() and reader(), so both ends are built from one key source.
	 */
	private final ConfigStringFactory key = new ConfigStringFactory(serviceModule);

	@Test
	public void contentIsStoredEncryptedAndReadBack() throws Exception
	{
		byte[] content = "attachment body".getBytes(StandardCharsets.UTF_8);
		File file = folder.newFile("a.bin");

		writer().write(content, file);

		// The stored bytes must differ from the input, showing the writer did not keep them as
		// given.
		assertFalse(Arrays.equals(content, Files.readAllBytes(file.toPath())));
		assertArrayEquals(content, reader().read(file));
	}

	@Test
	public void contentWrittenInTheClearCannotBeRead() throws Exception
	{
		File file = folder.newFile("plain.bin");
		// Writes through the same remote storage the writer wraps, but without the encrypting
		// layer on top.
		new RemoteFileStorageFactory(storageModule).get().write(new byte[]{1, 2, 3}, file);

		try
		{
			reader().read(file);
			// Reached only if read returns normally; the empty catch is the passing path.
			fail("plain bytes are not valid cipher text");
		}
		catch(FileIOException expected)
		{
		}
	}

	private FileStorageCache writer()
	{
		// Each call builds a fresh writer from the service module, the remote storage, a
		// dependencies builder and the shared key.
		return new FileStorageCacheFactory(serviceModule, new RemoteFileStorageFactory(storageModule),
				CommonDependenciesBuilder::new, key).get();
	}

	private FileStorage reader()
	{
		return new FileStorageFactory(serviceModule, new LocalFileStorageFactory(storageModule),
				CommonDependenciesBuilder::new, key).get();
	}
}
