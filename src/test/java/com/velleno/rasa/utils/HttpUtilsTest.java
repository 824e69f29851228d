/*
 * Checks that Cmd builds the request text of cmd 902 from method, path, channel and optional body,
 * and that HttpUtils gives -1 or an empty string when a reply lacks its parts.
 */
package com.velleno.rasa.utils;

import static org.junit.Assert.assertEquals;

import com.velleno.rasa.cmd.Cmd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cmd-902 requests the settings pages build, and how their replies are taken apart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {

    @Test
    public void buildsGetAndPutRequests() {
        // channel(2) fills the %1$d placeholder of the path.
        assertEquals("GET /Alarm/2/PolygonConfig",
                new Cmd("/Alarm/%1$d/PolygonConfig").get().channel(2).build());
        // A body follows the path after a blank line, and the percent sign in it is kept as text,
        // not read as a format code.
        assertEquals("PUT /Pictures/1/Motion\r\n\r\n<Motion>100%</Motion>",
                new Cmd("/Pictures/%d/Motion").put().channel(1).params("<Motion>100%</Motion>").build());
        // channelEnd appends the channel as a last path segment, for paths with no placeholder.
        assertEquals("GET /System/DeviceCap/3", new Cmd("/System/DeviceCap").get().channelEnd(3).build());
    }

    @Test
    public void readsTheCodeAndTheXmlOfAReply() {
        String reply = "HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\n\r\n"
                + "<ResponseStatus><statusCode>0</statusCode></ResponseStatus>\n";
        assertEquals(200, HttpUtils.getResponseCode(reply));
        assertEquals("<ResponseStatus><statusCode>0</statusCode></ResponseStatus>",
                HttpUtils.getResponseXML(reply));
        assertEquals("ResponseStatus", HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(reply)));
        assertEquals(401, HttpUtils.getResponseCode("HTTP/1.1 401 Unauthorized\r\n\r\n"));
    }

    @Test
    public void rejectsRepliesWithoutHeadOrBody() {
        assertEquals(-1, HttpUtils.getResponseCode("no newline"));
        // Without the blank line between head and body, no XML is returned.
        assertEquals("", HttpUtils.getResponseXML("HTTP/1.1 200 OK\r\n<a/>\n"));
    }
}
