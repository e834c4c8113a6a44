package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: a call. Call(account) is a new outgoing call (makeCall places it),
 * Call(account, id) takes up the incoming call the account's onIncomingCall announced. The
 * callbacks are overridden by the app; they run on the engine thread.
 */
public class Call {
    private final Account account;
    private CallSession session;

    public Call(Account account) {
        this.account = account;
    }

    public Call(Account account, int callId) {
        this.account = account;
        SipEngine engine = SipEngine.current;
        // An id the engine does not know leaves the call unbound, so getId gives -1 rather than
        // the id passed in, as pjsua2 would give, and the other operations throw "Invalid call".
        session = engine == null ? null : engine.calls.get(callId);
        if (session != null) {
            session.owner = this;
        }
    }

    public int getId() {
        return session == null ? -1 : session.id;
    }

    public CallInfo getInfo() throws Exception {
        return session().info();
    }

    /** The call's audio stream (index 0) once the call is confirmed, else null. */
    public Media getMedia(long index) throws Exception {
        return index == 0 ? session().media : null;
    }

    public void makeCall(String destination, CallOpParam param) throws Exception {
        SipEngine engine = SipEngine.get();
        if (account == null || !account.created) {
            throw new Exception("Invalid account");
        }
        engine.run(() -> {
            CallSession newSession = new CallSession(engine, account, engine.nextCallId.getAndIncrement());
            newSession.owner = this;
            engine.calls.put(newSession.id, newSession);
            session = newSession;
            newSession.makeCall(destination, param);
        });
    }

    public void answer(CallOpParam param) throws Exception {
        CallSession current = session();
        int status = param.statusCode == null ? 200 : param.statusCode.swigValue();
        current.engine.run(() -> current.answer(status));
    }

    public void hangup(CallOpParam param) throws Exception {
        CallSession current = session();
        int status = param.statusCode == null ? 0 : param.statusCode.swigValue();
        current.engine.run(() -> current.hangup(status));
    }

    public void dialDtmf(String digits) throws Exception {
        CallSession current = session();
        current.engine.run(() -> current.dialDtmf(digits));
    }

    /** Frees the call: a call still going on is hung up first, and no callback follows. */
    public void delete() {
        CallSession current = session;
        if (current == null) {
            return;
        }
        session = null;
        try {
            current.engine.run(() -> {
                current.owner = null;
                current.hangup(0);
                current.engine.calls.remove(current.id);
            });
        } catch (Exception ignored) {
            // the library is gone with the call
        }
    }

    private CallSession session() throws Exception {
        CallSession current = session;
        if (current == null) {
            throw new Exception("Invalid call");
        }
        return current;
    }

    public void onCallState(OnCallStateParam param) {
    }

    public void onCallTsxState(OnCallTsxStateParam param) {
    }

    public void onCallMediaState(OnCallMediaStateParam param) {
    }

    public void onCallSdpCreated(OnCallSdpCreatedParam param) {
    }

    public void onStreamCreated(OnStreamCreatedParam param) {
    }

    public void onStreamDestroyed(OnStreamDestroyedParam param) {
    }

    public void onDtmfDigit(OnDtmfDigitParam param) {
    }

    public void onCallTransferRequest(OnCallTransferRequestParam param) {
    }

    public void onCallTransferStatus(OnCallTransferStatusParam param) {
    }

    public void onCallReplaceRequest(OnCallReplaceRequestParam param) {
    }

    public void onCallReplaced(OnCallReplacedParam param) {
    }

    public void onCallRxOffer(OnCallRxOfferParam param) {
    }

    public void onCallRxReinvite(OnCallRxReinviteParam param) {
    }

    public void onCallTxOffer(OnCallTxOfferParam param) {
    }

    public void onInstantMessage(OnInstantMessageParam param) {
    }

    public void onInstantMessageStatus(OnInstantMessageStatusParam param) {
    }

    public void onTypingIndication(OnTypingIndicationParam param) {
    }

    public pjsip_redirect_op onCallRedirected(OnCallRedirectedParam param) {
        return pjsip_redirect_op.PJSIP_REDIRECT_STOP;
    }

    public void onCallMediaTransportState(OnCallMediaTransportStateParam param) {
    }

    public void onCallMediaEvent(OnCallMediaEventParam param) {
    }

    public void onCreateMediaTransport(OnCreateMediaTransportParam param) {
    }

    public void onCreateMediaTransportSrtp(OnCreateMediaTransportSrtpParam param) {
    }
}
