/*
 * Checks, under Robolectric, that a device-status request sent as a broadcast is answered by a
 * reply broadcast for the same DID. setUp clears the app's state before starting the CloudStub
 * server, and tearDown stops it, so each test gets a fresh server. The test signs in to the main
 * screen first, so that the camera tab exists to answer. It then listens, sends the request, waits
 * for the reply and checks its extras. Last, it advances the main looper and reads the device list
 * to see the device still recorded as online.
 */
package com.velleno.rasa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.welteren.gcd10000.global.Constants;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Another screen asks for a device's status ("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS")
 * and the camera tab answers "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS" after checking and
 * signing in to the camera (the P2P stand-in answers as an online camera).
 */
@RunWith(RobolectricTestRunner.class)
public class StatusHandshakeTest {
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
    public void statusRequestIsAnswered() {
        MainActivity main = MainScreenTest.signInToMain();
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver hand the matched intent back to the
        // test, since it can only capture effectively final locals.
        final Intent[] reply = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Replies for other devices are ignored, so only the answer for DID_1 ends the
                // wait below.
                if (StartTestSupport.DID_1.equals(intent.getStringExtra("DID"))) {
                    reply[0] = intent;
                }
            }
        }, new IntentFilter("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS"));

        // The receiver is registered before the request goes out, so a quick reply cannot be
        // missed.
        Intent ask = new Intent("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
        ask.putExtra("DID", StartTestSupport.DID_1);
        app.sendBroadcast(ask);

        assertTrue("no status reply", StartTestSupport.waitFor(() -> reply[0] != null, 20000));
        assertEquals(1, reply[0].getIntExtra("status", -1));
        assertEquals(1, reply[0].getIntExtra("channelSize", -1));
        assertTrue(reply[0].getBooleanExtra("tag", false));
        // The status timeout of an answered check no longer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Constants.DeviceState.ONLINE, FList.getInstance().getDeviceInfoById(StartTestSupport.DID_1).getStatus());
        // Finishing the main screen releases the activity that signInToMain started for this test.
        main.finish();
    }
}
