/*
 * Menu item with a badge count that MenuViewModel2 overwrites on each refresh.
 */
package com.framework.ui.menu.model;

public final class CountMenuItem extends MenuItem2 {

    public int count;

    public CountMenuItem(MenuItemType type, Boolean enable, Boolean visible, int count) {
        super(type, enable, visible);
        this.count = count;
    }
}
