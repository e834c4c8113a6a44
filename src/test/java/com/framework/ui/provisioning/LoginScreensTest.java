/*
 * Drives the login, SSO and change-password screens in Robolectric against one SOAP server that
 * the class starts and points the app at through system properties, along with an SSO client id
 * and an authorization URL template. Each test builds a screen and fills its fields or hands its
 * WebView a redirect. It then waits through the shared await helper for an alert or a started
 * activity, and checks the app's session settings or the server's account records. Accounts use
 * distinct emails and ids because the server and its accounts last for the whole class.
 */
package com.framework.ui.provisioning;

import static com.framework.core.serverapi.SoapServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.core.SwnDirect;
import com.framework.core.session.ConfigRepository;
import com.framework.testserver.soap.SoapStandInServer;
import com.framework.ui.alert.AlertCenterActivity;
import com.framework.ui.provisioning.activity.ChangePasswordActivity;
import com.framework.ui.provisioning.activity.LoginActivity;
import com.framework.ui.provisioning.activity.LoginSsoActivity;
import com.framework.ui.provisioning.activity.ResetPasswordSuccessActivity;
import com.obmerex.nmdirect.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Credential, SSO and change-password screens against the stand-in SOAP server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * One server for the whole class, so an account added by any test stays on it until stopServer
     * runs.
     */
    private static SoapStandInServer server;

    /**
     * The properties are set before any screen is built, since the app takes its endpoint and SSO
     * settings from them; the auth_url's %s is filled with the client id, giving the URL the SSO
     * test expects.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new SoapStandInServer();
        server.start();
        System.setProperty("nmdirect.endpoint", server.url());
        System.setProperty("nmdirect.sso.client_id", "nm-client");
        System.setProperty("nmdirect.sso.auth_url", "https://sso.example.test/auth?client_id=%s");
    }

    /**
     * The properties are cleared so no later test class in the same JVM picks up an endpoint that
     * no longer answers.
     */
    @AfterClass
    public static void stopServer() {
        System.clearProperty("nmdirect.endpoint");
        System.clearProperty("nmdirect.sso.client_id");
        System.clearProperty("nmdirect.sso.auth_url");
        server.stop();
    }

    /** The permissions granted and the app's start-up messages run before the first screen, as on a device. */
    @Before
    public void startUp() {
        // The list comes from the app itself, so the grant keeps matching whatever set the app
        // requires.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SwnDirect.getInstance().getRequiredPermissions());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A test's login leaves no session running into the next test. */
    @After
    public void logOut() {
        SwnDirect.getInstance().locationProvider.stopSession();
    }

    @Test
    public void credentialsLogInAndOpenTheAlertCenterAWrongPasswordShowsTheServersWord() throws Exception {
        // The account's password is the one typed on the second attempt, and its sessionId is what
        // a successful login must store.
        SoapStandInServer.Account account = server.addAccount("login.pw@example.test", "Ops", "Harbour#7", "5201", "s1");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_username)).setText("login.pw@example.test");
        ((EditText) screen.findViewById(R.id.et_password)).setText("Wrong#123");
        // A wrong password first: the alert must show the server's own reply text, polled for up
        // to 10000 ms because it appears only after the reply arrives.
        screen.findViewById(R.id.btn_swnlogin).performClick();
        assertTrue(await(() -> "Invalid user name or password".equals(alertText()), 10000));

        ((EditText) screen.findViewById(R.id.et_password)).setText("Harbour#7");
        // Same screen with the right password: success shows as a start of the alert center, and
        // the stored username and SIP session id must match the account.
        screen.findViewById(R.id.btn_swnlogin).performClick();
        assertEquals(AlertCenterActivity.class.getName(), next(screen).getComponent().getClassName());
        ConfigRepository settings = SwnDirect.getInstance().sessionManager;
        assertEquals("login.pw@example.test", settings.getUsername());
        assertEquals(account.sessionId, settings.getSipSessionId());
    }

    @Test
    public void ssoShowsTheAuthorizationPageAndLogsInWithTheTokenOfItsRedirect() throws Exception {
        // The account has an empty password because the SSO login uses only the token's email.
        server.addAccount("sso.user@example.test", "Ops", "", "5202", "s2");
        LoginSsoActivity screen = Robolectric.buildActivity(LoginSsoActivity.class).setup().get();
        WebView page = screen.findViewById(R.id.webView);
        // The template with its %s replaced by the nm-client id set in startServer.
        assertEquals("https://sso.example.test/auth?client_id=nm-client", shadowOf(page).getLastLoadedUrl());

        // The redirect goes straight to the WebViewClient, so no page is really loaded; the token
        // is a JWT the server issued for the account's email.
        redirect(page, server.issueJwt("sso.user@example.test"));
        assertEquals(AlertCenterActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("sso.user@example.test", SwnDirect.getInstance().sessionManager.getUsername());
    }

    @Test
    public void anotherUsersTokenAsksCancelKeepsTheStoredUserAndOkSwitchesIt() throws Exception {
        server.addAccount("sso.other@example.test", "Ops", "", "5203", "s3");
        // A different stored username is what makes the screen ask before switching users.
        SwnDirect.getInstance().sessionManager.setUsername("someone.else@example.test");
        LoginSsoActivity screen = Robolectric.buildActivity(LoginSsoActivity.class).setup().get();
        redirect(screen.findViewById(R.id.webView), server.issueJwt("sso.other@example.test"));

        // A prefix match, since the message may carry more text after this opening.
        assertTrue(await(() -> String.valueOf(alertText()).startsWith("User doesn't match!"), 10000));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // The cancel button must be visible, not just present, before it is clicked.
        assertTrue(asked.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal run before checking that no dialog still shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("someone.else@example.test", SwnDirect.getInstance().sessionManager.getUsername());
        // Cancel starts no screen and leaves the stored user as it was.
        assertTrue(shadowOf(screen).peekNextStartedActivity() == null);

        // The user opens the SSO screen again and signs in as the other user once more.
        LoginSsoActivity again = Robolectric.buildActivity(LoginSsoActivity.class).setup().get();
        redirect(again.findViewById(R.id.webView), server.issueJwt("sso.other@example.test"));
        // The wait requires a new dialog, so the cancelled one's message can't satisfy it.
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != asked
                && String.valueOf(alertText()).startsWith("User doesn't match!"), 10000));
        // OK accepts the switch: the alert center opens and the stored username becomes the
        // token's user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(AlertCenterActivity.class.getName(), next(again).getComponent().getClassName());
        assertEquals("sso.other@example.test", SwnDirect.getInstance().sessionManager.getUsername());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheLengthThenChangesIt() throws Exception {
        SoapStandInServer.Account account = server.addAccount("change.pw@example.test", "Ops", "Harbour#7", "5204", "s4");
        // Logs in through the core and blocks on the first emission, so the change-password screen
        // opens with a session in place.
        SwnDirect.getInstance().locationProvider.login2("change.pw@example.test", "Harbour#7").blockingFirst();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.tv_error_messages);
        // Baseline count of ChangePassword requests; the two rejected attempts below must not add
        // to it.
        int asked = server.received("ChangePassword").size();

        // A wrong old password is answered with the fixed string resource.
        change(screen, "Wrong#123", "Newer#2024");
        assertEquals(screen.getString(R.string.direct_error_old_password_invalid), message.getText().toString());
        // "Ab#1" has four characters, below the minimum the message names, which contains "8".
        change(screen, "Harbour#7", "Ab#1");
        assertTrue(message.getText().toString().contains("8"));
        // Neither rejected attempt sent a ChangePassword request.
        assertEquals(asked, server.received("ChangePassword").size());

        // Both checks pass: the success screen opens with extra_is_pass_changed set, and the
        // server's account holds the new password.
        change(screen, "Harbour#7", "Newer#2024");
        Intent done = next(screen);
        assertEquals(ResetPasswordSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getBooleanExtra("extra_is_pass_changed", false));
        assertEquals("Newer#2024", account.password);
    }

    @Test
    public void backOnTheLoginScreenMovesTheAppToTheBackgroundWithoutClosingIt() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View decor = screen.getWindow().getDecorView();
        // Back is sent as a key down/up pair through the decor view, as the hardware key would be,
        // rather than through onBackPressed.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The task goes to the background while the activity stays alive.
        assertTrue(shadowOf(screen).isTaskMovedToBack());
        assertFalse(screen.isFinishing());
    }

    /**
     * The new password goes into both the new and verify fields, so only the old password and the
     * length decide the outcome.
     */
    private static void change(ChangePasswordActivity screen, String old, String newPassword) {
        ((EditText) screen.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.et_verify)).setText(newPassword);
        screen.findViewById(R.id.btn_swnlogin).performClick();
    }

    /** The provider's redirect, as the page's WebView hands it to the screen. */
    private static void redirect(WebView page, String token) {
        // The handler must return true, meaning the screen takes the redirect itself; the token
        // sits in the URL fragment after access_token=, followed by token_type.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://app.example.test/sso#access_token=" + token + "&token_type=Bearer"));
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no alert yet or it has no message, so callers can compare with equals
        // or String.valueOf without a NullPointerException.
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static Intent next(Activity screen) throws Exception {
        // Waits up to 10000 ms for a start, then consumes it with getNextStartedActivity, so a
        // later call sees the start after it.
        assertTrue(await(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
        return shadowOf(screen).getNextStartedActivity();
    }
}
