/*
 * Reads and edits one device's clock, NTP and daylight-saving settings. It sends text requests
 * such as "GET /System/Time" and "PUT /System/NTP" through DevicesManage.cmd902, and handles the
 * replies that come back as broadcasts. initView builds the widgets and initData sends three reads
 * behind a blocking dialog with a timeout. The receiver parses each reply into mTime, ntp or mDst,
 * fills the widgets and starts a one-second ticker that shows the device clock. The Apply button
 * sends a PUT that depends on the active tab and mode. A successful Time PUT is followed by an NTP
 * PUT, and a successful NTP PUT triggers a fresh read three seconds later.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.DST;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.model.xmlconfig.TIME;
import com.velleno.rasa.model.xmlconfig.TIME_NTP;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.WheelView;
import com.velleno.rasa.view.stringwheel.WheelViewAndScollView;
import com.velleno.rasa.view.viewinterface.OnWheelAndScollChangedListener;
import com.velleno.rasa.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles clicks on Apply, the two DST time fields and the two tab buttons. It also implements the
 * activity's save listener through callback(). The year through second fields are shared by the
 * reply parsers, the time wheels and the Apply logic, so any of these can overwrite what another
 * one set.
 */
public class DeviceTimeCGIFragment extends BaseFragment implements View.OnClickListener,DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Root view from initView, kept so the receiver can build the zone wheel and the time wheels
     * inside it once replies arrive.
     */
    private View v;
    private TextView tvLocal, tvSystemLocal, tvSystemTime;
    private Button btnApply;
    private Spinner spMode, spInterval, spServer, spNtp, spDSTDiff, spDSTMode, spTimeShowMode;
    private TextView tvDSTStart, tvDSTEnd;
    private Button btnDate, btnDST;
    private LinearLayout layoutMode, layoutZone, layoutTime, layoutNtp, layoutSystemTime, layoutNTPOthers, layoutTimeTicker, layoutDST, layoutDSTOhters,layoutShowMode;
    private Switch sb_dev_time_dst_enable;
    private ScrollView scrollView;
    /**
     * Whole-hour offset texts that only callback reads; an empty gmtString makes callback skip
     * both the zone and the offset shift.
     */
    private String gmtString = "", lastModifyGMT = "";
    /**
     * Read only in callback, where true suppresses the shift by the difference between gmtString
     * and lastModifyGMT.
     */
    private boolean sameClick = false;//是否点了同步系统时间
    /**
     * Spinner order for the NTP server choice. Apply maps the selected position back into this
     * array, and an NTP reply selects the entry equal to the device's server name; a name not in
     * the array leaves the selection unchanged.
     */
    private final static String[] serverArray = {"pool.ntp.org", "time.windows.com", "time.list.gov", "time-nw.nist.gov", "ntp1.inrim.it", "time.kriss.re.kr", "time.nuri.net", "time.apple.com"};
    /**
     * Filled in initView with twelve labels, one for each hour from 1 to 12, so index i stands for
     * i + 1 hours in both directions of the mapping.
     */
    private List<String> intervalArray = new ArrayList<String>();
    /**
     * diffArray labels the DST offset spinner, where index 0 is written as 3600 and index 1 as
     * 7200. localCityArray and localTimeArray are parallel, with 38 entries each: the zone wheel
     * shows the city at index i and the offset text at the same index is what gets sent and
     * compared.
     */
    private String[] diffArray, localCityArray, localTimeArray;
    /**
     * localIndex is the device's zone index from the last NTP reply; localWheelSelection is the
     * zone wheel's index, with -1 read as "not moved".
     */
    private int localIndex = 0, localWheelSelection = -1;
    /**
     * Index into FList that picks the device in initData, so it must be set before initData runs.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Parsed DST reply; null until the DST reply arrives, and the DST mode listener does nothing
     * while it is null.
     */
    private DST mDst;
    /**
     * Parsed Time reply; Apply returns at once while this is null, on every tab.
     */
    private TIME mTime;
    /**
     * Parsed NTP reply; the zone wheel writes its choice straight into it, so the NTP PUT that
     * follows a Time PUT carries the wheel's zone.
     */
    private TIME_NTP ntp;

    /**
     * The GET_ and PUT_ strings are request lines passed to cmd902, the *_XML strings are
     * substrings matched against a reply's title, and the PUT_*_XML strings are matched against a
     * status reply's request URL.
     */
    private static final String GET_TIME_XML = "Time";
    private static final String GET_TIME = "GET /System/Time";
    private static final String PUT_TIME = "PUT /System/Time";
    private static final String PUT_TIME_XML = "/System/Time";

    private static final String GET_NTP_XML = "NTP";
    private static final String GET_NTP = "GET /System/NTP";
    private static final String PUT_NTP = "PUT /System/NTP";
    private static final String PUT_NTP_XML = "/System/NTP";

    private static final String GET_DST_XML = "DST";
    private static final String GET_DST = "GET /System/DST";
    private static final String PUT_DST = "PUT /System/DST";
    private static final String PUT_DST_XML = "/System/DST";

    /**
     * Values of curTag, which tell Apply whether to send the clock and NTP settings or the DST
     * settings.
     */
    private static final String TIME_SET_DST = "DST";
    private static final String TIME_SET_DATE = "DATE";

    /**
     * Labels for the week-mode DST picker, filled by initDSTWeekDate; positions in them are the
     * numbers stored in the week* fields.
     */
    private List<String> dstMonthList = new ArrayList<>();
    private List<String> dstWeekList = new ArrayList<>();
    private List<String> dstWeekDayList = new ArrayList<>();

    /**
     * Values of dstMode. The two TIME codes are used while the DST mode spinner is at index 0
     * (month-and-day rules), and the two DATE codes while it is at index 1 (week rules). START or
     * END tells the pickers which set of fields to edit.
     */
    private static final int DST_TIME_START = 11;
    private static final int DST_TIME_END = 12;
    private static final int DST_DATE_START = 13;
    private static final int DST_DATE_END = 14;

    /**
     * Chooses the picker kind, which fields the wheel listeners write, how updateDSTTv labels the
     * rule, and which comparison checkDSTDate runs.
     */
    private int dstMode;

    /**
     * Month-and-day DST rule, with a 1-based month, then day, hour, minute and second, for the
     * start and the stop.
     */
    private int startM, startD, startH, startm, startS;
    private int endM, endD, endH, endm, endS;
    /**
     * Week DST rule: a 1-based month, an index into dstWeekList, an index into dstWeekDayList (0
     * is the Sun label), then hour, minute and second.
     */
    private int weekStartM, weekStartW, weekStartD, weekStartH, weekStartm, weekStartS;
    private int weekEndM, weekEndW, weekEndD, weekEndH, weekEndm, weekEndS;

    /**
     * Set true after a successful NTP PUT; while true, later NTP replies do not try to add the NTP
     * entry to the mode spinner.
     */
    private boolean setSuccess = false;

    private String curTag = TIME_SET_DATE;

    /**
     * Non-cancellable loading dialog shown while a request is pending. A reply, a timeout or
     * onPause dismisses it.
     */
    private Dialog exitDialog;
    /**
     * Device clock built by getDevCal and advanced one second per tick by the handler.
     */
    private Calendar devCalendar;
    private Timer timeTimer;
    private Activity mAcitivity;


    /**
     * Handler message codes: TIME_OUT ends the screen, UPDATE_DEV_TIME ticks the shown device
     * clock, and UPDATE_DEV_TIME_BY_SET re-reads Time and NTP.
     */
    private static final int TIME_OUT = 0;
    private static final int UPDATE_DEV_TIME = 2;
    private static final int UPDATE_DEV_TIME_BY_SET = 3;

    private Activity context;
    private TextView time_select_date;
    /**
     * Last text built by showTime and shown above the time wheels.
     */
    private static String selectTime;
    /**
     * Range of the manual year wheel; initView sets it to 1900 through 2028, so wheel index 0
     * means 1900.
     */
    private int START_YEAR = 1900, END_YEAR;

    /**
     * Shared date fields, with month zero-based. getDevTime fills them from the device, the manual
     * wheels change them, and Apply writes them back into mTime.SystemTime.
     */
    private int year, month, day, hour, minute, second;
    private int zoneOffset;  //格林威治时间差

    /**
     * Picks which wheels initTimePickerData shows and what showTime formats: 0 is full date and
     * time, 1 has no minute, 2 is date only, and 3 is hour and minute only.
     */
    private int isShowtype;
    private DeviceInfo dev;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in v because later replies need this same view to find the wheels.
        v = inflater.inflate(R.layout.fragment_dev_timing, container, false);

        tvLocal = v.findViewById(R.id.frag_dev_timing_local);
        btnApply = v.findViewById(R.id.frag_dev_timing_apply);
        spMode = v.findViewById(R.id.dev_time_sp);
        spInterval = v.findViewById(R.id.dev_time_interval);
        spServer = v.findViewById(R.id.dev_time_server);
        layoutZone = v.findViewById(R.id.dev_time_zone_layout);
        layoutTime = v.findViewById(R.id.dev_time_layout);
        layoutNtp = v.findViewById(R.id.dev_ntp_layout);
        layoutSystemTime = v.findViewById(R.id.dev_time_systemtime_layout);
        layoutNTPOthers = v.findViewById(R.id.dev_ntp_others_layout);
        layoutTimeTicker = v.findViewById(R.id.layout_time_ticker);
        layoutDST = v.findViewById(R.id.dev_dst_layout);
        layoutDSTOhters = v.findViewById(R.id.dev_dst_other_layout);
        layoutShowMode = v.findViewById(R.id.layout_showMode);

        tvSystemLocal = v.findViewById(R.id.dev_time_systemtime_local);
        tvSystemTime = v.findViewById(R.id.dev_time_systemtime_time);
        spNtp = v.findViewById(R.id.dev_time_ntp_enable);
        spDSTDiff = v.findViewById(R.id.dev_dst_diff);
        spDSTMode = v.findViewById(R.id.dev_dst_mode);
        spTimeShowMode = v.findViewById(R.id.dev_time_showMode);
        tvDSTStart = v.findViewById(R.id.dev_dst_start);
        tvDSTEnd = v.findViewById(R.id.dev_dst_stop);
        btnDate = v.findViewById(R.id.frag_dev_time_date);
        btnDST = v.findViewById(R.id.frag_dev_time_dst);
        layoutMode = v.findViewById(R.id.frag_time_mode_layout);
        sb_dev_time_dst_enable = v.findViewById(R.id.sb_dev_time_dst_enable);
        scrollView = v.findViewById(R.id.scrollView);


        // The upper end of the year wheel range must be set before initTimePickerData builds its
        // adapter.
        END_YEAR = 2028;
        context = getActivity();
        setIsShowtype(0);
        // "00:00" matches only the hour:minute pattern, so this sets hour and minute to 0 and
        // leaves year, month and day as they are.
        setCurrentDate("00:00");
        setStartYear(1900);

        // Position 0 syncs from the phone and position 1 sets the time by hand. Position 2, the
        // NTP entry, is appended only after the first NTP reply, so the NTP branch in the listener
        // cannot be reached before then.
        spAdapterList = new ArrayList<>();
        spAdapterList.add(getString(R.string.dev_time_sync));
        spAdapterList.add(getString(R.string.dev_time_manual));
        // Index 0 is one hour and index 1 is two hours, matching the 3600 and 7200 seconds that
        // checkDSTDate writes and initViewByDST reads.
        diffArray = new String[]{1 + " " + getString(R.string.Hour_), 2 + " " + getString(R.string.Hour_)};
        // Fills the DST label lists here, before any reply, because updateDSTTv and the week
        // picker index into them.
        initDSTWeekDate();
        spAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, spAdapterList);
        spMode.setAdapter(spAdapter);
        // Switches which setting groups are visible for the chosen mode and relabels Apply to
        // match.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    layoutSystemTime.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.GONE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.GONE);
                    layoutDST.setVisibility(View.GONE);
                    layoutShowMode.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.dev_time_sync_save));
                } else if (position == 1) {
                    // Manual mode is allowed only after the NTP reply has arrived and reports NTP
                    // as disabled. Otherwise the user gets a tip and the spinner goes back to
                    // position 0.
                    if (ntp != null && ntp.Enable.equals("false")) {
                        layoutSystemTime.setVisibility(View.GONE);
                        layoutZone.setVisibility(View.VISIBLE);
                        layoutTime.setVisibility(View.VISIBLE);
                        layoutNtp.setVisibility(View.GONE);
                        layoutDST.setVisibility(View.GONE);
                        layoutShowMode.setVisibility(View.VISIBLE);
                        btnApply.setText(getString(R.string.save));
                    } else {
                        ToastUtil.showToast(mActivity,getString(R.string.time_manual_tip));
                        spMode.setSelection(0);
                    }
                } else if (position == 2) {
                    layoutSystemTime.setVisibility(View.GONE);
                    // && binds tighter than ||, so the zone and NTP details are hidden when the
                    // device reported NTP off, or when the NTP spinner is at its disabled index,
                    // even if ntp is still null.
                    if (ntp != null && ntp.Enable.equals("false") || spNtp.getSelectedItemPosition() == 1) {
                        layoutZone.setVisibility(View.GONE);
                        layoutNTPOthers.setVisibility(View.GONE);
                    } else {
                        layoutZone.setVisibility(View.VISIBLE);
                        layoutNTPOthers.setVisibility(View.VISIBLE);
                        // The sync-interval row is hidden for a device type equal to "NVR" in any
                        // letter case.
                        if ("NVR".equalsIgnoreCase(dev.getDtype())) {
                            layoutTimeTicker.setVisibility(View.GONE);
                        } else {
                            layoutTimeTicker.setVisibility(View.VISIBLE);
                        }
                    }
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.VISIBLE);
                    layoutDST.setVisibility(View.GONE);
                    layoutShowMode.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.save));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Index 0 of the NTP spinner counts as enabled and shows the server, interval and zone
        // rows; any other index hides them.
        spNtp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 0) {
                    layoutNTPOthers.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.VISIBLE);
                    if ("NVR".equalsIgnoreCase(dev.getDtype())) {
                        layoutTimeTicker.setVisibility(View.GONE);
                    } else {
                        layoutTimeTicker.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutNTPOthers.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The start, stop, offset and mode rows for DST are shown only while the switch is on.
        sb_dev_time_dst_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutDSTOhters.setVisibility(View.VISIBLE);
                } else {
                    layoutDSTOhters.setVisibility(View.GONE);
                }
            }
        });
        spDSTMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Changes before the DST reply are ignored, because the rule is stored in mDst.
                if (mDst == null) {
                    return;
                }
                // Index 1 means week rules and anything else means month-and-day rules. dstMode is
                // reset to the START code of that kind so that updateDSTTv formats the matching
                // fields.
                if (position == 1) {
                    mDst.Mode = "week";
                    dstMode = DST_DATE_START;
                } else {
                    mDst.Mode = "date";
                    dstMode = DST_TIME_START;
                }
                updateDSTTv();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Label i stands for i hours. Apply later keeps only the text before the first space, so a
        // label like "3 ..." sends "3".
        for (int i = 1; i < 13; i++) {
            intervalArray.add(i + " " + getString(R.string.Hour_));//小时
        }
        ArrayAdapter<String> adapterInterval = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, intervalArray);
        adapterInterval.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spInterval.setAdapter(adapterInterval);
        List<String> serverList = new ArrayList<>();
        for (String item : serverArray) {
            serverList.add(item);
        }
        ArrayAdapter<String> adapterServer = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, serverList);
        adapterServer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spServer.setAdapter(adapterServer);
        ArrayAdapter<String> adapterDiff = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, diffArray);
        adapterDiff.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDSTDiff.setAdapter(adapterDiff);

        // The DST mode array's order must match the listener: index 0 is date mode and index 1 is
        // week mode.
        ArrayAdapter<String> adapterDSTMode = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_dst_mode));
        spDSTMode.setAdapter(adapterDSTMode);
        ArrayAdapter<String> adapterTimeShowMode = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_time_show_mode));
        spTimeShowMode.setAdapter(adapterTimeShowMode);
        // Apply writes "true" for index 0 and "false" for any other index, and an NTP reply with
        // Enable "false" selects index 1.
        ArrayAdapter<String> adapterNtp = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_email_enable));
        spNtp.setAdapter(adapterNtp);
        return v;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        btnApply.setOnClickListener(this);
        tvDSTStart.setOnClickListener(this);
        tvDSTEnd.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnDST.setOnClickListener(this);
        // The device chosen through position; its id is sent with every request and is used to
        // filter the replies.
        dev = FList.getInstance().get(position);
        // The receiver is registered before the first request goes out, so that no reply is
        // missed.
        regFilter();
        // City labels for the zone wheel, in the same order as localTimeArray below.
        localCityArray = new String[]{getString(R.string.timeZoneCity_12),
                getString(R.string.timeZoneCity_11), getString(R.string.timeZoneCity_10), getString(R.string.timeZoneCity_9_half), getString(R.string.timeZoneCity_9), getString(R.string.timeZoneCity_8), getString(R.string.timeZoneCity_7), getString(R.string.timeZoneCity_6),
                getString(R.string.timeZoneCity_5), getString(R.string.timeZoneCity_4_half), getString(R.string.timeZoneCity_4), getString(R.string.timeZoneCity_3_half), getString(R.string.timeZoneCity_3), getString(R.string.timeZoneCity_2),
                getString(R.string.timeZoneCity_1), getString(R.string.timeZoneCity0), getString(R.string.timeZoneCity1), getString(R.string.timeZoneCity2), getString(R.string.timeZoneCity3),
                getString(R.string.timeZoneCity3_half), getString(R.string.timeZoneCity4), getString(R.string.timeZoneCity4_half), getString(R.string.timeZoneCity5), getString(R.string.timeZoneCity5_half), getString(R.string.timeZoneCity5_45), getString(R.string.timeZoneCity6), getString(R.string.timeZoneCity6_half),
                getString(R.string.timeZoneCity7), getString(R.string.timeZoneCity8), getString(R.string.timeZoneCity8_half), getString(R.string.timeZoneCity8_45), getString(R.string.timeZoneCity9), getString(R.string.timeZoneCity9_half), getString(R.string.timeZoneCity10), getString(R.string.timeZoneCity10_half), getString(R.string.timeZoneCity11), getString(R.string.timeZoneCity12),
                getString(R.string.timeZoneCity13)};
        // Offsets from -12:00:00 to 13:00:00, matched by exact text. Negative entries have no
        // leading zero ("-5:00:00") and positive ones do ("05:00:00"), which is the form getDevCal
        // rebuilds from the device's zone.
        localTimeArray = new String[]{"-12:00:00", "-11:00:00", "-10:00:00", "-9:30:00", "-9:00:00", "-8:00:00", "-7:00:00", "-6:00:00",
                "-5:00:00", "-4:30:00", "-4:00:00", "-3:30:00", "-3:00:00", "-2:00:00", "-1:00:00",
                "00:00:00", "01:00:00", "02:00:00", "03:00:00", "03:30:00", "04:00:00", "04:30:00", "05:00:00", "05:30:00", "05:45:00", "06:00:00", "06:30:00", "07:00:00", "08:00:00",
                "08:30:00", "08:45:00", "09:00:00", "09:30:00", "10:00:00", "10:30:00", "11:00:00", "12:00:00", "13:00:00"};

        // The three reads are sent in this order. The NTP reply turns the device time fields into
        // the running clock, so it relies on the Time reply having filled them first.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_TIME, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DST, "");
        // Created once and reused for every later request.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // The screen closes with a timeout toast if no reply cancels this within 12 seconds. Only
        // the NTP reply, a status reply and the unsupported branch cancel it.
        handler.sendEmptyMessageDelayed(TIME_OUT, 12000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_timing_apply:
                // Apply does nothing until the Time reply has arrived, even on the DST tab.
                if (mTime == null) {
                    return;
                }
                // Date tab: the spinner position chooses between syncing from the phone (0),
                // manual entry (1) and NTP settings (2).
                if (TIME_SET_DATE.equals(curTag)) {
                    if (spMode.getSelectedItemPosition() == 0) {
                        // Takes the phone's wall-clock date and time, to be moved into the
                        // device's zone below.
                        Calendar now = Calendar.getInstance();
                        TimeZone tz = now.getTimeZone();
                        year = now.get(Calendar.YEAR);
                        month = now.get(Calendar.MONTH);
                        day = now.get(Calendar.DAY_OF_MONTH);
                        hour = now.get(Calendar.HOUR_OF_DAY);
                        minute = now.get(Calendar.MINUTE);
                        zoneOffset = tz.getRawOffset();

                        // The device zone comes from the last NTP reply, not from the zone wheel.
                        String localGmtTime = localTimeArray[localIndex];
                        /**
                         * 计算本地的时间戳,转为设备GMT时间,写入设备
                         */
                        Calendar currentTimeZone = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT" + (localGmtTime.contains("-") ? localGmtTime : ("+" + localGmtTime))));
                        currentTimeZone.set(year, month, day, hour, minute);
                        long localTimeMill = currentTimeZone.getTimeInMillis();
                        int localTimeZoneMill = tz.getRawOffset();
                        // Shifts the wall time by the device offset minus the phone's raw offset.
                        // With the phone at +8 h (28,800,000 ms) and the device at "-5:00:00"
                        // (-18,000,000 ms), the shift is -46,800,000 ms, so 14:00 on the phone
                        // becomes 01:00 for the device.
                        currentTimeZone.setTimeInMillis(localTimeMill + (getLocalTime2ZoneMill(localIndex) - localTimeZoneMill));

                        year = currentTimeZone.get(Calendar.YEAR);
                        month = currentTimeZone.get(Calendar.MONTH);
                        day = currentTimeZone.get(Calendar.DAY_OF_MONTH);
                        hour = currentTimeZone.get(Calendar.HOUR_OF_DAY);
                        minute = currentTimeZone.get(Calendar.MINUTE);
                        // Seconds were never set on this calendar, so they keep the phone's
                        // seconds from when it was created.
                        second = currentTimeZone.get(Calendar.SECOND);

                        // Each part is zero-padded to two digits, and month is turned from
                        // zero-based into 1-based: month index 2 becomes "03".
                        String m = String.format("%02d", month + 1);
                        String d = String.format("%02d", day);
                        String h = String.format("%02d", hour);
                        String mi = String.format("%02d", minute);
                        String s = String.format("%02d", second);
                        // The time layout is a four-digit year, then month and day, "T", then
                        // hour, minute and second with no separators. getDevTime parses the same
                        // layout.
                        mTime.SystemTime = year + m + d + "T" + h + mi + s;
                        String xml = PUT_TIME + "\r\n\r\n" + PutXMLString.getTimeXml(mTime);


                        // Only the Time PUT is sent here. When its status reply reports "0", the
                        // receiver follows it with an NTP PUT.
                        DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
                        exitDialog.show();
                        handler.removeMessages(TIME_OUT);
                        handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
                    } else if (spMode.getSelectedItemPosition() == 1){
                        // Uses the fields as the manual wheels left them; the seconds come from
                        // the last Time reply.
                        String m = String.format("%02d", month + 1);
                        String d = String.format("%02d", day);
                        String h = String.format("%02d", hour);
                        String mi = String.format("%02d", minute);
                        String s = String.format("%02d", second);
                        mTime.SystemTime = year + m + d + "T" + h + mi + s;
                        // Show-mode index 1 is month-first, index 2 is day-first, and any other
                        // index is year-first. The Time reply maps the prefixes back to the same
                        // indices.
                        if (spTimeShowMode.getSelectedItemPosition() == 1) {
                            mTime.DateTimeFormat = "MMDDYYYYWhhmmss";
                        } else if  (spTimeShowMode.getSelectedItemPosition() == 2){
                            mTime.DateTimeFormat = "DDMMYYYYWhhmmss";
                        } else {
                            mTime.DateTimeFormat = "YYYYMMDDWhhmmss";
                        }
                        String xml = PUT_TIME + "\r\n\r\n" + PutXMLString.getTimeXml(mTime);
                        DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
                        exitDialog.show();
                        handler.removeMessages(TIME_OUT);
                        handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
                    } else if (spMode.getSelectedItemPosition() == 2) {
                        // Needs ntp to be set; the NTP entry exists in the mode spinner only after
                        // an NTP reply.
                        if (spNtp.getSelectedItemPosition() == 0) {
                            ntp.Enable = "true";
                        } else {
                            ntp.Enable = "false";
                        }
                        int serverPos = spServer.getSelectedItemPosition();
                        int intervalPos = spInterval.getSelectedItemPosition();
                        ntp.ServerName = serverArray[serverPos];
                        // Sends only the leading number of the label, so index 2 ("3 ...") sends
                        // "3".
                        ntp.TimeSyncInterval = intervalArray.get(intervalPos).toString().split(" ")[0];
                        // Unless the wheel was moved, the zone from the last NTP reply
                        // is kept. Either way the value is "CST-" plus the entry, e.g.
                        // "CST--5:00:00".
                        if (localWheelSelection < 0) {//拨轮没拨动
                            ntp.TimeZone = "CST-" + localTimeArray[localIndex];
                        } else {
                            ntp.TimeZone = "CST-" + localTimeArray[localWheelSelection];
                        }
                        String xml = PUT_NTP + "\r\n\r\n" + PutXMLString.getTimeNTPXml(ntp);
                        DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
                        exitDialog.show();
                        handler.removeMessages(TIME_OUT);
                        handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
                    }
                } else if (TIME_SET_DST.equals(curTag)) {
                    // Also copies the switch and the offset choice into mDst before the rule is
                    // checked.
                    boolean flag = checkDSTDate();
                    if (!flag) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_dst_date_error));
                        return;
                    }
                    // mDst already holds the rule strings, which updateDSTTv rewrites on every
                    // picker change.
                    String xml = PUT_DST + "\r\n\r\n" + PutXMLString.getTimeDSTXml(mDst);
                    LogUtils.e("zsq", xml);
                    DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
                    exitDialog.show();
                    handler.removeMessages(TIME_OUT);
                    handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
                }
                break;
            // Opens the start picker for the current DST kind; dstMode records both the kind and
            // that the start fields are being edited.
            case R.id.dev_dst_start:
                //开始时间
                if (spDSTMode.getSelectedItemPosition() == 1) {
                    dstMode = DST_DATE_START;
                    showDSTPopDate();
                } else {
                    dstMode = DST_TIME_START;
                    showDSTPopTime();
                }
                break;
            // Same as the start field, but edits the stop fields.
            case R.id.dev_dst_stop:
                //结束时间
                if (spDSTMode.getSelectedItemPosition() == 1) {
                    dstMode = DST_DATE_END;
                    showDSTPopDate();
                } else {
                    dstMode = DST_TIME_END;
                    showDSTPopTime();
                }
                break;
            // Shows the date tab; the NTP row visibility follows the same rule as the mode
            // spinner's NTP branch.
            case R.id.frag_dev_time_date:
                curTag = TIME_SET_DATE;
                resetBtn();
                int spPOs = spMode.getSelectedItemPosition();
                layoutMode.setVisibility(View.VISIBLE);
                if (spPOs == 0) {
                    layoutSystemTime.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.GONE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.GONE);
                    layoutDST.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.dev_ircut_apply));
                } else if (spPOs == 1) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.VISIBLE);
                    layoutNtp.setVisibility(View.GONE);
                    layoutDST.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.dev_ircut_apply));
                } else if (spPOs == 2) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.VISIBLE);
                    if (ntp != null && ntp.Enable.equals("false") || spNtp.getSelectedItemPosition() == 1) {
                        layoutNTPOthers.setVisibility(View.GONE);
                        layoutZone.setVisibility(View.GONE);
                    } else {
                        layoutNTPOthers.setVisibility(View.VISIBLE);
                        layoutZone.setVisibility(View.VISIBLE);
                        if ("NVR".equalsIgnoreCase(dev.getDtype())) {
                            layoutTimeTicker.setVisibility(View.GONE);
                        } else {
                            layoutTimeTicker.setVisibility(View.VISIBLE);
                        }
                    }
                    layoutDST.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.dev_ircut_apply));
                } else {
                    layoutZone.setVisibility(View.GONE);
                    layoutSystemTime.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.GONE);
                    layoutDST.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.dev_ircut_apply));
                }
                break;
            // Shows the DST tab and hides every date-tab group, including the mode spinner row.
            case R.id.frag_dev_time_dst:
                curTag = TIME_SET_DST;
                resetBtn();
                layoutMode.setVisibility(View.GONE);
                layoutSystemTime.setVisibility(View.GONE);
                layoutZone.setVisibility(View.GONE);
                layoutTime.setVisibility(View.GONE);
                layoutNtp.setVisibility(View.GONE);
                layoutDST.setVisibility(View.VISIBLE);
                btnApply.setText(getString(R.string.save));
                break;
        }

    }

    /**
     * Listens for the single action that carries replies to the cmd902 requests.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mAcitivity.registerReceiver(receiver, intentFilter);
    }

    /**
     * Sorts replies for this device by the title of their XML body and updates the models and
     * widgets. Replies for other devices are dropped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                String devId = intent.getStringExtra("deviceId");
                // Other devices share this broadcast action, so their replies are ignored here.
                if (!dev.getDid().equals(devId)) {
                    return;
                }
                String http = intent.getStringExtra("http");
                // When the reply fails HttpUtils.checkInvalid, the device is treated as
                // unsupported and the whole screen closes.
                if (!HttpUtils.checkInvalid(http)) {
                    handler.removeMessages(TIME_OUT);
                    exitDialog.dismiss();
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    mActivity.finish();
                    return;
                }
                String xml = HttpUtils.getResponseXML(http);
                LogUtils.e("dev_", xml);
                // Replies without a title are ignored and any pending timeout stays in place.
                String title = HttpUtils.getHttpXmlInfo(xml);
                if (title == null) {
                    return;
                }
                // The checks run in this order and the first substring match wins, so a title
                // containing both "NTP" and "Time" is handled as an NTP reply.
                if (title.contains(GET_NTP_XML)) {
                    handler.removeMessages(TIME_OUT);
                    boolean flag = setSuccess;
                    ntp = XmlUtils.parseNTP(xml);
                    if (ntp == null) {
                        return;
                    }

                    handler.removeMessages(TIME_OUT);
                    exitDialog.dismiss();
                    // Sets localIndex from the device zone and builds devCalendar from the fields
                    // the Time reply filled.
                    getDevCal(ntp.TimeZone);
                    // Non-negative entries get a "+", so index 15 shows "GMT +00:00:00".
                    if (localTimeArray[localIndex].contains("-")) {
                        tvLocal.setText("GMT " + localTimeArray[localIndex]);
                        tvSystemLocal.setText("GMT "+localTimeArray[localIndex]);
                    } else {
                        tvLocal.setText("GMT " + "+" + localTimeArray[localIndex]);
                        tvSystemLocal.setText("GMT " + "+" + localTimeArray[localIndex]);
                    }
                    String h = String.format("%02d", hour);
                    String mi = String.format("%02d", minute);
                    String s = String.format("%02d", second);
                    // Shows the month 1-based and unpadded, with hour, minute and second padded to
                    // two digits.
                    tvSystemTime.setText(year + "-" + (month + 1) + "-" + day +" "+ h + ":" + mi + ":" + s);
                    if (timeTimer != null) {
                        timeTimer.cancel();
                    }
                    // Any earlier ticker is cancelled first, so repeated NTP replies after a save
                    // never run two tickers.
                    timeTimer = new Timer();
                    timeTimer.schedule(new MyTimerTask(), 1000, 1000);
                    // The contains check keeps the NTP entry from being added twice.
                    if (!setSuccess){
                        String strNtp = getText(R.string.dev_time_ntp).toString();
                        if (!spAdapterList.contains(strNtp)) {
                            spAdapterList.add(strNtp);
                            spAdapter.notifyDataSetChanged();
                        }
                    }
                    // Converts seconds or minutes into hours before matching: "7200" gives 2 and
                    // "120" gives 2, so both select index 1, while "5" stays 5 and selects index
                    // 4. A result above 12 selects nothing.
                    int length = intervalArray.size();
                    for (int i = 0; i < length; i++) {
                        int value=Integer.parseInt(ntp.TimeSyncInterval);
                        if(value>=3600){
                            value=value/3600;
                        }else if(value>=60){
                            value=value/60;
                        }
                        if (value==i+1){
                            spInterval.setSelection(i);
                        }
                    }
                    // A server name that is not in serverArray leaves the spinner where it was.
                    int serverLength = serverArray.length;
                    for (int i = 0; i < serverLength; i++) {
                        String item = serverArray[i];
                        if (ntp.ServerName.equals(item)) {
                            spServer.setSelection(i);
                        }
                    }
                    if ("false".equals(ntp.Enable)) {
                        spNtp.setSelection(1);
                    }

                    // The zone wheel is built only now, because its start position is the
                    // localIndex that getDevCal has just set.
                    initLocalNew(v);
                } else if (title.contains(GET_TIME_XML)) {
                    // Fills the shared date fields from the device, then builds the manual wheels
                    // at those values.
                    mTime = XmlUtils.parseTime(xml);
                    getDevTime(mTime.SystemTime);
                    initTimePickerData(v);
                    // A format that starts with none of the three prefixes leaves the show-mode
                    // spinner unchanged.
                    if (mTime.DateTimeFormat.startsWith("MMDDYYYY")){
                        spTimeShowMode.setSelection(1);
                    } else if (mTime.DateTimeFormat.startsWith("DDMMYYYY")){
                        spTimeShowMode.setSelection(2);
                    } else if (mTime.DateTimeFormat.startsWith("YYYYMMDD")){
                        spTimeShowMode.setSelection(0);
                    }
                } else if (title.contains(GET_DST_XML)) {
                    // The DST tab button appears only once a DST reply has arrived.
                    btnDST.setVisibility(View.VISIBLE);
                    resetBtn();
                    mDst = XmlUtils.parseDST(xml);
                    initViewByDST();
                } else if (title.contains("ResponseStatus")) {
                    handler.removeMessages(TIME_OUT);
                    RESPONSESTATUS response = XmlUtils.parseResponse(xml);
                    if (response.requestURL.contains(PUT_TIME_XML)){
                        // A successful Time PUT is always followed by an NTP PUT using the current
                        // ntp, so the zone wheel's choice is saved too. The dialog stays open
                        // until the NTP status arrives.
                        if ("0".equals(response.statusCode)){
                            String ntpXml = PUT_NTP + "\r\n\r\n" + PutXMLString.getTimeNTPXml(ntp);
                            DevicesManage.getInstance().cmd902(dev.getDid(), ntpXml, "");
                        } else {
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            ToastUtil.showToast(mActivity,getString(R.string.modify_fail));
                        }
                    } else if (response.requestURL.contains(PUT_NTP_XML)) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        if ("0".equals(response.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                            // Waits three seconds, then re-reads Time and NTP through
                            // UPDATE_DEV_TIME_BY_SET so the shown clock reflects the saved
                            // settings.
                            setSuccess = true;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(UPDATE_DEV_TIME_BY_SET);
                                }
                            }, 3000);
                        } else {
                            ToastUtil.showToast(mActivity,getString(R.string.modify_fail));
                        }
                    } else if (response.requestURL.contains(PUT_DST_XML)) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        if ("0".equals(response.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                        } else {
                            ToastUtil.showToast(mActivity,getString(R.string.modify_fail));

                        }
                    }

                }

                break;
        }
    }};
    private List<String> spAdapterList;
    private ArrayAdapter<String> spAdapter;

    /**
     * Copies the parsed DST rule into the switch, the spinners and the start, end and week fields,
     * then rebuilds the texts through updateDSTTv.
     */
    private void initViewByDST() {
        if ("true".equals(mDst.Enable)) {
            sb_dev_time_dst_enable.setChecked(true);
            layoutDSTOhters.setVisibility(View.VISIBLE);
        } else {
            sb_dev_time_dst_enable.setChecked(false);
            layoutDSTOhters.setVisibility(View.GONE);
        }
        if ("week".equals(mDst.Mode)) {
            spDSTMode.setSelection(1);
        } else {
            spDSTMode.setSelection(0);
        }

        // The offset comes in seconds; only 7200 (2 × 3600) selects the two-hour entry, and any
        // other value selects one hour.
        if (Integer.parseInt(mDst.TimeDifference) / 3600 == 2) {
            spDSTDiff.setSelection(1);
        } else {
            spDSTDiff.setSelection(0);
        }

        // Date-mode values have the form "0000MMDDThhmmss", as updateDSTTv writes them; characters
        // 4–5 are the month and 6–7 the day.
        String[] start = mDst.DateModeStart.split("T");
        String startMD = start[0];
        String startTM = start[1];
        startM = Integer.parseInt(startMD.substring(4, 6));
        startD = Integer.parseInt(startMD.substring(6, 8));
        startH = Integer.parseInt(startTM.substring(0, 2));
        startm = Integer.parseInt(startTM.substring(2, 4));
        startS = Integer.parseInt(startTM.substring(4, 6));

        String[] end = mDst.DateModeStop.split("T");
        String endMD = end[0];
        String endTM = end[1];
        endM = Integer.parseInt(endMD.substring(4, 6));
        endD = Integer.parseInt(endMD.substring(6, 8));
        endH = Integer.parseInt(endTM.substring(0, 2));
        endm = Integer.parseInt(endTM.substring(2, 4));
        endS = Integer.parseInt(endTM.substring(4, 6));

        // Week-mode values are six dash-separated numbers: month, week index, weekday index, hour,
        // minute and second. "3-2-0-2-0-0" gives month 3, week index 2, weekday index 0 and hour
        // 2.
        String[] weekstart = mDst.WeekModeStart.split("-");
        weekStartM = Integer.parseInt(weekstart[0]);
        weekStartW = Integer.parseInt(weekstart[1]);
        weekStartD = Integer.parseInt(weekstart[2]);
        weekStartH = Integer.parseInt(weekstart[3]);
        weekStartm = Integer.parseInt(weekstart[4]);
        weekStartS = Integer.parseInt(weekstart[5]);

        String[] weekend = mDst.WeekModeStop.split("-");
        weekEndM = Integer.parseInt(weekend[0]);
        weekEndW = Integer.parseInt(weekend[1]);
        weekEndD = Integer.parseInt(weekend[2]);
        weekEndH = Integer.parseInt(weekend[3]);
        weekEndm = Integer.parseInt(weekend[4]);
        weekEndS = Integer.parseInt(weekend[5]);

        // dstMode is set to the START code of the stored kind, so that updateDSTTv formats the
        // right pair of texts.
        if (mDst.Mode.equals("week")) {
            dstMode = DST_DATE_START;
        } else {
            dstMode = DST_TIME_START;
        }
        updateDSTTv();
    }

    /**
     * Fills the shared fields from text such as "yyyy-m-d h:mm". The four patterns run in turn and
     * later matches overwrite earlier ones. The hour:minute pattern runs last, so it decides hour
     * and minute whenever the text contains a "h:mm" part.
     */
    public void setCurrentDate(String strDate) {
        // The separator class [-|/] accepts '-', '|' or '/'.
        Pattern pattern1 = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})");//匹配年月日时分
        Pattern pattern2 = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2})");//匹配年月日时
        Pattern pattern3 = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})");//匹配年月日
        Pattern pattern4 = Pattern.compile("(\\d{1,2}):(\\d{1,2})");//匹配时分
        Matcher matcher1 = pattern1.matcher(strDate);
        Matcher matcher2 = pattern2.matcher(strDate);
        Matcher matcher3 = pattern3.matcher(strDate);
        Matcher matcher4 = pattern4.matcher(strDate);

        if (matcher1.find()) {
            year = Integer.parseInt(matcher1.group(1));
            month = Integer.parseInt(matcher1.group(2)) - 1;
            day = Integer.parseInt(matcher1.group(3));
            hour = Integer.parseInt(matcher1.group(1));
            minute = Integer.parseInt(matcher1.group(2));
        }
        if (matcher2.find()) {
            year = Integer.parseInt(matcher2.group(1));
            month = Integer.parseInt(matcher2.group(2)) - 1;
            day = Integer.parseInt(matcher2.group(3));
            hour = Integer.parseInt(matcher2.group(1));
        }
        if (matcher3.find()) {
            year = Integer.parseInt(matcher3.group(1));
            month = Integer.parseInt(matcher3.group(2)) - 1;
            day = Integer.parseInt(matcher3.group(3));
        }
        if (matcher4.find()) {
            hour = Integer.parseInt(matcher4.group(1));
            minute = Integer.parseInt(matcher4.group(2));
        }
    }

    /**
     * Formats the shared fields for the given show type through PowerDateUtils and also stores the
     * result in selectTime; a type outside 0–3 returns the previous text.
     */
    public String showTime(int which) {
        switch (which) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour, minute);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour);
                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(year, month, day);
                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                break;
        }
        return selectTime;
    }

    /**
     * Builds the zone wheel from localCityArray, starting at localIndex. Moving it records the
     * index and writes "CST-" plus the offset into ntp.TimeZone straight away.
     */
    private void initLocalNew(View v1) {
        WheelViewAndScollView wv_time_winder = v1.findViewById(R.id.dev_time_string_wheel);
        wv_time_winder.setScrollView(scrollView);
        List<String> data = new ArrayList<>();
        for (String item : localCityArray) {
            data.add(item);
        }
        wv_time_winder.lists(data).fontSize(45).showCount(5).select(localIndex).listener(new WheelViewAndScollView.OnWheelViewItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Setting this to 0 or more makes Apply in NTP mode use the wheel's choice instead
                // of localIndex.
                localWheelSelection = position;
                // Changing the model here means a later Time PUT, which is followed by an NTP PUT,
                // also sends this zone.
                ntp.TimeZone = "CST-" + localTimeArray[position];
                if (localTimeArray[position].contains("-")) {
                    tvLocal.setText("GMT" + localTimeArray[position]);
                } else {
                    tvLocal.setText("GMT+" + localTimeArray[position]);
                }
            }
        }).build();
    }

    /**
     * Builds the manual date and time wheels at the shared fields. Each wheel listener writes its
     * value back into those fields and refreshes the text shown above the wheels.
     */
    private void initTimePickerData(View view) {
        String[] larg_month = "1,3,5,7,8,10,12".split(",");
        String[] small_month = "4,6,9,11".split(",");
        List<String> big_month = Arrays.asList(larg_month);
        List<String> little_month = Arrays.asList(small_month);
        time_select_date = view.findViewById(R.id.time_select_date);
        // Shows the device's current time before any wheel is moved.
        selectTime = showTime(isShowtype);
        time_select_date.setText(selectTime);
        //年份滚轮
        com.velleno.rasa.view.WheelViewAndScollView wv_year = view.findViewById(R.id.year);
        wv_year.setScrollView(scrollView);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel(getString(R.string.dev_timing_year));// 添加文字
        wv_year.setCurrentItem(year - END_YEAR - 1);// 初始化时显示的数据
        //月份滚轮
        com.velleno.rasa.view.WheelViewAndScollView wv_month = view.findViewById(R.id.month);
        wv_month.setScrollView(scrollView);
        // Month items 0–11 line up with the zero-based month field.
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));// 设置"月"的显示数据
        wv_month.setCyclic(true);// 可循环滚动
        wv_month.setLabel(getString(R.string.dev_timing_month));// 添加文字
        wv_month.setCurrentItem(month);// 初始化时显示的数据

        //小时滚轮
        com.velleno.rasa.view.WheelViewAndScollView hour = view.findViewById(R.id.hour);
        hour.setScrollView(scrollView);
        hour.setAdapter(new NumericWheelAdapter(0, 23));// 设置"时"的显示数据
        hour.setCyclic(true);// 可循环滚动
        hour.setLabel(getString(R.string.dev_timing_hour));// 添加文字
        hour.setCurrentItem(this.hour);// 初始化时显示的数据

        //分钟滚轮
        final com.velleno.rasa.view.WheelViewAndScollView minute = view.findViewById(R.id.minute);
        minute.setScrollView(scrollView);
        minute.setVisibility(View.VISIBLE);
        minute.setAdapter(new NumericWheelAdapter(0, 59));// 设置"分"的显示数据
        minute.setCyclic(true);// 可循环滚动
        minute.setLabel(getString(R.string.dev_timing_minute));// 添加文字
        minute.setCurrentItem(this.minute);// 初始化时显示的数据
        minute.addChangingListener(new OnWheelAndScollChangedListener() {

            @Override
            public void onChanged(com.velleno.rasa.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                DeviceTimeCGIFragment.this.minute = newValue;//显示分钟
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        });


        //日期滚轮
        com.velleno.rasa.view.WheelViewAndScollView wv_day = view.findViewById(R.id.day);
        wv_day.setScrollView(scrollView);
        wv_day.setCyclic(true);
        // The day wheel's length follows the month: 31 days for the months in the first list, 30
        // for those in the second, and otherwise (February) 29 or 28.
        if (big_month.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (little_month.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. For 1900
            // this gives 28 days.
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }

        wv_day.setLabel(getString(R.string.dev_timing_day));// 添加文字
        wv_day.setCurrentItem(day - 1);

        // 添加"年"监听
        OnWheelAndScollChangedListener wheelListener_year = new OnWheelAndScollChangedListener() {
            @Override
            public void onChanged(com.velleno.rasa.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                // Wheel index 0 is START_YEAR, so index 0 means 1900.
                year = newValue + START_YEAR;
                if (big_month.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (little_month.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };

        // 添加"月"监听
        OnWheelAndScollChangedListener wheelListener_month = new OnWheelAndScollChangedListener() {
            public void onChanged(com.velleno.rasa.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                // The value is made 1-based to check it against the month lists, then turned back
                // to zero-based below before it is stored for good.
                month = newValue + 1;
                if (big_month.contains(String.valueOf(month))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (little_month.contains(String.valueOf(month))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // The leap check reads the year wheel's current position rather than the year
                    // field.
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0)) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                month = month - 1;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };

        // 添加"日"监听
        OnWheelAndScollChangedListener wheelListener_day = new OnWheelAndScollChangedListener() {
            @Override
            public void onChanged(com.velleno.rasa.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                // Day items start at 1, so index 0 means day 1.
                day = newValue + 1;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };

        // 添加"时"监听
        OnWheelAndScollChangedListener wheelListener_hour = new OnWheelAndScollChangedListener() {
            @Override
            public void onChanged(com.velleno.rasa.view.WheelViewAndScollView wheel, int oldValue, int newValue) {
                DeviceTimeCGIFragment.this.hour = newValue;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };


        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        hour.addChangingListener(wheelListener_hour);


        // 设置选择器文字大小
        int TEXT_SIZE = context.getResources().getDimensionPixelSize(R.dimen.font_size_4);
        // The text size must be set on every wheel, including the minute wheel set up earlier.
        wv_day.TEXT_SIZE = TEXT_SIZE;
        wv_month.TEXT_SIZE = TEXT_SIZE;
        wv_year.TEXT_SIZE = TEXT_SIZE;
        hour.TEXT_SIZE = TEXT_SIZE;
        minute.TEXT_SIZE = TEXT_SIZE;

        // Hides the wheels the show type leaves out; type 0, which initView sets, keeps all five
        // visible.
        switch (isShowtype) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(year, month, day, this.hour, this.minute);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(year, month, day, this.hour);
                minute.setVisibility(View.GONE);
                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(year, month, day);
                minute.setVisibility(View.GONE);
                hour.setVisibility(View.GONE);
                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(this.hour, this.minute);
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                break;
        }
    }

    private void setIsShowtype(int isShowtype) {
        this.isShowtype = isShowtype;
    }

    private void setStartYear(int start_year) {
        START_YEAR = start_year;
    }

    /**
     * Runs on the Timer thread and only posts a tick, so the clock text is updated by the handler
     * and not from the timer thread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(UPDATE_DEV_TIME);
        }

    }

    /**
     * Handles the timeout, the tick and the delayed re-read on the looper it was created with.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Any request left unanswered closes the whole screen, not just the dialog.
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    mAcitivity.finish();
                    break;
                // Sends the same Time and NTP reads as initData; the NTP reply then restarts the
                // ticker.
                case UPDATE_DEV_TIME_BY_SET:
                    DevicesManage.getInstance().cmd902(dev.getDid(), GET_TIME, "");
                    DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, "");
                    break;
                // devCalendar is always set before this runs, because the ticker starts only after
                // getDevCal. Each tick adds 1000 ms and shows the month 1-based.
                case UPDATE_DEV_TIME:
                    long currentStamp = devCalendar.getTimeInMillis();
                    devCalendar.setTimeInMillis(currentStamp + 1000);
                    int y = devCalendar.get(Calendar.YEAR);
                    int m = devCalendar.get(Calendar.MONTH);
                    int d = devCalendar.get(Calendar.DAY_OF_MONTH);
                    int h = devCalendar.get(Calendar.HOUR_OF_DAY);
                    int mi = devCalendar.get(Calendar.MINUTE);
                    int s = devCalendar.get(Calendar.SECOND);
                    String hour = String.format("%02d", h);
                    String minute = String.format("%02d", mi);
                    String second = String.format("%02d", s);
                    tvSystemTime.setText(y + "-" + (m + 1) + "-" + d +" "+ hour + ":" + minute + ":" + second);
                    break;
            }
        }
    };

    /**
     * Drops pending timeouts, ticks and the delayed re-read, so none of them runs after the view
     * is gone. Also unregisters the receiver registered in regFilter and stops the ticker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if(receiver != null){
            getActivity().unregisterReceiver(receiver);
        }
        if (timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    /**
     * Save callback from the activity: sends the shared date fields as the device time through
     * DevicesManage.setDeviceSysTime, then waits up to 10 seconds for a reply.
     */
    @Override
    public void callback() {
        GregorianCalendar gc = new GregorianCalendar();
        // month is zero-based, as GregorianCalendar expects.
        gc.set(year, month, day, hour, minute);
        // gmtString holds a whole-hour offset: "8" gives "GMT+8:00" and "-5" gives "GMT-5:00";
        // null or empty gives "".
        String gmt = gmtString != null && !gmtString.isEmpty() ? (Integer.parseInt(gmtString) >= 0 ? "GMT+" + gmtString + ":00" : "GMT" + gmtString + ":00") : "";
        gc.setTimeZone(TimeZone.getTimeZone(gmt));

        long wl = gc.getTimeInMillis();
        // Moves the time by whole hours when both offsets are present and sameClick is false:
        // gmtString "8" and lastModifyGMT "5" add 3 × 3600 × 1000 = 10,800,000 ms.
        if (!sameClick && !gmt.isEmpty() && lastModifyGMT != null && !lastModifyGMT.isEmpty()) {
            gc.setTimeInMillis(wl + (Integer.parseInt(gmtString) - Integer.parseInt(lastModifyGMT)) * 3600 * 1000);
        }

        DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), gc);
        exitDialog.show();
        handler.removeMessages(TIME_OUT);
        handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
    }

    /***
     * 获取设备年月日时分秒
     */
    private void getDevTime(String time) {
        // Parses the "yyyyMMddTHHmmss" layout into the shared fields and turns the month into the
        // zero-based form Calendar uses; text without a "T" part throws.
        String[] times = time.split("T");
        String timeR = times[0];
        String timeT = times[1];
        year = Integer.parseInt(timeR.substring(0, 4));
        month = Integer.parseInt(timeR.substring(4, 6)) - 1;
        day = Integer.parseInt(timeR.substring(6, 8));
        hour = Integer.parseInt(timeT.substring(0, 2));
        minute = Integer.parseInt(timeT.substring(2, 4));
        second = Integer.parseInt(timeT.substring(4, 6));
    }

    /***
     * 获取预置时区
     */
    private void getDevCal(String timeZone) {
        // Finds the device zone's index in localTimeArray, then builds a calendar with that raw
        // offset and the shared date fields and stores it as devCalendar.
        int keyZone = localTimeArray.length;
        String[] disPlay = timeZone.split("-");
        String zoneDisplay = "";
        // Splitting on "-" tells the sign apart: "CST-8:00:00" gives two parts and is rebuilt as
        // "08:00:00", while "CST--5:00:00" gives three parts and is rebuilt as "-5:00:00". Both
        // forms match table entries.
        if (disPlay.length == 2) {
            String gmtType = disPlay[1];
            String zoom = gmtType.split(":")[0];
            String realZoom = zoom.length() == 1 ? "0" + zoom : zoom;
            zoneDisplay = realZoom + ":" + (gmtType.split(":")[1]) + ":" + (gmtType.split(":")[2]);
        } else {
            String gmtType = disPlay[2];
            zoneDisplay = "-" + (gmtType.split(":")[0]) + ":" + (gmtType.split(":")[1]) + ":" + (gmtType.split(":")[2]);
        }

        // The table entries are all different, so at most one index matches. When none matches,
        // localIndex keeps its previous value, which starts at 0.
        for (int i = 0; i < keyZone; i++) {
            if (localTimeArray[i].equals(zoneDisplay)) {
                localIndex = i;
            }
        }

        // Drops the four-character prefix and the trailing ":ss". This local gmtString hides the
        // field of the same name, so the field is not changed here.
        String zoom = timeZone.substring(4, timeZone.length());
        String gmtString = zoom.substring(0, zoom.length() - 3);
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        String h = gmtString.split(":")[0];
        String m = gmtString.split(":")[1];
        boolean gmtType = h.startsWith("-") ? true : false;
        // For a negative hour the minutes are subtracted, so "-9:30" gives -9 × 3,600,000 - 30 ×
        // 60,000 = -34,200,000 ms, and "08:00" gives 28,800,000 ms.
        tz.setRawOffset(gmtType ? (Integer.parseInt(h) * 60 * 60 * 1000 - Integer.parseInt(m) * 60 * 1000) : (Integer.parseInt(h) * 60 * 60 * 1000 + Integer.parseInt(m) * 60 * 1000));
        // Uses the fields the Time reply filled; if that reply has not been handled yet, the clock
        // starts from whatever the fields hold.
        calendar.set(year, month, day, hour, minute, second);
        devCalendar = calendar;
        zoneOffset = devCalendar.getTimeZone().getRawOffset();
    }

    /***
     * 获取所选时区的偏移毫秒数
     * location 本地时区
     */
    private int getLocalTime2ZoneMill(int location) {
        // Turns a table entry into milliseconds. The sign of the hour also applies to the minutes,
        // so "05:45:00" gives 20,700,000 and "-3:30:00" gives -12,600,000.
        Log.e("dev_","" + localTimeArray[location]);
        String h = localTimeArray[location].split(":")[0];
        String m = localTimeArray[location].split(":")[1];
        boolean gmtType = h.startsWith("-") ? true : false;
        return gmtType ? (Integer.parseInt(h) * 60 * 60 * 1000 - Integer.parseInt(m) * 60 * 1000) : (Integer.parseInt(h) * 60 * 60 * 1000 + Integer.parseInt(m) * 60 * 1000);
    }

    /**
     * Hides the loading dialog while the screen is paused; a pending timeout still fires.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    /**
     * Highlights the tab named by curTag with the primary colour and shows the other one inverted.
     */
    private void resetBtn() {
        if (TIME_SET_DATE.equals(curTag)) {
            btnDate.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnDST.setBackgroundColor(getResources().getColor(R.color.white));
            btnDate.setTextColor(getResources().getColor(R.color.white));
            btnDST.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (TIME_SET_DST.equals(curTag)) {
            btnDST.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnDate.setBackgroundColor(getResources().getColor(R.color.white));
            btnDST.setTextColor(getResources().getColor(R.color.white));
            btnDate.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    //repeatDst时分选择器
    private PopupWindow window;

    /**
     * Shows the month-and-day DST picker as a full-screen popup anchored at the bottom. Tapping
     * the linear_time area closes it.
     */
    private void showDSTPopTime() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_time_dst_pop, null);
        view.findViewById(R.id.linear_time).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                window.dismiss();
            }
        });
        initDSTTimePicker(view);
        // The popup is focusable, so it takes key input while shown. The window field is shared
        // with the week picker popup.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.dialog_background));
        window.setBackgroundDrawable(dw);
        window.showAtLocation(btnApply, Gravity.BOTTOM, 0, 0);
        // Clearing window on dismiss leaves it null until a picker is opened again.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
            }
        });
    }

    /**
     * Builds the month-and-day DST wheels from the start or end fields, depending on dstMode. Each
     * listener writes its wheel's value back into those fields and calls updateDSTTv, so mDst
     * follows every change.
     */
    private void initDSTTimePicker(View view) {
        // Both years are the current year. They only decide whether February gets 28 or 29 days;
        // the DST rule stores no year.
        int start_year = TimeUtils.getCurrentYear();
        int end_year = TimeUtils.getCurrentYear();
        String[] larg_month = "1,3,5,7,8,10,12".split(",");
        String[] small_month = "4,6,9,11".split(",");
        final List<String> big_month = Arrays.asList(larg_month);
        final List<String> little_month = Arrays.asList(small_month);
        //年份滚轮
        final WheelView wv_year = view.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        if (dstMode == DST_TIME_START) {
            wv_year.setCurrentItem(start_year - END_YEAR - 1);// 初始化时显示的数据
        } else {
            wv_year.setCurrentItem(end_year - END_YEAR - 1);// 初始化时显示的数据
        }
        //月份滚轮
        final WheelView wv_month = view.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));// 设置"月"的显示数据
        wv_month.setCyclic(true);// 可循环滚动
        if (dstMode == DST_TIME_START) {
            wv_month.setCurrentItem(startM - 1);// 初始化时显示的数据
        } else {
            wv_month.setCurrentItem(endM - 1);// 初始化时显示的数据
        }

        //小时滚轮
        final WheelView hour = view.findViewById(R.id.hour);
        hour.setAdapter(new NumericWheelAdapter(0, 23));// 设置"时"的显示数据
        hour.setCyclic(true);// 可循环滚动
        if (dstMode == DST_TIME_START) {
            hour.setCurrentItem(startH);// 初始化时显示的数据
        } else {
            hour.setCurrentItem(endH);// 初始化时显示的数据
        }
        //分钟滚轮
        final WheelView minute = view.findViewById(R.id.minute);
        minute.setVisibility(View.VISIBLE);
        minute.setAdapter(new NumericWheelAdapter(0, 59));// 设置"分"的显示数据
        minute.setCyclic(true);// 可循环滚动
        if (dstMode == DST_TIME_START) {
            minute.setCurrentItem(startm);// 初始化时显示的数据
        } else {
            minute.setCurrentItem(endm);// 初始化时显示的数据
        }

        //秒滚轮
        final WheelView second = view.findViewById(R.id.second);
        second.setVisibility(View.VISIBLE);
        second.setAdapter(new NumericWheelAdapter(0, 59));// 设置"秒"的显示数据
        second.setCyclic(true);// 可循环滚动
        if (dstMode == DST_TIME_START) {
            second.setCurrentItem(startS);// 初始化时显示的数据
        } else {
            second.setCurrentItem(endS);// 初始化时显示的数据
        }

        // Minute items are 0–59, so the wheel index is the minute itself.
        minute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START) {
                    startm = newValue;
                } else {
                    endm = newValue;
                }
                updateDSTTv();
            }
        });

        //日期滚轮
        final WheelView wv_day = view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // The day count follows the month and year of the rule being edited, as in the manual
        // picker.
        int monthOfStartDay = dstMode == DST_TIME_START ? startM : endM;
        int yearOfStartDay = dstMode == DST_TIME_START ? start_year : end_year;
        if (big_month.contains(String.valueOf(monthOfStartDay))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (little_month.contains(String.valueOf(monthOfStartDay))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            if ((yearOfStartDay % 4 == 0 && yearOfStartDay % 100 != 0) || (yearOfStartDay % 400 == 0)) {
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }

        if (dstMode == DST_TIME_START) {
            wv_day.setCurrentItem(startD - 1);
        } else {
            wv_day.setCurrentItem(endD - 1);
        }

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A year change only resizes the day wheel; the leap test uses the current year,
                // not the wheel value.
                if (dstMode == DST_TIME_START) {
                    if (big_month.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (little_month.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if ((start_year % 4 == 0 && start_year % 100 != 0) || (start_year % 400 == 0)) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        } else {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                        }
                    }
                } else {
                    if (big_month.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (little_month.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if ((end_year % 4 == 0 && end_year % 100 != 0) || (end_year % 400 == 0)) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        } else {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                        }
                    }
                }
                updateDSTTv();
            }
        };

        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START) {
                    // Months are stored 1-based, so index 0 becomes month 1.
                    startM = newValue + 1;
                    if (big_month.contains(String.valueOf(startM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (little_month.contains(String.valueOf(startM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0)) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        } else {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                        }
                    }
                } else {
                    endM = newValue + 1;
                    if (big_month.contains(String.valueOf(endM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (little_month.contains(String.valueOf(endM))) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0)) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        } else {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                        }
                    }
                }
                updateDSTTv();
            }
        };

        // 添加"日"监听
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START) {
                    // Day items start at 1.
                    startD = newValue + 1;
                } else {
                    endD = newValue + 1;
                }
                updateDSTTv();
            }
        };

        // 添加"时"监听
        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START) {
                    startH = newValue;
                } else {
                    endH = newValue;
                }
                updateDSTTv();
            }
        };
        OnWheelChangedListener wheelListener_second = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (dstMode == DST_TIME_START) {
                    startS = newValue;
                } else {
                    endS = newValue;
                }
                updateDSTTv();
            }
        };

        // The minute listener was attached above, so all six wheels report back.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        hour.addChangingListener(wheelListener_hour);
        second.addChangingListener(wheelListener_second);

        // 设置选择器文字大小
        int TEXT_SIZE = context.getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_day.TEXT_SIZE = TEXT_SIZE;
        wv_month.TEXT_SIZE = TEXT_SIZE;
        wv_year.TEXT_SIZE = TEXT_SIZE;
        hour.TEXT_SIZE = TEXT_SIZE;
        minute.TEXT_SIZE = TEXT_SIZE;
        second.TEXT_SIZE = TEXT_SIZE;
    }

    //重复周时分选择器
    private void showDSTPopDate() {
        // Shows the week-rule DST picker. The inflated view is wrapped in a full-screen layout
        // with bottom gravity, and a tap on the wrapper closes the popup.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_date_dst_pop, null);
        initDSTDatePicker(view);

        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.BOTTOM);
        layout.addView(view);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.dialog_background));
        window.setBackgroundDrawable(dw);
        window.showAtLocation(btnApply, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
            }
        });
    }

    /**
     * Builds the six string wheels for a week rule from either the weekStart or the weekEnd
     * fields. The month wheel stores position + 1, while week, weekday, hour, minute and second
     * store the position itself.
     */
    private void initDSTDatePicker(View view) {
        com.velleno.rasa.view.stringwheel.WheelView wv_month = view.findViewById(R.id.dst_month);
        com.velleno.rasa.view.stringwheel.WheelView wv_week = view.findViewById(R.id.dst_week);
        com.velleno.rasa.view.stringwheel.WheelView wv_day = view.findViewById(R.id.dst_day);
        com.velleno.rasa.view.stringwheel.WheelView hour_wheel = view.findViewById(R.id.dst_hour);
        com.velleno.rasa.view.stringwheel.WheelView minute_wheel = view.findViewById(R.id.dst_minute);
        com.velleno.rasa.view.stringwheel.WheelView second_wheel = view.findViewById(R.id.dst_second);

        int showMonth, showWeek, showDay, showHour, showMinute, showSecond;
        // The month is stored 1-based but the wheel is zero-based, hence the minus one.
        if (dstMode == DST_DATE_START) {
            showMonth = weekStartM - 1;
            showWeek = weekStartW;
            showDay = weekStartD;
            showHour = weekStartH;
            showMinute = weekStartm;
            showSecond = weekStartS;
        } else {
            showMonth = weekEndM - 1;
            showWeek = weekEndW;
            showDay = weekEndD;
            showHour = weekEndH;
            showMinute = weekEndm;
            showSecond = weekEndS;
        }
        // A stored month of 0 would give -1, so the selection is clamped to the first item.
        showMonth = Math.max(0, showMonth);
        wv_month.lists(dstMonthList).fontSize(45).showCount(5).select(showMonth).listener(new com.velleno.rasa.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {

            @Override
            public void onItemSelect(int position) {
                if (dstMode == DST_DATE_START) {
                    weekStartM = position + 1;
                } else {
                    weekEndM = position + 1;
                }
                updateDSTTv();
            }
        }).build();

        // Week index 0 shows the dev_time_DST_week_5 label and indices 1–4 show week_1 to week_4,
        // as initDSTWeekDate orders them.
        wv_week.lists(dstWeekList).fontSize(45).showCount(5).select(showWeek).listener(new com.velleno.rasa.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                if (dstMode == DST_DATE_START) {
                    weekStartW = position;
                } else {
                    weekEndW = position;
                }
                updateDSTTv();
            }
        }).build();

        wv_day.lists(dstWeekDayList).fontSize(45).showCount(5).select(showDay).listener(new com.velleno.rasa.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {

            @Override
            public void onItemSelect(int position) {
                if (dstMode == DST_DATE_START) {
                    weekStartD = position;
                } else {
                    weekEndD = position;
                }
                updateDSTTv();
            }
        }).build();

        List<String> hourList = new ArrayList<>();
        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourList.add(i + "");
        }

        for (int i = 0; i < 60; i++) {
            minuteList.add(i + "");
        }

        hour_wheel.lists(hourList).fontSize(45).showCount(5).select(showHour).listener(new com.velleno.rasa.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {

            @Override
            public void onItemSelect(int position) {
                if (dstMode == DST_DATE_START) {
                    weekStartH = position;
                } else {
                    weekEndH = position;
                }
                updateDSTTv();
            }
        }).build();

        minute_wheel.lists(minuteList).fontSize(45).showCount(5).select(showMinute).listener(new com.velleno.rasa.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {

            @Override
            public void onItemSelect(int position) {
                if (dstMode == DST_DATE_START) {
                    weekStartm = position;
                } else {
                    weekEndm = position;
                }
                updateDSTTv();
            }
        }).build();

        // Seconds reuse the 0–59 minute list.
        second_wheel.lists(minuteList).fontSize(45).showCount(5).select(showSecond).listener(new com.velleno.rasa.view.stringwheel.WheelView.OnWheelViewItemSelectListener() {

            @Override
            public void onItemSelect(int position) {
                if (dstMode == DST_DATE_START) {
                    weekStartS = position;
                } else {
                    weekEndS = position;
                }
                updateDSTTv();
            }
        }).build();
    }

    /**
     * Fills the three label lists once, from initView. Their order defines the numbers stored in
     * the week fields.
     */
    private void initDSTWeekDate() {
        dstMonthList.add(getString(R.string.January));
        dstMonthList.add(getString(R.string.February));
        dstMonthList.add(getString(R.string.March));
        dstMonthList.add(getString(R.string.April));
        dstMonthList.add(getString(R.string.May));
        dstMonthList.add(getString(R.string.June));
        dstMonthList.add(getString(R.string.July));
        dstMonthList.add(getString(R.string.August));
        dstMonthList.add(getString(R.string.September));
        dstMonthList.add(getString(R.string.October));
        dstMonthList.add(getString(R.string.November));
        dstMonthList.add(getString(R.string.December));

        // The week_5 label comes first, so stored week index 0 means that label.
        dstWeekList.add(getString(R.string.dev_time_DST_week_5));
        dstWeekList.add(getString(R.string.dev_time_DST_week_1));
        dstWeekList.add(getString(R.string.dev_time_DST_week_2));
        dstWeekList.add(getString(R.string.dev_time_DST_week_3));
        dstWeekList.add(getString(R.string.dev_time_DST_week_4));

        dstWeekDayList.add(getString(R.string.Sun));
        dstWeekDayList.add(getString(R.string.Mon));
        dstWeekDayList.add(getString(R.string.Tue));
        dstWeekDayList.add(getString(R.string.Wed));
        dstWeekDayList.add(getString(R.string.Thu));
        dstWeekDayList.add(getString(R.string.Fri));
        dstWeekDayList.add(getString(R.string.Sat));
    }

    /**
     * Rebuilds both DST field texts for the current kind and always rewrites all four rule strings
     * in mDst from the fields. This is how picker edits reach the next DST PUT.
     */
    private void updateDSTTv() {
        String smM, smD, smH, smm, smS, emM, emD, emH, emm, emS;
        String swmH, swmm, swmS, ewmH, ewmm, ewmS;
        smM = String.format("%02d", startM);
        smD = String.format("%02d", startD);
        smH = String.format("%02d", startH);
        smm = String.format("%02d", startm);
        smS = String.format("%02d", startS);
        emM = String.format("%02d", endM);
        emD = String.format("%02d", endD);
        emH = String.format("%02d", endH);
        emm = String.format("%02d", endm);
        emS = String.format("%02d", endS);
        swmH = String.format("%02d", weekStartH);
        swmm = String.format("%02d", weekStartm);
        swmS = String.format("%02d", weekStartS);
        ewmH = String.format("%02d", weekEndH);
        ewmm = String.format("%02d", weekEndm);
        ewmS = String.format("%02d", weekEndS);
        // Month-and-day kind: the text is "MM-DD hh:mm:ss", so month 3, day 9, hour 2 shows "03-09
        // 02:00:00".
        if (dstMode == DST_TIME_START || dstMode == DST_TIME_END) {
            tvDSTStart.setText(smM + "-" + smD + " " + smH + ":" + smm + ":" + smS);
            tvDSTEnd.setText(emM + "-" + emD + " " + emH + ":" + emm + ":" + emS);
        } else {
            // Week kind: month label, week label and weekday label, then the padded time. A month
            // of 0 uses the first label instead of index -1.
            tvDSTStart.setText(dstMonthList.get(weekStartM == 0 ? weekStartM : weekStartM - 1) + "-" + dstWeekList.get(weekStartW) + "-" + dstWeekDayList.get(weekStartD) + " " + swmH + ":" + swmm + ":" + swmS);
            tvDSTEnd.setText(dstMonthList.get(weekEndM == 0 ? weekEndM : weekEndM - 1) + "-" + dstWeekList.get(weekEndW) + "-" + dstWeekDayList.get(weekEndD) + " " + ewmH + ":" + ewmm + ":" + ewmS);
        }

        // A month of 0 is raised to 1 before it is written, so the stored week rules always have a
        // month from 1 to 12.
        if (weekStartM == 0){
            weekStartM = 1;
        }
        if (weekEndM == 0){
            weekEndM = 1;
        }
        // The date rules get a "0000" year, a padded month and day, "T" and a padded time, the
        // same layout initViewByDST parses.
        mDst.DateModeStart = "0000" + smM + smD + "T" + smH + smm + smS;
        mDst.DateModeStop = "0000" + emM + emD + "T" + emH + emm + emS;
        mDst.WeekModeStart = weekStartM + "-" + weekStartW + "-" + weekStartD + "-" + weekStartH + "-" + weekStartm + "-" + weekStartS;
        mDst.WeekModeStop = weekEndM + "-" + weekEndW + "-" + weekEndD + "-" + weekEndH + "-" + weekEndm + "-" + weekEndS;
    }

    /**
     * Copies the switch into Enable ("true" or "false") and the offset spinner into TimeDifference
     * (index 1 gives "7200", else "3600"). It then checks that the stop comes after the start,
     * using the comparison for the kind that dstMode names.
     */
    private boolean checkDSTDate() {
        if (!sb_dev_time_dst_enable.isChecked()) {
            mDst.Enable = "false";
        } else {
            mDst.Enable = "true";
        }
        if (spDSTDiff.getSelectedItemPosition() == 1) {
            mDst.TimeDifference = "7200";
        } else {
            mDst.TimeDifference = "3600";
        }
        if (dstMode == DST_TIME_START || dstMode == DST_TIME_END) {
            return compareDSTTime();
        } else {
            return compareDSTDate();
        }
    }

    /**
     * Puts both the start and the stop in the current year and requires the stop to be strictly
     * later; equal times fail. Start month 3 day 9 and stop month 11 day 2 pass, but the reverse
     * fails.
     */
    private boolean compareDSTTime() {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        int timeYear = start.get(Calendar.YEAR);

        // Months are stored 1-based, so one is subtracted for Calendar.
        start.set(timeYear, startM - 1, startD, startH, startm, startS);
        end.set(timeYear, endM - 1, endD, endH, endm, endS);

        return end.getTimeInMillis() > start.getTimeInMillis();
    }

    /**
     * Orders two week rules by month, then by week index, then by weekday and time. It turns each
     * rule into a calendar built only to compare them, not to name a real day.
     */
    private boolean compareDSTDate() {
        Calendar s = Calendar.getInstance();
        Calendar e = Calendar.getInstance();
        // A start month after the stop month fails at once.
        if (weekStartM > weekEndM) {
            return false;
        }
        // The end always uses the later of two fixed years. The start gets the earlier one only
        // when its month is lower, so any such pair passes, whatever weeks and times follow.
        int syear = weekStartM < weekEndM ? 2017 : 2018;
        int smonth, emonth;
        // With equal months, the higher week index gets the higher month value. Start week 2
        // against stop week 1 therefore puts the start later and fails. Index 0, the week_5 label,
        // counts as the lowest here.
        if (weekStartW > weekEndW) {
            smonth = 2;//大
            emonth = 1;//小
        } else if (weekStartW < weekEndW) {
            smonth = 1;//小
            emonth = 2;//大
        } else {
            smonth = 1;
            emonth = 1;
        }
        // Weekday index d becomes day of month d + 1, so with equal months and weeks the
        // comparison falls through to weekday, then hour, minute and second.
        s.set(syear, smonth, weekStartD + 1, weekStartH, weekStartm, weekStartS);
        e.set(2018, emonth, weekEndD + 1, weekEndH, weekEndm, weekEndS);
        return e.getTimeInMillis() > s.getTimeInMillis();
    }
}
