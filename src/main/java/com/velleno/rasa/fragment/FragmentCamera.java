/*
 * Drives the device list from FList through a small status cycle. checkStatus marks a device
 * ONLINING, asks for its state and arms a 15-second timeout on the main-looper handler. A
 * GET_DEVICES_STATE reply either starts a sign-in (online) or ends the cycle as OFFLINE. A
 * RET_AUTH matching authSent sets ONLINE with the password flag and cancels the timeout.
 * pendingReplies and pendingQrAuth hold the dids whose outcome another screen waits for;
 * onDeviceState and onAuth answer them and drop them. HTTP replies come back from OkHttp's threads
 * as handler messages, and onDestroy releases the receiver and all pending messages.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.rasa.Api;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AddChannalActivity;
import com.velleno.rasa.activity.DeviceAddNormalActivity;
import com.velleno.rasa.activity.DeviceAddTypeActivity;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.DeviceEditActivity;
import com.velleno.rasa.activity.DeviceOnChargeActivity;
import com.velleno.rasa.activity.FourWayPreviewActivity;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.activity.LoginActivity;
import com.velleno.rasa.activity.NetWorkConfigActivity;
import com.velleno.rasa.activity.ObsWebViewActivity;
import com.velleno.rasa.activity.ReceiveShareActivity;
import com.velleno.rasa.activity.RemoteImageActivity;
import com.velleno.rasa.activity.ScanActivity;
import com.velleno.rasa.activity.SelectObsDeviceActivity;
import com.velleno.rasa.activity.ShareMessagesActivity;
import com.velleno.rasa.activity.SharingActivity;
import com.velleno.rasa.activity.SocialToolSharingActivity;
import com.velleno.rasa.asynctask.DeleteDeviceTask;
import com.velleno.rasa.dialog.DevSetDialog;
import com.velleno.rasa.helper.DeviceUnSub;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.ShareInfo;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.UserUtil;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.Constants;
import com.welteren.gcd10000.global.FList;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The camera tab: FList's devices with their connection state, a tap opening live view, the
 * add-camera routes, the four-way preview and each device's menu. It also answers the status
 * handshake of the other screens: "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS" ("DID")
 * checks and signs in to the device and replies "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS"
 * (int "status": 1 online, 2 offline, 3 wrong password; int "channelSize"; boolean "tag": the
 * sign-in succeeded; "DID"); and the QR add "DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST"
 * ("addAndHostDid"), which adds the device to the account and answers QR_CONN_HOST ("host") and
 * QR_CONNA_AUTH_NORMAL ("normal"). Shares and transfers offered to the account are fetched with
 * the list and shown in ShareMessagesActivity; an accepted one reloads the account's devices.
 */
public class FragmentCamera extends BaseFragment implements View.OnClickListener {
    /**
     * These action strings must match the ones the other screens send and listen for. Renaming one
     * side alone breaks the handshake.
     */
    public static final String UPDATE_DEVICE_STATUS_SUCCESS = "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS";
    public static final String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";
    public static final String QR_ADD_AND_HOST = "DeviceAddTypeQRConnActivity_QR_ADD_AND_HOST";
    public static final String QR_CONN_HOST = "DeviceAddTypeQRConnActivity_QR_CONN_HOST";
    public static final String QR_CONN_AUTH_NORMAL = "DeviceAddTypeQRConnActivity_QR_CONNA_AUTH_NORMAL";
    public static final String ADD_DEVICE_PATH = "/api/mgr/userDevice/addDevice";
    /** The shares and transfers offered to an account ("visitor") and not yet answered. */
    public static final String SHARE_INFO_PATH = "/api/mgr/new/share-info";
    /** Reply status values of the handshake besides Constants.DeviceState ONLINE / OFFLINE. */
    public static final int STATUS_WRONG_PASSWORD = 3;

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult, so each must be
     * distinct.
     */
    private static final int REQUEST_ADD = 101;
    private static final int REQUEST_SCAN = 102;
    private static final int REQUEST_EDIT = 103;
    private static final int REQUEST_SHARE = 104;
    private static final int REQUEST_MESSAGES = 105;
    /**
     * Message kinds for the handler. MSG_DEVICES and MSG_MESSAGES are also passed to enqueue as
     * the what of the reply.
     */
    private static final int MSG_STATUS_TIMEOUT = 1;
    private static final int MSG_HOST_REPLY = 2;
    private static final int MSG_DEVICES = 3;
    private static final int MSG_MESSAGES = 4;
    /**
     * A device that has neither a state reply nor a sign-in result after 15 s runs the offline
     * path through MSG_STATUS_TIMEOUT.
     */
    private static final long STATUS_TIMEOUT_MS = 15000;
    /**
     * Media type of every JSON POST body built in this class.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * Set by WifiConfigResultActivity: true once a Wi-Fi set-up ended and the list should be
     * refreshed when this tab shows again.
     */
    public static boolean isReturn = false;

