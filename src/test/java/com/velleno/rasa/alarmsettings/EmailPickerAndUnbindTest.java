/*
 * Checks the e-mail row of a camera whose capabilities report ShakingHead. With no sender bound it
 * opens a provider picker, and with a sender it opens an unbind page. openEmailRow seeds the
 * capabilities and e-mail config, then opens the row once its text matches. The picker test
 * follows the bind request and the result it passes back. The unbind test checks the cleared
 * config PUT to the camera.
 */
package com.velleno.rasa.alarmsettings;

import static com.velleno.rasa.alarmsettings.SettingsPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.EMAIL;
import com.velleno.rasa.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The e-mail row of a shaking-head camera opens the provider picker or, once bound, the unbind page. */
@RunWith(RobolectricTestRunner.class)
public class EmailPickerAndUnbindTest {
    /**
     * ShakingHead in the capabilities sends the e-mail row to the picker or unbind pages, not the
     * full e-mail form.
     */
    private static final String CAP = "<Device><FunctionList><ShakingHead>true</ShakingHead></FunctionList></Device>";

    /**
     * Builds a complete e-mail config in which only the server and sender vary.
     */
    private static String email(String server, String sender) {
        return "<EMail Version=\"1.0\"><Enable>true</Enable><SMTPServer>" + server + "</SMTPServer>"
                + "<SMTPPort>465</SMTPPort><SenderEmailAddress>" + sender + "</SenderEmailAddress>"
                + "<AttachedSnapshot>true</AttachedSnapshot><RefreshIntervals>60</RefreshIntervals><Topic>t</Topic>"
                + "<Message>m</Message><SMTPTLSConfig Version=\"1.0\"><SMTPTLS>on</SMTPTLS></SMTPTLSConfig>"
                + "<ReceiverList Version=\"1.0\"><Receiver Version=\"1.0\"><ID>1</ID>"
                + "<EmailAddress>me@mail.example</EmailAddress></Receiver></ReceiverList></EMail>";
    }

    /** Opens the e-mail row once it shows the sender, or "not bound" for an empty sender. */
    private static Activity openEmailRow(String did, String sender) {
        camera(did, 1).setStatus(1); // online: the settings screen asks for the capabilities and e-mail
        PPCS_APIs.putConfig(did, "/System/DeviceCap", CAP);
        // An empty sender goes with an empty server, the state the row shows as not bound.
        PPCS_APIs.putConfig(did, "/Network/Email", email(sender.isEmpty() ? "" : "smtp.mail.example", sender));
        // The row must show the not_bind string for an empty sender, or else the sender itself.
        return openRow(R.id.dev_set_email_layout,
                editor -> (sender.isEmpty() ? editor.getString(R.string.not_bind) : sender)
                        .equals(((TextView) editor.findViewById(R.id.dev_set_email_tv)).getText().toString()));
    }

    @Test
    public void pickerOpensBindModeForProviderAndRelaysTheBoundMailbox() {
        String did = "IOTB-700021-OUTLK";
        Activity picker = openEmailRow(did, "");
        idle();
        pause();
        // Choosing Gmail starts the bind page with tag tag_bind_email, type gmail and list
        // position 0.
        picker.findViewById(R.id.ll_gmail_email).performClick();
        ShadowActivity shadow = shadowOf(picker);
        Intent bind = shadow.getNextStartedActivity();
        assertEquals("tag_bind_email", bind.getStringExtra("tag"));
        assertEquals("gmail", bind.getStringExtra("type"));
        assertEquals(0, bind.getIntExtra("position", -1));

        EMAIL bound = new EMAIL();
        bound.senderAdd = "cam@gmail.example";
        // A RESULT_OK from the bind page carrying mEmail makes the picker finish and pass the same
        // mailbox on.
        shadow.receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra("mEmail", bound));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("cam@gmail.example", ((EMAIL) shadow.getResultIntent().getSerializableExtra("mEmail")).senderAdd);
    }

    @Test
    public void unbindShowsSenderAndClearsServerSenderAndReceivers() {
        String did = "IOTB-700022-UNBND";
        Activity page = openEmailRow(did, "cam@mail.example");
        idle();
        assertEquals("cam@mail.example", ((TextView) page.findViewById(R.id.tv_senderAdd)).getText().toString());

        pause();
        // Unbinding PUTs the config with server, sender and receiver all emptied.
        page.findViewById(R.id.bt_unbound).performClick();
        String xml = awaitPut(did, "/Network/Email");
        EMAIL saved = XmlUtils.parseEmail(xml);
        assertEquals("", saved.smtpServer);
        assertEquals("", saved.senderAdd);
        // The receiver element stays in the XML but is empty.
        assertTrue(xml.contains("<EmailAddress></EmailAddress>"));
        awaitToast(page, R.string.modify_suc);
        assertTrue(page.isFinishing());
        // The page then finishes with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
