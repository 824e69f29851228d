/*
 * Checks the wired network page: it shows the address and MAC the camera reports. After the
 * connection type is switched and the address fields are edited, the save sends a command-902 PUT
 * of the interface's IPAddress XML. That PUT carries the edited values with DHCP disabled, and the
 * page then toasts success.
 */
package com.velleno.rasa.devicesettings;

import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.await902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wired IP page loads the camera's address and saves a static one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceNetworkTest {

    @Test
    public void staticIpIsLoadedThenSavedToTheCamera() {
        String did = "IOTB-800001-NETAA";
        DeviceSettingsSupport.camera(did);
        // Command 703 is answered with a wired interface that has the same MAC as the stored
        // IPAddress config, so the MAC field shows it whichever of the two the page reads.
        PPCS_APIs.setReply(did, 703, (short) 0, "{\"result\":\"ok\",\"network\":[{\"type\":\"wire\",\"mac\":\"00:11:22:33:44:55\"}]}");
        PPCS_APIs.putConfig(did, "/Network/Interfaces/1/IPAddress", "<IPAddress Version=\"1.0\"><ipVersion>v4</ipVersion>"
                + "<ipAddress>192.168.1.20</ipAddress><SubnetMask>255.255.255.0</SubnetMask><Gateway>192.168.1.1</Gateway>"
                + "<MacAddress>00:11:22:33:44:55</MacAddress><IPAdaptive>false</IPAdaptive>"
                + "<DHCP><Enable>true</Enable><Status>ok</Status></DHCP>"
                + "<DNS><Enable>true</Enable><PrimaryDNS>8.8.8.8</PrimaryDNS><SecondaryDNS>8.8.4.4</SecondaryDNS></DNS></IPAddress>");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_NET);
        EditText ip = page.findViewById(R.id.frag_dev_net_ip_et);
        assertTrue(waitFor(() -> "192.168.1.20".equals(ip.getText().toString())));
        assertEquals("00:11:22:33:44:55", ((EditText) page.findViewById(R.id.frag_dev_net_mac_et)).getText().toString());

        ((Spinner) page.findViewById(R.id.frag_dev_net_type_sp)).setSelection(1);
        ip.setText("10.0.0.50");
        ((EditText) page.findViewById(R.id.frag_dev_net_gateway_et)).setText("10.0.0.1");
        ((EditText) page.findViewById(R.id.frag_dev_net_pridns_et)).setText("1.1.1.1");
        // Position 1 of the type spinner is the static mode. The spinner was moved with
        // setSelection alone, not pick, yet the PUT below carries DHCP Enable false, so the save
        // reads the spinner's position when it builds the body.
        page.findViewById(R.id.frag_net_save).performClick();

        String put = await902(did, "PUT /Network/Interfaces/1/IPAddress");
        assertNotNull(put);
        assertTrue(put, put.contains("<ipAddress>10.0.0.50</ipAddress>"));
        assertTrue(put, put.contains("<Gateway>10.0.0.1</Gateway>"));
        assertTrue(put, put.contains("<PrimaryDNS>1.1.1.1</PrimaryDNS>"));
        // Only the edited fields and the DHCP switch are checked; untouched values such as the
        // mask and the secondary DNS are not asserted.
        assertTrue(put, put.contains("<DHCP Version=\"1.0\">\n<Enable>false</Enable>"));
        assertTrue(waitFor(() -> page.getString(R.string.modify_suc).equals(DeviceSettingsSupport.toast())));
    }
}
