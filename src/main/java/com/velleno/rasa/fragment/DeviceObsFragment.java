/*
 * Fragment that shows one device's cloud storage state and walks the user through enabling it.
 * initData resolves the device from FList, checks the login saved in default SharedPreferences,
 * and, if the device already has a cloud storage id, asks the order server for channel 1 while a
 * loading dialog and a ten second timeout run. Without an id, the quick-open row starts a chain:
 * add the user on the server, ask the device for its net card info, read its network config, then
 * register its MAC to get an id and open the sale page. Device answers arrive as broadcasts to the
 * receiver. OkHttp answers arrive on background threads and reach the views only as messages to
 * the handler. State shared across these steps lives in isObsBuy and dev.deviceId.
 */
package com.velleno.rasa.fragment;

import android.net.Uri;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.ObsWebViewActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.obsreturn.OBS_ADDUSER;
import com.velleno.rasa.model.obsreturn.OBS_DEVICEID;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ObsJsonParser;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DeviceObsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set in initData and used by toasts, finish() and intents, including from the handler and
     * OkHttp callbacks.
     */
    private Activity mActivity;
    /**
     * Non-cancelable loading dialog, built once in initData; every handler case and the timeout
     * runnable close it only if it is still showing.
     */
    private Dialog exitDialog;
    private LinearLayout layoutQuick;
    private Switch sbShow;
    private Button btnBuy;
    /**
     * Device being configured; its deviceId field is the cloud storage id that picks the branch in
     * initData and onClick, and getDevIdByMac writes it.
     */
    private DeviceInfo dev;
    private boolean hasDeviceId = false;
    /**
     * -1 makes initData look the device up by did instead of by list index, so setPosition or
     * setDid must be called before initData.
     */
    private int position = -1;
    private String did = "";
    /**
     * Set from the device's netcardType broadcast: "wifi" maps to TYPE_WIRELESS and anything else
     * to TYPE_WIRE.
     */
    private String obsDevNetMode = "";
    /**
     * Read from preferences under "<userName>_userId"; any value at or below -1 is treated as not
     * logged in.
     */
    private long userId = -1;
    private String deviceId = "";
    private String userName = "";
    private boolean devLocalHasDeviceId = false;


    /**
     * Becomes true when the order server reports the device as bought or OBS_OPEN is handled. It
     * decides which page the buy button opens and what onActivityResult does. It is written from
     * both OkHttp threads and the main thread.
     */
    private boolean isObsBuy = false;
    private static final String TYPE_WIRE = "wire";
    private static final String TYPE_WIRELESS = "wireless";
    /**
     * Request line sent to the device through cmd902 to read its CloudStorage config; the reply
     * comes back as a GET_SET_CONFIG_BY_HTTP broadcast whose XML is checked for GET_DEVICEID_XML.
     */
    private static final String GET_DEVICEID = "GET /Network/CloudStorage";
    private static final String GET_DEVICEID_XML = "CloudStorage";

    /**
     * Message codes for the handler; each network callback reports by sending one of these instead
     * of touching views from its own thread.
     */
    private static final int TIME_OUT = 0;
    private static final int NET_ERROR = 1;
    private static final int OBS_OPEN = 2;
    private static final int OTHER_ERROR = 3;
    private static final int OBS_NOT_OPEN = 4;
    private static final int OBS_CYCLETIME = 5;
    private static final int OBS_LIMIT = 6;
    private static final int OBS_REBOOT = 7;
    private static final int OBS_OTHER = 8;


    /**
     * Only the quick-open row and the buy button get click listeners; the switch is checked or
     * unchecked by code.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dev_obs, container, false);
        layoutQuick = rootView.findViewById(R.id.quick_open_layout);
        sbShow =  rootView.findViewById(R.id.quick_open_sb);
        layoutQuick.setOnClickListener(this);
        btnBuy = rootView.findViewById(R.id.obs_buy);
        btnBuy.setOnClickListener(this);
        return rootView;
    }

    /**
     * Order matters: the device is resolved first, so for example position 2 reads FList entry 2
     * and position -1 looks up did. The receiver is registered right after the device is found,
     * before the login checks, which may still finish the activity; onDestroy unregisters it on
     * the same dev != null condition.
     */
    @Override
    protected void initData() {
        mActivity = getActivity();
        if(position>=0) {
            dev = FList.getInstance().get(position);
        }else{
            dev = FList.getInstance().getDeviceInfoById(did);

        }
        if (dev == null) {
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            mActivity.finish();
            return;
        }
        regFilter();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String islocal = sharedPreferences.getString("cloud_local", "");
        // Login only counts when the saved mode equals "cloud", ignoring case; an empty or missing
        // value finishes the activity.
        if (!"cloud".equalsIgnoreCase(islocal)) {
            ToastUtil.showToast(mActivity, getString(R.string.is_not_login));
            mActivity.finish();
            return;
        }
        userName = sharedPreferences.getString("username", "");
        if (userName.length() <= 0) {
            ToastUtil.showToast(mActivity, getString(R.string.is_not_login));
            mActivity.finish();
            return;
        }
        // Example: user name "u1" reads the long stored under "u1_userId".
        userId = sharedPreferences.getLong(userName + "_"
                + "userId", -1);
        if(userId <=-1){
            ToastUtil.showToast(mActivity, getString(R.string.is_not_login));
            mActivity.finish();
            return;
        }
        // The null check keeps a single dialog across repeated initData calls.
        if (null == exitDialog) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        // No id leaves the switch off and waits for the user. With an id, channel 1 is queried,
        // the switch is shown on, and the dialog is shown with a 10000 ms timeout. If no answer
        // has closed the dialog by then, the runnable posts TIME_OUT.
        if (dev.deviceId == null || dev.deviceId.length() == 0) {
            sbShow.setChecked(false);
        } else {
            obsGetStoreChannel(userId, dev.deviceId, 1);
            sbShow.setChecked(true);
            handler.postDelayed(runnable, 10000);
            exitDialog.show();
        }
    }

    /**
     * Quick-open does nothing once the device has an id. The buy button opens the order page when
     * isObsBuy is true and the sale list (operateType "1") otherwise. Both use request code 100,
     * and onActivityResult reacts to any code.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quick_open_layout:
                if (dev.deviceId == null || dev.deviceId.length() == 0) {
                    erpObsAddUser(userId, userName, "", "", "", "", "");
                }
                break;
            case R.id.obs_buy:
                if(dev.deviceId == null || dev.deviceId.length() == 0){
                    ToastUtil.showToast(mActivity, "未开通云存储，请先开通云存储");
                }else {
                    Intent intent = new Intent(mActivity, ObsWebViewActivity.class);
                    if (isObsBuy) {
                        intent.putExtra("did", dev.getDid());
                        intent.putExtra("deviceId", dev.deviceId);
                        intent.putExtra("token", ObsOkhttpManager.token);
                        intent.putExtra("language", "zh");
                        intent.putExtra("url", ObsServerApi.OBS_SALE_ORDER);
                    } else {
                        intent.putExtra("did", dev.getDid());
                        intent.putExtra("deviceId", dev.deviceId);
                        intent.putExtra("operateType", "1");
                        intent.putExtra("token", ObsOkhttpManager.token);
                        intent.putExtra("language", "zh");
                        intent.putExtra("url", ObsServerApi.OBS_SALE_LIST);
                    }
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    /**
     * Posts TIME_OUT only while the dialog is still up, so an answer that already closed it makes
     * the timeout a no-op.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog != null && exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. All view changes from network callbacks go through here. OBS_OPEN and
     * OBS_NOT_OPEN also set isObsBuy and the button text, and OBS_NOT_OPEN turns the switch on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                case NET_ERROR:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(mActivity, getString(R.string.network_exception));
                        exitDialog.dismiss();
                    }
                    break;
                case OBS_OPEN:
                    isObsBuy = true;
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    btnBuy.setText("已购买套餐，去显示订单信息");
                    ToastUtil.showToast(mActivity, getString(R.string.obs_quick_open));
                    break;
                case OTHER_ERROR:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    break;
                case OBS_NOT_OPEN:
                    isObsBuy = false;
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    btnBuy.setText("购买套餐");
                    sbShow.setChecked(true);
                    break;
                case OBS_CYCLETIME:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    ToastUtil.showToast(mActivity, getString(R.string.obs_on_time));
                    break;
                case OBS_LIMIT:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    ToastUtil.showToast(mActivity, getString(R.string.obs_limit));
                    break;
                case OBS_REBOOT:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    ToastUtil.showToast(mActivity, getString(R.string.obs_need_reboot));
                    break;
                case OBS_OTHER:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    // Returning true from onTouch consumes every touch, so the switch can no
                    // longer be toggled by the user; nothing shown here removes this listener.
                    sbShow.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    ToastUtil.showToast(mActivity, getString(R.string.obs_not_host));
                    break;
            }
        }
    };

    /**
     * Listens for the three device replies used by the receiver. From API 33 the receiver is
     * registered with RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach it.
     */
    private void regFilter(){
        IntentFilter fil = new IntentFilter();
        fil.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        fil.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        fil.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, fil, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, fil);
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be set before initData runs; a value of 0 or more takes priority over did.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Removing all callbacks and messages stops a pending timeout or late network result from
     * touching views of a destroyed fragment. Unregistering only when dev is set matches
     * regFilter, which is reached only after the device was resolved.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (receiver != null && dev != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Second half of the quick-open chain. The network info reply triggers a netcfg request. The
     * netcfg reply supplies the MAC for registration. The config-by-HTTP reply carries the
     * device's CloudStorage XML.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    String netcardType = intent.getStringExtra("netcardType");
                    // The netcfg request is sent before the mode is recorded; its answer arrives
                    // later as RET_GET_NETCFG.
                    DevicesManage.getInstance().getNetcfg(dev.getDid());
                    if (netcardType.equals("wifi")) {
                        obsDevNetMode = TYPE_WIRELESS;
                    } else {
                        obsDevNetMode = TYPE_WIRE;
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String xmlHttp = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies for other devices are ignored by comparing the broadcast's deviceId
                    // with this device's did.
                    if (deviceId != null && deviceId.equals(dev.getDid())) {
                        LogUtils.e("dev_", xmlHttp);
                        // A reply that fails the check closes the dialog, shows the unsupported
                        // message and finishes the activity.
                        if (!HttpUtils.checkInvalid(xmlHttp)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        // The XML body is pulled out of the raw HTTP text; a null result from
                        // getHttpXmlInfo drops the reply.
                        String xml = HttpUtils.getResponseXML(xmlHttp);
                        String httpXml = HttpUtils.getHttpXmlInfo(xml);
                        if (httpXml == null) {
                            return;
                        }
                        if (httpXml.contains(GET_DEVICEID_XML)) {
                            // The device has no cloud storage id yet: push the one known locally
                            if (XmlUtils.parseDevId(xml).DeviceID.length() <= 0
                                    && dev.deviceId != null && dev.deviceId.length() > 0) {
                                // Request line, blank line, then the XML body, in the same form as
                                // GET_DEVICEID but writing the id instead of reading it.
                                String setXml = "PUT /Network/CloudStorage" + "\r\n\r\n" + getDeviceIdXml(dev.deviceId);
                                DevicesManage.getInstance().cmd902(dev.getDid(), setXml, "");
                            }
                        } else if (httpXml.contains("ResponseStatus")) {
                            XmlUtils.parseResponse(xml).requestURL.contains("/Network/CloudStorage");
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    String netConfig = intent.getStringExtra("result");
                    // Only a result of "ok" with a non-null network list is handled; anything else
                    // ends the chain without a message to the handler.
                    if ("ok".equals(netConfig)) {
                        List<NetworkVO> networkVOList = (List<NetworkVO>) intent.getSerializableExtra("network");
                        if (networkVOList == null) {
                            return;
                        }
                        String mac = null;
                        // Prefer the wireless card's MAC, fall back to the wired one
                        for (NetworkVO networkVO : networkVOList) {
                            if(!TYPE_WIRELESS.equals(networkVO.getType())){
                                continue;
                            }
                            mac = networkVO.getMac();
                            dev.mac = mac;
                            // Registration is sent for the first wireless entry only when its MAC
                            // is non-empty, and the break keeps it to one request from this loop.
                            if (mac != null && mac.length() != 0) {
                                getDevIdByMac(userId, dev.getDid(), mac);
                            }
                            break;
                        }
                        // A non-empty wireless MAC ends here, so at most one registration comes
                        // from the two loops together.
                        if(mac!=null && mac.length()!=0){
                            return;
                        }
                        // Reached when there is no wireless entry or its MAC was null or empty.
                        // The first wired entry is registered without checking its MAC and
                        // overwrites dev.mac.
                        for (NetworkVO networkVO : networkVOList) {
                            if(!TYPE_WIRE.equals(networkVO.getType())){
                                continue;
                            }
                            mac = networkVO.getMac();
                            dev.mac = mac;
                            getDevIdByMac(userId, dev.getDid(), mac);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Values are appended to the query string as they are. A response matching CODE_BOUGHT sets
     * isObsBuy, asks the device for its CloudStorage config and posts OBS_OPEN. Any other code
     * posts OBS_NOT_OPEN, and an I/O failure posts NET_ERROR.
     */
    private void obsGetStoreChannel(long userId, String deviceId, int channelId) {
        String url = ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/order/app/query-device-channel?userId=" + userId + "&deviceId=" + deviceId + "&channel=" + channelId;
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (ObsServerApi.CODE_BOUGHT == ObsJsonParser.parseOBSORDER(responseStr).code) {
                    isObsBuy = true;
                    // The device's reply arrives as GET_SET_CONFIG_BY_HTTP, where an empty
                    // device-side id is replaced with dev.deviceId.
                    DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVICEID, "");
                    handler.sendEmptyMessage(OBS_OPEN);
                } else {
                    handler.sendEmptyMessage(OBS_NOT_OPEN);
                }
            }
        });
    }

    /**
     * First step of quick-open. Only id and account go into the JSON body, for example
     * {"id":7,"account":"u1"}. CODE_OK and CODE_USER_EXISTS both continue the chain by asking the
     * device for its net card info. Any other code posts OTHER_ERROR.
     */
    private void erpObsAddUser(long id, String account, String school, String authorizeCode, String channel, String sn, String code) {
        // The token is logged only as a mask or null, never as its value.
        LogUtils.e("erpObsAddUser_", "token:" + (ObsOkhttpManager.token != null ? "***" : null));
        JSONObject param = new JSONObject();
        // On a fresh JSONObject accumulate acts like put; an exception is only logged and the body
        // is sent with whatever keys were added.
        try {
            param.accumulate("id", id);
            param.accumulate("account", account);
        } catch (Exception e) {
            LogUtils.e("fragCam", e.toString());
        }
        String jsonParam = param.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam);
        Request request = new Request.Builder()
                .url(ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/user/app/add-user")
                .post(requestBody)
                .build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                LogUtils.e("dev_", "erpObsAddUser:"+responseStr);
                OBS_ADDUSER obsAdduser = ObsJsonParser.parseOBSADDUSER(responseStr);
                if (ObsServerApi.CODE_OK == obsAdduser.code || ObsServerApi.CODE_USER_EXISTS == obsAdduser.code) {
                    DevicesManage.getInstance().getNetcardInfo(dev.getDid());
                } else {
                    handler.sendEmptyMessage(OTHER_ERROR);
                }
            }
        });
    }

    /**
     * Registers the device by MAC. CODE_OK with a non-empty id stores it in both deviceId and
     * dev.deviceId and posts OBS_NOT_OPEN, which turns the switch on and sets the buy text. It
     * then opens the sale list directly. startActivity is not for result, so closing that page
     * does not reach onActivityResult.
     */
    private void getDevIdByMac(long userId, String did, String mac) {
        JSONObject param = new JSONObject();
        try {
            param.accumulate("userId", userId);
            param.accumulate("did", did);
            param.accumulate("mac", mac);
        } catch (Exception e) {
        }
        String jsonParam = param.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam);
        Request request = new Request.Builder()
                .url(ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/storages/register")
                .post(requestBody)
                .build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                LogUtils.e("dev_", "getDevIdByMac:" + responseStr);
                OBS_DEVICEID obsDeviceid = ObsJsonParser.parseOBSDEVICEID(responseStr);
                if (ObsServerApi.CODE_OK == obsDeviceid.code && obsDeviceid.deviceId.length()>0) {
                    deviceId = obsDeviceid.deviceId;
                    dev.deviceId = deviceId;
                    handler.sendEmptyMessage(OBS_NOT_OPEN);
                    Intent intent = new Intent(mActivity, ObsWebViewActivity.class);
                    intent.putExtra("did", dev.getDid());
                    intent.putExtra("deviceId", dev.deviceId);
                    intent.putExtra("operateType", "1");
                    intent.putExtra("token", ObsOkhttpManager.token);
                    intent.putExtra("language", "zh");
                    intent.putExtra("url", ObsServerApi.OBS_SALE_LIST);
                    startActivity(intent);
                }else{
                    handler.sendEmptyMessage(OTHER_ERROR);
                }
            }
        });
    }

    /**
     * Codes map to messages as follows: CODE_OK gives OBS_OPEN, 1005 or 1006 give OBS_LIMIT, 1003
     * or 1009 give OBS_REBOOT, 1004 or 1002 give OBS_OTHER, and any other code gives OTHER_ERROR.
     */
    private void erpObsQuickOpen(long comboId, long userId, String did, String deviceId, int channel) {
        String url = ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/order/app/quick-open?comboId=" + comboId + "&userId=" + userId + "&did=" + did + "&deviceId=" + deviceId + "&channel=" + channel;
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                LogUtils.e("dev_", "erpObsQuickOpen:" + responseStr);
                OBS_ADDUSER obsAdduser = ObsJsonParser.parseOBSADDUSER(responseStr);
                if (ObsServerApi.CODE_OK == obsAdduser.code) {
                    handler.sendEmptyMessage(OBS_OPEN);
                } else if (1005 == obsAdduser.code || 1006 == obsAdduser.code) {
                    handler.sendEmptyMessage(OBS_LIMIT);
                } else if (1003 == obsAdduser.code || 1009 == obsAdduser.code) {
                    handler.sendEmptyMessage(OBS_REBOOT);
                } else if (1004 == obsAdduser.code || 1002 == obsAdduser.code) {
                    handler.sendEmptyMessage(OBS_OTHER);
                } else {
                    handler.sendEmptyMessage(OTHER_ERROR);
                }
            }
        });
    }

    /**
     * Positional arguments put the id in DeviceID and OBS_SERVER_IP_STORE in DomainName; for
     * example id "abc" yields <DeviceID>abc</DeviceID>.
     */
    public String getDeviceIdXml(String deviceId) {
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<CloudStorage Version=\"1.0\">\n" +
                "<DeviceID>%1$s</DeviceID>\n" +
                "<DomainName>%2$s</DomainName>\n" +
                "</CloudStorage>", deviceId, ObsServerApi.OBS_SERVER_IP_STORE);
    }

    public String getDid() {
        return did;
    }

    /**
     * Used only when position stays below 0; an unknown did leaves dev null and initData finishes
     * the activity.
     */
    public void setDid(String did) {
        this.did = did;
    }



    /**
     * Only the account is URI-encoded; did and mac are appended as they are. Any HTTP response
     * posts OBS_OPEN whatever its body, and only an I/O failure posts OBS_NOT_OPEN.
     */
    private void addMac2Erp(String userName, String did, String mac){//绑定设备mac到erp平台
        String url = Api.ERP_ROOT + "/api/mgr/userDevice/addAttr/" + "ERP_APP_ID_PLACEHOLDER" + "?account=" + Uri.encode(userName) + "&did=" + did +"&attr=mac&value=" + mac;
        Request request = new Request.Builder().url(url).get().build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(OBS_NOT_OPEN);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                handler.sendEmptyMessage(OBS_OPEN);
                LogUtils.e("dev_", "addMac2Erp:"+responseStr);
            }
        });
    }

    /**
     * Runs after the sale or order page for any request code. Once bought, it re-reads the
     * device's CloudStorage config so a missing id can be pushed. Otherwise it re-queries the
     * channel behind the dialog, removing any pending runnable first so only one 10000 ms timeout
     * is armed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(isObsBuy) {
            DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVICEID, "");
        }else{
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 10000);
            if (exitDialog != null) {
                exitDialog.show();
            }
            obsGetStoreChannel(userId, dev.deviceId, 1);
        }
    }

}
