package com.velleno.rasa.devicesettings;


import android.app.Activity;
import android.content.Intent;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Device-settings tests' shared steps: one camera in the device list, connected to the camera stand-in;
 * a settings page opened as DeviceEditActivity's rows open it (DeviceConfigActivity with "tag"
 * and "position"); waiting on the main looper while the camera answers.
 */
final class DeviceSettingsSupport {
    private DeviceSettingsSupport() {
    }

    /** A fresh device list holding one camera "admin"/"admin" on did, connected. */
    static DeviceInfo camera(String did) {
        PPCS_APIs.reset();
        FList.getInstance().clear();
        DeviceInfo dev = new DeviceInfo(1, did, "admin", "admin", "Front door");
        dev.setChannelSize(1);
        FList.getInstance().add(dev);
        DevicesManage.connectDevice(did);
        return dev;
    }

    /** Opens the settings page of tag for the first device, as a settings row does. */
    static DeviceConfigActivity open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceConfigActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("position", 0);
        return Robolectric.buildActivity(DeviceConfigActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (true) or 3 s have passed (false). */
    static boolean waitFor(BooleanSupplier condition) {
        return StartTestSupport.waitFor(condition, 3000);
    }

    /** The body of the last cmd-902 request the camera got that starts with prefix, or null. */
    static String sent902(String did, String prefix) {
        String found = null;
        for (PPCS_APIs.Command c : PPCS_APIs.received(did)) {
            if (c.id == 902 && c.body.startsWith(prefix)) {
                found = c.body;
            }
        }
        return found;
    }

    /** Waits for the camera to get a cmd-902 request starting with prefix; returns its body. */
    static String await902(String did, String prefix) {
        final String[] body = new String[1];
        waitFor(() -> (body[0] = sent902(did, prefix)) != null);
        return body[0];
    }

    /** Picks item position of a spinner as a user's tap does (selection and listener). */
    static void pick(android.widget.Spinner spinner, int position) {
        spinner.setSelection(position);
        if (spinner.getOnItemSelectedListener() != null) {
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return activity.getString(id);
    }
}
