package com.framework.core.serverapi;

import android.text.TextUtils;

import com.framework.core.logging.Logger;
import com.framework.core.soap.ServiceCaller;
import com.framework.core.soap.SoapResult;
import com.framework.core.serverapi.parser.exception.ParseException;
import com.framework.core.serverapi.request.BaseRequest;
import com.framework.core.session.ConfigRepository;

import org.ksoap2.a.i;
import org.ksoap2.a.j;

public class BaseServerApi {
	private ConfigRepository settings;
	ServiceCaller client;
	protected final Logger session;
	final String appId = "swndirect";
	public final String defaultUrl;

	BaseServerApi(ServiceCaller client, ConfigRepository settings, Logger session, String defaultUrl) {
		this.client = client;
		this.settings = settings;
		this.session = session;
		this.defaultUrl = defaultUrl;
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
	public static j buildEnvelope(BaseRequest data, String requestName) {
		// This mutates the passed request. The application name is set before computeHash, so any
		// hash covering it sees the final value.
		data.setApplication("swndirect");
		data.computeHash();
		final String NAMESPACE = "http://tempuri.org/";
		j request = new j(NAMESPACE, requestName);
		i config = new i();
		config.h = "request";
		config.a(data);

		config.l = data.getClass();
		request.a(config);
		return request;
	}

	/**
	 * A non-numeric code surfaces as ParseException rather than NumberFormatException.
	 */
	protected static int parseResultCode(SoapResult rawResponse) {
		j rawResponseThroughSAXAnnotations = rawResponse.response;
		j result = (j) rawResponseThroughSAXAnnotations.a("result");
		try {
			return Integer.parseInt(result.a("code").toString());
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

	/**
	 * Returns the "result" text. Any failure while reading it is rethrown as ParseException.
	 */
	protected static String parseResultText(SoapResult rawResponse) {
		j rawResponseThroughSAXAnnotations = rawResponse.response;
		try {
			return rawResponseThroughSAXAnnotations.b("result");
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}

}
