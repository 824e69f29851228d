package com.velleno.rasa.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.PageIndicatorsView;
import com.velleno.rasa.view.RockerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {
    /**
     * One dip converted to pixels, used as the border padding of the snapshot preview.
     */
    private static final int m_padding = PublicFunction.dip2px(MyApplication.app, 1.0F);
    /**
     * A 1x1 image pushed to a tile after its stream closes, so the old frame no longer shows.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    private AnimationDrawable animation;
    private ChannelType channelType;
    private MonitorInfo curSelectedMonitor;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private ChannelType isInitMode;
    private ImageView iv_capture_click;
    private LiveChooseFragment liveChooseFragment;
    private LinearLayout ll_ptz_nvr;
    private ImageView mImgPlayBackSoundLand;
    private RelativeLayout mImgPtzEast;
    private ImageView mImgPtzLand;
    private RelativeLayout mImgPtzNorth;
    private RelativeLayout mImgPtzSouth;
    private RelativeLayout mImgPtzWest;
    private ImageView mImgQualityLand;
    private ImageView mImgRecordLand;
    private ImageView mImgSoundLand;
    private LinearLayout mLandControlBar;
    private int mLastPosition;
    private Message message;
    private PlayBackChooseFragment playBackChooseFragment;
    private RelativeLayout rlMonitorContent;
    private RockerView rockerView;
    private RelativeLayout showPtz;
    private ArrayList<String> list = new ArrayList<>();
    private ArrayList<Integer> offLineDidPositions = new ArrayList<>();
    private int controlBarView = 20;
    private Handler handler;
    private LinearLayout monitorContent;
    private MonitorView monitorView;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> totalDevices;
    private Timer mTimer;
    private float codeRateUpdateTime;
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();
    private int channelCurSelected = 0;
    private int channelTotal = 4;
    private boolean isRecording = false;
    private boolean isSupportAudio = false;
    private boolean isPlayAudio = false;
    private boolean isSupportPTZ = false;
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }
    /**
     * Closes one tile after its device drops. Returns at once on null or an empty DID. Recording,
     * control bar, PTZ and audio state are reset only when this tile is the selected one, because
     * those flags belong to the selected tile alone.
     */
    private void closeSingleVideoByOnline(MonitorInfo monitorInfo) {
        if (monitorInfo == null || TextUtils.isEmpty(monitorInfo.getDid())) {
            return;
        }

        if (channelCurSelected == monitorInfo.getPosition()) {
            if (isRecording) {
                if (monitorInfo.isRecording()) {
                    DevicesManage.getInstance().stopRecord(monitorInfo.getDid());
                }
                monitorInfo.setRecording(false);
                changeRecordStatus(false);
                isRecording = false;

                monitorView.setViewVisibility(18000, View.GONE, monitorInfo.getPosition());
            }

            if (controlBarView != 20) {
                controlBarView = 20;
                resetControlBarStatus();
            }

            if (isSupportPTZ) {
                monitorInfo.monitor.isPTZCap = false;
                isSupportPTZ = false;
            }
        }

        String did = monitorInfo.getDid();
        int channel = monitorInfo.getChannel();
        String strChannel = Integer.toString(channel);

        // The listener is removed before the video stream is closed.
        DevicesManage.getInstance().unregAVListener(did, channel, monitorInfo.monitor);

        if ((isSupportAudio) && (channelCurSelected == monitorInfo.getPosition())) {
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, strChannel);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        DevicesManage.getInstance().closeVideoStream(did, strChannel);

        // The flag is set just before the test, so message 180 is always posted for this position.
        // checkCurrentItemStatus now reports the tile as not operable.
        monitorInfo.isOffLine = true;
        if (monitorInfo.isOffLine) {
            message = Message.obtain();
            message.what = 180;
            message.arg1 = monitorInfo.getPosition();
            message.obj = "";
            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
        }

        // Dropping m_yuvDatas means a later closeAllVideo takes no snapshot of this tile. The 1x1
        // bitmap blanks the frame still on screen.
        monitorInfo.monitor.NotDataTime = 0;
        monitorInfo.monitor.m_yuvDatas = null;
        monitorInfo.monitor.updateMoreVFrame(did, channel, initBitmap);
        monitorView.setViewVisibility(16000, View.GONE, monitorInfo.getPosition());
        monitorView.setViewVisibility(19000, View.VISIBLE, monitorInfo.getPosition());

        // The refresh text on the tile follows isOutStream.
        if (monitorInfo.isOutStream) {
            monitorView.setRefreshTv(21000, monitorInfo.getPosition(),  true);
        } else {
            monitorView.setRefreshTv(21000, monitorInfo.getPosition(),  false);
        }
    }
    /**
     * Runs only once the landscape button exists. The fragment is updated under the same check.
     */
    private void changeAudioStatus(boolean isPlay) {
        if (mImgSoundLand != null) {
            liveChooseFragment.changeAudioStatus(isPlay);
            mImgSoundLand.setSelected(isPlay);
        }
    }
    private void changeRecordStatus(boolean isRecord) {
        if (mImgRecordLand != null) {
            if (isRecord) {
                liveChooseFragment.startVideoImage();
                mImgRecordLand.setImageResource(R.drawable.m_fg_video_recode);
                // The recording drawable must be an animation list, or this cast fails.
                animation = (AnimationDrawable) mImgRecordLand.getDrawable();
                animation.start();
            } else {
                liveChooseFragment.stopVideoImage();
                if (animation != null && animation.isRunning()) {
                    animation.stop();
                }
                mImgRecordLand.setImageResource(R.drawable.live_recording);
            }
        }
    }
    private void changePtzStatus(boolean isShow) {
        if (mImgPtzLand != null) {
            liveChooseFragment.changePtzStatus(isShow);
            mImgPtzLand.setSelected(isShow);
            showPtz(isShow);
        }
    }
    /**
     * The four direction arrows are always hidden. With the landscape control bar visible the
     * rocker is shown; otherwise the ll_ptz_nvr row is shown.
     */
    private void showPtz(boolean isShow) {
        mImgPtzEast.setVisibility(View.GONE);
        mImgPtzWest.setVisibility(View.GONE);
        mImgPtzSouth.setVisibility(View.GONE);
        mImgPtzNorth.setVisibility(View.GONE);

        if (isShow) {
            if (mLandControlBar.getVisibility() == View.VISIBLE) {
                rockerView.setVisibility(View.VISIBLE);
                ll_ptz_nvr.setVisibility(View.GONE);
            } else {
                rockerView.setVisibility(View.GONE);
                ll_ptz_nvr.setVisibility(View.VISIBLE);
            }
        } else {
            rockerView.setVisibility(View.GONE);
            ll_ptz_nvr.setVisibility(View.GONE);
        }
    }
    private void changeQualityStatus(boolean isShow) {
        if (mImgQualityLand != null) {
            liveChooseFragment.changeQualityStatus(isShow);
            mImgQualityLand.setSelected(isShow);
        }
    }
    private void changePlaybackAudioStatus(boolean isPlay) {
        if (mImgPlayBackSoundLand != null) {
            playBackChooseFragment.changeAudioStatus(isPlay);
            mImgPlayBackSoundLand.setSelected(isPlay);
        }
    }
    private void changePlaybackQualityStatus(boolean isShow) {
        playBackChooseFragment.changeQualityStatus(isShow);
    }
    /**
     * Only the first call for a position shows the connecting state and queues message 160 after
     * 15000 ms (15 s). Later calls for the same position only ask for the device status again.
     */
    private void autoConnect(MonitorInfo info) {
        int pos = info.getPosition();
        if (!offLineDidPositions.contains(pos)) {
            offLineDidPositions.add(pos);

            monitorView.setViewVisibility(19000, View.GONE, pos);
            monitorView.setViewVisibility(16000, View.VISIBLE, pos);

            Message message = Message.obtain();
            message.what = 160;
            message.arg1 = pos;
            handler.sendMessageDelayed(message, 1000 * 15);
        }
        DeviceUtils.checkDeviceStatus(info.getDid());
    }
    /**
     * Tears down every playing tile and goes back to an empty four-tile grid. The order matters:
     * recording, PTZ and audio are stopped first. Then the selected tile's last frame is saved.
     * Only after that are the streams closed and the tiles cleared, because clearing removes the
     * frame data the snapshot needs.
     */
    private void closeAllVideo(boolean isInitDevs, boolean isInitPlay) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }
        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);

            changeRecordStatus(false);
            isRecording = false;

            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        }

        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        // The last frame is saved only if the selected tile is playing, online and still holds YUV
        // data.
        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(this, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                        curSelectedMonitor.getNickName());
            }
        }

        for (MonitorInfo dev : playDevices) {
            String did = dev.getDid();
            int channel = dev.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, dev.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            dev.monitor.updateMoreVFrame(did, channel, initBitmap);
            dev.clear();
        }
        if (!LiveOrBackActivity.isScreenOriatationPortrait(LiveOrBackActivity.this)) {
            landscapeScreen();
        }
        // Rebuilds four empty MonitorInfo entries on a new MonitorView. channelTotal / 4 gives 4 /
        // 4 = 1 page, starting at page 0.
        if (isInitDevs) {
            channelCurSelected = 0;
            channelTotal = 4;
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(LiveOrBackActivity.this);
            codeRateUpdateTime = 10.0f;
            for (int index = 0; index < channelTotal; index++) {
                devices.add(new MonitorInfo("", 0, "", index));
            }
            if (isInitPlay) {
                openNoDataPlay();
            }
            curSelectedMonitor = devices.get(channelCurSelected);

            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
        }

        // These lists are emptied on every call, whether or not the devices were rebuilt.
        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * 判断指定位置的设备是否处于可操作状态
     *
     * @param pos
     */
    private final boolean checkCurrentItemStatus(int pos) {
        MonitorInfo dev = devices.get(pos);
        if ((dev == null) || !dev.isPlaying() || dev.isOffLine) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the first file in the folder whose name contains did, then saves the new frame. The
     * DID is sent in a broadcast only when saving succeeds.
     */
    private static final void screenShotsByDevice(Context context, String did, int pos, Bitmap bitmap, String nickName) {
        // Save bitmap to local
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        File file = new File(MediaManager.getRootPath(context) + "/rasa/screenshotByDevice/");
        String[] childFile = file.list();
        if (childFile != null && childFile.length > 0) {
            for (String f :childFile) {
                if (f.contains(did)) {
                    deleteImageByPath(MediaManager.getRootPath(context) + "/rasa/screenshotByDevice/" + f);
                    break;
                }
            }
        }
        if (MediaManager.saveScreenShotByDevice(context, did, pos, bitmap, nickName)) {
            Intent intent = new Intent();
            intent.putExtra("DID", did);
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }
    }

    public static final void deleteImageByPath(String path){
        File f1 = new File(path);
        f1.delete();
    }
    /**
     * Runs only when the first device has no monitor yet. The list from createFourMonitor must
     * hold at least channelTotal entries.
     */
    private void openNoDataPlay() {
        if (!devices.isEmpty() && (devices.get(0).monitor == null)) {
            List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
            for (int index = 0; index < channelTotal; index++) {
                devices.get(index).monitor = monitors.get(index);
            }
            touchOperateListener(monitors);
        }
    }
    /**
     * Like closeAllVideo, but switches to the given layout. For NINE the grid is rebuilt with 9
     * tiles and for HEX with 16. For ONE or FOUR, channelTotal keeps its previous value.
     */
    private void closeAllVideoByInitMode(boolean isInitDevs, LiveOrBackActivity.ChannelType channelType, boolean isInitPlay) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // modeChange runs while this.channelType still holds the old layout. The field is updated
        // only afterwards. isInitMode records the layout that was asked for.
        if (this.channelType != channelType) {
            modeChange(channelType);
            this.channelType = channelType;
            isInitMode = channelType;
        }
        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);

            changeRecordStatus(false);
            isRecording = false;

            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        }

        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(this, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                        curSelectedMonitor.getNickName());
            }
        }

        for (MonitorInfo dev : playDevices) {
            String did = dev.getDid();
            int channel = dev.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, dev.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            dev.monitor.updateMoreVFrame(did, channel, initBitmap);
            dev.clear();
        }
        if (isInitDevs) {
            channelCurSelected = 0;
            codeRateUpdateTime = 10.0f;
            if (channelType == LiveOrBackActivity.ChannelType.NINE) {
                channelTotal = 9;
            } else if (channelType == LiveOrBackActivity.ChannelType.HEX){
                channelTotal = 16;
            }
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(LiveOrBackActivity.this);
            for (int index = 0; index < channelTotal; index++) {
                devices.add(new MonitorInfo("", 0, "", index));
            }
            if (isInitPlay) {
                openNoDataPlayByInitMode(channelType);
            }
            curSelectedMonitor = devices.get(channelCurSelected);

            // With a single page, 0 / 9 = 0 and 9 / 9 = 1, so the indicator always shows page 0 of
            // 1 here.
            indicatorsView.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
            indicatorsViewLand.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
        }

        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * Only NINE and HEX build a grid here. For other types monitors stays null. Runs only on a
     * freshly rebuilt device list whose first entry has no monitor yet.
     */
    private void openNoDataPlayByInitMode(LiveOrBackActivity.ChannelType channelType) {
        if (!devices.isEmpty() && (devices.get(0).monitor == null)) {
            List<Monitor> monitors = null;
            if (channelType == LiveOrBackActivity.ChannelType.NINE) {
                monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
            }
            else if (channelType == LiveOrBackActivity.ChannelType.HEX) {
                monitors = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
            }
            for (int index = 0; index < channelTotal; index++) {
                devices.get(index).monitor = monitors.get(index);
            }
            touchOperateListener(monitors);
        }
    }
    /**
     * On success, the captured frame is shown over its tile for 3000 ms, and the capture button is
     * disabled until then. The overlay is one tile in size. For example, with content 1080 px
     * wide, NINE gives 1080 / 3 = 360 px, and the click icon gets 1080 / 5 = 216 px.
     */
    private void screenShots(Context context, String did, int pos, Bitmap bitmap, String nickName) {
        // Save bitmap to local
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        if (MediaManager.saveScreenShot(context, did, pos, bitmap, nickName)) {
            iv_capture_click.setVisibility(View.VISIBLE);
            final ImageView iv = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams = null;
            // When mLastPosition is 1, the overlay fills the whole content area, whatever the
            // layout.
            if (mLastPosition == 1) {
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                );
            } else {
                if (channelType == ChannelType.FOUR) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            rlMonitorContent.getMeasuredWidth() / 2, rlMonitorContent.getMeasuredHeight() / 2
                    );
                } else if (channelType == ChannelType.NINE) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            rlMonitorContent.getMeasuredWidth() / 3, rlMonitorContent.getMeasuredHeight() / 3
                    );
                } else if (channelType == ChannelType.HEX) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            rlMonitorContent.getMeasuredWidth() / 4, rlMonitorContent.getMeasuredHeight() / 4
                    );
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    );
                }
            }
            iv.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                    rlMonitorContent.getMeasuredWidth() / 5, rlMonitorContent.getMeasuredHeight() / 5
            );
            iv_capture_click.setLayoutParams(llp);
            iv.setImageBitmap(bitmap);
            iv.setPadding(m_padding, m_padding, m_padding, m_padding);
            rlMonitorContent.addView(iv);
            setAnim(iv);
            if (liveChooseFragment != null && liveChooseFragment.mllCapture != null) {
                liveChooseFragment.mllCapture.setEnabled(false);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_capture_click.setVisibility(View.GONE);
                    rlMonitorContent.removeView(iv);
                    if (liveChooseFragment != null && liveChooseFragment.mllCapture != null) {
                        liveChooseFragment.mllCapture.setEnabled(true);
                    }
                }
            }, 3000);
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(context, context.getText(R.string.tips_snapshot_failed).toString());
        }
    }
}
