/*
 * Lets the signed-in user change the account password. initView binds the three password fields
 * and a checkbox that switches all of them between plain and masked text, and initData loads the
 * default shared preferences and fills two padding labels. Tapping the apply label, or a save
 * action from the hosting DeviceConfigActivity, runs callback. callback validates the input, shows
 * a blocking dialog and starts ModifyPasswordTask. The task posts the account, the old password
 * and the retyped password as JSON. Its onPostExecute closes the dialog and reports the server's
 * answer; on success it clears the stored credentials and the device list, then returns to the
 * login screen.
 */
package com.velleno.rasa.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.erp.operate.HttpOperate;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.LanguageTypeUtils;

import org.json.JSONObject;

/**
 *
 * 描述：用户安全性
 */
public class UserSecurityFragment extends BaseFragment implements
        View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    Button btn_save;
    SharedPreferences session;
    EditText et_new_pwd;
    EditText et_old_pwd;
    EditText et_re_new_pwd;
    String password_new;
    String password_old;
    String password_re_new;

    private final String TAG = "UserSecurityFragment";
    private Dialog exitDialog;

    private TextView tv_apply;
    TextView tv_old_password;
    TextView tv_old_password_invisible;
    TextView tv_new_password;
    TextView tv_new_password_invisible;
    TextView tv_confirm_password;

    private CheckBox cb_show_password;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_dev_security,viewGroup,false);

        btn_save = (Button) view.findViewById(R.id.frag_dev_security_apply);
        et_old_pwd = (EditText) view.findViewById(R.id.frag_dev_security_passwd_old);
        et_new_pwd = (EditText) view.findViewById(R.id.frag_dev_security_passwd_new);
        et_re_new_pwd = (EditText) view.findViewById(R.id.frag_dev_security_passwd_new2);

        tv_apply = (TextView) view.findViewById(R.id.tv_apply);
        tv_old_password = (TextView) view.findViewById(R.id.tv_old_password);
        tv_old_password_invisible = (TextView) view.findViewById(R.id.tv_old_password_invisible);
        tv_new_password = (TextView) view.findViewById(R.id.tv_new_password);
        tv_new_password_invisible = (TextView) view.findViewById(R.id.tv_new_password_invisible);
        tv_confirm_password = (TextView) view.findViewById(R.id.tv_confirm_password);

        cb_show_password = (CheckBox) view.findViewById(R.id.cb_show_password);
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows all three passwords as plain text, and unchecked restores the
                // masked password variation. Each field is set separately, so all three always
                // share one mode.
                if(isChecked){
                    et_old_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_re_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    et_old_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_re_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);

        btn_save.setOnClickListener(this);
        tv_apply.setOnClickListener(this);


        // Every ':' is stripped so that only the label text counts toward the length comparison
        // below.
        String old = tv_old_password.getText().toString().replace(":", "");
        String atnew = tv_new_password.getText().toString().replace(":", "");
        String confirm = tv_confirm_password.getText().toString().replace(":", "");
        // Each hidden label takes the tail of the confirm label past its own label's length. For
        // example, an old label "Old" and a confirm label "Confirm" give "firm". The confirm label
        // must be at least as long as the other two, or substring throws.
        tv_old_password_invisible.setText(confirm.substring(old.length(), confirm.length()));
        tv_new_password_invisible.setText(confirm.substring(atnew.length(), confirm.length()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply:
                callback();
                break;
        }
    }

    /**
     * Also invoked as the host activity's save callback. Checks run in a fixed order and stop at
     * the first failure, each with its own toast: blank old, blank new, old over 20 chars, new
     * over 20, new under 6, blank retype, then retype mismatch. Blankness is tested on trimmed
     * text but length counts untrimmed characters, so "  ab  " passes as six. A blank retype
     * reuses the length tip.
     */
    @Override
    public void callback() {
        password_old = et_old_pwd.getText().toString();
        password_new = et_new_pwd.getText().toString();
        password_re_new = et_re_new_pwd.getText().toString();

        if ("".equals(password_old.trim())) {
            Toast.makeShort(mActivity, getString(R.string.input_old_pwd));
            return;
        }
        if ("".equals(password_new.trim())) {
            Toast.makeShort(mActivity, getString(R.string.input_new_pwd));
            return;
        }
        if (password_old.length() > 20) {
            Toast.makeShort(mActivity, getString(R.string.old_pwd_too_long));
            return;
        }
        if (password_new.length() > 20) {
            Toast.makeShort(mActivity, getString(R.string.new_pwd_too_long));
            return;
        }
        if (password_new.length() < 6) {
            Toast.makeShort(mActivity, getString(R.string.tips_pwd_length));
            return;
        }
        if ("".equals(password_re_new.trim())) {
            Toast.makeShort(mActivity, getString(R.string.tips_pwd_length));
            return;
        }
        if (!password_re_new.equals(password_new)) {
            Toast.makeShort(mActivity, getString(R.string.pwd_inconsistence));
            return;
        }
        // Armed before each request so that onPostExecute dismisses the dialog exactly once.
        progressShow = true;
        // The dialog is built on first use and reused afterwards. Because it is not cancelable, it
        // stays up until the task finishes.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }

        exitDialog.show();

        // The account sent is the saved "username" preference, or empty when none is stored.
        String userId = session.getString("username", "");
        new ModifyPasswordTask(userId, password_old, password_new, password_re_new).execute();
    }

    /**
     * True while a request's dialog is showing; onPostExecute clears it after dismissing.
     */
    boolean progressShow = true;

    /**
     * Raw AsyncTask: doInBackground runs the request off the main thread and passes the untyped
     * HttpOperate result to onPostExecute on the main thread.
     */
    class ModifyPasswordTask extends AsyncTask {
        String account;
        String oldPwd;
        String newPwd;
        String rePwd;

        public ModifyPasswordTask(String account, String oldPwd, String newPwd, String rePwd) {
            this.account = account;
            this.oldPwd = oldPwd;
            this.newPwd = newPwd;
            this.rePwd = rePwd;
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            StringBuffer urlBf = new StringBuffer();
            int serviceArea;
            // When no service area is saved, simplified Chinese defaults to area 1 and every other
            // language defaults to area 2. Any other stored value leaves the URL empty.
            if (LanguageTypeUtils.initLanguageActivity(getActivity().getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                serviceArea = session.getInt("serviceArea", 1);
            } else {
                serviceArea = session.getInt("serviceArea", 2);
            }
            if (serviceArea == 1) {
                urlBf.append(Api.ERP_ROOT + "/api/mgr/terminal/modifyPwd");
                urlBf.append("/");
                urlBf.append("YOUR_APP_KEY");
            } else if (serviceArea == 2) {
                urlBf.append(Api.ERP_ROOT + "/api/mgr/terminal/modifyPwd");
                urlBf.append("/");
                urlBf.append("YOUR_APP_KEY");
            }
            // npwd carries the retyped password, which callback has already required to equal the
            // new one.
            JSONObject json = new JSONObject();
            try {
                json.accumulate("account", account);
                json.accumulate("pwd", oldPwd);
                json.accumulate("npwd", rePwd);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
            return HttpOperate.requestPost(urlBf.toString(), json.toString());
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is closed before any result handling, so it comes down even on a null or
            // error result.
            if (progressShow) {
                progressShow = false;
                exitDialog.dismiss();
            }


            if (result == null) {
                Toast.makeShort(mActivity,
                        getString(R.string.server_data_exception));
                return;
            }
            try {
                // The literal result "-7777" is reported as a parameter error without JSON
                // parsing.
                if ("-7777".equals(result)) {
                    Toast.makeShort(mActivity,
                            getString(R.string.param_error));
                    return;
                }
                // Both "code" and "data" must be present. A missing key or a non-JSON body throws,
                // which is only logged and shows no toast. Code/data pairs map as follows: 1/1 is
                // a parameter error, 1/2 is a wrong old password, 0/1 is success, and any other
                // pair shows nothing.
                JSONObject json = new JSONObject(result.toString());
                String data = json.getString("data");
                String code = json.getString("code");
                if ("1".equals(code) && "1".equals(data)) {
                    Toast.makeShort(mActivity,
                            getString(R.string.param_error));
                } else if ("1".equals(code) && "2".equals(data)) {
                    Toast.makeShort(mActivity,
                            getString(R.string.old_pwd_error));
                } else if ("0".equals(code) && "1".equals(data)) {
                    Toast.makeShort(mActivity,
                            getString(R.string.modify_suc));
                    // On success the saved password is blanked and USER_ID is removed. The device
                    // list is then emptied and every collected activity is finished before
                    // LoginActivity opens.
                    SharedPreferences.Editor edit = session.edit();
                    edit.remove("USER_ID");
                    edit.putString("password", "");// 修改密码后清空本机密码
                    edit.commit();
                    FList.getInstance().clear();
                    ActivityCollector.finishAll(); // 销毁所有的activity
                    // 返回登录页
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                    mActivity.finish();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

}
