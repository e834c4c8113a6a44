/*
 * Wraps a configuration type name and a SipSessionInfo as a two-property ksoap2 request, with
 * index 0 for the type and 1 for the session. No application or hash property is exposed, and
 * getSignedContent returns null, so computeHash leaves hash unset.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

import com.framework.core.serverapi.request.model.SipSessionInfo;

/**
 * @Note request for configuration of a given type
 */
public final class ConfigurationRequest extends BaseRequest {

  enum Field {

    CONFIGURATION_TYPE("configurationType", PropertyInfo.STRING_CLASS), SESSION("session",
        SipSessionInfo.class);
    String name;
    Class type;

    Field(String name, Class type) {
      this.name = name;
      this.type = type;
    }
  }
  private String configurationType;
  private SipSessionInfo session;

  /**
   * configurationType must be non-null because setProperty calls toString on it; a null session is
   * stored as null.
   */
  public ConfigurationRequest(String configurationType, SipSessionInfo session) {
    setProperty(Field.CONFIGURATION_TYPE.ordinal(), configurationType);
    setProperty(Field.SESSION.ordinal(), session);
  }

  @Override
  public final Object getProperty(int index) {
    // Indexes other than 0 and 1 throw ArrayIndexOutOfBoundsException before the switch runs.
    Field field = Field.values()[index];
    switch (field) {
      case CONFIGURATION_TYPE:
        return configurationType;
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
    propertyInfo.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
  }

  @Override
  public final void setProperty(int index, Object value) {
    Field field = Field.values()[index];
    switch (field) {
      case CONFIGURATION_TYPE:
        configurationType = value.toString();
        break;

      case SESSION:
        // Any value that is not a SipSessionInfo throws ClassCastException.
        session = (SipSessionInfo) value;
        break;
    }
  }

  @Override
  protected final String getSignedContent() {
    // Returning null makes computeHash a no-op for this request.
    return null;
  }
}
