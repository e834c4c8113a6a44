/*
 * Runs chat network work off the main thread through JobIntentService. Static start methods pack
 * an action and its extras into an Intent and enqueue it, and onHandleWork dispatches on the
 * action. The four lookup actions build a signed SOAP request with RequestFactory, send it, turn
 * the reply into a model through a parser and publish the result on ChatEventBus. The upload
 * actions copy the content locally, or first download an HTML page into the cache, then send it as
 * base64 to the file upload service. They publish a ChatStateHolder carrying the resulting
 * MessageInfo, or null on failure.
 */
package com.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.chat.model.AttachmentPage;
import com.chat.model.MessageInfo;
import com.chat.model.UserListResult;
import com.chat.wrapper.ChatEventBus;
import com.chat.wrapper.ChatInfoHolder;
import com.chat.wrapper.ChatInfoRef;
import com.chat.wrapper.ChatStateHolder;
import com.chat.wrapper.EventHolder;
import com.galtavel.FileUtils;
import com.framework.core.SwnDirect;
import com.framework.core.common.media.MediaScanner;
import com.framework.core.logging.Log;
import com.framework.core.soap.HttpsSoapTransport;
import com.framework.core.session.ConfigRepository;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class ChatService extends JobIntentService {

    private static final String TAG = ChatService.class.getSimpleName();

    /**
     * Every enqueue uses this one ID, since JobIntentService needs a fixed job ID per service
     * class. All actions therefore share one work queue and are handled one at a time.
     */
    private static final int JOB_ID = ChatService.class.hashCode();

    /**
     * Session settings, read once at construction. They supply the session id, names, username and
     * contact domain for every request.
     */
    private final ConfigRepository settings;

    public ChatService() {
        settings = SwnDirect.getInstance().sessionManager;
    }

    private static final String ACTION_UPLOAD_FILE = "upload_file";
    private static final String ACTION_REQUEST_CONTACTS = "get_direct_users";
    private static final String ACTION_GET_GROUPS = "get_direct_groups";
    private static final String ACTION_GET_CONTACTS_BY_GROUP = "get_direct_users_by_group";
    private static final String ACTION_UPDATE_ONLINE_STATUS = "update_online_status";

    private static final String ACTION_UPLOAD_HTML_FILE = "upload_html_file";

    private static final String EXTRA_QUERY = "extra_query";
    private static final String EXTRA_USER_LIST = "extra_user_list";
    private static final String EXTRA_FILE = "extra_file";
    private static final String EXTRA_CHAT_ID = "extra_chat_id";
    private static final String EXTRA_FILE_NAME = "extra_file_name";
    private static final String EXTRA_MIME_TYPE = "extra_mime_type";
    private static final String EXTRA_URL = "extra_url";
    /**
     * Copied to MessageInfo.isRead. Together with the index returned by the server, it decides how
     * uploadFile places the file.
     */
    private static final String EXTRA_IS_PENDING = "extra_is_pending";
    /**
     * Timestamp copied to MessageInfo.timestamp. It reads as 0 when absent, as in the HTML upload
     * intent.
     */
    private static final String EXTRA_DATE_TIME = "extra_date_time";

    public static void startGetDirectUsers(Context context, String query) {
        Intent intent = new Intent(context, ChatService.class)
                .setAction(ACTION_REQUEST_CONTACTS)
                .putExtra(EXTRA_QUERY, query);
        enqueueIntent(context, intent);
    }

    public static void startGetDirectUsersByGroup(Context context, String query) {
        Intent intent = new Intent(context, ChatService.class)
                .setAction(ACTION_GET_CONTACTS_BY_GROUP)
                .putExtra(EXTRA_QUERY, query);
        enqueueIntent(context, intent);
    }

    public static void startGetDirectGroups(Context context, String query) {
        Intent intent = new Intent(context, ChatService.class)
                .setAction(ACTION_GET_GROUPS)
                .putExtra(EXTRA_QUERY, query);
        enqueueIntent(context, intent);
    }

    public static void startUpdateOnlineStatus(Context context, ArrayList<String> userNames) {
        Intent intent = new Intent(context, ChatService.class)
                .setAction(ACTION_UPDATE_ONLINE_STATUS)
                .putStringArrayListExtra(EXTRA_USER_LIST, userNames);
        enqueueIntent(context, intent);
    }

    /**
     * The smallThumbnail argument travels as EXTRA_CHAT_ID and ends up in MessageInfo.thumbnail,
     * which ChatMapper.createOutgoingMessage uses as the conversation id.
     */
    public static void startUploadFile(Context context, String smallThumbnail,
                                       Uri uri, String fileName, String mimeType, boolean isPending, long dateTime) {
        Intent intent = new Intent(context, ChatService.class)
                .setAction(ACTION_UPLOAD_FILE)
                .putExtra(EXTRA_CHAT_ID, smallThumbnail)
                .putExtra(EXTRA_FILE, uri)
                .putExtra(EXTRA_MIME_TYPE, mimeType)
                .putExtra(EXTRA_FILE_NAME, fileName)
                .putExtra(EXTRA_IS_PENDING, isPending)
                .putExtra(EXTRA_DATE_TIME, dateTime);
        enqueueIntent(context, intent);
    }

    /**
     * Queues the download of an HTML page and its upload as a non-pending file. No date extra is
     * set, so the timestamp reads as 0.
     */
    public static void startUploadHtmlFile(Context context, String smallThumbnail,
                                           String url, String fileName, String mimeType) {
        Intent intent = new Intent(context, ChatService.class)
                .setAction(ACTION_UPLOAD_HTML_FILE)
                .putExtra(EXTRA_CHAT_ID, smallThumbnail)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_MIME_TYPE, mimeType)
                .putExtra(EXTRA_FILE_NAME, fileName)
                .putExtra(EXTRA_IS_PENDING, false);
        enqueueIntent(context, intent);
    }

    private static void enqueueIntent(Context context, Intent intent) {
        enqueueWork(context, ChatService.class, JOB_ID, intent);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        String action = intent.getAction();
        String query = intent.getStringExtra(EXTRA_QUERY);
        switch (action) {
            case ACTION_REQUEST_CONTACTS: {
                Log.getInstance().error(TAG, "ChatService -> handleActionGetDirectUsers, query = ");
                // The last argument is true when either name is empty. With first name "Ann" and
                // an empty last name it evaluates as !(true && false), which is true.
                org.ksoap2.serialization.SoapObject request = RequestFactory.buildGetDirectUsersRequest(query, settings.getSipSessionId(),
                        !(!settings.getFirstName().isEmpty() && !settings.getLastName().isEmpty()));
                // Network and parse failures don't throw here. sendSoapRequest logs and returns
                // the envelope, and parseResponse substitutes an empty SoapObject, so the parser
                // and the event still run with an empty result.
                SoapSerializationEnvelope response = sendSoapRequest(request, "GetDirectUsers");
                org.ksoap2.serialization.SoapObject result = (org.ksoap2.serialization.SoapObject) parseResponse(response);
                UserListResult model = UserListParser.parseUserList(result);
                // The flag is false for plain user searches and true for the by-group result
                // below, so subscribers can tell the two apart.
                ChatEventBus.publish(new ChatInfoHolder(model, false));
                break;
            }
            case ACTION_GET_CONTACTS_BY_GROUP: {
                org.ksoap2.serialization.SoapObject requestByGroup = RequestFactory.buildGetDirectUsersByGroupRequest(query, settings.getSipSessionId());
                SoapSerializationEnvelope responseByGroup = sendSoapRequest(requestByGroup, "GetDirectUsersByGroup");
                org.ksoap2.serialization.SoapObject resultByGroup = (org.ksoap2.serialization.SoapObject) parseResponse(responseByGroup);
                UserListResult modelByGroup = UserListParser.parseUserList(resultByGroup);
                ChatEventBus.publish(new ChatInfoHolder(modelByGroup, true));
                break;
            }
            case ACTION_GET_GROUPS: {
                org.ksoap2.serialization.SoapObject requestGroups = RequestFactory.buildGetDirectGroupsRequest(query, settings.getSipSessionId());
                SoapSerializationEnvelope responseGroups = sendSoapRequest(requestGroups, "GetDirectGroups");
                org.ksoap2.serialization.SoapObject resultGroups = (org.ksoap2.serialization.SoapObject) parseResponse(responseGroups);
                AttachmentPage model = GroupListParser.parseGroups(resultGroups);
                ChatEventBus.publish(new EventHolder(model));
                break;
            }
            case ACTION_UPDATE_ONLINE_STATUS: {
                ArrayList<String> userNames = intent.getStringArrayListExtra(EXTRA_USER_LIST);
                org.ksoap2.serialization.SoapObject requestOnlineStatus = RequestFactory.buildGetDirectUsersByUsernamesRequest(userNames, settings.getSipSessionId());
                SoapSerializationEnvelope responseOnlineStatus = sendSoapRequest(requestOnlineStatus, "GetDirectUsersByUsernames");
                org.ksoap2.serialization.SoapObject resultOnlineStatus = (org.ksoap2.serialization.SoapObject) parseResponse(responseOnlineStatus);
                UserListResult modelOnlineStatus = UserListParser.parseUserList(resultOnlineStatus);
                // Online-status replies go out as ChatInfoRef, a different event type from the
                // search results.
                ChatEventBus.publish(new ChatInfoRef(modelOnlineStatus));
                break;
            }
            case ACTION_UPLOAD_FILE: {
                Uri uri = intent.getParcelableExtra(EXTRA_FILE);
                String fName = intent.getStringExtra(EXTRA_FILE_NAME);
                String mime = intent.getStringExtra(EXTRA_MIME_TYPE);
                boolean isPending = intent.getBooleanExtra(EXTRA_IS_PENDING, false);
                long dateTime = intent.getLongExtra(EXTRA_DATE_TIME, 0L);
                uploadFile(uri, fName, mime, intent.getStringExtra(EXTRA_CHAT_ID), isPending, dateTime);
                break;
            }
            case ACTION_UPLOAD_HTML_FILE: {
                String htmlUrl = intent.getStringExtra(EXTRA_URL);
                String htmlFileName = intent.getStringExtra(EXTRA_FILE_NAME);
                String htmlMimeType = intent.getStringExtra(EXTRA_MIME_TYPE);
                boolean htmlIsPending = intent.getBooleanExtra(EXTRA_IS_PENDING, false);
                long htmlDateTime = intent.getLongExtra(EXTRA_DATE_TIME, 0L);
                String smallThumbnail = intent.getStringExtra(EXTRA_CHAT_ID);
                // The page is saved to the cache before uploading. A failed download publishes the
                // same null-state event as a failed upload.
                Uri htmlUri = downloadHtmlAsUri(htmlUrl);
                if (htmlUri == null) {
                    ChatEventBus.publish(new ChatStateHolder(null));
                } else {
                    uploadFile(htmlUri, htmlFileName, htmlMimeType, smallThumbnail, htmlIsPending, htmlDateTime);
                }
                break;
            }
        }
    }

    /**
     * Uploads a local copy rather than the source Uri, then records both: uri keeps the copy and
     * source keeps the original. If the local copy fails, the failure event is published without
     * any network call.
     */
    private void uploadFile(Uri uri, String fileName, String mimeType,
                            String smallThumbnail, boolean isPending, long dateTime) {
        Uri copyUri = FileUtils.copyContentToLocal(this, uri);
        if (copyUri == null) {
            ChatEventBus.publish(new ChatStateHolder(null));
        } else {
            try {
                org.ksoap2.serialization.SoapObject request = RequestFactory.buildUploadRequest(this, copyUri);
                // The SOAP body carries the file as base64, while the file name, MIME type and
                // session details travel in SOAP headers.
                SoapSerializationEnvelope response = sendFileUploadRequest(request, RequestFactory.buildSessionHeaders(fileName, mimeType, settings.getSipSessionId(), settings.getContactDomain()));
                Object result = parseResponse(response);
                MessageInfo info = ResponseParser.parse(result);
                info.thumbnail = smallThumbnail;
                // MessageInfo carries the name in mimeType and the MIME type in fileName, as sendImage sets them.
                info.mimeType = fileName;
                info.fileName = mimeType;
                info.isRead = isPending;
                info.timestamp = dateTime;
                info.uri = copyUri;
                info.source = uri;
                // The branch depends on the index in the reply. A pending upload with index 100
                // changes it to -100, moves the file to the attachment path built from body and
                // MIME type, and scans that path. Index -1 leaves the file in place and points
                // body at the local copy. Any other value moves and scans the file like the first
                // branch.
                if (isPending && info.index == 100) {
                    info.index = -100;
                    FileUtils.moveFile(this, info.uri, info.body, mimeType);
                    MediaScanner.scan(FileUtils.getAttachmentPath(info.body, mimeType));
                } else if (info.index == -1) {
                    info.body = copyUri.toString();
                } else {
                    FileUtils.moveFile(this, info.uri, info.body, mimeType);
                    MediaScanner.scan(FileUtils.getAttachmentPath(info.body, mimeType));
                }
                ChatEventBus.publish(new ChatStateHolder(info));
            } catch (Exception e) {
                // Upload failures publish the same null-state event as a failed local copy.
                ChatEventBus.publish(new ChatStateHolder(null));
            }
        }
    }

    /**
     * Sends a request to the default service as SOAP 1.1 with .NET encoding and implicit types.
     * The SOAPAction joins the namespace, "IService/" and the method, so GetDirectGroups ends in
     * "IService/GetDirectGroups". Failures are only logged and the envelope is returned as is, so
     * callers read it through parseResponse.
     */
    private SoapSerializationEnvelope sendSoapRequest(org.ksoap2.serialization.SoapObject request, String method) {
        String namespace = "http://tempuri.org/";
        String interfaceName = "IService";
        String action = namespace + interfaceName + '/';

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        soapEnvelope.bodyOut = request;
        soapEnvelope.dotNet = true;
        soapEnvelope.implicitTypes = true;
        // Passing null selects the provisioning URL, falling back to the core service URL.
        org.ksoap2.transport.HttpTransportSE httpTransport = createTransport(null);
        try {
            Log.getInstance().error(TAG, "ChatService -> sendMessage method = " + method);
            new StringBuilder().append("SendMessage request: action: ").append(action).append(method).append('\n')
                    .append("Soap envelope: ").append(soapEnvelope);
            httpTransport.call(action + method, soapEnvelope);
        } catch (Exception e) {
            Log.getInstance().error(TAG, "ChatService -> sendMessage failed to send, exception = " + e.getMessage());
        }
        return soapEnvelope;
    }

    /**
     * Uses the same envelope setup as sendSoapRequest, adds the session, MIME type and file name
     * headers, and calls IFileUploadService/Upload. Exceptions are swallowed and the envelope is
     * returned unchanged.
     */
    private SoapSerializationEnvelope sendFileUploadRequest(org.ksoap2.serialization.SoapObject request, org.kxml2.kdom.Element[] attachment) {
        String namespace = "http://tempuri.org/";
        String interfaceName = "IFileUploadService";
        String method = "Upload";
        String action = namespace + interfaceName + '/';

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        soapEnvelope.bodyOut = request;
        soapEnvelope.dotNet = true;
        soapEnvelope.implicitTypes = true;
        soapEnvelope.headerOut = attachment;
        // The upload endpoint is the core service URL with its PublicUserServices segment replaced
        // by FileUploadService. A URL without that segment is used unchanged.
        org.ksoap2.transport.HttpTransportSE httpTransport = createTransport(SwnDirect.getInstance().coreConfiguration.serviceUrl.replace("PublicUserServices", "FileUploadService"));
        try {
            new StringBuilder().append("UploadFile request: action: ").append(action).append(method)
                    .append('\n').append("Soap envelope: ").append(soapEnvelope.toString());
            httpTransport.call(action + method, soapEnvelope);
        } catch (Exception e) {
        }
        return soapEnvelope;
    }

    /**
     * Plain-HTTP transport that createTransport uses for URLs not starting with "https".
     */
    final class EnvelopeTransport extends org.ksoap2.transport.HttpTransportSE {
        public EnvelopeTransport(String url) {
            super(url);
        }

        /**
         * Cuts the SOAP envelope out of the raw response before parsing it.
         */
        @Override
        public final void parseResponse(org.ksoap2.SoapEnvelope env, InputStream inputStream) throws IOException, XmlPullParserException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();
            String receiveString;
            while ((receiveString = reader.readLine()) != null) {
                response.append(receiveString).append('\n');
            }
            String result = response.toString();
            // Keeps the text from the opening tag through the 13 characters of "</s:Envelope>",
            // dropping anything around the envelope. If the opening tag is missing, indexOf gives
            // -1 and substring throws StringIndexOutOfBoundsException, which surfaces from
            // httpTransport.call into the caller's catch.
            result = result.substring(result.indexOf("<s:Envelope"), result.indexOf("</s:Envelope>") + 13);
            // The text was read with the platform default charset and is re-encoded as UTF-8
            // before the standard parser reads it.
            super.parseResponse(env, new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * Picks the endpoint. A null argument means the provisioning URL, and an empty one falls back
     * to the core service URL. URLs starting with "https" get HttpsSoapTransport, built from the
     * host and path. Any other URL gets EnvelopeTransport.
     */
    private org.ksoap2.transport.HttpTransportSE createTransport(String urlStr) {
        if (urlStr == null) {
            urlStr = settings.getProvisioningUrl();
        }
        if (TextUtils.isEmpty(urlStr)) {
            urlStr = SwnDirect.getInstance().coreConfiguration.serviceUrl;
        }
        Uri uri = Uri.parse(urlStr);
        String host = uri.getHost();
        String path = uri.getPath();

        org.ksoap2.transport.HttpTransportSE transport;
        if (urlStr.startsWith("https")) {
            transport = new HttpsSoapTransport(host, path, urlStr);
        } else {
            transport = new EnvelopeTransport(urlStr);
        }
        transport.debug = true;
        return transport;
    }

    /**
     * Never returns null. A failed getResponse or a null response yields a new empty SoapObject,
     * so the callers' casts and parsers still get an object.
     */
    private static Object parseResponse(SoapSerializationEnvelope soapEnvelope) {
        Object result = null;
        try {
            result = soapEnvelope.getResponse();
            new StringBuilder().append("Soap response: ").append(result);
        } catch (Exception e) {
        }
        if (result == null) {
            result = new org.ksoap2.serialization.SoapObject();
        }
        return result;
    }

    /**
     * Downloads a page with 30-second connect and read timeouts and saves it in the cache
     * directory, returning a file Uri. Only successful text/html replies are saved; any other
     * reply, or an IOException, returns null.
     */
    private Uri downloadHtmlAsUri(String urlStr) {
        Request request = new Request.Builder().url(urlStr).build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(30000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();
        try {
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            if (response.isSuccessful() && body.contentType() != null
                    && body.contentType().type().equals("text") && body.contentType().subtype().equals("html")) {
                byte[] buffer = body.bytes();
                /// Create file here.
                URL url = new URL(urlStr);
                // The name is host, path and query with slashes removed, plus ".html". A missing
                // query concatenates as "null", so host h with path /a/b and no query gives
                // "habnull.html".
                String fileName = (url.getHost() + url.getPath() + url.getQuery()).replace("/", "") + ".html";
                /// 128 chars max.
                if (fileName.length() >= 128) {
                    // Keeps the last 128 characters so the ".html" suffix survives; a
                    // 140-character name loses its first 12.
                    fileName = fileName.substring(fileName.length() - 128);
                }
                File file = new File(getCacheDir(), fileName);
                // Deletes any earlier file of the same name first, so repeat downloads of one URL
                // replace it.
                if (file.exists()) {
                    file.delete();
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(buffer);
                }
                return Uri.fromFile(file);
            } else {
                response.close();
            }
        } catch (IOException e) {
        }
        return null;
    }

}
