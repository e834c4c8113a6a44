/*
 * Performs one heartbeat call to the server and maps its reply to a HeartbeatResult. Each
 * subscription to fetchHeartbeatResult runs performHeartbeat on the subscribing thread. The call
 * sends the stored SIP session id, the user name and the current UTC time, and the code then
 * classifies the reply by its name field.
 */
package com.framework.core.sip.heartbeat.impl;

import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.serverapi.response.NameValuePair;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.heartbeat.HeartbeatResult;
import com.framework.core.sip.heartbeat.HeartbeatSource;
import com.framework.ui.call.CallUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class HeartbeatSourceImpl implements HeartbeatSource {
    private final ServerApiClient sipApi;
    private final ConfigRepository accountSettings;
    private final CallUtils callManager;

    public HeartbeatSourceImpl(final ServerApiClient sipApi, final ConfigRepository accountSettings, final CallUtils callManager) {
        this.sipApi = sipApi;
        this.accountSettings = accountSettings;
        this.callManager = callManager;
    }

    @Override
    public final io.reactivex.Single<HeartbeatResult> fetchHeartbeatResult() {
        // fromCallable defers the blocking call until subscription. An exception it throws becomes
        // the Single's error, which HeartbeatService turns into UnknownErrorResult.
        return io.reactivex.Single.fromCallable(() -> performHeartbeat());
    }

    private HeartbeatResult performHeartbeat() throws Exception {
        final ServerApiClient api = sipApi;
        final String sipSessionId = accountSettings.getSipSessionId();
        final String username = accountSettings.getUsername();
        String datetime;
        // SimpleDateFormat is not thread-safe, so each call makes its own. With GMT, a moment at
        // 13:05:09 UTC is written as ...T13:05:09, with no milliseconds and no zone suffix.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        datetime = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        final NameValuePair response = api.heartbeat(sipSessionId, username, datetime);
        final String result = response.name;

        // A name of "1" means success, "2" an invalid session id, and "0" a failure whose value
        // field tells an invalid user apart from other errors. Any other name falls to the default
        // branch and yields the unknown-result-parameter error.
        int resultCase = -1;
        switch (result) {
            case "2":
                resultCase = 1;
                break;
            case "1":
                resultCase = 0;
                break;
            case "0":
                resultCase = 2;
                break;
        }
        switch (resultCase) {
            case 0:
                return new HeartbeatResult.SuccessResult(response.type);
            case 1:
                return new HeartbeatResult.InvalidSipSessionIdResult();
            case 2:
                return "invalid userid".equalsIgnoreCase(response.value) ? new HeartbeatResult.InvalidUserResult() : new HeartbeatResult.UnknownErrorResult(new Exception("Error with unknown reason"));
            default: return new HeartbeatResult.UnknownErrorResult(new Exception("Unknown result param while parsing heartbeat response"));
        }
    }
}
