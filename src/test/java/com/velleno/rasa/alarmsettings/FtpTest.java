/*
 * Checks the FTP page, opened from the camera's settings rows. The test loads a config and checks
 * the server, content spinner and mode switch. An empty server must block the test request. The
 * test button then sends a request to /System/SendTestFTP, and save PUTs the new server, port,
 * content mask, mode and password.
 */
package com.velleno.rasa.alarmsettings;

import static com.velleno.rasa.alarmsettings.SettingsPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.FTP;
import com.velleno.rasa.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FTP page, opened from the camera's settings rows: load, refuse an empty server, test, save. */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    private static final String DID = "IOTB-700006-FTPUP";

    @Test
    public void loadsRefusesEmptyServerTestsAndSavesServer() {
        camera(DID, 1);
        // Content mask 10 and mode Active are the values checked against the controls.
        PPCS_APIs.putConfig(DID, "/Network/FTP", "<FTP Version=\"1.0\"><Enable>true</Enable><UserName>cam</UserName>"
                + "<IPAddress>ftp.old.example</IPAddress><Port>21</Port><TransferContentTypeMask>10</TransferContentTypeMask>"
                + "<FTPMode>Active</FTPMode><StorageDirectory>/up</StorageDirectory><Status>connect</Status></FTP>");
        Activity page = openRow(R.id.dev_set_ftp_layout);
        EditText server = page.findViewById(R.id.frag_dev_ftp_server_et);
        assertTrue("ftp loaded", waitFor(() -> "ftp.old.example".equals(server.getText().toString())));
        // Mask 10 loads as content position 1.
        assertEquals(1, ((Spinner) page.findViewById(R.id.frag_dev_ftp_content_sp)).getSelectedItemPosition());
        // Active mode shows as the switch off; switching it on saves Passive.
        assertFalse(((CompoundButton) page.findViewById(R.id.sb_frag_dev_ftp_model)).isChecked());

        // The password is typed here and must still be in the XML saved later.
        server.setText("");
        ((EditText) page.findViewById(R.id.frag_dev_ftp_pwd_et)).setText("secret");
        page.findViewById(R.id.frag_dev_ftp_test).performClick();
        awaitToast(page, R.string.input_required);
        // An empty server stops the FTP test before any request.
        assertFalse(sent(DID, "PUT /System/SendTestFTP"));

        server.setText("ftp.new.example");
        page.findViewById(R.id.frag_dev_ftp_test).performClick();
        awaitPut(DID, "/System/SendTestFTP");
        awaitToast(page, R.string.dev_ftp_senderFTPsuc);

        ((EditText) page.findViewById(R.id.frag_dev_ftp_port_et)).setText("2121");
        ((Spinner) page.findViewById(R.id.frag_dev_ftp_content_sp)).setSelection(2);
        ((CompoundButton) page.findViewById(R.id.sb_frag_dev_ftp_model)).setChecked(true);
        // Port 2121 and content position 2 are set, and position 2 saves as mask 11.
        page.findViewById(R.id.frag_dev_ftp_apply).performClick();
        String xml = awaitPut(DID, "/Network/FTP");
        FTP saved = XmlUtils.parseFTP(xml);
        assertTrue(saved.enable);
        assertEquals("ftp.new.example", saved.server);
        assertEquals("2121", saved.port);
        assertEquals("11", saved.contentMask);
        assertEquals("Passive", saved.mode);
        assertTrue(xml.contains("<Password>secret</Password>"));
        awaitToast(page, R.string.modify_suc);
        assertTrue(page.isFinishing());
    }
}
