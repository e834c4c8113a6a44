package org.pjsip.pjsua2;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * pjsua2 stand-in: the SIP user agent under Endpoint, Account, Call and Buddy, on JAIN-SIP. Like
 * pjsua it is one per process and runs on one thread of its own: every SIP event, every state
 * change and every callback happens on that thread, and calls from the app wait for it.
 * Requests go out through the account's outbound proxy over UDP on 127.0.0.1; the transport the
 * app asks for (TLS) is carried as UDP, so no certificate is needed.
 */
final class SipEngine implements SipListener {

    private static final AtomicInteger STACKS = new AtomicInteger();
    static volatile SipEngine current;

    final AudDevManager audDevManager = new AudDevManager();
    final AtomicInteger nextAccountId = new AtomicInteger();
    final AtomicInteger nextCallId = new AtomicInteger();
    final Map<Integer, CallSession> calls = new ConcurrentHashMap<>();
    final List<Account> accounts = new ArrayList<>();

    private final ExecutorService worker;
    private volatile Thread workerThread;
    SipStack stack;
    SipProvider provider;
    ListeningPoint listeningPoint;
    AddressFactory addressFactory;
    HeaderFactory headerFactory;
    MessageFactory messageFactory;
    AuthenticationHelper authHelper;

    SipEngine() {
        worker = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "pjsua2-worker");
            thread.setDaemon(true);
            workerThread = thread;
            return thread;
        });
    }

    static SipEngine get() throws Exception {
        SipEngine engine = current;
        if (engine == null || engine.provider == null) {
            throw new Exception("Library not initialized");
        }
        return engine;
    }

    void init() throws Exception {
        // The RI's classes are made directly, not through javax.sip.SipFactory: that way they all
        // come from the class loader of this class (under Robolectric the sandbox's), as the
        // stack's casts need.
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "pjsua2-" + STACKS.incrementAndGet());
        properties.setProperty("gov.nist.javax.sip.STACK_LOGGER", QuietLogger.class.getName());
        properties.setProperty("gov.nist.javax.sip.SERVER_LOGGER", QuietLogger.class.getName());
        stack = new SipStackImpl(properties);
        addressFactory = new AddressFactoryImpl();
        headerFactory = new HeaderFactoryImpl();
        messageFactory = new MessageFactoryImpl();
        authHelper = ((SipStackExt) stack).getAuthenticationHelper(this::credentials, headerFactory);
    }

    void createTransport() throws Exception {
        int port;
        try (DatagramSocket socket = new DatagramSocket(0)) {
            port = socket.getLocalPort();
        }
        listeningPoint = stack.createListeningPoint("127.0.0.1", port, ListeningPoint.UDP);
        provider = stack.createSipProvider(listeningPoint);
        provider.addSipListener(this);
    }

    void destroy() {
        if (stack != null) {
            stack.stop();
        }
        worker.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    /**
     * Runs the task on the engine thread and waits for it; from the engine thread itself (inside a
     * callback) it runs at once.
     */
    <T> T call(Callable<T> task) throws Exception {
        if (Thread.currentThread() == workerThread) {
            return task.call();
        }
        try {
            return worker.submit(task).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new Exception(cause);
        }
    }

    void run(ThrowingRunnable task) throws Exception {
        call(() -> {
            task.run();
            return null;
        });
    }

    private void post(ThrowingRunnable task) {
        worker.execute(() -> {
            try {
                task.run();
            } catch (Exception ignored) {
                // an event that cannot be handled is dropped, as pjsip drops a bad message
            }
        });
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    // ---- building and sending requests

    Address address(String uri) throws Exception {
        return addressFactory.createAddress(uri.trim());
    }

    ContactHeader contact(String user) throws Exception {
        SipURI uri = addressFactory.createSipURI(user, "127.0.0.1");
        uri.setPort(listeningPoint.getPort());
        return headerFactory.createContactHeader(addressFactory.createAddress(uri));
    }

    /**
     * An out-of-dialog request from the account to target, routed through the account's proxy.
     */
    Request newRequest(Account account, String method, String target, String toTag) throws Exception {
        Address from = address(account.idUri);
        Address to = address(target);
        SipURI requestUri = (SipURI) to.getURI().clone();
        CallIdHeader callId = provider.getNewCallId();
        CSeqHeader cseq = headerFactory.createCSeqHeader(account.nextCSeq(), method);
        FromHeader fromHeader = headerFactory.createFromHeader(from, Long.toHexString(System.nanoTime()));
        ToHeader toHeader = headerFactory.createToHeader(to, toTag);
        List<ViaHeader> vias = new ArrayList<>();
        vias.add(headerFactory.createViaHeader("127.0.0.1", listeningPoint.getPort(), ListeningPoint.UDP, null));
        MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);
        Request request = messageFactory.createRequest(requestUri, method, callId, cseq, fromHeader, toHeader, vias, maxForwards);
        if (account.proxy != null) {
            request.addHeader(headerFactory.createRouteHeader(addressFactory.createAddress(account.proxy)));
        }
        return request;
    }

    void setBody(Request request, String type, String subType, String body) throws Exception {
        ContentTypeHeader contentType = headerFactory.createContentTypeHeader(type, subType);
        request.setContent(body, contentType);
    }

    ClientTransaction send(Request request, ResponseHandler handler) throws Exception {
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        transaction.setApplicationData(handler);
        transaction.sendRequest();
        return transaction;
    }

    /** Handles the final and provisional responses of a request sent. */
    interface ResponseHandler {
        void onResponse(ResponseEvent event) throws Exception;

        void onTimeout() throws Exception;

        Account account();
    }

    private UserCredentials credentials(ClientTransaction transaction, String realm) {
        Account account = ((ResponseHandler) transaction.getApplicationData()).account();
        for (AuthCredInfo info : account.creds) {
            if ("*".equals(info.realm) || info.realm.equals(realm)) {
                return new UserCredentials() {
                    @Override
                    public String getUserName() {
                        return info.username;
                    }

                    @Override
                    public String getPassword() {
                        return info.data;
                    }

                    @Override
                    public String getSipDomain() {
                        return realm;
                    }
                };
            }
        }
        return null;
    }

    /**
     * Answers a 401/407 with the account's credentials; false when the response is no challenge
     * or was already answered once for this request.
     */
    boolean retryWithAuth(ResponseEvent event) throws Exception {
        int status = event.getResponse().getStatusCode();
        ClientTransaction challenged = event.getClientTransaction();
        if ((status != 401 && status != 407) || challenged == null
                || challenged.getRequest().getHeader("Authorization") != null
                || challenged.getRequest().getHeader("Proxy-Authorization") != null) {
            return false;
        }
        ResponseHandler handler = (ResponseHandler) challenged.getApplicationData();
        ClientTransaction retry = authHelper.handleChallenge(event.getResponse(), challenged, provider, 5);
        retry.setApplicationData(handler);
        if (handler instanceof CallSession) {
            ((CallSession) handler).inviteTransaction = retry;
        }
        retry.sendRequest();
        return true;
    }

    // ---- JAIN-SIP events, each handed to the engine thread

    @Override
    public void processRequest(RequestEvent event) {
        post(() -> handleRequest(event));
    }

    @Override
    public void processResponse(ResponseEvent event) {
        post(() -> {
            ClientTransaction transaction = event.getClientTransaction();
            if (transaction == null) {
                // a 200 OK retransmitted after the ACK: answer it again with an ACK
                Dialog dialog = event.getDialog();
                if (dialog != null && event.getResponse().getStatusCode() / 100 == 2) {
                    long cseq = ((CSeqHeader) event.getResponse().getHeader(CSeqHeader.NAME)).getSeqNumber();
                    dialog.sendAck(dialog.createAck(cseq));
                }
                return;
            }
            if (retryWithAuth(event)) {
                return;
            }
            Object handler = transaction.getApplicationData();
            if (handler instanceof ResponseHandler) {
                ((ResponseHandler) handler).onResponse(event);
            }
        });
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        post(() -> {
            ClientTransaction transaction = event.getClientTransaction();
            if (transaction != null && transaction.getApplicationData() instanceof ResponseHandler) {
                ((ResponseHandler) transaction.getApplicationData()).onTimeout();
            }
        });
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }

    /**
     * A received dtmf-relay INFO gets only a 200 here, whereas pjsua2 would also report its digit
     * through the Call's onDtmfDigit.
     */
    private void handleRequest(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        String method = request.getMethod();
        if (Request.ACK.equals(method)) {
            CallSession session = sessionOf(request);
            if (session != null) {
                session.onAck();
            }
            return;
        }
        ServerTransaction transaction = event.getServerTransaction();
        if (transaction == null) {
            transaction = provider.getNewServerTransaction(request);
        }
        if (Request.INVITE.equals(method)) {
            onInvite(request, transaction, event.getDialog());
        } else if (Request.CANCEL.equals(method)) {
            respond(transaction, Response.OK);
            CallSession session = sessionOf(request);
            if (session != null) {
                session.onRemoteCancel();
            }
        } else if (Request.BYE.equals(method)) {
            respond(transaction, Response.OK);
            CallSession session = sessionOf(request);
            if (session != null) {
                session.onRemoteBye();
            }
        } else if (Request.MESSAGE.equals(method)) {
            respond(transaction, Response.OK);
            Account account = accountFor(request);
            if (account != null) {
                String body = request.getRawContent() == null ? null : new String(request.getRawContent(), "UTF-8");
                ContentTypeHeader type = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
                String contentType = type == null ? "" : type.getContentType() + "/" + type.getContentSubType();
                account.onInstantMessage(new OnInstantMessageParam(
                        ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().toString(),
                        ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().toString(),
                        contentType, body));
            }
        } else {
            // INFO, OPTIONS and the rest are accepted and need nothing more here
            respond(transaction, Response.OK);
        }
    }

    private void onInvite(Request request, ServerTransaction transaction, Dialog dialog) throws Exception {
        Account account = accountFor(request);
        if (account == null) {
            respond(transaction, Response.NOT_FOUND);
            return;
        }
        respond(transaction, Response.TRYING);
        CallSession session = new CallSession(this, account, nextCallId.getAndIncrement());
        session.incoming(request, transaction, dialog == null ? transaction.getDialog() : dialog);
        calls.put(session.id, session);
        account.onIncomingCall(new OnIncomingCallParam(session.id, new SipRxData(request.toString())));
    }

    void respond(ServerTransaction transaction, int status) throws Exception {
        transaction.sendResponse(messageFactory.createResponse(status, transaction.getRequest()));
    }

    CallSession sessionOf(Request request) {
        String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        for (CallSession session : calls.values()) {
            if (callId.equals(session.sipCallId)) {
                return session;
            }
        }
        return null;
    }

    /** The account a request is for: the one whose user the request URI names, else the first. */
    private Account accountFor(Request request) {
        String user = request.getRequestURI() instanceof SipURI ? ((SipURI) request.getRequestURI()).getUser() : null;
        Account first = null;
        for (Account account : accounts) {
            if (!account.created) {
                continue;
            }
            if (first == null) {
                first = account;
            }
            if (user != null && user.equals(account.user)) {
                return account;
            }
        }
        return first;
    }
}
