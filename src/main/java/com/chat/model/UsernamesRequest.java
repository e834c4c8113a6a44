package com.chat.model;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.a.g;
import org.ksoap2.a.i;
import org.ksoap2.a.j;

public class UsernamesRequest implements g {
    private static final String TAG = "g";
    private String application;
    private String hash;
    private String sessionId;
    private String sipUserName;
    private List<String> usernames;

    @Override
    public Object a(int index) {
        switch (index) {
            case 0: return this.sessionId;
            case 1: return this.sipUserName;
            case 2: return this.hash;
            case 3: return this.application;
            // Builds a new nested object on every call. The username list must be set through
            // index 4 first.
            case 4:
                j usernamesSoapObject = new j("http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts", "usernames");
                // Each username becomes its own "string" element, kept in list order.
                for(String username: usernames) {
                    i strProperty = new i();
                    strProperty.h = "string";
                    strProperty.a(username);
                    strProperty.l = i.b;
                    strProperty.i = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
                    usernamesSoapObject.a(strProperty);
                }
                return usernamesSoapObject;
            default: throw new IllegalArgumentException(TAG + " Failed to get a property - a property with the queried index '" + index + "' is absent");
        }
    }

    @Override
    public void a(int index, i property) {
        switch (index) {
            case 0:
                property.l = i.b;
                property.h = "sipSessionId";
                break;
            case 1:
                property.l = i.b;
                property.h = "sipUserName";
                break;
            case 2:
                property.l = i.b;
                property.h = "hash";
                break;
            case 3:
                property.l = i.b;
                property.h = "application";
                break;
            // The only index assigned i.a rather than i.b.
            case 4:
                property.l = i.a;
                property.h = "usernames";
                break;
        }

        property.i = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
    }

    @Override
    public void a(int index, Object property) {
        switch (index) {
            case 0: this.sessionId = property.toString(); break;
            case 1: this.sipUserName = property.toString(); break;
            case 2: this.hash = property.toString(); break;
            case 3: this.application = property.toString(); break;
            // Only an ArrayList is accepted. Any other List type throws ClassCastException.
            case 4: this.usernames = (ArrayList) property; break;
            default: throw new IllegalArgumentException(TAG + " Failed to set a property - a property with the queried index '" + index + "' is absent");
        }
    }

    @Override
    public int a() {
        return 5;
    }
}
