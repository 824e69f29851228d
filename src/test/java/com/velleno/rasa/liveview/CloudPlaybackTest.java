/*
 * Drives the first camera's live screen from its playback tab to the cloud source. It waits for
 * the quick-open offer, taps it and checks that the store screen starts with that camera's id.
 * Each tap follows a pause so that it falls outside the app's 500 ms tap window.
 */
package com.velleno.rasa.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.activity.ObsWebViewActivity;
import com.velleno.rasa.start.StartTestSupport;

import org.junit.Test;

/** Cloud playback of a device whose cloud storage is not bought offers the store instead of playing. */
public class CloudPlaybackTest extends LiveTestSupport {
    @Test
    public void notBoughtShowsTheOffer() {
        LiveOrBackActivity live = openLive();
        userPause();
        live.findViewById(R.id.tv_playback).performClick();
        userPause();
        live.findViewById(R.id.playback_select_obs).performClick();
        View offer = live.findViewById(R.id.btn_obs_quick_open);
        // The offer appears later than the tap, so the looper runs for up to 5 s instead of
        // checking visibility once.
        assertTrue("no offer", StartTestSupport.waitFor(() -> offer.getVisibility() == View.VISIBLE, 5000));
        userPause();
        offer.performClick();
        Intent store = shadowOf(live).getNextStartedActivity();
        assertEquals(ObsWebViewActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(StartTestSupport.DID_1, store.getStringExtra("did"));
    }
}
