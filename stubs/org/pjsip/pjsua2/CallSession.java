package org.pjsip.pjsua2;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * pjsua2 stand-in: the invite session behind a Call (pjsip's inv session), with pjsip's states.
 * All of it runs on the engine thread; each state change calls the Call's onCallState, and the
 * call's audio becoming ready (CONFIRMED) calls onCallMediaState.
 */
final class CallSession implements SipEngine.ResponseHandler {
    final SipEngine engine;
    final Account account;
    final int id;
    volatile Call owner;
    volatile pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    volatile int lastStatus;
    volatile String remoteUri;
    volatile AudioMedia media;
    String sipCallId;
    ClientTransaction inviteTransaction;
    private boolean incoming;
    private boolean cancelPending;
    private boolean byePending;
    private ServerTransaction serverTransaction;
    private Dialog dialog;

    CallSession(SipEngine engine, Account account, int id) {
        this.engine = engine;
        this.account = account;
        this.id = id;
    }

    @Override
    public Account account() {
        return account;
    }

    CallInfo info() {
        CallMediaInfoVector mediaInfo = new CallMediaInfoVector();
        if (media != null) {
            mediaInfo.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO));
        }
        return new CallInfo(remoteUri, state, lastStatus, mediaInfo);
    }

    void incoming(Request invite, ServerTransaction transaction, Dialog dialog) {
        incoming = true;
        serverTransaction = transaction;
        this.dialog = dialog;
        sipCallId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
        remoteUri = ((FromHeader) invite.getHeader(FromHeader.NAME)).getAddress().getURI().toString();
        state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
    }

    void makeCall(String destination, CallOpParam param) throws Exception {
        Request invite = engine.newRequest(account, Request.INVITE, destination, null);
        invite.addHeader(engine.contact(account.user));
        for (SipHeader header : param.txOption.headers) {
            invite.addHeader(engine.headerFactory.createHeader(header.name, header.value));
        }
        engine.setBody(invite, "application", "sdp", sdp());
        sipCallId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
        remoteUri = ((ToHeader) invite.getHeader(ToHeader.NAME)).getAddress().getURI().toString();
        inviteTransaction = engine.send(invite, this);
        dialog = inviteTransaction.getDialog();
        setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
    }

    @Override
    public void onResponse(ResponseEvent event) throws Exception {
        Response response = event.getResponse();
        int status = response.getStatusCode();
        if (status == Response.TRYING || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        lastStatus = status;
        if (status < 200) {
            if (cancelPending) {
                sendCancel();
            }
            setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
        } else if (status < 300) {
            if (event.getDialog() != null) {
                dialog = event.getDialog();
            }
            long cseq = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber();
            dialog.sendAck(dialog.createAck(cseq));
            if (cancelPending) {
                sendBye();
                setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
                return;
            }
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
            confirm();
        } else {
            // Every final response of 300 or more, a 3xx redirect included, ends the call here,
            // whereas pjsua2 would first ask the Call's onCallRedirected what to do with a 3xx.
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    @Override
    public void onTimeout() {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            lastStatus = Response.REQUEST_TIMEOUT;
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    void answer(int status) throws Exception {
        if (!incoming || (state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING && state != pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
            throw new Exception("Invalid operation");
        }
        Response response = engine.messageFactory.createResponse(status, serverTransaction.getRequest());
        if (status >= 200 && status < 300) {
            response.addHeader(engine.contact(account.user));
            response.setContent(sdp(), engine.headerFactory.createContentTypeHeader("application", "sdp"));
        }
        if (status > 100) {
            ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(Integer.toHexString(hashCode()));
        }
        serverTransaction.sendResponse(response);
        lastStatus = status;
        if (status < 200) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
        } else if (status < 300) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
        } else {
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    void onAck() throws Exception {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING && byePending) {
            sendBye();
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        } else if (state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            confirm();
        }
    }

    /**
     * An unanswered incoming call is refused (603 unless a status is given), an outgoing one not
     * yet answered is cancelled, an answered one is ended with BYE; an incoming one answered but
     * not yet acknowledged sends its BYE once the caller's ACK has come.
     */
    void hangup(int status) throws Exception {
        switch (state) {
            case PJSIP_INV_STATE_NULL:
            case PJSIP_INV_STATE_DISCONNECTED:
                return;
            case PJSIP_INV_STATE_INCOMING:
            case PJSIP_INV_STATE_EARLY:
                if (incoming) {
                    answer(status >= 300 ? status : Response.DECLINE);
                } else {
                    sendCancel();
                }
                return;
            case PJSIP_INV_STATE_CALLING:
                cancelPending = true;
                return;
            case PJSIP_INV_STATE_CONNECTING:
                if (incoming) {
                    byePending = true;
                    return;
                }
                // an outgoing call has sent its ACK: falls through
            default:
                sendBye();
                setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    private void sendCancel() throws Exception {
        cancelPending = false;
        Request cancel = inviteTransaction.createCancel();
        engine.provider.getNewClientTransaction(cancel).sendRequest();
    }

    private void sendBye() throws Exception {
        Request bye = dialog.createRequest(Request.BYE);
        dialog.sendRequest(engine.provider.getNewClientTransaction(bye));
    }

    void onRemoteBye() {
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
    }

    void onRemoteCancel() throws Exception {
        if (incoming && (state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING || state == pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
            answer(Response.REQUEST_TERMINATED);
        }
    }

    /** One INFO per digit (application/dtmf-relay), as there is no RTP to carry RFC 2833 events. */
    void dialDtmf(String digits) throws Exception {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || dialog == null) {
            throw new Exception("Invalid operation");
        }
        for (char digit : digits.toCharArray()) {
            Request info = dialog.createRequest(Request.INFO);
            info.setContent("Signal=" + digit + "\r\nDuration=160\r\n",
                    engine.headerFactory.createContentTypeHeader("application", "dtmf-relay"));
            dialog.sendRequest(engine.provider.getNewClientTransaction(info));
        }
    }

    private void confirm() {
        media = new AudioMedia();
        setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        Call call = owner;
        if (call != null) {
            call.onCallMediaState(new OnCallMediaStateParam());
        }
    }

    private void setState(pjsip_inv_state newState) {
        state = newState;
        if (newState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            media = null;
        }
        Call call = owner;
        if (call != null) {
            call.onCallState(new OnCallStateParam());
        }
    }

    private String sdp() {
        // Unlike pjsip, which offers the port of an RTP socket it has opened, this port is only
        // computed from the call id as 4000 + 2 × id, so call 3 offers 4006, and no socket is
        // opened for it here.
        int port = 4000 + 2 * id;
        return "v=0\r\n"
                + "o=- " + id + " 1 IN IP4 127.0.0.1\r\n"
                + "s=pjsua2\r\n"
                + "c=IN IP4 127.0.0.1\r\n"
                + "t=0 0\r\n"
                + "m=audio " + port + " RTP/AVP 0 101\r\n"
                + "a=rtpmap:0 PCMU/8000\r\n"
                + "a=rtpmap:101 telephone-event/8000\r\n"
                + "a=sendrecv\r\n";
    }
}
