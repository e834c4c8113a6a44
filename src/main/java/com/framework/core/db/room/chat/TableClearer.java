/*
 * Clears alerts, then geo nodes; subclasses supply both deletes and may wrap the pair.
 */
package com.framework.core.db.room.chat;

public abstract class TableClearer
{
  public void clearAllTables()
  {
    clearAlerts();
    clearGeoNodes();
  }

  abstract void clearAlerts();

  abstract void clearGeoNodes();
}
