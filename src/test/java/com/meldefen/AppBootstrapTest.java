package com.meldefen;

import static org.junit.Assert.assertTrue;

import com.framework.core.SwnDirect;
import com.framework.testserver.soap.SoapStandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBootstrapTest {
    private static SoapStandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SoapStandInServer();
        server.start();
        System.setProperty("nmdirect.endpoint", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("nmdirect.endpoint");
        server.stop();
    }

    @Test
    public void theFirstProvisioningRequestGoesToTheServerTheEndpointSettingNames() {
        SwnDirect.getInstance().settings.validateEmail("ann.lee@example.test").blockingFirst();

        assertTrue(server.received("ValidateNewEmail").get(0).containsValue("ann.lee@example.test"));
    }
}
