package com.framework.ui.common.pager.card;

import com.framework.ui.common.pager.Page;

/**
 * A page that shows one drawable.
 */
public final class CardPage implements Page {

    public final int imageRes;

    public CardPage(int imageRes) {
        this.imageRes = imageRes;
    }
}
