/*
 * Provides a Predicate over SslCertificate values. get() asks the provider for the
 * LoggingTrustManager and wraps it in a CertificateIssuerMatcher, so each call yields a new
 * matcher tied to whatever trust manager the provider returns at that moment.
 */
package com.framework.core.di;

import android.net.http.SslCertificate;

import com.framework.core.tls.CertificateIssuerMatcher;
import com.framework.core.tls.LoggingTrustManager;
import com.framework.core.function.Predicate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CertificateFactory implements Factory<Predicate<SslCertificate>> {
  private final NetworkModule module;

  private final Provider<LoggingTrustManager> trustManagerProvider;

  public CertificateFactory(NetworkModule module, Provider<LoggingTrustManager> trustManagerProvider) {
    this.module = module;
    this.trustManagerProvider = trustManagerProvider;
  }

  @Override
  public Predicate<SslCertificate> get() {
    // The trust manager is fetched on every call, so how often one is built depends on how its
    // provider is bound.
    Predicate<SslCertificate> result = new CertificateIssuerMatcher(trustManagerProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
