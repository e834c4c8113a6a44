/*
 * Empties the alerts and geo_nodes tables with two reusable delete statements compiled against the
 * same RoomDatabase. Each single-table clear runs in its own transaction. clearAllTables wraps the
 * inherited alerts-then-geo sequence in an outer transaction, so both deletes commit together or,
 * if either throws, both roll back.
 */
package com.framework.core.db.room.chat;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AlertAndGeoClearer extends TableClearer
{
  private final RoomDatabase database;
  private final SharedSQLiteStatement deleteAlertsStatement;
  private final SharedSQLiteStatement deleteGeoNodesStatement;

  public AlertAndGeoClearer(RoomDatabase database)
  {
    this.database = database;
    deleteAlertsStatement = new SharedSQLiteStatement(database)
    {
      @Override
      public final String createQuery()
      {
        return "delete from alerts";
      }
    };
    deleteGeoNodesStatement = new SharedSQLiteStatement(database)
    {
      @Override
      public final String createQuery()
      {
        return "delete from geo_nodes";
      }
    };
  }

  @Override
  public final void clearAllTables()
  {
    // The inner transactions nest inside this one. A failure in either delete skips
    // setTransactionSuccessful here, and endTransaction then rolls back both.
    database.beginTransaction();
    try
    {
      super.clearAllTables();
      database.setTransactionSuccessful();
      return;
    }
    finally
    {
      database.endTransaction();
    }
  }

  @Override
  final void clearAlerts()
  {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it returns for reuse even when the delete throws.
    SupportSQLiteStatement statement = deleteAlertsStatement.acquire();
    database.beginTransaction();
    try
    {
      statement.executeUpdateDelete();
      database.setTransactionSuccessful();
      return;
    }
    finally
    {
      database.endTransaction();
      deleteAlertsStatement.release(statement);
    }
  }

  @Override
  final void clearGeoNodes()
  {
    SupportSQLiteStatement statement = deleteGeoNodesStatement.acquire();
    database.beginTransaction();
    try
    {
      statement.executeUpdateDelete();
      database.setTransactionSuccessful();
      return;
    }
    finally
    {
      database.endTransaction();
      deleteGeoNodesStatement.release(statement);
    }
  }
}
