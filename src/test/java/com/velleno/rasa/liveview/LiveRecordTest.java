package com.velleno.rasa.liveview;

import static org.junit.Assert.assertTrue;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.start.StartTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recording from the live screen before any frame has come (the stand-in sends no video) says why and starts nothing. */
public class LiveRecordTest extends LiveTestSupport {
    @Test
    public void recordWithoutFramesSaysWhy() {
        LiveOrBackActivity live = openLive();
        userPause();
        live.findViewById(R.id.rl_record).performClick();
        String why = live.getString(R.string.no_video_yet);
        assertTrue(why, StartTestSupport.waitFor(() -> ShadowToast.showedToast(why), 2000));
    }
}
