/*
 * Holds the outcome of one HTTP call: raw body bytes, headers, a status, any caught error, and the
 * charset used to turn the body into text. decodeBody converts the bytes into a String in one of
 * the three BodyEncoding forms.
 */
package com.framework.core.tls.http;

import android.util.Base64;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Map;

public final class HttpResult {
    public byte[] body;
    public Map<String, String> headers;
    public ResultStatus status = ResultStatus.UNKNOWN;
    public Throwable error;
    /**
     * Holds the HTTP response code when filled by OkHttpCommunicator.downloadFile, and stays -1
     * otherwise.
     */
    int encoding = -1;
    Charset charset;

    /**
     * Returns null when there is no body, when f matches no BodyEncoding constant, or when the
     * charset name is unsupported. TEXT decodes with the charset, which must be set whenever body
     * is. BASE64 encodes the bytes to line-wrapped Base64 text. URL_ENCODED decodes with the
     * charset and then URL-decodes as UTF-8, where a malformed escape throws
     * IllegalArgumentException.
     */
    public final String decodeBody(int f) {
        String body2 = null;
        switch (f) {
            case BodyEncoding.TEXT:
                if (this.body == null) {
                    break;
                }
                try {
                    body2 = new String(this.body, this.charset.name());
                    break;
                } catch (IOException e) {
                    break;
                }
            case BodyEncoding.BASE64:
                if (this.body == null) {
                    break;
                }
                body2 = Base64.encodeToString(this.body, Base64.DEFAULT);
                break;
            case BodyEncoding.URL_ENCODED:
                if (this.body == null) {
                    break;
                }
                try {
                    body2 = URLDecoder.decode(new String(this.body, this.charset.name()), "UTF-8");
                    break;
                } catch (IOException e2) {
                    break;
                }
        }
        return body2;
    }

    public enum ResultStatus {
        SUCCESS,
        SERVER_ERROR,
        IO_ERROR,
        UNKNOWN
    }

    public final static class BodyEncoding {
        public static final int TEXT = 1;
        public static final int BASE64 = 2;
        public static final int URL_ENCODED = 3;
        private static final int[] VALUES = {TEXT, BASE64, URL_ENCODED};

        public static int[] values() {
            // A copy is returned so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected BodyEncoding() {
        }
    }
}
