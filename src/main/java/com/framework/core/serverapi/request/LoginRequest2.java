/*
 * Builds a ksoap2-serializable login request holding an account id and a password. The constructor
 * routes both values through setProperty. getProperty, getPropertyInfo and getPropertyCount then
 * let the ksoap2 serializer emit one element per LoginField constant, in the constants' declared
 * order. Index i always means LoginField.values()[i], so an index of three or more throws
 * ArrayIndexOutOfBoundsException.
 */
package com.framework.core.serverapi.request;

import org.ksoap2.serialization.PropertyInfo;

/*
 * Generate SOAP request blob for an account login
 */
public final class LoginRequest2 extends BaseRequest {	
	private String accountId;
	private String password;
			
	public LoginRequest2(String accId, String password) {
		setProperty(LoginField.ACCOUNT_ID.ordinal(), accId);
		setProperty(LoginField.PASSWORD.ordinal(), password);
	}
	
	@Override
	public final String getSignedContent() {
		return accountId + password;		
	}
	
	@Override
	public final Object getProperty(int index) {
		switch (LoginField.values()[index]) {
		
		case ACCOUNT_ID:
			return accountId;
		
		case HASH:
			return hash;
			
		case PASSWORD:
			return password;
			
		default:
			break;
		}
		
		return null;
	}

	@Override
	public final int getPropertyCount() {	
		return LoginField.values().length;
	}

	@Override
	public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo prop) {
		prop.type = LoginField.values()[index].valueType;
		prop.name = LoginField.values()[index].wireName;
		prop.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
	}

	@Override
	public final void setProperty(int index, Object property) {
		switch (LoginField.values()[index]) {
		
		case HASH:
			hash = property.toString();
			break;
			
		case ACCOUNT_ID:
			accountId = property.toString();
			break;
			
		case PASSWORD:
			password = property.toString();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Declaration order is the property index, and HASH sits between ACCOUNT_ID and PASSWORD, so
	 * moving a constant reorders the wire elements.
	 */
	enum LoginField {
		ACCOUNT_ID ("accountId", PropertyInfo.STRING_CLASS),		
		HASH ("hash", PropertyInfo.STRING_CLASS),
		PASSWORD ("password", PropertyInfo.STRING_CLASS);
		
		String wireName;
		Class valueType;
		
		LoginField(String name, Class type) {
			this.wireName = name;
			this.valueType = type;
		}
	}
}
