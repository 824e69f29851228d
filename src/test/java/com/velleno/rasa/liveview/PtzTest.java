package com.velleno.rasa.liveview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.start.StartTestSupport;

import org.junit.Test;

/** Pressing the PTZ left arrow sends the camera a PTZ "left" command for the shown channel. */
public class PtzTest extends LiveTestSupport {
    @Test
    public void ptzArrowSendsItsCommand() {
        openLive().findViewById(R.id.rl_ptz_left).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        PPCS_APIs.Command ptz = awaitCommand(StartTestSupport.DID_1, 301, 5000);
        assertNotNull("no PTZ command", ptz);
        assertTrue(ptz.body, ptz.body.contains("\"cmd\":\"left\"") && ptz.body.contains("\"channel\":\"0\""));
    }
}
