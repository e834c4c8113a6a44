/*
 * Adapts a SQLCipher SQLiteStatement to Room's SupportSQLiteStatement, so shared statements and
 * insertion adapters can run on an encrypted database. Every bind and execute call forwards
 * unchanged to the wrapped statement, keeping its 1-based indexes and return values.
 */
package com.framework.core.db.sqlcipher;

import java.io.IOException;

import net.sqlcipher.database.SQLiteStatement;

final class StatementBinder
  implements androidx.sqlite.db.SupportSQLiteStatement
{
  private final SQLiteStatement statement;

  StatementBinder(SQLiteStatement statement)
  {
    this.statement = statement;
  }

  @Override
  public final void bindBlob(int index, byte[] value)
  {
    statement.bindBlob(index, value);
  }

  @Override
  public final void bindDouble(int index, double value)
  {
    statement.bindDouble(index, value);
  }

  @Override
  public final void bindLong(int index, long value)
  {
    statement.bindLong(index, value);
  }

  @Override
  public final void bindNull(int index)
  {
    statement.bindNull(index);
  }

  @Override
  public final void bindString(int index, String value)
  {
    statement.bindString(index, value);
  }

  @Override
  public final void close() throws IOException
  {
    statement.close();
  }

  @Override
  public final int executeUpdateDelete()
  {
    // Returns the count of changed rows, which Room's delete and update methods pass back to
    // callers.
    return statement.executeUpdateDelete();
  }

  @Override
  public final long executeInsert()
  {
    // Returns the id of the inserted row, which insertAndReturnId hands back.
    return statement.executeInsert();
  }

  @Override public final void clearBindings() { statement.clearBindings(); }
  @Override public final void execute() { statement.execute(); }
  @Override public final long simpleQueryForLong() { return statement.simpleQueryForLong(); }
  @Override public final String simpleQueryForString() { return statement.simpleQueryForString(); }
}
