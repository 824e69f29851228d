/*
 * Checks the e-mail alarm page, opened from the camera's settings rows. The test loads a full
 * e-mail config and checks the server, port and TLS spinner. Two bad inputs, an empty server and a
 * malformed receiver, must each give a toast and send no PUT. A valid form is then saved, checking
 * the server, port and receiver.
 */
package com.velleno.rasa.alarmsettings;

import static com.velleno.rasa.alarmsettings.SettingsPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.EMAIL;
import com.velleno.rasa.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The e-mail alarm page, opened from the camera's settings rows. */
@RunWith(RobolectricTestRunner.class)
public class EmailAlarmTest {
    private static final String DID = "IOTB-700002-EMAIL";
    /**
     * SMTPTLS on with port 2525, which is not the mode's default, so the port must survive the
     * load.
     */
    private static final String LOADED = "<EMail Version=\"1.0\"><Enable>true</Enable>"
            + "<SMTPServer>smtp.old.example</SMTPServer><SMTPPort>2525</SMTPPort>"
            + "<SenderEmailAddress>cam@old.example</SenderEmailAddress><AttachedSnapshot>false</AttachedSnapshot>"
            + "<RefreshIntervals>60</RefreshIntervals><Topic>t</Topic><Message>m</Message>"
            + "<SMTPTLSConfig Version=\"1.0\"><SMTPTLS>on</SMTPTLS></SMTPTLSConfig>"
            + "<ReceiverList Version=\"1.0\"><Receiver Version=\"1.0\"><ID>1</ID>"
            + "<EmailAddress>me@old.example</EmailAddress></Receiver></ReceiverList></EMail>";

    @Test
    public void keepsLoadedPortRefusesEmptyServerAndSavesServerPortReceiver() {
        camera(DID, 1);
        PPCS_APIs.putConfig(DID, "/Network/Email", LOADED);
        Activity page = openRow(R.id.dev_set_email_layout);
        EditText server = page.findViewById(R.id.frag_dev_mail_server_tv);
        EditText port = page.findViewById(R.id.frag_dev_email_port_tv);
        Spinner tls = page.findViewById(R.id.frag_dev_email_encript_sp);
        assertTrue("e-mail loaded", waitFor(() -> "smtp.old.example".equals(server.getText().toString())));
        idle();
        // TLS on loads as position 1 of the encryption spinner.
        assertEquals(1, tls.getSelectedItemPosition());
        // a port other than the mode's default survives the load (DeviceEmailFragment slip)
        assertEquals("2525", port.getText().toString());

        // An empty server is refused before any request, with input_required.
        server.setText("");
        page.findViewById(R.id.frag_dev_email_apply).performClick();
        awaitToast(page, R.string.input_required);
        assertFalse(sent(DID, "PUT /Network/Email"));

        server.setText("smtp.new.example");
        port.setText("1025");
        ((EditText) page.findViewById(R.id.frag_dev_mail_address1)).setText("bad address");
        // With server and port valid, the malformed receiver "bad address" still blocks the PUT,
        // with email_fmt_error.
        page.findViewById(R.id.frag_dev_email_apply).performClick();
        awaitToast(page, R.string.email_fmt_error);
        assertFalse(sent(DID, "PUT /Network/Email"));

        ((EditText) page.findViewById(R.id.frag_dev_mail_address1)).setText("alarm@new.example");
        // Once the receiver is valid, the save goes through with the new server and port.
        page.findViewById(R.id.frag_dev_email_apply).performClick();
        EMAIL saved = XmlUtils.parseEmail(awaitPut(DID, "/Network/Email"));
        assertEquals("smtp.new.example", saved.smtpServer);
        assertEquals("1025", saved.smtpPort);
        // The receiver is read back from the config now stored for the camera.
        assertTrue(PPCS_APIs.getConfig(DID, "/Network/Email").contains("<EmailAddress>alarm@new.example</EmailAddress>"));
        awaitToast(page, R.string.modify_suc);
    }
}
