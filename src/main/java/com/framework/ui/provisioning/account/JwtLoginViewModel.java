/*
 * Logs in with a JWT that is either stored or obtained through an authorization URL. The
 * constructor builds that URL from the session's client id and auth base URL, falling back to
 * ApiConfig defaults, and loads any saved JWT. checkConnectionAndLogin is the entry point: with no
 * network it posts an alert, with no JWT it emits the auth URL for the view, and otherwise it
 * starts loginWithJwt unless a loading state is active. handleLoginResponse rejects an invalid
 * token or a response without a username by clearing jwt and re-entering checkConnectionAndLogin.
 * A username that differs from the stored user raises userMismatchEvent, and a matching or first
 * user goes to completeLogin.
 */
package com.framework.ui.provisioning.account;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;

import androidx.lifecycle.MutableLiveData;

import com.framework.core.ApiConfig;
import com.framework.core.SwnDirect;
import com.framework.core.function.Predicate;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.serverapi.response.LoginResponse;
import com.framework.core.sip.SessionManager;
import com.framework.core.util.StringUtils;
import com.framework.ui.AlertCenterAction;
import com.framework.ui.AlertMessage;
import com.framework.ui.BaseViewModel;
import com.framework.ui.OneShotData;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;
import com.framework.ui.lock.LockController;
import com.obmerex.nmdirect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

public class JwtLoginViewModel extends BaseViewModel {

    public MutableLiveData<AlertMessage> alertEvent = new MutableLiveData<>();
    public MutableLiveData<AlertMessage> userMismatchEvent = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Holds the action directly rather than in OneShotData, so the last action stays as the
     * current value.
     */
    public MutableLiveData<Action> navigateEvent = new MutableLiveData<>();
    public MutableLiveData<OneShotData<String>> messageEvent = new MutableLiveData<>();
    public MutableLiveData<OneShotData<String>> authUrlEvent = new MutableLiveData<>();
    public SessionManager loginRepository = SwnDirect.getInstance().locationProvider;
    /**
     * An empty value means a new token must be fetched through the auth URL.
     */
    public String jwt;
    public final Predicate<SslCertificate> certificateSource = SwnDirect.getInstance().sslCertificateCache;
    private String authUrl;
    /**
     * Keeps the last login response received, including ones that led to a mismatch prompt.
     */
    public LoginResponse loginResponse;

    private ProvisioningRepository session = SwnDirect.getInstance().settings;
    private LockController accountManager = UiModule.getInstance().getUiController();

    public JwtLoginViewModel(Application application) {
        super(application);
        ApiConfig apiConfig = SwnDirect.getInstance().coreConfiguration;
        // An empty stored client id falls back to the configured default.
        String clientId = !session.session.getClientId().isEmpty() ? session.session.getClientId() : apiConfig.defaultClientId;
        // With a base URL B the format becomes "B?client_id=%s&response_type=token", so client id
        // abc gives "B?client_id=abc&response_type=token". Without one, the default auth URL is
        // used as the format and receives the client id only where it contains a placeholder.
        String format = !session.session.getAuthBaseUrl().isEmpty() ? session.session.getAuthBaseUrl() + "?client_id=%s&response_type=token" : apiConfig.defaultAuthUrl;
        // Locale.US keeps the formatting independent of the device locale.
        authUrl = String.format(Locale.US, format, clientId);
        jwt = session.session.preferences.getString("key_jwt", "");
    }

    public final void checkConnectionAndLogin() {
        // A missing ConnectivityManager or active network is treated as offline.
        ConnectivityManager cManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cManager != null ? cManager.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (!isConnected) {
            // A new offline alert is posted only when there is none or the current one is not
            // cancelable, so a shown cancelable alert is not replaced.
            if (alertEvent.getValue() == null || !alertEvent.getValue().cancelable) {
                alertEvent.setValue(new AlertMessage(applicationContext.getString(R.string.direct_log)));
            }
            return;
        }
        // Without a token the loading flag is turned off and the view is given the auth URL to
        // open.
        if (StringUtils.isEmpty(jwt)) {
            loading.setValue(false);
            authUrlEvent.setValue(OneShotData.of(authUrl));
            return;
        }
        // The login is skipped while loadingState holds a non-zero value, which keeps a second
        // request from starting while one is shown as in progress.
        if (!(loadingState.getValue() != null
                && loadingState.getValue() != 0)) {
            loginWithJwt();
        }
    }

    public final void loginWithJwt() {
        loading.setValue(true);
        // The request runs on the IO scheduler and the result is handled on the main thread, where
        // LiveData can be set.
        disposables.add(loginRepository.loginWithToken(jwt)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginResponse -> {
                    handleLoginResponse(loginResponse);
                }, this::handleError));
    }

    private void handleLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        // Token validity is checked before the username, so an expired token always shows the
        // token-expired text.
        if(loginResponse.isTokenInvalid()){
            handleLoginError(resources.getString(R.string.direct_token_expired));
            return;
        }
        if(loginResponse.username == null){
            handleLoginError(resources.getString(R.string.direct_login_failure));
            return;
        }
        boolean hasUsername = session.hasUsername();
        String storedUsername = session.session.getStoredUsername();
        // The stored name is compared ignoring case, so "Alice" and "alice" count as the same
        // user. If a cancelable mismatch alert is already current, nothing is posted and login
        // does not complete.
        if(hasUsername
            && !storedUsername.equalsIgnoreCase(this.loginResponse.username)){
            if (userMismatchEvent.getValue() == null || !userMismatchEvent.getValue().cancelable) {
                userMismatchEvent.setValue(new AlertMessage("User doesn't match! Do you want to proceed with logging new user? All data of previous user will be erased!"));
                return;
            }
        } else {
            completeLogin();
        }
    }

    private void handleLoginError(String error) {
        messageEvent.setValue(OneShotData.of(error));
        // Clearing jwt makes the recursive checkConnectionAndLogin emit the auth URL instead of
        // retrying the same rejected token, which would loop.
        jwt = "";
        checkConnectionAndLogin();
    }

    /**
     * Public, so it can also be called outside handleLoginResponse.
     */
    public final void completeLogin(){
        accountManager.onResume();
        navigateEvent.setValue(new AlertCenterAction(true));
    }
}
