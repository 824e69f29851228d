package com.velleno.rasa.alarmsettings;

import static com.velleno.rasa.alarmsettings.SettingsPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.xmlconfig.OBS_RECORD;
import com.velleno.rasa.utils.XmlUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SD recording schedule (one and several channels) and the cloud recording plan. */
@RunWith(RobolectricTestRunner.class)
public class RecordScheduleTest {
    private static final String DID = "IOTB-700007-RECRD";
    private static final String DID_NVR = "IOTB-700008-RECNV";
    private static final String DID_OBS = "IOTB-700009-RECOB";
    private static final String DID_MIX = "IOTB-700017-RECMX";
    /** Hours 8-17 recorded with the given code, two characters an hour. */
    private static String dayHours8to17(char code) {
        // The result is 48 characters: 16 zeros for hours 0-7, 20 code characters for hours 8-17,
        // 12 zeros for hours 18-23.
        return repeat('0', 16) + repeat(code, 20) + repeat('0', 12);
    }

    private static String repeat(char c, int n) {
        // A new char array holds n '\0' characters, each replaced with c; n = 0 gives an empty
        // string.
        return new String(new char[n]).replace('\0', c);
    }

    private static String schedule(String channel, String stream, char code) {
        // The same code for all seven days, for example '1' becomes "1111111".
        return schedule(channel, stream, repeat(code, 7));
    }

    /** Day d records hours 8-17 with dayCodes.charAt(d). */
    private static String schedule(String channel, String stream, String dayCodes) {
        StringBuilder days = new StringBuilder();
        // Days are numbered "0" to "6" as strings, which is what day() matches on; with "1222222"
        // day 0 gets '1' and days 1-6 get '2'.
        for (int d = 0; d < 7; d++) {
            days.append(d == 0 ? "" : ",").append("{\"day\":\"").append(d).append("\",\"time\":\"")
                    .append(dayHours8to17(dayCodes.charAt(d))).append("\"}");
        }
        // The JSON reply body the page loads, echoing the channel and stream type alongside the
        // seven days.
        return "{\"result\":\"ok\",\"channel\":\"" + channel + "\",\"streamtype\":\"" + stream
                + "\",\"schedule\":[" + days + "]}";
    }

    /**
     * One disk in readwrite state; refusesToSaveWithoutCard replaces readwrite with nodisk to make
     * the card count as missing.
     */
    private static final String DISK = "<DiskList><Disk><DiskID>1</DiskID><TotalCapacity>30720</TotalCapacity>"
            + "<AvailableCapacity>10240</AvailableCapacity><DiskStorageAttribute>readwrite</DiskStorageAttribute></Disk></DiskList>";

    /** Taps the hour label of row hour, or the cell of day column (1 = Sunday) at that hour. */
    private static void tap(Activity page, int hour, int column) {
        GridView grid = page.findViewById(R.id.frag_record_gv);
        // Position is hour * 8 + column: hour 20's label is position 160, and Sunday at hour 2 is
        // position 17.
        View cell = grid.getAdapter().getView(hour * 8 + column, null, grid);
        // Column 0 clicks the hour label's text view, any day column the cell's image view.
        cell.findViewById(column == 0 ? R.id.item_gv_record_tv : R.id.item_gv_record_iv).performClick();
    }

    private static JSONObject awaitSet(String did) throws Exception {
        // Waits up to 5000 ms for command 207, which carries the saved schedule; null fails with
        // "schedule sent".
        PPCS_APIs.Command set = PPCS_APIs.awaitCommand(did, 207, 5000);
        assertNotNull("schedule sent", set);
        return new JSONObject(set.body);
    }

    private static String day(JSONObject set, int day) throws Exception {
        JSONArray days = set.getJSONArray("schedule");
        for (int i = 0; i < days.length(); i++) {
            // Matches on the day field, not the array index; returns null when no entry has that
            // day.
            if (days.getJSONObject(i).getString("day").equals(String.valueOf(day))) {
                return days.getJSONObject(i).getString("time");
            }
        }
        return null;
    }

