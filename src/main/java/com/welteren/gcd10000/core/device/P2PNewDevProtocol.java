/*
 * Holds the state of directly addressed devices in one shared instance: stored credentials,
 * requested stream keys, listeners, and talk, playback and record flags. Device ids are split by
 * getHost and getPort, and checkStatus is the only call here that touches the network, blocking
 * its caller during the connect. Stream and listener state is keyed as did_channel, which
 * disconnect clears per device. init resets the talk, playback and record flags and the stream
 * sets, but keeps credentials, listeners and the audio flags. Calls on local files are forwarded
 * to the P2PNewDev instance.
 */
package com.welteren.gcd10000.core.device;

import android.text.TextUtils;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.log.AppLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Devices named "p6s---host:port", reached directly instead of through P2P. Their configuration
 * goes over HTTP (DevicesManage.cmd902, with the credentials kept here in loginInfoMap); the
 * status check is a TCP connect to host:port. Their media transport is not part of this source,
 * so the stream, talk, PTZ and remote-playback requests only keep the requested state. Local
 * recordings use the same .prv format as P2P devices and are played by P2PNewDev's local player.
 */
public class P2PNewDevProtocol {
	private static final String LOG_TAG = "P2PNewDevProtocol";
	/**
	 * getHost accepts only ids that start with this, and both getHost and getPort search for the
	 * colon only after it.
	 */
	public static final String PREFIX = "p6s---";
	/** Status for a device that did not answer, as DevicesManage reports for P2P devices. */
	public static final int STATUS_OFFLINE = -5000;
	/**
	 * checkStatus can block its caller for up to this many milliseconds in the connect step when
	 * the host does not answer.
	 */
	private static final int CONNECT_TIMEOUT_MS = 3000;

	public static class LoginInfo {
		public String userName;
		public String password;

		public LoginInfo(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}
	}

	private static P2PNewDevProtocol instance;

	/**
	 * Keyed by the full did; verify replaces any earlier entry, and disconnect does not remove
	 * credentials.
	 */
	public ConcurrentHashMap<String, LoginInfo> loginInfoMap = new ConcurrentHashMap<String, LoginInfo>();
	/**
	 * Keys are did_channel, as built by regAVListener.
	 */
	public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
	public boolean m_isPlaybackPauseByUser = false;
	/** true: received audio is not decoded (DevicesManage.closeAudioDecode). */
	public boolean audioDecodeDisabled = true;
	public boolean isTalking = false;
	public boolean isSpeaking = false;
	public boolean isPlayback = false;
	public boolean playbackAudio = false;
	public boolean recording = false;

	/**
	 * Keys are did_channel with the channel as given; these sets only record what was requested
	 * and are read by isVideoOpen and isAudioOpen.
	 */
	private final Set<String> openVideo = new HashSet<String>();
	private final Set<String> openAudio = new HashSet<String>();
	private OnMp4ConvertOver mp4ConvertListener;

	private P2PNewDevProtocol() {
	}

	public static synchronized P2PNewDevProtocol getInstance() {
		if (instance == null) {
			instance = new P2PNewDevProtocol();
		}
		return instance;
	}

	public synchronized void init() {
		openVideo.clear();
		openAudio.clear();
		isTalking = false;
		isSpeaking = false;
		isPlayback = false;
		recording = false;
		m_isPlaybackPauseByUser = false;
	}

	/** "host" of "p6s---host:port", or null when did is not of that form. */
	public static String getHost(String did) {
		if (did == null || !did.startsWith(PREFIX)) {
			return null;
		}
		// For p6s---abc:8080 the colon is searched from index 6, giving host abc. Without a colon
		// the whole rest of the id is the host, and p6s--- alone gives an empty host.
		int colon = did.indexOf(':', PREFIX.length());
		return colon < 0 ? did.substring(PREFIX.length()) : did.substring(PREFIX.length(), colon);
	}

