/*
 * Lets Room open a SQLCipher database through a SupportSQLiteOpenHelper. The outer class holds the
 * name and password, and the nested DbHelper subclasses SQLCipher's open helper and forwards its
 * create, upgrade and open hooks to Room's callback. Every open goes through getWritableDatabase
 * with the stored password. DbHelper hands out one cached DatabaseWrapper around the SQLCipher
 * database until close clears it.
 */
package com.framework.core.db.sqlcipher;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

final class EncryptedOpenHelper
  implements androidx.sqlite.db.SupportSQLiteOpenHelper
{
  private final char[] password;
  private final String databaseName;
  private final EncryptedOpenHelper.DbHelper helper;

  EncryptedOpenHelper(Context context, String name, int version, androidx.sqlite.db.SupportSQLiteOpenHelper.Callback callback, char[] password)
  {
    // SQLCipher's native libraries must be loaded before any database is opened, so this runs
    // before the helper is built.
    SQLiteDatabase.loadLibs(context);
    this.password = password;
    databaseName = name;
    helper = new EncryptedOpenHelper.DbHelper(context, name, version, callback);
  }

  @Override
  public final androidx.sqlite.db.SupportSQLiteDatabase getWritableDatabase()
  {
    return helper.openWritableDatabase(password);
  }

  @Override
  public final void setWriteAheadLoggingEnabled(boolean enabled)
  {
  }

  @Override public final String getDatabaseName() { return databaseName; }
  /**
   * Readers get the same writable, password-opened database.
   */
  @Override public final androidx.sqlite.db.SupportSQLiteDatabase getReadableDatabase() { return getWritableDatabase(); }
  @Override public final void close() { helper.close(); }

  static final class DbHelper extends SQLiteOpenHelper
  {
    private androidx.sqlite.db.SupportSQLiteOpenHelper.Callback callback;
    private DatabaseWrapper wrapper;

    DbHelper(Context context, String name, int version, androidx.sqlite.db.SupportSQLiteOpenHelper.Callback callback)
    {
      // Passes no cursor factory and null for the last argument.
      super(context, name, null, version, null);
      this.callback = callback;
    }

    final androidx.sqlite.db.SupportSQLiteDatabase openWritableDatabase(char[] password)
    {
      // Opening with the password may fire onCreate, onUpgrade and onOpen first. Those calls wrap
      // the database, so the wrapper they built is the one returned here.
      return wrapDatabase(super.getWritableDatabase(password));
    }

    private DatabaseWrapper wrapDatabase(SQLiteDatabase database)
    {
      // Only the first database seen is wrapped; later calls reuse that wrapper until close resets
      // it.
      if (wrapper == null)
        wrapper = new DatabaseWrapper(database);
      return wrapper;
    }

    @Override
    public final void onCreate(SQLiteDatabase database)
    {
      callback.onCreate(wrapDatabase(database));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
      callback.onUpgrade(wrapDatabase(database), oldVersion, newVersion);
    }

    @Override
    public final void onOpen(SQLiteDatabase database)
    {
      callback.onOpen(wrapDatabase(database));
    }

    @Override
    public final synchronized void close()
    {
      super.close();
      // Nothing is wrapped before the first open.
      if (wrapper != null)
      wrapper.close();
      // Clearing the field makes the next open build a new wrapper.
      wrapper = null;
    }
  }
}
