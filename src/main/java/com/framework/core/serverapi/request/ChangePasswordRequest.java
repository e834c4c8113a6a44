package com.framework.core.serverapi.request;

import org.ksoap2.a.i;

import com.framework.core.serverapi.request.model.SipSessionInfo;

/**
 * @Note - request for password change
 */
public final class ChangePasswordRequest extends BaseRequest {

  enum Field {

    /**
     * SESSION carries its model class as the property type instead of i.b.
     */
    NEW_PASSWORD("newPassword", i.b), OLD_PASSWORD("oldPassword",
        i.b), SESSION("session", SipSessionInfo.class);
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

  public ChangePasswordRequest(String newPassword, String oldPassword,
      SipSessionInfo session) {
    // Both passwords must be non-null; session may be null because it is only cast.
    a(Field.NEW_PASSWORD.ordinal(), newPassword);
    a(Field.OLD_PASSWORD.ordinal(), oldPassword);
    a(Field.SESSION.ordinal(), session);
  }

  @Override
  public final Object a(int index) {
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
  public final int a() {
    return Field.values().length;
  }

  @Override
  public final void a(int index, i propertyInfo) {
    propertyInfo.l = Field.values()[index].type;
    propertyInfo.h = Field.values()[index].name;
    // This namespace has no DirectDataContracts suffix, unlike the other requests here.
    propertyInfo.i = "http://schemas.datacontract.org/2004/07/UserServices";
  }

  @Override
  public final void a(int index, Object value) {
    Field field = Field.values()[index];
    switch (field) {
      case NEW_PASSWORD:
        newPassword = value.toString();
        break;

      case OLD_PASSWORD:
        oldPassword = value.toString();
        break;

      case SESSION:
        session = (SipSessionInfo) value;
        break;
    }
  }

  @Override
  public final String getSignedContent() {
    return null;
  }
}
