/*
 * Holds a parsed status and three string maps, as filled by ServerResponseParser, and compares
 * instances by value.
 */
package com.framework.core.serverapi.response;

import com.framework.core.serverapi.status.StatusReportKey;

import java.util.Map;

/**
 * A class representing basic server response with its status and three maps of values
 */
public final class ServerResponse
{
	public final StatusReportKey status;
	public final Map<String, String> firstMap, thirdMap, secondMap;

	/**
	 * Instantiates a new server response.
	 */
	public ServerResponse(StatusReportKey status, Map<String, String> firstMap, Map<String,String> thirdMap, Map<String,String> secondMap)
	{
		this.status = status;
		this.firstMap = firstMap;
		this.thirdMap = thirdMap;
		this.secondMap = secondMap;
	}

	@Override public final boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}
		
		if(object instanceof ServerResponse)
		{
			ServerResponse that = (ServerResponse) object;

			// Maps compare by content through Map.equals, so two responses with equal entries are
			// equal whatever map classes back them.
			return objectsEqual(status, that.status) &&
					objectsEqual(firstMap, that.firstMap) &&
					objectsEqual(thirdMap, that.thirdMap) &&
					objectsEqual(secondMap, that.secondMap);
		}

		return false;
	}

	private static boolean objectsEqual(Object first, Object second)
	{
		return first == null && second == null || first != null && first.equals(second);
	}
}
