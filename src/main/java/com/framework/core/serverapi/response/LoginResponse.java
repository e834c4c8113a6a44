/*
 * Serializable holder for the login fields filled by LoginResponseParser. String fields stay null
 * when the server omitted them. The predicates read only result and loginResult, and toString
 * masks the SIP password.
 */
package com.framework.core.serverapi.response;

import java.io.Serializable;

/**
 * <p/>
 * Class that hold login response
 */
public final class LoginResponse implements Serializable
{
    public String result;
    public String loginResult;
    public String serverMode;
    public String messageVersion;
    public String sipServer;
    public String sipRealm;
    public String sipProxy;
    public String sipEndpoint;
    public String contactDomain;
    public String username;
    /**
     * Size in bytes, already converted from megabytes by the parser; 0 when the value is missing
     * or unreadable.
     */
    public long lockBoxSize;
    public String sipSessionId;
    public String sipPassword;
    public String changePwUrl;

    public final boolean isResultOk()
    {
        return "1".equals(result);
    }

    public final boolean isLoginSuccessful()
    {
        // Both conditions must hold: result is "1" and loginResult is exactly "Successful login".
        // Any other wording, including a change of case, counts as failure.
        return isResultOk() && loginResult != null && "Successful login".equals(loginResult);
    }

    public final boolean isTokenInvalid()
    {
        // Checked independently of result, so a token is reported invalid whatever result says.
        return loginResult != null && loginResult.equals("TOKEN_INVALID");
    }

    @Override public final String toString()
    {
        // Some labels differ from the field names (messageVersion prints as mMessage). The
        // password prints as "****" when set and as null otherwise.
        return "LoginResponseBean{" +
                "\n result='" + result + '\'' +
                "\n loginResult='" + loginResult + '\'' +
                "\n serverMode='" + serverMode + '\'' +
                "\n mMessage='" + messageVersion + '\'' +
                "\n mSipServer='" + sipServer + '\'' +
                "\n mSipRealm='" + sipRealm + '\'' +
                "\n mSipProxy='" + sipProxy + '\'' +
                "\n sip_session_id='" + sipSessionId + '\'' +
                "\n sip_password='" + (sipPassword == null ? null : "****") + '\'' +
                "\n sip_endpoint='" + sipEndpoint + '\'' +
                "\n changepw_url='" + changePwUrl + '\'' +
                "\n lock_box_size_in_bytes='" + lockBoxSize + '\'' +
                "\n username=" + username +
                '}';
    }
}
