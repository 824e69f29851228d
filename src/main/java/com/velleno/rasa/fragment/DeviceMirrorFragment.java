/*
 * Shows a live video preview of one device next to three switches that pick a single image mirror
 * mode, and keeps those switches in step with the device through broadcasts. initData looks up the
 * device in FList by position, registers the receiver, asks the device for its current mode, and
 * blocks the screen with a non-cancelable dialog until the reply arrives or a 10-second timeout
 * fires. The reply checks the matching switch, and only after that are switch changes acted on.
 * Each change clears the other two switches, sends the new mode and reopens the dialog with a
 * fresh timeout. A failed, unsupported or timed-out request shows a toast and finishes the host
 * activity.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备详情>图像>镜像设置界面
 */
public class DeviceMirrorFragment extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener {
    private Activity mAcitivity; // 上下文
    private Switch sbUpDown; // 上下翻转开关
    private Switch sbLeftRight; // 左右翻转开关
    private Switch sbCenter;//中心点翻转
    private Monitor mMonitor; // 显示器
    private boolean isSet = false;
    /**
     * True while onCheckedChanged is updating the other switches.
     */
    private boolean isUpdating = false;
    /**
     * Stays true until the first successful mode reply, so onCheckedChanged ignores the switch
     * changes made while the device's current state is being applied.
     */
    private boolean isFirst = true;
    /**
     * Shown during every request to the device. Because it cannot be cancelled, the user cannot
     * interact until a reply arrives or the timeout dismisses it.
     */
    private Dialog exitDialog; // 取数据对话框
    private SharedPreferences session;
    private DeviceInfo dev;
    private int position;
    /**
     * Mode strings are compared against the "mode" extra of the reply broadcasts and are sent
     * unchanged to setMirrorMode.
     */
    private static final String MODE_CENTER = "center";
    private static final String MODE_LEFT_RIGHT = "left-right";
    private static final String RESULT_OK = "ok";
    private static final String RESULT_OTHER_ERROR = "other error";
    private static final String RESULT_UNSUPPORT = "unsupport";
    private static final int SET_MIRROR_PREPARE = 1;
    private static final int TIME_OUT = 0;
    private static final String MODE_DISABLE = "disable";
    private static final String MODE_UP_DOWN = "up-down";
    private LinearLayout ll_shaking_head;
    private TextView tv_center;
    /**
     * Compared case-insensitively with "true" in initData, so it must be set through
     * setShakingHead before initData runs. The empty default leaves the shaking-head row visible.
     */
    private String isShakingHead = "";

