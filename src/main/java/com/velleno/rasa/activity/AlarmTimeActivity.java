/*
 * Lets the user pick one of three alarm time modes and returns that choice to the caller. The mode
 * arrives in the launching intent's "type" extra and the schedule string in its "data" extra.
 * Clicking a row changes the mode and redraws the checkboxes through showCheckBox. The custom row
 * opens AlarmTimeDialog, whose callback rebuilds the schedule string with saveData. Save sends
 * both values back with RESULT_OK, while the back icon closes the screen without setting a result.
 */
package com.velleno.rasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.dialog.AlarmTimeDialog;
import com.velleno.rasa.utils.LogUtils;

public class AlarmTimeActivity extends BaseActivity implements View.OnClickListener {
    public static final int TYPE_ALL_DAY = 0;
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_DAY = 2;

    private TextView tv_save;
    private ImageView iv_back;
    private CheckBox checkboxDay, checkboxAllDay, checkboxCustom;
    private RelativeLayout layoutAllDay, layoutDay, layoutCustom;

    /**
     * Defaults to all day when the intent has no "type" extra; any value other than the three
     * constants leaves the checkboxes in their layout state.
     */
    private int type = TYPE_ALL_DAY;
    /**
     * Stays null if the intent carries no "data" extra and the user never picks the day or custom
     * row.
     */
    private String data;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        // The extras must be read here, because setUpView passes type to showCheckBox.
        setContentView(R.layout.activity_alarm_time);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", TYPE_ALL_DAY);
            data = intent.getStringExtra("data");
        }
    }

    @Override
    public void setUpView() {
        iv_back = findViewById(R.id.top_iv_left);
        tv_save = findViewById(R.id.top_save);
        checkboxDay = findViewById(R.id.checkbox_day);
        checkboxAllDay = findViewById(R.id.checkbox_all_day);
        checkboxCustom = findViewById(R.id.checkbox_custom);

        layoutAllDay = findViewById(R.id.layout_all_day);
        layoutDay = findViewById(R.id.layout_day);
        layoutCustom = findViewById(R.id.layout_custom);
        showCheckBox(type);
    }

    @Override
    public void setUpListeners() {
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        layoutAllDay.setOnClickListener(this);
        layoutCustom.setOnClickListener(this);
        layoutDay.setOnClickListener(this);
    }

    /**
     * Only the box for the chosen mode is shown and checked, and the other two are hidden and
     * unchecked.
     */
    private void showCheckBox(int type) {
        switch (type) {
            case TYPE_ALL_DAY:
                checkboxAllDay.setVisibility(View.VISIBLE);
                checkboxAllDay.setChecked(true);
                checkboxDay.setVisibility(View.GONE);
                checkboxDay.setChecked(false);
                checkboxCustom.setVisibility(View.GONE);
                checkboxCustom.setChecked(false);
                break;
            case TYPE_CUSTOM:
                checkboxCustom.setVisibility(View.VISIBLE);
                checkboxCustom.setChecked(true);
                checkboxDay.setVisibility(View.GONE);
                checkboxDay.setChecked(false);
                checkboxAllDay.setVisibility(View.GONE);
                checkboxAllDay.setChecked(false);
                break;
            case TYPE_DAY:
                checkboxDay.setVisibility(View.VISIBLE);
                checkboxDay.setChecked(true);
                checkboxCustom.setVisibility(View.GONE);
                checkboxCustom.setChecked(false);
                checkboxAllDay.setVisibility(View.GONE);
                checkboxAllDay.setChecked(false);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_iv_left:
                finish();
                break;
            case R.id.top_save:
                setResultData();
                break;
            case R.id.layout_all_day:
                type = TYPE_ALL_DAY;
                showCheckBox(type);
                break;
            case R.id.layout_custom:
                type = TYPE_CUSTOM;
                // The dialog does not block, so the checkbox switches to custom at once. If the
                // dialog closes without its callback, data keeps its previous value.
                showCustomDialog();

                showCheckBox(type);
                break;
            case R.id.layout_day:
                type = TYPE_DAY;
                // Overwrites any custom schedule with a fixed pattern.
                data = "000000000000000011111111111111111111111111000000";
                showCheckBox(type);
                break;

        }
    }

    private void showCustomDialog() {
        AlarmTimeDialog dialog = new AlarmTimeDialog(AlarmTimeActivity.this, data);
        dialog.setCallback((startTime, endTime) -> {
            data = saveData(startTime, endTime);
            LogUtils.e("tag", "data = " + data);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Writes two characters per hour for hours 0 to 23, with "11" where the hour is inside the
     * inclusive range. For example, start 8 and end 17 give 16 zeros, 20 ones and 12 zeros, 48
     * characters in all. If start is greater than end, every pair is "00".
     */
    private String saveData(int startTime, int endTime) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < 24; i++) {
            if (i >= startTime && i <= endTime) {
                sb.append("11");
            } else {
                sb.append("00");
            }
        }
        return sb.toString();
    }

    private void setResultData() {
        Intent intent = new Intent();
        // This goes back even when data is null, so the caller must handle a missing schedule.
        intent.putExtra("data", data);
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        finish();
    }
}
