package com.velleno.rasa.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.database.DatabaseManager;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.UserUtil;
import com.welteren.erp.operate.HttpOperate;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import org.json.JSONObject;

/**
 * Removes the device at a position of FList: in cloud mode from the account on the server
 * (userDevice/remove), in local-login mode from the device table; then from FList, and closes its
 * connection. The result goes out as the broadcast DELETE_DEVICE_FINISH ("DID", boolean
 * "result"), which the device list redraws on.
 */
public class DeleteDeviceTask extends AsyncTask<Object, Void, String> {
    public static final String DELETE_DEVICE_FINISH = "DeleteDeviceTask_DELETE_DEVICE_FINISH";
    public static final String REMOVE_PATH = "/api/mgr/userDevice/remove";

    private final Context context;
    private final long dbid;
    private final int position;
    private final String did;

    public DeleteDeviceTask(Context context, long dbid, int position) {
        this.context = context.getApplicationContext();
        this.dbid = dbid;
        this.position = position;
        DeviceInfo info = FList.getInstance().get(position);
        this.did = info == null ? null : info.getDid();
    }

    @Override
    protected String doInBackground(Object... params) {
        if (did == null) {
            return "-1";
        }
        if (UserUtil.isCloudLogin(context)) {
            JSONObject body = new JSONObject();
            try {
                body.put("id", dbid);
                body.put("account", DeviceUtils.getAccount(context));
                body.put("did", did);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return HttpOperate.requestPost(Api.ERP_ROOT + REMOVE_PATH, body.toString());
        }
        if (UserUtil.isLocalLogin(context)) {
            new DatabaseManager(context).removeDeviceByUID(did);
        }
        return "{\"code\":\"0\",\"data\":\"\"}";
    }

    @Override
    protected void onPostExecute(String result) {
        boolean ok = result != null && !"-1".equals(result) && "0".equals(LoginDataUtils.getCode(result));
        if (ok) {
            DeviceInfo info = FList.getInstance().get(position);
            // The list may have changed while the request ran; only the same device is removed.
            if (info != null && TextUtils.equals(info.getDid(), did)) {
                FList.getInstance().delete(info, position);
            }
            DevicesManage.getInstance().disconnectDevice(did);
            ToastUtil.showToast(context, context.getString(R.string.delete_success));
        } else {
            ToastUtil.showToast(context, context.getString(R.string.server_data_exception));
        }
        Intent intent = new Intent(DELETE_DEVICE_FINISH);
        intent.setPackage(context.getPackageName());
        intent.putExtra("DID", did);
        intent.putExtra("result", ok);
        context.sendBroadcast(intent);
    }
}
