package parser;

import java.util.Vector;

import xml.Attribute;

/**
 * One event read by XmlPullReader: a start tag (64), an end tag (16), text (128) or the end of the
 * document (8), with the tag's local name, its text and its attributes as xml.Attribute.
 */
public class XmlEvent {
    public static final int START_TAG = 64;
    public static final int END_TAG = 16;
    public static final int TEXT = 128;
    public static final int END_DOCUMENT = 8;

    private final int type;
    private final String name;
    private final String text;
    private final Vector attributes;

    public int getType() {
        return type;
    }

    /**
     * The local part of the tag name: "stream:stream" gives "stream".
     */
    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public Vector getAttributes() {
        return attributes;
    }

    /**
     * The attribute with this local name, or null.
     */
    public Attribute getAttribute(String localName) {
        for (int i = 0; i < attributes.size(); i++) {
            Attribute a = (Attribute) attributes.elementAt(i);
            if (a.getLocalName().equals(localName)) return a;
        }
        return null;
    }

    XmlEvent(int type, String name, String text, Vector attributes) {
        this.type = type;
        this.name = name;
        this.text = text;
        this.attributes = attributes;
    }
}
