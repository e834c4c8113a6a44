/*
 * Builds a SOAP request that ksoap2 serializes through KvmSerializable, carrying account, email,
 * group, password and security-token values plus the inherited application and hash. The nested
 * Field enum fixes each property's element name, type and index, and getProperty, setProperty and
 * getPropertyInfo all map an index to a Field constant by ordinal. The constructor fills the five
 * caller-supplied values through setProperty. application and hash stay null until setApplication
 * and computeHash run, and computeHash signs getSignedContent, so application should be set before
 * hashing.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

/**
 * @Note request with account and group data
 */
public final class AccountGroupRequest extends BaseRequest {

  /**
   * Ordinals are the property indexes shared by every accessor below, so reordering constants
   * changes both the serialized order and which field each index reads or writes.
   */
  enum Field {

    /**
     * ACCOUNT_ID uses PropertyInfo.LONG_CLASS while the other properties use PropertyInfo.STRING_CLASS; its value is a Long.
     */
    ACCOUNT_ID("accountId", PropertyInfo.LONG_CLASS), APPLICATION("application",
        PropertyInfo.STRING_CLASS), EMAIL_ADDRESS("emailAddress", PropertyInfo.STRING_CLASS), GROUP_NAME("groupName",
        PropertyInfo.STRING_CLASS), HASH("hash", PropertyInfo.STRING_CLASS), PASSWORD("password", PropertyInfo.STRING_CLASS), SECURITY_TOKEN(
        "securityToken", PropertyInfo.STRING_CLASS);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private Long accountId;
  private String emailAddress;
  private String groupName;
  private String password;
  private String securityToken;

  /**
   * Every argument must be non-null, since each setProperty case calls value.toString(); accountId
   * is parsed back from its text, so 42L becomes "42" and then 42 again.
   */
  public AccountGroupRequest(Long accountId, String emailAddress,
      String groupName, String password, String securityToken) {
    setProperty(Field.ACCOUNT_ID.ordinal(), accountId);
    setProperty(Field.EMAIL_ADDRESS.ordinal(), emailAddress);
    setProperty(Field.GROUP_NAME.ordinal(), groupName);
    setProperty(Field.PASSWORD.ordinal(), password);
    setProperty(Field.SECURITY_TOKEN.ordinal(), securityToken);
  }

  @Override
  public final Object getProperty(int index) {
    // An index outside 0..6 throws ArrayIndexOutOfBoundsException here; every constant has a case,
    // so the default branch is not reached.
    Field field = Field.values()[index];
    switch (field) {
      case ACCOUNT_ID:
        return accountId;
      case APPLICATION:
        return application;
      case EMAIL_ADDRESS:
        return emailAddress;
      case GROUP_NAME:
        return groupName;
      case HASH:
        return hash;
      case PASSWORD:
        return password;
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
    // Type and name come from the same Field constant that getProperty uses, so metadata and value
    // always describe the same index.
    propertyInfo.type = Field.values()[index].type;
    propertyInfo.name = Field.values()[index].name;
    propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
  }

  @Override
  public final void setProperty(int index, Object value) {
    Field field = Field.values()[index];
    switch (field) {
      case ACCOUNT_ID:
        // Any object whose toString is a decimal long is accepted; other text throws
        // NumberFormatException.
        accountId = Long.parseLong(value.toString());
        break;

      case APPLICATION:
        application = value.toString();
        break;

      case EMAIL_ADDRESS:
        emailAddress = value.toString();
        break;

      case GROUP_NAME:
        groupName = value.toString();
        break;

      case HASH:
        hash = value.toString();
        break;

      case PASSWORD:
        password = value.toString();
        break;

      case SECURITY_TOKEN:
        securityToken = value.toString();
        break;
    }
  }

  @Override
  public final String getSignedContent() {
    // A null part becomes the text null; for example accountId 7, application "app", email "e",
    // group "g", password "p" and token "t" give "7appegpt".
    return accountId + application + emailAddress + groupName + password
        + securityToken;
  }
}
