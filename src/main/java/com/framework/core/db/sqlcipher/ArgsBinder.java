/*
 * Records bound arguments in a SparseArray keyed by bind index instead of binding them to a
 * statement, so they can later be read out as strings. Binding an index again replaces its value.
 * close and clearBindings empty the map for reuse.
 */
package com.framework.core.db.sqlcipher;

import android.util.SparseArray;

import java.io.IOException;

final class ArgsBinder
  implements androidx.sqlite.db.SupportSQLiteProgram
{
  private SparseArray<Object> values = new SparseArray();

  @Override
  public final void bindBlob(int index, byte[] value)
  {
    values.put(index, value);
  }

  @Override
  public final void bindDouble(int index, double value)
  {
    values.put(index, Double.valueOf(value));
  }

  @Override
  public final void bindLong(int index, long value)
  {
    values.put(index, Long.valueOf(value));
  }

  @Override
  public final void bindNull(int index)
  {
    values.put(index, null);
  }

  @Override
  public final void bindString(int index, String value)
  {
    values.put(index, value);
  }

  // Bind indexes start at 1, so the values are read in key order
  final String[] toStringArray()
  {
    // Each value becomes its toString text and null becomes an empty string, so bindLong(1, 5) and
    // bindNull(2) give {"5", ""}.
    String[] strings = new String[values.size()];
    for (int i = 0; i < values.size(); i++)
    {
      if (values.valueAt(i) != null)
        strings[i] = values.valueAt(i).toString();
      else
        strings[i] = "";
    }
    return strings;
  }

  @Override
  public final void close() throws IOException
  {
    values.clear();
  }

  @Override public final void clearBindings() { values.clear(); }
}
