/*
 * Shows a device's clock and lets the user set it in one of three modes: copy the phone's time,
 * pick a date, time and zone by hand, or configure NTP. initView builds the spinners and wheel
 * pickers from placeholder values. initData then registers the broadcast receiver, asks the device
 * for its time and NTP settings, and shows a blocking dialog with a ten-second timeout. Replies
 * arrive as broadcasts; the receiver fills the shared fields (year, month, day, hour, minute,
 * gmtString, lastModifyGMT), starts a one-second tick of the displayed device clock and rebuilds
 * the pickers. The apply button (onClick) and the host's save action (callback) read those same
 * fields to send a set request, then re-show the dialog until a reply or the timeout finishes the
 * activity.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.hh.timeselector.timeutil.datedialog.TimeConfig;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.model.xmlconfig.TIME_NTP;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.WheelView;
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
 * Implementing OnSaveIVClickListener lets the host activity's save control trigger callback(), a
 * second path to send the manually picked time.
 */
public class DeviceTimeFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Set in initView and used only to read the wheel text size, so it must be assigned before
     * initTimePickerData or initLocal run.
     */
    private Activity context;
    /**
     * Set in initData before regFilter, which registers the receiver on it; toasts and finish() in
     * the receiver and handler also go through it.
     */
    private Activity mAcitivity;

    private TextView time_select_date;//dialog显示时间

    /**
     * Static, so the last formatted selection is shared by every instance of this fragment;
     * showTime writes it and returns it.
     */
    private static String selectTime; //dialog显示的时间
    /**
     * Holds the device clock from the last successful time reply; each UPDATE_DEV_TIME tick moves
     * it forward by 1000 ms.
     */
    private Calendar devCalendar;
    private Timer timeTimer;

    private View v;
    private Spinner spMode;
    private Spinner spInterval;
    private Spinner spServer;
    private Spinner spNtp;
    private DeviceInfo dev;
    private Dialog exitDialog;
    private TextView tvLocal;
    private TextView tvSystemLocal;
    private Button btnApply;
    private LinearLayout layoutZone;
    private LinearLayout layoutTime;
    private LinearLayout layoutNtp;
    private LinearLayout layoutSystemTime;
    private ArrayAdapter<String> spAdapter;
    /**
     * Last year offered by both year wheels, computed in initView from the current time plus
     * TimeConfig.tenYears.
     */
    private int END_YEAR;
    /**
     * First year on the year wheels and the base that the year listener adds to a wheel index;
     * setStartYear overwrites it.
     */
    private int START_YEAR = 1900; //能够选择的开始年份
    private String[] localArray;
    private TextView tvSystemTime;
    /**
     * Whole-hour zone offset as a signed decimal string such as "8" or "-5". It stays empty until
     * a device time reply or a zone wheel change, and every send path passes it to
     * Integer.parseInt, which throws on an empty string.
     */
    private String gmtString = "";
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    /**
     * Raw zone offset in milliseconds, from the device reply or from the phone in sync mode.
     */
    private int zoneOffset;
    private int timeInterval;
    private LinearLayout layoutNTPOthers;
    private int isShowtype;
    /**
     * The device's zone in whole hours as last reported; callback subtracts it from gmtString to
     * get the shift it applies.
     */
    private String lastModifyGMT = "";
    /**
     * Read only by callback(); while false, callback adds the zone difference to the time it
     * sends.
     */
    private boolean sameClick  = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_dev_timing, container, false);
        tvLocal = (TextView) v.findViewById(R.id.frag_dev_timing_local);
        btnApply = (Button) v.findViewById(R.id.frag_dev_timing_apply);
        spMode = (Spinner) v.findViewById(R.id.dev_time_sp);
        spInterval = (Spinner) v.findViewById(R.id.dev_time_interval);
        spServer = (Spinner) v.findViewById(R.id.dev_time_server);
        layoutZone = (LinearLayout) v.findViewById(R.id.dev_time_zone_layout);
        layoutTime = (LinearLayout) v.findViewById(R.id.dev_time_layout);
        layoutNtp = (LinearLayout) v.findViewById(R.id.dev_ntp_layout);
        layoutSystemTime = (LinearLayout) v.findViewById(R.id.dev_time_systemtime_layout);
        layoutNTPOthers = (LinearLayout) v.findViewById(R.id.dev_ntp_others_layout);
        tvSystemLocal = (TextView) v.findViewById(R.id.dev_time_systemtime_local);
        tvSystemTime = (TextView) v.findViewById(R.id.dev_time_systemtime_time);
        spNtp = (Spinner) v.findViewById(R.id.dev_time_ntp_enable);
        // END_YEAR is parsed as an int from this formatted string, so
        // PowerDateUtils.timeMillis2String1 has to return a purely numeric value or parseInt
        // throws.
        Long time = System.currentTimeMillis() + TimeConfig.tenYears;
        String currentTime = PowerDateUtils.timeMillis2String1(time);
        END_YEAR = Integer.parseInt(currentTime);

        context = getActivity();
        // Defaults before any device data arrives. With "00:00" only the hour:minute pattern in
        // setCurrentDate matches, so hour and minute become 0 and year, month and day keep their
        // previous values.
        setIsShowtype(0);
        setCurrentDate("" + "00:00");
        setStartYear(1900);


        // The mode spinner starts with only the sync and manual entries. The receiver adds the NTP
        // entry after a config parses, so position 2 can only be chosen once ntp is non-null;
        // spAdapter is kept as a field for that reason.
        List<String> sp = new ArrayList<>();
        sp.add(getString(R.string.dev_time_sync));
        sp.add(getString(R.string.dev_time_manual));
        spAdapter = new ArrayAdapter<>(mActivity, R.layout.simple_spinner_item_new, sp);
        spMode.setAdapter(spAdapter);
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 (sync) shows the panel with the device's current time, position 1
                // (manual) shows the zone and date wheels, and position 2 (NTP) shows the zone
                // wheel with the NTP panel. The apply button label changes to match.
                if (position == 0) {
                    layoutSystemTime.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.GONE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.dev_time_sync_save));
                } else if (position == 1) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.VISIBLE);
                    layoutNtp.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.save));
                } else if (position == 2) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.VISIBLE);
                    btnApply.setText(getString(R.string.save));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spNtp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the enable spinner shows the server and interval rows together
                // with the zone wheel; any other position hides them. The receiver selects
                // position 1 when the device reports the feature disabled.
                if (position == 0) {
                    layoutNTPOthers.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.VISIBLE);
                } else {
                    layoutNTPOthers.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Builds labels "1 <unit>" through "12 <unit>", so index i means i + 1 hours. The receiver
        // maps a reported interval n to index n - 1, and onClick recovers the number by splitting
        // the label on a space.
        for (int i = 1; i < 13; i++) {
            intervalArray.add(i + " " + getString(R.string.Hour_));
        }
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, intervalArray);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spInterval.setAdapter(adapter1);
        List<String> serverList = new ArrayList<>();



        // Copied in array order, so a spinner position is also an index into serverArray for both
        // the receiver's match and the PUT in onClick.
        for (String str : serverArray) {
            serverList.add(str);
        }

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, serverList);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spServer.setAdapter(adapter2);
        // The pickers are first built from placeholder field values; the receiver calls both
        // builders again once the device time is known.
        initTimePickerData(v);
        initLocal(v);
        return v;
    }

    @Override
    protected void initData() {
        // Must run before regFilter, which registers the receiver through this field.
        mAcitivity = getActivity();
        btnApply.setOnClickListener(this);
        // position must already be set through setPosition; it selects the device entry from
        // FList.
        dev = FList.getInstance().get(position);
        // Registering before sending the two requests below ensures their replies are not
        // broadcast before the receiver exists.
        regFilter();
        // Twenty-four zone labels in the same order as the zone wheel: index 0 is offset -11,
        // index 11 is offset 0 and index 23 is offset +12. The zone wheel listener reads
        // localArray[newValue] directly, so this order has to match that wheel's range.
        localArray = new String[]{
                getString(R.string.timeZoneCity_11),
                getString(R.string.timeZoneCity_10),
                getString(R.string.timeZoneCity_9),
                getString(R.string.timeZoneCity_8),
                getString(R.string.timeZoneCity_7),
                getString(R.string.timeZoneCity_6),
                getString(R.string.timeZoneCity_5),
                getString(R.string.timeZoneCity_4),
                getString(R.string.timeZoneCity_3),
                getString(R.string.timeZoneCity_2),
                getString(R.string.timeZoneCity_1),
                getString(R.string.timeZoneCity0),
                getString(R.string.timeZoneCity1),
                getString(R.string.timeZoneCity2),
                getString(R.string.timeZoneCity3),
                getString(R.string.timeZoneCity4),
                getString(R.string.timeZoneCity5),
                getString(R.string.timeZoneCity6),
                getString(R.string.timeZoneCity7),
                getString(R.string.timeZoneCity8),
                getString(R.string.timeZoneCity9),
                getString(R.string.timeZoneCity10),
                getString(R.string.timeZoneCity11),
                getString(R.string.timeZoneCity12)
        };
        // Two requests go out together. The time request is answered with RET_GET_DEVICETIME; the
        // cmd902 call carries the GET_NTP request line and uses GET_NTP as its tag, so the reply
        // comes back as GET_SET_CONFIG_BY_HTTP with that tag.
        DevicesManage.getInstance().getDeviceSysTime(dev.getDid());
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, GET_NTP);
        // Created once, not cancelable by the user, and reused by SET_TIMING_PREPARE for later
        // save requests.
        if (this.exitDialog == null) {
            this.exitDialog = new Dialog(this.mActivity, R.style.CommonDialogStyle);
            this.exitDialog.setContentView(R.layout.dialog_layout);
            this.exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            this.exitDialog.setCancelable(false);
        }
        this.exitDialog.show();
        // If the dialog is still up after ten seconds, TIME_OUT shows a toast and closes the
        // activity. Whichever reply arrives first dismisses the dialog, which is enough to stop
        // this timeout from firing even if the other reply is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }

    // 创建自己的广播接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result extra is compared with the RESULT_* strings. The switch on the action
            // assumes a non-null action, which holds for broadcasts matched by the filter.
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                // Reply to a set-time request: "ok" reports success and closes the activity,
                // "other error" reports failure, and any other result only dismisses the dialog.
                case "com.welteren.gcd10000.RET_SET_DEVICETIME":
                    exitDialog.dismiss();
                    Log.e("TAG.....", "result:" + result);
                    if (RESULT_OK.equals(result)) {
                        ToastUtil.showToast(mAcitivity, mAcitivity.getString(R.string.modify_suc));
                        mActivity.finish();
                    } else if (RESULT_OTHER_ERROR.equals(result)) {
                        ToastUtil.showToast(mAcitivity, mAcitivity.getString(R.string.modify_fail));
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_DEVICETIME":
                    exitDialog.dismiss();
                    // The calendar is read only when the result is "ok"; on other results the
                    // activity closes without using it.
                    GregorianCalendar time = (GregorianCalendar) intent.getSerializableExtra("time");
                    if (RESULT_OK.equals(result)) {
                        year = time.get(Calendar.YEAR); // 获取年
                        month = time.get(Calendar.MONTH);// 获取月份，0表示1月份
                        day = time.get(Calendar.DAY_OF_MONTH);// 获取当前天数
                        hour = time.get(Calendar.HOUR_OF_DAY);// 获取小时
                        minute = time.get(Calendar.MINUTE);// 获取分钟
                        int second = time.get(Calendar.SECOND);// 获取秒
                        TimeZone timeZone = time.getTimeZone(); // 获取时区
                        // Integer division by 3600000 keeps whole hours and truncates toward zero,
                        // so a raw offset of 19800000 ms becomes 5. Both the editable zone and
                        // lastModifyGMT start from the device's zone.
                        zoneOffset = timeZone.getRawOffset(); // 获取与格林威治时间差
                        gmtString = String.valueOf(zoneOffset / 3600000);
                        lastModifyGMT = String.valueOf(zoneOffset / 3600000);
                        Log.e("TAG",lastModifyGMT);
                        // Pads to two digits: "8" shows as "GMT +08:00". For a negative offset
                        // such as "-5", the string is parsed and negated to 5, which shows as "GMT
                        // -05:00".
                        if (zoneOffset >= 0) {
                            if (gmtString.length() == 2) {
                                tvLocal.setText("GMT +" + gmtString + ":00");
                                tvSystemLocal.setText("GMT +" + gmtString + ":00");
                            } else {
                                tvLocal.setText("GMT +0" + gmtString + ":00");
                                tvSystemLocal.setText("GMT +0" + gmtString + ":00");
                            }
                        } else {
                            int intGmt = -Integer.parseInt(gmtString);
                            if (intGmt >= 10) {
                                tvLocal.setText("GMT -" + intGmt + ":00");
                                tvSystemLocal.setText("GMT -" + intGmt + ":00");
                            } else {
                                tvLocal.setText("GMT -0" + intGmt + ":00");
                                tvSystemLocal.setText("GMT -0" + intGmt + ":00");
                            }
                        }
                        // The received calendar object itself becomes the ticking clock, so each
                        // tick changes this instance in place.
                        devCalendar = time;
                        String hoursString = String.format("%02d", hour);
                        String minuteString = String.format("%02d", minute);
                        String secondString = String.format("%02d", second);
                        // Calendar months are 0-based, hence month + 1. Month and day are printed
                        // without padding, while hour, minute and second are padded to two digits.
                        tvSystemTime.setText(year + "-" + (month + 1) + "-" + day + " " + hoursString + ":" + minuteString + ":" + secondString);
                        // The first tick comes after one second and then repeats every second. The
                        // Timer thread only posts UPDATE_DEV_TIME, so the text view is updated on
                        // the handler's thread.
                        timeTimer = new Timer();
                        timeTimer.schedule(new MyTimerTask(), 1000, 1000);
                        // Rebuilds both pickers now that the fields hold the device's date, time
                        // and zone.
                        initTimePickerData(v);
                        initLocal(v);
                    } else {
                        // Without the device time the screen cannot work, so the activity closes.
                        ToastUtil.showToast(mAcitivity, mAcitivity.getString(R.string.dev_get_info_error));
                        mAcitivity.finish();
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String received = intent.getStringExtra("http");
                    String cmd = intent.getStringExtra("tag");
                    // GET and PUT replies share one action and are told apart by the tag passed to
                    // cmd902.
                    if (GET_NTP.equals(cmd)) {
                        exitDialog.dismiss();
                        // The parsed config is kept in ntp and reused for the later PUT. The NTP
                        // mode entry is added only when parsing returns a config.
                        ntp = XmlUtils.parseNTP(HttpUtils.getResponseXML(received));
                        if (ntp != null) {
                            spAdapter.add(getString(R.string.dev_time_ntp));
                            for (int i = 0; i < intervalArray.size(); i++) {
                                // Integer.parseInt throws NumberFormatException on a non-numeric
                                // interval. A value outside 1 to 12 matches no index and leaves
                                // the spinner unchanged.
                                if (Integer.parseInt(ntp.TimeSyncInterval) == (i + 1)) {
                                    spInterval.setSelection(i);
                                }
                            }
                            // Server names must match exactly. A name not in serverArray leaves
                            // the spinner on its first entry.
                            for (int i = 0; i < serverArray.length; i++) {
                                if (ntp.ServerName.equals(serverArray[i])) {
                                    spServer.setSelection(i);
                                }
                            }

                            // Only the exact string "false" switches the enable spinner to
                            // position 1; any other value keeps the default position.
                            if ("false".equals(ntp.Enable)) {
                                spNtp.setSelection(1);
                            }

                        }
                    } else if (PUT_NTP.equals(cmd)) {
                        exitDialog.dismiss();
                        RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(received));
                        // Success needs all three conditions: HTTP code 200, a parsed status and
                        // status code "0". Only success closes the activity.
                        if (HttpUtils.getResponseCode(received) == 200 && status != null && "0".equals(status.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                            mAcitivity.finish();
                        } else
                            ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                    }
                    break;
            }
        }
    };
    /**
     * Index into FList for the device being edited; it must be set before initData runs.
     */
    private int position;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment. Timeout, tick and dialog messages all run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached only when the dialog is still showing ten seconds after a request; the
                // screen is abandoned.
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    mAcitivity.finish();
                    break;
                // Advances the stored device clock by one second for each tick. The locals here
                // shadow the picker fields, so ticking never changes what apply or callback will
                // send.
                case UPDATE_DEV_TIME:
                    long t = devCalendar.getTimeInMillis();
                    t += 1000;
                    devCalendar.setTimeInMillis(t);
                    int year = devCalendar.get(Calendar.YEAR); // 获取年
                    int month = devCalendar.get(Calendar.MONTH);// 获取月份，0表示1月份
                    int day = devCalendar.get(Calendar.DAY_OF_MONTH);// 获取当前天数
                    int hour = devCalendar.get(Calendar.HOUR_OF_DAY);// 获取小时
                    int minute = devCalendar.get(Calendar.MINUTE);// 获取分钟
                    int second = devCalendar.get(Calendar.SECOND);
                    String hoursString = String.format("%02d", hour);
                    String minuteString = String.format("%02d", minute);
                    String secondString = String.format("%02d", second);
                    tvSystemTime.setText(year + "-" + (month + 1) + "-" + day + " " + hoursString + ":" + minuteString + ":" + secondString);
                    break;
                // Shows the loading dialog for a save request and arms the same ten-second timeout
                // that initData uses.
                case SET_TIMING_PREPARE:
                    exitDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.frag_dev_timing_apply) {//应用时间设置
            // Sync mode reads the phone's wall-clock fields, rebuilds them in the device's zone
            // and then shifts by the zone difference so the instant sent matches the phone's. For
            // example, a phone at +8 reading 10:00 is 02:00 UTC. With gmtString "9", c1 first
            // holds 10:00 at +9, which is 01:00 UTC; suffix = 9 - 8 = 1, so one hour is added,
            // giving 02:00 UTC.
            if (spMode.getSelectedItemPosition() == 0) {
                Calendar calendar = Calendar.getInstance();
                TimeZone timeZone = calendar.getTimeZone();
                year = calendar.get(Calendar.YEAR); // 获取年
                month = calendar.get(Calendar.MONTH);// 获取月份，0表示1月份
                day = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前天数
                hour = calendar.get(Calendar.HOUR_OF_DAY);// 获取小时
                minute = calendar.get(Calendar.MINUTE);// 获取分钟
                zoneOffset = timeZone.getRawOffset();
                // Builds an ID such as "GMT+9:00" or "GMT-5:00". A negative string already carries
                // its minus sign, so no '+' is added in that case.
                TimeZone tz = TimeZone.getTimeZone(gmtString != null ? (Integer.parseInt(gmtString) >= 0 ? ("GMT+" + gmtString + ":00") : ("GMT" + gmtString + ":00")) : "");

                Calendar c1 = Calendar.getInstance(tz);
                c1.set(year, month, day, hour, minute);
                long l = c1.getTimeInMillis();
                // Only raw offsets are compared, so daylight saving on either side is not taken
                // into account.
                int zone = timeZone.getRawOffset() / 3600000;
                int suffix = Integer.parseInt(gmtString) - zone;
                l = l + suffix * 3600000;
                c1.setTimeInMillis(l);
                Log.e("dev_", "" + c1.getTimeZone().getRawOffset() / 3600000);
                DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), c1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {//显示保存设置的loading框
                        handler.sendEmptyMessage(SET_TIMING_PREPARE);
                    }
                });
            } else if (spMode.getSelectedItemPosition() == 1) {//设备时间需要手动调整的时候
                GregorianCalendar time = new GregorianCalendar();
                TimeZone tz = TimeZone.getTimeZone(gmtString != null ? (Integer.parseInt(gmtString) >= 0 ? ("GMT+" + gmtString + ":00") : ("GMT" + gmtString + ":00")) : "");
                time.setTimeZone(tz);
                time.set(year, month, day, hour, minute);
                long l = time.getTimeInMillis();
                DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), time);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(SET_TIMING_PREPARE);
                    }
                });
            } else {
                if (spNtp.getSelectedItemPosition() == 0) {
                    ntp.Enable = "true";
                } else {
                    ntp.Enable = "false";
                }
                int sIndex = spServer.getSelectedItemPosition();
                int iIndex = spInterval.getSelectedItemPosition();
                ntp.ServerName = serverArray[sIndex];
                // The interval label has the form "N <unit>", so the part before the first space
                // is the hour count.
                ntp.TimeSyncInterval = intervalArray.get(iIndex).toString().split(" ")[0];
                // For gmtString "8" this gives "CST-8:00:00"; the sign of gmtString is inserted
                // after "CST-" as it stands.
                ntp.TimeZone = "CST-" + gmtString + ":00:00";
                Log.e("dev__", ntp.Enable + ":" + ntp.ServerName + ":" + ntp.TimeSyncInterval + ":" + ntp.TimeZone);
                // The request line, a blank line and then the XML body form the command, as in an
                // HTTP request. The PUT_NTP tag routes the reply to the PUT branch of the
                // receiver.
                String cmd = PUT_NTP + "\r\n\r\n" + getResponseXml();
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_NTP);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(SET_TIMING_PREPARE);
                    }
                });
            }
        }
    }

    /**
     * 注册广播
     */
    private void regFilter() {
        // 广播接收器注册
        IntentFilter filter = new IntentFilter();
        // The action strings must match those the device layer broadcasts; each one has its own
        // case in the receiver.
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICETIME"); //获取设备时间
        filter.addAction("com.welteren.gcd10000.RET_SET_DEVICETIME"); //设置设备时间
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // Registered on the activity, so onDestroy has to unregister it through the activity as
        // well.
        mAcitivity.registerReceiver(receiver, filter);
    }

    /**
     * Accessors for the FList index of the device shown.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Filled in initView with the twelve interval labels; index i stands for i + 1 hours.
     */
    private List<String> intervalArray = new ArrayList<>();
    /**
     * The order is shared with the server spinner, and entries are matched exactly against the
     * device's server name.
     */
    private String[] serverArray = new String[]{"pool.ntp.org", "time.windows.com", "time.list.gov", "time-nw.nist.gov", "ntp1.inrim.it", "time.kriss.re.kr", "time.nuri.net", "time.apple.com"};
    /**
     * Both strings serve as the request line sent through cmd902 and as the tag that comes back
     * with the reply.
     */
    private static final String GET_NTP = "GET /System/NTP";
    private static final String PUT_NTP = "PUT /System/NTP";
    /**
     * Result strings from device replies; the receiver compares only RESULT_OK and
     * RESULT_OTHER_ERROR.
     */
    private static final String RESULT_OK = "ok";
    private static final String RESULT_FAILURE = "auth_failure";//用户权限验证失败
    private static final String RESULT_INVALID_CHANNEL = "invalid_channel";
    private static final String RESULT_INVALID_PARAMETERS = "invalid_parameters";
    private static final String RESULT_OTHER_ERROR = "other error";
    /**
     * Message codes for the handler; each must be distinct for the switch in handleMessage.
     */
    private static final int SET_TIMING_PREPARE = 0X01;
    private static final int TIME_OUT = 0;
    private static final int UPDATE_DEV_TIME = 2;
    /**
     * Last NTP config parsed from the device. onClick overwrites its fields, and getResponseXml
     * serializes them.
     */
    private TIME_NTP ntp;
    private String curMode = "";

    /**
     * Tries four patterns in turn, and later matches overwrite earlier ones: full date and time,
     * date with hour, date only, then hour:minute. The month is stored 0-based, so "…-3-…" stores
     * 2. The character class [-|/] accepts '-', '|' or '/' as the separator.
     */
    public void setCurrentDate(String date) {

        Pattern pt_time = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})");
        Pattern pt_date = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2})");
        Pattern pt = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})");
        Pattern pt_hour_min = Pattern.compile("(\\d{1,2}):(\\d{1,2})");

        Matcher matcher_time = pt_time.matcher(date);
        Matcher matcher_date = pt_date.matcher(date);
        Matcher matcher = pt.matcher(date);
        Matcher matcher_hour_min = pt_hour_min.matcher(date);
        if (matcher_time.find()) {
            year = Integer.parseInt(matcher_time.group(1));
            month = Integer.parseInt(matcher_time.group(2)) - 1;
            day = Integer.parseInt(matcher_time.group(3));
            hour = Integer.parseInt(matcher_time.group(1));
            minute = Integer.parseInt(matcher_time.group(2));
        }
        if (matcher_date.find()) {
            year = Integer.parseInt(matcher_date.group(1));
            month = Integer.parseInt(matcher_date.group(2)) - 1;
            day = Integer.parseInt(matcher_date.group(3));
            hour = Integer.parseInt(matcher_date.group(1));
        }
        if (matcher.find()) {
            year = Integer.parseInt(matcher.group(1));
            month = Integer.parseInt(matcher.group(2)) - 1;
            day = Integer.parseInt(matcher.group(3));
        }
        if (matcher_hour_min.find()) {
            hour = Integer.parseInt(matcher_hour_min.group(1));
            minute = Integer.parseInt(matcher_hour_min.group(2));
        }
    }

    /**
     * Formats the picker fields for show type 0 to 3 and stores the result in the static
     * selectTime. Any other type leaves selectTime unchanged and returns its previous value.
     */
    public String showTime(int isShowType) {
        switch (isShowType) {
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
     * Builds the zone picker (the wheels with ids ending in 1). Under show type 0 every one of
     * these wheels except the zone wheel is hidden later in this method.
     */
    private void initLocal(View v) {

        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 起始时间
        selectTime = showTime(isShowtype);
        // 年
        WheelView wv_year = (WheelView) v.findViewById(R.id.year1);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wv_year.setCyclic(true);
        wv_year.setLabel(getString(R.string.dev_timing_year));// 添加文字
        wv_year.setCurrentItem(year - END_YEAR - 1);// 初始化时显示的数据
        // 月
        WheelView wv_month = (WheelView) v.findViewById(R.id.month1);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel(getString(R.string.dev_timing_month));
        wv_month.setCurrentItem(month);//月份，0表示1月份，所以java月份显示要+1
        // 时
        final WheelView wv_hours = (WheelView) v.findViewById(R.id.hour1);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        wv_hours.setLabel("s");
        wv_hours.setCurrentItem(hour);
        // 分
        final WheelView wv_mins = (WheelView) v.findViewById(R.id.minute1);
        wv_mins.setVisibility(View.VISIBLE);
        wv_mins.setAdapter(new NumericWheelAdapter(-11, 12));
        wv_mins.setCyclic(true);
        wv_mins.setLabel("fe");
        wv_mins.setCurrentItem(minute);

        // 时区

        final WheelView wv_day = (WheelView) v.findViewById(R.id.day1);
        wv_day.setCyclic(true);
        // The range -11 to 12 means item index = offset + 11, so gmtString "-5" selects item 6 and
        // "8" selects item 19. The guard skips positioning while gmtString is still empty.
        wv_day.setAdapter(new NumericWheelAdapter(-11, 12));
        wv_day.setLabel("");
        if (gmtString.length() > 0) {
            wv_day.setCurrentItem(Integer.parseInt(gmtString) + 11);
        }
        // Turns the index back into an offset: newValue 19 gives sub 8, so gmtString becomes "8"
        // and the label reads "GMT +08:00" followed by localArray[19]. newValue 6 gives "-5" and
        // "GMT -05:00".
        wv_day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int sub = newValue - 11;
                if (sub >= 0) {
                    gmtString = String.valueOf(sub);
                    if (sub >= 10) {
                        tvLocal.setText("GMT +" + gmtString + ":00" + localArray[newValue]);
                    } else {
                        tvLocal.setText("GMT +0" + gmtString + ":00" + localArray[newValue]);
                    }
                } else {
                    sub = -sub;
                    gmtString = "-" + String.valueOf(sub);
                    if (sub >= 10) {
                        tvLocal.setText("GMT -" + sub + ":00" + localArray[newValue]);
                    } else {
                        tvLocal.setText("GMT -0" + sub + ":00" + localArray[newValue]);
                    }
                }
            }
        });


        // context must already be set; the same pixel size is applied to every wheel here.
        int textSize = 0;
        textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hours.TEXT_SIZE = textSize;
        wv_mins.TEXT_SIZE = textSize;


        // Picks which wheels stay visible for the current show type; type 0 leaves only the zone
        // wheel.
        switch (isShowtype) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour, minute);
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_hours.setVisibility(View.GONE);
                wv_mins.setVisibility(View.GONE);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour);
                wv_mins.setVisibility(View.GONE);
                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(year, month, day);
                wv_mins.setVisibility(View.GONE);
                wv_hours.setVisibility(View.GONE);
                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the manual date and time wheels. Their listeners write year, month, day, hour and
     * minute, the same fields that onClick and callback send, and refresh the preview text after
     * each change.
     */
    private void initTimePickerData(View v) {
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 选择的时间
        time_select_date = (TextView) v.findViewById(R.id.time_select_date);
        // The preview shows the fields as they are when the picker is built, before any wheel is
        // turned.
        selectTime = showTime(isShowtype);//需要显示的时间
        time_select_date.setText(selectTime);

        // 年
        final WheelView wv_year = (WheelView) v.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wv_year.setCyclic(true);
        wv_year.setLabel(getString(R.string.dev_timing_year));// 添加文字
        wv_year.setCurrentItem(year - END_YEAR - 1);// 初始化时显示的数据
        // 月
        final WheelView wv_month = (WheelView) v.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel(getString(R.string.dev_timing_month));
        // month is already 0-based, so it is used directly as the wheel index.
        wv_month.setCurrentItem(month);//月份，0表示1月份，所以java月份显示要+1
        // 时
        final WheelView wv_hours = (WheelView) v.findViewById(R.id.hour);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        wv_hours.setLabel(getString(R.string.dev_timing_hour));
        wv_hours.setCurrentItem(hour);
        // 分
        final WheelView wv_mins = (WheelView) v.findViewById(R.id.minute);
        wv_mins.setVisibility(View.VISIBLE);
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
        wv_mins.setCyclic(true);
        wv_mins.setLabel(getString(R.string.dev_timing_minute));
        wv_mins.setCurrentItem(minute);

        wv_mins.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = showTime(isShowtype);


                time_select_date.setText(selectTime);
            }
        });

        // 日

        final WheelView wv_day = (WheelView) v.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        wv_day.setLabel(getString(R.string.dev_timing_day));
        // The wheel starts at 1, so day d sits at index d - 1.
        wv_day.setCurrentItem(day - 1);//天数，0表示1号，也就是1号为0不+1，月份不同


        // 添加 年，月 “监听”
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                year = newValue + START_YEAR;
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                selectTime = showTime(isShowtype);

                time_select_date.setText(selectTime);
            }
        };
        // month is made 1-based here for the month-length lookups and then reduced by one again.
        // For example, newValue 1 gives 2 (February), which goes to the leap check, and month ends
        // as 1.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                month = newValue + 1;
                if (list_big.contains(String.valueOf(month))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // Uses the year wheel's position rather than the year field to decide whether
                    // it is a leap year.
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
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


        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                day = newValue + 1;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };

        // The hour wheel runs 0 to 23, so the index is the hour itself.
        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };


        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        wv_hours.addChangingListener(wheelListener_hour);


        int textSize = 0;
        textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hours.TEXT_SIZE = textSize;
        wv_mins.TEXT_SIZE = textSize;

        // 根据需求来隐藏不需要显示的
        switch (isShowtype) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour, minute);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour);
                wv_mins.setVisibility(View.GONE);
                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(year, month, day);
                wv_hours.setVisibility(View.GONE);
                wv_mins.setVisibility(View.GONE);
                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * @param isShowtype the isShowtype to set
     */
    public void setIsShowtype(int isShowtype) {
        this.isShowtype = isShowtype;
    }

    /**
     * @param startYear the startYear to set
     */
    public void setStartYear(int startYear) {
        this.START_YEAR = startYear;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        // 清理广播
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    @Override
    public void callback() {
        GregorianCalendar time = new GregorianCalendar();
        time.set(year, month, day, hour, minute);
        TimeZone tz = TimeZone.getTimeZone(gmtString != null ? (Integer.parseInt(gmtString) >= 0 ? ("GMT+" + gmtString + ":00") : ("GMT" + gmtString + ":00")) : "");
        time.setTimeZone(tz);
        long l = time.getTimeInMillis();
        if (!sameClick){
            int zone = Integer.parseInt(gmtString) - Integer.parseInt(lastModifyGMT);
            l = l + zone * 3600 * 1000;
            time.setTimeInMillis(l);
        }
           DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), time);
        handler.post(new Runnable() {
            @Override
            public void run() {//显示保存设置的loading框
                handler.sendEmptyMessage(SET_TIMING_PREPARE);
            }
        });
    }

    /**
     * Formats the body of the PUT request from the four ntp fields, in the order Enable,
     * ServerName, TimeZone and TimeSyncInterval. It requires ntp to be non-null.
     */
    private String getResponseXml() {
        return String.format("<NTP Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<ServerName>%2$s</ServerName>\n" +
                        "<TimeZone>%3$s</TimeZone>\n" +
                        "<TimeSyncInterval>%4$s</TimeSyncInterval>\n" +
                        "</NTP>",
                ntp.Enable, ntp.ServerName, ntp.TimeZone, ntp.TimeSyncInterval);
    }


    /**
     * Runs on the Timer's background thread and only posts a message, leaving all view updates to
     * the handler.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(UPDATE_DEV_TIME);
        }
    }
}
