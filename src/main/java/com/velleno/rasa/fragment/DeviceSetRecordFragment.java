/*
 * Edits a device's weekly recording schedule on a grid of 24 hours by 7 days, after first checking
 * that the device reports a storage card. initData sends a disk query and starts a 10-second
 * countdown that closes the screen if the loading dialog is still up. The broadcast receiver
 * handles the disk reply, then requests the schedule and decodes it into
 * WeekRecordAdapter.recordmap, the one map shared by the grid, the title row, the click handlers
 * and the save path. curTag acts as a brush that clicks paint into recordmap, and callback()
 * encodes the map with map2Json and sends it with the channel and stream quality. Each request
 * shows a non-cancelable dialog whose 10-second timer posts TIME_OUT to the handler.
 */
package com.velleno.rasa.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.DISK;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSetRecordFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener, DeviceConfigActivity.OnSaveIVClickListener2 {

    /**
     * Compared with the first disk's DiskStorageAttribute in isSDCardMounted; a match means the
     * device has no card.
     */
    final static public String DISK_STATUS_NO_SD = "nodisk";
    final static public String RESULT_OK = "ok";
    /**
     * Passed to cmd902 as both arguments; the answer arrives as a GET_SET_CONFIG_BY_HTTP
     * broadcast.
     */
    final static public String GET_DISK = "GET /Disk";
    /**
     * A disk reply is only parsed as a disk list when its info text contains this marker.
     */
    final static private String GET_DISK_XML = "DiskList";
    /**
     * Record types are stored as recordmap values; list2String encodes timer, alarm, active,
     * people and disable as 11, 22, 33, 44 and 00, and getString2Map decodes the first digit of
     * each pair back.
     */
    public static final String RECORD_TIME = "timer";
    public static final String RECORD_ALARM = "alarm";
    public static final String RECORD_ACTIVE = "active";
    public static final String RECORD_DISABLE = "disable";
    public static final String RECORD_PEOPLE = "people";
    /**
     * Stream type strings sent on save and compared with the streamtype extra of a schedule reply
     * to highlight a quality button.
     */
    final static public String QUALITY_HD = "mainstream";
    final static public String QUALITY_SD = "firstsubstream";

    private GridView gvRecord, gvWeek;
    private List<RecordInfo> list;
    private WeekRecordAdapter adapter;
    private LinearLayout layoutIpcSmooth;
    private Button btn_frag_record_quality_HD, btn_frag_record_quality_SD, btn_apply;
    private TextView btnRestore;
    private ImageView iv_frag_record_timer, iv_frag_record_alarm, iv_frag_record_active, iv_frag_record_people;
    private LinearLayout layoutEnable, layoutContent, ll_pepole;
    private Dialog exitDialog, setDialog;
    private Switch switchEnable;
    private DeviceInfo dev;
    /**
     * Index into FList, which must be set through setPosition before initData reads it to pick the
     * device.
     */
    private int position;
    private List<TitleInfo> weekList = new ArrayList<>();
    private ArrayAdapter<String> textAdapter;
    private Map<Integer, String> getMap = new HashMap<Integer, String>();
    /**
     * Record type painted by cell, hour, day and select-all clicks; an empty value makes every one
     * of those clicks return without painting.
     */
    private String curTag = RECORD_TIME;
    /**
     * Empty until a quality button is pressed or a schedule reply arrives; sent unchanged on save.
     */
    private String curQuality = "";
    /**
     * Taken from a successful schedule reply and sent back on save; stays empty if no such reply
     * arrived.
     */
    private String channel = "";
    private String peopleDetect = "";
    /**
     * One-based channel last requested through callback(int); it starts at "1", so selecting index
     * 0 sends no request.
     */
    private String curChannel = "1";
    private WeekTitleAdapter titleAdapter;
    private boolean isRestore = false;
    private boolean isEnable = false;
    /**
     * True when the grid holds no active type, after an empty schedule or after switching off, so
     * switching on again fills every day cell with timer.
     */
    private boolean isFirstLoadNothing = false;
    /**
     * Set from the disk reply; saving and the enable toggle both do nothing useful while it is
     * false.
     */
    private boolean mHasSDCard = false;
    private View mNoSdcardPrompt;

    private final static int TIME_OUT = 0x00;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_record, container, false);
        gvRecord = v.findViewById(R.id.frag_record_gv);
        gvWeek = v.findViewById(R.id.frag_record_gv_week);
        layoutIpcSmooth = v.findViewById(R.id.layoutIpcSmooth);
        btn_frag_record_quality_HD = v.findViewById(R.id.btn_frag_record_quality_HD);
        btn_frag_record_quality_SD = v.findViewById(R.id.btn_frag_record_quality_SD);
        iv_frag_record_timer = v.findViewById(R.id.iv_frag_record_timer);
        iv_frag_record_alarm = v.findViewById(R.id.iv_frag_record_alarm);
        iv_frag_record_active = v.findViewById(R.id.iv_frag_record_active);
        iv_frag_record_people = v.findViewById(R.id.iv_frag_record_people);
        ll_pepole = v.findViewById(R.id.ll_pepole);
        btn_apply = v.findViewById(R.id.btn_apply);
        btnRestore = v.findViewById(R.id.record_restore_btn);
        layoutEnable = v.findViewById(R.id.record_enable_layout);
        layoutContent = v.findViewById(R.id.record_content_layout);
        switchEnable = (Switch) v.findViewById(R.id.record_enable_switch);
        mNoSdcardPrompt = v.findViewById(R.id.no_sdcard_prompt_layout);
        return v;
    }

    @Override
    protected void initData() {
        // Index 0 becomes the select-all title and indexes 1 to 7 line up with grid columns 1 to
        // 7.
        initWeekList();
        // peopleDetect must be set before this runs; otherwise the people type row stays hidden.
        if ("true".equalsIgnoreCase(peopleDetect)) {
            ll_pepole.setVisibility(View.VISIBLE);
        }
        // 初始化适配器
        adapter = new WeekRecordAdapter(getActivity());
        titleAdapter = new WeekTitleAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        gvWeek.setAdapter(titleAdapter);

        // Registered before any request is sent, so the disk reply cannot arrive before the
        // receiver exists.
        regFilter();

        btn_frag_record_quality_HD.setOnClickListener(this);
        btn_frag_record_quality_SD.setOnClickListener(this);

        iv_frag_record_timer.setOnClickListener(this);
        iv_frag_record_alarm.setOnClickListener(this);
        iv_frag_record_active.setOnClickListener(this);
        iv_frag_record_people.setOnClickListener(this);

        layoutEnable.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        btnRestore.setOnClickListener(this);

        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Title 0 is select-all: it toggles its own highlight and paints every day cell
                // with curTag, skipping keys at multiples of 8, which are hour labels.
                if (position == 0) {
                    if (curTag == null || curTag.length() == 0) {
                        return;
                    }
                    weekList.get(position).isAll = !weekList.get(position).isAll;
                    for (int i = 0; i < 24 * 8; i++) {
                        if (i % 8 == 0) {
                            continue;
                        }
                        adapter.recordmap.put(i, curTag);
                    }
                } else {
                    if (curTag == null || curTag.length() == 0) {
                        return;
                    }
                    // Any other title paints one day column: title 3 writes keys 3, 11, 19 and so
                    // on up to 187, one per hour.
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(position + 8 * i, curTag);
                    }
                }
                adapter.notifyDataSetChanged();
                titleAdapter.notifyDataSetChanged();
            }
        });
        // The device's channel count decides whether the quality row is shown; it appears only for
        // a single-channel device.
        dev = FList.getInstance().get(position);
        if (dev.getChannelSize() == 1) {
            layoutIpcSmooth.setVisibility(View.VISIBLE);
        }
        // The schedule itself is only requested after the disk reply reports a card.
        checkSDCardStatus();
    }

    private void checkSDCardStatus() {
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);
        showDialog();
        // dismissDialog in the disk-reply branch of the receiver keeps this countdown from closing
        // the screen.
        countdown();
    }

    /**
     * After 10 seconds, finishes the activity if the loading dialog from showDialog is still
     * showing, meaning the disk reply never arrived. It returns early when the fragment is no
     * longer attached and does the dialog check through runOnUiThread.
     */
    private void countdown() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            dismissDialog();
                            getActivity().finish();
                        }
                    }
                });
            }
        }, 10 * 1000);
    }

    /**
     * Requests the schedule for channel "0" and shows the blocking exitDialog, created once and
     * reused by callback(int). If the dialog is still up after 10 seconds, TIME_OUT is sent, and
     * while setDialog is null the handler then closes the screen.
     */
    private void getRecordSchedule() {
        DevicesManage.getInstance().getRecordSchedule(dev.getDid(), "0");
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10 * 1000);
    }

    /**
     * Save action, also run by the apply button. Without a card it only shows a toast; otherwise
     * it shows setDialog and sends the encoded schedule with the current channel and quality.
     */
    @Override
    public void callback() {
        if (!mHasSDCard) {
            showToast(R.string.dev_sdcard_no_sdcard);
            return;
        }
        if (setDialog == null) {
            setDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            setDialog.setContentView(R.layout.dialog_layout);
            setDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            setDialog.setCancelable(false);
        }
        setDialog.show();
        DevicesManage.getInstance().setRecordSchedule(dev.getDid(), channel,
                curQuality, map2Json());
        // Drops every pending timer and message, including the disk countdown and any load
        // timeout, so only the save timeout posted next remains.
        handler.removeCallbacksAndMessages(null);
        // On an ok reply the receiver dismisses setDialog, so this check then sends nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (setDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10 * 1000);
    }


    /**
     * Quality buttons set curQuality and restyle both buttons; the four type icons set the brush
     * curTag and restyle the icons; the remaining views toggle recording, save, or restore the
     * grid.
     */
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
            case R.id.iv_frag_record_people:
                curTag = RECORD_PEOPLE;
                resetIvByClick();
                break;
            case R.id.btn_apply:
                callback();
                break;
            case R.id.record_enable_layout:
                // Without a card the switch is only greyed out and the grid is left untouched.
                if (!mHasSDCard) {
                    switchEnable.setEnabled(false);
                    break;
                }
                // isEnable starts equal to mHasSDCard after the disk reply, so the first tap with
                // a card turns recording off.
                isEnable = !isEnable;
                switchEnable.setChecked(isEnable);
                if (isEnable) {
                    layoutContent.setVisibility(View.VISIBLE);
                    if (isFirstLoadNothing) { //从“未检测到录像计划”加载颜色
                        isFirstLoadNothing = false;
                        curTag = RECORD_TIME;
                        resetIvByClick();
                        for (int i = 0; i < 24 * 8; i++) {
                            if (i % 8 == 0) {
                                continue;
                            }
                            adapter.recordmap.put(i, curTag);
                        }
                    }
                } else {
                    // Turning off writes disable into every day cell, so a later save sends a
                    // schedule of 00 pairs; the flag makes turning on again refill with timer.
                    isFirstLoadNothing = true;
                    layoutContent.setVisibility(View.GONE);
                    for (int i = 0; i < 24 * 8; i++) {
                        if (i % 8 == 0) {
                            continue;
                        }
                        adapter.recordmap.put(i, RECORD_DISABLE);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.record_restore_btn:
                // Restore selects timer as the brush and fills every day cell with it.
                isRestore = true;
                if (isRestore) {
                    curTag = RECORD_TIME;
                    resetIvByClick();
                    for (int i = 0; i < 24 * 8; i++) {
                        if (i % 8 == 0) {
                            continue;
                        }
                        adapter.recordmap.put(i, curTag);
                    }
                } else {
                    btnRestore.setBackgroundColor(getResources().getColor(R.color.white));
                    btnRestore.setTextColor(getResources().getColor(R.color.colorPrimary));
                    for (int i = 0; i < 24 * 8; i++) {
                        if (i % 8 == 0) {
                            continue;
                        }
                        adapter.recordmap.put(i, RECORD_DISABLE);
                    }
                }
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only for a reply from this device whose info text names a disk list containing
     * at least one disk, with the first not marked nodisk. Replies from another device or a list
     * with no disks return false without a toast; an invalid reply, missing info text or nodisk
     * show a toast.
     */
    private boolean isSDCardMounted(String deviceId, String http) {
        if (deviceId != null && deviceId.equals(dev.getDid())) {
            if (!HttpUtils.checkInvalid(http)) {
                showToast(R.string.mirror_toast_unsupport);
                return false;
            }
            String xml = HttpUtils.getResponseXML(http);
            String cgi = HttpUtils.getHttpXmlInfo(xml);
            if (cgi == null) {
                showToast(R.string.dev_sdcard_no_sdcard);
                return false;
            }
            if (cgi.contains(GET_DISK_XML)) {
                List<DISK> mDiskList = XmlUtils.parseDiskList(xml);
                if (mDiskList != null && mDiskList.size() > 0) {
                    if (DISK_STATUS_NO_SD.equals(mDiskList.get(0).DiskStorageAttribute)) {
                        showToast(R.string.dev_sdcard_no_sdcard);
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles only TIME_OUT, which the load, channel and save timers send when their dialog is
     * still showing after 10 seconds.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    // setDialog stays null until the first save, so a timeout before any save
                    // means the initial load failed and the screen is closed. Once a save has been
                    // attempted, the save dialog and any pending load dialog are dismissed.
                    if (setDialog == null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    } else {
                        setDialog.dismiss();
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Listens for the schedule get and set results and the disk reply. From API 33 the receiver is
     * registered as not exported, so broadcasts from other apps are not delivered to it.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");
        filter.addAction("com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The result extra is only read by the two schedule actions; the disk reply uses
            // deviceId and http instead.
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    // Dismissing the loading dialog here is what stops the countdown from
                    // finishing the activity.
                    dismissDialog();
                    String deviceId = intent.getStringExtra("deviceId");
                    String http = intent.getStringExtra("http");
                    // isEnable follows the card state, and the save button on the host activity is
                    // shown only when a card was found.
                    mHasSDCard = isSDCardMounted(deviceId, http);
                    isEnable = mHasSDCard;
                    switchEnable.setChecked(mHasSDCard);
                    ((DeviceConfigActivity) getActivity()).setSaveBtnVisible(mHasSDCard);
                    if (mHasSDCard) {
                        getRecordSchedule();
                        layoutContent.setVisibility(View.VISIBLE);
                        mNoSdcardPrompt.setVisibility(View.GONE);
                    } else {
                        layoutContent.setVisibility(View.GONE);
                        mNoSdcardPrompt.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE": // 录像计划回调
                    // The load dialog closes even on a failed reply, so its pending timeout then
                    // sends nothing and the grid keeps its previous contents.
                    exitDialog.dismiss();
                    if (RESULT_OK.equals(result)) {
                        channel = intent.getStringExtra("channel");
                        curQuality = intent.getStringExtra("streamtype");
                        resetIvQulity();
                        // schedule maps a zero-based day index to its encoded string; each entry
                        // is decoded into recordmap and re-evaluates the brush and switch state.
                        getMap = (HashMap<Integer, String>) intent.getSerializableExtra("schedule");
                        int a;
                        for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
                            a = entry.getKey();
                            String str = entry.getValue();
                            getString2Map(a, str);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case "com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE":
                    // On a failed reply setDialog stays open until the save timeout fires and
                    // dismisses it.
                    if (RESULT_OK.equals(result)) {
                        // 配置录像计划成功
                        setDialog.dismiss();
                        ToastUtil.showToast(getActivity(), getString(R.string.modify_suc));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Must be called before initData; only the text true, in any letter case, shows the people
     * row.
     */
    public void setPeopleDetect(String isOpencvPeopleDetect) {
        this.peopleDetect = isOpencvPeopleDetect;
    }

    /**
     * Pending timers are cancelled first so a late TIME_OUT cannot run after the dialogs are
     * dismissed; the receiver is unregistered from the same host activity it was registered with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (setDialog != null)
            setDialog.dismiss();
        //注销广播
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Requests the schedule of another channel; the index is zero-based and curChannel one-based,
     * so index 2 sends "3". Nothing happens before the first load has created exitDialog or when
     * the channel is unchanged; a pending channel timeout is replaced, not stacked.
     */
    @Override
    public void callback(int position) {
        if (exitDialog != null && !curChannel.equals((position + 1) + "")) {
            curChannel = (position + 1) + "";
            DevicesManage.getInstance().getRecordSchedule(dev.getDid(), curChannel);
            exitDialog.show();
            handler.removeCallbacks(exitRuna);
            handler.postDelayed(exitRuna, 10 * 1000);
        }
    }

    /**
     * Kept in a field so callback(int) can cancel it before posting a new one.
     */
    private Runnable exitRuna = new Runnable() {
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * 初始化星期列表
     */
    private void initWeekList() {
        // Created with isAll false, so the select-all title starts without its highlight.
        weekList.add(new TitleInfo(getString(R.string.selectall), false));
        weekList.add(new TitleInfo(getString(R.string.Sun), false));
        weekList.add(new TitleInfo(getString(R.string.Mon), false));
        weekList.add(new TitleInfo(getString(R.string.Tue), false));
        weekList.add(new TitleInfo(getString(R.string.Wed), false));
        weekList.add(new TitleInfo(getString(R.string.Thu), false));
        weekList.add(new TitleInfo(getString(R.string.Fri), false));
        weekList.add(new TitleInfo(getString(R.string.Sat), false));
    }

    /**
     * 录像计划数据填充
     */
    private void getString2Map(int a, String str) {
        // The day index is shifted to grid column a+1 because column 0 holds hour labels. Only the
        // first character of each pair is read: for a=0 and "1122", i=0 reads '1' into key 1
        // (timer at 00:00) and i=1 reads '2' into key 9 (alarm at 01:00). Digits other than 0 to 4
        // leave the cell unchanged, and an odd trailing character is ignored.
        a++;
        if (str != null) {
            for (int i = 0; i < str.length() / 2; i++) {
                String ss = str.substring(2 * i, 2 * i + 1);
                char cc = ss.charAt(0);
                if ('0' == cc) {
                    adapter.recordmap.put(i * 8 + a, RECORD_DISABLE);
                } else if ('1' == cc) {
                    adapter.recordmap.put(i * 8 + a, RECORD_TIME);
                } else if ('2' == cc) {
                    adapter.recordmap.put(i * 8 + a, RECORD_ALARM);
                } else if ('3' == cc) {
                    adapter.recordmap.put(i * 8 + a, RECORD_ACTIVE);
                } else if ('4' == cc) {
                    adapter.recordmap.put(i * 8 + a, RECORD_PEOPLE);
                }
            }
        }
        // Counts distinct active types over the whole map, not just this day, so the state set
        // after the last decoded day is the one that stays.
        boolean isTimeRecord = adapter.recordmap.containsValue(RECORD_TIME);
        boolean isAlarmRecord = adapter.recordmap.containsValue(RECORD_ALARM);
        boolean isActiveRecord = adapter.recordmap.containsValue(RECORD_ACTIVE);
        boolean isPeopleRecord = adapter.recordmap.containsValue(RECORD_PEOPLE);
        int recordType = 0;
        if (isTimeRecord) {
            recordType = recordType + 1;
        }
        if (isAlarmRecord) {
            recordType = recordType + 1;
        }
        if (isActiveRecord) {
            recordType = recordType + 1;
        }
        if (isPeopleRecord) {
            recordType = recordType + 1;
        }
        // Exactly one type: it becomes the brush and recording shows as on.
        if (recordType == 1) {
            if (isTimeRecord) {
                curTag = RECORD_TIME;
            } else if (isAlarmRecord) {
                curTag = RECORD_ALARM;
            } else if (isActiveRecord) {
                curTag = RECORD_ACTIVE;
            } else if (isPeopleRecord) {
                curTag = RECORD_PEOPLE;
            }
            isEnable = true;
            switchEnable.setChecked(true);
            layoutContent.setVisibility(View.VISIBLE);
            resetIvByClick();
        } else if (recordType == 0) {
            curTag = RECORD_TIME;
            isEnable = false;
            switchEnable.setChecked(false);
            layoutContent.setVisibility(View.GONE);
            resetIvByClick();
            isFirstLoadNothing = true;
        } else {
            curTag = "";
            isEnable = true;
            switchEnable.setChecked(true);
            layoutContent.setVisibility(View.VISIBLE);
            resetIvByClick();
        }
    }

    /**
     * 点击时刷新状态
     */
    private void resetIvByClick() {
        // Highlights only the icon matching curTag; disable, empty or any other value leaves all
        // four unselected.
        if (RECORD_TIME.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_ALARM.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_ACTIVE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_DISABLE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_PEOPLE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_choose);
        } else {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        }
    }

    /**
     * 重设画质的颜色
     */
    private void resetIvQulity() {
        // Highlights the matching quality button; any other value, including empty, leaves both
        // buttons as they were.
        if (QUALITY_HD.equals(curQuality)) {
            btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (QUALITY_SD.equals(curQuality)) {
            btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * 把数据转换成字符串
     */
    private String map2Json() {
        // Groups recordmap entries by column (key mod 8), sending column 1 to day "0" through
        // column 7 to day "6"; label keys, with remainder 0, are dropped.
        List<RecordInfo> listm = new ArrayList<RecordInfo>();
        List<RecordInfo> listt = new ArrayList<RecordInfo>();
        List<RecordInfo> listw = new ArrayList<RecordInfo>();
        List<RecordInfo> listth = new ArrayList<RecordInfo>();
        List<RecordInfo> listf = new ArrayList<RecordInfo>();
        List<RecordInfo> lists = new ArrayList<RecordInfo>();
        List<RecordInfo> lista = new ArrayList<RecordInfo>();
        for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
            int key = entry.getKey();
            int res = key % 8;
            if (res == 1) {
                RecordInfo info = new RecordInfo();
                info.position = key;
                info.type = entry.getValue();
                listm.add(info);
            } else if (res == 2) {
                RecordInfo info = new RecordInfo();
                info.position = key;
                info.type = entry.getValue();
                listt.add(info);
            } else if (res == 3) {
                RecordInfo info = new RecordInfo();
                info.position = key;
                info.type = entry.getValue();
                listw.add(info);
            } else if (res == 4) {
                RecordInfo info = new RecordInfo();
                info.position = key;
                info.type = entry.getValue();
                listth.add(info);
            } else if (res == 5) {
                RecordInfo info = new RecordInfo();
                info.position = key;
                info.type = entry.getValue();
                listf.add(info);
            } else if (res == 6) {
                RecordInfo info = new RecordInfo();
                info.position = key;
                info.type = entry.getValue();
                lists.add(info);
            } else if (res == 7) {
                RecordInfo info = new RecordInfo();
                info.position = key;
                info.type = entry.getValue();
                lista.add(info);
            }
        }
        // Sorting by key orders each day by hour, since keys in one column grow by 8 per hour and
        // HashMap iteration follows no such order.
        Collections.sort(listm);
        Collections.sort(listt);
        Collections.sort(listw);
        Collections.sort(listth);
        Collections.sort(listf);
        Collections.sort(lists);
        Collections.sort(lista);
        StringBuffer sb = new StringBuffer();
        for (int m = 0; m < listm.size(); m++) {
            Log.e("TAG,,", listm.get(m).toString());
            sb.append(listm.get(m).type + listm.get(m).type);
        }

        String timem, timet, timew, timeth, timef, times, timea;
        // Each day string has one two-digit pair per cell present in recordmap, so a day with all
        // 24 cells set gives 48 characters.
        timem = list2String(listm);
        timet = list2String(listt);
        timew = list2String(listw);
        timeth = list2String(listth);
        timef = list2String(listf);
        times = list2String(lists);
        timea = list2String(lista);
        // The result is an array of seven objects such as {"day":"0","time":"1111..."}; a
        // JSONException is only printed and the array built so far is returned.
        JSONArray array = new JSONArray();
        JSONObject json1 = new JSONObject();
        JSONObject json2 = new JSONObject();
        JSONObject json3 = new JSONObject();
        JSONObject json4 = new JSONObject();
        JSONObject json5 = new JSONObject();
        JSONObject json6 = new JSONObject();
        JSONObject json7 = new JSONObject();
        try {
            json1.put("day", "0");
            json1.put("time", timem);
            json2.put("day", "1");
            json2.put("time", timet);
            json3.put("day", "2");
            json3.put("time", timew);
            json4.put("day", "3");
            json4.put("time", timeth);
            json5.put("day", "4");
            json5.put("time", timef);
            json6.put("day", "5");
            json6.put("time", times);
            json7.put("day", "6");
            json7.put("time", timea);
            array.put(json1);
            array.put(json2);
            array.put(json3);
            array.put(json4);
            array.put(json5);
            array.put(json6);
            array.put(json7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Column title; isAll is only read for index 0, to draw the select-all highlight.
     */
    class TitleInfo {
        public String title;
        public boolean isAll;

        public TitleInfo(String t, boolean all) {
            title = t;
            isAll = all;
        }
    }

    /**
     * Draws weekList as the title row, inflating a new view on every call instead of reusing
     * convertView.
     */
    private class WeekTitleAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public WeekTitleAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return weekList.size();
        }

        @Override
        public Object getItem(int position) {
            return weekList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(R.layout.item_grid_record_week, null);
            TextView tv = (TextView) convertView.findViewById(R.id.item_gv_record_week_tv);
            TitleInfo info = weekList.get(position);
            if (position == 0) {
                if (info.isAll) {
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setBackgroundResource(R.drawable.tv_all_bg_sel);
                } else {
                    tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tv.setBackgroundResource(R.drawable.tv_all_bg);
                }

            }
            tv.setText(info.title);
            return convertView;
        }
    }

    /**
     * 管理一条录像类型
     */
    class RecordInfo implements Comparable<RecordInfo> {
        /**
         * Grid key of the cell; compareTo orders instances by this value alone, ascending.
         */
        public int position;
        public String type;

        @Override
        public String toString() {
            return "position:" + position + "/type:" + type;
        }

        @Override
        public int compareTo(RecordInfo another) {
            int thisIndex = this.position;
            int anotherIndex = another.position;
            if (thisIndex < anotherIndex) {
                return -1;
            } else if (thisIndex > anotherIndex) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Draws the grid where key / 8 is the hour and key % 8 the column, with column 0 the hour
     * label. recordmap holds the record type per key and is written both by the fragment and by
     * the click listeners here.
     */
    private class WeekRecordAdapter extends BaseAdapter {
        public Map<Integer, String> recordmap = new HashMap<Integer, String>();
        private LayoutInflater mInflater;

        public WeekRecordAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Always 192 cells, whatever recordmap contains.
            return 24 * 8;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid_record, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
                holder.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position % 8 == 0) {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.ivRecord.setVisibility(View.GONE);
                int index = position / 8;
                // Hours up to 9 are zero-padded: key 72 gives index 9 and "09:00", key 80 gives
                // "10:00".
                if (index > 9) {
                    holder.tvTime.setText(index + ":00");
                } else {
                    holder.tvTime.setText("0" + index + ":00");
                }
                holder.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (curTag == null || curTag.length() == 0) {
                            return;
                        }
                        // Writes keys position+1 to position+8; the last one is the next hour's
                        // label key, which map2Json skips because its remainder is 0.
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, curTag);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.tvTime.setVisibility(View.GONE);
                holder.ivRecord.setVisibility(View.VISIBLE);
                // Reset first so a recycled view never keeps another cell's colour; cells absent
                // from recordmap show white, like disable.
                holder.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    String str = recordmap.get(position);
                    if (RECORD_TIME.equals(str)) {
                        holder.ivRecord.setBackgroundResource(R.color.colorPrimary);
                    } else if (RECORD_ALARM.equals(str)) {
                        holder.ivRecord.setBackgroundResource(R.color.colorAccent);
                    } else if (RECORD_ACTIVE.equals(str)) {
                        holder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    } else if (RECORD_DISABLE.equals(str)) {
                        holder.ivRecord.setBackgroundResource(R.color.white);
                    } else if (RECORD_PEOPLE.equals(str)) {
                        holder.ivRecord.setBackgroundResource(R.color.purple);
                    }
                }
                // Paints the tapped view directly and records the type without
                // notifyDataSetChanged, so only this cell redraws.
                holder.ivRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (curTag == null || curTag.length() == 0) {
                            return;
                        }
                        if (RECORD_TIME.equals(curTag)) {
                            holder.ivRecord.setBackgroundResource(R.color.colorPrimary);
                        } else if (RECORD_ALARM.equals(curTag)) {
                            holder.ivRecord.setBackgroundResource(R.color.colorAccent);
                        } else if (RECORD_ACTIVE.equals(curTag)) {
                            holder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                        } else if (RECORD_DISABLE.equals(curTag)) {
                            holder.ivRecord.setBackgroundResource(R.color.white);
                        } else if (RECORD_PEOPLE.equals(curTag)) {
                            holder.ivRecord.setBackgroundResource(R.color.purple);
                        }
                        recordmap.put(position, curTag);
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 把数据转化为字符串
     */
    private String list2String(List<RecordInfo> list) {
        // Encodes each type as its digit written twice, matching getString2Map, which reads only
        // the first digit of each pair; values outside the five types add nothing to the string.
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i).type;
            if (RECORD_TIME.equals(s)) {
                sb.append("11");
            } else if (RECORD_ALARM.equals(s)) {
                sb.append("22");
            } else if (RECORD_ACTIVE.equals(s)) {
                sb.append("33");
            } else if (RECORD_PEOPLE.equals(s)) {
                sb.append("44");
            } else if (RECORD_DISABLE.equals(s)) {
                sb.append("00");
            }
        }
        return sb.toString();
    }
}
