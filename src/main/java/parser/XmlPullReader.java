package parser;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.Attribute;

/**
 * Pull reader over a character stream that may never end, such as an XMPP stream. Each call to
 * next() reads only as far as the event it returns. Namespace processing is off, so prefixed
 * names and xmlns declarations come through as written.
 */
public class XmlPullReader {
    private final KXmlParser parser = new KXmlParser();

    public XmlPullReader(Reader reader) throws XmlPullParserException {
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(reader);
    }

    /**
     * Blocks until the next start tag, end tag, text or end of document has been read.
     */
    public XmlEvent next() throws XmlPullParserException, IOException {
        switch (parser.next()) {
        case XmlPullParser.START_TAG:
            Vector attributes = new Vector();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String qname = parser.getAttributeName(i);
                int colon = qname.indexOf(':');
                attributes.addElement(new Attribute(colon < 0 ? null : qname.substring(0, colon),
                    qname.substring(colon + 1), parser.getAttributeValue(i)));
            }
            return new XmlEvent(XmlEvent.START_TAG, localName(), null, attributes);
        case XmlPullParser.END_TAG:
            return new XmlEvent(XmlEvent.END_TAG, localName(), null, new Vector());
        case XmlPullParser.TEXT:
            return new XmlEvent(XmlEvent.TEXT, null, parser.getText(), new Vector());
        default:
            return new XmlEvent(XmlEvent.END_DOCUMENT, null, null, new Vector());
        }
    }

    private String localName() {
        String qname = parser.getName();
        return qname.substring(qname.indexOf(':') + 1);
    }
}
