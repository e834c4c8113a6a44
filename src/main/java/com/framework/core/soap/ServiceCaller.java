/*
 * Sends one blocking SOAP 1.1 call and returns the parsed response together with the raw response
 * text. The URL picks the transport: a URL beginning "https" goes through HttpsSoapTransport,
 * built from the URL's host and path, and anything else through a plain HttpTransportSE. Failures,
 * including a null response, surface as SwnException with the same message.
 */
package com.framework.core.soap;

import android.net.Uri;

import com.framework.core.SwnException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * SOAP service component for http and https requests.
 */
public class ServiceCaller {

    private static final String TAG = "c";

    /*
    Initiates a web call and waits for the response to be returned.
    */
    public static SoapResult invoke(String url, SoapObject request, String operation) {
        String soapAction = "http://tempuri.org/IService/" + operation;
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);

        soapEnvelope.bodyOut = request;
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = true;

        Uri parsedURI = Uri.parse(url);

        String hostURL = parsedURI.getHost();
        String pathURL = parsedURI.getPath();

        HttpTransportSE httpTransport;
        if (url.startsWith("https")) {
            httpTransport = new HttpsSoapTransport(hostURL, pathURL, url);
        } else {
            httpTransport = new HttpTransportSE(url);
        }
        // debug must stay on because it is what fills responseDump, which becomes SoapResult.body
        // and is parsed by callers such as doValidateEmail.
        httpTransport.debug = true;

        try {
            httpTransport.call(soapAction, soapEnvelope);
            SoapObject res = (SoapObject) soapEnvelope.getResponse();

            //Debug Request and Response
            StringBuilder requestDump = new StringBuilder();
            requestDump.append("Request: ");
            requestDump.append(httpTransport.requestDump);
            StringBuilder responseDump = new StringBuilder();
            responseDump.append("Response: ");
            responseDump.append(httpTransport.responseDump);

            if (res == null) {
                throw new SwnException("Unable to connect to the server. Please try again later.");
            }

            return new SoapResult(res, httpTransport.responseDump);

        } catch (Exception e) {
            // Each exception from the call or parsing, such as a ClassCastException when the
            // response is not a SoapObject, is rethrown as SwnException with the original as
            // cause.
            throw new SwnException("Unable to connect to the server. Please try again later.", e);
        }
    }
}
