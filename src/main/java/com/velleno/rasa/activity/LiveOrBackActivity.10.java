package com.velleno.rasa.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.xmlconfig.DEV_CAP;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.ZFTimeLine;
import java.util.ArrayList;

public class LiveOrBackActivity extends FragmentActivity implements
        IAVListener, View.OnClickListener {
    private ArrayList<String>                      list                = new ArrayList<String>();
    private int                                    channelCurSelected  = 0;
    //播放视频的状态
    private int                                    mediaCurState;
    private boolean                                isPlayAudio         = false;// 音频标识
    private int                                    channelSupportAudio = 0;//支持音频的通道

    //回放
    private RelativeLayout                         mPlaybackBar;

    //------------------竖屏 控制栏-------------------
    //画质设置控制栏(竖屏)
    private LinearLayout                           qualityLLayout;
    //模式设置控制栏(竖屏)
    private LinearLayout                           modeLLayout;
    private LinearLayout                           shakeHeadLayout;
    //画质控制栏(竖屏)
    private LinearLayout playbackQualityLLayout;
    //云台控制(竖屏)
    private LinearLayout                           ptzLayout;
    private boolean                                isSupportPTZ        = false;
    //图像参数设置控制栏(竖屏)
    private LinearLayout                           ircutlayout;
    //录制状态控制(竖屏)
    private boolean                                isRecording         = false;
    //------------------横屏 控制栏-------------------
    //画质设置控制栏(横屏)
    private LinearLayout                           qualityLLayoutLand;
    //模式设置控制栏(横屏)
    private LinearLayout                           modeLLayoutLand;
    private LinearLayout                           ircutLayoutLand;
    private LinearLayout                           ptzLayoutLand;
    private boolean                                fullScreen          = false;

    private int                                    controlBarView      = 20;    // main:20  quality:10  ptz:50
    /**
     * controlBarView holds one of these values, or LAYOUT_PLAYBACK + 1 (31) for the playback
     * quality bar. resetControlBarStatus switches on it.
     */
    private static final int LAYOUT_MAIN      = 20;
    private static final int LAYOUT_IRCUT     = 40;
    private static final int LAYOUT_QUALITY   = 10;
    private static final int LAYOUT_PTZ       = 50;
    private static final int LAYOUT_PLAYBACK = 30;
    private ZFTimeLine                             mRuleView;

    private String ppcsStartTime;
    private String ppcsEndTime;
    private String streamPlaybackTime;

    private MonitorView monitorView;
    private MonitorInfo                            curSelectedMonitor;
    private Monitor                                mSingleMonitor;

    private int iPlayBackChannel;


    private enum ChannelType {
        ONE, FOUR, NINE, HEX,
    }

    private ChannelType channelType;


    private boolean isOpenSound=false;
    private int                                mLastPosition;
    private LinearLayout                           layout_land_ptz_zoom;
    private LinearLayout                           layout_land_ptz_focus;
    private LinearLayout                           layoutPtzZoomBar;
    private LinearLayout                           layoutPtzFocusBar;
    public DeviceInfo curDeviceInfo;
    private DEV_CAP cap;


    //播放动画
    private void setAnim(ImageView img) {
        // Builds the shrink-and-move animation for the selected tile. AnimationSet(true) makes
        // scale and translation share one interpolator.
        AnimationSet set = new AnimationSet(true);
        // mLastPosition == 1 takes precedence over channelType and gives a plain 0.2 shrink with
        // no translation.
        if (mLastPosition == 1) {
            // Every scale pivots on the view's bottom-left corner (x 0, y 1 of its own size), so
            // the image shrinks toward that corner.
            Animation scale = new ScaleAnimation(1f, 0.2f, 1f, 0.2f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            set.addAnimation(scale);
        } else {
            if (channelType == ChannelType.FOUR) {
                Animation scale = new ScaleAnimation(1f, 0.4f, 1f, 0.4f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                set.addAnimation(scale);

                // Offsets are multiples of the view's own size. Channel n starts at (n % 2, n / 2)
                // and ends at (0, 1); channel 3 starts at (1, 1). The end Y is the grid width
                // minus one: 1 here, 2 for NINE, 3 for HEX. Channel 0 and any channel without a
                // case take the last else, which starts at (0, 0).
                if (channelCurSelected == 1) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 2) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 3) {
                    // An end offset of 0 is zero whatever its type, so RELATIVE_TO_PARENT here
                    // moves the same as RELATIVE_TO_SELF.
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
                    set.addAnimation(trans);
                } else {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                    set.addAnimation(trans);
                }

            } else if (channelType == ChannelType.NINE) {
                Animation scale = new ScaleAnimation(1f, 0.6f, 1f, 0.6f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                set.addAnimation(scale);

                // Channel n starts at (n % 3, n / 3) and ends at (0, 2).
                if (channelCurSelected == 1) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 2) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 3) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 4) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 5) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 6) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 7) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 8) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                } else {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
                    set.addAnimation(trans);
                }
            } else if (channelType == ChannelType.HEX) {
                Animation scale = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                set.addAnimation(scale);
                // Channels 1 to 11 start at (n % 4, n / 4). Channels 12 to 15 use the literal
                // offsets written below. All of them end at (0, 3).
                if (channelCurSelected == 1) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 2) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 3) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 4) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 5) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 6) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 7) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 8) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 9) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 10) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 11) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 12) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 13) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 14) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else if (channelCurSelected == 15) {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                } else {
                    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 3f);
                    set.addAnimation(trans);
                }

            } else {
                // Reached for ONE and for a null channelType. It gives the same shrink as the
                // mLastPosition == 1 case.
                Animation scale = new ScaleAnimation(1f, 0.2f, 1f, 0.2f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                set.addAnimation(scale);
            }
        }
        // Runs for one second. Fill-after keeps the shrunken, shifted frame after the animation
        // ends. setAnimation only schedules the set; it plays when the view is next drawn.
        set.setDuration(1000);
        set.setFillAfter(true);
        img.setAnimation(set);
    }
    //截图
    public static final void screenShotsByVideo(final Context context, final String did, final int channel, final Bitmap bitmap, final String pictureName) {
        // Passes an empty path to MediaManager. A failed save and unmounted storage both end in a
        // toast; nothing is returned to the caller.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = "";

            if (!MediaManager.saveScreenShotByVideo(context, did, channel, bitmap, pictureName,path)) {
                ToastUtil.showToast(context,
                        context.getText(R.string.tips_snapshot_failed).toString());
            }
        } else {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
        }
    }
    /**
     * Same as screenShotsByVideo, but the caller's path is passed through to MediaManager.
     */
    public static final void screenShotsByVideo2(final Context context, final String did, final int channel, final Bitmap bitmap, final String pictureName,String path) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (!MediaManager.saveScreenShotByVideo(context, did, channel, bitmap, pictureName,path)) {
                ToastUtil.showToast(context,
                        context.getText(R.string.tips_snapshot_failed).toString());
            }
        } else {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
        }
    }
    /**
     * Toggles live audio for the selected monitor's did. channelSupportAudio is set only when
     * audio is turned on, and it keeps that value after audio is turned off.
     */
    private void resetSupportAudio() {
        if (isPlayAudio) {
            isPlayAudio = false;
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());

            changeAudioStatus(false);
        } else {
            isPlayAudio = true;
            channelSupportAudio = channelCurSelected;
            DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());

            changeAudioStatus(true);
        }
    }
    /**
     * Toggles recording for the selected monitor. While isRecording is true, resetPTZControl and
     * queryVideoQuality refuse to run.
     */
    private void singleRecording() {
        // Returns before any state changes, so isRecording and the 18000 indicator keep their
        // values.
        if (curSelectedMonitor.getDeviceInfo() == null) {
            return;
        }

        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            curSelectedMonitor.setRecording(false);

            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        } else {
            changeRecordStatus(true);
            isRecording = true;
            monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
            curSelectedMonitor.setRecording(true);
            String path = MediaManager.recordPrepareProtocol(this, curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(),curSelectedMonitor.getNickName());
            // Because && binds tighter than ||, this reads: not shared, or on a Wi-Fi whose name
            // contains "ZWAP", or attr3 is set, not "null" and parses to 0 or more. The parse is
            // reached only when the device is shared and the Wi-Fi name lacks "ZWAP".
            boolean convertMp4 = !curDeviceInfo.isDeviceShared || NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP")||
                    !TextUtils.isEmpty(curDeviceInfo.getAttr3()) &&!"null".equals(curDeviceInfo.getAttr3()) &&
                            Integer.parseInt(curDeviceInfo.getAttr3()) >= 0;
            // This overrides the result above. When attr3 parses above 0 and the Wi-Fi name lacks
            // "ZWAP", conversion stays on only if list contains "5". Example: attr3 "0" keeps
            // conversion on; attr3 "2" with no "5" in list turns it off. parseInt runs whenever
            // attr3 is set, not "null" and off "ZWAP", so attr3 must then be an integer string or
            // NumberFormatException is thrown.
            if(!TextUtils.isEmpty(curDeviceInfo.getAttr3()) &&
                    !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP") &&
                    !"null".equals(curDeviceInfo.getAttr3()) &&
                    Integer.parseInt(curDeviceInfo.getAttr3()) > 0){
                if(!list.contains("5")){
                    convertMp4 = false;
                }
            }
            // onSuccess hands the converted MP4 to the system under "Movies/rasa/videos". Failure
            // and progress callbacks do nothing.
            DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), path, convertMp4, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String s) {
                    MediaManager.shareMp4ToSystem(LiveOrBackActivity.this, s, "Movies/rasa/videos");
                }

                @Override
                public void onFail() {

                }

                @Override
                public void onProgress(int i) {

                }
            });
            // Sent only after startRecord, so the I-frame is requested while recording is already
            // running. A did starting with "p6s---" takes the zero-based channel through
            // P2PNewDevProtocol. Every other did gets a text command with the channel plus one, so
            // channel 0 goes out as "PUT /System/1/RemoteForceIFrame".
            if(curSelectedMonitor.getDid().startsWith("p6s---")){
                P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel());
            }
            else{
                String cmd = String.format("PUT /System/%d/RemoteForceIFrame", curSelectedMonitor.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
            }


            // Snapshot of the last decoded YUV frame. It is skipped when convertBitmap returns
            // null.
            Bitmap bmp = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
            if (bmp != null) {
               // The snapshot takes the recording file's name: ".../rec_01.mp4" gives
               // "rec_01.mp4". It is filed under channelCurSelected.
               String filename = path.substring(path.lastIndexOf("/")+1);
               screenShotsByVideo(this,curSelectedMonitor.getDid(),channelCurSelected,bmp,filename);
            }
        }
    }
    /**
     * Toggles PTZ and is refused with a toast while recording. Turning on sets controlBarView
     * before the single-channel switch. Both branches end in resetControlBarStatus, so the bars
     * match the new controlBarView.
     */
    private void resetPTZControl() {

        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }

        if (!isSupportPTZ) {
            controlBarView = LAYOUT_PTZ;
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.isPTZCap = true;

            isSupportPTZ = true;
            if (isScreenOriatationPortrait(this)) {
                ptzControl(4);
            } else {
                ptzControlLand(4);
            }

        } else {
            controlBarView = LAYOUT_MAIN;
            curSelectedMonitor.monitor.isPTZCap = false;

            isSupportPTZ = false;
            if (isScreenOriatationPortrait(this)) {
                closeOperateFocus();
            } else {
                closeOperateFocusLand();
            }
        }
        resetControlBarStatus();
    }
    /**
     * Toggles the quality bar and is blocked while recording. Opening first turns PTZ off with the
     * same steps as resetPTZControl, because both share controlBarView. It then asks the device
     * for the monitor's quality, sending the channel as a decimal string. Closing sends nothing
     * and returns to LAYOUT_MAIN.
     */
    private void queryVideoQuality(MonitorInfo monitor) {
        if (isRecording) {
            ToastUtil.showToast(this, getText(R.string.record_ing).toString());
            return;
        }


        if (controlBarView != LAYOUT_QUALITY) {

            controlBarView = LAYOUT_QUALITY;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenOriatationPortrait(this)) {
                    closeOperateFocus();
                } else {
                    closeOperateFocusLand();
                }
            }
            String did = monitor.getDid();
            int channel = monitor.getChannel();
            DevicesManage.getInstance().getDeviceImageQuality(did, Integer.toString(channel));
        } else {
            controlBarView = LAYOUT_MAIN;
        }
        resetControlBarStatus();
    }
    /**
     * Shows the bar for controlBarView and hides the others. Landscape bars change only when
     * fullScreen is true; otherwise they keep their state. A value with no case, such as 0,
     * changes nothing.
     */
    private void resetControlBarStatus() {
        switch (controlBarView) {
            case LAYOUT_MAIN:
                qualityLLayout.setVisibility(View.GONE);
                // The mode bars are shown here only for more than one channel, and this case never
                // hides them.
                if(curDeviceInfo.getChannelSize()>1){
                    modeLLayout.setVisibility(View.VISIBLE);
                }
                mPlaybackBar.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    if(curDeviceInfo.getChannelSize()>1){
                        modeLLayoutLand.setVisibility(View.VISIBLE);
                    }else {
                        // shakeHeadLayout is shown only in full screen for a single-channel device
                        // with isShakingHead.
                        if(curDeviceInfo.isShakingHead){
                            shakeHeadLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(false);
                changePlaybackQualityStatus(false);
                playbackQualityLLayout.setVisibility(View.GONE);
                break;
            case LAYOUT_QUALITY:
                qualityLLayout.setVisibility(View.VISIBLE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.VISIBLE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.GONE);
                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(true);
                changePlaybackQualityStatus(false);
                break;
            case LAYOUT_IRCUT:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.VISIBLE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.VISIBLE);
                    ptzLayoutLand.setVisibility(View.GONE);
                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(false);
                changePlaybackQualityStatus(false);
                break;
            case LAYOUT_PTZ:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.VISIBLE);
                // With cap null this is skipped, and the zoom and focus rows keep their previous
                // visibility. An isShakingHead of "true" in any letter case keeps the PTZ bar but
                // hides its zoom and focus rows.
                if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
                    ptzLayout.setVisibility(View.VISIBLE);
                    layoutPtzZoomBar.setVisibility(View.GONE);
                    layoutPtzFocusBar.setVisibility(View.GONE);
                }
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.VISIBLE);
                    if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
                        ptzLayout.setVisibility(View.VISIBLE);
                        layout_land_ptz_zoom.setVisibility(View.GONE);
                        layout_land_ptz_focus.setVisibility(View.GONE);
                    }
                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(true);
                changeQualityStatus(false);
                changePlaybackQualityStatus(false);
                break;
            case LAYOUT_PLAYBACK:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.VISIBLE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.GONE);

                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(false);
                changePlaybackQualityStatus(false);
                playbackQualityLLayout.setVisibility(View.GONE);
                mRuleView.setVisibility(View.VISIBLE);
                break;
            // Same as LAYOUT_PLAYBACK, except the playback quality bar is shown and the time line
            // mRuleView is hidden.
            case LAYOUT_PLAYBACK + 1:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                mPlaybackBar.setVisibility(View.VISIBLE);
                ircutlayout.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.GONE);
                if (fullScreen) {
                    qualityLLayoutLand.setVisibility(View.GONE);
                    modeLLayoutLand.setVisibility(View.GONE);
                    ircutLayoutLand.setVisibility(View.GONE);
                    ptzLayoutLand.setVisibility(View.GONE);

                    shakeHeadLayout.setVisibility(View.GONE);
                }
                changePtzStatus(false);
                changeQualityStatus(false);
                changePlaybackQualityStatus(true);
                playbackQualityLLayout.setVisibility(View.VISIBLE);
                mRuleView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Stores the quality on the monitor and shows its 16000 view before sending. The device
     * receives the quality as a decimal string: 2 becomes "2".
     */
    private void setImageQuality(int quality) {
        String devQuality = Integer.toString(quality);
        curSelectedMonitor.setQuality(quality);
        monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
        DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), devQuality);
    }
    /**
     * Restarts playback from streamPlaybackTime. The current stream is closed first, both
     * m_isPlaybackPauseByUser flags are cleared, and playback audio is closed if it was on, all
     * before the new start.
     */
    private void setPlaybackQuality() {
        DevicesManage.getInstance().playbackClose(mSingleMonitor.getDID(),
                iPlayBackChannel);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
        if (isOpenSound){
            DevicesManage.getInstance().playAudioClose(mSingleMonitor.getDID(),String.valueOf(iPlayBackChannel),true);
            isOpenSound = false;
            changePlaybackAudioStatus(isOpenSound);
        }
        // Cleared before the restart, so no frame from the closed stream stays in mSingleMonitor.
        mSingleMonitor.m_yuvDatas = null;
        // Dashes are stripped: "20-30-40" becomes "203040". streamPlaybackTime must be non-null
        // here. ppcsEndTime is reused unchanged.
        ppcsStartTime = streamPlaybackTime.replace("-", "");
        // NVR devices request the "main" stream; other device types pass an empty string.
        if ("NVR".equals(curDeviceInfo.getDtype())) {
            DevicesManage.getInstance().playbackStart(mSingleMonitor.getDID(),
                    iPlayBackChannel, curDeviceInfo.getChannelSize(),
                    "all", ppcsStartTime, ppcsEndTime, "main");
        } else {
            DevicesManage.getInstance().playbackStart(mSingleMonitor.getDID(),
                    iPlayBackChannel, curDeviceInfo.getChannelSize(),
                    "all", ppcsStartTime, ppcsEndTime, "");
        }

        // Set only after playbackStart has been issued.
        mediaCurState =1;
    }
}
