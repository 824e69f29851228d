/*
 * Builds the live screen from the intent that tapping the first camera started. It waits up to 10
 * s for command 100 and checks that it asks for channel 0.
 */
package com.velleno.rasa.liveview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.start.StartTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Tapping an online camera on the main screen opens its live stream. */
public class LiveViewTest extends LiveTestSupport {
    @Test
    public void tappingACameraOpensItsStream() {
        screen = Robolectric.buildActivity(LiveOrBackActivity.class, tapFirstCamera()).setup();
        PPCS_APIs.Command open = awaitCommand(StartTestSupport.DID_1, 100, 10000);
        assertNotNull("no open-stream command", open);
        // signInUntilOnline only returns once every camera reports one channel, so channel 0 is
        // the one shown.
        assertTrue(open.body, open.body.contains("\"channel\":\"0\""));
    }
}
