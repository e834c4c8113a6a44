package com.framework.core.soap;

import com.framework.core.SwnDirect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.ksoap2.HeaderProperty;
import org.ksoap2.transport.ServiceConnection;

/**
 * Service connection for SOAP calls, backed by an HttpsURLConnection.
 */
public final class HttpsTransportConnection implements ServiceConnection {

    /**
     * The Connection.
     */
    private HttpsURLConnection connection;

    /**
     * @param url the url
     * @throws IOException the io exception
     */
    public HttpsTransportConnection(String url) throws IOException {
        // Takes the SSL socket factory from the app component; every new instance installs it
        // again before opening.
        this(SwnDirect.getInstance().component.getSslSocketFactory(), url);
    }

    private HttpsTransportConnection(SSLSocketFactory factory, String url) throws IOException {
        // This default is process-wide, so it applies to every HttpsURLConnection created
        // afterwards. It must be set before openConnection, which takes the default factory when
        // the connection is created.
        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        // The cast throws ClassCastException for a non-https URL; ServiceCaller reaches this class
        // only for URLs starting with "https".
        this.connection = (HttpsURLConnection) new URL(url).openConnection();
        this.connection.setConnectTimeout(20000);
        // Both limits are 20000 ms; the read timeout applies to each blocking read, not to the
        // whole response.
        this.connection.setReadTimeout(20000);
        this.connection.setUseCaches(false);
        this.connection.setDoOutput(true);
        this.connection.setDoInput(true);
    }

    /**
     * Does nothing.
     *
     * @param length the length
     */
    @Override
    public final void setFixedLengthStreamingMode(int length) {
    }


    /**
     * Disconnect.
     */
    @Override
    public final void disconnect() {
        this.connection.disconnect();
    }

    /**
     * Get the response headers.
     *
     * @return the response headers
     */
    @Override
    public final List<HeaderProperty> getResponseProperties() {
        // The status line appears under a null key, so one HeaderProperty may have a null name.
        Map<String, List<String>> map = this.connection.getHeaderFields();
        Set<String> keys = map.keySet();
        List<HeaderProperty> headers = new LinkedList<HeaderProperty>();

        for (String key : keys) {
            List<String> vals = map.get(key);
            // A header with several values yields one entry per value.
            for (int i = 0; i < vals.size(); i++) {
                headers.add(new HeaderProperty(key, vals.get(i)));
            }
        }
        return headers;
    }

    /**
     * Get the response code.
     *
     * @return the response code
     * @throws IOException the io exception
     */
    @Override
    public final int getResponseCode() throws IOException {
        return this.connection.getResponseCode();
    }

    /**
     * Set the header.
     *
     * @param name  the name
     * @param value the value
     */
    @Override
    public final void setRequestProperty(String name, String value) {
        // a 'Connection: close' header is not passed on to the connection
        if (!"Connection".equalsIgnoreCase(name) || !"close".equalsIgnoreCase(value)) {
            this.connection.setRequestProperty(name, value);
        }
    }

    /**
     * Sets the method.
     *
     * @param requestMethod the new method
     * @throws IOException the io exception
     */
    @Override
    public final void setRequestMethod(String requestMethod) throws IOException {
        this.connection.setRequestMethod(requestMethod);
    }

    /**
     * Open output stream.
     *
     * @return the output stream
     * @throws IOException the io exception
     */
    @Override
    public final OutputStream openOutputStream() throws IOException {
        return this.connection.getOutputStream();
    }

    /**
     * Open input stream.
     *
     * @return the input stream
     * @throws IOException the io exception
     */
    @Override
    public final InputStream openInputStream() throws IOException {
        // Throws IOException for HTTP error codes; f() then gives the body through getErrorStream,
        // which is null when there is none.
        return this.connection.getInputStream();
    }

    /**
     * Get the error stream.
     *
     * @return the error stream
     */
    @Override
    public final InputStream getErrorStream() {
        return this.connection.getErrorStream();
    }

}
