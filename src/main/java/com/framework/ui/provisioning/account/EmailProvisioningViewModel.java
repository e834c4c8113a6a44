/*
 * Takes an email address, checks it with the server and then either routes the user to a password
 * screen or provisions the account directly. submitEmail lowercases the address and calls
 * validateEmail. handleUserLookup tests the response with the responseSpec predicate: for accounts
 * that need a password it navigates to EnterPasswordAction or SetPasswordAction, and otherwise it
 * calls provisionWithToken with an empty password and passes the result to
 * handleProvisionResponse. The loading state is set before each request and cleared when a branch
 * ends, with different progress text for the lookup and the provisioning steps. Navigation leaves
 * as one-shot actions on navigateEvent, and errors are shown through the inherited message
 * methods.
 */
package com.framework.ui.provisioning.account;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.common.functional.Optional;
import com.framework.core.function.Predicate;
import com.framework.core.logging.Logger;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.model.filter.SessionTypeFilter;
import com.framework.core.serverapi.response.ProvisionUserResponse;
import com.framework.core.serverapi.response.ValidateNewEmailResponse;
import com.framework.core.util.StringUtils;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.messages.CreateUserErrorMapper;
import com.framework.ui.provisioning.messages.FieldLabelResolver;
import com.framework.ui.provisioning.navigation.EmailSentAction;
import com.framework.ui.provisioning.navigation.EnterPasswordAction;
import com.framework.ui.provisioning.navigation.LoginAction;
import com.framework.ui.provisioning.navigation.SetPasswordAction;
import com.obmerex.nmdirect.R;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

public class EmailProvisioningViewModel extends BaseViewModel {

    private final ProvisioningRepository session;
    private final FieldLabelResolver stateMapper;
    private final CreateUserErrorMapper errorMapper;
    /**
     * Decides whether a validateEmail response counts as a usable account lookup; the public
     * constructor supplies a SessionTypeFilter.
     */
    private final Predicate<ValidateNewEmailResponse> responseSpec;
    public final Logger config;
    private final Scheduler scheduler;

    public MutableLiveData<OneShotData<Action>> navigateEvent = new MutableLiveData<>();

    public MutableLiveData<Integer> statusIconRes = new MutableLiveData<>();
    public MutableLiveData<String> email = new MutableLiveData<>();

    /**
     * False when a managed email is configured, so the address cannot be edited then.
     */
    public final MutableLiveData<Boolean> emailEnabled = new MutableLiveData<>();

    /**
     * The managed email Optional comes from the UI module configuration; only whether it is
     * present is used.
     */
    public EmailProvisioningViewModel(Application application) {
        this(application,
            SwnDirect.getInstance().settings,
            new FieldLabelResolver(),
            new CreateUserErrorMapper(application),
            new SessionTypeFilter(),
                UiModule.getInstance().config.managedEmail,
            SwnDirect.getInstance().preferences,
            AndroidSchedulers.mainThread());
    }

    private EmailProvisioningViewModel(Application application,
                                       ProvisioningRepository repository,
                                       FieldLabelResolver stateMapper,
                                       CreateUserErrorMapper errorMapper,
                                       Predicate<ValidateNewEmailResponse> responseSpec,
                                       Optional<String> managedEmail,
                                       Logger config,
                                       Scheduler scheduler) {
        super(application);
        this.session = repository;
        this.stateMapper = stateMapper;
        this.errorMapper = errorMapper;
        this.responseSpec = responseSpec;
        this.config = config;
        this.scheduler = scheduler;

        // The icon and the required/invalid messages are both looked up by session.config through
        // the same FieldLabelResolver.
        statusIconRes.setValue(stateMapper.getLabelResId(this.session.config));
        // Prefills the address from the managed configuration preferences, or an empty string when
        // the key is absent.
        email.setValue(this.session.session.managedConfigPrefs.getString("managed_config_email", ""));

        emailEnabled.setValue(!managedEmail.isPresent());
    }

