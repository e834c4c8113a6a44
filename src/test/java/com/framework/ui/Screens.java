package com.framework.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.framework.core.SwnDirect;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts screens of the running app for a test and closes them after it, so no screen of one test
 * hears the broadcasts of the next.
 */
public final class Screens extends ExternalResource {
    public final List<ActivityController<?>> started = new ArrayList<>();

    public <A extends Activity> A start(Class<A> type) {
        // Granted as a user would, so the screens' permission request starts no activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SwnDirect.getInstance().getRequiredPermissions());
        // The app's startup messages run first, as on a device.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<A> screen = Robolectric.buildActivity(type).setup();
        started.add(screen);
        return screen.get();
    }

    @Override
    protected void after() {
        for (ActivityController<?> screen : started) {
            screen.pause().stop().destroy();
        }
    }
}
