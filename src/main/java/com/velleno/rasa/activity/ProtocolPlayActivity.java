/*
 * Plays back a locally recorded video for one device inside a full-width monitor view, with
 * portrait and landscape control layouts that mirror each other. The device id, display name, date
 * and time all come from the video file path passed in the intent, and the play button drives the
 * DevicesManage playback engine. Timestamps reported back through updateMoreDataAVInfoDate are
 * turned into seconds since the first timestamp and posted through a handler to whichever seek bar
 * is showing. A playback-finish broadcast resets the screen, and onDestroy unregisters both
 * listeners and stops playback.
 */
package com.velleno.rasa.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;

import java.io.File;

public class ProtocolPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IAVListener {
    /**
     * Message code the handler uses to copy m_curTimes into the visible seek bar.
     */
    private static final int LOCAL_PLAY_TIME_CHANGE = 100;
    /**
     * Action of the broadcast sent after the video and its cover image are deleted.
     */
    public static final String DEL_VIDEO_SUCCESS = "MP4PlayActivity_DEL_VIDEO_SUCCESS";

    private ImageView mLeftBtn;
    private TextView mtvDate;
    private TextView land_mtvDate;
    private TextView mtvTime;
    private LinearLayout ll_share_photo;
    private LinearLayout ll_del_photo;
    private RelativeLayout mHeaderBar;
    private RelativeLayout land_header_bar;
    private LinearLayout fl_bottom;
    private Monitor single_monitor;
    private ImageView video_image;
    private ImageView image_Play;
    private ImageButton playBtn;
    private ImageButton screenShotBtn;
    private ImageButton audioBtn;
    private LinearLayout ll_seekbar;
    private LinearLayout land_ll_seekbar;
    private LinearLayout land_ll_share_photo;
    private LinearLayout land_ll_del_photo;//删除视频和图片
    private ImageView land_iv_left_back;

    /**
     * Shorter screen dimension at setup, used as the base for the 4:3 portrait monitor height.
     */
    private int width;
    private int monitorHeight;

    private boolean isFullScreen = false;
    private boolean isPlayAuido = false;

    private String VIDEO_URL, IMAGE_URL;
    private String did;
    private String nickName;

    /**
     * First absolute timestamp seen during playback; zero means none has arrived yet, and every
     * later timestamp is measured from it.
     */
    private int firstSec = 0;

    /**
     * True while the user drags a seek bar, so incoming timestamps leave the progress alone.
     */
    private boolean isSetProgress = false;

    private Dialog exitDialog;

    private SeekBar seekBar;
    private TextView currTime;
    private TextView countTime;

    private SeekBar land_seekBar;
    private TextView land_currTime;
    private TextView land_countTime;
    /**
     * Last absolute timestamp handled, so repeated reports of the same second are skipped.
     */
    private int curSec = 0;
    /**
     * Elapsed seconds shown on the seek bar, equal to curSec minus firstSec.
     */
    private int m_curTimes;

    private GestureDetector gestureDetector;

