/*
 * Plugs SQLCipher into Room. Each create builds an EncryptedOpenHelper from the configuration's
 * name, callback and callback version, all sharing the one password array given here.
 */
package com.framework.core.db.sqlcipher;

public final class HelperFactory
  implements androidx.sqlite.db.SupportSQLiteOpenHelper.Factory
{
  private final char[] password;

  public HelperFactory(char[] password)
  {
    this.password = password;
  }

  @Override
  public final androidx.sqlite.db.SupportSQLiteOpenHelper create(androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration configuration)
  {
    return new EncryptedOpenHelper(configuration.context, configuration.name, configuration.callback.version, configuration.callback, password);
  }
}
