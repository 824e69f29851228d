package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.RemoteFile;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.model.xmlconfig.PTZ_ADVANCE;
import com.velleno.rasa.view.PageIndicatorsView;
import com.velleno.rasa.view.RuleView;
import com.velleno.rasa.view.calendar.CalendarView;
import com.velleno.rasa.view.calendar.UpdateCalendarInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class FourWayPreviewActivity extends BaseActivity implements IAVListener, View.OnClickListener {
    private static final String TAG = "LiveOrBackActivity";
    /**
     * Two fixed tags, live view at index 0 and playback at index 1.
     */
    private static final String[] TAGS = {"LIVEVIEW", "PLAYBACK"};
    /**
     * Two direction codes that must stay different from each other.
     */
    private static final int RIGHT_SLIP = 0;
    private static final int LEFT_SLIP = 1;
    /**
     * Codes for the layer shown under the menu switch, spaced by ten; controlBarView starts at
     * CONTROL_BAR_VIEW_SPLITE.
     */
    private static final int CONTROL_BAR_VIEW_QUALITY = 10;
    private static final int CONTROL_BAR_VIEW_SPLITE = 20;
    private static final int CONTROL_BAR_VIEW_PLAYBCK = 30;
    private static final int CONTROL_BAR_VIEW_IRCUT = 40;
    private static final int CONTROL_BAR_VIEW_PTZ = 50;
    private static final String RATE_KB = "KB/s";
    private static final String RATE_LINK = "-";
    /**
     * Message codes share one number space with the playback and audio codes below (130 to 280 and
     * 14000); keep every value distinct so one code is never taken for another.
     */
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    private static final int SET_QUILITY_PREPARE = 130;
    private static final int SET_QUILITY_FINISHED = 140;
    private static final int SET_RECONNECT_FINISHED = 160;
    private static final int CLOSE_SINGLE_DEVICE = 170;
    private static final int SET_MONITOR_TITLE = 180;
    private static final int SET_PROGRESSBAR_GONE = 190;
    private static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    public final static String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";
    private static final int DEFAULT_OPEN_AUDIO = 280;
    private static final int FLING_MIN_DISTANCE = 20;
    private static final int REMOTE_PLAYBACK_PREPARE = 220;
    private static final int REMOTE_PLAYBACK_START = 230;
    private static final int REMOTE_PLAYBACK_FINISHED = 240;
    private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 250;
    private static final int UPTATE_TOP_TIME_TEXT = 270;
    /**
     * GET_IRCUT and PUT_IRCUT use the same path and differ only in method, so a change to one path
     * must be made to both.
     */
    private static final String GET_PTZ_ENABLE = "GET /PTZ/1/AdvanceConfig";
    private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
    private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_IRCUT_XML = "IrCutFillter";
    private static final String PUT_IRCUT_XML = "/IrCutFilter";
    private static final String PUT_PTZ_GO_XML = "/Presets/Goto";
    private static final String PUT_PTZ_SET_XML = "/Presets/Set";
    /**
     * These four carry the full request line ending in HTTP/1.1, unlike the GET and PUT paths
     * above, so no version should be appended to them again.
     */
    private static final String PUT_PTZ_CRUISE_START = "PUT /PTZ/1/Cruise/StartCruise HTTP/1.1";
    private static final String PUT_PTZ_CRUISE_STOP = "PUT /PTZ/1/Cruise/StopCruise HTTP/1.1";
    private static final String PUT_PTZ_WATCH_START = "PUT /PTZ/1/Watch/StartWatch HTTP/1.1";
    private static final String PUT_PTZ_WATCH_STOP = "PUT /PTZ/1/Watch/StopWatch HTTP/1.1";
    /**
     * Quality runs opposite to the number: the highest setting is "1" and the lowest is "5", both
     * kept as strings.
     */
    private static final String QUALITY_MAX = Integer.toString(1);
    private static final String QUALITY_MIN = Integer.toString(5);
    private static final String YES = "yes";
    private static final String RECORD_QUREY_ALL = "all";
    private Message message;
    //提示数据显示view
    private TextView mDataContent;
    /**
     * Created up front so this list is never null from construction onward.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    //当前画面布局类型
    private ChannelType channelType;
    //画面竖屏情况下，主体窗口
    private MonitorView monitorView;

    /**
     * One 1x1 RGB_565 bitmap, about 2 bytes of pixels, created once at class load and shared by
     * every instance, so recycling or drawing into it affects them all.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    /**
     * 正在显示的监控设备列表
     */
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>();
    /**
     * These lists start as null until assigned, so each must be checked or filled before it is
     * read.
     */
    private ArrayList<MonitorInfo> closeLists;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> totalDevices;
    private MonitorInfo curSelectedMonitor;
    private ViewGroup decorViewGroup;
    private View statusBarView;
    //头部标题栏
    private RelativeLayout mHeaderBar;
    private LinearLayout monitorContent;
    //被选为播放状态的可见窗口索引值
    private int channelCurSelected = 0;
    private int hiddenSelected = 0;
    //实时播放模式下窗口总数
    private int channelTotal = 4;
    //是否是复苏播放，复苏播放模式是指当从监控播放界面进入到其他界面activity，再返回到当前界面时
    private boolean isReopen = false;
    /**
     * 是否正在录像
     */
    private boolean isRecording = false;
    /**
     * 当前是正在播放的窗口是否支持声音设置
     */
    private boolean isSupportAudio = false;
    private boolean isPlayAudio = false;
    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    // 竖屏下的监控窗口
    private RelativeLayout rlMonitorContent;
    private int height;

    private Fragment mLastFragment;
    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;
    private SharedPreferences session;
    private PopupWindow chooseChannelWindow;

    // 记录支持声音设置的通道数
    private int channelSupportAudio = 0;
    /**
     * Starts false until support is confirmed, so PTZ actions stay off by default.
     */
    private boolean isSupportPTZ = false;
    /**
     * Starts false, so the screen opens in its normal, non-full-screen state.
     */
    private boolean fullScreen = false;
    private long lastClickTime = 0;
    //点击切换菜单图标时显示的图标层
    private int controlBarView = CONTROL_BAR_VIEW_SPLITE;
    private ImageView mImgIrcut;
    //偏移时间，由于从非UTC时间区到UTC时间时因加偏移时间造成当前实际时间值被覆盖的情况
    private int m_timezoneOffset;
    //当前本地画面两种显示切换按钮
    private ImageView showFullScreen;
    private ImageView backScreenLand;
    //控制窗口索引值
    private int mLastPosition;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private LinearLayout ircutlayout;
    private TextView ircutIntelli, ircutNormal, ircutColor;
    private TextView ircutIntelliLand, ircutNormalLand, ircutColorLand;
    private IRCUT ircut;
    private LinearLayout ircutLayoutLand;
    //横屏下分辨率显示
    private ImageView mImgQualityLand;
    private LinearLayout modeLLayoutLand;
    private ImageView mImgOneLand;
    private ImageView mImgFourLand;
    private ImageView mImgNineLand;
    private ImageView mImgPlayBackSoundLand;
    private ImageView mImgRecordLand;
    private RelativeLayout mPlaybackBarLand;
    private TextView mPlaybackTimeLand;
    //非回放状态下视频声音开关图片
    private ImageView mImgSoundLand;
    private ImageView mImgHexLand;
    private LinearLayout mllPlayLand;
    private ImageView mImgPlayLand;
    private TextView chooseLiveview, choosePlayback;
    private View v_live_line;
    private View v_playback_line;
    private TextView mPlaybackTime;
    private LinearLayout qualityLLayout;
    private LinearLayout modeLLayout;
    private LinearLayout qualityLLayoutLand;
    // 高清
    private TextView highQuality;
    // 流畅
    private TextView lowQuality;
    // 标清
    private TextView midQuality;
    private TextView highQualityLand, midQualityLand, lowQualityLand;
    //控制画面切换布局按钮
    private ImageView mImgOne;
    private ImageView mImgFour;
    private ImageView mImgHex;
    private ImageView mImgNine;
    //切换到回放模式播放按钮
    private ImageView mImgPlay;
    private LinearLayout mllPlay;
    private TextView time_select_date;
    private String quality_hd, quality_distinct, quality_smooth;
    private RelativeLayout mChooseBar;
    private TextView currentTimeText;
    private RelativeLayout mPlaybackBar;
    private ImageView mImgPtzSouth;
    private ImageView mImgPtzWest;
    private ImageView mImgPtzNorth;
    private ImageView mImgPtzEast;
    private LinearLayout mLandControlBar;
    private ImageView mImgPtzLand;
    private FrameLayout mModeBar;
    //回放存储录像搜索时间
    private Timer mTimer;
    private ImageView mImgCaptureLand;
    private LinearLayout mllSpeakAnim;
    private ImageView mImgSpeakAnim;
    private AnimationDrawable animation;
    private boolean isSpeakLand = false;
    private int iPlayBackChannel;
    private boolean isOpenSeek;
    private boolean isOpenSound;
    private ImageView mImgSpeakLand;
    private String ppcsStartTime;
    private String ppcsEndTime;
    private String currentDate;
    /**
     * Zero means not yet set; a real year, month or day replaces these.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    /**
     * Zero until a search range is chosen; a start of 0 with an end of 0 means no range.
     */
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
    private String myDay;
    private String selectTime;
    private int seekTimeCount;
    /**
     * Two-digit text defaults, so the time starts at "00":"00" before any selection.
     */
    private String myHour = "00";
    private String myMinute = "00";
    private String myYear;
    private String myMonth;
    private long middleTimeLong;

    private Dialog exitDialog;
    private PopupWindow window;
    private CalendarView calendarView;
    private TextView mTitle;
    /**
     * Created up front, so it starts empty rather than null.
     */
    private ArrayList<Integer> offLineDidPositions = new ArrayList<Integer>();

    private String playBackChannel;

    private UpdateCalendarInterface updateCalendarInterface;

    private RuleView.OnTimeSeeklistener onTimeSeeklistener;

    private BroadcastReceiver receiver;

    /**
     * Blank finals with no initializer here, so every constructor must assign each of them exactly
     * once before use; after that they act as fixed state codes for mediaCurState.
     */
    private final int MEDIA_STATE_STOPPED;
    private final int MEDIA_STATE_PLAYING;
    private final int MEDIA_STATE_PAUSED;
    private int mediaCurState;
    private GestureDetector gestureDetector;
    private ImageView mLeftBtn;
    private int in_iMsec;
    private GestureDetector.SimpleOnGestureListener onGestureListener;
    private Handler handler;

    private GestureDetector playbackGestureDetector;
    private GestureDetector.SimpleOnGestureListener playBackonGestureListener;
    private ChannelyAdapter channelyAdapter;
    private Calendar calendar;
    private int hour;
    private int minute;
    private boolean isFirst;
    private List<String> groupInfos;
    private List<List<String>> childInfos;
    private ExpandableListView expandableListView;
    private boolean isPause;
    /**
     * 默认流畅显示
     */
    private boolean isDefaultSmooth;
    /**
     * 默认实况直播声音
     */
    private boolean isDefaultLiveVoice;

    private boolean isDefaultBackVoice;

    private String preIrcutMode;
    private int preIrcutMonitorPositon;

    /**
     * ptz控制布局广角
     */
    private ImageView ivPtzZoomPlus, ivPtzZoomReduce, ivPtzFocusPlus, ivPtzFocusReduce, landIvPtzZoomPlus, landIvPtzZoomReduce,
            landIvPtzFocusPlus, landIvPtzFocusReduce;
    /**
     * ptz控制布局view视图
     */
    private LinearLayout layoutPtzZoom, layoutPtzFocus, land_layoutPtzZoom, land_layoutPtzFocus;

    private boolean isPtzLeft, isPtzRight, isPtzUp, isPtzDown, isPtzPlus, isPtzReduce, isPtzPlusFoucus, isPtzReduceFoucus;

    /*
     * 巡航
     */
    private LinearLayout layoutPtzCruise, land_layoutPtzCruise;
    private LinearLayout ptzCruiseBar;
    /**
     * 守望
     */
    private LinearLayout layoutPtzWatch, land_layoutPtzWatch;
    private LinearLayout ptzWatchBar;
    private ImageView ivCruiseStart, ivCruiseStop, ivWatchStart, ivWatchStop;
    /**
     * 横竖屏显示的按钮
     */
    private CheckBox ptz_auto, ptz_cruise, ptz_focus, ptz_watch, ptz_zoom, land_ptz_auto, land_ptz_cruise, land_ptz_focus, land_ptz_watch,
            land_ptz_zoom;
    private LinearLayout ptzLayout, ptzLayoutLand;
    private ImageView land_ivCruiseStart, land_ivCruiseStop, land_ivWatchStart, land_ivWatchStop;
    private int curNicknameLegth;
    private ChannelType isInitMode;
    private int ptzSpeedCgi;
    private RelativeLayout land_showPtz, showPtz;
    private PTZ_ADVANCE mPtzAdvance;
    private DeviceInfo ptzDev;
    private PopupWindow ptzPop;
    private StringBuilder nickName;

    /**
     * Layout kinds in fixed order; reordering the constants changes their ordinal values and their
     * order in values().
     */
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

}
