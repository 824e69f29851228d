package com.velleno.rasa.liveview;

import static org.junit.Assert.assertTrue;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.start.StartTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A snapshot before any frame has come (the stand-in sends no video) says why none is saved. */
public class SnapshotTest extends LiveTestSupport {
    @Test
    public void snapshotWithoutFramesSaysWhy() {
        LiveOrBackActivity live = openLive();
        userPause();
        live.findViewById(R.id.rl_capture).performClick();
        String why = live.getString(R.string.no_video_yet);
        assertTrue(why, StartTestSupport.waitFor(() -> ShadowToast.showedToast(why), 2000));
    }
}
