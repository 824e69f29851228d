/*
 * Manages push-notification subscriptions through the NDT peer-to-peer library and reports results
 * by return code or by an Android Handler message. For a device DID, it picks a matching
 * query-server list, init string and AES key, restarts the NDT and SPS libraries, asks a query
 * server for the subscribe-server string, and then sends a subscribe, unsubscribe, push-toggle or
 * subscription-check command to those servers. State passes between steps through shared mutable
 * fields (QueryDID, initString, aes128key, gSubsString, sub_token, curDid). The send methods
 * therefore depend on selection, initNDT and subQuary having run first, and concurrent callers on
 * one instance overwrite each other's settings. Every send/receive exchange is serialized by
 * mutex_SendTo.
 */
package com.velleno.pushcore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.cs2.sps.SPS_API;
import com.torbemex.ppcs_api.DPS_API;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.velleno.pushcore.aipn.PushMsgModel;
import com.velleno.rasa.MyApplication;
import com.velleno.utils.PushLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wrapper around the NDT push subscription interfaces.
 */
public class WiPNSDK {
    /**
     * Volatile so a thread reading instance outside the lock in getInstance never sees a reference
     * to an object that is not fully constructed.
     */
    private static volatile WiPNSDK instance;

    private WiPNSDK() {

    }

