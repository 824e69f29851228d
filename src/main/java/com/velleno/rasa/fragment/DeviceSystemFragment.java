/*
 * Runs system commands on one device taken from FList by position: factory reset, clearing the
 * configuration, remote reboot, clearing alarms and switching to AP mode. After the user confirms
 * an action, it sends a command through DevicesManage, shows a waiting dialog that cannot be
 * cancelled, and starts a 10-second runnable. If the dialog is still showing when the runnable
 * fires, it posts TIME_OUT to the handler, which shows a timeout toast. Replies come back as
 * broadcasts to a receiver that is registered in initData and unregistered in onDestroy.
 * setPosition and setTag must be called before initData, because initData reads both.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

/**
 * 设备系统操作：恢复出厂、清空配置、远程重启、清除告警、进入AP模式
 */

public class DeviceSystemFragment extends BaseFragment implements View.OnClickListener {

	private Button btnFactory, btnDefault, btnReboot, btnClear, btnAP;

	private Activity mActivity;

	/**
	 * Device resolved in initData. Every command is sent with its did, and HTTP replies whose
	 * deviceId differs from it are ignored.
	 */
	private DeviceInfo dev;
	/**
	 * Shared waiting dialog, created once in initData. Each command shows it, and a reply or the
	 * timeout dismisses it. The runnable checks isShowing to tell whether a reply has already come
	 * back.
	 */
	private Dialog defaultDialog;
	/**
	 * Index into FList, set through setPosition before initData runs.
	 */
	private int position;
	private boolean ipc = true;
	private LinearLayout ll_sys;

	/**
	 * Chooses the layout in initData. True hides the reboot and alarm-clear buttons, while false
	 * hides the ll_sys block and the alarm-clear button.
	 */
	private boolean tag = false;

	/**
	 * Full request lines passed to cmd902. The same string is used as both of its arguments.
	 */
	private static final String PUT_REBOOT = "PUT /System/Reboot";
	private static final String PUT_DEFAULT = "PUT /System/FactoryDefault";
	private static final String PUT_RESET = "PUT /System/FactoryDefaultV2";
	private static final String PUT_ALARM_CLEAR = "PUT /System/1/RemoteAlarmOutClear/0";

	/**
	 * Path fragments that are matched with contains against the requestURL of a parsed HTTP reply.
	 */
	private static final String PUT_REBOOT_XML = "/System/Reboot";
	private static final String PUT_DEFAULT_XML = "/System/FactoryDefault";
	private static final String PUT_RESET_XML = "/System/FactoryDefaultV2";
	private static final String PUT_ALARM_CLEAR_XML = "/RemoteAlarmOutClear/";
	/**
	 * The only message code the handler acts on; the runnable sends it.
	 */
	private static final int TIME_OUT = 0;
	/**
	 * Values of the "result" extra. need_reboot is reported as success for a factory reset.
	 */
	private static final String RESUME_OK = "ok";
	private static final String RESUME_NEED_REBOOT = "need_reboot";

