/*
 * Holds the settings the UI layer starts with, as final fields that cannot change once built.
 * Callers fill a UiConfig.Builder with the required objects through its constructor and the
 * optional ones through its public mutable fields, then call build, which passes them all to the
 * private constructor. The constructor also stores several values a second time under a
 * screen-facing name, so each such pair refers to the same value. helpPages is the one alias that
 * wraps its source instead of repeating it, holding the left side of items.
 */
package com.framework.ui;

import com.framework.core.ApiConfig;
import com.framework.core.ApplicationKey;
import com.framework.core.CoreSwnDirectConfiguration;
import com.framework.core.GeoConfigHolder;
import com.framework.core.UserCredentials;
import com.framework.core.common.functional.ItemMap;
import com.framework.core.common.functional.Optional;
import com.framework.ui.common.pager.Page;
import com.framework.ui.marker.Marker;
import com.framework.ui.marker.MarkerImpl;
import com.framework.ui.pair.LabelPair;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UiConfig {
    /**
     * Either a list of pages on its left side or a string on its right; the builder's default is
     * the right side holding an empty string.
     */
    public final ItemMap<List<Page>, String> items;
    public final boolean enabled;
    public final boolean secure;
    final UserCredentials settings;
    final LabelPair theme;
    final ApplicationKey preferences;
    /**
     * Its own copy of the builder's userIds, taken in build, so ids added to the builder
     * afterwards do not reach it.
     */
    final Set<String> keys;
    final String name;
    final GeoConfigHolder config;
    final Marker fields;
    /**
     * Set by nothing, and no longer read: the block in UiModule.initialize that read it called members that exist nowhere.
     */
    final boolean compact;
    final ApiConfig environment;
    final CoreSwnDirectConfiguration core;
    public final Optional<String> errors;

    /**
     * The names the screens read: screenshotsAllowed is enabled, helpSource and helpPages hold
     * items, passwordEnabled is secure, privacyPolicy is errors and privacySettings is fields.
     */
    public final boolean screenshotsAllowed;
    public final ItemMap<List<Page>, String> helpSource;
    public final HelpPages helpPages;
    public final boolean passwordEnabled;
    public final Optional<String> privacyPolicy;
    public final Optional<String> managedEmail;
    public final Marker privacySettings;

    /**
     * Private, so only the nested Builder can create instances; arguments are stored as given,
     * with no null checks, and the alias fields below are derived from them.
     */
    private UiConfig(ItemMap<List<Page>, String> items,
                     boolean enabled,
                     boolean secure,
                     final UserCredentials settings,
                     final LabelPair theme,
                     final ApplicationKey preferences,
                     final Set<String> keys,
                     final String name,
                     final GeoConfigHolder config,
                     final Marker fields,
                     final boolean compact,
                     final ApiConfig environment,
                     final CoreSwnDirectConfiguration core,
                     final Optional<String> managedEmail,
                     Optional<String> errors) {
        this.items = items;
        this.enabled = enabled;
        this.secure = secure;
        this.settings = settings;
        this.theme = theme;
        this.preferences = preferences;
        this.keys = keys;
        this.name = name;
        this.config = config;
        this.fields = fields;
        this.compact = compact;
        this.environment = environment;
        this.core = core;
        this.errors = errors;
        this.screenshotsAllowed = enabled;
        this.helpSource = items;
        // Reads items.left once, here, so items must not be null; pages keeps that value while the
        // whole ItemMap stays in items and helpSource.
        this.helpPages = new HelpPages(items.left);
        this.passwordEnabled = secure;
        this.privacyPolicy = errors;
        this.managedEmail = managedEmail;
        this.privacySettings = fields;
    }

    /**
     * The help pages when the help source is a page list; null when it is a URL.
     */
    public static final class HelpPages {
        public final List<Page> pages;

        HelpPages(List<Page> pages) {
            this.pages = pages;
        }
    }


    /**
     * Collects the values for one UiConfig: the constructor fixes the required ones, and callers
     * may set result, debug, strict, validator and managedEmail and add to userIds before calling
     * build. build can run more than once, each time producing a separate UiConfig from the
     * current field values.
     */
    public static final class Builder {

        public final boolean enabled;

        public final UserCredentials settings;
        public final LabelPair theme;
        public final ApplicationKey preferences;
        public final Set<String> userIds = new HashSet<>();
        public final String name;
        public final GeoConfigHolder config;
        public final ApiConfig environment;
        public final CoreSwnDirectConfiguration core;
        public final Optional<String> errors;

        /**
         * Defaults to the right side holding an empty string when not assigned before build.
         */
        public ItemMap<List<Page>, String> result = ItemMap.right("");
        /**
         * Left false unless set; on the built config it becomes both secure and passwordEnabled.
         */
        public boolean debug = false;
        /**
         * Not initialized here, so Java's default false applies until a caller sets it.
         */
        public boolean strict;

        /**
         * Each builder starts with its own new MarkerImpl, which becomes both fields and
         * privacySettings.
         */
        public Marker validator = new MarkerImpl();
        /**
         * The e-mail address given by the app's build, if any.
         */
        public Optional<String> managedEmail = Optional.empty();

        public Builder(UserCredentials settings,
                       LabelPair theme,
                       String name, GeoConfigHolder config,
                       final ApplicationKey preferences,
                       final ApiConfig environment,
                       final CoreSwnDirectConfiguration core,
                       final Optional<String> errors) {
            this.settings = settings;
            this.theme = theme;
            this.preferences = preferences;
            // Fixed at false and final, so every UiConfig from this builder has enabled and
            // screenshotsAllowed false.
            this.enabled = false;
            this.name = name;
            this.config = config;
            this.environment = environment;
            this.core = core;
            this.errors = errors;
        }

        /**
         * result becomes items, userIds the permission keys, validator the fields; debug becomes
         * secure and strict compact.
         */
        public UiConfig build() {
            // userIds is copied into a new HashSet, while the other objects are handed over as the
            // same references the builder holds.
            return new UiConfig(result, enabled, debug, settings, theme, preferences, new HashSet<>(userIds), name,
                    config, validator, strict, environment, core, managedEmail, errors);
        }
    }

}
