package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.helper.CapCacheForLive;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.RemoteFile;
import com.velleno.rasa.model.obsreturn.OBS_STATUS;
import com.velleno.rasa.model.xmlconfig.CFG_4GCARD;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.model.xmlconfig.PEOPLE;
import com.velleno.rasa.model.xmlconfig.PTZ_ADVANCE;
import com.velleno.rasa.view.PageIndicatorsView;
import com.velleno.rasa.view.RockerView;
import com.velleno.rasa.view.ZFTimeLine;
import com.velleno.rasa.view.calendar.CalendarView;
import com.velleno.rasa.view.calendar.UpdateCalendarInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.velleno.rasa.model.xmlconfig.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.cmd.CmdSystem;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.LightCapBean;
import com.velleno.rasa.model.converter.ModelConverter;
import com.velleno.rasa.model.devicecap.DeviceCapUtils;
import com.velleno.rasa.model.xmlconfig.PTZCFG;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.PermissionUtils;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import android.view.Window;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import androidx.fragment.app.FragmentTransaction;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.model.RemoteRecordBean;
import android.os.Build;
import android.view.Gravity;
import com.velleno.rasa.cmd.CmdImages;
import android.content.res.Configuration;
import android.graphics.Color;
import com.velleno.rasa.view.ChannelVO;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import com.velleno.rasa.fragment.FragmentCamera;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.ObsTimeParser;
import android.os.Environment;
import com.velleno.rasa.utils.MediaManager;
import java.io.File;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import android.view.LayoutInflater;
import com.welteren.gcd10000.core.DevRetCallback;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.velleno.rasa.view.WheelView;
import com.velleno.rasa.view.viewinterface.OnWheelChangedListener;
import android.view.KeyEvent;
import com.velleno.rasa.utils.device.IrcutUtils;
import android.widget.EditText;
import com.blankj.utilcode.util.ScreenUtils;
import android.app.ActivityManager;
import android.content.ComponentName;
import androidx.fragment.app.FragmentManager;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.velleno.rasa.utils.ObsJsonParser;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import com.velleno.rasa.Api;
import com.velleno.rasa.model.obsreturn.OBS_DEVICEID;
import com.velleno.rasa.utils.LocalManageUtil;
import android.widget.BaseExpandableListAdapter;
import java.text.DecimalFormat;
import java.util.TimerTask;

/**
 * One screen for both live view and playback, driven by a single layout (activity_live_or_back)
 * that holds portrait controls and their land_/Land landscape twins side by side; each twin is
 * bound on its own and has to be kept in step separately.
 */
/**
 * 实时视频或设备录像
 *
 */
/**
 * Screen for live view and playback of a device's channels.
 */
/**
 * Live view and playback screen.
 */
