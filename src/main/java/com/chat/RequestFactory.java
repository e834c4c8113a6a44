/*
 * Builds the SOAP request bodies and headers that ChatService sends. The four lookup builders
 * share one shape: a typed request object holding session id, username, application id, the query
 * value and an HMAC signature. That object is wrapped as the "request" property of a SoapObject
 * named after the service method. The upload builders produce a base64 file body plus the session,
 * MIME type and file name header elements. Each signature is computed from the same session id,
 * username and application id the request carries.
 */
package com.chat;

import android.content.Context;
import android.net.Uri;

import com.chat.model.GroupRequest;
import com.chat.model.SessionRequest;
import com.chat.model.UserInfoRequest;
import com.chat.model.UsernamesRequest;
import com.galtavel.FileUtils;
import com.galtavel.XorDecoder;
import com.framework.core.SwnDirect;

import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class RequestFactory {
    /**
     * Signing key for computeSignature, decoded once when the class loads.
     */
    private static final String SECRET_KEY = XorDecoder.decode("JRn6CStaAKanP76DGfI/LALsSCrnEh04AsWTDoC6Blb3KM3=");
    private static final String ALIAS = "a";
    /**
     * Sent as the application field in every request and session header, and included in every
     * signature.
     */
    private static final String APPLICATION = "your_application_id";

    /**
     * Property slots: 0 is the session id, 1 the username, 2 the signature, 3 the application id,
     * 4 the query and 5 the getInfo flag as 1 or 0. The username is read from the session both
     * here and in computeSignature, so the two always match.
     */
    static org.ksoap2.serialization.SoapObject buildGetDirectUsersRequest(String query, String sessionId, boolean getInfo) {
        String action = "GetDirectUsers";
        String namespace = "http://tempuri.org/";
        org.ksoap2.serialization.SoapObject toRequest = new org.ksoap2.serialization.SoapObject(namespace, action);
        org.ksoap2.serialization.PropertyInfo header = new org.ksoap2.serialization.PropertyInfo();
        header.name = "request";
        UserInfoRequest buffer = new UserInfoRequest();
        buffer.setProperty(0, sessionId);
        buffer.setProperty(1, SwnDirect.getInstance().sessionManager.getUsername());
        buffer.setProperty(3, APPLICATION);
        buffer.setProperty(4, query);
        buffer.setProperty(2, computeSignature(query, sessionId));
        buffer.setProperty(5, getInfo ? 1 : 0);
        header.setValue(buffer);
        header.type = buffer.getClass();
        toRequest.addProperty(header);
        return toRequest;
    }

    /**
     * Same layout as the user search but without slot 5. The group id fills the query slot and is
     * also the signed value.
     */
    static org.ksoap2.serialization.SoapObject buildGetDirectUsersByGroupRequest(String groupId, String sessionId) {
        String action = "GetDirectUsersByGroup";
        String namespace = "http://tempuri.org/";
        org.ksoap2.serialization.SoapObject toRequest = new org.ksoap2.serialization.SoapObject(namespace, action);
        org.ksoap2.serialization.PropertyInfo header = new org.ksoap2.serialization.PropertyInfo();
        header.name = "request";
        GroupRequest buffer = new GroupRequest();
        buffer.setProperty(0, sessionId);
        buffer.setProperty(1, SwnDirect.getInstance().sessionManager.getUsername());
        buffer.setProperty(3, APPLICATION);
        buffer.setProperty(4, groupId);
        buffer.setProperty(2, computeSignature(groupId, sessionId));
        header.setValue(buffer);
        header.type = buffer.getClass();
        toRequest.addProperty(header);
        return toRequest;
    }

    static org.ksoap2.serialization.SoapObject buildGetDirectGroupsRequest(String query, String sessionId) {
        String action = "GetDirectGroups";
        String namespace = "http://tempuri.org/";
        org.ksoap2.serialization.SoapObject toRequest = new org.ksoap2.serialization.SoapObject(namespace, action);
        org.ksoap2.serialization.PropertyInfo header = new org.ksoap2.serialization.PropertyInfo();
        header.name = "request";
        SessionRequest buffer = new SessionRequest();
        buffer.setProperty(0, sessionId);
        buffer.setProperty(1, SwnDirect.getInstance().sessionManager.getUsername());
        buffer.setProperty(3, APPLICATION);
        buffer.setProperty(4, query);
        buffer.setProperty(2, computeSignature(query, sessionId));
        header.setValue(buffer);
        header.type = buffer.getClass();
        toRequest.addProperty(header);
        return toRequest;
    }

    /**
     * The usernames list fills slot 4, but the signature covers an empty string in its place.
     */
    static org.ksoap2.serialization.SoapObject buildGetDirectUsersByUsernamesRequest(ArrayList<String> userNames, String sessionId) {
        String action = "GetDirectUsersByUsernames";
        String namespace = "http://tempuri.org/";
        org.ksoap2.serialization.SoapObject toRequest = new org.ksoap2.serialization.SoapObject(namespace, action);
        org.ksoap2.serialization.PropertyInfo header = new org.ksoap2.serialization.PropertyInfo();
        header.name = "request";
        UsernamesRequest buffer = new UsernamesRequest();
        buffer.setProperty(0, sessionId);
        buffer.setProperty(1, SwnDirect.getInstance().sessionManager.getUsername());
        buffer.setProperty(3, APPLICATION);
        buffer.setProperty(4, userNames);
        buffer.setProperty(2, computeSignature("", sessionId));
        header.setValue(buffer);
        header.type = buffer.getClass();
        toRequest.addProperty(header);
        return toRequest;
    }

    /**
     * Reads the whole file into memory and sends it as one base64 string under the "stream"
     * property.
     */
    static org.ksoap2.serialization.SoapObject buildUploadRequest(Context context, Uri uri) {
        org.ksoap2.serialization.SoapObject soapRequest = new org.ksoap2.serialization.SoapObject("http://tempuri.org/", "UploadRequest");
        String fileAsBase64String = FileUtils.readFileAsBase64(context, uri);
        soapRequest.addProperty("http://tempuri.org/", "stream", fileAsBase64String);
        return soapRequest;
    }

    /**
     * Returns three header elements in this order: session, mimeType, fileName. In kxml2, child
     * type 4 adds text and type 2 adds a nested element, so session holds the application, domain,
     * session id and username elements.
     */
    static org.kxml2.kdom.Element[] buildSessionHeaders(String fileName, String mimeType, String sipSessionId, String contactDomain) {
        /// Session Headers.
        org.kxml2.kdom.Element session = new org.kxml2.kdom.Element().createElement("http://tempuri.org/", "session");
        org.kxml2.kdom.Element application = new org.kxml2.kdom.Element().createElement("http://schemas.datacontract.org/2004/07/UserServices.CommonDataContracts", "application");
        application.addChild(4, APPLICATION);
        org.kxml2.kdom.Element session_domain = new org.kxml2.kdom.Element().createElement("http://schemas.datacontract.org/2004/07/UserServices.CommonDataContracts", "sip_session_domain");
        session_domain.addChild(4, contactDomain);
        org.kxml2.kdom.Element session_id = new org.kxml2.kdom.Element().createElement("http://schemas.datacontract.org/2004/07/UserServices.CommonDataContracts", "sip_session_id");
        session_id.addChild(4, sipSessionId);
        org.kxml2.kdom.Element session_username = new org.kxml2.kdom.Element().createElement("http://schemas.datacontract.org/2004/07/UserServices.CommonDataContracts", "sip_username");
        session_username.addChild(4, SwnDirect.getInstance().sessionManager.getUsername());
        session.addChild(2, application);
        session.addChild(2, session_domain);
        session.addChild(2, session_id);
        session.addChild(2, session_username);
        /// MimeType Headers.
        org.kxml2.kdom.Element mime = new org.kxml2.kdom.Element().createElement("http://tempuri.org/", "mimeType");
        mime.addChild(4, mimeType);
        /// FileName Headers.
        org.kxml2.kdom.Element name = new org.kxml2.kdom.Element().createElement("http://tempuri.org/", "fileName");
        name.addChild(4, fileName);
        return new org.kxml2.kdom.Element[]{session, mime, name};
    }

    /// @param userId For GetDirectUsers is Query,
    /// For GetDirectUsersByGroup is GroupId,
    /// For GetDirectUsersByUserNames is empty String.
    private static String computeSignature(String userId, String sessionId) {
        // Computes HMAC-SHA256 with the decoded key over sessionId, username, application id and
        // userId, concatenated without separators. Each byte is written as two hex digits, so 0x0A
        // becomes "0A", and the result is upper-cased to 64 characters. Any exception before the
        // loop leaves the builder empty, so an empty string is returned.
        StringBuilder string = new StringBuilder();
        try {
            SecretKeySpec signKey = new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signKey);
            byte[] rawHmac = mac.doFinal((sessionId + SwnDirect.getInstance().sessionManager.getUsername() + APPLICATION + userId).getBytes("UTF-8"));
            for (byte byteObj : rawHmac) {
                String h = Integer.toHexString(byteObj & 0xFF);
                if (h.length() == 1)
                    string.append('0');
                string.append(h);
            }
        } catch (Exception ignored) {

        }
        return string.toString().toUpperCase(Locale.ENGLISH);
    }
}
