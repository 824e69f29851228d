package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.calendar.CalendarView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class FourWayPreviewActivity extends BaseActivity implements IAVListener, View.OnClickListener{

    private RelativeLayout showPtz,land_showPtz;
    private ImageView mImgIrcut;
    private List<String> groupInfos;
    private List<List<String>> childInfos;
    private ExpandableListView expandableListView;
    private ChannelyAdapter channelyAdapter;
    private TextView currentTimeText;
    private CalendarView calendarView;
    private Timer mTimer;
    private TextView chooseLiveview,choosePlayback;
    private View v_live_line,v_playback_line;

    private TextView ircutNormal,ircutColor,ircutIntelli,ircutNormalLand,ircutColorLand,ircutIntelliLand;
    private LinearLayout layoutPtzZoom,layoutPtzFocus,layoutPtzWatch,layoutPtzCruise,land_layoutPtzZoom,land_layoutPtzFocus,land_layoutPtzWatch,land_layoutPtzCruise;
    //竖屏是谁被选中
    private CheckBox ptz_auto,ptz_zoom,ptz_focus,ptz_watch,ptz_cruise;
    private CheckBox land_ptz_auto,land_ptz_zoom,land_ptz_focus,land_ptz_watch,land_ptz_cruise;

    private BroadcastReceiver receiver;

    private MonitorInfo curSelectedMonitor;

    private ChannelType isInitMode;
    ///分割窗口，当前器件被选中位置
    private int channelCurSelected = 0;

    private boolean isPause;

    private boolean isRecording = false;

    private boolean isSupportPTZ = false;

    private IRCUT ircut = null;

    private Handler handler;

    private Dialog exitDialog;

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private int controlBarView = 20;

    // 当前时间计数
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;

    /**
     * This holds the last timestamp seen by updateMoreDataAVInfoDate and is used to drop repeated
     * callbacks.
     */
    private int in_iMsec;
    private int seekTimeCount;
    private long endTimeByMills = 0;
    private long middleTimeLong;
    private int mediaCurState;
    /**
     * This offset is in milliseconds and is added to the device time in seconds after that time is
     * converted to milliseconds.
     */
    private int m_timezoneOffset;


    private Calendar calendar;
    private ArrayList<MonitorInfo> totalDevices,nextDecices,openLists,closeLists,playDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private void initCurrentTitle(){
        // There is no zero padding, so month 3 shows as ".../3".
        String time = String.format("%d/%d",this.currentYear,this.currentMonth);
        currentTimeText.setText(time);
    }

    private void repeatLoadData(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        // The calendar is reset if it holds day bits left from an earlier search, or if either the
        // view or the counters point at a month other than the current one. Calendar.MONTH is
        // 0-based, hence the +1 above.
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

        // The day selection is cleared even when the calendar was not reset, so a fresh month
        // search never carries a chosen day over.
        currentDay = 0;
        initCurrentTitle();
        searchRecordMonth(currentYear, currentMonth);
    }

    private void initPopView(View view) {
        // The group and child lists are emptied before the adapter is built, so the adapter starts
        // from empty data. The first group is expanded as soon as the adapter is attached.
        groupInfos.clear();
        childInfos.clear();
        expandableListView = view.findViewById(R.id.ex_listview_channels);
        expandableListView.setGroupIndicator(null);
        channelyAdapter = new ChannelyAdapter(this);
        expandableListView.setAdapter(channelyAdapter);
        expandableListView.expandGroup(0);
    }

    /**
     * Only one of the two tabs is highlighted at a time. Each switch recolours both the text and
     * the underline.
     */
    private void showLive(){
        // 直播颜色变红色
        LiveChangeRed();
        // 回放颜色变灰色
        playBackChangeGray();
    }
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

        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("APPLICATION_FRONT");
        // receiver must already be assigned here. Registering twice without unregistering leaks
        // the first registration.
        registerReceiver(receiver, filter);
    }



    @Override
    public void onDestroy() {
        // receiver stays null if it was never created. Unregistering only a non-null one avoids
        // the exception thrown for an unknown receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Queued messages are cleared before the lists are nulled, so a late handler message
        // cannot run against a finished activity.
        handler.removeCallbacksAndMessages(null);

        if (playDevices != null && playDevices.size() > 0) {
            // Streams are closed only if something is playing. The four-way layout has its own
            // close path, and every other split uses the mode-aware one.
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
        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        super.onDestroy();
    }

    @Override
    public void updateMoreDataAVInfoDate(String s, int i, int p2PStart_milliSeconds, byte b) {
        // Progress is only tracked while mediaCurState is 1. Callbacks in any other state are
        // ignored.
        if (mediaCurState == 1) {
            // Repeated callbacks carrying the same second are dropped, so the handler gets at most
            // one 250 message per distinct timestamp.
            if (in_iMsec == p2PStart_milliSeconds) {
                return;
            } else {
                in_iMsec = p2PStart_milliSeconds;
            }
            // After a seek, this many further distinct timestamps are skipped before the position
            // is trusted again. The wait dialog stays up until the count reaches zero.
            if (seekTimeCount > 0) {
                seekTimeCount--;
                return;
            } else {
                if (exitDialog.isShowing()) {
                    // Message 230 is removed before dismissing, so its pending handling cannot act
                    // on a dialog that is already closed.
                    handler.removeMessages(230);
                    exitDialog.dismiss();
                }
            }
            // The callback value is treated as seconds. The 1000L multiply is done in long because
            // an int times 1000 overflows past about 2,147,483 seconds. The offset is then added
            // in milliseconds; for example, 100 s with a 3,600,000 offset gives 3,700,000 ms.
            calendar.setTimeInMillis(p2PStart_milliSeconds * 1000L + m_timezoneOffset);
            middleTimeLong = calendar.getTimeInMillis();
            handler.sendEmptyMessage(250);
            // This is an exact millisecond match. A stream that jumps past endTimeByMills without
            // landing on it never sends 240.
            if (middleTimeLong == endTimeByMills) {
                handler.sendEmptyMessage(240);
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

    private void queryIrcut(MonitorInfo monitor, DeviceInfo deviceInfo) {
        // Nothing is toggled while recording; the user only gets a toast.
        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }
        // controlBarView acts as a toggle between 20 (closed) and 40 (IR-cut panel open). Calling
        // this while the panel is open closes it instead of querying again.
        if (controlBarView != 40) {
            controlBarView = 40;
            // Opening the IR-cut panel turns PTZ off, both on the selected monitor and locally, so
            // the two panels are never active together.
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                changePtzStatus(false);
            }
            // Any pending 140 is dropped before 130 is sent, so a 140 queued earlier cannot follow
            // the new 130.
            handler.removeMessages(140);
            handler.sendEmptyMessage(130);
            // A single-channel device is addressed at image 1. Otherwise the app's 0-based channel
            // becomes the 1-based path segment, so channel 0 queries "/System/DeviceCap/1".
            if (deviceInfo.getChannelSize() == 1) {
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "GET /Images/1/IrCutFilter", "");
            } else {
                String str = "GET /System/DeviceCap/" + (monitor.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), str, "");
            }
        } else {
            mImgIrcut.setSelected(false);
            controlBarView = 20;
        }
        // This runs on both branches, so the bar reflects the new controlBarView value either way.
        resetControlBarStatus();
    }

    private void resetIrcutTv(int mode) {
        int accentColor =ContextCompat.getColor(this, R.color.colorPrimary);
        // Modes 0, 1 and 2 highlight the first, second and third option. Any other value leaves
        // all six labels unchanged. Portrait and landscape labels are always set together so both
        // orientations agree.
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
    private void setIrcut() {
        // Nothing is sent until an IR-cut config has been loaded into ircut. The XML body is built
        // from its fields.
        if (ircut == null) {
            return;
        }
        handler.removeMessages(140);
        handler.sendEmptyMessage(130);
        // channelCurSelected must be a valid index into devices, or get() throws.
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            // The blank line ("\r\n\r\n") separates the request line from the XML body, in the
            // same way as an HTTP message.
            String str = "PUT /Images/1/IrCutFilter" + "\r\n\r\n" + getIrcutXML();
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), str, "");
        } else {
            // As in queryIrcut, the 0-based channel becomes a 1-based image number, so channel 2
            // goes to "/Images/3/IrCutFilter".
            String str = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter"
                    + "\r\n\r\n" + getIrcutXML();
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), str, "");
        }
    }

    private String getIrcutXML() {
        // The positional specifiers %1$s to %7$s must stay in step with the argument order below.
        // Each field is inserted as its string form, with no escaping.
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
        // Valid indexes are 1 to 6; any other value only makes the PTZ panel visible. Index 4
        // selects no checkbox and hides every sub-layout, and it is the only one that calls
        // showPtz(true). Index 1 also opens the pointer popup.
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
        // This mirrors ptzControl for the landscape views, with the same index rules. Both methods
        // call the shared showPtz and showPopPtzPointer.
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

}
