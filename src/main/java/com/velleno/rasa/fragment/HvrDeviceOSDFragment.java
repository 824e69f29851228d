/*
 * Shows and edits the on-screen display settings of one channel of a device: a name text, the name
 * and time positions, and their enable switches. The device is picked from FList by the index
 * given to setPosition, which must be called before initData. Reading the settings (in initData
 * and after a channel is picked in HVRChannelsActivity) and writing them (from Apply) all follow
 * the same steps. Each request goes through DevicesManage.cmd902, the non-cancelable wait dialog
 * is shown, and a 10-second timer is armed that closes the activity if the dialog is still up.
 * Replies come back as broadcasts, filtered by device id. OSD data fills the fields, and a
 * ResponseStatus for the OSD write shows success or failure.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.HVRChannelsActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.OSD;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.SwitchButton;

public class HvrDeviceOSDFragment extends BaseFragment implements View.OnClickListener,
          DeviceConfigActivity.OnSaveIVClickListener,CompoundButton.OnCheckedChangeListener{

	private EditText etName;
	private EditText etNameX;
	private EditText etNameY;
	private EditText etTimeX;
	private EditText etTimeY;
	private SwitchButton sbName;
	private SwitchButton sbTime;
	private Activity mActivity;
	private DeviceInfo dev;
	private int position;
	private Button btnApply;
	private Dialog exitDialog;
	private int channelSize = 0;
	private String curChannel = "1";
	/**
	 * GET_OSD and PUT_OSD are passed as the third cmd902 argument for every channel, while the
	 * request text itself carries the real channel number.
	 */
	private static final String GET_OSD = "GET /Pictures/1/OSD";
	private static final String PUT_OSD = "PUT /Pictures/1/OSD";
	/**
	 * Substrings matched against the reply: "OSD" marks a settings reply and "/OSD" marks the
	 * request URL of a write's status reply.
	 */
	private static final String GET_OSD_XML = "OSD";
	private static final String PUT_OSD_XML = "/OSD";
	private static final int TIME_OUT = 0;

	/**
	 * Turns the TIME_OUT message into a toast, dismisses the wait dialog and finishes the host
	 * activity, so an unanswered request never leaves the user stuck behind the non-cancelable
	 * dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TIME_OUT) {
				ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
				exitDialog.dismiss();
				mActivity.finish();
			}
		}
	};


	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hvr_dev_osd, container, false);
		etName = (EditText) view.findViewById(R.id.frag_dev_osd_name);
		etNameX = (EditText) view.findViewById(R.id.frag_dev_osd_namex);
		etNameY = (EditText) view.findViewById(R.id.frag_dev_osd_namey);
		etTimeX = (EditText) view.findViewById(R.id.frag_dev_osd_timex);
		etTimeY = (EditText) view.findViewById(R.id.frag_dev_osd_timey);
		btnApply = (Button) view.findViewById(R.id.frag_dev_osd_apply);
		sbName = (SwitchButton) view.findViewById(R.id.frag_dev_osd_name_enable);
		sbTime = (SwitchButton) view.findViewById(R.id.frag_dev_osd_time_enable);
		return view;
	}

	@Override
    protected void initData() {
		mActivity = getActivity();
		btnApply.setOnClickListener(this);
		sbName.setOnCheckedChangeListener(this);
		sbTime.setOnCheckedChangeListener(this);
		regFilter();
		
		// Without a setPosition call, position is 0 and the first FList entry is used.
		dev = FList.getInstance().get(position);
		channelSize = dev.getChannelSize();
		
		// With the default channel this sends "GET /Pictures/1/OSD".
		String getOsd = "GET /Pictures/" + curChannel + "/OSD";
		DevicesManage.getInstance().cmd902(dev.getDid(),getOsd,GET_OSD);

		// The dialog is built once and reused for every later request, and it cannot be cancelled,
		// so it stays up until a reply or the timeout dismisses it.
		if (exitDialog == null) {
			exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		handler.postDelayed(exitRunable, 10 * 1000);
	}

	/**
	 * Fires only while the dialog is showing; every handled reply dismisses it first, so a timely
	 * answer makes this a no-op.
	 */
	private Runnable exitRunable = new Runnable() {
		@Override
		public void run() {
			if (exitDialog.isShowing()) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};


	@Override
	public void callback() {
		Intent channelIntent = new Intent(mActivity, HVRChannelsActivity.class);
		channelIntent.putExtra("channelSize",channelSize+"");
		channelIntent.putExtra("index",Integer.parseInt(curChannel)-1);
		startActivityForResult(channelIntent,1);
	}
	/**
	 * 监听被启动的Activity返回的参数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data!=null) {
			Bundle bundle = data.getExtras();
			Integer channelNo = (Integer) bundle.get("channel");
			// Only a positive channel different from the current one triggers a reload; picking 2
			// while on "1" sets curChannel to "2" and sends "GET /Pictures/2/OSD".
			if (channelNo > 0 && !curChannel.equals(channelNo + "")){
				curChannel = channelNo + "";
				
				String getOsd = "GET /Pictures/" + curChannel + "/OSD";
				DevicesManage.getInstance().cmd902(dev.getDid(),getOsd,GET_OSD);
				
				exitDialog.show();
				// Drops the earlier timer so it cannot fire partway through the new wait.
				handler.removeCallbacks(exitRunable);
				handler.postDelayed(exitRunable, 10 * 1000);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_dev_osd_apply:
			checkValue();
			break;
		}
	}

	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		// Registered on the activity so replies arrive while the fragment is alive; onDestroy
		// unregisters it.
		mActivity.registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
				String value = intent.getStringExtra("http");
				intent.getStringExtra("tag");
				String deviceId = intent.getStringExtra("deviceId");
				// Replies for other devices are ignored and leave the dialog and timer as they
				// are.
				if (deviceId == null || !deviceId.equals(dev.getDid())) {
					return;
				}
				// A reply that fails the check is treated as unsupported: the dialog is dismissed
				// and the screen closes.
				if (!HttpUtils.checkInvalid(value)) {
					exitDialog.dismiss();
					ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
					mActivity.finish();
					return;
				}
				String http = HttpUtils.getResponseXML(value);
				String flag = HttpUtils.getHttpXmlInfo(http);
				// A reply with no recognizable flag is dropped without dismissing the dialog, so
				// the timeout still applies.
				if (flag == null) {
					return;
				}
				// Checked before "ResponseStatus", so a flag containing both strings is handled as
				// settings data.
				if (flag.contains(GET_OSD_XML)) {
					exitDialog.dismiss();
					OSD osd = XmlUtils.parseOSD(HttpUtils.getResponseXML(value));
					if (osd != null) {
						etName.setText(osd.displayName.name+"");
						etNameX.setText(osd.displayName.posX+"");
						etNameY.setText(osd.displayName.posY+"");
						// Each switch follows the reply: "true" turns it on, any other value
						// turns it off.
						sbName.setChecked("true".equals(osd.displayName.enable));
						etTimeX.setText(osd.displayTime.posX+"");
						etTimeY.setText(osd.displayTime.posY+"");
						sbTime.setChecked("true".equals(osd.displayTime.enable));
					} else {
						ToastUtil.showToast(mActivity
								, getString(R.string.mirror_toast_unsupport));
						mActivity.finish();
					}
				} else if (flag.contains("ResponseStatus")) {
					RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(value));
					// Only status replies for an OSD write are acted on; other status replies
					// leave the dialog showing until the timeout. A statusCode of "0" counts as
					// success.
					if (response.requestURL.contains(PUT_OSD_XML)) {
						exitDialog.dismiss();
						if ("0".equals(response.statusCode)) {
							ToastUtil.showToast(mActivity, getString(R.string.modify_success));
						} else {
							ToastUtil.showToast(mActivity, getString(R.string.modify_error));
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Index into FList; initData reads it.
	 */
	public void setPosition(int position) {
		this.position = position;
	}


	/**
	 * Builds the XML body from positional format arguments %1$ to %7$, each passed through
	 * HttpUtils.defaultValue first; the caller is expected to pass the name already HTML-encoded.
	 */
	private String requestXmlString(String enable1, int posX1, int posY1, 
			String name, String enable2, int posX2, int posY2) {
		return String.format("<OSD Version=\"1.0\">\n<DisplayName Version=\"1.0\">\n   <Enable>%1$s</Enable>\n   <PosX>%2$d</PosX>\n   <PosY>%3$d</PosY>\n   <Name>%4$s</Name>\n</DisplayName>\n<DisplayTime Version=\"1.0\">\n   <Enable>%5$s</Enable>\n   <PosX>%6$d</PosX>\n   <PosY>%7$d</PosY>\n   </DisplayTime>\n   </OSD>\n",
				HttpUtils.defaultValue(enable1),
				HttpUtils.defaultValue(posX1),
				HttpUtils.defaultValue(posY1),
				HttpUtils.defaultValue(name),
				HttpUtils.defaultValue(enable2),
				HttpUtils.defaultValue(posX2),
				HttpUtils.defaultValue(posY2));

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Empty position fields count as 0. Positions are checked only from above: X over 703 or Y
	 * over 505 shows param_error, and the first failing check stops the send.
	 */
	private void checkValue() {
		String enable1 = sbName.isChecked() ? "true" : "false";
		String enable2 = sbTime.isChecked() ? "true" : "false";
		int posX1 = etNameX.getText().toString().length() == 0 ? 0
				: Integer.parseInt(etNameX.getText().toString());
		int posY1 = etNameY.getText().toString().length() == 0 ? 0
				: Integer.parseInt(etNameY.getText().toString());
		int posX2 = etTimeX.getText().toString().length() == 0 ? 0
				: Integer.parseInt(etTimeX.getText().toString());
		int posY2 = etTimeY.getText().toString().length() == 0 ? 0
				: Integer.parseInt(etTimeY.getText().toString());
		if (posX1 > 703) {
			ToastUtil.showToast(mActivity, getString(R.string.param_error));
			return;
		}
		if (posY1 > 505) {
			ToastUtil.showToast(mActivity, getString(R.string.param_error));
			return;
		}
		if (posX2 > 703) {
			ToastUtil.showToast(mActivity, getString(R.string.param_error));
			return;
		}
		if (posY2 > 505) {
			ToastUtil.showToast(mActivity, getString(R.string.param_error));
			return;
		}
		// The length limit is applied to trimmed text, yet the untrimmed text is sent, so "  abc
		// " passes and keeps its spaces.
		if (etName.getText().toString().trim().length()>10){
			ToastUtil.showToast(mActivity, getString(R.string.osd_name_too_long));
			return;
		}
		// The request is a request line, a blank line, then the XML, e.g. "PUT
		// /Pictures/2/OSD\r\n\r\n<OSD ...>"; the name is HTML-encoded so characters like & or < do
		// not break the XML.
		String xmlString = "PUT /Pictures/"+curChannel+"/OSD" + "\r\n\r\n"
				+ requestXmlString(enable1, posX1, posY1, 
						TextUtils.htmlEncode(etName.getText().toString()), enable2, posX2, posY2);
		DevicesManage.getInstance().cmd902(dev.getDid(),xmlString,PUT_OSD);

		// A write uses the same wait dialog and restarted 10-second timer as a read.
		exitDialog.show();
		handler.removeCallbacks(exitRunable);
		handler.postDelayed(exitRunable, 10 * 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes a pending timeout so it cannot finish the activity after this fragment is gone.
		handler.removeCallbacksAndMessages(null);
		if (exitDialog != null)
			exitDialog.dismiss();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
}
