package com.framework.core.voip.pjsip;

import static org.junit.Assert.assertTrue;

import com.framework.core.logging.Log;
import com.framework.core.sip.ChatStatusEvent;
import com.framework.core.sip.IncomingCallEvent;
import com.framework.core.sip.SessionParams;
import com.framework.testserver.sip.SipStandInServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's SIP service (PjsipSipService over the pjsua2 stand-in) against the SIP stand-in
 * server and its second user agent, in what the app's jobs (tested through the running app) do
 * not reach: the end of a call hung up here.
 * Instrumenting the package lets Robolectric turn the service's System.loadLibrary("pjsua2")
 * into a no-op, as for Android's own native libraries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.framework.core.voip.pjsip")
public class PjsipSipServiceTest {
    private static final String REALM = "sip.example.test";

    private final List<ChatStatusEvent> registrations = new CopyOnWriteArrayList<>();
    private final List<IncomingCallEvent> incoming = new CopyOnWriteArrayList<>();
    private final List<SessionParams> states = new CopyOnWriteArrayList<>();
    private SipStandInServer server;
    private SipStandInServer.Peer peer;
    private PjsipSipService service;

    @Before
    public void setUp() throws Exception {
        server = new SipStandInServer(REALM);
        server.start();
        server.accounts.put("4001", "s3cret");
        peer = server.peer("5001", "peerpw");
        service = new PjsipSipService(Log.getInstance());
        service.getRegistrationEvents().subscribe(registrations::add);
        service.getStateObservable().subscribe(incoming::add);
        service.getMessageEvents().subscribe(states::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void register(String password) {
        service.addAccount("4001", password, REALM, server.hostPort(),
                "sip:" + server.hostPort() + ";transport=tls;hide").blockingFirst();
        assertTrue(SipStandInServer.await(() -> !registrations.isEmpty(), 5000));
    }

    @Test
    public void aCallHungUpHereStillReportsItsEnd() throws Exception {
        register("s3cret");
        peer.invite("4001", "a=swninbound:5001#2#77\r\n");
        assertTrue(SipStandInServer.await(() -> !incoming.isEmpty(), 5000));
        int callId = incoming.get(0).callId;
        service.answerCall(callId).blockingFirst();
        assertTrue(SipStandInServer.await(() -> hasState(callId, 5), 5000));

        // the call managers still get DISCONNECTED (6) for it
        service.hangupCall(callId).blockingFirst();
        assertTrue(SipStandInServer.await(() -> hasState(callId, 6), 5000));
        assertTrue(SipStandInServer.await(() -> !peer.received("BYE").isEmpty(), 5000));
    }

    private boolean hasState(int callId, int state) {
        for (SessionParams params : states) {
            if (params.port == callId && params.retryCount == state) {
                return true;
            }
        }
        return false;
    }
}
