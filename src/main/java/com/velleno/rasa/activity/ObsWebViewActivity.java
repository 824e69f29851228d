/*
 * Shows a cloud-storage web page for one device inside a WebView, after making sure the device has
 * a server-side deviceId and has been sent it by a device command. setUpView picks a first step
 * from the device state and starts a 30-second timeout. Server answers arrive as obsHandler
 * message codes and device replies arrive as broadcasts in receiver; both lead to showObsWeb,
 * which cancels the timeout and loads the page. The page calls back through NativeInterface to
 * pass a token, open other screens or read account and time-zone data. canFinishByBackClick
 * decides whether the back key closes the screen or is passed to the page.
 */
package com.velleno.rasa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.NetConnUtil;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.util.Calendar;
import java.util.List;
import com.welteren.gcd10000.global.Constants;

public class ObsWebViewActivity extends BaseActivity {
    private WebView webView;
    private EditText tvUrl;
    private TextView tvTips;
    /**
     * Device id taken from the launching intent; when it is empty, setUpView finishes the activity
     * before any request is sent.
     */
    private String did = "";
    private String userName;
    private long userId;
    private SharedPreferences session;
    private DeviceInfo dev = null;

    /**
     * Gathers every URL seen by shouldOverrideUrlLoading, one per line, for display in tvUrl; it
     * is never cleared.
     */
    private StringBuilder urlSb = new StringBuilder();
    /**
     * Becomes true after a load error or when there is no network, so the back key closes the
     * screen instead of calling the page's onClickLeft script.
     */
    private boolean canFinishByBackClick = false;
    /**
     * Both hosts are volatile because the UI thread writes them (showObsWeb, onPageStarted) and
     * JavaScript bridge methods read them on a WebView background thread.
     */
    private volatile String obsHost;
    private volatile String pageHost;

