package com.framework.ui.lock.viewmodel;

import android.app.Application;

import androidx.lifecycle.q;

import com.framework.core.CoreModule;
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
import com.framework.ui.common.actions.Action;
import com.framework.ui.lock.LockController;
import com.framework.ui.provisioning.navigation.PasswordForgotEmailSentAction;
import com.framework.ui.provisioning.messages.PasswordForgotErrorMapper;
import com.ui.activities.AppResources;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.u;

public class DirectLockViewModel extends BaseViewModel {

    private final q<OneShotData<Object>> lockEvents = new q<>();
    public final q<OneShotData<Object>> clearEvents = new q<>();
    public final q<OneShotData<String>> errorMessages = new q<>();
    public final q<OneShotData<Action>> navigationEvents = new q<>();

    private final LockController lockController;
    private final NetworkStateManager preferences;
    private final SessionManager sessionManager;
    private final ProvisioningRepository credentialApi;
    private final ConfigRepository userSession;
    private final PasswordForgotErrorMapper errorMapper;
    private final u scheduler;

    private DirectLockViewModel(Application application,
                                LockController lockController,
                                NetworkStateManager preferences,
                                SessionManager sessionManager,
                                ProvisioningRepository credentialApi,
                                ConfigRepository userSession,
                                PasswordForgotErrorMapper errorMapper,
                                u scheduler) {
        super(application);

        this.lockController = lockController;
        this.preferences = preferences;
        this.sessionManager = sessionManager;
        this.credentialApi = credentialApi;
        this.userSession = userSession;
        this.errorMapper = errorMapper;
        this.scheduler = scheduler;

        addDisposable(lockController.lockStates.g().a(lockState -> lockState.locked == false).a(scheduler).d(lockState -> {
            lockEvents.b(OneShotData.of(CommonEvents.SIGNAL));
        }));
    }

    public DirectLockViewModel(Application application) {
        this(application, UiModule.getInstance().getUiController(), CoreModule.getInstance().networkStateManager,
                CoreModule.getInstance().sessionManager, CoreModule.getInstance().provisioningRepository,
                CoreModule.getInstance().configRepository, new PasswordForgotErrorMapper(application),
                AndroidSchedulers.a());
    }

    public void submitPassword(String password) {
        clearEvents.b(OneShotData.of(CommonEvents.SIGNAL));

        final String password2 = password.trim();
        if (password2.equals(this.credentialApi.getSavedPassword())) {
            if (preferences.isConnected()) {
                sessionManager.performSilentLogin2(false);
            }
            lockController.onResume();
        } else {
            this.errorMessages.b(OneShotData.of(applicationContext.getString(password2.isEmpty()
                    ? AppResources.StringRes.direct_enter_password
                    : AppResources.StringRes.direct_enter_valid_password)));
        }
    }

    public void requestPasswordReset() {
        String username = userSession.getUsername();
        if (StringUtils.isEmpty(username)) {
            this.errorMessages.b(OneShotData.of(applicationContext.getString(AppResources.StringRes.direct_toast_usernotavail)));
            return;
        }
        setLoadingState(AppResources.StringRes.direct_progressing);
        addDisposable(this.credentialApi.checkProvisioning(username).a(scheduler).a(this::handleResetResponse, this::handleError));
    }

    private void handleResetResponse(PasswordForgotResponse response) {
        clearLoading();
        if (response.isEmailSent) {
            PasswordForgotEmailSentAction action = new PasswordForgotEmailSentAction();
            navigationEvents.b(OneShotData.of(action));
        } else {
            errorMessages.b(OneShotData.of(errorMapper.getForgotPasswordError(response)));
        }
    }
}
