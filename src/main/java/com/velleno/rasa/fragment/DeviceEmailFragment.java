/*
 * Lets the user view and change a device's e-mail alarm settings. initData registers a broadcast
 * receiver, sends GET /Network/Email for the device at the chosen FList index and builds three
 * blocking progress dialogs. The receiver takes the reply for this device, parses it into mEmail
 * and fills the form through setData and setSpData. Saving, from the apply button or the host
 * activity's callback, copies and checks the form with getData, turns mEmail into XML with
 * requestXmlString and sends a PUT; a handler timeout dismisses the dialog if no status reply
 * comes. setPosition, setIsBindEmail and setType are read by initData, so they only take effect
 * when set before it runs.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.lingdian.common.tools.util.Tools;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.EMAIL;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LanguageTypeUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves both the apply button and the host activity's save icon (callback). Both send through the
 * same request path, and every reply for the device comes back through this fragment's receiver.
 */
public class DeviceEmailFragment extends BaseFragment implements View.OnClickListener,
        DeviceConfigActivity.OnSaveIVClickListener {

    // Secure Mail
    private String[] arrayEncrypt = {"off", "on", "TLS", "STARTTLS"};
    private boolean[] arrayEnable = {true, false};
    /**
     * Minutes for each spInterval position. getData multiplies the chosen entry by 60, so position
     * 2 is stored as 300 seconds.
     */
    private int[] arrayInterval = {1, 3, 5, 10};

    /**
     * Request lines passed to cmd902. GET_EMAIL is also the tag of the load request. The PUT and
     * test requests get "\r\n\r\n" appended before any XML body.
     */
    private static final String GET_EMAIL = "GET /Network/Email";
    private static final String PUT_EMAIL = "PUT /Network/Email";
    private static final String TEST_EMAIL = "PUT /System/SendTestEmail";
    /**
     * Substrings looked for in replies. GET_EMAIL_XML in the parsed info marks a settings load.
     * The other two, found in a status reply's requestURL, tell a save apart from a test.
     */
    private static final String GET_EMAIL_XML = "EMail";
    private static final String PUT_EMAIL_XML = "/Network/Email";
    private static final String TEST_EMAIL_XML = "/System/SendTestEmail";

    /**
     * Device at index position in FList, fetched in initData. Its did addresses every request and
     * filters incoming broadcasts.
     */
    private DeviceInfo dev;
    private Activity mActivity;
    private int position;
    /**
     * Model parsed from the load reply. It is null until then, and isInput, getData and callback
     * return early while it is null. Form edits are written back into it before it is serialised.
     */
    private EMAIL mEmail;
    /**
     * Receiver addresses accepted by getData, or the bind-mode default from callback, in slot
     * order. requestXmlString consumes and clears the list.
     */
    private List<String> listReceiver;

    private Spinner spEncrypt;
    private Spinner spInterval;
    private EditText etPort;
    private EditText etServer;
    private EditText etSenderAdd;
    private EditText etSenderPwd;
    private EditText etTopic;       // 邮件主题
    private EditText etMessage;
    private EditText etReceiver1;
    private EditText etReceiver2;
    private EditText etReceiver3;
    private Button btnTest;
    private Button btnSave;
    private LinearLayout layoutShow;
    private Switch sb_frag_dev_email_set;
    private Switch sb_frag_dev_email_pic;
    private TextView tvEnableMailAlarm;

    private LinearLayout layout_email_topic;
    private LinearLayout layout_email_message;
    private LinearLayout layout_email_interval;

    /**
     * Fields of the simplified bind layout shown when isBindEmail is set. Only callback reads
     * them.
     */
    private EditText et_send_address;
    private EditText et_send_password;

    private ScrollView scrollView;

    private LinearLayout linearLayout;

    /**
     * Non-cancelable dialogs, one per kind of request. The receiver or the TIME_OUT message
     * dismisses the one matching the pending request.
     */
    private Dialog exitDialog;
    private Dialog saveDialog;
    private Dialog testDialog;

    // 邮件设置
    private static final int TIME_OUT = 0;
    /**
     * TIME_OUT is the only message code the handler acts on.
     */
    private static final int SET_INFO_PREPARE = 1;

    /**
     * Chooses the simplified layout in initData and the provider-preset branch in callback. type
     * selects which preset.
     */
    private boolean isBindEmail = false;
    /**
     * spEncrypt position set by the last setSpData, or -1 once the user picks another mode. The
     * selection listener uses it to keep the port that was loaded.
     */
    private int loadedTls = -1;

    private String type;

    /**
     * On TIME_OUT it shows a timeout toast and dismisses the first showing dialog, checked in the
     * order exit, save, test. A showing exitDialog also finishes the activity, because nothing has
     * been loaded into the form.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 超时
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                // 获取邮件设置超时
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                    mActivity.finish();
                }
                // 设置邮件设置超时
                else if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                else if (testDialog.isShowing()) {
                    testDialog.dismiss();
                }
            }
        }
    };

    /**
     * Handles replies for this device only. A response rejected by HttpUtils.checkInvalid closes
     * the screen with an unsupported message. A body containing EMail fills the form. A
     * ResponseStatus body is matched by its requestURL to a save or a test, and status code "0"
     * counts as success.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    // 如果不是mCurrentDev设置, 返回
                    if (did != null && did.equals(dev.getDid())) {
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String xmlString = HttpUtils.getResponseXML(http);
                        String httpResult = HttpUtils.getHttpXmlInfo(xmlString);
                        // A reply whose XML info can't be extracted is ignored, and any open
                        // dialog is left for the timeout to close.
                        if (httpResult == null) {
                            return;
                        }
                        // 邮件设置
                        if (httpResult.contains(GET_EMAIL_XML)) {
                            exitDialog.dismiss();
                            mEmail = XmlUtils.parseEmail(xmlString);
                            // If parsing gives null, the form stays empty and later actions return
                            // early because mEmail is still null.
                            if (mEmail != null) {
                                setData(mEmail);
                            }
                        }
                        // 设置邮件
                        else if (httpResult.contains("ResponseStatus")) {
                            RESPONSESTATUS responseStatus = XmlUtils.parseResponse(xmlString);
                            // 邮件设置
                            if (responseStatus.requestURL.contains(PUT_EMAIL_XML)) {
                                saveDialog.dismiss();
                                // On success the activity returns result -1 (Activity.RESULT_OK)
                                // with the saved model and its enable flag, then finishes.
                                if ("0".equals(responseStatus.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));

                                    Intent intent1 = new Intent();
                                    intent1.putExtra("mEmail", mEmail);
                                    intent1.putExtra("email_enable", mEmail.enable);
                                    mActivity.setResult(-1, intent1);
                                    mActivity.finish();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            } else if (responseStatus.requestURL.contains(TEST_EMAIL_XML)) {
                                testDialog.dismiss();
                                if ("0".equals(responseStatus.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendersuc));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendererror));
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dev_email, container, false);
        et_send_address = (EditText) rootView.findViewById(R.id.et_send_address);
        et_send_password = (EditText) rootView.findViewById(R.id.et_send_password);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);

        spEncrypt = (Spinner) rootView.findViewById(R.id.frag_dev_email_encript_sp);
        spInterval = (Spinner) rootView.findViewById(R.id.frag_dev_email_interval_sp);                // 邮件发送间隔时间
        etPort = (EditText) rootView.findViewById(R.id.frag_dev_email_port_tv);
        etServer = (EditText) rootView.findViewById(R.id.frag_dev_mail_server_tv);
        etSenderAdd = (EditText) rootView.findViewById(R.id.frag_dev_mail_sender_tv);
        etSenderPwd = (EditText) rootView.findViewById(R.id.frag_dev_mail_pwd_tv);
        etTopic = (EditText) rootView.findViewById(R.id.frag_dev_mail_topic_tv);
        etMessage = (EditText) rootView.findViewById(R.id.frag_dev_mail_message_tv);
        etReceiver1 = (EditText) rootView.findViewById(R.id.frag_dev_mail_address1);
        etReceiver2 = (EditText) rootView.findViewById(R.id.frag_dev_mail_address2);
        etReceiver3 = (EditText) rootView.findViewById(R.id.frag_dev_mail_address3);
        btnTest = (Button) rootView.findViewById(R.id.frag_dev_email_test);
        btnSave = (Button) rootView.findViewById(R.id.frag_dev_email_apply);
        layoutShow = (LinearLayout) rootView.findViewById(R.id.dev_set_email_control);
        sb_frag_dev_email_set = (Switch) rootView.findViewById(R.id.sb_frag_dev_email_set);
        sb_frag_dev_email_pic = (Switch) rootView.findViewById(R.id.sb_frag_dev_email_pic);
        tvEnableMailAlarm = (TextView) rootView.findViewById(R.id.enable_mail_alarm);
        if (LanguageTypeUtils.isEnglish()) {
            tvEnableMailAlarm.setText("Enable Mail Alarm");
        }

        layout_email_topic = (LinearLayout) rootView.findViewById(R.id.layout_email_topic);
        layout_email_message = (LinearLayout) rootView.findViewById(R.id.layout_email_message);
        layout_email_interval = (LinearLayout) rootView.findViewById(R.id.layout_email_interval);

        // getData uses spinner positions directly as indices into arrayEncrypt and arrayInterval,
        // so these resource arrays must list their entries in the same order as those arrays.
        ArrayAdapter<String> adapterType = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_email_smtpTLS));
        spEncrypt.setAdapter(adapterType);

        ArrayAdapter<String> adapterInterval = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_email_interval));
        spInterval.setAdapter(adapterInterval);

        sb_frag_dev_email_set.setOnCheckedChangeListener(new CompoundButton. OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0,
                                         boolean ischecked) {
                // This toggles enable rather than assigning it. getData reads isChecked itself
                // before saving, so the value sent comes from the switch. The block of detail
                // fields is shown only while the switch is on.
                if (mEmail != null) {
                    mEmail.enable = !mEmail.enable;
                }
                if (!ischecked) {
                    layoutShow.setVisibility(View.GONE);
                } else {
                    layoutShow.setVisibility(View.VISIBLE);
                }

            }
        });
        sb_frag_dev_email_pic.setOnCheckedChangeListener(new CompoundButton. OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same kind of toggle for the attached-picture flag. getData overwrites it with
                // isChecked before saving.
                if (mEmail != null) {
                    mEmail.img = !mEmail.img;
                }
            }
        });
        etSenderPwd.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence text, int start,
                                      int before, int count) {
            }

            public void beforeTextChanged(CharSequence text, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable edit) {
                // Keeps senderPwd in step with the password field, because getData does not read
                // etSenderPwd. requestXmlString adds the password element only when this value is
                // non-empty.
                if (mEmail != null) {
                    mEmail.senderPwd = edit.toString().trim();
                }
            }
        });

        // This listener also fires for programmatic selections such as those in setSpData. It then
        // rewrites etPort with the default for the chosen mode: 465 for position 1, 587 for
        // positions 2 and 3, and 25 otherwise.
        // The mode just loaded (loadedTls) keeps the loaded port until another mode is picked.
        spEncrypt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: a loaded "TLS" sets loadedTls to 2. The selection of position 2 made in
                // setSpData then returns here, and the device's port, say 2525, stays. Choosing
                // position 1 afterwards clears loadedTls and writes 465.
                if (position == loadedTls) {
                    return;
                }
                loadedTls = -1;
                if (position == 1) {
                    etPort.setText("465");
                } else if (position == 2) {
                    etPort.setText("587");
                } else if (position == 3) {
                    etPort.setText("587");
                } else {
                    etPort.setText("25");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    @Override
    protected void initData() {
        // mActivity has to be set before regFilter, which registers the receiver on it.
        mActivity = getActivity();
        regFilter();
        // Bind mode hides the full form and prefills the address field with the provider's domain,
        // so the user types only the part before @. Any other type leaves the field empty.
        if (isBindEmail) {
            scrollView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            if ("qq".equals(type)) {
                et_send_address.setText("@qq.com");
            } else if ("yahu".equals(type)) {
                et_send_address.setText("@yahoo.com");
            } else if ("gmail".equals(type)) {
                et_send_address.setText("@gmail.com");
            } else if ("hotmail".equals(type)) {
                et_send_address.setText("@hotmail.com");
            } else if ("163".equals(type)) {
                et_send_address.setText("@163.com");
            } else if ("sina".equals(type)) {
                et_send_address.setText("@sina.com");
            }
        } else {
            scrollView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        }
        // position must be a valid FList index. It is supplied through setPosition.
        dev = FList.getInstance().get(position);
        // 获取邮件设置
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_EMAIL, GET_EMAIL);

        // The dialogs are built after the load request is sent. The receiver runs on the main
        // thread after initData returns, so the dialogs exist by the time a reply is handled.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        if (saveDialog == null) {
            saveDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            saveDialog.setContentView(R.layout.dialog_layout);
            saveDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            saveDialog.setCancelable(false);
        }
        if (testDialog == null) {
            testDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            testDialog.setContentView(R.layout.dialog_layout);
            testDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            testDialog.setCancelable(false);
        }

        btnSave.setOnClickListener(this);
        btnTest.setOnClickListener(this);

        // A fresh list is created per initData. getData and callback append to it, and
        // requestXmlString empties it.
        listReceiver = new ArrayList<>();

        // Devices with more than one channel hide the topic, message and interval rows. getData
        // still reads those fields, so the loaded values are sent back unchanged.
        if (dev.getChannelSize() > 1) {
            layout_email_topic.setVisibility(View.GONE);
            layout_email_message.setVisibility(View.GONE);
            layout_email_interval.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 测试邮件发送
            case R.id.frag_dev_email_test:
                // The test needs a loaded model with a port and server, plus a valid sender and
                // first receiver in the form. The request itself carries no body.
                if (!isInput()) {
                    return;
                }
                // 发送请求
                DevicesManage.getInstance().cmd902(dev.getDid(), TEST_EMAIL + "\r\n\r\n", TEST_EMAIL + "\r\n\r\n");
                // 弹出提示框
                testDialog.show();
                // 超时处理，先取消上一次测试的计时
                handler.removeCallbacksAndMessages(null);
                // The calls just before this drop every pending callback, including a pending save
                // timeout, so only this 15 s test timeout remains.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If a reply has already dismissed the dialog, this check stops the
                        // timeout toast from showing.
                        if (testDialog.isShowing()) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                }, 15000);
                break;
            // 保存修改的邮件设置
            case R.id.frag_dev_email_apply:
                // getData fills mEmail and listReceiver. When it fails it has already shown a
                // toast, and nothing is sent.
                if (!getData()) {
                    return;
                }
                // 拼写需要发送的xml string
                String requestString = PUT_EMAIL + "\r\n\r\n" + requestXmlString();
                // 发送请求
                DevicesManage.getInstance().cmd902(dev.getDid(), requestString, PUT_EMAIL);
                // 显示弹窗
                saveDialog.show();
                // 超时处理
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 10 s save timeout. The toast and dismiss happen only if the save dialog
                        // is still showing when it fires.
                        if (saveDialog.isShowing()) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                }, 10000);
                break;
        }
    }

    /**
     * Checks used only by the test path. Port and server come from mEmail as last loaded or saved,
     * not from the fields. Sender and first receiver come from the form. The checks stop at the
     * first failure and show a toast.
     */
    private boolean isInput() {
        if (mEmail == null) {
            return false;
        }
        String sender = etSenderAdd.getText().toString().trim();
        String receiver1 = etReceiver1.getText().toString().trim();
        if (mEmail.smtpPort.length() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        if (mEmail.smtpServer.length() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }

        // 邮件发件人
        if (Tools.isEmpty(sender) || sender.length() <= 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", sender)){
            ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
            return false;
        }
        if (sender.length() > 31 || sender.length() < 5){
            ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
            return false;
        }

        if (Tools.isEmpty(receiver1) || receiver1.length() <= 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", receiver1)){
            ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
            return false;
        }
        if (receiver1.length() > 31 || receiver1.length() < 5){
            ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
            return false;
        }
        return true;
    }

    /**
     * & is replaced first so the entities added next aren't escaped a second time: "a<b&c" becomes
     * "a&lt;b&amp;c". Null stays null. Quotes are left as they are.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Registered on the activity and unregistered in onDestroy. Only the config-by-HTTP action
     * reaches the receiver.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Index into FList, read by initData.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Builds the PUT body: the EMail element filled from mEmail, a ReceiverList with three slots
     * and a fixed schedule. It relies on getData, or the bind path in callback, having filled
     * mEmail and listReceiver just before.
     */
    private String requestXmlString() {
        String receiverXml="";
        // Receivers fill slots 1, 2 and 3 in list order, and unused slots are sent with an empty
        // address; with two receivers, slot 3 is empty. More than three leaves receiverXml empty.
        // Addresses go in unescaped, but any that passes the address pattern holds no <, > or &.
        if(listReceiver.size()>0) {
            if (listReceiver.size() == 1) {
                receiverXml = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(0) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            } else if (listReceiver.size() == 2) {
                receiverXml = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(0) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(1) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            } else if (listReceiver.size() == 3) {
                receiverXml = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(0) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(1) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(2) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            }
        }else {
            receiverXml = "<ReceiverList Version=\"1.0\">\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>1</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>2</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>3</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "</ReceiverList>";
        }
        // Emptying the list means the next getData starts from zero, even if the device then
        // rejects this save.
        listReceiver.clear();

        // SMTPAuthMethod is always sent as LOGIN.
        String fmt = "<EMail Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<SMTPServer>%2$s</SMTPServer>\n" +
                "<SMTPPort>%3$s</SMTPPort>\n" +
                "<SMTPAuthMethod>LOGIN</SMTPAuthMethod>\n" +
                "<SenderEmailAddress>%4$s</SenderEmailAddress>\n";
        // %1$s formats the boolean as "true" or "false". The text field values are XML-escaped
        // before insertion.
        String xml = String.format(fmt, mEmail.enable, escapeXml(mEmail.smtpServer), escapeXml(mEmail.smtpPort), escapeXml(mEmail.senderAdd));
        // With an empty password the SenderEmailPassword element is left out entirely.
        if (mEmail.senderPwd.length() > 0) {
            fmt = "<SenderEmailPassword>%1$s</SenderEmailPassword>";
            xml += String.format(fmt, escapeXml(mEmail.senderPwd));
        }
        fmt = "<AttachedSnapshot>%1$s</AttachedSnapshot>\n" +
                "<RefreshIntervals>%2$s</RefreshIntervals>\n" +
                "<Topic>%3$s</Topic>\n" +
                "<Message>%4$s</Message>\n" +
                "<SMTPTLSConfig Version=\"1.0\">\n" +
                "<SMTPTLS>%5$s</SMTPTLS>\n" +
                "</SMTPTLSConfig>\n";
        // img prints as "true" or "false", interval as seconds (for example 300), and smtpTLS as
        // stored (for example "STARTTLS"). Topic and message are escaped.
        xml += String.format(fmt, mEmail.img, mEmail.interval,
                escapeXml(mEmail.topic), escapeXml(mEmail.message), mEmail.smtpTLS);
        xml += receiverXml;
        // The schedule block is constant text, appended unchanged after the receivers.
        xml += "<Schedule Version=\"1.0\">\n" +
                "<AllDay>true</AllDay>\n" +
                "<TimeBlockList Version=\"1.0\">\n" +
                "<TimeBlock_0>000000000000000000000000000000000000000000000000</TimeBlock_0>\n" +
                "<TimeBlock_1>000000000000000000000000000000000000000000000000</TimeBlock_1>\n" +
                "<TimeBlock_2>000000000000000000000000000000000000000000000000</TimeBlock_2>\n" +
                "<TimeBlock_3>000000000000000000000000000000000000000000000000</TimeBlock_3>\n" +
                "<TimeBlock_4>000000000000000000000000000000000000000000000000</TimeBlock_4>\n" +
                "<TimeBlock_5>000000000000000000000000000000000000000000000000</TimeBlock_5>\n" +
                "<TimeBlock_6>000000000000000000000000000000000000000000000000</TimeBlock_6>\n" +
                "</TimeBlockList>\n" +
                "</Schedule>\n" +
                "</EMail>";
        return xml;
    }

    /**
     * 设置数据
     * @param email email类
     */
    public void setData(EMAIL email) {
        etPort.setText(email.smtpPort);
        etServer.setText(email.smtpServer);       // 邮箱服务地址
        etSenderAdd.setText(email.senderAdd);     // 发件人地址
        // The password field is cleared only when no sender address was loaded; otherwise it keeps
        // what the user typed.
        if (email.senderAdd == null || email.senderAdd.length() == 0) {
            etSenderPwd.setText("");              // 邮箱密码
        }
        etTopic.setText(email.topic);
        etMessage.setText(email.message);
        etReceiver1.setText(email.receiver1);  // 收件人邮箱地址1
        etReceiver2.setText(email.receiver2);  // 收件人邮箱地址2
        etReceiver3.setText(email.receiver3);  // 收件人邮箱地址3
        // setSpData runs last. Its selections fire the spinner listener, which depends on the
        // loadedTls value set there.
        setSpData(email);// 设置开关和下拉框
    }

    /**
     * 获取数据
     */
    public boolean getData() {
        // The form is copied into mEmail before any check. A failed check therefore still leaves
        // port, server, topic, message, TLS mode, interval and both flags updated, while sender
        // and receivers are written only on success.
        if (mEmail == null) {
            return false;
        }
        // setting tab
        mEmail.enable = sb_frag_dev_email_set.isChecked();
        // arrayEncrypt is indexed by spinner position: 0 gives "off", 1 "on", 2 "TLS", 3
        // "STARTTLS".
        mEmail.smtpTLS = arrayEncrypt[spEncrypt.getSelectedItemPosition()];
        mEmail.img = sb_frag_dev_email_pic.isChecked();
        // Example: position 3 gives 10 * 60 = 600 seconds, which setSpData maps back to position
        // 3.
        mEmail.interval = arrayInterval[spInterval.getSelectedItemPosition()] * 60;
        mEmail.smtpPort = etPort.getText().toString().trim();
        mEmail.smtpServer = etServer.getText().toString().trim();
        mEmail.topic = etTopic.getText().toString().trim();
        mEmail.message = etMessage.getText().toString().trim();

        String sender = etSenderAdd.getText().toString().trim();
        String receiver1 = etReceiver1.getText().toString().trim();
        String receiver2 = etReceiver2.getText().toString().trim();
        String receiver3 = etReceiver3.getText().toString().trim();
        if (mEmail.smtpPort.length() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        if (mEmail.smtpServer.length() < 1) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }

        // 邮件发件人
        if (Tools.isEmpty(sender) || sender.length() <= 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", sender)){
            ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
            return false;
        }
        if (sender.length() > 31 || sender.length() < 5){
            ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
            return false;
        }

        // Receiver 1 is required. Receivers 2 and 3 are optional and checked only when non-empty.
        if (Tools.isEmpty(receiver1) || receiver1.length() <= 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.input_required));
            return false;
        }
        if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", receiver1)){
            ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
            // Every failure after an add clears the list, so a rejected attempt leaves no entries
            // behind for the next one.
            listReceiver.clear();
            return false;
        }
        if (receiver1.length() > 31 || receiver1.length() < 5){
            ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
            listReceiver.clear();
            return false;
        }
        listReceiver.add(receiver1);

        //收件人2
        if (!Tools.isEmpty(receiver2) && receiver2.length() > 0) {
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", receiver2)){
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            }
            if (receiver2.length() > 31 || receiver2.length() < 5){
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                listReceiver.clear();
                return false;
            }
            listReceiver.add(receiver2);
        }
        //收件人3
        if (!Tools.isEmpty(receiver3) && receiver3.length() > 0) {
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", receiver3)){
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            }
            if (receiver3.length() > 31 || receiver3.length() < 5){
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                listReceiver.clear();
                return false;
            }
            listReceiver.add(receiver3);
        }

        // Receivers 2 and 3 are stored in the model even when they are empty.
        mEmail.senderAdd = sender;
        mEmail.receiver1 = receiver1;
        mEmail.receiver2 = receiver2;
        mEmail.receiver3 = receiver3;
        return true;
    }

    /**
     * 设置邮件开关、加密格式、附带图片及发送间隔
     * @param data email类
     */
    public void setSpData(EMAIL data) {
        // setChecked fires the switch listener only when the state changes. Setting visibility
        // here as well keeps layoutShow correct when the state is unchanged.
        if (data.enable) {
            sb_frag_dev_email_set.setChecked(true);
            layoutShow.setVisibility(View.VISIBLE);
        } else {
            sb_frag_dev_email_set.setChecked(false);
            layoutShow.setVisibility(View.GONE);
        }

        // Example: "STARTTLS" gives index 3, so loadedTls is 3. An unknown value gives -1, which
        // is clamped to 0 and matches the else branch that selects position 0.
        loadedTls = Math.max(0, Arrays.asList("off", "SSL", "TLS", "STARTTLS").indexOf(data.smtpTLS));
        if ("SSL".equals(data.smtpTLS)) {
            spEncrypt.setSelection(1);
        } else if ("TLS".equals(data.smtpTLS)) {
            spEncrypt.setSelection(2);
        } else if ("STARTTLS".equals(data.smtpTLS)) {
            spEncrypt.setSelection(3);
        } else {
            spEncrypt.setSelection(0);
        }

        if (data.img) {
            sb_frag_dev_email_pic.setChecked(true);
        } else {
            sb_frag_dev_email_pic.setChecked(false);
        }

        // Integer division is used. 300 gives 5, so position 2, and 359 also gives 5. Values such
        // as 60, 120 or 0 fall through to position 0.
        if (data.interval / 60 == 3) {
            spInterval.setSelection(1);
        } else if (data.interval / 60 == 5) {
            spInterval.setSelection(2);
        }else if (data.interval / 60 == 10) {
            spInterval.setSelection(3);
        } else {
            spInterval.setSelection(0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeout runnables so none of them reaches the dialogs after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Host activity's save action. Bind mode checks the simplified fields and applies a provider
     * preset; otherwise getData checks the full form. Either way it then sends the same PUT as the
     * apply button, with a 10 s timeout.
     */
    @Override
    public void callback() {
        if (mEmail == null) {
            return;
        }
        if (isBindEmail) {
            // These fields are taken untrimmed, unlike the fields read in getData.
            mEmail.senderAdd = et_send_address.getText().toString();
            mEmail.senderPwd = et_send_password.getText().toString();
            if (Tools.isEmpty(mEmail.senderAdd) || mEmail.senderAdd.length() <= 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return;
            }
            if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", mEmail.senderAdd)){
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                return;
            }
            if (mEmail.senderAdd.length() > 31 || mEmail.senderAdd.length() < 5){
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                return;
            }
            // A password is required only in bind mode.
            if (mEmail.senderPwd.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return;
            }
            // Bind mode forces enable and attached pictures on, and replaces server, port and TLS
            // mode with the provider preset. A type that matches none of the six presets keeps the
            // loaded server settings.
            mEmail.enable = true;
            if ("qq".equals(type)) {
                mEmail.smtpServer = "smtp.qq.com";
                mEmail.smtpPort = "465";
                mEmail.smtpTLS = "on";
            } else if ("yahu".equals(type)) {
                mEmail.smtpServer = "smtp.mail.yahoo.com.cn";
                mEmail.smtpPort = "465";
                mEmail.smtpTLS = "on";
            } else if ("gmail".equals(type)) {
                mEmail.smtpServer = "smtp.gmail.com";
                mEmail.smtpPort = "587";
                mEmail.smtpTLS = "STARTTLS";
            } else if ("hotmail".equals(type)) {
                mEmail.smtpServer = "smtp.live.com";
                mEmail.smtpPort = "587";
                mEmail.smtpTLS = "STARTTLS";
            } else if ("163".equals(type)) {
                mEmail.smtpServer = "smtp.163.com";
                mEmail.smtpPort = "465";
                mEmail.smtpTLS = "on";
            } else if ("sina".equals(type)) {
                mEmail.smtpServer = "smtp.sina.com.cn";
                mEmail.smtpPort = "465";
                mEmail.smtpTLS = "on";
            }

            // When no receiver is queued, the sender address becomes the only receiver, so alarms
            // go to the bound mailbox.
            if (listReceiver.size() < 1) {
                listReceiver.clear();
                listReceiver.add(et_send_address.getText().toString());
            }
            mEmail.img = true;
        } else {
            // The full-form path uses the same checks as the apply button.
            if (!getData()) {
                return;
            }
        }
        // 拼写需要发送的xml string
        String requestString = PUT_EMAIL + "\r\n\r\n" + requestXmlString();
        // 发送请求
        DevicesManage.getInstance().cmd902(dev.getDid(), requestString, PUT_EMAIL);
        // 显示弹窗
        saveDialog.show();
        // 超时处理
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The toast and dismiss happen only if the save dialog is still showing after 10
                // s.
                if (saveDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }

    /**
     * Read by initData for the layout and by callback for the save path.
     */
    public void setIsBindEmail(boolean isBindEmail) {
        this.isBindEmail = isBindEmail;
    }

    /**
     * Provider key such as "qq" or "gmail". It picks the domain prefill in initData and the SMTP
     * preset in callback.
     */
    public void setType(String type) {
        this.type = type;
    }
}
