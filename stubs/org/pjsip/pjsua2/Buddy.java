package org.pjsip.pjsua2;

import javax.sip.ResponseEvent;
import javax.sip.message.Request;

/**
 * pjsua2 stand-in: a buddy, here only the target of instant messages (MESSAGE outside a dialog,
 * through the account's outbound proxy). No presence.
 */
public class Buddy {
    private Account account;
    private String uri;

    public void create(Account account, BuddyConfig config) throws Exception {
        if (account == null || !account.created) {
            throw new Exception("Invalid account");
        }
        this.account = account;
        this.uri = config.uri;
    }

    public void sendInstantMessage(SendInstantMessageParam param) throws Exception {
        if (account == null) {
            throw new Exception("Buddy not created");
        }
        SipEngine engine = SipEngine.get();
        engine.run(() -> {
            Request request = engine.newRequest(account, Request.MESSAGE, uri, null);
            String[] type = param.contentType.split("/", 2);
            engine.setBody(request, type[0], type[1], param.content == null ? "" : param.content);
            engine.send(request, new SipEngine.ResponseHandler() {
                @Override
                public void onResponse(ResponseEvent event) {
                }

                @Override
                public void onTimeout() {
                }

                @Override
                public Account account() {
                    return account;
                }
            });
        });
    }

    public void delete() {
    }

    public void onBuddyState() {
    }

    public void onBuddyEvSubState(OnBuddyEvSubStateParam param) {
    }
}
