/*
 * Shows which permissions a shared device grants the current user, and lets that user remove their
 * share. initData reads the device at the set position in FList, builds one row with a label and a
 * tick for each comma-separated code in attr2, and shows the nickname. The unbind button asks for
 * confirmation, then sends a DELETE to deleteShare with the device id and a user name chosen by
 * login type. The OkHttp callback posts the reply to unbindHandler, which on code "0" sets result
 * 200 and finishes the host, and otherwise shows a toast. exitDialog is a non-cancelable loading
 * dialog shown while the request runs.
 */
package com.velleno.rasa.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ShareFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {

    private Button bt_unbind;
    /**
     * Default preferences, read only at unbind time to decide which stored name identifies the
     * visitor.
     */
    private SharedPreferences session;
    private DeviceInfo device;
    private LinearLayout ll_content;
    private TextView tv_name;
    /**
     * initData appends to this list and nothing ever clears it, so each call of initData on the
     * same instance adds its rows again.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Index into FList, used both at setup and at unbind. The list must still map it to the same
     * device at unbind time, or a different device is removed.
     */
    private int position;
    private Dialog exitDialog;
    private TextView tv_time;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ftagment_share, container, false);
        bt_unbind = (Button) rootView.findViewById(R.id.bt_unbind);
        ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        return rootView;
    }

    @Override
    protected void initData() {
        // Built once per instance and made non-cancelable, so the user cannot close it while the
        // request runs. Only unbindHandler or the missing-device path dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(this.mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        bt_unbind.setOnClickListener(this);

        // The position must be set before this runs. attr2 holds comma-separated permission codes,
        // so "1,2,6" gives three rows: live, playback and push. An empty attr2 splits into one
        // empty string, giving one blank row, as does a position the list no longer holds.
        device = FList.getInstance().get(position);
        String attr2 = device == null ? "" : device.getAttr2();
        String[] dataList = attr2.split(",");
        for (String ele : dataList) {
            list.add(ele);
        }

        //动态添加View
        for (String ele : list) {
            LinearLayout ll_backGround = new LinearLayout(getActivity());
            // Each row is full width and 40 dp high. Its top margin is one raw pixel, not dp,
            // which puts a thin gap between rows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(getActivity(), 40));
            params.setMargins(PublicFunction.dip2px(getActivity(), 0), 1, 0, 0);
            ll_backGround.setLayoutParams(params);
            ll_backGround.setOrientation(LinearLayout.HORIZONTAL);
            ll_backGround.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textParams.setMargins(PublicFunction.dip2px(getActivity(), 15), 0, 0, 0);
            textParams.weight = 1;
            textParams.gravity = Gravity.CENTER_VERTICAL;
            TextView textView = new TextView(getActivity());
            textView.setTextSize(14);
            // Codes outside 1 to 6, and the empty string, give an empty label, but the row and its
            // tick are still shown.
            textView.setText(mGetText(ele));
            textView.setLayoutParams(textParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);


            // The tick is 15 dp square and sits 15 dp in from the right edge. It takes no weight,
            // so the weighted label fills the rest of the row.
            LinearLayout.LayoutParams imaParams = new LinearLayout.LayoutParams(PublicFunction.dip2px(getActivity(), 15), PublicFunction.dip2px(getActivity(), 15));
            imaParams.setMargins(0, 0, PublicFunction.dip2px(getActivity(), 15), 0);
            imaParams.gravity = Gravity.CENTER;
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(imaParams);
            imageView.setBackground(getResources().getDrawable(R.drawable.selected));

            ll_backGround.addView(textView);
            ll_backGround.addView(imageView);

            ll_content.addView(ll_backGround);
        }

        // If the device is missing or has no nickname, the label shows only the name title and a
        // colon.
        if (device != null && !TextUtils.isEmpty(device.getNickName())) {
            tv_name.setText(getResources().getString(R.string.dev_info_name) + ":" + device.getNickName());
        } else {
            tv_name.setText(getResources().getString(R.string.dev_info_name) + ":");
        }
    }

    /**
     * Matches the whole code string exactly, with no trimming. So attr2 "1, 2" gives a live row
     * and then a blank row, because " 2" matches no case.
     */
    private String mGetText(String type) {
        String permission = "";
        if ("1".equals(type)) {
            permission = getResources().getString(R.string.permission_live);
        } else if ("2".equals(type)) {
            permission = getResources().getString(R.string.permission_playback);
        } else if ("3".equals(type)) {
            permission = getResources().getString(R.string.permission_ptz);
        } else if ("4".equals(type)) {
            permission = getResources().getString(R.string.permission_intercom);
        } else if ("5".equals(type)) {
            permission = getResources().getString(R.string.permission_sound);
        } else if ("6".equals(type)) {
            permission = getResources().getString(R.string.permission_push);
        }
        return permission;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    @Override
    public void callback() {

    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_unbind:
                unbind();
                break;
        }
    }


    /**
     * 解除绑定
     */
    private void unbind() {
        // Nothing is sent until the positive button is pressed. Cancel only closes the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.unbind_tips)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.show();
                String userName;
                // Third-party logins are identified by "account" and others by "username". A
                // missing key sends an empty visitor name.
                boolean thirdLogin = session.getBoolean("thirdLogin",false);
                if(thirdLogin){
                    userName = session.getString("account", "");
                }else {
                    userName = session.getString("username", "");
                }
                // Looks the device up again at confirm time instead of using the field, so it
                // reflects the list as it is now. If the entry is gone, the loading dialog is
                // closed and no request is made.
                DeviceInfo device = FList.getInstance().get(position);
                if (device == null ) {
                    exitDialog.dismiss();
                    return;
                }
                String did = device.getDid();
                // An empty form body goes with the DELETE, and both parameters travel in the query
                // string, escaped by Uri.encode.
                FormBody formBody = new FormBody.Builder().build();
                String url = Api.ERP_ROOT+"/api/mgr/new/deleteShare?did=" + Uri.encode(did) + "&visitor=" + Uri.encode(userName);
                Request request = new Request.Builder().delete(formBody).url(url).build();
                // OkHttp runs these callbacks on a background thread, so they only post messages,
                // and unbindHandler does all view and activity work.
                OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // The message carries no obj, so the handler sees a null result and shows
                        // the generic server-data toast.
                        Message msg = Message.obtain();
                        msg.what = -1;
                        unbindHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status reaches this callback, so error pages are parsed the
                        // same way as normal replies.
                        String result = response.body().string();

                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = result;

                        unbindHandler.sendMessage(msg);
                    }
                });
                // Closes the prompt right after queuing the request, without waiting for the
                // reply. From then on only the loading dialog is visible.
                dialog.dismiss();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).create().show();
    }

    /**
     * Runs on the main thread and closes the loading dialog first, whatever the outcome. A reply
     * that comes after the screen has gone is ignored. msg.what is not read.
     */
    private Handler unbindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            exitDialog.dismiss();
            String message = "";
            String result = (String) msg.obj;
            // An empty or missing body goes straight to the generic toast. Otherwise the reply's
            // code picks the path, and for code "1" its data value picks the message.
            if (result != null && result.length() != 0) {
                message = LoginDataUtils.getData(result);
                String code = LoginDataUtils.getCode(result);
                if ("0".equals(code)) {
                    // 200 is a custom result code, and it is the only signal to the opening screen
                    // that the share was removed.
                    getActivity().setResult(200);
                    getActivity().finish();
                } else if ("1".equals(code)) {
                    // For code "1", any data value other than "1" or "2" shows nothing, leaving
                    // the screen open without feedback.
                    if ("1".equals(message)) {
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_parameter_empty));
                    } else if ("2".equals(message)) {
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_device_not_master));
                    }
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                }
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

}
