package com.framework.core.db.sqlcipher;

import java.io.IOException;

import net.sqlcipher.database.SQLiteProgram;

/**
 * Binds arguments straight onto a SQLCipher program; indexes are 1-based, as in SQLite.
 */
final class ProgramBinder
  implements androidx.k.a.d
{
  private final SQLiteProgram program;

  ProgramBinder(SQLiteProgram program)
  {
    this.program = program;
  }

  @Override
  public final void a(int index, byte[] value)
  {
    program.bindBlob(index, value);
  }

  @Override
  public final void a(int index, double value)
  {
    program.bindDouble(index, value);
  }

  @Override
  public final void a(int index, long value)
  {
    program.bindLong(index, value);
  }

  @Override
  public final void a(int index)
  {
    program.bindNull(index);
  }

  @Override
  public final void a(int index, String value)
  {
    program.bindString(index, value);
  }

  @Override
  public final void close() throws IOException
  {
    // Closing the binder closes the wrapped program, so the binder owns its lifetime.
    program.close();
  }
}
