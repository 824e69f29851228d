/*
 * Lets the user choose which alerts (beep, notify, mail) fire for each exception event type of one
 * device, then save them. initData sends the exception query and shows a wait dialog with a
 * ten-second timeout. The receiver parses the reply into mException, wires the event-type spinner
 * and draws the ticks for position 0. Tapping a row toggles its tick image. Save copies the ticks
 * of the selected type back into mException through checkValue, builds the PUT body with
 * PutXMLString and sends it; a later ResponseStatus reply reports success or failure. Tick
 * visibility is the editing state, so mException must be loaded before saving or changing the
 * spinner.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.HVRChannelsActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.EXCEPTION;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

public class DeviceExceptionFragment extends BaseFragment implements
		View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

	private RelativeLayout layoutVoice, layoutFtp, layoutEmail;
	private Spinner spEventType;
	/**
	 * Visible means the alert is on for the selected event type; checkValue reads this visibility
	 * back when saving.
	 */
	private ImageView ivVoice, ivFtp, ivEmail;
	private Button btnSave;
	private int position;
	private DeviceInfo dev;
	private Dialog exitDialog;
	private int channelSize = 0;
	private String curChannel = "1";
	private static final String GET_EXCEPTION = "GET /System/Exception";
	private static final String PUT_EXCEPTION = "PUT /System/Exception";
	/**
	 * Matched with contains against the reply's XML label, so any label that contains "exception"
	 * counts as a query reply.
	 */
	private static final String GET_EXCEPTION_XML = "exception";
	/**
	 * Serves both as the path in the PUT request and as the text looked for in a ResponseStatus
	 * requestURL.
	 */
	private static final String PUT_EXCEPTION_XML = "/System/Exception";
	private EXCEPTION mException;
	private Activity mActivity;
	private static final int TIME_OUT = 0;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_exception, container, false);
		spEventType = (Spinner) view.findViewById(R.id.dev_exce_type);
		layoutVoice = (RelativeLayout) view
				.findViewById(R.id.dev_exce_voice_layout);
		layoutFtp = (RelativeLayout) view.findViewById(R.id.dev_exce_ftp_layout);
		layoutEmail = (RelativeLayout) view
				.findViewById(R.id.dev_exce_email_layout);
		ivVoice = (ImageView) view.findViewById(R.id.dev_exce_voice_iv);
		ivFtp = (ImageView) view.findViewById(R.id.dev_exce_ftp_iv);
		ivEmail = (ImageView) view.findViewById(R.id.dev_exce_email_iv);
		btnSave = (Button) view.findViewById(R.id.dev_exce_save);
		return view;
	}

	@Override
	protected void initData() {
		mActivity = getActivity();
		layoutVoice.setOnClickListener(this);
		layoutFtp.setOnClickListener(this);
		layoutEmail.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		regFilter();
		dev = FList.getInstance().get(position);
		channelSize = dev.getChannelSize();
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_EXCEPTION,
				GET_EXCEPTION);
		// The dialog is built once and reused for the load and for each save.
		if (exitDialog == null) {
			exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		// After 10000 ms exitRunable fires TIME_OUT only if no reply has closed the dialog.
		handler.postDelayed(exitRunable, 10000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each of the three rows toggles its own tick between visible and gone; nothing is sent
		// until save.
		case R.id.dev_exce_voice_layout:
			if (ivVoice.getVisibility() == View.VISIBLE) {
				ivVoice.setVisibility(View.GONE);
			} else {
				ivVoice.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.dev_exce_ftp_layout:
			if (ivFtp.getVisibility() == View.VISIBLE) {
				ivFtp.setVisibility(View.GONE);
			} else {
				ivFtp.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.dev_exce_email_layout:
			if (ivEmail.getVisibility() == View.VISIBLE) {
				ivEmail.setVisibility(View.GONE);
			} else {
				ivEmail.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.dev_exce_save:
			// checkValue must run first so mException holds the current ticks before the XML is
			// built. The command is "PUT", the path, a blank line (CRLF CRLF) and the XML body.
			checkValue();
			String xmlString = PutXMLString.getExceptionXml(mException,
					spEventType.getSelectedItemPosition());
			DevicesManage.getInstance().cmd902(dev.getDid(), "PUT "
					+ PUT_EXCEPTION_XML + "\r\n\r\n" + xmlString, PUT_EXCEPTION);
			exitDialog.show();
			// The old timeout is removed before a new one is posted, so only one ten-second check
			// is pending.
			handler.removeCallbacks(exitRunable);
			handler.postDelayed(exitRunable, 10000);
			break;
		}
	}

	/**
	 * The listener is set only after the data arrives. Each selection redraws the ticks from
	 * mException, so untoggled-but-unsaved changes to the previous type are discarded.
	 */
	private void initViewByData() {

		spEventType
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						resetExceptionIvs(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	/**
	 * Spinner position 1 maps to illegal access, 2 to broken line and 3 to disk full; any other
	 * value, including 0, maps to disk error. Only the exact string "true" shows a tick.
	 * checkValue uses the same mapping for 0 to 3.
	 */
	private void resetExceptionIvs(int position) {
		ivVoice.setVisibility(View.GONE);
		ivFtp.setVisibility(View.GONE);
		ivEmail.setVisibility(View.GONE);
		layoutEmail.setVisibility(View.VISIBLE);
		if (1 == position) {
			if ("true".equals(mException.IilegalAccess_BeepAlert)) {
				ivVoice.setVisibility(View.VISIBLE);
			}
			if ("true".equals(mException.IilegalAccess_Notify)) {
				ivFtp.setVisibility(View.VISIBLE);
			}
			if ("true".equals(mException.IilegalAccess_Mail)) {
				ivEmail.setVisibility(View.VISIBLE);
			}
		} else if (2 == position) {
			if ("true".equals(mException.Brokenline_BeepAlert)) {
				ivVoice.setVisibility(View.VISIBLE);
			}
			if ("true".equals(mException.Brokenline_Notify)) {
				ivFtp.setVisibility(View.VISIBLE);
			}
			if ("true".equals(mException.Brokenline_Mail)) {
				ivEmail.setVisibility(View.VISIBLE);
			}
			// For broken line the mail row is hidden, but its tick still mirrors Brokenline_Mail,
			// so checkValue writes the loaded value back unchanged.
			layoutEmail.setVisibility(View.GONE);
		} else if (3 == position) {
			if ("true".equals(mException.HddFull_BeepAlert)) {
				ivVoice.setVisibility(View.VISIBLE);
			}
			if ("true".equals(mException.HddFull_Notify)) {
				ivFtp.setVisibility(View.VISIBLE);
			}
			if ("true".equals(mException.HddFull_Mail)) {
				ivEmail.setVisibility(View.VISIBLE);
			}
		} else {
			if ("true".equals(mException.HddError_BeepAlert)) {
				ivVoice.setVisibility(View.VISIBLE);
			}
			if ("true".equals(mException.HddError_Notify)) {
				ivFtp.setVisibility(View.VISIBLE);
			}
			if ("true".equals(mException.HddError_Mail)) {
				ivEmail.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * On timeout, whether during the first load or a save, it shows a toast, closes the dialog and
	 * finishes the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TIME_OUT) {
				ToastUtil.showToast(mActivity,
						getString(R.string.request_timeout));
				exitDialog.dismiss();
				mActivity.finish();
			}
		}
	};

	/**
	 * Replies for other devices are ignored. A reply that fails checkInvalid closes the activity,
	 * and a reply whose label is null is dropped.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
				String result = intent
						.getStringExtra("http");
				String did = intent
						.getStringExtra("deviceId");
				if (did != null && did.equals(dev.getDid())) {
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
					if (str.contains(GET_EXCEPTION_XML)) {
						exitDialog.dismiss();
						// Only a 200 response with a body that parses loads the screen; any other
						// code, or a null parse, closes the activity.
						if (200 == HttpUtils.getResponseCode(result)) {
							mException = XmlUtils.parseException(HttpUtils
									.getResponseXML(result));
							if (mException != null) {
								initViewByData();
								// Draws the disk-error ticks for spinner position 0, the spinner's
								// starting selection.
								resetExceptionIvs(0);
							} else {
								ToastUtil.showToast(mActivity,
										getString(R.string.mirror_toast_unsupport));
								mActivity.finish();
							}
						} else {
							ToastUtil.showToast(mActivity,
									getString(R.string.mirror_toast_unsupport));
							mActivity.finish();
						}
					} else if (str.contains("ResponseStatus")) {
						exitDialog.dismiss();
						RESPONSESTATUS m = XmlUtils.parseResponse(HttpUtils
								.getResponseXML(result));
						// A statusCode of "0" counts as success; ResponseStatus replies for other
						// URLs only close the dialog.
						if (m.requestURL.contains(PUT_EXCEPTION_XML)) {
							if ("0".equals(m.statusCode)) {
								ToastUtil.showToast(mActivity,
										getString(R.string.modify_success));
							} else {
								ToastUtil.showToast(mActivity,
										getString(R.string.modify_error));
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private Runnable exitRunable = new Runnable() {
		@Override
		public void run() {
			if (exitDialog.isShowing()) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};

	/**
	 * From Android 13 (TIRAMISU) the receiver is registered as not exported, so other apps'
	 * broadcasts do not reach it.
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

	/**
	 * Writes "true" or "false" into the three mException fields of the selected type, based on
	 * tick visibility; a position above 3 changes nothing. For example, type 3 with only the voice
	 * tick shown sets HddFull_BeepAlert to "true" and HddFull_Notify and HddFull_Mail to "false".
	 */
	private void checkValue() {
		int eventType = spEventType.getSelectedItemPosition();
		if (eventType == 0) {
			if (ivVoice.getVisibility() == View.VISIBLE) {
				mException.HddError_BeepAlert = "true";
			} else {
				mException.HddError_BeepAlert = "false";
			}
			if (ivFtp.getVisibility() == View.VISIBLE) {
				mException.HddError_Notify = "true";
			} else {
				mException.HddError_Notify = "false";
			}
			if (ivEmail.getVisibility() == View.VISIBLE) {
				mException.HddError_Mail = "true";
			} else {
				mException.HddError_Mail = "false";
			}
		} else if (eventType == 1) {
			if (ivVoice.getVisibility() == View.VISIBLE) {
				mException.IilegalAccess_BeepAlert = "true";
			} else {
				mException.IilegalAccess_BeepAlert = "false";
			}
			if (ivFtp.getVisibility() == View.VISIBLE) {
				mException.IilegalAccess_Notify = "true";
			} else {
				mException.IilegalAccess_Notify = "false";
			}
			if (ivEmail.getVisibility() == View.VISIBLE) {
				mException.IilegalAccess_Mail = "true";
			} else {
				mException.IilegalAccess_Mail = "false";
			}
		} else if (eventType == 2) {
			if (ivVoice.getVisibility() == View.VISIBLE) {
				mException.Brokenline_BeepAlert = "true";
			} else {
				mException.Brokenline_BeepAlert = "false";
			}
			if (ivFtp.getVisibility() == View.VISIBLE) {
				mException.Brokenline_Notify = "true";
			} else {
				mException.Brokenline_Notify = "false";
			}
			if (ivEmail.getVisibility() == View.VISIBLE) {
				mException.Brokenline_Mail = "true";
			} else {
				mException.Brokenline_Mail = "false";
			}
		} else if (eventType == 3) {
			if (ivVoice.getVisibility() == View.VISIBLE) {
				mException.HddFull_BeepAlert = "true";
			} else {
				mException.HddFull_BeepAlert = "false";
			}
			if (ivFtp.getVisibility() == View.VISIBLE) {
				mException.HddFull_Notify = "true";
			} else {
				mException.HddFull_Notify = "false";
			}
			if (ivEmail.getVisibility() == View.VISIBLE) {
				mException.HddFull_Mail = "true";
			} else {
				mException.HddFull_Mail = "false";
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending timeout before the receiver is unregistered from the activity it was
		// registered on.
		handler.removeCallbacks(exitRunable);
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Opens the channel picker with the channel count and the 0-based current index; curChannel
	 * "2" sends index 1, under request code 1.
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
		// Unboxing the "channel" extra throws if it or the extras bundle is missing. Only a
		// positive channel is stored, 1-based, as a string.
		int channel = (int) b.get("channel");
		if (channel > 0) {
		    if (!curChannel.equals(channel + "")) {
			curChannel = channel + "";
		    }
		}
	    }
	}
}
