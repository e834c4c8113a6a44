/*
 * Turns the LoggingTrustManager from its provider into an SSLSocketFactory by way of
 * NetworkModule.sslFactory.
 */
package com.framework.core.di;

import com.framework.core.tls.LoggingTrustManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class SslSocketFactoryProvider implements Factory<SSLSocketFactory> {
  private final NetworkModule module;

  private final Provider<LoggingTrustManager> trustManagerProvider;

  public SslSocketFactoryProvider(NetworkModule module, Provider<LoggingTrustManager> trustManagerProvider) {
    this.module = module;
    this.trustManagerProvider = trustManagerProvider;
  }

  @Override
  public SSLSocketFactory get() {
    SSLSocketFactory result = NetworkModule.sslFactory(trustManagerProvider.get());

    // sslFactory returns null when the TLS context cannot be set up. This check then throws
    // NullPointerException, so any value this factory does return is non-null.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
