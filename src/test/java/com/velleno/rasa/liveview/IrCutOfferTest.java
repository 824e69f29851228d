/*
 * Seeds the first camera's config with colour and intelligent night on channel 0 and with an
 * IR-cut mode. It then opens the live view and expects the IR-cut control to be selected after a
 * tap.
 */
package com.velleno.rasa.liveview;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.start.StartTestSupport;

import org.junit.Test;

/** A one-channel camera that reports colour and intelligent night offers IR-cut in its live view. */
public class IrCutOfferTest extends LiveTestSupport {
    @Test
    public void oneChannelCameraOffersIrCutFromItsCapabilities() {
        // Both configs are seeded before openLive so the live screen finds them when it loads.
        PPCS_APIs.putConfig(StartTestSupport.DID_1, "/System/DeviceCap", "<Device><FunctionListAboutChannel><ChannelList>"
                + "<Channel ID=\"0\"><ColorNight>true</ColorNight><IntelligentNight>true</IntelligentNight></Channel>"
                + "</ChannelList></FunctionListAboutChannel></Device>");
        PPCS_APIs.putConfig(StartTestSupport.DID_1, "/Images/1/IrCutFilter", "<IrCutFillter Version=\"1.0\"><Mode>auto</Mode></IrCutFillter>");
        LiveOrBackActivity live = openLive();
        View ircut = live.findViewById(R.id.iv_ircut);
        userPause();
        ircut.performClick();
        assertTrue("IR-cut not offered", ircut.isSelected());
    }
}
