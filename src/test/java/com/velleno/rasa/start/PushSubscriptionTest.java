/*
 * Checks push around sign-in. After MainScreenTest.signInToMain, SPS_API must hold both demo
 * devices subscribed with the token DPS_API last produced, which the app also keeps under
 * DPS_TOKEN, and a start of DPS_Service must have been requested. The test runs that service
 * itself, queues one alarm for the token and waits for the tab bar to count it. It then signs out
 * from the account page reached through the Me tab and checks that both subscriptions and their
 * preference keys are gone. Last, it checks that a second sign-in subscribes again.
 */
package com.velleno.rasa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cs2.sps.SPS_API;
import com.torbemex.ppcs_api.DPS_API;
import com.torbemex.ppcs_api.DPS_Service;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.view.ButtomTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Signing in subscribes the account's cameras for push with the token the program acquires and
 * starts the push service; signing out from the Me tab unsubscribes them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSubscriptionTest {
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

    /**
     * Waits up to 10 s until both devices are subscribed in SPS_API and the preferences hold a
     * DID_sub key for each; all four checks must hold at the same poll.
     */
    private static boolean subscribed(SharedPreferences prefs) {
        return StartTestSupport.waitFor(() -> SPS_API.isSubscribed(StartTestSupport.DID_1) && SPS_API.isSubscribed(StartTestSupport.DID_2)
                && prefs.contains(StartTestSupport.DID_1 + "_sub") && prefs.contains(StartTestSupport.DID_2 + "_sub"), 10000);
    }

    @Test
    public void signInSubscribesAndCountsPushedAlarmsSignOutUnsubscribes() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        MainActivity main = MainScreenTest.signInToMain();
        assertTrue("cameras not subscribed", subscribed(prefs));
        String token = prefs.getString("DPS_TOKEN", "");
        assertEquals(DPS_API.lastToken(), token);
        assertEquals(token, SPS_API.tokenOf(StartTestSupport.DID_1));
        assertEquals(token, SPS_API.tokenOf(StartTestSupport.DID_2));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.torbemex.ppcs_api.DPS_Service.START_SERVICE", started.getAction());
        // Robolectric only records the requested start, so the service is built from that intent
        // and given a start command here.
        ServiceController<DPS_Service> service = Robolectric.buildService(DPS_Service.class, started).create().startCommand(0, 1);
        AlarmTabTest.queueAlarm(token, 0);
        assertTrue("alarm not counted", StartTestSupport.waitFor(() -> main.getTabLayout().getAlarmCount() == 1, 10000));
        service.destroy();

        main.showTab(ButtomTabLayout.TabTag.TAG_USER);
        StartTestSupport.waitFor(() -> false, 200);
        main.findViewById(R.id.system_user).performClick();
        Intent account = shadowOf(main).getNextStartedActivity();
        DeviceConfigActivity accountPage = Robolectric.buildActivity(DeviceConfigActivity.class, account).setup().get();
        accountPage.findViewById(R.id.user_logout).performClick();
        // Polled for up to 10 s; the preference keys are checked only once both devices are
        // unsubscribed.
        assertTrue("cameras still subscribed", StartTestSupport.waitFor(() -> !SPS_API.isSubscribed(StartTestSupport.DID_1)
                && !SPS_API.isSubscribed(StartTestSupport.DID_2), 10000));
        assertFalse(prefs.contains(StartTestSupport.DID_1 + "_sub") || prefs.contains(StartTestSupport.DID_2 + "_sub"));

        // Signing in after sign-out must subscribe both devices anew, so nothing left from the
        // first session may block a second subscription.
        assertNotNull(MainScreenTest.signInToMain());
        assertTrue("not subscribed again", subscribed(prefs));
    }
}
