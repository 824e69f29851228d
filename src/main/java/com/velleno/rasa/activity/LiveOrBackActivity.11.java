package com.velleno.rasa.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.view.ChannelVO;
import com.velleno.rasa.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {
    private MonitorView monitorView;
    private LinearLayout monitorContent;
    private FrameLayout mModeBar;
    private ChannelType isInitMode;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();

    private int channelTotal = 4;//default 4
    private ChannelType channelType;
    private int channelCurSelected = 0;//live-current select channel

    private boolean isSupportAudio = false;//current channel support audio.
    private Timer mTimer;
    private Handler handler;
    private int hiddenSelected = 0;
    public DeviceInfo curDeviceInfo;
    private ArrayList<String> list = new ArrayList<>();
    private MonitorInfo curSelectedMonitor;

    private ImageView ivAlarmOutLand, ivPeople, ivMirror;
    private boolean isSupportPTZ = false;

    private ArrayList<MonitorInfo> totalDevices;
    private float codeRateUpdateTime;
    private boolean isDefaultLiveVoice;

    private ImageView showFullScreen;
    private ImageView backScreenLand;
    private TextView mTvchannel;
    private TextView mTvSpeed;
    private TextView playback_quality;
    private RelativeLayout mPlaybackBar;
    private CheckBox land_ptz_zoom;
    private CheckBox land_ptz_focus;
    private LinearLayout mllPlay;
    private ImageView mImgSpeakAnim;
    private LinearLayout mllSpeakAnim;
    private RelativeLayout mPlaybackBarLand;
    private LinearLayout mllPlayLand;
    private ImageView mImgPlayBackSoundLand;
    private RelativeLayout mChooseBar;
    private AnimationDrawable animation;

    private LinearLayout modeLLayoutLand;
    private LinearLayout qualityLLayoutLand;
    private LinearLayout ircutLayoutLand;
    private LinearLayout ptzLayoutLand;
    private RelativeLayout showPtz;
    private LinearLayout layout_land_ptz_zoom;
    private LinearLayout layout_land_ptz_focus;
    private RelativeLayout land_showPtz;
    private LinearLayout mLandControlBar;

    private PageIndicatorsView indicatorsView;
    private boolean fullScreen = false;
    private View statusBarView;
    private ViewGroup decorViewGroup;
    private RelativeLayout mHeaderBar;
    private LinearLayout layoutPtzZoom;
    private LinearLayout layoutPtzFocus;
    private LinearLayout land_layoutPtzZoom;
    private LinearLayout land_layoutPtzFocus;

    private int controlBarView = 20;
    private DEV_CAP cap;

    private CheckBox ptz_watch;
    private CheckBox ptz_cruise;
    private TextView tv_ptz_watch;
    private TextView tv_ptz_cruise;
    private CheckBox land_ptz_watch;
    private CheckBox land_ptz_cruise;
    private LinearLayout land_layoutPtzCruise;
    private LinearLayout land_layoutPtzWatch;
    private LinearLayout layoutPtzWatch;
    private LinearLayout layoutPtzCruise;
    private LinearLayout shakeHeadLayout;
    private int mLastPosition;

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private ArrayList<MonitorInfo> playDevices;//who playing or should to playing
    private StringBuilder nickName;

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
            if (controlBarView == 20) {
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
            } else if (controlBarView == 40) {
                ircutLayoutLand.setVisibility(View.VISIBLE);
            } else if (controlBarView == 50) {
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
            if (isInitMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.HEX) {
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

            handler.sendEmptyMessage(14000);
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
            handler.sendEmptyMessage(14000);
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
            if (controlBarView == 20) {
                modeLLayoutLand.setVisibility(View.GONE);
                shakeHeadLayout.setVisibility(View.GONE);
            } else if (controlBarView == 40) {
                ircutLayoutLand.setVisibility(View.GONE);
            } else if (controlBarView == 50) {
                ptzLayoutLand.setVisibility(View.GONE);
            } else {
                qualityLLayoutLand.setVisibility(View.GONE);
            }

            if (isInitMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.HEX) {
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

            handler.sendEmptyMessage(14000);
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
            handler.sendEmptyMessage(14000);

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
                if (controlBarView == 20) {
                    modeLLayoutLand.setVisibility(View.GONE);
                    shakeHeadLayout.setVisibility(View.GONE);
                } else if (controlBarView == 40) {
                    ircutLayoutLand.setVisibility(View.GONE);
                } else if (controlBarView == 50) {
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
                if (controlBarView == 20) {
                    if (curDeviceInfo.getChannelSize() > 1) {
                        modeLLayoutLand.setVisibility(View.VISIBLE);
                    } else {
                        if (curDeviceInfo.isShakingHead) {
                            shakeHeadLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (controlBarView == 40) {
                    ircutLayoutLand.setVisibility(View.VISIBLE);
                } else if (controlBarView == 50) {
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

        // Any mode other than FOUR and NINE, including ONE or a null isInitMode, builds the
        // 16-cell grid.
        if (isInitMode == ChannelType.FOUR) {

            initMonitor();
            temp = new ArrayList<>(4);
        } else if (isInitMode == ChannelType.NINE) {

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
                    monitorView.setViewVisibility(16000, View.VISIBLE, deviceInfo.getPosition());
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
        if (isInitMode == ChannelType.FOUR) {


            /** pageIndicatorView */
            indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);


            // One playing channel gets the single view even in four-cell mode. The page index
            // above is channelCurSelected / 4, so selection 5 with 8 cells is page 1 of 2.
            if (temp.size() == 1)
                viewOneChannel();
            else
                viewFourChannel();
        } else if (isInitMode == ChannelType.NINE) {


            /** pageIndicatorView */
            indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);

            if (temp.size() == 1)
                viewOneChannelbyInitMode();
            else
                viewNineChannel();
        } else if (isInitMode == ChannelType.HEX) {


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
            handler.sendEmptyMessage(280);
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

        isInitMode = ChannelType.NINE;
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
        isInitMode = ChannelType.HEX;
        channelType = ChannelType.HEX;
        modeChange(ChannelType.HEX);
    }
}
