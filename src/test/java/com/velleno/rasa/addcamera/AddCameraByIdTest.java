/*
 * Runs the add-by-id flow from the main screen, through DeviceAddTypeActivity, to
 * DeviceAddNormalActivity, using the AddCameraSteps helpers and the StartTestSupport account. It
 * checks that an empty id and a malformed id are refused with their toasts. It checks that a valid
 * id typed in lower case is stored on the server under its upper-case form, with the alias and
 * password. Finally, it checks that the result passed back through both screens grows the main
 * list.
 */
package com.velleno.rasa.addcamera;

import static com.velleno.rasa.addcamera.AddCameraSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceAddNormalActivity;
import com.velleno.rasa.activity.DeviceAddTypeActivity;
import com.velleno.rasa.start.StartTestSupport;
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

/** Add a camera by typing its device id, from the main screen's add menu. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraByIdTest {
    /**
     * The account does not hold this device at the start, so finding it afterwards proves the add
     * worked.
     */
    private static final String NEW_DID = "IOTB-000003-KLMNO";
    private CloudStub stub;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.resetApp(RuntimeEnvironment.getApplication());
        stub = StartTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void typedIdIsAddedToTheAccountAndTheList() {
        MainActivity main = signInToMain();
        main.findViewById(R.id.camera_add).performClick();
        // Item 0 of the add menu leads to the add-type screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult toType = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceAddTypeActivity.class.getName(), toType.intent.getComponent().getClassName());
        DeviceAddTypeActivity type = Robolectric.buildActivity(DeviceAddTypeActivity.class, toType.intent).setup().get();
        tap(type, R.id.acti_add_type_add);
        ShadowActivity.IntentForResult toAdd = shadowOf(type).getNextStartedActivityForResult();
        DeviceAddNormalActivity add = Robolectric.buildActivity(DeviceAddNormalActivity.class, toAdd.intent).setup().get();

        // An empty id, then a malformed one, are refused with the screen's messages.
        type(add, R.id.add_normal_nikename, "Porch");
        type(add, R.id.add_normal_username, "admin");
        type(add, R.id.add_normal_password, "secret");
        // iv_right_back submits the form. With the id left empty, the tips_dev_uid toast is
        // expected.
        tap(add, R.id.iv_right_back);
        awaitToast(add, R.string.tips_dev_uid);
        // IOTB-12-ABCDE has a two-digit middle part where NEW_DID has six digits, so it is refused
        // with did_error and the screen stays open.
        type(add, R.id.add_normal_uid, "IOTB-12-ABCDE");
        tap(add, R.id.iv_right_back);
        awaitToast(add, R.string.did_error);
        assertFalse(add.isFinishing());

        // The id is typed in lower case but looked up as NEW_DID, so it is stored in upper case.
        type(add, R.id.add_normal_uid, NEW_DID.toLowerCase());
        tap(add, R.id.iv_right_back);
        assertTrue("add finished", waitFor(add::isFinishing));
        CloudStub.Device added = stub.account(StartTestSupport.ACCOUNT).findDevice(NEW_DID);
        assertNotNull("on the server", added);
        assertEquals("Porch", added.alias);
        assertEquals("secret", added.pwd);
        assertNotNull("in the device list", FList.getInstance().getDeviceInfoById(NEW_DID));

        // The result goes back through the add-type screen to the main screen's list.
        Intent result = shadowOf(add).getResultIntent();
        // Results are relayed by hand: the add screen's result makes the type screen finish, and
        // the type screen's result then goes to main.
        shadowOf(type).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), result);
        assertTrue(type.isFinishing());
        shadowOf(main).receiveResult(toType.intent, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        ListView list = main.findViewById(R.id.camera_list);
        // The main list must grow to 3 rows once the added camera is in it.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
    }
}
