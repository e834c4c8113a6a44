/*
 * Creates the LoggingTrustManager around the keystore that NetworkModule.keyStore loads using the
 * injected Context.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.tls.LoggingTrustManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrustManagerFactory2 implements Factory<LoggingTrustManager> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public TrustManagerFactory2(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LoggingTrustManager get() {
    // keyStore throws AssertionError on any load failure, so a keystore problem surfaces here,
    // when the trust manager is first requested, rather than when a connection is made.
    LoggingTrustManager result = new LoggingTrustManager(NetworkModule.keyStore(contextProvider.get()));

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
