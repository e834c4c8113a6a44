/*
 * Fetches direct assets through the GetDirectAssets2 SOAP operation and maps the reply into
 * DirectAssetsData. fetch checks that a user name exists and builds the signed request. It then
 * sends the request with createEnvelope, reads the body with execute, fills the scalar fields and
 * hands the lists to DirectAssetsParser. Any failure, including a result other than 1, surfaces as
 * a RuntimeException, which the loader logs before resubscribing.
 */
package com.framework.core.directassets.soap;

import android.net.Uri;
import android.text.TextUtils;

import com.framework.core.SwnDirect;
import com.framework.core.directassets.DirectAssetsData;
import com.framework.core.directassets.DirectAssetsSource;
import com.framework.core.logging.Log;
import com.framework.core.soap.HttpsSoapTransport;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.StringUtils;

import java.util.Collections;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * DirectAssets SOAP service
 */
@Deprecated
public class LegacyDirectAssetsSource implements DirectAssetsSource {

    private static final String TAG = "d";
    /**
     * Supplies the user name and SIP session id for each request.
     */
    private final ConfigRepository preferences;

    public LegacyDirectAssetsSource(ConfigRepository preferences) {
        this.preferences = preferences;
    }

    @Override
    public final DirectAssetsData fetch() {
        // Checked before any network work. The request factory reads the user name again from the
        // session singleton.
        if (StringUtils.isEmpty(preferences.getUsername())) {
            throw new RuntimeException("Error query direct assets because user name is absent");
        }

        SoapObject request = DirectAssetsRequestFactory.buildRequest(preferences.getSipSessionId());
        SoapObject response = execute(createEnvelope(request));

        DirectAssetsData data = new DirectAssetsData();
        // A missing response or result leaves result at 0, which the check below turns into an
        // exception.
        if (response != null && response.hasProperty("result")) {
            // Both numeric fields go through Integer.parseInt, so missing or non-numeric text
            // throws NumberFormatException out of fetch.
            data.result = Integer.parseInt(response.getPrimitivePropertySafelyAsString("result"));
            data.serviceLogin = Integer.parseInt(response.getPrimitivePropertySafelyAsString("isSWNLogin"));
            data.message = response.getPropertySafelyAsString("message");
            data.lockboxStatusUrl = response.getPropertySafelyAsString("lockboxStatusUrl");
            data.lockboxDownloadUrl = response.getPropertySafelyAsString("lockboxDownloadUrl");

            if (response.hasProperty("geofenceNotificationType")) {
                data.geofenceNotificationType = response.getPropertySafelyAsString("geofenceNotificationType");
            }

            if (response.hasProperty("isChatsEnabled")) {
                // Only the exact text "true" enables chats. The loader stores a change of this
                // flag as the event-stream setting.
                data.chatsEnabled = response.getPrimitivePropertyAsString("isChatsEnabled").equals(Boolean.TRUE.toString());
                Log.getInstance().error("DirectAssetsMapper", "GDA response -> Chat ENABLED " + data.chatsEnabled);
            } else {
                Log.getInstance().error("DirectAssetsMapper", "GDA response -> Chat DISABLED");
            }

            if (response.hasProperty("chatChannels")) {
                DirectAssetsParser.parseChatChannels(data, response.getProperty("chatChannels"));
            } else {
                // An absent element yields an empty list, which makes the loader delete every
                // locally stored type-2 chat.
                data.chatChannels = Collections.emptyList();
            }

            // The parsers treat a null property as an empty collection.
            DirectAssetsParser.parseIvrApps(data, response.getProperty("ivrApps"));
            DirectAssetsParser.parseMessageBoards(data, response.getProperty("sharedMessageBoards"));
            DirectAssetsParser.parseFileStatuses(data, response.getProperty("lockboxItems"));
        }

        // Success means a result of exactly 1. The message field is not included in the exception
        // text.
        if (data.result != 1) {
            throw new RuntimeException("Error query direct assets because result is not success: " + data.result);
        }

        return data;
    }

    /**
     * Creates the soap envelope and sends it
     *
     * @param request the request informations
     * @return the envelope
     */
    private static SoapSerializationEnvelope createEnvelope(SoapObject request) {
        final String namespace = "http://tempuri.org/";
        // The SOAP action is the namespace, "IService/" and the operation name, joined without
        // separators.
        final String soapAction = namespace + "IService/";

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        // The provisioning URL from the session takes priority. The configured core endpoint is
        // the fallback when that URL is null or empty.
        String url = SwnDirect.getInstance().sessionManager.getProvisioningUrl();
        if (TextUtils.isEmpty(url)) {
            url = SwnDirect.getInstance().coreConfiguration.endpoint;
        }
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        final String path = uri.getPath();

        // The transport is chosen by scheme prefix. An https URL goes to HttpsSoapTransport with
        // its parsed host and path; anything else goes to the plain transport.
        org.ksoap2.transport.HttpTransportSE transport = url.startsWith("https") ?
                new HttpsSoapTransport(host, path, url) :
                new org.ksoap2.transport.HttpTransportSE(url);

        transport.debug = true;
        try {
            // Transport errors are rethrown with their cause so fetch reports the real failure.
            transport.call(soapAction + "GetDirectAssets2", envelope);
        } catch (Exception e) {
            throw new RuntimeException("Error query direct assets because the SOAP call failed", e);
        }
        // Despite the method's name, the call has already been made, so the returned envelope
        // holds the response.
        return envelope;
    }

    /**
     * Returns the response of the envelope
     *
     * @param envelope the soap envelope
     * @return the response
     */
    private static SoapObject execute(SoapSerializationEnvelope envelope) {
        // Starts as an empty object; a failed read is rethrown with its cause.
        // fetch also checks for null.
        SoapObject response = new SoapObject();
        try {
            // A response that is not a SoapObject, such as a bare primitive, also fails here
            // through the cast.
            response = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            throw new RuntimeException("Error query direct assets because the response could not be read", e);
        }
        return response;
    }
}
