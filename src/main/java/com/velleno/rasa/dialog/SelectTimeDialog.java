/*
 * Shows three wheels for hours, minutes and seconds, starts them at the time passed to the
 * constructor, and on save hands a zero-padded "HH:MM:SS" string to the callback. Saving does not
 * dismiss the dialog.
 */
package com.velleno.rasa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.velleno.rasa.R;
import com.velleno.rasa.view.stringwheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectTimeDialog extends Dialog {

    private String time;
    private WheelView wheelHour;
    private WheelView wheelMinute;
    private WheelView wheelSecond;
    private int hour;
    private int minute;
    private int second;

    private OnSelectTimeDialogCallback callback;

    public void setCallback(OnSelectTimeDialogCallback callback) {
        this.callback = callback;
    }

    public SelectTimeDialog(@NonNull Context context, String time) {
        super(context);
        this.time = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_time_dialog);

        wheelHour = findViewById(R.id.hour);
        wheelMinute = findViewById(R.id.minute);
        wheelSecond = findViewById(R.id.second);

        // A time without exactly three colon-separated parts falls back to 00:00:00. The parts
        // must be integers or parseInt throws, and a null time fails at split. Example: "08:30:05"
        // gives 8, 30 and 5.
        String[] split = {"0", "0", "0"};
        String[] splitTime = time.split(":");
        if (splitTime.length == 3) {
            split = time.split(":");
        }
        hour = Integer.parseInt(split[0]);
        minute = Integer.parseInt(split[1]);
        second = Integer.parseInt(split[2]);

        // Each list index equals its value, so the parsed numbers serve directly as wheel
        // positions; single digits get a leading zero.
        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourList.add("0" + i);
            } else {
                hourList.add(i + "");
            }
        }

        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteList.add("0" + i);
            } else {
                minuteList.add(i + "");
            }
        }

        List<String> secondList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                secondList.add("0" + i);
            } else {
                secondList.add(i + "");
            }
        }

        // Each wheel shows five rows at a time in font size 45 and starts at the parsed index.
        wheelHour.lists(hourList).fontSize(45).showCount(5).select(hour).build();
        wheelMinute.lists(minuteList).fontSize(45).showCount(5).select(minute).build();
        wheelSecond.lists(secondList).fontSize(45).showCount(5).select(second).build();

        Button btnSave = findViewById(R.id.btn_save);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of how the lists were built, the selected index is the value itself: 7
                // becomes "07" and 14 stays "14".
                int selectHour = wheelHour.getSelectItem();
                String hour = selectHour + "";
                if (selectHour < 10) {
                    hour = "0" + selectHour;
                }

                int selectMinute = wheelMinute.getSelectItem();
                String minute = selectMinute + "";
                if (selectMinute < 10) {
                    minute = "0" + selectMinute;
                }

                int selectSecond = wheelSecond.getSelectItem();
                String second = selectSecond + "";
                if (selectSecond < 10) {
                    second = "0" + selectSecond;
                }
                // Without a callback, tapping save has no visible effect.
                if (callback != null) {
                    callback.onTimeCallback(hour + ":" + minute + ":" + second);
                }
            }
        });
    }

    public interface OnSelectTimeDialogCallback {
        void onTimeCallback(String time);
    }
}
