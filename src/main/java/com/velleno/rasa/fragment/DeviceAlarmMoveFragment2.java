/*
 * Edits a camera's motion-detection alarm for one channel by sending HTTP-style XML commands
 * through DevicesManage.cmd902 and reading the replies in a broadcast receiver. initData sends the
 * capability, Motion and P2P requests and shows a blocking dialog with a 15-second timeout. The
 * Motion reply fills the switches, the sensitivity spinner and the schedule label, and it sends
 * the RegionsV2 request, whose 12-row bit grid becomes dateSet. Saving has two stages: callback
 * writes the UI back into mMove and mRegions and PUTs Motion. Only after a zero status for that
 * PUT does the receiver PUT RegionsV2, return the enable flag to the activity and finish. The
 * fields mMove, mRegions, cap and dateSet are shared by the receiver, the click handlers and the
 * save path.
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
import android.widget.Button;
import android.widget.CompoundButton;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as both save listeners of DeviceConfigActivity: callback() saves the current channel, and
 * callback(int) switches to another channel and reloads it.
 */
public class DeviceAlarmMoveFragment2 extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener2 {
    /**
     * Each GET/PUT string is a request line sent through cmd902 and also serves as that request's
     * tag. Its paired _XML string is matched against the reply's identifier, or against the
     * requestURL of a ResponseStatus reply. The Motion and RegionsV2 request lines that are
     * actually sent are rebuilt with curChannel, so these constants fix channel 1 only where they
     * are used directly.
     */
    private static final String GET_UUID = "GET /Network/P2PV2";//P2PInfoXml
    private static final String GET_UUID_XML = "P2PList";
    private static final String GET_ALARM = "GET /Pictures/1/Motion";//MotionXml
    private static final String GET_ALARM_XML = "Motion";
    private static final String PUT_ALARM = "PUT /Pictures/1/Motion";
    private static final String PUT_ALARM_XML = "/Motion";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";//capXml
    private static final String GET_DEVCAP_XML = "Device";
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";
    private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";
    private static final String GET_REGIONSV2_XML = "MotionRegionListV2";
    private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2";
    public static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2";
    /**
     * MOVE_ACTIVE is the same type string that list2String encodes as "11".
     */
    public static final String MOVE_ACTIVE = "move";
    public static final String MOVE_DISABLE = "disable";

    /**
     * Grid view taken from the area dialog each time showAreaDialog opens; getdataByList reads its
     * size to scale coordinates.
     */
    private CustomNewRectView rectView;

    /**
     * Message codes for handler; exitRunable sends TIME_OUT.
     */
    private static final int TIME_OUT = 0;
    private static final int UPDATE_VIEW = 1;
    private Button bt_save;//保存
    private Switch sb_alarm_move, sb_dev_alarm_move_email, sb_dev_alarm_move_snap,
            sb_dev_alarm_move_record, sb_dev_alarm_move_ftp, sb_dev_alarm_move_push, sb_dev_alarm_audio_out;
    private RelativeLayout rl_alarm_move_sharp_sp;
    private Spinner spSharp;
    private TextView tvTime;
    /**
     * Device being configured, taken from FList by position in initData or supplied through
     * setDev; every request is addressed by its DID.
     */
    private DeviceInfo dev;
    /**
     * Capabilities parsed from the DeviceCap reply. initSharpArray and getSharpStrList read its
     * sensitivity flags, so it must be set before setData runs.
     */
    private DEV_CAP cap;
    /**
     * Non-cancelable loading dialog shown while requests are pending; exitRunable only reports a
     * timeout while it is still showing.
     */
    private Dialog exitDialog;

    /**
     * Index into FList. With -1, dev is not loaded there and must already have been supplied with
     * setDev.
     */
    private int position;
    /**
     * Motion settings for curChannel, null until the Motion reply parses; the switch listeners
     * write straight into it.
     */
    private MOVE mMove;
    /**
     * Region grid for curChannel, null until a RegionsV2 reply parses; both saving and the area
     * row wait for it.
     */
    private MOVE_REGIONSV2 mRegions;
    private LinearLayout layoutShow1, layoutShow2;

