package com.velleno.rasa.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

public class FourWayPreviewActivity extends BaseActivity implements IAVListener, View.OnClickListener {

    /**
     * Grid layouts of 1, 4, 9 and 16 tiles.
     */
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;

    private ViewGroup decorViewGroup;
    private View statusBarView;
    private MonitorView monitorView;
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>();//当前页面投屏设备列表
    private ArrayList<MonitorInfo> totalDevices;//播放设备总列表
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();
    /**
     * Always a multiple of 4 after initMonitor; 4 when nothing is selected.
     */
    private int channelTotal = 4;//总通道数
    private int channelCurSelected = 0;//当前选中通道
    private int channelOldSelected = 0;//之前选中通道
    /**
     * Index in devices of the channel whose audio stream is open.
     */
    private int channelSupportAudio = 0;//支持语音通道
    private LinearLayout monitorContent;
    private MonitorInfo curSelectedMonitor;
    private boolean isChannelChange = false;
    private boolean isSupportAudio = false;
    private boolean isReopen = false;
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private ArrayList<MonitorInfo> nextDecices;
    private ImageView mImgOne, mImgOneLand;
    private ImageView mImgFour, mImgFourLand;
    private ImageView mImgNine, mImgNineLand;
    private ImageView mImgHex, mImgHexLand;
    private PageIndicatorsView indicatorsView, indicatorsViewLand;
    private SharedPreferences session;
    private ChannelType channelType;
    /**
     * Layout the grid was built with; initMonitor always sets FOUR.
     */
    private ChannelType isInitMode;//初始模式
    private boolean isRecording = false;
    private GestureDetector gestureDetector;
    private int ptzSpeedCgi;

    private void initViewFragments() {
        // 初始化两个fragment
        liveChooseFragment = new LiveChooseFragment();
        playBackChooseFragment = new PlayBackChooseFragment();
    }

    /**
     * From KitKat on, the status bar is made translucent and a coloured view of status-bar height
     * is laid over it at the top of the decor view. Each call adds another such view.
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
            // Rounds the count up to a whole number of four-tile pages, e.g. 5 selected devices
            // give (1 + 1) * 4 = 8 and 8 give exactly 8. Every later page calculation divides by
            // this value.
            channelTotal = (totalChannel / 4 + (totalChannel % 4 == 0 ? 0 : 1)) * 4;
            devices.addAll(selectedDevices);
            for (int k = totalChannel; k < channelTotal; k++) {
                devices.add(new MonitorInfo("", -1, "", k));
            }
        }
        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        // Monitors are attached only when exactly one was created per entry. totalDevices can be
        // shorter than the padded list, so it gets only its first siz monitors.
        if (monitors.size() == devices.size()) {
            int siz = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
                if (i < siz) totalDevices.get(i).monitor = monitors.get(i);
            }
        }
        //触摸监听器
        touchOperateListener(monitors);
        // After a rebuild the initial layout is always the four-way grid. modeChange runs only if
        // the icons show another layout.
        isInitMode = ChannelType.FOUR;
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
    }

    //布局视图变化
    private void modeChange(ChannelType type) {
        // Marks the chosen layout with its "_stay" icon in both the regular and the Land icon sets
        // and resets the other three.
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
     * Zoom is turned off on every tile, so touches go to the selection logic and the gesture
     * detector.
     */
    private void touchOperateListener(List<Monitor> monitors) {
        for (final Monitor monitor : monitors) {
            monitor.support_zoom = false;//禁用Monitor缩放功能
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While recording, touches are consumed without changing the selection, so
                    // neither the channel nor the audio can switch.
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return true;
                    }
                    channelOldSelected = channelCurSelected;
                    // The channel index is the view id minus 14000, so each monitor view's id must
                    // be 14000 plus its position in devices; any other id makes devices.get throw
                    // or pick the wrong entry.
                    channelCurSelected = v.getId() - 14000;
                    // Marks a real selection change so that cutMonitor moves the audio stream to
                    // the new channel.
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
        // Quality is requested again only for a channel that is playing.
        if (curSelectedMonitor.isPlaying()) {
            resetImageQuality(curSelectedMonitor.getQuality());
        }
    }

