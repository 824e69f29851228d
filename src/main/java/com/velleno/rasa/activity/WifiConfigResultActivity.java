/*
 * Shows the result of sending Wi-Fi settings or an AP-mode switch to a device and, after a
 * successful Wi-Fi setup, watches until the device reports the chosen network or a 120-second
 * countdown ends. setUpListeners reads the intent extras, starts the one-second countdown,
 * registers the receiver and, for a known device, starts a timer that re-joins the phone to the
 * target network and broadcasts a status refresh. Replies come back as broadcasts: an online
 * status leads to a network-config request, its wireless entry to Wi-Fi and netcard queries, and
 * ckeckIsSuccess compares both answers with the requested SSID. The back button, the countdown end
 * and the dialogs' OK buttons all lead to wifiSetFinish, and onDestroy cancels both timers and
 * unregisters the receiver.
 */
package com.velleno.rasa.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.FragmentCamera;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import com.welteren.gcd10000.global.Constants;

public class WifiConfigResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle, setWifiResult, setwifiInfo;
    /**
     * Seconds left on the countdown shown on the confirm button; the finish timer takes one off
     * per second, so the wait lasts about 120 seconds.
     */
    private int count = 120;
    private Button confirm;
    private SharedPreferences session;
    /**
     * checkTimer polls the device after a successful setup, finishTimer drives the countdown;
     * onDestroy cancels and nulls both.
     */
    private Timer checkTimer, finishTimer;
    /**
     * Taken from the "setWifiInfo" extra; true means the device accepted the Wi-Fi or AP command.
     */
    private boolean isSuccess;

    /**
     * alertDialog carries failures raised by apFailWithDialog and dialogs carries the
     * shared-device message; each is built once and reused.
     */
    private AlertDialog alertDialog, dialog, dialogs;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifi_config_result);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        confirm = (Button) findViewById(R.id.btn_confirm);
        setWifiResult = (TextView) findViewById(R.id.tv_setWifiResult);
        setwifiInfo = (TextView) findViewById(R.id.tv_content);
        // Default preferences; the "cloud_local" value read later decides whether an add-and-host
        // request is sent.
        session = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.devicie_status));
        // First tick after one second, then every second; the body is posted to the UI thread
        // because it changes the button text and may open a dialog or close the page.
        finishTimer = new Timer();
        finishTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                WifiConfigResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        count--;
                        if (confirm != null) {
                            // Clamping keeps the button at 0 instead of showing a negative number.
                            if (count <= 0) {
                                count = 0;
                            }
                            confirm.setText(count + "");
                        }
                        // At zero a shaking-head device gets a timeout dialog, which also cancels
                        // this timer; any other device leaves at once through wifiSetFinish.
                        if (count == 0) {
                            if (isShakeDev) {
                                apFailWithDialog(AP_FAIL_TYPE_TIME_OUT);
                            } else {
                                wifiSetFinish(false);
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);
        // The receiver is registered here, before any status or config request is sent, so the
        // reply broadcasts reach it.
        regFilter();
        checkTimer = new Timer();
        // Missing extras leave false flags, -1 for the type and null strings; setWifiName then
        // becomes null rather than keeping its empty default.
        Intent intent = getIntent();
        if (intent != null) {
            isSuccess = intent.getBooleanExtra("setWifiInfo", false);
            did = intent.getStringExtra("DID");
            isSetAP = intent.getBooleanExtra("isSetAP", false);
            setWifiName = intent.getStringExtra("setWifi");
            isApSet = intent.getStringExtra("isAP");
            setWifiPassword = intent.getStringExtra("wifiPassword");
            setWifiType = intent.getIntExtra("wifiType", -1);
            isDeviceExist = intent.getBooleanExtra("isDeviceExist", false);
        }
        // Three outcomes: a successful Wi-Fi setup starts monitoring, a failed one stops the
        // countdown, and an AP-mode result only shows its text while the countdown runs on.
        if (!isSetAP) {
            if (isSuccess) {
                setWifiResult.setText(getString(R.string.set_wifi_success));
                DeviceInfo selectedDevice = FList.getInstance().getDeviceInfoById(did);
                String lc = session.getString("cloud_local", "");
                // When the device is not in the list, no polling starts and the page just waits
                // for the countdown to end.
                if (selectedDevice != null) {
                    if ("cloud".equals(lc)) {
                        // In cloud mode the add-and-host broadcast for this device is sent 10
                        // seconds after the page opens.
                        hostHandler.postDelayed(new Runnable() {
                            public void run() {
                                addAndHost(did);
                            }
                        }, 10000);
                    }

                    if (selectedDevice.isShakingHead) {
                        isShakeDev = true;
                    }
                    // First poll after 15 seconds, then every 5 seconds on the timer thread;
                    // polling stops once the receiver sees the device online or flagged by the tag
                    // extra.
                    checkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            connSetWifi();
                            refreshDeviceStatus(did);
                        }
                    }, 15 * 1000, 5 * 1000);
                }
            } else {
                setWifiResult.setText(getString(R.string.set_wifi_failed));
                // On failure the countdown is stopped, so the page stays until the user taps back.
                finishTimer.cancel();
                setwifiInfo.setVisibility(View.GONE);
            }
        } else {
            if (isSuccess) {
                setWifiResult.setText(getString(R.string.enter_ap_mode_successfully));
                setwifiInfo.setVisibility(View.GONE);
            } else {
                setWifiResult.setText(getString(R.string.enter_ap_mode_failed));
                setwifiInfo.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Broadcasts the device ID under "addAndHostDid" with the QR add-and-host action.
     */
    private void addAndHost(String did) {

        Intent intent = new Intent();
        intent.putExtra("addAndHostDid", did);
        intent.setAction("DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are ignored, so the finish broadcast is not sent twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_left_back:
                wifiSetFinish(false);
                break;
        }

    }

    /**
     * Broadcasts SET_APDEVICE_SUCCESS and closes the page; it runs on timeout and failure exits as
     * well as on success, so listeners learn that the flow ended, not that it worked.
     */
    private void wifiSetFinish(boolean shakeHest) {
        Intent intent = new Intent();
        intent.setAction("SET_APDEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
        finish();
    }

    /**
     * Broadcasts a status-update request for this device; the receiver listens for
     * DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS carrying a status extra.
     */
    private void refreshDeviceStatus(String did) {
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can show dialogs or
     * finish the page directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The reply status is a String. Only "ok" counts as success.
            String result = intent.getStringExtra("result");
            switch (action) {
                case "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS":
                    int status = intent.getIntExtra("status", -1);
                    tag = intent.getBooleanExtra("tag", false);
                    // An online status or the tag flag means the device is back. Polling stops and
                    // the network config is requested next.
                    if (status == Constants.DeviceState.ONLINE || tag) {
                        // Cancelling stops the rejoin and refresh polling; a later status
                        // broadcast still reaches this case and asks for the network config again.
                        checkTimer.cancel();
                        DevicesManage.getInstance().getNetcfg(did);
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(result)) {
                        ArrayList<NetworkVO> netWorks = (ArrayList<NetworkVO>) intent
                                .getSerializableExtra("network");
                        // Only the first entry typed "wireless" is used: its MAC picks the
                        // interface for getWifiInfo, and the netcard query is sent alongside it.
                        for (NetworkVO vo : netWorks) {
                            if (vo.getType().equals("wireless")) {
                                String mac = vo.getMac();
                                DevicesManage.getInstance().getWifiInfo(did, mac);
                                DevicesManage.getInstance().getNetcardInfo(did);
                                break;
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if ("ok".equals(result)) {
                        // Kept in a field because the AP mode arrives in a separate broadcast;
                        // ckeckIsSuccess decides only once both values are non-empty. For example,
                        // if the SSID arrives first while curApMode is still "", nothing happens
                        // until the network info follows.
                        curWifiName = intent.getStringExtra("ssid");
                        LogUtils.e("ap_", curWifiName);
                        ckeckIsSuccess(curWifiName, curApMode);
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    if ("ok".equals(result)) {
                        String netcardType = intent.getStringExtra("netcardType");
                        curApMode = intent.getStringExtra("apMode");
                        LogUtils.e("ap_", curApMode);
                        ckeckIsSuccess(curWifiName, curApMode);
                        curApMode.equals("AP");
                    }
                    break;
                case "shareDevice_cant_connect":
                    String s = intent.getStringExtra("did");
                    // Only messages for this page's device are handled; a null ID on either side
                    // is ignored.
                    if (s != null && did != null && s.equals(did)) {
                        if (dialogs == null) {
                            dialogs = new AlertDialog.Builder(WifiConfigResultActivity.this)
                                    .setMessage(getString(R.string.shareDevice_cant_connect))
                                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            wifiSetFinish(false);
                                        }
                                    }).create();
                        }
                        dialogs.show();
                        // The countdown is stopped so a timeout cannot close the page behind the
                        // dialog.
                        if (finishTimer != null) {
                            finishTimer.cancel();
                        }
                    }
                    break;
                case "DeviceAddTypeQRConnActivity_QR_CONN_HOST":
                    boolean host = intent.getBooleanExtra("host", false);
                    LogUtils.e("dev_", "host:" + host);
                    // A failed host step shows the failure dialog and removes the device with this
                    // ID.
                    if (!host) {
                        apFailWithDialog(AP_FAIL_TYPE_HOST_GUE);

                        DeviceUtils.deleteDevice(context,0, did);
                    }
                    break;
                case "DeviceAddTypeQRConnActivity_QR_CONN_AUTHV2":
                    boolean authv2 = intent.getBooleanExtra("authv2", false);
                    LogUtils.e("dev_", "QR_CONN_AUTHV2:" + authv2);
                    if (!authv2) {
                        apFailWithDialog(AP_FAIL_TYPE_HOST_V2_FAIL);
                        DeviceUtils.deleteDevice(context,0,  did);
                    }
                    break;

                // Registered but handled with no action.
                case "DeviceAddTypeQRConnActivity_QR_CONNA_AUTH_NORMAL":
                    break;
            }
        }
    };
    /**
     * Both start empty so ckeckIsSuccess waits until the Wi-Fi and network replies have both
     * arrived.
     */
    private String curApMode = "";
    private String curWifiName = "";
    private String setWifiName = "";
    private String did, setWifiPassword;
    private boolean isSetAP;

    /**
     * -1 means no security type was passed, and connSetWifi then never re-joins the phone.
     */
    private int setWifiType = -1;
    private String isApSet = "";

    /**
     * Set when the selected device reports isShakingHead; it makes the countdown end with a
     * timeout dialog instead of a silent finish.
     */
    private boolean isShakeDev = false;

    /**
     * Created when the activity is constructed, so the delayed add-and-host call runs on the main
     * thread.
     */
    private Handler hostHandler = new Handler();

    public void regFilter() {
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS");
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        intentFilter.addAction("shareDevice_cant_connect");
        intentFilter.addAction("DeviceAddTypeQRConnActivity_QR_CONN_HOST");
        intentFilter.addAction("DeviceAddTypeQRConnActivity_QR_CONN_AUTHV2");
        intentFilter.addAction("DeviceAddTypeQRConnActivity_QR_CONNA_AUTH_NORMAL");

        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from inside this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Success needs the reported SSID to equal setWifiName ignoring case and the mode not to be
     * "ap". With "Home" requested, a reply of "home" and "STA" finishes the page; "Home" with
     * "AP", or any other SSID, opens the failure dialog.
     */
    private void ckeckIsSuccess(String curWifiName, String curApModel) {
        if (curWifiName != null && curWifiName.length() > 0 && curApModel != null
                && curApModel.length() > 0) {
            if (!(curWifiName.equalsIgnoreCase(setWifiName))) {
                apFailWithDialog(AP_FAIL_TYPE_NET_ERROT);
            }
            if ("ap".equalsIgnoreCase(curApModel)) {
                apFailWithDialog(AP_FAIL_TYPE_NET_ERROT);
            }
            if (curWifiName.equalsIgnoreCase(setWifiName) && !"ap".equalsIgnoreCase(curApModel)) {
                wifiSetFinish(false);
            }
        }
    }

    /**
     * The type only selects the message: HOST_GUE and HOST_V2_FAIL show qrcode_connect_tip8, and
     * every other type shows set_wifi_failed.
     */
    private static final int AP_FAIL_TYPE_HOST_FAIL = 1;
    private static final int AP_FAIL_TYPE_NET_ERROT = 4;
    private static final int AP_FAIL_TYPE_HOST_GUE = 0;
    private static final int AP_FAIL_TYPE_HOST_V2_FAIL = 2;
    private static final int AP_FAIL_TYPE_TIME_OUT = 3;

    /**
     * Cancels the countdown first so a timeout cannot fire while the dialog is open. If the
     * shared-device dialog already exists and this one does not, no failure dialog is created or
     * shown.
     */
    private void apFailWithDialog(int type) {
        if (finishTimer != null) {
            finishTimer.cancel();
        }
        String errorTip;
        switch (type) {
            case AP_FAIL_TYPE_HOST_FAIL:
                errorTip = getString(R.string.set_wifi_failed);
                break;
            case AP_FAIL_TYPE_NET_ERROT:
                errorTip = getString(R.string.set_wifi_failed);
                break;
            case AP_FAIL_TYPE_HOST_GUE:
                errorTip = getString(R.string.qrcode_connect_tip8);
                break;
            case AP_FAIL_TYPE_HOST_V2_FAIL:
                errorTip = getString(R.string.qrcode_connect_tip8);
                break;
            case AP_FAIL_TYPE_TIME_OUT:
                errorTip = getString(R.string.set_wifi_failed);
                break;
            default:
                errorTip = getString(R.string.set_wifi_failed);
                break;
        }

        if (alertDialog == null && dialogs == null) {
            alertDialog = new AlertDialog.Builder(this).setMessage(errorTip)
                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            wifiSetFinish(false);
                        }
                    }).create();
        }
        if (alertDialog != null) {
            alertDialog.show();
        }

    }

    /**
     * Counts re-join attempts; the check in connSetWifi lets values 0, 1 and 2 through, so at most
     * three attempts are made.
     */
    private int connCount = 0;
    private boolean canReturn = false;
    private boolean isDeviceExist = false;
    private boolean isOnline = false;

    /**
     * Runs on the timer thread. It acts only while the phone's current SSID differs from the
     * target ignoring case and a security type is known: it disables the current network, builds a
     * configuration through ConnDevWifiActivity.configWifiInfo, saves it when needed and connects.
     */
    private void connSetWifi() {
        String ssid = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
        if (ssid != null && setWifiName != null && !(ssid.equalsIgnoreCase(setWifiName))
                && setWifiType != -1) {
            if (connCount <= 2) {

                connCount++;
                WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(
                        WIFI_SERVICE);
                int netId = mWifiManager.getConnectionInfo().getNetworkId();
                // The current network is disabled so the system does not fall back to it while the
                // target is being joined.
                mWifiManager.disableNetwork(netId);
                WifiConfiguration wif = ConnDevWifiActivity.configWifiInfo(this,
                        setWifiName, setWifiPassword, setWifiType);

                // A networkId of -1 means the configuration is not saved yet; addNetwork saves it
                // and returns the new ID.
                if (wif.networkId == -1) {
                    netId = mWifiManager.addNetwork(wif);
                    LogUtils.e("dev_", "未知wifi，先添加");
                } else {
                    netId = wif.networkId;
                }

                // Passing true asks WifiManager to disable the other configured networks so that
                // this one is joined.
                boolean bRet = mWifiManager.enableNetwork(netId, true);
                LogUtils.e("dev_", "2连接wifi" + setWifiName + ":" + bRet);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // FragmentCamera.isReturn is true while this page is resumed and is reset here when the
        // page is destroyed.
        FragmentCamera.isReturn = false;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (finishTimer != null) {
            finishTimer.cancel();
            finishTimer = null;
        }

        // The failure dialog is dismissed so its window does not outlive the activity.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentCamera.isReturn = true;
    }

    /**
     * Set from the "tag" extra of a status broadcast; when true the device is treated like an
     * online one.
     */
    private boolean tag = false;
}
