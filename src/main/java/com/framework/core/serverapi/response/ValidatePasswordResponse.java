/*
 * Immutable result of validating a password: an integer result code, the server's message and
 * extra data text. XmlResponseParser returns code 0 with empty strings on failure. Equality
 * compares all three fields, checking the strings null-safely.
 */
package com.framework.core.serverapi.response;

/**
 * Response from server after validating password
 */
public final class ValidatePasswordResponse
{
	/**
	 * 0 also stands for a missing or unparsable tag, since the parser starts from 0 and falls back
	 * to it.
	 */
	public final int passwordResultCode;
	public final String message, extraData;

	public ValidatePasswordResponse(int passwordResultCode, String message, String extraData)
	{
		this.passwordResultCode = passwordResultCode;
		this.message = message;
		this.extraData = extraData;
	}

	@Override public final boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}

		if(object instanceof ValidatePasswordResponse)
		{
			ValidatePasswordResponse that = (ValidatePasswordResponse) object;

			return passwordResultCode == that.passwordResultCode &&
					objectsEqual(message, that.message) &&
					objectsEqual(extraData, that.extraData);
		}

		return false;
	}

	@Override public final String toString()
	{
		return "ValidatePasswordResponse{" +
				"passwordResultCode=" + passwordResultCode +
				", message='" + message + '\'' +
				", extraData='" + extraData + '\'' +
				'}';
	}

	private static boolean objectsEqual(Object first, Object second)
	{
		return first == null && second == null || first != null && first.equals(second);
	}
}
