/*
 * Builds a three-property ksoap2 request for an email address, with index order application,
 * emailAddress, hash. The constructor sets only the address. application is expected from
 * setApplication, and hash from computeHash, which signs application followed by the address.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

/**
 * @Note class for email request
 */
public final class EmailRequest extends BaseRequest {

  /**
   * Ordinals 0, 1 and 2 are the indexes all accessors use.
   */
  enum Field {
    APPLICATION("application", PropertyInfo.STRING_CLASS), EMAIL_ADDRESS("emailAddress",
        PropertyInfo.STRING_CLASS), HASH("hash", PropertyInfo.STRING_CLASS);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String emailAddress;

  /**
   * email must be non-null because setProperty calls toString.
   */
  public EmailRequest(String email) {
    setProperty(Field.EMAIL_ADDRESS.ordinal(), email);
  }

  @Override
  public final Object getProperty(int index) {
    Field field = Field.values()[index];
    switch (field) {
      case APPLICATION:
        return application;
      case EMAIL_ADDRESS:
        return emailAddress;
      case HASH:
        return hash;
      default:
        return null;
    }
  }

  @Override
  public final int getPropertyCount() {
    return Field.values().length;
  }

  @Override
  public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo propertyInfo) {
    propertyInfo.type = Field.values()[index].type;
    propertyInfo.name = Field.values()[index].name;
    propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
  }

  @Override
  public final void setProperty(int index, Object value) {
    Field field = Field.values()[index];
    switch (field) {
      case APPLICATION:
        // Setting APPLICATION or HASH through this method also needs a non-null value, for the
        // same toString reason.
        application = value.toString();
        break;

      case EMAIL_ADDRESS:
        emailAddress = value.toString();
        break;

      case HASH:
        hash = value.toString();
        break;
    }
  }

  @Override
  public final String getSignedContent() {
    // With application "app" and email "e" this gives "appe"; if setApplication was never called
    // it gives "nulle".
    return application + emailAddress;
  }
}
