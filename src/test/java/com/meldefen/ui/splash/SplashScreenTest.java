/*
 * Runs SplashScreen in Robolectric and checks what follows it: the marketing pages with no stored
 * username, the alert center with one, the app's settings page through the dialog shown when every
 * permission is refused, and one marketing start after a pause and resume. The helper grants
 * UiModule's permission keys and advances the main looper's clock by three seconds, enough for the
 * splash to move on.
 */
package com.meldefen.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.framework.core.SwnDirect;
import com.framework.permission.PermissionFragment;
import com.framework.ui.UiModule;
import com.framework.ui.alert.AlertCenterActivity;
import com.meldefen.ui.marketing.view.MarketingActivity;
import com.permissions.request.PermissionRequester;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * The application of the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAStoredUsernameTheMarketingPagesFollowTheSplash() {
        assertEquals(MarketingActivity.class.getName(), screenAfterTheSplash());
    }

    @Test
    public void withAStoredUsernameTheLoginRouteFollowsTheSplash() {
        // A stored username sends the splash to the alert center rather than the marketing pages.
        SwnDirect.getInstance().sessionManager.setUsername("ann.lee@example.test");

        assertEquals(AlertCenterActivity.class.getName(), screenAfterTheSplash());
    }

    @Test
    public void aRefusedPermissionShowsTheDialogWhoseOkOpensTheAppSettings() {
        // Gives the package manager a settings activity answering
        // ACTION_APPLICATION_DETAILS_SETTINGS for package: URIs, the action the dialog's OK
        // starts.
        ComponentName appDetails = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(appDetails);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(appDetails, filter);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        String[] keys = UiModule.getKeys();
        int[] refused = new int[keys.length];
        // Every key is reported as denied straight to the fragment the requester added under its
        // class name, as if the system had answered.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        ((PermissionFragment) splash.getFragmentManager().findFragmentByTag(PermissionRequester.class.getName()))
                .onRequestPermissionsResult(42, keys, refused);
        // The latest dialog is cast to the appcompat AlertDialog so its positive button can be
        // fetched.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started;
        // Skips earlier starts until the settings intent; if none is found the loop ends with null
        // and the assertion fails.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction()));
        assertNotNull(started);
        // The settings page is opened for this app: "package:" followed by its package name.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
    }

    @Test
    public void pausingAndResumingTheSplashOpensTheMarketingPagesOnce() {
        shadowOf(app).grantPermissions(UiModule.getKeys());
        // The splash is paused and resumed right after setup; three seconds later the marketing
        // pages must have been started exactly once.
        Robolectric.buildActivity(SplashScreen.class).setup().pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        int marketingStarts = 0;
        // Drains every recorded start, counting only those of MarketingActivity.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (MarketingActivity.class.getName().equals(started.getComponent().getClassName())) {
                marketingStarts++;
            }
        }
        assertEquals(1, marketingStarts);
    }

    /**
     * Grants what the splash asks for, shows it, lets its time pass and names the screen it opens.
     */
    private String screenAfterTheSplash() {
        shadowOf(app).grantPermissions(UiModule.getKeys());
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
