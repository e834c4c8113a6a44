/*
 * Runs the SMS-code step of account provisioning. verifyCode first has the repository check the
 * trimmed code for userId. If the validator accepts that reply and the code is non-empty, it
 * provisions the user with the group, account, email and code, then navigates to login or to the
 * email-sent screen. sendCode asks the repository about provisioning for the email and navigates
 * on success. Replies are observed on the injected scheduler, and overloaded postAction methods
 * pass the outcomes to the screen as actions, messages or alerts.
 */
package com.framework.ui.provisioning.account;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.function.Predicate;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.model.filter.ValidityFilter;
import com.framework.core.serverapi.response.PasswordForgotResponse;
import com.framework.core.serverapi.response.ProvisionUserResponse;
import com.framework.core.serverapi.response.ValidatePasswordResponse;
import com.framework.core.util.StringUtils;
import com.framework.ui.BaseViewModel;
import com.framework.ui.AlertMessage;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.messages.CreateUserErrorMapper;
import com.framework.ui.provisioning.messages.PasswordForgotErrorMapper;
import com.framework.ui.provisioning.messages.PasswordValidationMapper;
import com.framework.ui.provisioning.navigation.EmailSentAction;
import com.framework.ui.provisioning.navigation.LoginAction;
import com.framework.ui.provisioning.navigation.PasswordForgotEmailSentAction;
import com.obmerex.nmdirect.R;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SmsVerificationViewModel extends BaseViewModel {

	private final ProvisioningRepository accountRepository;
	private final Predicate<ValidatePasswordResponse> validator;
	private final PasswordValidationMapper errorMapper;
	private final CreateUserErrorMapper serverErrorMapper;
	private final PasswordForgotErrorMapper verifyErrorMapper;
	private final Scheduler scheduler;

	public final MutableLiveData<OneShotData<Action>> result = new MutableLiveData<>();

	/**
	 * Context for the requests, set by the caller. userId starts at -1 and is sent as text to the
	 * code check, for example "-1" if it is never assigned.
	 */
	public long userId = -1;
	public String account = "";
	public String email   = "";
	public String groupName = "";

	private SmsVerificationViewModel(
			Application application,
			ProvisioningRepository accountRepository,
			Predicate<ValidatePasswordResponse> validator,
			PasswordValidationMapper errorMapper,
			CreateUserErrorMapper serverErrorMapper,
			PasswordForgotErrorMapper verifyErrorMapper,
			Scheduler scheduler
	) {
		super(application);
		this.accountRepository = accountRepository;
		this.validator = validator;
		this.errorMapper = errorMapper;
		this.serverErrorMapper = serverErrorMapper;
		this.verifyErrorMapper = verifyErrorMapper;
		this.scheduler = scheduler;
	}

	public SmsVerificationViewModel(Application application) {
		this(application, SwnDirect.getInstance().settings,
				new ValidityFilter(),
				new PasswordValidationMapper(application),
				new CreateUserErrorMapper(application),
				new PasswordForgotErrorMapper(application),
				AndroidSchedulers.mainThread());
	}

	public final void verifyCode(String security_code) {
		showMessage("");
		setLoadingState(R.string.direct_progressing);

		// Surrounding spaces are dropped, so " 1234 " is both checked and later provisioned as
		// "1234".
		String code = security_code.trim();
		disposables.add(accountRepository.validatePassword(String.valueOf(userId), code).observeOn(scheduler)
				.subscribe((ValidatePasswordResponse resp) -> validateAndVerify(code, resp),
						this::handleError));
	}

	private void handleVerifyResult(ProvisionUserResponse resp) {
		clearLoading();
		// On success, isProvisioningSkipped picks the destination: login when provisioning is
		// skipped, otherwise the email-sent screen.
		if (resp.isUserCreated) {
			if (accountRepository.isProvisioningSkipped()) {
				postAction(new LoginAction());
			} else {
				postAction(new EmailSentAction());
			}
		} else {
			// The mapper turns the refusal into a String, so the String overload of postAction
			// shows it as a message.
			String action = serverErrorMapper.getCreateUserError(resp);
			postAction(action);
		}
	}

	public final void sendCode() {
		showMessage("");
		setLoadingState(R.string.direct_progressing);
		// The check uses the email, not userId.
		disposables.add(accountRepository.checkProvisioning(email).observeOn(scheduler)
				.subscribe(
						(PasswordForgotResponse resp) -> handleSendResult(resp),
						this::handleError));
	}

	private void handleSendResult(PasswordForgotResponse resp) {
		clearLoading();
		// isEmailSent decides between the forgot-password email-sent screen and a mapped error
		// message.
		if (resp.isEmailSent) {
			postAction(new PasswordForgotEmailSentAction());
		} else {
			String action = verifyErrorMapper.getForgotPasswordError(resp);
			postAction(action);

		}
	}

	/**
	 * The overload is chosen at compile time by argument type: Actions navigate, Strings become
	 * messages and AlertMessages become alerts.
	 */
	private void postAction(Action action) {
		result.setValue(OneShotData.of(action));
	}

	/** A refusal from the server is shown as its message. */
	private void postAction(String errorMessage) {
		showMessage(errorMessage);
	}

	/** A rejected password is shown as an alert. */
	private void postAction(AlertMessage alert) {
		showAlert(alert);
	}

	private void validateAndVerify(String code, ValidatePasswordResponse resp) throws Exception {
		if (validator.satisfied(resp)) {
			// Because code was trimmed, a code made only of spaces counts as empty here and yields
			// the required-password message.
			String message = StringUtils.isEmpty(code)
					? context.getString(R.string.direct_error_password_required)
					: "";
			showMessage(message);

			// Only provision the user when no validation message is pending
			if (StringUtils.isEmpty(messageData.getValue())) {
				setLoadingState(R.string.direct_msg_provisioning_user);
				// Provisioning is a second request, started from the validation reply and shown
				// under its own loading message.
				disposables.add(accountRepository.provisionWithToken(userId, groupName, account, email, code).observeOn(scheduler)
						.subscribe((ProvisionUserResponse verified) -> handleVerifyResult(verified),
								this::handleError));
			} else {
				clearLoading();
			}
		} else {
			clearLoading();
			// The validator rejected the reply. The postAction overload used is the one matching
			// the static return type of buildValidationMessage.
			postAction(errorMapper.buildValidationMessage(resp));
		}
	}
}
