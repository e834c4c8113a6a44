/*
 * Runs each provisioning screen in Robolectric against one SOAP server that the class starts and
 * names as the app's endpoint. The tests send an email through ProvisionUserActivity to the screen
 * the ValidateNewEmail reply selects, then provision with an existing or a new password, send the
 * forgot-password mail and follow a reset link. The password screens are built from a
 * validateEmail reply fetched through the core and turned into extras, instead of passing through
 * the email screen. Outcomes are read from the next started activity, the server's recorded
 * requests for each operation, and fields of the server's account objects.
 */
package com.framework.ui.provisioning;

import static com.framework.core.serverapi.SoapServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.core.SwnDirect;
import com.framework.core.serverapi.response.ValidateNewEmailResponse;
import com.framework.testserver.soap.SoapStandInServer;
import com.framework.ui.provisioning.activity.EmailSentActivity;
import com.framework.ui.provisioning.activity.EnterPasswordActivity;
import com.framework.ui.provisioning.activity.ImplicitIntentHandlerActivity;
import com.framework.ui.provisioning.activity.PasswordForgotEmailSentActivity;
import com.framework.ui.provisioning.activity.ProvisionUserActivity;
import com.framework.ui.provisioning.activity.ResetPasswordActivity;
import com.framework.ui.provisioning.activity.ResetPasswordSuccessActivity;
import com.framework.ui.provisioning.activity.SetPasswordActivity;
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

