/*
 * Signs the user out: unSubPush removes push subscriptions for listed devices, obsLogout sends the
 * server logout and blanks the static server addresses, clearAccountInfo wipes saved credentials,
 * and the device list is cleared last. The order matters because the server request is built from
 * OBS_SERVER_IP before obsLogout blanks it, and unsubscribing reads FList before it is emptied.
 */
package com.velleno.rasa.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.http.EasyCallBack;
import com.velleno.rasa.http.EasyHttp;
import com.velleno.rasa.model.sub.SubInfoUtils;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.SharedPreferenceUtil;

public class UserLogout {
    private Context mContext;

    public UserLogout(Context context){
        mContext = context;
    }

    public void logout(){
        unSubPush();
        obsLogout();
        clearAccountInfo();
        FList.getInstance().clear();
    }

    /**
     * Turns SUB.txt lines into "<did>_sub" records, then unsubscribes push for every listed device
     * that has one. Sign-out calls this before the device list is cleared.
     */
    public void unSubPush(){
        SubInfoUtils.convertSubFile2Session(mContext, PreferenceManager.getDefaultSharedPreferences(mContext));
        new DeviceUnSub(mContext, new Handler(Looper.getMainLooper())).startUnSub(mContext);
    }

    private void clearAccountInfo() {
        SharedPreferenceUtil.putString(mContext, "username", "");
        SharedPreferenceUtil.putString(mContext, "password", "");

        // The account entry is blanked only when the thirdLogin flag is set.
        if (SharedPreferenceUtil.getBoolean(mContext, "thirdLogin"))
            SharedPreferenceUtil.putString(mContext,"account", "");//去掉第三方登录帐号信息
    }

    public void obsLogout(){
        // Must run before the fields below are blanked, since it builds its URL from
        // OBS_SERVER_IP; the request is asynchronous, and the token is cleared only in its success
        // callback.
        obsLogoutForServer();

        ObsOkhttpManager.userName          = "";
        ObsOkhttpManager.account= "";
        ObsOkhttpManager.testIpObsUrl     = "";
        ObsOkhttpManager.testIpStoreUrl   = "";
        ObsOkhttpManager.fomalSaleDomainUrl   = "";
        ObsOkhttpManager.fomalStoreDomainUrl  = "";
        ObsServerApi.OBS_SERVER_IP        = "";
        ObsServerApi.OBS_SERVER_IP_STORE  = "";
    }

    private void obsLogoutForServer() {
        // With no server address, no request is sent and the token is left untouched.
        if( ObsServerApi.OBS_SERVER_IP.length() <= 0 ) {return;}

        String url = ObsServerApi.OBS_SERVER_IP + "/users-center-server/api/v1/userCenter/logout";

        EasyHttp.getInstance().postJsonWithRawCallback(url, null, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                ObsOkhttpManager.token  = "";
            }

        });
    }
}
