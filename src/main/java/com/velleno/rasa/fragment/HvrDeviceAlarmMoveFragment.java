/*
 * Edits a device's motion-detection alarm settings for one channel, talking to the device through
 * `DevicesManage.cmd902` and getting replies as broadcasts. Opening the screen requests the
 * capability, Motion and P2P lists. The Motion reply fills the spinners, action icons and a
 * 24-hour by 7-day schedule grid, then requests the RegionsV2 grid, which fills a 16-by-12 cell
 * set shown over live video in a dialog. Saving packs the controls back into `mMove` and
 * `mRegions` and sends PUT Motion; only when that succeeds does it send PUT RegionsV2, whose
 * success finishes the activity with a result. A blocking dialog plus a delayed runnable end the
 * screen when no reply comes in time.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.HVRChannelsActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.rasa.model.xmlconfig.P2PV2;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.CustomNewRectView;
import com.velleno.rasa.view.CustomRectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also acts as the host activity's save-icon listener: `callback()` opens the channel picker
 * rather than saving, and the in-page save button does the saving.
 */
public class HvrDeviceAlarmMoveFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    /**
     * Request strings are "METHOD path". The second `cmd902` argument is passed alongside as a
     * tag.
     */
    private final static String GET_DEVCAP = "GET /System/DeviceCap";
    /**
     * The `*_XML` reply markers are substrings searched for in the reply info by the receiver, so
     * their order of testing matters.
     */
    private final static String GET_DEVCAP_XML = "Device";
    private static final String GET_UUID = "GET /Network/P2PV2";
    private static final String GET_UUID_XML = "P2PList";
    /**
     * `PUT_*_XML` markers are matched against the `requestURL` of a `ResponseStatus` reply to tell
     * which PUT it answers.
     */
    private static final String PUT_DEVCAP_XML = "/System/DeviceCap";

    private static final String GET_ALARM = "GET /Pictures/1/Motion";
    private static final String PUT_ALARM = "PUT /Pictures/1/Motion";
    private static final String GET_REGIONSV2 = "GET /Pictures/1/Motion/RegionsV2";
    private static final String PUT_REGIONSV2 = "PUT /Pictures/1/Motion/RegionsV2";
    /**
     * 布防响应参数
     */
    private static final String GET_ALARM_XML = "Motion";
    /**
     * `"/Motion"` is also a substring of the RegionsV2 URL, so the receiver must test
     * `PUT_REGIONSV2_XML` before this one.
     */
    private static final String PUT_ALARM_XML = "/Motion";

    /**
     * `"MotionRegionListV2"` contains `"Motion"`, so the receiver tests this marker before
     * `GET_ALARM_XML`.
     */
    private static final String GET_REGIONSV2_XML = "MotionRegionListV2";
    private static final String PUT_REGIONSV2_XML = "/Motion/RegionsV2";

    /**
     * Values stored in the schedule map: a cell is either active or disabled.
     */
    public static final String MOVE_ACTIVE = "move";
    public static final String MOVE_DISABLE = "disable";
    private static final int UPDATE_VIEW = 1;


    /**
     * `gvRecord` is the 192-cell schedule grid, and `gvWeek` is the header row whose item index
     * equals a grid column.
     */
    private GridView gvRecord, gvWeek;
    private WeekRecordAdapter adapter;
    private ArrayAdapter<String> textAdapter;
    private boolean firstLoadRegion = true;
    private List<String> weekList = new ArrayList<String>();


    /**
     * Day index 0..6 to that day's time-block string from the Motion reply, filled before being
     * decoded into the grid.
     */
    private Map<Integer, String> getMap = new HashMap<Integer, String>();
    /**
     * State of the "all" header toggle: false means the next press activates every day cell, true
     * means it disables them.
     */
    private boolean all = false;

    private Spinner spMove, spSharp, spTime, spSharpNew;

    private LinearLayout layoutShow1, layoutShow2;
    private RelativeLayout layoutEmail, layoutFtp, layoutSnap, layoutRecord, layoutArea, layoutPush;
    private Button btnSave;
    private ImageView ivMail, ivFtp, ivSnap, ivRecord, ivPush;
    /**
     * Mirrors `mMove.push` as a boolean; the device sends push as the string "true" or "false".
     */
    private boolean isPush = false;

    private DeviceInfo dev;
    /**
     * Index into `FList` for the device; -1 means the device was supplied through `setDev`
     * instead.
     */
    private int position;
    private DEV_CAP cap;
    private MOVE_REGIONSV2 mRegions;

    /**
     * Coordinate space of device region rectangles, used to scale to and from view pixels.
     */
    public static final float MOVE_WIDTH = 703.0f;
    public static final float MOVE_HEIGHT = 575.0f;
    private MOVE mMove;//移动侦测
    /**
     * Rectangles in view pixels, rebuilt from a `MOVE` by `getListByData` and read back by
     * `getdataByList`.
     */
    private List<CustomRectView.MyRect> listData = new ArrayList<CustomRectView.MyRect>();
    private int channelSize = 0;
    /**
     * One-based channel number used in request paths; video calls use it minus one.
     */
    private String curChannel = "1";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and click targets here; device data arrives later through `initData`
        // and the receiver.
        View view = inflater.inflate(R.layout.fragment_hvr_alarm_move, container, false);

        gvRecord = (GridView) view.findViewById(R.id.frag_record_gv);
        gvWeek = (GridView) view.findViewById(R.id.frag_record_gv_week);
        spMove = (Spinner) view.findViewById(R.id.alarm_move_sp);
        spSharp = (Spinner) view.findViewById(R.id.alarm_move_sharp_sp);
        spTime = (Spinner) view.findViewById(R.id.alarm_move_time_sp);
        spSharpNew = (Spinner) view.findViewById(R.id.alarm_move_sharp_sp_cap);

        layoutShow1 = (LinearLayout) view.findViewById(R.id.frag_move_show1_layout);
        layoutShow2 = (LinearLayout) view.findViewById(R.id.frag_move_show2_layout);

        ivMail = (ImageView) view.findViewById(R.id.dev_alarm_move_email_iv);
        ivSnap = (ImageView) view.findViewById(R.id.dev_alarm_move_snap_iv);
        ivFtp = (ImageView) view.findViewById(R.id.dev_alarm_move_ftp_iv);
        ivPush = (ImageView) view.findViewById(R.id.dev_alarm_move_push_iv);
        ivRecord = (ImageView) view.findViewById(R.id.dev_alarm_move_record_iv);

        layoutEmail = (RelativeLayout) view.findViewById(R.id.dev_alarm_move_email);
        layoutSnap = (RelativeLayout) view.findViewById(R.id.dev_alarm_move_snap);
        layoutFtp = (RelativeLayout) view.findViewById(R.id.dev_alarm_move_ftp);
        layoutRecord = (RelativeLayout) view.findViewById(R.id.dev_alarm_move_record);
        layoutPush = (RelativeLayout) view.findViewById(R.id.dev_alarm_move_push);
        layoutArea = (RelativeLayout) view.findViewById(R.id.dev_alarm_move_area);


        btnSave = (Button) view.findViewById(R.id.dev_alarm_save);

        layoutEmail.setOnClickListener(this);
        layoutSnap.setOnClickListener(this);
        layoutFtp.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        layoutPush.setOnClickListener(this);
        layoutArea.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        return view;
    }


    @Override
    protected void initData() {
        // The week list must be filled before `textAdapter` wraps it, since the adapter reads that
        // list.
        initWeekList();

        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        textAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_grid_record_week, R.id.item_gv_record_week_tv,
                weekList);
        gvWeek.setAdapter(textAdapter);

        // The receiver is registered before the requests below are sent, so their replies can be
        // caught.
        regFilter();

        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Header position 0 flips every day cell (columns 1..7, skipping the label column
                // 0) across all 24 hours, then flips `all` for the next press.
                if (position == 0) {
                    for (int i = 0; i < 192; i++) {
                        if (i % 8 != 0) {
                            if (all) {
                                adapter.recordmap.put(i, MOVE_DISABLE);
                            } else {
                                adapter.recordmap.put(i, MOVE_ACTIVE);
                            }
                        }
                    }
                    all = !all;
                } else {
                    // A day header p only activates that column: hour h maps to cell h*8+p, e.g.
                    // Monday (p=2) at 03:00 is 26. Nothing here clears a day.
                    for (int i = 0; i < 24; i++) {
                        adapter.recordmap.put(i * 8 + position, MOVE_ACTIVE);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // When no index was set, `dev` must already have been given through `setDev`.
        if (position != -1) {
            dev = FList.getInstance().get(position);
        }
        channelSize = dev.getChannelSize();
        // Devices with more than one channel hide the FTP action and ask for channel 1's
        // capability path instead of the device-wide one.
        if (dev.getChannelSize() > 1) {
            layoutFtp.setVisibility(View.GONE);
            DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP + "/" + 1, GET_DEVCAP);
        } else {
            DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, GET_DEVCAP);
        }
        // Only the Motion request is sent now; the RegionsV2 request is sent from the receiver
        // once the Motion reply is parsed.
        DevicesManage.getInstance().cmd902(dev.getDid(), "GET /Pictures/" + curChannel + "/Motion", GET_ALARM);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_UUID, "");

        // The dialog is built once and reused for every later wait. It is not cancelable, so the
        // user waits for a reply or the timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);

        }
        exitDialog.show();
        // After 12 seconds `exitRunable` ends the screen if the dialog is still showing, which
        // means no Motion reply has dismissed it.
        handler.postDelayed(exitRunable,
                12 * 1000);

        spMove.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 1 is "disabled" (see `setData`), which hides both detail sections.
                if (position == 1) {
                    layoutShow1.setVisibility(View.GONE);
                    layoutShow2.setVisibility(View.GONE);
                } else {
                    layoutShow1.setVisibility(View.VISIBLE);
                    layoutShow2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 1 is the scheduled mode (`allday` false), the only one that shows the
                // day header and schedule grid.
                if (position == 1) {
                    gvWeek.setVisibility(View.VISIBLE);
                    gvRecord.setVisibility(View.VISIBLE);
                } else {
                    gvWeek.setVisibility(View.GONE);
                    gvRecord.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void callback() {
        // The picker receives the channel count as a string and the current channel as a
        // zero-based index; its answer comes back in `onActivityResult` with request code 1.
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", channelSize + "");
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        startActivityForResult(intent, 1);
    }

    private void regFilter() {
        // One action carries every HTTP-style config reply, for all devices; `onReceive` filters
        // them by device id.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Fills the controls from a Motion reply. spMove index 0 means enabled and 1 means disabled.
     * Sensitivity values that match no case select the spinner's first item.
     */
    public void setData(MOVE move) {
        spMove.setSelection(move.enable == false ? 1 : 0);

        // Only when the capability reply reported both `ColorNight` and `IntelligentNight` is the
        // five-level spinner used. Before that reply arrives, `cap` is null and the three-level
        // spinner is shown.
        if (cap != null && cap.ColorNight && cap.IntelligentNight) {
            spSharp.setVisibility(View.GONE);
            spSharpNew.setVisibility(View.VISIBLE);
            // Five-level mapping: 0 = any other value (written back by `getDate` as "lowest"), 1
            // low, 2 middle, 3 high, 4 highest.
            if ("low".equals(move.senstive)) {
                spSharpNew.setSelection(1);
            } else if ("middle".equals(move.senstive)) {
                spSharpNew.setSelection(2);
            } else if ("high".equals(move.senstive)) {
                spSharpNew.setSelection(3);
            } else if ("highest".equals(move.senstive)) {
                spSharpNew.setSelection(4);
            } else {
                spSharpNew.setSelection(0);
            }
        } else {
            spSharp.setVisibility(View.VISIBLE);
            spSharpNew.setVisibility(View.GONE);
            // Three-level mapping: 0 high, 1 middle, 2 low. For example, "highest" falls to 0
            // here, and `getDate` then writes it back as "high".
            if ("middle".equals(move.senstive)) {
                spSharp.setSelection(1);
            } else if ("low".equals(move.senstive)) {
                spSharp.setSelection(2);
            } else {
                spSharp.setSelection(0);
            }
        }

        // Index 0 is all day and index 1 is scheduled, matching the spinner listener above.
        spTime.setSelection(move.allday ? 0 : 1);

        // Each icon follows its flag, so a reply for another channel also hides icons.
        ivMail.setVisibility(move.mail ? View.VISIBLE : View.GONE);
        ivSnap.setVisibility(move.snapshot ? View.VISIBLE : View.GONE);
        ivFtp.setVisibility(move.ftp ? View.VISIBLE : View.GONE);
        ivRecord.setVisibility(move.record ? View.VISIBLE : View.GONE);
        ivPush.setVisibility("true".equals(move.push) ? View.VISIBLE : View.GONE);
        isPush = "true".equals(move.push);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String xml = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");

                    // Replies for other devices share this action and are dropped here.
                    if (did != null && did.equals(dev.getDid())) {

                        // A reply that fails `checkInvalid` is treated as the device not
                        // supporting this interface, and the screen closes.
                        if (!HttpUtils.checkInvalid(xml)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();//这条不支持 接口
                            return;
                        }

                        String responXml = HttpUtils.getResponseXML(xml);
                        String xmlInfo = HttpUtils.getHttpXmlInfo(responXml);

                        // Replies whose info cannot be extracted are ignored, leaving the timeout
                        // to handle a missing answer.
                        if (xmlInfo == null) return;

                        // Tests run in this order: `"Device"`, `"MotionRegionListV2"`, `"Motion"`,
                        // `"P2PList"`, `"ResponseStatus"`. The first marker found wins, so putting
                        // the `"Motion"` test before the RegionsV2 test would send region replies
                        // to the Motion branch.
                        if (xmlInfo.contains(GET_DEVCAP_XML)) {
                            cap = XmlUtils.parseCAP(responXml);
                        } else if (xmlInfo.contains(GET_REGIONSV2_XML)) {
                            mRegions = XmlUtils.parseMoveRegionsV2(responXml);
                            // A failed region parse leaves `mRegions` null, which keeps the area
                            // dialog and save disabled.
                            if (mRegions == null) return;
                            string2Set();
                        } else if (xmlInfo.contains(GET_ALARM_XML)) {
                            // Dismissing here disarms the pending timeout, since `exitRunable`
                            // acts only while the dialog is showing.
                            exitDialog.dismiss();
                            mMove = XmlUtils.parseMove(responXml);
                            if (mMove != null) {
                                String cmd = "GET /Pictures/" + curChannel + "/Motion/RegionsV2";
                                // The region request is chained here so it always uses the channel
                                // of the Motion data just received.
                                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_REGIONSV2);
                                setData(mMove);
                                // Keys 0..6 are the days. `getString2Map` shifts each key by one
                                // onto grid columns 1..7.
                                getMap.put(0, mMove.timeBlock_0);
                                getMap.put(1, mMove.timeBlock_1);
                                getMap.put(2, mMove.timeBlock_2);
                                getMap.put(3, mMove.timeBlock_3);
                                getMap.put(4, mMove.timeBlock_4);
                                getMap.put(5, mMove.timeBlock_5);
                                getMap.put(6, mMove.timeBlock_6);
                                for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
                                    getString2Map(entry.getKey(), entry.getValue());
                                }
                                // Cells were written straight into `recordmap`, so the grid must
                                // be told to redraw.
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                mActivity.finish();//这条不支持 接口
                            }
                        } else if (xmlInfo.contains(GET_UUID_XML)) {
                            List<P2PV2> p2p = XmlUtils.parseP2p(responXml);
                            P2PV2 bean = null;
                            // If several entries have id "1", the last one is kept.
                            for (int i = 0; i < p2p.size(); i++) {
                                if ("1".equals(p2p.get(i).id)) {
                                    bean = p2p.get(i);
                                }
                            }
                            // The push option appears only for a UUID containing '#'; otherwise
                            // its row keeps its layout visibility.
                            if (bean != null && bean.uuid != null && bean.uuid.contains("#")) {
                                layoutPush.setVisibility(View.VISIBLE);
                            }
                        } else if (xmlInfo.contains("ResponseStatus")) {
                            RESPONSESTATUS response = XmlUtils.parseResponse(responXml);
                            // The RegionsV2 URL is tested before `"/Motion"` because it also
                            // contains `"/Motion"`. A capability PUT reply is recognized and
                            // ignored.
                            if (response.requestURL.contains(PUT_DEVCAP_XML)) {

                            } else if (response.requestURL.contains(PUT_REGIONSV2_XML)) {
                                exitDialog.dismiss();
                                // Status code "0" is success. Only now, after both PUTs, does the
                                // screen close and report the enable flag to the caller.
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    Intent result = new Intent();
                                    result.putExtra("move_enable", mMove.enable);
                                    mActivity.setResult(Activity.RESULT_OK, result);
                                    mActivity.finish();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }

                            } else if (response.requestURL.contains(PUT_ALARM_XML)) {
                                // The region grid is sent only after the Motion PUT succeeds,
                                // which gives the two-step save its order. `mRegions` holds what
                                // `set2String` packed when save was pressed.
                                if ("0".equals(response.statusCode)) {
                                    String xmlStr = PutXMLString.getMove_RegionsXml(mRegions);
                                    String cmd = "PUT /Pictures/" + curChannel + "/Motion/RegionsV2\r\n\r\n" + xmlStr;
                                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_REGIONSV2);
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only `TIME_OUT` is handled. It shows a timeout toast and closes the screen when the
            // wait dialog exists.
            super.handleMessage(msg);

            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
            }
        }

    };

    private Dialog exitDialog;
    private static final int TIME_OUT = 0;
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            // Checking `isShowing` lets any reply that dismissed the dialog, or `onPause`, cancel
            // the timeout without removing the runnable.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // With the dialog dismissed on pause, a timeout firing later finds it hidden and does not
        // finish the activity.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Balances the registration made in `initData` through `regFilter`.
            getActivity().unregisterReceiver(receiver);
        }
    }

    private void initWeekList() {
        // Index 0 is "all" and 1..7 are Sun..Sat, so a header position equals its grid column and
        // `timeBlock` index + 1.
        weekList.add(getString(R.string.record_all));
        weekList.add(getString(R.string.Sun));
        weekList.add(getString(R.string.Mon));
        weekList.add(getString(R.string.Tue));
        weekList.add(getString(R.string.Wed));
        weekList.add(getString(R.string.Thu));
        weekList.add(getString(R.string.Fri));
        weekList.add(getString(R.string.Sat));
    }

    private void getString2Map(int position, String value) {
        // Day index d becomes column d+1, as column 0 holds hour labels.
        position = position + 1;
        if (value == null) {
            return;
        }
        // Each hour takes two characters, but only the first of each pair is read. For example,
        // `"11"` at pair 5 of day 0 marks cell 5*8+1 = 41 active. Characters other than '0' or '1'
        // leave the cell as it was.
        for (int j = 0; j < value.length() / 2; j++) {
            String string = value.substring(j * 2, 2 * j + 1);
            char type = string.charAt(0);
            if ('0' == type) {
                adapter.recordmap.put(j * 8 + position, MOVE_DISABLE);
            } else if ('1' == type) {
                adapter.recordmap.put(j * 8 + position, MOVE_ACTIVE);
            }
        }
    }

    /**
     * Backs the 192-cell grid: 24 rows of 8, where column 0 is the hour label and columns 1..7 are
     * the days, so cell = hour*8 + column.
     */
    private class WeekRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Keys are grid positions and values are MOVE_ACTIVE or MOVE_DISABLE. A missing key is
         * drawn white and written by map2String as disabled when its day has other keys.
         */
        public Map<Integer, String> recordmap = new HashMap<Integer, String>();

        public WeekRecordAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Fixed at 24 hours times 8 columns.
            return 192;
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // Standard view-holder reuse. Because rows are recycled, every branch below resets
            // visibility and background.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_grid_record,
                        null);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.item_gv_record_tv);
                holder.ivRecord = (ImageView) convertView
                        .findViewById(R.id.item_gv_record_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position % 8 == 0) {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.ivRecord.setVisibility(View.GONE);
                // Pads single-digit hours: position 40 is hour 5 and shows "05:00", while position
                // 120 shows "15:00".
                if (position / 8 > 9) {
                    holder.tvTime.setText(position / 8 + ":00");
                } else {
                    holder.tvTime.setText("0" + (position / 8) + ":00");
                }
                holder.tvTime.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Tapping an hour label activates keys position+1 to position+8. The last
                        // of these is the next row's label column (or 192 past the grid), which
                        // `map2String` ignores as column 0.
                        for (int i = position + 1; i < position + 9; i++) {
                            recordmap.put(i, MOVE_ACTIVE);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.tvTime.setVisibility(View.GONE);
                holder.ivRecord.setVisibility(View.VISIBLE);
                // The default is white first, so a recycled cell with no entry never keeps another
                // cell's colour.
                holder.ivRecord.setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                        holder.ivRecord
                                .setBackgroundResource(R.color.window_frame_selected_color);
                    } else {
                        holder.ivRecord.setBackgroundResource(R.color.white);
                    }
                }
                final ViewHolder viewHolder = holder;
                holder.ivRecord.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggles one cell and repaints only its own view, without a full grid
                        // refresh. A missing entry counts as disabled, so the first tap activates
                        // it.
                        if (MOVE_ACTIVE.equals(recordmap.get(position))) {
                            viewHolder.ivRecord.setBackgroundResource(R.color.white);
                            recordmap.put(position, MOVE_DISABLE);
                        } else {
                            viewHolder.ivRecord
                                    .setBackgroundResource(R.color.window_frame_selected_color);
                            recordmap.put(position, MOVE_ACTIVE);
                        }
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
     * Copies spinner choices into `mMove` using the same index mappings `setData` used to fill
     * them. It expects `mMove` to be loaded, which the save button checks.
     */
    public void getDate() {
        if (spMove.getSelectedItemPosition() == 0) {
            mMove.enable = true;
        } else {
            mMove.enable = false;
        }

        // Visibility decides which sensitivity scale applies, as set by `setData` from the
        // capability reply.
        if (spSharpNew.getVisibility() == View.VISIBLE) {
            if (spSharpNew.getSelectedItemPosition() == 1) {
                mMove.senstive = "low";
            } else if (spSharpNew.getSelectedItemPosition() == 2) {
                mMove.senstive = "middle";

            } else if (spSharpNew.getSelectedItemPosition() == 3) {
                mMove.senstive = "high";

            } else if (spSharpNew.getSelectedItemPosition() == 4) {
                mMove.senstive = "highest";

            } else {
                mMove.senstive = "lowest";
            }
        } else {
            if (spSharp.getSelectedItemPosition() == 1) {
                mMove.senstive = "middle";
            } else if (spSharp.getSelectedItemPosition() == 2) {
                mMove.senstive = "low";
            } else {
                mMove.senstive = "high";
            }
        }

        // Index 1 is scheduled, and anything else is stored as all day.
        if (spTime.getSelectedItemPosition() == 1) {
            mMove.allday = false;
        } else {
            mMove.allday = true;
        }

    }

    /**
     * Writes the grid back into `mMove.timeBlock_0..6` and always returns null, so callers use it
     * for that side effect only.
     */
    public String map2String() {
        List<RecordInfo> week1List = new ArrayList<RecordInfo>();
        List<RecordInfo> week2List = new ArrayList<RecordInfo>();
        List<RecordInfo> week3List = new ArrayList<RecordInfo>();
        List<RecordInfo> week4List = new ArrayList<RecordInfo>();
        List<RecordInfo> week5List = new ArrayList<RecordInfo>();
        List<RecordInfo> week6List = new ArrayList<RecordInfo>();
        List<RecordInfo> week7List = new ArrayList<RecordInfo>();

        // Cells are grouped by column (position % 8). Column 0 holds the hour labels and is
        // skipped. Hours without an entry in recordmap are written as disabled.
        for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
            int position = entry.getKey();
            if (position % 8 == 1) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                week1List.add(info);
            } else if (position % 8 == 2) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                week2List.add(info);
            } else if (position % 8 == 3) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                week3List.add(info);
            } else if (position % 8 == 4) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                week4List.add(info);
            } else if (position % 8 == 5) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                week5List.add(info);
            } else if (position % 8 == 6) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                week6List.add(info);
            } else if (position % 8 == 7) {
                RecordInfo info = new RecordInfo();
                info.position = position;
                info.type = entry.getValue();
                week7List.add(info);
            }
        }
        // Lists are ordered by position, which for a single column is hour order.
        Collections.sort(week1List);
        Collections.sort(week2List);
        Collections.sort(week3List);
        Collections.sort(week4List);
        Collections.sort(week5List);
        Collections.sort(week6List);
        Collections.sort(week7List);

        // Column 1 goes to `timeBlock_0`, the inverse of the shift made in `getString2Map`.
        mMove.timeBlock_0 = list2String(week1List);
        mMove.timeBlock_1 = list2String(week2List);
        mMove.timeBlock_2 = list2String(week3List);
        mMove.timeBlock_3 = list2String(week4List);
        mMove.timeBlock_4 = list2String(week5List);
        mMove.timeBlock_5 = list2String(week6List);
        mMove.timeBlock_6 = list2String(week7List);

        return null;
    }

    /**
     * Writes two characters per hour: "11" when active, "00" otherwise or when the hour has no
     * entry. A day with any entry gives 48 characters, matching what getString2Map reads back; a
     * day with none gives an empty string.
     */
    private String list2String(List<RecordInfo> list) {
        if (list.isEmpty()) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 24; i++) {
            buffer.append("00");
        }
        for (int i = 0; i < list.size(); i++) {
            if (MOVE_ACTIVE.equals(list.get(i).type)) {
                // Hour comes from the grid position: position 26 is hour 3, so characters 6..7
                // become `"11"`.
                int hour = list.get(i).position / 8;
                buffer.replace(hour * 2, hour * 2 + 2, "11");
            }
        }
        return buffer.toString();
    }

    /**
     * One grid cell's key and state, ordered by position so a column sorts by hour.
     */
    class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo another) {
            if (position < another.position) {
                return -1;
            } else if (position > another.position) {
                return 1;
            }
            return 0;
        }

        @Override
        public String toString() {
            return "position:" + position + "/type:" + type;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_alarm_move_email:
                // Each action row flips its `mMove` flag and shows its tick icon to match. The
                // values take effect only when saved.
                mMove.mail = !mMove.mail;
                if (mMove.mail) {
                    ivMail.setVisibility(View.VISIBLE);
                } else {
                    ivMail.setVisibility(View.GONE);
                }
                break;
            case R.id.dev_alarm_move_ftp:
                mMove.ftp = !mMove.ftp;
                if (mMove.ftp) {
                    ivFtp.setVisibility(View.VISIBLE);
                } else {
                    ivFtp.setVisibility(View.GONE);
                }
                break;
            case R.id.dev_alarm_move_record:
                mMove.record = !mMove.record;
                if (mMove.record) {
                    ivRecord.setVisibility(View.VISIBLE);
                } else {
                    ivRecord.setVisibility(View.GONE);
                }
                break;
            case R.id.dev_alarm_move_snap:
                mMove.snapshot = !mMove.snapshot;
                if (mMove.snapshot) {
                    ivSnap.setVisibility(View.VISIBLE);
                } else {
                    ivSnap.setVisibility(View.GONE);
                }
                break;
            case R.id.dev_alarm_move_push:
                // Push is tracked through `isPush` and stored in `mMove` as the string "true" or
                // "false", the form `setData` reads.
                isPush = !isPush;
                if (isPush) {
                    ivPush.setVisibility(View.VISIBLE);
                    mMove.push = "true";
                } else {
                    ivPush.setVisibility(View.GONE);
                    mMove.push = "false";

                }
                break;
            case R.id.dev_alarm_move_area:
                // Regions arrive only after the Motion reply, so the area editor waits until they
                // are loaded.
                if (mRegions == null) {
                    ToastUtil.showToast(mActivity, getString(R.string.loading));
                    return;
                }
                showAreaDialog();
                break;
            case R.id.dev_alarm_save:
                // Both replies must have been parsed before saving. The three packing steps fill
                // `mMove` and `mRegions` before the Motion XML is built.
                if (mMove == null) return;
                if (mRegions == null) return;
                getDate();
                map2String();
                set2String();

                String xmlStr = PutXMLString.getAlarmMoveXml(mMove);
                String cmd = "PUT /Pictures/" + curChannel + "/Motion\r\n\r\n" + xmlStr;
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_ALARM);

                exitDialog.show();
                // Replaces any earlier pending timeout with a fresh 15-second one for the save
                // round trip.
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 1000 * 15);
                break;
        }
    }

    public void setDev(DeviceInfo dev) {
        this.dev = dev;
    }

    private CustomNewRectView rectView;
    /**
     * Selected region cells as (column, row) in a 16-by-12 grid, filled from the device by
     * `string2Set` and packed back by `set2String`.
     */
    private Set<CustomNewRectView.XYLocation> dateSet = new HashSet<CustomNewRectView.XYLocation>();

    private void showAreaDialog() {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_move_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        rectView = (CustomNewRectView) dialog.findViewById(R.id.dialog_move_view);
        // Hands the shared `dateSet` to the view before the user edits it.
        getDateSet();

        final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(dev.getDid());
        // Live video for the current channel plays under the region grid while the dialog is open.
        startPlay(monitor);

        TextView tvClear = (TextView) dialog.findViewById(R.id.dialog_move_clear);
        TextView tvAll = (TextView) dialog.findViewById(R.id.dialog_move_all);
        TextView tvSure = (TextView) dialog.findViewById(R.id.dialog_move_sure);

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rectView.clearSet();
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rectView.putAllSet();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Confirm replaces the stored selection with the view's set; a cancel keeps the
                // previous selection.
                dateSet.clear();
                dateSet.addAll(rectView.getDateSet());
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
                dialog.dismiss();
            }
        });
        // A cancel, by back or an outside touch, closes the video here. dismiss() from the
        // confirm button does not call this listener, so that button closes the video itself.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                closeSingleVideo(monitor, dev.getChannelSize(), dev.isOpenMask());
            }
        });
    }

    /**
     * Scales device coordinates to view pixels. For example, `TopLeftX` 351 in a 1406-pixel-wide
     * view gives 351 / 703 * 1406 = 702. An empty or null region list leaves `listData` and the
     * view untouched.
     */
    private void getListByData(MOVE data, CustomRectView rectView) {
        if (data.regionList != null && data.regionList.size() > 0) {
            listData.clear();
            for (int i = 0; i < data.regionList.size(); i++) {
                MOVE.Region region = data.regionList.get(i);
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
    }

    /**
     * Inverse of `getListByData`: 702 / 1406 * 703 = 351. Regions get IDs 1, 2, … in list order,
     * and truncation to int can lose a unit on a round trip.
     */
    private void getdataByList() {
        if (mMove != null && mMove.regionList != null) {
            mMove.regionList.clear();
        }
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                CustomRectView.MyRect rect = listData.get(i);
                MOVE.Region region = new MOVE.Region();
                region.ID = "" + (i + 1);
                region.TopLeftX = String.valueOf((int) ((float) rect.x0 / rectView.getWidth() * MOVE_WIDTH));
                region.TopLeftY = String.valueOf((int) ((float) rect.y0 / rectView.getHeight() * MOVE_HEIGHT));
                region.BottomRightX = String.valueOf((int) ((float) rect.x1 / rectView.getWidth() * MOVE_WIDTH));
                region.BottomRightY = String.valueOf((int) ((float) rect.y1 / rectView.getHeight() * MOVE_HEIGHT));
                mMove.regionList.add(region);
            }
        }
    }

    private void string2Set() {
        // Row i comes from `RegionX_i`, and each '1' at character j adds cell (j, i). Cells are
        // only added here; the set is cleared on a channel switch. Any non-digit character makes
        // `parseInt` throw.
        for (int i = 0; i < 12; i++) {
            String string = "";
            if (i == 0) {
                string = mRegions.RegionX_0;
            } else if (i == 1) {
                string = mRegions.RegionX_1;
            } else if (i == 2) {
                string = mRegions.RegionX_2;
            } else if (i == 3) {
                string = mRegions.RegionX_3;
            } else if (i == 4) {
                string = mRegions.RegionX_4;
            } else if (i == 5) {
                string = mRegions.RegionX_5;
            } else if (i == 6) {
                string = mRegions.RegionX_6;
            } else if (i == 7) {
                string = mRegions.RegionX_7;
            } else if (i == 8) {
                string = mRegions.RegionX_8;
            } else if (i == 9) {
                string = mRegions.RegionX_9;
            } else if (i == 10) {
                string = mRegions.RegionX_10;
            } else if (i == 11) {
                string = mRegions.RegionX_11;
            }
            for (int j = 0; j < string.length(); j++) {
                int acti = Integer.parseInt("" + string.charAt(j));
                if (1 == acti) {
                    dateSet.add(new CustomNewRectView.XYLocation(j, i));
                }
            }
        }
    }

    private void set2String() {
        // Every row is reset to 16 zeros first, so a cleared selection sends an all-zero grid.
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
        if (dateSet.size() == 0) return;

        // Each selected cell sets one character. For example, (3, 2) makes `RegionX_2`
        // "0001000000000000". Rows outside 0..11 are skipped.
        for (CustomNewRectView.XYLocation l : dateSet) {
            if (l.indexY == 0) {
                mRegions.RegionX_0 = handleStringByIndex(mRegions.RegionX_0, l.indexX);
            } else if (l.indexY == 1) {
                mRegions.RegionX_1 = handleStringByIndex(mRegions.RegionX_1, l.indexX);
            } else if (l.indexY == 2) {
                mRegions.RegionX_2 = handleStringByIndex(mRegions.RegionX_2, l.indexX);
            } else if (l.indexY == 3) {
                mRegions.RegionX_3 = handleStringByIndex(mRegions.RegionX_3, l.indexX);
            } else if (l.indexY == 4) {
                mRegions.RegionX_4 = handleStringByIndex(mRegions.RegionX_4, l.indexX);
            } else if (l.indexY == 5) {
                mRegions.RegionX_5 = handleStringByIndex(mRegions.RegionX_5, l.indexX);
            } else if (l.indexY == 6) {
                mRegions.RegionX_6 = handleStringByIndex(mRegions.RegionX_6, l.indexX);
            } else if (l.indexY == 7) {
                mRegions.RegionX_7 = handleStringByIndex(mRegions.RegionX_7, l.indexX);
            } else if (l.indexY == 8) {
                mRegions.RegionX_8 = handleStringByIndex(mRegions.RegionX_8, l.indexX);
            } else if (l.indexY == 9) {
                mRegions.RegionX_9 = handleStringByIndex(mRegions.RegionX_9, l.indexX);
            } else if (l.indexY == 10) {
                mRegions.RegionX_10 = handleStringByIndex(mRegions.RegionX_10, l.indexX);
            } else if (l.indexY == 11) {
                mRegions.RegionX_11 = handleStringByIndex(mRegions.RegionX_11, l.indexX);
            }
        }
    }

    /**
     * Expects a 16-character row and an index 0..15, which it replaces with '1'; an index above 15
     * makes `substring` throw.
     */
    private String handleStringByIndex(String string, int index) {
        String result = "";
        if (index == 0) {
            result = "1" + string.substring(1, 16);
        } else if (index == 15) {
            result = string.substring(0, 15) + "1";
        } else {
            result = string.substring(0, index) + "1" + string.substring(index + 1, 16);
        }
        return result;
    }

    private void getDateSet() {
        rectView.setDateSet(dateSet);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // The picker returns a one-based Integer "channel". A different positive value
                    // reloads everything for that channel.
                    int ch = (Integer) data.getExtras().get("channel");
                    if (ch > 0 && !curChannel.equals("" + ch)) {
                        curChannel = "" + ch;
                        String cmd = "GET /Pictures/" + curChannel + "/Motion";
                        // Clearing `mRegions` blocks the area dialog and save until the new
                        // channel's regions arrive through the Motion reply chain.
                        mRegions = null;
                        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_ALARM);
                        exitDialog.show();
                        handler.removeCallbacks(exitRunable);
                        handler.postDelayed(exitRunable, 10000);
                        // The old channel's region cells are dropped before `string2Set` adds the
                        // new ones.
                        dateSet.clear();
                    }
                }
                break;
        }
    }

    /**
     * 开始播放DID
     */
    private void startPlay(Monitor monitor) {
        // Without a device id nothing is registered or opened.
        if (TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        // The video layer numbers channels from zero, while request paths use `curChannel` from
        // one.
        int channel = Integer.parseInt(curChannel) - 1;
        if (monitor != null) {
            monitor.setDID(did);
            monitor.setMchannel(channel);
            // The monitor is registered for frames before the stream is requested, so early frames
            // have a listener.
            DevicesManage.getInstance().regAVListener(did, channel, monitor);
            openVideoStream(did, String.valueOf(channel), 5);
        }
    }

    /**
     * 发送指令，打开视频流
     */
    private void openVideoStream(String did, String channel, int decodeType) {
        // The stream is opened on a new thread, with the decode type passed through as the quality
        // string.
        new Thread(new StartVideo(did, channel, String.valueOf(decodeType))).start();
    }

    /**
     * Carries the arguments for one `openVideoStream` call onto a worker thread.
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
     * 关闭视频流
     */
    private void closeSingleVideo(Monitor monitor, int channelSize, boolean flag) {
        if (monitor != null) {
            if (TextUtils.isEmpty(monitor.getDID())) {
                return;
            }
            String did = monitor.getDID();
            // Closing uses the channel stored on the monitor by `startPlay`, not `curChannel`, so
            // it matches what was opened.
            int channel = monitor.getMchannel();
            String channelStr = String.valueOf(channel);

            // 取消监听
            DevicesManage.getInstance().unregAVListener(did, channel, monitor);
            // 如果满足mask模式
            if (channelSize > 1 && flag) {
                List<Integer> channels = new ArrayList<Integer>();
                channels.add(channel);
                channelStr = getChannel(channels, channelSize);
            }
            // 关闭视频
            DevicesManage.getInstance().closeVideoStream(did, channelStr);
            // 清空画面数据
            monitor.m_height = 0;
            monitor.m_width = 0;
            monitor.m_yuvDatas = null;
        }
    }

    /**
     * Builds "mask" and then one digit per channel 0..size-1, where '1' marks a listed channel.
     * For example, channel 2 of 4 gives "mask0010".
     */
    private String getChannel(List<Integer> list, int size) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("mask");
        for (int i = 0; i < size; i++) {
            if (list.contains(i)) {
                buffer.append("1");
            } else {
                buffer.append("0");
            }
        }
        return buffer.toString();
    }
}
