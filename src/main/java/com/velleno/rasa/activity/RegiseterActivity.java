/*
 * Drives a two-request flow against the ERP server: a tap on the code link runs getCode and a tap
 * on OK runs submit, and both pass an OkHttp request to enqueue with a message kind. The reply
 * comes back on a background thread and is posted to the main-thread handler, which reads the
 * reply's code and data and chooses a toast or onDone. The tag and username from setContentView
 * decide every branch, so they must be read before any click. The views found in setUpView must
 * exist before setUpListeners attaches the clicks.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;
import com.welteren.erp.constants.ErpConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Second step of registration and of the phone password reset, after RegiseterEmailOrPhoneActivity.
 * Extras: "TAG" = "EMAIL" or "PHONE" (register that account) or "" (reset the password of the
 * phone account), "username" = the e-mail address or phone number. The user asks for a code (sent
 * by e-mail or SMS, kept by the server for this cookie session), types it and a password; the
 * account is then created (terminal/register) or its password reset (terminal/fcode). On success
 * the account and password are stored as the last sign-in and the login screen opens with them.
 */
public class RegiseterActivity extends BaseActivity implements View.OnClickListener {
    public static final String REGISTER_PATH = "/api/mgr/terminal/register";
    public static final String RESET_PATH = "/api/mgr/terminal/fcode";
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Media type of the submit body, which is the JSONObject built in submit.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Message kinds for the handler; a transport failure arrives as MSG_FAIL with the original
     * kind in arg1.
     */
    private static final int MSG_CODE = 1;
    private static final int MSG_SUBMIT = 2;
    private static final int MSG_FAIL = -1;

