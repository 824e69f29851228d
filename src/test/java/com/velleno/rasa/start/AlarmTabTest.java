/*
 * Checks the alarm tab's counts in three ways after sign-in: counts seeded directly, alarms
 * delivered through the push service, and counts cleared by opening a camera's alarms. Push counts
 * sit in default shared preferences under the account plus the device id, with a total under the
 * account plus totalMsg. Unread pictures sit in the database, and the tests seed or check both
 * stores. Each test starts from a reset app and a freshly started CloudStub, which is stopped
 * afterwards.
 */
package com.velleno.rasa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cs2.sps.SPS_API;
import com.torbemex.ppcs_api.DPS_API;
import com.torbemex.ppcs_api.DPS_Service;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AlarmDidActivity;
import com.velleno.rasa.activity.PushImgActivity;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.view.ButtomTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The alarm tab shows each device's unread alarms and opens its alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {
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
     * Builds the row at this position straight from the adapter and returns its count text. A
     * hidden count returns an empty string, so a cleared row reads as "".
     */
    private static String countOf(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView count = row.findViewById(R.id.item_alarm_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void alarmTabShowsUnreadCountsAndOpensAlarms() {
        MainActivity main = MainScreenTest.signInToMain();
        // Three pushes counted for the first camera, one unread alarm picture for the second.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putInt(StartTestSupport.ACCOUNT + StartTestSupport.DID_1, 3)
                .putInt(StartTestSupport.ACCOUNT + "totalMsg", 3).commit();
        // Stored as an unread picture for the second camera, which makes its row open
        // PushImgActivity further down.
        new DatabaseManager(main).addPushData(StartTestSupport.DID_2, "0", "2024-01-02 03:04:05", "1", "motion", "", "1");

        main.showTab(ButtomTabLayout.TabTag.TAG_MSG);
        // Gives the tab time to load its rows before the list is read.
        StartTestSupport.waitFor(() -> false, 200);
        ListView list = main.findViewById(R.id.alarm_list);
        assertNotNull("alarm tab not shown", list);
        // Rows follow the cameras' order: the first shows its 3 pushes and the second its 1
        // picture.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("3", countOf(list, 0));
        assertEquals("1", countOf(list, 1));

        // No row view is passed, so the listener must work from the position alone.
        list.performItemClick(null, 0, 0);
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmDidActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(StartTestSupport.DID_1, first.getStringExtra("did"));
        list.performItemClick(null, 1, 1);
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals(PushImgActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(StartTestSupport.DID_2, second.getStringExtra("did"));
    }

    /** Pushes count alarms for the first camera through the push service; true once the tab counts them. */
    /** Queues the first camera's alarm number i at the DPS stand-in for token. */
    static void queueAlarm(String token, int i) {
        // The first camera's id has 17 characters.
        String custom = Base64.encodeToString(("DID=" + StartTestSupport.DID_1 + "#ET=100#CH=1#TM=20240102T03040" + i + "#").getBytes(), Base64.NO_WRAP);
        // The content names the camera and channel, and custom_content carries the Base64 fields
        // with the index i appended to the time so that each alarm differs.
        DPS_API.queuePush(token, "{\"title\":\"alarm\",\"content\":\"[P6S][Front door][CH1]\",\"custom_content\":\"" + custom + "\"}");
    }

    /**
     * Sets a fixed push token, queues count alarms for it and creates the push service. Returns
     * whether the tab's badge reached exactly count within 10 s, and destroys the service either
     * way.
     */
    private static boolean pushAlarms(MainActivity main, int count) {
        String token = "0123456789ABCDEF0123456789ABCDEF";
        // The sign-in's own token and subscriptions come first, so this token replaces that one.
        StartTestSupport.waitFor(() -> SPS_API.isSubscribed(StartTestSupport.DID_1), 10000);
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("DPS_TOKEN", token).commit();
        DPS_API.reset();
        for (int i = 0; i < count; i++) {
            queueAlarm(token, i);
        }
        // The service exists only while the badge is awaited.
        ServiceController<DPS_Service> service = Robolectric.buildService(DPS_Service.class).create();
        boolean counted = StartTestSupport.waitFor(() -> main.getTabLayout().getAlarmCount() == count, 10000);
        service.destroy();
        return counted;
    }

    @Test
    public void alarmPushedForACameraIsStoredCountedAndLogged() {
        MainActivity main = MainScreenTest.signInToMain();
        assertTrue("alarm not counted on the tab", pushAlarms(main, 1));
        // One push is recorded in three places: the per-account preference count, an unread
        // database row and one entry in the camera's alarm log.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt(StartTestSupport.ACCOUNT + StartTestSupport.DID_1, 0));
        assertEquals(1, new DatabaseManager(main).getUnreadPushByDid(StartTestSupport.DID_1));
        AlarmDidActivity log = Robolectric.buildActivity(AlarmDidActivity.class, new Intent().putExtra("did", StartTestSupport.DID_1)).setup().get();
        ListView entries = log.findViewById(R.id.frag_push_xlv);
        // Header and footer views are subtracted so that only alarm entries are counted.
        assertEquals(1, entries.getAdapter().getCount() - entries.getHeaderViewsCount() - entries.getFooterViewsCount());
    }

    @Test
    public void openingACamerasAlarmsClearsItsCount() {
        MainActivity main = MainScreenTest.signInToMain();
        assertTrue("alarms not counted on the tab", pushAlarms(main, 2));
        main.showTab(ButtomTabLayout.TabTag.TAG_MSG);
        ListView list = main.findViewById(R.id.alarm_list);
        // Two pushes give the first camera's row a count of 2.
        assertEquals("2", countOf(list, 0));

        list.performItemClick(null, 0, 0);
        Intent pictures = shadowOf(main).getNextStartedActivity();
        assertEquals(PushImgActivity.class.getName(), pictures.getComponent().getClassName());
        // The badge is expected to clear once the row is tapped, before the picture screen is even
        // built.
        assertTrue("badge not cleared", StartTestSupport.waitFor(() -> main.getTabLayout().getAlarmCount() == 0, 2000));
        Robolectric.buildActivity(PushImgActivity.class, pictures).setup().get().findViewById(R.id.push_read_btn).performClick();
        // Switching away and back gives the tab a chance to reload its rows after the pictures are
        // marked read.
        main.showTab(ButtomTabLayout.TabTag.TAG_CAM);
        StartTestSupport.waitFor(() -> false, 200);
        main.showTab(ButtomTabLayout.TabTag.TAG_MSG);
        assertTrue("row count not cleared", StartTestSupport.waitFor(() -> "".equals(countOf(list, 0)), 2000));
    }
}
