/*
 * Builds an OkHttpClient from the shared okHttpBuilder settings. When a socket factory is
 * available, it installs that factory together with the LoggingTrustManager so OkHttp checks
 * certificates with this trust manager.
 */
package com.framework.core.di;

import com.framework.core.tls.LoggingTrustManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

public final class SslOkHttpFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  private final Provider<LoggingTrustManager> trustManagerProvider;

  public SslOkHttpFactory(
      NetworkModule module,
      Provider<SSLSocketFactory> sslSocketFactoryProvider, Provider<LoggingTrustManager> trustManagerProvider) {
    this.module = module;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.trustManagerProvider = trustManagerProvider;
  }

  @Override
  public OkHttpClient get() {
    SSLSocketFactory sslSocketFactory = sslSocketFactoryProvider.get();
    LoggingTrustManager trustManager = trustManagerProvider.get();
    OkHttpClient.Builder builder = NetworkModule.okHttpBuilder();

    // When the socket factory is null, the builder keeps OkHttp's default TLS setup and the trust
    // manager goes unused.
    if (sslSocketFactory != null) {
      if (sslSocketFactory == null) {
        throw new NullPointerException("sslSocketFactory == null");
      }
      // A non-null socket factory with a null trust manager is rejected with NullPointerException
      // instead of yielding a partly configured client.
      if (trustManager == null) {
        throw new NullPointerException("trustManager == null");
      }
      // OkHttp takes the trust manager alongside the factory. When both come from the same
      // binding, this is the manager SslSocketFactoryProvider passed into sslFactory.
      builder.sslSocketFactory(sslSocketFactory, trustManager);
    }

    return Preconditions.checkNotNull(builder.build(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
