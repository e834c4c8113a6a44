/*
 * Hands out the LockboxDao by calling getGeoNodeDao() on the AppDb from the provider; the DAO
 * comes from the database object rather than being constructed here. The final check rejects a
 * null DAO with NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.db.room.AppDb;
import com.framework.core.db.room.chat.LockboxDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DbDaoFactory implements Factory<LockboxDao> {
  private final LockboxModule module;

  private final Provider<AppDb> appDbProvider;

  public DbDaoFactory(LockboxModule module, Provider<AppDb> appDbProvider) {
    this.module = module;
    this.appDbProvider = appDbProvider;
  }

  @Override
  public LockboxDao get() {
    LockboxDao result = appDbProvider.get().getGeoNodeDao();

    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
