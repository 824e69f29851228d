package com.velleno.rasa.devicesettings;

import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.await902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device info, image flip and camera PTZ speed, from the device's settings rows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBasicsTest {

    @Test
    public void infoShowsModelVersionAndTheWirelessAddress() {
        String did = "IOTB-800011-INFAA";
        DeviceSettingsSupport.camera(did);
        PPCS_APIs.setReply(did, 200, (short) 0, "{\"result\":\"ok\",\"version\":\"V3.1.2\",\"model\":\"IPC-X1\"}");
        PPCS_APIs.setReply(did, 502, (short) 0, "{\"result\":\"ok\",\"netcardType\":\"wifi\",\"apMode\":\"unknown\"}");
        // Two interfaces, with netcardType wifi in command 502's reply; the page must show the
        // wireless entry's .30 and its MAC, not the wire entry's .20.
        PPCS_APIs.setReply(did, 703, (short) 0, "{\"result\":\"ok\",\"network\":["
                + "{\"type\":\"wire\",\"ip\":\"192.168.1.20\",\"mac\":\"00:11:22:33:44:55\"},"
                + "{\"type\":\"wireless\",\"ip\":\"192.168.1.30\",\"mac\":\"66:77:88:99:AA:BB\",\"netmask\":\"255.255.255.0\",\"gw\":\"192.168.1.1\",\"dns1\":\"8.8.8.8\"}]}");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_INFO);
        TextView ip = page.findViewById(R.id.frag_dev_info_ip);
        // Once the IP shows, the remaining fields are read without further waiting.
        assertTrue(waitFor(() -> "192.168.1.30".equals(ip.getText().toString())));
        assertEquals("IPC-X1", ((TextView) page.findViewById(R.id.frag_dev_info_model)).getText().toString());
        assertEquals("V3.1.2", ((TextView) page.findViewById(R.id.frag_dev_info_version)).getText().toString());
        assertEquals("66:77:88:99:AA:BB", ((TextView) page.findViewById(R.id.frag_dev_info_mac)).getText().toString());
        // No reply carries a name, so this one comes from the device record.
        assertEquals("Front door", ((TextView) page.findViewById(R.id.frag_dev_info_name)).getText().toString());
    }

    @Test
    public void flipIsLoadedAndAChangeIsSent() throws Exception {
        String did = "IOTB-800012-MIRAA";
        DeviceSettingsSupport.camera(did);
        PPCS_APIs.setReply(did, 210, (short) 0, "{\"result\":\"ok\",\"mode\":\"up-down\"}");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_MIRROR);
        Switch upDown = page.findViewById(R.id.frag_dev_mirror_up_down);
        // The up-down switch loads checked from mode up-down in command 210's reply.
        assertTrue(waitFor(upDown::isChecked));

        ((Switch) page.findViewById(R.id.frag_dev_mirror_left_right)).setChecked(true);
        // Switching the other flip off goes first; the last mode the camera gets is the new one.
        assertTrue(waitFor(() -> lastFlip(did).contains("\"mode\":\"left-right\"")));
        assertTrue(waitFor(() -> page.getString(R.string.modify_suc).equals(DeviceSettingsSupport.toast())));
    }

    private static String lastFlip(String did) {
        // Starts empty so contains() works before any command 211 arrives; each later 211
        // overwrites it, leaving the last one.
        String body = "";
        for (PPCS_APIs.Command c : PPCS_APIs.received(did)) {
            if (c.id == 211) {
                body = c.body;
            }
        }
        return body;
    }

    @Test
    public void flipPageClosesWhenTheCameraCannotFlip() {
        String did = "IOTB-800013-MIRBB";
        DeviceSettingsSupport.camera(did);
        // Result unsupport instead of ok, with no mode.
        PPCS_APIs.setReply(did, 210, (short) 0, "{\"result\":\"unsupport\"}");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_MIRROR);
        // The page finishes on its own, and its last toast is the unsupported message.
        assertTrue(waitFor(page::isFinishing));
        assertEquals(page.getString(R.string.mirror_toast_unsupport), DeviceSettingsSupport.toast());
    }

    @Test
    public void ptzSpeedIsLoadedAndTheTappedOneSaved() {
        String did = "IOTB-800014-PTZAA";
        DeviceInfo dev = DeviceSettingsSupport.camera(did);
        // Speed 5 is stored, with PELCO-D as the only protocol in the list.
        PPCS_APIs.putConfig(did, "/PTZ/1/Config", "<PTZConfigChannel Version=\"1.0\"><Enable>true</Enable><Address>1</Address>"
                + "<Bitrate>9600</Bitrate><Protocol>PELCO-D</Protocol><Speed>5</Speed><PTZProtocolList><ProtocolCount>1</ProtocolCount>"
                + "<PTZProtocol><ProtocolName>PELCO-D</ProtocolName></PTZProtocol></PTZProtocolList></PTZConfigChannel>");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_PTZ_CGI);
        // The marker beside speed 5 shows once the config has been loaded.
        assertTrue(waitFor(() -> page.findViewById(R.id.dev_set_ptz_speed_5_iv).getVisibility() == View.VISIBLE));

        page.findViewById(R.id.dev_set_ptz_speed_8).performClick();
        // await902 returns the body sent for the PTZ config PUT, or null, checked next.
        String put = await902(did, "PUT /PTZ/1/Config");
        assertNotNull(put);
        assertTrue(put, put.contains("<Speed>8</Speed>"));
        assertTrue(waitFor(() -> page.findViewById(R.id.dev_set_ptz_speed_8_iv).getVisibility() == View.VISIBLE));
        // The new speed also lands in the device record and in default preferences under
        // ptz_speed_cgi; the default 0 makes a missing entry fail.
        assertEquals(8, dev.ptzSpeed);
        assertEquals(8, PreferenceManager.getDefaultSharedPreferences(page).getInt("ptz_speed_cgi", 0));
    }
}
