// Stand-in for the native push subscription client (com.cs2.sps.SPS_API, CS2 SPS library).
// It is not the vendor library: it answers in-process and records every subscription command
// per DID. WiPN subscriptions (sent over the NDT stand-in) are recorded here too.
// Test-facing API: isSubscribed(did), lastAction(did), commands(), tokenOf(did), reset().
package com.cs2.sps;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SPS_API {
    public static final int ERROR_SPS_InvalidParameter = -5;
    /** RET code AiPNSDK reads as "nothing subscribed". */
    public static final int RET_NotSubscribed = -113;

    public static final String STUB_3CS_INFO = "STUB3CSINFO";
    public static final String STUB_SPS_INFO = "STUBSPSINFO";
    public static final String STUB_SUBS = "STUBSUBS";

    private static boolean initialized = false;
    /** did -> channel, for subscribed DIDs. */
    private static final Map<String, String> subscribed = new LinkedHashMap<>();
    private static final Map<String, String> lastAction = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new LinkedHashMap<>();
    private static final List<String> commands = new ArrayList<>();
    private static boolean pushEnabled = true;

    public static synchronized int CS2_SPS_Initialize() {
        initialized = true;
        return 0;
    }

    public static synchronized int CS2_SPS_DeInitialize() {
        initialized = false;
        return 0;
    }

    /**
     * Handles one command (JSON with "ACT") for did and writes the answer, zero-terminated, to
     * resp: "3CSInfo=..&SPS=..&Subs=..&" for GetServerInfo, else JSON with "RET" (1 = done).
     * Returns the answer's length, or a negative error.
     */
    public static int CS2_SPS_Upload(String spsInfo, String auth, String did, String reserved1, int reserved2,
                                     String cmd, String reserved3, String reserved4, int reserved5,
                                     byte[] resp, int respSize) {
        if (cmd == null || resp == null) {
            return ERROR_SPS_InvalidParameter;
        }
        String answer;
        try {
            JSONObject c = new JSONObject(cmd);
            String act = c.optString("ACT");
            if ("GetServerInfo".equals(act)) {
                answer = "3CSInfo=" + STUB_3CS_INFO + "&SPS=" + STUB_SPS_INFO + "&Subs=" + STUB_SUBS + "&";
            } else {
                String target = c.has("DID") ? c.optString("DID") : did;
                answer = handle(act, target, c.optString("CH", "0"), c.optString("Token"), cmd, true);
            }
        } catch (Exception e) {
            return ERROR_SPS_InvalidParameter;
        }
        byte[] b = answer.getBytes(StandardCharsets.UTF_8);
        int limit = Math.min(respSize, resp.length);
        if (b.length + 1 > limit) {
            return ERROR_SPS_InvalidParameter;
        }
        System.arraycopy(b, 0, resp, 0, b.length);
        resp[b.length] = 0;
        return b.length;
    }

    /**
     * Records an action and builds the answer: JSON for SPS (json true), "key=value&" text for
     * WiPN over NDT (json false). Used by the NDT stand-in as well.
     */
    public static synchronized String handle(String act, String did, String ch, String token, String cmd, boolean json) {
        commands.add(cmd);
        if (did != null) {
            lastAction.put(did, act);
        }
        if ("Subscribe".equals(act)) {
            subscribed.put(did, ch == null ? "0" : ch);
            tokens.put(did, token);
            return json ? "{\"RET\":1}" : "ACT=Subscribe&RET=OK&";
        } else if ("UnSubscribe".equals(act)) {
            subscribed.remove(did);
            return json ? "{\"RET\":1}" : "ACT=UnSubscribe&RET=OK&";
        } else if ("ChkSubscribe".equals(act)) {
            if (subscribed.isEmpty()) {
                return json ? "{\"RET\":" + RET_NotSubscribed + ",\"Desc\":\"no subscription\"}" : "List=00,&";
            }
            JSONArray subs = new JSONArray();
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, String> e : subscribed.entrySet()) {
                subs.put(e.getKey() + ":" + e.getValue());
                if (list.length() > 0) {
                    list.append(",");
                }
                list.append(e.getKey()).append(":").append(e.getValue());
            }
            return json ? "{\"RET\":1,\"Subs\":" + subs + "}" : "List=" + list + "&";
        } else if ("EnablePush".equals(act) || "DisablePush".equals(act)) {
            pushEnabled = "EnablePush".equals(act);
            return json ? "{\"RET\":1}" : "ACT=" + act + "&RET=OK&";
        } else if ("CheckPush".equals(act)) {
            return json ? "{\"RET\":1,\"PushStatus\":" + (pushEnabled ? 1 : 0) + "}" : "RET=OK&";
        } else if ("ResetBadge".equals(act)) {
            return json ? "{\"RET\":1}" : "RET=OK&";
        }
        return json ? "{\"RET\":-1,\"Desc\":\"unknown ACT\"}" : "RET=-1&";
    }

    // ---- test-facing ----

    public static synchronized boolean isSubscribed(String did) {
        return subscribed.containsKey(did);
    }

    /** "Subscribe", "UnSubscribe", ... : the last command recorded for did, or null. */
    public static synchronized String lastAction(String did) {
        return lastAction.get(did);
    }

    /** The token a DID was subscribed with, or null. */
    public static synchronized String tokenOf(String did) {
        return tokens.get(did);
    }

    /** Every command text received, in order. */
    public static synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void reset() {
        subscribed.clear();
        lastAction.clear();
        tokens.clear();
        commands.clear();
        pushEnabled = true;
        initialized = false;
    }
}
