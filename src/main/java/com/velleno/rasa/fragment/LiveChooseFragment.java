/*
 * Renders the live-view control bar and turns each button press into a broadcast sent through
 * MyApplication.app, with an action named by one of the ACTION_ constants. Capture, sound, record,
 * PTZ and quality send on click, after a fast double-click check. Speak sends a start action on
 * press and a stop action on release or cancel. The public change, start and stop methods only
 * update icons and show toasts; they send nothing.
 */
package com.velleno.rasa.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.ToastUtil;

public class LiveChooseFragment extends MyBaseFragment implements View.OnClickListener {
    private LinearLayout mllSound, mllRecord, mllPtz, mllSpeak, mllQuality;
    /**
     * Public, unlike the other rows, so code holding the fragment can reach the capture row.
     */
    public LinearLayout mllCapture;
    private ImageView mImgSound, mImgRecord, mImgPtz, mImgSpeak, mImgQuality;
    /**
     * Reused holder; each send creates a fresh Intent.
     */
    private Intent mIntent;
    /**
     * Action strings carried by the broadcasts; a receiver must filter on these exact values.
     */
    public static final String ACTION_CAPTURE = "LiveChooseFragment_ACTION_CAPTURE";
    public static final String ACTION_SOUND = "LiveChooseFragment_ACTION_SOUND";
    public static final String ACTION_RECORD = "LiveChooseFragment_ACTION_RECORD";
    public static final String ACTION_PTZ = "LiveChooseFragment_ACTION_PTZ";

    public static final String ACTION_SPEAK_START = "LiveChooseFragment_ACTION_SPEAK_START";
    public static final String ACTION_SPEAK_STOP = "LiveChooseFragment_ACTION_SPEAK_STOP";
    public static final String ACTION_QUALITY = "LiveChooseFragment_ACTION_QUALITY";

    private AnimationDrawable animation;
    public boolean isSpeak = false;

    @Nullable
    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_liveview_choose, container, false);
        mllCapture = v.findViewById(R.id.rl_capture);
        mllSound = v.findViewById(R.id.rl_sound);
        mllRecord = v.findViewById(R.id.rl_record);
        mllPtz = v.findViewById(R.id.rl_ptz);
        mllSpeak = v.findViewById(R.id.rl_speak);
        mllQuality = v.findViewById(R.id.rl_quality);
        mImgSound = v.findViewById(R.id.iv_sound);
        mImgRecord = v.findViewById(R.id.iv_record);
        mImgPtz = v.findViewById(R.id.iv_ptz);
        mImgSpeak = v.findViewById(R.id.iv_speak);
        mImgQuality = v.findViewById(R.id.iv_quality);

        return v;
    }

    @Override
    protected void initData() {
        mllCapture.setOnClickListener(this);
        mllSound.setOnClickListener(this);
        mllRecord.setOnClickListener(this);
        mllPtz.setOnClickListener(this);
        mllQuality.setOnClickListener(this);
        // One listener serves both roles for the speak row, and setting it as the click listener
        // also makes the row clickable.
        SpeakListener listener = new SpeakListener();
        mllSpeak.setOnClickListener(listener);
        mllSpeak.setOnTouchListener(listener);
    }

    // Push-to-talk: start on press, stop on release or cancel
    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (id == R.id.rl_speak) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIntent = new Intent();
                    mIntent.setAction(ACTION_SPEAK_START);
                    MyApplication.app.sendBroadcast(mIntent);
                }
            }
            if (id == R.id.rl_speak) {
                // CANCEL covers a press the system aborts, for example when a parent takes over
                // the gesture, so a stop is still sent.
                if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mIntent = new Intent();
                    mIntent.setAction(ACTION_SPEAK_STOP);
                    MyApplication.app.sendBroadcast(mIntent);
                }
            }
            return false;
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override

    public void onClick(View v) {
        // A fast repeat tap is dropped before any broadcast; the speak row does not go through
        // this check.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_capture: {
                mIntent = new Intent();
                mIntent.setAction(ACTION_CAPTURE);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            }
            case R.id.rl_sound: {
                mIntent = new Intent();
                mIntent.setAction(ACTION_SOUND);
                MyApplication.app.sendBroadcast(mIntent);
                break;

            }
            case R.id.rl_record: {
                mIntent = new Intent();
                mIntent.setAction(ACTION_RECORD);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            }
            case R.id.rl_ptz: {
                mIntent = new Intent();
                mIntent.setAction(ACTION_PTZ);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            }

            case R.id.rl_quality: {
                mIntent = new Intent();
                mIntent.setAction(ACTION_QUALITY);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            }

        }

    }

    /**
     * The null check covers calls made before initView has bound the views.
     */
    public void changeAudioStatus(boolean audioOpen) {
        if (mImgSound != null) {
            mImgSound.setSelected(audioOpen);
        }
    }

    public void startVideoImage() {
        // The cast needs this drawable to be an animation list. Unlike the other updates, this
        // method has no null check, so the view must already be bound.
        mImgRecord.setImageResource(R.drawable.m_fg_video_recode);
        animation = (AnimationDrawable) mImgRecord.getDrawable();
        animation.start();
        ToastUtil.showToast(getActivity(), getString(R.string.record_ing));
    }

    public void stopVideoImage() {

        // animation is null when stop is called before any start.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        mImgRecord.setImageResource(R.drawable.live_recording);
        ToastUtil.showToast(getActivity(), getString(R.string.record_cancel));
    }

    public void changePtzStatus(boolean openPtz) {
        if (mImgPtz != null) {
            mImgPtz.setSelected(openPtz);
            // The hint toast appears only when PTZ is turned on.
            if (openPtz) {
                ToastUtil.showToast(getActivity(), getString(R.string.ptz_info));
            }
        }
    }

    public void changeSpeakStatus(boolean audioOpen) {
        if (mImgSpeak != null) {
            mImgSpeak.setSelected(audioOpen);
        }
    }

    public void changeQualityStatus(boolean qualityOpen) {
        if (mImgQuality != null) {
            mImgQuality.setSelected(qualityOpen);
        }
    }
}
