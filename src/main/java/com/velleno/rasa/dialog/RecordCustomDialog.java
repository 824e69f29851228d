/*
 * Lets the user tick channels in a grid of four per row, starting from a mask string in which
 * character i being '1' checks channel i+1. setChannelSize and setRecordMask must be called before
 * the dialog is first shown, because onCreate reads both to build the boxes. The boxes are kept in
 * channel order in the public rbList, and a select-all box sets or clears all of them. OK and
 * cancel notify their listeners, passing only the dialog, and then dismiss it.
 */
package com.velleno.rasa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.welteren.core.utils.PublicFunction;
import com.velleno.rasa.R;

import java.util.ArrayList;

public class RecordCustomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private IOnCancelListener cancelListener;
    private IOnConfirmListener confirmListener;

    /**
     * Index i holds the box for channel i+1; the list is filled in onCreate.
     */
    public ArrayList<CheckBox> rbList = new ArrayList<>();

    public RecordCustomDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    private Button bt_cancel;
    private Button bt_ok;
    private LinearLayout ll_content;
    private CheckBox btn_select_all;
    /**
     * Number of boxes built; zero gives an empty grid with only the bottom spacer.
     */
    private int channelSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置对话框布局
        setContentView(R.layout.custom_dialog);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        btn_select_all = (CheckBox) findViewById(R.id.btn_select_all);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_ok = (Button) findViewById(R.id.bt_ok);

        // This layout is only a placeholder: on the first pass i is 1, so a fresh row is created
        // before any box is added.
        LinearLayout linearLayout = new LinearLayout(context);
        rbList.clear();
        for (int i = 1; i <= channelSize; i++) {
            // Channels 1, 5, 9 and so on open a new row that is attached to ll_content at once,
            // and later channels append to it. Example: 6 channels give rows 1–4 and 5–6. Every
            // cell has weight 1, so the second row's two cells split its width.
            if (i % 4 == 1) {

                linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams2.setMargins(0, PublicFunction.dip2px(context, 2), 0, 0);
                linearLayout.setLayoutParams(layoutParams2);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

                //第一列
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                linearParams.weight = 1;
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                RelativeLayout relativeLayout1 = new RelativeLayout(context);
                relativeLayout1.setLayoutParams(linearParams);
                relativeLayout1.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams1.setMargins(PublicFunction.dip2px(context, 2), 0, PublicFunction.dip2px(context, 2), 0);
                CheckBox checkBox1 = new CheckBox(context);
                layoutParams1.gravity = Gravity.CENTER;
                checkBox1.setPadding(PublicFunction.dip2px(context, 2), PublicFunction.dip2px(context, 2), PublicFunction.dip2px(context, 2), PublicFunction.dip2px(context, 2));
                // A transparent button drawable hides the standard tick, so only the text and the
                // track background drawable are drawn.
                checkBox1.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                checkBox1.setLayoutParams(layoutParams1);
                checkBox1.setTextSize(12);
                checkBox1.setIncludeFontPadding(false);
                checkBox1.setGravity(Gravity.CENTER);
                checkBox1.setText(context.getResources().getString(R.string.dev_ircut_channel_show) + i);
                checkBox1.setBackground(context.getResources().getDrawable(R.drawable.track));
                rbList.add(checkBox1);

                relativeLayout1.addView(checkBox1);
                linearLayout.addView(relativeLayout1);
                ll_content.addView(linearLayout);
            } else {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                linearParams.weight = 1;
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                RelativeLayout relativeLayout1 = new RelativeLayout(context);
                relativeLayout1.setLayoutParams(linearParams);
                relativeLayout1.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams1.setMargins(PublicFunction.dip2px(context, 2), 0, PublicFunction.dip2px(context, 2), 0);
                CheckBox checkBox1 = new CheckBox(context);
                layoutParams1.gravity = Gravity.CENTER;
                checkBox1.setPadding(PublicFunction.dip2px(context, 2), PublicFunction.dip2px(context, 2), PublicFunction.dip2px(context, 2), PublicFunction.dip2px(context, 2));
                checkBox1.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                checkBox1.setLayoutParams(layoutParams1);
                checkBox1.setTextSize(12);
                checkBox1.setIncludeFontPadding(false);
                checkBox1.setGravity(Gravity.CENTER);
                checkBox1.setText(context.getResources().getString(R.string.dev_ircut_channel_show) + i);
                checkBox1.setBackground(context.getResources().getDrawable(R.drawable.track));
                rbList.add(checkBox1);

                relativeLayout1.addView(checkBox1);
                linearLayout.addView(relativeLayout1);
            }
        }
        // An empty block 80dp tall after the last row adds space below the grid.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(context, 80));
        RelativeLayout relativeLayout3 = new RelativeLayout(context);
        relativeLayout3.setLayoutParams(layoutParams2);
        ll_content.addView(relativeLayout3);


        // Masks shorter than the box count leave the remaining boxes unchecked, and any character
        // other than '1' counts as off. Example: "1010" with 6 channels checks channels 1 and 3.
        for (int i = 0; i < rbList.size(); i++) {
            CheckBox rb = rbList.get(i);
            if (recordMask.length() > i && "1".equals(String.valueOf(recordMask.charAt(i)))) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
            // The per-box listener does nothing, so ticking a box changes only that box's own
            // state.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
        }


        // Checking sets every box and shows the select-all label; unchecking clears every box and
        // shows the inverse label. channelSize equals rbList.size() here because one box was made
        // per channel. Ticking individual boxes never updates this box.
        btn_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_select_all.setText(context.getResources().getString(R.string.selectall));
                    for (int i = 0; i < channelSize; i++) {
                        rbList.get(i).setChecked(true);
                    }
                } else {
                    btn_select_all.setText(context.getResources().getString(R.string.inverse));
                    for (int i = 0; i < channelSize; i++) {
                        rbList.get(i).setChecked(false);
                    }

                }
            }
        });


        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);

    }

    private int size = 0;

    public void setCancel(IOnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setConfirm(IOnConfirmListener listener) {
        this.confirmListener = listener;
    }

    private String recordMask = "";

    public interface IOnCancelListener {
        void onCancel(RecordCustomDialog dialog);
    }

    public interface IOnConfirmListener {
        void onConfirm(RecordCustomDialog dialog);
    }

    /**
     * The confirm listener receives only the dialog; the chosen channels are available through
     * rbList.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                if (cancelListener != null) {
                    cancelListener.onCancel(this);
                }
                dismiss();
                break;
            case R.id.bt_ok:
                if (confirmListener != null) {

                    confirmListener.onConfirm(this);
                }

                dismiss();
                break;
            default:
                break;
        }
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    public void setRecordMask(String recordMask) {
        this.recordMask = recordMask;
    }
}
