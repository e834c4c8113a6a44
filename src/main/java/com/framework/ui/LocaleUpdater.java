/*
 * Applies the user's locale app-wide when it differs from the current default. It sets the default
 * Locale, pushes a new configuration into the application resources and notifies the application.
 * It then broadcasts action_recreate so each open BaseActivity recreates and rebuilds its context
 * in attachBaseContext.
 */
package com.framework.ui;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.framework.core.session.ConfigRepository;

import java.util.Locale;

public final class LocaleUpdater {

    private Application application;
    private ConfigRepository localeProvider;

    public LocaleUpdater(Application application, ConfigRepository localeProvider) {
        this.application = application;
        this.localeProvider = localeProvider;
    }

    public final void updateLocale() {
        Locale current = Locale.getDefault();
        Locale newLocale = localeProvider.getUserLocale();
        // An unchanged locale skips every step, so calling this again recreates no screens.
        if (!current.equals(newLocale)) {
            Locale.setDefault(newLocale);
            Configuration config = new Configuration();
            config.locale = newLocale;
            Resources resources = application.getResources();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            application.onConfigurationChanged(config);
            // Ask open activities to recreate with the new locale
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(application)
                    .sendBroadcast(new Intent("action_recreate"));
        }
    }
}