/** The provisioning screens, each run against the stand-in SOAP server. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {
    /**
     * One server for the whole class, so every test adds accounts with its own email and ids.
     */
    private static SoapStandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SoapStandInServer();
        server.start();
        // Only the endpoint is needed here; these screens use no SSO settings.
        System.setProperty("nmdirect.endpoint", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("nmdirect.endpoint");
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
    public void anEmailLeadsToTheScreenThatTheServersReplyNames() throws Exception {
        // Three accounts for three routes: a password already set, none set, and none required.
        server.addAccount("route.enter@example.test", "Ops", "Harbour#7", "5101", "s1");
        SoapStandInServer.Account noPassword = server.addAccount("route.set@example.test", "Ops", "", "5102", "s2");
        SoapStandInServer.Account notRequired = server.addAccount("route.none@example.test", "Ops", "", "5103", "s3");
        notRequired.passwordRequired = false;

        // An account with a password is sent to the enter-password screen.
        assertEquals(EnterPasswordActivity.class.getName(), submitEmail("route.enter@example.test").getComponent().getClassName());
        Intent setPassword = submitEmail("route.set@example.test");
        assertEquals(SetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        // The security token the server issued for this account is passed on as
        // extra_security_token.
        assertEquals(noPassword.provisionToken, setPassword.getStringExtra("extra_security_token"));
        // With no password required, the email screen provisions straight away and opens
        // EmailSent.
        assertEquals(EmailSentActivity.class.getName(), submitEmail("route.none@example.test").getComponent().getClassName());
        assertEquals("route.none@example.test", last("ProvisionUser").get("emailAddress"));
        // That provisioning request carried the email and an empty password.
        assertEquals("", last("ProvisionUser").get("password"));
    }

    @Test
    public void anEmptyOrUnknownEmailShowsTheFieldMessage() throws Exception {
        // Baseline, so the test can show that an empty email sends no ValidateNewEmail request.
        int asked = server.received("ValidateNewEmail").size();
        ProvisionUserActivity screen = Robolectric.buildActivity(ProvisionUserActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.tv_error_messages);
        click(screen, R.id.et_email, "", R.id.btn_swnlogin);
        // The empty case is checked at once; the unknown email below is waited for because its
        // message depends on the server's reply.
        assertEquals(screen.getString(R.string.direct_error_email_required), message.getText().toString());
        assertEquals(asked, server.received("ValidateNewEmail").size());

        click(screen, R.id.et_email, "no.one@example.test", R.id.btn_swnlogin);
        assertTrue(await(() -> screen.getString(R.string.direct_error_email_invalid).equals(message.getText().toString()), 10000));
    }

    @Test
    public void theRightPasswordProvisionsAndForgotSendsTheResetMail() throws Exception {
        server.addAccount("enter.pw@example.test", "Ops", "Harbour#7", "5104", "s4");
        // The reply the email screen would have received, fetched by blocking on its first
        // emission.
        ValidateNewEmailResponse reply = SwnDirect.getInstance().settings.validateEmail("enter.pw@example.test").blockingFirst();
        EnterPasswordActivity screen = Robolectric.buildActivity(EnterPasswordActivity.class,
                extras(reply, "enter.pw@example.test")).setup().get();

        // The right password provisions with the reply's security token and opens EmailSent.
        click(screen, R.id.et_password, "Harbour#7", R.id.btn_swnlogin);
        assertEquals(EmailSentActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("enter.pw@example.test", last("ProvisionUser").get("emailAddress"));
        assertEquals(reply.securityToken, last("ProvisionUser").get("securityToken"));

        // The same screen's forgot link sends PasswordForgot for the email taken from the extras.
        screen.findViewById(R.id.tv_forgotpwd).performClick();
        assertEquals(PasswordForgotEmailSentActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("enter.pw@example.test", last("PasswordForgot").get("emailAddress"));
    }

    @Test
    public void setPasswordChecksLocallyThenProvisionsWithTheNewPassword() throws Exception {
        SoapStandInServer.Account account = server.addAccount("set.pw@example.test", "Ops", "", "5105", "s5");
        ValidateNewEmailResponse reply = SwnDirect.getInstance().settings.validateEmail("set.pw@example.test").blockingFirst();
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class,
                extras(reply, "set.pw@example.test")).setup().get();
        TextView message = screen.findViewById(R.id.tv_error_messages);
        // Baseline, so the mismatch can be shown to send no ValidatePassword request.
        int asked = server.received("ValidatePassword").size();

        ((EditText) screen.findViewById(R.id.et_verify)).setText("Other#123");
        // The verify field already holds a different value, so the mismatch is caught on the
        // screen.
        click(screen, R.id.et_password, "Secret#123", R.id.btn_swnlogin);
        assertEquals(screen.getString(R.string.direct_error_passwords_dont_match), message.getText().toString());
        assertEquals(asked, server.received("ValidatePassword").size());

        ((EditText) screen.findViewById(R.id.et_verify)).setText("Secret#123");
        // Only the verify field changed; the password field still holds Secret#123 from the first
        // attempt.
        screen.findViewById(R.id.btn_swnlogin).performClick();
        assertEquals(EmailSentActivity.class.getName(), next(screen).getComponent().getClassName());
        // The server's account now holds the password that was set.
        assertEquals("Secret#123", account.password);
    }

    @Test
    public void aResetLinkLeadsToTheResetAndItsSuccessScreen() throws Exception {
        SoapStandInServer.Account account = server.addAccount("reset.pw@example.test", "Ops", "Harbour#7", "5106", "s6");
        SwnDirect.getInstance().settings.checkProvisioning("reset.pw@example.test").blockingFirst();
        // A token with base64 padding: the link's "=" signs belong to it.
        account.resetToken = "cmVzZXQtdG9rZW4tcGFk==";
        // The app's stored provision_token is set to the same token the link carries.
        SwnDirect.getInstance().sessionManager.setSecureString("provision_token", account.resetToken);
        // The link gives the email in x and the token in y; the handler must send it on to
        // ResetPasswordActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://links.example.test/resetPassword?x=reset.pw@example.test&y=" + account.resetToken));
        ImplicitIntentHandlerActivity handler = Robolectric.buildActivity(ImplicitIntentHandlerActivity.class, link).setup().get();
        Intent reset = next(handler);
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());

        // The reset screen is built from the handler's own intent, so it gets whatever extras the
        // handler passed on.
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        ((EditText) screen.findViewById(R.id.et_verify)).setText("Fresh#2024");
        click(screen, R.id.et_password, "Fresh#2024", R.id.btn_swnlogin);
        assertEquals(ResetPasswordSuccessActivity.class.getName(), next(screen).getComponent().getClassName());
        // After success the reset screen finishes itself, and the server's account holds the new
        // password.
        assertTrue(screen.isFinishing());
        assertEquals("Fresh#2024", account.password);
    }

    /** The extras the email screen's navigation hands to the password screens. */
    private static Intent extras(ValidateNewEmailResponse reply, String email) {
        // The keys are the ones the password screens read, with values from the reply and the
        // email.
        return new Intent().putExtra("extra_user_account", reply.accountId).putExtra("extra_user_email", email)
                .putExtra("extra_group_name", reply.groupName).putExtra("extra_security_token", reply.securityToken);
    }

    private static java.util.Map<String, String> last(String operation) {
        java.util.List<java.util.Map<String, String>> requests = server.received(operation);
        // The latest request is the last entry; an operation never received makes get throw
        // IndexOutOfBoundsException.
        return requests.get(requests.size() - 1);
    }

    private Intent submitEmail(String email) throws Exception {
        // A fresh screen on each call, so one routed email leaves nothing behind for the next.
        ProvisionUserActivity screen = Robolectric.buildActivity(ProvisionUserActivity.class).setup().get();
        click(screen, R.id.et_email, email, R.id.btn_swnlogin);
        return next(screen);
    }

    private static void click(Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
    }

    private static Intent next(Activity screen) throws Exception {
        // Waits up to 10000 ms for a start, then consumes it, so a later call sees the start after
        // it.
        assertTrue(await(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
        return shadowOf(screen).getNextStartedActivity();
    }
}
