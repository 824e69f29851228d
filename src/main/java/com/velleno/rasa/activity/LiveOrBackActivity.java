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

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener{
    private static final String TAG = "LiveOrBackActivity";
    private ExpandableListView expandableListView;
    private MonitorView monitorView;
    private LinearLayout ptzLayout,ptzLayoutLand;
    private Monitor mSingleMonitor;
    private PopupWindow window;
    private Message message;
    private ArrayList<MonitorInfo> nextDecices;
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
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();
    private ArrayList<MonitorInfo> totalDevices;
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
    private ChannelType isInitMode;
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

    private boolean isOpenSeek,isOpenSound;

    private Handler handler;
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
    private int channelSupportAudio = 0;
    private boolean isSupportPTZ = false;
    private final static String MODE_DISABLE = "disable";
    private boolean fullScreen = false;
    private ArrayList<Integer> offLineDidPositions = new ArrayList<>();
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
    private int playbackSpeed;
    private int prePlaybackSpeed;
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
    private Map<Integer, String> historyCodeRateMap;

    private AnimationDrawable animation;
    private int height;
    private StringBuilder nickName;
    private SharedPreferences session;

    /**
     * Blank finals: each constructor must assign all three exactly once. Keep the three values
     * distinct so mediaCurState can be compared against them to tell the states apart.
     */
    private final int MEDIA_STATE_STOPPED;
    private final int MEDIA_STATE_PLAYING;
    private final int MEDIA_STATE_PAUSED;
    private int mediaCurState;
    private int in_iMsec;
    private int seekTimeCount;
    private boolean isFirst;
    private List<String> groupInfos;
    private List<List<String>> childInfos;
    private boolean isPause;
    private boolean isDefaultSmooth;
    private boolean isDefaultLiveVoice;
    private boolean isDefaultBackVoice;
    private String preIrcutMode;
    private int preIrcutMonitorPositon;
    private boolean isPtzLeft;
    private boolean isPtzRight;
    private boolean isPtzUp;
    private boolean isPtzDown;
    private boolean isPtzPlus;
    private boolean isPtzReduce;
    private boolean isPtzPlusFoucus;
    private boolean isPtzReduceFoucus;
    private int curNicknameLegth;
    private int ptzSpeedCgi;
    private PTZ_ADVANCE mPtzAdvance;
    private DeviceInfo ptzDev;
    private boolean isNotify;
    private boolean isLiveviewCap;
    public boolean isObsPlayback;
    private String obsDevID;
    private String obsDevChannel;
    private boolean obsPlaybackIsPause;
    private boolean obsEnableSeek;
    private boolean obsIsRecording;
    private long userId;
    private boolean isFirstLoadObs;
    private boolean isObsEnable;
    private boolean canScrollByObsSeek;
    private boolean obsAudioPlayEnable;
    private boolean obsNotBuy;
    private int obsHasError;
    private String curPlaybackStream;
    private String prePlaybackStream;
    private String streamPlaybackTime;
    private boolean isNotPlayBack;
    private boolean isChangeStream;
    private float codeRateUpdateTime;
    private float liveXYRatio;
    private long time;
    private BroadcastReceiver receiver;
    private GestureDetector.SimpleOnGestureListener onGestureListener;
    private Runnable exitRunnalbe;
    private ZFTimeLine.OnTimeSeeklistener onTimeSeeklistener;
    private UpdateCalendarInterface updateCalendarInterface;
    private GestureDetector.SimpleOnGestureListener playBackonGestureListener;
    private RockerView.OnShakeListener onShakeListener;
    private Handler obsHandler;
    private Runnable exitDialogRunn;
}
