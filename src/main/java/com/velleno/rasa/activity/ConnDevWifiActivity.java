/*
 * Finds nearby access points whose SSID starts with "ZWAP_" and lists them, then joins the one the
 * user taps using a fixed password. A polling thread watches the current SSID. Once the phone is
 * on a ZWAP_ network, it asks the main handler to show a countdown dialog and to repeat
 * ShakeManager searches, whose results arrive in searchAPHandler. A valid DID from a search is
 * registered in the way the "cloud_local" preference selects, and a status-refresh broadcast goes
 * out. An ONLINE status received by the receiver opens WifiConfigActivity, and returning from it
 * finishes this screen. The flags apNetCheckable and isAddDevice are read by the polling thread
 * and written on the main thread; they are what stop the polling.
 */
package com.velleno.rasa.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.adapter.NewWifiConfigAdapter;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.DIDUtils;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.utils.LocalLogUtil;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.MediaHelper;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.TimerCountdownView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import com.welteren.gcd10000.global.Constants;

public class ConnDevWifiActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView mLeftBtn;

	private ImageView mRightBtn;

	private TextView mTitle;

	private ImageView wifiRefresh;

	private ListView m_listView;

	/**
	 * Raw results of the last scan, replaced on every SCAN_RESULTS_AVAILABLE broadcast.
	 */
	private List<ScanResult> listSource;

	/**
	 * ZWAP_ subset of the scan that backs the adapter; it is cleared and refilled in place, so the
	 * adapter built on this same list object sees updates through notifyDataSetChanged.
	 */
	private List<ScanResult> listZW = new ArrayList<ScanResult>();

	private NewWifiConfigAdapter wifiConfigAdapter;

	private String wifiName;

	private ZWAPThread zwapThread;


	/**
	 * Message codes for handler; REQUEST_CODE_AP_SET is the request code for WifiConfigActivity,
	 * and onActivityResult finishes this screen when it returns.
	 */
	private static final int TIME_OUT = 0x00000000;
	private static final int SHOW_ADD_DIALOG = 0x00000001;
	private static final int REQUEST_CODE_AP_SET = 2;
	private static final int REQUEST_WIFI_SEARCH = 3;
	private static final int ADD_FINISHED = 120;

	/**
	 * Non-cancelable progress dialog shown while scanning or connecting; it is closed by the
	 * 3-second runnables, by a scan broadcast or by the polling thread.
	 */
	private Dialog exitDialog;

	private WifiManager wifiManager;

	private String loginMode;

	private TextView tvNext;
	/**
	 * Created in setUpListeners and handed to ShakeManager; this class only releases it, in
	 * onDestroy.
	 */
	private WifiManager.MulticastLock lock;

	/**
	 * Security type written by getType: 0 open, 1 WEP, 2 WPA.
	 */
	private int type;

	private SharedPreferences sp;

	/**
	 * Scan attempts; the receiver retries once after a first empty scan and offers system settings
	 * when the count is 2 and the scan is still empty.
	 */
	private int count = 0;

	/**
	 * Loop condition of ZWAPThread; onDestroy clears it so polling ends.
	 */
	private boolean apNetCheckable = true;

	private boolean isShakeStart = true;

	/**
	 * Set once a device is found or registered; it stops the polling loop, the repeated search and
	 * further handling of search results.
	 */
	private boolean isAddDevice = false;

	/**
	 * Status broadcasts are ignored while this is false, i.e. between onPause and onResume.
	 */
	private boolean isResume = true;

	/**
	 * DID of the last device found by search; the back button returns it as the result.
	 */
	private String curDid = "";

	/**
	 * Keeps SHOW_ADD_DIALOG from opening a second dialog; onItemClick resets it for each new
	 * selection.
	 */
	private boolean addDialogShow = false;

	private boolean isDeviceExist = false;


	@Override
	public void setUpView() {
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		wifiRefresh = (ImageView) findViewById(R.id.iv_wifiRefresh);

		m_listView = (ListView) findViewById(R.id.lv_wifi_info);

		tvNext = (TextView) findViewById(R.id.dev_ap_next);

		// The "cloud_local" value is compared with "local" and "cloud" in getAPDevice; any other
		// value, including the empty default, takes the third branch there.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		loginMode = sp.getString("cloud_local", "");
	}

	@Override
	public void setUpListeners() {

		// The receiver is registered before startScan below so that the scan-results broadcast is
		// not missed.
		regFilter();

		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);
		mTitle.setText(getString(R.string.ap_conn_set));
		wifiRefresh.setOnClickListener(this);
		m_listView.setOnItemClickListener(this);
		// 连接中
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}

		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		lock = wifiManager.createMulticastLock("localWifi");

		// If the phone is already on a ZWAP_ network, scanning is skipped and polling starts at
		// once; otherwise Wi-Fi is enabled, a scan starts and the progress dialog gets a 3-second
		// fallback dismissal.
		String curWifi = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());

		if (null != curWifi && curWifi.startsWith("ZWAP_")) {
			new ZWAPThread().start();
		} else {
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			wifiManager.startScan();
			exitDialog.show();
			handler.postDelayed(getWifiunable, 3000);
		}

		// The voice prompt plays only in Chinese locales, and the shared player is released when
		// playback completes.
		if (LanguageTypeUtils.isChinese(this))
			MediaHelper.getInstance().playSound(this, "2.wav",
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

                            MediaHelper.getInstance().release();
						}
					});
	}

	/**
	 * True when the given DID contains the nickname derived from any DID in FList; an empty
	 * nickname matches every DID, because contains("") is true.
	 */
	private boolean isExist(String did) {
		for (int i = 0; i < FList.getInstance().size(); i++) {
			String did2 = FList.getInstance().get(i).getDid();
			String didNickName = DeviceUtils.getDeviceNickname(did2);
			if (did.contains(didNickName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Offered after repeated empty scans; the positive button opens the system Wi-Fi settings and
	 * finishes this screen.
	 */
	private void showSetDialog() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.ap_conn_manual))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.push_setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent i = new Intent(
										android.provider.Settings.ACTION_WIFI_SETTINGS);
								startActivity(i);
								dialog.dismiss();
								finish();
							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.iv_left_back:

			// A back press after a device was found hands its DID to the caller.
			if (curDid.length() > 0) {
				Intent mIntent = new Intent();
				mIntent.putExtra("DID", curDid);
				setResult(RESULT_OK, mIntent);
			}

			finish();
			break;

		case R.id.dev_ap_next:
			Intent intent = new Intent();
			intent.putExtra("canBack", false);
			intent.putExtra("QR_SHARED", true);
			setResult(RESULT_OK, intent);
			finish();
			break;

		// Incrementing count here is what lets the receiver reach its count == 2 settings prompt;
		// the fallback timer is restarted so that only one dismissal is pending.
		case R.id.iv_wifiRefresh:
			count++;
			exitDialog.show();
			handler.removeCallbacks(getWifiunable);
			handler.postDelayed(getWifiunable, 3000);

			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}

			wifiManager.startScan();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from WifiConfigActivity finishes this screen, whatever the result code.
		if (requestCode == REQUEST_CODE_AP_SET) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (null != exitDialog) {
			exitDialog.dismiss();
		}

		if (ShakeManager.getInstance().isShaking()) {
			ShakeManager.getInstance().stopShaking();
		}

		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		// Nulling the handler makes the polling thread, which copies it to a local and checks for
		// null, return instead of posting to a dead activity.
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		// The polling loop checks this flag at the top of each 500 ms pass and exits.
		apNetCheckable = false;
		if (null != lock) {
			// MulticastLock.release can throw a RuntimeException when the lock is not held, so the
			// failure is caught here.
			try {
				lock.release();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_wifi_setting);
	}

	/**
	 * Closes the progress dialog if no scan broadcast arrived within 3 s; any broadcast received
	 * cancels it.
	 */
	private Runnable getWifiunable = new Runnable() {
		@Override
		public void run() {
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
		}
	};

	/**
	 * Same fallback as getWifiunable, posted after a connection attempt.
	 */
	private Runnable connWifiunable = new Runnable() {
		@Override
		public void run() {
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
		}
	};

	public void regFilter() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS");
		// Not exported, so apart from system broadcasts such as scan results, only broadcasts from
		// this app reach the receiver.
		registerReceiver(receiver, filter,
				Context.RECEIVER_NOT_EXPORTED);


	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.removeCallbacks(getWifiunable);

			String action = intent.getAction();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				exitDialog.dismiss();

				listSource = wifiManager.getScanResults();


				if (null != listSource) {
					// Trace: the first scan is empty, so count goes 0→1 and a rescan runs after
					// 1.5 s; if that scan is also empty, neither branch fires; a user refresh
					// makes count 2, and a further empty scan shows the settings prompt.
					if (count == 0 && listSource.size() == 0) {
						count++;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								wifiManager.startScan();
							}
						}, 1500);
					}
					if (count == 2 && listSource.size() == 0) {
						showSetDialog();
						return;
					}

					listZW.clear();

					for (int i = 0; i < listSource.size(); i++) {
						ScanResult result = listSource.get(i);
						// The RSSI is overwritten in place with a 0–99 level for the adapter.
						result.level = WifiManager.calculateSignalLevel(
								result.level, 100);

						LogUtils.e("ConnDevWifiActivity", "ssid: " + result.SSID);
						if (result.SSID.startsWith("ZWAP_")
								&& !listZW.contains(result)) {
							listZW.add(result);
						}
					}

					// The adapter is created once over listZW; later scans only notify it.
					if (null == wifiConfigAdapter) {
						wifiConfigAdapter = new NewWifiConfigAdapter(
								ConnDevWifiActivity.this, listZW);
						m_listView.setAdapter(wifiConfigAdapter);
					} else {
						wifiConfigAdapter.notifyDataSetChanged();
					}
				}
			} else if ("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS"
					.equals(action)) {
				if (!isResume) {
					return;
				}

				// ONLINE opens WifiConfigActivity for curDid. Any other status shows a toast and
				// requests a fresh status, so the cycle repeats until ONLINE arrives or the screen
				// pauses.
				int status = intent.getIntExtra("status", -1);
				if (status == Constants.DeviceState.ONLINE) {
					ToastUtil.showToast(ConnDevWifiActivity.this,
							getString(R.string.tips_wifi_connected));
					addDialog.dismiss();
					Intent intent2 = new Intent(ConnDevWifiActivity.this,
							WifiConfigActivity.class);
					intent2.putExtra("did", curDid);
					intent2.putExtra("isDeviceExist", isDeviceExist);
					startActivityForResult(intent2, REQUEST_CODE_AP_SET);

				} else {
					ToastUtil.showToast(ConnDevWifiActivity.this,
							getString(R.string.ctxReconnect));
					refreshDeviceStatus(curDid);
				}

			}

		}
	};

	/**
	 * Polls the current SSID every 500 ms while apNetCheckable is true and isAddDevice is false.
	 */
	private class ZWAPThread extends Thread {
		@Override
		public void run() {

			LocalLogUtil.writeLog("apNetCheckable: " + apNetCheckable + ", isAddDevice: " + isAddDevice);
			while (apNetCheckable && !isAddDevice) {
				String curWifi = NetworkUtils
						.getSSIDByNetWorkId(getApplicationContext());

				LocalLogUtil.writeLog("curWifi: " + curWifi);
				if (null != curWifi && curWifi.startsWith("ZWAP_")) {

					if (null != exitDialog) {
						exitDialog.dismiss();
					}

					LocalLogUtil.writeLog("isAddDevice: " + isAddDevice);
					if (isAddDevice) {
						return;
					}

					// addDialog is created later on the main thread, so this may post
					// SHOW_ADD_DIALOG more than once; the addDialogShow guard in handler drops the
					// repeats.
					if (addDialog == null || !addDialog.isShowing()) {
						Handler h = handler;
						if (h == null) {
							return;
						}
						// 发送消息，显示 添加设备框
						h.sendEmptyMessage(SHOW_ADD_DIALOG);

						if (ShakeManager.getInstance().isShaking()) {
							ShakeManager.getInstance().stopShaking();
						}

						// Search results are routed to searchAPHandler, and each search runs for
						// 10000.
						ShakeManager.getInstance().setHandler(searchAPHandler);
						ShakeManager.getInstance().setSearchTime(10000);

						if (null != lock) {
							ShakeManager.getInstance().setLock(lock);
						}

						// The first search starts after 1 s; the hasMessages check stops the 500
						// ms loop from stacking requests.
						if (!h.hasMessages(REQUEST_WIFI_SEARCH)) {
							h.sendEmptyMessageDelayed(REQUEST_WIFI_SEARCH,
									1000);
						}

					}


				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				ToastUtil.showToast(ConnDevWifiActivity.this,
						getString(R.string.ap_conn_timeout));
				break;

			case SHOW_ADD_DIALOG:
				// Only the first request per selection opens a dialog.
				if (addDialogShow) {
					return;
				} else {
					addDialogShow = true;
					showAddDialog();
				}
				break;

			case REQUEST_WIFI_SEARCH:
				// A search runs and then reschedules itself every 10 s; it stops once isAddDevice
				// is set, and waits until the add dialog exists.
				if (!isAddDevice && addDialog != null) {
					ShakeManager.getInstance().shaking();
					handler.sendEmptyMessageDelayed(REQUEST_WIFI_SEARCH, 10000);
				}
				break;

			default:
		            break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LocalLogUtil.writeLog("start onItemClick...");
		try {
			// The flags are reset so that a new selection can show the add dialog and restart
			// searching.
			addDialogShow = false;
			isAddDevice = false;

			ScanResult result = listZW.get(position);
			wifiName = result.SSID;

			LocalLogUtil.writeLog("wifiName: " + wifiName);
			LocalLogUtil.writeLog("wifiManager: " + wifiManager + ", isWifiEnable: " + isWifiEnable());
			if (null != wifiManager && !isWifiEnable()) {
				wifiManager.setWifiEnabled(true);
			}

			// The current network is disconnected before joining the chosen access point.
			wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());

			type = getType(result);
			LocalLogUtil.writeLog("type: " + type);
			// The connection uses the security type derived from the scan and a fixed password.
			WifiConfiguration wificonfig = configWifiInfo(
					ConnDevWifiActivity.this, result.SSID, "01234567", type);

			int netId = wificonfig.networkId;

			LocalLogUtil.writeLog("netId: " + netId);
            // A networkId of -1 means the configuration is not in the saved list, so it is added
            // first to get an id.
            if (netId == -1) {
                netId = wifiManager.addNetwork(wificonfig);
                LogUtils.e("dev_", "未知wifi，先添加");
                LocalLogUtil.writeLog("netId: " + netId);
            }

			boolean b = wifiManager.enableNetwork(netId, true);

			LogUtils.e("dev_", "连接wifi" + wifiName + ":" + b);
			LocalLogUtil.writeLog("enableNetwork: " + b);
			exitDialog.show();
			handler.removeCallbacks(connWifiunable);
			handler.postDelayed(connWifiunable, 3000);
			LocalLogUtil.writeLog("exitDialog.show()");
			// A fresh polling thread notices when the phone has actually joined the ZWAP_ network.
			zwapThread = new ZWAPThread();
			zwapThread.start();
			LocalLogUtil.writeLog("zwapThread.start()");
		} catch (Exception e) {
			Log.i("", e.toString());
		}

	}

	/**
	 * 
	 * @param context
	 * @param ssid
	 * @param pwd
	 * @param type
	 *            =1wep,=2wpa
	 * @return
	 */
	public static WifiConfiguration configWifiInfo(Context context,
			String ssid, String pwd, int type) {
		// The SSID is matched in quoted form, e.g. ZWAP_1 against "\"ZWAP_1\"", and a saved
		// configuration with that SSID is reused. Types outside 0–2 end up with only the SSID set
		// and all bitsets empty.
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wifion = null;
		if (wifiManager != null) {
			List<WifiConfiguration> mWifiConfiguration = wifiManager
					.getConfiguredNetworks();

			for (WifiConfiguration existingConfig : mWifiConfiguration) {
				if (existingConfig != null) {
					if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
						wifion = existingConfig;
						break;
					}
				}

			}
		}
		// wifi已存在时复用其配置，否则新建
		WifiConfiguration wcg = wifion;
		if (wcg == null) {
			wcg = new WifiConfiguration();
		}
		// All bitsets are cleared so that settings from a reused configuration do not carry over.
		wcg.allowedAuthAlgorithms.clear();
		wcg.allowedGroupCiphers.clear();
		wcg.allowedKeyManagement.clear();
		wcg.allowedPairwiseCiphers.clear();
		wcg.allowedProtocols.clear();
		wcg.SSID = "\"" + ssid + "\"";

		if (type == 0) { // WIFICIPHER_NOPASS
			wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 1) { // WIFICIPHER_WEP
			wcg.hiddenSSID = true;
			// Quoting marks the WEP key as ASCII text rather than hex.
			wcg.wepKeys[0] = "\"" + pwd + "\"";
			wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wcg.wepTxKeyIndex = 0;
		} else if (type == 2) { // WIFICIPHER_WPA
			// A quoted preSharedKey is taken as an ASCII passphrase.
			wcg.preSharedKey = "\"" + pwd + "\"";
			wcg.hiddenSSID = true;
			wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wcg.status = WifiConfiguration.Status.ENABLED;
		}

		return wcg;
	}

	private int getType(ScanResult result) {
		// WPA is tested first, so capabilities like "[WPA2-PSK-CCMP][WEP]" give 2; "[ESS]" alone
		// gives 0. Besides returning the type, the method also stores it in the field.
		if (result.capabilities.contains("WPA")) {
			type = 2;
		} else if (result.capabilities.contains("WEP")) {
			type = 1;
		} else {
			type = 0;
		}
		return type;
	}

	// Wifi是否可用
	public boolean isWifiEnable() {
		return null != wifiManager && wifiManager.isWifiEnabled();
	}

	/**
	 * Rebuilt by every showAddDialog call; the polling thread reads it to decide whether to
	 * request the dialog.
	 */
	private CustomDialog addDialog;

	private void showAddDialog() {

		addDialog = new CustomDialog(this, R.style.CommonDialogStyle,
				R.layout.dialog_timer);
		addDialog.setCanceledOnTouchOutside(false);
		addDialog.setCancelable(true);
		addDialog.show();

		final TimerCountdownView timerCountdownView = (TimerCountdownView) addDialog.findViewById(R.id.dialog_timer_timer);
		final TextView tvTime = (TextView) addDialog.findViewById(R.id.dialog_timer_tv);
		tvTime.setTextColor(ContextCompat.getColor(this, R.color.login_button_background));
		// When the countdown runs out, a live activity whose dialog is still showing gets a
		// timeout toast; the dialog is closed and the Next button is shown as the way onward.
		timerCountdownView.setMaxTime(0.5);
		timerCountdownView.updateView();

		timerCountdownView.addCountdownTimerListener(new TimerCountdownView.CountdownTimerListener() {
			@Override
			public void onCountDown(String time) {
				tvTime.setText(time);
			}

			@Override
			public void onTimeArrive(boolean isOk) {
				if (isOk) {
					if (null == ConnDevWifiActivity.this
							|| ConnDevWifiActivity.this.isFinishing()) {
						return;
					}

					if (null == addDialog || !addDialog.isShowing()){
						return;
					}

					if (isAddDevice) {
						ToastUtil.showToast(ConnDevWifiActivity.this, getString(R.string.request_timeout));
					}else{
						ToastUtil.showToast(ConnDevWifiActivity.this, getString(R.string.request_timeout));
					}

					addDialog.dismiss();
					tvNext.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// 搜索设备
	private Handler searchAPHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Results that arrive after a device has been taken are ignored.
			if (isAddDevice) {
				return;
			}

			if (msg.what == ShakeManager.HANDLE_ID_SEARCH_RESULT) {
				// The payload must be JSON with "ip" and "DID"; a missing key makes getString
				// throw, and the exception is only logged.
				String res = msg.obj.toString();
				String did = "";

				if (TextUtils.isEmpty(res)) {
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(res);
					String ip = jsonObject.getString("ip");
					did = jsonObject.getString("DID");

					if (TextUtils.isEmpty(did) || TextUtils.isEmpty(ip)) {
						return;
					}

					if (!DIDUtils.isDid(did)) {
						return;
					}

					// A device that is already known stops the search and is marked as added and
					// existing. Outside cloud mode handling ends here; in cloud mode it still goes
					// through the checks below and getAPDevice.
					if (FList.getInstance().isLocalDevice(did)) {
						ShakeManager.getInstance().setSearchTime(0);
						ShakeManager.getInstance().stopShaking();
						curDid = did;
						refreshDeviceStatus(curDid);
						isAddDevice = true;

						isDeviceExist = true;

						if (!"cloud".equals(loginMode)) {
							ToastUtil.showToast(ConnDevWifiActivity.this,
									getString(R.string.dev_has_been_exist));
							return;
						}
					}

					// 20位DID的设备不添加
					if (did.length() == 20) {
						return;
					}

					// IP长度超过15位时不添加
					if (ip.length() > 15) {
						return;
					}

					curDid = did;

					getAPDevice(did);
				} catch (Exception e) {
					LogUtils.e("TAG", e.getMessage());
				}
			}
		}
	};

	private void getAPDevice(String did) {
		// Each branch adds the device to FList, using the stored credentials when a nickname was
		// saved, otherwise "admin", an empty password and the nickname from getDidNumber.
		if (isFinishing()) {
			return;
		}

		ShakeManager.getInstance().stopShaking();

		if ("local".equals(loginMode)) {
			String nickname = sp.getString(did + "nickname", "");
			if (TextUtils.isEmpty(nickname)) {
				String didNickname = DeviceAddNormalActivity
						.getDidNumber(did);
				DeviceInfo device = new DeviceInfo(
						0, did, "admin", "", didNickname);

				FList.getInstance().addNormal(device);
			} else {
				String username = sp.getString(did + "account", "");
				String password = sp.getString(did + "password", "");
				DeviceInfo device = new DeviceInfo(0, did, username,
						password, nickname);
				FList.getInstance().addNormal(device);
			}

			// All collected activities are finished before MainActivity starts, so the main screen
			// opens with the new DID.
			ActivityCollector.finishAll();

			// 跳转到主页面
			Intent intent2 = new Intent(ConnDevWifiActivity.this,
					MainActivity.class);
			intent2.putExtra("did", curDid);
			startActivity(intent2);
		} else if ("cloud".equals(loginMode)) {
			String nickname = sp.getString(did + "nickname", "");
			if (TextUtils.isEmpty(nickname)) {
				String didNickname = DeviceAddNormalActivity
						.getDidNumber(did);
				DeviceInfo device = new DeviceInfo(
						0, did, "admin", "", didNickname);
				FList.getInstance().addNormal(device);
			} else {
				String username = sp.getString(did + "account", "");
				String password = sp.getString(did + "password", "");
				DeviceInfo device = new DeviceInfo(0, did, username,
						password, nickname);
				FList.getInstance().addNormal(device);
			}

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("ap_did", did);
			// commit writes synchronously, so "ap_did" is stored before the status request goes
			// out.
			editor.commit();

			refreshDeviceStatus(curDid);

		} else {
			String username = "admin";
			String password = "";
			String nickname = sp.getString(did + "nickname", "");
			if (TextUtils.isEmpty(nickname)) {
				nickname = DeviceAddNormalActivity
						.getDidNumber(did);
			} else {
				username = sp.getString(did + "account", "");
				password = sp.getString(did + "password", "");
			}

			// In this branch the device is also stored in the database.
			new DatabaseManager(this).addDevice(nickname, did, username, password);
			ToastUtil.showToast(this,
					getString(R.string.add_new_device));
			DeviceInfo item = new DeviceInfo(0, did, username, password,
					nickname);
			FList.getInstance().addNormal(item);

			refreshDeviceStatus(did);
		}

		// Set after every branch, which stops polling, the repeated searches and further result
		// handling.
		isAddDevice = true;
	}

	private void refreshDeviceStatus(String did) {
		if (isFinishing()) {
			return;
		}

		// setPackage keeps this status request inside the app; the receiver here handles replies
		// with the RET action and a "status" extra.
		Intent mIntent = new Intent();
		mIntent.putExtra("DID", did);
		mIntent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
		mIntent.setPackage(MyApplication.app.getPackageName());
		MyApplication.app.sendBroadcast(mIntent);
	}



	@Override
	protected void onPause() {
		super.onPause();
		// Status replies that arrive while paused are dropped by the receiver.
		isResume = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
	}
}
