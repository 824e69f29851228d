/*
 * Push subscribe and unsubscribe both go through subOrUnSub, which picks AiPNSDK or WiPNSDK from
 * the DID's prefix after dpsPrepare or fcmPrepare has set the token, gateway name and app name on
 * both SDK singletons. Those settings are shared, so each prepare-and-call sequence runs under a
 * lock on DeviceUnSub.class, keeping concurrent subscribe and unsubscribe tasks from mixing
 * tokens. Subscribe results reach a main-looper Handler that writes the "<did>_sub" record;
 * unsubscribe results go to the Handler given to the constructor.
 */
package com.velleno.rasa.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.google.gson.Gson;
import com.torbemex.Deamon.BootBroadcastReceiver;
import com.velleno.pushcore.PushConstants;
import com.velleno.pushcore.WiPNSDK;
import com.velleno.pushcore.aipn.AiPNSDK;
import com.velleno.pushcore.aipn.PushMsgModel;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.sub.SubInfo;
import com.velleno.rasa.utils.DIDUtils;
import com.velleno.rasa.utils.FileOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subscribes push for every listed device without a saved "<did>_sub" record in default
 * SharedPreferences, and unsubscribes every listed device that has one.
 */
public class DeviceUnSub {
    /**
     * Read only by getSubList, to open SUB.txt.
     */
    private Context mContext;
    /**
     * Receives the results of the unsubscribe calls made from unSub.
     */
    private Handler mHandler;
    /**
     * Filled by getSubList with DID to token for subscribed lines in SUB.txt that carry a third
     * field.
     */
    private Map<String, String> mSubTokenMap;


    public DeviceUnSub(Context context, Handler handler){
        this.mContext = context;
        this.mHandler = handler;
        mSubTokenMap=new HashMap<>();
    }
    public void startUnSub(Context context){

        // The list is walked on the caller's thread; only each unsubscribe call itself is queued
        // to the pool.
        List<DeviceInfo> deviceInfos = FList.getInstance().list();
        for(DeviceInfo deviceInfo:deviceInfos){
            if (null == deviceInfo || TextUtils.isEmpty(deviceInfo.getDid())) continue;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String sub = prefs.getString(deviceInfo.getDid()+"_sub", "");
            // The empty default means no record, so the device is skipped.
            if (sub.length() > 0) {
                Gson gson = new Gson();
                // A record that parses to null is left in preferences and not unsubscribed.
                SubInfo subInfo = gson.fromJson(sub, SubInfo.class);
                if (subInfo != null) {
                    unSub(deviceInfo.getDid(), subInfo);//反注册推送
                    // The record is removed as soon as the unsubscribe task is queued, before its
                    // outcome is known, so this record cannot trigger that unsubscribe again.
                    prefs.edit().remove(deviceInfo.getDid()+"_sub").apply();
                }
            }
        }

    }

