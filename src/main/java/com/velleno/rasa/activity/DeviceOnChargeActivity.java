/*
 * Shows an animated power-on hint and offers several ways to add a device, each opening another
 * activity. The main button, the AP option and the QR option are started for a result under one
 * request code, and the AP option first requires location services to be on. The no-voice option
 * is started without a result. onActivityResult passes a returned DID or QR_SHARED flag on as this
 * activity's RESULT_OK result and closes, so the outcome reaches whichever screen opened this one.
 */
package com.velleno.rasa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.GpsUtil;

/**
 * @description 设备通电指示界面
 */
public class DeviceOnChargeActivity extends BaseActivity {
    private TextView tvTitle;
    private ImageView ivLeft;//标题栏返回按钮
    /**
     * All three child screens started for a result use this code, so onActivityResult cannot tell
     * which of them replied.
     */
    private final static int REQUEST_CODE_AP_CONN = 2;



    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_on_charge);
        ivLeft = (ImageView) findViewById(R.id.top_iv_left);
        tvTitle = (TextView) findViewById(R.id.top_tv);
        tvTitle.setText(getString(R.string.search_equipment));
        ImageView ivCharge = (ImageView) findViewById(R.id.dev_charge_iv);

        Glide.with(this).load(R.drawable.device_on_charge).into(ivCharge);
        TextView btnCharge = (TextView) findViewById(R.id.dev_charge_btn);
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceOnChargeActivity.this, DeviceWifiTypeChooseActivity.class);
                startActivityForResult(intent, REQUEST_CODE_AP_CONN);//wifi类型选择页面
            }
        });


        findViewById(R.id.dev_wifi_type_ap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The AP route asks GpsUtil first. When it reports location off, a dialog pointing
                // to the system location settings is shown instead of opening ConnDevWifiActivity.
                if (!GpsUtil.isOPen(mContext)) {
                    showGpsSetDislog();
                } else {
                    Intent intent = new Intent(mContext, ConnDevWifiActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_AP_CONN);
                }

            }
        });
        findViewById(R.id.dev_type_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DeviceAddTypeQRActivity.class);
                startActivityForResult(intent, REQUEST_CODE_AP_CONN);
            }
        });

        findViewById(R.id.dev_type_no_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a request code, so whatever this screen returns never reaches
                // onActivityResult here.
                startActivity(new Intent(mContext, DeviceWifiTypeNoVoiceActivity.class));
            }
        });
    }

    @Override
    public void setUpListeners() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });
    }

    @Override
    public void setUpView() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AP_CONN) {
            // A null data intent, as when a child closes without setting a result, still finishes
            // this screen. Only a canBack extra of false leaves it open.
            if (null != data) {
                String did = data.getStringExtra("DID");
                boolean canBack = data.getBooleanExtra("canBack", true);
                if (!canBack) return;
                if (null != did && did.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("DID", did);

                    setResult(RESULT_OK, intent);
                }
                // If both a DID and QR_SHARED come back, this second setResult replaces the first,
                // so only the QR_SHARED flag is returned.
                boolean qrShared = data.getBooleanExtra("QR_SHARED", false);
                if (qrShared) {
                    Intent intent = new Intent();
                    intent.putExtra("QR_SHARED", qrShared);
                    setResult(RESULT_OK, intent);
                }
            }
            finish();
        }
    }

    /**
     * Built on first use and then reused, so repeated taps show the same dialog rather than new
     * ones.
     */
    private AlertDialog gpsSetDialog;

    private void showGpsSetDislog() {
        if (null == gpsSetDialog) {
            gpsSetDialog = new AlertDialog.Builder(mContext)
                    .setMessage(getString(R.string.ap_gps_msg))
                    .setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The positive button opens the system location settings and dismisses
                            // the dialog. After enabling location, the user has to tap the AP
                            // option again, because nothing here resumes on return.
                            Intent i1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(i1);
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
        }
        gpsSetDialog.show();
    }
}
