package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: the parameters of makeCall, answer and hangup.
 */
public class CallOpParam {
    pjsip_status_code statusCode;
    SipTxOption txOption = new SipTxOption();

    public CallOpParam() {
    }

    /** useDefaultCallSetting: the stand-in has one setting (one audio stream), so it changes nothing. */
    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public void setTxOption(SipTxOption txOption) {
        this.txOption = txOption;
    }

    public void delete() {
    }
}
