/*
 * Shows two hour wheels for choosing a start and an end hour, and reports the pair through
 * OnDialogCallback. The constructor only stores the schedule string. onCreate then parses it to
 * fill the hour labels and the starting selections, and builds both wheels from the same list, so
 * a wheel position equals an hour from 0 to 23.
 */
package com.velleno.rasa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.stringwheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AlarmTimeDialog extends Dialog {
    private WheelView startTime,endTime;
    private List<String> hourList = new ArrayList<>();
    private String data;
    private int start = 0;
    private int end = 0;
    private OnDialogCallback callback;
    public AlarmTimeDialog(@NonNull Context context,String data) {
        super(context);
        this.data = data;
    }
    public void setCallback(OnDialogCallback callback){
        this.callback = callback;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_time_dialog);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        // Must run before the wheels are built, because it fills hourList and sets the start and
        // end positions passed to select.
        getData();
        startTime.lists(hourList).fontSize(45).showCount(5).select(start).build();
        endTime.lists(hourList).fontSize(45).showCount(5).select(end).build();
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int startPos = startTime.getSelectItem();
                int endPos = endTime.getSelectItem();
                // Equal positions pass as a one-hour range. Only a start after the end is
                // rejected, and the dialog stays open.
                if(startPos > endPos){
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.select_time_error));
                    return;
                }
                if(callback != null){
                    callback.onTimeCallback(startPos,endPos);
                }
            }
        });
    }

    /**
     * Sets start to the first hour whose flag is '1' and end to the last, and leaves both at 0 if
     * no flag is '1'. For example, flags on hours 8, 9 and 17 give start 8 and end 17. data needs
     * at least 47 characters, since hour 23 reads index 46.
     */
    private void getData() {
        boolean is_first = true;
        for (int n = 0; n < 24; n++) {
            if (n < 10){
                hourList.add("0"+n+"   00");
            }else{
                hourList.add(n+"   00");
            }
            // every hour takes two characters in data; the first marks whether it is set
            char flag = data.charAt(n*2);
            if ('1' == flag && is_first){
                end = n;
                start = n;
                is_first = false;
            }else if (!is_first && '1' == flag){
                end = n;
            }
        }
    }
    public interface OnDialogCallback{
        void onTimeCallback(int start,int end);
    }
}
