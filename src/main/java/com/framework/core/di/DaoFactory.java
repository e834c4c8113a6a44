/*
 * Gives Dagger an AlertDao taken from the AppDb that the database provider yields.
 */
package com.framework.core.di;

import com.framework.core.db.room.AppDb;
import com.framework.core.db.room.chat.AlertDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaoFactory implements Factory<AlertDao> {
  private final CommonModule module;

  private final Provider<AppDb> dbProvider;

  public DaoFactory(CommonModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public AlertDao get() {
    // Fetches the database on every call and returns whatever getAlertDao hands back, failing with
    // a NullPointerException if that is null.
    return Preconditions.checkNotNull(
            dbProvider.get().getAlertDao(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