    private ListView listView;
    private TextView tvEmpty;
    private DeviceAdapter adapter;
    /**
     * Keeps regFilter from registering the receiver twice and onDestroy from unregistering it when
     * it was never registered.
     */
    private boolean isRegFilter = false;
    /** Devices whose status another screen asked for, waiting for the check and sign-in. */
    private final Set<String> pendingReplies = new HashSet<>();
    /** Devices added by the QR route, waiting for their sign-in result. */
    private final Set<String> pendingQrAuth = new HashSet<>();
    /** Devices whose sign-in was sent, so a RET_AUTH for them is ours. */
    private final Map<String, Boolean> authSent = new HashMap<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        listView = view.findViewById(R.id.camera_list);
        tvEmpty = view.findViewById(R.id.camera_empty);
        view.findViewById(R.id.camera_add).setOnClickListener(this);
        view.findViewById(R.id.camera_four).setOnClickListener(this);
        view.findViewById(R.id.camera_more).setOnClickListener(this);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openLive(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                showShareMenu(position);
                return true;
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        regFilter();
        refreshList();
        checkAllStatus();
        // On success, the device-list reply starts DeviceUnSub itself after filling FList. The
        // else branch keeps the start from happening twice; on the cloud path it only happens when
        // that reply succeeds.
        if (FList.getInstance().size() == 0 && UserUtil.isCloudLogin(mActivity)) {
            // A sign-in that didn't load the account's devices (ThirdEnrollActivity) lists them here.
            loadDevices();
        } else {
            new DeviceUnSub(mActivity, handler).startSub(mActivity);
        }
        loadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is cleared before use, so one finished Wi-Fi set-up causes one recheck.
        if (isReturn) {
            isReturn = false;
            checkAllStatus();
        }
        // Redrawn on every resume so edits other screens made to FList show up.
        refreshList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshList();
        }
    }

    public void refreshList() {
        // The adapter exists only after initView, so calls made before it do nothing.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(FList.getInstance().size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Every device is marked connecting and checked; the replies arrive as GET_DEVICES_STATE.
     */
    public void checkAllStatus() {
        // Each device gets its own check and timeout. The single redraw afterwards shows every
        // device as connecting.
        for (DeviceInfo info : FList.getInstance().list()) {
            checkStatus(info.getDid());
        }
        refreshList();
    }

    private void checkStatus(String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // ONLINING falls into statusText's default branch and is shown as connecting until the
        // state or sign-in reply arrives.
        FList.getInstance().setState(did, Constants.DeviceState.ONLINING);
        DeviceUtils.checkDeviceStatus(did);
        // removeMessages matches the did by identity, and a broadcast brings its own copy, so both
        // sides use the interned string.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_STATUS_TIMEOUT, did.intern()), STATUS_TIMEOUT_MS);
    }

    private void openLive(int position) {
        DeviceInfo info = FList.getInstance().get(position);
        if (info == null) {
            return;
        }
        // An OFFLINE device gets a fresh check and a toast. A device still connecting, or online
        // with a wrong password, opens live view.
        if (info.getStatus() == Constants.DeviceState.OFFLINE) {
            // An offline device is checked again instead of opening an empty live view.
            checkStatus(info.getDid());
            ToastUtil.showToast(mActivity, getString(R.string.device_offline));
            return;
        }
        Intent intent = new Intent(mActivity, LiveOrBackActivity.class);
        intent.putExtra("did", info.getDid());
        intent.putExtra("isPlayBack", false);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_add) {
            showAddMenu();
        } else if (id == R.id.camera_four) {
            openFourWay();
        } else if (id == R.id.camera_more) {
            showMoreMenu();
        }
    }

    private void openFourWay() {
        // With an empty list the four-way preview would have nothing to show, so only a toast
        // appears.
        if (FList.getInstance().size() == 0) {
            ToastUtil.showToast(mActivity, getString(R.string.tips_no_device));
            return;
        }
        startActivity(new Intent(mActivity, FourWayPreviewActivity.class));
    }

    private void showAddMenu() {
        String[] items = {getString(R.string.add_device_manual), getString(R.string.add_power_on),
                getString(R.string.add_scan)};
        new AlertDialog.Builder(mActivity).setTitle(R.string.add_new_device)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the items array above. Manual add and power-on add both
                        // return under REQUEST_ADD; scan returns under REQUEST_SCAN.
                        if (which == 0) {
                            startActivityForResult(new Intent(mActivity, DeviceAddTypeActivity.class), REQUEST_ADD);
                        } else if (which == 1) {
                            startActivityForResult(new Intent(mActivity, DeviceOnChargeActivity.class), REQUEST_ADD);
                        } else {
                            startActivityForResult(new Intent(mActivity, ScanActivity.class), REQUEST_SCAN);
                        }
                    }
                }).show();
    }

    private void showMoreMenu() {
        String[] items = {getString(R.string.four_way), getString(R.string.obs)};
        new AlertDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openFourWay();
                } else {
                    startActivity(new Intent(mActivity, SelectObsDeviceActivity.class));
                }
            }
        }).show();
    }

    /**
     * Sharing and channel entries of a device (long press).
     */
    private void showShareMenu(final int position) {
        final DeviceInfo info = FList.getInstance().get(position);
        if (info == null) {
            return;
        }
        // A device with more than one channel gets a third entry, add channel. The else branch
        // below (which 2) can only be reached in that case.
        final boolean nvr = info.getChannelSize() > 1;
        String[] items = nvr ? new String[]{getString(R.string.share_by_qr_code), getString(R.string.share_by_link),
                getString(R.string.add_channel)}
                : new String[]{getString(R.string.share_by_qr_code), getString(R.string.share_by_link)};
        new AlertDialog.Builder(mActivity).setTitle(info.getNickName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (which == 0) {
                            intent = new Intent(mActivity, SharingActivity.class);
                        } else if (which == 1) {
                            intent = new Intent(mActivity, SocialToolSharingActivity.class);
                        } else {
                            intent = new Intent(mActivity, AddChannalActivity.class);
                        }
                        intent.putExtra("did", info.getDid());
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * The per-device menu: delete, share management, 4G, Wi-Fi, album, cloud storage.
     */
    private void showDeviceMenu(final int position) {
        final DeviceInfo info = FList.getInstance().get(position);
        if (info == null) {
            return;
        }
        DevSetDialog dialog = new DevSetDialog(mActivity, info);
        dialog.setDelete(new DevSetDialog.IOnDeleteListener() {
            @Override
            public void onDelete(DevSetDialog d, final DeviceInfo deviceInfo) {
                new AlertDialog.Builder(mActivity).setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is the one captured when the menu opened, passed
                                // together with the did.
                                DeviceUtils.deleteDevice(mActivity, position, deviceInfo.getDid());
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        });
        dialog.setShare(new DevSetDialog.IOnShareListener() {
            @Override
            public void onShare(DevSetDialog d, DeviceInfo deviceInfo) {
                Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
                // The owner (attr3 "0") manages the visitors; a visitor can leave the share.
                intent.putExtra("tag", "0".equals(deviceInfo.getAttr3()) ? DeviceConfigActivity.TAG_SHARE_HOST
                        : DeviceConfigActivity.TAG_SHARE);
                // DeviceConfigActivity receives the list position along with the did.
                intent.putExtra("position", position);
                intent.putExtra("did", deviceInfo.getDid());
                startActivity(intent);
            }
        });
        dialog.set4G(new DevSetDialog.IOn4GListener() {
            @Override
            public void on4G(DevSetDialog d, DeviceInfo deviceInfo) {
                Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
                intent.putExtra("tag", DeviceConfigActivity.TAG_ICCID);
                intent.putExtra("position", position);
                intent.putExtra("ICCID", deviceInfo.iccid);
                startActivity(intent);
            }
        });
        dialog.setWiFi(new DevSetDialog.IOnWiFiListener() {
            @Override
            public void onWiFi(DevSetDialog d, DeviceInfo deviceInfo) {
                startActivity(new Intent(mActivity, NetWorkConfigActivity.class).putExtra("did", deviceInfo.getDid()));
            }
        });
        dialog.setPic(new DevSetDialog.IOnPicListener() {
            @Override
            public void onPic(DevSetDialog d, DeviceInfo deviceInfo) {
                startActivity(new Intent(mActivity, RemoteImageActivity.class).putExtra("did", deviceInfo.getDid()));
            }
        });
        dialog.setCloudStorage(new DevSetDialog.IOnCloudStorageListener() {
            @Override
            public void onCloudShare(DevSetDialog d, DeviceInfo deviceInfo) {
                startActivity(new Intent(mActivity, ObsWebViewActivity.class).putExtra("did", deviceInfo.getDid()));
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner answers with result code 200 instead of RESULT_OK, so the scan and share
        // results are handled before the RESULT_OK check below.
        if (requestCode == REQUEST_SCAN && resultCode == 200 && data != null) {
            String content = data.getStringExtra("content");
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // Scanned text containing "QRCode" is treated as a share and opens
            // ReceiveShareActivity. Any other text is treated as a device id and opens the manual
            // add with it.
            if (content.contains("QRCode")) {
                startActivityForResult(new Intent(mActivity, ReceiveShareActivity.class).putExtra("content", content), REQUEST_SHARE);
            } else {
                startActivityForResult(new Intent(mActivity, DeviceAddNormalActivity.class).putExtra("DID", content), REQUEST_ADD);
            }
            return;
        }
        // A received share also returns with 200 and reloads the account's devices to pick up the
        // shared one.
        if (requestCode == REQUEST_SHARE && resultCode == 200) {
            loadDevices();
            return;
        }
        // The remaining requests only act on RESULT_OK; a cancelled add or edit changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ADD && data != null) {
            String did = data.getStringExtra("DID");
            refreshList();
            if (!TextUtils.isEmpty(did)) {
                // A newly added device is checked right away, so its row moves from connecting to
                // online, offline or wrong password.
                checkStatus(did);
            }
        } else if (requestCode == REQUEST_EDIT) {
            refreshList();
        } else if (requestCode == REQUEST_MESSAGES) {
            loadDevices();
        }
    }

    /**
     * The account's devices again, by the request sign-in makes; they replace the list and are
     * checked.
     */
    private void loadDevices() {
        JSONObject body = new JSONObject();
        try {
            body.put("account", DeviceUtils.getAccount(mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body holds only the account, and the reply comes back to the handler as MSG_DEVICES.
        enqueue(new Request.Builder().url(Api.ERP_ROOT + LoginActivity.DEVICE_LIST_PATH)
                .post(RequestBody.create(JSON, body.toString())).build(), MSG_DEVICES);
    }

    /**
     * The shares and transfers offered to a cloud account; any there are open ShareMessagesActivity.
     */
    private void loadMessages() {
        if (UserUtil.isCloudLogin(mActivity)) {
            // A local login has no server account, so no request is made.
            enqueue(new Request.Builder().url(Api.ERP_ROOT + SHARE_INFO_PATH + "?visitor="
                    + Uri.encode(DeviceUtils.getAccount(mActivity))).build(), MSG_MESSAGES);
        }
    }

    /** The reply's text (null when the request failed) comes to the handler as message what. */
    private void enqueue(Request request, final int what) {
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No obj means a null reply, which each reply handler treats as failure.
                handler.sendMessage(handler.obtainMessage(what));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread and handed over as a String, whatever the
                // HTTP status. The code field inside decides success.
                handler.sendMessage(handler.obtainMessage(what, response.body().string()));
            }
        });
    }

    private void onDevicesReply(String reply) {
        // A null reply and a code other than "0" both leave FList untouched and show a toast.
        if (reply == null || !"0".equals(LoginDataUtils.getCode(reply))) {
            ToastUtil.showToast(mActivity, getString(R.string.server_data_exception));
            return;
        }
        // Clearing first makes the server's list replace the local one, so devices no longer
        // listed drop out. Every new entry is then checked again.
        FList.getInstance().clear();
        FList.getInstance().putDevices(LoginDataUtils.getDevices(LoginDataUtils.getData(reply)));
        checkAllStatus();
        new DeviceUnSub(mActivity, handler).startSub(mActivity);
    }

    private void onMessagesReply(String reply) {
        // A failed message fetch is ignored without a toast, since it is only a background check.
        if (reply == null || !"0".equals(LoginDataUtils.getCode(reply))) {
            return;
        }
        ArrayList<ShareInfo> shareList = new ArrayList<>(LoginDataUtils.getShares(LoginDataUtils.getData(reply)));
        // An empty list opens no screen; an accepted answer later comes back as REQUEST_MESSAGES
        // and reloads the devices.
        if (!shareList.isEmpty()) {
            startActivityForResult(new Intent(mActivity, ShareMessagesActivity.class)
                    .putParcelableArrayListExtra("shareList", shareList), REQUEST_MESSAGES);
        }
    }

    // ---- broadcasts ------------------------------------------------------------------------

    private void regFilter() {
        if (isRegFilter) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.Action.GET_DEVICES_STATE);
        filter.addAction(Constants.Action.RET_AUTH);
        filter.addAction(Constants.Action.RET_DEVICEINFO);
        filter.addAction(Constants.Action.RET_DEVICECAP);
        filter.addAction(UPDATE_DEVICE_STATUS_SUCCESS);
        filter.addAction(QR_ADD_AND_HOST);
        filter.addAction(DeleteDeviceTask.DELETE_DEVICE_FINISH);
        filter.addAction(MyApplication.APPLICATION_FRONT);
        Context context = mActivity.getApplicationContext();
        // Same registration as in AlarmFragment: the flag form from API 33, with other apps'
        // broadcasts kept out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        isRegFilter = true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored before the switch, since switching on a
            // null String throws.
            if (action == null) {
                return;
            }
            switch (action) {
                case Constants.Action.GET_DEVICES_STATE:
                    // A missing status extra counts as OFFLINE.
                    onDeviceState(intent.getStringExtra("DID"), intent.getIntExtra("status", Constants.DeviceState.OFFLINE));
                    break;
                case Constants.Action.RET_AUTH:
                    // Only the exact string "ok" counts as a successful sign-in; any other or
                    // missing result is a failed one.
                    onAuth(intent.getStringExtra("DID"), "ok".equals(intent.getStringExtra("result")));
                    break;
                case Constants.Action.RET_DEVICEINFO:
                    // Only replies that carry a channel update FList's channel count and type. The
                    // channel arrives as text and is parsed here.
                    if (intent.getStringExtra("channel") != null) {
                        FList.getInstance().setChannelAndDevType(intent.getStringExtra("DID"), Integer.parseInt(intent.getStringExtra("channel")), intent.getStringExtra("dev_type"));
                    }
                    break;
                case Constants.Action.RET_DEVICECAP:
                    DeviceInfo capable = FList.getInstance().getDeviceInfoById(intent.getStringExtra("DID"));
                    if (capable != null) {
                        // Only "yes" marks an SD card; any other value clears the flag.
                        capable.isSDCard = "yes".equals(intent.getStringExtra("sd"));
                    }
                    break;
                case UPDATE_DEVICE_STATUS_SUCCESS:
                    String did = intent.getStringExtra("DID");
                    // A did that is not in FList is answered at once as offline with tag false,
                    // and no check is started.
                    if (FList.getInstance().getDeviceInfoById(did) == null) {
                        reply(did, Constants.DeviceState.OFFLINE, false);
                        return;
                    }
                    // The did is recorded before the check so that whichever comes first,
                    // onDeviceState, onAuth or the timeout, answers it.
                    pendingReplies.add(did);
                    checkStatus(did);
                    break;
                case QR_ADD_AND_HOST:
                    addAndHost(intent.getStringExtra("addAndHostDid"));
                    break;
                case DeleteDeviceTask.DELETE_DEVICE_FINISH:
                    refreshList();
                    break;
                case MyApplication.APPLICATION_FRONT:
                    checkAllStatus();
                    break;
            }
        }
    };

    /**
     * An online device is signed in to with its stored user and password; the state is set
     * from RET_AUTH. An offline one ends here.
     */
    private void onDeviceState(String did, int status) {
        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
        if (info == null) {
            return;
        }
        if (status == Constants.DeviceState.ONLINE) {
            // Recorded before the sign-in is sent, so onAuth accepts the RET_AUTH for this did.
            // RET_AUTH for any did not in authSent is ignored.
            authSent.put(did, true);
            DevicesManage.getInstance().verification(did, info.getUsername(), info.getPassword());
        } else {
            // Cancels the timeout queued in checkStatus. The interned did is the same object that
            // was queued, so removeMessages matches it; on the timeout's own path nothing is left
            // to remove.
            handler.removeMessages(MSG_STATUS_TIMEOUT, did.intern());
            FList.getInstance().setState(did, Constants.DeviceState.OFFLINE);
            refreshList();
            // remove returns true only while the did was waiting, so each request gets one answer.
            if (pendingReplies.remove(did)) {
                reply(did, Constants.DeviceState.OFFLINE, false);
            }
            if (pendingQrAuth.remove(did)) {
                sendBool(QR_CONN_AUTH_NORMAL, "normal", did, false);
            }
        }
    }

    private void onAuth(String did, boolean ok) {
        // A null from remove means the sign-in was not sent from here or was already settled. The
        // timeout removes the entry first, so a late RET_AUTH is dropped.
        if (did == null || authSent.remove(did) == null) {
            return;
        }
        handler.removeMessages(MSG_STATUS_TIMEOUT, did.intern());
        // The device answered, so it is ONLINE even when the password failed. validPwd false makes
        // statusText show wrong password.
        FList.getInstance().setState(did, Constants.DeviceState.ONLINE);
        FList.getInstance().setValidPwd(did, ok);
        if (ok) {
            // Info and capabilities are requested only after a good sign-in. They come back as
            // RET_DEVICEINFO and RET_DEVICECAP.
            DevicesManage.getInstance().getDeviceInfo(did);
            DevicesManage.getInstance().getDeviceCap(did);
        }
        refreshList();
        if (pendingReplies.remove(did)) {
            // A good sign-in answers ONLINE with tag true. A failed one answers
            // STATUS_WRONG_PASSWORD (3) with tag false.
            reply(did, ok ? Constants.DeviceState.ONLINE : STATUS_WRONG_PASSWORD, ok);
        }
        if (pendingQrAuth.remove(did)) {
            sendBool(QR_CONN_AUTH_NORMAL, "normal", did, ok);
        }
    }

    private void reply(String did, int status, boolean tag) {
        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
        // The channel size is never reported below 1. An unknown device, 0 or a negative value
        // give 1, while 4 stays 4.
        int channelSize = info == null || info.getChannelSize() <= 0 ? 1 : info.getChannelSize();
        Intent intent = new Intent(RET_UPDATE_DEVICE_STATUS_SUCCESS);
        intent.putExtra("DID", did);
        intent.putExtra("status", status);
        intent.putExtra("channelSize", channelSize);
        intent.putExtra("tag", tag);
        MyApplication.app.sendBroadcast(intent);
    }

    private static void sendBool(String action, String key, String did, boolean value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        intent.putExtra("DID", did);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * QR add in cloud mode: the device is added to the account (the caller already asked the
     * server that nobody owns it) and put first in FList; QR_CONN_HOST tells whether that
     * worked, then the sign-in result follows as QR_CONNA_AUTH_NORMAL.
     */
    private void addAndHost(final String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // Without a cloud login there is no account to add the device to, so host false is
        // answered at once and no request is made.
        if (!UserUtil.isCloudLogin(mActivity)) {
            sendBool(QR_CONN_HOST, "host", did, false);
            return;
        }
        // The alias comes from DeviceUtils.getDidNumber. It is sent to the server and reused as
        // the local entry's name in onHostReply.
        final String alias = DeviceUtils.getDidNumber(did);
        JSONObject body = new JSONObject();
        try {
            body.put("account", DeviceUtils.getAccount(mActivity));
            body.put("sn", "YOUR_SN");
            body.put("did", did);
            // The server gets user "admin" with an empty password, the same values onHostReply
            // stores in the local DeviceInfo that the later sign-in uses.
            body.put("username", "admin");
            body.put("pwd", "");
            body.put("alias", alias);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder().url(Api.ERP_ROOT + ADD_DEVICE_PATH)
                .post(RequestBody.create(JSON, body.toString())).build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // All three values travel in one String[]: did, alias, and the reply or null.
                handler.sendMessage(handler.obtainMessage(MSG_HOST_REPLY, new String[]{did, alias, null}));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handler.sendMessage(handler.obtainMessage(MSG_HOST_REPLY, new String[]{did, alias, response.body().string()}));
            }
        });
    }

    private void onHostReply(String did, String alias, String result) {
        // Success needs a non-null reply whose code is "0"; anything else only answers host false.
        boolean ok = result != null && "0".equals(LoginDataUtils.getCode(result));
        if (ok) {
            long id = 0;
            try {
                // The data field is taken as the server's id for the new entry. A non-numeric
                // value leaves the id at 0.
                id = Long.parseLong(LoginDataUtils.getData(result));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A did already in FList is not added again, but it is still checked and answered.
            if (FList.getInstance().getDeviceInfoById(did) == null) {
                FList.getInstance().addNormal(new DeviceInfo(id, did, "admin", "", alias));
            }
            refreshList();
            // The did is added to pendingQrAuth before the check, so the sign-in result, or the
            // offline path, answers QR_CONN_AUTH_NORMAL.
            pendingQrAuth.add(did);
            checkStatus(did);
        }
        // host is answered in both cases. On success it goes out before the sign-in result, which
        // needs at least a state reply first.
        sendBool(QR_CONN_HOST, "host", did, ok);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the fragment is no longer added are dropped, since
            // getString and the list need an attached fragment.
            if (!isAdded()) {
                return;
            }
            if (msg.what == MSG_STATUS_TIMEOUT) {
                String did = (String) msg.obj;
                // Removing the authSent entry first makes a late RET_AUTH be ignored. The offline
                // path then answers any waiting request with offline.
                authSent.remove(did);
                onDeviceState(did, Constants.DeviceState.OFFLINE);
            } else if (msg.what == MSG_HOST_REPLY) {
                String[] values = (String[]) msg.obj;
                onHostReply(values[0], values[1], values[2]);
            } else if (msg.what == MSG_DEVICES) {
                onDevicesReply((String) msg.obj);
            } else if (msg.what == MSG_MESSAGES) {
                onMessagesReply((String) msg.obj);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops pending timeouts and HTTP replies, so none runs against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        if (isRegFilter && mActivity != null) {
            mActivity.getApplicationContext().unregisterReceiver(receiver);
            isRegFilter = false;
        }
        super.onDestroy();
    }

    /**
     * Tells that the cloud-storage service is in maintenance; each non-empty argument is the
     * time that part (sale, index, storage) comes back.
     */
    public static void showObsServerEnableDialog(Context context, String sale, String indexes, String store) {
        // Nothing is shown for a null context or a finishing activity; a non-Activity context
        // passes this check.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Example: sale "10:00" with the other two empty gives two lines, the maintenance text and
        // then "<obs_sale label>: 10:00".
        StringBuilder message = new StringBuilder(context.getString(R.string.obs_maintenance));
        if (!TextUtils.isEmpty(sale)) {
            message.append('\n').append(context.getString(R.string.obs_sale)).append(": ").append(sale);
        }
        if (!TextUtils.isEmpty(indexes)) {
            message.append('\n').append(context.getString(R.string.obs_indexes)).append(": ").append(indexes);
        }
        if (!TextUtils.isEmpty(store)) {
            message.append('\n').append(context.getString(R.string.obs_store)).append(": ").append(store);
        }
        new AlertDialog.Builder(context).setTitle(R.string.systemMaintenance).setMessage(message.toString())
                .setPositiveButton(R.string.ok, null).show();
    }

    private String statusText(DeviceInfo info) {
        // ONLINE splits on the password flag, OFFLINE is offline, and every other state, ONLINING
        // included, shows as connecting.
        switch (info.getStatus()) {
            case Constants.DeviceState.ONLINE:
                return getString(info.isValidPwd() ? R.string.connstus_connected : R.string.connstus_wrong_password);
            case Constants.DeviceState.OFFLINE:
                return getString(R.string.offline);
            default:
                return getString(R.string.status_connecting);
        }
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return FList.getInstance().size();
        }

        @Override
        public Object getItem(int position) {
            return FList.getInstance().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera, parent, false);
                holder = new ViewHolder();
                holder.tvName = convertView.findViewById(R.id.item_camera_name);
                holder.tvDid = convertView.findViewById(R.id.item_camera_did);
                holder.tvStatus = convertView.findViewById(R.id.item_camera_status);
                holder.ivEdit = convertView.findViewById(R.id.item_camera_edit);
                holder.ivMenu = convertView.findViewById(R.id.item_camera_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null entry leaves the row showing whatever it showed before.
            DeviceInfo info = FList.getInstance().get(position);
            if (info == null) {
                return convertView;
            }
            holder.tvName.setText(TextUtils.isEmpty(info.getNickName()) ? info.getDid() : info.getNickName());
            holder.tvDid.setText(info.getDid());
            holder.tvStatus.setText(statusText(info));
            // Listeners are set again on every bind, so a recycled row uses its current position,
            // not the one it was first built for.
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen gets the list position. A RESULT_OK return under
                    // REQUEST_EDIT redraws the list.
                    startActivityForResult(new Intent(mActivity, DeviceEditActivity.class).putExtra("position", position), REQUEST_EDIT);
                }
            });
            holder.ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeviceMenu(position);
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvDid;
        TextView tvStatus;
        android.widget.ImageView ivEdit;
        android.widget.ImageView ivMenu;
    }
}
