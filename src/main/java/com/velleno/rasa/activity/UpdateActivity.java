/*
 * Runs a device firmware upgrade screen as a chain of text requests and broadcast replies. On
 * start, UpdateServerThread fetches server info XML over HTTP and forwards it to the device as a
 * PUT; the reply triggers a request for the default firmware list, which fills the list shown by
 * UpdateAdapter. Tapping an entry sends a download start tagged with a passport, and a step dialog
 * then follows three polled stages: download status, upgrade start and device status, then the
 * upgrade result. All requests go through DevicesManage.cmd902, and every reply is routed by the
 * single receiver, using the fields, timers and handler shared across the class.
 */
package com.velleno.rasa.activity;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.Api;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.rasa.model.xmlconfig.UPDATE_RESULT;
import com.velleno.rasa.model.xmlconfig.UPDATE_STATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import com.welteren.gcd10000.global.Constants;

/**
 * 升级
 */

public class UpdateActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request lines sent to the device. The GET lines are finished with " HTTP/1.1", either here
     * or at the call site. Each PUT is followed by a blank line ("\r\n\r\n") and then an XML body.
     */
    private static final String GET_UPDATELIST = "GET /System/CloudUpgradeFirmwareList?VersionType=";
    private static final String GET_LIST_ALL = "GET /System/CloudUpgradeFirmwareList?VersionType=all";
    private static final String PUT_DOWNSTART = "PUT /System/CloudUpgradeDownloadStart";
    private static final String PUT_UPDATESERVER = "PUT /System/CloudUpgradeServerInfo";
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    private static final String GET_RESULT = "GET /System/CloudUpgradeResult?Passport=";
    private static final String PUT_UPGRADE = "PUT /System/CloudUpgradeStartUpgrade";

    /**
     * The first three values are matched against the root tag found by HttpUtils.getHttpXmlInfo.
     * The last three are matched against the requestURL of a ResponseStatus reply, which tells the
     * receiver which PUT that reply answers.
     */
    private static final String GET_LIST_ALL_XML = "FirmwareList";
    private static final String GET_DOWNSTATE_XML = "Status";
    private static final String GET_RESULT_XML = "UpgradeStatus";
    private static final String PUT_UPGRADE_XML = "/System/CloudUpgradeStartUpgrade";
    private static final String PUT_DOWNSTART_XML = "/System/CloudUpgradeDownloadStart";
    private static final String PUT_UPDATESERVER_XML = "/System/CloudUpgradeServerInfo";

    /**
     * Action broadcast by refreshDeviceStatus while the device restarts into the new firmware.
     */
    private String UPDATE_DEVICE_STATUS_SUCCESS = "DevicevEditActivity_" +
            "UPDATE_DEVICE_STATUS_SUCCESS";

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private LinearLayout layoutMore;

    private ListView lv;
    private UpdateAdapter adapter;
    private ListView stepLv;
    private StepAdapter stepAdapter;
    /**
     * Firmware entries shown by UpdateAdapter; replaced as a whole each time a list reply arrives.
     */
    private List<UPDATE_FIRMWARE> listData = new ArrayList<UPDATE_FIRMWARE>();

    private Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();

    private Dialog updateDialog;
    /**
     * curFirm is the firmware name from the tapped row. curPassport tags one download and upgrade
     * session: it goes into the download start, upgrade start, status and result queries, and the
     * SET_DOWN result intent.
     */
    private String curFirm = "";
    private String curPassport = "";

    private String did = "";

    /**
     * Loading dialog shown while a download start or full-list request is pending; the runnable
     * below closes it on timeout.
     */
    private Dialog defaultDialog;

    /**
     * statusTimer polls download status, deviceTimer triggers device status refreshes, and
     * resultTimer polls the upgrade result. Each is cancelled when its stage ends or the activity
     * is destroyed.
     */
    private Timer mTimer;
    private Timer deviceTimer;
    private Timer statusTimer;
    private Timer resultTimer;

    /**
     * Default shared preferences holding "update_big" (a saved passport) and "update_big_false"
     * (whether the next download reuses it).
     */
    private SharedPreferences session;

    /**
     * Handler message codes; EDIT_FINISHED below uses 120, so all three stay distinct.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_DOWN = 1;

    /**
     * Action the receiver listens for. When it arrives with an ONLINE status, result polling
     * starts.
     */
    private static final String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";

    private boolean isMore = false; // 是否正在查看更多版本

    /**
     * The three step rows shown in stepDialog. Until showStepDialog fills the list it is empty,
     * and several reply branches test for that before calling updateList.
     */
    private List<StepBean> lvList = new ArrayList<StepBean>();
    private CustomDialog stepDialog;

    /**
     * Last stage reached in the step dialog: "one" once showStepDialog runs, "two" once the
     * upgrade start is accepted. It is handed to the service started from the dialog.
     */
    private String serviceStep = "";
    private boolean isNvr = false;

    private String curVersion = "";

    private static final int EDIT_FINISHED = 120; // 升级信息请求超时
    /**
     * Posted 10 seconds after setUpListeners shows updateDialog. If no broadcast has dismissed the
     * dialog by then, EDIT_FINISHED shows a timeout toast.
     */
    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            if (updateDialog.isShowing())
                handler.sendEmptyMessage(EDIT_FINISHED);
        }
    };
    /**
     * Timeout for requests made under defaultDialog: 10 seconds for the full list and the right
     * button, 15 seconds for a row tap. It only acts if the dialog is still showing.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (defaultDialog.isShowing())
                handler.sendEmptyMessage(TIME_OUT);
        }
    };

    /**
     * Created on the main thread with the activity, so its messages and posted runnables run on
     * the UI thread. This is where timeouts and the delayed closes after the result arrive.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.cloud_request_timeout));
                    if (defaultDialog.isShowing())
                        defaultDialog.dismiss();
                    break;
                // Returns the session passport to the caller as the activity result, then closes.
                case SET_DOWN:
                    Intent intent = new Intent();
                    intent.putExtra("passport", curPassport);
                    UpdateActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    break;
                case EDIT_FINISHED:
                    if (updateDialog != null && updateDialog.isShowing()) {
                        Toast.makeText(UpdateActivity.this,
                                R.string.request_timeout, Toast.LENGTH_LONG)
                                .show();
                        updateDialog.dismiss();
                    }
                    break;
            }
        }
    };

    // 获取设备更新状态

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // Handles both registered actions. Device replies are accepted only when their deviceId
        // equals did, then routed by root tag and, for ResponseStatus, by the request URL.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast at all ends the initial wait, closing updateDialog and dropping a
            // pending EDIT_FINISHED message.
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
                handler.removeMessages(EDIT_FINISHED);
            }

            switch (intent.getAction()) {
                case RET_UPDATE_DEVICE_STATUS_SUCCESS:
                    int deviceStatus = intent.getIntExtra("status", -1);
                    intent.getStringExtra("DID");
                    // Only an ONLINE device status starts result polling. The null check on
                    // resultTimer means repeated ONLINE broadcasts start at most one timer while
                    // the field is null. Polling starts after 2 seconds and repeats every 3
                    // seconds.
                    if (deviceStatus == Constants.DeviceState.ONLINE &&
                            UpdateActivity.this != null &&
                            !UpdateActivity.this.isFinishing()) {
                        if (resultTimer == null) {
                            resultTimer = new Timer();
                            resultTimer.schedule(new ResultTask(), 2000,
                                    3000);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String resultHttp = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies for other devices are ignored, as is a broadcast without a deviceId.
                    if (deviceId != null && deviceId.equals(did)) {
                        String xml = HttpUtils.getResponseXML(resultHttp);
                        String tagXml = HttpUtils.getHttpXmlInfo(xml);
                        // Replies with no recognizable root tag are dropped without touching any
                        // dialog.
                        if (tagXml == null)
                            return;
                        LogUtils.e("update_", resultHttp);
                        // A firmware list reply, either the default list or the full list. It
                        // replaces listData. After a full-list request (isMore), the "more" row is
                        // hidden.
                        if (tagXml.contains(GET_LIST_ALL_XML)) { // 更新数据
                            defaultDialog.dismiss();
                            List<UPDATE_FIRMWARE> results = XmlUtils.parseFirmwares(xml);
                            if (results != null && results.size() > 0) {
                                if (isMore) {
                                    layoutMore.setVisibility(View.GONE);
                                }
                                listData.clear();
                                listData.addAll(results);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_no_data));
                            }
                        } else if (tagXml.contains("ResponseStatus")) {
                            RESPONSESTATUS responseStatus = XmlUtils.parseResponse(xml);
                            // Server info accepted (status "0") leads straight to the default
                            // firmware list request; any other code does nothing further here.
                            if (responseStatus.requestURL.contains(PUT_UPDATESERVER_XML)) { // PUT /System/CloudUpgradeServerInfo
                                if ("0".equals(responseStatus.statusCode)) {
                                    DevicesManage.getInstance().cmd902(deviceId,
                                            GET_UPDATELIST + "default HTTP/1.1", "");
                                }
                            } else if (responseStatus.requestURL.contains(PUT_DOWNSTART_XML)) { // PUT /System/CloudUpgradeDownloadStart
                                // The download start reply always ends the loading dialog. Code
                                // "0" opens the step dialog and polling. Code "18028" sets the
                                // flag so the next row tap reuses the stored passport. Code
                                // "18013" closes the screen.
                                defaultDialog.dismiss();
                                if ("0".equals(responseStatus.statusCode)) {
                                    showStepDialog();
                                } else if (responseStatus.statusCode.equals("18028")) {
                                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_big));
                                    session.edit().putBoolean("update_big_false", true).commit();
                                } else if (responseStatus.statusCode.equals("18013")) {
                                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_conflict));
                                    finish();
                                }

                            } else if (responseStatus.requestURL.contains(PUT_UPGRADE_XML)) { // PUT /System/CloudUpgradeStartUpgrade
                                // An upgrade start reply is ignored if the step dialog was never
                                // filled, because updateList reads three rows.
                                if (lvList.size() == 0)
                                    return;
                                if ("0".equals(responseStatus.statusCode)) {
                                    serviceStep = "two";
                                    String step = getString(R.string.dev_cloud_upgrade_set);
                                    StepBean b2 = new StepBean("two", step, true);
                                    updateList("two", b2);

                                    if (deviceTimer != null)
                                        deviceTimer.cancel();
                                    deviceTimer = new Timer();
                                    // Device status checks begin 30 seconds after the upgrade is
                                    // accepted and repeat every 10 seconds. An earlier deviceTimer
                                    // is cancelled first so that only one runs.
                                    deviceTimer.schedule(new DeviceStatusTask(), 30000, 10000);

                                } else if (responseStatus.statusCode.equals("18034")) { // 版本号不兼容无法升级
                                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_version_error));
                                    if (stepDialog != null)
                                        stepDialog.dismiss();
                                    finish();
                                }
                            } else if (responseStatus.requestURL.contains(GET_LIST_ALL_XML)) {// all 查询失败
                                if (defaultDialog != null)
                                    defaultDialog.dismiss();
                            } else {
                                // A ResponseStatus for any other request, such as a status or
                                // result query. Code "18015" stops download polling and closes the
                                // screen with a network error toast. Any other code starting with
                                // "180" only stops the polling.
                                if (responseStatus.statusCode.equals("18015")) {
                                    if (statusTimer != null)
                                        statusTimer.cancel();
                                    ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_net_error));
                                    finish();
                                } else if (responseStatus.statusCode.startsWith("180")) {
                                    if (statusTimer != null)
                                        statusTimer.cancel();
                                }
                            }
                        } else if (tagXml.contains(GET_RESULT_XML)) {
                            // Needs the three step rows. The first result reply cancels result
                            // polling.
                            if (lvList.size() == 0)
                                return;
                            if (resultTimer != null)
                                resultTimer.cancel();
                            UPDATE_RESULT upgradeStatus = XmlUtils.parseUpdateResult(xml);
                            // Success needs both HTTP 200 and an upgrade Status of "0", and it
                            // marks step three before closing. Either outcome closes the dialog
                            // and the activity 3 seconds later.
                            if (200 == HttpUtils.getResponseCode(resultHttp) &&
                                    upgradeStatus != null &&
                                    "0".equals(upgradeStatus.Status)) {
                                String step = getString(R.string.dev_cloud_upgrad_suc);
                                StepBean b3 = new StepBean("three", step, true);
                                updateList("three", b3);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_upgrad_suc));
                                        stepDialog.dismiss();
                                        finish();
                                    }
                                }, 3000);
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        stepDialog.dismiss();
                                        finish();
                                    }
                                }, 3000);
                            }
                        } else if (tagXml.contains(GET_DOWNSTATE_XML)) { // 获取状态
                            if (lvList.size() == 0)
                                return;
                            UPDATE_STATUS status = XmlUtils.parseUpdateStatus(xml);
                            // Status "1" shows progress rounded to one decimal. For example,
                            // SentSize 1234 and TotalSize 5000 give 0.2468 × 100 × 10 = 246.8,
                            // which rounds to 247 and becomes 24.7%.
                            if (status.Status.equals("1")) { // 正在下载
                                float sent = Integer.parseInt(status.SentSize);
                                float total = Integer.parseInt(status.TotalSize);
                                float f = Math.round(sent / total * 100 * 10) / 10f;
                                String step = getString(R.string.dev_cloud_downing) + " " + f + "%";
                                StepBean b1 = new StepBean("one", step, true);
                                updateList("one", b1);
                            } else if (status.Status.equals("2")) {// 下载完成
                                String step = getString(R.string.dev_cloud_download);
                                StepBean b1 = new StepBean("one", step, true);
                                updateList("one", b1);
                                if (statusTimer != null)
                                    statusTimer.cancel();
                                String xmlString = PUT_UPGRADE + "\r\n\r\n" + getUpdateStartXml(curPassport);
                                DevicesManage.getInstance().cmd902(deviceId, xmlString, PUT_UPGRADE);
                            } else if (status.Status.equals("3")) {// 下载失败
                                ToastUtil.showToast(UpdateActivity.this, getString(R.string.dev_cloud_download_fail));
                                if (statusTimer != null)
                                    statusTimer.cancel();
                                if (stepDialog != null)
                                    stepDialog.dismiss();
                                finish();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds the upgrade start body: an Action element holding only the passport.
     */
    private String getUpdateStartXml(String passPort) {
        return String.format("<Action>\n" +
                "<Passport>%1$s</Passport>\n" +
                "</Action>\n", passPort);
    }

    /**
     * Builds the download start body: an Action element with the firmware name first and the
     * passport second, matching %1$s and %2$s.
     */
    private String getDownloadStartXml(String firm,String passPort) {
        return String.format("<Action>\n" +
                "<FirmwareName>%1$s</FirmwareName>\n" +
                "<Passport>%2$s</Passport>\n" +
                "</Action>\n",firm, passPort);
    }

    /**
     * Reads did, isNvr and curVersion from the launching intent. It also registers the receiver
     * and prepares the non-cancelable loading dialog and preferences before any request can be
     * sent.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update);

        did = getIntent().getStringExtra("did");
        isNvr = getIntent().getBooleanExtra("isNvr", false);
        // curVersion stays "" when the extra is missing, so no firmware version matches it in the
        // row-tap check.
        if (getIntent().getStringExtra("curVersion") != null) curVersion = getIntent().getStringExtra("curVersion");
        regFilter();
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Binds the views and the firmware list adapter. setUpListeners uses mLeftBtn and layoutMore,
     * so it needs these bound first.
     */
    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        layoutMore = (LinearLayout) findViewById(R.id.dev_update_more);
        lv = (ListView) findViewById(R.id.acti_update_lv);

        adapter = new UpdateAdapter(this);
        lv.setAdapter(adapter);
    }

    /**
     * Sets the title by device kind and starts the server info fetch that opens the request chain.
     * It then shows updateDialog with a 10-second timeout until the first broadcast arrives.
     */
    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        layoutMore.setOnClickListener(this);
        if (isNvr) {
            mTitle.setText(getString(R.string.firmwareUpgrade));
        } else {
            mTitle.setText(getString(R.string.dev_cloud_upgrad));
        }
        new UpdateServerThread().start();
        if (updateDialog == null) {
            updateDialog = new Dialog(this, R.style.CommonDialogStyle);
            updateDialog.setContentView(R.layout.dialog_layout);
            updateDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            updateDialog.setCancelable(false);
        }
        updateDialog.show();
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 10000);
    }

    /**
     * The right button always creates a new passport, unlike a row tap, which may reuse the stored
     * one. It only acts once a row has set curFirm.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_right_back:
                if (curFirm.length() > 0) {
                    // Keeps the first 10 characters of a random UUID string: eight hex digits, a
                    // hyphen and one more hex digit.
                    curPassport = UUID.randomUUID().toString().substring(0, 10);
                    String xml = PUT_DOWNSTART + "\r\n\r\n" + getDownloadStartXml(curFirm, curPassport);
                    DevicesManage.getInstance().cmd902(did, xml, PUT_DOWNSTART);

                    defaultDialog.show();
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 10000);
                }
                break;
            case R.id.dev_update_more:
                isMore = true;
                // isMore lets the list reply hide the "more" row once the full list has loaded.
                DevicesManage.getInstance().cmd902(did, GET_LIST_ALL + " HTTP/1.1", GET_LIST_ALL);
                defaultDialog.show();
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 10000);
                break;
        }
    }

    // 升级访问地址
    private class UpdateServerThread extends Thread {

        /**
         * Runs off the UI thread because it does blocking network I/O. The 5-second connect and
         * read timeouts bound how long it can wait.
         */
        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(
                        Api.getUpdateUrl()).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Only a 200 response is forwarded. Any other code sends nothing, and updateDialog
                // then waits for its own timeout.
                if (conn.getResponseCode() == 200) {
                    InputStream in = conn.getInputStream();
                    String xml;
                    try {
                        xml = readStream(in);
                    } finally {
                        in.close();
                    }
                    // The fetched XML becomes the body of the server info PUT unchanged, with line
                    // breaks already removed by readStream.
                    String xmlString = PUT_UPDATESERVER + "\r\n\r\n" + xml;
                    LogUtils.e("zsq", "update list cmd : " + xmlString);
                    DevicesManage.getInstance().cmd902(did, xmlString, "");
                }
            } catch (Exception e) {
                if (updateDialog != null && updateDialog.isShowing())
                    updateDialog.dismiss();
                e.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        }

    }

    /**
     * Registers both actions the receiver switches on. It must run before any request is sent, or
     * early replies would be missed.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction(RET_UPDATE_DEVICE_STATUS_SUCCESS);
        registerReceiver(receiver, filter);
    }

    /**
     * Stops pending handler work, dialogs, the three timers and the receiver, so that no callback
     * runs against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (updateDialog != null && updateDialog.isShowing())
            updateDialog.dismiss();
        if (defaultDialog != null && defaultDialog.isShowing())
            defaultDialog.dismiss();
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
        if (deviceTimer != null) {
            deviceTimer.cancel();
            deviceTimer = null;
        }
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    // 适配器
    class UpdateAdapter extends BaseAdapter {
        /**
         * Renders listData rows with a holder so recycled rows skip the view lookups. Each row's
         * download label starts the download for that entry.
         */
        private LayoutInflater mInflater;

        public UpdateAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final UPDATE_FIRMWARE info = listData.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_new, null);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.item_update_name);
                holder.tvDesc = (TextView) convertView
                        .findViewById(R.id.item_update_desc);
                holder.tvSize = (TextView) convertView
                        .findViewById(R.id.item_update_size);
                holder.tvDownload = (TextView) convertView
                        .findViewById(R.id.item_update_start);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The description uses the Chinese text when the app language is simplified Chinese,
            // and the English text otherwise.
            holder.tvName.setText(info.Version);
            if (LanguageTypeUtils.initLanguageActivity(
                    UpdateActivity.this) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                holder.tvDesc.setText("        " + info.langCn);
            } else {
                holder.tvDesc.setText("        " + info.langEn);
            }
            // Integer division to whole mebibytes: a TotalSize of 52428800 shows as "50 Mb", and
            // 5000000 truncates to "4 Mb".
            int size = Integer.parseInt(info.TotalSize) / 1024 / 1024;
            holder.tvSize.setText(size + " Mb");

            // A new listener is set on each bind, so the click always uses this position's entry
            // even in a recycled view.
            holder.tvDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    curFirm = info.Name;
                    // A firmware whose version equals curVersion, ignoring case, is refused with a
                    // toast; curFirm is still updated.
                    if (curVersion.equalsIgnoreCase(info.Version)) {
                        ToastUtil.showToast(UpdateActivity.this,
                                getString(R.string.device_already_new));
                        return;
                    }
                    // With the flag false, a new passport is made and saved as "update_big". With
                    // the flag true, set by a "18028" reply, the saved passport is reused. The
                    // flag is then cleared after sending, so only one tap reuses it.
                    if (!session.getBoolean("update_big_false", false)) {
                        curPassport = UUID.randomUUID().toString().substring(0, 10);
                        session.edit().putString("update_big", curPassport).commit();
                        session.edit().putBoolean("update_big_false", false).commit();
                    } else {
                        curPassport = session.getString("update_big", "");
                    }
                    String xml = PUT_DOWNSTART + "\r\n\r\n" + getDownloadStartXml(curFirm, curPassport);
                    DevicesManage.getInstance().cmd902(did, xml, PUT_DOWNSTART);
                    session.edit().putBoolean("update_big_false", false).commit();
                    defaultDialog.show();
                    handler.removeCallbacks(runnable);
                    // This request gets a 15-second timeout, longer than the 10 seconds used
                    // elsewhere.
                    handler.postDelayed(runnable, 15000);
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView tvName;
            public TextView tvDesc;
            public TextView tvSize;
            public TextView tvDownload;
        }
    }

    /**
     * Adds the three stage rows, with only the first marked active, and shows the non-cancelable
     * progress dialog. It then starts polling download status every 2 seconds after a 2-second
     * delay. Later replies change rows through updateList.
     */
    private void showStepDialog() {
        lvList.add(new StepBean("one", getString(R.string.dev_cloud_downing), true));
        lvList.add(new StepBean("two", getString(R.string.dev_cloud_upgrade_set), false));
        lvList.add(new StepBean("three", getString(R.string.dev_cloud_upgrad_suc), false));

        stepDialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_update);
        stepDialog.setCanceledOnTouchOutside(false);
        stepDialog.setCancelable(false);
        stepDialog.show();
        stepLv = (ListView) stepDialog.findViewById(R.id.dialog_update_lv);
        stepAdapter = new StepAdapter(this);
        stepLv.setAdapter(stepAdapter);
        // The background button passes did, the passport and the current stage to a service in
        // this package. It then stops all three timers and closes the screen.
        stepDialog.findViewById(R.id.dialog_update_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.torbemex.ppcs_api.Update_Service.START_SERVICE");
                intent.setPackage(getPackageName());
                intent.putExtra("did", did);
                intent.putExtra("passport", curPassport);
                intent.putExtra("step", serviceStep);
                startService(intent);
                stepDialog.dismiss();
                if (statusTimer != null)
                    statusTimer.cancel();
                if (deviceTimer != null)
                    deviceTimer.cancel();
                if (resultTimer != null)
                    resultTimer.cancel();
                finish();
            }
        });
        statusTimer = new Timer();
        statusTimer.schedule(new StatusTimerTask(), 2000, 2000);

        serviceStep = "one";
    }

    // 步骤的实体类
    class StepBean {
        /**
         * step is the row key ("one", "two" or "three") used by updateList, desc is the shown
         * text, and operate marks the row as reached, which StepAdapter highlights.
         */
        public String step;
        public String desc;
        public boolean operate;

        public StepBean(String step, String desc, boolean operate) {
            this.step = step;
            this.desc = desc;
            this.operate = operate;
        }
    }

    // 步骤的适配器
    class StepAdapter extends BaseAdapter {
        /**
         * Renders lvList in the step dialog. Rows whose operate flag is true get the primary text
         * color and the selected circle.
         */
        private LayoutInflater mInflater;

        public StepAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lvList.size();
        }

        @Override
        public Object getItem(int position) {
            return lvList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final StepBean info = lvList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_listview_update_step, null);
                holder.ivCur = (ImageView) convertView.findViewById(R.id.item_update_step_iv);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.item_update_step_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvTitle.setText(info.desc);
            if (info.operate) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.ivCur.setBackgroundResource(R.drawable.lv_update_circle_sel);
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView ivCur;
            public TextView tvTitle;
        }
    }

    /**
     * Download status query for the current passport, sent on the statusTimer thread.
     */
    class StatusTimerTask extends TimerTask {
        @Override
        public void run() {
            String xml = GET_DOWNSTATE + curPassport;
            DevicesManage.getInstance().cmd902(did, xml + " HTTP/1.1", GET_DOWNSTATE);
        }
    }

    /**
     * Each tick asks for a device status refresh while the device applies the upgrade.
     */
    class DeviceStatusTask extends TimerTask {
        @Override
        public void run() {
            refreshDeviceStatus(did);
        }
    }

    /**
     * Upgrade result query for the current passport, sent on the resultTimer thread.
     */
    class ResultTask extends TimerTask {
        @Override
        public void run() {
            String xml = GET_RESULT + curPassport;
            DevicesManage.getInstance().cmd902(did, xml + " HTTP/1.1", GET_RESULT);
        }
    }

    /**
     * Replaces only the row for the given step and keeps the other two. For example, step "two"
     * gives [old row 0, b, old row 2]. It needs lvList to hold three rows and stepAdapter to
     * exist; an unknown step leaves the list unchanged.
     */
    public void updateList(String step, StepBean b) {
        StepBean b1 = lvList.get(0);
        StepBean b2 = lvList.get(1);
        StepBean b3 = lvList.get(2);
        if ("one".equals(step)) {
            lvList.clear();
            lvList.add(b);
            lvList.add(b2);
            lvList.add(b3);
        } else if ("two".equals(step)) {
            lvList.clear();
            lvList.add(b1);
            lvList.add(b);
            lvList.add(b3);
        } else if ("three".equals(step)) {
            lvList.clear();
            lvList.add(b1);
            lvList.add(b2);
            lvList.add(b);
        }
        stepAdapter.notifyDataSetChanged();
    }

    /**
     * Skipped once the activity is finishing. Otherwise it broadcasts the device id under
     * UPDATE_DEVICE_STATUS_SUCCESS through the application context.
     */
    private void refreshDeviceStatus(String did) {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction(UPDATE_DEVICE_STATUS_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Reads UTF-8 text line by line and joins the lines without separators. An empty stream gives
     * "", and a read error returns whatever was read before it.
     */
    public static String readStream(InputStream in) {
        InputStreamReader isr;
        String result = "";
        String line = "";
        try {
            isr = new InputStreamReader(in, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                result += line;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
