/*
 * Shows and edits the IR-cut and night-light settings of one device channel. On start it registers
 * a broadcast receiver and asks the device for its capabilities, IR-cut filter settings and motion
 * settings, keeping a progress dialog up until they arrive. Each reply comes back as an HTTP-style
 * text in a broadcast; the receiver parses it into mDeviceCap, mLightCap, ircut or move and then
 * calls initViewsByData. That method builds the screen only once every needed piece is present.
 * Spinner, seek bar and switch listeners then write the user's choices straight into the shared
 * ircut and move objects. Saving sends the IR-cut XML first and sends the motion XML only after
 * the device reports status 0 for it, while a delayed runnable turns a dialog still showing after
 * the wait into a timeout toast.
 */
package com.velleno.rasa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.cmd.CmdImages;
import com.velleno.rasa.cmd.CmdPictures;
import com.velleno.rasa.cmd.CmdSystem;
import com.velleno.rasa.dialog.SelectTimeDialog;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.LightCapBean;
import com.velleno.rasa.model.converter.ModelConverter;
import com.velleno.rasa.model.devicecap.DeviceCapManager;
import com.velleno.rasa.model.devicecap.DeviceCapUtils;
import com.velleno.rasa.model.xmlconfig.DEVICE_CAP;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.TimeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.UIUtils;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.utils.device.IrcutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered with the hosting DeviceConfigActivity as its save listener: the activity's save
 * action and this fragment's own apply button both end in callback(), which validates and sends
 * the edited ircut object.
 */
