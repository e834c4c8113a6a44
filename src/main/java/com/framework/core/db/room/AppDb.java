/*
 * Declares the Room database root for the alerts and geo data. Subclasses supply one table clearer
 * and four DAO accessors, and callers fetch each DAO from here instead of building one.
 */
package com.framework.core.db.room;

import androidx.room.RoomDatabase;

import com.framework.core.db.room.chat.AbstractQueryDao;
import com.framework.core.db.room.chat.AlertDao;
import com.framework.core.db.room.chat.GeoDao;
import com.framework.core.db.room.chat.LockboxDao;
import com.framework.core.db.room.chat.TableClearer;

public abstract class AppDb extends RoomDatabase
{
  public abstract TableClearer getTableClearer();

  public abstract AlertDao getAlertDao();

  public abstract LockboxDao getGeoNodeDao();

  public abstract GeoDao getGeoStateDao();

  public abstract AbstractQueryDao getContactDao();
}
