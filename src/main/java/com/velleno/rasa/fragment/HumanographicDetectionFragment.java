/*
 * Loads a camera's people-detection alarm settings, shows them in switches, a sensitivity spinner
 * and a schedule row, and writes the edited settings back to the device. initData sends GET
 * commands through DevicesManage.cmd902 and shows a blocking dialog with a 15 second timeout; the
 * replies come back as broadcasts to receiver, which picks a branch by the XML root name and fills
 * the shared PEOPLE object mMove before calling setData. Saving runs getDate, then map2String,
 * then a PUT of PeopleDetect, and the ResponseStatus reply closes the hosting activity with a
 * result. The region dialogs play live video on a Monitor and convert rectangles between view
 * pixels and the fixed 703 x 575 device coordinate space.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AlarmTimeActivity;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.rasa.model.xmlconfig.P2PV2;
import com.velleno.rasa.model.xmlconfig.PEOPLE;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.CustomNewRectView;
import com.velleno.rasa.view.CustomRectView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HumanographicDetectionFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    /**
     * Container rows whose visibility setData toggles; the capability row is always hidden once
     * data arrives.
     */
    private RelativeLayout rl_alarm_move_sharp_sp_cap;
    private RelativeLayout rl_alarm_move_sharp_sp;
    private LinearLayout layout_time;
    private Switch sb_alarm_move, sb_dev_alarm_move_ftp, sb_humanoid_tracking;
    private RelativeLayout layoutArea;
    private LinearLayout layoutShow1;
    private LinearLayout layoutShow2;


    public static final String MOVE_ACTIVE = "move";
    public static final String MOVE_DISABLE = "disable";

    /**
     * Grid editor view, assigned only inside showAreaDialog and then handed dateSet by getDateSet.
     */
    private CustomNewRectView rectView;
    // 运动区域宽高
    public static final float MOVE_WIDTH = 703;
    public static final float MOVE_HEIGHT = 575;
    private Button bt_save;
    private LinearLayout layoutSnap;
    private LinearLayout layoutFtp;
    private LinearLayout layoutPush;
    private LinearLayout layoutRecord;
    private LinearLayout layoutAudioOut;

    private LinearLayout ll_main;
    private Dialog exitDialog;
    private int position;
    private DeviceInfo dev;
    private TextView tvTime;
    private Spinner spSharp;

    /**
     * Schedule labels loaded in initView and indexed by timeType (0, 1 or 2) in setData and
     * onActivityResult.
     */
    private String[] timeList;

    /**
     * Constants that begin with GET or PUT are request lines passed to cmd902. The path and *_XML
     * constants are substrings that receiver matches against a reply's root name or its
     * requestURL.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    private static final String PUT_ALARM = "PUT /Pictures/1/Motion";
    private static final String PUT_ALARM_XML = "/Motion";
    private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2";
    private static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2";
    private static final String GET_UUID = "GET /Network/P2PV2";
    private static final String GET_UUID_XML = "P2PList";
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    private static final String GET_ALARM_XML = "Motion";
    private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";
    private static final String GET_REGIONSV2_XML = "MotionRegionListV2";
    private static final String GET_PEOPLEL_XML = "PeopleDetect";


    private boolean all = false;

    /**
     * Parsed capability reply, filled when a reply whose root name contains "Device" arrives.
     */
    private DEV_CAP cap;
    private boolean isPush = false;
    private LinearLayout ll_humanoid_tracking;
    private ScrollView scrollView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_humanographic_detection, container, false);
        ll_humanoid_tracking = (LinearLayout) view.findViewById(R.id.ll_humanoid_tracking);
        timeList = getResources().getStringArray(R.array.dev_move_time2);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        rl_alarm_move_sharp_sp_cap = (RelativeLayout) view.findViewById(R.id.rl_alarm_move_sharp_sp_cap);
        rl_alarm_move_sharp_sp = (RelativeLayout) view.findViewById(R.id.rl_alarm_move_sharp_sp);
        bt_save = (Button) view.findViewById(R.id.bt_save);
        sb_alarm_move = (Switch) view.findViewById(R.id.sb_alarm_move);
        sb_humanoid_tracking = (Switch) view.findViewById(R.id.sb_humanoid_tracking);
        sb_dev_alarm_move_email = (Switch) view.findViewById(R.id.sb_dev_alarm_move_email);
        sb_dev_alarm_move_snap = (Switch) view.findViewById(R.id.sb_dev_alarm_move_snap);
        sb_dev_alarm_move_record = (Switch) view.findViewById(R.id.sb_dev_alarm_move_record);
        sb_dev_alarm_move_ftp = (Switch) view.findViewById(R.id.sb_dev_alarm_move_ftp);
        sb_dev_alarm_move_push = (Switch) view.findViewById(R.id.sb_dev_alarm_move_push);
        sb_dev_alarm_audio_out = (Switch) view.findViewById(R.id.sb_dev_alarm_audio_out);
        spSharp = (Spinner) view.findViewById(R.id.alarm_move_sharp_sp);
        tvTime = (TextView) view.findViewById(R.id.alarm_move_time_tv);
        layout_time = (LinearLayout) view.findViewById(R.id.liner_move_time);
        layoutShow1 = (LinearLayout) view.findViewById(R.id.frag_move_show1_layout);
        layoutShow2 = (LinearLayout) view.findViewById(R.id.frag_move_show2_layout);
        layoutSnap = (LinearLayout) view.findViewById(R.id.dev_alarm_move_snap);
        layoutFtp = (LinearLayout) view.findViewById(R.id.dev_alarm_move_ftp);
        layoutRecord = (LinearLayout) view.findViewById(R.id.dev_alarm_move_record);
        layoutPush = (LinearLayout) view.findViewById(R.id.dev_alarm_move_push);
        layoutArea = (RelativeLayout) view.findViewById(R.id.dev_alarm_move_area);
        layoutAudioOut = (LinearLayout) view.findViewById(R.id.dev_alarm_move_audio);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        layoutSnap.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutPush.setOnClickListener(this);
        layoutArea.setOnClickListener(this);
        layoutAudioOut.setOnClickListener(this);
        layout_time.setOnClickListener(this);

        // Spinner positions 0, 1 and 2 stand for low, middle and high in both setData and getDate.
        ArrayAdapter<String> sharpAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,
                this.getResources().getStringArray(R.array.dev_people_sharp));
        spSharp.setAdapter(sharpAdapter);
        // The save button takes the same path as the hosting activity's save icon, which reaches
        // this fragment through callback().
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback();
            }
        });
        sb_dev_alarm_move_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Mail = isChecked;
            }
        });

        sb_dev_alarm_move_snap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Snapshot = isChecked;
            }
        });
        sb_dev_alarm_move_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Record = isChecked;
            }
        });
        sb_dev_alarm_move_ftp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Ftp = isChecked;
            }
        });

        sb_dev_alarm_move_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.Push = isChecked;
            }
        });

        sb_dev_alarm_audio_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.BeepAlert = isChecked;
            }
        });
        return view;
    }

    /**
     * Shows the tracking row when requested, resolves the device, registers the receiver and sends
     * the initial requests. It must run after setPosition or setDev, because every command below
     * dereferences dev.
     */
    @Override
    protected void initData() {
        if ("true".equalsIgnoreCase(peopleTrack)) {
            ll_humanoid_tracking.setVisibility(View.VISIBLE);
        }
        // Gives focus to the ScrollView itself when the screen opens.
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();
        // The receiver is registered before any command is sent so that no reply arrives while
        // nothing is listening.
        regFilter();
        // A position of -1 skips the FList lookup, so in that case dev must already have been
        // supplied through setDev.
        if (position != -1) {
            dev = FList.getInstance().get(position);
            channelSize = dev.getChannelSize();
            if (dev.isAudioSupport) {
                layoutAudioOut.setVisibility(View.VISIBLE);
            }
            // The FTP action row is hidden on multi-channel devices.
            if (dev.getChannelSize() > 1) {
                layoutFtp.setVisibility(View.GONE);
            }
        }

        // The capability request goes out both as a raw cmd902 request and through getDeviceCap;
        // receiver handles both the "Device" XML reply and the RET_DEVICECAP broadcast with its
        // "sd" extra.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, GET_DEVCAP);
        DevicesManage.getInstance().getDeviceCap(dev.getDid());
        // With curChannel at its default "1" this builds "GET /Pictures/1/Motion".
        String alarmCmd = "GET /Pictures/" + curChannel + "/Motion";
        DevicesManage.getInstance().cmd902(dev.getDid(), alarmCmd, GET_ALARM);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_UUID, "");
        String peopleCmd = "GET /Pictures/" + curChannel + "/PeopleDetect";
        // The PeopleDetect reply is the one that dismisses the loading dialog and fills mMove.
        DevicesManage.getInstance().cmd902(dev.getDid(), peopleCmd, "");
        // The dialog is built once and reused by callback, so it is shown again for each save.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If the dialog is still showing after 15000 ms, exitRunable posts TIME_OUT and the
        // handler toasts and finishes the activity.
        handler.postDelayed(exitRunable, 15000);
        // Visibility follows isChecked, while Enable is flipped rather than copied. getDate
        // overwrites Enable from the switch before each save, so the value sent always matches the
        // switch.
        sb_alarm_move.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mMove != null)
                    mMove.Enable = !mMove.Enable;
                if (isChecked) {
                    ll_humanoid_tracking.setVisibility(View.VISIBLE);
                    layoutShow1.setVisibility(View.VISIBLE);
                    layoutShow2.setVisibility(View.VISIBLE);
                } else {
                    ll_humanoid_tracking.setVisibility(View.GONE);
                    layoutShow1.setVisibility(View.GONE);
                    layoutShow2.setVisibility(View.GONE);
                }
            }
        });
        // Track is flipped here as well, and getDate resets it from the switch state before the
        // PUT.
        sb_humanoid_tracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mMove != null) {
                    if ("true".equalsIgnoreCase(mMove.Track)) {
                        mMove.Track = "false";
                    } else {
                        mMove.Track = "true";
                    }
                }
            }
        });
    }

    @Override
    public void callback() {
        getDate();
        map2String();
        String cmd = "PUT /Pictures/" + curChannel + "/PeopleDetect" + "\r\n" + "\r\n" + PutXMLString.getPeopleXml(mMove);
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_ALARM);
        exitDialog.show();
        // The earlier timer is removed first so that it cannot cut the new 15 second wait short.
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 15000);
    }

    /**
     * Both actions are delivered to the single receiver, which is unregistered in onDestroy.
     */
    private void regFilter() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        myIntentFilter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
        mActivity.registerReceiver(receiver, myIntentFilter);
    }

    /**
     * Pushes a parsed PEOPLE object into the widgets. Schedule_AllDay must be non-null because
     * equalsIgnoreCase is called on it. The action switches read mMove, which receiver has just
     * set to this same object.
     */
    public void setData(PEOPLE people) {
        if ("true".equalsIgnoreCase(people.Track)) {
            sb_humanoid_tracking.setChecked(true);
        } else {
            sb_humanoid_tracking.setChecked(false);
        }
        if (people.Enable == false) {
            sb_alarm_move.setChecked(false);
            ll_humanoid_tracking.setVisibility(View.GONE);
            layoutShow1.setVisibility(View.GONE);
            layoutShow2.setVisibility(View.GONE);
        } else {
            sb_alarm_move.setChecked(true);
            ll_humanoid_tracking.setVisibility(View.VISIBLE);
            layoutShow1.setVisibility(View.VISIBLE);
            layoutShow2.setVisibility(View.VISIBLE);
        }
            // After data arrives the sensitivity spinner row is always shown and the capability
            // row is always hidden.
            rl_alarm_move_sharp_sp.setVisibility(View.VISIBLE);
            spSharp.setVisibility(View.VISIBLE);
            rl_alarm_move_sharp_sp_cap.setVisibility(View.GONE);
            // "middle" selects position 1 and "high" selects position 2; any other value leaves
            // the spinner at its current selection, which starts at position 0.
            if ("middle".equals(people.Senstive)) {
                spSharp.setSelection(1);
            } else if ("high".equals(people.Senstive)) {
                spSharp.setSelection(2);
            }
            // "false" with block 0 equal to the isDayonly pattern gives type 2, any other block 0
            // gives type 1, and any other AllDay value gives type 0.
            if (people.Schedule_AllDay.equalsIgnoreCase("false")) {
                if (isDayonly(people.Schedule_TimeBlock_0)) {
                    tvTime.setText(timeList[2]);
                    timeType = 2;
                } else {
                    tvTime.setText(timeList[1]);
                    timeType = 1;
                }
            } else {
                tvTime.setText(timeList[0]);
                timeType = 0;
            }
        sb_dev_alarm_move_email.setChecked(mMove.Mail);
        sb_dev_alarm_move_snap.setChecked(mMove.Snapshot);
        sb_dev_alarm_move_ftp.setChecked(mMove.Ftp);
        sb_dev_alarm_move_record.setChecked(mMove.Record);
        sb_dev_alarm_move_push.setChecked(mMove.Push);
        sb_dev_alarm_audio_out.setChecked(mMove.BeepAlert);
    }

    /**
     * True only for an exact match with one fixed pattern, the same string timeData starts with;
     * any other value, including null, gives false.
     */
    private boolean isDayonly(String time) {
        if ("000000000000000011111111111111111111111111000000".equals(time)) {
            return true;
        }
        return false;
    }

    /**
     * Dismissing the dialog also disarms a pending timeout, because exitRunable only posts
     * TIME_OUT while the dialog is showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (exitDialog != null && exitDialog.isShowing()){
            exitDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            this.getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Tracking row visibility at start depends on this value; the default empty string keeps the
     * row hidden unless "true" is set before initData.
     */
    private String peopleTrack = "";

    public void setPeopleTrack(String peopleTrack) {
        this.peopleTrack = peopleTrack;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Index into FList used by initData; -1 means dev is supplied through setDev instead.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setDev(DeviceInfo dev) {
        this.dev = dev;
    }

    /**
     * Orders by position ascending; for example, 2 against 5 gives -1, and equal positions give 0.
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
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "position:" + position + "/type:" + type;
        }
    }

    /**
     * Handles replies for every device, so each branch first drops intents whose device id differs
     * from dev.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.RET_DEVICECAP":
                    String did = intent.getStringExtra("DID");
                    if (did == null || !did.equals(dev.getDid())) {
                        return;
                    }
                    String sd = intent.getStringExtra("sd");
                    // Only an "sd" extra of "yes" reveals the snapshot and record rows; otherwise
                    // they keep their layout visibility.
                    if ("yes".equals(sd)) {
                        layoutSnap.setVisibility(View.VISIBLE);
                        layoutRecord.setVisibility(View.VISIBLE);
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String resp = intent.getStringExtra("http");
                    String device = intent.getStringExtra("deviceId");
                    if (device == null || !device.equals(dev.getDid())) {
                        return;
                    }
                    // A response that fails checkInvalid is treated as an unsupported feature: the
                    // user gets a toast and the whole activity closes.
                    if (!HttpUtils.checkInvalid(resp)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    // The XML body is pulled out of the raw HTTP text, then its root name is read.
                    // A null root name means the reply is ignored.
                    resp = HttpUtils.getResponseXML(resp);
                    String result = HttpUtils.getHttpXmlInfo(resp);
                    if (result == null) {
                        return;
                    }
                    LogUtils.w("alarm", resp);
                    // Branches use substring tests, so their order decides which one wins;
                    // "Device" is tested first.
                    if (result.contains(GET_DEVCAP_XML)) {
                        HumanographicDetectionFragment.this.cap = XmlUtils.parseCAP(resp);
                    } else if (result.contains(GET_REGIONSV2_XML)) {
                        // Region strings are converted into grid cells only on the first
                        // successful parse; see string2Set.
                        mRegions = XmlUtils.parseMoveRegionsV2(resp);
                        if (mRegions == null) {
                            return;
                        }
                        string2Set();
                    } else if (result.contains(GET_PEOPLEL_XML)) {
                        // timeData starts from the device's block 0, and map2String later copies
                        // it to all seven days.
                        exitDialog.dismiss();
                        mMove = XmlUtils.parsePeople(resp);
                        setData(mMove);
                        timeData = mMove.Schedule_TimeBlock_0;
                    } else if (result.contains(GET_UUID_XML)) {
                        // If several entries have id "1", the last one wins; the push row appears
                        // only when its uuid contains "#".
                        List<P2PV2> list = XmlUtils.parseP2p(resp);
                        P2PV2 p2p = null;
                        for (int i = 0; i < list.size(); i++) {
                            if ("1".equals(list.get(i).id)) {
                                p2p = list.get(i);
                            }
                        }
                        if (p2p != null && p2p.uuid != null && p2p.uuid.contains("#")) {
                            layoutPush.setVisibility(View.VISIBLE);
                        }
                    } else if (result.contains("ResponseStatus")) {
                        RESPONSESTATUS mResp = XmlUtils.parseResponse(resp);
                        if (mResp.requestURL.contains(PUT_DEVCAP_XML)) {
                            // nothing to do for the capability request
                        } else if (mResp.requestURL.contains(PUT_REGIONSV2_XML)) {
                            exitDialog.dismiss();
                            if ("0".equals(mResp.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                Intent result2 = new Intent();
                                result2.putExtra("move_enable", mMove.Enable);
                                mActivity.setResult(Activity.RESULT_OK, result2);
                                mActivity.finish();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        } else if (mResp.requestURL.contains(PUT_ALARM_XML)) {
                            // An accepted Motion PUT triggers a RegionsV2 PUT from mRegions, and
                            // only that second reply reports success and finishes the activity.
                            if ("0".equals(mResp.statusCode)) {
                                String cmd = "PUT /Pictures/" + curChannel + "/Motion/RegionsV2" + "\r\n" + "\r\n" + PutXMLString.getMove_RegionsXml(mRegions);
                                LogUtils.e("dev_", cmd);
                                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_REGIONSV2);
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        } else if (mResp.requestURL.contains(GET_PEOPLEL_XML)) {
                            exitDialog.dismiss();
                            if ("0".equals(mResp.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                Intent result2 = new Intent();
                                result2.putExtra("people_enable", mMove.Enable);
                                mActivity.setResult(Activity.RESULT_OK, result2);
                                mActivity.finish();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Copies the widget state into mMove just before saving. Spinner position 1 gives "middle", 2
     * gives "high", and anything else, including 0 and -1 for no selection, gives "low". timeType
     * 0 means AllDay "true", while 1 or 2 means "false".
     */
    public void getDate() {
            if (sb_alarm_move.isChecked()) {
                mMove.Enable = true;
            } else {
                mMove.Enable = false;
            }
            if (sb_humanoid_tracking.isChecked()){
                mMove.Track = "true";
            }else {
                mMove.Track = "false";
            }
            if (spSharp.getSelectedItemPosition() == 1) {
                mMove.Senstive = "middle";
            } else if (spSharp.getSelectedItemPosition() == 2) {
                mMove.Senstive = "high";
            } else {
                mMove.Senstive = "low";
            }
        if (timeType != 0) {
            mMove.Schedule_AllDay = "false";
        } else {
            mMove.Schedule_AllDay = "true";
        }
    }


    /**
     * Every day block gets the same timeData string, so per-day schedules from the device are
     * replaced by one schedule. The return value is always null, and callback ignores it.
     */
    public String map2String() {
        mMove.Schedule_TimeBlock_0 = timeData;
        mMove.Schedule_TimeBlock_1 = timeData;
        mMove.Schedule_TimeBlock_2 = timeData;
        mMove.Schedule_TimeBlock_3 = timeData;
        mMove.Schedule_TimeBlock_4 = timeData;
        mMove.Schedule_TimeBlock_5 = timeData;
        mMove.Schedule_TimeBlock_6 = timeData;
        return null;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_alarm_move_area:
                showPeopleDialog();
                break;
            case R.id.dev_alarm_move_audio:
                break;
            case R.id.liner_move_time:// 时间设置
                Intent timeIntent = new Intent(getActivity(), AlarmTimeActivity.class);
                timeIntent.putExtra("type", timeType);
                timeIntent.putExtra("data", timeData);
                startActivityForResult(timeIntent, 18);
                break;
            default:
                break;
        }
    }

    /**
     * Grid-based area editor: the dialog dims ll_main, passes dateSet to the view, and on confirm
     * replaces dateSet with the cells the view selected. Cancelling stops the video stream and
     * restores the background.
     */
    private void showAreaDialog() {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        ll_main.setBackgroundColor(getResources().getColor(R.color.transparent40));
        dialog.show();
        rectView = (CustomNewRectView) dialog.findViewById(R.id.dialog_move_view);
        getDateSet();
        final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        startPlay(monitor);
        TextView clear = (TextView) dialog.findViewById(R.id.dialog_move_clear);
        TextView all = (TextView) dialog.findViewById(R.id.dialog_move_all);
        TextView sure = (TextView) dialog.findViewById(R.id.dialog_move_sure);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectView.clearSet();
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectView.putAllSet();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                dialog.dismiss();
                ll_main.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
                ll_main.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
    }


    /**
     * Rectangle editor over live video. Confirming copies the view's rectangles into listData,
     * converts them into mMove.regionList and stops the stream; cancelling only stops the stream.
     */
    private void showPeopleDialog() {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_people_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        peopleRect = (CustomRectView) dialog.findViewById(R.id.dialog_people_view);
        // wait for the view to be laid out before drawing the saved regions
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // UPDATE_VIEW converts mMove's saved regions onto peopleRect.
                handler.sendEmptyMessage(UPDATE_VIEW);
            }
        }, 500);
        final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        startPlay(monitor);
        TextView clear = (TextView) dialog.findViewById(R.id.dialog_move_clear);
        TextView all = (TextView) dialog.findViewById(R.id.dialog_move_all);
        TextView sure = (TextView) dialog.findViewById(R.id.dialog_move_sure);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peopleRect.clearList();
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers the whole view in one rectangle; for example, a 1406 x 1150 view becomes
                // the region 0,0 to 703,575 after getdataByList.
                CustomRectView.MyRect rect = new CustomRectView.MyRect();
                rect.x0 = 0;
                rect.y0 = 0;
                rect.x1 = peopleRect.getWidth();
                rect.y1 = peopleRect.getHeight();
                List<CustomRectView.MyRect> list = new ArrayList<>();
                list.add(rect);
                peopleRect.setList(list);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listData.clear();
                listData.addAll(peopleRect.getList());
                getdataByList();
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
            }
        });
    }

    // converts the view rectangles into device coordinates (MOVE_WIDTH x MOVE_HEIGHT)
    private void getdataByList() {
        // The list is cleared first so that saved regions replace the old ones instead of being
        // appended. IDs start at "1", and each coordinate is truncated by the int cast; for
        // example, x0 = 500 in a 1000 px wide view gives 500 / 1000 * 703 = 351.5, stored as
        // "351".
        mMove.regionList.clear();
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                CustomRectView.MyRect rect = listData.get(i);
                PEOPLE.Region region = new PEOPLE.Region();
                region.ID = "" + (i + 1);
                region.TopLeftX = String.valueOf((int) ((float) rect.x0 / (float) peopleRect
                        .getWidth() * MOVE_WIDTH));
                region.TopLeftY = String.valueOf((int) ((float) rect.y0 / (float) peopleRect
                        .getHeight() * MOVE_HEIGHT));
                region.BottomRightX = String.valueOf((int) ((float) rect.x1 / (float) peopleRect
                        .getWidth() * MOVE_WIDTH));
                region.BottomRightY = String.valueOf((int) ((float) rect.y1 / (float) peopleRect
                        .getHeight() * MOVE_HEIGHT));
                mMove.regionList.add(region);
            }
        }
    }

    /**
     * Grid cells (column, row) filled from RegionsV2 by string2Set and edited through
     * CustomNewRectView.
     */
    private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();

    private void getDateSet() {
        rectView.setDateSet(dateSet);
    }

    /**
     * Reassigned each time the people dialog opens; listData holds the rectangles in view pixels.
     */
    private CustomRectView peopleRect;
    private List<CustomRectView.MyRect> listData = new ArrayList<>();

    /**
     * Nothing happens when the monitor has no DID. Otherwise channel 0 and quality 5 are always
     * used, and the stream is opened on a new thread.
     */
    private void startPlay(Monitor monitor) {
        if (TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        int channel = 0;
        if (monitor != null) {
            DevicesManage.getInstance().regAVListener(did, channel, monitor);
            openVideoStream(did, String.valueOf(channel), 5);
        }
    }

    private void openVideoStream(String did, String channel, int quality) {
        new Thread(new StartVideo(did, channel, String.valueOf(quality))).start();
    }

    /**
     * Unregisters the monitor and closes its stream. Multi-channel devices with masking enabled
     * get a "mask" string from getChannel; all others get the plain channel number. The monitor's
     * frame size and YUV buffer are then reset.
     */
    private void closeSingleVideo(Monitor monitor, int channelSize, boolean isOpenMask) {
        if (monitor == null || TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        int channel = monitor.getMchannel();
        String mask = String.valueOf(channel);
        DevicesManage.getInstance().unregAVListener(did, channel, monitor);
        if (channelSize > 1 && isOpenMask) {
            List<Integer> channels = new ArrayList<>();
            channels.add(channel);
            mask = getChannel(channels, channelSize);
        }
        DevicesManage.getInstance().closeVideoStream(did, mask);
        monitor.m_height = 0;
        monitor.m_width = 0;
        monitor.m_yuvDatas = null;
    }

    private int channelSize = 0;
    private String curChannel = "1";

    /**
     * Builds "mask" followed by one digit per channel; for example, channels [0] with maxChannel 4
     * gives "mask1000".
     */
    private String getChannel(List<Integer> channels, int maxChannel) {
        StringBuffer channel = new StringBuffer();
        channel.append("mask");
        for (int i = 0; i < maxChannel; i++) {
            if (channels.contains(i)) {
                channel.append("1");
            } else {
                channel.append("0");
            }
        }
        return channel.toString();
    }

    /**
     * Runs UPDATE_VIEW and TIME_OUT on the looper of the thread that created this fragment, so
     * view and activity calls happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_VIEW:
                    getListByData(mMove, peopleRect);
                    break;
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    // The activity is finished only when the dialog exists.
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reverse of getdataByList. An empty or null region list leaves the view as it is, and
     * non-numeric coordinates make parseInt throw. For example, "351" in a 1000 px wide view gives
     * 351 / 703 * 1000 = 499.29, drawn at 499, so a round trip can lose a pixel to truncation.
     */
    private void getListByData(PEOPLE move, CustomRectView rectView) {
        if (move.regionList == null || move.regionList.size() <= 0) {
            return;
        }
        listData.clear();
        for (int i = 0; i < move.regionList.size(); i++) {
            PEOPLE.Region region = move.regionList.get(i);
            CustomRectView.MyRect rect = new CustomRectView.MyRect();
            Log.e("dev_", rectView.getWidth() + ":" + rectView.getHeight());
            rect.x0 = (int) ((float) Integer.parseInt(region.TopLeftX) / MOVE_WIDTH * (float) rectView.getWidth());
            rect.y0 = (int) ((float) Integer.parseInt(region.TopLeftY) / MOVE_HEIGHT * (float) rectView.getHeight());
            rect.x1 = (int) ((float) Integer.parseInt(region.BottomRightX) / MOVE_WIDTH * (float) rectView.getWidth());
            rect.y1 = (int) ((float) Integer.parseInt(region.BottomRightY) / MOVE_HEIGHT * (float) rectView.getHeight());
            listData.add(rect);
        }
        rectView.setList(listData);
    }

    /**
     * Wraps openVideoStream so that startPlay can run it on a separate thread.
     */
    public final class StartVideo implements Runnable {

        private String did;
        private String channel;
        private String quality;

        public StartVideo(String did, String channel, String quality) {
            this.did = did;
            this.channel = channel;
            this.quality = quality;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, quality, null);
        }
    }

    /**
     * Runs once per fragment. Rows 0 to 11 come from RegionX_0 through RegionX_11, and each '1' at
     * column j adds cell (j, i); for example, row 2 "0110" adds (1,2) and (2,2). Each field must
     * be a non-null string of digits, or parseInt or length() throws.
     */
    private void string2Set() {
        if (!firstLoadRegion) {
            return;
        }
        for (int i = 0; i < 12; i++) {
            String str = "";
            if (i == 0) {
                str = mRegions.RegionX_0;
            } else if (i == 1) {
                str = mRegions.RegionX_1;
            } else if (i == 2) {
                str = mRegions.RegionX_2;
            } else if (i == 3) {
                str = mRegions.RegionX_3;
            } else if (i == 4) {
                str = mRegions.RegionX_4;
            } else if (i == 5) {
                str = mRegions.RegionX_5;
            } else if (i == 6) {
                str = mRegions.RegionX_6;
            } else if (i == 7) {
                str = mRegions.RegionX_7;
            } else if (i == 8) {
                str = mRegions.RegionX_8;
            } else if (i == 9) {
                str = mRegions.RegionX_9;
            } else if (i == 10) {
                str = mRegions.RegionX_10;
            } else if (i == 11) {
                str = mRegions.RegionX_11;
            }
            for (int j = 0; j < str.length(); j++) {
                if (1 == Integer.parseInt("" + str.charAt(j))) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
        firstLoadRegion = false;
    }

    /**
     * Returns the first 16 characters with position index set to '1'; str needs at least 16
     * characters and index must be 0 to 15. For example, sixteen zeros with index 3 gives
     * "0001000000000000".
     */
    private String handleStringByIndex(String str, int index) {
        if (index == 0) {
            return "1" + str.substring(1, 16);
        } else if (index == 15) {
            return str.substring(0, 15) + "1";
        } else {
            return str.substring(0, index) + "1" + str.substring(index + 1, 16);
        }
    }

    private MOVE_REGIONSV2 mRegions;
    /**
     * Cleared by string2Set after the first conversion, so later RegionsV2 replies keep the user's
     * edits in dateSet.
     */
    private boolean firstLoadRegion = true;

    private Switch sb_dev_alarm_move_email;
    private Switch sb_dev_alarm_move_snap;
    private Switch sb_dev_alarm_move_record;
    private Switch sb_dev_alarm_move_push;
    private Switch sb_dev_alarm_audio_out;
    /**
     * Shared settings object, null until the PeopleDetect reply is parsed, then edited in place by
     * the listeners and by getDate.
     */
    private PEOPLE mMove;

    /**
     * what codes for handler messages.
     */
    private static final int TIME_OUT = 0x00;
    private static final int UPDATE_VIEW = 0x01;

    /**
     * Posted 15000 ms after a request; it only acts while the loading dialog is still showing.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 18) {
                if (data != null) {
                    timeType = data.getIntExtra("type", 0);
                    timeData = data.getStringExtra("data");
                    tvTime.setText(timeList[timeType]);
                }
            }
        }
    }

    /**
     * Schedule mode: 0 all day, 1 or 2 a schedule; type 2 is the one whose block matches
     * isDayonly.
     */
    private int timeType = 0;
    /**
     * Default schedule string, sent as is if neither the device reply nor AlarmTimeActivity
     * replaces it.
     */
    private String timeData = "000000000000000011111111111111111111111111000000";

}
