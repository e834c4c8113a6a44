/*
 * Dagger factory that supplies a String.
 */
package com.framework.core.di;

import com.galtavel.XorDecoder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConfigStringFactory implements Factory<String> {
  private final ServiceModule module;

  public ConfigStringFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // Runs a fixed encoded literal through XorDecoder.decode on every call and returns the result.
    return Preconditions.checkNotNull(XorDecoder.decode("BTpaVicrDjoc"), "Cannot return null from a non-@Nullable @Provides method");
  }
}
