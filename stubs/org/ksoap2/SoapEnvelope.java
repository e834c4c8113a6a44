// Stand-in for ksoap2-android (not served by any registry): a SOAP 1.1 envelope that writes its
// header elements and body and reads a reply's body; SoapSerializationEnvelope fills in the body.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;
    public Element[] headerOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Reads a whole reply envelope; the parser must be namespace aware and stand before the root. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Header")) {
            skipElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, ENV, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, ENV, "Envelope");
    }

    /** Reads the Body's content; the parser stands on the Body start tag and ends on its end tag. */
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                && parser.getName().equals("Fault")) {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
            parser.nextTag();
        } else {
            while (parser.getEventType() == XmlPullParser.START_TAG) {
                bodyIn = readBodyElement(parser);
                parser.nextTag();
            }
        }
    }

    /** Reads one body element; this base class only skips it. */
    protected Object readBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        skipElement(parser);
        return null;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element element : headerOut) {
                element.write(writer);
            }
        }
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    /** Writes the body content; an Element in bodyOut is written as it stands. */
    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut instanceof Element) {
            ((Element) bodyOut).write(writer);
        }
    }

    /** Moves the parser from a start tag to its matching end tag. */
    static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
