/*
 * Shows a device's model, system version, nickname and network settings. initData takes the device
 * from FList at the index given to setPosition, registers a receiver for three reply broadcasts,
 * sends three requests through DevicesManage and shows a non-cancelable waiting dialog. As replies
 * arrive, the receiver fills the text views, and only a matching device-info reply closes the
 * dialog. If the dialog is still showing 10 seconds later, the handler shows a timeout toast and
 * finishes the activity. The mode field carries the network-card type from one reply into the
 * handling of the next, and onDestroy cancels pending messages and unregisters the receiver.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.ToastUtil;

import java.util.List;

public class DeviceInfoFragment extends BaseFragment implements View.OnClickListener  {
    private static final String RESUME_NEED_REBOOT = "need_reboot";
    private static final String RESUME_OK = "ok";
    private static final String RESUME_OTHER_ERROR = "other error";

    /**
     * These are the values that mode can hold, and they are also compared with NetworkVO.getType()
     * to pick which list entry is shown.
     */
    private static final String TYPE_WIRE = "wire";
    private static final String TYPE_WIRELESS = "wireless";
    /**
     * These are the message codes for handler: TIME_OUT closes the screen, and SET_INFO_PREPARE
     * shows the dialog again and restarts the 10-second wait.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_INFO_PREPARE = 1;

    /**
     * regFilter matches these actions. onReceive reads the result extra for every action but
     * checks it only for RET_GET_NETCFG.
     */
    private static final String RET_DEVICEINFO = "com.welteren.gcd10000.RET_DEVICEINFO";
    private static final String RET_GET_NETCFG = "com.welteren.gcd10000.RET_GET_NETCFG";
    private static final String RET_GET_NETWORK_INFO = "com.welteren.gcd10000.RET_GET_NETWORK_INFO";

    private TextView tvDevModel, tvDevVersion, tvDevIp, tvDevMac, tvName, tvType, tvMask, tvGateway, tvDNS;
    /**
     * This is the index into FList and must be set with setPosition before initData runs; if it is
     * never set it stays 0 and the first entry is used.
     */
    private int position;
    private DeviceInfo dev;

    private Activity mActivity;

    private boolean ipc = true;

    private Dialog exitDialog;
    private LinearLayout layoutIpMac;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_info, container, false);
        tvDevModel = view.findViewById(R.id.frag_dev_info_model);
        tvDevVersion = view.findViewById(R.id.frag_dev_info_version);
        tvDevIp = view.findViewById(R.id.frag_dev_info_ip);
        tvDevMac = view.findViewById(R.id.frag_dev_info_mac);
        tvName = view.findViewById(R.id.frag_dev_info_name);
        tvType = view.findViewById(R.id.frag_dev_info_type);
        tvMask = view.findViewById(R.id.frag_dev_info_mask);
        tvGateway = view.findViewById(R.id.frag_dev_info_gateway);
        tvDNS = view.findViewById(R.id.frag_dev_info_dns);
        layoutIpMac = view.findViewById(R.id.frag_info_ip_mac_layout);
        return view;
    }

    @Override
    protected void initData() {
        // mActivity must be assigned before regFilter, which registers on it. Registering before
        // the three requests go out means replies that come back quickly still reach the receiver.
        mActivity =  getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        DevicesManage.getInstance().getDeviceInfo(dev.getDid());
        DevicesManage.getInstance().getNetcardInfo(dev.getDid());
        DevicesManage.getInstance().getNetcfg(dev.getDid());
        tvName.setText(dev.getNickName());


        // The dialog is built once and reused. setCancelable(false) stops a back press from
        // closing it, so only the device-info reply or the timeout ends the wait.
        if(exitDialog == null){
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // After 10*1000 ms (10 s), a dialog that is still showing means no matching RET_DEVICEINFO
        // arrived, so TIME_OUT is sent. Replies to the other two requests do not affect this
        // check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(exitDialog.isShowing()){
                    handler.sendEmptyMessage(TIME_OUT);
                }

            }
        },10*1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RET_DEVICEINFO);
        filter.addAction(RET_GET_NETCFG);
        filter.addAction(RET_GET_NETWORK_INFO);
        mActivity.registerReceiver(receiver, filter);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * On TIME_OUT the handler toasts, dismisses the dialog and finishes the host activity.
     * SET_INFO_PREPARE repeats the show-then-check-after-10-seconds step from initData.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    mActivity.finish();
                    break;
                case SET_INFO_PREPARE:
                    exitDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(exitDialog.isShowing()){
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    },10*1000);

                    break;
            }

        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            switch (action) {
                // This branch only records the card type: "wifi" maps to TYPE_WIRELESS and any
                // other value maps to TYPE_WIRE, which the RET_GET_NETCFG branch then uses.
                case RET_GET_NETWORK_INFO:
                    String type = intent.getStringExtra("netcardType");
                    if (type.equals("wifi")) {
                        mode = TYPE_WIRELESS;
                    } else {
                        mode = TYPE_WIRE;
                    }
                    break;
                // Example: with mode = TYPE_WIRELESS and a list holding one wire entry and one
                // wireless entry, only the wireless entry's IP, MAC, mask, gateway and first DNS
                // reach the views. If several entries match, the last one's values remain. If this
                // reply comes before RET_GET_NETWORK_INFO, mode still holds its initial value,
                // which matches neither type, so the else branch shows the wire entry.
                case RET_GET_NETCFG:
                    if (RESUME_OK.equals(result)) {
                        List<NetworkVO> list = (List<NetworkVO>)intent.getSerializableExtra("network");
                        if(list == null) return;

                        for (NetworkVO networkVO : list) {
                            if (TYPE_WIRELESS.equals(mode)) {
                                if (TYPE_WIRELESS.equals(networkVO.getType())) {
                                    String ipWireLess = networkVO.getIp();
                                    String mac = networkVO.getMac();
                                    tvDevIp.setText(ipWireLess);
                                    tvDevMac.setText(mac);
                                    tvType.setText(getString(R.string.dev_info_type_wireless));
                                    tvMask.setText(networkVO.getNetmask());
                                    tvGateway.setText(networkVO.getGw());
                                    tvDNS.setText(networkVO.getDns1());
                                }
                            } else {
                                if (TYPE_WIRE.equals(networkVO.getType())) {
                                    String ipWire = networkVO.getIp();
                                    String mac = networkVO.getMac();
                                    tvDevIp.setText(ipWire);
                                    tvDevMac.setText(mac);
                                    tvType.setText(getString(R.string.dev_info_type_wire));
                                    tvMask.setText(networkVO.getNetmask());
                                    tvGateway.setText(networkVO.getGw());
                                    tvDNS.setText(networkVO.getDns1());
                                }
                            }
                        }
                    }else{
                         // Any result other than RESUME_OK hides the layout holding the address
                         // rows.
                         layoutIpMac.setVisibility(View.GONE);
                    }
                    break;
                case RET_DEVICEINFO:
                    String did = intent.getStringExtra("DID");
                    // Replies for a different DID return early, so the dialog stays up and the
                    // timeout can still fire.
                    if(dev!=null && !did.equals(dev.getDid())) return;
                    exitDialog.dismiss();

                    String sysVersion = intent.getStringExtra("version");
                    String productModel = intent.getStringExtra("model");
                     tvDevModel.setText(productModel);
                     tvDevVersion.setText(sysVersion);
                    break;
            }
        }
    };
    /**
     * This field is shared between two receiver branches: RET_GET_NETWORK_INFO writes it and
     * RET_GET_NETCFG reads it.
     */
    private String mode = "";

    public void setIpc(boolean ipc) {
        this.ipc = ipc;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all callbacks and messages stops a pending 10-second check from toasting or
        // finishing the activity after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
