package com.velleno.rasa.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.RemoteFile;
import com.velleno.rasa.model.RemoteRecordBean;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ObsJsonParser;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.ObsTimeParser;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.ZFTimeLine;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class LiveOrBackActivity extends FragmentActivity implements View.OnClickListener, IAVListener {
    private void switchItem(int position) {
        mLastPosition = position;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is looked up by tag, so one that is already attached is shown again rather
        // than added twice. The position indexes TAGS: 0 is live view and 1 is playback.
        Fragment show = fragmentManager.findFragmentByTag(TAGS[position]);
        if (show == null) {
            // 尚未添加时添加当前的fragment
            if (position == 0) {
                show = liveChooseFragment;
            } else if (position == 1) {
                show = playBackChooseFragment;
            }
            if (!show.isAdded())
                fragmentTransaction.hide(mLastFragment).add(R.id.content_frame_layout, show, TAGS[position]).commit();
        } else {
            if (show.isAdded()) {
                fragmentTransaction.hide(mLastFragment).show(show).commit();
            }
        }
        // mLastFragment tracks the fragment shown last and is hidden on the next switch.
        mLastFragment = show;
    }

    public static boolean checkNet(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // Returns true only when the network is both connected and in the CONNECTED state.
                // Any exception yields false.
                if (null != networkInfo && networkInfo.isConnected()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void showPlayBackFragmentByRemoteRecord(RemoteRecordBean record) {
        if (curDeviceInfo != null) {
            // The OBS layout is shown for cloud-capable OBS devices whose attr3 is "0", or for any
            // device with a non-empty deviceId.
            if ((!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && "0".equals(curDeviceInfo.getAttr3()) && curDeviceInfo.isObsVersion) && curDeviceInfo.cloudStorageSupport
                    || curDeviceInfo.deviceId.length() > 0) {
                layoutObsLayout.setVisibility(View.VISIBLE);
            }
        }
        showplayBack();
        //录像回放界面显示
        if (!playDevices.isEmpty()) {
            // Snapshots every device with a did, marking the ones that are playing, before all
            // video is stopped below.
            FList copy = FList.getInstance();
            for (MonitorInfo device : devices) {
                if (device.isPlaying()) {
                    copy.addLiveViewData(new ChannelInfo(device.getDid(), device.getChannel(), false, device.getName(), device.getNickName(), device.getChannelSize(), true));
                } else {
                    if (!TextUtils.isEmpty(device.getDid())) {
                        copy.addLiveViewData(new ChannelInfo(device.getDid(), device.getChannel(), false, device.getName(), device.getNickName(), device.getChannelSize(), false));
                    }
                }
            }
            //主要将所有的视频播放停止
            hiddenSelected = channelCurSelected;
            if (ChannelType.FOUR == isInitMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, isInitMode, false);
            }
        }
        monitorContent.setVisibility(View.GONE);
        if (curDeviceInfo.isDoubleIrcut) {
            mImgIrcut.setVisibility(View.GONE);
        }
        mSingleMonitor.setVisibility(View.VISIBLE);
        // resetControlBarStatus runs only when the bar actually changes mode.
        if (controlBarView != 30) {
            controlBarView = 30;
            resetControlBarStatus();
        }
        mllPlay.setVisibility(View.VISIBLE);
        // The channel index restarts at 0, and the label shows it 1-based.
        iPlayBackChannel = 0;
        playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());
        if (curDeviceInfo.getChannelSize() > 1) {
            mTvchannel.setVisibility(View.VISIBLE);
            String showChannel = String.format(Locale.ENGLISH, "%s %d",
                    getText(R.string.dev_ircut_channel_show).toString(), (iPlayBackChannel + 1));
            mTvchannel.setText(showChannel);
            // The speed is reset to 1x only on multi-channel devices.
            mTvSpeed.setVisibility(View.VISIBLE);
            mTvSpeed.setText("1x");
            playbackSpeed = 1;
        }

        // Integer.toString gives no padding. Padding is added later, before the time is parsed.
        myYear = Integer.toString(currentYear);
        myMonth = Integer.toString(currentMonth);
        myDay = Integer.toString(currentDay);
        getRecordData(myYear, myMonth, myDay);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle data = intent.getExtras();
        Log.e("dev_", "onNewIntent..");
        // Only notiDid is stored. setIntent is not called, so getIntent() still returns the
        // original intent.
        if (data != null) {
            notiDid = data.getString("noti_did");
            if (notiDid != null && notiDid.length() > 0) {
                LogUtils.e("dev_", "onNewIntent" + notiDid);
            }
        }

    }

    private static final void refreshDeviceStatus(String did) {
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
        // Sent through the application context, so it does not depend on this activity being
        // alive.
        MyApplication.app.sendBroadcast(intent);
    }


    private boolean isExsitMianActivity(Class<?> activity) {
        try {
            Intent intent = new Intent(this, activity); // this是一个Context，常为一个上下文对象，如一个Activity
            ComponentName cmpName = intent.resolveActivity(getPackageManager());
            boolean flag = false;
            if (cmpName != null) { // 说明系统中存在这个activity
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Since API 21 getRunningTasks reports only the caller's own tasks. Only the base
                // activity of each task is compared.
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获取从栈顶开始往下查找的10个activity
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                        flag = true;
                        break; // 跳出循环
                    }
                }
            }
            return flag;
        } catch (Exception e) {
            // Any exception counts as the activity not running.
            return false;
        }
    }

    private void parsePlaybackTimeByPush(String playbackTimePush) {
        try {
            // Expects "Y-M-D h:m". Anything after the minutes is ignored.
            currentYear = Integer.parseInt(playbackTimePush.split(" ")[0].split("-")[0]);
            currentMonth = Integer.parseInt(playbackTimePush.split(" ")[0].split("-")[1]);
            currentDay = Integer.parseInt(playbackTimePush.split(" ")[0].split("-")[2]);

            int h = Integer.parseInt(playbackTimePush.split(" ")[1].split(":")[0]);
            int m = Integer.parseInt(playbackTimePush.split(" ")[1].split(":")[1]);

            myHour = String.format(Locale.ENGLISH, "%02d", h);
            myMinute = String.format(Locale.ENGLISH, "%02d", m);
        } catch (Exception e) {
            Calendar mCal = Calendar.getInstance();
            mCal.setTimeInMillis(System.currentTimeMillis());
            currentYear = mCal.get(Calendar.YEAR);
            currentMonth = mCal.get(Calendar.MONTH) + 1;
            currentDay = mCal.get(Calendar.DATE);
        }
        // currentDate is always zero-padded as yyyy-MM-dd, whichever path was taken.
        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
    }

    private void obsGetRecordInfoByDay(final String startTime, final String endTime, final String DeviceID,
                                       final String ChannelID, final String DaTeYpE, final long userId, final long playbacktime) {
        DevicesManage.getInstance().obsGetRecordInfoByDay(startTime, endTime, DeviceID, ChannelID, DaTeYpE, userId, new ObsRetListener() {
            @Override
            public void retObsRecordList(final List<RecordListVO> records) {
                if (records == null) {
                    handler.sendEmptyMessage(401);
                } else {
                    obsList = records;
                    startTimeByMills = ObsJsonParser.time2Mills(startTime);
                    endTimeByMills = ObsJsonParser.time2Mills(endTime);
                    long startVideoTime = Long.parseLong(records.get(0).getStart_time());
                    long endVideoTime = Long.parseLong(records.get(records.size() - 1).getEnd_time());
                    LogUtils.e("liev_", "startTime:" + startVideoTime + " getEnd_time:" + Long.parseLong(records.get(0).getEnd_time()));
                    // These checks narrow the requested day window to the span actually recorded.
                    // For a window of 0–86400000 with recordings covering 3600000–7200000, the
                    // window becomes 3600000–7200000.
                    if (startVideoTime > startTimeByMills) {
                        startTimeByMills = startVideoTime;
                    }
                    if (endVideoTime < endTimeByMills) {
                        endTimeByMills = endVideoTime;
                    }
                    long searchTimeL = getObsFileByTime(playbacktime);
                    // When no record matches, playback starts from the clamped window start
                    // instead.
                    String searchStartTime = searchTimeL != 0 ? ObsTimeParser.timeMill2Date(searchTimeL) : ObsTimeParser.timeMill2Date(startTimeByMills);
                    LogUtils.e("liveview_", "searchStartTime" + searchStartTime);
                    middleTimeLong = startTimeByMills;
                    remoteFileList = ObsJsonParser.obsFile2RemoteFile(records);
                    handler.sendEmptyMessage(250);
                    mSingleMonitor.setDID(DeviceID);
                    mSingleMonitor.setMchannel(Integer.parseInt(ChannelID));
                    // The channel listener feeds video to mSingleMonitor. The activity itself is
                    // registered separately under its own channel number.
                    DevicesManage.getInstance().obsRegAVListener(DeviceID, Integer.parseInt(ChannelID), mSingleMonitor);
                    DevicesManage.getInstance().obsRegAVListener(DeviceID, 10000, LiveOrBackActivity.this);
                    obsGetIFrameByTime(DeviceID, ChannelID, "0", searchStartTime, startTime, endTime, userId);
                }
            }

            @Override
            public void getInfoByMonth(String dateMonth) {

            }

            @Override
            public void retObsFile(OBS_FILE obsFile) {

            }
        });
        // This runs as soon as the query is issued, without waiting for the record list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playBackChooseFragment.showOrHideDownload(false);
            }
        });
    }

    private void obsGetIFrameByTime(final String DeviceID, final String ChannelID, final String Filetype, final String SearchTime,
                                    final String startTime, final String endTime, final long userId) {
        DevicesManage.getInstance().obsGetIFrameByTime(DeviceID, ChannelID, "0", SearchTime, startTime, endTime, userId, new ObsRetListener() {
            @Override
            public void retObsFile(final OBS_FILE record) {
                if (record == null) {
                    handler.sendEmptyMessage(401);
                } else {
                    handler.sendEmptyMessage(402);
                    String key = LiveOrBackActivity.getDidNumber(curDeviceInfo.getDid());
                    LogUtils.e("liveview_", "key:" + key);
                    // Playback starts only when prepare returns 0. obsEnableSeek is still set as
                    // soon as a frame record arrives.
                    if (DevicesManage.getInstance().obsPlaybackPrepare(ChannelID, key) == 0) {
                        DevicesManage.getInstance().obsPlaybackStart(DeviceID, ChannelID, new ObsPlayListener() {
                            @Override
                            public void onPlay() {
                                // The pending 230 message is removed before 402 is posted, so the
                                // earlier message cannot fire after playback has begun.
                                handler.removeMessages(230);
                                handler.sendEmptyMessage(402);
                            }
                        });
                    }
                    obsEnableSeek = true;
                    LogUtils.e("live_", "start....");
                }
            }

            @Override
            public void getInfoByMonth(String dateMonth) {

            }

            @Override
            public void retObsRecordList(List<RecordListVO> records) {

            }
        });
    }

    /**
     * Resets every OBS flag so a later start begins from a clean state. Audio is switched off and
     * pause is cleared before the stream is stopped.
     */
    private void obsStopPlayback() {
        obsAudioPlayEnable = false;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
        changePlaybackAudioStatus(obsAudioPlayEnable);
        obsPlaybackIsPause = false;
        DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
        mImgPlay.setImageResource(R.drawable.ty_playback_pause);
        mImgPlayLand.setImageResource(R.drawable.ty_playback_pause);
        if (isObsPlayback) {
            isObsPlayback = false;
        }
        // Any running recording is stopped before the listeners are unregistered and playback
        // ends.
        if (obsIsRecording) {
            DevicesManage.getInstance().obsStopRecord();
            ToastUtil.showToast(this, getText(R.string.record_cancel).toString());
            obsIsRecording = false;
            playBackChooseFragment.recordImgChange(obsIsRecording);
            mRuleView.isRecording = mlandRuleview.isRecording = obsIsRecording;
        }
        obsEnableSeek = false;
        DevicesManage.getInstance().obsUnregAVListener();
        DevicesManage.getInstance().obsPlaybackStop(obsDevID, obsDevChannel);
        remoteFileList.clear();
        mSingleMonitor.clearDraw();
        // The timeline is reset to the current time with no files.
        mRuleView.setCalstuff(System.currentTimeMillis(), null, 0, 0);
        mlandRuleview.setCalstuff(System.currentTimeMillis(), null, 0, 0);
        mDataContent.setVisibility(View.GONE);
        ivObsError.setVisibility(View.GONE);
        btnObsQuickOpen.setVisibility(View.GONE);
    }

    private void obsGetStoreChannel(final long userId, String did, final int channel) {
        // With no server address, no request is sent and only the dialog is dismissed.
        if (ObsServerApi.OBS_SERVER_IP.length() <= 0) {
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            return;
        }
        String url = ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/order/app/query-device-channel?userId=" + userId + "&deviceId=" + did + "&channel=" + channel;
        Request request = new Request.Builder().url(url).get().build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        // The failure toast is shown only for devices whose attr3 is "0".
                        if (curDeviceInfo != null && "0".equals(curDeviceInfo.getAttr3())) {
                            ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.server_data_exception));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls this on a background thread, and the body can be read only once.
                String respon = response.body().string();
                LogUtils.e("liveview_", "obsGetStoreChannel:" + respon);
                int code = ObsJsonParser.parseOBSORDER(respon).code;

                // Only code 1008 leads to playback or the OBS dialog. Any other code takes the
                // branch below.
                if (1008 == code) {
                    if (!isObsEnable) {
                        isObsEnable = true;
                    }
                    obsNotBuy = false;
                    if (chooseLiveview.isSelected()) {
                        showObsDialog();
                    } else {
                        // These locals shadow the date fields, which stay unchanged. The query
                        // window is always today, from 000000 to 240000, while the seek target
                        // comes from myYear/myMonth/myDay.
                        Calendar mCal = Calendar.getInstance();
                        int currentYear = mCal.get(Calendar.YEAR);
                        int currentMonth = mCal.get(Calendar.MONTH) + 1;
                        int currentDay = mCal.get(Calendar.DATE);
                        String starTime = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", currentYear, currentMonth, currentDay);
                        String endTime = String.format(Locale.ENGLISH, "%04d%02d%02d 240000", currentYear, currentMonth, currentDay);
                        // The month and day are zero-padded so the string matches the yyyyMMdd
                        // HHmmss layout. For example, "7" becomes "07".
                        if (myMonth.length() == 1) {
                            myMonth = "0" + myMonth;
                        }
                        if (myDay.length() == 1) {
                            myDay = "0" + myDay;
                        }
                        long playbacktime = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + myHour + myMinute + "00");
                        obsGetRecordInfoByDay(starTime, endTime, obsDevID, obsDevChannel, "0", userId, playbacktime);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            // The not-bought state is set only for devices whose attr3 is "0", and
                            // only while a token is held.
                            if (curDeviceInfo != null && "0".equals(curDeviceInfo.getAttr3()) && ObsOkhttpManager.token.length() > 0) {
                                obsNotBuy = true;
                                if (chooseLiveview.isSelected()) {
                                    showObsDialog();
                                } else {
                                    btnObsQuickOpen.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Filled by the day record query and read by getObsFileByTime.
     */
    private List<RecordListVO> obsList;

    /**
     * Returns 0 when obsList is null or empty, and callers treat 0 as having no match. A
     * non-numeric start or end time throws NumberFormatException.
     */
    private long getObsFileByTime(long startSearchTime) {
        if (obsList != null && obsList.size() > 0) {
            long min;
            long startTime = 0;
            List<Long> timeList = new ArrayList<>();
            for (int i = 0; i < obsList.size(); i++) {
                RecordListVO record = obsList.get(i);
                startTime = Long.parseLong(record.getStart_time());
                long endTime = Long.parseLong(record.getEnd_time());
                timeList.add(startTime - startSearchTime);
                if (startTime <= startSearchTime && startSearchTime <= endTime) {
                    // A hit in the first record returns the requested time itself, while a hit in
                    // any later record returns that record's start. With records 1000–2000 and
                    // 3000–4000, a search for 1500 gives 1500 and a search for 3500 gives 3000.
                    return i == 0 ? startSearchTime : startTime;
                }
            }
            // No record contains the search time, so this picks the record whose start is nearest
            // to it. With starts 1000 and 3000 and a search for 2600, the distances are 1600 and
            // 400, so it returns 3000. The comparison is strict, so a tie keeps the record already
            // chosen.
            int index = timeList.size() - 1;
            min = timeList.get(index);
            for (int i = 0; i < timeList.size(); i++) {
                long distance = timeList.get(i);
                if (distance < 0) {
                    distance = -distance;
                }
                if (distance < min) {
                    min = distance;
                    index = i;
                }
            }
            return Long.parseLong(obsList.get(index).getStart_time());
        }
        return 0;
    }

    private LinearLayout layoutObsLayout;
    private Button btnObsQuickOpen;
    private TextView chooseLiveview;
    private boolean obsNotBuy;

    private String notiDid;
    /**
     * Device List
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> playDevices;

    private int channelCurSelected = 0;
    private int hiddenSelected = 0;
    private ArrayList<String> list = new ArrayList<>();

    private PlayBackChooseFragment playBackChooseFragment;
    private LiveChooseFragment liveChooseFragment;
    private ImageView mImgPlay, mImgPlayLand;

    /**
     * Starts at 20. Playback switches it to 30.
     */
    private int controlBarView = 20;


    // 用于切换视频的fragment
    private static final String[] TAGS = {"LIVEVIEW", "PLAYBACK"};
    private Fragment mLastFragment;

    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private List<RemoteFile> remoteFileList = new ArrayList<>();

    /**
     * Defaults to "00" so a playback time can be built before any push time is parsed.
     */
    private String myHour = "00";
    private String myMinute = "00";
    private ImageView mImgIrcut;
    private int playbackSpeed;
    private String myYear;
    private String myMonth;
    private String myDay;
    public boolean isObsPlayback;
    private String obsDevID;
    private String obsDevChannel;
    private boolean obsPlaybackIsPause;
    private boolean obsEnableSeek;
    private LinearLayout monitorContent;
    private ZFTimeLine mRuleView, mlandRuleview;
    private boolean obsIsRecording;
    private ImageView ivObsError;
    private Dialog exitDialog;
    private Handler handler;
    private Monitor mSingleMonitor;
    private LinearLayout mllPlay;
    private TextView mDataContent, mTvchannel;
    private TextView mTvSpeed;

    private String currentDate;
    private int iPlayBackChannel;
    private int mLastPosition;
    private ChannelType isInitMode;
    private String playBackChannel;
    private boolean isObsEnable;

    private enum ChannelType {ONE, FOUR, NINE, HEX}

    private long middleTimeLong;

    private boolean obsAudioPlayEnable;
    public DeviceInfo curDeviceInfo;
}
