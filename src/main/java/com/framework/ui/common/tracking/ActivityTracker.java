/*
 * Tracks app state from activity lifecycle callbacks. Start and stop keep a count of started
 * activities, and inBackground is true whenever that count is zero. Each resume publishes the
 * resumed activity's screen type, or an empty Optional when it has no annotation.
 */
package com.framework.ui.common.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.framework.core.common.functional.Optional;
import com.framework.ui.screen.ScreenInfo;
import com.framework.ui.screen.ScreenType;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Registered on the Application. Knows whether any activity is started and which screen was
 * resumed last (from its @ScreenInfo; empty for an activity without one).
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * New subscribers get the last resumed screen at once; before the first resume there is
     * nothing to replay.
     */
    public final BehaviorSubject<Optional<ScreenType>> currentScreen = BehaviorSubject.create();

    /**
     * Volatile so readers on other threads see the latest value; it stays true until the first
     * activity starts.
     */
    public volatile boolean inBackground = true;

    /**
     * The count handles overlaps, where the next activity starts before the previous one stops,
     * without the app briefly counting as in the background.
     */
    private int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        inBackground = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ScreenInfo screenInfo = activity.getClass().getAnnotation(ScreenInfo.class);
        currentScreen.onNext(screenInfo != null ? Optional.of(screenInfo.type()) : Optional.<ScreenType>empty());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero when a stop arrives without a matching start, for
        // example for an activity started before the tracker was registered.
        if (startedCount > 0) {
            startedCount--;
        }
        inBackground = startedCount == 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
