/*
 * Fetches the same kind of per-device share link as the QR screen and offers it as text: shown in
 * et_content, copied to the clipboard, or sent to WeChat as a webpage message. setContentView
 * reads the "did" extra, and setUpView shows the loading dialog and calls link, whose OkHttp
 * callbacks hand the body to linkHandler. linkHandler parses the reply and stores its data field
 * in the data member. The copy button and shareWeb read that member later, so both act on whatever
 * the last parsed reply left there.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velleno.rasa.Api;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class SocialToolSharingActivity extends BaseActivity implements View.OnClickListener {


    private Dialog exitDialog;
    private ImageView top_iv_left, iv_wx;
    private TextView top_tv;
    /**
     * Replaced by getStringExtra in setContentView, which yields null when the "did" extra is
     * missing.
     */
    private String uid = "";
    /**
     * Parsed data field of the latest non-empty reply; it stays an empty string until the first
     * reply is parsed.
     */
    private String data = "";
    private SharedPreferences session;
    private Button bt_copy_link;
    private EditText et_content;
    private RelativeLayout layout_wechat_share;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_social_tool_sharing);
        top_iv_left = (ImageView) findViewById(R.id.top_iv_left);
        top_tv = (TextView) findViewById(R.id.top_tv);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        et_content = (EditText) findViewById(R.id.et_content);
        uid = getIntent().getStringExtra("did");
        bt_copy_link = (Button) findViewById(R.id.bt_copy_link);
        layout_wechat_share = (RelativeLayout) findViewById(R.id.layout_wechat_share);
    }

    @Override
    public void setUpView() {

        // Created once and reused; it is shown before each request and dismissed by linkHandler.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // serviceArea 2 hides the WeChat row; a missing value defaults to 1 and leaves it visible.
        if (session.getInt("serviceArea", 1) == 2) {
            layout_wechat_share.setVisibility(View.GONE);
        }
        top_tv.setText(getResources().getText(R.string.share_social));

        exitDialog.show();
        link();
    }

    private void link() {
        String account;
        // Third-party sessions keep the id under "account", ordinary ones under "username".
        if (session.getBoolean("thirdLogin", false)) {
            account = session.getString("account", "");
        } else {
            account = session.getString("username", "");
        }

        // Here both the account and the did value go through Uri.encode before being joined into
        // the query.
        Request request = new Request.Builder()
                .url(Api.ERP_ROOT + "/api/mgr/new/link/LINK_API_KEY?account=" + Uri.encode(account) + "&did=" + Uri.encode(uid) + "&appName=3")
                .build();

        OkhttpManager.okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure posts a message without obj, which linkHandler treats as empty
                        // and reports as a server data error.
                        Message message = Message.obtain();
                        message.what = -1;
                        linkHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread and posted as a String, whatever
                        // the HTTP status.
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
            // Dismissed before any parsing so every branch ends the loading state.
            exitDialog.dismiss();
            String message = (String) msg.obj;
            if (message != null && message.length() != 0) {
                // Assigned before the code is checked, so the field takes the data of every
                // non-empty reply, whatever its code.
                data = LoginDataUtils.getData(message);
                String code = LoginDataUtils.getCode(message);
                if ("0".equals(code)) {
                    et_content.setText(data);
                } else if ("1".equals(code)) {
                    // Under code "1" only data "1" and "2" map to a toast; other numbers show
                    // nothing.
                    if ("1".equals(data)) {
                        ToastUtil.showToast(SocialToolSharingActivity.this, getResources().getString(R.string.share_parameter_empty));
                    } else if ("2".equals(data)) {
                        ToastUtil.showToast(SocialToolSharingActivity.this, getResources().getString(R.string.no_account_info));
                    }
                } else {
                    ToastUtil.showToast(SocialToolSharingActivity.this, getString(R.string.server_data_exception));
                }
            } else {
                ToastUtil.showToast(SocialToolSharingActivity.this, getString(R.string.server_data_exception));
            }
        }
    };

    @Override
    public void setUpListeners() {
        top_iv_left.setOnClickListener(this);
        iv_wx.setOnClickListener(this);
        bt_copy_link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_iv_left:
                SocialToolSharingActivity.this.finish();
                break;
            case R.id.iv_wx:
                shareWeb();
                break;
            case R.id.bt_copy_link:
                // A tap that DoubleClickAble judges too close to the previous one is ignored, so
                // one press does not copy and toast twice.
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                } else {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // setText and then setPrimaryClip both put the same string on the clipboard as
                    // plain text; the clip has no label.
                    cm.setText(data);
                    ClipData mClipData = ClipData.newPlainText(null, data);
                    cm.setPrimaryClip(mClipData);

                    ToastUtil.showToast(SocialToolSharingActivity.this, getResources().getString(R.string.replicating_success));
                }
                break;
        }
    }

    public void shareWeb() {
        // Returns with a toast when WeChat is not installed, before any message is built.
        boolean ret = MyApplication.api.isWXAppInstalled();
        if (!ret) {
            ToastUtil.showToast(SocialToolSharingActivity.this, getResources().getString(R.string.wechat_not_installed));
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The stored link becomes the page URL; title and description are fixed text and the
        // launcher icon is the thumbnail.
        webpageObject.webpageUrl = data;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = "来自rasa的分享";
        message.description = "来自rasa的分享";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        message.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction tags the request so the WeChat reply can be matched to it; WXSceneSession
        // sends the page to a chat.
        req.transaction = "webpage";
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MyApplication.api.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }
}
