/*
 * Keeps one AlarmItem per device of FList. refresh rebuilds them in initData, on resume, when the
 * tab becomes visible and on each of the two broadcasts. Each refresh reads the preference
 * counters and the database again, so the items are a snapshot between refreshes. The receiver is
 * registered on the application context in initData and unregistered in onDestroy, guarded by
 * isRegFilter. UPDATE_ALARM_MSG_BY_ALARM only redraws, while UPDATE_ALARM_MSG raises the counters
 * first.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.rasa.MainActivity;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.AlarmDidActivity;
import com.velleno.rasa.activity.PushImgActivity;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.DeviceInfo;
import com.welteren.gcd10000.global.FList;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm tab: each device of FList with its unread alarms, the larger of the push counter in
 * the preferences ("<username><did>", cleared when the device's alarms are opened) and the unread rows of the
 * device table's alarm list. A tap opens the alarm pictures (PushImgActivity) when the device
 * has rows in the alarm table, else its alarm log (AlarmDidActivity). The tab badge shows
 * "<username>totalMsg". A pushed alarm (UPDATE_ALARM_MSG with "alarm_did") counts one up in both.
 */
public class AlarmFragment extends BaseFragment {
    public static final String UPDATE_ALARM_MSG_BY_ALARM = "UPDATE_ALARM_MSG_BY_ALARM";
    public static final String UPDATE_ALARM_MSG = "UPDATE_ALARM_MSG";

    private ListView listView;
    private TextView tvEmpty;
    private AlarmAdapter adapter;
    private SharedPreferences session;
    private final List<AlarmItem> items = new ArrayList<>();
    /**
     * True between registration in initData and unregistration in onDestroy. Unregistering a
     * receiver that was never registered throws IllegalArgumentException, so onDestroy checks this
     * flag.
     */
    private boolean isRegFilter = false;

    /**
     * A snapshot for one row: unread is the number the row's badge shows, and hasPictures chooses
     * which activity a tap opens.
     */
    static class AlarmItem {
        DeviceInfo device;
        int unread;
        boolean hasPictures;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_devices, container, false);
        listView = view.findViewById(R.id.alarm_list);
        tvEmpty = view.findViewById(R.id.alarm_empty);
        adapter = new AlarmAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes items directly, which lines up because the adapter reads
                // the same list.
                openAlarms(items.get(position));
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        IntentFilter filter = new IntentFilter(UPDATE_ALARM_MSG_BY_ALARM);
        filter.addAction(UPDATE_ALARM_MSG);
        // Registered on the application context, and onDestroy unregisters it from that same
        // context.
        Context context = mActivity.getApplicationContext();
        // From API 33 the registration takes an export flag. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        isRegFilter = true;
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // session is set in initData. Before that, refresh would call getString on null, so
        // onResume and onHiddenChanged only refresh once session exists.
        if (session != null) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && session != null) {
            refresh();
        }
    }

    /**
     * Reads the counts again and redraws the list and the tab badge.
     */
    public void refresh() {
        if (mActivity == null) {
            return;
        }
        // Counters are keyed by username plus did, so each account on the phone keeps its own
        // counts. Example: user "u1" and did "X1" give the key "u1X1", and the total uses
        // "u1totalMsg".
        String user = session.getString("username", "");
        DatabaseManager db = new DatabaseManager(mActivity);
        items.clear();
        for (DeviceInfo info : FList.getInstance().list()) {
            AlarmItem item = new AlarmItem();
            item.device = info;
            int dbUnread = db.getUnreadPushByDid(info.getDid());
            // Taking the larger number, not the sum, keeps an alarm present in both places from
            // counting twice. Example: preference 3 and database 5 show 5, not 8.
            item.unread = Math.max(session.getInt(user + info.getDid(), 0), dbUnread);
            // Any row returned by getPushDataByDid for the device makes a tap open the picture
            // screen.
            item.hasPictures = !db.getPushDataByDid(info.getDid(), 0).isEmpty();
            items.add(item);
        }
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // The badge is only set when the host is MainActivity. It shows the preference total
        // alone, so it need not equal the sum of the rows' maxima.
        Activity activity = mActivity;
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showAlarmCount(session.getInt(user + "totalMsg", 0));
        }
    }

    private void openAlarms(AlarmItem item) {
        AlarmDidActivity.clearRedMsg(session, item.device.getDid());
        // The chosen activity gets the device id under the lowercase key "did".
        Intent intent = new Intent(mActivity, item.hasPictures ? PushImgActivity.class : AlarmDidActivity.class);
        intent.putExtra("did", item.device.getDid());
        startActivity(intent);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UPDATE_ALARM_MSG_BY_ALARM.equals(intent.getAction()) && session != null) {
                refresh();
            } else if (UPDATE_ALARM_MSG.equals(intent.getAction()) && session != null) {
                String user = session.getString("username", "");
                // With no alarm_did extra, string concatenation makes the key user + "null". That
                // key matches no device row, but the total still counts one.
                String did = intent.getStringExtra("alarm_did");
                // Both counters rise by one in a single edit, and commit applies them before
                // refresh reads them. Example: 2 and 7 become 3 and 8.
                session.edit().putInt(user + did, session.getInt(user + did, 0) + 1)
                        .putInt(user + "totalMsg", session.getInt(user + "totalMsg", 0) + 1).commit();
                refresh();
            }
        }
    };

    @Override
    public void onDestroy() {
        // mActivity must be non-null to reach the application context used at registration.
        if (isRegFilter && mActivity != null) {
            mActivity.getApplicationContext().unregisterReceiver(receiver);
            isRegFilter = false;
        }
        super.onDestroy();
    }

    private class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder here: the three TextViews are looked up on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm, parent, false);
            }
            AlarmItem item = items.get(position);
            TextView tvName = convertView.findViewById(R.id.item_alarm_name);
            TextView tvDid = convertView.findViewById(R.id.item_alarm_did);
            TextView tvCount = convertView.findViewById(R.id.item_alarm_count);
            String name = item.device.getNickName();
            // A device with an empty nickname is listed under its did.
            tvName.setText(TextUtils.isEmpty(name) ? item.device.getDid() : name);
            tvDid.setText(item.device.getDid());
            if (item.unread > 0) {
                tvCount.setVisibility(View.VISIBLE);
                // Counts above 99 show as "99+": 150 shows "99+" and 42 shows "42". A count of
                // zero hides the badge.
                tvCount.setText(item.unread > 99 ? "99+" : String.valueOf(item.unread));
            } else {
                tvCount.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
