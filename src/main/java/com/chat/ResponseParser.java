/*
 * Turns a ksoap2 call result into a MessageInfo. The status code and message come from the first
 * element of the result vector, and the second element is read as the body text only when that
 * code is 100.
 */
package com.chat;

import com.chat.model.MessageInfo;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

final class ResponseParser {
    public static MessageInfo parse(Object resultObject) {

        MessageInfo response = new MessageInfo();
        // A null result, or one whose text is "{}", returns a MessageInfo with index -1 from its
        // constructor and a null subject and body.
        if (resultObject == null || resultObject.toString().equals("{}")) return response;

        Vector result = (Vector) resultObject;

        SoapObject rawStatus = (SoapObject) result.get(0);
        if (rawStatus != null) {
            response.index = Integer.parseInt(rawStatus.getPropertyAsString("code"));
            response.subject = rawStatus.getPropertyAsString("message");
        }

        if (response.index == 100) {
            SoapPrimitive body = (SoapPrimitive) result.get(1);
            response.body = body.toString();
        } else
            response.body = "";

        return response;
    }
}
