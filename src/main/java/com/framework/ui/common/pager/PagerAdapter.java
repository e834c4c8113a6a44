/*
 * Feeds a ViewPager from a fixed list of Page objects, asking the factory for a fragment whenever
 * the pager needs one for a position. Fragment state saving and restoring is left to
 * FragmentStatePagerAdapter.
 */
package com.framework.ui.common.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One fragment per page, made by the factory when the pager needs it.
 */
public final class PagerAdapter<P extends Page> extends FragmentStatePagerAdapter {

    private final PageFactory<P> factory;
    private final List<P> pages;

    public PagerAdapter(FragmentManager fragmentManager, PageFactory<P> factory, List<P> pages) {
        // With this behaviour only the fragment on screen is resumed; the others stay at most
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.factory = factory;
        // The list is held, not copied, and getCount reads its size each time.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is within 0 to getCount() - 1 when the pager calls this.
        return factory.createFragment(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
