/*
 * Signs in, opens the four-way grid from the main screen and waits until the second camera
 * receives its open-stream command. It then checks a tile title after the code-rate timer has
 * rewritten it, plays the 1st through playTheFirst, and toggles sound and pause. The sound and
 * pause checks read shared P2PNewDev state rather than the views.
 */
package com.velleno.rasa.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.FourWayPreviewActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.widget.MonitorView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The grid's playback: the live tiles' titles keep the camera's name when the code rate updates,
 * the calendar marks the days the camera reports, a marked day plays from the chosen time, and
 * pause, resume and sound act on the playback.
 */
public class FourWayPlaybackTest extends LiveTestSupport {
    /**
     * Kept so the grid can be torn down after the test, since the base class only tears down its
     * own live screen.
     */
    private ActivityController<FourWayPreviewActivity> grid;

    @After
    public void closeGrid() {
        // Null when the test failed before the grid was built.
        if (grid != null) {
            grid.pause().stop().destroy();
        }
    }

    @Test
    public void aMarkedDayPlaysAndPausesWithSound() {
        // The replies must be set before the playback tab queries the camera.
        String day1 = recordsOnTheFirst();
        MainActivity main = signInUntilOnline();
        main.findViewById(R.id.camera_four).performClick();
        Intent four = StartTestSupport.waitForStarted(main, 5000);
        assertEquals(FourWayPreviewActivity.class.getName(), four.getComponent().getClassName());
        grid = Robolectric.buildActivity(FourWayPreviewActivity.class, four).setup();
        FourWayPreviewActivity screen = grid.get();
        // Id 100 is the same open-stream command that openLive waits for.
        assertNotNull("second camera not in the grid", awaitCommand(StartTestSupport.DID_2, 100, 10000));
        TextView title = screen.findViewById(MonitorView.TEXT_ID); // rewritten by the code-rate timer every 1.5 s
        assertTrue("no code-rate title", StartTestSupport.waitFor(() -> title.getText().toString().endsWith("KB/s"), 5000));
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Front door-"));
        PPCS_APIs.Command play = playTheFirst(screen);
        // Picking the marked day starts playback at midnight of that day.
        assertTrue(play.body, play.body.contains("\"start_time\":\"" + day1 + " 00:00:00\""));

        userPause();
        screen.findViewById(R.id.rl_playback_sound).performClick();
        assertTrue("sound not on", StartTestSupport.waitFor(() -> !P2PNewDev.getInstance().enabled, 2000));
        userPause();
        screen.findViewById(R.id.ll_control_play).performClick();
        // Each tap on the play control flips the user-pause flag, so the second tap must bring it
        // back to false.
        assertTrue("not paused", P2PNewDev.getInstance().m_isPlaybackPauseByUser);
        userPause();
        screen.findViewById(R.id.ll_control_play).performClick();
        assertFalse("not resumed", P2PNewDev.getInstance().m_isPlaybackPauseByUser);
    }
}
