/*
 * Sends an account unbind request to the server and, on success, resets the saved login state and
 * returns the user to the login screen. A tap on the unbind button asks for confirmation, then
 * accountUnbind sends a GET built from the stored "account" and "username" values. The OkHttp
 * callback forwards the outcome as a Message to accountUnbindHandler on the main thread, which
 * maps the server code to a toast or, on code 0, rewrites the preferences, finishes every activity
 * tracked by ActivityCollector and opens LoginActivity. All state is read from and written to the
 * default SharedPreferences.
 */
package com.velleno.rasa.activity;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class UnbindActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mLeftBtn;
    private TextView mTitle;
    private Button bt_unbind;
    /**
     * Default preferences holding the username, account and password strings and the autoLogin and
     * thirdLogin flags this screen reads and rewrites.
     */
    private SharedPreferences session;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_unbind);
    }

    @Override
    public void setUpView() {
        // Must be set before any click can reach accountUnbind, which reads both account names
        // from it.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        mLeftBtn = (ImageView) findViewById(R.id.top_iv_left);
        mTitle = (TextView) findViewById(R.id.top_tv);
        bt_unbind = (Button) findViewById(R.id.bt_unbind);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        bt_unbind.setOnClickListener(this);
        mTitle.setText(getString(R.string.login_third_title));
    }

    @Override
    public void onClick(View v) {
        // Taps that the helper reports as a fast double click are dropped, so one quick double
        // press cannot open two confirmation dialogs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.top_iv_left://返回
                finish();
                break;
            case R.id.bt_unbind://解绑
                new AlertDialog.Builder(this)
                        .setMessage(R.string.login_third_unbind)
                        // 点击"确认"按钮之后的事件
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The request is sent only after the user confirms; cancelling
                                // just closes the dialog.
                                accountUnbind();
                                dialog.dismiss();
                            }

                        })
                        // 点击"取消"按钮之后的事件
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    private void accountUnbind() {
        String account = session.getString("username", "");
        String account2 = session.getString("account", "");
        // "account" goes in the account parameter and "username" in attr2; both are
        // percent-encoded so a space or & in a name cannot split the query string.
        String url = Api.ERP_ROOT + "/api/mgr/terminal/accountUnbind/YOUR_APP_KEY?account=" + Uri.encode(account2) + "&attr2=" + Uri.encode(account);
        Request request = new Request.Builder().url(url).build();
        Call call = OkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // Failure sends what -1 with no obj; the handler sees a null result and shows the
            // server-data-exception toast.
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                accountUnbindHandler.sendMessage(msg);
            }

            public void onResponse(Call call, Response response) throws IOException {
                // Read on the background thread; only the string travels to the handler in
                // msg.obj.
                String resp = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = resp;
                accountUnbindHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Built on the main thread, so handleMessage may show toasts and start activities; it ignores
     * what and decides by msg.obj alone.
     */
    private Handler accountUnbindHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result == null || result.length() == 0) {
                ToastUtil.showToast(UnbindActivity.this, getString(R.string.server_data_exception));
                return;
            }
            LoginDataUtils.getData(result);
            String code = LoginDataUtils.getCode(result);
            // Code 0 is success; the new flags go into one editor and commit writes them
            // synchronously, so they are stored before the activities close and LoginActivity
            // starts.
            if ("0".equals(code)) {
                //解绑成功
                SharedPreferences.Editor editor = session.edit();
                editor.putBoolean("autoLogin", false);
                // Username and password are cleared only when thirdLogin was set; otherwise they
                // stay in the preferences and just autoLogin is turned off.
                if (session.getBoolean("thirdLogin", false)) {
                    editor.putString("password", "");
                    editor.putString("username", "");
                }
                editor.putBoolean("thirdLogin", false);
                editor.commit();
                // Clears the FList instance and finishes the activities held by ActivityCollector
                // before the login screen opens.
                FList.getInstance().clear();
                ActivityCollector.finishAll();
                Intent intent = new Intent(UnbindActivity.this, LoginActivity.class);
                startActivity(intent);
            } else if ("1".equals(code)) {
                //参数为空
                ToastUtil.showToast(UnbindActivity.this, getResources().getString(R.string.param_error));
            } else if ("2".equals(code)) {
                //账号不合法
                ToastUtil.showToast(UnbindActivity.this, getResources().getString(R.string.incorrect_user_name_format));
            } else if ("3".equals(code)) {
                //没有该账号信息
                ToastUtil.showToast(UnbindActivity.this, getResources().getString(R.string.no_account_info));
            } else {
                // Any code other than 0 to 3, including a reply where no code can be read, falls
                // back to the generic error toast.
                ToastUtil.showToast(UnbindActivity.this, getString(R.string.server_data_exception));
            }
        }
    };
}
