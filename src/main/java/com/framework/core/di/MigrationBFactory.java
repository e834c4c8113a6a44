/*
 * Provides a Migration backed by OldDirectoryMigration, using the same three inputs as
 * MigrationAFactory: Context, AppStorage and the job logger. Only the concrete class differs
 * between the two, so both can sit side by side in a Set<Migration>.
 */
package com.framework.core.di;

import android.content.Context;

import com.framework.core.common.filestorage.AppStorage;
import com.framework.core.logging.Logger;
import com.framework.core.migration.Migration;
import com.framework.core.migration.files.OldDirectoryMigration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MigrationBFactory implements Factory<Migration> {
  private final MigrationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AppStorage> storageProvider;

  private final Provider<Logger> jobLogProvider;

  public MigrationBFactory(
      MigrationModule module,
      Provider<Context> contextProvider, Provider<AppStorage> storageProvider, Provider<Logger> jobLogProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storageProvider = storageProvider;
    this.jobLogProvider = jobLogProvider;
  }

  @Override
  public Migration get() {
    // The argument order (context, storage, logger) matches the sibling factory, so the two stay
    // interchangeable in shape.
    Migration result = new OldDirectoryMigration(contextProvider.get(), storageProvider.get(), jobLogProvider.get());

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
