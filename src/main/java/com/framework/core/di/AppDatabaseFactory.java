/*
 * Dagger factory that builds the AppDb. Each get call first gets a Context and the Migration array
 * from their providers and then passes both to DatabaseModule.provideDatabase. The stored module
 * instance is not read by get.
 */
package com.framework.core.di;

import android.content.Context;

import androidx.room.migration.Migration;

import com.framework.core.db.room.AppDb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class AppDatabaseFactory implements Factory<AppDb> {
    private final DatabaseModule module;

    private final Provider<Context> contextProvider;

    private final Provider<Migration[]> migrationsProvider;

    public AppDatabaseFactory(DatabaseModule module, Provider<Context> contextProvider,
                              Provider<Migration[]> migrationsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.migrationsProvider = migrationsProvider;
    }

    @Override
    public AppDb get() {
        // Each call builds a new AppDb, because nothing here caches it. If provideDatabase ever
        // returned null, checkNotNull would throw NullPointerException with this message.
        return Preconditions.checkNotNull(DatabaseModule.provideDatabase(contextProvider.get(), migrationsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
