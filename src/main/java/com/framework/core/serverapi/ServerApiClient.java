/*
 * Wraps each server operation in one method: it builds a request object from the arguments, sends
 * it through the inherited sendRequest under the SOAP method name held by a SoapOperation
 * constant, and turns the reply into a result. sendRequest posts to the provisioning URL from
 * ConfigRepository, or to defaultUrl when that URL is empty. Replies are decoded in four ways:
 * XmlResponseParser on the raw body text, one of three parser fields on the SoapObject, direct
 * property reads, or the inherited parseResultCode and parseResultText. Methods tied to a SIP
 * session first wrap the user name, session id and domain, together with the inherited appId, in a
 * SipSessionInfo.
 */
package com.framework.core.serverapi;

import com.framework.core.logging.Logger;
import com.framework.core.soap.ServiceCaller;
import com.framework.core.soap.SoapResult;
import com.framework.core.serverapi.parser.LoginResponseParser;
import com.framework.core.serverapi.parser.ParserPlaceholder;
import com.framework.core.serverapi.parser.ServerResponseParser;
import com.framework.core.serverapi.parser.StatusParser;
import com.framework.core.serverapi.parser.XmlResponseParser;
import com.framework.core.serverapi.request.AccountGroupRequest;
import com.framework.core.serverapi.request.ChangePasswordRequest;
import com.framework.core.serverapi.request.ConfigurationRequest;
import com.framework.core.serverapi.request.DeviceRequest;
import com.framework.core.serverapi.request.EmailRequest;
import com.framework.core.serverapi.request.HeartbeatRequest;
import com.framework.core.serverapi.request.LogRequest;
import com.framework.core.serverapi.request.LoginRequest;
import com.framework.core.serverapi.request.LoginRequest2;
import com.framework.core.serverapi.request.NotificationRequest;
import com.framework.core.serverapi.request.NotificationRequest2;
import com.framework.core.serverapi.request.PasswordResetRequest;
import com.framework.core.serverapi.request.SessionStatusRequest;
import com.framework.core.serverapi.request.TokenRequest;
import com.framework.core.serverapi.request.model.DirectStatus;
import com.framework.core.serverapi.request.model.DirectStatusList;
import com.framework.core.serverapi.request.model.SipSessionInfo;
import com.framework.core.serverapi.request.model.SipSessionProperty;
import com.framework.core.serverapi.request.model.SipSessionPropertyList;
import com.framework.core.serverapi.response.LoginResponse;
import com.framework.core.serverapi.response.NameValuePair;
import com.framework.core.serverapi.response.PasswordChangeResponse;
import com.framework.core.serverapi.response.PasswordForgotResponse;
import com.framework.core.serverapi.response.PasswordResetResponse;
import com.framework.core.serverapi.response.ProvisionUserResponse;
import com.framework.core.serverapi.response.ResponsePlaceholder;
import com.framework.core.serverapi.response.ServerResponse;
import com.framework.core.serverapi.response.StatusResponse;
import com.framework.core.serverapi.response.ValidatePasswordResponse;
import com.framework.core.serverapi.status.StatusReportInfo;
import com.framework.core.session.ConfigRepository;

