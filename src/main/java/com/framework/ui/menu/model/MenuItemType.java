/*
 * The nine menu entries; HOME has no icon or title and is absent from the view model's list.
 */
package com.framework.ui.menu.model;

public enum MenuItemType {
    HOME,
    ALERT_CENTER,
    LOCKBOX,
    CALL_MENU,
    SETTINGS,
    CHANGE_PASSWORD,
    CHAT,
    HELP,
    ABOUT
}
