/*
 * Exposes the shared objects of the dependency graph through abstract accessors, and inject fills
 * the fields of a SwnDirect instance. The two default methods only forward to abstract accessors,
 * so an implementation has to supply just the abstract ones.
 */
package com.framework.core.di;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Logger;
import com.framework.core.tls.http.HttpCommunicator;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.sip2.SipService;

import javax.net.ssl.SSLSocketFactory;

public interface AppComponent {
    Logger appState();

    ServerApiClient apiService();

    SipService sharedPrefs();

    HttpCommunicator httpClient();

    HttpCommunicator okHttpClient();

    SSLSocketFactory sslSocketFactory();

    void inject(SwnDirect target);

    /**
     * The names callers use: logger() is appState(), getSslSocketFactory() is sslSocketFactory().
     */
    default Logger logger() {
        return appState();
    }

    default SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory();
    }
}
