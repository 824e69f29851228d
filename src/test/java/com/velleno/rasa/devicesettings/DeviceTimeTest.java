/*
 * Tests the time page: it loads the camera's Time, NTP and DST configs and shows the NTP zone. On
 * apply it sends a command-902 PUT /System/NTP built from the sync-mode spinner, the server
 * spinner and the zone wheel. The expected body shows how the page maps its UI values back into
 * the NTP XML.
 */
package com.velleno.rasa.devicesettings;

import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.await902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.pick;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.view.stringwheel.WheelViewAndScollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time page loads the camera's clock and zone and saves a time zone and NTP server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTimeTest {

    @Test
    public void ntpServerAndTheFirstTimeZoneAreSaved() {
        String did = "IOTB-800007-TIMAA";
        DeviceSettingsSupport.camera(did);
        PPCS_APIs.putConfig(did, "/System/Time", "<Time Version=\"1.0\"><SystemTime>20260315T083000</SystemTime>"
                + "<DateTimeFormat>YYYYMMDDWhhmmss</DateTimeFormat></Time>");
        PPCS_APIs.putConfig(did, "/System/NTP", "<NTP Version=\"1.0\"><Enable>true</Enable><ServerName>pool.ntp.org</ServerName>"
                + "<TimeZone>CST-08:00:00</TimeZone><TimeSyncInterval>7200</TimeSyncInterval></NTP>");
        PPCS_APIs.putConfig(did, "/System/DST", "<DST Version=\"1.0\"><Enable>false</Enable><Mode>date</Mode>"
                + "<TimeDifference>3600</TimeDifference><DateModeStart>00000301T020000</DateModeStart>"
                + "<DateModeStop>00001101T020000</DateModeStop><WeekModeStart>0301T020000</WeekModeStart>"
                + "<WeekModeStop>1101T020000</WeekModeStop></DST>");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_TIME);
        TextView zone = page.findViewById(R.id.frag_dev_timing_local);
        // The stored zone "CST-08:00:00" is shown as "GMT +08:00:00".
        assertTrue(waitFor(() -> "GMT +08:00:00".equals(zone.getText().toString())));

        Spinner mode = page.findViewById(R.id.dev_time_sp);
        // Position 2 of the mode spinner becomes TimeSyncInterval 2 in the PUT, replacing the
        // loaded 7200.
        pick(mode, 2);
        // Server spinner position 7 is the host expected in ServerName below.
        pick(page.findViewById(R.id.dev_time_server), 7);
        // The zone wheel turned to its first entry, GMT -12:00.
        ((WheelViewAndScollView) page.findViewById(R.id.dev_time_string_wheel)).setCurrentItem(0);
        page.findViewById(R.id.frag_dev_timing_apply).performClick();

        String put = await902(did, "PUT /System/NTP");
        assertNotNull(put);
        // On saving, wheel item 0, GMT -12:00, is written as "CST--12:00:00", with ServerName
        // directly before TimeZone.
        assertTrue(put, put.contains("<ServerName>time.apple.com</ServerName>\n<TimeZone>CST--12:00:00</TimeZone>"));
        assertTrue(put, put.contains("<TimeSyncInterval>2</TimeSyncInterval>"));
        assertTrue(waitFor(() -> page.getString(R.string.modify_suc).equals(DeviceSettingsSupport.toast())));
    }
}
