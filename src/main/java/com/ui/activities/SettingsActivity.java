package com.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.framework.core.CoreServices;
import com.framework.ui.UiModule;
import com.framework.ui.menu.model.MenuItemType;
import com.framework.ui.menu.view.MenuActivity;
import com.framework.ui.menu.view.MenuConfig;
import com.framework.ui.privacy.PrivacyPolicyAction;

/**
 * Shows the settings screen.
 */
public class SettingsActivity extends MenuActivity implements View.OnClickListener {

    private View generalButton;
    private View privacyPolicyButton;
    private View networkButton;
    private View logoutButton;
    private View belowLogoutLine;

    @Override
    public final MenuConfig createMenuConfig() {
        return new MenuConfig("SettingsActivity", MenuItemType.SETTINGS,
                AppResources.LayoutRes.direct_settings_activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(AppResources.StringRes.direct_settings);
        generalButton = findViewById(AppResources.IdRes.settings_txt_general);
        privacyPolicyButton = findViewById(AppResources.IdRes.settings_txt_privacy_policy);
        networkButton = findViewById(AppResources.IdRes.settings_txt_network);
        logoutButton = findViewById(AppResources.IdRes.settings_logout);
        belowLogoutLine = findViewById(AppResources.IdRes.settings_line_below_logout);
        View privacyPolicyLineView = findViewById(AppResources.IdRes.settings_line_privacy_policy);

        // The privacy policy entry and its divider are shown or hidden together, decided once per
        // creation from the UI config.
        int visibility = UiModule.getInstance().config.privacySettings.isEnabled() ? View.VISIBLE : View.GONE;
        privacyPolicyButton.setVisibility(visibility);
        privacyPolicyLineView.setVisibility(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Click listeners are attached only while resumed and removed in onPause.
        generalButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);
        networkButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // The logout entry and its divider are hidden on every resume, whatever the layout sets.
        logoutButton.setVisibility(View.GONE);
        belowLogoutLine.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        generalButton.setOnClickListener(null);
        privacyPolicyButton.setOnClickListener(null);
        networkButton.setOnClickListener(null);
        logoutButton.setOnClickListener(null);
    }

    @Override
    public void onClick(final View caller) {
        final int id = caller.getId();
        // General is checked in its own if. The ids are distinct, so at most one action runs per
        // click.
        if (id == AppResources.IdRes.settings_txt_general) {
            startActivity(new Intent(this, GeneralSettingsActivity.class));
        }

        if (id == AppResources.IdRes.settings_txt_privacy_policy) {
            PrivacyPolicyAction privacyPolicyAction = new PrivacyPolicyAction(
                    CoreServices.getInstance().preferences);
            privacyPolicyAction.showPrivacyPolicy(this);
        } else if (id == AppResources.IdRes.settings_txt_network) {
            startActivity(new Intent(this, NetworkSettingsActivity.class));
        }
    }
}
