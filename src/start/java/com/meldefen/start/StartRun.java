package com.meldefen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.framework.core.SwnDirect;
import com.framework.ui.UiModule;
import com.meldefen.ui.splash.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One run of the app: Robolectric creates SwnApplication from the manifest, the permissions the
 * splash asks for are granted, SplashScreen is launched, and every screen it leads to is opened in
 * turn (each given the splash's time), until none follows. The device's default notification sound
 * and its media player are set before the app is created by com.meldefen.AppStartReset, which this
 * run's class path holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    private static final Duration SCREEN_TIME = Duration.ofSeconds(3);
    private static final int MOST_SCREENS = 10;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        app.registerActivityLifecycleCallbacks(new ScreenPrinter());
        logIn(System.getProperty("start.username", ""), System.getProperty("start.password", ""));
        shadowOf(app).grantPermissions(UiModule.getKeys());

        Intent next = new Intent(app, SplashScreen.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (int screens = 0; next != null && screens < MOST_SCREENS; screens++) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(screen, next).setup();
            shadowOf(Looper.getMainLooper()).idleFor(SCREEN_TIME);
            next = nextScreen(app);
        }
    }

    /**
     * Logs the account in the way the login screen does, so that its username is stored.
     */
    private static void logIn(String username, String password) throws InterruptedException {
        if (username.isEmpty()) {
            return;
        }
        System.out.println("login as " + username + ": "
                + SwnDirect.getInstance().locationProvider.login2(username, password).blockingFirst().isLoginSuccessful());
        shadowOf(Looper.getMainLooper()).idleFor(SCREEN_TIME);
    }

    /**
     * The next started activity of this app, skipping other apps' screens (e.g. the system's).
     */
    private static Intent nextScreen(Application app) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null
                && (started.getComponent() == null || !app.getPackageName().equals(started.getComponent().getPackageName())));
        return started;
    }

    private static final class ScreenPrinter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            System.out.println("screen opens: " + activity.getClass().getName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
