/*
 * Shows the devices from the global device list that pass a filter, and opens ObsWebViewActivity
 * for the one the user picks. initDatas fills obsDeviceList and count, then requests their status
 * from ObsServerApi. The reply comes back through obsHandler and is handed to the adapter. The
 * apply button reads the adapter's current selection.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.adapter.ObsDeviceAdapter;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.obsreturn.EntriesBean;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectObsDeviceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView tv_back;

    private TextView tv_device_count;
    private TextView btn_apply;

    private RecyclerView recyclerView;
    private ObsDeviceAdapter adapter;

    private List<DeviceInfo> obsDeviceList = new ArrayList<>();

    private SharedPreferences session;
    private int count = 0;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_obs_device);
    }

    @Override
    public void setUpView() {
        // Must run first, because the adapter is built on obsDeviceList and the count label reads
        // count, both filled here.
        initDatas();

        tv_back = findViewById(R.id.top_iv_left);
        tv_device_count = findViewById(R.id.tv_device_count);
        btn_apply = findViewById(R.id.btn_apply);

        recyclerView = findViewById(R.id.device_recycler_view);
        adapter = new ObsDeviceAdapter(this, obsDeviceList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Formats the count into the label string, e.g. with count 3 the placeholder becomes 3.
        String device_count = String.format(getString(R.string.can_choose_device), count);
        tv_device_count.setText(device_count);
    }

    private void initDatas() {
        session = PreferenceManager.getDefaultSharedPreferences(this);

        List<DeviceInfo> list = FList.getInstance().list();

        for (DeviceInfo d : list) {
            // A device qualifies if both flags are set or its deviceId is non-empty. It is then
            // kept only when attr3 is exactly "0" and the server address is configured.
            if ((d.isObsVersion && d.cloudStorageSupport) ||
                    d.deviceId.length() > 0) {
                if (!TextUtils.isEmpty(d.getAttr3()) &&
                        "0".equals(d.getAttr3()) && ObsServerApi.OBS_SERVER_IP.length() > 0) {
                    this.obsDeviceList.add(d);
                    this.count++;
                }
            }
        }

        // The status request is made only when at least one device qualified. With none, the list
        // stays empty and the count label shows 0.
        if (obsDeviceList.size() > 0) {
            ObsServerApi.getObsStatus(obsDeviceList, obsHandler);
        }
    }

    /**
     * The status reply for what 610 carries a parcelable "data" list, which replaces the adapter's
     * status beans. Any other what shows a fixed error toast.
     */
    private Handler obsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 610:
                    Bundle m = msg.getData();
                    if (m != null) {
                        ArrayList<EntriesBean> list = m.getParcelableArrayList("data");
                        adapter.setBeanList(list);
                    }
                    break;
                default:
                    ToastUtil.showToast(SelectObsDeviceActivity.this,
                            "\u7f51\u7edc\u5f00\u4e86\u4f1a\u513f\u5c0f\u5dee\uff0c\u65e0\u6cd5\u83b7\u53d6\u4e91\u5b58\u50a8\u72b6\u6001\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    break;
            }
        }
    };

    @Override
    public void setUpListeners() {
        tv_back.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_iv_left:
                finish();
                break;
            case R.id.btn_apply:
                // With nothing selected, a tip is shown and the screen stays open. Otherwise the
                // chosen device's did opens the web view and this screen closes.
                DeviceInfo deviceInfo = adapter.getCurSelectDevice();
                if (deviceInfo == null) {
                    ToastUtil.showToast(this, getString(R.string.obs_select_device_tips));
                } else {
                    Intent intent = new Intent(this, ObsWebViewActivity.class);
                    intent.putExtra("did", deviceInfo.getDid());
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
