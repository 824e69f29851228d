/*
 * Shows a received share string and, when the user taps connect, sends the account, invite code
 * and device id parsed from it to the server, then reports the outcome. setContentView binds the
 * views, setUpView reads the "content" intent extra and fills the labels, and onClick shows the
 * wait dialog and calls QRCode. QRCode enqueues an OkHttp request whose callbacks post the body to
 * QRCodeHandler, which dismisses the dialog and picks a toast or the success screen. When
 * SharingSuccessActivity (request code 100) returns, this activity finishes with result 200.
 */
package com.velleno.rasa.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ReceiveShareActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_content, tv_did;
	/**
	 * Raw share string from the intent; every field is found by searching for its key marker
	 * rather than by parsing it as a URI.
	 */
	private String content = "";
	private SharedPreferences session;
	private Dialog exitDialog;
	private ImageView top_iv_left;
	private TextView top_tv;
	private Button bt_connect;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_receive_share);
		top_iv_left = (ImageView) findViewById(R.id.top_iv_left);
		top_tv = (TextView) findViewById(R.id.top_tv);
		tv_content = (TextView) findViewById(R.id.tv_content);
		bt_connect = (Button) findViewById(R.id.bt_connect);
		tv_did = (TextView) findViewById(R.id.tv_did);
	}


	@Override
	public void setUpView() {
		// Built only once, so the same dialog is reused by onClick, the handler and onDestroy.
		if (exitDialog == null) {
			exitDialog = new Dialog(this,R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(true);
		}

		session = PreferenceManager.getDefaultSharedPreferences(this);
		content = getIntent().getStringExtra("content");
		top_tv.setText(getResources().getText(R.string.share_results));
		// getStringExtra can return null, and TextUtils.isEmpty treats null as empty, so either
		// leaves both labels unset.
		if(TextUtils.isEmpty(content)){
			return;
		}
		// Shows only the text after "param=", e.g. "x?param=account=a&did=5" displays
		// "account=a&did=5"; without the marker the whole string is shown.
		tv_content.setText(content.contains("param=") ? content.substring(content.indexOf("param=")+6):content);
		// Requires "&appName" at or after the end of "did=", so the substring below cannot throw;
		// e.g. "did=42&appName=3" has did at 0 and &appName at 6, 6 >= 4, giving "42".
		if(!content.contains("did=") || content.indexOf("&appName") < content.indexOf("did=") + 4){
			return;
		}
		String did = content.substring(content.indexOf("did=") + 4, content.indexOf("&appName"));
		if(TextUtils.isEmpty(did)){
			return;
		}
		tv_did.setText(did);
	}

	@Override
	public void setUpListeners() {
		top_iv_left.setOnClickListener(this);
		bt_connect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_connect:
				// The dialog is shown before QRCode, which dismisses it itself if the parameters
				// are rejected.
				exitDialog.show();
				QRCode();
				break;
			case R.id.top_iv_left:
				finish();
				break;
		}
	}


	/**
	 * Handles the server response of the share request.
	 */

	@SuppressLint("HandlerLeak")
	private Handler QRCodeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, including failures, whose msg.obj is null and so fall
			// into the server-data toast below.
			exitDialog.dismiss();
			String strsResult = (String) msg.obj;
			if(strsResult == null || strsResult.length() == 0){
				ToastUtil.showToast(ReceiveShareActivity.this,getString(R.string.server_data_exception));
				return;
			}
			String result = LoginDataUtils.getData(strsResult);
			String code = LoginDataUtils.getCode(strsResult);
			// After HttpUtils handles the code, "0" opens the success screen, "1" maps the data
			// sub-code to a toast, and any other code gets the generic error; a "1" with an
			// unlisted sub-code shows nothing.
			HttpUtils.handleCode(mContext, code);
			if("0".equals(code)){//请求成功
				startActivityForResult(new Intent(ReceiveShareActivity.this,SharingSuccessActivity.class),100);
			}else if("1".equals(code)){//请求走逻辑
				if("1".equals(result)){//参数为空
					ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_parameter_empty));
				}else if("2".equals(result)){//设备设置了管理员密码
					ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_master));
				}else if("3".equals(result)){//设备拥有者已在线
					ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_device_master2));
				}else if("4".equals(result)){//临时访客凭证信息数据库查询不到
					ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_visitor_information_no));
				}else if("5".equals(result)){//设备不支持该功能
					ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_support_16));
				}else if("6".equals(result)){//重复添加
					ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_repeat_add));
				}else if("7".equals(result)){//设备有创建者了，需要使用验证码
					ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_device_master_exists));
				}else if("8".equals(result)){//验证码错误
					ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_code_prompt));
				}else if("-1".equals(result)){//网络错误
					ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_net_error));
				}
			}else {
				ToastUtil.showToast(ReceiveShareActivity.this,getString(R.string.server_data_exception));
			}
		}
	};

	private void QRCode(){
		// Third-party logins identify the visitor by "account", others by "username"; both default
		// to an empty string.
		String visitor = session.getBoolean("thirdLogin",false) ? session.getString("account", "") : session.getString("username", "");
		// Each end marker must sit at or after the end of its key, and a missing marker's indexOf
		// of -1 fails the check, so the three substring calls below always get valid ranges.
		if (content == null || content.indexOf("&InviteCode") < content.indexOf("account=") + 8
				|| content.indexOf("&did") < content.indexOf("InviteCode=") + 11
				|| content.indexOf("&appName") < content.indexOf("did=") + 4) {
			exitDialog.dismiss();
			ToastUtil.showToast(ReceiveShareActivity.this,getResources().getString(R.string.share_parameter_empty));
			return;
		}
		String account = content.substring(content.indexOf("account=") + 8, content.indexOf("&InviteCode"));
		String inviteCode = content.substring(content.indexOf("InviteCode=") + 11, content.indexOf("&did"));
		String did = content.substring(content.indexOf("did=") + 4, content.indexOf("&appName"));
		// Only visitor is URI-encoded; account, invite code and did go into the query exactly as
		// cut from content, with appKind 1 and appName 3 fixed.
		Request request = new Request.Builder().url(Api.ERP_ROOT + "/api/mgr/new/QRCode?account="+account+"&InviteCode="+inviteCode+"&did="+did+"&visitor="+Uri.encode(visitor)+"&appKind="+1+"&appName="+3).build();
		OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// No obj is set, so the handler treats a network failure like an empty response.
				Message msg = Message.obtain();
				msg.what = -1;
				QRCodeHandler.sendMessage(msg);

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Runs on OkHttp's worker thread, so the body is handed to the handler instead of
				// touching views here.
				String strsResult = response.body().string();
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = strsResult;
				QRCodeHandler.sendMessage(msg);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Closed before the activity is torn down so the dialog window does not outlive it.
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the success screen uses request code 100; whatever it returns, this screen passes
		// 200 back to its caller and closes.
		if(requestCode == 100){
			setResult(200, new Intent());
			finish();
		}
	}
}
