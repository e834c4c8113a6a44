/*
 * Builds the menu view model from the shared BadgeManager plus the SwnDirect session manager and
 * network monitor, then runs its setup calls before returning it.
 */
package com.framework.ui.di;

import com.framework.core.SwnDirect;
import com.framework.ui.BadgeManager;
import com.framework.ui.menu.MenuViewModel2;

public final class MenuProvider
        implements dagger.internal.Factory<MenuViewModel2> {
    private final MenuModule module;
    private final javax.inject.Provider<BadgeManager> badgeManager;

    public MenuProvider(MenuModule menuModule, javax.inject.Provider<BadgeManager> badgeManager) {
        this.module = menuModule;
        this.badgeManager = badgeManager;
    }

    @Override
    public final MenuViewModel2 get() {
        BadgeManager badges = badgeManager.get();
        MenuViewModel2 menu = new MenuViewModel2(badges, SwnDirect.getInstance().sessionManager,
                SwnDirect.getInstance().networkMonitor);
        // Setup runs in a fixed order: init, then the session, badge and settings observe calls,
        // then refresh, so refresh comes after all three subscriptions.
        menu.init();
        menu.observeSession();
        menu.observeBadges();
        menu.observeSettings();
        menu.refresh();
        return dagger.internal.Preconditions.checkNotNull(menu, "Cannot return null from a non-@Nullable @Provides method");
    }
}
