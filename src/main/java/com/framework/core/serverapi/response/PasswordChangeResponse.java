/*
 * Immutable wrapper for the integer result code of a password change. XmlResponseParser uses 0
 * when nothing could be parsed, and equality compares only that code.
 */
package com.framework.core.serverapi.response;

/**
 * The response that is returned from the server for password change
 */
public final class PasswordChangeResponse
{
	public final int code;

	public PasswordChangeResponse(int code)
	{
		this.code = code;
	}

	@Override public final boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}

		if(object instanceof PasswordChangeResponse)
		{
			PasswordChangeResponse that = (PasswordChangeResponse) object;

			return code == that.code;
		}

		return false;
	}

	@Override public final String toString()
	{
		return "PasswordChangeResponse{" +
				"code=" + code +
				'}';
	}
}
