/*
 * Seeds the first camera's month and day recording replies, opens its live screen and plays the
 * 1st through playTheFirst. It then drags the timeline left from x 100 to x 40 and reads the time
 * label mid-drag. After the release it expects seek command 405 to carry that time in the device's
 * format.
 */
package com.velleno.rasa.liveview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.velleno.rasa.utils.TimeUtils;

import org.junit.Test;

/**
 * Picking a day asks the camera for the month's and the day's recordings and plays that
 * day; dragging the timeline seeks to the time it shows.
 */
public class SdPlaybackTest extends LiveTestSupport {
    @Test
    public void pickingADayPlaysItAndTheTimelineSeeks() {
        String day1 = recordsOnTheFirst();
        LiveOrBackActivity live = openLive();
        PPCS_APIs.Command play = playTheFirst(live);
        // Only the day is checked, and the time after it is left open.
        assertTrue(play.body, play.body.contains("\"start_time\":\"" + day1 + " "));

        View timeline = live.findViewById(R.id.remote_ruleview);
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 10, 0));
        // The label is read after the move and before the release, and the seek must carry this
        // same time.
        String shown = ((TextView) live.findViewById(R.id.tv_play_back_time)).getText().toString();
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 10, 0));
        PPCS_APIs.Command seek = awaitCommand(StartTestSupport.DID_1, 405, 5000);
        assertNotNull("no seek", seek);
        assertTrue(seek.body, seek.body.contains("\"time\":\"" + TimeUtils.formatP6SToString(TimeUtils.string2long(shown)) + "\""));
    }
}
