/*
 * Lets the user change a device's password. initView binds the three password fields, a
 * show-password toggle and two hidden labels. initData picks the device from FList by position and
 * registers a receiver for the modify-password reply. Tapping tv_apply runs checkPasswd, which
 * checks the input, sends modifyPwd, shows a blocking dialog and, through the handler, arms a 10 s
 * timeout. The reply or the timeout dismisses the dialog, and either success or a timeout finishes
 * the activity.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.ToastUtil;

public class DeviceSecurityFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Message codes: SET_SECURITY_PREPARE arms the reply timeout, and TIME_OUT ends the wait and
	 * closes the screen.
	 */
	private static final int TIME_OUT = 0;
	private static final int SET_SECURITY_PREPARE = 1;
	
	private EditText etOldPasswd;
	private EditText etNewPasswd;
	private EditText etNewPasswd2;
	private CheckBox cb_show_password;
	private Button btnApply;
	private TextView tv_apply;
	private TextView tv_old_password;
	private TextView tv_old_password_invisible;
	private TextView tv_new_password;
	private TextView tv_new_password_invisible;
	private TextView tv_confirm_password;
	private int position;
	
	private DeviceInfo dev;
	private Activity mAcitivity;
	private Dialog exitDialog;
	/**
	 * Filled by checkPasswd; password_new is kept so the receiver can store it on the device after
	 * a success.
	 */
	private String password_old;
	private String password_new;
	private String password_re_new;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread. Every result dismisses the dialog, and only "ok" counts as
			// success.
			final String retunResult=intent.getStringExtra("result");
			intent.getStringExtra("mode");
			String action = intent.getAction();
			switch (action) {
			case "com.welteren.gcd10000.RET_MODIFY_PWD":
				exitDialog.dismiss();
				if("ok".equals(retunResult)){
					// The app signs in with the device's stored password, so it takes the new one.
					dev.setPassword(password_new);
					ToastUtil.showToast(mAcitivity, getString(R.string.modify_suc));
					mAcitivity.finish();
				}else{
					// On failure the activity stays open, so the user can edit the fields and
					// retry.
					ToastUtil.showToast(mAcitivity, getString(R.string.modify_fail));
				}
				break;
			default:
				break;
			}
		}
	};
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
				exitDialog.dismiss();
				mAcitivity.finish();
				break;
			case SET_SECURITY_PREPARE:
				exitDialog.show();
				// Clearing the queue drops any earlier timeout check, so each attempt gets a fresh
				// 10 s window.
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(exitDialog.isShowing()){
							handler.sendEmptyMessage(TIME_OUT);
						}
					}
				}, 10000);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fragment_dev_security, container,false);
		etOldPasswd=(EditText) view.findViewById(R.id.frag_dev_security_passwd_old);
		etNewPasswd=(EditText) view.findViewById(R.id.frag_dev_security_passwd_new);
		etNewPasswd2=(EditText) view.findViewById(R.id.frag_dev_security_passwd_new2);
		btnApply=(Button) view.findViewById(R.id.frag_dev_security_apply);
		tv_apply=(TextView) view.findViewById(R.id.tv_apply);
		tv_old_password=(TextView)view.findViewById(R.id.tv_old_password);
		tv_old_password_invisible=(TextView)view.findViewById(R.id.tv_old_password_invisible);
		tv_new_password=(TextView)view.findViewById(R.id.tv_new_password);
		tv_new_password_invisible=(TextView)view.findViewById(R.id.tv_new_password_invisible);
		tv_confirm_password = (TextView)view.findViewById(R.id.tv_confirm_password);
		cb_show_password=(CheckBox)view.findViewById(R.id.cb_show_password);
		cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Checked shows all three fields as plain text; unchecked restores the password
				// variation and masks them again.
				if(isChecked){
					etOldPasswd.setInputType(InputType.TYPE_CLASS_TEXT);
					etNewPasswd.setInputType(InputType.TYPE_CLASS_TEXT);
					etNewPasswd2.setInputType(InputType.TYPE_CLASS_TEXT);
				}else{
					etOldPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					etNewPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					etNewPasswd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		// Each hidden label gets the confirm label's text, with colons removed, from its visible
		// label's length to the end. Example: a 16-character confirm text and an 8-character old
		// label give substring(8, 16), the last 8 characters. A visible label longer than the
		// confirm text would make substring throw.
		String confirmPassword = tv_confirm_password.getText().toString().replace(":","");

		String old_password = tv_old_password.getText().toString().replace(":","");
		int old_start = old_password.length();
		int old_end = confirmPassword.length();
		tv_old_password_invisible.setText(confirmPassword.substring(old_start, old_end));

		String new_password = tv_new_password.getText().toString().replace(":","");
		int new_start = new_password.length();
		int new_end = confirmPassword.length();
		tv_new_password_invisible.setText(confirmPassword.substring(new_start, new_end));
		// The fields start with the default typeface and a password transformation, so input is
		// masked before the checkbox is touched.
		etOldPasswd.setTypeface(Typeface.DEFAULT);
		etNewPasswd.setTypeface(Typeface.DEFAULT);
		etNewPasswd2.setTypeface(Typeface.DEFAULT);
		etOldPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		etNewPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		etNewPasswd2.setTransformationMethod(PasswordTransformationMethod.getInstance());

		return view;
	}

	@Override
	protected void initData() {
		// mAcitivity is set before regFilter, which registers on it, and the dev lookup needs
		// setPosition called beforehand.
		mAcitivity=getActivity();	
		btnApply.setOnClickListener(this);
		tv_apply.setOnClickListener(this);
		dev = FList.getInstance().get(position);
		
		regFilter();
	}
	
	private void regFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welteren.gcd10000.RET_MODIFY_PWD");
		// From Android 13 the receiver is registered as not exported, so broadcasts from other
		// apps don't reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mAcitivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mAcitivity.registerReceiver(receiver, intentFilter);
		}
	
	}

	@Override
	public void onClick(View v) {
			// Only tv_apply submits the form; a click on btnApply matches its case and does
			// nothing.
			switch (v.getId()) {
			case R.id.frag_dev_security_apply:
	
				break;
			case R.id.tv_apply:
				checkPasswd();
				break;

			default:
				break;
			}
	}
	
	/**
	 * 检查用户输入的设备密码
	 */
	private void checkPasswd() {
		// The old password is not checked here and is sent as entered. A new password over 20
		// characters, or one that differs from the confirmation, is rejected with a toast before
		// anything is sent; two empty fields pass both checks.
		password_old = etOldPasswd.getText().toString();
		password_new = etNewPasswd.getText().toString();
		password_re_new = etNewPasswd2.getText().toString();
		if (password_new.length()>20) {
			Toast.makeShort(getActivity(),
					getString(R.string.new_pwd_too_long));
			return;
		}
		if(!password_re_new.equals(password_new)){
			Toast.makeShort(getActivity(),
					getString(R.string.pwd_inconsistence));
			return;
		}
		
		// The request goes out before the dialog shows, but the reply can't be handled until this
		// method returns, since both run on the main thread.
		DevicesManage.getInstance().modifyPwd(dev.getDid(),dev.getUsername(), password_old,
				password_new);
		if(exitDialog==null){
			exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		
		// The posted check runs after checkPasswd returns and arms the timeout only if a reply
		// hasn't already dismissed the dialog.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(exitDialog.isShowing()){
					handler.sendEmptyMessage(SET_SECURITY_PREPARE);
				}
			}
		});
		
	}

    /**
     * Index into FList of the device to change; it is read once, in initData.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing every callback and message stops a pending timeout check from firing after
		// destruction, and the receiver is unregistered from the activity.
		handler.removeCallbacksAndMessages(null);
		if (exitDialog != null)
			exitDialog.dismiss();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
}
