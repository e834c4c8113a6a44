package com.framework.ui.di;

import android.content.Context;

import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;
import com.framework.ui.notification.NotificationHelper;

/**
 * Builds a NotificationHelper from the Context, CallUtils and Logger suppliers plus AppModule's
 * LabelPair. UiComponent assigns the result to uiManager.theme.
 */
public final class ProfileProvider
        implements a.a.c {
    private final AppModule appModule;
    private final javax.a.a_2<Context> context;
    private final javax.a.a_2<CallUtils> callManager;
    private final javax.a.a_2<Logger> logger;

    public ProfileProvider(AppModule appModule, javax.a.a_2<Context> coreModule, javax.a.a_2<CallUtils> coreModule1, javax.a.a_2<Logger> coreModule2) {
        this.appModule = appModule;
        this.context = coreModule;
        this.callManager = coreModule1;
        this.logger = coreModule2;
    }

    @Override
    public final Object a() {
        return a.a.f.a(new NotificationHelper(context.a(), callManager.a(), appModule.featureComponent, logger.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
