package com.framework.ui.menu.mapper;

import com.framework.ui.menu.model.MenuItemType;
import com.ui.activities.AppResources;

import java.util.EnumMap;
import java.util.Map;

public final class MenuIconMapper {
    private static Map<MenuItemType, Integer> itemIcons;

    static {
        itemIcons = new EnumMap<MenuItemType, Integer>(MenuItemType.class);
        // HOME maps to 0 on purpose. That is the same value iconFor returns for an unmapped type,
        // so callers cannot tell the two apart.
        itemIcons.put(MenuItemType.HOME, 0);
        itemIcons.put(MenuItemType.ALERT_CENTER, AppResources.drawable.direct_ic_alert);
        itemIcons.put(MenuItemType.LOCKBOX, AppResources.drawable.direct_ic_lockbox);
        itemIcons.put(MenuItemType.CALL_MENU, AppResources.drawable.direct_ic_call_menu);
        itemIcons.put(MenuItemType.SETTINGS, AppResources.drawable.direct_ic_settings);
        itemIcons.put(MenuItemType.CHANGE_PASSWORD, AppResources.drawable.direct_ic_change_pwd);
        itemIcons.put(MenuItemType.CHAT, AppResources.drawable.direct_ic_chat);
        itemIcons.put(MenuItemType.HELP, AppResources.drawable.direct_ic_help);
        itemIcons.put(MenuItemType.ABOUT, AppResources.drawable.direct_ic_about);
    }

    /**
     * Returns 0 for null, and for any enum value added later without an entry here.
     */
    public static int iconFor(MenuItemType itemType) {
        Integer iconResource = itemIcons.get(itemType);

        return iconResource != null ? iconResource : 0;
    }
}