public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener{
    private static final String TAG = "LiveOrBackActivity";
    private ExpandableListView expandableListView;
    private MonitorView monitorView;
    private LinearLayout ptzLayout,ptzLayoutLand;
    /**
     * Bound from R.id.single_monitor in initViews. It stays null until onCreate has run.
     */
    private Monitor mSingleMonitor;
    private PopupWindow window;
    private Message message;
    private ArrayList<MonitorInfo> nextDecices;
    /**
     * openLists, closeLists and nextDecices are scratch lists reused by each page change. They
     * must be created before paging starts.
     */
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private GestureDetector gestureDetector;
    private GestureDetector playbackGestureDetector;
    public DeviceInfo curDeviceInfo;
    /**
     * These two lists start empty rather than null. totalDevices and playDevices stay null until
     * they are assigned.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    /**
     * 选择设备
     */
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();
    private ArrayList<MonitorInfo> totalDevices;
    /**
     * Monitors whose video streams are currently open. Kept in step with open and close calls by
     * the page diff.
     */
    private ArrayList<MonitorInfo> playDevices;
    private ViewGroup decorViewGroup;
    private View statusBarView;
    private ChannelyAdapter channelyAdapter;
    /**
     * 0 is the first channel position.
     */
    private int channelCurSelected = 0;
    private int hiddenSelected = 0;
    private ArrayList<String> list = new ArrayList<>();
    private final static int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    private ChannelType channelType;//四通道 九通道 一通道 16通道
    /**
     * Grid layout the monitors were last built in (FOUR after initMonitor).
     */
    private ChannelType initMode;
    private PopupWindow chooseChannelWindow; // 通道选择框
    private DEV_CAP cap;
    private OBS_STATUS obs_status;
    private CFG_4GCARD cfg;
    private PEOPLE people;
    private IRCUT ircut;

    /**
     * Requests are written as "METHOD path". The matching *_XML constant holds the element or
     * suffix that goes with that request, e.g. "Device" for the capability query.
     */
    private final static String GET_DEVCAP = "GET /System/DeviceCap";
    private final static String GET_OBS_STATUS = "GET /Network/CloudStorage/BaseStatus";
    private final static String YES = "yes";
    /**
     * Filled by the day record query and read by getObsFileByTime.
     */
    private List<RecordListVO> obsList;
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_4GCARD_CFG = "GET /Network/Interfaces/3/4GCardCfg";
    private static final String GET_4GCARDCFG = "4GCardCfg";
    private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
    private static final String GET_IRCUT_XML = "IrCutFillter";
    private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
    /**
     * Unlike the element names, this suffix starts with "/", so it is appended directly after a
     * path.
     */
    private static final String PUT_IRCUT_XML = "/IrCutFilter";
    private static final String GET_PEOPLEL_XML = "PeopleDetect";
    private static final String GET_PTZ_ENABLE = "GET /PTZ/1/AdvanceConfig";
    private static final String GET_PTZ_SUPPORT = "GET /PTZ/1/Config";
    /**
     * These PTZ command lines carry " HTTP/1.1" after the path, unlike the other requests. Keep
     * the exact text if a request is rebuilt from these constants.
     */
    private static final String PUT_PTZ_CRUISE_START = "PUT /PTZ/1/Cruise/StartCruise HTTP/1.1";
    private static final String PUT_PTZ_CRUISE_STOP = "PUT /PTZ/1/Cruise/StopCruise HTTP/1.1";
    private static final String PUT_PTZ_GO_XML = "/Presets/Goto";
    private static final String PUT_PTZ_SET_XML = "/Presets/Set";
    private static final String PUT_PTZ_WATCH_START = "PUT /PTZ/1/Watch/StartWatch HTTP/1.1";
    private static final String PUT_PTZ_WATCH_STOP = "PUT /PTZ/1/Watch/StopWatch HTTP/1.1";

    private static final String MODE_CENTER = "center";
    private boolean isOpenSeek = false; // 记录当前seek请求没有回复，避免连续拖动播放进度条时，连续发送DVRIP造成拥塞
    private boolean isOpenSound = false;

    /**
     * Main-thread messages. 130 and 290 show the dialog with a 10 s timeout, and 220 shows it with
     * a 15 s timeout. 160 ends a reconnect wait. 170 closes a monitor. 403 turns OBS
     * seek-scrolling back on. 14000 resizes the video area.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.request_timeout));
                    }
                    break;
                case SET_QUILITY_PREPARE:
                    exitDialog.show();
                    // Every 130 must be paired with removeMessages(140) once the reply arrives;
                    // otherwise the timeout toast fires after success.
                    handler.sendEmptyMessageDelayed(SET_QUILITY_FINISHED, 10 * 1000);

                    break;
                case SET_QUILITY_FINISHED:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(LiveOrBackActivity.this, LiveOrBackActivity.this.getText(R.string.request_timeout).toString());
                        exitDialog.dismiss();
                    }
                    break;
                case SET_RECONNECT_FINISHED:
                    // If every position has already reconnected, the timeout does nothing.
                    if (!offLineDidPositions.isEmpty()) {
                        int pos = msg.arg1;
                        MonitorInfo monitorInfo = devices.get(pos);
                        if (monitorInfo.isOffLine) {
                            monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.VISIBLE, pos);
                            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, pos);
                        }
                        if (offLineDidPositions.contains(pos)) {
                            // List.remove(int) on a List<Integer> removes by index, not by value.
                            // indexOf turns the position value into its index in the list first.
                            // Passing pos straight to remove would drop the wrong entry or go out
                            // of bounds.
                            offLineDidPositions.remove(offLineDidPositions.indexOf(pos));
                        }
                    }
                    break;
                case CLOSE_SINGLE_DEVICE:
                    int channel = msg.arg1;
                    MonitorInfo monitorInfo = devices.get(channel);
                    closeSingleVideoByOnline(monitorInfo);
                    break;
                case SET_MONITOR_TITLE:
                    int position = msg.arg1;
                    String title = (String) msg.obj;
                    monitorView.setTextTitle(position, title);
                    break;
                case SET_PROGRESSBAR_GONE:
                    int position2 = msg.arg1;
                    monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, position2);
                    break;
                case REMOTE_PLAYBACK_PREPARE:
                    // isFinishing keeps the dialog from being shown on a window that is going
                    // away.
                    if (LiveOrBackActivity.this == null || isFinishing()) return;
                    exitDialog.show();
                    mDataContent.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(REMOTE_PLAYBACK_START, 15000);
                    break;
                case REMOTE_PLAYBACK_START:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.request_timeout).toString());
                    }
                    break;
                case REMOTE_PLAYBACK_BLUE_RECT_CHANGE:
                    // middleTimeLong is read once, so the time string and the timeline use the
                    // same value.
                    long localMiddleTime = middleTimeLong;
                    streamPlaybackTime = TimeUtils.long2String(localMiddleTime);
                    // Only the timeline for the current orientation is updated.
                    if (!fullScreen) {
                        mRuleView.setCalstuff(localMiddleTime, remoteFileList, startTimeByMills, endTimeByMills);
                    } else {
                        mlandRuleview.setCalstuff(localMiddleTime, remoteFileList, startTimeByMills, endTimeByMills);
                    }
                    break;
                case UPTATE_TOP_TIME_TEXT:
                    mTitle.setText(currentDate);
                    break;
                case DEFAULT_OPEN_AUDIO:
                    resetSupportAudio();
                    break;
                case UPDATE_DEV_STATUS:
                    exitDialog.show();
                    handler.sendEmptyMessageDelayed(UPDATE_DEV_STATUS_TIME_OUT, 10 * 1000);
                    break;
                // Unlike 140 and 230, this timeout closes the whole activity while the dialog is
                // still up.
                case UPDATE_DEV_STATUS_TIME_OUT:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.request_timeout));
                        finish();
                    }
                    break;
                case OBS_REQUEST_NO_DATA:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    mDataContent.setVisibility(View.VISIBLE);
                    break;
                case OBS_REQUEST_FINISHED:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    break;
                case OBS_CAN_SCROLL:
                    canScrollByObsSeek = true;
                    break;
                case UPDATE_MONIOR_VIEW_PARAMS:
                    // Full screen fills the parent; otherwise the saved portrait height is
                    // restored.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
                    if (fullScreen) {
                        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        params.height = height;
                    }
                    rlMonitorContent.setLayoutParams(params);
                    break;
                default:
                    break;
            }
        }
    };
    private String currentDate;
    private TextView mTitle, mDataContent, chooseLiveview, choosePlayback,time_select_date;
    private RelativeLayout mHeaderBar, mChooseBar,mPlaybackBar,mPlaybackBarLand;
    private TextView currentTimeText;
    private final static String RECORD_QUREY_ALL = "all";
    /**
     * Codes in this class are written in hex, e.g. 0X64 is 100 and 0X36B0 is 14000. Pick new codes
     * that differ from every existing one.
     */
    private final static int TIME_OUT = 0X64;
    private final static int CLOSE_SINGLE_DEVICE = 0XAA;
    private final static int UPDATE_MONIOR_VIEW_PARAMS = 0X36B0;

    /**
     * 0X191, 0X192 and the later OBS_CAN_SCROLL 0X193 are 401, 402 and 403, consecutive values.
     */
    private final static int OBS_REQUEST_NO_DATA = 0X191;
    private final static int OBS_REQUEST_FINISHED = 0X192;
    // 设置控制条的类型 质量 回放 分割
    private final static int CONTROL_BAR_VIEW_QUALITY = 10;
    private final static int CONTROL_BAR_VIEW_SPLITE = 20;
    private final static int CONTROL_BAR_VIEW_PLAYBCK = 30;
    private final static int CONTROL_BAR_VIEW_PLAYBCK_QULITY = 31;
    private final static int CONTROL_BAR_VIEW_IRCUT = 40;
    private final static int CONTROL_BAR_VIEW_PTZ = 50;//云台
    private PageIndicatorsView indicatorsView,indicatorsViewLand;
    private final static int SET_QUILITY_PREPARE = 0X82;
    private final static int SET_QUILITY_FINISHED = 0X8C;
    private final static int SET_RECONNECT_FINISHED = 0XA0;
    private final static int SET_MONITOR_TITLE = 0XB4;
    private final static int SET_PROGRESSBAR_GONE = 0XBE;
    private final static int OBS_CAN_SCROLL = 0X193;


    private final static int REMOTE_PLAYBACK_PREPARE = 0XDC;
    private final static int REMOTE_PLAYBACK_START = 0XE6;
    private final static int REMOTE_PLAYBACK_FINISHED = 0XF0;
    private final static int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 0XFA;

    private final static int UPTATE_TOP_TIME_TEXT = 0X10E;
    private final static int UPDATE_DEV_STATUS = 0X122;
    private final static int UPDATE_DEV_STATUS_TIME_OUT = 0X12C;
    /**
     * Plain speed multipliers: 1x, 4x and 8x.
     */
    private final static int PLAYBACK_SPEED_ONE = 1;
    private final static int PLAYBACK_SPEED_FOUR = 4;
    private final static int PLAYBACK_SPEED_EIGHT = 8;
    private String selectTime,myYear,myMonth,myDay;
    private int hour,minute;
    private long middleTimeLong;
    private Calendar calendar;
    private View v_live_line,v_playback_line;
    private ImageView ivObsError;
    private int iPlayBackChannel;
    private String playBackChannel;
    private MonitorInfo curSelectedMonitor;//当前选中的视频
    /**
     * Per-channel capability cache. checkLightCap and getCapForNextChannel read it by the same
     * channel number.
     */
    private CapCacheForLive mCapCache;
    private ImageView mLeftBtn, mImgSoundLand, mImgQualityLand, mImgRecordLand, mImgCaptureLand, backScreenLand, mImgOneLand, mImgFourLand, mImgNineLand,mImgHexLand, mImgSpeakLand,mImgPtzLand;
    private ImageView mImgOne, mImgFour, mImgNine,mImgHex, iv_capture, iv_wifi, iv_no_data, mImgSpeakAnim, mImgPlay, mImgPlayLand, mImgPlayBackSound, mImgPlayBackSoundLand, mImgIrcut,showFullScreen, iv_capture_click, ivAlarmOutLand,ivRightAlarm,ivPtzZoomPlus,ivPtzZoomReduce,ivPtzFocusPlus,ivPtzFocusReduce,ivCruiseStart, ivCruiseStop,ivWatchStart, ivWatchStop,ivPeople, ivPeopleLand,ivMirror,ivMirrorLand;
    private RelativeLayout mImgPtzNorth,mImgPtzSouth,mImgPtzWest,mImgPtzEast;
    private TextView mTvchannel, mTvSpeed;
    private RockerView rockerView, iv_rocker;
    private ImageView iv_ptz_left, iv_ptz_right, iv_ptz_up, iv_ptz_down, iv_nvr_ptz_close,btn_set,btn_obs;
    private TextView highQuality, midQuality, lowQuality, highQualityLand, lowQualityLand, midQualityLand,playback_quality,highPlaybackQuality,midPlaybackQuality;
    private Button btnSdPlayback, btnObsPlayback,btnObsQuickOpen;
    private PopupWindow ptzPop;
    private FrameLayout mModeBar;
    private LinearLayout qualityLLayout, modeLLayout, shakeHeadLayout, mLandControlBar, ircutlayout, ircutLayoutLand, playbackQualityLLayout, qualityLLayoutLand, modeLLayoutLand, nvrSmoothLayout, nvrSmoothLayoutLand,layoutPtzFocusBar,layoutPtzZoomBar,ll_ptz_nvr,ptzCruiseBar,ptzAutoBar,ptzWatchBar,layoutObsLayout;
    private LinearLayout layoutPtzCruise, layoutPtzFocus, layoutPtzWatch, layoutPtzZoom;
    private CheckBox ptz_cruise, ptz_watch, ptz_focus, ptz_zoom, ptz_auto;
    private TextView tv_ptz_auto, tv_ptz_cruise, tv_ptz_watch;
    private RelativeLayout showPtz,rlMonitorContent;
    private TextView ircutIntelli, ircutColor, ircutNormal, ircutIntelliLand, ircutColorLand, ircutNormalLand;
    private boolean isReopen = false;
    private boolean isRecording = false;
    private boolean isSupportAudio = false;
    private boolean isPlayAudio = false;
    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    /**
     * Index into devices of the slot whose audio stream is open.
     */
    private int channelSupportAudio = 0;
    private boolean isSupportPTZ = false;
    private final static String MODE_DISABLE = "disable";
    private boolean fullScreen = false;
    private ArrayList<Integer> offLineDidPositions = new ArrayList<>();
    /**
     * Shared by both record handlers, so a record tap in live view also blocks a playback record
     * tap for the next 3000 ms, and the other way round.
     */
    private long lastClickTime = 0L;

    private final static int FLING_MIN_DISTANCE = 20;
    /**
     * Interval used with the code rate text. The unit strings below give results such as "512Kbps"
     * or "2Mbps".
     */
    private final static int RATE_INTERVAL = 10;
    private static final String RATE_KB = "Kbps";
    private static final String RATE_LINK = "-";
    private static final String RATE_MB = "Mbps";
    //云台开关
    private LinearLayout land_layoutPtzWatch,land_layoutPtzCruise,land_layoutPtzFocus,land_layoutPtzZoom;
    private CheckBox land_ptz_cruise, land_ptz_watch,  land_ptz_focus, land_ptz_zoom,  land_ptz_auto;
    private ImageView land_ivWatchStop,land_ivWatchStart,land_ivCruiseStart,land_ivCruiseStop,landIvPtzZoomReduce,
            landIvPtzZoomPlus,landIvPtzFocusPlus,landIvPtzFocusReduce;
    private RelativeLayout land_showPtz;
    private LinearLayout layout_land_ptz_watch ,layout_land_ptz_cruise,layout_land_ptz_focus,layout_land_ptz_zoom,layout_land_ptz_auto;


    private boolean isSpeakLand = false;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;//当前时间
    /**
     * Both stay 0 until a stream's start and end times are known.
     */
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;//视频流开始认结束时间
    /**
     * Starts false, so handleRecordByPermission does nothing until this is set to true.
     */
    private boolean isCanRecord = false;
    private boolean obsServerEnable = true;
    /**
     * These start as empty strings rather than null, so string operations on them before any
     * assignment do not throw.
     */
    private String saleStopTime="";
    private String indexesStopTime = "";
    private String storeStopTime="";
    private String quality_distinct,quality_hd,quality_smooth;
    private static final String WHICH_STREAM_MAIN = "main";
    private static final String WHICH_STREAM_SUB = "sub";
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    /**
     * Zero-padded two-digit defaults, i.e. 00:00, until an hour and minute are chosen.
     */
    private String myHour = "00";
    private String myMinute = "00";
    private String ppcsStartTime,ppcsEndTime;
    /**
     * Defaults to 4, matching the four-view layout.
     */
    private int channelTotal = 4;
    private static final int LEFT_SLIP = 1;
    private static final int RIGHT_SLIP = 0;
    /**
     * Starts on the split bar (20) until another bar type is chosen.
     */
    private int controlBarView = CONTROL_BAR_VIEW_SPLITE;
    private static final String GET_ALARM_OUT = "GET /System/AlarmoutState";
    private static final String PUT_ALARM_ON = "PUT /System/1/RemoteAlarmoutControl/on";
    private static final String PUT_ALARM_OFF = "PUT /System/1/RemoteAlarmoutControl/off";
    public static final String UPDATE_DEVICE_STATUS_SUCCESS = "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS";
    public static final String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";
    public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";

    /**
     * 0X118 is 280, which sits between UPTATE_TOP_TIME_TEXT (0X10E, 270) and UPDATE_DEV_STATUS
     * (0X122, 290). Check neighbouring values before adding or changing a code.
     */
    private final static int DEFAULT_OPEN_AUDIO = 0X118;
    private int playbackSpeed = PLAYBACK_SPEED_ONE;
    private int prePlaybackSpeed = PLAYBACK_SPEED_ONE;
    private Timer mTimer;
    private Dialog exitDialog;
    private TextView mPlaybackTime, mPlaybackTimeLand;
    /**
     * HEX is the sixteen-view layout, matching the 1/4/9/16 choice noted on channelType.
     */
    private enum ChannelType {ONE, FOUR, NINE, HEX}
    private LinearLayout mllPlay, mllPlayLand, mllSpeakAnim;
    private ZFTimeLine mRuleView,mlandRuleview;
    private CalendarView calendarView;
    /**
     * Built once when the class is first loaded, so MyApplication.app must already be set by then.
     * Every instance of this activity shares this one Drawable object.
     */
    private final static Drawable m_whiteDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.video_frame_white_bg);
    /**
     * Converted once at class load from 1.0 dp, so this pixel value will not follow a later change
     * of screen density.
     */
    private final static int m_padding = PublicFunction.dip2px(MyApplication.app, 1.0F);
    /**
     * Order is fixed: index 0 is "LIVEVIEW" and index 1 is "PLAYBACK". Reordering would swap any
     * lookup by position.
     */
    private static final String[] TAGS = {"LIVEVIEW", "PLAYBACK"};
    /**
     * A 1x1 RGB_565 bitmap is the smallest possible placeholder, at 2 bytes for its single pixel.
     * Like the drawable above, it is static and shared by all instances.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    /**
     * These are the strings "1" and "5", built once. Compare them as strings, not as numbers.
     */
    private static final String QUALITY_MAX = Integer.toString(1);
    private static final String QUALITY_MIN = Integer.toString(5);
    private String notiChannel;
    private int m_timezoneOffset;
    private String notiDid;
    private PlayBackChooseFragment playBackChooseFragment;
    private LiveChooseFragment liveChooseFragment;
    private Fragment mLastFragment;
    private int mLastPosition;
    private LinearLayout monitorContent;

    private Map<Integer, String> historyCodeRateMap = new HashMap<>();

    private AnimationDrawable animation;
    private int height;
    private StringBuilder nickName;
    private SharedPreferences session;

    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = MEDIA_STATE_STOPPED;

    /**
     * Last second value accepted from updateMoreDataAVInfoDate, used to drop repeats.
     */
    private int in_iMsec = 0;
    private int seekTimeCount = 0;
    private boolean isFirst = true;
    private List<String> groupInfos = new ArrayList<String>(1);
    private List<List<String>> childInfos = new ArrayList<List<String>>(1);

    /** 判断是否暂停 */
    private boolean isPause = false;
    private boolean isDefaultSmooth = false;
    private boolean isDefaultLiveVoice = false;
    private boolean isDefaultBackVoice = false;
    private String preIrcutMode = "";
    private int preIrcutMonitorPositon = -1;
    private boolean isPtzLeft = false;
    private boolean isPtzRight = false;
    private boolean isPtzUp = false;
    private boolean isPtzDown = false;
    private boolean isPtzPlus = false;
    private boolean isPtzReduce = false;
    private boolean isPtzPlusFoucus = false;
    private boolean isPtzReduceFoucus = false;
    private int curNicknameLegth = 0;

    /**
     * 0 means fall back to the "ptz_speed" preference.
     */
    private int ptzSpeedCgi = 0;
    private PTZ_ADVANCE mPtzAdvance;


    private DeviceInfo ptzDev = null;
    private boolean isNotify = false;
    private boolean isLiveviewCap = false;
    /**
     * Public. It selects which branch handlePlaybackRecordByPermission takes.
     */
    public boolean isObsPlayback = false;
    private String obsDevID = "";
    private String obsDevChannel = "1";
    private boolean obsPlaybackIsPause = false;
    private boolean obsEnableSeek = false;
    private boolean obsIsRecording = false;
    private long userId = -1;
    private boolean isFirstLoadObs = true;
    private boolean isObsEnable = false;
    /**
     * While this is false, OBS progress reports are ignored entirely.
     */
    private boolean canScrollByObsSeek = true;
    private boolean obsAudioPlayEnable = false;
    private boolean obsNotBuy = false;
    private int obsHasError = -1;

    private String curPlaybackStream = "main";
    private String prePlaybackStream = "main";
    private String streamPlaybackTime = "";
    private boolean isNotPlayBack = true;
    private boolean isChangeStream = false;
    private float codeRateUpdateTime = 10.0F;
    private float liveXYRatio = 0.0F;

    /**
     * Time of the last joystick command in ms, used by getDirection for its 500 ms throttle.
     */
    private long time = 0;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored while the activity is paused.
            if (isPause) {
                return;
            }
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS":
                    // The status reply is only acted on when the activity was opened for a
                    // notified device.
                    if (notiDid == null || notiDid.length() == 0) {
                        return;
                    }
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    int status = intent.getIntExtra("status", -1);

                    switch (status) {
                        case 1:
                            List<ChannelInfo> channelInfo = new ArrayList<>(1);
                            DeviceInfo di = FList.getInstance().getDeviceInfoById(notiDid);
                            int currChannel = 0;
                            // Single-channel devices always play channel 0. Otherwise notiChannel
                            // must be a decimal channel index.
                            if (di.getChannelSize() == 1) {
                                currChannel = 0;
                            } else {
                                currChannel = Integer.parseInt(notiChannel);
                            }
                            ChannelInfo info = new ChannelInfo(notiDid, currChannel, false, "", di.getNickName(), 1);
                            channelInfo.add(info);
                            startAutoPlay(channelInfo);

                            // Capability and PTZ config are requested after autoplay starts;
                            // replies arrive via GET_SET_CONFIG_BY_HTTP.
                            DevicesManage.getInstance().cmd902(notiDid, "GET /System/DeviceCap", "");
                            DevicesManage.getInstance().cmd902(notiDid, "GET /PTZ/1/Config", "");
                            break;
                        // Any status other than 1 counts as offline and closes the activity.
                        default:
                            ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.device_offline));
                            finish();
                            break;
                    }
                    break;

                case "com.welteren.gcd10000.RET_OPENSTREAM":
                    if ("ok".equals(result)) {
                        String channel = intent.getStringExtra("channel");
                        String did = intent.getStringExtra("DID");
                        // After a stream opens, its image quality is queried; the answer comes
                        // back as RET_GET_DEVICEQUALITY.
                        DevicesManage.getInstance().getDeviceImageQuality(did, channel);
                        try {
                            // The channel string is used as an index into devices. A parse failure
                            // or an out-of-range channel lands in the catch, which still enables
                            // recording.
                            devices.get(Integer.parseInt(channel)).isOutStream = false;
                            isCanRecord = true;
                        } catch (Exception e) {
                            isCanRecord = true;
                        }
                        Log.e("test_liveview", did + "第" + channel + "通道  开流成功  时间->" + TimeUtils.long2String(System.currentTimeMillis()));
                    } else {
                        // When the device is out of streams, the monitor is flagged isOutStream
                        // and 170 is queued right away to close that monitor's video.
                        if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                            String channel = intent.getStringExtra("channel");
                            String did = intent.getStringExtra("DID");
                            try {
                                devices.get(Integer.parseInt(channel)).isOutStream = true;
                                Message message = Message.obtain();
                                message.what = CLOSE_SINGLE_DEVICE;
                                message.arg1 = Integer.parseInt(channel);
                                handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                            } catch (Exception e) {
                            }
                        }
                        // Any failure to open a stream disables recording.
                        isCanRecord = false;
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_DEVICEQUALITY":
                    if ("ok".equals(result)) {
                        ImageQualityVO imageVO = (ImageQualityVO) intent.getExtras().get("imageQuality");
                        if (imageVO != null && imageVO.getVideo() != null) {
                            String did = intent.getStringExtra("DID");
                            String channel = intent.getStringExtra("channel");
                            // Quality and channel are parsed as decimal; a non-numeric value
                            // throws.
                            int quality = Integer.parseInt(imageVO.getVideo().getQuality(), 10);
                            int channelInt = Integer.parseInt(channel, 10);
                            MonitorInfo monitorInfo = null;
                            // A monitor is matched on both channel and DID. With no match, no
                            // title is set.
                            for (MonitorInfo m : playDevices) {
                                if (m.getChannel() == channelInt && m.getDid().equals(did)) {
                                    monitorInfo = m;
                                    break;
                                }
                            }
                            if (monitorInfo == null) {
                                return;
                            }
                            // quality_smooth only sizes the builder; the label itself is always
                            // either quality_hd or quality_distinct.
                            StringBuilder tmpTitle = new StringBuilder(monitorInfo.getNickName().length() + quality_smooth.length() + 4);
                            tmpTitle.append(monitorInfo.getNickName());
                            monitorInfo.setQuality(quality);
                            // Only the selected cell drives the quality controls; other cells just
                            // get a title.
                            if (monitorInfo.getPosition() == channelCurSelected) {
                                resetImageQuality(quality);
                            }

                            // Channels are shown 1-based. For example, nickname "Cam", channel 2
                            // of a 4-channel device and quality 6 give "Cam-3-" followed by
                            // quality_hd.
                            if (monitorInfo.getChannelSize() > 1) {
                                tmpTitle.append("-");
                                tmpTitle.append(channelInt + 1);
                            }

                            // Quality 6 picks the HD label; any other value picks the distinct
                            // label.
                            if (quality == 6) {
                                tmpTitle.append("-");
                                tmpTitle.append(quality_hd);
                            } else {
                                tmpTitle.append("-");
                                tmpTitle.append(quality_distinct);
                            }
                            monitorView.setTextTitle(monitorInfo.getPosition(), tmpTitle.toString());
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_PLAYBACK_SPEED":
                    if ("ok".equals(result)) {
                        LogUtils.e("live_", "RET_PLAYBACK_SPEED");
                        // Once the device confirms, the new speed becomes the fallback. OBS
                        // seek-scrolling is paused for 1 s, and message 403 turns it back on.
                        DevicesManage.getInstance().changePlaybackSpeedSuccess(curDeviceInfo.getDid(), iPlayBackChannel, playbackSpeed);
                        prePlaybackSpeed = playbackSpeed;
                        canScrollByObsSeek = false;
                        handler.sendEmptyMessageDelayed(OBS_CAN_SCROLL, 1000);
                    } else {
                        // On rejection, the last confirmed speed is restored. Only 8 and 4 have
                        // their own labels; everything else shows "1x".
                        playbackSpeed = prePlaybackSpeed;
                        if (PLAYBACK_SPEED_EIGHT == playbackSpeed) {
                            mTvSpeed.setText("8x");
                        } else if (PLAYBACK_SPEED_FOUR == playbackSpeed) {
                            mTvSpeed.setText("4x");
                        } else {
                            mTvSpeed.setText("1x");
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    // Device state is acted on only while some position is waiting to reconnect.
                    if (offLineDidPositions.isEmpty()) {
                        return;
                    }
                    String did = intent.getStringExtra("DID");
                    int status_online = intent.getIntExtra("status", 0);

                    if (1 == status_online) {
                        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                        // An online device is authenticated again; the reply arrives as RET_AUTH,
                        // which restarts its streams.
                        DevicesManage.getInstance().verification(did, deviceInfo.getUsername(), deviceInfo.getPassword());
                    }
                    break;
                case "com.welteren.gcd10000.RET_AUTH":
                    if (offLineDidPositions.isEmpty()) {
                        return;
                    }
                    if (!"ok".equals(result)) {
                        return;
                    }
                    String authDid = intent.getStringExtra("DID");
                    // Matches are collected and removed after the loop, because removing from
                    // offLineDidPositions while iterating it would throw
                    // ConcurrentModificationException. A multi-channel device can sit at several
                    // positions, so every position with the authenticated DID is restarted, not
                    // just the first.
                    ArrayList<Integer> removeList = new ArrayList<>();
                    for (int num : offLineDidPositions) {
                        MonitorInfo monitorInfo = devices.get(num);
                        if (monitorInfo.getDid().equals(authDid)) {
                            startPlayByReconncet(monitorInfo);
                            removeList.add(num);
                        }
                    }
                    // removeAll works by value, so each collected position leaves the pending list
                    // exactly once, whatever its index.
                    offLineDidPositions.removeAll(removeList);
                    if (offLineDidPositions.isEmpty()) {
                        // Once nothing is waiting to reconnect, the pending 15 s timeouts posted
                        // from MonitorView_RECORD_DEVICE_SUCCESS are cancelled, so they cannot
                        // flip a monitor that is playing again.
                        handler.removeMessages(SET_RECONNECT_FINISHED);
                    }

                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // When both mobile and Wi-Fi info exist, either one being connected reconnects
                    // the offline monitors and returns. If neither is connected, every online
                    // monitor is closed.
                    if (mobNetInfo != null && wifiNetInfo != null) {
                        if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
                            if (!playDevices.isEmpty()) {
                                for (MonitorInfo monitorInfo : playDevices) {
                                    if (monitorInfo.isOffLine) {
                                        autoConnect(monitorInfo);
                                    }
                                }
                            }
                            return;
                        } else {
                            ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.network_change).toString());

                            for (MonitorInfo monitorInfo : playDevices) {
                                if (!monitorInfo.isOffLine) {
                                    closeSingleVideoByOnline(monitorInfo);
                                }
                            }
                        }
                    }
                    // With no mobile network info at all, Wi-Fi alone decides. The two blocks
                    // never both run, since the first needs mobile info to be present.
                    if (mobNetInfo == null && wifiNetInfo != null) {
                        if (wifiNetInfo.isConnected()) {
                            if (!playDevices.isEmpty()) {
                                for (MonitorInfo monitorInfo : playDevices) {
                                    if (monitorInfo.isOffLine) {
                                        autoConnect(monitorInfo);
                                    }
                                }
                            }
                            return;
                        } else {
                            ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.network_change).toString());

                            for (MonitorInfo monitorInfo : playDevices) {
                                if (!monitorInfo.isOffLine) {
                                    closeSingleVideoByOnline(monitorInfo);
                                }
                            }
                        }
                    }
                    break;
                // Only "center" selects the mirror icons; other modes leave them unchanged.
                case "com.welteren.gcd10000.RET_GET_MIRROR_MODE":
                    String mKey = intent.getStringExtra("mode");
                    if ("ok".equals(result)) {
                        if ("center".equals(mKey)) {
                            ivMirror.setSelected(true);
                            ivMirrorLand.setSelected(true);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_MIRROR_MODE":
                    exitDialog.dismiss();
                    if ("ok".equals(result)) {
                        // Both mirror icons move together. If both are clear they become selected;
                        // otherwise both are cleared.
                        if (!ivMirror.isSelected() && !ivMirrorLand.isSelected()) {
                            ivMirror.setSelected(true);
                            ivMirrorLand.setSelected(true);
                        } else {
                            ivMirror.setSelected(false);
                            ivMirrorLand.setSelected(false);
                        }

                    } else if ("unsupport".equals(result)) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.mirror_toast_unsupport));
                    } else {
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_fail));

                    }
                    break;

                case "MonitorView_RECORD_DEVICE_SUCCESS":
                    // -1 means the broadcast carried no position.
                    int position = intent.getIntExtra("position", -1);
                    if (position == -1) {
                        return;
                    }
                    MonitorInfo monitorInfo = devices.get(position);
                    monitorInfo.isOutStream = false;
                    DeviceUtils.checkDeviceStatus(monitorInfo.getDid());
                    monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, position);
                    // The position is queued as waiting to reconnect, and 160 is posted 15 s
                    // later. If the monitor is still offline by then, its views are restored and
                    // it leaves the queue.
                    monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, position);
                    if (!offLineDidPositions.contains(position)) {
                        offLineDidPositions.add(position);
                    }
                    Message msg = Message.obtain();
                    msg.what = SET_RECONNECT_FINISHED;
                    msg.arg1 = position;
                    handler.sendMessageDelayed(msg, 15000);
                    channelOldSelected = channelCurSelected;
                    channelCurSelected = position;
                    codeRateUpdateTime = 10;

                    // isChannelChange is only ever set here, never cleared.
                    if (channelOldSelected != channelCurSelected) {
                        isChannelChange = true;
                    }

                    curSelectedMonitor = devices.get(channelCurSelected);
                    cutMonitor(channelCurSelected);
                    break;

                case "LiveChooseFragment_ACTION_SPEAK_START":
                    // Permission rules for talk. A shared device reached over a Wi-Fi name without
                    // "ZWAP" is refused when attr3 is empty, the text "null", or negative.
                    // Separately, any positive attr3 outside such a network needs code "4" in the
                    // permission list. attr3 equal to 0 passes both checks. A non-numeric attr3
                    // makes parseInt throw.
                    if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP")) {//设备是分享的，并且不在同一网络下才做权限判断
                        if (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0) {
                            ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                            return;
                        }
                    }

                    if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) &&
                            !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP") &&
                            !"null".equals(curDeviceInfo.getAttr3()) &&
                            Integer.parseInt(curDeviceInfo.getAttr3()) > 0 &&
                            !list.contains("4")) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                        return;
                    }

                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    if (isRecording) {
                        ToastUtil.showToast(LiveOrBackActivity.this, LiveOrBackActivity.this.getText(R.string.record_ing).toString());
                        return;
                    }

                    PermissionUtils.checkAudioPermission(LiveOrBackActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                // The listening audio stream is closed before talk starts;
                                // SPEAK_STOP reopens it when audio is supported.
                                if (isSupportAudio) {
                                    DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                                }
                                // A multi-channel device viewed in single layout talks on its
                                // 1-based channel, so channel 2 becomes 3. All other cases use 0.
                                if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
                                    DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
                                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                                } else {
                                    DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                                }
                                liveChooseFragment.isSpeak = true;
                                liveChooseFragment.changeSpeakStatus(liveChooseFragment.isSpeak);
                                ToastUtil.showToast(LiveOrBackActivity.this, LiveOrBackActivity.this.getText(R.string.start_talk).toString());
                                startSpeakImage();
                            }
                        }
                    });

                    break;
                case "LiveChooseFragment_ACTION_SPEAK_STOP":
                    // A stop with no talk running sends nothing to the device.
                    if (!liveChooseFragment.isSpeak) {
                        return;
                    }
                    stopSpeakImage();
                    if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
                        DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                    } else {
                        DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                    }

                    liveChooseFragment.isSpeak = false;
                    liveChooseFragment.changeSpeakStatus(liveChooseFragment.isSpeak);
                    ToastUtil.showToast(LiveOrBackActivity.this, LiveOrBackActivity.this.getText(R.string.stop_talk).toString());
                    if (isSupportAudio) {
                        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY":
                    // The 140 timeout is cancelled only when the dialog was still showing.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        handler.removeMessages(SET_QUILITY_FINISHED);
                    }
                    if ("ok".equals(result)) {
                        resetImageQuality(curSelectedMonitor.getQuality());
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.set_quality_success).toString());

                        StringBuilder tmpTitle = new StringBuilder(curSelectedMonitor.getNickName().length() + quality_smooth.length() + 4);
                        tmpTitle.append(curSelectedMonitor.getNickName());
                        if (curSelectedMonitor.getChannelSize() > 1) {
                            tmpTitle.append("-");
                            tmpTitle.append(curSelectedMonitor.getChannel() + 1);
                        }
                        if (curSelectedMonitor.getQuality() == 6) {
                            tmpTitle.append("-");
                            tmpTitle.append(quality_hd);
                        } else {
                            tmpTitle.append("-");
                            tmpTitle.append(quality_distinct);
                        }

                        monitorView.setTextTitle(curSelectedMonitor.getPosition(), tmpTitle.toString());

                        if (isSupportAudio) {
                            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }

                    } else {
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.set_quality_failed).toString());
                    }
                    break;
                case "LiveChooseFragment_ACTION_SOUND":
                    // Same permission rules as talk, but the sound toggle needs code "5" in the
                    // permission list.
                    if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP")) {//设备是分享的，并且不在同一网络下才做权限判断
                        if (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0) {
                            ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                            return;
                        }
                    }

                    if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) &&
                            !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP") &&
                            !"null".equals(curDeviceInfo.getAttr3()) &&
                            Integer.parseInt(curDeviceInfo.getAttr3()) > 0 &&
                            !list.contains("5")) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                        return;
                    }

                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    resetSupportAudio();
                    break;
                case "LiveChooseFragment_ACTION_CAPTURE":
                    if (checkCurrentItemStatus(channelCurSelected)) {
                        // Capture needs a decoded frame; with no YUV data it says so and returns
                        // before asking for storage permission.
                        if (curSelectedMonitor.monitor.m_yuvDatas == null) {
                            ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.no_video_yet));
                            return;
                        }
                        PermissionUtils.checkStoragePermission(LiveOrBackActivity.this, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onResult(boolean granted) {
                                if (granted) {
                                    screenShots(LiveOrBackActivity.this, curSelectedMonitor.getDid(), channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
                                }
                            }
                        });
                    } else {
                        return;
                    }
                    break;
                case "LiveChooseFragment_ACTION_RECORD"://录像
                    PermissionUtils.checkStoragePermission(LiveOrBackActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                handleRecordByPermission();
                            }
                        }
                    });

                    break;
                case "LiveChooseFragment_ACTION_QUALITY":
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    queryVideoQuality(devices.get(channelCurSelected));
                    break;

                case "LiveChooseFragment_ACTION_PTZ":
                    // Same permission rules as talk, but PTZ needs code "3" in the permission
                    // list.
                    if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP")) {//设备是分享的，并且不在同一网络下才做权限判断
                        if (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0) {
                            ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                            return;
                        }
                    }

                    if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) &&
                            !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP") &&
                            !"null".equals(curDeviceInfo.getAttr3()) &&
                            Integer.parseInt(curDeviceInfo.getAttr3()) > 0 &&
                            !list.contains("3")) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                        return;
                    }

                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    resetPTZControl();
                    ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                    if (ptzDev != null) {
                        ptzSpeedCgi = ptzDev.ptzSpeed;

                    }

                    break;
                case "PlayBackChooseFragment_ACTION_RECORD_QUALITY":
                    if (isObsPlayback) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.mirror_toast_unsupport));
                        return;
                    }
                    if (isRecording) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.record_ing).toString());
                        return;
                    }
                    // Quality can only be switched while playback is running for a known device.
                    // controlBarView toggles between 30 and 31.
                    if (TextUtils.isEmpty(mSingleMonitor.getDID()) || mediaCurState == MEDIA_STATE_STOPPED) {
                        return;
                    }
                    if (curDeviceInfo != null && curDeviceInfo.isHistoryStreamSupport) {
                        if (controlBarView == CONTROL_BAR_VIEW_PLAYBCK_QULITY) {
                            controlBarView = LAYOUT_PLAYBACK;
                        } else {
                            controlBarView = CONTROL_BAR_VIEW_PLAYBCK_QULITY;
                        }
                        resetControlBarStatus();
                        resetPlaybackImageQuality(curPlaybackStream);
                    }
                    break;
                case "com.welteren.gcd10000.RET_PLAYBACK_START":
                    // Both the 140 and the 230 timeouts (230 is armed by a seek through 220) are
                    // cancelled as soon as the start reply arrives.
                    handler.removeMessages(SET_QUILITY_FINISHED);
                    handler.removeMessages(REMOTE_PLAYBACK_START);
                    if ("ok".equals(result)) {
                        iv_no_data.setVisibility(View.GONE);
                        mDataContent.setVisibility(View.GONE);
                        // A pending stream change updates the quality display only after playback
                        // restarts with the new stream.
                        if (isChangeStream) {
                            isChangeStream = false;
                            resetPlaybackImageQuality(curPlaybackStream);
                        }
                        break;
                    }
                    exitDialog.dismiss();
                    iv_no_data.setVisibility(View.VISIBLE);
                    // A stream-limit failure shows the lack-of-resources text without a toast.
                    // Other failures also ask the user to pick another date.
                    if ("Exceeded the number of streams opened".equalsIgnoreCase(result)) {
                        mDataContent.setVisibility(View.VISIBLE);
                        mDataContent.setText(getString(R.string.lack_of_resources));
                        break;
                    }
                    mDataContent.setVisibility(View.VISIBLE);
                    mDataContent.setText(getString(R.string.no_playback_data));
                    ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.ple_select_date).toString());
                    break;
                case "PlayBackChooseFragment_ACTION_CAPTURE":
                    if (mSingleMonitor == null || mSingleMonitor.m_yuvDatas == null) {
                        return;
                    }
                    PermissionUtils.checkStoragePermission(LiveOrBackActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                screenShots(LiveOrBackActivity.this, mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height), curDeviceInfo.getNickName());
                            }
                        }
                    });
                    break;
                case "PlayBackChooseFragment_ACTION_RECORD":
                    PermissionUtils.checkStoragePermission(LiveOrBackActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                handlePlaybackRecordByPermission();
                            }
                        }
                    });
                    break;
                case "PlayBackChooseFragment_ACTION_CHOOSE_DATE":
                    if (isRecording) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.record_ing).toString());
                        return;
                    }
                    showPopCalendar();
                    repeatLoadData();
                    break;
                case "PlayBackChooseFragment_ACTION_RECORD_SOUND":
                    if (!isObsPlayback && isNotPlayBack) {
                        return;
                    }
                    controlSound();
                    break;
                case "PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD":
                    if (isObsPlayback) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.mirror_toast_unsupport));
                        return;
                    }
                    if (isRecording) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.record_ing).toString());
                        return;
                    }
                    // When "remote_jump_playback" is set, the flag is cleared with a synchronous
                    // commit before finishing, so it is already false on the next entry.
                    if (!session.getBoolean("remote_jump_playback", false)) {
                        if (mediaCurState != MEDIA_STATE_STOPPED) {
                            // Running playback is stopped before the record list opens; its result
                            // comes back with request code 1002.
                            stopPlayBack();
                        }
                        Intent recordIntent = new Intent(LiveOrBackActivity.this, RemoteRecordActivity.class);
                        recordIntent.putExtra("did", curDeviceInfo.getDid());
                        startActivityForResult(recordIntent, REQUEST_CODE_RECORD_DOWNLOAD);
                    } else {
                        session.edit().putBoolean("remote_jump_playback", false).commit();
                        finish();
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
                    if ("ok".equals(result)) {
                        String queryResult = intent.getStringExtra("queryResult");
                        if (queryResult == null) {
                            Log.e("LiveOrBackActivity", "queryResult = null");
                            return;
                        }
                        // each character marks one day of the month, starting with day 1
                        for (int dayIndex = 0; dayIndex < queryResult.length(); dayIndex++) {
                            // One character per day, with day 1 first. For example "0110" marks
                            // days 2 and 3, because dayIndex 1 and 2 are added as 2 and 3. Marks
                            // pile onto nDayBits here; they are only cleared when the month
                            // changes.
                            if ("1".equals(queryResult.substring(dayIndex, dayIndex + 1))) {
                                calendarView.mRecordTimeInfo.nDayBits.add(dayIndex + 1);
                            }
                        }
                        calendarView.mRecordTimeInfo.nYear = currentYear;
                        calendarView.mRecordTimeInfo.nMonth = currentMonth;
                        calendarView.updateCalendar();
                        if (isFirst) {
                            isFirst = false;
                            // CalendarView takes a 0-based month, so the 1-based currentMonth is
                            // reduced by one. myDay must hold a decimal day number or parseInt
                            // throws. This preselection runs only for the first month reply.
                            calendarView.setInitSelectedCalender(currentYear, currentMonth - 1, Integer.parseInt(myDay));
                        }
                    } else {
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.no_record_history).toString());
                    }
                    break;
                case "com.welteren.gcd10000.RET_PLAYBACK_SEEK":
                    // Only a successful seek reply clears isOpenSeek; on failure the flag stays
                    // set.
                    if ("ok".equals(result)) {
                        isOpenSeek = false;
                    }
                    break;
                case "APPLICATION_FRONT":     //应用切换到前台
                    LogUtils.e("dev_", "live on front");
                    // A return to the foreground closes the activity unless it was opened for a
                    // notified device.
                    if (notiDid == null || notiDid.length() == 0) {
                        finish();
                        return;
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // HTTP config replies are dropped when mLastPosition is 1, unless OBS playback
                    // is active.
                    if (mLastPosition == 1 && !isObsPlayback) return;
                    String httpDevId = intent.getStringExtra("deviceId");
                    // Replies meant for other devices are ignored. A missing "deviceId" extra
                    // would throw here.
                    if (!httpDevId.equals(curDeviceInfo.getDid())) {
                        return;
                    }
                    String http = intent.getStringExtra("http");
                    LogUtils.i("dev_", http);
                    boolean isValidData = HttpUtils.checkInvalid(http);
                    if (!isValidData) return;
                    String httpData = HttpUtils.getResponseXML(http);
                    String xml = HttpUtils.getHttpXmlInfo(httpData);
                    if (xml == null) {
                        return;
                    }
                    // Replies are routed by substring tests taken in this order, and the first
                    // match wins. Moving a branch or adding one above another changes which parser
                    // gets a reply. A reply whose XML holds both "Device" and "Channel" only ever
                    // reaches the Device branch.
                    if (xml.contains("ResponseStatus")) {
                        RESPONSESTATUS rs = XmlUtils.parseResponse(httpData);
                        // These branches are matched on a substring of the request URL. statusCode
                        // "0" is the only value treated as success.
                        if (rs.requestURL.contains("/IrCutFilter")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(rs.statusCode)) {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_success));
                            } else {
                                // On a failed IR-cut change the display goes back to the mode held
                                // before the change: "color" maps to 0x01, "intelligent" to 0x02,
                                // and anything else to 0.
                                if ("color".equals(preIrcutMode)) {
                                    resetIrcutTv(0x01);
                                } else if ("intelligent".equals(preIrcutMode)) {
                                    resetIrcutTv(0x02);
                                } else {
                                    resetIrcutTv(0);
                                }
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_error));
                            }
                        } else if (rs.requestURL.contains("/Presets/Goto")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(rs.statusCode)) {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_error));
                            }
                        } else if (rs.requestURL.contains("/Presets/Set")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(rs.statusCode)) {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_error));
                            }
                        } else if (rs.requestURL.contains("/PTZ/1/Watch/StartWatch")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(rs.statusCode)) {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_startwatch_suc));
                            } else {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_startwatch_error));
                            }
                        } else if (rs.requestURL.contains("/PTZ/1/Watch/StopWatch")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(rs.statusCode)) {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_stopwatch_suc));
                            } else {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_stopwatch_error));
                            }
                        } else if (rs.requestURL.contains("/PTZ/1/Cruise/StartCruise")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(rs.statusCode)) {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_startcruise_suc));
                            } else {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_startcruise_error));
                            }
                        } else if (rs.requestURL.contains("/PTZ/1/Cruise/StopCruise")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(rs.statusCode)) {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_stopcruise_suc));
                            } else {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_stopcruise_error));
                            }
                        } else if (rs.requestURL.contains("/System/1/RemoteAlarmoutControl/on")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(rs.statusCode)) {
                                ivRightAlarm.setSelected(true);
                                ivAlarmOutLand.setSelected(true);
                            } else {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_fail));
                            }
                        } else if (rs.requestURL.contains("/System/1/RemoteAlarmoutControl/off")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(rs.statusCode)) {
                                ivRightAlarm.setSelected(false);
                                ivAlarmOutLand.setSelected(false);
                            } else {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_fail));
                            }
                        } else if (rs.requestURL.contains("PeopleDetect")) {
                            exitDialog.dismiss();
                            if ("0".equals(rs.statusCode)) {
                                if (!ivPeople.isSelected() && !ivPeopleLand.isSelected()) {
                                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.open_people_detect_success));
                                    ivPeople.setSelected(true);
                                    ivPeopleLand.setSelected(true);
                                } else {
                                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.close_people_detect_success));
                                    ivPeople.setSelected(false);
                                    ivPeopleLand.setSelected(false);
                                }
                            } else {
                                if (!ivPeople.isSelected() && !ivPeopleLand.isSelected()) {
                                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.open_people_detect_failed));
                                } else {
                                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.close_people_detect_failed));
                                }
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.modify_fail));
                            }
                        }
                    } else if (xml.contains("Device")) {
                        cap = XmlUtils.parseCAP(httpData);
                        LogUtils.i("cap_log", "LiveOrBackActivity cap responseXML: " + httpData);
                        // A camera whose capabilities include cloud storage runs a cloud-storage
                        // (OBS) firmware: its device entry is offered for cloud storage from now on.
                        if (cap != null && "true".equals(cap.CloudStorage_Support)) {
                            curDeviceInfo.cloudStorageSupport = true;
                            curDeviceInfo.isObsVersion = true;
                        }
                        // The first device capability reply of a session configures the whole
                        // device and sets isLiveviewCap. Every later one, or any reply when the
                        // activity was not opened for a notified device, is a per-channel
                        // capability keyed by the 1-based "channel" extra. Channel 0 is ignored.
                        if (isLiveviewCap || notiDid == null || notiDid.length() <= 0) {
                            int tempChannel = intent.getIntExtra("channel", 0);
                            LogUtils.i("cap_log", tempChannel + "LiveOrBackActivity cap responseXML: " + httpData);
                            if (tempChannel > 0) {
                                if (mCapCache != null) {
                                    mCapCache.put(tempChannel, cap);
                                    boolean hasLightCap = checkLightCap(tempChannel);
                                    if (!hasLightCap) {
                                        // Single-channel devices are asked for light capability
                                        // without a channel number.
                                        if (curDeviceInfo.getChannelSize() > 1)
                                            CmdSystem.getLightCap(curDeviceInfo.getDid(), tempChannel, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
                                        else
                                            CmdSystem.getLightCap(curDeviceInfo.getDid(), "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
                                    }
                                }
                                // Each per-channel reply asks for the next channel, so
                                // capabilities are fetched one channel at a time instead of all at
                                // once.
                                getCapForNextChannel(tempChannel);
                            }
                            break;
                        }
                        isLiveviewCap = true;
                        // Double IR-cut is shown only when the device reports both ColorNight and
                        // IntelligentNight.
                        if (cap.ColorNight && cap.IntelligentNight) {
                            curDeviceInfo.isDoubleIrcut = true;
                            showDoubleIrcut(true);
                        }

                        // Watch and cruise need both capabilities and must not be a shaking-head
                        // device. Only then is the advance config requested; its reply arrives as
                        // "PTZAdvance".
                        if (cap.PTZ_Advance_Watch && cap.PTZ_Advance_Cruise && !"true".equalsIgnoreCase(cap.isShakingHead)) {
                            curDeviceInfo.isPtzWatchSupport = true;
                            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /PTZ/1/AdvanceConfig", "");
                        }

                        if (cap.oneClickAlarmTrigger) {
                            curDeviceInfo.isAlarmOutSupport = true;
                            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /System/AlarmoutState", "");
                            ivRightAlarm.setVisibility(View.VISIBLE);
                        }
                    } else if (xml.contains("Channel")) {
                        int tempChannel = intent.getIntExtra("channel", 0);
                        if (tempChannel > 0) {
                            LogUtils.i("cap_log", tempChannel + "LiveOrBackActivity lightCap responseXML: " + httpData);
                            LightCapBean lightCapBean = ModelConverter.convertXml(httpData, LightCapBean.class);
                            // The light capability is merged into the capability already cached
                            // for that channel, and both are stored. mCapCache must already exist
                            // here, unlike the Device branch, which checks it for null.
                            DEV_CAP dev_cap = DeviceCapUtils.convertToDevCap(mCapCache.get(tempChannel), lightCapBean);
                            mCapCache.put(tempChannel, dev_cap);
                            mCapCache.putLightCap(tempChannel, lightCapBean);
                            getCapForNextChannel(tempChannel);
                        }
                    } else if (xml.contains("IrCutFillter")) {
                        int tempChannel = intent.getIntExtra("channel", 0);
                        if (tempChannel > 0) {
                            LogUtils.i("cap_log", tempChannel + "LiveOrBackActivity ircut responseXML: " + httpData);
                            IRCUT ircut = ModelConverter.convertXml(httpData, IRCUT.class);
                            if (ircut != null) {
                                mCapCache.putDoubleIrCutSupport(tempChannel, ircut);
                            }
                            getCapForNextChannel(tempChannel);
                        }
                    } else if (xml.contains("PTZAdvance")) {
                        mPtzAdvance = XmlUtils.parsePtzAdvance2(httpData);
                        // Shaking-head devices never show the watch or cruise bars, even when an
                        // advance config arrives.
                        if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
                            return;
                        }
                        if (mPtzAdvance != null) {
                            // A bar is shown only when enabled and its begin preset does not start
                            // with "0". Bars are never hidden here.
                            if (mPtzAdvance.WatchEnable.equals("true") && !mPtzAdvance.BeginPresetNumForWatch.startsWith("0")) {
                                ptzWatchBar.setVisibility(View.VISIBLE);
                                layout_land_ptz_watch.setVisibility(View.VISIBLE);
                            }

                            if (mPtzAdvance.CruiseEnable.equals("true") && !mPtzAdvance.BeginPresetNumForCruise.startsWith("0")) {
                                ptzCruiseBar.setVisibility(View.VISIBLE);
                                layout_land_ptz_cruise.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (xml.contains("AlarmOutState")) {
                        // "0" means off and any other value means on. Only the portrait alarm icon
                        // is updated.
                        if (XmlUtils.parseAlarmOutState(httpData).State.equalsIgnoreCase("0")) {
                            ivRightAlarm.setSelected(false);
                        } else {
                            ivRightAlarm.setSelected(true);
                        }
                    } else if (xml.contains("PTZConfigChannel")) {
                        String dev_id = intent.getStringExtra("deviceId");
                        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(dev_id);
                        PTZCFG ptzcfg = XmlUtils.parsePTZ(httpData);
                        // An empty speed is ignored. The speed is stored on the shared DeviceInfo
                        // and read later when the PTZ panel opens.
                        if (ptzcfg != null && ptzcfg.Speed.length() > 0) {
                            if (deviceInfo != null) {
                                deviceInfo.isCapPtzGet = true;
                                deviceInfo.ptzSpeed = Integer.parseInt(ptzcfg.Speed);
                            }
                        }
                    } else if (xml.contains("4GCardCfg")) {
                        cfg = XmlUtils.parse4GCARDCFG(httpData);
                        // Signal bands are 0–15 for wifi1, 16–25 for wifi2 and above 25 for wifi3;
                        // for example 20 picks wifi2. A negative or empty value never shows the
                        // icon, and the icon is never hidden here.
                        if (cfg != null && !TextUtils.isEmpty(cfg.SignalVal) && Integer.parseInt(cfg.SignalVal) >= 0) {
                            iv_wifi.setVisibility(View.VISIBLE);
                            if (Integer.parseInt(cfg.SignalVal) <= 15) {
                                iv_wifi.setBackground(getResources().getDrawable(R.drawable.wifi1));
                            } else if (Integer.parseInt(cfg.SignalVal) <= 25) {
                                iv_wifi.setBackground(getResources().getDrawable(R.drawable.wifi2));
                            } else {
                                iv_wifi.setBackground(getResources().getDrawable(R.drawable.wifi3));
                            }
                        }
                    } else if (xml.contains("BaseStatus")) {
                        obs_status = XmlUtils.parseOBSSTATUS(httpData);
                        try {
                            int networkNum = Integer.parseInt(obs_status.NetworkStatus);
                            int storageNum = Integer.parseInt(obs_status.StorageStatus);
                            // obsHasError is 0 for normal and 1 when storage is 0. It is 2 when
                            // network is 1 or more, or storage is 2 or more, and 2 overrides 1.
                            // For example, network 0 and storage 0 gives 1, while network 1 and
                            // storage 0 gives 2. A non-numeric status throws before anything is
                            // set, which leaves the icon as it was.
                            obsHasError = 0;
                            if (storageNum == 0) {
                                obsHasError = 1;
                            }

                            if (networkNum >= 1 || storageNum >= 2) {
                                obsHasError = 2;
                            }
                            if (obsHasError >= 0) {
                                ivObsError.setVisibility(View.VISIBLE);
                                if (obsHasError == 0) {
                                    ivObsError.setBackgroundResource(R.drawable.obs_status_normal);
                                } else if (obsHasError == 1) {
                                    ivObsError.setBackgroundResource(R.drawable.obs_status_idlel);
                                } else {
                                    ivObsError.setBackgroundResource(R.drawable.obs_status_error);
                                }
                            }
                        } catch (Exception e) {

                        }
                    } else if (xml.contains("PeopleDetect")) {
                        people = XmlUtils.parsePeople(httpData);
                        // This only switches the icons on; a disabled people-detect config leaves
                        // them as they are.
                        if (people != null && people.Enable) {
                            ivPeople.setSelected(true);
                            ivPeopleLand.setSelected(true);
                        }
                    }
                    break;
            }
        }
    };
    private GestureDetector.SimpleOnGestureListener onGestureListener;
    /**
     * Asks obsHandler to dismiss with a timeout toast, but only if the dialog is still up when
     * this runs.
     */
    private Runnable exitRunnalbe = new Runnable() {
        @Override
        public void run() {
            if (exitDialog != null && exitDialog.isShowing()) {
                obsHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    private ZFTimeLine.OnTimeSeeklistener onTimeSeeklistener;
    private UpdateCalendarInterface updateCalendarInterface;
    private GestureDetector.SimpleOnGestureListener playBackonGestureListener;
    private RockerView.OnShakeListener onShakeListener;
    private Handler obsHandler;
    private Runnable exitDialogRunn;
    /**
     * controlBarView holds one of these values, or LAYOUT_PLAYBACK + 1 (31) for the playback
     * quality bar. resetControlBarStatus switches on it.
     */
    private static final int LAYOUT_MAIN      = 20;
    private static final int LAYOUT_IRCUT     = 40;
    private static final int LAYOUT_QUALITY   = 10;
    private static final int LAYOUT_PTZ       = 50;
    private static final int LAYOUT_PLAYBACK = 30;

    /**
     * The listeners are built in the constructor, so they exist before any lifecycle callback can
     * use them.
     */
    public LiveOrBackActivity() {
        onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return handlerFlingByNetConn(e1, e2);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap does not change the layout on single-channel devices.
                if (curDeviceInfo.getChannelSize() == 1) {
                    return true;
                }
                if (curSelectedMonitor.monitor.isPTZCap) {//如果当前是ptz设备，不做布局变化
                    return true;
                }

                // An empty DID, or a selection beyond the device's channel count, refuses the
                // layout switch.
                if (curSelectedMonitor.getDid().length() <= 0 || channelCurSelected > curSelectedMonitor.getChannelSize() - 1) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.channel_list_null));
                    return true;
                }

                // initMode decides which grid a double tap returns to. The capability cache is
                // keyed by 1-based channel, hence channelCurSelected + 1.
                if (initMode == ChannelType.FOUR) {
                    if (channelType == ChannelType.ONE) {
                        viewFourChannel();
                    } else {
                        viewOneChannel();
                        if (mCapCache != null) {
                            showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                        }
                    }
                } else if (initMode == ChannelType.NINE) {
                    if (channelType == ChannelType.ONE) {
                        viewNineChannel();
                    } else {
                        viewOneChannelbyInitMode();
                        if (mCapCache != null) {
                            showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                        }
                    }
                } else if (initMode == ChannelType.HEX) {
                    if (channelType == ChannelType.ONE) {
                        viewHexChannel();
                    } else {
                        viewOneChannelbyInitMode();
                        if (mCapCache != null) {
                            showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                        }
                    }
                }
                reQueryQuality();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The four-channel layout picks monitors with cutMonitor; the other layouts use
                // cutMonitorByInitMode.
                if (channelType == ChannelType.FOUR) {
                    cutMonitor(channelCurSelected);
                } else {
                    cutMonitorByInitMode(channelCurSelected);
                }
                if (channelType != ChannelType.ONE) {
                    if (mCapCache != null) {
                        showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                    }
                }

                reQueryQuality();
                hideOrShowLandscape();
                // The IR-cut bar (40) closes when the tap selects a monitor other than the one
                // whose IR-cut was being changed.
                if (controlBarView == LAYOUT_IRCUT && curSelectedMonitor.getPosition() != preIrcutMonitorPositon) {
                    resetIrcutTv(0x00);
                    controlBarView = LAYOUT_MAIN;
                    resetControlBarStatus();
                }
                return true;
            }
        };

        onTimeSeeklistener = new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long timeLong, boolean scrollEnd) {

                // scrollEnd true only updates the time label; seeking happens in the other branch.
                if (scrollEnd) {
                    if (fullScreen) {
                        if (mPlaybackTimeLand.getVisibility() != View.VISIBLE) {
                            mPlaybackTimeLand.setVisibility(View.VISIBLE);
                        }
                        mPlaybackTimeLand.setText(TimeUtils.long2String(timeLong));
                    } else {
                        if (mPlaybackTime.getVisibility() != View.VISIBLE) {
                            mPlaybackTime.setVisibility(View.VISIBLE);
                        }
                        mPlaybackTime.setText(TimeUtils.long2String(timeLong));
                    }
                } else {
                    if (isObsPlayback) {
                        // OBS seeking is ignored until obsEnableSeek is set.
                        if (!obsEnableSeek) {
                            return;
                        }
                        isOpenSeek = true;
                        LogUtils.i("live_", "updatePlay..scroll obs..");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeLong);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int day = calendar.get(Calendar.DATE);
                        int hour = LiveOrBackActivity.this.calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = LiveOrBackActivity.this.calendar.get(Calendar.MINUTE);
                        int second = LiveOrBackActivity.this.calendar.get(Calendar.SECOND);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
                        // The seek target is timeLong formatted as "yyyyMMdd HHmmss" in the
                        // default locale. The search window runs from 000000 to 240000 of the same
                        // day.
                        String timeBtyStr = simpleDateFormat.format(new Date(timeLong));
                        String timeStr = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d", year, month, day, hour, minute, second);
                        String startStr = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", year, month, day);
                        String lastrStr = String.format(Locale.ENGLISH, "%04d%02d%02d 240000", year, month, day);
                        DevicesManage.getInstance().obsGetIFrameByTime(obsDevID, obsDevChannel, "0",
                                timeBtyStr, startStr, lastrStr, userId, new ObsRetListener() {
                                    @Override
                                    public void retObsFile(OBS_FILE obs_file) {
                                        // With no file returned, the seek flag is released so the
                                        // next drag can seek again.
                                        if (obs_file == null) {
                                            isOpenSeek = false;
                                            return;
                                        }
                                        // Scroll-driven seeks are held off for 1 s while the new
                                        // position loads.
                                        canScrollByObsSeek = false;
                                        handler.sendEmptyMessageDelayed(OBS_CAN_SCROLL, 1000);
                                        DevicesManage.getInstance().obsSeekPrepare();
                                        String did = getDidNumber(curDeviceInfo.getDid());
                                        LogUtils.e("liveview_", "key:" + did);
                                        int ret = DevicesManage.getInstance().obsPlaybackPrepare(obsDevChannel, did);
                                        // Playback restarts only when prepare returns 0; any other
                                        // value leaves isOpenSeek set.
                                        if (ret == 0) {
                                            DevicesManage.getInstance().obsSeekPlaybackStart();
                                            isOpenSeek = false;
                                        }
                                    }

                                    @Override
                                    public void retObsRecordList(List<RecordListVO> recordListVOList) {

                                    }

                                    @Override
                                    public void getInfoByMonth(String s) {

                                    }
                                });
                    } else {
                        // Seeking is ignored while device playback is paused.
                        if (MEDIA_STATE_PAUSED == mediaCurState) {
                            return;
                        }
                        isOpenSeek = true;
                        seekTimeCount = 1;
                        String timeStr = TimeUtils.formatP6SToString(timeLong);
                        // Single-channel devices are unpaused before the seek is sent.
                        if (curDeviceInfo.getChannelSize() == 1) {
                            DevicesManage.getInstance().playbackPause(curDeviceInfo.getDid(), "false");
                        }
                        DevicesManage.getInstance().playbackSeek(curDeviceInfo.getDid(), timeStr);
                        mPlaybackTime.setVisibility(View.GONE);
                        mPlaybackTimeLand.setVisibility(View.GONE);
                        // 220 shows the wait dialog with a 15 s timeout, which RET_PLAYBACK_START
                        // cancels.
                        handler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
                    }

                }

            }
        };

        updateCalendarInterface = new UpdateCalendarInterface() {
            @Override
            public void updateCalendar(int year, int month) {
                currentYear = year;
                currentMonth = month;
                // A month change clears the selected day and the day marks before the new query;
                // the reply refills the marks.
                currentDay = 0;
                calendarView.mRecordTimeInfo.nDayBits.clear();
                calendarView.updateCalendar();
                if (isObsPlayback) {
                    Calendar calendar = Calendar.getInstance();
                    // The OBS query takes "year-MM" with a two-digit month, so month 3 becomes
                    // "03", together with the device's default time-zone ID.
                    String month1 = String.format("%02d", currentMonth);
                    TimeZone timeZone = calendar.getTimeZone();
                    obsGetRecordInfoByMonth(currentYear + "-" + month1, timeZone.getID(), obsDevID, obsDevChannel, null, "0");
                } else {
                    searchRecordMonth(currentYear, currentMonth);
                }
            }

            @Override
            public void selectDay(int year, int month, int day, boolean isLoading) {
                currentDay = day;
            }
        };

        playBackonGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // toggle the landscape playback controls
                int visibility = View.GONE;
                // A single tap toggles all landscape playback controls together, based on the
                // bar's current state.
                if (mPlaybackBarLand.getVisibility() == View.GONE) {
                    visibility = View.VISIBLE;
                }
                mPlaybackBarLand.setVisibility(visibility);
                backScreenLand.setVisibility(visibility);
                mImgPlayBackSoundLand.setVisibility(visibility);
                mllPlayLand.setVisibility(visibility);
                return super.onSingleTapUp(e);
            }
        };

        onShakeListener = new RockerView.OnShakeListener() {
            @Override
            public void direction(RockerView.Direction direction) {
                // Joystick directions are handed to getDirection; start and finish are ignored.
                getDirection(direction);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }
        };

        obsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TIME_OUT:
                        exitDialog.dismiss();
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.request_timeout));
                        break;
                    // 603, 604 and 605 all open ObsWebViewActivity for this device and close this
                    // one. 603 does so only when an OBS token is present, though it dismisses the
                    // dialog either way.
                    case 605:
                        exitDialog.dismiss();
                        Intent intent1 = new Intent(LiveOrBackActivity.this, ObsWebViewActivity.class);
                        intent1.putExtra("did", curDeviceInfo.getDid());
                        startActivity(intent1);
                        finish();
                        break;
                    case 604:
                        exitDialog.dismiss();
                        Intent intent = new Intent(LiveOrBackActivity.this, ObsWebViewActivity.class);
                        intent.putExtra("did", curDeviceInfo.getDid());
                        startActivity(intent);
                        finish();
                        break;
                    case 603:
                        exitDialog.dismiss();
                        if (ObsOkhttpManager.token.length() > 0) {
                            Intent intent2 = new Intent(LiveOrBackActivity.this, ObsWebViewActivity.class);
                            intent2.putExtra("did", curDeviceInfo.getDid());
                            startActivity(intent2);
                            finish();
                        }
                        break;

                    case 602:
                        String s = (String) msg.obj;
                        // The user id is stored under "<username>_userId"; -1 is used when it is
                        // absent.
                        long nUserId = session.getLong(session.getString("username", "") + "_userId", -1);
                        ObsServerApi.obsGetStoreChannel(curDeviceInfo.getDid(), nUserId, s, 1, obsHandler);
                        break;
                    case 606:
                        // Turns the OBS server off and records each stop time whose flag is set. A
                        // stop time whose flag is absent keeps its previous value.
                        obsServerEnable = false;
                        Bundle data = msg.getData();
                        if (data != null) {
                            if (data.getBoolean("sale", false)) {
                                saleStopTime = data.getString("sale_time", "");
                            }

                            if (data.getBoolean("indexes", false)) {
                                indexesStopTime = data.getString("indexes_time", "");
                            }

                            if (data.getBoolean("store", false)) {
                                storeStopTime = data.getString("store_time", "");
                            }
                        }

                        break;
                    case 607:
                        obsServerEnable = true;
                        break;
                }

            }
        };

        // Same timeout check as exitRunnalbe, but it goes through the main handler's 100.
        exitDialogRunn = new Runnable() {
            @Override
            public void run() {
                if (exitDialog != null && exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        };
    }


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
                        handler.sendEmptyMessage(UPDATE_DEV_STATUS);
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

    /**
     * Builds the capability cache sized to the device's channel count, then asks for capabilities
     * and IR-cut settings. Channel numbers sent to the device are 1-based (i + 1), and the cache
     * is later read with channelCurSelected + 1 for the same reason.
     */
    private void initDeviceCaps() {
        mCapCache = new CapCacheForLive(curDeviceInfo.getChannelSize());
        if (curDeviceInfo.getChannelSize() > 1) {
            for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
                CmdSystem.getDeviceCap(curDeviceInfo.getDid(), i + 1, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
                CmdImages.getIrcutFilter(curDeviceInfo.getDid(), i + 1, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
            }
        } else {
            // A single-channel device gets the capability request without a channel number, but
            // the IR-cut request still names channel 1.
            CmdSystem.getDeviceCap(curDeviceInfo.getDid(), "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
            CmdImages.getIrcutFilter(curDeviceInfo.getDid(), 1, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        }
    }

    /**
     * The user id is stored under "<username>_userId"; -1 means none is stored, and then no
     * request is sent. With no deviceId yet, it is first looked up from the did. Otherwise the
     * storage channel is fetched with it.
     */
    private void checkObs() {
        String username = session.getString("username", "");
        long userId = session.getLong(username + "_userId", -1);
        if (curDeviceInfo.deviceId == null || curDeviceInfo.deviceId.length() == 0) {
            if (userId > -1) {
                ObsServerApi.getDevIdByMac(userId, curDeviceInfo.getDid(), "", obsHandler);
            }
        } else {
            if (userId > -1) {
                ObsServerApi.obsGetStoreChannel(curDeviceInfo.getDid(), userId, curDeviceInfo.deviceId, 1, obsHandler);
            }
        }
    }

    private void initViewFragments() {
        liveChooseFragment = new LiveChooseFragment();
        playBackChooseFragment = new PlayBackChooseFragment();
    }

    /**
     * On API 19 and later the status bar turns translucent, and a view of status-bar height is
     * pinned to the top of the decor view so the title colour shows behind it. Below 19 nothing
     * changes.
     */
    private final void setTitleColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorViewGroup = (ViewGroup) window.getDecorView();
            statusBarView = new View(window.getContext());
            int statusBarHeight = BaseActivity.getStatusBarHeight(window.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.liveview_title_bg));
            decorViewGroup.addView(statusBarView);

        }
    }

    private void initMonitor() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);

        int deviceSize = selectedDevices.size();

        // With nothing selected, the grid gets 4 empty slots (did "", channel -1) so the touch and
        // swipe code always has entries to index.
        if (deviceSize == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Rounds the slot count up to a whole number of 4-grids. For example 5 devices give (1
            // + 1) * 4 = 8 slots, 8 give 8, and 1 gives 4. Slots past the selection are padded
            // with empty entries.
            channelTotal = (deviceSize / 4 + (deviceSize % 4 == 0 ? 0 : 1)) * 4;

            devices.addAll(selectedDevices);
            for (int i = deviceSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }

        List<Monitor> monitorList = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        // Monitors are attached only when one came back per slot. totalDevices gets them only for
        // indices it actually has.
        if (monitorList.size() == devices.size()) {
            int totalSize = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
                if (i < totalSize) {
                    totalDevices.get(i).monitor = monitorList.get(i);
                }
            }
        }

        touchOperateListener(monitorList);

        // Records that the grid was built as a 4-grid. Swipes in single view use this to choose
        // between doSingleResult and doSingleResultByInitMode.
        initMode = ChannelType.FOUR;

        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

    }

    private void modeChange(ChannelType channeltype) {
        if (channeltype == ChannelType.ONE) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1_stay);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16);

            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1_stay);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16);
        } else if (channeltype == ChannelType.FOUR) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4_stay);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16);

            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4_stay);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16);
        } else if (channeltype == ChannelType.NINE) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9_stay);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16);

            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9_stay);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16);
        } else if (channeltype == ChannelType.HEX) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16_stay);

            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16_stay);
        }
    }

    private void touchOperateListener(List<Monitor> monitorList) {

        for (Monitor monitor : monitorList) {
            // Zoom is turned off on every monitor.
            monitor.support_zoom = false;
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    // While recording, touches are consumed and the selected channel cannot
                    // change.
                    if (isRecording) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.record_ing).toString());
                        return true;
                    }

                    channelOldSelected = channelCurSelected;
                    // monitor views carry ids starting at 14000, one per channel
                    channelCurSelected = v.getId() - MonitorView.MONITOR_ID;
                    codeRateUpdateTime = 10;
                    if (channelOldSelected != channelCurSelected) {
                        isChannelChange = true;
                    }

                    // channelCurSelected indexes devices directly, so devices must hold at least
                    // channelTotal entries.
                    if (devices.size() > 0) {
                        curSelectedMonitor = devices.get(channelCurSelected);
                    }

                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }


    private void reQueryQuality() {
        if (curSelectedMonitor.isPlaying()) {
            resetImageQuality(curSelectedMonitor.getQuality());
        }
    }

    private final boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        // Flings are handled only when the renderer's m_rate is 0 and one of the attr3 or network
        // conditions holds. attr3 reaches parseInt only after the empty and "null" checks, so any
        // other value must be an integer.
        if ((curSelectedMonitor.monitor.glRenderer.m_rate == 0)
                && (TextUtils.isEmpty(curDeviceInfo.getAttr3())
                || NetworkUtils.getWifiName(this).contains("ZWAP")
                || "null".equals(curDeviceInfo.getAttr3())
                || Integer.parseInt(curDeviceInfo.getAttr3()) <= 0 || list.contains("3"))) {

            float fu = e2.getX() - e1.getX();
            // Cameras without PTZ on a multi-channel device page through channels. Everything else
            // turns the fling into a PTZ move.
            if ((!curSelectedMonitor.monitor.isPTZCap)
                    && (curDeviceInfo.getChannelSize() != 1)) {

                if (curDeviceInfo.getChannelSize() == 1) {
                    return true;
                }
                // A swipe to the right of more than 20 px goes to the previous channel or page
                // (direction 0). A swipe left goes to the next one (direction 1).
                if (fu > FLING_MIN_DISTANCE) {
                    if (channelType == ChannelType.ONE) {
                        if (initMode == ChannelType.FOUR)
                            doSingleResult(RIGHT_SLIP);
                        else {
                            doSingleResultByInitMode(RIGHT_SLIP);
                        }

                    } else if (channelType == ChannelType.FOUR) {
                        doMoreResult(RIGHT_SLIP);
                    } else if (channelType == ChannelType.NINE) {
                        doMoreResultByNine(RIGHT_SLIP);
                    } else {
                        doMoreResultByHex(RIGHT_SLIP);
                    }

                    return true;
                } else if (fu < -FLING_MIN_DISTANCE) {
                    if (channelType == ChannelType.ONE) {
                        // In single view, moving forward stops at an empty slot or at the last
                        // channel of the current device.
                        if (curSelectedMonitor.getDid().length() != 0 && channelCurSelected != (curSelectedMonitor.getChannelSize() - 1)) {
                            if (initMode == ChannelType.FOUR)
                                doSingleResult(LEFT_SLIP);
                            else {
                                doSingleResultByInitMode(LEFT_SLIP);
                            }
                        }

                    } else if (channelType == ChannelType.FOUR) {
                        doMoreResult(LEFT_SLIP);
                    } else if (channelType == ChannelType.NINE) {
                        doMoreResultByNine(LEFT_SLIP);
                    } else {
                        doMoreResultByHex(LEFT_SLIP);
                    }

                    return true;
                }
            } else {
                // Only the dominant axis moves the camera. Equal horizontal and vertical distances
                // send no command.
                float fuy = e2.getY() - e1.getY();

                float absDy = Math.abs(fuy);
                float absDx = Math.abs(fu);

                if (fu > FLING_MIN_DISTANCE && absDx > absDy) {
                    ptzAuto("right");
                } else if (fu < -FLING_MIN_DISTANCE && absDx > absDy) {
                    ptzAuto("left");
                }

                if (fuy > FLING_MIN_DISTANCE && absDy > absDx) {
                    ptzAuto("down");
                } else if (fuy < -FLING_MIN_DISTANCE && absDy > absDx) {
                    ptzAuto("up");
                }

            }
        }
        // Flings are always reported as consumed, even when nothing happened.
        return true;
    }

    /**
     * Steps one channel in single view. At either end the index is clamped back and the view is
     * left unchanged.
     */
    private void doSingleResultByInitMode(int direction) {
        codeRateUpdateTime = 10;
        switch (direction) {
            case RIGHT_SLIP:
                channelCurSelected--;
                if (channelCurSelected < 0) {
                    channelCurSelected = 0;
                    return;
                }
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));

                if (initMode == ChannelType.NINE) {
                    // The stream is re-targeted only when there are more slots than one 9-grid
                    // page holds.
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                } else if (initMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }
                break;
            case LEFT_SLIP:
                channelCurSelected++;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    return;
                }
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                if (initMode == ChannelType.NINE) {
                    if (devices.size() > 9) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                } else if (initMode == ChannelType.HEX) {
                    if (devices.size() > 16) {
                        curChannelStreamByOnes();
                    }
                    viewOneChannelbyInitMode();
                }
                break;
            default:
                break;
        }
    }

    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        if (initMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal);
        } else if (initMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal);
        }

        // The page indicator counts the device's own channels for a real device, and all slots for
        // an empty one.
        int size = channelTotal;
        if (curSelectedMonitor.getDid().length() > 0) {
            size = curSelectedMonitor.getChannelSize();
        }
        indicatorsView.setPageInfo(channelCurSelected, size);
        indicatorsViewLand.setPageInfo(channelCurSelected, size);
    }

    private void cutMonitorByInitMode(int channel) {
        if (initMode == ChannelType.NINE) {
            monitorView.isSelectedChannelByNine(channel);
        } else if (initMode == ChannelType.HEX) {
            monitorView.isSelectedChannelByHex(channel);
        }

        // move the audio stream to the newly selected channel
        isChannelChange = true;
        // channelSupportAudio holds the slot whose audio stream is open. The flag is forced true
        // just above, so audio follows every selection while audio is supported. The bounds check
        // keeps the close call from indexing past devices.
        if (isSupportAudio) {
            if (isChannelChange) {
                if (channelSupportAudio < devices.size()) {
                    DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));
                    DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                }
                channelSupportAudio = channelCurSelected;
            }
        }
        // Cleared so the next touch compares against a fresh state.
        isChannelChange = false;
    }

    private void doMoreResultByNine(int direction) {
        // Page index within the 9-grid. For example channel 11 is on page 1, and a swipe back
        // lands on channel 2, keeping the same cell position.
        int btn = channelCurSelected / 9;
        codeRateUpdateTime = 10;
        switch (direction) {
            case RIGHT_SLIP:
                btn--;
                if (btn < 0) {
                    return;
                }
                channelCurSelected = channelCurSelected - 9;
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                viewNineChannel();
                //start the cmd
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            case LEFT_SLIP:
                btn++;
                // The page count is channelTotal / 9, rounded down. With 16 slots that is 1, so
                // only page 0 can be reached.
                if (btn >= channelTotal / 9) {
                    return;
                }
                channelCurSelected = channelCurSelected + 9;
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                viewNineChannel();
                //start the cmd
                if (devices.size() > 9) {
                    curChannelStreamByOnes(9);
                }
                break;
            default:
                break;
        }
    }

    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        monitorView.viewMoreByNine(channelCurSelected, channelTotal, isReopen);
        // Pages are counted as channelTotal / 9. Slots past the last full page of nine are not
        // counted.
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);

    }

    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        monitorView.viewMoreByHex(channelCurSelected, channelTotal, isReopen);
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }

    private void doMoreResultByHex(int direction) {
        // Same paging with 16 per page. With 32 slots, channel 20 is on page 1, and a swipe back
        // goes to channel 4.
        int btn = channelCurSelected / 16;
        codeRateUpdateTime = 10;
        switch (direction) {
            case RIGHT_SLIP:
                btn--;
                if (btn < 0) {
                    return;
                }
                channelCurSelected = channelCurSelected - 16;
                viewHexChannel();
                //start the cmd
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
            case LEFT_SLIP:
                btn++;
                if (btn >= channelTotal / 16) {
                    return;
                }
                channelCurSelected = channelCurSelected + 16;
                viewHexChannel();
                //start the cmd
                if (devices.size() > 16) {
                    curChannelStreamByOnes(16);
                }
                break;
            default:
                break;
        }
    }

    private void ptzAuto(String direction) {
        // Empty padding slots have an empty did, so PTZ on them does nothing.
        MonitorInfo curSelectedMonitorNew = devices.get(channelCurSelected);

        if (curSelectedMonitorNew == null) {
            ToastUtil.showToast(this, getText(R.string.ple_select_channel).toString());
            return;
        }
        String did = curSelectedMonitorNew.getDid();

        if (TextUtils.isEmpty(did)) {
            return;
        }

        // The preferences are loaded here if this runs before session was set.
        if (session == null) {
            session = PreferenceManager.getDefaultSharedPreferences(this);
        }

        // A nonzero ptzSpeedCgi takes priority. Otherwise the stored "ptz_speed" is used, with 9
        // as the default. Channel and speed are passed as strings.
        DevicesManage.getInstance().ptzNormal(did, Integer.toString(curSelectedMonitorNew.getChannel()), direction, (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", null);
    }

    private void doSingleResult(int direction) {
        codeRateUpdateTime = 10;
        switch (direction) {
            case RIGHT_SLIP:
                channelCurSelected--;
                if (channelCurSelected < 0) {
                    channelCurSelected = 0;
                    return;
                }
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                // The stream is switched before the single view is shown for the new channel.
                curChannelStreamByOnes();
                viewOneChannel();
                break;
            case LEFT_SLIP:
                channelCurSelected++;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    return;
                }
                if (mCapCache != null)
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                curChannelStreamByOnes();
                viewOneChannel();
                break;
            default:
                break;
        }
    }


    /**
     * 翻页：0 上一页，1 下一页
     * @param doMore
     */
    private void doMoreResult(int doMore) {
        // Paging here always uses 4 slots per page, whatever initMode is. codeRateUpdateTime is
        // set even when the move is refused.
        int curPage = channelCurSelected/4;
        codeRateUpdateTime = 10;
        int method = doMore;
        switch (method) {
            case RIGHT_SLIP: // previous
                if ((--curPage) < 0) {
                    return;
                }
                // Moving by 4 keeps the same slot within the page. For example, 5 becomes 1.
                channelCurSelected -= 4;
                if (mCapCache != null){
                    // Passes the new index plus one, not the index itself.
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected+1));
                }
                // 前一页，返回四宫格
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;
            case LEFT_SLIP: // next
                // The last page is channelTotal/4 - 1, and integer division drops a partial page.
                // For example, channelTotal 16 allows pages 0 to 3, and channelTotal 6 allows only
                // page 0.
                if ((curPage+1) >= (channelTotal/4)) {
                    return;
                }
                channelCurSelected += 4;
                if (mCapCache != null){
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected+1));
                }
                // 下一页，返回四宫格
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;
        }

    }

    private void viewFourChannel() {
        // modeChange runs only on an actual switch into FOUR. Staying in FOUR just repositions.
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        // curSelectedMonitor must be set before cutMonitor, because cutMonitor opens audio on it.
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewMore(channelCurSelected, channelTotal, isReopen);
        indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);
    }

    private void viewOneChannel() {
        channelType = ChannelType.ONE;
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewSingle(channelCurSelected, channelTotal);
        modeChange(ChannelType.ONE);
        int total = channelTotal;
        if (curSelectedMonitor.getDid().length() > 0) {
            total = curSelectedMonitor.getChannelSize();
        }
        // In single view the indicator counts channels rather than pages. Its total is the
        // device's own channel count when its did is non-empty, else channelTotal.
        indicatorsView.setPageInfo(channelCurSelected, total);
        indicatorsViewLand.setPageInfo(channelCurSelected, total);
    }

    /**
     * Expects curSelectedMonitor to already be the monitor at position.
     */
    private void cutMonitor(int position) {
        monitorView.isSelectedChannel(position);
        isChannelChange = true;
        // isChannelChange is always true at this point, so only isSupportAudio decides. Audio
        // moves from the entry at channelSupportAudio to curSelectedMonitor.
        if (isSupportAudio && isChannelChange) {
            if (channelSupportAudio < devices.size()) {
                DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));
                DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            }
            // Updated whenever audio is supported, even if the bounds check skipped the switch.
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }

    /**
     * 按给定的每页通道数，开启当前页通道的视频流，关闭不在当前页的通道
     * @param option
     */
    private void curChannelStreamByOnes(int option) {
        // Works out the page that holds channelCurSelected, using option slots per page. The range
        // is [page*option, min((page+1)*option, devices.size())). For example, channelCurSelected
        // 5 with option 4 gives page 1 and positions 4 to 7. option must not be zero. If
        // initMode is ONE or null, no stream changes, but quality is still re-queried.
        if(initMode == ChannelType.NINE){
            int page = channelCurSelected / option;
            int size = devices.size();
            int end = (page + 1) * option ;
            int start = page * option;
            if (size <= end) {
                end = devices.size();
            }
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            // Only the difference with playDevices is acted on. Pages that share channels leave
            // those streams running, and a channel is never opened twice.
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            // Closing runs before opening, so the 100 ms pause in closeAutoPlayByFling comes
            // between the two.
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }else if(initMode == ChannelType.FOUR){
            int page = channelCurSelected / option;
            int size = devices.size();
            int end = (page + 1) * option ;
            if (size <= end) {
                end = devices.size();
            }
            int start = page * option;
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        else if(initMode == ChannelType.HEX){
            int page = channelCurSelected / option;
            int size = devices.size();
            int end = (page + 1) * option ;
            if (size <= end) {
                end = devices.size();
            }
            int start = page * option;
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    /**
     * 按 initMode 对应的宫格大小，开启当前页通道的视频流，关闭不在当前页的通道
     * playDevices: 已开启视频流的通道
     */
    private void curChannelStreamByOnes() {
        // Same diff as the overload above, but the page size follows initMode: 9 for NINE, 4 for
        // FOUR, 16 for HEX. For example, channelCurSelected 10 in HEX mode covers positions 0 to
        // 15, clamped to devices.size().
        if (initMode == ChannelType.NINE) {
            int page = channelCurSelected / 9;
            int size = devices.size();
            int end = (page + 1) * 9 ;
            int start = page * 9;
            if (size <= end) {
                end = devices.size();
            }
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                // Entries with an empty did are never added, so they are never opened or tracked
                // in playDevices.
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }else if (initMode == ChannelType.FOUR) {
            int page = channelCurSelected / 4;
            int size = devices.size();
            int end = (page + 1) * 4 ;
            int start = page * 4;
            if (size <= end) {
                end = devices.size();
            }
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        else if (initMode == ChannelType.HEX) {
            int page = channelCurSelected / 16;
            int size = devices.size();
            int end = (page + 1) * 16 ;
            int start = page * 16;
            if (size <= end) {
                end = devices.size();
            }
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    /**
     * Groups monitors into ChannelVO entries. A monitor whose entry equals one already in the list
     * adds its channel to that entry, so each entry gets a single open pass.
     */
    private void startAutoPlayByFling(List<MonitorInfo> monitors) {
        List<ChannelVO> list = new ArrayList<>(1);
        // 统筹 did、index
        for (MonitorInfo monitor : monitors) {
            ChannelVO channelVO = new ChannelVO();
            String did = monitor.getDid();
            DeviceInfo deviceInfo = monitor.getDeviceInfo();
            int channel = monitor.monitor.getMchannel();
            channelVO.did = did;
            channelVO.size = deviceInfo.getChannelSize();
            channelVO.name = deviceInfo.getNickName();
            channelVO.channels.add(channel);
            channelVO.isMask = deviceInfo.isOpenMask();
            if(list.contains(channelVO)){
                ChannelVO oldVal = list.get(list.indexOf(channelVO));
                oldVal.channels.add(channel);
            }else {
                list.add(channelVO);
            }
        }
        // 统一发送切换命令
        for (ChannelVO channelVO : list) {
            String channel = "0";
            // Single-channel devices always use channel "0". Multi-channel devices get a mask
            // string built from every grouped channel.
            if (channelVO.size > 1) {           // 多通道设备
                channel = getChannel(channelVO.channels, channelVO.size);
            }
            // A masked device gets one open call carrying the whole mask. Otherwise each channel
            // is opened on its own by its index.
            if(channelVO.isMask){
                openVideoStream(channelVO.did, channel);
            }else{
                for(Integer i : channelVO.channels){
                    openVideoStream(channelVO.did, Integer.toString(i));
                }
            }
        }
        // 1、注册码流监听
        for (MonitorInfo monitor: monitors) {
            Monitor mon = monitor.monitor;
            String did = mon.getDID();
            if (mon != null && !TextUtils.isEmpty(did)) {
                DevicesManage.getInstance().regAVListener(did, mon.getMchannel(), mon);
            }
        }
        // 2、重置绘图板
        for (MonitorInfo monitor: monitors) {
            int position = monitor.getPosition();
            // 设置播放状态
            monitor.setPlaying(true);
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, position);
        }
    }

    /**
     * Mirrors startAutoPlayByFling. It closes by mask or per channel, unregisters listeners, drops
     * m_yuvDatas, hides both overlays and clears the title.
     */
    private void closeAutoPlayByFling(List<MonitorInfo> monitors) {
        List<ChannelVO> list = new ArrayList<>(1);
        for (MonitorInfo monitor : monitors) {
            ChannelVO channelVO = new ChannelVO();
            String did = monitor.getDid();
            DeviceInfo deviceInfo = monitor.getDeviceInfo();
            int channel = monitor.monitor.getMchannel();
            channelVO.did = did;
            channelVO.size = deviceInfo.getChannelSize();
            channelVO.name = deviceInfo.getNickName();
            channelVO.channels.add(channel);
            channelVO.isMask = deviceInfo.isOpenMask();
            if(list.contains(channelVO)){
                ChannelVO oldVal = list.get(list.indexOf(channelVO));
                oldVal.channels.add(channel);
            }else {
                list.add(channelVO);
            }
        }
        for (ChannelVO channelVO : list) {
            String channel = "0";
            if (channelVO.size > 1) {           // 多通道设备
                channel = getChannel(channelVO.channels, channelVO.size);
            }
            if(channelVO.isMask) {
                DevicesManage.getInstance().closeVideoStream(channelVO.did, channel);
            }else{
                for(Integer i : channelVO.channels) {
                    DevicesManage.getInstance().closeVideoStream(channelVO.did, Integer.toString(i));
                }
            }
        }
        // 1、注销码流监听
        for (MonitorInfo monitor: monitors) {
            Monitor mon = monitor.monitor;
            if (mon != null && !TextUtils.isEmpty(mon.getDID())) {
                DevicesManage.getInstance().unregAVListener(mon.getDID(), mon.getMchannel(), mon);
                mon.m_yuvDatas = null;
            }
        }
        // 2、重置绘图板
        for (MonitorInfo monitor: monitors) {
            int position = monitor.getPosition();
            // 设置标题、状态
            monitor.setPlaying(false);
            monitor.isOffLine = false;
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, position);
            monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, position);
            monitorView.setTextTitle(position, "");
        }

        // Blocks the calling thread for 100 ms after every close batch.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void reQueryQualityByFling() {
        // channelCurSelected must be a valid index into devices. The quality buttons change only
        // if that monitor is playing.
        MonitorInfo curMonitor = devices.get(channelCurSelected);
        if(curMonitor.isPlaying()){
            int quality = curMonitor.getQuality();
            resetImageQuality(quality);
        }
    }

    private void resetImageQuality(int state) {
        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        int white = Color.WHITE;
        // Values 0 to 5 highlight the middle button and 6 highlights the high button. Any other
        // value leaves the colours as they were. The low button is never highlighted here.
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                lowQuality.setTextColor(white);
                midQuality.setTextColor(colorPrimary);
                highQuality.setTextColor(white);
                lowQualityLand.setTextColor(white);
                midQualityLand.setTextColor(colorPrimary);
                highQualityLand.setTextColor(white);
                break;
            case 6:// 高清
                lowQuality.setTextColor(white);
                midQuality.setTextColor(white);
                highQuality.setTextColor(colorPrimary);
                lowQualityLand.setTextColor(white);
                midQualityLand.setTextColor(white);
                highQualityLand.setTextColor(colorPrimary);
                break;
        }
    }

    private void resetPlaybackImageQuality(String type){
        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        int white = Color.WHITE;
        // Only "sub", ignoring case, highlights the middle button. Any other value, including
        // null, highlights the high button.
        if("sub".equalsIgnoreCase(type)){
            midPlaybackQuality.setTextColor(colorPrimary);
            highPlaybackQuality.setTextColor(white);
        }else {
            midPlaybackQuality.setTextColor(white);
            highPlaybackQuality.setTextColor(colorPrimary);
        }
    }

    /**
     * Builds a channel mask: "mask" followed by one digit per channel index from 0 to size-1, "1"
     * if that index is in channels and "0" otherwise. For example, channels [0, 2] with size 4
     * give "mask1010". The capacity of size + 4 covers the four-letter prefix.
     */
    private static final String getChannel(List<Integer> channels, int size) {
        StringBuilder builder = new StringBuilder(size  + 4);
        builder.append("mask");
        for (int i = 0; i < size; i++) {
            if (channels.contains(Integer.valueOf(i)))
                builder.append("1");
            else
                builder.append("0");
        }
        return builder.toString();
    }

    private void openVideoStream(final String did, final String channel) {
        // Every stream opened through this method requests QUALITY_MAX.
        DevicesManage.getInstance().openVideoStream(did, channel, QUALITY_MAX, null);
    }

    public static final boolean isScreenOriatationPortrait(Context context) {
        // Returns true only for portrait. Landscape and undefined orientations give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

	@Override
	public void onClick(View v) {

		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.tv_ircut_intelli:
			case R.id.land_tv_ircut_intelli:
				preIrcutMode = ircut.Mode;
				if (isSoftLight()){
					ircut.Mode = "variablewhitelight";
				}else {
					ircut.Mode = "intelligent";
				}
				resetIrcutTv(2);
				setIrcut();
				break;
			case R.id.tv_ircut_normal:
			case R.id.land_tv_ircut_normal:
				preIrcutMode = ircut.Mode;
				if (isSoftLight()){
					ircut.Mode = "intelligent";
				}else {
					ircut.Mode = "passivity";
				}
				resetIrcutTv(0);
				setIrcut();
				break;
			case R.id.tv_ircut_color:
			case R.id.land_tv_ircut_color:
				preIrcutMode = ircut.Mode;
				if (isSoftLight()){
					ircut.Mode = "variableinfraredlight";
				}else {
					ircut.Mode = "color";
				}
				resetIrcutTv(1);
				setIrcut();
				break;
			case R.id.iv_left_back:
				finish();
				break;
			case R.id.liveview_mirror_iv:
			case R.id.liveview_mirror_iv_land:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.image_rotate));
				exitDialog.show();
				handler.removeCallbacks(exitDialogRunn);
				handler.postDelayed(exitDialogRunn, 10000);
				if (!ivMirror.isSelected() && !ivMirrorLand.isSelected()) {
					DevicesManage.getInstance().setMirrorMode(curDeviceInfo.getDid(), "0", "center");
				} else {
					DevicesManage.getInstance().setMirrorMode(curDeviceInfo.getDid(), "0", "disable");
				}
				break;
			case R.id.liveview_people_iv:
			case R.id.liveview_people_iv_land:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (people == null) return;

				if (!ivPeople.isSelected() && !ivPeopleLand.isSelected()) {
					people.Enable = true;
				} else {
					people.Enable = false;
				}
				exitDialog.show();
				handler.removeCallbacks(exitDialogRunn);
				handler.postDelayed(exitDialogRunn, 10000);
				String cmd = "PUT /Pictures/1/PeopleDetect\r\n\r\n" + PutXMLString.getPeopleXml(people);
				DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), cmd, "");
				break;
			case R.id.tv_quality_mid:
			case R.id.land_tv_quality_mid:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (curSelectedMonitor.getQuality() == 1) {
					return;
				}
				setImageQuality(0);
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
				break;
			case R.id.tv_quality_low:
			case R.id.land_tv_quality_low:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (curSelectedMonitor.getQuality() == 5) {
					return;
				}
				setImageQuality(5);
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
				break;

			case R.id.tv_quality_high:
			case R.id.land_tv_quality_high:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				//高清
				if (curSelectedMonitor.getQuality() == 6) {
					return;
				}
				//重置画质
				resetImageQuality(6);
				keepOnlyHigh();
				setImageQuality(6);
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
				break;

			case R.id.land_iv_ptz:
				if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(this).contains("ZWAP") &&
						(TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("3")) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				resetPTZControl();
				ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
				if (ptzDev != null) {
					ptzSpeedCgi = ptzDev.ptzSpeed;
				}
				break;
			case R.id.land_iv_quality:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				queryVideoQuality(devices.get(channelCurSelected));
				break;
			case R.id.iv_nvr_ptz_close:
				resetPTZControl();
				break;
			case R.id.live_ptz_auto_layout:
			case R.id.ptz_auto:
				if (ptz_auto.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(1);
				}
				break;
			case R.id.ptz_focus:
				if (ptz_focus.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(3);
				}
				break;
			case R.id.ptz_zoom:
				if (ptz_zoom.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(2);
				}
				break;

			case R.id.live_ptz_watch_layout:
			case R.id.ptz_watch:
				if (ptz_watch.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(5);
				}
				break;

			case R.id.live_ptz_cruise_layout:
			case R.id.ptz_cruise:
				if (ptz_cruise.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(6);
				}
				break;

			case R.id.land_ptz_auto:
				if (land_ptz_auto.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(1);
				}
				break;
			case R.id.land_ptz_focus:
				if (land_ptz_focus.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(3);
				}
				break;
			case R.id.land_ptz_zoom:
				if (land_ptz_zoom.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(2);
				}
				break;

			case R.id.land_ptz_watch:
				if (land_ptz_watch.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(5);
				}
				break;

			case R.id.land_ptz_cruise:
				if (land_ptz_cruise.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(6);
				}
				break;

			case R.id.land_btn_split_1:
			case R.id.liveview_page_one_img:
				if (channelType != ChannelType.ONE) {
					resetSpliteModeByInitMode(ChannelType.ONE);
				}
				break;
			case R.id.land_btn_split_4:
			case R.id.liveview_page_four_img:
				if (channelType != ChannelType.FOUR) {
					resetSpliteModeByInitMode(ChannelType.FOUR);
				}
				break;
			case R.id.land_btn_split_9:
			case R.id.liveview_page_nine_img:
				if (channelType != ChannelType.NINE) {
					resetSpliteModeByInitMode(ChannelType.NINE);
				}
				break;
			case R.id.land_btn_split_16:
			case R.id.liveview_page_hex_img:
				if (channelType != ChannelType.HEX) {
					resetSpliteModeByInitMode(ChannelType.HEX);
				}
				break;

			case R.id.land_iv_capture:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (curSelectedMonitor.monitor.m_yuvDatas != null) {
					Bitmap bitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width,
							curSelectedMonitor.monitor.m_height);
					screenShots(this, curSelectedMonitor.getDid(), channelCurSelected, bitmap, curSelectedMonitor.getNickName());
				}
				break;
			case R.id.iv_capture_click:
				if (fullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					portraitScreen();
				}
				iv_capture.setVisibility(View.GONE);
				iv_capture_click.setVisibility(View.GONE);
				setResult(200);
				finish();
				break;

			case R.id.land_iv_back_screen:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				portraitScreen();
				break;

			case R.id.land_iv_record:
				if (DoubleClickAble.isFastDoubleClick()) {
					return;
				}
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}

				if (isCanRecord == false) {
					return;
				}
				long clickTime = System.currentTimeMillis();
				// 3 秒内的重复点击忽略
				if (clickTime - lastClickTime < 3000) {
					return;
				}
				controlBarView = LAYOUT_MAIN;
				resetControlBarStatus();
				lastClickTime = clickTime;
				singleRecording();
				break;
			case R.id.land_iv_sound:
				if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(this).contains("ZWAP") &&
						(TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("5")) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				resetSupportAudio();
				break;

			case R.id.iv_show_fullScreen:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				landscapeScreen();
				handler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
				break;
			case R.id.iv_ircut:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (curDeviceInfo.getChannelSize() == 1) {
					if (mCapCache != null && !mCapCache.isSupportDoubleIrCut(channelCurSelected + 1)) {
						ToastUtil.showToast(this, getText(R.string.mirror_toast_unsupport).toString());
						break;
					}
				}
				queryIrcut(devices.get(channelCurSelected), curDeviceInfo);
				break;
			case R.id.playback_quality:
				if (!"sub".equalsIgnoreCase(curPlaybackStream)) {
					playback_quality.setText(getResources().getText(R.string.record_quality_SD));
					isChangeStream = true;//更换码流的标识
					prePlaybackStream = curPlaybackStream;//进行缓存一次
					curPlaybackStream = "sub";
					handler.sendEmptyMessage(SET_QUILITY_PREPARE);
					setPlaybackQuality();
				} else {
					playback_quality.setText(getResources().getText(R.string.record_quality_HD));
					isChangeStream = true;//更换码流的标识
					prePlaybackStream = curPlaybackStream;//进行缓存一次
					curPlaybackStream = "main";
					handler.sendEmptyMessage(SET_QUILITY_PREPARE);
					setPlaybackQuality();
				}
				mTvSpeed.setText("1x");
				playbackSpeed = PLAYBACK_SPEED_ONE;
				break;
			case R.id.tv_playback_quality_high:
				if (!"main".equalsIgnoreCase(curPlaybackStream)) {
					isChangeStream = true;
					prePlaybackStream = curPlaybackStream;
					curPlaybackStream = "main";
					handler.sendEmptyMessage(SET_QUILITY_PREPARE);
					setPlaybackQuality();
				}
				break;
			case R.id.tv_playback_quality_mid:
				if (!"sub".equalsIgnoreCase(curPlaybackStream)) {
					isChangeStream = true;
					prePlaybackStream = curPlaybackStream;
					curPlaybackStream = "sub";
					handler.sendEmptyMessage(SET_QUILITY_PREPARE);
					setPlaybackQuality();
				}
				break;
			case R.id.tv_channel:
				controlBarView = LAYOUT_PLAYBACK;
				resetControlBarStatus();
				showChooseChannel();
				break;

			case R.id.iv_playback_sound_land:
				controlSound();
				break;

			case R.id.ll_contro_play_land:
			case R.id.ll_control_play:
				controlPlay();
				break;

			case R.id.iv_previous_year:
				currentTimeText.setText(calendarView.setPrevViewYearItem());
				handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
				break;
			case R.id.iv_previous_month:
				currentTimeText.setText(calendarView.setPrevViewMonthItem());
				handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
				break;

			case R.id.iv_next_year:
				currentTimeText.setText(calendarView.setNextViewYearItem());
				handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
				break;
			case R.id.iv_next_month:
				currentTimeText.setText(calendarView.setNextViewMonthItem());
				handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
				break;

			case R.id.iv_cruise_start:
			case R.id.land_iv_cruise_start:
				handler.removeMessages(SET_QUILITY_FINISHED);
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
						"PUT /PTZ/1/Cruise/StartCruise HTTP/1.1\r\n" +
								"\r\n" +
								"Param1=1", "");
				break;

			case R.id.iv_cruise_stop:
			case R.id.land_iv_cruise_stop:
				handler.removeMessages(SET_QUILITY_FINISHED);
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
						"PUT /PTZ/1/Cruise/StopCruise HTTP/1.1\r\n" +
								"\r\n" +
								"Param1=1", "");
				break;

			case R.id.iv_watch_start:
			case R.id.land_iv_watch_start:
				handler.removeMessages(SET_QUILITY_FINISHED);
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
						"PUT /PTZ/1/Watch/StartWatch HTTP/1.1\r\n" +
								"\r\n" +
								"Param1=1", "");
				break;

			case R.id.iv_watch_stop:
			case R.id.land_iv_watch_stop:
				handler.removeMessages(SET_QUILITY_FINISHED);
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
						"PUT /PTZ/1/Watch/StopWatch HTTP/1.1\r\n" +
								"\r\n" +
								"Param1=1", "");
				break;
			case R.id.iv_right_back:
			case R.id.land_iv_alarm:
				if (ivRightAlarm.isSelected()) {
					handler.removeMessages(SET_QUILITY_PREPARE);
					handler.sendEmptyMessage(SET_QUILITY_PREPARE);
					DevicesManage.getInstance().cmd902(curDeviceInfo.getDid()
							, "PUT /System/1/RemoteAlarmoutControl/off", "");

				} else {
					handler.removeMessages(SET_QUILITY_PREPARE);
					handler.sendEmptyMessage(SET_QUILITY_PREPARE);
					DevicesManage.getInstance().cmd902(curDeviceInfo.getDid()
							, "PUT /System/1/RemoteAlarmoutControl/on", "");
				}
				break;
			case R.id.bt_next_play:
				if (currentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(currentDay)) {
					ToastUtil.showToast(this, getText(R.string.ple_select_date).toString());
					break;
				}
				if (isObsPlayback) {
					obsStopPlayback();
					isObsPlayback = true;
				} else {
					stopPlayBack();
				}
				endTimeByMills = 0;
				startTimeByMills = 0;

				myYear = Integer.toString(currentYear);
				myMonth = Integer.toString(currentMonth);
				myDay = Integer.toString(currentDay);

				myHour = selectTime.substring(0, selectTime.indexOf(":"));
				myMinute = selectTime.substring(selectTime.indexOf(":") + 1);
				playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());

				if (isObsPlayback) {
					handler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
					String start = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", currentYear, currentMonth, currentDay);
					String end = String.format(Locale.ENGLISH, "%04d%02d%02d 240000", currentYear, currentMonth, currentDay);
					String timeStr = myYear + myMonth + myDay + " " + myHour + myMinute + "00";
					long time = ObsTimeParser.time2Mills(timeStr);
					obsGetRecordInfoByDay(start, end, obsDevID, obsDevChannel, "0", userId, time);
				} else {
					getRecordData(myYear, myMonth, myDay);
					mTvSpeed.setText("1x");
					playbackSpeed = PLAYBACK_SPEED_ONE;
				}
				if (window != null) {
					window.dismiss();
					window = null;
				}
				mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
				mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);  //横屏控制面板状态更新
				currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
				handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
				break;
			case R.id.bt_next_play_cancel:
				if (window != null) {
					window.dismiss();
					window = null;
				}
				break;

			case R.id.playback_speed:
				showPopPlaybackSpeed();
				break;

			case R.id.playback_select_sd:

				if (curDeviceInfo != null && curDeviceInfo.getStatus() != 1) {
					ToastUtil.showToast(this, getString(R.string.device_offline));
					return;
				}

				if (isObsPlayback) {
					isObsPlayback = !isObsPlayback;
					changeObsSelectStatus();
					obsStopPlayback();
					btn_set.setVisibility(View.GONE);
					btn_obs.setVisibility(View.GONE);
					showPlayBackFragment();
				}
				break;

			case R.id.playback_select_obs:
				if (!obsServerEnable) {
					ObsServerApi.getObsServerStatus(obsHandler);
					FragmentCamera.showObsServerEnableDialog(LiveOrBackActivity.this,
							saleStopTime, indexesStopTime, storeStopTime);
					return;
				}
				if (!isObsPlayback) {
					isObsPlayback = !isObsPlayback;
					changeObsSelectStatus();
					if (mediaCurState != MEDIA_STATE_STOPPED) {
						stopPlayBack();
					}
					playBackChooseFragment.showOrHideDownload(false);

					mllPlay.setVisibility(View.VISIBLE);
					mImgPlay.setImageResource(R.drawable.ty_playback_pause);
					mImgPlayLand.setImageResource(R.drawable.ty_playback_pause);
					mDataContent.setVisibility(View.GONE);
					if (obsHasError >= 0) {
						ivObsError.setVisibility(View.VISIBLE);
					}
					if (isObsEnable) {
						handler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
						Calendar a = Calendar.getInstance();
						int year = a.get(Calendar.YEAR);
						int month = a.get(Calendar.MONTH) + 1;
						int day = a.get(Calendar.DATE);
						int hour = a.get(Calendar.HOUR_OF_DAY);
						int minute = a.get(Calendar.MINUTE);

						String start = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", year, month, day);
						String end = String.format(Locale.ENGLISH, "%04d%02d%02d 240000", year, month, day);
						myYear = String.format(Locale.ENGLISH, "%04d", year);
						myMonth = String.format(Locale.ENGLISH, "%02d", month);
						myDay = String.format(Locale.ENGLISH, "%02d", day);
						myHour = String.format(Locale.ENGLISH, "%02d", hour);
						myMinute = String.format(Locale.ENGLISH, "%02d", minute);

						// 从当前时间往前推 10 分钟开始播放
						if (minute < 10) {
							if (hour > 0) {
								minute += 60;
								myHour = String.format(Locale.ENGLISH, "%02d", hour - 1);
								myMinute = String.format(Locale.ENGLISH, "%02d", minute - 10);
							} else {
								myHour = String.format(Locale.ENGLISH, "%02d", hour);
								myMinute = String.format(Locale.ENGLISH, "%02d", minute);
							}

						} else {
							myHour = String.format(Locale.ENGLISH, "%02d", hour);
							myMinute = String.format(Locale.ENGLISH, "%02d", minute - 10);
						}

						String timeStr = myYear + myMonth + myDay + " " + myHour + myMinute + "00";
						long time = ObsTimeParser.time2Mills(timeStr);

						obsGetRecordInfoByDay(start, end, obsDevID, obsDevChannel, "0", userId, time);
					} else {
						String userName = session.getString("username", "");
						userId = session.getLong(userName + "_userId", -1);
						if (userId > -1) {
							obsGetDeviceId(userId, curDeviceInfo.getDid(), "");
							handler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
						} else {
							if (exitDialog != null) exitDialog.dismiss();
							if (curDeviceInfo != null && "0".equals(curDeviceInfo.getAttr3())) {
								if (ObsOkhttpManager.token.length() > 0) {
									btnObsQuickOpen.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				break;

			case R.id.tv_liveview:

				if (mLastPosition == 0) {
					return;
				}
				if (curDeviceInfo != null && curDeviceInfo.getStatus() != 1) {
					return;
				}

				if (null != cfg && !TextUtils.isEmpty(cfg.SignalVal) && Integer.parseInt(cfg.SignalVal) >= 0) {
					iv_wifi.setVisibility(View.VISIBLE);
				}

				if (channelType != ChannelType.ONE && mCapCache != null && hiddenSelected > -1) {
					showDoubleIrcut(mCapCache.isSupportDoubleIrCut(hiddenSelected + 1));
				}

				switchItem(0);
				btn_set.setVisibility(View.VISIBLE);
				showLiveviewFragment();
				isFirstLoadObs = true;

				break;

			case R.id.tv_playback:
				if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(this).contains("ZWAP") &&
						(TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("2")) {
					LogUtils.e("ssss", "  " + list.toString());
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}

				if (mLastPosition == 1) {
					return;
				}
				iv_wifi.setVisibility(View.GONE);
				showPtz.setVisibility(View.INVISIBLE);
				mImgIrcut.setVisibility(View.GONE);
				switchItem(1);
				btn_set.setVisibility(View.GONE);
				btn_obs.setVisibility(View.GONE);
				showPlayBackFragment();
				break;

			case R.id.btn_set:
				if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(this).contains("ZWAP") &&
						(TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				Intent intentSetting = new Intent(LiveOrBackActivity.this, DeviceEditActivity.class);
				int deviceIndex = FList.getInstance().getPosition(curDeviceInfo.getDid());
				intentSetting.putExtra("position", deviceIndex);
				LiveOrBackActivity.this.startActivity(intentSetting);
				break;
			case R.id.btn_obs:
			case R.id.btn_obs_quick_open:
				exitDialog.dismiss();
				showObsDialog();
				break;
			case R.id.right_iv_obs_status:
				if (obsHasError >= 0 && null != obs_status) {
					String title = obsHasError == 0 ? getString(R.string.obs_store_normal) : obsHasError == 1 ? getString(R.string.obs_store_idel) : getString(R.string.obs_store_error);
					new AlertDialog.Builder(this)
							.setTitle(title)
							.setMessage(getString(R.string.obs_store_code) + ":" + obs_status.ErrorCode)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
				break;
			default:
				break;
		}
	}


    /**
     * 跳转到obsWebview
     */
    private void showObsDialog() {
        // finish() follows, so this screen is not kept under the web view.
        btnObsQuickOpen.setVisibility(View.GONE);
        Intent intent = new Intent(LiveOrBackActivity.this, ObsWebViewActivity.class);
        intent.putExtra("did", curDeviceInfo.getDid());
        startActivity(intent);
        finish();
    }


    /**
     * 改变回放选中颜色
     */
    private void changeObsSelectStatus() {
        // Exactly one of the two playback buttons is shown as selected.
        if (isObsPlayback) {
            btnObsPlayback.setTextColor(getResources().getColor(R.color.white));
            btnObsPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_right_select);
            btnSdPlayback.setTextColor(getResources().getColor(R.color.lv_diliver));
            btnSdPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_left);
        } else {
            btnObsPlayback.setTextColor(getResources().getColor(R.color.lv_diliver));
            btnObsPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_right);
            btnSdPlayback.setTextColor(getResources().getColor(R.color.white));
            btnSdPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_left_seleclt);
        }
    }







//----------------------------------------------------------------------4,9,16分频，界面切换--------------------------

    /**
     * 分频模式切换
     *
     * @param channelType
     */
    private void resetSpliteModeByInitMode(ChannelType channelType) {
        // Which single-view path is used depends on the layout the monitor views were last built
        // for, not on the current mode.
        if (channelType == ChannelType.ONE) {// 切换成1频模式
            if (initMode == ChannelType.FOUR) {//之前是四宫格
                viewOneChannel();
            } else {//之前是9或者16
                viewOneChannelbyInitMode();
            }
        } else if (channelType == ChannelType.FOUR) {// 切换成4频模式
            // A PTZ device stays in single view; the toast is shown and the method returns before
            // any layout or landscape change.
            if (isSupportPTZ) {
                ToastUtil.showToast(this, getText(R.string.isSupporPtz).toString());
                return;
            }

            if (initMode != ChannelType.FOUR) {//初始模式为1频或者9宫格
                viewFourChannelByOther();
                viewFourChannel();
                // The views were rebuilt, so the recording indicator must be shown again on the
                // selected pane.
                if (isRecording)
                    monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
            } else {
                viewFourChannel();
            }
        } else if (channelType == ChannelType.NINE) {// 切换成9频模式
            if (isSupportPTZ) {
                ToastUtil.showToast(this, getText(R.string.isSupporPtz).toString());
                return;
            }
            if (initMode != ChannelType.NINE) {//初始模式为1频或者4宫格
                viewNineChannelByOther();
                viewNineChannel();
                if (isRecording)
                    monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
            } else {
                viewNineChannel();
            }
        } else if (channelType == ChannelType.HEX) {// 切换成16频模式
            if (isSupportPTZ) {
                ToastUtil.showToast(this, getText(R.string.isSupporPtz).toString());
                return;
            }
            if (initMode != ChannelType.HEX) {//如果初始为四宫格或者1频
                viewHexChannelByOther();
                viewHexChannel();
                if (isRecording)
                    monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
            } else {
                viewHexChannel();
            }
        }

        // The landscape layout is reapplied after every successful switch, because the views may
        // have been recreated.
        if (!isScreenOriatationPortrait(LiveOrBackActivity.this)) {
            landscapeScreen();
        }

    }

    /**
     * 切换成4频,主页逻辑
     */
    private void viewFourChannelByOther() {
        // modeChange runs only on an actual mode change.
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);// 改变图片背景
        }
        // 画面显示
        if (totalDevices.size() == 0) {
            // Clamps the selection to the real channels: with 3 channels a selection of 5 becomes
            // 2; with none it is 0.
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }

        // The code rate refresh value is reset on every layout switch.
        codeRateUpdateTime = 10;
        // devices is read, not totalDevices, so the index can land on a padded placeholder slot.
        curSelectedMonitor = devices.get(channelCurSelected);
        // Page of the selected slot: channelCurSelected 5 is page 1, covering indices 4 to 7,
        // capped at devices.size().
        int page = channelCurSelected / 4;
        int allNum = devices.size() > (page + 1) * 4 ? (page + 1) * 4 : devices.size();
        int startNum = page * 4;
        nextDecices.clear();
        for (int i = startNum; i < allNum; i++) {
            // Empty placeholder slots never join the set to play.
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }

        }
        openLists.clear();
        closeLists.clear();

        // Only streams outside the new page are closed. Streams already on it keep playing and are
        // not reopened, because closeLists is removed from playDevices before openLists is built.
        for (MonitorInfo device : playDevices) {
            if (!nextDecices.contains(device)) {
                closeLists.add(device);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo device : nextDecices) {
            if (!playDevices.contains(device)) {
                openLists.add(device);
            }
        }

        // 初始化monitor
        initFourMonitorByNine();

        // 为仍在播放的监控重新注册播放监听
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());// 显示所控件
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        // Offline entries are restarted only after the re-registration above. startPlayByReconncet
        // adds nothing to playDevices for these, since they are already in it, so this loop does
        // not change the list it walks.
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine)
                startPlayByReconncet(info);
        }

        // New streams join playDevices only after they are started, so the reconnect loop above
        // never sees them.
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        // 设置indicator
        int size = devices.size();
        // This local holds a page count, not the slot total kept in the field: 8 devices give 2
        // pages, 9 give 3.
        int pageCount = size % 4 == 0 ? size / 4 : (size / 4) + 1;
        indicatorsView.setPageInfo(channelCurSelected / 4, pageCount);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, pageCount);
    }

    /**
     * 开启单个player
     * @param mInfo
     */
    private void startPlayByReconncet(MonitorInfo mInfo) {
        // Ignores monitors that are no longer in the current device list.
        if (!devices.contains(mInfo)) {
            return;
        }

        // 启动实况AV数据
        Monitor monitor = mInfo.monitor;
        // Without a monitor carrying a DID nothing is done, and isOffLine stays true for the next
        // attempt.
        if (monitor != null && !TextUtils.isEmpty(monitor.getDID())){
            monitor.setDID(mInfo.getDid());
            monitor.setMchannel(mInfo.getChannel());
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, mInfo.getPosition());// 显示所控件
            monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, mInfo.getPosition());
            mInfo.setPlaying(true);
            // 注册播放监听
            DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            openVideoStream(mInfo.getDid(), Integer.toString(mInfo.getChannel()));
            // Guards against a second entry when called for a device that is already in
            // playDevices.
            if (!playDevices.contains(mInfo)) {
                playDevices.add(mInfo);
            }
            mInfo.isOffLine = false;
        }

    }


    /**
     * 4频初始化player
     */
    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = totalDevices.size();
        // Drops the empty placeholder slots a previous layout appended, so devices is cut back to
        // the real channels in totalDevices before padding again.
        while (size < devices.size()){
            if (devices.size() != size)
                devices.remove(size);
            else {
                break;
            }
        }

        int deviceSize = devices.size();
        if (deviceSize == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Pads devices to a whole number of 4-pane pages: 5 devices gives channelTotal 8, so
            // three empty slots are added; 8 stays 8.
            channelTotal = deviceSize % 4 == 0 ? (deviceSize/4) * 4 : (deviceSize/4 + 1) * 4;
            for (int i = deviceSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }

        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        // Monitors are attached only when the new view returned one per slot; otherwise each slot
        // keeps its previous monitor reference.
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }

        touchOperateListener(monitors);

        // Records the layout the views were built for; resetSpliteModeByInitMode uses it to decide
        // whether to rebuild.
        initMode = ChannelType.FOUR;
    }


    /**
     * 切换成9频,主页逻辑
     */
    private void viewNineChannelByOther() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);// 改变图片背景
        }
        // 画面显示
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }
        codeRateUpdateTime = 10;
        curSelectedMonitor = devices.get(channelCurSelected);
        int page = channelCurSelected / 9;
        int allNum = devices.size() > (page + 1) * 9 ? (page + 1) * 9 : devices.size();
        int startNum = page * 9;
        nextDecices.clear();
        for (int i = startNum; i < allNum; i++) {
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }

        }
        openLists.clear();
        closeLists.clear();

        for (MonitorInfo device : playDevices) {
            if (!nextDecices.contains(device)) {
                closeLists.add(device);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo device : nextDecices) {
            if (!playDevices.contains(device)) {
                openLists.add(device);
            }
        }

        // 初始化monitor
        initMonitorNineByOther();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());// 显示所控件
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        // 开始实况视频
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine)
                startPlayByReconncet(info);
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }


        // 设置indicator
        int size = devices.size();
        int pageCount = size % 9 == 0 ? size / 9 : (size / 9) + 1;
        indicatorsView.setPageInfo(channelCurSelected / 9, pageCount);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, pageCount);
    }

    /**
     * 9频初始化player
     */
    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = totalDevices.size();
        while (size < devices.size()){
            if (devices.size() != size)
                devices.remove(size);
            else {
                break;
            }

        }
        int deviceSize = devices.size();
        if (deviceSize == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Pads to whole 9-pane pages: 10 devices gives channelTotal 18.
            channelTotal = deviceSize % 9 == 0 ? (deviceSize/9) * 9 : (deviceSize/9 + 1) * 9;
            for (int i = deviceSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }

        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }

        touchOperateListener(monitors);

        initMode = ChannelType.NINE;
    }


    /**
     * 切换成16频,主页逻辑
     */
    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);// 改变图片背景
        }

        // 画面显示
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }


        codeRateUpdateTime = 10;
        curSelectedMonitor = devices.get(channelCurSelected);
        int page = channelCurSelected / 16;
        int allNum = devices.size() > (page + 1) * 16 ? (page + 1) * 16 : devices.size();
        int startNum = page * 16;

        nextDecices.clear();
        for (int i = startNum; i < allNum; i++) {
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }

        }
        openLists.clear();
        closeLists.clear();

        for (MonitorInfo device : playDevices) {
            if (!nextDecices.contains(device)) {
                closeLists.add(device);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo device : nextDecices) {
            if (!playDevices.contains(device)) {
                openLists.add(device);
            }
        }

        // 初始化monitor
        initMonitorHexByOther();

        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());// 显示所控件
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine)
                startPlayByReconncet(info);
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        // 设置indicator
        int size = devices.size();
        int pageCount = size % 16 == 0 ? size / 16 : (size / 16) + 1;
        indicatorsView.setPageInfo(channelCurSelected / 16, pageCount);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, pageCount);
    }

    /**
     * 16频初始化player
     */
    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = totalDevices.size();
        while (size < devices.size()){
            if (devices.size() != size)
                devices.remove(size);
            else {
                break;
            }

        }
        int deviceSize = devices.size();
        if (deviceSize == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Pads to whole 16-pane pages: 17 devices gives channelTotal 32.
            channelTotal = deviceSize % 16 == 0 ? (deviceSize/16) * 16 : (deviceSize/16 + 1) * 16;
            for (int i = deviceSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }

        touchOperateListener(monitors);

        initMode = ChannelType.HEX;
    }

