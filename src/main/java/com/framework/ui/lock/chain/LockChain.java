/*
 * Builds a one-shot signal that fires after the configured lock delay. lock2 reads the delay at
 * subscription time: an infinite delay when no password is required, otherwise the stored one. A
 * timed delay becomes a timer, while an infinite one becomes a stream that never emits. Errors are
 * logged and swallowed, leaving a Single that never completes, and the result is delivered on the
 * injected scheduler.
 */
package com.framework.ui.lock.chain;

import com.framework.core.common.CommonEvents;
import com.framework.core.session.ConfigRepository;
import com.framework.core.timeout.Timeout;
import com.framework.core.timeout.Timeout.Infinite;
import com.framework.core.timeout.Timeout.Timed;
import com.framework.core.logging.Logger;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class LockChain {

    private final ConfigRepository settings;
    private final Logger logger;
    private final Scheduler scheduler;

    public LockChain(ConfigRepository settings, Logger logger, Scheduler scheduler) {
        this.settings = settings;
        this.logger = logger;
        this.scheduler = scheduler;
    }

    /**
     * Single.defer rereads the settings on every subscription, so each restart from LockController
     * picks up the current delay. firstOrError takes the first tick, wrapped by timeInterval with
     * its elapsed time.
     */
    public Single<?> lock2() {
        return Single.defer(this::resolveLockSource)
                .toObservable()
                .switchMap(this::toDelayStream)
                .timeInterval()
                .doOnError(this::logError)
                .onErrorResumeNext(Observable.never())
                .firstOrError()
                .observeOn(scheduler);
    }

    private SingleSource<Timeout> resolveLockSource() throws Exception {
        return settings.isPasswordRequired()
                ? Single.defer(this::loadLockSettings)
                : Single.just(new Infinite());
    }

    private void logError(Throwable err) throws Exception {
        logger.error(getClass().getSimpleName(), "Error in lock() chain", err);
    }

    private SingleSource<Timeout> loadLockSettings() throws Exception {
        Timeout delay = settings.getLockDelay();
        return Single.just(delay);
    }

    private Observable<Object> toDelayStream(Timeout delay) {
        if (delay instanceof Infinite) {
            return Observable.never();
        } else if (delay instanceof Timed) {
            Timed timed = (Timed) delay;
            return Observable.timer(timed.value, timed.timeUnit)
                    .map(CommonEvents::toSignal);
        } else {
            // Any Timeout other than Infinite or Timed is logged and then treated like an infinite
            // delay.
            logger.debug(getClass().getSimpleName(), "Unreachable situation. Unknown delay " + delay);
            return Observable.never();
        }
    }
}
