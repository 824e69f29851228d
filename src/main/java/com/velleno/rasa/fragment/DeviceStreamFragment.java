/*
 * Lets the user view and edit the video encoding settings of one device channel's main, sub and
 * third stream. It sends text commands to the device through DevicesManage.cmd902 and gets the
 * replies back as broadcasts. A page load, tab click or channel change sends a stream config GET.
 * The receiver then chains a CapabilityV2 GET and, for multi-channel devices, a device capability
 * GET, and the last reply rebuilds the spinners through initButton and initSpinner. Spinner
 * listeners write the user's picks into tmpConfig, and Apply turns it into XML for a PUT whose
 * ResponseStatus reply is shown as a toast. One non-cancelable dialog marks a pending request, and
 * a 10 second timer reports a timeout only while that dialog is still showing.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.converter.ModelConverter;
import com.velleno.rasa.model.xmlconfig.ChannelDeviceCap;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.model.xmlconfig.STREAMS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/*
* <Description>设备配置和设备名称相关Fragment类，显示设备的主子码流</Description>
**/

public class DeviceStreamFragment extends BaseFragment
        implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener, DeviceConfigActivity.OnSaveIVClickListener2 {

    /**
     * Set in initData before regFilter runs, because the receiver is registered on this activity;
     * also used for toasts and for finishing the screen.
     */
    private Activity mActivity;
    /**
     * Only message code the handler acts on; exitRuna sends it when a request is still pending
     * after 10 seconds.
     */
    private static final int TIME_OUT = 0;
    /**
     * Which stream or action is in progress. onClick sets the stream values and putValue sets
     * OPT_APPLY. The value decides both the sec codec filtering and whether a timeout rolls tag
     * back.
     */
    private int curOPT = OPT_MAIN;

    /**
     * The channel number is appended when the device capability is requested, e.g. "GET
     * /System/DeviceCap/2" for channel 2.
     */
    private static final String GET_DEVICE_CAP = "GET /System/DeviceCap/";
    /**
     * Matched by substring against the reply type. The receiver tests it after the stream config
     * and capability names, so a type that also contains one of those is handled by that earlier
     * branch.
     */
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_CAP = "GET /Streams/1/CapabilityV2";
    private static final String GET_CAP_XML = "StreamCapability";
    /**
     * Passed as the third argument of cmd902 with config requests; the command text itself is
     * built separately from the channel and stream numbers.
     */
    private static final String GET_CONFIG = "GET /Streams/1/";
    private static final String GET_CONFIG_XML = "StreamConfig";
    private static final String PUT_CONFIG = "PUT /Streams/1/";
    /**
     * Serves both as the path prefix of the PUT command and as the marker searched for in a
     * ResponseStatus requestURL, which tells that the reply belongs to a stream update.
     */
    private static final String PUT_CONFIG_XML = "/Streams/";

    /**
     * Only OPT_SEC (codec list) and OPT_APPLY (response and timeout handling) change behaviour.
     */
    private static final int OPT_MAIN = 101;
    private static final int OPT_SUB = 103;
    private static final int OPT_SEC = 105;
    /**
     * Set by putValue before the bitrate check, so it stays set even when that check aborts. It
     * keeps this value until a stream tab or a channel change replaces it.
     */
    private static final int OPT_APPLY = 107;

    private Spinner spType, spResolution, spTypeCode, spFrame, spBitrate_ctl, spBitrate, spBitrate_pre, spQuality;
    private LinearLayout linear_stream_type, linear_stream_control;
    private View view_stream_type, view_stream_control;
    private Button btnApply, btnMain, btnSub, btnSec;
    private LinearLayout layoutQuality, layoutBitrate, layoutBitrate_cus;
    private LinearLayout ll_save, ll_verify_info;
    private EditText etBitrateCus;
    private TextView tvNoConnect;
    private RelativeLayout rL_frag_dev_stream_bitrate_pre;
    private TextView tvKbps;

    private boolean getConfig = false;
    private boolean getCap = false;
    /**
     * Index into the FList device list, read by initData to pick dev.
     */
    private int position;
    /**
     * Current stream, one of "main", "sub" or "sec". The same strings are the keys of each map in
     * dateList, so this drives both the UI and the capability lookups.
     */
    private String tag = "main";
    /**
     * Stream shown before the last tab click; the timeout handler restores tag from it when a GET
     * goes unanswered.
     */
    private String preTag = tag;
    /**
     * Spinner positions kept between rebuilds. clearLists sets them all to 0 when a new stream
     * config arrives, so a value that matches no entry falls back to the first item.
     */
    private int capIndex, typeIndex, typeCodecIndex, resolutionIndex, bitrateCtlIndex, bitrateIndex, qualityIndex;
    /**
     * spType positions are used directly as indexes here, so the dev_stream_type array must list
     * the two types in this order.
     */
    private List<String> typeList = Arrays.asList("VideoAndAudio", "Video");
    private List<String> resolutionList = new ArrayList<>();
    private List<String> frameList = new ArrayList<>();
    /**
     * VBR is position 0 and CBR position 1 in spBitrate_ctl; initBitrateCtlSpinner treats any
     * value other than VBR as CBR.
     */
    private List<String> bitrateCtlList = Arrays.asList("VBR", "CBR");
    /**
     * Preset main-stream bitrates in Kbps. The first and last entries also bound a custom value:
     * 128 to 12288.
     */
    private List<String> bitrate_pre_main = Arrays.asList("128", "256", "512", "1024", "1536", "2048", "3072", "4096", "5120", "6144", "8192", "10240", "12288");
    /**
     * Presets for the sub and third streams; a custom value for them must lie between 64 and 2048.
     */
    private List<String> bitrate_pre_sub = Arrays.asList("64", "128", "256", "512", "1024", "1536", "2048");
    /**
     * Codec names currently shown in spTypeCode, rebuilt from codecList by initCodecTypeSpinner;
     * listener positions index into this list.
     */
    private List<String> codecStringList = new ArrayList<>();
    /**
     * Written as FixedQuality by spQuality's position, so the dev_stream_quality array must list
     * the six levels in this order.
     */
    private List<String> qualityList = Arrays.asList("0", "1", "2", "3", "4", "5");

    /**
     * Element i's "main" list starts with one main resolution. Its "sub" and "sec" lists hold the
     * resolutions offered for those streams while main uses that resolution. The number of keys in
     * element 0 decides how many stream tabs initButton shows.
     */
    private List<Map<String, List<STREAMS.Capability>>> dateList = new ArrayList<>(); // 各码流各分辨率所支持的最大帧率
    /**
     * Codec entries from the capability reply, in device order; the third slot is treated
     * specially for the sec stream.
     */
    private List<STREAMS.CodecCapability> codecList = new ArrayList<>(); // 编码格式
    /**
     * After a config reply this and tmpConfig refer to the same parsed object, so a resolution
     * picked in the main spinner is also seen through mConfig when capIndex is recomputed.
     */
    private STREAMS.StreamConfig mConfig = new STREAMS.StreamConfig();
    /**
     * Working settings edited by the spinner listeners and serialized by putValue; each config
     * reply replaces the whole object.
     */
    private STREAMS.StreamConfig tmpConfig = new STREAMS.StreamConfig();
    /**
     * Frame rate limit as text from the capability data. initFrameSpinner parses it, so it must
     * hold digits before that call.
     */
    private String maxFrameRate;
    /**
     * Also serves as the pending-request flag. exitRuna reports a timeout only while the dialog is
     * showing, so dismissing it on a reply disarms the timer.
     */
    private Dialog exitDialog;
    private DeviceInfo dev;
    private int channelSize = 0;
    /**
     * 1-based channel number as text, inserted into the request paths; callback changes it.
     */
    private String curChannel = "1";
    /**
     * Per-channel decode limits parsed from the device capability reply. That reply is requested
     * only for devices with more than one channel. While this is null, the resolution and frame
     * limit checks are skipped.
     */
    ChannelDeviceCap cap;

    /**
     * 加载布局
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here; initData and the spinner code use these fields without
        // null checks.
        View view = inflater.inflate(R.layout.fragment_dev_streams, container, false);

        linear_stream_control = (LinearLayout) view.findViewById(R.id.linear_stream_control);
        linear_stream_type = (LinearLayout) view.findViewById(R.id.linear_stream_type);
        view_stream_control = view.findViewById(R.id.view_stream_control);
        view_stream_type = view.findViewById(R.id.view_stream_type);

        spType = (Spinner) view.findViewById(R.id.frag_dev_stream_type);
        spTypeCode = (Spinner) view.findViewById(R.id.frag_dev_stream_type_code);
        spResolution = (Spinner) view.findViewById(R.id.frag_dev_stream_resolution);
        spFrame = (Spinner) view.findViewById(R.id.frag_dev_stream_frame);
        spBitrate_ctl = (Spinner) view.findViewById(R.id.frag_dev_stream_bitrate_ctl);
        spBitrate = (Spinner) view.findViewById(R.id.frag_dev_stream_bitrate);
        spBitrate_pre = (Spinner) view.findViewById(R.id.frag_dev_stream_bitrate_pre);
        rL_frag_dev_stream_bitrate_pre = (RelativeLayout) view.findViewById(R.id.rL_frag_dev_stream_bitrate_pre);
        spQuality = (Spinner) view.findViewById(R.id.frag_dev_stream_quality);
        btnApply = (Button) view.findViewById(R.id.frag_dev_stream_apply);
        btnMain = (Button) view.findViewById(R.id.frag_dev_stream_btn_main);
        btnSub = (Button) view.findViewById(R.id.frag_dev_stream_btn_sub);
        btnSec = (Button) view.findViewById(R.id.frag_dev_stream_btn_sec);
        layoutQuality = (LinearLayout) view.findViewById(R.id.dev_set_stream_quality_layout);
        layoutBitrate = (LinearLayout) view.findViewById(R.id.frag_dev_stream_bitrate_layout);
        layoutBitrate_cus = (LinearLayout) view.findViewById(R.id.frag_dev_stream_quality_pre_cus_layout);
        etBitrateCus = (EditText) view.findViewById(R.id.frag_dev_stream_bitrate_cus_et);
        ll_save = (LinearLayout) view.findViewById(R.id.ll_save);
        ll_verify_info = (LinearLayout) view.findViewById(R.id.ll_verify_info);
        tvNoConnect = (TextView) view.findViewById(R.id.tv_no_connect);
        tvKbps = (TextView) view.findViewById(R.id.tv_kbps);
        return view;
    }

    /**
     * 初始化，默认数据以及点击事件
     */
    @Override
    protected void initData() {
        // Stored first because regFilter registers the receiver on this activity.
        mActivity = getActivity();
        btnApply.setOnClickListener(this);
        btnMain.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        btnSec.setOnClickListener(this);

        // Registering before the first request is sent means the reply broadcast already has a
        // receiver waiting.
        regFilter();
        // 进入页面获取主码流配置参数
        dev = FList.getInstance().get(position);
        // dev was fetched from FList by position just before this, so setPosition has to run
        // before the fragment initializes.
        channelSize = dev.getChannelSize();
        // Stream 1 is the main stream. The reply comes back as a broadcast and is handled by
        // receiver.
        String cmd = "GET /Streams/" + curChannel + "/" + "1";
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CONFIG);
        // The dialog is built once and reused by every later request. It cannot be cancelled, so
        // it stays up until a reply handler, the timeout handler or onPause dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If the config and capability reply chain has not finished within 10 seconds, exitRuna
        // finds the dialog still showing and reports a timeout.
        handler.postDelayed(exitRuna, 10000);

        // 设置Spinner默认数据
        spType.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_stream_type)));
        // Placeholder arrays; initSpinner later replaces the codec, resolution and frame adapters
        // with device data.
        spTypeCode.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_default)));
        spResolution.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_default)));
        spFrame.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_default)));
        spBitrate_ctl.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_stream_bitrate_ctl)));
        spQuality.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_stream_quality)));
        spBitrate.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_stream_bitrate)));
    }

    /**
     * When true, shows the save area and hides the no-connect text. When false, hides the save
     * area and leaves the frame and resolution spinners with single "0" and "0*0" entries. Their
     * listeners are removed, so those entries write nothing to tmpConfig.
     */
    private void showLayout(boolean isShow) {
        if (isShow) {
            ll_verify_info.setVisibility(View.VISIBLE);
            ll_save.setVisibility(View.VISIBLE);
            tvNoConnect.setVisibility(View.GONE);
        } else {
            ll_save.setVisibility(View.GONE);
            // The codec spinner is still rebuilt from whatever codecList holds, which may be
            // empty.
            initCodecTypeSpinner();

            List<String> strFames = new ArrayList<>();
            strFames.add("0");
            spFrame.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, strFames));
            spFrame.setOnItemSelectedListener(null);

            // resolutionList now holds only "0*0"; initResolutionSpinner clears it before
            // refilling.
            resolutionList = new ArrayList<>();
            resolutionList.add("0*0");
            spResolution.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, resolutionList));
            spResolution.setOnItemSelectedListener(null);
        }
    }

    /**
     * 点击事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Each stream button remembers the previous tag for a timeout rollback, switches curOPT
        // and tag, and repaints the buttons at once. It then requests that stream's config; the
        // spinners are rebuilt only when the reply chain completes.
        switch (v.getId()) {
            case R.id.frag_dev_stream_apply:
                // 点击“应用按钮”，将Spinner中选择的数据push给设备，含主子码流
                putValue();
                break;
            case R.id.frag_dev_stream_btn_main:
                preTag = tag;
                curOPT = OPT_MAIN;
                tag = "main";
                resetButton();
                // 获取主码流参数
                String cmd = "GET /Streams/" + curChannel + "/" + "1";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CONFIG);
                exitDialog.show();
                // The old timer is removed before a new 10 second one is posted, so only the
                // latest request is timed.
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
            case R.id.frag_dev_stream_btn_sub:
                preTag = tag;
                curOPT = OPT_SUB;
                tag = "sub";
                resetButton();
                // 获取子码流参数
                String cmdSub = "GET /Streams/" + curChannel + "/" + "2";
                // Stream 2 is the sub stream and stream 3 the third; the path is GET
                // /Streams/<channel>/<stream>.
                DevicesManage.getInstance().cmd902(dev.getDid(), cmdSub, GET_CONFIG);
                exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
            case R.id.frag_dev_stream_btn_sec:
                preTag = tag;
                curOPT = OPT_SEC;
                tag = "sec";
                resetButton();
                // 获取第三码流参数
                String cmdSec = "GET /Streams/" + curChannel + "/" + "3";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmdSec, GET_CONFIG);
                exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
        }
    }

    /**
     * 注册广播
     */
    private void regFilter() {
        // Listens for the one action on which the device replies are broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps away from
        // this receiver. Older releases lack the flag and use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Must be called before initData, which reads this index from FList.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 根据设备能力集初始按钮显示状态
     */
    private void initButton() {
        // Returns without changing button visibility when no capability data has arrived.
        if (dateList == null || dateList.size() == 0) {
            return;
        }
        // The number of stream keys in the first capability map is taken as the stream count. A
        // count of 2 reveals sub, and 3 reveals sub and sec; any other count leaves the buttons as
        // they are.
        int naviStreamCount = dateList.get(0).size();
        if (naviStreamCount == 2) {
            btnSub.setVisibility(View.VISIBLE);
        } else if (naviStreamCount == 3) {
            btnSub.setVisibility(View.VISIBLE);
            btnSec.setVisibility(View.VISIBLE);
        }
        resetButton();
    }

    /**
     * 从设备能力集中找到各码流各分辨率所支持的最大帧率，更新所有控件Spinner中的配置参数
     */
    private void initSpinner() {
        // Dismissing here ends the pending state, so the timer posted with the request no longer
        // reports a timeout.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        String width_main = mConfig.ResolutionWidth;
        String height_main = mConfig.ResolutionHeigth;
        // Without a current resolution or a capability list nothing can be matched, so the page
        // falls back to placeholder spinners.
        if (width_main == null || height_main == null || dateList == null || dateList.size() == 0) {
            showLayout(false);
            return;
        }
        showLayout(true);
        // 找到与主码流当前分辨率对应的能力集索引
        for (int i = 0; i < dateList.size(); i++) {
            // capIndex becomes the element whose first main entry equals mConfig's width and
            // height. With no match it keeps its last value, which is 0 right after clearLists.
            STREAMS.Capability capability = dateList.get(i).get("main").get(0);
            String width_cap = capability.ResolutionWidth;
            String height_cap = capability.ResolutionHeigth;
            if (width_main.equals(width_cap) && height_main.equals(height_cap)) {
                capIndex = i;
                break;
            }
        }

        // Sub and sec hide the stream type and bitrate control rows. Their frame limit comes from
        // the entry in the chosen element that matches tmpConfig's resolution.
        if (!"main".equals(tag)) {
            linear_stream_type.setVisibility(View.GONE);
            linear_stream_control.setVisibility(View.GONE);
            view_stream_type.setVisibility(View.GONE);
            view_stream_control.setVisibility(View.GONE);
            String width_tmp = tmpConfig.ResolutionWidth;
            String height_tmp = tmpConfig.ResolutionHeigth;
            // If no entry matches, maxFrameRate keeps whatever it held before.
            for (int i = 0; i < dateList.get(capIndex).get(tag).size(); i++) {
                STREAMS.Capability capability = dateList.get(capIndex).get(tag).get(i);
                String width_cap = capability.ResolutionWidth;
                String height_cap = capability.ResolutionHeigth;
                if (width_tmp.equals(width_cap) && height_tmp.equals(height_cap)) {
                    maxFrameRate = capability.MaxFrameRate;
                    break;
                }
            }
        } else {
            // For main, curChannel is reused as a 1-based index into the main list, and a number
            // beyond the list falls back to 1. Example: channel "2" with a one-entry main list
            // gives 1, so entry 0 supplies the frame limit.
            int curChannelIndex = Integer.parseInt(curChannel);
            if (curChannelIndex < 0 || curChannelIndex > dateList.get(capIndex).get(tag).size()) {
                curChannelIndex = 1;
            }
            maxFrameRate = dateList.get(capIndex).get(tag).get(curChannelIndex - 1).MaxFrameRate;
            linear_stream_type.setVisibility(View.VISIBLE);
            linear_stream_control.setVisibility(View.VISIBLE);
            view_stream_type.setVisibility(View.VISIBLE);
            view_stream_control.setVisibility(View.VISIBLE);

        }
        // Order matters at the end. initBitrateSpinnner sets spBitrate to position 0, and
        // initBitratePreSpinner, run after it, can then switch to position 1 for a custom bitrate.
        initTypeSpinner();
        initCodecTypeSpinner();
        initFrameSpinner();
        initResolutionSpinner();
        initBitrateCtlSpinner();
        initQualitySpinner();
        initBitrateSpinnner();
        initBitratePreSpinner();
        resetButton();

    }

    /**
     * 视频流类型的下拉列表数据设置
     */
    private void initTypeSpinner() {
        // No match leaves typeIndex at its previous value, 0 after clearLists, which is
        // VideoAndAudio.
        for (int i = 0; i < typeList.size(); i++) {
            if (tmpConfig.StreamType.equals(typeList.get(i))) {
                typeIndex = i;
                break;
            }
        }
        spType.setSelection(typeIndex);
        // Positions map straight into typeList: 0 writes VideoAndAudio and 1 writes Video.
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tmpConfig.StreamType = typeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 编码格式的下拉列表数据设置
     */
    private void initCodecTypeSpinner() {
        if (codecStringList.size() > 0) {
            codecStringList.clear();
        }
        // Example for sec with codecs A, B and C: the list becomes A, B, MJPEG, and then A, B
        // after the removal below. For main the same codecs stay A, B, C.
        for (int i = 0; i < codecList.size(); i++) {
            String codec = codecList.get(i).Codec;
            // For the sec stream, the third codec slot is replaced with "MJPEG". All "MJPEG"
            // entries are then dropped from the list. The selected index is found after that
            // removal.
            if (OPT_SEC == curOPT && i == 2) {
                codec = "MJPEG";
            }
            codecStringList.add(codec);
        }
        List<String> sList = new ArrayList<>();
        for (String str : codecStringList) {
            if ("MJPEG".equals(str)) {
                sList.add(str);
            }
        }
        codecStringList.removeAll(sList);
        // If the current codec is not offered, typeCodecIndex keeps its earlier value, 0 after
        // clearLists, and the spinner starts on the first codec.
        if (codecStringList.contains(tmpConfig.VideoCodecType)) {
            typeCodecIndex = codecStringList.indexOf(tmpConfig.VideoCodecType);
        }

        spTypeCode.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, codecStringList));
        spTypeCode.setSelection(typeCodecIndex);
        // Positions index codecStringList, the same filtered list the adapter shows, so the
        // written name always matches the visible one.
        spTypeCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tmpConfig.VideoCodecType = codecStringList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 分辨率的下拉列表数据设置
     */
    private void initResolutionSpinner() {
        // Cleared in place; showLayout(false) may have left a one-entry "0*0" list here.
        if (resolutionList.size() > 0) {
            resolutionList.clear();
        }
        // Main offers one resolution per capability element, taken from its first main entry, and
        // keeps only heights of at least 720. For example, 1920*1080 and 1280*720 pass, but
        // 640*480 is skipped.
        if ("main".equals(tag)) {
            for (int i = 0; i < dateList.size(); i++) {
                STREAMS.Capability capability = dateList.get(i).get(tag).get(0);
                String width = capability.ResolutionWidth;
                String height = capability.ResolutionHeigth;
                if (Integer.parseInt(height) >= 720)
                    resolutionList.add(width + "*" + height);

            }
        } else if ("sub".equals(tag) || "sec".equals(tag)) {
            // Sub and sec offer every resolution listed for them in the element chosen by
            // capIndex.
            List<STREAMS.Capability> capList = dateList.get(capIndex).get(tag);
            for (int i = 0; i < capList.size(); i++) {
                String width = capList.get(i).ResolutionWidth;
                String height = capList.get(i).ResolutionHeigth;
                resolutionList.add(width + "*" + height);
            }
        }
        spResolution.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, resolutionList));
        // The selection is matched as "width*height" text; if nothing matches, resolutionIndex
        // keeps its earlier value.
        for (int i = 0; i < resolutionList.size(); i++) {
            String start = tmpConfig.ResolutionWidth + "*" + tmpConfig.ResolutionHeigth;
            if (start.equals(resolutionList.get(i))) {
                resolutionIndex = i;
                break;
            }
        }
        spResolution.setSelection(resolutionIndex);
        spResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Limits from cap apply only to main and sub; a pick is refused when its pixel
                // count exceeds that of the maximum resolution. Example: 2560*1440 = 3686400 is
                // refused against a 1920*1080 = 2073600 limit, and the spinner returns to
                // resolutionIndex.
                if (cap != null) {
                    // The pattern "[*]" is used because split takes a regular expression, and a
                    // bare * is not a valid one.
                    int widthS = Integer.parseInt(resolutionList.get(position).split("[*]")[0]);
                    int heightS = Integer.parseInt(resolutionList.get(position).split("[*]")[1]);
                    if ("main".equals(tag) && widthS * heightS > Integer.parseInt(cap.getMain().getMaxResolution().getWidth()) * Integer.parseInt(cap.getMain().getMaxResolution().getHeight())) {
                        spResolution.setSelection(resolutionIndex);
                        ToastUtil.showToast(mActivity, getString(R.string.setting_currently_supported));
                        return;
                    } else if ("sub".equals(tag) && widthS * heightS > Integer.parseInt(cap.getSub().getMaxResolution().getWidth()) * Integer.parseInt(cap.getSub().getMaxResolution().getHeight())) {
                        spResolution.setSelection(resolutionIndex);
                        ToastUtil.showToast(mActivity, getString(R.string.setting_currently_supported));
                        return;
                    }
                }
                // Only an accepted pick updates resolutionIndex, which is also the position a
                // later refusal falls back to.
                resolutionIndex = position;
                tmpConfig.ResolutionWidth = resolutionList.get(position).split("[*]")[0];
                tmpConfig.ResolutionHeigth = resolutionList.get(position).split("[*]")[1];
                // For main, capIndex is searched again using mConfig. Because mConfig is the same
                // object as tmpConfig after a config reply, this finds the element for the
                // resolution just chosen and takes its first main entry's frame limit.
                if ("main".equals(tag)) {
                    for (int i = 0; i < dateList.size(); i++) {
                        String width_main = mConfig.ResolutionWidth;
                        String height_main = mConfig.ResolutionHeigth;
                        STREAMS.Capability capability = dateList.get(i).get("main").get(0);
                        String width_cap = capability.ResolutionWidth;
                        String height_cap = capability.ResolutionHeigth;
                        if (width_main.equals(width_cap) && height_main.equals(height_cap)) {
                            capIndex = i;
                            break;
                        }
                    }
                    STREAMS.Capability capability = dateList.get(capIndex).get(tag).get(0);
                    maxFrameRate = capability.MaxFrameRate;

                } else {
                    // Sub and sec look up the chosen resolution in the current element to get its
                    // frame limit.
                    String width_tmp = tmpConfig.ResolutionWidth;
                    String height_tmp = tmpConfig.ResolutionHeigth;
                    for (int i = 0; i < dateList.get(capIndex).get(tag).size(); i++) {
                        STREAMS.Capability capability = dateList.get(capIndex).get(tag).get(i);
                        String width_cap = capability.ResolutionWidth;
                        String height_cap = capability.ResolutionHeigth;
                        if (width_tmp.equals(width_cap) && height_tmp.equals(height_cap)) {
                            maxFrameRate = capability.MaxFrameRate;
                            break;
                        }
                    }
                }
                // The frame spinner is rebuilt for the new limit; a stored rate above that limit
                // is shown as the highest entry.
                initFrameSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 帧率的下拉列表数据设置
     */
    int framePosition = 0;

    /**
     * Builds entries from 1 up to the frame limit. For multi-channel devices with cap, the limit
     * is also capped by cap's main or sub maximum. Example: a limit of 30 with a sub maximum of 25
     * gives 25 entries.
     */
    private void initFrameSpinner() {
        int integerMaxFrameRate = Integer.parseInt(maxFrameRate);
        if (dev.getChannelSize() > 1 && cap != null) {
            if ("main".equalsIgnoreCase(tag))
                integerMaxFrameRate = Math.min(Integer.parseInt(cap.getMain().getMaxFrameRate()), integerMaxFrameRate);
            if ("sub".equalsIgnoreCase(tag))
                integerMaxFrameRate = Math.min(Integer.parseInt(cap.getSub().getMaxFrameRate()), integerMaxFrameRate);
        }
        if (frameList.size() > 0) {
            frameList.clear();
        }
        // frameList keeps the plain numbers used for writing. strFames shows the same values,
        // except that the last one is replaced by the setting_frame_rate text; both lists share
        // positions.
        List<String> strFames = new ArrayList<>();
        for (int i = 1; i <= integerMaxFrameRate; i++) {
            String str = String.valueOf(i);
            if (i == integerMaxFrameRate) {
                strFames.add(getString(R.string.setting_frame_rate));
            } else {
                strFames.add(str);
            }
            frameList.add(str);
        }
        spFrame.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, strFames));
        // FrameRate is stored times 100, so "2500" is 25 at position 24. A value above the list
        // size is clamped to the last entry: "3000" with 25 entries also gives 24.
        framePosition = (Integer.parseInt(tmpConfig.FrameRate) / 100 > frameList.size() ? frameList.size() : Integer.parseInt(tmpConfig.FrameRate) / 100) - 1;
        spFrame.setSelection(framePosition);
        spFrame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads from frameList rather than the display list, so choosing the labelled last
                // entry still yields a number.
                int integerFram = Integer.parseInt(frameList.get(position));
                if (cap != null) {
                    // A rate above cap's main or sub maximum is refused, and the spinner returns
                    // to framePosition.
                    if ("main".equals(tag) && integerFram > Integer.parseInt(cap.getMain().getMaxFrameRate())) {
                        ToastUtil.showToast(mActivity, getString(R.string.setting_currently_supported));
                        spFrame.setSelection(framePosition);
                        return;
                    } else if ("sub".equals(tag) && integerFram > Integer.parseInt(cap.getSub().getMaxFrameRate())) {
                        ToastUtil.showToast(mActivity, getString(R.string.setting_currently_supported));
                        spFrame.setSelection(framePosition);
                        return;
                    }
                }
                framePosition = position;
                // Appending "00" converts back to the stored form: picking 15 writes "1500".
                tmpConfig.FrameRate = frameList.get(position) + "00";

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 码率控制的下拉列表数据设置
     */
    private void initBitrateCtlSpinner() {
        // Sub and sec always use CBR. initSpinner hides their control row, so the type is forced
        // here and no listener is set.
        if (!"main".equals(tag)) {
            layoutQuality.setVisibility(View.GONE);
            layoutBitrate.setVisibility(View.VISIBLE);
            layoutBitrate_cus.setVisibility(View.VISIBLE);
            tmpConfig.BitrateType = bitrateCtlList.get(1);
            return;
        }
        // Any value other than "VBR" is treated as CBR at position 1.
        if (tmpConfig.BitrateType.equals(bitrateCtlList.get(0))) {
            bitrateCtlIndex = 0;
        } else {
            bitrateCtlIndex = 1;
        }
        // VBR shows the quality level; CBR shows the bitrate choice and the custom field.
        if (bitrateCtlIndex == 0) {
            layoutQuality.setVisibility(View.VISIBLE);
            layoutBitrate.setVisibility(View.GONE);
            layoutBitrate_cus.setVisibility(View.GONE);
        } else {
            layoutQuality.setVisibility(View.GONE);
            layoutBitrate.setVisibility(View.VISIBLE);
            layoutBitrate_cus.setVisibility(View.VISIBLE);
        }
        spBitrate_ctl.setSelection(bitrateCtlIndex);
        spBitrate_ctl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    layoutQuality.setVisibility(View.VISIBLE);
                    layoutBitrate.setVisibility(View.GONE);
                    layoutBitrate_cus.setVisibility(View.GONE);
                } else {
                    layoutQuality.setVisibility(View.GONE);
                    layoutBitrate.setVisibility(View.VISIBLE);
                    layoutBitrate_cus.setVisibility(View.VISIBLE);
                }
                tmpConfig.BitrateType = bitrateCtlList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 画质的下拉列表数据设置
     */
    private void initQualitySpinner() {
        // The values are distinct, so at most one position matches; with no match qualityIndex
        // stays at its earlier value, 0 after clearLists.
        for (int i = 0; i < qualityList.size(); i++) {
            if (tmpConfig.FixedQuality.equals(qualityList.get(i))) {
                qualityIndex = i;
            }
        }
        spQuality.setSelection(qualityIndex);
        spQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tmpConfig.FixedQuality = qualityList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 当前设置的比特率范围描述的下拉列表数据设置
     */
    private void initBitrateSpinnner() {
        // Range shown in the custom mode label, e.g. "128-12288(Kbps)" for main and
        // "64-2048(Kbps)" otherwise; it is held in a final array so the listener can read it.
        final String[] curBitrate = new String[2];

        if ("main".equals(tag)) {
            curBitrate[0] = bitrate_pre_main.get(0);
            curBitrate[1] = bitrate_pre_main.get(bitrate_pre_main.size() - 1);
        } else {
            curBitrate[0] = bitrate_pre_sub.get(0);
            curBitrate[1] = bitrate_pre_sub.get(bitrate_pre_sub.size() - 1);
        }

        // Starts in preset mode; initBitratePreSpinner, which runs after this, switches to
        // position 1 when the current bitrate is not a preset.
        spBitrate.setSelection(0);
        spBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows the preset list. Any other position shows the custom field,
                // prefilled with tmpConfig.Bitrate, and the allowed range.
                if (position == 0) {
                    tvKbps.setText("(Kbps)");
                    etBitrateCus.setVisibility(View.GONE);
                    rL_frag_dev_stream_bitrate_pre.setVisibility(View.VISIBLE);
                } else {
                    tvKbps.setText(curBitrate[0] + "-" + curBitrate[1] + "(Kbps)");
                    etBitrateCus.setVisibility(View.VISIBLE);
                    rL_frag_dev_stream_bitrate_pre.setVisibility(View.GONE);
                    etBitrateCus.setText(tmpConfig.Bitrate);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initBitratePreSpinner() {
        final List<String> curList;
        if ("main".equals(tag)) {
            curList = bitrate_pre_main;
        } else {
            curList = bitrate_pre_sub;
        }

        // A bitrate found among the presets selects it. Otherwise bitrateIndex becomes -1 as a
        // custom marker, and custom mode is shown with the value. Example: main "3000" is not a
        // preset, so the field shows 3000.
        if (curList.contains(tmpConfig.Bitrate)) {
            for (int i = 0; i < curList.size(); i++) {
                if (tmpConfig.Bitrate.equals(curList.get(i))) {
                    bitrateIndex = i;
                    break;
                }
            }
        } else {
            bitrateIndex = -1;
            spBitrate.setSelection(1);
            etBitrateCus.setText(tmpConfig.Bitrate);
        }
        spBitrate_pre.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, curList));
        // With the -1 marker the preset spinner stays on its default first position.
        if (bitrateIndex >= 0)
            spBitrate_pre.setSelection(bitrateIndex);
        spBitrate_pre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While the marker is -1, preset selections do not overwrite tmpConfig.Bitrate;
                // getBitrate resolves the value at apply time.
                if (bitrateIndex >= 0) {
                    tmpConfig.Bitrate = curList.get(position);
                    bitrateIndex = position;
                    etBitrateCus.setText(tmpConfig.Bitrate);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 检测自定义比特率是否在当前范围内，返回{值（越界为0）, 最小值, 最大值}
     */
    private int[] checkBitrateValue() {
        // Bounds are the first and last presets of the current stream's list.
        int min, max;
        if ("main".equals(tag)) {
            min = Integer.parseInt(bitrate_pre_main.get(0));
            max = Integer.parseInt(bitrate_pre_main.get(bitrate_pre_main.size() - 1));
        } else {
            min = Integer.parseInt(bitrate_pre_sub.get(0));
            max = Integer.parseInt(bitrate_pre_sub.get(bitrate_pre_sub.size() - 1));
        }

        // Example for sub: "100" gives {100, 64, 2048}. "4000" shows a toast and gives {0, 64,
        // 2048}. An empty field gives {64, 64, 2048}.
        if (etBitrateCus.getText().toString().length() > 0) {
            int etValue = Integer.parseInt(etBitrateCus.getText().toString());
            if (etValue >= min && etValue <= max) {
                return new int[]{etValue, min, max};
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.incorrect_custom_value));
                return new int[]{0, min, max};
            }
        }
        return new int[]{min, min, max};
    }

    /**
     * Only CBR needs a bitrate resolved; VBR leaves tmpConfig.Bitrate as it is and returns true.
     */
    private boolean getBitrate() {
        if ("CBR".equals(tmpConfig.BitrateType)) {
            // For an ArrayAdapter an item id equals its position, so id 1 is custom mode. A zero
            // result from the range check means out of range and aborts the apply.
            if (spBitrate.getSelectedItemId() == 1) {
                if (checkBitrateValue()[0] == 0)
                    return false;
                else
                    tmpConfig.Bitrate = String.valueOf(checkBitrateValue()[0]);
            } else {
                // With a custom value still marked (-1) but preset mode chosen, the preset shown
                // in the list is used.
                if (bitrateIndex < 0)
                    bitrateIndex = spBitrate_pre.getSelectedItemPosition();
                // The preset is read by bitrateIndex from the current stream's list; for example,
                // main index 3 gives "1024".
                if ("main".equals(tag))
                    tmpConfig.Bitrate = bitrate_pre_main.get(bitrateIndex);
                else
                    tmpConfig.Bitrate = bitrate_pre_sub.get(bitrateIndex);
            }
        }
        return true;
    }

    /**
     * 将修改后的值赋给tmpConfig并push
     */
    private void putValue() {
        // Marks the apply, so the receiver handles the ResponseStatus reply and a timeout does not
        // roll tag back.
        curOPT = OPT_APPLY;
        String type = "";
        // The stream number follows the tab: main 1, sub 2, sec 3.
        if ("main".equals(tag)) {
            type = "1";
        } else if ("sub".equals(tag)) {
            type = "2";
        } else if ("sec".equals(tag)) {
            type = "3";
        }
        if (!getBitrate()) {
            return;
        }
        // Example: channel 1, sub stream gives "/Streams/1/2". The command is the request line, an
        // empty line, then the XML built from tmpConfig.
        String path = PUT_CONFIG_XML + curChannel + "/" + type;
        String xml = PutXMLString.getStreamXml(tmpConfig);
        String cmd = "PUT " + path + "\r\n" + "\r\n" + xml;
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_CONFIG);
        exitDialog.show();
        handler.removeCallbacks(exitRuna);
        handler.postDelayed(exitRuna, 10000);
    }

    /**
     * 初始化下拉列表以及相关变量
     */
    private void clearLists() {
        // Run when a new stream config arrives, before tmpConfig is replaced, so spinner positions
        // start from 0 for the new data.
        resolutionList.clear();
        frameList.clear();
        codecStringList.clear();
        // Clears the custom bitrate field so a value from the previous stream is not shown.
        etBitrateCus.setText("");
        capIndex = 0;
        typeIndex = 0;
        typeCodecIndex = 0;
        resolutionIndex = 0;
        bitrateCtlIndex = 0;
        bitrateIndex = 0;
        qualityIndex = 0;
    }

    /**
     * 设置按钮颜色
     */
    private void resetButton() {
        // Paints the button for tag in the primary colour and the others in white; a tag outside
        // the three values changes nothing.
        if ("main".equals(tag)) {
            btnMain.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnSub.setBackgroundColor(getResources().getColor(R.color.white));
            btnSec.setBackgroundColor(getResources().getColor(R.color.white));

            btnMain.setTextColor(getResources().getColor(R.color.white));
            btnSub.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnSec.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if ("sub".equals(tag)) {
            btnSub.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnMain.setBackgroundColor(getResources().getColor(R.color.white));
            btnSec.setBackgroundColor(getResources().getColor(R.color.white));

            btnMain.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnSub.setTextColor(getResources().getColor(R.color.white));
            btnSec.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if ("sec".equals(tag)) {
            btnSec.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnSub.setBackgroundColor(getResources().getColor(R.color.white));
            btnMain.setBackgroundColor(getResources().getColor(R.color.white));

            btnMain.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnSub.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnSec.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; exitRuna is posted to it, and it receives TIME_OUT.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    // An unanswered stream fetch restores the previous tab highlight; an
                    // unanswered apply keeps the current tab.
                    if (curOPT != OPT_APPLY) {
                        tag = preTag;
                        resetButton();
                    }
            }
        }
    };

    /**
     * 广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for other devices are ignored by the deviceId check below.
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String httpxml = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    LogUtils.e("STREAM", httpxml);
                    String did = intent.getStringExtra("deviceId");
                    if (did != null && did.equals(dev.getDid())) {
                        // A reply that HttpUtils rejects closes the whole activity after a toast.
                        if (!HttpUtils.checkInvalid(httpxml)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String xml = HttpUtils.getResponseXML(httpxml);
                        String type = HttpUtils.getHttpXmlInfo(xml);
                        LogUtils.e("DeviceStream", xml);
                        // A reply with no recognizable type is dropped and leaves the dialog
                        // showing, so the timer can still report a timeout.
                        if (type == null)
                            return;
                        // ResponseStatus is acted on only during an apply. The dialog and timer
                        // are cleared, and a "/Streams/" request URL with status code "0" counts
                        // as success.
                        if ((OPT_APPLY == curOPT) && type.contains("ResponseStatus")) {
                            RESPONSESTATUS status = XmlUtils.parseResponse(xml);
                            exitDialog.dismiss();
                            handler.removeCallbacks(exitRuna);
                            if (status.requestURL.contains(PUT_CONFIG_XML)) {
                                if ("0".equals(status.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            }
                        }
                        // The reply type picks the next step of the chain: config, then
                        // capability, then device capability for multi-channel devices. The
                        // branches are checked in that order.
                        if (type.contains(GET_CONFIG_XML)) {
                            // Positions are reset before the new config is parsed.
                            clearLists();
                            getConfig = true;
                            tmpConfig = XmlUtils.parseSTREAMSConfig(xml);
                            if (tmpConfig == null) {
                                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                mActivity.finish();
                                return;
                            }
                            // mConfig now refers to the same object as tmpConfig.
                            mConfig = tmpConfig;

                            // The capability request goes out with an empty tag. The dialog stays
                            // up, so the timer from the first request covers this step too.
                            String cap_cmd = "GET /Streams/" + curChannel + "/CapabilityV2";
                            DevicesManage.getInstance().cmd902(dev.getDid(), cap_cmd, "");
                        } else if (type.contains(GET_CAP_XML)) {
                            getCap = true;
                            STREAMS streams = XmlUtils.parseSTREAMS(xml);
                            if (streams == null) {
                                ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                                mActivity.finish();
                                return;
                            }
                            dateList = streams.capList;
                            codecList = streams.codecList;
                            // Multi-channel devices need the per-channel limits in cap before the
                            // spinners are built. Single-channel devices build them now and leave
                            // cap as it was.
                            if (dev.getChannelSize() > 1) {
                                String cap_cmd = GET_DEVICE_CAP;
                                cap_cmd += curChannel;
                                DevicesManage.getInstance().cmd902(dev.getDid(), cap_cmd, "");
                            } else {
                                exitDialog.dismiss();
                                initButton();
                                initSpinner();
                            }
                        } else if (type.contains(GET_DEVCAP_XML)) {
                            // Only the <Decode> element, from its opening tag to the end of its
                            // closing tag, is converted. Without it, cap is left unchanged and the
                            // spinners are still built.
                            if (xml.contains("<Decode>")) {
                                String xmlString = xml.substring(xml.indexOf("<Decode>"), xml.indexOf("</Decode>") + "</Decode>".length());
                                cap = ModelConverter.convertXml(xmlString, ChannelDeviceCap.class);
                            }
                            exitDialog.dismiss();
                            initButton();
                            initSpinner();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here means a pending timer finds no dialog showing and posts no timeout while
        // the page is paused.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    private Runnable exitRuna = new Runnable() {
        @Override
        public void run() {
            // The dialog being visible is the only sign that a request is still unanswered.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending timer and any queued TIME_OUT, so nothing touches the views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (receiver != null) {
            // Undoes the registration that regFilter made on the activity.
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * 设置当前通道，并从设备中获取码流参数
     *
     * @param index 选中的通道索引
     */
    @Override
    public void callback(int index) {
        // index is 0-based and the channel text is index + 1; choosing the channel already shown
        // sends nothing. A change resets to the main stream and requests stream 1 for the new
        // channel.
        if (!curChannel.equals(index + 1 + "")) {
            curChannel = index + 1 + "";
            getCap = false;
            getConfig = false;
            tag = "main";
            preTag = tag;
            curOPT = OPT_MAIN;
            String cmd = "";
            // tag was just set to "main", so only the first case runs and stream 1 is requested.
            switch (tag) {
                case "main":
                    cmd = "GET /Streams/" + curChannel + "/1";
                    break;
                case "sub":
                    cmd = "GET /Streams/" + curChannel + "/2";
                    break;
                case "sec":
                    cmd = "GET /Streams/" + curChannel + "/3";
                    break;
            }

            // Sent with an empty tag, unlike the GET_CONFIG tag used by initData and the stream
            // buttons; the receiver dispatches on the reply type.
            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");
            exitDialog.show();
            handler.removeCallbacks(exitRuna);
            handler.postDelayed(exitRuna, 10000);
        }
    }

    /**
     * The no-argument callback does nothing here.
     */
    @Override
    public void callback() {

    }
}
