/*
 * Adapts pjsua2 account callbacks to the application's AccountListener. Incoming calls,
 * registration state changes and instant messages are logged and turned into plain values before
 * being forwarded: a call id with the raw SIP text, a ChatStatusEvent, and a CallEvent. The
 * remaining callbacks are logged and passed to the base Account. The listener is fixed at
 * construction.
 */
package com.framework.core.voip.pjsip;

import com.framework.core.logging.Logger;
import com.framework.core.sip.CallEvent;
import com.framework.core.sip.ChatStatusEvent;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountInfo;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnIncomingSubscribeParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnMwiInfoParam;
import org.pjsip.pjsua2.OnRegStartedParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.OnTypingIndicationParam;

public class SipAccount extends Account {

    private static final String TAG = "a";
    private final Logger logger;
    private final AccountListener listener;

    public SipAccount(Logger logger, AccountListener listener) {
        this.logger = logger;
        this.listener = listener;
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam param) {
        logger.info(TAG, "onIncomingCall");
        // Forwards only the call id and the whole received SIP message text; the base class
        // handler is not invoked.
        listener.onIncomingCall2(param.getCallId(), param.getRdata().getWholeMsg());
    }

    @Override
    public void onRegStarted(OnRegStartedParam param) {
        logger.info(TAG, "onRegStarted");
        super.onRegStarted(param);
    }

    @Override
    public void onRegState(OnRegStateParam param) {
        logger.info(TAG, "onRegState");
        try {
            // getInfo can throw. The failure is logged at debug level and the listener is not told
            // about this state change.
            AccountInfo accountInfo = getInfo();
            // Combines the account id and active-registration flag from getInfo with the status
            // code and reason from the callback; the third argument is always false here.
            ChatStatusEvent status = new ChatStatusEvent(accountInfo.getId(), accountInfo.getRegIsActive(), false, param.getCode().swigValue(), param.getReason());
            listener.onRegState2(status);
        } catch (Exception e) {
            logger.debug(TAG, "Error getInfo");
        }
    }

    @Override
    public void onIncomingSubscribe(OnIncomingSubscribeParam param) {
        logger.info(TAG, "onIncomingSubscribe");
        super.onIncomingSubscribe(param);
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam param) {
        logger.info(TAG, "onInstantMessage");
        String body = param.getMsgBody();
        // Messages without a body are dropped without notifying the listener.
        if (body == null)
            return;
        // The first CallEvent argument is fixed at 0 for messages arriving on the account.
        CallEvent message = new CallEvent(0, param.getFromUri(), param.getToUri(), param.getContentType(), body);
        listener.onInstantMessage2(message);
    }

    @Override
    public void onTypingIndication(OnTypingIndicationParam param) {
        logger.info(TAG, "onTypingIndication");
        super.onTypingIndication(param);
    }

    @Override
    public void onMwiInfo(OnMwiInfoParam param) {
        logger.info(TAG, "onMwiInfo");
        super.onMwiInfo(param);
    }

    /**
     * Callback interface the account reports to. It is package-private, so only types in this
     * package can implement it.
     */
    interface AccountListener {
        void onRegState2(ChatStatusEvent status);

        void onIncomingCall2(int callId, String message);

        void onInstantMessage2(CallEvent message);
    }
}
