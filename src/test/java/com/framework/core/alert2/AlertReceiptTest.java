/*
 * Feeds an express alert into the geo manager's message subject and waits for the cache manager to
 * emit it. It then marks that alert viewed twice. The first mark must put one id on the viewed
 * subject and record one ReportDirectStatusChange request with status_id 695, smi 5 and tran_id
 * 77. The second mark must add neither.
 */
package com.framework.core.alert2;

import static com.framework.core.lockbox.LockboxTestSupport.await;
import static org.junit.Assert.assertEquals;

import com.framework.core.SwnDirect;
import com.framework.core.alert.AlertMessage2;
import com.framework.core.serverapi.SoapServerRule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An express alert marked viewed: the opened report (status 695) reaches the SOAP stand-in once.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertReceiptTest {
    @Rule
    public final SoapServerRule soap = new SoapServerRule();

    @Test
    public void viewingAnExpressAlertReportsStatus695Once() throws Exception {
        SwnDirect app = SwnDirect.getInstance();
        // Copy-on-write lists, so the subscriber callbacks can add to them while the test thread
        // reads their sizes in await.
        List<AlertMessage2> emitted = new CopyOnWriteArrayList<>();
        List<Long> viewed = new CopyOnWriteArrayList<>();
        // Both subscriptions are made before the message goes in, so every emission it causes is
        // recorded.
        app.cacheManager.alertSubject.subscribe(emitted::add);
        app.cacheManager.viewedIdSubject.subscribe(viewed::add);
        // the geo manager's messages take the same way through SipMessageController
        app.geoManager.messageSubject.onNext(AlertManagerTest.EXPRESS);
        await(() -> emitted.size() == 1);

        app.cacheManager.markAlertViewed(emitted.get(0).id);
        // Waits on both counts at once, because the viewed id and the SOAP request are separate
        // effects. The request's fields are read only after it is recorded.
        await(() -> viewed.size() == 1 && soap.server.received("ReportDirectStatusChange").size() == 1);
        Map<String, String> report = soap.server.received("ReportDirectStatusChange").get(0);
        assertEquals("695", report.get("status_id"));
        assertEquals("5", report.get("smi"));
        assertEquals("77", report.get("tran_id"));

        app.cacheManager.markAlertViewed(emitted.get(0).id);
        // settle gives any work from the second mark time to run. Unchanged counts afterwards mean
        // the second mark was ignored, not still pending.
        AlertManagerTest.settle();
        assertEquals(1, viewed.size());
        assertEquals(1, soap.server.received("ReportDirectStatusChange").size());
    }
}
