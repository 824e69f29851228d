/*
 * Lets the user choose between manual adding and AP-mode adding. Each screen is opened for result,
 * and the DID it returns is passed back to this activity's own caller before closing.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.DoubleClickAble;

public class DeviceAddTypeActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1;
    private static final int REQUEST_CODE_AP_ADD_DEV = 2;

    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout layoutAdd;
    private LinearLayout layoutAp;
    private ImageView ivIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_type);
        findViews();
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
    }

    @Override
    public void setUpView() {
    }

    @Override
    public void setUpListeners() {
    }

    public void findViews() {
        ivBack = findViewById(R.id.top_iv_left);
        layoutAdd = findViewById(R.id.acti_add_type_add);
        layoutAp = findViewById(R.id.acti_add_type_ap);
        tvTitle = findViewById(R.id.top_tv);
        ivBack.setBackgroundResource(R.drawable.back_icon_selector);
        tvTitle.setText("添加模式");
        ivBack.setOnClickListener(this);
        layoutAdd.setOnClickListener(this);
        layoutAp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.acti_add_type_add) {
            startActivityForResult(new Intent(DeviceAddTypeActivity.this, DeviceAddNormalActivity.class), REQUEST_CODE_MANUALLY_ADD_DEV);


        } else if (id == R.id.acti_add_type_ap) {
            startActivityForResult(new Intent(DeviceAddTypeActivity.this, DeviceAddTypeAPActivity.class), REQUEST_CODE_AP_ADD_DEV);

        } else if (id == R.id.top_iv_left) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For manual adding, the screen closes only when data comes back; with null data it stays
        // open so another mode can be chosen.
        switch (requestCode) {
            case REQUEST_CODE_MANUALLY_ADD_DEV:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    String did = (String) extras.get("DID");
                    Intent i = new Intent();
                    i.putExtra("DID", did);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            case REQUEST_CODE_AP_ADD_DEV:
                // The AP screen returns no data when it closes without a device, for example after
                // the back button with an empty DID; this activity then finishes without setting a
                // result.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    String did = (String) extras.get("DID");
                    Intent i = new Intent();
                    i.putExtra("DID", did);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
