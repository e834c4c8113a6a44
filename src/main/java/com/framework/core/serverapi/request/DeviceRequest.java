/*
 * Sends a device identifier, a SipSessionPropertyList and a SipSessionInfo as a three-property
 * ksoap2 request. Field ordinals give the index order deviceId, properties, session, and all three
 * accessors translate an index through Field.values(). No hash is exposed, and getSignedContent
 * returns null, so computeHash does nothing here.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

import com.framework.core.serverapi.request.model.SipSessionInfo;
import com.framework.core.serverapi.request.model.SipSessionPropertyList;

/**
 * @Note request with device id and properties for a session
 */
public final class DeviceRequest extends BaseRequest {

  /**
   * The PROPERTIES and SESSION types are model classes rather than strings, so getPropertyInfo
   * hands ksoap2 their class objects.
   */
  enum Field {

    DEVICE_ID("deviceId", PropertyInfo.STRING_CLASS), PROPERTIES("properties",
        SipSessionPropertyList.class), SESSION("session",
        SipSessionInfo.class);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String deviceId;
  private SipSessionPropertyList properties;
  private SipSessionInfo session;

  /**
   * deviceId must be non-null because its case calls toString; properties and session may be null,
   * since the casts accept null.
   */
  public DeviceRequest(String deviceId,
      SipSessionPropertyList properties, SipSessionInfo session) {
    setProperty(Field.DEVICE_ID.ordinal(), deviceId);
    setProperty(Field.PROPERTIES.ordinal(), properties);
    setProperty(Field.SESSION.ordinal(), session);
  }

  @Override
  public final Object getProperty(int index) {
    // An index of 3 or more, or a negative one, throws ArrayIndexOutOfBoundsException.
    Field field = Field.values()[index];
    switch (field) {
      case DEVICE_ID:
        return deviceId;
      case PROPERTIES:
        return properties;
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

  /**
   * The properties parameter is the ksoap2 Hashtable argument and is unrelated to the properties
   * field.
   */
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
      case DEVICE_ID:
        deviceId = value.toString();
        break;

      case PROPERTIES:
        // A value of another type throws ClassCastException.
        properties = (SipSessionPropertyList) value;
        break;

      case SESSION:
        session = (SipSessionInfo) value;
        break;
    }
  }

  @Override
  protected final String getSignedContent() {
    // No signature is produced, so hash stays unset.
    return null;
  }
}
