// Stand-in for ksoap2-android (not served by any registry): HttpTransportSE for an https host,
// port and path.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpsTransportSE extends HttpTransportSE {
    private final int timeout;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file);
        this.timeout = timeout;
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(url, timeout);
    }
}
