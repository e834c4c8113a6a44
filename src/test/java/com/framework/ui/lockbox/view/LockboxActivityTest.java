package com.framework.ui.lockbox.view;

import static com.framework.core.lockbox.LockboxTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.framework.core.SwnDirect;
import com.framework.core.lockbox.model.LockboxFile;
import com.framework.ui.file_viewer.activity.lockbox.LockboxFileViewerActivity;
import com.framework.ui.file_viewer.activity.pdf.PdfActivity;
import com.framework.testserver.soap.SoapStandInServer;
import com.obmerex.nmdirect.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockboxActivityTest {

    private static SoapStandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SoapStandInServer();
        server.start();
        // LB-1 is requested below without being added here, and the test expects it to show up as
        // the Plans folder holding evacuation-plan.txt.
        server.addLockboxItem("LB-2", "report.pdf", "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        server.addLockboxItem("LB-3", "photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        server.addLockboxItem("LB-4", "data.bin", new byte[]{1, 2, 3});
        System.setProperty("nmdirect.endpoint", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void listsFoldersAndFilesEntersAFolderAndOpensFilesByType() throws Exception {
        SwnDirect app = SwnDirect.getInstance();
        app.sessionManager.setString("lockbox_download_url", server.baseUrl() + "/lockbox/file?id=");
        app.sessionManager.setLong("max_lockbox_size", 1_000_000L);
        app.lockbox.state.downloadFiles(Arrays.asList("LB-1", "LB-2", "LB-3", "LB-4"));

        LockboxActivity activity = Robolectric.buildActivity(LockboxActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        LockboxAdapter adapter = (LockboxAdapter) list.getAdapter();
        List<String> root = Arrays.asList("Plans", "data.bin", "photo.png", "report.pdf");
        // The list fills in only after the downloads complete, so await polls until it equals the
        // expected root.
        await(() -> names(adapter).equals(root));

        // Index 0 is the Plans folder, going by the expected root order, and selecting it opens
        // the folder.
        adapter.selectSubject.onNext(adapter.files.get(0));
        await(() -> names(adapter).equals(Arrays.asList("evacuation-plan.txt")));
        activity.onBackPressed();
        await(() -> names(adapter).equals(root));

        assertEquals(PdfActivity.class.getName(), open(activity, adapter, "report.pdf").getComponent().getClassName());
        assertEquals(LockboxFileViewerActivity.class.getName(),
                open(activity, adapter, "photo.png").getComponent().getClassName());
        // An item neither PDF nor image is handed to another app as an ACTION_VIEW with a content
        // URI rather than a file path.
        Intent external = open(activity, adapter, "data.bin");
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("content", external.getData().getScheme());
    }

    /**
     * Selects every entry with the given name, then returns the next started intent, which is null
     * when no activity was started.
     */
    private static Intent open(LockboxActivity activity, LockboxAdapter adapter, String name) {
        for (LockboxFile file : adapter.files) {
            if (file.name.equals(name)) {
                adapter.selectSubject.onNext(file);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> names(LockboxAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (LockboxFile file : adapter.files) {
            names.add(file.name);
        }
        return names;
    }

}
