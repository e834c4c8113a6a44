/*
 * Copies named string properties of a SOAP login result into a LoginResponse. Each field stays
 * null when its property is missing or null. The only derived field is the lock box size, which
 * arrives as text such as "5MB" and is stored in bytes, with 0 as the default.
 */
package com.framework.core.serverapi.parser;

import com.framework.core.serverapi.response.LoginResponse;

import org.ksoap2.serialization.SoapObject;

/**
 * Parser for {@link LoginResponse}
 */
public final class LoginResponseParser
{
	public static LoginResponse parse(SoapObject soapResult)
	{
		LoginResponse response = new LoginResponse();

		response.result = getStringValue(soapResult, "result");
		response.loginResult = getStringValue(soapResult, "loginResult");
		response.serverMode = getStringValue(soapResult, "serverMode");
		response.messageVersion = getStringValue(soapResult, "messageVersion");
		response.sipServer = getStringValue(soapResult, "sipServer");
		response.sipRealm = getStringValue(soapResult, "sipRealm");
		response.sipProxy = getStringValue(soapResult, "sipProxy");
		response.sipEndpoint = getStringValue(soapResult, "sipEndpoint");
		response.contactDomain = getStringValue(soapResult, "contactDomain");
		response.username = getStringValue(soapResult, "username");

		String lockboxSize = getStringValue(soapResult, "lockBoxSize");
		// A missing property gives 0 without calling parseMegabytes. Otherwise "5MB" becomes 5 *
		// 1024 * 1024 = 5242880 bytes.
		response.lockBoxSize = lockboxSize != null ? parseMegabytes(lockboxSize) : 0;

		response.sipSessionId = getStringValue(soapResult, "sipSessionId");
		response.sipPassword = getStringValue(soapResult, "sipPassword");
		response.changePwUrl = getStringValue(soapResult, "changePwUrl");

		return response;
	}

	private static String getStringValue(SoapObject soapObject, String name)
	{
		String result = null;

		// An absent name yields null, and so does a present property whose value is null. Any
		// other value is turned into text with toString.
		if (soapObject.hasProperty(name))
		{
			Object value = soapObject.getProperty(name);

			if(value != null)
			{
				result = value.toString();
			}
		}

		return result;
	}

	/**
	 * Converts a size starting with a megabyte count followed by "MB" into bytes, 0 if it cannot be parsed
	 */
	private static long parseMegabytes(String mbString)
	{
		try
		{
			int indexOfMB = mbString.indexOf("MB");
			// Without "MB", indexOf returns -1, substring throws, and the catch returns 0. The
			// text before "MB" must be digits only, so "5 MB" also gives 0.
			String megabytesAsString = mbString.substring(0, indexOfMB);

			return Long.parseLong(megabytesAsString) * 1024L * 1024L;
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
}
