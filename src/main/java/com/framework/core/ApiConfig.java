package com.framework.core;

/**
 * The server addresses the core talks to: the SOAP endpoint (PublicUserServices) and the SSO
 * defaults. Callers read the endpoint under two names (endpoint, serviceUrl); they hold the
 * same URL.
 */
public final class ApiConfig {
    public final String endpoint;
    public final String serviceUrl;
    public final String defaultClientId;
    /**
     * A format with one %s, filled with the client id.
     */
    public final String defaultAuthUrl;

    public ApiConfig(String endpoint, String defaultClientId, String defaultAuthUrl) {
        this.endpoint = endpoint;
        this.serviceUrl = endpoint;
        this.defaultClientId = defaultClientId;
        this.defaultAuthUrl = defaultAuthUrl;
    }
}