    /**
     * string must not be null because it is lowercased before the emptiness check. Locale.ENGLISH
     * keeps the lowercasing the same on every device locale. Whitespace is not trimmed, so " " is
     * sent to the server.
     */
    public final void submitEmail(String string) {
        String email = string.toLowerCase(Locale.ENGLISH);
        if (StringUtils.isEmpty(string)) {
            // When session.config has no label entry, resource id 0 is passed on.
            FieldLabelResolver.FieldLabels labels = stateMapper.labelsByMode.get(this.session.config);
            showMessageRes(labels != null ? labels.requiredErrorRes : 0);
            return;
        }
        // Clears any earlier message before the new request starts.
        showMessage("");
        setLoadingState(R.string.direct_msg_progressing);
        ProvisioningRepository repository = this.session;
        disposables.add(repository.validateEmail(email)
                .observeOn(scheduler)
                .subscribe(provisionResponse -> {
                    this.handleUserLookup(email, provisionResponse);
                }, this::handleError));
    }

    /**
     * On success the next screen depends on isProvisioningSkipped: login when skipped, email-sent
     * otherwise. On failure the mapped text goes to the String overload of navigate, which only
     * shows it.
     */
    private void handleProvisionResponse(ProvisionUserResponse response) {
        clearLoading();
        if (response.isUserCreated) {
            if (session.isProvisioningSkipped()  ) {
                navigate(new LoginAction());
            } else {
                navigate(new EmailSentAction());
            }
        }
        else{
            navigate(errorMapper.getCreateUserError(response));
        }
    }

    /**
     * The overload is chosen by argument type: an Action becomes a one-shot navigation, and a
     * String is only displayed as a message.
     */
    public final void navigate(Action action) {
        navigateEvent.setValue(OneShotData.of(action));
    }

    /** A refusal from the server is shown as its message. */
    private void navigate(String errorMessage) {
        showMessage(errorMessage);
    }

    /**
     * Runs from the onNext callback, so an exception thrown here, for example by
     * responseSpec.satisfied, is routed by RxJava to handleError. On the provisioning path the
     * loading state is not cleared but replaced by the provisioning text, and
     * handleProvisionResponse clears it.
     */
    private void handleUserLookup(String email, ValidateNewEmailResponse validateNewEmailResponse) throws Exception {
        if (responseSpec.satisfied(validateNewEmailResponse)) {
            if (validateNewEmailResponse.isPasswordRequired) {
                clearLoading();
                // Result code 3 leads to entering an existing password, and any other code leads
                // to setting a new one; both actions receive the account id, email, group name and
                // security token.
                navigate(validateNewEmailResponse.emailResultCode == 3
                        ? new EnterPasswordAction(validateNewEmailResponse.accountId,
                        email,
                        validateNewEmailResponse.groupName,
                        validateNewEmailResponse.securityToken)
                        : new SetPasswordAction(validateNewEmailResponse.accountId,
                        email,
                        validateNewEmailResponse.groupName,
                        validateNewEmailResponse.securityToken));
            } else {
                long accountId = validateNewEmailResponse.accountId;
                String groupName = validateNewEmailResponse.groupName;
                String securityToken = validateNewEmailResponse.securityToken;
                setLoadingState(R.string.direct_msg_provisioning_user);
                // An empty password is sent because this account needs none.
                disposables.add(session.provisionWithToken(accountId, groupName, securityToken, email, "")
                        .observeOn(this.scheduler)
                        .subscribe(result -> handleProvisionResponse(result), this::handleError));
            }
        } else {
            // A response rejected by responseSpec shows the mode's invalid-address message instead
            // of navigating.
            clearLoading();
            FieldLabelResolver.FieldLabels labels = stateMapper.labelsByMode.get(session.config);
            showMessageRes(labels != null ? labels.invalidErrorRes : 0);
        }
    }

}
