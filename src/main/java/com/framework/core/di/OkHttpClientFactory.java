/*
 * Provides a plain OkHttpClient built from NetworkModule.okHttpBuilder, with its 30-second
 * timeouts and retry setting but none of the TLS setup that SslOkHttpFactory adds.
 */
package com.framework.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public OkHttpClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    OkHttpClient result = NetworkModule.okHttpBuilder().build();

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
