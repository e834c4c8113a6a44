/*
 * Base activity for screens that host the navigation drawer: a subclass supplies a MenuConfig
 * whose layout fills the screen's stub, and the drawer holds a MenuFragment. The activity and that
 * fragment share one activity-scoped MenuViewModel. The activity reacts to the view model's
 * one-shot events by closing the drawer, asking about a password change or running an action, and
 * it refreshes the menu repository each time the drawer opens. Back presses close an open drawer
 * before doing anything else.
 */
package com.framework.ui.menu.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.framework.core.function.Action;
import com.framework.ui.DataConsumer;
import com.framework.ui.OneShotData;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.viewmodel.MenuViewModel;
import com.ui.activities.AbstractLockScreenActivity;
import com.obmerex.nmdirect.R;

public abstract class MenuActivity extends AbstractLockScreenActivity {

    @BindView(R.id.drawerLayout)
    protected DrawerLayout drawerLayout;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    private MenuConfig menuConfig;

    private MenuViewModel viewModel2;

    /**
     * Order matters here: the config must exist before the stub gets its layout, and binding runs
     * only after the stub is inflated so views from both layouts can be found. The fragment is
     * added only when the container is empty, because after recreation the fragment manager
     * already restores it and a second add would stack a duplicate menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuConfig = createMenuConfig();
        setContentView(R.layout.direct_activity_menu);
        ViewStub stub = findViewById(R.id.viewStub);
        stub.setLayoutResource(menuConfig.layoutResId);
        stub.inflate();
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        MenuDrawerToggle drawerToggle = new MenuDrawerToggle(this, drawerLayout, toolbar);
        drawerLayout.addDrawerListener(drawerToggle);
        // Sync the toggle indicator with the current drawer state
        drawerToggle.syncState();
        // Each drawer opening reloads the menu repository through logout.
        drawerToggle.drawerOpenEvent.observe(this, this::onActionRequested);
        int containerId = R.id.menuContainer;
        if (getSupportFragmentManager().findFragmentById(containerId) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(containerId, MenuFragment.newInstance())
                    .commit();
        }
        viewModel2 = ViewModelProviders.of(this).get(MenuViewModel.class);
        // Tells the shared view model which menu entry this screen represents.
        viewModel2.selectedMenu = menuConfig.type;
        viewModel2.dismissEvent.observe(this, this::observeDrawerEvent);
        viewModel2.changePasswordEvent.observe(this, this::onDismissRequested);
        viewModel2.navigationEvent.observe(this, this::onToastRequested);
        // Adding the view model as a lifecycle observer ties its lifecycle hooks to this activity.
        getLifecycle().addObserver(viewModel2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    protected abstract MenuConfig createMenuConfig();

    private void observeDrawerEvent(OneShotData event) {
        event.consumeOnce(this::finishOnEvent);
    }

    private void onDismissRequested(OneShotData event) {
        event.consumeOnce(this::dismissDialog);
    }

    private void onToastRequested(OneShotData event) {
        event.consumeOnce((DataConsumer<com.framework.ui.common.action.Action>) this::applyAction);
    }

    private void onActionRequested(OneShotData<Void> event) {
        event.consumeOnce(this::logout);
    }

    @Override
    public void onBackPressed() {
        handleBackAction(super::onBackPressed);
    }

    /**
     * When drawerLayout.isOpen() is true, drawerLayout.close() runs in place of the given action. Otherwise
     * the action runs, which is super.onBackPressed for the back key.
     */
    protected final void handleBackAction(Action action) {
        if (drawerLayout.isOpen()) {
            drawerLayout.close();
        } else {
            action.execute();
        }
    }

    protected final void closeDrawer() {
        drawerLayout.close();
    }

    private void onPermissionDeniedConfirmed(DialogInterface dialog, int buttonId) {
        viewModel2.navigateTo(MenuItemType.CHANGE_PASSWORD);
    }

    private static void onTokenExpiredConfirmed(DialogInterface dialog, int buttonId) {
        dialog.dismiss();
    }

    private void logout(Void event) {
        viewModel2.menuRepository.refresh();
    }

    private void applyAction(com.framework.ui.common.action.Action action) {
        action.perform(this);
    }

    /**
     * Yes navigates to the change password entry through the view model, and No only dismisses the
     * dialog.
     */
    private void dismissDialog(Object event) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.direct_cpwd))
                .setPositiveButton(getString(R.string.direct_yes), this::onPermissionDeniedConfirmed)
                .setNegativeButton(getString(R.string.direct_no), MenuActivity::onTokenExpiredConfirmed)
                .show();
    }

    private void finishOnEvent(Object event) {
        drawerLayout.close();
    }

}
