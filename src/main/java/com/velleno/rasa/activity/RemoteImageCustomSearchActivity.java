/*
 * Lets the user pick a start and an end date-time on two rows of five wheels (year, month, day,
 * hour, minute) and returns the picked values to the calling activity. onCreate tints the status
 * bar and inflates the layout. initViews then looks up the top bar, and initDatas wires the title
 * and buttons, reads the clock into the current* fields and builds every wheel from them, so both
 * rows open on the present minute. Month and year listeners rebuild the matching day wheel so its
 * range fits the month and leap year. The confirm button reads all wheels back, rejects a start
 * later than the end, and returns ten int extras.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.WheelView;
import com.velleno.rasa.view.viewinterface.OnWheelChangedListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Both top-bar buttons report their clicks to onClick through View.OnClickListener.
 */
public class RemoteImageCustomSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Back arrow. A click closes the screen without setting a result.
     */
    private ImageView mLeftBtn;
    private TextView mTitle;
    /**
     * Confirm button. It validates the chosen range and returns it.
     */
    private ImageView mRightBtn;

    /**
     * Lowest selectable year. The current year sits at wheel index currentYear - START_YEAR.
     */
    private static final int START_YEAR = 1900;

    /**
     * Start and end rows. All ten wheels are assigned in initTimePickerData, so onClick depends on
     * initDatas having run first.
     */
    private WheelView wv_startYear;
    private WheelView wv_startMonth;
    private WheelView wv_startDay;
    private WheelView wv_startHour;
    private WheelView wv_startMinute;
    private WheelView wv_endYear;
    private WheelView wv_endMonth;
    private WheelView wv_endDay;
    private WheelView wv_endHour;
    private WheelView wv_endMinute;

    /**
     * Snapshot of the clock taken by initCurrentTime: month 1..12, day 1..31, hour 0..23. These
     * values only set the wheels' starting positions.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int currentHour;
    private int currentMinute;

    /**
     * Reused Calendar, created on first use in initCurrentTime.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the translucent-status flag and the
        // coloured bar view are on the window before the layout is inflated.
        setTitleColor();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_image_custom_search);
        initViews();
        // Must follow initViews, since initDatas sets listeners and text on the views found there.
        initDatas();
    }

    /**
     * Left empty. The layout is inflated directly in onCreate instead.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {

    }

    /**
     * Empty. View lookup is done by initViews.
     */
    @Override
    public void setUpView() {

    }

    /**
     * Empty. Click listeners are attached in initDatas.
     */
    @Override
    public void setUpListeners() {

    }

    /**
     * Only the top-bar views are looked up here. The ten wheels are found later in
     * initTimePickerData.
     */
    private void initViews() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);

    }

    private void initDatas() {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A true "isRecord" extra switches the title to a literal string. A false or absent
            // extra uses the remoteImage resource.
            boolean isRecord = intent.getBooleanExtra("isRecord", false);
            if (isRecord) {
                mTitle.setText("远程录像");
            } else {
                mTitle.setText(getString(R.string.remoteImage));
            }
        }

        // Order matters: the current* fields filled here give the initial wheel positions in
        // initTimePickerData. If the calls were swapped, those positions would be computed from
        // zeroed fields.
        initCurrentTime();
        initTimePickerData();

    }


    @Override
    public void onClick(View v) {
        // A tap that DoubleClickAble reports as a fast double click is dropped before any button
        // is handled.
        if (DoubleClickAble.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right_back:
                // Year wheel index 0 is START_YEAR; month and day wheels start at 1, hour and
                // minute wheels at 0, so only those three get an offset.
                int startYear = wv_startYear.getCurrentItem() + START_YEAR;
                int startMonth = wv_startMonth.getCurrentItem() + 1;
                int startDay = wv_startDay.getCurrentItem() + 1;
                int startHour = wv_startHour.getCurrentItem();
                int startMinute = wv_startMinute.getCurrentItem() ;
                int endYear = wv_endYear.getCurrentItem() + START_YEAR;
                int endMonth = wv_endMonth.getCurrentItem() + 1;
                int endDay = wv_endDay.getCurrentItem() + 1;
                int endHour = wv_endHour.getCurrentItem();
                int endMinute = wv_endMinute.getCurrentItem();

                // Values are zero-padded, so month 3 becomes "03". Seconds are fixed at 00 for the
                // start and 59 for the end, so the end covers its whole minute. For example, start
                // and end both at hour 8, minute 5 give "08:05:00" and "08:05:59", which passes
                // the check below.
                String start_string= String.format("%04d%02d%02d %02d:%02d:00",startYear, startMonth, startDay, startHour, startMinute);
                String end_string= String.format("%04d%02d%02d %02d:%02d:59",endYear, endMonth, endDay, endHour, endMinute);
                // Both strings go through the same TimeUtils conversion, and only their order is
                // used.
                long start_long = TimeUtils.formatP6SToMills(start_string);
                long end_long = TimeUtils.formatP6SToMills(end_string);
                // Only a start strictly after the end is rejected. The screen stays open and shows
                // a toast joining the start and end labels with " > ".
                if(start_long > end_long){
                    ToastUtil.showToast(RemoteImageCustomSearchActivity.this,
                            getString(R.string.dev_ircut_time_start)+" > "+getString(R.string.dev_ircut_time_end));
                    return;
                }
                // The caller reads these ten extras by key. Month and day are already 1-based;
                // hour and minute are 0-based.
                Intent intent = new Intent();
                intent.putExtra("searchStartYear", startYear);
                intent.putExtra("searchStartMonth", startMonth);
                intent.putExtra("searchStartDay", startDay);
                intent.putExtra("searchStartHour", startHour);
                intent.putExtra("searchStartMinute", startMinute);
                intent.putExtra("searchEndYear", endYear);
                intent.putExtra("searchEndMonth", endMonth);
                intent.putExtra("searchEndDay", endDay);
                intent.putExtra("searchEndHour", endHour);
                intent.putExtra("searchEndMinute", endMinute);
                // RESULT_OK is set only on this path. Leaving through the back button gives the
                // caller no data.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
    public final void setTitleColor() {
        // Below KitKat the window is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // With a translucent status bar, content draws under it. A plain View of the status-bar
        // height, pinned to the top of the decor view, therefore paints the bar in
        // toolbar_view_landscape_bg.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorViewGroup = (ViewGroup) this.getWindow().getDecorView();
        View statusBarView = new View(getWindow().getContext());
        int statusBarHeight = getStatusBarHeight(getWindow().getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
        decorViewGroup.addView(statusBarView);
    }

    private void initTimePickerData(){
        // Months with 31 days and with 30 days, stored as strings. A month is looked up by
        // String.valueOf(index + 1). February is in neither list, so it falls through to the
        // leap-year test.
        String[] big = new String[]{"1","3","5","7","8","10","12"};
        String[] little = new String[]{"4","6","9","11",};
        // 大月与小月
        final List<String> list_big = Arrays.asList(big);
        final List<String> list_little = Arrays.asList(little);

        wv_startYear = findViewById(R.id.start_year);
        // The range is START_YEAR..currentYear, so no future year can be chosen. Because the wheel
        // is cyclic, it wraps from the current year back to 1900.
        wv_startYear.setAdapter(new NumericWheelAdapter(START_YEAR, currentYear));// 设置"年"的显示数据
        wv_startYear.setCyclic(true);
        wv_startYear.setLabel(getString(R.string.dev_timing_year));// 添加文字
        wv_startYear.setCurrentItem(currentYear - START_YEAR);

        // 添加"年"监听
        final OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    wv_startDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    wv_startDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // Leap year when divisible by 4 but not by 100, or divisible by 400. For
                    // example, 2000 gives 29 days and 1900 gives 28.
                    if (((wv_startYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_startYear.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_startYear.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        wv_startYear.addChangingListener(wheelListener_year);

        wv_startMonth = findViewById(R.id.start_month);
        wv_startMonth.setAdapter(new NumericWheelAdapter(1, 12));// 设置"月"的显示数据
        wv_startMonth.setCyclic(true);
        wv_startMonth.setLabel(getString(R.string.dev_timing_month));// 添加文字
        // The index is the month minus 1, undoing the +1 applied in initCurrentTime.
        wv_startMonth.setCurrentItem(currentMonth - 1);

        // 月份改变的监听
        OnWheelChangedListener dStateListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    wv_startDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    wv_startDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_startYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_startYear.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_startYear.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        //月份改变
        wv_startMonth.addChangingListener(dStateListener);

        wv_startDay = findViewById(R.id.start_day);
        wv_startDay.setCyclic(true);
        wv_startDay.setLabel(getString(R.string.dev_timing_day));// 添加文字
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big
                .contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
            wv_startDay.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(wv_startMonth
                .getCurrentItem() + 1))) {
            wv_startDay.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if (((wv_startYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_startYear
                    .getCurrentItem() + START_YEAR) % 100 != 0)
                    || (wv_startYear.getCurrentItem() + START_YEAR) % 400 == 0)
                wv_startDay.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_startDay.setAdapter(new NumericWheelAdapter(1, 28));
        }
        // Set after the adapter, so the index falls within the month's range; day 1 is index 0.
        wv_startDay.setCurrentItem(currentDay -1 );
        wv_startHour = findViewById(R.id.start_hour);
        wv_startHour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_startHour.setCyclic(true);
        wv_startHour.setLabel(getString(R.string.dev_timing_hour));// 添加文字
        // HOUR_OF_DAY and the 0..23 adapter line up, so the hour needs no offset.
        wv_startHour.setCurrentItem(currentHour);

        wv_startMinute = findViewById(R.id.start_minute);
        wv_startMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wv_startMinute.setCyclic(true);
        wv_startMinute.setLabel(getString(R.string.dev_timing_minute));// 添加文字
        wv_startMinute.setCurrentItem(currentMinute);

        // One pixel size from font_size_4 is written into every wheel's TEXT_SIZE field: the start
        // row here and the end row below.
        int TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_startYear.TEXT_SIZE = TEXT_SIZE;
        wv_startMonth.TEXT_SIZE = TEXT_SIZE;
        wv_startDay.TEXT_SIZE = TEXT_SIZE;
        wv_startHour.TEXT_SIZE = TEXT_SIZE;
        wv_startMinute.TEXT_SIZE = TEXT_SIZE;

        // The end row repeats the start row's setup and also opens on the current time, so start
        // and end begin equal to the minute.
        wv_endYear = findViewById(R.id.end_year);
        wv_endYear.setAdapter(new NumericWheelAdapter(START_YEAR, currentYear));// 设置"年"的显示数据
        wv_endYear.setCyclic(true);
        wv_endYear.setLabel(getString(R.string.dev_timing_year));// 添加文字
        wv_endYear.setCurrentItem(currentYear - START_YEAR);

        //添加"年"监听
        final OnWheelChangedListener wheelListener_endYear = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
                    wv_endDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
                    wv_endDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_endYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_endYear.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_endYear.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_endDay.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_endDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        wv_endYear.addChangingListener(wheelListener_endYear);


        wv_endMonth = findViewById(R.id.end_month);
        wv_endMonth.setAdapter(new NumericWheelAdapter(1, 12));// 设置"月"的显示数据
        wv_endMonth.setCyclic(true);
        wv_endMonth.setLabel(getString(R.string.dev_timing_month));// 添加文字
        wv_endMonth.setCurrentItem(currentMonth - 1);

        // 月份改变的监听
        OnWheelChangedListener dEndStateListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
                    wv_endDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
                    wv_endDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_endYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_endYear.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_endYear.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_endDay.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_endDay.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };

        // 添加"月"监听
        wv_endMonth.addChangingListener(dEndStateListener);

        wv_endDay = findViewById(R.id.end_day);
        wv_endDay.setCyclic(true);
        wv_endDay.setLabel(getString(R.string.dev_timing_day));// 添加文字
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
            wv_endDay.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
            wv_endDay.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if (((wv_endYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_endYear.getCurrentItem() + START_YEAR) % 100 != 0)
                    || (wv_endYear.getCurrentItem() + START_YEAR) % 400 == 0)
                wv_endDay.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_endDay.setAdapter(new NumericWheelAdapter(1, 28));
        }
        // Uses the same currentDay as the start row, so both day wheels open on today.
        wv_endDay.setCurrentItem(currentDay - 1);

        wv_endHour = findViewById(R.id.end_hour);
        wv_endHour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_endHour.setCyclic(true);
        wv_endHour.setLabel(getString(R.string.dev_timing_hour));// 添加文字
        wv_endHour.setCurrentItem(currentHour);

        wv_endMinute = findViewById(R.id.end_minute);
        wv_endMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wv_endMinute.setCyclic(true);
        wv_endMinute.setLabel(getString(R.string.dev_timing_minute));// 添加文字
        wv_endMinute.setCurrentItem(currentMinute);

        wv_endYear.TEXT_SIZE = TEXT_SIZE;
        wv_endMonth.TEXT_SIZE = TEXT_SIZE;
        wv_endDay.TEXT_SIZE = TEXT_SIZE;
        wv_endHour.TEXT_SIZE = TEXT_SIZE;
        wv_endMinute.TEXT_SIZE = TEXT_SIZE;


    }
    /**
     * Fills the current* fields from the system clock. The Calendar is created once and reset to
     * now on every call.
     */
    private void initCurrentTime(){
        if(calendar == null){
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based (January is 0), so 1 is added to match the 1-based month used
        // by the wheels and the result extras.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
    }

}
