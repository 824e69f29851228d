package com.velleno.rasa.alarmsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.DeviceEditActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Alarm-settings tests' shared steps: one camera in the device list, connected to the camera stand-in;
 * a settings page opened as a user does, from the device's settings rows.
 */
final class SettingsPages {
    private SettingsPages() {
    }

    /** A fresh camera with channelCount channels as device 0; the stand-in forgets earlier state. */
    static DeviceInfo camera(String did, int channelCount) {
        PPCS_APIs.reset();
        FList.getInstance().clear();
        DeviceInfo dev = new DeviceInfo(1, did, "admin", "admin", "Front door");
        dev.setChannelSize(channelCount);
        dev.setStatus(2);
        FList.getInstance().put(dev);
        assertTrue(DevicesManage.connectDevice(did) >= 0);
        return dev;
    }

    /** Taps the settings row rowId of device 0 and opens the page it starts. */
    static Activity openRow(int rowId) {
        Intent edit = new Intent().putExtra("position", 0);
        DeviceEditActivity editor = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        idle();
        pause();
        editor.findViewById(rowId).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertNotNull("row starts a page", started);
        assertEquals(DeviceConfigActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceConfigActivity.class, started).setup().get();
    }

    /** Like openRow, once the settings screen shows what ready waits for (rows filled from the camera). */
    static Activity openRow(int rowId, java.util.function.Predicate<Activity> ready) {
        Intent edit = new Intent().putExtra("position", 0);
        DeviceEditActivity editor = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        assertTrue("settings rows loaded", waitFor(() -> ready.test(editor)));
        pause();
        editor.findViewById(rowId).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertNotNull("row starts a page", started);
        return Robolectric.buildActivity(DeviceConfigActivity.class, started).setup().get();
    }

    /** Opens the page for tag directly (pages no settings row of a camera opens). */
    static Activity openTag(String tag) {
        Intent intent = new Intent().putExtra("tag", tag).putExtra("position", 0);
        return Robolectric.buildActivity(DeviceConfigActivity.class, intent).setup().get();
    }

    /** A user's pause between taps: the screens drop a tap within 0.5 s of the last one. */
    static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (up to 5 s); returns it. */
    static boolean waitFor(BooleanSupplier condition) {
        return StartTestSupport.waitFor(condition, 5000);
    }

    /** Waits until the camera holds a PUT at path; returns its xml. */
    static String awaitPut(String did, String path) {
        assertTrue("camera got PUT " + path, waitFor(() -> {
            for (PPCS_APIs.Command c : PPCS_APIs.received(did)) {
                if (c.body.startsWith("PUT " + path)) {
                    return true;
                }
            }
            return false;
        }));
        return PPCS_APIs.getConfig(did, path);
    }

    /** Waits for a toast with this text. */
    static void awaitToast(Activity page, int stringId) {
        String text = page.getString(stringId);
        assertTrue("toast " + text + ", last " + ShadowToast.getTextOfLatestToast(),
                waitFor(() -> ShadowToast.showedToast(text)));
    }

    /** Whether the camera was sent a command starting with prefix. */
    static boolean sent(String did, String prefix) {
        for (PPCS_APIs.Command c : PPCS_APIs.received(did)) {
            if (c.body.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
