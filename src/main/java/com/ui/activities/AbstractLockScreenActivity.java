/*
 * Base activity that, on every resume, first checks whether an SSO login is older than twelve
 * hours. If it is, a non-cancelable dialog appears and its OK button ends the session; otherwise
 * any missing runtime permissions are requested. If the user denies any of them, a one-shot dialog
 * sends them to the app settings screen. The permissionDialog field stays non-null while that
 * dialog is up, so a resume in the meantime does not request again behind it. Subclasses inherit
 * the three managers fetched in onCreate and a keyboard-hiding helper.
 */
package com.ui.activities;

import com.obmerex.nmdirect.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.framework.core.SwnDirect;
import com.framework.core.call.CallManager;
import com.framework.core.call.VoiceCallManager;
import com.framework.core.common.CommonEvents;
import com.framework.core.logging.Log;
import com.framework.core.model.ProvisioningType;
import com.framework.core.sip.SessionManager;
import com.framework.ui.BaseActivity;
import com.framework.ui.settings.AppSettingsAction;

import java.util.Calendar;

public abstract class AbstractLockScreenActivity extends BaseActivity {

    private static final String CLASS_TAG = "AbstractLockScreenActivity";
    /**
     * Request code that ties the permission result back to the request made in onResume; results
     * carrying any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 8675;

    /**
     * Non-null only while the permission-denied dialog is showing; both onResume and
     * onRequestPermissionsResult check it to avoid stacking a second request or a second dialog.
     */
    private AlertDialog permissionDialog;

    protected SessionManager sessionManager;
    protected CallManager appConfig;
    protected VoiceCallManager preferences;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the shared SwnDirect instance; onResume reads sessionManager, so it must be
        // set here before the first resume.
        this.sessionManager = SwnDirect.getInstance().locationProvider;
        this.appConfig = SwnDirect.getInstance().launchHelper;
        this.preferences = SwnDirect.getInstance().lifecycleHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.getInstance().log(CLASS_TAG, "onResume -> Activity: " + this.getClass().getSimpleName());
        // Token expiry is tested before permissions, so an expired SSO user sees only the logout
        // prompt and no permission request on that resume.
        if (tokenExpiredForSsoUser(this.sessionManager)) {
            new AlertDialog.Builder(this)
                    .setTitle((CharSequence) null)
                    .setMessage(R.string.direct_token_expired)
                    .setCancelable(false)
                    .setPositiveButton(R.string.direct_ok, this::onTokenExpiredConfirmed)
                    .create()
                    .show();

        } else if (!this.hasAllPermissions() && permissionDialog == null) {
            // The user's answer comes back through onRequestPermissionsResult under
            // PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, SwnDirect.getInstance().getRequiredPermissions(),
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Stops at the first required permission that is not granted and returns false; an empty list
     * of required permissions yields true.
     */
    protected final boolean hasAllPermissions() {
        final String[] requiredPermissions = SwnDirect.getInstance().getRequiredPermissions();
        for (final String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // The grant results array is not read; permissions are re-checked directly, so a partial
        // grant still produces the dialog.
        if (requestCode == PERMISSION_REQUEST_CODE && !this.hasAllPermissions() && permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.direct_not_all_permission)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, this::onPermissionDeniedConfirmed)
                    .create();
            permissionDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.getInstance().log(CLASS_TAG, "onPause -> Activity: " + this.getClass().getSimpleName());
    }

    protected static void hideKeyboard(final Activity activity) {
        final InputMethodManager service = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service != null) {
            final View currentFocus = activity.getCurrentFocus();
            // With no focused view it falls back to the window token of a new View built on this
            // activity; flag 0 asks for no special hide behaviour.
            service.hideSoftInputFromWindow(currentFocus != null
                            ? currentFocus.getWindowToken()
                            : new View(activity).getWindowToken(),
                    0);
        }
    }

    private void onTokenExpiredConfirmed(@SuppressWarnings("unused") final DialogInterface dialog,
                                         @SuppressWarnings("unused") final int which) {
        // Stops the session first and then emits SESSION_ENDED on refreshSubject so subscribers
        // can react to the logout.
        sessionManager.stopSession();
        sessionManager.refreshSubject.onNext(CommonEvents.SESSION_ENDED);
    }

    private void onPermissionDeniedConfirmed(@SuppressWarnings("unused") final DialogInterface dialog,
                                             @SuppressWarnings("unused") final int which) {
        // Opens the app settings screen, then dismisses and clears the dialog so the next onResume
        // checks and requests permissions again.
        final AppSettingsAction appSettingsAction = new AppSettingsAction(this.logger);
        appSettingsAction.perform(this);
        permissionDialog.dismiss();
        permissionDialog = null;
    }

    private static boolean tokenExpiredForSsoUser(final SessionManager sessionManager) {

        boolean expired = false;
        // Only SSO provisioning is time-limited; for any other type this method returns false.
        if (sessionManager.sessionSettings.config == ProvisioningType.SSO) {
            // A missing key_jwt_time reads as 0, so 0 + 43,200,000 is below any current clock
            // value and the user is treated as expired.
            final long loginTimestamp = sessionManager.preferences.sharedPreferences.getLong("key_jwt_time", 0);
            long hours1 = 12 * 3600 * 1000; // 12 Hours in milliseconds
            // 12 * 3600 * 1000 = 43,200,000 ms fits in an int before widening. Example: a login
            // stored at 1,000,000,000,000 ms counts as expired once the clock passes
            // 1,000,043,200,000 ms.
            if (loginTimestamp + hours1 < Calendar.getInstance().getTimeInMillis()) {
                expired = true;
            }
        }
        return expired;
    }
}
