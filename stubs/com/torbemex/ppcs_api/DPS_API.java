// Stand-in for the native DPS push client library (com.torbemex.ppcs_api.DPS_API, libDPS_API).
// It is not the vendor library: it runs in-process, hands out tokens and delivers the pushes a
// test queued for a token. Test-facing API: queuePush(token, text), setNextToken(token),
// lastToken(), recvToken(), isInitialized(), reset().
package com.torbemex.ppcs_api;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DPS_API {
    public static final int ERROR_DPS_Successful = 0;
    public static final int ERROR_DPS_NotInitialized = -1;
    public static final int ERROR_DPS_AlreadyInitialized = -2;
    /** DPS_RecvNotify found nothing within its timeout (DPS_Service logs it and waits 10 s). */
    public static final int ERROR_DPS_TimeOut = -3;
    public static final int ERROR_DPS_InvalidParameter = -5;
    public static final int ERROR_DPS_BufferTooSmall = -6;

    private static final Map<String, LinkedBlockingQueue<byte[]>> queues = new HashMap<>();
    private static boolean initialized = false;
    private static String nextToken = null;
    private static String lastToken = null;
    private static volatile String recvToken = null;

    public static synchronized int DPS_Initialize(String ip, int port, String license, int reserved) {
        if (initialized) {
            return ERROR_DPS_AlreadyInitialized;
        }
        initialized = true;
        return ERROR_DPS_Successful;
    }

    public static synchronized int DPS_DeInitialize() {
        initialized = false;
        return ERROR_DPS_Successful;
    }

    /** Fills buf with a 32-character token, zero-terminated when room is left. */
    public static synchronized int DPS_TokenAcquire(byte[] buf, int size) {
        if (buf == null || size < 32 || buf.length < 32) {
            return ERROR_DPS_InvalidParameter;
        }
        String token = nextToken != null ? nextToken
                : UUID.randomUUID().toString().replace("-", "").toUpperCase();
        nextToken = null;
        byte[] b = token.getBytes(StandardCharsets.US_ASCII);
        int n = Math.min(32, b.length);
        System.arraycopy(b, 0, buf, 0, n);
        for (int i = n; i < Math.min(size, buf.length); i++) {
            buf[i] = 0;
        }
        lastToken = new String(b, 0, n, StandardCharsets.US_ASCII);
        return ERROR_DPS_Successful;
    }

    /**
     * Waits up to timeoutMs for a push queued for token. On one: copies at most size[0] bytes,
     * sets size[0] to the count and returns 0. Otherwise returns ERROR_DPS_TimeOut with size 0.
     */
    public static int DPS_RecvNotify(String token, byte[] buf, int[] size, int timeoutMs) {
        if (token == null || buf == null || size == null || size.length == 0) {
            return ERROR_DPS_InvalidParameter;
        }
        recvToken = token;
        LinkedBlockingQueue<byte[]> q = queue(token);
        byte[] msg;
        try {
            msg = q.poll(Math.max(0, timeoutMs), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            msg = null;
        }
        if (msg == null) {
            size[0] = 0;
            return ERROR_DPS_TimeOut;
        }
        int n = Math.min(msg.length, Math.min(size[0], buf.length));
        System.arraycopy(msg, 0, buf, 0, n);
        size[0] = n;
        return ERROR_DPS_Successful;
    }

    /** Seconds since the server was last heard from: always 0 here (the watchdog reconnects above 40). */
    public static int DPS_GetLastAliveTime(int[] seconds) {
        if (seconds != null && seconds.length > 0) {
            seconds[0] = 0;
        }
        return ERROR_DPS_Successful;
    }

    // ---- test-facing ----

    /** Queues a push (the JSON text a DPS server sends) for the receiver waiting on token. */
    public static void queuePush(String token, String text) {
        queue(token).add(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The token the next DPS_TokenAcquire hands out (then random again). */
    public static synchronized void setNextToken(String token) {
        nextToken = token;
    }

    /** The last token DPS_TokenAcquire handed out, or null. */
    public static synchronized String lastToken() {
        return lastToken;
    }

    /** The token of the last DPS_RecvNotify call, or null. */
    public static String recvToken() {
        return recvToken;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void reset() {
        queues.clear();
        initialized = false;
        nextToken = null;
        lastToken = null;
        recvToken = null;
    }

    private static synchronized LinkedBlockingQueue<byte[]> queue(String token) {
        LinkedBlockingQueue<byte[]> q = queues.get(token);
        if (q == null) {
            q = new LinkedBlockingQueue<>();
            queues.put(token, q);
        }
        return q;
    }
}
