/*
 * Drives the app's P2P command layer under Robolectric. DevicesManage sends cmd 902 and sign-in
 * commands to PPCS_APIs, whose test controls script and inspect the device side, and the replies
 * come back as broadcasts collected by listen() and awaited by await(). Malformed frames are also
 * injected straight through DevicesManage.receiveCommand. A separate test checks the G.711 codecs
 * of AdpcmCodec with fixed samples.
 */
package com.welteren.gcd10000.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.p2p.pppp_api.PPCS_APIs;
import com.velleno.rasa.MyApplication;
import com.welteren.core.AdpcmCodec;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * MyApplication.initializePPCS has run (initAll, setCallBack(ReceiveSettingListener));
 * commands go through DevicesManage to the camera stand-in and its replies come back as broadcasts.
 * Each test uses its own device id: DevicesManage and P2PNewDev are process-wide singletons.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkReplyTest {
    private static final String P = "com.welteren.gcd10000.";

    /** Collects the broadcasts of the given actions the app receives. */
    private static List<Intent> listen(String... actions) {
        // Each call registers a new receiver on the application, so two lists listening to the
        // same action both get every such broadcast.
        final List<Intent> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String a : actions) {
            filter.addAction(P + a);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }

    private static void await(List<Intent> got, int count) throws InterruptedException {
        // Polls up to 150 times at 20 ms, about 3 s, idling the main looper each round so that
        // queued broadcasts are delivered. The count is then checked exactly, so an extra
        // broadcast fails the test as well as a missing one.
        for (int i = 0; i < 150 && got.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, got.size());
    }

    @Test
    public void cmd902PutThenGetAndVerificationComeBackAsBroadcasts() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        String did = "IOTB-100001-SDKAA";
        List<Intent> http = listen("GET_SET_CONFIG_BY_HTTP");
        List<Intent> auth = listen("RET_AUTH");
        DevicesManage dm = DevicesManage.getInstance();
        assertEquals(0, DevicesManage.connectDevice(did));

        String xml = "<Time><timeMode>NTP</timeMode></Time>";
        // The third argument is a tag that comes back in the reply's "tag" extra, which is how the
        // PUT and GET replies are told apart below.
        dm.cmd902(did, "PUT /ISAPI/System/time HTTP/1.1\r\n\r\n" + xml, "put_time");
        await(http, 1);
        dm.cmd902(did, "GET /ISAPI/System/time HTTP/1.1\r\n\r\n", "get_time");
        await(http, 2);
        // getConfig reads what the device side stored for the path, which shows the PUT body
        // reached it.
        assertEquals(xml, PPCS_APIs.getConfig(did, "/ISAPI/System/time"));
        assertTrue(http.get(0).getStringExtra("http").contains("<statusCode>0</statusCode>"));
        assertEquals("put_time", http.get(0).getStringExtra("tag"));
        assertTrue(http.get(1).getStringExtra("http").contains(xml));
        assertEquals("get_time", http.get(1).getStringExtra("tag"));
        assertEquals(did, http.get(1).getStringExtra("deviceId"));

        dm.verification(did, "admin", "secret");
        await(auth, 1);
        // The sign-in went out as command 11, the command number that the reply test below
        // scripts.
        assertNotNull(PPCS_APIs.awaitCommand(did, 11, 100));
        assertEquals("ok", auth.get(0).getStringExtra("result"));
        assertEquals(did, auth.get(0).getStringExtra("DID"));
    }

    @Test
    public void g711EncodesAndDecodesKnownSamples() {
        short[] pcm = {0, 1000, -1000, 8000};
        // Samples are packed little-endian, low byte first: 1000 is 0x03E8, stored as 0xE8 then
        // 0x03.
        byte[] in = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            in[2 * i] = (byte) pcm[i];
            in[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        byte[] mu = new byte[4];
        byte[] a = new byte[4];
        int[] n = new int[1];
        assertEquals(4, AdpcmCodec.G711U_AudioEncode(mu, n, in, in.length));
        AdpcmCodec.G711A_AudioEncode(a, n, in, in.length);
        assertEquals((byte) 0xFF, mu[0]);
        assertEquals((byte) 0xCE, mu[1]);
        assertEquals((byte) 0xD5, a[0]);
        assertEquals((byte) 0xFA, a[1]);

        byte[] back = new byte[8];
        assertEquals(8, AdpcmCodec.G711U_AudioDecode(back, new int[1], mu, 4));
        for (int i = 0; i < pcm.length; i++) {
            // Rebuilds each signed sample; the low byte is masked to stay unsigned, while the high
            // byte keeps its sign.
            short s = (short) ((back[2 * i] & 0xFF) | back[2 * i + 1] << 8);
            // G.711 is lossy, so a decoded sample may differ from the original by a sixteenth of
            // its size, with at least 8 allowed: 500 for 8000, 8 for 0.
            assertTrue(pcm[i] + " -> " + s, Math.abs(s - pcm[i]) <= Math.max(8, Math.abs(pcm[i]) / 16));
        }
        byte[] again = new byte[4];
        AdpcmCodec.G711U_AudioEncode(again, n, back, back.length);
        assertArrayEquals(mu, again);
    }

    @Test
    public void faultyRepliesAndUnreachableDevices() throws Exception {
        String did = "IOTB-100002-SDKBB";
        List<Intent> auth = listen("RET_AUTH");
        List<Intent> http = listen("GET_SET_CONFIG_BY_HTTP");
        assertEquals(0, DevicesManage.connectDevice(did));

        // A non-zero result code in the reply header is no success.
        PPCS_APIs.setReply(did, 11, (short) -2, "{\"error\":\"bad password\"}");
        DevicesManage.getInstance().verification(did, "admin", "wrong");
        await(auth, 1);
        assertEquals(-2, auth.get(0).getIntExtra("ret", 0));
        assertEquals("-2", auth.get(0).getStringExtra("result"));

        // A reply whose length field claims more than the data holds is dropped.
        byte[] body = "{\"result\":\"ok\"}".getBytes("UTF-8");
        // The frame is a 16-byte header, then the body. Byte 4 carries the command number and byte
        // 12 the length. The body is 15 bytes, so the first frame claims 16 and is dropped, and
        // the second claims 15 and is delivered.
        byte[] frame = new byte[16 + body.length];
        frame[0] = (byte) 0xA3; frame[1] = 0x01; frame[2] = 0x00; frame[3] = (byte) 0xFF;
        frame[4] = 11;
        frame[12] = (byte) (body.length + 1);
        System.arraycopy(body, 0, frame, 16, body.length);
        DevicesManage.receiveCommand(did, frame);
        frame[12] = (byte) body.length;
        DevicesManage.receiveCommand(did, frame);
        await(auth, 2);
        assertEquals("ok", auth.get(1).getStringExtra("result"));

        // An unreachable camera: connecting fails with "not online" and a command gets no reply.
        String off = "IOTB-100003-SDKCC";
        PPCS_APIs.setReachable(off, false);
        assertEquals(PPCS_APIs.ERROR_PPCS_DEVICE_NOT_ONLINE, DevicesManage.connectDevice(off));
        // A command to a device whose connect failed returns a negative value. The checks below
        // confirm that no broadcast arrives and the device side receives nothing, after giving any
        // stray reply time to come in.
        assertTrue(DevicesManage.getInstance().cmd902(off, "GET /ISAPI/System/time", "t") < 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, http.size());
        assertTrue(PPCS_APIs.received(off).isEmpty());
        PPCS_APIs.reset();
    }
}
