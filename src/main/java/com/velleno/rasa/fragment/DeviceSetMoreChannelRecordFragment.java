/*
 * Edits a device's weekly recording schedule for one channel as a 24-row by 8-column grid: column
 * 0 holds hour labels, and columns 1 to 7 hold one cell per hour per day, each tagged with a
 * recording mode. initData requests channel "0" through DevicesManage behind a blocking dialog,
 * and the broadcast receiver decodes the reply into the adapter's recordmap. Taps on cells, hour
 * labels and day headers also write recordmap. Applying encodes recordmap into a JSON array with
 * map2Json and sends it with setRecordSchedule, again behind a dialog. Each request arms a
 * 10-second runnable that posts TIME_OUT to the handler if its dialog is still showing.
 * setPosition and setPeopleDetect are read in initData, so they must be called before it.
 */
package com.velleno.rasa.fragment;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the no-argument apply callback and the channel-index callback from
 * DeviceConfigActivity's listener interfaces, plus clicks on its own quality buttons, mode icons
 * and apply button.
 */
public class DeviceSetMoreChannelRecordFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener,DeviceConfigActivity.OnSaveIVClickListener2{

    private Button btn_frag_record_quality_HD, btn_frag_record_quality_SD, btn_apply;
    /**
     * Mode icons; the one matching curTag carries the image_choose background and the others
     * image_not_chose.
     */
    private ImageView iv_frag_record_timer, iv_frag_record_alarm, iv_frag_record_active, iv_frag_record_disable, iv_frag_record_people;
    /**
     * gvWeek shows the header labels, and its item index equals the grid column it fills; gvRecord
     * shows the 192-cell schedule grid.
     */
    private GridView gvWeek, gvRecord;
    private ArrayAdapter<String> textAdapter;
    private WeekRecordAdapter adapter;
    private Dialog setDialog, exitDialog;
    private LinearLayout layoutIpcSmooth, ll_pepole;
    /**
     * Looked up from FList by position in initData; its did is sent with every get and set
     * request.
     */
    private DeviceInfo dev;
    /**
     * Index into FList, read in initData, so it must be set through setPosition first.
     */
    private int position;

    private List<String> weekList = new ArrayList<String>();
    /**
     * Stream-type values: one is sent to the device as the quality on save, and the reply's
     * streamtype is compared against both to choose the highlighted button.
     */
    public static final String QUALITY_HD = "mainstream";
    public static final String QUALITY_SD = "firstsubstream";
    /**
     * Mode tags stored as recordmap values; list2String and getString2Map pair them with the
     * digits 1 timer, 2 alarm, 3 active, 4 people and 0 disable.
     */
    public static final String RECORD_TIME = "timer";
    public static final String RECORD_ALARM = "alarm";
    public static final String RECORD_PEOPLE = "people";
    public static final String RECORD_ACTIVE = "active";
    public static final String RECORD_DISABLE = "disable";

