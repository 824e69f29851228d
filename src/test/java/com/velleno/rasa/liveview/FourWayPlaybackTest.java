package com.velleno.rasa.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.FourWayPreviewActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.velleno.rasa.view.calendar.DateWidgetDayCell;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Locale;

/**
 * The grid's playback: the calendar marks the days the camera reports, a marked day plays from
 * the chosen time, and pause, resume and sound act on the playback.
 */
public class FourWayPlaybackTest extends LiveTestSupport {
    private ActivityController<FourWayPreviewActivity> grid;

    @After
    public void closeGrid() {
        if (grid != null) {
            grid.pause().stop().destroy();
        }
    }

    @Test
    public void aMarkedDayPlaysAndPausesWithSound() {
        Calendar now = Calendar.getInstance();
        String day1 = String.format(Locale.ENGLISH, "%04d%02d01", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        for (String did : new String[]{StartTestSupport.DID_1, StartTestSupport.DID_2}) {
            PPCS_APIs.setReply(did, 200, (short) 0, "{\"channel\":\"1\",\"dev_type\":\"ipc\"}");
        }
        PPCS_APIs.setReply(StartTestSupport.DID_1, 400, (short) 0, "{\"result\":\"ok\",\"queryResult\":\"1000000000000000000000000000000\"}");
        PPCS_APIs.setReply(StartTestSupport.DID_1, 401, (short) 0,
                "{\"result\":\"ok\",\"record\":[{\"start_time\":\"" + day1 + " 000000\",\"end_time\":\"" + day1 + " 235959\",\"type\":\"0\"}]}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(StartTestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(StartTestSupport.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StartTestSupport.waitForStarted(login, 10000)).setup().get();
        assertTrue("cameras never online", StartTestSupport.waitFor(() -> FList.getInstance().size() == 2
                && FList.getInstance().get(0).getStatus() == 1 && FList.getInstance().get(0).getChannelSize() == 1
                && FList.getInstance().get(1).getStatus() == 1 && FList.getInstance().get(1).getChannelSize() == 1, 20000));
        main.findViewById(R.id.camera_four).performClick();
        Intent four = StartTestSupport.waitForStarted(main, 5000);
        assertEquals(FourWayPreviewActivity.class.getName(), four.getComponent().getClassName());
        grid = Robolectric.buildActivity(FourWayPreviewActivity.class, four).setup();
        FourWayPreviewActivity screen = grid.get();
        assertNotNull("second camera not in the grid", awaitCommand(StartTestSupport.DID_2, 100, 10000));
        userPause();
        screen.findViewById(R.id.tv_playback).performClick();
        userPause();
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
        assertTrue(play.body, play.body.contains("\"start_time\":\"" + day1 + " 00:00:00\""));

        userPause();
        screen.findViewById(R.id.rl_playback_sound).performClick();
        assertTrue("sound not on", StartTestSupport.waitFor(() -> !P2PNewDev.getInstance().enabled, 2000));
        userPause();
        screen.findViewById(R.id.ll_control_play).performClick();
        assertTrue("not paused", P2PNewDev.getInstance().m_isPlaybackPauseByUser);
        userPause();
        screen.findViewById(R.id.ll_control_play).performClick();
        assertFalse("not resumed", P2PNewDev.getInstance().m_isPlaybackPauseByUser);
    }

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
}
