/*
 * Every network step goes through enqueue, which posts the raw reply to the main-thread handler
 * under that step's message code; the handler passes it to the matching reply method. A password
 * sign-in runs login, then onLoginReply, then loadDevices, then onDevicesReply, then goMain. A
 * third-party sign-in runs thirdLogin and onThirdLoginReply, then the same device fetch. The
 * fields account and password carry a request's values over to its reply.
 */
package com.velleno.rasa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velleno.rasa.Api;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.SharedPreferenceUtil;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.LoginSpinerPopWindow;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.global.FList;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sign-in. The account and password go to the account server (terminal/loginVerify); on success
 * the login state is stored in the default preferences (username, password, account,
 * cloud_local = "cloud", isLogin, autoLogin, thirdLogin = false, "<username>_userId" as a long),
 * the account's devices are fetched (userDevice/findByAccount) into FList and MainActivity opens
 * with the "notiDid" this screen was given. A refused sign-in shows the server's error. The
 * screen also offers the past accounts, register / forgot password, the local login mode
 * (devices from the device table) and the third-party (WeChat) sign-in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String LOGIN_PATH = "/api/mgr/terminal/loginVerify";
    public static final String DEVICE_LIST_PATH = "/api/mgr/userDevice/findByAccount";
    public static final String THIRD_LOGIN_PATH = "/api/mgr/terminal/thirdLogin/YOUR_API_KEY";
    /** Extra a third-party sign-in callback starts this screen with: the third-party user id. */
    public static final String EXTRA_THIRD_ID = "thirdId";
    /**
     * Media type of the two POST bodies; the third-party request is a GET and sends no body.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Upper bound on the remembered accounts list kept by rememberAccount.
     */
    private static final int MAX_HISTORY = 5;

    /**
     * Each request carries its own code, so one handler can tell the replies apart; MSG_FAIL
     * stands for a failed call at any step.
     */
    private static final int MSG_LOGIN = 1;
    private static final int MSG_DEVICES = 2;
    private static final int MSG_THIRD = 3;
    private static final int MSG_FAIL = -1;

    private EditText etAccount;
    private EditText etPassword;
    private CheckBox cbRemember;
    private CheckBox cbShowPassword;
    private TextView tvError;
    private View accountRow;
    private ProgressDialog progressDialog;
    private SharedPreferences session;
    private String notiDid;
    private String account;
    private String password;
    private String thirdId;
    private List<String> historyList;
    private LoginSpinerPopWindow popWindow;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        // The default preferences hold the whole login state that this screen reads and writes.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        notiDid = getIntent().getStringExtra("notiDid");
        // A non-empty thirdId makes setUpListeners start the third-party sign-in at once, skipping
        // any auto-login.
        thirdId = getIntent().getStringExtra(EXTRA_THIRD_ID);
    }

    @Override
    public void setUpView() {
        etAccount = findViewById(R.id.login_account);
        etPassword = findViewById(R.id.login_password);
        cbRemember = findViewById(R.id.login_remember);
        cbShowPassword = findViewById(R.id.login_show_password);
        tvError = findViewById(R.id.login_error);
        accountRow = findViewById(R.id.login_account_row);
        historyList = SharedPreferenceUtil.loadLoginArray(this);
        // The last account is filled in; its password only while auto-login is on.
        String lastUser = session.getString("username", "");
        // After a third-party session, username holds the third-party id rather than an account,
        // so it is not filled in; the first remembered account is shown instead, without a
        // password.
        if (!session.getBoolean("thirdLogin", false) && !TextUtils.isEmpty(lastUser)) {
            etAccount.setText(lastUser);
            etPassword.setText(session.getString("password", ""));
        } else if (!historyList.isEmpty()) {
            etAccount.setText(historyList.get(0));
        }
        // The dialog cannot be cancelled, so no second request can be started while one is
        // running; dismissProgress closes it when a step ends.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
        findViewById(R.id.login_local).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_history).setOnClickListener(this);
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Changing the transformation method moves the cursor; this line puts it back at
                // the end of the text.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
        // Auto-login runs only for a remembered cloud session that is not a third-party one, and
        // only when setUpView filled in both fields.
        if (!TextUtils.isEmpty(thirdId)) {
            thirdLogin(thirdId);
        } else if (session.getBoolean("autoLogin", false) && "cloud".equals(session.getString("cloud_local", ""))
                && !session.getBoolean("thirdLogin", false)
                && !TextUtils.isEmpty(etAccount.getText()) && !TextUtils.isEmpty(etPassword.getText())) {
            login();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            login();
        } else if (id == R.id.login_register) {
            startActivity(new Intent(this, RegiseterEmailOrPhoneActivity.class).putExtra("TAG", "TAG_REGISTER"));
        } else if (id == R.id.login_forget) {
            startActivity(new Intent(this, RegiseterEmailOrPhoneActivity.class).putExtra("TAG", "TAG_FORGET"));
        } else if (id == R.id.login_local) {
            localLogin();
        } else if (id == R.id.login_wechat) {
            weChatLogin();
        } else if (id == R.id.login_history) {
            showHistory();
        }
    }

    /**
     * Checks both fields before anything is sent.
     */
    private void login() {
        account = etAccount.getText().toString().trim();
        // The password is not trimmed, so leading and trailing spaces are sent exactly as typed.
        password = etPassword.getText().toString();
        // Any earlier error is hidden before the new checks run.
        tvError.setVisibility(View.GONE);
        if (TextUtils.isEmpty(account)) {
            showError(getString(R.string.account_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError(getString(R.string.password_empty));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("account", account);
            body.put("pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog appears only after both fields pass, so a field error never leaves it open.
        progressDialog.show();
        post(Api.ERP_ROOT + LOGIN_PATH, body.toString(), MSG_LOGIN);
    }

    private void loadDevices() {
        JSONObject body = new JSONObject();
        try {
            body.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(Api.ERP_ROOT + DEVICE_LIST_PATH, body.toString(), MSG_DEVICES);
    }

    private void post(String url, String json, final int what) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        enqueue(request, what);
    }

    private void enqueue(Request request, final int what) {
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure carries no reply text; the handler shows the network error whichever
                // step failed, and the flow stops there.
                handler.sendEmptyMessage(MSG_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() blocks, so the body is read on this OkHttp thread. The HTTP status is
                // not checked: every answered call reaches its reply method, which judges it by
                // the reply's code.
                String data = response.body().string();
                handler.sendMessage(handler.obtainMessage(what, data));
            }
        });
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the screen has started finishing are dropped, so no dialog
            // or toast appears on a closing screen.
            if (isFinishing()) {
                return;
            }
            String reply = (String) msg.obj;
            switch (msg.what) {
                case MSG_FAIL:
                    dismissProgress();
                    showError(getString(R.string.network_exception));
                    break;
                case MSG_LOGIN:
                    onLoginReply(reply);
                    break;
                case MSG_DEVICES:
                    onDevicesReply(reply);
                    break;
                case MSG_THIRD:
                    onThirdLoginReply(reply);
                    break;
            }
        }
    };

    private void onLoginReply(String reply) {
        String code = LoginDataUtils.getCode(reply);
        // Any code other than "0" ends the flow here, showing the server's error text or, when the
        // reply has none, the generic login failure.
        if (!"0".equals(code)) {
            dismissProgress();
            String error = LoginDataUtils.getErrorMsg(reply);
            showError(TextUtils.isEmpty(error) ? getString(R.string.login_fail) : error);
            return;
        }
        long userId = 0;
        String userIdText = LoginDataUtils.getUserIdByData(LoginDataUtils.getData(reply));
        try {
            // A missing or non-numeric user id is stored as 0 instead of failing the sign-in.
            userId = Long.parseLong(userIdText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = session.edit();
        editor.putString("username", account);
        editor.putString("password", password);
        editor.putString("account", account);
        editor.putString("cloud_local", "cloud");
        editor.putBoolean("isLogin", true);
        // The remember box decides whether the next start signs in by itself; see the auto-login
        // condition in setUpListeners.
        editor.putBoolean("autoLogin", cbRemember.isChecked());
        editor.putBoolean("thirdLogin", false);
        // The key is built per account, so each account keeps its own id: for account "a" the key
        // is "a_userId".
        editor.putLong(account + "_userId", userId);
        // commit writes synchronously, so MainActivity and later screens already see the new
        // state.
        editor.commit();
        // These are set before the thread below starts, because the thread reads them.
        ObsOkhttpManager.userName = account;
        ObsOkhttpManager.account = account;
        ObsOkhttpManager.passwd = password;
        // The cloud-storage token the live screen and the store pages need (a blocking request).
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token is stored whenever this call returns; the device fetch started below
                // does not wait for it.
                ObsOkhttpManager.token = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);
            }
        }).start();
        rememberAccount(account);
        loadDevices();
    }

    private void onDevicesReply(String reply) {
        dismissProgress();
        // The list is cleared first so no device from an earlier session remains. On an error
        // reply it stays empty, and the main screen still opens after a toast.
        FList.getInstance().clear();
        if ("0".equals(LoginDataUtils.getCode(reply))) {
            FList.getInstance().putDevices(LoginDataUtils.getDevices(LoginDataUtils.getData(reply)));
        } else {
            ToastUtil.showToast(this, getString(R.string.server_data_exception));
        }
        goMain();
    }

    /**
     * Local mode: no account; the devices come from the device table on the phone.
     */
    private void localLogin() {
        SharedPreferences.Editor editor = session.edit();
        editor.putString("cloud_local", "localLogin");
        editor.putBoolean("isLogin", true);
        // With autoLogin false and cloud_local not "cloud", the next start of this screen does not
        // sign in by itself.
        editor.putBoolean("autoLogin", false);
        editor.putBoolean("thirdLogin", false);
        editor.commit();
        FList.getInstance().clear();
        List<DeviceInfo> devices = new DatabaseManager(this).getDeviceList();
        FList.getInstance().putDevices(devices);
        goMain();
    }

    /**
     * Asks WeChat for a sign-in; its callback starts this screen again with EXTRA_THIRD_ID.
     */
    private void weChatLogin() {
        if (MyApplication.api == null || !MyApplication.api.isWXAppInstalled()) {
            ToastUtil.showToast(this, getString(R.string.wechat_not_installed));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "rasa_login";
        MyApplication.api.sendReq(req);
    }

    private void thirdLogin(String id) {
        progressDialog.show();
        // A GET with the id encoded as the attr2 query value; its reply comes back under
        // MSG_THIRD.
        Request request = new Request.Builder().url(Api.ERP_ROOT + THIRD_LOGIN_PATH + "?attr2=" + Uri.encode(id)).build();
        enqueue(request, MSG_THIRD);
    }

    /**
     * A known third-party id signs in like ThirdEnrollActivity does; an unknown one (code 1,
     * data 2) goes to ThirdEnrollActivity to link it to a phone or e-mail account.
     */
    private void onThirdLoginReply(String reply) {
        // The dialog closes here on every outcome, so the device fetch that follows a success runs
        // without it.
        dismissProgress();
        String code = LoginDataUtils.getCode(reply);
        String data = LoginDataUtils.getData(reply);
        if ("0".equals(code)) {
            try {
                JSONObject json = new JSONObject(data);
                account = json.getString("account");
                SharedPreferences.Editor edit = session.edit();
                // username holds the third-party id and the password is blanked; the thirdLogin
                // flag keeps setUpView and auto-login from using either of them.
                edit.putString("username", thirdId);
                edit.putString("password", "");
                edit.putString("cloud_local", "cloud");
                edit.putBoolean("autoLogin", false);
                edit.putBoolean("thirdLogin", true);
                edit.putString("account", account);
                edit.putBoolean("isLogin", true);
                edit.putString("region", json.optString("country"));
                edit.putString("thirdName", account);
                // Defaults to -1 when the reply has no userId, unlike the 0 the password sign-in
                // stores.
                edit.putLong(thirdId + "_userId", json.optLong("userId", -1));
                edit.commit();
                // account now holds the server's account name, which is what loadDevices sends.
                loadDevices();
            } catch (JSONException e) {
                // A code-0 reply without a readable account shows an error and leaves this screen
                // open.
                showError(getString(R.string.server_data_exception));
            }
        } else if ("1".equals(code) && "2".equals(data)) {
            Intent intent = new Intent(this, ThirdEnrollActivity.class);
            intent.putExtra("username", thirdId);
            if (!TextUtils.isEmpty(notiDid)) {
                // notiDid is passed on, so it is not dropped when sign-in goes through enrollment.
                intent.putExtra("notiDid", notiDid);
            }
            startActivity(intent);
        } else {
            String error = LoginDataUtils.getErrorMsg(reply);
            showError(TextUtils.isEmpty(error) ? getString(R.string.login_fail) : error);
        }
    }

    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        if (!TextUtils.isEmpty(notiDid)) {
            intent.putExtra("notiDid", notiDid);
        }
        // Earlier screens are closed before MainActivity starts. The new screen joins
        // ActivityCollector only in its own onCreate, so this call cannot close it.
        ActivityCollector.finishAll();
        startActivity(intent);
        finish();
    }

    /**
     * The signed-in account moves to the front of the remembered list.
     */
    private void rememberAccount(String name) {
        historyList = SharedPreferenceUtil.loadLoginArray(this);
        // Removing first avoids duplicates: signing in as "a" with [b, a, c] gives [a, b, c]. A
        // new name at the front of a list of five pushes the last entry out.
        historyList.remove(name);
        historyList.add(0, name);
        while (historyList.size() > MAX_HISTORY) {
            historyList.remove(historyList.size() - 1);
        }
        // Saved with the application context rather than this activity.
        SharedPreferenceUtil.saveLoginArray(getApplicationContext(), historyList);
    }

    private void showHistory() {
        historyList = SharedPreferenceUtil.loadLoginArray(this);
        if (historyList.isEmpty()) {
            return;
        }
        popWindow = new LoginSpinerPopWindow(this, historyList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The password is cleared because the stored password belongs only to the last
                // signed-in account.
                etAccount.setText(historyList.get(position));
                etPassword.setText("");
                popWindow.dismiss();
            }
        });
        // The dropdown takes the account row's width, so it lines up under that row.
        popWindow.setWidth(accountRow.getWidth());
        popWindow.showAsDropDown(accountRow);
    }

    private void showError(String text) {
        tvError.setText(text);
        tvError.setVisibility(View.VISIBLE);
        // Each error is shown both under the form and as a toast.
        ToastUtil.showToast(this, text);
    }

    private void dismissProgress() {
        // Checks isShowing, so a repeated call, such as the device reply after the third-party
        // reply, does nothing more.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        // Removes replies still queued for the handler, so none of them is handled after the
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
