/*
 * Builds the GeoManager by resolving four injected providers and passing them to
 * AppModule.provideLocation, which adds geo objects from SwnDirect and the main-thread scheduler.
 * In UiComponent the CallSoundPlayer and ActivityTracker it receives are the same instances given
 * to UiListener.
 */
package com.framework.ui.di;

import android.app.Application;

import com.framework.core.logging.Logger;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.common.tracking.ActivityTracker;

public final class LocationProvider
        implements dagger.internal.Factory<com.framework.ui.geo.GeoManager> {
    private final AppModule appModule;
    private final javax.inject.Provider<Application> application;
    private final javax.inject.Provider<ActivityTracker> commonService;
    private final javax.inject.Provider<CallSoundPlayer> callSession;
    private final javax.inject.Provider<Logger> logger;

    /**
     * Each parameter is stored in the field of its type: appModule1 in application, coreModule in
     * commonService, coreModule1 in callSession and coreModule2 in logger.
     */
    public LocationProvider(AppModule appModule, javax.inject.Provider<Application> appModule1, javax.inject.Provider<ActivityTracker> coreModule, javax.inject.Provider<CallSoundPlayer> coreModule1, javax.inject.Provider<Logger> coreModule2) {
        this.appModule = appModule;
        this.application = appModule1;
        this.commonService = coreModule;
        this.callSession = coreModule1;
        this.logger = coreModule2;
    }

    @Override
    public final com.framework.ui.geo.GeoManager get() {
        // Arguments resolve left to right, so the CallSoundPlayer, itself built from Context and
        // Logger, exists before logger.get() runs; with cached providers both see the same Logger.
        return dagger.internal.Preconditions.checkNotNull(AppModule.provideLocation(application.get(), commonService.get(), callSession.get(), logger.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
