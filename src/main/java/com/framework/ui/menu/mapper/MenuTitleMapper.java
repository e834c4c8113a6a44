package com.framework.ui.menu.mapper;

import com.framework.ui.menu.model.MenuItemType;
import com.ui.activities.AppResources;

import java.util.EnumMap;
import java.util.Map;

public final class MenuTitleMapper {
    private static Map<MenuItemType, Integer> itemTitles;

    static {
        itemTitles = new EnumMap<MenuItemType, Integer>(MenuItemType.class);
        // HOME maps to 0, the same value returned for a missing entry. Callers must treat 0 as "no
        // title".
        itemTitles.put(MenuItemType.HOME, 0);
        itemTitles.put(MenuItemType.ALERT_CENTER, AppResources.string.direct_alert_center);
        itemTitles.put(MenuItemType.LOCKBOX, AppResources.string.direct_lockbox);
        itemTitles.put(MenuItemType.CALL_MENU, AppResources.string.direct_customer);
        itemTitles.put(MenuItemType.SETTINGS, AppResources.string.direct_settings);
        itemTitles.put(MenuItemType.CHANGE_PASSWORD, AppResources.string.direct_change_password);
        itemTitles.put(MenuItemType.CHAT, AppResources.string.direct_chat);
        itemTitles.put(MenuItemType.HELP, AppResources.string.direct_help);
        itemTitles.put(MenuItemType.ABOUT, AppResources.string.direct_about);
    }

    /**
     * Returns 0 for null, and for any enum value without an entry here.
     */
    public static int titleFor(MenuItemType itemType) {
        Integer titleResource = itemTitles.get(itemType);

        return titleResource != null ? titleResource : 0;
    }
}
