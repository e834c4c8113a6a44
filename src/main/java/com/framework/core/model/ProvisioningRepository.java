package com.framework.core.model;

import android.content.Context;

import com.framework.core.function.Predicate;
import com.framework.core.model.provider.Provider;
import com.framework.core.soap.ServiceCaller;
import com.framework.core.soap.SoapResult;
import com.framework.core.timeout.Timeout;
import com.framework.core.serverapi.BaseServerApi;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.serverapi.SoapOperation;
import com.framework.core.serverapi.parser.XmlResponseParser;
import com.framework.core.serverapi.request.EmailRequest2;
import com.framework.core.serverapi.response.PasswordChangeResponse;
import com.framework.core.serverapi.response.PasswordForgotResponse;
import com.framework.core.serverapi.response.PasswordResetResponse;
import com.framework.core.serverapi.response.ProvisionUserResponse;
import com.framework.core.serverapi.response.ValidateNewEmailResponse;
import com.framework.core.serverapi.response.ValidatePasswordResponse;
import com.framework.core.session.ConfigRepository;
import com.framework.core.util.DateUtils;
import com.framework.core.util.StringUtils;
import com.framework.ui.call.CallUtils;
import com.obmerex.nmdirect.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provisioning component for provisioning with email or short key
 */
public final class ProvisioningRepository {

    public final ProvisioningType config;
    public final ConfigRepository session;
    private final ServerApiClient serverApi;
    private final Scheduler scheduler;
    private final Predicate<ValidateNewEmailResponse> provisionSpec;
    private final Predicate<ValidatePasswordResponse> loginSpec;
    private final CallUtils callManager;
    private final String provisioningSuffix;
    private final AddressFormatter addressFormatter;
    private final String deviceId;

    public ProvisioningRepository(Context context,
                                  ServerApiClient serverApi,
                                  ConfigRepository session,
                                  Provider provider,
                                  AddressFormatter addressFormatter,
                                  Predicate<ValidateNewEmailResponse> provisionSpec,
                                  Predicate<ValidatePasswordResponse> loginSpec,
                                  CallUtils callManager,
                                  Scheduler scheduler) {
        this.serverApi = serverApi;
        config = provider.getProvider();
        // Name of the provisioning type, for example SMS gives "sms"; sent as the PT field of the
        // diagnostic report.
        deviceId = ProvisioningTypeMapper.toValue(config);
        // Suffix appended only to SMS addresses by AddressFormatter.
        provisioningSuffix = context.getString(R.string.direct_smsProvisioningSuffix);
        this.session = session;
        this.addressFormatter = addressFormatter;
        this.provisionSpec = provisionSpec;
        this.loginSpec = loginSpec;
        this.callManager = callManager;

        this.scheduler = scheduler;
    }

    /**
     * Check if user has registered against Provisioning Server
     *
     * @param user email or short key
     * @return email is valid
     */
    public final Observable<ValidateNewEmailResponse> validateEmail(String user) {
        // Observable.create runs the lambda once per subscription, so each subscriber makes its
        // own server call. An exception thrown inside reaches the subscriber as an error.
        return Observable.<ValidateNewEmailResponse>create(emitter -> doValidateEmail(user, emitter))
                .subscribeOn(scheduler);
    }

    /**
     * Check if user has registered against Provisioning Server
     *
     * @param user    user name determined by Provisioning Service provider
     * @param emitter callback result on background thread
     */
    private void doValidateEmail(String user, ObservableEmitter<ValidateNewEmailResponse> emitter) throws Exception {
        // The server gets the formatted address, but the unformatted user string is what gets
        // stored as provision_email.
        String formattedUser = getProvisioningAddress(user);
        EmailRequest2 request = new EmailRequest2(formattedUser);
        String url = serverApi.url;
        String operationName = SoapOperation.VALIDATE_NEW_EMAIL.operationName;
        SoapResult result = ServiceCaller.invoke(url, BaseServerApi.buildSoapObject(request, operationName), operationName);
        ValidateNewEmailResponse response = XmlResponseParser.parse(result.body);
        // An empty or absent URL leaves any previously stored one in place.
        if (!StringUtils.isEmpty(response.notHereUrl)) {
            session.setString("provisioning_not_here_url", response.notHereUrl);
        }
        // Nothing about the user is stored unless provisionSpec accepts the response; the response
        // is emitted either way.
        if (provisionSpec.satisfied(response)) {
            session.setSecureString("provision_email", user);
            session.setBoolean("password_required", response.isPasswordRequired);
            if (!response.isPasswordRequired) {
                // without a required password the lock delay is infinite
                session.setLockDelay(new Timeout.Infinite());
            }
        }
        emitter.onNext(response);
        emitter.onComplete();
    }

