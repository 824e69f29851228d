/*
 * Checks four alarm pages of a camera's settings: linkage, alarm sound, alarm snapshot count and
 * exception alarms. Each test seeds the camera's config with PPCS_APIs.putConfig before the page
 * opens. It waits for the loaded values to show, changes some controls and presses save. Then it
 * parses the XML the page PUT back to the same path and waits for the page's toast. Child pickers
 * are built from the intents the page starts, and their results are handed back with
 * receiveResult.
 */
package com.velleno.rasa.alarmsettings;

import static com.velleno.rasa.alarmsettings.SettingsPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AlarmAudioSetActivity;
import com.velleno.rasa.model.xmlconfig.ALARM_AUDIO;
import com.velleno.rasa.model.xmlconfig.EXCEPTION;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Linkage, alarm sound, alarm snapshot count and exception alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPagesTest {
    /**
     * Each trigger row holds its own toggle with the shared id param_switch, so the row is found
     * first and the toggle looked up inside it.
     */
    private static CompoundButton sw(Activity page, int switchViewId) {
        return page.findViewById(switchViewId).findViewById(R.id.param_switch);
    }

    @Test
    public void linkageKeepsBeepAndAlarmOutApart() {
        String did = "IOTB-700010-LINKS";
        camera(did, 4);
        MOVE move = new MOVE();
        move.senstive = "low";
        move.ptzList = new java.util.ArrayList<>();
        move.alarm = true;
        // The loaded motion config has only alarm set; the P2P list is seeded as well, and the
        // page reads both.
        PPCS_APIs.putConfig(did, "/Pictures/1/Motion", PutXMLString.getAlarmMoveXml(move));
        PPCS_APIs.putConfig(did, "/Network/P2PV2", "<P2PList><P2P><ID>1</ID><UUID>a#b</UUID></P2P></P2PList>");
        Activity page = openTag("tag_linkage_setting");
        // The alarm field of the loaded MOVE shows on the alarm-out switch, while the beep switch
        // stays off.
        assertTrue("motion loaded", waitFor(() -> sw(page, R.id.trigger_alarm_out).isChecked()));
        assertFalse(sw(page, R.id.trigger_beep_alert).isChecked());

        // Turning beep on and alarm-out off must save as AlarmOut true and alarm false, so the
        // test pins this pairing of switches to fields.
        sw(page, R.id.trigger_beep_alert).setChecked(true);
        sw(page, R.id.trigger_alarm_out).setChecked(false);
        sw(page, R.id.trigger_email).setChecked(true);
        page.findViewById(R.id.btn_save).performClick();
        MOVE saved = XmlUtils.parseMove(awaitPut(did, "/Pictures/1/Motion"));
        assertTrue(saved.AlarmOut);
        assertFalse(saved.alarm);
        assertTrue(saved.mail);
        awaitToast(page, R.string.save_ok);
    }

    @Test
    public void alarmSoundDelayPickedAndSaved() {
        String did = "IOTB-700011-ALSND";
        camera(did, 1);
        ALARM_AUDIO audio = new ALARM_AUDIO();
        // Seeds a sound with delay 10 and volume 40, so the page must show the delay and keep the
        // volume, which it never edits.
        audio.Enable = "true";
        audio.Type = "dog";
        audio.Delay = "10";
        audio.Volume = "40";
        PPCS_APIs.putConfig(did, "/System/AudioAlarmConfig", PutXMLString.getAudioXML(audio));
        Activity page = openRow(R.id.dev_alarm_audio_layout);
        TextView delay = page.findViewById(R.id.alarm_audio_delay_tv);
        assertTrue("alarm sound loaded", waitFor(() -> "10".equals(delay.getText().toString())));
        TextView type = page.findViewById(R.id.alarm_audio_type_tv);
        assertEquals(page.getString(R.string.dev_audio_dog), type.getText().toString());

        page.findViewById(R.id.alarm_audio_type).performClick();
        ShadowActivity.IntentForResult typeAsked = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull("type picker opened", typeAsked);
        Activity typePicker = Robolectric.buildActivity(AlarmAudioSetActivity.class, typeAsked.intent).setup().get();
        typePicker.findViewById(R.id.iv_left_back).performClick(); // the camera has sent no sound list (DeviceCap) yet
        assertTrue(typePicker.isFinishing());
        // An activity built on its own does not hand its result to the page, so the picker's
        // result code and intent are relayed by hand.
        shadowOf(page).receiveResult(typeAsked.intent, shadowOf(typePicker).getResultCode(), shadowOf(typePicker).getResultIntent());
        idle();
        // Backing out of the type picker leaves the type at dog.
        assertEquals(page.getString(R.string.dev_audio_dog), type.getText().toString());

        // DeviceCap is seeded only now, and from then on the delay picker is started with the
        // audio_format extra.
        PPCS_APIs.putConfig(did, "/System/DeviceCap", "<Device></Device>");
        page.findViewById(R.id.alarm_audio_delay).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull("delay picker opened", asked);
        assertNotNull("picker knows the audio format", asked.intent.getStringExtra("audio_format"));
        Activity picker = Robolectric.buildActivity(AlarmAudioSetActivity.class, asked.intent).setup().get();
        picker.findViewById(R.id.alarm_delay_20).performClick();
        picker.findViewById(R.id.iv_left_back).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(page).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals("20", delay.getText().toString());

        page.findViewById(R.id.alarm_audio_save).performClick();
        ALARM_AUDIO saved = XmlUtils.parseAlarmAudio(awaitPut(did, "/System/AudioAlarmConfig"));
        // Only the delay changes; type and volume are saved as loaded.
        assertEquals("20", saved.Delay);
        assertEquals("dog", saved.Type);
        assertEquals("40", saved.Volume);
        awaitToast(page, R.string.modify_success);
    }

    @Test
    public void snapshotCountSavedAndHandedBack() {
        String did = "IOTB-700012-SNAPC";
        camera(did, 1).setStatus(1); // online: the settings screen asks for the snapshot count
        // The loaded snapshot count is 2, with 1920 by 1080 as the resolution.
        PPCS_APIs.putConfig(did, "/Snapshot/Config", "<SnapshotConfig Version=\"1.0\"><ResolutionWidth>1920</ResolutionWidth>"
                + "<ResolutionHeight>1080</ResolutionHeight><Quality>high</Quality><SnapshotCount>2</SnapshotCount>"
                + "<SnapshotIntervalTime>1</SnapshotIntervalTime></SnapshotConfig>");
        // openRow waits until the editor's row shows the count 2 before opening the page.
        Activity page = openRow(R.id.dev_alarm_graph_layout,
                editor -> "2".equals(((TextView) editor.findViewById(R.id.dev_alarm_graph_tv)).getText().toString()));
        Spinner count = page.findViewById(R.id.dev_alarm_grapth);
        idle();
        // The spinner position is one below the count, so count 2 sits at position 1.
        assertEquals(1, count.getSelectedItemPosition());

        // Position 2 maps to count 3; the saved XML must keep the loaded resolution as well.
        count.setSelection(2, false);
        idle();
        pause();
        page.findViewById(R.id.alarm_grapth_save).performClick();
        String xml = awaitPut(did, "/Snapshot/Config");
        assertTrue(xml, xml.contains("<SnapshotCount>3</SnapshotCount>") && xml.contains("<ResolutionWidth>1920</ResolutionWidth>"));
        awaitToast(page, R.string.modify_suc);
        // The page finishes with result code 200 and hands the new count back as the count extra.
        assertEquals(200, shadowOf(page).getResultCode());
        assertEquals("3", shadowOf(page).getResultIntent().getStringExtra("count"));
    }

    @Test
    public void exceptionAlarmPerEventSaved() {
        String did = "IOTB-700013-EXCPT";
        camera(did, 4);
        EXCEPTION loaded = new EXCEPTION();
        loaded.HddError_BeepAlert = "true";
        loaded.HddError_Notify = "false";
        loaded.HddError_Mail = "true";
        // A TriggerIilegalAccess block with beep off is spliced into the generated exception XML
        // before its closing tag, so the page loads a second event.
        PPCS_APIs.putConfig(did, "/System/Exception", PutXMLString.getExceptionXml(loaded, 0)
                .replace("</exception>", "<TriggerIilegalAccess><BeepAlert><Enable>false</Enable></BeepAlert></TriggerIilegalAccess></exception>"));
        Activity page = openTag("tag_exception");
        View voice = page.findViewById(R.id.dev_exce_voice_iv);
        assertTrue("exceptions loaded", waitFor(() -> voice.getVisibility() == View.VISIBLE));
        // For the hard-disk event, FTP is hidden and e-mail shown, as the loaded flags set.
        assertEquals(View.GONE, page.findViewById(R.id.dev_exce_ftp_iv).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.dev_exce_email_iv).getVisibility());

        ((Spinner) page.findViewById(R.id.dev_exce_type)).setSelection(1, false);
        // Selecting event 1 switches the icons to the TriggerIilegalAccess values, whose beep is
        // off.
        idle();
        assertEquals(View.GONE, voice.getVisibility());
        // Clicking the voice row turns beep on for that event, and its mail stays false.
        page.findViewById(R.id.dev_exce_voice_layout).performClick();
        page.findViewById(R.id.dev_exce_save).performClick();
        EXCEPTION saved = XmlUtils.parseException(awaitPut(did, "/System/Exception"));
        assertEquals("true", saved.IilegalAccess_BeepAlert);
        assertEquals("false", saved.IilegalAccess_Mail);
        awaitToast(page, R.string.modify_success);
    }
}
