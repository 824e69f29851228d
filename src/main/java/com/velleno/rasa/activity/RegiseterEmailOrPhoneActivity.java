/*
 * Collects an email address or phone number as the first step of either registration or password
 * recovery, chosen by the "TAG" extra. The Next button runs checkInput, which stores the entered
 * text in username and sets curTag to PHONE or EMAIL. Registration, and recovery by phone, forward
 * both values to RegiseterActivity. Recovery by email instead shows a blocking dialog and runs
 * EmailForgetTask, whose onPostExecute dismisses the dialog and turns the server's result code
 * into a toast. onDestroy cancels that task and dismisses the dialog.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.erp.operate.HttpOperate;
import com.velleno.rasa.Api;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.LoginDataUtils;
import com.velleno.rasa.utils.ToastUtil;

import org.json.JSONObject;

public class RegiseterEmailOrPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvRight;
    private TextView tvNext;
    /**
     * These are the values checkInput writes into curTag; within this class only PHONE is compared
     * against.
     */
    public static final String TAG_EMAIL = "EMAIL";
    public static final String TAG_PHONE = "PHONE";
    private EditText etEnter;
    /**
     * Stays empty until checkInput first succeeds, then holds the kind of the last valid input.
     */
    private String curTag = "";
    /**
     * "TAG_REGISTER" selects registration; any other non-empty value is handled as password
     * recovery.
     */
    private String jumpTag = "";
    private Dialog exitDialog;
    private EmailForgetTask emailForgetTask;
    /**
     * Refreshed from etEnter on every checkInput call, even when validation fails.
     */
    private String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email_or_phone);
        jumpTag = getIntent().getStringExtra("TAG");
        // A missing or empty extra leaves no flow to pick, so the activity closes.
        if (jumpTag == null || jumpTag.length() == 0) {
            finish();
        }
        findView();
    }

    @Override
    protected void onDestroy() {
        if (emailForgetTask != null) {
            // With cancel(false) a running request may finish, but onPostExecute is skipped, so
            // the dialog and toasts are not touched after destruction.
            emailForgetTask.cancel(false);
        }
        // Dismissing a showing dialog before the activity goes away avoids a leaked-window error.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {

    }

    private void findView() {
        TextView tvTitle = findViewById(R.id.tv_top_title);
        tvRight = findViewById(R.id.top_tv_right);
        ivBack = findViewById(R.id.iv_left_back);
        if ("TAG_REGISTER".equals(jumpTag)) {
            tvTitle.setText(getString(R.string.register));
        } else {
            tvTitle.setText(getString(R.string.forget));
        }
        tvRight.setText(getString(R.string.login));
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);

        tvNext = findViewById(R.id.register1_next);
        etEnter = findViewById(R.id.register1_user);
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // Only simplified Chinese gets the default hint, matching checkInput, which accepts phone
        // numbers only in that language.
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) != LanguageTypeUtils
                .LanguageType
                .SIMPLIFIED_CHINESE) {
            etEnter.setHint(getString(R.string.input_email));
        }
    }

    @Override
    public void setUpListeners() {

    }

    @Override
    public void setUpView() {

    }

    @Override
    public void onClick(View v) {
        // Ignores a fast second tap so one press cannot start two activities or two requests.
        if (DoubleClickAble.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.iv_left_back://返回
                finish();
                break;
            case R.id.top_tv_right://登录
                finish();
                break;
            case R.id.register1_next://下一步
                if (!checkInput()) {
                    break;
                }
                if ("TAG_REGISTER".equals(jumpTag)) {
                    start2Activity(RegiseterActivity.class, curTag, username);
                } else {
                    // Phone recovery passes an empty "TAG" to RegiseterActivity, while
                    // registration passes curTag.
                    if (TAG_PHONE.equals(curTag)) {
                        start2Activity(RegiseterActivity.class, "", username);
                    } else {
                        // The dialog is built once and reused; being non-cancelable, it stays up
                        // until onPostExecute dismisses it.
                        if (exitDialog == null) {
                            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
                            exitDialog.setContentView(R.layout.dialog_layout);
                            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                            exitDialog.setCancelable(false);
                        }
                        exitDialog.show();
                        // A new task is created on each press because an AsyncTask instance can be
                        // executed only once.
                        emailForgetTask = new EmailForgetTask(username);
                        emailForgetTask.execute();
                    }
                }
                break;
        }
    }

    private boolean checkInput() {
        username = etEnter.getText().toString();
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) ==
                LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            // Input is rejected only when it fails both the phone and the email pattern.
            if (!ValidateUtil.check("((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)", username) && !ValidateUtil.check
                    ("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$",
                            username)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this, getString(R.string
                        .login_name));
                return false;
            } else {
                // The phone pattern is tested first, so curTag becomes PHONE whenever it matches.
                if (ValidateUtil.check("((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)", username)) {
                    curTag = TAG_PHONE;
                } else {
                    curTag = TAG_EMAIL;
                }
            }
        } else {
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", username)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this, getString(R.string
                        .input_email));
                return false;
            } else {
                curTag = TAG_EMAIL;
            }
        }
        return true;
    }

    /**
     * Needs at least two strings: tag[0] becomes the "TAG" extra and tag[1] the "username" extra.
     * Fewer than two throws ArrayIndexOutOfBoundsException.
     */
    private void start2Activity(Class c, String... tag) {
        Intent intent = new Intent(this, c);
        intent.putExtra("TAG", tag[0]);
        intent.putExtra("username", tag[1]);
        startActivity(intent);
    }


    /**
     * Raw AsyncTask, so parameters and result are plain Objects. Being an inner class, it can
     * reach exitDialog and the activity's strings.
     */
    class EmailForgetTask extends AsyncTask {
        private String email;

        public EmailForgetTask(String email) {
            this.email = email;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The URL is Api.ERP_ROOT plus the sendmsg path and a key segment. The email travels
            // as a JSON string.
            StringBuffer stringBuffer = new StringBuffer().append(Api.ERP_ROOT + "/api/mgr/terminal/sendmsg").append
                    ("/").append("YOUR_APP_KEY");
            JSONObject postDataJson = new JSONObject();
            // If accumulate fails, the error is logged and an empty JSON object is still sent.
            try {
                postDataJson.accumulate("email", email);
            } catch (Exception e) {
                LogUtils.e("TAG", e.toString());
            }
            return HttpOperate.requestGet(stringBuffer.toString(), postDataJson.toString());
        }

        @Override
        protected void onPostExecute(Object o) {
            exitDialog.dismiss();
            // A null result or the string "-1" is treated as a failed request.
            if (o == null || "-1".equals(o)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this, getString(R.string
                        .server_data_exception));
                return;
            }
            // The code from LoginDataUtils.getData decides the outcome. "2" gives an email format
            // error, "3" means the user does not exist, and "1" means the email was sent and
            // closes the activity. Any other code leaves the screen open with no message.
            String s = LoginDataUtils.getData((String) o);
            if ("2".equals(s)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this,
                        getString(R.string.email_fmt_error));
            } else if ("3".equals(s)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this,
                        getString(R.string
                                .user_not_exist));
            } else if ("1".equals(s)) {
                Toast.makeText(RegiseterEmailOrPhoneActivity.this,
                        getString(R.string.send_pwd_email), Toast
                                .LENGTH_LONG)
                        .show();
                finish();
            }
        }
    }

    /**
     * Turns a result code in msg.obj into a phone-registration toast, and "3" and "4" both show
     * phone_number_used. msg.obj must be a String, or the cast throws ClassCastException.
     */
    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String s = LoginDataUtils.getData((String) msg.obj);
            if ("2".equals(s)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this, getString(R.string
                        .phone_form_error));
            } else if ("3".equals(s)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this, getString(R.string
                        .phone_number_used));
            } else if ("4".equals(s)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this, getString(R.string
                        .phone_number_used));
            } else if ("5".equals(s)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this, getString(R.string
                        .verify_code_error));
            } else if ("1".equals(s)) {
                ToastUtil.showToast(RegiseterEmailOrPhoneActivity.this, getString(R.string
                        .register_suc));
            }
        }
    };
}
