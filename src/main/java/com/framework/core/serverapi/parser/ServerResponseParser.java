package com.framework.core.serverapi.parser;

import com.framework.core.serverapi.parser.exception.ParseException;
import com.framework.core.serverapi.response.ServerResponse;
import com.framework.core.serverapi.status.StatusReportKey;

import java.util.HashMap;

import org.ksoap2.a.j;

/**
 * Parses server responses made of three key/value maps and a status
 */
public final class ServerResponseParser
{
    /**
     * Any failure is rethrown as ParseException and no partial result is returned. This includes a
     * bad cast, a null entry or a non-numeric status.
     */
    public static ServerResponse parse(j soapResult) throws ParseException
    {
        try
        {
            // The maps start empty, so a missing a(0), a(1) or a(2) leaves the matching map empty
            // rather than null.
            ServerResponse result = new ServerResponse(new StatusReportKey(), new HashMap<String, String>(), new
                    HashMap<String, String>(), new HashMap<String, String>());

            // a(0) feeds firstMap, a(1) feeds secondMap and a(2) feeds thirdMap, matching the
            // field names, not the constructor order.
            parseFirstMap(soapResult, result);

            parseSecondMap(soapResult, result);

            parseThirdMap(soapResult, result);

            j statusValue = (j) soapResult.a(3);

            // The status is read last, from a(3). Its a(0) must hold an integer, or parseInt
            // throws.
            result.status.smi = Integer.parseInt(statusValue.a(0).toString());
            result.status.statusDetails = statusValue.a(1).toString();
            result.status.statusId = statusValue.a(2).toString();

            return result;
        }
        catch (Exception ex)
        {
            throw new ParseException(ex);
        }
    }

    private static void parseFirstMap(j soapResult, ServerResponse result)
    {
        Object rawData = soapResult.a(0);

        if (rawData == null)
        {
            return; // some methods may not have first response
        }

        j rawMap = (j) rawData;

        for (int i = 0; i < rawMap.a(); i++)
        {
            j rawEntry = (j) rawMap.a(i);

            String key = rawEntry.a(0).toString();
            String value = rawEntry.a(1).toString();

            // If a key repeats, the later entry overwrites the earlier one.
            result.firstMap.put(key, value);
        }
    }

    private static void parseSecondMap(j soapResult, ServerResponse result)
    {
        Object rawData = soapResult.a(1);

        if (rawData == null)
        {
            return; // some methods may not have second response
        }

        j rawMap = (j) rawData;

        for (int i = 0; i < rawMap.a(); i++)
        {
            j rawEntry = (j) rawMap.a(i);

            String key = rawEntry.a(0).toString();
            String value = rawEntry.a(1).toString();

            result.secondMap.put(key, value);
        }
    }

    private static void parseThirdMap(j soapResult, ServerResponse result)
    {
        Object rawData = soapResult.a(2);

        if (rawData == null)
        {
            return; // some methods may not have third response
        }

        j rawMap = (j) rawData;

        for (int i = 0; i < rawMap.a(); i++)
        {
            j rawEntry = (j) rawMap.a(i);

            String key = rawEntry.a(0).toString();
            String value = rawEntry.a(1).toString();

            result.thirdMap.put(key, value);
        }
    }
}
