/*
 * Adapts a SQLCipher SQLiteProgram to the SupportSQLiteProgram interface Room drives. Each bind,
 * clear and close passes straight through with the same 1-based index and value, so the binding
 * rules and errors are the program's own.
 */
package com.framework.core.db.sqlcipher;

import java.io.IOException;

import net.sqlcipher.database.SQLiteProgram;

final class ProgramBinder
  implements androidx.sqlite.db.SupportSQLiteProgram
{
  private final SQLiteProgram program;

  ProgramBinder(SQLiteProgram program)
  {
    this.program = program;
  }

  @Override
  public final void bindBlob(int index, byte[] value)
  {
    program.bindBlob(index, value);
  }

  @Override
  public final void bindDouble(int index, double value)
  {
    program.bindDouble(index, value);
  }

  @Override
  public final void bindLong(int index, long value)
  {
    program.bindLong(index, value);
  }

  @Override
  public final void bindNull(int index)
  {
    program.bindNull(index);
  }

  @Override
  public final void bindString(int index, String value)
  {
    program.bindString(index, value);
  }

  @Override
  public final void close() throws IOException
  {
    // Closing the adapter closes the wrapped program, so it must not be used afterward.
    program.close();
  }

  @Override public final void clearBindings() { program.clearBindings(); }
}
