/*
 * Lets the user pick one pan-tilt action type and a numbered slot for each channel, and writes the
 * choice straight into the MOVE passed to setMove. setChannelSize and setMove must be called
 * before the dialog is first shown, because onCreate reads both to build the channel list and
 * restore channel 0. Choosing a channel in sp_pass sets curChannel and reloads the checkboxes from
 * that channel's PTZAction. Four checkboxes act as an exclusive group that writes ActionName, and
 * three number spinners write ActionNum. On OK the same MOVE object goes to the confirm listener.
 */
package com.velleno.rasa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.velleno.rasa.R;
import com.velleno.rasa.model.xmlconfig.MOVE;

import java.util.ArrayList;

public class PTZCustomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private IOnCancelListener cancelListener;
    private IOnConfirmListener confirmListener;

    public ArrayList<RadioButton> rbList = new ArrayList<>();

    public PTZCustomDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    private Button bt_cancel;
    private Button bt_ok;
    private CheckBox cb_preset;
    private CheckBox cb_cruise;
    private CheckBox cb_locus;
    private CheckBox cb_attonity;

    /**
     * Number of channels listed in sp_pass; zero leaves that spinner empty.
     */
    private int channelSize;
    private Spinner sp_pass;
    private Spinner sp_preset;
    private Spinner sp_cruise;
    private Spinner sp_locus;
    private ArrayList<String> spAdapterList;
    private ArrayAdapter<String> spAdapter;
    private ArrayList<String> presetAdapterList;
    /**
     * Index into mMove.ptzList shared by every listener below, so each edit lands on the channel
     * currently chosen in sp_pass.
     */
    private int curChannel;
    private MOVE mMove;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置对话框布局
        setContentView(R.layout.ptzcustom_dialog);

        sp_pass = findViewById(R.id.sp_pass);
        sp_preset = findViewById(R.id.sp_preset);
        sp_cruise = findViewById(R.id.sp_cruise);
        sp_locus = findViewById(R.id.sp_locus);
        bt_cancel = findViewById(R.id.bt_cancel);
        bt_ok = findViewById(R.id.bt_ok);

        cb_preset = findViewById(R.id.cb_preset);
        cb_cruise = findViewById(R.id.cb_cruise);
        cb_locus = findViewById(R.id.cb_locus);
        cb_attonity = findViewById(R.id.cb_attonity);


        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);

        // Checking "none" clears the three other boxes. Their listeners are attached further down,
        // so during the initial restore only this listener reacts to setChecked.
        cb_attonity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOVE.PTZAction ptzAction = mMove.ptzList.get(curChannel);
                if (isChecked) {
                    ptzAction.ActionName = "none";
                    cb_preset.setChecked(false);
                    cb_cruise.setChecked(false);
                    cb_locus.setChecked(false);
                }
            }
        });

        // Each label is the channel prefix string plus a 1-based number, so spinner position 0 is
        // channel 1.
        spAdapterList = new ArrayList<>();
        for (int i = 1; i <= channelSize; i++) {
            spAdapterList.add(context.getResources().getString(R.string.dev_ircut_channel_show) + i);
        }
        spAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item2, spAdapterList);
        sp_pass.setAdapter(spAdapter);
        sp_pass.setSelection(0);

        // Restores channel 0 before the other checkbox listeners exist. In the matching branches
        // ActionNum must be a numeric string, or parseInt throws. An unrecognised ActionName
        // leaves every box unchecked.
        curChannel = 0;
        MOVE.PTZAction ptzAction = mMove.ptzList.get(curChannel);
        String ActionNum = ptzAction.ActionNum;
        String ActionName = ptzAction.ActionName;
        if ("none".equals(ActionName)) {
            cb_attonity.setChecked(true);
        } else if ("preset".equals(ActionName)) {
            cb_preset.setChecked(true);
            sp_preset.setSelection(Integer.parseInt(ActionNum));
        } else if ("pattern".equals(ActionName)) {
            cb_cruise.setChecked(true);
            sp_cruise.setSelection(Integer.parseInt(ActionNum));
        } else if ("patrol".equals(ActionName)) {
            cb_locus.setChecked(true);
            sp_locus.setSelection(Integer.parseInt(ActionNum));
        }

        // Repeats the restore above for the newly chosen channel. ActionNum is a 0-based spinner
        // position, so "4" selects the entry labelled "5".
        sp_pass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                curChannel = position;
                MOVE.PTZAction ptzAction = mMove.ptzList.get(curChannel);
                String ActionNum = ptzAction.ActionNum;
                String ActionName = ptzAction.ActionName;
                if ("none".equals(ActionName)) {
                    cb_attonity.setChecked(true);
                } else if ("preset".equals(ActionName)) {
                    cb_preset.setChecked(true);
                    sp_preset.setSelection(Integer.parseInt(ActionNum));
                } else if ("pattern".equals(ActionName)) {
                    cb_cruise.setChecked(true);
                    sp_cruise.setSelection(Integer.parseInt(ActionNum));
                } else if ("patrol".equals(ActionName)) {
                    cb_locus.setChecked(true);
                    sp_locus.setSelection(Integer.parseInt(ActionNum));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Slot entries are labelled "1" to "256", but the spinners store the 0-based position, not
        // the label.
        presetAdapterList = new ArrayList<>();
        for (int i = 1; i <= 256; i++) {
            presetAdapterList.add(i + "");
        }
        // spAdapter is reassigned here, so sp_preset, sp_cruise and sp_locus share this 1–256
        // adapter, while sp_pass keeps the channel adapter built earlier.
        spAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item2, presetAdapterList);
        sp_preset.setAdapter(spAdapter);
        // savedPosition runs after the restore above, so it sees the box state set there.
        sp_preset.setSelection(savedPosition());
        sp_preset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Each of the three number spinners writes the same ActionNum field of the current
                // channel, whichever action box is checked.
                mMove.ptzList.get(curChannel).ActionNum = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The restore checked this box before it had a listener, so its spinner's enabled state is
        // synced by hand here.
        sp_preset.setEnabled(cb_preset.isChecked());

        cb_preset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ActionName is set before the other boxes are cleared. Clearing cruise or locus
                // only disables their spinners, so "preset" survives.
                if (isChecked) {
                    sp_preset.setEnabled(true);
                    mMove.ptzList.get(curChannel).ActionName = "preset";
                    cb_attonity.setChecked(false);
                    cb_cruise.setChecked(false);
                    cb_locus.setChecked(false);
                } else {
                    sp_preset.setEnabled(false);
                    // Unchecking preset resets the action to "none" without ticking the none box.
                    mMove.ptzList.get(curChannel).ActionName = "none";
                }
            }
        });

        sp_cruise.setAdapter(spAdapter);
        sp_cruise.setSelection(savedPosition());
        sp_cruise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                mMove.ptzList.get(curChannel).ActionNum = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_cruise.setEnabled(cb_cruise.isChecked());


        cb_cruise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOVE.PTZAction ptzAction = mMove.ptzList.get(curChannel);
                // The other boxes are cleared first because unchecking preset writes "none";
                // assigning "pattern" last keeps it. Example: with preset checked, ticking cruise
                // first yields "none", then "pattern".
                if (isChecked) {
                    sp_cruise.setEnabled(true);
                    cb_preset.setChecked(false);
                    cb_attonity.setChecked(false);
                    cb_locus.setChecked(false);
                    ptzAction.ActionName = "pattern";
                } else {
                    sp_cruise.setEnabled(false);
                }
            }
        });
        sp_locus.setAdapter(spAdapter);
        sp_locus.setSelection(savedPosition());
        sp_locus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                mMove.ptzList.get(curChannel).ActionNum = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_locus.setEnabled(cb_locus.isChecked());

        cb_locus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOVE.PTZAction ptzAction = mMove.ptzList.get(curChannel);
                // As with cruise, "patrol" is written after the other boxes are cleared, so it
                // overwrites the "none" that the preset listener writes.
                if (isChecked) {
                    sp_locus.setEnabled(true);
                    cb_preset.setChecked(false);
                    cb_attonity.setChecked(false);
                    cb_cruise.setChecked(false);
                    ptzAction.ActionName = "patrol";
                } else {
                    sp_locus.setEnabled(false);
                }
            }
        });

    }

    private int size = 0;

    /**
     * If any of the three numbered actions is checked, returns channel 0's ActionNum as a spinner
     * position; otherwise returns 0. Example: channel 0 set to preset with "7" starts all three
     * number spinners at position 7.
     */
    private int savedPosition() {
        if (cb_preset.isChecked() || cb_cruise.isChecked() || cb_locus.isChecked()) {
            return Integer.parseInt(mMove.ptzList.get(0).ActionNum);
        }
        return 0;
    }

    public void setCancel(IOnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setConfirm(IOnConfirmListener listener) {
        this.confirmListener = listener;
    }

    private String recordMask = "";

    public interface IOnCancelListener {
        void onCancel(PTZCustomDialog dialog);
    }

    public interface IOnConfirmListener {
        void onConfirm(PTZCustomDialog dialog, MOVE move);
    }

    /**
     * Edits are already written into mMove as the controls change. OK passes that same object to
     * the confirm listener, cancel only notifies its listener, and both then dismiss.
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
                    confirmListener.onConfirm(this, mMove);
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

    public void setMove(MOVE move) {
        this.mMove = move;
    }
}
