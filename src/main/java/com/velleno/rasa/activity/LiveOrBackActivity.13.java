package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.WheelView;
import com.velleno.rasa.view.calendar.CalendarView;
import com.velleno.rasa.view.calendar.UpdateCalendarInterface;
import com.velleno.rasa.view.viewinterface.OnWheelChangedListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Screen for live view and playback of a device's channels.
 */
public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {
    private Timer mTimer;
    private TextView mPlaybackTime;
    private int height;
    private TextView mTvSpeed;
    private PopupWindow chooseChannelWindow;
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> nextDecices;
    private Dialog exitDialog;
    private ArrayList<String> list = new ArrayList<>();
    public DeviceInfo curDeviceInfo;
    private UpdateCalendarInterface updateCalendarInterface;
    private int currentYear = 0;

    private PopupWindow window;
    private TextView currentTimeText;
    private CalendarView calendarView;
    private int currentMonth = 0;
    private int currentDay = 0;
    private boolean isFirst;

    private TextView time_select_date;
    private String selectTime;
    private int hour;
    private int minute;

    private ArrayList<MonitorInfo> closeLists;
    private ArrayList<MonitorInfo> openLists;
    private String playBackChannel;
    private ChannelType isInitMode;
    private int iPlayBackChannel;
    private TextView mTvchannel;
    private TextView playback_quality;
    private int playbackSpeed;
    private String myYear;
    private String myMonth;
    private String myDay;
    private int mediaCurState;
    private int mLastPosition;
    private BroadcastReceiver receiver;
    private String curPlaybackStream;
    public boolean isObsPlayback;
    private String obsDevID;
    private String obsDevChannel;
    private TextView choosePlayback;
    private TextView chooseLiveview;
    private View v_playback_line;
    private View v_live_line;
    private ImageView ivRightAlarm;
    private ImageView showFullScreen;
    private LinearLayout monitorContent;
    private ExpandableListView expandableListView;
    private ChannelyAdapter channelyAdapter;
    private List<String> groupInfos;
    private List<List<String>> childInfos;
    private float liveXYRatio;
    private Handler handler;

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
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


        WheelView house = (WheelView) popupView.findViewById(R.id.hour);
        // The wheel values start at 0, so the item index equals the hour and setCurrentItem(hour)
        // selects it directly.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0, 23);
        house.setAdapter(numericWheelAdapter1);
        // Cyclic wheels let 23 roll over to 0 and 59 roll over to 0.
        house.setCyclic(true);
        house.setLabel(getText(R.string.dev_timing_hour).toString());
        house.setCurrentItem(hour);
        house.addChangingListener(new OnWheelChangedListener() {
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
        house.TEXT_SIZE = (int)size;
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
                if (mediaCurState != 0) {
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
                LiveOrBackActivity.this.playbackSpeed = 1;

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
            if (ChannelType.FOUR == isInitMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, isInitMode, false);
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

        if (mediaCurState != 0) {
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

}
