package com.velleno.rasa.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.view.calendar.DateWidgetDayCell;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picking a day asks the camera for the month's and the day's recordings and plays that
 * day; dragging the timeline seeks to the time it shows.
 */
public class SdPlaybackTest extends LiveTestSupport {
    @Test
    public void pickingADayPlaysItAndTheTimelineSeeks() {
        Calendar now = Calendar.getInstance();
        String day1 = String.format(Locale.ENGLISH, "%04d%02d01", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        PPCS_APIs.setReply(StartTestSupport.DID_1, 400, (short) 0, "{\"result\":\"ok\",\"queryResult\":\"1000000000000000000000000000000\"}");
        PPCS_APIs.setReply(StartTestSupport.DID_1, 401, (short) 0,
                "{\"result\":\"ok\",\"record\":[{\"start_time\":\"" + day1 + " 000000\",\"end_time\":\"" + day1 + " 235959\",\"type\":\"0\"}]}");
        LiveOrBackActivity live = openLive();
        userPause();
        live.findViewById(R.id.tv_playback).performClick();
        userPause();
        PPCS_APIs.clearReceived();
        live.findViewById(R.id.rl_back_date).performClick();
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
        assertTrue(play.body, play.body.contains("\"start_time\":\"" + day1 + " "));

        View timeline = live.findViewById(R.id.remote_ruleview);
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 10, 0));
        String shown = ((TextView) live.findViewById(R.id.tv_play_back_time)).getText().toString();
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 10, 0));
        PPCS_APIs.Command seek = awaitCommand(StartTestSupport.DID_1, 405, 5000);
        assertNotNull("no seek", seek);
        assertTrue(seek.body, seek.body.contains("\"time\":\"" + TimeUtils.formatP6SToString(TimeUtils.string2long(shown)) + "\""));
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
