/*
 * Every reply callback ends in sendBroadcast; most go through send, which parses the content and
 * builds the intent with reply. Content that is not a JSON object still produces a broadcast with
 * only the common extras. A few callbacks also turn arrays in the reply into lists of value
 * objects. The static TAGS_902 queues are the only state shared between calls: pushTag902 must run
 * when a cmd-902 request goes out, before its reply arrives, so the two 902 callbacks can pair the
 * reply with its tag in first-in, first-out order. Status callbacks skip the JSON path and go
 * through sendStatus and toDeviceState.
 */
package com.welteren.gcd10000.core;

import android.content.Context;
import android.content.Intent;

import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.global.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Turns each device reply into the broadcast the screens wait for: action
 * "com.welteren.gcd10000." + name. Every reply broadcast carries "DID" and "deviceId" (the device),
 * "content" (the reply text), "ret" (int) and "result" ("ok" on success: the reply's own "result"
 * when it has one, else "ok" for ret 0 and the code otherwise), plus each top-level value of a
 * JSON reply as a string extra under its own key (e.g. "version", "sd", "mode", "apMode", "total",
 * "available", "task_id", "file_size", "queryResult"). Lists and objects the screens read are
 * added per action (see the methods).
 */
public class SettingListener implements ISettingListener {
	/** Kind of app the SDK runs in; set by the Application. */
	public static int appType = 0;
	/**
	 * Action prefix; names are appended with nothing in between, so the prefix itself must end
	 * with the separator.
	 */
	public static final String PACKAGE_NAME = Constants.PACKAGE_NAME;
	/** Tags and channels of the cmd-902 requests not answered yet, per device, in sending order. */
	private static final ConcurrentHashMap<String, ConcurrentLinkedQueue<Object[]>> TAGS_902 =
			new ConcurrentHashMap<String, ConcurrentLinkedQueue<Object[]>>();
	/**
	 * The application context when there is one, so the long-lived shared instance does not keep
	 * an Activity alive.
	 */
	protected final Context context;

