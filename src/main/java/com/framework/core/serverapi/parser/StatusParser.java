/*
 * Reads the status of a SOAP result from its "result" child: "code" becomes the integer smi,
 * "message" the details and "type" the id. A missing child, a result that is not a SoapObject, or
 * a non-numeric code all surface as ParseException.
 */
package com.framework.core.serverapi.parser;

import com.framework.core.serverapi.response.StatusResponse;
import com.framework.core.serverapi.parser.exception.ParseException;
import com.framework.core.serverapi.status.StatusReportKey;

/**
 * Parses basic status of the response from the server
 */
public final class StatusParser
{
	public static StatusResponse parse(org.ksoap2.serialization.SoapObject soapResult) throws ParseException
	{
		try
		{
			StatusResponse statusResponse = new StatusResponse();
			statusResponse.status = new StatusReportKey();
			
			org.ksoap2.serialization.SoapObject resultValue = (org.ksoap2.serialization.SoapObject) soapResult.getProperty("result");
			
			statusResponse.status.smi = Integer.parseInt(resultValue.getProperty("code").toString());
			statusResponse.status.statusDetails = resultValue.getProperty("message").toString();
			statusResponse.status.statusId = resultValue.getProperty("type").toString();
			
			return statusResponse;
		}
		catch (Exception ex)
		{
			throw new ParseException(ex);
		}
	}
}
