/*
 * A ksoap2 KvmSerializable request body with six properties: five strings at indexes 0–4 and an
 * int flag at index 5. getProperty, setProperty and getPropertyInfo must keep the same index
 * order, because the serializer pairs each value with its name and type by index. All six
 * properties use one data-contract namespace.
 */
package com.chat.model;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class UserInfoRequest implements KvmSerializable {
    private static final String TAG = "h";
    private String application;
    private String filter;
    private String hash;
    private int loadCurrentUserInfo;
    private String sessionId;
    private String sipUserName;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            // Index 0 holds sessionId, which is sent as "sipSessionId".
            case 0: return this.sessionId;
            case 1: return this.sipUserName;
            case 2: return this.hash;
            case 3: return this.application;
            case 4: return this.filter;
            // Autoboxed to an Integer to fit the Object return type.
            case 5: return this.loadCurrentUserInfo;
            default: throw new IllegalArgumentException(TAG + " Failed to get a property - a property with the queried index '" + index + "' is absent");
        }
    }

    @Override
    public void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo property) {
        // Indexes outside 0–5 leave type and name unset but still receive the namespace below.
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
                break;
            // The only index assigned PropertyInfo.INTEGER_CLASS, matching its int field.
            case 5:
                property.type = PropertyInfo.INTEGER_CLASS;
                property.name = "loadCurrentUserInfo";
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
            case 4: this.filter = property.toString(); break;
            // Parses the value's text, so "1" stores 1; non-numeric text throws
            // NumberFormatException.
            case 5: this.loadCurrentUserInfo = Integer.parseInt(property.toString()); break;
            default: throw new IllegalArgumentException(TAG + " Failed to set a property - a property with the queried index '" + index + "' is absent");
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of indexed cases, 0–5.
        return 6;
    }
}