    /**
     * Only looks up the views here. Listeners and data are attached later in initData.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_mirror, container, false);

        sbUpDown = (Switch) view
                .findViewById(R.id.frag_dev_mirror_up_down);
        sbLeftRight = (Switch) view
                .findViewById(R.id.frag_dev_mirror_left_right);
        sbCenter = (Switch) view.findViewById(R.id.frag_dev_mirror_center);
        mMonitor = (Monitor) view
                .findViewById(R.id.frag_dev_mirror_monitor);
        ll_shaking_head = view.findViewById(R.id.ll_shaking_head);
        tv_center = view.findViewById(R.id.tv_center);
        return view;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        sbUpDown.setOnCheckedChangeListener(this);
        sbLeftRight.setOnCheckedChangeListener(this);
        sbCenter.setOnCheckedChangeListener(this);
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        session.edit().putBoolean("set_reconn", true).commit();
        // position must be set through setPosition before initData, because it selects the device
        // whose DID is used by every request on this screen.
        dev = FList.getInstance().get(position);
        // The receiver is registered before the request goes out so that the reply broadcast is
        // not missed.
        regFilter();

        // 取图像的镜像状态
        DevicesManage.getInstance().getMirrorMode(dev.getDid(), "0");

        // The dialog is created only once and reused, both for the initial query and for every
        // later set request.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();

        // If the dialog is still showing after 10000 ms, no reply has dismissed it, so a TIME_OUT
        // message is sent and the handler closes the screen.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (exitDialog.isShowing())
                    handler.sendEmptyMessage(TIME_OUT);
            }
        }, 10000);


        mMonitor.setDID(dev.getDid());
        DeviceMirrorFragment.this.startPlay(mMonitor);

        // When the flag is "true", the shaking-head row is hidden and the center label is
        // relabelled with the rotate-image string.
        if ("true".equalsIgnoreCase(isShakingHead)) {
            ll_shaking_head.setVisibility(View.GONE);
            tv_center.setText(getResources().getString(R.string.rotate_image));
        }
    }

    /**
     * The three switches act as an exclusive choice. Turning one on clears the other two and sends
     * that switch's mode. Turning the touched switch off sends "disable".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isFirst blocks changes made while the initial state is loading. isUpdating blocks the
        // nested callbacks fired when this method itself calls setChecked on the other switches,
        // so only one setMirrorMode request goes out per user action.
        if (isFirst || isUpdating)
            return;
        isSet = true;
        isUpdating = true;
        switch (buttonView.getId()) {
            case R.id.frag_dev_mirror_up_down:
                sbLeftRight.setChecked(false);
                sbCenter.setChecked(false);
                if (isChecked) {
                    sbUpDown.setChecked(isChecked);
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_UP_DOWN);
                } else {
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_DISABLE);
                }
                break;
            case R.id.frag_dev_mirror_left_right:
                sbUpDown.setChecked(false);
                sbCenter.setChecked(false);
                if (isChecked) {
                    sbLeftRight.setChecked(isChecked);
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_LEFT_RIGHT);
                } else {
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_DISABLE);
                }
                break;
            case R.id.frag_dev_mirror_center:
                sbUpDown.setChecked(false);
                sbLeftRight.setChecked(false);
                if (isChecked) {
                    sbCenter.setChecked(isChecked);
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_CENTER);
                } else {
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_DISABLE);
                }
                break;
            default:
                break;
        }
        // The flag is cleared only after all setChecked calls, since those calls fire listeners
        // synchronously.
        isUpdating = false;
        // Posting the message, rather than handling it directly, shows the wait dialog and
        // restarts the timeout after this callback returns.
        handler.post(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(SET_MIRROR_PREPARE);
            }
        });

    }

    /**
     * Handles replies to both the get and the set requests. The "result" extra decides success,
     * and for a get, the "mode" extra decides which switch to check.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String mode = intent.getStringExtra("mode");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_MIRROR_MODE":
                    if (RESULT_OK.equals(result)) {
                        exitDialog.dismiss();
                        // These setChecked calls happen while isFirst is still true, so they do
                        // not trigger a set request. A "disable" mode, or an unknown one, leaves
                        // every switch off.
                        if (!MODE_DISABLE.equals(mode)) {
                            if (MODE_UP_DOWN.equals(mode))
                                sbUpDown.setChecked(true);
                            else if (MODE_LEFT_RIGHT.equals(mode))
                                sbLeftRight.setChecked(true);
                            else if (MODE_CENTER.equals(mode))
                                sbCenter.setChecked(true);
                        }
                        // From here on, switch changes are sent to the device.
                        isFirst = false;
                    } else {
                        if (RESULT_UNSUPPORT.equals(result))
                            ToastUtil
                                    .showToast(
                                            mAcitivity,
                                            getString(R.string.mirror_toast_unsupport));
                        else {
                            ToastUtil.showToast(mAcitivity,getString(R.string.channel_status_get_config_failed));
                        }
                        // If the current mode cannot be read, the screen cannot show a valid
                        // state, so the host activity is closed.
                        exitDialog.dismiss();
                        mAcitivity.finish();
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_MIRROR_MODE":
                    if (RESULT_OK.equals(result)) {
                        ToastUtil.showToast(mAcitivity,
                                getString(R.string.modify_suc));
                        exitDialog.dismiss();
                    } else {
                        if (RESULT_UNSUPPORT.equals(result))
                            ToastUtil
                                    .showToast(
                                            mAcitivity,
                                            getString(R.string.mirror_toast_unsupport));
                        else
                            ToastUtil.showToast(mAcitivity,
                                    getString(R.string.modify_fail));
                        // A failed set closes the whole screen rather than reverting the switches.
                        exitDialog.dismiss();
                        mAcitivity.finish();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the thread that created the fragment, so the dialog and toast calls here touch the
     * UI safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity,
                            getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    mAcitivity.finish();
                    break;
                case SET_MIRROR_PREPARE:
                    exitDialog.show();
                    // Clears any earlier pending timeout before posting a new one. For example,
                    // two quick switch changes leave only the second 10-second timer pending.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (exitDialog.isShowing())
                                handler.sendEmptyMessage(TIME_OUT);
                        }
                    }, 10000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listens only for the two mirror-mode reply actions. onDestroy unregisters the receiver from
     * the activity.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
        filter.addAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");
        mAcitivity.registerReceiver(receiver, filter);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeouts so that a TIME_OUT cannot fire after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null)
            exitDialog.dismiss();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // The channel count and mask flag from the device decide whether the close request names a
        // plain channel or a mask string.
        closeSingleVideo(mMonitor, dev.getChannelSize(), dev.isOpenMask());
    }


    /**
     * 关闭视频
     *
     * @param monitor      当前窗格
     * @param channelCount 当前设备窗格总数
     * @param isOpenMask   当前设备是否打开多窗格
     */
    private void closeSingleVideo(Monitor monitor, int channelCount,
                                  boolean isOpenMask) {
        // A monitor without a DID never had a stream opened by startPlay, so there is nothing to
        // close.
        if (monitor == null)
            return;
        if (!TextUtils.isEmpty(monitor.getDID())) {
            String did = monitor.getDID();
            int mchannel = monitor.getMchannel();
            String channel = mchannel + "";
            DevicesManage.getInstance().unregAVListener(did, mchannel, monitor);
            // In multi-pane mode, the channel is sent as a mask. For example, mchannel 0 with
            // channelCount 4 gives "mask1000". Otherwise it is the plain number, such as "0".
            if (channelCount > 1 && isOpenMask) {
                List<Integer> channels = new ArrayList<>();
                channels.add(mchannel);
                channel = getChannel(channels, channelCount);
            }
            DevicesManage.getInstance().closeVideoStream(did, channel);
            // Clears the monitor's frame size and buffered YUV data so that no stale frame remains
            // after the stream closes.
            monitor.m_height = 0;
            monitor.m_width = 0;
            monitor.m_yuvDatas = null;
        }
    }

