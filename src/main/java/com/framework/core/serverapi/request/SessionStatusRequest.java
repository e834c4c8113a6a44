/*
 * Builds a ksoap2 request that pairs a SIP session description with a list of status updates, both
 * sent as nested objects. The constructor stores them through setProperty, and the serializer
 * reads them back by index. SessionStatusField supplies the SipSessionInfo and DirectStatusList
 * classes as the element types, and its declared order fixes the element order on the wire.
 */
package com.framework.core.serverapi.request;

import com.framework.core.serverapi.request.model.DirectStatusList;
import com.framework.core.serverapi.request.model.SipSessionInfo;

import org.ksoap2.serialization.PropertyInfo;

public final class SessionStatusRequest extends BaseRequest {
	private SipSessionInfo session;
	private DirectStatusList statusUpdates;

	public SessionStatusRequest(SipSessionInfo session,
			DirectStatusList statusUpdates) {
		// Unlike the string-based requests, values are stored by cast rather than by toString, so
		// null is accepted and a wrong type throws ClassCastException.
		setProperty(SessionStatusField.SESSION.ordinal(), session);
		setProperty(SessionStatusField.STATUS_UPDATES.ordinal(), statusUpdates);
	}
	
	@Override
	public final Object getProperty(int index) {		
		switch (SessionStatusField.values()[index]) {			
		case SESSION:
			return session;
			
		case STATUS_UPDATES:
			return statusUpdates;
			
		default:
			break;
		}
		
		return null;
	}

	@Override
	public final int getPropertyCount() {
		return SessionStatusField.values().length;
	}

	@Override
	public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo prop) {
		prop.name = SessionStatusField.values()[index].wireName;
		prop.type = SessionStatusField.values()[index].valueType;
		prop.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";		
	}

	@Override
	public final void setProperty(int index, Object property) {
		switch(SessionStatusField.values()[index]) {			
		case SESSION:
			session = (SipSessionInfo) property;
			break;
			
		case STATUS_UPDATES:
			statusUpdates = (DirectStatusList) property;
			break;
									
		default:
			break;
		}
	}
	
	enum SessionStatusField {		
		SESSION ("session", SipSessionInfo.class),
		STATUS_UPDATES ("statusUpdates", DirectStatusList.class);
				
		/*
		 * wireName - The XML tag name of the this property in the wire
		 * valueType - SOAP type of this property
		 */		
		String wireName; 
		Class valueType;
				
		SessionStatusField (String value, Class type) {
			wireName = value;
			valueType = type;
		}
	}

	@Override
	protected final String getSignedContent() {
		return null;
	}
}
