package com.velleno.rasa.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.DeviceUtils;
import com.velleno.rasa.utils.MediaManager;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.PageIndicatorsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Preview screen holding several device video windows; the layout follows ChannelType. It also
 * acts as its own AV and click listener.
 */
public class FourWayPreviewActivity extends BaseActivity implements IAVListener, View.OnClickListener {

    /**
     * One shared 1x1 RGB_565 bitmap, pushed into each window when its stream closes to blank it.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    private MonitorInfo curSelectedMonitor;
    private int channelCurSelected = 0;// 被选中的设备位置
    private int channelTotal = 4;// 默认打开四路
    private boolean isRecording = false;// 是否录像
    private boolean isSupportAudio = false;
    private boolean isPlayAudio = false;
    private int channelSupportAudio = 0;// 支持对讲功能的设备位置
    private boolean isSupportPTZ = false;
    private MonitorView monitorView;

    private ArrayList<Integer> offLineDidPositions = new ArrayList<Integer>();

    // 自定义标志
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private Handler handler;
    private Timer mTimer;
    private ChannelType channelType;// 多通道切换标识
    private ChannelType isInitMode;// ONE--单通道，Four--四通道，Nine--九通道，Hex--十六通道
    private LinearLayout modeLLayout;

    private int controlBarView = 20;// 控制的状态
    private ArrayList<MonitorInfo> devices = new ArrayList<>();// 设备
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();// 选中的设备
    private ArrayList<MonitorInfo> playDevices;
    private LinearLayout monitorContent;
    private LinearLayout mllSpeakAnim;
    private ImageView mImgSpeakAnim;
    private AnimationDrawable animation;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private Message message;

    private void autoConnect(final MonitorInfo info) {
        int position = info.getPosition();
        // Each position is handled only once: a position already in offLineDidPositions gets no
        // second view change and no second timer. Positions are never removed here.
        if (!offLineDidPositions.contains(position)) {
            offLineDidPositions.add(position);
            monitorView.setViewVisibility(19000, View.GONE,
                    position);
            monitorView.setViewVisibility(16000, View.VISIBLE,
                    position);
            Message message = Message.obtain();
            message.what = 160;
            message.arg1 = position;
            // Delay is 15 * 1000 = 15000 ms.
            handler.sendMessageDelayed(message, 15 * 1000);
        }
        // Runs on every call, including repeat calls for a position already listed.
        DeviceUtils.checkDeviceStatus(info.getDid());
    }

    private void closeAllVideo(boolean isClearDevices, boolean isOpenNoDataPlay) {
        // A cancelled java.util.Timer cannot schedule again, so the field is dropped and a new
        // Timer is needed later.
        if (mTimer != null) {// 取消定时器
            mTimer.cancel();
            mTimer = null;
        }

        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        // 关闭录像
        if (isRecording) {
            // stopRecord is sent only if the selected monitor itself records; flags and the record
            // view are reset either way.
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE,
                    curSelectedMonitor.getPosition());
        }

        // 关闭云台
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }

        // 关闭音频
        if (isSupportAudio) {
            // 关闭对讲功能,需要关闭监听
            isSupportAudio = false;
            // The audio stream is closed before the decoder, and isPlayAudio is reset with it.
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        // 屏幕截图
        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(
                        this,
                        curSelectedMonitor.getDid(),
                        channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                curSelectedMonitor.monitor.m_width,
                                curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
            }
        }
        // 关闭视频流
        for (MonitorInfo info : playDevices) {
            final String did = info.getDid();
            final int channel = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            info.monitor.updateMoreVFrame(did, channel, initBitmap);
            info.clear();
        }

        if (!isScreenOriatationPortrait(FourWayPreviewActivity.this)) landscapeScreen();

        if (isClearDevices) {
            channelCurSelected = 0;// 切换采用四路显示，初始化选中通道
            channelTotal = 4;// 切换采用四路显示，初始化总路数
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(FourWayPreviewActivity.this);
            // Placeholders carry an empty DID and their index as position, so position i matches
            // list index i.
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", 0, "", i));
            }

            // openNoDataPlay attaches monitors only when devices.get(0).monitor is null, which
            // holds for the fresh placeholders just built.
            if (isOpenNoDataPlay) {
                openNoDataPlay();
            }
            // Reassigned after the rebuild so it points into the new list, not at a cleared entry.
            curSelectedMonitor = devices.get(channelCurSelected);
            // After a reset this is 4 / 4 = 1 page, at index 0.
            indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
        }

        // Cleared only after the loop above has used playDevices to close every stream; clearing
        // them first would skip that work.
        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside devices; a null entry, a stopped
     * stream or an offline device give false.
     */
    private final boolean checkCurrentItemStatus(int position) {
        MonitorInfo minfo = devices.get(position);
        return minfo != null && minfo.isPlaying() && !minfo.isOffLine;
    }

