/*
 * Shows and edits the motion-alarm linkage switches of one device channel. initData picks the
 * device from FList using the "position" intent extra, starts on channel 1, sends the queries and
 * registers a receiver for HTTP config replies. Replies for this device are routed by their XML
 * root name. "Motion" fills move and binds the switches to it, "P2PList" may reveal the push
 * switch, and "ResponseStatus" reports the result of a save. Switch changes only edit move;
 * nothing reaches the device until the save button sends move back as XML.
 */
package com.velleno.rasa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.cmd.CmdNetwork;
import com.velleno.rasa.cmd.CmdPictures;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.MOVE;
import com.velleno.rasa.model.xmlconfig.P2PV2;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.component.SwitchView;

import java.util.List;

/*
 * 联动设置Fragment
 * */
public class LinkageSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 1-based channel used in every request; onChannelClicked converts from the 0-based index it
     * receives.
     */
    protected int mCurChannel;
    protected DeviceInfo mDeviceInfo;

    protected SwitchView swEmail, swSnap, swRecord, swFtp, swPush, swAlarm, swFullscreen, swPTZ, swAlarmOut;
    /**
     * Becomes true after the first P2PList reply, empty or not, so later channel reloads skip the
     * UUID query.
     */
    private boolean mInitPush;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linkage_setting, container, false);
        swEmail = (SwitchView) view.findViewById(R.id.trigger_email);
        swSnap = (SwitchView) view.findViewById(R.id.trigger_snap);
        swRecord = (SwitchView) view.findViewById(R.id.trigger_record);
        swFtp = (SwitchView) view.findViewById(R.id.trigger_ftp);
        swPush = (SwitchView) view.findViewById(R.id.trigger_push);
        swAlarm = (SwitchView) view.findViewById(R.id.trigger_beep_alert);
        swFullscreen = (SwitchView) view.findViewById(R.id.trigger_fullscreen);
        swPTZ = (SwitchView) view.findViewById(R.id.trigger_ptz);
        swAlarmOut = (SwitchView) view.findViewById(R.id.trigger_alarm_out);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with regReceiver in initData, so the receiver is released together with the view.
        unRegReceiver();
    }

    @Override
    protected void initData() {
        // Index 0 is used when the extra is missing.
        int index = getActivity().getIntent().getIntExtra("position", 0);
        mDeviceInfo = FList.getInstance().get(index);
        mCurChannel = 1;
        sendCmd();
        regReceiver();
    }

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

    protected void sendCmd() {
        showDialog(true);
        // Clears move until the new Motion reply is parsed, so values from the previous channel
        // are not shown for the new one; the dialog is dismissed in the Motion handler.
        move = null;
        if (!mInitPush) {
            CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList"); // get uuid and push status.
        }
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion"); // get motion config
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save() {
        showDialog();
        // Serialises the current move, including any switch edits; the device answers with a
        // ResponseStatus that handleResponseStatus checks.
        String putXmlStr = PutXMLString.getAlarmMoveXml(move);
        CmdPictures.putMotion(mDeviceInfo.getDid(), mCurChannel, putXmlStr, "ResponseStatus");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies for other devices are ignored, because every device shares the same
                    // broadcast action.
                    if (!TextUtils.equals(deviceId, mDeviceInfo.getDid())) {
                        return;
                    }
                    // An invalid HTTP reply shows a toast and closes the screen instead of leaving
                    // the dialog up.
                    if (!HttpUtils.checkInvalid(http)) {
                        showToast(R.string.push_sub_error);
                        mActivity.finish();
                        return;
                    }
                    String content = HttpUtils.getResponseXML(http);
                    // The root element name selects the handler; a null name means no usable XML,
                    // and the reply is dropped.
                    String name = HttpUtils.getHttpXmlInfo(content);
                    if (name == null) {
                        return;
                    }
                    handleReceiver(name, content);
                    break;
            }
        }
    };

    protected void handleReceiver(String name, String content) {
        switch (name) {
            case "Motion":
                dismissDialog();
                move = XmlUtils.parseMove(content);
                LogUtils.e("rzk", "move: " + move);
                handleMotion();
                break;
            case "ResponseStatus":
                dismissDialog();
                RESPONSESTATUS responsestatus = XmlUtils.parseResponse(content);
                LogUtils.e("rzk", "RESPONSE_STATUS responseXml: " + content);
                handleResponseStatus(responsestatus);
                break;
            case "P2PList":
                LogUtils.e("rzk", "GET_UUID_XML responseXml: " + content);
                List<P2PV2> p2pList = XmlUtils.parseP2p(content);
                handleP2PList(p2pList);
                break;

        }
    }

    /**
     * Config from the latest Motion reply. The switch listeners read this field each time they
     * fire, so after a reload they write into the new object.
     */
    private MOVE move;

    private void handleP2PList(List<P2PV2> p2pV2s) {
        mInitPush = true;
        if (p2pV2s == null || p2pV2s.size() == 0) {
            return;
        }
        P2PV2 p2pTmp = null;
        // Only the entry with id "1" is considered, and the first match wins.
        for (int i = 0; i < p2pV2s.size(); i++) {
            if ("1".equals(p2pV2s.get(i).id)) {
                p2pTmp = p2pV2s.get(i);
                break;
            }
        }
        if (p2pTmp != null) {
            // The push switch is made visible only when that entry's uuid contains "#"; otherwise
            // it keeps its layout visibility.
            if (p2pTmp.uuid != null && p2pTmp.uuid.contains("#")) {
                swPush.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void handleMotion() {
        initConfig();
    }

    protected void initConfig() {

        LogUtils.e("rzk", "move: " + move);
        // Nothing is bound until a Motion reply parses, so the switches keep their previous state.
        if (move == null){
            return;
        }
        // Each switch is set before its listener is attached. On the first bind no listener writes
        // back; on a rebind the old listener copies the same value into move.
        swEmail.setChecked(move.mail);
        swEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.mail = isChecked;
            }
        });
        swSnap.setChecked(move.snapshot);
        swSnap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.snapshot = isChecked;
            }
        });
        swRecord.setChecked(move.record);
        swRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.record = isChecked;
            }
        });
        swFtp.setChecked(move.ftp);
        swFtp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.ftp = isChecked;
            }
        });
        // push is a string. Boolean.valueOf treats only "true", in any letter case, as checked,
        // and the listener stores "true" or "false" back.
        swPush.setChecked(Boolean.valueOf(move.push));
        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.push = String.valueOf(isChecked);
            }
        });
        swAlarm.setChecked(move.AlarmOut);
        swAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.AlarmOut = isChecked;
            }
        });
        swFullscreen.setChecked(move.fullScreen);
        swFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.fullScreen = isChecked;
            }
        });
        swPTZ.setChecked(move.ptz);
        swPTZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.ptz = isChecked;
            }
        });
        swAlarmOut.setChecked(move.alarm);
        swAlarmOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.alarm = isChecked;
            }
        });
    }

    /**
     * Only replies whose requestURL contains "Motion" give feedback; status code "0" means saved,
     * and any other code shows a failure toast.
     */
    protected void handleResponseStatus(RESPONSESTATUS responsestatus) {
        dismissDialog();
        if (responsestatus.requestURL.contains("Motion")) {
            if ("0".equals(responsestatus.statusCode)) {
                showToast(R.string.save_ok);
            } else {
                showToast(R.string.save_failed);
            }
        }
    }

    /**
     * channel is 0-based. For example, 0 becomes 1, which equals the initial channel, so no
     * request is sent, while 2 becomes 3 and reloads.
     */
    public void onChannelClicked(int channel) {
        int t_channel = channel + 1;
        if (mCurChannel != t_channel) {
            mCurChannel = t_channel;
            sendCmd();
        }
    }
}
