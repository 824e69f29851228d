package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.cmd.CmdSystem;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.helper.CapCacheForLive;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.LightCapBean;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.RemoteFile;
import com.velleno.rasa.model.converter.ModelConverter;
import com.velleno.rasa.model.devicecap.DeviceCapUtils;
import com.velleno.rasa.model.obsreturn.OBS_STATUS;
import com.velleno.rasa.model.xmlconfig.CFG_4GCARD;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.model.xmlconfig.PEOPLE;
import com.velleno.rasa.model.xmlconfig.PTZCFG;
import com.velleno.rasa.model.xmlconfig.PTZ_ADVANCE;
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
import com.velleno.rasa.view.RockerView;
import com.velleno.rasa.view.ZFTimeLine;
import com.velleno.rasa.view.calendar.CalendarView;
import com.velleno.rasa.view.calendar.UpdateCalendarInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {

    private MonitorView monitorView;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> playDevices;
    private MonitorInfo curSelectedMonitor;
    private Monitor mSingleMonitor;//单路回放的视频
    private int channelCurSelected = 0;
    private LiveChooseFragment liveChooseFragment;
    private RelativeLayout rlMonitorContent;
    private ArrayList<String> list = new ArrayList<>();//权限列表
    private boolean isCanRecord = false;
    private boolean obsServerEnable = true;
    private String saleStopTime = "";
    private String indexesStopTime = "";
    private String storeStopTime = "";

    private boolean isRecording = false;//是否正在录像
    private boolean isSupportAudio = false;
    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    public DeviceInfo curDeviceInfo;//当前设备

    private boolean fullScreen = false;

    private ArrayList<Integer> offLineDidPositions = new ArrayList<>();//记录离线设备的did对应的在列表中的序号

    private int controlBarView = 20;
    private int currentYear, currentMonth, currentDay;

    private long startTimeByMills = 0;
    private long endTimeByMills = 0;
    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private TextView mTvSpeed;
    private ZFTimeLine mRuleView;
    private RelativeLayout mPlaybackBarLand;
    private ZFTimeLine mlandRuleview;
    private ImageView backScreenLand;
    private LinearLayout mllPlayLand;
    private TextView mPlaybackTimeLand;
    private TextView mPlaybackTime;
    private TextView mTitle;
    private TextView mDataContent;
    private int mLastPosition;
    private int iPlayBackChannel;

    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = MEDIA_STATE_STOPPED;

    private int in_iMsec = 0;
    private boolean isOpenSeek = false; // 记录当前seek请求没有回复，避免连续拖动播放进度条时，连续发送DVRIP造成拥塞
    private boolean isOpenSound = false;
    private int seekTimeCount = 0;
    private boolean isFirst = true;
    private List<String> groupInfos = new ArrayList<String>(1);
    private List<List<String>> childInfos = new ArrayList<List<String>>(1);
    private String notiDid;
    private String notiChannel;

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
    private SharedPreferences session;
    private int curNicknameLegth = 0;

    private ImageView ivPeople;
    private ImageView ivPeopleLand;
    private DEV_CAP cap;
    private IRCUT ircut;
    private PTZ_ADVANCE mPtzAdvance;
    private CFG_4GCARD cfg;
    private OBS_STATUS obs_status;
    private PEOPLE people;
    private ImageView ivRightAlarm;
    private ImageView ivAlarmOutLand;
    private ImageView ivMirror;
    private ImageView ivMirrorLand;
    private ImageView ivObsError;
    private ImageView iv_no_data;
    private ImageView iv_wifi;
    public boolean isObsPlayback = false;
    private boolean obsIsRecording = false;


    private CalendarView calendarView;
    private Calendar calendar;
    private String currentDate;

    private Dialog exitDialog;

    private LinearLayout ptzWatchBar, ptzCruiseBar;
    private LinearLayout layout_land_ptz_watch, layout_land_ptz_cruise;
    private ChannelType isInitMode;

    private int ptzSpeedCgi = 0;
    private ChannelType channelType;


    private DeviceInfo ptzDev = null;
    private int height;

    private long time = 0;
    private boolean isNotify = false;
    private Message message;
    private CapCacheForLive mCapCache;
    private boolean isLiveviewCap = false;
    /**
     * Asks obsHandler to dismiss with a timeout toast, but only if the dialog is still up when
     * this runs.
     */
    private Runnable exitRunnalbe = new Runnable() {
        @Override
        public void run() {
            if (exitDialog != null && exitDialog.isShowing()) {
                obsHandler.sendEmptyMessage(100);
            }
        }
    };
    private String myDay;
    private long userId = -1;
    private boolean isFirstLoadObs = true;
    private boolean isObsEnable = false;
    private boolean canScrollByObsSeek = true;
    private boolean obsAudioPlayEnable = false;
    private boolean obsPlaybackIsPause = false;
    private boolean obsNotBuy = false;
    private boolean obsEnableSeek = false;
    private int obsHasError = -1;
    private String obsDevID = "";
    private String obsDevChannel = "1";
    private ImageView mImgPlayBackSoundLand;

    private String curPlaybackStream = "main";
    private String prePlaybackStream = "main";
    private String streamPlaybackTime = "";
    private boolean isNotPlayBack = true;
    private boolean isChangeStream = false;
    private float codeRateUpdateTime = 10.0F;
    private float liveXYRatio = 0.0F;
    private int playbackSpeed = 1;
    private int prePlaybackSpeed = 1;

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
                                message.what = 170;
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
                        handler.sendEmptyMessageDelayed(403, 1000);
                    } else {
                        // On rejection, the last confirmed speed is restored. Only 8 and 4 have
                        // their own labels; everything else shows "1x".
                        playbackSpeed = prePlaybackSpeed;
                        if (8 == playbackSpeed) {
                            mTvSpeed.setText("8x");
                        } else if (4 == playbackSpeed) {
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
                        handler.removeMessages(160);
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
                    monitorView.setViewVisibility(19000, View.GONE, position);
                    // The position is queued as waiting to reconnect, and 160 is posted 15 s
                    // later. If the monitor is still offline by then, its views are restored and
                    // it leaves the queue.
                    monitorView.setViewVisibility(16000, View.VISIBLE, position);
                    if (!offLineDidPositions.contains(position)) {
                        offLineDidPositions.add(position);
                    }
                    Message msg = Message.obtain();
                    msg.what = 160;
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
                        handler.removeMessages(140);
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
                        // Capture needs a decoded frame; with no YUV data it returns before asking
                        // for storage permission.
                        if (curSelectedMonitor.monitor.m_yuvDatas == null) return;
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
                        if (controlBarView == 31) {
                            controlBarView = 30;
                        } else {
                            controlBarView = 31;
                        }
                        resetControlBarStatus();
                        resetPlaybackImageQuality(curPlaybackStream);
                    }
                    break;
                case "com.welteren.gcd10000.RET_PLAYBACK_START":
                    // Both the 140 and the 230 timeouts (230 is armed by a seek through 220) are
                    // cancelled as soon as the start reply arrives.
                    handler.removeMessages(140);
                    handler.removeMessages(230);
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
                        startActivityForResult(recordIntent, 1002);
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
                case 100:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.request_timeout));
                    }
                    break;
                case 130:
                    exitDialog.show();
                    // Every 130 must be paired with removeMessages(140) once the reply arrives;
                    // otherwise the timeout toast fires after success.
                    handler.sendEmptyMessageDelayed(140, 10 * 1000);

                    break;
                case 140:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(LiveOrBackActivity.this, LiveOrBackActivity.this.getText(R.string.request_timeout).toString());
                        exitDialog.dismiss();
                    }
                    break;
                case 160:
                    // If every position has already reconnected, the timeout does nothing.
                    if (!offLineDidPositions.isEmpty()) {
                        int pos = msg.arg1;
                        MonitorInfo monitorInfo = devices.get(pos);
                        if (monitorInfo.isOffLine) {
                            monitorView.setViewVisibility(19000, View.VISIBLE, pos);
                            monitorView.setViewVisibility(16000, View.GONE, pos);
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
                case 170:
                    int channel = msg.arg1;
                    MonitorInfo monitorInfo = devices.get(channel);
                    closeSingleVideoByOnline(monitorInfo);
                    break;
                case 180:
                    int position = msg.arg1;
                    String title = (String) msg.obj;
                    monitorView.setTextTitle(position, title);
                    break;
                case 190:
                    int position2 = msg.arg1;
                    monitorView.setViewVisibility(16000, View.GONE, position2);
                    break;
                case 220:
                    // isFinishing keeps the dialog from being shown on a window that is going
                    // away.
                    if (LiveOrBackActivity.this == null || isFinishing()) return;
                    exitDialog.show();
                    mDataContent.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(230, 15000);
                    break;
                case 230:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.request_timeout).toString());
                    }
                    break;
                case 250:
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
                case 270:
                    mTitle.setText(currentDate);
                    break;
                case 280:
                    resetSupportAudio();
                    break;
                case 290:
                    exitDialog.show();
                    handler.sendEmptyMessageDelayed(300, 10 * 1000);
                    break;
                // Unlike 140 and 230, this timeout closes the whole activity while the dialog is
                // still up.
                case 300:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.request_timeout));
                        finish();
                    }
                    break;
                case 401:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    mDataContent.setVisibility(View.VISIBLE);
                    break;
                case 402:
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    break;
                case 403:
                    canScrollByObsSeek = true;
                    break;
                case 14000:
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

    private String quality_smooth;
    private String quality_distinct;
    private String quality_hd;
    private long middleTimeLong;

    private Map<Integer, String> historyCodeRateMap = new HashMap<>();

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

                // isInitMode decides which grid a double tap returns to. The capability cache is
                // keyed by 1-based channel, hence channelCurSelected + 1.
                if (isInitMode == ChannelType.FOUR) {
                    if (channelType == ChannelType.ONE) {
                        viewFourChannel();
                    } else {
                        viewOneChannel();
                        if (mCapCache != null) {
                            showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                        }
                    }
                } else if (isInitMode == ChannelType.NINE) {
                    if (channelType == ChannelType.ONE) {
                        viewNineChannel();
                    } else {
                        viewOneChannelbyInitMode();
                        if (mCapCache != null) {
                            showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected + 1));
                        }
                    }
                } else if (isInitMode == ChannelType.HEX) {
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
                if (controlBarView == 40 && curSelectedMonitor.getPosition() != preIrcutMonitorPositon) {
                    resetIrcutTv(0x00);
                    controlBarView = 20;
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
                                        handler.sendEmptyMessageDelayed(403, 1000);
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
                        handler.sendEmptyMessage(220);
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
                    case 100:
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
                    handler.sendEmptyMessage(100);
                }
            }
        };
    }
}