    private List<String> weekList = new ArrayList<>();
    private boolean all = false;
    private boolean isPush = false;

    /**
     * Device coordinate space that getListByData and getdataByList use to scale regions to and
     * from view pixels.
     */
    public static final float MOVE_WIDTH = 703;
    public static final float MOVE_HEIGHT = 575;

    /**
     * Rectangles in view pixels, built by getListByData and read back by getdataByList.
     */
    private List<CustomRectView.MyRect> listData = new ArrayList<>();

    /**
     * Device sensitivity keywords in the same order as the spinner labels, so a spinner position
     * indexes straight into this list.
     */
    private List<String> mSharpArray;
    private LinearLayout layoutSnap, layoutFtp, layoutRecord, layoutPush, layout_time;
    private RelativeLayout layoutArea;
    private LinearLayout layoutAudioOut;
    private int channelSize = 0;//通道个数
    /**
     * One-based channel number inserted into the Motion and RegionsV2 request lines; callback(int)
     * changes it.
     */
    private String curChannel = "1";
    private LinearLayout ll_main;

    /**
     * Selected grid cells (column indexX, row indexY) for the current channel. string2Set fills
     * it, the area dialog replaces it and set2String encodes it on save.
     */
    private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<>();
    /**
     * Lets string2Set fill dateSet only from the first regions reply per channel; callback(int)
     * sets it back to true.
     */
    private boolean firstLoadRegion = true;
    private String snapshotMask = "1";
    private String recordMask = "1";
    private StickyNestedScrollView scrollView;

    /**
     * Schedule mode, also used as the index into timeList for the label: 0 all day, 1 custom, 2
     * daytime only.
     */
    private int timeType = 0;//0全天，2仅白天
    /**
     * Schedule string that map2String copies into all seven timeBlock fields. The default equals
     * the exact pattern isDayonly treats as daytime only.
     */
    private String timeData = "000000000000000011111111111111111111111111000000";
    private String[] timeList;
    /**
     * Request code for AlarmTimeActivity, matched again in onActivityResult.
     */
    public static final int MOVE_TIME_REQUEST_CODE = 18;

