/*
 * Device helpers: status checks, snapshot lookup, short names and validity checks from an id,
 * deleting a listed device, reading the stored account, and live video on a Monitor. Starting
 * video registers the Monitor as listener for a did and channel, then asks DevicesManage to open
 * the stream on a new thread. Closing unregisters it, closes the stream and clears the Monitor's
 * frame data. startPlay with a channel number stores did and channel on the Monitor, and
 * closeSingleVideo reads them back from there.
 */
package com.velleno.rasa.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.asynctask.DeleteDeviceTask;
import com.velleno.rasa.model.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {

    public static void checkDeviceStatus(String did){
        // When LanguageTypeUtils.isYL reports true, the YL status check is used instead of the
        // plain one.
        if (LanguageTypeUtils.isYL(MyApplication.app.getApplicationContext())){
            DevicesManage.getInstance().checkStatusForYL(did, null);
        }else{
            DevicesManage.getInstance().checkStatus(did);
        }
    }

    public static String getSnapshot(Context context, String did){
        StringBuilder stringBuilder = new StringBuilder(105);
        stringBuilder.append("file://");
        File file = null;
        file = new File(MediaManager.getRootPath(context) + "/rasa/screenshotByDevice/");
        String[] strs = file.list();
        if (strs != null && strs.length > 0) {
            for (String fileName : strs) {
                if (fileName != null && fileName.length() != 0) {
                    int index = fileName.indexOf("_snapshot");
                    // A file matches when its text before the first "_snapshot" equals the did,
                    // e.g. IOTB-123456-ABSDE_snapshot.jpg. Index 0 is excluded so an empty prefix
                    // never matches, and the first match in listing order wins.
                    if (index != -1 && index != 0 && TextUtils.equals(fileName.substring(0, index), did)) {
                        stringBuilder.setLength(7);
                        stringBuilder.append(MediaManager.getRootPath(context) + "/rasa/screenshotByDevice/").append(fileName);
                        return stringBuilder.toString();
                    }
                }
            }
        }
        // Null when the folder is missing or empty, or holds no snapshot for this did.
        return null;
    }

    public static final String getDeviceNickname(String did)
    {
        String[] sDids = did.split("-");
        String nickName = " ";
        if (sDids != null && sDids.length > 2)
        {
            nickName = sDids[1];
        }

        return nickName;
    }

    public static DeviceInfo getDeviceInfoByDid(String did){

        DeviceInfo mDeviceInfo = new DeviceInfo(0L,did, "account", "", getDeviceNickname(did));

        return mDeviceInfo;
    }

    public static boolean isDeviceValid(String did){
        if (TextUtils.isEmpty(did)) return false;
        // The tests short-circuit in order. The did needs at least five characters for the first
        // test, and six unless that test already matched; otherwise substring throws.
        if ("ZWYZ".equals(did.substring(1,5)) || did.substring(0,5).equalsIgnoreCase("KYPTP") ||
                did.substring(0,6).equalsIgnoreCase("SZWAAA") || did.substring(0,6).contains("NGLS") || did.substring(0,6).contains("NGL") || did.substring(0, 6).contains("IOTB")){
            return true;
        }
        return false;
    }

    public static final String getDidNumber(String did)
    {
        // did: IOTB-123456-ABSDE
        String[] sDids = did.split("-");
        String middleNumber = " ";
        if (sDids != null && sDids.length > 2)
        {
            middleNumber = sDids[1];
        }

        return middleNumber;
    }

    public static void deleteDevice(Context context, int postion, String did) {
        DeviceInfo info = FList.getInstance().get(postion);
        // The did check guards against the list having changed since the position was taken, so a
        // stale position does nothing.
        if (info == null || !TextUtils.equals(info.getDid(), did)) return;
        new DeleteDeviceTask(context, info.DBID, postion).execute();
    }


    public static String getAccount(Context context) {
        String result = "";
        // Accounts signed in through third-party login store their name under a different key.
        if(SharedPreferenceUtil.getBoolean(context, "thirdLogin")){
            result = SharedPreferenceUtil.getString(context, "account");
        }else{
            result = SharedPreferenceUtil.getString(context, "username");
        }
        return result;
    }

    public static void startPlay(Monitor mMonitor) {
        if (TextUtils.isEmpty(mMonitor.getDID())) {
            return;
        }
        String did = mMonitor.getDID();
        int channel = 0;

        if (mMonitor != null) {
            DevicesManage.getInstance().regAVListener(did, channel, mMonitor);
            openVideoStream(did, String.valueOf(channel), 5);
        }
    }

    public static void startPlay(Monitor mMonitor, int i) {
        String did = mMonitor.getDID();
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // The caller's channel number counts from 1: 3 maps to channel 2, and 0 or less maps to 0.
        int channel = i - 1;
        if (channel < 0) channel = 0;
            LogUtils.e("rzk", "channel: " + channel);
        if (mMonitor != null) {
            mMonitor.setDID(did);
            mMonitor.setMchannel(channel);
            DevicesManage.getInstance().regAVListener(did, channel, mMonitor);
            openVideoStream(did, String.valueOf(channel), 5);
        }
    }

    /**
     * 打开视频直播
     */
    public static void openVideoStream(final String did, final String channel,
                                       final int level) {
        // The open call runs on its own thread so the caller does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DevicesManage.getInstance().openVideoStream(did, channel,
                        String.valueOf(level), null);
            }
        }).start();
    }

    public static void closeSingleVideo(Monitor mMonitor, int splitNum, boolean flag) {
        if (mMonitor == null || TextUtils.isEmpty(mMonitor.getDID())) {
            return;
        }
        String did = mMonitor.getDID();
        int no = mMonitor.getMchannel();
        String channel = String.valueOf(no);//关闭视频param
            DevicesManage.getInstance().unregAVListener(did, no, mMonitor);
        // With several split channels and flag set, a channel mask replaces the plain channel
        // number in the close request.
        if (splitNum > 1 && flag) {//多通道，一次性关闭以及没有关闭的所有通道 告示通知
            List<Integer> total = new ArrayList<Integer>();
            total.add(no);//现在状态为正在直播的通道
            channel = getChannel(total, splitNum);
        }
//			状态还原
        DevicesManage.getInstance().closeVideoStream(did, channel);
        // Clearing the frame size and the YUV buffer leaves no stale frame on the Monitor after
        // the stream closes.
        mMonitor.m_height = 0;
        mMonitor.m_width = 0;
        mMonitor.m_yuvDatas = null;

    }

    public static String getChannel(List<Integer> channelOut, int splitNum) {
        StringBuffer mask = new StringBuffer();
        mask.append("mask");
        // One digit per channel from 0 up to splitNum - 1, set to 1 when listed: channel 2 of 4
        // gives "mask0010".
        for (int i = 0; i < splitNum; i++) {
            if (channelOut.contains(i)) {
                mask.append("1");
            } else {
                mask.append("0");
            }

        }
        return mask.toString();
    }

}
