/*
 * Declares only callback contracts for the SDK to call, with no behaviour of its own.
 * SettingListener implements ISettingListener by turning each call into a broadcast. Most
 * ISettingListener methods share the (did, content, ret) shape, so an implementation can route
 * them through one helper. The exceptions carry bytes, a listener or a status int instead. The
 * nested obs interfaces group the cloud record callbacks.
 */
package com.welteren.gcd10000.core;

import android.graphics.Bitmap;

import com.p2p.pppp_api.st_PPCS_Session;
import com.velleno.rasa.model.xmlconfig.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/**
 * Callback interfaces of the SDK: media frames, command replies, downloads, recording and
 * conversion, status checks and cloud (OBS) playback.
 */
public interface P2PInterface {

	/** Frames of one device channel; registered keyed "did_channel". */
	interface IAVListener {
		void updateAVInfo(String did, int channel, int avType, int value, String event);

		void updateMoreDataAVInfo(String did, int channel, byte[] data, int length, int frameType,
				int width, int height, int frameRate, int codec);

		void updateMoreDataAVInfoDate(String did, int channel, int tvSec, byte reserved);

		void updateMoreVFrame(String did, int channel, Bitmap bitmap);

		void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height,
				int rate, String key);
	}

	/**
	 * Replies of the device commands (DevicesManage.receiveCmd): content is the reply body as
	 * text, ret the result code read from the reply header.
	 */
	interface ISettingListener {
		/**
		 * SettingListener broadcasts this as TOO_MANY_CLIENT, without the RET_ prefix most replies
		 * get.
		 */
		void retTooManyClient(String did, String content, short ret);

		/**
		 * Broadcast as RET_MESSAGE.
		 */
		void message(String did, String content, short ret);

		void retAuth(String did, String content, short ret);

		void retAuthV2(String did, String content, short ret);

		void retMsgNotify(String did, String content, short ret);

		void retModifyPwd(String did, String content, short ret);

		void retModifyPwdByToken(String did, String content, short ret);

		void retDeviceInfo(String did, String content, short ret);

		void retDeviceCap(String did, String content, short ret);

		/**
		 * The spelling "Fireware" carries into the action name RET_GET_FIREWARE_DESC_LIST, so
		 * receivers must match it as written.
		 */
		void retGetFirewareDescList(String did, String content, short ret);

		void startUpgrade(String did, String content, short ret);

		void stopUpgrade(String did, String content, short ret);

		void getUpgradeStatus(String did, String content, short ret);

		void resumeFactory(String did, String content, short ret);

		void retGetDeviceTime(String did, String content, short ret);

		void retSetDeviceTime(String did, String content, short ret);

		void retGetDeviceQuality(String did, String content, short ret);

		void retSetDeviceQuality(String did, String content, short ret);

		void retGetRecordSchedule(String did, String content, short ret);

		void retSetRecordSchedule(String did, String content, short ret);

		void retGetIRcutSetting(String did, String content, short ret);

		void retSetIRcutSetting(String did, String content, short ret);

		/**
		 * Reported only as a broadcast, with no waiting listener, unlike the day search below.
		 */
		void retGetRecordInfoByMonth(String did, String content, short ret);

		/**
		 * Takes the waiting listener in place of ret. SettingListener then reports ret 0 and picks
		 * onSuccess or onFail from the reply's own "result".
		 */
		void retGetRecordinfoByDay(String did, String content,
				DevRetCallback.GetRecordInfoByDayListener listener);

		void retPlaybackStart(String did, String content, short ret);

		void retPlaybackSpeed(String did, String content, short ret);

		void retPlaybackManageChannel(String did, String content, short ret);

		void retPlaybackSeek(String did, String content, short ret);

		void retPlaybackClose(String did, String content, short ret);

		void retPlaybackPause(String did, String content, short ret);

		/**
		 * Delivers raw image bytes rather than text, so the broadcast has no "content" and its
		 * "result" comes from ret alone.
		 */
		void retSnapshot(String did, byte[] image, short ret);

		void remoteReboot(String did, String content, short ret);

		/**
		 * Broadcast as RET_GET_NETWORK_INFO, a name that differs from the method's.
		 */
		void getNetcardInfo(String did, String content, short ret);

		void retGetSDcardInfo(String did, String content, short ret);

		void retFormatSDcard(String did, String content, short ret);

		void retGetSDcardFormattingProcess(String did, String content, short ret);

		void getWifiInfo(String did, String content, short ret);

		void setWifiInfo(String did, String content, short ret);

		void enterAPMode(String did, String content, short ret);

		void getNetcfg(String did, String content, short ret);

		void setNetcfg(String did, String content, short ret);

		void getAPList(String did, String content, short ret);

		void retPTZCap(String did, String content, short ret);

		void retPTZNormal(String did, String content, short ret);

		void retPTZPreset(String did, String content, short ret);

		void retPTZTrack(String did, String content, short ret);

		void retPTZCruise(String did, String content, short ret);

		void retOpenStream(String did, String content, short ret);

		void retCloseStream(String did, String content, short ret);

		void retAudioStart(String did, String content, short ret);

		void retAudioStop(String did, String content, short ret);

		void speak(String did, String content, short ret);

		void startTalk(String did, String content, short ret);

		void stopTalk(String did, String content, short ret);

		/**
		 * The three download replies are broadcast as START_DOWNLOAD, DOWNLOAD and STOP_DOWNLOAD,
		 * without the RET_ prefix.
		 */
		void retStartDownload(String did, String content, short ret);

		void retDownload(String did, String content, short ret);

		void retStopDownload(String did, String content, short ret);

		void getMirrorMode(String did, String content, short ret);

		void setMirrorMode(String did, String content, short ret);

		void getEmailSetting(String did, String content, short ret);

		void setEmailSetting(String did, String content, short ret);

		void getMotion(String did, String content, short ret);

		void setMotion(String did, String content, short ret);

		void getDST(String did, String content, short ret);

		void setDST(String did, String content, short ret);

		void getCodecCfg(String did, String content, short ret);

		void setCodecCfg(String did, String content, short ret);

		void getOSD(String did, String content, short ret);

		void setOSD(String did, String content, short ret);

		void getVencPrompt(String did, String content, short ret);

		void setVencPrompt(String did, String content, short ret);

		/** A cmd-902 reply carrying a JPEG: the image is data[offset .. offset+length). */
		void getScreenShotByHttp(String did, byte[] data, int offset, int length, short ret);

		/** A cmd-902 reply as HTTP text ("HTTP/1.x code ...\r\n\r\n<xml>"). */
		void getSetConfigByHttp(String did, String content, short ret);

		/**
		 * Broadcast as SET_DEVICE_UPDATE.
		 */
		void setDeviceUpdate(String did, String content, short ret);

		void getLight(String did, String content, short ret);

		void setLight(String did, String content, short ret);

		/**
		 * The channel callbacks map to GET_FRONT_DEVICE_LIST, SET_FRONT_DEVICE_LIST,
		 * GET_DETECTED_DEVICE_LIST and GET_FRONT_DEVICE_STATUS_LIST, so receivers must look for
		 * those action names, not the method names.
		 */
		void getChannelList(String did, String content, short ret);

		void setChannelList(String did, String content, short ret);

		void getDetectedDeviceList(String did, String content, short ret);

		void getChanelStatusList(String did, String content, short ret);

		/**
		 * The int is a raw check result, not a device state; SettingListener converts it with
		 * toDeviceState and also passes it on unchanged as "code".
		 */
		void vRetGetDeviceStatus(String did, int status);

		void vRetGetDeviceServerStatus(String did, int status);

		void vRetGetDeviceServerOffline(String did, int status);

		/**
		 * Takes no arguments, so the broadcast it becomes names no device.
		 */
		void retRemoteImageDownloadFinish();

		void retLocalPlaybackFinish();
	}

	/** Status of devices reached through the p6s protocol. */
	interface ISettingListenerByProtocol {
		/**
		 * Its one method has the same signature as ISettingListener.vRetGetDeviceStatus, so a
		 * class implementing both serves both with a single method.
		 */
		void vRetGetDeviceStatus(String did, int status);
	}

	interface IFileDownloadListener {
		/** bytes: how much of the file has been received so far. */
		void updateFileDownProgress(String name, int bytes);
	}

	/**
	 * A conversion ends in either onFail or onSuccess, which receives a path; onProgress may come
	 * in between.
	 */
	interface OnMp4ConvertOver {
		void onFail();

		void onProgress(int progress);

		void onSuccess(String path);
	}

	/**
	 * Video and audio each have an init callback that carries the stream format and a data
	 * callback that carries the bytes, their length and a pts.
	 */
	interface OnRecordingListener {
		void onVideoInit(int codec, int width, int height);

		void onVideoCallback(int codec, int frameType, long pts, int width, int height, byte[] data,
				int length, int frameNo, Object extra);

		void onAudioInit(int codec, int channels, int sampleRate, int bytesPerSample);

		void onAudioCallback(int codec, int channels, int sampleRate, int bytesPerSample, Object extra,
				byte[] data, int length, long pts);
	}

	interface OnTsParseListener {
		void onLoding(boolean loading);

		void enableParse(boolean enable);

		void updateMoreDataAVInfoDate(long timeMs);
	}

	/**
	 * Hands back a session structure of the PPCS library (com.p2p.pppp_api).
	 */
	interface IPCallback {
		void onResult(st_PPCS_Session session);
	}

	interface P2PStatusCallback {
		/** 1 online, 2 offline. */
		void onStatus(int status);
	}

	/** Cloud (OBS) record search and playback. */
	interface obs {
		/**
		 * The record list uses the same RecordListVO type that a device day search produces, while
		 * the month result comes as a raw string.
		 */
		interface ObsRetListener {
			void retObsRecordList(List<RecordListVO> list);

			void getInfoByMonth(String result);

			void retObsFile(OBS_FILE file);
		}

		interface ObsPlayListener {
			void onPlay();
		}

		/**
		 * Declares no methods, so it serves only as a type.
		 */
		interface ObsNetCallback {
		}
	}
}
