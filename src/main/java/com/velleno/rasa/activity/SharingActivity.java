/*
 * Fetches a share link for one device from the server and shows it as a QR code image. setUpView
 * reads the "did" extra, shows the loading dialog and calls link, which builds the request from
 * the stored account and enqueues it on the shared OkHttp client. Both network callbacks post a
 * Message to linkHandler, so the reply is handled on the thread that built the activity.
 * linkHandler dismisses the dialog and, on code "0", passes the link to createEnglishQRCode, which
 * encodes it in the background and sets the bitmap on ivQR. The refresh row repeats the
 * dialog-and-request cycle.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class SharingActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Loading dialog shown before each link request and dismissed by linkHandler whatever the
     * outcome.
     */
    private Dialog exitDialog;
    private ImageView top_iv_left;
    private TextView top_tv;
    /**
     * Device id from the "did" extra, sent as the did query parameter.
     */
    private String uid;
    private SharedPreferences session;
    private LinearLayout ll_refresh;
    private ImageView ivQR;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sharing);
        top_iv_left = (ImageView) findViewById(R.id.top_iv_left);
        top_tv = (TextView) findViewById(R.id.top_tv);
        ivQR = (ImageView) findViewById(R.id.qr_iv);
        ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
    }

    @Override
    public void setUpView() {

        // Built only once, so later setUpView calls reuse the same dialog instead of stacking new
        // ones.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        uid = getIntent().getStringExtra("did");
        session = PreferenceManager.getDefaultSharedPreferences(this);

        top_tv.setText(getResources().getText(R.string.share_visitor_settings));

        // Shown before link() so it covers the whole request; it is dismissed on success and
        // failure alike.
        exitDialog.show();
        link();
    }

    private void link() {
        String account;
        // Third-party logins keep their identity under "account", others under "username"; a
        // missing value becomes an empty string and is still sent.
        if (session.getBoolean("thirdLogin", false)) {
            account = session.getString("account", "");
        } else {
            account = session.getString("username", "");
        }

        // The account goes through Uri.encode so spaces or characters such as & cannot break the
        // query string.
        Request request = new Request.Builder()
                .url(Api.ERP_ROOT + "/api/mgr/new/link/LINK_API_KEY?account=" + Uri.encode(account) + "&did=" + uid+"&appName=3")
                .build();

        OkhttpManager.okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed call posts a message with no obj; linkHandler then sees null
                        // data and shows the server-data error toast.
                        Message message = Message.obtain();
                        message.what = -1;
                        linkHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status reaches this path; the body is read here on the OkHttp
                        // thread, so the handler only receives a String, and the what value is not
                        // checked there.
                        String data = response.body().string();
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = data;
                        linkHandler.sendMessage(message);
                    }
                });

    }

    // Code "0" carries the share link in data; code "1" carries an error number in data.
    private Handler linkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so every branch below, errors included, ends the loading state.
            exitDialog.dismiss();
            String data = (String) msg.obj;
            if (data != null && data.length() != 0) {
                String result = LoginDataUtils.getData(data);
                String code = LoginDataUtils.getCode(data);
                if ("0".equals(code)) {
                    // Code "0" means the data field is the link to encode.
                    createEnglishQRCode(result);
                } else if ("1".equals(code)) {
                    // Under code "1" only the error numbers "1" and "2" show a toast; any other
                    // number shows nothing.
                    if ("1".equals(result)) {
                        ToastUtil.showToast(SharingActivity.this, getResources().getString(R.string.param_error));
                    } else if ("2".equals(result)) {
                        ToastUtil.showToast(SharingActivity.this, getResources().getString(R.string.no_account_info));
                    }
                } else {
                    ToastUtil.showToast(SharingActivity.this, getString(R.string.server_data_exception));
                }
            } else {
                ToastUtil.showToast(SharingActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    private void createEnglishQRCode(String content){

        new AsyncTask<Void, Void, Bitmap>(){

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Encodes the text into a 600-pixel bitmap, black on white, with no logo; it runs
                // in doInBackground so encoding stays off the main thread.
                return QRCodeEncoder.syncEncodeQRCode(content, 600, Color.BLACK, Color.WHITE,null);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null result leaves whatever image ivQR already shows.
                if (bitmap!=null)
                    ivQR.setImageBitmap(bitmap);
            }

        }.execute();
    }

    @Override
    public void setUpListeners() {
        top_iv_left.setOnClickListener(this);
        ll_refresh.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_iv_left:
                SharingActivity.this.finish();
                break;
            // Each tap shows the dialog again and enqueues a fresh call; the new reply replaces
            // the QR image.
            case R.id.ll_refresh:
                exitDialog.show();
                link();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving the activity window.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }
}
