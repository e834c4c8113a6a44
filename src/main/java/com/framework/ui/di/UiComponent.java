/*
 * Wires the UI object graph: the constructor wraps each provider class in DoubleCheck, so each
 * service is built on first request and then reused for the life of this component. Providers are
 * created in dependency order, each receiving the wrapped providers it needs. getTaskManager
 * returns the started LockController, and injectMembers fills a com.framework.ui.UiModule's fields
 * from the cached services. Instances come from Builder.build, which requires an AppModule and
 * creates the memberless modules when absent.
 */
package com.framework.ui.di;

import android.app.Application;
import android.content.Context;

import com.framework.core.logging.Logger;
import com.framework.ui.BadgeManager;
import com.framework.ui.LocaleUpdater;
import com.framework.ui.UiListener;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.call.CallUtils;
import com.framework.ui.call.SpeakerController;
import com.framework.ui.common.tracking.ActivityTracker;
import com.framework.ui.file_viewer.activity.alert_message.attachment.AttachmentSource;
import com.framework.ui.file_viewer.activity.alert_message.file.FileSource;
import com.framework.ui.file_viewer.webview.ContentDecorator;
import com.framework.ui.file_viewer.webview.page.LinkCollector;
import com.framework.ui.geo.GeoManager;
import com.framework.ui.lock.LockController;
import com.framework.ui.menu.MenuViewModel2;
import com.framework.ui.notification.NotificationHelper;

