package com.velleno.rasa.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.DimensionConvert;
import com.velleno.rasa.utils.FileOperation;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.CustomDialog;
import com.velleno.rasa.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import com.welteren.gcd10000.global.Constants;

/**
 * Shows the entries stored in Alarm.txt for one device. Entries can be deleted one at a time or in
 * bulk, and pull-to-refresh re-reads the file.
 */
public class AlarmDidActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private static final int UPDATE_PULL_DOWN = 1004;
    private ImageView ivLeft, ivRight;
    private TextView tvTitle;
    private XListView mLv;
    private MyAdapter adapter;
    private LinearLayout layoutDelete, layoutNoData;
    private Button btnSelectAll, btnDelete;
    private TextView tvNoData;
    private List<AlarmInfo> list = new ArrayList<AlarmInfo>();
    private int showTip = 0;
    public static int channel;
    public static boolean isPush;
    public static int year = 2017;
    public static int month = 9;
    public static int day = 1;
    public static int hour = 13;
    public static int minute = 50;
    public static int sec = 0;
    public String did = "";
    /**
     * true means normal mode and false means selection mode with the delete bar shown. isEditAll
     * true means the next Select All press selects every entry.
     */
    private boolean isEdit = true;
    private boolean isEditAll = true;
    private SharedPreferences session;
    private Map<String, List<String>> msgMap = new HashMap<String, List<String>>();
    private Set<String> didSet = new HashSet<String>();
    private List<String> didList = new ArrayList<String>();
    private String notiDid = "";

    @Override
    public void setContentView(Bundle savedInstanceState) {
        Log.e("dev_", "onCreate..");
        setContentView(R.layout.fragment_alarm);
        // A non-empty noti_did overrides did, so opening from a notification lists that device's
        // entries.
        did = getIntent().getStringExtra("did");
        notiDid = getIntent().getStringExtra("noti_did");
        if(null != notiDid && notiDid.length() > 0){
            Log.e("dev_", "onCreate.." + notiDid);
            did = notiDid;
        }
    }

    @Override
    public void setUpView() {
        ivRight = (ImageView) findViewById(R.id.iv_right_back);
        ivRight.setBackgroundResource(R.drawable.images_edit);
        ivLeft = (ImageView) findViewById(R.id.iv_left_back);
        ivLeft.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        mLv = (XListView) findViewById(R.id.frag_push_xlv);
        layoutDelete = (LinearLayout) findViewById(R.id.frag_alarm_delete_layout);
        btnSelectAll = (Button) findViewById(R.id.frag_alarm_select_all);
        btnDelete = (Button) findViewById(R.id.frag_alarm_select_delete);
        layoutNoData = (LinearLayout) findViewById(R.id.alarm_no_data_layout);
        tvNoData = (TextView) findViewById(R.id.alarm_nodata_tv);
    }

    @Override
    public void setUpListeners() {
        // session must be set before getListViewData runs, because clearRedMsg reads and writes
        // it.
        session = PreferenceManager.getDefaultSharedPreferences(AlarmDidActivity.this);
        if(null != notiDid && notiDid.length() > 0){
            // Opening from a notification resets the notification unread count.
            session.edit().putInt("noti_unread", 0).commit();
        }
        ivRight.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        ivRight.setBackgroundResource(R.drawable.images_edit);
        tvTitle.setText(getString(R.string.main_message));
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(false);
        mLv.setAutoLoadEnable(false);
        mLv.setXListViewListener(this);
        mLv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date()));
        getListViewData();
        if (list.size() == 0) {
            layoutNoData.setVisibility(View.VISIBLE);
            // An empty device id can match no entry, so the empty view shows the parameter error
            // text instead.
            if(null == did || did.length() == 0){
                tvNoData.setText(getString(R.string.param_error));
            }
        }
        adapter = new MyAdapter(AlarmDidActivity.this);
        mLv.setAdapter(adapter);
        mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                new AlertDialog.Builder(AlarmDidActivity.this)
                        .setMessage(getText(R.string.confirm_delete))
                        .setTitle(getText(R.string.tips_warning))
                        .setPositiveButton(getText(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Click positions count one header row ahead of the
                                        // entries, so the list index is position - 1. The ID is
                                        // passed with its trailing '&', the separator that follows
                                        // it in a stored line.
                                        FileOperation.delete2File2(AlarmDidActivity.this, "Alarm.txt", list.get(position - 1).ID+"&");
                                        list.remove(position - 1);
                                        adapter.notifyDataSetChanged();
                                        if (list.size() == 0) {
                                            layoutNoData.setVisibility(View.VISIBLE);
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a later intent delivered to this instance. The list is reloaded only when it
        // names a non-empty noti_did.
        Bundle bundle = intent.getExtras();
        Log.e("dev_", "onNewIntent..");
        if(null != bundle){
            notiDid = bundle.getString("noti_did");
            if(null != notiDid && notiDid.length() > 0){
                Log.e("dev_", "onNew"+notiDid);
                did = notiDid;
                getListViewData();
                adapter.notifyDataSetChanged();
                session.edit().putInt("noti_unread", 0).commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right_back:
                if (!isEdit) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).editMode = false;
                    }
                    adapter.notifyDataSetChanged();
                    isEdit = true;
                    adapter.deleteMap.clear();
                    ivRight.setBackgroundResource(R.drawable.images_edit);
                    layoutDelete.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).editMode = true;
                    }
                    adapter.notifyDataSetChanged();
                    isEdit = false;
                    ivRight.setBackgroundResource(R.drawable.image_cancel);
                    layoutDelete.setVisibility(View.VISIBLE);
                }
                break;
            // Selection is keyed by list index, not by alarm ID, so it only holds until the list
            // is reloaded.
            case R.id.frag_alarm_select_all:
                if (isEditAll) {
                    for (int i = 0; i < list.size(); i++) {
                        adapter.deleteMap.put(i, true);
                    }
                    isEditAll = false;
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        adapter.deleteMap.put(i, false);
                    }
                    isEditAll = true;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.frag_alarm_select_delete:
                new AlertDialog.Builder(AlarmDidActivity.this)
                        .setMessage(getText(R.string.confirm_delete))
                        .setTitle(getText(R.string.tips_warning))
                        .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file is edited before the reload because the indices in
                                // deleteMap refer to the list as it was shown. After the reload,
                                // every remaining entry gets an explicit false.
                                for (Integer i : adapter.deleteMap.keySet()) {
                                    if (adapter.deleteMap.get(i)) {
                                        String id = list.get(i).ID;
                                        FileOperation.delete2File2(AlarmDidActivity.this, "Alarm.txt", id+"&");
                                    }
                                }
                                getListViewData();
                                adapter.deleteMap.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    adapter.deleteMap.put(i, false);
                                }
                                adapter.notifyDataSetChanged();
                                if (list.size() == 0) {
                                    layoutNoData.setVisibility(View.VISIBLE);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;

        }
    }

    @Override
    public void onRefresh() {
        // Selections are dropped because a reload can shift the indices they refer to.
        adapter.deleteMap.clear();
        getListViewData();
        if (!isEdit) {
            isEditAll = true;
        }
        adapter.notifyDataSetChanged();
        // The refresh indicator stays up and is stopped by the handler 1200 ms later.
        handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Reloads the entries for did from Alarm.txt. Every call also clears that device's unread
     * counter.
     */
    private void getListViewData() {
        clearRedMsg();
        list.clear();
        String str = FileOperation.readFromFile(AlarmDidActivity.this, "Alarm.txt");
        // Each line is one entry in the form ID&show&time&did&channel. A line with any other field
        // count leaves the fields null and is skipped by the null checks below.
        String[] alarm = str.split("\n");
        for (int j = 0; j < alarm.length; j++) {
            AlarmInfo tmp = new AlarmInfo(alarm[j]);
            if (tmp != null && tmp.ID != null && tmp.time != null && tmp.show != null && tmp.did != null && tmp.channel != null) {
                if (tmp.did.equals(did)) {
                    list.add(new AlarmInfo(alarm[j]));
                }
            }
        }
        if (list.size() > 0) {
            // Reversed so the last line of the file is listed first.
            Collections.reverse(list);
            layoutNoData.setVisibility(View.GONE);
        } else {
            layoutNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One parsed line of Alarm.txt.
     */
    class AlarmInfo {
        public String did;
        public String channel;
        public String time;
        public String show;
        public String ID;
        public boolean editMode;

        public AlarmInfo(String str) {
            String[] alarmItem = str.split("&");
            if (alarmItem.length == 5) {
                ID = alarmItem[0];
                show = alarmItem[1];
                time = alarmItem[2];
                did = alarmItem[3];
                channel = alarmItem[4];
            }
            // Entries built while selection mode is on start in edit mode, so a reload keeps the
            // selection icons shown.
            if (!isEdit) {
                editMode = true;
            }
        }
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Maps a list index to its selected state. A missing key counts as not selected.
         */
        private Map<Integer, Boolean> deleteMap = new HashMap<Integer, Boolean>();

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            public TextView tvTitle, tvTime;
            public ImageView ivShow;
            private LinearLayout layoutControl;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final AlarmInfo item = list.get(position);
            // device is null when the id is not known to FList. The row then shows only the entry
            // text.
            final DeviceInfo device = FList.getInstance().getDeviceInfoById(item.did);
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_listview_alarm, null);
                holder.tvTitle = (TextView) view.findViewById(R.id.item_alarm_title);
                holder.tvTime = (TextView) view.findViewById(R.id.item_alarm_time);
                holder.ivShow = (ImageView) view.findViewById(R.id.item_alarm_iv);
                holder.layoutControl = (LinearLayout) view.findViewById(R.id.item_alarm_control);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            if(device != null) {
                holder.tvTitle.setText("[" + device.getNickName() + "] " + item.show);
                // Status 1 is treated as online. It selects the highlighted icon here and is the
                // only state that opens the live/playback dialog.
                if(device.getStatus() == Constants.DeviceState.ONLINE){
                    holder.ivShow.setBackgroundResource(R.drawable.live_recording_sel);
                }else{
                    holder.ivShow.setBackgroundResource(R.drawable.live_recording);
                }

            } else {
                holder.tvTitle.setText(item.show);
            }
            holder.tvTime.setText(item.time);
            if (item.editMode) {
                // Views are recycled, so both the click listener and the selected state are
                // rebuilt from deleteMap on every bind.
                holder.ivShow.setBackgroundResource(R.drawable.sub_selector);
                holder.ivShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteMap.get(position) != null && deleteMap.get(position)) {
                            holder.ivShow.setSelected(false);
                            deleteMap.put(position, false);
                        } else {
                            holder.ivShow.setSelected(true);
                            deleteMap.put(position, true);
                        }
                    }
                });
                if (deleteMap.get(position) != null && deleteMap.get(position))
                    holder.ivShow.setSelected(true);
                else
                    holder.ivShow.setSelected(false);
            } else {
                // Reset first so a recycled row does not keep the selection drawable.
                holder.ivShow.setBackgroundResource(R.drawable.live_recording);
                if(device != null) {
                    if(device.getStatus() == Constants.DeviceState.ONLINE){
                        holder.ivShow.setBackgroundResource(R.drawable.live_recording_sel);
                    }else{
                        holder.ivShow.setBackgroundResource(R.drawable.live_recording);
                    }
                }
                holder.ivShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (device != null && device.getStatus() == Constants.DeviceState.ONLINE) {
                            final CustomDialog dialog = new CustomDialog(AlarmDidActivity.this, R.style.CommonDialogStyle,
                                    R.layout.dialog_alarm);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.show();
                            // The width is applied through the window attributes after show(); 200
                            // dp is converted to pixels.
                            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                            p.width = DimensionConvert.dip2px(AlarmDidActivity.this, 200);
                            TextView tv = (TextView) dialog.findViewById(R.id.dialog_alarm_content);
                            tv.setText("[" + device.getNickName() + "] " + list.get(position).show);
                            dialog.getWindow().setAttributes(p);
                            dialog.findViewById(R.id.dialog_alarm_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.dialog_alarm_live).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(AlarmDidActivity.this, LiveOrBackActivity.class);
                                    intent.putExtra("did", device.getDid());
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.dialog_alarm_playback).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(AlarmDidActivity.this, LiveOrBackActivity.class);
                                    intent.putExtra("did", device.getDid());
                                    intent.putExtra("isPlayBack", true);
                                    // Playback is started from the entry's own time string.
                                    intent.putExtra("playback_data", item.time);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            ToastUtil.showToast(AlarmDidActivity.this, AlarmDidActivity.this.getString(R.string.device_offline));
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Every third completed refresh shows the push_alarm_most tip in place of the timestamp.
     * showTip goes 1 and 2 (timestamps), then 3 (tip) and back to 0.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_PULL_DOWN) {
                mLv.stopRefresh();
                mLv.stopLoadMore();
                showTip++;
                if (showTip % 3 == 0) {
                    mLv.setRefreshTime(getString(R.string.push_alarm_most));
                    showTip = 0;
                } else
                    mLv.setRefreshTime(new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            }
        }
    };

    private void clearRedMsg() {
        clearRedMsg(session, did);
    }

    /**
     * Counters are stored per user under username+"totalMsg" and username+did. Example: total 7
     * and device 3 give total 4 and device 0. Device 5 against total 3 sets total to 0 instead of
     * going negative. The alarm tab calls it too when it opens a device's alarms.
     */
    public static void clearRedMsg(SharedPreferences session, String did) {
        // With no device id there is nothing to clear, and no broadcast is sent.
        if(null == did || did.length() == 0){
            return;
        }
        String un = session.getString("username", "");
        int totalMsg = session.getInt(un + "totalMsg", 0);
        int deviceMsg = session.getInt(un + did, 0);
        session.edit().putInt(un + did, 0).commit();
        session.edit().putInt(un + "totalMsg", totalMsg >= deviceMsg ? (totalMsg - deviceMsg) : 0)
                .commit();
        Intent intentMessage = new Intent();// Create a new Intent object
        intentMessage.setAction("UPDATE_ALARM_MSG_BY_ALARM");
        // The broadcast carries, as a string, the count that was just cleared.
        intentMessage.putExtra("msg", deviceMsg+"");
        MyApplication.app.sendBroadcast(intentMessage);// sendBroadcast broadcast
    }
}
