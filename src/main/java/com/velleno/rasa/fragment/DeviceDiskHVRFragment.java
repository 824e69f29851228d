/*
 * Shows the disk list of one device as a table. initData reads the device at the list position set
 * through setPosition, so setPosition has to be called before it. It then sends the disk query,
 * shows a wait dialog that cannot be cancelled and arms a ten-second timeout. The broadcast
 * receiver takes the HTTP reply, keeps it only if it is for this device and its XML label is
 * DiskList, parses it into mList and builds one table row per disk. The dialog, the timeout
 * runnable and the handler all share exitDialog. The save callback opens a channel picker, and
 * onActivityResult stores the chosen channel in curChannel.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.HVRChannelsActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.DISK;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.math.BigDecimal;
import java.util.List;

public class DeviceDiskHVRFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DeviceConfigActivity.OnSaveIVClickListener {

	private TableLayout layoutContent;
	private Button btnApply;
	private int position;
	private final int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int fillParent = ViewGroup.LayoutParams.FILL_PARENT;
	private DeviceInfo dev;
	private Dialog exitDialog;
	private List<DISK> mList;
	private int channelSize = 0;
	/**
	 * Holds a 1-based channel number as a string; callback turns it into a 0-based index, so "1"
	 * sends index 0.
	 */
	private String curChannel = "1";
	private static final String GET_DISK = "GET /Disk";
	private static final String PUT_DISK = "PUT /Disk";
	private Activity mActivity;
	private static final int TIME_OUT = 0;
	/**
	 * These are compared with exact equals against each disk's DiskStorageAttribute, so spelling
	 * and case must match the reply text as sent.
	 */
	private static final String DISK_STATUS_IDLE = "idle";
	private static final String DISK_STATUS_WRITTING = "writting";
	private static final String DISK_STATUS_READING = "reading";
	private static final String DISK_STATUS_EXCE = "diskexception";
	private static final String DISK_STATUS_ERROR = "diskerror";
	private static final String DISK_STATUS_READONLY = "readonly";
	private static final String DISK_STATUS_READWRITE = "readwrite";

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_dev_disk_hvr, container, false);
		layoutContent = (TableLayout) view.findViewById(R.id.dev_disk_layout);
		return view;
	}

	/**
	 * Handles the TIME_OUT message sent by exitRunable: it shows a timeout toast and closes the
	 * wait dialog but leaves the screen open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TIME_OUT) {
				ToastUtil.showToast(mActivity,
						getString(R.string.request_timeout));
				exitDialog.dismiss();
			}
		}
	};

	@Override
	protected void initData() {
		mActivity = getActivity();
		// The receiver is registered before the query is sent, so a reply cannot arrive before a
		// listener exists.
		regFilter();
		// position is 0 unless setPosition was called, which picks the first device in the list.
		dev = FList.getInstance().get(position);
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);
		channelSize = dev.getChannelSize();
		// The dialog is built once and reused on later calls.
		if (exitDialog == null) {
			exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		// After 10000 ms exitRunable checks whether the dialog is still showing; if a reply
		// already dismissed it, nothing happens.
		handler.postDelayed(exitRunable, 10000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Appends one row per disk, with six centred cells: 1-based index, type name, status text,
	 * total capacity, available capacity and an empty cell. Rows are added after whatever the
	 * table already holds.
	 */
	private void initTableLayout() {
		layoutContent.setStretchAllColumns(true);
		for (int i = 0; i < mList.size(); i++) {
			TableRow tableRow = new TableRow(mActivity);
			tableRow.setGravity(Gravity.CENTER);

			TextView tvIndex = new TextView(mActivity);
			TextView tvType = new TextView(mActivity);
			TextView tvStatus = new TextView(mActivity);
			TextView tvTotal = new TextView(mActivity);
			TextView tvUse = new TextView(mActivity);
			TextView tvSpace = new TextView(mActivity);

			tvIndex.setBackgroundResource(R.drawable.disk_bg);
			tvType.setBackgroundResource(R.drawable.disk_bg);
			tvStatus.setBackgroundResource(R.drawable.disk_bg);
			tvTotal.setBackgroundResource(R.drawable.disk_bg);
			tvUse.setBackgroundResource(R.drawable.disk_bg);
			tvSpace.setBackgroundResource(R.drawable.disk_bg);

			tvIndex.setGravity(Gravity.CENTER);
			tvType.setGravity(Gravity.CENTER);
			tvStatus.setGravity(Gravity.CENTER);
			tvTotal.setGravity(Gravity.CENTER);
			tvUse.setGravity(Gravity.CENTER);
			tvSpace.setGravity(Gravity.CENTER);

			tvIndex.setPadding(0, 10, 0, 10);
			tvType.setPadding(0, 10, 0, 10);
			tvStatus.setPadding(0, 10, 0, 10);
			tvTotal.setPadding(0, 10, 0, 10);
			tvUse.setPadding(0, 10, 0, 10);
			tvSpace.setPadding(0, 10, 0, 10);

			tvIndex.setText((i + 1) + "");
			tvType.setText(mList.get(i).DiskTypeName);
			String DiskStorageAttribute = mList.get(i).DiskStorageAttribute;
			// A status that matches none of the seven constants, or a null status, leaves the
			// status cell blank.
			if (DISK_STATUS_IDLE.equals(DiskStorageAttribute)) {
				tvStatus.setText(getString(R.string.channel_status_disabled));
			} else if (DISK_STATUS_WRITTING.equals(DiskStorageAttribute)) {
				tvStatus.setText(getString(R.string.dev_sdcard_writting));
			} else if (DISK_STATUS_READING.equals(DiskStorageAttribute)) {
				tvStatus.setText(getString(R.string.dev_sdcard_reading));
			} else if (DISK_STATUS_EXCE.equals(DiskStorageAttribute)) {
				tvStatus.setText(getString(R.string.dev_sdcard_exception));
			} else if (DISK_STATUS_ERROR.equals(DiskStorageAttribute)) {
				tvStatus.setText(getString(R.string.push_Device_Disk_Error));
			} else if (DISK_STATUS_READONLY.equals(DiskStorageAttribute)) {
				tvStatus.setText(getString(R.string.sdcard_set_status_ro));
			} else if (DISK_STATUS_READWRITE.equals(DiskStorageAttribute)) {
				tvStatus.setText(getString(R.string.sdcard_set_status_rw));
			}
			// The capacity string is divided by 1024 and rounded half-up to one decimal; "500000"
			// gives 488.28125, shown as 488.3. A null or non-numeric value throws here.
			double total = Double.parseDouble(mList.get(i).TotalCapacity) / 1024;
			BigDecimal b1 = new BigDecimal(total);
			total = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			tvTotal.setText(total + "");
			// The fifth column shows AvailableCapacity, worked out the same way as the total.
			total = Double.parseDouble(mList.get(i).AvailableCapacity) / 1024;
			b1 = new BigDecimal(total);
			total = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			tvUse.setText(total + "");
			tvSpace.setText("");

			tableRow.addView(tvIndex);
			tableRow.addView(tvType);
			tableRow.addView(tvStatus);
			tableRow.addView(tvTotal);
			tableRow.addView(tvUse);
			tableRow.addView(tvSpace);

			layoutContent.addView(tableRow, new TableLayout.LayoutParams(
					fillParent, wrapContent));
		}
	}

	/**
	 * Listens on the activity for the config-reply action; from Android 13 (TIRAMISU) the receiver
	 * is registered as not exported, so broadcasts from other apps do not reach it.
	 */
	private void regFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(receiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(receiver, intentFilter);
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending timeout and any queued TIME_OUT message, so neither touches the
		// dialog after the fragment is destroyed.
		handler.removeCallbacks(exitRunable);
		handler.removeMessages(TIME_OUT);
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Replies with a missing deviceId or another device's id are ignored. A reply that fails
	 * HttpUtils.checkInvalid closes the whole screen, and a valid one whose XML label is not
	 * DiskList is dropped.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
				// The wait dialog closes on any broadcast with this action, before the device id
				// is checked.
				exitDialog.dismiss();
				String result = intent
						.getStringExtra("http");
				String did = intent
						.getStringExtra("deviceId");
				if (did != null && did.equals(dev.getDid())) {
					LogUtils.e("dev_", "disk hvr:" + result);
					if (!HttpUtils.checkInvalid(result)) {
						exitDialog.dismiss();
						ToastUtil.showToast(mActivity,
								getString(R.string.mirror_toast_unsupport));
						mActivity.finish();
						return;
					}
					String xml = HttpUtils.getResponseXML(result);
					String str = HttpUtils.getHttpXmlInfo(xml);
					if (str == null) {
						return;
					}
					if ("DiskList".equals(str)) {
						// Parses the same response body again; a null list leaves the table
						// unchanged.
						mList = XmlUtils
								.parseDiskList(HttpUtils
										.getResponseXML(result));
						if (mList != null) {
							initTableLayout();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends TIME_OUT only while the dialog is still up, that is, when no reply has arrived.
	 */
	private Runnable exitRunable = new Runnable() {
		@Override
		public void run() {
			if (exitDialog.isShowing())
				handler.sendEmptyMessage(TIME_OUT);

		}
	};

	/**
	 * Opens the channel picker with the channel count as a string and the current channel as a
	 * 0-based index; curChannel "3" sends index 2. Request code 1 ties the result to
	 * onActivityResult.
	 */
	@Override
	public void callback() {
		Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
		intent.putExtra("channelSize", channelSize + "");
		int index = Integer.parseInt(curChannel) - 1;
		intent.putExtra("index", index);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			Bundle b = data.getExtras();
			// The cast unboxes the "channel" extra, so a missing extra or missing extras bundle
			// throws. Only a positive channel replaces curChannel, which is stored 1-based as a
			// string.
			int channel = (int) b.get("channel");
			if (channel > 0) {
				if (!curChannel.equals(channel + "")) {
					curChannel = channel + "";
				}
			}
		}
	}
}
