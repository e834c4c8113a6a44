/*
 * Assembles an AlertManager from six provided dependencies and two objects it creates itself: an
 * AlertFactory built from the CallUtils, and the Android main-thread scheduler. It calls the
 * AlertManager constructor directly rather than going through a module method. Every get() reads
 * each provider once and returns a new AlertManager, and a null result raises
 * NullPointerException.
 */
package com.framework.core.di;

import com.framework.core.alert2.AlertFactory;
import com.framework.core.alert2.AlertManager;
import com.framework.core.alert2.AlertRepository;
import com.framework.core.alert2.AlertValidator;
import com.framework.core.logging.Logger;
import com.framework.core.sip2.SipMessageController;
import com.framework.core.status.StatusReportManager;
import com.framework.ui.call.CallUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Provider;

public final class ChatServiceFactory implements Factory<AlertManager> {

    private final CommonModule module;

    private final Provider<SipMessageController> sessionProvider;

    private final Provider<AlertRepository> storageProvider;

    private final Provider<CallUtils> contextProvider;

    private final Provider<AlertValidator> configProvider;

    private final Provider<StatusReportManager> eventProvider;

    private final Provider<Logger> userProvider;

    public ChatServiceFactory(CommonModule module, Provider<SipMessageController> sessionProvider, Provider<AlertRepository> storageProvider, Provider<CallUtils> contextProvider, Provider<AlertValidator> configProvider, Provider<StatusReportManager> eventProvider, Provider<Logger> userProvider) {
        this.module = module;
        this.sessionProvider = sessionProvider;
        this.storageProvider = storageProvider;
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.eventProvider = eventProvider;
        this.userProvider = userProvider;
    }

    @Override
    public final AlertManager get() {
        // Dependencies are fetched into locals first so that one CallUtils value can be passed
        // twice below; calling its provider a second time could hand back a different instance.
        SipMessageController sipMessageController = sessionProvider.get();
        AlertRepository alertRepository = storageProvider.get();
        CallUtils callUtils = contextProvider.get();
        AlertValidator alertValidator = configProvider.get();
        StatusReportManager statusReportManager = eventProvider.get();
        Logger logger = userProvider.get();
        // the same CallUtils instance feeds both the AlertFactory and the AlertManager
        return Preconditions.checkNotNull(new AlertManager(sipMessageController, alertRepository, new AlertFactory(callUtils), AndroidSchedulers.mainThread(), alertValidator, statusReportManager, callUtils, logger), "Cannot return null from a non-@Nullable @Provides method");
    }
}
