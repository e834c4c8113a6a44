/*
 * Tests SharingActivity as the target of another app's ACTION_SEND. shareToBob stores a one-to-one
 * chat, waits for it in the chat list on the pager's first page, picks it and presses send. Plain
 * text must reach Bob as a message body. A shared web page URL or a file must instead be uploaded
 * to the SOAP server, and Bob gets a download link; sentToBob fetches that link so the bytes can
 * be compared exactly. The last test serves a 404 HTML page from its own HttpServer and expects no
 * upload, an error dialog and the activity left open.
 */
package com.ui.activities.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.obmerex.nmdirect.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sharing into a chat: another app's ACTION_SEND, the chat picked from the list, then send. */
@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest extends ChatTestBase {
    /** Opens the share screen, picks the stored chat with Bob and presses send. */
    private static SharingActivity shareToBob(Intent share) throws Exception {
        storeChat("s1", "Ann Lee, Bob Roe", 1, bob());
        // setAction is applied here, so callers only give the type and extras.
        SharingActivity activity = Robolectric.buildActivity(SharingActivity.class, share.setAction(Intent.ACTION_SEND)).setup().get();
        // The chat list is the ListView inside the view of the fragment at page 0 of the pager's
        // adapter.
        ListView chats = ((ChatPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter())
                .getItem(0).getView().findViewById(R.id.chat_listview);
        // Both counts must be 1: the adapter can hold the chat before the row is laid out, and
        // getChildAt(0) would then be null.
        await(() -> chats.getAdapter().getCount() == 1 && chats.getChildCount() == 1);
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        // The send item must be visible once a chat is picked; clicking it hidden would test
        // nothing.
        assertTrue(activity.optionsMenu.findItem(R.id.action_send).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_send);
        return activity;
    }

    /** The file the last upload stored on the server, fetched from the URL Bob got in his message. */
    private static byte[] sentToBob() throws Exception {
        // The expected link carries the number of Upload requests received so far, e.g. "file=2_"
        // after the second upload, which is what makes it name the latest upload.
        String url = soap.baseUrl() + "/Attachments.aspx?file=" + soap.received("Upload").size() + "_";
        await(() -> bodyWith(bob, url) != null);
        String body = bodyWith(bob, url);
        int start = body.indexOf(url);
        // The link runs from the prefix to the next '<', which ends the element's text. Its
        // "&amp;" is unescaped first, e.g. "file=2_a&amp;b</" gives "file=2_a&b".
        try (InputStream in = new URL(body.substring(start, body.indexOf('<', start)).replace("&amp;", "&")).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void sharedTextIsSentToTheChosenChat() throws Exception {
        SharingActivity activity = shareToBob(new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "gate 4 at noon"));

        // Text is sent as the message itself, with no upload.
        await(() -> bodyWith(bob, "<message>gate 4 at noon</message>") != null);
        await(activity::isFinishing);
    }

    @Test
    public void aSharedWebPageIsFetchedUploadedAndSent() throws Exception {
        byte[] page = "<html><body>Shift plan</body></html>".getBytes(StandardCharsets.UTF_8);
        // The page is served by the same server, so the shared text is a URL the app can fetch.
        // The service work run afterwards lets the fetch and upload go ahead.
        soap.serve("/plans/shift.html", page, Map.of("Content-Type", "text/html; charset=utf-8"));
        SharingActivity activity = shareToBob(new Intent().setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, soap.baseUrl() + "/plans/shift.html"));
        runChatServiceWork();

        assertArrayEquals(page, sentToBob());
        await(activity::isFinishing);
    }

    @Test
    public void aSharedFileIsCopiedUploadedAndSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file is shared as a FileProvider content URI rather than a path, as another app
        // would share it.
        File file = new File(app.getFilesDir(), "lockbox/report.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8));
        SharingActivity activity = shareToBob(new Intent().setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, app.getPackageName(), file)));
        runChatServiceWork();

        // The upload must keep the shared file's name, not the URI's.
        assertEquals("report.pdf", soap.received("Upload").get(soap.received("Upload").size() - 1).get("fileName"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), sentToBob());
        await(activity::isFinishing);
    }

    @Test
    public void aSharedUrlAnsweredWithAnHtmlErrorPageIsNotUploadedAndAnErrorShows() throws Exception {
        // Port 0 lets the system pick a free loopback port. The server answers every path with a
        // 404 that still carries an HTML body.
        HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/", exchange -> {
            byte[] page = "<html><body>Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(404, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        pages.start();
        try {
            // The upload count is taken before sharing so the assert below shows that no upload
            // was made.
            int uploads = soap.received("Upload").size();
            SharingActivity activity = shareToBob(new Intent().setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:" + pages.getAddress().getPort() + "/plans/gone.html"));
            runChatServiceWork();

            assertEquals(uploads, soap.received("Upload").size());
            // The error must be an AlertDialog that is showing. Its message text is compared with
            // the direct_error_upload string.
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.direct_error_upload), message.getText().toString());
            // Unlike the other tests, which wait for isFinishing, the activity must stay open
            // here.
            assertFalse(activity.isFinishing());
        } finally {
            // In finally, so the server is stopped even when an assert fails.
            pages.stop(0);
        }
    }
}
