/*
 * Shows the live video of several cameras in a paged grid of 4, 9 or 16 cells, or one enlarged
 * cell, and plays back a chosen camera's stored recordings picked from a calendar. devices holds
 * one MonitorInfo per cell: the real devices first, then empty fillers up to a whole page.
 * playDevices holds the cells whose streams are open. Paging by fling or by the layout buttons
 * compares the two lists, closes streams that left the page and opens the new ones. Device replies
 * arrive as broadcasts handled by receiver, timed UI work goes through handler, and a repeating
 * CodeRateTimerTask refreshes each cell's title and closes cells whose frame counter runs out.
 */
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
import java.util.Locale;
import java.util.Timer;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.MotionEvent;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.converter.ModelConverter;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.velleno.rasa.model.ChannelInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import androidx.core.content.ContextCompat;
import android.content.res.Configuration;
import android.graphics.Color;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.view.ChannelVO;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.utils.MediaManager;
import java.io.File;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.velleno.rasa.view.WheelView;
import com.velleno.rasa.view.viewinterface.OnWheelChangedListener;
import android.content.IntentFilter;
import android.app.Service;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow.OnDismissListener;
import android.os.SystemClock;
import android.widget.BaseExpandableListAdapter;
import java.util.TimerTask;

/**
 * Implements IAVListener so that playback can register the activity itself and receive frame times
 * in updateMoreDataAVInfoDate. Clicks from both the portrait and the landscape controls, and from
 * the calendar popup, all go to the single onClick below.
 */
public class FourWayPreviewActivity extends BaseActivity implements IAVListener, View.OnClickListener {
    private static final String TAG = "LiveOrBackActivity";
    /**
     * Fragment tags indexed by mLastPosition: index 0 is the live panel and index 1 the playback
     * panel. switchItem looks fragments up by these tags, so the index and the tag must stay
     * paired.
     */
    private static final String[] TAGS = {"LIVEVIEW", "PLAYBACK"};
    /**
     * A fling whose x distance is positive (finger moved right) is RIGHT_SLIP and moves to the
     * previous cell or page. LEFT_SLIP moves to the next one.
     */
    private static final int RIGHT_SLIP = 0;
    private static final int LEFT_SLIP = 1;
    /**
     * Values of controlBarView, naming which option strip is open. CONTROL_BAR_VIEW_SPLITE is the
     * resting state and shows the layout buttons; landscapeScreen, portraitScreen and
     * hideOrShowLandscape choose the landscape strip to show or hide from this value.
     */
    private static final int CONTROL_BAR_VIEW_QUALITY = 10;
    private static final int CONTROL_BAR_VIEW_SPLITE = 20;
    private static final int CONTROL_BAR_VIEW_PLAYBCK = 30;
    private static final int CONTROL_BAR_VIEW_IRCUT = 40;
    private static final int CONTROL_BAR_VIEW_PTZ = 50;
    private static final String RATE_KB = "KB/s";
    private static final String RATE_LINK = "-";
    /**
     * what codes for handler. The timeout pairs work the same way: a PREPARE code shows exitDialog
     * and schedules its FINISHED or START code, and that later code dismisses the dialog with a
     * timeout toast only if no reply has closed it already.
     */
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
    private static final int SET_QUILITY_PREPARE = 130;
    private static final int SET_QUILITY_FINISHED = 140;
    private static final int SET_RECONNECT_FINISHED = 160;
    private static final int CLOSE_SINGLE_DEVICE = 170;
    private static final int SET_MONITOR_TITLE = 180;
    private static final int SET_PROGRESSBAR_GONE = 190;
    /**
     * Request code for RemoteRecordActivity. onActivityResult checks it before reading the jump
     * flags from session.
     */
    private static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    /**
     * Same text as the action that screenShotsByDevice broadcasts after a per-device snapshot is
     * saved.
     */
    public final static String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";
    /**
     * Sent after autoplay when the default_live_voice preference is on. Its case calls
     * resetSupportAudio, which turns audio decoding on because isPlayAudio starts false.
     */
    private static final int DEFAULT_OPEN_AUDIO = 280;
    /**
     * Minimum travel in pixels before a fling counts: horizontal for paging, and horizontal or
     * vertical for PTZ pans. A move of exactly 20 or less does nothing.
     */
    private static final int FLING_MIN_DISTANCE = 20;
    /**
     * Playback message codes. PREPARE shows the waiting dialog and schedules START 15 s later as
     * the timeout. A frame in updateMoreDataAVInfoDate or a failed reply removes START before it
     * fires.
     */
    private static final int REMOTE_PLAYBACK_PREPARE = 220;
    private static final int REMOTE_PLAYBACK_START = 230;
    private static final int REMOTE_PLAYBACK_FINISHED = 240;
    private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 250;
    private static final int UPTATE_TOP_TIME_TEXT = 270;
    private static final String GET_PTZ_ENABLE = "GET /PTZ/1/AdvanceConfig";
    private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
    private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_IRCUT_XML = "IrCutFillter";
    private static final String PUT_IRCUT_XML = "/IrCutFilter";
    private static final String PUT_PTZ_GO_XML = "/Presets/Goto";
    private static final String PUT_PTZ_SET_XML = "/Presets/Set";
    private static final String PUT_PTZ_CRUISE_START = "PUT /PTZ/1/Cruise/StartCruise HTTP/1.1";
    private static final String PUT_PTZ_CRUISE_STOP = "PUT /PTZ/1/Cruise/StopCruise HTTP/1.1";
    private static final String PUT_PTZ_WATCH_START = "PUT /PTZ/1/Watch/StartWatch HTTP/1.1";
    private static final String PUT_PTZ_WATCH_STOP = "PUT /PTZ/1/Watch/StopWatch HTTP/1.1";
    /**
     * Quality codes as strings. openVideoStream opens each stream with QUALITY_MIN, the value 5
     * that the title code shows with the smooth label.
     */
    private static final String QUALITY_MAX = Integer.toString(1);
    private static final String QUALITY_MIN = Integer.toString(5);
    private static final String YES = "yes";
    /**
     * Record type filter passed to the month query, the day query and playbackStart.
     */
    private static final String RECORD_QUREY_ALL = "all";
    /**
     * Reused by CodeRateTimerTask for every message it posts. Each send first takes a fresh
     * Message.obtain(), so a message already in the queue is not changed.
     */
    private Message message;
    //提示数据显示view
    private TextView mDataContent;
    /**
     * One entry per grid cell, indexed by cell position. The chosen devices come first, then
     * fillers with an empty DID, so the size is a whole number of pages. channelCurSelected is an
     * index into this list.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    //当前画面布局类型
    private ChannelType channelType;
    //画面竖屏情况下，主体窗口
    private MonitorView monitorView;

    /**
     * A 1×1 placeholder frame. Closing a cell pushes it into the cell's monitor so the last
     * picture is no longer shown.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    /**
     * 正在显示的监控设备列表
     */
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>();
    /**
     * Scratch lists for a page change. nextDecices holds the real devices on the target page,
     * openLists those among them not yet playing, and closeLists the playing ones that are not on
     * the target page. Each use clears them first.
     */
    private ArrayList<MonitorInfo> closeLists;
    private ArrayList<MonitorInfo> openLists;
    /**
     * Cells whose streams are open and whose monitors are registered for frames. The close
     * methods, onDestroy and CodeRateTimerTask walk this list, and the connectivity case uses it
     * to find offline cells.
     */
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> nextDecices;
    /**
     * The real devices only, without fillers. When the layout changes, devices is trimmed back to
     * this size before it is padded for the new page size.
     */
    private ArrayList<MonitorInfo> totalDevices;
    /**
     * The entry of devices at channelCurSelected. Recording, PTZ, quality, IR-cut, talk and
     * capture act on it. The view methods and the touch listener keep it in step with the index.
     */
    private MonitorInfo curSelectedMonitor;
    /**
     * Colored view placed over the translucent status bar on KITKAT and later. Full screen removes
     * it from the decor view and portrait adds it back.
     */
    private ViewGroup decorViewGroup;
    private View statusBarView;
    //头部标题栏
    private RelativeLayout mHeaderBar;
    private LinearLayout monitorContent;
    //被选为播放状态的可见窗口索引值
    private int channelCurSelected = 0;
    /**
     * Cell to reselect when startAutoPlayByHidden rebuilds the grid. It is reset to 0 once used.
     */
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
    /**
     * Whether audio decoding is on for the selected cell, as toggled by resetSupportAudio.
     * isSupportAudio instead tracks whether the audio stream is open.
     */
    private boolean isPlayAudio = false;
    /**
     * Set when a touch or a reconnect moves the selection. cutMonitor and cutMonitorByInitMode
     * move the audio stream only while it is true, then clear it.
     */
    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    // 竖屏下的监控窗口
    private RelativeLayout rlMonitorContent;
    /**
     * Monitor area height outside full screen. In portrait it is three quarters of the screen
     * width, so 1080 px wide gives 810. UPDATE_MONIOR_VIEW_PARAMS restores it when full screen
     * ends.
     */
    private int height;

    /**
     * Fragment currently shown in content_frame_layout. switchItem hides it before showing the
     * next one.
     */
    private Fragment mLastFragment;
    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;
    /**
     * Default SharedPreferences, read for the default quality, sound and PTZ speed and for the
     * jump flags around RemoteRecordActivity.
     */
    private SharedPreferences session;
    private PopupWindow chooseChannelWindow;

    // 记录支持声音设置的通道数
    private int channelSupportAudio = 0;
    /**
     * True while PTZ mode is on for the selected cell. It refuses switches to 4, 9 or 16 cells,
     * and together with monitor.isPTZCap it turns flings into pan commands.
     */
    private boolean isSupportPTZ = false;
    private boolean fullScreen = false;
    /**
     * Time of the last accepted record toggle. Presses less than 3000 ms after it are ignored and
     * do not move it.
     */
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

    /**
     * Last IR-cut settings read from the device. The mode buttons change only its Mode, and
     * setIrcut sends every field back.
     */
    private IRCUT ircut = null;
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
    /**
     * Channel index passed to the record queries, to playbackStart and to the playback audio
     * calls. ChannelyAdapter marks the child at this position as selected.
     */
    private int iPlayBackChannel;
    /**
     * Set when the user releases the time rule. A successful RET_PLAYBACK_SEEK clears it.
     */
    private boolean isOpenSeek = false;
    /**
     * Playback sound state that controlSound flips. controlPlay mutes and restores the sound
     * around a pause without changing it.
     */
    private boolean isOpenSound = false;
    private ImageView mImgSpeakLand;
    /**
     * Playback range in the device's time string form. The day reply fills both; getRecordData
     * then replaces the start with the chosen date and time.
     */
    private String ppcsStartTime;
    private String ppcsEndTime;
    private String currentDate;
    /**
     * Date shown in the calendar. currentMonth counts from 1, and currentDay 0 means no day has
     * been picked.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    /**
     * Start and end of the day's records in ms, from the first and the last record of the day
     * reply.
     */
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
    private String myDay;
    private String selectTime;
    /**
     * Number of new-second frames to skip after a seek before playback counts as resumed.
     * updateMoreDataAVInfoDate counts it down.
     */
    private int seekTimeCount = 0;
    /**
     * Start time of the requested playback as two-digit strings. bt_next_play takes them from
     * selectTime.
     */
    private String myHour = "00";
    private String myMinute = "00";
    private String myYear;
    private String myMonth;
    /**
     * Latest playback position in ms: the frame time plus m_timezoneOffset.
     */
    private long middleTimeLong;

    /**
     * Modal waiting dialog shared by quality changes, IR-cut, PTZ commands and playback. initDatas
     * creates it once, and the handler timeouts dismiss it.
     */
    private Dialog exitDialog;
    /**
     * Calendar popup. Its dismiss listener sets this back to null, so a non-null value means the
     * popup is open.
     */
    private PopupWindow window;
    private CalendarView calendarView;
    private TextView mTitle;
    /**
     * Cell positions waiting to reconnect. Each is added with a 15 s SET_RECONNECT_FINISHED
     * timeout. A successful RET_AUTH for the cell's DID restarts the cell and removes its
     * position.
     */
    private ArrayList<Integer> offLineDidPositions = new ArrayList<Integer>();

    /**
     * searchRecordMonth sets it to "all" when it is empty.
     */
    private String playBackChannel;

    /**
     * Calendar callbacks. Paging to another month clears the marked days and asks the device for
     * that month's record days. Tapping a day only stores it; playback starts from the
     * bt_next_play button.
     */
    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {

        @Override
        public void updateCalendar(int year, int month) {
            currentYear = year;
            currentMonth = month;
            currentDay = 0;
            // The old marks are cleared first, so days of the previous month are not shown while
            // the new query is pending.
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
            searchRecordMonth(currentYear, currentMonth);
        }

        @Override
        public void selectDay(int year, int month, int day, boolean isSelect) {
            currentDay = day;
        }
    };

