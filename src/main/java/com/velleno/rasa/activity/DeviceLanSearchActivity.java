/*
 * Runs a LAN device search through the ShakeManager singleton and lists the DID and IP of each
 * device found, so the user can pick one. setUpView wires the views and reads an optional
 * ChannalInfo list from the launching intent. It then hands ShakeManager the handler, a 15-second
 * search time and a multicast lock, and starts the search. Results come back to the handler as
 * JSON, where they are filtered, checked for duplicates by IP and appended to the list the adapter
 * reads. A delayed SEARCH_FINISHED message ends the progress state, picking an item returns its
 * DID as the activity result, and onDestroy stops the search.
 */
package com.velleno.rasa.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.ChannalInfo;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.DIDUtils;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceLanSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivRefresh;
    private ListView listView;
    private RelativeLayout scanResultMask;
    private ProgressBar progressBar;
    /**
     * Backing data for the adapter. Entries are only appended, in arrival order, and nothing in
     * this class clears them, so a refresh keeps earlier results.
     */
    private List<SearchResult> list = new ArrayList<>();
    /**
     * Maps IP to DID and serves only as the duplicate check: a second report from an IP already
     * stored here is dropped.
     */
    private Map<String, String> resultMap = new HashMap<>();
    private SearchResultListAdapter resultListAdapter;
    private final static String TAG="DeviceLanSearchActivity";
    private WifiManager.MulticastLock lock;
    private TextView tvCount;
    /**
     * Format pattern loaded in findViews; String.format fills it with the list size as its single
     * argument.
     */
    private String count;
    public final static String QR_KEY = "qrKey";
    public final static String IP="ip";
    public final static String DID="DID";
    public final static String CHUM="chum";
    /**
     * Set only when the launching intent carries a "list" extra. Whether it is null decides how
     * results are filtered and how item clicks are checked.
     */
    public List<ChannalInfo> selectList;
    /**
     * UIDs copied from selectList; a search result whose DID is in this list is hidden.
     */
    public List<String> selectDid;


    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * builds the activity, and the view updates below run there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // a device found by ShakeManager, as JSON
                case ShakeManager.HANDLE_ID_SEARCH_RESULT:

                    String result=msg.obj.toString();
                    if(!TextUtils.isEmpty(result)){
                        try {
                            // getString throws when the ip or DID key is missing, while optString
                            // returns an empty string for a missing chum. Thrown errors, including
                            // a non-numeric chum in Integer.parseInt, land in the catch below and
                            // are only logged.
                            JSONObject jsonObject=new JSONObject(result);
                            String ip=jsonObject.getString(IP);
                            String did=jsonObject.getString(DID);
                            String ch=jsonObject.optString(CHUM);
                            if(TextUtils.isEmpty(did)||TextUtils.isEmpty(ip)){
                                return;
                            }
                            if(!DIDUtils.isDid(did)){
                                return;
                            }
                            // Without a selection list, devices already in FList's map are
                            // skipped, and so are DIDs that are exactly 20 characters long.
                            if(null==selectDid){
                                if(FList.getInstance().map().containsKey(did)) return;
                                if(did.length()==20) return;
                            }
                            // Drops a repeated IP, and any IP longer than 15 characters, which is
                            // the length of the longest dotted IPv4 address such as
                            // 255.255.255.255.
                            if(resultMap.containsKey(ip)) return;
                            if(ip.length()>15) return;
                            // In selection mode, DIDs already selected are hidden, and so is any
                            // result whose chum parses to more than 1. For example chum "2" is
                            // dropped, while "1" or an empty value is kept.
                            if(null!=selectDid){
                                if(selectDid.contains(did)) return;
                                if(null!=ch&&!ch.equals("")) {
                                    if (Integer.parseInt(ch) > 1) {
                                        return;
                                    }
                                }
                            }
                            // An accepted result cancels the pending 15-second timeout and shows
                            // the list at once. SEARCH_FINISHED is then queued again only by a
                            // later SEARCH_PREPARE.
                            handler.removeMessages(SEARCH_FINISHED);
                            progressBar.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            scanResultMask.setVisibility(View.GONE);
                            resultMap.put(ip, did);
                            list.add(new SearchResult(did, ip));
                            tvCount.setText(String.format(count, list.size()));
                            resultListAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtils.i(TAG,e.getMessage());
                        }
                    }
                    break;

                // Timeout path. With no results, the empty-state mask replaces the spinner;
                // otherwise the list is shown and the count refreshed.
                case SEARCH_FINISHED:
                    if(list!=null&&list.size()==0){
                        if(scanResultMask.getVisibility()==View.GONE){
                            scanResultMask.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    } else{

                        if(progressBar.getVisibility()==View.VISIBLE){
                            progressBar.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        tvCount.setText(String.format(count, list.size()));
                        resultListAdapter.notifyDataSetChanged();
                    }
                    break;
                // Resets the screen to the searching state and arms a new 15-second timeout.
                // Removing any queued SEARCH_FINISHED first stops an earlier search's timeout from
                // ending this one early.
                case SEARCH_PREPARE:

                    handler.removeMessages(SEARCH_FINISHED);

                    if(scanResultMask.getVisibility()==View.VISIBLE){
                        scanResultMask.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(SEARCH_FINISHED,15000);

                    break;
            }
        }
    };
    /**
     * Message codes local to this activity. They share the switch with
     * ShakeManager.HANDLE_ID_SEARCH_RESULT, so they must differ from that value.
     */
    private static final int SEARCH_PREPARE = 100;
    private static final int SEARCH_FINISHED = 120;



    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lan_search);
        // The multicast lock is only created here and is not acquired in this class. It goes to
        // ShakeManager in setUpView and is released in onDestroy.
        WifiManager manager= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("localWifi");

    }

    @Override
    public void setUpListeners() {

    }

    @Override
    public void setUpView() {
        findViews();
    }
    public void findViews(){
        ivBack= (ImageView) findViewById(R.id.iv_left_back);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle= (TextView) findViewById(R.id.tv_top_title);
        ivRefresh= (ImageView) findViewById(R.id.iv_right_back);
        ivRefresh.setImageResource(R.drawable.lan_refresh);
        listView= (ListView) findViewById(R.id.lan_search_listview);
        scanResultMask= (RelativeLayout) findViewById(R.id.rl_scan_result_mask);
        progressBar= (ProgressBar) findViewById(R.id.window_progressbar);
        resultListAdapter = new SearchResultListAdapter(this);
        listView.setAdapter(resultListAdapter);
        // A "list" extra of ChannalInfo objects turns on selection mode. Its UIDs are copied into
        // selectDid for the result filter; the cast is unchecked.
        Intent intent=getIntent();
        if(null!=intent){
            selectList= (List<ChannalInfo>) intent.getSerializableExtra("list");
            if(null!=selectList){
                selectDid=new ArrayList<>();
                for(int i=0;i<selectList.size();i++){
                    String get_uid=selectList.get(i).getUID();
                    selectDid.add(get_uid);
                }
            }
        }

        count=getResources().getString(R.string.acti_lan_search_count_ios);

        findViewById(R.id.iv_left_back).setOnClickListener(this);
        findViewById(R.id.iv_right_back).setOnClickListener(this);
        tvCount= (TextView) findViewById(R.id.acti_lan_search_count);
        listView.setOnItemClickListener(this);

        tvTitle.setText(getString(R.string.btnSearch));
        // Handler, search time and lock are all set before startShaking, so the search starts with
        // this activity's handler and settings.
        ShakeManager.getInstance().setHandler(handler);
        ShakeManager.getInstance().setSearchTime(15000);
        ShakeManager.getInstance().setLock(lock);
        startShaking();
    }
    /**
     * SEARCH_PREPARE is queued before the search starts. The handler runs messages in order, so
     * the spinner state is set before any result queued later is handled.
     */
    private void startShaking() {
        handler.sendEmptyMessage(SEARCH_PREPARE);
        ShakeManager.getInstance().shaking();
    }
    @Override
    public void onClick(View v) {
        // Rapid repeat taps, as judged by DoubleClickAble, are ignored, so a quick second tap
        // neither restarts the search nor finishes twice.
        if(DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right_back:
                // Refresh clears only the count text. list and resultMap keep their entries, so
                // rediscovered IPs are ignored and the count carries on from the old size.
                tvCount.setText("");
                this.startShaking();
                break;
        }
    }

    /**
     * Reads the activity's list directly, so every change to list must be followed by
     * notifyDataSetChanged, as the handler does.
     */
    private class SearchResultListAdapter extends BaseAdapter {
        private Context context;
        public SearchResultListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchResult result = list.get(position);
            final ViewHolder holder;
            // A row is inflated only when the ListView passes no convertView. Its TextViews are
            // cached in a ViewHolder tag and reused when the view is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_device_result, null);
                holder = new ViewHolder();
                holder.uid = (TextView) convertView.findViewById(R.id.tv_uid);
                holder.ip= (TextView) convertView.findViewById(R.id.tv_ip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.uid.setText("DID:"+result.getUID());
            holder.ip.setText("IP:"+result.getIP());
            return convertView;
        }

        /**
         * 存放列表项控件句柄
         */
        private final class ViewHolder {
            public TextView ip;
            public TextView uid;
        }

    }
    /**
     * @description 局域网搜索结果
     */
    private class SearchResult implements Serializable {
        private String UID;
        private String IP;
        public SearchResult(String uid,String ip){
            this.UID=uid;
            this.IP=ip;
        }

        public String getUID() {
            return UID;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }

        public String getIP() {
            return IP;
        }

        public void setIP(String IP) {
            this.IP = IP;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResult result = list.get(position);
        String did = result.getUID();

        if (!TextUtils.isEmpty(did)) {
            // Outside selection mode, a device already in FList's map is refused with a toast.
            // This repeats the result filter, which matters if the map gained the device after it
            // was listed.
            if(null==selectDid){
                if(FList.getInstance().map().get(did)!=null) {
                    ToastUtil.showToast(DeviceLanSearchActivity.this, getString(R.string.dev_has_been_exist));
                    return;
                }
            }
            // The chosen DID goes back to the caller under the "DID" extra with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("DID", did);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout stops it from touching views after destruction. release is
        // wrapped in try because MulticastLock.release throws when a reference-counted lock is not
        // held.
        if (null!=handler) handler.removeMessages(SEARCH_FINISHED);
        try {
            if(lock!=null)lock.release();
        } catch (Exception e) {
        }
        ShakeManager.getInstance().stopShaking();
    }
}
