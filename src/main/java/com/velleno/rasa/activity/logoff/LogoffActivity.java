/*
 * The account and the thirdLogin flag come from the default shared preferences. The flag hides the
 * password field in setUpView and, in onClick, decides whether a password is required and whether
 * the third-party id is sent. Only after the server accepts the delete are the preferences, the
 * logout and the open screens changed.
 */
package com.velleno.rasa.activity.logoff;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.BaseActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.helper.UserLogout;
import com.velleno.rasa.http.EasyCallBack;
import com.velleno.rasa.http.EasyHttp;
import com.velleno.rasa.http.HttpConst;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Closes the signed-in account (FragmentUser's "account_logoff" row). The user confirms with the
 * account password; the lite API deletes the account (HttpConst.Account.USER_DELETE, success =
 * code 200, other codes shown through HttpError), then the app logs out as UserLogout does and
 * returns to the login screen.
 */
public class LogoffActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences session;
    private EditText etPwd;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logoff);
        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void setUpView() {
        ((TextView) findViewById(R.id.logoff_account)).setText(session.getString("account", ""));
        etPwd = findViewById(R.id.logoff_pwd);
        // A third-party sign-in has no password of its own.
        if (session.getBoolean("thirdLogin", false)) {
            etPwd.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.logoff_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean third = session.getBoolean("thirdLogin", false);
        String pwd = etPwd.getText().toString();
        if (!third && TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(this, getString(R.string.login_password));
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("account", session.getString("account", ""));
        // Sent even when empty, as it is for a third-party sign-in.
        data.put("password", pwd);
        if (third) {
            // For a third-party sign-in, the stored username goes to the server as attr2.
            data.put("attr2", session.getString("username", ""));
        }
        EasyHttp.getInstance().postJson(this, HttpConst.getUrl(HttpConst.Account.USER_DELETE), data, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showToast(LogoffActivity.this, getString(R.string.logoff_suc));
                // Auto-login and the third-party flag are cleared before logout, so the next start
                // does not sign the deleted account back in.
                session.edit().putBoolean("autoLogin", false).putBoolean("thirdLogin", false).commit();
                new UserLogout(getApplicationContext()).logout();
                // Every tracked screen is closed first, so the login screen opens as the only one.
                ActivityCollector.finishAll();
                startActivity(new Intent(LogoffActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            public boolean onFail(int status, String msg) {
                // Statuses below 2000 get a generic toast here and return true, meaning handled.
                // Returning false hands the status back to EasyCallBack.
                if (status < 2000) {
                    ToastUtil.showToast(LogoffActivity.this, getString(R.string.server_data_exception));
                    return true;
                }
                return false;
            }
        });
    }
}
