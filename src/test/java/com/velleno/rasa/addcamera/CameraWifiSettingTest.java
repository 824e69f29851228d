/*
 * Opens a listed camera's Wi-Fi setting from its row menu, picks a new network, types its
 * password, and checks both the sent command and the result screen. The camera's replies for codes
 * 705, 703, 700 and 701 are preset before sign-in. Once the 701 command is seen, the 700 reply is
 * swapped, so the camera reports the new network when the result screen checks it again. Each test
 * resets the app and the P2P stub and runs against its own cloud stub.
 */
package com.velleno.rasa.addcamera;

import static com.velleno.rasa.addcamera.AddCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.NetWorkConfigActivity;
import com.velleno.rasa.activity.WifiConfigResultActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.global.FList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** Change a camera's Wi-Fi from its menu; the result screen waits until it is back on that network. */
@RunWith(RobolectricTestRunner.class)
public class CameraWifiSettingTest {
    private static final String DID = StartTestSupport.DID_1;
    /**
     * Used in both the 703 and the 701 replies, so the two replies agree on the camera's MAC.
     */
    private static final String MAC = "AA:BB:CC:00:11:33";
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.resetApp(RuntimeEnvironment.getApplication());
        PPCS_APIs.reset();
        stub = StartTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void newWifiIsSentAndTheResultScreenSeesTheCameraBackOnIt() throws Exception {
        // Two networks with "Old Net" first, so the list should hold 2 rows, with "Old Net" at
        // position 0 and "Home Net" at position 1.
        PPCS_APIs.setReply(DID, 705, (short) 0, "{\"aplist\":[{\"ssid\":\"Old Net\",\"signal\":\"90\"},{\"ssid\":\"Home Net\",\"signal\":\"70\"}]}");
        PPCS_APIs.setReply(DID, 703, (short) 0, "{\"network\":[{\"type\":\"wireless\",\"mac\":\"" + MAC + "\"}]}");
        // This reply names "Old Net" as the current network, which is what marks row 0 as selected
        // in the later check.
        PPCS_APIs.setReply(DID, 700, (short) 0, "{\"result\":\"ok\",\"random\":\"r1\",\"ssid\":\"Old Net\"}");
        PPCS_APIs.setReply(DID, 701, (short) 0, "{\"result\":\"ok\",\"mac\":\"" + MAC + "\",\"ssid\":\"Home Net\",\"random\":\"r1\"}");
        MainActivity main = signInToMain();
        // Set after sign-in, once FList holds the device, and before the row menu is opened.
        FList.getInstance().getDeviceInfoById(DID).isAPDevice = true;
        ListView devices = main.findViewById(R.id.camera_list);
        View row = devices.getAdapter().getView(0, null, devices);
        row.findViewById(R.id.item_camera_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((View) StartTestSupport.findText(menu.getWindow().getDecorView(), main.getString(R.string.dev_wifi_set)).getParent().getParent()).performClick();
        Intent toConfig = shadowOf(main).getNextStartedActivity();
        NetWorkConfigActivity config = Robolectric.buildActivity(NetWorkConfigActivity.class, toConfig).setup().get();

        ListView networks = config.findViewById(R.id.lv_wifi_info);
        assertTrue("camera's networks listed", waitFor(() -> networks.getAdapter().getCount() == 2));
        // The reply that carries the key also marks the camera's current network.
        assertTrue("camera's Wi-Fi key read", waitFor(() -> ((APListVO) networks.getAdapter().getItem(0)).isSelected()));
        // Position 1 is "Home Net", the network being switched to.
        networks.performItemClick(null, 1, 1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) findEdit(dialog)).setText("s3cret");
        StartTestSupport.findText(dialog, config.getString(R.string.ok)).performClick();

        JSONObject sent = new JSONObject(PPCS_APIs.awaitCommand(DID, 701, 5000).body);
        assertEquals("Home Net", sent.getString("ssid"));
        // The decoded password is random value, colon, typed text: "r1" + ":" + "s3cret".
        assertEquals("r1:s3cret", new String(Base64.decode(sent.getString("password"), Base64.DEFAULT), StandardCharsets.UTF_8));
        // Replaced only after the 701 command has been seen, so later checks of the camera report
        // "Home Net" as its network.
        PPCS_APIs.setReply(DID, 700, (short) 0, "{\"result\":\"ok\",\"random\":\"r2\",\"ssid\":\"Home Net\"}");
        assertTrue("result screen opened", waitFor(() -> shadowOf(config).peekNextStartedActivity() != null));
        Intent toResult = shadowOf(config).getNextStartedActivity();
        // The chosen SSID is handed to the result screen in the "setWifi" extra.
        assertEquals("Home Net", toResult.getStringExtra("setWifi"));
        WifiConfigResultActivity result = Robolectric.buildActivity(WifiConfigResultActivity.class, toResult).setup().get();
        assertEquals(result.getString(R.string.set_wifi_success), ((TextView) result.findViewById(R.id.tv_setWifiResult)).getText().toString());

        // The screen checks the camera 15 s on; back online on the new network, it closes with no failure shown.
        assertTrue("closed once the camera is back", StartTestSupport.waitFor(result::isFinishing, 25000));
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog may be null if no alert was ever shown; either null or a dialog that is not
        // showing passes.
        assertTrue("no failure shown", failure == null || !failure.isShowing());
    }

    /**
     * Depth-first search for the first EditText. The loop condition tests for ViewGroup on every
     * pass, so a leaf view that is not an EditText returns null at once.
     */
    private static View findEdit(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