public class DeviceIRCutFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
	/**
	 * Message code handled by handler; it is sent only by runnable, and only while exitDialog is
	 * still showing.
	 */
	protected static final int TIME_OUT = 0;
	protected static final int SET_IRCUT_PREPARE = 1;
	/**
	 * Device-side values for the four sub-modes of normal infrared night mode. ircutModeArray
	 * lists them in the same order as the labels in the dev_ircut_mode string array, so the two
	 * are matched by index.
	 */
	public static final String NORMAL_PASSIVE = "passivity";
	public static final String NORMAL_ACTIVE = "initiative";
	public static final String NORMAL_DAY = "day";
	public static final String NORMAL_NIGHT = "night";
	public static final String NORMAL_TIME = "time";
    /**
     * Night-mode values stored in ircut.Mode and collected in nightCapList. Listeners and
     * getPutData compare them with equalsIgnoreCase, so the device's letter case does not matter.
     */
    public static final String MODE_NORMAL_INFRARED = "normal_infrared";
    public static final String MODE_NORMAL_WHITE = "normal white";
	public static final String MODE_COLOR = "color";
	public static final String MODE_INTELLIGENT = "intelligent";
	public static final String MODE_VAR_INFRARED = "variableinfraredlight";
	public static final String MODE_VAR_WHITE = "variablewhitelight";
	/**
	 * Values written to ircut.ImageMode, in the same order as the labels built in initImageMode.
	 */
	protected static final String IMAGE_MODE_NORMAL = "normal";
	protected static final String IMAGE_MODE_FACE = "facenoexposure";
	protected static final String IMAGE_MODE_LICENCEPLATE = "licenseplate";
    /**
     * Auto and custom are shared by the color, variable infrared and variable white work-mode
     * spinners; threshold and timing are the two variable white control methods.
     */
    protected static final String WORK_MODE_AUTO = "auto";
    protected static final String WORK_MODE_CUSTOM = "custom";
    protected static final String WORK_MODE_THRESHOLD = "threshold";
    protected static final String WORK_MODE_TIMING = "timing";
	protected static final String RESULT_OK = "ok";
	/**
	 * The two values the reverse switch writes into ircut.IrCutReverse. initIrCutReverse also
	 * accepts "true" from the device and rewrites it to REVERSE_OPEN.
	 */
	protected static final String REVERSE_OPEN = "reverse";
	protected static final String REVERSE_CLOSE = "positive";
	protected static final String OLD_IRCUT_MODE_UNSUPPORT = "unsupport";
	/**
	 * Maximum of the switch-time seek bar. With the +3 offset applied in its listener, the stored
	 * range is 3..15 seconds.
	 */
	protected static final int NORMAL_SWITCH_MAX = 12;
	/**
	 * Device values in the same order as the dev_ircut_color_work_mode labels. The two
	 * variable-light work-mode spinners also reuse this array as their value list.
	 */
	protected String[] colorWorkModeArray = { WORK_MODE_AUTO, WORK_MODE_CUSTOM };
    protected String[] varWhiteWorkModeArray = {WORK_MODE_AUTO, WORK_MODE_CUSTOM};
    /**
     * Device values in the same order as the dev_ircut_var_white_control_method labels, used by
     * initVarWhiteControlMethod.
     */
    protected String[] varWhiteControlMethodArray = {WORK_MODE_THRESHOLD, WORK_MODE_TIMING};

    /**
     * Index 0..3 of this array must line up with entries 0..3 of the dev_ircut_mode string array,
     * because initIrCutMode copies labels and values by the same index.
     */
    protected String[] ircutModeArray = { NORMAL_PASSIVE, NORMAL_ACTIVE, NORMAL_DAY, NORMAL_NIGHT };
	protected String[] intelliModeArray = { "lowest", "lower", "low", "middle", "high", "highest" };
	/**
	 * Filled in initData in the same order as the dev_ircut_mode_old labels; the old-mode spinner
	 * stores its pick in curOldMode.
	 */
	protected String[] oldModeArray;
	/**
	 * Looked up from FList by position in initData. Its did is sent with every command and used to
	 * filter incoming broadcasts.
	 */
	protected DeviceInfo dev;
	/**
	 * Fetched only when mDeviceCap.LightCapability is set. initViewsByData waits for it in that
	 * case, and it is merged into mDeviceCap on arrival.
	 */
	protected LightCapBean mLightCap;
	/**
	 * Motion settings; only the sensitivity is edited here. The object is sent back after the
	 * IR-cut save succeeds.
	 */
	protected MOVE move;
	/**
	 * Working copy of the IR-cut settings. Every listener mutates it and callback serializes it,
	 * so it must stay non-null from the first reply to the save.
	 */
	protected IRCUT ircut;
	protected Activity activity;
	/**
	 * Index into FList. setPosition must be called before initData runs, or the wrong device is
	 * loaded.
	 */
	protected int position;
	protected TextView tvIntelliDelayTime;
	protected EditText etIntelliDelay;
	protected TextView tvNormalSharp;
	protected TextView tvNormalSwitch;
	protected TextView tvNormalWhiteLightOnThreshold;
	protected TextView tvNormalWhiteLightOffThreshold;
	protected TextView tvVarInfraredBrightness;
	protected TextView tvVariableWorkMode;
	protected TextView tvVarWhiteBrightness;
	protected TextView tvVarWhiteLightOnThreshold;
	protected TextView tvVarWhiteLightOffThreshold;
	protected SeekBar sbNormalSharp;
	protected SeekBar sbNormalSwitch;
	protected SeekBar sbVarInfraredBrightness;
	protected SeekBar sbVarWhiteBrightness;
	protected SeekBar sbVarWhiteLightOnThreshold;
	protected SeekBar sbVarWhiteLightOffThreshold;
	protected TextView tvThreshold;
	protected SeekBar sbThreshold;
	protected Switch sbIrcutReverse;
	protected Switch sbIrcutLed;
	protected RelativeLayout rl_ircut_normal_old_mode;
	protected RelativeLayout rl_ircut_normal_mode;
	protected Spinner spNightMode;
	protected Spinner spColorWorkMode;
	protected Spinner spVariableWorkMode;
	protected Spinner spVarWhiteControlMethod;
    protected Spinner spIntelliSharp;
	protected Spinner spIrcutMode;
	protected Spinner spImageMode;
	protected Spinner spOldNormalMode;
	protected Button frag_dev_email_apply;
	protected TextView tvStartTime;
	protected TextView tvEndTime;
	protected TextView tvCustomStartTime;
	protected TextView tvCustomStopTime;
	protected View llIrCutSensitive;
	protected View layoutSB;
	protected View llIrCutTime;
	protected View llNormal;
	protected View llImageMode;
	protected View llIntelliSensitive;
	protected View llIntelliDelay;
	protected View llThreshold;
	protected View llIrcutLed;
	protected View llIntelligent;
	protected View llColorWorkMode;
	protected View llCustomTime;
	protected View llVariableWorkMode;
	protected View llSwitchTime;
	protected View llReverse;
	protected View llNormalWhiteLightOnThreshold;
	protected View llNormalWhiteLightOffThreshold;
	protected View llVarInfraredBrightness;
	protected View llVarWhitedBrightness;
    protected View llVarWhiteThresholdLightOn;
    protected View llVarWhiteThresholdLightOff;
    protected View llVarWhiteControlMethod;
    protected View llVarWhiteThresholdMode;
    protected View llVarWhiteTimingMode;
    protected View llVarWhiteTimeStart;
    protected View llVarWhiteTimeStop;
    protected SeekBar sbNormalWhiteLightOnThreshold;
	protected SeekBar sbNormalWhiteLightOffThreshold;
	/**
	 * Normal-mode timing window, shown on tvStartTime/tvEndTime. initIrCutMode overwrites both
	 * from ircut, and getPutData writes them back into ircut on every save, whatever mode is
	 * chosen.
	 */
	protected String startTime = "00:00:00";// 开始时间
	protected String endTime = "00:00:00";// 结束时间
	/**
	 * Hour and minute parts, filled only by splidTime.
	 */
	protected int startH;
	protected int startM;
	protected int endH;
	protected int endM;
	/**
	 * Capability set for this device and channel. When it is still null, sendCmd requests it. On
	 * arrival it is cached in DeviceCapManager under the device id and curChannel.
	 */
	protected DEVICE_CAP mDeviceCap;
	/**
	 * Device values in the same order as the items of the spIrcutMode adapter; rebuilt each time
	 * initIrCutMode runs.
	 */
	protected List<String> irCutModeList; // IrCut模式列表
	protected String curPutTag = "";
	protected String curOldMode = "";
	/**
	 * Substring searched for in the reply's XML info to recognise an IR-cut settings reply.
	 */
	protected static final String GET_IRCUT_XML = "IrCutFillter";
	/**
	 * Request line the receiver re-sends through cmd902 to re-read the IR-cut settings after a
	 * device-capability PUT is acknowledged.
	 */
	protected static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
	protected static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
	/**
	 * The three *_XML path fragments are matched against RESPONSESTATUS.requestURL to tell which
	 * PUT a status reply acknowledges.
	 */
	protected static final String PUT_IRCUT_XML = "/IrCutFilter";
	protected static final String PUT_INTELLI_xml = "/Motion";
	protected static final String PUT_INTELLI = "PUT /Pictures/1/Motion";
	protected static final String GET_INTELLI_XML = "Motion";
	protected static final String GET_INTELLI = "GET /Pictures/1/Motion";
	protected static final String GET_DEVCAP = "GET /System/DeviceCap";
	protected static final String PUT_DEVCAP_XML = "/System/DeviceCap";
	/**
	 * This substring is tested before any other, so any reply whose XML info contains it is
	 * handled as a capability reply.
	 */
	protected static final String GET_DEVCAP_XML = "Device";
	/**
	 * Dismisses the progress dialog and shows a timeout toast when TIME_OUT arrives, but only if
	 * the dialog is still up, so a reply that arrived in time leaves no toast.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TIME_OUT:
					// exitDialog is created in initData before the timeout is first posted, so it
					// is not null here.
					if (exitDialog.isShowing()) {
						exitDialog.dismiss();
						ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Device values in the same order as the labels of the spNightMode adapter; showNightMode
	 * rebuilds both together.
	 */
	protected ArrayList<String> nightCapList;
	/**
	 * Device sensitivity values in the same order as the items of spIntelliSharp.
	 */
	protected List<String> mSensitiveList = new ArrayList<>();
	protected int curChannel = 1;
	/**
	 * Progress dialog shown while commands are pending. It closes on complete data, on a failed or
	 * completed save, on timeout, or in onDestroy.
	 */
	protected Dialog exitDialog;
	protected List<String> mImageModeList = new ArrayList<>();

	/**
	 * A single seek bar, sbThreshold, serves four night modes. Its listener stores the progress in
	 * the field for the current ircut.Mode, and getPutData copies only that mode's value into
	 * ircut. For example, moving the bar to 40 in color mode sets mColorNightThreshold to 40 and
	 * leaves the intelligent value unchanged.
	 */
	protected int mColorNightThreshold;
	protected int mIntelliThreshold;
	protected int mVarInfraredThreshold;
	protected int mVarWhiteThreshold;

	/**
	 * Default delay range in seconds for intelligent mode; initIntelliDelay replaces both limits
	 * with the device's limits when LightCapability is set.
	 */
	protected int mIntelliDelayMin = 3;
	protected int mIntelliDelayMax = 600;

    /**
     * Posted 12 seconds after initData and 10 seconds after each save. It turns into a TIME_OUT
     * message only if the dialog is still showing when it runs.
     */
    protected Runnable runnable = new Runnable() {

        @Override
        public void run() {

            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

	/**
	 * Handles every reply delivered on the GET_SET_CONFIG_BY_HTTP action: capability, light
	 * capability, IR-cut, motion and PUT status replies all pass through here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
					String http = intent.getStringExtra("http");
					String did = intent.getStringExtra("deviceId");
					// All replies share this action, so those whose deviceId is missing or differs
					// from dev's id are skipped.
					if(did==null||!did.equals(dev.getDid()))break;
					// When HttpUtils.checkInvalid returns false, the dialog closes, an unsupported
					// toast appears and the hosting activity finishes, so no later branch runs.
					if(!HttpUtils.checkInvalid(http)){
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));

                        mActivity.finish();
                        break;
                    }
					// The XML body is unwrapped first, then its info is read. A reply with no info
					// is dropped without touching the dialog.
					http = HttpUtils.getResponseXML(http);
					String httpXmlInfo = HttpUtils.getHttpXmlInfo(http);
					LogUtils.e("dev_", "ircut:" + http);
					if (httpXmlInfo == null) break;
					// The checks use contains, and the first match wins: capability, then
					// "Channel" for light capability, then IR-cut, then motion, then status.
					if (httpXmlInfo.contains(GET_DEVCAP_XML)) {
						mDeviceCap = DeviceCapUtils.getDeviceCap(http);
						DeviceCapManager.getInstance().put(did, curChannel, mDeviceCap);
						// With LightCapability the screen also needs the light capability. This
						// branch does not build the views; they are built when that reply arrives.
						// Multi-channel devices send curChannel with the request.
						if(mDeviceCap.LightCapability){
							if (dev.getChannelSize() > 1)
								CmdSystem.getLightCap(dev.getDid(), curChannel, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
							else
								CmdSystem.getLightCap(dev.getDid(), "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
						}else{
							initViewsByData();
						}

					} else if (httpXmlInfo.contains("Channel")){
						// The light capability is folded into mDeviceCap, so later code reads a
						// single capability object.
						mLightCap = ModelConverter.convertXml(http, LightCapBean.class);
						mDeviceCap = DeviceCapUtils.convertToDeviceCap(mDeviceCap, mLightCap);
						initViewsByData();
					} else if (httpXmlInfo.contains(GET_IRCUT_XML)) {
						ircut = ModelConverter.convertXml(http, IRCUT.class);
						initViewsByData();
					} else if (httpXmlInfo.contains(GET_INTELLI_XML)) {
						move = XmlUtils.parseMove(http);
						initViewsByData();
					} else if (httpXmlInfo.contains("ResponseStatus")) {
						// For an IR-cut PUT, status "0" chains the motion PUT and leaves the
						// dialog up, so a motion acknowledgement or the timeout closes it. Any
						// other status ends the save with a failure toast.
						RESPONSESTATUS response = XmlUtils.parseResponse(http);
						if (response.requestURL.contains(PUT_IRCUT_XML)) {
							if ("0".equals(response.statusCode)) {
								CmdPictures.putMotion(dev.getDid(), curChannel, IrcutUtils.getMoveXML(move), "ResponseStatus");
							} else {
								exitDialog.dismiss();
								ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
							}
						} else if (response.requestURL.contains(PUT_INTELLI_xml)){
							// A motion acknowledgement ends the save flow, whatever its status.
							exitDialog.dismiss();
							if("0".equals(response.statusCode)){
								ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
							}else{
								ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
							}
						}else if(response.requestURL.contains(PUT_DEVCAP_XML)){
                            // After a device-capability PUT is acknowledged, the IR-cut settings
                            // are read again; their reply rebuilds the screen through
                            // initViewsByData.
                            DevicesManage.getInstance().cmd902(dev.getDid(), GET_IRCUT, GET_IRCUT);
                        }
                    }
					break;
				default:
					break;
            }
        }

    };

    /**
     * Capabilities are requested only when none are held yet, while IR-cut and motion are always
     * requested. The replies may arrive in any order, because initViewsByData waits until all of
     * them are in.
     */
    protected void sendCmd() {
        if (mDeviceCap == null) {
            if (dev.getChannelSize() > 1) {
                CmdSystem.getDeviceCap(dev.getDid(), curChannel, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
            } else {
                CmdSystem.getDeviceCap(dev.getDid(), "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
            }
        }
        // Unlike the capability request, these two always pass curChannel, on single-channel
        // devices too.
        CmdImages.getIrcutFilter(dev.getDid(), curChannel, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        CmdPictures.getMotion(dev.getDid(), curChannel, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds every widget; listeners and values are attached later in
        // initData and in the init* methods that run once data arrives.
        View ircut_main = inflater.inflate(R.layout.fragment_dev_ircut_new, container, false);
        llNormal = ircut_main.findViewById(R.id.ircut_normal_layout);
        llImageMode = ircut_main.findViewById(R.id.ircut_image_mode_layout);
        llIntelliSensitive = ircut_main.findViewById(R.id.ircut_intelli_sensitive_layout);
        llIntelliDelay = ircut_main.findViewById(R.id.ircut_intelli_delay_layout);
        llThreshold = ircut_main.findViewById(R.id.ircut_threshold_layout);
        llIrcutLed = ircut_main.findViewById(R.id.ircut_led_layout);
        llIntelligent = ircut_main.findViewById(R.id.ircut_intelli_layout);
        llIrCutTime = ircut_main.findViewById(R.id.frag_dev_ircut_time);
        layoutSB = ircut_main.findViewById(R.id.ircut_normal_sb_layout);
        llIrCutSensitive = ircut_main.findViewById(R.id.ircut_sensitive_layout);
        llSwitchTime = ircut_main.findViewById(R.id.ircut_switch_time_layout);
        llReverse = ircut_main.findViewById(R.id.ircut_reverse_layout);
        spNightMode = (Spinner) ircut_main.findViewById(R.id.ircut_night_mode);
        spImageMode = (Spinner) ircut_main.findViewById(R.id.ircut_image_model);
        spIrcutMode = (Spinner) ircut_main.findViewById(R.id.ircut_mode);
        spIntelliSharp = (Spinner) ircut_main.findViewById(R.id.ircut_intelli_sharp);
        spOldNormalMode = (Spinner) ircut_main.findViewById(R.id.ircut_normal_old_mode);
        sbNormalSharp = (SeekBar) ircut_main.findViewById(R.id.ircut_normal_sharp_sb);
        sbNormalSwitch = (SeekBar) ircut_main.findViewById(R.id.ircut_normal_switch_sb);
        sbThreshold = (SeekBar) ircut_main.findViewById(R.id.ircut_threshold_seek_bar);
        etIntelliDelay = (EditText) ircut_main.findViewById(R.id.ircut_intelli_et);
        tvIntelliDelayTime = (TextView) ircut_main.findViewById(R.id.ircut_intelli_delay_time_text);
        tvNormalSharp = (TextView) ircut_main.findViewById(R.id.ircut_normal_sharp_tv);
        tvNormalSwitch = (TextView) ircut_main.findViewById(R.id.ircut_normal_switch_tv);
        tvStartTime = (TextView) ircut_main.findViewById(R.id.frag_dev_ircut_time_start);
        tvEndTime = (TextView) ircut_main.findViewById(R.id.frag_dev_ircut_time_end);
        tvThreshold = (TextView) ircut_main.findViewById(R.id.ircut_threshold_value);
        sbIrcutReverse = (Switch) ircut_main.findViewById(R.id.sb_ircut_reverse);
        sbIrcutLed = (Switch) ircut_main.findViewById(R.id.sb_ircut_led);
        // Apply button; onClick routes it to callback().
        frag_dev_email_apply = (Button) ircut_main.findViewById(R.id.frag_dev_email_apply);

		// 新版本夜晚模式控件
		llNormalWhiteLightOnThreshold = ircut_main.findViewById(R.id.normal_white_light_on_threshold_layout);
		sbNormalWhiteLightOnThreshold = (SeekBar) ircut_main.findViewById(R.id.normal_white_light_on_threshold_seek_bar);
		tvNormalWhiteLightOnThreshold = (TextView) ircut_main.findViewById(R.id.normal_white_light_on_threshold);

		llNormalWhiteLightOffThreshold = ircut_main.findViewById(R.id.normal_white_light_off_threshold_layout);
		sbNormalWhiteLightOffThreshold = (SeekBar) ircut_main.findViewById(R.id.normal_white_light_off_threshold_seek_bar);
		tvNormalWhiteLightOffThreshold = (TextView) ircut_main.findViewById(R.id.normal_white_light_off_threshold);

		llColorWorkMode = ircut_main.findViewById(R.id.color_work_mode_layout);
		spColorWorkMode = (Spinner) ircut_main.findViewById(R.id.color_work_mode_spinner);
		llCustomTime = ircut_main.findViewById(R.id.color_custom_mode_time_layout);
		tvCustomStartTime = (TextView) ircut_main.findViewById(R.id.color_custom_mode_start_time);
		tvCustomStopTime = (TextView) ircut_main.findViewById(R.id.color_custom_mode_stop_time);


		llVariableWorkMode = ircut_main.findViewById(R.id.variable_work_mode_layout);
		spVariableWorkMode = (Spinner) ircut_main.findViewById(R.id.variable_work_mode_spinner);
		llVarInfraredBrightness = ircut_main.findViewById(R.id.var_infrared_brightness_layout);
		sbVarInfraredBrightness = (SeekBar) ircut_main.findViewById(R.id.var_infrared_brightness_seek_bar);
		tvVarInfraredBrightness = (TextView) ircut_main.findViewById(R.id.var_infrared_brightness);
		tvVariableWorkMode = (TextView) ircut_main.findViewById(R.id.variable_work_mode);
		llVarWhitedBrightness = ircut_main.findViewById(R.id.var_white_brightness_layout);
		sbVarWhiteBrightness = (SeekBar) ircut_main.findViewById(R.id.var_white_brightness_seek_bar);
		tvVarWhiteBrightness = (TextView) ircut_main.findViewById(R.id.var_white_brightness);

        llVarWhiteControlMethod = ircut_main.findViewById(R.id.var_white_control_method_layout);
        spVarWhiteControlMethod = (Spinner) ircut_main.findViewById(R.id.var_white_control_method_spinner);
        llVarWhiteThresholdMode = ircut_main.findViewById(R.id.var_white_threshold_mode_layout);
        llVarWhiteThresholdLightOn = ircut_main.findViewById(R.id.var_white_threshold_light_on_layout);
        llVarWhiteThresholdLightOff = ircut_main.findViewById(R.id.var_white_threshold_light_off_layout);
        sbVarWhiteLightOnThreshold = (SeekBar) ircut_main.findViewById(R.id.var_white_light_on_threshold_seek_bar);
        tvVarWhiteLightOnThreshold = (TextView) ircut_main.findViewById(R.id.var_white_light_on_threshold);
        sbVarWhiteLightOffThreshold = (SeekBar) ircut_main.findViewById(R.id.var_white_light_off_threshold_seek_bar);
        tvVarWhiteLightOffThreshold = (TextView) ircut_main.findViewById(R.id.var_white_light_off_threshold);
        llVarWhiteTimingMode = ircut_main.findViewById(R.id.var_white_timing_mode_layout);
        llVarWhiteTimeStart = ircut_main.findViewById(R.id.var_white_time_start_layout);
        llVarWhiteTimeStop = ircut_main.findViewById(R.id.var_white_time_stop_layout);
        // The two var-white time labels are declared further down, next to initVarWhiteTimeMode,
        // but are bound here with the rest.
        tvVarWhiteStartTime = (TextView) ircut_main.findViewById(R.id.var_white_start_time);
        tvVarWhiteStopTime = (TextView) ircut_main.findViewById(R.id.var_white_stop_time);
        return ircut_main;
    }

    @Override
    protected void initData() {
        // dev must be resolved before regFilter and sendCmd, because the receiver and the commands
        // both read its id.
        activity = mActivity;
        dev = FList.getInstance().get(position);
        regFilter();
        sendCmd();

        // Index 3 is NORMAL_TIME, the only old mode that shows the time range.
        oldModeArray = new String[]{WORK_MODE_AUTO, NORMAL_DAY, NORMAL_NIGHT, NORMAL_TIME};
        spOldNormalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                curOldMode = oldModeArray[arg2];
                if (3 == arg2) {
                    llIrCutTime.setVisibility(View.VISIBLE);
                    tvStartTime.setText(startTime);
                    tvEndTime.setText(endTime);
                } else {
                    llIrCutTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        frag_dev_email_apply.setOnClickListener(this);


		tvStartTime.setText(startTime);
		tvEndTime.setText(endTime);
        // The dialog is created once and reused for later saves.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        // The dialog stays up until initViewsByData passes its gate, an error reply arrives, or
        // the 12-second timeout fires.
        exitDialog.show();
        handler.postDelayed(runnable, 12000);
        spOldNormalMode.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_ircut_mode_old)));
    }

	/**
	 * Handles the two normal-mode time labels and the apply button; other views reach here only if
	 * registered elsewhere and fall through to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.frag_dev_ircut_time_start:
				// The picker opens at the current value. Its callback closes itself and stores the
				// chosen string both in the field and on the label, so getPutData later sends it.
				final SelectTimeDialog selectTimeDialog = new SelectTimeDialog(getActivity(), startTime);
				selectTimeDialog.setCallback(new SelectTimeDialog.OnSelectTimeDialogCallback() {
					@Override
					public void onTimeCallback(String time) {
						selectTimeDialog.dismiss();
						startTime = time;
						tvStartTime.setText(startTime);
					}
				});
				selectTimeDialog.show();
				break;
			case R.id.frag_dev_ircut_time_end:
				final SelectTimeDialog endTimeDialog = new SelectTimeDialog(getActivity(), endTime);
				endTimeDialog.setCallback(new SelectTimeDialog.OnSelectTimeDialogCallback() {
					@Override
					public void onTimeCallback(String time) {
						endTimeDialog.dismiss();
						endTime = time;
						tvEndTime.setText(endTime);
					}
				});
				endTimeDialog.show();
				break;
			case R.id.frag_dev_email_apply:
				callback();
				break;
			default:
				break;
		}
	}

    /**
     * Called after every reply. It returns until mDeviceCap, ircut and move are all present, plus
     * mLightCap when LightCapability is set. Any later reply, such as the IR-cut re-read after
     * cmd902, rebuilds every section again from the new data.
     */
    private void initViewsByData() {
        if (mDeviceCap == null || ircut == null || move == null) {
            return;
        }
        if(mDeviceCap.LightCapability&&mLightCap==null) return;
        // All data is present here, so the loading dialog can close before the sections are built.
        exitDialog.dismiss();

        initNightMode();
        initImageMode();
        initIrCutReverse();
        initIrCutLed();
        // initThreshold copies the four per-mode thresholds from ircut into the m* fields that
        // getPutData writes back.
        initThreshold();
    }

    /**
     * Rebuilds the night-mode list, then installs a listener. On each selection the listener hides
     * every mode panel and shows only the one for the chosen mode, and for every mode except
     * normal infrared it also sets up that mode's controls.
     */
    protected void initNightMode() {
        nightCapList = new ArrayList<>();
        showNightMode();
        spNightMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                ((TextView) arg1).setGravity(Gravity.CENTER);
                String capMode;
                llNormal.setVisibility(View.GONE);
                llNormalWhiteLightOnThreshold.setVisibility(View.GONE);
                llNormalWhiteLightOffThreshold.setVisibility(View.GONE);
                llIntelligent.setVisibility(View.GONE);
                llThreshold.setVisibility(View.GONE);
                llColorWorkMode.setVisibility(View.GONE);
                llVariableWorkMode.setVisibility(View.GONE);
                // When normal infrared is offered it is always at index 0, because showNightMode
                // adds it first. Picking it opens the normal sub-mode panel instead of storing
                // MODE_NORMAL_INFRARED.
                if (showNormalNight && pos == 0) {
                    llNormal.setVisibility(View.VISIBLE);
                    initIrCutMode();
                } else {
                    capMode = nightCapList.get(pos);
                    // ircut.Mode is set first, so the shared threshold listener and getPutData act
                    // on the newly chosen mode.
                    if (ircut != null) ircut.Mode = capMode;
                    if (MODE_NORMAL_WHITE.equalsIgnoreCase(capMode)) {
                        // Each light-on or light-off row follows its own capability flag.
                        UIUtils.setVisibility(llNormalWhiteLightOnThreshold, mDeviceCap.NormalWhiteOpenLight);
                        UIUtils.setVisibility(llNormalWhiteLightOffThreshold, mDeviceCap.NormalWhiteCloseLight);
                        initNormalWhiteThreshold();
                    } else if (MODE_COLOR.equalsIgnoreCase(capMode)) {
						llColorWorkMode.setVisibility(mDeviceCap.WarmLight ? View.VISIBLE : View.GONE);
                        initColorWorkMode();
                    } else if (MODE_INTELLIGENT.equalsIgnoreCase(capMode)) {
                        llIntelligent.setVisibility(View.VISIBLE);
                        initIntelligent();
                    } else if (MODE_VAR_INFRARED.equalsIgnoreCase(capMode)) {
						llVariableWorkMode.setVisibility(mDeviceCap.VarInfrared.WorkMode ? View.VISIBLE : View.GONE);
						initVarInfraredWorkMode();
                        llThreshold.setVisibility(View.VISIBLE);
                        // Without light capability, thresholds below 1 are raised to 1, the same
                        // minimum the threshold listener applies: a stored 0 shows as 1 and is
                        // sent as 1.
                        if (!mDeviceCap.LightCapability && ircut.VariableInfraredThreshold <= 1)
                            ircut.VariableInfraredThreshold = 1;
                        sbThreshold.setProgress(ircut.VariableInfraredThreshold);
                        // With light capability, Auto keeps the threshold row shown; otherwise
                        // Manual ties it to ManualThreshold. With neither flag, the row stays
                        // visible from the earlier call.
                        if (mDeviceCap.LightCapability) {
                            if (mDeviceCap.VarInfrared.Auto) {
                                llThreshold.setVisibility(View.VISIBLE);
                            }else if(mDeviceCap.VarInfrared.Manual){
                                UIUtils.setVisibility(llThreshold, mDeviceCap.VarInfrared.ManualThreshold);
                            }
                        }
					} else if (MODE_VAR_WHITE.equalsIgnoreCase(capMode)) {
						llVariableWorkMode.setVisibility(mDeviceCap.VarWhite.ControlMode ? View.VISIBLE : View.GONE);
						initVarWhiteControlMode();
						llThreshold.setVisibility(View.VISIBLE);
						if (!mDeviceCap.LightCapability && ircut.VariableWhiteThreshold <= 1) ircut.VariableWhiteThreshold = 1;
						sbThreshold.setProgress(ircut.VariableWhiteThreshold);
                        // With light capability, custom control mode hides the threshold, as the
                        // control-mode spinner does.
                        if (mDeviceCap.LightCapability) {
                            resetVarWhiteThreshold();
                        }
					}
				}
			}

			@Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Hides the shared threshold row when variable white is in custom control mode; protected so
     * subclasses can change this.
     */
    protected void resetVarWhiteThreshold() {
        if(TextUtils.equals(ircut.VarWhiteControlMode, WORK_MODE_CUSTOM)){
            llThreshold.setVisibility(View.GONE);
        }
    }

    /**
     * The threshold row shows only when the device supports an intelligent-night threshold. With
     * light capability, the sensitivity and delay rows also follow their capability flags; without
     * it they keep their layout state.
     */
    private void initIntelligent() {
        if (mDeviceCap.IntelligentNightThreshold) {
            llThreshold.setVisibility(View.VISIBLE);
            if (!mDeviceCap.LightCapability && ircut.IntelligentThreshold <= 1) ircut.IntelligentThreshold = 1;
            sbThreshold.setProgress(ircut.IntelligentThreshold);
        }
        if (mDeviceCap.LightCapability) {
            UIUtils.setVisibility(llIntelliSensitive, mDeviceCap.IntelligentNightSensitivity);
            UIUtils.setVisibility(llIntelliDelay, mDeviceCap.IntelligentNightDelayTime);
        }
        initSensitive();
        initIntelliDelay();
    }

    /**
     * Both bars run 0..100 and write straight into ircut. checkThreshold later requires the on
     * limit to be strictly above the off limit.
     */
    private void initNormalWhiteThreshold() {
        sbNormalWhiteLightOnThreshold.setMax(100);
        sbNormalWhiteLightOnThreshold.setProgress(ircut.NormalWhiteLightOnLimit);
        tvNormalWhiteLightOnThreshold.setText(ircut.NormalWhiteLightOnLimit + "");

        sbNormalWhiteLightOnThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvNormalWhiteLightOnThreshold.setText(progress + "");
                if (ircut != null) ircut.NormalWhiteLightOnLimit = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbNormalWhiteLightOffThreshold.setMax(100);
        sbNormalWhiteLightOffThreshold.setProgress(ircut.NormalWhiteLightOffLimit);
        tvNormalWhiteLightOffThreshold.setText(ircut.NormalWhiteLightOffLimit + "");
        sbNormalWhiteLightOffThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvNormalWhiteLightOffThreshold.setText(progress + "");
                if (ircut != null) ircut.NormalWhiteLightOffLimit = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Hook that lets subclasses drop normal white from the night-mode list; here it always allows
     * it.
     */
    protected boolean showNormalWhite() {
        return true;
    }


	/**
	 * True unless the device reports NormalInfrared as "false" in any letter case, so a null or
	 * any other value counts as supported.
	 */
	protected boolean showNormalNight;
    /**
     * Labels and nightCapList are built in a fixed order: normal infrared, normal white, color,
     * intelligent, variable infrared, variable white. For example, a device with only color and
     * intelligent and mode "intelligent" selects index 1.
     */
    protected void showNightMode() {
        List<String> capNames = new ArrayList<>();
        showNormalNight = !"false".equalsIgnoreCase(mDeviceCap.NormalInfrared);
		if (showNormalNight) {
			capNames.add(getString(R.string.config_ircut_night_normal));
			nightCapList.add(MODE_NORMAL_INFRARED);
        }
        if (showNormalWhite() && mDeviceCap.LightCapability && mDeviceCap.NormalWhite) {
            capNames.add(getString(R.string.ordinary_white_light));
            nightCapList.add(MODE_NORMAL_WHITE);
        }
		if (mDeviceCap.ColorNight) {
			capNames.add(getString(R.string.config_ircut_night_color));
			nightCapList.add(MODE_COLOR);
		}
		if (mDeviceCap.IntelligentNight) {
			capNames.add(getString(R.string.config_ircut_night_intelligence));
			nightCapList.add(MODE_INTELLIGENT);
		}

		if (mDeviceCap.VarInfrared.Support) {
			capNames.add(getString(R.string.dev_ircut_red));
			nightCapList.add(MODE_VAR_INFRARED);
		}
		if (mDeviceCap.VarWhite.Support) {
			capNames.add(getString(R.string.dev_ircut_white));
			nightCapList.add(MODE_VAR_WHITE);
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, capNames);
		spNightMode.setAdapter(arrayAdapter);
		// A normal sub-mode such as "day" is not in nightCapList, so it falls back to index 0,
		// which is the normal infrared entry.
		if (nightCapList.contains(ircut.Mode)) {
			spNightMode.setSelection(nightCapList.indexOf(ircut.Mode));
		} else if(showNormalNight) {
			spNightMode.setSelection(0);
		}

        spNightMode.setEnabled(true);
        // Without light capability the spinner stays enabled only when the device has both color
        // and intelligent, or both variable modes. For example, color alone locks it.
        if(!mDeviceCap.LightCapability){
            if ((!mDeviceCap.ColorNight || !mDeviceCap.IntelligentNight) && !(mDeviceCap.VarWhite.Support && mDeviceCap.VarInfrared.Support)) {
                spNightMode.setEnabled(false);
            }
        }

	}

	/**
	 * The image-mode row shows only when the feature is enabled and at least one mode is
	 * supported. Labels and values are kept in the same order.
	 */
	private void initImageMode() {
		mImageModeList.clear();
		List<String> imageList = new ArrayList<>();
		if (mDeviceCap.imageMode.enable &&
				(mDeviceCap.imageMode.Normal || mDeviceCap.imageMode.FaceNoExposure || mDeviceCap.imageMode.LicensePlate))
			llImageMode.setVisibility(View.VISIBLE);
		else
			llImageMode.setVisibility(View.GONE);
		if (mDeviceCap.imageMode.Normal) {
			imageList.add(getString(R.string.light_standard_mode));
			mImageModeList.add(IMAGE_MODE_NORMAL);
		}
		if (mDeviceCap.imageMode.FaceNoExposure) {
			imageList.add(getString(R.string.dev_ircut_face));
			mImageModeList.add(IMAGE_MODE_FACE);
		}
		if (mDeviceCap.imageMode.LicensePlate) {
			imageList.add(getString(R.string.dev_ircut_car));
			mImageModeList.add(IMAGE_MODE_LICENCEPLATE);
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, imageList);
        spImageMode.setAdapter(arrayAdapter);
        if (mImageModeList.contains(ircut.ImageMode)) {
            spImageMode.setSelection(mImageModeList.indexOf(ircut.ImageMode));
        }
        spImageMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				((TextView) view).setGravity(Gravity.CENTER);
				// The listener maps the adapter position straight into mImageModeList, which
				// relies on the two lists staying the same length.
				if (ircut != null) ircut.ImageMode = mImageModeList.get(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

    /**
     * Without light capability, the list is built from per-level flags, highest first. With it,
     * the list is a contiguous index range Min..Max over a fixed seven-level table where 0 is
     * highest. For example, Min 2 and Max 4 gives high, middle, low. Indexes outside 0..6 make get
     * throw IndexOutOfBoundsException.
     */
    private void initSensitive() {
        List<String> list = new ArrayList<>();
        mSensitiveList.clear();
        if (mDeviceCap.motionSensitive.Highest) {
            list.add(getString(R.string.dev_stream_quality_0));
            mSensitiveList.add("highest");
		}
		if (mDeviceCap.motionSensitive.Higher) {
			list.add(getString(R.string.dev_stream_quality_1));
			mSensitiveList.add("higher");
		}
		if (mDeviceCap.motionSensitive.High) {
			list.add(getString(R.string.High));
			mSensitiveList.add("high");
		}
		if (mDeviceCap.motionSensitive.Middle) {
			list.add(getString(R.string.dev_alarm_move_mid));
			mSensitiveList.add("middle");
		}
		if (mDeviceCap.motionSensitive.Low) {
			list.add(getString(R.string.low));
			mSensitiveList.add("low");
		}
		if (mDeviceCap.motionSensitive.Lower) {
			list.add(getString(R.string.dev_stream_quality_4));
			mSensitiveList.add("lower");
		}
		if (mDeviceCap.motionSensitive.Lowest) {
			list.add(getString(R.string.dev_stream_quality_5));
			mSensitiveList.add("lowest");
		}

		if (mDeviceCap.LightCapability) {
			list.clear();
			mSensitiveList.clear();
			List<String> senstive = new ArrayList<>();
			List<String> vNames = new ArrayList<>();
			senstive.add(getString(R.string.dev_stream_quality_0));
			senstive.add(getString(R.string.dev_stream_quality_1));
			senstive.add(getString(R.string.High));
			senstive.add(getString(R.string.dev_alarm_move_mid));
			senstive.add(getString(R.string.low));
			senstive.add(getString(R.string.dev_stream_quality_4));
			senstive.add(getString(R.string.dev_stream_quality_5));

			vNames.add("highest");
			vNames.add("higher");
			vNames.add("high");
			vNames.add("middle");
			vNames.add("low");
			vNames.add("lower");
			vNames.add("lowest");
			for (int i = mDeviceCap.IntelligentNightSensitivityMin; i <= mDeviceCap.IntelligentNightSensitivityMax; i++) {
				list.add(senstive.get(i));
				mSensitiveList.add(vNames.get(i));
			}
		}
		// The row is hidden when no level is offered.
		llIntelliSensitive.setVisibility(mSensitiveList.size() > 0 ? View.VISIBLE : View.GONE);
		spIntelliSharp.setAdapter(new ArrayAdapter(mActivity, R.layout.simple_spinner_item, list));
		// The device's current level is preselected only if it is in the offered list; otherwise
		// the adapter's default first item stays.
		if (mSensitiveList.contains(move.senstive)) {
			spIntelliSharp.setSelection(mSensitiveList.indexOf(move.senstive));
		}
		spIntelliSharp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (move != null) move.senstive = mSensitiveList.get(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

    /**
     * Without light capability, all four sub-modes are offered. With it, the list is built from
     * the capability flags, plus timing when Plan is set, and falls back to passive when no flag
     * is set. Labels and values are always built in step.
     */
    @SuppressWarnings("unchecked")
    private void initIrCutMode() {
        LogUtils.e("rzk", "ircut mode: " + ircut.Mode);
        String modeArray[] = getResources().getStringArray(R.array.dev_ircut_mode);
        irCutModeList = new ArrayList<>(Arrays.asList(ircutModeArray));
		if (mDeviceCap.LightCapability) {
			List<String> temp = new ArrayList<>();
			irCutModeList.clear();
			if (mDeviceCap.AutoPassive) {
				temp.add(modeArray[0]);
				irCutModeList.add(ircutModeArray[0]);
			}
			if (mDeviceCap.AutoActive) {
				temp.add(modeArray[1]);
				irCutModeList.add(ircutModeArray[1]);
			}
			if (mDeviceCap.Day) {
				temp.add(modeArray[2]);
				irCutModeList.add(ircutModeArray[2]);
			}
			if (mDeviceCap.Night) {
				temp.add(modeArray[3]);
				irCutModeList.add(ircutModeArray[3]);
			}
			if (mDeviceCap.Plan) {
				temp.add(getString(R.string.dev_ircut_mode_timing));
				irCutModeList.add(NORMAL_TIME);
			}
			if (temp.isEmpty()) {
				temp.add(modeArray[0]);
				irCutModeList.add(ircutModeArray[0]);
			}
			modeArray = temp.toArray(new String[temp.size()]);
		}

		spIrcutMode.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, modeArray));
		// With an empty value list the spinner gets labels but no listener, and sensitivity and
		// times are not loaded.
		if (irCutModeList == null || irCutModeList.size() == 0) {
			return;
		}
		// A mode not in the list is replaced by the first entry and written into ircut.Mode. For
		// example, choosing the normal night entry while the mode was "color" sets the mode to
		// "passivity" when passive is supported.
		if (irCutModeList.contains(ircut.Mode)) {
			spIrcutMode.setSelection(irCutModeList.indexOf(ircut.Mode));
		} else {
			spIrcutMode.setSelection(0);
			if (ircut != null) ircut.Mode = irCutModeList.get(0);
		}

		spIrcutMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String mode = irCutModeList.get(position);
				// Day, night and timing hide both sensitivity and switch time; passive shows only
				// switch time; active shows both.
				if (TextUtils.equals(mode, NORMAL_DAY) || TextUtils.equals(mode, NORMAL_NIGHT) || TextUtils.equals(mode, NORMAL_TIME)) {
					llIrCutSensitive.setVisibility(View.GONE);
					llSwitchTime.setVisibility(View.GONE);
				} else if (TextUtils.equals(mode, NORMAL_PASSIVE)) {
					llIrCutSensitive.setVisibility(View.GONE);
					llSwitchTime.setVisibility(View.VISIBLE);
					showIrCutSwitchTime(NORMAL_PASSIVE);
				} else if (TextUtils.equals(mode, NORMAL_ACTIVE)) {
					llIrCutSensitive.setVisibility(View.VISIBLE);
					llSwitchTime.setVisibility(View.VISIBLE);
					showIrCutSwitchTime(NORMAL_ACTIVE);
				}

				if (TextUtils.equals(mode, NORMAL_TIME)) {
					llIrCutTime.setVisibility(View.VISIBLE);
				} else {
					llIrCutTime.setVisibility(View.GONE);
				}
				if (ircut != null) ircut.Mode = mode;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Sensitivity runs 0..100 and is stored unchanged.
		sbNormalSharp.setMax(100);
		sbNormalSharp.setProgress(ircut.Sensitivity);
		tvNormalSharp.setText("" + ircut.Sensitivity);
		sbNormalSharp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tvNormalSharp.setText(progress + "");
                if (ircut != null) ircut.Sensitivity = progress;
            }
        });
        // Progress 0..12 maps to 3..15 seconds: progress 5 stores a SwitchTime of 8.
        sbNormalSwitch.setMax(NORMAL_SWITCH_MAX);
        sbNormalSwitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // the switch time starts at 3 seconds
                tvNormalSwitch.setText((progress + 3) + "");
                if (ircut != null) ircut.SwitchTime = progress + 3;
            }
        });

        // The stored day window replaces startTime and endTime, so the time labels and the next
        // save use the device's values.
        startTime = ircut.DayStartTime;
        endTime = ircut.DayEndTime;
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);
    }

    /**
     * Picks the stored switch time for the chosen sub-mode, raised to at least 3 so that progress
     * never goes negative. For example, a PassivitySwitchTime of 1 becomes 3 with progress 0.
     * SwitchTime is written even if the bar is never touched.
     */
    @SuppressLint("NewApi")
    private void showIrCutSwitchTime(String irCutMode) {
        int sValue = 3;
        if(TextUtils.equals(NORMAL_ACTIVE, irCutMode)){
            sValue = Math.max(ircut.InitiveSwitchTime, 3);
        }else if(TextUtils.equals(NORMAL_PASSIVE, irCutMode)){
            sValue = Math.max(ircut.PassivitySwitchTime, 3);
        }
        ircut.SwitchTime = sValue;
        tvNormalSwitch.setText("" + sValue);
        sbNormalSwitch.setProgress(sValue - 3);
    }

    /**
     * The row shows only when the device reports "true" or "positive". "true" is rewritten to
     * "reverse" so a save sends one of the two switch values. Any other value hides the row and is
     * left as it is.
     */
    private void initIrCutReverse() {
        llReverse.setVisibility(View.VISIBLE);
        if ("true".equalsIgnoreCase(ircut.IrCutReverse)) {
            sbIrcutReverse.setChecked(true);
            ircut.IrCutReverse = REVERSE_OPEN;
        } else if (REVERSE_CLOSE.equalsIgnoreCase(ircut.IrCutReverse)) {
            sbIrcutReverse.setChecked(false);
        } else {
            llReverse.setVisibility(View.GONE);
        }
        sbIrcutReverse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ircut == null) return;
                if (isChecked)
                    ircut.IrCutReverse = REVERSE_OPEN;
                else
                    ircut.IrCutReverse = REVERSE_CLOSE;
            }
        });
    }

    private void initIrCutLed() {
        // The LED row follows the DisableIrLed capability; the switch mirrors and writes
        // EnableLight.
        llIrcutLed.setVisibility(mDeviceCap.DisableIrLed ? View.VISIBLE : View.GONE);
        sbIrcutLed.setChecked(ircut.EnableLight);
        sbIrcutLed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ircut != null)
                    ircut.EnableLight = isChecked;
            }
        });
    }

    /**
     * Seeds the per-mode threshold fields from ircut and installs the shared listener. The bar's
     * progress is set later by whichever mode panel is shown.
     */
    private void initThreshold() {
        sbThreshold.setMax(100);
        mColorNightThreshold = ircut.ColorNightThreshold;
        mIntelliThreshold = ircut.IntelligentThreshold;
        mVarInfraredThreshold = ircut.VariableInfraredThreshold;
        mVarWhiteThreshold = ircut.VariableWhiteThreshold;
        sbThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
				// Without light capability, progress 0 is shown and stored as 1, although the bar
				// itself stays at 0.
				if (!mDeviceCap.LightCapability && progress == 0)
					progress = 1;
				tvThreshold.setText(progress + "");
				// The value is routed by the current ircut.Mode. Normal infrared and normal white
				// are not routed, so moving the bar in those modes stores nothing.
				if (ircut != null) {
					if (MODE_COLOR.equalsIgnoreCase(ircut.Mode)) {
						mColorNightThreshold = progress;
					} else if (MODE_INTELLIGENT.equalsIgnoreCase(ircut.Mode)) {
						mIntelliThreshold = progress;
					} else if (MODE_VAR_INFRARED.equalsIgnoreCase(ircut.Mode)) {
						mVarInfraredThreshold = progress;
					} else if (MODE_VAR_WHITE.equalsIgnoreCase(ircut.Mode)) {
						mVarWhiteThreshold = progress;
					}
				}
			}
		});
	}

    /**
     * Labels and values are built in step. With light capability only the supported work modes
     * appear. Custom shows the time window and hides the threshold; auto hides the window and ties
     * the threshold to ColorNightAutoThreshold.
     */
    private void initColorWorkMode() {
        final String workModeArray[] = getResources().getStringArray(R.array.dev_ircut_color_work_mode);
        final List<String> modeList = new ArrayList<>(Arrays.asList(colorWorkModeArray));
        String[] workList = workModeArray;
        if (mDeviceCap.LightCapability) {
            List<String> temp = new ArrayList<>();
            modeList.clear();
            if (mDeviceCap.ColorNightAuto) {
                temp.add(workModeArray[0]);
                modeList.add(colorWorkModeArray[0]);
            }
            if (mDeviceCap.ColorNightPlan) {
                temp.add(workModeArray[1]);
                modeList.add(colorWorkModeArray[1]);
            }
            workList = temp.toArray(new String[temp.size()]);
        }

        spColorWorkMode.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, workList));
        if (modeList.contains(ircut.ColorWorkmode)) {
            spColorWorkMode.setSelection(modeList.indexOf(ircut.ColorWorkmode));
        } else {
            spColorWorkMode.setSelection(0);
        }
        spColorWorkMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String mode = modeList.get(i);
                if (TextUtils.equals(mode, WORK_MODE_CUSTOM)) {
                    llCustomTime.setVisibility(View.VISIBLE);
                    llThreshold.setVisibility(View.GONE);
                } else {
                    llCustomTime.setVisibility(View.GONE);
                    UIUtils.setVisibility(llThreshold, mDeviceCap.ColorNightAutoThreshold);
                }
                if (ircut != null) ircut.ColorWorkmode = mode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The bar is loaded with the color threshold only when auto mode is supported; otherwise
        // it keeps its previous progress.
        if (mDeviceCap.ColorNightAuto) {
            if (!mDeviceCap.LightCapability && ircut.ColorNightThreshold <= 1) ircut.ColorNightThreshold = 1;
            sbThreshold.setProgress(ircut.ColorNightThreshold);
        }

        // The stored time goes through TimeUtils.format for the label, and a newly picked time
        // goes back through formatT before it is stored.
        tvCustomStartTime.setText(TimeUtils.format(ircut.CustomStartTime));
        tvCustomStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = tvCustomStartTime.getText().toString().trim();
                // An empty label opens no picker.
                if (TextUtils.isEmpty(time)) return;
                final SelectTimeDialog timeDialog = new SelectTimeDialog(getActivity(), time);
                timeDialog.setCallback(new SelectTimeDialog.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        timeDialog.dismiss();
                        tvCustomStartTime.setText(time);
                        ircut.CustomStartTime = TimeUtils.formatT(time);
                    }
                });
                timeDialog.show();
            }
        });


        tvCustomStopTime.setText(TimeUtils.format(ircut.CustomStopTime));
        tvCustomStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = tvCustomStopTime.getText().toString().trim();
                if (TextUtils.isEmpty(time)) return;
                final SelectTimeDialog timeDialog = new SelectTimeDialog(getActivity(), time);
                timeDialog.setCallback(new SelectTimeDialog.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        timeDialog.dismiss();
                        tvCustomStopTime.setText(time);
                        ircut.CustomStopTime = TimeUtils.formatT(time);
                    }
                });
                timeDialog.show();
            }
        });
    }

    /**
     * Shares spVariableWorkMode with variable white, so each call replaces that spinner's adapter
     * and listener. The value list reuses auto/custom in the same order as the
     * dev_ircut_variable_work_mode labels. The var-white control-method row is hidden on entry.
     */
    private void initVarInfraredWorkMode() {
        llVarWhiteControlMethod.setVisibility(View.GONE);
        tvVariableWorkMode.setText(R.string.light_work_model);
        final String workModeArray[] = getResources().getStringArray(R.array.dev_ircut_variable_work_mode);
        final List<String> modeList = new ArrayList<>(Arrays.asList(colorWorkModeArray));
        String[] workList = workModeArray;
        if (mDeviceCap.LightCapability) {
            List<String> temp = new ArrayList<>();
            modeList.clear();
            if (mDeviceCap.VarInfrared.Auto) {
                temp.add(workModeArray[0]);
                modeList.add(colorWorkModeArray[0]);
            }
            if (mDeviceCap.VarInfrared.Manual) {
                temp.add(workModeArray[1]);
                modeList.add(colorWorkModeArray[1]);
            }
            workList = temp.toArray(new String[temp.size()]);
        }

        spVariableWorkMode.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, workList));
        if (modeList.contains(ircut.VarInfraredWorkMode)) {
            spVariableWorkMode.setSelection(modeList.indexOf(ircut.VarInfraredWorkMode));
        } else {
            spVariableWorkMode.setSelection(0);
        }
        spVariableWorkMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // With light capability and neither Auto nor Manual, the value list is empty, so
                // the listener does nothing.
                if (modeList.size() == 0) return;
                String mode = modeList.get(i);
                if (TextUtils.equals(mode, WORK_MODE_CUSTOM)) {
                    llVarInfraredBrightness.setVisibility(View.VISIBLE);
                    // Custom shows the brightness row unless a light-capable device lacks
                    // ManualRedLight.
                    if(mDeviceCap.LightCapability&&!mDeviceCap.VarInfrared.ManualRedLight)
                        llVarInfraredBrightness.setVisibility(View.GONE);
                } else llVarInfraredBrightness.setVisibility(View.GONE);
                if (ircut != null) ircut.VarInfraredWorkMode = mode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // without light capability the brightness range is 2..100
        if (mDeviceCap.LightCapability) {
            sbVarInfraredBrightness.setMax(100);
            sbVarInfraredBrightness.setProgress(ircut.VarInfraredBrightness);
        } else {
            // The offset maps a stored 50 to progress 48 and a stored 2 to progress 0.
            sbVarInfraredBrightness.setMax(98);
            sbVarInfraredBrightness.setProgress(ircut.VarInfraredBrightness - 2);
        }
        tvVarInfraredBrightness.setText(ircut.VarInfraredBrightness + "");
        sbVarInfraredBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The 2 is added back, so progress 98 stores 100.
                if (!mDeviceCap.LightCapability) progress = progress + 2;
                tvVarInfraredBrightness.setText(progress + "");
                if (ircut != null) ircut.VarInfraredBrightness = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

	/**
	 * Shares spVariableWorkMode with variable infrared. Custom shows the control-method row and
	 * hides the threshold; auto does the reverse. The result is stored in VarWhiteControlMode.
	 */
	private void initVarWhiteControlMode() {
		llVarInfraredBrightness.setVisibility(View.GONE);
		final String workModeArray[] = getResources().getStringArray(R.array.dev_ircut_variable_work_mode);
		final List<String> modeList = new ArrayList<>(Arrays.asList(colorWorkModeArray));
		String[] workList = workModeArray;
        if (mDeviceCap.LightCapability) {
            List<String> temp = new ArrayList<>();
            modeList.clear();
			if (mDeviceCap.VarWhite.Auto) {
                temp.add(workModeArray[0]);
                modeList.add(colorWorkModeArray[0]);
            }
            if (mDeviceCap.VarWhite.Manual) {
                temp.add(workModeArray[1]);
                modeList.add(colorWorkModeArray[1]);
            }
            workList = temp.toArray(new String[temp.size()]);
        }

        spVariableWorkMode.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, workList));
        if (modeList.contains(ircut.VarWhiteControlMode)) {
            spVariableWorkMode.setSelection(modeList.indexOf(ircut.VarWhiteControlMode));
        } else {
            spVariableWorkMode.setSelection(0);
        }
        spVariableWorkMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (modeList.size() == 0) return;
                String mode = modeList.get(i);
                if (TextUtils.equals(mode, WORK_MODE_CUSTOM)) {
                    llVarWhiteControlMethod.setVisibility(View.VISIBLE);
                    llThreshold.setVisibility(View.GONE);
                } else {
                    llVarWhiteControlMethod.setVisibility(View.GONE);
                    llThreshold.setVisibility(View.VISIBLE);
                }
                if (ircut != null) ircut.VarWhiteControlMode = mode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

		sbVarWhiteBrightness.setMax(100);
		sbVarWhiteBrightness.setProgress(ircut.VarWhiteBrightness);
		tvVarWhiteBrightness.setText(ircut.VarWhiteBrightness + "");
		sbVarWhiteBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvVarWhiteBrightness.setText(progress + "");
				if (ircut != null) ircut.VarWhiteBrightness = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// The brightness row is hidden only for a light-capable device that supports neither
		// manual-threshold nor manual-plan white light.
		if(mDeviceCap.LightCapability && !mDeviceCap.VarWhite.ManualThresholdWhiteLight && !mDeviceCap.VarWhite.ManualPlanWhiteLight)
			llVarWhitedBrightness.setVisibility(View.GONE);
        else
            llVarWhitedBrightness.setVisibility(View.VISIBLE);

		// Control-method setup always follows, whichever control mode is selected.
		initVarWhiteControlMethod();
    }

    /**
     * Chooses between threshold and timing control and stores the choice in VarWhiteWorkMode.
     * Labels and values are built in step, and only the matching sub-panel is shown.
     */
    protected void initVarWhiteControlMethod() {
        final String workModeArray[] = getResources().getStringArray(R.array.dev_ircut_var_white_control_method);
        final List<String> modeList = new ArrayList<>(Arrays.asList(varWhiteControlMethodArray));
        String[] workList = workModeArray;
        if (mDeviceCap.LightCapability) {
            List<String> temp = new ArrayList<>();
            modeList.clear();
            if (mDeviceCap.VarWhite.ManualThreshold) {
                temp.add(workModeArray[0]);
                modeList.add(varWhiteControlMethodArray[0]);
            }
            if (mDeviceCap.VarWhite.ManualPlan) {
                temp.add(workModeArray[1]);
                modeList.add(varWhiteControlMethodArray[1]);
            }
            workList = temp.toArray(new String[temp.size()]);
        }

        spVarWhiteControlMethod.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, workList));
        if (modeList.contains(ircut.VarWhiteWorkMode)) {
            spVarWhiteControlMethod.setSelection(modeList.indexOf(ircut.VarWhiteWorkMode));
        } else {
            spVarWhiteControlMethod.setSelection(0);
        }
        spVarWhiteControlMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (modeList.size() == 0) return;
                String mode = modeList.get(i);
                if (TextUtils.equals(mode, WORK_MODE_THRESHOLD)) {
                    llVarWhiteThresholdMode.setVisibility(View.VISIBLE);
                    llVarWhiteTimingMode.setVisibility(View.GONE);
                } else {
                    llVarWhiteThresholdMode.setVisibility(View.GONE);
                    llVarWhiteTimingMode.setVisibility(View.VISIBLE);
                }
                if (ircut != null) ircut.VarWhiteWorkMode = mode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // With light capability, the on and off rows follow their own flags.
        if(mDeviceCap.LightCapability) {
            UIUtils.setVisibility(llVarWhiteThresholdLightOn, mDeviceCap.VarWhite.ManualThresholdOpen);
            UIUtils.setVisibility(llVarWhiteThresholdLightOff, mDeviceCap.VarWhite.ManualThresholdClose);
        }
        // Both bars run 0..100. In threshold method, checkThreshold rejects a save unless the on
        // value is strictly greater than the off value.
        sbVarWhiteLightOnThreshold.setMax(100);
        sbVarWhiteLightOnThreshold.setProgress(ircut.VarWhiteLightOnThreshold);
        tvVarWhiteLightOnThreshold.setText(ircut.VarWhiteLightOnThreshold + "");
        sbVarWhiteLightOnThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvVarWhiteLightOnThreshold.setText(progress + "");
                if (ircut != null) ircut.VarWhiteLightOnThreshold = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbVarWhiteLightOffThreshold.setMax(100);
        sbVarWhiteLightOffThreshold.setProgress(ircut.VarWhiteLightOffThreshold);
        tvVarWhiteLightOffThreshold.setText(ircut.VarWhiteLightOffThreshold + "");
        sbVarWhiteLightOffThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvVarWhiteLightOffThreshold.setText(progress + "");
                if (ircut != null) ircut.VarWhiteLightOffThreshold = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        initVarWhiteTimeMode();
    }

    /**
     * Bound in initView; used only by initVarWhiteTimeMode.
     */
    protected TextView tvVarWhiteStartTime;
    protected TextView tvVarWhiteStopTime;
    protected void initVarWhiteTimeMode() {
        // Same label and picker pattern as the color custom window: format for display, formatT
        // when a picked time is stored back into ircut.
        tvVarWhiteStartTime.setText(TimeUtils.format(ircut.VarWhiteModeStartTime));
        tvVarWhiteStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = tvVarWhiteStartTime.getText().toString().trim();
                if (TextUtils.isEmpty(time)) return;
                final SelectTimeDialog timeDialog = new SelectTimeDialog(getActivity(), time);
                timeDialog.setCallback(new SelectTimeDialog.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        timeDialog.dismiss();
                        tvVarWhiteStartTime.setText(time);
                        ircut.VarWhiteModeStartTime = TimeUtils.formatT(time);
                    }
                });
                timeDialog.show();
            }
        });

        tvVarWhiteStopTime.setText(TimeUtils.format(ircut.VarWhiteModeStopTime));
        tvVarWhiteStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = tvVarWhiteStopTime.getText().toString().trim();
                if (TextUtils.isEmpty(time)) return;
                final SelectTimeDialog timeDialog = new SelectTimeDialog(getActivity(), time);
                timeDialog.setCallback(new SelectTimeDialog.OnSelectTimeDialogCallback() {
                    @Override
                    public void onTimeCallback(String time) {
                        timeDialog.dismiss();
                        tvVarWhiteStopTime.setText(time);
                        ircut.VarWhiteModeStopTime = TimeUtils.formatT(time);
                    }
                });
                timeDialog.show();
            }
        });
    }

    /**
     * With light capability, the limits come from the device and the label shows "min~max(s)". The
     * stored delay is clamped into range before display: with 3..600, a stored 1000 shows 600 and
     * 0 shows 3.
     */
    private void initIntelliDelay() {
        if (mDeviceCap.LightCapability) {
            mIntelliDelayMax = mDeviceCap.IntelligentNightDelayTimeMax;
            mIntelliDelayMin = mDeviceCap.IntelligentNightDelayTimeMin;
            String delay_time = mIntelliDelayMin + "~" + mIntelliDelayMax + "(s)";
            tvIntelliDelayTime.setText(delay_time);
        }
        if (ircut.ColorLastTime > mIntelliDelayMax)
            ircut.ColorLastTime = mIntelliDelayMax;
        else if (ircut.ColorLastTime < mIntelliDelayMin) {
            ircut.ColorLastTime = mIntelliDelayMin;
        }
        etIntelliDelay.setText(ircut.ColorLastTime + "");
    }

	/**
	 * Registered on the hosting activity; onDestroy unregisters it.
	 */
	private void regFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Position in FList of the device being edited; read by initData.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Pending timeouts are removed so the handler does not touch the dialog after destroy. The
     * receiver is unregistered to pair with regFilter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        handler.removeMessages(TIME_OUT);
        if (exitDialog != null && exitDialog.isShowing())
            exitDialog.dismiss();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Does nothing until ircut has loaded, and stops when validation fails. Otherwise it sends the
     * IR-cut XML, shows the dialog and restarts the 10-second timeout, removing any earlier
     * runnable so only one is pending.
     */
    @Override
    public void callback() {
        if (ircut != null) {
            if (!getPutData()) return;
            // The XML is built once for the log and again for the command.
            LogUtils.e("DeviceIRCutFragment", "getIrcutXML: " + IrcutUtils.getIrcutXML(ircut));
            CmdImages.putIrcutFilter(dev.getDid(), curChannel, IrcutUtils.getIrcutXML(ircut), "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
            exitDialog.show();
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 10000);
        }
    }

    /**
     * 获取ircut配置信息
     */
    private boolean getPutData() {
        // Only the threshold of the current mode is copied into ircut; the others keep their
        // loaded values.
        if (MODE_COLOR.equalsIgnoreCase(ircut.Mode)) {
            ircut.ColorNightThreshold = mColorNightThreshold;
        } else if (MODE_INTELLIGENT.equalsIgnoreCase(ircut.Mode)) {
            ircut.IntelligentThreshold = mIntelliThreshold;
        } else if (MODE_VAR_INFRARED.equalsIgnoreCase(ircut.Mode)) {
            ircut.VariableInfraredThreshold = mVarInfraredThreshold;
        } else if (MODE_VAR_WHITE.equalsIgnoreCase(ircut.Mode)) {
            ircut.VariableWhiteThreshold = mVarWhiteThreshold;
        }
        // In intelligent mode, the delay text must be non-empty and in range, or a toast shows the
        // range and the save stops. With 3..600, "2" is rejected and "45" is stored. The text must
        // be digits, since parseInt throws otherwise.
        if (TextUtils.equals(ircut.Mode, MODE_INTELLIGENT)) {
            String toast = String.format(getString(R.string.threshold_range_tips),
                    mIntelliDelayMin,
                    mIntelliDelayMax);
            if (TextUtils.isEmpty(etIntelliDelay.getText().toString())) {
                showToast(toast);
                return false;
            }
            int delay = Integer.parseInt(etIntelliDelay.getText().toString());

            if (delay > mIntelliDelayMax || delay < mIntelliDelayMin) {
                showToast(toast);
                return false;
            }
            ircut.ColorLastTime = delay;
        }
        // Threshold ordering is checked last, and the day window is copied only when every check
        // passes.
        if (!checkThreshold()) return false;
        ircut.DayStartTime = startTime;
        ircut.DayEndTime = endTime;
        return true;
    }

    /**
     * Only light-capable devices are checked. Variable white in threshold method, or normal white,
     * needs the on value strictly above the off value: on 30 with off 30 shows a toast and returns
     * false.
     */
    protected boolean checkThreshold() {
        if (mDeviceCap.LightCapability) {
            if (MODE_VAR_WHITE.equalsIgnoreCase(ircut.Mode) && TextUtils.equals(ircut.VarWhiteWorkMode, WORK_MODE_THRESHOLD)) {
                if (ircut.VarWhiteLightOnThreshold <= ircut.VarWhiteLightOffThreshold) {
                    showToast(R.string.on_light_value_off_light_value);
                    return false;
                }
            }else if(MODE_NORMAL_WHITE.equalsIgnoreCase(ircut.Mode)){
                if(ircut.NormalWhiteLightOnLimit <= ircut.NormalWhiteLightOffLimit) {
                    showToast(R.string.on_light_value_off_light_value);
                    return false;
                }
            }
        }
        return true;
    }

	/**
	 * Splits both times on ":" and needs at least two parts in each. For example, "18:30:00" gives
	 * hour 18 and minute 30. Non-numeric parts make parseInt throw, and null input leaves the
	 * fields unchanged.
	 */
	private void splidTime(String startTime, String endTime) {
		if (startTime == null || endTime == null) return;
		String times[] = startTime.split(":");
		String temp[] = endTime.split(":");
		if (times.length > 1 && temp.length > 1) {
			startH = Integer.parseInt(times[0]);
			startM = Integer.parseInt(times[1]);
			endH = Integer.parseInt(temp[0]);
			endM = Integer.parseInt(temp[1]);
		}
	}
}