    /**
     * Off the main thread: takes the stored DPS token or acquires one, starts the push service
     * with it, and subscribes every listed device that has no "<did>_sub" record. A device's
     * record is stored once its subscribe succeeds, so a failed one is tried on the next start.
     */
    public void startSub(Context context){
        final Context appContext = context.getApplicationContext();
        // A copy is taken here so the background task walks a fixed snapshot rather than FList's
        // list itself.
        final List<DeviceInfo> deviceInfos = new ArrayList<>(FList.getInstance().list());
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Any result but 0 from checkDPSToken ends the task before the push service starts
                // or any device is subscribed.
                if (AiPNSDK.getInstance().checkDPSToken() != 0) return;
                BootBroadcastReceiver.startPushService(appContext);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                // Bound to the main looper, so results are handled on the main thread even though
                // this is created on a pool thread.
                Handler subHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // msg.obj is read as a PushMsgModel holding the DID and token; the stored
                        // dps "1" makes a later unSub prepare DPS with this same token.
                        if (msg.what != PushConstants.NET_SUCCESS) return;
                        PushMsgModel result = (PushMsgModel) msg.obj;
                        SubInfo subInfo = new SubInfo();
                        subInfo.setDid(result.getDid());
                        subInfo.setDps("1");
                        subInfo.setDpsToken(result.getToken());
                        prefs.edit().putString(result.getDid()+"_sub", new Gson().toJson(subInfo)).apply();
                    }
                };
                // The token stays set for these calls: unSub prepares its own under the same lock.
                synchronized (DeviceUnSub.class) {
                    // Uses AiPNSDK.sub_token as it stands after checkDPSToken returned 0.
                    dpsPrepare(AiPNSDK.sub_token);
                    for (DeviceInfo deviceInfo : deviceInfos) {
                        // A device with any existing record is skipped, whatever the record holds.
                        if (null == deviceInfo || TextUtils.isEmpty(deviceInfo.getDid())
                                || prefs.contains(deviceInfo.getDid()+"_sub")) continue;
                        subOrUnSub(subHandler, deviceInfo.getDid(), true);
                    }
                }
            }
        });
    }

    private void unSub(final String did, final SubInfo subInfo){
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DeviceUnSub.class) {
                    // A record with dps "1" takes the DPS path even if fcm is also set; with
                    // neither, nothing is prepared and the call uses whatever token and gateway
                    // the SDKs last held.
                    if ("1".equals(subInfo.getDps())) {//sub过DPS
                        dpsPrepare(subInfo.getDpsToken());
                    } else if ("1".equals(subInfo.getFcm())) {//sub过FCM
                        fcmPrepare(subInfo.getFcmToken());
                    }
                    subOrUnSub(mHandler, did, false);
                }
            }
        });
    }

    private void subOrUnSub(Handler handler, String did, boolean isSub){
        // The kind is the text before the first '-', e.g. "ABC-123456-XYZ" gives "ABC"; a DID
        // without '-' yields the whole string.
        String kind = did.split("-")[0];
        if(kind != null && DIDUtils.isIOT(kind))
            AiPNSDK.getInstance().subOrUnSub(handler,did,"",isSub);
        else
            WiPNSDK.getInstance().subOrUnSub(handler,did,isSub);
    }

    /**
     * Both SDKs get the same values, because subOrUnSub may route the call to either one.
     */
    private void dpsPrepare(String token){
        WiPNSDK.getInstance().sub_token = token;
        AiPNSDK.getInstance().sub_token = token;
        WiPNSDK.getInstance().AG_Name = "DPS";
        AiPNSDK.getInstance().AG_Name = "DPS";

        WiPNSDK.gAPP_Name = "rasa";
        AiPNSDK.g_APPName = "rasa";
    }

    /**
     * Identical to dpsPrepare except that the gateway name is "FCM".
     */
    private void fcmPrepare(String token){
        WiPNSDK.getInstance().sub_token = token;
        AiPNSDK.getInstance().sub_token = token;
        WiPNSDK.getInstance().AG_Name = "FCM";
        AiPNSDK.getInstance().AG_Name = "FCM";

        WiPNSDK.gAPP_Name = "rasa";
        AiPNSDK.g_APPName = "rasa";
    }
    private List<String> getSubList(){
        List<String> list = new ArrayList<>();
        String localDeList = FileOperation.readFromFile(mContext,"SUB.txt");
        // Each line has the form "did&flag&token": "ABC-1-XYZ&1&t" adds the DID and maps it to
        // "t", "ABC-1-XYZ&0" is skipped, and a line with no '&' is ignored.
        String[] items = localDeList.split("\n");
        if( items != null && items.length > 0) {
            for(int i = 0; i < items.length; i++) {
                String[] itemInfo = items[i].split("&");
                if(itemInfo != null && itemInfo.length > 1) {
                    String did = itemInfo[0];
                    String sub = itemInfo[1];
                    if("1".equals(sub)){
                        list.add(did);
                        //解析保存订阅过的token
                        if(itemInfo.length > 2) {
                            String tk     = itemInfo[2];
                            mSubTokenMap.put(did, tk);
                        }
                    }
                }
            }
        }
        return  list;
    }
}
