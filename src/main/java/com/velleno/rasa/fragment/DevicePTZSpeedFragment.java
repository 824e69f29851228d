/*
 * Lets the user pick a PTZ speed from 1 to 10 and keeps it only on the phone, with no device
 * request. initView loads the saved value from default SharedPreferences under "ptz_speed" (9 if
 * none is stored) and marks it. initData attaches the click listener to all ten rows. Any click
 * saves that speed and closes the hosting activity.
 */
package com.velleno.rasa.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleno.rasa.R;

public class DevicePTZSpeedFragment extends BaseFragment implements View.OnClickListener {
    private static final int TIME_OUT = 0;
    private static final int SET_INFO_PREPARE = 1;

    private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10;
    private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10;
    private ImageView[] ivs;

    private int curIndex = 0;
    private SharedPreferences session;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_ptz_speed, parent, false);
        layout1 = view.findViewById(R.id.dev_set_ptz_speed_1);
        layout2 = view.findViewById(R.id.dev_set_ptz_speed_2);
        layout3 = view.findViewById(R.id.dev_set_ptz_speed_3);
        layout4 = view.findViewById(R.id.dev_set_ptz_speed_4);
        layout5 = view.findViewById(R.id.dev_set_ptz_speed_5);
        layout6 = view.findViewById(R.id.dev_set_ptz_speed_6);
        layout7 = view.findViewById(R.id.dev_set_ptz_speed_7);
        layout8 = view.findViewById(R.id.dev_set_ptz_speed_8);
        layout9 = view.findViewById(R.id.dev_set_ptz_speed_9);
        layout10 = view.findViewById(R.id.dev_set_ptz_speed_10);

        iv1 = view.findViewById(R.id.dev_set_ptz_speed_1_iv);
        iv2 = view.findViewById(R.id.dev_set_ptz_speed_2_iv);
        iv3 = view.findViewById(R.id.dev_set_ptz_speed_3_iv);
        iv4 = view.findViewById(R.id.dev_set_ptz_speed_4_iv);
        iv5 = view.findViewById(R.id.dev_set_ptz_speed_5_iv);
        iv6 = view.findViewById(R.id.dev_set_ptz_speed_6_iv);
        iv7 = view.findViewById(R.id.dev_set_ptz_speed_7_iv);
        iv8 = view.findViewById(R.id.dev_set_ptz_speed_8_iv);
        iv9 = view.findViewById(R.id.dev_set_ptz_speed_9_iv);
        iv10 = view.findViewById(R.id.dev_set_ptz_speed_10_iv);

        ivs = new ImageView[]{iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10};

        // This runs in initView rather than initData, so mActivity must already be set by the base
        // class when the view is inflated.
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        this.curIndex = session.getInt("ptz_speed", 9);
        resetIvs(curIndex);
        return view;
    }

    @Override
    protected void initData() {
        registerListener();
    }

    @Override
    public void onClick(View v) {
        // Each row saves its own speed, 1 for the first row up to 10 for the last, and then closes
        // the activity, so there is no confirm step.
        switch (v.getId()) {
            case R.id.dev_set_ptz_speed_1:
                resetIvs(1);
                mActivity.finish();
                break;
            case R.id.dev_set_ptz_speed_2:
                resetIvs(2);
                mActivity.finish();
                break;
            case R.id.dev_set_ptz_speed_3:
                resetIvs(3);
                mActivity.finish();
                break;
            case R.id.dev_set_ptz_speed_4:
                resetIvs(4);
                mActivity.finish();
                break;
            case R.id.dev_set_ptz_speed_5:
                resetIvs(5);
                mActivity.finish();
                break;
            case R.id.dev_set_ptz_speed_6:
                resetIvs(6);
                mActivity.finish();
                break;
            case R.id.dev_set_ptz_speed_7:
                resetIvs(7);
                mActivity.finish();
                break;
            case R.id.dev_set_ptz_speed_8:
                resetIvs(8);
                mActivity.finish();
                break;
            case R.id.dev_set_ptz_speed_9:
                resetIvs(9);
                mActivity.finish();
                break;
            case R.id.dev_set_ptz_speed_10:
                resetIvs(10);
                mActivity.finish();
                break;
        }
    }

    /**
     * Hides every check mark and then shows ivs[index - 1]; for example, index 10 shows ivs[9] and
     * stores 10 under "ptz_speed".
     */
    private void resetIvs(int index) {
        for (int i = 0; i < ivs.length; i++) {
            ivs[i].setVisibility(View.GONE);
        }
        // An index of 0 or less clears the marks without writing anything to preferences.
        if (index > 0) {
            ivs[index - 1].setVisibility(View.VISIBLE);
            session.edit().putInt("ptz_speed", index).commit();
        }
    }

    /**
     * The same fragment instance handles the clicks of all ten rows, and onClick tells them apart
     * by view id.
     */
    private void registerListener() {
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        layout6.setOnClickListener(this);
        layout7.setOnClickListener(this);
        layout8.setOnClickListener(this);
        layout9.setOnClickListener(this);
        layout10.setOnClickListener(this);
    }

    private static final String RESUME_OK = "ok";
    private static final String RESUME_NEED_REBOOT = "need_reboot";
    private static final String RESUME_OTHER_ERROR = "other error";
}
