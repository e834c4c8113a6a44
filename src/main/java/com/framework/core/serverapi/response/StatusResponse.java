/*
 * Mutable holder for a single status, which StatusParser sets after construction. Equality is
 * null-safe and delegates to the status object's equals.
 */
package com.framework.core.serverapi.response;

import com.framework.core.serverapi.status.StatusReportKey;

/**
 * Basic response from the server holding its status
 */
public final class StatusResponse
{
	public StatusReportKey status;

	@Override public final boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}

		if(object instanceof StatusResponse)
		{
			StatusResponse that = (StatusResponse) object;

			return status == null && that.status == null ||
					status != null && status.equals(that.status);
		}

		return false;
	}
}
