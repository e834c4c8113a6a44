/*
 * Sets a new password in the reset flow. The caller fills userId and resetCode before calling
 * resetPassword, which trims both entries, checks them locally and posts the first broken rule as
 * text on messageData. If the checks pass, it sends userId, resetCode and the trimmed password
 * through the repository's login call. handleResetResponse then navigates to the success screen or
 * shows the server's message.
 */
package com.framework.ui.provisioning.account;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.serverapi.response.PasswordResetResponse;
import com.framework.core.util.StringUtils;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.exception.ResetPasswordValidationException;
import com.framework.ui.provisioning.messages.EnterPasswordContextHolder;
import com.framework.ui.provisioning.navigation.ResetPasswordSuccessAction;
import com.framework.ui.provisioning.model.CodeState;
import com.obmerex.nmdirect.R;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ResetPasswordViewModel extends BaseViewModel {


    /**
     * Both values must be assigned before resetPassword; unset, they are sent as empty strings.
     */
    public String userId = "";
    public String resetCode = "";

    private final ProvisioningRepository session;
    /**
     * Its code field is the minimum password length, read from the direct_min_pass_length integer
     * resource by the public constructor.
     */
    private final CodeState passwordPolicy;
    private final EnterPasswordContextHolder errorMapper;
    private final Scheduler scheduler;

    public MutableLiveData<OneShotData<Action>> navigateEvent = new MutableLiveData<>();

    public ResetPasswordViewModel(Application application) {
        this(application,
                SwnDirect.getInstance().settings,
                new CodeState(application.getResources().getInteger(R.integer.direct_min_pass_length)),
                new EnterPasswordContextHolder(application),
                AndroidSchedulers.mainThread());
    }

    private ResetPasswordViewModel(Application application,
                                   ProvisioningRepository session,
                                   CodeState passwordPolicy,
                                   EnterPasswordContextHolder errorMapper,
                                   Scheduler scheduler) {
        super(application);
        this.session = session;
        this.passwordPolicy = passwordPolicy;
        this.errorMapper = errorMapper;
        this.scheduler = scheduler;
    }

    public final void resetPassword(String password, String passwordVerification) {
        // Both inputs must be non-null. Trimming means " abc " is checked and sent as "abc".
        String password2 = password.trim();
        String verification = passwordVerification.trim();
        try {
            CodeState passwordPolicy1 = this.passwordPolicy;
            // Rules are tested in a fixed order: password empty, verification empty, too short,
            // mismatch. With a minimum of 8, "abc" and "abd" report too short, not mismatch.
            if (StringUtils.isEmpty(password2)) {
                throw new ResetPasswordValidationException.PasswordIsRequired();
            } else if (StringUtils.isEmpty(verification)) {
                throw new ResetPasswordValidationException.PasswordVerificationIsRequired();
            } else if (password2.length() < passwordPolicy1.code) {
                throw new ResetPasswordValidationException.PasswordToShort(passwordPolicy1.code);
            } else if (!password2.equals(verification)) {
                throw new ResetPasswordValidationException.PasswordsDoNotMatch();
            }
        } catch (ResetPasswordValidationException e) {
            MutableLiveData<String> messages = messageData;
            EnterPasswordContextHolder errorMapper = this.errorMapper;
            String text = "";
            if (e instanceof ResetPasswordValidationException.PasswordIsRequired) {
                text = errorMapper.context.getString(R.string.direct_error_password_required);
            } else if (e instanceof ResetPasswordValidationException.PasswordVerificationIsRequired) {
                text = errorMapper.context.getString(R.string.direct_error_verify_required);
            } else if (e instanceof ResetPasswordValidationException.PasswordsDoNotMatch) {
                text = errorMapper.context.getString(R.string.direct_error_passwords_dont_match);
            } else if (e instanceof ResetPasswordValidationException.PasswordToShort) {
                // The minimum comes from the exception rather than the policy; both hold the same
                // value here.
                int minLength = ((ResetPasswordValidationException.PasswordToShort) e).minLength;
                // Fills the {0} placeholder with the minimum, so a minimum of 8 puts "8" into the
                // text.
                text = errorMapper.context.getString(R.string.direct_password_too_short).replace("{0}", Integer.toString(minLength));
            }
            messages.setValue(text);
            return;
        }
        // Set only after the checks pass, so a local error never shows progress.
        setLoadingState(R.string.direct_msg_progressing);
        ProvisioningRepository repository = this.session;
        // The reset code travels in the same call as the user id and the new password; the
        // response is handled on the injected scheduler.
        disposables.add(repository.login(this.userId, this.resetCode, password2).observeOn(this.scheduler).subscribe(response -> {
            this.handleResetResponse(response);
        }, this::handleError));
    }

    private void handleResetResponse(PasswordResetResponse response) {
        clearLoading();
        if (response.isPasswordChanged) {
            ResetPasswordSuccessAction navigateToSuccess =  new ResetPasswordSuccessAction();
            navigateEvent.setValue(OneShotData.of(navigateToSuccess));
        } else {
            // The server's own message text is shown unchanged.
            this.messageData.setValue(response.message);
        }
    }
}
