/*
 * Clears a device's email alert setup. The unbind button or the activity's save icon triggers
 * callback(), which blanks the sender, SMTP and receiver fields of mEmail. It then builds a PUT
 * request for /Network/Email with an XML body from requestXmlString(), sends it through
 * DevicesManage.cmd902 to the FList device at position, and shows a blocking dialog with a
 * 10-second timeout. Replies arrive as broadcasts: the receiver checks the device id and request
 * URL, dismisses the dialog, and on status "0" returns the edited EMAIL as the activity result.
 * setEmail() and setPosition() are expected before initData(), which reads mEmail.senderAdd
 * directly.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.xmlconfig.EMAIL;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the activity's save-icon listener, so the activity can start the same unbind
 * request as the button.
 */
public class EmailUnboundFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    private TextView tv_senderAdd;
    private Button bt_unbound;
    /**
     * Receiver addresses written into the request body; requestXmlString() empties it after every
     * build.
     */
    private List<String> listReceiver = new ArrayList<>();
    /**
     * Index into FList of the target device, used both to address the command and to filter reply
     * broadcasts by device id.
     */
    private int position;
    private EMAIL mEmail;
    /**
     * Non-cancelable progress dialog; while it is showing, a request counts as pending and the
     * timeout still applies.
     */
    private Dialog saveDialog;
    private static final String PUT_EMAIL_XML = "/Network/Email";
    private static final int TIME_OUT = 0;
    /**
     * Turns the TIME_OUT message into a timeout toast and closes the dialog if the reply has not
     * already done so.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    if(saveDialog.isShowing()){
                        saveDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ftagment_emain_unbound, container, false);
        tv_senderAdd = view.findViewById(R.id.tv_senderAdd);
        bt_unbound = view.findViewById(R.id.bt_unbound);
        return view;
    }

    @Override
    protected void initData() {
        // The receiver is registered before any request can be sent, so the reply to the PUT is
        // not missed.
        regFilter();
        // The dialog is built once and reused if initData runs again.
        if (saveDialog == null) {
            saveDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            saveDialog.setContentView(R.layout.dialog_layout);
            saveDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // Not cancelable, so it stays up until a matching reply or the timeout closes it.
            saveDialog.setCancelable(false);
        }
        bt_unbound.setOnClickListener(this);
        // Throws if setEmail() was not called first, since mEmail is dereferenced here.
        tv_senderAdd.setText(mEmail.senderAdd);
    }


    @Override
    public void callback() {
        // Unbinding sends a config with empty SMTP, sender, password and receiver values, while
        // enable, snapshot, interval, topic, message and TLS keep their current values.
        mEmail.senderAdd = "";
        mEmail.senderPwd = "";
        mEmail.smtpServer = "";
        mEmail.smtpPort = "";
        mEmail.receiver1 = "";
        mEmail.receiver2 = "";
        mEmail.receiver3 = "";
        final StringBuilder sb = new StringBuilder();
        // Request text is the request line, a blank line, then the XML body; the third argument
        // repeats the request line as a tag.
        sb.append("PUT " + PUT_EMAIL_XML + "\r\n" + "\r\n");
        sb.append(requestXmlString());
        DevicesManage.getInstance().cmd902(FList.getInstance().get(position).getDid(), sb.toString(), "PUT " + PUT_EMAIL_XML);
        saveDialog.show();
        // After 10000 ms the dialog is checked: if a reply has already dismissed it, no timeout
        // toast is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout runnable and any queued TIME_OUT so neither touches the dialog
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        if (saveDialog != null)
            saveDialog.dismiss();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * HTML-encodes topic and message so characters such as < or & cannot break the XML; null
     * passes through, and String.format then writes the text "null".
     */
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Broadcasts without a device id are ignored; the next check keeps only
                    // replies from this fragment's device.
                    if (deviceId == null) return;
                    if (deviceId.equals(FList.getInstance().get(position).getDid())) {
                        // An invalid response is treated as an unsupported feature: the user is
                        // told and the whole activity closes.
                        if (!HttpUtils.checkInvalid(http)) {
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        // Strips the HTTP wrapper, then extracts the XML; a null result means
                        // there is nothing to handle.
                        http = HttpUtils.getResponseXML(http);
                        String xmlFormat = HttpUtils.getHttpXmlInfo(http);
                        if (xmlFormat == null) {
                            return;
                        }
                        if (xmlFormat.contains("ResponseStatus")) {
                            RESPONSESTATUS responseInfo = XmlUtils.parseResponse(http);
                            // Only the reply to this PUT is handled; status replies for other
                            // request URLs leave the dialog showing.
                            if (responseInfo.requestURL.contains("/Network/Email")) {
                                saveDialog.dismiss();
                                // Status "0" means success: the now-blanked mEmail goes back with
                                // RESULT_OK so the caller can refresh.
                                if ("0".equals(responseInfo.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    Intent intent1 = new Intent();
                                    intent1.putExtra("mEmail", mEmail);
                                    mActivity.setResult(Activity.RESULT_OK, intent1);
                                    mActivity.finish();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            }
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Builds the EMail body from mEmail and listReceiver. The receiver list always has three
     * slots, IDs 1 to 3, filled in order and left blank past the list's end: two addresses fill
     * IDs 1 and 2 and leave 3 empty.
     */
    private String requestXmlString() {
        String receiverList;
        if (listReceiver.size() > 0) {
            if (listReceiver.size() == 1) {
                receiverList = "<ReceiverList Version=\"1.0\">\n" +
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
                receiverList = "<ReceiverList Version=\"1.0\">\n" +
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
                receiverList = "<ReceiverList Version=\"1.0\">\n" +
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
            } else {
                // With more than three receivers the string is empty, so the body carries no
                // ReceiverList element at all.
                receiverList = "";
            }
        } else {
            // An empty list still sends all three slots blank, which clears the device's
            // receivers.
            receiverList = "<ReceiverList Version=\"1.0\">\n" +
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
        // Cleared so the next build starts from an empty list.
        listReceiver.clear();
        String password = "";
        // The password element is left out when the password is empty; after callback() blanks it,
        // it is always omitted.
        if (mEmail.senderPwd.length() > 0) {
            password = String.format("<SenderEmailPassword>%1$s</SenderEmailPassword>", mEmail.senderPwd);
        }
        // Values are inserted in the order the device schema expects, with topic and message
        // escaped: Enable, SMTP fields, sender, password, snapshot and the rest, then receivers and
        // schedule.
        String emailConfig = String.format("<EMail Version=\"1.0\">\n" +
                        "<Enable>%1$s</Enable>\n" +
                        "<SMTPServer>%2$s</SMTPServer>\n" +
                        "<SMTPPort>%3$s</SMTPPort>\n" +
                        "<SMTPAuthMethod>LOGIN</SMTPAuthMethod>\n" +
                        "<SenderEmailAddress>%4$s</SenderEmailAddress>\n",
                mEmail.enable, mEmail.smtpServer, mEmail.smtpPort, mEmail.senderAdd) + password +
                String.format("<AttachedSnapshot>%1$s</AttachedSnapshot>\n" +
                                "<RefreshIntervals>%2$s</RefreshIntervals>\n" +
                                "<Topic>%3$s</Topic>\n" +
                                "<Message>%4$s</Message>\n" +
                                "<SMTPTLSConfig Version=\"1.0\">\n" +
                                "<SMTPTLS>%5$s</SMTPTLS>\n" +
                                "</SMTPTLSConfig>\n",
                        mEmail.img, mEmail.interval, escapeXml(mEmail.topic), escapeXml(mEmail.message), mEmail.smtpTLS) +
                receiverList +
                "<Schedule Version=\"1.0\">\n" +
                "<AllDay>true</AllDay>\n" +
                "<TimeBlockList Version=\"1.0\">\n" +
                "<TimeBlock_0>000000000000000000000000000000000000000000000000" + "</TimeBlock_0>\n" +
                "<TimeBlock_1>000000000000000000000000000000000000000000000000" + "</TimeBlock_1>\n" +
                "<TimeBlock_2>000000000000000000000000000000000000000000000000" + "</TimeBlock_2>\n" +
                "<TimeBlock_3>000000000000000000000000000000000000000000000000" + "</TimeBlock_3>\n" +
                "<TimeBlock_4>000000000000000000000000000000000000000000000000" + "</TimeBlock_4>\n" +
                "<TimeBlock_5>000000000000000000000000000000000000000000000000" + "</TimeBlock_5>\n" +
                "<TimeBlock_6>000000000000000000000000000000000000000000000000" + "</TimeBlock_6>\n" +
                "</TimeBlockList>\n" +
                "</Schedule>\n" +
                "</EMail>";
        // The schedule part is fixed whatever mEmail holds: AllDay true and seven TimeBlock
        // entries of the same zero string.
        return emailConfig;
    }

    /**
     * Index in FList of the device this fragment configures.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored so the same PUT is not sent twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_unbound:
                callback();
                break;
            default:
                break;
        }
    }

    /**
     * The object is edited in place by callback() and handed back as the activity result on
     * success.
     */
    public void setEmail(EMAIL email) {
        mEmail = email;
    }
}
