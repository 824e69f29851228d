/*
 * Reads the device and the mode from the intent and shows one of two sets of controls: the two
 * share buttons, or the account field with the transfer button. A transfer is sent as one GET
 * request; its reply comes back through the main-thread handler, which shows a toast with the
 * outcome and closes the screen only on success.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;
import com.welteren.gcd10000.global.FList;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Share or hand over one device (ShareManagementFragment; extras "position" in FList and
 * "isAssignment"). Sharing offers the share link as a QR code (SharingActivity) or as text /
 * WeChat (SocialToolSharingActivity). Assignment asks the server to transfer the device to another
 * account (userDevice/transfer); that account accepts it among its messages
 * (AssignmentMessagesFragment, confire-transfer).
 */
public class DeviceShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The transfer query adds did, account and visitor to this path, each passed through
     * Uri.encode so that spaces or '&' in a value cannot split the query.
     */
    public static final String TRANSFER_PATH = "/api/mgr/userDevice/transfer/YOUR_AUTHENTICATE_CODE";
    private DeviceInfo info;
    private boolean isAssignment;
    private EditText etAccount;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_share);
        // A missing extra gives -1, which the bounds check below turns into a null device.
        int position = getIntent().getIntExtra("position", -1);
        isAssignment = getIntent().getBooleanExtra("isAssignment", false);
        // The index is checked against FList's current size before get, so a stale position from
        // the caller yields null instead of an out-of-range lookup.
        info = position < 0 || position >= FList.getInstance().size() ? null : FList.getInstance().get(position);
        if (info == null) {
            // finish() does not stop onCreate: setUpView and setUpListeners still run afterwards,
            // which is why setUpView tolerates a null info.
            finish();
        }
    }

    @Override
    public void setUpView() {
        ((TextView) findViewById(R.id.device_share_title)).setText(info == null ? "" : info.getNickName());
        etAccount = findViewById(R.id.device_share_account);
        // One visibility value drives both share buttons; the account field and the transfer
        // button take the opposite state.
        int share = isAssignment ? View.GONE : View.VISIBLE;
        findViewById(R.id.device_share_qr).setVisibility(share);
        findViewById(R.id.device_share_link).setVisibility(share);
        etAccount.setVisibility(isAssignment ? View.VISIBLE : View.GONE);
        findViewById(R.id.device_share_transfer).setVisibility(isAssignment ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.device_share_qr).setOnClickListener(this);
        findViewById(R.id.device_share_link).setOnClickListener(this);
        findViewById(R.id.device_share_transfer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.device_share_qr) {
            startActivity(new Intent(this, SharingActivity.class).putExtra("did", info.getDid()));
        } else if (id == R.id.device_share_link) {
            startActivity(new Intent(this, SocialToolSharingActivity.class).putExtra("did", info.getDid()));
        } else if (id == R.id.device_share_transfer) {
            transfer();
        }
    }

    private void transfer() {
        // The target account is trimmed; the own account is read from the "account" preference
        // that the sign-in screens write.
        String visitor = etAccount.getText().toString().trim();
        String account = PreferenceManager.getDefaultSharedPreferences(this).getString("account", "");
        if (TextUtils.isEmpty(visitor)) {
            ToastUtil.showToast(this, getString(R.string.transfer_account_hint));
            return;
        }
        // Plain string equality after trimming, so the same account typed in a different letter
        // case is not caught here.
        if (visitor.equals(account)) {
            ToastUtil.showToast(this, getString(R.string.enabel_transfer_to_oneself));
            return;
        }
        Request request = new Request.Builder().url(Api.ERP_ROOT + TRANSFER_PATH + "?did=" + Uri.encode(info.getDid())
                + "&account=" + Uri.encode(account) + "&visitor=" + Uri.encode(visitor)).build();
        // OkHttp calls back on its own thread, so both outcomes are posted to the handler, which
        // runs on the main looper where toasts and finish() are allowed.
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // what -1 carries no reply, so the handler falls through to its last branch and
                // shows the server-data error.
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread and sent as what 1 whatever the HTTP
                // status, so the handler judges the result only by the reply's code and data.
                handler.sendMessage(handler.obtainMessage(1, response.body().string()));
            }
        });
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String reply = (String) msg.obj;
            // Branch order matters: code "0" is success; otherwise data "2" and data "3" pick
            // their own messages. For example, a reply with code "1" and data "3" shows
            // only_transfer_once, and any other reply or a failed call shows the generic error.
            if (msg.what == 1 && "0".equals(LoginDataUtils.getCode(reply))) {
                ToastUtil.showToast(DeviceShareActivity.this, getString(R.string.transfer_sent));
                // The screen closes only on success, so after an error the user can fix the
                // account and send again.
                finish();
            } else if (msg.what == 1 && "2".equals(LoginDataUtils.getData(reply))) {
                ToastUtil.showToast(DeviceShareActivity.this, getString(R.string.user_not_exist));
            } else if (msg.what == 1 && "3".equals(LoginDataUtils.getData(reply))) {
                ToastUtil.showToast(DeviceShareActivity.this, getString(R.string.only_transfer_once));
            } else {
                ToastUtil.showToast(DeviceShareActivity.this, getString(R.string.server_data_exception));
            }
        }
    };
}
