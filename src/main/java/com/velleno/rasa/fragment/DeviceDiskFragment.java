/*
 * Shows the storage disk of one device and lets the user format it, talking to the device through
 * the cmd902 request and reading its replies from broadcasts. initData sends a disk query and
 * shows a blocking wait dialog; the receiver keeps only replies for this device, parses the XML,
 * and either renders the first disk through initTableLayout or handles the reply to a format call.
 * An accepted format opens a progress dialog and starts a Timer that repeats the disk query, so
 * each poll reply flows back through initTableLayout until a final format state posts a Handler
 * message that opens the result dialog. The shared exitRunable is the timeout for every wait, and
 * setPosition must be called before initData because it picks the device.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.DISK;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DimensionConvert;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.CustomDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceDiskFragment extends BaseFragment implements View.OnClickListener {
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int FP = LinearLayout.LayoutParams.FILL_PARENT;

    /**
     * Each request string is passed to cmd902 as both of its arguments; the two XML constants
     * below are matched as substrings of the reply, not compared whole.
     */
    private static final String GET_DISK = "GET /Disk";
    private static final String PUT_FORMAT = "PUT /Record/Format/Call";
    private static final String GET_DISK_XML = "DiskList";
    /**
     * Matched against the requestURL of a ResponseStatus reply, so only responses to the format
     * call start the format flow.
     */
    private static final String PUT_FORMAT_XML = "/Record/Format/Call";
    private int channelSize = 0;// 获取通道个数
    private int position;

    private TextView tvName;
    private TextView tvTotal;
    private TextView tvUse;
    private TextView tvStatus;
    private Button btnFormat;

    private String curChannel = "1";// 默认当前通道为1
    private DeviceInfo dev;
    private List<DISK> mList;
    /**
     * Turns false on the first DiskList reply; exitRunable checks it so the first-load timeout can
     * never be taken for a format timeout.
     */
    private boolean firstLoad = true;
    private Activity mActivity;

    private CustomDialog formatDialog;
    private TextView formatDialogTv;
    private Dialog exitDialog;
    /**
     * Handler message codes; TIME_OUT (0) and FORMAT_TIME_OUT (14) sit apart from the format
     * result codes 10 to 13, so each branch in handleMessage is reached by exactly one code.
     */
    private static final int TIME_OUT = 0;
    private static final int FORMAT_TIME_OUT = 14;
    private static final int CANCEL_FORMAT = 1;

    private static final int DISK_STATUS_ED_MSG = 10;
    private static final int DISK_STATUS_EXCEPTION_MSG = 11;
    private static final int DISK_STATUS_REBOOT_MSG = 12;
    private static final int DISK_STATUS_BUSY_MSG = 13;
    /**
     * Values from "idle" down to the "exceptionneed..." and "formatfailed..." constants are
     * compared against DiskStorageAttribute, while "formatting", "formatted", "unformatted",
     * "format failure", "umount failure" and "device is busy" are compared against
     * DiskFormatStatus.
     */
    private static final String DISK_STATUS_IDLE = "idle";
    private static final String DISK_STATUS_ING = "formatting";
    private static final String DISK_STATUS_ED = "formatted";
    private static final String DISK_STATUS_UN = "unformatted";
    private static final String DISK_STATUS_EXCEPTION = "format failure";
    private static final String DISK_STATUS_NO_SD = "nodisk";
    private static final String DISK_STATUS_ERROR = "diskerror";
    private static final String DISK_STATUS_WRITTING = "writting";
    private static final String DISK_STATUS_READING = "reading";
    private static final String DISK_STATUS_EXCE = "diskexception";
    private static final String DISK_STATUS_REBOOT = "umount failure";
    private static final String DISK_STATUS_BUSY = "device is busy";
    private static final String DISK_STATUS_READONLY = "readonly";
    private static final String DISK_STATUS_READWRITE = "readwrite";
    private static final String DISK_STATUS_ATTR_EXCEP_FORMAT = "exceptionneedformat";
    private static final String DISK_STATUS_ATTR_EXCEP_DISK = "exceptionneedChangeDisk";
    private static final String DISK_STATUS_ATTR_REBOOT = "formatfailedneedreboot";
    /**
     * Created only after the device accepts a format call, and cancelled on any final format
     * status, on format timeout and in onDestroy.
     */
    private Timer formatTimer;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_sdcard, container, false);
        tvName = view.findViewById(R.id.frag_sdcard_name);
        tvTotal = view.findViewById(R.id.frag_sdcard_total);
        tvUse = view.findViewById(R.id.frag_sdcard_use);
        tvStatus = view.findViewById(R.id.frag_sdcard_status);
        btnFormat = view.findViewById(R.id.frag_sdcard_format);
        return view;
    }

    @Override
    protected void initData() {
        // Must be set before regFilter, which registers the receiver on this activity.
        mActivity = getActivity();
        btnFormat.setOnClickListener(this);
        regFilter();
        // The index comes from setPosition; if it was never called, the int field keeps its
        // default of 0.
        dev = FList.getInstance().get(position);

        // The reply does not come back from this call; it arrives later in receiver as a
        // GET_SET_CONFIG_BY_HTTP broadcast.
        DevicesManage.getInstance().cmd902(this.dev.getDid(), GET_DISK, GET_DISK);// 下发请求
        this.channelSize = dev.getChannelSize();
        // Built once and made non-cancelable, so the user has to wait for a reply or for the
        // timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If the wait dialog is still showing after 10 s, exitRunable posts TIME_OUT, which closes
        // the activity.
        handler.postDelayed(exitRunable, 10000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_sdcard_format:// 格式化
                new AlertDialog.Builder(mActivity).setTitle(getString(R.string.tips_format_sdcard_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The device answers with a ResponseStatus; removing the pending
                                // exitRunable before posting it again keeps only one 10 s timeout
                                // queued.
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_FORMAT, PUT_FORMAT);// 下发格式化请求
                                exitDialog.show();
                                handler.removeCallbacks(exitRunable);
                                handler.postDelayed(exitRunable, 10000);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                break;
        }
    }

    private void initTableLayout() {
        // An empty list leaves every view as it was; when the list has entries, only the first
        // disk is shown.
        if (mList.size() < 1) {
            return;
        }
        // An exact "0" total disables the format button; any other value enables it, though the
        // status branch below can enable it again.
        if ("0".equals(mList.get(0).TotalCapacity)) {
            btnFormat.setEnabled(false);
            btnFormat.setBackgroundResource(R.drawable.button_enable_bg);
        } else {
            btnFormat.setEnabled(true);
            btnFormat.setBackgroundResource(R.drawable.button_register_selector);
        }
        // 总容量
        double t = Double.parseDouble(mList.get(0).TotalCapacity) / 1024;
        BigDecimal totalBD = new BigDecimal(t).setScale(1, BigDecimal.ROUND_HALF_UP);
        double total = totalBD.doubleValue();
        tvTotal.setText(total + " G");
        // 剩余容量
        double u = Double.parseDouble(mList.get(0).AvailableCapacity) / 1024;
        BigDecimal useBG = new BigDecimal(u).setScale(1, BigDecimal.ROUND_HALF_UP);
        double use = useBG.doubleValue();
        tvUse.setText(use + " G");

        // 磁盘名称
        tvName.setText(mList.get(0).DiskTypeName);

        // 磁盘状态
        String status = mList.get(0).DiskStorageAttribute;
        // A status that matches none of these branches leaves tvStatus holding its previous text.
        if (DISK_STATUS_IDLE.equals(status)) {
            tvStatus.setText(getString(R.string.channel_status_disabled));
        } else if (DISK_STATUS_WRITTING.equals(status)) {
            tvStatus.setText(getString(R.string.dev_sdcard_writting));
        } else if (DISK_STATUS_READING.equals(status)) {
            tvStatus.setText(getString(R.string.dev_sdcard_reading));
        } else if (DISK_STATUS_EXCE.equals(status)) {
            tvStatus.setText(getString(R.string.dev_sdcard_error_format));
        } else if (DISK_STATUS_ERROR.equals(status)) {
            tvStatus.setText(getString(R.string.push_Device_Disk_Error));
        } else if (DISK_STATUS_READONLY.equals(status)) {
            tvStatus.setText(getString(R.string.sdcard_set_status_ro));
        } else if (DISK_STATUS_READWRITE.equals(status)) {
            tvStatus.setText(getString(R.string.sdcard_set_status_rw));
        } else if (DISK_STATUS_NO_SD.equals(status)) {
            tvStatus.setText(getString(R.string.dev_sdcard_no_sdcard));
        } else if (DISK_STATUS_ATTR_EXCEP_FORMAT.equals(status)) {
            tvStatus.setText(getString(R.string.dev_sdcard_error_format));
            btnFormat.setEnabled(true);
            btnFormat.setBackgroundResource(R.drawable.button_register_selector);
        } else if (DISK_STATUS_ATTR_EXCEP_DISK.equals(status)) {
            tvStatus.setText(getString(R.string.dev_sdcard_format_failure));
        } else if (DISK_STATUS_ATTR_REBOOT.equals(status)) {
            tvStatus.setText(getString(R.string.dev_sdcard_umount_failure));
        }

        // 格式化状态
        if (formatDialogTv != null) {
            String status1 = mList.get(0).DiskFormatStatus;
            if (DISK_STATUS_UN.equals(status1)) {
                formatDialogTv.setText(status1);
            } else if (DISK_STATUS_ING.equals(status1)) {
                formatDialogTv.setText(getString(R.string.sdcard_set_status_format));
            } else if (DISK_STATUS_ED.equals(status1)) {
                // Each final state stops polling first, then posts a message so that handleMessage
                // swaps the progress dialog for the result dialog.
                formatTimer.cancel();
                formatDialogTv.setText(getString(R.string.tips_format_sdcard_success));
                Message msg = handler.obtainMessage();
                msg.what = DISK_STATUS_ED_MSG;
                handler.sendMessage(msg);
            } else if (DISK_STATUS_EXCEPTION.equals(status1)) {
                formatTimer.cancel();
                formatDialogTv.setText(getString(R.string.dev_sdcard_format_failure));
                Message msg = handler.obtainMessage();
                msg.what = DISK_STATUS_EXCEPTION_MSG;
                handler.sendMessage(msg);
            } else if (DISK_STATUS_REBOOT.equals(status1)) {
                formatTimer.cancel();
                formatDialogTv.setText(getString(R.string.dev_sdcard_umount_failure));
                Message msg = handler.obtainMessage();
                msg.what = DISK_STATUS_REBOOT_MSG;
                handler.sendMessage(msg);
            } else if (DISK_STATUS_BUSY.equals(status1)) {
                formatTimer.cancel();
                formatDialogTv.setText(getString(R.string.dev_sdcard_busy));
                Message msg = handler.obtainMessage();
                msg.what = DISK_STATUS_BUSY_MSG;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every dialog change in this class goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A wait that times out ends the hosting activity, not just this fragment.
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    mActivity.finish();
                    break;
                case DISK_STATUS_ED_MSG:
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(DISK_STATUS_ED_MSG);
                    break;
                case DISK_STATUS_EXCEPTION_MSG:
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(DISK_STATUS_EXCEPTION_MSG);
                    break;
                case DISK_STATUS_REBOOT_MSG:
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(DISK_STATUS_REBOOT_MSG);
                    break;
                case DISK_STATUS_BUSY_MSG:
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(DISK_STATUS_BUSY_MSG);
                    break;
                // The timeout path cancels the poll itself, since no final status arrived to
                // cancel it.
                case FORMAT_TIME_OUT:
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(FORMAT_TIME_OUT);
                    break;
            }
        }
    };

    /**
     * Both actions share one receiver, registered on the activity and unregistered in onDestroy.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
        mActivity.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read for every action, but only the reboot branch uses it.
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String msg = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Broadcasts with no device id or with another device's id are dropped, so
                    // replies for other devices never touch this screen.
                    if (deviceId == null) {
                        return;
                    }
                    if (!deviceId.equals(dev.getDid())) {
                        return;
                    }
                    // A reply that fails the check closes the screen with an "unsupported" toast.
                    boolean isOk = HttpUtils.checkInvalid(msg);
                    if (!isOk) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    LogUtils.e("dev_", msg);

                    String xmlStr = HttpUtils.getResponseXML(msg);
                    String xmlInfo = HttpUtils.getHttpXmlInfo(xmlStr);
                    // A reply with no XML info is treated as "no SD card" and closes the screen.
                    if (xmlInfo == null) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.dev_sdcard_no_sdcard));
                        mActivity.finish();
                        return;
                    }

                    // DiskList is tested first, so a reply that contains both markers is handled
                    // as disk info; every format poll comes back through this branch.
                    if (xmlInfo.contains(GET_DISK_XML)) {// 磁盘信息
                        firstLoad = false;
                        exitDialog.dismiss();
                        // mList is replaced on each reply, including each poll reply during a
                        // format.
                        mList = XmlUtils.parseDiskList(xmlStr);
                        initTableLayout();
                    } else if (xmlInfo.contains("ResponseStatus")) {// 处理格式化回应
                        RESPONSESTATUS rss = XmlUtils.parseResponse(xmlStr);
                        if (rss.requestURL.contains(PUT_FORMAT_XML)) {
                            exitDialog.dismiss();
                            // Status code "0" means accepted: the progress dialog opens, and the
                            // timer queries the disk after 500 ms and then every 10 s.
                            if ("0".equals(rss.statusCode)) {
                                showFormattingDialog();
                                formatTimer = new Timer();
                                formatTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);
                                    }
                                }, 500, 10000);

                            } else {
                                // A non-zero code only shows a toast; the wait dialog is already
                                // dismissed and no polling starts.
                                ToastUtil.showToast(mActivity,
                                        getString(R.string.tips_format_sdcard_failed));
                            }
                        }
                    }
                    break;
                // Answers the remoteReboot call made from the result dialog, which shows
                // exitDialog while it waits.
                case "com.welteren.gcd10000.RET_REMOTE_REBOOT":
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    // Only an exact "ok" counts as success.
                    if ("ok".equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_error));
                    }
                    break;
            }
        }
    };

    // 设置位置
    public void setPosition(int position) {
        // The index into FList that initData uses to pick the device, so it has to be set before
        // initData runs.
        this.position = position;
    }

    /**
     * One runnable serves every wait: 10 s after the first load, after a format request or after a
     * reboot request, and 120 s while formatting.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            // The two checks are independent, so a single run can post both TIME_OUT and
            // FORMAT_TIME_OUT.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
            // 首次打开设备信息时也会走这个回调，所以要判断firstLoad
            if (!firstLoad && formatDialog != null && formatDialog.isShowing()) {
                handler.sendEmptyMessage(FORMAT_TIME_OUT);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering the receiver and clearing the timer and the queued runnable keeps polling
        // and timeouts from firing against a destroyed fragment.
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (formatTimer != null) {
            formatTimer.cancel();
        }
        handler.removeCallbacks(exitRunable);
    }

    /**
     * The dialog and its text view are created on first use and reused by later formats;
     * formatDialogTv is looked up right after the first show.
     */
    private void showFormattingDialog() {
        if (formatDialog == null) {
            formatDialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_format);
            formatDialog.setCanceledOnTouchOutside(false);
            formatDialog.setCancelable(false);
            formatDialog.show();
            formatDialogTv = formatDialog.findViewById(R.id.dialog_format_tv);
        } else {
            formatDialog.show();
        }
        // 两分钟检测为超时
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 120000);
    }

    /**
     * A new dialog is built for each result, and its width is set to 200 dp converted to pixels.
     */
    private void showFormatResultDialog(final int curType) {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_format_result);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().getAttributes().width = DimensionConvert.dip2px(getActivity(), 200);
        TextView cancelTv = dialog.findViewById(R.id.dialog_format_result_cancel);
        TextView sureTv = dialog.findViewById(R.id.dialog_format_result_sure);
        TextView tv = dialog.findViewById(R.id.dialog_format_result_tv);
        // Success and failure show only a message; the reboot, busy and timeout cases reveal
        // cancelTv relabelled as "reboot now" and turn sureTv into "cancel".
        if (DISK_STATUS_ED_MSG == curType) {
            tv.setText(getString(R.string.tips_format_sdcard_success));
        } else if (DISK_STATUS_EXCEPTION_MSG == curType) {
            tv.setText(getString(R.string.dev_sdcard_format_failure));
        } else if (DISK_STATUS_REBOOT_MSG == curType) {
            tv.setText(getString(R.string.dev_sdcard_umount_failure));
            cancelTv.setText(getString(R.string.dev_sd_immed_reboot));
            sureTv.setText(getString(R.string.cancel));
            cancelTv.setVisibility(View.VISIBLE);
        } else if (DISK_STATUS_BUSY_MSG == curType) {
            tv.setText(getString(R.string.dev_sdcard_busy));
            cancelTv.setText(getString(R.string.dev_sd_immed_reboot));
            sureTv.setText(getString(R.string.cancel));
            cancelTv.setVisibility(View.VISIBLE);
        } else if (FORMAT_TIME_OUT == curType) {
            tv.setText(getString(R.string.dev_sdcard_timeout));
            cancelTv.setText(getString(R.string.dev_sd_immed_reboot));
            sureTv.setText(getString(R.string.cancel));
            cancelTv.setVisibility(View.VISIBLE);
        }
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three cases that offer a reboot send remoteReboot, then wait 10 s for
                // RET_REMOTE_REBOOT before exitRunable closes the activity.
                if (curType == DISK_STATUS_REBOOT_MSG || curType == DISK_STATUS_BUSY_MSG || curType == FORMAT_TIME_OUT) {
                    DevicesManage.getInstance().remoteReboot(dev.getDid());
                    exitDialog.show();
                    handler.removeCallbacks(exitRunable);
                    handler.postDelayed(exitRunable, 10000);
                }
                dialog.dismiss();
            }
        });
        // The confirm button only closes the dialog and sends nothing to the device.
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
