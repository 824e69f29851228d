/*
 * Edits the motion-detection alarm settings of one device channel. Requests go out as request
 * lines through DevicesManage.cmd902, and replies come back as broadcasts. initData sends the
 * capability, motion and P2P queries and shows a non-cancelable progress dialog; if that dialog is
 * still up after 15 seconds, it is closed along with the activity. The broadcast receiver sorts
 * each reply by its XML type, fills the switches through setData and then requests the region
 * grid. Switch listeners and the settings dialogs write straight into the shared MOVE object, and
 * the area dialog edits dateSet, a set of cells in a 16 by 12 grid. Saving sends the motion PUT
 * first and sends the region PUT only after the device answers status 0.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AlarmTimeActivity;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.dialog.PTZCustomDialog;
import com.velleno.rasa.dialog.RecordCustomDialog;
import com.velleno.rasa.dialog.SnapCustomDialog;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.rasa.model.xmlconfig.P2PV2;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.CustomNewRectView;
import com.velleno.rasa.view.CustomRectView;
import com.velleno.rasa.view.StickyNestedScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment takes two callbacks from DeviceConfigActivity: callback() saves the settings and
 * callback(int) switches to another channel. It also routes clicks on its own rows through
 * onClick.
 */
public class DeviceAlarmMoveFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener2 {

    /**
     * Message codes for the handler below. Only TIME_OUT does any work; UPDATE_VIEW is accepted
     * and ignored.
     */
    private static final int TIME_OUT = 0;
    private static final int UPDATE_VIEW = 1;
    /**
     * Each GET_/PUT_ command constant is the request line passed to cmd902. The matching *_XML
     * constant is the substring looked for in a reply's XML type or in a ResponseStatus request
     * URL.
     */
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String GET_DEVCAP_XML = "Device";
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    private static final String GET_ALARM_XML = "Motion";
    private static final String PUT_ALARM = "PUT /Pictures/1/Motion";
    /**
     * "/Motion" is also a substring of "/Motion/RegionsV2". Any URL test against this constant
     * therefore has to come after the RegionsV2 test.
     */
    private static final String PUT_ALARM_XML = "/Motion";

    private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";
    private static final String GET_REGIONSV2_XML = "MotionRegionListV2";
    private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2";
    private static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2";
    private static final String GET_UUID = "GET /Network/P2PV2";
    public static final String GET_UUID_XML = "P2PList";


    /**
     * Values stored in WeekRecordAdapter.recordmap and RecordInfo.type. Only MOVE_ACTIVE counts as
     * selected; a missing entry or any other value counts as not selected.
     */
    public static final String MOVE_ACTIVE = "move";
    public static final String MOVE_DISABLE = "disable";
    /**
     * Region rectangles are stored in a 703 by 575 coordinate space. getListByData and
     * getdataByList scale between that space and the view's pixel size.
     */
    public static final float MOVE_WIDTH = 703f;
    public static final float MOVE_HEIGHT = 575f;
    private LinearLayout ll_main;

    private LinearLayout layoutSnap, layoutFtp, layoutRecord, layoutPush, layoutAudioOut, layoutPtz, layoutFullScreen, layout_time;
    private RelativeLayout layoutArea, rl_alarm_move_sharp_sp;
    private LinearLayout layoutShow1, layoutShow2;
    private Switch sb_alarm_move, sb_dev_alarm_move_email, sb_dev_alarm_move_snap, sb_dev_alarm_move_ftp,
            sb_dev_alarm_move_record, sb_dev_alarm_move_push, sb_dev_alarm_audio_out, sb_dev_alarm_move_ptz, sb_dev_alarm_move_fullScreen;
    private Spinner spSharp;
    private Button bt_save;
    private TextView tvTime;

    private Dialog exitDialog;
    private boolean all = false;
    /**
     * Mirrors the push switch. The same state is written to mMove.push as the string "true" or
     * "false".
     */
    private boolean isPush = false;//是否开启推送
    private boolean fullScreenIsCheckChanged;//主动去全屏checkBox是否修改状态的标识位
    private DeviceInfo dev;
    /**
     * Filled from the DeviceCap reply. Its sensitivity flags decide which entries the sensitivity
     * spinner offers.
     */
    private DEV_CAP cap;
    /**
     * The MOVE object shared by all switch listeners and dialogs. It is replaced whenever a Motion
     * reply is parsed, and when the PTZ dialog is confirmed.
     */
    private MOVE mMove;
    private MOVE_REGIONSV2 mRegions;
    private CustomNewRectView rectView;
    /**
     * Pixel rectangles built by getListByData and read back by getdataByList.
     */
    private List<CustomRectView.MyRect> listData = new ArrayList<>();
    /**
     * Device-side sensitivity keywords, in the same order as the spinner labels. This lets a
     * spinner position be used directly as an index here.
     */
    private List<String> mSharpArray;
    private int channelSize = 0;
    /**
     * Channel number as a 1-based string, put straight into request paths such as "GET
     * /Pictures/1/Motion".
     */
    private String curChannel = "1";
    /**
     * Selected motion cells: indexX is the column (0 to 15) and indexY is the row (0 to 11).
     * string2Set fills it from the device, the area dialog replaces it, and set2String writes it
     * back into mRegions.
     */
    private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<CustomNewRectView.XYLocation>();
    /**
     * Lets string2Set load regions from the device only once per channel. It is set back to true
     * when the channel changes.
     */
    private boolean firstLoadRegion = true;
    private StickyNestedScrollView scrollView;
    /**
     * Index into FList used to look up the device. When it is -1, dev has to be supplied through
     * setDev instead.
     */
    private int position;

