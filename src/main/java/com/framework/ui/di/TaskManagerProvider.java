package com.framework.ui.di;

import com.framework.core.CoreServices;
import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;
import com.framework.ui.lock.LockController;
import com.framework.ui.lock.chain.LockChain;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Supplies a LockController that is already started.
 */
public final class TaskManagerProvider
        implements a.a.c {
    private final CoreModule module;
    private final javax.a.a_2<CallUtils> callManager;
    private final javax.a.a_2<Logger> logger;

    public TaskManagerProvider(CoreModule appConfigModule, javax.a.a_2<CallUtils> appConfigModule1, javax.a.a_2<Logger> coreAgent) {
        module = appConfigModule;
        callManager = appConfigModule1;
        logger = coreAgent;
    }

    @Override
    public final Object a() {
        CallUtils callUtils = callManager.a();
        Logger log = logger.a();
        // The same sessionManager goes to both LockChain and LockController. The chain is given
        // the Android main-thread scheduler.
        LockController lockController = new LockController(new LockChain(CoreServices.getInstance().sessionManager, log,
                AndroidSchedulers.mainThread()), CoreServices.getInstance().sessionManager, callUtils);
        // start() runs before returning, so callers never receive an unstarted controller. Every
        // call of a() builds and starts a new one.
        lockController.start();
        return a.a.f.a(lockController, "Cannot return null from a non-@Nullable @Provides method");
    }
}
