/*
 * Links a third-party login name to a phone number or email account that is verified by a one-time
 * code, then signs the user in. The user types an address and asks for a code, which goes to the
 * email or phone endpoint depending on whether the text contains "@". A successful send starts a
 * 180-second countdown, driven by a one-second Timer that posts to timerHandler. Submitting the
 * code calls thirdEnroll, and on success its handler chains into thirdLogin, which writes the
 * session preferences and restarts at MainActivity. Each request is enqueued on OkHttp, and its
 * callback forwards the body as a Message to a main-thread Handler; the shared exitDialog is shown
 * before each call and dismissed in each handler.
 */
package com.velleno.rasa.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.erp.constants.ErpConstants;
import com.velleno.rasa.Api;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdEnrollActivity extends BaseActivity implements View.OnClickListener {

    // Service key sent in the request path
    private static final String API_KEY = "YOUR_API_KEY";

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvLoginCode;
    private EditText et_phone;
    private EditText et_login_code;
    private TextView register2_next;
    /**
     * Default shared preferences; mid is read from them, and the login state is written to them
     * once thirdLogin succeeds.
     */
    private SharedPreferences session;
    /**
     * Non-cancelable progress dialog built in setUpListeners; it is shown before each request and
     * dismissed by the matching handler, so it stays up while a call is in flight.
     */
    private Dialog exitDialog;
    /**
     * Third-party login name taken from the launching intent; it is sent as attr2 to both
     * thirdEnroll and thirdLogin and is stored under "username".
     */
    private String username = "";
    /**
     * Last value of the account field as read by checkInput; it holds either a phone number or an
     * email address.
     */
    private String phone = "";
    /**
     * Last verification code as read by checkCode; it is sent with thirdEnroll.
     */
    private String code = "";
    /**
     * Seconds left before another code may be requested; it is set to 180 on a successful send and
     * decremented once per timer tick, and zero or below means the button is idle.
     */
    private int codeTime = 0;
    private Timer mtimer;
    private Handler timerHandler;
    /**
     * Optional extra that is forwarded to MainActivity after login, but only when it is non-empty.
     */
    private String notiDid;
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_enroll);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        notiDid = getIntent().getStringExtra("notiDid");
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        // Views must be bound before the timer starts, because its first tick runs at delay 0 and
        // writes to tvLoginCode.
        findView();
        // The countdown timer starts here and ticks from then on, whether or not a code is
        // pending, until the screen is destroyed.
        initTimeHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread; otherwise it would keep posting to timerHandler after the screen
        // is gone.
        mtimer.cancel();
    }

    /**
     * Left empty; the layout is set in onCreate instead.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {

    }

    @Override
    public void setUpView() {

    }

    /**
     * Binds the views and click listeners. In Traditional Chinese the account field hint asks for
     * an email, which matches checkInput: in that language only email addresses pass.
     */
    private void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvLoginCode = (TextView) findViewById(R.id.login_code_tv);
        et_phone = (EditText) findViewById(R.id.et_login_name);
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE) {
            et_phone.setHint(getResources().getString(R.string.input_email));
        }
        et_login_code = (EditText) findViewById(R.id.et_login_code);
        register2_next = (TextView) findViewById(R.id.register2_next);
        tvTitle.setText(getResources().getString(R.string.login_third_title));
        ivBack.setOnClickListener(this);
        tvLoginCode.setOnClickListener(this);
        et_login_code.setOnClickListener(this);
        register2_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returns early when DoubleClickAble reports a fast repeat click, so one tap burst cannot
        // start two requests.
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.login_code_tv:
                if (!checkInput()) {
                    return;
                }
                exitDialog.show();
                if (phone.contains("@")) {
                    EmailCode(phone);
                } else {
                    code(phone);
                }
                break;
            case R.id.register2_next:
                if (!checkInput()) {
                    return;
                }
                // The order matters: checkInput and then checkCode refresh phone and code from the
                // fields, and only after both pass is the dialog shown and the request sent.
                if (!checkCode()) {
                    return;
                }
                exitDialog.show();
                thirdEnroll(username, phone, code);
                break;
            default:
                break;
        }
    }

    // 关联账号接口
    private void thirdEnroll(String attr2, String account, String code) {
        // mid falls back to ErpConstants.WELTEREN_MID when none is stored.
        String mid = session.getString("mid", ErpConstants.WELTEREN_MID);
        // Builds a GET URL with account, attr2 and code each passed through Uri.encode. The reply
        // goes to thirdEnrollHandler as what -1 with no body on a network failure, or as what 1
        // with the body text otherwise.
        Request request = new Request.Builder().url(Api.ERP_ROOT + "/api/mgr/terminal/thirdEnroll" + "/" + API_KEY + "?account=" + Uri.encode(account) + "&attr2=" + Uri.encode(attr2) + "&code=" + Uri.encode(code) + "&mid=" + mid).build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                thirdEnrollHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body on the OkHttp worker thread; the UI is touched only after
                // the Handler delivers the message on the main thread.
                String data = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = data;
                thirdEnrollHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Copies the code field into code; an empty entry shows a toast and returns false.
     */
    private boolean checkCode() {
        code = et_login_code.getText().toString();
        if (code == null || code.length() <= 0) {
            ToastUtil.showToast(this, getString(R.string.input_verify_code));
            return false;
        }
        return true;
    }

    /**
     * Copies the account field into phone and validates it in three steps. An empty value is
     * rejected. In Traditional Chinese only an email-shaped value passes. Otherwise the value
     * passes if it matches either the phone pattern or the email pattern.
     */
    private boolean checkInput() {
        phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, getString(R.string.login_name));
            return false;
        }
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE && !ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", phone)) {
            ToastUtil.showToast(this, getString(R.string.email_fmt_error));
            return false;
        }
        // The phone pattern accepts forms such as an 11-digit number or an area-code form like
        // "0755-12345678". When both patterns fail, the toast is chosen by whether the text
        // contains "@".
        if (!ValidateUtil.check("((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)", phone)) {
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", phone)) {
                if (phone.contains("@")) {
                    ToastUtil.showToast(this, getString(R.string.email_fmt_error));
                } else {
                    ToastUtil.showToast(this, getString(R.string.phone_form_error));
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Schedules a tick every 1000 ms, starting at delay 0, on a Timer thread; each tick posts the
     * current codeTime and then decrements it, and the handler renders the value on the main
     * thread.
     */
    private void initTimeHandler() {
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // A value of zero or below means no countdown is running. codeTime is reset to 0
                // so it does not drift further negative, and the button gets its label back and is
                // re-enabled. Trace: after a send sets 180, the ticks show "180 s", "179 s" and so
                // on down to "1 s"; the next tick posts 0 and the button becomes usable again.
                if (what <= 0) {
                    codeTime = 0;
                    tvLoginCode.setText(getResources().getString(R.string.get_verify_code));
                    tvLoginCode.setEnabled(true);
                } else {
                    tvLoginCode.setText(what + " s");
                }
            }
        };
        mtimer = new Timer("timer_verify_code");
        mtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // Post-decrement: the message carries the value from before the subtraction.
                message.what = codeTime--;
                timerHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    // 发送邮箱验证码
    private void EmailCode(String email) {
        // Requests an email code with the fixed parameters type=0 and mode=email_code; results go
        // to emailCodeHandler.
        Request request = new Request.Builder().url(Api.ERP_ROOT + "/api/mgr/terminal/SendEmailCode/" + API_KEY + "?email=" + Uri.encode(email) + "&type=0&mode=email_code").build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                emailCodeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = data;
                emailCodeHandler.sendMessage(msg);
            }
        });
    }

    // 发送手机验证码
    private void code(String phone) {
        // Requests an SMS code with type=3; results go to codeHandler.
        Request request = new Request.Builder().url(Api.ERP_ROOT + "/api/mgr/terminal/SendPhoneCode/" + API_KEY + "?phone=" + Uri.encode(phone) + "&type=3").build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                codeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = data;
                codeHandler.sendMessage(msg);
            }
        });
    }

    // 登录接口
    private void thirdLogin() {
        // Signs in using only the third-party name as attr2. It is called from thirdEnrollHandler
        // after a successful enroll, with exitDialog shown again.
        Request request = new Request.Builder().url(Api.ERP_ROOT + "/api/mgr/terminal/thirdLogin" + "/" + API_KEY + "?attr2=" + Uri.encode(username)).build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                thirdLoginHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = data;
                thirdLoginHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Decodes a send-email-code reply. A failure message carries no obj, so data is null and the
     * reply falls through to the server_data_exception toast.
     */
    private Handler emailCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitDialog.dismiss();
            String data = (String) msg.obj;
            if (data != null && data.length() != 0) {
                String dataCode = LoginDataUtils.getData(data);
                String rspCode = LoginDataUtils.getCode(data);
                // A reply counts as sent when rspCode is "0", or when rspCode is "1" and data is
                // "0". Setting codeTime to 180 starts the countdown, and the button stays disabled
                // until the timer runs it down.
                if ("0".equals(rspCode)) {
                    codeTime = 180;
                    tvLoginCode.setEnabled(false);
                    ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.login_third_email_suc));
                } else if ("1".equals(rspCode)) {
                    if ("0".equals(dataCode)) {
                        codeTime = 180;
                        tvLoginCode.setEnabled(false);
                        ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.login_third_email_suc));
                    } else if ("1".equals(dataCode)) {
                        ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.param_error));
                    } else if ("2".equals(dataCode)) {
                        ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.email_fmt_error));
                    } else if ("4".equals(dataCode)) {
                        ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.param_error));
                    } else {
                        ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.login_third_email_fail));
                    }
                } else if ("2".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.email_fmt_error));
                } else if ("4".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.param_error));
                } else if ("-1".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.login_third_email_fail));
                } else {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.server_data_exception));
                }

            } else {
                ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    /**
     * Completes the sign-in after enroll; a network failure or an empty body shows the
     * server_data_exception toast.
     */
    private Handler thirdLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitDialog.dismiss();
            String data = (String) msg.obj;
            if (data != null && data.length() != 0) {
                String dataCode = LoginDataUtils.getData(data);
                String rspCode = LoginDataUtils.getCode(data);
                if ("0".equals(rspCode)) {
                    // On success the editor first stores defaults, including account as the typed
                    // phone. The JSON in the data part then overrides account and adds region from
                    // country.
                    SharedPreferences.Editor edit = session.edit();
                    edit.putString("username", username);
                    edit.putString("password", "");
                    edit.putString("cloud_local", "cloud");
                    edit.putBoolean("autoLogin", false);
                    edit.putBoolean("thirdLogin", true);
                    edit.putString("account", phone);
                    edit.putBoolean("isLogin", true);
                    edit.putBoolean(username, true);
                    try {
                        // Nothing is committed unless the data parses and holds both country and
                        // account. A JSONException skips both the commit and the navigation, so
                        // the user stays on this screen with the dialog already dismissed.
                        JSONObject jsonObject = new JSONObject(dataCode);
                        String country = jsonObject.getString("country");
                        String account = jsonObject.getString("account");
                        edit.putString("region", country);
                        edit.putString("account", account);
                        edit.commit();
                        // NEW_TASK | CLEAR_TASK together with ActivityCollector.finishAll leaves
                        // MainActivity as the only screen, so pressing back does not return to the
                        // login flow.
                        Intent mIntent = new Intent(ThirdEnrollActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (notiDid != null && notiDid.length() > 0) {
                            mIntent.putExtra("notiDid", notiDid);
                        }
                        ActivityCollector.finishAll();
                        startActivity(mIntent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("1".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.param_error));
                } else if ("2".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.no_account_info));
                } else {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.server_data_exception));
                }
            } else {
                ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    /**
     * Handles the enroll reply. Only rspCode "0" continues, by re-showing the dialog and calling
     * thirdLogin; codes 1 to 7 each map to their own toast.
     */
    private Handler thirdEnrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitDialog.dismiss();
            String data = (String) msg.obj;
            if (data != null && data.length() != 0) {
                LoginDataUtils.getData(data);
                String rspCode = LoginDataUtils.getCode(data);
                if ("0".equals(rspCode)) {
                    exitDialog.show();
                    thirdLogin();
                } else if ("1".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.param_error));
                } else if ("2".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.account_already_exists));
                } else if ("3".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.phone_verification_code_expired));
                } else if ("4".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.verify_code_error));
                } else if ("5".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.email_verification_code_expired));
                } else if ("6".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.user_pwd_error));
                } else if ("7".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.incorrect_user_name_format));
                } else {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.server_data_exception));
                }

            } else {
                ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    /**
     * Handles the SMS code reply. The switch dismisses the dialog for both what values the
     * callbacks send. The body is then decoded like in emailCodeHandler, but using rspCode alone.
     */
    private Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    exitDialog.dismiss();
                    break;
                case -1:
                    exitDialog.dismiss();
                    break;
            }
            String data = (String) msg.obj;
            if (data != null && data.length() != 0) {
                LoginDataUtils.getData(data);
                String rspCode = LoginDataUtils.getCode(data);
                if ("0".equals(rspCode)) {
                    // Success starts the 180-second countdown and locks the button.
                    codeTime = 180;
                    tvLoginCode.setEnabled(false);
                    ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.get_verify_code_suc));
                } else if ("1".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.param_error));
                } else if ("2".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.phone_form_error));
                } else if ("4".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.login_third_has_send));
                } else if ("5".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.get_verify_code_fail));
                } else if ("6".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.login_third_send_again));
                } else if ("7".equals(rspCode)) {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getResources().getString(R.string.login_third_more));
                } else {
                    ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.server_data_exception));
                }
            } else {
                ToastUtil.showToast(ThirdEnrollActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    /**
     * Creates exitDialog once and makes it non-cancelable, so it cannot be dismissed by hand while
     * a request is pending. Both click paths call show() on it, so it must exist before any click
     * is handled.
     */
    @Override
    public void setUpListeners() {
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
    }
}
