/*
 * Supplies the GeoDao by passing the AppDb from the provider to GeoModule.newGeoDao, which returns
 * the result of the database's getGeoStateDao.
 */
package com.framework.core.di;

import com.framework.core.db.room.AppDb;
import com.framework.core.db.room.chat.GeoDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GeoDaoFactory implements Factory<GeoDao> {
  private final GeoModule geoModule;

  private final Provider<AppDb> dbProvider;

  public GeoDaoFactory(GeoModule geoModule, Provider<AppDb> dbProvider) {
    this.geoModule = geoModule;
    this.dbProvider = dbProvider;
  }

  @Override
  public GeoDao get() {
    // The database is fetched on each call; if it hands back a null DAO, this fails here with a
    // NullPointerException.
    return Preconditions.checkNotNull(
            GeoModule.newGeoDao(dbProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
