/*
 * Shows a device's channel slots in a pull-to-refresh list and fills them from replies the device
 * sends back as broadcasts. Startup reads the device id and channel count from the intent, builds
 * one placeholder slot per channel, asks DevicesManage for the channel list, and shows a blocking
 * dialog that either a status reply or a 5 second timeout closes. The receiver chains the
 * requests: a channel list reply overwrites slots by channel id and then requests statuses, and a
 * status reply assigns those statuses to slots that have an IP before the adapter redraws. A
 * device info reply supplies the count when the intent had none.
 */
package com.velleno.rasa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.R;
import com.velleno.rasa.model.ChannalInfo;
import com.velleno.rasa.model.ChannalStatusInfo;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LocalManageUtil;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;
import com.velleno.rasa.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChannelsManager extends Activity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Status strings that the adapter compares against ChannalInfo.getStatus(). FREE is also the
     * status initList gives every new placeholder slot, and onItemClick refuses to open a slot
     * that still has it.
     */
    public static final String CONNECT_SUCCESS = "connect success";
    public static final String CONNECT_LIMIT = "connect limit";
    public static final String CONNECT_FAIL_OTHER = "other error";
    public static final String INTRAER_READY = "intranet-ready";
    public static final String LOGIN_FAILED = "login failed";
    public static final String IP_SAME = "ip same";
    public static final String DISCONNECTED = "disconnected";
    public static final String GETCONFIG_FAIL = "get config error";
    public static final String NETWORK_DISCONNECT = "network disconnect";
    public static final String COMMUNICATE_ERR = "communicate error";
    public static final String FREE = "free";
    public static final String OFFLINE = "offline";
    public static final String CONNECTING = "connectting";
    /**
     * Request paths passed to cmd902. Replies come back through the GET_SET_CONFIG_BY_HTTP
     * broadcast, and the receiver tells them apart by the XML tag names below.
     */
    private static final String GET_CHANNEL_LIST = "GET /System/FrontConnectDevicetList";
    private static final String GET_CHANNEL_STATUS = "GET /System/FrontConnectDeviceStatusList";
    private static final String GET_CHANNEL_LIST_RESPANSE = "DevConnectList";
    private static final String GET_CHANNEL_LIST_STATUS = "DevStatusList";
    /**
     * Message ids for handler: SEARCH_PREPARE shows the wait dialog, SEARCH_FINISHED ends it on
     * timeout, UPDATE_PULL_DOWN stops the pull-to-refresh animation.
     */
    private static final int SEARCH_PREPARE = 100;
    private static final int SEARCH_FINISHED = 120;
    private static final int UPDATE_PULL_DOWN = 0x2716;
    /**
     * One entry per channel, where index i holds channel i+1. initList and the receiver write to
     * it, and the adapter and onItemClick read from it.
     */
    public List<ChannalInfo> channalList = Collections.synchronizedList(new ArrayList<ChannalInfo>());
    private XListView mListView;
    private Activity mContext;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    /**
     * Set by regFilter so that onDestroy unregisters the receiver only once, and only after it was
     * registered.
     */
    private boolean isRegFilter = false;
    private ChannalAdapter channalAdapter;
    /**
     * Both come from the launching intent. channel_count can later be replaced by the count in a
     * matching RET_DEVICEINFO reply.
     */
    private String did, channel_count;
    /**
     * Created on the first SEARCH_PREPARE and reused after that. The status reply or the 5 second
     * timeout dismisses it.
     */
    private Dialog exitDialog;

    /**
     * 编辑功能相关
     */
    private Button mbtnInverse, mbtnSelectAll;
    private ImageView btnDeleteAll;
    private boolean isEditChannel = false;
    /**
     * Filled from the dev_type extra of a RET_DEVICEINFO reply whose DID matches.
     */
    private String devType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_dao_manager);
        // initView must run first because initDatas uses its views and adapter. initDatas sets did
        // and channel_count, which getChannelSum needs. The receiver is registered before any
        // request goes out so that no reply arrives unheard.
        initView();
        initDatas();
        regFilter();
        // The device info request is sent even when the intent carries a count, so devType still
        // gets filled from the reply.
        DevicesManage.getInstance().getDeviceInfo(did);
        getChannelSum(); 

        handler.sendEmptyMessage(SEARCH_PREPARE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    /**
     * Parses the count and rebuilds the list only when its size differs. For example, "4" on an
     * empty list gives slots with IDs "1" to "4", all FREE. A null count leaves count at 0, which
     * clears any existing slots, and asks for device info again.
     */
    private void initList(String channelCount) {
        int count = 0;
        if (channelCount != null) {
            count = Integer.parseInt(channelCount);
        } else {
            if (did != null) {
                DevicesManage.getInstance().getDeviceInfo(did);
            }
        }
        // A list that already has the right size keeps its entries, so a second call does not wipe
        // statuses that were already received.
        if (channalList.size() != count) {
            channalList.clear();
            for (int i = 0; i < count; i++) {
                ChannalInfo channalInfo = new ChannalInfo(String.valueOf(i + 1));
                channalInfo.setStatus(FREE);
                channalList.add(i, channalInfo);
            }
        }
    }

    private void initDatas() {
        mTitle.setText(R.string.channel_list);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        // Shows when the list was last refreshed, in local wall-clock time.
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        mListView.setAdapter(channalAdapter);
        mListView.setOnItemClickListener(this);
        mRightBtn.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
            channel_count = intent.getStringExtra("channel_count");
        }
        btnDeleteAll.setOnClickListener(this);
        // Fixes this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mbtnSelectAll.setOnClickListener(this);
        mbtnInverse.setOnClickListener(this);

    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.lv_dev_manager);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mContext = this;
        channalAdapter = new ChannalAdapter(mContext);
        btnDeleteAll = (ImageView) findViewById(R.id.btnDeleteAll);
        mbtnSelectAll = findViewById(R.id.btn_select_all);
        mbtnInverse = findViewById(R.id.btn_inverse_all);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The refresh animation stops after 1.2 seconds whether or not the reply has arrived. The
        // data changes later, when the receiver gets the reply.
        getChannelsList();
        handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_PREPARE:
                    // The dialog is not cancelable, so the user can only wait for the status reply
                    // or for the timeout posted below.
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mContext,
                                R.style.CommonDialogStyle);

                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(
                                R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // After 5 seconds, the timeout fires only if nothing has closed the dialog
                    // yet.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(SEARCH_FINISHED);
                            }
                        }
                    }, 5000);
                    break;

                case SEARCH_FINISHED:
                    // If the status reply already dismissed the dialog, this shows no timeout
                    // toast.
                    if (exitDialog.isShowing()) {
                        Toast.makeText(mContext,
                                R.string.request_timeout, Toast.LENGTH_LONG)
                                .show();
                        exitDialog.dismiss();
                    }
                    break;
                case UPDATE_PULL_DOWN:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // XListView puts a header row at position 0, so list position 1 maps to channalList index
        // 0.
        if (position == 0) { //跳过列表头部
            return;
        }
        position -= 1;
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        ChannalInfo channalInfo = channalList.get(position);
        // Placeholder slots that no channel list reply has filled cannot be edited. Every other
        // slot opens ChannelEditActivity with its ChannalInfo and the device id.
        if (channalInfo.getStatus().equals(FREE)) {
            ToastUtil.showToast(ChannelsManager.this, getString(R.string.setting_channel_state));
            return;
        } else {
            Intent intent = new Intent(mContext, ChannelEditActivity.class);
            intent.putExtra("channelInfo", channalInfo);
            intent.putExtra("DID", did);
            startActivityForResult(intent, REQUEST_CODE_CHANNEL_EDIT);
        }
    }

    private static final int REQUEST_CODE_CAMERA_ADD = 10001;
    private static final int REQUEST_CODE_CHANNEL_EDIT = 1001;

    @Override
    public void onClick(View v) {
        // Taps that follow each other too quickly are ignored. Only the back arrow has a branch
        // here.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.iv_left_back:
                finish();
                break;
            default:
                break;
        }

    }


    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver, filter);
    }

    private void getChannelsList() {
        // Without a device id no request is sent, so the list keeps its placeholders.
        if (did != null) {
            Log.e("Test_getChannelList", GET_CHANNEL_LIST);
            DevicesManage.getInstance().cmd902(did, GET_CHANNEL_LIST, GET_CHANNEL_LIST);
        } else {
            Log.e("Test_getChannelList", "null");
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every HTTP-style reply arrives on this action. The tag of the response XML decides
            // whether it is the channel list or the status list.
            if (action.equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
                String str = intent.getStringExtra("http");
                // Processing continues only when HttpUtils.checkInvalid returns true for the raw
                // text.
                if (!HttpUtils.checkInvalid(str)) {
                    return;
                }
                String responseXML = HttpUtils.getResponseXML(str);
                String tag = HttpUtils.getHttpXmlInfo(responseXML);
                // A reply whose XML yields no tag is dropped.
                if (tag == null) {
                    return;
                }
                LogUtils.e("TAG", responseXML);
                // This is the first step of the chain. Entries go into their slots by 1-based
                // channel id, and then the status list is requested.
                if (tag.equals(GET_CHANNEL_LIST_RESPANSE)) {
                    List<ChannalInfo> channalInfo = XmlUtils.parseChannalInfoList(responseXML);
                    int channelSum = channalList.size();
                    if (channalInfo != null && channalInfo.size() > 0) {
                        for (ChannalInfo info : channalInfo) {
                            int id = Integer.parseInt(info.getChannelID());
                            // Only ids that fit the current slots are written. With 4 slots, id 3
                            // replaces index 2 and id 5 is skipped.
                            if ((id - 1) <= channelSum - 1) {
                                channalList.set(id - 1, info);
                            }
                        }
                    } else
                        return;
                    // The status request is sent only after the slots hold the channel list,
                    // because statuses are matched to slots by their IP in the next step.
                    DevicesManage.getInstance().cmd902(did, GET_CHANNEL_STATUS, GET_CHANNEL_STATUS);
                }
                if (tag.equals(GET_CHANNEL_LIST_STATUS)) {
                    // Dismissing here also stops the 5 second timeout from showing its toast.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    List<ChannalStatusInfo> channalStatusInfo = XmlUtils.parseChannalStatusList(responseXML);
                    if (channalStatusInfo != null && channalStatusInfo.size() > 0) {
                        // Statuses carry no channel id, so the i-th status goes to the i-th slot
                        // that has an IP. If slots 1 and 3 have IPs and the statuses are [A, B],
                        // slot 1 gets A, the scan resumes at slot 2, skips it, and slot 3 gets B.
                        // Statuses left over after the last slot with an IP are dropped.
                        int channalPos = 0;
                        for (int i = 0; i < channalStatusInfo.size(); i++) {
                            for (int j = channalPos; j < channalList.size(); j++) {
                                if (!TextUtils.isEmpty(channalList.get(j).getIP())) {
                                    channalList.get(j).setStatus(channalStatusInfo.get(i).getLoginStatus());
                                    channalPos = (j + 1);
                                    break;
                                }

                            }
                        }
                    }
                    // Runs even when the status list is empty, so the list redraws whatever the
                    // channel list reply set.
                    channalAdapter.notifyDataSetChanged();
                }
            }
            if (action.equals("com.welteren.gcd10000.RET_DEVICEINFO")) {
                String deviceid = intent.getStringExtra("DID");
                // Info broadcasts about other devices, or ones without a DID, are ignored.
                if (deviceid == null || !deviceid.equals(did)) {
                    return;
                } else {
                    String count = intent.getStringExtra("channel");
                    devType = intent.getStringExtra("dev_type");
                    Log.e("dev__", "devType:" + devType);

                    // The count from the reply is used only while no slots exist yet. A non-empty
                    // count other than "0" then builds the slots and requests the channel list
                    // through getChannelSum.
                    if (channalList.size() == 0) {
                        channel_count = count;
                        if (!TextUtils.isEmpty(count) && !"0".equals(count)) {
                            getChannelSum();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The flag is cleared before unregistering, so a second onDestroy cannot unregister twice.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


    /**
     * An empty, "0" or absent count asks the device for its info. The RET_DEVICEINFO reply
     * re-enters here through the receiver when it reports a non-zero count. Any other count builds the
     * slots and requests the channel list.
     */
    private void getChannelSum() {
        if (channel_count != null) {
            if (channel_count.equals("")
                    || channel_count.equals("0")) {
                DevicesManage.getInstance().getDeviceInfo(did);
            } else {
                initList(channel_count);
                getChannelsList();
                // Redraws at once, so the placeholder slots appear before the channel list reply
                // arrives.
                channalAdapter.notifyDataSetChanged();
            }
        } else {
            DevicesManage.getInstance().getDeviceInfo(did);
        }
    }

    /**
     * Renders channalList directly. There is no copy, so every change to the list must be followed
     * by notifyDataSetChanged.
     */
    private class ChannalAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<String> mSelectedImg = new ArrayList<String>();//保存已经选择变成的Item
        private boolean isEdit = false;

        public ChannalAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return channalList == null ? 0 : channalList.size();
        }

        @Override
        public Object getItem(int position) {
            return channalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChannalInfo channalInfo = channalList.get(position);
            ViewHolder holder = null;
            // Inflates a row and caches its views in a ViewHolder on first use. Recycled rows
            // reuse the holder stored as their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_listview_chanel, null);
                holder = new ViewHolder();
                holder.tv_channel = (TextView) convertView.findViewById(R.id.tv_channel);
                holder.tv_channel_connect = (TextView) convertView.findViewById(R.id.tv_channel_connect);
                holder.tv_channel_did = (TextView) convertView.findViewById(R.id.tv_channel_did);
                holder.tv_channel_status = (TextView) convertView.findViewById(R.id.tv_channel_status);
                holder.tv_channel_ip = (TextView) convertView.findViewById(R.id.tv_channel_ip);
                holder.linear_details = (LinearLayout) convertView.findViewById(R.id.linear_details);
                holder.tv_channel_tips = (TextView) convertView.findViewById(R.id.tv_channel_tips);
                holder.iv_dev_icon = convertView.findViewById(R.id.iv_dev_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder == null || channalInfo == null) {
                return convertView;
            }


            // An empty status is shown the same way as FREE: grey text, the detail block hidden,
            // and only the channel number.
            if (TextUtils.isEmpty(channalInfo.getStatus()) || FREE.equals(channalInfo.getStatus())) {
                holder.iv_dev_icon.setImageDrawable(getResources().getDrawable(R.drawable.tdlj_icon04));
                holder.tv_channel_tips.setTextColor(getResources().getColor(R.color.channel_free_text));
                holder.linear_details.setVisibility(View.GONE);
                holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_free_text));
                holder.tv_channel_connect.setText(getString(R.string.channel_status_disabled));
                holder.tv_channel.setTextColor(getResources().getColor(R.color.channel_free_text));
                holder.tv_channel.setText(channalInfo.getChannelID());
            } else {
                holder.iv_dev_icon.setImageDrawable(getResources().getDrawable(R.drawable.tdlj_icon05));
                holder.tv_channel_tips.setTextColor(getResources().getColor(R.color.black));
                holder.linear_details.setVisibility(View.VISIBLE);
                holder.tv_channel.setTextColor(getResources().getColor(R.color.black));
                holder.tv_channel.setText(channalInfo.getChannelID());
                holder.tv_channel_ip.setText(channalInfo.getIP());

                // Only the part of the DID before the first comma is shown. For example, "A,B"
                // displays as "A", and an empty first part displays the unknown text.
                String did = channalInfo.getDID().split(",")[0];
                if (TextUtils.isEmpty(did)) {
                    holder.tv_channel_did.setText(getString(R.string.unknown));
                } else {
                    holder.tv_channel_did.setText(did);
                }

                if (channalInfo.getStatus() != null) {


                    // A slot counts as connected only if its status equals CONNECT_SUCCESS,
                    // ignoring case, and its tutk status is INTRAER_READY. A successful connection
                    // without that tutk state shows as disconnected, and any other status shows as
                    // unknown.
                    if (channalInfo.getStatus().equalsIgnoreCase(CONNECT_SUCCESS)) {
                        if (INTRAER_READY.equals(channalInfo.getTutkStatus())) {
                            holder.tv_channel_status.setText(getString(R.string.connstus_connected));
                        } else {
                            holder.tv_channel_status.setText(getString(R.string.connstus_disconnect));
                        }

                    } else {
                        holder.tv_channel_status.setText(getString(R.string.unknown));
                    }


                    // This switch compares exact, case-sensitive strings and sets the colour and
                    // label of the connect text. Any status not listed falls to the default
                    // branch.
                    switch (channalInfo.getStatus()) {
                        case CONNECT_SUCCESS://连接成功
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.connect_text));
                            holder.tv_channel_connect.setText(getString(R.string.setting_connection_succeeded));
                            break;
                        case LOGIN_FAILED://登录失败
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_offline));
                            holder.tv_channel_connect.setText(getString(R.string.login_fail));
                            break;
                        case CONNECTING:
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_offline));
                            holder.tv_channel_connect.setText(getString(R.string.channel_status_connecting));
                            break;
                        case CONNECT_LIMIT://网络限制
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_offline));
                            holder.tv_channel_connect.setText(getString(R.string.setting_network_limitation));
                            break;
                        case COMMUNICATE_ERR: //连接网络失败
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_offline));
                            holder.tv_channel_connect.setText(getString(R.string.setting_communication_error));
                            break;

                        case NETWORK_DISCONNECT: //网络断开
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_offline));
                            holder.tv_channel_connect.setText(getString(R.string.channel_status_disconnected));
                            break;


                        case DISCONNECTED: //连接断开
                        case CONNECT_FAIL_OTHER://连接失败
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_offline));
                            holder.tv_channel_connect.setText(getString(R.string.setting_disconnected));
                            break;


                        case IP_SAME:
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_offline));
                            holder.tv_channel_connect.setText(getString(R.string.push_IP_Conflict));
                            break;

                        case GETCONFIG_FAIL:///get config failed
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_offline));
                            holder.tv_channel_connect.setText(getString(R.string.channel_status_get_config_failed));
                            break;

                        default://其他未知状态
                            holder.tv_channel_connect.setTextColor(getResources().getColor(R.color.channel_offline));
                            holder.tv_channel_connect.setText(getString(R.string.tips_wifi_disconnect));
                    }
                }

            }

            return convertView;
        }
    }

    /******************
     * list view item
     *************************/
    private class ViewHolder {
        /**
         * Holds the views of one row, found once by getView and reused while the row is recycled.
         */
        ImageView iv_dev_icon;
        TextView tv_channel_status, tv_channel_connect, tv_channel_tips;
        /*=============详情===========*/
        LinearLayout linear_details;
        TextView tv_channel
                , tv_channel_ip
                , tv_channel_did;

    }


}
