package com.framework.core.serverapi.request;

import org.ksoap2.a.i;

/*
 * Generate SOAP request blob carrying an e-mail address
 */
public final class EmailRequest2 extends BaseRequest {
	private String emailAddress;
	
	public EmailRequest2(String email) {
		// Only the address is set here; a null address throws NullPointerException from toString()
		// in the setter.
		a(EmailField.EMAIL_ADDRESS.ordinal(), email);
	}
	
	@Override
	public final String getSignedContent() {
		return application + emailAddress;		
	}
	
	@Override
	public final Object a(int index) {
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
	public final int a() {	
		return EmailField.values().length;
	}

	@Override
	public final void a(int index, i prop) {
		prop.l = EmailField.values()[index].valueType;
		prop.h = EmailField.values()[index].wireName;
		prop.i = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
	}

	@Override
	public final void a(int index, Object property) {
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
	
	/**
	 * Declaration order is the index shared by all accessors, so reordering renumbers the
	 * properties.
	 */
	enum EmailField {
		APPLICATION ("application", i.b),
		EMAIL_ADDRESS ("emailAddress", i.b),
		HASH ("hash", i.b);
		
		String wireName;
		Class valueType;
		
		EmailField(String name, Class type) {
			this.wireName = name;
			this.valueType = type;
		}
	}

}
