/*
 * Settings menu screen linking to general settings, the privacy policy and network settings.
 * onCreate finds the entries in the layout named by createMenuConfig and hides the privacy entry
 * and its divider when privacy settings are disabled. Click listeners are attached on resume and
 * removed on pause, and onClick routes each entry by its view id.
 */
package com.ui.activities;

import com.obmerex.nmdirect.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.framework.core.SwnDirect;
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
        // Supplies the name, menu item type and layout; onCreate finds its views without calling
        // setContentView, so it relies on the superclass applying this layout.
        return new MenuConfig("SettingsActivity", MenuItemType.SETTINGS,
                R.layout.direct_settings_activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.direct_settings);
        generalButton = findViewById(R.id.settings_txt_general);
        privacyPolicyButton = findViewById(R.id.settings_txt_privacy_policy);
        networkButton = findViewById(R.id.settings_txt_network);
        logoutButton = findViewById(R.id.settings_logout);
        belowLogoutLine = findViewById(R.id.settings_line_below_logout);
        View privacyPolicyLineView = findViewById(R.id.settings_line_privacy_policy);

        // One visibility value is applied to both the privacy entry and its divider, so they
        // appear or disappear together.
        int visibility = UiModule.getInstance().config.privacySettings.isEnabled() ? View.VISIBLE : View.GONE;
        privacyPolicyButton.setVisibility(visibility);
        privacyPolicyLineView.setVisibility(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();
        generalButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);
        networkButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // The logout entry and the line below it are hidden on every resume, overriding whatever
        // the layout declares.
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
        // This check is a separate if rather than part of the chain below; because the ids differ,
        // at most one branch runs per click.
        if (id == R.id.settings_txt_general) {
            startActivity(new Intent(this, GeneralSettingsActivity.class));
        }

        if (id == R.id.settings_txt_privacy_policy) {
            // The action is built with the shared preferences from SwnDirect and performed with
            // this activity as its context.
            PrivacyPolicyAction privacyPolicyAction = new PrivacyPolicyAction(
                    SwnDirect.getInstance().preferences);
            privacyPolicyAction.perform(this);
        } else if (id == R.id.settings_txt_network) {
            startActivity(new Intent(this, NetworkSettingsActivity.class));
        }
    }
}