    /**
     * Schedule from the last successful get reply, keyed by day offset with one encoded string per
     * day; each reply replaces the whole map.
     */
    private Map<Integer, String> getMap = new HashMap<>();
    /**
     * curTag starts as disable, matching the icon highlighted in initData. channel stays empty
     * until an ok reply sets it, and it is what a save sends. An empty curQuality highlights
     * neither quality button.
     */
    private String curTag = RECORD_DISABLE, curQuality = "", channel = "", peopleDetect = "";
    public static final String RESULT_OK = "ok";
    /**
     * The only message code the handler acts on.
     */
    private static final int TIME_OUT = 0;
    private List<RecordInfo> list;
    /**
     * Channel index last requested; it starts at "0" because initData requests channel 0, so
     * picking channel 0 again sends nothing.
     */
    private String curChannel = "0";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_more_channel_record, container, false);
        gvRecord = (GridView)v.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView)v.findViewById(R.id.frag_record_gv_week);
        layoutIpcSmooth = (LinearLayout)v.findViewById(R.id.layoutIpcSmooth);
        btn_frag_record_quality_HD = (Button)v.findViewById(R.id.btn_frag_record_quality_HD);
        btn_frag_record_quality_SD = (Button)v.findViewById(R.id.btn_frag_record_quality_SD);
        iv_frag_record_timer = (ImageView)v.findViewById(R.id.iv_frag_record_timer);
        iv_frag_record_alarm = (ImageView)v.findViewById(R.id.iv_frag_record_alarm);
        iv_frag_record_active = (ImageView)v.findViewById(R.id.iv_frag_record_active);
        iv_frag_record_disable = (ImageView)v.findViewById(R.id.iv_frag_record_disable);
        iv_frag_record_people = (ImageView)v.findViewById(R.id.iv_frag_record_people);
        ll_pepole = (LinearLayout)v.findViewById(R.id.ll_pepole);
        btn_apply = (Button)v.findViewById(R.id.btn_apply);
        return v;
    }

    @Override
    protected void initData() {
        // The labels must be in weekList before the ArrayAdapter below is built on it.
        initWeekList();
        // Only the text "true", in any letter case, shows the people row; any other value,
        // including the empty default, leaves the layout's own visibility.
        if ("true".equalsIgnoreCase(peopleDetect))
            ll_pepole.setVisibility(View.VISIBLE);
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        textAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_grid_record_week, R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(textAdapter);
        // Registered before the request below goes out, so the reply can reach the receiver;
        // onDestroy unregisters it.
        regFilter();
        btn_frag_record_quality_HD.setOnClickListener(this);
        btn_frag_record_quality_SD.setOnClickListener(this);
        iv_frag_record_timer.setOnClickListener(this);
        iv_frag_record_alarm.setOnClickListener(this);
        iv_frag_record_active.setOnClickListener(this);
        iv_frag_record_disable.setOnClickListener(this);
        iv_frag_record_people.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        // Highlights the disable icon to match the initial curTag.
        iv_frag_record_disable.setBackgroundResource(R.drawable.image_choose);
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header item 0 fills every non-label cell, meaning each position whose column i %
                // 8 is not 0: 168 cells.
                if (position == 0){
                    for (int i = 0; i < 24 * 8; i++) {
                        if ((i % 8) != 0)
                            adapter.recordmap.put(i, curTag);
                    }
                }else {
                    // Any other header item p fills column p in all 24 rows, the keys p, p + 8,
                    // ..., p + 184; for p = 3 that is 3, 11, ..., 187.
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(i * 8 + position, curTag);
                    }
                }
                // The loops only write the map; this redraw makes the grid show the new tags.
                adapter.notifyDataSetChanged();
            }
        });
        dev = FList.getInstance().get(position);
        // A device with one channel shows the smooth-stream quality row.
        if (dev.getChannelSize() == 1)
            layoutIpcSmooth.setVisibility(View.VISIBLE);
        // The reply arrives through the receiver as RET_GET_RECORD_SCHEDULE.
        DevicesManage.getInstance().getRecordSchedule(dev.getDid(), "0");

        // Built once and reused by channel switches; it is not cancelable, so the user waits for
        // the reply or the timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If no reply has dismissed the loading dialog after 10 s, this posts TIME_OUT. It uses
        // exitRuna, so a later channel switch can cancel it with removeCallbacks.
        handler.postDelayed(exitRuna, 10 * 1000);
    }

    @Override
    public void callback() {
        if (setDialog == null) {
            setDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            setDialog.setContentView(R.layout.dialog_layout);
            setDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            setDialog.setCancelable(false);
        }
        setDialog.show();
        // Sends channel as reported by the last ok get reply, not curChannel, with whichever
        // quality was last chosen or received.
        DevicesManage.getInstance().setRecordSchedule(dev.getDid(), channel, curQuality, map2Json());
        // Clears everything pending, including an exitRuna from a load still in flight, so only
        // this save timeout remains.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An ok reply dismisses setDialog first and makes this a no-op; a failed reply
                // leaves the dialog up, so this timeout also ends that case.
                if (setDialog.isShowing()){
                    handler.sendEmptyMessage(TIME_OUT);
                }

            }
        }, 10 * 1000);//通过runnable创建一个匿名的内部类
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_frag_record_quality_HD:
                curQuality = QUALITY_HD;
                resetIvQulity();
                break;
            case R.id.btn_frag_record_quality_SD:
                curQuality = QUALITY_SD;
                resetIvQulity();
                break;
            case R.id.iv_frag_record_timer:
                curTag = RECORD_TIME;
                resetIvByClick();
                break;
            case R.id.iv_frag_record_alarm:
                curTag = RECORD_ALARM;
                resetIvByClick();
                break;
            case R.id.iv_frag_record_active:
                curTag = RECORD_ACTIVE;
                resetIvByClick();
                break;
            case R.id.iv_frag_record_disable:
                curTag = RECORD_DISABLE;
                resetIvByClick();
                break;
            case R.id.iv_frag_record_people:
                curTag = RECORD_PEOPLE;
                resetIvByClick();
                break;
            case R.id.btn_apply:
                callback();
                break;
        }
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE":
                    // Dismissed on every get reply, ok or not, so exitRuna then finds it hidden
                    // and does not fire; a failed reply leaves the grid as it was.
                    exitDialog.dismiss();
                    if (RESULT_OK.equals(intent.getStringExtra("result"))) {
                        // This channel is the one a later save targets.
                        channel = intent.getStringExtra("channel");
                        curQuality = intent.getStringExtra("streamtype");
                        resetIvQulity();
                        // Each entry maps a day offset to a digit string, and getString2Map
                        // decodes it into column offset + 1. Decoding writes over recordmap
                        // without clearing it, so a cell the string does not cover keeps its
                        // earlier tag.
                        getMap = (HashMap<Integer, String>) intent.getSerializableExtra("schedule");
                        Set<Map.Entry<Integer, String>> entrySet = getMap.entrySet();
                        for (Map.Entry<Integer, String> entry : entrySet) {
                            LogUtils.e("zsq", "key : " + entry.getKey() + "  value :" + entry.getValue());
                            getString2Map(entry.getKey(), entry.getValue());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE":
                    // Only an ok reply dismisses setDialog; otherwise the 10-second runnable
                    // posted by callback() dismisses it.
                    if (RESULT_OK.equals(intent.getStringExtra("result"))) {
                        setDialog.dismiss();
                        ToastUtil.showToast(getActivity(), getString(R.string.modify_suc));
                    }
                    break;
            }
        }
    };
    /**
     * Registered on the activity, so it has to be unregistered from the activity in onDestroy.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");
        intentFilter.addAction("com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE");
        getActivity().registerReceiver(receiver, intentFilter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending runnables and messages stops a late timeout from showing a toast or
        // finishing the activity after this fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (setDialog != null)
            setDialog.dismiss();
        if (receiver != null) {
            // Pairs with the registration in regFilter.
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Read only in initData, so it has to be set before that runs.
     */
    public void setPeopleDetect(String peopleDetect) {
        this.peopleDetect = peopleDetect;
    }

    @Override
    public void callback(int pos) {
        if (!curChannel.equals(pos + "")) {
            curChannel = pos + "";
            DevicesManage.getInstance().getRecordSchedule(dev.getDid(), curChannel);
            exitDialog.show();
            // Removes the earlier load runnable before posting, so two timeouts never run for the
            // same dialog.
            handler.removeCallbacks(exitRuna);
            handler.postDelayed(exitRuna, 10 * 1000);//通过runnable创建一个匿名的内部类
        }
    }

    /**
     * Eight header labels: index 0 is the fill-all item, and 1 to 7 head the day columns the
     * header listener fills.
     */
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

    /**
     * One grid cell prepared for encoding. Sorting by position puts cells of one column in hour
     * order, because position is hour * 8 + column.
     */
    class RecordInfo implements Comparable<RecordInfo>{
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo o) {
            if (this.position < o.position)
                return -1;
            if (this.position > o.position)
                return 1;
            return 0;
        }

        @Override
        public String toString() {
            return "position:" + position + "/type:" + type;
        }
    }

    /**
     * Encodes recordmap as a JSON array of seven {day, time} objects. Entries are grouped by
     * column (key % 8), and column r is sent as day r - 1, the inverse of the offset + 1 in
     * getString2Map. Label keys, with remainder 0, are dropped.
     */
    private String map2Json(){
        List<RecordInfo> mon = new ArrayList<>();
        List<RecordInfo> tue = new ArrayList<>();
        List<RecordInfo> wed = new ArrayList<>();
        List<RecordInfo> thu = new ArrayList<>();
        List<RecordInfo> fri = new ArrayList<>();
        List<RecordInfo> sat = new ArrayList<>();
        List<RecordInfo> sun = new ArrayList<>();

        Set<Map.Entry<Integer, String>> entrySet = adapter.recordmap.entrySet();
        for (Map.Entry<Integer, String> entry : entrySet){
            // Example: key 19 is hour 2 in column 3, so it goes to the list sent as day "2".
            int remainder = entry.getKey() % 8;
            if(remainder == 1){
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();
                recordInfo.type = entry.getValue();
                mon.add(recordInfo);
            }else if (remainder == 2){
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();
                recordInfo.type = entry.getValue();
                tue.add(recordInfo);
            }else if (remainder == 3){
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();
                recordInfo.type = entry.getValue();
                wed.add(recordInfo);
            }else if (remainder == 4){
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();
                recordInfo.type = entry.getValue();
                thu.add(recordInfo);
            }else if (remainder == 5){
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();
                recordInfo.type = entry.getValue();
                fri.add(recordInfo);
            }else if (remainder == 6){
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();
                recordInfo.type = entry.getValue();
                sat.add(recordInfo);
            }else if (remainder == 7){
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.position = entry.getKey();
                recordInfo.type = entry.getValue();
                sun.add(recordInfo);
            }
        }

        // 排序
        Collections.sort(mon);
        // HashMap iteration order is not hour order, so each day list is sorted by position before
        // encoding.
        Collections.sort(tue);
        Collections.sort(wed);
        Collections.sort(thu);
        Collections.sort(fri);
        Collections.sort(sat);
        Collections.sort(sun);

        StringBuffer buffer = new StringBuffer();
        for (int x = 0; x < mon.size(); x++) {
            Log.e("TAG,,", mon.get(x).toString());
            buffer.append(mon.get(x).type + mon.get(x).type);
        }

        // Each day string holds two digits per tagged cell of that column; a column with no
        // entries gives an empty string.
        String monString = list2String(mon);
        String tueString = list2String(tue);
        String wedString = list2String(wed);
        String thuString = list2String(thu);
        String friString = list2String(fri);
        String satString = list2String(sat);
        String sunString = list2String(sun);

        JSONArray schedule = new JSONArray();
        JSONObject obMon = new JSONObject();
        JSONObject obTue = new JSONObject();
        JSONObject obWed = new JSONObject();
        JSONObject obThu = new JSONObject();
        JSONObject obFri = new JSONObject();
        JSONObject obSat = new JSONObject();
        JSONObject obSun = new JSONObject();

        try {
            // Day numbers are sent as strings, in order "0" to "6".
            obMon.put("day", "0");
            obMon.put("time", monString);
            obTue.put("day", "1");
            obTue.put("time", tueString);
            obWed.put("day", "2");
            obWed.put("time", wedString);
            obThu.put("day", "3");
            obThu.put("time", thuString);
            obFri.put("day", "4");
            obFri.put("time", friString);
            obSat.put("day", "5");
            obSat.put("time", satString);
            obSun.put("day", "6");
            obSun.put("time", sunString);

            schedule.put(obMon);
            schedule.put(obTue);
            schedule.put(obWed);
            schedule.put(obThu);
            schedule.put(obFri);
            schedule.put(obSat);
            schedule.put(obSun);

        } catch (JSONException e) {
            // On JSONException the array is returned as far as it had been built.
            e.printStackTrace();
        }
        return schedule.toString();
    }

    /**
     * Decodes one day string into grid column offset + 1. Each hour takes two characters, and only
     * the first of each pair is read: "1122" with offset 0 sets key 1 to timer and key 9 to alarm.
     * A null value writes nothing.
     */
    private void getString2Map(int offset, String value){
        offset += 1;
        char ch[] = null;
        if (value != null)
            ch = value.toCharArray();
        if (ch != null) {
            // Integer division drops an odd trailing character.
            for (int i = 0; i < ch.length / 2; i++) {
                    // A character outside 0 to 4 leaves that cell's existing tag in place.
                    if ('0' == ch[i*2]){
                        adapter.recordmap.put(i * 8 + offset, RECORD_DISABLE);
                    }else if ('1' == ch[i*2]){
                        adapter.recordmap.put(i * 8 + offset, RECORD_TIME);
                    }else if ('2' == ch[i*2]){
                        adapter.recordmap.put(i * 8 + offset, RECORD_ALARM);
                    }else if ('3' == ch[i*2]){
                        adapter.recordmap.put(i * 8 + offset, RECORD_ACTIVE);
                    }else if ('4' == ch[i*2]){
                        adapter.recordmap.put(i * 8 + offset, RECORD_PEOPLE);
                    }
            }
        }
    }

    /**
     * Writes each cell as two identical digits, in list order. For example, timer, disable and
     * people give "110044". A tag that matches none of the five, including null, adds nothing.
     */
    private String list2String(List<RecordInfo> list){
        StringBuffer buffer = new StringBuffer();
        for (int x = 0; x < list.size(); x++) {
            String type = list.get(x).type;
            if (RECORD_TIME.equals(type)){
                buffer.append("11");
            }else if (RECORD_ALARM.equals(type)){
                buffer.append("22");
            }else if (RECORD_ACTIVE.equals(type)){
                buffer.append("33");
            }else if (RECORD_PEOPLE.equals(type)){
                buffer.append("44");
            }else if (RECORD_DISABLE.equals(type)){
                buffer.append("00");
            }
        }
        return buffer.toString();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // If no save has ever been tried, setDialog is still null. In that case the
                // timeout belongs to the initial load, so the screen closes. Once setDialog
                // exists, a timeout only dismisses the dialogs.
                case TIME_OUT:
                    // The toast shows for either timeout before the branch below decides what else
                    // to do.
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    if (setDialog == null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    } else {
                        setDialog.dismiss();
                        exitDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Load timeout: posts TIME_OUT only while exitDialog is still showing, meaning no get reply
     * has arrived. It is kept as a field so callback(int) can cancel exactly this runnable.
     */
    private Runnable exitRuna = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()){
                handler.sendEmptyMessage(TIME_OUT);
            }

        }
    };

    /**
     * Highlights the icon for curTag and clears the other four; a tag matching none of the five
     * changes nothing.
     */
    private void resetIvByClick(){
        if (RECORD_TIME.equals(curTag)){
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        }else if (RECORD_ALARM.equals(curTag)){
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        }else if (RECORD_ACTIVE.equals(curTag)){
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        }else if (RECORD_DISABLE.equals(curTag)){
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        }else if (RECORD_PEOPLE.equals(curTag)){
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_choose);
        }
    }

    /**
     * Gives the selected quality button the primary background with white text and inverts the
     * other. A curQuality matching neither, such as the initial empty string, leaves both buttons
     * as they were.
     */
    private void resetIvQulity(){
        if (QUALITY_HD.equals(curQuality)){
            btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_SD.setBackgroundColor((getResources().getColor(R.color.white)));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else if (QUALITY_SD.equals(curQuality)){
            btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_HD.setBackgroundColor((getResources().getColor(R.color.white)));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Grid adapter for 24 rows of 8 cells. recordmap is keyed by cell position and shared with the
     * fragment's fill, decode and encode code. A cell absent from the map draws white.
     */
    private class WeekRecordAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Public because the fragment writes and reads it directly.
         */
        public Map<Integer, String> recordmap = new HashMap<>();

        public WeekRecordAdapter(Context ctx){
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return 24 * 8;
        }

        @Override
        public Object getItem(int index) {
            // The item is the cell's own position.
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Reuses the holder kept in a recycled view's tag instead of looking the children up
            // again.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid_record, null);
                viewHolder.tvTime = (TextView)convertView.findViewById(R.id.item_gv_record_tv);
                viewHolder.ivRecord = (ImageView)convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder) convertView.getTag();
            }
            // Column 0 of each row is the hour label, and its image is hidden.
            if ((position % 8) == 0){
                viewHolder.tvTime.setVisibility(View.VISIBLE);
                viewHolder.ivRecord.setVisibility(View.GONE);
                // Zero-pads hours below 10: position 72 gives hour 9, shown as "09:00", and
                // position 80 gives "10:00".
                if (position / 8 > 9){
                    viewHolder.tvTime.setText(position / 8 + ":00");
                }else {
                    viewHolder.tvTime.setText("0" + position / 8 + ":00");
                }
                // Listeners are rebound on every call because a recycled view would otherwise keep
                // a closure over an earlier position.
                viewHolder.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fills the row's seven day cells, position + 1 to position + 7. The loop
                        // also writes position + 8, which is the next row's label key (192 after
                        // the last row). getView and map2Json both skip that key because its
                        // remainder is 0.
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, curTag);
                        }
                        notifyDataSetChanged();
                    }
                });
            }else {
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.ivRecord.setVisibility(View.VISIBLE);
                // Resets to white first, since a recycled view may still carry the previous cell's
                // color.
                viewHolder.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null){
                    String recordType = recordmap.get(position);
                    if (RECORD_TIME.equals(recordType)){
                        viewHolder.ivRecord.setBackgroundResource(R.color.time_color);
                    }else if (RECORD_ALARM.equals(recordType)){
                        viewHolder.ivRecord.setBackgroundResource(R.color.colorAccent);
                    }else if (RECORD_ACTIVE.equals(recordType)){
                        viewHolder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    }else if (RECORD_DISABLE.equals(recordType)){
                        viewHolder.ivRecord.setBackgroundResource(R.color.white);
                    }else if (RECORD_PEOPLE.equals(recordType)){
                        viewHolder.ivRecord.setBackgroundResource(R.color.purple);
                    }
                }
                // A tap paints this cell at once and stores curTag without notifyDataSetChanged,
                // because only this cell changes.
                viewHolder.ivRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RECORD_TIME.equals(curTag)){
                            viewHolder.ivRecord.setBackgroundResource(R.color.time_color);
                        }else if (RECORD_ALARM.equals(curTag)){
                            viewHolder.ivRecord.setBackgroundResource(R.color.colorAccent);
                        }else if (RECORD_ACTIVE.equals(curTag)){
                            viewHolder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                        }else if (RECORD_DISABLE.equals(curTag)){
                            viewHolder.ivRecord.setBackgroundResource(R.color.white);
                        }else if (RECORD_PEOPLE.equals(curTag)){
                            viewHolder.ivRecord.setBackgroundResource(R.color.purple);
                        }
                        recordmap.put(position, curTag);
                    }
                });
            }

            return convertView;
        }

        class ViewHolder{
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before initData, which resolves dev from FList at this index.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
