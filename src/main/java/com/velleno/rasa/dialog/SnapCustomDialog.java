/*
 * A Dialog that builds its channel grid in onCreate from two values set beforehand, channelSize
 * and snapshotMask, and exposes the resulting CheckBoxes through rbList. The select-all box sets
 * every toggle at once. OK hands the dialog to the confirm listener, and both buttons then dismiss
 * it.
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

import androidx.annotation.NonNull;

import com.welteren.core.utils.PublicFunction;
import com.velleno.rasa.R;

import java.util.ArrayList;

/**
 * The snapshot twin of RecordCustomDialog: one toggle per channel, four per row, checked where
 * snapshotMask has '1' (character i is channel i + 1). The caller reads the result from rbList
 * after confirm.
 */
public class SnapCustomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private IOnConfirmListener confirmListener;

    /**
     * Filled in onCreate in channel order, so rbList.get(i) belongs to channel i + 1. The confirm
     * listener reads each isChecked from here.
     */
    public ArrayList<CheckBox> rbList = new ArrayList<>();

    /**
     * Zero until setChannelSize is called, and zero builds an empty grid with no toggles.
     */
    private int channelSize;
    /**
     * Starts empty, so without a mask every toggle starts unchecked.
     */
    private String snapshotMask = "";

    public SnapCustomDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);

        LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_content);
        final CheckBox btn_select_all = (CheckBox) findViewById(R.id.btn_select_all);
        Button bt_cancel = (Button) findViewById(R.id.bt_cancel);
        Button bt_ok = (Button) findViewById(R.id.bt_ok);

        int gap = PublicFunction.dip2px(context, 2);
        LinearLayout row = null;
        // Cleared so that rbList holds only the toggles of the grid built here.
        rbList.clear();
        // Channels are numbered from 1. A new row starts whenever i % 4 == 1, that is at channels
        // 1, 5, 9 and so on, so a row holds four cells and the last row may hold fewer. Because i
        // starts at 1, row is always created before the first cell is added to it. Example:
        // channelSize 6 gives a row of 4 and a row of 2.
        for (int i = 1; i <= channelSize; i++) {
            if (i % 4 == 1) {
                row = new LinearLayout(context);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowParams.setMargins(0, gap, 0, 0);
                row.setLayoutParams(rowParams);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setBackgroundColor(context.getResources().getColor(R.color.white));
                ll_content.addView(row);
            }
            CheckBox checkBox = new CheckBox(context);
            // A width of 0 with weight 1 splits the row's width equally among the cells actually
            // in it. A full row gives each cell a quarter, and a last row of two cells gives each
            // half.
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            cellParams.weight = 1;
            cellParams.setMargins(gap, 0, gap, 0);
            checkBox.setLayoutParams(cellParams);
            checkBox.setPadding(gap, gap, gap, gap);
            // The transparent button drawable removes the standard check box mark, so the cell's
            // look comes from its background and text.
            checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            checkBox.setTextSize(12);
            checkBox.setIncludeFontPadding(false);
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setText(context.getResources().getString(R.string.dev_ircut_channel_show) + i);
            checkBox.setBackground(context.getResources().getDrawable(R.drawable.track));
            // Character i - 1 of the mask decides channel i, and a null or shorter mask leaves the
            // remaining channels unchecked. Example: mask "1010" with 6 channels checks 1 and 3
            // and leaves 2, 4, 5 and 6 unchecked.
            checkBox.setChecked(snapshotMask != null && snapshotMask.length() >= i && snapshotMask.charAt(i - 1) == '1');
            rbList.add(checkBox);
            row.addView(checkBox);
        }

        btn_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box checks every toggle and unchecking clears every one, overriding
                // individual choices. The label switches between the selectall and inverse
                // strings.
                btn_select_all.setText(context.getResources().getString(isChecked ? R.string.selectall : R.string.inverse));
                for (CheckBox cb : rbList) {
                    cb.setChecked(isChecked);
                }
            }
        });

        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

    public void setConfirm(IOnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface IOnConfirmListener {
        /**
         * The choices are read from the dialog's public rbList.
         */
        void onConfirm(SnapCustomDialog dialog);
    }

    @Override
    public void onClick(View v) {
        // Cancel and OK share this handler. Only OK with a listener set calls onConfirm, which
        // runs before dismiss, and the dialog is dismissed in both cases.
        if (v.getId() == R.id.bt_ok && confirmListener != null) {
            confirmListener.onConfirm(this);
        }
        dismiss();
    }

    /**
     * Must be set before the dialog is shown, since onCreate builds the grid from it.
     */
    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    /**
     * Must be set before the dialog is shown.
     */
    public void setSnapshotMask(String snapshotMask) {
        this.snapshotMask = snapshotMask;
    }
}
