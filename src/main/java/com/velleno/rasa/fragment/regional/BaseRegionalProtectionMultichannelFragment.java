/*
 * Hosts the regional protection settings for one device and channel, swapping in a child fragment
 * that matches the capabilities the device reports. initData picks the device from FList at the
 * intent's "position" extra and registers a receiver on the activity; unRegReceiver removes it
 * from that same activity. Choosing a channel requests capabilities through CmdSystem. A config
 * broadcast for this device is parsed into the inherited cap field, and handleCap then replaces
 * the child. A separate broadcast lets other code close the loading dialog.
 */
package com.velleno.rasa.fragment.regional;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.cmd.CmdSystem;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.XmlUtils;

public class BaseRegionalProtectionMultichannelFragment extends RegionalProtectionFragment {

    /**
     * Broadcast action whose only effect here is hiding this fragment's loading dialog.
     */
    public static final String ACTION_DISMISS_BASE_LOADING_DIALOG = "dismiss_loading_dialog";

    private ImageView mDefaultImage;

    RegionalProtectionMultichannelFragment mRegionalProtectionMotionFragment;
    RegionalProtectionMultichannelFragment mRegionalProtectionPeopleFragment;
    RegionalProtectionMultichannelFragment mRegionalProtectionMultichannelFragment;

    private BroadcastReceiver capReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_DISMISS_BASE_LOADING_DIALOG:
                    dismissDialog();
                    break;

                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String result = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies addressed to any other device id are ignored.
                    if(!TextUtils.equals(deviceId,mDeviceInfo.getDid())){
                        return;
                    }
                    // An invalid reply shows a subscription error and closes the whole activity,
                    // not just this fragment.
                    if (!HttpUtils.checkInvalid(result)) {
                        showToast(R.string.push_sub_error);
                        mActivity.finish();
                        return;
                    }
                    String responseXml = HttpUtils.getResponseXML(result);
                    String response = HttpUtils.getHttpXmlInfo(responseXml);
                    if (response == null) {
                        return;
                    }
                    // Only replies whose body contains "Device" are parsed as capabilities; all
                    // others are dropped.
                    if (response.contains("Device")) {
                        LogUtils.e("rzk", "BaseRegionalProtectionMultichannelFragment responseXml: " + responseXml);

                        BaseRegionalProtectionMultichannelFragment.this.cap = XmlUtils.parseCAP(responseXml);
                        handleCap();
                    }
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_regional_protection_multichannel, viewGroup, false);
        mDefaultImage = (ImageView) view.findViewById(R.id.default_image);
        return view;
    }

    @Override
    protected void initData() {
        // Index 0 is used when the intent has no "position" extra.
        int deviceIndex = getActivity().getIntent().getIntExtra("position", 0);
        mDeviceInfo = FList.getInstance().get(deviceIndex);
        regReceiver();
    }

    @Override
    protected void regReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        intentFilter.addAction(ACTION_DISMISS_BASE_LOADING_DIALOG);
        getActivity().registerReceiver(capReceiver, intentFilter);
    }

    @Override
    protected void unRegReceiver() {
        if (capReceiver != null) {
            getActivity().unregisterReceiver(capReceiver);
        }
    }

    /**
     * Chooses the child by priority: polygon regions first, then people detection, otherwise
     * motion. Earlier children are removed in the same transaction, so after commit only the new
     * one is attached, built for the current channel. A null cap leaves the default image and the
     * old child in place.
     */
    @Override
    protected void handleCap() {
        if (cap == null) {
            return;
        }
        mDefaultImage.setVisibility(View.GONE);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        removeAllFragments(ft);

        LogUtils.e("rzk", "cap.PolygonRegion: " + cap.PolygonRegion + ", cap.PeopleDetect: " + cap.PeopleDetect);

        if (cap.PolygonRegion) {
            mRegionalProtectionMultichannelFragment = RegionalProtectionMultichannelFragment.newInstance(cap, mCurChannel);
            ft.add(R.id.base_regional_protection_multichannel_layout, mRegionalProtectionMultichannelFragment);
            ft.commit();
        } else if (cap.PeopleDetect) {
            mRegionalProtectionPeopleFragment = RegionalProtectionPeopleFragment.newInstance(cap, mCurChannel);
            ft.add(R.id.base_regional_protection_multichannel_layout, mRegionalProtectionPeopleFragment);
            ft.commit();
        } else {
            mRegionalProtectionMotionFragment = RegionalProtectionMotionFragment.newInstance(cap, mCurChannel);
            ft.add(R.id.base_regional_protection_multichannel_layout, mRegionalProtectionMotionFragment);
            ft.commit();
        }
    }

    private void removeAllFragments(FragmentTransaction ft) {
        if (mRegionalProtectionMultichannelFragment != null) {
            ft.remove(mRegionalProtectionMultichannelFragment);
        }
        if (mRegionalProtectionPeopleFragment != null) {
            ft.remove(mRegionalProtectionPeopleFragment);
        }
        if (mRegionalProtectionMotionFragment != null) {
            ft.remove(mRegionalProtectionMotionFragment);
        }
    }

    /**
     * The clicked position is 0-based while device channels are 1-based, so clicking 0 requests
     * channel 1. The loading dialog is shown on every click, but a request is sent only when the
     * channel actually changes.
     */
    public void onChannelClicked(int channel) {
        showDialog(true);
        int nextChannel = channel + 1;
        if (mCurChannel != nextChannel) {
            mCurChannel = nextChannel;
            getDeviceCap();
        }
    }

    @Override
    protected void getDeviceCap() {
        // Requests the "Device" capability set for this device's current channel.
        CmdSystem.getDeviceCap(mDeviceInfo.getDid(), mCurChannel, "Device");
    }
}