	/**
	 * 超时处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TIME_OUT:
					// Shows the timeout toast. The isShowing check skips the dismiss if a reply
					// already closed the dialog after the runnable queued this message.
					ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
					if (defaultDialog.isShowing()) {
						defaultDialog.dismiss();
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Dispatches on the broadcast action. Each branch closes the waiting dialog and reports the
	 * outcome with a toast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read once for every action. The HTTP branch ignores it and uses the parsed
			// statusCode instead.
			String result = intent.getStringExtra("result");
			String action = intent.getAction();
			switch (action) {
				case "com.welteren.gcd10000.RET_REMOTE_REBOOT":
					if (defaultDialog != null) {
						defaultDialog.dismiss();
					}
					if (RESUME_OK.equals(result)) {
						ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
					} else {
						ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_error));
					}
					break;
				case "com.welteren.gcd10000.RET_RESUME_FACTORY":
					if (defaultDialog != null) {
						defaultDialog.dismiss();
					}
					if (RESUME_OK.equals(result)) {
						ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
					} else if (RESUME_NEED_REBOOT.equals(result)) {
						ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
					} else {
						ToastUtil.showToast(mActivity, getString(R.string.dev_resume_error));
					}
					break;
				case "com.welteren.gcd10000.RET_ENTER_AP_MODE":
					defaultDialog.dismiss();
					if (RESUME_OK.equals(result)) {
						ToastUtil.showToast(mActivity, getString(R.string.enter_ap_mode_successfully));
					} else {
						ToastUtil.showToast(mActivity, getString(R.string.enter_ap_mode_failed));
					}
					break;
				// Reply to the getNetcardInfo query that initData sends for single-channel
				// devices. It closes the dialog that initData showed.
				case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
					defaultDialog.dismiss();
					if (RESUME_OK.equals(result)) {
						// 主网卡类型
						String netcardType = intent.getStringExtra("netcardType");
						// 当前是否是ap模式
						String apMode = intent.getStringExtra("apMode");
						// AP表示在ap模式中，wifi表示在wifi模式中，其它表示未知
						if (apMode.equals("AP")) { //如果是AP模式
						} else if (apMode.equals("unknown")) { //如果是未知模式
						} else { //如果是wifi模式
						}
					}
					break;
				case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
					String http = intent.getStringExtra("http");
					String tag = intent.getStringExtra("tag");

					String did = intent.getStringExtra("deviceId");
					// Config replies are broadcast for any device, so replies for another device
					// return early and leave the dialog untouched.
					if (did == null || !did.equals(dev.getDid())) {
						return;
					}

					// A non-200 code closes the dialog with no toast. A reply that does not parse
					// returns early, so the dialog stays open until the timeout fires.
					int resp = HttpUtils.getResponseCode(http);
					if (200 == resp) {
						String xml = HttpUtils.getResponseXML(http);

						RESPONSESTATUS response = XmlUtils.parseResponse(xml);
						if (response == null) {
							return;
						}

						// The reset check must come first: "/System/FactoryDefaultV2" contains
						// "/System/FactoryDefault", so a reset reply would otherwise be reported
						// as a configuration clear.
						if (response.requestURL.contains(PUT_RESET_XML)) { //初始化
							defaultDialog.dismiss();
							if ("0".equals(response.statusCode)) {
								ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
							} else {
								ToastUtil.showToast(mActivity, getString(R.string.dev_resume_error));
							}
						} else if (response.requestURL.contains(PUT_DEFAULT_XML)) {//清空
							defaultDialog.dismiss();

							if ("0".equals(response.statusCode)) {
								ToastUtil.showToast(mActivity, getString(R.string.dev_resume_default_succ));
							} else {
								ToastUtil.showToast(mActivity, getString(R.string.dev_resume_default_error));
							}

						} else if (response.requestURL.contains(PUT_REBOOT_XML)) {//重启
							defaultDialog.dismiss();
							if ("0".equals(response.statusCode)) {
								ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
							} else {
								// A nonzero reboot status retries through remoteReboot. Its result
								// arrives later as RET_REMOTE_REBOOT and is shown by that branch.
								DevicesManage.getInstance().remoteReboot(dev.getDid());
							}
						} else if (response.requestURL.contains(PUT_ALARM_CLEAR_XML)) {//删除告警
							defaultDialog.dismiss();
							if ("0".equals(response.statusCode)) {
								ToastUtil.showToast(mActivity, getString(R.string.dev_cleanAlarm_default_succ));
							} else {
								ToastUtil.showToast(mActivity, getString(R.string.dev_cleanAlarm_default_error));
							}
						}
					} else {
						defaultDialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout and caches its views. Listeners and visibility are set later in
		// initData, once the device is known.
		View v = inflater.inflate(R.layout.fragment_dev_system, container, false);
		btnFactory = (Button) v.findViewById(R.id.frag_dev_info_resume_factory);
		btnDefault = (Button) v.findViewById(R.id.frag_dev_info_resume_default);
		btnReboot = (Button) v.findViewById(R.id.frag_dev_info_remote_reboot);
		btnClear = (Button) v.findViewById(R.id.frag_dev_info_alarm_clear);
		btnAP = (Button) v.findViewById(R.id.frag_dev_info_ap);
		ll_sys = (LinearLayout) v.findViewById(R.id.ll_sys);
		return v;
	}

	@Override
	protected void initData() {
		// Cached before regFilter and dialog creation, both of which need a context.
		mActivity = getActivity();
		btnFactory.setOnClickListener(this);
		btnDefault.setOnClickListener(this);
		btnReboot.setOnClickListener(this);
		btnAP.setOnClickListener(this);

		// Position must already hold a valid FList index for dev to resolve.
		dev = FList.getInstance().get(position);

		// Registered before any command is sent, so early replies are not missed.
		regFilter();

		if (defaultDialog == null) {
			defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			defaultDialog.setContentView(R.layout.dialog_layout);
			defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			// Not cancelable, so only a reply, the timeout or onDestroy closes it.
			defaultDialog.setCancelable(false);
		}

		// For a device with more than one channel, say 4, the alarm-clear button gets its
		// listener. With one channel, the network info is queried at once, behind the waiting
		// dialog and the 10-second timer.
		if (dev.getChannelSize() > 1) {
			btnClear.setVisibility(View.VISIBLE);
			btnClear.setOnClickListener(this);
		} else {
			DevicesManage.getInstance().getNetcardInfo(dev.getDid());
			handler.postDelayed(runnable, 10000);
			defaultDialog.show();
		}

		// Runs after the channel check, so btnClear ends up hidden in both branches.
		if (tag) {
			btnReboot.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
		} else {
			ll_sys.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
		}

		// A single-channel device always shows reboot. For example, tag = true with channelSize 1
		// hides reboot at 232 and shows it again here.
		if (dev.getChannelSize() == 1) {
			btnReboot.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case asks for confirmation first. On OK it sends the command, clears any pending
		// timer so an earlier one cannot close the new wait early, restarts the 10 seconds and
		// shows the dialog.
		switch (v.getId()) {
			case R.id.frag_dev_info_resume_factory://恢复出厂设置
				new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dev_resume_confirm)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						DevicesManage.getInstance().cmd902(dev.getDid(), PUT_RESET, PUT_RESET);
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 10000);
						defaultDialog.show();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).show();
				break;
			case R.id.frag_dev_info_resume_default://清空配置
				new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dev_default_confirm)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						DevicesManage.getInstance().cmd902(dev.getDid(), PUT_DEFAULT, PUT_DEFAULT);
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 10000);
						defaultDialog.show();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).show();
				break;
			case R.id.frag_dev_info_remote_reboot://重启设备
				new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dev_reboot_confirm)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						DevicesManage.getInstance().cmd902(dev.getDid(), PUT_REBOOT, PUT_REBOOT);
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 10000);
						defaultDialog.show();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).show();
				break;
			case R.id.frag_dev_info_ap:
				// The dialog and timer start before enterAPMode. The outcome arrives as
				// RET_ENTER_AP_MODE.
				new AlertDialog.Builder(mActivity).setMessage(getText(R.string.tips_switch_ap_confirm)).setTitle(getText(R.string.tips_ap_setting)).setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.removeCallbacks(runnable);//移除
						handler.postDelayed(runnable, 10000);//添加
						defaultDialog.show();
						DevicesManage.getInstance().enterAPMode(dev.getDid());
					}
				}).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			case R.id.frag_dev_info_alarm_clear://清空告警
				new AlertDialog.Builder(mActivity).setTitle(getString(R.string.dev_cleanAlarm_confirm)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						DevicesManage.getInstance().cmd902(dev.getDid(), PUT_ALARM_CLEAR, PUT_ALARM_CLEAR);
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 10000);
						defaultDialog.show();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).show();
				break;
			default:
				break;
		}
	}

	/**
	 * Covers the five reply actions that the receiver handles. onDestroy undoes this registration.
	 */
	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		filter.addAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
		filter.addAction("com.welteren.gcd10000.RET_RESUME_FACTORY");
		filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
		filter.addAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
		mActivity.registerReceiver(receiver, filter);
	}

	/**
	 * Must be called before initData, which reads position once.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both the pending runnable and any queued TIME_OUT, so neither fires after
		// destruction.
		handler.removeCallbacks(runnable);
		handler.removeMessages(TIME_OUT);
		if (defaultDialog != null && defaultDialog.isShowing()) {
			defaultDialog.dismiss();
		}
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Fires 10 seconds after a command or query. It sends TIME_OUT only while the dialog is still
	 * showing, that is, when no reply has closed it yet.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (defaultDialog.isShowing()) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};

	/**
	 * Must be called before initData for the chosen layout to apply.
	 */
	public void setTag(boolean tag) {
		this.tag = tag;
	}
}
