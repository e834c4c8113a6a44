package com.framework.testserver.sip;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.DigestServerAuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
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
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.RouteHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for the SIP server (registrar and proxy) the app logs in to, on JAIN-SIP over UDP on
 * 127.0.0.1. It digest-checks each REGISTER (407 challenge) against {@link #accounts} (SIP user to password: the
 * accounts the SOAP stand-in hands out, see SoapStandInServer.setSip), keeps the registrations,
 * and routes INVITE, MESSAGE and the other requests to the registered user the request URI names
 * (404 for anyone else). It does not record-route, so requests inside a dialog go straight from
 * one party to the other. {@link Peer} is a second user agent that plays the other party.
 *
 * <pre>
 * SipStandInServer sip = new SipStandInServer("sip.example.test");
 * sip.start();                                  // sip.hostPort() = "127.0.0.1:PORT"
 * soapServer.setSip(sip.hostPort(), sip.realm(), sip.accounts);
 * SipStandInServer.Peer peer = sip.peer("5001", "secret");   // registered
 * </pre>
 */
public final class SipStandInServer implements SipListener {

    private static final AtomicInteger STACKS = new AtomicInteger();

    /** SIP user -> password; REGISTER is accepted only with the password kept here. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Request> received = new CopyOnWriteArrayList<>();

    private final String realm;
    private final Map<String, SipURI> bindings = new ConcurrentHashMap<>();
    private final Map<ServerTransaction, ClientTransaction> forwarded = new ConcurrentHashMap<>();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private SipStack stack;
    private SipProvider provider;
    private int port;
    private AddressFactory addressFactory;
    private HeaderFactory headerFactory;
    private MessageFactory messageFactory;
    private DigestServerAuthenticationHelper digest;

    public SipStandInServer(String realm) {
        this.realm = realm;
    }

    public SipStandInServer() {
        this("sip.example.test");
    }

    public void start() throws Exception {
        port = freePort();
        // The RI's classes are made directly (not through javax.sip.SipFactory) so that they come
        // from this class's loader, as under Robolectric the stack's casts need.
        stack = new SipStackImpl(stackProperties("sip-standin-" + STACKS.incrementAndGet(), false));
        addressFactory = new AddressFactoryImpl();
        headerFactory = new HeaderFactoryImpl();
        messageFactory = new MessageFactoryImpl();
        digest = new DigestServerAuthenticationHelper();
        provider = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", port, ListeningPoint.UDP));
        provider.addSipListener(this);
    }

    public void stop() {
        for (Peer peer : peers) {
            peer.stop();
        }
        if (stack != null) {
            stack.stop();
        }
    }

    public String hostPort() {
        return "127.0.0.1:" + port;
    }

    public String realm() {
        return realm;
    }

    public boolean isRegistered(String user) {
        return bindings.containsKey(user);
    }

    public List<Request> received(String method) {
        List<Request> result = new ArrayList<>();
        for (Request request : received) {
            if (request.getMethod().equals(method)) {
                result.add(request);
            }
        }
        return result;
    }

    /** A second user agent, registered here as user with password. */
    public Peer peer(String user, String password) throws Exception {
        accounts.put(user, password);
        Peer peer = new Peer(this, user, password);
        peers.add(peer);
        peer.register();
        if (!await(() -> isRegistered(user), 5000)) {
            throw new IllegalStateException("peer " + user + " did not register");
        }
        return peer;
    }

