/*
 * Adds a channel to the first NVR through the scan route and checks the command the NVR receives.
 * A QR decode of the channel's id is simulated on ScanActivity. The scan result is fed back to
 * AddChannalActivity, which opens the by-hand screen prefilled with that id. There the test types
 * a username and password and submits. The NVR must then receive command 1101 with a single "add"
 * entry built from those values.
 */
package com.velleno.rasa.addcamera;

import static com.velleno.rasa.addcamera.AddCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AddChannalActivity;
import com.velleno.rasa.activity.AddChannalByHandActivity;
import com.velleno.rasa.activity.ScanActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

/** Add a channel to an NVR from the main screen; the camera gets the channel list command. */
@RunWith(RobolectricTestRunner.class)
public class NvrChannelTest {
    /**
     * The id the scanner "reads". It must come back in the by-hand form and in the sent entry's
     * uid.
     */
    private static final String CHANNEL_UID = "IOTB-000009-CHANL";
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
    public void channelScannedAndCompletedByHandIsSentToTheNvr() throws Exception {
        MainActivity main = signInToMain();
        // Four channels are set, and the NVR is connected, before its menu is opened.
        FList.getInstance().get(0).setChannelSize(4);
        assertTrue(DevicesManage.connectDevice(StartTestSupport.DID_1) >= 0);
        ListView devices = main.findViewById(R.id.camera_list);
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent toAdd = shadowOf(main).getNextStartedActivity();
        AddChannalActivity add = Robolectric.buildActivity(AddChannalActivity.class, toAdd).setup().get();

        // The scan route: the camera view reads the channel's device id.
        ListView routes = add.findViewById(R.id.lv_cha_manager);
        // Position 2 of the route list is the scan route, which starts ScanActivity for a result.
        routes.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult toScan = shadowOf(add).getNextStartedActivityForResult();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, toScan.intent).setup().get();
        ((ZXingView) scan.findViewById(R.id.zxingview)).decoded(CHANNEL_UID);
        // The scan screen finishes with code 200, and that code is passed back unchanged to
        // AddChannalActivity.
        assertEquals(200, shadowOf(scan).getResultCode());
        shadowOf(add).receiveResult(toScan.intent, 200, shadowOf(scan).getResultIntent());

        Intent toHand = shadowOf(add).getNextStartedActivity();
        AddChannalByHandActivity hand = Robolectric.buildActivity(AddChannalByHandActivity.class, toHand).setup().get();
        assertEquals(CHANNEL_UID, ((EditText) hand.findViewById(R.id.edtUID)).getText().toString());
        type(hand, R.id.edtUserName, "chuser");
        type(hand, R.id.edtSecurityCode, "chpass");
        // Submits the form; tap waits briefly first so the double-tap guard lets the click
        // through.
        tap(hand, R.id.iv_right_back);

        // The command goes to the NVR (DID_1), not to the channel's own id, and the test waits up
        // to 5 s for it.
        PPCS_APIs.Command command = PPCS_APIs.awaitCommand(StartTestSupport.DID_1, 1101, 5000);
        JSONObject sent = new JSONObject(command.body);
        // The body targets "all" channels and lists one entry. That entry adds channel "0" with
        // the scanned uid, protocol "zwp2p" and the typed credentials.
        assertEquals("all", sent.getString("channel"));
        JSONObject channel = sent.getJSONArray("list").getJSONObject(0);
        assertEquals("add", channel.getString("operate"));
        assertEquals("0", channel.getString("ch"));
        assertEquals(CHANNEL_UID, channel.getString("uid"));
        assertEquals("zwp2p", channel.getString("proto"));
        assertEquals("chuser", channel.getString("username"));
        assertEquals("chpass", channel.getString("password"));
    }
}
