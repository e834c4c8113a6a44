/*
 * Backs the lock screen by checking a typed password against the saved one, unlocking through
 * LockController, and running the forgot-password request. Results reach the UI as one-shot
 * LiveData events. clearEvents fires before each attempt, and errorMessages carries bad input or a
 * failed reset. navigationEvents fires when a reset email was sent, and a private lockEvents
 * signal fires whenever the controller reports an unlocked state. The private constructor takes
 * its collaborators directly, while the public one, taking only the Application, pulls them from
 * application singletons and uses the main-thread scheduler.
 */
package com.framework.ui.lock.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.SwnDirect;
import com.framework.core.common.CommonEvents;
import com.framework.core.session.ConfigRepository;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.serverapi.response.PasswordForgotResponse;
import com.framework.core.sip.NetworkStateManager;
import com.framework.core.sip.SessionManager;
import com.framework.core.util.StringUtils;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;
import com.framework.ui.lock.LockController;
import com.framework.ui.provisioning.navigation.PasswordForgotEmailSentAction;
import com.framework.ui.provisioning.messages.PasswordForgotErrorMapper;
import com.obmerex.nmdirect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Scheduler;

public class DirectLockViewModel extends BaseViewModel {

    private final MutableLiveData<OneShotData<Object>> lockEvents = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<Object>> clearEvents = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<String>> errorMessages = new MutableLiveData<>();
    public final MutableLiveData<OneShotData<Action>> navigationEvents = new MutableLiveData<>();

    private final LockController lockController;
    private final NetworkStateManager networkStateManager;
    private final SessionManager sessionManager;
    private final ProvisioningRepository provisioningRepository;
    private final ConfigRepository configRepository;
    private final PasswordForgotErrorMapper errorMapper;
    private final Scheduler scheduler;

    private DirectLockViewModel(Application application,
                                LockController lockController,
                                NetworkStateManager networkStateManager,
                                SessionManager sessionManager,
                                ProvisioningRepository provisioningRepository,
                                ConfigRepository configRepository,
                                PasswordForgotErrorMapper errorMapper,
                                Scheduler scheduler) {
        super(application);

        this.lockController = lockController;
        this.networkStateManager = networkStateManager;
        this.sessionManager = sessionManager;
        this.provisioningRepository = provisioningRepository;
        this.configRepository = configRepository;
        this.errorMapper = errorMapper;
        this.scheduler = scheduler;

        // Because lockStates is a BehaviorSubject, the current state arrives on subscription, so a
        // model created while unlocked signals at once. Observing on the injected scheduler keeps
        // setValue on that thread.
        addDisposable(lockController.lockStates.hide().filter(lockState -> lockState.locked == false).observeOn(scheduler).subscribe(lockState -> {
            lockEvents.setValue(OneShotData.of(CommonEvents.SIGNAL));
        }));
    }

    public DirectLockViewModel(Application application) {
        this(application, UiModule.getInstance().getUiController(), SwnDirect.getInstance().networkStateManager,
                SwnDirect.getInstance().locationProvider, SwnDirect.getInstance().settings,
                SwnDirect.getInstance().sessionManager, new PasswordForgotErrorMapper(application),
                AndroidSchedulers.mainThread());
    }

    public void submitPassword(String password) {
        // Signals the UI before checking, so it can drop an earlier error before the new result
        // arrives.
        clearEvents.setValue(OneShotData.of(CommonEvents.SIGNAL));

        // Surrounding whitespace is ignored, so " abc " matches a saved "abc".
        final String password2 = password.trim();
        if (password2.equals(this.provisioningRepository.getSavedPassword())) {
            // Silent login is tried only with a connection, but the unlock happens either way
            // through onResume, which sets the unlocked state and restarts the lock countdown.
            if (networkStateManager.isConnected()) {
                sessionManager.performSilentLogin2(false);
            }
            lockController.onResume();
        } else {
            // Empty or whitespace-only input gets the enter-password message; any other mismatch
            // gets the enter-valid-password message.
            this.errorMessages.setValue(OneShotData.of(applicationContext.getString(password2.isEmpty()
                    ? R.string.direct_enter_password
                    : R.string.direct_enter_valid_password)));
        }
    }

    public void requestPasswordReset() {
        String username = configRepository.getUsername();
        // A missing username stops before any request and shows an error instead.
        if (StringUtils.isEmpty(username)) {
            this.errorMessages.setValue(OneShotData.of(applicationContext.getString(R.string.direct_toast_usernotavail)));
            return;
        }
        setLoadingState(R.string.direct_progressing);
        // Success goes to handleResetResponse, which clears the loading state, and failure goes to
        // handleError. Both run on the injected scheduler so that LiveData setValue is called on
        // that thread.
        addDisposable(this.provisioningRepository.checkProvisioning(username).observeOn(scheduler).subscribe(this::handleResetResponse, this::handleError));
    }

    private void handleResetResponse(PasswordForgotResponse response) {
        clearLoading();
        // A sent email triggers navigation to the email-sent screen; otherwise the error mapper
        // turns the response into a message.
        if (response.isEmailSent) {
            PasswordForgotEmailSentAction action = new PasswordForgotEmailSentAction();
            navigationEvents.setValue(OneShotData.of(action));
        } else {
            errorMessages.setValue(OneShotData.of(errorMapper.getForgotPasswordError(response)));
        }
    }
}
