/*
 * Lets the user edit values kept in the default SharedPreferences: two inverted boolean flags
 * through switches, the default_live_smooth flag through a bottom popup, and a display of
 * ptz_speed. initData loads the stored values into the views and then registers listeners. Each
 * switch change and popup choice is written back immediately with commit. Tapping a row toggles
 * its switch, opens the quality popup, or starts DeviceConfigActivity with the tag "tag_ptz".
 * onResume rereads ptz_speed every time the fragment comes to the front.
 */
package com.velleno.rasa.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.utils.ToastUtil;

public class DeviceLocalSetFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener,
                                    CompoundButton.OnCheckedChangeListener {
    private Dialog exitDialog;
    private static final int TIME_OUT = 0;
    private static final int SET_SECURITY_PREPARE = 1;
    private TextView tvSmooth,tvPtz;
    private LinearLayout layoutLive, layoutBack, layoutSmooth, layoutPtz;

    private Switch switchLive, switchBack;
    private SharedPreferences session;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_dev_local, container, false);
        switchLive = view.findViewById(R.id.local_live_smooth_switch);
        switchBack = view.findViewById(R.id.local_back_smooth_switch);
        layoutLive = view.findViewById(R.id.local_live_sound);
        layoutBack = view.findViewById(R.id.local_back_sound);
        layoutSmooth = view.findViewById(R.id.local_live_smooth);
        layoutPtz = view.findViewById(R.id.local_ptz);
        tvSmooth = view.findViewById(R.id.local_smooth_tv);
        tvPtz = view.findViewById(R.id.system_ptz_tv);

        return view;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        switchLive.setOnCheckedChangeListener(this);
        switchBack.setOnCheckedChangeListener(this);
        layoutLive.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        layoutPtz.setOnClickListener(this);
        layoutSmooth.setOnClickListener(this);
        // A missing key reads as false, so the SD label is the default.
        if(session.getBoolean("default_live_smooth", false)){
            tvSmooth.setText(getString(R.string.record_quality_smooth));
        }else{
            tvSmooth.setText(getString(R.string.record_quality_SD));
        }
        // Stored flags are the inverse of the switches: false or missing means checked. The
        // listeners are already registered, so setChecked(true) here calls onCheckedChanged, which
        // writes false back, the same value just read.
        if(!session.getBoolean("default_live_voice", false)){
            switchLive.setChecked(true);
        }
        if(!session.getBoolean("default_back_voice", false)){
            switchBack.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.local_live_sound:
                // Tapping the row only flips the switch. The switch's listener then saves the new
                // state, so no write is needed here.
                if(switchLive.isChecked()){
                    switchLive.setChecked(false);
                }else{
                    switchLive.setChecked(true);
                }
                break;
            case R.id.local_back_sound:
                if(switchBack.isChecked()){
                    switchBack.setChecked(false);
                }else{
                    switchBack.setChecked(true);
                }
                break;
            case R.id.local_live_smooth:
                //显示码流质量选择
                showChooseSmooth();
                break;
            case R.id.local_ptz:
                //打开云台转速
                Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_ptz");
                startActivity(intent);
                break;
        }
    }


    @Override
    public void callback() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.local_live_smooth_switch:
                // This stores the opposite of the switch: checking the live switch writes
                // default_live_voice = false, and unchecking it writes true. commit() writes
                // synchronously before returning.
                session.edit().putBoolean("default_live_voice", !isChecked).commit();
                break;
            case R.id.local_back_smooth_switch:
                session.edit().putBoolean("default_back_voice", !isChecked).commit();
                break;
        }
    }

    /**
     * Holds the popup currently shown so the handlers set in initPopView can dismiss it. Each call
     * to showChooseSmooth replaces it with a new one.
     */
    private PopupWindow window;
    private void showChooseSmooth() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_choose_smooth, null);
        initPopView(view);
        // The popup spans the full width, is as tall as its content, and is anchored to the bottom
        // of the window through layoutBack.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.choose_area_anim_style);
		window.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setFocusable(true);
		ColorDrawable cd = new ColorDrawable(-1);
		window.setBackgroundDrawable(cd);
		window.showAtLocation(layoutBack, Gravity.BOTTOM, 0, 0);
		// While the popup is up, the activity window is dimmed to alpha 0.5. The dismiss listener
		// restores alpha 1, so every way of closing the popup undims it; this listener is only
		// attached when the activity is available.
		if(getActivity()!=null){
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.5f;
            getActivity().getWindow().setAttributes(lp);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
        }else{
            Log.e("DeviceLocalSetFragment", "getActivity() = null");
        }

    }

    private void initPopView(View view) {
        view.findViewById(R.id.smooth_sd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice updates the label and the key together so initData shows the same
                // text next time: SD writes false and Smooth writes true.
                tvSmooth.setText(getString(R.string.record_quality_SD));
                session.edit().putBoolean("default_live_smooth", false).commit();
                window.dismiss();
            }
        });
        view.findViewById(R.id.smooth_smooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSmooth.setText(getString(R.string.record_quality_smooth));
                session.edit().putBoolean("default_live_smooth", true).commit();
                window.dismiss();
            }
        });
        view.findViewById(R.id.smooth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * This handler uses the same timeout pattern as the device-info screen. SET_SECURITY_PREPARE
     * shows exitDialog, and 10 s later, if the dialog is still showing, TIME_OUT toasts, dismisses
     * it and finishes the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TIME_OUT:
                    ToastUtil.showToast(getActivity(), getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    getActivity().finish();
                    break;
                case SET_SECURITY_PREPARE:
                    exitDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(exitDialog.isShowing()){
                                handler.sendEmptyMessage(TIME_OUT);
                            }

                        }
                    },10*1000);

                    break;
            }

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The default of 9 is shown when ptz_speed has never been stored. Reading it here rather
        // than in initData picks up any value stored while the fragment was paused.
        int speed = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("ptz_speed", 9);
        tvPtz.setText(speed + "");
    }
}
