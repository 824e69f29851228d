/*
 * Exercises two alarm screens on data written straight into the app's stores. The first test
 * inserts a push record through DatabaseManager and opens PushImgActivity for that device. It
 * checks the row text, the unread count before and after Read, and that select-all plus a
 * confirmed delete empties both the table and the list. The second test writes three lines to
 * Alarm.txt, two for the device and one for another, and seeds unread counters in the default
 * preferences. It checks that AlarmDidActivity lists only its own two lines, newest first, lowers
 * the counters, opens playback at an entry's time, and deletes only its own lines.
 */
package com.velleno.rasa.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.AlarmDidActivity;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.activity.PushImgActivity;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.FileOperation;
import com.welteren.gcd10000.global.FList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An alarm stored the way the push services store it (did, channel, time)
 * shows in the device's alarm list with its time and channel, is marked read and is deleted; the
 * device's alarm log (Alarm.txt) lists its own entries newest first, clears its unread count,
 * jumps to playback at an entry's time and deletes the selected entries.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    private static final String DID = "IOTB-100010-ALRMA";

    @Test
    public void storedAlarmShowsTimeAndChannelThenReadAndDeleted() {
        // The device is put in FList with status 1 and four channels before the screen opens.
        DeviceInfo device = new DeviceInfo(1, DID, "admin", "", "Hall");
        device.setStatus(1);
        device.setChannelSize(4);
        FList.getInstance().put(device);
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Channel "2" is stored here but shows as CH3 below, so the row shows the stored channel
        // plus one.
        db.addPushData(DID, "2", "2024-01-02 03:04:05", "1", "Motion", "", "a&b");

        PushImgActivity activity = Robolectric.buildActivity(PushImgActivity.class,
                new Intent().putExtra("did", DID)).setup().get();
        ListView list = activity.findViewById(R.id.push_img_lv);
        // XListView puts its refresh header at position 0.
        android.view.View row = list.getAdapter().getView(1, null, list);
        String shown = ((TextView) row.findViewById(R.id.push_tv_show)).getText().toString();
        assertEquals("2024-01-02 03:04:05", ((TextView) row.findViewById(R.id.push_tv_time)).getText().toString());
        // The row text begins with the label built from R.string.channel_CH and the number 3.
        assertTrue(shown, shown.startsWith("[" + activity.getString(R.string.channel_CH) + "3]"));
        // The new record counts as unread until Read is tapped.
        assertEquals(1, db.getUnreadPushByDid(DID));

        activity.findViewById(R.id.push_read_btn).performClick();
        assertEquals(0, db.getUnreadPushByDid(DID));

        // The top-right button is tapped first so that select-all and delete act on the list.
        activity.findViewById(R.id.iv_right_back).performClick();
        activity.findViewById(R.id.push_iv_select_all_layout).performClick();
        activity.findViewById(R.id.push_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the confirm queued before the checks read the
        // database and the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getPushDataByDid(DID, 0).isEmpty());
        // Header and footer views are subtracted so that only data rows are counted.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void alarmLogListsDeviceEntriesJumpsToPlaybackAndDeletes() {
        String did = "IOTB-100014-ALRMB";
        DeviceInfo device = new DeviceInfo(1, did, "admin", "", "Porch");
        device.setStatus(1);
        FList.getInstance().put(device);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Lines are &-separated with the device id in fourth place. writeToFile appends, because
        // all three lines are later read back as one file.
        FileOperation.writeToFile(app, "Alarm.txt", "1&Motion&2024-01-02 03:04:05&" + did + "&0");
        FileOperation.writeToFile(app, "Alarm.txt", "2&Other&2024-01-02 03:05:00&IOTB-100015-OTHER&0");
        FileOperation.writeToFile(app, "Alarm.txt", "3&Sound&2024-01-02 04:00:00&" + did + "&1");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // Five alarms are unread in total, two of them for this device.
        sp.edit().putInt("totalMsg", 5).putInt(did, 2).commit();

        AlarmDidActivity activity = Robolectric.buildActivity(AlarmDidActivity.class,
                new Intent().putExtra("did", did)).setup().get();
        // Opening the screen takes this device's 2 off the total (5 - 2 = 3) and zeroes its own
        // counter.
        assertEquals(3, sp.getInt("totalMsg", -1));
        assertEquals(0, sp.getInt(did, -1));
        ListView list = activity.findViewById(R.id.frag_push_xlv);
        // Only the two lines with this did are listed; the other device's line is filtered out.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first row after the headers is the 04:00:00 entry, although it was written last, so
        // the list runs newest first.
        android.view.View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("2024-01-02 04:00:00", ((TextView) newest.findViewById(R.id.item_alarm_time)).getText().toString());

        newest.findViewById(R.id.item_alarm_iv).performClick();
        // The entry icon opens a dialog whose playback option starts LiveOrBackActivity at the
        // entry's time.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alarm_playback).performClick();
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveOrBackActivity.class.getName(), playback.getComponent().getClassName());
        assertTrue(playback.getBooleanExtra("isPlayBack", false));
        assertEquals("2024-01-02 04:00:00", playback.getStringExtra("playback_data"));

        activity.findViewById(R.id.iv_right_back).performClick();
        activity.findViewById(R.id.frag_alarm_select_all).performClick();
        activity.findViewById(R.id.frag_alarm_select_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only this device's lines are removed; the other device's line stays, ending with a
        // newline.
        assertEquals("2&Other&2024-01-02 03:05:00&IOTB-100015-OTHER&0\n", FileOperation.readFromFile(app, "Alarm.txt"));
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
