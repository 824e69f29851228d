package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.RemoteFile;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.ZFTimeLine;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {
    private TextView mTitle;                                    //标题
    private ImageView mImgPlay;                                 // 暂停，播放
    private ImageView mImgPlayLand;                             // 暂停，播放
    private ZFTimeLine mRuleView;                               //标尺
    private ZFTimeLine mlandRuleview;
    private TextView mDataContent;                              //提示
    private Monitor mSingleMonitor;
    private ArrayList<String> list = new ArrayList<>();
    private boolean isRecording = false;
    private int currentYear = 0;
    private int currentMonth = 0;           //当前月
    private int currentDay = 0;
    private String currentDate;
    public DeviceInfo curDeviceInfo;
    private Dialog exitDialog;
    private String ppcsStartTime;
    private String ppcsEndTime;
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private long middleTimeLong;
    private int iPlayBackChannel;
    private String playBackChannel;
    private PlayBackChooseFragment playBackChooseFragment;


    private String myYear;
    private String myMonth;
    private String myDay;
    private String myHour = "00";
    private String myMinute = "00";
    private int mediaCurState;
    private int in_iMsec;
    private boolean isOpenSound;
    private int seekTimeCount;
    private boolean isPause;
    private TextView mTvSpeed;     //倍速
    private PopupWindow window;
    private boolean isDefaultBackVoice;
    public boolean isObsPlayback; //是否正在观察 obs回放
    private String obsDevID;         //obs回放设备id
    private String obsDevChannel;    //obs 通道
    private boolean obsPlaybackIsPause;     //OBS回放是否暂停
    private boolean obsIsRecording;         //OBS录像
    private boolean obsAudioPlayEnable;     //OBS回放是否有声音
    private boolean isNotPlayBack;          //是否没有回放数据
    private int playbackSpeed;  //当前播放速度
    private int prePlaybackSpeed;  //前一个速度
    private Handler handler;

    /**
     * Sets the title to today's date and sets the default playback start (myHour, myMinute).
     * mTitle must already be bound before this runs.
     */
    private void initCurrentTime() {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        currentYear = ca.get(Calendar.YEAR);
        currentMonth = ca.get(Calendar.MONTH) + 1;
        currentDay = ca.get(Calendar.DAY_OF_MONTH);
        // Locale.ENGLISH keeps the digits ASCII, so the title is always zero-padded yyyy-MM-dd.
        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        int hh = ca.get(Calendar.HOUR_OF_DAY);
        int mm = ca.get(Calendar.MINUTE);
        // The start time is set ten minutes before now. At 14:05 this borrows an hour: the minute
        // becomes 65 − 10 = 55, giving 13:55. From 00:00 to 00:09 there is no earlier hour on the
        // same day, so the start stays at the current time, for example 00:05.
        if (mm < 10) {  //不足10分钟 借上一个小时向前推10分钟
            if (hh > 0) {
                mm = 60 + mm;
                myHour = String.format(Locale.ENGLISH, "%02d", hh - 1);   //小时和分钟都是2位
                myMinute = String.format(Locale.ENGLISH, "%02d", mm - 10);   //小时和分钟都是2位
            } else {
                myHour = String.format(Locale.ENGLISH, "%02d", hh);   //小时和分钟都是2位
                myMinute = String.format(Locale.ENGLISH, "%02d", mm);   //小时和分钟都是2位
            }
        } else {  //不少于10分钟 向前推10分钟
            myHour = String.format(Locale.ENGLISH, "%02d", hh);   //小时和分钟都是2位
            myMinute = String.format(Locale.ENGLISH, "%02d", mm - 10);   //小时和分钟都是2位
        }
        mTitle.setText(currentDate);
    }

    /**
     * 用于根据月份去搜索录像信息
     *
     * @param year
     * @param month
     */
    private void searchRecordMonth(int year, int month) {
        if (TextUtils.isEmpty(playBackChannel)) {
            playBackChannel = "all";
        }
        DevicesManage.getInstance().getRecordinfoByMonth(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", Integer.toString(year), Integer.toString(month));
    }

    /**
     * 获取选定日期的回放录像信息
     *
     * @param year
     * @param month
     * @param day   年月日
     */
    private void getRecordData(String year, String month, String day) {
        handler.sendEmptyMessage(220);
        // In fast mode playback starts at once from the default start time. Otherwise it starts
        // only after a non-empty record list arrives.
        if (curDeviceInfo.isFastPlayback) {
            startPlayBack();
        }
        DevicesManage.getInstance().getRecordInfoByDay(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", year, month, day, new DevRetCallback.GetRecordInfoByDayListener() {
            @Override
            public void onSuccess(final List<RecordListVO> list) {
                // Results that arrive while the activity is paused are dropped.
                if (isPause) {
                    return;
                }
                remoteFileList.clear();
                if (list == null || list.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isNotPlayBack stops controlPlay from pausing or restarting when the
                            // day has no records.
                            isNotPlayBack = true;
                            mDataContent.setVisibility(View.VISIBLE);
                            exitDialog.dismiss();
                            handler.removeMessages(230);
                        }
                    });

                } else {
                    isNotPlayBack = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (RecordListVO vo : list) {
                                remoteFileList.add(new RemoteFile(TimeUtils.formatP6SToMills(vo.getStart_time()), TimeUtils.formatP6SToMills(vo.getEnd_time()), vo.getType()));
                            }
                            // This takes the list to be in time order: the first entry gives the
                            // start bounds and the last entry gives the end bounds. middleTimeLong
                            // begins at the first record's start.
                            ppcsStartTime = list.get(0).getStart_time();
                            middleTimeLong = startTimeByMills = remoteFileList.get(0).getStartT();
                            ppcsEndTime = list.get(list.size() - 1).getEnd_time();
                            endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();
                            // startPlayBack rebuilds ppcsStartTime from myYear, myMonth, myDay,
                            // myHour and myMinute, so the first record's start set above is
                            // replaced. ppcsEndTime keeps the last record's end, because
                            // startPlayBack only fills it when it is empty.
                            if (!curDeviceInfo.isFastPlayback) {
                                startPlayBack();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail() {

                if (isPause) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataContent.setVisibility(View.VISIBLE);
                        exitDialog.dismiss();
                        handler.removeMessages(230);
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.no_playback_data).toString());
                    }
                });
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The download entry is shown for SD-card devices whatever the query returns.
                if (curDeviceInfo.isSDCard) {
                    playBackChooseFragment.showOrHideDownload(true);
                }
            }
        });
    }

    /**
     * 初始化播放参数
     */
    private void startPlayBack() {
        // Produces "yyyyMMdd HH:mm:00"; for example, hour 13 and minute 55 end in " 13:55:00". All
        // five fields must be numeric strings, or parseInt throws NumberFormatException.
        ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:00", Integer.parseInt(myYear), Integer.parseInt(myMonth), Integer.parseInt(myDay), Integer.parseInt(myHour), Integer.parseInt(myMinute));
        // The ten-minute lead applies to one start only. Later starts begin at 00:00 of the chosen
        // day.
        myHour = "00";    //恢复正常时间
        myMinute = "00";  //恢复正常时间
        // With no record list yet, the end is set to 23:59:59 of the chosen day.
        if (TextUtils.isEmpty(ppcsEndTime)) {
            ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59", Integer.parseInt(myYear), Integer.parseInt(myMonth), Integer.parseInt(myDay));
        }
        String did = curDeviceInfo.getDid();

        mSingleMonitor.setDID(did);
        mImgPlay.setImageResource(R.drawable.ty_playback_pause);
        mImgPlayLand.setImageResource(R.drawable.ty_playback_pause);
        mSingleMonitor.setMchannel(iPlayBackChannel);

        DevicesManage.getInstance().regAVListener(did, iPlayBackChannel, mSingleMonitor);//注册av监听
        // stopPlayBack unregisters both listeners with these same channel numbers.
        DevicesManage.getInstance().regAVListener(did, 10000, this);//注册av监听
        // NVR devices request the "main" stream; other devices pass an empty string.
        if ("NVR".equals(curDeviceInfo.getDtype())) {
            DevicesManage.getInstance().playbackStart(mSingleMonitor.getDID(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, "main");
        } else {
            DevicesManage.getInstance().playbackStart(mSingleMonitor.getDID(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, "");
        }
        // mediaCurState: 0 means stopped, 1 playing, 2 paused by the user.
        mediaCurState = 1;//正在播放
        // controlSound toggles the sound. Right after a stop isOpenSound is false, so this turns
        // sound on, unless the permission checks refuse.
        if (isDefaultBackVoice) {
            controlSound();
        }
    }

    /**
     * 停止回放
     */
    private void stopPlayBack() {
        // This does nothing when no DID is set or nothing is playing, so a second call has no
        // effect.
        if (!TextUtils.isEmpty(mSingleMonitor.getDID())) {
            if (mediaCurState != 0) {
                String did = curDeviceInfo.getDid();
                // An active recording is stopped before the stream closes.
                if (isRecording) {
                    DevicesManage.getInstance().stopRecord(curDeviceInfo.getDid());
                    ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.record_cancel).toString());
                    isRecording = false;
                    playBackChooseFragment.recordImgChange(isRecording);
                    mlandRuleview.isRecording = mRuleView.isRecording = isRecording;
                }
                DevicesManage.getInstance().playbackClose(did, iPlayBackChannel);
                DevicesManage.getInstance().unregAVListener(did, iPlayBackChannel, mSingleMonitor);
                DevicesManage.getInstance().unregAVListener(did, 10000, this);
                if (isOpenSound) {
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                    isOpenSound = false;
                }
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                in_iMsec = 0;
                mediaCurState = 0;                   //现在没有播放
                remoteFileList.clear();
                mSingleMonitor.clearDraw();//清除之前回放的残影
                mDataContent.setVisibility(View.GONE);
                mImgPlay.setImageResource(R.drawable.ty_playback_play);
                mImgPlayLand.setImageResource(R.drawable.ty_playback_play);
                // The pause flag is cleared so the next start is not held paused.
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
                changePlaybackAudioStatus(false);
                TimeUtils.long2String(System.currentTimeMillis());
                mRuleView.setCalstuff(System.currentTimeMillis(), null, 0, 0);
                mlandRuleview.setCalstuff(System.currentTimeMillis(), null, 0, 0);
                // With the bounds zeroed, controlPlay will not restart from state 0 until a new
                // record list sets them again.
                middleTimeLong = startTimeByMills = endTimeByMills = 0;
                // searchRecordMonth falls back to "all" while this is empty.
                playBackChannel = null;
                mSingleMonitor.setZoomOut();
                seekTimeCount = 0;
            }
        }
    }

    /**
     * 获取能播放的channel
     *
     * @param iPlayBackChannel
     * @param size
     * @return
     */
    private static final String makeNeedQueryChannel(int iPlayBackChannel, int size) {
        // Builds one character per channel, with "1" only at the chosen index. Channel 2 with size
        // 4 gives "0010". An index outside 0..size-1 gives all zeros, and size 0 gives "". A
        // negative size throws NegativeArraySizeException.
        StringBuilder sbBackChannel = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            if (i == iPlayBackChannel) {
                sbBackChannel.append("1");
            } else {
                sbBackChannel.append("0");
            }
        }
        return sbBackChannel.toString();
    }

    /**
     * 播放与暂停切换
     */
    private void controlPlay() {
        String did = curDeviceInfo.getDid();
        if (isObsPlayback) {
            obsPlaybackIsPause = !obsPlaybackIsPause;
            DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
            if (obsPlaybackIsPause) {
                mImgPlay.setImageResource(R.drawable.ty_playback_play);
                mImgPlayLand.setImageResource(R.drawable.ty_playback_play);
            } else {
                mImgPlay.setImageResource(R.drawable.ty_playback_pause);
                mImgPlayLand.setImageResource(R.drawable.ty_playback_pause);
            }
        } else {
            // Pausing is local: it sets the pause-by-user flag and mutes the audio, but the
            // playback session stays open.
            if (mediaCurState == 1) {                          // 如果设备正在回放的话，就暂停设备
                if (isNotPlayBack) {
                    return;
                }
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = true;
                if (isOpenSound) {
                    // isOpenSound stays true while paused, so resuming reopens the audio.
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                }
                mediaCurState = 2;
                mImgPlay.setImageResource(R.drawable.ty_playback_play);
                mImgPlayLand.setImageResource(R.drawable.ty_playback_play);
            } else if (mediaCurState == 0) {                   // 如果设备关闭的话，重新请求回放数据
                // Restarting after a stop needs the bounds from a record list.
                if (startTimeByMills == 0 || endTimeByMills == 0 || isNotPlayBack) {
                    return;
                }
                handler.sendEmptyMessage(220);
                startPlayBack();
            } else if (mediaCurState == 2) {                   //暂停之后恢复
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
                mediaCurState = 1;
                mImgPlay.setImageResource(R.drawable.ty_playback_pause);
                mImgPlayLand.setImageResource(R.drawable.ty_playback_pause);
                if (isOpenSound) {
                    // The last argument closes audio when true and opens it when false.
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
                }
            }
        }
    }

    /**
     * 开关音频
     */
    private void controlSound() {
        // Refuses when the device is shared, the Wi-Fi name does not contain "ZWAP", and Attr3 is
        // empty, "null" or negative. Attr3 is parsed with parseInt, so any other non-numeric value
        // throws NumberFormatException.
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(this).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
            ToastUtil.showToast(this, getString(R.string.permission_no_access));
            return;
        }
        // Refuses when Attr3 is positive and list lacks "5", except on a Wi-Fi whose name contains
        // "ZWAP".
        if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("5")) {
            ToastUtil.showToast(this, getString(R.string.permission_no_access));
            return;
        }
        if (isObsPlayback) {
            obsAudioPlayEnable = !obsAudioPlayEnable;
            DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
            changePlaybackAudioStatus(obsAudioPlayEnable);
        } else {
            String did = curDeviceInfo.getDid();
            // Outside OBS playback, sound only toggles while playing. When paused or stopped,
            // nothing changes.
            if (mediaCurState == 1) {
                if (isOpenSound) {
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                } else {
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
                }
                isOpenSound = !isOpenSound;
                changePlaybackAudioStatus(isOpenSound);
            }
        }
    }

    /**
     * 回放录像
     */
    private void recordControl() {
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(mSingleMonitor.getDID());
            isRecording = false;
        } else {
            // The flag is set before the path is prepared, so the icons below reflect the new
            // state.
            isRecording = true;
            String path = MediaManager.recordPrepareProtocol(this, mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), curDeviceInfo.getNickName());

            // isSharedDev starts true when the device is not shared, the Wi-Fi name contains
            // "ZWAP", or Attr3 is at least 0. The check below can still force it to false.
            boolean isSharedDev = false;
            if (!curDeviceInfo.isDeviceShared || NetworkUtils.getWifiName(this).contains("ZWAP")) {
                isSharedDev = true;
            } else {
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) >= 0) {
                    isSharedDev = true;
                }
            }
            if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("5")) {
                isSharedDev = false;
            }
            DevicesManage.getInstance().startRecord(mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), path, isSharedDev, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String filePath) {
                    MediaManager.shareMp4ToSystem(LiveOrBackActivity.this, filePath, "Movies/rasa/videos");
                }

                @Override
                public void onFail() {

                }

                @Override
                public void onProgress(int pos) {

                }
            });
            // The thumbnail comes from the last decoded frame and is named after the file part of
            // the recording path; for example, "/a/b/c.mp4" gives "c.mp4". With no frame, no
            // thumbnail is saved.
            Bitmap temp = Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height);
            if (temp != null) {
                int splitPos = path.lastIndexOf("/");
                String videofile = path.substring(splitPos + 1);
                screenShotsByVideo(this, mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), temp, videofile);
            }
        }
        playBackChooseFragment.recordImgChange(isRecording);
        mlandRuleview.isRecording = mRuleView.isRecording = isRecording;
    }

    /**
     * 外部obs录像
     */
    private void obsRecordControl() {
        // obsIsRecording already holds the new state here: true starts a recording and false stops
        // it. The path is always built with channel 1.
        if (obsIsRecording) {
            String path = MediaManager.recordPrepareProtocol(this, curDeviceInfo.getDid(), 1, curDeviceInfo.getNickName());
            DevicesManage.getInstance().obsStartRecord(path, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String filePath) {
                    MediaManager.shareMp4ToSystem(LiveOrBackActivity.this, filePath, "Movies/rasa/videos");
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onProgress(int pos) {

                }
            });
            Bitmap temp = Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height);
            if (temp != null) {
                int splitPos = path.lastIndexOf("/");
                String videofile = path.substring(splitPos + 1);
                screenShotsByVideo(this, mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), temp, videofile);
            }
        } else {
            DevicesManage.getInstance().obsStopRecord();
        }
        playBackChooseFragment.recordImgChange(obsIsRecording);
        mlandRuleview.isRecording = mRuleView.isRecording = obsIsRecording;
    }


    /**
     * 显示倍速的对话框
     */
    private void showPopPlaybackSpeed() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pop_playback_speed, null);
        initPlaybackSpeedView(layout);
        window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.showAsDropDown(mTvSpeed);
        // window is nulled on dismiss, and each speed choice dismisses it, so a stale popup is not
        // kept.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
            }
        });
    }

    /**
     * 对于每个倍速的播放进行布置
     */
    private void initPlaybackSpeedView(View contentView) {
        contentView.findViewById(R.id.playback_speed_x1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the current speed does nothing and leaves the popup open.
                if (playbackSpeed == 1) {
                    return;
                } else {
                    mTvSpeed.setText("1x");
                    LogUtils.e("live_", "PLAYBACK_SPEED_ONE");
                    // The device gets the current position, middleTimeLong, so the speed change
                    // applies from there.
                    DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), 1, TimeUtils.formatP6SToString(middleTimeLong));
                    // The previous speed is kept in prePlaybackSpeed before the new one is stored.
                    prePlaybackSpeed = playbackSpeed;
                    playbackSpeed = 1;
                    window.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.playback_speed_x4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackSpeed == 4) {
                    return;
                } else {
                    mTvSpeed.setText("4x");
                    LogUtils.e("live_", "PLAYBACK_SPEED_FOUR");
                    DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), 4, TimeUtils.formatP6SToString(middleTimeLong));
                    prePlaybackSpeed = playbackSpeed;
                    playbackSpeed = 4;
                    window.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.playback_speed_x8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackSpeed == 8) {
                    return;
                } else {
                    mTvSpeed.setText("8x");
                    LogUtils.e("live_", "PLAYBACK_SPEED_EIGHT");
                    DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), 8, TimeUtils.formatP6SToString(middleTimeLong));
                    prePlaybackSpeed = playbackSpeed;
                    playbackSpeed = 8;
                    window.dismiss();
                }
            }
        });
    }

}
