/*
 * Exercises HttpCommunicator against a SoapStandInServer started before each test, given empty
 * input and one "/page" resource, and stopped after it. The tests cover charset decoding and
 * headers on a successful fetch, telling a server status apart from a failed connection, a
 * download with progress, and a failed download's connection going back to the pool.
 */
package com.framework.core.tls.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.framework.core.SwnDirect;
import com.framework.testserver.soap.SoapStandInServer;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpCommunicatorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The app's communicator. */
	private final HttpCommunicator communicator = SwnDirect.getInstance().getAppComponent();
	private SoapStandInServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new SoapStandInServer(new StringReader(""));
		server.start();
		// ISO-8859-1 stores ü and ß as single bytes, which are not valid UTF-8 here. Only decoding
		// with the header's charset gives back "Grüße".
		server.serve("/page", "Grüße".getBytes(StandardCharsets.ISO_8859_1),
				Collections.singletonMap("Content-Type", "text/plain; charset=ISO-8859-1"));
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	@Test
	public void fetchReadsBodyHeadersAndCharset() throws Exception
	{
		HttpResult result = communicator.fetch(server.baseUrl() + "/page", Collections.singletonMap("User-Agent", "test-agent"));

		assertEquals(HttpResult.ResultStatus.SUCCESS, result.status);
		assertEquals("Grüße", result.decodeBody(HttpResult.BodyEncoding.TEXT));
		// The header was served as "Content-Type" but is read under "content-type", so the
		// result's header keys are lower case.
		assertEquals("text/plain; charset=ISO-8859-1", result.headers.get("content-type"));
		// fetched() records the paths the server was asked for.
		assertEquals("/page", server.fetched().get(0));
	}

	@Test
	public void fetchTellsServerAndConnectionErrorsApart() throws Exception
	{
		// An unserved path is answered with an error status (404, as the last test shows),
		// reported as SERVER_ERROR.
		assertEquals(HttpResult.ResultStatus.SERVER_ERROR, communicator.fetch(server.baseUrl() + "/missing", null).status);
		String url = server.baseUrl() + "/page";
		// With the server stopped, no connection can be made, so the same kind of request now
		// fails as IO_ERROR with its exception kept in error.
		server.stop();

		HttpResult result = communicator.fetch(url, null);

		assertEquals(HttpResult.ResultStatus.IO_ERROR, result.status);
		assertFalse(result.error == null);
	}

	@Test
	public void downloadWritesTheFileAndReportsProgress() throws Exception
	{
		byte[] content = new byte[40000];
		for (int i = 0; i < content.length; i++)
		{
			// (byte) i repeats 0..127, -128..-1 every 256 bytes, so a dropped or shifted chunk
			// changes the file compared below.
			content[i] = (byte) i;
		}
		server.serve("/file", content, Collections.singletonMap("Content-Type", "application/octet-stream"));
		File target = folder.newFile("file.bin");
		List<Long> progress = new ArrayList<>();

		HttpResult result = communicator.downloadFile(server.baseUrl() + "/file", target, null, new ProgressListener()
		{
			@Override
			public boolean shouldAccept(long length)
			{
				// Accepts the body only when the announced length is the 40000 bytes served.
				return length == 40000;
			}

			@Override
			public void onProgress(long read, long length)
			{
				progress.add(read);
			}
		});

		assertEquals(HttpResult.ResultStatus.SUCCESS, result.status);
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		// Progress starts at 0 bytes read and ends at the full length.
		assertEquals(Long.valueOf(0), progress.get(0));
		assertEquals(Long.valueOf(40000), progress.get(progress.size() - 1));
	}

	@Test
	public void aFailedDownloadReleasesItsConnection() throws Exception
	{
		File target = folder.newFile("missing.bin");
		// A client of its own gives the test a connection pool no other request shares.
		OkHttpClient client = new OkHttpClient();

		HttpResult result = new OkHttpCommunicator(client).downloadFile(server.baseUrl() + "/missing", target, null, null);

		assertEquals(HttpResult.ResultStatus.SERVER_ERROR, result.status);
		// For a failed download the encoding field carries the HTTP status code.
		assertEquals(404, result.encoding);
		// the closed response hands its connection back to the pool for the next request
		assertEquals(1, client.connectionPool().idleConnectionCount());
		// newFile created the target empty, and a length of 0 shows nothing from the error body
		// was written to it.
		assertEquals(0, target.length());
	}
}
