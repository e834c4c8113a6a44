/*
 * Maps each menu item type to its drawable icon resource id through a static EnumMap filled once
 * in the static initializer. iconFor returns 0 for HOME, which is mapped to 0, and for any key
 * without an entry. Every current MenuItemType has an entry, so only null, which EnumMap.get
 * answers with null, reaches that fallback.
 */
package com.framework.ui.menu.mapper;

import com.framework.ui.menu.model.MenuItemType;
import com.obmerex.nmdirect.R;

import java.util.EnumMap;
import java.util.Map;

public final class MenuIconMapper {
    private static Map<MenuItemType, Integer> itemIcons;

    static {
        itemIcons = new EnumMap<MenuItemType, Integer>(MenuItemType.class);
        itemIcons.put(MenuItemType.HOME, 0);
        itemIcons.put(MenuItemType.ALERT_CENTER, R.drawable.direct_ic_alert);
        itemIcons.put(MenuItemType.LOCKBOX, R.drawable.direct_ic_lockbox);
        itemIcons.put(MenuItemType.CALL_MENU, R.drawable.direct_ic_call_menu);
        itemIcons.put(MenuItemType.SETTINGS, R.drawable.direct_ic_settings);
        itemIcons.put(MenuItemType.CHANGE_PASSWORD, R.drawable.direct_ic_change_pwd);
        itemIcons.put(MenuItemType.CHAT, R.drawable.direct_ic_chat);
        itemIcons.put(MenuItemType.HELP, R.drawable.direct_ic_help);
        itemIcons.put(MenuItemType.ABOUT, R.drawable.direct_ic_about);
    }

    public static int iconFor(MenuItemType itemType) {
        Integer iconResource = itemIcons.get(itemType);

        return iconResource != null ? iconResource : 0;
    }
}
