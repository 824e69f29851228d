package com.velleno.rasa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: after sign-in, the main screen's camera tab lists the account's devices. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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

    /** Signs in through LoginActivity and opens the MainActivity it starts. */
    static MainActivity signInToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(StartTestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(StartTestSupport.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        Intent next = StartTestSupport.waitForStarted(login, 10000);
        assertNotNull("no screen after sign-in", next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void cameraTabListsTheAccountsDevices() {
        MainActivity main = signInToMain();
        ListView list = main.findViewById(R.id.camera_list);
        assertNotNull("camera tab not shown", list);

        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.item_camera_name)).getText().toString());
        assertEquals(StartTestSupport.DID_1, ((TextView) row.findViewById(R.id.item_camera_did)).getText().toString());
        View row2 = adapter.getView(1, null, list);
        assertEquals("Garden", ((TextView) row2.findViewById(R.id.item_camera_name)).getText().toString());
        assertTrue(((TextView) row2.findViewById(R.id.item_camera_status)).getText().length() > 0);
    }
}
