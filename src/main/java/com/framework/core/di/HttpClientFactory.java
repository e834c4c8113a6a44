/*
 * Produces an HttpCommunicator by wrapping the provider's OkHttpClient in a new OkHttpCommunicator
 * on every get() call. Its body matches HttpClientDelegateFactory, so a change to the wrapping in
 * one should be weighed for the other.
 */
package com.framework.core.di;

import com.framework.core.tls.http.HttpCommunicator;
import com.framework.core.tls.http.OkHttpCommunicator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HttpClientFactory implements Factory<HttpCommunicator> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  public HttpClientFactory(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public HttpCommunicator get() {
    HttpCommunicator result = new OkHttpCommunicator(clientProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
