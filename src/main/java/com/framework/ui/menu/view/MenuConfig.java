/*
 * Immutable per-screen settings read by MenuActivity: a title, the menu entry the screen
 * represents, and the layout inflated into its stub.
 */
package com.framework.ui.menu.view;

import com.framework.ui.menu.model.MenuItemType;

public final class MenuConfig {
    public final String title;

    public final MenuItemType type;

    public final int layoutResId;

    public MenuConfig(String title, MenuItemType type, int layoutResId) {
        this.title = title;
        this.type = type;
        this.layoutResId = layoutResId;
    }

}
