/*
 * Supplies a ServiceCaller created with its no-argument constructor. It needs no dependencies, so
 * every get() call returns a fresh, independent instance.
 */
package com.framework.core.di;

import com.framework.core.soap.ServiceCaller;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkCertFactory implements Factory<ServiceCaller> {
  private final NetworkModule module;

  public NetworkCertFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public ServiceCaller get() {
    ServiceCaller result = new ServiceCaller();

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
