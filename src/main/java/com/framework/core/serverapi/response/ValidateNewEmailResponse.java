/*
 * Mutable result of validating a new email, filled field by field by
 * XmlResponseParser.parseValidateNewEmail. The constructor sets the defaults a response keeps when
 * a tag is missing or parsing fails. Equality compares every field, checking strings null-safely.
 */
package com.framework.core.serverapi.response;

/**
 * Response from server after validating new email
 */
public final class ValidateNewEmailResponse
{
	public long accountId;
	public int emailResultCode;
	public String groupName;
	public boolean isPasswordRequired;
	public String notHereUrl;
	public String securityToken;

	/**
	 * groupName is left null here; parseValidateNewEmail assigns "" before parsing.
	 */
	public ValidateNewEmailResponse()
	{
		accountId = 0;
		emailResultCode = 0;
		// Defaults to true, matching the fallback the parser uses when the flag text is neither
		// "true" nor "false".
		isPasswordRequired = true;
		notHereUrl = "";
		securityToken = "";
	}

	@Override public final boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}

		if(object instanceof ValidateNewEmailResponse)
		{
			ValidateNewEmailResponse that = (ValidateNewEmailResponse) object;

			return accountId == that.accountId && emailResultCode == that.emailResultCode &&
					objectsEqual(groupName, that.groupName) &&
					isPasswordRequired == that.isPasswordRequired &&
					objectsEqual(notHereUrl, that.notHereUrl) &&
					objectsEqual(securityToken, that.securityToken);
		}

		return false;
	}

	@Override public final String toString()
	{
		return "ValidateNewEmailResponse{" +
				"accountId=" + accountId +
				", emailResultCode=" + emailResultCode +
				", groupName='" + groupName + '\'' +
				", isPasswordRequired=" + isPasswordRequired +
				", notHereUrl='" + notHereUrl + '\'' +
				", securityToken='" + securityToken + '\'' +
				'}';
	}

	private static boolean objectsEqual(Object first, Object second)
	{
		return first == null && second == null || first != null && first.equals(second);
	}
}
