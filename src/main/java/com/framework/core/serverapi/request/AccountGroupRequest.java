package com.framework.core.serverapi.request;

import org.ksoap2.a.i;

/**
 * @Note request with account and group data
 */
public final class AccountGroupRequest extends BaseRequest {

  enum Field {

    /**
     * ACCOUNT_ID uses i.d while the other properties use i.b; its value is a Long.
     */
    ACCOUNT_ID("accountId", i.d), APPLICATION("application",
        i.b), EMAIL_ADDRESS("emailAddress", i.b), GROUP_NAME("groupName",
        i.b), HASH("hash", i.b), PASSWORD("password", i.b), SECURITY_TOKEN(
        "securityToken", i.b);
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

  public AccountGroupRequest(Long accountId, String emailAddress,
      String groupName, String password, String securityToken) {
    // All arguments must be non-null because each passes through toString in the setter.
    a(Field.ACCOUNT_ID.ordinal(), accountId);
    a(Field.EMAIL_ADDRESS.ordinal(), emailAddress);
    a(Field.GROUP_NAME.ordinal(), groupName);
    a(Field.PASSWORD.ordinal(), password);
    a(Field.SECURITY_TOKEN.ordinal(), securityToken);
  }

  @Override
  public final Object a(int index) {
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
  public final int a() {
    return Field.values().length;
  }

  @Override
  public final void a(int index, i propertyInfo) {
    propertyInfo.l = Field.values()[index].type;
    propertyInfo.h = Field.values()[index].name;
    propertyInfo.i = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
  }

  @Override
  public final void a(int index, Object value) {
    Field field = Field.values()[index];
    switch (field) {
      case ACCOUNT_ID:
        // Going through toString accepts a Long or a numeric String, so "42" becomes 42L. Text
        // that is not a long throws NumberFormatException.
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
    // accountId is rendered in decimal at the front. For example, 42, "a", "e", "g", "p" and "t"
    // sign "42aegpt". Call setApplication first.
    return accountId + application + emailAddress + groupName + password
        + securityToken;
  }
}
