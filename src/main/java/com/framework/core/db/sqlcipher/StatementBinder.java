package com.framework.core.db.sqlcipher;

import java.io.IOException;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Same binding as ProgramBinder, plus execution of the wrapped SQLCipher statement.
 */
final class StatementBinder
  implements androidx.k.a.f
{
  private final SQLiteStatement statement;

  StatementBinder(SQLiteStatement statement)
  {
    this.statement = statement;
  }

  @Override
  public final void a(int index, byte[] value)
  {
    statement.bindBlob(index, value);
  }

  @Override
  public final void a(int index, double value)
  {
    statement.bindDouble(index, value);
  }

  @Override
  public final void a(int index, long value)
  {
    statement.bindLong(index, value);
  }

  @Override
  public final void a(int index)
  {
    statement.bindNull(index);
  }

  @Override
  public final void a(int index, String value)
  {
    statement.bindString(index, value);
  }

  @Override
  public final void close() throws IOException
  {
    statement.close();
  }

  @Override
  public final int a()
  {
    // Returns the number of rows changed by an UPDATE or DELETE.
    return statement.executeUpdateDelete();
  }

  @Override
  public final long b()
  {
    // Returns the row id of the inserted row.
    return statement.executeInsert();
  }
}
