/*
 * Copies an Android device's managed app configuration into ConfigRepository. The constructor
 * registers a receiver for restriction changes and then applies the configuration once, so stored
 * values match the current configuration at startup and after every change. Each pass logs the
 * manifest entries and the app bundle at error level, with the initial password masked. It then
 * walks the manifest entries and stores, for each recognized key, either the managed value or the
 * manifest default. Some keys have different fallbacks, described on each case.
 */
package com.framework.core.managedconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.framework.core.timeout.Timeout;
import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ManagedConfigController {
    private final Context context;
    final Logger logger;
    private final ConfigRepository settings;

    public ManagedConfigController(Context context, ConfigRepository configRepository, Logger logger) {
        this.context = context;
        this.settings = configRepository;
        this.logger = logger;
        // The receiver is registered before the first apply, so a change arriving during startup
        // triggers another full pass. Android delivers it on the main thread because no handler is
        // given.
        this.context.registerReceiver(new RestrictionsReceiver(), new IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED"));
        applyRestrictions();
    }

    final void applyRestrictions() {
        // "restrictions" is the restrictions system service. If it is unavailable, nothing is
        // logged or stored.
        RestrictionsManager restrictionsManager = (RestrictionsManager) this.context.getSystemService("restrictions");
        if (restrictionsManager == null) {
            return;
        }
        // The loop below is driven by this list, so only keys declared in the app's manifest
        // restrictions are applied. A key that appears only in the bundle is logged but not
        // stored.
        List<RestrictionEntry> manifestRestrictions = restrictionsManager.getManifestRestrictions(this.context.getPackageName());
        this.logger.error("ManagedConfigController", "===== Manifest restrictions start ===== ");
        for (RestrictionEntry restrictionEntry : manifestRestrictions) {
            this.logger.error("ManagedConfigController", restrictionEntry.toString());
        }
        this.logger.error("ManagedConfigController", "===== Manifest restrictions end ===== ");
        // A null bundle means no managed configuration is set. The email, password, timer and
        // boolean cases then use manifest defaults.
        Bundle applicationRestrictions = restrictionsManager.getApplicationRestrictions();
        if (applicationRestrictions == null) {
            this.logger.error("ManagedConfigController", "App restrictions absent");
        } else {
            this.logger.error("ManagedConfigController", "===== App restrictions start ===== ");
            for (String key : applicationRestrictions.keySet()) {
                // The initial password must not end up in the logs.
                Object value = "initial_password".equals(key) ? "***" : applicationRestrictions.get(key);
                this.logger.error("ManagedConfigController", "key = " + key + " value = " + value);
            }
            this.logger.error("ManagedConfigController", "===== App restrictions end ===== ");
        }
        // Every case rewrites the stored value on each pass except idle_timer, which only writes
        // when a value is supplied.
        for (RestrictionEntry entry : manifestRestrictions) {
            String key = entry.getKey();
            // Whether the managed configuration supplies a value for this key.
            boolean present = true;
            switch (key) {
                case "default_email": {
                    if (applicationRestrictions == null || !applicationRestrictions.containsKey("default_email")) {
                        present = false;
                    }
                    this.logger.error("ManagedConfigController", "updateDefaultEmail, exists = ".concat(String.valueOf(present)));
                    // When the key is absent, the manifest's default string is used. A null from
                    // either source is stored as an empty string, so the repository never receives
                    // null.
                    String string = present ? applicationRestrictions.getString("default_email") : entry.getSelectedString();
                    ConfigRepository configRepository = this.settings;
                    if (string == null) {
                        string = "";
                    }
                    configRepository.setSecureString("managed_config_email", string);
                    break;
                }
                case "initial_password": {
                    if (applicationRestrictions == null || !applicationRestrictions.containsKey("initial_password")) {
                        present = false;
                    }
                    // Same fallback as the email: the managed value, else the manifest default,
                    // else an empty string.
                    String string2 = present ? applicationRestrictions.getString("initial_password") : entry.getSelectedString();
                    ConfigRepository configRepository2 = this.settings;
                    if (string2 == null) {
                        string2 = "";
                    }
                    configRepository2.setSecureString("managed_config_password", string2);
                    break;
                }
                case "idle_timer":
                    if (applicationRestrictions == null || !applicationRestrictions.containsKey("idle_timer")) {
                        present = false;
                    }
                    if (present) {
                        try {
                            // Any value type is accepted by converting it to text first. For
                            // example, Integer 15 becomes "15" and then a 15-minute delay. A value
                            // like "ten" fails to parse, and the previously stored delay stays
                            // unchanged.
                            this.settings.setLockDelay(new Timeout.Timed(Long.parseLong(String.valueOf(applicationRestrictions.get("idle_timer"))), TimeUnit.MINUTES));
                        } catch (NumberFormatException ignored) {
                            // A non-numeric idle timer is ignored.
                        }
                    }
                    break;
                case "is_locked_idle_timer":
                    if (applicationRestrictions == null || !applicationRestrictions.containsKey("is_locked_idle_timer")) {
                        present = false;
                    }
                    // Boolean.parseBoolean ignores case and returns false for null or any text
                    // other than "true". For example, "TRUE" stores true and "yes" stores false.
                    this.settings.setBoolean("is_locked_idle_timer", Boolean.parseBoolean(present ? applicationRestrictions.getString("is_locked_idle_timer") : entry.getSelectedString()));
                    break;
                case "sso_url":
                    // Only a missing bundle is checked, not the key itself. If the key is missing,
                    // getString's "" default is used, so absence clears the stored URL and the
                    // manifest default is never consulted.
                    if (applicationRestrictions == null) {
                        present = false;
                    }
                    this.settings.setSecureString("sso_url", present ? applicationRestrictions.getString("sso_url", "") : "");
                    break;
                case "sso_client_id":
                    if (applicationRestrictions == null) {
                        present = false;
                    }
                    // Same rule as sso_url: an absent key or absent bundle stores an empty client
                    // id.
                    this.settings.setSecureString("sso_client_id", present ? applicationRestrictions.getString("sso_client_id", "") : "");
                    break;
                case "skip_provisioning_screen":
                    if (applicationRestrictions == null || !applicationRestrictions.containsKey("skip_provisioning_screen")) {
                        present = false;
                    }
                    // Uses the bundle's boolean when the key is present, otherwise the manifest
                    // entry's default state.
                    this.settings.setBoolean("skip_provisioning_screen", present ? applicationRestrictions.getBoolean("skip_provisioning_screen") : entry.getSelectedState());
                    break;
                // Manifest keys not listed above are logged but otherwise ignored.
                default:
                    break;
            }
        }
    }

    /**
     * An inner (non-static) class, so each receiver calls back into the controller that registered
     * it.
     */
    public final class RestrictionsReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            // The action is checked again, so an intent with any other action, or a null intent,
            // is ignored.
            if (intent != null && "android.intent.action.APPLICATION_RESTRICTIONS_CHANGED".equals(intent.getAction())) {
                ManagedConfigController.this.logger.error("ManagedConfigController", "New managed configuration received");
                ManagedConfigController.this.applyRestrictions();
            }
        }
    }
}
