/*
 * Builds a five-property ksoap2 request for a password reset: application, emailAddress, hash,
 * newPassword and securityToken, in that index order. The constructor fills the email, new
 * password and token. The new password is trimmed when stored. computeHash signs application,
 * email and token, so the new password is not part of hash.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

/**
 * @Note class for password reset request
 */
public final class PasswordResetRequest extends BaseRequest {

  /**
   * Alphabetical declaration order is also the index and serialized order.
   */
  enum Field {

    APPLICATION("application", PropertyInfo.STRING_CLASS), EMAIL_ADDRESS("emailAddress",
        PropertyInfo.STRING_CLASS), HASH("hash", PropertyInfo.STRING_CLASS), NEW_PASSWORD("newPassword",
        PropertyInfo.STRING_CLASS), SECURITY_TOKEN("securityToken", PropertyInfo.STRING_CLASS);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String emailAddress;
  private String newPassword;
  private String securityToken;

  /**
   * All three arguments must be non-null because each case calls toString.
   */
  public PasswordResetRequest(String emailAddress, String newPassword,
      String securityToken) {
    setProperty(Field.EMAIL_ADDRESS.ordinal(), emailAddress);
    setProperty(Field.NEW_PASSWORD.ordinal(), newPassword);
    setProperty(Field.SECURITY_TOKEN.ordinal(), securityToken);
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
      case NEW_PASSWORD:
        return newPassword;
      case SECURITY_TOKEN:
        return securityToken;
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
        application = value.toString();
        break;

      case EMAIL_ADDRESS:
        emailAddress = value.toString();
        break;

      case HASH:
        hash = value.toString();
        break;

      case NEW_PASSWORD:
        // Surrounding whitespace is dropped, so "  pw  " is stored as "pw".
        newPassword = value.toString().trim();
        break;

      case SECURITY_TOKEN:
        securityToken = value.toString();
        break;
    }
  }

  @Override
  public final String getSignedContent() {
    // Application "a", email "e" and token "t" give "aet"; changing newPassword leaves this text
    // unchanged.
    return application + emailAddress + securityToken;
  }
}
