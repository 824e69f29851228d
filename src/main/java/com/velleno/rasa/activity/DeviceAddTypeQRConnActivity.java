/*
 * Finds a device that has just joined the network through a QR-code setup, then registers it
 * according to the stored login mode. setUpView starts two discovery channels at once: a repeating
 * shake search (first after 10 s, then every 20 s) and a UDP search. It also starts a one-second
 * timer that gives up after MAX_TIMEOUT ticks. Whichever channel first reports a usable DID calls
 * getAPDevice, which stops both searches and sets isAddDevice so that later reports are dropped.
 * In cloud mode, queryHost asks the server, addAndHost broadcasts QR_ADD_AND_HOST, and the screen
 * waits for the QR_CONN_* broadcasts to come back. All progress codes end up in qrConnHandler,
 * which drives the three-step status text.
 */
package com.velleno.rasa.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.Api;
import com.velleno.rasa.MainActivity;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.ActivityCollector;
import com.velleno.rasa.utils.DIDUtils;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.UDPReceiverUtil;
import com.velleno.rasa.view.ArcProgressBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DeviceAddTypeQRConnActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Broadcast actions. The first three are the replies that regFilter subscribes to and receiver
     * handles; QR_ADD_AND_HOST is the request that addAndHost sends out.
     */
    public static final String QR_CONN_HOST = "DeviceAddTypeQRConnActivity_QR_CONN_HOST";
    public static final String QR_CONN_AUTHV2 = "DeviceAddTypeQRConnActivity_QR_CONN_AUTHV2";
    public static final String QR_CONN_AUTH_NORMAL = "DeviceAddTypeQRConnActivity_QR_CONNA_AUTH_NORMAL";
    public static final String QR_ADD_AND_HOST = "DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST";
    /**
     * Set to true in onResume and back to false in onDestroy; it is public and static so other
     * classes can read it without a reference to this screen.
     */
    public static boolean IS_ADD_TYPE_QR_PAGE_ALIVE = false;
    private WifiManager wifiManager;
    private WifiManager.MulticastLock lock;
    private ImageView ivLeft;
    private TextView tvTitle;
    /**
     * Pairing key from the starting intent. setUpView replaces null with "" so the equals call in
     * searchAPHandler cannot throw; only shake results that carry the same key are accepted.
     */
    String qrKey = "";
    private TextView tvStatus;
    private TextView tvTip1, tvTip2, tvTip3;
    private ImageView ivTip1, ivTip2, ivTip3;
    private ArcProgressBar mArcProgressBar;
    private ImageView mWifiIcon;
    private AnimatorSet mWifiAnim;
    private SharedPreferences sp;
    /**
     * Guard flag. Once it is true, shake and UDP results are ignored and the periodic shake stops
     * rescheduling itself. It is set after getAPDevice handles a device, or when the found device
     * is already known locally.
     */
    private boolean isAddDevice = false;
    /**
     * Codes handled by qrConnHandler. CONN_SUCCESS and CONN_FAIL only stop the animations.
     */
    private static final int SEARCH_SUCCESS = 10;
    private static final int SEARCH_FAIL = 11;
    private static final int HOST_SUCCESS = 12;
    private static final int HOST_FAIL = 13;
    private static final int CONN_SUCCESS = 14;
    private static final int CONN_FAIL = 15;
    private static final int NET_ERROR = 16;
    private static final int GUE_FAIL = 17;
    /**
     * Counted in ticks of the one-second status timer, so the search gives up after about 60
     * seconds.
     */
    public static final int MAX_TIMEOUT = 60;
    /**
     * DID of the device being added. It is set in getAPDevice and later used to delete the device
     * when the host or auth reply fails, and to send the add-and-host request.
     */
    private String curDid = "";
    /**
     * Value of the "cloud_local" preference. "local" and "cloud" pick their own branches in
     * getAPDevice; any other value, including the empty default, takes the database branch.
     */
    private String loginMode;
    private int searchTime = 0;
    private TextView tvNext;
    /**
     * Progress flags that qrConnHandler reads on SEARCH_FAIL to choose which failure text to show.
     */
    private boolean isSearchSuccess = false;
    private boolean isAddDevSuccess = false;
    private boolean isAuthV2Success = false;
    private Timer statusTimer;
    /**
     * Only the handler field uses this code, to schedule the repeating shake search.
     */
    private static final int REQUEST_WIFI_SEARCH = 3;

    @Override
    public void setContentView(Bundle savedInstance) {
        int layoutId = R.layout.activity_type_qr_conn;
        setContentView(layoutId);
    }

    @Override
    public void setUpView() {
        // The receiver is registered before any search starts, so replies cannot arrive while
        // nothing is listening; onDestroy unregisters it.
        regFilter();
        ivLeft = findViewById(R.id.top_iv_left);
        tvTitle = findViewById(R.id.top_tv);
        ivLeft.setImageResource(R.drawable.top_back_left_selector);
        tvTitle.setText(getString(R.string.search_equipment));
        tvStatus = findViewById(R.id.qr_conn_tip);
        tvTip1 = findViewById(R.id.qr_conn_tip1);
        tvTip2 = findViewById(R.id.qr_conn_tip2);
        tvTip3 = findViewById(R.id.qr_conn_tip3);
        ivTip1 = findViewById(R.id.conn_tip1_iv);
        ivTip2 = findViewById(R.id.conn_tip2_iv);
        ivTip3 = findViewById(R.id.conn_tip3_iv);
        mWifiIcon = findViewById(R.id.ic_wifi);
        mArcProgressBar = findViewById(R.id.arc_progress_bar);
        qrKey = getIntent().getStringExtra("qrKey");
        if (qrKey == null) {
            qrKey = "";
        }
        tvNext = findViewById(R.id.dev_qr_next);
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The multicast lock is passed to ShakeManager, and onDestroy releases it.
        lock = wifiManager.createMulticastLock("localWifi");
        ShakeManager.getInstance().setHandler(searchAPHandler);
        // 15 * 1000 = 15000 ms for each shake search.
        ShakeManager.getInstance().setSearchTime(15 * 1000);
        if (lock != null) {
            ShakeManager.getInstance().setLock(lock);
        }
        // The first shake runs 10 s after setup; after that, handler reschedules it every 20 s
        // until isAddDevice becomes true.
        handler.sendEmptyMessageDelayed(REQUEST_WIFI_SEARCH, 10000);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        loginMode = sp.getString("cloud_local", "");
        // The timer runs on its own thread, so it touches no views. At the 60th tick, about 60 s
        // after setup, it cancels itself, stops both searches and posts SEARCH_FAIL for the main
        // thread to show.
        if (statusTimer == null) {
            statusTimer = new Timer();
            TimerTask myTimerTask = new TimerTask() {
                @Override
                public void run() {
                    searchTime++;
                    LogUtils.e("search_", "searchTime:" + searchTime);
                    if (MAX_TIMEOUT <= searchTime) {
                        statusTimer.cancel();
                        qrConnHandler.sendEmptyMessage(SEARCH_FAIL);
                        ShakeManager.getInstance().stopShaking();
                        UDPReceiverUtil.getInstance().stopSearching();
                    }
                }
            };
            statusTimer.schedule(myTimerTask, 1000, 1000);//1s后启动任务，每隔1s开始执行
        }
        // The UDP search reports to udpHandler on the port taken from the "ipPort" extra, which
        // defaults to 0.
        UDPReceiverUtil.getInstance().searching(udpHandler, getIntent().getIntExtra("ipPort", 0));
        mArcProgressBar.start();
        startWifiAnimation();
    }

    /**
     * Pulses the wifi icon from full size to half size and back every 1500 ms, repeating without
     * end until stopConnectAnim cancels it.
     */
    private void startWifiAnimation() {
        ObjectAnimator imageViewObjectAnimatorX = ObjectAnimator.ofFloat(mWifiIcon, "scaleX", 1f, 0.5f, 1);
        ObjectAnimator imageViewObjectAnimatorY = ObjectAnimator.ofFloat(mWifiIcon, "scaleY", 1f, 0.5f, 1);
        imageViewObjectAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
        imageViewObjectAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
        mWifiAnim = new AnimatorSet();
        mWifiAnim.playTogether(imageViewObjectAnimatorX, imageViewObjectAnimatorY);
        mWifiAnim.setInterpolator(new LinearInterpolator());
        mWifiAnim.setDuration(1500);
        mWifiAnim.start();

    }

    @Override
    public void setUpListeners() {
        tvNext.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    /**
     * Runs on the thread that created the activity, so both the timer and the OkHttp callbacks
     * post here instead of touching views themselves. Every message, including SEARCH_SUCCESS and
     * HOST_SUCCESS, ends in stopConnectAnim.
     */
    private Handler qrConnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_SUCCESS:
                    isSearchSuccess = true;
                    ivTip1.setVisibility(View.VISIBLE);
                    tvTip1.setText(getString(R.string.qrcode_connect_tip4));
                    tvTip2.setVisibility(View.VISIBLE);
                    break;
                case SEARCH_FAIL:
                    // The failure text depends on how far the flow got. If nothing was found, the
                    // text is qrcode_connect_tip3. If a device was found but the host step did not
                    // succeed, it is network_exception. If isAddDevice is set, request_timeout
                    // overwrites either one, which is what the already-known-device path shows,
                    // because it sets isAddDevice before posting.
                    if (!isSearchSuccess) {
                        tvStatus.setText(getString(R.string.qrcode_connect_tip3));
                        tvStatus.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else if (!isAddDevSuccess) {
                        tvStatus.setText(getString(R.string.network_exception));
                        tvStatus.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else if (!isAuthV2Success) {

                    }
                    if (isAddDevice) {
                        tvStatus.setText(getString(R.string.request_timeout));
                        tvStatus.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                    // onClick compares the button text with reTry to decide which result extras to
                    // return.
                    tvNext.setVisibility(View.VISIBLE);
                    tvNext.setText(getString(R.string.reTry));
                    break;
                case HOST_SUCCESS:
                    isAddDevSuccess = true;
                    ivTip2.setVisibility(View.VISIBLE);
                    tvTip2.setText(getString(R.string.qrcode_connect_tip6));
                    tvTip3.setVisibility(View.VISIBLE);
                    break;
                // HOST_FAIL and GUE_FAIL give the same UI: a failed second step, the button
                // labelled ok, and the timer stopped.
                case HOST_FAIL:
                    ivTip2.setVisibility(View.VISIBLE);
                    tvTip2.setText(getString(R.string.qrcode_connect_tip8));
                    tvStatus.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvNext.setVisibility(View.VISIBLE);
                    tvNext.setText(getString(R.string.ok));
                    if (statusTimer != null) {
                        statusTimer.cancel();
                    }
                    break;
                case CONN_SUCCESS:
                    break;
                case CONN_FAIL:
                    break;
                // Sent by queryHostHandler when the server reply body is empty.
                case NET_ERROR:
                    tvStatus.setText(getString(R.string.network_exception));
                    tvNext.setVisibility(View.VISIBLE);
                    tvNext.setText(getString(R.string.reTry));
                    if (statusTimer != null) {
                        statusTimer.cancel();
                    }
                    break;
                case GUE_FAIL:
                    ivTip2.setVisibility(View.VISIBLE);
                    tvTip2.setText(getString(R.string.qrcode_connect_tip8));
                    tvStatus.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvNext.setVisibility(View.VISIBLE);
                    tvNext.setText(getString(R.string.ok));
                    if (statusTimer != null) {
                        statusTimer.cancel();
                    }
                    break;
            }
            stopConnectAnim();
        }
    };

    /**
     * Repeats the shake search every 20000 ms while no device has been taken; onDestroy removes
     * any pending message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REQUEST_WIFI_SEARCH) {
                if (!isAddDevice) {
                    ShakeManager.getInstance().shaking();
                    handler.sendEmptyMessageDelayed(REQUEST_WIFI_SEARCH, 20000);
                }
            }
        }
    };

    /**
     * Receives the replies to the add-and-host request that addAndHost sends.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String data = intent.getStringExtra("result");
            switch (action) {
                case QR_CONN_HOST:
                    boolean host = intent.getBooleanExtra("host", false);
                    LogUtils.e("dev_", "host:" + host);
                    // On a negative host reply, the device saved under curDid is deleted, so a
                    // failed attempt leaves no entry behind.
                    if (host) {
                        qrConnHandler.sendEmptyMessage(HOST_SUCCESS);
                    } else {
                        qrConnHandler.sendEmptyMessage(HOST_FAIL);
                        DeviceUtils.deleteDevice(context, 0, curDid);
                    }
                    break;
                case QR_CONN_AUTHV2:
                    boolean isOK = intent.getBooleanExtra("authv2", false);
                    LogUtils.e("dev_", "QR_CONN_AUTHV2:" + isOK);
                    // A positive auth reply ends the flow: the screen returns RESULT_OK with
                    // QR_SHARED and finishes.
                    if (isOK) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("QR_SHARED", true);
                        DeviceAddTypeQRConnActivity.this.setResult(RESULT_OK, intent2);
                        finish();
                    } else {
                        qrConnHandler.sendEmptyMessage(GUE_FAIL);
                        DeviceUtils.deleteDevice(context, 0, curDid);
                    }
                    break;
                case QR_CONN_AUTH_NORMAL:
                    boolean isOk = intent.getBooleanExtra("normal", false);
                    LogUtils.e("dev_", "QR_CONN_AUTH_NORMAL:" + isOk);
                    if (isOk) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("QR_SHARED", true);
                        DeviceAddTypeQRConnActivity.this.setResult(RESULT_OK, intent2);
                        finish();
                    } else {
                        // CONN_FAIL only stops the animations; the status text stays as it is.
                        qrConnHandler.sendEmptyMessage(CONN_FAIL);
                    }
                    break;
            }
        }
    };

    /**
     * msg.obj is JSON with "ip", "DID" and an optional "qrKey". getString throws when "ip" or
     * "DID" is missing, and the catch below logs that and drops the result.
     */
    private Handler searchAPHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ShakeManager.HANDLE_ID_SEARCH_RESULT) {
                String data = msg.obj.toString();
                if (isAddDevice) {
                    return;
                }
                if (DeviceAddTypeQRConnActivity.this == null || DeviceAddTypeQRConnActivity.this.isFinishing())
                    return;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String ip = jsonObject.getString("ip");
                        String did = jsonObject.getString("DID");
                        String resultKey = jsonObject.optString("qrKey");
                        LogUtils.e("dev_", "search result:" + resultKey);
                        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(ip)) {
                            if (!DIDUtils.isDid(did)) {
                                return;
                            }
                            if (did.length() == 20) {
                                return;
                            }
                            if (ip.length() > 15) {
                                return;
                            }
                            //校验qrkey是否一致
                            if (null != resultKey && qrKey.equals(resultKey)) {
                                // A device already in the local list is not added again in
                                // non-cloud mode. The search ends and the user sees
                                // request_timeout with a retry button.
                                if (FList.getInstance().isLocalDevice(did)
                                        && !"cloud".equals(loginMode)) {
                                    ShakeManager.getInstance().stopShaking();
                                    UDPReceiverUtil.getInstance().stopSearching();
                                    isAddDevice = true;
                                    if (statusTimer != null) {
                                        statusTimer.cancel();
                                        qrConnHandler.sendEmptyMessage(SEARCH_FAIL);
                                    }
                                    return;
                                }
                                getAPDevice(did);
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
     * Unlike shake results, UDP results get no qrKey or DID-format check. The DID is the text
     * starting four characters after "DID"; for example, "x DID:ABCD" has "DID" at index 2, so the
     * substring starts at 6 and gives "ABCD".
     */
    private Handler udpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UDPReceiverUtil.UDP_SEARCH_END) {
                if (isAddDevice) {
                    return;
                }
                String strMsg = (String) msg.obj;
                if (strMsg.contains("DID")) {
                    String did = strMsg.substring((strMsg.indexOf("DID") + 4), strMsg.length());
                    if (FList.getInstance().isLocalDevice(did)
                            && !"cloud".equals(loginMode)) {
                        ShakeManager.getInstance().stopShaking();
                        UDPReceiverUtil.getInstance().stopSearching();
                        isAddDevice = true;
                        if (statusTimer != null) {
                            statusTimer.cancel();
                            qrConnHandler.sendEmptyMessage(SEARCH_FAIL);
                        }
                        return;
                    }
                    LogUtils.e("udpHandler_", "DID:" + did);
                    getAPDevice(did);
                }
            }
        }
    };

    /**
     * Called from both discovery handlers. The early returns keep a second report from starting a
     * second add.
     */
    private void getAPDevice(String did) {
        if (isFinishing()) {
            return;
        }
        if (isAddDevice) return;
        curDid = did;
        // Both searches stop before the mode branch, so no more results come in while the device
        // is being registered.
        ShakeManager.getInstance().stopShaking();
        UDPReceiverUtil.getInstance().stopSearching();
        // Local mode: saved credentials are read from preferences keyed by did + "nickname", did +
        // "account" and did + "password". Without a saved nickname, the name comes from
        // DeviceAddNormalActivity.getDidNumber, with user "admin" and an empty password. All
        // collected activities are then finished and MainActivity opens with the did.
        if ("local".equals(loginMode)) {
            String nickName = sp.getString(did + "nickname", "");
            if (TextUtils.isEmpty(nickName)) {
                String didNumber = DeviceAddNormalActivity.getDidNumber(did);
                DeviceInfo mDeviceInfo = new DeviceInfo(0, did, "admin", "", didNumber);
                FList.getInstance().addNormal(mDeviceInfo);
            } else {
                String userName = sp.getString(did + "account", "");
                String password = sp.getString(did + "password", "");
                DeviceInfo mDeviceInfo = new DeviceInfo(0, did, userName, password, nickName);
                FList.getInstance().addNormal(mDeviceInfo);
            }
            ActivityCollector.finishAll();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("did", did);
            startActivity(intent);
        } else {
            if ("cloud".equals(loginMode)) {
                // Cloud mode: step one is marked as done, and queryHost continues asynchronously;
                // the result arrives through queryHostHandler.
                qrConnHandler.sendEmptyMessage(SEARCH_SUCCESS);
                queryHost(did);
            } else {
                // Any other mode: the device is written to DatabaseManager and added to FList with
                // the same default-or-saved credentials, then the screen finishes with QR_SHARED.
                String nickName = sp.getString(did + "nickname", "");
                String userName = "";
                String password = "";
                if (TextUtils.isEmpty(nickName)) {
                    nickName = DeviceAddNormalActivity.getDidNumber(did);
                    userName = "admin";
                    password = "";
                } else {
                    userName = sp.getString(did + "account", "");
                    password = sp.getString(did + "password", "");
                }
                DatabaseManager manager = new DatabaseManager(this);
                manager.addDevice(nickName, did, userName, password);
                ToastUtil.showToast(this, getString(R.string.add_new_device));
                DeviceInfo mDeviceInfo = new DeviceInfo(0, did, userName, password, nickName);
                FList.getInstance().addNormal(mDeviceInfo);
                Intent intent = new Intent();
                intent.putExtra("QR_SHARED", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        // Set after the branch, not before it, because the check at the top must let this first
        // call through.
        isAddDevice = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_qr_next:
                // Both buttons return RESULT_OK with QR_SHARED; the retry case also adds
                // canBack=false to the result.
                if (tvNext.getText().toString().equals(getString(R.string.reTry))) {
                    Intent intent = new Intent();
                    intent.putExtra("QR_SHARED", true);
                    intent.putExtra("canBack", false);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("QR_SHARED", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.top_iv_left:
                showBackDialog();
                break;
        }
    }

    /**
     * Sent through the application context with the DID under "addAndHostDid". The reply comes
     * back as a QR_CONN_HOST broadcast.
     */
    private void addAndHost(String did) {
        Intent intent = new Intent();
        intent.putExtra("addAndHostDid", did);
        intent.setAction(QR_ADD_AND_HOST);
        MyApplication.app.sendBroadcast(intent);
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(QR_CONN_HOST);
        filter.addAction(QR_CONN_AUTHV2);
        filter.addAction(QR_CONN_AUTH_NORMAL);
        // On API 33 (TIRAMISU) and later, the receiver is registered as not exported, so
        // broadcasts from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_ADD_TYPE_QR_PAGE_ALIVE = true;
    }

    /**
     * Stops everything setUpView started: both searches, the pending shake message, the receiver,
     * the status timer, the multicast lock and the animations.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IS_ADD_TYPE_QR_PAGE_ALIVE = false;
        ShakeManager.getInstance().stopShaking();
        UDPReceiverUtil.getInstance().stopSearching();
        handler.removeMessages(REQUEST_WIFI_SEARCH);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (searchAPHandler != null) searchAPHandler = new Handler();
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        // Any exception from releasing the lock is ignored, so teardown finishes anyway.
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (Exception e) {
        }
        stopConnectAnim();
    }

    /**
     * The null checks cover calls made before setUpView has created the views or the animation.
     */
    private void stopConnectAnim() {
        if (mArcProgressBar != null) {
            mArcProgressBar.stop();
        }
        if (mWifiAnim != null) {
            mWifiAnim.cancel();
        }
    }

    /**
     * Consumes the back key and asks for confirmation, so leaving mid-search always goes through
     * showBackDialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the server whether this DID can be hosted. OkHttp runs the callbacks on a background
     * thread, so both outcomes are handed to handlers.
     */
    private void queryHost(String strDid) {
        Request request = new Request.Builder()
                .url(Api.ERP_ROOT
                        + "/api/mgr/new/queryHost?did="
                        + strDid)
                .build();
        Call call = OkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure skips queryHostHandler and shows HOST_FAIL directly.
                qrConnHandler.sendEmptyMessage(HOST_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                // The body text goes in obj and the queried DID goes in the bundle under "did".
                // The what value of 1 is not checked on the receiving side.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = s;
                Bundle bundle = new Bundle();
                bundle.putString("did", strDid);
                msg.setData(bundle);
                queryHostHandler.sendMessage(msg);
            }
        });
    }

    /**
     * An empty body shows NET_ERROR and a toast. A code of "0" sends the add-and-host broadcast
     * for curDid and then waits for QR_CONN_HOST; any other code, "1" included, gives HOST_FAIL.
     */
    private Handler queryHostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strResult = (String) msg.obj;
            if (strResult == null || strResult.length() == 0) {
                qrConnHandler.sendEmptyMessage(NET_ERROR);
                ToastUtil.showToast(DeviceAddTypeQRConnActivity.this, getString(R.string.server_data_exception));
                return;
            }
            LoginDataUtils.getData(strResult);
            String strCode = LoginDataUtils.getCode(strResult);
            Bundle data = msg.getData();
            String did = data.getString("did");
            FList.getInstance().getDeviceInfoById(did);
            if ("0".equals(strCode)) {
                addAndHost(curDid);
                LogUtils.e("dev_", "query Host success curDid:" + curDid);
            } else if ("1".equals(strCode)) {
                qrConnHandler.sendEmptyMessage(HOST_FAIL);
            } else {
                qrConnHandler.sendEmptyMessage(HOST_FAIL);
            }
        }
    };

    /**
     * OK leaves with RESULT_OK and QR_SHARED, the same result as the ok button; Cancel only closes
     * the dialog, and the search keeps running.
     */
    private void showBackDialog() {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.ap_conn_quit)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("QR_SHARED", true);
                        setResult(RESULT_OK, intent2);
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