    /**
     * Time rule listener. While dragging it only shows the time under the finger in the bar for
     * the current orientation. On release it starts the seek wait unless playback is paused.
     */
    private RuleView.OnTimeSeeklistener onTimeSeeklistener = new RuleView.OnTimeSeeklistener() {
        @Override
        public void updatePlay(long time, boolean isMoving) {
            if (isMoving) {
                if (fullScreen) {
                    if (mPlaybackTimeLand.getVisibility() != View.VISIBLE) {
                        mPlaybackTimeLand.setVisibility(View.VISIBLE);
                    }
                    mPlaybackTimeLand.setText(TimeUtils.long2String(time));

                } else {
                    if (mPlaybackTime.getVisibility() != View.VISIBLE) {
                        mPlaybackTime.setVisibility(View.VISIBLE);
                    }
                    mPlaybackTime.setText(TimeUtils.long2String(time));
                }
            } else {
                // A release while paused is ignored, so a seek needs playback to be running.
                if (mediaCurState == MEDIA_STATE_PAUSED) return;
                isOpenSeek = true;
                // With seekTimeCount at 1, updateMoreDataAVInfoDate skips one new-second frame
                // before it treats playback as resumed and closes the dialog.
                seekTimeCount = 1;
                TimeUtils.formatP6SToString(time);
                mPlaybackTime.setVisibility(View.GONE);
                mPlaybackTimeLand.setVisibility(View.GONE);

                // Shows the waiting dialog and its 15 s timeout.
                handler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);

            }
        }
    };

    /**
     * Handles every action registered in regFilter. While the activity is paused everything is
     * dropped, so replies that arrive in that time are lost. result holds "ok" on success for the
     * device reply actions.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (isPause) return;

            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                // After a stream opens, its quality is queried so that the RET_GET_DEVICEQUALITY
                // case can add the quality label to the cell title.
                case "com.welteren.gcd10000.RET_OPENSTREAM":
                    if ("ok".equals(result)) {
                        String chn_opensteam = intent.getStringExtra("channel");
                        String did_openstream = intent.getStringExtra("DID");
                        DevicesManage.getInstance().getDeviceImageQuality(did_openstream, chn_opensteam);

                        Log.e("test_liveview",did_openstream + "第" + chn_opensteam + "通道  开流成功  时间->"
                                +TimeUtils.long2String(System.currentTimeMillis()));
                    }
                    break;

                // Finds the playing cell by channel and DID, stores the reported quality and
                // builds a title: the nickname, then channel+1 for multi-channel devices, then the
                // label. Quality 0, 4 or 5 gives the smooth label, 1 to 3 the SD label and 6 the
                // HD label. Any other value leaves the label off.
                case "com.welteren.gcd10000.RET_GET_DEVICEQUALITY":
                    if ("ok".equals(result)) {
                        ImageQualityVO imageQualityVO = (ImageQualityVO) intent.getExtras().get("imageQuality");
                        if (imageQualityVO == null || imageQualityVO.getVideo() == null) return;
                        String did_q = intent.getStringExtra("DID");
                        String channel_q = intent.getStringExtra("channel");
                        // parseInt throws NumberFormatException when the device sends a quality
                        // that is not a number.
                        int quality = Integer.parseInt(imageQualityVO.getVideo().getQuality(), 10);
                        int position = 0;
                        MonitorInfo monitorInfo_q = null;
                        int channel = Integer.parseInt(channel_q, 10);
                        for (MonitorInfo info : playDevices) {
                            if (info.getChannel() == channel && info.getDid().equals(did_q)) {
                                position = info.getPosition();
                                monitorInfo_q = info;
                                break;
                            }
                        }

                        // A reply for a device no longer in playDevices, for example one paged
                        // away meanwhile, is dropped.
                        if (monitorInfo_q == null) {
                            return;
                        }
                        // Capacity for the nickname plus a separator, a channel number and a
                        // label; the builder grows if more is needed.
                        StringBuilder sb_quality = new StringBuilder(
                                monitorInfo_q.getNickName().length() + quality_smooth.length() + 4);
                        sb_quality.append(monitorInfo_q.getNickName());
                        monitorInfo_q.setQuality(quality);
                        // The quality buttons are recolored only when the reply belongs to the
                        // selected cell.
                        if (position == channelCurSelected) {
                            resetImageQuality(quality);
                        }
                        if (monitorInfo_q.getChannelSize() > 1) {
                            sb_quality.append("-");
                            sb_quality.append(channel + 1);
                        }
                        switch (quality) {
                            case 4:
                            case 5:
                            case 0:
                                sb_quality.append("-");
                                sb_quality.append(quality_smooth);
                                break;
                            case 2:
                            case 3:
                            case 1:
                                sb_quality.append("-");
                                sb_quality.append(quality_distinct);
                                break;
                            case 6:
                                sb_quality.append("-");
                                sb_quality.append(quality_hd);
                                break;
                        }
                        monitorView.setTextTitle(monitorInfo_q.getPosition(), sb_quality.toString());
                    }
                    break;

                // Acts only while some cells wait to reconnect. A device reported with status 1 is
                // asked to authenticate again with its stored user name and password, and the
                // RET_AUTH reply restarts its cells.
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    if (!offLineDidPositions.isEmpty()) {
                        String didevent = intent.getStringExtra("DID");
                        int status = intent.getIntExtra("status", 0);
                        if (1 != status) return;
                        DeviceInfo devInfo = FList.getInstance().getDeviceInfoById(didevent);
                        //发起验证
                        DevicesManage.getInstance().verification(didevent, devInfo.getUsername(), devInfo.getPassword());
                    }
                    break;

                // Restarts every waiting cell of the authenticated DID. The matches are collected
                // in sames and removed after the loop, because removing inside the for-each would
                // throw ConcurrentModificationException.
                case "com.welteren.gcd10000.RET_AUTH":
                    if (offLineDidPositions.isEmpty()) return;
                    if (!"ok".equals(result)) return;
                    String did = intent.getStringExtra("DID");
                    List<Integer> sames = new ArrayList<>();


                    for (Integer position : offLineDidPositions) {
                        MonitorInfo info = devices.get(position);
                        String offDid = info.getDid();
                        if (offDid.equals(did)) {
                            startPlayByReconncet(info);
                            sames.add(position);
                        }
                    }
                    offLineDidPositions.removeAll(sames);
                    // With nothing left waiting, the pending reconnect timeouts are removed.
                    if (offLineDidPositions.isEmpty()) {
                        handler.removeMessages(SET_RECONNECT_FINISHED);
                    }
                    break;

                // When neither mobile nor Wi-Fi is connected, each playing cell still online is
                // closed and shows its refresh button. When a network is back, each offline
                // playing cell starts the reconnect wait through autoConnect. A device without a
                // mobile interface takes the Wi-Fi-only branch; without Wi-Fi information nothing
                // happens.
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (mobile != null && wifi != null) {
                        if (!mobile.isConnected() && !wifi.isConnected()) {
                            ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.network_change).toString());
                            for (MonitorInfo monitorInfo : playDevices) {
                                if (!monitorInfo.isOffLine)
                                    closeSingleVideoByOnline(monitorInfo);
                            }
                        } else {
                            if (!playDevices.isEmpty()) {
                                for (MonitorInfo playInfo : playDevices) {
                                    if (playInfo.isOffLine)
                                        autoConnect(playInfo);
                                }
                            }
                        }
                    } else if (mobile == null && wifi != null) {
                        if (!wifi.isConnected()) {
                            ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.network_change).toString());
                            for (MonitorInfo monitorInfo : playDevices) {
                                if (!monitorInfo.isOffLine)
                                    closeSingleVideoByOnline(monitorInfo);
                            }
                        } else {
                            if (!playDevices.isEmpty()) {
                                for (MonitorInfo playInfo : playDevices) {
                                    if (playInfo.isOffLine)
                                        autoConnect(playInfo);
                                }
                            }
                        }
                    }
                    break;
                case "APPLICATION_FRONT":
                    finish();
                    break;

                // Carries a cell position, and -1 or a missing extra means nothing is done. The
                // device status check runs, the spinner is shown, the cell is queued to reconnect
                // with a 15 s timeout and the cell becomes the selection.
                case "MonitorView_RECORD_DEVICE_SUCCESS":
                    int record_position = intent.getIntExtra("position", -1);

                    if (record_position != -1) {
                        MonitorInfo monitorInfo = devices.get(record_position);
                        DeviceUtils.checkDeviceStatus(monitorInfo.getDid());
                        monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, record_position);
                        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, record_position);
                        // A position is queued only once, but each request schedules its own
                        // timeout message.
                        if (!offLineDidPositions.contains(record_position))
                            offLineDidPositions.add(record_position);
                        Message message = Message.obtain();
                        message.what = SET_RECONNECT_FINISHED;
                        message.arg1 = record_position;
                        handler.sendMessageDelayed(message, 15000L);
                        channelOldSelected = channelCurSelected;
                        channelCurSelected = record_position;
                        if (channelOldSelected != channelCurSelected) {
                            isChannelChange = true;
                        }

                        curSelectedMonitor = devices.get(channelCurSelected);

                        cutMonitor(channelCurSelected);
                    }

                    break;

                // Rebuilds remoteFileList from the day's records, converted to ms. An empty or
                // failed reply shows the no-data text, dismisses the dialog and cancels the
                // playback timeout.
                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY":
                    if ("ok".equals(result)) {
                        List queryResultList = (List) intent.getSerializableExtra("recordList");
                        remoteFileList.clear();
                        if (queryResultList == null || queryResultList.isEmpty()) {
                            mDataContent.setVisibility(View.VISIBLE);
                            exitDialog.dismiss();
                            handler.removeMessages(REMOTE_PLAYBACK_START);

                            break;
                        }
                        RemoteFile remoteFile = null;
                        for (Object aQueryResultList : queryResultList) {
                            RecordListVO vo = (RecordListVO) aQueryResultList;
                            remoteFile = new RemoteFile(TimeUtils.formatP6SToMills(vo.getStart_time()), TimeUtils.formatP6SToMills(vo.getEnd_time()), vo.getType());
                            remoteFileList.add(remoteFile);
                        }
                        // The range runs from the first record's start to the last record's end,
                        // taken in the order the device sent them.
                        ppcsStartTime = ((RecordListVO) queryResultList.get(0)).getStart_time();
                        middleTimeLong = startTimeByMills = remoteFileList.get(0).getStartT();
                        ppcsEndTime = ((RecordListVO) queryResultList.get(queryResultList.size() - 1)).getEnd_time();
                        endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();

                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        exitDialog.dismiss();
                        handler.removeMessages(REMOTE_PLAYBACK_START);
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.no_playback_data).toString());
                    }
                    break;

                // A successful start hides the no-data text. A failure closes the dialog and its
                // timeout and asks the user to pick a date.
                case "com.welteren.gcd10000.RET_PLAYBACK_START":
                    if ("ok".equals(result)) {
                        mDataContent.setVisibility(View.GONE);
                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        exitDialog.dismiss();
                        handler.removeMessages(REMOTE_PLAYBACK_START);
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ple_select_date).toString());
                    }
                    break;
                // Refused while recording. Otherwise opens the calendar popup and queries the
                // record days of the current month again.
                case "PlayBackChooseFragment_ACTION_CHOOSE_DATE":


                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());

                    } else {
                        showPopCalendar();
                        repeatLoadData();
                    }

                    break;

                case "PlayBackChooseFragment_ACTION_RECORD_SOUND":
                    controlSound();
                    break;

                // When the playback view was opened from the remote record screen
                // (remote_jump_playback), the flag is cleared and the activity closes. Otherwise
                // RemoteRecordActivity opens for the selected DID, and onActivityResult handles
                // the return.
                case "PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD":
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());

                    } else {
                        if (session.getBoolean("remote_jump_playback", false)) {
                            session.edit().putBoolean("remote_jump_playback", false).commit();
                            finish();
                        } else {
                            if (mediaCurState == MEDIA_STATE_PLAYING) {
                            }

                            Intent intent1 = new Intent(FourWayPreviewActivity.this, RemoteRecordActivity.class);
                            intent1.putExtra("did", curSelectedMonitor.getDid());
                            startActivityForResult(intent1, REQUEST_CODE_RECORD_DOWNLOAD);
                        }

                    }

                    break;


                // queryResult holds one digit per day of the month, and a "1" at index i marks day
                // i+1. For example "0110" marks days 2 and 3.
                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
                    if ("ok".equals(result)) {
                        String queryResult = intent.getStringExtra("queryResult");
                        if (queryResult == null) {
                            Log.e("LiveOrBackActivity", "queryResult = null");
                            return;
                        }
                        int length = queryResult.length();
                        for (int i = 0; i < length; i++) {
                            if ("1".equals(queryResult.substring(i, i + 1))) {
                                calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                            }
                        }
                        calendarView.mRecordTimeInfo.nYear = currentYear;
                        calendarView.mRecordTimeInfo.nMonth = currentMonth;
                        calendarView.updateCalendar();

                        // The initial day highlight is applied only for the first month result,
                        // not when the user later pages months. myDay is the day last played; before
                        // any day was chosen there is none to highlight.
                        if (isFirst && myDay != null) {
                            isFirst = false;
                            //设置当前日期有录像高亮显示
                            calendarView.setInitSelectedCalender(currentYear, currentMonth - 1, Integer.parseInt(myDay));
                        }
                    } else {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.no_record_history).toString());
                    }
                    break;
                case "com.welteren.gcd10000.RET_PLAYBACK_SEEK":
                    if ("ok".equals(result)) {
                        isOpenSeek = false;

                    }
                    break;
                // Only a playing, online cell with a decoded frame is captured. The YUV frame is
                // converted to a Bitmap at the monitor's width and height.
                case "LiveChooseFragment_ACTION_CAPTURE"://点击底部面板上的抓拍功能
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    if (curSelectedMonitor.monitor.m_yuvDatas != null)
                        screenShots(FourWayPreviewActivity.this, curSelectedMonitor.getDid(),
                                channelCurSelected, Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());

                    break;

                case "LiveChooseFragment_ACTION_SOUND"://点击底部面板上的声音按钮
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    resetSupportAudio();
                    break;

                // Toggles PTZ mode, then takes the device's own PTZ speed. When ptzSpeedCgi is 0,
                // the commands use the ptz_speed preference with default 9.
                case "LiveChooseFragment_ACTION_PTZ"://点击底部面板上的云台按钮
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    resetPTZControl();
                    ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                    if (ptzDev != null)
                        ptzSpeedCgi = ptzDev.ptzSpeed;

                    break;

                case "LiveChooseFragment_ACTION_RECORD"://点击底部面板上的录像功能
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    long currentTime = System.currentTimeMillis();//防止重复点击
                    // The toggle runs at most once per 3 s, and a second press within that time is
                    // ignored without moving the window.
                    if (currentTime - lastClickTime < 3000) {
                        return;
                    }
                    lastClickTime = currentTime;
                    singleRecording();
                    break;

                // Refused while recording. The live audio stream is closed first, then talk
                // starts. On an NVR in single view the channel sent is channel+1; in any other
                // case 0 is sent.
                case "LiveChooseFragment_ACTION_SPEAK_START"://点击底部面板上的对讲按钮（开启）
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                    } else {
                        if (isSupportAudio) {
                            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        DeviceInfo devInfo = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                        String nvr = "NVR";
                        if (nvr.equals(devInfo.getDtype())) {
                            if (channelType == ChannelType.ONE) {
                                //开启对讲
                                DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
                                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");//打开对讲状态
                            } else {
                                //开启对讲
                                DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");//打开对讲状态
                            }

                        } else {
                            //开启对讲
                            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");//打开对讲状态
                        }
                        liveChooseFragment.isSpeak = true;
                        liveChooseFragment.changeSpeakStatus(liveChooseFragment.isSpeak);


                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.start_talk).toString());
                        startSpeakImage();
                    }
                    break;

                // Ends talk and reopens the live audio stream if it was open before.
                case "LiveChooseFragment_ACTION_SPEAK_STOP":// 点击底部面板上的对讲按钮（关闭）

                    stopSpeakImage();
                    DevicesManage.getInstance().stopTalk(curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                    liveChooseFragment.isSpeak = false;
                    liveChooseFragment.changeSpeakStatus(liveChooseFragment.isSpeak);
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.stop_talk).toString());
                    if (isSupportAudio) {
                        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));

                    }
                    break;

                case "LiveChooseFragment_ACTION_QUALITY":
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    queryVideoQuality(devices.get(channelCurSelected));
                    break;

                // Dismisses the waiting dialog and cancels its timeout. On success it recolors the
                // buttons from the quality stored before the request and rewrites the title:
                // quality 6 gets the HD label and any other value the SD label. The audio stream
                // is reopened if it was on.
                case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY":

                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        handler.removeMessages(SET_QUILITY_FINISHED);
                    }
                    if ("ok".equals(result)) {
                        resetImageQuality(curSelectedMonitor.getQuality());
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.set_quality_success).toString());
                        StringBuilder sb_quality = new StringBuilder(curSelectedMonitor.getNickName().length() + quality_distinct.length() + 4);
                        sb_quality.append(curSelectedMonitor.getNickName());
                        if (curSelectedMonitor.getChannelSize() > 1) {
                            sb_quality.append("-");
                            sb_quality.append(curSelectedMonitor.getChannel() + 1);
                        }
                        switch (curSelectedMonitor.getQuality()) {
                            case 6:
                                sb_quality.append("-");
                                sb_quality.append(quality_hd);
                                break;
                            default:
                                sb_quality.append("-");
                                sb_quality.append(quality_distinct);
                                break;
                        }

                        monitorView.setTextTitle(curSelectedMonitor.getPosition(), sb_quality.toString());
                        if (isSupportAudio) {
                            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }
                    } else {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.set_quality_failed).toString());

                    }
                    break;

                // Replies to cmd902 commands; they are ignored while the playback panel is shown.
                // The HTTP text is checked, its XML body is taken out, and the root name chooses
                // the branch: ResponseStatus answers a PUT, Device a capability query,
                // IrCutFillter carries IR-cut settings and PTZAdvance the watch and cruise
                // options.
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    if (mLastPosition == 1) return;
                    String deviceId = intent.getStringExtra("deviceId");
                    String httpResult = intent.getStringExtra("http");
                    LogUtils.e("dev_", httpResult);
                    if (!HttpUtils.checkInvalid(httpResult)) return;
                    String resultXml = HttpUtils.getResponseXML(httpResult);
                    String type = HttpUtils.getHttpXmlInfo(resultXml);
                    if (type == null) return;
                    // For a PUT reply the request URL picks the toast, and statusCode "0" means
                    // success. A rejected IR-cut change recolors the buttons back to preIrcutMode,
                    // the mode before the tap.
                    if (type.contains("ResponseStatus")) {
                        RESPONSESTATUS responsestatus = XmlUtils.parseResponse(resultXml);
                        if (responsestatus.requestURL.contains("/IrCutFilter")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_success));
                            } else {
                                if ("color".equals(preIrcutMode)) {
                                    resetIrcutTv(1);
                                } else if ("intelligent".equals(preIrcutMode)) {
                                    resetIrcutTv(2);
                                } else {
                                    resetIrcutTv(0);
                                }
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_error));
                            }
                        } else if (responsestatus.requestURL.contains("/Presets/Goto")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_error));

                            }

                        } else if (responsestatus.requestURL.contains("/Presets/Set")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.modify_error));

                            }

                        } else if (responsestatus.requestURL.contains("/PTZ/1/Watch/StartWatch")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_startwatch_suc));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_startwatch_error));
                            }

                        } else if (responsestatus.requestURL.contains("/PTZ/1/Watch/StopWatch")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_stopwatch_suc));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_stopwatch_error));
                            }

                        } else if (responsestatus.requestURL.contains("/PTZ/1/Cruise/StartCruise")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_startcruise_suc));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_startcruise_error));
                            }

                        } else if (responsestatus.requestURL.contains("/PTZ/1/Cruise/StopCruise")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_stopcruise_suc));
                            } else {
                                ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_stopcruise_error));
                            }
                        }
                    } else if (type.contains("Device")) {
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        DEV_CAP dev_cap = XmlUtils.parseCAP(resultXml);
                        if (dev_cap != null && dev_cap.ColorNight && dev_cap.IntelligentNight) {
                            int imageChannel = devices.get(channelCurSelected).getChannel() + 1;
                            String param = "GET /Images/" + imageChannel + "/IrCutFilter";
                            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), param, "");
                        } else {
                            exitDialog.dismiss();
                            if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
                                controlBarView = CONTROL_BAR_VIEW_SPLITE;
                                resetControlBarStatus();
                            }
                        }
                    } else if (type.contains("IrCutFillter")) {
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        mImgIrcut.setSelected(true);
                        ircut = ModelConverter.convertXml(resultXml, IRCUT.class);
                        if (ircut != null) {
                            preIrcutMode = ircut.Mode;
                            if ("color".equals(ircut.Mode)) {
                                resetIrcutTv(1);
                            } else if ("intelligent".equals(ircut.Mode)) {
                                resetIrcutTv(2);
                            } else {
                                resetIrcutTv(0);
                            }

                        }

                    } else if (type.contains("PTZAdvance")) {
                        mPtzAdvance = XmlUtils.parsePtzAdvance2(resultXml);
                        if (mPtzAdvance != null) {
                            if (mPtzAdvance.WatchEnable.equals("true") && !mPtzAdvance.BeginPresetNumForWatch.startsWith("0")) {
                                ptzWatchBar.setVisibility(View.VISIBLE);
                                land_ptz_watch.setVisibility(View.VISIBLE);
                            }
                            if (mPtzAdvance.CruiseEnable.equals("true") && !mPtzAdvance.BeginPresetNumForCruise.startsWith("0")) {
                                ptzCruiseBar.setVisibility(View.VISIBLE);
                                land_ptz_cruise.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Playback state. It is STOPPED until getRecordData starts a session, then PLAYING or PAUSED
     * as controlPlay toggles it.
     */
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = MEDIA_STATE_STOPPED;
    private GestureDetector gestureDetector;
    private ImageView mLeftBtn;
    /**
     * Last frame second handled by updateMoreDataAVInfoDate. Frames with the same second are
     * skipped, so the position advances once per second.
     */
    private int in_iMsec = 0;

    /**
     * Gestures on the live cells. The cell's touch listener updates the selection before
     * forwarding the event, so curSelectedMonitor is the touched cell here.
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handlerFlingByNetConn(e1, e2);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (curSelectedMonitor.monitor.isPTZCap) return true;
            if (initMode == ChannelType.FOUR) {
                if (channelType == ChannelType.ONE) {
                    viewFourChannel();
                } else {
                    viewOneChannel();
                }
            } else if (initMode == ChannelType.NINE) {
                if (channelType == ChannelType.ONE) {
                    viewNineChannel();
                } else {
                    viewOneChannelbyInitMode();
                }
            } else if (initMode == ChannelType.HEX) {
                if (channelType == ChannelType.ONE) {
                    viewHexChannel();
                } else {
                    viewOneChannelbyInitMode();
                }
            }
            reQueryQuality();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (channelType == ChannelType.FOUR) {
                cutMonitor(channelCurSelected);
            } else {
                cutMonitorByInitMode(channelCurSelected);
            }

            reQueryQuality();
            hideOrShowLandscape();

            if (controlBarView == CONTROL_BAR_VIEW_IRCUT && curSelectedMonitor.getPosition() != preIrcutMonitorPositon) {
                resetIrcutTv(0);
                controlBarView = CONTROL_BAR_VIEW_SPLITE; //tv设置为原始状态
                resetControlBarStatus();
            }
            return true;
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_RECONNECT_FINISHED: // reconnect wait for an offline device ran out
                    // If the wait list was emptied meanwhile, by RET_AUTH or by an earlier
                    // timeout, the message is stale and ignored. Otherwise a cell still offline
                    // gets its refresh button back.
                    if (offLineDidPositions.isEmpty()) return;
                    int positon = msg.arg1;
                    MonitorInfo monitorInfo = devices.get(positon);
                    if (monitorInfo.isOffLine) {
                        monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.VISIBLE, positon);
                        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, positon);
                    }

                    // positon is an int, so remove(positon) would remove by index; indexOf looks
                    // the value up first so the right entry is removed.
                    if (offLineDidPositions.contains(positon))
                        offLineDidPositions.remove(offLineDidPositions.indexOf(positon));
                    break;

                case SET_PROGRESSBAR_GONE:
                    monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID,View.GONE,msg.arg1);
                    break;
                // Sent by CodeRateTimerTask once a cell's NotDataTime passes 20 ticks.
                case CLOSE_SINGLE_DEVICE:
                    MonitorInfo info = devices.get(msg.arg1);
                    closeSingleVideoByOnline(info);
                    break;
                case SET_MONITOR_TITLE:
                    int postion = msg.arg1;
                    String title = (String) msg.obj;
                    monitorView.setTextTitle(postion, title);
                    break;

                case DEFAULT_OPEN_AUDIO:
                    resetSupportAudio();
                    break;

                // Shows the waiting dialog with a 10 s timeout. Callers that may repeat remove the
                // old timeout first so only one is pending.
                case SET_QUILITY_PREPARE:
                    exitDialog.show();
                    handler.sendEmptyMessageDelayed(SET_QUILITY_FINISHED, 10000);
                    break;
                case SET_QUILITY_FINISHED:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.request_timeout).toString());

                        exitDialog.dismiss();
                    }
                    break;
                case REMOTE_PLAYBACK_PREPARE:
                    exitDialog.show();
                    mDataContent.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(REMOTE_PLAYBACK_START, 15000);
                    break;
                case REMOTE_PLAYBACK_START:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.request_timeout).toString());
                    }

                    break;

                case UPTATE_TOP_TIME_TEXT:
                    mTitle.setText(currentDate);
                    break;

                case UPDATE_MONIOR_VIEW_PARAMS: // switch the monitor area between full screen and normal height
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            rlMonitorContent.getLayoutParams();
                    if (fullScreen)
                        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    else
                        layoutParams.height = height;
                    rlMonitorContent.setLayoutParams(layoutParams);
                    break;

            }
        }
    };

    private GestureDetector playbackGestureDetector;

    /**
     * A tap in landscape playback toggles the playback bar, the back button, the sound button and
     * the play control together, with the bar's visibility as the state.
     */
    private GestureDetector.SimpleOnGestureListener playBackonGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int i = mPlaybackBarLand.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
            mPlaybackBarLand.setVisibility(i);
            backScreenLand.setVisibility(i);
            mImgPlayBackSoundLand.setVisibility(i);
            mllPlayLand.setVisibility(i);
            return super.onSingleTapUp(e);
        }
    };
    private ChannelyAdapter channelyAdapter;
    private Calendar calendar;
    private int hour;
    private int minute;
    /**
     * showPopCalendar sets it. Only the first month result after the popup opens highlights myDay,
     * then it is cleared.
     */
    private boolean isFirst = true;
    private List<String> groupInfos = new ArrayList<>(1);
    private List<List<String>> childInfos = new ArrayList<>(1);
    private ExpandableListView expandableListView;
    private boolean isPause = false;
    /**
     * 默认流畅显示
     */
    private boolean isDefaultSmooth = true;
    /**
     * 默认实况直播声音
     */
    private boolean isDefaultLiveVoice = false;
    /**
     * From default_back_voice. When set, getRecordData turns playback sound on as soon as playback
     * starts.
     */
    private boolean isDefaultBackVoice = false;
    /**
     * Mode before the last IR-cut tap. The buttons return to it if the device rejects the change.
     */
    private String preIrcutMode = "";
    /**
     * Cell for which the IR-cut strip was opened; -1 before any.
     */
    private int preIrcutMonitorPositon = -1;

    /**
     * ptz控制布局广角
     */
    private ImageView ivPtzZoomPlus, ivPtzZoomReduce, ivPtzFocusPlus, ivPtzFocusReduce, landIvPtzZoomPlus, landIvPtzZoomReduce,
            landIvPtzFocusPlus, landIvPtzFocusReduce;
    /**
     * ptz控制布局view视图
     */
    private LinearLayout layoutPtzZoom, layoutPtzFocus, land_layoutPtzZoom, land_layoutPtzFocus;
    /**
     * Press state per PTZ button, set on ACTION_DOWN so PTZListener sends the matching stop on
     * release. Each direction flag is named for the opposite arrow, and its stop call sends that
     * arrow's own command.
     */
    private boolean isPtzLeft = false;
    private boolean isPtzRight = false;
    private boolean isPtzUp = false;
    private boolean isPtzDown = false;
    private boolean isPtzPlus = false;
    private boolean isPtzReduce = false;
    private boolean isPtzPlusFoucus = false;
    private boolean isPtzReduceFoucus = false;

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
    /**
     * 0, so nickName starts with capacity 15; the builder grows as needed.
     */
    private int curNicknameLegth = 0;
    private ChannelType initMode;
    /**
     * Device PTZ speed read when PTZ mode opens. 0 means the ptz_speed preference is used.
     */
    private int ptzSpeedCgi = 0;
    private RelativeLayout land_showPtz, showPtz;
    private PTZ_ADVANCE mPtzAdvance = null;
    private DeviceInfo ptzDev = null;
    private PopupWindow ptzPop;
    /**
     * Shared by CodeRateTimerTask to build titles. initDatas creates it only when the launch
     * intent is present.
     */
    private StringBuilder nickName;

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }


    /**
     * Order matters: setTitleColor adds the status bar view before the content, and initDatas
     * wires listeners to the views that initViews finds.
     */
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
     * Finds every portrait and landscape control. The portrait controls and their land_ copies are
     * kept in step by the methods that change either one.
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
     * Wires the listeners, sizes the monitor area, registers the receiver, reads preferences and
     * then starts live view or playback, as the intent says. Live view loads every online
     * single-channel device from FList on channel 0 and plays the first page. The screen is then
     * forced into landscape full screen.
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
        totalDevices = new ArrayList<>(); // 监控列表
        playDevices = new ArrayList<>(); // 当前播放的设备列表
        nextDecices = new ArrayList<>();
        openLists = new ArrayList<>();
        closeLists = new ArrayList<>();

        DisplayMetrics opMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(opMetrics); // 获取屏幕尺寸
        // In portrait the height is three quarters of the width (4:3), so 1440 px wide gives 1080
        // px. In landscape the area fills its parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        if (isScreenOriatationPortrait(this)) {
            height = opMetrics.widthPixels * 3 / 4; // 动态设置容器的高度
            layoutParams.height = height;
        } else {
            height = opMetrics.heightPixels * 3 / 4;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        rlMonitorContent.setLayoutParams(layoutParams);
        // The receiver is registered before any stream is opened, so the first stream and quality
        // replies are received.
        regFilter();
        quality_smooth = getText(R.string.record_quality_smooth).toString();
        quality_distinct = getText(R.string.record_quality_SD).toString();
        quality_hd = getText(R.string.record_quality_HD).toString();
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        calendar = Calendar.getInstance();
        // Adding this to a UTC time subtracts the local offset: -28800000 ms in UTC+8.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar
                .get(Calendar.DST_OFFSET));
        playbackGestureDetector = new GestureDetector(this, playBackonGestureListener);
        // Keeps the screen on while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        isDefaultSmooth = session.getBoolean("default_live_smooth", false); // 默认的流畅度
        isDefaultLiveVoice = session.getBoolean("default_live_voice", false); // 默认的监控声音
        isDefaultBackVoice = session.getBoolean("default_back_voice", false); // 默认的回放声音
        Intent intent = getIntent();
        if (intent != null) {
            intent.getStringExtra("did");
            nickName = new StringBuilder(curNicknameLegth + 15);
            // A missing or false isPlayBack extra opens live view.
            if (!intent.getBooleanExtra("isPlayBack", false)) {
                mLastPosition = 0;
                mLastFragment = liveChooseFragment;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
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
                    // Each device becomes a ChannelInfo on channel 0, not marked playing, with an
                    // empty user name.
                    channelInfos.add(new ChannelInfo(onSortGroup.get(i).getDid(), 0, false, "", onSortGroup.get(i).getNickName(), onSortGroup.get(i).getChannelSize()));
                }
                startAutoPlay(channelInfos);
            } else {
                // Playback builds an empty four grid first: selectedDevices is empty, so four
                // filler cells are made and curSelectedMonitor stays unset until a cell is
                // selected.
                initMonitor();
                mLastPosition = 1;
                mLastFragment = playBackChooseFragment;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[1]);
                transaction.commit();
            }
        }

        // The screen is forced to landscape, and landscapeScreen applies the full-screen layout
        // right away.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        landscapeScreen();
    }

    /** The selected cell's device (null before one is selected); PlayBackChooseFragment reads it. */
    public DeviceInfo getCurDeviceInfo() {
        return curSelectedMonitor == null ? null : curSelectedMonitor.getDeviceInfo();
    }

    private void initViewFragments() {
        // 初始化两个fragment
        liveChooseFragment = new LiveChooseFragment();
        playBackChooseFragment = new PlayBackChooseFragment();
    }

    /**
     * On KITKAT and later it makes the status bar translucent and adds a view of the title color
     * and status bar height at the top of the decor view.
     */
    private final void setTitleColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorViewGroup = (ViewGroup) getWindow().getDecorView();
            statusBarView = new View(getWindow().getContext());
            int statusBarHeight = getStatusBarHeight(getWindow().getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            lp.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(lp);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.liveview_title_bg));
            decorViewGroup.addView(statusBarView);
        }
    }


    /**
     * Builds the four grid from selectedDevices. With none it makes four empty cells; otherwise
     * devices is padded to a multiple of 4. devices is appended to, so callers clear it first.
     * Monitors are attached only when MonitorView returns one per entry.
     */
    private void initMonitor() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);

        int totalChannel = selectedDevices.size();
        if (totalChannel == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo monitorInfo = new MonitorInfo("", -1, "", i);
                devices.add(monitorInfo);
            }
        } else {
            // Rounds up to whole pages: 6 devices give (1 + 1) * 4 = 8, and 8 devices give (2 + 0)
            // * 4 = 8.
            channelTotal = (totalChannel / 4 + (totalChannel % 4 == 0 ? 0 : 1)) * 4;
            devices.addAll(selectedDevices);
            for (int k = totalChannel; k < channelTotal; k++) {
                devices.add(new MonitorInfo("", -1, "", k));
            }
        }
        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        if (monitors.size() == devices.size()) {
            int siz = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
                // In the startAutoPlay path totalDevices holds the same objects as the first
                // entries of devices, so this sets the same monitor again.
                if (i < siz) totalDevices.get(i).monitor = monitors.get(i);
            }
        }
        //触摸监听器
        touchOperateListener(monitors);
        initMode = ChannelType.FOUR;
        // The icons change only when the type changes.
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
    }

    //布局视图变化
    private void modeChange(ChannelType type) {
        if (type == ChannelType.ONE) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1_stay);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16);
            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1_stay);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16);
        } else if (type == ChannelType.FOUR) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4_stay);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16);
            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4_stay);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16);
        } else if (type == ChannelType.NINE) {
            mImgOne.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFour.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNine.setBackgroundResource(R.drawable.liveview_split_9_stay);
            mImgHex.setBackgroundResource(R.drawable.liveview_split_16);
            mImgOneLand.setBackgroundResource(R.drawable.liveview_split_1);
            mImgFourLand.setBackgroundResource(R.drawable.liveview_split_4);
            mImgNineLand.setBackgroundResource(R.drawable.liveview_split_9_stay);
            mImgHexLand.setBackgroundResource(R.drawable.liveview_split_16);
        } else if (type == ChannelType.HEX) {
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

    /**
     * Each cell's touch records the selection (view id minus MONITOR_ID gives the cell index) and
     * forwards the event to gestureDetector. While recording, touches are swallowed with a toast,
     * so the selection cannot move away from the recording cell.
     */
    private void touchOperateListener(List<Monitor> monitors) {
        for (final Monitor monitor : monitors) {
            monitor.support_zoom = false;//禁用Monitor缩放功能
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return true;
                    }
                    channelOldSelected = channelCurSelected;
                    channelCurSelected = v.getId() - MonitorView.MONITOR_ID;
                    if (channelOldSelected != channelCurSelected) isChannelChange = true;
                    curSelectedMonitor = devices.get(channelCurSelected);
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * 重新请求码率
     */
    private void reQueryQuality() {
        // Only recolors the quality buttons from the stored value; nothing is sent to the device.
        if (curSelectedMonitor.isPlaying()) {
            resetImageQuality(curSelectedMonitor.getQuality());
        }
    }

    /**
     * A fling is ignored while the cell is zoomed (renderer rate not 0). In PTZ mode the longer
     * axis decides the pan: a rightward swipe sends "left", leftward "right", downward "up" and
     * upward "down". Otherwise a horizontal swipe of more than 20 px pages within the current
     * layout.
     */
    private final boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        if (curSelectedMonitor.monitor.glRenderer.m_rate != 0.0f)
            return true;

        float x = (e2.getX() - e1.getX());
        if (curSelectedMonitor.monitor.isPTZCap) {
            float y = (e2.getY() - e1.getY());
            float flingGate = FLING_MIN_DISTANCE;
            float tmpX = x > 0 ? x : -x;
            float tmpY = y > 0 ? y : -y;
            // Comparing tmpX with tmpY means a diagonal swipe sends one command: x=50, y=30 sends
            // only "left". Equal distances send none.
            if (x > flingGate && tmpX > tmpY) {
                ptzAuto("left");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzleft).toString());
            } else if (x < -flingGate && tmpX > tmpY) {
                ptzAuto("right");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzright).toString());
            }
            if (y > flingGate && tmpY > tmpX) {
                ptzAuto("up");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzup).toString());
            } else if (y < -flingGate && tmpY > tmpX) {
                ptzAuto("down");
                ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptzdown).toString());
            }
            return true;
        }


        // The single-view branch picks the method by initMode, because a four grid and the larger
        // grids page differently.
        if (x > FLING_MIN_DISTANCE) { //from left to right
            if (channelType == ChannelType.ONE) {
                if (initMode == ChannelType.FOUR) {
                    doSingleResult(RIGHT_SLIP);
                    return true;
                } else {
                    doSingleResultByInitMode(RIGHT_SLIP);
                    return true;
                }
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(RIGHT_SLIP);
                return true;
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(RIGHT_SLIP);
                return true;
            } else {//hex
                doMoreResultByHex(RIGHT_SLIP);
            }

        } else if (x < -FLING_MIN_DISTANCE) {  //from right to left
            if (channelType == ChannelType.ONE) {
                if (initMode == ChannelType.FOUR) {
                    doSingleResult(LEFT_SLIP);
                    return true;
                } else {
                    doSingleResultByInitMode(LEFT_SLIP);
                    return true;
                }
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(LEFT_SLIP);
                return true;
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(LEFT_SLIP);
                return true;
            } else {//hex
                doMoreResultByHex(LEFT_SLIP);
            }
        }
        return true;
    }

    /**
     * 一分屏滑动（初始模式为九或十六分屏）
     */
    private void doSingleResultByInitMode(int direction) {

        // Moves one cell back or forward. At the first or last cell it clamps and returns without
        // redrawing. Streams are compared again only when devices spans more than one page; with a
        // single page every stream already stays open.
        if (direction == RIGHT_SLIP) {
            channelCurSelected = channelCurSelected - 1;
            if (channelCurSelected < 0) {
                channelCurSelected = 0;
                return;
            }
            if (initMode == ChannelType.NINE) {
                if (devices.size() > 9) curChannelStreamByOnes();
                viewOneChannelbyInitMode();
            } else if (initMode == ChannelType.HEX) {
                if (devices.size() > 16) curChannelStreamByOnes();
                viewOneChannelbyInitMode();
            }

        } else if (direction == LEFT_SLIP) {
            channelCurSelected = channelCurSelected + 1;
            if (channelCurSelected >= channelTotal) {
                channelCurSelected = channelTotal - 1;
                return;
            }
            if (initMode == ChannelType.NINE) {
                if (devices.size() > 9) curChannelStreamByOnes();
                viewOneChannelbyInitMode();
            } else if (initMode == ChannelType.HEX) {
                if (devices.size() > 16) curChannelStreamByOnes();
                viewOneChannelbyInitMode();
            }

        }
    }

    /**
     * Shows one cell of a nine or sixteen grid. It selects the cell first so audio follows, then
     * enlarges it and sets the indicator to cell index out of channelTotal.
     */
    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        //处理播放视频和语音监听开启和关闭
        cutMonitorByInitMode(channelCurSelected);

        if (initMode == ChannelType.NINE) {

            monitorView.viewSingleByNine(channelCurSelected, channelTotal);

        } else if (initMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal);
        }

        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    /**
     * Pages nine cells at a time by moving the selection by 9. From cell 3 with channelTotal 18, a
     * left swipe selects 12. It stops at the first page and at channelTotal/9 pages.
     */
    private void doMoreResultByNine(int direction) {

        int pageNo = channelCurSelected / 9;
        if (direction == RIGHT_SLIP) {

            pageNo = pageNo - 1;
            if (pageNo < 0) return;
            channelCurSelected = channelCurSelected - 9;
            viewNineChannel();
            if (devices.size() > 9) {
                curChannelStreamByOnes(9);
            }

        } else if (direction == LEFT_SLIP) {
            pageNo = pageNo + 1;
            if (pageNo >= channelTotal / 9) return;
            channelCurSelected = channelCurSelected + 9;
            viewNineChannel();
            //大于一次视频开打视频路数，则动态更新
            if (devices.size() > 9) {
                curChannelStreamByOnes(9);
            }
        }
    }

    /**
     * Shows the nine grid page that holds the selection. The indicator counts pages of 9, so cell
     * 12 of 18 shows page 1 of 2.
     */
    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        //处理播放视频和语音监听开启和关闭
        cutMonitorByInitMode(channelCurSelected);

        monitorView.viewMoreByNine(channelCurSelected, channelTotal, isReopen);

        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

    /**
     * Shows the sixteen grid page that holds the selection; cell 20 of 32 shows page 1 of 2.
     */
    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        //处理播放视频和语音监听开启和关闭
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByHex(channelCurSelected, channelTotal, isReopen);
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }

    /**
     * Pages sixteen cells at a time by moving the selection by 16, with the same bounds as the
     * nine grid.
     */
    private void doMoreResultByHex(int direction) {

        int pageNo = channelCurSelected / 16;
        if (direction == RIGHT_SLIP) {

            pageNo = pageNo - 1;
            if (pageNo < 0) return;
            channelCurSelected = channelCurSelected - 16;
            viewHexChannel();
            if (devices.size() > 16) {
                curChannelStreamByOnes(16);
            }

        } else if (direction == LEFT_SLIP) {
            pageNo = pageNo + 1;
            if (pageNo >= channelTotal / 16) return;
            channelCurSelected = channelCurSelected + 16;
            viewHexChannel();
            //大于一次视频开打视频路数，则动态更新
            if (devices.size() > 16) {
                curChannelStreamByOnes(16);
            }
        }
    }

    /**
     * Sends one PTZ move for the selected cell. A filler cell with an empty DID sends nothing. The
     * speed is ptzSpeedCgi or, when that is 0, the ptz_speed preference with default 9.
     */
    private void ptzAuto(String ptzCtrl) {
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        if (monitorInfo == null) {
            ToastUtil.showToast(this, getText(R.string.ple_select_channel).toString());
            return;
        }
        String devId = monitorInfo.getDid();
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        if (session == null) {
            session = PreferenceManager.getDefaultSharedPreferences(this);
        }
        DevicesManage.getInstance().ptzNormal(devId, Integer.toString(monitorInfo.getChannel()), ptzCtrl,
                String.valueOf(ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi), "500", null);
    }

    /**
     * 一分屏滑动
     */
    private void doSingleResult(int direction) {

        // Four-grid version. It moves one cell, clamping at both ends, and compares the page
        // streams again on every accepted move before showing the cell.
        if (direction == RIGHT_SLIP) {
            channelCurSelected = channelCurSelected - 1;
            if (channelCurSelected < 0) {
                channelCurSelected = 0;
                return;
            }
            curChannelStreamByOnes();
            viewOneChannel();
        } else if (direction == LEFT_SLIP) {
            channelCurSelected = channelCurSelected + 1;
            if (channelCurSelected >= channelTotal) {
                channelCurSelected = channelTotal - 1;
                return;
            }
            curChannelStreamByOnes();
            viewOneChannel();
        }
    }

    //四通道滑动
    private void doMoreResult(int direction) {
        // Pages four cells. Cell 5 swiped right selects 1 on page 0; swiping left past the last
        // page does nothing.
        int pageNo = channelCurSelected / 4;
        if (direction == RIGHT_SLIP) {
            pageNo = pageNo - 1;
            if (pageNo < 0) return;
            channelCurSelected = channelCurSelected - 4;
            viewFourChannel();
            curChannelStreamByOnes(4);

        } else if (direction == LEFT_SLIP) {
            pageNo = pageNo + 1;
            if (pageNo >= channelTotal / 4) return;
            channelCurSelected = channelCurSelected + 4;
            viewFourChannel();
            curChannelStreamByOnes(4);
        }
    }

    /**
     * Selects the cell, then draws the page of four that holds it and sets the indicator to page
     * out of channelTotal/4.
     */
    private void viewFourChannel() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        //处理播放视频和语音监听开启和关闭
        cutMonitor(channelCurSelected);
        monitorView.viewMore(channelCurSelected, channelTotal, isReopen);
        indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);
    }

    /**
     * Unlike the grid views, it sets channelType and the icons on every call.
     */
    private void viewOneChannel() {
        channelType = ChannelType.ONE;
        curSelectedMonitor = devices.get(channelCurSelected);
        //处理播放视频和语音监听开启和关闭
        cutMonitor(channelCurSelected);
        monitorView.viewSingle(channelCurSelected, channelTotal);
        modeChange(ChannelType.ONE);
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    /**
     * When audio is open and the selection changed, moves the live audio stream from cell
     * channelSupportAudio to the selected cell. isChannelChange is cleared in every case, so a
     * repeated call for the same selection does nothing.
     */
    private void cutMonitor(int channelChoosed) {
        monitorView.isSelectedChannel(channelChoosed);
        if (isSupportAudio && isChannelChange) {
            DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));

            //开打开后台语音
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));

            channelSupportAudio = channelCurSelected;
        }

        isChannelChange = false;
    }

    /**
     * 按当前页动态打开和关闭视频流
     */
    private void curChannelStreamByOnes(int defaultNum) {
        // Opens the streams on the current page and closes those that left it. With defaultNum 4,
        // channelCurSelected 5 and 8 devices, the page is 1, giving start 4 and end 8. If
        // initMode is none of the three layouts, no streams change. playDevices, nextDecices,
        // openLists and closeLists must be non-null before this runs.
        if (initMode == ChannelType.NINE) {//九宫格
            // The three branches do the same work; defaultNum, not initMode, sets the page size.
            int pageNo = channelCurSelected / defaultNum;
            int size = devices.size();
            int end = (pageNo + 1) * defaultNum > size ? size : (pageNo + 1) * defaultNum;
            int start = pageNo * defaultNum;
            nextDecices.clear();
            for (int i = start; i < end; i++) {
                if (!devices.get(i).getDid().equals(""))
                    nextDecices.add(devices.get(i));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitorInfo : nextDecices) {
                if (!playDevices.contains(monitorInfo)) openLists.add(monitorInfo);
            }

            for (MonitorInfo monitorInfo : playDevices) {
                if (!nextDecices.contains(monitorInfo)) closeLists.add(monitorInfo);
            }

            // Closing runs before opening, so old and new streams are not open together.
            // closeAutoPlayByFling also waits 100 ms before returning.
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        } else if (initMode == ChannelType.FOUR) {//四宫格

            int pageNo = channelCurSelected / defaultNum;
            int size = devices.size();
            int end = (pageNo + 1) * defaultNum > size ? size : (pageNo + 1) * defaultNum;
            int start = pageNo * defaultNum;
            nextDecices.clear();
            for (int i = start; i < end; i++) {
                if (!devices.get(i).getDid().equals(""))
                    nextDecices.add(devices.get(i));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitorInfo : nextDecices) {
                if (!playDevices.contains(monitorInfo)) openLists.add(monitorInfo);
            }

            for (MonitorInfo monitorInfo : playDevices) {
                if (!nextDecices.contains(monitorInfo)) closeLists.add(monitorInfo);
            }

            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (initMode == ChannelType.HEX) {//十六宫格
            int pageNo = channelCurSelected / defaultNum;
            int size = devices.size();
            int end = (pageNo + 1) * defaultNum > size ? size : (pageNo + 1) * defaultNum;
            int start = pageNo * defaultNum;
            nextDecices.clear();
            for (int i = start; i < end; i++) {
                if (!devices.get(i).getDid().equals(""))
                    nextDecices.add(devices.get(i));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitorInfo : nextDecices) {
                if (!playDevices.contains(monitorInfo)) openLists.add(monitorInfo);
            }

            for (MonitorInfo monitorInfo : playDevices) {
                if (!nextDecices.contains(monitorInfo)) closeLists.add(monitorInfo);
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
        // Recolors the quality buttons for the cell now selected.
        reQueryQualityByFling();
    }

    /**
     * 翻页的时候用
     */
    private void curChannelStreamByOnes() {
        if (initMode == ChannelType.FOUR) {
            int index = channelCurSelected / 4;
            int count = (index + 1) * 4 > devices.size() ? devices.size() : (index + 1) * 4;

            nextDecices.clear();

            for (int i = index * 4; i < count; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }

            openLists.clear();
            closeLists.clear();

            for (MonitorInfo item : nextDecices) {
                if (!playDevices.contains(item)) {
                    openLists.add(item);
                }
            }

            for (MonitorInfo item : playDevices) {
                if (!nextDecices.contains(item)) {
                    closeLists.add(item);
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

        } else if (initMode == ChannelType.NINE) {
            int index = channelCurSelected / 9;
            int count = (index + 1) * 9 > devices.size() ? devices.size() : (index + 1) * 9;

            nextDecices.clear();
            for (int i = index * 9; i < count; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }


            openLists.clear();
            closeLists.clear();

            for (MonitorInfo item : nextDecices) {
                if (!playDevices.contains(item)) {
                    openLists.add(item);
                }
            }

            for (MonitorInfo item : playDevices) {
                if (!nextDecices.contains(item)) {
                    closeLists.add(item);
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

        } else if (initMode == ChannelType.HEX) {
            int index = channelCurSelected / 16;
            int count = (index + 1) * 16 > devices.size() ? devices.size() : (index + 1) * 16;

            nextDecices.clear();
            for (int i = index * 16; i < count; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }


            openLists.clear();
            closeLists.clear();

            for (MonitorInfo item : nextDecices) {
                if (!playDevices.contains(item)) {
                    openLists.add(item);
                }
            }

            for (MonitorInfo item : playDevices) {
                if (!nextDecices.contains(item)) {
                    closeLists.add(item);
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

    //停止播放
    private void closeAutoPlayByFling(List<MonitorInfo> monitorInfos) {
        List<ChannelVO> channelVOList = new ArrayList<>(1);
        for (MonitorInfo monitorInfo : monitorInfos) {
            ChannelVO channelVO = new ChannelVO();
            String did = monitorInfo.getDid();
            DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
            int curChannel = monitorInfo.monitor.getMchannel();
            channelVO.did = did;
            channelVO.size = deviceInfo.getChannelSize();
            channelVO.name = deviceInfo.getNickName();
            channelVO.channels.add(Integer.valueOf(curChannel));
            channelVO.isMask = deviceInfo.isOpenMask();

            // contains() finds an earlier entry only when ChannelVO's equals matches it; that
            // entry then collects this channel too.
            if (channelVOList.contains(channelVO)) {
                ChannelVO _channelVO = channelVOList.get(channelVOList.indexOf(channelVO));
                _channelVO.channels.add(Integer.valueOf(curChannel));
            } else {
                channelVOList.add(channelVO);
            }
        }

        for (ChannelVO vo : channelVOList) {
            String channel;
            // A single-channel device uses channel "0". A multi-channel one gets a mask string
            // from getChannel.
            if (vo.size > 1) {
                channel = getChannel(vo.channels, vo.size);
            } else {
                channel = "0";
            }

            if (vo.isMask) {
                DevicesManage.getInstance().closeVideoStream(vo.did, channel);
            } else {
                for (int e : vo.channels) {
                    DevicesManage.getInstance().closeVideoStream(vo.did, Integer.toString(e));
                }
            }
        }

        for (MonitorInfo item : monitorInfos) {
            Monitor temp = item.monitor;
            if (temp != null && !TextUtils.isEmpty(temp.getDID())) {
                DevicesManage.getInstance().unregAVListener(temp.getDID(), temp.getMchannel(), temp);
                temp.m_yuvDatas = null;
            }
        }

        for (MonitorInfo item : monitorInfos) {

            int position = item.getPosition();
            item.setPlaying(false);
            // isOffLine is cleared, so a cell paged away is not restarted by the reconnect code.
            item.isOffLine = false;
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, position);
            monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, position);
            monitorView.setTextTitle(position, "");
        }


        // The 100 ms pause runs on the calling thread, which is the main thread for the gesture
        // and button paths.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //开始播放
    private void startAutoPlayByFling(List<MonitorInfo> monitorInfos) {

        List<ChannelVO> channelVOList = new ArrayList<>(1);
        for (MonitorInfo monitorInfo : monitorInfos) {
            ChannelVO channelVO = new ChannelVO();
            String did = monitorInfo.getDid();
            DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
            int curChannel = monitorInfo.monitor.getMchannel();
            channelVO.did = did;
            channelVO.size = deviceInfo.getChannelSize();
            channelVO.name = deviceInfo.getNickName();
            channelVO.channels.add(Integer.valueOf(curChannel));
            channelVO.isMask = deviceInfo.isOpenMask();

            if (channelVOList.contains(channelVO)) {
                ChannelVO _channelVO = channelVOList.get(channelVOList.indexOf(channelVO));
                _channelVO.channels.add(Integer.valueOf(curChannel));
            } else {
                channelVOList.add(channelVO);
            }
        }

        for (ChannelVO vo : channelVOList) {
            String channel;
            if (vo.size > 1) {
                channel = getChannel(vo.channels, vo.size);
            } else {
                channel = "0";
            }

            if (vo.isMask) {
                openVideoStream(vo.did, channel);
            } else {
                for (int e : vo.channels) {

                    openVideoStream(vo.did, Integer.toString(e));
                }
            }
        }

        for (MonitorInfo item : monitorInfos) {
            Monitor temp = item.monitor;
            String did = temp.getDID();
            if (temp != null && !TextUtils.isEmpty(did)) {
                DevicesManage.getInstance().regAVListener(did, temp.getMchannel(), temp);
            }
        }

        for (MonitorInfo item : monitorInfos) {
            int position = item.getPosition();
            item.setPlaying(true);
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, position);
        }
    }
    /**
     * Recolors the quality buttons from the stored quality of the selected cell, if it is playing.
     */
    private void reQueryQualityByFling(){

        if (devices.get(channelCurSelected).isPlaying()){
            resetImageQuality(devices.get(channelCurSelected).getQuality());
        }

    }
    /**
     * Highlights the mid button for 0 to 5 and the high button for 6, in both orientations; other
     * values change nothing. This method never highlights the low button.
     */
    private void resetImageQuality(int quality) {
        int selectColor = ContextCompat.getColor(this, R.color.colorPrimary);
        switch (quality) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                lowQuality.setTextColor(Color.WHITE);
                midQuality.setTextColor(selectColor);
                highQuality.setTextColor(Color.WHITE);

                lowQualityLand.setTextColor(Color.WHITE);
                midQualityLand.setTextColor(selectColor);
                highQualityLand.setTextColor(Color.WHITE);
                break;
            case 6:
                lowQuality.setTextColor(Color.WHITE);
                midQuality.setTextColor(Color.WHITE);
                highQuality.setTextColor(selectColor);

                lowQualityLand.setTextColor(Color.WHITE);
                midQualityLand.setTextColor(Color.WHITE);
                highQualityLand.setTextColor(selectColor);
                break;
        }
    }

    /**
     * Builds "mask" followed by one digit per channel index 0..size-1, which is 1 when the channel
     * is listed. Channels [0, 2] with size 4 give "mask1010".
     */
    private final static String getChannel(List<Integer> channels, int size) {
        StringBuilder sb = new StringBuilder(size + 4);
        sb.append("mask");
        for (int i = 0; i < size; i++) {
            if (channels.contains(i)){
                sb.append("1");
            }else {
                sb.append("0");
            }
        }

        return sb.toString();
    }

    //start
    private void openVideoStream(String did, String channel) {
        DevicesManage.getInstance().openVideoStream(did, channel, QUALITY_MIN, null);
    }

    public static final boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Handles the activity's buttons and the calendar popup's buttons. Taps that DoubleClickAble
     * reports as too fast are dropped before any case runs. Several portrait cases fall through
     * into their landscape case, so both share one body.
     */
    @Override
    public void onClick(View view) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.bt_next_play: {
                // A day must be picked and must be marked as having records; currentDay 0 means
                // none is picked.
                if (currentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(currentDay)) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ple_select_date).toString());
                    return;
                }
                // 选择好之后
                startTimeByMills = 0;
                endTimeByMills = 0;
                myYear = Integer.toString(currentYear);
                myMonth = Integer.toString(currentMonth);
                myDay = Integer.toString(currentDay);

                // selectTime holds hour and minute separated by a colon; the parts before and
                // after it become myHour and myMinute.
                myHour = selectTime.substring(0, selectTime.indexOf(":"));
                myMinute = selectTime.substring(selectTime.indexOf(":") + 1);

                // getRecordData starts playback at myHour and myMinute, so these are set before
                // it.
                getRecordData(myYear, myMonth, myDay);

                if (window != null) {
                    window.dismiss();
                    window = null;
                }
                // Pads the month and the day to two digits for the title.
                currentDate = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
            }
            break;

            case R.id.bt_next_play_cancel: {
                if (window != null) {
                    window.dismiss();
                    window = null;
                }
            }
            break;

            // Switching to the panel already shown is ignored.
            case R.id.tv_liveview: {
                if (mLastPosition == 0) return;
                switchItem(0);
            }
            break;
            case R.id.tv_playback: {
                if (mLastPosition == 1) return;
                switchItem(1);
            }
            break;

            // Only a change of layout is acted on.
            case R.id.liveview_page_one_img: {
                if (channelType != ChannelType.ONE) {
                    resetSpliteModeByInitMode(ChannelType.ONE);
                }
                break;
            }

            case R.id.liveview_page_four_img: {
                if (channelType != ChannelType.FOUR) {
                    resetSpliteModeByInitMode(ChannelType.FOUR);
                }
                break;
            }

            case R.id.liveview_page_nine_img: {
                if (channelType != ChannelType.NINE) {
                    resetSpliteModeByInitMode(ChannelType.NINE);
                }
                break;
            }

            case R.id.liveview_page_hex_img: {
                if (channelType != ChannelType.HEX) {
                    resetSpliteModeByInitMode(ChannelType.HEX);
                }
                break;
            }

            case R.id.tv_ircut_normal: {
            }

            case R.id.land_tv_ircut_normal: {
                // The previous mode is kept so a rejected change can restore the highlight. The
                // buttons are recolored before the device answers.
                preIrcutMode = ircut.Mode;
                ircut.Mode = "passivity";
                resetIrcutTv(0);
                setIrcut();
            }
            break;

            case R.id.tv_ircut_intelli: {
            }

            case R.id.land_tv_ircut_intelli: {
                preIrcutMode = ircut.Mode;
                ircut.Mode = "intelligent";
                resetIrcutTv(2);
                setIrcut();
            }
            break;

            case R.id.tv_ircut_color: {
            }

            case R.id.land_tv_ircut_color: {
                preIrcutMode = ircut.Mode;
                ircut.Mode = "color";
                resetIrcutTv(1);
                setIrcut();
            }
            break;

            case R.id.tv_quality_high: {
            }
            // Choosing HD first lowers to 5 the first other playing cell already at 6, then
            // requests 6 for the selected cell and waits up to 10 s.
            case R.id.land_tv_quality_high: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;
                if (curSelectedMonitor.getQuality() == 6) return;
                resetImageQuality(6);
                keepOnlyHigh();
                setImageQuality(6);
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            }
            break;

            case R.id.iv_show_fullScreen: {
                //全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                landscapeScreen();
            }
            break;

            // The calendar returns the new year or month label for the header.
            // UPTATE_TOP_TIME_TEXT repaints the title from currentDate, which this does not
            // change.
            case R.id.iv_next_year: {
                String mYear = calendarView.setNextViewYearItem();
                handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                currentTimeText.setText(mYear);
            }
            break;
            case R.id.iv_previous_year: {
                String mYear = calendarView.setPrevViewYearItem();
                handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                currentTimeText.setText(mYear);
            }
            break;

            case R.id.iv_next_month: {
                String mMonth = calendarView.setNextViewMonthItem();
                handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                currentTimeText.setText(mMonth);
            }
            break;
            case R.id.iv_previous_month: {
                String mMonth = calendarView.setPrevViewMonthItem();
                handler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                currentTimeText.setText(mMonth);
            }
            break;

            case R.id.tv_quality_mid:
            // Requests quality 1, which the title code shows with the SD label.
            case R.id.land_tv_quality_mid: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;

                if (curSelectedMonitor.getQuality() == 1) return;

                setImageQuality(1);
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            }
            break;
            case R.id.tv_quality_low:
            // Requests quality 5, which the title code shows with the smooth label.
            case R.id.land_tv_quality_low: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;
                if (curSelectedMonitor.getQuality() == 5) return;
                setImageQuality(5);
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            }
            break;
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.ll_control_play:
            case R.id.ll_contro_play_land: {
                controlPlay();

            }
            break;
            case R.id.iv_playback_sound_land:
                controlSound();
                break;
            case R.id.land_btn_split_1: {
                if (channelType != ChannelType.ONE) {
                    resetSpliteModeByInitMode(ChannelType.ONE);
                }
            }
            break;
            case R.id.land_btn_split_4: {
                if (channelType != ChannelType.FOUR) {
                    resetSpliteModeByInitMode(ChannelType.FOUR);
                }
            }
            break;
            case R.id.land_btn_split_9: {
                if (channelType != ChannelType.NINE) {
                    resetSpliteModeByInitMode(ChannelType.NINE);
                }
            }
            break;
            case R.id.land_btn_split_16: {
                if (channelType != ChannelType.HEX) {
                    resetSpliteModeByInitMode(ChannelType.HEX);
                }
            }
            break;
            default:
                break;
            // Each PTZ option checkbox toggles. Tapping the selected one returns to the arrow pad
            // (4); otherwise its own panel opens: 1 presets, 2 zoom, 3 focus, 5 watch, 6 cruise.
            case R.id.ptz_focus: {
                if (ptz_focus.isSelected()) {
                    ptzControl(4);
                } else {
                    ptzControl(3);
                }
            }
            break;
            case R.id.ptz_zoom: {
                if (ptz_zoom.isSelected()) {
                    ptzControl(4);
                } else {
                    ptzControl(2);
                }
            }
            break;
            case R.id.ptz_watch: {
                if (ptz_watch.isSelected()) {
                    ptzControl(4);
                } else {
                    ptzControl(5);
                }
            }
            break;
            case R.id.iv_watch_start:
            // The command carries a body after a blank line. The reply comes back as a
            // ResponseStatus to the HTTP reply case, which dismisses the dialog; the old timeout
            // is removed first so only one is pending.
            case R.id.land_iv_watch_start: {
                handler.removeMessages(SET_QUILITY_FINISHED);
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /" + "PTZ/1/Watch/StartWatch" + " HTTP/1.1\r\n" + "\r\n" + "Param1=" + 1 + "", "");
            }
            break;
            case R.id.iv_watch_stop:
            case R.id.land_iv_watch_stop: {
                handler.removeMessages(SET_QUILITY_FINISHED);
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /" + "PTZ/1/Watch/StopWatch" + " HTTP/1.1\r\n" + "\r\n" + "Param1=" + 1 + "", "");
            }
            break;
            case R.id.ptz_auto: {
                if (ptz_auto.isSelected()) {
                    ptzControl(4);
                } else {
                    ptzControl(1);
                }
            }
            break;
            case R.id.ptz_cruise: {
                if (ptz_cruise.isSelected()) {
                    ptzControl(4);
                } else {
                    ptzControl(6);
                }
            }
            break;
            case R.id.iv_cruise_start:
            case R.id.land_iv_cruise_start: {
                handler.removeMessages(SET_QUILITY_FINISHED);
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /" + "PTZ/1/Cruise/StartCruise" + " HTTP/1.1\r\n" + "\r\n" + "Param1=" + 1 + "", "");
            }
            break;
            case R.id.iv_cruise_stop:
            case R.id.land_iv_cruise_stop: {
                handler.removeMessages(SET_QUILITY_FINISHED);
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /" + "PTZ/1/Cruise/StopCruise" + " HTTP/1.1\r\n" + "\r\n" + "Param1=" + 1 + "", "");
            }
            break;
            case R.id.land_iv_back_screen: {
                finish();
            }
            break;
            case R.id.land_iv_quality: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;
                queryVideoQuality(devices.get(channelCurSelected));
            }
            break;

            // Same PTZ toggle as the LiveChooseFragment_ACTION_PTZ broadcast, for the landscape
            // button.
            case R.id.land_iv_ptz: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;
                resetPTZControl();
                ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                if (ptzDev != null) {
                    ptzSpeedCgi = ptzDev.ptzSpeed;
                }
            }
            break;
            case R.id.iv_ircut: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;
            }
            break;
            case R.id.land_iv_sound: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;

                resetSupportAudio();
            }
            break;
            // Same 3 s guard as the record broadcast; the two share lastClickTime, so a press in
            // either blocks the other.
            case R.id.land_iv_record: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;

                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 3000) {
                    return;
                }
                lastClickTime = currentTime;
                singleRecording();
            }
            break;
            case R.id.land_ptz_zoom: {
                if (land_ptz_zoom.isSelected()) {
                    ptzControlLand(4);
                } else {
                    ptzControlLand(2);
                }
            }
            break;
            case R.id.land_ptz_focus: {
                if (land_ptz_focus.isSelected()) {
                    ptzControlLand(4);
                } else {
                    ptzControlLand(3);
                }
            }
            break;

            case R.id.land_ptz_watch: {
                if (land_ptz_watch.isSelected()) {
                    ptzControlLand(4);
                } else {
                    ptzControlLand(5);
                }
            }
            break;

            case R.id.land_ptz_auto: {
                if (land_ptz_auto.isSelected()) {
                    ptzControlLand(4);
                } else {
                    ptzControlLand(1);
                }
            }
            break;


            // Captures only a playing, online cell that holds a decoded frame.
            case R.id.land_iv_capture: {
                if (checkCurrentItemStatus(channelCurSelected
                ) && curSelectedMonitor.monitor.m_yuvDatas != null) {
                    Bitmap bitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
                    screenShots(FourWayPreviewActivity.this, curSelectedMonitor.getDid(), channelCurSelected, bitmap, curSelectedMonitor.getNickName());
                } else {
                    return;
                }

            }
            break;

            case R.id.land_ptz_cruise: {
                if (land_ptz_cruise.isSelected()) {
                    ptzControlLand(4);
                } else {
                    ptzControlLand(6);
                }
            }
            break;
        }
    }

    /**
     * Switches the grid to the requested mode. 4, 9 and 16 cells are refused with a toast while
     * isSupportPTZ is set, and that early return also skips the landscape adjustment. If the grid
     * is already built in this mode (initMode), it is only re-shown. Otherwise it is rebuilt
     * first, and the 18000 view is shown again at the selected position while recording, because
     * the rebuild creates a new MonitorView.
     */
    private void resetSpliteModeByInitMode(ChannelType type) {

        // A four grid uses viewOneChannel; a nine or sixteen grid uses viewOneChannelbyInitMode.
        if (type == ChannelType.ONE) {
            if (initMode == ChannelType.FOUR) {
                viewOneChannel();
            }else {
                viewOneChannelbyInitMode();
            }
        }else if (type == ChannelType.FOUR) {
            if (isSupportPTZ) {
                ToastUtil.showToast(FourWayPreviewActivity.this,getText(R.string.isSupporPtz).toString());
                return;
            }

            if (initMode != ChannelType.FOUR) {
                viewFourChannelByOther();
                viewFourChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            }else{
                viewFourChannel();
            }
        }else if (type == ChannelType.NINE) {
            if (isSupportPTZ) {
                ToastUtil.showToast(FourWayPreviewActivity.this,getText(R.string.isSupporPtz).toString());
                return;
            }

            if (initMode != ChannelType.NINE) {
                viewNineChannelByOther();
                viewNineChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            }else{
                viewNineChannel();
            }
        }else if (type == ChannelType.HEX) {
            if (isSupportPTZ) {
                ToastUtil.showToast(FourWayPreviewActivity.this,getText(R.string.isSupporPtz).toString());
                return;
            }

            if (initMode != ChannelType.HEX) {
                viewHexChannelByOther();
                viewHexChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            }else{
                viewHexChannel();
            }
        }

        // In landscape the full-screen layout is applied again to the grid just shown.
        if (!isScreenOriatationPortrait(this)) {
            //当前为横屏
            landscapeScreen();
        }
    }
    /**
     * Rebuilds the four grid after a nine or sixteen grid. The selection is clamped to the last
     * real device, so cell 10 with 7 devices becomes 6. Streams not on the new page close before
     * the rebuild. The rebuild gives every entry a new monitor, so cells still playing are
     * registered again before the new page's streams open.
     */
    private void viewFourChannelByOther() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        }else{
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }

        // devices still has the old grid's padding here; viewFourChannel sets curSelectedMonitor
        // again after the rebuild.
        curSelectedMonitor = devices.get(channelCurSelected);
        int curPosition = channelCurSelected / 4;

        int startIndex = curPosition* 4;
        int endIndex =   (curPosition+1)* 4;
        if (devices.size() > endIndex) {
            endIndex =   (curPosition+1)* 4;
        }else {
            endIndex = devices.size();
        }
        nextDecices.clear();
        for (int i = startIndex ; i < endIndex; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            if (!monitorInfo.getDid().equals("")) {
                nextDecices.add(monitorInfo);
            }
        }


        openLists.clear();
        closeLists.clear();
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }
        initFourMonitorByNine();

        for (MonitorInfo playInfo : playDevices) {
            Monitor m = playInfo.monitor;
            if (m != null && !TextUtils.isEmpty(m.getDID())) {
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, playInfo.getPosition());
                playInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(m.getDID(), m.getMchannel(), m);
            }
        }

        for (MonitorInfo m : playDevices) {
            // Offline cells that stayed on the page restart directly.
            if (m.isOffLine) {
                startPlayByReconncet(m);
            }
        }
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int curPage;
        int totalPage;
        curPage = channelCurSelected / 4;
        int length = devices.size();
        // Page count rounds up: 6 entries give 2 pages.
        if (length%4 == 0) {
            totalPage = length / 4;
        }else {
            totalPage = length / 4 + 1;
        }
        indicatorsView.setPageInfo(curPage, totalPage);
        indicatorsViewLand.setPageInfo(curPage, totalPage);

    }
    /**
     * 关掉的视频重连
     * @param info
     */
    private void startPlayByReconncet(MonitorInfo info) {
        if (!devices.contains(info)) {
            return;
        }
        Monitor m = info.monitor;
        if (m != null && !TextUtils.isEmpty(m.getDID())) {
            m.setDID(info.getDid());
            m.setMchannel(info.getChannel());
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());
            monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, info.getPosition());
            info.setPlaying(true);
            DevicesManage.getInstance().regAVListener(m.getDID(), m.getMchannel(), m);
            openVideoStream(info.getDid(), Integer.toString(info.getChannel()));

            if (!playDevices.contains(info)) {
                playDevices.add(info);
            }
            info.isOffLine = false;
        }
    }

    /**
     * Trims devices back to the real devices, pads to a multiple of 4 and builds a new four grid.
     * 7 devices from an 18-cell nine grid become 7 plus one filler, with channelTotal 8.
     */
    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(FourWayPreviewActivity.this);

        //判断二者list大小
        int totalSize = totalDevices.size();
        // Removes trailing fillers one at a time until devices is as long as totalDevices.
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }

        int tempSize = devices.size();
        if (tempSize == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1,"",i));
            }
        }else{
            int pages,extraPage = 0;
            if (tempSize % 4 == 0) {
                extraPage = 0;
            }else{
                extraPage = 1;
            }
            pages = tempSize / 4 + extraPage;
            channelTotal = pages * 4;
            for (int i = tempSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1, "",i));
            }
        }

        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        initMode = ChannelType.FOUR;
    }
    /**
     * Nine-grid version of viewFourChannelByOther: clamps the selection, closes streams off the
     * new page, rebuilds the grid, registers the surviving cells again and opens the new ones.
     */
    private void viewNineChannelByOther() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        }else{
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int curPosition = channelCurSelected / 9;

        int startIndex = curPosition* 9;
        int endIndex =   (curPosition+1)* 9;
        if (devices.size() > endIndex) {
            endIndex =   (curPosition+1)* 9;
        }else {
            endIndex = devices.size();
        }
        nextDecices.clear();
        for (int i = startIndex ; i < endIndex; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            if (!monitorInfo.getDid().equals("")) {
                nextDecices.add(monitorInfo);
            }
        }


        openLists.clear();
        closeLists.clear();
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }
        initMonitorNineByOther();

        for (MonitorInfo playInfo : playDevices) {
            Monitor m = playInfo.monitor;
            if (m != null && !TextUtils.isEmpty(m.getDID())) {
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, playInfo.getPosition());
                playInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(m.getDID(), m.getMchannel(), m);
            }
        }

        for (MonitorInfo m : playDevices) {
            if (m.isOffLine) {
                startPlayByReconncet(m);
            }
        }
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int curPage;
        int totalPage;
        curPage = channelCurSelected / 9;
        int length = devices.size();
        if (length%9 == 0) {
            totalPage = length / 9;
        }else {
            totalPage = length / 9 + 1;
        }
        indicatorsView.setPageInfo(curPage, totalPage);
        indicatorsViewLand.setPageInfo(curPage, totalPage);

    }
    /**
     * Trims to the real devices and pads to a multiple of 9; 5 devices give channelTotal 9.
     */
    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(FourWayPreviewActivity.this);

        //判断二者list大小
        int totalSize = totalDevices.size();
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }

        int tempSize = devices.size();
        if (tempSize == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1,"",i));
            }
        }else{
            int pages,extraPage = 0;
            if (tempSize % 9 == 0) {
                extraPage = 0;
            }else{
                extraPage = 1;
            }
            pages = tempSize / 9 + extraPage;
            channelTotal = pages * 9;
            for (int i = tempSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1, "",i));
            }
        }

        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        initMode = ChannelType.NINE;
    }
    /**
     * Sixteen-grid version of viewFourChannelByOther with pages of 16.
     */
    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        }else{
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int curPosition = channelCurSelected / 16;

        int startIndex = curPosition* 16;
        int endIndex =   (curPosition+1)* 16;
        if (devices.size() > endIndex) {
            endIndex =   (curPosition+1)* 16;
        }else {
            endIndex = devices.size();
        }
        nextDecices.clear();
        for (int i = startIndex ; i < endIndex; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            if (!monitorInfo.getDid().equals("")) {
                nextDecices.add(monitorInfo);
            }
        }


        openLists.clear();
        closeLists.clear();
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }
        initMonitorHexByOther();

        for (MonitorInfo playInfo : playDevices) {
            Monitor m = playInfo.monitor;
            if (m != null && !TextUtils.isEmpty(m.getDID())) {
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, playInfo.getPosition());
                playInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(m.getDID(), m.getMchannel(), m);
            }
        }

        for (MonitorInfo m : playDevices) {
            if (m.isOffLine) {
                startPlayByReconncet(m);
            }
        }
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int curPage;
        int totalPage;
        curPage = channelCurSelected / 16;
        int length = devices.size();
        if (length%16 == 0) {
            totalPage = length / 16;
        }else {
            totalPage = length / 16 + 1;
        }
        indicatorsView.setPageInfo(curPage, totalPage);
        indicatorsViewLand.setPageInfo(curPage, totalPage);

    }
    /**
     * Trims to the real devices and pads to a multiple of 16; 20 devices give channelTotal 32.
     */
    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(FourWayPreviewActivity.this);

        //判断二者list大小
        int totalSize = totalDevices.size();
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }

        int tempSize = devices.size();
        if (tempSize == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1,"",i));
            }
        }else{
            int pages,extraPage = 0;
            if (tempSize % 16 == 0) {
                extraPage = 0;
            }else{
                extraPage = 1;
            }
            pages = tempSize / 16 + extraPage;
            channelTotal = pages * 16;
            for (int i = tempSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1, "",i));
            }
        }

        List<Monitor> monitors = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        initMode = ChannelType.HEX;
    }


    /**
     * Starts live view from scratch for the given list: it resets the selection and lists, turns
     * the list into MonitorInfo entries, builds a four grid and plays its first page.
     */
    private void startAutoPlay(List<ChannelInfo> list) {
        channelCurSelected = 0;
        selectedDevices.clear();
        devices.clear();
        playDevices.clear();
        totalDevices.clear();

        getSelectedDevices(list);
        totalDevices.addAll(selectedDevices);
        boolean isSingle = list.size() == 1;


        // FList's pending live-view list is cleared so that checkIsAutoPlay does not start the
        // same list again.
        FList.getInstance().clearLiveViews();

        initMonitor();

        runAutoPlay(isSingle);
    }
    /**
     * index comes from list.indexOf, which finds the first equal entry; with distinct entries it
     * is the list order.
     */
    private final void getSelectedDevices(List<ChannelInfo> list) {
        for (ChannelInfo s : list) {
            String did = s.getDid();
            int channel = s.getChannel();
            String userName = s.getName();
            String nickName = s.getNickName();
            int channelSize = s.getChannelSize();

            int index = list.indexOf(s);
            boolean isPlay = s.isPlay();

            selectedDevices.add(new MonitorInfo(did,channel,userName,index,nickName,channelSize,isPlay));
        }
    }
    /**
     * Opens the page of channelCurSelected, which is page 0 when called from startAutoPlay. It
     * registers each real cell's monitor, groups the cells by DID into ChannelVO entries and opens
     * the streams. It then starts the 1.5 s CodeRateTimerTask once and opens the selected cell's
     * audio stream.
     */
    private void runAutoPlay(boolean isSingle) {
        int curPosition = channelCurSelected / 4;
        curSelectedMonitor = devices.get(channelCurSelected);

        List<MonitorInfo> tempLists = new ArrayList<MonitorInfo>(4);

        for (int i = curPosition*4; i < (curPosition+1)*4; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            Monitor m = monitorInfo.monitor;
            String did = m.getDID();
            if (m != null && !TextUtils.isEmpty(did)) {
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, monitorInfo.getPosition());
                DevicesManage.getInstance().regAVListener(did, m.getMchannel(), m);
                tempLists.add(monitorInfo);
            }
        }

        if (!tempLists.isEmpty()) {
            List<ChannelVO> channelVOs = new ArrayList<>(1);
            int index = 0;
            for (MonitorInfo s : tempLists) {
                ChannelVO cvo = new ChannelVO();
                String did = s.getDid();
                DeviceInfo info = s.getDeviceInfo();
                int channel = s.monitor.getMchannel();
                cvo.did = did;
                cvo.size = info.getChannelSize();
                cvo.name = info.getNickName();
                cvo.channels.add(channel);
                cvo.isMask = info.isOpenMask();


                if (index/4 == curPosition) {
                    if (!channelVOs.contains(cvo)) {
                        channelVOs.add(cvo);
                    }else{
                        channelVOs.get(channelVOs.indexOf(cvo)).channels.add(channel);
                    }
                }
                index++;
            }

            for (ChannelVO vo : channelVOs) {
                String channelStr = "0";
                if (vo.size > 1) {
                    channelStr = getChannel(vo.channels, vo.size);
                }
                if (vo.isMask) {
                    openVideoStream(vo.did, channelStr);
                }else{
                    for (int channel : vo.channels) {
                        openVideoStream(vo.did, Integer.toString(channel));
                    }
                }
            }
            for (MonitorInfo monitorInfo : tempLists) {
                monitorInfo.setPlaying(true);
                playDevices.add(monitorInfo);
            }
        }
        int curPage;
        int totalPage;
        curPage = channelCurSelected;
        totalPage = channelTotal / 4;
        indicatorsView.setPageInfo(curPage, totalPage);
        indicatorsViewLand.setPageInfo(curPage, totalPage);

        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1500, 1500);
        }
        // With default live voice on, audio decoding is turned on after 1 s.
        if (isDefaultLiveVoice) {
            handler.sendEmptyMessageDelayed(DEFAULT_OPEN_AUDIO, 1000);
        }
        // The audio stream opens whether or not decoding is on; resetSupportAudio only starts and
        // stops decoding.
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));

    }
    /**
     * Marks one cell offline and closes its stream. For the selected cell, recording, the option
     * strip, PTZ mode and audio end first. The cell stays in playDevices, which is how the
     * connectivity case finds it for autoConnect.
     */
    private void closeSingleVideoByOnline(MonitorInfo mInfo) {
        if (mInfo != null && !TextUtils.isEmpty(mInfo.getDid())) {
            //被关闭的通道正是当前选中的通道
            if (channelCurSelected == mInfo.getPosition()) {
                if (isRecording) {
                    //停止录像
                    if (mInfo.isRecording()) {
                        DevicesManage.getInstance().stopRecord(mInfo.getDid());
                    }
                    mInfo.setRecording(false);
                    changeRecordStatus(false);
                    isRecording = false;
                    monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE, mInfo.getPosition());
                }
                if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
                    controlBarView = CONTROL_BAR_VIEW_SPLITE;
                    resetControlBarStatus();
                }
                if (isSupportPTZ) {
                    mInfo.monitor.isPTZCap = false;
                    isSupportPTZ = false;
                }
            }
            String did = mInfo.getDid();
            int channel = mInfo.getChannel();
            String mChannel = Integer.toString(channel);
            DevicesManage.getInstance().unregAVListener(did, channel, mInfo.monitor);
            //是否支持音频
            if (isSupportAudio && channelCurSelected == mInfo.getPosition()) {
                isSupportAudio = false;
                changeAudioStatus(false);
                DevicesManage.getInstance().closeAudioStream(did, mChannel);
                DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                isPlayAudio = false;
            }
            DevicesManage.getInstance().closeVideoStream(did, mChannel);
            mInfo.isOffLine = true;
            // NotDataTime restarts at 0, so the timer task counts afresh once the cell plays
            // again.
            mInfo.monitor.NotDataTime = 0;
            mInfo.monitor.m_yuvDatas = null;
            mInfo.monitor.updateMoreVFrame(did, channel, FourWayPreviewActivity.initBitmap);
            //界面改变--显示该离线
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, mInfo.getPosition());
            monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.VISIBLE, mInfo.getPosition());
        }

    }
    /**
     * mImgSoundLand being set means the views exist; the fragment's sound icon is updated along
     * with the landscape one.
     */
    private void changeAudioStatus(boolean status) {
        if (mImgSoundLand != null) {
            liveChooseFragment.changeAudioStatus(status);
            mImgSoundLand.setSelected(status);
        }
    }
    /**
     * Starting plays the recording animation on the landscape button. The animation field is
     * shared with the talk animation and holds whichever was started last.
     */
    private void changeRecordStatus(boolean status) {
        if (mImgRecordLand != null) {
            if (status) {
                liveChooseFragment.startVideoImage();
                mImgRecordLand.setImageResource(R.drawable.m_fg_video_recode);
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

    /**
     * Updates the fragment and landscape PTZ icons and shows or hides the arrow pad.
     */
    private void changePtzStatus(boolean status) {
        if (mImgPtzLand != null) {
            liveChooseFragment.changePtzStatus(status);
            mImgPtzLand.setSelected(status);
            showPtz(status);
        }

    }
    /**
     * Shows or hides the four direction arrows, shared by both orientations.
     */
    private void showPtz(boolean status) {
        if (status) {
            mImgPtzEast.setVisibility(View.VISIBLE);
            mImgPtzWest.setVisibility(View.VISIBLE);
            mImgPtzSouth.setVisibility(View.VISIBLE);
            mImgPtzNorth.setVisibility(View.VISIBLE);

        } else {
            mImgPtzEast.setVisibility(View.GONE);
            mImgPtzWest.setVisibility(View.GONE);
            mImgPtzSouth.setVisibility(View.GONE);
            mImgPtzNorth.setVisibility(View.GONE);
        }
    }
    private void changeQualityStatus(boolean status) {
        if (mImgQualityLand != null) {
            liveChooseFragment.changeQualityStatus(status);
            mImgQualityLand.setSelected(status);
        }


    }

    /**
     * Queues a cell to reconnect, once per position: refresh hidden, spinner shown, and a 15 s
     * timeout that shows refresh again if the cell is still offline. The device status check runs
     * on every call; its GET_DEVICES_STATE reply leads to authentication and a restart.
     */
    private void autoConnect(final MonitorInfo info) {
        int position = info.getPosition();
        if (!offLineDidPositions.contains(position)) {
            offLineDidPositions.add(position);
            monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE,
                    position);
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE,
                    position);
            Message message = Message.obtain();
            message.what = SET_RECONNECT_FINISHED;
            message.arg1 = position;
            handler.sendMessageDelayed(message, 15 * 1000);
        }
        DeviceUtils.checkDeviceStatus(info.getDid());
    }

    /**
     * Stops everything in the four-grid path: timer, recording, PTZ and audio. It saves a
     * per-device snapshot of the selected cell and closes every playing stream. With
     * isClearDevices the grid is replaced by four empty cells, drawn only if isOpenNoDataPlay. The
     * three device lists are cleared at the end in either case.
     */
    private void closeAllVideo(boolean isClearDevices, boolean isOpenNoDataPlay) {
        if (mTimer != null) {// 取消定时器
            mTimer.cancel();
            mTimer = null;
        }

        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        // 关闭录像
        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE,
                    curSelectedMonitor.getPosition());
        }

        // 关闭云台
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }

        // 关闭音频
        if (isSupportAudio) {
            // 关闭对讲功能,需要关闭监听
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        // 屏幕截图
        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(
                        this,
                        curSelectedMonitor.getDid(),
                        channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                curSelectedMonitor.monitor.m_width,
                                curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
            }
        }
        // 关闭视频流
        for (MonitorInfo info : playDevices) {
            final String did = info.getDid();
            final int channel = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            info.monitor.updateMoreVFrame(did, channel, initBitmap);
            info.clear();
        }

        if (!isScreenOriatationPortrait(FourWayPreviewActivity.this)) landscapeScreen();

        if (isClearDevices) {
            channelCurSelected = 0;// 切换采用四路显示，初始化选中通道
            channelTotal = 4;// 切换采用四路显示，初始化总路数
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(FourWayPreviewActivity.this);
            for (int i = 0; i < channelTotal; i++) {
                // These fillers use channel 0, while initMonitor's fillers use -1.
                devices.add(new MonitorInfo("", 0, "", i));
            }

            if (isOpenNoDataPlay) {
                openNoDataPlay();
            }
            curSelectedMonitor = devices.get(channelCurSelected);
            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
        }

        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * A cell counts only when it is playing and not offline; the capture, quality, PTZ, sound,
     * record and talk actions check this first.
     */
    private final boolean checkCurrentItemStatus(int position) {
        MonitorInfo minfo = devices.get(position);
        return minfo != null && minfo.isPlaying() && !minfo.isOffLine;
    }

    /**
     * Keeps one snapshot per device: the first file in the folder whose name contains the DID is
     * deleted before the new one is saved. On success it broadcasts SAVE_DEVICE_SNAPSHOT_SUCCESS
     * with the DID. Without mounted external storage it only shows a toast.
     */
    private static final void screenShotsByDevice(Context context, String did, int channel,
            Bitmap bm, String nickName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }

        // 先删除再添加
        String baseDir = MediaManager.getRootPath(context) + "/rasa/screenshotByDevice/";
        String[] names = new File(baseDir).list();
        if (names != null) {
            for (String name : names) {
                if (name.contains(did)) {
                    deleteImageByPath(baseDir + name);
                    break;
                }
            }
        }

        if (MediaManager.saveScreenShotByDevice(context, did, channel, bm, nickName)) {
            Intent intent = new Intent();
            intent.putExtra("DID", did);
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }
    }

    /**
     * The result of delete() is ignored, so a missing file is not reported.
     */
    public static final void deleteImageByPath(String path) {
        File img = new File(path);
        img.delete();
    }

    /**
     * Creates the four cell views only when the first entry has no monitor yet, that is after
     * devices was refilled with fresh entries.
     */
    private void openNoDataPlay() {
        if (!devices.isEmpty() && devices.get(0).monitor == null) {
            List<Monitor> monitorList = monitorView.createFourMonitor(monitorContent, devices,
                    channelCurSelected, channelTotal);
            for (int i = 0; i < channelTotal; i++) {
                this.devices.get(i).monitor = monitorList.get(i);
            }
            touchOperateListener(monitorList);
        }
    }

    /**
     * 根据不同模式关闭视频
     * 
     * @param isClearData
     *            是否清空视频和相关设备的数据
     * @param isOpenNoDataPlay
     *            是否重新分割视频并展现
     */
    private void closeAllVideoByInitMode(boolean isClearData, ChannelType channelType,
            boolean isOpenNoDataPlay) {
        if (mTimer != null) {// 取消定时器
            mTimer.cancel();
            mTimer = null;
        }

        // Unlike closeAllVideo, this also updates initMode.
        if (this.channelType != channelType) {
            modeChange(channelType);
            this.channelType = channelType;
            initMode = channelType;
        }

        // 关闭录像
        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE,
                    curSelectedMonitor.getPosition());
        }

        // 关闭云台
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }

        if (isSupportAudio) {
            // 关闭对讲功能,需要关闭监听
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        // 屏幕截图
        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(this, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                curSelectedMonitor.monitor.m_width,
                                curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
            }
        }
        // 关闭视频流
        for (MonitorInfo info : playDevices) {
            final String did = info.getDid();
            final int channel = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            info.monitor.updateMoreVFrame(did, channel, initBitmap);
            info.clear();
        }

        // channelTotal becomes 9 or 16 here; for FOUR it keeps its current value.
        if (isClearData) {
            channelCurSelected = 0;
            if (channelType == ChannelType.NINE)
                channelTotal = 9;
            else if (channelType == ChannelType.HEX)
                channelTotal = 16;
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(FourWayPreviewActivity.this);
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", 0, "", i));
            }

            if (isOpenNoDataPlay) {
                openNoDataPlayByInitMode(channelType);
            }
            curSelectedMonitor = devices.get(channelCurSelected);
            // channelTotal / channelTotal is 1, so both indicators show page 0 of 1.
            indicatorsView.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
            indicatorsViewLand.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
        }

        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * 无数据流的View去填充实现
     */
    private void openNoDataPlayByInitMode(ChannelType channelType) {
        if (!devices.isEmpty() && devices.get(0).monitor == null) {
            List<Monitor> monitors = null;
            if (channelType == ChannelType.NINE) {
                monitors = monitorView.createNineMonitor(monitorContent, devices,
                        channelCurSelected, channelTotal);

            } else if (channelType == ChannelType.HEX) {
                monitors = monitorView.createHexMonitor(monitorContent, devices,
                        channelCurSelected, channelTotal);
            }
            for (int i = 0; i < channelTotal; i++) {
                this.devices.get(i).monitor = monitors.get(i);
            }
            touchOperateListener(monitors);
        }
    }

    /**
     * Saves a capture and reports success or failure with a toast.
     */
    private static final void screenShots(Context context, String did, int channel, Bitmap bm,
            String nickName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        if (MediaManager.saveScreenShot(context, did, channel, bm, nickName)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * Saves the thumbnail taken when recording starts; nickName here carries the record file name.
     * Only a failure is reported.
     */
    public final static void screenShotsByVideo(Context context, String did, int channel, Bitmap bm,
            String nickName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        String fileName = "";
        if (!MediaManager.saveScreenShotByVideo(context, did, channel, bm, nickName, fileName)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * 重置单通道音频播放状态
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
     * 录像和视频切换
     */
    private void singleRecording() {
        if (curSelectedMonitor.getDeviceInfo() == null) {
            return;
        }

        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE,
                    curSelectedMonitor.getPosition());
        } else {
            changeRecordStatus(true);
            isRecording = true;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE,
                    curSelectedMonitor.getPosition());
            curSelectedMonitor.setRecording(true);
            String recordPath = MediaManager.recordPrepareProtocol(this,
                    curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
            DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(),
                    curSelectedMonitor.getChannel(), recordPath, false, new OnMp4ConvertOver() {
                        @Override
                        public void onSuccess(String path) {
                            File mp4File = new File(path);
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, mp4File.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                            // Adds the finished MP4 to MediaStore so that gallery apps list it.
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        @Override
                        public void onProgress(int percent) {
                        }

                        @Override
                        public void onFail() {

                        }
                    });
            // DIDs with this prefix get the key frame through the native protocol; other devices
            // get a cmd902 PUT on channel+1.
            if (curSelectedMonitor.getDid().startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(),
                        curSelectedMonitor.getChannel());// 强制关键帧
            } else {
                String url = String.format("PUT /System/%d/RemoteForceIFrame", curSelectedMonitor.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), url, "");
            }

            // 录像时候获取一张缩略图
            screenShotsByVideo(
                    this,
                    curSelectedMonitor.getDid(),
                    channelCurSelected,
                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                            curSelectedMonitor.monitor.m_width,
                            curSelectedMonitor.monitor.m_height), recordPath.substring(recordPath.lastIndexOf("/") + 1));// 截屏
        }
    }

    /**
     * PTZ方向操作
     */
    private void resetPTZControl() {
        if (isRecording) {
            ToastUtil.showToast(FourWayPreviewActivity.this,
                    getText(R.string.record_ing).toString());
            return;
        }

        if (!isSupportPTZ) {
            controlBarView = CONTROL_BAR_VIEW_PTZ;
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
                ptzControl(4);
            } else {
                ptzControlLand(4);
            }
        } else {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
                closeOperateFocus();
            } else {
                closeOperateFocusLand();
            }
        }
        resetControlBarStatus();
    }

    /**
     * 查询视频质量
     */
    private void queryVideoQuality(MonitorInfo minfo) {
        if (isRecording) {
            ToastUtil.showToast(FourWayPreviewActivity.this,
                    getText(R.string.record_ing).toString());
            return;
        }

        if (controlBarView != CONTROL_BAR_VIEW_QUALITY) {
            controlBarView = CONTROL_BAR_VIEW_QUALITY;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
                    closeOperateFocus();
                } else {
                    closeOperateFocusLand();
                }
            }
            String did = minfo.getDid();
            int channel = minfo.getChannel();
            DevicesManage.getInstance().getDeviceImageQuality(did, Integer.toString(channel));
        } else {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
        }
        resetControlBarStatus();
    }

    /**
     * Keeps the layout buttons visible; the cases for the other strips do nothing more.
     */
    private void resetControlBarStatus() {
        modeLLayout.setVisibility(View.VISIBLE);
        switch (controlBarView) {
        case CONTROL_BAR_VIEW_PTZ:// PTZ
            break;
        case CONTROL_BAR_VIEW_QUALITY:// 视频质量
            break;
        default:
            break;
        }
    }

    /**
     * 选择视频质量
     * 
     * @param quality
     */
    private void setImageQuality(int quality) {
        String qualityText = Integer.toString(quality);
        curSelectedMonitor.setQuality(quality);
        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE,
                curSelectedMonitor.getPosition());
        DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(),
                curSelectedMonitor.getChannel(), qualityText);
    }

    /**
     * 将第一个画质为6的窗口降为5
     */
    private void keepOnlyHigh() {
        // It runs before the selected cell is set to 6, so the cell lowered is a different one.
        for (MonitorInfo minfo : playDevices) {
            if (minfo.getQuality() == 6) {
                setImageQuality(minfo, 5);
                break;
            }
        }
    }

    /**
     * Stores and sends the quality for any cell, without a spinner or a wait.
     */
    private void setImageQuality(MonitorInfo minfo, int quality) {
        String qualityText = Integer.toString(quality);
        minfo.setQuality(quality);
        DevicesManage.getInstance().setDeviceImageQuality(minfo.getDid(),
                minfo.getChannel(), qualityText);
    }

    /**
     * Shows the talk overlay and starts its frame animation, stored in the shared animation field.
     */
    private void startSpeakImage(){
        mllSpeakAnim.setVisibility(View.VISIBLE);
        mImgSpeakAnim.setImageResource(R.drawable.m_fg_speak);
        animation = (AnimationDrawable) mImgSpeakAnim.getDrawable();
        animation.start();
    }

    /**
     * Hides the talk overlay and stops the shared animation if it is running.
     */
    private void stopSpeakImage(){
        mllSpeakAnim.setVisibility(View.GONE);
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    /**switch to landscape screen*/
    private void landscapeScreen() {
        // For live view it hides the portrait bars, shows the landscape copy of the open option
        // strip, enlarges the grid of initMode and copies any open PTZ panel to its landscape
        // twin. For playback it swaps in the landscape playback bar. Both end by resizing the
        // monitor area through the handler.
        int lastPosition = mLastPosition;
        if (lastPosition == 0) {
            fullScreen = true;
            MyApplication.showOrHideFullScreen(this, true);
            if (null != decorViewGroup) {
                decorViewGroup.removeView(statusBarView);
            }
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.VISIBLE);
            if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
                if (controlBarView == CONTROL_BAR_VIEW_IRCUT) {
                    ircutLayoutLand.setVisibility(View.VISIBLE);
                } else if (controlBarView == CONTROL_BAR_VIEW_PTZ) {
                    ptzLayoutLand.setVisibility(View.VISIBLE);
                } else {
                    qualityLLayoutLand.setVisibility(View.VISIBLE);
                }
            }
            if (initMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (initMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (initMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }
            if (isSupportPTZ) {
                land_showPtz.setVisibility(View.VISIBLE);
                if (layoutPtzZoom.getVisibility() == View.VISIBLE) {
                    land_layoutPtzZoom.setVisibility(View.VISIBLE);
                    land_ptz_zoom.setSelected(true);
                    closeOperateFocus();
                }
                if (layoutPtzFocus.getVisibility() == View.VISIBLE) {
                    land_layoutPtzFocus.setVisibility(View.VISIBLE);
                    land_ptz_focus.setSelected(true);
                    closeOperateFocus();
                }
                if (layoutPtzWatch.getVisibility() == View.VISIBLE) {
                    land_layoutPtzWatch.setVisibility(View.VISIBLE);
                    land_ptz_watch.setSelected(true);
                    closeOperateFocus();
                }
                if (layoutPtzCruise.getVisibility() == View.VISIBLE) {
                    land_layoutPtzCruise.setVisibility(View.VISIBLE);
                    land_ptz_cruise.setSelected(true);
                    closeOperateFocus();
                }
            }
            handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        } else if (lastPosition == 1) {
            fullScreen = true;
            MyApplication.showOrHideFullScreen(this, true);
            if (null != decorViewGroup) {
                decorViewGroup.removeView(statusBarView);
            }
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            mPlaybackBar.setVisibility(View.GONE);
            mllPlay.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.VISIBLE);
            mPlaybackBarLand.setVisibility(View.VISIBLE);
            mImgPlayBackSoundLand.setVisibility(View.VISIBLE);
            mllPlayLand.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        }
    }

    /**switch to portrait screen*/
    private void portraitScreen() {
        // Mirror of landscapeScreen: it brings back the portrait bars, hides the landscape ones
        // and copies any open landscape PTZ panel to its portrait twin.
        int lastPosition = mLastPosition;
        if (lastPosition == 0) {
            fullScreen = false;
            MyApplication.showOrHideFullScreen(this, false);
            if (null != decorViewGroup) {
                decorViewGroup.addView(statusBarView);
            }
            mHeaderBar.setVisibility(View.VISIBLE);
            mModeBar.setVisibility(View.VISIBLE);
            mChooseBar.setVisibility(View.VISIBLE);
            showFullScreen.setVisibility(View.VISIBLE);
            backScreenLand.setVisibility(View.GONE);
            mLandControlBar.setVisibility(View.GONE);
            if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
                if (controlBarView == CONTROL_BAR_VIEW_IRCUT) {
                    ircutLayoutLand.setVisibility(View.GONE);
                } else if (controlBarView == CONTROL_BAR_VIEW_PTZ) {
                    ptzLayoutLand.setVisibility(View.GONE);
                } else {
                    qualityLLayoutLand.setVisibility(View.GONE);
                }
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
                if (land_layoutPtzZoom.getVisibility() == View.VISIBLE) {
                    layoutPtzZoom.setVisibility(View.VISIBLE);
                    ptz_zoom.setSelected(true);
                    closeOperateFocusLand();
                }
                if (land_layoutPtzFocus.getVisibility() == View.VISIBLE) {
                    layoutPtzFocus.setVisibility(View.VISIBLE);
                    ptz_focus.setSelected(true);
                    closeOperateFocusLand();
                }
                if (land_layoutPtzWatch.getVisibility() == View.VISIBLE) {
                    layoutPtzWatch.setVisibility(View.VISIBLE);
                    ptz_watch.setSelected(true);
                    closeOperateFocusLand();
                }
                if (land_layoutPtzCruise.getVisibility() == View.VISIBLE) {
                    layoutPtzCruise.setVisibility(View.VISIBLE);
                    ptz_cruise.setSelected(true);
                    closeOperateFocusLand();
                }
            }
            handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        } else if (lastPosition == 1) {
            fullScreen = false;
            MyApplication.showOrHideFullScreen(this, false);
            if (null != decorViewGroup) {
                decorViewGroup.addView(statusBarView);
            }
            mHeaderBar.setVisibility(View.VISIBLE);
            mModeBar.setVisibility(View.VISIBLE);
            mChooseBar.setVisibility(View.VISIBLE);
            showFullScreen.setVisibility(View.VISIBLE);
            mPlaybackBar.setVisibility(View.VISIBLE);
            mllPlay.setVisibility(View.VISIBLE);
            backScreenLand.setVisibility(View.GONE);
            mPlaybackBarLand.setVisibility(View.GONE);
            mImgPlayBackSoundLand.setVisibility(View.GONE);
            mllPlayLand.setVisibility(View.GONE);
            handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        }
    }

    /**
     * check if need play preview
     */
    private void checkIsAutoPlay() {
        if (FList.getInstance().getLiveViewsSize() > 0) {
            if (FList.isDeviceMenegment()) {
                startAutoPlay(FList.getInstance().getLiveViewLists());
            } else {
                startAutoPlayByHidden(FList.getInstance().getLiveViewLists());
            }
            FList.setDeviceMenegment(false);
        }
    }

    /**start click auto play*/
    private void startAutoPlayByHidden(List<ChannelInfo> channelList) {
        if (channelList == null || channelList.size() == 0) {
            return;
        }
        channelCurSelected = hiddenSelected;
        hiddenSelected = 0;
        selectedDevices.clear();
        playDevices.clear();
        totalDevices.clear();
        devices.clear();
        getSelectedDevices(channelList);

        totalDevices.addAll(selectedDevices);
        FList.getInstance().clearLiveViews();
        ArrayList<MonitorInfo> alist;
        if (initMode == ChannelType.FOUR) {
            initMonitor();
            alist = new ArrayList<MonitorInfo>(4);
        } else if (initMode == ChannelType.NINE) {
            initMonitorNine();
            alist = new ArrayList<MonitorInfo>(9);
        } else {
            initMonitorHex();
            alist = new ArrayList<MonitorInfo>(16);
        }
        // A saved cell past the end selects the last real device; with 5 devices and a saved cell
        // of 20, cell 4 is selected.
        if (channelCurSelected > devices.size() - 1) {
            channelCurSelected = selectedDevices.size() - 1;
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        for (MonitorInfo mInfo1 : devices) {
            if (mInfo1.isPlaying()) {
                Monitor monitor = mInfo1.monitor;
                if (monitor == null) {
                    continue;
                }
                String did = monitor.getDID();
                if (TextUtils.isEmpty(did)) {
                    continue;
                }
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, mInfo1.getPosition());
                DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
                alist.add(mInfo1);
            }
        }
        if (!alist.isEmpty()) {
            ArrayList<ChannelVO> alistID = new ArrayList<ChannelVO>();
            for (MonitorInfo temp : alist) {
                ChannelVO vo = new ChannelVO();
                String did = temp.getDid();
                DeviceInfo deviceInfo = temp.getDeviceInfo();
                int channel = temp.monitor.getMchannel();
                vo.did = did;
                vo.size = deviceInfo.getChannelSize();
                vo.channels.add(channel);
                vo.isMask = deviceInfo.isOpenMask();
                if (alistID.contains(vo)) {
                    ChannelVO channelVO = alistID.get(alistID.indexOf(vo));
                    channelVO.channels.add(channel);
                } else {
                    alistID.add(vo);
                }
            }
            for (ChannelVO temp : alistID) {
                String channel = "0";
                if (temp.size > 1) {
                    channel = getChannel(temp.channels, temp.size);
                }
                if (temp.isMask) {
                    openVideoStream(temp.did, channel);
                } else {
                    for (int temp2 : temp.channels) {
                        openVideoStream(temp.did, Integer.toString(temp2));
                    }
                }
            }
            for (MonitorInfo mInfo : alist) {
                playDevices.add(mInfo);
                mInfo.setPlaying(true);
            }
        }
        if (initMode == ChannelType.FOUR) {
            indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
            if (alist.size() == 1) {
                viewOneChannel();
            } else {
                viewFourChannel();
            }
        } else if (initMode == ChannelType.NINE) {
            indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
            if (alist.size() == 1) {
                viewOneChannelbyInitMode();
            } else {
                viewNineChannel();
            }
        } else if (initMode == ChannelType.HEX) {
            indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
            if (alist.size() == 1) {
                viewOneChannelbyInitMode();
            } else {
                viewHexChannel();
            }
        }
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
        }
        if (isDefaultLiveVoice) {
            handler.sendEmptyMessage(DEFAULT_OPEN_AUDIO);
        }
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
    }

    /**
     * init devices with 9 windows
     */
    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", 0, "", i));
            }
        } else {
            channelTotal = (size / 9 + (size % 9 == 0 ? 0 : 1)) * 9;
            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", 0, "", i));
                }
            }
        }
        List<Monitor> monitorList = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitorList.size() == devices.size()) {
            for (int k = 0; k < channelTotal; k++) {
                devices.get(k).monitor = monitorList.get(k);
            }
            for (int j = 0, len = totalDevices.size(); j < len; j++) {
                totalDevices.get(j).monitor = monitorList.get(j);
            }
        }
        touchOperateListener(monitorList);
        // Both fields change together; the orientation switches branch on initMode.
        initMode = channelType = ChannelType.NINE;
        modeChange(ChannelType.NINE);
    }

    /**
     * init devices with 16 windows
     */
    private void initMonitorHex() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", 0, "", i));
            }
        } else {
            channelTotal = (size / 16 + (size % 16 == 0 ? 0 : 1)) * 16;

            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", 0, "", i));
                }
            }
        }
        List<Monitor> monitorList = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitorList.size() == devices.size()) {
            for (int k = 0; k < channelTotal; k++) {
                devices.get(k).monitor = monitorList.get(k);
            }
            for (int j = 0, len = totalDevices.size(); j < len; j++) {
                totalDevices.get(j).monitor = monitorList.get(j);
            }
        }
        touchOperateListener(monitorList);
        initMode = channelType = ChannelType.HEX;
        modeChange(ChannelType.HEX);
    }

    /**
     * Sets the calendar to today and the default start time to ten minutes earlier: 14:25 gives
     * 14:15, and 14:05 gives 13:55.
     */
    private void initCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
        currentDate = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (minute < 10) {
            minute = 60 + minute;
            myHour = String.format("%02d", hour - 1);
            myMinute = String.format("%02d", minute - 10);
        } else {
            myHour = String.format("%02d", hour);
            myMinute = String.format("%02d", minute - 10);
        }
        mTitle.setText(currentDate);
    }

    /**
     * search date info
     *
     * @param year
     * @param month
     */
    private void searchRecordMonth(int year, int month) {
        // The reply arrives as RET_GET_RECORDINFO_BY_MONTH and marks the days that have records.
        if (TextUtils.isEmpty(playBackChannel)) {
            playBackChannel = "all";
        }
        DevicesManage.getInstance().getRecordinfoByMonth(curSelectedMonitor.getDid(), iPlayBackChannel, curSelectedMonitor.getChannelSize(), RECORD_QUREY_ALL, Integer.toString(year), Integer.toString(month));
    }

    /**
     * Asks the selected cell's camera for the day's records. The RET_GET_RECORDINFO_BY_DAY branch
     * of the receiver fills the record list or reports an empty day or a failure; a non-empty list
     * starts playback at the chosen time.
     * @param year
     * @param month
     * @param day
     */
    private void getRecordData(String year, String month, String day) {
        handler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
        DevicesManage.getInstance().getRecordInfoByDay(curSelectedMonitor.getDid(), iPlayBackChannel, curSelectedMonitor.getChannelSize(), RECORD_QUREY_ALL, year, month, day, new DevRetCallback.GetRecordInfoByDayListener() {
            @Override
            public void onSuccess(final List<RecordListVO> list) {
                // Results that arrive while the activity is paused are dropped, and an empty day
                // starts nothing.
                if (isPause || list == null || list.isEmpty()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Plays from the chosen day and time ("yyyyMMdd HH:mm:00") to the end of
                        // the day's last record.
                        ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:00", Integer.parseInt(myYear), Integer.parseInt(myMonth), Integer.parseInt(myDay), Integer.parseInt(myHour), Integer.parseInt(myMinute));
                        ppcsEndTime = list.get(list.size() - 1).getEnd_time();
                        String did = curSelectedMonitor.getDid();
                        // The activity registers itself with channel value 10000 so that playback
                        // frame times reach updateMoreDataAVInfoDate.
                        DevicesManage.getInstance().regAVListener(did, 10000, FourWayPreviewActivity.this);
                        // An NVR is asked for the "main" stream; other devices pass an empty
                        // stream name.
                        DevicesManage.getInstance().playbackStart(did, iPlayBackChannel, curSelectedMonitor.getChannelSize(), RECORD_QUREY_ALL, ppcsStartTime, ppcsEndTime, "NVR".equals(curSelectedMonitor.getDeviceInfo().getDtype()) ? "main" : "");
                        mediaCurState = MEDIA_STATE_PLAYING;
                        mImgPlay.setImageResource(R.drawable.ty_playback_pause);
                        mImgPlayLand.setImageResource(R.drawable.ty_playback_pause);
                        if (isDefaultBackVoice) {
                            controlSound();
                        }
                    }
                });
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Returns a string of channel digits with '1' only at index num; for example, num 2 and
     * size 4 give "0010". A num outside 0..size-1 gives all zeros.
     */
    private static final String makeNeedQueryChannel(int num, int size) {
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            if (i == num) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * Opens the calendar and time picker at the bottom of the screen. Clearing window on dismiss
     * lets bt_next_play and cancel check whether it is still open.
     */
    private void showPopCalendar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_remote_playback, null);
        initCalendarView(view);
        window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(-1);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
            }
        });
        isFirst = true;
    }

    /**
     * The picker starts at 00:00 each time the popup opens.
     */
    private void initCalendarView(View view) {
        currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
        calendarView = (CalendarView) view.findViewById(R.id.calendarview);

        setCalendarUpListeners(view);
        hour = 0;
        minute = 0;
        initTimePickerData(view);
    }

    /**
     * Both wheels wrap around. Each change rewrites selectTime, which bt_next_play splits into
     * hour and minute.
     */
    private void initTimePickerData(View view) {
        time_select_date = (TextView) view.findViewById(R.id.time_select_date);
        selectTime = PowerDateUtils.getDateStr(hour, minute);
        time_select_date.setText(selectTime);
        WheelView hours = (WheelView) view.findViewById(R.id.hour);
        hours.setAdapter(new NumericWheelAdapter(0, 23));
        hours.setCyclic(true);
        hours.setLabel(getText(R.string.dev_timing_hour).toString());
        hours.setCurrentItem(hour);
        hours.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                time_select_date.setText(selectTime);

            }
        });
        WheelView mins = (WheelView) view.findViewById(R.id.minute);
        mins.setAdapter(new NumericWheelAdapter(0, 59));
        mins.setCyclic(true);
        mins.setLabel(getText(R.string.dev_timing_minute).toString());
        mins.setCurrentItem(minute);
        mins.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                time_select_date.setText(selectTime);
            }
        });
        // 设置字体大小
        mins.TEXT_SIZE = hours.TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.font_size_4);
    }

    /**
     * The popup's buttons go to the activity's onClick, and month paging goes to
     * updateCalendarInterface.
     */
    private void setCalendarUpListeners(View view) {
        view.findViewById(R.id.iv_previous_year).setOnClickListener(this);
        view.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        view.findViewById(R.id.iv_next_month).setOnClickListener(this);
        view.findViewById(R.id.iv_next_year).setOnClickListener(this);
        view.findViewById(R.id.bt_next_play).setOnClickListener(this);
        view.findViewById(R.id.bt_next_play_cancel).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }
    /**
     * The header shows year and month without padding, separated by a slash.
     */
    private void initCurrentTitle(){
        String time = String.format("%d/%d",this.currentYear,this.currentMonth);
        currentTimeText.setText(time);
    }

    /**
     * Resets the calendar to the current month when it shows marks or another month, then queries
     * that month again. currentDay is cleared, so a day must be picked anew.
     */
    private void repeatLoadData(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        if((calendarView.mRecordTimeInfo.nDayBits.size() >0)||
                (calendarView.getCurrentYear() != year)||
                (calendarView.getCurrentMonth() != month)||
                (currentMonth != month)||
                (currentYear != year)) {
            currentMonth = month;
            currentYear = year;
            currentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
        }

        currentDay = 0;
        initCurrentTitle();
        searchRecordMonth(currentYear, currentMonth);
    }

    /**
     * Fills an expandable channel list from groupInfos and childInfos and expands the first group;
     * the lists are cleared first.
     */
    private void initPopView(View view) {
        groupInfos.clear();
        childInfos.clear();
        expandableListView = view.findViewById(R.id.ex_listview_channels);
        expandableListView.setGroupIndicator(null);
        channelyAdapter = new ChannelyAdapter(this);
        expandableListView.setAdapter(channelyAdapter);
        expandableListView.expandGroup(0);
    }

    /**
     * Colors the live tab as active and the playback tab as inactive.
     */
    private void showLive(){
        // 直播颜色变红色
        LiveChangeRed();
        // 回放颜色变灰色
        playBackChangeGray();
    }
    /**
     * Colors the playback tab as active and the live tab as inactive.
     */
    private void showplayBack(){
        //直播颜色变灰色
        LiveChangeGray();
        //回放颜色变红色
        plakbackChangeRed();
    }
    private void plakbackChangeRed(){
        int color=ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        choosePlayback.setTextColor(color);
        v_playback_line.setBackgroundColor(color);
    }
    private void playBackChangeGray(){
        choosePlayback.setTextColor(ContextCompat.getColor(this,R.color.custom));
        v_playback_line.setBackgroundColor(Color.WHITE);
    }

    private void LiveChangeRed(){
        int color=ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        chooseLiveview.setTextColor(color);
        v_live_line.setBackgroundColor(color);
    }
    private void LiveChangeGray(){
        chooseLiveview.setTextColor(ContextCompat.getColor(this,R.color.custom));
        v_live_line.setBackgroundColor(Color.WHITE);
    }


    /**
     * On TIRAMISU and later the receiver is registered as not exported, so broadcasts from other
     * apps are not delivered to it.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        filter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        filter.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        filter.addAction("MonitorView_RECORD_DEVICE_SUCCESS");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        filter.addAction("LiveChooseFragment_ACTION_CAPTURE");
        filter.addAction("LiveChooseFragment_ACTION_SOUND");
        filter.addAction("LiveChooseFragment_ACTION_RECORD");
        filter.addAction("LiveChooseFragment_ACTION_PTZ");
        filter.addAction("LiveChooseFragment_ACTION_SPEAK_START");
        filter.addAction("LiveChooseFragment_ACTION_SPEAK_STOP");
        filter.addAction("LiveChooseFragment_ACTION_QUALITY");

        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
        filter.addAction("PlayBackChooseFragment_ACTION_CAPTURE");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD");
        filter.addAction("PlayBackChooseFragment_ACTION_CHOOSE_DATE");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD_SOUND");

        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("APPLICATION_FRONT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }



    /**
     * Unregisters the receiver first so no reply reaches the lists that are nulled below. It
     * clears handler messages and closes streams in the matching mode. The runnable posted by the
     * timer task checks playDevices for null because of this.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        handler.removeCallbacksAndMessages(null);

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
        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        super.onDestroy();
    }

    /**
     * Playback frame callback; tvSec is the frame time in seconds. While playing, it acts once per
     * new second: it first skips seekTimeCount seconds after a seek, then dismisses the waiting
     * dialog and converts the time with m_timezoneOffset into middleTimeLong.
     */
    @Override
    public void updateMoreDataAVInfoDate(String s, int i, int tvSec, byte b) {
        if (mediaCurState == MEDIA_STATE_PLAYING) {
            if (in_iMsec == tvSec) {
                return;
            } else {
                in_iMsec = tvSec;
            }
            if (seekTimeCount > 0) {
                seekTimeCount--;
                return;
            } else {
                if (exitDialog.isShowing()) {
                    handler.removeMessages(REMOTE_PLAYBACK_START);
                    exitDialog.dismiss();
                }
            }
            // tvSec * 1000L is computed in long, so large second values do not overflow int.
            calendar.setTimeInMillis(tvSec * 1000L + m_timezoneOffset);
            middleTimeLong = calendar.getTimeInMillis();
            handler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
            if (middleTimeLong == endTimeByMills) {
                handler.sendEmptyMessage(REMOTE_PLAYBACK_FINISHED);
            }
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

    /**
     * A single-channel device is asked for its IR-cut settings directly. A multi-channel device is
     * first asked for its capabilities on channel+1, and the Device reply decides whether IR-cut
     * is queried. A second call closes the strip.
     */
    private void queryIrcut(MonitorInfo monitor, DeviceInfo deviceInfo) {
        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }
        if (controlBarView != CONTROL_BAR_VIEW_IRCUT) {
            controlBarView = CONTROL_BAR_VIEW_IRCUT;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                changePtzStatus(false);
            }
            handler.removeMessages(SET_QUILITY_FINISHED);
            handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            if (deviceInfo.getChannelSize() == 1) {
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "GET /Images/1/IrCutFilter", "");
            } else {
                String str = "GET /System/DeviceCap/" + (monitor.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), str, "");
            }
        } else {
            mImgIrcut.setSelected(false);
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
        }
        resetControlBarStatus();
    }

    /**
     * 0 highlights normal, 1 color and 2 intelligent in both orientations; other values change
     * nothing.
     */
    private void resetIrcutTv(int mode) {
        int accentColor =ContextCompat.getColor(this, R.color.colorPrimary);
        switch (mode) {
            case 2:
                ircutNormal.setTextColor(Color.WHITE);
                ircutColor.setTextColor(Color.WHITE);
                ircutIntelli.setTextColor(accentColor);

                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(accentColor);
                break;
            case 1:
                ircutNormal.setTextColor(Color.WHITE);
                ircutColor.setTextColor(accentColor);
                ircutIntelli.setTextColor(Color.WHITE);

                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(accentColor);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
            case 0:
                ircutNormal.setTextColor(accentColor);
                ircutColor.setTextColor(Color.WHITE);
                ircutIntelli.setTextColor(Color.WHITE);

                ircutNormalLand.setTextColor(accentColor);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
        }
    }
    /**
     * Sends the full IR-cut XML after a blank line. A single-channel device uses image channel 1,
     * others channel+1. Without settings read from the device nothing is sent.
     */
    private void setIrcut() {
        if (ircut == null) {
            return;
        }
        handler.removeMessages(SET_QUILITY_FINISHED);
        handler.sendEmptyMessage(SET_QUILITY_PREPARE);
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            String str = "PUT /Images/1/IrCutFilter" + "\r\n\r\n" + getIrcutXML();
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), str, "");
        } else {
            String str = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter"
                    + "\r\n\r\n" + getIrcutXML();
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), str, "");
        }
    }

    /**
     * %1$s to %7$s fill the settings in element order. The root name IrCutFillter is the same one
     * the reply case looks for.
     */
    private String getIrcutXML() {
        return String.format("<IrCutFillter Version=\"1.0\">\n" +
                        "<Mode>%1$s</Mode>\n" +
                        "<DayStartTime>%2$s</DayStartTime>\n" +
                        "<DayEndTime>%3$s</DayEndTime>\n" +
                        "<Sensitivity>%4$s</Sensitivity>\n" +
                        "<SwitchTime>%5$s</SwitchTime>\n" +
                        "<IrCutReverse>%6$s</IrCutReverse>\n" +
                        "<ColorLastTime>%7$s</ColorLastTime>\n" +
                        "</IrCutFillter>",
                ircut.Mode, ircut.DayStartTime, ircut.DayEndTime,
                ircut.Sensitivity, ircut.SwitchTime, ircut.IrCutReverse, ircut.ColorLastTime);
    }
    // 竖屏
    private void ptzControl(int index) {
        if(showPtz.getVisibility() != View.VISIBLE){
            showPtz.setVisibility(View.VISIBLE);
        }
        if (index == 1) {
            ptz_auto.setSelected(true);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            ptz_watch.setSelected(false);
            ptz_cruise.setSelected(false);
            showPopPtzPointer();
            layoutPtzZoom.setVisibility(View.GONE);
            layoutPtzFocus.setVisibility(View.GONE);
            layoutPtzWatch.setVisibility(View.GONE);
            layoutPtzCruise.setVisibility(View.GONE);
            showPtz(false);
        } else if (index == 2) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(true);
            ptz_focus.setSelected(false);
            ptz_watch.setSelected(false);
            ptz_cruise.setSelected(false);
            layoutPtzZoom.setVisibility(View.VISIBLE);
            layoutPtzFocus.setVisibility(View.GONE);
            layoutPtzWatch.setVisibility(View.GONE);
            layoutPtzCruise.setVisibility(View.GONE);
            showPtz(false);
        } else if (index == 3) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(true);
            ptz_watch.setSelected(false);
            ptz_cruise.setSelected(false);
            layoutPtzZoom.setVisibility(View.GONE);
            layoutPtzFocus.setVisibility(View.VISIBLE);
            layoutPtzWatch.setVisibility(View.GONE);
            layoutPtzCruise.setVisibility(View.GONE);
            showPtz(false);
        } else if (index == 4) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            ptz_watch.setSelected(false);
            ptz_cruise.setSelected(false);
            layoutPtzZoom.setVisibility(View.GONE);
            layoutPtzFocus.setVisibility(View.GONE);
            layoutPtzWatch.setVisibility(View.GONE);
            layoutPtzCruise.setVisibility(View.GONE);
            showPtz(true);
        } else if (index == 5) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            ptz_watch.setSelected(true);
            ptz_cruise.setSelected(false);
            layoutPtzZoom.setVisibility(View.GONE);
            layoutPtzFocus.setVisibility(View.GONE);
            layoutPtzWatch.setVisibility(View.VISIBLE);
            layoutPtzCruise.setVisibility(View.GONE);
            showPtz(false);
        } else if (index == 6) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            ptz_watch.setSelected(false);
            ptz_cruise.setSelected(true);
            layoutPtzZoom.setVisibility(View.GONE);
            layoutPtzFocus.setVisibility(View.GONE);
            layoutPtzWatch.setVisibility(View.GONE);
            layoutPtzCruise.setVisibility(View.VISIBLE);
            showPtz(false);
        }
    }
    // 横屏
    private void ptzControlLand(int index) {
        if(land_showPtz.getVisibility() != View.VISIBLE){
            land_showPtz.setVisibility(View.VISIBLE);
        }
        if (index == 1) {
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
        } else if (index == 2) {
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
        } else if (index == 3) {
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
        } else if (index == 4) {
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
        } else if (index == 5) {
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
        } else if (index == 6) {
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
        }
    }

	/**
	 * Keypad popup for a preset number from 1 to 256. Set and Goto send the number minus one as
	 * Param1 on channel+1, so preset 3 sends Param1=2, and show the waiting dialog. An empty or
	 * zero entry is refused with a toast.
	 */
	private void showPopPtzPointer() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_live_ptz_position, null);
		LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ptz_pointer_layout);
		TextView ptz_pointer_set = (TextView) layout.findViewById(R.id.ptz_pointer_set);
		TextView ptz_pointer_goto = (TextView) layout.findViewById(R.id.ptz_pointer_goto);
		TextView live_ptz_dialog_delete = (TextView) layout.findViewById(R.id.live_ptz_dialog_delete);
		TextView live_ptz_dialog_0 = (TextView) layout.findViewById(R.id.live_ptz_dialog_0);
		TextView live_ptz_dialog_1 = (TextView) layout.findViewById(R.id.live_ptz_dialog_1);
		TextView live_ptz_dialog_2 = (TextView) layout.findViewById(R.id.live_ptz_dialog_2);
		TextView live_ptz_dialog_3 = (TextView) layout.findViewById(R.id.live_ptz_dialog_3);
		TextView live_ptz_dialog_4 = (TextView) layout.findViewById(R.id.live_ptz_dialog_4);
		TextView live_ptz_dialog_5 = (TextView) layout.findViewById(R.id.live_ptz_dialog_5);
		TextView live_ptz_dialog_6 = (TextView) layout.findViewById(R.id.live_ptz_dialog_6);
		TextView live_ptz_dialog_7 = (TextView) layout.findViewById(R.id.live_ptz_dialog_7);
		TextView live_ptz_dialog_8 = (TextView) layout.findViewById(R.id.live_ptz_dialog_8);
		TextView live_ptz_dialog_9 = (TextView) layout.findViewById(R.id.live_ptz_dialog_9);
		if (fullScreen) {
			ll.setBackgroundResource(R.drawable.ptz_position_shape_trans);
		} else {
			ll.setBackgroundResource(R.drawable.ptz_position_shape);
		}
		final EditText etPointer = (EditText) layout.findViewById(R.id.ptz_pointer_et);
		final StringBuffer ptzStr = new StringBuffer();
		ptz_pointer_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ptzStr.toString().length() == 0) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptz_point_tips).toString());
					return;
				}
				if (Integer.parseInt(ptzStr.toString()) == 0) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptz_point_tips).toString());
					return;
				}
				String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n\r\n"
						+ "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
			}
		});
		ptz_pointer_goto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ptzStr.toString().length() == 0) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_tips));
					return;
				}
				if (Integer.parseInt(ptzStr.toString()) == 0) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_tips));
					return;
				}
				String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n\r\n"
						+ "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
				handler.sendEmptyMessage(SET_QUILITY_PREPARE);
			}
		});
		live_ptz_dialog_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ptzStr.toString().length() > 0) {
					ptzStr.deleteCharAt(ptzStr.length() - 1);
					etPointer.setText(ptzStr.toString());
				}
			}
		});
		live_ptz_dialog_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("0");
				// A digit that would push the value past 256 is removed again with a toast; a
				// leading zero is allowed, so "007" parses as 7.
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("1");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("2");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("3");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("4");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("5");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("6");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("7");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("8");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		live_ptz_dialog_9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ptzStr.append("9");
				if (Integer.parseInt(ptzStr.toString()) > 256) {
					ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
					ptzStr.deleteCharAt(ptzStr.length() - 1);
				}
				etPointer.setText(ptzStr.toString());
			}
		});
		ptzPop = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ptzPop.setFocusable(true);
		ColorDrawable cd = new ColorDrawable(0x00ffffff);
		ptzPop.setBackgroundDrawable(cd);
		ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.alpha = 1.0f;
		getWindow().setAttributes(wmlp);
		// After the popup closes, the arrow pad for the current orientation returns.
		ptzPop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams wmlp = getWindow().getAttributes();
				wmlp.alpha = 1.0f;
				getWindow().setAttributes(wmlp);
				ptzPop = null;
				ptz_auto.setSelected(false);

				if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
					ptzControl(0x04);
				} else {
					ptzControlLand(0x04);
				}
			}
		});
	}

	/**
	 * After RemoteRecordActivity, jump_to_file_management closes this activity and asks for the
	 * file page by broadcast. Otherwise remote_jump_playback is cleared.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
			if (session.getBoolean("jump_to_file_management", false)) {
				session.edit().putBoolean("jump_to_file_management", false).commit();
				finish();

				//jump to file fragment
				Intent intent1 = new Intent();
				intent1.setAction("GET_FILE_FRAGMENT");
				MyApplication.app.sendBroadcast(intent1);
			} else {
				session.edit().putBoolean("remote_jump_playback", false).commit();
			}
		}
	}

	/**
	 * Hides every portrait PTZ panel and the arrow pad and clears their selections.
	 */
	private void closeOperateFocus() {
		layoutPtzZoom.setVisibility(View.GONE);
		ptz_zoom.setSelected(false);
		layoutPtzFocus.setVisibility(View.GONE);
		ptz_focus.setSelected(false);
		showPtz.setVisibility(View.GONE);
		showPtz(false);
		layoutPtzWatch.setVisibility(View.GONE);
		ptz_watch.setSelected(false);
		layoutPtzCruise.setVisibility(View.GONE);
		ptz_cruise.setSelected(false);
	}

	/**
	 * Hides every landscape PTZ panel and the arrow pad and clears their selections.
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

	/**
	 * Shows the live (0) or playback (1) panel. A fragment not yet added is added with its tag;
	 * one already added is shown. The previous fragment is hidden rather than removed, so its
	 * state is kept.
	 */
	private void switchItem(int position) {
		mLastPosition = position;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fragmentManager.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag(TAGS[position]);
		if (fragment == null) {
			switch (position) {
			case 0:
				fragment = liveChooseFragment;
				break;
			case 1:
				fragment = playBackChooseFragment;
				break;
			}
			if (!fragment.isAdded()) {
				fTransaction.hide(mLastFragment).add(R.id.content_frame_layout, fragment, TAGS[position]).commit();
			}
		} else {
			if (fragment.isAdded()) {
				fTransaction.hide(mLastFragment).show(fragment).commit();
			}
		}
		mLastFragment = fragment;
	}

	@Override
	public void setContentView(Bundle savedInstanceState) {
	}

	@Override
	public void setUpView() {
	}

	@Override
	public void setUpListeners() {
	}

	/**
	 * Sound on or off; it only toggles while playing. When paused or stopped, nothing changes.
	 */
	private void controlSound() {
		if (mediaCurState == MEDIA_STATE_PLAYING) {
			// playAudioClose receives the state before the flip: true closes sound that was on.
			DevicesManage.getInstance().playAudioClose(curSelectedMonitor.getDid(), Integer.toString(iPlayBackChannel), isOpenSound);
			isOpenSound = !isOpenSound;
			playBackChooseFragment.changeAudioStatus(isOpenSound);
			mImgPlayBackSoundLand.setSelected(isOpenSound);
		}
	}

	/**
	 * Play and pause of a started playback. Pausing is local: it sets the pause-by-user flag and mutes the audio, but
	 * the playback session stays open.
	 */
	private void controlPlay() {
		String did = curSelectedMonitor.getDid();
		if (mediaCurState == MEDIA_STATE_PLAYING) {
			P2PNewDev.getInstance().m_isPlaybackPauseByUser = true;
			if (isOpenSound) {
				DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
			}
			mediaCurState = MEDIA_STATE_PAUSED;
			mImgPlay.setImageResource(R.drawable.ty_playback_play);
			mImgPlayLand.setImageResource(R.drawable.ty_playback_play);
		} else if (mediaCurState == MEDIA_STATE_PAUSED) {
			P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
			mediaCurState = MEDIA_STATE_PLAYING;
			mImgPlay.setImageResource(R.drawable.ty_playback_pause);
			mImgPlayLand.setImageResource(R.drawable.ty_playback_pause);
			if (isOpenSound) {
				DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
			}
		}
	}

	@Override
	public void updateAVInfo(String did, int channelId, int avType, int value, String event) {
	}

	@Override
	public void updateMoreDataAVInfo(String did, int channelId, byte[] frameBuf, int length, int frameType, int width, int height, int frameRate, int timestamp) {
	}

	@Override
	public void updateMoreYUVFrame(String did, int channelID, byte[] yuvBytes, int yuvwidth, int yuvheight, int h264type, String chankey) {
	}

	@Override
	public void updateMoreVFrame(String did, int channelId, Bitmap frame) {
	}

	/**
	 * Selects the channel in the nine or sixteen grid. Audio follows the selection as in
	 * cutMonitor: only when audio is supported and the channel actually changed.
	 */
	private void cutMonitorByInitMode(int channel) {
		if (initMode == ChannelType.NINE) {
			monitorView.isSelectedChannelByNine(channel);
		} else if (initMode == ChannelType.HEX) {
			monitorView.isSelectedChannelByHex(channel);
		}
		if (isSupportAudio && isChannelChange) {
			DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));
			DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
			channelSupportAudio = channelCurSelected;
		}
		isChannelChange = false;
	}

	/**
	 * In full screen, shows or hides the landscape bars. backScreenLand's visibility is the toggle
	 * state: visible means the bars are hidden on this call, otherwise they are shown.
	 */
	private void hideOrShowLandscape() {
		if (fullScreen) {
			int visibility = backScreenLand.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			backScreenLand.setVisibility(visibility);
			mLandControlBar.setVisibility(visibility);
			if (controlBarView == CONTROL_BAR_VIEW_SPLITE) {
				modeLLayoutLand.setVisibility(visibility);
			} else if (controlBarView == CONTROL_BAR_VIEW_IRCUT) {
				ircutLayoutLand.setVisibility(visibility);
			} else if (controlBarView == CONTROL_BAR_VIEW_PTZ) {
				ptzLayoutLand.setVisibility(visibility);
			} else {
				qualityLLayoutLand.setVisibility(visibility);
			}
		}
	}


    /**
     * Expandable list over groupInfos and childInfos. The child at iPlayBackChannel is drawn
     * selected, and the group arrow shows whether the group is expanded.
     */
    private class ChannelyAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public ChannelyAdapter(Context con) {
            inflater = LayoutInflater.from(con);
        }

        @Override
        public int getGroupCount() {
            return groupInfos == null ? 0 : groupInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // childInfos needs an entry for each group position in groupInfos.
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_choose_single_ichannel, null);
                holder = new ViewHolder();
                holder.mTitle = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.mImageView = (ImageView) convertView
                        .findViewById(R.id.ib_left);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTitle.setText(groupInfos.get(groupPosition));
            if (isExpanded) {
                holder.mImageView
                        .setBackgroundResource(R.drawable.list_put_open);
            } else {
                holder.mImageView
                        .setBackgroundResource(R.drawable.list_put_away);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_choose_child_ichannel, null);
                holder = new ChildViewHolder();
                holder.mChildText = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.mChildIv = (ImageView) convertView
                        .findViewById(R.id.cb_child_check);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            final String item = childInfos.get(groupPosition).get(childPosition);
            holder.mChildText.setText(item);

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


    /**
     * Press-and-hold control. ACTION_DOWN on a button sends a "start" move and sets its flag; the
     * release or cancel that follows sends the matching "stop" and clears it. The flags are
     * checked in order, so if several are set only the first gets its stop on a release.
     */
    class PTZListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.iv_ptz_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "down", (ptzSpeedCgi == 0 ? session
                                        .getInt("ptz_speed", 9) : ptzSpeedCgi)
                                        + "", "500", "start");
                        // Down sets isPtzUp, and the isPtzUp release branch sends the "down" stop,
                        // so the pair matches.
                        isPtzUp = true;
                        return true;
                    }

                    break;
                case R.id.iv_ptz_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "up", (ptzSpeedCgi == 0 ? session.getInt(
                                        "ptz_speed", 9) : ptzSpeedCgi) + "",
                                "500", "start");
                        isPtzDown = true;
                        return true;
                    }

                    break;
                case R.id.iv_ptz_left:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "left", (ptzSpeedCgi == 0 ? session.getInt(
                                        "ptz_speed", 9) : ptzSpeedCgi) + "",
                                "500", "start");
                        isPtzRight = true;
                        return true;
                    }

                    break;
                case R.id.iv_ptz_right:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "right", (ptzSpeedCgi == 0 ? session
                                        .getInt("ptz_speed", 9) : ptzSpeedCgi)
                                        + "", "500", "start");
                        isPtzLeft = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus:
                case R.id.land_iv_plus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Zoom and focus use the fixed values "10" and "100" instead of the speed
                        // setting.
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "zoomin", "10", "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce:
                case R.id.land_iv_reduce:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "zoomout", "10", "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus_foucus:
                case R.id.land_iv_plus_foucus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "focus_far", "10", "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce_focus:
                case R.id.land_iv_reduce_focus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "focus_near", "10", "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;

                default:
                    break;
            }
            if (isPtzDown) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "up", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzDown = false;
                    return true;
                }
            } else if (isPtzRight) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "left", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzRight = false;
                    return true;
                }
            } else if (isPtzLeft) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "right", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzLeft = false;
                    return true;
                }
            } else if (isPtzUp) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "down", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzUp = false;
                    return true;
                }
            } else if (isPtzPlus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "zoomin", "10", "100", "stop");
                    isPtzPlus = false;
                    return true;
                }
            } else if (isPtzReduce) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "zoomout", "10", "100", "stop");
                    isPtzReduce = false;
                    return true;
                }
            } else if (isPtzPlusFoucus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "focus_far", "10", "100", "stop");
                    isPtzPlusFoucus = false;
                    return true;
                }
            } else if (isPtzReduceFoucus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "focus_near", "10", "100", "stop");
                    isPtzReduceFoucus = false;
                    return true;
                }
            }
            return true;
        }

    }


    // ====================SpeakListener==============================//
    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.land_iv_speak:
                    // The status check runs only on the press; the recording check runs for every
                    // event before the stop branch below is reached.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !checkCurrentItemStatus(channelCurSelected)) {
                        return true;
                    }
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (isSupportAudio) {
                            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                                    Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        DevicesManage.getInstance().startTalk(curSelectedMonitor.getDid());
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");

                        isSpeakLand = true;
                        if (null != mImgSpeakLand) {
                            mImgSpeakLand.setSelected(true);
                        }
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.start_talk).toString());

                        startSpeakImage();
                        // The button also has an OnClickListener, so it is clickable and its own
                        // touch handling keeps the gesture, and the release still reaches this
                        // listener.
                        return false;
                    }

                default:
                    break;
            }

            if (isSpeakLand) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopSpeakImage();
                    DevicesManage.getInstance().stopTalk(curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                    isSpeakLand = false;
                    if (null != mImgSpeakLand) {
                        mImgSpeakLand.setSelected(false);
                    }
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.stop_talk).toString());
                    if (isSupportAudio) {
                        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()));
                    }
                }
            }
            return false;
        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * 更新 码率的定时器任务
     */
    class CodeRateTimerTask extends TimerTask {

        @Override
        public void run() {
            // The loop runs on the main thread, where playDevices is changed and cleared, so the
            // list cannot change while it is walked.
            handler.post(new Runnable() {
            @Override
            public void run() {
            if (playDevices == null) return;
            synchronized (playDevices) {
                for (MonitorInfo playDevice : playDevices) {//所有通道
                    if (!playDevice.isOffLine) {
                        // One shared builder is used for every device. It is cleared and given
                        // this device's nickname before this one's suffix is added.
                        nickName.setLength(0);
                        nickName.append(playDevice.getNickName());
                        if (playDevice.getChannelSize() > 1) {
                            nickName.append("-").append((playDevice.getChannel() + 1));
                        }
                        if (playDevice.getQuality() == 6) {      // 极清
                            nickName.append("-").append(quality_hd);
                        } else {                                // 标清
                            nickName.append("-").append(quality_distinct);
                        }
                        nickName.append("-").append(playDevice.monitor.codeRate).append("KB/s");

                        int position = playDevice.getPosition();
                        // Each message is obtained fresh, so titles already queued keep their own
                        // text.
                        message = Message.obtain();
                        message.what = SET_MONITOR_TITLE;
                        message.arg1 = position;
                        message.obj = nickName.toString();
                        handler.sendMessageAtTime(message, SystemClock.uptimeMillis());

                        // NotDataTime counts ticks for this cell; past 20 ticks, about 30 s at 1.5
                        // s a tick, the cell is closed.
                        playDevice.monitor.NotDataTime +=1;
                        if(playDevice.monitor.NotDataTime > 20){
                            message = Message.obtain();
                            message.what = CLOSE_SINGLE_DEVICE;
                            message.arg1 = position;
                            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        }
                        // Once a frame exists, the cell's spinner is hidden.
                        int res = monitorView.getViewVisibility(MonitorView.PROGRESSBAR_ID, position);
                        if (res == View.VISIBLE) {
                            if(playDevice.monitor.m_yuvDatas != null){
                                message = Message.obtain();
                                message.what = SET_PROGRESSBAR_GONE;
                                message.arg1 = position;
                                handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                            }

                        }
                    }
                }
            }
            }
            });
        }
    }

}
