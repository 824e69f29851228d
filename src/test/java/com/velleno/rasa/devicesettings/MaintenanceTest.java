/*
 * Checks the automatic maintenance page against a camera config stored through PPCS_APIs.
 * openLoaded seeds a daily schedule, opens the page and waits until the hour wheel shows the
 * loaded hour. Each test then edits the form, saves, and reads back the PUT the page sends. One
 * test moves the daily hour. The other switches the mode spinner to weekly, passes the week plan
 * screen's result back into the page, and checks the mask in the saved XML.
 */
package com.velleno.rasa.devicesettings;

import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.await902;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.pick;
import static com.velleno.rasa.devicesettings.DeviceSettingsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.WeekPlanActivity;
import com.velleno.rasa.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Automatic maintenance, daily and weekly (with the week plan screen). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    /**
     * Daily schedule at 03:00:00 on the 31st, with no week day set in the mask.
     */
    private static final String DAILY = "<AutoMaintenance Version=\"1.0\"><Enable>true</Enable><Mode>everyday</Mode>"
            + "<WeekDayMask>0000000</WeekDayMask><MaintemanceTime>20260331T030000</MaintemanceTime></AutoMaintenance>";

    private static DeviceConfigActivity openLoaded(String did) {
        DeviceSettingsSupport.camera(did);
        // The config is stored before the page opens, so it is there when the page loads.
        PPCS_APIs.putConfig(did, "/System/DeviceAutoMaintenance", DAILY);
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_UPHOLD);
        WheelView hour = page.findViewById(R.id.hour);
        // The config reaches the wheels asynchronously, so waitFor polls until the hour wheel
        // reaches index 3, the hour held in DAILY.
        assertTrue(waitFor(() -> hour.getCurrentItem() == 3));
        return page;
    }

    @Test
    public void dailyTimeOnTheLastDayOfAMonthIsSaved() {
        String did = "IOTB-800009-MNTAA";
        DeviceConfigActivity page = openLoaded(did);
        // Day wheel index 30 is day 31, because the wheel counts from zero; the PUT below shows
        // 31.
        assertEquals(30, ((WheelView) page.findViewById(R.id.day)).getCurrentItem());
        ((WheelView) page.findViewById(R.id.hour)).setCurrentItem(5);
        // The top-right button saves and sends the PUT that await902 picks out for this device.
        page.findViewById(R.id.iv_right_back).performClick();
        String put = await902(did, "PUT /System/DeviceAutoMaintenance");
        assertNotNull(put);
        assertTrue(put, put.contains("<Mode>everyday</Mode>"));
        // The daily time keeps a real date: day 31, never "32".
        assertTrue(put, put.contains("<MaintemanceTime>20260331T050000</MaintemanceTime>"));
        // The page finishes after saving; waitFor covers the asynchronous reply.
        assertTrue(waitFor(() -> page.isFinishing()));
    }

    @Test
    public void weeklyDaysComeFromTheWeekPlanScreen() {
        String did = "IOTB-800010-MNTBB";
        DeviceConfigActivity page = openLoaded(did);
        // Spinner position 1 selects weekly mode, which the PUT later shows as everyweek.
        pick((Spinner) page.findViewById(R.id.sp_automatic_maintenance), 1);
        page.findViewById(R.id.ll_week_plan).performClick();
        // The week row starts WeekPlanActivity for a result and passes the current mask, which is
        // still all zeros from DAILY.
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(WeekPlanActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("0000000", asked.getStringExtra("WeekDayMask"));

        WeekPlanActivity plan = Robolectric.buildActivity(WeekPlanActivity.class, asked).setup().get();
        LinearLayout days = plan.findViewById(R.id.week_plan_days);
        ((CheckBox) days.getChildAt(1)).setChecked(true);
        ((CheckBox) days.getChildAt(5)).setChecked(true);
        plan.findViewById(R.id.week_plan_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        Intent result = shadowOf(plan).getResultIntent();
        // The result is handed back to the page by hand, together with the same request intent, so
        // the page sees it as the answer to its own request.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, result);
        assertEquals(page.getString(R.string.Mon) + "," + page.getString(R.string.Fri),
                ((TextView) page.findViewById(R.id.tv_week)).getText().toString());

        page.findViewById(R.id.iv_right_back).performClick();
        String put = await902(did, "PUT /System/DeviceAutoMaintenance");
        assertNotNull(put);
        // Mode and mask sit on adjacent lines in the sent XML, so this assertion also pins their
        // order.
        assertTrue(put, put.contains("<Mode>everyweek</Mode>\n<WeekDayMask>0100010</WeekDayMask>"));
    }
}
