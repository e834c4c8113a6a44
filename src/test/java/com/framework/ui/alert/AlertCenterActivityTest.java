/*
 * Fills the app's alert cache through its call-alert helpers, then opens AlertCenterActivity and
 * checks its list order and the screen a tap opens. A subscription to the cache's alert subject
 * captures each stored alert with its id, so the tapped row can be matched against it.
 */
package com.framework.ui.alert;

import static com.framework.core.lockbox.LockboxTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.framework.core.SwnDirect;
import com.framework.core.alert.AlertMessage2;
import com.framework.ui.file_viewer.activity.alert_message.AlertMessageViewerActivity;
import com.obmerex.nmdirect.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertCenterActivityTest {

    @Test
    public void listsTheStoredAlertsNewestFirstAndOpensTheOneTapped() throws Exception {
        SwnDirect app = SwnDirect.getInstance();
        List<AlertMessage2> stored = new CopyOnWriteArrayList<>();
        // The subscription is made before any alert is created, so both alerts, with their ids,
        // are captured.
        app.cacheManager.alertSubject.subscribe(stored::add);
        app.cacheManager.createMissedCallAlert("Ann Lee", "voice", "A-1", 1000L, "sip:4001@example.test");
        // Waiting after each alert keeps stored in creation order, with A-1 first at time 1000 and
        // A-2 at 2000.
        await(() -> stored.size() == 1);
        app.cacheManager.createIncomingCallAlert("Bob Roe", "00:01:05", "voice", "A-2", 2000L, "sip:4002@example.test");
        await(() -> stored.size() == 2);

        AlertCenterActivity activity = Robolectric.buildActivity(AlertCenterActivity.class,
                AlertCenterActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ListView list = activity.findViewById(R.id.alert_center_list);
        // The adapter fills after setup rather than within it, so the count is awaited.
        await(() -> list.getAdapter().getCount() == 2);
        // A-2 is the newer alert and so comes first.
        assertEquals("A-2", ((AlertMessage2) list.getItemAtPosition(0)).subject);
        assertEquals("A-1", ((AlertMessage2) list.getItemAtPosition(1)).subject);

        // Position 1 holds A-1, the first alert stored.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertMessageViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer receives the tapped alert's id from the cache, not its position.
        assertEquals(stored.get(0).id, opened.getLongExtra("EXTRA_ALERT_MESSAGE_ID", -1));
    }
}
