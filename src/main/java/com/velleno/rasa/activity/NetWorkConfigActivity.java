/*
 * Lets the user pick a Wi-Fi network for one device and send it the credentials, then shows the
 * outcome on a result screen. The device id "did" comes from the launching intent. setUpListeners
 * sends requests through the DevicesManage singleton, and every answer comes back as a broadcast
 * that the receiver handles. The netcfg reply supplies the wireless mac, which triggers the Wi-Fi
 * info request, whose reply supplies the random token and the current SSID. Tapping a network
 * opens a password dialog, and confirming sends setWifiInfo. The handler shows a blocking dialog
 * that times out after ten seconds, and the last ten saved SSID/password pairs are kept in shared
 * preferences.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.R;
import com.velleno.rasa.adapter.WifiConfigAdapter;
import com.velleno.rasa.utils.Base64Util;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.SharedPreferenceUtil;
import com.velleno.rasa.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The mac, random and CurrentwifiName fields are filled only by broadcast replies, and wifiName is
 * set by a list tap, so a password can be sent only after those replies have arrived.
 */
public class NetWorkConfigActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mLeftBtn;
    private TextView mTitle;
    private ImageView wifiRefresh;
    private WifiConfigAdapter wifiConfigAdapter;
    private String mac;
    /**
     * This is the same list instance handed to the adapter, so it is cleared and refilled in place
     * rather than replaced, and notifyDataSetChanged then shows the new contents.
     */
    private List<APListVO> m_APListVOs;
    private ListView m_listView;
    /**
     * A non-cancelable wait dialog shown on GET_WIFI_INFO_PREPARE and dismissed by a reply or by
     * the timeout message.
     */
    private Dialog exitDialog;
    public static final String SET_APDEVICE_SUCCESS = "SET_APDEVICE_SUCCESS";
    /**
     * This list and ap_wifiNameLists are kept parallel: index i of both refers to the same saved
     * network, and every insert, replace or removal below touches both at the same index.
     */
    private List<String> wifiNameAndPasswordLists;
    private List<String> ap_wifiNameLists;
    private String did;
    private String wifiName;
    private TextView ntworkType;
    private TextView ntworkMode;
    private String wifiPassword;
    private String CurrentwifiName;
    /**
     * A token from the Wi-Fi info reply; it is prefixed to the password before encoding and must
     * come back unchanged in the set reply for the change to count as successful.
     */
    private String random;
    /**
     * Handler message codes: PREPARE shows the wait dialog and arms the timeout, and FINISHED is
     * that timeout firing.
     */
    private static final int GET_WIFI_INFO_PREPARE = 130;
    private static final int GET_WIFI_INFO_FINISHED = 140;

    @Override
    public void setContentView(Bundle bundle) {
        setContentView(R.layout.activity_net_work_config);
    }

    @Override
    public void setUpView() {
        mLeftBtn = findViewById(R.id.iv_left_back);
        mTitle = findViewById(R.id.tv_top_title);
        wifiRefresh = findViewById(R.id.iv_wifiRefresh);
        m_listView = findViewById(R.id.lv_wifi_info);
        ntworkType = findViewById(R.id.tv_network_type);
        ntworkMode = findViewById(R.id.tv_network_mode);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        mTitle.setText(getString(R.string.dev_wifi_set));
        wifiRefresh.setOnClickListener(this);
        regFilter();
        m_APListVOs = new ArrayList<APListVO>();
        wifiConfigAdapter = new WifiConfigAdapter(this, m_APListVOs);
        m_listView.setAdapter(wifiConfigAdapter);
        m_listView.setOnItemClickListener(this);
        // The dialog is built only once, so a second call reuses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }

        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
            // Requests go out only when a device id was passed; the wait dialog is armed first so
            // that a reply can cancel its timeout.
            if (did != null) {
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                DevicesManage.getInstance().getAPList(did);
                DevicesManage.getInstance().getNetcardInfo(did);
                // The netcfg reply provides the wireless mac, which in turn triggers getWifiInfo
                // in the receiver.
                DevicesManage.getInstance().getNetcfg(did);
            }
        }

        // Saved entries have the form "<ssid>_apwifi<password>"
        wifiNameAndPasswordLists = SharedPreferenceUtil.loadArray(getApplicationContext());
        // The names are derived from the saved entries, e.g. "Home_apwifi1234" gives "Home". Every
        // stored entry must contain the marker, because otherwise indexOf returns -1 and
        // substring(0, -1) throws.
        ap_wifiNameLists = new ArrayList<>();
        for (String s : wifiNameAndPasswordLists) {
            ap_wifiNameLists.add(s.substring(0, s.indexOf("_apwifi")));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                NetWorkConfigActivity.this.finish();
                break;
            case R.id.iv_wifiRefresh:
                // A refresh only reloads the AP list and leaves the card type, mode and current
                // network as they are.
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                DevicesManage.getInstance().getAPList(did);
                break;
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction(SET_APDEVICE_SUCCESS);
        // From Android 13 a runtime receiver must declare whether it is exported, and this one
        // accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case "com.welteren.gcd10000.RET_GET_AP_LIST":
                    if ("ok".equals(result)) {
                        // A successful list reply for another device is ignored, and a failed
                        // reply leaves the dialog to its timeout.
                        if (!(intent.getStringExtra("DID").equals(did))) {
                            return;
                        }
                        exitDialog.dismiss();
                        handler.removeMessages(GET_WIFI_INFO_FINISHED);
                        List<APListVO> apList = (ArrayList) intent.getSerializableExtra("apList");
                        m_APListVOs.clear();
                        m_APListVOs.addAll(apList);
                        // Networks with a stored password are flagged so that a tap can pre-fill
                        // the dialog.
                        for (APListVO apListVO : m_APListVOs) {
                            String ssid = apListVO.getSsid();
                            if (ap_wifiNameLists.contains(ssid))
                                apListVO.setSavePassword(true);
                        }
                        Collections.sort(m_APListVOs, new WifiConfigActivity.WifiComparatorUp());
                        wifiConfigAdapter.notifyDataSetChanged();
                        // Both this reply and the Wi-Fi info reply call showCurrentWifi, because
                        // either may arrive first and the current network can only be marked once
                        // both the list and the name exist.
                        showCurrentWifi();
                        if (m_APListVOs.isEmpty()) {
                            Toast.makeText(NetWorkConfigActivity.this, R.string.no_get_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(NetWorkConfigActivity.this, R.string.get_wifi_success, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case SET_APDEVICE_SUCCESS:
                    finish();
                    break;

                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":
                    if ("ok".equals(result)){
                        exitDialog.dismiss();
                        handler.removeMessages(GET_WIFI_INFO_FINISHED);
                        String mac = intent.getStringExtra("mac");
                        String ssid = intent.getStringExtra("ssid");
                        String random1 = intent.getStringExtra("random");

                        // The attempt counts as a success only if the reply echoes the mac, SSID
                        // and random token of this request; any mismatch is shown as a failure.
                        if (mac.equals(NetWorkConfigActivity.this.mac) && ssid.equals(wifiName) && random1.equals(random)) {
                            // For example, SSID "Home" with password "1234" is stored as
                            // "Home_apwifi1234".
                            String wifiNameAndPassword = wifiName + "_apwifi" + wifiPassword;
                            // An identical entry is not saved again. A known SSID with a new
                            // password is replaced at the same index. A new SSID is appended, and
                            // when ten entries already exist, index 0 is first removed from both
                            // lists so that they stay aligned.
                            if (!wifiNameAndPasswordLists.contains(wifiNameAndPassword)){
                                if (ap_wifiNameLists.contains(wifiName)){
                                    wifiNameAndPasswordLists.set(ap_wifiNameLists.indexOf(wifiName),wifiNameAndPassword);
                                }else {
                                    if (wifiNameAndPasswordLists.size()>=10){
                                        wifiNameAndPasswordLists.remove(0);
                                        ap_wifiNameLists.remove(0);
                                    }
                                    wifiNameAndPasswordLists.add(wifiNameAndPassword);
                                    ap_wifiNameLists.add(wifiName);
                                }
                                SharedPreferenceUtil.saveArray(getApplicationContext(),wifiNameAndPasswordLists);
                            }
                            startActivity2class(true, false);
                        } else
                            startActivity2class(false, false);
                    } else {
                        exitDialog.dismiss();
                        handler.removeMessages(GET_WIFI_INFO_FINISHED);
                        startActivity2class(false, false);
                    }
                    break;


                // The result screen is opened with isSetAP true whether entering AP mode succeeded
                // or failed.
                case "com.welteren.gcd10000.RET_ENTER_AP_MODE":
                    exitDialog.dismiss();
                    handler.removeMessages(GET_WIFI_INFO_FINISHED);
                    if ("ok".equals(result)) {
                        startActivity2class(true, true);
                    } else
                        startActivity2class(false, true);
                    break;

                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    if ("ok".equals(result)) {
                        String netcardType = intent.getStringExtra("netcardType");
                        String apMode = intent.getStringExtra("apMode");
                        // "wifi" and "wired1" map to localized labels, and any other card type is
                        // shown as received.
                        if (netcardType.equals("wifi"))
                            ntworkType.setText(getString(R.string.dev_info_type_wireless));
                        else if (netcardType.equals("wired1"))
                            ntworkType.setText(getString(R.string.dev_info_type_wire));
                        else
                            ntworkType.setText(netcardType);
                        // "AP" and "unknown" get their own labels, and every other mode is shown
                        // as station mode.
                        if (apMode.equals("AP"))
                            ntworkMode.setText(getString(R.string.wifi_type_ap));
                        else if (apMode.equals("unknown"))
                            ntworkMode.setText(getText(R.string.unknown));
                        else
                            ntworkMode.setText(getString(R.string.wifi_type_sta));
                    }
                    break;

                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(result)) {
                        ArrayList<NetworkVO> network = (ArrayList<NetworkVO>) intent.getSerializableExtra("network");
                        // Only the first wireless entry is used; its mac is stored and the Wi-Fi
                        // info request is sent once before the loop stops.
                        for (NetworkVO networkVO : network) {
                            if (networkVO.getType().equals("wireless")) {
                                mac = networkVO.getMac();
                                DevicesManage.getInstance().getWifiInfo(did, mac);
                                break;
                            }
                        }
                    }
                    break;

                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if ("ok".equals(result)) {
                        random = intent.getStringExtra("random");
                        CurrentwifiName = intent.getStringExtra("ssid");
                        showCurrentWifi();
                    }
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // PREPARE shows the dialog and queues FINISHED ten seconds later, and each reply
            // handler removes that pending message so that no timeout toast follows a real answer.
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_WIFI_INFO_PREPARE:
                    exitDialog.show();
                    handler.sendEmptyMessageDelayed(GET_WIFI_INFO_FINISHED, 10000);
                    break;
                case GET_WIFI_INFO_FINISHED:
                    // The timeout toast appears only if no reply has closed the dialog in the
                    // meantime.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        Toast.makeText(NetWorkConfigActivity.this, R.string.request_timeout, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The pending timeout is removed and the dialog closed before the window goes away, and
        // the receiver is unregistered so that it gets no broadcasts after destruction.
        handler.removeMessages(GET_WIFI_INFO_FINISHED);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the connected network only shows a toast. A network with a saved password opens
        // the dialog pre-filled, and any other network opens it empty.
        APListVO apListVO = m_APListVOs.get(position);
        wifiName = m_APListVOs.get(position).getSsid();
        if (apListVO.isSelected()) {
            Toast.makeText(NetWorkConfigActivity.this, R.string.wireSelected, Toast.LENGTH_LONG).show();
        } else if (apListVO.isSavePassword()) {
            String wifiNameAndPasswordList = wifiNameAndPasswordLists.get(ap_wifiNameLists.indexOf(wifiName));
            // 7 is the length of "_apwifi"; for "Home_apwifi1234" the marker index is 4, so the
            // password starts at 11 and is "1234".
            wifiPassword = wifiNameAndPasswordList.substring(wifiNameAndPasswordList.indexOf("_apwifi") + 7);
            showAlertDialog(wifiName, wifiPassword);
        } else
            showAlertDialog(wifiName, "");
    }

    public void showAlertDialog(String name, String pass) {
        final WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
        builder.setMessage(name);
        builder.setTitle(getString(R.string.input_wifi_password));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The password is sent Base64-encoded as "random:password", e.g. token "r1" and
                // password "abc" encode "r1:abc", with the bytes taken in the platform default
                // charset.
                wifiPassword = builder.getWifiPassword();
                dialog.dismiss();
                final String wifiPwd = random + ":" + wifiPassword;
                DevicesManage.getInstance().setWifiInfo(did, mac, wifiName, random, Base64Util.encode(wifiPwd.getBytes()));
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        WifiCustomDialog wifiDialog = builder.create();
        // The pre-fill happens after create, so the created dialog must already contain the field
        // that the builder fills.
        if (!pass.equals(""))
            builder.setWifiPassword(pass);
        wifiDialog.show();
        // After 150 ms the one-shot timer cancels itself and posts the keyboard request to the UI
        // thread, because TimerTask runs on the timer's own thread.
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                keyboardTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.showKeyboard();
                    }
                });
            }
        }, 150);
    }

    private void showCurrentWifi() {
        // Nothing is marked while the current SSID is unknown or while the mode label reads "AP".
        // Otherwise only the first network whose SSID matches is flagged as selected.
        if (CurrentwifiName == null || ntworkMode.getText().toString().equals("AP"))
            return;
        else {
            for (APListVO apListVO : m_APListVOs) {
                if (apListVO.getSsid().equals(CurrentwifiName)) {
                    apListVO.setSelected(true);
                    break;
                }
            }
            wifiConfigAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The result screen learns whether the request succeeded, whether it was an AP-mode request,
     * which device was involved and which Wi-Fi it was sent.
     */
    private void startActivity2class(Boolean setWifiInfo, boolean isSetAP) {
        // Every result launch carries the last tapped SSID and the device id alongside the two
        // flags.
        Intent intent = new Intent(NetWorkConfigActivity.this, WifiConfigResultActivity.class);
        intent.putExtra("setWifiInfo", setWifiInfo);
        intent.putExtra("isSetAP", isSetAP);
        intent.putExtra("setWifi", wifiName);
        intent.putExtra("DID", did);
        startActivity(intent);
    }
}
