/*
 * Checks the audio and timed-snapshot pages, each opened from the camera's settings rows. Each
 * test seeds the config and waits for a loaded value to show. It edits the controls and checks the
 * XML PUT back, parsed with XmlUtils. The snapshot test first shows that a bad interval gives a
 * toast and no request.
 */
package com.velleno.rasa.alarmsettings;

import static com.velleno.rasa.alarmsettings.SettingsPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.AUDIO;
import com.velleno.rasa.model.xmlconfig.CAPTURE;
import com.velleno.rasa.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio in/out and timed snapshot, each opened from the camera's settings rows. */
@RunWith(RobolectricTestRunner.class)
public class AudioAndSnapshotTest {
    @Test
    public void audioVolumesAndInputSaved() {
        String did = "IOTB-700014-AUDIO";
        camera(did, 1);
        // Input volume 30 shows as text and output volume 70 as the output SeekBar's progress.
        PPCS_APIs.putConfig(did, "/Streams/AudioStream", "<AudioStream Version=\"1.0\"><AudioInMethod>microphone</AudioInMethod>"
                + "<AudioInCodec>G711</AudioInCodec><AudioInVolume>30</AudioInVolume><AudioOutVolume>70</AudioOutVolume></AudioStream>");
        Activity page = openRow(R.id.dev_set_audio_layout);
        TextView codec = page.findViewById(R.id.dev_audio_code);
        assertTrue("audio loaded", waitFor(() -> "G711".equals(codec.getText().toString())));
        assertEquals("30", ((TextView) page.findViewById(R.id.dev_audio_tv_input)).getText().toString());
        assertEquals(70, ((SeekBar) page.findViewById(R.id.dev_audio_sb_output)).getProgress());

        ((SeekBar) page.findViewById(R.id.dev_audio_sb_input)).setProgress(55);
        ((Spinner) page.findViewById(R.id.dev_audio_type)).setSelection(1, false);
        // Input is set to 55 and the input type to position 1; idle runs the listeners before
        // save.
        idle();
        page.findViewById(R.id.frag_audio_save).performClick();
        AUDIO saved = XmlUtils.parseAudio(awaitPut(did, "/Streams/AudioStream"));
        // Output stays at its loaded 70, and position 1 of the type spinner saves as line-in.
        assertEquals("55", saved.AudioInVolume);
        assertEquals("70", saved.AudioOutVolume);
        assertEquals("line-in", saved.AudioInMethod);
        awaitToast(page, R.string.modify_success);
    }

    @Test
    public void timedSnapshotRefusesShortIntervalAndSaves() {
        String did = "IOTB-700015-TSNAP";
        camera(did, 1);
        // FTP snapshots are off with interval 60, and SD snapshots are on with interval 30.
        PPCS_APIs.putConfig(did, "/Snapshot/TimedCaptureCfg", "<TimedCaptureConfig Version=\"1.0\">"
                + "<TimedCaptureFTP><Enable>false</Enable><TimeInterval>60</TimeInterval></TimedCaptureFTP>"
                + "<TimedCaptureSD><Enable>true</Enable><TimeInterval>30</TimeInterval></TimedCaptureSD></TimedCaptureConfig>");
        Activity page = openRow(R.id.dev_set_capture_layout);
        EditText sd = page.findViewById(R.id.frag_snap_sd_et);
        assertTrue("snapshot loaded", waitFor(() -> "30".equals(sd.getText().toString())));
        assertTrue(((CompoundButton) page.findViewById(R.id.sb_dev_snap_sd)).isChecked());

        // An interval of 5 is refused with param_error and nothing is sent.
        sd.setText("5");
        page.findViewById(R.id.frag_snap_save).performClick();
        awaitToast(page, R.string.param_error);
        assertFalse(sent(did, "PUT /Snapshot/TimedCaptureCfg"));

        // 120 is accepted, and turning FTP on saves FTP's loaded interval of 60 unchanged.
        sd.setText("120");
        ((CompoundButton) page.findViewById(R.id.sb_dev_snap_ftp)).setChecked(true);
        page.findViewById(R.id.frag_snap_save).performClick();
        CAPTURE saved = XmlUtils.parseCapture(awaitPut(did, "/Snapshot/TimedCaptureCfg"));
        assertEquals("120", saved.TimedCaptureSD_TimeInterval);
        assertEquals("true", saved.TimedCaptureFTP_Enable);
        assertEquals("60", saved.TimedCaptureFTP_TimeInterval);
        awaitToast(page, R.string.modify_suc);
    }
}
