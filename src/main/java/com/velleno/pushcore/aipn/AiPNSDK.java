/*
 * Wraps native push services behind one shared instance: it gets and stores a device token, asks a
 * query service for per-device server info, and sends JSON action commands for push, subscriptions
 * and badges. Query replies are cached in m_queryInfoMap under the DID plus a key suffix, with a
 * timestamp that sendSPSCommand uses to decide when to query again. Each command goes out over SPS
 * upload or HTTP POST, trying the other transport on failure; isHttpPrior picks which one goes
 * first. Replies pass through procCommandResult, which updates isEnablePush, subDIDArr and
 * lastErrorStr. Event sync, listing, loading, download and delete go through AiPN_3CS, which is
 * set up lazily from the cached 3CSInfo of a DID. getInstance must run after MyApplication.app
 * exists, and sub_token must be set before any command can be built.
 */
package com.velleno.pushcore.aipn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cs2.AiPN_3CS;
import com.cs2.AiPN_3CSConstants;
import com.cs2.sps.SPS_API;
import com.cs2.st_AiPN_3CS_Event;
import com.cs2.st_AiPN_3CS_EventList;
import com.cs2.st_AiPN_3CS_File;
import com.torbemex.ppcs_api.DPS_API;
import com.velleno.pushcore.PushConstants;
import com.velleno.rasa.MyApplication;
import com.velleno.utils.PushLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiPNSDK {
	private final static String TAG = "AiPN";
	public static final String g_dpsServer = "203.0.113.10";
	public static final int g_dpsPort = 32750;
	public static final String g_dpsKey = "YOUR_DPS_KEY";
	private static final String g_queryURL = "https://www.cs2-aipn.com/AiPN/query.php";
	private static final String g_postURL = "https://www.cs2-aipn.com/AiPN/sendto.php";
	private static final String g_checkDIDURL = "https://www.cs2-aipn.com/AC/DIDCheck.php";
	private static final String g_checkDIDHistoryURL = "https://www.cs2-aipn.com/AC/DIDCheck_History.php";

	public static final String g_spsAuth = "YOUR_SPS_AUTH_KEY";
	public static final String g_dName = "AiPN STG";
	private static final String m_dpsTokenKey = "DPS_TOKEN";
	private static final String g_AiPN3CSInfoKey = "g_AiPN3CSInfoKey";
	private static final String g_AiPNSubStringKey = "g_AiPNSubStringKey";
	private static final String g_AiPNSPSInfoKey = "g_AiPNSPSInfoKey";
	private static final String g_AiPNSPSInfoKey_BOTC = "g_AiPNSPSInfoKey_BOTC";
	private static final String g_AiPNSPSInfoKey_BOTE = "g_AiPNSPSInfoKey_BOTE";
    private static final String m_3CSAuthWord = "YOUR_3CS_AUTH_WORD";
	/**
	 * Created eagerly; the preference handles are filled in later by getInstance, not by the
	 * constructor.
	 */
	private final static AiPNSDK g_AiPNSDK =  new AiPNSDK();
	/**
	 * Set only by getInstance; init3CS reads it to find the cache folder, so getInstance must have
	 * run with a live application first.
	 */
	private static Context m_context = null;
	/**
	 * Shared by every command: getCommand returns null while this is null, and checkDPSToken,
	 * enablePush and checkSubscribe overwrite it.
	 */
	public static String sub_token = null;
	public static String g_APPName = "";
	public static String AG_Name = "";
	/**
	 * Sent as "Lang" only in Subscribe commands, and only when not empty.
	 */
	public static String LANG = "";
	public static String cacheDir = null;

	private boolean isInitSPSOK = false;
	private SharedPreferences m_share = null;
	private SharedPreferences.Editor m_shareEdit = null;
	/**
	 * Keys are a DID joined with one of the info key suffixes or with "time", except the BOTC/BOTE
	 * entries, which are stored under their bare keys. deInit3CS clears every entry, including the
	 * BOTC/BOTE ones.
	 */
	private Map<String, String> m_queryInfoMap = new HashMap<String, String>();
	/**
	 * Holds the Subs field of the most recent query, whatever DID it was for.
	 */
	private String g_subString = null;
	public boolean isEnablePush = false;
	/**
	 * When true, HTTP is tried first and SPS second; when false, the reverse.
	 */
	public boolean isHttpPrior = false;
	public String lastErrorStr = null;
	/**
	 * Filled only by a successful ChkSubscribe reply; each entry is an object with "DID" and "CH"
	 * string fields.
	 */
	public JSONArray subDIDArr = new JSONArray();
	private boolean isInit3CSOK = false;
	private String init3CSDID = null;
	
	/**
	 * Preferences are bound on the first call made while MyApplication.app is non-null. A call
	 * made before that returns the instance with m_share still null, and checkDPSToken would then
	 * fail when it reads the token.
	 */
	public static AiPNSDK getInstance()
	{
		if (g_AiPNSDK.m_share == null && MyApplication.app != null) {
			m_context = MyApplication.app;
			g_AiPNSDK.m_share = PreferenceManager.getDefaultSharedPreferences(m_context);
			g_AiPNSDK.m_shareEdit = g_AiPNSDK.m_share.edit();
		}
		return g_AiPNSDK;
    }

	/**
	 * sendSPSCommand uses this SPS info for any device ID starting with "BOTC"; until it is put,
	 * commands for such devices return -40.
	 */
	public void putBOTCInfo(String info) {
			if (m_queryInfoMap!=null){
				m_queryInfoMap.put(g_AiPNSPSInfoKey_BOTC, info);
			}
	}

	/**
	 * Same as putBOTCInfo, for device IDs starting with "BOTE".
	 */
	public void putBOTEInfo(String info) {
			if (m_queryInfoMap!=null){
				m_queryInfoMap.put(g_AiPNSPSInfoKey_BOTE, info);
			}
	}


	/**
	 * The lock and flag make repeat calls no-ops, so the native initialise runs once until
	 * deInitSPS clears the flag.
	 */
	public void initSPSSDK() {
		synchronized (this) {
			if (isInitSPSOK) return;
			SPS_API.CS2_SPS_Initialize();
			PushLog.d(TAG, "CS2_SPS_Initialize succeed...");
			isInitSPSOK = true;
		}

	}
	
	/**
	 * Shuts down only if initialised, and clears the flag so a later initSPSSDK runs again.
	 */
	public void deInitSPS() {
		synchronized (this) {
			if (isInitSPSOK) {
				SPS_API.CS2_SPS_DeInitialize();
				PushLog.d(TAG, "CS2_SPS_DeInitialize() done.");
				isInitSPSOK = false;
			}
		}
	}

	/**
	 * Reads the saved token and, if none is saved, asks DPS for one; getDPSToken saves a token it
	 * gets. Returns 0 when a non-empty token ends up in sub_token, otherwise -1.
	 */
	public int checkDPSToken() {
        sub_token = m_share.getString(m_dpsTokenKey, "");
        if (sub_token.length() == 0)
        {
            getDPSToken();
        }
        PushLog.d(TAG, "get dps token: " + sub_token);
        if (sub_token != null && sub_token.length() > 0) {
            return 0;
        } else
            return -1;
	}
	
	/**
	 * Asks for server info with no SPS info given, then splits the reply on "&" and keeps only the
	 * text between the first and second "=" of each pair. Example: "3CSInfo=a&SPS=b&Subs=c" stores
	 * a, b and c for the DID. A field missing from the reply is stored as an empty string, not
	 * null, so later null checks see the DID as already queried.
	 */
	public int checkSPSQuery(String did) {
        int nRet = -1;
        // The native call writes a NUL-terminated reply into this fixed 1280-byte buffer;
        // zero-filling guarantees a terminator if the reply is shorter.
        byte[] strResponse = new byte[1280];
        Arrays.fill(strResponse, (byte) 0);
        nRet = SPS_API.CS2_SPS_Upload(null, g_spsAuth, did, null, 0, "{\"ACT\":\"GetServerInfo\"}", null, null, 0, strResponse, strResponse.length);
        if (nRet < 0) {
        	PushLog.d(TAG, "CS2_SPS_Upload return " + nRet);
       	 	return -1;
        } else {
       	 	PushLog.d(TAG, "CS2_SPS_Upload PostResultBuf " + strResponse);
        }
        // Cuts the reply at its first zero byte so trailing buffer bytes are not decoded.
        String strTemp = new String(Arrays.copyOf(strResponse, getValidLength(strResponse)));
        String[] strArr = strTemp.split("&");
        String g_3CSInfo = "";
        String g_SPSInfo = "";
        String g_Subs = "";
        for (String str : strArr) {
			if (str.contains("3CSInfo=")) {
				g_3CSInfo = str.split("=")[1];
			} else if (str.contains("SPS=")) {
				g_SPSInfo = str.split("=")[1];
			}else if (str.contains("Subs=")) {
				g_Subs = str.split("=")[1];
			}
        }
        g_subString = g_Subs;
        m_queryInfoMap.put(did+g_AiPN3CSInfoKey, g_3CSInfo);
        m_queryInfoMap.put(did+g_AiPNSubStringKey, g_Subs);
        m_queryInfoMap.put(did+g_AiPNSPSInfoKey, g_SPSInfo);
        // Timestamp in milliseconds; sendSPSCommand drops the cached SPS info once it is more than
        // a day old.
        m_queryInfoMap.put(did+"time", System.currentTimeMillis()+"");
        return 0;
    }
	
	/**
	 * Posts "DID=<did>" to the query URL and parses the reply like checkSPSQuery, but stores no
	 * SPS info. After an HTTP-only query, sendSPSCommand still finds no SPS info for the DID
	 * unless an earlier SPS query stored it. Returns -1 only when the request itself fails.
	 */
	public int checkHttpQuery(String did) {
		int nRet = -1;
		String strTemp = httpRequest(g_queryURL, String.format("DID=" + did));
		if (strTemp == null) {
			PushLog.d(TAG, "DID: " + did + " http query failed");
			return -1;
		} else {
			PushLog.d(TAG, "DID: " + did + " http query result: " + strTemp);
		}
        String[] strArr = strTemp.split("&");
        String g_3CSInfo = "";
        String g_Subs = "";
        for (String str : strArr) {
			if (str.contains("3CSInfo=")) {
				g_3CSInfo = str.split("=")[1];
			} else if (str.contains("Subs=")) {
				g_Subs = str.split("=")[1];
			}
        }
        g_subString = g_Subs;
        m_queryInfoMap.put(did+g_AiPN3CSInfoKey, g_3CSInfo);
        m_queryInfoMap.put(did+g_AiPNSubStringKey, g_Subs);
        m_queryInfoMap.put(did+"time", System.currentTimeMillis()+"");
        nRet = 0;
		return nRet;
	}
	
	/**
	 * Tries the preferred transport and falls back to the other only when the first returns a
	 * negative code. Both queries return 0 whenever a reply arrives, however much of it parsed.
	 */
	public int checkQuery(String did) {
		int nRet = -1;
		if (isHttpPrior)
		{
			nRet = checkHttpQuery(did);
			if (nRet < 0)
			{
				nRet = checkSPSQuery(did);
			}
		}
		else {
			nRet = checkSPSQuery(did);
			if (nRet < 0) {
				nRet = checkHttpQuery(did);
			}
		}
		return nRet;
	}
	
	/**
	 * Sends CheckPush. On RET 1, procCommandResult sets isEnablePush from the reply's PushStatus;
	 * the return is the RET code, or -1 on transport failure.
	 */
	public int checkPushState() {
		int nRet = -1;
		String act = "CheckPush";
		if (isHttpPrior) {
			nRet = sendHttpCommand(act, null, null, 0);
			if (nRet < 0) {
				nRet = sendSPSCommand(act, null, null, 0);
			}
		} else {
			nRet = sendSPSCommand(act, null, null, 0);
			if (nRet < 0) {
				nRet = sendHttpCommand(act, null, null, 0);
			}
		}
		return nRet;
	}
	
	/**
	 * Stores the token, agent and app name in the statics that getCommand reads, then sends
	 * EnablePush or DisablePush.
	 */
	public int enablePush(String ag, String appName, String token, String did, boolean isEnable) {
		int nRet = -1;
		sub_token = token;
		AG_Name = ag;
		g_APPName = appName;
		String act = null;
		if (isEnable) {
			act = "EnablePush";
		} else {
			act = "DisablePush";
		}

		if (isHttpPrior) {
			nRet = sendHttpCommand(act, null, null, 0);
			if (nRet < 0) {
				nRet = sendSPSCommand(act, null, null, 0);
			}
		} else {
			// Only on the SPS-first path does a BOTC/BOTE device ID pick the SPS info put by
			// putBOTCInfo/putBOTEInfo. Any other ID falls back to the per-device cache of
			// sendSPSCommand's default ID.
			if (!TextUtils.isEmpty(did) && (did.startsWith("BOTC") || did.startsWith("BOTE")))
			{
				nRet = sendSPSCommand(act, did, null, 0);
			}else
				nRet = sendSPSCommand(act, null, null, 0);
			// Any negative code, including -40 for missing BOTC/BOTE info, leads to an HTTP retry.
			if (nRet < 0) {
				nRet = sendHttpCommand(act, null, null, 0);
			}
		}
		return nRet;
	}
	
	/**
	 * Sends ChkSubscribe through sendSPSCommand, which may itself retry over HTTP. The result code
	 * is mapped to one handler message, and the subscribed DIDs are attached as a comma-joined
	 * "sub_list". Example: reply Subs ["A:1","B:0"] gives "A,B".
	 */
	public int checkSubscribe(Handler handler, String ag, String appName, String token) {
		int nRet = -1;
		sub_token = token;
		AG_Name = ag;
		g_APPName = appName;
		// Reset before sending so a list from an earlier call is never reported for this one.
		subDIDArr = new JSONArray();
		Message m = handler.obtainMessage();
		nRet = sendSPSCommand("ChkSubscribe", null, null ,0);

		// Order matters: the specific codes are tested before the generic nRet < 0 check, which
		// would otherwise catch them.
		if (nRet == PushConstants.AIPN_TOKEN_DISABLE) {
			m.what = PushConstants.CHK_TOKEN_DISABLE;
		} else if (nRet == -113) {
			//未订阅
			m.what = PushConstants.CHK_NO_SUBER;
		} else if (nRet == PushConstants.AIPN_TOKEN_INVALID) {
			m.what = PushConstants.CHK_TOKEN_INVALID;
		} else if (nRet < 0) {
			m.what = PushConstants.CHK_ERROR;
		} else {
			m.what = PushConstants.CHK_SUCCESS;
		}
		// The list can only be non-empty after a RET 1 reply, so the bundle is attached only on
		// success with at least one subscription.
		if (subDIDArr != null && subDIDArr.length() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < subDIDArr.length(); i++) {
				try {
					String did = subDIDArr.getJSONObject(i).optString("DID");
					// Entries without a DID are skipped, and commas go only between kept IDs.
					if (did.length() > 0) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(did);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("sub_list", sb.toString());
			m.setData(bundle);
		}

		// The message is sent once per call, on error as well as on success.
		m.sendToTarget();
		return nRet;
	}

	/**
	 * Sends Subscribe or UnSubscribe and falls back to the other transport on a negative code,
	 * except for -108 and -116, which are returned without a retry.
	 */
	private int enableSubscrib(boolean isSubscrib, String did, String subKey, int channel) {
		int nRet = -1;
		String act = null;
		if (isSubscrib) {
			act = "Subscribe";
		} else {
			act = "UnSubscribe";
		}
		if (isHttpPrior) {
			nRet = sendHttpCommand(act, did, subKey, channel);
			if (nRet < 0 && nRet != -108 && nRet != -116) {
				nRet = sendSPSCommand(act, did, subKey, channel);
			}
		} else {
			nRet = sendSPSCommand(act, did, subKey, channel);
			if (nRet < 0 && nRet != -108 && nRet != -116) {
				nRet = sendHttpCommand(act, did, subKey, channel);
			}
		}
		return nRet;
	}

	/**
	 * Sends ResetBadge, whose command carries Badge 0, preferred transport first.
	 */
	public int resetBadge() {
		int nRet = -1;
		String act = "ResetBadge";
		if (isHttpPrior) {
			nRet = sendHttpCommand(act, null, null, 0);
			if (nRet < 0) {
				nRet = sendSPSCommand(act, null, null, 0);
			}
		} else {
			nRet = sendSPSCommand(act, null, null, 0);
			if (nRet < 0) {
				nRet = sendHttpCommand(act, null, null, 0);
			}
		}
		return nRet;
	}

	/**
	 * Returns 0 at once if any DID has already initialised 3CS. Otherwise it looks up the cached
	 * 3CSInfo for this DID, querying it first if absent. The flag is set for both NoError and
	 * AlreadyInitialize, but the raw code is returned, and callers that compare it with NoError
	 * stop on the second.
	 */
	public int init3CS(String did) {
        if (isInit3CSOK)
        {
            return 0;
        }
        int nRet = -1;
        String g_3CSInfo = m_queryInfoMap.get(did+g_AiPN3CSInfoKey);
        cacheDir = m_context.getExternalFilesDir("Cache").getAbsolutePath();

        // Only an absent entry triggers a query; an empty string stored by an earlier query goes
        // straight to the initialise call.
        if (g_3CSInfo == null) {
           checkQuery(did);
           g_3CSInfo = m_queryInfoMap.get(did+g_AiPN3CSInfoKey);
        }
		PushLog.d(TAG, "AiPN_3CS Version1: " + AiPN_3CS.AiPN_3CS_GetAPIVersion(new long[1]));
		PushLog.d(TAG, did + " AiPN_3CS_Initialize(): AiPN_3CSInfo=" + g_3CSInfo + " ______RepositoryFolder=" + cacheDir);

        if (g_3CSInfo == null) {
            PushLog.d(TAG, "no 3csinfo for DID " + did);
            return -1;
        }
        int[] nSktErrno = new int[1];
        // The socket error slot is filled by the native call but only its return code is kept.
        nRet = AiPN_3CS.AiPN_3CS_Initialize(g_3CSInfo, m_3CSAuthWord, cacheDir, nSktErrno);
		PushLog.d(TAG, "AiPN_3CS_Initialize: " + nRet);
        isInit3CSOK = ((nRet == AiPN_3CSConstants.ERROR_AiPN_3CS_NoError) || (nRet == AiPN_3CSConstants.ERROR_AiPN_3CS_AlreadyInitialize));
        return nRet;
	}

	/**
	 * Clearing the whole query cache forces new queries, and the BOTC/BOTE SPS info must be put
	 * again before commands for those devices work.
	 */
	public void deInit3CS() {
        if (isInit3CSOK) {
            AiPN_3CS.AiPN_3CS_DeInitialize();
            m_queryInfoMap.clear();
			PushLog.d(TAG, "did AiPN_3CS_DeInitialize");
        }
        isInit3CSOK = false;
	}

    /**
     * Calls the native API break and returns its code unchanged.
     */
    public int break3CSAPI() {
	    PushLog.d(TAG, "will AiPN_3CS_APIBreak...");
        int ret = AiPN_3CS.AiPN_3CS_APIBreak();
        PushLog.d(TAG, String.format("did AiPN_3CS_APIBreak...(%d)", ret));
        return ret;
    }

	/**
	 * Always rebuilds 3CS state: an existing setup is torn down, which also empties the query
	 * cache, and then initialised again for this DID before syncing. startTime is passed on as the
	 * sync option.
	 */
	public int syncEvents(String did, String subKey, int startTime) {
		int nRet = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;

        if (isInit3CSOK) {
            deInit3CS();
        }

        if (!isInit3CSOK) {
            nRet = init3CS(did);
        }

        // Initialisation codes other than NoError are returned without syncing.
        if (nRet != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError) {
            return nRet;
        }
		PushLog.d(TAG, "will sync DID " + did + " with subscribkey " + subKey +
            " syncOption = " + startTime);

        int[] nSktErrno = new int[1];

        nRet = AiPN_3CS.AiPN_3CS_Sync(did, subKey, startTime, nSktErrno);

		PushLog.d(TAG, "AiPN_3CS_Sync 1ret=" + nRet + " SktErrno=" +nSktErrno[0]);

		return nRet;
	}

	/**
	 * Initialises 3CS if needed, then queries events between UTBT and UTET, given in seconds.
	 * order true passes 1 and bLocal true passes 1. The caller owns the filled list and releases
	 * it with releaseEventList.
	 */
	public int queryEventList(st_AiPN_3CS_EventList stEventList, String did, long UTBT,long UTET, int limit, boolean order, boolean bLocal) {
        int nRet = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
        if (!isInit3CSOK) {
            nRet = init3CS(did);
        }
        if (nRet != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError) {
            return nRet;
        }

		// Seconds are multiplied by 1000 because TimeLong2Str takes milliseconds; the strings are
		// used only in the log line.
		String startTime = TimeLong2Str("yyyy-MM-dd HH:mm:ss", UTBT * 1000);
		String endTime = TimeLong2Str("yyyy-MM-dd HH:mm:ss", UTET * 1000);

        nRet = AiPN_3CS.AiPN_3CS_QueryEventList(stEventList, did, UTBT, UTET, limit, order ? 1 : 0, bLocal ? 1 : 0);

		PushLog.d(TAG, String.format(
				"AiPN_3CS_QueryEventList DID %1$s \n" +
						"from time %2$s(%3$d) to %4$s(%5$d) \n" +
						"limit %6$d desc %7$b \n" +
						"auto load local %8$b \n" +
						"return %9$d \n" +
						"event number = %10$d",
				did,
				startTime, UTBT,	//orgin start time
				endTime, UTET,		//origin end time
				limit, order,
				bLocal,
				nRet, stEventList.getNumEvents()));

		return nRet;
	}

	/**
	 * Frees the native data held by a list filled by queryEventList.
	 */
	public int releaseEventList(st_AiPN_3CS_EventList stEventList) {
		return AiPN_3CS.AiPN_3CS_ReleaseEventList(stEventList);
	}

	/**
	 * Uses the same lazy initialisation as queryEventList, then fills stEvent's push content for
	 * the DID.
	 */
	public int loadEventPushContent(st_AiPN_3CS_Event stEvent, String did) {
        int nRet = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
        if (!isInit3CSOK) {
            nRet = init3CS(did);
        }
        if (nRet != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError) {
            return nRet;
        }
		int[] outSktErrno = new int[1];

        nRet = AiPN_3CS.AiPN_3CS_LoadEventPushContent(stEvent, did, outSktErrno);
		PushLog.d(TAG, String.format(
				"AiPN_3CS_LoadEventPushContent UTCT %1$d " +
						" DID %2$s return %3$d " +
						"sktErrno %4$d",
						stEvent.getUTCT(),
						did, nRet, outSktErrno[0]));
        return nRet; 
	}
	
	/**
	 * Uses the same lazy initialisation, then fills stEvent's file list for the DID.
	 */
	public int loadEventFileList(st_AiPN_3CS_Event stEvent, String did) {
        int nRet = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
        if (!isInit3CSOK) {
            nRet = init3CS(did);
        }
        if (nRet != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError) {
            return nRet;
        }
		int[] outSktErrno = new int[1];

        nRet = AiPN_3CS.AiPN_3CS_LoadEventFileList(stEvent, did, outSktErrno);
		PushLog.d(TAG, String.format(
				"AiPN_3CS_LoadEventFileList DID %1$s " +
						"return %2$d " +
						"sktErrno %3$d",
                	did, nRet, outSktErrno[0]));

        return nRet; 
	}

	/**
	 * Uses the same lazy initialisation, then downloads the file to filePath; opt is passed
	 * through to the native call unchanged.
	 */
	public int downloadEventFile(st_AiPN_3CS_File stEventFile, String did, String filePath, int opt) {
        int nRet = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
        if (!isInit3CSOK) {
            nRet = init3CS(did);
        }
        if (nRet != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError) {
            return nRet;
        }

		PushLog.d(TAG,"will AiPN_3CS_DownloadFile EventID: " + stEventFile.getEventID() +
                "\nFileExt: " + stEventFile.getFileExt() +
                "\nFileIndex: " + stEventFile.getFileIndex() +
                "\nFileSize: " + stEventFile.getFileSize()
        );

        int[] outSktErrno = new int[1];

        nRet = AiPN_3CS.AiPN_3CS_DownloadFile(stEventFile, did, filePath, opt, outSktErrno);
		PushLog.d(TAG, "did AiPN_3CS_DownloadFile return " + nRet + " sktErrno = " + outSktErrno + " \nsavePath = " + filePath);

		return nRet; 
	}

	/**
	 * Does not initialise 3CS; the native call writes the current and target lengths into the
	 * caller's arrays.
	 */
	public int getDownloadState(st_AiPN_3CS_File stFile, String did, String sourcePath, long[] outCurLen, long[] outTgtLen) {
		return AiPN_3CS.AiPN_3CS_GetFileDownloadStatus(stFile, did, sourcePath, outCurLen, outTgtLen);
	}

	// option: 1 = local, 2 = cloud, 3 = both
	public int deleteEvent(st_AiPN_3CS_Event stEvent, int option, String did){
		int nRet = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
		st_AiPN_3CS_EventList eventList = new st_AiPN_3CS_EventList();
		nRet = AiPN_3CS.AiPN_3CS_QueryEventList(eventList, did, stEvent.getUTCT(), stEvent.getUTCT(), 1, 1, 0);
		PushLog.d(TAG, "deleteEvent UTC" + stEvent.getUTCT() + " step1, query result " + nRet + ", event number " + eventList.getNumEvents());

		if (nRet != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError){
			return nRet;
		} else {
			if (option == 2 || option == 3) {
				int[] outSktErrno = new int[1];
				nRet = AiPN_3CS.AiPN_3CS_DeleteEventsCloud(eventList, outSktErrno);
				PushLog.d(TAG, "deleteEvent step2, delete cloud event result " + nRet + ", SktErrno " + outSktErrno);
			}
			if (option == 1 || option == 3) {
				nRet = AiPN_3CS.AiPN_3CS_DeleteEvents(eventList);
				PushLog.d(TAG, "deleteEvent step3, delete local event result " + nRet);
			}
		}
		int releaseRet = AiPN_3CS.AiPN_3CS_ReleaseEventList(eventList);
		PushLog.d(TAG, "deleteEvent step4, release event result " + releaseRet);
		return nRet;
	}
	
	/**
	 * Parses with an English locale in the default time zone; empty arguments or a parse failure
	 * give 0.
	 */
	public static long TimeStr2Long(String format, String date_str){
	    long date_long = 0;
	    if (!TextUtils.isEmpty(format) && !TextUtils.isEmpty(date_str)){
	    	SimpleDateFormat simpleDate = new SimpleDateFormat(format, Locale.ENGLISH);
	        try {
	        	date_long = simpleDate.parse(date_str).getTime();
	        } catch (Exception e) {
	            e.printStackTrace();
	            date_long = 0;
	        }
	    }
	    return date_long;
	} 
	
	/**
	 * An empty format falls back to "yyyy-MM-dd HH:mm:ss"; an invalid pattern makes the
	 * SimpleDateFormat constructor throw, and null is returned.
	 */
	public static String TimeLong2Str(String format, long date_long){
	        Date d = new Date(date_long);
	        String date_str = null;

	        try {
	            if (TextUtils.isEmpty(format)) {
	                format = "yyyy-MM-dd HH:mm:ss";
	            }
	            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
	            date_str = sdf.format(d);
	        } catch (Exception e) {
	        	PushLog.e(TAG, "TimeLong2Str: 转换失败,可能'format'参数(" + format + ")不对! 正确格式如:yyyy-MM-dd HH:mm:ss");
	            date_str = null;
	        }
	        return date_str;
	}

	/**
	 * Returns the text after the last dot. Example: "a/b.c.mp4" gives "mp4". A string with no dot
	 * comes back whole, "file." gives "file" because split drops the trailing empty part, and null
	 * or empty input gives null.
	 */
	public static String getFileType(String uriString) {
	    String[] list = null;
	    if (uriString != null && !uriString.equals("")) {
	    	list = uriString.split("\\.");
	    }
	    if (list != null && list.length > 0) {
	        return list[list.length - 1];
	    }
	    return null;
	}
	
	/**
	 * The extension is compared with each listed type ignoring case; no types, or no extension,
	 * gives false.
	 */
	public static boolean checkFType(String uriString, String... types) {
	    String ftype = getFileType(uriString);
	    if (ftype == null || ftype.equals("") || types == null || types.length == 0) {
	        return false;
	    }
	    for (String type : types) {
	        if (ftype.equalsIgnoreCase(type)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public static boolean isVideoFile(String uriString) {
	    return checkFType(uriString, "mov", "mp4", "avi", "ts"); 
	}
	
	public static boolean isGifFile(String uriString) {
		return checkFType(uriString, "gif"); 
	}
	
	public static boolean isImageFile(String uriString) {
	    return checkFType(uriString, "png", "jpg", "jpeg"); 
	}
	
	/**
	 * False for null or empty paths and when File.exists throws; exceptions are logged, not passed
	 * on.
	 */
	public static boolean isFileExists(String path) {
	    boolean result = false;
	    if (path != null && !path.equals("")) {
		    try {
		    	File file = new File(path);
		        if (file.exists()) {
		        	result = true;
		        }
		    } catch (Exception e) {
		    	PushLog.e(TAG, "IsExists() : " + e);
		    }
	    }
	    return result;
	}

	/**
	 * Builds the command with the current Unix time in seconds as lowercase hex, which getCommand
	 * turns into "0x" plus uppercase. Example: 255 s gives "ff" and then "0xFF". A null reply
	 * returns -1; otherwise the RET code from procCommandResult.
	 */
	private int sendHttpCommand(String act, String did, String subKey, int channel) {
		Date dt = new Date();
        int nRet = -1;
        String cmd = getCommand(act, String.format("%x",(dt.getTime()/1000)), did, subKey, channel);
        String strResponse = httpRequest(g_postURL, cmd);
        if (strResponse == null) {
       	 	PushLog.d(TAG, "sendHttpCommand failed.");
       	 	return -1;
        } else {
        	return procCommandResult(strResponse, act);
        }
	}

	/**
	 * Sends Subscribe or UnSubscribe on channel 0 through sendSPSCommand only. Just RET 1 counts
	 * as NET_SUCCESS; any other code becomes NET_ERROR with the code as a string in the
	 * PushMsgModel sent as msg.obj.
	 */
	public void subOrUnSub(Handler handler, String did, String subKey, boolean isSubscrib) {
		Message msg = handler.obtainMessage();
		int nRet = 0;

		if (isSubscrib) {
			nRet = sendSPSCommand("Subscribe", did, subKey, 0);
		} else {
			nRet = sendSPSCommand("UnSubscribe", did, subKey, 0);
		}

		PushMsgModel updateInfo = new PushMsgModel();
		if (nRet != 1) {
			msg.what = PushConstants.NET_ERROR;
			updateInfo.setErrorCode("" + nRet);
		} else {
			msg.what = PushConstants.NET_SUCCESS;
		}

		updateInfo.setDid(did);
		updateInfo.setAgent(AiPNSDK.AG_Name);
		updateInfo.setToken(AiPNSDK.sub_token);
		updateInfo.setSubKey(subKey);
		if (isSubscrib){
			updateInfo.setAction("Subscribe");
		} else {
			updateInfo.setAction("UnSubscribe");
		}
		msg.obj = updateInfo;
		msg.sendToTarget();
	}
	
	/**
	 * Picks the SPS info for the target device, refreshing stale or absent cache entries through
	 * checkQuery, then uploads the command. A negative upload code other than -113 is retried over
	 * HTTP; -113 is returned as is so checkSubscribe can report "no subscription".
	 */
	private int sendSPSCommand(String act, String did, String subKey, int channel) {
        int nRet = -1;
        String deviceid = did;
        Date dt = new Date();
        // The command is built before the default device ID is filled in, so a DID inside the
        // command is the caller's value, possibly null.
        String cmd = getCommand(act, String.format("%x",(dt.getTime()/1000)), did, subKey, channel);
		if (deviceid == null){
			deviceid = "IOTBAA-235365-ZPCPD";
		}

		String g_AiPNSPSInfo = null;
		// BOTC/BOTE devices use the info put by putBOTCInfo/putBOTEInfo and fail with -40 when
		// none was put; other devices use their own cached query result.
		if (deviceid.startsWith("BOTC")){
			g_AiPNSPSInfo = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTC);
			if (g_AiPNSPSInfo==null)
				return -40;
		} else if (deviceid.startsWith("BOTE")) {
			g_AiPNSPSInfo = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTE);
			if (g_AiPNSPSInfo==null)
				return -40;
		} else {
			g_AiPNSPSInfo = m_queryInfoMap.get(deviceid + g_AiPNSPSInfoKey);
		}
		// The timestamp is per device, so for BOTC/BOTE IDs it exists only if a query ran for that
		// exact ID.
		String stime = m_queryInfoMap.get(deviceid+"time");
		try {
			if (stime!=null && stime.length()>0) {
				long ltime = Long.parseLong(stime);
				// A cached query older than 24 hours (24*60*60*1000 = 86,400,000 ms) drops the SPS
				// info, so it is queried again for this device below. An unparsable stamp is
				// ignored and the entry counts as fresh.
				if (System.currentTimeMillis()-ltime>24*60*60*1000) {
					g_AiPNSPSInfo = null;
				}
			}
		} catch (Exception exception) {}
        // The re-read after the query uses the per-device key, for BOTC/BOTE IDs as well.
        if (g_AiPNSPSInfo == null) {
            checkQuery(deviceid);
            g_AiPNSPSInfo = m_queryInfoMap.get(deviceid + g_AiPNSPSInfoKey);
        }
        if (g_AiPNSPSInfo == null) {
            PushLog.d(TAG, "SPSInfo is null");
            return -1;
        }
        // Same 1280-byte zero-filled buffer scheme as checkSPSQuery; the reply is read up to the
        // first zero byte.
        byte[] strResponse = new byte[1280];
        Arrays.fill(strResponse, (byte) 0);
		PushLog.d(TAG, String.format("will do action %s with spsinfo %s for device %s", act, g_AiPNSPSInfo, deviceid));
        nRet = SPS_API.CS2_SPS_Upload(g_AiPNSPSInfo, g_spsAuth, deviceid, null, 0, cmd, null, null, 0, strResponse, strResponse.length);
	
		if (nRet < 0 && nRet != -113) {
			PushLog.d(TAG, String.format("CS2_SPS_Upload return %d", nRet));
			// The HTTP retry passes the caller's did with no subscribe key and channel 0.
			return sendHttpCommand(act, did, null, 0);
		}
        if (nRet < 0) {
       	 	PushLog.d(TAG, String.format("CS2_SPS_Upload return %d", nRet));
       	 	return nRet;
        } else {
            int buffersize = getValidLength(strResponse);
        	String strTemp = new String(Arrays.copyOf(strResponse, buffersize));
			PushLog.e(TAG, "strRet " + strTemp);
			return procCommandResult(strTemp, act);
        }
	}
	
	/**
	 * Parses the reply as JSON; RET gives the code and a missing RET counts as -1. Only RET 1
	 * updates state for the act; any other code sets lastErrorStr to Desc, or to "" without it. A
	 * parse error is logged and the code read so far is returned.
	 */
	private int procCommandResult(String results, String act) {
		int nRet = -1;
		if (results == null) {
			return nRet;
		}
		JSONObject log;
        try {
            log = new JSONObject(results);
            nRet = -1;
            if (log.has("RET")) {
                nRet = log.getInt("RET");
            }
            if (nRet == 1) {
                if (act.equals("CheckPush")) {
                	// PushStatus 1 means enabled; any other value means disabled.
                	int status = log.getInt("PushStatus");
                    isEnablePush = (status == 1);
                } else if (act.equals("DisablePush") || act.equals("EnablePush")) {
                    isEnablePush = (act.equals("EnablePush"));
                } else if (act.equals("ChkSubscribe")) {
                    JSONArray arrs = log.getJSONArray("Subs");
                    subDIDArr = new JSONArray();
                    for (int i = 0; i < arrs.length(); i++) {
                    	// Each "DID:CH" entry becomes an object with string fields. Example: "A:2"
                    	// gives {"DID":"A","CH":"2"}.
                    	String subStr = arrs.getString(i);
                    	if (subStr != null) {
                    		String[] subStrings = subStr.split(":");
                    		JSONObject subJson = new JSONObject();
            	            subJson.put("DID", subStrings[0]);
            	            subJson.put("CH", subStrings[1]);
            	            subDIDArr.put(subJson);
                    	}
                    }
                }
            } else {
				if (log.has("Desc")) {
					String descString = log.getString("Desc");
					lastErrorStr = descString;
				} else {
					lastErrorStr = "";
				}
                // -113 also empties the subscription list, so checkSubscribe attaches no sub_list.
                if (nRet == -113) {//当前没有订阅
                    subDIDArr = new JSONArray();
                }
            }
        } catch (Exception e) {
        	PushLog.d(TAG, e.toString());
        }
		return nRet;
	}
	
	/**
	 * Returns null when no token is set. Otherwise every command carries ACT, Token, AG, APPName
	 * and UTCT. Subscribe adds DID, CH, SubKey, DevName and optionally Lang; UnSubscribe adds DID
	 * and CH; ResetBadge adds Badge 0.
	 */
	private String getCommand(String act, String utcT, String did, String subKey, int channel) {
		if (sub_token == null) {
			return null;
		}
        JSONObject params = new JSONObject();
        String utct = "0x" + utcT.toUpperCase();
        if (act.equals("Subscribe")) {
            try {
                params.put("DID", did);
                params.put("CH", channel);
                params.put("SubKey", subKey);
                params.put("DevName", g_dName);
				if (!TextUtils.isEmpty(LANG))
				{
					params.put("Lang", LANG);
				}
            } catch (Exception e) {
            }
        } else if (act.equals("UnSubscribe")) {
            try {
                params.put("DID", did);
                params.put("CH", channel);
            } catch (Exception e) {
            }
        } else if (act.equals("ResetBadge")) {
            try {
            	params.put("Badge", 0);
            } catch (Exception e) {
            }
        }
        try {
            params.put("ACT", act);
			params.put("Token", sub_token);
			params.put("AG", AG_Name);
			params.put("APPName", g_APPName);
            params.put("UTCT", utct);
        } catch (Exception e) {}
        try {
			// toString(4) is only for readable logging; the returned command is the compact form.
			PushLog.d(TAG, "CMD: "+params.toString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
}
	
    //http get
    private String httpRequest(String url) {
        // GET with 10-second connect and read timeouts; only status 200 returns a body, and other
        // statuses or exceptions give null.
        try {
            String postContent = new StringBuffer(url).toString();
            byte[] content = postContent.getBytes();
            URL urlParam = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlParam.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            if (connection.getResponseCode() == 200) {
                String result = streamToString(connection.getInputStream());
                connection.disconnect();
                return result;
            }
            connection.disconnect();
        } catch (Exception e) {
        	PushLog.d(TAG, e.toString());
        }
        return null;
    }

    //http post
    private String httpRequest(String url, String postContent) {
        // POST with the body sent as bytes of the default charset and Content-Length taken from
        // that byte count. Only status 200 returns the body; anything else, or an exception, gives
        // null, which callers treat as -1.
        StringBuffer strBuf = new StringBuffer(postContent);
        try {
            byte[] content = strBuf.toString().getBytes();
            URL urlParam = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlParam.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length",
                    String.valueOf(content.length));
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(content);
            outputStream.close();
            if (connection.getResponseCode() == 200) {
                String result = streamToString(connection.getInputStream());
                connection.disconnect();
                return result;
            }
            connection.disconnect();
        } catch (Exception e) {
        	PushLog.d(TAG, e.toString());
        }
        return null;
    }

    //把输入流转换成字符串输出
    private String streamToString(InputStream inputStream) {
        // Copies the whole stream in 1024-byte chunks, closes it, and decodes with the default
        // charset; any read error closes the stream and returns null.
        try {
            // ByteArrayOutputStream相当于内存输出流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // 将输入流转移到内存输出流中
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            // 将内存流转换为字符串返回
            inputStream.close();
            byte[] data = out.toByteArray();
            return new String(data);
        } catch (Exception e) {
			PushLog.e(TAG, e.toString());
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
            return null;
        }
    }
    
    /**
     * Initialises DPS and returns quietly on failure, with -2 still allowed through. The first 32
     * bytes of the 48-byte reply buffer are taken as the token. It is saved with commit, so it is
     * on disk before the method returns.
     */
    private void getDPSToken(){
        int nRet = DPS_API.DPS_Initialize(g_dpsServer, g_dpsPort, g_dpsKey, 0);
        if (nRet < 0 && nRet != -2) {
            return;
        }
        byte[] byteArray = new byte[48];
		Arrays.fill(byteArray, (byte) 0);
        DPS_API.DPS_TokenAcquire(byteArray, 48);
        // A zero first byte means nothing was acquired, and sub_token is left as it was.
        if (getValidLength(byteArray) == 0) {
            return;
        }
        String strTemp = new String(Arrays.copyOf(byteArray, 32));
        sub_token = strTemp;
        //save token
        m_shareEdit.putString(m_dpsTokenKey, sub_token);  
        m_shareEdit.commit();
    }
    
	/**
	 * Sends a GET with the IDs and key placed into the query string as given, and returns the raw
	 * reply body, or null on failure.
	 */
	public String accodeCheckDID(String did, String ckey, String cid) {
        String ret = httpRequest(String.format(g_checkDIDURL + "?Ver=0.1&CID=%s&CKey=%s&DID=%s", cid, ckey, did));
	    return ret;
	}

	/**
	 * Same request as accodeCheckDID, sent to the history check URL.
	 */
	public String accodeCheckHistoryForDID(String did, String ckey, String cid) {
		String ret = httpRequest(String.format(g_checkDIDHistoryURL + "?Ver=0.1&CID=%s&CKey=%s&DID=%s", cid, ckey, did));
	    return ret;
	}

    /**
     * Counts bytes before the first zero, or the whole length if there is none; null or empty
     * gives 0. Example: {65,66,0,67} gives 2.
     */
    private int getValidLength(byte[] buffer) {
	    int ret = 0;
	    if (buffer != null && buffer.length != 0) {
	    	for (int i = 0; i < buffer.length; i++) {
	    		if (buffer[i] == 0) {
	    			break;
	    		}
	    		ret++;
	    	}
	    }
	    return ret;
    }
}
