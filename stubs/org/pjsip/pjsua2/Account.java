package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

import javax.sip.ResponseEvent;
import javax.sip.address.SipURI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * pjsua2 stand-in: a SIP account. create registers it (REGISTER with digest authentication
 * through the outbound proxy), setRegistration renews or ends the registration, shutdown
 * unregisters it. The callbacks below are overridden by the app; they run on the engine thread.
 */
public class Account {
    private static final int EXPIRES = 300;

    String idUri;
    String user;
    String registrar;
    String proxy;
    final List<AuthCredInfo> creds = new ArrayList<>();
    volatile boolean created;
    private volatile boolean regIsActive;
    private int id = -1;
    private long cseq = 1;
    private CallIdHeader registerCallId;
    private SipEngine engine;

    public void create(AccountConfig config) throws Exception {
        engine = SipEngine.get();
        engine.run(() -> {
            idUri = config.idUri;
            user = ((SipURI) engine.address(idUri).getURI()).getUser();
            registrar = config.regConfig.registrarUri;
            creds.addAll(config.sipConfig.authCreds);
            proxy = outboundProxy(config.sipConfig.proxies);
            id = engine.nextAccountId.getAndIncrement();
            created = true;
            engine.accounts.add(this);
            if (registrar != null && !registrar.isEmpty()) {
                register(EXPIRES);
            }
        });
    }

    /**
     * The first proxy as a loose route; its transport parameter and "hide" are dropped, since the
     * stand-in has one transport. An unreadable proxy means none.
     */
    private String outboundProxy(List<String> proxies) {
        if (proxies.isEmpty()) {
            return null;
        }
        try {
            SipURI uri = (SipURI) engine.address(proxies.get(0)).getURI();
            uri.removeParameter("transport");
            uri.removeParameter("hide");
            uri.setLrParam();
            return uri.toString();
        } catch (Exception e) {
            return null;
        }
    }

    long nextCSeq() {
        return cseq++;
    }

    public void setRegistration(boolean renew) throws Exception {
        checkCreated();
        engine.run(() -> register(renew ? EXPIRES : 0));
    }

    private void register(int expires) throws Exception {
        Request request = engine.newRequest(this, Request.REGISTER, idUri, null);
        request.setRequestURI(engine.address(registrar).getURI());
        if (registerCallId == null) {
            registerCallId = (CallIdHeader) request.getHeader(CallIdHeader.NAME);
        }
        request.setHeader(registerCallId);
        request.addHeader(engine.contact(user));
        request.addHeader(engine.headerFactory.createExpiresHeader(expires));
        onRegStarted(new OnRegStartedParam());
        engine.send(request, new SipEngine.ResponseHandler() {
            @Override
            public void onResponse(ResponseEvent event) {
                Response response = event.getResponse();
                int status = response.getStatusCode();
                if (status < 200) {
                    return;
                }
                ExpiresHeader granted = response.getExpires();
                int grantedExpires = granted != null ? granted.getExpires() : expires;
                regIsActive = status / 100 == 2 && expires > 0 && grantedExpires != 0;
                if (created) {
                    onRegState(new OnRegStateParam(status, response.getReasonPhrase()));
                }
            }

            @Override
            public void onTimeout() {
                regIsActive = false;
                if (created) {
                    onRegState(new OnRegStateParam(Response.REQUEST_TIMEOUT, "Request Timeout"));
                }
            }

            @Override
            public Account account() {
                return Account.this;
            }
        });
    }

    /** Unregisters (if registered) and removes the account; no callback follows. */
    public void shutdown() {
        if (!created) {
            return;
        }
        try {
            engine.run(() -> {
                created = false;
                engine.accounts.remove(this);
                if (regIsActive) {
                    regIsActive = false;
                    register(0);
                }
            });
        } catch (Exception ignored) {
            // the library is gone: nothing left to unregister from
        }
    }

    public int getId() {
        return id;
    }

    public AccountInfo getInfo() throws Exception {
        checkCreated();
        return new AccountInfo(id, regIsActive);
    }

    public void delete() {
        shutdown();
    }

    private void checkCreated() throws Exception {
        if (!created) {
            throw new Exception("Invalid account");
        }
    }

    public void onIncomingCall(OnIncomingCallParam param) {
    }

    public void onRegStarted(OnRegStartedParam param) {
    }

    public void onRegState(OnRegStateParam param) {
    }

    public void onIncomingSubscribe(OnIncomingSubscribeParam param) {
    }

    public void onInstantMessage(OnInstantMessageParam param) {
    }

    public void onTypingIndication(OnTypingIndicationParam param) {
    }

    public void onMwiInfo(OnMwiInfoParam param) {
    }
}
