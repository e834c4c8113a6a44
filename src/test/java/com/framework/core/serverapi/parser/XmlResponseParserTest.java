package com.framework.core.serverapi.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.framework.core.serverapi.response.ValidateNewEmailResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlResponseParserTest
{
	@Test
	public void validateNewEmailReadsTheResultFields()
	{
		String body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<ValidateNewEmailResponse><ValidateNewEmailResult xmlns:a=\"urn:test\">"
				+ "<a:accountId>42</a:accountId><a:emailResultCode>3</a:emailResultCode>"
				+ "<a:groupName>Ops</a:groupName><a:isPasswordRequired>false</a:isPasswordRequired>"
				+ "<a:notHereUrl>https://other.example/x</a:notHereUrl><a:securityToken>tok</a:securityToken>"
				+ "</ValidateNewEmailResult></ValidateNewEmailResponse></s:Body></s:Envelope>";

		ValidateNewEmailResponse response = XmlResponseParser.parseValidateNewEmail(body);

		assertEquals(42L, response.accountId);
		assertEquals(3, response.emailResultCode);
		assertEquals("Ops", response.groupName);
		assertFalse(response.isPasswordRequired);
		assertEquals("https://other.example/x", response.notHereUrl);
		assertEquals("tok", response.securityToken);
	}

	@Test
	public void validateNewEmailKeepsDefaultsWhenTheResultIsMissing()
	{
		ValidateNewEmailResponse response = XmlResponseParser.parseValidateNewEmail("<Envelope/>");

		assertEquals(0L, response.accountId);
		assertEquals("", response.groupName);
		assertTrue(response.isPasswordRequired);
	}
}
