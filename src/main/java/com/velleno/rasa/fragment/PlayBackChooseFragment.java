/*
 * Builds the playback toolbar. Its buttons announce taps by broadcast, and its icons change only
 * when the host calls back through changeAudioStatus, changeQualityStatus, recordImgChange and
 * showOrHideDownload. The download button becomes visible when the host's device reports an SD
 * card and the host is not a LiveOrBackActivity in OBS playback. That test runs at setup, once
 * more a second later, and again each time the fragment becomes visible, while showOrHideDownload
 * lets the host set the button directly. hostDevice picks the device from whichever of the two
 * host activity types is attached.
 */
package com.velleno.rasa.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.FourWayPreviewActivity;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.ScreenUtils;
import com.velleno.rasa.utils.ToastUtil;

/**
 * Button bar for playback. Each button only sends an app-wide broadcast with one of the ACTION_*
 * strings and does no work itself. Its host is a LiveOrBackActivity or a FourWayPreviewActivity.
 */
public class PlayBackChooseFragment extends MyBaseFragment implements View.OnClickListener {

    private LinearLayout mrlCapture;
    private LinearLayout mrlRecord;
    private ImageView mImgRecord;
    private LinearLayout mrlChooseDate;

    /**
     * Download, sound and quality are public so code outside the fragment can reach these views
     * directly. The other views are private.
     */
    public LinearLayout mrlDownload;
    /**
     * Replaced by a fresh Intent on every tap, so only the last broadcast's intent is held.
     */
    private Intent mIntent;
    public LinearLayout mrlVoice;
    public LinearLayout mrlQuality;
    private ImageView mImgSound;
    private ImageView mImgQuality;
    /**
     * Set when recording starts so that recordImgChange(false) can stop it. It is null until the
     * first start.
     */
    private AnimationDrawable recordAnimation;

