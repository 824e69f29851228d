package com.velleno.rasa.alarmsettings;

import static com.velleno.rasa.alarmsettings.SettingsPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.PEOPLE;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** People detection and tracking, and zone arming: pages opened from a one-channel camera's settings rows. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndZonesTest {

    @Test
    public void peopleDetectionLoadsAndSavesEnableTrackingAndSensitivity() {
        String did = "IOTB-700023-PEOPL";
        camera(did, 1);
        PEOPLE people = new PEOPLE();
        // Loads as spinner position 1 (checked at the wait below); position 2 is what later saves
        // as "high", so the test relies on that position-to-word order.
        people.Senstive = "middle";
        people.Schedule_AllDay = "true";
        PPCS_APIs.putConfig(did, "/Pictures/1/PeopleDetect", PutXMLString.getPeopleXml(people));
        PPCS_APIs.putConfig(did, "/Pictures/1/Motion", "<Motion Version=\"1.0\"><Enable>false</Enable></Motion>");
        PPCS_APIs.putConfig(did, "/System/DeviceCap", "<Device></Device>");
        PPCS_APIs.putConfig(did, "/Network/P2PV2", "<P2PList><P2P><ID>1</ID><UUID>a#b</UUID></P2P></P2PList>");

        Activity page = openRow(R.id.dev_set_hd_layout);
        Spinner sensitivity = page.findViewById(R.id.alarm_move_sharp_sp);
        CompoundButton enable = page.findViewById(R.id.sb_alarm_move);
        // Waiting for the loaded sensitivity means the camera's values are on screen, not the
        // layout's defaults, before anything is asserted or changed.
        assertTrue("people detection loaded", waitFor(() -> sensitivity.getSelectedItemPosition() == 1));
        // The switch starts off, so turning it on next is a real change the saved body must carry.
        assertFalse(enable.isChecked());

        enable.setChecked(true);
        ((CompoundButton) page.findViewById(R.id.sb_humanoid_tracking)).setChecked(true);
        sensitivity.setSelection(2);
        page.findViewById(R.id.bt_save).performClick();
        PEOPLE saved = XmlUtils.parsePeople(awaitPut(did, "/Pictures/1/PeopleDetect"));
        assertTrue(saved.Enable);
        assertEquals("true", saved.Track);
        assertEquals("high", saved.Senstive);
        // After the success toast the page closes and hands the new enable state back under
        // people_enable; the default false in getBooleanExtra makes a missing extra fail.
        awaitToast(page, R.string.modify_success);
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("people_enable", false));
    }

    @Test
    public void zoneArmingLoadsAndSavesDetectionTriggerAndPolygonThenSchedule() {
        String did = "IOTB-700024-ZONES";
        camera(did, 1);
        // Capabilities announce polygon-region support with MaxLine 6; the stored zone below has
        // three points, within that limit.
        PPCS_APIs.putConfig(did, "/System/DeviceCap", "<Device><FunctionList><DetectRegion><PolygonRegion>"
                + "<Support>true</Support><MaxLine>6</MaxLine></PolygonRegion></DetectRegion></FunctionList></Device>");
        // Three identical points at (10, 20) with PolygonLineNum 3; the save check looks for PosX
        // 10, so the points must survive the round trip.
        String point = "<Point><PosX>10</PosX><PosY>20</PosY></Point>";
        // Only motion detection uses this zone, and of the triggers only Mail and Push are on; the
        // Mail switch turning on is what marks the page as loaded.
        PPCS_APIs.putConfig(did, "/Alarm/1/PolygonConfig", "<PolygonConfig Version=\"1.0\"><ChannelID>1</ChannelID>"
                + "<PolygonLineNum>3</PolygonLineNum><Direction>both</Direction>" + point + point + point
                + "<PolygonUseful><UseForMotionDetect>true</UseForMotionDetect><UseForPeopleDetect>false</UseForPeopleDetect>"
                + "<UseForFaceDetect>false</UseForFaceDetect></PolygonUseful><Trigger>"
                + "<NotifyAMS><Enable>false</Enable></NotifyAMS><BeepAlert><Enable>false</Enable></BeepAlert>"
                + "<FullScreen><Enable>false</Enable></FullScreen><Mail><Enable>true</Enable></Mail><Ftp><Enable>false</Enable></Ftp>"
                + "<Push><Enable>true</Enable></Push><AlarmOut><Enable>false</Enable><AlarmOutMask>1</AlarmOutMask></AlarmOut>"
                + "<Snapshot><Enable>false</Enable><SnapshotMask>1</SnapshotMask></Snapshot>"
                + "<Record><Enable>false</Enable><RecordMask>1</RecordMask></Record><PTZ><Enable>false</Enable>"
                + "<PTZActionList><PTZAction><ChannelID>1</ChannelID><ActionName>preset</ActionName><ActionNum>1</ActionNum>"
                + "</PTZAction></PTZActionList></PTZ></Trigger></PolygonConfig>");
        // 48 characters, two per hour: 16 zeros for hours 0-7, 26 ones for hours 8-20, 6 zeros for
        // hours 21-23; only TimeBlock_0 holds it.
        String day = "000000000000000011111111111111111111111111000000";
        PPCS_APIs.putConfig(did, "/Alarm/1/PolygonSchedule", "<PolygonDetectPlan Version=\"1.0\"><AllDay>false</AllDay>"
                + "<TimeBlockList><TimeBlock_0>" + day + "</TimeBlock_0></TimeBlockList></PolygonDetectPlan>");
        PEOPLE people = new PEOPLE();
        people.Senstive = "middle";
        PPCS_APIs.putConfig(did, "/Pictures/1/PeopleDetect", PutXMLString.getPeopleXml(people));
        MOVE move = new MOVE();
        move.senstive = "low";
        move.ptzList = new java.util.ArrayList<>();
        PPCS_APIs.putConfig(did, "/Pictures/1/Motion", PutXMLString.getAlarmMoveXml(move));

        Activity page = openRow(R.id.dev_regional_protection_layout);
        // Both switches share the id param_switch inside their own row layouts, so each lookup
        // goes through the row id first.
        CompoundButton mail = page.findViewById(R.id.trigger_email).findViewById(R.id.param_switch);
        CompoundButton peopleOn = page.findViewById(R.id.human_detection_switch).findViewById(R.id.param_switch);
        assertTrue("zone arming loaded", waitFor(() -> mail.isChecked()));
        // Loaded from UseForPeopleDetect false in the stored zone.
        assertFalse(peopleOn.isChecked());

        peopleOn.setChecked(true);
        mail.setChecked(false);
        // Without this pause the Save tap could fall inside the half second after the last tap and
        // be dropped, and no PUT would arrive.
        pause();
        page.findViewById(R.id.btn_save).performClick();
        // the sensitivity rows hold no entries (layout), so the loaded sensitivity goes back unchanged
        assertEquals("low", XmlUtils.parseMove(awaitPut(did, "/Pictures/1/Motion")).senstive);
        // The saved zone must carry the people-detect flag just turned on and still hold the
        // loaded points.
        String config = awaitPut(did, "/Alarm/1/PolygonConfig");
        assertTrue(config, config.contains("<UseForPeopleDetect>true</UseForPeopleDetect>") && config.contains("<PosX>10</PosX>"));
        // Whitespace is stripped so indentation in the written XML does not matter; the Mail
        // element must keep Version 1.0 and now have Enable false.
        assertTrue(config, config.replaceAll("\\s", "").contains("<MailVersion=\"1.0\"><Enable>false</Enable>"));
        String plan = awaitPut(did, "/Alarm/1/PolygonSchedule");
        // Only day 0 was stored, yet day 6 comes back with the same hours.
        assertTrue(plan, plan.contains("<TimeBlock_6>" + day + "</TimeBlock_6>"));
        awaitToast(page, R.string.save_ok);

        // a camera holding no zone schedule (404): Save sends nothing rather than half the settings
        PPCS_APIs.putConfig(did, "/Alarm/1/PolygonSchedule", null);
        // Emptying the command log means sent() below only sees what this second page sends.
        PPCS_APIs.clearReceived();
        Activity bare = openRow(R.id.dev_regional_protection_layout);
        // The GET on the Motion path shows this page has started loading before Save is tapped.
        assertTrue("zone arming asked", waitFor(() -> sent(did, "GET /Pictures/1/Motion")));
        // The pause keeps the tap from being dropped, and idle lets pending replies, including the
        // missing schedule, be handled first.
        pause();
        idle();
        bare.findViewById(R.id.btn_save).performClick();
        idle();
        // No command starting with PUT reached the camera, so none of the zone, motion or people
        // settings were written.
        assertFalse(sent(did, "PUT "));
    }
}