    /**
     * Never null after setContentView: a missing extra becomes "", which isRegister treats as the
     * reset case.
     */
    private String tag;
    private String username;
    private EditText etCode;
    private EditText etPwd;
    private EditText etPwd2;
    private TextView tvGetCode;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        tag = getIntent().getStringExtra("TAG");
        username = getIntent().getStringExtra("username");
        // Null extras are turned into "" so the equals checks, Uri.encode and the JSON body never
        // get null.
        if (tag == null) {
            tag = "";
        }
        if (username == null) {
            username = "";
        }
    }

    @Override
    public void setUpView() {
        boolean register = isRegister();
        ((TextView) findViewById(R.id.register_title)).setText(register ? R.string.register : R.string.reset_password);
        ((TextView) findViewById(R.id.register_account)).setText(username);
        ((Button) findViewById(R.id.register_ok)).setText(register ? R.string.register : R.string.reset_password);
        etCode = findViewById(R.id.register_code);
        etPwd = findViewById(R.id.register_pwd);
        etPwd2 = findViewById(R.id.register_pwd2);
        tvGetCode = findViewById(R.id.register_get_code);
    }

    @Override
    public void setUpListeners() {
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.register_ok).setOnClickListener(this);
    }

    /**
     * Only the e-mail and phone tags register; any other tag, "" included, means a password reset.
     */
    private boolean isRegister() {
        return RegiseterEmailOrPhoneActivity.TAG_EMAIL.equals(tag) || RegiseterEmailOrPhoneActivity.TAG_PHONE.equals(tag);
    }

    private boolean isEmail() {
        return RegiseterEmailOrPhoneActivity.TAG_EMAIL.equals(tag);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_get_code) {
            getCode();
        } else if (v.getId() == R.id.register_ok) {
            submit();
        }
    }

    // 发送验证码: type 1 = register, 2 = password reset
    private void getCode() {
        // The server tells the two flows apart by this query value: register sends 1 and reset
        // sends 2.
        String type = isRegister() ? "1" : "2";
        // A reset is never an e-mail flow, so it always asks for an SMS code. Uri.encode escapes
        // characters such as '@' and '+' before they go into the query string.
        String url = isEmail()
                ? Api.ERP_ROOT + "/api/mgr/terminal/SendEmailCode/" + API_KEY + "?email=" + Uri.encode(username) + "&type=" + type + "&mode=email_code"
                : Api.ERP_ROOT + "/api/mgr/terminal/SendPhoneCode/" + API_KEY + "?phone=" + Uri.encode(username) + "&type=" + type;
        // Blocks repeat requests while one is pending. The link is re-enabled only on a failure or
        // a non-zero code, so after a code is sent it stays off on this screen.
        tvGetCode.setEnabled(false);
        enqueue(new Request.Builder().url(url).build(), MSG_CODE);
    }

    private void submit() {
        // The code is trimmed but the password is not, so leading or trailing spaces count toward
        // its length.
        String code = etCode.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, getString(R.string.input_verify_code));
            return;
        }
        // Both ends are inclusive: 5 characters are rejected, while 6 and 16 are accepted.
        if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtil.showToast(this, getString(R.string.tips_pwd_length));
            return;
        }
        if (!pwd.equals(etPwd2.getText().toString())) {
            ToastUtil.showToast(this, getString(R.string.pwd_inconsistence));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("account", username);
            body.put("code", code);
            // The server expects the field "pwd" for a new account and "npwd" for a new password.
            body.put(isRegister() ? "pwd" : "npwd", pwd);
            body.put("mid", ErpConstants.WELTEREN_MID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, a registration posts to ERP_ROOT + "/api/mgr/terminal/register/" + API_KEY.
        String url = Api.ERP_ROOT + (isRegister() ? REGISTER_PATH : RESET_PATH) + "/" + API_KEY;
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build(), MSG_SUBMIT);
    }

    /**
     * OkHttp runs the callbacks off the main thread, so they only post messages. The what value
     * tags each reply with the request that made it.
     */
    private void enqueue(Request request, final int what) {
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(handler.obtainMessage(MSG_FAIL, what, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a String here on the background thread; the handler casts
                // msg.obj back to String.
                handler.sendMessage(handler.obtainMessage(what, response.body().string()));
            }
        });
    }

    /**
     * Bound to the main looper, so handleMessage can touch views and show toasts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the screen has started finishing are dropped.
            if (isFinishing()) {
                return;
            }
            if (msg.what == MSG_FAIL) {
                // Runs for a failed code request and for a failed submit alike; re-enabling the
                // link is harmless in the submit case.
                tvGetCode.setEnabled(true);
                ToastUtil.showToast(RegiseterActivity.this, getString(R.string.server_data_exception));
                return;
            }
            String reply = (String) msg.obj;
            // Each branch below treats code "0" as success and uses data to choose the error
            // message.
            String code = LoginDataUtils.getCode(reply);
            String data = LoginDataUtils.getData(reply);
            // A code reply with data "2" gets the format-error text that fits the channel: e-mail
            // or phone.
            if (msg.what == MSG_CODE) {
                if ("0".equals(code)) {
                    ToastUtil.showToast(RegiseterActivity.this, getString(R.string.get_verify_code_suc));
                } else {
                    tvGetCode.setEnabled(true);
                    ToastUtil.showToast(RegiseterActivity.this, getString("2".equals(data)
                            ? (isEmail() ? R.string.email_fmt_error : R.string.phone_form_error) : R.string.get_verify_code_fail));
                }
                return;
            }
            // Submit errors by data: "2" is shown as an existing account on register or a missing
            // user on reset. "3" is an expired code, "4" is a wrong code, and anything else is a
            // generic error.
            if ("0".equals(code)) {
                onDone();
            } else if ("2".equals(data)) {
                ToastUtil.showToast(RegiseterActivity.this, getString(isRegister() ? R.string.account_already_exists : R.string.user_not_exist));
            } else if ("3".equals(data)) {
                ToastUtil.showToast(RegiseterActivity.this, getString(isEmail() ? R.string.email_verification_code_expired : R.string.phone_verification_code_expired));
            } else if ("4".equals(data)) {
                ToastUtil.showToast(RegiseterActivity.this, getString(R.string.verify_code_error));
            } else {
                ToastUtil.showToast(RegiseterActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    /**
     * The new account (or new password) becomes the last sign-in; the login screen shows it.
     */
    private void onDone() {
        ToastUtil.showToast(this, getString(isRegister() ? R.string.register_suc : R.string.reset_password_suc));
        // commit writes synchronously, so the stored account and password are saved before the
        // login screen starts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("username", username);
        editor.putString("password", etPwd.getText().toString());
        // A password account replaces any earlier third-party sign-in flag.
        editor.putBoolean("thirdLogin", false);
        editor.commit();
        Intent intent = new Intent(this, LoginActivity.class);
        // If LoginActivity is already in the task, the activities above it are closed, including
        // this one, and it is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
