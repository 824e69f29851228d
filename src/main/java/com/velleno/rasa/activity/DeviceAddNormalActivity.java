/*
 * Lets the user add a device by typing its DID, nickname and viewing account and password, then
 * saves it either through the server or into the local database, depending on the stored login
 * mode. findViews pre-fills the form from a "DID" intent extra and reads the mode. onClick sends
 * the save tap to goBack for cloud mode or goBackByLocal for local mode. Both paths validate the
 * form, reject DIDs already in FList, register the new DeviceInfo in FList, and finish with
 * RESULT_OK carrying the DID. The cloud path shows a blocking dialog through the handler while
 * AddDeviceTask posts the request, and the task's onPostExecute dismisses it.
 */
package com.velleno.rasa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.erp.operate.HttpOperate;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.DIDUtils;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.ToastUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DeviceAddNormalActivity extends BaseActivity implements View.OnClickListener{
    private EditText etNickname;
    private EditText etID;
    private EditText etUsername;
    private EditText etPassword;
    private ImageView ivBack;
    private ImageView ivSave;
    /**
     * Default shared preferences, read in findViews; it supplies the login mode, the account name
     * and the service area.
     */
    private SharedPreferences session;
    /**
     * Created lazily on the first ADD_PREPARE and reused afterwards; it stays null until a cloud
     * save has started.
     */
    private Dialog exitDialog;
    private String dev_uid;
    private String dev_nickname;
    private String view_acc;
    private String view_pwd;
    private static final int ADD_PREPARE = 100;
    private static final int ADD_FINISHED = 120;
    /**
     * Holds "cloud" or "localLogin". Any other value, including the empty default, makes the save
     * button do nothing.
     */
    private String loginMode="" ;

    /**
     * Runs on the main thread, so background code can show or hide the progress dialog by sending
     * ADD_PREPARE or ADD_FINISHED.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ADD_PREPARE:
                    if (exitDialog == null) {
                        exitDialog = new Dialog(DeviceAddNormalActivity.this, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        // Because the dialog is not cancelable, the back key cannot close it; only
                        // ADD_FINISHED, onPostExecute or onDestroy dismiss it.
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // Sets a five-second limit on the dialog, not on the request. The request
                    // keeps running, and onPostExecute still acts on its result after the dialog
                    // is gone.
                    handler.postDelayed(runnable, 5*1000);
                    break;
                case ADD_FINISHED:
                    if (exitDialog.isShowing() && !isDestroyed()){
                        exitDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Timeout action scheduled by ADD_PREPARE; onPostExecute removes it when the response arrives
     * first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()){
                handler.sendEmptyMessage(ADD_FINISHED);
            }
        }
    };

    @Override
    public void setContentView(Bundle bundle) {
        setContentView(R.layout.activity_add_nomal);
    }

    @Override
    public void setUpView() {
        findViews();
    }

    @Override
    public void setUpListeners() {

    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        ivSave = (ImageView) findViewById(R.id.iv_right_back);
        TextView title = (TextView) findViewById(R.id.tv_top_title);
        title.setText(getString(R.string.add_device_manual));
        etNickname = (EditText) findViewById(R.id.add_normal_nikename);
        etID = (EditText) findViewById(R.id.add_normal_uid);
        etUsername = (EditText) findViewById(R.id.add_normal_username);
        etPassword = (EditText) findViewById(R.id.add_normal_password);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        ivSave.setBackgroundResource(R.drawable.iv_save);
        ivBack.setOnClickListener(this);
        ivSave.setOnClickListener(this);
        // A DID passed by the caller may carry extra comma-separated parts, and only the first
        // part is kept. For example, "AAA-123456-BBB,x" becomes "AAA-123456-BBB", and its nickname
        // is set to "123456".
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("DID")) {
            String did = (String)extras.get("DID");
            String realDid = did;
            if (did.contains(",")){
                realDid = did.split(",")[0];
            }
            etID.setText(realDid);
            etNickname.setText(getDidNumber(realDid));
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
        loginMode=session.getString("cloud_local","");
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too quickly in a row, so one save cannot start two adds.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_right_back:
                if ("cloud".equals(loginMode)) {
                    goBack();
                }else if("localLogin".equals(loginMode)) {
                    goBackByLocal();
                }


                break;
        }
    }

    private void goBack() {
        dev_nickname = etNickname.getText().toString().trim();
        // The DID is upper-cased before validation and upload, so the server and FList receive a
        // single case.
        dev_uid = etID.getText().toString().trim().toUpperCase();
        view_acc = etUsername.getText().toString().trim();
        view_pwd = etPassword.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure: DID empty, nickname empty,
        // DID format, account empty. An empty password is accepted.
        if(TextUtils.isEmpty(dev_uid)){
            ToastUtil.showToast(DeviceAddNormalActivity.this,getString(R.string.tips_dev_uid));
            return;
        }
        if(TextUtils.isEmpty(dev_nickname)){
            ToastUtil.showToast(DeviceAddNormalActivity.this,getString(R.string.tips_camera_name));
            return;
        }
        if (!DIDUtils.isDid(dev_uid)) {
            ToastUtil.showToast(this, getString(R.string.did_error));
            return;
        }
        if(TextUtils.isEmpty(view_acc)){
            ToastUtil.showToast(DeviceAddNormalActivity.this,getString(R.string.tips_dev_acc));
            return;
        }
        // Compares without regard to case, so a DID already in FList in any letter case counts as
        // a duplicate before any request is sent.
        boolean has = false;
        List<DeviceInfo> list = FList.getInstance().list();
        Iterator<DeviceInfo> it = list.iterator();
        while (it.hasNext()){
            DeviceInfo device = it.next();
            if (dev_uid.equalsIgnoreCase(device.getDid())) {
                has = true;
                break;
            }
        }
        if(has){
            ToastUtil.showToast(DeviceAddNormalActivity.this,getString(R.string.dev_has_been_exist));
            return;
        }
        handler.sendEmptyMessage(ADD_PREPARE);

        // Third-party logins store the owner under "account"; other logins store it under
        // "username".
        String account = "";
        if (session.getBoolean("thirdLogin",false)){
            account = session.getString("account", "");
        }else{
            account = session.getString("username", "");
        }
        new AddDeviceTask(account,dev_uid,view_acc,view_pwd,dev_nickname).execute();
    }

    /**
     * Returns the middle field of a dash-separated DID that has at least three fields.
     * "AAA-123456-BBB" gives "123456". "AAA-123" gives a single space, which goBack trims to
     * empty, so the nickname prompt appears until the user types one.
     */
    public static final String getDidNumber(String did) {
        String[] arr= did.split("-");
        if (arr != null && arr.length > 2) {
            return arr[1];
        }
        return " ";
    }

    /**
     * Posts the add request off the main thread and applies the reply in onPostExecute. It reads
     * session and changes activity state, so it must run while this activity exists.
     */
    class AddDeviceTask extends AsyncTask {
        String account;
        String did;
        String userName;
        String pwd;
        String alias;

        public AddDeviceTask(String account,String did,String userName, String pwd, String alias) {
            this.account=account;
            this.did = did;
            this.userName = userName;
            this.pwd = pwd;
            this.alias = alias;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            StringBuffer url=new StringBuffer();
            int serviceArea;
            // The preference fallback depends on the device language: 1 for simplified Chinese, 2
            // otherwise. A stored serviceArea always wins.
            if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                serviceArea=session.getInt("serviceArea", 1);
            } else {
                serviceArea=session.getInt("serviceArea", 2);
            }

            if (serviceArea==1) {//中国
                url.append(Api.ERP_ROOT+"/api/mgr/userDevice/addDevice");
            }else if (serviceArea==2) {//海外
                url.append(Api.ERP_ROOT+"/api/mgr/userDevice/addDevice");
            }
            JSONObject params1=new JSONObject();
            // On a new JSONObject, accumulate stores each key once, just like put. Any JSON
            // exception is swallowed, so the request is still sent with the fields built so far.
            try {
                params1.accumulate("account",account);
                params1.accumulate("sn","YOUR_SN");
                params1.accumulate("did",did);
                params1.accumulate("username",userName);
                params1.accumulate("pwd",pwd);
                params1.accumulate("alias",alias);
            }catch (Exception ex){

            }
            // The raw response body is returned as the task result; onPostExecute treats null or
            // "-1" as a transport failure.
            String result = HttpOperate.requestPost(url.toString(),params1.toString());
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The callback removal sits inside this check, so the five-second timeout is cancelled
            // only when the dialog is still up.
            if(exitDialog != null && exitDialog.isShowing()){
                exitDialog.dismiss();
                handler.removeCallbacks(runnable);
            }
            if(o ==null || "-1".equals(o)){
                if(exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                Toast.makeShort(DeviceAddNormalActivity.this, getString(R.string.server_data_exception));
                return;
            }
            String b=(String)o;
            // The reply is split into a code and a data value. Code "0" means success, and data
            // then holds the server's device id as a decimal long; any other text makes parseLong
            // throw.
            String code=LoginDataUtils.getCode(b);
            String data=LoginDataUtils.getData(b);
            if("0".equals(code)){
                long devId = Long.parseLong(data);
                // The server id becomes the DeviceInfo id, and the same DID, credentials and alias
                // the user entered are kept with it.
                DeviceInfo device = new DeviceInfo(devId, did, userName, pwd, alias);
                FList.getInstance().addNormal(device);
                Intent it = new Intent();
                it.putExtra("DID",did);
                setResult(Activity.RESULT_OK, it);
                finish();
            }else if ("1".equals(code) && "2".equals(data)) {
                Toast.makeShort(DeviceAddNormalActivity.this, getString(R.string.dev_has_been_exist));
            }
        }
    }

    private void goBackByLocal() {
        // Unlike the cloud path, this DID is not upper-cased, so it is stored exactly as typed
        // apart from trimming.
        String did = etID.getText().toString().trim();
        String username = etUsername.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        String alias = etNickname.getText().toString().trim();

        if (TextUtils.isEmpty(did)) {
            ToastUtil.showToast(this, getString(R.string.tips_dev_uid));
            return;
        }
        if(TextUtils.isEmpty(alias)){
            ToastUtil.showToast(DeviceAddNormalActivity.this,getString(R.string.tips_camera_name));
            return;
        }

        // Accepts only DIDs of 17 or 19 characters; any other length shows the unsupported-channel
        // message. DIDUtils is not used on this path.
        if (did.length()!=17&&did.length()!=19) {
            ToastUtil.showToast(this, getString(R.string.channel_status_unsupport));
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(this, getString(R.string.tips_dev_acc));
            return;
        }
        boolean exist = false;
        List<DeviceInfo> list = FList.getInstance().list();
        Iterator<DeviceInfo> it = list.iterator();
        while (it.hasNext()) {
            DeviceInfo device = it.next();
            if (did.equalsIgnoreCase(device.getDid())) {
                exist = true;
                break;
            }
        }
        if (exist) {
            ToastUtil.showToast(this, getString(R.string.dev_has_been_exist));
            return;
        }
        DatabaseManager databaseManager = new DatabaseManager(this);
        // The id returned by the database insert becomes the DeviceInfo id, which keeps FList and
        // the local table linked by the same key.
        long deviceId = databaseManager.addDevice(alias, did, username, pwd);
        DeviceInfo deviceInfo = new DeviceInfo(deviceId, did, username, pwd, alias);
        FList.getInstance().addNormal(deviceInfo);


        // Returns the DID to the caller, matching the result the cloud path sends.
        Intent intent = new Intent();
        intent.putExtra("DID",did);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here stops it outliving its window after the activity closes, for
        // example when the activity finishes during a cloud add.
        if (exitDialog!=null){
            exitDialog.dismiss();
        }
    }
}
