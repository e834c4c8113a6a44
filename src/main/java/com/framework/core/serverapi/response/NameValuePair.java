/*
 * Immutable triple of name, value and type strings whose equality compares all three, treating two
 * nulls as equal.
 */
package com.framework.core.serverapi.response;

public final class NameValuePair
{
	public final String name, value, type;

	public NameValuePair(String name, String value, String type)
	{
		this.name = name;
		this.value = value;
		this.type = type;
	}

	@Override public final boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}

		if(object instanceof NameValuePair)
		{
			NameValuePair response = (NameValuePair) object;
			
			return objectsEqual(name, response.name) &&
					objectsEqual(value, response.value) &&
					objectsEqual(type, response.type);
		}

		return false;
	}

	private static boolean objectsEqual(Object first, Object second)
	{
		// Null-safe comparison: null equals only null; otherwise the first object's equals
		// decides.
		return first == null && second == null || first != null && first.equals(second);
	}
}
