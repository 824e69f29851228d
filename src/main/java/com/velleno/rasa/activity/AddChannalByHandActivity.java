/*
 * Shows a form for adding a channel to a device by hand, checks the input and sends it as a JSON
 * array of one object to DevicesManage.setChanelList for the device id from the launching intent.
 * Picking TUTK, ZWP2P or P6S in the popup list calls lockUnlock, which switches between the uid
 * row and the IP/port row and freezes the hidden fields with input filters. Saving shows a waiting
 * dialog through the handler. The result comes back as a SET_FRONT_DEVICE_LIST broadcast, which
 * closes the dialog and finishes on "ok" or shows an error, while a 5 or 10 second timer reports a
 * timeout if the dialog is still showing. The receiver is registered in initDatas and unregistered
 * in onDestroy.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddChannalByHandActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backBtn, keepBtn;
	private TextView mTitle;
	private Dialog exitDialog;
	
	/**
	 * In uid mode the uid field is validated; in IP mode the IP and port fields are, and the user
	 * name is required in both.
	 */
	private EditText edtNickName, edtUID, edtIP, edtPort, edtUserName,
			edtSecurityCode;
	/**
	 * edts holds the chosen protocol name and drives validation and the timeout length. The text
	 * of mode is read on save but replaced by "uid" or "ip" for each of the three protocols.
	 */
	private TextView mode,edts;
	private Context mContext;
	/**
	 * ch comes from the "ch" extra and becomes the "ch" JSON field, "0" when absent. did comes
	 * from "mydid", is the target of setChanelList and must differ from the entered uid.
	 */
	private String ch, did;

	public static final int RESULT_CODE_CAMERA_ADD_BY_HAND = 10007;
	public static final String TUTK = "TUTK";
	public static final String ZWP2P = "ZWP2P";
	public static final String P6S = "P6S";

	private List<String> edts_list;
	private SpinerPopWindow<String> mSpinerPopWindow_edts;
	private LinearLayout liner_uid, liner_ip;
	private TextView textViewtxtDID;
	private final static int SEARCH_PREPARE = 100;
	private final static int SEARCH_FINISHED = 120;
	/**
	 * True means IP mode (P6S), false means uid mode (TUTK or ZWP2P). It mirrors the last
	 * lockUnlock call and chooses the validation branch on save.
	 */
	private boolean value = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_channal_by_hand);
		initViews();
		initDatas();
        initSpiner();
        setUID();

	}
	/**
	 * Prefills the form from the intent. A "did" extra of exactly 20 characters selects TUTK, a
	 * shorter one such as 17 characters selects ZWP2P, and a longer one is only shown in a toast.
	 * When a did is applied, the "UID" and "IP" extras are ignored.
	 */
	private void setUID(){
		int ok = 0;
		Intent intent = getIntent();
		if (intent != null){
			String dids = intent.getStringExtra("did");
			if (dids != null){
				if (dids.length() == 20){
					edtUID.setText(dids);
					edts.setText(TUTK);
					ok = 1;
				} else if (dids.length() >= 20){
					Toast.makeText(this, "" + dids, Toast.LENGTH_LONG).show();
				}else {
					edtUID.setText(dids);
					edts.setText(ZWP2P);
					ok = 1;
				}
			}
		}
		if (ok == 1){
			return;
		}
		if (getIntent() != null){
			String uid = getIntent().getStringExtra("UID");
			String ip = getIntent().getStringExtra("IP");
			if (uid != null){
				if (uid.length() <= 20){
					edtUID.setText(uid);
					// In uid mode the IP field's filter drops every non-empty insertion, including
					// setText, so the filters are cleared first and then reinstalled by
					// lockUnlock.
					edtIP.setFilters(new InputFilter[0]);
					edtIP.setText(ip);
					lockUnlock(value);
				} else {
					Toast.makeText(this, uid + " " + ip, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
  /**
   * The list order TUTK, ZWP2P, P6S gives the positions that onItemClick looks up.
   */
  private void initSpiner(){
	   	edts_list = new ArrayList<String>();
	   	edts_list.add(TUTK);
	   	edts_list.add(ZWP2P);
	   	edts_list.add(P6S);
	   	
		edts.setOnClickListener(clickListener);
		mSpinerPopWindow_edts = new SpinerPopWindow<String>(this,
				edts_list, itemClickListener_edts);
		mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);

  }
  
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.edts:
				// The dropdown matches the width of edts, and its arrow flips to up here and back
				// to down in the dismiss listener.
				mSpinerPopWindow_edts.setWidth(edts.getWidth());
				mSpinerPopWindow_edts.showAsDropDown(edts);
				setTextImage_edts(R.drawable.icon_up);
				break;
			}

		}
	};

	private AdapterView.OnItemClickListener itemClickListener_edts = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mSpinerPopWindow_edts.dismiss();
			// TUTK and ZWP2P switch to uid mode and P6S to IP mode, which also resets the port to
			// "6060".
			edts.setText(edts_list.get(position));
			//TUTK ZWP2P 连接模式
			if (edts.getText().toString().trim().equals(TUTK) || edts.getText().toString().trim().equals(ZWP2P)) {
				value = false;
				lockUnlock(value);
			}
			if (edts.getText().toString().trim().equals(TUTK)) {
				textViewtxtDID.setText(getString(R.string.DID));
			} else if (edts.getText().toString().trim().equals(ZWP2P)) {
				textViewtxtDID.setText(getString(R.string.DID));
			}
			//IP 连接模式
			if (edts.getText().toString().trim().equals(P6S)) {
				value = true;
				lockUnlock(value);
			}

		}
	};
	
	private PopupWindow.OnDismissListener dismissListener_edts = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			setTextImage_edts(R.drawable.icon_down);
		}
	};


	/**
	 * Empty override of the BaseActivity hook; the layout is set in onCreate through the
	 * resource-id overload.
	 */
	@Override
	public void setContentView(Bundle savedInstanceState) {

	}

	/**
	 * Sets up the top bar, starts in uid mode, registers the result receiver and builds the
	 * default nickname from ch.
	 */
	private void initDatas() {

		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		keepBtn.setBackgroundResource(R.drawable.iv_save);
		mTitle.setText(R.string.add_device_manual);
		backBtn.setOnClickListener(this);
		keepBtn.setOnClickListener(this);
		lockUnlock(value);
		regFilter();

		Intent intent = getIntent();
		if (intent != null) {
			ch = intent.getStringExtra("ch");
			did = intent.getStringExtra("mydid");
			
			StringBuffer nickname = new StringBuffer();
			String ch_str = getString(R.string.channel_manager_ch);
			// The last character of the channel label ("#") is dropped before the number is appended.
			// The shown number is ch + 1, so ch "3" gives a nickname ending in 4 (no ch: channel 0).
			ch_str = ch_str.substring(0,ch_str.length()-1); 
			nickname.append(ch_str).append((ch == null ? 0 : Integer.parseInt(ch)) + 1);
			edtNickName.setText(nickname.toString());
		}
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void setUpView() {
	}

	@Override
	public void setUpListeners() {
	}

	private void initViews() {
		
		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		keepBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		
		mode = (TextView) findViewById(R.id.mode);
		edts = (TextView) findViewById(R.id.edts);
		edtNickName = (EditText) findViewById(R.id.edtNickName);
		edtUID = (EditText) findViewById(R.id.edtUID);
		edtIP = (EditText) findViewById(R.id.edtIp);
		edtPort = (EditText) findViewById(R.id.edtPort);		
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);

		mContext = this;
		liner_uid = (LinearLayout) findViewById(R.id.liner_uid);
		liner_ip  = (LinearLayout) findViewById(R.id.liner_ip);
		textViewtxtDID = (TextView)findViewById(R.id.textViewtxtDID);
		
	}

	@Override
	public void onClick(View v) {
		// A second tap within the double-click window is ignored, so one press sends only one add
		// request.
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.iv_right_back:
			jumo2TongDaoManager();
			break;
		default:
			break;
		}

	}

	/**
	 * Reads all fields, fixes port and mode from the protocol, validates in order (nickname, then
	 * uid or IP/port, then user, then uid not equal to did), then starts the wait and sends the
	 * request. Any failed check shows a toast and returns before the dialog appears. The password
	 * may be empty.
	 */
	private void jumo2TongDaoManager() {

		String nickname = edtNickName.getText().toString();
		String uid = edtUID.getText().toString().trim();
		String ip = edtIP.getText().toString().trim();
		String port = edtPort.getText().toString().trim();
		String mode_int = mode.getText().toString().trim().toLowerCase();
		// proto is lowercased, so it is compared with equalsIgnoreCase, and the JSON carries it in
		// lowercase, for example "zwp2p".
		String proto = edts.getText().toString().trim().toLowerCase();
		String user = edtUserName.getText().toString().trim();
		String password = edtSecurityCode.getText().toString().trim();
		// ZWP2P always uses port 6060 and TUTK 10000, whatever edtPort holds; only P6S takes the
		// typed port.
		if (proto.equalsIgnoreCase("ZWP2P")){
			port = "6060";
			mode_int = "uid";
		}else if (proto.equalsIgnoreCase("TUTK")){
			port = "10000";
			mode_int = "uid";
		}else if (proto.equalsIgnoreCase("P6S")){
			port = edtPort.getText().toString().trim();
			mode_int = "ip";
		}
		//通道名称
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(AddChannalByHandActivity.this,
					getText(R.string.tips_camera_name), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		//UID
		if (!value) {
			if (TextUtils.isEmpty(uid)) {
				Toast.makeText(AddChannalByHandActivity.this,
						getText(R.string.tips_dev_uid), Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (proto.equalsIgnoreCase("ZWP2P")) {
					// A ZWP2P uid needs length 17 or 19 and exactly three dash-separated parts.
					// For example "ABCD-123456-ABCDE" is 4+1+6+1+5 = 17 and splits into 3, so it
					// passes.
					if ((uid.length() != 19 && uid.length() != 17)
							|| uid.split("-").length != 3) {
						Toast.makeText(this, R.string.did_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (proto.equalsIgnoreCase("TUTK")) {
					if (uid.length() != 20) {
						Toast.makeText(this, R.string.did_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		} else {
			if (TextUtils.isEmpty(ip)) {
				Toast.makeText(this, R.string.ip_infomation, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!isIP(ip)) {
				Toast.makeText(this, R.string.ip_error, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(port)) {
				Toast.makeText(this, R.string.port_infomation,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		//用户账户
		if (TextUtils.isEmpty(user)) {
			Toast.makeText(AddChannalByHandActivity.this,
					getText(R.string.tips_dev_acc), Toast.LENGTH_SHORT).show();
			return;
		}
		//不允许添加 自己设备
		if (uid.equals(did)) {
			Toast.makeText(AddChannalByHandActivity.this,
					getText(R.string.not_support_addNativeDid),
					Toast.LENGTH_SHORT).show();
			return;
		}

		//点击保存 进入等待过程
		handler.sendEmptyMessage(SEARCH_PREPARE);

		// Every value is stored as a string. devicename and mac are sent empty, and the object is
		// wrapped in a one-element array.
		JSONObject jsonObject = new JSONObject();
		try {
			if (ch == null) {
				jsonObject.put("ch", "0");
			} else {
				jsonObject.put("ch", "" + ch);
			}
			jsonObject.put("mode", "" + mode_int);
			jsonObject.put("operate", "add");
			jsonObject.put("uid", "" + uid);
			jsonObject.put("proto", "" + proto);
			jsonObject.put("username", "" + user);
			jsonObject.put("password", "" + password);
			jsonObject.put("ipc_address", "" + ip);
			jsonObject.put("port", "" + port);
			jsonObject.put("devicename", "");
			jsonObject.put("mac", "");
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonObject);

			addChannelByHand(jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * hand add channel
	 * 
	 * @param json
	 */
	private void addChannelByHand(String json) {
		// Sends the JSON with "all" as the second argument. Without a did, only a toast is shown.
		if (did != null) {
			DevicesManage.getInstance().setChanelList(did, "all", json);
		} else {
			Toast.makeText(mContext, "did不能为空", Toast.LENGTH_LONG).show();
		}
	}

	private void setTextImage(int resid) {
		// setCompoundDrawables draws using the bounds already set on the drawable, so the bounds
		// are set to its minimum size first.
		Drawable drawable = getResources().getDrawable(resid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mode.setCompoundDrawables(null, null, drawable, null);
	}

	private void setTextImage_edts(int resid) {
		Drawable drawable = getResources().getDrawable(resid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		edts.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * A filter returning null accepts input as typed. The other filter freezes a field: a
	 * non-empty insertion is replaced by "", and a deletion (empty source) returns the removed
	 * range unchanged. Hidden fields are also disabled.
	 */
	private void lockUnlock(boolean value) {
		if (value) {
				edtUID.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// Typing "1" gives a source length of 1 and inserts nothing. Deleting
						// gives a source length of 0 and returns dest.subSequence(dstart, dend),
						// so the text stays.
						if (source.length() < 1) {
							return dest.subSequence(dstart, dend);
						} else {
							return "";
						}
					}
				} });
				edtIP.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
			edtPort.setFilters(new InputFilter[] { new InputFilter() {
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
			edtUID.setEnabled(false);
			edtIP.setEnabled(true);
			edtPort.setEnabled(true);
			liner_uid.setVisibility(View.GONE);
			liner_ip.setVisibility(View.VISIBLE);
			// The port is set after its accepting filter is installed, because the freezing filter
			// from uid mode would drop it.
			edtPort.setText("6060");
		} else {
				edtUID.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						return null;
					}
				} });
				edtIP.setFilters(new InputFilter[] { new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if (source.length() < 1) {
							return dest.subSequence(dstart, dend);
						} else {
							return "";
						}
					}
				} });
			edtPort.setFilters(new InputFilter[] { new InputFilter() {
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					if (source.length() < 1) {
						return dest.subSequence(dstart, dend);
					} else {
						return "";
					}
				}
			} });
			edtUID.setEnabled(true);
			edtIP.setEnabled(false);
			edtPort.setEnabled(false);
			liner_uid.setVisibility(View.VISIBLE);
			liner_ip.setVisibility(View.GONE);
		}
	}

	/**
	 * Set by regFilter so that onDestroy unregisters the receiver only once and only if it was
	 * registered.
	 */
	private boolean isRegFilter = false;
	/**
	 * Action sent through the application object when a channel is added.
	 */
	private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";

	public void regFilter() {
		isRegFilter = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			isRegFilter = false;
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Dismisses the waiting dialog before handling the result, so a pending timeout finds it
	 * hidden and shows no timeout toast. On "ok" it broadcasts success and finishes. The three
	 * known error strings each show a toast, and any other result leaves the screen open without a
	 * message.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction()
					.equals("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST")) {

				if (exitDialog != null && exitDialog.isShowing()) {
					exitDialog.dismiss();
				}

				String commandType = intent.getStringExtra("result");
				if (commandType.equals("ok")) {
					Intent it = new Intent();
					it.setAction(RET_SET_CODEC_CFG_SUCCESS);
					MyApplication.app.sendBroadcast(it);
					finish();
				} else if (commandType.equals("auth failure")) {
					Toast.makeText(mContext,
							R.string.channel_validation_errors,
							Toast.LENGTH_LONG).show();
				} else if (commandType.equals("Invalid channel")) {
					Toast.makeText(mContext, R.string.wrong_channel_number,
							Toast.LENGTH_LONG).show();
				} else if (commandType.equals("other error")) {
					Toast.makeText(mContext, R.string.tips_connect_fail,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
    /**
     * SEARCH_PREPARE creates the non-cancelable dialog once, reuses it on later saves and starts a
     * timer. SEARCH_FINISHED reports a timeout only if the dialog is still showing.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_PREPARE:
				if (exitDialog == null){
					exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
					exitDialog.setContentView(R.layout.dialog_layout);
					exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
					exitDialog.setCancelable(false);
				}
				exitDialog.show();
				//超时没结果则返回
				if (edts.getText().toString().equals(P6S)){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The check skips the timeout when the broadcast receiver has already
							// dismissed the dialog.
							if (exitDialog.isShowing()){
								handler.sendEmptyMessage(SEARCH_FINISHED);
							}
						}
					}, 10 * 1000);
				}else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (exitDialog.isShowing()){
								handler.sendEmptyMessage(SEARCH_FINISHED);
							}
						}
					}, 5 * 1000);
				}
				break;
			case SEARCH_FINISHED:
				if (exitDialog.isShowing()){
					Toast.makeText(mContext, R.string.request_timeout,
							Toast.LENGTH_LONG).show();
					exitDialog.dismiss();
				}
				break;
			default:
				break;
			}
    	};
    };
    //IP工具方法*******************************************************************************************
    /**
     * 判断ip是否合法
     * @param ip
     * @return  true：合法，false：不合法
     */
    public boolean isIP(String ip) {
        if (ip.length() < 7 || ip.length() > 15 || "".equals(ip)) {
            return false;
        }
        // The first octet must be 1 to 255 and the rest 0 to 255 without leading zeros. find()
        // accepts a match anywhere in the string, so the split below checks every part.
        Pattern pattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
        Matcher m = pattern.matcher(ip);
        boolean isFind = m.find();
        if (isFind) {
        	String[] ips = ip.split("\\.");
        	if( ips.length == 4){
        		try {
        			for(String ip_item:ips){
        				if( Integer.parseInt(ip_item) <0  || Integer.parseInt(ip_item) >255 ){
        					return false;
        				}
        			}
				} catch (Exception e) {
					return false;
				}
        	}else {
        		return false;
			}
        }
        return isFind;
    }
    
}
