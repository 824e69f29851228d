/*
 * Edits a device's cloud-storage recording schedule as a week grid and saves it back over the
 * device's HTTP-style command channel. On start the fragment sends GET requests for device
 * capabilities, the cloud-storage enable flag and the record plan. It then blocks the screen with
 * a dialog and arms a ten-second timeout that closes the activity. A broadcast receiver routes
 * each reply by its XML root: capabilities reveal the people-detection mode, the plan's seven day
 * strings are decoded into the adapter's cell map, and status replies drive the save. Saving
 * encodes the cell map back into seven strings and sends the plan with PUT; only after the device
 * accepts it is the enable flag sent, and acceptance of that second PUT closes the page.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.velleno.rasa.model.RecordTitleInfo;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.OBS_ENABLE;
import com.velleno.rasa.model.xmlconfig.OBS_RECORD;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云录像
 */
public class DeviceObsRecordFragment extends BaseFragment implements View.OnClickListener,
        DeviceConfigActivity.OnSaveIVClickListener, DeviceConfigActivity.OnSaveIVClickListener2 {

    /**
     * Message code the handler treats as a timeout; both timeout runnables send it only while the
     * wait dialog is still showing.
     */
    private static final int TIME_OUT = 0;
    private GridView gvRecord, gvWeek;
    /**
     * Eight header titles for gvWeek. Index 0 is the select-all cell and indices 1 to 7 head the
     * seven day columns of the record grid, since a click on header p fills grid column p.
     */
    private List<RecordTitleInfo> weekList = new ArrayList<RecordTitleInfo>();
    private WeekRecordAdapter adapter;
    private WeekTitleAdapter titleAdapter;
    /**
     * Maps day index 0 to 6 to that day's block string, one per TimeBlock field. getString2Map
     * decodes it into adapter.recordmap, and it is refilled from every RecordPlan reply.
     */
    private Map<Integer, String> getMap = new HashMap<Integer, String>();
    private Button btn_frag_record_quality_HD, btn_frag_record_quality_SD;
    /**
     * Set to the empty string by getString2Map when the loaded plan holds more than one type.
     * Select-all then does nothing, and a cell tapped with it stores the empty tag, which
     * list2String writes as disable.
     */
    private String curTag = RECORD_ACTIVE;// 当前操作的录像类型 默认是动测
    /**
     * These five tags are the values of adapter.recordmap. list2String and getString2Map pair them
     * with codes: timer 1, active 2, alarm 3, people 4, disable 0.
     */
    public static final String RECORD_TIME = "timer";
    public static final String RECORD_ALARM = "alarm";
    public static final String RECORD_ACTIVE = "active";
    public static final String RECORD_DISABLE = "disable";
    public static final String RECORD_PEOPLE = "people";
    public static final String QUALITY_LD = "SecondSubStream";//低画质 第二子码流
    public static final String QUALITY_SD = "SubStream";//标清
    public static final String QUALITY_HD = "MainStream";//高清

    private Dialog exitDialog;
    private TextView tvRestore;
    /**
     * One-based channel number kept as a string; callback(int) compares against it and updates it.
     */
    private String curChannel = "1";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    /**
     * Besides building requests, the two XML paths tell which PUT a ResponseStatus reply answers,
     * by matching its requestURL.
     */
    private static final String OBS_ENABLE_XML = "/Network/CloudStorage/BaseConfig";
    private static final String OBS_RECORD_XML = "/Network/CloudStorage/RecordPlan";
    private OBS_ENABLE obs_enable = null;
    private OBS_RECORD obs_record = null;
    /**
     * Mirrors the switch state. onClick toggles this field and forces the switch to it, and the
     * BaseConfig reply and getString2Map also set both.
     */
    private boolean isObsEnable = false;
    private Switch sbOpen;
    public static final String RESULT_OK = "ok";
    private LinearLayout layoutIpcSmooth;
    private boolean isRestore = false;
    /**
     * While true, turning the switch on fills every day cell with people or active instead of
     * keeping the all-disable grid.
     */
    private boolean isFirstLoadNothing = false; // 是否初始化 没有录像计划 false 无
    /**
     * Set from the DeviceCap reply's PeopleDetect flag. It shows the people option and makes
     * people the default type for restore and for the first switch-on.
     */
    private boolean isSupportHuman = false;
    private LinearLayout ll_pepole;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; listeners and data are attached later in initData.
        View view = inflater.inflate(R.layout.fragment_obs_record, container, false);
        gvRecord = (GridView) view.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) view.findViewById(R.id.frag_record_gv_week);
        layoutContent = (LinearLayout) view.findViewById(R.id.obs_record_content);
        layoutIpcSmooth = (LinearLayout) view.findViewById(R.id.layoutIpcSmooth);
        iv_frag_record_timer = (ImageView) view.findViewById(R.id.iv_frag_record_timer);
        iv_frag_record_alarm = (ImageView) view.findViewById(R.id.iv_frag_record_alarm);
        iv_frag_record_active = (ImageView) view.findViewById(R.id.iv_frag_record_active);
        iv_frag_record_disable = (ImageView) view.findViewById(R.id.iv_frag_record_disable);
        iv_frag_record_people = (ImageView) view.findViewById(R.id.iv_frag_record_people);
        btn_frag_record_quality_HD = (Button) view.findViewById(R.id.btn_frag_record_quality_HD);
        btn_frag_record_quality_SD = (Button) view.findViewById(R.id.btn_frag_record_quality_SD);
        ll_pepole = (LinearLayout) view.findViewById(R.id.ll_pepole);
        sbOpen = (Switch) view.findViewById(R.id.obs_enable);
        tvRestore = (TextView) view.findViewById(R.id.record_restore_btn);
        return view;
    }

    @Override
    protected void initData() {
        // Header titles must exist before titleAdapter reads weekList.
        initWeekList();
        // The adapter must exist before initAdapterMap runs, because getString2Map writes into
        // adapter.recordmap.
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);

        titleAdapter = new WeekTitleAdapter(getActivity());
        gvWeek.setAdapter(titleAdapter);
        // Registered before the GET requests go out so their reply broadcasts reach receiver;
        // onDestroy unregisters it.
        regFilter();

        btn_frag_record_quality_HD.setOnClickListener(this);
        btn_frag_record_quality_SD.setOnClickListener(this);
        iv_frag_record_timer.setOnClickListener(this);
        iv_frag_record_alarm.setOnClickListener(this);
        iv_frag_record_active.setOnClickListener(this);
        iv_frag_record_disable.setOnClickListener(this);
        iv_frag_record_people.setOnClickListener(this);
        tvRestore.setOnClickListener(this);
        sbOpen.setOnClickListener(this);
        iv_frag_record_disable.setBackgroundResource(R.drawable.image_choose);
        // Seeds all seven days with strings of '0' characters, which getString2Map maps to
        // disable. Finding no recording type, it sets curTag to people, turns the switch off,
        // hides the content and sets isFirstLoadNothing, overriding the disable highlight above
        // until the device's plan arrives.
        initAdapterMap();
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {// 全选点击事件
                    // An empty curTag means several types are loaded and none is chosen, so
                    // select-all does nothing.
                    if (curTag == null || curTag.length() == 0) {
                        return;
                    }
                    // Flips the header's isAll flag, which only changes its highlight. The loop
                    // then fills every position not divisible by 8, which is all 168 day cells,
                    // skipping the hour-label column.
                    weekList.get(position).isAll = !weekList.get(position).isAll;
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 != 0) {
                            adapter.recordmap.put(i, curTag);
                        }
                    }
                } else {
                    // Any other header fills its whole column, one key per hour. Header 3 writes
                    // keys 3, 11, 19 up to 187.
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(i * 8 + position, curTag);
                    }
                }

                adapter.notifyDataSetChanged();
                titleAdapter.notifyDataSetChanged();
            }
        });

        // dev is resolved from the id given through setDid, so setDid must be called before
        // initData runs.
        dev = FList.getInstance().getDeviceInfoById(did);
        dev.getChannelSize();//通道数
        // Each reply is handled by its XML root, so arrival order does not change which branch
        // runs. However, both the BaseConfig and RecordPlan branches set the switch, and the one
        // handled last decides it.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), "GET " + OBS_ENABLE_XML, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), "GET " + OBS_RECORD_XML, "");
        // Built once and reused for every later wait. It cannot be cancelled, so the page stays
        // blocked until a reply dismisses it or the timeout finishes the activity.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // After ten seconds, runnable sends TIME_OUT only if the dialog is still showing. That
        // stays true until the RecordPlan or a ResponseStatus reply dismisses it.
        handler.postDelayed(runnable, 10 * 1000);
    }

    // 将当前日历转换为录像计划字符串
    private void map2Json() {
        // One list per day. Grid column c (key % 8 == c, for c from 1 to 7) feeds TimeBlock_(c-1);
        // keys with remainder 0 belong to the hour-label column and are dropped.
        List<RecordInfo> recordList0 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList1 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList2 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList3 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList4 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList5 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList6 = new ArrayList<RecordInfo>();
        RecordInfo recordInfo;
        int key;
        // Reads the adapter's live map, so exactly what the cells hold at save time is encoded.
        Map<Integer, String> recordmap = adapter.recordmap;
        for (Map.Entry<Integer, String> entry : recordmap.entrySet()) {
            key = entry.getKey();
            int i = key % 8;
            if (i == 1) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList0.add(recordInfo);
            } else if (i == 2) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList1.add(recordInfo);
            } else if (i == 3) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList2.add(recordInfo);
            } else if (i == 4) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList3.add(recordInfo);
            } else if (i == 5) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList4.add(recordInfo);
            } else if (i == 6) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList5.add(recordInfo);
            } else if (i == 7) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList6.add(recordInfo);
            }
        }

        // HashMap iteration order is not guaranteed, so each list is sorted by position. Since
        // position is hour*8 + column, ascending order within a column runs from hour 0 to 23, and
        // the 24 hours seeded by initAdapterMap give a 48-character block.
        Collections.sort(recordList0);
        Collections.sort(recordList1);
        Collections.sort(recordList2);
        Collections.sort(recordList3);
        Collections.sort(recordList4);
        Collections.sort(recordList5);
        Collections.sort(recordList6);
        String recordjson0 = list2String(recordList0);
        String recordjson1 = list2String(recordList1);
        String recordjson2 = list2String(recordList2);
        String recordjson3 = list2String(recordList3);
        String recordjson4 = list2String(recordList4);
        String recordjson5 = list2String(recordList5);
        String recordjson6 = list2String(recordList6);
        // Overwrites the seven blocks of obs_record, which callback then formats. obs_record must
        // be non-null, and callback checks that first.
        obs_record.TimeBlock_0 = recordjson0;
        obs_record.TimeBlock_1 = recordjson1;
        obs_record.TimeBlock_2 = recordjson2;
        obs_record.TimeBlock_3 = recordjson3;
        obs_record.TimeBlock_4 = recordjson4;
        obs_record.TimeBlock_5 = recordjson5;
        obs_record.TimeBlock_6 = recordjson6;
    }


    @Override
    public void callback() {
        //发送存储请求
        if (obs_enable == null || obs_record == null) {
            // Without both parsed replies there are no objects to fill, so the save request is
            // dropped with no message.
            return;
        }
        // The enable flag is only stored here. It is sent later, from the ResponseStatus branch,
        // once the plan PUT succeeds.
        if (sbOpen.isChecked()) {
            obs_enable.EnableStatus = "true";
        } else {
            obs_enable.EnableStatus = "false";
        }
        map2Json();
        exitDialog.show();
        // The previous runnable is removed before re-posting, so only one ten-second wait is
        // pending for this save.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10 * 1000);
        String xml = getPlanXml(obs_record);
        // The plan goes first; the receiver sends the enable flag only after this request reports
        // status 0.
        DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");

    }

    private String getPlanXml(OBS_RECORD obs_record) {
        // Builds the raw request the device command takes: a request line, an empty line (CRLF
        // CRLF) and the XML body. The nine fields are inserted by position, StreamMode and
        // RecordMode first, then the seven blocks in day order.
        return String
                .format("PUT /Network/CloudStorage/RecordPlan\r\n\r\n<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<RecordPlan Version=\"1.0\">\n"
                                + "<StreamMode>%1$s</StreamMode>\n<RecordMode>%2$s</RecordMode>\n<TimeBlockList Version=\"1.0\">\n"
                                + "<TimeBlock_0>%3$s</TimeBlock_0>\n<TimeBlock_1>%4$s</TimeBlock_1>\n"
                                + "<TimeBlock_2>%5$s</TimeBlock_2>\n<TimeBlock_3>%6$s</TimeBlock_3>\n"
                                + "<TimeBlock_4>%7$s</TimeBlock_4>\n<TimeBlock_5>%8$s</TimeBlock_5>\n"
                                + "<TimeBlock_6>%9$s</TimeBlock_6>\n</TimeBlockList>\n</RecordPlan>",
                        obs_record.StreamMode, obs_record.RecordMode, obs_record.TimeBlock_0,
                        obs_record.TimeBlock_1, obs_record.TimeBlock_2, obs_record.TimeBlock_3,
                        obs_record.TimeBlock_4, obs_record.TimeBlock_5, obs_record.TimeBlock_6);

    }

    private String getEnableXml(OBS_ENABLE obs_enable) {
        // Same request shape, carrying the enable flag alone. It is sent from the receiver after
        // the plan is accepted, so obs_enable holds the value callback stored from the switch.
        return String
                .format("PUT /Network/CloudStorage/BaseConfig\r\n\r\n<BaseConfig Version=\"1.0\">\n"
                                + "<EnableStatus>%1$s</EnableStatus>\n</BaseConfig>",
                        obs_enable.EnableStatus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_frag_record_quality_HD:
                // Quality changes only touch obs_record in memory and reach the device on the next
                // save. Before the plan reply has been parsed, the click is ignored.
                if (obs_record == null) {
                    break;
                }
                obs_record.StreamMode = QUALITY_HD;
                resetIvQulity();
                break;
            case R.id.btn_frag_record_quality_SD:
                if (obs_record == null) {
                    break;
                }
                obs_record.StreamMode = QUALITY_SD;
                resetIvQulity();
                break;
            case R.id.iv_frag_record_timer:
                // Mode icons only choose the tag that later cell, row, column or select-all clicks
                // write; no cell changes here.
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
            case R.id.obs_enable:
                // The Switch flips itself on click, so it is then forced to the field's new value,
                // keeping isObsEnable and the widget in step.
                isObsEnable = !isObsEnable;
                sbOpen.setChecked(isObsEnable);
                if (isObsEnable) {//显示选中模式
                    layoutContent.setVisibility(View.VISIBLE);
                    if (isFirstLoadNothing) { //如果无录像模式 则默认显示人形或动测
                        isFirstLoadNothing = false;
                        if (isSupportHuman) {
                            curTag = RECORD_PEOPLE;
                        } else {
                            curTag = RECORD_ACTIVE;
                        }
                        resetIvByClick();
                        for (int i = 0; i < 192; i++) {
                            if (i % 8 != 0) {
                                adapter.recordmap.put(i, curTag);
                            }
                        }
                    }
                } else {
                    // Turning off wipes every day cell to disable and marks the grid as empty. The
                    // next switch-on therefore refills it with the default type.
                    isFirstLoadNothing = true;
                    layoutContent.setVisibility(View.GONE);
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 != 0) {
                            adapter.recordmap.put(i, RECORD_DISABLE);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.record_restore_btn:
                // Restore sets isRestore before testing it, so only the first branch runs. Every
                // day cell gets people when the device supports it, otherwise active, and that tag
                // becomes current.
                isRestore = true;
                if (isRestore) {
                    if (isSupportHuman) {
                        curTag = RECORD_PEOPLE;
                    } else {
                        curTag = RECORD_ACTIVE;
                    }
                    resetIvByClick();
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 != 0) {
                            adapter.recordmap.put(i, curTag);
                        }
                    }

                } else {
                    tvRestore.setBackgroundColor(getResources().getColor(R.color.white));
                    tvRestore.setTextColor(getResources().getColor(R.color.colorPrimary));
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 != 0) {
                            adapter.recordmap.put(i, RECORD_DISABLE);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void regFilter() {
        // Listens for the single action carrying device replies; the intent's deviceId extra later
        // picks out this device.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeout runnables and messages so a late TIME_OUT cannot finish the
        // activity after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (receiver != null) {
            // Pairs with the registration made in regFilter.
            getActivity().unregisterReceiver(receiver);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"://接受http请求
                    String http = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    // Replies for other devices arrive with the same action, so only a matching
                    // deviceId is processed.
                    if (did != null && did.equals(dev.getDid())) {
                        // On a failed check the page is closed and this reply is not read further.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        LogUtils.e("dev_", http);
                        // The XML body after the headers is parsed, and getHttpXmlInfo gives the
                        // text that selects the branch. A null result ends handling without
                        // touching the dialog.
                        String xml = HttpUtils.getResponseXML(http);
                        String xmlRoot = HttpUtils.getHttpXmlInfo(xml);
                        if (xmlRoot == null) {
                            break;
                        }
                        // Branches are chosen by substring match in this order, and the first
                        // match wins.
                        if (xmlRoot.contains("Device")) {

                            // Only a true PeopleDetect shows the people option; otherwise the
                            // layout's visibility stays unchanged.
                            DEV_CAP devCap = XmlUtils.parseCAP(xml);
                            if (devCap != null && devCap.PeopleDetect) {
                                isSupportHuman = true;
                                ll_pepole.setVisibility(View.VISIBLE);
                            }
                        } else if (xmlRoot.contains("BaseConfig")) { // 修改状态
                            obs_enable = XmlUtils.parseOBSEnable(xml);
                            // Only an enabled status changes the switch here; a disabled one
                            // leaves whatever getString2Map set.
                            if (obs_enable != null) {
                                if ("true".equalsIgnoreCase(obs_enable.EnableStatus)) { //已开启
                                    isObsEnable = true;
                                    sbOpen.setChecked(isObsEnable);
                                }

                            }
                        } else if (xmlRoot.contains("RecordPlan")) { //存储计划
                            // Ends the initial wait; with the dialog dismissed, the pending
                            // timeout runnable does nothing.
                            exitDialog.dismiss();
                            obs_record = XmlUtils.parseOBSRecordPlan(xml);
                            if (obs_record != null) {
                                // Redraws the quality buttons from the received StreamMode before
                                // the grid is decoded.
                                resetIvQulity();
                                // The seven received blocks replace the all-disable seed in getMap
                                // and are decoded again. getString2Map then picks curTag, the
                                // switch and content visibility from the whole grid.
                                getMap.put(0, obs_record.TimeBlock_0);
                                getMap.put(1, obs_record.TimeBlock_1);
                                getMap.put(2, obs_record.TimeBlock_2);
                                getMap.put(3, obs_record.TimeBlock_3);
                                getMap.put(4, obs_record.TimeBlock_4);
                                getMap.put(5, obs_record.TimeBlock_5);
                                getMap.put(6, obs_record.TimeBlock_6);
                                for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
                                    getString2Map(entry.getKey(), entry.getValue());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else if (xmlRoot.contains("ResponseStatus")) {
                            RESPONSESTATUS resp = XmlUtils.parseResponse(xml);
                            // Any status reply ends the current wait, whichever request it
                            // answers.
                            exitDialog.dismiss();
                            // A successful plan PUT triggers the enable PUT with the value
                            // callback stored. The dialog is already dismissed by then, and no new
                            // timeout is armed for the second request.
                            if (resp.requestURL.contains(OBS_RECORD_XML)) {
                                if ("0".equals(resp.statusCode)) {
                                    DevicesManage.getInstance().cmd902(dev.getDid(), getEnableXml(obs_enable), "");
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            } else if (resp.requestURL.contains(OBS_ENABLE_XML)) {
                                // Only success of the enable PUT reports success and closes the
                                // page. A non-zero code shows a failure toast and leaves the page
                                // open for another save.
                                if ("0".equals(resp.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    mActivity.finish();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * On TIME_OUT it reports the timeout, closes the dialog and finishes the activity, so a device
     * that never answers does not leave the page blocked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                mActivity.finish();
            }
        }

    };
    /**
     * Posted by initData and callback(). It checks the dialog, so a wait that already ended is
     * ignored.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog != null && exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
    /**
     * Same check for the channel-change wait started in callback(int). It assumes exitDialog
     * exists, which initData ensures before any channel change.
     */
    private Runnable exitRuna = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void callback(int position) {
        //修改当前的通道值
        //获取录像计划的时候也要相对应的通道号获取相应的录像计划
        if (!curChannel.equals("" + (position + 1))) {
            curChannel = "" +(position+1);
            DevicesManage.getInstance().getRecordSchedule(dev.getDid(), curChannel);
            exitDialog.show();
            handler.removeCallbacks(exitRuna);
            handler.postDelayed(exitRuna, 10 * 1000);
        }

    }

    private LinearLayout layoutContent;
    private ImageView iv_frag_record_timer, iv_frag_record_alarm, iv_frag_record_disable,
            iv_frag_record_active, iv_frag_record_people;
    private DeviceInfo dev;


    // 头部星期日历
    private void initWeekList() {
        // Index 0 is select-all; the seven day titles follow in the order of grid columns 1 to 7,
        // so TimeBlock_0 sits under the first day title.
        weekList.add(new RecordTitleInfo(getString(R.string.selectall), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Sun), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Mon), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Tue), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Wed), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Thu), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Fri), false));
        weekList.add(new RecordTitleInfo(getString(R.string.Sat), false));

    }

    // 初始化底部录像配置项
    private void initAdapterMap() {
        // Each seed string has 48 characters, two per hour, in the form getString2Map reads.
        getMap.put(0, "000000000000000000000000000000000000000000000000");
        getMap.put(1, "000000000000000000000000000000000000000000000000");
        getMap.put(2, "000000000000000000000000000000000000000000000000");
        getMap.put(3, "000000000000000000000000000000000000000000000000");
        getMap.put(4, "000000000000000000000000000000000000000000000000");
        getMap.put(5, "000000000000000000000000000000000000000000000000");
        getMap.put(6, "000000000000000000000000000000000000000000000000");
        // getString2Map runs once per day, and each run re-checks the whole grid, so the state
        // left by the last run is what takes effect.
        for (Map.Entry<Integer, String> entry2 : getMap.entrySet()) {
            getString2Map(entry2.getKey(), entry2.getValue());
        }
    }

    /**
     * 横向将string转map
     *
     * @param menu
     * @param string
     */
    private void getString2Map(int menu, String string) {
        // Block index d becomes grid column d + 1, because column 0 holds the hour labels. Hour i
        // of that day is key i*8 + d + 1; for example, block 1, hour 3 gives key 26.
        menu += 1;
        if (string != null) {
            // Only the first character of each pair is read: "112200" gives hour 0 timer, hour 1
            // active, hour 2 disable. A trailing odd character is ignored, a null string leaves
            // the day's cells unchanged, and any unknown code is stored as disable.
            for (int i = 0; i < string.length() / 2; i++) {
                // 解析字符串数据存放在map当中
                String num = string.substring(2 * i, 2 * i + 1);
                char a = num.charAt(0);
                if ('0' == a) {
                    adapter.recordmap.put(i * 8 + menu, RECORD_DISABLE);
                } else if ('1' == a) {
                    adapter.recordmap.put(i * 8 + menu, RECORD_TIME);
                } else if ('3' == a) {
                    adapter.recordmap.put(i * 8 + menu, RECORD_ALARM);
                } else if ('2' == a) {
                    adapter.recordmap.put(i * 8 + menu, RECORD_ACTIVE);
                } else if ('4' == a) {
                    adapter.recordmap.put(i * 8 + menu, RECORD_PEOPLE);
                } else {
                    adapter.recordmap.put(i * 8 + menu, "disable");
                }
            }
        }
        // These checks scan the whole map, all seven days, not just the day just decoded.
        boolean isTime = adapter.recordmap.containsValue(RECORD_TIME);
        boolean isAlarm = adapter.recordmap.containsValue(RECORD_ALARM);
        boolean isActive = adapter.recordmap.containsValue(RECORD_ACTIVE);
        boolean isPeople = adapter.recordmap.containsValue(RECORD_PEOPLE);
        // Counts the distinct recording types present, from 0 to 4; disable does not count. A grid
        // with timer and alarm cells gives 2.
        int checkRecordCount = 0;
        checkRecordCount = isTime ? ++checkRecordCount : checkRecordCount;
        checkRecordCount = isAlarm ? ++checkRecordCount : checkRecordCount;
        checkRecordCount = isActive ? ++checkRecordCount : checkRecordCount;
        checkRecordCount = isPeople ? ++checkRecordCount : checkRecordCount;

        if (checkRecordCount == 1) {//当前只有一种录像选中的选中模式
            // The single type found becomes current, and the grid is shown as enabled.
            if (isTime) {
                curTag = RECORD_TIME;
            } else if (isAlarm) {
                curTag = RECORD_ALARM;
            } else if (isActive) {
                curTag = RECORD_ACTIVE;
            } else {
                curTag = RECORD_PEOPLE;
            }
            isObsEnable = true;
            sbOpen.setChecked(isObsEnable);
            layoutContent.setVisibility(View.VISIBLE);
            resetIvByClick();
        } else if (checkRecordCount == 0) {//存在无录像模式
            // curTag becomes people whether or not people detection is supported.
            // isFirstLoadNothing is set so that switching on fills the grid with a default type.
            curTag = RECORD_PEOPLE;
            isObsEnable = false;
            sbOpen.setChecked(isObsEnable);
            layoutContent.setVisibility(View.GONE);
            resetIvByClick();
            isFirstLoadNothing = true;
        } else {
            // With two or more types, no single tag fits, so curTag is emptied until the user
            // picks a mode icon.
            curTag = "";
            isObsEnable = true;
            sbOpen.setChecked(isObsEnable);
            layoutContent.setVisibility(View.VISIBLE);
            resetIvByClick();
        }
    }

    private void resetIvByClick() {
        // Highlights the icon matching curTag and clears the other four. For any other tag, such
        // as the empty one, the timer, alarm, active and people icons are cleared and the disable
        // icon keeps its background.
        if (RECORD_TIME.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_ALARM.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_ACTIVE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_DISABLE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_choose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        } else if (RECORD_PEOPLE.equals(curTag)) {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_choose);
        } else {
            iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_alarm.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
            iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
        }
    }

    /**
     * Grid of 24 rows by 8 columns, 192 cells. Position is hour*8 + column, with column 0 showing
     * the hour label and columns 1 to 7 the days.
     */
    private class WeekRecordAdapter extends BaseAdapter {

        /**
         * Keyed by grid position and read and written by the fragment as well as by this adapter;
         * day cells hold one of the five tags or the empty one.
         */
        public Map<Integer, String> recordmap = new HashMap<Integer, String>();
        private LayoutInflater mInflater;

        public WeekRecordAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 8 * 24;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid_record, null);
                viewHolder.tvTime = (TextView) convertView
                        .findViewById(R.id.item_gv_record_tv);
                viewHolder.ivRecord = (ImageView) convertView
                        .findViewById(R.id.item_gv_record_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Column 0 shows the label for hour position/8, padded to two digits: position 72
            // gives "09:00" and position 80 gives "10:00".
            if (position % 8 == 0) {
                viewHolder.tvTime.setVisibility(View.VISIBLE);
                viewHolder.ivRecord.setVisibility(View.GONE);
                int i = position / 8;
                if (i > 9) {
                    String time = i + ":00";
                    viewHolder.tvTime.setText(time);
                } else {
                    String time = "0" + i + ":00";
                    viewHolder.tvTime.setText(time);
                }

                // Tapping an hour label writes curTag into the eight keys after it. This covers
                // the row's seven day cells plus the next row's label key, which is never drawn
                // from the map and is skipped when encoding.
                viewHolder.tvTime.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 整行设置为当前录像类型
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, curTag);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                viewHolder.tvTime.setVisibility(View.GONE);
                viewHolder.ivRecord.setVisibility(View.VISIBLE);
                // Reset to white first because convertView may be recycled from another cell; a
                // cell with no map entry stays white.
                viewHolder.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    String tag = recordmap.get(position);
                    if (RECORD_TIME.equals(tag)) {
                        viewHolder.ivRecord.setBackgroundResource(R.color.colorPrimary);
                    } else if (RECORD_ALARM.equals(tag)) {
                        viewHolder.ivRecord.setBackgroundResource(R.color.colorAccent);
                    } else if (RECORD_ACTIVE.equals(tag)) {
                        viewHolder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    } else if (RECORD_DISABLE.equals(tag)) {
                        viewHolder.ivRecord.setBackgroundResource(R.color.white);
                    }  else if (RECORD_PEOPLE.equals(tag)) {
                        viewHolder.ivRecord.setBackgroundResource(R.color.purple);
                    } else {
                        viewHolder.ivRecord.setBackgroundResource(R.color.white);
                    }
                }


                // A tap colours the cell at once and stores curTag without notifyDataSetChanged,
                // so only this cell is redrawn. The listener captures this holder and position and
                // is replaced each time the view is bound.
                viewHolder.ivRecord.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (RECORD_TIME.equals(curTag)) {
                            viewHolder.ivRecord.setBackgroundResource(R.color.colorPrimary);
                        } else if (RECORD_ALARM.equals(curTag)) {
                            viewHolder.ivRecord.setBackgroundResource(R.color.colorAccent);
                        } else if (RECORD_ACTIVE.equals(curTag)) {
                            viewHolder.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                        } else if (RECORD_DISABLE.equals(curTag)) {
                            viewHolder.ivRecord.setBackgroundResource(R.color.white);
                        } else if (RECORD_PEOPLE.equals(curTag)) {
                            viewHolder.ivRecord.setBackgroundResource(R.color.purple);
                        } else {
                            viewHolder.ivRecord.setBackgroundResource(R.color.white);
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
            TextView mTv = (TextView) convertView.findViewById(R.id.item_gv_record_week_tv);
            RecordTitleInfo info = weekList.get(position);
            if (position == 0) {
                if (info.isAll) {
                    mTv.setTextColor(getResources().getColor(R.color.white));
                    mTv.setBackgroundResource(R.drawable.tv_all_bg_sel);
                } else {
                    mTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mTv.setBackgroundResource(R.drawable.tv_all_bg);
                }
            }
            mTv.setText(info.title);
            return convertView;
        }
    }


    /**
     * Orders entries by grid position, so sorting one day's entries puts its hours in order;
     * toString serves the log output.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo arg0) {
            if (position < arg0.position) {
                return -1;
            } else if (position > arg0.position) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            String s = "position:" + position + "/type:" + type;
            return s;
        }
    }

    private void map2Data() {
        // Encodes the grid into obs_record's seven blocks the same way map2Json does, and also
        // logs the sorted entries of the first day column. obs_record must be non-null.
        List<RecordInfo> recordList0 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList1 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList2 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList3 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList4 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList5 = new ArrayList<RecordInfo>();
        List<RecordInfo> recordList6 = new ArrayList<RecordInfo>();

        Map<Integer, String> recordmap = adapter.recordmap;
        RecordInfo recordInfo;
        int key;
        for (Map.Entry<Integer, String> entry : recordmap.entrySet()) {
            key = entry.getKey();
            int i = key % 8;
            if (i == 1) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList0.add(recordInfo);
            } else if (i == 2) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList1.add(recordInfo);
            } else if (i == 3) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList2.add(recordInfo);
            } else if (i == 4) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList3.add(recordInfo);
            } else if (i == 5) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList4.add(recordInfo);
            } else if (i == 6) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList5.add(recordInfo);
            } else if (i == 7) {
                recordInfo = new RecordInfo();
                recordInfo.position = key;
                recordInfo.type = entry.getValue();
                recordList6.add(recordInfo);
            }
        }

        Collections.sort(recordList0);
        Collections.sort(recordList1);
        Collections.sort(recordList2);
        Collections.sort(recordList3);
        Collections.sort(recordList4);
        Collections.sort(recordList5);
        Collections.sort(recordList6);
        for (int i = 0; i < recordList0.size(); i++) {
            LogUtils.e("TAG,,", recordList0.get(i).toString());
        }
        String recordjson0 = list2String(recordList0);
        String recordjson1 = list2String(recordList1);
        String recordjson2 = list2String(recordList2);
        String recordjson3 = list2String(recordList3);
        String recordjson4 = list2String(recordList4);
        String recordjson5 = list2String(recordList5);
        String recordjson6 = list2String(recordList6);

        obs_record.TimeBlock_0 = recordjson0;
        obs_record.TimeBlock_1 = recordjson1;
        obs_record.TimeBlock_2 = recordjson2;
        obs_record.TimeBlock_3 = recordjson3;
        obs_record.TimeBlock_4 = recordjson4;
        obs_record.TimeBlock_5 = recordjson5;
        obs_record.TimeBlock_6 = recordjson6;
    }

    /**
     * Writes two identical characters per hour, matching what getString2Map reads; for example
     * timer, active, disable gives "112200". Any other tag, such as an empty one, is written as
     * disable, so every hour takes two characters in the block.
     */
    private String list2String(List<RecordInfo> list) {
        StringBuffer sb = new StringBuffer();
        String tag;
        for (int i = 0; i < list.size(); i++) {
            tag = list.get(i).type;
            if (RECORD_TIME.equals(tag)) {
                sb.append("11");
            } else if (RECORD_ALARM.equals(tag)) {
                sb.append("33");
            } else if (RECORD_ACTIVE.equals(tag)) {
                sb.append("22");
            } else if (RECORD_PEOPLE.equals(tag)) {
                sb.append("44");
            } else {
                sb.append("00");
            }

        }

        return sb.toString();
    }

    /**
     * Highlights the button matching obs_record's StreamMode. Any other mode, such as QUALITY_LD,
     * leaves both buttons as they are. Called when the plan arrives and after each quality click.
     */
    private void resetIvQulity() {
        if (obs_record == null) {
            return;
        }
        if (QUALITY_HD.equals(obs_record.StreamMode)) {
            btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (QUALITY_SD.equals(obs_record.StreamMode)) {
            btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.white));
            btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Must be called before initData, which resolves the device from this id.
     */
    public void setDid(String id) {
        this.did = id;
    }

    private String did = "";
}
