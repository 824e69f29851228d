package com.velleno.rasa.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.start.MainScreenTest;
import com.velleno.rasa.start.StartTestSupport;
import com.velleno.rasa.view.calendar.DateWidgetDayCell;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Locale;
import java.util.stream.IntStream;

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

    /** Signs in with the start command's account; returns the main screen once every camera is online with one channel. */
    static MainActivity signInUntilOnline() {
        MainActivity main = MainScreenTest.signInToMain();
        boolean online = StartTestSupport.waitFor(() -> FList.getInstance().size() > 0 && IntStream.range(0, FList.getInstance().size())
                .allMatch(i -> FList.getInstance().get(i).getStatus() == 1 && FList.getInstance().get(i).getChannelSize() == 1), 20000);
        assertTrue("cameras never online: " + (FList.getInstance().size() > 0 ? FList.getInstance().get(0).getStatus() + "/" + FList.getInstance().get(0).getChannelSize() : "no device") + " " + PPCS_APIs.received(StartTestSupport.DID_1), online);
        return main;
    }

    /** Signs in, taps the first camera of the camera tab, and returns the intent it started. */
    static Intent tapFirstCamera() {
        MainActivity main = signInUntilOnline();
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

    /** The calendar pop-up's cell of this day of this month (0-based), or null. */
    private static DateWidgetDayCell findDay(View view, int month, int day) {
        if (view instanceof DateWidgetDayCell) {
            DateWidgetDayCell cell = (DateWidgetDayCell) view;
            return cell.iDateMonth == month && cell.iDateDay == day ? cell : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DateWidgetDayCell found = findDay(((ViewGroup) view).getChildAt(i), month, day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The camera reports recordings on the 1st of this month (all day); returns that day as yyyyMMdd. */
    static String recordsOnTheFirst() {
        Calendar now = Calendar.getInstance();
        String day1 = String.format(Locale.ENGLISH, "%04d%02d01", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        PPCS_APIs.setReply(StartTestSupport.DID_1, 400, (short) 0, "{\"result\":\"ok\",\"queryResult\":\"1000000000000000000000000000000\"}");
        PPCS_APIs.setReply(StartTestSupport.DID_1, 401, (short) 0,
                "{\"result\":\"ok\",\"record\":[{\"start_time\":\"" + day1 + " 000000\",\"end_time\":\"" + day1 + " 235959\",\"type\":\"0\"}]}");
        return day1;
    }

    /**
     * Opens the playback tab and its calendar, checks the month query and the marked 1st, picks it
     * and checks the day query; returns the playback start it led to.
     */
    static PPCS_APIs.Command playTheFirst(Activity screen) {
        Calendar now = Calendar.getInstance();
        userPause();
        screen.findViewById(R.id.tv_playback).performClick();
        userPause();
        PPCS_APIs.clearReceived();
        screen.findViewById(R.id.rl_back_date).performClick();
        PPCS_APIs.Command month = awaitCommand(StartTestSupport.DID_1, 400, 5000);
        assertNotNull("no month query", month);
        assertTrue(month.body, month.body.contains("\"month\":\"" + (now.get(Calendar.MONTH) + 1) + "\""));

        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue("day 1 not marked", StartTestSupport.waitFor(() -> findDay(calendar, now.get(Calendar.MONTH), 1).getRecord(), 5000));
        findDay(calendar, now.get(Calendar.MONTH), 1).performClick();
        userPause();
        calendar.findViewById(R.id.bt_next_play).performClick();
        PPCS_APIs.Command day = awaitCommand(StartTestSupport.DID_1, 401, 5000);
        assertNotNull("no day query", day);
        assertTrue(day.body, day.body.contains("\"day\":\"1\""));
        PPCS_APIs.Command play = awaitCommand(StartTestSupport.DID_1, 402, 5000);
        assertNotNull("no playback start", play);
        return play;
    }
}
