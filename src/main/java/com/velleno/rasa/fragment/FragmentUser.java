/*
 * Shows the account tab: the user name, the server host, the region, and entries for password
 * change, account info, device list, unbinding and account deletion. initView only looks up views.
 * initData reads the default SharedPreferences, fills in the text and sets visibility from the
 * login-mode flags. Logout, password and account-info clicks go to anonymous listeners created in
 * initData. The device, unbind and deletion rows go to onClick, which ignores rapid repeat taps.
 */
package com.velleno.rasa.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.Api;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.activity.UnbindActivity;
import com.velleno.rasa.activity.logoff.LogoffActivity;
import com.velleno.rasa.helper.UserLogout;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LanguageTypeUtils;

public class FragmentUser extends BaseFragment implements View.OnClickListener{
	private TextView tvUsername;
	private Button btnLogout;
	private RelativeLayout layoutModifyPwd;
	private RelativeLayout layoutUser;
	/**
	 * Value of the "account" preference; it is displayed in the unbind row for third-party logins.
	 */
	private String account;
	private RelativeLayout rl_myDevice;
	private TextView serverTxt;
	private TextView countryTxt;
	private RelativeLayout user_account_info;
	private SharedPreferences session;
	private LinearLayout layout_unbind;
	private TextView tv_phone;
	/**
	 * Cached "thirdLogin" flag; when true, the unbind row is shown with the account value.
	 */
	private boolean thirdLogin;
	private ViewGroup avLogoff;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_buttom_user, null);
		layout_unbind = (LinearLayout) view.findViewById(R.id.layout_unbind);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tvUsername = (TextView) view.findViewById(R.id.user_username);
		btnLogout = (Button) view.findViewById(R.id.user_logout);
		layoutModifyPwd = (RelativeLayout) view.findViewById(R.id.user_modifypwd);
		layoutUser = (RelativeLayout) view.findViewById(R.id.user_username_layout);
		serverTxt = (TextView) view.findViewById(R.id.tv_server);
		countryTxt = (TextView) view.findViewById(R.id.tv_region);
		rl_myDevice= (RelativeLayout) view.findViewById(R.id.user_myDevice);
		user_account_info = (RelativeLayout) view.findViewById(R.id.user_account_info);
		avLogoff = (ViewGroup) view.findViewById(R.id.account_logoff);//注销账号
		return view;
	}

	@Override
	protected void initData() {
		session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		account = session.getString("account", "");
		// "username" is shown first and is overwritten by "thirdName" for third-party logins,
		// which also hide the password-change row.
		tvUsername.setText(session.getString("username", ""));
		if (session.getBoolean("thirdLogin",false)){
			layoutModifyPwd.setVisibility(View.GONE);
			tvUsername.setText(session.getString("thirdName", ""));
		}
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout always clears the stored password and autoLogin; a third-party login also
				// clears "username". After LoginActivity is started, the host activity is finished
				// as well.
				SharedPreferences.Editor editor = session.edit();
				editor.putBoolean("autoLogin", false);
				boolean isThirdLogin = session.getBoolean("thirdLogin",false);
				if (isThirdLogin){
					editor.putString("password", "");
					editor.putString("username","");
				}else {
					editor.putString("password", "");
				}
				editor.putBoolean("thirdLogin",false);
				editor.commit();
				new UserLogout(mActivity).unSubPush();
				FList.getInstance().clear();
				new UserLogout(mActivity).obsLogout();
				ActivityCollector.finishAll();
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			} 
		});
		layoutModifyPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
				intent.putExtra("tag", "tag_pwd");
				startActivity(intent);
			}
		});
		user_account_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
				intent.putExtra("tag", "tag_account_info");
				startActivity(intent);
			}
		});
		String loginMode = session.getString("cloud_local", "");
		// In mode "local", the user row, the password-change row and the account-info row are all
		// hidden.
		if ("local".equals(loginMode)) {
			layoutUser.setVisibility(View.GONE);
			layoutModifyPwd.setVisibility(View.GONE);
			user_account_info.setVisibility(View.GONE);
		}
		// The default for "serviceArea" depends on the app language: 1 for simplified Chinese,
		// otherwise 2.
		int serverArea = 1;
		if (LanguageTypeUtils.initLanguageActivity(getActivity().
				getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
			serverArea = session.getInt("serviceArea",
					1);
		} else {
			serverArea = session.getInt("serviceArea",
					2);
		}

		// Shows Api.ERP_ROOT without its first 7 and last 9 characters, so the root must be at
		// least 16 characters long; at exactly 16 the text is empty.
		serverTxt.setText(Api.ERP_ROOT.substring(7,Api.ERP_ROOT.length() - 9));
		String region = session.getString("region", "");
		// An empty region, or the literal string "null", falls back to the fixed China/Asia text.
		if (TextUtils.isEmpty(region) || "null".equals(region)){
			countryTxt.setText("中国,"+getString(R.string.asia));

		}else {
			// Only the text before the first underscore is shown, so "abc_def" shows "abc"; a
			// leading underscore (index 0) or no underscore at all falls back to the default text.
			int index = region.indexOf("_");
			if (index>0){
				countryTxt.setText(region.substring(0,index));
			}else {
				countryTxt.setText("中国,"+getString(R.string.asia));
			}

		}

		rl_myDevice.setOnClickListener(this);
		layout_unbind.setOnClickListener(this);
		avLogoff.setOnClickListener(this);

		thirdLogin = session.getBoolean("thirdLogin",false);
		if (thirdLogin){
			layout_unbind.setVisibility(View.VISIBLE);
			tv_phone.setText(account);
		}else {
			layout_unbind.setVisibility(View.GONE);
		}

	}

	/**
	 * Taps that DoubleClickAble reports as fast repeats are dropped before any navigation.
	 */
	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.user_myDevice:
			// The host activity is closed, and a broadcast with action GET_DEVICE_FRAGMENT is sent
			// through MyApplication.app.
			getActivity().finish();
			Intent intent1 = new Intent();
			intent1.setAction("GET_DEVICE_FRAGMENT");
			MyApplication.app.sendBroadcast(intent1);
			break;
		case R.id.layout_unbind:
			startActivity(new Intent(getActivity(), UnbindActivity.class));
			break;
		case R.id.account_logoff:
			startActivity(new Intent(mActivity, LogoffActivity.class));
			break;
		default:
			break;
		}
	}
}
