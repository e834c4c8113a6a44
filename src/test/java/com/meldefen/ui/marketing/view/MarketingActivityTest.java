/*
 * Builds the marketing pager, moves it to the last page and checks that that page's login button
 * starts ProvisionUserActivity.
 */
package com.meldefen.ui.marketing.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.framework.ui.provisioning.activity.ProvisionUserActivity;
import com.obmerex.nmdirect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketingActivityTest {
    @Test
    public void theLastPagesButtonOpensTheLoginRoute() {
        MarketingActivity marketing = Robolectric.buildActivity(MarketingActivity.class).setup().get();
        ViewPager pager = marketing.findViewById(R.id.pager);
        // The last page's index is the adapter's count minus one; idling lets the page change
        // settle before the button is clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        marketing.findViewById(R.id.btn_swnlogin).performClick();

        // The start is read from the application's shadow.
        assertEquals(ProvisionUserActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