    /**
     * Runs on the main thread for every reply. Replies for another device are ignored by comparing
     * the DID extra with dev.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Capability broadcast triggered by getDeviceCap: an "sd" value of "yes" shows the
                // snapshot and record rows.
                case "com.welteren.gcd10000.RET_DEVICECAP":
                    String did = intent.getStringExtra("DID");
                    if (did != null && did.equals(dev.getDid())) {
                        if ("yes".equals(intent.getStringExtra("sd"))) {
                            layoutSnap.setVisibility(View.VISIBLE);
                            layoutRecord.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    //XML报文
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId != null) {
                        if (deviceId.equals(dev.getDid())) {
                            // A reply that fails HttpUtils.checkInvalid means the device cannot
                            // serve this page, so the screen closes.
                            boolean result = HttpUtils.checkInvalid(http);
                            if (!result) {
                                exitDialog.dismiss();
                                ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                mActivity.finish();
                                return;
                            }
                            String xml = HttpUtils.getResponseXML(http);
                            String identifier = HttpUtils.getHttpXmlInfo(xml);
                            // A reply whose identifier cannot be read is dropped, and the dialog
                            // stays up until the timeout.
                            if (identifier == null) {
                                return;
                            }
                            LogUtils.w("alarm", xml);
                            // The order of these contains checks matters. "MotionRegionListV2"
                            // also contains "Motion", so the RegionsV2 branch must come before the
                            // Motion branch, or region replies would be parsed as Motion settings.
                            if (identifier.contains(GET_DEVCAP_XML)) {
                                cap = XmlUtils.parseCAP(xml);
                            } else if (identifier.contains(GET_REGIONSV2_XML)) {
                                // If the regions reply fails to parse, mRegions becomes null,
                                // which keeps saving and the area dialog disabled.
                                mRegions = XmlUtils.parseMoveRegionsV2(xml);
                                if (mRegions == null) {
                                    return;
                                }
                                string2Set();
                            } else if (identifier.contains(GET_ALARM_XML)) {
                                // The Motion reply ends loading: it dismisses the dialog, sends
                                // the RegionsV2 request for the same channel and fills the UI. If
                                // parsing fails, the screen closes.
                                exitDialog.dismiss();
                                mMove = XmlUtils.parseMove(xml);
                                if (mMove != null) {
                                    String cmd = "GET /Pictures/" + curChannel + "/Motion/RegionsV2";
                                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_REGIONSV2);
                                    // Only day 0's block is kept; on save, map2String writes it to
                                    // all seven days.
                                    timeData = mMove.timeBlock_0;
                                    setData(mMove);
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                    mActivity.finish();
                                }
                            } else if (identifier.contains(GET_UUID_XML)) {
                                // Picks the entry whose id is "1"; if several entries match, the
                                // last one wins.
                                List<P2PV2> p2pList = XmlUtils.parseP2p(xml);
                                P2PV2 p2p = null;
                                for (int i = 0; i < p2pList.size(); i++) {
                                    if ("1".equals(p2pList.get(i).id)) {
                                        p2p = p2pList.get(i);
                                    }
                                }
                                if (p2p != null) {
                                    // The push row appears only when that entry's uuid contains
                                    // "#".
                                    if (p2p.uuid != null && p2p.uuid.contains("#")) {//既有服务器又有ID
                                        layoutPush.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (identifier.contains("ResponseStatus")) {
                                RESPONSESTATUS s = XmlUtils.parseResponse(xml);
                                // PUT_REGIONSV2_XML must be tested before PUT_ALARM_XML because
                                // "/Motion" is a substring of "/Motion/RegionsV2". Replies to a
                                // DeviceCap PUT are matched first and ignored.
                                if (s.requestURL.contains(PUT_DEVCAP_XML)) {
                                    // nothing to do for the capability reply
                                } else if (s.requestURL.contains(PUT_REGIONSV2_XML)) {
                                    // Second save stage: status "0" shows success, returns
                                    // move_enable to the caller with RESULT_OK and closes. Any
                                    // other status keeps the screen open with an error toast.
                                    exitDialog.dismiss();
                                    if ("0".equals(s.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                        Intent intent2 = new Intent();
                                        intent2.putExtra("move_enable", mMove.enable);
                                        mActivity.setResult(Activity.RESULT_OK, intent2);
                                        mActivity.finish();
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                    }
                                } else if (s.requestURL.contains(PUT_ALARM_XML)) {
                                    // First save stage: the regions XML, built from mRegions after
                                    // set2String updated it in callback, is sent only once the
                                    // Motion PUT returns status "0".
                                    if ("0".equals(s.statusCode)) {
                                        String cmd = "PUT /Pictures/" + curChannel + "/Motion/RegionsV2" + "\r\n\r\n" + PutXMLString.getMove_RegionsXml(mRegions);
                                        LogUtils.e("dev_", cmd);
                                        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_REGIONSV2);
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * TIME_OUT shows a toast, dismisses the dialog and closes the screen; UPDATE_VIEW does
     * nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
                case UPDATE_VIEW:
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the views. The spinner starts with the dev_move_sharp labels and is
        // replaced in initSharpSpinner once capabilities are known.
        View mView = inflater.inflate(R.layout.fragment_alarm_move2, container, false);
        timeList = getResources().getStringArray(R.array.dev_move_time2);

        ll_main = mView.findViewById(R.id.ll_main);
        rl_alarm_move_sharp_sp = mView.findViewById(R.id.rl_alarm_move_sharp_sp);
        bt_save = mView.findViewById(R.id.bt_save);
        sb_alarm_move = mView.findViewById(R.id.sb_alarm_move);
        sb_dev_alarm_move_email = mView.findViewById(R.id.sb_dev_alarm_move_email);
        sb_dev_alarm_move_snap = mView.findViewById(R.id.sb_dev_alarm_move_snap);
        sb_dev_alarm_move_record = mView.findViewById(R.id.sb_dev_alarm_move_record);
        sb_dev_alarm_move_ftp = mView.findViewById(R.id.sb_dev_alarm_move_ftp);
        sb_dev_alarm_move_push = mView.findViewById(R.id.sb_dev_alarm_move_push);
        sb_dev_alarm_audio_out = mView.findViewById(R.id.sb_dev_alarm_audio_out);
        spSharp = mView.findViewById(R.id.alarm_move_sharp_sp);
        tvTime = mView.findViewById(R.id.alarm_move_time_tv);
        layout_time = mView.findViewById(R.id.liner_move_time);
        layoutShow1 = mView.findViewById(R.id.frag_move_show1_layout);
        layoutShow2 = mView.findViewById(R.id.frag_move_show2_layout);
        layoutSnap = mView.findViewById(R.id.dev_alarm_move_snap);
        layoutFtp = mView.findViewById(R.id.dev_alarm_move_ftp);
        layoutRecord = mView.findViewById(R.id.dev_alarm_move_record);
        layoutPush = mView.findViewById(R.id.dev_alarm_move_push);
        layoutArea = mView.findViewById(R.id.dev_alarm_move_area);
        layoutAudioOut = mView.findViewById(R.id.dev_alarm_move_audio);
        scrollView = mView.findViewById(R.id.scrollView);
        layoutSnap.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutPush.setOnClickListener(this);
        layoutArea.setOnClickListener(this);
        layoutAudioOut.setOnClickListener(this);
        layout_time.setOnClickListener(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.dev_move_sharp));
        spSharp.setAdapter(arrayAdapter);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback();
            }
        });
        // These listeners write straight into mMove. setData's setChecked calls fire them only
        // when a switch changes state, and they then store the same value setData read.
        sb_dev_alarm_move_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.mail = isChecked;
            }
        });
        sb_dev_alarm_move_snap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.snapshot = isChecked;
            }
        });
        sb_dev_alarm_move_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.record = isChecked;
            }
        });
        sb_dev_alarm_move_ftp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMove.ftp = isChecked;
            }
        });
        sb_dev_alarm_move_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPush mirrors the switch, and push is stored as the string "true" or "false"
                // rather than a boolean.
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
        return mView;
    }

    @Override
    protected void initData() {
        //设置进入界面
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();

        // The receiver is registered before any request goes out, so no reply can arrive unheard.
        regFilter();
        if (position != -1) {
            dev = FList.getInstance().get(position);
            channelSize = dev.getChannelSize();
            if (dev.isAudioSupport) {
                layoutAudioOut.setVisibility(View.VISIBLE);
            }
            if (dev.getChannelSize() > 1) {
                layoutFtp.setVisibility(View.GONE);
            }
        }

        // DeviceCap is requested first because setData depends on cap. The replies come back later
        // through the receiver.
        String cmd = GET_DEVCAP;
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_DEVCAP);
        DevicesManage.getInstance().getDeviceCap(dev.getDid());

        cmd = "GET /Pictures/" + curChannel + "/Motion";
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_ALARM);

        cmd = GET_UUID;
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");

        // The dialog is built once and reused by both callback methods.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // After 15000 ms, exitRunable posts TIME_OUT if the dialog is still showing.
        handler.postDelayed(exitRunable, 15 * 1000);
        // The master switch only shows or hides the two option groups here. getDate later sets
        // mMove.enable from the switch state, so the saved value always follows the switch.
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

    @Override
    public void callback() {
        // Saving does nothing until both the Motion and the RegionsV2 replies have been parsed.
        if (mMove == null) {
            return;
        }
        if (mRegions == null) {
            return;
        }
        // getDate, map2String and set2String must update mMove and mRegions before the XML is
        // built. mRegions is serialized later, in the receiver, once this PUT succeeds.
        getDate();
        map2String();
        set2String();
        String cmd = "PUT /Pictures/" + curChannel + "/Motion" + "\r\n\r\n" + PutXMLString.getAlarmMoveXml(mMove);
        LogUtils.e("dev_", cmd);
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_ALARM);
        exitDialog.show();
        // Removing the old callback before reposting keeps only one timeout pending.
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 15 * 1000);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
        // From Tiramisu on, registration passes RECEIVER_NOT_EXPORTED so other apps cannot deliver
        // these actions; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, filter);
        }
    }

    public void setData(MOVE move) {
        // Rebuilding the spinner from cap first creates mSharpArray, which the sensitivity lookup
        // below needs; cap must therefore be parsed before this runs.
        initSharpSpinner();
        if (!move.enable) {
            sb_alarm_move.setChecked(false);
            layoutShow1.setVisibility(View.GONE);
            layoutShow2.setVisibility(View.GONE);
        } else {
            sb_alarm_move.setChecked(true);
            layoutShow1.setVisibility(View.VISIBLE);
            layoutShow2.setVisibility(View.VISIBLE);
        }
        if (mMove.record) {
            sb_dev_alarm_move_record.setChecked(true);
        } else {
            sb_dev_alarm_move_record.setChecked(false);
        }
        if (mMove.snapshot) {
            sb_dev_alarm_move_snap.setChecked(true);
        } else {
            sb_dev_alarm_move_snap.setChecked(false);
        }

        // A sensitivity keyword that is not in the capability list leaves the spinner at its
        // current position.
        if (mSharpArray.contains(mMove.senstive)) {
            spSharp.setSelection(mSharpArray.indexOf(mMove.senstive));
        }
        // allday gives timeType 0. Otherwise the daytime pattern on day 0 gives 2 and anything
        // else gives 1. For example, allday false with timeBlock_0 equal to the default timeData
        // shows timeList[2].
        if (!move.allday) {
            if (isDayonly(move.timeBlock_0)) {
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
        if (move.mail) {
            sb_dev_alarm_move_email.setChecked(true);
        } else {
            sb_dev_alarm_move_email.setChecked(false);
        }
        if (move.ftp) {
            sb_dev_alarm_move_ftp.setChecked(true);
        } else {
            sb_dev_alarm_move_ftp.setChecked(false);
        }
        if ("true".equals(move.push)) {
            isPush = true;
            sb_dev_alarm_move_push.setChecked(true);
        } else {
            isPush = false;
            sb_dev_alarm_move_push.setChecked(false);
        }
        if (move.AlarmOut) {
            sb_dev_alarm_audio_out.setChecked(true);
        } else {
            sb_dev_alarm_audio_out.setChecked(false);
        }
    }

    /**
     * Exact string match; any other value, including null, returns false.
     */
    private boolean isDayonly(String timeBlock) {
        if ("000000000000000011111111111111111111111111000000".equals(timeBlock)) {
            return true;
        }
        return false;
    }

