/*
 * Builds the UiListener by resolving eight providers and passing them to
 * AppModule.provideMainViewModel, which adds several SwnDirect members. The GeoManager and
 * NotificationHelper providers depend in turn on the Application, ActivityTracker,
 * CallSoundPlayer, CallUtils, Context and Logger. Asking for one UiListener can therefore create
 * most of the app-level services. In UiComponent those providers are cached, so the UiListener and
 * GeoManager receive the same ActivityTracker and CallSoundPlayer.
 */
package com.framework.ui.di;

import android.app.Application;

import com.framework.core.logging.Logger;
import com.framework.ui.BadgeManager;
import com.framework.ui.LocaleUpdater;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.common.tracking.ActivityTracker;
import com.framework.ui.geo.GeoManager;
import com.framework.ui.notification.NotificationHelper;

public final class MainViewModelProvider
        implements dagger.internal.Factory<com.framework.ui.UiListener> {
    private final AppModule appModule;
    private final javax.inject.Provider<Application> application;
    private final javax.inject.Provider<ActivityTracker> commonService;
    private final javax.inject.Provider<CallSoundPlayer> callSession;
    private final javax.inject.Provider<BadgeManager> settings;
    private final javax.inject.Provider<LocaleUpdater> config;
    private final javax.inject.Provider<GeoManager> location;
    private final javax.inject.Provider<NotificationHelper> profile;
    private final javax.inject.Provider<Logger> logger;

    /**
     * coreModule1 through coreModule8 are stored, in order, as application, commonService,
     * callSession, settings, config, location, profile and logger. That order must match the
     * parameter order of provideMainViewModel.
     */
    public MainViewModelProvider(
            AppModule coreModule,
            javax.inject.Provider<Application> coreModule1,
            javax.inject.Provider<ActivityTracker> coreModule2,
            javax.inject.Provider<CallSoundPlayer> coreModule3,
            javax.inject.Provider<BadgeManager> coreModule4,
            javax.inject.Provider<LocaleUpdater> coreModule5,
            javax.inject.Provider<GeoManager> coreModule6,
            javax.inject.Provider<NotificationHelper> coreModule7,
            javax.inject.Provider<Logger> coreModule8
    ) {
        this.appModule = coreModule;
        this.application = coreModule1;
        this.commonService = coreModule2;
        this.callSession = coreModule3;
        this.settings = coreModule4;
        this.config = coreModule5;
        this.location = coreModule6;
        this.profile = coreModule7;
        this.logger = coreModule8;
    }

    @Override
    public final com.framework.ui.UiListener get() {
        // Providers are asked in argument order; if one throws, the remaining ones are not asked
        // and no UiListener is built.
        return dagger.internal.Preconditions.checkNotNull(AppModule.provideMainViewModel(
                application.get(),
                commonService.get(),
                callSession.get(),
                settings.get(),
                config.get(),
                location.get(),
                profile.get(),
                logger.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
