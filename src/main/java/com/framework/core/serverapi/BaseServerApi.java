package com.framework.core.serverapi;

import android.text.TextUtils;

import com.framework.core.logging.Logger;
import com.framework.core.soap.ServiceCaller;
import com.framework.core.soap.SoapResult;
import com.framework.core.serverapi.parser.exception.ParseException;
import com.framework.core.serverapi.request.BaseRequest;
import com.framework.core.session.ConfigRepository;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class BaseServerApi {
	private ConfigRepository settings;
	ServiceCaller client;
	protected final Logger session;
	final String appId = "swndirect";
	public final String defaultUrl;
	/** The name ProvisioningRepository reads: the default URL, where a new e-mail address is first validated. */
	public final String url;

	BaseServerApi(ServiceCaller client, ConfigRepository settings, Logger session, String defaultUrl) {
		this.client = client;
		this.settings = settings;
		this.session = session;
		this.defaultUrl = defaultUrl;
		this.url = defaultUrl;
	}

	/**
	 * This is kinda core of client. Every action goes through here. Actions are basically calling webservice's
	 *
	 * @param request given request
	 * @return Soap action http parsed
	 */
	protected final SoapResult sendRequest(BaseRequest request, String requestName) {
		// The provisioning URL is read on every request, so a changed setting applies from the
		// next call on.
		String url = settings.getProvisioningUrl();

		// Fall back to the default url when no provisioning url is configured.
		if (TextUtils.isEmpty(url)) {
			url = defaultUrl;
		}

		return client.invoke(url, buildEnvelope(request, requestName), requestName);
	}

	/**
	 * Builds soap xml body from serializable request
	 *
	 * @param data        serializable data
	 * @param requestName soap request name
	 * @return xml body
	 */
	public static SoapObject buildEnvelope(BaseRequest data, String requestName) {
		// This mutates the passed request. The application name is set before computeHash, so any
		// hash covering it sees the final value.
		data.setApplication("swndirect");
		data.computeHash();
		final String NAMESPACE = "http://tempuri.org/";
		SoapObject request = new SoapObject(NAMESPACE, requestName);
		PropertyInfo config = new PropertyInfo();
		config.name = "request";
		config.setValue(data);

		config.type = data.getClass();
		request.addProperty(config);
		return request;
	}

	/** The name ProvisioningRepository calls; hands on to buildEnvelope. */
	public static SoapObject buildSoapObject(BaseRequest data, String requestName) {
		return buildEnvelope(data, requestName);
	}

	/**
	 * A non-numeric code surfaces as ParseException rather than NumberFormatException.
	 */
	protected static int parseResultCode(SoapResult rawResponse) {
		SoapObject rawResponseThroughSAXAnnotations = rawResponse.response;
		SoapObject result = (SoapObject) rawResponseThroughSAXAnnotations.getProperty("result");
		try {
			return Integer.parseInt(result.getProperty("code").toString());
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

	/**
	 * Returns the "result" text. Any failure while reading it is rethrown as ParseException.
	 */
	protected static String parseResultText(SoapResult rawResponse) {
		SoapObject rawResponseThroughSAXAnnotations = rawResponse.response;
		try {
			return rawResponseThroughSAXAnnotations.getPropertyAsString("result");
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

}