    private void initSharpSpinner() {
        rl_alarm_move_sharp_sp.setVisibility(View.VISIBLE);
        spSharp.setVisibility(View.VISIBLE);
        initSharpArray();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, getSharpStrList());
        spSharp.setAdapter(adapter);
    }

    private void initSharpArray() {
        // Lists keywords from highest to lowest for each flag set in cap, e.g. only Middle and Low
        // gives [middle, low]. With no flag set, it falls back to high, middle and low.
        mSharpArray = new ArrayList<>();
        if (cap.Highest) mSharpArray.add("highest");
        if (cap.Higher) mSharpArray.add("higher");
        if (cap.High) mSharpArray.add("high");
        if (cap.Middle) mSharpArray.add("middle");
        if (cap.Low) mSharpArray.add("low");
        if (cap.Lower) mSharpArray.add("lower");
        if (cap.Lowest) mSharpArray.add("lowest");
        if (mSharpArray.size() == 0) {
            mSharpArray.add("high");
            mSharpArray.add("middle");
            mSharpArray.add("low");
        }
    }

    private List<String> getSharpStrList() {
        // Must mirror initSharpArray flag by flag, including the three-item fallback, so spinner
        // position i matches mSharpArray.get(i).
        List<String> list = new ArrayList<>();
        if (cap.Highest)
            list.add(getString(R.string.max));
        if (cap.Higher)
            list.add(getString(R.string.dev_stream_quality_1));
        if (cap.High)
            list.add(getString(R.string.High));
        if (cap.Middle)
            list.add(getString(R.string.dev_alarm_move_mid));
        if (cap.Low)
            list.add(getString(R.string.low));
        if (cap.Lower)
            list.add(getString(R.string.dev_stream_quality_4));
        if (cap.Lowest)
            list.add(getString(R.string.min_));
        if (list.size() == 0) {
            list.add(getString(R.string.High));
            list.add(getString(R.string.dev_alarm_move_mid));
            list.add(getString(R.string.low));
        }
        return list;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the dialog also disarms any pending timeout, since exitRunable acts only
        // while the dialog is showing.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that regFilter registered on the same activity.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void callback(int channelIndex) {
        // channelIndex is zero-based and curChannel is one-based, so 2 selects "3".
        // Nothing is reloaded when the channel is unchanged.
        if (!curChannel.equals((channelIndex + 1) + "")) {
            curChannel = (channelIndex + 1) + "";
            firstLoadRegion = true;
            dateSet.clear();
            // Repeats initData's request sequence for the new channel and re-arms the dialog and
            // timeout.
            String cmd = GET_DEVCAP;
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_DEVCAP);
            DevicesManage.getInstance().getDeviceCap(dev.getDid());

            cmd = "GET /Pictures/" + curChannel + "/Motion";
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_ALARM);

            cmd = GET_UUID;
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");

            if (exitDialog == null) {
                exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                exitDialog.setCancelable(false);
            }
            exitDialog.show();
            handler.removeCallbacks(exitRunable);
            handler.postDelayed(exitRunable, 15 * 1000);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Copies the master switch, spinner choice and schedule mode from the UI into mMove.
     */
    public void getDate() {
        if (sb_alarm_move.isChecked()) {
            mMove.enable = true;
        } else {
            mMove.enable = false;
        }

        // The spinner position is used only when mSharpArray has entries and at least as many as
        // the adapter. For example, [high, middle, low] with selection 2 stores "low".
        if (mSharpArray.size() >= spSharp.getAdapter().getCount() && mSharpArray.size() > 0) {
            mMove.senstive = mSharpArray.get(spSharp.getSelectedItemPosition());
        }

        // Modes 1 and 2 both clear allday; the actual hours travel in the timeBlock fields.
        if (timeType != 0) {
            mMove.allday = false;
        } else {
            mMove.allday = true;
        }
    }


    /**
     * Every weekday receives the same timeData; the return value is always null.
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
     * Ordered by position, ascending.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo info) {
            int otherposition = info.position;
            if (position < otherposition) {
                return -1;
            } else if (position > otherposition) {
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

    private String list2String(List<RecordInfo> list) {
        // Encodes each entry as two characters: "11" for type "move", "00" otherwise. For example,
        // [move, other, move] gives "110011".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if ("move".equals(list.get(i).type)) {
                sb.append("11");
            } else {
                sb.append("00");
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the schedule editor with the current mode and string; onActivityResult applies
            // its answer.
            case R.id.liner_move_time:
                Intent i = new Intent(getActivity(), AlarmTimeActivity.class);
                i.putExtra("type", timeType);
                i.putExtra("data", timeData);
                startActivityForResult(i, MOVE_TIME_REQUEST_CODE);
                break;
            case R.id.dev_alarm_move_area:
                // The area editor needs the region grid, so it waits for the RegionsV2 reply.
                if (mRegions == null) {
                    ToastUtil.showToast(mActivity, getString(R.string.loading));
                    return;
                }
                showAreaDialog();
                break;
        }
    }

    public void setDev(DeviceInfo dev) {
        this.dev = dev;
    }

    private void showAreaDialog() {
        // Dims the page, hands dateSet to the grid view and starts live video behind it on channel
        // 0, stream 5, so cells can be chosen over the picture.
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        ll_main.setBackgroundColor(getResources().getColor(R.color.transparent40));
        dialog.show();
        rectView = dialog.findViewById(R.id.dialog_move_view);
        showDateSet();
        Monitor monitor = dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        startPlay(monitor);
        TextView clear = dialog.findViewById(R.id.dialog_move_clear);
        TextView all = dialog.findViewById(R.id.dialog_move_all);
        TextView sure = dialog.findViewById(R.id.dialog_move_sure);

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
        // Confirm replaces dateSet with the grid's selection. Cancelling by back or an outside
        // touch keeps the previous dateSet. Both paths close the video and restore the background.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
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
     * Scales device coordinates to view pixels: with a view width of 1406, TopLeftX "351" becomes
     * 351 / 703 * 1406 = 702. A null or empty regionList returns early and keeps the old listData.
     * A coordinate that is not an integer throws NumberFormatException.
     */
    private void getListByData(MOVE move, CustomRectView rectView) {
        if (move.regionList == null) {
            return;
        }
        if (move.regionList.size() > 0) {
            listData.clear();
        } else {
            return;
        }
        for (int i = 0; i < move.regionList.size(); i++) {
            MOVE.Region region = move.regionList.get(i);
            CustomRectView.MyRect rect = new CustomRectView.MyRect();
            Log.e("dev_", rectView.getWidth() + ":" + rectView.getHeight());
            rect.x0 = (int) (Integer.parseInt(region.TopLeftX) / MOVE_WIDTH * rectView.getWidth());
            rect.y0 = (int) (Integer.parseInt(region.TopLeftY) / MOVE_HEIGHT * rectView.getHeight());
            rect.x1 = (int) (Integer.parseInt(region.BottomRightX) / MOVE_WIDTH * rectView.getWidth());
            rect.y1 = (int) (Integer.parseInt(region.BottomRightY) / MOVE_HEIGHT * rectView.getHeight());
            listData.add(rect);
        }
        rectView.setList(listData);
    }

    /**
     * The inverse of getListByData: x0 702 in a 1406-pixel view gives (int)(702 / 1406f * 703) =
     * 351. Regions get one-based IDs in list order.
     */
    private void getdataByList() {
        if (mMove != null && mMove.regionList != null)
            mMove.regionList.clear();
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                CustomRectView.MyRect rect = listData.get(i);
                MOVE.Region region = new MOVE.Region();
                region.ID = (i + 1) + "";
                region.TopLeftX = String.valueOf((int) (rect.x0 / (float) rectView.getWidth() * MOVE_WIDTH));
                region.TopLeftY = String.valueOf((int) (rect.y0 / (float) rectView.getHeight() * MOVE_HEIGHT));
                region.BottomRightX = String.valueOf((int) (rect.x1 / (float) rectView.getWidth() * MOVE_WIDTH));
                region.BottomRightY = String.valueOf((int) (rect.y1 / (float) rectView.getHeight() * MOVE_HEIGHT));
                mMove.regionList.add(region);
            }
        }
    }


    /**
     * Posted with a 15-second delay; it turns into TIME_OUT only if the loading dialog is still
     * showing.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };


    private void string2Set() {
        // Only the first regions reply after opening or a channel switch fills dateSet. Later
        // replies leave the user's selection in place.
        if (!firstLoadRegion) {
            return;
        }
        for (int j = 0; j < 12; j++) {
            String regionX = "";
            if (j == 0) {
                regionX = mRegions.RegionX_0;
            } else if (j == 1) {
                regionX = mRegions.RegionX_1;
            } else if (j == 2) {
                regionX = mRegions.RegionX_2;
            } else if (j == 3) {
                regionX = mRegions.RegionX_3;
            } else if (j == 4) {
                regionX = mRegions.RegionX_4;
            } else if (j == 5) {
                regionX = mRegions.RegionX_5;
            } else if (j == 6) {
                regionX = mRegions.RegionX_6;
            } else if (j == 7) {
                regionX = mRegions.RegionX_7;
            } else if (j == 8) {
                regionX = mRegions.RegionX_8;
            } else if (j == 9) {
                regionX = mRegions.RegionX_9;
            } else if (j == 10) {
                regionX = mRegions.RegionX_10;
            } else if (j == 11) {
                regionX = mRegions.RegionX_11;
            }
            for (int i = 0; i < regionX.length(); i++) {
                char data = regionX.charAt(i);
                if (1 == Integer.parseInt(data + "")) {
                    dateSet.add(new CustomNewRectView.XYLocation(i, j));
                }
            }
        }
        firstLoadRegion = false;
    }

    private void set2String() {
        // Every one of the 12 rows is reset to 16 zeros before the selected cells are set, so
        // cells removed from dateSet are cleared. An empty dateSet sends an all-zero grid, and
        // locations with indexY outside 0–11 are skipped.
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
        if (dateSet.size() == 0) {
            return;
        }
        for (CustomNewRectView.XYLocation location : dateSet) {
            if (location.indexY == 0) {
                mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, location.indexX);
            } else if (location.indexY == 1) {
                mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, location.indexX);
            } else if (location.indexY == 2) {
                mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, location.indexX);
            } else if (location.indexY == 3) {
                mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, location.indexX);
            } else if (location.indexY == 4) {
                mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, location.indexX);
            } else if (location.indexY == 5) {
                mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, location.indexX);
            } else if (location.indexY == 6) {
                mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, location.indexX);
            } else if (location.indexY == 7) {
                mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, location.indexX);
            } else if (location.indexY == 8) {
                mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, location.indexX);
            } else if (location.indexY == 9) {
                mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, location.indexX);
            } else if (location.indexY == 10) {
                mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, location.indexX);
            } else if (location.indexY == 11) {
                mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, location.indexX);
            }
        }
    }

    /**
     * Assumes a 16-character row and returns it with position index set to "1". For example, index
     * 3 on an all-zero row gives "0001000000000000". An index outside 0–15 throws
     * StringIndexOutOfBoundsException.
     */
    private String handleStringByIndex(String str, int index) {
        String resultStr = "";
        if (index == 0) {
            resultStr = "1" + str.substring(1, 16);
        } else if (index == 15) {
            resultStr = str.substring(0, 15) + "1";
        } else {
            resultStr = str.substring(0, index) + "1" + str.substring(index + 1, 16);
        }
        return resultStr;
    }

    private void showDateSet() {
        rectView.setDateSet(dateSet);
    }

    private void startPlay(Monitor m) {
        // A monitor without a DID starts nothing. Otherwise it is registered as the AV listener
        // for channel 0 before the stream is opened.
        if (TextUtils.isEmpty(m.getDID())) {
            return;
        }
        String did = m.getDID();
        if (m != null) {
            DevicesManage.getInstance().regAVListener(did, 0, m);
            openVideoStream(did, String.valueOf(0), 5);
        }
    }

    private void openVideoStream(String did, String channel, int stream) {
        // Each call starts a new thread that runs StartVideo, so the stream is opened off the main
        // thread.
        Runnable runnable = new StartVideo(did, channel, String.valueOf(stream));
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void closeSingleVideo(Monitor mSingleLive, int channelSize, boolean openMask) {
        // On a multi-channel device with openMask, the close request names a channel mask instead
        // of a number: channel 0 of 4 becomes "mask1000". The monitor's frame size and YUV buffer
        // are cleared afterwards.
        if (mSingleLive != null && !TextUtils.isEmpty(mSingleLive.getDID())) {
            String did = mSingleLive.getDID();
            int chnnel = mSingleLive.getMchannel();
            String channel = String.valueOf(chnnel);
            DevicesManage.getInstance().unregAVListener(did, chnnel, mSingleLive);
            if (channelSize > 1 && openMask) {
                List<Integer> list = new ArrayList<>();
                list.add(chnnel);
                channel = getChannel(list, channelSize);
            }
            DevicesManage.getInstance().closeVideoStream(did, channel);
            mSingleLive.m_height = 0;
            mSingleLive.m_width = 0;
            mSingleLive.m_yuvDatas = null;
        }
    }

    private String getChannel(List<Integer> list, int channelSize) {
        // One character per channel after "mask", "1" where the channel is in the list: [2] with 4
        // channels gives "mask0010".
        StringBuffer sb = new StringBuffer();
        sb.append("mask");
        for (int i = 0; i < channelSize; i++) {
            if (list.contains(i)) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * Carries the arguments for a single openVideoStream call made on a worker thread.
     */
    public final class StartVideo implements Runnable {
        private String did;
        private String channel;
        private String stream;

        public StartVideo(String did, String channel, String stream) {
            this.did = did;
            this.channel = channel;
            this.stream = stream;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, stream, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MOVE_TIME_REQUEST_CODE:
                    if (data != null) {
                        timeType = data.getIntExtra("type", 0);
                        timeData = data.getStringExtra("data");
                        tvTime.setText(timeList[timeType]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
