package com.framework.ui.provisioning.account;

import android.app.Application;

import androidx.lifecycle.q;

import com.framework.core.CoreModule;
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
import com.framework.ui.provisioning.validation.FlagState;
import com.ui.activities.AppResources;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Handles username/password login and the forgot-password lookup by username.
 */
public class CredentialLoginViewModel extends BaseViewModel {

    private final ProvisioningRepository session;
    private final SessionManager loginRepository;
    private final FlagState credentialValidator;
    private final LoginContextHolder stringProvider;
    private final ChangePasswordContextHolder messageProvider;
    private final PasswordForgotErrorMapper errorMapper;
    private final Scheduler scheduler;


    private final LockController accountManager;

    public final q<OneShotData<String>> usernameErrorEvent = new q<>();

    public final q<OneShotData<Action>> navigateEvent = new q<>();

    public q<String> statusMessage = new q<>();
    public q<String> username = new q<>();
    public q<Integer> statusIcon = new q<>();
    public q<Boolean> showPassword = new q<>();

    /**
     * The public constructor gathers the module singletons. The private one receives every
     * collaborator.
     */
    public CredentialLoginViewModel(Application application) {
        this(application,
            CoreModule.getInstance().settings,
            CoreModule.getInstance().locationProvider,
            new FieldLabelResolver(),
            new FlagState(CoreModule.getInstance().settings.session.isPasswordRequired()),
            new LoginContextHolder(application),
            new ChangePasswordContextHolder(application),
            new PasswordForgotErrorMapper(application),
            AndroidSchedulers.mainThread(),
            UiModule.getInstance().getUiController());
    }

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

        username.b(this.session.session.getSavedUsername());
        // The resolver is used only for this icon and is not kept.
        statusIcon.b(stateMapper.getLabelResId(this.session.config));
        showPassword.b(this.session.session.isPasswordRequired());
    }

    /**
     * The username is always required, but the password only when the flag is set. Both validation
     * errors go out on usernameErrorEvent.
     */
    public final void login(String username, String password) {
        try {
            FlagState flagState = this.credentialValidator;
            if (StringUtils.isEmpty(username)) {
                throw new LoginValidationException.UsernameIsRequired();
            }
            if (flagState.flag && StringUtils.isEmpty(password)) {
                throw new LoginValidationException.PasswordIsRequired();
            }
        } catch (LoginValidationException e) {
            q<OneShotData<String>> errorEvent = this.usernameErrorEvent;
            LoginContextHolder stringProvider = this.stringProvider;
            // Any other validation subclass yields an empty message.
            errorEvent.b(OneShotData.of(e instanceof LoginValidationException.UsernameIsRequired
                                ? stringProvider.context.getString(AppResources.StringRes.direct_enter_username)
                                : e instanceof LoginValidationException.PasswordIsRequired ? stringProvider.context.getString(AppResources.StringRes.direct_enter_valid_password) : ""));
            return;
        }
        setLoadingState(AppResources.StringRes.direct_progressing);
        SessionManager repository = this.loginRepository;
        disposables.a(repository.loginWithCredentials(username, password)
                .a(this.scheduler)
                .a(response -> {
                    this.handleLoginResponse(response);
                }, this::handleError));
    }

    /**
     * The activation check runs before isLoginSuccessful, so a response matching both shows the
     * activation alert and does not navigate. A response matching no branch only clears loading.
     */
    private void handleLoginResponse(LoginResponse loginResponse) {
        clearLoading();
        boolean shouldActivateAccount = loginResponse.isResultOk() &&
                loginResponse.loginResult != null &&
                "First successful login".equals(loginResponse.loginResult);

        if (shouldActivateAccount) {
            statusMessage.b("");
            String title = resources.getString(AppResources.StringRes.direct_Login);
            String message = resources.getString(AppResources.StringRes.direct_activate_account);
            showAlert(new AlertMessage(title, message));
        } else if(loginResponse.isLoginSuccessful()){
            statusMessage.b("");
            accountManager.onResume();
            navigate(new AlertCenterAction(true));
        }else if("0".equals(loginResponse.result)){
            statusMessage.b("");
            String title = resources.getString(AppResources.StringRes.direct_Login);
            String message;
            if(StringUtils.isEmpty(loginResponse.messageVersion)
                    || loginResponse.messageVersion.equals("Invalid Login")){
                message = messageProvider.context.getString(AppResources.StringRes.direct_login_failure);
            }else {
                message = loginResponse.messageVersion;
            }

            showAlert(new AlertMessage(title, message));
        }
    }

    public final void checkUsername(String username) {
        // A username of only whitespace is rejected. Otherwise the untrimmed value is sent.
        if (StringUtils.isEmpty(username.trim())) {
            this.usernameErrorEvent.b(OneShotData.of(resources.getString(AppResources.StringRes.direct_enter_username)));
            return;
        }
        setLoadingState(AppResources.StringRes.direct_progressing);
        disposables.a(this.session.checkProvisioning(username)
                .a(this.scheduler)
                .a(response -> {
                    this.handleUsernameResponse(response);
                }, this::handleError));
    }

    
    /**
     * When no email was sent, the mapped error appears on the same event as the username
     * validation errors.
     */
    private void handleUsernameResponse(PasswordForgotResponse response) {
        clearLoading();
        if (response.isEmailSent) {
            navigate(new PasswordForgotEmailSentAction());
        } else {
            this.usernameErrorEvent.b(OneShotData.of(this.errorMapper.getForgotPasswordError(response)));
        }
    }

    private void navigate(Action action) {
        navigateEvent.b(OneShotData.of(action));
    }
}
