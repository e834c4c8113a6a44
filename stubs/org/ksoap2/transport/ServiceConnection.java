// Stand-in for ksoap2-android (not served by any registry): the HTTP connection a transport sends
// its request over.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection {
    void setRequestProperty(String name, String value) throws IOException;

    void setRequestMethod(String method) throws IOException;

    void setFixedLengthStreamingMode(int length);

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    List getResponseProperties() throws IOException;

    InputStream openInputStream() throws IOException;

    InputStream getErrorStream();

    void disconnect() throws IOException;
}
