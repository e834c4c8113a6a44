/*
 * Maps stored column values to Java types; only 1 reads as true, so 2 reads false.
 */
package com.framework.core.db.room;

import java.util.Date;

public final class TypeConverters
{
  public static Date toDate(long millis)
  {
    return new Date(millis);
  }

  public static boolean toBoolean(int value)
  {
    return value == 1;
  }
}
