package com.framework.ui.lock;

import com.framework.core.common.CommonEvents;
import com.framework.core.session.ConfigRepository;
import com.framework.core.timeout.Timeout;
import com.framework.core.timeout.Timeout.Timed;
import com.framework.ui.call.CallUtils;
import com.framework.ui.lock.chain.LockChain;

import io.reactivex.Observable;

public final class LockController {

    private final ConfigRepository settings;
    private final CallUtils router;
    public final LockChain lockChain;
    public final io.reactivex.i.a_2<LockState> lockStates = io.reactivex.i.a_2.l();
    private final io.reactivex.a.b_2 disposables = new io.reactivex.a.b_2();
    private final io.reactivex.i.b_2<Object> lockCheckSubject = io.reactivex.i.b_2.l();
    private final io.reactivex.i.b_2<Object> foregroundSubject = io.reactivex.i.b_2.l();
    private final io.reactivex.i.b_2<Object> interactionSubject = io.reactivex.i.b_2.l();
    public final io.reactivex.i.b_2<Object> unlockRequests = io.reactivex.i.b_2.l();

    public LockController(LockChain lockChain, ConfigRepository settings, CallUtils router) {
        this.lockChain = lockChain;
        this.settings = settings;
        this.router = router;
    }

    public void bindLockState() {
        // Start locked when the lock delay has already passed since the last user interaction.
        boolean initiallyLocked = false;
        if (isLocked()) {
            Timeout delay = settings.getLockDelay();
            if (delay instanceof Timed) {
                Timed timed = (Timed) delay;
                long timeoutMillis = timed.timeUnit.toMillis(timed.value);
                if (timeoutMillis != 0L) {
                    long now = System.currentTimeMillis();
                    long lastInteraction = settings.preferences.getLong("last_user_ineraction_time", now);
                    initiallyLocked = System.currentTimeMillis() - lastInteraction > timeoutMillis;
                }
            }
        }
        lockStates.a_(new LockState(initiallyLocked));

        addDisposable(lockCheckSubject.d(onCheckLock -> {
            lockStates.a_(new LockState(true));
        }));
        addDisposable(foregroundSubject.d(onForeground -> {
            lockStates.a_(new LockState(false));
        }));
        addDisposable(Observable.a(lockCheckSubject.c(s -> false), foregroundSubject.c(s -> true),
                interactionSubject.a(lockStates, (signal, lockState) -> !lockState.locked),
                unlockRequests.c(s -> false))
                .e(shouldLock -> {
                    if (shouldLock) {
                        return lockChain.lock2().b();
                    }
                    return Observable.c();
                })
                .d(unit -> {
                    lockStates.a_(new LockState(true));
                }));
    }

    public void onUserInteraction() {
        if (isLocked()) {
            lockCheckSubject.a_(CommonEvents.SIGNAL);
        }
    }

    public void onResume() {
        foregroundSubject.a_(CommonEvents.SIGNAL);
    }

    public void recordInteraction() {
        settings.setLong("last_user_ineraction_time", System.currentTimeMillis());
        interactionSubject.a_(CommonEvents.SIGNAL);
    }

    private void addDisposable(io.reactivex.a.c d) {
        disposables.a(d);
    }

    private boolean isLocked() {
        return settings.isPasswordRequired()
                && settings.getLockDelay() instanceof Timed;
    }
}
