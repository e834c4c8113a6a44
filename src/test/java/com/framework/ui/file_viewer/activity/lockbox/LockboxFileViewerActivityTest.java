package com.framework.ui.file_viewer.activity.lockbox;

import static com.framework.core.lockbox.LockboxTestSupport.await;
import static com.framework.core.lockbox.LockboxTestSupport.notices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.framework.core.SwnDirect;
import com.framework.testserver.soap.SoapStandInServer;
import com.framework.ui.file_viewer.image.ImageViewerFragment;
import com.obmerex.nmdirect.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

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
public class LockboxFileViewerActivityTest {

    /**
     * Shared by both tests: started once before them and stopped once after them.
     */
    private static SoapStandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SoapStandInServer();
        server.start();
        // Compresses a blank 4x4 bitmap into real PNG bytes, so the item can be decoded as an
        // image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.addLockboxItem("LB-2", "map.png", png.toByteArray());
        System.setProperty("nmdirect.endpoint", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void showsALockboxTextFileAndRecordsItViewedOnceLoaded() throws Exception {
        LockboxFileViewerActivity activity = open("LB-1", "Plans/evacuation-plan.txt");
        await(() -> shown(activity.findViewById(R.id.webView)).contains("Assembly point"));
        WebView webView = activity.findViewById(R.id.webView);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page lifecycle is simulated directly, and idling the main looper lets posted UI work
        // run before the dialog is inspected.
        client.onPageStarted(webView, "about:blank", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(webView, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // Checked only after onPageFinished: one viewed record for this single load.
        assertEquals(1, notices().size());
    }

    @Test
    public void showsALockboxImageAndRecordsItViewed() throws Exception {
        LockboxFileViewerActivity activity = open("LB-2", "map.png");

        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ImageViewerFragment);
        assertEquals(1, notices().size());
    }

    private static LockboxFileViewerActivity open(String id, String path) {
        SwnDirect app = SwnDirect.getInstance();
        // The id is appended to this prefix to download an item, and the 1,000,000 byte limit sits
        // far above the sizes of these test files.
        app.sessionManager.setString("lockbox_download_url", server.baseUrl() + "/lockbox/file?id=");
        app.sessionManager.setLong("max_lockbox_size", 1_000_000L);
        app.lockbox.state.downloadFiles(Collections.singletonList(id));
        // blockingFirst waits for the first emitted local copy, so the intent is built with its
        // path.
        File copy = app.lockbox.fileFor(new File(app.fileStorage.lockboxRootPath(), path).getPath()).blockingFirst();
        return Robolectric.buildActivity(LockboxFileViewerActivity.class,
                LockboxFileViewerActivity.createIntent(RuntimeEnvironment.getApplication(), id, copy.getPath()))
                .setup().get();
    }

    private static String shown(WebView webView) {
        // A null web view or a view with no load yet both give an empty string, so await just
        // keeps polling.
        ShadowWebView.LoadData data = webView == null ? null : shadowOf(webView).getLastLoadData();
        return data == null ? "" : new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

}