    /**
     * Labels indexed by timeType, so timeList[0] is the label for type 0.
     */
    private String[] timeList;
    private int timeType = 0;//0全天，1夜间，2白天
    /**
     * Schedule string copied into all seven timeBlock fields on save. Its default equals the
     * pattern that isDayonly tests for.
     */
    private String timeData = "000000000000000011111111111111111111111111000000";

    private TextView tv_snap_set, tv_record_set, tv_ptz_set;
    /**
     * Last mask strings built by the snapshot and record dialogs. Each one is copied into mMove as
     * soon as it is built.
     */
    private String snapshotMask = "1";
    private String recordMask = "1";


    /**
     * Handles every device reply. Replies for other devices are ignored. Each reply's XML type
     * decides which model it updates and which request comes next.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceId;
            switch (action) {
                case "com.welteren.gcd10000.RET_DEVICECAP":
                    deviceId = intent.getStringExtra("DID");
                    if (deviceId != null && deviceId.equals(dev.getDid())) {
                        intent.getStringExtra("sd");
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String httpResponseXML = intent.getStringExtra("http");
                    deviceId = intent.getStringExtra("deviceId");
                    // Broadcasts without a deviceId are dropped. Broadcasts from other devices
                    // fall through the equality test below.
                    if (deviceId == null)
                        break;
                    if (deviceId.equals(dev.getDid())) {
                        // When checkInvalid returns false, the else branch treats the device as
                        // not supporting this page and closes the activity.
                        if (HttpUtils.checkInvalid(httpResponseXML)) {
                            String xml = HttpUtils.getResponseXML(httpResponseXML);
                            LogUtils.e("alarm", xml);
                            String type = HttpUtils.getHttpXmlInfo(xml);
                            // A reply with no recognisable type is ignored, and the progress
                            // dialog stays up until the timeout handles it.
                            if (type == null) {
                                return;
                            }

                            // Order matters here. "MotionRegionListV2" also contains "Motion", so
                            // the regions test must come before the Motion test, or region replies
                            // would be parsed as motion settings.
                            if (type.contains(GET_DEVCAP_XML)) {//解析设备能力集
                                cap = XmlUtils.parseCAP(xml);
                            } else if (type.contains(GET_REGIONSV2_XML)) {
                                // dateSet is cleared before parsing. string2Set then refills it
                                // only when firstLoadRegion is still true.
                                dateSet.clear();
                                mRegions = XmlUtils.parseMoveRegionsV2(xml);
                                if (mRegions == null)
                                    return;
                                string2Set();
                            } else if (type.contains(GET_ALARM_XML)) {
                                // The Motion reply ends the load wait. The region grid is
                                // requested here, so it always arrives after mMove exists.
                                exitDialog.dismiss();
                                mMove = XmlUtils.parseMove(xml);
                                if (mMove != null) {
                                    String reginsGetCmd = "GET /Pictures/" + curChannel + "/Motion/RegionsV2";
                                    DevicesManage.getInstance().cmd902(dev.getDid(), reginsGetCmd, GET_REGIONSV2);
                                    // setData calls initSharpSpinner, which reads cap. This relies
                                    // on the DeviceCap reply, requested first in initData, having
                                    // been parsed already.
                                    setData(mMove);
                                    // timeBlock_0 is taken as the schedule. On save, map2String
                                    // copies this one value into every block.
                                    timeData = mMove.timeBlock_0;
                                } else {
                                    // An unparsable motion reply closes the activity instead of
                                    // showing empty settings.
                                    ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                    mActivity.finish();
                                }
                            } else if (type.contains(GET_UUID_XML)) {
                                List<P2PV2> p2PV2s = XmlUtils.parseP2p(xml);
                                String uuid = null;
                                P2PV2 p2PV2 = null;
                                // Keeps the entry with id "1". If several entries share that id,
                                // the last one wins.
                                for (int i = 0; i < p2PV2s.size(); i++) {
                                    if ("1".equals(p2PV2s.get(i).id)) {
                                        p2PV2 = p2PV2s.get(i);
                                    }
                                }
                                if (p2PV2 != null) {
                                    uuid = p2PV2.uuid;
                                }
                                // The push row is shown only for a uuid containing "#". If the
                                // uuid also contains "IOTB", a non-empty SubKey is needed as well.
                                // Otherwise the row keeps its layout visibility.
                                if (uuid != null && uuid.contains("#")) {
                                    if (uuid.contains("IOTB")) {
                                        if (!TextUtils.isEmpty(p2PV2.SubKey))
                                            layoutPush.setVisibility(View.VISIBLE);
                                    } else {
                                        layoutPush.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (type.contains("ResponseStatus")) {
                                RESPONSESTATUS responseStatus = XmlUtils.parseResponse(xml);
                                // The RegionsV2 URL test must come before the "/Motion" test,
                                // because "/Motion" matches both URLs.
                                if (responseStatus.requestURL.contains(PUT_DEVCAP_XML)) {

                                } else if (responseStatus.requestURL.contains(PUT_REGIONSV2_XML)) {
                                    // Last step of a save. Status "0" reports success and returns
                                    // mMove.enable to the caller under "move_enable" before
                                    // closing. Any other status leaves the page open.
                                    exitDialog.dismiss();
                                    if ("0".equals(responseStatus.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                        Intent data = new Intent();
                                        data.putExtra("move_enable", mMove.enable);
                                        mActivity.setResult(Activity.RESULT_OK, data);
                                        mActivity.finish();
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                    }
                                } else if (responseStatus.requestURL.contains(PUT_ALARM_XML)) {
                                    // First step of a save. The region grid is sent only after the
                                    // motion PUT reports status "0". A failure stops the save with
                                    // a toast and leaves the progress dialog up until the timeout.
                                    if ("0".equals(responseStatus.statusCode)) {
                                        String putCmd = "PUT /Pictures/" + curChannel + "/Motion/RegionsV2\r\n\r\n" + PutXMLString.getMove_RegionsXml(mRegions);
                                        LogUtils.e("dev_", putCmd);
                                        DevicesManage.getInstance().cmd902(dev.getDid(), putCmd, PUT_REGIONSV2);
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                    }
                                }
                            }

                        } else {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Runs on the thread that created the fragment. It receives TIME_OUT from exitRunable.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_VIEW:
                    break;

                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    // The activity is finished only if the dialog exists. That is the case
                    // whenever exitRunable is pending, since the dialog is created before it is
                    // posted.
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    }
                    break;

            }
        }
    };


    /**
     * Inflates the layout and binds every view. It also installs listeners that copy each switch
     * straight into mMove. Those listeners dereference mMove, so they rely on a Motion reply
     * having been parsed.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_move, container, false);
        timeList = getResources().getStringArray(R.array.dev_move_time2);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        rl_alarm_move_sharp_sp = (RelativeLayout) view.findViewById(R.id.rl_alarm_move_sharp_sp);
        bt_save = (Button) view.findViewById(R.id.bt_save);
        sb_alarm_move = (Switch) view.findViewById(R.id.sb_alarm_move);
        sb_dev_alarm_move_email = (Switch) view.findViewById(R.id.sb_dev_alarm_move_email);
        sb_dev_alarm_move_snap = (Switch) view.findViewById(R.id.sb_dev_alarm_move_snap);
        sb_dev_alarm_move_record = (Switch) view.findViewById(R.id.sb_dev_alarm_move_record);
        sb_dev_alarm_move_ptz = (Switch) view.findViewById(R.id.sb_dev_alarm_move_ptz);
        sb_dev_alarm_move_ftp = (Switch) view.findViewById(R.id.sb_dev_alarm_move_ftp);
        sb_dev_alarm_move_push = (Switch) view.findViewById(R.id.sb_dev_alarm_move_push);
        sb_dev_alarm_audio_out = (Switch) view.findViewById(R.id.sb_dev_alarm_audio_out);
        sb_dev_alarm_move_fullScreen = (Switch) view.findViewById(R.id.sb_dev_alarm_move_fullScreen);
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
        layoutFullScreen = (LinearLayout) view.findViewById(R.id.dev_alarm_move_fullScreen);
        layoutPtz = (LinearLayout) view.findViewById(R.id.dev_alarm_move_ptz);

        scrollView = view.findViewById(R.id.scrollView);


        tv_snap_set = view.findViewById(R.id.tv_snap_set);
        tv_record_set = view.findViewById(R.id.tv_record_set);
        tv_ptz_set = view.findViewById(R.id.tv_ptz_set);

        // Row clicks go to onClick, which tells them apart by view id.
        layoutSnap.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutPush.setOnClickListener(this);
        layoutArea.setOnClickListener(this);
        layoutAudioOut.setOnClickListener(this);
        layoutFullScreen.setOnClickListener(this);

        tv_record_set.setOnClickListener(this);
        tv_snap_set.setOnClickListener(this);
        tv_ptz_set.setOnClickListener(this);

        layout_time.setOnClickListener(this);
        // The save button runs the same save path as the activity's save callback.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback();
            }
        });


        sb_dev_alarm_move_fullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.fullScreen = isChecked;
            }
        });


        sb_dev_alarm_move_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.mail = isChecked;
            }
        });

        // The snapshot, record and PTZ switches also enable their settings button and swap its
        // background. The settings dialog can only be opened while the feature is on.
        sb_dev_alarm_move_snap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.snapshot = isChecked;
                if (mMove.snapshot) {
                    tv_snap_set.setEnabled(true);
                    tv_snap_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
                } else {
                    tv_snap_set.setEnabled(false);
                    tv_snap_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
                }
            }
        });

        sb_dev_alarm_move_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.record = isChecked;
                if (mMove.record) {
                    tv_record_set.setEnabled(true);
                    tv_record_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
                } else {
                    tv_record_set.setEnabled(false);
                    tv_record_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
                }
            }
        });

        sb_dev_alarm_move_ptz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.ptz = isChecked;
                if (mMove.ptz) {
                    tv_ptz_set.setEnabled(true);
                    tv_ptz_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
                } else {
                    tv_ptz_set.setEnabled(false);
                    tv_ptz_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
                }
            }
        });

        sb_dev_alarm_move_ftp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.ftp = isChecked;
            }
        });

        // The device model holds push as a string, so the boolean is converted to "true" or
        // "false".
        sb_dev_alarm_move_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPush = isChecked;
                if (isPush) {
                    mMove.push = "true";
                } else {
                    mMove.push = "false";
                }
            }
        });
        sb_dev_alarm_audio_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.AlarmOut = isChecked;
            }
        });

        return view;
    }

    /**
     * Builds mSharpArray and the label list from the same cap flags. The two therefore have equal
     * length and matching order.
     */
    private void initSharpSpinner() {
        rl_alarm_move_sharp_sp.setVisibility(View.VISIBLE);
        spSharp.setVisibility(View.VISIBLE);
        initSharpArray();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, getSharpStrList());
        // 将adapter 添加到spinner中
        spSharp.setAdapter(adapter);

    }

    /**
     * Adds keywords from highest to lowest, in the same order as getSharpStrList. For example, a
     * cap with only High and Low gives ["high","low"].
     */
    private void initSharpArray() {
        mSharpArray = new ArrayList<>();
        if (cap.Highest) {
            mSharpArray.add("highest");
        }
        if (cap.Higher) {
            mSharpArray.add("higher");
        }
        if (cap.High) {
            mSharpArray.add("high");
        }
        if (cap.Middle) {
            mSharpArray.add("middle");
        }
        if (cap.Low) {
            mSharpArray.add("low");
        }
        if (cap.Lower) {
            mSharpArray.add("lower");
        }
        if (cap.Lowest) {
            mSharpArray.add("lowest");
        }
        // With no sensitivity flags in cap, three default levels are used. getSharpStrList adds
        // the matching three labels.
        if (mSharpArray.size() == 0) {
            mSharpArray.add("high");
            mSharpArray.add("middle");
            mSharpArray.add("low");
        }

    }

    /**
     * Labels shown in the spinner. Each entry lines up by index with mSharpArray, which getDate
     * relies on when it turns a spinner position back into a keyword.
     */
    private List<String> getSharpStrList() {
        List<String> list = new ArrayList<>();
        if (cap.Highest) {
            list.add(getString(R.string.max));
        }
        if (cap.Higher) {
            list.add(getString(R.string.dev_stream_quality_1));
        }
        if (cap.High) {
            list.add(getString(R.string.High));
        }
        if (cap.Middle) {
            list.add(getString(R.string.dev_alarm_move_mid));
        }
        if (cap.Low) {
            list.add(getString(R.string.low));
        }
        if (cap.Lower) {
            list.add(getString(R.string.dev_stream_quality_4));
        }
        if (cap.Lowest) {
            list.add(getString(R.string.min_));
        }
        if (list.size() == 0) {
            list.add(getString(R.string.High));
            list.add(getString(R.string.dev_alarm_move_mid));
            list.add(getString(R.string.low));
        }
        return list;
    }

    /**
     * Registers the receiver, resolves the device, sends the four load requests for curChannel,
     * and starts the 15-second timeout. The enable-switch listener is attached here, after the
     * views exist.
     */
    @Override
    protected void initData() {
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();
        regFilter();
        // With position -1, dev is not looked up here. It must already have been set through
        // setDev, because every request below uses dev.getDid().
        if (position != -1) {
            dev = FList.getInstance().get(position);
            channelSize = dev.getChannelSize();
            if (dev.isAudioSupport) {
                layoutAudioOut.setVisibility(View.VISIBLE);
            }
            // Multi-channel devices hide the FTP row; single-channel devices hide the full-screen
            // row.
            if (dev.getChannelSize() > 1) {
                layoutFtp.setVisibility(View.GONE);
            } else {
                layoutFullScreen.setVisibility(View.GONE);
            }
        }

        // The capability request goes first so cap is ready when setData builds the spinner. The
        // P2P request only controls whether the push row is visible.
        String getCapCmd = GET_DEVCAP + "/1";
        DevicesManage.getInstance().cmd902(dev.getDid(), getCapCmd, GET_DEVCAP);
        DevicesManage.getInstance().getDeviceCap(dev.getDid());
        String getCmdAlarm = "GET /Pictures/" + curChannel + "/Motion";
        DevicesManage.getInstance().cmd902(dev.getDid(), getCmdAlarm, GET_ALARM);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_UUID, "");
        // The dialog is created once and reused. It is not cancelable, so the user waits until a
        // reply or the timeout dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // exitRunable fires after 15000 ms. It only acts if the dialog is still showing, so a
        // dismissed dialog makes the pending run harmless.
        handler.postDelayed(exitRunable, 15000);

        // This listener changes mMove.enable and the visibility of both option groups. Before any
        // save, getDate sets enable from the switch's checked state, so the value sent is taken
        // from the switch.
        sb_alarm_move.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mMove != null) {
                    mMove.enable = !mMove.enable;
                }
                if (isChecked) {
                    layoutShow1.setVisibility(View.VISIBLE);
                    layoutShow2.setVisibility(View.VISIBLE);
                } else {
                    layoutShow1.setVisibility(View.GONE);
                    layoutShow2.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Saves in two steps. The motion settings are sent here, and the receiver sends the region
     * grid once the device accepts them.
     */
    @Override
    public void callback() {
        // Nothing is sent until both the motion settings and the region grid have been loaded.
        if (mMove == null)
            return;
        if (mRegions == null)
            return;
        // These must run before the PUT is built. They copy the switch, spinner, schedule and
        // dateSet into mMove and mRegions, which the XML is generated from.
        getDate();
        map2String();
        set2String();

        String putCmd = "PUT /Pictures/" + curChannel + "/Motion\r\n\r\n" + PutXMLString.getAlarmMoveXml(mMove);
        LogUtils.e("dev_", putCmd);
        DevicesManage.getInstance().cmd902(dev.getDid(), putCmd, PUT_ALARM);
        exitDialog.show();
        // Any earlier timeout is removed first, so only one is pending and it counts from this
        // request.
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 15000);
    }

    /**
     * Listens for the two device broadcasts. onDestroy unregisters the receiver.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
        // From Android 13, a dynamically registered receiver takes an export flag.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, filter);
        }
    }

    /**
     * Pushes a parsed MOVE into the views. setChecked fires a switch listener only when the state
     * actually changes, so some listeners also write the same values back into mMove.
     */
    public void setData(MOVE data) {
        initSharpSpinner();
        if (!data.enable) {
            sb_alarm_move.setChecked(false);
            layoutShow1.setVisibility(View.GONE);
            layoutShow2.setVisibility(View.GONE);
        } else {
            sb_alarm_move.setChecked(true);
            layoutShow1.setVisibility(View.VISIBLE);
            layoutShow2.setVisibility(View.VISIBLE);
        }

        if (mMove.ptz) {
            sb_dev_alarm_move_ptz.setChecked(true);
            tv_ptz_set.setEnabled(true);
            tv_ptz_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
        } else {
            sb_dev_alarm_move_ptz.setChecked(false);
            tv_ptz_set.setEnabled(false);
            tv_ptz_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
        }

        if (mMove.record) {
            sb_dev_alarm_move_record.setChecked(true);
            tv_record_set.setEnabled(true);
            tv_record_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
        } else {
            sb_dev_alarm_move_record.setChecked(false);
            tv_record_set.setEnabled(false);
            tv_record_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
        }
        if (mMove.snapshot) {
            sb_dev_alarm_move_snap.setChecked(true);
            tv_snap_set.setEnabled(true);
            tv_snap_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bg));
        } else {
            sb_dev_alarm_move_snap.setChecked(false);
            tv_snap_set.setEnabled(false);
            tv_snap_set.setBackground(getResources().getDrawable(R.drawable.dev_ircut_apply_bgs));
        }
        // The spinner is moved only when the device's keyword is in the offered list. Otherwise it
        // stays at its first entry.
        if (mSharpArray.contains(mMove.senstive)) {
            spSharp.setSelection(mSharpArray.indexOf(mMove.senstive));
        }
        // allday gives type 0. Otherwise a timeBlock_0 equal to the isDayonly pattern gives type
        // 2, and any other schedule gives type 1.
        if (data.allday) {
            tvTime.setText(timeList[0]);
            timeType = 0;
        } else {
            if (isDayonly(data.timeBlock_0)) {
                tvTime.setText(timeList[2]);
                timeType = 2;
            } else {
                tvTime.setText(timeList[1]);
                timeType = 1;
            }
        }
        if (data.fullScreen) {
            fullScreenIsCheckChanged = true;
            sb_dev_alarm_move_fullScreen.setChecked(true);
        } else {
            fullScreenIsCheckChanged = false;
            sb_dev_alarm_move_fullScreen.setChecked(false);
        }
        if (data.mail) {
            sb_dev_alarm_move_email.setChecked(true);
        } else {
            sb_dev_alarm_move_email.setChecked(false);
        }
        if (data.ftp) {
            sb_dev_alarm_move_ftp.setChecked(true);
        } else {
            sb_dev_alarm_move_ftp.setChecked(false);
        }
        // Only the exact string "true" turns push on. null or any other value turns it off.
        if ("true".equals(data.push)) {
            isPush = true;
            sb_dev_alarm_move_push.setChecked(true);
        } else {
            isPush = false;
            sb_dev_alarm_move_push.setChecked(false);
        }
        if (data.AlarmOut) {
            sb_dev_alarm_audio_out.setChecked(true);
        } else {
            sb_dev_alarm_audio_out.setChecked(false);
        }

    }

    /**
     * True only for an exact match of this 48-character pattern. The same pattern is the default
     * timeData.
     */
    private boolean isDayonly(String timeBlock) {
        if ("000000000000000011111111111111111111111111000000".equals(timeBlock)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the progress dialog when the fragment pauses. A timeout that fires later does nothing,
     * because it checks isShowing first.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Undoes the registration made in regFilter during initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Switches to the 0-based channel position. For example, position 1 becomes curChannel "2".
     * The whole load sequence is then repeated, but only if that channel differs from the current
     * one.
     */
    @Override
    public void callback(int position) {
        if (!(curChannel).equals("" + (position + 1))) {
            // Lets the next region reply fill dateSet for the new channel.
            firstLoadRegion = true;
            curChannel = "" + (position + 1);
            String getCapCmd = GET_DEVCAP + "/" + curChannel;
            DevicesManage.getInstance().cmd902(dev.getDid(), getCapCmd, GET_DEVCAP);
            DevicesManage.getInstance().getDeviceCap(dev.getDid());
            String getCmdAlarm = "GET /Pictures/" + curChannel + "/Motion";
            DevicesManage.getInstance().cmd902(dev.getDid(), getCmdAlarm, GET_ALARM);
            DevicesManage.getInstance().cmd902(dev.getDid(), GET_UUID, "");
            if (exitDialog == null) {
                exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                exitDialog.setCancelable(false);
            }
            exitDialog.show();
            handler.removeCallbacks(exitRunable);
            handler.postDelayed(exitRunable, 15000);
        }


    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before initData runs, since initData reads position to choose the device.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Copies the enable switch, the spinner and the schedule type into mMove before a save.
     */
    public void getDate() {
        if (sb_alarm_move.isChecked()) {
            mMove.enable = true;
        } else {
            mMove.enable = false;
        }
        // senstive is left unchanged when the keyword list is empty or shorter than the adapter.
        // Otherwise the selected position picks the keyword: with ["high","middle","low"],
        // position 1 gives "middle".
        if (mSharpArray.size() < spSharp.getAdapter().getCount() || mSharpArray.size() <= 0) {
        } else {
            mMove.senstive = mSharpArray.get(spSharp.getSelectedItemPosition());
        }
        // Only type 0 counts as all-day; types 1 and 2 both send allday false along with timeData.
        if (timeType != 0) {
            mMove.allday = false;
        } else {
            mMove.allday = true;
        }
    }

    /**
     * Puts the single timeData string into all seven timeBlock fields. The return value is always
     * null.
     */
    public String map2String() {
        mMove.timeBlock_0 = timeData;
        mMove.timeBlock_1 = timeData;
        mMove.timeBlock_2 = timeData;
        mMove.timeBlock_3 = timeData;
        mMove.timeBlock_4 = timeData;
        mMove.timeBlock_5 = timeData;
        mMove.timeBlock_6 = timeData;
        return null;
    }

    /**
     * Each entry becomes two characters, "11" for MOVE_ACTIVE and "00" otherwise. For example,
     * [move, disable, move] gives "110011".
     */
    private String list2String(List<RecordInfo> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i += 1) {
            if (MOVE_ACTIVE.equals(list.get(i).type)) {
                sb.append("11");
            } else {
                sb.append("00");
            }
        }
        return sb.toString();
    }


    /**
     * Dispatches row clicks by view id. Ids without a case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_alarm_move_area:
                // The area dialog needs the region grid, so until it loads only a loading toast is
                // shown.
                if (mRegions == null) {
                    ToastUtil.showToast(mActivity, getString(R.string.loading));
                    return;
                }
                showAreaDialog();
                break;
            case R.id.liner_move_time://设置时间点击事件
                // Request code 18 brings the chosen type and schedule back through
                // onActivityResult.
                Intent timeIntent = new Intent(getActivity(), AlarmTimeActivity.class);
                timeIntent.putExtra("type", timeType);
                timeIntent.putExtra("data", timeData);
                startActivityForResult(timeIntent, 18);
                break;
            //点击云台按钮
            case R.id.tv_ptz_set:
                // When confirmed, the dialog hands back a MOVE, which replaces mMove. Later switch
                // changes and the save then use that object.
                PTZCustomDialog ptzCustomDialog = new PTZCustomDialog(getActivity());
                ptzCustomDialog.setChannelSize(dev.getChannelSize());
                ptzCustomDialog.setMove(mMove);
                ptzCustomDialog.setConfirm(new PTZCustomDialog.IOnConfirmListener() {
                    @Override
                    public void onConfirm(PTZCustomDialog dialog, MOVE mMove) {
                        DeviceAlarmMoveFragment.this.mMove = mMove;
                    }
                });
                ptzCustomDialog.show();
                break;
            case R.id.tv_record_set:
                // The dialog starts from the current recordMask, and on confirm rebuilds it from
                // its checkboxes.
                final RecordCustomDialog recordCustomDialog = new RecordCustomDialog(getActivity());
                recordCustomDialog.setChannelSize(dev.getChannelSize());
                recordCustomDialog.setRecordMask(mMove.recordMask);

                recordCustomDialog.setConfirm(new RecordCustomDialog.IOnConfirmListener() {
                    @Override
                    public void onConfirm(RecordCustomDialog dialog) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // One character per checkbox, in list order. For example, four boxes with
                        // the first and third checked give "1010".
                        for (CheckBox cb : recordCustomDialog.rbList) {
                            if (cb.isChecked()) {
                                stringBuilder.append("1");
                            } else {
                                stringBuilder.append("0");
                            }
                        }
                        recordMask = stringBuilder.toString();
                        mMove.recordMask = recordMask;
                    }
                });
                recordCustomDialog.show();
                break;
            case R.id.tv_snap_set:
                final SnapCustomDialog snapCustomDialog = new SnapCustomDialog(getActivity());
                snapCustomDialog.setChannelSize(dev.getChannelSize());
                snapCustomDialog.setSnapshotMask(mMove.snapshotMask);
                snapCustomDialog.setConfirm(new SnapCustomDialog.IOnConfirmListener() {
                    @Override
                    public void onConfirm(SnapCustomDialog dialog) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (CheckBox cb : snapCustomDialog.rbList) {
                            if (cb.isChecked()) {
                                stringBuilder.append("1");
                            } else {
                                stringBuilder.append("0");
                            }
                        }
                        snapshotMask = stringBuilder.toString();
                        mMove.snapshotMask = snapshotMask;
                    }
                });
                snapCustomDialog.show();
                break;
        }
    }

    /**
     * Supplies the device directly. This is needed when position is -1.
     */
    public void setDev(DeviceInfo info) {
        this.dev = info;
    }

    /**
     * 设置区域
     */
    private void showAreaDialog() {
        // Opens the area dialog. It loads dateSet into the grid view and starts a live preview of
        // the current channel so cells can be chosen over the picture.
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Dims the page behind the dialog. Both cancel paths reset it to transparent.
        ll_main.setBackgroundColor(getResources().getColor(R.color.transparent40));
        dialog.show();

        rectView = (CustomNewRectView) dialog.findViewById(R.id.dialog_move_view);
        showDateSet();
        final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        // Uses the DID set on the line above. startPlay returns early when that DID is empty.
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
                // The grid view's selection replaces dateSet only on confirm. Closing the dialog
                // any other way keeps the previous selection.
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                dialog.cancel();
                ll_main.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        // Confirming cancels too, so both paths close the preview stream and restore the dimmed
        // background.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
                ll_main.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });

    }

    /**
     * Converts the device rectangles in mMove.regionList into view pixels and hands them to
     * rectView. An empty or null list leaves listData and the view unchanged.
     */
    private void getListByData(MOVE mMove, CustomRectView rectView) {
        if (mMove.regionList == null || mMove.regionList.size() <= 0) {
            return;
        }
        listData.clear();
        for (int i = 0; i < mMove.regionList.size(); i++) {
            MOVE.Region region = mMove.regionList.get(i);
            CustomRectView.MyRect myRect = new CustomRectView.MyRect();
            Log.e("dev_", rectView.getWidth() + ":" + rectView.getHeight());
            // Scales from the 703 by 575 space by the view size. For example, TopLeftX "703" on a
            // view 1406 pixels wide gives 703 / 703 * 1406 = 1406. parseInt throws on a
            // non-numeric coordinate.
            myRect.x0 = (int) (Integer.parseInt(region.TopLeftX) / MOVE_WIDTH * rectView.getWidth());
            myRect.y0 = (int) (Integer.parseInt(region.TopLeftY) / MOVE_HEIGHT * rectView.getHeight());
            myRect.x1 = (int) (Integer.parseInt(region.BottomRightX) / MOVE_WIDTH * rectView.getWidth());
            myRect.y1 = (int) (Integer.parseInt(region.BottomRightY) / MOVE_HEIGHT * rectView.getHeight());
            listData.add(myRect);
        }
        rectView.setList(listData);
    }

    /**
     * Rebuilds mMove.regionList from listData, the reverse of getListByData. The list is cleared
     * first, so with no rectangles it ends up empty.
     */
    private void getdataByList() {
        if (mMove != null && mMove.regionList != null) {
            mMove.regionList.clear();
        }
        if (listData == null || listData.size() <= 0) {
            return;
        }
        for (int i = 0; i < listData.size(); i++) {
            CustomRectView.MyRect myRect = listData.get(i);
            MOVE.Region region = new MOVE.Region();
            // Region ids are 1-based strings in list order.
            region.ID = i + 1 + "";
            // Pixels back to device space, truncated. For example, x0 500 on a width of 1000 gives
            // 0.5 * 703 = 351.5, stored as "351".
            region.TopLeftX = String.valueOf((int) ((float) myRect.x0 / rectView.getWidth() * MOVE_WIDTH));
            region.TopLeftY = String.valueOf((int) ((float) myRect.y0 / rectView.getHeight() * MOVE_HEIGHT));
            region.BottomRightX = String.valueOf((int) ((float) myRect.x1 / rectView.getWidth() * MOVE_WIDTH));
            region.BottomRightY = String.valueOf((int) ((float) myRect.y1 / rectView.getHeight() * MOVE_HEIGHT));
            mMove.regionList.add(region);
        }
    }

    /**
     * Turns the twelve row strings of mRegions into dateSet cells. A '1' at character j of row i
     * becomes the cell (j, i).
     */
    private void string2Set() {
        if (!firstLoadRegion)
            return;

        // Rows are fixed at 12, and each row's length sets how many columns are read.
        for (int i = 0; i < 12; i++) {
            String regionStr = "";
            if (i == 0) regionStr = mRegions.RegionX_0;
            else if (i == 1) regionStr = mRegions.RegionX_1;
            else if (i == 2) regionStr = mRegions.RegionX_2;
            else if (i == 3) regionStr = mRegions.RegionX_3;
            else if (i == 4) regionStr = mRegions.RegionX_4;
            else if (i == 5) regionStr = mRegions.RegionX_5;
            else if (i == 6) regionStr = mRegions.RegionX_6;
            else if (i == 7) regionStr = mRegions.RegionX_7;
            else if (i == 8) regionStr = mRegions.RegionX_8;
            else if (i == 9) regionStr = mRegions.RegionX_9;
            else if (i == 10) regionStr = mRegions.RegionX_10;
            else if (i == 11) regionStr = mRegions.RegionX_11;
            for (int j = 0; j < regionStr.length(); j++) {
                // Each character is parsed as a number, so any non-digit character throws
                // NumberFormatException.
                if (1 == Integer.parseInt(regionStr.charAt(j) + "")) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
        // Later region replies for the same channel leave dateSet alone until callback(int) resets
        // the flag.
        firstLoadRegion = false;

    }

    /**
     * Writes dateSet back into the twelve row strings of mRegions, the reverse of string2Set.
     */
    private void set2String() {
        // Every row starts as 16 zeros, so cells removed from dateSet are cleared rather than kept
        // from the device's last grid.
        mRegions.RegionX_0 = "0000000000000000";
        mRegions.RegionX_1 = "0000000000000000";
        mRegions.RegionX_2 = "0000000000000000";
        mRegions.RegionX_3 = "0000000000000000";
        mRegions.RegionX_4 = "0000000000000000";
        mRegions.RegionX_5 = "0000000000000000";
        mRegions.RegionX_6 = "0000000000000000";
        mRegions.RegionX_7 = "0000000000000000";
        mRegions.RegionX_8 = "0000000000000000";
        mRegions.RegionX_9 = "0000000000000000";
        mRegions.RegionX_10 = "0000000000000000";
        mRegions.RegionX_11 = "0000000000000000";
        // An empty selection is sent as twelve all-zero rows.
        if (dateSet.size() == 0)
            return;
        for (CustomNewRectView.XYLocation rect : dateSet) {

            // Cells whose indexY is outside 0 to 11 match no branch and are dropped.
            if (rect.indexY == 0) {
                mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, rect.indexX);
            } else if (rect.indexY == 1) {
                mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, rect.indexX);
            } else if (rect.indexY == 2) {
                mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, rect.indexX);
            } else if (rect.indexY == 3) {
                mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, rect.indexX);
            } else if (rect.indexY == 4) {
                mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, rect.indexX);
            } else if (rect.indexY == 5) {
                mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, rect.indexX);
            } else if (rect.indexY == 6) {
                mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, rect.indexX);
            } else if (rect.indexY == 7) {
                mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, rect.indexX);
            } else if (rect.indexY == 8) {
                mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, rect.indexX);
            } else if (rect.indexY == 9) {
                mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, rect.indexX);
            } else if (rect.indexY == 10) {
                mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, rect.indexX);
            } else if (rect.indexY == 11) {
                mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, rect.indexX);
            }
        }

    }

    /**
     * Sets character index to '1' in a string of at least 16 characters; index must be 0 to 15.
     * For example, index 3 on sixteen zeros gives "000" + "1" + twelve zeros = "0001000000000000".
     */
    private String handleStringByIndex(String dateStr, int index) {
        if (index == 0) {
            return "1" + dateStr.substring(1, 16);
        } else if (index == 15) {
            return dateStr.substring(0, 15) + "1";
        } else {
            return dateStr.substring(0, index) + "1" + dateStr.substring(index + 1, 16);
        }
    }

    /**
     * Gives the grid view the current selection before the dialog is used.
     */
    private void showDateSet() {
        rectView.setDateSet(dateSet);
    }



    /**
     * Binds the monitor to the current channel and starts its stream.
     */
    private void startPlay(final Monitor monitor) {
        if (TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        // Monitors and streams use 0-based channels, so curChannel "1" becomes 0.
        int mChannel = Integer.parseInt(curChannel) - 1;
        if (monitor != null) {
            monitor.setDID(did);
            monitor.setMchannel(mChannel);
            DevicesManage.getInstance().regAVListener(did, mChannel, monitor);
            // The stream type is passed as a string. The open call runs on a new thread through
            // StartVideo.
            openVideoStream(did, String.valueOf(mChannel), 5);
        }
    }

    /**
     * Each call starts its own thread, which runs a single openVideoStream call and then ends.
     */
    private void openVideoStream(String did, String channel, int streamType) {
        new Thread(new StartVideo(did, channel, String.valueOf(streamType))).start();
    }

    /**
     * 关闭单独画面
     *
     * @param monitor
     */
    private void closeSingleVideo(Monitor monitor, int channelSize, boolean mask) {
        // Unregisters the monitor and closes its stream. Nothing happens if the monitor or its DID
        // is missing.
        if (monitor == null || TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        int mChannel = monitor.getMchannel();
        String channel = String.valueOf(mChannel);
        DevicesManage.getInstance().unregAVListener(did, mChannel, monitor);
        // On multi-channel devices with the mask flag set, the stream is closed by a channel mask
        // instead of a plain channel number.
        if (channelSize > 1 && mask) {
            List<Integer> temp = new ArrayList<>();
            temp.add(mChannel);
            channel = getChannel(temp, channelSize);
        }
        DevicesManage.getInstance().closeVideoStream(did, channel);
        // Clears the monitor's frame size and YUV data after the stream is closed.
        monitor.m_height = 0;
        monitor.m_width = 0;
        monitor.m_yuvDatas = null;
    }

    /**
     * Builds "mask" plus one digit per channel, with 1 for each index found in open. For example,
     * open [1] with 4 channels gives "mask0100".
     */
    private String getChannel(List<Integer> open, int ChannelSize) {
        StringBuffer mask = new StringBuffer();
        mask.append("mask");
        for (int i = 0; i < ChannelSize; i++) {
            if (open.contains(i)) {
                mask.append("1");
            } else {
                mask.append("0");
            }
        }
        return mask.toString();
    }

    /**
     * Handles the schedule screen's result. Only RESULT_OK with request code 18 and non-null data
     * changes anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 18:
                    if (data != null) {
                        timeType = data.getIntExtra("type", 0);
                        timeData = data.getStringExtra("data");
                        // The returned type indexes timeList directly, so it must lie within that
                        // array's bounds.
                        tvTime.setText(timeList[timeType]);
                    }
                    break;
            }
        }
    }


    /**
     * Runnable for a single openVideoStream call with the given DID, channel and quality, passing
     * null as the last argument.
     */
    public final class StartVideo implements Runnable {
        private String did;
        private String channel;
        private String quality;

        public StartVideo(String did, String channelSelect, String quality) {
            this.did = did;
            this.channel = channelSelect;
            this.quality = quality;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, quality, null);
        }
    }

    /**
     * A position paired with a type string. list2String reads the type, and the natural order is
     * by position.
     */
    class RecordInfo implements Comparable<RecordInfo> {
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
     * Grid adapter of 192 cells in rows of eight. The first cell of each row is an hour label, and
     * the other cells toggle their state in recordmap.
     */
    private class WeekRecordAdapter extends BaseAdapter {

        public Map<Integer, String> recordmap = new HashMap<>();
        private LayoutInflater mInflater;

        public WeekRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // 24 rows of 8 cells give 192.
            return 192;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHoler;
            if (view == null) {
                viewHoler = new ViewHolder();
                view = mInflater.inflate(R.layout.item_grid_record, null);
                viewHoler.tvTime = (TextView) view.findViewById(R.id.item_gv_record_tv);
                viewHoler.ivRecord = (ImageView) view.findViewById(R.id.item_gv_record_iv);
                view.setTag(viewHoler);
            } else {
                viewHoler = (ViewHolder) view.getTag();
            }

            // Positions divisible by 8 are labels for hour position / 8. For example, position 72
            // shows hour 9.
            if (position % 8 == 0) {
                viewHoler.tvTime.setVisibility(View.VISIBLE);
                viewHoler.ivRecord.setVisibility(View.GONE);
                int time = position / 8;
                // Hours below 10 get a leading zero: 9 becomes "09:00" and 10 becomes "10:00".
                if (time > 9) {
                    String times = time + ":00";
                    viewHoler.tvTime.setText(times);
                } else {
                    String times = "0" + time + ":00";
                    viewHoler.tvTime.setText(times);
                }
                // Clicking a label marks the cells after it as active in recordmap.
                // notifyDataSetChanged then has getView repaint them from the map.
                viewHoler.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, MOVE_ACTIVE);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                viewHoler.tvTime.setVisibility(View.GONE);
                viewHoler.ivRecord.setVisibility(View.VISIBLE);
                // Recycled views can carry a previous cell's color, so each cell is reset to white
                // before its state in recordmap is applied.
                viewHoler.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                        viewHoler.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                    } else {
                        viewHoler.ivRecord.setBackgroundResource(R.color.white);
                    }
                }
                // Toggles between MOVE_ACTIVE and MOVE_DISABLE. A cell with no entry counts as
                // inactive, so its first click activates it.
                viewHoler.ivRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                            viewHoler.ivRecord.setBackgroundResource(R.color.white);
                            recordmap.put(position, MOVE_DISABLE);
                        } else {
                            viewHoler.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
                            recordmap.put(position, MOVE_ACTIVE);
                        }
                    }
                });
            }
            return view;
        }

        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }


    /**
     * Posted after each request batch. It only raises TIME_OUT while the progress dialog is still
     * showing, so a reply that already dismissed it cancels the timeout's effect.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

}
