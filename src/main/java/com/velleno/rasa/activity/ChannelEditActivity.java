/*
 * Shows the details of one device channel passed in through the launching intent and lets the user
 * change only its gateway. Views are looked up and filled from the ChannalInfo extra, and a QR
 * image built from its DID can be enlarged in a dialog. Saving writes the trimmed gateway into the
 * ChannalInfo, builds a PUT request to /Network/InterfaceEasyInfo with an XML body, shows a
 * non-cancelable busy dialog and hands the request to DevicesManage. A broadcast receiver
 * registered with the content view closes that dialog on a ResponseStatus reply and toasts success
 * or failure; onDestroy unregisters it.
 */
package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.rasa.R;
import com.velleno.rasa.model.ChannalInfo;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.utils.BitmapUtils;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.ScreenUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

public class ChannelEditActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left_back;
    private TextView tv_top_title;
    private TextView tvSave;
    private TextView tvNikeName;
    private TextView tvAgreement;
    private TextView tvDevType;
    private TextView tvDevInfoVersion;
    private TextView tvDID;
    private TextView tvDIDStatus;
    private TextView tvIp;
    private TextView tvSubNetMask;
    private EditText tvGateway;
    private ImageView imgDID;
    /**
     * DID taken from the intent extra "DID"; it is the target handed to cmd902 on save and is kept
     * apart from the channel's own DID.
     */
    private String did;
    private ChannalInfo channalInfo;
    /**
     * QR image of the channel DID; it stays null when the first DID field is empty, and then
     * tapping the image does nothing.
     */
    private Bitmap qrBitmap;
    /**
     * Busy dialog created on the first save and reused after that; it is not cancelable, and the
     * only dismiss call is in the receiver when a ResponseStatus arrives.
     */
    private Dialog exitDialog;
    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_channal_edit);
        // The receiver is registered here together with the layout, and onDestroy holds the
        // matching unregister.
        regFilter();

    }

    @Override
    public void setUpView() {
        // The save button reuses the top bar's right-hand view id tv_right_back, which is the id
        // onClick switches on.
        tvSave = (TextView) findViewById(R.id.tv_right_back);
        iv_left_back = (ImageView) findViewById(R.id.iv_left_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tvNikeName = (TextView) findViewById(R.id.tvNickName);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvDevType = (TextView) findViewById(R.id.tvDevType);
        tvDevInfoVersion = (TextView) findViewById(R.id.tvDevInfoVersion);
        tvDID = (TextView) findViewById(R.id.tvDID);
        tvDIDStatus = (TextView) findViewById(R.id.tvDIDStatus);
        tvIp = (TextView) findViewById(R.id.tvIp);
        tvSubNetMask = (TextView) findViewById(R.id.tvSubNetMask);
        imgDID = (ImageView) findViewById(R.id.imgDID);
        tvGateway = (EditText) findViewById(R.id.tvGateway);
        // initData fills the views found just above, so it must stay after every findViewById.
        initData();
    }

    @Override
    public void setUpListeners() {
        // Only the back arrow, the QR image and the save text react to taps, and all of them route
        // to onClick.
        iv_left_back.setOnClickListener(this);
        imgDID.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        this.registerReceiver(receiver, filter);
    }
    private void initData() {
        iv_left_back.setImageDrawable(getResources().getDrawable(R.drawable.top_back_left_selector));
        tv_top_title.setText(getString(R.string.setting_camera_details));
        tvSave.setText(getString(R.string.save));
        Intent intent = getIntent();
        // If the intent carries no channelInfo extra, nothing below runs and the views keep their
        // layout defaults.
        if (null != intent) {
            did = intent.getStringExtra("DID");
            channalInfo = intent.getParcelableExtra("channelInfo");
            if (null != channalInfo) {
                tvNikeName.setText(getString(R.string.channel_CH) + channalInfo.getChannelID());
                // Protocol codes map "6" to ONVIF and "3" to P6S; any other code shows unknown.
                switch (channalInfo.getProtocolType()) {
                    case "6":
                        tvAgreement.setText("ONVIF");
                        break;
                    case "3":
                        tvAgreement.setText("P6S");
                        break;
                    default:
                        tvAgreement.setText(getString(R.string.unknown));
                }
                if (TextUtils.isEmpty(channalInfo.getDevType())) {
                    tvDevType.setText(getString(R.string.unknown));
                } else {
                    tvDevType.setText(channalInfo.getDevType());
                }
                if (TextUtils.isEmpty(channalInfo.getSoftwareVersion())) {
                    tvDevInfoVersion.setText(getString(R.string.unknown));
                } else {
                    tvDevInfoVersion.setText(channalInfo.getSoftwareVersion());
                }
                // Only the first comma-separated field is shown. For example, a DID of "ABC,xyz"
                // displays "ABC", while ",xyz" has an empty first field and shows unknown.
                String tDID = channalInfo.getDID().split(",")[0];
                if (TextUtils.isEmpty(tDID)) {
                    tvDID.setText(getString(R.string.unknown));
                } else {
                    tvDID.setText(tDID);
                }
                // Connected needs both a "connect success" status, with case ignored, and a tutk
                // status of exactly "intranet-ready". Success with any other tutk status reads
                // disconnected, and any other status reads unknown.
                if (channalInfo.getStatus().equalsIgnoreCase("connect success")) {
                    if ("intranet-ready".equals(channalInfo.getTutkStatus())) {
                        tvDIDStatus.setText(getString(R.string.connstus_connected));
                    } else {
                        tvDIDStatus.setText(getString(R.string.connstus_disconnect));
                    }
                } else {
                    tvDIDStatus.setText(getString(R.string.unknown));
                }
                if (TextUtils.isEmpty(channalInfo.getIP())) {
                    tvIp.setText(getString(R.string.unknown));
                } else {
                    tvIp.setText(channalInfo.getIP());
                }
                if (TextUtils.isEmpty(channalInfo.getSubnetMask())) {
                    tvSubNetMask.setText(getString(R.string.unknown));
                } else {
                    tvSubNetMask.setText(channalInfo.getSubnetMask());
                }
                // The QR code encodes the full DID string at 600 by 600 pixels, not just the first
                // field shown above; it is built only when that first field is non-empty.
                if (!TextUtils.isEmpty(tDID)) {
                    qrBitmap = BitmapUtils.generateBitmap(channalInfo.getDID(), 600, 600);
                    imgDID.setImageBitmap(qrBitmap);
                }
                // The gateway can only be edited and saved when the device reported one
                if (TextUtils.isEmpty(channalInfo.getGateway())) {
                    tvSave.setVisibility(View.GONE);
                    tvGateway.setEnabled(false);
                    tvGateway.setText(getString(R.string.unknown));
                } else {
                    tvGateway.setEnabled(true);
                    tvSave.setVisibility(View.VISIBLE);
                    tvGateway.setText(channalInfo.getGateway());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too quick after the previous one are dropped before
        // any action runs.
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.tv_right_back:
                save();
                break;
            case R.id.imgDID:
                // No dialog opens when no QR bitmap was built.
                if (null != qrBitmap) {
                    showImageDialog();
                }
                break;
            default:
                break;
        }
    }
    private void save(){
        String gateway=tvGateway.getText().toString().trim();
        // An empty or all-whitespace gateway stops the save with a toast, before the busy dialog
        // or any request.
        if (TextUtils.isEmpty(gateway)){
            ToastUtil.showToast(this,"网关信息不能为空");
            return;
        }
        if (null == exitDialog) {
            exitDialog = new Dialog(ChannelEditActivity.this,
                    R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // The edited gateway is written into channalInfo before it is serialised, so the XML body
        // carries the new value along with the other fields.
        channalInfo.setGateway(gateway);
        String info = XmlUtils.getInterfaceEasyInfo(channalInfo);
        // Example: channel ID 2 gives the request line "PUT /Network/InterfaceEasyInfo/2/1", then
        // an empty line from the doubled CRLF, then the XML body.
        final String param =PUT_INTER_FACE_EASY_INFO + channalInfo.getChannelID() + "/1\r\n\r\n" + info ;
        // Nothing comes back from this call. The receiver below handles the ResponseStatus reply
        // and closes the busy dialog.
        DevicesManage.getInstance().cmd902(did, param, PUT_INTER_FACE_EASY_INFO);
    }

    private void showImageDialog() {
        // Back, a tap outside the dialog, or a tap on the image itself closes the enlarged view.
        final Dialog dialog = new Dialog(this, R.style.dialog_translucent);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ImageView imageView = getView();
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);

        dialog.show();
    }

    private ImageView getView() {

        ImageView imageView = new ImageView(this);
        // The view is a square as wide as the screen, so the square 600 by 600 QR bitmap is shown
        // at full screen width.
        final int mWidth = ScreenUtils.getScreenWidth(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                mWidth, mWidth);
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(qrBitmap);
        return imageView;
    }

    /**
     * Request-line prefix; save appends the channel ID and "/1" to it, and it is also passed as
     * the third argument to cmd902.
     */
    public final String PUT_INTER_FACE_EASY_INFO = "PUT /Network/InterfaceEasyInfo/";

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
                String http = intent.getStringExtra("http");
                // A reply goes on only when HttpUtils.checkInvalid returns true. The XML body and
                // its root element name are then taken from the raw text, and a null element name
                // ends handling.
                if (!HttpUtils.checkInvalid(http))
                    return;
                String xmlInfo = HttpUtils.getResponseXML(http);
                String elm = HttpUtils.getHttpXmlInfo(xmlInfo);
                if (elm == null)
                    return;
                LogUtils.e("TAG", xmlInfo);
                switch (elm) {
                    case "ResponseStatus":
                        // The busy dialog closes on any ResponseStatus, even one for another
                        // request, and the field is still null if save was never used.
                        if (null != exitDialog) {
                            exitDialog.dismiss();
                        }
                        RESPONSESTATUS responsestatus = XmlUtils.parseResponse(xmlInfo);
                        // Success needs both a request URL containing /Network/InterfaceEasyInfo
                        // and a status code of "0". Any other code, or a reply to another URL,
                        // shows the error toast.
                        if (responsestatus.requestURL.contains("/Network/InterfaceEasyInfo") && "0".equals(responsestatus.statusCode)) {
                            ToastUtil.showToast(ChannelEditActivity.this, getString(R.string.modify_success));
                        } else {
                            ToastUtil.showToast(ChannelEditActivity.this, getString(R.string.modify_error));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver field is set when it is declared and never reassigned, so this unregister
        // always runs, pairing with regFilter before super.onDestroy.
        if (null != receiver){
            this.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
