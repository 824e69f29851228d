/*
 * Shows and edits regional protection settings for one channel of a multichannel device, including
 * a weekly hour-by-hour schedule grid. sendCmd requests the polygon config, polygon schedule,
 * people-detect and motion settings for mCurChannel. initConfig broadcasts a dismiss to the
 * loading dialog once cap, mPolygonConfig, mPolygonDetectPlan, move and people are all non-null.
 * The schedule lives in WeekRecordAdapter.recordmap, keyed by grid cell: initProtectionTime fills
 * it from the plan's seven TimeBlock strings, taps change it, and initProtectionTimeData writes it
 * back into the plan. On save, the plan's schedule is copied into people, and from people into
 * move, before the inherited save runs.
 */
package com.velleno.rasa.fragment.regional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.rasa.R;
import com.velleno.rasa.cmd.CmdAlarm;
import com.velleno.rasa.cmd.CmdPictures;
import com.velleno.rasa.cmd.CmdSystem;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionalProtectionMultichannelFragment extends RegionalProtectionFragment {

    /**
     * Labels for gvWeek. Index 0 is the "all" entry and indexes 1 to 7 are Sunday to Saturday, so
     * an index matches its column in the 8-wide record grid.
     */
    protected List<String> weekList = new ArrayList<>();
    protected ArrayAdapter<String> textAdapter;
    protected WeekRecordAdapter adapter;
    /**
     * Which way the next tap on the "all" entry goes. While false, the tap marks every day cell
     * "move"; while true, it marks them "disable". It flips after each such tap.
     */
    protected boolean all = false;
    /**
     * Scratch map from day index (0 to 6) to that day's TimeBlock string, used only while
     * initProtectionTime loads the grid.
     */
    protected Map<Integer, String> getMap = new HashMap<>();

    /**
     * Stores the capability object and channel under the keys "cap" and "curChannel", which
     * initData reads back.
     */
    public static RegionalProtectionMultichannelFragment newInstance(DEV_CAP cap, int channel) {
        RegionalProtectionMultichannelFragment fragment = new RegionalProtectionMultichannelFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cap", cap);
        bundle.putInt("curChannel", channel);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        // Hides the per-trigger switches before anything else is set up.
        showTrigger();

        cap = (DEV_CAP) getArguments().getSerializable("cap");
        mCurChannel = getArguments().getInt("curChannel");

        // The grid adapter and week headers are created here, before super.initData runs.
        // initProtectionTime and initProtectionTimeData both dereference adapter, so they need it
        // to exist.
        initProtectionWeek();

        super.initData();
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        // The loading dialog stays up until every one of these five objects has been received.
        if (cap == null || mPolygonConfig == null || mPolygonDetectPlan == null || move == null || people == null) {
            return;
        }
        dismissBaseDialog();
    }

    protected void dismissBaseDialog() {
        mActivity.sendBroadcast(new Intent("dismiss_loading_dialog"));
    }

    @Override
    protected void sendCmd() {
        // The capability request is sent only when no cap came in through the arguments. The four
        // requests below are always sent, each with its own tag string.
        if (cap == null) {
            getDeviceCap();
        }
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(), mCurChannel, "PolygonConfig");
        CmdAlarm.getPolygonSchedule(mDeviceInfo.getDid(), mCurChannel, "PolygonDetectPlan");
        CmdPictures.getPeopleDetect(mDeviceInfo.getDid(), mCurChannel, "PeopleDetect");
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
    }

    @Override
    protected void getDeviceCap() {
        CmdSystem.getDeviceCap(mDeviceInfo.getDid(), mCurChannel, "Device");
    }

    private void initWeekList() {
        weekList.add(getString(R.string.record_all));
        weekList.add(getString(R.string.Sun));
        weekList.add(getString(R.string.Mon));
        weekList.add(getString(R.string.Tue));
        weekList.add(getString(R.string.Wed));
        weekList.add(getString(R.string.Thu));
        weekList.add(getString(R.string.Fri));
        weekList.add(getString(R.string.Sat));
    }

    protected void showProtectionTimeWeek(boolean show) {
        UIUtils.setVisibility(gvWeek, show);
        UIUtils.setVisibility(gvRecord, show);
    }

    protected void initProtectionWeek() {
        // Replaces the plain protection-time view with the spinner, which chooses between all-day
        // and the weekly grid.
        vProtectionTime.setVisibility(View.GONE);
        spProtectionTime.setVisibility(View.VISIBLE);

        initWeekList();
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        textAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_grid_record_week, R.id.item_gv_record_week_tv,
                weekList);

        gvWeek.setAdapter(textAdapter);
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping "all" sets every day cell in all 24 rows and skips keys where j % 8 ==
                // 0, since those are hour labels. The first tap sets them to "move", the next to
                // "disable", and so on.
                if (position == 0) {
                    for (int j = 0; j < 24 * 8; j++) {
                        if (j % 8 != 0) {
                            if (all) {
                                adapter.recordmap.put(j, "disable");
                            } else {
                                adapter.recordmap.put(j, "move");
                            }
                        }
                    }
                    all = !all;
                } else {
                    // A day header only ever enables its column. For example, position 3 (Tue)
                    // writes "move" to keys 3, 11, 19, up to 187.
                    for (int j = 0; j < 24; j++) {
                        adapter.recordmap.put(j * 8 + position, "move");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initProtectionTime() {
        // Spinner index 0 means all day and index 1 means scheduled. Selecting an item also
        // updates AllDay and shows the week grids only when AllDay is false.
        spProtectionTime.setSelection(mPolygonDetectPlan.AllDay ? 0 : 1);
        spProtectionTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPolygonDetectPlan.AllDay = position == 0;
                showProtectionTimeWeek(!mPolygonDetectPlan.AllDay);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Cleared before loading so cells from a previous plan do not survive. A day whose string
        // is null leaves its column empty.
        adapter.recordmap.clear();

        getMap.put(0, mPolygonDetectPlan.TimeBlockList.TimeBlock0);
        getMap.put(1, mPolygonDetectPlan.TimeBlockList.TimeBlock1);
        getMap.put(2, mPolygonDetectPlan.TimeBlockList.TimeBlock2);
        getMap.put(3, mPolygonDetectPlan.TimeBlockList.TimeBlock3);
        getMap.put(4, mPolygonDetectPlan.TimeBlockList.TimeBlock4);
        getMap.put(5, mPolygonDetectPlan.TimeBlockList.TimeBlock5);
        getMap.put(6, mPolygonDetectPlan.TimeBlockList.TimeBlock6);

        for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
            getString2Map(entry.getKey(), entry.getValue());
        }

        adapter.notifyDataSetChanged();
    }

    // Each grid row holds 8 cells: the hour label followed by the 7 days
    protected void getString2Map(int day, String strBlockDay) {
        // Day 0 maps to grid column 1, because column 0 holds the hour labels. Each hour takes two
        // characters, and only the first is read: '0' gives "disable", '1' gives "move", and any
        // other character leaves the cell untouched. For example, day 0 with "1100" sets key 1 to
        // "move" and key 9 to "disable".
        day = day + 1;
        if (strBlockDay == null)
            return;
        for (int i = 0; i < strBlockDay.length() / 2; i++) {
            char isRecord = strBlockDay.substring(i * 2, 1 + i * 2).charAt(0);
            if ('0' == isRecord) {
                adapter.recordmap.put(8 * i + day, "disable");
            } else if ('1' == isRecord) {
                adapter.recordmap.put(8 * i + day, "move");
            }
        }
    }

    @Override
    public void initProtectionTimeData() {
        List<RecordInfo> recordInfos0 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordInfos1 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordInfos2 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordInfos3 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordInfos4 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordInfos5 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordInfos6 = new ArrayList<RecordInfo>();

        // Groups cells by column, where key % 8 = 1 to 7 maps to TimeBlock0 to TimeBlock6. Label
        // keys (key % 8 == 0) are skipped. HashMap iteration order is unspecified, so each list is
        // sorted by position below to put the hours back in order.
        for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
            int serialNum = entry.getKey() % 8;
            if (serialNum == 1) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();// 当前的位置
                recordInfo.type = entry.getValue();// 所对应的值
                recordInfos0.add(recordInfo);
            } else if (serialNum == 2) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();// 当前的位置
                recordInfo.type = entry.getValue();// 所对应的值
                recordInfos1.add(recordInfo);
            } else if (serialNum == 3) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();// 当前的位置
                recordInfo.type = entry.getValue();// 所对应的值
                recordInfos2.add(recordInfo);
            } else if (serialNum == 4) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();// 当前的位置
                recordInfo.type = entry.getValue();// 所对应的值
                recordInfos3.add(recordInfo);
            } else if (serialNum == 5) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();// 当前的位置
                recordInfo.type = entry.getValue();// 所对应的值
                recordInfos4.add(recordInfo);
            } else if (serialNum == 6) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();// 当前的位置
                recordInfo.type = entry.getValue();// 所对应的值
                recordInfos5.add(recordInfo);
            } else if (serialNum == 7) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();// 当前的位置
                recordInfo.type = entry.getValue();// 所对应的值
                recordInfos6.add(recordInfo);
            }
        }

        Collections.sort(recordInfos0);
        Collections.sort(recordInfos1);
        Collections.sort(recordInfos2);
        Collections.sort(recordInfos3);
        Collections.sort(recordInfos4);
        Collections.sort(recordInfos5);
        Collections.sort(recordInfos6);

        mPolygonDetectPlan.TimeBlockList.TimeBlock0 = list2String(recordInfos0);
        mPolygonDetectPlan.TimeBlockList.TimeBlock1 = list2String(recordInfos1);
        mPolygonDetectPlan.TimeBlockList.TimeBlock2 = list2String(recordInfos2);
        mPolygonDetectPlan.TimeBlockList.TimeBlock3 = list2String(recordInfos3);
        mPolygonDetectPlan.TimeBlockList.TimeBlock4 = list2String(recordInfos4);
        mPolygonDetectPlan.TimeBlockList.TimeBlock5 = list2String(recordInfos5);
        mPolygonDetectPlan.TimeBlockList.TimeBlock6 = list2String(recordInfos6);
    }

    /**
     * Writes "11" for a "move" entry and "00" for anything else, one pair per entry in the list. A
     * column with only hours 0 and 1 present, as "move" and "disable", gives "1100". Hours absent
     * from recordmap add nothing to the string.
     */
    protected String list2String(List<RecordInfo> recordInfos) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < recordInfos.size(); i++) {
            if ("move".equals(recordInfos.get(i).type)) {
                stringBuffer.append("11");
            } else {
                stringBuffer.append("00");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Pairs a grid key with its "move"/"disable" value so a day's cells can be sorted by key,
     * which within one column is hour order.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo another) {
            if (this.position < another.position) {
                return -1;
            } else if (this.position > another.position) {
                return 1;
            }
            return 0;
        }

        @Override
        public String toString() {
            return "position:" + position + "/" + "type:" + type;
        }
    }

    /**
     * Hides the snapshot, record, FTP, email, fullscreen and PTZ switches.
     */
    private void showTrigger() {
        swSnap.setVisibility(View.GONE);
        swRecord.setVisibility(View.GONE);
        swFtp.setVisibility(View.GONE);
        swEmail.setVisibility(View.GONE);
        swFullscreen.setVisibility(View.GONE);
        swPTZ.setVisibility(View.GONE);
    }

    @Override
    protected void startPlay(Monitor monitor) {
        DeviceUtils.startPlay(monitor, mCurChannel);
    }

    @Override
    protected void savePolygonConfig() {
        // Uses the NVR form of the regional protection XML and logs it before sending it for
        // mCurChannel.
        String strXml = PutXMLString.getRegionalProtectionXmlForNVR(mPolygonConfig);
        LogUtils.e("rzk", "NVR polygonConfig: " + strXml);
        CmdAlarm.putPolygonConfig(mDeviceInfo.getDid(), mCurChannel, strXml, "ResponseStatus");
    }

    @Override
    protected void savePeople() {
        // Schedule and enable flag are copied from the polygon plan into people first, so the
        // inherited save sends them.
        setPeopleData();
        super.savePeople();
    }

    private void setPeopleData() {
        if (mPolygonConfig == null || mPolygonDetectPlan == null) {
            return;
        }

        // Returns early when either source object is null, leaving people unchanged.
        people.Enable = mPolygonConfig.PolygonUseful.UseForPeopleDetect;

        // Stored as the string "true" or "false"; setMotionData parses it back with
        // Boolean.valueOf.
        people.Schedule_AllDay = mPolygonDetectPlan.AllDay + "";
        people.Schedule_TimeBlock_0 = mPolygonDetectPlan.TimeBlockList.TimeBlock0;
        people.Schedule_TimeBlock_1 = mPolygonDetectPlan.TimeBlockList.TimeBlock1;
        people.Schedule_TimeBlock_2 = mPolygonDetectPlan.TimeBlockList.TimeBlock2;
        people.Schedule_TimeBlock_3 = mPolygonDetectPlan.TimeBlockList.TimeBlock3;
        people.Schedule_TimeBlock_4 = mPolygonDetectPlan.TimeBlockList.TimeBlock4;
        people.Schedule_TimeBlock_5 = mPolygonDetectPlan.TimeBlockList.TimeBlock5;
        people.Schedule_TimeBlock_6 = mPolygonDetectPlan.TimeBlockList.TimeBlock6;
    }

    /**
     * Takes the schedule from people, not from mPolygonDetectPlan, so move gets the plan's
     * schedule only after setPeopleData has copied it. The enable flag is copied only when
     * mPolygonConfig is present.
     */
    protected void setMotionData() {
        if (people == null) {
            return;
        }

        if (mPolygonConfig != null) {
            move.enable = mPolygonConfig.PolygonUseful.UseForMotionDetect;
        }

        // Boolean.valueOf gives false for any string other than "true" (ignoring case), including
        // null.
        move.allday = Boolean.valueOf(people.Schedule_AllDay);
        move.timeBlock_0 = people.Schedule_TimeBlock_0;
        move.timeBlock_1 = people.Schedule_TimeBlock_1;
        move.timeBlock_2 = people.Schedule_TimeBlock_2;
        move.timeBlock_3 = people.Schedule_TimeBlock_3;
        move.timeBlock_4 = people.Schedule_TimeBlock_4;
        move.timeBlock_5 = people.Schedule_TimeBlock_5;
        move.timeBlock_6 = people.Schedule_TimeBlock_6;
    }

    @Override
    protected void saveMotion() {
        setMotionData();
        super.saveMotion();
    }

    /**
     * Drives the 24×8 record grid. Position p is hour p / 8 and column p % 8: column 0 is the hour
     * label, and columns 1 to 7 are Sunday to Saturday. Each cell's state lives in recordmap, and
     * a missing key shows as white.
     */
    public class WeekRecordAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Maps a grid position to "move" (green) or "disable" (white). Other classes in this file
         * read and write it directly.
         */
        public Map<Integer, String> recordmap = new HashMap<>();

        public WeekRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * GridView中一共显示多少条数据
         *
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount() {
            // 24 rows of 8 cells, giving 192 positions.
            return 8 * 24;
        }

        /**
         * GridView中每条信息的显示
         *
         * @see android.widget.ListAdapter#getView(int, View, ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 创建缓存对象，初始化引用
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // 实例化gridItem对应的view
                convertView = mInflater.inflate(R.layout.item_grid_record, null);
                // 初始化引用，优化效率
                holder.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
                holder.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(holder);
            } else {
                // 对convertView进行复用
                holder = (ViewHolder) convertView.getTag();
            }
            // 赋值
            if (position % 8 == 0) {
                // Label cells show the hour zero-padded to two digits. Position 72 is hour 9,
                // giving "09:00"; position 80 gives "10:00".
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.ivRecord.setVisibility(View.GONE);
                int time = position / 8;
                if (time > 9) {
                    String s = time + ":00";
                    holder.tvTime.setText(s);
                } else {
                    String s = "0" + time + ":00";
                    holder.tvTime.setText(s);
                }
                holder.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes "move" to keys position+1 through position+8. The last key is the
                        // next row's label key, which getView and initProtectionTimeData both
                        // ignore because it is a multiple of 8.
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, "move");
                        }
                        WeekRecordAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                holder.tvTime.setVisibility(View.GONE);
                holder.ivRecord.setVisibility(View.VISIBLE);
                // Reset to white first, because a recycled convertView may still show another
                // cell's green.
                holder.ivRecord.setBackgroundResource(R.color.white);

                if (recordmap.get(position) != null) {
                    if ("move".equals(recordmap.get(position)))
                        holder.ivRecord.setBackgroundResource(R.color.pure_green);
                    else
                        holder.ivRecord.setBackgroundResource(R.color.white);
                }
                holder.ivRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the cell and repaints only this view without notifyDataSetChanged.
                        // A cell with no entry counts as not "move", so its first tap turns it
                        // green.
                        if ("move".equals(recordmap.get(position))) {
                            holder.ivRecord.setBackgroundResource(R.color.white);
                            recordmap.put(position, "disable");
                        } else {
                            holder.ivRecord.setBackgroundResource(R.color.pure_green);
                            recordmap.put(position, "move");
                        }

                    }
                });
            }
            return convertView;
        }

        /**
         * 传递给gridview每条对应的id号
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // The id is the grid position itself.
            return position;
        }

        /**
         * 只是key和每一项的position
         */
        @Override
        public Object getItem(int position) {
            // Returns the position rather than any record data; the cell state is read from
            // recordmap.
            return position;
        }

        /**
         * 每项的具体信息
         */
        class ViewHolder {
            /**
             * Reused views keep these references in their tag, so findViewById runs only when a
             * view is first inflated.
             */
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }
}
