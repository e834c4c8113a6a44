/*
 * Drives the app's lockbox end to end against an in-process SOAP test server. A refresh signal
 * makes the app pull direct assets and download each lockbox item, and the tests then check the
 * stored files under the lockbox root and the rows in the lockbox DAO. The server and its items
 * are static and shared by every test, so the test that marks LB-2 as Delete Pending sets it back
 * to Active in a finally block. Most tests call sync() first and wait for both rows before sending
 * a SIP message. The size test instead lowers the limit before its first refresh.
 */
package com.framework.core.lockbox;

import static com.framework.core.lockbox.LockboxTestSupport.await;
import static com.framework.core.lockbox.LockboxTestSupport.notices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.db.room.models.LockboxFile;
import com.framework.testserver.soap.SoapStandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lockbox as the running app joins it: direct assets from the stand-in server, downloads from
 * its lockbox URL, and lockbox SIP pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class LockboxSyncTest {

    /**
     * Started once for the class, so requests from every test reach the same server and the same
     * item list.
     */
    private static SoapStandInServer server;
    private static SoapStandInServer.LockboxItem report;

    private SwnDirect app;
    private File root;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SoapStandInServer();
        server.start();
        // The session id S-1 given to the server's account is the same one logIn stores as the
        // app's SIP session id.
        server.account("ann.lee@example.test").sessionId = "S-1";
        report = server.addLockboxItem("LB-2", "report.pdf",
                "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8));
        // The server path /Root/Reports is stored by the app as Reports/report.pdf under the
        // lockbox root, without the /Root prefix.
        report.path = "/Root/Reports";
        // Points the app's endpoint setting at this server's URL before any test triggers a
        // refresh.
        System.setProperty("nmdirect.endpoint", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() {
        // The app is a singleton, so settings written here overwrite those left by the previous
        // test, including the 10-byte limit set by the size test.
        app = SwnDirect.getInstance();
        app.sessionManager.setUsername("4001");
        app.sessionManager.setString("sip session id", "S-1");
        // 1,000,000 bytes is far above both items, which are 15 and 31 bytes.
        app.sessionManager.setLong("max_lockbox_size", 1_000_000L);
        root = new File(app.fileStorage.lockboxRootPath());
    }

    @Test
    public void directAssetsBringBothItemsIntoFilesAndRows() throws Exception {
        sync();

        assertEquals("Assembly point: north car park.", read(new File(root, "Plans/evacuation-plan.txt")));
        assertEquals("%PDF-1.4 report", read(new File(root, "Reports/report.pdf")));
        List<String> rows = new ArrayList<>();
        for (LockboxFile row : app.lockbox.state.repository.dao.getAllFiles()) {
            rows.add(row.id + " " + row.path);
        }
        assertTrue(rows.toString(), rows.contains("LB-1 /Root/Plans/evacuation-plan.txt"));
        assertTrue(rows.toString(), rows.contains("LB-2 /Root/Reports/report.pdf"));
        // Expects at least one LockboxNotificationService job to have been queued by the sync.
        await(() -> !notices().isEmpty());
    }

    @Test
    public void deleteMessageRemovesItsFileAndRow() throws Exception {
        sync();

        // A type 3 message names the item to delete by id in messagecontent.
        app.geoManager.messageSubject.onNext("<protostart><message type=\"3\" messagecontent=\"LB-2\"/></protostart>");

        // One row left means LB-2 is gone, and only its file should be missing.
        await(() -> app.lockbox.state.repository.dao.getAllIds().size() == 1);
        assertFalse(new File(root, "Reports/report.pdf").exists());
        assertTrue(new File(root, "Plans/evacuation-plan.txt").exists());
    }

    @Test
    public void aDeletePendingItemGoesAndTheOtherIsNotDownloadedAgain() throws Exception {
        sync();
        // Taken before the status change, so a later equal count shows the refresh fetched nothing
        // again.
        long downloads = downloads();
        // Changes the shared server item directly; the finally block restores it so later tests
        // still see two active items.
        report.statusDescription = "Delete Pending";
        try {
            app.featureFlags.refreshSignal.onNext(CommonEvents.SIGNAL);

            await(() -> app.lockbox.state.repository.dao.getAllIds().equals(Collections.singletonList("LB-1")));
            assertFalse(new File(root, "Reports/report.pdf").exists());
            // await cannot show that a download never happens, so a fixed pause lets any late
            // fetch reach the server before the counts are compared.
            Thread.sleep(500);
            assertEquals(downloads, downloads());
        } finally {
            report.statusDescription = "Active";
        }
    }

    @Test
    public void wipeMessageEmptiesTheLockbox() throws Exception {
        sync();

        // A type 4 message carries no id; the test expects it to empty the DAO and remove the root
        // directory itself.
        app.geoManager.messageSubject.onNext("<protostart><message type=\"4\"/></protostart>");

        await(() -> app.lockbox.state.repository.dao.getAllIds().isEmpty());
        assertFalse(root.exists());
    }

    @Test
    public void aFileOverTheLockboxSizeIsNotStoredAndReported() throws Exception {
        // 10 bytes is below every item's size, for example the 15-byte "%PDF-1.4 report", so no
        // item may be stored.
        app.sessionManager.setLong("max_lockbox_size", 10L);
        List<Object> full = new ArrayList<>();
        // Subscribes before the refresh so the rejection emission is not missed.
        app.lockbox.observeDeletedTokens().subscribe(full::add);

        app.featureFlags.refreshSignal.onNext(CommonEvents.SIGNAL);

        await(() -> !full.isEmpty());
        assertFalse(new File(root, "Plans/evacuation-plan.txt").exists());
        assertTrue(app.lockbox.state.repository.dao.getAllIds().isEmpty());
    }

    /**
     * Fires the same refresh signal the app listens to and waits for both rows. The 15-second
     * limit in await turns a stalled sync into a failure.
     */
    private void sync() throws InterruptedException {
        app.featureFlags.refreshSignal.onNext(CommonEvents.SIGNAL);
        await(() -> app.lockbox.state.repository.dao.getAllIds().size() == 2);
    }

    private static long downloads() {
        // Counts, from the server's record of fetched URIs, only the lockbox file downloads.
        return server.fetched().stream().filter(uri -> uri.startsWith("/lockbox/file")).count();
    }

    /** Reads a stored (encrypted) lockbox file through the copy the app makes for viewing it. */
    private String read(File file) throws Exception {
        // blockingFirst waits for the first copy the observable emits.
        File copy = app.lockbox.fileFor(file.getPath()).blockingFirst();
        return new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
    }

}