    /**
     * Provision user
     *
     * @param nextPage   next page
     * @param pageSize   page size
     * @param token      Security Token
     * @param user       User to be provisioned
     * @param skypeLogin Skype Login
     * @return the provisioning response
     */
    public final Observable<ProvisionUserResponse> provisionWithToken(long nextPage,
                                                                      String pageSize,
                                                                      String token,
                                                                      String user,
                                                                      String skypeLogin) {
        // Argument order differs from doProvisionWithToken's parameters; keep them matched by
        // name.
        return Observable.<ProvisionUserResponse>create(emitter -> doProvisionWithToken(user, token, nextPage, pageSize, skypeLogin, emitter))
                .subscribeOn(scheduler);
    }

    /**
     * Stores the provisioning data and provisions the user
     *
     * @param user       User to be provisioned
     * @param token      Security Token
     * @param nextPage   next page
     * @param pageSize   page size
     * @param skypeLogin Skype Login
     * @param emitter    callback result on background thread
     */
    private void doProvisionWithToken(String user,
                                      String token,
                                      long nextPage,
                                      String pageSize,
                                      String skypeLogin,
                                      ObservableEmitter<ProvisionUserResponse> emitter) throws Exception {
        String formattedUser = getProvisioningAddress(user);
        // These values, including firstlogin, are stored before the server call, so they remain
        // even if provisionUser throws.
        session.setSecureString("provision_email", user);
        session.setSecureString("provision_token", token);
        // This timestamp is later sent as the CASTDS field of the diagnostic report.
        session.setString("key_lastCASTDS_time", DateUtils.formatIsoTime(System.currentTimeMillis()));
        session.setBoolean("firstlogin", true);
        emitter.onNext(serverApi.provisionUser(
                nextPage,
                pageSize,
                token,
                formattedUser,
                skypeLogin)
        );
        emitter.onComplete();
    }

    /**
     * Tell the Provisioning Server to email instructions to the given registered email address
     *
     * @param user The registered email to Email
     * @return response indicating whether the email was sent
     */
    public final Observable<PasswordForgotResponse> checkProvisioning(String user) {
        // Unlike the other calls, the address is formatted when the Observable is built, not per
        // subscription.
        String formattedUser = getProvisioningAddress(user);
        return Observable.<PasswordForgotResponse>create(emitter -> doCheckProvisioning(formattedUser, user, emitter))
                .subscribeOn(scheduler);
    }

    /**
     * Tell the Provisioning Server to email instructions to the given registered email address
     *
     * @param formattedUser formatted user
     * @param user          user
     * @param emitter       callback result on background thread
     */
    private void doCheckProvisioning(String formattedUser, String user, ObservableEmitter<PasswordForgotResponse> emitter) throws Exception {
        // The formatted address goes to the server; the raw user is what gets stored.
        PasswordForgotResponse response = serverApi.passwordForgot(formattedUser);
        // Token and email are stored only when the server reports the email as sent; the token
        // comes from this response.
        if (response.isEmailSent) {
            session.setSecureString("provision_email", user);
            session.setSecureString("provision_token", response.securityToken);
            session.setString("key_lastCASTDS_time", DateUtils.formatIsoTime(System.currentTimeMillis()));
        }
        emitter.onNext(response);
        emitter.onComplete();
    }

    /**
     * Resets the password with the given security token
     *
     * @param username User to be provisioned
     * @param token    Security Token
     * @param password password
     * @return response indicating whether the password was changed
     */
    public final Observable<PasswordResetResponse> login(String username, String token, String password) {
        return Observable.<PasswordResetResponse>create(emitter -> doLogin(username, token, password, emitter))
                .subscribeOn(scheduler);
    }

    /**
     * Resets the password and stores it when it was changed
     *
     * @param username User to be provisioned
     * @param token    Security Token
     * @param password password
     * @param emitter  callback result on background thread
     */
    private void doLogin(String username, String token, String password, ObservableEmitter<PasswordResetResponse> emitter) throws Exception {
        // The username is passed unformatted here, unlike in validateEmail and provisionWithToken.
        PasswordResetResponse response = serverApi.resetPassword(username, token, password);
        if (response.isPasswordChanged) {
            // A null password is stored as an empty string.
            session.setSecureString("password", password == null ? "" : password);
            session.setBoolean("firstlogin", true);
        }
        emitter.onNext(response);
        emitter.onComplete();
    }

    /**
     * Changes the password
     *
     * @param newPassword new password
     * @param oldPassword old password
     * @return indicating the password has changed
     */
    public final Observable<PasswordChangeResponse> submitPassword(String newPassword, String oldPassword) {
        return Observable.<PasswordChangeResponse>create(emitter -> doSubmitPassword(newPassword, oldPassword, emitter))
                .subscribeOn(scheduler);
    }

