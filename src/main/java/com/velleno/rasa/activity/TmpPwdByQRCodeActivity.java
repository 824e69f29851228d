/*
 * Fetches a temporary password from a server and shows it in an editable text field. onCreate
 * reads the stored username and the "sec" intent extra, starts an asynchronous GET, then shows a
 * waiting dialog and schedules a ten-second timeout message. The OkHttp callbacks hop back to the
 * UI thread, dismiss the dialog and write either the password or an error text into the field. The
 * timeout acts only while the dialog is still showing, so it closes the screen only when no reply
 * has arrived yet.
 */
package com.velleno.rasa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.LocalManageUtil;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TmpPwdByQRCodeActivity extends Activity {
    /** The temporary-password server; a setting, like Api.ERP_ROOT, so a run can point it elsewhere. */
    public static String TMP_PWD_ROOT = "http://erp-server.example:8860";
    private EditText pwdEdit;
    /**
     * The only message code the handler reacts to; any other what value falls through the switch
     * and does nothing.
     */
    private static final int TIME_OUT = 0;
    private SharedPreferences session;
    private String account;
    private Dialog exitDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so the timeout code can touch the dialog and finish the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // Both network callbacks dismiss the dialog, so a reply that arrives before
                    // the timeout turns this into a no-op; a dialog the user cancelled also skips
                    // it.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        ToastUtil.showToast(TmpPwdByQRCodeActivity.this, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity runs on the context returned by LocalManageUtil.setLocal, so its resource
        // and getString lookups go through that context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmp_pwd);
        pwdEdit = (EditText) findViewById(R.id.pwd_server_info);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        account = session.getString("username", "");
        String sec = getIntent().getStringExtra("sec");
        // The request starts before exitDialog is created, but its callbacks post to the UI thread
        // and cannot run until onCreate returns, by which point the dialog exists.
        getTmpPwd(sec);

        if (exitDialog == null) {
            exitDialog = new Dialog(TmpPwdByQRCodeActivity.this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        exitDialog.show();
        // 10000 ms: after 10 seconds with the dialog still up, the handler shows a timeout toast
        // and finishes the activity.
        handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot fire against a destroyed activity.
        handler.removeMessages(TIME_OUT);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }

    private void getTmpPwd(String sec) {
        // The account is percent-encoded, so for example an account "a b" is sent as "a%20b".
        String url = TMP_PWD_ROOT + "/ErpService/password/createTemporaryPassword?info=" + Uri.encode(account) + "&secret=" + sec;
        Request request = new Request.Builder()
                .url(url).get()
                .build();
        Call call = OkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exitDialog.dismiss();
                        pwdEdit.setText(getString(R.string.push_sub_error) + "\n" + e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's background thread; the UI runnable only
                // receives the finished string.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exitDialog.dismiss();
                        // An empty body only closes the dialog and leaves the field unchanged.
                        if (result.length() > 0) {
                            try {
                                JSONObject object = new JSONObject(result);
                                String msg = object.optString("msg");
                                // optInt returns 0 when "code" is absent, so a JSON body without a
                                // code takes the success branch and shows its msg.
                                int code = object.optInt("code");
                                if(code == 0){
                                    pwdEdit.setText(msg);
                                    // Puts the cursor after the password so the whole text is
                                    // visible from its end.
                                    pwdEdit.setSelection(msg.length());
                                }else{
                                    pwdEdit.setText(getString(R.string.push_sub_error) + "\n" + result);
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON is shown raw after the error text.
                                e.printStackTrace();
                                pwdEdit.setText(getString(R.string.push_sub_error) + "\n" + result);
                            }
                        }
                    }
                });
            }
        });

    }


}
