/*
 * Drives the OSD and stream settings pages of DeviceConfigActivity against a camera whose configs
 * PPCS_APIs holds. It then checks the XML bodies of the command-902 PUTs the pages send and the
 * toast each save ends with. Each test seeds the configs with putConfig before opening the page,
 * because the page loads them on opening and the first assertion waits for a loaded value.
 * Validation failures are checked after clearReceived, so a null from sent902 shows that nothing
 * new reached the camera.
 */
package com.velleno.rasa.devicesettings;

import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.await902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.pick;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.sent902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OSD name and video encoding, from the device's settings rows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceImageTest {

    @Test
    public void osdNameIsLoadedThenSaved() {
        String did = "IOTB-800005-OSDAA";
        DeviceSettingsSupport.camera(did);
        PPCS_APIs.putConfig(did, "/Pictures/1/OSD", "<OSD Version=\"1.0\"><DisplayName><Enable>true</Enable><PosX>10</PosX>"
                + "<PosY>20</PosY><Name>Gate</Name></DisplayName><DisplayTime><Enable>false</Enable><PosX>300</PosX>"
                + "<PosY>20</PosY></DisplayTime></OSD>");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_OSD);
        EditText name = page.findViewById(R.id.frag_dev_osd_name);
        assertTrue(waitFor(() -> "Gate".equals(name.getText().toString())));

        name.setText("Garage");
        page.findViewById(R.id.frag_dev_osd_apply).performClick();
        // await902 polls for up to 3 s and returns null on timeout, hence the assertNotNull before
        // the body is searched; the body is also the message of each assertTrue, so a failure
        // prints it.
        String put = await902(did, "PUT /Pictures/1/OSD");
        assertNotNull(put);
        assertTrue(put, put.contains("<Name>Garage</Name>"));
        // The display-time block was not touched on the page, yet it is resent with its loaded
        // Enable false. It is written with a Version attribute, a line break and three spaces of
        // indentation.
        assertTrue(put, put.contains("<DisplayTime Version=\"1.0\">\n   <Enable>false</Enable>"));
        assertTrue(waitFor(() -> page.getString(R.string.modify_suc).equals(DeviceSettingsSupport.toast())));

        // An empty name is refused before anything is sent.
        PPCS_APIs.clearReceived();
        // A name of one space is refused just as an empty one would be, so the apply step looks
        // past whitespace.
        name.setText(" ");
        page.findViewById(R.id.frag_dev_osd_apply).performClick();
        assertEquals(page.getString(R.string.osd_name_is_empty), DeviceSettingsSupport.toast());
        assertNull(sent902(did, "PUT"));
    }

    @Test
    public void streamResolutionAndBitrateAreSaved() {
        String did = "IOTB-800006-STRAA";
        DeviceSettingsSupport.camera(did);
        PPCS_APIs.putConfig(did, "/Streams/1/1", "<StreamConfig Version=\"1.0\"><ID>1</ID><StreamType>VideoAndAudio</StreamType>"
                + "<VideoCodecType>H.264</VideoCodecType><ResolutionWidth>1920</ResolutionWidth><ResolutionHeigth>1080</ResolutionHeigth>"
                + "<FrameRate>2500</FrameRate><BitrateType>CBR</BitrateType><Bitrate>2048</Bitrate><FixedQuality>3</FixedQuality>"
                + "<keyFrameInterval>50</keyFrameInterval><Transport><RTSPURI>rtsp://cam/1</RTSPURI></Transport></StreamConfig>");
        // The capability lists two main-stream sizes, 1920x1080 and 1280x720, and the resolution
        // spinner gets one entry per item, hence a count of 2.
        PPCS_APIs.putConfig(did, "/Streams/1/CapabilityV2", "<StreamCapability><MainStreamCapabilityList>"
                + "<Item><ID>1</ID><ResolutionWidth>1920</ResolutionWidth><ResolutionHeigth>1080</ResolutionHeigth><MaxFrameRate>25</MaxFrameRate></Item>"
                + "<Item><ID>2</ID><ResolutionWidth>1280</ResolutionWidth><ResolutionHeigth>720</ResolutionHeigth><MaxFrameRate>25</MaxFrameRate></Item>"
                + "</MainStreamCapabilityList><CodecCapabilityList><streamCodecCapability><ID>1</ID><Codec>H.264</Codec></streamCodecCapability>"
                + "<streamCodecCapability><ID>2</ID><Codec>H.265</Codec></streamCodecCapability></CodecCapabilityList></StreamCapability>");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_STREAM);
        Spinner resolution = page.findViewById(R.id.frag_dev_stream_resolution);
        assertTrue(waitFor(() -> resolution.getCount() == 2));
        // The selection matches the loaded StreamConfig, whose width 1920 and height 1080 appear
        // as "1920*1080".
        assertEquals("1920*1080", resolution.getSelectedItem());

        // Position 1 is 1280*720; position 1 of the bitrate spinner is its custom mode, as the
        // reopened page confirms.
        pick(resolution, 1);
        pick(page.findViewById(R.id.frag_dev_stream_bitrate), 1);
        EditText custom = page.findViewById(R.id.frag_dev_stream_bitrate_cus_et);
        // Out of the main stream's 128-12288 Kbps: refused, nothing sent.
        custom.setText("20000");
        page.findViewById(R.id.frag_dev_stream_apply).performClick();
        assertEquals(page.getString(R.string.incorrect_custom_value), DeviceSettingsSupport.toast());
        assertNull(sent902(did, "PUT"));

        // 1000 lies within 128-12288, so this apply goes through.
        custom.setText("1000");
        page.findViewById(R.id.frag_dev_stream_apply).performClick();
        String put = await902(did, "PUT /Streams/1/1");
        assertNotNull(put);
        // The chosen size is written back in the loaded tags, including ResolutionHeigth as
        // spelled, and BitrateType keeps its loaded CBR.
        assertTrue(put, put.contains("<ResolutionWidth>1280</ResolutionWidth>\n<ResolutionHeigth>720</ResolutionHeigth>"));
        assertTrue(put, put.contains("<BitrateType>CBR</BitrateType>\n<Bitrate>1000</Bitrate>"));
        assertTrue(waitFor(() -> page.getString(R.string.modify_success).equals(DeviceSettingsSupport.toast())));

        // Reopened on the custom 1000, the page starts in custom mode; a preset picked there is what is sent.
        PPCS_APIs.clearReceived();
        // This time the page loads 1000, the value just saved, rather than the 2048 first stored,
        // so the camera's config now carries the PUT.
        DeviceConfigActivity again = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_STREAM);
        EditText customAgain = again.findViewById(R.id.frag_dev_stream_bitrate_cus_et);
        assertTrue(waitFor(() -> "1000".equals(customAgain.getText().toString())));
        Spinner mode = again.findViewById(R.id.frag_dev_stream_bitrate);
        assertEquals(1, mode.getSelectedItemPosition());
        pick(mode, 0);
        Spinner preset = again.findViewById(R.id.frag_dev_stream_bitrate_pre);
        // Position 0 of the mode spinner is the preset list, and position 5 there holds 2048.
        // After this switch the sent Bitrate must come from the preset, not from the 1000 still
        // typed in the custom field.
        pick(preset, 5);
        assertEquals("2048", preset.getSelectedItem());
        again.findViewById(R.id.frag_dev_stream_apply).performClick();
        put = await902(did, "PUT /Streams/1/1");
        assertNotNull(put);
        assertTrue(put, put.contains("<BitrateType>CBR</BitrateType>\n<Bitrate>2048</Bitrate>"));
    }
}
