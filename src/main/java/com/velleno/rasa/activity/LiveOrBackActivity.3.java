package com.velleno.rasa.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.rasa.R;
import com.velleno.rasa.helper.CapCacheForLive;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.view.PageIndicatorsView;
import com.velleno.rasa.view.RockerView;
import com.velleno.rasa.view.ZFTimeLine;

/**
 * One screen for both live view and playback, driven by a single layout (activity_live_or_back)
 * that holds portrait controls and their land_/Land landscape twins side by side; each twin is
 * bound on its own and has to be kept in step separately.
 */
public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener{

    /**
     * Index of the selected channel, starting at 0; getCapForNextChannel compares it with its
     * argument offset by one.
     */
    private int channelCurSelected = 0;


    private ImageView mImgSpeakAnim;

    private FrameLayout mModeBar;
    private RelativeLayout mHeaderBar;
    private RelativeLayout mChooseBar;
    private RelativeLayout mPlaybackBar;
    private RelativeLayout mPlaybackBarLand;
    private LinearLayout mLandControlBar;

    /**
     * Starts false, so handleRecordByPermission does nothing until this is set to true.
     */
    private boolean isCanRecord = false;
    /**
     * Shared by both record handlers, so a record tap in live view also blocks a playback record
     * tap for the next 3000 ms, and the other way round.
     */
    private long lastClickTime = 0;


    /**
     * Starts live recording only when the selected channel passes checkCurrentItemStatus,
     * recording is allowed, and at least 3000 ms have passed since the last accepted tap.
     */
    private void handleRecordByPermission() {
        if (!checkCurrentItemStatus(channelCurSelected)) {
            return;
        }
        if (!isCanRecord) return;
        // lastClickTime moves only when a tap is accepted, so rejected taps do not extend the
        // wait. Taps at 0, 2000 and 3100 ms: the second is dropped and the third goes through,
        // because 3100 - 0 >= 3000.
        long timeClick = System.currentTimeMillis();
        if (timeClick - lastClickTime < 3000) {
            return;
        } else {
            lastClickTime = timeClick;
        }

        singleRecording();
    }

    /**
     * Playback recording has two paths. The isObsPlayback path toggles at once with no debounce.
     * The other path needs mSingleMonitor.m_yuvDatas and is limited to one accepted tap per 3000
     * ms.
     */
    private void handlePlaybackRecordByPermission() {
        if (isObsPlayback) {
            if (mSingleMonitor != null && mSingleMonitor.m_yuvDatas != null) {
                // The flag is flipped before obsRecordControl runs. It is left unchanged when
                // mSingleMonitor or its m_yuvDatas is null, so the flag and the control call
                // always change together.
                obsIsRecording = !obsIsRecording;
                obsRecordControl();
            }
            // This path neither reads nor updates lastClickTime, so it does not hold back a later
            // tap in either record handler.
            return;
        } else {
            // With m_yuvDatas null the tap is dropped before the debounce check, so it does not
            // use up the 3000 ms window.
            if (mSingleMonitor.m_yuvDatas == null) {
                return ;
            }
        }
        long timeClick = System.currentTimeMillis();
        if (timeClick - lastClickTime < 3000) {
            return;
        } else {
            lastClickTime = timeClick;
        }

        recordControl();
    }

    /**
     * Bound from R.id.single_monitor in initViews. It stays null until onCreate has run.
     */
    private Monitor mSingleMonitor;
    /**
     * Public. It selects which branch handlePlaybackRecordByPermission takes.
     */
    public boolean isObsPlayback = false;
    private boolean obsIsRecording;

    private ImageView mImgCaptureLand;
    private ImageView mImgRecordLand;
    private ImageView mImgPtzLand;

    private ImageView ivMirrorLand;
    private ImageView ivPeopleLand;
    private LinearLayout ircutLayoutLand;

    private ImageView mImgQualityLand;
    private RockerView iv_rocker;


    private TextView lowQualityLand;
    private TextView highQualityLand;

    private RelativeLayout mImgPtzWest, mImgPtzEast, mImgPtzNorth, mImgPtzSouth;

    private ImageView iv_ptz_up, iv_ptz_left, iv_ptz_down, iv_ptz_right;

    private TextView ircutNormalLand;
    private TextView ircutColorLand;
    private TextView ircutIntelliLand;

    private CheckBox land_ptz_auto;
    private LinearLayout layout_land_ptz_auto;
    private CheckBox land_ptz_zoom;
    private LinearLayout layout_land_ptz_zoom;
    private CheckBox land_ptz_focus;
    private LinearLayout layout_land_ptz_focus;
    private ImageView land_ivWatchStart;
    private ImageView land_ivWatchStop;
    private ImageView land_ivCruiseStart;
    private ImageView land_ivCruiseStop;
    private LinearLayout land_layoutPtzZoom;
    private LinearLayout land_layoutPtzFocus;

    private LinearLayout land_layoutPtzWatch;
    private LinearLayout land_layoutPtzCruise;
    private CheckBox land_ptz_watch;
    private LinearLayout layout_land_ptz_watch;
    private CheckBox land_ptz_cruise;
    private LinearLayout layout_land_ptz_cruise;

    private ImageView ivPtzZoomPlus;
    private ImageView ivPtzZoomReduce;
    private ImageView ivPtzFocusPlus;
    private ImageView ivPtzFocusReduce;

    private ImageView landIvPtzZoomPlus;
    private ImageView landIvPtzZoomReduce;
    private ImageView landIvPtzFocusPlus;
    private ImageView landIvPtzFocusReduce;

    private LinearLayout layoutPtzWatch;
    private LinearLayout layoutPtzCruise;

    private RelativeLayout land_showPtz;

    private ImageView ivWatchStart;
    private ImageView ivWatchStop;
    private ImageView ivCruiseStart;
    private ImageView ivCruiseStop;

    // 二次变焦 遥控器相关
    private LinearLayout ll_ptz_nvr;
    private ImageView iv_nvr_ptz_close;

    private ImageView mImgIrcut;
    private ImageView mImgSoundLand;

    private ImageView ivAlarmOutLand;
    private ImageView mImgSpeakLand;
    private ImageView backScreenLand;

    private ImageView iv_capture;
    private ImageView iv_capture_click;

    private ImageView mLeftBtn;
    private ImageView ivRightAlarm;
    private ImageView iv_wifi;
    private ImageView ivObsError;
    private TextView mTitle;
    private TextView chooseLiveview;
    private TextView choosePlayback;

    private ImageView mImgOne;
    private ImageView mImgFour;
    private ImageView mImgNine;
    private ImageView mImgHex;

    private TextView lowQuality;
    private TextView highQuality;
    private TextView highPlaybackQuality;

    private TextView mDataContent;
    private LinearLayout ircutlayout;

    private ImageView ivPeople;
    private ImageView ivMirror;

    private ImageView mImgOneLand;
    private ImageView mImgFourLand;
    private ImageView mImgNineLand;
    private ImageView mImgHexLand;
    private ImageView mImgPlay;
    private ImageView mImgPlayLand;


    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;


    private ImageView iv_no_data;
    private Button btnSdPlayback;
    private Button btnObsPlayback;
    private Button btnObsQuickOpen;

    private LinearLayout layoutPtzZoom;
    private LinearLayout layoutPtzFocus;
    private LinearLayout layoutPtzFocusBar;
    private LinearLayout layoutPtzZoomBar;
    private LinearLayout layoutObsLayout;
    private ImageView btn_set;
    private ImageView btn_obs;
    private ImageView mImgPlayBackSound;
    private ImageView mImgPlayBackSoundLand;

    private TextView ircutNormal;
    private TextView ircutColor;
    private TextView ircutIntelli;

    /**
     * Per-channel capability cache. checkLightCap and getCapForNextChannel read it by the same
     * channel number.
     */
    private CapCacheForLive mCapCache;

    private float codeRateUpdateTime;

    /**
     * Runs after capabilities for channel `current` have been cached. It refreshes the double
     * ircut display only when `current` is one more than channelCurSelected, e.g.
     * channelCurSelected 0 and current 1.
     */
    private void getCapForNextChannel(int current) {
        // 检查该通道的灯光能力是否获取
        if (!checkLightCap(current)) {
            return;
        }
        // Both the light check and isGotForChannel must pass. If either fails, the method returns
        // without changing anything.
        if (mCapCache.isGotForChannel(current)) {
            // 当前通道是否获取能力
            if (current == channelCurSelected + 1) {
                showDoubleIrcutForChannel();
            }
        }
    }

    /**
     * True only when a DEV_CAP is cached for the channel and either its LightCapability is false
     * or the light capability for that channel is also cached. It is false when nothing is cached
     * for the channel.
     */
    private boolean checkLightCap(int current) {
        DEV_CAP cap = mCapCache.get(current);
        return cap != null
                && (!cap.LightCapability || mCapCache.getLightCap(current) != null);
    }

    /**
     * The order is fixed. The window feature is requested before any content is attached, the
     * layout is set before views are looked up, and views are bound before initDatas runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTitleColor();
        setContentView(R.layout.activity_live_or_back);
        // All view fields are null until this call. Code that runs earlier must not touch them.
        initViews();
        initDatas();
    }

    /**
     * Looks up every view in activity_live_or_back by id. Each cast has to match the view type
     * declared in the layout, otherwise a ClassCastException is thrown here.
     */
    private void initViews() {
        iv_capture = (ImageView) findViewById(R.id.iv_capture);
        iv_capture_click = (ImageView) findViewById(R.id.iv_capture_click);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
        ivRightAlarm = (ImageView) findViewById(R.id.iv_right_back);
        iv_wifi = (ImageView) findViewById(R.id.iv_wifi);
        ivObsError = (ImageView) findViewById(R.id.right_iv_obs_status);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        chooseLiveview = (TextView) findViewById(R.id.tv_liveview);
        choosePlayback = (TextView) findViewById(R.id.tv_playback);
        v_live_line = findViewById(R.id.v_live_line);
        v_playback_line=findViewById(R.id.v_playback_line);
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
        midPlaybackQuality = (TextView) findViewById(R.id.tv_playback_quality_mid);
        highPlaybackQuality = (TextView) findViewById(R.id.tv_playback_quality_high);

        qualityLLayout = (LinearLayout) findViewById(R.id.ll_quality_change);
        playbackQualityLLayout = (LinearLayout) findViewById(R.id.ll_playback_quality_change);
        modeLLayout = (LinearLayout) findViewById(R.id.ll_mode_change);
        ircutlayout = (LinearLayout) findViewById(R.id.ll_ircut_change);
        ptzLayout = (LinearLayout) findViewById(R.id.ptz_control_bar);
        mllSpeakAnim = (LinearLayout) findViewById(R.id.ll_speak_anim);
        mImgSpeakAnim = (ImageView) findViewById(R.id.iv_speak_anim);

        showFullScreen = (ImageView) findViewById(R.id.iv_show_fullScreen);
        ivPeople = (ImageView) findViewById(R.id.liveview_people_iv);
        ivMirror = (ImageView) findViewById(R.id.liveview_mirror_iv);
        ivPeopleLand = (ImageView) findViewById(R.id.liveview_people_iv_land);
        ivMirrorLand = (ImageView) findViewById(R.id.liveview_mirror_iv_land);
        mHeaderBar = (RelativeLayout) findViewById(R.id.layout_header);
        mModeBar = (FrameLayout) findViewById(R.id.fl_mode_change);
        mChooseBar = (RelativeLayout) findViewById(R.id.rl_liveview_choose);
        backScreenLand = (ImageView) findViewById(R.id.land_iv_back_screen);
        ivAlarmOutLand = (ImageView) findViewById(R.id.land_iv_alarm);
        mImgSoundLand = (ImageView) findViewById(R.id.land_iv_sound);
        mImgSpeakLand = (ImageView) findViewById(R.id.land_iv_speak);
        // The video view comes from the layout itself, so the record handlers depend on this
        // lookup having run.
        mSingleMonitor = (Monitor) findViewById(R.id.single_monitor);
        mPlaybackBar = (RelativeLayout) findViewById(R.id.rl_playback_control);
        mImgPlayBackSound = (ImageView) findViewById(R.id.iv_playback_sound);
        mTvchannel = (TextView) findViewById(R.id.tv_channel);
        mTvSpeed = (TextView) findViewById(R.id.playback_speed);
        playback_quality = (TextView) findViewById(R.id.playback_quality);

        mDataContent = (TextView) findViewById(R.id.tv_data_content);

        mRuleView = (ZFTimeLine) findViewById(R.id.remote_ruleview);
        mImgPlay = (ImageView) findViewById(R.id.remote_playback_controlbar_play);
        mPlaybackTime = (TextView) findViewById(R.id.tv_play_back_time);
        mllPlay = (LinearLayout) findViewById(R.id.ll_control_play);

        // The landscape playback bar and its timeline are separate views from the portrait ones,
        // so playback state shown on one is not shown on the other automatically.
        mPlaybackBarLand = (RelativeLayout) findViewById(R.id.rl_playback_control_land);
        mlandRuleview = (ZFTimeLine) findViewById(R.id.remote_ruleview_land);
        mImgPlayBackSoundLand = (ImageView) findViewById(R.id.iv_playback_sound_land);
        mImgPlayLand = (ImageView) findViewById(R.id.remote_playback_controlbar_play_land);
        mPlaybackTimeLand = (TextView) findViewById(R.id.tv_play_back_time_land);
        mllPlayLand = (LinearLayout) findViewById(R.id.ll_contro_play_land);
        // land
        mImgCaptureLand = (ImageView) findViewById(R.id.land_iv_capture);
        mImgRecordLand = (ImageView) findViewById(R.id.land_iv_record);
        mImgPtzLand = (ImageView) findViewById(R.id.land_iv_ptz);
        mImgQualityLand = (ImageView) findViewById(R.id.land_iv_quality);
        mLandControlBar = (LinearLayout) findViewById(R.id.ll_landspace_b_control_bar);
        qualityLLayoutLand = (LinearLayout) findViewById(R.id.land_ll_quality_change);
        modeLLayoutLand = (LinearLayout) findViewById(R.id.land_ll_mode_change);
        ircutLayoutLand = (LinearLayout) findViewById(R.id.land_ll_ircut_change);
        ptzLayoutLand = (LinearLayout) findViewById(R.id.land_ptz_control_bar);
        shakeHeadLayout = (LinearLayout) findViewById(R.id.land_shakehead_control_bar);
        lowQualityLand = (TextView) findViewById(R.id.land_tv_quality_low);
        midQualityLand = (TextView) findViewById(R.id.land_tv_quality_mid);
        highQualityLand = (TextView) findViewById(R.id.land_tv_quality_high);


        // East/West/South/North are the containers for the right/left/down/up arrows. The arrow
        // images themselves are bound just below as iv_ptz_*.
        mImgPtzEast = (RelativeLayout) findViewById(R.id.rl_ptz_right);
        mImgPtzWest = (RelativeLayout) findViewById(R.id.rl_ptz_left);
        mImgPtzSouth = (RelativeLayout) findViewById(R.id.rl_ptz_down);
        mImgPtzNorth = (RelativeLayout) findViewById(R.id.rl_ptz_up);

        iv_ptz_up = (ImageView) findViewById(R.id.iv_ptz_up);
        iv_ptz_left = (ImageView) findViewById(R.id.iv_ptz_left);
        iv_ptz_down = (ImageView) findViewById(R.id.iv_ptz_down);
        iv_ptz_right = (ImageView) findViewById(R.id.iv_ptz_right);
        rockerView = (RockerView) findViewById(R.id.rockerView);
        rockerView.setMove(true);

        iv_rocker = (RockerView) findViewById(R.id.iv_rocker);

        // 二次变焦/wifi nvr
        ll_ptz_nvr = (LinearLayout) findViewById(R.id.ll_ptz_nvr);
        iv_nvr_ptz_close = (ImageView) findViewById(R.id.iv_nvr_ptz_close);

        mImgIrcut = (ImageView) findViewById(R.id.iv_ircut);
        ircutNormal = (TextView) findViewById(R.id.tv_ircut_normal);
        ircutColor = (TextView) findViewById(R.id.tv_ircut_color);
        ircutIntelli = (TextView) findViewById(R.id.tv_ircut_intelli);

        ircutNormalLand = (TextView) findViewById(R.id.land_tv_ircut_normal);
        ircutColorLand = (TextView) findViewById(R.id.land_tv_ircut_color);
        ircutIntelliLand = (TextView) findViewById(R.id.land_tv_ircut_intelli);


        ptz_auto = (CheckBox) findViewById(R.id.ptz_auto);
        tv_ptz_auto = (TextView) findViewById(R.id.tv_ptz_auto);
        ptz_zoom = (CheckBox) findViewById(R.id.ptz_zoom);
        ptz_focus = (CheckBox) findViewById(R.id.ptz_focus);

        ptz_watch = (CheckBox) findViewById(R.id.ptz_watch);
        tv_ptz_watch = (TextView) findViewById(R.id.tv_ptz_watch);

        ptz_cruise = (CheckBox) findViewById(R.id.ptz_cruise);
        tv_ptz_cruise = (TextView) findViewById(R.id.tv_ptz_cruise);

        land_ptz_auto = (CheckBox) findViewById(R.id.land_ptz_auto);
        layout_land_ptz_auto = (LinearLayout) findViewById(R.id.layout_land_ptz_auto);
        land_ptz_zoom = (CheckBox) findViewById(R.id.land_ptz_zoom);
        layout_land_ptz_zoom = (LinearLayout) findViewById(R.id.layout_land_ptz_zoom);
        land_ptz_focus = (CheckBox) findViewById(R.id.land_ptz_focus);
        layout_land_ptz_focus = (LinearLayout) findViewById(R.id.layout_land_ptz_focus);

        land_ptz_watch = (CheckBox) findViewById(R.id.land_ptz_watch);
        layout_land_ptz_watch = (LinearLayout) findViewById(R.id.layout_land_ptz_watch);

        land_ptz_cruise = (CheckBox) findViewById(R.id.land_ptz_cruise);
        layout_land_ptz_cruise = (LinearLayout) findViewById(R.id.layout_land_ptz_cruise);
        showPtz = (RelativeLayout) findViewById(R.id.showPtz);
        land_showPtz = (RelativeLayout) findViewById(R.id.land_showPtz);

        // The zoom and focus panels exist in both orientations with separate plus/reduce buttons
        // each, so a change to one set has to be repeated in the other.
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

        ptzAutoBar = (LinearLayout) findViewById(R.id.live_ptz_auto_layout);
        ptzWatchBar = (LinearLayout) findViewById(R.id.live_ptz_watch_layout);
        ptzCruiseBar = (LinearLayout) findViewById(R.id.live_ptz_cruise_layout);

        layoutPtzWatch = (LinearLayout) findViewById(R.id.id_layout_ptz_operate_watch);
        layoutPtzCruise = (LinearLayout) findViewById(R.id.id_layout_ptz_operate_cruise);

        land_layoutPtzWatch = (LinearLayout) findViewById(R.id.land_ptz_watch_layout);
        land_layoutPtzCruise = (LinearLayout) findViewById(R.id.land_ptz_cruise_layout);

        nvrSmoothLayout = (LinearLayout) findViewById(R.id.nvr_smooth_layout);
        nvrSmoothLayoutLand = (LinearLayout) findViewById(R.id.land_nvr_smooth_layout);

        ivWatchStart = (ImageView) findViewById(R.id.iv_watch_start);
        ivWatchStop = (ImageView) findViewById(R.id.iv_watch_stop);
        ivCruiseStart = (ImageView) findViewById(R.id.iv_cruise_start);
        ivCruiseStop = (ImageView) findViewById(R.id.iv_cruise_stop);

        land_ivWatchStart = (ImageView) findViewById(R.id.land_iv_watch_start);
        land_ivWatchStop = (ImageView) findViewById(R.id.land_iv_watch_stop);
        land_ivCruiseStart = (ImageView) findViewById(R.id.land_iv_cruise_start);
        land_ivCruiseStop = (ImageView) findViewById(R.id.land_iv_cruise_stop);

        layoutPtzZoomBar = (LinearLayout) findViewById(R.id.live_ptz_zoom_layout);
        layoutPtzFocusBar = (LinearLayout) findViewById(R.id.live_ptz_foucus_layout);

        layoutObsLayout = (LinearLayout) findViewById(R.id.playback_obs_control);
        btnSdPlayback = (Button) findViewById(R.id.playback_select_sd);
        btnObsPlayback = (Button) findViewById(R.id.playback_select_obs);
        btnObsQuickOpen = (Button) findViewById(R.id.btn_obs_quick_open);

        btn_set = (ImageView) findViewById(R.id.btn_set);
        btn_obs = (ImageView) findViewById(R.id.btn_obs);
    }
}
