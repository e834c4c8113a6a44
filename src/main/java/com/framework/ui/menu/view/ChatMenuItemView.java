/*
 * Row view that pairs a standard menu item view with a count badge, both bound from one counted
 * item.
 */
package com.framework.ui.menu.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.framework.ui.menu.model.CountMenuItem;
import com.framework.ui.menu.model.MenuItem2;
import com.obmerex.nmdirect.R;

public final class ChatMenuItemView extends LinearLayout {

    private final MenuItemView menuItemView;

    private final BadgeView badgeView;

    public ChatMenuItemView(Context context) {
        super(context, null);
        inflate(context, R.layout.direct_view_chat_menu_item, this);
        menuItemView = findViewById(R.id.menuItemView);
        badgeView = findViewById(R.id.badgeView);
    }

    /**
     * The enabled state is applied before the content, and a count of 0 or less hides the badge.
     */
    public final void setChatMenuItem(CountMenuItem item) {
        setEnabled(item);
        menuItemView.setMenuItem(item);
        badgeView.setValue(item.count);
    }

    /**
     * The flag goes to the row and to both children, so all of them show the same state.
     */
    private void setEnabled(MenuItem2 item) {
        boolean enabled = item.enabled;
        setEnabled(enabled);
        menuItemView.setEnabled(enabled);
        badgeView.setEnabled(enabled);
    }

}