    // ---- SIP

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        received.add(request);
        try {
            String method = request.getMethod();
            if (Request.ACK.equals(method)) {
                forwardStateless(request);
                return;
            }
            ServerTransaction transaction = event.getServerTransaction() != null
                    ? event.getServerTransaction() : provider.getNewServerTransaction(request);
            if (Request.REGISTER.equals(method)) {
                register(request, transaction);
            } else if (Request.CANCEL.equals(method)) {
                cancel(request, transaction);
            } else {
                forward(request, transaction);
            }
        } catch (Exception e) {
            System.err.println("sip stand-in: " + e);
        }
    }

    private void register(Request request, ServerTransaction transaction) throws Exception {
        String user = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
        String password = accounts.get(user);
        // JAIN-SIP's digest helper challenges with Proxy-Authenticate, so the challenge is a 407.
        if (request.getHeader("Proxy-Authorization") == null) {
            Response challenge = messageFactory.createResponse(Response.PROXY_AUTHENTICATION_REQUIRED, request);
            digest.generateChallenge(headerFactory, challenge, realm);
            transaction.sendResponse(challenge);
            return;
        }
        if (password == null || !digest.doAuthenticatePlainTextPassword(request, password)) {
            transaction.sendResponse(messageFactory.createResponse(Response.FORBIDDEN, request));
            return;
        }
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        ExpiresHeader expires = request.getExpires();
        int seconds = expires != null ? expires.getExpires() : contact != null && contact.getExpires() >= 0 ? contact.getExpires() : 3600;
        Response ok = messageFactory.createResponse(Response.OK, request);
        if (seconds == 0 || contact == null) {
            bindings.remove(user);
        } else {
            bindings.put(user, (SipURI) contact.getAddress().getURI().clone());
            ok.addHeader(contact);
        }
        ok.addHeader(headerFactory.createExpiresHeader(seconds));
        transaction.sendResponse(ok);
    }

    private void forward(Request request, ServerTransaction transaction) throws Exception {
        SipURI target = request.getRequestURI() instanceof SipURI
                ? bindings.get(((SipURI) request.getRequestURI()).getUser()) : null;
        if (target == null) {
            transaction.sendResponse(messageFactory.createResponse(Response.NOT_FOUND, request));
            return;
        }
        Request copy = prepare(request, target);
        ClientTransaction client = provider.getNewClientTransaction(copy);
        client.setApplicationData(transaction);
        forwarded.put(transaction, client);
        client.sendRequest();
    }

    private void forwardStateless(Request request) throws Exception {
        SipURI target = request.getRequestURI() instanceof SipURI
                ? bindings.get(((SipURI) request.getRequestURI()).getUser()) : null;
        if (target != null) {
            provider.sendRequest(prepare(request, target));
        }
    }

    private Request prepare(Request request, SipURI target) throws Exception {
        Request copy = (Request) request.clone();
        copy.setRequestURI((SipURI) target.clone());
        RouteHeader route = (RouteHeader) copy.getHeader(RouteHeader.NAME);
        if (route != null && route.getAddress().getURI() instanceof SipURI
                && ((SipURI) route.getAddress().getURI()).getPort() == port) {
            copy.removeFirst(RouteHeader.NAME);
        }
        MaxForwardsHeader maxForwards = (MaxForwardsHeader) copy.getHeader(MaxForwardsHeader.NAME);
        if (maxForwards != null) {
            maxForwards.decrementMaxForwards();
        }
        copy.addFirst(headerFactory.createViaHeader("127.0.0.1", port, ListeningPoint.UDP, null));
        return copy;
    }

    private void cancel(Request request, ServerTransaction transaction) throws Exception {
        transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
        for (Map.Entry<ServerTransaction, ClientTransaction> entry : forwarded.entrySet()) {
            Request invite = entry.getKey().getRequest();
            if (Request.INVITE.equals(invite.getMethod())
                    && invite.getHeader("Call-ID").equals(request.getHeader("Call-ID"))) {
                provider.getNewClientTransaction(entry.getValue().createCancel()).sendRequest();
            }
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        ClientTransaction client = event.getClientTransaction();
        Response response = event.getResponse();
        if (client == null || response.getStatusCode() == Response.TRYING
                || !(client.getApplicationData() instanceof ServerTransaction)) {
            return;
        }
        try {
            Response copy = (Response) response.clone();
            copy.removeFirst(ViaHeader.NAME);
            ((ServerTransaction) client.getApplicationData()).sendResponse(copy);
        } catch (Exception e) {
            System.err.println("sip stand-in: " + e);
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        ClientTransaction client = event.getClientTransaction();
        if (client != null && client.getApplicationData() instanceof ServerTransaction) {
            try {
                ServerTransaction server = (ServerTransaction) client.getApplicationData();
                server.sendResponse(messageFactory.createResponse(Response.REQUEST_TIMEOUT, server.getRequest()));
            } catch (Exception ignored) {
                // the caller has gone too
            }
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
        if (event.isServerTransaction()) {
            forwarded.remove(event.getServerTransaction());
        }
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }

    // ---- helpers

    static Properties stackProperties(String name, boolean dialogs) {
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", name);
        properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", dialogs ? "on" : "off");
        // one thread handles the received packets, so requests of a dialog are taken in the order they came
        // (else a later CSeq may be taken first and the earlier one refused as out of order)
        properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
        properties.setProperty("gov.nist.javax.sip.STACK_LOGGER", "org.pjsip.pjsua2.QuietLogger");
        properties.setProperty("gov.nist.javax.sip.SERVER_LOGGER", "org.pjsip.pjsua2.QuietLogger");
        return properties;
    }

    static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Polls the condition every 20 ms until it holds or the time is up. */
    public static boolean await(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * The other party: a user agent with its own stack and port, registered at the server. It
     * places calls and sends messages to the app's user through the server; calls to it are
     * answered with 200 after 180, each after a short pause.
     * Everything it receives is kept in {@link #received}.
     */
    public static final class Peer implements SipListener {
        public final String user;
        public final List<Request> received = new CopyOnWriteArrayList<>();
        /** How long a call to this peer waits before ringing (180), and again before the answer. */
        static final long RING_PAUSE_MS = 100;
        /** The dialog of the last call to or from this peer that was answered. */
        public volatile Dialog dialog;
        /** Status codes of every response to this peer's requests, in order. */
        public final List<Integer> statuses = new CopyOnWriteArrayList<>();

        private final SipStandInServer server;
        private final String password;
        private final int port;
        private final SipStack stack;
        private final SipProvider provider;
        private final AuthenticationHelper auth;
        private volatile ClientTransaction lastInvite;
        private long cseq = 1;

        Peer(SipStandInServer server, String user, String password) throws Exception {
            this.server = server;
            this.user = user;
            this.password = password;
            this.port = freePort();
            stack = new SipStackImpl(stackProperties("sip-peer-" + STACKS.incrementAndGet(), true));
            provider = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", port, ListeningPoint.UDP));
            provider.addSipListener(this);
            auth = ((SipStackExt) stack).getAuthenticationHelper((transaction, realm) -> new UserCredentials() {
                @Override
                public String getUserName() {
                    return Peer.this.user;
                }

                @Override
                public String getPassword() {
                    return Peer.this.password;
                }

                @Override
                public String getSipDomain() {
                    return realm;
                }
            }, server.headerFactory);
        }

        void stop() {
            stack.stop();
        }

        private synchronized Request request(String method, String toUser) throws Exception {
            AddressFactory af = server.addressFactory;
            HeaderFactory hf = server.headerFactory;
            SipURI requestUri = af.createSipURI(toUser, server.realm);
            Address from = af.createAddress(af.createSipURI(user, server.realm));
            List<ViaHeader> vias = new ArrayList<>();
            vias.add(hf.createViaHeader("127.0.0.1", port, ListeningPoint.UDP, null));
            Request request = server.messageFactory.createRequest(requestUri, method, provider.getNewCallId(),
                    hf.createCSeqHeader(cseq++, method), hf.createFromHeader(from, Long.toHexString(System.nanoTime())),
                    hf.createToHeader(af.createAddress(requestUri), null), vias, hf.createMaxForwardsHeader(70));
            SipURI proxy = af.createSipURI(null, "127.0.0.1");
            proxy.setPort(server.port);
            proxy.setLrParam();
            request.addHeader(hf.createRouteHeader(af.createAddress(proxy)));
            request.addHeader(contact());
            return request;
        }

        private ContactHeader contact() throws Exception {
            SipURI uri = server.addressFactory.createSipURI(user, "127.0.0.1");
            uri.setPort(port);
            return server.headerFactory.createContactHeader(server.addressFactory.createAddress(uri));
        }

        void register() throws Exception {
            Request register = request(Request.REGISTER, user);
            register.setRequestURI(server.addressFactory.createSipURI(null, server.realm));
            register.addHeader(server.headerFactory.createExpiresHeader(3600));
            provider.getNewClientTransaction(register).sendRequest();
        }

        /** Sends a MESSAGE (text/plain) to the user; statuses gets its outcome. */
        public void message(String toUser, String body) throws Exception {
            Request message = request(Request.MESSAGE, toUser);
            message.setContent(body, server.headerFactory.createContentTypeHeader("text", "plain"));
            provider.getNewClientTransaction(message).sendRequest();
        }

        /**
         * Calls the user with an SDP offer plus sdpLines (e.g. "a=swninbound:u#opt#1\r\n") and
         * extra headers ("Name: value").
         */
        public void invite(String toUser, String sdpLines, String... headers) throws Exception {
            Request invite = request(Request.INVITE, toUser);
            for (String header : headers) {
                String[] parts = header.split(":", 2);
                invite.addHeader(server.headerFactory.createHeader(parts[0].trim(), parts[1].trim()));
            }
            invite.setContent(sdp() + sdpLines, server.headerFactory.createContentTypeHeader("application", "sdp"));
            lastInvite = provider.getNewClientTransaction(invite);
            lastInvite.sendRequest();
        }

        /** Cancels the last call placed while it is not answered yet. */
        public void cancel() throws Exception {
            provider.getNewClientTransaction(lastInvite.createCancel()).sendRequest();
        }

        public List<Request> received(String method) {
            List<Request> result = new ArrayList<>();
            for (Request request : received) {
                if (request.getMethod().equals(method)) {
                    result.add(request);
                }
            }
            return result;
        }

        /** The bodies of the requests of this method received, as text. */
        public List<String> bodies(String method) {
            List<String> result = new ArrayList<>();
            for (Request request : received(method)) {
                result.add(request.getRawContent() == null ? "" : new String(request.getRawContent()));
            }
            return result;
        }

        private static String sdp() {
            return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=peer\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                    + "m=audio 5004 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
        }

        @Override
        public void processRequest(RequestEvent event) {
            Request request = event.getRequest();
            received.add(request);
            try {
                if (Request.ACK.equals(request.getMethod())) {
                    return;
                }
                ServerTransaction transaction = event.getServerTransaction() != null
                        ? event.getServerTransaction() : provider.getNewServerTransaction(request);
                MessageFactory mf = server.messageFactory;
                if (Request.INVITE.equals(request.getMethod())) {
                    // rings and answers a moment later, as a phone does (the caller's call is set
                    // up by then)
                    new Thread(() -> ringAndAnswer(transaction, request)).start();
                } else {
                    transaction.sendResponse(mf.createResponse(Response.OK, request));
                }
            } catch (Exception e) {
                System.err.println("sip peer: " + e);
            }
        }

        private void ringAndAnswer(ServerTransaction transaction, Request request) {
            try {
                MessageFactory mf = server.messageFactory;
                Thread.sleep(RING_PAUSE_MS);
                Response ringing = mf.createResponse(Response.RINGING, request);
                ((ToHeader) ringing.getHeader(ToHeader.NAME)).setTag("peer" + port);
                transaction.sendResponse(ringing);
                Thread.sleep(RING_PAUSE_MS);
                Response answer = mf.createResponse(Response.OK, request);
                ((ToHeader) answer.getHeader(ToHeader.NAME)).setTag("peer" + port);
                answer.addHeader(contact());
                answer.setContent(sdp(), server.headerFactory.createContentTypeHeader("application", "sdp"));
                dialog = transaction.getDialog();
                transaction.sendResponse(answer);
            } catch (Exception e) {
                System.err.println("sip peer: " + e);
            }
        }

        @Override
        public void processResponse(ResponseEvent event) {
            Response response = event.getResponse();
            statuses.add(response.getStatusCode());
            ClientTransaction transaction = event.getClientTransaction();
            try {
                int status = response.getStatusCode();
                if ((status == 401 || status == 407) && transaction != null) {
                    ClientTransaction retry = auth.handleChallenge(response, transaction, provider, 5);
                    if (Request.INVITE.equals(transaction.getRequest().getMethod())) {
                        lastInvite = retry;
                    }
                    retry.sendRequest();
                } else if (status / 100 == 2 && Request.INVITE.equals(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod())) {
                    Dialog answered = event.getDialog();
                    answered.sendAck(answered.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
                    dialog = answered;
                }
            } catch (Exception e) {
                System.err.println("sip peer: " + e);
            }
        }

        @Override
        public void processTimeout(TimeoutEvent event) {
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
    }
}
