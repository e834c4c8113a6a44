/*
 * Runs an express message end to end. A SipStandInServer holds account 4001 and a peer 5001, and
 * the app's SwnDirect singleton is given a registered session and that account. The peer then
 * sends the same express XML twice. The first copy must be stored and emitted once as an
 * AlertMessage2. The second must reach the message stream yet leave one emission and one stored
 * alert.
 */
package com.framework.core.alert2;

import static com.framework.core.lockbox.LockboxTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.framework.core.SwnDirect;
import com.framework.core.alert.AlertMessage2;
import com.framework.core.sip.ChatStatusEvent;
import com.framework.core.sip.message.express.ExpressMessage;
import com.framework.testserver.sip.SipStandInServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An express message sent over SIP to the app's registered SIP service, through its
 * SipMessageController to the AlertManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertManagerTest {
    private static final String REALM = "sip.example.test";
    /**
     * Its sipmsgid, tran_id and subject reappear as sipId, transactionId 77 and subject in the
     * emitted alert.
     */
    static final String EXPRESS = "<protostart><message type=\"1\" sipmsgid=\"m-7\" smi=\"5\" tran_id=\"77\""
            + " sender_name=\"Dispatch\"><subject>Fire drill</subject>"
            + "<messagecontent>Leave by the east stairs</messagecontent></message></protostart>";

    /** Lets the app's io and main threads finish what is under way. */
    static void settle() throws InterruptedException {
        // Fifty rounds of idling the main looper and sleeping 20 ms give about one second of real
        // time, because idling the looper does not run the io threads' work.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void anExpressMessageIsStoredAndEmittedOnceAndItsRepeatIsDropped() throws Exception {
        SipStandInServer sip = new SipStandInServer(REALM);
        sip.start();
        try {
            sip.accounts.put("4001", "s3cret");
            SipStandInServer.Peer dispatch = sip.peer("5001", "peerpw");
            SwnDirect app = SwnDirect.getInstance();
            // the session the app keeps registered (else it signs the SIP account out again)
            app.sessionManager.setString("sip endpoint", "4001");
            app.sessionManager.setString("sip realm", REALM);
            app.sessionManager.setBoolean("isregistered", true);
            // Copy-on-write lists, because subscribers may append from the app's threads while
            // await polls them from the test thread.
            List<ChatStatusEvent> registrations = new CopyOnWriteArrayList<>();
            List<ExpressMessage> arrived = new CopyOnWriteArrayList<>();
            List<AlertMessage2> emitted = new CopyOnWriteArrayList<>();
            app.sharedStore.getRegistrationEvents().subscribe(registrations::add);
            app.syncManager.messagesOfType(ExpressMessage.class).subscribe(arrived::add);
            app.cacheManager.alertSubject.subscribe(emitted::add);
            // blockingFirst waits for addAccount's first result. The registration event may still
            // come later, hence the await below.
            app.sharedStore.addAccount("4001", "s3cret", REALM, sip.hostPort(),
                    "sip:" + sip.hostPort() + ";transport=tls;hide").blockingFirst();
            await(() -> !registrations.isEmpty());

            dispatch.message("4001", EXPRESS);
            await(() -> emitted.size() == 1);
            AlertMessage2 alert = emitted.get(0);
            assertEquals(AlertType.EXPRESS_MESSAGE, alert.type);
            assertEquals("m-7", alert.sipId);
            assertEquals(77, alert.transactionId);
            assertEquals("Fire drill", alert.subject);
            // The body is read back from the cache by the alert's id rather than taken from the
            // emitted object.
            assertEquals("Leave by the east stairs", app.cacheManager.getAlert(alert.id).blockingGet().message);

            dispatch.message("4001", EXPRESS);
            // Waiting until both copies have arrived makes sure the repeat was delivered before
            // its absence is asserted.
            await(() -> arrived.size() == 2);
            // the repeat's duplicate check runs on the io thread: give it time to store or emit
            settle();
            assertEquals(1, emitted.size());
            // A single stored row shows the repeat was not saved.
            assertEquals(1, app.cacheManager.repository.alertDao.findAll().size());
        } finally {
            // Stopped in finally, so a failed assertion still shuts the server down.
            sip.stop();
        }
    }
}
