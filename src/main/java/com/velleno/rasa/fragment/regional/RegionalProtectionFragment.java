/*
 * Lets the user view and edit a device's polygon-region detection settings on channel 1. These
 * cover the human and motion detection switches and their sensitivity, the alarm actions fired on
 * detection, the arming schedule, and the polygon itself, which is drawn over live video. initData
 * requests the capability, polygon config, schedule, people-detect and motion settings, and the
 * replies arrive as broadcasts that handleReceiver routes by response name into fields. Once all
 * five replies are held, initConfig fills the UI, and the switch and spinner listeners then write
 * edits straight into those same model objects. Saving uploads motion, people and the polygon
 * config, and the schedule is uploaded only after the polygon config reply reports success.
 */
package com.velleno.rasa.fragment.regional;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AlarmTimeActivity;
import com.velleno.rasa.cmd.CmdAlarm;
import com.velleno.rasa.cmd.CmdPictures;
import com.velleno.rasa.cmd.CmdSystem;
import com.velleno.rasa.fragment.BaseFragment;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.PolygonConfig;
import com.velleno.rasa.model.PolygonDetectPlan;
import com.velleno.rasa.model.converter.ModelConverter;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.PEOPLE;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.UIUtils;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.component.ArrowView;
import com.velleno.rasa.view.component.SpinnerView;
import com.velleno.rasa.view.component.SwitchView;
import com.velleno.rasa.view.polygon.Point;
import com.velleno.rasa.view.polygon.PolugonView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class RegionalProtectionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Response names matched in handleReceiver's switch; most are also passed as the last argument
     * of the matching request in sendCmd or in the save methods.
     */
    public static final String DEVICE_CAP = "Device";

    public static final String POLYGON_CONFIG = "PolygonConfig";

    public static final String POLYGON_DETECT_PLAN = "PolygonDetectPlan";

    /**
     * Not matched in handleReceiver; handleResponseStatus looks for it inside a status's
     * requestURL to recognise the reply to the schedule upload.
     */
    public static final String POLYGON_SCHEDULE = "PolygonSchedule";

    public static final String PEOPLE_DETECT = "PeopleDetect";

    public static final String MOTION = "Motion";

    /**
     * Passed as the last argument of every upload in this class; handleResponseStatus tells the
     * resulting replies apart by their requestURL.
     */
    public static final String RESPONSE_STATUS = "ResponseStatus";

    /**
     * A 48-character pattern compared exactly with TimeBlock0 in initTimeType; a match while
     * AllDay is false selects time type 2.
     */
    public static final String TIME_DAY_MASK = "000000000000000011111111111111111111111111000000";

    public static final String MOTION_REGION_LIST_V2 = "MotionRegionListV2";

    protected View btnSave;

    protected SwitchView swAlarm;

    protected SwitchView swHumanDetection;

    protected GridView gvRecord;

    /**
     * Device capability, null until the Device reply arrives; sendCmd requests it only while it is
     * still null.
     */
    protected DEV_CAP cap;

    protected GridView gvWeek;

    protected ArrowView vProtectionTime;

    //布防时间模式及时间设置
    protected String timeData;

    /**
     * Index into timeList: 0 when the plan is all day, 2 when TimeBlock0 equals TIME_DAY_MASK, 1
     * otherwise. It is set from the schedule reply or from AlarmTimeActivity's result and is
     * turned back into AllDay on save.
     */
    protected int timeType = 0;

    protected SpinnerView spProtectionTime;

    protected SpinnerView spHumanDetectionSensitive;

    protected SwitchView swMotionDetection;

    protected SpinnerView spMotionDetectionSensitive;

    protected ImageView ivDefaultPage;

    protected View llRegionalProtection;

    /**
     * Labels from the dev_move_time2 array, indexed by timeType; the code reads indexes 0 to 2 and
     * whatever type AlarmTimeActivity returns.
     */
    protected String[] timeList;

    protected SwitchView swEmail;

    protected SwitchView swSnap;

    protected SwitchView swFtp;

    protected SwitchView swPush;

    protected SwitchView swRecord;

    protected SwitchView swFullscreen;

    protected SwitchView swPTZ;

    protected SwitchView swAlarmOut;

    protected DeviceInfo mDeviceInfo;

    /**
     * Channel used by every request and upload; sendCmd sets it to 1 before the first request goes
     * out.
     */
    protected int mCurChannel;

    protected View llHumanDetection;

    protected View llMotionDetection;

    /**
     * People-detect settings from the PeopleDetect reply; the human sensitivity spinner writes
     * into it and savePeople uploads it.
     */
    protected PEOPLE people;

    /**
     * Motion settings from the Motion reply; the motion sensitivity spinner writes into it and
     * saveMotion uploads it.
     */
    protected MOVE move;

    protected ArrowView llProtectionRegional;

    protected View llTrigger;

    /**
     * Parsed polygon config. The detection switches, trigger switches, region dialog and
     * savePolygonConfig all read and change this one object, so edits stay in memory until save or
     * until a new reply replaces it.
     */
    protected PolygonConfig mPolygonConfig;

    /**
     * Parsed schedule; initProtectionTimeData overwrites its AllDay flag and all seven time blocks
     * before it is uploaded.
     */
    protected PolygonDetectPlan mPolygonDetectPlan;
    
    protected SwitchView swFaceDetection;

    protected int mMode;



    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regional_protection, container, false);

        llRegionalProtection = view.findViewById(R.id.regional_protection_layout);
        ivDefaultPage = view.findViewById(R.id.default_image);
        swFaceDetection = view.findViewById(R.id.face_detection_switch);

        llHumanDetection = view.findViewById(R.id.human_detection_layout);
        swHumanDetection = view.findViewById(R.id.human_detection_switch);
        spHumanDetectionSensitive = view.findViewById(R.id.human_detection_sensitive);

        llMotionDetection = view.findViewById(R.id.motion_detection_layout);
        swMotionDetection = view.findViewById(R.id.motion_detection_switch);
        spMotionDetectionSensitive = view.findViewById(R.id.motion_detection_sensitive);

        llTrigger = view.findViewById(R.id.trigger_layout);
        swEmail = view.findViewById(R.id.trigger_email);
        swSnap = view.findViewById(R.id.trigger_snap);
        swRecord = view.findViewById(R.id.trigger_record);
        swFtp = view.findViewById(R.id.trigger_ftp);
        swPush = view.findViewById(R.id.trigger_push);
        swAlarm = view.findViewById(R.id.trigger_beep_alert);
        swFullscreen = view.findViewById(R.id.trigger_fullscreen);
        swPTZ = view.findViewById(R.id.trigger_ptz);
        swAlarmOut = view.findViewById(R.id.trigger_alarm_out);

        llProtectionRegional = view.findViewById(R.id.protection_regional_layout);
        // The fragment itself handles clicks for the region row, the time row and the save button;
        // onClick tells them apart by view id.
        llProtectionRegional.setOnClickListener(this);

        //ProtectionTime 布防时间
        vProtectionTime = view.findViewById(R.id.protection_time_layout);
        vProtectionTime.setOnClickListener(this);
        spProtectionTime = view.findViewById(R.id.protection_time_spinner_view);

        gvWeek = view.findViewById(R.id.protection_time_gv_week);
        gvRecord = view.findViewById(R.id.protection_time_gv_value);

        btnSave = view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        timeList = getResources().getStringArray(R.array.dev_move_time2);
        return view;
    }

    @Override
    protected void initData() {
        // The device is looked up in FList by the position extra from the host activity's intent,
        // which defaults to 0. Its id is used for every request and to filter incoming broadcasts.
        int position = getActivity().getIntent().getIntExtra("position", 0);
        mDeviceInfo = FList.getInstance().get(position);
        // The receiver is registered before sendCmd, so replies to the requests sent next can be
        // delivered to it.
        regReceiver();
        sendCmd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the host activity, the same one regReceiver registered on, pairing
        // initData with onDestroy.
        unRegReceiver();
    }


    /**
     * Listens only for the config broadcast. Replies for other devices are dropped by comparing
     * the deviceId extra with this device's id.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    if (!TextUtils.equals(did, mDeviceInfo.getDid())) {
                        return;
                    }
                    // When checkInvalid rejects the http text, an error toast is shown and the
                    // host activity is closed instead of leaving the screen waiting.
                    if (!HttpUtils.checkInvalid(http)) {
                        showToast(R.string.push_sub_error);
                        mActivity.finish();
                        return;
                    }
                    // The response XML is taken from the raw http text, and the response name is
                    // then read from it; a null name drops the broadcast without touching any
                    // state.
                    String response_xml = HttpUtils.getResponseXML(http);
                    String response = HttpUtils.getHttpXmlInfo(response_xml);
                    LogUtils.e("rzk", context + " responseXml: " + response_xml);
                    if (response == null) {
                        return;
                    }
                    handleReceiver(response, response_xml);
                    break;
            }
        }
    };

    protected void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        getActivity().registerReceiver(receiver, filter);
    }

    protected void unRegReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 18 is the one onClick uses to start AlarmTimeActivity. The returned type
        // and data replace the current choice only in memory, until save writes them into the
        // plan.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 18://recordTimeAndWeek
                    if (data != null) {
                        timeType = data.getIntExtra("type", 0);
                        timeData = data.getStringExtra("data");
                        // The label lookup expects the returned type to lie between 0 and
                        // timeList.length - 1.
                        vProtectionTime.setValue(timeList[timeType]);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 处理响应的消息
     *
     * @param response
     * @param responseXml
     */
    protected void handleReceiver(String response, String responseXml) {
        // Each reply stores its parsed model in a field and then calls a handler; the handlers all
        // lead to initConfig, so the order in which replies arrive does not matter.
        switch (response) {
            case DEVICE_CAP:
                cap = XmlUtils.parseCAP(responseXml);
                handleCap();
                break;
            case POLYGON_CONFIG:
                // The progress dialog shown by sendCmd is closed when the polygon config arrives,
                // even if other replies are still pending.
                dismissDialog();
                parsePolygonConfigData(responseXml);
                handlePolygonConfig();

                break;
            case POLYGON_DETECT_PLAN:
                mPolygonDetectPlan = ModelConverter.convertXml(responseXml, PolygonDetectPlan.class);
                handlePolygonDetectPlan();
                break;
            case PEOPLE_DETECT:
                people = XmlUtils.parsePeople(responseXml);
                handlePeopleDetect();
                break;
            case MOTION:
                move = XmlUtils.parseMove(responseXml);
                handleMotion();
                break;
            case RESPONSE_STATUS:
                RESPONSESTATUS status = XmlUtils.parseResponse(responseXml);
                handleResponseStatus(status);
                break;
            // An "HTML" response name closes the dialog and shows the default image instead of the
            // settings page.
            case "HTML":
                dismissDialog();
                showDefault(true);
                break;
        }
    }

    /**
     * If the config arrived first, the show-or-hide choice in handlePolygonConfig is rerun now
     * that cap is known; otherwise only initConfig is tried.
     */
    protected void handleCap() {
        if (mPolygonConfig != null) {
            handlePolygonConfig();
        } else {
            initConfig();
        }
    }

    /**
     * The region page is shown only when the capability reply has already arrived, reports
     * PolygonRegion, and the config parsed to a non-null object. Otherwise the default image is
     * shown. handleCap revisits this choice when the capability reply arrives after the config.
     */
    protected void handlePolygonConfig() {
        if (cap != null) {
            if (cap.PolygonRegion) {
                showDefault(mPolygonConfig == null);
            } else {
                showDefault(true);
            }
        } else {
            showDefault(true);
        }
        initConfig();
    }

    /**
     * These handlers only retry initConfig, which does nothing until every one of the five models
     * is present.
     */
    protected void handlePolygonDetectPlan() {
        initConfig();
    }

    protected void handlePeopleDetect() {
        initConfig();
    }

    protected void handleMotion() {
        initConfig();
    }

    /**
     * The converter fills most fields, but the PTZ action list is parsed again from a JSON form of
     * the XML, because that element can come through either as a single object or as an array.
     */
    private void parsePolygonConfigData(String xml) {
        mPolygonConfig = ModelConverter.convertXml(xml, PolygonConfig.class);
        try {
            JSONObject jsonObject = new JSONObject(ModelConverter.xmlToJson(xml));
            JSONObject trigger = jsonObject.optJSONObject("Trigger");
            JSONObject ptz = trigger.optJSONObject("PTZ");
            JSONObject ptzActionList = ptz.optJSONObject("PTZActionList");
            String ptzAction = ptzActionList.optString("PTZAction");
            String action;
            // For example, an object text such as {...} becomes [{...}], so Gson yields a list of
            // one; text already enclosed in brackets is passed through unchanged.
            if (ptzAction.startsWith("[") && ptzAction.endsWith("]")) {
                action = ptzAction;
            } else {
                action = "[" + ptzAction + "]";
            }
            Type type = new TypeToken<List<PolygonConfig.TriggerBean.PTZBean.PTZActionBean>>() {
            }.getType();
            List<PolygonConfig.TriggerBean.PTZBean.PTZActionBean> xmlList = new Gson().fromJson(action, type);
            mPolygonConfig.Trigger.PTZ.PTZActionList.ptzActionList = xmlList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initConfig() {
        // Gate: the UI is filled only when all five models are non-null, so the last reply to
        // arrive triggers it, and any later reply refills it from the latest models.
        if (cap != null &&
                mPolygonConfig != null &&
                mPolygonDetectPlan != null &&
                move != null &&
                people != null) {
            // Order: detection switches and sensitivities first, then the trigger switches, then
            // the schedule type and data.
            initDetection();
            initTrigger();
            initProtectionTime();
        }
    }

    protected void initTrigger() {
        // Each trigger switch mirrors one Enable flag inside Trigger. The value is set before the
        // new listener is attached, so loading does not write back through that listener.
        if (mPolygonConfig != null && mPolygonConfig.Trigger != null) {
            llTrigger.setVisibility(View.VISIBLE);

            swEmail.setChecked(mPolygonConfig.Trigger.Mail.Enable);
            swEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.Mail.Enable = isChecked;
                }
            });

            swSnap.setChecked(mPolygonConfig.Trigger.Snapshot.Enable);
            swSnap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.Snapshot.Enable = isChecked;
                }
            });

            swRecord.setChecked(mPolygonConfig.Trigger.Record.Enable);
            swRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.Record.Enable = isChecked;
                }
            });

            swFtp.setChecked(mPolygonConfig.Trigger.Ftp.Enable);
            swFtp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.Ftp.Enable = isChecked;
                }
            });

            swPush.setChecked(mPolygonConfig.Trigger.Push.Enable);
            swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.Push.Enable = isChecked;
                }
            });

            swAlarm.setChecked(mPolygonConfig.Trigger.BeepAlert.Enable);
            swAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.BeepAlert.Enable = isChecked;
                }
            });

            swFullscreen.setChecked(mPolygonConfig.Trigger.FullScreen.Enable);
            swFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.FullScreen.Enable = isChecked;
                }
            });

            swPTZ.setChecked(mPolygonConfig.Trigger.PTZ.Enable);
            swPTZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.PTZ.Enable = isChecked;
                }
            });

            swAlarmOut.setChecked(mPolygonConfig.Trigger.AlarmOut.Enable);
            swAlarmOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.AlarmOut.Enable = isChecked;
                }
            });
        }
    }

    /**
     * The default image and the settings layout always get opposite visibility: true shows only
     * the image, false only the settings.
     */
    protected void showDefault(boolean show) {
        UIUtils.setVisibility(llRegionalProtection, !show);
        UIUtils.setVisibility(ivDefaultPage, show);
    }



    protected void initDetection() {
        showDetectionSwitch();
        // Sensitivity strings map to spinner positions through this three-item list. For example,
        // "middle" selects position 1, and picking position 2 writes "low" back into the model.
        String[] list = new String[]{"high", "middle", "low"};
        final List<String> sensitiveList = new ArrayList<>(Arrays.asList(list));
        if (people != null) {
                // Human sensitivity is read from and written to people.Senstive; the motion block
                // below does the same with move.senstive, using the same list.
                spHumanDetectionSensitive.setSelection(sensitiveList.indexOf(people.Senstive));
            spHumanDetectionSensitive.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    people.Senstive = sensitiveList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        if (move != null) {
            spMotionDetectionSensitive.setSelection(sensitiveList.indexOf(move.senstive));
            spMotionDetectionSensitive.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    move.senstive = sensitiveList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Both detection rows are shown only when the config has a PolygonUseful section; the two
     * switches edit its UseForPeopleDetect and UseForMotionDetect flags.
     */
    protected void showDetectionSwitch() {
        if (mPolygonConfig != null && mPolygonConfig.PolygonUseful != null) {
            llHumanDetection.setVisibility(View.VISIBLE);
            llMotionDetection.setVisibility(View.VISIBLE);

            swHumanDetection.setChecked(mPolygonConfig.PolygonUseful.UseForPeopleDetect);
            swHumanDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.PolygonUseful.UseForPeopleDetect = isChecked;
                }
            });

            swMotionDetection.setChecked(mPolygonConfig.PolygonUseful.UseForMotionDetect);
            swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.PolygonUseful.UseForMotionDetect = isChecked;
                }
            });
        }
    }

    protected void initProtectionTime() {
        initTimeType();
        // Only TimeBlock0 is read as the current schedule data; on save the same value is copied
        // into all seven blocks.
        timeData = mPolygonDetectPlan.TimeBlockList.TimeBlock0;
    }

    /**
     * Three cases: AllDay true gives type 0; otherwise a TimeBlock0 equal to TIME_DAY_MASK gives
     * type 2, and any other pattern gives type 1. Each case sets both timeType and the shown
     * label.
     */
    private void initTimeType() {
        if (!mPolygonDetectPlan.AllDay) {
            if (TextUtils.equals(mPolygonDetectPlan.TimeBlockList.TimeBlock0, TIME_DAY_MASK)) {
                vProtectionTime.setValue(timeList[2]);
                timeType = 2;
            } else {
                vProtectionTime.setValue(timeList[1]);
                timeType = 1;
            }
        } else {
            vProtectionTime.setValue(timeList[0]);
            timeType = 0;
        }
    }

    protected void sendCmd() {
        mCurChannel = 1;
        // Shows the progress dialog, then requests every setting for the fixed channel; each
        // request's last argument is the response name that handleReceiver switches on.
        showDialog(true);
        // Once cap is held it is not requested again, so repeated calls fetch only the other four
        // settings.
        if (cap == null) {
            getDeviceCap();
        }
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(), mCurChannel, POLYGON_CONFIG);
        CmdAlarm.getPolygonSchedule(mDeviceInfo.getDid(), mCurChannel, POLYGON_DETECT_PLAN);
        CmdPictures.getPeopleDetect(mDeviceInfo.getDid(), mCurChannel, PEOPLE_DETECT);
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, MOTION);
    }

    protected void getDeviceCap() {
        CmdSystem.getDeviceCap(mDeviceInfo.getDid(), DEVICE_CAP);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: save, open the time picker with the current type and data
        // under request code 18, or open the region editor.
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.protection_time_layout:
                Intent recordIntent = new Intent(getActivity(), AlarmTimeActivity.class);
                recordIntent.putExtra("type", timeType);
                recordIntent.putExtra("data", timeData);
                startActivityForResult(recordIntent, 18);
                break;
            case R.id.protection_regional_layout:
                clickRegional();
                break;
        }
    }

    protected void clickRegional() {
        showProtectionDialog();
    }


    /**
     * Opens a dialog that hides the people view and shows the polygon editor seeded with the
     * current config points. Live video for this device plays behind the editor.
     */
    private void showProtectionDialog() {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_people_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.dialog_people_view).setVisibility(View.GONE);
        final PolugonView regionalView = dialog.findViewById(R.id.dialog_protection_regional_view);
        regionalView.setVisibility(View.VISIBLE);
        regionalView.initPoints(mPolygonConfig.Point);
        final Monitor monitor = dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(mDeviceInfo.getDid());
        // Video started here is closed by the cancel listener, which runs on an outside touch, on
        // back, and after the confirm button, since confirm calls cancel.
        startPlay(monitor);
        TextView tvClear = dialog.findViewById(R.id.dialog_move_clear);
        TextView tvAll = dialog.findViewById(R.id.dialog_move_all);
        TextView tvSure = dialog.findViewById(R.id.dialog_move_sure);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionalView.clear();
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionalView.selectAll();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the points are checked, so the video stops and
                // the dialog closes even when the points are rejected.
                dialog.cancel();
                List<Point> list = regionalView.getAllPoint();
                // A null list is reported as an overlap, and fewer than three points are rejected;
                // in both cases the stored points are left unchanged.
                if (list == null) {
                    ToastUtil.showToast(mActivity, getString(R.string.area_overlap));
                    return;
                }
                if (list.size() < 3) {
                    ToastUtil.showToast(mActivity, getString(R.string.zone_arming_point_suppor_3));
                    return;
                }
                // The existing point list is reused after clearing, or created if absent, then
                // filled in order. Coordinates are cast to int, so 12.7 becomes 12.
                if (mPolygonConfig.Point == null) {
                    mPolygonConfig.Point = new ArrayList<>();
                } else {
                    mPolygonConfig.Point.clear();
                }
                for (Point point : list) {
                    LogUtils.e("rzk", point.toString());
                    PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
                    pointBean.PosX = (int) point.getX();
                    pointBean.PosY = (int) point.getY();
                    mPolygonConfig.Point.add(pointBean);
                }
                // PolygonLineNum is set to the point count, so four points store 4.
                mPolygonConfig.PolygonLineNum = list.size();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
            }
        });
    }

    protected void startPlay(Monitor monitor) {
        DeviceUtils.startPlay(monitor);
    }

    protected void save() {
        // Nothing is sent unless the plan, motion and people models are all present.
        if (mPolygonDetectPlan == null || move == null || people == null) {
            return;
        }
        // Order: the motion and people uploads go first, then the plan is updated in memory, then
        // the polygon config is uploaded. The plan itself is sent only from handleResponseStatus,
        // after the config reply.
        showDialog();
        saveMotion();
        savePeople();
        initProtectionTimeData();
        savePolygonConfig();
    }


    protected void savePolygonConfig() {
        String xml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdAlarm.putPolygonConfig(mDeviceInfo.getDid(), mCurChannel, xml, RESPONSE_STATUS);
    }


    protected void saveMotion() {
        LogUtils.e("rzk", "saveMotion() -> PutXMLString.getAlarmMoveXml(move): " + PutXMLString.getAlarmMoveXml(move));
        CmdPictures.putMotion(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getAlarmMoveXml(move), RESPONSE_STATUS);
    }

    protected void savePeople() {
        LogUtils.e("rzk", "savePeople() -> PutXMLString.getPeopleXml(people): " + PutXMLString.getPeopleXml(people));
        CmdPictures.putPeopleDetect(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getPeopleXml(people), RESPONSE_STATUS);
    }

    /**
     * Drives the two-step save. A polygon config reply with statusCode "0" triggers the schedule
     * upload, while any other code stops the chain with a failure toast and no schedule is sent.
     * The schedule reply ends the chain with a success or failure toast, and a null status just
     * closes the dialog.
     */
    protected void handleResponseStatus(RESPONSESTATUS status) {
        if (status == null) {
            dismissDialog();
            return;
        }
        if (status.requestURL.contains(POLYGON_CONFIG)) {
            if ("0".equals(status.statusCode)) {
                String xml = PutXMLString.getProtectionTimePlanXml(mPolygonDetectPlan);
                CmdAlarm.putPolygonSchedule(mDeviceInfo.getDid(), mCurChannel, xml, RESPONSE_STATUS);
            } else {
                dismissDialog();
                showToast(R.string.save_failed);
            }
        } else if(status.requestURL.contains(POLYGON_SCHEDULE)){
            dismissDialog();
            if ("0".equals(status.statusCode)) {
                showToast(R.string.save_ok);
            } else {
                showToast(R.string.save_failed);
            }
        }
    }

    protected void initProtectionTimeData() {
        // AllDay is true only for type 0. The single timeData string goes into all seven blocks,
        // so every day gets the same schedule: for example, type 1 with data D gives AllDay false
        // and TimeBlock0 to TimeBlock6 all equal to D.
        mPolygonDetectPlan.AllDay = timeType == 0;
        mPolygonDetectPlan.TimeBlockList.TimeBlock0 = timeData;
        mPolygonDetectPlan.TimeBlockList.TimeBlock1 = timeData;
        mPolygonDetectPlan.TimeBlockList.TimeBlock2 = timeData;
        mPolygonDetectPlan.TimeBlockList.TimeBlock3 = timeData;
        mPolygonDetectPlan.TimeBlockList.TimeBlock4 = timeData;
        mPolygonDetectPlan.TimeBlockList.TimeBlock5 = timeData;
        mPolygonDetectPlan.TimeBlockList.TimeBlock6 = timeData;
    }

}