    /**
     * Builds "mask" followed by one digit per channel index from 0 to channelCount-1: 1 if the
     * index is in channels, otherwise 0. For example, channels [2] with a count of 4 gives
     * "mask0010". A count of 0 gives just "mask".
     */
    private String getChannel(List<Integer> channels, int channelCount) {
        StringBuffer buf = new StringBuffer();
        buf.append("mask");
        for (int i = 0; i < channelCount; i++) {
            if (channels.contains(i)) {
                buf.append("1");
            } else {
                buf.append("0");
            }
        }
        return buf.toString();
    }


    /**
     * Registers the monitor as the audio/video listener for channel 0, then requests that
     * channel's stream with stream id 5. It returns early if no DID was set on the monitor.
     */
    private void startPlay(Monitor monitor) {

        String dId = null;
        if (TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        dId = monitor.getDID();
        if (monitor != null) {
            DevicesManage.getInstance().regAVListener(dId, 0, monitor);
            openVideoStream(dId, String.valueOf(0), 5);
        }
    }

    /**
     * <p>Description: 打开视频 </p>
     */
    private void openVideoStream(String did, String channel, int streamID) {
        // The open request runs on a new background thread instead of the calling thread.
        new Thread(new StartVideo(did, channel, String.valueOf(streamID))).start();
    }

    /**
     * Carries the arguments for one openVideoStream call, with the stream id passed as its quality
     * string, and a null last argument.
     */
    public final class StartVideo implements Runnable {

        private String did;
        private String channel;
        private String quality;

        public StartVideo(String uid, String channel, String quality) {
            this.did = uid;
            this.channel = channel;
            this.quality = quality;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, quality, null);
        }
    }

    /**
     * Must be called before initData, because the flag is read only there.
     */
    public void setShakingHead(String isShakingHead) {
        this.isShakingHead = isShakingHead;
    }
}