//----------------------------------------------播放---------------------------------------------
    // 由他人跳转该页面后，设备正常播放
    private void startAutoPlay(List<ChannelInfo> channels) {

        if (channels == null || channels.size() == 0)
            return;

        /** 初始化参数*/
        if (isNotify && channels.size() > 1) {
            // Throws NumberFormatException if notiChannel is not an integer; it is only read when
            // a notification opened more than one channel.
            this.channelCurSelected = Integer.parseInt(notiChannel);
        } else {
            channelCurSelected = 0;
        }

        // Reset again here, since a new device set starts playing.
        codeRateUpdateTime = 10;

        // 选择设备
        selectedDevices.clear();
        // 播放设备
        devices.clear();
        // All lists are emptied before the new selection is loaded, so nothing from an earlier
        // session stays playing or listed.
        playDevices.clear();
        totalDevices.clear();

        getSelectedDevices(channels);

        totalDevices.addAll(selectedDevices);
        // 初始化显示内容
        boolean isSingle = (channels.size() == 1) ? true : false;
        // Clears the previous live views before the new monitors are created.
        FList.getInstance().clearLiveViews();
        // 初始化monitor
        initMonitor();
        // 开启实况控制
        runAutoPlay(isSingle);
    }

    /**
     * 获得设备
     */
    private final void getSelectedDevices(List<ChannelInfo> channels) {
        for (ChannelInfo info : channels) {
            String did = info.getDid();
            int channel = info.getChannel();
            String name = info.getName();
            String nickName = info.getNickName();
            int chlsize = info.getChannelSize();
            // indexOf returns the first match, so equal entries in channels share one position.
            int pos = channels.indexOf(info);
            boolean isPlay = info.isPlay();
            selectedDevices.add(new MonitorInfo(did, channel, name, pos, nickName, chlsize, isPlay));
        }
    }

    /**
     * 自动播放控制
     */
    private void runAutoPlay(boolean isSingle) {
        // Paging here is always by 4, whatever the split mode; channelCurSelected 6 gives page 1
        // and slots 4 to 7. devices must hold at least startChannel + 4 entries.
        int page = channelCurSelected / 4;
        // Set before the streams open, because the audio stream at the end uses it.
        curSelectedMonitor = devices.get(channelCurSelected);
        // 首先进行监控视频播放
        int startChannel = page * 4;
        List<MonitorInfo> validDevices = new ArrayList<MonitorInfo>(4);
        for (int i = startChannel; i < startChannel + 4; i++) {
            MonitorInfo playInfo = devices.get(i);
            Monitor monitor = playInfo.monitor;
            String did = monitor.getDID();
            if (monitor != null && !TextUtils.isEmpty(did)) {
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, playInfo.getPosition());// 显示所控件
                // 注册播放监听
                DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
                validDevices.add(playInfo);
            }
        }

        /** 取得视频*/
        if (!validDevices.isEmpty()) {
            List<ChannelVO> playChannels = new ArrayList<ChannelVO>(1);
            int count = 0;
            for (MonitorInfo monitorInfo : validDevices) {
                /**给AV设置必要的did参数*/
                ChannelVO vo = new ChannelVO();
                String xdid = monitorInfo.getDid();
                DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
                int channel = monitorInfo.monitor.getMchannel();
                vo.did = xdid;
                vo.size = deviceInfo.getChannelSize();
                vo.name = deviceInfo.getNickName();
                vo.channels.add(channel);
                vo.isMask = deviceInfo.isOpenMask();
                if (count++ / 4 == page) {
                    // contains uses ChannelVO.equals; on a match, the channel is appended to the
                    // existing entry instead of adding a second one.
                    if (!playChannels.contains(vo)) {
                        playChannels.add(vo);
                    } else {
                        playChannels.get(playChannels.indexOf(vo)).channels.add(channel);
                    }
                } else if (isNotify) {
                    playChannels.add(vo);
                }

            }

            /** 打开视频 */
            for (ChannelVO channelVO : playChannels) {
                // Multi-channel devices get a combined value from getChannel; single-channel
                // devices always use "0".
                final String channelValue = channelVO.size > 1 ? getChannel(channelVO.channels, channelVO.size) : "0";
                // Masked devices open one stream with the combined value; others open one stream
                // per channel.
                if (channelVO.isMask) {
                    openVideoStream(channelVO.did, channelValue);
                } else {
                    for (int channel : channelVO.channels) {
                        openVideoStream(channelVO.did, Integer.toString(channel));
                    }
                }
            }
            for (MonitorInfo monitorInfo : validDevices) {
                monitorInfo.setPlaying(true);
                playDevices.add(monitorInfo);
            }
        }

        indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);

        if (isSingle) {// 只有一个通道时进行单画面播放
            viewOneChannel();
        }

        // A notification entry always ends in single view, and clearing the flag keeps later runs
        // from forcing it again.
        if (isNotify) {// 从推送消息进入播放页面，进行一分频播放
            viewOneChannel();
            isNotify = false;
        }

        // 定时器用来刷新码流量
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1500, 1500);
        }

        // Sent 1000 ms later, so live voice starts after the streams are opened.
        if (isDefaultLiveVoice)
            handler.sendEmptyMessageDelayed(DEFAULT_OPEN_AUDIO, 1000);

        isSupportAudio = true;

        // Audio is opened only for the selected monitor.
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));

    }
    /**
     * Closes one tile after its device drops. Returns at once on null or an empty DID. Recording,
     * control bar, PTZ and audio state are reset only when this tile is the selected one, because
     * those flags belong to the selected tile alone.
     */
    private void closeSingleVideoByOnline(MonitorInfo monitorInfo) {
        if (monitorInfo == null || TextUtils.isEmpty(monitorInfo.getDid())) {
            return;
        }

        if (channelCurSelected == monitorInfo.getPosition()) {
            if (isRecording) {
                if (monitorInfo.isRecording()) {
                    DevicesManage.getInstance().stopRecord(monitorInfo.getDid());
                }
                monitorInfo.setRecording(false);
                changeRecordStatus(false);
                isRecording = false;

                monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE, monitorInfo.getPosition());
            }

            if (controlBarView != LAYOUT_MAIN) {
                controlBarView = LAYOUT_MAIN;
                resetControlBarStatus();
            }

            if (isSupportPTZ) {
                monitorInfo.monitor.isPTZCap = false;
                isSupportPTZ = false;
            }
        }

        String did = monitorInfo.getDid();
        int channel = monitorInfo.getChannel();
        String strChannel = Integer.toString(channel);

        // The listener is removed before the video stream is closed.
        DevicesManage.getInstance().unregAVListener(did, channel, monitorInfo.monitor);

        if ((isSupportAudio) && (channelCurSelected == monitorInfo.getPosition())) {
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, strChannel);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        DevicesManage.getInstance().closeVideoStream(did, strChannel);

        // The flag is set just before the test, so message 180 is always posted for this position.
        // checkCurrentItemStatus now reports the tile as not operable.
        monitorInfo.isOffLine = true;
        if (monitorInfo.isOffLine) {
            message = Message.obtain();
            message.what = SET_MONITOR_TITLE;
            message.arg1 = monitorInfo.getPosition();
            message.obj = "";
            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
        }

        // Dropping m_yuvDatas means a later closeAllVideo takes no snapshot of this tile. The 1x1
        // bitmap blanks the frame still on screen.
        monitorInfo.monitor.NotDataTime = 0;
        monitorInfo.monitor.m_yuvDatas = null;
        monitorInfo.monitor.updateMoreVFrame(did, channel, initBitmap);
        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, monitorInfo.getPosition());
        monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.VISIBLE, monitorInfo.getPosition());

        // The refresh text on the tile follows isOutStream.
        if (monitorInfo.isOutStream) {
            monitorView.setRefreshTv(MonitorView.REFRESH_TV_ID, monitorInfo.getPosition(),  true);
        } else {
            monitorView.setRefreshTv(MonitorView.REFRESH_TV_ID, monitorInfo.getPosition(),  false);
        }
    }
    /**
     * Runs only once the landscape button exists. The fragment is updated under the same check.
     */
    private void changeAudioStatus(boolean isPlay) {
        if (mImgSoundLand != null) {
            liveChooseFragment.changeAudioStatus(isPlay);
            mImgSoundLand.setSelected(isPlay);
        }
    }
    private void changeRecordStatus(boolean isRecord) {
        if (mImgRecordLand != null) {
            if (isRecord) {
                liveChooseFragment.startVideoImage();
                mImgRecordLand.setImageResource(R.drawable.m_fg_video_recode);
                // The recording drawable must be an animation list, or this cast fails.
                animation = (AnimationDrawable) mImgRecordLand.getDrawable();
                animation.start();
            } else {
                liveChooseFragment.stopVideoImage();
                if (animation != null && animation.isRunning()) {
                    animation.stop();
                }
                mImgRecordLand.setImageResource(R.drawable.live_recording);
            }
        }
    }
    private void changePtzStatus(boolean isShow) {
        if (mImgPtzLand != null) {
            liveChooseFragment.changePtzStatus(isShow);
            mImgPtzLand.setSelected(isShow);
            showPtz(isShow);
        }
    }
    /**
     * The four direction arrows are always hidden. With the landscape control bar visible the
     * rocker is shown; otherwise the ll_ptz_nvr row is shown.
     */
    private void showPtz(boolean isShow) {
        mImgPtzEast.setVisibility(View.GONE);
        mImgPtzWest.setVisibility(View.GONE);
        mImgPtzSouth.setVisibility(View.GONE);
        mImgPtzNorth.setVisibility(View.GONE);

        if (isShow) {
            if (mLandControlBar.getVisibility() == View.VISIBLE) {
                rockerView.setVisibility(View.VISIBLE);
                ll_ptz_nvr.setVisibility(View.GONE);
            } else {
                rockerView.setVisibility(View.GONE);
                ll_ptz_nvr.setVisibility(View.VISIBLE);
            }
        } else {
            rockerView.setVisibility(View.GONE);
            ll_ptz_nvr.setVisibility(View.GONE);
        }
    }
    private void changeQualityStatus(boolean isShow) {
        if (mImgQualityLand != null) {
            liveChooseFragment.changeQualityStatus(isShow);
            mImgQualityLand.setSelected(isShow);
        }
    }
    private void changePlaybackAudioStatus(boolean isPlay) {
        if (mImgPlayBackSoundLand != null) {
            playBackChooseFragment.changeAudioStatus(isPlay);
            mImgPlayBackSoundLand.setSelected(isPlay);
        }
    }
    private void changePlaybackQualityStatus(boolean isShow) {
        playBackChooseFragment.changeQualityStatus(isShow);
    }
    /**
     * Only the first call for a position shows the connecting state and queues message 160 after
     * 15000 ms (15 s). Later calls for the same position only ask for the device status again.
     */
    private void autoConnect(MonitorInfo info) {
        int pos = info.getPosition();
        if (!offLineDidPositions.contains(pos)) {
            offLineDidPositions.add(pos);

            monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, pos);
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, pos);

            Message message = Message.obtain();
            message.what = SET_RECONNECT_FINISHED;
            message.arg1 = pos;
            handler.sendMessageDelayed(message, 1000 * 15);
        }
        DeviceUtils.checkDeviceStatus(info.getDid());
    }
    /**
     * Tears down every playing tile and goes back to an empty four-tile grid. The order matters:
     * recording, PTZ and audio are stopped first. Then the selected tile's last frame is saved.
     * Only after that are the streams closed and the tiles cleared, because clearing removes the
     * frame data the snapshot needs.
     */
    private void closeAllVideo(boolean isInitDevs, boolean isInitPlay) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }
        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);

            changeRecordStatus(false);
            isRecording = false;

            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE, curSelectedMonitor.getPosition());
        }

        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        // The last frame is saved only if the selected tile is playing, online and still holds YUV
        // data.
        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(this, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                        curSelectedMonitor.getNickName());
            }
        }

        for (MonitorInfo dev : playDevices) {
            String did = dev.getDid();
            int channel = dev.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, dev.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            dev.monitor.updateMoreVFrame(did, channel, initBitmap);
            dev.clear();
        }
        if (!LiveOrBackActivity.isScreenOriatationPortrait(LiveOrBackActivity.this)) {
            landscapeScreen();
        }
        // Rebuilds four empty MonitorInfo entries on a new MonitorView. channelTotal / 4 gives 4 /
        // 4 = 1 page, starting at page 0.
        if (isInitDevs) {
            channelCurSelected = 0;
            channelTotal = 4;
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(LiveOrBackActivity.this);
            codeRateUpdateTime = 10.0f;
            for (int index = 0; index < channelTotal; index++) {
                devices.add(new MonitorInfo("", 0, "", index));
            }
            if (isInitPlay) {
                openNoDataPlay();
            }
            curSelectedMonitor = devices.get(channelCurSelected);

            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
        }

        // These lists are emptied on every call, whether or not the devices were rebuilt.
        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * 判断指定位置的设备是否处于可操作状态
     *
     * @param pos
     */
    private final boolean checkCurrentItemStatus(int pos) {
        MonitorInfo dev = devices.get(pos);
        if ((dev == null) || !dev.isPlaying() || dev.isOffLine) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the first file in the folder whose name contains did, then saves the new frame. The
     * DID is sent in a broadcast only when saving succeeds.
     */
    private static final void screenShotsByDevice(Context context, String did, int pos, Bitmap bitmap, String nickName) {
        // Save bitmap to local
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        File file = new File(MediaManager.getRootPath(context) + "/rasa/screenshotByDevice/");
        String[] childFile = file.list();
        if (childFile != null && childFile.length > 0) {
            for (String f :childFile) {
                if (f.contains(did)) {
                    deleteImageByPath(MediaManager.getRootPath(context) + "/rasa/screenshotByDevice/" + f);
                    break;
                }
            }
        }
        if (MediaManager.saveScreenShotByDevice(context, did, pos, bitmap, nickName)) {
            Intent intent = new Intent();
            intent.putExtra("DID", did);
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }
    }

    public static final void deleteImageByPath(String path){
        File f1 = new File(path);
        f1.delete();
    }
    /**
     * Runs only when the first device has no monitor yet. The list from createFourMonitor must
     * hold at least channelTotal entries.
     */
    private void openNoDataPlay() {
        if (!devices.isEmpty() && (devices.get(0).monitor == null)) {
            List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
            for (int index = 0; index < channelTotal; index++) {
                devices.get(index).monitor = monitors.get(index);
            }
            touchOperateListener(monitors);
        }
    }
    /**
     * Like closeAllVideo, but switches to the given layout. For NINE the grid is rebuilt with 9
     * tiles and for HEX with 16. For ONE or FOUR, channelTotal keeps its previous value.
     */
    private void closeAllVideoByInitMode(boolean isInitDevs, LiveOrBackActivity.ChannelType channelType, boolean isInitPlay) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // modeChange runs while this.channelType still holds the old layout. The field is updated
        // only afterwards. initMode records the layout that was asked for.
        if (this.channelType != channelType) {
            modeChange(channelType);
            this.channelType = channelType;
            initMode = channelType;
        }
        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);

            changeRecordStatus(false);
            isRecording = false;

            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE, curSelectedMonitor.getPosition());
        }

        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(this, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                        curSelectedMonitor.getNickName());
            }
        }

        for (MonitorInfo dev : playDevices) {
            String did = dev.getDid();
            int channel = dev.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, dev.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            dev.monitor.updateMoreVFrame(did, channel, initBitmap);
            dev.clear();
        }
        if (isInitDevs) {
            channelCurSelected = 0;
            codeRateUpdateTime = 10.0f;
            if (channelType == LiveOrBackActivity.ChannelType.NINE) {
                channelTotal = 9;
            } else if (channelType == LiveOrBackActivity.ChannelType.HEX){
                channelTotal = 16;
            }
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(LiveOrBackActivity.this);
            for (int index = 0; index < channelTotal; index++) {
                devices.add(new MonitorInfo("", 0, "", index));
            }
            if (isInitPlay) {
                openNoDataPlayByInitMode(channelType);
            }
            curSelectedMonitor = devices.get(channelCurSelected);

            // With a single page, 0 / 9 = 0 and 9 / 9 = 1, so the indicator always shows page 0 of
            // 1 here.
            indicatorsView.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
            indicatorsViewLand.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
        }

        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * Only NINE and HEX build a grid here. For other types monitors stays null. Runs only on a
     * freshly rebuilt device list whose first entry has no monitor yet.
     */
    private void openNoDataPlayByInitMode(LiveOrBackActivity.ChannelType channelType) {
        if (!devices.isEmpty() && (devices.get(0).monitor == null)) {
            List<Monitor> monitors = null;
            if (channelType == LiveOrBackActivity.ChannelType.NINE) {
                monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
            }
            else if (channelType == LiveOrBackActivity.ChannelType.HEX) {
                monitors = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
            }
            for (int index = 0; index < channelTotal; index++) {
                devices.get(index).monitor = monitors.get(index);
            }
            touchOperateListener(monitors);
        }
    }
    /**
     * On success, the captured frame is shown over its tile for 3000 ms, and the capture button is
     * disabled until then. The overlay is one tile in size. For example, with content 1080 px
     * wide, NINE gives 1080 / 3 = 360 px, and the click icon gets 1080 / 5 = 216 px.
     */
    private void screenShots(Context context, String did, int pos, Bitmap bitmap, String nickName) {
        // Save bitmap to local
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        if (MediaManager.saveScreenShot(context, did, pos, bitmap, nickName)) {
            iv_capture_click.setVisibility(View.VISIBLE);
            final ImageView iv = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams = null;
            // When mLastPosition is 1, the overlay fills the whole content area, whatever the
            // layout.
            if (mLastPosition == 1) {
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                );
            } else {
                if (channelType == ChannelType.FOUR) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            rlMonitorContent.getMeasuredWidth() / 2, rlMonitorContent.getMeasuredHeight() / 2
                    );
                } else if (channelType == ChannelType.NINE) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            rlMonitorContent.getMeasuredWidth() / 3, rlMonitorContent.getMeasuredHeight() / 3
                    );
                } else if (channelType == ChannelType.HEX) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            rlMonitorContent.getMeasuredWidth() / 4, rlMonitorContent.getMeasuredHeight() / 4
                    );
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    );
                }
            }
            iv.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                    rlMonitorContent.getMeasuredWidth() / 5, rlMonitorContent.getMeasuredHeight() / 5
            );
            iv_capture_click.setLayoutParams(llp);
            iv.setImageBitmap(bitmap);
            iv.setPadding(m_padding, m_padding, m_padding, m_padding);
            rlMonitorContent.addView(iv);
            setAnim(iv);
            if (liveChooseFragment != null && liveChooseFragment.mllCapture != null) {
                liveChooseFragment.mllCapture.setEnabled(false);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_capture_click.setVisibility(View.GONE);
                    rlMonitorContent.removeView(iv);
                    if (liveChooseFragment != null && liveChooseFragment.mllCapture != null) {
                        liveChooseFragment.mllCapture.setEnabled(true);
                    }
                }
            }, 3000);
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
        }
    }


    //播放动画
    private void setAnim(ImageView img) {
        // Builds the shrink-and-move animation for the selected tile. AnimationSet(true) makes
        // scale and translation share one interpolator.
        AnimationSet set = new AnimationSet(true);
        // mLastPosition == 1 takes precedence over channelType and gives a plain 0.2 shrink with
        // no translation.
        if (mLastPosition == 1) {
            // Every scale pivots on the view's bottom-left corner (x 0, y 1 of its own size), so
            // the image shrinks toward that corner.
            Animation scale = new ScaleAnimation(1f, 0.2f, 1f, 0.2f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            set.addAnimation(scale);
        } else {
            if (channelType == ChannelType.FOUR) {
                Animation scale = new ScaleAnimation(1f, 0.4f, 1f, 0.4f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                set.addAnimation(scale);

                // Offsets are multiples of the view's own size. Channel n starts at (n % 2, n / 2)
                // and ends at (0, 1); channel 3 starts at (1, 1). The end Y is the grid width
                // minus one: 1 here, 2 for NINE, 3 for HEX. Channel 0 and any channel without a
                // case take the last else, which starts at (0, 0).
                if (channelCurSelected == 1) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 2) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 3) {
                    // An end offset of 0 is zero whatever its type, so RELATIVE_TO_PARENT here
                    // moves the same as RELATIVE_TO_SELF.
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
                    set.addAnimation(trans);
                } else {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                    set.addAnimation(trans);
                }

            } else if (channelType == ChannelType.NINE) {
                Animation scale = new ScaleAnimation(1f, 0.6f, 1f, 0.6f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                set.addAnimation(scale);

                // Channel n starts at (n % 3, n / 3) and ends at (0, 2).
                if (channelCurSelected == 1) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 2) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 3) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 4) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 5) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 6) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 7) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 8) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                }
            } else if (channelType == ChannelType.HEX) {
                Animation scale = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                set.addAnimation(scale);
                // Channels 1 to 11 start at (n % 4, n / 4). Channels 12 to 15 use the literal
                // offsets written below. All of them end at (0, 3).
                if (channelCurSelected == 1) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 2) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 3) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 4) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 5) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 6) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 7) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 8) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 9) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 10) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 11) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 12) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 13) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 14) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 15) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                }

            } else {
                // Reached for ONE and for a null channelType. It gives the same shrink as the
                // mLastPosition == 1 case.
                Animation scale = new ScaleAnimation(1f, 0.2f, 1f, 0.2f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                set.addAnimation(scale);
            }
        }
        // Runs for one second. Fill-after keeps the shrunken, shifted frame after the animation
        // ends. setAnimation only schedules the set; it plays when the view is next drawn.
        set.setDuration(1000);
        set.setFillAfter(true);
        img.setAnimation(set);
    }
    //截图
    public static final void screenShotsByVideo(final Context context, final String did, final int channel, final Bitmap bitmap, final String pictureName) {
        // Passes an empty path to MediaManager. A failed save and unmounted storage both end in a
        // toast; nothing is returned to the caller.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = "";

            if (!MediaManager.saveScreenShotByVideo(context, did, channel, bitmap, pictureName,path)) {
                ToastUtil.showToast(context,
                        context.getText(R.string.tips_snapshot_failed).toString());
            }
        } else {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
        }
    }
    /**
     * Same as screenShotsByVideo, but the caller's path is passed through to MediaManager.
     */
    public static final void screenShotsByVideo2(final Context context, final String did, final int channel, final Bitmap bitmap, final String pictureName,String path) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (!MediaManager.saveScreenShotByVideo(context, did, channel, bitmap, pictureName,path)) {
                ToastUtil.showToast(context,
                        context.getText(R.string.tips_snapshot_failed).toString());
            }
        } else {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
        }
    }
    /**
     * Toggles live audio for the selected monitor's did. channelSupportAudio is set only when
     * audio is turned on, and it keeps that value after audio is turned off.
     */
    private void resetSupportAudio() {
        if (isPlayAudio) {
            isPlayAudio = false;
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());

            changeAudioStatus(false);
        } else {
            isPlayAudio = true;
            channelSupportAudio = channelCurSelected;
            DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());

            changeAudioStatus(true);
        }
    }
    /**
     * Toggles recording for the selected monitor. While isRecording is true, resetPTZControl and
     * queryVideoQuality refuse to run.
     */
    private void singleRecording() {
        // Returns before any state changes, so isRecording and the 18000 indicator keep their
        // values.
        if (curSelectedMonitor.getDeviceInfo() == null) {
            return;
        }

        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            curSelectedMonitor.setRecording(false);

            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE, curSelectedMonitor.getPosition());
        } else if (curSelectedMonitor.monitor.m_yuvDatas == null) {
            // Like the snapshot: with no picture from the camera yet there is nothing to record.
            ToastUtil.showToast(this, getString(R.string.no_video_yet));
        } else {
            changeRecordStatus(true);
            isRecording = true;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
            curSelectedMonitor.setRecording(true);
            String path = MediaManager.recordPrepareProtocol(this, curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(),curSelectedMonitor.getNickName());
            // Because && binds tighter than ||, this reads: not shared, or on a Wi-Fi whose name
            // contains "ZWAP", or attr3 is set, not "null" and parses to 0 or more. The parse is
            // reached only when the device is shared and the Wi-Fi name lacks "ZWAP".
            boolean convertMp4 = !curDeviceInfo.isDeviceShared || NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP")||
                    !TextUtils.isEmpty(curDeviceInfo.getAttr3()) &&!"null".equals(curDeviceInfo.getAttr3()) &&
                            Integer.parseInt(curDeviceInfo.getAttr3()) >= 0;
            // This overrides the result above. When attr3 parses above 0 and the Wi-Fi name lacks
            // "ZWAP", conversion stays on only if list contains "5". Example: attr3 "0" keeps
            // conversion on; attr3 "2" with no "5" in list turns it off. parseInt runs whenever
            // attr3 is set, not "null" and off "ZWAP", so attr3 must then be an integer string or
            // NumberFormatException is thrown.
            if(!TextUtils.isEmpty(curDeviceInfo.getAttr3()) &&
                    !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP") &&
                    !"null".equals(curDeviceInfo.getAttr3()) &&
                    Integer.parseInt(curDeviceInfo.getAttr3()) > 0){
                if(!list.contains("5")){
                    convertMp4 = false;
                }
            }
            // onSuccess hands the converted MP4 to the system under "Movies/rasa/videos". Failure
            // and progress callbacks do nothing.
            DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), path, convertMp4, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String s) {
                    MediaManager.shareMp4ToSystem(LiveOrBackActivity.this, s, "Movies/rasa/videos");
                }

                @Override
                public void onFail() {

                }

                @Override
                public void onProgress(int i) {

                }
            });
            // Sent only after startRecord, so the I-frame is requested while recording is already
            // running. A did starting with "p6s---" takes the zero-based channel through
            // P2PNewDevProtocol. Every other did gets a text command with the channel plus one, so
            // channel 0 goes out as "PUT /System/1/RemoteForceIFrame".
            if(curSelectedMonitor.getDid().startsWith("p6s---")){
                P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel());
            }
            else{
                String cmd = String.format("PUT /System/%d/RemoteForceIFrame", curSelectedMonitor.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
            }


            // Snapshot of the last decoded YUV frame. It is skipped when convertBitmap returns
            // null.
            Bitmap bmp = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
            if (bmp != null) {
               // The snapshot takes the recording file's name: ".../rec_01.mp4" gives
               // "rec_01.mp4". It is filed under channelCurSelected.
               String filename = path.substring(path.lastIndexOf("/")+1);
               screenShotsByVideo(this,curSelectedMonitor.getDid(),channelCurSelected,bmp,filename);
            }
        }
    }
    /**
     * Toggles PTZ and is refused with a toast while recording. Turning on sets controlBarView
     * before the single-channel switch. Both branches end in resetControlBarStatus, so the bars
     * match the new controlBarView.
     */
    private void resetPTZControl() {

        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }

        if (!isSupportPTZ) {
            controlBarView = LAYOUT_PTZ;
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.isPTZCap = true;

            isSupportPTZ = true;
            if (isScreenOriatationPortrait(this)) {
                ptzControl(4);
            } else {
                ptzControlLand(4);
            }

        } else {
            controlBarView = LAYOUT_MAIN;
            curSelectedMonitor.monitor.isPTZCap = false;

            isSupportPTZ = false;
            if (isScreenOriatationPortrait(this)) {
                closeOperateFocus();
            } else {
                closeOperateFocusLand();
            }
        }
        resetControlBarStatus();
    }
    /**
     * Toggles the quality bar and is blocked while recording. Opening first turns PTZ off with the
     * same steps as resetPTZControl, because both share controlBarView. It then asks the device
     * for the monitor's quality, sending the channel as a decimal string. Closing sends nothing
     * and returns to LAYOUT_MAIN.
     */
    private void queryVideoQuality(MonitorInfo monitor) {
        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }


        if (controlBarView != LAYOUT_QUALITY) {

            controlBarView = LAYOUT_QUALITY;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenOriatationPortrait(this)) {
                    closeOperateFocus();
                } else {
                    closeOperateFocusLand();
                }
            }
            String did = monitor.getDid();
            int channel = monitor.getChannel();
            DevicesManage.getInstance().getDeviceImageQuality(did, Integer.toString(channel));
        } else {
            controlBarView = LAYOUT_MAIN;
        }
        resetControlBarStatus();
    }
    /**
     * Shows the bar for controlBarView and hides the others. Landscape bars change only when
     * fullScreen is true; otherwise they keep their state. A value with no case, such as 0,
     * changes nothing.
     */
    private void resetControlBarStatus() {
        switch (controlBarView) {
            case LAYOUT_MAIN:
                qualityLLayout.setVisibility(View.GONE);
                // The mode bars are shown here only for more than one channel, and this case never
                // hides them.
                if(curDeviceInfo.getChannelSize()>1){
                    modeLLayout.setVisibility(View.VISIBLE);
                }
                mPlaybackBar.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    if(curDeviceInfo.getChannelSize()>1){
                        modeLLayoutLand.setVisibility(View.VISIBLE);
                    }else {
                        // shakeHeadLayout is shown only in full screen for a single-channel device
                        // with isShakingHead.
                        if(curDeviceInfo.isShakingHead){
                            shakeHeadLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(false);
                changePlaybackQualityStatus(false);
                playbackQualityLLayout.setVisibility(View.GONE);
                break;
            case LAYOUT_QUALITY:
                qualityLLayout.setVisibility(View.VISIBLE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.VISIBLE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.GONE);
                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(true);
                changePlaybackQualityStatus(false);
                break;
            case LAYOUT_IRCUT:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.VISIBLE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.VISIBLE);
                    ptzLayoutLand.setVisibility(View.GONE);
                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(false);
                changePlaybackQualityStatus(false);
                break;
            case LAYOUT_PTZ:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.VISIBLE);
                // With cap null this is skipped, and the zoom and focus rows keep their previous
                // visibility. An isShakingHead of "true" in any letter case keeps the PTZ bar but
                // hides its zoom and focus rows.
                if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
                    ptzLayout.setVisibility(View.VISIBLE);
                    layoutPtzZoomBar.setVisibility(View.GONE);
                    layoutPtzFocusBar.setVisibility(View.GONE);
                }
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.VISIBLE);
                    if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
                        ptzLayout.setVisibility(View.VISIBLE);
                        layout_land_ptz_zoom.setVisibility(View.GONE);
                        layout_land_ptz_focus.setVisibility(View.GONE);
                    }
                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(true);
                changeQualityStatus(false);
                changePlaybackQualityStatus(false);
                break;
            case LAYOUT_PLAYBACK:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.VISIBLE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.GONE);

                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(false);
                changePlaybackQualityStatus(false);
                playbackQualityLLayout.setVisibility(View.GONE);
                mRuleView.setVisibility(View.VISIBLE);
                break;
            // Same as LAYOUT_PLAYBACK, except the playback quality bar is shown and the time line
            // mRuleView is hidden.
            case LAYOUT_PLAYBACK + 1:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.VISIBLE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.GONE);

                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(false);
                changePlaybackQualityStatus(true);
                playbackQualityLLayout.setVisibility(View.VISIBLE);
                mRuleView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Stores the quality on the monitor and shows its 16000 view before sending. The device
     * receives the quality as a decimal string: 2 becomes "2".
     */
    private void setImageQuality(int quality) {
        String devQuality = Integer.toString(quality);
        curSelectedMonitor.setQuality(quality);
        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, curSelectedMonitor.getPosition());
        DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), devQuality);
    }
    /**
     * Restarts playback from streamPlaybackTime. The current stream is closed first, both
     * m_isPlaybackPauseByUser flags are cleared, and playback audio is closed if it was on, all
     * before the new start.
     */
    private void setPlaybackQuality() {
        DevicesManage.getInstance().playbackClose(mSingleMonitor.getDID(),
                iPlayBackChannel);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
        if (isOpenSound){
            DevicesManage.getInstance().playAudioClose(mSingleMonitor.getDID(),String.valueOf(iPlayBackChannel),true);
            isOpenSound = false;
            changePlaybackAudioStatus(isOpenSound);
        }
        // Cleared before the restart, so no frame from the closed stream stays in mSingleMonitor.
        mSingleMonitor.m_yuvDatas = null;
        // Dashes are stripped: "20-30-40" becomes "203040". streamPlaybackTime must be non-null
        // here. ppcsEndTime is reused unchanged.
        ppcsStartTime = streamPlaybackTime.replace("-", "");
        // NVR devices request the "main" stream; other device types pass an empty string.
        if ("NVR".equals(curDeviceInfo.getDtype())) {
            DevicesManage.getInstance().playbackStart(mSingleMonitor.getDID(),
                    iPlayBackChannel, curDeviceInfo.getChannelSize(),
                    "all", ppcsStartTime, ppcsEndTime, "main");
        } else {
            DevicesManage.getInstance().playbackStart(mSingleMonitor.getDID(),
                    iPlayBackChannel, curDeviceInfo.getChannelSize(),
                    "all", ppcsStartTime, ppcsEndTime, "");
        }

        // Set only after playbackStart has been issued.
        mediaCurState = MEDIA_STATE_PLAYING;
    }

    private void keepOnlyHigh() {
        for (MonitorInfo temp : playDevices) {
            // Only the first playing entry with quality 6 is set to 0; break leaves any others as
            // they are.
            if (temp.getQuality() == 6) {
                setImageQuality(temp, 0);
                break;
            }
        }
    }

    private void setImageQuality(MonitorInfo monitorInfo, int value) {
        String code = Integer.toString(value);
        // The local quality is updated before the device request, and the value is sent as a
        // decimal string.
        monitorInfo.setQuality(value);
        DevicesManage.getInstance().setDeviceImageQuality(monitorInfo.getDid(), monitorInfo.getChannel(), code);
    }

    private void startSpeakImage() {
        mllSpeakAnim.setVisibility(View.VISIBLE);
        mllSpeakAnim.bringToFront();//set in the top
        mImgSpeakAnim.setImageResource(R.drawable.m_fg_speak);
        // The cast holds only while R.drawable.m_fg_speak is an animation-list, and the resource
        // must be set before getDrawable.
        animation = (AnimationDrawable) mImgSpeakAnim.getDrawable();
        animation.start();
    }

    private void stopSpeakImage() {
        mllSpeakAnim.setVisibility(View.GONE);
        // animation stays null until startSpeakImage has run once.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    private void landscapeScreen() {
        if (mLastPosition == 0) {
            fullScreen = true;
            MyApplication.showOrHideFullScreen(this,fullScreen);
            if (decorViewGroup != null) {
                // statusBarView is removed here and added back in portraitScreen; adding it while
                // it still has a parent throws IllegalStateException, so the two calls must
                // alternate.
                decorViewGroup.removeView(statusBarView);
            }
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);//tab-bar
            showFullScreen.setVisibility(View.GONE);
            ivPeople.setVisibility(View.GONE);
            ivMirror.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.VISIBLE);

            if (curDeviceInfo.isAlarmOutSupport) {
                ivAlarmOutLand.setVisibility(View.VISIBLE);
            }
            mLandControlBar.setVisibility(View.VISIBLE);
            // controlBarView 20, 40, 50 and any other value pick the mode, ircut, PTZ and quality
            // bars. portraitScreen and hideOrShowLandscape use the same mapping and must be kept
            // in step.
            if (controlBarView == LAYOUT_MAIN) {
                // Multi-channel devices get the mode bar; a single-channel device gets the
                // shake-head bar only when isShakingHead is set, otherwise no bar.
                if (curDeviceInfo.getChannelSize() > 1) {
                    modeLLayoutLand.setVisibility(View.VISIBLE);
                } else {
                    //channel normal 1,but shaking head.
                    if (curDeviceInfo.isShakingHead) {
                        shakeHeadLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (controlBarView == LAYOUT_IRCUT) {
                ircutLayoutLand.setVisibility(View.VISIBLE);
            } else if (controlBarView == LAYOUT_PTZ) {
                ptzLayoutLand.setVisibility(View.VISIBLE);
                if (cap != null && !TextUtils.isEmpty(cap.isShakingHead)) {
                    // A cap reporting "true" in any letter case hides zoom and focus; a null or
                    // empty value leaves them shown.
                    if ("true".equalsIgnoreCase(cap.isShakingHead)) {
                        layout_land_ptz_zoom.setVisibility(View.GONE);
                        layout_land_ptz_focus.setVisibility(View.GONE);
                    }
                }
            } else {
                qualityLLayoutLand.setVisibility(View.VISIBLE);
            }

            // ONE mode has no full-screen layout call; the grid is resized only for four, nine and
            // sixteen cells.
            if (initMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (initMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (initMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }

            if (isSupportPTZ) {
                land_showPtz.setVisibility(View.VISIBLE);

                // Open portrait zoom and focus panels are not carried over: their landscape copies
                // are hidden and focus control is closed. Watch and cruise panels are moved to
                // landscape instead.
                if (layoutPtzZoom.getVisibility() == View.VISIBLE) {
                    land_layoutPtzZoom.setVisibility(View.GONE);
                    land_ptz_zoom.setSelected(false);
                    closeOperateFocus();

                }

                if (layoutPtzFocus.getVisibility() == View.VISIBLE) {
                    land_layoutPtzFocus.setVisibility(View.GONE);
                    land_ptz_focus.setSelected(false);
                    closeOperateFocus();
                }

                if (layoutPtzWatch.getVisibility() == View.VISIBLE) {
                    land_layoutPtzWatch.setVisibility(View.VISIBLE);
                    layoutPtzWatch.setVisibility(View.GONE);
                    land_ptz_watch.setSelected(true);
                    closeOperateFocus();
                }

                if (layoutPtzCruise.getVisibility() == View.VISIBLE) {
                    land_layoutPtzCruise.setVisibility(View.VISIBLE);
                    layoutPtzCruise.setVisibility(View.GONE);
                    land_ptz_cruise.setSelected(true);
                    closeOperateFocus();
                }
                showPtz(true);
            }

            handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        } else if (mLastPosition == 1) {
            fullScreen = true;
            MyApplication.showOrHideFullScreen(this,fullScreen);
            if (decorViewGroup != null) {
                decorViewGroup.removeView(statusBarView);
            }
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            mPlaybackBar.setVisibility(View.GONE);

            mTvchannel.setVisibility(View.GONE);
            mTvSpeed.setVisibility(View.GONE);
            playback_quality.setVisibility(View.GONE);
            mllPlay.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.VISIBLE);
            mPlaybackBarLand.setVisibility(View.VISIBLE);
            mImgPlayBackSoundLand.setVisibility(View.VISIBLE);
            mllPlayLand.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        }
    }

    private void portraitScreen() {
        if (mLastPosition == 0) {
            fullScreen = false;
            MyApplication.showOrHideFullScreen(this,fullScreen);
            if (decorViewGroup != null) {
                decorViewGroup.addView(statusBarView);
            }
            mHeaderBar.setVisibility(View.VISIBLE);
            mModeBar.setVisibility(View.VISIBLE);
            mChooseBar.setVisibility(View.VISIBLE);
            showFullScreen.setVisibility(View.VISIBLE);
            if (curDeviceInfo.isShakingHead && curDeviceInfo.getChannelSize() == 1) {
                ivPeople.setVisibility(View.VISIBLE);
                ivMirror.setVisibility(View.VISIBLE);
            }
            backScreenLand.setVisibility(View.GONE);
            ivAlarmOutLand.setVisibility(View.GONE);
            mLandControlBar.setVisibility(View.GONE);
            if (controlBarView == LAYOUT_MAIN) {
                modeLLayoutLand.setVisibility(View.GONE);
                shakeHeadLayout.setVisibility(View.GONE);
            } else if (controlBarView == LAYOUT_IRCUT) {
                ircutLayoutLand.setVisibility(View.GONE);
            } else if (controlBarView == LAYOUT_PTZ) {
                ptzLayoutLand.setVisibility(View.GONE);
            } else {
                qualityLLayoutLand.setVisibility(View.GONE);
            }

            if (initMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (initMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (initMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }

            if (isSupportPTZ) {
                showPtz.setVisibility(View.VISIBLE);
                // Landscape watch and cruise panels reopen in portrait with their check boxes
                // selected and labels tinted; zoom and focus only have focus control closed.
                if (land_layoutPtzZoom.getVisibility() == View.VISIBLE) {
                    closeOperateFocusLand();
                }

                if (land_layoutPtzFocus.getVisibility() == View.VISIBLE) {
                    closeOperateFocusLand();
                }

                if (land_layoutPtzWatch.getVisibility() == View.VISIBLE) {
                    layoutPtzWatch.setVisibility(View.VISIBLE);
                    ptz_watch.setSelected(true);
                    tv_ptz_watch.setTextColor(getResources().getColor(R.color.colorPrimary));
                    closeOperateFocusLand();
                }

                if (land_layoutPtzCruise.getVisibility() == View.VISIBLE) {
                    layoutPtzCruise.setVisibility(View.VISIBLE);
                    ptz_cruise.setSelected(true);
                    tv_ptz_cruise.setTextColor(getResources().getColor(R.color.colorPrimary));
                    closeOperateFocusLand();
                }
                showPtz(true);
            }

            handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        } else if (mLastPosition == 1) {
            fullScreen = false;
            MyApplication.showOrHideFullScreen(this,fullScreen);
            if (decorViewGroup != null) {
                decorViewGroup.addView(statusBarView);
            }
            mHeaderBar.setVisibility(View.VISIBLE);
            mModeBar.setVisibility(View.VISIBLE);
            mChooseBar.setVisibility(View.VISIBLE);
            showFullScreen.setVisibility(View.VISIBLE);
            mPlaybackBar.setVisibility(View.VISIBLE);
            // Channel and speed labels come back only for multi-channel devices.
            if (curDeviceInfo.getChannelSize() > 1) {
                mTvchannel.setVisibility(View.VISIBLE);
                mTvSpeed.setVisibility(View.VISIBLE);
            }

            mllPlay.setVisibility(View.VISIBLE);
            backScreenLand.setVisibility(View.GONE);
            mPlaybackBarLand.setVisibility(View.GONE);
            mImgPlayBackSoundLand.setVisibility(View.GONE);
            mllPlayLand.setVisibility(View.GONE);
            handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);

        }
    }

    private void hideOrShowLandscape() {
        if (fullScreen) {
            // backScreenLand visibility is the toggle state: visible means the overlay is hidden
            // on this call, otherwise it is shown. Nothing happens outside full screen.
            if (backScreenLand.getVisibility() == View.VISIBLE) {
                backScreenLand.setVisibility(View.GONE);
                ivAlarmOutLand.setVisibility(View.GONE);
                mLandControlBar.setVisibility(View.GONE);
                if (controlBarView == LAYOUT_MAIN) {
                    modeLLayoutLand.setVisibility(View.GONE);
                    shakeHeadLayout.setVisibility(View.GONE);
                } else if (controlBarView == LAYOUT_IRCUT) {
                    ircutLayoutLand.setVisibility(View.GONE);
                } else if (controlBarView == LAYOUT_PTZ) {
                    ptzLayoutLand.setVisibility(View.GONE);
                } else {
                    qualityLLayoutLand.setVisibility(View.GONE);
                }
            } else {
                backScreenLand.setVisibility(View.VISIBLE);

                if (curDeviceInfo.isAlarmOutSupport) {
                    ivAlarmOutLand.setVisibility(View.VISIBLE);
                }
                mLandControlBar.setVisibility(View.VISIBLE);
                if (controlBarView == LAYOUT_MAIN) {
                    if (curDeviceInfo.getChannelSize() > 1) {
                        modeLLayoutLand.setVisibility(View.VISIBLE);
                    } else {
                        if (curDeviceInfo.isShakingHead) {
                            shakeHeadLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (controlBarView == LAYOUT_IRCUT) {
                    ircutLayoutLand.setVisibility(View.VISIBLE);
                } else if (controlBarView == LAYOUT_PTZ) {
                    ptzLayoutLand.setVisibility(View.VISIBLE);
                    if (cap != null) {
                        // equalsIgnoreCase returns false for a null value, so a missing flag keeps
                        // zoom and focus shown.
                        if ("true".equalsIgnoreCase(cap.isShakingHead)) {
                            layout_land_ptz_zoom.setVisibility(View.GONE);
                            layout_land_ptz_focus.setVisibility(View.GONE);
                        }
                    }
                } else {
                    qualityLLayoutLand.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void checkIsAutoPlay() {
        int count = FList.getInstance().getLiveViewsSize();
        if (count > 0) {
            List<ChannelInfo> devices;
            devices = FList.getInstance().getLiveViewLists();
            // The device-management flag picks the start path and is reset right after, so it
            // applies to one call only.
            if (FList.isDeviceMenegment()) {
                startAutoPlay(devices);
            } else {
                startAutoPlayByHidden(devices);
            }
            FList.setDeviceMenegment(false);
        } else {
            // With no saved live views, one ChannelInfo is built per channel of the current
            // device, numbered 0 to size - 1; a device with no channels passes an empty list.
            int size = curDeviceInfo.getChannelSize();
            List<ChannelInfo> channels = new ArrayList<>(size);
            String nickName = curDeviceInfo.getNickName();
            for (int i = 0; i < size; i++) {
                ChannelInfo temp = new ChannelInfo(curDeviceInfo.getDid(), i, false, "", nickName, size);
                channels.add(temp);
            }
            startAutoPlay(channels);
        }
    }

    /**
     * select devices which should to playing
     */
    private void startAutoPlayByHidden(List<ChannelInfo> channelInfos) {
        // Null or empty input returns before any list is cleared, so the current grid stays as it
        // was.
        if (channelInfos == null || channelInfos.size() == 0)
            return;
        // hiddenSelected is used once: it is copied into the selection and reset to 0, so the next
        // call starts from the first channel.
        channelCurSelected = hiddenSelected;
        codeRateUpdateTime = 10;
        hiddenSelected = 0;
        // All four lists are cleared before rebuilding because getSelectedDevices and the
        // initMonitor methods append to them.
        selectedDevices.clear();
        playDevices.clear();
        totalDevices.clear();
        devices.clear();
        getSelectedDevices(channelInfos);
        totalDevices.addAll(selectedDevices);

        FList.getInstance().clearLiveViews();
        ArrayList<MonitorInfo> temp;

        // Any mode other than FOUR and NINE, including ONE or a null initMode, builds the
        // 16-cell grid.
        if (initMode == ChannelType.FOUR) {

            initMonitor();
            temp = new ArrayList<>(4);
        } else if (initMode == ChannelType.NINE) {

            initMonitorNine();

            temp = new ArrayList<>(9);
        } else {

            initMonitorHex();

            temp = new ArrayList<>(16);
        }

        /** keep the selected channel inside the list */
        if (channelCurSelected > devices.size() - 1) {
            channelCurSelected = selectedDevices.size() - 1;
        }
        codeRateUpdateTime = 10;
        // devices.get throws IndexOutOfBoundsException if channelCurSelected is still outside
        // devices here.
        curSelectedMonitor = devices.get(channelCurSelected);

        // Only entries already marked playing whose monitor has a non-empty DID get a listener and
        // a stream; the rest stay idle.
        for (MonitorInfo deviceInfo : devices) {
            if (deviceInfo.isPlaying()) {
                Monitor monitor = deviceInfo.monitor;
                String did = monitor != null ? monitor.getDID() : null;
                if (monitor != null && !TextUtils.isEmpty(did)) {
                    monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, deviceInfo.getPosition());
                    DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
                    temp.add(deviceInfo);

                }
            }
        }

        if (!temp.isEmpty()) {
            List<ChannelVO> vos = new ArrayList<>();
            for (MonitorInfo monitorInfo : temp) {
                ChannelVO vo = new ChannelVO();
                String did = monitorInfo.getDid();
                DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
                int channel = monitorInfo.monitor.getMchannel();
                vo.did = did;
                vo.size = deviceInfo.getChannelSize();
                vo.channels.add(channel);
                vo.isMask = deviceInfo.isOpenMask();
                // When an equal ChannelVO is already in vos, only the channel number is added to
                // it and the new object is discarded, so each vo collects the channels of its
                // group.
                if (vos.contains(vo)) {
                    vos.get(vos.indexOf(vo)).channels.add(channel);
                } else {
                    vos.add(vo);
                }
            }
            for (ChannelVO vo : vos) {
                // Single-channel devices always request channel "0"; for larger devices getChannel
                // folds the channel list into one string.
                String result = "0";
                if (vo.size > 1)
                    result = LiveOrBackActivity.getChannel(vo.channels, vo.size);

                // Masked devices open one stream for the combined string; unmasked devices open
                // one stream per channel number.
                if (vo.isMask) {
                    openVideoStream(vo.did, result);
                } else {
                    for (int i : vo.channels) {
                        openVideoStream(vo.did, Integer.toString(i));
                    }
                }
            }
            for (MonitorInfo monitor : temp) {
                playDevices.add(monitor);
                monitor.setPlaying(true);
            }
        }

        /** update pageIndicatorView and the channel layout */
        if (initMode == ChannelType.FOUR) {


            /** pageIndicatorView */
            indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);


            // One playing channel gets the single view even in four-cell mode. The page index
            // above is channelCurSelected / 4, so selection 5 with 8 cells is page 1 of 2.
            if (temp.size() == 1)
                viewOneChannel();
            else
                viewFourChannel();
        } else if (initMode == ChannelType.NINE) {


            /** pageIndicatorView */
            indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);

            if (temp.size() == 1)
                viewOneChannelbyInitMode();
            else
                viewNineChannel();
        } else if (initMode == ChannelType.HEX) {


            /** pageIndicatorView */
            indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);

            if (temp.size() == 1)
                viewOneChannelbyInitMode();
            else
                viewHexChannel();
        }

        // The code-rate timer is created only once; it first runs after 1000 ms, then every 1500
        // ms, and later calls reuse it.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
        }
        /** voice */
        if (isDefaultLiveVoice)
            handler.sendEmptyMessage(DEFAULT_OPEN_AUDIO);
        // The audio stream for the selected monitor is opened whatever isDefaultLiveVoice is; that
        // flag only decides whether message 280 is posted.
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
    }

    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = selectedDevices.size();
        // An empty selection still builds one full page of 9 placeholders.
        if (size == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo temp = new MonitorInfo("", 0, "", i);
                devices.add(temp);
            }
        } else {
            // Rounds channelTotal up to whole 9-cell pages. For example, 10 selected gives 10 % 9
            // = 1, so 10 / 9 + 1 = 2 pages and channelTotal 18, while exactly 9 gives 1 page and
            // 9.
            int temp = size % 9;
            temp = temp == 0 ? temp : 1;
            temp = size / 9 + temp;
            channelTotal = 9 * temp;

            int pos;
            // devices is appended to, not replaced, so callers must clear it first or the grid
            // gets duplicate entries.
            devices.addAll(selectedDevices);
            // Cells from index size to channelTotal - 1 get empty MonitorInfo placeholders whose
            // position is the cell index, so devices ends with exactly channelTotal entries.
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    pos = i;

                    MonitorInfo mon9 = new MonitorInfo("", 0, "", pos);
                    devices.add(mon9);
                }
            }
        }

        List<Monitor> temp = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        // Monitors are bound only when the view returned one per device; otherwise every
        // MonitorInfo keeps its previous monitor field.
        if (temp.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = temp.get(i);
            }

            // totalDevices takes the first k monitors, which lines up only while totalDevices
            // holds the same leading entries as devices, as startAutoPlayByHidden arranges.
            for (int i = 0, k = totalDevices.size(); i < k; i++) {
                totalDevices.get(i).monitor = temp.get(i);
            }
        }
        touchOperateListener(temp);

        initMode = ChannelType.NINE;
        channelType = ChannelType.NINE;
        modeChange(ChannelType.NINE);
    }

    private void initMonitorHex() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = selectedDevices.size();
        // An empty selection still builds one full page of 16 placeholders.
        if (size == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo temp = new MonitorInfo("", 0, "", i);
                devices.add(temp);
            }
        } else {
            // Same rounding for 16-cell pages: 17 selected gives 2 pages and channelTotal 32, and
            // 16 gives 16.
            int temp = size % 16;
            temp = temp == 0 ? temp : 1;
            temp = size / 16 + temp;
            channelTotal = 16 * temp;
            int pos;
            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {

                if (size <= i) {
                    pos = i;
                    MonitorInfo temp2 = new MonitorInfo("", 0, "", pos);
                    devices.add(temp2);
                }
            }
        }

        List<Monitor> temp = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (temp.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = temp.get(i);
            }

            for (int i = 0, k = totalDevices.size(); i < k; i++) {
                totalDevices.get(i).monitor = temp.get(i);
            }
        }
        touchOperateListener(temp);
        initMode = ChannelType.HEX;
        channelType = ChannelType.HEX;
        modeChange(ChannelType.HEX);
    }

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
        handler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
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
                            handler.removeMessages(REMOTE_PLAYBACK_START);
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
                        handler.removeMessages(REMOTE_PLAYBACK_START);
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
        mediaCurState = MEDIA_STATE_PLAYING;//正在播放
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
            if (mediaCurState != MEDIA_STATE_STOPPED) {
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
                mediaCurState = MEDIA_STATE_STOPPED;                   //现在没有播放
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
            if (mediaCurState == MEDIA_STATE_PLAYING) {                          // 如果设备正在回放的话，就暂停设备
                if (isNotPlayBack) {
                    return;
                }
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = true;
                if (isOpenSound) {
                    // isOpenSound stays true while paused, so resuming reopens the audio.
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                }
                mediaCurState = MEDIA_STATE_PAUSED;
                mImgPlay.setImageResource(R.drawable.ty_playback_play);
                mImgPlayLand.setImageResource(R.drawable.ty_playback_play);
            } else if (mediaCurState == MEDIA_STATE_STOPPED) {                   // 如果设备关闭的话，重新请求回放数据
                // Restarting after a stop needs the bounds from a record list.
                if (startTimeByMills == 0 || endTimeByMills == 0 || isNotPlayBack) {
                    return;
                }
                handler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
                startPlayBack();
            } else if (mediaCurState == MEDIA_STATE_PAUSED) {                   //暂停之后恢复
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
                mediaCurState = MEDIA_STATE_PLAYING;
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
            if (mediaCurState == MEDIA_STATE_PLAYING) {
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

            // convertMp4 starts true when the device is not shared, the Wi-Fi name contains
            // "ZWAP", or Attr3 is at least 0. The check below can still force it to false.
            boolean convertMp4 = false;
            if (!curDeviceInfo.isDeviceShared || NetworkUtils.getWifiName(this).contains("ZWAP")) {
                convertMp4 = true;
            } else {
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) >= 0) {
                    convertMp4 = true;
                }
            }
            if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("5")) {
                convertMp4 = false;
            }
            DevicesManage.getInstance().startRecord(mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), path, convertMp4, new OnMp4ConvertOver() {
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
                if (playbackSpeed == PLAYBACK_SPEED_ONE) {
                    return;
                } else {
                    mTvSpeed.setText("1x");
                    LogUtils.e("live_", "PLAYBACK_SPEED_ONE");
                    // The device gets the current position, middleTimeLong, so the speed change
                    // applies from there.
                    DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), PLAYBACK_SPEED_ONE, TimeUtils.formatP6SToString(middleTimeLong));
                    // The previous speed is kept in prePlaybackSpeed before the new one is stored.
                    prePlaybackSpeed = playbackSpeed;
                    playbackSpeed = PLAYBACK_SPEED_ONE;
                    window.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.playback_speed_x4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackSpeed == PLAYBACK_SPEED_FOUR) {
                    return;
                } else {
                    mTvSpeed.setText("4x");
                    LogUtils.e("live_", "PLAYBACK_SPEED_FOUR");
                    DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), PLAYBACK_SPEED_FOUR, TimeUtils.formatP6SToString(middleTimeLong));
                    prePlaybackSpeed = playbackSpeed;
                    playbackSpeed = PLAYBACK_SPEED_FOUR;
                    window.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.playback_speed_x8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackSpeed == PLAYBACK_SPEED_EIGHT) {
                    return;
                } else {
                    mTvSpeed.setText("8x");
                    LogUtils.e("live_", "PLAYBACK_SPEED_EIGHT");
                    DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), PLAYBACK_SPEED_EIGHT, TimeUtils.formatP6SToString(middleTimeLong));
                    prePlaybackSpeed = playbackSpeed;
                    playbackSpeed = PLAYBACK_SPEED_EIGHT;
                    window.dismiss();
                }
            }
        });
    }



    private void showPopCalendar() {
        View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_remote_playback, null);
        initCalendarView(popupView);

        // The popup is full width and as tall as its content, anchored to the bottom of the
        // screen.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The field is cleared on dismiss, so a non-null window means the calendar is
                // open.
                window = null;
            }
        });
        isFirst = true;
    }


    private void initCalendarView(View popupView) {
        currentTimeText = (TextView) popupView.findViewById(R.id.tv_current_time);
        calendarView = (CalendarView) popupView.findViewById(R.id.calendarview);

        setCalendarUpListeners(popupView);

        // Preset the time picker to ten minutes before now
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Going back ten minutes never crosses midnight: 00:05 stays 00:05, while 14:05 becomes
        // 13:55 and 09:30 becomes 09:20.
        if (hour == 0) {
            if (minute >= 10) {
                minute = minute - 10;
            }
        } else {
            if (minute < 10) {
                hour = hour - 1;
                minute = minute + 60 - 10;
            } else {
                minute = minute - 10;
            }
        }
        initTimePickerData(popupView);
    }

    private void initTimePickerData(View popupView) {
        time_select_date = (TextView) popupView.findViewById(R.id.time_select_date);
        selectTime = PowerDateUtils.getDateStr(hour, minute);
        time_select_date.setText(selectTime);


        WheelView hourWheel = (WheelView) popupView.findViewById(R.id.hour);
        // The wheel values start at 0, so the item index equals the hour and setCurrentItem(hour)
        // selects it directly.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0, 23);
        hourWheel.setAdapter(numericWheelAdapter1);
        // Cyclic wheels let 23 roll over to 0 and 59 roll over to 0.
        hourWheel.setCyclic(true);
        hourWheel.setLabel(getText(R.string.dev_timing_hour).toString());
        hourWheel.setCurrentItem(hour);
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = PowerDateUtils.getDateStr(hour, minute);

                time_select_date.setText(selectTime);
            }
        });

        WheelView minu = (WheelView) popupView.findViewById(R.id.minute);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(0, 59);
        minu.setAdapter(numericWheelAdapter2);
        minu.setCyclic(true);
        minu.setLabel(getText(R.string.dev_timing_minute).toString());
        minu.setCurrentItem(minute);
        minu.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                time_select_date.setText(selectTime);
            }
        });

        // The text size is set after both wheels are built, as a pixel size from the dimension
        // resource.
        float size =  getResources().getDimensionPixelSize(R.dimen.font_size_4);
        minu.TEXT_SIZE = (int)size;
        hourWheel.TEXT_SIZE = (int)size;
    }

    private void setCalendarUpListeners(View popupView) {
        popupView.findViewById(R.id.iv_previous_year).setOnClickListener(this);
        popupView.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        popupView.findViewById(R.id.iv_next_month).setOnClickListener(this);
        popupView.findViewById(R.id.iv_next_year).setOnClickListener(this);
        popupView.findViewById(R.id.bt_next_play).setOnClickListener(this);
        popupView.findViewById(R.id.bt_next_play_cancel).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    private void obsGetRecordInfoByMonth(String month, String timeZone, String deviceID, String channelIndex, String streamType, String searchType){

        DevicesManage.getInstance().obsGetRecordInfoByMonth(month, timeZone, deviceID, channelIndex, streamType, searchType, new ObsRetListener() {
            @Override
            public void getInfoByMonth(String result) {
                if (result ==null) return;
                int len = result.length();
                // Character i of the result stands for day i + 1, and "1" marks a day with
                // recordings, so "0101" marks days 2 and 4.
                for (int i =0 ;i < len; i++) {
                    int day = i + 1;
                    String bit = result.substring(i, i + 1);
                    if ("1".equals(bit)) {
                        // Days are only added here and never cleared, so a month's bits must be
                        // emptied before a new query; repeatLoadData does this.
                        calendarView.mRecordTimeInfo.nDayBits.add(day);
                    }
                }
                calendarView.mRecordTimeInfo.nYear = currentYear;
                calendarView.mRecordTimeInfo.nMonth = currentMonth;
                // The callback runs on the library's thread, so only the view refresh is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isFirst is set each time the popup opens, so only the first month result
                        // after opening sets the initial selection.
                        if (isFirst) {
                            isFirst = false;
                            // currentMonth is 1-based, so the calendar is given it minus one.
                            // Integer.parseInt throws if myDay is null or not a number.
                            calendarView.setInitSelectedCalender(currentYear, currentMonth-1, Integer.parseInt(myDay));
                        }
                        calendarView.updateCalendar();
                    }
                });

            }

            @Override
            public void retObsRecordList(List<RecordListVO> result) {

            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {

            }
        });
    }


    private void initCurrentTitle() {
        // The title is year/month with no zero padding, so month 3 shows as 3.
        String curTitle = String.format(Locale.ENGLISH, "%d/%d", currentYear, currentMonth);
        currentTimeText.setText(curTitle);
    }

    private void repeatLoadData() {
        Calendar sysCalendar = Calendar.getInstance();
        sysCalendar.setTimeInMillis(System.currentTimeMillis());
        int sysYear = sysCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; one is added so currentMonth holds 1 to 12.
        int sysMonth = sysCalendar.get(Calendar.MONTH) + 1;
        int calViewYear = calendarView.getCurrentYear();
        int calViewMonth = calendarView.getCurrentMonth();

        // Stale day bits are dropped when any are held or when the view or these fields are not on
        // the current system month, so old marks never merge with the new result.
        if (calendarView.mRecordTimeInfo.nDayBits.size()>0 || calViewYear != sysYear || calViewMonth != sysMonth || this.currentMonth != sysMonth || this.currentYear != sysYear) {
            this.currentMonth = sysMonth;
            this.currentYear = sysYear;
            this.currentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
        }
        // The day is cleared on every reload, including when the month did not change.
        this.currentDay = 0;
        initCurrentTitle();

        if (isObsPlayback) {
            // The month is zero-padded, so month 3 is sent as "03" in the form year-MM, together
            // with the device's time zone ID.
            String searchYearMonth = String.format("%02d", sysMonth);
            TimeZone timeZone = sysCalendar.getTimeZone();
            obsGetRecordInfoByMonth(sysYear+"-"+searchYearMonth, timeZone.getID(), obsDevID, obsDevChannel, null, "0");
        }else {
            searchRecordMonth(this.currentYear, this.currentMonth);
        }

    }

    private void showChooseChannel() {
        View chooseView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_choose_channel, null);
        initPopView(chooseView);

        chooseChannelWindow = new PopupWindow(chooseView);
        chooseChannelWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        DisplayMetrics dpMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dpMetric);
        int height = dpMetric.heightPixels;
        // The channel list takes three quarters of the screen height, so a 1920-pixel display
        // gives 1440.
        chooseChannelWindow.setHeight(3 * height / 4);

        chooseChannelWindow.setAnimationStyle(R.style.choose_area_anim_style);
        chooseChannelWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        chooseChannelWindow.setBackgroundDrawable(dw);
        chooseChannelWindow.showAtLocation(mTvchannel, Gravity.BOTTOM, 0, 0);

        //设置屏幕背景透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The activity behind the popup is dimmed to half opacity; onDismiss restores full
        // opacity.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        chooseChannelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                // The field is cleared on dismiss, so a non-null value means the popup is showing.
                chooseChannelWindow = null;
            }
        });
    }

    private void initPopView(View view) {
        // The lists are cleared so reopening the popup does not add the device and its channels
        // twice.
        groupInfos.clear();
        childInfos.clear();
        List<String> cs;

        groupInfos.add(curDeviceInfo.getDid());
        int size = curDeviceInfo.getChannelSize();
        cs = new ArrayList<>(size);
        String  channel =  this.getText(R.string.dev_ircut_channel_show).toString();

        for (int i = 0; i < size; i++) {
            // Channels are shown numbered from 1, while childPosition and iPlayBackChannel stay
            // 0-based.
            cs.add(String.format(Locale.ENGLISH, "%s %d", channel, (i + 1)));
        }
        childInfos.add(cs);

        expandableListView = (ExpandableListView) view.findViewById(R.id.ex_listview_channels);
        expandableListView.setGroupIndicator(null);
        channelyAdapter = new ChannelyAdapter(this);
        expandableListView.setAdapter(channelyAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Picking the channel already playing only shows a toast and changes nothing.
                if (iPlayBackChannel == childPosition) {
                    ToastUtil.showToast(LiveOrBackActivity.this,
                            getText(R.string.choose_channel_info).toString());
                    return false;
                }

                // Any running playback is stopped before the channel changes.
                if (mediaCurState != MEDIA_STATE_STOPPED) {
                    stopPlayBack();
                }

                initCurrentTime();

                iPlayBackChannel = childPosition;
                LiveOrBackActivity.this.playBackChannel = LiveOrBackActivity.makeNeedQueryChannel(iPlayBackChannel, LiveOrBackActivity.this.curDeviceInfo.getChannelSize());

                // The search uses the year, month and day as strings taken from the current fields
                // after initCurrentTime.
                LiveOrBackActivity.this.myYear = Integer.toString(LiveOrBackActivity.this.currentYear);
                LiveOrBackActivity.this.myMonth = Integer.toString(LiveOrBackActivity.this.currentMonth);
                LiveOrBackActivity.this.myDay = Integer.toString(LiveOrBackActivity.this.currentDay);

                getRecordData(myYear, myMonth, myDay);

                mTvchannel.setText(String.format(Locale.ENGLISH, "%s %d", getText(R.string.dev_ircut_channel_show).toString(), iPlayBackChannel + 1));
                // Dismissing runs onDismiss, which nulls chooseChannelWindow, so the field must
                // not be used after this call.
                chooseChannelWindow.dismiss();

                // A channel switch always resets the speed to 1x.
                mTvSpeed.setText(1 + "x");
                LiveOrBackActivity.this.playbackSpeed = PLAYBACK_SPEED_ONE;

                // Quality is reset to HD and the main stream only when the device supports history
                // streams; otherwise the previous stream is kept.
                if (curDeviceInfo.isHistoryStreamSupport) {
                    playback_quality.setText(getResources().getText(R.string.record_quality_HD));
                    curPlaybackStream = "main";
                }
                
                return false;
            }
        });
        // There is only one group, the current device, and it is opened at once.
        expandableListView.expandGroup(0);
    }

    private void showLive() {
        LiveChangeRed();
        playBackChangeGray();
        // The alarm icon appears only for devices that support alarm output; playback always hides
        // it.
        if (curDeviceInfo.isAlarmOutSupport) {
            ivRightAlarm.setVisibility(View.VISIBLE);
        }
    }

    private void showplayBack() {
        LiveChangeGray();
        plakbackChangeRed();
        ivRightAlarm.setVisibility(View.GONE);
    }

    private void plakbackChangeRed() {
        int color =
                ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        choosePlayback.setTextColor(color);
        choosePlayback.setSelected(true);
        v_playback_line.setBackgroundColor(color);
    }

    private void playBackChangeGray() {
        choosePlayback.setTextColor(ContextCompat.getColor(this, R.color.custom));
        choosePlayback.setSelected(false);
        v_playback_line.setBackgroundColor(Color.WHITE);
    }

    private void LiveChangeRed() {
        int color =
                ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        chooseLiveview.setTextColor(color);
        chooseLiveview.setSelected(true);
        v_live_line.setBackgroundColor(color);
    }

    private void LiveChangeGray() {
        chooseLiveview.setTextColor(ContextCompat.getColor(this, R.color.custom));
        v_live_line.setBackgroundColor(Color.WHITE);
        chooseLiveview.setSelected(false);
    }


    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        filter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        filter.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        filter.addAction("MonitorView_RECORD_DEVICE_SUCCESS");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SPEED");
        filter.addAction("LiveChooseFragment_ACTION_CAPTURE");

        filter.addAction("LiveChooseFragment_ACTION_SOUND");
        filter.addAction("LiveChooseFragment_ACTION_RECORD");
        filter.addAction("LiveChooseFragment_ACTION_PTZ");
        filter.addAction("LiveChooseFragment_ACTION_SPEAK_START");
        filter.addAction("LiveChooseFragment_ACTION_SPEAK_STOP");
        filter.addAction("LiveChooseFragment_ACTION_QUALITY");
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
        filter.addAction("PlayBackChooseFragment_ACTION_CAPTURE");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD");
        filter.addAction("PlayBackChooseFragment_ACTION_CHOOSE_DATE");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD_SOUND");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD_QUALITY");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
        filter.addAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");
        filter.addAction("APPLICATION_FRONT");
        filter.addAction("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS");
        registerReceiver(receiver, filter);
    }


    @Override
    public void onDestroy() {
        // For NVR devices, talk on channel 0 is stopped before teardown.
        if (null != curDeviceInfo) {
            if ("nvr".equalsIgnoreCase(curDeviceInfo.getDtype()))
                DevicesManage.getInstance().stopTalkByChannel(curDeviceInfo.getDid(), 0);
        }
        // The receiver is unregistered only if one was created; regFilter registers it with every
        // action below.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // handler must be non-null here, or onDestroy throws before the video and playback are
        // stopped.
        handler.removeCallbacksAndMessages(null);

        // Four-channel mode is closed through closeAllVideo; every other mode goes through
        // closeAllVideoByInitMode with the mode it started in.
        if (playDevices != null && playDevices.size() > 0) {
            if (ChannelType.FOUR == initMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, initMode, false);
            }

        }


        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // The lists are released only after the close calls above; nothing that runs later may
        // rely on them.
        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;

        if (mediaCurState != MEDIA_STATE_STOPPED) {
            stopPlayBack();
        }

        if (isObsPlayback) {
            obsStopPlayback();
        }

        if (null != exitDialog && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    public void updateMoreYUVFrame(String devId, int chId, byte[] yv12, int w, int h, int display_mode, String image_format) {
        // Only portrait frames (h > w) from a PANEL device at position 0 resize the view; other
        // frames leave the layout alone.
        if (mLastPosition == 0 && (h > w)) {
            if (curDeviceInfo != null && "PANEL".equalsIgnoreCase(curDeviceInfo.getDtype())) {
                float r = w * 1.0f / h;
                // The layout is changed only when the ratio changes, not on every frame. For a
                // 720x1280 frame r is 0.5625, so a content height of 1000 gives a width of 562.
                if (this.liveXYRatio != r) {
                    this.liveXYRatio = r;
                    // Frames arrive off the UI thread, so the resize is posted to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            int height = monitorContent.getHeight();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorContent.getLayoutParams();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            layoutParams.width = (int) (height * liveXYRatio);
                            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                            monitorContent.setLayoutParams(layoutParams);

                            // Full screen is turned off once the view has been resized to the
                            // frame's aspect.
                            showFullScreen.setEnabled(false);
                            showFullScreen.setVisibility(View.GONE);

                        }
                    });
                }
            }
        }
    }
    @Override
    public void updateMoreDataAVInfoDate(String strDid, int channel, int date, byte battery) {

        // Until mLastPosition is nonzero, every progress report is ignored, for both OBS playback
        // and device playback.
        if (mLastPosition == 0) {
            return;
        }

        if (isObsPlayback) {
            if (!canScrollByObsSeek) {
                return;
            }
            if (obsDevID.length()>0) {
                middleTimeLong = date;
                // The multiply is done on the long field, so seconds become milliseconds without
                // int overflow. For example, 90 becomes 90,000. This path adds no timezone offset,
                // unlike device playback.
                middleTimeLong = middleTimeLong * 1000L;
                // OBS time is clamped into [startTimeByMills, endTimeByMills] before any other
                // check, so it is stored even when the update is then dropped.
                if (middleTimeLong < startTimeByMills) {
                    middleTimeLong = startTimeByMills;
                }
                if (middleTimeLong > endTimeByMills) {
                    middleTimeLong = endTimeByMills;
                }
                // While either time line is being dragged or a seek is open, the clamped time is
                // kept but no redraw is posted.
                if (mRuleView.getIsTouching() || mlandRuleview.getIsTouching() || isOpenSeek) {
                    return;
                }
                // A repeated second posts only one redraw. in_iMsec is updated after the touch
                // check, so a second dropped during a drag can still redraw once the drag ends.
                if (in_iMsec == date) return;
                in_iMsec = date;
                handler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
            }
            return;
        }

        // Device playback updates count only while mediaCurState is 1.
        if (mediaCurState != MEDIA_STATE_PLAYING) return;
        if (mRuleView.getIsTouching() || mlandRuleview.getIsTouching() || isOpenSeek) return;

        if (in_iMsec == date) return;
        in_iMsec = date;

        // After a seek, the next seekTimeCount distinct seconds are skipped. Repeats and drag-time
        // reports don't use up the count.
        if (seekTimeCount > 0) {
            seekTimeCount--;
            return;
        }

        // The first accepted time closes exitDialog and cancels the pending message 230, so that
        // message cannot fire afterwards.
        if (exitDialog.isShowing()) {
            handler.removeMessages(REMOTE_PLAYBACK_START);
            exitDialog.dismiss();
        }

        // date is in seconds. It is widened to long before the multiply, because an int product
        // overflows past about 2.1 billion ms. For example, date 100 with an offset of 3,600,000
        // gives 3,700,000 ms.
        calendar.setTimeInMillis((long) date * 1000L + m_timezoneOffset);
        middleTimeLong = calendar.getTimeInMillis();

        handler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);

        // Message 240 is sent only on an exact match with endTimeByMills. This path does not
        // clamp, so a time past the end does not send it.
        if (middleTimeLong == endTimeByMills) {
            handler.sendEmptyMessage(REMOTE_PLAYBACK_FINISHED);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    portraitScreen();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void queryIrcut(MonitorInfo info, DeviceInfo dev) {
        // While recording, the request is refused and no panel state changes.
        if (isRecording) {
            ToastUtil.showToast(this,
                    getText(R.string.record_ing).toString());
            return;
        }
        // controlBarView is either 20 or 40, and 40 means the ircut panel is open. Opening the
        // panel clears PTZ on both the monitor and this screen.
        if (controlBarView != LAYOUT_IRCUT) {
            controlBarView = LAYOUT_IRCUT;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                changePtzStatus(false);
            }
            preIrcutMonitorPositon = curSelectedMonitor.getPosition();
            mImgIrcut.setSelected(true);
            // Single-channel devices are always queried as channel 1. Others use channel + 1, so
            // channel 0 is queried as 1 and channel 2 as 3.
            if (mCapCache != null) {
                //得到默认值
                if (dev.getChannelSize() == 1) {
                    ircut = mCapCache.getIrCut(1);
                } else {
                    ircut = mCapCache.getIrCut(info.getChannel() + 1);
                }
            }
            // If no cache exists, ircut keeps whatever it last held, and the labels are updated
            // only when it is non-null.
            if (ircut != null) {
                preIrcutMode = ircut.Mode;
                if (isSoftLight()) handleSoftLight();
                else {
                    ircutNormal.setText(getResources().getText(R.string.config_ircut_night_normal));
                    ircutColor.setText(getResources().getText(R.string.config_ircut_night_color));
                    ircutIntelli.setText(getResources().getText(R.string.config_ircut_night_intelligence));

                    ircutNormalLand.setText(getResources().getText(R.string.config_ircut_night_normal));
                    ircutColorLand.setText(getResources().getText(R.string.config_ircut_night_color));
                    ircutIntelliLand.setText(getResources().getText(R.string.config_ircut_night_intelligence));

                    // The normal labels map color to 1, intelligent to 2, and the two
                    // variable-light modes to -1, which highlights none. Any other mode maps to 0.
                    if (TextUtils.equals(ircut.Mode, "color")) {
                        resetIrcutTv(1);
                    } else if (TextUtils.equals(ircut.Mode, "intelligent")) {
                        resetIrcutTv(2);
                    }else if (TextUtils.equals(ircut.Mode, "variablewhitelight") || TextUtils.equals(ircut.Mode, "variableinfraredlight")) {
                        resetIrcutTv(-1);
                    } else {
                        resetIrcutTv(0);
                    }
                }
            }

        } else {
            mImgIrcut.setSelected(false);

            controlBarView = LAYOUT_MAIN;
        }
        resetControlBarStatus();
    }

    private boolean isSoftLight(){
        // The channel number here is always channelCurSelected + 1, whatever the device's channel
        // count.
        return mCapCache!=null && mCapCache.isSoftLight(channelCurSelected+1);
    }
    
    private void handleSoftLight(){
        ircutNormal.setText(getResources().getText(R.string.config_ircut_night_intelligence));
        ircutColor.setText(getResources().getText(R.string.dev_ircut_red));
        ircutIntelli.setText(getResources().getText(R.string.dev_ircut_white));

        ircutNormalLand.setText(getResources().getText(R.string.config_ircut_night_intelligence));
        ircutColorLand.setText(getResources().getText(R.string.dev_ircut_red));
        ircutIntelliLand.setText(getResources().getText(R.string.dev_ircut_white));

        // In soft-light layout the same three labels mean intelligent (0), infrared (1) and white
        // (2). Any other mode highlights none.
        if (TextUtils.equals(ircut.Mode, "intelligent")) {
            resetIrcutTv(0);
        } else if (TextUtils.equals(ircut.Mode, "variableinfraredlight")){
            resetIrcutTv(1);
        } else if (TextUtils.equals(ircut.Mode, "variablewhitelight")) {
            resetIrcutTv(2);
        } else {
            resetIrcutTv(-1);
        }
    }

    /**
     * 红外
     */
    private void resetIrcutTv(int type) {
        // All six labels are reset first, so one portrait label and its landscape copy end up
        // highlighted together. Type -1 or any other unknown value leaves all of them white.
        ircutNormal.setTextColor(Color.WHITE);
        ircutColor.setTextColor(Color.WHITE);
        ircutIntelli.setTextColor(Color.WHITE);

        ircutNormalLand.setTextColor(Color.WHITE);
        ircutColorLand.setTextColor(Color.WHITE);
        ircutIntelliLand.setTextColor(Color.WHITE);
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        switch (type) {
            case 0:
                ircutNormal.setTextColor(color);
                ircutNormalLand.setTextColor(color);
                break;
            case 1:
                ircutColor.setTextColor(color);
                ircutColorLand.setTextColor(color);
                break;
            case 2:
                ircutIntelli.setTextColor(color);
                ircutIntelliLand.setTextColor(color);
                break;
        }
    }

    /**
     * 发送日夜切换模式
     */
    private void setIrcut() {
        if(ircut == null){
            return;
        }
        // Pending message 140 is removed before message 130 is sent, so the two never overlap.
        handler.removeMessages(SET_QUILITY_FINISHED);
        handler.sendEmptyMessage(SET_QUILITY_PREPARE);
        // a sensitivity of 0 falls back to 25
        if (ircut.Sensitivity == 0) {
            ircut.Sensitivity = 25;
        }
        int delaySec;

        // initiative uses InitiveSwitchTime, and every other mode uses PassivitySwitchTime. Both
        // have a floor of 3 s, so 1 becomes 3 and 10 stays 10. The result is written into ircut
        // itself.
        if(TextUtils.equals("initiative",ircut.Mode)){
            delaySec = Math.max(ircut.InitiveSwitchTime,3);
        }else{
            delaySec = Math.max(ircut.PassivitySwitchTime,3);
        }

        ircut.SwitchTime = delaySec;

        // Only "true", in any case, becomes "reverse". Other values are sent as they are.
        if("true".equalsIgnoreCase(ircut.IrCutReverse)){
            ircut.IrCutReverse = "reverse";
        }
        // Channel numbering matches queryIrcut: 1 for single-channel devices, otherwise channel +
        // 1. channelCurSelected must be a valid index into devices.
        if(devices.get(channelCurSelected).getChannelSize() == 1) {
            String xml = IrcutUtils.getIrcutXML(ircut);
            CmdImages.putIrcutFilter(curSelectedMonitor.getDid(), 1, xml, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        }else {
            int channel = devices.get(channelCurSelected).getChannel() + 1;
            String xml = IrcutUtils.getIrcutXML(ircut);
            CmdImages.putIrcutFilter(curSelectedMonitor.getDid(), channel, xml, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        }


    }

    private String getIrcutXML(){

        // Positional %n$s placeholders bind to the argument order below. Sensitivity and
        // SwitchTime are ints printed through %s.
        String xml = "<IrCutFillter Version=\"1.0\">\n" +
                "<Mode>%1$s</Mode>\n" +
                "<DayStartTime>%2$s</DayStartTime>\n" +
                "<DayEndTime>%3$s</DayEndTime>\n" +
                "<Sensitivity>%4$s</Sensitivity>\n" +
                "<SwitchTime>%5$s</SwitchTime>\n" +
                "<IrCutReverse>%6$s</IrCutReverse>\n" +
                "<ColorLastTime>%7$s</ColorLastTime>\n" +
                "</IrCutFillter>";
        return String.format(xml, ircut.Mode, ircut.DayStartTime, ircut.DayEndTime,
                ircut.Sensitivity, ircut.SwitchTime, ircut.IrCutReverse, ircut.ColorLastTime);
    }

    /**
     * Portrait PTZ bar. Types 1 to 6 select auto, zoom, focus, none, watch and cruise. Only auto
     * opens the pointer popup, and only 4 to 6 call showPtz(true). Any other type only makes the
     * bar visible.
     */
    private void ptzControl(int nType) {
        if(showPtz.getVisibility()!= View.VISIBLE) {
            showPtz.setVisibility(View.VISIBLE);
        }

        switch (nType) {
            case 1: {
                ptz_auto.setSelected(true);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.colorPrimary));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                showPopPtzPointer();
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 2: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(true);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 3: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(true);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 4: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(true);
                break;
            }
            case 5: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(true);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.colorPrimary));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                layoutPtzWatch.setVisibility(View.VISIBLE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(true);
                break;
            }
            case 6: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(true);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.colorPrimary));
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.VISIBLE);
                showPtz(true);
                break;
            }
            default: {
                break;
            }
        }
    }
    /**
     * Landscape PTZ bar. Unlike portrait, zoom and focus have their own sub-layouts, and only type
     * 4 calls showPtz(true).
     */
    private void ptzControlLand(int nType) {
        if(land_showPtz.getVisibility()!= View.VISIBLE) {
            land_showPtz.setVisibility(View.VISIBLE);
        }

        switch (nType) {
            case 1: {
                land_ptz_auto.setSelected(true);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(false);
                showPopPtzPointer();
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 2: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(true);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(false);
                land_layoutPtzZoom.setVisibility(View.VISIBLE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 3: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(true);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(false);
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.VISIBLE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 4: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(false);
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(true);
                break;
            }
            case 5: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(true);
                land_ptz_cruise.setSelected(false);
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.VISIBLE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 6: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(true);
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.VISIBLE);
                showPtz(false);
                break;
            }
            default: {
                break;
            }
        }
    }



    private void showPopPtzPointer() {
        LayoutInflater mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = null;
        // Portrait fills the screen and dismisses through its own ll_ptzPop_dismiss area.
        // Landscape only wraps its content at the bottom.
        if (!ScreenUtils.isLandscape()) {
            convertView = mLayoutInflater.inflate(R.layout.dialog_live_ptz_position, null);
            LinearLayout ll_ptzPop_dismiss = (LinearLayout) convertView.findViewById(R.id.ll_ptzPop_dismiss);
            ptzPop = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ll_ptzPop_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ptzPop.dismiss();
                }
            });
        } else {
            convertView = mLayoutInflater.inflate(R.layout.dialog_live_ptz_position_land, null);
            ptzPop = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView ptz_pointer_set = (TextView) convertView.findViewById(R.id.ptz_pointer_set);
        TextView ptz_pointer_goto = (TextView) convertView.findViewById(R.id.ptz_pointer_goto);
        TextView live_ptz_dialog_delete = (TextView) convertView.findViewById(R.id.live_ptz_dialog_delete);
        TextView live_ptz_dialog_0 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_0);
        TextView live_ptz_dialog_1 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_1);
        TextView live_ptz_dialog_2 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_2);
        TextView live_ptz_dialog_3 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_3);
        TextView live_ptz_dialog_4 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_4);
        TextView live_ptz_dialog_5 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_5);
        TextView live_ptz_dialog_6 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_6);
        TextView live_ptz_dialog_7 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_7);
        TextView live_ptz_dialog_8 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_8);
        TextView live_ptz_dialog_9 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_9);
        EditText ptz_pointer_et = (EditText) convertView.findViewById(R.id.ptz_pointer_et);
        // Holds the digits typed on the on-screen keypad. The EditText only mirrors it, so text
        // typed straight into the field is never read.
        StringBuffer ptzStr = new StringBuffer();

        ptz_pointer_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptzStr.toString().length() == 0){
                    ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.ptz_point_tips).toString());
                    return;
                }
                // The keypad only ever leaves digits in the buffer, and anything over 256 is
                // rolled back, so parseInt cannot fail here. Leading zeros still pass, so "007"
                // parses to 7.
                int ptzNum = Integer.parseInt(ptzStr.toString());
                // Presets are numbered 1 to 256 for the user, so 0 (or "000") is rejected rather
                // than sent as index -1.
                if (ptzNum == 0){
                    ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.ptz_point_tips).toString());
                    return;
                }
                // The preset index is sent zero-based and the channel one-based: preset 5 on
                // channel 0 becomes "PUT /PTZ/1/Presets/Set\r\n\r\nParam1=4".
                String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n\r\nParam1=" + (ptzNum - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            }
        });

        ptz_pointer_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptzStr.toString().length() == 0){
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_tips));
                    return;
                }
                int ptzNum = Integer.parseInt(ptzStr.toString());
                if (ptzNum == 0){
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_tips));
                    return;
                }
                // Same mapping as Set: channel + 1 and preset - 1, so preset 1 on channel 2
                // becomes "PUT /PTZ/3/Presets/Goto\r\n\r\nParam1=0".
                String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n\r\nParam1=" + (ptzNum - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            }
        });
        live_ptz_dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptzStr.toString().length() > 0) {
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                    ptz_pointer_et.setText(ptzStr.toString());
                }
            }
        });
        live_ptz_dialog_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("0");
                // Each key press appends first and then undoes the append if the number would pass
                // 256. Typing 2, 5, 7 leaves "25", because 257 is refused.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        ptzPop.setFocusable(true);
        // Fully transparent background (alpha 0). A non-null background together with setFocusable
        // lets a touch outside the popup dismiss it. The landscape layout has no dismiss view of
        // its own and relies on this.
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        ptzPop.setBackgroundDrawable(dw);
        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);
        Window mWindow = getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        // Keeps the activity window fully opaque behind the popup. The dismiss listener sets the
        // same value again.
        mLayoutParams.alpha = 1f;
        mWindow.setAttributes(mLayoutParams);
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = getWindow();
                WindowManager.LayoutParams mLayoutParams = window.getAttributes();
                mLayoutParams.alpha = 1f;
                window.setAttributes(mLayoutParams);
                // Cleared so later code can tell that no PTZ popup is open.
                ptzPop = null;
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                // 4: stop the PTZ movement
                if (isScreenOriatationPortrait(LiveOrBackActivity.this)) {
                    ptzControl(4);
                } else {
                    ptzControlLand(4);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
            // While OBS playback is active, a result from request 1002 is ignored and the screen
            // stays as it is.
            if (isObsPlayback) {
                return;
            }
            if (session.getBoolean("jump_to_file_management", false)) {
                // The flag is cleared with a synchronous commit before finishing, so it takes
                // effect only once. The broadcast then asks another screen to show the file list.
                session.edit().putBoolean("jump_to_file_management", false).commit();
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
            } else {
                // The remote playback jump is consumed here. Settings and OBS buttons are hidden
                // because the screen switches to playback.
                session.edit().putBoolean("remote_jump_playback", false).commit();
                btn_set.setVisibility(View.GONE);
                btn_obs.setVisibility(View.GONE);
                showPlayBackFragment();
            }
        }
    }

    /**
     * 关闭cruise , watch;
     */
    private void closeOperateFocus() {
        // Portrait hides the PTZ panel with INVISIBLE, which keeps its layout space. The landscape
        // variant uses GONE.
        showPtz.setVisibility(View.INVISIBLE);
        showPtz(false);
        layoutPtzWatch.setVisibility(View.GONE);
        ptz_watch.setSelected(false);
        tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));

        layoutPtzCruise.setVisibility(View.GONE);
        ptz_cruise.setSelected(false);
        tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
    }

    /**
     * Landscape counterpart of closeOperateFocus. It also collapses the zoom and focus rows and
     * unselects their toggles.
     */
    private void closeOperateFocusLand() {
        land_layoutPtzZoom.setVisibility(View.GONE);
        land_ptz_zoom.setSelected(false);
        land_layoutPtzFocus.setVisibility(View.GONE);
        land_ptz_focus.setSelected(false);

        land_showPtz.setVisibility(View.GONE);
        showPtz(false);
        land_layoutPtzWatch.setVisibility(View.GONE);
        land_ptz_watch.setSelected(false);

        land_layoutPtzCruise.setVisibility(View.GONE);
        land_ptz_cruise.setSelected(false);
    }


    private void getDirection(RockerView.Direction direction) {
        Log.e("tag", "dirction :" + direction.name());
        long curTime = System.currentTimeMillis();
        // Throttles joystick output to at most one PTZ command per 500 ms. Since time starts at 0,
        // the first move always goes through.
        if (curTime - time > 500) {
            time = curTime;
            switch (direction) {
                case DIRECTION_LEFT:
                    ptzAuto("left");
                    break;
                case DIRECTION_UP:
                    ptzAuto("up");
                    break;
                case DIRECTION_RIGHT:
                    ptzAuto("right");
                    break;
                case DIRECTION_DOWN:
                    ptzAuto("down");
                    break;
                // Diagonals are collapsed onto one axis: down-left and up-right go horizontal,
                // down-right and up-left go vertical.
                case DIRECTION_DOWN_LEFT:
                    ptzAuto("left");
                    break;
                case DIRECTION_UP_RIGHT:
                    ptzAuto("right");
                    break;
                case DIRECTION_DOWN_RIGHT:
                    ptzAuto("down");
                    break;
                case DIRECTION_UP_LEFT:
                    ptzAuto("up");
                    break;
            }
        }
    }

    private void showLiveviewFragment() {
        // Any mediaCurState other than 0 means playback is on and must be stopped first. In live
        // mode only the "no data" text needs hiding.
        if (mediaCurState != MEDIA_STATE_STOPPED) {
            stopPlayBack();
        } else {
            if (mDataContent.getVisibility() == View.VISIBLE) {
                mDataContent.setVisibility(View.GONE);
            }
        }

        if (isObsPlayback) {
            // Flipped before changeObsSelectStatus so that it renders the non-OBS state before the
            // OBS stream is stopped.
            isObsPlayback = !isObsPlayback;
            changeObsSelectStatus();
            obsStopPlayback();
        }

        showLive();
        layoutObsLayout.setVisibility(View.GONE);
        ivObsError.setVisibility(View.GONE);

        mSingleMonitor.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        monitorContent.setVisibility(View.VISIBLE);

        // Mirror and people-detection controls appear only for a pan/tilt device whose status is
        // 1. Their current values are requested from the device.
        if (curDeviceInfo.isShakingHead && curDeviceInfo.getStatus() == 1) {
            ivMirror.setVisibility(View.VISIBLE);
            ivPeople.setVisibility(View.VISIBLE);
            DevicesManage.getInstance().getMirrorMode(curDeviceInfo.getDid(), "0");
            String cmd = "GET /Pictures/1/PeopleDetect";
            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), cmd, "");
        }

        // controlBarView is 20 for the live bar and 30 for the playback bar. The bar is rebuilt
        // only when the mode actually changes.
        if (controlBarView != LAYOUT_MAIN) {
            controlBarView = LAYOUT_MAIN;
            resetControlBarStatus();
        }

        mTvchannel.setVisibility(View.GONE);
        mTvSpeed.setVisibility(View.GONE);
        playback_quality.setVisibility(View.GONE);
        mllPlay.setVisibility(View.GONE);

        mTitle.setText(curDeviceInfo.getNickName());
        checkIsAutoPlay();
    }

    private void showPlayBackFragment() {
        showplayBack();

        // Before closing the live views, the current layout is recorded in FList. Playing channels
        // are stored as playing, idle slots with a device id as not playing, and empty slots are
        // dropped.
        if (!playDevices.isEmpty()) {// 判断是否有通道在播放
            FList flist = FList.getInstance();
            for (MonitorInfo device : devices) {
                if (device.isPlaying()) {
                    flist.addLiveViewData(new ChannelInfo(
                            device.getDid(), device.getChannel(), false,
                            device.getName(), device.getNickName(),
                            device.getChannelSize(), true));
                } else {
                    if (!TextUtils.isEmpty(device.getDid())) {
                        flist.addLiveViewData(new ChannelInfo(
                                device.getDid(), device.getChannel(), false,
                                device.getName(), device.getNickName(),
                                device.getChannelSize(), false));
                    }
                }
            }
            // Remembers which tile was selected so the live layout can be restored after playback.
            hiddenSelected = channelCurSelected;
            // The four-way split has its own close routine. Every other split mode goes through
            // the init-mode variant.
            if (ChannelType.FOUR == initMode) {// 判断是几分屏
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, initMode, false);
            }
        }

        mTitle.setVisibility(View.GONE);
        monitorContent.setVisibility(View.GONE);
        ivPeople.setVisibility(View.GONE);
        ivMirror.setVisibility(View.GONE);
        if (curDeviceInfo.isDoubleIrcut) {
            mImgIrcut.setVisibility(View.GONE);
        }
        mSingleMonitor.setVisibility(View.VISIBLE);
        mDataContent.setText(getString(R.string.no_playback_data));

        if (controlBarView != LAYOUT_PLAYBACK) {
            controlBarView = LAYOUT_PLAYBACK;
            resetControlBarStatus();
        }
        mllPlay.setVisibility(View.VISIBLE);
        //服务器数据下的回放时间
        String playBackData = getIntent().getStringExtra("playback_data");
        String channelExtra = getIntent().getStringExtra("channel");

        if (null != playBackData && playBackData.length() > 0) {//远程数据的回放时间
            parsePlaybackTimeByPush(playBackData);
        } else {//没有远程推送时取系统当前时间
            initCurrentTime();
        }
        if (channelExtra == null || channelExtra.length() == 0) {
            this.iPlayBackChannel = 0;
        } else {
            // A non-numeric "channel" extra throws NumberFormatException. Only null or empty falls
            // back to channel 0.
            this.iPlayBackChannel = Integer.parseInt(channelExtra);
        }

        playBackChannel = makeNeedQueryChannel(this.iPlayBackChannel, curDeviceInfo.getChannelSize());
        // Channel and speed labels show only on multi-channel devices. The label is one-based, so
        // channel index 0 shows as 1. playbackSpeed is reset to 1 only in this branch.
        if (curDeviceInfo.getChannelSize() > 1) {
            mTvchannel.setVisibility(View.VISIBLE);
            mTvchannel.setText(String.format(Locale.ENGLISH, "%s %d", getText(R.string.dev_ircut_channel_show).toString(), this.iPlayBackChannel + 1));
            mTvSpeed.setVisibility(View.VISIBLE);
            mTvSpeed.setText("1x");
            playbackSpeed = PLAYBACK_SPEED_ONE;
        }
        // Date parts are passed without zero padding, so March 5 becomes "3" and "5".
        myYear = Integer.toString(currentYear);
        myMonth = Integer.toString(currentMonth);
        myDay = Integer.toString(currentDay);
        getRecordData(myYear, myMonth, myDay);
    }

    private boolean getObsStatus() {
        String username = session.getString("username", "");
        // The user id is stored per user name under "<username>_userId". A missing entry gives -1.
        userId = session.getLong(username + "_userId", -1);
        // Returns true only when no user id is stored. Otherwise it starts the channel query and
        // returns false.
        if (userId > -1) {
            obsDevID = curDeviceInfo.deviceId;
            // obsDevChannel must hold a decimal number, or parseInt throws.
            int channel = Integer.parseInt(obsDevChannel);
            obsGetStoreChannel(userId, curDeviceInfo.deviceId, channel);
        } else {
            return true;
        }
        return false;
    }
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
            FList flist = FList.getInstance();
            for (MonitorInfo device : devices) {
                if (device.isPlaying()) {
                    flist.addLiveViewData(new ChannelInfo(device.getDid(), device.getChannel(), false, device.getName(), device.getNickName(), device.getChannelSize(), true));
                } else {
                    if (!TextUtils.isEmpty(device.getDid())) {
                        flist.addLiveViewData(new ChannelInfo(device.getDid(), device.getChannel(), false, device.getName(), device.getNickName(), device.getChannelSize(), false));
                    }
                }
            }
            //主要将所有的视频播放停止
            hiddenSelected = channelCurSelected;
            if (ChannelType.FOUR == initMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, initMode, false);
            }
        }
        monitorContent.setVisibility(View.GONE);
        if (curDeviceInfo.isDoubleIrcut) {
            mImgIrcut.setVisibility(View.GONE);
        }
        mSingleMonitor.setVisibility(View.VISIBLE);
        // resetControlBarStatus runs only when the bar actually changes mode.
        if (controlBarView != LAYOUT_PLAYBACK) {
            controlBarView = LAYOUT_PLAYBACK;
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
            playbackSpeed = PLAYBACK_SPEED_ONE;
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
                                       final String ChannelID, final String dateType, final long userId, final long playbacktime) {
        DevicesManage.getInstance().obsGetRecordInfoByDay(startTime, endTime, DeviceID, ChannelID, dateType, userId, new ObsRetListener() {
            @Override
            public void retObsRecordList(final List<RecordListVO> records) {
                if (records == null) {
                    handler.sendEmptyMessage(OBS_REQUEST_NO_DATA);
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
                    handler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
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
                    handler.sendEmptyMessage(OBS_REQUEST_NO_DATA);
                } else {
                    handler.sendEmptyMessage(OBS_REQUEST_FINISHED);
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
                                handler.removeMessages(REMOTE_PLAYBACK_START);
                                handler.sendEmptyMessage(OBS_REQUEST_FINISHED);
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
                if (ObsServerApi.CODE_BOUGHT == code) {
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


    /**
     * Returns the fileUrl of the first recording whose start and end times both include msIFrame,
     * with both ends inclusive. For times 1000 to 2000, the values 1000 and 2000 both match.
     * Returns null when obsList is null or nothing covers the time. Non-numeric times throw
     * NumberFormatException.
     */
    private String getIndexByIFrameFile(long msIFrame){
        if (obsList==null){
            return null;
        }
        for (int i=0;i<obsList.size();i++){
            long s = Long.parseLong(obsList.get(i).getStart_time());
            long e = Long.parseLong(obsList.get(i).getEnd_time());
            if (s<= msIFrame && msIFrame<=e){
                return obsList.get(i).fileUrl;
            }
        }
        return null;
    }

    /**
     * A failed request is ignored. The response is only written to the log, and nothing is stored.
     */
    private void getUserIdByDevDBID(long dbid){
        String url =   Api.ERP_ROOT + "/p6s/api/mgr/new/queryByOwnTerminalUser?id=" + dbid;
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.e("live_","userid:"+response.body().toString());
            }
        });
    }

    /**
     * Registers the device with the storage server. Both callbacks run off the main thread, so
     * every dialog and view change goes through runOnUiThread.
     */
    private void obsGetDeviceId(final long userId, String did,String mac) {
        // With no stored server address, no request is made and the loading dialog is closed
        // straight away.
        if (ObsServerApi.OBS_SERVER_IP_STORE.length() <= 0) {
            if (exitDialog != null)
                exitDialog.dismiss();
            return;
        }

        String url = ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/storages/register?userId=" + userId + "&did=" + did + "&mac=" + mac;
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (exitDialog != null)
                            exitDialog.dismiss();

                        // The failure toast is shown only for devices whose attr3 is "0". Other
                        // devices fail silently.
                        if (curDeviceInfo !=null && "0".equals(curDeviceInfo.getAttr3())){
                            ToastUtil.showToast(LiveOrBackActivity.this,getString(R.string.server_data_exception));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept in obsstr for both logging
                // and parsing.
                String obsstr = response.body().string();
                LogUtils.i("dev_","obsGetDeviceId:"+obsstr);
                final OBS_DEVICEID vo = ObsJsonParser.parseOBSDEVICEIDByGet(obsstr);
                // Success needs both code 200 and a non-empty deviceId. obsDevChannel must already
                // hold a decimal integer string, or parseInt throws on the OkHttp thread.
                if (ObsServerApi.CODE_OK == vo.code && vo.deviceId.length()>0){
                    obsDevID = vo.deviceId;
                    obsGetStoreChannel(userId,obsDevID,Integer.parseInt(obsDevChannel));

                    // The status query to the device is sent only when its status is 1.
                    if (1 == curDeviceInfo.getStatus())
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Network/CloudStorage/BaseStatus", "");//查询远程视频业务状态
                } else {
                    // Any other reply leaves obsDevID unchanged. The quick-open button is shown
                    // only for devices whose attr3 is "0" and only while a token is held.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog != null)
                                exitDialog.dismiss();

                            if (curDeviceInfo !=null && "0".equals(curDeviceInfo.getAttr3()) && ObsOkhttpManager.token.length()>0){
                                btnObsQuickOpen.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Press-and-hold control. ACTION_DOWN on a button sends a "start" command and sets its flag,
     * and the matching ACTION_UP or ACTION_CANCEL sends "stop" and clears it. Returning true keeps
     * the rest of the gesture coming to this listener.
     */
    class PTZListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.rl_ptz_left:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A non-zero ptzSpeedCgi wins; otherwise the stored "ptz_speed" preference
                        // is used, with 9 when none is saved.
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "left", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "start");
                        isPtzLeft = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "up", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "start");
                        isPtzUp = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_right:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "right", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "start");
                        isPtzRight = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "down", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "start");
                        isPtzDown = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus:
                case R.id.land_iv_plus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "zoomin", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus_foucus:
                case R.id.land_iv_plus_foucus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "focus_far", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce:
                case R.id.land_iv_reduce:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "zoomout", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce_focus:
                case R.id.land_iv_reduce_focus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()), "focus_near", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;
            }

            // Reached for every event that is not a handled ACTION_DOWN, including moves. Only the
            // first held flag in this fixed order gets its stop command and is cleared, and a move
            // event sends nothing.
            if (isPtzDown) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "up", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzDown = false;
                    return true;
                }
            } else if (isPtzRight) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "left", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzRight = false;
                    return true;
                }
            } else if (isPtzLeft) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "right", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzLeft = false;
                    return true;
                }
            } else if (isPtzUp) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "down", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzUp = false;
                    return true;
                }
            } else if (isPtzPlus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "zoomin", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "stop");
                    isPtzPlus = false;
                    return true;
                }
            } else if (isPtzReduce) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "zoomout", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "stop");
                    isPtzReduce = false;
                    return true;
                }
            } else if (isPtzPlusFoucus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "focus_far", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "stop");
                    isPtzPlusFoucus = false;
                    return true;
                }
            } else if (isPtzReduceFoucus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()), "focus_near", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "100", "stop");
                    isPtzReduceFoucus = false;
                }
            }

            return true;
        }
    }


    /**
     * Reads into a local list, so the obsList field is left unchanged. The list must hold at least
     * one entry, or get(0) throws.
     */
    private void showRect(){
        List<RecordListVO> obsList = ObsServerApi.getRecordList();

        startTimeByMills = Long.parseLong(obsList.get(0).getStart_time());
        // The end bound is the start time of the last recording, not its end time.
        endTimeByMills = Long.parseLong(obsList.get(obsList.size() - 1).getStart_time());
        middleTimeLong = startTimeByMills;
        // middleTimeLong starts at the earliest start time.
        remoteFileList = ObsJsonParser.obsFile2RemoteFile(obsList);

        handler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
    }
    /**
     * Returns the middle part of a dash-separated id only when there are at least three parts.
     * "AB-123456-CD" gives "123456", while "AB-123456" and "AB" give "".
     */
    public static final String getDidNumber(String did) {
        String[] tab = did.split("-");
        if (tab != null && tab.length > 2) {
            return tab[1];
        }
        return "";
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocalManageUtil.setLocal before the activity is
        // attached, so everything built later uses that context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    private void showDoubleIrcut(boolean isShow) {
        if (isShow) {
            // Showing the icon always resets it to unselected.
            mImgIrcut.setVisibility(View.VISIBLE);
            mImgIrcut.setSelected(false);
        } else {
            mImgIrcut.setVisibility(View.GONE);
        }
        // A control bar state of 40 is put back to the starting value 20 whenever the icon's
        // visibility is set.
        if (controlBarView == LAYOUT_IRCUT) {
            controlBarView = LAYOUT_MAIN;
            resetControlBarStatus();
        }
    }

    private void showDoubleIrcutForChannel() {
        if (mCapCache != null) {
            // channelCurSelected counts from 0 but the cap cache takes channels from 1, so channel
            // 0 is looked up as 1. Without a cap cache the icon is left as it is.
            boolean isShow = mCapCache.isSupportDoubleIrCut(channelCurSelected + 1);
            showDoubleIrcut(isShow);
        }
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused on later calls. Being cancelable lets the back key
        // close it.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        exitDialog.show();
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    private void dismissLoadingDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Stream info and frames from the listener are not used by this activity.
     */
    @Override
    public void updateAVInfo(String did, int codecType, int channel,
                             int frameUserParam, String frameInfo) {
    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bmp) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, final int channel, final byte[] videoBuffer, final int frameLength, final int width, final int height, final int frameRate, int videoType, final int encodeType) {

    }

    /**
     * 监控码率线程
     *
     */
    class CodeRateTimerTask extends TimerTask {
        @Override
        public void run() {
            // Iteration holds the playDevices lock, so any code that changes the list must lock
            // the same object. This runs on the timer thread and reaches the UI only through
            // handler messages.
            synchronized (playDevices) {
                for (MonitorInfo info : playDevices) {
                    // Offline devices get no title update and no counter change.
                    if (!info.isOffLine) {
                        // nickName is shared by every device and tick, so it is cut back to the
                        // base nickname length before suffixes are added; otherwise each pass
                        // would keep appending to the previous title.
                        nickName.setLength(curNicknameLegth);
                        // The channel suffix is 1-based and added only for devices with more than
                        // one channel.
                        if (info.getChannelSize() > 1) {
                            nickName.append("-").append(info.getChannel() + 1);
                        }
                        // Quality value 6 takes the hd label; every other value takes
                        // quality_distinct.
                        if (info.getQuality() == 6) {
                            nickName.append("-").append(quality_hd);
                        } else {
                            nickName.append("-").append(quality_distinct);
                        }
                        if (info.getChannel() == channelCurSelected) {
                            // codeRateUpdateTime is one counter for the selected channel only. It
                            // grows by 1.5 per tick, so after a reset a fresh rate is read on the
                            // eighth tick (7 x 1.5 = 10.5 >= 10). On the other ticks the cached
                            // string for that channel is shown, if one exists.
                            if (codeRateUpdateTime >= RATE_INTERVAL) {
                                //更新码率
                                int codeRate = DevicesManage.getInstance().getCodeRateByChannel(info.getDid(), info.getChannel());
                                String currCode;
                                // Rates below 1024 are shown as Kbps. Otherwise the rate is
                                // divided by 1024 with two decimals, e.g. 1536 -> "1.50Mbps".
                                if (codeRate < 1024) {
                                    currCode = codeRate + "Kbps";
                                    nickName.append("-").append(codeRate).append("Kbps");
                                } else {
                                    DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                                    try {
                                        currCode = decimalFormat.format(codeRate / 1024.0) + "Mbps";
                                        nickName.append("-").append(decimalFormat.format(codeRate / 1024.0)).append("Mbps");
                                    } catch (Throwable e) {
                                        throw new IllegalMonitorStateException();
                                    }
                                }

                                historyCodeRateMap.put(channelCurSelected, currCode);
                                codeRateUpdateTime = 0;
                            } else {
                                codeRateUpdateTime += 1.5;
                                String codeRateHistory = historyCodeRateMap.get(channelCurSelected);
                                if (codeRateHistory != null) {
                                    nickName.append("-").append(codeRateHistory);
                                }
                            }
                        }
                        int index = info.getPosition();
                        //更新码率
                        message = Message.obtain();
                        message.what = SET_MONITOR_TITLE;
                        message.arg1 = index;
                        // toString takes a snapshot, because the builder is truncated and reused
                        // for the next device.
                        message.obj = nickName.toString();
                        handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        //叠加
                        info.monitor.NotDataTime += 1;
                        if (info.monitor.NotDataTime > 20) {
                            message = Message.obtain();
                            message.what = CLOSE_SINGLE_DEVICE;
                            message.arg1 = index;
                            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        }
                        //画面异常处理
                        if (monitorView.getViewVisibility(MonitorView.PROGRESSBAR_ID, index) == View.VISIBLE) {
                            if (info.monitor.m_yuvDatas != null) {
                                message = Message.obtain();
                                message.what = SET_PROGRESSBAR_GONE;
                                message.arg1 = index;
                                handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                            }
                        }
                    }
                }
            }
        }
    }

    private class ChannelyAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public ChannelyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return groupInfos == null ? 0 : groupInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Unlike getGroupCount, this expects childInfos to be non-null and to hold a list for
            // every group.
            return childInfos.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupInfos.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childInfos.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_single_ichannel, null);
                holder = new ViewHolder();
                holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.ib_left);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTitle.setText(groupInfos.get(groupPosition));
            if (isExpanded) {
                holder.mImageView.setBackgroundResource(R.drawable.list_put_open);
            } else {
                holder.mImageView.setBackgroundResource(R.drawable.list_put_away);
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_child_ichannel, null);
                holder = new ChildViewHolder();
                holder.mChildText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.mChildIv = (ImageView) convertView.findViewById(R.id.cb_child_check);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            final String childText = childInfos.get(groupPosition).get(childPosition);
            holder.mChildText.setText(childText);

            // The check mark compares only childPosition with iPlayBackChannel, so the same
            // position is marked in every group.
            if (iPlayBackChannel == childPosition) {
                holder.mChildIv.setSelected(true);
            } else {
                holder.mChildIv.setSelected(false);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private final class ViewHolder {
            TextView mTitle;
            ImageView mImageView;
        }

        private final class ChildViewHolder {
            TextView mChildText;
            ImageView mChildIv;
        }

    }


    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //全屏模式下的语音对讲按钮
            if (v.getId() == R.id.land_iv_speak) {
                //判断分享设备是否有对讲权限
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                    return true;
                }  //再次判断对方是否有对讲权限
                // A positive Attr3 also needs "4" in list. Attr3 of zero passes both checks.
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("4")) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                    return true;
                }

                // For this button, these checks run again on UP and CANCEL. If any of them returns
                // true, the stop block below is skipped and isSpeakLand stays set.
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return true;
                }
                if (isRecording) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.record_ing).toString());
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Device audio is closed while talking and reopened after stopping, so the
                        // two calls must stay paired.
                        if (isSupportAudio) {
                            //关闭设备监听
                            DevicesManage.getInstance().closeAudioStream(
                                    curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        // In single view on a multi-channel device, talk uses the 1-based channel;
                        // otherwise it uses channel 0. The stop branch repeats this test, so
                        // channelType must not change between DOWN and UP.
                        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
                            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);//开始对讲
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                        } else {
                            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);//开始对讲
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                        }
                        isSpeakLand = true;
                        if (mImgSpeakLand != null) {
                            mImgSpeakLand.setSelected(true);
                        }
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.start_talk).toString());
                        startSpeakImage();
                        // Returning false lets the view's own touch handling continue, so the
                        // later UP or CANCEL still arrives.
                        return false;
                }
            }
            // Stopping does not check the view id and runs for any view this listener is attached
            // to.
            if (isSpeakLand) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopSpeakImage();
                        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
                            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);   //停止对讲
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        } else {
                            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);   //停止对讲
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        }
                        isSpeakLand = false;
                        if (mImgSpeakLand != null) {
                            mImgSpeakLand.setSelected(false);
                        }
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.stop_talk).toString());
                        if (isSupportAudio) {
                            //开启设备监听
                            DevicesManage.getInstance().openAudioStream(
                                    curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        break;
                }
            }
            return false;
        }
    }
}
