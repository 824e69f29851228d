/*
 * STAND-IN for WeChat's app and its sign-in server, doing only what the app's WeChat sign-in needs.
 * Not WeChat: the app part grants a sign-in the way WeChat's app answers one, as a SendAuth.Resp
 * the wechat-sdk-android library itself packs and sends (MMessageActV2) to the app's
 * wxapi.WXEntryActivity; the server part (GET /sns/oauth2/access_token, on the cloud stand-in's
 * HTTP server) trades that reply's code, once, for the user's openid.
 *   WeChatStub.install(cloudStub);                 // points WXEntryActivity.ACCESS_TOKEN_URL at it
 *   WeChatStub.grantSignIn(context, "openid-1");   // WeChat's app hands the reply to WXEntryActivity
 */
package com.velleno.wechatstub;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.wxapi.WXEntryActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class WeChatStub {
    public static final String ACCESS_TOKEN_PATH = "/sns/oauth2/access_token";
    /** code -> openid of each sign-in granted and not yet traded. */
    private static final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
    private static final AtomicLong ids = new AtomicLong();

    private WeChatStub() {
    }

    public static void install(CloudStub stub) {
        codes.clear();
        WXEntryActivity.ACCESS_TOKEN_URL = stub.root() + ACCESS_TOKEN_PATH;
        stub.route("GET", ACCESS_TOKEN_PATH, req -> {
            String openId = req.param("code") == null ? null : codes.remove(req.param("code"));
            JsonObject o = new JsonObject();
            if (openId == null) {
                o.addProperty("errcode", 40029);
                o.addProperty("errmsg", "invalid code");
            } else {
                o.addProperty("access_token", "at-" + ids.incrementAndGet());
                o.addProperty("expires_in", 7200);
                o.addProperty("openid", openId);
                o.addProperty("scope", "snsapi_userinfo");
            }
            return o.toString();
        });
    }

    /** The WeChat user openId grants the app's sign-in request; the reply goes to its WXEntryActivity. */
    public static void grantSignIn(Context context, String openId) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-" + ids.incrementAndGet();
        codes.put(resp.code, openId);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(context, args);
    }
}
