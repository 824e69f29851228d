/*
 * Lets the user pick a PTZ speed from 1 to 10 for one device, reading the current value from the
 * device and writing the new one back. initData looks up the device at devPosition, sends a GET
 * request for the PTZ config and shows a blocking dialog with a 10 second timeout. The broadcast
 * receiver matches replies by device id: a config reply fills mPtz and marks the current speed,
 * and a status reply to a PUT confirms or rejects the change. Each click in onClick builds a PUT
 * from mPtz through sendCmd and waits again on the same dialog and timeout. The chosen speed is
 * kept in default SharedPreferences under "ptz_speed_cgi" and in the shared device list.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.PTZCFG;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

public class DevicePTZSpeedCGIFragment extends BaseFragment implements View.OnClickListener {
    private static final int TIME_OUT = 0;

    private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10;
    private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10;
    private ImageView[] ivs;

    /**
     * Selected speed, 1 to 10, matching position index - 1 in ivs; 0 or less leaves every check
     * mark hidden.
     */
    private int curIndex = 0;

    private Activity mActivity;
    private SharedPreferences session;

    private DeviceInfo dev;
    private Dialog exitDialog;
    /**
     * Device PTZ config parsed from the GET reply; sendCmd changes its Speed and serializes the
     * whole object, so a PUT sends back the other fields as the device reported them.
     */
    private PTZCFG mPtz;
    /**
     * Index into FList used by initData, so setDevPosition has to be called before initData runs;
     * it defaults to the first device.
     */
    private int devPosition = 0;
    private static final String GET_PTZ_SPEED = "GET /PTZ/1/Config";
    private static final String PUT_PTZ_SPEED = "PUT /PTZ/1/Config";
    /**
     * Matched as a substring of the status reply's requestURL, so only replies to this PUT end the
     * wait and change the selection.
     */
    private static final String PUT_PTZ_SPEED_XML = "/PTZ/1/Config";
    /**
     * A reply whose XML root contains this name is treated as the answer to GET_PTZ_SPEED.
     */
    private static final String GET_PTZ_SUPPORT_XML = "PTZConfigChannel";


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_ptz_speed, parent, false);
        layout1 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_1);
        layout2 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_2);
        layout3 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_3);
        layout4 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_4);
        layout5 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_5);
        layout6 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_6);
        layout7 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_7);
        layout8 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_8);
        layout9 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_9);
        layout10 = (LinearLayout) view.findViewById(R.id.dev_set_ptz_speed_10);

        iv1 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_1_iv);
        iv2 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_2_iv);
        iv3 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_3_iv);
        iv4 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_4_iv);
        iv5 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_5_iv);
        iv6 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_6_iv);
        iv7 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_7_iv);
        iv8 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_8_iv);
        iv9 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_9_iv);
        iv10 = (ImageView) view.findViewById(R.id.dev_set_ptz_speed_10_iv);

        // Array order sets the mapping from speed to check mark: speed n shows ivs[n - 1].
        ivs = new ImageView[]{iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10};
        return view;
    }

    @Override
    protected void initData() {
        registerListener();

        mActivity = getActivity();

        regFilter();

        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Shows the last saved speed, or 9 when none is stored, until the device's own value
        // arrives and replaces it.
        this.curIndex = session.getInt("ptz_speed_cgi", 9);
        resetIvs(curIndex);

        dev = FList.getInstance().get(devPosition);

        // The reply is not returned here; it is picked up by the receiver registered just above
        // through regFilter.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_PTZ_SPEED, "");

        // The dialog is built once and reused for every request; being non-cancelable, it stays up
        // until a reply or the timeout dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // After 10 * 1000 = 10000 ms, exitRunable ends the screen if the dialog is still showing,
        // that is, if no reply has dismissed it.
        handler.postDelayed(exitRunable, 10 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_set_ptz_speed_1:
                sendCmd(1);
                break;
            case R.id.dev_set_ptz_speed_2:
                sendCmd(2);
                break;
            case R.id.dev_set_ptz_speed_3:
                sendCmd(3);
                break;
            case R.id.dev_set_ptz_speed_4:
                sendCmd(4);
                break;
            case R.id.dev_set_ptz_speed_5:
                sendCmd(5);
                break;
            case R.id.dev_set_ptz_speed_6:
                sendCmd(6);
                break;
            case R.id.dev_set_ptz_speed_7:
                sendCmd(7);
                break;
            case R.id.dev_set_ptz_speed_8:
                sendCmd(8);
                break;
            case R.id.dev_set_ptz_speed_9:
                sendCmd(9);
                break;
            case R.id.dev_set_ptz_speed_10:
                sendCmd(10);
                break;
        }
    }

    /**
     * Hides all ten check marks and then shows the one for index; for example, index 3 shows
     * ivs[2] and saves 3. An index above 10 would throw ArrayIndexOutOfBoundsException.
     */
    private void resetIvs(int index) {
        for (int i = 0; i < ivs.length; i++) {
            ivs[i].setVisibility(View.GONE);
        }
        // For 0 or a negative index, nothing is shown and the saved value is left unchanged.
        if (index > 0) {
            ivs[index - 1].setVisibility(View.VISIBLE);
            session.edit().putInt("ptz_speed_cgi", index).commit();
        }
    }


    /**
     * Runs on the thread that created the fragment, so the timeout's toast, dismiss and finish
     * happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                exitDialog.dismiss();
                mActivity.finish();
            }
        }
    };
    /**
     * A reply dismisses the dialog, so isShowing tells whether the request is still waiting when
     * the 10 seconds run out.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private void sendCmd(int index) {
        // Sets the field before sending, so the receiver can read the requested speed back from
        // mPtz when the device reports success.
        mPtz.Speed = index + "";
        // The blank line (CRLF CRLF) separates the request line from the XML body, for example
        // "PUT /PTZ/1/Config", an empty line, then the config XML with Speed "4".
        String put = PUT_PTZ_SPEED + "\r\n\r\n" + PutXMLString.getPtzSpeedXml2(mPtz);
        DevicesManage.getInstance().cmd902(dev.getDid(), put, "");
        exitDialog.show();
        // Dropping the pending timeout first keeps only one in the queue, so each click restarts a
        // full 10 second wait.
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 10 * 1000);
    }

    private void registerListener() {
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        layout6.setOnClickListener(this);
        layout7.setOnClickListener(this);
        layout8.setOnClickListener(this);
        layout9.setOnClickListener(this);
        layout10.setOnClickListener(this);
    }

    private static final String RESUME_OK = "ok";
    private static final String RESUME_NEED_REBOOT = "need_reboot";
    private static final String RESUME_OTHER_ERROR = "other error";

    /**
     * Must be set before initData, which reads devPosition to pick the device.
     */
    public void setDevPosition(int devPosition) {
        this.devPosition = devPosition;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");//透传过来的参数
                    String devId = intent.getStringExtra("deviceId");
                    // Broadcasts for other devices, or ones without a deviceId, are ignored.
                    if (devId != null && devId.equals(dev.getDid())) {
                        // A reply that fails HttpUtils.checkInvalid is treated as the device not
                        // supporting the feature, and the screen closes.
                        if (!HttpUtils.checkInvalid(http)) {
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        http = HttpUtils.getResponseXML(http);
                        String xmlRoot = HttpUtils.getHttpXmlInfo(http);
                        // A reply with no XML root found is dropped silently, and the dialog and
                        // timeout stay as they were.
                        if (xmlRoot == null)
                            return;
                        LogUtils.e("dev_", http);
                        if (xmlRoot.contains("ResponseStatus")) {
                            RESPONSESTATUS status = XmlUtils.parseResponse(http);
                            if (status.requestURL.contains(PUT_PTZ_SPEED_XML)) {
                                exitDialog.dismiss();
                                // A status code of "0" counts as success, and any other code shows
                                // a failure toast. On success the new speed is committed to
                                // curIndex, the check mark, the preference and the device entry in
                                // FList.
                                if ("0".equals(status.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    curIndex = Integer.parseInt(mPtz.Speed);
                                    resetIvs(curIndex);
                                    FList.getInstance().getDeviceInfoById(devId).ptzSpeed = curIndex;
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }

                            }
                        } else if (xmlRoot.contains(GET_PTZ_SUPPORT_XML)) {
                            // Keeps the parsed config for later PUTs; Integer.parseInt below
                            // throws if Speed is not a plain integer, such as "7".
                            mPtz = XmlUtils.parsePTZ(http);
                            exitDialog.dismiss();
                            curIndex = Integer.parseInt(mPtz.Speed);
                            resetIvs(curIndex);
                        }
                    }
            }
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages and callbacks stops the timeout from finishing the activity
        // after this fragment is gone; the receiver was registered on the activity, so it is
        // unregistered there.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }
}
