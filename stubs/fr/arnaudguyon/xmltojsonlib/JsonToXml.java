// Stand-in for the xml-to-json library (fr.arnaudguyon.xmltojsonlib), which is not served here:
// a small JSON -> XML converter with the members the app calls, built on org.json.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The reverse of XmlToJson: each key becomes an element, an array repeats its element, a
 * "content" key becomes the element's text. Text is escaped. A JSON object with several keys at
 * the top gives several top-level elements, as the JSON asks.
 * Example: {@code {"A":{"B":["1","2"],"C":"x"}}} gives
 * {@code <?xml version="1.0" encoding="utf-8"?><A><B>1</B><B>2</B><C>x</C></A>}.
 */
public class JsonToXml {

    private static final String CONTENT = "content";
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private final String xml;

    private JsonToXml(String xml) {
        this.xml = xml;
    }

    /**
     * The XML with its header, or null when the JSON could not be read.
     */
    @Override
    public String toString() {
        return xml;
    }

    public String toFormattedString() {
        return xml;
    }

    public static class Builder {
        private JSONObject json;

        public Builder(String jsonSource) {
            try {
                json = new JSONObject(jsonSource);
            } catch (JSONException | NullPointerException e) {
                json = null;
            }
        }

        public Builder(JSONObject jsonObject) {
            json = jsonObject;
        }

        public JsonToXml build() {
            if (json == null) {
                return new JsonToXml(null);
            }
            StringBuilder sb = new StringBuilder(HEADER);
            try {
                writeObjectBody(sb, json);
            } catch (JSONException e) {
                return new JsonToXml(null);
            }
            return new JsonToXml(sb.toString());
        }
    }

    private static void writeObjectBody(StringBuilder sb, JSONObject obj) throws JSONException {
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (CONTENT.equals(key)) {
                sb.append(escape(String.valueOf(obj.get(key))));
            } else {
                writeValue(sb, key, obj.get(key));
            }
        }
    }

    private static void writeValue(StringBuilder sb, String name, Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                writeValue(sb, name, array.get(i));
            }
            return;
        }
        sb.append('<').append(name).append('>');
        if (value instanceof JSONObject) {
            writeObjectBody(sb, (JSONObject) value);
        } else if (value != null && value != JSONObject.NULL) {
            sb.append(escape(String.valueOf(value)));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
