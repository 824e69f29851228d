/*
 * Checks that the boot broadcast starts two services in order, the DPS push service and then the
 * daemon service, once a DPS_TOKEN preference exists, and that nothing else is started.
 */
package com.torbemex.Deamon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BOOT_COMPLETED starts the push service and its daemon when a DPS token is stored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class BootStartTest {
    @Test
    public void bootStartsServicesWhenTokenStored() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DPS_TOKEN", "0123456789ABCDEF0123456789ABCDEF").commit();
        // Drains services already recorded, such as ones started while the application was
        // created, so the checks below see only those the boot broadcast starts.
        while (shadowOf(app).getNextStartedService() != null) { }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Receivers run on the main looper, so it is idled to deliver the broadcast before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.torbemex.ppcs_api.DPS_Service.START_SERVICE", shadowOf(app).getNextStartedService().getAction());
        assertEquals("com.torbemex.Deamon.Deamon_Service.START_SERVICE", shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
