/*
 * Builds a five-property ksoap2 request for a session heartbeat: session id, SIP user name,
 * heartbeat time, application and hash, in that index order. Unlike most siblings, setProperty
 * converts null to null instead of calling toString, so any constructor argument may be null.
 * computeHash signs session id, user name and application, leaving heartBeatTime outside the
 * signature.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

/**
 * @Note request to send heartbeat for active session
 */
public final class HeartbeatRequest extends BaseRequest {

  /**
   * Declaration order fixes indexes 0 to 4, which all accessors and the serialized element order
   * share.
   */
  enum Field {

    SIP_SESSION_ID("sipSessionId", PropertyInfo.STRING_CLASS), SIP_USER_NAME("sipUserName",
        PropertyInfo.STRING_CLASS), HEARTBEAT_TIME("heartBeatTime", PropertyInfo.STRING_CLASS), APPLICATION(
        "application", PropertyInfo.STRING_CLASS), HASH("hash", PropertyInfo.STRING_CLASS);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String sipSessionId;
  private String sipUserName;
  private String heartBeatTime;

  /**
   * Any argument may be null, since setProperty checks for null before converting.
   */
  public HeartbeatRequest(String sipSessionId, String sipUserName,
      String heartBeatTime) {
    setProperty(Field.SIP_SESSION_ID.ordinal(), sipSessionId);
    setProperty(Field.SIP_USER_NAME.ordinal(), sipUserName);
    setProperty(Field.HEARTBEAT_TIME.ordinal(), heartBeatTime);
  }

  @Override
  public final Object getProperty(int index) {
    Field field = Field.values()[index];
    switch (field) {
      case SIP_SESSION_ID:
        return sipSessionId;
      case SIP_USER_NAME:
        return sipUserName;
      case HEARTBEAT_TIME:
        return heartBeatTime;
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
    // Converting once before the switch lets every case store null without a NullPointerException.
    String str_value = value == null ? null : value.toString();
    switch (field) {
      case SIP_SESSION_ID:
        sipSessionId = str_value;
        break;

      case SIP_USER_NAME:
        sipUserName = str_value;
        break;

      case HEARTBEAT_TIME:
        heartBeatTime = str_value;
        break;

      case APPLICATION:
        application = str_value;
        break;

      case HASH:
        hash = str_value;
        break;
    }
  }

  @Override
  protected final String getSignedContent() {
    // heartBeatTime is left out, so a new time does not change hash; for example session "s1",
    // user "u" and application "a" give "s1ua", whatever the time.
    return sipSessionId + sipUserName + application;
  }

  @Override
  public final String toString() {
    // Includes hash, so the output shows whether computeHash has run.
    return "HeartbeatRequest{" + "sipSessionId='" + sipSessionId + '\''
        + ", sipUserName='" + sipUserName + '\'' + ", heartBeatTime='"
        + heartBeatTime + '\'' + ", application='" + application + '\''
        + ", hash='" + hash + '\'' + '}';
  }
}
