package com.framework.core.db.sqlcipher;

public final class HelperFactory
  implements androidx.k.a.c.c_2
{
  private final char[] password;

  public HelperFactory(char[] password)
  {
    this.password = password;
  }

  @Override
  public final androidx.k.a.c a(androidx.k.a.c.b_2 configuration)
  {
    // Every helper built here shares the same password array, passed on without copying.
    return new EncryptedOpenHelper(configuration.a, configuration.b, configuration.c.a, configuration.c, password);
  }
}