    private final boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        // Any non-zero m_rate swallows the whole fling, so no PTZ command and no page change
        // happen.
        if (curSelectedMonitor.monitor.glRenderer.m_rate != 0.0f)
            return true;

        float x = (e2.getX() - e1.getX());
        // On a PTZ-capable device a fling becomes a pan/tilt command instead of a page change. The
        // gate is 20 and the larger axis wins, so at most one command is sent; equal magnitudes
        // send none. The mapping is mirrored: dx = 50, dy = 10 sends "left".
        if (curSelectedMonitor.monitor.isPTZCap) {
            float y = (e2.getY() - e1.getY());
            float flingGate = 20;
            float tmpX = x > 0 ? x : -x;
            float tmpY = y > 0 ? y : -y;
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


        // The 20 threshold matches the PTZ gate. Argument 0 moves back and 1 moves forward; a
        // right swipe goes back.
        if (x > 20) { //from left to right
            if (channelType == ChannelType.ONE) {
                // In single view, the layout the grid was built with decides how neighbouring
                // streams are handled.
                if (isInitMode == ChannelType.FOUR) {
                    doSingleResult(0);
                    return true;
                } else {
                    doSingleResultByInitMode(0);
                    return true;
                }
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(0);
                return true;
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(0);
                return true;
            } else {//hex
                // The hex branch falls through to the final return true.
                doMoreResultByHex(0);
            }

        } else if (x < -20) {  //from right to left
            if (channelType == ChannelType.ONE) {
                if (isInitMode == ChannelType.FOUR) {
                    doSingleResult(1);
                    return true;
                } else {
                    doSingleResultByInitMode(1);
                    return true;
                }
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(1);
                return true;
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(1);
                return true;
            } else {//hex
                doMoreResultByHex(1);
            }
        }
        return true;
    }

    /**
     * 一分屏滑动（初始模式为九或十六分屏）
     */
    private void doSingleResultByInitMode(int channel) {

        if (channel == 0) {
            // The index is clamped at both ends and the method returns without redrawing, so a
            // fling past the first or last channel does nothing.
            channelCurSelected = channelCurSelected - 1;
            if (channelCurSelected < 0) {
                channelCurSelected = 0;
                return;
            }
            if (isInitMode == ChannelType.NINE) {
                // Streams are re-evaluated only when there is more than one nine-tile page.
                if (devices.size() > 9) curChannelStreamByOnes();
                viewOneChannelbyInitMode();
            } else if (isInitMode == ChannelType.HEX) {
                if (devices.size() > 16) curChannelStreamByOnes();
                viewOneChannelbyInitMode();
            }

        } else if (channel == 1) {
            channelCurSelected = channelCurSelected + 1;
            if (channelCurSelected >= channelTotal) {
                channelCurSelected = channelTotal - 1;
                return;
            }
            if (isInitMode == ChannelType.NINE) {
                if (devices.size() > 9) curChannelStreamByOnes();
                viewOneChannelbyInitMode();
            } else if (isInitMode == ChannelType.HEX) {
                if (devices.size() > 16) curChannelStreamByOnes();
                viewOneChannelbyInitMode();
            }

        }
    }

    private void viewOneChannelbyInitMode() {
        // Icons are updated only when the layout actually changes.
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        //处理播放视频和语音监听开启和关闭
        cutMonitorByInitMode(channelCurSelected);

        if (isInitMode == ChannelType.NINE) {

            monitorView.viewSingleByNine(channelCurSelected, channelTotal);

        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal);
        }

        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    private void doMoreResultByNine(int channel) {

        // Page of the selected tile, e.g. index 12 is on page 1 of a nine-tile grid.
        int pageNo = channelCurSelected / 9;
        if (channel == 0) {

            pageNo = pageNo - 1;
            if (pageNo < 0) return;
            // Moves by a whole page, so the selection keeps its position within the page, e.g. 12
            // becomes 3.
            channelCurSelected = channelCurSelected - 9;
            viewNineChannel();
            if (devices.size() > 9) {
                curChannelStreamByOnes(9);
            }

        } else if (channel == 1) {
            pageNo = pageNo + 1;
            // channelTotal / 9 rounds down. With 12 channels it gives 1, so a forward fling from
            // page 0 returns without moving; with 20 it allows pages 0 and 1.
            if (pageNo >= channelTotal / 9) return;
            channelCurSelected = channelCurSelected + 9;
            viewNineChannel();
            //大于一次视频开打视频路数，则动态更新
            if (devices.size() > 9) {
                curChannelStreamByOnes(9);
            }
        }
    }

    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        //处理播放视频和语音监听开启和关闭
        cutMonitorByInitMode(channelCurSelected);

