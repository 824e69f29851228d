/*
 * Checks the DPS push path. With a token in preferences, a message queued in DPS_API for that
 * token is received once DPS_Service is created. It must then be stored as an alarm row and shown
 * as one notification whose tap intent opens the device on its channel.
 */
package com.torbemex.ppcs_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.PushBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** An alarm push the DPS service receives ends in the alarm table and a notification. */
@RunWith(RobolectricTestRunner.class)
public class DpsPushTest {
    private static final String DID = "NGLSPP-123456-ABCDE";
    private static final String TOKEN = "0123456789ABCDEF0123456789ABCDEF";

    @Test
    public void dpsPushStoresAlarmAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DPS_TOKEN", TOKEN).commit();
        DPS_API.reset();
        String custom = Base64.encodeToString(("DID=" + DID + "#ET=100#CH=1#TM=20240102T030405#").getBytes(), Base64.NO_WRAP);
        // The message is JSON. Its custom_content holds the same Base64 DID/ET/CH/TM text the
        // Firebase path reads from its payload entry, and its content holds the bracketed body
        // text.
        DPS_API.queuePush(TOKEN, "{\"title\":\"alarm\",\"content\":\"[P6S][Garden][CH1]\",\"custom_content\":\"" + custom + "\"}");

        ServiceController<DPS_Service> service = Robolectric.buildService(DPS_Service.class).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Receiving is not finished when create returns, so the test polls every 100 ms for at
        // most 100 rounds, about ten seconds, and leaves as soon as a notification shows; a
        // timeout surfaces as the failing size check below.
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
        }
        service.destroy();

        // recvToken is expected to give back the token stored in preferences, the one the service
        // received with.
        assertEquals(TOKEN, DPS_API.recvToken());
        List<PushBean> rows = new DatabaseManager(app).getAllPushData();
        assertEquals(1, rows.size());
        assertEquals(DID, rows.get(0).did);
        assertEquals("1", rows.get(0).channel);
        assertEquals("2024-01-02 03:04:05", rows.get(0).time);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(DID, tap.getStringExtra("noti_did"));
        assertEquals("1", tap.getStringExtra("noti_channel"));
        assertTrue(tap.getBooleanExtra("isNotify", false));
    }
}