    /**
     * Changes the password and stores the new one on success
     *
     * @param newPassword new password
     * @param oldPassword old password
     * @param emitter     callback result on background thread
     */
    private void doSubmitPassword(String newPassword, String oldPassword, ObservableEmitter<PasswordChangeResponse> emitter) throws Exception {
        String realm = session.getSipRealm();
        // Throws NumberFormatException when the stored session id is not numeric; it reaches the
        // subscriber as an error.
        int idSessionInt = Integer.parseInt(session.getSipSessionId());
        String user = session.getUsername();
        PasswordChangeResponse response = serverApi.changePassword(realm, idSessionInt, user, newPassword, oldPassword);
        // Only code 100 counts as success; any other code leaves the stored password unchanged.
        if (response.code == 100) {
            session.setSecureString("password", newPassword == null ? "" : newPassword);
        }
        emitter.onNext(response);
        emitter.onComplete();
    }

    /**
     * validate credentials on provisioning server
     *
     * @param username username
     * @param password password
     * @return is Password Valid
     */
    public final Observable<ValidatePasswordResponse> validatePassword(String username, String password) {
        return Observable.<ValidatePasswordResponse>create(emitter -> doValidatePassword(username, password, emitter))
                .subscribeOn(scheduler);
    }

    /**
     * validate credentials on provisioning server
     *
     * @param username username
     * @param password password
     * @param emitter  callback result on background thread
     */
    private void doValidatePassword(String username, String password, ObservableEmitter<ValidatePasswordResponse> emitter) throws Exception {
        ValidatePasswordResponse response = serverApi.validatePassword(username, password);
        // The password is stored only when loginSpec accepts the response.
        if (loginSpec.satisfied(response)) {
            session.setSecureString("password", password == null ? "" : password);
        }
        emitter.onNext(response);
        emitter.onComplete();
    }

    /**
     * Sends a diagnostic report of the last login attempt
     *
     * @param origUser Original attempted user
     * @param passResp security token of the attempt
     * @param user     attempted user
     * @return true once the report was sent
     */
    public final Single<Boolean> verifyLastLogin(String origUser, String passResp, String user) {
        return Single.fromCallable(() -> reportDiagnostics(origUser, passResp, user))
                .subscribeOn(scheduler);
    }

    /**
     * Sends the diagnostic report to the server
     */
    private Boolean reportDiagnostics(String origUser, String passResp, String user) throws Exception {
        // passResp and user must be non-null, because they are compared with the stored token and
        // email for the DPSTM and DPSUM flags.
        String provisionEmail = session.getProvisionEmail();
        String passwordRequired = session.isPasswordRequired() ? "YES" : "NO";
        String provisionToken = session.getProvisionToken();
        // Empty when the key was never written.
        String lastCastdsTime = session.defaultPrefs.getString("key_lastCASTDS_time", "");
        String language = Locale.getDefault().getLanguage();
        String timeZone = TimeZone.getDefault().getDisplayName();
        Date date = new Date(Calendar.getInstance().getTimeInMillis());
        // The timestamp is always in GMT, whatever the device zone; the device zone is sent
        // separately in CDTZ.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The message is comma-separated name,value pairs; CUSR is always sent empty.
        serverApi.logEvent("ERROR",
                "type,PER,DSWPS,,PT," + deviceId + ",PU," + provisionEmail + ",IPR," + passwordRequired
                        + ",CAST," + provisionToken + ",CASTDS," + lastCastdsTime + ",CUSR,,CDL," + language
                        + ",CDTZ," + timeZone + ",UTDS," + format.format(date) + ",PRU," + origUser
                        + ",PSRST," + passResp + ",PSRU," + user
                        + ",DPSTM," + (passResp.equals(session.getProvisionToken()) ? "YES" : "NO")
                        + ",DPSUM," + (user.equals(session.getProvisionEmail()) ? "YES" : "NO"));

        // Always TRUE; any failure surfaces as an exception instead.
        return Boolean.TRUE;
    }

    /**
     * Checks whether provisioning screen is to be skipped or not
     *
     * @return result of the checking
     */
    public final boolean isProvisioningSkipped() {
        // False when the preference was never set.
        return session.defaultPrefs.getBoolean("skip_provisioning_screen", false);
    }

    /**
     * Formats the provisioning address for the provisioning type
     */
    public final String getProvisioningAddress(String provisioningAddress) {
        // Only SMS addresses change; other types pass through unchanged.
        return AddressFormatter.formatAddress(config, provisioningAddress, provisioningSuffix);
    }

    /**
     * Gets password entered by the user during login
     */
    public final String getSavedPassword() {
        // Returns "" whenever no password is required, even if one is stored.
        return this.session.isPasswordRequired() ? this.session.securePrefs.getString("password", "") : "";
    }

    /**
     * Checks whether username has already been saved
     */
    public final boolean hasUsername() {
        String username = this.session.getUsername();
        // getUsername must not return null.
        return !username.isEmpty();
    }
}
