/*
 * A ksoap2 KvmSerializable request body with five string fields addressed by index 0–4.
 * getProperty and setProperty share one index order, and getPropertyInfo names each index for the
 * wire. The filter at index 4 alone is placed in the Groups sub-namespace; the other four use the
 * base data-contract namespace.
 */
package com.chat.model;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SessionRequest implements KvmSerializable {
    private static final String TAG = "d";
    private String application;
    private String hash;
    private String filter;
    private String sessionId;
    private String sipUserName;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            // Index 0 is the sessionId field but is sent as "sipSessionId".
            case 0: return this.sessionId;
            case 1: return this.sipUserName;
            case 2: return this.hash;
            case 3: return this.application;
            case 4: return this.filter;
            default: throw new IllegalArgumentException(TAG + " Failed to get a property - a property with the queried index '" + index + "' is absent");
        }
    }

    @Override
    public void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo property) {
        switch (index) {
            case 0:
                property.type = PropertyInfo.STRING_CLASS;
                property.name = "sipSessionId";
                break;
            case 1:
                property.type = PropertyInfo.STRING_CLASS;
                property.name = "sipUserName";
                break;
            case 2:
                property.type = PropertyInfo.STRING_CLASS;
                property.name = "hash";
                break;
            case 3:
                property.type = PropertyInfo.STRING_CLASS;
                property.name = "application";
                break;
            case 4:
                property.type = PropertyInfo.STRING_CLASS;
                property.name = "filter";
                property.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts.Groups";
                // Returning here skips the shared namespace assignment below, which would
                // otherwise overwrite the Groups namespace.
                return;
            default:
                // Unknown indexes return before any part of property is set, so they get no
                // namespace either.
                return;
        }

        // Reached only for indexes 0–3, because the break statements fall through to here.
        property.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
    }

    @Override
    public void setProperty(int index, Object property) {
        switch (index) {
            // Values are stored as their toString() text.
            case 0: this.sessionId = property.toString(); break;
            case 1: this.sipUserName = property.toString(); break;
            case 2: this.hash = property.toString(); break;
            case 3: this.application = property.toString(); break;
            case 4: this.filter = property.toString(); break;
            default: throw new IllegalArgumentException(TAG + " Failed to set a property - a property with the queried index '" + index + "' is absent");
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of indexed cases, 0–4.
        return 5;
    }
}
