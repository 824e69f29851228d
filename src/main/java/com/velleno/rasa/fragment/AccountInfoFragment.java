/*
 * Fetches the login history once when the fragment's data is initialised and lists it in a
 * ListView. The OkHttp callback runs off the main thread and hands the reply to a main-looper
 * Handler, which rebuilds the backing list, notifies the adapter and shows or hides the empty
 * view. A failed request clears the list and shows a toast. A reply whose code is not "0" just
 * shows the empty view, with no toast.
 */
package com.velleno.rasa.fragment;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.model.AccountInfo;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The account's login history (DeviceConfigActivity, tag "tag_account_info"): the server's
 * records (terminal/loginHistory, parsed by LoginDataUtils.getAccountInfos) as "time  device
 * address", newest first as the server sends them; none shows "no account info".
 */
public class AccountInfoFragment extends BaseFragment {
    public static final String HISTORY_PATH = "/api/mgr/terminal/loginHistory/YOUR_APP_KEY";
    private ListView listView;
    private TextView tvEmpty;
    /**
     * This is the adapter's backing list. It is cleared and refilled in place, so the adapter
     * keeps seeing the same instance.
     */
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);
        listView = view.findViewById(R.id.account_info_list);
        tvEmpty = view.findViewById(R.id.account_info_empty);
        return view;
    }

    @Override
    protected void initData() {
        adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The account is read from the default preferences. If none is stored, an empty account
        // parameter is sent.
        Request request = new Request.Builder().url(Api.ERP_ROOT + HISTORY_PATH + "?account="
                + Uri.encode(session.getString("account", ""))).build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // what -1 marks a failed request and carries no payload.
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread and handed over as what 1, whatever the
                // HTTP status. The code field inside decides success.
                handler.sendMessage(handler.obtainMessage(1, response.body().string()));
            }
        });
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no activity there is no screen to update, so the reply is dropped.
            if (mActivity == null) {
                return;
            }
            lines.clear();
            // Each record becomes one line through the login_history_item format string, with
            // time, device and address as its three arguments. Lines stay in the order the parsed
            // list has them.
            if (msg.what == 1 && "0".equals(LoginDataUtils.getCode((String) msg.obj))) {
                for (AccountInfo info : LoginDataUtils.getAccountInfos(LoginDataUtils.getData((String) msg.obj))) {
                    lines.add(getString(R.string.login_history_item, info.getLoginTime(), info.getDevice(), info.getAddr()));
                }
            } else if (msg.what != 1) {
                showToast(R.string.server_data_exception);
            }
            // Runs on every path so the adapter sees the cleared list even when nothing was added.
            adapter.notifyDataSetChanged();
            tvEmpty.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };
}
