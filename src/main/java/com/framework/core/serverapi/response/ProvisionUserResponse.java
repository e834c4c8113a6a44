/*
 * Immutable result of a provision-user request: a created flag and the server's message. Equality
 * compares the flag and checks the message null-safely. XmlResponseParser returns false and ""
 * when the response cannot be parsed.
 */
package com.framework.core.serverapi.response;

/**
 * Response from server after provisioning user request
 */
public final class ProvisionUserResponse
{
	public final boolean isUserCreated;
	public final String message;

	public ProvisionUserResponse(boolean isUserCreated, String message)
	{
		this.isUserCreated = isUserCreated;
		this.message = message;
	}

	@Override public final String toString()
	{
		return "ProvisionUserResponse{" +
				"isUserCreated=" + isUserCreated +
				", message='" + message + '\'' +
				'}';
	}

	@Override public final boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}

		if(object instanceof ProvisionUserResponse)
		{
			ProvisionUserResponse that = (ProvisionUserResponse) object;

			// Inline null-safe check: two null messages are equal, while a null and a non-null
			// message are not.
			return isUserCreated == that.isUserCreated &&
					(message == null && that.message == null || message != null && message.equals(that.message));
		}

		return false;
	}
}
