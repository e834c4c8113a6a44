package com.framework.ui.lock;

import com.framework.ui.Screens;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.framework.core.SwnDirect;
import com.framework.core.session.ConfigRepository;
import com.framework.core.timeout.Timeout;
import com.framework.testserver.soap.SoapStandInServer;
import com.framework.ui.UiModule;
import com.framework.ui.lock.dialog.DirectLockDialog;
import com.obmerex.nmdirect.R;
import com.ui.activities.GeneralSettingsActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The idle lock of a running screen: it locks after the set delay of no interaction, the saved
 * password unlocks, anything else shows the message, and "forgot password" asks the provisioning
 * server (the SOAP stand-in) for the e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class IdleLockTest {
    @Rule
    public final Screens screens = new Screens();


    /**
     * Virtual clock that moves only through advanceTimeBy.
     */
    private final TestScheduler time = new TestScheduler();
    private GeneralSettingsActivity activity;

    private static ConfigRepository settings() {
        return SwnDirect.getInstance().sessionManager;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void lockAfterOneMinute() {
        // Must be installed before the screen starts, so any timer the lock schedules on the
        // computation scheduler runs on the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        settings().setLockDelay(new Timeout.Timed(1, TimeUnit.MINUTES));
        settings().setSecureString("password", "Harbour#7");
        activity = screens.start(GeneralSettingsActivity.class);
    }

    @After
    public void restoreSchedulers() {
        // Without this reset the test scheduler would carry over into later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    private DirectLockDialog waitForLock() {
        // The wait is split into 59 and 2 seconds, so the lock is shown to fire between the two
        // checks and so falls on the 60 second delay.
        time.advanceTimeBy(59, TimeUnit.SECONDS);
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DirectLockDialog);
        time.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DirectLockDialog && dialog.isShowing());
        return (DirectLockDialog) dialog;
    }

    private static void submit(Dialog lock, String password) {
        ((EditText) lock.findViewById(R.id.etPassword)).setText(password);
        lock.findViewById(R.id.btnSubmit).performClick();
        idle();
    }

    @Test
    public void locksAfterTheDelayAndOnlyTheSavedPasswordUnlocks() {
        DirectLockDialog lock = waitForLock();

        // An empty entry gives the enter-password message. A wrong-case entry gives the
        // invalid-password message and leaves the dialog open.
        submit(lock, "");
        assertEquals(activity.getString(R.string.direct_enter_password), ShadowToast.getTextOfLatestToast());
        submit(lock, "harbour#7");
        assertEquals(activity.getString(R.string.direct_enter_valid_password), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isShowing());

        // The saved password with spaces around it still unlocks, so the entry is compared after
        // trimming. The unlock also clears the locked flag of the UI controller.
        submit(lock, " Harbour#7 ");
        assertFalse(lock.isShowing());
        assertFalse(UiModule.getInstance().getUiController().lockStates.getValue().locked);
    }

    @Test
    public void anInteractionRestartsTheDelay() {
        // Worked case: 50 s, then an interaction, then 50 s. That is 100 s in all but only 50 s
        // since the interaction, so the screen is still unlocked; 11 s more makes 61 s and locks
        // it.
        time.advanceTimeBy(50, TimeUnit.SECONDS);
        activity.onUserInteraction();
        time.advanceTimeBy(50, TimeUnit.SECONDS);
        idle();
        assertFalse(UiModule.getInstance().getUiController().lockStates.getValue().locked);
        time.advanceTimeBy(11, TimeUnit.SECONDS);
        idle();
        assertTrue(UiModule.getInstance().getUiController().lockStates.getValue().locked);
    }

    @Test
    public void forgotPasswordAsksTheProvisioningServer() throws Exception {
        SoapStandInServer server = new SoapStandInServer();
        server.start();
        try {
            settings().setString("provisioning_not_here_url", server.url());
            settings().setUsername("ann.lee@example.test");
            DirectLockDialog lock = waitForLock();

            lock.findViewById(R.id.tvForgotPassword).performClick();
            // Waits up to 5000 ms for one PasswordForgot call, then checks that it carries the
            // stored username.
            Map<String, String> request = server.awaitReceived("PasswordForgot", 1, 5000);
            assertTrue(request.containsValue("ann.lee@example.test"));
            // The reply comes in off the main thread, so the loop polls up to 50 times, 100 ms
            // apart, idling the looper each round, until an activity has been started.
            for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                Thread.sleep(100);
                idle();
            }
            // The regex strips everything up to the last dot, so only the simple class name is
            // compared.
            assertEquals("PasswordForgotEmailSentActivity",
                    shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName()
                            .replaceAll(".*\\.", ""));
        } finally {
            // Stopped in finally so that a failed assertion cannot leave the server running.
            server.stop();
        }
    }
}