public final class UiComponent
        implements UiInjector {
    /**
     * The session provider is the most shared: it reaches the task manager, call session,
     * settings, location, profile, main view model and file viewer providers.
     */
    private javax.inject.Provider<CallUtils> callManager;
    private javax.inject.Provider<Logger> session;
    private javax.inject.Provider<LockController> taskManager;
    private javax.inject.Provider<Context> context;
    private javax.inject.Provider<Application> application;
    private javax.inject.Provider<ActivityTracker> commonService;
    private javax.inject.Provider<CallSoundPlayer> callSession;
    private javax.inject.Provider<BadgeManager> settings;
    private javax.inject.Provider<LocaleUpdater> config;
    private javax.inject.Provider<GeoManager> location;
    private javax.inject.Provider<NotificationHelper> profile;
    private javax.inject.Provider<UiListener> mainViewModel;
    private javax.inject.Provider<SpeakerController> callController;
    private javax.inject.Provider<MenuViewModel2> menu;
    private javax.inject.Provider<ContentDecorator> fileViewer;
    private javax.inject.Provider<LinkCollector> fileViewerAlt;
    private javax.inject.Provider<AttachmentSource> alertA;
    private javax.inject.Provider<FileSource> alertB;
    private javax.inject.Provider<AttachmentSource> alertAAlt;
    private javax.inject.Provider<FileSource> alertBAlt;

    // Accessor for the private constructor; the byte argument is ignored.
    public UiComponent(CoreModule coreModule, AppModule appModule, MenuModule menuModule, UiModule uiModule, byte marker) {
        this(coreModule, appModule, menuModule, uiModule);
    }

    /**
     * Each provider must be assigned before it is passed on, e.g. callManager and session before
     * taskManager, and context, application, commonService and callSession before location and
     * mainViewModel. Nothing is built here; objects appear only on the first get.
     */
    private UiComponent(CoreModule coreModule, AppModule appModule, MenuModule menuModule, UiModule uiModule) {
        callManager = dagger.internal.DoubleCheck.provider(new CallControllerProvider(appModule));
        session = dagger.internal.DoubleCheck.provider(new SessionProvider(appModule));
        taskManager = dagger.internal.DoubleCheck.provider(new TaskManagerProvider(coreModule, callManager, session));
        context = dagger.internal.DoubleCheck.provider(new ContextProvider(appModule));
        application = dagger.internal.DoubleCheck.provider(new ApplicationProvider(appModule));
        commonService = dagger.internal.DoubleCheck.provider(new CommonServiceProvider(appModule));
        callSession = dagger.internal.DoubleCheck.provider(new CallSessionProvider(appModule, context, session));
        settings = dagger.internal.DoubleCheck.provider(new SettingsProvider(appModule, session));
        config = dagger.internal.DoubleCheck.provider(new ConfigProvider(appModule));
        location = dagger.internal.DoubleCheck.provider(new LocationProvider(appModule, application, commonService, callSession, session));
        profile = dagger.internal.DoubleCheck.provider(new ProfileProvider(appModule, context, callManager, session));
        mainViewModel =
                dagger.internal.DoubleCheck.provider(new MainViewModelProvider(appModule, application, commonService, callSession, settings, config, location, profile, session));
    // The remaining providers depend only on context, settings, session or nothing.
    callController = dagger.internal.DoubleCheck.provider(new CallManagerProvider(appModule, context));
    menu = dagger.internal.DoubleCheck.provider(new MenuProvider(menuModule, settings));
    fileViewer = dagger.internal.DoubleCheck.provider(new FileViewerProvider(uiModule, session));
    fileViewerAlt = dagger.internal.DoubleCheck.provider(new FileViewerAltProvider(uiModule));
    // alertA and alertB receive the app-component providers, alertAAlt and alertBAlt the
    // user-component ones.
    alertA = dagger.internal.DoubleCheck.provider(new AlertMessageAAltProvider(uiModule));
    alertB = dagger.internal.DoubleCheck.provider(new AlertMessageBAltProvider(uiModule));
    alertAAlt = dagger.internal.DoubleCheck.provider(new AlertMessageAProvider(uiModule));
    alertBAlt = dagger.internal.DoubleCheck.provider(new AlertMessageBProvider(uiModule));
}

    @Override
    public final LockController getTaskManager() {
        // The first call builds the LockChain and LockController and starts them; later calls
        // return the same started instance.
        return taskManager.get();
    }

    @Override
    public final void injectMembers(com.framework.ui.UiModule uiManager) {
        // Asking for mainViewModel first builds Application, ActivityTracker, CallSoundPlayer,
        // BadgeManager, LocaleUpdater, GeoManager and NotificationHelper, so the later gets for
        // callSession, location, profile and settings return those cached objects.
        uiManager.core = mainViewModel.get();
        uiManager.callRouter = callSession.get();
        uiManager.callController = callController.get();
        uiManager.menu = menu.get();
        uiManager.geo = location.get();
        uiManager.notificationHelper = profile.get();
        uiManager.fileViewer = fileViewer.get();
        uiManager.fileViewerDetails = fileViewerAlt.get();
        uiManager.alertMessageViewer = alertA.get();
        uiManager.alertMessageDetails = alertB.get();
        uiManager.alertMessageSettings = alertAAlt.get();
        uiManager.alertMessageOptions = alertBAlt.get();
        // dialogs receives the same BadgeManager the menu was built with.
        uiManager.dialogs = settings.get();
    }

    /**
     * Collects modules before build; only appModule has a setter, and the other three are set
     * through their public fields or left null for build to create.
     */
    public static final class Builder {
        /**
         * Typed CoreModule; build passes it as the constructor's first argument.
         */
        public CoreModule uiModule;
        public AppModule appModule;
        public MenuModule menuModule;
        public UiModule uiDependencyModule;

        // Accessor for the private constructor; the byte argument is ignored.
        public Builder(byte marker) {
            this();
        }

        private Builder() {}

        public final Builder appModule(AppModule appModule) {
            // Rejects a null AppModule here with a NullPointerException rather than at build time.
            this.appModule = dagger.internal.Preconditions.checkNotNull(appModule);
            return this;
        }

        /**
         * The modules without members are made here when not given; the AppModule must be given.
         */
        public final UiComponent build() {
            // Throws IllegalStateException naming AppModule if it was never set.
            dagger.internal.Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            if (uiModule == null) {
                uiModule = new CoreModule();
            }
            if (menuModule == null) {
                menuModule = new MenuModule();
            }
            if (uiDependencyModule == null) {
                uiDependencyModule = new UiModule();
            }
            // Each build returns a new component with its own cache, so two components build and
            // start two LockControllers.
            return new UiComponent(uiModule, appModule, menuModule, uiDependencyModule, (byte) 0);
        }
    }
}
