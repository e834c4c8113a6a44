package com.framework.ui.di;

import android.app.Application;

import com.framework.core.logging.Logger;
import com.framework.ui.BadgeManager;
import com.framework.ui.LocaleUpdater;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.common.tracking.ActivityTracker;
import com.framework.ui.geo.GeoManager;
import com.framework.ui.notification.NotificationHelper;

/**
 * Builds the UiListener through AppModule.provideMainViewModel. UiComponent assigns it to
 * uiManager.core.
 */
public final class MainViewModelProvider
        implements a.a.c {
    private final AppModule appModule;
    private final javax.a.a_2<Application> application;
    private final javax.a.a_2<ActivityTracker> commonService;
    private final javax.a.a_2<CallSoundPlayer> callSession;
    private final javax.a.a_2<BadgeManager> settings;
    private final javax.a.a_2<LocaleUpdater> config;
    private final javax.a.a_2<GeoManager> location;
    private final javax.a.a_2<NotificationHelper> profile;
    private final javax.a.a_2<Logger> logger;

    /**
     * Parameter order must match UiComponent's call: Application, ActivityTracker,
     * CallSoundPlayer, BadgeManager, LocaleUpdater, GeoManager, NotificationHelper, Logger.
     */
    public MainViewModelProvider(
            AppModule coreModule,
            javax.a.a_2<Application> coreModule1,
            javax.a.a_2<ActivityTracker> coreModule2,
            javax.a.a_2<CallSoundPlayer> coreModule3,
            javax.a.a_2<BadgeManager> coreModule4,
            javax.a.a_2<LocaleUpdater> coreModule5,
            javax.a.a_2<GeoManager> coreModule6,
            javax.a.a_2<NotificationHelper> coreModule7,
            javax.a.a_2<Logger> coreModule8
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
    public final Object a() {
        // Every supplier is read at call time, so each call of a() builds a UiListener from what
        // the suppliers return then.
        return a.a.f.a(AppModule.provideMainViewModel(
                application.a(),
                commonService.a(),
                callSession.a(),
                settings.a(),
                config.a(),
                location.a(),
                profile.a(),
                logger.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
