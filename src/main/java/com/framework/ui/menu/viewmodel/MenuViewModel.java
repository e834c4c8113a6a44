/*
 * Mirrors the menu repository's item stream into menuItems and turns menu clicks into one-shot
 * LiveData events for the menu screen. A click goes through onMenuItemClicked to
 * onMenuItemSelected. That method always emits a dismiss event first. It then emits either a
 * change-password event or, through navigateTo, a navigation event carrying a MenuItemAction.
 * onResume asks the repository to refresh, and the refreshed items reach menuItems through the
 * subscription made in the constructor.
 */
package com.framework.ui.menu.viewmodel;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Logger;
import com.framework.core.common.CommonEvents;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.UiListener;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;
import com.framework.ui.menu.model.MenuItem2;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.MenuViewModel2;
import com.framework.ui.menu.action.MenuItemAction;

import java.util.List;

public class MenuViewModel extends BaseViewModel implements LifecycleObserver {
    public final MutableLiveData<List<MenuItem2>> menuItems = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<Object>> dismissEvent = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<Object>> changePasswordEvent = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<Action>> navigationEvent = new MutableLiveData<>();

    public final MenuViewModel2 menuRepository;
    private final boolean passwordEnabled;
    private final UiListener config;
    private final Logger logger;
    public MenuItemType selectedMenu;

    private MenuViewModel(Application application,
                          MenuViewModel2 menuRepository,
                          boolean passwordEnabled,
                          UiListener config,
                          Logger logger) {
        super(application);
        this.menuRepository = menuRepository;
        this.passwordEnabled = passwordEnabled;
        this.config = config;
        this.logger = logger;

        // menuItems::setValue receives each emission from menuRepository.items. The subscription is kept
        // through addDisposable.
        addDisposable(menuRepository.items.hide().subscribe(menuItems::setValue));
    }

    public MenuViewModel(Application application) {
        this(application, UiModule.getInstance().menu,
                UiModule.getInstance().config.passwordEnabled,
                UiModule.getInstance().core,
                SwnDirect.getInstance().preferences);
    }

    public void onMenuItemSelected(MenuItemType menuItemType) {
        // The dismiss event fires on every call, even when the chosen item is already selected and
        // nothing else follows.
        dismissEvent.setValue(OneShotData.of(CommonEvents.DEFAULT));

        // Picking the type already held in selectedMenu sends no navigation; for example, with
        // selectedMenu at CALL_MENU, choosing CALL_MENU again only dismisses.
        if (selectedMenu == menuItemType) {
            return;
        }
        // Change password gets its own event instead of a MenuItemAction.
        if (menuItemType == MenuItemType.CHANGE_PASSWORD) {
            changePasswordEvent.setValue(OneShotData.of(CommonEvents.DEFAULT));
        } else {
            navigateTo(menuItemType);
        }
    }

    /**
     * The name MenuFragment's click subscription calls.
     */
    public void onMenuItemClicked(MenuItemType menuItemType) {
        onMenuItemSelected(menuItemType);
    }

    /**
     * Refreshes on each ON_RESUME of a lifecycle this object is added to; the new items then
     * arrive through the subscription to menuRepository.items.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        menuRepository.refreshItems();
    }

    public final void navigateTo(MenuItemType menuItemType) {
        // The action carries the password flag, the UI listener and the logger, so whoever
        // consumes navigationEvent needs nothing more from this view model.
        navigationEvent.setValue(OneShotData.of(new MenuItemAction(menuItemType, passwordEnabled, config, logger)));
    }
}
