package com.velleno.rasa.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.view.ChannelVO;
import com.velleno.rasa.view.PageIndicatorsView;
import com.velleno.rasa.view.WheelView;
import com.velleno.rasa.view.calendar.CalendarView;
import com.velleno.rasa.view.calendar.UpdateCalendarInterface;
import com.velleno.rasa.view.viewinterface.OnWheelChangedListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

/**
 * Preview screen that lays out live channels in grids of 4, 9 or 16 windows, switches between
 * portrait and landscape, and hosts a date and time popup for playback.
 */
public class FourWayPreviewActivity extends BaseActivity implements IAVListener, View.OnClickListener {

    /**monitor view*/
    private MonitorView monitorView;
    private LinearLayout monitorContent;

    /**
     * Grid model: the selected devices first, then empty placeholders up to channelTotal, so its
     * size always equals the number of windows.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    /**
     * Only selectedDevices is initialised here; playDevices must be assigned before
     * startAutoPlayByHidden, which clears it.
     */
    private ArrayList<MonitorInfo> playDevices, selectedDevices = new ArrayList<>();
    private ArrayList<MonitorInfo> totalDevices;

    private int channelCurSelected = 0, hiddenSelected = 0;
    private ChannelType channelType, isInitMode;

    private MonitorInfo curSelectedMonitor;
    /**
     * After a grid is built this is a whole multiple of the grid size (9 or 16 in the builders
     * shown).
     */
    private int channelTotal = 4;
    private boolean isSupportAudio = false;
    private boolean isSupportPTZ = false;
    private boolean fullScreen    = false;
    private Timer mTimer;
    private boolean isFirst;
    private boolean isDefaultLiveVoice;

    private Handler handler;
    private int mLastPosition;
    /**
     * 20 means no landscape panel is open; 40 maps to the IR-cut panel, 50 to the PTZ panel, and
     * any other value to the quality panel.
     */
    private int controlBarView = 20;
    private ViewGroup decorViewGroup;
    private View statusBarView;
    private PageIndicatorsView indicatorsView;

    private RelativeLayout mHeaderBar;
    private FrameLayout mModeBar;
    private RelativeLayout mChooseBar;
    private ImageView showFullScreen;
    private ImageView backScreenLand;
    private LinearLayout mLandControlBar;
    private LinearLayout ircutLayoutLand;
    private LinearLayout ptzLayoutLand;
    private LinearLayout qualityLLayoutLand;
    private TextView mTitle;

    private RelativeLayout mPlaybackBar;
    private RelativeLayout mPlaybackBarLand;
    private TextView mPlaybackTime;
    private ImageView mImgPlayBackSoundLand;
    private LinearLayout mllPlay;
    private LinearLayout mllPlayLand;

    private RelativeLayout showPtz;
    private LinearLayout layoutPtzZoom;
    private LinearLayout layoutPtzFocus;
    private LinearLayout layoutPtzWatch;
    private LinearLayout layoutPtzCruise;
    private CheckBox ptz_zoom;
    private CheckBox ptz_focus;
    private CheckBox ptz_watch;
    private CheckBox ptz_cruise;

    private RelativeLayout land_showPtz;
    private LinearLayout land_layoutPtzZoom;
    private LinearLayout land_layoutPtzFocus;
    private LinearLayout land_layoutPtzWatch;
    private LinearLayout land_layoutPtzCruise;
    private CheckBox land_ptz_zoom;
    private CheckBox land_ptz_focus;
    private CheckBox land_ptz_watch;
    private CheckBox land_ptz_cruise;

