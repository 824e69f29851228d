package com.velleno.rasa.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.ProtocolPlayActivity;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * A recording saved on the phone opens with its day and time, and Play hands the
 * file to the SDK's local playback, whose end brings the play button back.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedRecordingPlayTest {
    private static final String DID = "IOTB-100018-PLAYA";

    @Test
    public void savedRecordingPlaysThroughSdkUntilItsEnd() throws Exception {
        // The screen reads day, time and device from the path's first "_", so the file sits in a
        // folder whose path has none (the test's own folders do).
        File dir = Files.createTempDirectory("i10play").toFile();
        File video = new File(dir, DID + "_2024_01_02_08_30_15_rasaCH_1_deviceNameHall.prv");
        Files.write(video.toPath(), new byte[19]); // the file header only: no frames to decode

        ProtocolPlayActivity activity = Robolectric.buildActivity(ProtocolPlayActivity.class,
                new Intent().putExtra("VIDEO_URL", video.getPath())).setup().get();
        assertEquals("2024/01/02", ((TextView) activity.findViewById(R.id.tv_top_date)).getText().toString());
        final View play = activity.findViewById(R.id.id_image_Play);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.single_monitor).getVisibility());
        assertTrue(RemoteRecordTest.waitFor(() -> play.getVisibility() == View.VISIBLE));
        assertEquals(0, DevicesManage.getInstance().isLocalPlaying(DID));
        video.delete();
        dir.delete();
    }
}
