/*
 * Tracks whether the app is locked and publishes each change as a LockState on a BehaviorSubject.
 * bindLockState emits a first state computed from the stored last-interaction time and the lock
 * delay, then subscribes to the signal subjects. A lock check forces the locked state, and a
 * foreground signal forces the unlocked state. A foreground signal, or an interaction while
 * unlocked, starts the LockChain countdown, which locks when it fires. start must run before the
 * input methods, because the signal subjects are PublishSubjects and drop signals sent before
 * anything subscribes.
 */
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
    public final io.reactivex.subjects.BehaviorSubject<LockState> lockStates = io.reactivex.subjects.BehaviorSubject.create();
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private final io.reactivex.subjects.PublishSubject<Object> lockCheckSubject = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<Object> foregroundSubject = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<Object> interactionSubject = io.reactivex.subjects.PublishSubject.create();
    public final io.reactivex.subjects.PublishSubject<Object> unlockRequests = io.reactivex.subjects.PublishSubject.create();

    public LockController(LockChain lockChain, ConfigRepository settings, CallUtils router) {
        this.lockChain = lockChain;
        this.settings = settings;
        this.router = router;
    }

    public void bindLockState() {
        // Start locked when the lock delay has already passed since the last user interaction.
        boolean initiallyLocked = false;
        // The first state can be locked only when a password is required and the delay is timed;
        // otherwise it starts unlocked.
        if (isLocked()) {
            Timeout delay = settings.getLockDelay();
            if (delay instanceof Timed) {
                Timed timed = (Timed) delay;
                long timeoutMillis = timed.timeUnit.toMillis(timed.value);
                // A zero timeout skips the elapsed-time check, so the state starts unlocked.
                if (timeoutMillis != 0L) {
                    long now = System.currentTimeMillis();
                    // With no stored time the default is now, so the elapsed time is about zero
                    // and the state starts unlocked. With a 5 minute delay and a last interaction
                    // 6 minutes ago, 360000 > 300000, so it starts locked.
                    long lastInteraction = settings.preferences.getLong("last_user_ineraction_time", now);
                    initiallyLocked = System.currentTimeMillis() - lastInteraction > timeoutMillis;
                }
            }
        }
        // The BehaviorSubject keeps this value, so later subscribers receive the current state at
        // once.
        lockStates.onNext(new LockState(initiallyLocked));

        addDisposable(lockCheckSubject.subscribe(onCheckLock -> {
            lockStates.onNext(new LockState(true));
        }));
        addDisposable(foregroundSubject.subscribe(onForeground -> {
            lockStates.onNext(new LockState(false));
        }));
        // Each signal maps to whether a countdown should run, and interactions count only while
        // the latest state is unlocked. switchMap disposes the previous inner stream on every
        // signal. As a result, each interaction restarts the countdown, and a lock check or unlock
        // request replaces it with a stream that never emits.
        addDisposable(Observable.merge(lockCheckSubject.map(s -> false), foregroundSubject.map(s -> true),
                interactionSubject.withLatestFrom(lockStates, (signal, lockState) -> !lockState.locked),
                unlockRequests.map(s -> false))
                .switchMap(shouldLock -> {
                    if (shouldLock) {
                        return lockChain.lock2().toObservable();
                    }
                    return Observable.never();
                })
                .subscribe(unit -> {
                    // Runs only when the lock delay passes with no newer signal to replace the
                    // countdown.
                    lockStates.onNext(new LockState(true));
                }));
    }

    /**
     * The name TaskManagerProvider calls; binds the lock state.
     */
    public void start() {
        bindLockState();
    }

    /**
     * Sends a lock check only when a password is required with a timed delay; the check sets the
     * locked state and cancels any running countdown.
     */
    public void onUserInteraction() {
        if (isLocked()) {
            lockCheckSubject.onNext(CommonEvents.SIGNAL);
        }
    }

    /**
     * Sets the unlocked state and starts a fresh countdown.
     */
    public void onResume() {
        foregroundSubject.onNext(CommonEvents.SIGNAL);
    }

    /**
     * The time is saved first so that a later bindLockState can measure elapsed time; the signal
     * then restarts the countdown if the app is currently unlocked.
     */
    public void recordInteraction() {
        settings.setLong("last_user_ineraction_time", System.currentTimeMillis());
        interactionSubject.onNext(CommonEvents.SIGNAL);
    }

    private void addDisposable(io.reactivex.disposables.Disposable d) {
        disposables.add(d);
    }

    /**
     * Requires both a password and a timed delay; with an infinite delay this is false.
     */
    private boolean isLocked() {
        return settings.isPasswordRequired()
                && settings.getLockDelay() instanceof Timed;
    }
}
