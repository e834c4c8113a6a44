/*
 * Parses six kinds of XML string responses with the DOM parser, and each method follows the same
 * path. It builds a factory with DOCTYPE rejected, parses the string, takes the first element with
 * the method's result tag, scans that element's direct children by qualified name and converts
 * their text with the small typed helpers. Tags are matched with their prefix, such as
 * "a:message", because getNodeName on a factory that is not namespace aware returns the prefixed
 * name. Exceptions never escape: a bad string or a missing result element yields a response
 * holding fixed defaults.
 */
package com.framework.core.serverapi.parser;

import com.framework.core.serverapi.response.PasswordChangeResponse;
import com.framework.core.serverapi.response.PasswordForgotResponse;
import com.framework.core.serverapi.response.PasswordResetResponse;
import com.framework.core.serverapi.response.ProvisionUserResponse;
import com.framework.core.serverapi.response.ValidateNewEmailResponse;
import com.framework.core.serverapi.response.ValidatePasswordResponse;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parser for "validate new email", "forgot password", "provision user", "change password", "reset password"
 * and "validate password" XML responses
 */
public final class XmlResponseParser
{
	/**
	 * Parses "validate new email" response. The method looks for basic parameters and returns default values if they are
	 * not present
	 *
	 * @param inputString XML response in string format
	 * @return {@link ValidateNewEmailResponse}
	 */
	public static ValidateNewEmailResponse parseValidateNewEmail(String inputString)
	{
		// groupName is set to "" here because the response constructor leaves it null, while the
		// other string fields already start empty.
		ValidateNewEmailResponse response = new ValidateNewEmailResponse();
		response.groupName = "";
		try
		{
			DocumentBuilderFactory dbFactory = createFactory();
			DocumentBuilder dBuilder;

			dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(inputString));

			Document doc = dBuilder.parse(is);
			NodeList rootList = doc.getElementsByTagName("ValidateNewEmailResult");
			// If the tag is absent, item(0) returns null and the next line throws
			// NullPointerException, which the catch below swallows.
			Node rootNode = rootList.item(0);

			NodeList childNodes = rootNode.getChildNodes();
			// Child nodes include whitespace text nodes between elements; these match no name and
			// are skipped. A repeated tag overwrites the earlier value.
			for(int x = 0; x < childNodes.getLength(); x++)
			{
				Node childNode = childNodes.item(x);

				if(childNode.getNodeName().equals("a:accountId"))
				{
					// accountId stays 0 if the text is not a whole number.
					response.accountId = getLongValue(childNode);
				}
				if(childNode.getNodeName().equals("a:emailResultCode"))
				{
					response.emailResultCode = getIntValue(childNode);
				}
				if(childNode.getNodeName().equals("a:groupName"))
				{
					response.groupName = getStringValue(childNode, "");
				}
				if(childNode.getNodeName().equals("a:isPasswordRequired"))
				{
					// Only exact "true" or "false" changes the value. Any other text keeps true,
					// the same default the constructor sets.
					response.isPasswordRequired = getBooleanValue(childNode, true);
				}
				if(childNode.getNodeName().equals("a:notHereUrl"))
				{
					response.notHereUrl = getStringValue(childNode, "");
				}
				if(childNode.getNodeName().equals("a:securityToken"))
				{
					response.securityToken = getStringValue(childNode, "");
				}
			}
		}
		catch(Exception e)
		{
		}
		// Fields assigned before an exception are kept, so a failure mid-loop can return a partly
		// filled response rather than pure defaults.
		return response;
	}

	/** The name ProvisioningRepository calls; hands on to parseValidateNewEmail. */
	public static ValidateNewEmailResponse parse(String inputString)
	{
		return parseValidateNewEmail(inputString);
	}

	/**
	 * Parses "provision user" response
	 *
	 * @param inputString XML response in string format
	 * @return {@link ProvisionUserResponse}
	 */
	public static ProvisionUserResponse parseProvisionUser(String inputString)
	{
		try
		{
			DocumentBuilderFactory dbFactory = createFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(inputString));

			Document doc = dBuilder.parse(is);
			NodeList rootList = doc.getElementsByTagName("ProvisionUserResult");
			Node rootNode = rootList.item(0);

			// These defaults apply when the tags are absent, and they match the values returned
			// from the catch block.
			boolean isUserCreated = false;
			String message = "";

			NodeList childNodes = rootNode.getChildNodes();
			for(int x = 0; x < childNodes.getLength(); x++)
			{
				Node childNode = childNodes.item(x);

				if(childNode.getNodeName().equals("a:isUserCreated"))
				{
					isUserCreated = getBooleanValue(childNode, false);
				}

				if(childNode.getNodeName().equals("a:message"))
				{
					// getTextContent joins the text of all descendants, so any nested markup
					// inside the message is flattened into one string.
					message = childNode.getTextContent();
				}
			}

			return new ProvisionUserResponse(isUserCreated, message);
		}
		catch(Exception e)
		{
			return new ProvisionUserResponse(false, "");
		}
	}

	/**
	 * Parses "Forgot Password" response
	 *
	 * @param inputString XML response in string format
	 * @return {@link PasswordForgotResponse}
	 */
	public static PasswordForgotResponse parsePasswordForgot(String inputString)
	{
		try
		{
			DocumentBuilderFactory dbFactory = createFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(inputString));

			Document doc = dBuilder.parse(is);
			NodeList rootList = doc.getElementsByTagName("PasswordForgotResult");
			Node rootNode = rootList.item(0);

			boolean isEmailSent = false;
			String message = "";
			String securityToken = "";

			NodeList childNodes = rootNode.getChildNodes();
			for(int x = 0; x < childNodes.getLength(); x++)
			{
				Node childNode = childNodes.item(x);

				if(childNode.getNodeName().equals("a:isEmailSent"))
				{
					isEmailSent = getBooleanValue(childNode, false);
				}

				if(childNode.getNodeName().equals("a:message"))
				{
					// message and securityToken stay "" unless their tags appear; an empty tag
					// also gives "".
					message = childNode.getTextContent();
				}

				if(childNode.getNodeName().equals("a:securityToken"))
				{
					securityToken = childNode.getTextContent();
				}
			}

			return new PasswordForgotResponse(isEmailSent, message, securityToken);
		}
		catch(Exception e)
		{
			// To the caller, a parse failure looks the same as a reply of isEmailSent false with
			// no message or token.
			return new PasswordForgotResponse(false, "", "");
		}
	}

	/**
	 * Parses "Reset Password" response
	 *
	 * @param inputString XML response in string format
	 * @return {@link PasswordResetResponse}
	 */
	public static PasswordResetResponse parsePasswordReset(String inputString)
	{
		try
		{
			DocumentBuilderFactory dbFactory = createFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(inputString));

			Document doc = dBuilder.parse(is);
			NodeList rootList = doc.getElementsByTagName("PasswordResetResult");
			Node rootNode = rootList.item(0);

			boolean isPasswordChanged = false;
			String message = "";

			NodeList childNodes = rootNode.getChildNodes();
			for(int x = 0; x < childNodes.getLength(); x++)
			{
				Node childNode = childNodes.item(x);

				if(childNode.getNodeName().equals("a:isPasswordChanged"))
				{
					isPasswordChanged = getBooleanValue(childNode, false);
				}

				if(childNode.getNodeName().equals("a:message"))
				{
					message = childNode.getTextContent();
				}
			}
			return new PasswordResetResponse(isPasswordChanged, message);
		}
		catch(Exception e)
		{
			return new PasswordResetResponse(false, "");
		}
	}

	/**
	 * Parses "change password" response XML to get its result code. Looks for "b:code" among the children of the
	 * first child of "ChangePasswordResult".
	 *
	 * @param inputString XML response
	 * @return {@link PasswordChangeResponse} with the parsed code, 0 if it could not be parsed
	 */
	public static PasswordChangeResponse parseChangePassword(String inputString)
	{
		try
		{
			DocumentBuilderFactory dbFactory = createFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(inputString));

			Document doc = dBuilder.parse(is);
			NodeList rootList = doc.getElementsByTagName("ChangePasswordResult");
			Node rootNode = rootList.item(0);

			int code = 0;

			// The code sits one level deeper than in the other responses. The first child of
			// ChangePasswordResult must be the wrapper element holding "b:code". If that first
			// child is a whitespace text node, it has no children and the code stays 0.
			NodeList childNodes = rootNode.getChildNodes().item(0).getChildNodes();
			for(int x = 0; x < childNodes.getLength(); x++)
			{
				Node childNode = childNodes.item(x);
				if(childNode.getNodeName().equals("b:code"))
				{
					// getIntValue returns 0 for non-numeric text, so a missing tag and an
					// unparsable tag both produce code 0.
					code = getIntValue(childNode);
				}
			}
			return new PasswordChangeResponse(code);
		}
		catch(Exception e)
		{
			return new PasswordChangeResponse(0);
		}
	}

	/**
	 * Parses "Validate Password" response
	 *
	 * @param inputString XML string response
	 * @return {@link ValidatePasswordResponse}
	 */
	public static ValidatePasswordResponse parseValidatePassword(String inputString)
	{
		try
		{
			DocumentBuilderFactory dbFactory = createFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(inputString));

			Document doc = dBuilder.parse(is);
			NodeList rootList = doc.getElementsByTagName("ValidatePasswordResult");
			Node rootNode = rootList.item(0);

			String extraData = "";
			String message = "";
			int passwordResultCode = 0;

			NodeList childNodes = rootNode.getChildNodes();
			for(int x = 0; x < childNodes.getLength(); x++)
			{
				Node childNode = childNodes.item(x);
				if(childNode.getNodeName().equals("a:extraData"))
				{
					// extraData is copied as raw text with no further parsing here.
					extraData = childNode.getTextContent();
				}
				if(childNode.getNodeName().equals("a:message"))
				{
					message = childNode.getTextContent();
				}
				if(childNode.getNodeName().equals("a:passwordResultCode"))
				{
					// Padded text such as " 3" fails Integer.parseInt and becomes 0.
					passwordResultCode = getIntValue(childNode);
				}
			}
			return new ValidatePasswordResponse(passwordResultCode, message, extraData);
		}
		catch(Exception e)
		{
			return new ValidatePasswordResponse(0, "", "");
		}
	}

	private static DocumentBuilderFactory createFactory()
	{
		// A fresh factory is made on every call, so no parser state is shared between calls or
		// threads.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// responses carry no DTD; rejecting it keeps external entities from being resolved
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch(ParserConfigurationException e)
		{
			// the platform parser does not support this feature
		}
		return dbFactory;
	}

	private static boolean getBooleanValue(Node node, boolean defaultValue)
	{
		try
		{
			// The comparison is exact and case-sensitive, so "True" or " true" falls through to
			// defaultValue.
			if(node.getTextContent().equals("true"))
			{
				return true;
			}
			if(node.getTextContent().equals("false"))
			{
				return false;
			}
		}
		catch(Exception e)
		{
		}
		return defaultValue;
	}

	private static int getIntValue(Node node)
	{
		try
		{
			// For example, "42" gives 42, while "4.2" or "" throw NumberFormatException and give
			// 0.
			return Integer.parseInt(node.getTextContent());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static long getLongValue(Node node)
	{
		try
		{
			// Same as getIntValue but parses a long, which lets accountId hold values beyond the
			// int range.
			return Long.parseLong(node.getTextContent());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static String getStringValue(Node node, String defaultValue)
	{
		// For element nodes, getTextContent returns an empty string rather than null, so the
		// default mainly covers other node types.
		String str = node.getTextContent();
		if (str != null)
		{
			return str;
		}
		return defaultValue;
	}
}
