package com.ui.activities.chat;

import com.ui.activities.AppResources;

/**
 * Declaration order fixes pager positions: TAB_CHATS is 0, TAB_CHANNELS is 1.
 */
public enum ChatTab {

    TAB_CHATS(AppResources.StringRes.direct_tab_title_chats),
    TAB_CHANNELS(AppResources.StringRes.direct_tab_title_channels);

    int titleRes;

    ChatTab(int titleRes) {
        this.titleRes = titleRes;
    }
}
