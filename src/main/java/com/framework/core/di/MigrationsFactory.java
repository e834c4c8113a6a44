/*
 * Dagger factory that supplies the Migration array by passing a Logger to
 * DatabaseModule.provideMigrations.
 */
package com.framework.core.di;

import androidx.room.migration.Migration;

import com.framework.core.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class MigrationsFactory implements Factory<Migration[]> {
    private final DatabaseModule module;

    private final Provider<Logger> settingsProvider;

    public MigrationsFactory(DatabaseModule module, Provider<Logger> settingsProvider) {
        this.module = module;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Migration[] get() {
        // Each call builds a new array with new migration objects. The array from one call can be
        // passed to AppDatabaseFactory.
        return Preconditions.checkNotNull(DatabaseModule.provideMigrations(settingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
