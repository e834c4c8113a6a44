/*
 * Holds one name/value pair as a ksoap2-serializable element. The constructor stores both strings
 * through setProperty, and the serializer reads them back by index with getProperty.
 * getPropertyInfo supplies PascalCase element names and the ProvisioningEntities namespace.
 * SipSessionPropertyField's declared order is the shared index, so PropertyName is written before
 * PropertyValue.
 */
package com.framework.core.serverapi.request.model;

import com.framework.core.serverapi.request.BaseRequest;

import org.ksoap2.serialization.PropertyInfo;

public class SipSessionProperty extends BaseRequest {
	private String propertyName;
	private String propertyValue;
	
	/**
	 * Null for name or value throws NullPointerException, because setProperty calls toString.
	 */
	public SipSessionProperty(String name, String value) {
		setProperty(SipSessionPropertyField.PROPERTY_NAME.ordinal(), name); 
		setProperty(SipSessionPropertyField.PROPERTY_VALUE.ordinal(), value);
	}
	
	@Override
	public final Object getProperty(int index) {		
		// Valid indexes are 0 and 1; anything larger throws ArrayIndexOutOfBoundsException from
		// values()[index].
		switch (SipSessionPropertyField.values()[index]) {
		case PROPERTY_NAME:
			return propertyName;
			
		case PROPERTY_VALUE:
			return propertyValue;
			
		default:
			break;
		}
		
		return null;
	}

	@Override
	public final int getPropertyCount() {		
		return SipSessionPropertyField.values().length;
	}

	@Override
	public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo prop) {
		prop.type = SipSessionPropertyField.values()[index].valueType;
		prop.name = SipSessionPropertyField.values()[index].wireName;
		prop.namespace = "http://schemas.datacontract.org/2004/07/SWN.MobileProvisioning.ProvisioningEntities";
	}

	@Override
	public final void setProperty(int index, Object property) {		
		switch (SipSessionPropertyField.values()[index]) {
		case PROPERTY_NAME:
			propertyName = property.toString();
			break;
			
		case PROPERTY_VALUE:
			propertyValue = property.toString();			
			break;									
		default:
			break;
		}
	}
	
	enum SipSessionPropertyField {
		PROPERTY_NAME ("PropertyName", PropertyInfo.STRING_CLASS),
		PROPERTY_VALUE ("PropertyValue", PropertyInfo.STRING_CLASS);
		
		String wireName;
		Class valueType;
		
		SipSessionPropertyField(String name, Class type) {
			this.wireName = name;
			this.valueType = type;
		}
	}

	@Override
	public final String getSignedContent() {		
		return null;
	}
}
