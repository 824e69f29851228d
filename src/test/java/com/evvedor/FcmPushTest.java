/*
 * Feeds one alarm push straight into the Firebase message service and checks its three effects: an
 * alarm table row with device, channel and reformatted time plus an unread count of one, an
 * UPDATE_ALARM_MSG broadcast naming the device, and a single notification whose tap opens that
 * device and channel. The push carries Base64 text of DID, ET, CH and TM fields, separated by '#',
 * in its payload entry.
 */
package com.evvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.PushBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An alarm push from Firebase ends in the alarm table and a notification opening the device. */
@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {
    /** 17 characters, as the app also adds. */
    private static final String DID = "IOTB-100020-PUSHA";

    @Test
    public void firebasePushStoresAlarmAndNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        String custom = "DID=" + DID + "#ET=100#CH=1#TM=20240102T030405#";
        RemoteMessage message = new RemoteMessage.Builder("123456@fcm.googleapis.com")
                .addData("payload", Base64.encodeToString(custom.getBytes(), Base64.NO_WRAP))
                .addData("body", "[P6S][Garden][CH1]")
                .build();

        // onMessageReceived is called directly on a service Robolectric sets up, and the checks
        // follow with no wait, so storing and notifying must be finished when it returns.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);

        List<PushBean> rows = new DatabaseManager(app).getAllPushData();
        assertEquals(1, rows.size());
        assertEquals(DID, rows.get(0).did);
        assertEquals("1", rows.get(0).channel);
        // The compact TM field is expected back with dashes between the date parts, a space, and
        // colons between the time parts.
        assertEquals("2024-01-02 03:04:05", rows.get(0).time);
        assertEquals(1, new DatabaseManager(app).getUnreadPushByDid(DID));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "UPDATE_ALARM_MSG".equals(i.getAction())
                && DID.equals(i.getStringExtra("alarm_did"))));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // getSavedIntent reads the intent held by the notification's PendingIntent, the one a tap
        // would start.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(DID, tap.getStringExtra("noti_did"));
        assertEquals("1", tap.getStringExtra("noti_channel"));
        assertTrue(tap.getBooleanExtra("isNotify", false));
    }
}
