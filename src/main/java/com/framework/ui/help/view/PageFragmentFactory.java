/*
 * Maps each pager page to its fragment by runtime type: CardPage to CardPageFragment, ImagePage to
 * PageFragment.
 */
package com.framework.ui.help.view;

import androidx.fragment.app.Fragment;

import com.framework.ui.common.pager.Page;
import com.framework.ui.common.pager.PageFactory;
import com.framework.ui.common.pager.card.CardPage;
import com.framework.ui.common.pager.card.CardPageFragment;
import com.framework.ui.help.model.ImagePage;

public final class PageFragmentFactory implements PageFactory<Page> {
    @Override
    public Fragment createFragment(Page page) {
        if(page instanceof CardPage) {
            return CardPageFragment.newInstance((CardPage) page);
        } else if(page instanceof ImagePage) {
            return PageFragment.newInstance((ImagePage) page);
        }

        // Any other Page type throws with its simple class name; a null page fails both instanceof
        // checks and throws NullPointerException at getClass instead.
        throw new RuntimeException("Unknown page "+page.getClass().getSimpleName());
    }
}
