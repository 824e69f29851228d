/*
 * Lets the user choose a Wi-Fi network for the device identified by did, sends it the chosen SSID
 * and password, and then moves the phone onto that network. setUpListeners registers the
 * receivers, shows the waiting dialog, asks the device for its capabilities and access point list
 * through cmd902, and requests its network config. The RET_GET_NETCFG reply yields the wireless
 * mac, which leads to getWifiInfo and its random token. The list reply fills the adapter, sorted
 * strongest first, and tapping a row opens a password dialog that sends the settings. The Handler
 * and runnable put a 10-second timeout around every wait on exitDialog.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.adapter.WifiConfigAdapter;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.utils.Base64Util;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.SharedPreferenceUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConfigActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Capability request sent through cmd902. Its reply comes back as GET_SET_CONFIG_BY_HTTP and
     * is recognised by a cmd containing "Device".
     */
    private final static String GET_DEVCAP = "GET /System/DeviceCap";
    /**
     * Handling this code shows exitDialog and arms the 10-second timeout runnable.
     */
    private final static int GET_WIFI_INFO_PREPARE = 130;//获取wifi列表准备
    /**
     * Sent by runnable only when the timeout fires while exitDialog is still showing.
     */
    private final static int GET_WIFI_INFO_FINISHED = 140;//获取wifi列表结束

    /**
     * Stays -1 until a scan result matching the chosen SSID is found; otherwise it holds 0, 1 or 2
     * from getType. startActivity2class forwards the password and type only when it is not -1.
     */
    private int wifiType = -1;


    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private ImageView wifiRefresh;

    private ListView m_listView;    //局域网列表的listview
    /**
     * Backing list shared with wifiConfigAdapter. It is changed in place with clear and addAll, so
     * the adapter sees the new rows after notifyDataSetChanged; assigning a new list here would
     * disconnect it from the adapter.
     */
    private List<APListVO> m_APListVOs;
    private WifiConfigAdapter wifiConfigAdapter;
    /**
     * Non-cancelable waiting dialog. Whether it is showing also serves as the "reply still
     * pending" flag that runnable and the GET_WIFI_INFO_FINISHED branch check.
     */
    private Dialog exitDialog;

    private String did;
    /**
     * Filled from the first wireless entry of RET_GET_NETCFG, and compared against the mac in the
     * set reply.
     */
    private String mac;//网络地址，用来设置局域网接口
    private String wifiName;
    private String wifiPassword;
    /**
     * Token from RET_GET_WIFI_INFO. It is prefixed to the password before encoding, and a set
     * reply counts only if it carries the same token.
     */
    private String random;
    private WifiManager wifiManager;
    /**
     * Entries have the form ssid + "_apwifi" + password and are persisted through
     * SharedPreferenceUtil. For example, "Home_apwifi1234" is the SSID "Home" with the password
     * "1234".
     */
    private List<String> wifiNameAndPasswordLists;
    /**
     * SSID parts of wifiNameAndPasswordLists at the same indexes. Every add, set or remove must
     * touch both lists so the indexes stay aligned.
     */
    private List<String> ap_wifiNameLists;
    /**
     * Latest phone scan results, replaced by mBroadcastReceiver. They are used to find the
     * security type of the chosen SSID.
     */
    private List<ScanResult> listSource = new ArrayList<>();

    /**
     * Forwarded to the result screen only when true.
     */
    private boolean isDeviceExist = false;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifi_setting);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        wifiRefresh = (ImageView) findViewById(R.id.iv_wifiRefresh);
        m_listView = (ListView) findViewById(R.id.lv_wifi_info);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.dev_wifi_set));
        wifiRefresh.setOnClickListener(this);

        //receiver注册
        regFilter();

        // Separate receiver for the system scan-results broadcast, which fills listSource.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);

        // The adapter is bound to m_APListVOs before any reply can arrive, so the list branch of
        // receiver only needs to refill this list.
        m_APListVOs = new ArrayList<>();
        wifiConfigAdapter = new WifiConfigAdapter(this, m_APListVOs);
        m_listView.setAdapter(wifiConfigAdapter);
        m_listView.setOnItemClickListener(this);
        // Created once, and made non-cancelable so the user cannot close it while waiting. Only a
        // reply, the timeout or onDestroy dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }

        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
            isDeviceExist = intent.getBooleanExtra("isDeviceExist", false);
            // Requests go out only when did is present. GET_WIFI_INFO_PREPARE is queued first so
            // the dialog and the timeout are running when the replies come back.
            if (did != null) {
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                //刷新设备下是否是球机
                DevicesManage.getInstance().cmd902(did, GET_DEVCAP, "");
                //刷新无线AP
                DevicesManage.getInstance().cmd902(did, "GET /Network/Interfaces/2/WIFIAccessPointList", "");

            }
        }

        /**获取ap设备网络地址*/
        DevicesManage.getInstance().getNetcfg(did);

        // Rebuilds the name list by cutting each saved entry at its first "_apwifi". For example,
        // "Office_apwifiabc" gives "Office" at the same index.
        wifiNameAndPasswordLists = SharedPreferenceUtil.loadArray(getApplicationContext());
        ap_wifiNameLists = new ArrayList<>();
        for (String wifiWithPasswords : wifiNameAndPasswordLists) {
            ap_wifiNameLists.add(wifiWithPasswords.substring(0, wifiWithPasswords.indexOf("_apwifi")));
        }

        // A scan is started now so listSource already holds results by the time a network is set;
        // the results arrive through mBroadcastReceiver.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }


    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as fast double clicks are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.iv_left_back) {
            finish();
        } else if (i == R.id.iv_wifiRefresh) {
            // Drops any still-queued prepare message before posting a new one, then asks the
            // device for its list again.
            handler.removeMessages(GET_WIFI_INFO_PREPARE);
            handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
            DevicesManage.getInstance().cmd902(did, "GET /Network/Interfaces/2/WIFIAccessPointList", "");//获取可连接的wifi列表列表
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a row flagged as saved, the entry is found through the index of its SSID in
        // ap_wifiNameLists, and the password is taken after "_apwifi", which is 7 characters long.
        // For example, "Home_apwifi1234" has its marker at index 4, so the password starts at
        // index 11 and is "1234".
        APListVO vo = m_APListVOs.get(position);
        wifiName = m_APListVOs.get(position).getSsid();
        if (vo.isSavePassword()) {
            String wifiWithPassword = wifiNameAndPasswordLists.get(ap_wifiNameLists.indexOf(wifiName));
            wifiPassword = wifiWithPassword.substring(wifiWithPassword.indexOf("_apwifi") + 7);
            showAlertDialog(wifiName, wifiPassword);
        } else {
            showAlertDialog(wifiName, "");
        }
    }

    /**
     * Builds the password dialog with the SSID as its message and the saved password prefilled
     * when non-empty. The OK handler sends the field wifiName set by onItemClick, not the ssid
     * parameter.
     */
    public void showAlertDialog(String ssid, String savedPassword) {
        final WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
        builder.setMessage(ssid);
        builder.setTitle(getString(R.string.input_wifi_password));
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // A missing or empty entry is normalised to "" so the payload below never holds
                // null for the password.
                wifiPassword = builder.getWifiPassword();
                if (wifiPassword == null || wifiPassword.length() == 0) {
                    wifiPassword = "";
                }
                dialog.dismiss();
                // The payload is random + ":" + password, Base64-encoded. For example, random
                // "ab12" and password "pw" give "ab12:pw" before encoding.
                String sendPw = random + ":" + wifiPassword;
                DevicesManage.getInstance().setWifiInfo(did, mac, wifiName, random, Base64Util.encode(sendPw.getBytes()));
                // Shows the waiting dialog again and arms a new timeout. The RET_SET_WIFI_INFO
                // reply dismisses both.
                handler.removeMessages(GET_WIFI_INFO_PREPARE);
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
            }
        });
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        WifiCustomDialog dialog = builder.create();

        if (!savedPassword.equals("")) {
            builder.setWifiPassword(savedPassword);
        }
        dialog.show();
        // TimerTask runs on the timer's own background thread, so showKeyboard is posted back to
        // the UI thread after 150 ms. The timer is cancelled after this single run so its thread
        // ends.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.showKeyboard();
                        timer.cancel();
                    }

                });
            }

        };
        // 弹出软键盘的定时器
        timer.schedule(task, 150);
    }


    /**
     * Registers receiver for the device reply actions and for SET_APDEVICE_SUCCESS.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        intentFilter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        intentFilter.addAction("SET_APDEVICE_SUCCESS");
        // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
        // cannot deliver these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            // The "result" extra is read for every action, but only the netcfg, wifi-info and set
            // replies use it.
            switch (action) {

                // Takes the first NetworkVO of type "wireless", stores its mac and requests the
                // wifi info that returns random. The inner break stops the loop after that first
                // match.
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(result)) {
                        ArrayList<NetworkVO> arrayList = (ArrayList) intent.getSerializableExtra("network");
                        for (NetworkVO vo : arrayList) {
                            String isWireless = vo.getType();
                            if (isWireless.equals("wireless")) {
                                mac = vo.getMac();
                                DevicesManage.getInstance().getWifiInfo(did, mac);
                                break;
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String response = intent.getStringExtra("http");

                    // A response that checkInvalid rejects ends handling with return. Otherwise
                    // the cmd parsed from the XML chooses the branch.
                    if (!HttpUtils.checkInvalid(response)) {
                        return;
                    }
                    String xml = HttpUtils.getResponseXML(response);
                    String cmd = HttpUtils.getHttpXmlInfo(xml);
                    if (cmd == null) {
                        break;
                    }

                    String deviceId = intent.getStringExtra("deviceId");
                    // For a capability reply, isShakingHead is set to true on the FList device
                    // only when the reply's deviceId equals did, ignoring case, and the value is
                    // "true". This code never sets it back to false.
                    if (cmd.contains("Device")) {
                        //球机
                        DEV_CAP cap = XmlUtils.parseCAP(xml);
                        if (cap != null && cap.isShakingHead != null) {
                            if (deviceId.equalsIgnoreCase(did)) {
                                if (cap.isShakingHead.equalsIgnoreCase("true")) {
                                    FList.getInstance().getDeviceInfoById(did).isShakingHead = true;
                                }
                            }
                        }
                    } else if (cmd.contains("WIFIAccessPointList")) {
                        //wifi列表
                        ArrayList<APListVO> listVOs = (ArrayList<APListVO>) XmlUtils.parseWIFIList(xml);
                        // The list reply arrived, so the dialog is closed and the pending timeout
                        // is cancelled.
                        exitDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        handler.removeMessages(GET_WIFI_INFO_FINISHED);
                        m_APListVOs.clear();
                        m_APListVOs.addAll(listVOs);
                        // Rows whose SSID has a saved password are flagged, so tapping them
                        // prefills the dialog.
                        for (APListVO listVO : m_APListVOs) {
                            String ssidItem = listVO.getSsid();
                            if (ap_wifiNameLists.contains(ssidItem)) {
                                listVO.setSavePassword(true);
                            }
                        }
                        // WifiComparatorUp puts the strongest signal first.
                        Collections.sort(m_APListVOs, new WifiComparatorUp());
                        wifiConfigAdapter.notifyDataSetChanged();
                        if (m_APListVOs.isEmpty()) {
                            Toast.makeText(WifiConfigActivity.this, R.string.no_get_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(WifiConfigActivity.this, R.string.get_wifi_success, Toast.LENGTH_LONG).show();
                        }
                    }

                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if ("ok".equals(result)) {
                        // random is replaced only on an ok reply; a failed reply keeps the
                        // previous token.
                        random = intent.getStringExtra("random");
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":
                    if ("ok".equals(result)) {
                        exitDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        String mac = intent.getStringExtra("mac");
                        String ssid = intent.getStringExtra("ssid");
                        String msg_random = intent.getStringExtra("random");
                        // The reply counts only if it matches the interface mac, the SSID just
                        // chosen and the random the request was sent with.
                        if (mac.equals(WifiConfigActivity.this.mac) && ssid.equals(wifiName) && msg_random.equals(random)) {
                            // Only a non-empty password is remembered.
                            if (wifiPassword != null && wifiPassword.length() > 0) {
                                String wifiWithPassword = wifiName + "_apwifi" + wifiPassword;
                                // An identical pair is skipped. A known SSID with a new password
                                // is replaced at the same index. A new SSID is appended; when 10
                                // pairs are already stored, index 0 is removed from both lists
                                // first, so at most 10 remain. For example, with 10 entries, one
                                // removal and one add leave 10.
                                if (!wifiNameAndPasswordLists.contains(wifiWithPassword)) {
                                    if (ap_wifiNameLists.contains(wifiName)) {
                                        wifiNameAndPasswordLists.set(ap_wifiNameLists.indexOf(wifiName), wifiWithPassword);
                                    } else {
                                        if(wifiNameAndPasswordLists.size() >= 10 ){
                                            wifiNameAndPasswordLists.remove(0);
                                            ap_wifiNameLists.remove(0);
                                        }
                                        wifiNameAndPasswordLists.add(wifiWithPassword);
                                        ap_wifiNameLists.add(wifiName);
                                    }
                                    SharedPreferenceUtil.saveArray(getApplicationContext(), wifiNameAndPasswordLists);
                                }
                            }
                            // Disconnects the phone's current network. Then, for each scan result
                            // whose SSID equals wifiName ignoring case, it builds a configuration
                            // with the type from getType. A known network id (not -1) is enabled
                            // directly; otherwise the network is added first. The loop does not
                            // stop at the first match, so several access points with the same SSID
                            // are each processed.
                            if (wifiManager != null) {
                                LogUtils.e("ap_", "wifi change by scanresult");
                                wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());

                                if (listSource != null && listSource.size() > 0) {
                                    for (int i = 0; i < listSource.size(); i++) {
                                        ScanResult scanResult = listSource.get(i);
                                        String ssidItem = scanResult.SSID;
                                        if (ssidItem != null && ssidItem.equalsIgnoreCase(wifiName)) {
                                            wifiType = getType(scanResult);
                                            WifiConfiguration wifiConfiguration = ConnDevWifiActivity.configWifiInfo(WifiConfigActivity.this, wifiName, wifiPassword, wifiType);
                                            int netWorkId = wifiConfiguration.networkId;
                                            boolean b = false;
                                            if (netWorkId != -1) {
                                                b = wifiManager.enableNetwork(netWorkId, true);
                                            } else {
                                                netWorkId = wifiManager.addNetwork(wifiConfiguration);
                                                b = wifiManager.enableNetwork(netWorkId, true);
                                            }
                                            LogUtils.e("ap_", "wifi change by scanresult" + b);
                                        }
                                    }

                                }
                            }

                            // The result screen opens with success only when mac, SSID and random
                            // all matched. Both other paths open it with false.
                            startActivity2class(true, false);

                        } else {
                            startActivity2class(false, false);
                        }
                    } else {
                        exitDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        startActivity2class(false, false);
                    }
                    break;
                case "SET_APDEVICE_SUCCESS":
                    // Closes this screen once the AP device setup is reported as done.
                    finish();
                    break;
            }
        }
    };


    /**
     * Created during field initialisation on the main thread, so messages and runnables run on the
     * UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_WIFI_INFO_PREPARE:
                    exitDialog.show();
                    // Arms the 10 * 1000 = 10000 ms timeout. A reply removes it with
                    // removeCallbacks.
                    handler.postDelayed(runnable, 10 * 1000);
                    break;
                case GET_WIFI_INFO_FINISHED:
                    // Proceeds only if the activity is still running and the dialog was not
                    // already dismissed by a reply.
                    if (WifiConfigActivity.this == null || WifiConfigActivity.this.isFinishing()
                            || !exitDialog.isShowing()) {
                        break;
                    }
                    exitDialog.dismiss();
                    String currentSSID = NetworkUtils.getSSIDByNetWorkId(WifiConfigActivity.this);
                    // While the phone is on an SSID starting with "ZWAP_", active mobile data
                    // triggers a dialog offering the data roaming settings. Without mobile data, a
                    // timeout toast is shown and a status refresh is broadcast. On any other SSID,
                    // the ap_disconn toast is shown instead.
                    if (currentSSID.startsWith("ZWAP_")) {
                        if (NetworkUtils.checkMobileConn(WifiConfigActivity.this)) {
                            final CustomDialog dialog = new CustomDialog(WifiConfigActivity.this, R.style.CommonDialogStyle, R.layout.dialog_close_mobile);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.show();
                            dialog.findViewById(R.id.mobile_set).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent1 = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                    startActivity(intent1);
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.mobile_not).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            Toast.makeText(WifiConfigActivity.this, R.string.request_timeout, Toast.LENGTH_LONG).show();
                            refreshDeviceStatus(did);
                        }
                    } else {
                        Toast.makeText(WifiConfigActivity.this, R.string.ap_disconn, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Broadcasts the DID through the application context to request a device status update.
     */
    private void refreshDeviceStatus(String did) {
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Orders rows by descending signal parsed with Integer.parseInt, so signals must be integer
     * strings or a NumberFormatException is thrown. For example, "60" and "80" sort with "80"
     * first.
     */
    public static class WifiComparatorUp implements Comparator<APListVO> {
        @Override
        public int compare(APListVO o1, APListVO o2) {
            return Integer.compare(Integer.parseInt(o2.getSignal()), Integer.parseInt(o1.getSignal()));
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {//设置超时后没有回应，取消
            // A reply that already dismissed the dialog makes this a no-op, so a late timeout
            // reports nothing.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(GET_WIFI_INFO_FINISHED);
            }
        }
    };

    /**
     * Every caller shown passes isSetAP as false. isAP is always sent as the string "true", and
     * DID is always added.
     */
    private void startActivity2class(Boolean setWifiInfo, boolean isSetAP) {
        Intent intent = new Intent(WifiConfigActivity.this, WifiConfigResultActivity.class);
        intent.putExtra("setWifiInfo", setWifiInfo);
        intent.putExtra("isSetAP", isSetAP);
        intent.putExtra("setWifi", wifiName);
        intent.putExtra("isAP", "true");
        if (wifiType != -1) {
            intent.putExtra("wifiPassword", wifiPassword);
            intent.putExtra("wifiType", wifiType);
        }
        if (isDeviceExist) {
            intent.putExtra("isDeviceExist", isDeviceExist);
        }
        intent.putExtra("DID", did);
        startActivity(intent);
    }

    /**
     * Maps capabilities to 2 for WPA, 1 for WEP and 0 otherwise. WPA is tested first, so
     * "[WPA2-PSK-CCMP][ESS]" gives 2, and an open "[ESS]" gives 0.
     */
    private int getType(ScanResult res) {
        int type = 0;
        if (res.capabilities.contains("WPA")) {
            type = 2;
        } else if (res.capabilities.contains("WEP")) {
            type = 1;
        }
        return type;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the waiting dialog and unregisters both receivers registered in setUpListeners
        // before the activity goes away.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                LogUtils.e("dev_", "SCAN_RESULTS_AVAILABLE_ACTION");
                listSource = wifiManager.getScanResults();

                // An empty scan leads to a 500 ms pause inside onReceive and a new scan. Each
                // empty result repeats this until a scan returns networks.
                if (listSource.size() <= 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    wifiManager.startScan();
                }
            }
        }
    };


}
