/*
 * Sets the password for a new account and then provisions it. The caller fills userId, token, code
 * and email before calling setPassword, which trims and checks both entries and then asks the
 * server to validate the password for that user id. handleUserResponse tests the result with
 * satisfiedPredicate. On success it provisions the account through provisionWithToken and
 * handleProvisionResponse navigates to login or email-sent, or shows the server's error. A
 * rejected password becomes an alert built by PasswordValidationMapper.
 */
package com.framework.ui.provisioning.account;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.function.Predicate;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.model.filter.ValidityFilter;
import com.framework.core.serverapi.response.ProvisionUserResponse;
import com.framework.core.serverapi.response.ValidatePasswordResponse;
import com.framework.core.util.StringUtils;
import com.framework.ui.BaseViewModel;
import com.framework.ui.AlertMessage;
import com.framework.ui.OneShotData;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.exception.SetPasswordValidationException;
import com.framework.ui.provisioning.messages.CreateUserErrorMapper;
import com.framework.ui.provisioning.messages.ImplicitIntentContextHolder;
import com.framework.ui.provisioning.messages.PasswordValidationMapper;
import com.framework.ui.provisioning.navigation.EmailSentAction;
import com.framework.ui.provisioning.navigation.LoginAction;
import com.framework.ui.provisioning.model.EmptyState;
import com.obmerex.nmdirect.R;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SetPasswordViewModel  extends BaseViewModel {

    /**
     * Prefilled from the managed configuration preferences, or empty when no managed password is
     * set.
     */
    public MutableLiveData<String> savedPassword = new MutableLiveData<>();
    private final ProvisioningRepository session;
    private final EmptyState validator;
    private final ImplicitIntentContextHolder stringProvider;
    /**
     * The public constructor supplies a ValidityFilter; it decides whether validatePassword
     * accepted the password.
     */
    private final Predicate<ValidatePasswordResponse> satisfiedPredicate;
    /**
     * Builds the alert shown when the server rejects the password.
     */
    private final PasswordValidationMapper provisionRepository;
    private final CreateUserErrorMapper errorMapper;
    private final Scheduler scheduler;

    public MutableLiveData<OneShotData<Action>> navigateEvent = new MutableLiveData<>();

    public SetPasswordViewModel(Application application) {
        this(application,
                SwnDirect.getInstance().settings,
                new EmptyState(),
                new ImplicitIntentContextHolder(application),
                new ValidityFilter(),
                new PasswordValidationMapper(application),
                new CreateUserErrorMapper(application),
                AndroidSchedulers.mainThread());
    }

    private SetPasswordViewModel(Application application,
                                 ProvisioningRepository session,
                                 EmptyState validator,
                                 ImplicitIntentContextHolder stringProvider,
                                 Predicate<ValidatePasswordResponse> satisfiedPredicate,
                                 PasswordValidationMapper provisionRepository,
                                 CreateUserErrorMapper errorMapper,
                                 Scheduler scheduler) {
        super(application);
        this.session = session;
        this.validator = validator;
        this.stringProvider = stringProvider;
        this.satisfiedPredicate = satisfiedPredicate;
        this.provisionRepository = provisionRepository;
        this.errorMapper = errorMapper;
        this.scheduler = scheduler;
        this.savedPassword.setValue(this.session.session.managedConfigPrefs.getString("managed_config_password", ""));
    }

    /**
     * These must be set before setPassword. An unset userId is sent as "-1". code goes in the
     * argument position where the email screen passes the group name.
     */
    public long userId = -1L;
    public String token = "";
    public String code = "";
    public String email = "";
    /**
     * Unlike the reset flow, no minimum length is checked locally; strength is left to the
     * server's validation.
     */
    public final void setPassword(String password, String passwordVerification) {
        String password2 = password.trim();
        String verification = passwordVerification.trim();
        try {
            // Checks run in the order required, verification required, match, and only the first
            // failing one is reported.
            if (StringUtils.isEmpty(password2)) {
                throw new SetPasswordValidationException.PasswordIsRequired();
            } else if (StringUtils.isEmpty(verification)) {
                throw new SetPasswordValidationException.PasswordVerificationIsRequired();
            } else if (!password2.equals(verification)) {
                throw new SetPasswordValidationException.PasswordsDoNotMatch();
            }
        } catch (SetPasswordValidationException e) {
            // Maps the subtype to its string; any other subtype would post an empty string.
            messageData.setValue(e instanceof SetPasswordValidationException.PasswordIsRequired ? stringProvider.context.getString(R.string.direct_error_password_required) :
                    e instanceof SetPasswordValidationException.PasswordVerificationIsRequired ? stringProvider.context.getString(R.string.direct_error_verify_required) :
                            e instanceof SetPasswordValidationException.PasswordsDoNotMatch ? stringProvider.context.getString(R.string.direct_error_passwords_dont_match) : "");
            return;
        }
        // Clears any earlier message before the request.
        showMessage("");
        setLoadingState(R.string.direct_progressing);
        // The numeric id is sent as text, so 42 becomes "42".
        disposables.add(this.session.validatePassword(String.valueOf(this.userId), password2)
                .observeOn(this.scheduler)
                .subscribe(response -> {
                    this.handleUserResponse(password2, response);
                }, this::handleError));
    }

    /**
     * On success the next screen depends on isProvisioningSkipped; on failure the mapped error
     * text is only displayed, through the String overload of navigate.
     */
    private void handleProvisionResponse(ProvisionUserResponse response) {
        clearLoading();
        if (response.isUserCreated) {
            if (session.isProvisioningSkipped()) {
                navigate(new LoginAction());
            } else {
                navigate(new EmailSentAction());
            }
        }
        else{
            navigate(errorMapper.getCreateUserError(response));
        }
    }

    private void navigate(final Action action) {
        navigateEvent.setValue(OneShotData.of(action));
    }

    /** A refusal from the server is shown as its message. */
    private void navigate(String errorMessage) {
        showMessage(errorMessage);
    }

    /** A rejected password is shown as an alert. */
    private void showMessage(AlertMessage alert) {
        showAlert(alert);
    }

    /**
     * Runs inside onNext, so an exception thrown here goes to handleError. On success the loading
     * state is replaced by the provisioning text rather than cleared, and handleProvisionResponse
     * clears it later.
     */
    private void handleUserResponse(String password, ValidatePasswordResponse validatePasswordResponse) throws Exception {
        if (satisfiedPredicate.satisfied(validatePasswordResponse)) {
            setLoadingState(R.string.direct_msg_provisioning_user);
            // The trimmed password checked by the server is the one used to create the account.
            disposables.add(session.provisionWithToken(userId, code, token, email, password)
                    .observeOn(this.scheduler).subscribe(provisionResponse -> handleProvisionResponse(provisionResponse), this::handleError));
        } else {
            clearLoading();
            showMessage(provisionRepository.buildValidationMessage(validatePasswordResponse));
        }
    }
}
