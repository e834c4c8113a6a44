/*
 * Supplies an AlertMapper built around the AlertTypeMapper that its provider returns. Each get()
 * call fetches a fresh value from the provider and constructs a new mapper.
 */
package com.framework.core.di;

import com.framework.core.alert2.AlertMapper;
import com.framework.core.alert2.AlertTypeMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppConfigFactory implements Factory<AlertMapper> {
  private final CommonModule module;

  private final Provider<AlertTypeMapper> settingsProvider;

  public AppConfigFactory(CommonModule module, Provider<AlertTypeMapper> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public AlertMapper get() {
    AlertMapper result = new AlertMapper(settingsProvider.get());

    // checkNotNull throws NullPointerException with this message if result is null. Here the value
    // comes straight from a constructor, so the check always passes.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
