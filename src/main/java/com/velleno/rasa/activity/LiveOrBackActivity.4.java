package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.RemoteRecordBean;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.RockerView;
import com.velleno.rasa.view.ZFTimeLine;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 实时视频或设备录像
 *
 */
public class LiveOrBackActivity extends FragmentActivity implements IAVListener,
        View.OnClickListener {
    private Calendar calendar;

    private int m_timezoneOffset;               //设备时区和手机时区的时间差

    private static final String[] TAGS = {"LIVEVIEW", "PLAYBACK"};

    public DeviceInfo curDeviceInfo;
    private ImageView btn_set;
    private ImageView btn_obs;
    private TextView mTitle;

    private Fragment mLastFragment;
    private int mLastPosition;

    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;


    private GestureDetector gestureDetector;

    // 文字区域
    private ImageView mLeftBtn;
    private TextView mTvchannel;
    private ImageView ivRightAlarm;
    private TextView chooseLiveview; //选择预览
    private TextView choosePlayback; //选择回放
    private ImageView ivObsError;

    // 画面分割
    private ImageView mImgOne;
    private ImageView mImgFour;
    private ImageView mImgNine;
    private ImageView mImgHex;

    // 回放速度
    private TextView mTvSpeed;
    private TextView playback_quality;

    private ArrayList<MonitorInfo> playDevices;

    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;

    //PTZ
    private ImageView iv_ptz_up;
    private ImageView iv_ptz_left;
    private ImageView iv_ptz_right;
    private ImageView iv_ptz_down;
    private RockerView iv_rocker;


    //OBS或SD卡录像
    private Button btnObsPlayback;
    private Button btnSdPlayback;
    private Button btnObsQuickOpen;

    //底部控制栏
    private ImageView iv_capture_click;

    private Dialog exitDialog;


    //            人员侦测，镜像
    private ImageView ivPeople, ivMirror;
    private ImageView ivPeopleLand, ivMirrorLand, backScreenLand, ivAlarmOutLand;
    private ImageView mImgSoundLand, mImgCaptureLand, mImgRecordLand;

    private LinearLayout mLandControlBar;
    private ImageView mImgOneLand;
    private ImageView mImgFourLand;
    private ImageView mImgNineLand;
    private ImageView mImgHexLand;

    private ImageView mImgSpeakLand;
    private ImageView mImgPlayBackSound;
    private ImageView mImgPlayBackSoundLand;


    private LinearLayout nvrSmoothLayout;
    private LinearLayout nvrSmoothLayoutLand;
    private TextView lowQuality;
    private TextView midQuality;
    private TextView highQuality;
    private TextView lowQualityLand;
    private TextView midQualityLand;
    private TextView highQualityLand;
    private TextView midPlaybackQuality;
    private TextView highPlaybackQuality;

    private ImageView mImgIrcut;
    private TextView ircutNormal;
    private TextView ircutColor;
    private TextView ircutIntelli;
    private TextView ircutNormalLand;
    private TextView ircutColorLand;
    private TextView ircutIntelliLand;

    private ImageView mImgQualityLand;
    private ImageView mImgPtzLand;

    // 回放时间轴
    private ZFTimeLine mRuleView;


    // 云台控制杆
    private RelativeLayout mImgPtzNorth;
    private RelativeLayout mImgPtzSouth;
    private RelativeLayout mImgPtzWest;
    private RelativeLayout mImgPtzEast;

    //云台缩放和聚焦
    private ImageView ivPtzFocusPlus;
    private ImageView ivPtzFocusReduce;
    private ImageView ivPtzZoomPlus;
    private ImageView ivPtzZoomReduce;

    private ZFTimeLine mlandRuleview;

    // 监视窗口
    private Monitor mSingleMonitor;

    private LinearLayout ptzAutoBar;
    private LinearLayout ptzWatchBar;
    private LinearLayout ptzCruiseBar;

    private CheckBox ptz_auto;
    private CheckBox ptz_focus;
    private CheckBox ptz_watch;
    private CheckBox ptz_cruise;

    private CheckBox land_ptz_auto;
    private CheckBox land_ptz_zoom;
    private CheckBox land_ptz_focus;
    private CheckBox land_ptz_watch;
    private CheckBox land_ptz_cruise;

    private ImageView ivWatchStart;
    private ImageView ivWatchStop;
    private ImageView ivCruiseStart;
    private ImageView ivCruiseStop;

    private ImageView land_ivWatchStart;
    private ImageView land_ivWatchStop;
    private ImageView land_ivCruiseStart;
    private ImageView land_ivCruiseStop;

    private LinearLayout layout_land_ptz_watch;
    private LinearLayout layout_land_ptz_cruise;

    private ImageView iv_nvr_ptz_close;

    private LinearLayout ptzLayoutLand;

    private ImageView landIvPtzFocusPlus;
    private ImageView landIvPtzFocusReduce;
    private ImageView landIvPtzZoomPlus;
    private ImageView landIvPtzZoomReduce;

    // 播放器的可显示区域高度
    private int height;

    private LinearLayout modeLLayout;
    private LinearLayout mllPlay;
    private LinearLayout mllPlayLand;
    private GestureDetector playbackGestureDetector;
    /*******************************回放时间轴*********************************/
    private String myYear;
    private String myMonth;
    private String myDay;
    /*************************end************************/


    private String notiDid;
    private String notiChannel;
    private StringBuilder nickName;

    /**
     * 初始化页面
     */
    private void initDatas() {
        btn_set.setOnClickListener(this);
        btn_obs.setOnClickListener(this);
        // Raises the landscape control bar and the landscape PTZ panel above their siblings, so
        // they draw over the video.
        mLandControlBar.bringToFront();
        ptzLayoutLand.bringToFront();
        /**
         * 切换视图 1.通过fragment
         */
        initViewFragments();
        /**
         * 截图
         */
        iv_capture_click.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        ivRightAlarm.setOnClickListener(this);
        chooseLiveview.setOnClickListener(this);
        choosePlayback.setOnClickListener(this);
        ivObsError.setOnClickListener(this);

        mImgOne.setOnClickListener(this);
        mImgFour.setOnClickListener(this);
        mImgNine.setOnClickListener(this);
        mImgHex.setOnClickListener(this);

        mImgOneLand.setOnClickListener(this);
        mImgFourLand.setOnClickListener(this);
        mImgNineLand.setOnClickListener(this);
        mImgHexLand.setOnClickListener(this);

        lowQuality.setOnClickListener(this);
        midQuality.setOnClickListener(this);
        highQuality.setOnClickListener(this);

        lowQualityLand.setOnClickListener(this);
        midQualityLand.setOnClickListener(this);
        highQualityLand.setOnClickListener(this);

        midPlaybackQuality.setOnClickListener(this);
        highPlaybackQuality.setOnClickListener(this);

        showFullScreen.setOnClickListener(this);
        ivPeople.setOnClickListener(this);
        ivMirror.setOnClickListener(this);

        ivPeopleLand.setOnClickListener(this);
        ivMirrorLand.setOnClickListener(this);

        backScreenLand.setOnClickListener(this);

        ivAlarmOutLand.setOnClickListener(this);
        mImgSoundLand.setOnClickListener(this);
        mImgCaptureLand.setOnClickListener(this);
        mImgRecordLand.setOnClickListener(this);
        mImgPtzLand.setOnClickListener(this);
        mImgQualityLand.setOnClickListener(this);

        mImgIrcut.setOnClickListener(this);
        ircutNormal.setOnClickListener(this);
        ircutColor.setOnClickListener(this);
        ircutIntelli.setOnClickListener(this);

        ircutNormalLand.setOnClickListener(this);
        ircutColorLand.setOnClickListener(this);
        ircutIntelliLand.setOnClickListener(this);

        ptz_auto.setOnClickListener(this);
        ptz_zoom.setOnClickListener(this);
        ptz_focus.setOnClickListener(this);
        ptz_watch.setOnClickListener(this);
        ptz_cruise.setOnClickListener(this);

        land_ptz_auto.setOnClickListener(this);
        land_ptz_zoom.setOnClickListener(this);
        land_ptz_focus.setOnClickListener(this);
        land_ptz_watch.setOnClickListener(this);
        land_ptz_cruise.setOnClickListener(this);

        ivWatchStart.setOnClickListener(this);
        ivWatchStop.setOnClickListener(this);
        ivCruiseStart.setOnClickListener(this);
        ivCruiseStop.setOnClickListener(this);

        land_ivWatchStart.setOnClickListener(this);
        land_ivWatchStop.setOnClickListener(this);
        land_ivCruiseStart.setOnClickListener(this);
        land_ivCruiseStop.setOnClickListener(this);

        ptzAutoBar.setOnClickListener(this);
        ptzWatchBar.setOnClickListener(this);
        ptzCruiseBar.setOnClickListener(this);

        // One SpeakListener handles both the click and the touch events of the speak button.
        SpeakListener speakListener = new SpeakListener();
        mImgSpeakLand.setOnClickListener(speakListener);
        mImgSpeakLand.setOnTouchListener(speakListener);

        mllPlay.setOnClickListener(this);
        mllPlayLand.setOnClickListener(this);
        mImgPlayBackSound.setOnClickListener(this);
        mImgPlayBackSoundLand.setOnClickListener(this);

        mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
        mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
        mTvchannel.setOnClickListener(this);
        mTvSpeed.setOnClickListener(this);
        playback_quality.setOnClickListener(this);

        // One PTZListener instance is shared by all direction, zoom and focus controls in both
        // orientations.
        PTZListener ptzListener = new PTZListener();
        mImgPtzEast.setOnTouchListener(ptzListener);
        mImgPtzWest.setOnTouchListener(ptzListener);
        mImgPtzSouth.setOnTouchListener(ptzListener);
        mImgPtzNorth.setOnTouchListener(ptzListener);

        ivPtzZoomPlus.setOnTouchListener(ptzListener);
        ivPtzZoomReduce.setOnTouchListener(ptzListener);
        ivPtzFocusPlus.setOnTouchListener(ptzListener);
        ivPtzFocusReduce.setOnTouchListener(ptzListener);

        landIvPtzZoomPlus.setOnTouchListener(ptzListener);
        landIvPtzZoomReduce.setOnTouchListener(ptzListener);
        landIvPtzFocusPlus.setOnTouchListener(ptzListener);
        landIvPtzFocusReduce.setOnTouchListener(ptzListener);

        iv_nvr_ptz_close.setOnClickListener(this);

        // Both rockers report only on state changes, using four directions rotated by 45 degrees.
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, onShakeListener);

        iv_rocker.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        iv_rocker.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, onShakeListener);

        btnObsPlayback.setOnClickListener(this);
        btnSdPlayback.setOnClickListener(this);
        btnObsQuickOpen.setOnClickListener(this);

        gestureDetector = new GestureDetector(this, onGestureListener);

        // The device lists start empty on every initialisation.
        totalDevices = new ArrayList<>();
        playDevices = new ArrayList<>();
        nextDecices = new ArrayList<>();
        openLists = new ArrayList<>();
        closeLists = new ArrayList<>();

        // The direction arrows are drawn at 60% opacity.
        iv_ptz_up.setAlpha(0.6f);
        iv_ptz_left.setAlpha(0.6f);
        iv_ptz_down.setAlpha(0.6f);
        iv_ptz_right.setAlpha(0.6f);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();

        if (isScreenOriatationPortrait(this)) {
            // In portrait the player area is a 4:3 box sized from the screen width. For example,
            // 1080 px wide gives 1080 * 3 / 4 = 810 px high.
            height = dm.widthPixels * 3 / 4;
            layoutParams.height = height;
        } else {
            // In landscape the monitor fills its parent. height still records three quarters of
            // the screen height, for example 1080 * 3 / 4 = 810.
            height = dm.heightPixels * 3 / 4;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        rlMonitorContent.setLayoutParams(layoutParams);
        regFilter();
        quality_smooth = getText(R.string.record_quality_smooth).toString();
        quality_distinct = getText(R.string.record_quality_SD).toString();
        quality_hd = getText(R.string.record_quality_HD).toString();

        // The exit dialog is built once and reused. It can be dismissed with the back key.
        if (null == exitDialog) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            //设置提示框的布局
            exitDialog.setContentView(R.layout.dialog_layout);
            // 设置背景色
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);

        }
        calendar = Calendar.getInstance();
        // Stores the phone's own UTC offset, negated, in milliseconds; ZONE_OFFSET plus DST_OFFSET
        // is the full local shift. For example, a zone at UTC+8 with no daylight saving gives
        // -(28,800,000 + 0) = -28,800,000.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        playbackGestureDetector = new GestureDetector(this, playBackonGestureListener);
        mSingleMonitor.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Playback gestures are only recognised in full screen. The monitor receives every
                // event regardless, with zoom switched off before each one.
                if (fullScreen)
                    playbackGestureDetector.onTouchEvent(event);
                mSingleMonitor.support_zoom = false;
                return mSingleMonitor.onTouchEvent(event);
            }
        });
        // Keeps the display from sleeping while this window is shown, since video is playing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        session = PreferenceManager.getDefaultSharedPreferences(LiveOrBackActivity.this);
        // These playback preferences all default to false when they have never been saved.
        isDefaultSmooth = session.getBoolean("default_live_smooth", false);
        isDefaultLiveVoice = session.getBoolean("default_live_voice", false);
        isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        Intent intent = getIntent();
        if (intent != null) {

            if (intent.getBooleanExtra("isRemoteRecord", false)) {
                btn_set.setVisibility(View.VISIBLE);
                chooseLiveview.setSelected(true);
                choosePlayback.setSelected(false);
                String did = intent.getStringExtra("did");
                curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
                curNicknameLegth = curDeviceInfo.getNickName().length();
                // Reserves 15 characters beyond the nickname, so later appends to nickName fit
                // without regrowing the buffer.
                nickName = new StringBuilder(curNicknameLegth + 15);
                nickName.append(curDeviceInfo.getNickName());
                initMonitor();
                // mLastPosition indexes TAGS: 0 is "LIVEVIEW" and 1 is "PLAYBACK". The tag is
                // attached to the fragment so it can be found again by tag.
                mLastPosition = 1;
                mLastFragment = playBackChooseFragment;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace removes whatever fragment currently sits in content_frame_layout before
                // adding this one.
                transaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[mLastPosition]);
                transaction.commit();
                RemoteRecordBean remoteRecordBean = (RemoteRecordBean) intent.getSerializableExtra("remoteRecordBean");
                // startTime is read by fixed positions in the pattern YYYYMMDD?HH?MM: year at 0-4,
                // month at 4-6, day at 6-8, hour at 9-11, minute at 12-14. Index 8 and index 11
                // are skipped as separators. A string shorter than 14 characters throws
                // StringIndexOutOfBoundsException here.
                myYear = remoteRecordBean.startTime.substring(0, 4);
                myMonth = remoteRecordBean.startTime.substring(4, 6);
                myDay = remoteRecordBean.startTime.substring(6, 8);
                myHour = remoteRecordBean.startTime.substring(9, 11);
                myMinute = remoteRecordBean.startTime.substring(12, 14);
                // Radix 10 makes zero-padded fields such as "08" parse as 8. A non-digit in these
                // positions throws NumberFormatException.
                currentYear = Integer.parseInt(myYear, 10);
                currentMonth = Integer.parseInt(myMonth, 10);
                currentDay = Integer.parseInt(myDay, 10);
                showPlayBackFragmentByRemoteRecord(remoteRecordBean);
                if (curDeviceInfo.isPtzWatchSupport && !curDeviceInfo.isShakingHead) {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /PTZ/1/AdvanceConfig", "");
                }
            } else{

                notiDid = getIntent().getStringExtra("noti_did");
                notiChannel = getIntent().getStringExtra("noti_channel");
                isNotify = intent.getBooleanExtra("isNotify", false);



                String did = intent.getStringExtra("did");
                if (notiDid != null && notiDid.length() > 0) {
                    did = notiDid;
                    LogUtils.e("dev_", "onCreate.." + notiDid);

                    // finish() only schedules the close. The rest of this method still runs with
                    // the notification did.
                    if (!isExsitMianActivity(MainActivity.class)) {
                        finish();
                    }

                }

                // A notification without a channel, or with an empty one, falls back to channel
                // "0".
                if (notiChannel == null || notiChannel.length() == 0) {
                    notiChannel = "0";
                }

                curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
                // An unknown did cannot be shown. The user sees a toast, and the method returns
                // before any field below is used.
                if (curDeviceInfo == null) {
                    ToastUtil.showToast(this, getString(R.string.tips_no_device));
                    finish();
                    return;
                }
                curNicknameLegth = curDeviceInfo.getNickName().length();
                nickName = new StringBuilder(curNicknameLegth + 15);
                nickName.append(curDeviceInfo.getNickName());
                // 当前类型如果是NVR，需要隐藏流畅、高清、标清的切换
                if ("nvr".equalsIgnoreCase(curDeviceInfo.getDtype())) {
                    nvrSmoothLayout.setVisibility(View.GONE);
                    nvrSmoothLayoutLand.setVisibility(View.GONE);
                }
                // If the caller did not pass obsServerEnable, it defaults to true.
                obsServerEnable = intent.getBooleanExtra("obsServerEnable", true);
                ObsServerApi.getObsServerStatus(obsHandler);
                boolean isPlayBack = intent.getBooleanExtra("isPlayBack", false);
                if (!isPlayBack) {
                    mLastPosition = 0;
                    mLastFragment = liveChooseFragment;
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[mLastPosition]);
                    transaction.commit();
                    int channelSize = curDeviceInfo.getChannelSize();
                    mTitle.setText(curDeviceInfo.getNickName());
                    // When opened from a notification, the device capabilities and PTZ config are
                    // requested for that did.
                    if (notiDid != null && notiDid.length() > 0){
                        DevicesManage.getInstance().cmd902(notiDid, "GET /System/DeviceCap", "");
                        DevicesManage.getInstance().cmd902(notiDid, "GET /PTZ/1/Config", "");
                    }

                    List<ChannelInfo> mDataList = new ArrayList<>(channelSize);
                    // A single-channel device gets one entry with index 0. Otherwise there is one
                    // entry per index, 0 to channelSize-1, and a channelSize of 0 leaves the list
                    // empty.
                    if (channelSize == 1) {
                        mDataList.add(new ChannelInfo(did, 0, false, "", curDeviceInfo.getNickName(), channelSize));
                    } else {
                        for (int i = 0; i < channelSize; i++) {
                            mDataList.add(new ChannelInfo(did, i, false, "", curDeviceInfo.getNickName(), channelSize));
                        }
                    }

                    btn_set.setVisibility(View.VISIBLE);
                    chooseLiveview.setSelected(true);
                    choosePlayback.setSelected(false);
                    // The split-screen mode bar is only offered when there is more than one
                    // channel to lay out.
                    if (channelSize > 1) {
                        modeLLayout.setVisibility(View.VISIBLE);
                    }

                    // For non-shaking-head devices, PTZ watch and cruise support is asked of the
                    // device first. Shaking-head devices show those bars right away.
                    if (curDeviceInfo.isPtzWatchSupport) {
                        if (!curDeviceInfo.isShakingHead) {
                            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /PTZ/1/AdvanceConfig", "");
                        } else {
                            ptzWatchBar.setVisibility(View.VISIBLE);
                            ptzCruiseBar.setVisibility(View.VISIBLE);

                            layout_land_ptz_watch.setVisibility(View.VISIBLE);
                            layout_land_ptz_cruise.setVisibility(View.VISIBLE);
                        }
                    }
                    // The alarm-out state is queried, and its button shown, only for
                    // single-channel devices that report alarm-out support.
                    if (curDeviceInfo.isAlarmOutSupport && curDeviceInfo.getChannelSize() == 1) {
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /System/AlarmoutState", "");
                        ivRightAlarm.setVisibility(View.VISIBLE);
                    }
                    // Auto-play starts only when the status is 1. Otherwise message 290 is posted
                    // and the device status is refreshed instead.
                    if (curDeviceInfo.getStatus() == 1) {
                        startAutoPlay(mDataList);
                    } else {
                        handler.sendEmptyMessage(290);
                        refreshDeviceStatus(curDeviceInfo.getDid());
                    }
                    // Mirror and people detection are shown and queried only for shaking-head
                    // devices that are currently at status 1.
                    if (curDeviceInfo.isShakingHead && curDeviceInfo.getStatus() == 1) {
                        ivMirror.setVisibility(View.VISIBLE);
                        ivPeople.setVisibility(View.VISIBLE);
                        DevicesManage.getInstance().getMirrorMode(curDeviceInfo.getDid(), "0");
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Pictures/1/PeopleDetect", "");
                    }
                } else {
                    // Plain playback mode hides the settings and OBS buttons, which stay visible
                    // in live and remote-record modes.
                    initMonitor();
                    //播放
                    btn_set.setVisibility(View.GONE);
                    btn_obs.setVisibility(View.GONE);
                    mLastPosition = 1;
                    mLastFragment = playBackChooseFragment;
                    FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
                    tran.replace(R.id.content_frame_layout, mLastFragment, TAGS[mLastPosition]);
                    tran.commit();
                    showPlayBackFragment();
                }
            }
        }
        initDeviceCaps();
        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Network/Interfaces/3/4GCardCfg", "");
        if (curDeviceInfo == null) {
            return;
        }
        String attr2 = curDeviceInfo.getAttr2();
        // list is cleared first, so running this again does not keep old entries. A null or empty
        // attr2 leaves it empty. split drops trailing empty pieces but keeps empty pieces between
        // commas, so "a,,b" gives three entries.
        list.clear();
        if (!TextUtils.isEmpty(attr2)) {
            String[] attr2s = attr2.split(",");
            for (String s : attr2s) {
                list.add(s);
            }
        }
    }

}
