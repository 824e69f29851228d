/*
 * Loads a device's timed-snapshot settings, shows them in two text fields and two switches, and
 * writes edited values back to the device. initData registers a broadcast receiver, sends the GET
 * request through cmd902, and shows a blocking dialog with a 10-second timeout. Device replies
 * come back as broadcasts: a TimedCaptureConfig reply fills the views, and a ResponseStatus reply
 * for the PUT path shows a success or failure toast. The save button validates the fields, updates
 * the shared mCapture object, sends the PUT, and restarts the timeout.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.CAPTURE;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

/**
 * 功    能: 快照设置
 */
public class DeviceSnapFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Message code that exitRunn sends when the loading dialog is still up after the delay.
     */
    private static final int TIME_OUT = 0;
    private Switch sb_dev_snap_ftp;
    private Switch sb_dev_snap_sd;
    private EditText etSD, etFtp;
    private Button btnSave;
    private CAPTURE mCapture;
    private DeviceInfo dev;
    /**
     * initData passes this string to cmd902 as both the request and the tag.
     */
    private static final String GET_CAPTURE = "GET /Snapshot/TimedCaptureCfg";
    private static final String PUT_CAPTURE = "PUT /Snapshot/TimedCaptureCfg";
    /**
     * Matched with contains against the XML info of each reply to recognize the answer to the GET
     * request.
     */
    private static final String GET_CAPTURE_XML = "TimedCaptureConfig";
    /**
     * Matched against the requestURL of a ResponseStatus reply, so only status replies for this
     * PUT produce a toast.
     */
    private static final String PUT_CAPTURE_XML = "/Snapshot/TimedCaptureCfg";
    private Activity mActivity;
    /**
     * Index into FList that initData reads, so setPosition must be called before initData runs.
     */
    private int position;
    /**
     * Non-cancelable loading dialog created in initData; the handler, the receiver and exitRunn
     * all use it, so they depend on initData having run first.
     */
    private Dialog exitDialog;
    /**
     * Created with no explicit Looper, so it is tied to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Receives every GET_SET_CONFIG_BY_HTTP broadcast but acts only on replies for this fragment's
     * device.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String data = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String deviceId = intent.getStringExtra("deviceId");
                    // A broadcast with no deviceId is also treated as belonging to this device.
                    if (deviceId == null || deviceId.equals(dev.getDid())) {
                        // An invalid reply closes the whole activity, not only the dialog.
                        if (!HttpUtils.checkInvalid(data)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String resp = HttpUtils.getResponseXML(data);
                        String interfaceType = HttpUtils.getHttpXmlInfo(resp);
                        // A reply whose XML info cannot be read is ignored, so the dialog stays up
                        // until the timeout fires.
                        if (interfaceType == null) return;
                        if (interfaceType.contains(GET_CAPTURE_XML)) {
                            exitDialog.dismiss();
                            // Any status other than 200 is treated as unsupported, and the screen
                            // closes.
                            if (200 == HttpUtils.getResponseCode(data)) {
                                mCapture = XmlUtils.parseCapture(resp);
                                if (mCapture == null) {
                                    ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                    mActivity.finish();
                                    return;
                                }
                                initViewByDate();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                mActivity.finish();
                                return;
                            }
                        } else if (interfaceType.contains("ResponseStatus")) {
                            exitDialog.dismiss();
                            RESPONSESTATUS result = XmlUtils.parseResponse(resp);
                            if (result.requestURL.contains(PUT_CAPTURE_XML)) {
                                // A status code of "0" counts as success; any other value,
                                // including null, counts as failure.
                                if ("0".equals(result.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));

                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            }
                        }
                    }
            }
        }
    };
    /**
     * Checks isShowing so that a reply that has already dismissed the dialog suppresses the
     * timeout toast.
     */
    private Runnable exitRunn = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Only binds the widgets; the switches get no listeners, and their states are read when the
     * user saves.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_snap, container, false);
        etSD = (EditText) view.findViewById(R.id.frag_snap_sd_et);
        etFtp = (EditText) view.findViewById(R.id.frag_snap_ftp_et);
        btnSave = (Button) view.findViewById(R.id.frag_snap_save);
        sb_dev_snap_sd = (Switch) view.findViewById(R.id.sb_dev_snap_sd);
        sb_dev_snap_ftp = (Switch) view.findViewById(R.id.sb_dev_snap_ftp);
        return view;
    }

    /**
     * mActivity is captured first because regFilter uses it, and the receiver is registered before
     * the request is sent so the reply cannot arrive unheard.
     */
    @Override
    protected void initData() {
        mActivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        btnSave.setOnClickListener(this);
        DevicesManage.getInstance().cmd902(dev.getDid(),GET_CAPTURE,GET_CAPTURE);
        // The dialog is created once and reused by later saves.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Timeout of 10000 ms; if no reply dismisses the dialog first, exitRunn posts TIME_OUT.
        handler.postDelayed(exitRunn, 10000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frag_snap_save:
                putValue();
                break;
        }
    }

    /**
     * A switch is checked only for the exact string "true"; any other value, null included, leaves
     * it unchecked.
     */
    private void initViewByDate() {
        etSD.setText(mCapture.TimedCaptureSD_TimeInterval);
        etFtp.setText(mCapture.TimedCaptureFTP_TimeInterval);
        if ("true".equals(mCapture.TimedCaptureSD_Enable)) {
            sb_dev_snap_sd.setChecked(true);
        } else {
            sb_dev_snap_sd.setChecked(false);
        }
        if ("true".equals(mCapture.TimedCaptureFTP_Enable)) {
            sb_dev_snap_ftp.setChecked(true);
        } else {
            sb_dev_snap_ftp.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sends nothing until the GET reply has filled mCapture and both fields pass the checks below.
     */
    private void putValue() {
        if (mCapture == null) {
            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
            return;

        }
        // A field that is empty or holds only spaces is rejected.
        if (etSD.getText().toString().trim().length() == 0 || etFtp.getText().toString().trim().length() == 0) {
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }
        int sdInterval;
        int ftpInterval;
        try {
            // Parses the untrimmed text, so a value such as " 30" throws here and is rejected even
            // though it passed the trim check above.
            sdInterval = Integer.parseInt(etSD.getText().toString());
            ftpInterval = Integer.parseInt(etFtp.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }
        // Both intervals must be within 10 to 86400 inclusive; for example 9 is rejected, while 10
        // and 86400 are accepted.
        if (sdInterval > 86400 || sdInterval < 10 || ftpInterval > 86400 || ftpInterval < 10) {
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }
        // Edits mCapture in place, so each later save starts from the values last sent.
        mCapture.TimedCaptureSD_TimeInterval = etSD.getText().toString().trim();
        mCapture.TimedCaptureFTP_TimeInterval = etFtp.getText().toString().trim();
        if (sb_dev_snap_sd.isChecked()) {
            mCapture.TimedCaptureSD_Enable = "true";
        } else {
            mCapture.TimedCaptureSD_Enable = "false";
        }
        if (sb_dev_snap_ftp.isChecked()) {
            mCapture.TimedCaptureFTP_Enable = "true";
        } else {
            mCapture.TimedCaptureFTP_Enable = "false";
        }
        String xml = PutXMLString.getCaptureXml(mCapture);
        // Builds the request line, a blank line from two CRLFs, and then the XML body, the same
        // way as an HTTP request.
        String putUrl =PUT_CAPTURE+"\r\n\r\n"+ xml;
        DevicesManage.getInstance().cmd902(dev.getDid(), putUrl, PUT_CAPTURE);
        exitDialog.show();
        // Removes any pending timeout before posting a new one, so only one exitRunn is ever
        // queued.
        handler.removeCallbacks(exitRunn);
        handler.postDelayed(exitRunn, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops exitRunn from touching the dialog after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (receiver != null) {
            // Unregisters the receiver that regFilter registered on the same activity.
            getActivity().unregisterReceiver(receiver);
        }
    }
}
