/*
 * Checks the motion detection page of a one-channel camera. The test seeds motion, motion regions,
 * capabilities and the P2P list. It waits until the sensitivity shows and the regions request has
 * gone out. It then enables motion, raises the sensitivity and saves. Both the motion config and
 * the regions are PUT back.
 */
package com.velleno.rasa.alarmsettings;

import static com.velleno.rasa.alarmsettings.SettingsPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Motion detection of a one-channel camera, opened from its settings row. */
@RunWith(RobolectricTestRunner.class)
public class MotionDetectionTest {
    private static final String DID = "IOTB-700001-MOTIO";

    @Test
    public void loadsMotionAndSavesEnableSensitivityAndSchedule() {
        camera(DID, 1);
        // Sensitivity is low, and all seven day blocks carry the same schedule string, which must
        // come back unchanged.
        MOVE move = new MOVE();
        move.senstive = "low";
        move.ptzList = new java.util.ArrayList<>();
        move.timeBlock_0 = move.timeBlock_1 = move.timeBlock_2 = move.timeBlock_3 = move.timeBlock_4
                = move.timeBlock_5 = move.timeBlock_6 = "000000000000000011111111111111111111111111000000";
        PPCS_APIs.putConfig(DID, "/Pictures/1/Motion", PutXMLString.getAlarmMoveXml(move));
        MOVE_REGIONSV2 regions = new MOVE_REGIONSV2();
        regions.RegionX_0 = "1111111111111111";
        // Only the first row of the regions is set.
        PPCS_APIs.putConfig(DID, "/Pictures/1/Motion/RegionsV2", PutXMLString.getMove_RegionsXml(regions));
        // An empty capabilities config and a P2P list are seeded as well, and the page reads both.
        PPCS_APIs.putConfig(DID, "/System/DeviceCap", "<Device></Device>");
        PPCS_APIs.putConfig(DID, "/Network/P2PV2", "<P2PList><P2P><ID>1</ID><UUID>a#b</UUID></P2P></P2PList>");

        Activity page = openRow(R.id.dev_set_move_layout);
        Spinner sensitivity = page.findViewById(R.id.alarm_move_sharp_sp);
        CompoundButton enable = page.findViewById(R.id.sb_alarm_move);
        // Low loads as sensitivity position 2; the wait also needs the regions request to have
        // been sent.
        assertTrue("motion loaded", waitFor(() -> sensitivity.getSelectedItemPosition() == 2
                && sent(DID, "GET /Pictures/1/Motion/RegionsV2")));
        pause(); // the page saves nothing until the regions reply is in
        idle();
        // The seeded MOVE never sets enable, so the switch loads off.
        assertEquals(false, enable.isChecked());

        enable.setChecked(true);
        // Position 0 saves as high.
        sensitivity.setSelection(0);
        page.findViewById(R.id.bt_save).performClick();
        MOVE saved = XmlUtils.parseMove(awaitPut(DID, "/Pictures/1/Motion"));
        assertTrue(saved.enable);
        assertEquals("high", saved.senstive);
        assertEquals("000000000000000011111111111111111111111111000000", saved.timeBlock_3);
        // After the motion config, the regions are PUT as well, and only then does the success
        // toast show and the page finish.
        awaitPut(DID, "/Pictures/1/Motion/RegionsV2");
        awaitToast(page, R.string.modify_success);
        assertTrue(page.isFinishing());
    }
}
