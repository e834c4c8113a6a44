/*
 * Abstracts HTTP calls that return an HttpResult, either reading the response into memory or
 * streaming it to a file with progress callbacks.
 */
package com.framework.core.tls.http;

import java.io.File;
import java.util.Map;

public interface HttpCommunicator {
    HttpResult fetch(
            String url,
            Map<String, String> headers
    );

    HttpResult fetch(
            String url,
            Map<String, String> headers,
            boolean readBody
    );

    HttpResult downloadFile(
            String url,
            File target,
            Map<String, String> headers,
            ProgressListener listener
    );
}
