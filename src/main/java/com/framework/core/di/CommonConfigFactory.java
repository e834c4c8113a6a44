/*
 * Dagger factory that supplies CommonDependencies by building a new CommonDependenciesBuilder.
 */
package com.framework.core.di;

import com.framework.core.common.config.CommonDependencies;
import com.framework.core.common.config.CommonDependenciesBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CommonConfigFactory implements Factory<CommonDependencies> {
  private final ServiceModule module;

  public CommonConfigFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public CommonDependencies get() {
    // Needs no providers, and each call returns a new instance.
    return Preconditions.checkNotNull(new CommonDependenciesBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
