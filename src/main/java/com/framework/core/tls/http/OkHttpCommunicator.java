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

import okhttp3.internal.c_2;
import okhttp3.p;
import okhttp3.s;
import okhttp3.u;
import okhttp3.w;
import okhttp3.x;
import okhttp3.z;

public final class OkHttpCommunicator implements HttpCommunicator {
    private u client;

    public OkHttpCommunicator(u client) {
        this.client = client;
    }

    @Override
    public final HttpResult fetch(String url, Map<String, String> headers) {
        return fetch(url, headers, true);
    }

    @Override
    public final HttpResult fetch(String url, Map<String, String> headers, boolean readBody) {
        x.a_2 builder = new x.a_2().a(url);
        if (headers != null) {
            Iterator it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                builder.b(key, headers.get(key));
            }
        }
        return execute(builder.a(), readBody);
    }

    private HttpResult execute(x request, boolean readResponse) {
        HttpResult result = new HttpResult();
        z response = null;
        try {
            response = w.a(this.client, request, false).a();
            result.headers = toHeaderMap(response.f);
            s mediaType = response.g.a();
            result.charset = mediaType != null ? mediaType.a(c_2.e) : c_2.e;
            if (readResponse && response.g != null) {
                result.body = response.g.d();
            }
            if (response.b()) {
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
        x.a_2 builder = new x.a_2().a(url);
        if (headers != null) {
            Iterator it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                builder.b(key, headers.get(key));
            }
        }
        x request = builder.a();
        Log.getInstance().info("OkHttpCommunicator", "Downloading file " + target.getAbsolutePath());
        HttpResult result = new HttpResult();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        z response;
        try {
            response = w.a(client, request, false).a();
            result.encoding = response.c;
            result.headers = toHeaderMap(response.f);
            if (!response.b()) {
                result.status = HttpResult.ResultStatus.SERVER_ERROR;
                return result;
            }
            long total = response.g.b();
            if (downloadListener == null || downloadListener.shouldAccept(total)) {
                inputStream = response.g.c().d();
                outputStream = new FileOutputStream(target);
                long progress = 0;
                if (downloadListener != null) {
                    downloadListener.onProgress(0, total);
                }
                byte[] buffer = new byte[16384];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    progress += (long) read;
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
            }
            result.status = HttpResult.ResultStatus.SUCCESS;
        } catch (IOException e) {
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

    private static Map<String, String> toHeaderMap(p headers) {
        Map<String, String> map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            Set<String> namesAndValues = headers.a();
            if (namesAndValues != null) {
                for (String key : namesAndValues) {
                    String value = headers.a(key);
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            }
        }
        return map;
    }
}
