/*
 * Holds static network recipes: an OkHttpClient builder with fixed timeouts, a TLS
 * SSLSocketFactory wrapping a given trust manager, and a BKS KeyStore loaded from a raw resource.
 * TrustManagerFactory2 passes keyStore's result into LoggingTrustManager. SslSocketFactoryProvider
 * turns that manager into a socket factory through sslFactory, and SslOkHttpFactory installs both
 * on a builder from okHttpBuilder.
 */
package com.framework.core.di;

import android.content.Context;

import com.galtavel.XorDecoder;
import com.framework.core.tls.LoggingTrustManager;
import com.obmerex.nmdirect.R;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;

public final class NetworkModule {

    static SSLSocketFactory sslFactory(LoggingTrustManager trustManager) {
        SSLContext sslContext;

        try {
            sslContext = SSLContext.getInstance("TLS");
            TrustManager[] tm = {trustManager};
            // Null key managers leave key selection to the installed providers, while the one
            // trust manager passed here decides which server chains are accepted.
            sslContext.init(null, tm, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            new StringBuilder().append(e.toString());
            // On failure the method returns null, and SslSocketFactoryProvider's checkNotNull then
            // turns that into a NullPointerException.
            return null;
        }

        return sslContext.getSocketFactory();
    }

    static OkHttpClient.Builder okHttpBuilder() {
        // Both timeouts are 30000 ms, which is 30 seconds each for connecting and for reading.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS);
        // Lets OkHttp retry a request after a connection failure instead of failing at once.
        builder.retryOnConnectionFailure(true);
        return builder;
    }

    static KeyStore keyStore(final Context context) {
        KeyStore store;
        try {
            // BKS is the Bouncy Castle keystore format that Android supports; getInstance throws
            // if no provider offers it.
            store = KeyStore.getInstance("BKS");
            // The pinned keystore raw/direct_crt is not shipped, so it is looked up by name: without
            // it openRawResource throws and the AssertionError below follows.
            InputStream in = context.getResources().openRawResource(context.getResources().getIdentifier("direct_crt", "raw", context.getPackageName()));
            try {
                // Initialize the keystore with the provided trusted certificates
                store.load(in, XorDecoder.decode("BTpaA3xqXw==").toCharArray());
            } finally {
                // Closing in finally releases the resource stream whether load succeeds or throws.
                in.close();
            }
        } catch (Exception e) {
            // All checked and runtime failures are rethrown as AssertionError, which is an Error
            // rather than an Exception, so callers that catch Exception will not intercept it.
            throw new AssertionError(e);
        }
        return store;
    }
}
