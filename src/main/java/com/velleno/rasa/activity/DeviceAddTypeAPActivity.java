/*
 * Guides the user through adding a device in AP mode. After the GPS and location-permission
 * checks, ZWAPThread polls the current Wi-Fi SSID once a second. When the SSID begins with
 * "ZWAP_", uiHandler shows a countdown dialog and ShakeManager starts a LAN search that reports to
 * searchAPHandler. A result with a valid DID either refreshes the status of an already known
 * device or registers a new one according to the "cloud_local" preference. The status refresh is a
 * broadcast request answered to `receiver`; an online answer opens WifiConfigActivity, whose
 * return closes this screen with the DID. Boolean flags keep stages from repeating, and onDestroy
 * stops the loop, search, handlers and receiver.
 */
package com.velleno.rasa.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.SerializableList;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.DIDUtils;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.GpsUtil;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.PermissionUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.TimerCountdownView;

import java.util.ArrayList;

import org.json.JSONObject;
import com.welteren.gcd10000.global.Constants;

public class DeviceAddTypeAPActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_AP_SET = 1;//ap配置完成回调 返回did设备
    private static final int REQUEST_WIFI_SEARCH = 3;

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvStatus;
    private TextView tvWifiTip;
    private TextView tvTip;
    private LinearLayout layoutLamb;
    private TextView tvWifi;
    private LinearLayout layoutWifi;
    private ImageView ivLamb;
    private ImageView ivWifi;
    private int count = 3;
    /**
     * Set once ZWAPThread has started, so later taps on the Wi-Fi row open Wi-Fi settings or
     * restart the screen instead of starting a second polling thread.
     */
    private boolean load = false;
    /**
     * Last connection state pushed to the UI, so codes 1 and 2 in uiHandler act only on a change
     * between connected and disconnected.
     */
    private boolean zwapConn = false;
    private boolean shakeStart = false;//是否开始扫描
    private String curDid = "";//当前设备did
    private String curWifi = "";//当前wifi
    /**
     * True once `receiver` is registered; it guards against a second registration and tells
     * onDestroy whether unregistering is needed.
     */
    private boolean regFilter = false;
    /**
     * Ensures WifiConfigActivity is opened at most once, even if several online replies arrive.
     */
    private boolean wifiActiLoad = false;
    private boolean isSearchWifi = true;//是否继续检测wifi 用于页面销毁
    /**
     * Kept in step with onPause/onResume; while false, ZWAPThread posts no UI messages and does
     * not start the search.
     */
    private boolean isResume = true;
    /**
     * Set at the end of getAPDevice; from then on searchAPHandler drops every further search
     * result.
     */
    private boolean isAddDevice = false;

    private AlertDialog gpsSetDialog;

    private WifiManager wifiManager;

    // 局域网搜索设备时使用的组播锁，页面销毁时释放
    private WifiManager.MulticastLock lock;

    private Handler timerHandler;
    private CustomDialog dialog;
    /**
     * Receives codes from ZWAPThread and runs them on the thread that created it: 1 means on a
     * ZWAP_ network, 2 means not, 3 restarts the search.
     */
    private Handler uiHandler;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device_ap_alarm);
    }

    @Override
    public void setUpView() {
        ivBack = findViewById(R.id.top_iv_left);
        tvTitle = findViewById(R.id.top_tv);
        tvStatus = findViewById(R.id.ap_status_tv);
        tvWifiTip = findViewById(R.id.acti_ap_status_tv);
        tvTip = findViewById(R.id.acti_ap_tip_tv);
        layoutLamb = findViewById(R.id.layout_lamb);
        tvWifi = findViewById(R.id.acti_add_ap_lamb_wifi_tv);
        layoutWifi = findViewById(R.id.acti_add_ap_lamb_wifi);
        ivLamb = findViewById(R.id.acti_add_ap_lamb);
        ivLamb.setImageResource(R.drawable.ap_lamb);
        ivWifi = findViewById(R.id.ap_wifi_iv);
        tvTitle.setText(R.string.ap_type_title1);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        // The cast requires ap_lamb to be an animation-list drawable; any other drawable type
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLamb.getDrawable();
        animationDrawable.start();
        layoutWifi.setOnClickListener(this);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only created here; ZWAPThread hands it to ShakeManager when the search starts, and
        // onDestroy releases it.
        lock = wifiManager.createMulticastLock("localWifi");
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);
        uiHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                int code = msg.what;
                if (1 == code) {
                    // The thread posts code 1 every second while connected, so this transition
                    // check makes the dialog appear once per connection rather than once per poll.
                    if (!zwapConn) {//连接成功
                        tvStatus.setText(curWifi);
                        zwapConn = true;
                        if (DeviceAddTypeAPActivity.this != null && !DeviceAddTypeAPActivity.this.isFinishing()) {
                            showDialog();
                        }
                    }

                } else if (2 == code) {//连接失败
                    // Acts only when leaving the connected state: it closes the countdown dialog
                    // and allows it to be shown again on the next connection.
                    if (zwapConn) {
                        tvStatus.setText(getString(R.string.tips_wifi_disconnect));
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        zwapConn = false;
                    }
                } else if (3 == code) {//开始扫描
                    ShakeManager.getInstance().setHandler(searchAPHandler);
                    ShakeManager.getInstance().setSearchTime(10 * 1000);
                    ShakeManager.getInstance().shaking();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.acti_add_ap_lamb_wifi) {
            //检查GPS是否打开
            if (!GpsUtil.isOPen(this)) {
                showGpsSetDislog();
            } else {
                //检查定位权限
                PermissionUtils.checkLocationPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean authorized) {
                        if (authorized) {
                            // The first authorized tap swaps the lamb animation for the Wi-Fi view
                            // and starts polling; every later tap takes the else branch.
                            if (!load) {
                                layoutLamb.setVisibility(View.GONE);
                                ivWifi.setVisibility(View.VISIBLE);
                                tvTip.setText("");
                                tvWifiTip.setText(getString(R.string.add_type_ap_wifi_tip1));
                                tvStatus.setText(getString(R.string.tips_wifi_disconnect));
                                load = true;
                                new ZWAPThread().start();
                            } else {
                                if (!zwapConn) {//未连接，去设置wifi
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    startActivity(intent);
                                } else {//已连接，重新打开本页面
                                    // A fresh instance starts with every flag at its initial
                                    // value, which repeats the whole flow.
                                    startActivity(new Intent(DeviceAddTypeAPActivity.this, DeviceAddTypeAPActivity.class));
                                    finish();
                                }
                            }
                        }
                    }
                });
            }

        } else if (id == R.id.top_iv_left) {
            if (curDid.length() > 0) {//有设备
                Intent i = new Intent();
                i.putExtra("DID", curDid);
                setResult(RESULT_OK, i);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the regFilter check.
        if (receiver != null && regFilter) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // Ends the ZWAPThread loop once its current one-second sleep finishes.
        isSearchWifi = false;

        if (ShakeManager.getInstance().isShaking()) {
            ShakeManager.getInstance().stopShaking();
        }
        if (searchAPHandler != null) {
            searchAPHandler.removeCallbacksAndMessages(null);
            searchAPHandler = null;
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        }
        if (lock != null) {
            // release() throws a RuntimeException when the lock is not held, for example when the
            // search never acquired it, so the error is caught.
            try {
                lock.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles ShakeManager search results. msg.obj must be JSON with "ip" and "DID" strings; a
     * missing key throws JSONException, which is logged and the result dropped.
     */
    private Handler searchAPHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Once a device has been added, later results from the same search are ignored.
            if (isAddDevice) {
                return;
            }
            if (msg.what == ShakeManager.HANDLE_ID_SEARCH_RESULT) {
                String data = msg.obj.toString();
                String devId, ip;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        ip = jsonObject.getString("ip");
                        devId = jsonObject.getString("DID");
                        if (!TextUtils.isEmpty(devId) && !TextUtils.isEmpty(ip)) {
                            boolean isDID = DIDUtils.isDid(devId);
                            if (isDID) {
                                // A device already in FList is not added again: the search stops
                                // and its online status is requested, which leads to
                                // WifiConfigActivity when the device is online.
                                if (FList.getInstance().isLocalDevice(devId)) {
                                    ShakeManager.getInstance().setSearchTime(0);
                                    ShakeManager.getInstance().stopShaking();
                                    curDid = devId;
                                    ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.dev_has_been_exist));
                                    refreshDeviceStatus(curDid);
                                } else {
                                    // A new ID exactly 20 characters long is skipped here and the
                                    // search keeps running.
                                    if (devId.length() == 20) {
                                        return;
                                    }

                                    if (ip.length() > 15) {
                                        return;
                                    }
                                    curDid = devId;
                                    getAPDevice(devId);//ap模式
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("TAG", e.getMessage());
                    }
                }
            }
        }
    };

    /**
     * Registers a newly found device according to the "cloud_local" preference. It stops the
     * search first, so no further results arrive while the device is stored.
     */
    private void getAPDevice(String deviceId) {
        if (isFinishing()) {
            return;
        }
        ShakeManager.getInstance().stopShaking();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String user = "";
        String pwd = "";
        String cloudMode = settings.getString("cloud_local", "");
        if (cloudMode.equals("local")) //只在局域网
        {
            // Per-device settings are keyed by the DID plus a suffix; for a DID "X" the key is
            // "Xnickname". Without a stored nickname, the DID number becomes the name and the
            // login defaults to admin with an empty password.
            String name = settings.getString(deviceId + "nickname", "");
            if (TextUtils.isEmpty(name)) {
                name = DeviceAddNormalActivity.getDidNumber(deviceId);
                DeviceInfo deviceInfo = new DeviceInfo(0, deviceId, "admin", "", name);
                FList.getInstance().addNormal(deviceInfo);
            } else {

                user = settings.getString(deviceId + "account", "");
                pwd = settings.getString(deviceId + "password", "");
                DeviceInfo deviceInfo = new DeviceInfo(0, deviceId, user, pwd, name);
                FList.getInstance().addNormal(deviceInfo);
            }
            // Local mode requests no online status; it clears the activity stack and opens
            // MainActivity with the DID.
            ActivityCollector.finishAll();
            Intent main = new Intent(this, MainActivity.class);
            main.putExtra("did", curDid);
            startActivity(main);
        } else if (cloudMode.equals("cloud")) //只支持远程
        {
            String name = settings.getString(deviceId + "nickname", "");
            if (TextUtils.isEmpty(name)) {
                name = DeviceAddNormalActivity.getDidNumber(deviceId);
                DeviceInfo deviceInfo = new DeviceInfo(0, deviceId, "admin", "", name);
                FList.getInstance().addNormal(deviceInfo);
            } else {

                user = settings.getString(deviceId + "account", "");
                pwd = settings.getString(deviceId + "password", "");
                DeviceInfo deviceInfo = new DeviceInfo(0, deviceId, user, pwd, name);
                FList.getInstance().addNormal(deviceInfo);
            }
            // Cloud mode also records the DID under "ap_did" before requesting its status.
            SharedPreferences.Editor mEditor = settings.edit();
            mEditor.putString("ap_did", deviceId);
            mEditor.commit();
            refreshDeviceStatus(curDid);
        } else {
            String name = settings.getString(deviceId + "nickname", "");
            if (TextUtils.isEmpty(name)) {
                name = DeviceAddNormalActivity.getDidNumber(deviceId);
                user = "admin";
            } else {
                user = settings.getString(deviceId + "account", "");
                pwd = settings.getString(deviceId + "password", "");
            }
            final DatabaseManager manager = new DatabaseManager(this);
            manager.addDevice(name, deviceId, user, pwd);
            ToastUtil.showToast(this, getString(R.string.add_new_device));
            DeviceInfo deviceInfo = new DeviceInfo(0, deviceId, user, pwd, name);
            FList.getInstance().addNormal(deviceInfo);

            SerializableList serializableList = new SerializableList();
            serializableList.setList((ArrayList) FList.getInstance().list());
            CacheDiskUtils.getInstance().put("list", serializableList);
            refreshDeviceStatus(deviceId);
        }
        // Not reached when the activity is finishing, because of the early return above.
        isAddDevice = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AP_SET) {
            if (curDid.length() > 0) {//有设备
                Intent i = new Intent();
                i.putExtra("DID", curDid);
                setResult(RESULT_OK, i);
            }
            finish();
        }

    }

    /**
     * Registers the reply receiver before sending the request, so an immediate reply is not
     * missed. Any reply other than online calls this method again through `receiver`, so requests
     * repeat until the device reports online or the screen finishes.
     */
    private void refreshDeviceStatus(final String deviceID) {
        if (this.isFinishing()) {
            return;
        }

        regFilter();
        // 获取在线状态
        Intent intent = new Intent();
        intent.putExtra("DID", deviceID);
        intent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS".equals(action)) {
                // A reply without a "status" extra reads as -1 and is treated as not online.
                int status = intent.getIntExtra("status", -1);
                if (status == Constants.DeviceState.ONLINE) {//在线
                    if (!wifiActiLoad) {
                        if (DeviceAddTypeAPActivity.this != null && !DeviceAddTypeAPActivity.this.isFinishing()) {
                            ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.tips_wifi_connected));
                            dialog.dismiss();
                            Intent i = new Intent(DeviceAddTypeAPActivity.this, WifiConfigActivity.class);
                            i.putExtra("did", curDid);
                            startActivityForResult(i, REQUEST_CODE_AP_SET);
                            wifiActiLoad = true;
                            return;
                        }
                    }
                }
                // Reached for an offline reply, after WifiConfigActivity has already been opened,
                // or while finishing; each case shows a reconnect toast and sends a new status
                // request.
                ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.ctxReconnect));
                refreshDeviceStatus(curDid);
            }
        }
    };

    /**
     * Idempotent: only the first call registers the receiver for status replies.
     */
    public void regFilter() {
        if (!regFilter) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS");
            registerReceiver(receiver, filter);
            regFilter = true;
        }
    }

    /**
     * Shows a countdown dialog that the back key can close but an outside touch cannot. When the
     * countdown ends it shows a timeout toast and closes the dialog; the search and polling
     * continue.
     */
    private void showDialog() {
        dialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_timer);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        TimerCountdownView timerView = dialog.findViewById(R.id.dialog_timer_timer);
        TextView tvTime = dialog.findViewById(R.id.dialog_timer_tv);
        tvTime.setTextColor(ContextCompat.getColor(this, R.color.login_button_background));

        timerView.setMaxTime(1);
        timerView.updateView();
        timerView.addCountdownTimerListener(new TimerCountdownView.CountdownTimerListener() {
            @Override
            public void onCountDown(String time) {
                tvTime.setText(time);
            }

            @Override
            public void onTimeArrive(boolean isTimeArrive) {
                if (isTimeArrive) {
                    if (DeviceAddTypeAPActivity.this != null && !DeviceAddTypeAPActivity.this.isFinishing()) {
                        ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.request_timeout));
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Polls the SSID once a second until onDestroy clears isSearchWifi, posting code 1 or 2 to
     * uiHandler on each pass.
     */
    private class ZWAPThread extends Thread {
        @Override
        public void run() {

            while (isSearchWifi) {
                curWifi = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                // A "ZWAP_" SSID counts only while the screen is in the foreground; in the
                // background, nothing is posted and the search is not started.
                if (curWifi.startsWith("ZWAP_") && isResume) {
                    Message msg = new Message();
                    msg.what = 1;
                    uiHandler.sendMessage(msg);
                    // shakeStart limits this instance to a single 30-second search, however many
                    // polls see the ZWAP_ network.
                    if (!shakeStart) {
                        ShakeManager.getInstance().setHandler(searchAPHandler);
                        ShakeManager.getInstance().setSearchTime(30 * 1000);
                        ShakeManager.getInstance().shaking();
                        if (lock != null) {
                            ShakeManager.getInstance().setLock(lock);
                        }
                        shakeStart = true;
                    }
                } else {
                    if (isResume) {
                        Message msg = new Message();
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                    }

                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    //跳转gps开关
    private void showGpsSetDislog() {
        // Built on first use and reused by later calls.
        if (gpsSetDialog == null) {
            gpsSetDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.ap_gps_msg))
                    .setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        gpsSetDialog.show();
    }

}
