package com.framework.core.directassets.soap;

import android.net.Uri;
import android.text.TextUtils;

import com.framework.core.CoreComponent;
import com.framework.core.directassets.DirectAssetsData;
import com.framework.core.directassets.DirectAssetsSource;
import com.framework.core.logging.Log;
import com.framework.core.soap.HttpsSoapTransport;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.StringUtils;

import java.util.Collections;

import org.ksoap2.a.j;
import org.ksoap2.a.l;

/**
 * DirectAssets SOAP service
 */
@Deprecated
public class LegacyDirectAssetsSource implements DirectAssetsSource {

    private static final String TAG = "d";
    private final ConfigRepository preferences;

    public LegacyDirectAssetsSource(ConfigRepository preferences) {
        this.preferences = preferences;
    }

    /**
     * Throws RuntimeException when no user name is stored, when the result is not 1, or when a
     * numeric field fails to parse.
     */
    @Override
    public final DirectAssetsData fetch() {
        if (StringUtils.isEmpty(preferences.getUsername())) {
            throw new RuntimeException("Error query direct assets because user name is absent");
        }

        j request = DirectAssetsRequestFactory.buildRequest(preferences.getSipSessionId());
        j response = execute(createEnvelope(request));

        DirectAssetsData data = new DirectAssetsData();
        // A missing or failed response leaves result at 0, which the check below turns into an
        // exception.
        if (response != null && response.c("result")) {
            // Integer.parseInt throws if result or isSWNLogin is not numeric.
            data.result = Integer.parseInt(response.f("result"));
            data.serviceLogin = Integer.parseInt(response.f("isSWNLogin"));
            data.message = response.d("message");
            data.lockboxStatusUrl = response.d("lockboxStatusUrl");
            data.lockboxDownloadUrl = response.d("lockboxDownloadUrl");

            // An absent geofence type stays null, which persistAssets ignores.
            if (response.c("geofenceNotificationType")) {
                data.geofenceNotificationType = response.d("geofenceNotificationType");
            }

            if (response.c("isChatsEnabled")) {
                data.chatsEnabled = response.e("isChatsEnabled").equals(Boolean.TRUE.toString());
                Log.getInstance().error("DirectAssetsMapper", "GDA response -> Chat ENABLED " + data.chatsEnabled);
            } else {
                Log.getInstance().error("DirectAssetsMapper", "GDA response -> Chat DISABLED");
            }

            // chatChannels is always set to a list on this path, since the loader iterates it.
            if (response.c("chatChannels")) {
                DirectAssetsParser.parseChatChannels(data, response.a("chatChannels"));
            } else {
                data.chatChannels = Collections.emptyList();
            }

            // Each parser turns a null element into an empty collection.
            DirectAssetsParser.parseIvrApps(data, response.a("ivrApps"));
            DirectAssetsParser.parseMessageBoards(data, response.a("sharedMessageBoards"));
            DirectAssetsParser.parseFileStatuses(data, response.a("lockboxItems"));
        }

        // Only result 1 counts as success.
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
    private static l createEnvelope(j request) {
        final String namespace = "http://tempuri.org/";
        // The SOAP action is this namespace followed by IService/ and the method name
        // GetDirectAssets2.
        final String soapAction = namespace + "IService/";

        l envelope = new l();
        envelope.b = request;
        envelope.m = true;
        envelope.o = true;

        String url = CoreComponent.getInstance().sessionManager.getProvisioningUrl();
        // Falls back to the configured default when no provisioning URL is stored.
        if (TextUtils.isEmpty(url)) {
            url = CoreComponent.getInstance().coreConfiguration.a;
        }
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        final String path = uri.getPath();

        // A prefix test on the URL picks the HTTPS transport.
        org.ksoap2.transport.a_2 transport = url.startsWith("https") ?
                new HttpsSoapTransport(host, path, url) :
                new org.ksoap2.transport.a_2(url);

        transport.g = true;
        try {
            // Transport errors are swallowed; the response read then has no result, and fetch
            // throws on the result check.
            transport.a(soapAction + "GetDirectAssets2", envelope);
        } catch (Exception ignored) {
        }
        return envelope;
    }

    /**
     * Returns the response of the envelope
     *
     * @param envelope the soap envelope
     * @return the response
     */
    private static j execute(l envelope) {
        // Starts as an empty object so a failed read still returns something fetch can query;
        // fetch also checks for null.
        j response = new j();
        try {
            response = (j) envelope.a();
        } catch (Exception ignored) {
        }
        return response;
    }
}
