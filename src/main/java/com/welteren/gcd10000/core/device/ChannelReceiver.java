/*
 * Keeps the cloud playback session in one shared instance whose flags are set by the playback,
 * seek and record calls and read back by isPlaying and isAudioPlayEnable. The expected order is
 * initClient, then playbackPrepare, then playbackStart. playbackStart and seekPlaybackStart mark
 * the session as playing only while a prepared did is held, and playbackStop or release clears
 * that did. Query and download calls answer their listeners at once, on the caller's thread.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsNetCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.log.AppLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cloud (OBS) playback: record queries, playback, recording and download of recordings kept on
 * the OBS server at serverIp. The HTTP client for that server is outside this SDK and is not
 * connected here, so every query answers "nothing found" (null) to its listener, downloads fail
 * through their OnMp4ConvertOver, and playback only keeps its state (listeners, pause, audio).
 */
public class ChannelReceiver {
	private static final String LOG_TAG = "ChannelReceiver";
	/**
	 * serverIp is static and read only by initClient, so a change made after initClient has no
	 * effect until initClient is called again.
	 */
	public static String serverIp = "";

	private static ChannelReceiver instance;

	private boolean initialized = false;
	private boolean clientReady = false;
	/**
	 * Keys are did_channel, so registering a second listener for the same pair replaces the first.
	 */
	private final ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
	private ObsPlayListener playListener;
	private OnMp4ConvertOver mp4ConvertListener;
	private String preparedDid;
	private boolean playing = false;
	private boolean paused = false;
	private boolean seeking = false;
	private boolean recording = false;
	private boolean audioPlayEnable = false;

	private ChannelReceiver() {
	}

	public static synchronized ChannelReceiver getInstance() {
		if (instance == null) {
			instance = new ChannelReceiver();
		}
		return instance;
	}

	public synchronized void init() {
		initialized = true;
	}

	public synchronized void release() {
		// Stopping first clears the prepared did and drops the play listener; only then are the AV
		// listeners forgotten and the client marked not ready.
		playbackStop(preparedDid, null);
		avListeners.clear();
		clientReady = false;
		initialized = false;
	}

	public synchronized void initClient() {
		// A null or empty serverIp leaves the client not ready, which makes every later
		// playbackPrepare return -1.
		clientReady = serverIp != null && serverIp.length() > 0;
	}

	public boolean isClientReady() {
		return clientReady;
	}

	public void getRecordInfoByDay(String did, String channel, String year, String month, String day, long times, ObsRetListener listener) {
		AppLogger.debug(LOG_TAG, "getRecordInfoByDay " + did + " server " + serverIp);
		if (listener != null) {
			listener.retObsRecordList(null);
		}
	}

	public void getRecordInfoByDay(String did, String channel, String year, String month, String day, long times, ObsNetCallback callback) {
		AppLogger.debug(LOG_TAG, "getRecordInfoByDay " + did + " server " + serverIp);
	}

	public void getRecordInfoByMonth(String did, String channel, String year, String month, String prot, String type, ObsRetListener listener) {
		AppLogger.debug(LOG_TAG, "getRecordInfoByMonth " + did + " server " + serverIp);
		if (listener != null) {
			listener.getInfoByMonth(null);
		}
	}

	public void getIFrameByTime(String did, String channel, String year, String month, String day, String type, long times, ObsRetListener listener) {
		AppLogger.debug(LOG_TAG, "getIFrameByTime " + did + " server " + serverIp);
		if (listener != null) {
			listener.retObsFile(null);
		}
	}

	/** 0 when the client is ready and the playback of did can start; -1 otherwise. */
	public synchronized int playbackPrepare(String did, String token) {
		if (!clientReady || did == null) {
			return -1;
		}
		preparedDid = did;
		return 0;
	}

	public void regAVListener(String did, int channel, IAVListener listener) {
		if (listener != null) {
			avListeners.put(did + "_" + channel, listener);
		}
	}

	public void unregAVListener() {
		avListeners.clear();
	}

	public synchronized void playbackStart(String did, String channel, ObsPlayListener listener) {
		playListener = listener;
		// playing becomes true only after a successful playbackPrepare; without one the listener
		// is still stored but isPlaying stays false.
		playing = preparedDid != null;
		paused = false;
	}

	public synchronized void setPause(boolean pause) {
		// Pausing keeps playing set, so isPlaying turns false and a later setPause(false) resumes
		// without a new start.
		paused = pause;
	}

	public synchronized void playbackStop(String did, String channel) {
		playing = false;
		paused = false;
		seeking = false;
		playListener = null;
		// With preparedDid cleared, a later playbackStart or seekPlaybackStart leaves playing
		// false until playbackPrepare is called again.
		preparedDid = null;
	}

	public synchronized void seekPrepare() {
		// playing is dropped while a seek is set up; seekPlaybackStart restores it only if the
		// prepared did is still held.
		seeking = true;
		playing = false;
	}

	public synchronized void seekPlaybackStart() {
		seeking = false;
		playing = preparedDid != null;
	}

	public synchronized boolean isPlaying() {
		return playing && !paused;
	}

	public synchronized void startRecord(String did) {
		recording = true;
	}

	public void setMp4ConvertListener(OnMp4ConvertOver listener) {
		mp4ConvertListener = listener;
	}

	/** No OBS frames reach this SDK, so a stopped recording has no file to give. */
	public synchronized void stopRecord() {
		// onFail is raised at most once per startRecord, since a second stopRecord finds recording
		// already false.
		if (recording) {
			recording = false;
			if (mp4ConvertListener != null) {
				mp4ConvertListener.onFail();
			}
		}
	}

	public void downloadFile(String did, String remoteFile, String localFile, OnMp4ConvertOver listener) {
		AppLogger.error(LOG_TAG, "downloadFile " + remoteFile + ": no OBS client");
		if (listener != null) {
			listener.onFail();
		}
	}

	public void convertDownload(String did) {
		AppLogger.debug(LOG_TAG, "convertDownload " + did + ": nothing downloaded");
	}

	public synchronized void setAudioPlayEnable(boolean enable) {
		audioPlayEnable = enable;
	}

	public synchronized boolean isAudioPlayEnable() {
		return audioPlayEnable;
	}
}
