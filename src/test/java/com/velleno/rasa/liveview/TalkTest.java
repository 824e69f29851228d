/*
 * Grants microphone permission, opens the live view and presses the talk button, expecting
 * start-talk command 104. Releasing the button must then send stop-talk command 106.
 */
package com.velleno.rasa.liveview;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import com.velleno.rasa.R;
import com.velleno.rasa.start.StartTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Holding the talk button starts talk on the camera; letting go stops it. */
public class TalkTest extends LiveTestSupport {
    @Test
    public void holdingTalkStartsAndStopsIt() {
        // Granted up front so that pressing talk does not wait on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View talk = openLive().findViewById(R.id.rl_speak);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNotNull("no start-talk command", awaitCommand(StartTestSupport.DID_1, 104, 5000));
        // The release is stamped 10 ms after the press.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertNotNull("no stop-talk command", awaitCommand(StartTestSupport.DID_1, 106, 5000));
    }
}