	public SettingListener(Context context) {
		// A null context is allowed; sendBroadcast then does nothing.
		this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void pushTag902(String did, String tag) {
		// Requests pushed without a channel are paired with channel 0.
		pushTag902(did, tag, 0);
	}

	/** Remembers the tag and channel of a cmd-902 request; its reply's GET_SET_CONFIG_BY_HTTP carries them as "tag" and "channel". */
	public static void pushTag902(String did, String tag, int channel) {
		// A null did is not queued, so the matching reply finds no entry and is given "" and 0.
		if (did == null) {
			return;
		}
		ConcurrentLinkedQueue<Object[]> q = TAGS_902.get(did);
		if (q == null) {
			// putIfAbsent followed by get makes two threads adding the first tag of a device end
			// up on the same queue.
			TAGS_902.putIfAbsent(did, new ConcurrentLinkedQueue<Object[]>());
			q = TAGS_902.get(did);
		}
		// A null tag is stored as "", so the later String cast and putExtra always see text. The
		// channel is boxed here and unboxed by the (int) cast when the reply is handled.
		q.add(new Object[] { tag == null ? "" : tag, channel });
	}

	/** The tag and channel of the oldest unanswered cmd-902 request of did ("" and 0 when none). */
	private static Object[] poll902(String did) {
		ConcurrentLinkedQueue<Object[]> q = did == null ? null : TAGS_902.get(did);
		// Pairing relies on replies arriving in request order. If "a" and then "b" are pushed, the
		// first reply gets "a" and the second gets "b".
		Object[] request = q == null ? null : q.poll();
		return request == null ? new Object[] { "", 0 } : request;
	}

	protected void sendBroadcast(Intent intent) {
		if (context != null) {
			// Restricts delivery to receivers inside this app's own package.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Returns null for null content, text that is not JSON, or JSON whose top level is not an
	 * object such as an array; trim lets surrounding whitespace and newlines pass.
	 */
	protected static JSONObject parse(String content) {
		if (content == null) {
			return null;
		}
		try {
			return new JSONObject(content.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** The reply broadcast with the common extras; null json is allowed. */
	protected Intent reply(String name, String did, String content, short ret, JSONObject json) {
		Intent intent = new Intent(PACKAGE_NAME + name);
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.opt(key);
				// Nested objects, arrays and JSON null are left out; numbers and booleans become
				// strings, so {"total":1024} gives the extra "total" = "1024".
				if (value != null && !(value instanceof JSONObject) && !(value instanceof JSONArray) && value != JSONObject.NULL) {
					intent.putExtra(key, String.valueOf(value));
				}
			}
		}
		// Put after the JSON keys, so a reply key named "DID", "content" or "ret" is overwritten
		// by the common value.
		intent.putExtra("DID", did);
		intent.putExtra("deviceId", did);
		intent.putExtra("content", content);
		intent.putExtra("ret", (int) ret);
		// For example, ret 0 with {"result":"fail"} gives "fail", and ret -2 with non-JSON content
		// gives "-2".
		String result = json != null && json.has("result") ? json.optString("result") : (ret == 0 ? "ok" : String.valueOf(ret));
		intent.putExtra("result", result);
		return intent;
	}

	protected void send(String name, String did, String content, short ret) {
		// The path for every reply that needs only the common extras.
		sendBroadcast(reply(name, did, content, ret, parse(content)));
	}

	/**
	 * Tries the preferred names in order, then falls back to the first array-valued key the
	 * JSONObject iterates, whose order is not fixed; returns null when there is no array or no
	 * json.
	 */
	private static JSONArray firstArray(JSONObject json, String... names) {
		if (json == null) {
			return null;
		}
		for (String name : names) {
			JSONArray a = json.optJSONArray(name);
			if (a != null) {
				return a;
			}
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			JSONArray a = json.optJSONArray(keys.next());
			if (a != null) {
				return a;
			}
		}
		return null;
	}

	/** Records of a search reply: [{"start_time","end_time","type"[,"fileUrl"]}]. */
	protected static ArrayList<RecordListVO> parseRecordList(JSONObject json) {
		// Never returns null: a missing json or array gives an empty list, and entries that are
		// not objects are skipped.
		ArrayList<RecordListVO> list = new ArrayList<RecordListVO>();
		JSONArray array = firstArray(json, "record", "records", "list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			RecordListVO vo = new RecordListVO();
			vo.setStart_time(o.optString("start_time"));
			vo.setEnd_time(o.optString("end_time"));
			vo.setType(o.optString("type"));
			// Unlike the other fields, which default to "", fileUrl stays null when the record has
			// none.
			vo.fileUrl = o.optString("fileUrl", null);
			list.add(vo);
		}
		return list;
	}

	@Override
	public void retTooManyClient(String did, String content, short ret) {
		// TOO_MANY_CLIENT is one of the actions without the RET_ prefix.
		send("TOO_MANY_CLIENT", did, content, ret);
	}

	@Override
	public void message(String did, String content, short ret) {
		send("RET_MESSAGE", did, content, ret);
	}

	@Override
	public void retAuth(String did, String content, short ret) {
		send("RET_AUTH", did, content, ret);
	}

	@Override
	public void retAuthV2(String did, String content, short ret) {
		send("RET_AUTHV2", did, content, ret);
	}

	@Override
	public void retMsgNotify(String did, String content, short ret) {
		send("RET_MSG_NOTIFY", did, content, ret);
	}

	@Override
	public void retModifyPwd(String did, String content, short ret) {
		send("RET_MODIFY_PWD", did, content, ret);
	}

	@Override
	public void retModifyPwdByToken(String did, String content, short ret) {
		send("RET_MODIFY_PWD_BY_TOKEN", did, content, ret);
	}

	@Override
	public void retDeviceInfo(String did, String content, short ret) {
		send("RET_DEVICEINFO", did, content, ret);
	}

	@Override
	public void retDeviceCap(String did, String content, short ret) {
		send("RET_DEVICECAP", did, content, ret);
	}

	@Override
	public void retGetFirewareDescList(String did, String content, short ret) {
		send("RET_GET_FIREWARE_DESC_LIST", did, content, ret);
	}

	@Override
	public void startUpgrade(String did, String content, short ret) {
		send("RET_START_UPGRADE", did, content, ret);
	}

	@Override
	public void stopUpgrade(String did, String content, short ret) {
		send("RET_STOP_UPGRADE", did, content, ret);
	}

	@Override
	public void getUpgradeStatus(String did, String content, short ret) {
		send("RET_GET_UPGRADE_STATUS", did, content, ret);
	}

	@Override
	public void resumeFactory(String did, String content, short ret) {
		send("RET_RESUME_FACTORY", did, content, ret);
	}

	/** RET_GET_DEVICETIME adds "time": a GregorianCalendar from year/month/day/hour/minute/second. */
	@Override
	public void retGetDeviceTime(String did, String content, short ret) {
		JSONObject json = parse(content);
		Intent intent = reply("RET_GET_DEVICETIME", did, content, ret, json);
		if (json != null) {
			// The reply's month is 1-based and GregorianCalendar's is 0-based, hence the -1.
			// Missing fields give 1970-01-01 00:00:00, and with non-JSON content there is no
			// "time" extra at all.
			GregorianCalendar cal = new GregorianCalendar(json.optInt("year", 1970), json.optInt("month", 1) - 1,
					json.optInt("day", 1), json.optInt("hour", 0), json.optInt("minute", 0), json.optInt("second", 0));
			intent.putExtra("time", cal);
		}
		sendBroadcast(intent);
	}

	@Override
	public void retSetDeviceTime(String did, String content, short ret) {
		send("RET_SET_DEVICETIME", did, content, ret);
	}

	/** Adds "imageQuality" (ImageQualityVO from {"video":{"quality"}}) and "channel". */
	private void sendQuality(String name, String did, String content, short ret) {
		JSONObject json = parse(content);
		Intent intent = reply(name, did, content, ret, json);
		// "imageQuality" is added only when the reply has a "video" object.
		JSONObject video = json == null ? null : json.optJSONObject("video");
		if (video != null) {
			ImageQualityVO vo = new ImageQualityVO();
			ImageQualityVO.Video v = new ImageQualityVO.Video();
			v.setQuality(video.optString("quality"));
			vo.setVideo(v);
			intent.putExtra("imageQuality", vo);
		}
		sendBroadcast(intent);
	}

	@Override
	public void retGetDeviceQuality(String did, String content, short ret) {
		sendQuality("RET_GET_DEVICEQUALITY", did, content, ret);
	}

	@Override
	public void retSetDeviceQuality(String did, String content, short ret) {
		sendQuality("RET_SET_DEVICEQUALITY", did, content, ret);
	}

	/** Adds "schedule": HashMap day -> time mask from [{"day","time"}]. */
	@Override
	public void retGetRecordSchedule(String did, String content, short ret) {
		JSONObject json = parse(content);
		Intent intent = reply("RET_GET_RECORD_SCHEDULE", did, content, ret, json);
		// Always put, and empty when nothing parses. "day" falls back to the array index, and a
		// repeated day keeps the last entry.
		HashMap<Integer, String> schedule = new HashMap<Integer, String>();
		JSONArray array = json == null ? null : json.optJSONArray("schedule");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				schedule.put(o.optInt("day", i), o.optString("time"));
			}
		}
		intent.putExtra("schedule", schedule);
		sendBroadcast(intent);
	}

	@Override
	public void retSetRecordSchedule(String did, String content, short ret) {
		send("RET_SET_RECORD_SCHEDULE", did, content, ret);
	}

	@Override
	public void retGetIRcutSetting(String did, String content, short ret) {
		send("RET_GET_IRCUT_SETTING", did, content, ret);
	}

	@Override
	public void retSetIRcutSetting(String did, String content, short ret) {
		send("RET_SET_IRCUT_SETTING", did, content, ret);
	}

	@Override
	public void retGetRecordInfoByMonth(String did, String content, short ret) {
		send("RET_GET_RECORDINFO_BY_MONTH", did, content, ret);
	}

	/** Adds "recordList" (ArrayList of RecordListVO) and answers the waiting listener, if any. */
	@Override
	public void retGetRecordinfoByDay(String did, String content, DevRetCallback.GetRecordInfoByDayListener listener) {
		JSONObject json = parse(content);
		// This callback has no ret, so 0 is used, and "result" becomes the reply's own value or
		// "ok".
		Intent intent = reply("RET_GET_RECORDINFO_BY_DAY", did, content, (short) 0, json);
		ArrayList<RecordListVO> list = parseRecordList(json);
		intent.putExtra("recordList", list);
		sendBroadcast(intent);
		if (listener != null) {
			// Success needs parsed JSON and a result of "ok": {"result":"ok","record":[]} gives
			// onSuccess with an empty list, and non-JSON content gives onFail. The listener is
			// called after the broadcast has been sent.
			if (json == null || !"ok".equals(intent.getStringExtra("result"))) {
				listener.onFail();
			} else {
				listener.onSuccess(list);
			}
		}
	}

	@Override
	public void retPlaybackStart(String did, String content, short ret) {
		send("RET_PLAYBACK_START", did, content, ret);
	}

	@Override
	public void retPlaybackSpeed(String did, String content, short ret) {
		send("RET_PLAYBACK_SPEED", did, content, ret);
	}

	@Override
	public void retPlaybackManageChannel(String did, String content, short ret) {
		send("RET_PLAYBACK_MANAGE_CHANNEL", did, content, ret);
	}

	@Override
	public void retPlaybackSeek(String did, String content, short ret) {
		send("RET_PLAYBACK_SEEK", did, content, ret);
	}

	@Override
	public void retPlaybackClose(String did, String content, short ret) {
		send("RET_PLAYBACK_CLOSE", did, content, ret);
	}

	@Override
	public void retPlaybackPause(String did, String content, short ret) {
		send("RET_PLAYBACK_PAUSE", did, content, ret);
	}

	/** RET_SNAPSHOT carries the JPEG bytes as "image". */
	@Override
	public void retSnapshot(String did, byte[] image, short ret) {
		// There is no content to parse, so "result" comes from ret alone.
		Intent intent = reply("RET_SNAPSHOT", did, null, ret, null);
		intent.putExtra("image", image);
		sendBroadcast(intent);
	}

	@Override
	public void remoteReboot(String did, String content, short ret) {
		send("RET_REMOTE_REBOOT", did, content, ret);
	}

	@Override
	public void getNetcardInfo(String did, String content, short ret) {
		// The action name differs from the method name.
		send("RET_GET_NETWORK_INFO", did, content, ret);
	}

	@Override
	public void retGetSDcardInfo(String did, String content, short ret) {
		send("RET_GET_SDCARD_INFO", did, content, ret);
	}

	@Override
	public void retFormatSDcard(String did, String content, short ret) {
		send("RET_FORMAT_SDCARD", did, content, ret);
	}

	@Override
	public void retGetSDcardFormattingProcess(String did, String content, short ret) {
		send("RET_GET_SDCARD_FORMATTING_PROCESS", did, content, ret);
	}

	@Override
	public void getWifiInfo(String did, String content, short ret) {
		send("RET_GET_WIFI_INFO", did, content, ret);
	}

	@Override
	public void setWifiInfo(String did, String content, short ret) {
		send("RET_SET_WIFI_INFO", did, content, ret);
	}

	@Override
	public void enterAPMode(String did, String content, short ret) {
		send("RET_ENTER_AP_MODE", did, content, ret);
	}

	/** Adds "network": ArrayList of NetworkVO from the reply's array of interfaces. */
	@Override
	public void getNetcfg(String did, String content, short ret) {
		JSONObject json = parse(content);
		Intent intent = reply("RET_GET_NETCFG", did, content, ret, json);
		ArrayList<NetworkVO> list = new ArrayList<NetworkVO>();
		// Looks for "network" first, then "netcfg", then any array; "network" is put even when the
		// list is empty.
		JSONArray array = firstArray(json, "network", "netcfg");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			NetworkVO vo = new NetworkVO();
			vo.setType(o.optString("type"));
			vo.setMac(o.optString("mac"));
			vo.setIp(o.optString("ip"));
			vo.setNetmask(o.optString("netmask"));
			vo.setGw(o.optString("gw"));
			vo.setDns1(o.optString("dns1"));
			vo.setDns2(o.optString("dns2"));
			vo.setMode(o.optString("mode"));
			list.add(vo);
		}
		intent.putExtra("network", list);
		sendBroadcast(intent);
	}

	@Override
	public void setNetcfg(String did, String content, short ret) {
		send("RET_SET_NETCFG", did, content, ret);
	}

	/** Adds "apList": ArrayList of APListVO from [{"ssid","signal"}]. */
	@Override
	public void getAPList(String did, String content, short ret) {
		JSONObject json = parse(content);
		Intent intent = reply("RET_GET_AP_LIST", did, content, ret, json);
		ArrayList<APListVO> list = new ArrayList<APListVO>();
		JSONArray array = firstArray(json, "aplist", "apList", "ap_list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			APListVO vo = new APListVO();
			vo.setSsid(o.optString("ssid"));
			// Signal defaults to the text "0", while the other fields default to "".
			vo.setSignal(o.optString("signal", "0"));
			list.add(vo);
		}
		intent.putExtra("apList", list);
		sendBroadcast(intent);
	}

	@Override
	public void retPTZCap(String did, String content, short ret) {
		send("RET_PTZ_CAP", did, content, ret);
	}

	@Override
	public void retPTZNormal(String did, String content, short ret) {
		send("RET_PTZ_NORMAL", did, content, ret);
	}

	@Override
	public void retPTZPreset(String did, String content, short ret) {
		send("RET_PTZ_PRESET", did, content, ret);
	}

	@Override
	public void retPTZTrack(String did, String content, short ret) {
		send("RET_PTZ_TRACK", did, content, ret);
	}

	@Override
	public void retPTZCruise(String did, String content, short ret) {
		send("RET_PTZ_CRUISE", did, content, ret);
	}

	@Override
	public void retOpenStream(String did, String content, short ret) {
		send("RET_OPENSTREAM", did, content, ret);
	}

	@Override
	public void retCloseStream(String did, String content, short ret) {
		send("RET_CLOSESTREAM", did, content, ret);
	}

	@Override
	public void retAudioStart(String did, String content, short ret) {
		send("RET_AUDIOSTART", did, content, ret);
	}

	@Override
	public void retAudioStop(String did, String content, short ret) {
		send("RET_AUDIOSTOP", did, content, ret);
	}

	@Override
	public void speak(String did, String content, short ret) {
		send("RET_SPEAK", did, content, ret);
	}

	@Override
	public void startTalk(String did, String content, short ret) {
		send("RET_START_TALK", did, content, ret);
	}

	@Override
	public void stopTalk(String did, String content, short ret) {
		send("RET_STOP_TALK", did, content, ret);
	}

	@Override
	public void retStartDownload(String did, String content, short ret) {
		// The download actions have no RET_ prefix.
		send("START_DOWNLOAD", did, content, ret);
	}

	@Override
	public void retDownload(String did, String content, short ret) {
		send("DOWNLOAD", did, content, ret);
	}

	@Override
	public void retStopDownload(String did, String content, short ret) {
		send("STOP_DOWNLOAD", did, content, ret);
	}

	@Override
	public void getMirrorMode(String did, String content, short ret) {
		send("RET_GET_MIRROR_MODE", did, content, ret);
	}

	@Override
	public void setMirrorMode(String did, String content, short ret) {
		send("RET_SET_MIRROR_MODE", did, content, ret);
	}

	@Override
	public void getEmailSetting(String did, String content, short ret) {
		send("RET_GET_EMAIL_SETTING", did, content, ret);
	}

	@Override
	public void setEmailSetting(String did, String content, short ret) {
		send("RET_SET_EMAIL_SETTING", did, content, ret);
	}

	@Override
	public void getMotion(String did, String content, short ret) {
		send("RET_GET_MOTION", did, content, ret);
	}

	@Override
	public void setMotion(String did, String content, short ret) {
		send("RET_SET_MOTION", did, content, ret);
	}

	@Override
	public void getDST(String did, String content, short ret) {
		send("RET_GET_DST", did, content, ret);
	}

	@Override
	public void setDST(String did, String content, short ret) {
		send("RET_SET_DST", did, content, ret);
	}

	@Override
	public void getCodecCfg(String did, String content, short ret) {
		send("RET_GET_CODEC_CFG", did, content, ret);
	}

	@Override
	public void setCodecCfg(String did, String content, short ret) {
		send("RET_SET_CODEC_CFG", did, content, ret);
	}

	@Override
	public void getOSD(String did, String content, short ret) {
		send("RET_GET_OSD", did, content, ret);
	}

	@Override
	public void setOSD(String did, String content, short ret) {
		send("RET_SET_OSD", did, content, ret);
	}

	@Override
	public void getVencPrompt(String did, String content, short ret) {
		send("RET_GET_VENC_PROMPT", did, content, ret);
	}

	@Override
	public void setVencPrompt(String did, String content, short ret) {
		send("RET_SET_VENC_PROMPT", did, content, ret);
	}

	/** GET_SET_CONFIG_BY_HTTP with "image": the JPEG bytes, plus "deviceId" and "tag". */
	@Override
	public void getScreenShotByHttp(String did, byte[] data, int offset, int length, short ret) {
		Intent intent = new Intent(PACKAGE_NAME + "GET_SET_CONFIG_BY_HTTP");
		// Copies min(length, data.length - offset) bytes, never fewer than 0, and null data gives
		// an empty array. For example, 100 bytes at offset 10 with length 200 copies 90.
		byte[] image = new byte[Math.max(0, Math.min(length, data == null ? 0 : data.length - offset))];
		if (image.length > 0) {
			System.arraycopy(data, offset, image, 0, image.length);
		}
		intent.putExtra("image", image);
		intent.putExtra("deviceId", did);
		intent.putExtra("DID", did);
		// Both 902 callbacks poll the same queue, so a screenshot reply uses up a queued tag just
		// like a config reply; its channel is dropped here.
		intent.putExtra("tag", (String) poll902(did)[0]);
		intent.putExtra("ret", (int) ret);
		sendBroadcast(intent);
	}

	/** GET_SET_CONFIG_BY_HTTP: "http" (the reply text), "deviceId", "tag" and "channel" (the request's). */
	@Override
	public void getSetConfigByHttp(String did, String content, short ret) {
		Intent intent = new Intent(PACKAGE_NAME + "GET_SET_CONFIG_BY_HTTP");
		Object[] request = poll902(did);
		intent.putExtra("http", content);
		intent.putExtra("deviceId", did);
		intent.putExtra("DID", did);
		intent.putExtra("tag", (String) request[0]);
		intent.putExtra("channel", (int) request[1]);
		intent.putExtra("ret", (int) ret);
		// The content is HTTP text, not JSON, so "result" comes from ret alone.
		intent.putExtra("result", ret == 0 ? "ok" : String.valueOf(ret));
		sendBroadcast(intent);
	}

	@Override
	public void setDeviceUpdate(String did, String content, short ret) {
		send("SET_DEVICE_UPDATE", did, content, ret);
	}

	@Override
	public void getLight(String did, String content, short ret) {
		send("RET_GET_LIGHT", did, content, ret);
	}

	@Override
	public void setLight(String did, String content, short ret) {
		send("RET_SET_LIGHT", did, content, ret);
	}

	@Override
	public void getChannelList(String did, String content, short ret) {
		// The channel-list actions are named after front devices, not channels.
		send("GET_FRONT_DEVICE_LIST", did, content, ret);
	}

	@Override
	public void setChannelList(String did, String content, short ret) {
		send("SET_FRONT_DEVICE_LIST", did, content, ret);
	}

	@Override
	public void getDetectedDeviceList(String did, String content, short ret) {
		send("GET_DETECTED_DEVICE_LIST", did, content, ret);
	}

	@Override
	public void getChanelStatusList(String did, String content, short ret) {
		send("GET_FRONT_DEVICE_STATUS_LIST", did, content, ret);
	}

	/**
	 * GET_DEVICES_STATE: "DID", int "status" (Constants.DeviceState: 1 online when the check gave 0
	 * or -3, else 2 offline) and int "code" (the check result).
	 */
	@Override
	public void vRetGetDeviceStatus(String did, int status) {
		sendStatus("GET_DEVICES_STATE", did, status);
	}

	@Override
	public void vRetGetDeviceServerStatus(String did, int status) {
		sendStatus("GET_DEVICES_SERVER_STATE", did, status);
	}

	@Override
	public void vRetGetDeviceServerOffline(String did, int status) {
		sendStatus("GET_DEVICES_SERVER_OFFLINE", did, status);
	}

	protected void sendStatus(String name, String did, int status) {
		Intent intent = new Intent(PACKAGE_NAME + name);
		intent.putExtra("DID", did);
		intent.putExtra("deviceId", did);
		intent.putExtra("status", toDeviceState(status));
		// "status" is the mapped state and "code" the raw check result, so receivers can tell, for
		// example, 0 from -3 though both mean online.
		intent.putExtra("code", status);
		sendBroadcast(intent);
	}

	/** A PPCS check result as Constants.DeviceState: 0 and -3 (timeout of an idle session) are online. */
	public static int toDeviceState(int checkResult) {
		// For example, -3 gives ONLINE and -1 gives OFFLINE.
		return checkResult == 0 || checkResult == -3 ? Constants.DeviceState.ONLINE : Constants.DeviceState.OFFLINE;
	}

	@Override
	public void retRemoteImageDownloadFinish() {
		// No extras: receivers cannot tell which device the finish belongs to.
		sendBroadcast(new Intent(PACKAGE_NAME + "REMOTE_IMAGE_DOWNLOAD_FINISH"));
	}

	@Override
	public void retLocalPlaybackFinish() {
		sendBroadcast(new Intent(PACKAGE_NAME + "LOCAL_PLAYBACK_FINISH"));
	}
}
