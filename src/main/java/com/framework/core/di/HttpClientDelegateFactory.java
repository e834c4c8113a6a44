/*
 * Wraps the OkHttpClient from its provider in a new OkHttpCommunicator and returns it as the
 * HttpCommunicator interface. The body is the same as HttpClientFactory. Which OkHttpClient it
 * wraps depends only on the provider passed to the constructor.
 */
package com.framework.core.di;

import com.framework.core.tls.http.HttpCommunicator;
import com.framework.core.tls.http.OkHttpCommunicator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HttpClientDelegateFactory implements Factory<HttpCommunicator> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  public HttpClientDelegateFactory(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public HttpCommunicator get() {
    HttpCommunicator result = new OkHttpCommunicator(clientProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
