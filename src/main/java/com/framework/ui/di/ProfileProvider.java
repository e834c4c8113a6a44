/*
 * Builds a NotificationHelper from the injected Context, CallUtils and Logger plus the AppModule's
 * LabelPair.
 */
package com.framework.ui.di;

import android.content.Context;

import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;
import com.framework.ui.notification.NotificationHelper;

public final class ProfileProvider
        implements dagger.internal.Factory<NotificationHelper> {
    private final AppModule appModule;
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<CallUtils> callManager;
    private final javax.inject.Provider<Logger> logger;

    public ProfileProvider(AppModule appModule, javax.inject.Provider<Context> coreModule, javax.inject.Provider<CallUtils> coreModule1, javax.inject.Provider<Logger> coreModule2) {
        this.appModule = appModule;
        this.context = coreModule;
        this.callManager = coreModule1;
        this.logger = coreModule2;
    }

    @Override
    public final NotificationHelper get() {
        // The LabelPair is read straight from the AppModule field rather than a provider, so it is
        // whatever object the AppModule was constructed with; Context resolves before CallUtils
        // and Logger.
        return dagger.internal.Preconditions.checkNotNull(new NotificationHelper(context.get(), callManager.get(), appModule.featureComponent, logger.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
