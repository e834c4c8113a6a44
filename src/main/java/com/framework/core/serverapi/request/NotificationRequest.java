/*
 * Builds a four-property ksoap2 request naming a SIP session, user and notification type, plus
 * hash, in that index order. setProperty turns null into null before storing, so no constructor
 * argument needs to be non-null. computeHash signs session id, user name and the inherited
 * application.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

/**
 * @Note request to send notification for active user (in session)
 */
public final class NotificationRequest extends BaseRequest {

  /**
   * Indexes 0 to 3 follow this declaration order, and no APPLICATION constant exists here.
   */
  enum Field {

    SIP_SESSION_ID("sipSessionId", PropertyInfo.STRING_CLASS), SIP_USER_NAME("sipUserName",
        PropertyInfo.STRING_CLASS), NOTIFICATION_TYPE("notificationType", PropertyInfo.STRING_CLASS), HASH("hash", PropertyInfo.STRING_CLASS);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String sipSessionId;
  private String sipUserName;
  private String notificationType;

  /**
   * Null arguments are stored as null rather than throwing.
   */
  public NotificationRequest(String sipSessionId,
      String sipUserName, String notificationType) {
    setProperty(Field.SIP_SESSION_ID.ordinal(), sipSessionId);
    setProperty(Field.SIP_USER_NAME.ordinal(), sipUserName);
    setProperty(Field.NOTIFICATION_TYPE.ordinal(), notificationType);
  }

  @Override
  public final Object getProperty(int index) {
    Field field = Field.values()[index];
    switch (field) {
      case SIP_SESSION_ID:
        return sipSessionId;
      case SIP_USER_NAME:
        return sipUserName;
      case NOTIFICATION_TYPE:
        return notificationType;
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
    // Converting once before the switch is what makes every case tolerate null.
    String str_value = value == null ? null : value.toString();
    switch (field) {
      case SIP_SESSION_ID:
        sipSessionId = str_value;
        break;

      case SIP_USER_NAME:
        sipUserName = str_value;
        break;

      case NOTIFICATION_TYPE:
        notificationType = str_value;
        break;

      case HASH:
        hash = str_value;
        break;
    }
  }

  @Override
  protected final String getSignedContent() {
    // application is set through setApplication and is not a Field property, so it enters the
    // signature without being serialized; session "s", user "u" and no application give "sunull".
    return sipSessionId + sipUserName + application;
  }
}
