package com.framework.ui.common.pager;

import androidx.fragment.app.Fragment;

/**
 * Builds the fragment that shows a page.
 */
public interface PageFactory<P extends Page> {

    Fragment createFragment(P page);
}
