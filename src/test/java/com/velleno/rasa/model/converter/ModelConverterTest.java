/*
 * Parses one polygon XML sample into the Gson model and into a JSON object, and turns a small JSON
 * object back into XML. Repeated Point elements become a list or a JSON array, and the root
 * element's attribute is kept as a key. Text values fill the model's int and boolean fields, and
 * booleans are accepted in upper or lower case.
 */
package com.velleno.rasa.model.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velleno.rasa.model.PolygonConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ModelConverter turns a camera's XML into the Gson models through the xml-to-json stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelConverterTest {

    /**
     * Three points and mixed-case booleans let one document test list building and case handling.
     */
    private static final String POLYGON = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<PolygonConfig Version=\"1.0\">\n"
            + "<ChannelID>2</ChannelID>\n"
            + "<Direction>in</Direction>\n"
            + "<PolygonLineNum>3</PolygonLineNum>\n"
            + "<Point><PosX>10</PosX><PosY>20</PosY></Point>\n"
            + "<Point><PosX>30</PosX><PosY>40</PosY></Point>\n"
            + "<Point><PosX>50</PosX><PosY>60</PosY></Point>\n"
            + "<PolygonUseful><UseForFaceDetect>FALSE</UseForFaceDetect>"
            + "<UseForMotionDetect>TRUE</UseForMotionDetect><UseForPeopleDetect>true</UseForPeopleDetect></PolygonUseful>\n"
            + "</PolygonConfig>";

    @Test
    public void xmlBecomesTheModel() {
        PolygonConfig config = ModelConverter.convertXml(POLYGON, PolygonConfig.class);
        assertNotNull(config);
        assertEquals(2, config.ChannelID);
        assertEquals("in", config.Direction);
        assertEquals(3, config.Point.size());
        assertEquals(50, config.Point.get(2).PosX);
        assertEquals(60, config.Point.get(2).PosY);
        // FALSE and TRUE in capitals read the same as lower-case true.
        assertEquals(false, config.PolygonUseful.UseForFaceDetect);
        assertEquals(true, config.PolygonUseful.UseForMotionDetect);
        assertEquals(true, config.PolygonUseful.UseForPeopleDetect);
    }

    @Test
    public void xmlToJsonKeepsTheRootAndItsAttributes() throws Exception {
        JSONObject json = ModelConverter.xmlToJsonObject(POLYGON);
        JSONObject root = json.getJSONObject("PolygonConfig");
        assertEquals("1.0", root.getString("Version"));
        // The three sibling Point elements become an array of length 3.
        assertEquals(3, root.getJSONArray("Point").length());

        String xml = ModelConverter.jsonToXml("{\"NTP\":{\"Enable\":\"true\",\"ServerName\":\"a&b\"}}");
        // Only the end is checked, so any header before the root is allowed, and the ampersand
        // must come out escaped.
        assertTrue(xml, xml.endsWith("<NTP><Enable>true</Enable><ServerName>a&amp;b</ServerName></NTP>"));
    }
}
