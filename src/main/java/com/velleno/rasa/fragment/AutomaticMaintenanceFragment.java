/*
 * Lets the user view and change a device's automatic maintenance schedule: off, weekly on chosen
 * weekdays, daily, or once. initData sends a GET through DevicesManage behind a blocking dialog
 * and a 12-second timeout, and the broadcast receiver parses the reply so that setData can load it
 * into the spinner, wheels and labels. Spinner and wheel changes update the mode in auto, the
 * start* fields and the yyyyMMddTHHmmss MaintemanceTime. setNextTime works out the next weekly run
 * from the weekday mask. The host's save action calls callback, which sends a PUT, and its status
 * reply ends the activity.
 */
package com.velleno.rasa.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.WeekPlanActivity;
import com.velleno.rasa.adapter.WheelAdapter;
import com.velleno.rasa.model.AutoMaintenance;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.WheelView;
import com.velleno.rasa.view.viewinterface.OnWheelChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AutomaticMaintenanceFragment extends BaseFragment implements
        DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {

    /**
     * Device whose settings are read and written; it is taken from FList at the index given
     * through setPosition, so setPosition must run before initData.
     */
    private DeviceInfo dev;
    /**
     * Non-cancelable progress dialog shown while a GET or PUT is pending; the receiver or the
     * timeout handler dismisses it.
     */
    private Dialog exitDialog;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hour;
    private WheelView wv_minute;
    private WheelView wv_second;
    private LinearLayout ll, ll_week_plan, ll_next_main_time;
    private TextView tv_week, tv_next_main_time;
    private NumericWheelAdapter adapter;
    /**
     * The year wheel covers START_YEAR..END_YEAR, and a year's wheel index is the year minus
     * START_YEAR, so 2030 sits at index 30.
     */
    private int END_YEAR = 2100;
    private int START_YEAR = 2000;
    /**
     * cur* hold the date used for the day part of a daily schedule, and start* hold the picked
     * wheel values; both are seeded from the clock in initView and from the device in setData.
     */
    private int curY;// 当前年份
    private int curM;// 当前月份
    private int curD;// 当前日
    private int startY; // 起始年
    private int startM; // 起始月
    private int startD; // 起始日
    private int startH;// 起始小时
    private int startm;// 起始分
    private int startS;// 起始秒
    /**
     * Date of the next weekly run found by setNextTime; -1 until that method has completed once.
     */
    private int weekY = -1;
    private int weekM = -1;
    private int weekD = -1;
    /**
     * Seven '0'/'1' flags, Sunday first, one per weekday; setData labels them Sun..Sat in that
     * order, and setNextTime rotates Sunday to the end.
     */
    private String WeekDayMask = "0000000";
    /**
     * Schedule time sent to the device as yyyyMMddTHHmmss: a four-digit year, a two-digit month
     * and day, the letter T, then hour, minute and second as two digits each.
     */
    private String MaintemanceTime = "00000000T000000";
    private PopupWindow window;
    /**
     * Set in onResume and cleared in onPause; the receiver drops replies while the fragment is not
     * resumed, but only after it has cancelled the timeout and dismissed the dialog.
     */
    private boolean isResume = true;
    /**
     * Current schedule; each parsed GET reply replaces it, and callback copies MaintemanceTime and
     * WeekDayMask into it just before a PUT.
     */
    private AutoMaintenance auto = new AutoMaintenance();
    /**
     * Display text for the chosen weekdays, as returned by WeekPlanActivity; empty until that
     * activity reports back.
     */
    private String result = "";
    private int position;
    private SharedPreferences session;
    private Spinner sp_automatic_maintenance;
    /**
     * Request line sent through cmd902 with an empty body to fetch the settings; a save uses the
     * PUT form of the same path.
     */
    private static final String GET_MAINTENANCE = "GET /System/DeviceAutoMaintenance";
    /**
     * Handler message code for the 12-second request timeout.
     */
    private static final int TIME_OUT = 0;


    /**
     * Starts the load: shows the dialog, arms the timeout, registers the receiver, looks up the
     * device, sends the GET, and then wires the spinner. Spinner index 0 turns the schedule off, 1
     * is weekly, 2 daily and 3 once; each choice sets which wheels are shown and the Mode and
     * enable flags in auto.
     */
    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The dialog is built once and reused for the save request in callback.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If no broadcast arrives within 12 seconds, the handler shows a timeout toast and
        // finishes the activity.
        handler.sendEmptyMessageDelayed(TIME_OUT, 12000);
        // Registered before the GET is sent so that the reply is received; onDestroy unregisters
        // it.
        regFilter();
        dev = FList.getInstance().get(position);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_MAINTENANCE, "");
        sp_automatic_maintenance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Off hides the picker and stores enable false together with Mode everyday.
                if (position == 0) {
                    ll.setVisibility(View.GONE);
                    auto.enable = false;
                    auto.Mode = "everyday";
                } else if (position == 1) {
                    ll.setVisibility(View.VISIBLE);
                    wv_year.setVisibility(View.GONE);
                    wv_month.setVisibility(View.GONE);
                    wv_day.setVisibility(View.GONE);
                    wv_hour.setVisibility(View.VISIBLE);
                    wv_minute.setVisibility(View.VISIBLE);
                    ll_week_plan.setVisibility(View.VISIBLE);
                    ll_next_main_time.setVisibility(View.VISIBLE);
                    auto.Mode = "everyweek";
                    auto.enable = true;
                    // With a weekday label or a stored time, the next weekly run is recomputed
                    // from WeekDayMask and the picked hour and minute; otherwise the label is
                    // cleared and the time is reset to its zero form.
                    if (!TextUtils.isEmpty(result) || !TextUtils.isEmpty(MaintemanceTime)) {
                        setNextTime();
                    } else {
                        tv_next_main_time.setText("");
                        MaintemanceTime = "00000000T000000";
                    }
                } else if (position == 2) {
                    ll.setVisibility(View.VISIBLE);
                    wv_year.setVisibility(View.GONE);
                    wv_month.setVisibility(View.GONE);
                    wv_day.setVisibility(View.GONE);
                    wv_hour.setVisibility(View.VISIBLE);
                    wv_minute.setVisibility(View.VISIBLE);
                    ll_week_plan.setVisibility(View.GONE);
                    ll_next_main_time.setVisibility(View.VISIBLE);
                    //每天时MaintemanceTime的组成规则 ：(当前时间)年月日  (hh:mm:ss这里设置的具体时间) 组成形式为 yyyyMMddThhmmss
                    MaintemanceTime = String.format("%04d", curY) + String.format("%02d", curM) + String.format("%02d", curD) + "T" + String.format("%02d", startH) + String.format("%02d", startm) + String.format("%02d", startS);
                    // Only hour and minute are passed to TimeUtils.getNextDay, whose result is
                    // shown as the next run; the leading space is part of the string it receives.
                    String date = " " + String.format("%02d", startH) + ":" + String.format("%02d", startm);
                    tv_next_main_time.setText(TimeUtils.getNextDay(date));
                    auto.Mode = "everyday";
                    auto.enable = true;
                } else if (position == 3) {
                    ll.setVisibility(View.VISIBLE);
                    wv_year.setVisibility(View.VISIBLE);
                    wv_month.setVisibility(View.VISIBLE);
                    wv_day.setVisibility(View.VISIBLE);
                    wv_hour.setVisibility(View.VISIBLE);
                    wv_minute.setVisibility(View.VISIBLE);
                    ll_week_plan.setVisibility(View.GONE);
                    ll_next_main_time.setVisibility(View.GONE);
                    // Month and day wheels are zero-based, so month 3 goes to index 2 and day 15
                    // goes to index 14.
                    wv_month.setCurrentItem(startM - 1);
                    wv_day.setCurrentItem(startD - 1);
                    // 一次时MaintemanceTime由选择的年月日和时分秒组成，形式为 yyyyMMddThhmmss
                    MaintemanceTime = String.format("%04d", startY) + String.format("%02d", startM) + String.format("%02d", startD) + "T" + String.format("%02d", startH) + String.format("%02d", startm) + String.format("%02d", startS);
                    auto.Mode = "once";
                    auto.enable = true;
                } else {
                    ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // This is set after the spinner is wired, so only a year adapter built after this point
        // uses the new upper bound.
        END_YEAR = TimeUtils.getCurrentYear() + 50;
    }


    /**
     * Inflates the layout, binds the views, seeds the date and time fields from the clock and
     * builds the wheels; the seconds and year wheels start hidden, and seconds start at 0.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.ftagment_automatic_maintenance, container, false);
        sp_automatic_maintenance = (Spinner) layout.findViewById(R.id.sp_automatic_maintenance);
        wv_year = (WheelView) layout.findViewById(R.id.year);
        wv_month = (WheelView) layout.findViewById(R.id.month);
        wv_day = (WheelView) layout.findViewById(R.id.day);
        wv_hour = (WheelView) layout.findViewById(R.id.hour);
        wv_minute = (WheelView) layout.findViewById(R.id.minute);
        wv_second = (WheelView) layout.findViewById(R.id.second);
        ll = (LinearLayout) layout.findViewById(R.id.ll);
        ll_week_plan = (LinearLayout) layout.findViewById(R.id.ll_week_plan);
        tv_week = (TextView) layout.findViewById(R.id.tv_week);
        tv_next_main_time = (TextView) layout.findViewById(R.id.tv_next_main_time);
        ll_next_main_time = (LinearLayout) layout.findViewById(R.id.ll_next_main_time);
        wv_second.setVisibility(View.GONE);
        wv_year.setVisibility(View.GONE);
        Date date = new Date(System.currentTimeMillis());
        // Each pattern has a trailing space that ends up in the text, and Double.parseDouble
        // ignores surrounding whitespace, so "yyyy " still parses to the plain year number.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy ");
        //获取当前年份
        String strYear = sdf.format(date);
        startY = (int) Double.parseDouble(strYear);
        curY = (int) Double.parseDouble(strYear);
        sdf = new SimpleDateFormat("MM ");
        //获取当前月份
        String strM = sdf.format(date);
        startM = (int) Double.parseDouble(strM);
        curM = (int) Double.parseDouble(strM);
        sdf = new SimpleDateFormat("dd ");
        //获取日
        String strD = sdf.format(date);
        startD = (int) Double.parseDouble(strD);
        curD = (int) Double.parseDouble(strD);
        sdf = new SimpleDateFormat("HH ");
        //获取当前小时
        String strH = sdf.format(date);
        startH = (int) Double.parseDouble(strH);
        sdf = new SimpleDateFormat("mm ");
        //获取当前分钟
        String strm = sdf.format(date);
        startm = (int) Double.parseDouble(strm);
        startS = 0;
        // This runs after the start* fields are set because the wheels take their first positions
        // and the day count from them.
        initDSTTimePicker(layout);
        ll_week_plan.setOnClickListener(this);
        return layout;
    }

    /**
     * Save action from DeviceConfigActivity. It returns early without a device, and in weekly mode
     * without a weekday mask it shows a hint; otherwise it sends auto as a PUT, reusing the dialog
     * and timeout so that the receiver's ResponseStatus branch completes the flow.
     */
    @Override
    public void callback() {
        if (auto == null) {
            return;
        }

        if (dev == null) {
            return;
        }

        // Only weekly mode needs a mask; daily and once send whatever mask is currently held.
        if ("everyweek".equals(auto.Mode)) {
            if (TextUtils.isEmpty(WeekDayMask)) {
                ToastUtil.showToast(mActivity, getString(R.string.auto_maintenance_tips));
                return;
            }
        }

        exitDialog.show();
        handler.sendEmptyMessageDelayed(TIME_OUT, 12000);
        // The values are copied only here, so the spinner and wheel changes made since the last
        // reply are what gets sent.
        auto.MaintemanceTime = MaintemanceTime;
        auto.WeekDayMask = WeekDayMask;
        // A blank line (CRLF CRLF) separates the request line from the XML body built by
        // PutXMLString.
        String str = "PUT /System/DeviceAutoMaintenance\r\n\r\n" + PutXMLString.getAutoMaintenance(auto);
        LogUtils.e("TAG", str);
        DevicesManage.getInstance().cmd902(dev.getDid(), str, "");

    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    /**
     * Listens for the one action that carries both GET and PUT replies as raw HTTP text.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Copies a device reply into the UI. It picks the spinner entry from enable and Mode, splits
     * MaintemanceTime into the start* and cur* fields and the wheel positions, and turns the
     * weekday mask into a comma-separated label. A Mode other than the three known values leaves
     * the spinner unchanged.
     */
    private void setData() {
        String mode = auto.Mode;
        if (!auto.enable) {
            sp_automatic_maintenance.setSelection(0);
        } else {
            switch (mode) {
                case "everyweek":
                    sp_automatic_maintenance.setSelection(1);
                    break;
                case "everyday":
                    sp_automatic_maintenance.setSelection(2);
                    break;
                case "once":
                    sp_automatic_maintenance.setSelection(3);
                    break;
            }
        }
        MaintemanceTime = auto.MaintemanceTime;
        // Fixed offsets of yyyyMMddTHHmmss: year 0-4, month 4-6, day 6-8, the T at 8, hour 9-11,
        // minute 11-13 and second 13-15. A zero year, month or day is replaced by today's value so
        // that the wheels get a real date.
        if (!TextUtils.isEmpty(MaintemanceTime)) {
            startY = Integer.parseInt(MaintemanceTime.substring(0, 4));
            curY = startY;
            if (startY == 0) {
                startY = TimeUtils.getCurrentYear();
                curY = startY;
            }
            startM = Integer.parseInt(MaintemanceTime.substring(4, 6));
            curM = startM;
            if (startM == 0) {
                startM = TimeUtils.getCurrentMonth();
                curM = startM;
            }
            startD = Integer.parseInt(MaintemanceTime.substring(6, 8));
            curD = startD;
            if (startD == 0) {
                startD = TimeUtils.getCurrentDate();
                curD = startD;
            }
            startH = Integer.parseInt(MaintemanceTime.substring(9, 11));
            startm = Integer.parseInt(MaintemanceTime.substring(11, 13));
            startS = Integer.parseInt(MaintemanceTime.substring(13, 15));
            // Wheel indexes are the year minus START_YEAR, the month and day minus one, and the
            // hour and minute unchanged.
            wv_year.setCurrentItem(startY - START_YEAR);
            wv_month.setCurrentItem(startM - 1);
            wv_day.setCurrentItem(startD - 1);
            wv_hour.setCurrentItem(startH);
            wv_minute.setCurrentItem(startm);
            tv_next_main_time.setText(startY + "-" + startM + "-" + startD + " " + startH + ":" + startm);
        }
        WeekDayMask = auto.WeekDayMask;
        String[] week = new String[]{getString(R.string.Sun), getString(R.string.Mon), getString(R.string.Tue), getString(R.string.Wed), getString(R.string.Thu), getString(R.string.Fri), getString(R.string.Sat)};
        // Mask position i names the weekday week[i], Sunday first; mask 1000001 gives the label
        // Sun,Sat once the trailing comma is dropped.
        if (!TextUtils.isEmpty(WeekDayMask)) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < WeekDayMask.length(); i++) {
                String at = String.valueOf(WeekDayMask.charAt(i));
                if ("1".equals(at)) {
                    stringBuilder.append(week[i]).append(",");
                }
            }
            String date = stringBuilder.toString();
            if (date.length() > 0) {
                date = date.substring(0, date.length() - 1);
            }
            tv_week.setText(date);
        }
    }

    /**
     * Must be called before initData, which reads the device at this index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Opens WeekPlanActivity with the current mask and ignores fast repeated taps; request code
     * 100 is matched in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.ll_week_plan) {
            Intent intent = new Intent(getActivity(), WeekPlanActivity.class);
            intent.putExtra("WeekDayMask", WeekDayMask);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Takes the picked weekday label and mask back from WeekPlanActivity; a null intent keeps the
     * old values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data == null) {
                return;
            }
            result = (String) data.getExtras().get("result");
            WeekDayMask = (String) data.getExtras().get("WeekDayMask");
            // 通过星期遮罩计算出下次维护的具体时间
            setNextTime();
            tv_week.setText(result);
        }
    }

    /**
     * Finds the next date of a weekly run and writes it into MaintemanceTime with the picked hour,
     * minute and second, plus a yyyy-MM-dd HH:mm label. Days are numbered Monday = 1 through
     * Sunday = 7. The first selected day after today wins, or today itself if its time is still
     * ahead; otherwise the earliest selected day next week is used. A mask with no '1' leaves both
     * values as they were.
     */
    public void setNextTime() {
        if (TextUtils.isEmpty(result) && TextUtils.isEmpty(MaintemanceTime)) {
            MaintemanceTime = "00000000T000000";
            tv_next_main_time.setText("");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Both day and nowDay start as Sunday = 0 through Saturday = 6 and are then moved to
        // Monday = 1 through Sunday = 7, as the progress values below use.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 计算周日至周六的放回值  返回值 0 1 2 3 4 5 6
        int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;// 计算周日至周六的放回值  返回值 0 1 2 3 4 5 6
        if (day == 0) {
            day = 7;
        }
        if (nowDay == 0) {
            nowDay = 7;
        }
        String repaceDay = String.valueOf(WeekDayMask.charAt(0));
        // 把周日移到末尾，顺序变为 一 二 三 四 五 六 日
        String remask = WeekDayMask.substring(1) + repaceDay;
        // today, laster and pre stay -1 unless the scan finds a day; for example, Sunday-first
        // mask 0100010 (Monday and Friday) becomes 1000100, giving progress 1 and 5.
        int today = -1;
        int laster = -1;
        int pre = -1;
        // A task due today counts as already run when its hour:minute is at or before now, and is
        // then treated like an earlier day: alone, it moves to the same weekday seven days on.
        int nowHour = TimeUtils.getNowHour();
        boolean todayRun = startH < nowHour || (startH == nowHour && startm <= TimeUtils.getNowMinute());
        // 优先取今天及之后第一个被选中的星期，否则取最早被选中的星期
        for (int i = 0; i < remask.length(); i++) {
            String at = String.valueOf(remask.charAt(i));
            if ("0".equals(at)) {
                continue;
            }
            int progress = i + 1;
            // Days before today, or today once its time has passed, only record the earliest such
            // day as pre, and the scan goes on; the first selected day at or after today ends the
            // scan.
            if (progress < day || (progress == day && todayRun)) {
                if (pre == -1) {
                    pre = progress;
                }
                continue;
            }
            if (progress > day) {
                laster = progress;
            }
            if (progress == day) {
                today = progress;
            }
            break;
        }
        // Offset in days from today. With Monday and Friday selected: on Wednesday (3), laster is
        // 5, so update = 5 - 3 = 2; on Saturday (6), only pre = 1 is found, so update = 1 + 7 - 6
        // = 2, the next Monday.
        int update;
        if (today != -1) {
            //说明当天就有执行的任务
            update = 0;
        } else if (laster != -1) {
            //说明当天没有定期任务但是当周内有定时任务，获取下一个定时任务的日期
            update = laster - nowDay;
        } else if (pre != -1) {
            //说明本周内已无定时任务，下次任务执行在下周
            update = pre + 7 - nowDay;
        } else {
            return;
        }
        // Adding to DAY_OF_YEAR rolls into the next month or year when needed.
        calendar.add(Calendar.DAY_OF_YEAR, update);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String format = sim.format(calendar.getTime());
        // Formatting and then splitting on '-' gives the year, month and day as separate numbers.
        String[] split = format.split("-");
        weekY = Integer.parseInt(split[0]);
        weekM = Integer.parseInt(split[1]);
        weekD = Integer.parseInt(split[2]);
        // 组成格式为 yyyyMMddTHHmmss  年月日T时分秒
        MaintemanceTime = String.format("%04d", weekY) + String.format("%02d", weekM) + String.format("%02d", weekD) + "T"
                + String.format("%02d", startH) + String.format("%02d", startm) + String.format("%02d", startS);
        tv_next_main_time.setText(String.format("%04d", weekY) + "-" + String.format("%02d", weekM) + "-" + String.format("%02d", weekD) + " " + String.format("%02d", startH) + ":" + String.format("%02d", startm));
    }

    /**
     * Handles every reply for this fragment, and any arrival cancels the timeout and closes the
     * dialog. XML holding AutoMaintenance is a GET reply and is loaded into the UI. A
     * ResponseStatus for this path is a PUT reply: status code 0 stores the sent time under
     * nextMainTime and reports success, any other code reports failure, and both finish the
     * activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    handler.removeMessages(TIME_OUT);
                    exitDialog.dismiss();
                    if (!isResume) {
                        return;
                    }
                    String str = intent.getStringExtra("http");
                    // Replies for which HttpUtils.checkInvalid returns false, or that have no XML
                    // body, are dropped after the dialog has already closed.
                    if (!HttpUtils.checkInvalid(str)) return;
                    String responseXml = HttpUtils.getResponseXML(str);
                    String xmlInfo = HttpUtils.getHttpXmlInfo(responseXml);
                    if (xmlInfo == null) return;
                    LogUtils.e("Tag", responseXml);
                    if (xmlInfo.contains("AutoMaintenance")) {
                        auto = XmlUtils.paseAutoMaintenance(responseXml);
                        setData();
                    } else if (xmlInfo.contains("ResponseStatus")) {
                        RESPONSESTATUS responsestatus = XmlUtils.parseResponse(responseXml);
                        if (responsestatus.requestURL.equalsIgnoreCase("/System/DeviceAutoMaintenance")) {
                            if ("0".equals(responsestatus.statusCode)) {
                                // commit writes synchronously, so the value is stored before the
                                // activity finishes.
                                session.edit().putString("nextMainTime", MaintemanceTime).commit();
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                getActivity().finish();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                getActivity().finish();
                            }
                        }
                    }
                    intent.getStringExtra("deviceId");
                    LogUtils.e("dev_", "fragcam:" + responseXml);
            }
        }
    };


    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone into milliseconds since the epoch; text
     * that does not match throws ParseException.
     */
    public long dateToStamp(String s) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return ts;
    }

    /**
     * Builds the wheel adapters and change listeners. Each listener writes the picked value into
     * its start* field and calls updateDSTTv, which rebuilds MaintemanceTime and the next-run text
     * for the current mode; the year and month listeners also resize the day wheel.
     */
    private void initDSTTimePicker(View v) {
        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);


        // 年
        adapter = new NumericWheelAdapter(START_YEAR, END_YEAR);
        wv_year.setAdapter(adapter);// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setCurrentItem(startY - START_YEAR);// 初始化时显示的数据

        //月
        wv_month.setAdapter(new WheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setCurrentItem(startM - 1);

        //时
        wv_hour.setAdapter(new WheelAdapter(0, 23));
        wv_hour.setCyclic(true);
        wv_hour.setCurrentItem(startH);

        //分
        wv_minute.setVisibility(View.VISIBLE);
        wv_minute.setAdapter(new WheelAdapter(0, 59));
        wv_minute.setCyclic(true);
        wv_minute.setCurrentItem(startm);


        // "分"监听
        final OnWheelChangedListener wheelListener_minute = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                startm = newValue;
                updateDSTTv();
            }
        };
        // 添加"分"监听
        wv_minute.addChangingListener(wheelListener_minute);


        // 添加"日"监听
        final WheelView wv_day = (WheelView) v.findViewById(R.id.day);
        // 根据当前月份的天数生成月数据
        wv_day.setCyclic(true);
        // Day count is 31 for the long months and 30 for April, June, September and November.
        // February has 29 in leap years and 28 otherwise; a year is leap when divisible by 4 but
        // not by 100, or when divisible by 400, so 2000 gives 29.
        int currentMonth = startM;
        int currentYear = startY;
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(currentMonth))) {
            wv_day.setAdapter(new WheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(currentMonth))) {
            wv_day.setAdapter(new WheelAdapter(1, 30));
        } else {
            // 闰年
            if ((currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0))
                wv_day.setAdapter(new WheelAdapter(1, 29));
            else
                wv_day.setAdapter(new WheelAdapter(1, 28));
        }
        wv_day.setCurrentItem(startD - 1);


        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The year index plus START_YEAR gives the year; only February depends on it, and
                // the month is read back from the month wheel.
                startY = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new WheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new WheelAdapter(1, 30));
                } else {
                    if (((startY % 4 == 0) && (startY % 100 != 0)) || (startY % 400 == 0))
                        wv_day.setAdapter(new WheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new WheelAdapter(1, 28));
                }
                updateDSTTv();
            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The month index is zero-based, so index 1 is February; the year is read back
                // from the year wheel for the leap-year test.
                startM = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(startM))) {
                    wv_day.setAdapter(new WheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(startM))) {
                    wv_day.setAdapter(new WheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new WheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new WheelAdapter(1, 28));
                }
                updateDSTTv();
            }
        };
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Day index 0 is day 1.
                startD = newValue + 1;
                updateDSTTv();
            }

        };

        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                startH = newValue;
                updateDSTTv();
            }
        };

        // "秒"监听，未添加到任何选择器
        OnWheelChangedListener wheelListener_second = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                startS = newValue;
                updateDSTTv();
            }
        };

        // 添加"年"监听
        wv_year.addChangingListener(wheelListener_year);
        // 添加"月"监听
        wv_month.addChangingListener(wheelListener_month);
        // 添加"日"监听
        wv_day.addChangingListener(wheelListener_day);
        // 添加"时"监听
        wv_hour.addChangingListener(wheelListener_hour);
        // 添加"分"监听
        wv_minute.addChangingListener(wheelListener_minute);


        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize = getActivity().getResources().getDimensionPixelSize(R.dimen.font_size_4);

        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hour.TEXT_SIZE = textSize;
        wv_minute.TEXT_SIZE = textSize;
        wv_second.TEXT_SIZE = textSize;

    }

    /**
     * Handles only the timeout: it shows a toast, closes the dialog and finishes the activity. The
     * receiver cancels it when a reply arrives, and onDestroy removes any pending one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(getActivity(), getString(R.string.request_timeout));
                exitDialog.dismiss();
                getActivity().finish();
            }
        }
    };

    /**
     * Removes a pending timeout so it cannot fire after the fragment is gone, then unregisters the
     * receiver registered in initData.
     */
    @Override
    public void onDestroy() {
        handler.removeMessages(TIME_OUT);
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Rebuilds MaintemanceTime and the next-run label after a wheel change. Weekly mode defers to
     * setNextTime, daily mode pairs the stored current date with the picked hour, minute and
     * second, and once uses all picked fields. Any other Mode changes nothing.
     */
    private void updateDSTTv() {
        String id = auto.Mode;
        switch (id) {
            case "everyweek":
                setNextTime();
                return;
            case "everyday":
                //每天时MaintemanceTime的组成规则 ：(当前日期)年月日  (hh:mm:ss这里设置的具体时间) 组成形式为 yyyyMMddThhmmss
                MaintemanceTime = String.format("%04d", curY) + String.format("%02d", curM) + String.format("%02d", curD) + "T"
                        + String.format("%02d", startH) + String.format("%02d", startm) + String.format("%02d", startS);
                String date = " " + String.format("%02d", startH) + ":" + String.format("%02d", startm);
                tv_next_main_time.setText(TimeUtils.getNextDay(date));
                return;
            case "once":
                MaintemanceTime = String.format("%04d", startY) + String.format("%02d", startM) + String.format("%02d", startD) + "T"
                        + String.format("%02d", startH) + String.format("%02d", startm) + String.format("%02d", startS);
                tv_next_main_time.setText(String.format("%04d", startY) + "-" + String.format("%02d", startM) + "-" + String.format("%02d", startD) + " " + String.format("%02d", startH) + ":" + String.format("%02d", startm));
                return;
        }
    }


}
