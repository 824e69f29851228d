/*
 * Runs one GET on a background thread and reports to the caller's Handler on the main thread.
 * doInBackground returns the reply body, or null on any failure. onPostExecute turns that into a
 * Message and, on failure, a toast chosen from the reply's data field.
 */
package com.velleno.rasa.asynctask;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.OkhttpManager;
import com.velleno.rasa.utils.ToastUtil;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the SMS code for the self-help unbinding of a device (DeviceUnbindingFragment) to the
 * owner's phone number: terminal/SendPhoneCode with type 4. Posts what 1 to the handler when the
 * code was sent, -1 otherwise (after a toast telling why).
 */
public class PhoneCodeTaskUnbind extends AsyncTask<Void, Void, String> {
    /**
     * Becomes a path segment between SendPhoneCode and the query string.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    private final Activity activity;
    private final Handler handler;
    private final String account;

    public PhoneCodeTaskUnbind(Activity activity, Handler handler, String account) {
        this.activity = activity;
        this.handler = handler;
        this.account = account;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The account is URL-encoded so characters such as '+' in a phone number survive the query
        // string.
        Request request = new Request.Builder().url(Api.ERP_ROOT + "/api/mgr/terminal/SendPhoneCode/" + API_KEY
                + "?phone=" + Uri.encode(account) + "&type=4").build();
        // try-with-resources closes the response. Any exception, whether a network error or a null
        // body, returns null, so onPostExecute takes the failure path.
        try (Response response = OkhttpManager.okHttpClient.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        Message msg = Message.obtain();
        // A null reply gives empty code and data. These match none of the cases below, so it ends
        // as what -1 with the generic failure text.
        String code = reply == null ? "" : LoginDataUtils.getCode(reply);
        String data = reply == null ? "" : LoginDataUtils.getData(reply);
        if ("0".equals(code)) {
            msg.what = 1;
        } else {
            msg.what = -1;
            // Data values "2", "4" and "7" each pick their own message string. Any other data
            // falls back to the generic failure text, the same as a null reply.
            int text = reply == null ? R.string.get_verify_code_fail
                    : "2".equals(data) ? R.string.phone_form_error
                    : "4".equals(data) ? R.string.error_code_sended
                    : "7".equals(data) ? R.string.error_sms_out_of_size : R.string.get_verify_code_fail;
            // The toast is skipped when the activity is null or finishing, but the message below
            // is still sent.
            if (activity != null && !activity.isFinishing()) {
                ToastUtil.showToast(activity, activity.getString(text));
            }
        }
        // Exactly one message goes out per run, and the caller tells success from failure only by
        // what.
        handler.sendMessage(msg);
    }
}
