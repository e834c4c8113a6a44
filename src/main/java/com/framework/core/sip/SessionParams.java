/*
 * Holds the parameters for a connection: host, user, port, timeout in seconds and retry count.
 */
package com.framework.core.sip;

public final class SessionParams {
    public String host;
    public int port;
    public int retryCount;
    public int timeoutSeconds;
    public String user;

    /**
     * The parameter order (host, user, port, timeout, retries) differs from the field order.
     */
    public SessionParams(String host, String user, int port, int timeoutSeconds, int retriesCount) {
        this.host = host;
        this.user = user;
        this.port = port;
        this.timeoutSeconds = timeoutSeconds;
        this.retryCount = retriesCount;
    }
}
