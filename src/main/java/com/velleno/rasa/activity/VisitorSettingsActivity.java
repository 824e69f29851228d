/*
 * Edits or deletes one visitor's share permissions. The VisitorInfo passed in the intent fills the
 * name and add-time labels and sets six switches according to the digits 1 to 6 found in its attr2
 * string. Save and delete both show a waiting dialog and first fetch a token for the signed-in
 * account; getTokenHandler stores it in the token field and, by the tag carried in arg1, calls
 * update or delete, which send it as a "token" header. Each network callback forwards its outcome
 * as a Message to a handler on the main thread, and the waiting dialog stays up until the last
 * handler in that chain dismisses it.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.model.VisitorInfo;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class VisitorSettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView top_tv, tv_name, tv_time;
    private String did;
    /**
     * The visitor record from the "info" extra; its id addresses the update and delete requests
     * and its attr2 seeds the switches.
     */
    private VisitorInfo info;
    private ImageView top_iv_left;
    private Switch sh_preview, sh_playback, sh_ptz, sh_talk, sh_sound, sh_push;
    private LinkedHashMap<String, Switch> map = new LinkedHashMap<String, Switch>();
    private LinearLayout ll_content;
    private Button bt_delete, bt_save;
    /**
     * Empty until getTokenHandler stores the token from a code-0 reply; update and delete send
     * whatever it holds, so each save or delete fetches a fresh one first.
     */
    private String token = "";
    /**
     * Waiting dialog shown on save or delete and dismissed by whichever handler ends that request
     * chain.
     */
    private Dialog exitDialog;
    /**
     * Default preferences; getToken reads the thirdLogin flag and the account or username from it.
     */
    private SharedPreferences session;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_visitor_settings);
        sh_preview = (Switch) findViewById(R.id.sh_preview);
        sh_playback = (Switch) findViewById(R.id.sh_playback);
        sh_ptz = (Switch) findViewById(R.id.sh_ptz);
        sh_talk = (Switch) findViewById(R.id.sh_talk);
        sh_sound = (Switch) findViewById(R.id.sh_sound);
        sh_push = (Switch) findViewById(R.id.sh_push);
        top_iv_left = (ImageView) findViewById(R.id.top_iv_left);
        top_tv = (TextView) findViewById(R.id.top_tv);
        bt_delete = (Button) findViewById(R.id.bt_delete);
        bt_save = (Button) findViewById(R.id.bt_save);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    public void setUpView() {
        did = getIntent().getStringExtra("did");
        // Read from the intent; the attr2 code below dereferences it, so the screen expects this
        // extra to be present.
        info = (VisitorInfo) getIntent().getSerializableExtra("info");
        session = PreferenceManager.getDefaultSharedPreferences(this);
        top_tv.setText(getResources().getText(R.string.share_visitor_settings));
        if (info != null) {
            if (!TextUtils.isEmpty(info.account)) {
                tv_name.setText(info.account);
            }
            if (!TextUtils.isEmpty(info.creat_time)) {
                tv_time.setText(getResources().getString(R.string.share_add_time) + "：" + info.creat_time);
            }
        }
        //加载等待对话框
        if (exitDialog == null) {
            exitDialog = new Dialog(VisitorSettingsActivity.this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        bt_save.setOnClickListener(this);
        // attr2 is tested with contains, so each digit counts wherever it appears: "1,3,6" checks
        // preview, PTZ and push, while the other switches are never set here and keep their layout
        // state.
        String attr2 = info.attr2;
        if (attr2.contains("1")) {
            sh_preview.setChecked(true);
        }
        if (attr2.contains("2")) {
            sh_playback.setChecked(true);
        }
        if (attr2.contains("3")) {
            sh_ptz.setChecked(true);
        }
        if (attr2.contains("4")) {
            sh_talk.setChecked(true);
        }
        if (attr2.contains("5")) {
            sh_sound.setChecked(true);
        }
        if (attr2.contains("6")) {
            sh_push.setChecked(true);
        }
    }

    @Override
    public void setUpListeners() {
        top_iv_left.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_iv_left:
                finish();
                break;
            // Both buttons fetch a token first: tag 2 makes getTokenHandler call update, tag 1
            // makes it call delete.
            case R.id.bt_save:
                exitDialog.show();
                getToken(2);
                break;
            case R.id.bt_delete:
                exitDialog.show();
                getToken(1);
                break;
        }
    }

    private void update() {
        // Builds the permission list from the switches in fixed order 1 to 6, the same digit codes
        // setUpView reads out of attr2.
        StringBuilder sb = new StringBuilder();
        if (sh_preview.isChecked()) {
            sb.append("1");
            sb.append(",");
        }
        if (sh_playback.isChecked()) {
            sb.append("2");
            sb.append(",");
        }
        if (sh_ptz.isChecked()) {
            sb.append("3");
            sb.append(",");
        }
        if (sh_talk.isChecked()) {
            sb.append("4");
            sb.append(",");
        }
        if (sh_sound.isChecked()) {
            sb.append("5");
            sb.append(",");
        }
        if (sh_push.isChecked()) {
            sb.append("6");
            sb.append(",");
        }
        String sbStr = "";
        // Removes the trailing comma: preview, PTZ and push checked gives "1,3,6," and then
        // "1,3,6". With no switch checked sbStr stays empty and attr2 is sent with no value.
        if (!TextUtils.isEmpty(sb.toString())) {
            sbStr = sb.toString().substring(0, sb.toString().length() - 1);
        }
        // The header carries the token that getTokenHandler stored just before calling update;
        // this request and delete go through okHttpClient2, the token request through
        // okHttpClient.
        Request request = new Request.Builder().addHeader("token", token)
                .url(Api.ERP_ROOT + "/api/mgr/new/share/update/" + info.getId() + "?attr2=" + sbStr)
                .build();
        Call call = OkhttpManager.okHttpClient2.newCall(request);
        call.enqueue(new Callback() {
            // Failure sends no obj, so the handler closes the dialog and shows the
            // server-data-exception toast.
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                updateHandler.sendMessage(msg);
            }

            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = resp;
                updateHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Last step of the save chain, so it dismisses the wait dialog before any branch runs.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            exitDialog.dismiss();
            String result = (String) msg.obj;
            if (result == null || result.length() == 0) {
                ToastUtil.showToast(VisitorSettingsActivity.this, getString(R.string.server_data_exception));
                return;
            }
            String data = LoginDataUtils.getData(result);
            String code = LoginDataUtils.getCode(result);
            // The code goes to HttpUtils.handleCode first and then to the local branches below, so
            // both act on the same reply.
            HttpUtils.handleCode(mContext, code);
            if ("0".equals(code)) {
                //修改成功
                ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.modify_suc));
            } else if ("1".equals(code)) {
                // For code 1 the data field gives the reason; a data value outside the listed ones
                // closes the dialog without a toast.
                if ("1".equals(data)) {
                    //参数为空
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_parameter_empty));
                } else if ("2".equals(data)) {
                    //没有该访客信息
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_visitor_information_no));
                } else if ("3".equals(data)) {
                    //不是master角色
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_visitor_not_master));
                } else if ("4".equals(data)) {
                    //身份已过期
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_identity_expired));
                } else if ("5".equals(data)) {
                    //权限校验不通过
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_permission_fail));
                } else if ("-9".equals(data)) {
                    //token失效
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_token_prompt));
                }
            } else {
                ToastUtil.showToast(VisitorSettingsActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    /**
     * tag is not used for the request itself; it travels back in arg1 so the handler knows which
     * call comes next.
     */
    private void getToken(final int tag) {
        // A thirdLogin session identifies itself by the stored account, any other session by its
        // username.
        String account = session.getBoolean("thirdLogin", false) ? session.getString("account", "") : session.getString("username", "");
        String url = Api.ERP_ROOT + "/api/mgr/new/getToken/YOUR_APP_KEY?account=" + Uri.encode(account);
        Request request = new Request.Builder().url(url).build();
        Call call = OkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // Failure leaves obj null, so the handler takes the empty-result path, dismisses the
            // dialog and never reaches the tag check.
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                getTokenHandler.sendMessage(msg);
            }

            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = resp;
                msg.arg1 = tag;
                getTokenHandler.sendMessage(msg);
            }
        });
    }

    /**
     * On code 0 the dialog stays up because update or delete will dismiss it; every other path
     * dismisses it here, since the chain ends.
     */
    private Handler getTokenHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            int tag = msg.arg1;
            if (result == null || result.length() == 0) {
                exitDialog.dismiss();
                ToastUtil.showToast(VisitorSettingsActivity.this, getString(R.string.server_data_exception));
                return;
            }
            String data = LoginDataUtils.getData(result);
            String code = LoginDataUtils.getCode(result);
            if ("0".equals(code)) {
                // The data field of a code-0 reply is the token itself.
                token = data;
                // Only tag 1 deletes; any other value, 2 from the save button included, runs
                // update.
                if (tag == 1) {
                    delete();
                } else {
                    update();
                }
            } else if ("1".equals(code)) {
                //退出等待
                exitDialog.dismiss();
                // For code 1, data values other than 1 and 2 dismiss the dialog without a toast.
                if ("1".equals(data)) {
                    //参数为空
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_parameter_empty));
                } else if ("2".equals(data)) {
                    //没有该账号
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.no_account_info));
                }
            } else {
                exitDialog.dismiss();
                ToastUtil.showToast(VisitorSettingsActivity.this, getString(R.string.server_data_exception));
            }
        }
    };


    private void delete() {
        // The visitor id travels in the query string; the DELETE request carries an empty form
        // body.
        FormBody requestBody = new FormBody.Builder().build();
        Request request = new Request.Builder().delete(requestBody).addHeader("token", token)
                .url(Api.ERP_ROOT + "/api/mgr/new/share/delete?id=" + info.getId())
                .build();
        Call call = OkhttpManager.okHttpClient2.newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                deleteHandler.sendMessage(msg);
            }

            public void onResponse(Call call, Response response) throws IOException {
                // Read on the background thread; only the string reaches deleteHandler.
                String resp = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = resp;
                deleteHandler.sendMessage(msg);
            }
        });
    }

    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Last step of the delete chain, so it dismisses the wait dialog on every path.
            exitDialog.dismiss();
            String result = (String) msg.obj;
            if (result == null || result.length() == 0) {
                ToastUtil.showToast(VisitorSettingsActivity.this, getString(R.string.server_data_exception));
                return;
            }
            String data = LoginDataUtils.getData(result);
            String code = LoginDataUtils.getCode(result);
            HttpUtils.handleCode(mContext, code);
            // Success closes the screen without a toast; the error branches below keep it open.
            if ("0".equals(code)) {
                //删除成功
                finish();
            } else if ("1".equals(code)) {
                if ("1".equals(data)) {
                    //参数为空
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_parameter_empty));
                } else if ("2".equals(data)) {
                    //没有该访客信息
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_visitor_information_no));
                } else if ("3".equals(data)) {
                    //不是master角色
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_visitor_not_master));
                } else if ("4".equals(data)) {
                    //身份已过期
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_identity_expired));
                } else if ("5".equals(data)) {
                    //权限校验不通过
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_permission_fail));
                } else if ("-9".equals(data)) {
                    //token失效
                    ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.share_token_prompt));
                }
            } else {
                // Any other code, or one that cannot be read, shows the generic error.
                ToastUtil.showToast(VisitorSettingsActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    @Override
    protected void onDestroy() {
        // A wait dialog still showing when the activity goes away, for example after a successful
        // delete, is dismissed here so it is not left attached to the closing window.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }
}