    /**switch to landscape screen*/
    private void landscapeScreen() {
        int lastPosition = mLastPosition;
        if (lastPosition == 0) {
            fullScreen = true;
            MyApplication.showOrHideFullScreen(this, true);
            // Removing the status bar view here and adding it back in portraitScreen must
            // alternate, because adding a view that already has a parent throws.
            if (null != decorViewGroup) {
                decorViewGroup.removeView(statusBarView);
            }
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.VISIBLE);
            if (controlBarView != 20) {
                if (controlBarView == 40) {
                    ircutLayoutLand.setVisibility(View.VISIBLE);
                } else if (controlBarView == 50) {
                    ptzLayoutLand.setVisibility(View.VISIBLE);
                } else {
                    qualityLLayoutLand.setVisibility(View.VISIBLE);
                }
            }
            if (isInitMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }
            // Each PTZ sub-panel open in portrait is reopened in the landscape layout, and its
            // selected state is carried over.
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
            handler.sendEmptyMessage(14000);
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
            handler.sendEmptyMessage(14000);
        }
    }

    /**switch to portrait screen*/
    private void portraitScreen() {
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
            if (controlBarView != 20) {
                if (controlBarView == 40) {
                    ircutLayoutLand.setVisibility(View.GONE);
                } else if (controlBarView == 50) {
                    ptzLayoutLand.setVisibility(View.GONE);
                } else {
                    qualityLLayoutLand.setVisibility(View.GONE);
                }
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
            handler.sendEmptyMessage(14000);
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
            handler.sendEmptyMessage(14000);
        }
    }

    /**
     * check if need play preview
     */
    private void checkIsAutoPlay() {
        // Runs only when live views were queued. The device-management flag picks the start path
        // and is always reset afterwards, so it affects only one start.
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
        // hiddenSelected is used once and reset, so a later start falls back to window 0.
        channelCurSelected = hiddenSelected;
        hiddenSelected = 0;
        // All lists are emptied first because the grid builders append to devices; leftover
        // entries would shift every window index.
        selectedDevices.clear();
        playDevices.clear();
        totalDevices.clear();
        devices.clear();
        getSelectedDevices(channelList);

        // Must be filled before the grid is built, since the builders give totalDevices their
        // monitors by index.
        totalDevices.addAll(selectedDevices);
        FList.getInstance().clearLiveViews();
        ArrayList<MonitorInfo> alist;
        if (isInitMode == ChannelType.FOUR) {
            initMonitor();
            alist = new ArrayList<MonitorInfo>(4);
        } else if (isInitMode == ChannelType.NINE) {
            initMonitorNine();
            alist = new ArrayList<MonitorInfo>(9);
        } else {
            initMonitorHex();
            alist = new ArrayList<MonitorInfo>(16);
        }
        // A remembered index past the end of the grid falls back to the last selected device.
        if (channelCurSelected > devices.size() - 1) {
            channelCurSelected = selectedDevices.size() - 1;
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        // Only entries already marked playing that have a monitor and a non-empty DID are
        // registered and queued to open.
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
                monitorView.setViewVisibility(16000, 0, mInfo1.getPosition());
                DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
                alist.add(mInfo1);
            }
        }
        // Channels are merged into one ChannelVO per device, relying on ChannelVO's equals for
        // contains and indexOf.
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
                // Single-channel devices always use channel "0"; multi-channel devices get the
                // string built by getChannel.
                if (temp.size > 1) {
                    channel = getChannel(temp.channels, temp.size);
                }
                // Masked devices open one stream carrying the combined channel string; other
                // devices open one stream per channel.
                if (temp.isMask) {
                    openVideoStream(temp.did, channel);
                } else {
                    for (int temp2 : temp.channels) {
                        openVideoStream(temp.did, Integer.toString(temp2));
                    }
                }
            }
            // Entries are marked playing and recorded only after their streams were requested.
            for (MonitorInfo mInfo : alist) {
                playDevices.add(mInfo);
                mInfo.setPlaying(true);
            }
        }
        if (isInitMode == ChannelType.FOUR) {
            // Page index is selected / 4 and page count is total / 4; for example, window 5 of 8
            // is page 1 of 2.
            indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
            // Exactly one playing entry uses the single view; zero or several use the full grid.
            if (alist.size() == 1) {
                viewOneChannel();
            } else {
                viewFourChannel();
            }
        } else if (isInitMode == ChannelType.NINE) {
            indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
            if (alist.size() == 1) {
                viewOneChannelbyInitMode();
            } else {
                viewNineChannel();
            }
        } else if (isInitMode == ChannelType.HEX) {
            indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
            if (alist.size() == 1) {
                viewOneChannelbyInitMode();
            } else {
                viewHexChannel();
            }
        }
        // The timer is created once and reused on later starts: first run after 1000 ms, then
        // every 1500 ms.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
        }
        if (isDefaultLiveVoice) {
            handler.sendEmptyMessage(280);
        }
        isSupportAudio = true;
        // Audio is opened only for the currently selected window.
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
            // Rounds the device count up to whole pages of 9; for example, 10 devices give 18
            // windows and 9 give 9.
            channelTotal = (size / 9 + (size % 9 == 0 ? 0 : 1)) * 9;
            devices.addAll(selectedDevices);
            // Pads with placeholders at positions size through channelTotal - 1.
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", 0, "", i));
                }
            }
        }
        List<Monitor> monitorList = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        // Monitors are assigned only when the view returned exactly one per entry; otherwise
        // entries keep their old monitors.
        if (monitorList.size() == devices.size()) {
            for (int k = 0; k < channelTotal; k++) {
                devices.get(k).monitor = monitorList.get(k);
            }
            // totalDevices holds the selected devices in the same order as the front of devices,
            // so index j names the same window.
            for (int j = 0, len = totalDevices.size(); j < len; j++) {
                totalDevices.get(j).monitor = monitorList.get(j);
            }
        }
        touchOperateListener(monitorList);
        // Both fields change together; the orientation switches branch on isInitMode.
        isInitMode = channelType = ChannelType.NINE;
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
            // Rounds up to whole pages of 16; for example, 17 devices give 32 windows.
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
        isInitMode = channelType = ChannelType.HEX;
        modeChange(ChannelType.HEX);
    }

    private void initCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get the calendar month.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
        // Zero-padded to four, two and two digits so the title has a fixed width.
        currentDate = String.format("%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The stored time is ten minutes before now. For minutes below 10 an hour is borrowed:
        // 14:05 becomes minute 65, so the result is "13" and "55".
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
        // A null or empty channel defaults to "all".
        if (TextUtils.isEmpty(playBackChannel)) {
            playBackChannel = "all";
        }
    }

    /**
     * notify the handler to load record data
     * @param startTime
     * @param endTime
     */
    private void getRecordData(String startTime, String endTime, String playBackChannel) {
        handler.sendEmptyMessage(220);
    }

    /**
     * Returns a string of channel digits with '1' only at index num; for example, num 2 and
     * channel 4 give "0010". A num outside 0..channel-1 gives all zeros.
     */
    private static final String makeNeedQueryChannel(int num, int channel) {
        // The int constructor only sets the capacity; the builder starts empty.
        StringBuilder sb = new StringBuilder(channel);
        for (int i = 0; i < channel; i++) {
            if (i == num) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    private void showPopCalendar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_remote_playback, null);
        initCalendarView(view);
        window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // As an ARGB int, -1 is opaque white.
        ColorDrawable dw = new ColorDrawable(-1);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The field is cleared on dismiss, so it is non-null only while the popup is
                // showing.
                window = null;
            }
        });
        isFirst = true;
    }

    private CalendarView calendarView;
    private TextView currentTimeText;
    private TextView time_select_date;
    private PopupWindow window;

    private UpdateCalendarInterface updateCalendarInterface;

    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;

    private String currentDate;
    private String playBackChannel;
    private int hour;
    private int minute;
    private String selectTime;
    private String myHour = "00";
    private String myMinute = "00";

    private void initCalendarView(View view) {
        currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
        calendarView = (CalendarView) view.findViewById(R.id.calendarview);

        setCalendarUpListeners(view);
        // The time is reset to 00:00 before the wheels are built, so every popup opens at midnight
        // and not at the last pick.
        hour = 0;
        minute = 0;
        initTimePickerData(view);
    }

    private void initTimePickerData(View view) {
        time_select_date = (TextView) view.findViewById(R.id.time_select_date);
        selectTime = PowerDateUtils.getDateStr(hour, minute);
        time_select_date.setText(selectTime);
        WheelView hours = (WheelView) view.findViewById(R.id.hour);
        // Hours run from 0 to 23; with cyclic on, scrolling past 23 wraps to 0.
        hours.setAdapter(new NumericWheelAdapter(0, 23));
        hours.setCyclic(true);
        hours.setLabel(getText(R.string.dev_timing_hour).toString());
        hours.setCurrentItem(hour);
        hours.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Each wheel change rebuilds the label text from both fields, so the shown time
                // always matches hour and minute.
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
     * define preview mode
     */
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }
}
