package com.velleno.rasa.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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
import com.velleno.rasa.activity.LiveOrBackActivity;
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

public class AlarmDidFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
    private ImageView ivRight, ivLeft;
    private TextView tvTitle;
    private XListView mLv;
    private LinearLayout layoutNoData,layoutDelete;
    private TextView tvNoData;
    private Button btnSelectAll, btnDelete;
    private MyAdapter adapter;

    public String did = "";//需要显示alarm的did

    private boolean isEdit = true;
    private boolean isEditAll = true;

    private static final int UPDATE_PULL_DOWN = 1004;

    public static boolean isPush = false;
    public static int year = 2017;
    public static int month = 9;
    public static int day = 1;
    public static int hour = 13;
    public static int minute = 50;
    public static int sec = 0;
    public static int channel = 0;
    private SharedPreferences session;

    private Map<String, List<String>> msgMap = new HashMap<>();
    private  Set<String> didSet = new HashSet<>();
    private List<String> didList = new ArrayList<>();

    private List<AlarmInfo> list = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_PULL_DOWN) {
                mLv.stopRefresh();
                mLv.stopLoadMore();
                showTip++;
                if (showTip % 3 == 0) {
                    mLv.setRefreshTime(getString(R.string.push_alarm_most));
                    showTip = 0;
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    mLv.setRefreshTime(sdf.format(new Date()));
                }
            }
        }
    };

    private int showTip = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        ivRight = (ImageView) view.findViewById(R.id.iv_right_back);
        ivRight.setBackgroundResource(R.drawable.images_edit);
        ivLeft = (ImageView) view.findViewById(R.id.iv_left_back);
        ivLeft.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle = (TextView) view.findViewById(R.id.tv_top_title);
        mLv = (XListView) view.findViewById(R.id.frag_push_xlv);
        layoutDelete = (LinearLayout) view.findViewById(R.id.frag_alarm_delete_layout);
        btnSelectAll = (Button) view.findViewById(R.id.frag_alarm_select_all);
        btnDelete = (Button) view.findViewById(R.id.frag_alarm_select_delete);
        layoutNoData = (LinearLayout) view.findViewById(R.id.alarm_no_data_layout);
        tvNoData = (TextView) view.findViewById(R.id.alarm_nodata_tv);
        return view;
    }

    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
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
        mLv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        getListViewData();
        if (list.size() == 0){
            layoutNoData.setVisibility(View.VISIBLE);
            if (did == null || did.length() == 0)
                tvNoData.setText(getString(R.string.param_error));
        }
        adapter = new MyAdapter(getActivity());
        mLv.setAdapter(adapter);

        mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getText(R.string.confirm_delete))
                        .setTitle(getText(R.string.tips_warning))
                        .setPositiveButton(getText(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // position counts the list header
                                        FileOperation.delete2File2(getActivity(), "Alarm.txt", list.get(position - 1).ID + "&");
                                        list.remove(position - 1);
                                        adapter.notifyDataSetChanged();
                                        if (list.size() == 0)
                                            layoutNoData.setVisibility(View.VISIBLE);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getText(R.string.cancel),

                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                mActivity.finish();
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
                new AlertDialog.Builder(getActivity())
                        .setMessage(getText(R.string.confirm_delete))
                        .setTitle(getText(R.string.tips_warning))
                        .setPositiveButton(getText(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        for (Integer i : adapter.deleteMap.keySet()) {
                                            if (adapter.deleteMap.get(i)) {
                                                String id = list.get(i).ID;
                                                FileOperation.delete2File2(getActivity(), "Alarm.txt", id + "&");
                                            }
                                        }
                                        getListViewData();
                                        adapter.deleteMap.clear();
                                        for (int i = 0; i < list.size(); i++) {
                                            adapter.deleteMap.put(i, false);
                                        }
                                        adapter.notifyDataSetChanged();
                                        if (list.size() == 0)
                                            layoutNoData.setVisibility(View.VISIBLE);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getText(R.string.cancel),

                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                break;
        }
    }

    @Override
    public void onRefresh() {
        adapter.deleteMap.clear();
        getListViewData();
        if (!isEdit){
            isEditAll = true;
        }
        adapter.notifyDataSetChanged();
        layoutNoData.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
    }

    @Override
    public void onLoadMore() {
    }

    private void getListViewData() {
        clearRedMsg();
        list.clear();//清空数据

        String recoedline = FileOperation.readFromFile(getActivity(), "Alarm.txt");
        String[] alarms = recoedline.split("\n");
        for (int i = 0; i < alarms.length; i++) {
            AlarmInfo alarm = new AlarmInfo(alarms[i]);
            if (alarm.ID == null || alarm.time == null ||
                    alarm.show == null || alarm.did == null || alarm.channel == null)
                continue;
            if (did.equals(alarm.did)) {
                list.add(new AlarmInfo(alarms[i]));
            }
        }
        if (list.size() > 0) Collections.reverse(list);
    }

    private void clearRedMsg() {
        if (did == null || did.length() == 0)
            return;
        String n2 = session.getString("username", "");
        int totalNum = session.getInt(n2 + "totalMsg", 0);

        int msgNum = session.getInt(n2 + did, 0);
        session.edit().putInt(n2 + did, 0).commit();
        session.edit().putInt(n2 + "totalMsg", (totalNum - msgNum) < 0 ? 0 : (totalNum - msgNum)).commit();
        Intent intent = new Intent();
        intent.setAction("UPDATE_ALARM_MSG_BY_ALARM");
        intent.putExtra("msg", "" + msgNum);
        MyApplication.app.sendBroadcast(intent);
    }

    class AlarmInfo {
        public String ID;
        public String show;
        public String time;
        public String did;
        public String channel;

        public boolean editMode;

        public AlarmInfo(String info) {
            String[] infos = info.split("&");
            if (infos.length == 5) {
                ID = infos[0];
                show = infos[1];
                time = infos[2];
                did = infos[3];
                channel = infos[4];
            }
            if (!isEdit) {
                editMode = true;
            }
        }
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Map<Integer, Boolean> deleteMap = new HashMap<>();

        public MyAdapter(Context context) {
            // 根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 布置listview
            final AlarmInfo alarm = list.get(position);
            final DeviceInfo device = FList.getInstance().getDeviceInfoById(alarm.did);
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // 获得listView布局的view
                convertView = mInflater.inflate(R.layout.item_listview_alarm, null);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.item_alarm_title);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.item_alarm_time);
                viewHolder.ivShow = (ImageView) convertView.findViewById(R.id.item_alarm_iv);
                viewHolder.layoutControl = (LinearLayout) convertView.findViewById(R.id.item_alarm_control);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (device != null) {
                viewHolder.tvTitle.setText("[" + device.getNickName() + "] " + alarm.show);
                if (device.getStatus() == 1) {
                    viewHolder.ivShow.setBackgroundResource(R.drawable.live_recording);
                } else {
                    viewHolder.ivShow.setBackgroundResource(R.drawable.live_recording_sel);
                }
            } else {
                viewHolder.tvTitle.setText(alarm.show);
            }
            viewHolder.tvTime.setText(alarm.time);
            if (alarm.editMode) {
                viewHolder.ivShow.setBackgroundResource(R.drawable.sub_selector);
                viewHolder.ivShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteMap.get(position) != null && deleteMap.get(position)) {
                            viewHolder.ivShow.setSelected(false);
                            deleteMap.put(position, false);
                        } else {
                            viewHolder.ivShow.setSelected(true);
                            deleteMap.put(position, true);
                        }
                    }
                });
                if (deleteMap.get(position) != null && deleteMap.get(position)) {
                    viewHolder.ivShow.setSelected(true);
                } else {
                    viewHolder.ivShow.setSelected(false);
                }
            } else {
                if (device != null) {
                    if (device.getStatus() == 1) {
                        viewHolder.ivShow.setBackgroundResource(R.drawable.live_recording);
                    } else {
                        viewHolder.ivShow.setBackgroundResource(R.drawable.live_recording_sel);
                    }
                }
                viewHolder.ivShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //1. 根据alarm，获取device . 2 根据device的status 判断是否在线
                        if (device != null && device.getStatus() == 1) {
                            final CustomDialog dialog = new CustomDialog(getActivity(), R.style.CommonDialogStyle, R.layout.dialog_alarm);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.show();
                            WindowManager.LayoutParams params = dialog.getWindow()
                                    .getAttributes();
                            params.width = DimensionConvert.dip2px(getActivity(), 200);
                            TextView v1 = (TextView) dialog.findViewById(R.id.dialog_alarm_content);
                            v1.setText("[" + device.getNickName() + "] "+list.get(position).show);
                            dialog.getWindow().setAttributes(params);
                            dialog.findViewById(R.id.dialog_alarm_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.dialog_alarm_live).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, LiveOrBackActivity.class);
                                    intent.putExtra("did", device.getDid());
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.device_offline));
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tvTitle;
            public TextView tvTime;
            public ImageView ivShow;
            private LinearLayout layoutControl;
        }
    }
}
