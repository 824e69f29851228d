/*
 * Result screen shown after a share: it sets its title and returns to the caller with result code
 * 200 from either the back icon or the OK button.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.rasa.R;

public class SharingSuccessActivity extends BaseActivity implements View.OnClickListener {

    private ImageView top_iv_left;
    private TextView top_tv;
    private SharedPreferences session;
    private Button bt_ok;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sharing_success);
        top_iv_left = (ImageView) findViewById(R.id.top_iv_left);
        top_tv = (TextView) findViewById(R.id.top_tv);
        bt_ok = (Button) findViewById(R.id.bt_ok);
    }

    @Override
    public void setUpView() {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        top_tv.setText(getResources().getText(R.string.share_results));
    }

    @Override
    public void setUpListeners() {
        top_iv_left.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_iv_left:
                // Both exits report 200; the back icon sends no data Intent while OK sends an
                // empty one, so a caller that checks only the code treats them the same.
                setResult(200);
                SharingSuccessActivity.this.finish();
                break;
            case R.id.bt_ok:
                setResult(200,new Intent());
                SharingSuccessActivity.this.finish();
                break;
        }
    }
}
