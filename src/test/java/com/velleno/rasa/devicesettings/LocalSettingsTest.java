/*
 * Drives the settings page opened with the local tag under Robolectric: it toggles live sound,
 * picks smooth live quality from a popup, then opens the PTZ speed page and picks a speed. Each
 * choice is checked in the default shared preferences, which both DeviceConfigActivity instances
 * use. The speed saved by the second page therefore shows on the first page once that page is
 * paused and resumed.
 */
package com.velleno.rasa.devicesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Local live/playback defaults and the app-side PTZ speed (preferences the live view reads). */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingsTest {

    @Test
    public void liveAndPlaybackDefaultsAndPtzSpeedAreStored() {
        // Registers the camera before the activity is created and set up.
        DeviceSettingsSupport.camera("IOTB-800017-LOCAA");
        ActivityController<DeviceConfigActivity> local = Robolectric.buildActivity(DeviceConfigActivity.class,
                new Intent().putExtra("tag", DeviceConfigActivity.TAG_LOCAL)).setup();
        DeviceConfigActivity page = local.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(page);
        // Before any speed is picked the row reads 9, which makes the later change to 3 visible.
        assertEquals("9", ((TextView) page.findViewById(R.id.system_ptz_tv)).getText().toString());

        // Live sound row: the switch starts on and turns off; the page stores "default_live_voice"
        // inverted (true = switch off).
        page.findViewById(R.id.local_live_sound).performClick();
        // After one click the switch is off, so the inverted key reads true. The false default
        // passed to getBoolean means a missing key fails this check.
        assertFalse(((android.widget.Switch) page.findViewById(R.id.local_live_smooth_switch)).isChecked());
        assertTrue(prefs.getBoolean("default_live_voice", false));
        page.findViewById(R.id.local_live_smooth).performClick();
        // The smooth row opens a PopupWindow rather than an activity, so the option button is
        // found in the shadow application's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.smooth_smooth).performClick();
        assertTrue(prefs.getBoolean("default_live_smooth", false));
        // The row's label follows the choice and uses the page's own string resource.
        assertEquals(page.getString(R.string.record_quality_smooth), ((TextView) page.findViewById(R.id.local_smooth_tv)).getText().toString());

        page.findViewById(R.id.local_ptz).performClick();
        // The PTZ row starts a second DeviceConfigActivity whose intent carries TAG_PTZ, so that
        // page can be built here from the same intent.
        Intent ptz = shadowOf(page).getNextStartedActivity();
        assertEquals(DeviceConfigActivity.TAG_PTZ, ptz.getStringExtra("tag"));
        DeviceConfigActivity speed = Robolectric.buildActivity(DeviceConfigActivity.class, ptz).setup().get();
        speed.findViewById(R.id.dev_set_ptz_speed_3).performClick();
        // Picking a speed both stores it and closes the speed page.
        assertTrue(speed.isFinishing());
        assertEquals(3, prefs.getInt("ptz_speed", 0));
        // The first page is paused and resumed so that it reads again the preference the speed
        // page wrote.
        local.pause().resume();
        assertEquals("3", ((TextView) page.findViewById(R.id.system_ptz_tv)).getText().toString());
    }
}
