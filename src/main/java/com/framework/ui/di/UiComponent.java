package com.framework.ui.di;

import android.app.Application;
import android.content.Context;

import com.framework.core.logging.Logger;
import com.framework.ui.BadgeManager;
import com.framework.ui.LocaleUpdater;
import com.framework.ui.UiListener;
import com.framework.ui.UiManager;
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

/**
 * Builds every provider once in its constructor and hands the values out through UiInjector.
 */
public final class UiComponent
        implements UiInjector {
    private javax.a.a_2<CallUtils> callManager;
    private javax.a.a_2<Logger> session;
    private javax.a.a_2<LockController> taskManager;
    private javax.a.a_2<Context> context;
    private javax.a.a_2<Application> application;
    private javax.a.a_2<ActivityTracker> commonService;
    private javax.a.a_2<CallSoundPlayer> callSession;
    private javax.a.a_2<BadgeManager> settings;
    private javax.a.a_2<LocaleUpdater> config;
    private javax.a.a_2<GeoManager> location;
    private javax.a.a_2<NotificationHelper> profile;
    private javax.a.a_2<UiListener> mainViewModel;
    private javax.a.a_2<SpeakerController> callController;
    private javax.a.a_2<MenuViewModel2> menu;
    private javax.a.a_2<ContentDecorator> fileViewer;
    private javax.a.a_2<LinkCollector> fileViewerAlt;
    private javax.a.a_2<AttachmentSource> alertA;
    private javax.a.a_2<FileSource> alertB;
    private javax.a.a_2<AttachmentSource> alertAAlt;
    private javax.a.a_2<FileSource> alertBAlt;

    // Accessor for the private constructor; the byte argument is ignored.
    public UiComponent(CoreModule coreModule, AppModule appModule, MenuModule menuModule, UiModule uiModule, byte marker) {
        this(coreModule, appModule, menuModule, uiModule);
    }

    /**
     * Order matters. Each provider is given fields assigned earlier, and a field read before its
     * assignment would be passed as null. So callManager and session must come before taskManager,
     * and context before callSession.
     */
    private UiComponent(CoreModule coreModule, AppModule appModule, MenuModule menuModule, UiModule uiModule) {
        callManager = a.a.b_2.a(new CallControllerProvider(appModule));
        session = a.a.b_2.a(new SessionProvider(appModule));
        taskManager = a.a.b_2.a(new TaskManagerProvider(coreModule, callManager, session));
        context = a.a.b_2.a(new ContextProvider(appModule));
        application = a.a.b_2.a(new ApplicationProvider(appModule));
        commonService = a.a.b_2.a(new CommonServiceProvider(appModule));
        callSession = a.a.b_2.a(new CallSessionProvider(appModule, context, session));
        settings = a.a.b_2.a(new SettingsProvider(appModule, session));
        config = a.a.b_2.a(new ConfigProvider(appModule));
        // location reads application, commonService, callSession and session, so it must stay
        // after all four.
        location = a.a.b_2.a(new LocationProvider(appModule, application, commonService, callSession, session));
        profile = a.a.b_2.a(new ProfileProvider(appModule, context, callManager, session));
        // mainViewModel takes nine earlier fields, so it must stay after settings, config,
        // location and profile.
        mainViewModel =
                a.a.b_2.a(new MainViewModelProvider(appModule, application, commonService, callSession, settings, config, location, profile, session));
    callController = a.a.b_2.a(new CallManagerProvider(appModule, context));
    // menu shares the same settings supplier that injectMembers later assigns to
    // uiManager.dialogs.
    menu = a.a.b_2.a(new MenuProvider(menuModule, settings));
    fileViewer = a.a.b_2.a(new FileViewerProvider(uiModule, session));
    fileViewerAlt = a.a.b_2.a(new FileViewerAltProvider(uiModule));
    alertA = a.a.b_2.a(new AlertMessageAAltProvider(uiModule));
    alertB = a.a.b_2.a(new AlertMessageBAltProvider(uiModule));
    alertAAlt = a.a.b_2.a(new AlertMessageAProvider(uiModule));
    alertBAlt = a.a.b_2.a(new AlertMessageBProvider(uiModule));
}

    @Override
    public final LockController getTaskManager() {
        return taskManager.a();
    }

    @Override
    public final void injectMembers(UiManager uiManager) {
        // Every UiManager field is filled from a field set in the constructor, so this must only
        // run on a fully constructed component.
        uiManager.core = mainViewModel.a();
        uiManager.callRouter = callSession.a();
        uiManager.callController = callController.a();
        uiManager.menu = menu.a();
        uiManager.geo = location.a();
        uiManager.theme = profile.a();
        uiManager.fileViewer = fileViewer.a();
        uiManager.fileViewerDetails = fileViewerAlt.a();
        uiManager.alertMessageViewer = alertA.a();
        uiManager.alertMessageDetails = alertB.a();
        uiManager.alertMessageSettings = alertAAlt.a();
        uiManager.alertMessageOptions = alertBAlt.a();
        uiManager.dialogs = settings.a();
    }

    /**
     * Public module fields for the caller to fill.
     */
    public static final class Builder {
        public CoreModule uiModule;
        public AppModule appModule;
        public MenuModule menuModule;
        public UiModule uiDependencyModule;

        // Accessor for the private constructor; the byte argument is ignored.
        public Builder(byte marker) {
            this();
        }

        private Builder() {}
    }
}
