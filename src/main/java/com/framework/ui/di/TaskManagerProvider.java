/*
 * Builds and starts the LockController: a LockChain over the SwnDirect session manager, the Logger
 * and the main-thread scheduler, paired with the same session manager and the injected CallUtils.
 * start is called before returning, so callers always receive a running controller. UiComponent
 * caches it, so start runs once per component.
 */
package com.framework.ui.di;

import com.framework.core.SwnDirect;
import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;
import com.framework.ui.lock.LockController;
import com.framework.ui.lock.chain.LockChain;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class TaskManagerProvider
        implements dagger.internal.Factory<LockController> {
    private final CoreModule module;
    private final javax.inject.Provider<CallUtils> callManager;
    private final javax.inject.Provider<Logger> logger;

    public TaskManagerProvider(CoreModule appConfigModule, javax.inject.Provider<CallUtils> appConfigModule1, javax.inject.Provider<Logger> coreAgent) {
        module = appConfigModule;
        callManager = appConfigModule1;
        logger = coreAgent;
    }

    @Override
    public final LockController get() {
        // Both providers are resolved before anything is built, so a failure in either leaves no
        // half-made controller.
        CallUtils callUtils = callManager.get();
        Logger log = logger.get();
        LockController lockController = new LockController(new LockChain(SwnDirect.getInstance().sessionManager, log,
                AndroidSchedulers.mainThread()), SwnDirect.getInstance().sessionManager, callUtils);
        lockController.start();
        return dagger.internal.Preconditions.checkNotNull(lockController, "Cannot return null from a non-@Nullable @Provides method");
    }
}