    /**
     * Receivers must register for these exact strings. Each one is prefixed with the class name to
     * keep it distinct from other app actions.
     */
    public static final String ACTION_CAPTURE = "PlayBackChooseFragment_ACTION_CAPTURE";
    public static final String ACTION_RECORD = "PlayBackChooseFragment_ACTION_RECORD";
    public static final String ACTION_RECORD_DOWNLOAD = "PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD";
    public static final String ACTION_RECORD_QUALITY = "PlayBackChooseFragment_ACTION_RECORD_QUALITY";
    public static final String ACTION_RECORD_SOUND = "PlayBackChooseFragment_ACTION_RECORD_SOUND";
    public static final String ACTION_CHOOSE_DATE = "PlayBackChooseFragment_ACTION_CHOOSE_DATE";
    public static final String ACTION_DOWNLOAD_SHOW = "PlayBackChooseFragment_ACTION_DOWNLOAD_SHOW";
    public static final String ACTION_DOWNLOAD_HIDE = "PlayBackChooseFragment_ACTION_DOWNLOAD_HIDE";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playback_choose, container, false);
        mrlCapture = (LinearLayout) rootView.findViewById(R.id.rl_back_capture);
        mrlRecord = (LinearLayout) rootView.findViewById(R.id.rl_back_record);
        mImgRecord = (ImageView) rootView.findViewById(R.id.iv_back_record);
        mrlChooseDate = (LinearLayout) rootView.findViewById(R.id.rl_back_date);
        mrlDownload = (LinearLayout) rootView.findViewById(R.id.rl_back_download);
        mrlVoice = (LinearLayout) rootView.findViewById(R.id.rl_playback_sound);
        mrlQuality = (LinearLayout) rootView.findViewById(R.id.rl_playback_quality);
        mImgSound = (ImageView) rootView.findViewById(R.id.iv_playback_sound);
        mImgQuality = (ImageView) rootView.findViewById(R.id.iv_playback_quality);

        return rootView;
    }

    @Override
    protected void initData() {
        mrlCapture.setOnClickListener(this);
        mrlRecord.setOnClickListener(this);
        mrlChooseDate.setOnClickListener(this);
        mrlDownload.setOnClickListener(this);
        mrlVoice.setOnClickListener(this);
        mrlQuality.setOnClickListener(this);

        // Capture, quality and download each get a third of the screen width, so 1080 px gives 360
        // px each. The integer division drops the remainder, so 1081 px also gives 360. The other
        // buttons keep their layout widths.
        int screenWidth = ScreenUtils.getScreenWidth(mActivity);
        int itemWidth = screenWidth / 3;
        mrlCapture.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        mrlQuality.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        mrlDownload.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        // Any host that is not a LiveOrBackActivity always passes the OBS part of this test, so
        // there only the SD card flag decides.
        if (hostDevice() != null && hostDevice().isSDCard && !(getActivity() instanceof LiveOrBackActivity && ((LiveOrBackActivity) getActivity()).isObsPlayback)) {
            mrlDownload.setVisibility(View.VISIBLE);
        } else {
            // If the first test fails, it is repeated once after 1000 ms on the calling thread's
            // looper. If it still fails, the button keeps the visibility set in the layout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once the fragment is detached, hostDevice would cast a null activity and
                    // throw on the method call, so the delayed check stops here.
                    if (getActivity() == null) {
                        return;
                    }
                    if (hostDevice() != null && hostDevice().isSDCard && !(getActivity() instanceof LiveOrBackActivity && ((LiveOrBackActivity) getActivity()).isObsPlayback)) {
                        mrlDownload.setVisibility(View.VISIBLE);
                    }
                }
            }, 1000);
        }
    }

    /**
     * 根据是否检测到sd卡显示或隐藏下载
     *
     * @param show 是否显示下载view
     */
    public void showOrHideDownload(boolean show) {
        // The view is null until initView runs, so a host calling this early is ignored instead of
        // crashing.
        if (mrlDownload == null) {
            return;
        }
        if (show) {
            mrlDownload.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the neighbouring buttons can take its space.
            mrlDownload.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        // The intents carry no extras, so a receiver learns only which button was pressed, not any
        // state of this fragment.
        switch (v.getId()) {
            case R.id.rl_back_capture:
                mIntent = new Intent();
                mIntent.setAction(PlayBackChooseFragment.ACTION_CAPTURE);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            case R.id.rl_back_date:
                mIntent = new Intent();
                mIntent.setAction(PlayBackChooseFragment.ACTION_CHOOSE_DATE);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            case R.id.rl_back_record:
                mIntent = new Intent();
                mIntent.setAction(PlayBackChooseFragment.ACTION_RECORD);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            case R.id.rl_back_download:
                mIntent = new Intent();
                mIntent.setAction(PlayBackChooseFragment.ACTION_RECORD_DOWNLOAD);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            case R.id.rl_playback_quality:
                mIntent = new Intent();
                mIntent.setAction(PlayBackChooseFragment.ACTION_RECORD_QUALITY);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            case R.id.rl_playback_sound:
                mIntent = new Intent();
                mIntent.setAction(PlayBackChooseFragment.ACTION_RECORD_SOUND);
                MyApplication.app.sendBroadcast(mIntent);
                break;
        }
    }

    /**
     * Only the icon's selected state changes here. The null check makes calls made before initView
     * do nothing.
     */
    public void changeAudioStatus(boolean check) {
        if (mImgSound != null) {
            mImgSound.setSelected(check);
        }
    }

    public void changeQualityStatus(boolean check) {
        if (mImgQuality != null) {
            mImgQuality.setSelected(check);
        }
    }

    /**
     * The true branch needs m_fg_video_recode to be an animation drawable, or the cast throws
     * ClassCastException. Both branches show a toast on every call, even when the state has not
     * changed.
     */
    public void recordImgChange(boolean selected) {
        if (selected) {
            // There is no null check here, unlike the other setters, so this must not be called
            // before initView has run.
            mImgRecord.setImageResource(R.drawable.m_fg_video_recode);
            recordAnimation = (AnimationDrawable) mImgRecord.getDrawable();
            recordAnimation.start();
            ToastUtil.showToast(getActivity(), getString(R.string.record_ing));
        } else {
            // Stops the animation only if one was started and is still running. Calling false
            // first just swaps the image and shows the cancel toast.
            if (recordAnimation != null && recordAnimation.isRunning()) {
                recordAnimation.stop();
            }
            mImgRecord.setImageResource(R.drawable.live_recording);
            ToastUtil.showToast(getActivity(), getString(R.string.record_cancel));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible, the SD card flag is re-read from FList by device id. This path can
        // only show download, never hide it, and it keeps download hidden during OBS playback.
        if (!hidden) {
            String did = hostDevice().getDid();
            // Reads the flag from the FList entry instead of from hostDevice's own object, so a
            // change recorded there after setup is picked up.
            if (FList.getInstance().getDeviceInfoById(did).isSDCard && !(getActivity() instanceof LiveOrBackActivity && ((LiveOrBackActivity) getActivity()).isObsPlayback)) {
                mrlDownload.setVisibility(View.VISIBLE);
            }
        }
    }

    /** The host's device: LiveOrBackActivity's current one, or the selected cell's in FourWayPreviewActivity. */
    private DeviceInfo hostDevice() {
        // Precondition: the fragment must be attached to one of these two activities. Any other
        // host makes the cast throw, and with no activity the cast yields null and the method call
        // throws.
        return getActivity() instanceof LiveOrBackActivity ? ((LiveOrBackActivity) getActivity()).curDeviceInfo
                : ((FourWayPreviewActivity) getActivity()).getCurDeviceInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
