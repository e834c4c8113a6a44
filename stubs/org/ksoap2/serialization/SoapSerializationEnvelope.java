// Stand-in for ksoap2-android (not served by any registry): writes bodyOut (a SoapObject whose
// properties may be KvmSerializable objects, lists or plain values) as XML and reads a reply body
// into SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the body element in its own default namespace, the way .NET services expect it. */
    public boolean dotNet;
    /** Writes no xsi:type attributes. */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The reply's result: null for an empty body element, its one child's value, or a Vector of the
     * values of several children. Throws the SoapFault the reply carried.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof KvmSerializable)) {
            return null;
        }
        KvmSerializable body = (KvmSerializable) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> values = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            values.add(body.getProperty(i));
        }
        return values;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            super.writeBody(writer);
            return;
        }
        SoapObject body = (SoapObject) bodyOut;
        if (dotNet) {
            writer.setPrefix("", body.namespace);
        }
        writer.startTag(body.namespace, body.name);
        writeProperties(writer, body, body.namespace);
        writer.endTag(body.namespace, body.name);
    }

    private void writeProperties(XmlSerializer writer, KvmSerializable object, String parentNamespace)
            throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(i, new Hashtable(), info);
            String namespace = info.namespace == null ? parentNamespace : info.namespace;
            writeElement(writer, namespace, info.name, object.getProperty(i));
        }
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value)
            throws IOException {
        writer.startTag(namespace, name);
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else if (value instanceof KvmSerializable) {
            writeProperties(writer, (KvmSerializable) value, namespace);
        } else {
            writer.text(value.toString());
        }
        writer.endTag(namespace, name);
    }

    /** Reads the body's element (e.g. OpResponse) into a SoapObject. */
    @Override
    protected Object readBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        return read(parser);
    }

    /**
     * Reads the element the parser stands on: nil gives null, child elements a SoapObject, text
     * alone a SoapPrimitive, an empty element an empty SoapObject.
     */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = new SoapObject(namespace, name);
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String childNamespace = parser.getNamespace();
                String childName = parser.getName();
                object.addProperty(childNamespace, childName, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (nil) {
            return null;
        }
        if (object.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(namespace, name, text.toString());
        }
        return object;
    }
}
