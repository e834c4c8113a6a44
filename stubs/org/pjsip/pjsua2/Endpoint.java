package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: the library. libCreate makes the one user agent of the process (a new one
 * replaces the last), libInit sets up its SIP stack, transportCreate opens its transport and
 * libDestroy stops it.
 */
public class Endpoint {
    private SipEngine engine;

    public void libCreate() throws Exception {
        SipEngine previous = SipEngine.current;
        if (previous != null) {
            previous.destroy();
        }
        engine = new SipEngine();
        SipEngine.current = engine;
    }

    public void libInit(EpConfig config) throws Exception {
        engine().init();
    }

    /** Every transport type is carried as UDP on 127.0.0.1 (see SipEngine); returns its id, 0. */
    public int transportCreate(pjsip_transport_type_e type, TransportConfig config) throws Exception {
        engine().createTransport();
        return 0;
    }

    public void libStart() throws Exception {
        if (engine().provider == null) {
            throw new Exception("No transport");
        }
    }

    public void libDestroy() throws Exception {
        engine().destroy();
    }

    public AudDevManager audDevManager() throws Exception {
        return engine().audDevManager;
    }

    public void delete() {
    }

    private SipEngine engine() throws Exception {
        if (engine == null) {
            throw new Exception("Library not created");
        }
        return engine;
    }
}
