/*
 * Handles username/password login and the forgot-password request for a username. login checks the
 * input locally and reports a missing username, or a missing password when one is required, as a
 * one-shot message on usernameErrorEvent. Otherwise it sends loginWithCredentials and passes the
 * response, observed on the injected scheduler, to handleLoginResponse. checkUsername sends
 * checkProvisioning in the same way and hands the result to handleUsernameResponse. Each request
 * sets a loading state first, each response handler clears it, failures go to the inherited
 * handleError, and every subscription is added to disposables.
 */
package com.framework.ui.provisioning.account;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.serverapi.response.LoginResponse;
import com.framework.core.serverapi.response.PasswordForgotResponse;
import com.framework.core.sip.SessionManager;
import com.framework.core.util.StringUtils;
import com.framework.ui.AlertCenterAction;
import com.framework.ui.AlertMessage;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;
import com.framework.ui.lock.LockController;
import com.framework.ui.provisioning.exception.LoginValidationException;
import com.framework.ui.provisioning.messages.ChangePasswordContextHolder;
import com.framework.ui.provisioning.messages.FieldLabelResolver;
import com.framework.ui.provisioning.messages.LoginContextHolder;
import com.framework.ui.provisioning.messages.PasswordForgotErrorMapper;
import com.framework.ui.provisioning.navigation.PasswordForgotEmailSentAction;
import com.framework.ui.provisioning.model.FlagState;
import com.obmerex.nmdirect.R;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CredentialLoginViewModel extends BaseViewModel {

    private final ProvisioningRepository session;
    private final SessionManager loginRepository;
    /**
     * Its flag is read in login to decide whether an empty password is rejected; the public
     * constructor builds it from the session's isPasswordRequired setting.
     */
    private final FlagState credentialValidator;
    private final LoginContextHolder stringProvider;
    private final ChangePasswordContextHolder messageProvider;
    private final PasswordForgotErrorMapper errorMapper;
    private final Scheduler scheduler;


    /**
     * Its onResume is called just before navigating away after a successful login.
     */
    private final LockController accountManager;

    /**
     * Carries every validation and forgot-password error as a one-shot string, so a message is
     * consumed once and not replayed to a re-attached observer.
     */
    public final MutableLiveData<OneShotData<String>> usernameErrorEvent = new MutableLiveData<>();

    public final MutableLiveData<OneShotData<Action>> navigateEvent = new MutableLiveData<>();

    public MutableLiveData<String> statusMessage = new MutableLiveData<>();
    public MutableLiveData<String> username = new MutableLiveData<>();
    public MutableLiveData<Integer> statusIcon = new MutableLiveData<>();
    /**
     * Seeded from the same isPasswordRequired setting that decides whether login demands a
     * password.
     */
    public MutableLiveData<Boolean> showPassword = new MutableLiveData<>();

    /**
     * Takes the app-wide settings as the repository and locationProvider as the SessionManager,
     * and observes responses on the Android main thread so the handlers can call setValue on
     * LiveData.
     */
    public CredentialLoginViewModel(Application application) {
        this(application,
            SwnDirect.getInstance().settings,
            SwnDirect.getInstance().locationProvider,
            new FieldLabelResolver(),
            new FlagState(SwnDirect.getInstance().settings.session.isPasswordRequired()),
            new LoginContextHolder(application),
            new ChangePasswordContextHolder(application),
            new PasswordForgotErrorMapper(application),
            AndroidSchedulers.mainThread(),
            UiModule.getInstance().getUiController());
    }

    /**
     * stateMapper is only used here to pick the status icon and is not kept.
     */
    private CredentialLoginViewModel(Application application,
                                     ProvisioningRepository session,
                                     SessionManager loginRepository,
                                     FieldLabelResolver stateMapper,
                                     FlagState mutableStateHolder,
                                     LoginContextHolder stringProvider,
                                     ChangePasswordContextHolder messageProvider,
                                     PasswordForgotErrorMapper errorMapper,
                                     Scheduler scheduler,
                                     LockController accountManager) {
        super(application);
        this.session = session;
        this.loginRepository = loginRepository;
        this.credentialValidator = mutableStateHolder;
        this.stringProvider = stringProvider;
        this.messageProvider = messageProvider;
        this.errorMapper = errorMapper;
        this.scheduler = scheduler;
        this.accountManager = accountManager;

        // The saved username, icon and password visibility are read once; later changes to the
        // settings do not update these fields.
        username.setValue(this.session.session.getSavedUsername());
        statusIcon.setValue(stateMapper.getLabelResId(this.session.config));
        showPassword.setValue(this.session.session.isPasswordRequired());
    }

    /**
     * username and password are checked untrimmed, so a password of spaces passes the required
     * check.
     */
    public final void login(String username, String password) {
        try {
            FlagState flagState = this.credentialValidator;
            // The username is checked first, so when both fields are empty only the enter-username
            // message is shown.
            if (StringUtils.isEmpty(username)) {
                throw new LoginValidationException.UsernameIsRequired();
            }
            if (flagState.flag && StringUtils.isEmpty(password)) {
                throw new LoginValidationException.PasswordIsRequired();
            }
        } catch (LoginValidationException e) {
            MutableLiveData<OneShotData<String>> errorEvent = this.usernameErrorEvent;
            LoginContextHolder stringProvider = this.stringProvider;
            // Maps the thrown subtype to its string; any other subtype of LoginValidationException
            // would post an empty string.
            errorEvent.setValue(OneShotData.of(e instanceof LoginValidationException.UsernameIsRequired
                                ? stringProvider.context.getString(R.string.direct_enter_username)
                                : e instanceof LoginValidationException.PasswordIsRequired ? stringProvider.context.getString(R.string.direct_enter_valid_password) : ""));
            return;
        }
        setLoadingState(R.string.direct_progressing);
        SessionManager repository = this.loginRepository;
        // The callbacks run on the injected scheduler; errors from the request go to handleError
        // instead of handleLoginResponse.
        disposables.add(repository.loginWithCredentials(username, password)
                .observeOn(this.scheduler)
                .subscribe(response -> {
                    this.handleLoginResponse(response);
                }, this::handleError));
    }

    /**
     * Three outcomes are tested in order: first login, success, then result "0". A response
     * matching none of them only clears the loading state and leaves statusMessage as it was.
     */
    private void handleLoginResponse(LoginResponse loginResponse) {
        clearLoading();
        // Activation needs an OK result whose loginResult is exactly "First successful login"; it
        // is tested before isLoginSuccessful, so it wins if both would hold.
        boolean shouldActivateAccount = loginResponse.isResultOk() &&
                loginResponse.loginResult != null &&
                "First successful login".equals(loginResponse.loginResult);

        if (shouldActivateAccount) {
            statusMessage.setValue("");
            String title = resources.getString(R.string.direct_Login);
            String message = resources.getString(R.string.direct_activate_account);
            showAlert(new AlertMessage(title, message));
        } else if(loginResponse.isLoginSuccessful()){
            statusMessage.setValue("");
            accountManager.onResume();
            navigate(new AlertCenterAction(true));
        }else if("0".equals(loginResponse.result)){
            statusMessage.setValue("");
            String title = resources.getString(R.string.direct_Login);
            String message;
            if(StringUtils.isEmpty(loginResponse.messageVersion)
                    || loginResponse.messageVersion.equals("Invalid Login")){
                message = messageProvider.context.getString(R.string.direct_login_failure);
            }else {
                message = loginResponse.messageVersion;
            }

            showAlert(new AlertMessage(title, message));
        }
    }

    /**
     * username must not be null because it is trimmed. A whitespace-only value such as "  " counts
     * as empty, but the untrimmed value is what gets sent to checkProvisioning.
     */
    public final void checkUsername(String username) {
        if (StringUtils.isEmpty(username.trim())) {
            this.usernameErrorEvent.setValue(OneShotData.of(resources.getString(R.string.direct_enter_username)));
            return;
        }
        setLoadingState(R.string.direct_progressing);
        disposables.add(this.session.checkProvisioning(username)
                .observeOn(this.scheduler)
                .subscribe(response -> {
                    this.handleUsernameResponse(response);
                }, this::handleError));
    }

    
    /**
     * A sent email moves on to the email-sent screen; any other response becomes an error text
     * from errorMapper on usernameErrorEvent.
     */
    private void handleUsernameResponse(PasswordForgotResponse response) {
        clearLoading();
        if (response.isEmailSent) {
            navigate(new PasswordForgotEmailSentAction());
        } else {
            this.usernameErrorEvent.setValue(OneShotData.of(this.errorMapper.getForgotPasswordError(response)));
        }
    }

    /**
     * Wraps the action in OneShotData so that the screen performs each navigation only once.
     */
    private void navigate(Action action) {
        navigateEvent.setValue(OneShotData.of(action));
    }
}
