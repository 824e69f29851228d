/*
 * Reads and edits a device's network IP settings through request lines sent by DevicesManage and
 * replies that come back as broadcasts. initData registers the receiver, asks for the network
 * config and shows a waiting dialog with a 10-second timeout. A successful RET_GET_NETCFG reply
 * leads to a GET of the IPAddress resource, and its HTTP-style answer is parsed into mIp and shown
 * in the form. Saving copies the form back into mIp and sends a PUT with an XML body. The
 * ResponseStatus answer to that PUT ends in a success or failure toast. setPosition must be called
 * before initData, because position picks the device from FList.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.IPADDRESS;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.util.List;

/**
 * Also serves as the host activity's save-icon listener, so that icon and the save button both end
 * up in callback.
 */
public class DeviceNetworkFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    private static final String GET_NETWORK = "GET /Network/Interfaces";
    private static final String RESULT_OK = "ok";
    /**
     * Combined with an interface number and GET_NETWORK_ID_IP to form a request line, e.g. 1 gives
     * "GET /Network/Interfaces/1/IPAddress".
     */
    private static final String GET_NETWORK_ID = "GET /Network/Interfaces/";
    /**
     * Also passed as the tag to cmd902, and matched against a ResponseStatus requestURL to
     * recognise answers about the IPAddress resource.
     */
    private static final String GET_NETWORK_ID_IP = "/IPAddress";
    private static final String RESUME_OK = "ok";
    private static final String TYPE_WIRE = "wire";
    private static final String TYPE_WIRELESS = "wireless";
    /**
     * A reply whose XML root text contains this is treated as the IPAddress data, not a status
     * answer.
     */
    private static final String GET_NETWORK_ID_IP_XML = "IPAddress";
    private static final int TIME_OUT = 0;
    /**
     * With channel 1 and PUT_NETWORK_ID_IP_XML this gives "PUT /Network/Interfaces/1/IPAddress".
     */
    private static final String PUT_NETWORK_ID = "PUT /Network/Interfaces/";
    private static final String PUT_NETWORK_ID_IP_XML = "/IPAddress";
    private EditText etIp, etMask, etGateway, etPriDNS, etSecDNS, etMac;
    private Spinner spIpType;
    private Button btnSave;
    private LinearLayout layoutManual;
    private Activity mAcitivity;
    /**
     * Index into FList, read once in initData.
     */
    private int position;
    private DeviceInfo dev;
    private Dialog exitDialog;
    /**
     * Stays null until a device reply has been parsed; callback returns at once while it is null,
     * so saving before loading sends nothing.
     */
    private IPADDRESS mIp;

    private String mode = "";
    /**
     * Interface number used in the PUT line; it stays 0 unless the netcfg reply lists a wired
     * interface, which sets it to 1.
     */
    private int channel = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_network, container, false);
        etIp = (EditText) v.findViewById(R.id.frag_dev_net_ip_et);
        etMask = (EditText) v.findViewById(R.id.frag_dev_net_mask_et);
        etGateway = (EditText) v.findViewById(R.id.frag_dev_net_gateway_et);
        etPriDNS = (EditText) v.findViewById(R.id.frag_dev_net_pridns_et);
        etSecDNS = (EditText) v.findViewById(R.id.frag_dev_net_secdns_et);
        etMac = (EditText) v.findViewById(R.id.frag_dev_net_mac_et);
        spIpType = (Spinner) v.findViewById(R.id.frag_dev_net_type_sp);
        layoutManual = (LinearLayout) v.findViewById(R.id.dev_manual_layout);
        btnSave = (Button) v.findViewById(R.id.frag_net_save);
        btnSave.setOnClickListener(this);
        spIpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // Item 0 disables the address fields and any other item enables them; getDatas
                // maps item 1 to DHCP_Enable "false" and every other item to "true".
                if (arg2 == 0) {
                    etIp.setEnabled(false);
                    etMask.setEnabled(false);
                    etGateway.setEnabled(false);
                } else {
                    etIp.setEnabled(true);
                    etMask.setEnabled(true);
                    etGateway.setEnabled(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        return v;
    }

    @Override
    protected void initData() {
        this.mAcitivity = getActivity();
        dev = FList.getInstance().get(position);


        // The receiver is registered before getNetcfg is issued, so the asynchronous reply can be
        // received.
        regFilter();
        DevicesManage.getInstance().getNetcfg(dev.getDid());
        // Created once and reused by callback for the save round trip.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // After 10 seconds dialogRun checks whether the dialog is still up and, if so, raises the
        // timeout toast.
        handler.postDelayed(dialogRun, 10000);

        spIpType.setAdapter(new ArrayAdapter(getActivity(),
                R.layout.simple_spinner_item, getResources().getStringArray(
                R.array.dev_net)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_net_save:
                callback();
                break;
            default:
                break;
        }

    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        this.mAcitivity.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the RET_GET_NETCFG branch reads this.
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    // Broadcasts for other devices are dropped here, which leaves the dialog and
                    // its timeout running.
                    if (did == null || !did.equals(dev.getDid())) {
                        return;
                    }

                    // 获取的返回信息中http是null或者不是标准的http头(设备不支持)
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    // If no XML root can be found, the reply is ignored and only the timeout will
                    // dismiss the dialog.
                    String responseXML = HttpUtils.getResponseXML(http);
                    String xmlRoot = HttpUtils.getHttpXmlInfo(responseXML);
                    if (xmlRoot == null) {
                        return;
                    }
                    // The root text decides the branch: IPAddress data fills the form,
                    // ResponseStatus reports the outcome of a save, and anything else is ignored.
                    if (xmlRoot.contains(GET_NETWORK_ID_IP_XML)) {
                        exitDialog.dismiss();
                        mIp = XmlUtils.parseIPAddress(responseXML);
                        if (mIp != null) {
                            initViews();
                        } else {
                            ToastUtil.showToast(
                                    mActivity,
                                    getString(R.string.param_error));
                            mAcitivity.finish();
                        }
                    } else if (xmlRoot.contains("ResponseStatus")) {
                        exitDialog.dismiss();
                        RESPONSESTATUS response = XmlUtils.parseResponse(responseXML);
                        // Only statuses for an IPAddress request produce a toast; statusCode "0"
                        // counts as success and any other code as failure.
                        if (response.requestURL.contains(GET_NETWORK_ID_IP)) {
                            exitDialog.dismiss();
                            if ("0".equals(response.statusCode)) {
                                ToastUtil.showToast(
                                        mActivity,
                                        getString(R.string.modify_suc));
                            } else {
                                ToastUtil.showToast(
                                        mActivity,
                                        getString(R.string.modify_fail));
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if (RESULT_OK.equals(result)) {
                        List<NetworkVO> networkList = (List<NetworkVO>) intent
                                .getSerializableExtra("network");
                        if (networkList == null) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity,
                                    getString(R.string.param_error));
                            mAcitivity.finish();
                            return;
                        }
                        // Each entry of type "wire" sends a GET for interface 1 and sets channel
                        // to 1. Wireless entries are skipped, so a list with no wired entry sends
                        // nothing and the dialog waits for the timeout.
                        for (NetworkVO networkVO : networkList) {
                            if (TYPE_WIRE.equals(networkVO.getType())) {
                                DevicesManage.getInstance().cmd902(dev.getDid(), GET_NETWORK_ID + 1 + GET_NETWORK_ID_IP, GET_NETWORK_ID_IP);
                                channel = 1;
                            }
                        }

                    } else {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity,
                                getString(R.string.param_error));
                        mAcitivity.finish();
                    }
                    break;
            }
        }
    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity,
                            getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    break;
            }

        }
    };

    /**
     * The isShowing check means a reply that already dismissed the dialog also suppresses the
     * timeout toast.
     */
    private Runnable dialogRun = new Runnable() {
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeout work is cleared so it cannot touch the dialog or resources after the
        // fragment is gone.
        handler.removeCallbacks(dialogRun);
        handler.removeMessages(TIME_OUT);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private void initViews() {
        // Only the exact text "false" switches the spinner to item 1; any other value keeps the
        // adapter's initial selection.
        if ("false".equals(mIp.DHCP_Enable)) {
            spIpType.setSelection(1);
        }
        etIp.setText(mIp.ipAddress);
        etMask.setText(mIp.SubnetMask);
        etGateway.setText(mIp.Gateway);
        etPriDNS.setText(mIp.DNS_PrimaryDNS);
        etSecDNS.setText(mIp.DNS_SecondaryDNS);
        etMac.setText(mIp.MacAddress);
        // The MAC is shown read-only, yet getDatas still copies it back into mIp.
        etMac.setEnabled(false);
    }

    /**
     * Overwrites mIp in place. ipVersion, IPAdaptive, DHCP_Status and DNS_Enable have no form
     * field, so they keep the values from the device reply and are echoed back unchanged.
     */
    private void getDatas() {

        if (spIpType.getSelectedItemPosition() == 1) {
            mIp.DHCP_Enable = "false";
        } else {
            mIp.DHCP_Enable = "true";
        }
        mIp.ipAddress = etIp.getText().toString().trim();
        mIp.SubnetMask = etMask.getText().toString().trim();
        mIp.Gateway = etGateway.getText().toString().trim();
        mIp.DNS_PrimaryDNS = etPriDNS.getText().toString().trim();
        mIp.DNS_SecondaryDNS = etSecDNS.getText().toString().trim();
        mIp.MacAddress = etMac.getText().toString().trim();

    }

    @Override
    public void callback() {
        if (mIp == null) {
            return;
        }
        getDatas();
        String xml = requestXmlString();
        // The request line, a blank line made by the two CRLFs, then the XML body, in the shape of
        // an HTTP message; with channel 1 it begins "PUT /Network/Interfaces/1/IPAddress".
        String cmd = PUT_NETWORK_ID + channel + PUT_NETWORK_ID_IP_XML + "\r\n\r\n" + xml;
        Log.e("put", cmd);
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_NETWORK_ID);
        // Any earlier pending timeout is removed before a new one is posted, so the 10 seconds
        // count from this save.
        handler.removeCallbacks(dialogRun);
        exitDialog.show();
        handler.postDelayed(dialogRun, 10000);

    }

    /**
     * The eleven positional placeholders take the arguments in order, e.g. %7$s is DHCP_Enable and
     * %10$s is DNS_PrimaryDNS; a null field is written as the text "null".
     */
    private String requestXmlString() {
        String format = "<IPAddress Version=\"1.0\">\n" +
                "<ipVersion>%1$s</ipVersion>\n" +
                "<ipAddress>%2$s</ipAddress>\n" +
                "<SubnetMask>%3$s</SubnetMask>\n" +
                "<Gateway>%4$s</Gateway>\n" +
                "<MacAddress>%5$s</MacAddress>\n" +
                "<IPAdaptive>%6$s</IPAdaptive>\n" +
                "<DHCP Version=\"1.0\">\n" +
                "<Enable>%7$s</Enable>\n" +
                "<Status>%8$s</Status>\n" +
                "</DHCP>\n" +
                "<DNS Version=\"1.0\">\n" +
                "<Enable>%9$s</Enable>\n" +
                "<PrimaryDNS>%10$s</PrimaryDNS>\n" +
                "<SecondaryDNS>%11$s</SecondaryDNS>\n" +
                "</DNS>\n" +
                "</IPAddress>";
        return String.format(format, mIp.ipVersion, mIp.ipAddress, mIp.SubnetMask,
                mIp.Gateway, mIp.MacAddress, mIp.IPAdaptive, mIp.DHCP_Enable,
                mIp.DHCP_Status, mIp.DNS_Enable, mIp.DNS_PrimaryDNS, mIp.DNS_SecondaryDNS);
    }
}
