/*
 * Serializes the GetDirectAssets2 request body for ksoap2 as four string properties in a fixed
 * index order: SIP session id, SIP user name, application and hash. ksoap2 reads getPropertyCount,
 * then calls getPropertyInfo and getProperty for each index. The three switches must therefore
 * keep the same index mapping.
 */
package com.framework.core.directassets.soap;

import java.util.Objects;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * DirectAssets SOAP service contract
 *
 * <pre><code>
 * {@code
 * <root
 *  xmlns="http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts">
 *    <sipSessionId>{@var}</sipSessionId>
 *    <sipUserName>{@var}</sipUserName>
 *    <application>{@var}</application>
 *    <hash>{@var}</hash>
 * </root>
 }
 * </code></pre>
 */
final class DirectAssetsContract implements KvmSerializable {

    /**
     * Sip Session Id
     */
    private String sessionId;

    /**
     * Sip User Name
     */
    private String userName;

    /**
     * Application
     */
    private String application;

    /**
     * Parameters HMAC SHA256 hash
     */
    private String hash;

    public DirectAssetsContract() {
    }

    /**
     * Indexes 0 to 3 map to the four fields; any other index throws IllegalArgumentException.
     */
    @Override
    public final Object getProperty(int index) {
        switch (index) {
            case 0:
                return sessionId;

            case 1:
                return userName;

            case 2:
                return application;

            case 3:
                return hash;

            default:
                throw new IllegalArgumentException("DirectAssetsDataContract Failed to get a property - " +
                        "a property with the queried index '" + index + "' is absent");
        }
    }

    /**
     * Fills the XML element name and string type for an index. An unknown index leaves name and
     * type as they were but still sets the namespace.
     */
    @Override
    public final void getPropertyInfo(int index, java.util.Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "sipSessionId";
                break;

            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "sipUserName";
                break;

            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "application";
                break;

            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "hash";
                break;
        }

        // Every element is emitted in the data-contract namespace shown in the class
        // documentation, not the namespace of the enclosing operation element.
        info.namespace = "http://schemas.datacontract.org/2004/07/UserServices.DirectDataContracts";
    }

    @Override
    public final void setProperty(int index, Object o) {
        // Null becomes the empty string and any other object becomes its toString, so a field is
        // never null after a set.
        final String s = Objects.toString(o, "");

        switch (index) {
            case 0:
                sessionId = s;
                break;

            case 1:
                userName = s;
                break;

            case 2:
                application = s;
                break;

            case 3:
                hash = s;
                break;

            default:
                throw new IllegalArgumentException("DirectAssetsDataContract Failed to set a property - " +
                        "a property with the queried index '" + index + "' is absent");
        }
    }

    @Override
    public final int getPropertyCount() {
        // Must match the number of cases handled in the switches above.
        return 4;
    }
}
