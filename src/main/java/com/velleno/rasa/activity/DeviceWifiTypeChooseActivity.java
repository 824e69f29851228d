package com.velleno.rasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velleno.rasa.R;

/**
 * @description 设备配网方式选择界面
 * Started for a result by DeviceOnChargeActivity once the camera is powered on: the user picks the
 * hotspot route (ConnDevWifiActivity) or the QR-code route (DeviceAddTypeQRActivity). Whatever that
 * route returns ("DID", "QR_SHARED") is handed back as is; leaving here with back returns
 * "canBack" = false, so the power-on guide stays open.
 */
public class DeviceWifiTypeChooseActivity extends BaseActivity {
    private ImageView ivLeft;//标题栏返回按钮
    private final static int REQUEST_CODE_ROUTE = 2;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_wifi_type_choose);
        ivLeft = (ImageView) findViewById(R.id.top_iv_left);
    }

    @Override
    public void setUpView() {

    }

    @Override
    public void setUpListeners() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.wifi_type_hotspot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(mContext, ConnDevWifiActivity.class), REQUEST_CODE_ROUTE);
            }
        });
        findViewById(R.id.wifi_type_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(mContext, DeviceAddTypeQRActivity.class), REQUEST_CODE_ROUTE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("canBack", false);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A route that ends without data (the user backed out of it) leaves this choice open.
        if (requestCode == REQUEST_CODE_ROUTE && null != data) {
            setResult(resultCode, data);
            finish();
        }
    }
}