    /**
     * Uses double-checked locking: the first null test avoids locking once the instance exists,
     * and the second test inside the lock stops two racing threads from both constructing one.
     */
    public static WiPNSDK getInstance() {
        if (instance == null) {
            synchronized (WiPNSDK.class) {
                if (instance == null) {
                    instance = new WiPNSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches a fresh push token through the DPS library: it initializes DPS, reads the token,
     * keeps it in the static sub_token and in default shared preferences under DPS_TOKEN, and then
     * de-initializes. It returns an empty string when initialization (other than -2) or
     * acquisition fails.
     */
    public static String getDPSToken() {
        int value = -2;
        int ret = DPS_API.DPS_Initialize("203.0.113.10", 32750, aes128key_old, 0);
        if (ret < 0) {
            if (ret == value) {
                // -2 is tolerated
            } else {
                PushLog.d("dev_", String.format("DPS_Initialize fail ret=%d[%s]", ret, ret));
                return "";
            }
        }
        // The 48-byte buffer is zeroed before the library writes into it, and only its first 32
        // bytes become the token string.
        byte[] token = new byte[48];
        Arrays.fill(token, (byte) 0);

        ret = DPS_API.DPS_TokenAcquire(token, token.length);
        if (ret < 0) {
            PushLog.e("dev_", "DPS_TokenAcquire" + " fail ret = " + ret);
            return "";
        }
        // Exactly 32 bytes are decoded with the platform default charset, no matter where the
        // token's terminating zero falls.
        String token_org = new String(Arrays.copyOf(token, 32));
        // The static sub_token is later sent as the INFO= field of Subscribe, ChkSubscribe and
        // enablePush commands.
        sub_token = token_org;
        if (MyApplication.app != null) PreferenceManager.getDefaultSharedPreferences(MyApplication.app).edit().putString("DPS_TOKEN", sub_token).apply();
        PushLog.e("dev_", "get new token:" + token_org);
        // The de-initialize result is not checked, so the token is returned even if that call
        // fails.
        ret = DPS_API.DPS_DeInitialize();
        return sub_token;
    }

    /**
     * Restarts the NDT library with the currently selected initString and aes128key, waits for a
     * usable timestamp, and then starts SPS. It returns the raw NDT init code, and callers treat
     * anything below -1 as failure.
     */
    public int initNDT() {
        int ret = NDT_API.NDT_PPCS_Initialize(initString, 0, null, aes128key);

        long utctNow = 0;
        // Polls for up to 300 × 10 ms (about 3 s) until time_NDT reports a nonzero UTCT. If none
        // arrives, the method carries on with 0, which later ends up in commands as UTCT=0x0.
        for (int i = 0; i < 300; i++) {
            utctNow = time_NDT(null);
            if (0 != utctNow) {
                PushLog.d("TAG", String.format("UTCT=0x%x", utctNow));
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // SPS is initialized even when NDT initialization failed, before the result is checked.
        SPS_API.CS2_SPS_Initialize();
        // Both 0 and -1 count as success here, which matches the callers' ret < -1 failure test.
        if (ret != 0 && ret != -1) {
            PushLog.d("TAG", "NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码");
            return ret;
        }
        PushLog.d("TAG", "NDT_PPCS_Initialize Success");
        return ret;
    }

    /**
     * Subscribes or unsubscribes the device DID for this client. It selects the server family from
     * the DID prefix, restarts the libraries, queries for the subscribe-server string, and sends
     * one command. The outcome goes to mHandler with what set to NET_SUCCESS or NET_ERROR and a
     * PushMsgModel in obj whose error code is "0", a numeric code or the server reply.
     */
    public void subOrUnSub(Handler mHandler, String did, boolean isSub) {
        curDid = did;
        // A single Message serves the whole call; each exit path sends it at most once, because
        // Android does not allow the same Message to be sent twice.
        Message message = mHandler.obtainMessage();
        // The family key is the text before the first '-'. For example, "XGLS-000001-AAAAA" gives
        // "XGLS", which misses the ZWYZ test and matches the GLS branch. If no branch matches, the
        // previous QueryDID, initString and aes128key stay in effect.
        String key = did.split("-")[0];
        if (key != null) {
            if (key.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
                initString = initString_ZWAP;
                aes128key = aes128key_old;
            } else if (key.contains("GLS")) {
                QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
                initString = initString_GLS;
                aes128key = aes128key_old;
            } else if ((key.startsWith("IOTB")) || (key.startsWith("IOTD"))) {
                QueryDID = new String[]{"IOTBAA-000003-HDLYX", "IOTBAA-000004-ZZRGJ", "IOTBAA-000005-WYYUC", "IOTBAA-000006-ZMJFF", "IOTBAA-000007-GGWCG", "IOTBAA-000008-MLJWK", "IOTBAA-000009-MKFYV", "IOTBAA-000010-MTDEF"};
                initString = initString_iotb;
                aes128key = aes128key_ZWIOTB;

            }
            // De-initializing first makes the following initNDT apply the initString and key just
            // chosen instead of a setup left from an earlier call.
            NDT_API.NDT_PPCS_DeInitialize();
            SPS_API.CS2_SPS_DeInitialize();
            int ret = initNDT();
            if (ret < -1) {
                sendMsg(message, PushConstants.NET_ERROR, isSub ? "Subscribe" : "UnSubscribe", AG_Name, sub_token, did, ret + "");
                return;
            }
            if (isSub) {
                // subQuary fills gSubsString, which Subscribe needs as its server list. Any
                // nonzero query result is reported as NET_ERROR with that code as text.
                int ret_sub = subQuary(did, QueryDID);
                if (ret_sub != 0) {
                    sendMsg(message, PushConstants.NET_ERROR, "Subscribe", AG_Name, sub_token, did, ret_sub + "");
                    return;
                }
                String msg = Subscribe("Subscribe");
                // Success depends on "OK" appearing in the returned text; a numeric failure string
                // such as "-36" never contains it.
                if (msg.contains("OK")) {
                    sendMsg(message, PushConstants.NET_SUCCESS, "Subscribe", AG_Name, sub_token, did, 0 + "");
                } else {
                    sendMsg(message, PushConstants.NET_ERROR, "Subscribe", AG_Name, sub_token, did, msg);
                }
            } else {
                int ret_sub = subQuary(did, QueryDID);
                if (ret_sub != 0) {
                    sendMsg(message, PushConstants.NET_ERROR, "UnSubscribe", AG_Name, sub_token, did, ret_sub + "");
                    return;
                }
                String msg = Subscribe("UnSubscribe");
                if (msg.contains("OK")) {
                    sendMsg(message, PushConstants.NET_SUCCESS, "UnSubscribe", AG_Name, sub_token, did, 0 + "");
                } else {
                    sendMsg(message, PushConstants.NET_ERROR, "UnSubscribe", AG_Name, sub_token, did, msg);
                }
            }
        }
    }

    /**
     * Fills the shared Message with a PushMsgModel carrying the DID, action, agent, token and
     * error text (subKey empty), then dispatches it to its handler.
     */
    private void sendMsg(Message message, int type, String action, String agent, String token, String did, String msg) {
        message.what = type;
        PushMsgModel msgModel = new PushMsgModel();
        msgModel.setDid(did);
        msgModel.setAction(action);
        msgModel.setAgent(agent);
        msgModel.setToken(token);
        msgModel.setSubKey("");
        msgModel.setErrorCode(msg);
        message.obj = msgModel;
        message.sendToTarget();
    }

    /**
     * Checks which subscriptions exist for the token and posts the result to mHandler. what is the
     * ChkSubscribe code, and the Bundle holds "sub_list" (a comma-joined list of subscribed keys)
     * and, for error codes only, "chk_error". Before the check this method also stores the agent,
     * app name and token in the fields that later commands read. It returns the same code it
     * posts.
     */
    public int checkSubscribe(Handler mHandler, String AgentCode, String gAPP_Name, String sub_token) {

        int ret;
        this.sub_token = sub_token;
        this.AG_Name = AgentCode;
        this.gAPP_Name = gAPP_Name;
        // Cleared so that an error text left from a previous check is not attached to this result.
        chkErrorStr = "";

        if (gSubscribed_DID_CH != null) {
            gSubscribed_DID_CH.clear();
        }

        Message message = mHandler.obtainMessage();
        // This check always uses the GLS query servers, init string and old key, whatever family
        // an earlier call selected.
        QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
        //WiPN, Client side, Init API.
        initString = initString_GLS;
        aes128key = aes128key_old;

        NDT_API.NDT_PPCS_DeInitialize();
        SPS_API.CS2_SPS_DeInitialize();

        ret = initNDT();
        // When initialization fails, the message carries only the init code in what and has no
        // Bundle.
        if (ret < -1) {
            message.what = ret;
            message.sendToTarget();
            return ret;
        }

        // The check is always run against this fixed DID.
        String DID = "NGLSPP-545104-BENFH";
        // The query result is not checked. If it fails, gSubsString keeps its earlier value, and
        // with none at all WiPN_API_Send rejects the command so ChkSubscribe yields
        // WIPN_CHK_ERROR.
        subQuary(DID, QueryDID);
        ret = ChkSubscribe(DID);
        Bundle bundle = new Bundle();
        // Joins the map keys with commas only between items, so keys A and B give "A,B". HashMap
        // iteration order is unspecified, so the order can vary.
        if (gSubscribed_DID_CH != null && gSubscribed_DID_CH.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Iterator<String> iterator = gSubscribed_DID_CH.keySet().iterator(); iterator.hasNext(); ) {
                String second = iterator.next();
                builder.append(second);
                if (iterator.hasNext()) {
                    builder.append(",");
                }
            }
            bundle.putString("sub_list", builder.toString());
        }
        // what is set to ret in every branch; the branches differ only in whether chk_error is
        // added.
        if (PushConstants.WIPN_CHK_SUCCESS == ret) {
            message.what = ret;
        } else if (PushConstants.WIPN_CHK_NO_SUBER == ret) {
            message.what = ret;
        } else {
            message.what = ret;
            if (chkErrorStr != null && chkErrorStr.length() > 0) {
                bundle.putString("chk_error", chkErrorStr);
            }
        }
        message.setData(bundle);
        message.sendToTarget();
        return ret;
    }

    /**
     * Turns push on or off for deviceDid. It stores the agent, app name and token, selects the
     * server family from the DID prefix, restarts the libraries, queries for the subscribe-server
     * string, and delegates to the private overload. It returns an init failure code below -1, or
     * the send result.
     */
    public int enablePush(String AgentCode, String gAPP_Name, String sub_token, String deviceDid, boolean enable) {
        this.sub_token = sub_token;
        this.AG_Name = AgentCode;
        this.gAPP_Name = gAPP_Name;

        String prefix = deviceDid.split("-")[0];
        if (prefix != null) {
            if (prefix.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
                initString = initString_ZWAP;
                aes128key = aes128key_old;
            } else if (prefix.contains("NGL") || prefix.contains("NGLS")) {
                QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
                initString = initString_GLS;
                aes128key = aes128key_old;

            } else if ((prefix.startsWith("IOTB")) || (prefix.startsWith("IOTD"))) {
                QueryDID = new String[]{"IOTBAA-000003-HDLYX", "IOTBAA-000004-ZZRGJ", "IOTBAA-000005-WYYUC", "IOTBAA-000006-ZMJFF", "IOTBAA-000007-GGWCG", "IOTBAA-000008-MLJWK", "IOTBAA-000009-MKFYV", "IOTBAA-000010-MTDEF"};
                initString = initString_iotb;
                aes128key = aes128key_ZWIOTB;
            }
        } else {
            return WiPN_ERROR_InvalidParameter;
        }

        NDT_API.NDT_PPCS_DeInitialize();
        SPS_API.CS2_SPS_DeInitialize();

        int init_status = initNDT();
        if (init_status < -1) {
            return init_status;
        }

        // The query result is ignored; the following send relies on gSubsString, whether freshly
        // set or left from earlier.
        subQuary(deviceDid, QueryDID);

        return enablePush(AgentCode, sub_token, deviceDid, enable);
    }

    /**
     * Sends a single EnablePush or DisablePush command, with no retry, to the servers in
     * gSubsString, with info as the INFO field.
     */
    private int enablePush(String AgentCode, String info, String didStr, boolean enable) {
        String action;
        if (enable) {
            action = "EnablePush";
        } else {
            action = "DisablePush";
        }
        // Yields, for example, "DID=<did>&CH=0&AG=<agent>&APP=<app>&INFO=<token>&ACT=EnablePush&".
        // WiPN_API_Send then appends a UTCT field.
        String sendCmd = "DID=" + didStr + "&CH=" + gEventCH + "&AG=" + AgentCode + "&APP=" + gAPP_Name + "&INFO=" + info + "&ACT=" + action + "&";
        PushLog.e("push_", "enablePush:" + sendCmd);
        byte[] SubResp = new byte[128];
        int[] SubRespSize = new int[1];
        int ret;
        SubRespSize[0] = SubResp.length;
        // The reply is limited to the 128-byte buffer, and the size slot is set to that length
        // just before the call.
        if ((ret = WiPN_API_Send(gSubsString, sendCmd, SubResp, SubRespSize, null, null, null)) >= 0) {
            String RespString = getAvailableString(SubResp);
            if (RespString.contains("OK")) {
                PushLog.e("push_", "enablePush:, CH:" + gEventCH + ", set " + action + " OK");
            } else {
                PushLog.e("push_", "enablePush:, CH:" + gEventCH + ", set " + action + " failed:" + RespString);
            }
        } else {
            PushLog.e("push_", "enablePush:, CH:" + gEventCH + ", set " + action + " failed:" + ret);
        }

        // Returns the transport result only. A reply without "OK" is only logged, so a
        // non-negative value does not mean the server accepted the change.
        return ret;
    }

    /**
     * Checks that the central server answers, then asks a query server for the subscribe-server
     * string and stores it in gSubsString. It returns -1 when the hello check fails, and otherwise
     * the WiPN_QueryAll result.
     */
    private int subQuary(String deviceDidString, String[] Subscribe_Query_DID) {
        int ret;
        int[] bServerHelloAck = new int[1]; // 1 = server answered
        byte[] QSResap = new byte[1280];

        int sizeOfQSResap;
        NetworkDetect(bServerHelloAck);
        // When the server did not acknowledge the hello, no query is sent and gSubsString stays
        // unchanged.
        if (1 != bServerHelloAck[0]) {
            return -1;
        }

        Arrays.fill(QSResap, (byte) 0);
        sizeOfQSResap = QSResap.length;
        int[] SizeOfSubRes = new int[1];
        SizeOfSubRes[0] = sizeOfQSResap;

        // The query targets the server list held in the QueryDID field, which the caller set
        // during family selection.
        ret = WiPN_QueryAll(deviceDidString, QueryDID, QSResap, SizeOfSubRes, null, null);
        sizeOfQSResap = SizeOfSubRes[0];
        // The reply is read as text up to its first zero byte.
        String sRes = new String(Arrays.copyOf(QSResap, getValidLength(QSResap)));
        PushLog.d("sub", "WiPN_QueryAll (" + sizeOfQSResap + " byte): " + sRes);
        if (ret >= 0) {
            // gSubsString is replaced only when the reply holds "Subs="; otherwise it keeps its
            // previous value while the non-negative ret is still returned.
            if (sRes.indexOf("Subs=") > 0) {
                getSubsString(sRes);
                PushLog.d("sub", "WiPN Query SubsString=" + gSubsString);
                querySuccess = true;

            } else {
                PushLog.d("sub", "WiPN Query failed:" + sRes);
            }
        } else {
            PushLog.d("sub", "WiPN Query failed:" + ret);
        }
        return ret;
    }

    /**
     * Sends "DID=<device>&" to one query server, chosen from a random start and rotated through on
     * failure, and waits for one reply in QSResultBuf. It returns -1000 for bad parameters,
     * otherwise the last NDT send or receive code. Send failures -23 and -27 are retried per
     * server, receive failures -27, -29 and -3 get one more receive, and -36 closes the handle and
     * moves on to the next server.
     */
    public int WiPN_QueryAll(String ServerDIDString, String[] QS_DID, byte[] QSResultBuf, int[] QSResultBufSize, String NDTByServerString, String NDTByAES128Key) {
        int i, ret, handle, qsIndex, sendRetryTimes, recvFromRetryTimes;

        if (ServerDIDString == null || ServerDIDString.length() == 0) {
            PushLog.d("sub", "WiPN_QueryAll: " + "Invalid Device DID!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (QS_DID == null || QS_DID.length == 0) {
            PushLog.d("sub", "WiPN_QueryAll: " + "Invalid QS DID!!");
            return WiPN_ERROR_InvalidParameter;
        }

        //Check QSDID_String valid.
        for (i = 0; i < QS_DID.length; i++)
            if (QS_DID[i] == null) break;
        // The loop stops at the first null entry, so i ends short of the length whenever any DID
        // is missing.
        if (i != QS_DID.length) {
            PushLog.d("sub", "WiPN_QueryAll: _QS_DID[" + i + "] have no DID!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (QSResultBuf == null || QSResultBufSize[0] == 0) {
            PushLog.d("sub", "WiPN_QueryAll: " + "Invalid QSResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // An explicit server string must be at least 48 characters, the key exactly 16, and a
        // server string is accepted only together with a key.
        if (NDTByServerString != null && 48 > NDTByServerString.length()) {
            PushLog.d("sub", "WiPN_QueryAll: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (NDTByAES128Key != null && 16 != NDTByAES128Key.length()) {
            PushLog.d("sub", "WiPN_QueryAll: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (NDTByServerString != null && NDTByAES128Key == null) {
            PushLog.d("sub", "WiPN_QueryAll: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        String QueryCmd = "DID=" + ServerDIDString + "&";
        PushLog.d("sub", "WiPN_QueryAll: QueryCmd: " + QueryCmd);

        int QueryCmdSize = QueryCmd.length();
        // The encrypted output buffer is sized at twice the command length plus 3, and the size
        // actually sent is the count of bytes before the first zero.
        byte[] QueryCmdByte = new byte[QueryCmd.length() * 2 + 3];
        Arrays.fill(QueryCmdByte, (byte) 0);

        if (gWiPN_Key != null && gWiPN_Key.length() != 0) {
            PushLog.d("sub", "WiPN_QueryAll: " + "WiPN_Key is set");
            if (16 != gWiPN_Key.length()) {
                PushLog.d("sub", "WiPN_QueryAll: " + "Invalid WiPN Key!!");
                return WiPN_ERROR_InvalidParameter;
            }

            iPNStringEncDec.iPN_StringEnc((gWiPN_Key.getBytes()), (QueryCmd.getBytes()), QueryCmdByte, QueryCmdByte.length);
            QueryCmdSize = getValidLength(QueryCmdByte);
        } else {
            // Without a key the raw bytes are sent, and QueryCmdSize stays the character count,
            // which equals the byte count only for single-byte characters.
            QueryCmdByte = QueryCmd.getBytes();
        }

        int qs_count = QS_DID.length;
        // QSCtrl records per-server state: 0 means untried, 1 means done or skipped, and -1 means
        // failed once with -27. The extra last slot is set to 1 and is never reached, because
        // indices are taken modulo qs_count.
        byte[] QSCtrl = new byte[qs_count + 1];
        Arrays.fill(QSCtrl, (byte) 0);
        QSCtrl[qs_count] = 1;

        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        // Masking with Integer.MAX_VALUE clears the sign bit so the remainder is never negative.
        // For example, with 6 servers a masked value of 20 gives 2, and the first send goes to
        // index 3 because the index is incremented before use.
        qsIndex = (rand.nextInt() & Integer.MAX_VALUE) % (qs_count);
        mutex_SendTo.lock();
        try {
            PushLog.d("sub", "WiPN_QueryAll: " + "get the mutex_SendTo lock!");
            handle = ret = -1;
            sendRetryTimes = 0;
            recvFromRetryTimes = 0;
            // Each pass either tries to obtain a handle by sending, when none is held, or receives
            // on the held handle; the loop ends on any receive result other than the retry cases,
            // or when no server accepts the send.
            while (true) {
                if (handle < 0) {
                    for (i = 0; i < qs_count; i++) {
                        qsIndex++;
                        qsIndex = qsIndex % qs_count;
                        if (1 == QSCtrl[qsIndex]) continue;
                        PushLog.d("sub", "WiPN_QueryAll: send cmd to QS[" + qsIndex + "]=" + QS_DID[qsIndex] + ", cmdSize=" + QueryCmdSize + ", NDT_PPCS_SendTo ...");
                        if (NDTByServerString == null) {
                            ret = NDT_API.NDT_PPCS_SendTo(QS_DID[qsIndex], QueryCmdByte, QueryCmdSize, SendToMode);
                        } else {
                            ret = NDT_API.NDT_PPCS_SendToByServer(QS_DID[qsIndex], QueryCmdByte, QueryCmdSize, SendToMode, NDTByServerString, NDTByAES128Key);
                        }

                        if (ret >= 0) {
                            QSCtrl[qsIndex] = 1;
                            handle = ret;
                            break;
                        } else {
                            PushLog.d("sub", "WiPN_QueryAll: send cmd to QS(" + QS_DID[qsIndex] + ") failed: ret=" + ret);
                            // A server that already failed once with -27 is marked done on its
                            // second failure and skipped.
                            if (-1 == QSCtrl[qsIndex]) {
                                QSCtrl[qsIndex] = 1;
                                continue;
                            }

                            // -23: retry the same server up to 5 times
                            if (-23 == ret) {
                                if (5 > sendRetryTimes) {
                                    sendRetryTimes++;
                                    // Decrementing both i and qsIndex makes the next iteration
                                    // revisit the same server without using up one of the qs_count
                                    // iterations.
                                    i--;
                                    qsIndex--;
                                    continue;
                                } else {
                                    sendRetryTimes = 0;
                                    QSCtrl[qsIndex] = 1;
                                    continue;
                                }
                            }

                            // -27: retry the same server once, then skip it
                            if (-27 == ret) {
                                QSCtrl[qsIndex] = -1;
                                i--;
                                qsIndex--;
                                sendRetryTimes = 0;
                                continue;
                            }
                        }
                    }

                    // no query server accepted the command
                    if (0 > handle) {
                        // With no handle left, ret holds the last send error and is returned after
                        // the lock is released.
                        break;
                    }
                    // A handle is now held, so the next pass goes to the receive step.
                    continue;
                }

                ///////////////////////////////////////////  RecvFrom.
                byte[] QSResap = new byte[1280];
                Arrays.fill(QSResap, (byte) 0);
                int QSResapSize = QSResap.length;
                PushLog.d("sub", "WiPN_QueryAll: send cmd to QS(" + QS_DID[qsIndex] + ") success! Handle=" + handle + ", NDT_PPCS_RecvFrom set Timeout: 3000 ms ...");
                if (gWiPN_Key != null && gWiPN_Key.length() != 0) {
                    // With a key set, the reply goes into a scratch buffer for decoding; otherwise
                    // it goes straight into the caller's buffer, with a 3000 ms timeout.
                    ret = NDT_API.NDT_PPCS_RecvFrom(handle, QSResap, new int[]{QSResapSize}, 3000);
                } else {
                    ret = NDT_API.NDT_PPCS_RecvFrom(handle, QSResultBuf, QSResultBufSize, 3000);
                }

                if (ret < 0) {
                    PushLog.d("sub", "WiPN_QueryAll: " + "NDT_PPCS_RecvFrom: QS[" + qsIndex + "]=" + QS_DID[qsIndex] + ", ret=" + ret);
                    // These codes allow exactly one extra receive on the same handle:
                    // recvFromRetryTimes goes from 0 to 1, and a second failure falls through to
                    // the break.
                    if (-27 == ret || -29 == ret || -3 == ret) {
                        // receive once more before giving up
                        if (1 != recvFromRetryTimes) {
                            recvFromRetryTimes++;
                            continue;
                        }
                    } else if (-36 == ret) {  //Close Invalid Handle. Try again.
                        // The handle is set to -1 after closing, so the next pass sends to the
                        // next untried server and the close after the loop does not repeat.
                        NDT_API.NDT_PPCS_CloseHandle(handle);
                        PushLog.d("sub", "WiPN_QueryAll: " + "NDT_PPCS_CloseHandle(" + handle + ")! retry to send ...");
                        handle = -1;
                        continue;
                    }
                } else {
                    //Decode QSResultString.
                    if ((gWiPN_Key != null) && gWiPN_Key.length() != 0) {
                        // The decoded reply replaces QSResultBuf, and its size becomes the number
                        // of bytes before the first zero.
                        iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(), QSResap, QSResultBuf, QSResultBufSize[0]);
                        QSResultBufSize[0] = getValidLength(QSResultBuf);
                    }
                    PushLog.d("sub", "WiPN_QueryAll: " + "From Server(Handle=" + handle + ",QS[" + qsIndex + "]=" + QS_DID[qsIndex] + ",Size=" + QSResultBufSize[0] + "):" + getAvailableString(QSResultBuf));
                }
                break;
            }
        } finally {
            // Unlocking in finally also covers the exits taken through break.
            mutex_SendTo.unlock();
            PushLog.d("sub", "WiPN_QueryAll: " + "release the mutex_SendTo lock!");
        }

        if (handle >= 0) {
            NDT_API.NDT_PPCS_CloseHandle(handle);
            PushLog.d("sub", "WiPN_QueryAll: " + "NDT_PPCS_CloseHandle(" + handle + ") done!");
        }

        return ret;
    }

    /**
     * Sends the given ACT (Subscribe or UnSubscribe) for curDid, using the agent, app name, token
     * and channel fields, to the servers in gSubsString. It returns the server reply text, whether
     * or not it says OK, or the last error code as a string.
     */
    public String Subscribe(String sub) {
        String sendCmd = "DID=" + curDid + "&CH=" + gEventCH + "&AG=" + AG_Name + "&APP=" + gAPP_Name + "&INFO=" + sub_token + "&ACT=" + sub + "&";
        sub.equals("Subscribe");

        byte[] SubResp = new byte[128];
        int[] SubRespSize = new int[1];

        int ret = -1;
        // Up to three attempts are made, and retries happen only for send failures -36 and -3.
        for (int i = 0; i < 3; i++) {
            // The size slot is reset before each attempt because the receive step can overwrite
            // it.
            SubRespSize[0] = SubResp.length;
            if ((ret = WiPN_API_Send(gSubsString, sendCmd, SubResp, SubRespSize, null, null, null)) >= 0) {
                String RespString = getAvailableString(SubResp);
                PushLog.d("sub", "WiPN " + sub + ": DID:" + curDid + ", CH:" + gEventCH + ", " + RespString);

                // Both branches return on the first reply, so a reply that is not OK is never
                // retried.
                if (RespString.contains("OK")) {
                    PushLog.e("dev", curDid + ", CH:" + gEventCH + ", " + sub + " OK");
                    return RespString;
                } else {
                    PushLog.e("dev", curDid + ", CH:" + gEventCH + ", " + sub + " failed:" + RespString);
                    return RespString;
                }
            } else {
                PushLog.d("sub", curDid + ", CH:" + gEventCH + " " + sub + " failed:" + ret);
                if (-36 == ret || -3 == ret) {
                    continue;
                } else {
                    break;
                }
            }
        }
        // After repeated failures this yields a string such as "-36"; callers detect success by
        // looking for "OK".
        return "" + ret;
    }

    /**
     * Sends a ChkSubscribe command for DID and parses the reply. WIPN_CHK_NO_SUBER means nothing
     * is subscribed, WIPN_CHK_SUCCESS means gSubscribed_DID_CH was refilled from the list, and
     * WIPN_CHK_ERROR covers a failed send or a reply without a list. In the no-list case, the RET
     * value is kept in chkErrorStr.
     */
    private int ChkSubscribe(String DID) {
        gDID_Subscribed = false;

        // Unlike Subscribe, this command carries no CH field.
        String sendCmd = "DID=" + DID + "&AG=" + AG_Name + "&APP=" + gAPP_Name + "&INFO=" + sub_token + "&ACT=ChkSubscribe&";

        byte[] SubResp = new byte[512];
        int[] SubRespSize = new int[1];

        int ret, sub_ret;
        SubRespSize[0] = SubResp.length;

        sub_ret = PushConstants.WIPN_CHK_ERROR;

        if ((ret = WiPN_API_Send(gSubsString, sendCmd, SubResp, SubRespSize, null, null, null)) >= 0) {
            String RespString = getAvailableString(SubResp);
            System.out.println("WiPN ChkSubscribe: DID:" + DID + ", " + RespString);

            if (RespString.contains("List=")) {
                // Keeps the text between "List=" and the first '&' that follows it.
                RespString = RespString.substring(RespString.indexOf("List=") + 5, RespString.indexOf("&", RespString.indexOf("List=") + 5));
                // A list containing "00," is treated as having no subscriber.
                if (RespString.contains("00,")) {
                    sub_ret = PushConstants.WIPN_CHK_NO_SUBER;
                    PushLog.e("pushV2_", DID + ", CH:" + gEventCH + " 尚未订阅." + RespString);
                } else {
                    // Splits the list on ',' and each item on ':'. For example, "A:1,B:2" maps A
                    // to 1 and B to 2, and an item without ':' is skipped.
                    String[] v = RespString.split(",");
                    sub_ret = PushConstants.WIPN_CHK_SUCCESS;
                    // The map is cleared only on this path, so the other outcomes keep the entries
                    // that checkSubscribe cleared beforehand.
                    gSubscribed_DID_CH.clear();
                    for (String str : v) {
                        String[] vs = str.split(":");
                        if (vs.length > 1) {
                            PushLog.e("pushV2_", DID + ", v[0]:" + vs[0] + " v[1]." + vs[1]);
                            gSubscribed_DID_CH.put(vs[0], vs[1]);
                        }
                    }
                }
            } else {
                // Without "List=", the value between "RET=" and the first '&' that follows it is
                // kept in chkErrorStr for checkSubscribe.
                PushLog.e("pushV2_", DID + ", ChkSubscribe failed: RET=" + (chkErrorStr = RespString.substring(RespString.indexOf("RET=") + 4, RespString.indexOf("&", RespString.indexOf("RET=") + 4))));
            }
        } else {
            PushLog.e("pushV2_", DID + ", ChkSubscribe failed: " + sub_ret);
        }
        return sub_ret;
    }

    /**
     * Sends Cmd, with a fresh UTCT field appended, to the subscribe servers named in
     * ServerDIDString, trying them in order until one send succeeds. It then waits up to 6000 ms
     * for one reply in ResultBuf. It returns -1000 for bad parameters, otherwise the last send or
     * receive code. Receive failures are not retried.
     */
    public int WiPN_API_Send(String ServerDIDString, String Cmd, byte[] ResultBuf, int[] ResultBufSize, String IPAddr, String NDTByServerString, String NDTByAES128Key) {
        int sendRetryTimes;
        ///////////////////////////////////////////  Check Parameters valid.
        if (ServerDIDString == null || ServerDIDString.length() == 0) {
            PushLog.d("sub", "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (Cmd == null || Cmd.length() == 0) {
            PushLog.d("sub", "WiPN_API_Send: " + "Invalid Cmd!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (ResultBuf == null || ResultBufSize[0] == 0) {
            PushLog.d("sub", "WiPN_API_Send: " + "Invalid ResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (NDTByServerString != null && 48 > NDTByServerString.length()) {
            PushLog.d("sub", "WiPN_API_Send: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (NDTByAES128Key != null && 16 != NDTByAES128Key.length()) {
            PushLog.d("sub", "WiPN_API_Send: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (NDTByServerString != null && NDTByAES128Key == null) {
            PushLog.d("sub", "WiPN_API_Send: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        //Check _SN_DID_String valid, get SN_Count & SN_DID_String.
        int index = ServerDIDString.indexOf(",");
        // The count is the text between the first '=' and the first ','. For example,
        // "x=2,AAA,BBB" gives a count of 2 and servers AAA and BBB. It is rejected when there is
        // no ',' or no '=', or when '=' comes after the ','.
        int countStart = ServerDIDString.indexOf("=") + 1;
        if (index < 0 || countStart <= 0 || countStart > index) {
            PushLog.d("sub", "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        int SN_Count;
        try {
            SN_Count = Integer.valueOf(ServerDIDString.substring(countStart, index).trim());
        } catch (NumberFormatException e) {
            PushLog.d("sub", "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }

        String[] SN_DID = (ServerDIDString.substring(index + 1)).split(",");
        // The count must lie between 0 and the number of listed names. A count of 0 means nothing
        // is sent, and the method returns -1.
        if (SN_Count < 0 || SN_Count > SN_DID.length) {
            PushLog.d("sub", "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        int i, ret, handle, snIndex;

        snIndex = 0;
        // Uses the same states as QSCtrl in WiPN_QueryAll: 0 untried, 1 done or skipped, -1 failed
        // once with -27.
        byte[] CmdRecvCtrlByte = new byte[SN_Count + 1];
        Arrays.fill(CmdRecvCtrlByte, (byte) 0);
        CmdRecvCtrlByte[SN_Count] = 1;

        mutex_SendTo.lock();
        try {
            PushLog.d("sub", "WiPN_API_Send: " + "get the mutex_SendTo lock!");
            handle = ret = -1;
            sendRetryTimes = 0;
            for (i = 0; i < SN_Count; i++) {
                snIndex = i;
                if (1 == CmdRecvCtrlByte[i]) continue;
                // The timestamp is read on every attempt, so a retried send carries a new UTCT
                // value.
                long utct = time_NDT(null);
                String sendCmd = Cmd + "UTCT=0x" + Long.toHexString(utct) + "&";
                PushLog.d("sub", "WiPN_API_Send: " + sendCmd);
                int SendCmdSize = sendCmd.length();
                byte[] SendCmdByte = new byte[sendCmd.length() * 2 + 3];
                Arrays.fill(SendCmdByte, (byte) 0);

                //Encode String
                if (gWiPN_Key != null && gWiPN_Key.length() != 0) {
                    PushLog.d("sub", "WiPN_API_Send: " + "WiPN_Key is set");
                    if (16 != gWiPN_Key.length()) {
                        PushLog.d("sub", "WiPN_API_Send: " + "Invalid WiPN Key!!");
                        // This early return happens inside the try, so finally still releases
                        // mutex_SendTo.
                        return WiPN_ERROR_InvalidParameter;
                    }

                    iPNStringEncDec.iPN_StringEnc((gWiPN_Key.getBytes()), (sendCmd.getBytes()), SendCmdByte, SendCmdByte.length);
                    SendCmdSize = getValidLength(SendCmdByte);
                } else {
                    SendCmdByte = sendCmd.getBytes();
                }

                PushLog.d("sub", "WiPN_API_Send: send cmd to SN[" + snIndex + "]=" + SN_DID[snIndex] + ", cmdSize=" + SendCmdSize + ", NDT_PPCS_SendTo ...");
                if (NDTByServerString == null) {
                    ret = NDT_API.NDT_PPCS_SendTo(SN_DID[i], SendCmdByte, SendCmdSize, SendToMode);
                } else {
                    ret = NDT_API.NDT_PPCS_SendToByServer(SN_DID[i], SendCmdByte, SendCmdSize, SendToMode, NDTByServerString, NDTByAES128Key);
                }

                if (ret >= 0) {
                    CmdRecvCtrlByte[i] = 1;
                    handle = ret;
                    break;
                } else {
                    PushLog.d("sub", "WiPN_API_Send: send cmd to SN[" + snIndex + "]=" + SN_DID[i] + " failed: ret=" + ret);
                    if (-1 == CmdRecvCtrlByte[i]) {
                        CmdRecvCtrlByte[i] = 1;
                        continue;
                    }

                    // -23: retry the same server up to 5 times
                    if (-23 == ret) {
                        if (5 > sendRetryTimes) {
                            sendRetryTimes++;
                            // Decrementing i makes the loop's i++ revisit the same server, up to 5
                            // extra tries for -23.
                            i--;
                            continue;
                        } else {
                            sendRetryTimes = 0;
                            CmdRecvCtrlByte[i] = 1;
                            continue;
                        }
                    }

                    // -27: retry the same server once, then skip it
                    if (-27 == ret) {
                        CmdRecvCtrlByte[i] = -1;
                        i--;
                        sendRetryTimes = 0;
                        continue;
                    }
                }
            }

            // no server accepted the command
            if (0 > handle) {
                // When no server accepted the send, the last send error is returned.
                return ret;
            }

            ///////////////////////////////////////////  RecvFrom.
            byte[] CmdRecvByte = new byte[1280];
            Arrays.fill(CmdRecvByte, (byte) 0);
            int CmdRecvByteSize = CmdRecvByte.length;

            PushLog.d("sub", "WiPN_API_Send: send cmd to SN[" + snIndex + "]=" + SN_DID[i] + " success! Handle=" + handle + ", NDT_PPCS_RecvFrom set Timeout:6000 ms ...");
            if (gWiPN_Key != null && gWiPN_Key.length() != 0) {
                // With a key set, the reply is received into a scratch buffer and decoded into
                // ResultBuf; otherwise it goes straight into ResultBuf.
                ret = NDT_API.NDT_PPCS_RecvFrom(handle, CmdRecvByte, new int[]{CmdRecvByteSize}, 6000);
            } else {
                ret = NDT_API.NDT_PPCS_RecvFrom(handle, ResultBuf, ResultBufSize, 6000);
            }

            if (ret < 0) {
                PushLog.d("sub", "WiPN_API_Send: " + "NDT_PPCS_RecvFrom: SN[" + snIndex + "]=" + SN_DID[i] + ", ret=" + ret);
            } else {
                //Decode CmdRecvByte.
                if ((gWiPN_Key != null) && gWiPN_Key.length() != 0) {
                    iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(), CmdRecvByte, ResultBuf, ResultBufSize[0]);
                    ResultBufSize[0] = getValidLength(ResultBuf);
                }
                PushLog.d("sub", "WiPN_API_Send: " + "From Server(Handle=" + handle + ",SN[" + snIndex + "]=" + SN_DID[i] + ",Size=" + ResultBufSize[0] + "):" + getAvailableString(ResultBuf));

            }
        } finally {
            mutex_SendTo.unlock();
            PushLog.d("sub", "WiPN_API_Send: " + "release the mutex_SendTo lock!");
        }

        // The handle is closed only after the lock is released.
        if (handle >= 0) {
            NDT_API.NDT_PPCS_CloseHandle(handle);
            PushLog.d("sub", "WiPN_API_Send: " + "NDT_PPCS_CloseHandle(" + handle + ") done!");
        }

        return ret;
    }

    /**
     * Runs the NDT network check with a 3000 ms timeout, logs the LAN and WAN addresses, and
     * copies the server-hello flag into bServerHelloAck[0]; subQuary goes on only when that flag
     * is 1.
     */
    public void NetworkDetect(int[] bServerHelloAck) {
        st_NDT_NetInfo l_sNetInfo = new st_NDT_NetInfo();

        PushLog.d("sub", "------------------ NDT_NetInfo:-------------------");

        NDT_API.NDT_PPCS_NetworkDetect(l_sNetInfo, 3000);

        PushLog.d("sub", "My Lan IP:" + l_sNetInfo.getLanIP() + ",Port=" + l_sNetInfo.getLanPort());
        PushLog.d("sub", "My Wan IP:" + l_sNetInfo.getWanIP() + ",Port=" + l_sNetInfo.getWanPort());
        PushLog.d("sub", "Server Hello Ack: " + ((1 == l_sNetInfo.bServerHelloAck) ? "Yes" : "No"));
        bServerHelloAck[0] = l_sNetInfo.bServerHelloAck;
        if (l_sNetInfo.bServerHelloAck == 0) PushLog.d("sub", "*** Warning!! CS didn't response!!");

        PushLog.d("sub", "--------------------------------------------------");
    }


    /**
     * Extracts the value of the Subs= field into gSubsString. For example, "A=1&Subs=abc&B=2"
     * gives "abc". Null or empty input leaves gSubsString unchanged.
     */
    public void getSubsString(String QSResultString) {
        if (QSResultString == null || QSResultString.length() == 0) {
            PushLog.d("sub", "in getSubsString: Invalid " + "QSResultString parameter!!");
            return;
        }
        QSResultString = QSResultString.substring(QSResultString.indexOf("Subs="));
        // After the first cut the text starts with "Subs=", so the value runs from offset 5 to the
        // first '&'.
        QSResultString = QSResultString.substring((QSResultString.indexOf("Subs=") + 5), QSResultString.indexOf("&"));
        gSubsString = QSResultString;

        PushLog.d("sub", "SubscribeServerString=" + gSubsString);
    }

    /**
     * Reads the library's timestamp from its API version string: the 8 hex digits that follow the
     * 7 characters of "UTCT=0x". For example, "UTCT=0x12345678" gives 0x12345678. When UTCT is
     * non-null, the value is also stored in UTCT[0].
     */
    public static long time_NDT(long[] UTCT) {
        String api = NDT_API.NDT_PPCS_GetAPIVersion(null);
        int UTCT_Index = api.indexOf("UTCT");
        long utct = Long.parseLong(api.substring(UTCT_Index + 7, UTCT_Index + 15), 16);
        if (UTCT != null) {
            UTCT[0] = utct;
        }
        return utct;
    }

    /**
     * Returns the index of the first zero byte, or the full length when there is none. For
     * example, {65, 66, 0, 67} gives 2, and null or empty gives 0.
     */
    public static int getValidLength(byte[] Buf) {
        int i;
        if (null == Buf || Buf.length == 0) return 0;
        for (i = 0; i < Buf.length; i++)
            if (Buf[i] == 0) break;
        return i;
    }

    /**
     * Decodes the bytes before the first zero as UTF-8, and returns null if decoding throws.
     */
    public static String getAvailableString(byte[] Buf) {
        // stays the full length when the buffer has no terminating zero
        int length = Buf.length;
        for (int i = 0; i < Buf.length; i++) {
            if (Buf[i] == 0) {
                length = i;
                break;
            }
        }
        try {
            return new String(Buf, 0, length, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key passed to NDT initialization; subOrUnSub, checkSubscribe and enablePush replace it
     * for each DID family.
     */
    private static String aes128key = "YOUR_AES_KEY_001";
    private static final String gEncDecKey = "YOUR_AES_KEY_001";
    private static final String aes128key_old = "YOUR_AES_KEY_001";
    private static final String aes128key_ZWIOTB = "YOUR_AES_KEY_002";
    /**
     * The subscribe-server string taken from the query reply. The send methods pass it to
     * WiPN_API_Send, which returns -1000 while it is null or empty.
     */
    private String gSubsString;
    /**
     * The init string passed to NDT initialization; it is replaced per DID family before each
     * restart.
     */
    private String initString = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
    private String initString_ZWAP = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
    private String initString_GLS = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
    private String initString_iotb = "EEGDFHBLKGJOGCJEFOHCFOFMDBNIDOMEBFGMGCAHGKLKIKMKBOHDAMIPEGMKLLMMCOPENFBAJPKNDAFNKNLHIOEPMLKNBMGOEKDCHOBLIEPPAKHGADAIOEMAHBNAFJGB";
    /**
     * The query-server DIDs used by subQuary; like initString and aes128key, it is reassigned
     * whenever a family is selected.
     */
    private String[] QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
    private String[] QueryDID_ZWIOTB = new String[]{"IOTBAA-000003-HDLYX", "IOTBAA-000004-ZZRGJ", "IOTBAA-000005-WYYUC", "IOTBAA-000006-ZMJFF", "IOTBAA-000007-GGWCG", "IOTBAA-000008-MLJWK", "IOTBAA-000009-MKFYV", "IOTBAA-000010-MTDEF"};
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();
    /**
     * Sent as the CH= field of Subscribe and push-toggle commands.
     */
    private long gEventCH = 0;
    /**
     * When non-empty, must be exactly 16 characters, and makes query and send commands be
     * encrypted and replies decrypted with it.
     */
    private String gWiPN_Key = null;
    private boolean querySuccess = false;
    /**
     * Static and shared with getDPSToken, which stores a newly acquired token here; the public
     * entry points overwrite it with the token they are given.
     */
    public static String sub_token = "";
    /**
     * Serializes each send/receive exchange in WiPN_QueryAll and WiPN_API_Send so that overlapping
     * calls do not interleave their use of NDT handles.
     */
    private Lock mutex_SendTo = new ReentrantLock();
    /**
     * The mode value passed to every NDT send call.
     */
    private int SendToMode = 1;
    public String AG_Name = "";
    public static String LANG = "";
    public static String gAPP_Name = "";
    /**
     * Returned by the query and send methods when a parameter fails validation, before any network
     * call is made.
     */
    public static final int WiPN_ERROR_InvalidParameter = -1000;

    private String curDid = "";
    /**
     * Filled by ChkSubscribe from the reply's List= field as key to value pairs; checkSubscribe
     * publishes its keys as sub_list.
     */
    Map<String, String> gSubscribed_DID_CH = new HashMap<>();
    private boolean gDID_Subscribed = false;

    /**
     * Holds the RET= value from a ChkSubscribe reply without a list; checkSubscribe resets it to
     * empty and adds it to the Bundle only for error results.
     */
    private String chkErrorStr = "";
}
