/*
 * Shows the pending share requests held by the host ShareMessagesActivity, keeping only its
 * shareList entries whose dtype is "1", and lets the user accept or reject them. A tapped row
 * opens a three-button dialog for that one request; in edit mode, rows get checkboxes and the
 * bottom buttons send every checked request at once. Edit mode is switched on and off by a
 * "SHARE_MESSAGES" broadcast. Before each request, the chosen row indices are stored in position.
 * When a reply reports success, the matching handler removes those rows from both lists, then
 * finishes the activity if its shareList is empty or refreshes the rows otherwise.
 */
package com.velleno.rasa.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.ShareMessagesActivity;
import com.velleno.rasa.model.ShareInfo;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.MyHttpOperate;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ShareMessagesFragment extends MyBaseFragment implements View.OnClickListener{

    private SwipeRecyclerView mRecyclerView;

    private Button bt_accept,bt_reject;

    private Adapter adapter;

    /**
     * Indices into list of the rows in the current request. onClick fills it in ascending order
     * for the bulk buttons, and a row tap puts that single row's index in it. Both handlers read
     * it only after the reply arrives, so it must not change while a request is pending.
     */
    ArrayList<Integer> position=new ArrayList<>();

    /**
     * Set from each "SHARE_MESSAGES" broadcast. It decides whether rows show a checkbox or an
     * icon, and whether a tap toggles the checkbox or opens the accept/reject dialog.
     */
    private boolean isEdit;

    /**
     * Busy dialog shown just before each request and dismissed first thing in both handlers, so it
     * closes on every reply, including failures.
     */
    private Dialog exitDialog;

    /**
     * Rows of the adapter, one per index, copied once in initData from the activity's shareList.
     */
    ArrayList<ShareInfo> list=new ArrayList<>();

    /**
     * Receives the reply from deleteShare. Posting through this Handler moves the OkHttp result
     * off the network callback thread and onto the thread that built the fragment, where views and
     * toasts can be used.
     */
    private Handler deletehandler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            exitDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            String json = (String)msg.obj;
            // onFailure sends a message with no obj, so a network failure arrives here as null and
            // shows the generic server error.
            if (json == null || json.length() == 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                return;
            }

            String data = LoginDataUtils.getData(json);
            String code = LoginDataUtils.getCode(json);
            HttpUtils.handleCode(getActivity(), code);
            // Success requires code "0" together with data "true". HttpUtils.handleCode is called
            // first for every code.
            if ("0".equals(code) && "true".equals(data)) {
                ToastUtil.showToast(getActivity(),getString(R.string.device_rejected_successfully));
                // Removes every entry of the activity's shareList whose did matches a chosen row.
                // The i-- after a removal checks the element that shifted into slot i. Otherwise,
                // two adjacent matches would leave the second one behind.
                for (int j:position){
                    for (int i=0;i<((ShareMessagesActivity)getActivity()).shareList.size();i++){
                        if (((ShareMessagesActivity)getActivity()).shareList.get(i).getDid().equals( list.get(j).getDid())){
                            ((ShareMessagesActivity)getActivity()).shareList.remove(i);
                            i--;
                        }
                    }
                }
                // Removes rows from the highest index down. For position [1, 3], index 3 goes
                // first, so index 1 still points at the same row. The int cast selects remove(int
                // index) rather than remove(Object).
                for (int i=position.size()-1;i>=0;i--){
                    list.remove((int) position.get(i));
                }
                // Once the activity holds no shares, the now empty list is returned as the result
                // and the activity closes. Otherwise, only the rows are redrawn.
                if (((ShareMessagesActivity)getActivity()).shareList.size()<1) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("shareList", ((ShareMessagesActivity)getActivity()).shareList);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }else{
                    adapter.notifyDataSetChanged();
                }


            } else if ("1".equals(code)) {
                // With code "1", only data "1" and "2" show a message. Any other data shows
                // nothing.
                if ("1".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_parameter_empty));
                } else if ("2".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_visitor_information_no));
                }


            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }
        }
    };
    /**
     * Receives the reply from confireShare. Success removes the chosen rows in the same way as
     * deletehandler, but code "1" has more data cases.
     */
    private Handler confirehandler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            exitDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            String json = (String)msg.obj;

            if (json == null || json.length() == 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                return;
            }

            String data = LoginDataUtils.getData(json);
            String code = LoginDataUtils.getCode(json);
            HttpUtils.handleCode(getActivity(), code);
            if ("0".equals(code) && "true".equals(data)) {
                ToastUtil.showToast(getActivity(),getString(R.string.device_accepted_successfully));
                // Same removal by did and then by descending index as in deletehandler.
                for (int j:position){
                    for (int i=0;i<((ShareMessagesActivity)getActivity()).shareList.size();i++){
                        if (((ShareMessagesActivity)getActivity()).shareList.get(i).getDid().equals( list.get(j).getDid())){
                            ((ShareMessagesActivity)getActivity()).shareList.remove(i);
                            i--;
                        }
                    }
                }
                for (int i=position.size()-1;i>=0;i--){
                    list.remove((int) position.get(i));
                }
                if (((ShareMessagesActivity)getActivity()).shareList.size()<1) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("shareList", ((ShareMessagesActivity)getActivity()).shareList);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }else{
                    adapter.notifyDataSetChanged();
                }


            } else if ("1".equals(code)) {
                if ("1".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_parameter_empty));
                } else if ("2".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_visitor_information_no));
                } else if ("3".equals(data)) {
                    // For data "3", a non-empty local list is returned as the activity result,
                    // rather than the activity's shareList, and the activity finishes.
                    if (list!=null&&list.size()>0){
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_repeat_add));
                        Intent data1 = new Intent();
                        data1.putParcelableArrayListExtra("shareList", list);
                        getActivity().setResult(getActivity().RESULT_OK, data1);
                        getActivity().finish();
                    }else{
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_device_master2));
                    }

                } else if ("4".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_master));
                } else if ("5".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_support_16));
                } else if ("6".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_repeat_add));
                } else if ("7".equals(data)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_device_master_exists));
                }


            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }
        }
    };
    private LinearLayout ll_bottom;
    /**
     * Only inflates and caches the views here. Listeners and the adapter are attached later in
     * initData.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_messages, container, false);
        mRecyclerView = view.findViewById(R.id.device_recycler_view);
        bt_accept = view.findViewById(R.id.bt_accept);
        bt_reject = view.findViewById(R.id.bt_reject);
        ll_bottom = view.findViewById(R.id.ll_bottom);
        return view;
    }

    @Override
    protected void initData() {
        regFilter();

        // The busy dialog is built once and reused for every request from this fragment.
        if (exitDialog == null) {
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        // Only requests of dtype "1" are shown. Other entries stay in the activity's list and are
        // only touched when their did matches a removed row.
        for (ShareInfo shareInfo : ((ShareMessagesActivity) getActivity()).shareList) {
            if ("1".equals(shareInfo.getDtype())) {
                list.add(shareInfo);
            }
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Adapter(getActivity());
        mRecyclerView.setAdapter(adapter);
        bt_reject.setOnClickListener(this);
        bt_accept.setOnClickListener(this);

    }


    /**
     * Both buttons collect the ids of checked rows as a comma list and store their indices in
     * position. If rows 0 and 2 are checked with ids "a" and "c", then ids becomes "a,c" and
     * position becomes [0, 2]. When nothing is checked, no request is sent and the busy dialog
     * stays hidden.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_reject:
                StringBuilder sb=new StringBuilder();
                position.clear();
                for (int i=0;i<list.size();i++){
                    if (list.get(i).getChecked()){
                        sb.append(list.get(i).getId());
                        sb.append(",");
                        position.add(i);
                    }
                }
                if (!TextUtils.isEmpty(sb.toString())){
                    // Drops the trailing comma left by the loop.
                    String ids =sb.toString().substring(0,sb.toString().length()-1);
                    exitDialog.show();
                    deleteShare(ids);
                }
                break;
            case R.id.bt_accept:
                sb=new StringBuilder();
                position.clear();
                for (int i=0;i<list.size();i++){
                    if (list.get(i).getChecked()){
                        sb.append(list.get(i).getId());
                        sb.append(",");
                        position.add(i);
                    }
                }
                if (!TextUtils.isEmpty(sb.toString())){
                    String ids =sb.toString().substring(0,sb.toString().length()-1);
                    exitDialog.show();
                    confireShare(ids);
                }

                break;

        }

    }

    /**
     * Sends a DELETE with an empty form body and the ids in the query string. The response body on
     * success, or no body on failure, is posted to deletehandler.
     */
    private void deleteShare(String id) {

        FormBody requestBody = new FormBody.Builder()
                .build();
        final Request request = new Request.Builder()
                .delete(requestBody)
                .url(Api.ERP_ROOT+"/api/mgr/new/delete-info?id="+id)
                .build();

        final okhttp3.Call call = OkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                deletehandler.sendMessage(msg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body is read here on OkHttp's callback thread. Only the resulting string is
                // handed to the handler.
                String json = response.body().string();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = json;
                deletehandler.sendMessage(msg);
            }
        });
    }
    /**
     * Wraps the ids as {"id": ids} and passes them to MyHttpOperate.request with the GET method
     * and confirehandler, which reads the reply as a JSON string in msg.obj.
     */
    private void confireShare(String id) {

        JSONObject jsob = new JSONObject();
        try {
            jsob.accumulate("id", id);
            StringBuilder service = new StringBuilder(Api.ERP_ROOT);
            service.append("/api/mgr/new/confire-share");
            MyHttpOperate.request(confirehandler, service.toString(), MyHttpOperate.METHOD_GET, jsob.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Sets isRegFilter so that onDestroy unregisters the receiver only when it was registered.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("SHARE_MESSAGES");
        getActivity().registerReceiver(receiver, filter);
    }
    private boolean isRegFilter = false;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // isEdit is taken from the extra before the action is checked, and defaults to false
            // when the extra is absent.
            isEdit = intent.getBooleanExtra("isEdit", false);

            if (action.equals("SHARE_MESSAGES")) {
                if (isEdit){
                    ll_bottom.setVisibility(View.VISIBLE);
                }else{
                    ll_bottom.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Clears isRegFilter before unregistering, so a second call does not unregister twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Binds rows directly from the fragment's list and reads isEdit on every bind, so
     * notifyDataSetChanged is enough to switch modes.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private Context mContext;
        private LayoutInflater inflater;

        public Adapter(Context mContext) {
            this.mContext = mContext;
            this.inflater = LayoutInflater.from(mContext);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_share_messages, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            final ShareInfo shareInfo = list.get(position);
            if (isEdit) {
                holder.cb.setVisibility(View.VISIBLE);
                holder.iv.setVisibility(View.GONE);
            } else {
                holder.cb.setVisibility(View.GONE);
                holder.iv.setVisibility(View.VISIBLE);
            }
            // The listener is set on every bind, so a recycled holder writes to the ShareInfo it
            // currently shows, and the checkbox then shows that item's flag.
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        shareInfo.setChecked(true);
                    } else {
                        shareInfo.setChecked(false);
                    }
                }
            });
            holder.cb.setChecked(shareInfo.getChecked());
            holder.tv_alias.setText(getResources().getString(R.string.device_share_name) + shareInfo.getAlias());

            StringBuilder temp = new StringBuilder();
            String host = shareInfo.getHost();
            // Masks the account. The first 3 characters and everything from index 7 are kept, and
            // indices 3 to 6 become "****". "13812345678" shows as "138****5678". A shorter host
            // keeps only the characters it has in those ranges.
            if (!TextUtils.isEmpty(host)) {
                temp.append(host.substring(0, Math.min(3, host.length())));
                temp.append("****");
                temp.append(host.substring(Math.min(7, host.length())));
            }
            holder.tv_host.setText(getResources().getString(R.string.device_share_account) + temp.toString());

            holder.tv_createTime.setText(getResources().getString(R.string.device_share_create_time) + shareInfo.getCreateTime());
            holder.tv_expireTime.setText(getResources().getString(R.string.device_share_end_time) + shareInfo.getExpireTime());

            // A tap first records this row's index in position, so a successful reply removes this
            // row. In edit mode it flips the checkbox, whose listener updates the item's checked
            // flag. Otherwise it offers accept, reject or cancel, and the first two send a request
            // for this single id.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment's field is named explicitly because the bind parameter position
                    // shadows it. The value stored is the index captured when this row was bound.
                    ShareMessagesFragment.this.position.clear();
                    ShareMessagesFragment.this.position.add(position);
                    if (isEdit) {
                        if (holder.cb.isChecked()) {
                            holder.cb.setChecked(false);
                        } else {
                            holder.cb.setChecked(true);
                        }

                    } else
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.tips_title))
                                .setMessage(getResources().getString(R.string.is_true_false_device_share))
                                .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        exitDialog.show();
                                        String id =shareInfo.getId();
                                        confireShare(id);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.reject), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        exitDialog.show();
                                        String id =shareInfo.getId();
                                        deleteShare(id);
                                    }
                                })
                                .setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                })
                                .show();
                }
            });
        }

        /**
         * Row count follows list directly, so removals show after notifyDataSetChanged.
         */
        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_alias;
            TextView tv_host;
            TextView tv_createTime;
            TextView tv_expireTime;
            LinearLayout ll;
            CheckBox cb;
            ImageView iv;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_alias = itemView.findViewById(R.id.tv_alias);
                tv_host = itemView.findViewById(R.id.tv_host);
                tv_createTime = itemView.findViewById(R.id.tv_createTime);
                tv_expireTime = itemView.findViewById(R.id.tv_expireTime);
                ll = itemView.findViewById(R.id.ll);
                cb = itemView.findViewById(R.id.cb);
                iv = itemView.findViewById(R.id.iv);
            }
        }
    }

    /**
     * Redraws all rows from the current list and isEdit.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
