/*
 * Shows the visitors a device is shared with and lets the user share it, assign it or unbind from
 * it, all driven by the device index given to setPosition. Each network call is enqueued on
 * OkHttp, and its callback posts the raw response text to a Handler, which parses code and data
 * with LoginDataUtils and then updates views or shows a toast. Unbinding is a chain: a confirm
 * dialog, then a token request handled by getTokenHandler, then the unbind request carrying that
 * token, handled by unbindHandler. The shared exitDialog is shown by onResume and by the unbind
 * confirm, and it is dismissed when a chain ends in an error or an empty result. A DEVICE_TRANSFER
 * broadcast closes the host activity.
 */
package com.velleno.rasa.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.DeviceShareActivity;
import com.velleno.rasa.activity.VisitorSettingsActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.VisitorInfo;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.widget.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Also registered as the host's save-icon listener, whose callback has nothing to do on this page.
 */
public class ShareManagementFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    private DeviceInfo device;
    private SharedPreferences session;
    private TextView tv_share, tv_shared, tv_addible, tv_name;
    private Button bt_unbind, bt_assignment;
    private MyAdapter adapter;
    XListView listView;
    /**
     * Visitors for the current device. listHandler replaces this list wholesale, and both the
     * adapter and item clicks read it, so adapter row i is list.get(i).
     */
    private List<VisitorInfo> list = new ArrayList<>();
    /**
     * Index into FList of the device being managed. It defaults to 0 and must be set through
     * setPosition before initData and the onResume fetch read it.
     */
    private int position;
    /**
     * Progress dialog shared by the list and unbind requests. It stays null until the first
     * onResume, so the handlers that dismiss it rely on onResume having run.
     */
    private Dialog exitDialog;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.ftagment_share_management, container, false);
        listView = view.findViewById(R.id.listView);
        tv_share = view.findViewById(R.id.tv_share);
        bt_unbind = view.findViewById(R.id.bt_unbind);
        bt_assignment = view.findViewById(R.id.bt_assignment);
        tv_shared = view.findViewById(R.id.tv_shared);
        tv_addible = view.findViewById(R.id.tv_addible);
        tv_name = view.findViewById(R.id.tv_name);
        return view;
    }

    @Override
    protected void initData() {
        // Registers the DEVICE_TRANSFER receiver, and onDestroy unregisters it, so the two calls
        // must stay paired.
        regFilter();
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        tv_share.setOnClickListener(this);
        bt_unbind.setOnClickListener(this);
        bt_assignment.setOnClickListener(this);
        // Pull-to-refresh and load-more are off, so the list is reloaded only from onResume.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        adapter = new MyAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView puts a header row in front of the items
                VisitorInfo info = list.get(position-1);
                Intent intent = new Intent(getActivity(),VisitorSettingsActivity.class);
                intent.putExtra("info",info);
                startActivity(intent);
            }
        });
        device = FList.getInstance().get(position);
        // Falls back to the bare label followed by ':' when the device is missing or has no
        // nickname.
        if (device != null && !TextUtils.isEmpty(device.getNickName())) {
            tv_name.setText(getResources().getString(R.string.dev_info_name) + ":" + device.getNickName());
        } else {
            tv_name.setText(getResources().getString(R.string.dev_info_name) + ":");
        }
    }

    /**
     * Runs on the thread that created the fragment, which is the main thread in normal use, so it
     * can touch views. The getActivity check drops results that arrive after the fragment is
     * detached.
     */
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            // Dismisses the progress dialog shown by onResume before any branch runs, so both
            // failures and successes clear it.
            exitDialog.dismiss();
            String result = (String) msg.obj;
            // A network failure arrives with no obj, so it lands here as null and is reported the
            // same way as an empty body.
            if (result == null || result.length() == 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                return;
            }
            String data = LoginDataUtils.getData(result);
            String code = LoginDataUtils.getCode(result);
            // Code 0 with data replaces the list, and code 1 carries a reason number in data. Any
            // other code, or code 0 with empty data, falls through to the generic error toast.
            if ("0".equals(code) && !TextUtils.isEmpty(data)) {
                list.clear();
                list.addAll(LoginDataUtils.getList(data));
                adapter.notifyDataSetChanged();
                tv_shared.setText(list.size() + "");
                // Remaining slots are 16 minus the count. For example, 3 visitors show 3 shared
                // and 13 addible.
                tv_addible.setText((16 - list.size()) + "");
            } else if ("1".equals(code)) {
                // Under code 1, data values other than 1 or 2 show no toast, although the dialog
                // has already been dismissed.
                if ("1".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_parameter_empty));
                } else if ("2".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_device_not_master));
                }
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }
        }
    };

    /**
     * Fetches the visitor list for the current device by its did. It returns without making a
     * request when FList has no device at position.
     */
    private void list() {
        DeviceInfo info = FList.getInstance().get(position);
        if (info == null)
            return;
        String did = info.getDid();
        Request request = new Request.Builder().url(Api.ERP_ROOT + "/api/mgr/new/list?did=" + did).build();
        // enqueue runs the callbacks on an OkHttp worker thread, so results are handed to
        // listHandler rather than applied to views here.
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                listHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory. Any HTTP status reaches this point,
                // and the body text alone decides the outcome in listHandler.
                String result = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = result;
                listHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The value is also forwarded to DeviceShareActivity as the "position" extra.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Save-icon callback from DeviceConfigActivity. This page has nothing to save.
     */
    @Override
    public void callback() {
    }

    @Override
    public void onClick(View v) {
        // Drops a click that follows the previous one too quickly, so one tap cannot open two
        // activities or two confirm dialogs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        // Built up front for both share actions, and the unbind branch ignores it. The assignment
        // button differs from share only by the isAssignment extra.
        Intent intent = new Intent(getActivity(), DeviceShareActivity.class);
        switch (v.getId()) {
            case R.id.tv_share:
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.bt_unbind:
                getToken();
                break;
            case R.id.bt_assignment:
                intent.putExtra("position", position);
                intent.putExtra("isAssignment",true);
                startActivity(intent);
                break;
        }
    }

    /**
     * Asks the user to confirm unbinding first, and only the positive button starts the token
     * request. Its result goes to getTokenHandler and then, on code 0, to unbind.
     */
    private void getToken() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.unbind_tips))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Guards show against a finishing activity and against a dialog that is
                        // already showing. exitDialog was created in onResume, which ran before
                        // this button could be tapped.
                        if (getActivity() != null && !getActivity().isFinishing() && !exitDialog.isShowing()) {
                            exitDialog.show();
                        }
                        // Third-party logins are keyed by the stored account, and other logins by
                        // username. unbind repeats the same choice, so both requests name the same
                        // user.
                        String userName = session.getBoolean("thirdLogin", false) ? session.getString("account", "") : session.getString("username", "");
                        // Uri.encode escapes the account so characters such as & or spaces cannot
                        // split the query string.
                        Request request = new Request.Builder().url(Api.ERP_ROOT + "/api/mgr/new/getToken/YOUR_APP_KEY?account=" + Uri.encode(userName)).build();
                        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Message msg = Message.obtain();
                                msg.what = -1;
                                getTokenHandler.sendMessage(msg);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String result = response.body().string();
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = result;
                                getTokenHandler.sendMessage(msg);
                            }
                        });
                        // Closes the confirm dialog right away. The request keeps running, and
                        // exitDialog stays up until a handler ends the chain.
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create().show();
    }

    /**
     * Does not dismiss exitDialog on code 0, so the progress dialog stays shown while unbind runs.
     * A failed token request arrives with a null obj and takes the empty-result branch.
     */
    private Handler getTokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            String result = (String) msg.obj;
            int what = msg.arg1;
            if (result == null || result.length() == 0) {
                exitDialog.dismiss();
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                return;
            }
            String data = LoginDataUtils.getData(result);
            String code = LoginDataUtils.getCode(result);
            if ("0".equals(code)) {
                // data here is the token, sent as the token header of the unbind request.
                unbind(data);
            } else if ("1".equals(code)) {
                exitDialog.dismiss();
                if ("1".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_parameter_empty));
                } else if ("2".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.no_account_info));
                }
            } else {
                exitDialog.dismiss();
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }
        }
    };


    /**
     * Sends the unbind request for the current user and device through okHttpClient2, with the
     * token header. It returns without making a request when FList has no device at position.
     */
    private void unbind(String data) {
        String userName = session.getBoolean("thirdLogin", false) ? session.getString("account", "") : session.getString("username", "");
        DeviceInfo info = FList.getInstance().get(position);
        if (info == null)
            return;
        String did = info.getDid();
        Request request = new Request.Builder().addHeader("token", data).url(Api.ERP_ROOT + "/api/mgr/new/share/unbind?account=" + Uri.encode(userName) + "&did=" + did).build();
        OkhttpManager.okHttpClient2.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                unbindHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = result;
                unbindHandler.sendMessage(msg);
            }
        });
    }

    private Handler unbindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            String result = (String) msg.obj;
            if (result == null || result.length() == 0) {
                exitDialog.dismiss();
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                return;
            }
            String data = LoginDataUtils.getData(result);
            String code = LoginDataUtils.getCode(result);
            // Every code is passed to HttpUtils.handleCode, with mActivity inherited from
            // BaseFragment, before the branches below run.
            HttpUtils.handleCode(mActivity, code);
            if ("0".equals(code)) {
                // On success, hands result code 200 to the activity that started the host and
                // closes the host activity.
                getActivity().setResult(200);
                getActivity().finish();
            } else if ("1".equals(code)) {
                exitDialog.dismiss();
                // Each numbered reason under code 1 maps to its own message, and an unlisted value
                // shows no toast.
                if ("1".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_parameter_empty));
                } else if ("2".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_device_not_master));
                } else if ("3".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_device_master_exists));
                } else if ("4".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_identity_expired));
                } else if ("5".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_permission_fail));
                } else if ("-9".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_token_prompt));
                }
            } else {
                exitDialog.dismiss();
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }
        }
    };

    /**
     * Rows read visitors straight from the fragment's list, so calling notifyDataSetChanged after
     * changing list is all a refresh needs. Item clicks also go to list directly rather than
     * through getItem.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView tv_account, tv_update_time;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is offered, and caches its two text views
            // in a ViewHolder tag so scrolling reuses rows without repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_share, null, false);
                holder.tv_account = convertView.findViewById(R.id.tv_account);
                holder.tv_update_time = convertView.findViewById(R.id.tv_update_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // position here is the adapter index, without the header offset that onItemClick
            // subtracts.
            VisitorInfo info = list.get(position);
            // A null or empty account or update time shows as blank text.
            holder.tv_account.setText(TextUtils.isEmpty(info.account) ? "" : info.account);
            holder.tv_update_time.setText(!TextUtils.isEmpty(info.update_time) ? info.update_time : "");
            return convertView;
        }
    }

    /**
     * Closes the host activity on a DEVICE_TRANSFER broadcast, and the switch ignores any other
     * action.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "DEVICE_TRANSFER":
                    getActivity().finish();
                    break;
            }
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_TRANSFER");
        // Registered on the activity rather than on the fragment, so the unregister in onDestroy
        // must use the same activity.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created once and then reused. It is cancelable, so the back key dismisses it without
        // stopping the request.
        if (exitDialog == null) {
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        // Every resume shows the progress dialog and refetches, which also refreshes the list
        // after the user returns from the share or visitor screens.
        exitDialog.show();
        list();
    }
}
