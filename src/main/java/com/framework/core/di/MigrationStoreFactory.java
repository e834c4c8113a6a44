/*
 * Builds the MigrationRunner, which receives the whole set of Migration objects along with a
 * SharedPreferences file, the ConfigRepository and the job logger. get() fetches each dependency,
 * opens the "migration" preferences from the Context, and hands everything to the runner's
 * constructor.
 */
package com.framework.core.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.framework.core.session.ConfigRepository;
import com.framework.core.logging.Logger;
import com.framework.core.migration.Migration;
import com.framework.core.migration.MigrationRunner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

public final class MigrationStoreFactory implements Factory<MigrationRunner> {
  private final MigrationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Set<Migration>> migrationsProvider;

  private final Provider<ConfigRepository> configProvider;

  private final Provider<Logger> jobLogProvider;

  public MigrationStoreFactory(
      MigrationModule module,
      Provider<Context> contextProvider, Provider<Set<Migration>> migrationsProvider, Provider<ConfigRepository> configProvider, Provider<Logger> jobLogProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.migrationsProvider = migrationsProvider;
    this.configProvider = configProvider;
    this.jobLogProvider = jobLogProvider;
  }

  @Override
  public MigrationRunner get() {
    Context context = contextProvider.get();
    // Each element is a Migration such as those from MigrationAFactory and MigrationBFactory. An
    // empty set is passed through unchanged.
    Set<Migration> migrations = migrationsProvider.get();
    ConfigRepository config = configProvider.get();
    Logger jobLog = jobLogProvider.get();
    // MODE_PRIVATE keeps the file readable only by this app. The name "migration" must stay
    // stable, or anything written under it earlier would no longer be read.
    SharedPreferences sp = context.getSharedPreferences("migration", Context.MODE_PRIVATE);
    MigrationRunner result = new MigrationRunner(migrations, sp, config, jobLog);

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
