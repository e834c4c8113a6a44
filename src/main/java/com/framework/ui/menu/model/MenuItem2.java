/*
 * Menu entry with a fixed type and mutable enabled and visible flags; the Boolean arguments are
 * unboxed, so null throws NullPointerException.
 */
package com.framework.ui.menu.model;

public class MenuItem2 {

    public final MenuItemType type;
    public boolean enabled;
    public boolean visible;

    public MenuItem2(MenuItemType type, Boolean enabled, Boolean visible) {
        this.type = type;
        this.enabled = enabled;
        this.visible = visible;
    }
}
