/*
 * Downloads an attachment URL over HTTP on the given scheduler and maps the response to one of the
 * Attachment kinds. downloadAttachment reads the file name from the content-disposition header and
 * classifies the response by the name's extension into a type string. It decodes the body only for
 * the image, text and response types. processResult then turns that type into an Attachment. Both
 * steps run inside one Single, so an I/O error, an empty decoded body or an unknown type all
 * arrive as onError.
 */
package com.framework.ui.file_viewer.activity.alert_message.attachment;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.framework.core.logging.Logger;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.tls.http.HttpCommunicator;
import com.framework.core.tls.http.HttpResult;
import com.framework.core.util.StringUtils;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteAttachmentSource implements AttachmentSource {

    private static final String TAG = RemoteAttachmentSource.class.getSimpleName();

    /**
     * Group 1 captures a quoted value and group 2 an unquoted one up to the next semicolon. The
     * parameter may sit at the start of the header or after any semicolon.
     */
    private static final Pattern FILE_NAME_PATTERN =
            Pattern.compile("(?:^|;)\\s*filename\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))", Pattern.CASE_INSENSITIVE);

    private final HttpCommunicator httpClient;
    private final Scheduler scheduler;
    private final Logger logger;

    public RemoteAttachmentSource(final HttpCommunicator httpClient, final Scheduler scheduler, final Logger logger) {
        this.httpClient = httpClient;
        this.scheduler = scheduler;
        this.logger = logger;
    }

    @Override
    public Single<Attachment> fetch(final String url) {
        // defer postpones the blocking fetch until subscription, and subscribeOn moves it onto the
        // scheduler. The map then runs on that same thread.
        return Single.defer(() -> downloadAttachment(url))
                .subscribeOn(scheduler)
                .map(result -> processResult(url, result));
    }

    private SingleSource<DownloadResult> downloadAttachment(final String url) throws Exception {

        logger.info(TAG, "executeRequest url = " + url);

        final DownloadResult response = new DownloadResult();

        logger.info(TAG, "downloading...");

        final HttpResult result = httpClient.fetch(url, ServerApiClient.defaultHeaders());

        logger.info(TAG, "downloading completed, httpResult = " + result.status);

        final HttpResult.ResultStatus resultStatus = result.status;

        // Only IO_ERROR stops here. Any other status continues to header parsing.
        if (resultStatus == HttpResult.ResultStatus.IO_ERROR) {
            logger.error(TAG, "executeRequest: Failed to query an HTTP call", result.error);
            return Single.error(result.error);
        }

        final Map<String, String> headers = result.headers;
        logger.info(TAG, "http response headers = " + headers);

        // The file name is the filename parameter of the content-disposition header
        final String contentDisposition = headers.get("content-disposition");
        // Takes the value of the filename parameter, quoted or not.
        // For example, attachment; filename="report.pdf" gives report.pdf. The header map must use
        // lower-case keys for this lookup to match.
        response.fileName = TextUtils.isEmpty(contentDisposition)
                ? "" : parseFileName(contentDisposition);

        final boolean emptyFileName = TextUtils.isEmpty(response.fileName);
        // The name is wrapped in a file URI because getFileExtensionFromUrl parses URLs; for
        // report.pdf it yields pdf.
        final String extension =
                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(response.fileName)).toString());

        // A name with an unlisted extension such as archive.zip keeps this default and becomes a
        // FileAttachment.
        String type = "others";
        if (emptyFileName) {
            if (TextUtils.equals("text/html; charset=utf-8", headers.get("content-type"))) {
                type = "response";
            }
        } else {
            // Extensions are compared case-insensitively, so photo.JPG is classified as image.
            if (extension.equalsIgnoreCase("txt")) {
                type = "text";
            } else if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg")
                    || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("tif")) {
                type = "image";
            } else if (extension.equalsIgnoreCase("pdf")) {
                type = "pdf";
            } else if (extension.equalsIgnoreCase("doc")) {
                type = "doc";
            } else if (extension.equalsIgnoreCase("docs")) {
                type = "docs";
            }
        }

        response.type = type;

        // An empty file name always ends as the response type here, whatever the content-type
        // check above chose.
        if (StringUtils.isEmpty(response.fileName)) {
            response.type = "response";
        }

        logger.info(TAG, "http response filaName = " + response.fileName
                + " fileType = " + response.type + " file extension = " + extension);

        // Only image, text and response bodies are decoded. pdf, doc, docs and others leave
        // content null, because they are later represented by their URL rather than their body.
        boolean isToFormat = true;
        switch (response.type) {
            case "image":
                response.content = result.decodeBody(HttpResult.BodyEncoding.BASE64);
                break;

            case "text":
                response.content = result.decodeBody(HttpResult.BodyEncoding.URL_ENCODED);
                break;

            case "response":
                response.content = result.decodeBody(HttpResult.BodyEncoding.TEXT);
                break;

            default:
                isToFormat = false;
                break;
        }

        // A decoded body that is null or empty for one of those three types fails the Single with
        // an IOException.
        if (isToFormat && TextUtils.isEmpty(response.content)) {
            logger.debug(TAG, "Formatter exception");
            return Single.error(new IOException("Formatter exception"));
        }

        return Single.just(response);
    }

    /**
     * Runs in the map step after the download. text and image keep the decoded body, the document
     * types and others keep the original URL with the parsed name, and response keeps only the
     * URL.
     */
    private Attachment processResult(String url, final DownloadResult response
    ) throws Exception {

        String body = response.content;
        final String type = response.type;
        final String fileName = response.fileName;

        logger.info(TAG, "processAttachmentResult type = "
                + type + " fileName = " + fileName);

        // A null type is rejected with an exception before the switch is reached, since a switch
        // on a null string would throw.
        if (type == null) {
            wrongTypeError(url);
        }

        switch (type) {
            case "text":
                return new Attachment.TextAttachment(body);

            case "image":
                return new Attachment.ImageAttachment(fileName, body);

            case "pdf":
            case "doc":
            case "docs":
            case "others":
                return new Attachment.FileAttachment(fileName, url);

            case "response":
                return new Attachment.UrlAttachment(url);

            default:
                final String msg = "Can't map to attachment. Unknown type: " + type + " for url " + url;
                logger.debug(TAG, msg);
                throw new Exception(msg);
        }
    }

    /**
     * Returns an empty string when no filename parameter matches. A quoted value is kept as is and
     * an unquoted one is trimmed, so filename = a.txt ; x gives a.txt.
     */
    private static String parseFileName(final String contentDisposition) {
        final Matcher matcher = FILE_NAME_PATTERN.matcher(contentDisposition);
        if (!matcher.find()) {
            return "";
        }
        return matcher.group(1) != null ? matcher.group(1) : matcher.group(2).trim();
    }

    private void wrongTypeError(String url) throws Exception {
        final String msg = "Can't map to attachment. Type is null for url " + url;
        logger.debug(TAG, msg);
        throw new Exception(msg);
    }

    /**
     * Mutable carrier passed from the download step to the mapping step. type is one of the
     * strings assigned above, and content holds the decoded body or null.
     */
    final class DownloadResult {
        public String type;
        public String content;
        public String fileName;
    }

}
