// Stand-in for the xml-to-json library (fr.arnaudguyon.xmltojsonlib), which is not served here:
// a small XML -> JSON converter with the members the app calls, built on org.json and Android's
// XmlPullParser.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Converts an XML document to a JSONObject keyed by the root element's name. An element with
 * neither attributes nor child elements becomes its text (a string, "" when empty); otherwise an
 * object holding its attributes, its children and, when it has text, the text under "content".
 * Repeated sibling names become an array. Values stay strings.
 * Example: {@code <A Version="1.0"><B>1</B><B>2</B><C/></A>} gives
 * {@code {"A":{"Version":"1.0","B":["1","2"],"C":""}}}.
 */
public class XmlToJson {

    private static final String CONTENT = "content";
    private static final String DEFAULT_INDENT = "   ";

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    /**
     * The converted document, or null when the XML could not be read.
     */
    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json == null ? null : json.toString();
    }

    public String toFormattedString() {
        return toFormattedString(DEFAULT_INDENT);
    }

    public String toFormattedString(String indent) {
        if (json == null) {
            return null;
        }
        try {
            return json.toString(indent == null ? 0 : indent.length());
        } catch (JSONException e) {
            return json.toString();
        }
    }

    public static class Builder {
        private final String xml;

        public Builder(String xmlSource) {
            this.xml = xmlSource;
        }

        public XmlToJson build() {
            return new XmlToJson(convert(xml));
        }
    }

    private static JSONObject convert(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            JSONObject root = new JSONObject();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                root.put(name, readElement(parser));
            }
            return root;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the element the parser stands on, up to and including its end tag.
     */
    private static Object readElement(XmlPullParser parser) throws Exception {
        JSONObject obj = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            obj.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                add(obj, name, readElement(parser));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
            event = parser.next();
        }
        String content = text.toString().trim();
        if (!hasChildren && obj.length() == 0) {
            return content;
        }
        if (content.length() > 0) {
            obj.put(CONTENT, content);
        }
        return obj;
    }

    private static void add(JSONObject obj, String name, Object value) throws JSONException {
        Object old = obj.opt(name);
        if (old == null) {
            obj.put(name, value);
        } else if (old instanceof JSONArray) {
            ((JSONArray) old).put(value);
        } else {
            JSONArray array = new JSONArray();
            array.put(old);
            array.put(value);
            obj.put(name, array);
        }
    }
}
