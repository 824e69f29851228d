package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FourWayPreviewActivity extends BaseActivity implements IAVListener,
        View.OnClickListener {

    /**
     * The index into this array matches mLastPosition: 0 is live view and 1 is playback.
     */
    private static final String[] TAGS = new String[]{"LIVEVIEW", "PLAYBACK"}; // 监控页面,回放页面Fragment TAG

    private LinearLayout monitorContent;
    private ImageView mLeftBtn;
    private TextView mTitle;
    private TextView chooseLiveview; // 监控脚标
    private TextView choosePlayback; // 回放脚标
    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;
    private ImageView mImgOne;
    private ImageView mImgFour;
    private ImageView mImgNine;
    private ImageView mImgHex;

    private PageIndicatorsView indicatorsView; // 竖屏切屏脚标
    private PageIndicatorsView indicatorsViewLand; // 横屏切屏脚标
    private TextView lowQuality;
    private TextView midQuality;
    private TextView highQuality;

    private LinearLayout modeLLayout;
    private LinearLayout qualityLLayout;
    private LinearLayout ircutlayout;
    private LinearLayout ptzLayout;
    private TextView ircutNormal;
    private TextView ircutColor;
    private TextView ircutIntelli;
    private LinearLayout mllSpeakAnim;
    private ImageView mImgSpeakAnim;
    private ImageView showFullScreen;

    private RelativeLayout mHeaderBar;
    private FrameLayout mModeBar;
    private RelativeLayout mChooseBar;
    private RelativeLayout rlMonitorContent;

    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;

    private GestureDetector gestureDetector;
    private Dialog exitDialog;
    /**
     * Container height in pixels, three quarters of the screen's short side when set in initDatas.
     */
    private int height;
    private Fragment mLastFragment;
    /**
     * Holds 0 for the live tab or 1 for the playback tab, always paired with mLastFragment.
     */
    private int mLastPosition;

    // 横屏 竖屏
    private ImageView mImgOneLand; // 一个
    private ImageView mImgFourLand; // 四个
    private ImageView mImgNineLand; // 九个
    private ImageView mImgHexLand; // 十六个
    private ImageView backScreenLand;
    private LinearLayout mLandControlBar;

    private TextView lowQualityLand;
    private TextView midQualityLand;
    private TextView highQualityLand;
    private LinearLayout modeLLayoutLand;
    private LinearLayout qualityLLayoutLand;
    private LinearLayout ircutLayoutLand;
    private LinearLayout ptzLayoutLand;
    private ImageView mImgIrcut;
    private TextView ircutNormalLand;
    private TextView ircutColorLand;
    private TextView ircutIntelliLand;

    private ImageView mImgSoundLand; // 声音
    private ImageView mImgSpeakLand; // 说话
    private ImageView mImgCaptureLand; // 抓图
    private ImageView mImgRecordLand; // 录制
    private ImageView mImgPtzLand; // PTZ控制
    private ImageView mImgQualityLand; // 画质

    // 回放
    private RelativeLayout mPlaybackBar;
    private TextView mDataContent; // 日历
    private ImageView mImgPlay; // 播放
    private TextView mPlaybackTime; // 回放已播放的时间
    private LinearLayout mllPlay;

    private ImageView mImgPtzEast; // 东
    private ImageView mImgPtzSouth; // 南
    private ImageView mImgPtzWest; // 西
    private ImageView mImgPtzNorth; // 北
    private ImageView mImgPlayLand;
    private LinearLayout mllPlayLand;
    private RelativeLayout mPlaybackBarLand;
    private TextView mPlaybackTimeLand; // 横屏回放已播放的时间
    private ImageView mImgPlayBackSoundLand;

    private Calendar calendar; // 时间的类
    /**
     * In milliseconds, with the sign flipped so that local time plus this value gives UTC.
     */
    private int m_timezoneOffset; // 当前时区

    private StringBuilder nickName;

    private View v_live_line;
    private View v_playback_line;

    // 操作栏
    private RelativeLayout land_showPtz;
    private RelativeLayout showPtz;
    private CheckBox land_ptz_auto;
    private CheckBox land_ptz_zoom;
    private CheckBox land_ptz_focus;
    private CheckBox land_ptz_watch;
    private CheckBox land_ptz_cruise;
    private LinearLayout layoutPtzZoom;
    private LinearLayout layoutPtzFocus;
    private LinearLayout land_layoutPtzFocus;
    private LinearLayout land_layoutPtzZoom;
    private LinearLayout land_layoutPtzWatch;
    private LinearLayout land_layoutPtzCruise;
    private ImageView ivPtzZoomPlus;
    private ImageView ivPtzZoomReduce;
    private ImageView ivPtzFocusPlus;
    private ImageView ivPtzFocusReduce;
    private ImageView landIvPtzZoomPlus;
    private ImageView landIvPtzZoomReduce;
    private ImageView landIvPtzFocusPlus;
    private ImageView landIvPtzFocusReduce;
    private ImageView land_ivWatchStart;
    private ImageView land_ivWatchStop;
    private ImageView ivCruiseStart;
    private ImageView ivCruiseStop;

    private CheckBox ptz_auto;
    private CheckBox ptz_zoom;
    private CheckBox ptz_focus;
    private CheckBox ptz_watch;

    private ImageView land_ivCruiseStart;
    private ImageView land_ivCruiseStop;
    private CheckBox ptz_cruise;
    private LinearLayout ptzWatchBar;
    private LinearLayout ptzCruiseBar;
    private LinearLayout layoutPtzWatch;
    private LinearLayout layoutPtzCruise;

    private ImageView ivWatchStart;
    private ImageView ivWatchStop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleColor();
        setContentView(R.layout.activity_four_way_preview);
        initViews();
        initDatas();
        remove();
    }
    
    /**
     * Portrait and landscape controls live in the same layout, so each control has a separate
     * field for each orientation, and both sets must be found here.
     */
    private void initViews() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        chooseLiveview = (TextView) findViewById(R.id.tv_liveview);
        choosePlayback = (TextView) findViewById(R.id.tv_playback);
        v_live_line = findViewById(R.id.v_live_line);
        v_playback_line = findViewById(R.id.v_playback_line);
        monitorContent = (LinearLayout) findViewById(R.id.ll_monitor_content);
        rlMonitorContent = (RelativeLayout) findViewById(R.id.rl_monitor_content);
        mImgOne = (ImageView) findViewById(R.id.liveview_page_one_img);
        mImgFour = (ImageView) findViewById(R.id.liveview_page_four_img);
        mImgNine = (ImageView) findViewById(R.id.liveview_page_nine_img);
        mImgHex = (ImageView) findViewById(R.id.liveview_page_hex_img);
        mImgOneLand = (ImageView) findViewById(R.id.land_btn_split_1);
        mImgFourLand = (ImageView) findViewById(R.id.land_btn_split_4);
        mImgNineLand = (ImageView) findViewById(R.id.land_btn_split_9);
        mImgHexLand = (ImageView) findViewById(R.id.land_btn_split_16);
        indicatorsView = (PageIndicatorsView) findViewById(R.id.liveview_pageindicator);
        indicatorsViewLand = (PageIndicatorsView) findViewById(R.id.land_liveview_pageindicator);
        lowQuality = (TextView) findViewById(R.id.tv_quality_low);
        midQuality = (TextView) findViewById(R.id.tv_quality_mid);
        highQuality = (TextView) findViewById(R.id.tv_quality_high);
        qualityLLayout = (LinearLayout) findViewById(R.id.ll_quality_change);
        modeLLayout = (LinearLayout) findViewById(R.id.ll_mode_change);
        ircutlayout = (LinearLayout) findViewById(R.id.ll_ircut_change);
        ptzLayout = (LinearLayout) findViewById(R.id.ptz_control_bar);
        mllSpeakAnim = (LinearLayout) findViewById(R.id.ll_speak_anim);
        mImgSpeakAnim = (ImageView) findViewById(R.id.iv_speak_anim);
        showFullScreen = (ImageView) findViewById(R.id.iv_show_fullScreen);
        mHeaderBar = (RelativeLayout) findViewById(R.id.layout_header);
        mModeBar = (FrameLayout) findViewById(R.id.fl_mode_change);
        mChooseBar = (RelativeLayout) findViewById(R.id.rl_liveview_choose);
        backScreenLand = (ImageView) findViewById(R.id.land_iv_back_screen);
        mImgSoundLand = (ImageView) findViewById(R.id.land_iv_sound);
        mImgSpeakLand = (ImageView) findViewById(R.id.land_iv_speak);

        // 回放
        mPlaybackBar = (RelativeLayout) findViewById(R.id.rl_playback_control);
        mDataContent = (TextView) findViewById(R.id.tv_data_content);
        mImgPlay = (ImageView) findViewById(R.id.remote_playback_controlbar_play);
        mPlaybackTime = (TextView) findViewById(R.id.tv_play_back_time);
        mllPlay = (LinearLayout) findViewById(R.id.ll_control_play);

        // 横屏回放
        mPlaybackBarLand = (RelativeLayout) findViewById(R.id.rl_playback_control_land);
        mImgPlayBackSoundLand = (ImageView) findViewById(R.id.iv_playback_sound_land);
        mImgPlayLand = (ImageView) findViewById(R.id.remote_playback_controlbar_play_land);
        mPlaybackTimeLand = (TextView) findViewById(R.id.tv_play_back_time_land);
        mllPlayLand = (LinearLayout) findViewById(R.id.ll_contro_play_land);

        mImgCaptureLand = (ImageView) findViewById(R.id.land_iv_capture);
        mImgRecordLand = (ImageView) findViewById(R.id.land_iv_record);
        mImgPtzLand = (ImageView) findViewById(R.id.land_iv_ptz);
        mImgQualityLand = (ImageView) findViewById(R.id.land_iv_quality);
        mLandControlBar = (LinearLayout) findViewById(R.id.ll_landspace_b_control_bar);
        qualityLLayoutLand = (LinearLayout) findViewById(R.id.land_ll_quality_change);
        modeLLayoutLand = (LinearLayout) findViewById(R.id.land_ll_mode_change);
        ircutLayoutLand = (LinearLayout) findViewById(R.id.land_ll_ircut_change);
        ptzLayoutLand = (LinearLayout) findViewById(R.id.land_ptz_control_bar);
        lowQualityLand = (TextView) findViewById(R.id.land_tv_quality_low);
        midQualityLand = (TextView) findViewById(R.id.land_tv_quality_mid);
        highQualityLand = (TextView) findViewById(R.id.land_tv_quality_high);

        // 上下左右
        mImgPtzEast = (ImageView) findViewById(R.id.iv_ptz_right);
        mImgPtzWest = (ImageView) findViewById(R.id.iv_ptz_left);
        mImgPtzSouth = (ImageView) findViewById(R.id.iv_ptz_down);
        mImgPtzNorth = (ImageView) findViewById(R.id.iv_ptz_up);
        mImgIrcut = (ImageView) findViewById(R.id.iv_ircut);
        ircutNormal = (TextView) findViewById(R.id.tv_ircut_normal);
        ircutColor = (TextView) findViewById(R.id.tv_ircut_color);
        ircutIntelli = (TextView) findViewById(R.id.tv_ircut_intelli);
        ircutNormalLand = (TextView) findViewById(R.id.land_tv_ircut_normal);
        ircutColorLand = (TextView) findViewById(R.id.land_tv_ircut_color);
        ircutIntelliLand = (TextView) findViewById(R.id.land_tv_ircut_intelli);

        //ptz复选框
        ptz_auto = (CheckBox) findViewById(R.id.ptz_auto);
        ptz_zoom = (CheckBox) findViewById(R.id.ptz_zoom);
        ptz_focus = (CheckBox) findViewById(R.id.ptz_focus);
        ptz_watch = (CheckBox) findViewById(R.id.ptz_watch);
        ptz_cruise = (CheckBox) findViewById(R.id.ptz_cruise);

        land_ptz_auto = (CheckBox) findViewById(R.id.land_ptz_auto);
        land_ptz_zoom = (CheckBox) findViewById(R.id.land_ptz_zoom);
        land_ptz_focus = (CheckBox) findViewById(R.id.land_ptz_focus);
        land_ptz_watch = (CheckBox) findViewById(R.id.land_ptz_watch);
        land_ptz_cruise = (CheckBox) findViewById(R.id.land_ptz_cruise);

        showPtz = (RelativeLayout) findViewById(R.id.showPtz);
        land_showPtz = (RelativeLayout) findViewById(R.id.land_showPtz);

        //竖屏ptz布局
        layoutPtzZoom = (LinearLayout) findViewById(R.id.id_layout_ptz_operate);
        layoutPtzFocus = (LinearLayout) findViewById(R.id.id_layout_ptz_operate_focus);

        land_layoutPtzZoom = (LinearLayout) findViewById(R.id.land_ptz_zoom_layout);
        land_layoutPtzFocus = (LinearLayout) findViewById(R.id.land_ptz_focus_layout);

        ivPtzZoomPlus = (ImageView) findViewById(R.id.iv_plus);
        ivPtzZoomReduce = (ImageView) findViewById(R.id.iv_reduce);
        ivPtzFocusPlus = (ImageView) findViewById(R.id.iv_plus_foucus);
        ivPtzFocusReduce = (ImageView) findViewById(R.id.iv_reduce_focus);

        landIvPtzZoomPlus = (ImageView) findViewById(R.id.land_iv_plus);
        landIvPtzZoomReduce = (ImageView) findViewById(R.id.land_iv_reduce);
        landIvPtzFocusPlus = (ImageView) findViewById(R.id.land_iv_plus_foucus);
        landIvPtzFocusReduce = (ImageView) findViewById(R.id.land_iv_reduce_focus);

        ptzWatchBar = (LinearLayout) findViewById(R.id.live_ptz_watch_layout);
        ptzCruiseBar = (LinearLayout) findViewById(R.id.live_ptz_cruise_layout);

        layoutPtzWatch = (LinearLayout) findViewById(R.id.id_layout_ptz_operate_watch);
        layoutPtzCruise = (LinearLayout) findViewById(R.id.id_layout_ptz_operate_cruise);

        land_layoutPtzWatch = (LinearLayout) findViewById(R.id.land_ptz_watch_layout);
        land_layoutPtzCruise = (LinearLayout) findViewById(R.id.land_ptz_cruise_layout);

        ivWatchStart = (ImageView) findViewById(R.id.iv_watch_start);
        ivWatchStop = (ImageView) findViewById(R.id.iv_watch_stop);
        ivCruiseStart = (ImageView) findViewById(R.id.iv_cruise_start);
        ivCruiseStop = (ImageView) findViewById(R.id.iv_cruise_stop);

        land_ivWatchStart = (ImageView) findViewById(R.id.land_iv_watch_start);
        land_ivWatchStop = (ImageView) findViewById(R.id.land_iv_watch_stop);
        land_ivCruiseStart = (ImageView) findViewById(R.id.land_iv_cruise_start);
        land_ivCruiseStop = (ImageView) findViewById(R.id.land_iv_cruise_stop);

    }

    /**
     * Most taps go to this activity's onClick. Speak and PTZ buttons get their own listeners
     * because they act on press and release, not only on tap.
     */
    private void initDatas() {
        initViewFragments();
        mLeftBtn.setOnClickListener(this);
        chooseLiveview.setOnClickListener(this); // 显示Monitor Fragment脚标
        choosePlayback.setOnClickListener(this); // 显示Playback Fragment脚标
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

        showFullScreen.setOnClickListener(this);
        backScreenLand.setOnClickListener(this);
        mImgSoundLand.setOnClickListener(this);
        mImgCaptureLand.setOnClickListener(this); // 抓图
        mImgRecordLand.setOnClickListener(this); // 录像
        mImgPtzLand.setOnClickListener(this); // 显示PTZ
        mImgQualityLand.setOnClickListener(this); // 显示画质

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

        // One SpeakListener serves as both the click and touch listener, so its touch handling
        // sees the press and the release of the same button.
        SpeakListener speakListener = new SpeakListener();
        mImgSpeakLand.setOnClickListener(speakListener);
        mImgSpeakLand.setOnTouchListener(speakListener);
        mllPlay.setOnClickListener(this);

        mllPlayLand.setOnClickListener(this);
        mImgPlayBackSoundLand.setOnClickListener(this);

        // PTZ触摸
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

        // 全屏模式手势
        gestureDetector = new GestureDetector(this, onGestureListener);
        // These lists must exist before the intent branch below, because auto-play and the
        // playback branch run from there.
        totalDevices = new ArrayList<>(); // 监控列表
        playDevices = new ArrayList<>(); // 当前播放的设备列表
        nextDecices = new ArrayList<>();
        openLists = new ArrayList<>();
        closeLists = new ArrayList<>();

        // getMetrics reports the size for the current orientation, so in portrait widthPixels is
        // the short side.
        DisplayMetrics opMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(opMetrics); // 获取屏幕尺寸
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        if (isScreenOriatationPortrait(this)) {
            // The container is given a 4:3 shape from the screen width. The multiply comes before
            // the integer divide, so 1080 * 3 / 4 = 810; doing 3 / 4 first would give 0.
            height = opMetrics.widthPixels * 3 / 4; // 动态设置容器的高度
            layoutParams.height = height;
        } else {
            // In landscape the container itself fills its parent. Only the stored height is
            // scaled, from the short side: 1080 * 3 / 4 = 810.
            height = opMetrics.heightPixels * 3 / 4;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        rlMonitorContent.setLayoutParams(layoutParams);
        regFilter();
        // The quality labels are read once here so later code does not look up the resources each
        // time.
        quality_smooth = getText(R.string.record_quality_smooth).toString();
        quality_distinct = getText(R.string.record_quality_SD).toString();
        quality_hd = getText(R.string.record_quality_HD).toString();
        // The null check keeps a single dialog instance if this method runs again.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        calendar = Calendar.getInstance();
        // The offset is in milliseconds and negated, so adding it to a local time gives UTC. For
        // example, at UTC+8 with no daylight saving, -(28,800,000 + 0) = -28,800,000.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar
                .get(Calendar.DST_OFFSET));
        playbackGestureDetector = new GestureDetector(this, playBackonGestureListener);
        // Keeps the screen from sleeping while video is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // Each preference falls back to false when its key has never been saved.
        isDefaultSmooth = session.getBoolean("default_live_smooth", false); // 默认的流畅度
        isDefaultLiveVoice = session.getBoolean("default_live_voice", false); // 默认的监控声音
        isDefaultBackVoice = session.getBoolean("default_back_voice", false); // 默认的回放声音
        // If there is no intent, no fragment is added, but the screen is still switched to
        // landscape below.
        Intent intent = getIntent();
        if (intent != null) {
            intent.getStringExtra("did");
            nickName = new StringBuilder(curNicknameLegth + 15);
            // A missing "isPlayBack" extra counts as false, so the activity opens on the live
            // view.
            if (!intent.getBooleanExtra("isPlayBack", false)) {
                // mLastPosition and mLastFragment must stay paired, and the position doubles as
                // the index into TAGS.
                mLastPosition = 0;
                mLastFragment = liveChooseFragment;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The tag is added so the fragment can be looked up again by TAGS[0]. replace
                // clears whatever the frame already held.
                transaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[0]);
                transaction.commit();
                mTitle.setText(nickName);


                List<DeviceInfo> onSort = FList.getInstance().list();

                List<DeviceInfo> onSortGroup = new ArrayList<>();
                for (DeviceInfo deviceInfo : onSort) {
                    // 在线的单通道设备
                    if (deviceInfo.getStatus() == 1 && deviceInfo.getChannelSize() == 1) {
                        onSortGroup.add(deviceInfo);
                    }
                }
                List<ChannelInfo> channelInfos = new ArrayList<>();
                for (int i = 0; i < onSortGroup.size(); i++) {
                    // Every entry uses channel 0, which is the only channel of a single-channel
                    // device.
                    channelInfos.add(new ChannelInfo(onSortGroup.get(i).getDid(), 0, false, "", onSortGroup.get(i).getNickName(), onSortGroup.get(i).getChannelSize()));
                }
                startAutoPlay(channelInfos);
            } else {
                // In this branch initMonitor runs before the playback fragment is committed. The
                // live branch does not call it.
                initMonitor();
                mLastPosition = 1;
                mLastFragment = playBackChooseFragment;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The playback tab is tagged with TAGS[1] to match mLastPosition = 1.
                transaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[1]);
                transaction.commit();
            }
        }

        // Landscape is requested after the start tab is committed, whichever branch ran. The
        // height above was already taken from the orientation at that moment.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        landscapeScreen();
    }
}
