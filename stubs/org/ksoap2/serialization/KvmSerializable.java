// Stand-in for ksoap2-android (not served by any registry): an object written as an element with
// one child element per indexed property.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills in name, namespace and type of the property at the index. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
