/*
 * A ksoap2 KvmSerializable request body with four string fields and a list of usernames.
 * getProperty(4) builds a fresh nested SoapObject named "usernames", holding one "string" element
 * per name in the serialization Arrays namespace. getPropertyInfo marks index 4 as an object so it
 * serializes as a container. setProperty fills every field by the same index order.
 */
package com.chat.model;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class UsernamesRequest implements KvmSerializable {
    private static final String TAG = "g";
    private String application;
    private String hash;
    private String sessionId;
    private String sipUserName;
    private List<String> usernames;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0: return this.sessionId;
            case 1: return this.sipUserName;
            case 2: return this.hash;
            case 3: return this.application;
            case 4:
                // Rebuilt on every call from the current list. usernames must already have been
                // set through setProperty(4, ...), and an empty list produces an empty container.
                SoapObject usernamesSoapObject = new SoapObject("http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts", "usernames");
                // For example, ["a","b"] yields two "string" children, a then b, in list order.
                for(String username: usernames) {
                    PropertyInfo strProperty = new PropertyInfo();
                    strProperty.name = "string";
                    strProperty.setValue(username);
                    strProperty.type = PropertyInfo.STRING_CLASS;
                    // Each item uses the Arrays namespace, while the container itself keeps the
                    // data-contract namespace.
                    strProperty.namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
                    usernamesSoapObject.addProperty(strProperty);
                }
                return usernamesSoapObject;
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
            // The only index assigned PropertyInfo.OBJECT_CLASS rather than PropertyInfo.STRING_CLASS.
            case 4:
                property.type = PropertyInfo.OBJECT_CLASS;
                property.name = "usernames";
                break;
        }

        property.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
    }

    @Override
    public void setProperty(int index, Object property) {
        switch (index) {
            case 0: this.sessionId = property.toString(); break;
            case 1: this.sipUserName = property.toString(); break;
            case 2: this.hash = property.toString(); break;
            case 3: this.application = property.toString(); break;
            // The value must be an ArrayList or the cast throws ClassCastException. The list is
            // stored by reference, so later changes to the caller's list show up in the next
            // getProperty(4).
            case 4: this.usernames = (ArrayList) property; break;
            default: throw new IllegalArgumentException(TAG + " Failed to set a property - a property with the queried index '" + index + "' is absent");
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of indexed cases, 0–4.
        return 5;
    }
}
