package com.framework.core.serverapi.request;

import java.io.Serializable;

import org.ksoap2.a.g;
import org.ksoap2.a.i;

/**
 * @Note - request for sending log data to the server
 */
public final class LogRequest extends BaseRequest implements Serializable, g {

  enum Field {

    /**
     * HASH is listed first here, so its index is 0; indices differ from one request class to
     * another.
     */
    HASH("hash", i.b), LEVEL("level", i.b), MESSAGE("message", i.b);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String level;
  private String message;

  public LogRequest(String level, String message) {
    // level and message must be non-null because the setter calls toString on them.
    a(Field.LEVEL.ordinal(), level);
    a(Field.MESSAGE.ordinal(), message);
  }

  @Override
  public final Object a(int index) {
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
    return level + message;
  }
}
