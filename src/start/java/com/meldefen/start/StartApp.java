package com.meldefen.start;

import com.framework.testserver.sip.SipStandInServer;
import com.framework.testserver.soap.SoapStandInServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app under Robolectric (StartRun) against the stand-in SOAP and SIP
 * servers on 127.0.0.1, and prints each screen that opens. Not a test: the profile "start" builds
 * and runs it (README). With -Dstart.username (and -Dstart.password) the app first logs that
 * account in, so a username is stored and the splash takes the login route.
 */
public final class StartApp {
    private StartApp() {
    }

    public static void main(String[] args) throws Exception {
        SoapStandInServer soap = new SoapStandInServer();
        SipStandInServer sip = new SipStandInServer("sip.example.test");
        soap.start();
        sip.start();
        soap.setSip(sip.hostPort(), sip.realm(), sip.accounts);
        System.setProperty("nmdirect.endpoint", soap.url());
        System.out.println("stand-in SOAP server: " + soap.url());
        System.out.println("stand-in SIP server: " + sip.hostPort() + " (realm " + sip.realm() + ")");

        Result result;
        try {
            result = new JUnitCore().run(StartRun.class);
        } finally {
            sip.stop();
            soap.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("the start failed: " + failure.getTrace());
        }
        // The app's own worker threads never end: the run ends here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
