/*
 * Lists the chat screen's tabs in pager order, each with its title string resource.
 */
package com.ui.activities.chat;

import com.obmerex.nmdirect.R;

public enum ChatTab {

    TAB_CHATS(R.string.direct_tab_title_chats),
    TAB_CHANNELS(R.string.direct_tab_title_channels);

    int titleRes;

    ChatTab(int titleRes) {
        this.titleRes = titleRes;
    }
}
