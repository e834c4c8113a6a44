/*
 * Fetches one LockBox file by id over HTTP and turns the response into a LockboxFileContent. The
 * id is appended to the configured download URL and sent with the default server headers. The body
 * becomes the content, the content-disposition header supplies the name, and two custom headers
 * supply the path and token. Any missing piece raises DownloadFileException carrying the id.
 */
package com.framework.core.lockbox.repository;

import com.framework.core.lockbox.exception.DownloadFileException;
import com.framework.core.lockbox.model.LockboxFileContent;
import com.framework.core.logging.Logger;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.session.ConfigRepository;
import com.framework.core.tls.http.HttpCommunicator;
import com.framework.core.tls.http.HttpResult;

import java.util.Map;

/**
 * Downloads selected LockBox file content and associates the file with the cache token and path
 */
public class LockboxFileDownloader {
	
	private static final String TAG = "d";
	
	private final HttpCommunicator httpClient;
	private final ConfigRepository serverConfig;
	private final Logger logger;
	
	public LockboxFileDownloader(HttpCommunicator httpClient, ConfigRepository serverConfig, Logger logger) {
		this.httpClient = httpClient;
		this.serverConfig = serverConfig;
		this.logger = logger;
	}
	
	final LockboxFileContent downloadFile(String selectedId) throws DownloadFileException {
		logger.info(TAG, "downloadFile id = " + selectedId);
		String url = serverConfig.getLockboxDownloadUrl() + selectedId;
		logger.info(TAG, "downloadFile url = " + url);
		HttpCommunicator httpClient = this.httpClient;
		Map<String, String> commonHeaders = ServerApiClient.defaultHeaders();
		HttpResult response = httpClient.fetch(url, commonHeaders);
		HttpResult.ResultStatus status = response.status;
		// Only the IO_ERROR status stops here, and any other status goes on to the body and header
		// checks below.
		if (status == HttpResult.ResultStatus.IO_ERROR) {
			logger.debug(TAG, "downloadFile i/o error");
			throw new DownloadFileException(selectedId);
		}
		byte[] content = response.body;
		// An empty body is treated as a failed download.
		if (content.length == 0) {
			throw new DownloadFileException(selectedId);
		}
		Map<String, String> headers = response.headers;
		String contentDispositionHeader = null;
		String lockboxPathHeader = null;
		String recipientFileTokenHeader = null;
		if (headers != null) {
			contentDispositionHeader = headers.get("content-disposition");
			lockboxPathHeader = headers.get("X-SWN-LOCKBOXPATH");
			recipientFileTokenHeader = headers.get("X-SWN-RECIPIENTFILETOKEN");
		}
		// All three headers are required, and a null header map counts as all of them missing.
		if (contentDispositionHeader == null || lockboxPathHeader == null || recipientFileTokenHeader == null) {
			logger.debug(TAG, "downloadFile -> some mandatory headers are missing " + headers);
			throw new DownloadFileException(selectedId);
		}
		String contentDispositionHeaderValue = contentDispositionHeader;
		String[] contentDispositionSplit = contentDispositionHeaderValue.split("\"");
		if (contentDispositionSplit.length < 2) {
			logger.debug(TAG, "downloadFile -> invalid CONTENT_DISPOSITION header");
			throw new DownloadFileException(selectedId);
		}
		// The name is the text after the first double quote, up to the next one: attachment;
		// filename="a.pdf" splits into attachment; filename= and a.pdf, giving a.pdf.
		String newName = contentDispositionSplit[1];
		String newPath = lockboxPathHeader;
		String newToken = recipientFileTokenHeader;
		byte[] newContent = content;
		return new LockboxFileContent(newName, newPath, newToken, newContent);
	}
}
