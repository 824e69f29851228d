/*
 * Lists the pending device-transfer entries (dtype "2") taken from the host
 * ShareMessagesActivity's shareList, and lets the user accept or reject each one from a
 * three-button dialog. Accepting sends the entry's did and visitor through MyHttpOperate with
 * confirehandler. Rejecting sends an OkHttp DELETE whose callbacks forward the outcome to
 * deletehandler. The tapped row index is kept in the position field, and requestPending blocks
 * further taps until a handler runs. On success each handler prunes the activity's shareList and
 * the local list, then either returns the emptied list as the activity result or refreshes the
 * adapter and the activity.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public  class AssignmentMessagesFragment extends MyBaseFragment implements View.OnClickListener {


    /**
     * Holds just the index of the row whose dialog was last opened; it is cleared and refilled on
     * each tap and read with get(0) by both handlers, which reach it as
     * AssignmentMessagesFragment.this.position because the bind parameter shadows it.
     */
    ArrayList<Integer> position = new ArrayList<>();
    private SwipeRecyclerView mRecyclerView;
    private Adapter adapter;
    /**
     * Loading dialog shown while an accept or reject request is running; both handlers dismiss it.
     */
    private Dialog exitDialog;
    /**
     * Set when Accept or Reject is pressed and cleared when a handler runs; while it is true, row
     * taps are ignored.
     */
    private boolean requestPending;

    /**
     * Adapter data: the dtype "2" subset of the activity's shareList, so its indices are row
     * positions rather than shareList indices.
     */
    ArrayList<ShareInfo> list = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assignment_messages, container, false);
        mRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.device_recycler_view);
        return view;
    }

    @Override
    protected void initData() {

        // Built only once, so a later call reuses the same dialog.
        if (exitDialog == null) {
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        // only transfer entries belong to this page
        for (ShareInfo shareInfo : ((ShareMessagesActivity) getActivity()).shareList) {
            if ("2".equals(shareInfo.getDtype())) {
                list.add(shareInfo);
            }
        }




        // The adapter is attached only after list is filled, so the first layout already shows
        // every matching entry.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter  = new Adapter(getActivity());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {




        }
    }





    /**
     * Reads the outer list directly, so any removal from list must be followed by
     * notifyDataSetChanged.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private LayoutInflater inflater;
        private Context mContext;

        public Adapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.item_share_messages, parent, false));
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

                tv_alias = (TextView) itemView.findViewById(R.id.tv_alias);
                tv_host = (TextView) itemView.findViewById(R.id.tv_host);
                tv_createTime = (TextView) itemView.findViewById(R.id.tv_createTime);
                tv_expireTime = (TextView) itemView.findViewById(R.id.tv_expireTime);
                ll = (LinearLayout) itemView.findViewById(R.id.ll);
                cb = (CheckBox) itemView.findViewById(R.id.cb);
                iv = (ImageView) itemView.findViewById(R.id.iv);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            final ShareInfo info = list.get(position);


            // The checkbox is hidden and the image shown, but the listener below still mirrors any
            // check change into ShareInfo.setChecked.
            holder.cb.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);

            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        info.setChecked(true);
                    } else {
                        info.setChecked(false);
                    }


                }
            });


            // Each label is a string-resource prefix with the entry's value appended.
            holder.tv_alias.setText(getResources().getString(R.string.device_share_name) + info.getAlias());

            // mask the middle part of the account
            StringBuilder sb = new StringBuilder();
            String host = info.getHost();
            if (!TextUtils.isEmpty(host)) {
                // Keeps the first 3 characters and everything from index 7, and puts four
                // asterisks in place of indices 3 to 6. For example, 13812345678 becomes
                // 138****5678. A shorter host keeps only the characters it has in those ranges.
                sb.append(host.substring(0, Math.min(3, host.length())));
                sb.append("****");
                sb.append(host.substring(Math.min(7, host.length())));
            }

            // A null or empty host leaves sb empty, so only the account prefix is shown.
            holder.tv_host.setText(getResources()
                    .getString(R.string.device_share_account) + sb.toString());
            holder.tv_createTime.setText(getResources().getString(R.string.device_share_create_time) + info.getCreateTime());
            holder.tv_expireTime.setText(getResources().getString(R.string.device_share_end_time) + info.getExpireTime());

            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignores taps while a request started from this page is still in flight.
                    if (requestPending) {
                        return;
                    }
                    AssignmentMessagesFragment.this.position.clear();
                    AssignmentMessagesFragment.this.position.add(position);
                    // Positive accepts, negative rejects, and neutral cancels without sending
                    // anything.
                    new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.tips_title))
                            .setMessage(getResources().getString(R.string.accept_device_transfer))
                            .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                    // The flag and loading dialog are set before the request so
                                    // that a tap made during the request is dropped.
                                    requestPending = true;
                                    exitDialog.show();

                                    String did = info.getDid();
                                    String visitor = info.getVisitor();

                                    confireShare(did, visitor);

                                }
                            }).setNegativeButton(getResources().getString(R.string.reject), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();


                            requestPending = true;
                            exitDialog.show();
                            // Rejecting identifies the entry by its own id, whereas accepting uses
                            // did and visitor.
                            String id = info.getId();


                            deleteShare(id);


                        }

                    }).setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel leaves requestPending false; the stored index is simply
                            // overwritten by the next tap.
                            dialog.dismiss();
                        }
                    }).show();

                }
            });

        }


        @Override
        public int getItemCount() {
            return list.size();
        }


    }


    /**
     * Sends a DELETE with an empty form body and the id in the query string. OkHttp runs the
     * callbacks off the main thread, so results are passed to deletehandler as Messages.
     */
    private void deleteShare(String id) {
        FormBody formBody = new FormBody.Builder()
                .build();

        Request request = new Request.Builder()
                .delete(formBody)
                .url(Api.ERP_ROOT + "/api/mgr/new/delete-info?id=" + id)
                .build();
        Call call = OkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure message carries no obj, so deletehandler takes its last branch and
                // shows the server-data-exception toast.
                Message msg = Message.obtain();
                msg.what = -1;
                deletehandler.sendMessage(msg);


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // The whole body is read as a string here and handed to the handler as msg.obj.
                String string = response.body().string();

                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = string;
                deletehandler.sendMessage(msg);
            }
        });
    }



    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and handleMessage
     * runs there.
     */
    private Handler deletehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reset before the activity check, so the flag and dialog are cleared even when the
            // fragment is no longer attached.
            requestPending = false;
            exitDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            Object result = msg.obj;
            // Rejects a null obj (the failure case) and an empty body.
            if (result != null && !"".equals(result) && result.toString().length() != 0) {

                String data = LoginDataUtils.getData(result.toString());
                String code = LoginDataUtils.getCode(result.toString());
                // Every parsed code goes to HttpUtils.handleCode before the branches below.
                HttpUtils.handleCode(getActivity(), code);

                // Success needs both code "0" and data "true".
                if ("0".equals(code) && "true".equals(data)) {

                    ToastUtil.showToast(getActivity(), getString(R.string.device_rejected_successfully));



                    // Removes every shareList entry with the same did and dtype "2". After a
                    // removal, i-- makes the loop recheck the same index: if indices 2 and 3
                    // match, removing 2 moves the old 3 to 2, and i goes 2→1→2.
                    for (int i = 0; i < ((ShareMessagesActivity) getActivity()).shareList.size(); i++) {
                        if (((ShareMessagesActivity) getActivity()).shareList.get(i).getDid().equals(list.get(AssignmentMessagesFragment.this.position.get(0)).getDid())
                                && ((ShareMessagesActivity) getActivity()).shareList.get(i).getDtype().equals("2")) {
                            ((ShareMessagesActivity) getActivity()).shareList.remove(i);
                            i--;
                        }

                    }
                    // The row itself is removed from list by the index stored at tap time.
                    int pp = AssignmentMessagesFragment.this.position.get(0);
                    list.remove(pp);
                    // Once shareList is empty, it is returned as the activity result and the
                    // activity finishes; otherwise the list is redrawn and the activity refreshes.
                    if (((ShareMessagesActivity) getActivity()).shareList.size() < 1) {
                        Intent i = new Intent();

                        i.putParcelableArrayListExtra("shareList", ((ShareMessagesActivity) getActivity()).shareList);

                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();

                    } else {
                        adapter.notifyDataSetChanged();
                        ((ShareMessagesActivity) getActivity()).refresh();
                    }
                } else if ("1".equals(code)) {
                    if("1".equals(data)){
                        ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_parameter_empty));
                    }else if ("2".equals(data)) {
                        ToastUtil.showToast(getActivity(),
                                getResources().getString(R.string.share_visitor_information_no));
                    }
                }
                else {
                    // Any other code shows the generic server-data-exception toast.
                    ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                }
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }
        }
    };



    /**
     * Packs did and visitor into a JSON object and hands it to MyHttpOperate.request with
     * confirehandler, the URL and METHOD_GET.
     */
    private void confireShare(String did, String visitor) {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.accumulate("did", did);
            jsonObject.accumulate("visitor", visitor);

            // 94 is only the builder's initial capacity; the builder grows if the URL is longer.
            MyHttpOperate.request(confirehandler,
                    new StringBuilder(94).append(Api.ERP_ROOT).append("/api/mgr/userDevice/confire-transfer").append("/").append("YOUR_AUTHENTICATE_CODE").toString(), MyHttpOperate.METHOD_GET, jsonObject.toString());

        } catch (Exception e) {

        }
    }

    /**
     * Same flow as deletehandler, except that success removes every shareList entry with the
     * tapped entry's did, whatever its dtype.
     */
    private Handler confirehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            requestPending = false;
            exitDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            Object result = msg.obj;
            if (result != null && !"".equals(result) && result.toString().length() != 0) {

                String data = LoginDataUtils.getData(result.toString());
                String code = LoginDataUtils.getCode(result.toString());
                HttpUtils.handleCode(getActivity(), code);

                if ("0".equals(code) && "true".equals(data)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.device_accepted_successfully));

                    // The copy is used only for its starting size. Walking backwards means a
                    // removal shifts only entries that have already been checked.
                    List<ShareInfo> clone = new ArrayList<ShareInfo>();
                    clone.addAll(((ShareMessagesActivity) getActivity()).shareList);

                    for (int i = clone.size() - 1; i >= 0; i--) {
                        if (((ShareMessagesActivity) getActivity()).shareList.get(i).getDid().equals(list.get(AssignmentMessagesFragment.this.position.get(0)).getDid())) {
                            ((ShareMessagesActivity) getActivity()).shareList.remove(i);
                        }

                    }
                    int pp = AssignmentMessagesFragment.this.position.get(0);
                    list.remove(pp);
                    if (((ShareMessagesActivity) getActivity()).shareList.size() < 1) {
                        Intent i = new Intent();

                        i.putParcelableArrayListExtra("shareList", ((ShareMessagesActivity) getActivity()).shareList);

                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();

                    } else {
                        adapter.notifyDataSetChanged();
                        ((ShareMessagesActivity) getActivity()).refresh();
                    }
                } else if ("1".equals(code)) {
                    // Under code "1", data "1" and "3" have their own messages, and any other
                    // value gets the generic error toast.
                    if("1".equals(data)){
                        ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_parameter_empty));
                    }else if ("3".equals(data)) {
                        ToastUtil.showToast(getActivity(),
                                getResources().getString(R.string.share_device_master2));
                    }else {
                        ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                    }
                }

                else {
                    ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                }
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }
        }
    };
}
