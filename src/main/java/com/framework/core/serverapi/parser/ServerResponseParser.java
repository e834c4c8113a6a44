/*
 * Turns a positional SOAP result into a ServerResponse. Properties 0, 1 and 2 each hold a list of
 * key/value entries that fill firstMap, secondMap and thirdMap in turn, and property 3 holds the
 * status. The result is first built with empty maps and a fresh StatusReportKey, then filled in
 * place by the three map helpers and the status step. Any exception on the way is rethrown as
 * ParseException, so callers get either a complete response or an exception.
 */
package com.framework.core.serverapi.parser;

import com.framework.core.serverapi.parser.exception.ParseException;
import com.framework.core.serverapi.response.ServerResponse;
import com.framework.core.serverapi.status.StatusReportKey;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * Parses server responses made of three key/value maps and a status
 */
public final class ServerResponseParser
{
    public static ServerResponse parse(SoapObject soapResult) throws ParseException
    {
        try
        {
            // All three maps are new, empty HashMaps, so the constructor's first/third/second
            // parameter order does not matter here.
            ServerResponse result = new ServerResponse(new StatusReportKey(), new HashMap<String, String>(), new
                    HashMap<String, String>(), new HashMap<String, String>());

            parseFirstMap(soapResult, result);

            parseSecondMap(soapResult, result);

            parseThirdMap(soapResult, result);

            // Status entries are read by position: 0 is an integer code for smi, 1 is the details
            // text and 2 is the id. A non-numeric code throws NumberFormatException, which is
            // wrapped below.
            SoapObject statusValue = (SoapObject) soapResult.getProperty(3);

            result.status.smi = Integer.parseInt(statusValue.getProperty(0).toString());
            result.status.statusDetails = statusValue.getProperty(1).toString();
            result.status.statusId = statusValue.getProperty(2).toString();

            return result;
        }
        catch (Exception ex)
        {
            throw new ParseException(ex);
        }
    }

    private static void parseFirstMap(SoapObject soapResult, ServerResponse result)
    {
        Object rawData = soapResult.getProperty(0);

        // A null slot leaves the matching map empty instead of failing the whole parse.
        if (rawData == null)
        {
            return; // some methods may not have first response
        }

        SoapObject rawMap = (SoapObject) rawData;

        for (int i = 0; i < rawMap.getPropertyCount(); i++)
        {
            // Each entry is itself a SoapObject with the key at position 0 and the value at 1. A
            // repeated key keeps the last value, since put overwrites.
            SoapObject rawEntry = (SoapObject) rawMap.getProperty(i);

            String key = rawEntry.getProperty(0).toString();
            String value = rawEntry.getProperty(1).toString();

            result.firstMap.put(key, value);
        }
    }

    private static void parseSecondMap(SoapObject soapResult, ServerResponse result)
    {
        // Same steps as parseFirstMap, but reads position 1 into secondMap.
        Object rawData = soapResult.getProperty(1);

        if (rawData == null)
        {
            return; // some methods may not have second response
        }

        SoapObject rawMap = (SoapObject) rawData;

        for (int i = 0; i < rawMap.getPropertyCount(); i++)
        {
            SoapObject rawEntry = (SoapObject) rawMap.getProperty(i);

            String key = rawEntry.getProperty(0).toString();
            String value = rawEntry.getProperty(1).toString();

            result.secondMap.put(key, value);
        }
    }

    private static void parseThirdMap(SoapObject soapResult, ServerResponse result)
    {
        // Same steps as parseFirstMap, but reads position 2 into thirdMap.
        Object rawData = soapResult.getProperty(2);

        if (rawData == null)
        {
            return; // some methods may not have third response
        }

        SoapObject rawMap = (SoapObject) rawData;

        for (int i = 0; i < rawMap.getPropertyCount(); i++)
        {
            SoapObject rawEntry = (SoapObject) rawMap.getProperty(i);

            String key = rawEntry.getProperty(0).toString();
            String value = rawEntry.getProperty(1).toString();

            result.thirdMap.put(key, value);
        }
    }
}
