package com.velleno.rasa.wxapi;

import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.utils.OkhttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WeChat finds this activity by class name under the wxapi package; keep both. A granted WeChat
 * sign-in (SendAuth.Resp) has its code traded at WeChat's sign-in server for the user's openid,
 * with which LoginActivity is started again (EXTRA_THIRD_ID); any other reply only closes.
 */
public class WXEntryActivity  extends WXCallbackActivity implements IWXAPIEventHandler {
    /** WeChat's sign-in server (code to access token and openid); a setting tests point at a stand-in. */
    public static String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    protected void handleIntent(Intent intent) {
        if (MyApplication.api == null || !MyApplication.api.handleIntent(intent, this)) {
            super.handleIntent(intent);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        Request request = new Request.Builder().url(ACCESS_TOKEN_URL + "?appid=" + MyApplication.APP_ID + "&secret="
                + APP_SECRET + "&code=" + Uri.encode(((SendAuth.Resp) resp).code) + "&grant_type=authorization_code").build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                signIn(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String openId = null;
                try {
                    openId = new JSONObject(response.body().string()).optString("openid", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                signIn(openId);
            }
        });
    }

    /** LoginActivity signs in with the WeChat user's openid; without one this screen only closes. */
    private void signIn(final String openId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (openId != null) {
                    startActivity(new Intent(WXEntryActivity.this, LoginActivity.class).putExtra(LoginActivity.EXTRA_THIRD_ID, openId));
                }
                finish();
            }
        });
    }
}
