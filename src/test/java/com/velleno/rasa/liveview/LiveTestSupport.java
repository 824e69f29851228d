package com.velleno.rasa.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The way a new user reaches the live screen: sign in, wait for the camera to be online, tap its
 * row. The SDK keeps its sessions in statics, so each test class (its own JVM) holds one test.
 */
@RunWith(RobolectricTestRunner.class)
abstract class LiveTestSupport {
    CloudStub stub;
    ActivityController<LiveOrBackActivity> screen;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.resetApp(RuntimeEnvironment.getApplication());
        PPCS_APIs.clearReceived();
        stub = StartTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        stub.stop();
    }

    /** Opens the live screen of the first camera and waits for its open-stream command. */
    LiveOrBackActivity openLive() {
        screen = Robolectric.buildActivity(LiveOrBackActivity.class, tapFirstCamera()).setup();
        assertNotNull("no open-stream command", awaitCommand(StartTestSupport.DID_1, 100, 10000));
        return screen.get();
    }

    /** Signs in, taps the first camera of the camera tab once it is online, and returns the intent it started. */
    static Intent tapFirstCamera() {
        // The camera tells its channel count in its device info (cmd 200).
        PPCS_APIs.setReply(StartTestSupport.DID_1, 200, (short) 0, "{\"channel\":\"1\",\"dev_type\":\"ipc\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(StartTestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(StartTestSupport.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        Intent next = StartTestSupport.waitForStarted(login, 10000);
        assertNotNull("no screen after sign-in", next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        boolean online = (StartTestSupport.waitFor(() -> FList.getInstance().size() > 0
                && FList.getInstance().get(0).getStatus() == 1 && FList.getInstance().get(0).getChannelSize() == 1, 20000));
        assertTrue("camera never online: " + (FList.getInstance().size() > 0 ? FList.getInstance().get(0).getStatus() + "/" + FList.getInstance().get(0).getChannelSize() : "no device") + " " + PPCS_APIs.received(StartTestSupport.DID_1), online);
        ListView list = main.findViewById(R.id.camera_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent live = StartTestSupport.waitForStarted(main, 5000);
        assertNotNull("tapping the camera opened nothing", live);
        assertEquals(LiveOrBackActivity.class.getName(), live.getComponent().getClassName());
        return live;
    }

    /** Waits as a user does between taps: the app drops a tap within 500 ms of the last one. */
    static void userPause() {
        StartTestSupport.waitFor(() -> false, 600);
    }

    /** Runs the main looper until the camera has received a command with this id; returns it or null. */
    static PPCS_APIs.Command awaitCommand(String did, int id, long timeoutMs) {
        PPCS_APIs.Command[] found = new PPCS_APIs.Command[1];
        StartTestSupport.waitFor(() -> (found[0] = PPCS_APIs.awaitCommand(did, id, 0)) != null, timeoutMs);
        return found[0];
    }
}
