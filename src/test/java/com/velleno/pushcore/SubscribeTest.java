/*
 * Checks that push subscription for a device reaches the subscription service through both WiPNSDK
 * and AiPNSDK, and that both use the token obtained through DPS_API. The three APIs are reset and
 * the next token is fixed before anything runs. Replies go to a main-looper Handler, and the
 * looper is idled before they are counted.
 */
package com.velleno.pushcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.cs2.sps.SPS_API;
import com.ndt.ppcs_api.NDT_API;
import com.torbemex.ppcs_api.DPS_API;
import com.velleno.pushcore.aipn.AiPNSDK;
import com.velleno.pushcore.aipn.PushMsgModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Subscribing / unsubscribing a device's push goes through WiPNSDK and AiPNSDK to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    @Test
    public void subscribeReachesSubscriptionService() {
        Application app = RuntimeEnvironment.getApplication();
        DPS_API.reset();
        SPS_API.reset();
        NDT_API.reset();
        DPS_API.setNextToken("0123456789ABCDEF0123456789ABCDEF");
        List<Message> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, since the looper recycles the original
                // once handleMessage returns.
                results.add(Message.obtain(msg));
            }
        };

        // The token the DPS code acquires is the one the push service and AiPNSDK read.
        String token = WiPNSDK.getDPSToken();
        assertEquals("0123456789ABCDEF0123456789ABCDEF", token);
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("DPS_TOKEN", ""));
        assertEquals(0, AiPNSDK.getInstance().checkDPSToken());

        WiPNSDK.getInstance().subOrUnSub(handler, "ZWYZ-123456-ABCDE", true);
        AiPNSDK.getInstance().subOrUnSub(handler, "IOTBAA-123456-ABCDE", "key", true);
        shadowOf(Looper.getMainLooper()).idle();

        // Two replies are expected, one per subscribe call, each with what 1002 and a PushMsgModel
        // action of Subscribe; the later unsubscribe is checked only through SPS_API, not through
        // the handler.
        assertEquals(2, results.size());
        for (Message m : results) {
            assertEquals(1002, m.what);
            assertEquals("Subscribe", ((PushMsgModel) m.obj).getAction());
        }
        assertTrue(SPS_API.isSubscribed("ZWYZ-123456-ABCDE"));
        assertEquals(token, SPS_API.tokenOf("ZWYZ-123456-ABCDE"));
        assertTrue(SPS_API.isSubscribed("IOTBAA-123456-ABCDE"));
        assertEquals(token, SPS_API.tokenOf("IOTBAA-123456-ABCDE"));

        // Only the AiPNSDK device is unsubscribed; the WiPNSDK one is left as it was.
        AiPNSDK.getInstance().subOrUnSub(handler, "IOTBAA-123456-ABCDE", "key", false);
        assertFalse(SPS_API.isSubscribed("IOTBAA-123456-ABCDE"));
    }
}
