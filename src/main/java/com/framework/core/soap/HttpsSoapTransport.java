package com.framework.core.soap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * https transport for SOAP
 */
public final class HttpsSoapTransport extends HttpsTransportSE {

    private final String url;
    private final int timeoutMillis = 30000;

    /**
     * Instantiates a new Https transport.
     *
     * @param host the host
     * @param path the path
     * @param url  the url
     */
    public HttpsSoapTransport(String host, String path, String url) {
        super(host, 443, path, 30000);
        // The full URL is kept because the connection is opened from it, while the base class gets
        // only host and path.
        this.url = url;
    }

    @Override
    public final ServiceConnection getServiceConnection() throws IOException {
        HttpsTransportConnection connection = new HttpsTransportConnection(this.url);
        // HttpsTransportConnection drops a later "Connection: close", so this keep-alive value is
        // the one sent.
        connection.setRequestProperty("Connection", "keep-alive");
        return connection;
    }

    /**
     * Parses the soap response stream, cutting out the data that wraps the soap envelope.
     */
    @Override
    public final void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException {

        // Decoded with the platform default charset, then re-encoded as UTF-8 before parsing.
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));

        // read server response into a string
        String output;
        StringBuilder serverResp = new StringBuilder();
        while ((output = bufReader.readLine()) != null) {
            serverResp.append(output);
            serverResp.append('\n');
        }

        String fullXml = serverResp.toString();

        // the soap envelope starts with "<s:Envelope" and ends with "</s:Envelope>"
        int start = fullXml.indexOf("<s:Envelope");
        // Both tags must be present: a missing opening tag gives -1 and substring throws. The
        // first closing tag ends the cut.
        int end = fullXml.indexOf("</s:Envelope>") + 13;// (13) length of </s:Envelope>

        //cut the soap envelope from the surrounding data
        fullXml = fullXml.substring(start, end);
        InputStream bis = new ByteArrayInputStream(fullXml.getBytes(StandardCharsets.UTF_8));
        super.parseResponse(envelope, bis);
    }
}
