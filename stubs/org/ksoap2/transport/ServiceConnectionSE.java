// Stand-in for ksoap2-android (not served by any registry): the plain HttpURLConnection that
// HttpTransportSE uses unless a subclass gives its own connection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;

public class ServiceConnectionSE implements ServiceConnection {
    private final HttpURLConnection connection;

    public ServiceConnectionSE(String url, int timeout) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
    }

    @Override
    public void setRequestProperty(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    @Override
    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    @Override
    public void setFixedLengthStreamingMode(int length) {
        connection.setFixedLengthStreamingMode(length);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public List getResponseProperties() {
        List<HeaderProperty> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            for (String value : entry.getValue()) {
                headers.add(new HeaderProperty(entry.getKey(), value));
            }
        }
        return headers;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }
}
