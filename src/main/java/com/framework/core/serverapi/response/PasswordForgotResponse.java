/*
 * Immutable result of a forgot-password request: whether an email was sent, the server's message
 * and a security token. Equality compares all three, checking the strings null-safely.
 * XmlResponseParser returns false with two empty strings when parsing fails.
 */
package com.framework.core.serverapi.response;

/**
 * Response from server after "forgot password" request
 */
public final class PasswordForgotResponse
{
	public final boolean isEmailSent;
	public final String message, securityToken;

	public PasswordForgotResponse(boolean isEmailSent, String message, String securityToken)
	{
		this.isEmailSent = isEmailSent;
		this.message = message;
		this.securityToken = securityToken;
	}

	@Override public final boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}

		if(object instanceof PasswordForgotResponse)
		{
			PasswordForgotResponse that = (PasswordForgotResponse) object;

			return isEmailSent == that.isEmailSent &&
					objectsEqual(message, that.message) &&
					objectsEqual(securityToken, that.securityToken);
		}

		return false;
	}

	@Override public final String toString()
	{
		return "PasswordForgotResponse{" +
				"isEmailSent=" + isEmailSent +
				", message='" + message + '\'' +
				", securityToken='" + securityToken + '\'' +
				'}';
	}

	private static boolean objectsEqual(Object first, Object second)
	{
		// Two nulls are equal; a null and a non-null value never are.
		return first == null && second == null || first != null && first.equals(second);
	}
}
