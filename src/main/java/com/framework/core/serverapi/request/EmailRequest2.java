/*
 * Builds a ksoap2-serializable request that carries an e-mail address. The constructor stores the
 * address through setProperty. The ksoap2 serializer then walks indexes 0 to getPropertyCount()
 * minus one, calling getPropertyInfo for each element's name, type and namespace and getProperty
 * for its value. EmailField's constant order is the index scheme shared by all four methods, so it
 * fixes the element order on the wire.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

/*
 * Generate SOAP request blob carrying an e-mail address
 */
public final class EmailRequest2 extends BaseRequest {
	private String emailAddress;
	
	/**
	 * A null email throws NullPointerException, because setProperty calls toString on it.
	 */
	public EmailRequest2(String email) {
		setProperty(EmailField.EMAIL_ADDRESS.ordinal(), email);
	}
	
	@Override
	public final String getSignedContent() {
		return application + emailAddress;		
	}
	
	@Override
	public final Object getProperty(int index) {
		switch (EmailField.values()[index]) {
		
		case APPLICATION:
			return application;
		
		case EMAIL_ADDRESS:
			return emailAddress;
			
		case HASH:
			return hash;
			
		default:
			break;
		}
		
		return null;
	}

	@Override
	public final int getPropertyCount() {	
		return EmailField.values().length;
	}

	@Override
	public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo prop) {
		prop.type = EmailField.values()[index].valueType;
		prop.name = EmailField.values()[index].wireName;
		prop.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
	}

	@Override
	public final void setProperty(int index, Object property) {
		switch (EmailField.values()[index]) {
		
		case APPLICATION:
			application = property.toString();
			break;
		
		case EMAIL_ADDRESS:
			emailAddress = property.toString();
			break;
			
		case HASH:
			hash = property.toString();
			break;
			
		default:
			break;
		}
	}
	
	enum EmailField {
		APPLICATION ("application", PropertyInfo.STRING_CLASS),
		EMAIL_ADDRESS ("emailAddress", PropertyInfo.STRING_CLASS),
		HASH ("hash", PropertyInfo.STRING_CLASS);
		
		String wireName;
		Class valueType;
		
		EmailField(String name, Class type) {
			this.wireName = name;
			this.valueType = type;
		}
	}

}
