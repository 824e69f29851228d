/*
 * Shows a device's configuration menu as a two-level expandable list and turns a tapped item into
 * a screen launch or a call on the host activity. initData looks up the device in the shared FList
 * by position, builds the group titles and per-group label arrays, and stores them in mainList and
 * dataSet, which the inner adapter reads directly. A child tap is turned back into a command tag
 * by comparing its label with the same label arrays in getCmd, and start2Activity then acts on
 * that tag. A broadcast receiver registered in initData can later replace the channel or
 * maintenance labels and refresh the list, so each label array and its dataSet entry must always
 * be changed together.
 */
package com.velleno.rasa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.ChannelsManager;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.DeviceEditActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceHVRFragment extends Fragment implements View.OnClickListener {

    /**
     * Index of the device in FList. It is restored from saved state in onActivityCreated before
     * initData reads it, so setPosition has to be called before the fragment's activity is
     * created.
     */
    private int position;
    private DeviceInfo dev;
    private ExpandableListView exList;
    /**
     * Broadcast action the receiver listens for; the "result" string extra chooses which group is
     * rebuilt.
     */
    public static final String INTENT_CHANNEL_MANAGER = "HVR_CHANNEL_MANAGER";
    private Activity mAcitivity;
    private static final int TIME_OUT = 100;

    /**
     * Group titles in display order; the adapter maps each group position through this list to a
     * key in dataSet.
     */
    private List<String> mainList = new ArrayList<>();
    /**
     * Children of each group, keyed by group title. getGroupCount uses this map's size, so every
     * title in mainList must be distinct for all eight groups to appear.
     */
    private Map<String, List<String>> dataSet = new HashMap<>();

    /**
     * The label arrays are kept so getCmd can map a tapped label back to its command; they must
     * hold the same strings as the matching lists in dataSet.
     */
    private String[] mainArray;
    private String[] channelArray;
    private String[] aiArray;
    private String[] videoArray;
    private String[] alarmArray;
    private String[] diskArray;
    private String[] netArray;
    private String[] sysArray;
    private String[] asistArray;

    public DeviceHVRFragment() {
    }

    @SuppressLint("ValidFragment")
    public DeviceHVRFragment(DeviceEditActivity activity) {
        // This constructor sets activity, and initData falls back to the host. getCmd needs it
        // for the recording-plan and email items.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes the position saved by onSaveInstanceState, or keeps the current one, before
        // initData uses it to look up the device.
        if (savedInstanceState != null)
            position = savedInstanceState.getInt("position", position);
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    /**
     * Only inflates the layout and finds the expandable list; the adapter is attached later in
     * initData.
     */
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hvr, container, false);
        exList = (ExpandableListView) view.findViewById(R.id.ex_hvr_config);
        return view;
    }


    private DeviceEditActivity activity;
    /**
     * Has to run after initView, because it attaches the adapter to exList.
     */
    protected void initData() {
        mAcitivity = getActivity();
        if (activity == null && mAcitivity instanceof DeviceEditActivity)
            activity = (DeviceEditActivity) mAcitivity;
        regFilter();
        dev = FList.getInstance().get(position);

        // Eight group titles; this order fixes the group positions used by dataSet, by getCmd's
        // arrays and by the adapter's icon switch.
        mainArray = new String[]{getString(R.string.channelSetting), getString(R.string.AI) ,getString(R.string.recordingSetting), getString(R.string.alarmSetting), getString(R.string.dev_config_disk), getString(R.string.add_type_ap_set), getString(R.string.systemSetting), getString(R.string.systemMaintenance)};
        aiArray = new String[]{getString(R.string.zone_arming),getString(R.string.linkage_setting)};
        // The device type picks the channel group. NVR gets four items starting with device
        // management, other types get three starting with channel name, and with no device the
        // four-item list with lighting control is used.
        if (dev != null) {
            if ("NVR".equalsIgnoreCase(dev.getDtype())) {
                channelArray = new String[]{getString(R.string.deviceManger), getString(R.string.channelName), getString(R.string.dev_set_ircut), getString(R.string.codeSetting)};
            } else {
                channelArray = new String[]{getString(R.string.channelName), getString(R.string.lightingControl), getString(R.string.codeSetting)};
            }
        } else {
            channelArray = new String[]{getString(R.string.deviceManger), getString(R.string.channelName), getString(R.string.lightingControl), getString(R.string.codeSetting)};
        }
        videoArray = new String[]{getString(R.string.recordingPlan)};
        alarmArray = new String[]{getString(R.string.exceptionSetting)};
        diskArray = new String[]{getString(R.string.diskInfo)};
        netArray = new String[]{getString(R.string.networkBasicSetting), getString(R.string.emailSetting)};
        sysArray = new String[]{getString(R.string.dev_info), getString(R.string.dateAndTime)};
        // Starts with three maintenance items; the "update" broadcast appends a fourth.
        asistArray = new String[]{getString(R.string.defaultConfiguration), getString(R.string.autoMaintenance), getString(R.string.reboot)};

        for (String str : mainArray) {
            mainList.add(str);
        }
        List<String> aiList = new ArrayList<>();
        for (String str : aiArray) {
            aiList.add(str);
        }
        List<String> list1 = new ArrayList<>();
        for (String str : channelArray) {
            list1.add(str);
        }

        List<String> list2 = new ArrayList<>();
        for (String str : videoArray) {
            list2.add(str);
        }

        List<String> list3 = new ArrayList<>();
        for (String str : alarmArray) {
            list3.add(str);
        }

        List<String> list4 = new ArrayList<>();
        for (String str : diskArray) {
            list4.add(str);
        }

        List<String> list5 = new ArrayList<>();
        for (String str : netArray) {
            list5.add(str);
        }

        List<String> list6 = new ArrayList<>();
        for (String str : sysArray) {
            list6.add(str);
        }

        List<String> list7 = new ArrayList<>();
        for (String str : asistArray) {
            list7.add(str);
        }

        // Mainlist position n is paired with the nth label list; for example, position 1 holds the
        // two AI items.
        dataSet.put(mainList.get(0), list1);
        dataSet.put(mainList.get(1), aiList);
        dataSet.put(mainList.get(2), list2);
        dataSet.put(mainList.get(3), list3);
        dataSet.put(mainList.get(4), list4);
        dataSet.put(mainList.get(5), list5);
        dataSet.put(mainList.get(6), list6);
        dataSet.put(mainList.get(7), list7);

        adapter = new MyExpandableListViewAdapter(getActivity());
        exList.setAdapter(adapter);

        //group item 监听
        exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Not consuming the click keeps the list's own expand and collapse behaviour.
                return false;
            }
        });

        //child item 监听
        exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Fast repeated taps are ignored so one item is not acted on twice.
                if (DoubleClickAble.isFastDoubleClick())
                    return false;
                // Resolves the position to a label through mainList and dataSet, then the label to
                // a command.
                String key = mainList.get(groupPosition);
                String childName = dataSet.get(key).get(childPosition);
                String cmd = getCmd(childName);
                // An empty tag means there is nothing to launch: either the label matched nothing,
                // or getCmd has already passed the action to the host activity.
                if (TextUtils.isEmpty(cmd))
                    return false;
                start2Activity(cmd);
                // Returning false leaves the click unconsumed for the list.
                return false;
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Selects which FList entry this menu configures; initData reads it and DeviceConfigActivity
     * receives it.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    private DeviceHVRFragment.MyExpandableListViewAdapter adapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in regFilter so the host stops delivering these broadcasts
        // to this fragment.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    private boolean tag = false;

    public void setEmail(boolean isEmail) {
        tag = isEmail;
    }

    /**
     * Acts on a command tag. The channel tag opens ChannelsManager with the device id and the
     * channel count as a string extra, so a count of 8 is sent as "8". The update tag notifies the
     * registered listener. Any other tag opens DeviceConfigActivity, which receives the tag and
     * the device position.
     */
    private void start2Activity(String cmd) {
        if ("tag_channel".equals(cmd)) {
            // The channel screen needs the device id, so nothing opens when there is no device.
            if (dev == null)
                return;
            Intent intent = new Intent(mAcitivity, ChannelsManager.class);
            intent.putExtra("did", dev.getDid());
            intent.putExtra("channel_count", "" + dev.getChannelSize());
            startActivity(intent);
        }
        else if ("tag_update".equals(cmd)) {
                if (onCloudUpdateClickListener != null) {
                    onCloudUpdateClickListener.callback();
                }
        } else {
            Intent intent = new Intent(mAcitivity, DeviceConfigActivity.class);
            intent.putExtra("tag", cmd);
            intent.putExtra("position", position);
            startActivity(intent);

        }
    }

    /**
     * Maps a display label to a command tag by string comparison against the label arrays,
     * checking the groups in order so the first equal label wins. For example, with a three-item
     * channel group "channel name" is index 0 and gives tag_osd; with four items index 0 is device
     * management (tag_channel) and the same label sits at index 1, which still gives tag_osd.
     */
    private String getCmd(String name) {
        // The channel group's length shows which layout initData or the receiver built, and the
        // index-to-tag mapping shifts by one between the two.
        if (channelArray.length == 3) {
            if (channelArray[0].equals(name)) {
                return "tag_osd";
            } else if (channelArray[1].equals(name)) {
                return "tag_ircut";
            } else if (channelArray[2].equals(name)) {
                return "tag_stream";
            }
        } else {
            if (channelArray[0].equals(name)) {
                return "tag_channel";
            } else if (channelArray[1].equals(name)) {
                return "tag_osd";
            } else if (channelArray[2].equals(name)) {
                return "tag_ircut";
            } else if (channelArray[3].equals(name)) {
                return "tag_stream";
            }
        }
        if(aiArray[0].equals(name)){
            return "tag_regional_protection";
        }else if(aiArray[1].equals(name)){
            return "tag_linkage_setting";
        }
        // The recording plan and email items are handled by the host activity directly; their
        // branches return nothing, so control reaches the empty result at the end.
        if (videoArray[0].equals(name)) {
            activity.startRecordActivity();
        } else if (alarmArray[0].equals(name)) {
            return "tag_exception";
        } else if (diskArray[0].equals(name)) {
            return "tag_disk_hvr";
        } else if (netArray[0].equals(name)) {
            return "tag_net";
        } else if (netArray[1].equals(name)) {
            activity.setEmail();
        } else if (sysArray[0].equals(name)) {
            return "tag_info";
        } else if (sysArray[1].equals(name)) {
            return "tag_time";
        } else if (asistArray[0].equals(name)) {
            return "tag_system";
        } else if (asistArray[1].equals(name)) {
            return "tag_uphold";
        } else if (asistArray[2].equals(name)) {
            return "tag_reboot";
        } else if (asistArray[3].equals(name)) {
            return "tag_update";
        }
        return "";
    }

    /**
     * Registers the receiver on the host activity for INTENT_CHANNEL_MANAGER; onDestroy removes
     * it.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_CHANNEL_MANAGER);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Rebuilds one group on request. "channel" restores the four-item channel list, which switches
     * getCmd to its four-item mapping, and "update" adds firmware upgrade as the fourth
     * maintenance item. Any other result changes nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(INTENT_CHANNEL_MANAGER)) {

                String result = intent.getStringExtra("result");

                if (result.equals("channel")) {
                    // Replacing channelArray as well as the dataSet entry keeps getCmd's label
                    // lookup in step with what the list shows.
                    channelArray = new String[]{getString(R.string.deviceManger), getString(R.string.channelName), getString(R.string.lightingControl), getString(R.string.codeSetting)};
                    List<String> list1 = new ArrayList<>();
                    for (String str : channelArray) {
                        list1.add(str);
                    }
                    dataSet.put(mainList.get(0), list1);
                    // Both the list view and the adapter are notified so that expanded groups
                    // redraw with their new children.
                    exList.deferNotifyDataSetChanged();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if ("update".equals(result)) {
                    List<String> list1 = new ArrayList<>();
                    // The fourth item makes asistArray[3] valid, so tapping it gives tag_update
                    // and reaches the cloud update listener.
                    asistArray = new String[]{getString(R.string.defaultConfiguration), getString(R.string.autoMaintenance), getString(R.string.reboot), getString(R.string.firmwareUpgrade)};
                    for (String str : asistArray) {
                        list1.add(str);
                    }
                    // Index 7 is the maintenance group's title in mainList.
                    dataSet.put(mainList.get(7), list1);
                    exList.deferNotifyDataSetChanged();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * start2Activity calls this listener when the firmware upgrade item is tapped; if none is set,
     * the tap does nothing.
     */
    public void setOnCloudUpdateClickListener(OnCloudUpdateClick onCloudUpdateClickListener) {
        this.onCloudUpdateClickListener = onCloudUpdateClickListener;
    }

    OnCloudUpdateClick onCloudUpdateClickListener;

    /**
     * Callback the host implements to respond to the firmware upgrade item.
     */
    public interface OnCloudUpdateClick {

        void callback();
    }

    class ConfigInfo {
        public String confName = "";
        public String confTag = "";

        public ConfigInfo(String name, String tag) {
            this.confName = name;
            this.confTag = tag;
        }
    }

    /**
     * Reads mainList and dataSet on every call, so changing them and then calling
     * notifyDataSetChanged is enough to update the list.
     */
    private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public MyExpandableListViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        //child 的对象
        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // The group position goes through mainList to its title, then to that group's list in
            // dataSet.
            return dataSet.get(mainList.get(groupPosition)).get(childPosition);
        }

        //group的个数
        @Override
        public int getGroupCount() {
            return dataSet.size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which fits hasStableIds returning false.
            return childPosition;
        }

        //child的个数
        @Override
        public int getChildrenCount(int groupPosition) {
            return dataSet.get(mainList.get(groupPosition)).size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        //group 的对象
        @Override
        public Object getGroup(int groupPosition) {
            // Returns the group's child list, not its title.
            return dataSet.get(mainList.get(groupPosition));
        }

        //group 的样式
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
            // set as its tag, and a reused row reads that holder back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hvr_main, null);
                holder = new ViewHolder();
                holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.hvr_layout_main);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.hvr_main_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(mainList.get(groupPosition));
            return convertView;
        }

        //child的视图
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hvr_sub, null);
                holder = new ViewHolder();
                holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.hvr_layout_sub);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.hvr_sub_tv);
                holder.imageView = convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String childName = dataSet.get(mainList.get(groupPosition)).get(childPosition);
            LogUtils.e("rzk","childName: "+childName);
            holder.tvTitle.setText(dataSet.get(mainList.get(groupPosition)).get(childPosition));
             // Icons are chosen by group and child position, not by label, so reordering or
             // changing a label array needs matching changes here.
             switch (groupPosition) {
                 case 0:
                    switch (childPosition){
                        case 0:
                            holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.channel_setting));
                            break;
                        case 1:
                            holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.osd_setting));
                            break;
                        case 2:
                            holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.light_setting));
                            break;
                        case 3:
                            holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.video_setting));
                            break;
                    }
                     break;
                 case 1:
                     switch (childPosition){
                         case 0:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_regional_protection));
                             break;
                         case 1:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_alarm));
                             break;
                     }
                     break;
                 case 2:
                     switch (childPosition){
                         case 0:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_record));
                             break;
                     }
                     break;
                 case 3:
                     switch (childPosition){
                         case 0:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.error_setting));
                             break;
                     }
                     break;
                 case 4:
                     switch (childPosition){
                         case 0:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.disk_setting));
                             break;
                     }
                     break;
                 case 5:
                     switch (childPosition){
                         case 0:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_net));
                             break;
                         case 1:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_email));
                             break;
                     }
                     break;
                 case 6:
                     switch (childPosition){
                         case 0:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_info));
                             break;
                         case 1:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_time));
                             break;
                     }
                     break;
                 // Group 7 is maintenance; case 3 is the firmware upgrade item added by the
                 // "update" broadcast.
                 case 7:
                     switch (childPosition){
                         case 0:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_set));
                             break;
                         case 1:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_maintenance));
                             break;
                         case 2:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_set));
                             break;
                         case 3:
                             holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.dev_update));
                             break;
                     }
                     break;
             }
            return convertView;
        }

        class ViewHolder {
            public LinearLayout layoutMain;
            public TextView tvTitle;
            public ImageView imageView;
        }

        //child是否可选
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child accepts taps, which onChildClick depends on.
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }
}
