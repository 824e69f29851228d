/*
 * Checks XmlUtils against cmd 902 reply bodies, and PutXMLString against the bodies the settings
 * pages send. Each read test wraps XML in reply(), takes the body back out with
 * HttpUtils.getResponseXML and parses it. The stream and time tests then change fields and build
 * the PUT text, and the stream test parses that text again to show the change survives a round
 * trip. Parsed values stay strings throughout, numbers and booleans included. The last test swaps
 * a static host field and restores it in a finally block.
 */
package com.velleno.rasa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.model.xmlconfig.STREAMS;
import com.velleno.rasa.model.xmlconfig.TIME_NTP;
import com.velleno.rasa.model.xmlconfig.UPDATE_FIRMWARE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * The camera answers cmd 902 with an HTTP-like text whose body is XML; XmlUtils reads it and
 * PutXMLString writes what a settings page sends back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlUtilsTest {

    /** A cmd 902 reply as the camera sends it: status line, headers, blank line, XML, newline. */
    private static String reply(String xml) {
        // The status line, headers and blank line come first, so getResponseXML has a head to
        // skip.
        return "HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\n\r\n"
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml + "\n";
    }

    @Test
    public void readsResponseStatusOfAPut() {
        String http = reply("<ResponseStatus Version=\"1.0\">\n"
                + "<requestURL>/Streams/1/1</requestURL>\n"
                + "<statusCode>0</statusCode>\n"
                + "<statusString>OK</statusString>\n"
                + "</ResponseStatus>");

        // The code comes from the status line, 200 here.
        assertEquals(200, HttpUtils.getResponseCode(http));
        String xml = HttpUtils.getResponseXML(http);
        assertEquals("ResponseStatus", HttpUtils.getHttpXmlInfo(xml));
        // The status code is kept as the text "0", not converted to a number.
        RESPONSESTATUS status = XmlUtils.parseResponse(xml);
        assertNotNull(status);
        assertEquals("/Streams/1/1", status.requestURL);
        assertEquals("0", status.statusCode);

        // Another root is not a ResponseStatus.
        assertNull(XmlUtils.parseResponse("<StreamConfig Version=\"1.0\"><ID>1</ID></StreamConfig>"));
    }

    @Test
    public void readsStreamConfigAndWritesItBackWithTheNewValues() {
        String http = reply("<StreamConfig Version=\"1.0\">\n"
                + "<ID>1</ID>\n"
                + "<StreamType>MainStream</StreamType>\n"
                + "<VideoCodecType>H.264</VideoCodecType>\n"
                + "<ResolutionWidth>1920</ResolutionWidth>\n"
                + "<ResolutionHeigth>1080</ResolutionHeigth>\n"
                + "<FrameRate>2500</FrameRate>\n"
                + "<BitrateType>CBR</BitrateType>\n"
                + "<Bitrate>2048</Bitrate>\n"
                + "<FixedQuality>High</FixedQuality>\n"
                + "<keyFrameInterval>50</keyFrameInterval>\n"
                + "<Transport Version=\"1.0\">\n<RTSPURI>rtsp://cam/live/ch1</RTSPURI>\n</Transport>\n"
                + "</StreamConfig>");

        STREAMS.StreamConfig config = XmlUtils.parseSTREAMSConfig(HttpUtils.getResponseXML(http));
        assertNotNull(config);
        assertEquals("1", config.ID);
        assertEquals("MainStream", config.StreamType);
        assertEquals("H.264", config.VideoCodecType);
        assertEquals("1920", config.ResolutionWidth);
        assertEquals("1080", config.ResolutionHeigth);
        assertEquals("2500", config.FrameRate);
        assertEquals("CBR", config.BitrateType);
        assertEquals("2048", config.Bitrate);
        assertEquals("High", config.FixedQuality);
        assertEquals("50", config.keyFrameInterval);
        // The RTSPURI element nested inside Transport lands in the flat Transport_RTSPURI field.
        assertEquals("rtsp://cam/live/ch1", config.Transport_RTSPURI);

        // The stream page changes resolution and bitrate, then sends the PUT body.
        config.ResolutionWidth = "1280";
        config.ResolutionHeigth = "720";
        config.Bitrate = "1024";
        // getStreamXml builds the body from the config object, so the three values changed above
        // appear alongside the untouched ones.
        String put = PutXMLString.getStreamXml(config);
        // The body starts with the root element and its Version attribute, then ID, one element
        // per line.
        assertTrue(put, put.startsWith("<StreamConfig Version=\"1.0\">\n<ID>1</ID>\n"));
        assertTrue(put, put.contains("<ResolutionWidth>1280</ResolutionWidth>\n<ResolutionHeigth>720</ResolutionHeigth>"));
        assertTrue(put, put.contains("<Bitrate>1024</Bitrate>"));

        // What the camera reads from that body is what the page set.
        STREAMS.StreamConfig back = XmlUtils.parseSTREAMSConfig(put);
        // Parsing the PUT body with the same reader shows that the new values, the unchanged
        // FrameRate and the RTSP address all survive.
        assertEquals("1280", back.ResolutionWidth);
        assertEquals("720", back.ResolutionHeigth);
        assertEquals("1024", back.Bitrate);
        assertEquals("2500", back.FrameRate);
        assertEquals("rtsp://cam/live/ch1", back.Transport_RTSPURI);
    }

    @Test
    public void readsStreamCapabilities() {
        String xml = HttpUtils.getResponseXML(reply("<StreamCapability Version=\"1.0\">\n"
                + "<MainStreamCapabilityList>\n"
                + "<MainStreamCapability>\n"
                + "<ID>1</ID><ResolutionWidth>1920</ResolutionWidth><ResolutionHeigth>1080</ResolutionHeigth>"
                + "<MaxFrameRate>25</MaxFrameRate>\n"
                + "<SubStreamCapabilityList>\n"
                + "<SubStreamCapability><ID>1</ID><ResolutionWidth>640</ResolutionWidth>"
                + "<ResolutionHeigth>360</ResolutionHeigth><MaxFrameRate>25</MaxFrameRate></SubStreamCapability>\n"
                + "<SubStreamCapability><ID>2</ID><ResolutionWidth>320</ResolutionWidth>"
                + "<ResolutionHeigth>180</ResolutionHeigth><MaxFrameRate>15</MaxFrameRate></SubStreamCapability>\n"
                + "</SubStreamCapabilityList>\n"
                + "</MainStreamCapability>\n"
                + "</MainStreamCapabilityList>\n"
                + "<CodecCapabilityList>\n"
                + "<streamCodecCapability><ID>1</ID><Codec>H.264</Codec></streamCodecCapability>\n"
                + "<streamCodecCapability><ID>2</ID><Codec>H.265</Codec></streamCodecCapability>\n"
                + "</CodecCapabilityList>\n"
                + "</StreamCapability>"));

        // parseSTREAMS puts one map per MainStreamCapability in capList, with that main stream
        // under "main" and its sub streams under "sub".
        STREAMS streams = XmlUtils.parseSTREAMS(xml);
        assertNotNull(streams);
        assertEquals(1, streams.capList.size());
        Map<String, List<STREAMS.Capability>> first = streams.capList.get(0);
        assertEquals("1920", first.get("main").get(0).ResolutionWidth);
        assertEquals("1080", first.get("main").get(0).ResolutionHeigth);
        assertEquals("25", first.get("main").get(0).MaxFrameRate);
        // Sub streams keep their document order, so index 1 is the 320-wide one.
        assertEquals(2, first.get("sub").size());
        assertEquals("320", first.get("sub").get(1).ResolutionWidth);
        assertEquals("15", first.get("sub").get(1).MaxFrameRate);
        // A key such as "sec" is absent, not mapped to an empty list, when the XML has no list for
        // it.
        assertFalse(first.containsKey("sec"));
        // codecList is filled from CodecCapabilityList in document order.
        assertEquals(2, streams.codecList.size());
        assertEquals("H.265", streams.codecList.get(1).Codec);
    }

    @Test
    public void readsNtpAndBuildsTheTimePagePut() {
        TIME_NTP ntp = XmlUtils.parseNTP(HttpUtils.getResponseXML(reply("<NTP Version=\"1.0\">\n"
                + "<Enable>true</Enable>\n<ServerName>pool.ntp.org</ServerName>\n"
                + "<TimeZone>CST-08:00:00</TimeZone>\n<TimeSyncInterval>60</TimeSyncInterval>\n</NTP>")));
        assertNotNull(ntp);
        assertEquals("true", ntp.Enable);
        assertEquals("pool.ntp.org", ntp.ServerName);
        assertEquals("CST-08:00:00", ntp.TimeZone);
        assertEquals("60", ntp.TimeSyncInterval);

        ntp.ServerName = "time.windows.com";
        ntp.TimeZone = "CST-01:00:00";
        // The NTP body is compared whole: the elements in the order Enable, ServerName, TimeZone,
        // TimeSyncInterval, each on its own line, with no trailing newline and with the edited
        // server and zone in place.
        assertEquals("<NTP Version=\"1.0\">\n"
                + "<Enable>true</Enable>\n"
                + "<ServerName>time.windows.com</ServerName>\n"
                + "<TimeZone>CST-01:00:00</TimeZone>\n"
                + "<TimeSyncInterval>60</TimeSyncInterval>\n"
                + "</NTP>", PutXMLString.getTimeNTPXml(ntp));
    }

    @Test
    public void readsTheFirmwareListWithItsNotes() {
        // This firmware list is parsed from bare XML with no HTTP head. Its Desc holds escaped
        // markup, which the parser unescapes and splits into the langCn and langEn notes.
        List<UPDATE_FIRMWARE> list = XmlUtils.parseFirmwares("<FirmwareList Version=\"1.0\">"
                + "<Firmware><Name>fw_a.bin</Name><Version>V2.1.0</Version><TotalSize>4194304</TotalSize>"
                + "<Desc>&lt;langCn&gt;cn notes&lt;/langCn&gt;&lt;langEn&gt;en notes&lt;/langEn&gt;</Desc></Firmware>"
                + "</FirmwareList>");
        assertEquals(1, list.size());
        UPDATE_FIRMWARE fw = list.get(0);
        assertEquals("fw_a.bin", fw.Name);
        assertEquals("V2.1.0", fw.Version);
        assertEquals("4194304", fw.TotalSize);
        assertEquals("cn notes", fw.langCn);
        assertEquals("en notes", fw.langEn);
    }

    @Test
    public void cloudStorageBodyNamesTheStoreHost() {
        // OBS_SERVER_IP_STORE is a static field shared by every test in the process, so it is
        // saved here and put back in finally, even when an assertion fails.
        String old = ObsServerApi.OBS_SERVER_IP_STORE;
        try {
            ObsServerApi.OBS_SERVER_IP_STORE = "http://127.0.0.1:8091";
            // getDeviceIdXml reads the store host at call time, which is why the field is set
            // first.
            String xml = XmlUtils.getDeviceIdXml("dev42");
            assertTrue(xml, xml.contains("<DeviceID>dev42</DeviceID>"));
            assertTrue(xml, xml.contains("<DomainName>http://127.0.0.1:8091</DomainName>"));
        } finally {
            ObsServerApi.OBS_SERVER_IP_STORE = old;
        }
    }
}
