package com.velleno.rasa.activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.ChannelVO;
import com.velleno.rasa.view.calendar.CalendarView;
import java.util.ArrayList;
import java.util.List;

public class FourWayPreviewActivity extends BaseActivity implements IAVListener, View.OnClickListener {
    private ChannelType channelType;
    private MonitorView monitorView;
    private TextView lowQuality, midQuality, highQuality, lowQualityLand, midQualityLand, highQualityLand;
    private static final String QUALITY_MIN = Integer.toString(5);

    private CheckBox ptz_auto, ptz_cruise, ptz_focus, ptz_watch, ptz_zoom;
    private CheckBox land_ptz_auto, land_ptz_cruise, land_ptz_focus, land_ptz_watch, land_ptz_zoom;

    private DeviceInfo ptzDev;
    private IRCUT ircut;

    private String preIrcutMode;

    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private MonitorInfo curSelectedMonitor;
    private int channelCurSelected = 0;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> closeLists;
    private ArrayList<MonitorInfo> openLists;

    private int ptzSpeedCgi;
    private long lastClickTime = 0;

    private Handler handler;
    private PopupWindow window;
    /* 录播日历相关 */
    private int currentYear = 0, currentMonth = 0, currentDay = 0;
    private CalendarView calendarView;
    private TextView currentTimeText;
    private long startTimeByMills = 0, endTimeByMills = 0;

    private String myYear, myMonth, myDay, myHour = "00", myMinute = "00";
    private String selectTime, currentDate;

    private int mLastPosition;
    private ChannelType isInitMode;

    /**
     * 翻页的时候用
     */
    private void curChannelStreamByOnes() {
        if (isInitMode == ChannelType.FOUR) {
            // One page holds four slots. For example, with channelCurSelected 5 the page is index
            // 1, so slots 4 to 7 are covered. The end is capped at devices.size(), so with 6
            // devices only slots 4 and 5 are visited. ONE mode matches no branch, so only the
            // quality labels are refreshed.
            int index = channelCurSelected / 4;
            int count = (index + 1) * 4 > devices.size() ? devices.size() : (index + 1) * 4;

            nextDecices.clear();

            for (int i = index * 4; i < count; i++) {
                // Slots with an empty did are skipped, so they are never opened and never kept in
                // playDevices.
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }

            openLists.clear();
            closeLists.clear();

            // Only the difference between the old and new page is acted on. Monitors on both pages
            // keep streaming and are neither closed nor reopened. Membership relies on
            // MonitorInfo.equals.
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

            // Old streams are closed before new ones are opened. playDevices is updated only after
            // each call, so it always names what was last opened or closed.
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        } else if (isInitMode == ChannelType.NINE) {
            // Same paging as the four-way split with nine slots per page. For example,
            // channelCurSelected 10 gives page 1, covering slots 9 to 17.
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

        } else if (isInitMode == ChannelType.HEX) {
            // Same paging with sixteen slots per page. For example, channelCurSelected 20 gives
            // page 1, covering slots 16 to 31.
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

        // Refreshes the highlighted quality button for the selected slot once the page has
        // settled.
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

            if (channelVOList.contains(channelVO)) {
                ChannelVO _channelVO = channelVOList.get(channelVOList.indexOf(channelVO));
                _channelVO.channels.add(Integer.valueOf(curChannel));
            } else {
                channelVOList.add(channelVO);
            }
        }

        for (ChannelVO vo : channelVOList) {
            String channel;
            // A single-channel device always uses channel "0", whatever its monitor channel is.
            if (vo.size > 1) {
                channel = getChannel(vo.channels, vo.size);
            } else {
                channel = "0";
            }

            // Mask devices are closed with one mask string. Other devices get one close call per
            // channel number.
            if (vo.isMask) {
                DevicesManage.getInstance().closeVideoStream(vo.did, channel);
            } else {
                for (int e : vo.channels) {
                    DevicesManage.getInstance().closeVideoStream(vo.did, Integer.toString(e));
                }
            }
        }

        // Listeners are unregistered and frame data is dropped. This makes the capture button,
        // which requires m_yuvDatas, refuse a closed slot.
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
            item.isOffLine = false;
            // Views 16000 and 19000 are hidden and the title is cleared for each closed slot,
            // matching the 16000 view that startAutoPlayByFling shows.
            monitorView.setViewVisibility(16000, View.GONE, position);
            monitorView.setViewVisibility(19000, View.GONE, position);
            monitorView.setTextTitle(position, "");
        }