    @Test
    public void savesTickedHoursAndQuality() throws Exception {
        camera(DID, 1);
        PPCS_APIs.putConfig(DID, "/Disk", DISK);
        // Every day records hours 8-17 with '1' on the main stream.
        PPCS_APIs.setReply(DID, 206, (short) 0, schedule("0", "mainstream", '1'));
        Activity page = openRow(R.id.dev_set_record_layout);
        CompoundButton enable = page.findViewById(R.id.record_enable_switch);
        // A 0 ms wait only checks that command 206 has been sent; together with the switch this
        // waits until its reply has been applied.
        assertTrue("schedule loaded", waitFor(() -> PPCS_APIs.awaitCommand(DID, 206, 0) != null && enable.isChecked()));
        // Runs remaining main-looper work so the grid is filled before it is tapped.
        idle();

        // The SD quality button makes Apply send stream type firstsubstream instead of the loaded
        // mainstream.
        page.findViewById(R.id.btn_frag_record_quality_SD).performClick();
        // Tapping hour 20's label paints that hour with the plan's code '1'; days 0 and 6 are
        // checked for it.
        tap(page, 20, 0);
        // Column 1 is Sunday, which the JSON sends as day 0, so day 0's hour 2 becomes "11".
        tap(page, 2, 1);
        page.findViewById(R.id.btn_apply).performClick();
        JSONObject set = awaitSet(DID);
        assertEquals("0", set.getString("channel"));
        assertEquals("firstsubstream", set.getString("streamtype"));
        // Hours 8-17 as loaded, then "0000" for hours 18-19, "11" for hour 20 and six zeros for
        // hours 21-23.
        String hour20 = repeat('0', 16) + repeat('1', 20) + "000011000000";
        // Day 0 also has hour 2 set: four zeros, "11" at positions 4-5, ten zeros up to hour 8,
        // then hour20 from position 16 on.
        assertEquals("0000110000000000" + hour20.substring(16), day(set, 0));
        assertEquals(hour20, day(set, 6));
        awaitToast(page, R.string.modify_suc);
    }

    @Test
    public void mixedPlanTapKeepsEveryHourInPlace() throws Exception {
        camera(DID_MIX, 1);
        PPCS_APIs.putConfig(DID_MIX, "/Disk", DISK);
        // Day 0 uses '1' and days 1-6 use '2'.
        PPCS_APIs.setReply(DID_MIX, 206, (short) 0, schedule("0", "mainstream", "1222222"));
        Activity page = openRow(R.id.dev_set_record_layout);
        CompoundButton enable = page.findViewById(R.id.record_enable_switch);
        assertTrue("schedule loaded", waitFor(() -> PPCS_APIs.awaitCommand(DID_MIX, 206, 0) != null && enable.isChecked()));
        idle();

        // a mixed plan selects no type, so tapping an hour label paints nothing
        tap(page, 2, 0);
        page.findViewById(R.id.btn_apply).performClick();
        JSONObject set = awaitSet(DID_MIX);
        for (int d = 0; d < 7; d++) {
            // Every day still has 48 characters, so the label tap neither added nor dropped an
            // hour.
            assertEquals("day " + d, 48, day(set, d).length());
        }
        // Days 0 and 1 keep their own codes, so the tap left the mixed plan as loaded.
        assertEquals(dayHours8to17('1'), day(set, 0));
        assertEquals(dayHours8to17('2'), day(set, 1));
        awaitToast(page, R.string.modify_suc);
    }

    @Test
    public void refusesToSaveWithoutCard() {
        camera(DID, 1);
        // The card now counts as missing, and the page shows its no-card prompt.
        PPCS_APIs.putConfig(DID, "/Disk", DISK.replace("readwrite", "nodisk"));
        Activity page = openRow(R.id.dev_set_record_layout);
        assertTrue("no card shown", waitFor(() -> page.findViewById(R.id.no_sdcard_prompt_layout).getVisibility() == View.VISIBLE));
        page.findViewById(R.id.btn_apply).performClick();
        awaitToast(page, R.string.dev_sdcard_no_sdcard);
        // Neither a command starting with the schedule JSON nor a command 207 within 200 ms
        // reached the camera.
        assertFalse(sent(DID, "{\"channel\""));
        assertEquals(null, PPCS_APIs.awaitCommand(DID, 207, 200));
    }

