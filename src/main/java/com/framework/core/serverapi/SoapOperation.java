/*
 * Maps each server operation to the SOAP method name string. ServerApiClient passes that string to
 * sendRequest as requestName, and buildEnvelope uses it as the name of the outgoing SoapObject.
 */
package com.framework.core.serverapi;

public enum SoapOperation {
	VALIDATE_NEW_EMAIL("ValidateNewEmail")
	, PROVISION_USER("ProvisionUser")
	, PASSWORD_FORGOT("PasswordForgot")
	, PASSWORD_RESET("PasswordReset")
	, PASSWORD_CHANGE("ChangePassword")
	, VALIDATE_PASSWORD("ValidatePassword")
	, LOG_EVENT("LogEvent")
	, HEARTBEAT("Heartbeat2")
	, GET_DIRECT_ASSETS("GetDirectAssets2")
	, LOGIN("Login2")
	, LOGIN_SSO("LoginWithJwt")
	, GET_CONFIGURABLE_ACCOUNT_SPECIFICS("ConfigurableAccountSpecificsGetAll")
	, SET_SIP_SESSION_DATA_PROPERTY("SipSessionDataPropertySet")
	, REPORT_DIRECT_STATUS_CHANGE("ReportDirectStatusChange")
	, SET_GEOFENCE_ALERT_PREFERENCE("SetGeofenceAlertPreference")
	, GET_DIRECT_USERS("GetDirectUsers")
	, GET_DIRECT_GROUPS("GetDirectGroups")
	, GET_DIRECT_USERS_BY_GROUP("GetDirectUsersByGroup")
	, GET_DIRECT_USERS_BY_NAMES("GetDirectUsersByUsernames")
	, UPDATE_GEO_ALERT_SETTINGS("SetGeofenceAlertPreference");
	;

	/**
	 * UPDATE_GEO_ALERT_SETTINGS and SET_GEOFENCE_ALERT_PREFERENCE both hold
	 * SetGeofenceAlertPreference here, so they call the same server method.
	 */
	public String soapMethodName;

	/** The name ProvisioningRepository reads; the same value as soapMethodName. */
	public String operationName;

	/**
	 * Both fields get the same string, so they start equal for every constant.
	 */
	SoapOperation(String soapMethodName) {
		this.soapMethodName = soapMethodName;
		this.operationName = soapMethodName;
	}
}
