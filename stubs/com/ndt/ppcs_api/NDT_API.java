// Stand-in for the native NDT transport library (com.ndt.ppcs_api.NDT_API) that WiPNSDK uses
// to reach the push query and subscribe servers. Not the vendor library: SendTo parses the
// WiPN command in-process ("DID=..&" queries get a server list, "ACT=.." commands are recorded
// by the SPS stand-in, com.cs2.sps.SPS_API) and RecvFrom returns the answer. With a WiPN key
// set (setWiPNKey) commands are decoded and answers encoded with WiPN_StringEncDec.
// Test-facing API: setWiPNKey(key), sentTo(), reset().
package com.ndt.ppcs_api;

import com.cs2.sps.SPS_API;
import com.velleno.pushcore.WiPN_StringEncDec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NDT_API {
    public static final int ERROR_NDT_SUCCESSFUL = 0;
    public static final int ERROR_NDT_NOT_INITIALIZED = -1;
    public static final int ERROR_NDT_TIMEOUT = -3;
    public static final int ERROR_NDT_INVALID_PARAMETER = -5;
    public static final int ERROR_NDT_INVALID_HANDLE = -36;

    /** The subscribe server every query names. */
    public static final String STUB_SUBSCRIBE_SERVER = "STUBSN-000001-AAAAA";

    private static boolean initialized = false;
    private static int nextHandle = 0;
    private static final Map<Integer, byte[]> replies = new HashMap<>();
    private static final List<String> sentTo = new ArrayList<>();
    private static String wipnKey = null;
    private static final WiPN_StringEncDec encDec = new WiPN_StringEncDec();

    public static synchronized int NDT_PPCS_Initialize(String initString, int udpPort, String serverString, String aes128Key) {
        if (initialized) {
            return ERROR_NDT_NOT_INITIALIZED; // "already initialized": WiPNSDK accepts 0 and -1
        }
        initialized = true;
        return ERROR_NDT_SUCCESSFUL;
    }

    public static synchronized int NDT_PPCS_DeInitialize() {
        initialized = false;
        replies.clear();
        return ERROR_NDT_SUCCESSFUL;
    }

    /** Version text carrying the current UTC time as "UTCT=0x" + 8 hex digits. */
    public static String NDT_PPCS_GetAPIVersion(int[] version) {
        return String.format("NDT stand-in 1.0.0 UTCT=0x%08X", System.currentTimeMillis() / 1000);
    }

    public static int NDT_PPCS_NetworkDetect(st_NDT_NetInfo info, int timeoutMs) {
        if (info == null) {
            return ERROR_NDT_INVALID_PARAMETER;
        }
        info.bServerHelloAck = 1;
        info.lanIP = "127.0.0.1";
        info.lanPort = 32100;
        info.wanIP = "127.0.0.1";
        info.wanPort = 32100;
        return ERROR_NDT_SUCCESSFUL;
    }

    /** Takes one command for server did and returns the handle to read its answer with. */
    public static synchronized int NDT_PPCS_SendTo(String did, byte[] data, int size, int mode) {
        if (!initialized) {
            return ERROR_NDT_NOT_INITIALIZED;
        }
        if (did == null || data == null || size <= 0 || size > data.length) {
            return ERROR_NDT_INVALID_PARAMETER;
        }
        String cmd;
        if (wipnKey != null) {
            byte[] in = new byte[size + 1];
            System.arraycopy(data, 0, in, 0, size);
            byte[] out = new byte[size + 1];
            int n = encDec.iPN_StringDnc(wipnKey.getBytes(StandardCharsets.US_ASCII), in, out, out.length);
            if (n < 0) {
                return ERROR_NDT_INVALID_PARAMETER;
            }
            cmd = new String(out, 0, n, StandardCharsets.UTF_8);
        } else {
            cmd = new String(data, 0, size, StandardCharsets.UTF_8);
        }
        sentTo.add(did);
        Map<String, String> f = fields(cmd);
        String answer;
        if (f.containsKey("ACT")) {
            answer = SPS_API.handle(f.get("ACT"), f.get("DID"), f.get("CH"), f.get("INFO"), cmd, false);
        } else {
            answer = "DID=" + f.get("DID") + "&Subs=N=1," + STUB_SUBSCRIBE_SERVER + "&";
        }
        int handle = nextHandle++;
        replies.put(handle, answer.getBytes(StandardCharsets.UTF_8));
        return handle;
    }

    public static int NDT_PPCS_SendToByServer(String did, byte[] data, int size, int mode, String serverString, String aes128Key) {
        return NDT_PPCS_SendTo(did, data, size, mode);
    }

    /** Copies the answer to handle's command, zero-terminated, sets size[0] to its length and returns 0. */
    public static synchronized int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] size, int timeoutMs) {
        if (buf == null || size == null || size.length == 0) {
            return ERROR_NDT_INVALID_PARAMETER;
        }
        byte[] answer = replies.remove(handle);
        if (answer == null) {
            size[0] = 0;
            return ERROR_NDT_TIMEOUT;
        }
        int limit = Math.min(size[0], buf.length);
        if (wipnKey != null) {
            byte[] in = new byte[answer.length + 1];
            System.arraycopy(answer, 0, in, 0, answer.length);
            int n = encDec.iPN_StringEnc(wipnKey.getBytes(StandardCharsets.US_ASCII), in, buf, limit);
            if (n < 0) {
                return ERROR_NDT_INVALID_PARAMETER;
            }
            size[0] = n;
            return ERROR_NDT_SUCCESSFUL;
        }
        int n = Math.min(answer.length, limit - 1);
        System.arraycopy(answer, 0, buf, 0, n);
        buf[n] = 0;
        size[0] = n;
        return ERROR_NDT_SUCCESSFUL;
    }

    public static synchronized int NDT_PPCS_CloseHandle(int handle) {
        replies.remove(handle);
        return ERROR_NDT_SUCCESSFUL;
    }

    // ---- test-facing ----

    /** 16-character WiPN key the app encodes with, or null for plain text (WiPNSDK's default). */
    public static synchronized void setWiPNKey(String key) {
        wipnKey = key;
    }

    /** The server DIDs commands were sent to, in order. */
    public static synchronized List<String> sentTo() {
        return new ArrayList<>(sentTo);
    }

    public static synchronized void reset() {
        initialized = false;
        replies.clear();
        sentTo.clear();
        wipnKey = null;
        nextHandle = 0;
    }

    private static Map<String, String> fields(String cmd) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String part : cmd.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                f.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return f;
    }
}
