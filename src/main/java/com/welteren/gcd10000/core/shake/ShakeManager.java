package com.welteren.gcd10000.core.shake;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

/**
 * LAN search for devices: broadcasts a search request over UDP for searchTime ms and reports each
 * device that answers to the handler as message what=18, obj = JSON text {"ip","DID"[,"qrKey",
 * "chum"]}. The reply is JSON with at least "DID"; a missing "ip" is taken from the sender.
 */
public class ShakeManager {
	public static final int HANDLE_ID_SEARCH_RESULT = 18;
	/** UDP port the devices listen on for the search request. */
	public static final int SEARCH_PORT = 8600;
	public static final String SEARCH_REQUEST = "{\"cmd\":\"search\"}";
	private static ShakeManager instance;
	private Handler handler;
	private int searchTime = 10000;
	private WifiManager.MulticastLock lock;
	private volatile boolean shaking = false;
	private Thread searchThread;
	private DatagramSocket socket;

	private ShakeManager() {
	}

	public static synchronized ShakeManager getInstance() {
		if (instance == null) {
			instance = new ShakeManager();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** How long a search runs, in ms. */
	public void setSearchTime(int searchTime) {
		this.searchTime = searchTime;
	}

	/** Multicast lock held while searching, so the Wi-Fi driver passes broadcast replies up. */
	public void setLock(WifiManager.MulticastLock lock) {
		this.lock = lock;
	}

	public boolean isShaking() {
		return shaking;
	}

	/** Starts a search; false if one is running or the time is not positive. */
	public synchronized boolean shaking() {
		if (shaking || searchTime <= 0) {
			return false;
		}
		shaking = true;
		final int time = searchTime;
		searchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				search(time);
			}
		}, "ShakeManager");
		searchThread.start();
		return true;
	}

	public synchronized void stopShaking() {
		shaking = false;
		if (socket != null) {
			socket.close();
		}
	}

	private void search(int time) {
		WifiManager.MulticastLock l = lock;
		Set<String> found = new HashSet<String>();
		try {
			if (l != null && !l.isHeld()) {
				l.acquire();
			}
			DatagramSocket s = new DatagramSocket();
			synchronized (this) {
				socket = s;
			}
			s.setBroadcast(true);
			s.setSoTimeout(500);
			byte[] request = SEARCH_REQUEST.getBytes("UTF-8");
			InetAddress broadcast = InetAddress.getByName("255.255.255.255");
			byte[] buffer = new byte[2048];
			long end = System.currentTimeMillis() + time;
			long nextSend = 0;
			while (shaking && System.currentTimeMillis() < end) {
				if (System.currentTimeMillis() >= nextSend) {
					s.send(new DatagramPacket(request, request.length, broadcast, SEARCH_PORT));
					nextSend = System.currentTimeMillis() + 1000;
				}
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					s.receive(packet);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim();
				int zero = text.indexOf('\0');
				if (zero >= 0) {
					text = text.substring(0, zero);
				}
				JSONObject reply;
				try {
					reply = new JSONObject(text);
				} catch (Exception e) {
					continue;
				}
				String did = reply.optString("DID", "");
				if (did.length() == 0) {
					continue;
				}
				if (reply.optString("ip", "").length() == 0) {
					reply.put("ip", packet.getAddress().getHostAddress());
				}
				if (!found.add(did + "@" + reply.optString("ip"))) {
					continue;
				}
				Handler h = handler;
				if (h != null) {
					Message msg = h.obtainMessage(HANDLE_ID_SEARCH_RESULT, reply.toString());
					h.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// socket closed by stopShaking, or no network
		} finally {
			boolean current;
			synchronized (this) {
				current = searchThread == Thread.currentThread();
				if (current) {
					if (socket != null) {
						socket.close();
						socket = null;
					}
					shaking = false;
				}
			}
			try {
				if (current && l != null && l.isHeld()) {
					l.release();
				}
			} catch (RuntimeException e) {
				// released by the screen already
			}
		}
	}
}
