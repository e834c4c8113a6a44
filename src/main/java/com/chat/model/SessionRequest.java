package com.chat.model;

import org.ksoap2.a.g;
import org.ksoap2.a.i;

public class SessionRequest implements g {
    private static final String TAG = "d";
    private String application;
    private String hash;
    private String filter;
    private String sessionId;
    private String sipUserName;

    /**
     * Indices 0–4 must stay in the same order here, in the info setter and in the value setter,
     * and must agree with the count of 5.
     */
    @Override
    public Object a(int index) {
        switch (index) {
            case 0: return this.sessionId;
            case 1: return this.sipUserName;
            case 2: return this.hash;
            case 3: return this.application;
            case 4: return this.filter;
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
            // Filter is the only field given its own namespace. It returns early so that namespace
            // is not overwritten below.
            case 4:
                property.l = i.b;
                property.h = "filter";
                property.i = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts.Groups";
                return;
            // An unknown index returns without setting any namespace.
            default:
                return;
        }

        property.i = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
    }

    @Override
    public void a(int index, Object property) {
        // Every value is converted with toString, so a null value throws NullPointerException.
        switch (index) {
            case 0: this.sessionId = property.toString(); break;
            case 1: this.sipUserName = property.toString(); break;
            case 2: this.hash = property.toString(); break;
            case 3: this.application = property.toString(); break;
            case 4: this.filter = property.toString(); break;
            default: throw new IllegalArgumentException(TAG + " Failed to set a property - a property with the queried index '" + index + "' is absent");
        }
    }

    @Override
    public int a() {
        return 5;
    }
}