    private static final void screenShotsByDevice(Context context, String did, int channel,
            Bitmap bm, String nickName) {
        // Without mounted external storage nothing is saved; the user only gets a toast.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }

        // 先删除再添加
        String baseDir = MediaManager.getRootPath(context) + "/rasa/screenshotByDevice/";
        // File.list() returns null when the folder is missing or unreadable, and the loop is then
        // skipped.
        String[] names = new File(baseDir).list();
        if (names != null) {
            for (String name : names) {
                // Substring match on the DID; only the first matching file is deleted.
                if (name.contains(did)) {
                    deleteImageByPath(baseDir + name);
                    break;
                }
            }
        }

        // The broadcast, carrying the DID, is sent only when the save succeeds.
        if (MediaManager.saveScreenShotByDevice(context, did, channel, bm, nickName)) {
            Intent intent = new Intent();
            intent.putExtra("DID", did);
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);
        }
    }

    public static final void deleteImageByPath(String path) {
        File img = new File(path);
        img.delete();
    }

    private void openNoDataPlay() {
        // Skips when monitors are already attached, so repeat calls do not rebuild the windows.
        // Expects at least channelTotal monitors back.
        if (!devices.isEmpty() && devices.get(0).monitor == null) {
            List<Monitor> monitorList = monitorView.createFourMonitor(monitorContent, devices,
                    channelCurSelected, channelTotal);
            for (int i = 0; i < channelTotal; i++) {
                this.devices.get(i).monitor = monitorList.get(i);
            }
            touchOperateListener(monitorList);
        }
    }

    /**
     * 根据不同模式关闭视频
     * 
     * @param isClearData
     *            是否清空视频和相关设备的数据
     * @param isOpenNoDataPlay
     *            是否重新分割视频并展现
     */
    private void closeAllVideoByInitMode(boolean isClearData, ChannelType channelType,
            boolean isOpenNoDataPlay) {
        if (mTimer != null) {// 取消定时器
            mTimer.cancel();
            mTimer = null;
        }

        // Unlike closeAllVideo, this also updates isInitMode.
        if (this.channelType != channelType) {
            modeChange(channelType);
            this.channelType = channelType;
            isInitMode = channelType;
        }

        // 关闭录像
        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE,
                    curSelectedMonitor.getPosition());
        }

        // 关闭云台
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            changePtzStatus(false);
        }

        if (isSupportAudio) {
            // 关闭对讲功能,需要关闭监听
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isPlayAudio = false;
        }

        // 屏幕截图
        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(this, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                curSelectedMonitor.monitor.m_width,
                                curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
            }
        }
        // 关闭视频流
        for (MonitorInfo info : playDevices) {
            final String did = info.getDid();
            final int channel = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            info.monitor.updateMoreVFrame(did, channel, initBitmap);
            info.clear();
        }

        if (isClearData) {
            channelCurSelected = 0;
            // NINE sets 9 and HEX sets 16; any other type keeps the current channelTotal.
            if (channelType == ChannelType.NINE)
                channelTotal = 9;
            else if (channelType == ChannelType.HEX)
                channelTotal = 16;
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(FourWayPreviewActivity.this);
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", 0, "", i));
            }

            if (isOpenNoDataPlay) {
                openNoDataPlayByInitMode(channelType);
            }
            curSelectedMonitor = devices.get(channelCurSelected);
            // Both arguments reduce to fixed values: 0 / 9 = 0 and 9 / 9 = 1, so the indicator
            // shows page 0 of 1.
            indicatorsView.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
            indicatorsViewLand.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
        }

        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    /**
     * 无数据流的View去填充实现
     */
    private void openNoDataPlayByInitMode(ChannelType channelType) {
        if (!devices.isEmpty() && devices.get(0).monitor == null) {
            List<Monitor> monitors = null;
            // Only NINE and HEX build a layout here.
            if (channelType == ChannelType.NINE) {
                monitors = monitorView.createNineMonitor(monitorContent, devices,
                        channelCurSelected, channelTotal);

            } else if (channelType == ChannelType.HEX) {
                monitors = monitorView.createHexMonitor(monitorContent, devices,
                        channelCurSelected, channelTotal);
            }
            for (int i = 0; i < channelTotal; i++) {
                this.devices.get(i).monitor = monitors.get(i);
            }
            touchOperateListener(monitors);
        }
    }

    private static final void screenShots(Context context, String did, int channel, Bitmap bm,
            String nickName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        if (MediaManager.saveScreenShot(context, did, channel, bm, nickName)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_failed).toString());
        }
    }

    public final static void screenShotsByVideo(Context context, String did, int channel, Bitmap bm,
            String nickName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        String fileName = "";
        if (!MediaManager.saveScreenShotByVideo(context, did, channel, bm, nickName, fileName)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * 重置单通道音频播放状态
     */
    private void resetSupportAudio() {
        // Toggle. Turning on records the selected channel in channelSupportAudio; turning off
        // calls only closeAudioDecode, not closeAudioStream.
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
     * 录像和视频切换
     */
    private void singleRecording() {
        if (curSelectedMonitor.getDeviceInfo() == null) {
            return;
        }

        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE,
                    curSelectedMonitor.getPosition());
        } else {
            // Flags and the record view switch before startRecord is called.
            changeRecordStatus(true);
            isRecording = true;
            monitorView.setViewVisibility(18000, View.VISIBLE,
                    curSelectedMonitor.getPosition());
            curSelectedMonitor.setRecording(true);
            // recordPath also names the thumbnail: the part after the last "/" is used, e.g.
            // ".../rec/a.mp4" gives "a.mp4". With no "/", lastIndexOf gives -1, so the whole path
            // is used.
            String recordPath = MediaManager.recordPrepareProtocol(this,
                    curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
            DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(),
                    curSelectedMonitor.getChannel(), recordPath, false, new OnMp4ConvertOver() {
                        @Override
                        public void onSuccess(String path) {
                            // On success the MP4 is registered with MediaStore by its file path.
                            File mp4File = new File(path);
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, mp4File.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        @Override
                        public void onProgress(int percent) {
                        }

                        @Override
                        public void onFail() {

                        }
                    });
            // DIDs with this prefix get the key frame request through P2PNewDevProtocol; all
            // others get the text command sent by cmd902.
            if (curSelectedMonitor.getDid().startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(),
                        curSelectedMonitor.getChannel());// 强制关键帧
            } else {
                // The path number is getChannel() + 1, so channel 0 gives "PUT
                // /System/1/RemoteForceIFrame".
                String url = String.format("PUT /System/%d/RemoteForceIFrame", curSelectedMonitor.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), url, "");
            }

            // 录像时候获取一张缩略图
            screenShotsByVideo(
                    this,
                    curSelectedMonitor.getDid(),
                    channelCurSelected,
                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                            curSelectedMonitor.monitor.m_width,
                            curSelectedMonitor.monitor.m_height), recordPath.substring(recordPath.lastIndexOf("/") + 1));// 截屏
        }
    }

    /**
     * PTZ方向操作
     */
    private void resetPTZControl() {
        // PTZ cannot be toggled while recording.
        if (isRecording) {
            ToastUtil.showToast(FourWayPreviewActivity.this,
                    getText(R.string.record_ing).toString());
            return;
        }

        if (!isSupportPTZ) {
            // 50 marks PTZ in controlBarView, 20 the default state.
            controlBarView = 50;
            if (channelType == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
                ptzControl(4);
            } else {
                ptzControlLand(4);
            }
        } else {
            controlBarView = 20;
            curSelectedMonitor.monitor.isPTZCap = false;
            isSupportPTZ = false;
            if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
                closeOperateFocus();
            } else {
                closeOperateFocusLand();
            }
        }
        resetControlBarStatus();
    }

    /**
     * 查询视频质量
     */
    private void queryVideoQuality(MonitorInfo minfo) {
        if (isRecording) {
            ToastUtil.showToast(FourWayPreviewActivity.this,
                    getText(R.string.record_ing).toString());
            return;
        }

        // Calling again while the bar is at 10 returns it to 20 without a query. Opening it turns
        // PTZ off first, since controlBarView holds one state at a time.
        if (controlBarView != 10) {
            controlBarView = 10;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
                    closeOperateFocus();
                } else {
                    closeOperateFocusLand();
                }
            }
            String did = minfo.getDid();
            int channel = minfo.getChannel();
            DevicesManage.getInstance().getDeviceImageQuality(did, Integer.toString(channel));
        } else {
            controlBarView = 20;
        }
        resetControlBarStatus();
    }

    private void resetControlBarStatus() {
        modeLLayout.setVisibility(View.VISIBLE);
        switch (controlBarView) {
        case 50:// PTZ
            break;
        case 10:// 视频质量
            break;
        default:
            break;
        }
    }

    /**
     * 选择视频质量
     * 
     * @param position
     */
    private void setImageQuality(int position) {
        // Quality goes out as its decimal string, e.g. 5 becomes "5"; the stored value is set
        // first.
        String quality = Integer.toString(position);
        curSelectedMonitor.setQuality(position);
        monitorView.setViewVisibility(16000, View.VISIBLE,
                curSelectedMonitor.getPosition());
        DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(),
                curSelectedMonitor.getChannel(), quality);
    }

    /**
     * 将第一个画质为6的窗口降为5
     */
    private void keepOnlyHigh() {
        for (MonitorInfo minfo : playDevices) {
            // Which window drops depends on the order of playDevices.
            if (minfo.getQuality() == 6) {
                setImageQuality(minfo, 5);
                break;
            }
        }
    }

    private void setImageQuality(MonitorInfo minfo, int position) {
        String quality = Integer.toString(position);
        minfo.setQuality(position);
        DevicesManage.getInstance().setDeviceImageQuality(minfo.getDid(),
                minfo.getChannel(), quality);
    }

    private void startSpeakImage(){
        mllSpeakAnim.setVisibility(View.VISIBLE);
        mImgSpeakAnim.setImageResource(R.drawable.m_fg_speak);
        // The cast holds only if m_fg_speak is an animation drawable.
        animation = (AnimationDrawable) mImgSpeakAnim.getDrawable();
        animation.start();
    }

    private void stopSpeakImage(){
        mllSpeakAnim.setVisibility(View.GONE);
        // animation stays null until startSpeakImage has run.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }
}
