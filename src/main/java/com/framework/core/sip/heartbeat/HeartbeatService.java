/*
 * Runs a periodic heartbeat while it is enabled and republishes each outcome. Callers push true or
 * false into tickSubject. Repeated values are dropped, and switchMap swaps the timer, so true
 * ticks at once and then every 60 seconds while false cancels the ticks. Each tick calls the
 * HeartbeatSource on the given scheduler, and the results go to resultSubject.
 */
package com.framework.core.sip.heartbeat;

import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;

import java.util.concurrent.TimeUnit;

public class HeartbeatService {
    private static final String TAG;
    public final io.reactivex.subjects.PublishSubject<Boolean> tickSubject;
    public final io.reactivex.subjects.PublishSubject<HeartbeatResult> resultSubject;

    static {
        TAG = "a";
    }

    public HeartbeatService(final HeartbeatSource heartbeatSource, final CallUtils callManager, final Scheduler scheduler, final Logger logger) {
        this.tickSubject = io.reactivex.subjects.PublishSubject.create();
        this.resultSubject = io.reactivex.subjects.PublishSubject.create();

        // Because of distinctUntilChanged, pushing true a second time does not reset the 60-second
        // timer.
        this.tickSubject.distinctUntilChanged()
                .doOnNext((Consumer<Boolean>) enabled -> logHeartbeatToggle(logger, enabled))
                .switchMap(enabled -> createTickObservable(enabled))
                .observeOn(scheduler)
                .doOnNext((Consumer<Long>) tick -> logHeartbeatSend(logger, callManager, tick))
                .flatMap(tick -> requestHeartbeat(heartbeatSource, tick), Integer.MAX_VALUE)
                .doOnNext((Consumer<HeartbeatResult>) result -> logHeartbeatResult(logger, result))
                .doOnError((Consumer<Throwable>) error -> logHeartbeatError(logger, error))
                .retry()
                .subscribe((Consumer<HeartbeatResult>) this.resultSubject::onNext);
    }

    private static void logHeartbeatToggle(final Logger logger, final Boolean enabled) throws Exception {
        String message;
        if (enabled) {
            message = "Start heartbeat";
        }
        else {
            message = "Stop heartbeat";
        }
        logger.info(HeartbeatService.TAG, message);
    }

    private static ObservableSource<Long> createTickObservable(final Boolean enabled) throws Exception {
        if (enabled) {
            // startWith(0) sends the first heartbeat immediately, and interval then fires after
            // 60, 120 and more seconds.
            return Observable.interval(60L, TimeUnit.SECONDS)
                    .startWith(Long.valueOf(0L));
        }
        return Observable.empty();
    }

    private static void logHeartbeatSend(final Logger logger, final CallUtils callUtils, final Long tick) throws Exception {
        logger.info(HeartbeatService.TAG, "Send heartbeat at " + System.currentTimeMillis());
    }

    private static ObservableSource<HeartbeatResult> requestHeartbeat(final HeartbeatSource heartbeatSource, final Long tick) throws Exception {
        return heartbeatSource.fetchHeartbeatResult()
                .onErrorReturn(HeartbeatResult.UnknownErrorResult::new)
                .toObservable();
    }

    private static void logHeartbeatResult(final Logger logger, final HeartbeatResult heartbeatResult) throws Exception {
        logger.info(HeartbeatService.TAG, "Heartbeat result " + heartbeatResult);
    }

    private void logHeartbeatError(final Logger logger, final Throwable error) throws Exception {
        logger.error(this.getClass().getSimpleName(), "Unexpected error while heartbeat", error);
    }
}
