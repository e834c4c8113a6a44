package com.framework.ui.di;

import android.app.Application;

import com.framework.core.logging.Logger;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.common.tracking.ActivityTracker;

/**
 * Builds a GeoManager through AppModule.provideLocation.
 */
public final class LocationProvider
        implements a.a.c {
    private final AppModule appModule;
    private final javax.a.a_2<Application> application;
    private final javax.a.a_2<ActivityTracker> commonService;
    private final javax.a.a_2<CallSoundPlayer> callSession;
    private final javax.a.a_2<Logger> logger;

    /**
     * The four suppliers are read in the order application, tracker, call sound player, logger.
     * This matches provideLocation's parameters and UiComponent's call.
     */
    public LocationProvider(AppModule appModule, javax.a.a_2<Application> appModule1, javax.a.a_2<ActivityTracker> coreModule, javax.a.a_2<CallSoundPlayer> coreModule1, javax.a.a_2<Logger> coreModule2) {
        this.appModule = appModule;
        this.application = appModule1;
        this.commonService = coreModule;
        this.callSession = coreModule1;
        this.logger = coreModule2;
    }

    @Override
    public final Object a() {
        return a.a.f.a(AppModule.provideLocation(application.a(), commonService.a(), callSession.a(), logger.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
