package com.framework.ui.di;

import com.framework.core.CoreServices;
import com.framework.ui.BadgeManager;
import com.framework.ui.menu.MenuViewModel2;

public final class MenuProvider
        implements a.a.c {
    private final MenuModule module;
    private final javax.a.a_2<BadgeManager> badgeManager;

    public MenuProvider(MenuModule menuModule, javax.a.a_2<BadgeManager> badgeManager) {
        this.module = menuModule;
        this.badgeManager = badgeManager;
    }

    @Override
    public final Object a() {
        BadgeManager badges = badgeManager.a();
        MenuViewModel2 menu = new MenuViewModel2(badges, CoreServices.getInstance().sessionManager,
                CoreServices.getInstance().menuSettings);
        // init() runs first, then the three observe calls, then refresh(). Every call of a()
        // repeats this on a new MenuViewModel2.
        menu.init();
        menu.observeSession();
        menu.observeBadges();
        menu.observeSettings();
        menu.refresh();
        return a.a.f.a(menu, "Cannot return null from a non-@Nullable @Provides method");
    }
}
