/*
 * Holds the Application, the SwnDirect core configuration and a LabelPair for the provider classes
 * to read, and offers static factories that build UI services. Each factory takes its injected
 * arguments and fills the rest from SwnDirect.getInstance(), so that singleton must be set up
 * before any factory runs. Each call returns a new object; sharing comes from the DoubleCheck
 * wrapping in UiComponent.
 */
package com.framework.ui.di;

import android.app.Application;
import android.content.Context;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Logger;
import com.framework.ui.BadgeManager;
import com.framework.ui.LocaleUpdater;
import com.framework.ui.UiListener;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.call.SpeakerController;
import com.framework.ui.common.tracking.ActivityTracker;
import com.framework.ui.geo.GeoManager;
import com.framework.ui.pair.LabelPair;
import com.framework.ui.notification.NotificationHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppModule {
    /**
     * Read only by ProfileProvider, which hands it to each NotificationHelper.
     */
    final LabelPair featureComponent;
    /**
     * ApplicationProvider and ContextProvider both return this same object, so the Application and
     * Context in the graph are one instance.
     */
    Application application;
    /**
     * The core providers read callManager and preferences from here; the factories below go to
     * SwnDirect.getInstance() instead.
     */
    SwnDirect coreConfig;

    public AppModule(Application application, SwnDirect coreConfig, LabelPair alert) {
        super();
        this.application = application;
        this.coreConfig = coreConfig;
        this.featureComponent = alert;
    }

    static CallSoundPlayer provideCallController(
            Context context, Logger session) {
        return new CallSoundPlayer(context, SwnDirect.getInstance().sessionManager, session);
    }

    static UiListener provideMainViewModel(
            Application app,
            ActivityTracker commonService,
            CallSoundPlayer callSession,
            BadgeManager settings,
            LocaleUpdater config,
            GeoManager location,
            NotificationHelper profile,
            Logger logger) {
        // Eight arguments come from injection; locationProvider, notificationStore, lockbox,
        // sessionManager and featureFlags are read from SwnDirect at call time.
        return new UiListener(app, SwnDirect.getInstance().locationProvider, SwnDirect.getInstance().notificationStore, commonService, callSession, settings, config,
                SwnDirect.getInstance().lockbox, SwnDirect.getInstance().sessionManager, location, profile, SwnDirect.getInstance().featureFlags, logger);
    }

    static ActivityTracker provideCommonService() {
        return new ActivityTracker();
    }

    static BadgeManager provideSettings(Logger logger) {
        return new BadgeManager(SwnDirect.getInstance().cacheManager, SwnDirect.getInstance().settings, logger);
    }

    static SpeakerController provideCallManager(Context context) {
        return new SpeakerController(context);
    }

    static GeoManager provideLocation(Application activity, ActivityTracker commonService, CallSoundPlayer callSession, Logger session) {
        // Four geo-related objects come from SwnDirect, and callbacks are tied to the Android
        // main-thread scheduler.
        return new GeoManager(activity, commonService, SwnDirect.getInstance().geoManager, SwnDirect.getInstance().launchHelper, SwnDirect.getInstance().geoUpdater,
                SwnDirect.getInstance().geoSettings, callSession, session, AndroidSchedulers.mainThread());
    }
}
