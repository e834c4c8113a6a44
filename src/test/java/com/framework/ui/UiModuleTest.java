/*
 * Runs the app configured for single sign-on. The system property is set before any test in the
 * class and cleared after all of them, so other test classes get the default provisioning. The
 * test asks UiModule to open the login from a bare activity and checks the screen it starts.
 */
package com.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.framework.core.SwnDirect;
import com.framework.ui.provisioning.activity.LoginSsoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app built for single sign-on (EMAIL, the default, is what the splash and marketing tests run).
 */
@RunWith(RobolectricTestRunner.class)
public class UiModuleTest {
    @BeforeClass
    public static void singleSignOnApp() {
        // Set in @BeforeClass so it is already in place when each test's application is built.
        System.setProperty("nmdirect.provisioning_type", "SSO");
    }

    @AfterClass
    public static void defaultApp() {
        System.clearProperty("nmdirect.provisioning_type");
    }

    @Test
    public void singleSignOnUsersLogInThroughTheSsoScreenEvenWithAStoredUsername() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored username is present, yet the login must still go through the SSO screen.
        SwnDirect.getInstance().sessionManager.setUsername("ann.lee@example.test");

        // A bare Activity is enough as the caller, because only the next started activity is
        // checked.
        UiModule.getInstance().openLogin(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals(LoginSsoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
