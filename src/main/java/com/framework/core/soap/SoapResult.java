package com.framework.core.soap;

import org.ksoap2.serialization.SoapObject;

/**
 * Holds the parsed SOAP response and the raw response body.
 */
public final class SoapResult
{
    public SoapObject response; //this is the parsed object
    public String body; //this is the raw response

    /**
     * Save the parsed object and raw response
     *
     * @param response response object
     * @param body raw response data
     */
    public SoapResult(SoapObject response, String body)
    {
        // References are stored as given, not copied; both fields stay public and mutable.
        this.response = response;
        this.body = body;
    }
}
