package com.framework.ui.file_viewer.activity.alert_message;

import static com.framework.core.lockbox.LockboxTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.framework.core.SwnDirect;
import com.framework.core.alert.AlertMessage2;
import com.framework.testserver.soap.SoapStandInServer;
import com.framework.ui.file_viewer.activity.pdf.PdfActivity;
import com.obmerex.nmdirect.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AlertMessageViewerActivityTest {

    /**
     * Shared by the whole class: started once before the test and stopped once after it.
     */
    private static SoapStandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SoapStandInServer();
        server.start();
        // The Content-Disposition header gives each body its file name; the test expects the text
        // body shown inline and the PDF handed to PdfActivity.
        server.serve("/attachments/notes.txt", "Meet at gate 4".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Disposition", "attachment; filename=\"notes.txt\""));
        server.serve("/attachments/plan.pdf", "%PDF-1.4".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Disposition", "attachment; filename=\"plan.pdf\""));
        System.setProperty("nmdirect.endpoint", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheAlertItsAttachmentsAndDeletesIt() throws Exception {
        SwnDirect app = SwnDirect.getInstance();
        List<AlertMessage2> alerts = new ArrayList<>();
        List<Long> deleted = new ArrayList<>();
        // Both subscriptions are made before the message is pushed, so the new alert and later its
        // deleted id are collected as they are emitted.
        app.cacheManager.alertSubject.subscribe(alerts::add);
        app.cacheManager.deletedIdSubject.subscribe(deleted::add);
        app.geoManager.messageSubject.onNext("<protostart><message type=\"1\" sipmsgid=\"m-1\" smi=\"1\""
                + " tran_id=\"11\" sender_name=\"Ops\"><subject>Drill</subject>"
                + "<messagecontent>Assembly details follow</messagecontent></message></protostart>");
        await(() -> !alerts.isEmpty());

        // The intent carries only the id of the cached alert, so the viewer has to load the alert
        // from the cache.
        AlertMessageViewerActivity activity = Robolectric.buildActivity(AlertMessageViewerActivity.class,
                AlertMessageViewerActivity.createIntent(RuntimeEnvironment.getApplication(), alerts.get(0).id))
                .setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        WebView webView = activity.findViewById(R.id.webView);
        await(() -> "Drill".equals(String.valueOf(toolbar.getTitle())) && shown(webView).contains("Assembly details"));

        // Calling shouldOverrideUrlLoading on the client stands for a tap on an attachment link in
        // the page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "/attachments/notes.txt");
        await(() -> shown(webView).contains("Meet at gate 4"));

        // Back returns from the attachment to the alert body instead of closing the screen, which
        // is why the body text is awaited again.
        activity.onBackPressed();
        await(() -> shown(webView).contains("Assembly details"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "/attachments/plan.pdf");
        // The PDF is never loaded into the web view; success is a pending intent whose component
        // is PdfActivity.
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && PdfActivity.class.getName().equals(next.getComponent().getClassName());
        });

        // The delete action asks first, and clicking the positive button of the latest dialog
        // confirms it.
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> deleted.contains(alerts.get(0).id) && activity.isFinishing());
    }

    /**
     * Returns the last data passed to loadData, Base64-decoded as UTF-8 text, or an empty string
     * before any load, so that await can keep polling with contains.
     */
    private static String shown(WebView webView) {
        ShadowWebView.LoadData data = shadowOf(webView).getLastLoadData();
        return data == null ? "" : new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

}