    /**
     * Compares the host of the page now loading with the host of the last URL passed to
     * showObsWeb, ignoring case; it is false when either host is null, and it gates the bridge
     * methods that return credentials.
     */
    private boolean isObsPage() {
        String host = pageHost;
        return host != null && host.equalsIgnoreCase(obsHost);
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_obs_webview);
    }

    @Override
    public void setUpView() {
        webView = (WebView) this.findViewById(R.id.obs_wv);
        tvUrl = (EditText) this.findViewById(R.id.web_url_tv);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        // The receiver is registered before the did check, so onDestroy can unregister it even
        // when the activity finishes early.
        regFilter();
        initWeb();
        did = getIntent().getStringExtra("did");
        if(TextUtils.isEmpty(did)) {
            LogUtils.e("Tag", did);
            finish();
            return;
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
        userName = session.getString("username", "");
        // The user id is stored under the key username + "_userId"; with the default -1, no
        // request and no timeout are started.
        userId = session.getLong(userName + "_userId", -1);
        dev = FList.getInstance().getDeviceInfoById(did);
        // Three starting points: no deviceId means ask the server by did with an empty MAC; a
        // known deviceId not yet pushed to an online device means send it over the device command;
        // any other case asks for the store channel. Each path shows the tips view and queues
        // message 0 after 30000 ms, which ends the activity unless showObsWeb clears it first.
        if(userId > -1) {
            if (TextUtils.isEmpty(dev.deviceId)) {
                showOpenDialog();
                obsHandler.sendEmptyMessageDelayed(0, 30000);
                ObsServerApi.getDevIdByMac(userId, dev.getDid(), "",obsHandler);
                LogUtils.e("Tag", "ObsServerApi.getDevIdByMac");
            } else if (TextUtils.isEmpty(dev.xmlDeviceId) && dev.getStatus() == Constants.DeviceState.ONLINE) {
                showOpenDialog();
                obsHandler.sendEmptyMessageDelayed(0, 30000);
                // The command text is a request line, a blank line, then an XML body built from
                // deviceId; the device's answer arrives as a GET_SET_CONFIG_BY_HTTP broadcast.
                String cmd = "PUT /Network/CloudStorage" + "\r\n\r\n" + XmlUtils.getDeviceIdXml(dev.deviceId);
                DevicesManage.getInstance().cmd902(did, cmd, "");
                LogUtils.e("Tag", cmd);
            } else {
                showOpenDialog();
                obsHandler.sendEmptyMessageDelayed(0, 30000);
                ObsServerApi.obsGetStoreChannel(did, userId, dev.deviceId, 1,obsHandler);
                LogUtils.e("Tag", "ObsServerApi.obsGetStoreChannel");
            }
        }
    }

    @Override
    public void setUpListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Listens for the device's HTTP-style command reply, its network card info and its network
     * config, all handled in receiver.
     */
    private void regFilter() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mFilter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        mFilter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");

        this.registerReceiver(receiver, mFilter);
    }


    /**
     * Hides the WebView and shows the waiting tips while a request is in flight; dismissOpenDialog
     * reverses this.
     */
    private void showOpenDialog(){
        webView.setVisibility(View.GONE);
        tvTips.setVisibility(View.VISIBLE);
    }

    private void dismissOpenDialog(){
        webView.setVisibility(View.VISIBLE);
        tvTips.setVisibility(View.GONE);
    }

    private void initWeb() {
        WebSettings webSettings=webView.getSettings();
        // JavaScript and DOM storage are needed by the page, and the bridge below only works with
        // JavaScript on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Wide viewport with overview mode fits the page to the screen width, and zoom works by
        // pinch without on-screen buttons.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        WebView obwWebView = webView;
        obwWebView.getSettings().setJavaScriptEnabled(true);
        // The page reaches NativeInterface methods through the global name AndroidNative.
        obwWebView.addJavascriptInterface(new NativeInterface(this), "AndroidNative");
        obwWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                urlSb.append(url + "\n");
                LogUtils.e("webview_", "url:" + url);
                tvUrl.setText(urlSb.toString());

                try {
                    if (url.startsWith("weixin://")) {
                        LogUtils.e("obs_", "url:" + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                } catch (Exception e) {
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recording the host at each page start keeps isObsPage in step with the page now
                // loading, redirects included.
                pageHost = url == null ? null : Uri.parse(url).getHost();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Any reported error, for the main page or a resource inside it, makes the back
                // key close the screen directly.
                canFinishByBackClick = true;
            }
        });
    }

    /**
     * Methods callable from page JavaScript. They run on a WebView background thread, so code that
     * touches views must be posted to the UI thread, as jumpWx does.
     */
    public class NativeInterface {
        private Context mContext;

        public NativeInterface(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * A non-empty token from the page replaces the shared static token; an empty one is
         * replaced by a new login token built from the stored serial, user name and password. The
         * screen then closes.
         */
        @JavascriptInterface
        public void goback(String token) {
            if(token != null && token.length() != 0) {
                ObsOkhttpManager.token = token;
            } else {
                ObsOkhttpManager.token = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);
            }
            finish();
        }

        /**
         * Same token handling as goback, then opens device configuration tagged tag_obs_record for
         * this device when did is set, and closes this screen.
         */
        @JavascriptInterface
        public void jumpconfiguration(String token) {
            if(token != null && token.length() != 0) {
                ObsOkhttpManager.token = token;
            } else {
                ObsOkhttpManager.token = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);
            }
            if (did != null && did.length() != 0) {
                Intent intent = new Intent(ObsWebViewActivity.this, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_obs_record");
                intent.putExtra("did", did);
                startActivity(intent);
            }
            finish();
        }

        /**
         * An empty token is only logged and the previous shared token stays; the device then opens
         * in live view (isPlayBack false).
         */
        @JavascriptInterface
        public void jumpvideo(String token) {
            if(token != null && token.length() != 0) {
                ObsOkhttpManager.token = token;
            } else {
                LogUtils.e("webview_", "token null");
            }

            Intent intent = new Intent(mContext, LiveOrBackActivity.class);
            intent.putExtra("did", did);
            intent.putExtra("isPlayBack", false);
            startActivity(intent);
            finish();
        }

        /**
         * loadUrl must run on the UI thread, so the call is posted there instead of being made on
         * the bridge thread.
         */
        @JavascriptInterface
        public void jumpWx(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

        /**
         * Shows the page's message as a toast and hands back a fixed reply string.
         */
        @JavascriptInterface
        public String jumpvideo2(String msg) {
            ToastUtil.showToast(mContext, msg);
            return "Android data";
        }

        @JavascriptInterface
        public void debugtoken(String token) {
        }

        /**
         * Raw offset in milliseconds, without daylight saving, with "+" added when zero or
         * positive: UTC+8 gives 28800000, returned as "+28800000", while UTC-5 gives "-18000000".
         */
        @JavascriptInterface
        public String apptimezone() {
            int tzRaw = Calendar.getInstance().getTimeZone().getRawOffset();
            String timezone = "" + tzRaw;
            if(tzRaw >= 0) {
                timezone = "+"+tzRaw;
            }
            LogUtils.e("js_", "tzRaw:" + timezone);

            return timezone;
        }

        /**
         * Pages whose host differs from the one loaded by showObsWeb get an empty string;
         * otherwise a new login token is built from the stored credentials.
         */
        @JavascriptInterface
        public String apperrortoken() {
            if (!isObsPage()) {
                return "";
            }
            String errorToken = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);

            LogUtils.e("js_", "apperrortoken");

            return errorToken;
        }

        /**
         * Returns "true" or "false" as text, since the bridge passes strings to the page.
         */
        @JavascriptInterface
        public String ishaveWechat() {
            boolean isHaveWechat = ObsServerApi.isWeixinAvilible(ObsWebViewActivity.this);

            return isHaveWechat + "";
        }

        /**
         * Empty for pages off the expected host. For a third-party login with a non-empty
         * "account" entry that value is returned; otherwise the stored "username".
         */
        @JavascriptInterface
        public String appaccount() {
            if (!isObsPage()) {
                return "";
            }
            SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(mContext);
            String account = session.getString("username", "");
            String uid = session.getString("account", "");
            boolean isthirdlogin = session.getBoolean("thirdLogin", false);
            if(isthirdlogin && uid.length()>0) {
                return uid;
            } else {
                return account;
            }
        }
    }

    /**
     * Clearing all handler messages cancels the pending 30-second timeout, and obsHost is stored
     * before loading so isObsPage can match the page. The query is plain concatenation with no
     * encoding; operateType "1" yields ?did=D&deviceId=X&operateType=1&token=T&language=L, while a
     * null or empty operateType leaves that pair out.
     */
    private void showObsWeb(String obsUrl, String operateType, String deviceId, String language) {
        String weburl ="";
        obsHandler.removeCallbacksAndMessages(null);
        obsHost = obsUrl == null ? null : Uri.parse(obsUrl).getHost();
        if(null != operateType && operateType.length() > 0) {
            weburl = obsUrl + "?did=" + did + "&deviceId=" + deviceId + "&operateType=" + operateType + "&token="+ ObsOkhttpManager.token + "&language="+language;

        } else {
            weburl = obsUrl + "?did=" + did + "&deviceId=" + deviceId + "&token="+ ObsOkhttpManager.token + "&language="+language;

        }

        // A checkConn result of 0 is treated as no connection: a blank page is loaded and the back
        // key is set to close the screen.
        if(NetConnUtil.checkConn(this) == 0) {
            ToastUtil.showToast(this, getString(R.string.check_network));
            webView.loadUrl("about:blank");
            canFinishByBackClick = true;
        } else {
            webView.loadUrl(weburl);
        }
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        //手机键盘对应的keyCode为4
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // When the page may be broken the screen closes; otherwise the page's onClickLeft
            // function decides what back means, for example by calling goback.
            if(canFinishByBackClick){
                finish();
            }else {
                // evaluateJavascript exists from KitKat on; older versions run the same function
                // through a javascript: URL.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:onClickLeft()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogUtils.e("js_callb", "value:"+value);
                        }
                    });
                } else {
                    webView.loadUrl("javascript:onClickLeft()");
                }
            }
            // Returning true consumes every back press, so the WebView's own history is never
            // walked.
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }



    private BroadcastReceiver receiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context mContext, Intent intent) {
            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            String httpHeaderType;
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    httpHeaderType = intent.getStringExtra("http");
                    String deviceId2 = intent.getStringExtra("deviceId");
                    // Replies for other devices are ignored by comparing the broadcast's deviceId
                    // extra with this device's did.
                    if(TextUtils.isEmpty(deviceId2) || dev == null || !deviceId2.equals(dev.getDid())) {
                        return;
                    } else {
                        LogUtils.e("dev_", httpHeaderType);
                        // A reply that fails the header check means the device does not support
                        // the command, so the screen closes with a message.
                        if(!HttpUtils.checkInvalid(httpHeaderType)) {
                            dismissOpenDialog();
                            ToastUtil.showToast(ObsWebViewActivity.this, getString(R.string.mirror_toast_unsupport));
                            ObsWebViewActivity.this.finish();
                            return;
                        }

                        String xmlStr = HttpUtils.getResponseXML(httpHeaderType);
                        String tmp = HttpUtils.getHttpXmlInfo(xmlStr);
                        if (tmp == null) {
                            return;
                        }
                        // Only ResponseStatus replies to /Network/CloudStorage matter. Status "0"
                        // marks the id as pushed by copying deviceId into xmlDeviceId, so later
                        // checks skip the push, and opens the list page with operateType "1"; any
                        // other status closes the screen.
                        if (tmp.contains("ResponseStatus")) {
                            RESPONSESTATUS res = XmlUtils.parseResponse(xmlStr);
                            if (res.requestURL.endsWith("/Network/CloudStorage")) {
                                dismissOpenDialog();
                                if ("0".equals(res.statusCode)) {
                                    dev.xmlDeviceId = dev.deviceId;
                                    showObsWeb(ObsServerApi.OBS_SALE_LIST, "1", dev.deviceId, LanguageTypeUtils.getObsLanguage(ObsWebViewActivity.this));
                                } else {
                                    dismissOpenDialog();
                                    ToastUtil.showToast(ObsWebViewActivity.this, getString(R.string.channel_status_unsupport));
                                    ObsWebViewActivity.this.finish();
                                }
                            }
                        }
                    }
                    break;

                // Answer to the net-card query sent for message 613; the next step asks the device
                // for its network config.
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    LogUtils.e("TAG", "RET_GET_NETCARD_INFO");
                    intent.getStringExtra("netcardType");
                    DevicesManage.getInstance().getNetcfg(dev.getDid());
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    LogUtils.e("TAG", "RET_GET_NETCFG");
                    if("ok".equals(result)) {
                        List<NetworkVO> ret = (List<NetworkVO>) intent.getSerializableExtra("network");
                        if(ret == null) {
                            return;
                        }
                        String wifiMac = null;
                        // The first wireless MAC is preferred and the first wired one is used only
                        // when no wireless MAC was found; the chosen MAC goes into dev.mac and to
                        // the server, whose answer comes back to obsHandler. With neither, nothing
                        // is sent and only the timeout ends the wait.
                        for(NetworkVO vo:ret) {
                            if("wireless".equals(vo.getType())) {
                                wifiMac = vo.getMac();
                                dev.mac = wifiMac;
                                ObsServerApi.getDevIdByMacForJson(userId, dev.getDid(), wifiMac, obsHandler);
                                break;
                            }
                        }
                        if(wifiMac == null || wifiMac.length() == 0) {
                            for(NetworkVO vo:ret) {
                                if("wire".equals(vo.getType())) {
                                    wifiMac = vo.getMac();
                                    dev.mac = wifiMac;
                                    ObsServerApi.getDevIdByMacForJson(userId, dev.getDid(), wifiMac, obsHandler);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }

        }

    };

    /**
     * Created on the main thread, so both server callbacks and the delayed timeout run there and
     * may change views directly.
     */
    private Handler obsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            LogUtils.e("TAG", "MSG" + msg.what);
            switch (msg.what) {
                // Timeout queued by setUpView; it only fires if showObsWeb has not cleared the
                // queue within 30 seconds.
                case 0:
                    dismissOpenDialog();
                    ToastUtil.showToast(ObsWebViewActivity.this, getString(R.string.request_timeout));
                    ObsWebViewActivity.this.finish();
                    break;
                case 601:
                    dismissOpenDialog();
                    ToastUtil.showToast(ObsWebViewActivity.this, getString(R.string.server_data_exception));
                    ObsWebViewActivity.this.finish();
                    break;
                // When the pushed id already equals deviceId, ignoring case, the store channel is
                // requested, but only if the bundle's did is this device. Otherwise the id is
                // pushed to an online device; an offline one gets no request and the timeout
                // closes the screen.
                case 602:
                    if(!TextUtils.isEmpty(dev.xmlDeviceId)  && !TextUtils.isEmpty(dev.deviceId)
                            && dev.xmlDeviceId.equalsIgnoreCase(dev.deviceId)
                            ){
                        if(bundle != null) {
                            String recvDid = bundle.getString("did");
                            String deviceId = bundle.getString("deviceId");
                            if(dev.getDid().equalsIgnoreCase(recvDid)) {
                                ObsServerApi.obsGetStoreChannel(recvDid, userId, deviceId, 1,obsHandler);
                            }
                        }
                    } else {
                        if(dev.getStatus() == Constants.DeviceState.ONLINE) {
                            String cmd = "PUT /Network/CloudStorage" + "\r\n\r\n" + XmlUtils.getDeviceIdXml(dev.deviceId);
                            DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");
                        }
                    }
                    break;
                // With no deviceId the user is added on the server; with a deviceId not yet pushed
                // to an online device, the push command is sent.
                case 603:
                    if(dev.deviceId == null || dev.deviceId.length() == 0) {
                        ObsServerApi.erpObsAddUser(dev.getDid(), userId, userName, obsHandler);
                    } else if((dev.xmlDeviceId == null || dev.xmlDeviceId.length() == 0) && dev.getStatus() == Constants.DeviceState.ONLINE) {
                        String cmd = "PUT /Network/CloudStorage" + "\r\n\r\n" + XmlUtils.getDeviceIdXml(dev.deviceId);
                        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");
                    }
                    break;
                // 604 opens the order page with no operateType, and 605 opens the list page with
                // operateType "1".
                case 604:
                    dismissOpenDialog();
                    showObsWeb(ObsServerApi.OBS_SALE_ORDER, null, dev.deviceId, LanguageTypeUtils.getObsLanguage(ObsWebViewActivity.this));
                    break;
                case 605:
                    dismissOpenDialog();
                    showObsWeb(ObsServerApi.OBS_SALE_LIST, "1", dev.deviceId, LanguageTypeUtils.getObsLanguage(ObsWebViewActivity.this));
                    break;
                case 613:
                    // online devices report their MAC first; otherwise query by did alone
                    if(dev.getStatus() == Constants.DeviceState.ONLINE) {
                        DevicesManage.getInstance().getNetcardInfo(dev.getDid());
                    } else {
                        ObsServerApi.getDevIdByMac(userId, did, "", obsHandler);
                    }
                    break;
                // Failure to open the service shows a message and closes the screen.
                case 614:
                    dismissOpenDialog();
                    ToastUtil.showToast(ObsWebViewActivity.this, getString(R.string.obs_open_fail));
                    ObsWebViewActivity.this.finish();
                    break;
            }

        }
    };

}