    @Test
    public void secondChannelIsLoadedAndSaved() throws Exception {
        // Four channels; the page first loads channel 0.
        camera(DID_NVR, 4);
        PPCS_APIs.setReply(DID_NVR, 206, (short) 0, schedule("0", "mainstream", '1'));
        Activity page = openRow(R.id.dev_set_record_layout);
        assertTrue("channel 0 loaded", waitFor(() -> PPCS_APIs.awaitCommand(DID_NVR, 206, 0) != null));
        idle();
        // Clearing the log and switching the reply to channel 1 with code '2' lets the next wait
        // find only the new request.
        PPCS_APIs.clearReceived();
        PPCS_APIs.setReply(DID_NVR, 206, (short) 0, schedule("1", "mainstream", '2'));
        // The fragment in the config frame is cast to the channel list's listener, so callback(1)
        // selects the second channel directly.
        Fragment f = page.getFragmentManager().findFragmentById(R.id.acti_dev_config_frame);
        ((DeviceConfigActivity.OnSaveIVClickListener2) f).callback(1); // the channel list's 2nd row
        PPCS_APIs.Command get = PPCS_APIs.awaitCommand(DID_NVR, 206, 5000);
        assertNotNull("channel 2 asked for", get);
        // The new request asks for channel "1", the zero-based second channel.
        assertEquals("1", new JSONObject(get.body).getString("channel"));
        idle();
        page.findViewById(R.id.btn_apply).performClick();
        JSONObject set = awaitSet(DID_NVR);
        assertEquals("1", set.getString("channel"));
        // Day 3 holds the second channel's '2' plan, so the loaded plan went back unchanged under
        // the new channel.
        assertEquals(dayHours8to17('2'), day(set, 3));
        awaitToast(page, R.string.modify_suc);
    }

    @Test
    public void cloudPlanKeepsChosenStreamAndTickedHours() {
        camera(DID_OBS, 1);
        PPCS_APIs.putConfig(DID_OBS, "/System/DeviceCap", "<Device></Device>");
        // Cloud storage on; the plan below records hours 8-17 with '2' every day on the main
        // stream.
        PPCS_APIs.putConfig(DID_OBS, "/Network/CloudStorage/BaseConfig",
                "<BaseConfig Version=\"1.0\"><EnableStatus>true</EnableStatus></BaseConfig>");
        StringBuilder blocks = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            blocks.append("<TimeBlock_").append(d).append('>').append(dayHours8to17('2'))
                    .append("</TimeBlock_").append(d).append('>');
        }
        PPCS_APIs.putConfig(DID_OBS, "/Network/CloudStorage/RecordPlan", "<RecordPlan Version=\"1.0\">"
                + "<StreamMode>MainStream</StreamMode><RecordMode>plan</RecordMode><TimeBlockList>" + blocks
                + "</TimeBlockList></RecordPlan>");
        Activity page = openRow(R.id.dev_set_obs_record_layout);
        CompoundButton enable = page.findViewById(R.id.obs_enable);
        // The plan GET, the checked switch and the visible content together mark the plan as
        // loaded.
        assertTrue("plan loaded", waitFor(() -> sent(DID_OBS, "GET /Network/CloudStorage/RecordPlan") && enable.isChecked()
                && page.findViewById(R.id.obs_record_content).getVisibility() == View.VISIBLE));
        idle();

        // The SD quality button changes the saved StreamMode to SubStream.
        page.findViewById(R.id.btn_frag_record_quality_SD).performClick();
        tap(page, 20, 0);
        // On this page the back arrow saves: it writes the plan and the base config, then closes
        // the page.
        page.findViewById(R.id.iv_right_back).performClick();
        OBS_RECORD saved = XmlUtils.parseOBSRecordPlan(awaitPut(DID_OBS, "/Network/CloudStorage/RecordPlan"));
        assertEquals("SubStream", saved.StreamMode);
        // Day 4 keeps hours 8-17 as '2' and gains "22" at hour 20, positions 40-41, in the plan's
        // code.
        assertEquals(repeat('0', 16) + repeat('2', 20) + "000022000000", saved.TimeBlock_4);
        // BaseConfig is written as well and keeps cloud storage enabled.
        assertTrue(awaitPut(DID_OBS, "/Network/CloudStorage/BaseConfig").contains("<EnableStatus>true</EnableStatus>"));
        awaitToast(page, R.string.modify_suc);
        assertTrue(page.isFinishing());
    }
}
