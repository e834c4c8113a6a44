/*
 * Builds a ksoap2-serializable notification request from a SIP session id, a SIP user name and a
 * notification type. Each value is stored through setProperty, which stringifies it. The
 * serializer reads the three fields plus the inherited hash back by index through getProperty, and
 * getPropertyInfo names each element from NotificationField. NotificationField's declared order is
 * the shared index scheme, so it sets both the valid index range (0 to 3) and the order in which
 * elements are written.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

public final class NotificationRequest2 extends BaseRequest {
	private String sipSessionId;
	private String sipUserName;
	private String notificationType;
		
	/**
	 * The hash is not set here; it can only be reached through setProperty with the HASH index.
	 * Passing null for any argument throws NullPointerException on toString.
	 */
	public NotificationRequest2(String sipSessionId, String sipUserName,
			String notificationType) {
		setProperty(NotificationField.SIP_SESSION_ID.ordinal(), sipSessionId);
		setProperty(NotificationField.SIP_USER_NAME.ordinal(), sipUserName);
		setProperty(NotificationField.NOTIFICATION_TYPE.ordinal(), notificationType);
	}

	@Override
	public final Object getProperty(int index) {		
		switch (NotificationField.values()[index]) {
		case SIP_SESSION_ID:
			return sipSessionId;
			
		case SIP_USER_NAME:
			return sipUserName;
			
		case NOTIFICATION_TYPE:
			return notificationType;
			
		case HASH:
			return hash;
						
		default:
			break;
		}
		
		return null;
	}

	@Override
	public final int getPropertyCount() {		
		return NotificationField.values().length;
	}

	@Override
	public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo prop) {		
		prop.name = NotificationField.values()[index].wireName;
		prop.type = NotificationField.values()[index].valueType;
		prop.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
	}

	@Override
	public final void setProperty(int index, Object property) {		
		switch (NotificationField.values()[index]) {
		
		case SIP_SESSION_ID:
			sipSessionId = property.toString();
			break;
			
		case SIP_USER_NAME:
			sipUserName = property.toString();
			break;
			
		case NOTIFICATION_TYPE:
			notificationType = property.toString();
			break;
			
		case HASH:
			hash = property.toString();
			break;
			
		default:
			break;
		}
	}
	
	enum NotificationField {		
		SIP_SESSION_ID ("sipSessionId", PropertyInfo.STRING_CLASS),
		SIP_USER_NAME ("sipUserName", PropertyInfo.STRING_CLASS),
		NOTIFICATION_TYPE ("notificationType", PropertyInfo.STRING_CLASS),
		HASH ("hash", PropertyInfo.STRING_CLASS);
		
		/*
		 * wireName - The XML tag name of the this property in the wire
		 * valueType - SOAP type of this property
		 */		
		String wireName; 
		Class valueType;
				
		NotificationField (String value, Class type) {
			wireName = value;
			valueType = type;
		}
	}

	@Override
	protected final String getSignedContent() {		
		return sipSessionId + sipUserName + application;
	}
}
