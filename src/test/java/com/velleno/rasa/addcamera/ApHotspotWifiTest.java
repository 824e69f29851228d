/*
 * Drives the add-camera flow while the phone is on a camera's hotspot: sign-in, the add dialog,
 * the on-charge screen, the connect screen, then the Wi-Fi list screen. The camera's LAN search
 * reply is injected straight into the handler that ShakeManager holds, read by reflection. The
 * camera's P2P answers come from replies preset with PPCS_APIs.setReply and putConfig. The test
 * checks the body of the command sent with code 701: it must carry the chosen network, the MAC
 * from the 703 reply, and a password built from the 700 reply's random value. It also checks that
 * no search thread was started.
 */
package com.velleno.rasa.addcamera;

import static com.velleno.rasa.addcamera.AddCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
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
import com.velleno.rasa.activity.ConnDevWifiActivity;
import com.velleno.rasa.activity.DeviceOnChargeActivity;
import com.velleno.rasa.activity.WifiConfigActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.core.shake.ShakeManager;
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
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** On the camera's "ZWAP_" hotspot the app finds the camera and sends it the home Wi-Fi typed. */
@RunWith(RobolectricTestRunner.class)
public class ApHotspotWifiTest {
    /**
     * The injected search reply reports this id. The device lookup, the preset replies and the
     * awaited command all key on it, so every use must match.
     */
    private static final String AP_DID = "IOTB-000004-PQRST";
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        // The app state and the PPCS_APIs stub are reset before the cloud stub starts, so no
        // device, reply or recorded command carries over from an earlier test.
        StartTestSupport.resetApp(RuntimeEnvironment.getApplication());
        PPCS_APIs.reset();
        stub = StartTestSupport.startCloud();
        Context app = RuntimeEnvironment.getApplication();
        // GPS is reported as enabled, Wi-Fi as on, and the current connection is set, so the
        // screens see the phone as already joined to the camera's hotspot.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID keeps its surrounding quotes, because WifiInfo reports a UTF-8 network name in
        // that form.
        shadowOf(info).setSSID("\"ZWAP_4PQRST\"");
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // Stops this test's cloud stub, so the next test can start its own.
        stub.stop();
    }

    @Test
    public void cameraFoundOnItsHotspotGetsTheHomeWifiTyped() throws Exception {
        MainActivity main = signInToMain();
        main.findViewById(R.id.camera_add).performClick();
        // Item 1 of the add-camera dialog is the route that starts DeviceOnChargeActivity for a
        // result, which the next line reads.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent toCharge = shadowOf(main).getNextStartedActivityForResult().intent;
        DeviceOnChargeActivity charge = Robolectric.buildActivity(DeviceOnChargeActivity.class, toCharge).setup().get();
        tap(charge, R.id.dev_wifi_type_ap);
        Intent toConn = shadowOf(charge).getNextStartedActivityForResult().intent;
        ConnDevWifiActivity conn = Robolectric.buildActivity(ConnDevWifiActivity.class, toConn).setup().get();

        // The camera answers the LAN search: its reply reaches the handler the screen gave the search
        // (delivered here, so that no broadcast leaves this machine).
        Field field = ShakeManager.class.getDeclaredField("handler");
        field.setAccessible(true);
        // The screen sets the search handler some time after setup returns, so the test polls for
        // up to 5 s instead of reading the field once.
        assertTrue("search set up on the hotspot", waitFor(() -> getQuietly(field) != null));
        Handler search = (Handler) getQuietly(field);
        // The payload is JSON with the camera's ip and DID, as a search reply would carry it.
        // idle() then runs the message on the main looper, and after that the camera must be in
        // FList.
        search.obtainMessage(ShakeManager.HANDLE_ID_SEARCH_RESULT, "{\"ip\":\"192.168.10.1\",\"DID\":\"" + AP_DID + "\"}").sendToTarget();
        idle();
        assertNotNull("camera added", FList.getInstance().getDeviceInfoById(AP_DID));

        // The replies are preset before the camera is seen online, because the Wi-Fi screen asks
        // for them while it opens. The MAC in the 703 reply and the random value in the 700 reply
        // are both checked later in the sent command.
        PPCS_APIs.setReply(AP_DID, 703, (short) 0, "{\"network\":[{\"type\":\"wireless\",\"mac\":\"AA:BB:CC:00:11:22\"}]}");
        PPCS_APIs.setReply(AP_DID, 700, (short) 0, "{\"result\":\"ok\",\"random\":\"r4711\"}");
        // An access-point list with a single network, so the list screen should show exactly one
        // row.
        PPCS_APIs.putConfig(AP_DID, "/Network/Interfaces/2/WIFIAccessPointList", "<WIFIAccessPointList>"
                + "<WIFIAccessPoint><SSID>Home Net</SSID><SignalValue>80</SignalValue></WIFIAccessPoint>"
                + "</WIFIAccessPointList>");
        assertTrue("Wi-Fi screen opened once the camera is online", waitFor(() -> {
            // peek does not consume the started intent. The poll therefore leaves it in place for
            // getNextStartedActivityForResult below, and it checks the target class because other
            // screens may be started first.
            Intent next = shadowOf(conn).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(conn).peekNextStartedActivityForResult().intent;
            return next != null && WifiConfigActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        Intent toWifi = shadowOf(conn).getNextStartedActivityForResult().intent;
        // The count taken before the screen opens lets the later check see a new broadcast, not
        // one sent earlier in the flow.
        final long wifiInfoBefore = wifiInfoReplies();
        WifiConfigActivity config = Robolectric.buildActivity(WifiConfigActivity.class, toWifi).setup().get();
        ListView networks = config.findViewById(R.id.lv_wifi_info);
        assertTrue("camera's networks listed", waitFor(() -> networks.getAdapter().getCount() == 1));
        // The camera's Wi-Fi key counts as read once one more RET_GET_WIFI_INFO broadcast is
        // recorded.
        assertTrue("camera's Wi-Fi key read", waitFor(() -> wifiInfoReplies() > wifiInfoBefore));
        // A broadcast is recorded just before it is posted to the receiver; let it arrive.
        StartTestSupport.waitFor(() -> false, 300);

        // Position 0 is "Home Net", the only row. The null view is allowed by performItemClick,
        // and the click opens the password dialog.
        networks.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        ((EditText) find(root, EditText.class, null)).setText("pa55 word");
        // The OK button is found by its text, since the dialog's views carry no ids the test uses.
        find(root, TextView.class, config.getString(R.string.ok)).performClick();

        // Blocks for up to 5 s until the app sends command 701 to the camera, then parses its body
        // as JSON.
        JSONObject sent = new JSONObject(PPCS_APIs.awaitCommand(AP_DID, 701, 5000).body);
        assertEquals("Home Net", sent.getString("ssid"));
        assertEquals("AA:BB:CC:00:11:22", sent.getString("mac"));
        // The decoded password is the camera's random value, a colon, then the typed text: "r4711"
        // + ":" + "pa55 word" gives "r4711:pa55 word".
        assertEquals("r4711:pa55 word", new String(Base64.decode(sent.getString("password"), Base64.DEFAULT), StandardCharsets.UTF_8));
        Field thread = ShakeManager.class.getDeclaredField("searchThread");
        thread.setAccessible(true);
        // A null searchThread shows the search ran only through the injected reply and never
        // started its own broadcast thread.
        assertEquals("no search broadcast sent", null, thread.get(ShakeManager.getInstance()));
    }

    /**
     * Wraps the checked exception in an AssertionError, so the read can be used inside a
     * BooleanSupplier lambda.
     */
    private static Object getQuietly(Field field) {
        try {
            return field.get(ShakeManager.getInstance());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search in pre-order that returns the first match, or null if none is found. A
     * null text matches any view of the given type. With a non-null text, the view is cast to
     * TextView, so type must be TextView or a subclass of it.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many Wi-Fi info replies the app has broadcast so far. */
    private static long wifiInfoReplies() {
        // Counts every broadcast recorded since the application started with this action. The
        // count only grows during a test, which is why comparing it with an earlier value works.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.welteren.gcd10000.RET_GET_WIFI_INFO".equals(i.getAction())).count();
    }
}
