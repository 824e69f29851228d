package com.velleno.rasa.activity;

import android.os.Bundle;
import android.view.View;

import com.velleno.rasa.R;

/**
 * @description 设备无语音提示界面
 * Help for a camera that gives no voice prompt after power-on: how to reset it. Started without a
 * result by DeviceOnChargeActivity; any button only closes it.
 */
public class DeviceWifiTypeNoVoiceActivity extends BaseActivity {

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_wifi_type_no_voice);
    }

    @Override
    public void setUpView() {

    }

    @Override
    public void setUpListeners() {
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        findViewById(R.id.top_iv_left).setOnClickListener(close);
        findViewById(R.id.no_voice_done).setOnClickListener(close);
    }
}
