/*
 * Implements HttpCommunicator on a supplied OkHttpClient, running every call synchronously on the
 * calling thread. Both fetch forms build a request with the given headers and pass it to execute,
 * which fills an HttpResult from the response and closes it. downloadFile instead streams the body
 * into a file while reporting progress to a ProgressListener. A 2xx code means SUCCESS, other
 * codes become SERVER_ERROR, and I/O failures become IO_ERROR with the exception kept; other
 * throwables propagate after cleanup.
 */
package com.framework.core.tls.http;

import com.framework.core.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.internal.Util;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpCommunicator implements HttpCommunicator {
    private OkHttpClient client;

    public OkHttpCommunicator(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final HttpResult fetch(String url, Map<String, String> headers) {
        // The short form always reads the body.
        return fetch(url, headers, true);
    }

    @Override
    public final HttpResult fetch(String url, Map<String, String> headers, boolean readBody) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            // addHeader appends rather than replaces; a null map adds no headers.
            Iterator it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                builder.addHeader(key, headers.get(key));
            }
        }
        return execute(builder.build(), readBody);
    }

    private HttpResult execute(Request request, boolean readResponse) {
        HttpResult result = new HttpResult();
        Response response = null;
        try {
            response = this.client.newCall(request).execute();
            result.headers = toHeaderMap(response.headers());
            MediaType mediaType = response.body().contentType();
            // Falls back to UTF-8 when the response has no content type or the content type names
            // no charset.
            result.charset = mediaType != null ? mediaType.charset(Util.UTF_8) : Util.UTF_8;
            if (readResponse && response.body() != null) {
                // With readResponse false the body is never read, so result.body stays null.
                result.body = response.body().bytes();
            }
            // isSuccessful means a code from 200 to 299; other codes still return headers and, if
            // read, the body, with status SERVER_ERROR.
            if (response.isSuccessful()) {
                result.status = HttpResult.ResultStatus.SUCCESS;
                if (response != null) {
                    response.close();
                }
                return result;
            }
            result.status = HttpResult.ResultStatus.SERVER_ERROR;
            if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            result.status = HttpResult.ResultStatus.IO_ERROR;
            result.error = e;
            if (response != null) {
                response.close();
            }
        } catch (Throwable th) {
            if (response != null) {
                response.close();
            }
            // Unchecked errors are rethrown after the response is closed, so callers get them
            // instead of a result.
            throw th;
        }
        return result;
    }

    @Override
    public final HttpResult downloadFile(
            String url,
            File target,
            Map<String, String> headers,
            ProgressListener downloadListener
    ) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            Iterator it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();
        Log.getInstance().info("OkHttpCommunicator", "Downloading file " + target.getAbsolutePath());
        HttpResult result = new HttpResult();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        Response response;
        try {
            response = client.newCall(request).execute();
            // The HTTP status code is stored in the encoding field.
            result.encoding = response.code();
            result.headers = toHeaderMap(response.headers());
            if (!response.isSuccessful()) {
                result.status = HttpResult.ResultStatus.SERVER_ERROR;
                response.close();
                return result;
            }
            // contentLength is -1 when the server sends no length, and that value reaches the
            // listener as total.
            long total = response.body().contentLength();
            if (downloadListener == null || downloadListener.shouldAccept(total)) {
                inputStream = response.body().byteStream();
                // FileOutputStream creates or truncates the target before any bytes are copied.
                outputStream = new FileOutputStream(target);
                long progress = 0;
                if (downloadListener != null) {
                    downloadListener.onProgress(0, total);
                }
                // Example: for a 40000-byte body read in full 16384-byte chunks, the listener sees
                // 0, 16384, 32768 and 40000 against a total of 40000; shorter reads give more,
                // smaller steps.
                byte[] buffer = new byte[16384];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    progress += read;
                    outputStream.write(buffer, 0, read);
                    if (downloadListener != null) {
                        downloadListener.onProgress(progress, total);
                    }
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } else {
                // The listener declined the download; report it as complete without writing the file
                downloadListener.onProgress(total, total);
                response.close();
            }
            result.status = HttpResult.ResultStatus.SUCCESS;
        } catch (IOException e) {
            // The target may be left holding a partial file, since nothing deletes it.
            result.status = HttpResult.ResultStatus.IO_ERROR;
            result.error = e;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            throw th;
        }
        // Reached after success, decline or IOException; streams already closed in the copy path
        // are closed again, with errors ignored.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    private static Map<String, String> toHeaderMap(Headers headers) {
        // Case-insensitive keys let callers look up headers in any case; when a name repeats,
        // Headers.get keeps only its last value.
        Map<String, String> map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            Set<String> namesAndValues = headers.names();
            if (namesAndValues != null) {
                for (String key : namesAndValues) {
                    String value = headers.get(key);
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            }
        }
        return map;
    }
}
