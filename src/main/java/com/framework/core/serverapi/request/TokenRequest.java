/*
 * Sends a single token plus its hash as a two-property ksoap2 request, with hash at index 0 and
 * token at index 1. computeHash signs the token alone.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

/**
 * @Note class for token request
 */
public final class TokenRequest extends BaseRequest {

  /**
   * HASH precedes TOKEN, so hash is serialized first.
   */
  enum Field {
    HASH("hash", PropertyInfo.STRING_CLASS), TOKEN("token", PropertyInfo.STRING_CLASS);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String token;

  /**
   * token must be non-null because setProperty calls toString.
   */
  public TokenRequest(String token) {
    setProperty(Field.TOKEN.ordinal(), token);
  }

  @Override
  public final Object getProperty(int index) {
    Field field = Field.values()[index];
    switch (field) {
      case HASH:
        return hash;
      case TOKEN:
        return token;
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
      case HASH:
        hash = value.toString();
        break;

      case TOKEN:
        token = value.toString();
        break;
    }
  }

  @Override
  protected final String getSignedContent() {
    // Only the token is signed, so two requests with the same token get the same hash.
    return token;
  }
}
