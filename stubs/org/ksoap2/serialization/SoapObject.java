// Stand-in for ksoap2-android (not served by any registry): an element with named child
// properties, kept in document order, read by name or by index.
package org.ksoap2.serialization;

import java.util.Hashtable;
import java.util.Vector;

public class SoapObject implements KvmSerializable {
    protected String namespace;
    protected String name;
    protected Vector<PropertyInfo> properties = new Vector<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.addElement(info);
        return this;
    }

    public SoapObject addProperty(String namespace, String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.namespace = namespace;
        info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        info.setValue(value);
        return addProperty(info);
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public Object getProperty(int index) {
        return properties.elementAt(index).getValue();
    }

    @Override
    public void setProperty(int index, Object value) {
        properties.elementAt(index).setValue(value);
    }

    @Override
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
        PropertyInfo source = properties.elementAt(index);
        info.name = source.name;
        info.namespace = source.namespace;
        info.type = source.type;
        info.setValue(source.getValue());
    }

    public boolean hasProperty(String name) {
        return indexOf(name) >= 0;
    }

    /** The value of the first property with this name (null for a nil element); throws when absent. */
    public Object getProperty(String name) {
        return getProperty(requireIndex(name));
    }

    /** Like getProperty(String), as text; throws when absent. */
    public String getPropertyAsString(String name) {
        return getProperty(requireIndex(name)).toString();
    }

    /** The value, or null when there is no such property. */
    public Object getPropertySafely(String name) {
        int index = indexOf(name);
        return index < 0 ? null : getProperty(index);
    }

    /** The value as text; "" when absent or nil. */
    public String getPropertySafelyAsString(String name) {
        Object value = getPropertySafely(name);
        return value == null ? "" : value.toString();
    }

    /** The text of a primitive property; "" when it is nil or an object; throws when absent. */
    public String getPrimitivePropertyAsString(String name) {
        return primitiveText(getProperty(requireIndex(name)));
    }

    /** The text of a primitive property; "" when absent, nil or an object. */
    public String getPrimitivePropertySafelyAsString(String name) {
        return primitiveText(getPropertySafely(name));
    }

    private static String primitiveText(Object value) {
        return value == null || value instanceof SoapObject ? "" : value.toString();
    }

    private int indexOf(String name) {
        for (int i = 0; i < properties.size(); i++) {
            if (name.equals(properties.elementAt(i).name)) {
                return i;
            }
        }
        return -1;
    }

    private int requireIndex(String name) {
        int index = indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return index;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            text.append(info.name).append('=').append(info.getValue()).append("; ");
        }
        return text.append('}').toString();
    }
}
