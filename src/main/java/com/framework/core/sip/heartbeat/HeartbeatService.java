package com.framework.core.sip.heartbeat;

import com.framework.core.logging.Logger;
import com.framework.ui.call.CallUtils;

import io.reactivex.Observable;
import io.reactivex.b.f;
import io.reactivex.r;
import io.reactivex.u;

import java.util.concurrent.TimeUnit;

/**
 * Drives heartbeat requests from tickSubject toggles and pushes each HeartbeatResult to
 * resultSubject.
 */
public class HeartbeatService {
    private static final String TAG;
    public final io.reactivex.i.b_2<Boolean> tickSubject;
    public final io.reactivex.i.b_2<HeartbeatResult> resultSubject;

    static {
        TAG = "a";
    }

    public HeartbeatService(final HeartbeatSource heartbeatSource, final CallUtils callManager, final u scheduler, final Logger logger) {
        this.tickSubject = io.reactivex.i.b_2.l();
        this.resultSubject = io.reactivex.i.b_2.l();
        final HeartbeatService self = this;

        // Each Boolean on tickSubject is logged and turned into a tick stream by
        // createTickObservable. Every tick is logged and sent through requestHeartbeat. Results
        // are logged before reaching resultSubject, and errors go to logHeartbeatError.
        this.tickSubject.a(io.reactivex.c.b.a_2.a())
                .c((f<Boolean>) enabled -> logHeartbeatToggle(logger, enabled))
                .e(enabled -> createTickObservable(enabled))
                .a(scheduler)
                .c((f<Long>) tick -> logHeartbeatSend(logger, callManager, tick))
                .a(tick -> requestHeartbeat(heartbeatSource, tick), Integer.MAX_VALUE)
                .c((f<HeartbeatResult>) result -> logHeartbeatResult(logger, result))
                .b((f<Throwable>) error -> self.logHeartbeatError(logger, error))
                .b(io.reactivex.c.b.a_2.c())
                .d((f<HeartbeatResult>) self.resultSubject::a_);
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

    /**
     * 60 seconds is the heartbeat spacing while enabled. A false value builds no timed stream.
     */
    private static r createTickObservable(final Boolean enabled) throws Exception {
        if (enabled) {
            return Observable.a(60L, TimeUnit.SECONDS)
                    .c(Long.valueOf(0L));
        }
        return Observable.c();
    }

    private static void logHeartbeatSend(final Logger logger, final CallUtils callUtils, final Long tick) throws Exception {
        logger.info(HeartbeatService.TAG, "Send heartbeat at " + System.currentTimeMillis());
    }

    private static r requestHeartbeat(final HeartbeatSource heartbeatSource, final Long tick) throws Exception {
        return heartbeatSource.fetchHeartbeatResult()
                .c(HeartbeatResult.UnknownErrorResult::new)
                .b();
    }

    private static void logHeartbeatResult(final Logger logger, final HeartbeatResult heartbeatResult) throws Exception {
        logger.info(HeartbeatService.TAG, "Heartbeat result " + heartbeatResult);
    }

    /**
     * Logs under the class's simple name, not TAG.
     */
    private void logHeartbeatError(final Logger logger, final Throwable error) throws Exception {
        logger.error(this.getClass().getSimpleName(), "Unexpected error while heartbeat", error);
    }
}
