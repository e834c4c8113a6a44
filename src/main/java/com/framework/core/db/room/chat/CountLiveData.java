/*
 * Backs the unviewed-alert count LiveData. Each compute runs the shared query on the supplied
 * executor and returns the first column of the first row, or null when there is no row or the
 * value is NULL. The first compute registers a CountObserver on alerts, whose invalidation
 * triggers the next compute.
 */
package com.framework.core.db.room.chat;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Executor;

final class CountLiveData extends androidx.lifecycle.ComputableLiveData
{
  private androidx.room.InvalidationTracker.Observer observer;
  final RoomSQLiteQuery query;
  final AlertDaoImpl dao;

  CountLiveData(AlertDaoImpl dao, Executor executor, RoomSQLiteQuery query)
  {
    super(executor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object compute()
  {
    return queryCount();
  }

  private Integer queryCount()
  {
    // the count is recomputed whenever the alerts table changes
    if (observer == null)
    {
      observer = new CountObserver(this, "alerts");
      // Added as a weak observer, so the tracker does not keep this object reachable.
      dao.database.getInvalidationTracker().addWeakObserver(observer);
    }
    Cursor cursor = dao.database.query(query);
    try
    {
      if ((cursor.moveToFirst()) && (!cursor.isNull(0)))
      {
        Integer count = Integer.valueOf(cursor.getInt(0));
        return count;
      }
      return null;
    }
    finally
    {
      cursor.close();
    }
  }

  @Override
  protected final void finalize()
  {
    query.release();
  }
}
