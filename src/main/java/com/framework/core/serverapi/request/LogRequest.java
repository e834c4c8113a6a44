/*
 * Sends a log level and message as a three-property ksoap2 request, with hash at index 0, level at
 * 1 and message at 2. The constructor fills level and message. computeHash signs level followed by
 * message, and getProperty(0) exposes the result. application is not a property here.
 */
package com.framework.core.serverapi.request;

import java.io.Serializable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * @Note - request for sending log data to the server
 */
public final class LogRequest extends BaseRequest implements Serializable, KvmSerializable {

  /**
   * HASH comes first, so it is serialized before level and message.
   */
  enum Field {

    HASH("hash", PropertyInfo.STRING_CLASS), LEVEL("level", PropertyInfo.STRING_CLASS), MESSAGE("message", PropertyInfo.STRING_CLASS);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String level;
  private String message;

  /**
   * Both arguments must be non-null because setProperty calls toString.
   */
  public LogRequest(String level, String message) {
    setProperty(Field.LEVEL.ordinal(), level);
    setProperty(Field.MESSAGE.ordinal(), message);
  }

  @Override
  public final Object getProperty(int index) {
    // Only indexes 0, 1 and 2 are valid; any other index throws ArrayIndexOutOfBoundsException.
    Field field = Field.values()[index];
    switch (field) {
      case HASH:
        return hash;
      case LEVEL:
        return level;
      case MESSAGE:
        return message;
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

      case LEVEL:
        level = value.toString();
        break;
      case MESSAGE:
        message = value.toString();
        break;
    }
  }

  @Override
  public final String getSignedContent() {
    // Level "INFO" and message "m" give "INFOm"; a null part appears as the text null.
    return level + message;
  }
}
