/*
 * Builds an in-memory element tree from an XML stream using the kXML pull parser. parse moves the
 * parser to the root start tag, and read then consumes one element per call, recursing for each
 * nested start tag. Each node keeps its tag, its attributes in a Hashtable, its children in order
 * and its own direct text. Any parse or I/O failure surfaces as an IllegalArgumentException, and
 * the stream goes to Browser.closeQuietly whether parsing succeeds or fails.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** An element of a parsed .wxs layout: its tag, trimmed text, attributes and child elements. */
public final class XmlNode {
    String tag = null;
    String text = null;
    private final Hashtable attributes = new Hashtable();
    private final Vector children = new Vector();

    public static XmlNode parse(InputStream in) {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(in, null);
            // nextTag skips the prolog and whitespace and throws unless the first significant
            // event is a start tag, so read always begins on START_TAG.
            parser.nextTag();
            return read(parser);
        } catch (Exception e) {
            throw new IllegalArgumentException("xml err: " + e);
        } finally {
            Browser.closeQuietly(in);
        }
    }

    private static XmlNode read(KXmlParser parser) throws XmlPullParserException, IOException {
        XmlNode node = new XmlNode();
        node.tag = parser.getName();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuffer text = new StringBuffer();
        int type;
        // The recursive call consumes each child up to its own END_TAG, so the END_TAG that stops
        // this loop belongs to this element; other event types are ignored.
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                node.children.addElement(read(parser));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Only text directly inside this element is kept, with pieces joined across children: "<a>
        // x <b/>y </a>" gives " x y ", trimmed to "x y".
        node.text = text.toString().trim();
        return node;
    }

    public final String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    public final String getName() {
        return getAttribute("name");
    }

    public final Enumeration children() {
        return children.elements();
    }
}