    /**
     * 广播，处理播放结束
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            switch (action) {
                // Returns the screen to its pre-play state: cover image and play overlay shown,
                // monitor hidden, frame buffer cleared (so the audio and screenshot buttons do
                // nothing), both bars and time labels at zero, and any seek dialog dismissed.
                case "com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH":
                    video_image.setVisibility(View.VISIBLE);
                    image_Play.setVisibility(View.VISIBLE);
                    single_monitor.setVisibility(View.INVISIBLE);
                    playBtn.setBackground(ContextCompat.getDrawable(ProtocolPlayActivity.this, R.drawable.video_play_selector));
                    single_monitor.m_yuvDatas = null;
                    currTime.setText(formatTime(0));
                    seekBar.setProgress(0);
                    land_currTime.setText(formatTime(0));
                    land_seekBar.setProgress(0);
                    m_curTimes = 0;
                    curSec = 0;
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * The Handler is created during field setup on the main thread, so progress updates from
     * playback callbacks are applied on that thread's looper.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCAL_PLAY_TIME_CHANGE:
                    // Only the visible bar is moved; setProgress fires onProgressChanged, which
                    // updates the time labels of both layouts.
                    if (isFullScreen) {
                        land_seekBar.setProgress(m_curTimes);
                    } else {
                        seekBar.setProgress(m_curTimes);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap in fullscreen toggles the landscape header and seek bar.
            hideOrShowLandscape();
            return super.onSingleTapUp(e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_play);
        // Views must be looked up before initData wires listeners and reads the intent.
        initViews();
        initData();
    }

    private void initViews() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mtvDate = (TextView) findViewById(R.id.tv_top_date);
        mtvTime = (TextView) findViewById(R.id.tv_top_time);
        single_monitor = (Monitor) findViewById(R.id.single_monitor);
        video_image = (ImageView) findViewById(R.id.id_video_image);
        image_Play = (ImageView) findViewById(R.id.id_image_Play);
        ll_share_photo = (LinearLayout) findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) findViewById(R.id.ll_del_photo);
        mHeaderBar = (RelativeLayout) findViewById(R.id.video_header);
        fl_bottom = (LinearLayout) findViewById(R.id.fl_bottom);
        land_header_bar = (RelativeLayout) findViewById(R.id.land_fl_mode_change);
        playBtn = (ImageButton) findViewById(R.id.playBtn);
        screenShotBtn = (ImageButton) findViewById(R.id.screenShotBtn);
        audioBtn = (ImageButton) findViewById(R.id.audioBtn);
        ll_seekbar = (LinearLayout) findViewById(R.id.ll_seekbar);
        land_ll_seekbar = (LinearLayout) findViewById(R.id.land_ll_seekbar);
        land_ll_share_photo = (LinearLayout) findViewById(R.id.land_ll_share_photo);
        land_ll_del_photo = (LinearLayout) findViewById(R.id.land_ll_del_photo);
        land_iv_left_back = (ImageView) findViewById(R.id.land_iv_left_back);
        land_mtvDate = (TextView) findViewById(R.id.land_tv_top_date);

    }

    /**
     * Reads the intent, fills the labels, sets the seek range to the video duration, sizes the
     * monitor for the current orientation and builds the seek dialog.
     */
    private void initData() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        image_Play.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        screenShotBtn.setOnClickListener(this);
        audioBtn.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        currTime = (TextView) findViewById(R.id.curr_time);
        countTime = (TextView) findViewById(R.id.count_time);

        land_ll_share_photo.setOnClickListener(this);
        land_ll_del_photo.setOnClickListener(this);
        land_iv_left_back.setBackgroundResource(R.drawable.top_back_left_selector);
        land_iv_left_back.setOnClickListener(this);
        land_seekBar = (SeekBar) findViewById(R.id.land_seekBar);
        land_currTime = (TextView) findViewById(R.id.land_curr_time);
        land_countTime = (TextView) findViewById(R.id.land_count_time);

        VIDEO_URL = getIntent().getStringExtra("VIDEO_URL");
        IMAGE_URL = getIntent().getStringExtra("IMAGE_URL");
        // The date is the ten characters after the first underscore in the whole path, with
        // underscores turned into slashes; the time is the five characters starting twelve past
        // it, with underscores turned into colons. A missing VIDEO_URL extra or a shorter name
        // makes this throw.
        int timeIndex = VIDEO_URL.indexOf("_");
        String date = VIDEO_URL.substring(timeIndex + 1, timeIndex + 11).replace("_", "/");
        String time = VIDEO_URL.substring(timeIndex + 12, timeIndex + 17).replace("_", ":");
        mtvDate.setText(date);
        mtvTime.setText(time);
        land_mtvDate.setText(date + " " + time);
        // The display name is whatever lies between "_deviceName" and the final dot of the
        // extension.
        nickName = VIDEO_URL.substring(VIDEO_URL.indexOf("_deviceName") + "_deviceName".length(), VIDEO_URL.lastIndexOf("."));
        // The device id is the file name up to the first underscore, which assumes no underscore
        // appears in the directory part of the path.
        did = VIDEO_URL.substring(VIDEO_URL.lastIndexOf("/") + 1, VIDEO_URL.indexOf("_"));
        // The image loader needs a file URI scheme to read the cover image from local storage.
        final String imgUrl = "file://" + IMAGE_URL;
        ImageLoader.getInstance().displayImage(imgUrl, video_image);
        regFilter();
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        land_seekBar.setOnSeekBarChangeListener(this);
        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The total length reported by the engine sets the maximum of both seek bars, so progress
        // values and labels are in seconds.
        int dur = DevicesManage.getInstance().getLocalPlayTotolTime(did, VIDEO_URL);
        seekBar.setMax(dur);
        countTime.setText(formatTime(dur));
        currTime.setText(formatTime(0));
        land_seekBar.setMax(dur);
        land_countTime.setText(formatTime(dur));
        land_currTime.setText(formatTime(0));

