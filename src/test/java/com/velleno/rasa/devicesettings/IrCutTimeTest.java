/*
 * Checks that the IR-cut page's start and end time pickers keep separate state. After the start
 * dialog saves hour 6, the end dialog still opens at hour 0 and saves hour 18. Each dialog writes
 * back into its own text view as hh:00:00.
 */
package com.velleno.rasa.devicesettings;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.view.stringwheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The IR-cut page's time range: each picker opens on its own time. */
@RunWith(RobolectricTestRunner.class)
public class IrCutTimeTest {

    @Test
    public void endTimePickerOpensOnTheEndTime() {
        DeviceSettingsSupport.camera("IOTB-800018-IRCAA");
        DeviceConfigActivity page = DeviceSettingsSupport.open(DeviceConfigActivity.TAG_IRCUT);
        page.findViewById(R.id.frag_dev_ircut_time_start).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        ((WheelView) start.findViewById(R.id.hour)).setCurrentItem(6);
        // Hour item 6 saves as "06:00:00", with minutes and seconds left at zero.
        start.findViewById(R.id.btn_save).performClick();
        assertEquals("06:00:00", ((TextView) page.findViewById(R.id.frag_dev_ircut_time_start)).getText().toString());

        page.findViewById(R.id.frag_dev_ircut_time_end).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        // This reading would be 6 if the end picker reused the start picker's wheel state.
        assertEquals(0, ((WheelView) end.findViewById(R.id.hour)).getSelectItem());
        ((WheelView) end.findViewById(R.id.hour)).setCurrentItem(18);
        end.findViewById(R.id.btn_save).performClick();
        assertEquals("18:00:00", ((TextView) page.findViewById(R.id.frag_dev_ircut_time_end)).getText().toString());
    }
}
