/*
 * Describes a SIP session (domain, numeric id, user name and application) as a ksoap2-serializable
 * element. Values are stored through setProperty, with the id parsed from its string form, and are
 * read back by index for the serializer. SipSessionField's declared order sets both the index and
 * the element order. Its elements use the CommonDataContracts namespace, unlike the
 * DirectDataContracts requests.
 */
package com.framework.core.serverapi.request.model;

import com.framework.core.serverapi.request.BaseRequest;

import org.ksoap2.serialization.PropertyInfo;

public final class SipSessionInfo extends BaseRequest {
	private String sipSessionDomain;
	private int sipSessionId;
	private String sipUserName;
	
	public SipSessionInfo(String sipSessionDomain, int sipSessionId,
			String sipUserName, String application) {
		setProperty(SipSessionField.SIP_SESSION_DOMAIN.ordinal(), sipSessionDomain);
		setProperty(SipSessionField.SIP_SESSION_ID.ordinal(), sipSessionId);
		setProperty(SipSessionField.SIP_USER_NAME.ordinal(), sipUserName);
		// Application is set through the inherited setApplication, not through setProperty's
		// APPLICATION case.
		setApplication(application);
	}
	
	@Override
	public final Object getProperty(int index) {		
		switch (SipSessionField.values()[index]) {
		case APPLICATION:
			return application;
			
		case SIP_SESSION_DOMAIN:
			return sipSessionDomain;
			
		case SIP_SESSION_ID:
			return sipSessionId;
			
		case SIP_USER_NAME:
			return sipUserName;
			
		default:
			break;
		}		
		return null;
	}

	@Override
	public final int getPropertyCount() {		
		return SipSessionField.values().length;
	}

	@Override
	public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo prop) {
		prop.type = SipSessionField.values()[index].valueType;
		prop.name = SipSessionField.values()[index].wireName;
		prop.namespace = "http://schemas.datacontract.org/2004/07/UserServices.CommonDataContracts";
	}

	@Override
	public final void setProperty(int index, Object property) {
		switch (SipSessionField.values()[index]) {
		case APPLICATION:
			application = property.toString();
			break;
			
		case SIP_SESSION_DOMAIN:
			sipSessionDomain = property.toString();
			break;
			
		case SIP_SESSION_ID:
			// The int goes through toString and back, so an Integer 7 or the string "7" both store
			// 7, while a non-numeric string throws NumberFormatException.
			sipSessionId = Integer.parseInt(property.toString());
			break;
			
		case SIP_USER_NAME:
			sipUserName = property.toString();
			break;						
		default:
			break;
		}
	}
	
	enum SipSessionField {
		APPLICATION ("application", PropertyInfo.STRING_CLASS),
		SIP_SESSION_DOMAIN ("sip_session_domain", PropertyInfo.STRING_CLASS),
		SIP_SESSION_ID ("sip_session_id", PropertyInfo.INTEGER_CLASS),
		SIP_USER_NAME ("sip_username", PropertyInfo.STRING_CLASS);
		
		String wireName;
		Class valueType;
		
		SipSessionField(String name, Class type) {
			this.wireName = name;
			this.valueType = type;
		}		
	}

	@Override
	public final String getSignedContent() {		
		return null;
	}	
}
