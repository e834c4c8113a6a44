/*
 * Immutable result of a password reset: a changed flag and the server's message. XmlResponseParser
 * returns false and "" when parsing fails.
 */
package com.framework.core.serverapi.response;

/**
 * The response that is returned from the server for password reset
 */
public final class PasswordResetResponse
{
	public final boolean isPasswordChanged;
	public final String message;

	public PasswordResetResponse(boolean isPasswordChanged, String message)
	{
		this.isPasswordChanged = isPasswordChanged;
		this.message = message;
	}

	@Override public final boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}

		if(object instanceof PasswordResetResponse)
		{
			PasswordResetResponse that = (PasswordResetResponse) object;

			// message is compared with equals directly rather than null-safely, so instances are
			// expected to hold a non-null message, which XmlResponseParser supplies.
			return isPasswordChanged == that.isPasswordChanged &&
					message.equals(that.message);
		}

		return false;
	}

	@Override public final String toString()
	{
		return "PasswordResetResponse{" +
				"isPasswordChanged=" + isPasswordChanged +
				", message='" + message + '\'' +
				'}';
	}
}