        gestureDetector = new GestureDetector(this, onGestureListener);
        single_monitor.
                setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Gestures are only detected in fullscreen; zoom is turned off on each
                        // touch before the monitor handles the event itself.
                        if (isFullScreen)
                            gestureDetector.onTouchEvent(event);
                        single_monitor.support_zoom = false;
                        return single_monitor.onTouchEvent(event);
                    }
                });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) single_monitor.getLayoutParams();
        // In portrait the monitor is 4:3 at full width, e.g. 1080 px wide gives 810 px high; in
        // landscape it fills the parent and the landscape controls are shown.
        if (LiveOrBackActivity.isScreenOriatationPortrait(this)) {
            width = dm.widthPixels;
            params.height = width * 3 / 4;
        } else {
            width = dm.heightPixels;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            landscapeScreen();
        }

        single_monitor.setLayoutParams(params);
        video_image.setLayoutParams(params);
        // Because width is the short side in both orientations, rotating back to portrait later
        // still gives a 4:3 monitor that fits the screen.
        monitorHeight = width * 3 / 4;

        // The dialog shown while a seek is buffering cannot be cancelled; the next new timestamp
        // or the playback-finish broadcast dismisses it.
        if (exitDialog == null) {
            /**缓存进度*/
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            /**指定布局*/
            exitDialog.setContentView(R.layout.dialog_layout);
            /**屏幕背景透明*/
            Window window = exitDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.audioBtn:
                // Audio can only be toggled once the monitor holds frame data; the chosen state is
                // kept and applied again when playback starts.
                if (single_monitor.m_yuvDatas == null) {
                    return;
                }
                if (isPlayAuido) {
                    isPlayAuido = false;
                    DevicesManage.getInstance().setLocalPlayAudio(did, isPlayAuido);
                    audioBtn.setSelected(false);
                } else {
                    isPlayAuido = true;
                    DevicesManage.getInstance().setLocalPlayAudio(did, isPlayAuido);
                    audioBtn.setSelected(true);
                }
                break;
            case R.id.id_image_Play:
            case R.id.playBtn:
                // A status of 0 starts playback: the monitor is attached to channel 0, this
                // activity to channel 10000 for timestamps, and audio is turned on if it was
                // selected. A status of 1 pauses, and any other value resumes.
                int result = DevicesManage.getInstance().isLocalPlaying(did);
                if (result == 0) {
                    image_Play.setVisibility(View.GONE);
                    video_image.setVisibility(View.GONE);
                    single_monitor.setVisibility(View.VISIBLE);
                    single_monitor.setDID(did);
                    single_monitor.setMchannel(0);
                    DevicesManage.getInstance().regAVListenerPlayBack(did, 0, single_monitor);
                    DevicesManage.getInstance().regAVListenerPlayBack(did, 10000, this);
                    DevicesManage.getInstance().startLocalPalyBack(did, VIDEO_URL);
                    playBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.video_pause_selector));
                    if (isPlayAuido) {
                        DevicesManage.getInstance().setLocalPlayAudio(did, isPlayAuido);
                    }
                } else if (result == 1) {
                    DevicesManage.getInstance().setLocalPause(did, true);
                    image_Play.setVisibility(View.VISIBLE);
                    playBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.video_play_selector));
                } else {
                    DevicesManage.getInstance().setLocalPause(did, false);
                    image_Play.setVisibility(View.GONE);
                    playBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.video_pause_selector));
                }
                break;
            case R.id.iv_left_back:
            case R.id.land_iv_left_back:
                finish();
                break;
            // After confirmation the cover image is deleted, then the video, and the delete
            // broadcast goes out before the activity closes, whatever File.delete returns.
            case R.id.land_ll_del_photo:/**删除视频和图片*/
            case R.id.ll_del_photo:
                new AlertDialog.Builder(this).setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (VIDEO_URL != null && IMAGE_URL != null) {
                                    deleteImageByPath(IMAGE_URL);
                                    deleteImageByPath(VIDEO_URL);
                                    delVideoSuccess();
                                    finish();
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.land_ll_share_photo:/**--分享视频--*/
            case R.id.ll_share_photo:
                File file = new File(VIDEO_URL);
                Uri uri;
                // From API 24 on, file URIs cannot be handed to other apps, so a FileProvider URI
                // with the authority package name plus ".fileProvider" is used there.
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                } else {
                    uri = Uri.fromFile(new File(VIDEO_URL));
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("video/*");
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
                break;
            case R.id.screenShotBtn:
                if (single_monitor.m_yuvDatas == null) {
                    return;
                }
                // The current YUV frame is converted using the monitor's own frame width and
                // height, then saved under the device's display name.
                Bitmap frame = Monitor.convertBitmap(single_monitor.m_yuvDatas, single_monitor.m_width, single_monitor.m_height);
                screenShots(this, did, 0, frame);
                break;
            default:
                break;
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH");
        // Registered once from initData and unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    /**
     * 根据路径删除文件
     */
    private static void deleteImageByPath(String path) {
        // The result of delete is not checked, so a missing file is silently ignored.
        File file = new File(path);
        file.delete();
    }

    /**
     * 发送视频删除成功的广播
     */
    public static final void delVideoSuccess() {
        // Sent through the application context, so it can go out after this activity has finished.
        Intent intent = new Intent();
        intent.setAction(DEL_VIDEO_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape gets the portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeScreen();
        } else {
            portraitScreen();
        }
    }

    private void landscapeScreen() {
        // Switches the window to fullscreen and swaps the portrait header, bottom bar and seek bar
        // for the landscape ones; isFullScreen then routes progress to land_seekBar and enables
        // tap gestures.
        MyApplication.showOrHideFullScreen(this, true);
        showFullSurface();
        mHeaderBar.setVisibility(View.GONE);
        fl_bottom.setVisibility(View.GONE);
        ll_seekbar.setVisibility(View.GONE);
        land_header_bar.setVisibility(View.VISIBLE);
        land_ll_seekbar.setVisibility(View.VISIBLE);
        isFullScreen = true;
    }

    private void showFullSurface() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) single_monitor.getLayoutParams();
        // The monitor and cover image share the same layout params, so both change size together.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        single_monitor.setLayoutParams(params);
        video_image.setLayoutParams(params);
    }

    private void portraitScreen() {
        // Restores the portrait controls and sets the monitor back to the saved 4:3 height.
        MyApplication.showOrHideFullScreen(this, false);
        showSmallSurface();
        mHeaderBar.setVisibility(View.VISIBLE);
        fl_bottom.setVisibility(View.VISIBLE);
        land_header_bar.setVisibility(View.GONE);
        land_ll_seekbar.setVisibility(View.GONE);
        ll_seekbar.setVisibility(View.VISIBLE);
        isFullScreen = false;
    }

    private void showSmallSurface() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) single_monitor.getLayoutParams();
        params.height = monitorHeight;
        single_monitor.setLayoutParams(params);
        video_image.setLayoutParams(params);
    }

    /**
     * Layout and listeners are set up in onCreate, so this base-class hook does nothing.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {

    }

    @Override
    public void setUpListeners() {

    }

    @Override
    public void setUpView() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in initData, and playback listeners are released before
        // playback is stopped.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // The monitor is unregistered from channel 0, this activity from channel 10000, and local
        // playback is stopped for this device.
        DevicesManage.getInstance().unregAVListenerPlayBack(did, 0, single_monitor);
        DevicesManage.getInstance().unregAVListenerPlayBack(did, 10000, this);
        DevicesManage.getInstance().stopLocalPalyBack(did);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both layouts' current-time labels are updated whichever bar moved, so they stay in step
        // after rotation.
        String curr = formatTime(progress);
        currTime.setText(curr);
        land_currTime.setText(curr);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, the engine is told a seek is in progress and incoming timestamps stop
        // moving the bar.
        isSetProgress = true;
        DevicesManage.getInstance().setlocalPlaySeek(did, true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        DevicesManage.getInstance().setlocalPlaySeek(did, false);
        // The seek is only sent while status is 1; progress is relative, so firstSec is added back
        // to get the absolute time, e.g. progress 42 with firstSec 1000 seeks to 1042. Pending
        // progress messages are dropped and the dialog waits for the next timestamp.
        int result = DevicesManage.getInstance().isLocalPlaying(did);
        if (result == 1) {
            DevicesManage.getInstance().localPlaySeekToTime(did, seekBar.getProgress() + firstSec);
            msgHandler.removeMessages(LOCAL_PLAY_TIME_CHANGE);
            exitDialog.show();
        }
        Log.e("test_seekPosition", "onStopTrackingTouch " + (seekBar.getProgress() + firstSec) + " " + seekBar.getProgress());
        isSetProgress = false;
    }

    private void screenShots(Context context, String did, int mChannel, Bitmap screenBmp) {
        // Screenshots need mounted external storage; otherwise a toast is shown and nothing is
        // saved.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(this, getText(R.string.tips_no_sdcard).toString());
            return;
        }
        if (MediaManager.saveScreenShot(context, did, mChannel, screenBmp, nickName)) {
            ToastUtil.showToast(this, getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(this, getText(R.string.tips_snapshot_failed).toString());
        }
    }

    private static final String formatTime(int position) {
        // Splits seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05; hours are not
        // wrapped, so 90000 gives 25:00:00.
        int second = position % 60;
        int minute = position / 60 % 60;
        int hour = position / 3600;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Among these IAVListener callbacks, only updateMoreDataAVInfoDate has a body here; the
     * monitor on channel 0 takes the frames.
     */
    @Override
    public void updateAVInfo(String arg0, int arg1, int arg2, int arg3, String arg4) {
    }

    @Override
    public void updateMoreDataAVInfo(String arg0, int arg1, byte[] arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {
    }

    @Override
    public void updateMoreDataAVInfoDate(String arg0, int arg1, int arg2, byte arg3) {
        // arg2 is an absolute time in seconds; reports during a drag or repeats of the last second
        // are ignored.
        if (!isSetProgress && curSec != arg2) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            // The first timestamp becomes the zero point; if that first value is itself 0, the
            // next nonzero value takes its place.
            if (firstSec == 0) {
                firstSec = arg2;
                Log.e("test_seekbar", "firstSec = " + firstSec);
            }
            curSec = arg2;
            // Elapsed time is worked out here and posted as a message, so the seek bar is only
            // touched on the handler's thread, e.g. 1042 minus 1000 gives 42.
            m_curTimes = arg2 - firstSec;
            msgHandler.sendEmptyMessage(LOCAL_PLAY_TIME_CHANGE);
        }
    }

    @Override
    public void updateMoreVFrame(String arg0, int arg1, Bitmap bp) {
    }

    @Override
    public void updateMoreYUVFrame(String arg0, int arg1, byte[] arg2, int arg3, int arg4, int arg5, String arg6) {
    }

    public void hideOrShowLandscape() {
        // Only acts in fullscreen, hiding or showing the landscape header and seek bar together.
        if (isFullScreen) {
            if (land_header_bar.getVisibility() == View.VISIBLE) {
                land_header_bar.setVisibility(View.GONE);
                land_ll_seekbar.setVisibility(View.GONE);
            } else {
                land_header_bar.setVisibility(View.VISIBLE);
                land_ll_seekbar.setVisibility(View.VISIBLE);
            }
        }

    }
}
