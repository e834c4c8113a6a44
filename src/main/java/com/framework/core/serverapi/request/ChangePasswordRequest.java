/*
 * Carries a new password, the old password and a SipSessionInfo as a three-property ksoap2
 * request, with Field ordinals serving as the property indexes in declaration order. It exposes
 * neither application nor hash as properties. getSignedContent returns null, so computeHash skips
 * signing and hash stays unset.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

import com.framework.core.serverapi.request.model.SipSessionInfo;

/**
 * @Note - request for password change
 */
public final class ChangePasswordRequest extends BaseRequest {

  /**
   * NEW_PASSWORD, OLD_PASSWORD, SESSION is the index order (0, 1, 2) that getProperty, setProperty
   * and getPropertyInfo share.
   */
  enum Field {

    NEW_PASSWORD("newPassword", PropertyInfo.STRING_CLASS), OLD_PASSWORD("oldPassword",
        PropertyInfo.STRING_CLASS), SESSION("session", SipSessionInfo.class);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String newPassword;
  private String oldPassword;
  private SipSessionInfo session;

  /**
   * Both password arguments must be non-null because setProperty calls toString on them; session
   * may be null, since casting null succeeds.
   */
  public ChangePasswordRequest(String newPassword, String oldPassword,
      SipSessionInfo session) {
    setProperty(Field.NEW_PASSWORD.ordinal(), newPassword);
    setProperty(Field.OLD_PASSWORD.ordinal(), oldPassword);
    setProperty(Field.SESSION.ordinal(), session);
  }

  @Override
  public final Object getProperty(int index) {
    Field field = Field.values()[index];
    switch (field) {
      case NEW_PASSWORD:
        return newPassword;
      case OLD_PASSWORD:
        return oldPassword;
      case SESSION:
        return session;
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
    // This namespace differs from the one the other requests in this package set.
    propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/UserServices";
  }

  @Override
  public final void setProperty(int index, Object value) {
    Field field = Field.values()[index];
    switch (field) {
      case NEW_PASSWORD:
        newPassword = value.toString();
        break;

      case OLD_PASSWORD:
        oldPassword = value.toString();
        break;

      case SESSION:
        // A value that is not a SipSessionInfo throws ClassCastException.
        session = (SipSessionInfo) value;
        break;
    }
  }

  @Override
  public final String getSignedContent() {
    return null;
  }
}
