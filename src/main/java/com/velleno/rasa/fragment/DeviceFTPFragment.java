/*
 * Shows and edits the FTP upload settings of one device from FList, talking to it through
 * DevicesManage.cmd902 and getting its replies as broadcasts. initData sends a GET, shows a
 * blocking dialog and arms a 10 s timeout; the receiver parses the reply into mFtp and fills the
 * form through setData and setSpData. Saving, from the apply button or callback, copies the form
 * back into mFtp in getData, builds an XML body in requestXmlString and sends a PUT; the test
 * button sends a PUT to the test endpoint with no body. Each request shows its own dialog, which
 * the matching broadcast reply or the shared handler's TIME_OUT message dismisses. mFtp is the
 * single model shared by the listeners, the receiver and the save path.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.FTP;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

public class DeviceFTPFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * Request lines sent through cmd902; the PUT forms are followed by a CRLF pair that ends the
     * header block, and for a save by the XML body.
     */
    private static final String GET_FTP = "GET /Network/FTP";
    private static final String PUT_FTP = "PUT /Network/FTP";
    private static final String TEST_FTP = "PUT /System/SendTestFTP";

    /**
     * Markers matched against replies: GET_FTP_XML against the reply's XML keyword, the other two
     * against the requestURL of a ResponseStatus reply to tell a save from a test.
     */
    private static final String GET_FTP_XML = "FTP";
    private static final String PUT_FTP_XML = "/Network/FTP";
    private static final String TEST_FTP_XML = "/System/SendTestFTP";


    private static final int SET_INFO_PREPARE = 1;
    private static final int TIME_OUT = 0;

    private EditText etPwd, etPort, etServer, etFile, etUsername;
    private Spinner spContent;
    private Button btnSave, btnTest;
    private TextView etStatus;

    /**
     * exitDialog covers the first load, saveDialog a save and testDialog a test; the handler uses
     * whichever one is showing to decide how a timeout ends.
     */
    private Dialog exitDialog, saveDialog, testDialog;   //加载框

    private boolean[] arrayEnable = new boolean[]{true, false};

    private Activity mActivity;
    private DeviceInfo dev;
    private FTP mFtp;

    private LinearLayout layoutShow;

    private Switch sb_frag_dev_ftp_set, sb_frag_dev_ftp_model;
    /**
     * Index into FList set by setPosition; initData reads it, so it must be set before then or
     * index 0 is used.
     */
    private int position;

    /**
     * Pending test timer, kept so a repeated test press can cancel the earlier one before arming a
     * new 15 s timer.
     */
    private Runnable testTimeout;

    @Override
    protected View initView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = mInflater.inflate(R.layout.fragment_dev_ftp, container, false);
        spContent = view.findViewById(R.id.frag_dev_ftp_content_sp);
        etPort = view.findViewById(R.id.frag_dev_ftp_port_et);
        etServer = view.findViewById(R.id.frag_dev_ftp_server_et);
        etUsername = view.findViewById(R.id.frag_dev_ftp_mane_et);
        etPwd = view.findViewById(R.id.frag_dev_ftp_pwd_et);
        etFile = view.findViewById(R.id.frag_dev_ftp_file_et);
        etStatus = view.findViewById(R.id.frag_dev_ftp_status_tv);

        btnTest = view.findViewById(R.id.frag_dev_ftp_test);
        btnSave = view.findViewById(R.id.frag_dev_ftp_apply);
        layoutShow = view.findViewById(R.id.dev_set_ftp_control);
        sb_frag_dev_ftp_set = view.findViewById(R.id.sb_frag_dev_ftp_set);
        sb_frag_dev_ftp_model = view.findViewById(R.id.sb_frag_dev_ftp_model);
        // Mirrors each password edit into mFtp at once; getData later overwrites it with the
        // trimmed field value before a save.
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mFtp.pwd = s.toString().trim();
            }
        });
        return view;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        regFilter();

        // The device's did addresses every request and is also used to filter incoming broadcasts.
        dev = FList.getInstance().get(position);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FTP, GET_FTP);

        // Dialogs are created once and are not cancelable, so only a reply or the timeout path
        // dismisses them.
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

        exitDialog.show();
        // If no FTP reply has dismissed the load dialog within 10 s, TIME_OUT closes it and
        // finishes the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);

        // Flips mFtp.enable on each change once settings are loaded, and shows the settings panel
        // only while checked; getData sets enable from the switch state again before a save.
        sb_frag_dev_ftp_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFtp != null) {
                    mFtp.enable = !mFtp.enable;
                }

                if (!isChecked) {
                    layoutShow.setVisibility(View.GONE);
                } else {
                    layoutShow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Checked means Passive and unchecked means Active, the same mapping setSpData and getData
        // use.
        sb_frag_dev_ftp_model.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mFtp.mode = "Passive";
                } else {
                    mFtp.mode = "Active";
                }
            }
        });

        btnSave.setOnClickListener(this);
        btnTest.setOnClickListener(this);

        // Spinner order must stay aligned with the mask mapping in getData and setSpData:
        // positions 0, 1 and 2 map to "01", "10" and "11".
        spContent.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_ftp_content)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_ftp_test:
                // Test only checks that the four fields are non-empty, then sends the test request
                // with no body; the form values are not saved first.
                if (!isInput()) {
                    ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                    return;
                }
                DevicesManage.getInstance().cmd902(dev.getDid(), TEST_FTP + "\r\n\r\n", TEST_FTP + "\r\n\r\n");
                testDialog.show();
                // Cancels an earlier test timer so a stale one cannot dismiss the dialog for this
                // new test.
                if (testTimeout != null) {
                    handler.removeCallbacks(testTimeout);
                }
                testTimeout = new Runnable() {
                    @Override
                    public void run() {
                        if (testDialog.isShowing()) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                };
                handler.postDelayed(testTimeout, 15000);
                break;
            case R.id.frag_dev_ftp_apply:

                // getData copies the form into mFtp and returns false, after a toast, when enabled
                // settings lack a required field.
                if (!getData()) return;

                // Request line, blank line, then the XML body; only the bare PUT_FTP line goes as
                // the second argument.
                String cmd = PUT_FTP + "\r\n\r\n" + requestXmlString();
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_FTP);

                saveDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (saveDialog.isShowing()) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                }, 10000);

                break;
        }
    }

    /**
     * Checks raw, untrimmed lengths, so a field holding only spaces passes here but would fail
     * getData's trimmed check.
     */
    private boolean isInput() {
        if (etServer.getText().toString().length() < 1) {
            return false;
        }
        if (etPort.getText().toString().length() < 1) {
            return false;
        }
        if (etUsername.getText().toString().length() < 1) {
            return false;
        }
        if (etPwd.getText().toString().length() < 1) {
            return false;
        }
        return true;
    }

    /**
     * Registered on the activity and unregistered in onDestroy; every cmd902 reply handled here
     * arrives under this action.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Only TIME_OUT is handled. The checks run in load, save, test order, so one message closes
     * one dialog; a load timeout also finishes the activity, since no settings were read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.request_timeout));

                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                    mActivity.finish();
                } else if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                } else if (testDialog.isShowing()) {
                    testDialog.dismiss();
                }
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String devId = intent.getStringExtra("deviceId");
                    // Replies are matched to this device by deviceId; a missing or different id is
                    // ignored.
                    if (devId != null && devId.equals(dev.getDid())) {

                        LogUtils.e("dev_", http);
                        // An invalid reply is treated as the device not supporting these settings,
                        // and the screen closes.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }

                        String httpClr = HttpUtils.getResponseXML(http);//获取http返回的XML
                        String apiName = HttpUtils.getHttpXmlInfo(httpClr); //获取http命令返回的关键字/XML命令

                        // A reply whose XML keyword can't be read is dropped, leaving any open
                        // dialog to its timeout.
                        if (apiName == null) return;
                        // The GET reply's keyword contains "FTP"; that check comes first, so the
                        // ResponseStatus branch is reached only when the keyword lacks "FTP".
                        if (apiName.contains(GET_FTP_XML)) {

                            exitDialog.dismiss();
                            mFtp = XmlUtils.parseFTP(httpClr);
                            // A reply that doesn't parse leaves nothing to edit, so the screen
                            // closes.
                            if (mFtp == null) {
                                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                mActivity.finish();
                                return;
                            }
                            setData(mFtp);

                        } else if (apiName.contains("ResponseStatus")) {
                            // The requestURL tells which PUT this status answers; statusCode "0"
                            // takes the success branch, any other value the failure toast.
                            RESPONSESTATUS status = XmlUtils.parseResponse(httpClr);
                            //判断是测试FTP设置接口还是同步FTP设置接口接口
                            if (status.requestURL.contains(PUT_FTP_XML)) {
                                saveDialog.dismiss();
                                if ("0".equals(status.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    // Hands the saved enable flag back to the calling activity
                                    // before closing.
                                    Intent intents = new Intent();
                                    intents.putExtra("ftp_enable", mFtp.enable);
                                    mActivity.setResult(Activity.RESULT_OK, intents);

                                    mActivity.finish();
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                }
                            } else if (status.requestURL.contains(TEST_FTP_XML)) {
                                testDialog.dismiss();
                                if ("0".equals(status.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_ftp_senderFTPsuc));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_ftp_senderFTPerror));
                                }
                            }
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Must be called before initData, which uses the index to pick the device.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Builds the PUT body from mFtp. User name, password and directory are HTML-encoded; the
     * Password element is added only when a non-empty password is set. Example: enable true and
     * userName "a&b" give <Enable>true</Enable> and <UserName>a&amp;b</UserName>; with an empty
     * password the UserName line is followed directly by IPAddress.
     */
    private String requestXmlString() {
        String pwd = "";
        if (mFtp.pwd != null && mFtp.pwd.length() > 0) {
            pwd = String.format("<Password>%1$s</Password>", TextUtils.htmlEncode(mFtp.pwd));
        }

        String xmlFmt = "<FTP Version=\"1.0\" xmlns=\"http://www.device-config.example/ver10/XMLSchema\">\n" +
                "    <Enable>%1$s</Enable>\n" +
                "    <UserName>%2$s</UserName>\n";

        String xmlFmt2 = "    <IPAddress>%1$s</IPAddress>\n" +
                "    <Port>%2$s</Port>\n" +
                "    <TransferContentTypeMask>%3$s</TransferContentTypeMask>\n" +
                "    <FTPMode>%4$s</FTPMode>\n" +
                "    <StorageDirectory>%5$s</StorageDirectory>\n" +
                "    <Status>%6$s</Status>\n" +
                "</FTP>\n";
        String xml = String.format(xmlFmt, mFtp.enable, TextUtils.htmlEncode(mFtp.userName)) +
                pwd +
                String.format(xmlFmt2, mFtp.server, mFtp.port, mFtp.contentMask, mFtp.mode, TextUtils.htmlEncode(mFtp.file), mFtp.status);
        return xml;
    }

    /**
     * Fills the text fields from a parsed FTP. The password field is cleared only when there is no
     * user name, which also clears mFtp.pwd through the watcher; otherwise it keeps what it holds.
     * Status "not connect" shows the disconnected text, any other value the connected text.
     */
    public void setData(FTP ftp) {
        etPort.setText(ftp.port);
        etServer.setText(ftp.server);
        etUsername.setText(ftp.userName);
        if (ftp.userName == null || ftp.userName.length() == 0) {
            etPwd.setText("");
        }
        etFile.setText(ftp.file);
        if ("not connect".equals(ftp.status)) {
            etStatus.setText(getString(R.string.tips_wifi_disconnect));
        } else {
            etStatus.setText(getString(R.string.tips_wifi_connected));
        }

        setSpData(ftp);
    }

    /**
     * Copies switches, spinner and trimmed fields into mFtp. Required-field checks apply only when
     * enabled, so a disabled config saves with empty fields. A spinner position outside 0 to 2
     * leaves contentMask unchanged.
     */
    public boolean getData() {

        if (sb_frag_dev_ftp_set.isChecked()) {
            mFtp.enable = true;
        } else {
            mFtp.enable = false;
        }
        if (spContent.getSelectedItemPosition() == 0) {
            mFtp.contentMask = "01";
        } else if (spContent.getSelectedItemPosition() == 1) {
            mFtp.contentMask = "10";
        } else if (spContent.getSelectedItemPosition() == 2) {
            mFtp.contentMask = "11";
        }
        if (sb_frag_dev_ftp_model.isChecked()) {
            mFtp.mode = "Passive";
        } else {
            mFtp.mode = "Active";
        }

        mFtp.server = etServer.getText().toString().trim();
        mFtp.port = etPort.getText().toString().trim();
        mFtp.userName = etUsername.getText().toString().trim();
        mFtp.pwd = etPwd.getText().toString().trim();
        mFtp.file = etFile.getText().toString().trim();

        if (mFtp.enable) {
            if (mFtp.server.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return false;
            }
            if (mFtp.port.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return false;
            }
            if (mFtp.userName.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return false;
            }
            if (mFtp.pwd.length() < 1) {
                ToastUtil.showToast(getActivity(), getString(R.string.input_required));
                return false;
            }
        }

        return true;
    }

    /**
     * Puts the switches, panel and spinner into the state of ftp. Any mode other than "Active",
     * including null, checks Passive; a mask other than the three known ones leaves the spinner
     * selection as it was.
     */
    public void setSpData(FTP ftp) {
        if (ftp.enable) {
            sb_frag_dev_ftp_set.setChecked(true);
            layoutShow.setVisibility(View.VISIBLE);
        } else {
            sb_frag_dev_ftp_set.setChecked(false);
            layoutShow.setVisibility(View.GONE);
        }
        if ("Active".equals(ftp.mode)) {
            sb_frag_dev_ftp_model.setChecked(false);
        } else {
            sb_frag_dev_ftp_model.setChecked(true);
        }
        if ("01".equals(ftp.contentMask)) {
            spContent.setSelection(0);
        } else if ("10".equals(ftp.contentMask)) {
            spContent.setSelection(1);
        }else if("11".equals(ftp.contentMask)){
            spContent.setSelection(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeouts and messages so none fires after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Save triggered through DeviceConfigActivity's save-icon listener; it takes the same steps as
     * the apply button, including the 10 s timeout.
     */
    @Override
    public void callback() {

        if (!getData()) return;

        String cmd = PUT_FTP + "\r\n\r\n" + requestXmlString();
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_FTP);

        saveDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }


}
