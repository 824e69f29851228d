package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.RemoteFile;
import com.velleno.rasa.model.converter.ModelConverter;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.model.xmlconfig.PTZ_ADVANCE;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.RuleView;
import com.velleno.rasa.view.calendar.CalendarView;
import com.velleno.rasa.view.calendar.UpdateCalendarInterface;
import java.util.ArrayList;
import java.util.List;

public class FourWayPreviewActivity extends BaseActivity implements IAVListener, View.OnClickListener {

    private ImageView mImgIrcut;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> playDevices;//播放设备的集合

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }
    private ChannelType channelType;
    /**
     * The layout the screen opened in, which double tap returns to from single view.
     */
    private ChannelType isInitMode;   //是四分屏还是9分屏  用在九分屏模式下

    private int channelCurSelected = 0;
    private boolean isRecording = false;
    private boolean isSupportAudio = false;
    private Message message;
    private int mLastPosition;
    private MonitorView monitorView;
    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    private boolean fullScreen = false;
    private RelativeLayout mPlaybackBarLand;
    private LinearLayout mllPlayLand;
    private String ppcsStartTime;
    private String ppcsEndTime;
    private long middleTimeLong;//滑动条起始时间（毫秒）
    private SharedPreferences session;
    private CheckBox land_ptz_watch, land_ptz_cruise;

    private String myDay;
    private String currentDate;
    private ImageView backScreenLand;
    private TextView mDataContent;

    private RelativeLayout rlMonitorContent;
    private CalendarView calendarView;

    private TextView mTitle;
    private TextView mPlaybackTime;
    private TextView mPlaybackTimeLand;
    private ImageView mImgPlayBackSoundLand;
    private String quality_smooth;
    private String quality_distinct;
    private String quality_hd;

    private MonitorInfo curSelectedMonitor;
    /**
     * Tile positions waiting for reconnection. Entries are unique and are removed by RET_AUTH or
     * by the 160 timeout.
     */
    private ArrayList<Integer> offLineDidPositions = new ArrayList<>();
    private long lastClickTime = 0;
    private LinearLayout ptzWatchBar;
    private LinearLayout ptzCruiseBar;
    /**
     * Control bar state: 20 is the default, and 40 is used together with the IR-cut display.
     */
    private int controlBarView = 20;
    private LiveChooseFragment liveChooseFragment;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private int height;

    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = MEDIA_STATE_STOPPED;
    private int in_iMsec = 0;
    private boolean isOpenSeek = false;
    private boolean isOpenSound = false;
    private int seekTimeCount = 0;
    private boolean isFirst = true;
    /**
     * Initial capacity 1 is only a size hint; the lists grow as needed.
     */
    private List<String> groupInfos = new ArrayList<>(1);
    private List<List<String>> childInfos = new ArrayList<>(1);
    private boolean isPause = false;
    private Dialog exitDialog;
    private boolean isDefaultSmooth = true;

    private boolean isDefaultLiveVoice = false;
    private boolean isDefaultBackVoice = false;
    private IRCUT ircut;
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
    private int ptzSpeedCgi = 0;
    private PTZ_ADVANCE mPtzAdvance = null;
    private DeviceInfo ptzDev = null;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // While paused, every broadcast is dropped, SDK replies included, so a result that
            // arrives then is never handled later.
            if (isPause) return;

            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_OPENSTREAM":
                    if ("ok".equals(result)) {
                        String chn_opensteam = intent.getStringExtra("channel");
                        String did_openstream = intent.getStringExtra("DID");
                        DevicesManage.getInstance().getDeviceImageQuality(did_openstream, chn_opensteam);

                        Log.e("test_liveview",did_openstream + "第" + chn_opensteam + "通道  开流成功  时间->"
                                +TimeUtils.long2String(System.currentTimeMillis()));
                    }
                    break;

                case "com.welteren.gcd10000.RET_GET_DEVICEQUALITY":
                    if ("ok".equals(result)) {
                        ImageQualityVO imageQualityVO = (ImageQualityVO) intent.getExtras().get("imageQuality");
                        if (imageQualityVO == null || imageQualityVO.getVideo() == null) return;
                        String did_q = intent.getStringExtra("DID");
                        String channel_q = intent.getStringExtra("channel");
                        // Both the quality and the channel extras must be decimal integers.
                        // Otherwise parseInt throws out of onReceive.
                        int getQuality = Integer.parseInt(imageQualityVO.getVideo().getQuality(), 10);
                        int position = 0;
                        MonitorInfo monitorInfo_q = null;
                        int getChannel = Integer.parseInt(channel_q, 10);
                        // A tile is found by both channel and DID, since one device can fill
                        // several tiles. If no playing tile matches, the reply is ignored.
                        for (MonitorInfo info : playDevices) {
                            if (info.getChannel() == getChannel && info.getDid().equals(did_q)) {
                                position = info.getPosition();
                                monitorInfo_q = info;
                                break;
                            }
                        }

                        if (monitorInfo_q == null) {
                            return;
                        }
                        // The capacity is only a size hint covering the name, one label and
                        // separators; StringBuilder grows past it if needed.
                        StringBuilder sb_quality = new StringBuilder(
                                monitorInfo_q.getNickName().length() + quality_smooth.length() + 4);
                        sb_quality.append(monitorInfo_q.getNickName());
                        monitorInfo_q.setQuality(getQuality);
                        // The quality control is only refreshed when the reply belongs to the
                        // currently selected tile.
                        if (position == channelCurSelected) {
                            resetImageQuality(getQuality);
                        }
                        // The channel suffix is shown 1-based and only for multi-channel devices.
                        // For example, channel 2 of a 4-channel NVR gives "name-3".
                        if (monitorInfo_q.getChannelSize() > 1) {
                            sb_quality.append("-");
                            sb_quality.append(getChannel + 1);
                        }
                        // Quality codes map to labels: 0, 4 and 5 give smooth, 1, 2 and 3 give
                        // distinct, and 6 gives HD. Any other code leaves the title with no
                        // quality suffix.
                        switch (getQuality) {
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

                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    // Device-state events are only used while some tile waits to reconnect. Only
                    // status 1 starts verification, whose reply arrives as RET_AUTH.
                    if (!offLineDidPositions.isEmpty()) {
                        String didevent = intent.getStringExtra("DID");
                        int status = intent.getIntExtra("status", 0);
                        if (1 != status) return;
                        DeviceInfo devInfo = FList.getInstance().getDeviceInfoById(didevent);
                        //发起验证
                        DevicesManage.getInstance().verification(didevent, devInfo.getUsername(), devInfo.getPassword());
                    }
                    break;

                case "com.welteren.gcd10000.RET_AUTH":
                    // Authentication replies are ignored when nothing is waiting or the result is
                    // not "ok".
                    if (offLineDidPositions.isEmpty()) return;
                    if (!"ok".equals(result)) return;
                    String did = intent.getStringExtra("DID");
                    List<Integer> sames = new ArrayList<>();


                    // One DID can sit in several tiles (one per channel), so every waiting tile of
                    // the authenticated device is restarted, not just the first.
                    for (Integer position : offLineDidPositions) {
                        MonitorInfo info = devices.get(position);
                        String offDid = info.getDid();
                        if (offDid.equals(did)) {
                            startPlayByReconncet(info);
                            sames.add(position);
                        }
                    }
                    // Matches are collected in sames and removed after the loop, because removing
                    // from offLineDidPositions inside the for-each would throw
                    // ConcurrentModificationException.
                    offLineDidPositions.removeAll(sames);
                    // Once no tile is waiting, the pending 160 timeouts are cancelled so they
                    // cannot flip views back to offline.
                    if (offLineDidPositions.isEmpty()) {
                        handler.removeMessages(160);
                    }
                    break;

                // When both network infos exist, the stream counts as lost only if neither is
                // connected. When there is no mobile info, Wi-Fi alone decides. With no Wi-Fi
                // info, nothing happens.
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (mobile != null && wifi != null) {
                        // Only online tiles are closed on loss, and only offline tiles are
                        // reconnected on recovery, so a repeated event does not act twice on one
                        // tile.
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

                // Marks the tile as reconnecting: view 19000 is hidden and 16000 shown, the
                // position is queued for RET_AUTH, a 15 s timeout (message 160) is armed, and the
                // tile becomes the selection.
                case "MonitorView_RECORD_DEVICE_SUCCESS":
                    int record_position = intent.getIntExtra("position", -1);

                    if (record_position != -1) {
                        MonitorInfo monitorInfo = devices.get(record_position);
                        DeviceUtils.checkDeviceStatus(monitorInfo.getDid());
                        monitorView.setViewVisibility(19000, View.GONE, record_position);
                        monitorView.setViewVisibility(16000, View.VISIBLE, record_position);
                        // Positions stay unique, so the single removal done by message 160 or
                        // RET_AUTH fully clears a tile.
                        if (!offLineDidPositions.contains(record_position))
                            offLineDidPositions.add(record_position);
                        // This local Message shadows the message field.
                        Message message = Message.obtain();
                        message.what = 160;
                        message.arg1 = record_position;
                        // If RET_AUTH has not restarted the tile within 15000 ms, message 160
                        // restores the offline view and drops the position.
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

                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY":
                    if ("ok".equals(result)) {
                        List queryResultList = (List) intent.getSerializableExtra("recordList");
                        // The list is cleared before the empty check, so a day with no recordings
                        // leaves no stale files from a previous day.
                        remoteFileList.clear();
                        if (queryResultList == null || queryResultList.isEmpty()) {
                            mDataContent.setVisibility(View.VISIBLE);
                            // Dismissing the dialog also cancels the 15 s timeout (message 230)
                            // posted by message 220, so no late timeout toast appears.
                            exitDialog.dismiss();
                            handler.removeMessages(230);

                            break;
                        }
                        RemoteFile remoteFile = null;
                        for (Object aQueryResultList : queryResultList) {
                            RecordListVO vo = (RecordListVO) aQueryResultList;
                            remoteFile = new RemoteFile(TimeUtils.formatP6SToMills(vo.getStart_time()), TimeUtils.formatP6SToMills(vo.getEnd_time()), vo.getType());
                            remoteFileList.add(remoteFile);
                        }
                        // The time range comes from the first entry's start and the last entry's
                        // end. It is correct only when the device returns records in chronological
                        // order.
                        ppcsStartTime = ((RecordListVO) queryResultList.get(0)).getStart_time();
                        // The chained assignment sets both the slider start and startTimeByMills
                        // to the first file's start in milliseconds.
                        middleTimeLong = startTimeByMills = remoteFileList.get(0).getStartT();
                        ppcsEndTime = ((RecordListVO) queryResultList.get(queryResultList.size() - 1)).getEnd_time();
                        endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();

                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        exitDialog.dismiss();
                        handler.removeMessages(230);
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.no_playback_data).toString());
                    }
                    break;

                case "com.welteren.gcd10000.RET_PLAYBACK_START":
                    if ("ok".equals(result)) {
                        mDataContent.setVisibility(View.GONE);
                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        exitDialog.dismiss();
                        handler.removeMessages(230);
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ple_select_date).toString());
                    }
                    break;
                case "PlayBackChooseFragment_ACTION_CHOOSE_DATE":


                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());

                    } else {
                        showPopCalendar();
                        repeatLoadData();
                    }

                    break;

                case "PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD":
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());

                    } else {
                        // The remote_jump_playback flag is consumed once: it is cleared before
                        // finishing, so the next download request opens RemoteRecordActivity.
                        if (session.getBoolean("remote_jump_playback", false)) {
                            session.edit().putBoolean("remote_jump_playback", false).commit();
                            finish();
                        } else {
                            if (mediaCurState == MEDIA_STATE_PLAYING) {
                            }

                            Intent intent1 = new Intent(FourWayPreviewActivity.this, RemoteRecordActivity.class);
                            startActivityForResult(intent1, 1002);
                        }

                    }

                    break;


                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
                    if ("ok".equals(result)) {
                        String queryResult = intent.getStringExtra("queryResult");
                        if (queryResult == null) {
                            Log.e("LiveOrBackActivity", "queryResult = null");
                            return;
                        }
                        // queryResult holds one character per day of the month, and character i
                        // stands for day i + 1. For example, "0110" marks days 2 and 3 as having
                        // recordings.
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
                        // not when the user later pages months. myDay must be a decimal string for
                        // parseInt.
                        if (isFirst) {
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
                case "LiveChooseFragment_ACTION_CAPTURE"://点击底部面板上的抓拍功能
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    // Capture happens only once a frame has been received.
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

                case "LiveChooseFragment_ACTION_PTZ"://点击底部面板上的云台按钮
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    resetPTZControl();
                    ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                    // Keeps the previous PTZ speed when the device is not in the list.
                    if (ptzDev != null)
                        ptzSpeedCgi = ptzDev.ptzSpeed;

                    break;

                case "LiveChooseFragment_ACTION_RECORD"://点击底部面板上的录像功能
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    // Record presses within 3000 ms of the last accepted press are ignored.
                    // lastClickTime moves only on accepted presses, so repeated taps cannot extend
                    // the lockout.
                    long currentTime = System.currentTimeMillis();//防止重复点击
                    if (currentTime - lastClickTime < 3000) {
                        return;
                    }
                    lastClickTime = currentTime;
                    singleRecording();
                    break;

                case "LiveChooseFragment_ACTION_SPEAK_START"://点击底部面板上的对讲按钮（开启）
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return;
                    }
                    // Talk is refused while recording. A listening audio stream is closed first
                    // and reopened by SPEAK_STOP when isSupportAudio is still set.
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                    } else {
                        if (isSupportAudio) {
                            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        DeviceInfo devInfo = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                        String nvr = "NVR";
                        // An NVR in single view talks on its 1-based channel (channel 0 gives 1).
                        // Every other case passes 0.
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

                // Unlike SPEAK_START, stopping skips checkCurrentItemStatus, so talk is closed
                // even when the tile has since gone offline.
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

                case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY":

                    // Dismissing here also cancels the 10 s timeout (message 140) posted by
                    // message 130, so no timeout toast follows a reply.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        handler.removeMessages(140);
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
                        // This mapping differs from the RET_GET_DEVICEQUALITY one: every code
                        // except 6 is labelled distinct here.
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

                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // When mLastPosition is 1, HTTP config replies are ignored entirely.
                    if (mLastPosition == 1) return;
                    String deviceId = intent.getStringExtra("deviceId");
                    String httpResult = intent.getStringExtra("http");
                    LogUtils.e("dev_", httpResult);
                    if (!HttpUtils.checkInvalid(httpResult)) return;
                    String resultXml = HttpUtils.getResponseXML(httpResult);
                    String type = HttpUtils.getHttpXmlInfo(resultXml);
                    if (type == null) return;
                    // ResponseStatus replies are routed by a substring of the request URL.
                    // statusCode "0" counts as success and anything else as failure.
                    if (type.contains("ResponseStatus")) {
                        RESPONSESTATUS responsestatus = XmlUtils.parseResponse(resultXml);
                        if (responsestatus.requestURL.contains("/IrCutFilter")) {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            // On a failed IR-cut change, the display reverts to the mode last read
                            // from the device: color gives 1, intelligent gives 2, and anything
                            // else gives 0.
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
                        // Records which tile the IR-cut state belongs to, so a tap on another tile
                        // can reset the bar.
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        DEV_CAP dev_cap = XmlUtils.parseCAP(resultXml);
                        // IR-cut is queried only when the device reports both ColorNight and
                        // IntelligentNight. The image path is 1-based, so channel 0 gives "GET
                        // /Images/1/IrCutFilter".
                        if (dev_cap != null && dev_cap.ColorNight && dev_cap.IntelligentNight) {
                            int ircut = devices.get(channelCurSelected).getChannel() + 1;
                            String param = "GET /Images/" + ircut + "/IrCutFilter";
                            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), param, "");
                        } else {
                            exitDialog.dismiss();
                            // Without IR-cut support, the control bar falls back to state 20 if
                            // another state was showing.
                            if (controlBarView != 20) {
                                controlBarView = 20;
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
                            // preIrcutMode keeps the device's current mode, so a failed change can
                            // restore the display.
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
                            // Watch and cruise bars appear only when the feature is enabled and
                            // its begin preset number does not start with "0". They are only ever
                            // made visible here, never hidden.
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
     * Message codes: 160 is the reconnect timeout, 130/140 show the dialog with a 10 s timeout,
     * 220/230 show it with a 15 s timeout, and 14000 resizes the monitor area.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 160: // reconnect wait for an offline device ran out
                    // An empty queue means RET_AUTH already handled every tile, so a stale timeout
                    // does nothing.
                    if (offLineDidPositions.isEmpty()) return;
                    int positon = msg.arg1;
                    MonitorInfo monitorInfo = devices.get(positon);
                    // The offline view is restored only if the tile is still offline. A tile that
                    // came back keeps its live view.
                    if (monitorInfo.isOffLine) {
                        monitorView.setViewVisibility(19000, View.VISIBLE, positon);
                        monitorView.setViewVisibility(16000, View.GONE, positon);
                    }

                    // indexOf plus remove(int) removes the entry whose value is the position.
                    // Calling remove(positon) with the int directly would remove by index instead.
                    if (offLineDidPositions.contains(positon))
                        offLineDidPositions.remove(offLineDidPositions.indexOf(positon));
                    break;

                case 190:
                    monitorView.setViewVisibility(16000,View.GONE,msg.arg1);
                    break;
                case 170:
                    MonitorInfo info = devices.get(msg.arg1);
                    closeSingleVideoByOnline(info);
                    break;
                case 180:
                    int postion = msg.arg1;
                    String title = (String) msg.obj;
                    monitorView.setTextTitle(postion, title);
                    break;

                case 280:
                    resetSupportAudio();
                    break;

                case 130:
                    exitDialog.show();
                    // The timeout toast is shown only if the dialog is still up after 10 s. A
                    // reply that dismissed it makes 140 a no-op.
                    handler.sendEmptyMessageDelayed(140, 10000);
                    break;
                case 140:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.request_timeout).toString());

                        exitDialog.dismiss();
                    }
                    break;
                case 220:
                    exitDialog.show();
                    mDataContent.setVisibility(View.GONE);
                    // Playback requests wait up to 15 s before message 230 reports a timeout.
                    handler.sendEmptyMessageDelayed(230, 15000);
                    break;
                case 230:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.request_timeout).toString());
                    }

                    break;

                case 270:
                    mTitle.setText(currentDate);
                    break;

                case 14000: // switch the monitor area between full screen and normal height
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            rlMonitorContent.getLayoutParams();
                    // height holds the normal, non-full-screen height of the monitor area.
                    if (fullScreen)
                        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    else
                        layoutParams.height = height;
                    rlMonitorContent.setLayoutParams(layoutParams);
                    break;

            }
        }
    };

    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handlerFlingByNetConn(e1, e2);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap is ignored on PTZ-capable tiles, so the layout does not change for them.
            if (curSelectedMonitor.monitor.isPTZCap) return true;
            // Double tap toggles between single view and the layout the screen was opened in
            // (four, nine or sixteen tiles).
            if (isInitMode == ChannelType.FOUR) {
                if (channelType == ChannelType.ONE) {
                    viewFourChannel();
                } else {
                    viewOneChannel();
                }
            } else if (isInitMode == ChannelType.NINE) {
                if (channelType == ChannelType.ONE) {
                    viewNineChannel();
                } else {
                    viewOneChannelbyInitMode();
                }
            } else if (isInitMode == ChannelType.HEX) {
                if (channelType == ChannelType.ONE) {
                    viewHexChannel();
                } else {
                    viewOneChannelbyInitMode();
                }
            }
            // Switching layout changes the stream, so quality is queried again.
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

            // In control bar state 40, selecting a different tile from the one whose IR-cut state
            // was read resets the IR-cut display and the bar.
            if (controlBarView == 40 && curSelectedMonitor.getPosition() != preIrcutMonitorPositon) {
                resetIrcutTv(0);
                controlBarView = 20; //tv设置为原始状态
                resetControlBarStatus();
            }
            return true;
        }
    };

    private RuleView.OnTimeSeeklistener onTimeSeeklistener = new RuleView.OnTimeSeeklistener() {
        @Override
        public void updatePlay(long time, boolean isMoving) {
            // While dragging, only the time label updates. The seek happens on release.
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
                // A seek on release is dropped while paused. isOpenSeek stays set until
                // RET_PLAYBACK_SEEK reports ok.
                if (mediaCurState == MEDIA_STATE_PAUSED) return;
                isOpenSeek = true;
                seekTimeCount = 1;
                TimeUtils.formatP6SToString(time);
                mPlaybackTime.setVisibility(View.GONE);
                mPlaybackTimeLand.setVisibility(View.GONE);

                // Shows the wait dialog and arms the 15 s timeout (message 230).
                handler.sendEmptyMessage(220);

            }
        }
    };

    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {

        @Override
        public void updateCalendar(int year, int month) {
            // Day marks are cleared and redrawn before the month query, so stale marks vanish. New
            // marks arrive through RET_GET_RECORDINFO_BY_MONTH.
            currentYear = year;
            currentMonth = month;
            // currentDay is reset so no day from the previous month stays selected.
            currentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
            searchRecordMonth(currentYear, currentMonth);
        }

        @Override
        public void selectDay(int year, int month, int day, boolean isSelect) {
            currentDay = day;
        }
    };

    private GestureDetector.SimpleOnGestureListener playBackonGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // All landscape playback controls toggle together, keyed on the bar's current
            // visibility.
            int i = mPlaybackBarLand.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
            mPlaybackBarLand.setVisibility(i);
            backScreenLand.setVisibility(i);
            mImgPlayBackSoundLand.setVisibility(i);
            mllPlayLand.setVisibility(i);
            return super.onSingleTapUp(e);
        }
    };

}
