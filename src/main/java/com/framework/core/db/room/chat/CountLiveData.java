package com.framework.core.db.room.chat;

import android.database.Cursor;

import androidx.j.h;

import java.util.concurrent.Executor;

final class CountLiveData extends androidx.lifecycle.c
{
  private androidx.j.c.b_2 observer;
  final h query;
  final AlertDaoImpl dao;

  CountLiveData(AlertDaoImpl dao, Executor executor, h query)
  {
    super(executor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  public final Object b()
  {
    return queryCount();
  }

  private Integer queryCount()
  {
    // the count is recomputed whenever the alerts table changes
    if (observer == null)
    {
      // Registered only on the first computation; later runs reuse it.
      observer = new CountObserver(this, "alerts");
      dao.database.d_4.a(observer);
    }
    Cursor cursor = dao.database.a(query);
    try
    {
      if ((cursor.moveToFirst()) && (!cursor.isNull(0)))
      {
        Integer count = Integer.valueOf(cursor.getInt(0));
        return count;
      }
      // With no row or a NULL count, the value is null rather than 0.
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
    // The query is shared by every recount, so it is released only here.
    query.a();
  }
}
