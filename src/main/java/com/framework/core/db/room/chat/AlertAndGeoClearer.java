package com.framework.core.db.room.chat;

import androidx.j.e;
import androidx.j.i;
import androidx.k.a.f;

public final class AlertAndGeoClearer extends TableClearer
{
  private final e database;
  private final i deleteAlertsStatement;
  private final i deleteGeoNodesStatement;

  public AlertAndGeoClearer(e database)
  {
    this.database = database;
    deleteAlertsStatement = new i(database)
    {
      @Override
      public final String a()
      {
        return "delete from alerts";
      }
    };
    deleteGeoNodesStatement = new i(database)
    {
      @Override
      public final String a()
      {
        return "delete from geo_nodes";
      }
    };
  }

  @Override
  public final void clearAllTables()
  {
    // d(), f() and e() here bracket both clears, and each clear brackets itself again inside, so
    // the pairs nest.
    database.d();
    try
    {
      super.clearAllTables();
      // Reached only if both clears finish; if either throws, only e() runs.
      database.f();
      return;
    }
    finally
    {
      database.e();
    }
  }

  @Override
  final void clearAlerts()
  {
    // Called on its own, this clears alerts under its own d(), f() and e().
    f statement = deleteAlertsStatement.b();
    database.d();
    try
    {
      statement.a();
      database.f();
      return;
    }
    finally
    {
      database.e();
      deleteAlertsStatement.a(statement);
    }
  }

  @Override
  final void clearGeoNodes()
  {
    f statement = deleteGeoNodesStatement.b();
    database.d();
    try
    {
      statement.a();
      database.f();
      return;
    }
    finally
    {
      database.e();
      deleteGeoNodesStatement.a(statement);
    }
  }
}
