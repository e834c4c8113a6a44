/*
 * Drives the change-password screen. changePassword first checks the three inputs locally; on the
 * first failure it shows a message and stops. Only when they pass does it send the new and old
 * passwords to the repository. The server reply is observed on the injected scheduler and turns
 * into either a one-shot navigation action on result or an error message chosen by the reply code.
 * Local failures are typed exceptions from validatePassword, which buildValidationMessage turns
 * into localized text.
 */
package com.framework.ui.provisioning.account;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.util.StringUtils;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.exception.ChangePasswordValidationException;
import com.framework.ui.provisioning.messages.EmailSentContextHolder;
import com.framework.ui.provisioning.messages.ProvisionContextHolder;
import com.framework.ui.provisioning.model.PasswordPolicy;
import com.framework.core.serverapi.response.PasswordChangeResponse;
import com.framework.ui.provisioning.navigation.PasswordChangedSuccessAction;
import com.obmerex.nmdirect.R;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ChangePasswordViewModel extends BaseViewModel {

	/**
	 * Carries the navigation action posted after a successful change, wrapped in OneShotData.
	 */
	public MutableLiveData<OneShotData<Action>> result = new MutableLiveData<>();

	private final ProvisioningRepository accountRepository;
	private final PasswordPolicy passwordPolicy;
	private final ProvisionContextHolder messages;
	private final EmailSentContextHolder errorMessages;
	private final Scheduler scheduler;

	/**
	 * Receives every collaborator directly; the public constructor fills them with the app-wide
	 * defaults.
	 */
	private ChangePasswordViewModel(
			Application application,
			ProvisioningRepository accountRepository,
			PasswordPolicy passwordPolicy,
			ProvisionContextHolder messages,
			EmailSentContextHolder errorMessages,
			Scheduler scheduler
	) {
		super(application);
		this.accountRepository = accountRepository;
		this.passwordPolicy = passwordPolicy;
		this.messages = messages;
		this.errorMessages = errorMessages;
		this.scheduler = scheduler;
	}

	public ChangePasswordViewModel(Application application) {
		// The minimum length comes from an integer resource. Replies are delivered on the Android
		// main thread, where LiveData.setValue has to be called.
		this(application, SwnDirect.getInstance().settings,
				new PasswordPolicy(application.getResources().getInteger(R.integer.direct_min_pass_length)),
				new ProvisionContextHolder(application),
				new EmailSentContextHolder(application),
				AndroidSchedulers.mainThread());
	}

	public final void changePassword(String oldPass, String pass, String verify) {
		try {
			// Validation runs before any loading state is set, so a rejected input leaves the
			// screen idle and makes no server call.
			validatePassword(oldPass, pass, verify);
		} catch (ChangePasswordValidationException err) {
			String message = buildValidationMessage(err);
			showMessage(message);
			return;
		}
		setLoadingState(R.string.direct_progressing);
		// The arguments go as new password first, then old; swapping them would send the old value
		// as the new password.
		disposables.add(accountRepository.submitPassword(pass, oldPass).observeOn(scheduler).subscribe((PasswordChangeResponse resp) -> handleChangeResult(resp),
				this::handleError));
	}

	private void handleChangeResult(PasswordChangeResponse resp) {
		clearLoading();
		// Reply code 100 means success and any other code shows an error. Codes 520 and 521 have
		// their own strings, and every other code, for example 403, falls back to the 500 message.
		if (resp.code == 100) {
			PasswordChangedSuccessAction action = new PasswordChangedSuccessAction();
			result.setValue(OneShotData.of(action));
		} else {
			EmailSentContextHolder errorMessages = this.errorMessages;
			int code = resp.code;
			String message;
			if (code != 100) {
				switch (code) {
					case 520:
						message = errorMessages.context.getString(R.string.direct_msg_520);
						break;
					case 521:
						message = errorMessages.context.getString(R.string.direct_msg_521);
						break;
					default:
						message = errorMessages.context.getString(R.string.direct_msg_500);
						break;
				}
			} else {
				message = "";
			}
			showMessage(message);
		}
	}

	private void validatePassword(String oldPass, String pass, String verify) throws ChangePasswordValidationException {
		PasswordPolicy policy = passwordPolicy;
		// The saved password is read before any check and compared with oldPass by exact,
		// case-sensitive String.equals.
		String savedPass = accountRepository.getSavedPassword();
		// Checks run in a fixed order and the first failure wins: empty old, empty new, empty
		// confirmation, wrong old password, too short, mismatch. With minLength 8, new "abc" and
		// confirmation "abd" report too short, not mismatch.
		if (StringUtils.isEmpty(oldPass)) {
			throw new ChangePasswordValidationException.OldPasswordIsRequired();
		}
		if (StringUtils.isEmpty(pass)) {
			throw new ChangePasswordValidationException.NewPasswordIsRequired();
		}
		if (StringUtils.isEmpty(verify)) {
			throw new ChangePasswordValidationException.NewPasswordConfirmationIsRequired();
		}
		if (!savedPass.equals(oldPass)) {
			throw new ChangePasswordValidationException.OldPasswordIsInvalid();
		}
		if (pass.length() < policy.minLength) {
			throw new ChangePasswordValidationException.PasswordToShort(policy.minLength);
		}
		if (!pass.equals(verify)) {
			throw new ChangePasswordValidationException.PasswordsDoNotMatch();
		}
	}

	/**
	 * Maps each exception subtype to its localized string; a subtype not listed here yields the
	 * empty message.
	 */
	private String buildValidationMessage(ChangePasswordValidationException err) {
		ProvisionContextHolder messages = this.messages;
		String message = "";
		if (err instanceof ChangePasswordValidationException.OldPasswordIsRequired) {
			message = messages.context.getString(R.string.direct_error_old_password_required);
		} else if (err instanceof ChangePasswordValidationException.NewPasswordIsRequired) {
			message = messages.context.getString(R.string.direct_error_password_required);
		} else if (err instanceof ChangePasswordValidationException.NewPasswordConfirmationIsRequired) {
			message = messages.context.getString(R.string.direct_error_verify_required);
		} else if (err instanceof ChangePasswordValidationException.OldPasswordIsInvalid) {
			message = messages.context.getString(R.string.direct_error_old_password_invalid);
		} else if (err instanceof ChangePasswordValidationException.PasswordToShort) {
			int policy = ((ChangePasswordValidationException.PasswordToShort) err).minLength;
			// The {0} placeholder in the template is replaced with the minimum length, so a policy
			// of 8 produces text containing "8".
			message = messages.context.getString(R.string.direct_password_too_short)
					.replace("{0}", Integer.toString(policy));
		} else if (err instanceof ChangePasswordValidationException.PasswordsDoNotMatch) {
			message = messages.context.getString(R.string.direct_error_passwords_dont_match);
		}
		return message;
	}
}