import org.ksoap2.serialization.SoapObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServerApiClient extends BaseServerApi {

	/**
	 * Used by both login and loginWithJwt, so both kinds of sign-in come back as the same
	 * LoginResponse type.
	 */
	private final LoginResponseParser loginParser = new LoginResponseParser();

	/**
	 * Within this class it is used only by setSipSessionDataProperty.
	 */
	private final StatusParser sipSessionParser = new StatusParser();

	/**
	 * Used by getConfigurableAccountSpecifics to turn the SoapObject reply into a ServerResponse.
	 */
	private final ServerResponseParser accountSpecificsParser = new ServerResponseParser();

	/**
	 * Builds a new mutable map on every call with a single User-Agent entry, so a caller can add
	 * headers without changing what other callers get.
	 */
	public static Map<String, String> defaultHeaders() {
		HashMap<String, String> map = new HashMap<>();
		map.put("User-Agent", "SWNDirect-Android");
		return map;
	}

	/**
	 * The parameter order differs from the super constructor's; defaultUrl is passed last there
	 * and becomes the fallback target whenever settings hold no provisioning URL.
	 */
	public ServerApiClient(ServiceCaller client, String defaultUrl, ConfigRepository settings, Logger session) {
		super(client, settings, session, defaultUrl);
	}

	/**
	 * The arguments reach AccountGroupRequest in a different order from this method's parameters:
	 * email second, then group and temporary password, with the token last. The reply body text is
	 * parsed by a new XmlResponseParser.
	 */
	public final ProvisionUserResponse provisionUser(long accountId, String accountGroup, String Token, String Email, String temporaryPassword) throws RuntimeException {
		AccountGroupRequest _request = new AccountGroupRequest(accountId, Email, accountGroup, temporaryPassword, Token);
		SoapResult result = sendRequest(_request, SoapOperation.PROVISION_USER.soapMethodName);
		XmlResponseParser parser = new XmlResponseParser();
		ProvisionUserResponse response = parser.parseProvisionUser(result.body);
		return response;
	}

	public final PasswordForgotResponse passwordForgot(String email) {
		EmailRequest _request = new EmailRequest(email);
		SoapResult result = sendRequest(_request, SoapOperation.PASSWORD_FORGOT.soapMethodName);
		XmlResponseParser parser = new XmlResponseParser();
		PasswordForgotResponse result_ = parser.parsePasswordForgot(result.body);
		return result_;

	}

	/**
	 * PasswordResetRequest takes the new password before the token, the reverse of this method's
	 * parameter order.
	 */
	public final PasswordResetResponse resetPassword(String email, String token, String password) {
		PasswordResetRequest _request = new PasswordResetRequest(email, password, token);
		SoapResult result = sendRequest(_request, SoapOperation.PASSWORD_RESET.soapMethodName);
		XmlResponseParser parser = new XmlResponseParser();
		PasswordResetResponse result_ = parser.parsePasswordReset(result.body);
		return result_;
	}

	/**
	 * The caller passes the old password after the new one, and the request keeps that order.
	 */
	public final PasswordChangeResponse changePassword(
			String sipUserName,
			int sipSessionId,
			String sipSessionDomain,
			String password,
			String oldPassword) {

		SipSessionInfo sipSessionInfo = new SipSessionInfo(sipUserName, sipSessionId, sipSessionDomain, appId);
		ChangePasswordRequest _request = new ChangePasswordRequest(password, oldPassword, sipSessionInfo);
		SoapResult result = sendRequest(_request, SoapOperation.PASSWORD_CHANGE.soapMethodName);
		XmlResponseParser parser = new XmlResponseParser();
		PasswordChangeResponse response = parser.parseChangePassword(result.body);
		return response;
	}

	/**
	 * Sends only the user name and password in a LoginRequest2, with no device data, and parses
	 * the body text into a ValidatePasswordResponse.
	 */
	public final ValidatePasswordResponse validatePassword(String username, String password) {
		LoginRequest2 _request = new LoginRequest2(username, password);
		SoapResult result = sendRequest(_request, SoapOperation.VALIDATE_PASSWORD.soapMethodName);
		XmlResponseParser parser = new XmlResponseParser();
		ValidatePasswordResponse response = parser.parseValidatePassword(result.body);
		return response;
	}

	/**
	 * The reply is not read, and callers always get null back.
	 */
	public final ResponsePlaceholder logEvent(String type, String message) {
		SoapResult result = sendRequest(new LogRequest(type, message), SoapOperation.LOG_EVENT.soapMethodName);

		return null;
	}

	/**
	 * The session id arrives here as a String, while the other session-based methods take it as an
	 * int.
	 */
	public final NameValuePair heartbeat(String sipSessionId, String sipUserName, String userInput) {
		HeartbeatRequest rq = new HeartbeatRequest(sipSessionId, sipUserName, userInput);
		SoapResult result = sendRequest(rq, SoapOperation.HEARTBEAT.soapMethodName);
		ParserPlaceholder parser = new ParserPlaceholder();
		SoapObject response = result.response;

		// The safe getters are used so that a field missing from the reply does not throw; the
		// three values go into NameValuePair in the order result, message, ivrUpdate.
		String res = response.getPrimitivePropertySafelyAsString("result");
		String msg = response.getPrimitivePropertySafelyAsString("message");
		String ivrUpdate = response.getPrimitivePropertySafelyAsString("ivrUpdate");

		return new NameValuePair(res,msg,ivrUpdate);
	}

	/**
	 * The device id and device token travel in the same request as the user's credentials.
	 */
	public final LoginResponse login(String userName, String password, String deviceId, String deviceToken) {
		LoginRequest rq = new LoginRequest(userName,password,deviceId,deviceToken);
		SoapResult result = sendRequest(rq, SoapOperation.LOGIN.soapMethodName);

		return loginParser.parse(result.response);
	}

	/**
	 * Sends the JWT under the LoginWithJwt method, then decodes the reply with the same parser as
	 * login.
	 */
	public final LoginResponse loginWithJwt(String jwtToken) {
		TokenRequest rq = new TokenRequest(jwtToken);
		SoapResult result = sendRequest(rq, SoapOperation.LOGIN_SSO.soapMethodName);

		return loginParser.parse(result.response);
	}

	/**
	 * Logs once before the call and once after, and the second log line includes the raw reply
	 * body.
	 */
	public final String setGeofenceAlertPreference(String SipSessionId, String SipSessionDomain,
			String proximityAlertSetting) {
		NotificationRequest notificationRequest = new NotificationRequest(SipSessionId, SipSessionDomain, proximityAlertSetting);
		session.info("ServerApiHelper", "performSetGeofenceAlertPreferenceRequest -> sending geo preference... ");
		SoapResult result = sendRequest(notificationRequest, SoapOperation.SET_GEOFENCE_ALERT_PREFERENCE.soapMethodName);
		session.info("ServerApiHelper", "performSetGeofenceAlertPreferenceRequest -> response " + result.body);
		// Returns the text of the reply's "result" property; any failure to read it is thrown as a
		// ParseException.
		return parseResultText(result);
	}

	public final ServerResponse getConfigurableAccountSpecifics(
			String configurationType,
			String sipUserName,
			int sipSessionId,
			String sipSessionDomain) {

		// Same session wrapper as changePassword, with the configuration type sent alongside it.
		SipSessionInfo sipSessionInfo = new SipSessionInfo(sipUserName, sipSessionId, sipSessionDomain, appId);
		ConfigurationRequest configRequest = new ConfigurationRequest(configurationType, sipSessionInfo);
		SoapResult result = sendRequest(configRequest, SoapOperation.GET_CONFIGURABLE_ACCOUNT_SPECIFICS.soapMethodName);
		ServerResponse res = accountSpecificsParser.parse(result.response);
		return res;
	}

	public final StatusResponse setSipSessionDataProperty(
			String deviceId,
			String sipUserName,
			int sipSessionId,
			String sipSessionDomain,
			Map<String, String> data) {
		// A null data map throws a NullPointerException when keySet is called, before any request
		// is sent.
		SipSessionInfo sipSessionInfo = new SipSessionInfo(sipUserName, sipSessionId, sipSessionDomain, appId);

		SipSessionPropertyList propertyList = new SipSessionPropertyList();

		// Adds one SipSessionProperty per map entry, in the map's own iteration order; an empty
		// map still sends a request, with an empty list.
		for (String key : data.keySet()) {
			propertyList.add(new SipSessionProperty(key, data.get(key)));
		}

		DeviceRequest deviceRequest = new DeviceRequest(deviceId, propertyList, sipSessionInfo);
		SoapResult result = sendRequest(deviceRequest, SoapOperation.SET_SIP_SESSION_DATA_PROPERTY.soapMethodName);
		return sipSessionParser.parse(result.response);
	}

	public final Integer reportDirectStatusChange(
			String sipUserName,
			int sipSessionId,
			String sipSessionDomain,
			List<StatusReportInfo> statusReportInfos) {
		// Each StatusReportInfo becomes one DirectStatus in list order; an empty list still sends
		// a request.
		SipSessionInfo sipSessionInfo = new SipSessionInfo(sipUserName, sipSessionId, sipSessionDomain, appId);
		DirectStatusList statusList = new DirectStatusList();
		for (StatusReportInfo statusInfo : statusReportInfos) {
			DirectStatus status = new DirectStatus(statusInfo);
			statusList.add(status);
		}
		SessionStatusRequest rq = new SessionStatusRequest(sipSessionInfo, statusList);
		session.info("ServerApiHelper", "performReportDirectStatusChangeRequest -> sending... ");
		SoapResult result = sendRequest(rq, SoapOperation.REPORT_DIRECT_STATUS_CHANGE.soapMethodName);
		// Reads result/code from the reply and parses it as an int, so a code of "0" returns 0.
		// Any failure to read or parse it is thrown as a ParseException.
		return parseResultCode(result);
	}

	/** The name GeoRepo calls; hands on to setGeofenceAlertPreference. */
	public final String updateGeoOptIn(String SipSessionId, String SipSessionDomain, String proximityAlertSetting) {
		return setGeofenceAlertPreference(SipSessionId, SipSessionDomain, proximityAlertSetting);
	}

	/** The name GeoOptInRemote calls; hands on to updateGeoAlertSettings. */
	public final void sendGeoOptIn(String SipSessionId, String SipSessionDomain, String proximityAlertSettings) throws Exception {
		updateGeoAlertSettings(SipSessionId, SipSessionDomain, proximityAlertSettings);
	}

	/**
	 * updates geo alert settings
	 * @param SipSessionId user id
	 * @param SipSessionDomain user domain
	 * @param proximityAlertSettings settings
	 * @throws Exception errors
	 */
	public final void updateGeoAlertSettings(String SipSessionId, String SipSessionDomain,
			String proximityAlertSettings) throws Exception {
		// Uses NotificationRequest2 rather than NotificationRequest, under an operation whose
		// method name equals that of SET_GEOFENCE_ALERT_PREFERENCE.
		NotificationRequest2 rq = new NotificationRequest2(SipSessionId, SipSessionDomain,
				proximityAlertSettings);
		// The reply is discarded, so unlike setGeofenceAlertPreference nothing comes back to the
		// caller.
		sendRequest(rq, SoapOperation.UPDATE_GEO_ALERT_SETTINGS.soapMethodName);

	}
}
