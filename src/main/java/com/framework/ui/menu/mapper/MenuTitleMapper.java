/*
 * Maps each menu item type to its string title resource id through a static EnumMap filled once in
 * the static initializer. titleFor returns 0 for HOME, which is mapped to 0, and for any key
 * without an entry. Every current MenuItemType has an entry, so only null, which EnumMap.get
 * answers with null, reaches that fallback.
 */
package com.framework.ui.menu.mapper;

import com.framework.ui.menu.model.MenuItemType;
import com.obmerex.nmdirect.R;

import java.util.EnumMap;
import java.util.Map;

public final class MenuTitleMapper {
    private static Map<MenuItemType, Integer> itemTitles;

    static {
        itemTitles = new EnumMap<MenuItemType, Integer>(MenuItemType.class);
        itemTitles.put(MenuItemType.HOME, 0);
        itemTitles.put(MenuItemType.ALERT_CENTER, R.string.direct_alert_center);
        itemTitles.put(MenuItemType.LOCKBOX, R.string.direct_lockbox);
        itemTitles.put(MenuItemType.CALL_MENU, R.string.direct_customer);
        itemTitles.put(MenuItemType.SETTINGS, R.string.direct_settings);
        itemTitles.put(MenuItemType.CHANGE_PASSWORD, R.string.direct_change_password);
        itemTitles.put(MenuItemType.CHAT, R.string.direct_chat);
        itemTitles.put(MenuItemType.HELP, R.string.direct_help);
        itemTitles.put(MenuItemType.ABOUT, R.string.direct_about);
    }

    public static int titleFor(MenuItemType itemType) {
        Integer titleResource = itemTitles.get(itemType);

        return titleResource != null ? titleResource : 0;
    }
}
