/*
 * Lets a user look up a device's owner by DID, either typed or scanned as a QR code. The user can
 * then request a verification code sent to that owner's phone or email, and use it to unbind the
 * device with a DELETE request. Each network call runs on OkHttp's asynchronous queue and passes
 * its raw response body to its own Handler. That Handler dismisses the shared progress dialog and
 * turns the server's code and data fields into toasts. A successful query sets the account that
 * the code button needs, and a one-second Timer started in initData runs the code button's
 * countdown through codeTime.
 */
package com.velleno.rasa.fragment;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.rasa.Api;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.ScanActivity;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.asynctask.PhoneCodeTaskUnbind;
import com.velleno.rasa.utils.DIDUtils;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUnbindingFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {

    /**
     * Request code that onActivityResult uses to recognise results coming back from ScanActivity.
     */
    private static final int REQUEST_ADD_QR = 103 ;
    private TextView tv_query;
    private EditText et_did;
    /**
     * Last DID read from the input box; each query or unbind tap overwrites it, and the unbind URL
     * uses this value.
     */
    private String did ="";
    private LinearLayout ll_unbind;
    private TextView tv_account;
    private TextView tv_code;
    private TextView tv_unbind;
    /**
     * Owner account from the last successful query, empty until then. A value containing "@" is
     * treated as an email address, and anything else as a phone number.
     */
    private String account = "";
    private EditText et_code;
    /**
     * Verification code as typed, captured by checkCode and sent in the unbind URL.
     */
    private String code;
    /**
     * Non-cancelable progress dialog shown before each request and dismissed by the response
     * handlers.
     */
    private Dialog exitDialog;
    private ImageView iv_scan;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ftagment_device_unbinding,container,false);
        tv_query =  view.findViewById(R.id.tv_query);
        et_did = view.findViewById(R.id.et_did);
        ll_unbind = view.findViewById(R.id.ll_unbind);
        tv_account = view.findViewById(R.id.tv_account);
        tv_code = view.findViewById(R.id.tv_code);
        tv_unbind = view.findViewById(R.id.tv_unbind);
        et_code = view.findViewById(R.id.et_code);
        iv_scan = view.findViewById(R.id.iv_scan);
        return view;
    }

    @Override
    protected void initData() {
        // The timer starts at once and ticks every second for the fragment's lifetime, but it only
        // changes the code button while codeTime is above zero.
        initTimeHandler();
        // Built only once, so repeated initData calls reuse the same dialog.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        tv_query.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is ignored when DoubleClickAble.isFastDoubleClick() returns true.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.iv_scan:
                Intent addIntent = new Intent(mActivity, ScanActivity.class);
                addIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                addIntent.putExtra("SCAN_ADD_MODE", true);
                startActivityForResult(addIntent, REQUEST_ADD_QR);
                break;
            case R.id.tv_query:
                // The input is trimmed. Empty input, or a value that DIDUtils.isDid rejects, stops
                // with a toast before any request is sent.
                did = et_did.getText().toString().trim();
                if (TextUtils.isEmpty(did)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_query_owner));
                    return;
                }
                if (!DIDUtils.isDid(did)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.did_error));
                    return;
                }
                exitDialog.show();
                queryHost(did);
                break;
            case R.id.tv_unbind:
                // The unbind path only checks that the DID is non-empty and that a code was typed.
                // An empty code returns without any message.
                did = et_did.getText().toString().trim();
                if (TextUtils.isEmpty(did)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_query_owner));
                    return;  
                } 
                if (!checkCode()) return;
                selfHelpUnbind();
                break;
            case R.id.tv_code:
                // Only a successful owner query sets account, so tapping this button before that
                // does nothing.
                if (TextUtils.isEmpty(account)) {
                    return;
                }
                exitDialog.show();
                // An "@" selects email, which is sent here over OkHttp after clearing the shared
                // cookie store. Otherwise the phone-code task is given mHandler and reports back
                // through it.
                if(account.contains("@")){
                    OkhttpManager.cookieStore.clear();
                    EmailCode(account);
                }else {
                    new  PhoneCodeTaskUnbind(getActivity(),mHandler,account).execute();
                }
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the positive button sends the request; the negative one
     * just closes the dialog.
     */
    private void selfHelpUnbind() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.unbind_tips))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialog.show();
                        // The form body is empty because the DID and the code travel in the query
                        // string of the DELETE URL.
                        FormBody formBody = new FormBody.Builder().build();
                        Request request = new Request.Builder().delete(formBody)
                                .url(Api.ERP_ROOT + "/api/mgr/new/selfHelpUnbind/?did=" + did + "&code=" + code).build();
                        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failure posts what -1 with no obj, and the handler reports
                                // that as a server data exception.
                                Message message = Message.obtain();
                                message.what = -1;
                                selfHelpUnbindHandler.sendMessage(message);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read on OkHttp's worker thread and handed over as
                                // the message obj, so the handler parses it on its own thread.
                                String string = response.body().string();
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = string;
                                selfHelpUnbindHandler.sendMessage(message);
                            }
                        });
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Stores the code field's untrimmed text into code and returns false only when it is empty.
     * For example, "" gives false, while " 12" passes with its leading space.
     */
    private boolean checkCode() {
        code = et_code.getText().toString();
        if(code == null || code.length() <= 0){
            return false;
        }
        return true;
    }

    /**
     * Receives results from the phone-code task. A what of 1 dismisses the dialog, sets codeTime
     * to 180 and disables the button so the countdown starts. A what of -1 only dismisses the
     * dialog, and other values are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    exitDialog.dismiss();
                    codeTime = 180;
                    tv_code.setEnabled(false);
                    break;
                case -1:
                    exitDialog.dismiss();
                    break;
            }
        }
    };


    /**
     * Created with Handler(), so its messages run on the looper of the thread that built the
     * fragment, which lets it touch views.
     */
    private Handler selfHelpUnbindHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Once the fragment is detached, all UI work is skipped, including dismissing the
            // progress dialog.
            if (getActivity() == null) {
                return;
            }
            exitDialog.dismiss();
            String codeData = (String) msg.obj;
            // Failure messages carry no obj, so they also end up here.
            if (codeData == null || codeData.length() == 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                return;
            }
            String resultData = LoginDataUtils.getData(codeData);
            String codeReal = LoginDataUtils.getCode(codeData);
            // HttpUtils.handleCode sees every code before the branches below run.
            HttpUtils.handleCode(mActivity,codeReal);
            // Code "0" means success. Code "1" carries a reason from 1 to 8 in the data field, and
            // a reason outside that range shows nothing. Any other code is shown as a data
            // exception.
            if("0".equals(codeReal)){
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_untied_success));
                Intent intent = new Intent();
                intent.setAction("com.welteren.gcd10000.FIND_DEVICE");
                // Success is announced by broadcasting the action set above, sent through
                // MyApplication.app.
                MyApplication.app.sendBroadcast(intent);
            }else if("1".equals(codeReal)){
                if("1".equals(resultData)){
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_parameter_empty));
                }else if("2".equals(resultData)){
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_device_not_master));
                }else if("3".equals(resultData)){
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_device_master_exists));
                }else if("4".equals(resultData)){
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_phone_code_expired));
                }else if("5".equals(resultData)){
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_phone_code_error));
                }else if("6".equals(resultData)){
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_email_code_expired));
                }else if("7".equals(resultData)){
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_email_code_error));
                }else if("8".equals(resultData)){
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.share_self_defense));
                }
            }else{
                ToastUtil.showToast(getActivity(),getString(R.string.server_data_exception));
            }
        }
    };
    /**
     * The email code counts as sent when the code is "0", or when it is "1" with data "0"; both
     * cases start the 180-second countdown. Code "1" with other data, and codes "2", "4" and "-1",
     * each map to their own toast.
     */
    private Handler emailCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            exitDialog.dismiss();
            String codeData = (String) msg.obj;
            if (codeData == null || codeData.length() == 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                return;
            }
            String resultData = LoginDataUtils.getData(codeData);
            String codeReal = LoginDataUtils.getCode(codeData);
            if("0".equals(codeReal)){
                codeTime = 180;
                tv_code.setEnabled(false);
                ToastUtil.showToast(getActivity(), getString(R.string.login_third_email_suc));
            }else if("1".equals(codeReal)) {
                if ("0".equals(resultData)) {
                    codeTime = 180;
                    tv_code.setEnabled(false);
                    ToastUtil.showToast(getActivity(), getString(R.string.login_third_email_suc));
                } else if("1".equals(resultData)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.param_error));
                }else if("2".equals(resultData)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                }else if("4".equals(resultData)) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.param_error));
                }else{ ToastUtil.showToast(getActivity(), getResources().getString(R.string.login_third_email_fail)); }
            }else if("2".equals(codeReal)){
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
            }else if("4".equals(codeReal)){
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.param_error));
            }else if("-1".equals(codeReal)){
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.login_third_email_fail));
            }else{
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }
        }
    };


    /**
     * The email is URI-encoded into the query string alongside fixed type and mode parameters.
     * Either the failure or the response body goes to emailCodeHandler.
     */
    private void EmailCode(String email) {
        Request request = new Request.Builder()
                .url(Api.ERP_ROOT + "/api/mgr/terminal/SendEmailCode/YOUR_API_KEY?email=" + Uri.encode(email) + "&type=0&mode=email_code")
                .build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = -1;
                emailCodeHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = Message.obtain();
                message.what = 1;
                message.obj = string;
                emailCodeHandler.sendMessage(message);
            }
        });
    }

    /**
     * Shows the unbind section as soon as any reply arrives, failures included, before the payload
     * is checked.
     */
    private Handler queryHostHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            exitDialog.dismiss();
            ll_unbind.setVisibility(View.VISIBLE);
            String codeData = (String) msg.obj;
            if (codeData == null || codeData.length() == 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                return;
            }
            // The data field holds a JSON object string. An empty value or the literal "null"
            // means there is no owner, which clears account.
            String result = LoginDataUtils.getData(codeData);
            String codeReal = LoginDataUtils.getCode(codeData);
            if("0".equals(codeReal)){
                if(!TextUtils.isEmpty(result) && !"null".equals(result)){
                    try {
                        JSONObject dataObject = new JSONObject(result);
                        // The other fields are required to be present even though only the account is used
                        dataObject.getString("id");
                        dataObject.getString("sn");
                        // Only account is kept; the code button later sends the verification code
                        // to it.
                        account = dataObject.getString("account");
                        dataObject.getString("did");
                        dataObject.getString("secrect");
                        dataObject.getString("shareRemain");
                        dataObject.getString("createTime");
                        dataObject.getString("updateTime");
                        StringBuilder builder = new StringBuilder();
                        if(account.contains("@")){
                            String str = account.split("@")[0];
                            int length = str.length() / 2;
                            builder.append(str.substring(0,str.length() - length ));
                            for (int j = 0; j < length; j++) {
                                builder.append("*");
                            }
                            builder.append("@").append(account.split("@")[1]);
                        }else{
                            // Phone masking keeps the first three characters, replaces characters
                            // 3 to 6 with four stars and keeps the rest. For example,
                            // "13812345678" becomes "138****5678". An account shorter than seven
                            // characters leaves the builder empty, so only the label shows.
                            if(account.length() >= 7){
                                builder.append(account.substring(0,3));
                                builder.append("****");
                                builder.append(account.substring(7,account.length()));
                            }
                        }

                        tv_account.setText(getResources().getString(R.string.share_device_owner) + "："+builder.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{  account = "";
                    tv_account.setText(getResources().getString(R.string.share_device_owner) + "："); }
            }else if("1".equals(codeReal)){
                // Any non-success code clears account, so the code button stays inert until a
                // later query succeeds.
                account = "";
                tv_account.setText(getResources().getString(R.string.share_device_owner) + "：");
                ToastUtil.showToast(getActivity(),getResources().getString(R.string.param_error));
            }else{
                account = "";
                tv_account.setText(getResources().getString(R.string.share_device_owner) + "：");
                ToastUtil.showToast(getActivity(),getString(R.string.server_data_exception));
            }

        }
    };

    private void queryHost(String did) {
        // The response body, or what -1 on failure, goes to queryHostHandler.
        Request request = new Request.Builder().url(Api.ERP_ROOT + "/api/mgr/new/queryHost?did=" + did).build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = -1;
                queryHostHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Message message = Message.obtain();
                message.what = 1;
                message.obj = string;
                Bundle data = new Bundle();
                data.putString("did",did);
                message.setData(data);
                queryHostHandler.sendMessage(message);
            }
        });
    }

    /**
     * The timer thread posts codeTime and then decrements it every second, and timerHandler
     * renders the posted value on tv_code.
     */
    private Handler timerHandler;
    private Timer mtimer;
    /**
     * Seconds left on the code button, which is 0 when idle. Setting it to 180 starts a countdown.
     */
    private int codeTime = 0;

    private void initTimeHandler() {
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int num = msg.what;
                // A value of zero or below resets codeTime to 0, which also undoes each idle
                // tick's decrement to -1. The button is then re-enabled with its normal label.
                if (num <= 0) {
                    codeTime = 0;
                    // The label text needs the activity's resources, so it is skipped when no
                    // activity is attached; the button is still re-enabled.
                    if (mActivity != null) {
                        tv_code.setText(mActivity.getResources().getString(R.string.get_verify_code));
                    }
                    tv_code.setEnabled(true);
                } else {
                    tv_code.setText(num + " s");
                }
            }
        };

        mtimer = new Timer("timer_verify_code");
        // With a delay of 0 and a period of 1000 ms, the first tick fires at once and then every
        // second, on the Timer's own thread.
        mtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                // The post-decrement sends the current value. After codeTime is set to 180, the
                // button shows "180 s" down to "1 s", and then the 0 tick restores it, about 181
                // ticks in all.
                msg.what = codeTime--;
                timerHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread; otherwise its task would keep posting to timerHandler
        // after the fragment is destroyed.
        if (mtimer != null) mtimer.cancel();
    }

    /**
     * Left empty, so the host activity's save-click callback has no effect on this page.
     */
    @Override
    public void callback() {
    }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results that carry an intent are handled; a scan that returns no intent is ignored.
    if (requestCode == REQUEST_ADD_QR && data != null) {
      String uuid = data.getStringExtra("content");
      if (!TextUtils.isEmpty(uuid)) {
        // The scanned text fills the DID field and is queried at once, without the DIDUtils.isDid
        // check that the query button applies.
        et_did.setText(uuid);
        exitDialog.show();
        queryHost(uuid);
      } else {
        ToastUtil.showToast(mActivity, getString(R.string.load_two_dimensional_error));
      }
    }
  }
}