        monitorView.viewMoreByNine(channelCurSelected, channelTotal, isReopen);

        // Indicator pages count nine tiles each, e.g. index 12 of 20 shows page 1 of 2.
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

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

    private void doMoreResultByHex(int channel) {

        int pageNo = channelCurSelected / 16;
        if (channel == 0) {

            pageNo = pageNo - 1;
            if (pageNo < 0) return;
            channelCurSelected = channelCurSelected - 16;
            viewHexChannel();
            if (devices.size() > 16) {
                curChannelStreamByOnes(16);
            }

        } else if (channel == 1) {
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
     * The PTZ command targets the selected channel. Padding entries have an empty did and send
     * nothing.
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
        // Preferences are loaded lazily on the first PTZ command.
        if (session == null) {
            session = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // A non-zero ptzSpeedCgi overrides the stored "ptz_speed" preference, which defaults to 9.
        DevicesManage.getInstance().ptzNormal(devId, Integer.toString(monitorInfo.getChannel()), ptzCtrl,
                String.valueOf(ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi), "500", null);
    }

    /**
     * 一分屏滑动
     */
    private void doSingleResult(int channel) {

        if (channel == 0) {
            channelCurSelected = channelCurSelected - 1;
            if (channelCurSelected < 0) {
                channelCurSelected = 0;
                return;
            }
            // In the four-way initial mode, streams are switched before the single view is
            // redrawn.
            curChannelStreamByOnes();
            viewOneChannel();
        } else if (channel == 1) {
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
    private void doMoreResult(int channel) {
        int pageNo = channelCurSelected / 4;
        if (channel == 0) {
            pageNo = pageNo - 1;
            if (pageNo < 0) return;
            channelCurSelected = channelCurSelected - 4;
            viewFourChannel();
            // Unlike the nine and hex paths, streams are re-evaluated on every page change
            // regardless of the device count.
            curChannelStreamByOnes(4);

        } else if (channel == 1) {
            pageNo = pageNo + 1;
            if (pageNo >= channelTotal / 4) return;
            channelCurSelected = channelCurSelected + 4;
            viewFourChannel();
            curChannelStreamByOnes(4);
        }
    }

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

    private void viewOneChannel() {
        // The layout is set unconditionally here, and the icons are updated after the single view
        // is drawn.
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
     * Audio follows the selection only when audio is supported and the channel actually changed.
     * The old channel's audio is closed first, then the new one is opened and its index recorded.
     * The change flag is always cleared.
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
        // isInitMode is none of the three layouts, no streams change. playDevices, nextDecices,
        // openLists and closeLists must be non-null before this runs.
        if (isInitMode == ChannelType.NINE) {//九宫格
            int pageNo = channelCurSelected / defaultNum;
            int size = devices.size();
            int end = (pageNo + 1) * defaultNum > size ? size : (pageNo + 1) * defaultNum;
            int start = pageNo * defaultNum;
            nextDecices.clear();
            for (int i = start; i < end; i++) {
                // Entries with an empty did are padding and never get a stream.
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

            // Streams are closed before new ones are opened, and playDevices is kept equal to the
            // set actually started.
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        } else if (isInitMode == ChannelType.FOUR) {//四宫格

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
        } else if (isInitMode == ChannelType.HEX) {//十六宫格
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
        // Quality is re-queried after every stream update, even when nothing was opened or closed.
        reQueryQualityByFling();
    }
}
