/*
 * Collects the connected Wi-Fi name and a password, combines them with the local time zone offset,
 * a random five-letter key and this phone's IP address and port into one QR text, and opens the
 * scan screen to display it. A broadcast receiver and onResume keep the Wi-Fi fields in step with
 * the current network. While the screen is visible, a once-a-second timer fills ipAddress and
 * ipPort, which checkInput reads later. Passwords are looked up per SSID through PasswordManager
 * and saved again when the user continues.
 */
package com.velleno.rasa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.helper.PasswordManager;
import com.velleno.rasa.utils.Base64Util;
import com.velleno.rasa.utils.DataTypeExchange;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

 /**
 * Description: 二维码添加Activity
 *
 */
public class DeviceAddTypeQRActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the scan screen; onActivityResult only acts on this value.
     */
    private static final int REQUEST_CODE_AP_CONN = 2;

    private ImageView ivLeft;
    private TextView tvTitle;

    private EditText etWifi;
    private EditText etPwd;
    private ImageView ivEye;
    private TextView tvNext;
    private LinearLayout eyeLayout;
    /**
     * True while the password is shown as plain text; the eye button flips it.
     */
    private boolean pwdVisiable = false;

    /**
     * ipAddress and ipPort are written by the timer thread and read by checkInput. A port of zero
     * means none has been chosen yet.
     */
    private String ipAddress = "";
    private int ipPort = 0;

    /**
     * Non-null only while a timer is scheduled. onResume creates one when it is null, and onStop
     * and onDestroy cancel it and reset it to null so the next resume starts a fresh one.
     */
    private Timer wifiTimer;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_type_qr_select);
    }

    @Override
    public void setUpView() {
        // 初始化控件
        ivLeft = (ImageView) findViewById(R.id.top_iv_left);
        tvTitle = (TextView) findViewById(R.id.top_tv);
        ivLeft.setImageResource(R.drawable.top_back_left_selector);
        tvTitle.setText(getString(R.string.search_equipment));

        eyeLayout = (LinearLayout) findViewById(R.id.dev_qr_pwd_eye);

        etWifi = (EditText) findViewById(R.id.dev_qr_wifi);
        // The SSID cannot be typed. Tapping the field opens the system Wi-Fi settings instead, and
        // its text comes only from resetWifiInfo.
        etWifi.setFocusable(false);

        tvNext = (TextView) findViewById(R.id.dev_qr_next);

        etPwd = (EditText) findViewById(R.id.dev_qr_pwd);
        ivEye = (ImageView) findViewById(R.id.login_iv_eye);
        // 监听网络变化
        registerReceiver();
    }

    /**
     * Shows the current SSID and any password stored for it. With no SSID both fields are cleared,
     * so checkInput stops at its first check.
     */
    private void resetWifiInfo() {
        String ssid = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
        if (ssid != null) {
            etWifi.setText(ssid);
            etPwd.setText(getWifiPassword(ssid));
        } else {
            etWifi.setText("");
            etPwd.setText("");
        }
    }

    /**
     * Three actions are registered, but the receiver below reacts only to CONNECTIVITY_ACTION.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    /**
     * Pairs with the registration made in setUpView and is called from onDestroy.
     */
    private void unregisterReceiver() {
        if (null != mNetworkReceiver) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                resetWifiInfo();
            }
        }
    };

    @Override
    public void setUpListeners() {
        // 设置监听器
        ivLeft.setOnClickListener(this);
        etWifi.setOnClickListener(this);
        eyeLayout.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_iv_left:
                finish();
                break;

            case R.id.dev_qr_wifi:
                //进入系统wifi界面
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;

            case R.id.dev_qr_pwd_eye:
                pwdVisiable = !pwdVisiable;
                this.etPwd.setSelected(pwdVisiable);
                if (pwdVisiable) {
                    this.etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivEye.setBackgroundResource(R.drawable.login_pwd_open);
                } else {
                    this.etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivEye.setBackgroundResource(R.drawable.login_pwd_close);
                }
                // Moves the cursor to the end of the text after the transformation method is
                // swapped.
                this.etPwd.setSelection(this.etPwd.getText().length());
                break;

            case R.id.dev_qr_next:
                checkInput();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order: empty SSID, then empty password, then the IP and port conversion. The
     * first failure shows its toast and returns before the scan screen opens.
     */
    private void checkInput() {
        if (etWifi.getText().toString().length() == 0) {
            ToastUtil.showToast(this, getString(R.string.qrcode_add_tip4));
            return;
        }
        String pwd = etPwd.getText().toString();
        if (pwd.length() == 0) {
            ToastUtil.showToast(this, getString(R.string.login_password));
            return;
        }

        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        // The raw offset is in milliseconds, so it is converted to minutes, e.g. UTC+8 gives
        // 28800000 / 60000 = 480. Daylight saving is not included in a raw offset.
        int timeOffect = (int) (timeZone.getRawOffset() / (60 * 1000));

        String tz = "";
        // Positive offsets get an explicit "+" ("+480"). Zero gives "0", and negative values
        // already carry "-" ("-300").
        if (timeOffect > 0) {
            tz = "+" + String.valueOf(timeOffect);
        } else {
            tz = String.valueOf(timeOffect);
        }

        String ssid = etWifi.getText().toString();
        String ssidBase64 = Base64Util.encode(ssid.getBytes());
        String pwdBase64 = Base64Util.encode(pwd.getBytes());
        String qrKey = getRandomString(5);
        String ipHex = "";
        String portHex = "";
        // A conversion exception, or an empty result from the check below, ends the flow with the
        // same IP error toast.
        try {
            ipHex = DataTypeExchange.ipToHex(ipAddress);
            portHex = DataTypeExchange.intToHex(ipPort);
        } catch (Exception e) {
            ToastUtil.showToast(this, getString(R.string.qr_ip_error));
            return;
        }
        if (ipHex.length() == 0 || portHex.length() == 0) {
            ToastUtil.showToast(this, getString(R.string.qr_ip_error));
            return;
        }
        Intent intent = new Intent(DeviceAddTypeQRActivity.this, DeviceAddTypeQRScanActivity.class);
        // Format is S=<Base64 SSID>&P=<Base64 password>&T=<offset>&K=<key>&A=<IP hex>+<port hex>.
        String QRCodeStr = "S=" + ssidBase64 + "&P=" + pwdBase64 + "&T=" + tz + "&K=" + qrKey + "&A=" + ipHex + "+" + portHex;
        // Strips any line breaks so the payload stays a single line.
        if (QRCodeStr.contains("\n")) {
            QRCodeStr = QRCodeStr.replace("\n", "");
        }
        // qrStr is what the next screen draws, while qrKey and ipPort are passed further on to the
        // connection screen.
        intent.putExtra("qrStr", QRCodeStr);
        intent.putExtra("qrKey", qrKey);
        intent.putExtra("ipPort", ipPort);
        // Saved before leaving, so reopening this screen on the same network refills the password.
        saveWifiPassword();
        startActivityForResult(intent, REQUEST_CODE_AP_CONN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The scan flow's result is handed back as is. This screen always closes when it returns.
            case REQUEST_CODE_AP_CONN:
                setResult(resultCode, data);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Stores the trimmed SSID and password. The QR text built in checkInput uses the password
     * without trimming.
     */
    private void saveWifiPassword() {
        String ssid = etWifi.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        PasswordManager.savePassword(mContext, ssid, password);
    }

    private String getWifiPassword(String ssid) {
        return PasswordManager.getPassword(mContext, ssid);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetWifiInfo();
        // The null check keeps repeated resumes from scheduling a second timer.
        if (wifiTimer == null) {
            wifiTimer = new Timer();
            // Runs on the Timer's own thread, first at once and then every 1000 ms. It does
            // nothing until a non-empty SSID is reported.
            wifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String ssid = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                    if (ssid != null && ssid.length() > 0) {
                        // A port is chosen only while ipPort is zero or less, so once set it stays
                        // fixed for the life of this screen.
                        if (ipPort <= 0) {
                            ServerSocket ss = null;
                            try {
                                // Port 0 lets the system pick a free port. Only the number is
                                // kept, and the socket is closed straight away.
                                ss = new ServerSocket(0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (ss != null) {
                                ipPort = ss.getLocalPort();
                                try {
                                    ss.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Fixed port used when no socket could be opened.
                                ipPort = 12345;
                            }
                        }
                        // Re-read on every tick, so a change of network shows up within about a
                        // second.
                        ipAddress = NetworkUtils.getLocalIPAddress();
                        if (ipAddress != null && ipAddress.length() > 0) {
                            LogUtils.e("dev_", ipAddress + ":" + ipPort);
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
        unregisterReceiver();
    }

    /**
     * Picks each character uniformly from the 26 lowercase letters using SecureRandom. Length 5
     * gives 26^5 = 11,881,376 possible keys, and length 0 returns "".
     */
    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(26);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
