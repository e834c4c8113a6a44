package com.framework.ui.lock.chain;

import com.framework.core.common.CommonEvents;
import com.framework.core.session.ConfigRepository;
import com.framework.core.timeout.Timeout;
import com.framework.core.timeout.Timeout.Infinite;
import com.framework.core.timeout.Timeout.Timed;
import com.framework.core.logging.Logger;

import io.reactivex.Observable;
import io.reactivex.u;
import io.reactivex.v;
import io.reactivex.z;

public final class LockChain {

    private final ConfigRepository settings;
    private final Logger logger;
    private final u scheduler;

    public LockChain(ConfigRepository settings, Logger logger, u scheduler) {
        this.settings = settings;
        this.logger = logger;
        this.scheduler = scheduler;
    }

    public v<Object> lock2() {
        return v.a(this::resolveLockSource)
                .b()
                .e(this::toDelayStream)
                .j()
                .b(this::logError)
                .d(Observable.c())
                .f()
                .a(scheduler);
    }

    private z resolveLockSource() throws Exception {
        return settings.isPasswordRequired()
                ? v.a(this::loadLockSettings)
                : v.a(new Infinite());
    }

    private void logError(Throwable err) throws Exception {
        logger.error(getClass().getSimpleName(), "Error in lock() chain", err);
    }

    private z loadLockSettings() throws Exception {
        Timeout delay = settings.getLockDelay();
        return v.a(delay);
    }

    private Observable<Object> toDelayStream(Timeout delay) {
        if (delay instanceof Infinite) {
            return Observable.c();
        } else if (delay instanceof Timed) {
            Timed timed = (Timed) delay;
            return Observable.b(timed.value, timed.timeUnit)
                    .c(CommonEvents::toSignal);
        } else {
            logger.debug(getClass().getSimpleName(), "Unreachable situation. Unknown delay " + delay);
            return Observable.c();
        }
    }
}
