/*
 * Builds a six-property ksoap2 login request with username, IP address, port, password,
 * application and hash, in that index order. The constructor fills the first four values through
 * setProperty. setApplication supplies application, and computeHash then signs username, password,
 * application, IP and port. IP address is the only value that may be null, both when set and when
 * signed.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

/**
 * @Note request to login user
 */
public final class LoginRequest extends BaseRequest {

  /**
   * Ordinals 0 to 5 are the property indexes, and the element names come from the strings here,
   * such as "username".
   */
  enum Field {

    USER_NAME("username", PropertyInfo.STRING_CLASS), IP_ADDRESS("ipAddress", PropertyInfo.STRING_CLASS),
    IP_PORT("ipPort", PropertyInfo.STRING_CLASS),
    PASSWORD("password", PropertyInfo.STRING_CLASS), APPLICATION("application", PropertyInfo.STRING_CLASS), HASH(
        "hash", PropertyInfo.STRING_CLASS);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String username;
  private String ipAddress;
  private String ipPort;
  private String password;

  /**
   * username, ipPort and password must be non-null because their cases call toString; ipAddress
   * may be null.
   */
  public LoginRequest(String username, String ipAddress, String ipPort,
      String password) {
    setProperty(Field.USER_NAME.ordinal(), username);
    setProperty(Field.IP_ADDRESS.ordinal(), ipAddress);
    setProperty(Field.IP_PORT.ordinal(), ipPort);
    setProperty(Field.PASSWORD.ordinal(), password);
  }

  @Override
  public final Object getProperty(int index) {
    // Every constant has a case, so the default branch is not reached; a bad index fails earlier
    // in values()[index].
    Field field = Field.values()[index];
    switch (field) {
      case USER_NAME:
        return username;
      case IP_ADDRESS:
        return ipAddress;
      case IP_PORT:
        return ipPort;
      case PASSWORD:
        return password;
      case APPLICATION:
        return application;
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
      case USER_NAME:
        username = value.toString();
        break;

      case IP_ADDRESS:
        // The null check matches getSignedContent, which signs a null address as an empty string.
        ipAddress = value == null ? null : value.toString();
        break;

      case IP_PORT:
        ipPort = value.toString();
        break;

      case PASSWORD:
        password = value.toString();
        break;

      case APPLICATION:
        application = value.toString();
        break;

      case HASH:
        hash = value.toString();
        break;
    }
  }

  @Override
  protected final String getSignedContent() {
    // The order differs from the property order: username "u", password "p", application "a",
    // ipAddress null and port "5060" give "upa5060"; with ipAddress "h" the result is "upah5060".
    return username + password + application + (ipAddress == null ? "" : ipAddress) + ipPort;
  }

  @Override
  public final String toString() {
    // password is left out of this text, while hash is included.
    return "LoginRequest{" + "username='" + username + '\'' + ", ipAddress='"
        + ipAddress + '\'' + ", ipPort='" + ipPort + '\'' + ", application='"
        + application + '\'' + ", hash='" + hash + '\'' + '}';
  }
}
