/*
 * Adds an NVR channel through the LAN search route. The path runs from the device row's long-press
 * menu, to the channel-add screen, to the LAN search screen, and finally to the by-hand screen
 * prefilled with the picked id. ShakeManager's private shaking flag is set so the screen starts no
 * real search. Search replies are then posted to the screen's handler, which is read by
 * reflection. The flag is cleared after the test, because ShakeManager is a shared singleton.
 */
package com.velleno.rasa.addcamera;

import static com.velleno.rasa.addcamera.AddCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AddChannalActivity;
import com.velleno.rasa.activity.AddChannalByHandActivity;
import com.velleno.rasa.activity.DeviceLanSearchActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Cameras found on the LAN are listed; the one picked becomes the NVR's new channel. */
@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {
    /**
     * The one camera that the search should list and that gets picked.
     */
    private static final String LAN_DID = "IOTB-000007-LANCM";
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.resetApp(RuntimeEnvironment.getApplication());
        PPCS_APIs.reset();
        stub = StartTestSupport.startCloud();
        // A search counts as running, so the screen sends no broadcast off this machine; the cameras'
        // replies are handed to the screen's handler as the search would hand them.
        shakeField("shaking").set(ShakeManager.getInstance(), true);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before the stub stops, so a later test in the same JVM sees ShakeManager with no
        // search running.
        shakeField("shaking").set(ShakeManager.getInstance(), false);
        stub.stop();
    }

    @Test
    public void cameraFoundOnTheLanIsPickedAsAChannel() throws Exception {
        MainActivity main = signInToMain();
        // Gives the first listed device four channels before its menu is opened.
        FList.getInstance().get(0).setChannelSize(4);
        ListView devices = main.findViewById(R.id.camera_list);
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
        // Item 2 of the long-press dialog starts AddChannalActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AddChannalActivity add = Robolectric.buildActivity(AddChannalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListView) add.findViewById(R.id.lv_cha_manager)).performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult toSearch = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(DeviceLanSearchActivity.class.getName(), toSearch.intent.getComponent().getClassName());
        DeviceLanSearchActivity search = Robolectric.buildActivity(DeviceLanSearchActivity.class, toSearch.intent).setup().get();

        // Read straight after setup with no poll, so the search screen must have set the handler
        // by then.
        Handler results = (Handler) shakeField("handler").get(ShakeManager.getInstance());
        results.obtainMessage(ShakeManager.HANDLE_ID_SEARCH_RESULT, "{\"ip\":\"192.168.1.70\",\"DID\":\"" + LAN_DID + "\",\"chum\":\"1\"}").sendToTarget();
        // DID_2 is already in the device list, so this reply must be dropped, leaving a single
        // row.
        results.obtainMessage(ShakeManager.HANDLE_ID_SEARCH_RESULT, "{\"ip\":\"192.168.1.71\",\"DID\":\"" + StartTestSupport.DID_2 + "\"}").sendToTarget();
        idle();
        ListView found = search.findViewById(R.id.lan_search_listview);
        assertEquals("a device already in the list is not offered", 1, found.getAdapter().getCount());
        // The row shows the id with a "DID:" prefix.
        assertEquals("DID:" + LAN_DID, ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tv_uid)).getText().toString());
        found.performItemClick(null, 0, 0);
        // Tapping a row returns the id in the "DID" extra.
        assertEquals(LAN_DID, shadowOf(search).getResultIntent().getStringExtra("DID"));

        // Hands the search screen's result back to AddChannalActivity as if the activity had
        // finished. The add screen then starts AddChannalByHandActivity with the id filled in.
        shadowOf(add).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Intent toHand = shadowOf(add).getNextStartedActivity();
        AddChannalByHandActivity hand = Robolectric.buildActivity(AddChannalByHandActivity.class, toHand).setup().get();
        assertEquals(LAN_DID, ((EditText) hand.findViewById(R.id.edtUID)).getText().toString());
    }

    private static Field shakeField(String name) throws NoSuchFieldException {
        Field field = ShakeManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
