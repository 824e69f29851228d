/*
 * Builds a month grid of square day cells under a row of weekday headers. It fills the cells with
 * consecutive dates, starting from the week that holds the 1st, and marks today, weekends and
 * record days. FirstDateOfMonthCalendar is shared state holding the grid's first date:
 * UpdateStartDateForMonth moves it back to the start of the week, then updateCalendar walks a copy
 * forward one day per cell. Month and year navigation reset it to day 1, clear the record marks,
 * redraw and notify the listener. A cell tap selects that one cell and reports its date and record
 * flag.
 */
package com.velleno.rasa.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends LinearLayout {
    // 日历 CalendarView类
    public class RecordTimeInfo {
        /**
         * Compared in updateCalendar against the 0-based Calendar month plus one, so nMonth is
         * 1-based.
         */
        public int nYear;
        public int nMonth;
        /**
         * Day-of-month numbers to mark, e.g. 5 for the 5th; updateCalendar looks each cell's day
         * up with contains.
         */
        public List<Integer> nDayBits = new ArrayList<>();

        /**
         * Month 0 never equals a 0-based month plus one, so after init no cell is marked as a
         * record day.
         */
        public void init(){
            nYear = 0;
            nMonth = 0;
            nDayBits.clear();
        }
    }

    private Context mContext;
    private UpdateCalendarInterface mUpdateCalendar;

    /**
     * Cells in on-screen row order; updateCalendar hands out consecutive dates in this list order.
     */
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
    private Calendar FirstDateOfMonthCalendar = Calendar.getInstance();
    private Calendar ToadyCalendar = Calendar.getInstance();
    private Calendar MainCalendar = Calendar.getInstance();
    private Calendar SelectedCalendar = Calendar.getInstance();
    private LinearLayout layContent = null;
    private int iFirstDayOfWeek = Calendar.SUNDAY;
    private int iMonthViewCurrentMonth = 0;
    private int iMonthViewCurrentYear = 0;
    /**
     * Placeholder only; loadViews replaces it with a seventh of the screen width.
     */
    private int iDayCellSize = 110;
    public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();

    public CalendarView(Context context) {
        super(context);
        loadViews(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context);
    }

    private void loadViews(Context c) {
        mContext = c;
        // Seven square cells fill the screen width in pixels, e.g. 1080 / 7 = 154.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        iDayCellSize = screenWidth / 7;
        iFirstDayOfWeek = Calendar.SUNDAY;
        // The grid is built while FirstDateOfMonthCalendar still holds the current time, so the
        // current month fixes the row count, and later navigation reuses these cells.
        addView(generateContentView());
        // getCalendarStartDate mutates and returns this same object, so the assignment keeps the
        // reference unchanged.
        FirstDateOfMonthCalendar = getCalendarStartDate();
        updateCalendar();
    }

    private LinearLayout createLayout(int layoutType) {
        LinearLayout lay = new LinearLayout(mContext);
        lay.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lay.setOrientation(layoutType);
        return lay;
    }

    // 生成主界面布局,包括标题栏和内容
    private View generateContentView() {
        layContent = createLayout(LinearLayout.VERTICAL);
        generateCalendar(layContent);
        return layContent;
    }

    // 填充年、月、星期
    private void generateCalendar(LinearLayout layContent) {
        layContent.addView(generateCalendarHeader());
        days.clear();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());
        // Read before the day is set to 1; only the month matters for the maximum.
        final int iMonthCount = calendar
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        final int iFirstDayInMonth = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, e.g. 31 days starting on Sunday gives (31 + 1 + 7) / 7
        // = 5, and starting on Saturday gives (31 + 7 + 7) / 7 = 6.
        final int iSmallRowCount = (iMonthCount + iFirstDayInMonth
                + MonthViewSmallRowCount)
                / MonthViewSmallRowCount;
        // Builds the computed count plus one rows, e.g. 6 or 7 rows of 7 cells from the example
        // above.
        for (int i = 0; i < iSmallRowCount + 1; i++) {
            layContent.addView(generateCalendarRow());
        }
    }

    // 生成标题栏(星期)
    private View generateCalendarHeader() {
        LinearLayout lay = createLayout(LinearLayout.HORIZONTAL);
        for (int i = 0; i < MonthViewSmallRowCount; i++) {
            DateWidgetDayHeader day = new DateWidgetDayHeader(mContext,
                    iDayCellSize, iDayCellSize);
            day.setData(DayStyle.getWeekDay(i, iFirstDayOfWeek));
            lay.addView(day);
        }
        return lay;
    }

    /**
     * Seven columns, one per weekday, used for both the header and each date row.
     */
    private static final int MonthViewSmallRowCount = 7;

    // 生成星期具体日期
    private View generateCalendarRow() {
        LinearLayout lay = createLayout(LinearLayout.HORIZONTAL);
        for (int i = 0; i < MonthViewSmallRowCount; i++) {
            DateWidgetDayCell cell = new DateWidgetDayCell(mContext,
                    iDayCellSize, iDayCellSize);
            // All cells share one click handler that clears the other selections.
            cell.setItemClick(mOnDayCellClick);
            days.add(cell);
            lay.addView(cell);
        }
        return lay;
    }

    private Calendar getCalendarStartDate() {
        // Refreshed here so isToday in updateCalendar compares against the current date.
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        FirstDateOfMonthCalendar.setTimeInMillis(System.currentTimeMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        UpdateStartDateForMonth();
        return FirstDateOfMonthCalendar;
    }

    /**
     * @return Current Month
     */
    public int getCurrentMonth() {
        // Calendar months are 0-based, so this returns 1 to 12.
        return iMonthViewCurrentMonth + 1;
    }

    public int getCurrentYear() {
        return iMonthViewCurrentYear;
    }
    /** 设置指定日期的背景 */
    public void updateCalendar() {
        // Works on a copy so FirstDateOfMonthCalendar keeps pointing at the grid's first cell.
        MainCalendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());

        for (DateWidgetDayCell dateWidgetDayCell : days) {
            int iDateYear = MainCalendar.get(Calendar.YEAR);
            int iDateMonth = MainCalendar.get(Calendar.MONTH);
            int iDateDay = MainCalendar.get(Calendar.DAY_OF_MONTH);
            int iDateWeek = MainCalendar.get(Calendar.DAY_OF_WEEK);

            // Only the cell whose year, month and day all equal today's gets isToday.
            boolean isToday = (ToadyCalendar.get(Calendar.YEAR) == iDateYear)
                    && (ToadyCalendar.get(Calendar.MONTH) == iDateMonth)
                    && (ToadyCalendar.get(Calendar.DAY_OF_MONTH) == iDateDay);
            // New Year's Day is highlighted like a weekend
            boolean isWeekend = (iDateMonth == Calendar.JANUARY && iDateDay == 1)
                    || (Calendar.SATURDAY == iDateWeek)
                    || (Calendar.SUNDAY == iDateWeek);

            // Marks a day only when its own year and month equal the record's, so trailing days
            // from a neighbouring month stay unmarked.
            if(iDateYear == mRecordTimeInfo.nYear &&
                    iDateMonth + 1 == mRecordTimeInfo.nMonth){
                if(mRecordTimeInfo.nDayBits.contains(iDateDay)){
                    dateWidgetDayCell.setRecordDay(true);
                } else {
                    dateWidgetDayCell.setRecordDay(false);
                }
            } else {
                dateWidgetDayCell.setRecordDay(false);
            }
            // The last argument is the displayed month, 0-based, which can differ from the cell's
            // own month for leading or trailing days.
            dateWidgetDayCell.setData(iDateYear, iDateMonth, iDateDay,
                    isToday, isWeekend, iMonthViewCurrentMonth);
            MainCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Redraws the whole grid after every cell has its new data.
        layContent.invalidate();
    }

    /**
     * 初始化当月日历显示，包括年，月名，星期，时间，每一天
     *
     * @return Current Month Display
     */
    private String UpdateStartDateForMonth() {
        // Read before the date is moved back, since the shift can land in the previous month or
        // year.
        iMonthViewCurrentMonth = FirstDateOfMonthCalendar.get(Calendar.MONTH);
        iMonthViewCurrentYear = FirstDateOfMonthCalendar.get(Calendar.YEAR);

        // Forces day 1 so the week shift below starts from the first of the month.
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);

        String sRet = UpdateCurrentMonthDisplay();

        int DayOfWeek = 0;
        // With Sunday first, a month starting on Wednesday (DAY_OF_WEEK 4) shifts back 3 days;
        // with Monday first, a Sunday start (1 - 2 = -1) becomes 6 days back.
        if (iFirstDayOfWeek == Calendar.SUNDAY) {
            DayOfWeek = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - 1 < 0 ? 6
                    : FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        } else if (iFirstDayOfWeek == Calendar.MONDAY) {
            DayOfWeek = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - 2 < 0 ? 6
                    : FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - 2;
        }
        // Leaves the grid start on the first weekday column, possibly in the previous month.
        FirstDateOfMonthCalendar.add(Calendar.DAY_OF_MONTH, -DayOfWeek);
        return sRet;
    }

    private String UpdateCurrentMonthDisplay() {
        // Year and 1-based month joined with a slash.
        String str = FirstDateOfMonthCalendar.get(Calendar.YEAR)
                + "/" + (FirstDateOfMonthCalendar.get(Calendar.MONTH) + 1);
        return str;
    }

    public String setPrevViewYearItem() {
        iMonthViewCurrentYear--;

        // Day 1 is set with month and year so a grid start such as the 30th cannot roll into the
        // next month, e.g. for February.
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        // Clears old record marks; the grid is redrawn before the listener runs, so it shows no
        // record days until updateCalendar is called again.
        mRecordTimeInfo.init();
        String sToDisplay = UpdateStartDateForMonth();
        updateCalendar();
        if (mUpdateCalendar != null){
            // The listener gets the 1-based month.
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return sToDisplay;
    }

    public String setPrevViewMonthItem() {
        iMonthViewCurrentMonth--;
        // Stepping back from January (0) wraps to December (11) of the previous year.
        if (iMonthViewCurrentMonth == -1) {
            iMonthViewCurrentMonth = 11;
            iMonthViewCurrentYear--;
        }

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        String sToDisplay = UpdateStartDateForMonth();
        updateCalendar();
        if (mUpdateCalendar != null){
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return sToDisplay;
    }

    public String setNextViewMonthItem() {
        iMonthViewCurrentMonth++;
        // Stepping past December wraps to January of the next year.
        if (iMonthViewCurrentMonth == 12) {
            iMonthViewCurrentMonth = 0;
            iMonthViewCurrentYear++;
        }

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        String sToDisplay = UpdateStartDateForMonth();
        updateCalendar();
        if (mUpdateCalendar != null){
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return sToDisplay;
    }

    public String setNextViewYearItem() {
        iMonthViewCurrentYear++;

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        String sToDisplay = UpdateStartDateForMonth();
        updateCalendar();
        if (mUpdateCalendar != null){
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return sToDisplay;
    }

    /**
     * Unlike the navigation methods, this keeps mRecordTimeInfo and does not notify the listener.
     */
    public void setTodayViewItem() {
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        FirstDateOfMonthCalendar
                .setTimeInMillis(ToadyCalendar.getTimeInMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        UpdateStartDateForMonth();
        updateCalendar();
    }

    public void setUpdateCalendarInterface(UpdateCalendarInterface interface1){
        mUpdateCalendar = interface1;
    }

    /**
     * 加载并显示当前日期记录数据
     */
    public void setInitSelectedCalender(int nYear, int nMonth, int nDay) {
        DateWidgetDayCell selCell = null;
        for (DateWidgetDayCell date: days) {
            // nMonth is compared as-is with the cell's iDateMonth field; the first matching cell
            // wins, and with no match nothing changes.
            if(date.iDateYear == nYear && date.iDateMonth == nMonth && date.iDateDay== nDay){
                selCell = date;
                break;
            }
        }
        if (selCell != null) {
            SelectedCalendar.setTimeInMillis(selCell.getDate()
                    .getTimeInMillis());
            for (DateWidgetDayCell date: days) {
                // 刷新
                if (date.equals(selCell) == false) {
                    date.setSelected(false);
                }
            }
            selCell.setSelected(true);

            if (mUpdateCalendar != null) {
                // Reports the same values as a tap would, with the month converted to 1 to 12.
                mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR),
                        SelectedCalendar.get(Calendar.MONTH) + 1,
                        SelectedCalendar.get(Calendar.DAY_OF_MONTH),
                        selCell.getRecord());
            }
        }
    }

    /**
     * Makes the tapped cell the only selected one, then reports its date (month 1 to 12) and
     * whether it is a record day.
     */
    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
        @Override
        public void OnClick(DateWidgetDayCell item) {
            SelectedCalendar.setTimeInMillis(item.getDate()
                    .getTimeInMillis());

            for (DateWidgetDayCell date: days) {
                // 刷新
                if (date.equals(item) == false) {
                    date.setSelected(false);
                }
            }
            item.setSelected(true);

            if (mUpdateCalendar != null) {
                mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR),
                        SelectedCalendar.get(Calendar.MONTH) + 1,
                        SelectedCalendar.get(Calendar.DAY_OF_MONTH),
                        item.getRecord());
            }
        }
    };
}