        // Pauses the calling thread 100 ms before returning. When paging, any start of new streams
        // therefore follows the close by at least that long.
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
            monitorView.setViewVisibility(16000, View.VISIBLE, position);
        }
    }
    private void reQueryQualityByFling(){

        // channelCurSelected must be a valid index into devices. Nothing changes unless that slot
        // is playing.
        if (devices.get(channelCurSelected).isPlaying()){
            resetImageQuality(devices.get(channelCurSelected).getQuality());
        }

    }
    private void resetImageQuality(int quality) {
        int selectColor = ContextCompat.getColor(this, R.color.colorPrimary);
        // Values 0 to 5 highlight the middle button and 6 highlights the high button. Any other
        // value leaves all six labels unchanged. Portrait and landscape labels are always set
        // together.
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
     * Builds "mask" followed by one digit per channel from 0 to size-1: 1 if listed, else 0. For
     * example, channels [0, 2] with size 4 give "mask1010". Channel numbers at or above size are
     * ignored. The capacity of size + 4 makes room for the prefix.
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
        // Every stream opened here uses quality "5". This is the same value the low-quality button
        // checks and sets.
        DevicesManage.getInstance().openVideoStream(did, channel, QUALITY_MIN, null);
    }

    public static final boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving too soon after the previous one are dropped before any case runs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.bt_next_play: {
                // A day must be picked and must be one of the days the calendar marks in nDayBits.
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

                // selectTime must contain ':'. For example, "08:30" gives hour "08" and minute
                // "30". Without a colon, substring(0, -1) throws.
                myHour = selectTime.substring(0, selectTime.indexOf(":"));
                myHour = "" + myHour;
                myMinute = selectTime.substring(selectTime.indexOf(":") + 1);
                myMinute = "" + myMinute;

                getRecordData(myYear, myMonth, myDay);

                if (window != null) {
                    window.dismiss();
                    window = null;
                }
                // Zero-padded to four, two and two digits, so month 3 becomes "03".
                currentDate = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                handler.sendEmptyMessage(270);
            }
            break;

            case R.id.bt_next_play_cancel: {
                if (window != null) {
                    window.dismiss();
                    window = null;
                }
            }
            break;

            case R.id.tv_liveview: {
                // Re-selecting the tab that is already shown does nothing.
                if (mLastPosition == 0) return;
                switchItem(0);
            }
            break;
            case R.id.tv_playback: {
                if (mLastPosition == 1) return;
                switchItem(1);
            }
            break;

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

            // The empty portrait block falls through into the landscape case, so both buttons
            // behave alike. The same pattern is used for the other IR-cut and high-quality pairs.
            case R.id.tv_ircut_normal: {
            }

            case R.id.land_tv_ircut_normal: {
                // The previous mode is saved before it is overwritten.
                preIrcutMode = ircut.Mode;
                ircut.Mode = "passivity";
                // Index 0 is passed for "passivity", 2 for "intelligent" and 1 for "color". The
                // index order differs from the button order.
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
            case R.id.land_tv_quality_high: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;
                // Returns early when the monitor is already at 6, so no request is repeated. Only
                // this case calls resetImageQuality directly before the request.
                if (curSelectedMonitor.getQuality() == 6) return;
                resetImageQuality(6);
                keepOnlyHigh();
                setImageQuality(6);
                handler.sendEmptyMessage(130);
            }
            break;

            case R.id.iv_show_fullScreen: {
                //全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                landscapeScreen();
            }
            break;

            case R.id.iv_next_year: {
                String mYear = calendarView.setNextViewYearItem();
                handler.sendEmptyMessage(270);
                currentTimeText.setText(mYear);
            }
            break;
            case R.id.iv_previous_year: {
                String mYear = calendarView.setPrevViewYearItem();
                handler.sendEmptyMessage(270);
                currentTimeText.setText(mYear);
            }
            break;

            case R.id.iv_next_month: {
                String mMonth = calendarView.setNextViewMonthItem();
                handler.sendEmptyMessage(270);
                currentTimeText.setText(mMonth);
            }
            break;
            case R.id.iv_previous_month: {
                String mMonth = calendarView.setPrevViewMonthItem();
                handler.sendEmptyMessage(270);
                currentTimeText.setText(mMonth);
            }
            break;

            case R.id.tv_quality_mid:
            case R.id.land_tv_quality_mid: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;

                // Mid uses quality 1 and low uses 5. Each returns early if the monitor already has
                // that value.
                if (curSelectedMonitor.getQuality() == 1) return;

                setImageQuality(1);
                handler.sendEmptyMessage(130);
            }
            break;
            case R.id.tv_quality_low:
            case R.id.land_tv_quality_low: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;
                if (curSelectedMonitor.getQuality() == 5) return;
                setImageQuality(5);
                handler.sendEmptyMessage(130);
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
            // default sits in the middle of the switch. Java matches case labels regardless of
            // their position, so the cases below it still run.
            default:
                break;
            case R.id.ptz_focus: {
                // A selected PTZ button always sends 4, whichever button it is. An unselected one
                // sends its own code. The landscape buttons follow the same rule through
                // ptzControlLand.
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
            case R.id.land_iv_watch_start: {
                // Any pending 140 message is removed before 130 is sent.
                handler.removeMessages(140);
                handler.sendEmptyMessage(130);
                // The command text is a request line, a blank line, then the body "Param1=1".
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /" + "PTZ/1/Watch/StartWatch" + " HTTP/1.1\r\n" + "\r\n" + "Param1=" + 1 + "", "");
            }
            break;
            case R.id.iv_watch_stop:
            case R.id.land_iv_watch_stop: {
                handler.removeMessages(140);
                handler.sendEmptyMessage(130);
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
                handler.removeMessages(140);
                handler.sendEmptyMessage(130);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /" + "PTZ/1/Cruise/StartCruise" + " HTTP/1.1\r\n" + "\r\n" + "Param1=" + 1 + "", "");
            }
            break;
            case R.id.iv_cruise_stop:
            case R.id.land_iv_cruise_stop: {
                handler.removeMessages(140);
                handler.sendEmptyMessage(130);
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

            case R.id.land_iv_ptz: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;
                resetPTZControl();
                // If the device is not found, ptzSpeedCgi keeps its previous value.
                ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                if (ptzDev != null) {
                    ptzSpeedCgi = ptzDev.ptzSpeed;
                }
            }
            break;
            // Only the status check runs here, and nothing else follows.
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
            case R.id.land_iv_record: {
                if (!checkCurrentItemStatus(channelCurSelected))
                    return;

                // Adds a 3000 ms guard on top of the double-click check. lastClickTime advances
                // only when a recording call goes through, so rapid taps do not extend the wait.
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
     * The page sizes used in curChannelStreamByOnes are 4 for FOUR, 9 for NINE and 16 for HEX. ONE
     * has no paging branch.
     */
    private enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX;
    }
}
