/*
 * Starts the help screen through the Screens rule, checks that its pager holds three pages, moves
 * to the last page and taps its image. It then builds the learn-more screen from the intent that
 * tap produced and checks the URL its web view loaded. The main looper is idled after each step so
 * posted UI work runs before anything is checked.
 */
package com.framework.ui.help.view;

import com.framework.ui.Screens;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;
import com.framework.core.SwnDirect;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obmerex.nmdirect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Help: the configured pages page, a tap on a page opens "learn more", which loads its address.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @Rule
    public final Screens screens = new Screens();


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesPageAndATapOpensLearnMore() throws Exception {
        HelpActivity help = screens.start(HelpActivity.class);
        idle();
        ViewPager pager = help.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Passing false turns off smooth scrolling, so the page change finishes at once instead of
        // running as an animation.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(2, pager.getCurrentItem());

        // Fragments of neighbouring pages can stay attached, so the test takes the last resumed
        // page fragment that has a view as the one on screen.
        Fragment page = help.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PageFragment && f.isResumed() && f.getView() != null)
                .reduce((a, b) -> b).get();
        page.getView().findViewById(R.id.ivImage).performClick();
        idle();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(LearnMoreActivity.class.getName(), next.getComponent().getClassName());

        LearnMoreActivity learnMore = Robolectric.buildActivity(LearnMoreActivity.class, next).setup().get();
        WebView web = learnMore.findViewById(R.id.learnmore_webView);
        // The web view must have loaded exactly the learn-more URL string resource.
        assertEquals(learnMore.getString(R.string.direct_learn_more_url), shadowOf(web).getLastLoadedUrl());
        // the page is shipped with the app
        learnMore.getAssets().open(android.net.Uri.parse(shadowOf(web).getLastLoadedUrl()).getLastPathSegment()).close();
    }
}
