package com.chat;

import com.chat.model.MessageInfo;

import java.util.Vector;

import org.ksoap2.a.j;
import org.ksoap2.a.k;

final class ResponseParser {
    public static MessageInfo parse(Object resultObject) {

        MessageInfo response = new MessageInfo();
        // Null or "{}" input returns the defaults: index -1 and body null.
        if (resultObject == null || resultObject.toString().equals("{}")) return response;

        Vector result = (Vector) resultObject;

        j rawStatus = (j) result.get(0);
        if (rawStatus != null) {
            response.index = Integer.parseInt(rawStatus.f("code"));
            response.subject = rawStatus.f("message");
        }

        // The body is read from element 1 only when the code is 100. Any other code yields an
        // empty body.
        if (response.index == 100) {
            k body = (k) result.get(1);
            response.body = body.toString();
        } else
            response.body = "";

        return response;
    }
}