	/** "port" of "p6s---host:port"; 80 when missing or not a number. */
	public static int getPort(String did) {
		// getPort does not check the prefix; it takes the text after the first colon found at
		// index 6 or later. So p6s---abc:8080 gives 8080, while p6s---abc:x and p6s---abc both
		// give 80.
		int colon = did == null ? -1 : did.indexOf(':', PREFIX.length());
		if (colon < 0) {
			return 80;
		}
		try {
			return Integer.parseInt(did.substring(colon + 1).trim());
		} catch (NumberFormatException e) {
			return 80;
		}
	}

	/** Keeps the credentials that the HTTP requests to this device are sent with. */
	public void verify(String did, String userName, String password) {
		// A null or empty did is ignored; a null user name or password is stored as given.
		if (TextUtils.isEmpty(did)) {
			return;
		}
		loginInfoMap.put(did, new LoginInfo(userName, password));
	}

	/** 0 when host:port accepts a TCP connection within 3 s, STATUS_OFFLINE otherwise. */
	public int checkStatus(String did) {
		String host = getHost(did);
		if (TextUtils.isEmpty(host)) {
			return STATUS_OFFLINE;
		}
		// A new socket is opened for each check and closed in finally whether or not the connect
		// succeeded, so nothing stays open.
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, getPort(did)), CONNECT_TIMEOUT_MS);
			return 0;
		} catch (IOException | IllegalArgumentException e) {
			AppLogger.error(LOG_TAG, "checkStatus " + did + ": " + e);
			return STATUS_OFFLINE;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				AppLogger.error(LOG_TAG, e.toString());
			}
		}
	}

	public synchronized void disconnect(String did) {
		String prefix = did + "_";
		// The trailing underscore keeps did abc from also clearing the keys of abc2; credentials
		// in loginInfoMap stay.
		openVideo.removeIf(k -> k.startsWith(prefix));
		openAudio.removeIf(k -> k.startsWith(prefix));
		// Removing entries while iterating the keySet of a ConcurrentHashMap is allowed; its
		// iterator does not throw ConcurrentModificationException.
		for (String key : avListeners.keySet()) {
			if (key.startsWith(prefix)) {
				avListeners.remove(key);
			}
		}
	}

	public void regAVListener(String did, int channel, IAVListener listener) {
		if (listener != null) {
			avListeners.put(did + "_" + channel, listener);
		}
	}

	public void unregAVListener(String did, int channel, IAVListener listener) {
		String key = did + "_" + channel;
		// A null listener removes whatever is registered for the key. A non-null one removes the
		// entry only if it is the registered listener, so a stale caller cannot drop a newer one.
		if (listener == null || listener.equals(avListeners.get(key))) {
			avListeners.remove(key);
		}
	}

	public synchronized void openVideoStream(String did, String channel, String quality) {
		openVideo.add(did + "_" + channel);
	}

	public synchronized void closeVideoStream(String did, String channel) {
		openVideo.remove(did + "_" + channel);
	}

	public synchronized void openAudioStream(String did, String channel) {
		openAudio.add(did + "_" + channel);
	}

	public synchronized void closeAudioStream(String did, String channel) {
		openAudio.remove(did + "_" + channel);
	}

	public synchronized boolean isVideoOpen(String did, String channel) {
		return openVideo.contains(did + "_" + channel);
	}

	public synchronized boolean isAudioOpen(String did, String channel) {
		return openAudio.contains(did + "_" + channel);
	}

	public void getDeviceInfo(String did) {
		AppLogger.debug(LOG_TAG, "getDeviceInfo " + did);
	}

	public void getDeviceCap(String did) {
		AppLogger.debug(LOG_TAG, "getDeviceCap " + did);
	}

	public void getImageQuality(String did, String channel) {
		AppLogger.debug(LOG_TAG, "getImageQuality " + did + " ch " + channel);
	}

	public void setImageQuality(String did, String channel, int quality) {
		AppLogger.debug(LOG_TAG, "setImageQuality " + did + " ch " + channel + " " + quality);
	}

	public void ptzNormal(String did, String channel, String cmdCode, String speed, String second) {
		AppLogger.debug(LOG_TAG, "ptzNormal " + did + " ch " + channel + " cmd " + cmdCode);
	}

	public void getRecordInfoByMonth(String did, String channel, String protocol, String year, String month) {
		AppLogger.debug(LOG_TAG, "getRecordInfoByMonth " + did + " " + year + "-" + month);
	}

	public void getRecordInfoByDay(String did, String channel, String protocol, String year, String month, String date) {
		AppLogger.debug(LOG_TAG, "getRecordInfoByDay " + did + " " + year + "-" + month + "-" + date);
	}

	public void playbackStart(String did, String channel, String protocol, String startTime, String stopTime, int whichChannel, int stream) {
		isPlayback = true;
		// Starting playback also clears a pause the user left on an earlier playback.
		m_isPlaybackPauseByUser = false;
	}

	public void playbackPause(String did, String pause) {
		// Only the string true, in any letter case, pauses; any other value, including null,
		// resumes.
		m_isPlaybackPauseByUser = "true".equalsIgnoreCase(pause);
	}

	public void playbackSeek(String did, String seek) {
		AppLogger.debug(LOG_TAG, "playbackSeek " + did + " " + seek);
	}

	public void playbackClose(String did, int channel) {
		isPlayback = false;
		m_isPlaybackPauseByUser = false;
	}

	/** b true closes the playback sound, false opens it (as DevicesManage.playAudioClose). */
	public void setPlaybackAudio(String did, String tag, boolean b) {
		// playbackAudio holds whether the sound is on, which is the opposite of b.
		playbackAudio = !b;
	}

	public void startTalk(String did) {
		isTalking = true;
	}

	public void speak(String did, String action) {
		// Any other action, including null, leaves isSpeaking unchanged.
		if ("start".equals(action)) {
			isSpeaking = true;
		} else if ("stop".equals(action)) {
			isSpeaking = false;
		}
	}

	public void stopTalk(String did) {
		// Stopping talk also ends speaking, so speak need not be called with stop first.
		isTalking = false;
		isSpeaking = false;
	}

	public void getNetcfg(String did) {
		AppLogger.debug(LOG_TAG, "getNetcfg " + did);
	}

	public void getNetcardInfo(String did) {
		AppLogger.debug(LOG_TAG, "getNetcardInfo " + did);
	}

	public void remoteForceIFrame(String did, int channel) {
		AppLogger.debug(LOG_TAG, "remoteForceIFrame " + did + " ch " + channel);
	}

	public void startRecord(String did, int channel, String path) {
		recording = true;
	}

	public void setMp4ConvertListener(OnMp4ConvertOver listener) {
		mp4ConvertListener = listener;
	}

	/** No frames of these devices reach this SDK, so a stopped recording has no file to give. */
	public void stopRecord() {
		// onFail fires at most once per startRecord, and stopRecord without an earlier startRecord
		// does nothing.
		if (recording) {
			recording = false;
			if (mp4ConvertListener != null) {
				mp4ConvertListener.onFail();
			}
		}
	}

	public void startFilePlayback(String did, String path) {
		P2PNewDev.getInstance().startFilePlayback(did, path);
	}

	public void stopFilePlayback() {
		P2PNewDev.getInstance().markPlaybackFinished();
	}

	public int isFilePlaying() {
		return P2PNewDev.getInstance().getPlayStatus();
	}

	public void setLocalPause(boolean pause) {
		P2PNewDev.getInstance().setPausedFlag(pause);
	}

	public void setLocalPlayAudio(boolean play) {
		P2PNewDev.getInstance().setLocalPaused(play);
	}

	public void regPlaybackListener(String did, int channel, IAVListener listener) {
		P2PNewDev.getInstance().addEasyCamListener(did, channel, listener);
	}

	public void unregPlaybackListener(String did, int channel, IAVListener listener) {
		P2PNewDev.getInstance().removeEasyCamListener(did, channel, listener);
	}

	public int getFileDuration(String path) {
		return P2PNewDev.getInstance().getFileDurationSeconds(path);
	}

	public void seekToTime(int seconds) {
		P2PNewDev.getInstance().setSeekPosition(seconds);
	}

	public void setSeeking(boolean seeking) {
		P2PNewDev.getInstance().setSeekRequested(seeking);
	}
}
