package com.velleno.rasa.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.LiveChooseFragment;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.ChannelVO;
import com.velleno.rasa.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Live preview of chosen channels in a grid of 1, 4, 9 or 16 cells, paged over the device list.
 * The devices list is padded with placeholder entries to whole pages; totalDevices holds only the
 * real ones.
 */
public class FourWayPreviewActivity extends BaseActivity implements IAVListener, View.OnClickListener{
    // 1x1 placeholder frame shown when a channel goes offline
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    private StringBuilder nickName;
    private AnimationDrawable animation;

    //播放模式
    private enum ChannelType {ONE, FOUR,NINE,HEX}
    private ChannelType isInitMode;
    private ChannelType channelType;

    private boolean isDefaultLiveVoice;

    private RelativeLayout showPtz;

    private ImageView mImgSoundLand;
    private ImageView mImgRecordLand;
    private PageIndicatorsView indicatorsViewLand;
    private PageIndicatorsView indicatorsView;
    private ImageView mImgQualityLand;
    private ImageView mImgPtzLand;

    private ImageView mImgPtzEast;
    private ImageView mImgPtzWest;
    private ImageView mImgPtzSouth;
    private ImageView mImgPtzNorth;

    private LinearLayout monitorContent;
    private MonitorView monitorView;
    private LiveChooseFragment liveChooseFragment;

    //所有设备
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    //定时器
    private Timer mTimer;


    //All devices combined
    private ArrayList<MonitorInfo> totalDevices;


    private MonitorInfo curSelectedMonitor;

    //待打开和待关闭的设备
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    //播放设备集合
    private ArrayList<MonitorInfo> playDevices;

    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();

    //下一页集合
    private ArrayList<MonitorInfo> nextDecices;
    //当前选择的宫格
    private int channelCurSelected = 0;
    //宫格数量
    private int channelTotal = 4;
    /** 是否正在录像 */
    private boolean isRecording = false;
    /** 是否支持音频 */
    private boolean isSupportAudio = false;
    //是否正在播放音频
    private boolean isPlayAudio = false;
    /** 是否支持PTZ */
    private boolean isSupportPTZ = false;
    //当前控制栏view
    private int controlBarView = 20;

    private Handler handler;

    /**
     * Switches the grid to the requested mode. 4, 9 and 16 cells are refused with a toast while
     * isSupportPTZ is set, and that early return also skips the landscape adjustment. If the grid
     * is already built in this mode (isInitMode), it is only re-shown. Otherwise it is rebuilt
     * first, and the 18000 view is shown again at the selected position while recording, because
     * the rebuild creates a new MonitorView.
     */
    private void resetSpliteModeByInitMode(ChannelType type) {

        if (type == ChannelType.ONE) {
            if (isInitMode == ChannelType.FOUR) {
                viewOneChannel();
            }else {
                viewOneChannelbyInitMode();
            }
        }else if (type == ChannelType.FOUR) {
            if (isSupportPTZ) {
                ToastUtil.showToast(FourWayPreviewActivity.this,getText(R.string.isSupporPtz).toString());
                return;
            }

            if (isInitMode != ChannelType.FOUR) {
                viewFourChannelByOther();
                viewFourChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            }else{
                viewFourChannel();
            }
        }else if (type == ChannelType.NINE) {
            if (isSupportPTZ) {
                ToastUtil.showToast(FourWayPreviewActivity.this,getText(R.string.isSupporPtz).toString());
                return;
            }

            if (isInitMode != ChannelType.NINE) {
                viewNineChannelByOther();
                viewNineChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            }else{
                viewNineChannel();
            }
        }else if (type == ChannelType.HEX) {
            if (isSupportPTZ) {
                ToastUtil.showToast(FourWayPreviewActivity.this,getText(R.string.isSupporPtz).toString());
                return;
            }

            if (isInitMode != ChannelType.HEX) {
                viewHexChannelByOther();
                viewHexChannel();
                if (isRecording) {
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
                }
            }else{
                viewHexChannel();
            }
        }

        // This runs after the layout is rebuilt, so landscape adjustments apply to the new views.
        if (!isScreenOriatationPortrait(this)) {
            //当前为横屏
            landscapeScreen();
        }
    }
    /**
     * Rebuilds the 4-cell grid on the page holding the selected channel. It compares playDevices
     * with that page: streams off the page are closed, streams still on it are kept, and new ones
     * are opened.
     */
    private void viewFourChannelByOther() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }
        // Clamps the selection to the last real device, e.g. 5 devices with selection 8 gives 4.
        // With no real devices it falls back to 0.
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        }else{
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        // Picks the page range, capped at devices.size(). Example: selection 6 gives page 1,
        // indices 4 to 7.
        int curPosition = channelCurSelected / 4;

        int startIndex = curPosition* 4;
        int endIndex =   (curPosition+1)* 4;
        if (devices.size() > endIndex) {
            endIndex =   (curPosition+1)* 4;
        }else {
            endIndex = devices.size();
        }
        nextDecices.clear();
        for (int i = startIndex ; i < endIndex; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            // Placeholder entries have an empty did and are never opened.
            if (!monitorInfo.getDid().equals("")) {
                nextDecices.add(monitorInfo);
            }
        }


        // Closing is done before initFourMonitorByNine swaps in new Monitor objects. Opening is
        // done after, so new streams bind to the new monitors.
        openLists.clear();
        closeLists.clear();
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }
        initFourMonitorByNine();

        // Kept devices now hold new Monitor objects, so their listener is registered again and
        // their playing view is shown. openLists is not in playDevices yet, so it is skipped here.
        for (MonitorInfo playInfo : playDevices) {
            Monitor m = playInfo.monitor;
            if (m != null && !TextUtils.isEmpty(m.getDID())) {
                monitorView.setViewVisibility(16000, View.VISIBLE, playInfo.getPosition());
                playInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(m.getDID(), m.getMchannel(), m);
            }
        }

        // A kept device marked offline is reconnected. It is already in playDevices, so it is not
        // added twice.
        for (MonitorInfo m : playDevices) {
            if (m.isOffLine) {
                startPlayByReconncet(m);
            }
        }
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int curPage;
        int totalPage;
        curPage = channelCurSelected / 4;
        int length = devices.size();
        // Rounds up to whole pages. Padding makes devices.size() a multiple of 4, e.g. 5 real
        // devices padded to 8 gives 2 pages.
        if (length%4 == 0) {
            totalPage = length / 4;
        }else {
            totalPage = length / 4 + 1;
        }
        indicatorsView.setPageInfo(curPage, totalPage);
        indicatorsViewLand.setPageInfo(curPage, totalPage);

    }
    /**
     * 关掉的视频重连
     * @param info
     */
    private void startPlayByReconncet(MonitorInfo info) {
        // Reopens a channel that was closed as offline. It acts only if the device is still listed
        // and its monitor has a non-empty DID. The monitor is rebound to the entry's did and
        // channel, the 19000 view is hidden again, isOffLine is cleared, and playDevices gets no
        // duplicate.
        if (!devices.contains(info)) {
            return;
        }
        Monitor m = info.monitor;
        if (m != null && !TextUtils.isEmpty(m.getDID())) {
            m.setDID(info.getDid());
            m.setMchannel(info.getChannel());
            monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
            monitorView.setViewVisibility(19000, View.GONE, info.getPosition());
            info.setPlaying(true);
            DevicesManage.getInstance().regAVListener(m.getDID(), m.getMchannel(), m);
            openVideoStream(info.getDid(), Integer.toString(info.getChannel()));

            if (!playDevices.contains(info)) {
                playDevices.add(info);
            }
            info.isOffLine = false;
        }
    }

    /**
     * Builds a fresh 4-cell MonitorView. devices is first cut back to the real count, dropping
     * padding left by another grid size. It is then padded to a multiple of 4 with placeholders
     * ("", -1, "", position). Examples: 5 real devices give 8 entries and channelTotal 8; none
     * gives 4 placeholders.
     */
    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(FourWayPreviewActivity.this);

        //判断二者list大小
        int totalSize = totalDevices.size();
        // Removes from the tail index each time. Example: 5 real and 9 entries removes indices 5
        // to 8.
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }

        int tempSize = devices.size();
        if (tempSize == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1,"",i));
            }
        }else{
            int x,y = 0;
            if (tempSize % 4 == 0) {
                y = 0;
            }else{
                y = 1;
            }
            x = tempSize / 4 + y;
            channelTotal = x * 4;
            for (int i = tempSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1, "",i));
            }
        }

        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        // Monitors are assigned only when the counts match; otherwise entries keep their previous
        // Monitor.
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.FOUR;
    }
    /**
     * Same as the 4-cell version with pages of 9. Example: selection 10 gives page 1, indices 9 to
     * 17.
     */
    private void viewNineChannelByOther() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        }else{
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int curPosition = channelCurSelected / 9;

        int startIndex = curPosition* 9;
        int endIndex =   (curPosition+1)* 9;
        if (devices.size() > endIndex) {
            endIndex =   (curPosition+1)* 9;
        }else {
            endIndex = devices.size();
        }
        nextDecices.clear();
        for (int i = startIndex ; i < endIndex; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            if (!monitorInfo.getDid().equals("")) {
                nextDecices.add(monitorInfo);
            }
        }


        openLists.clear();
        closeLists.clear();
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }
        initMonitorNineByOther();

        for (MonitorInfo playInfo : playDevices) {
            Monitor m = playInfo.monitor;
            if (m != null && !TextUtils.isEmpty(m.getDID())) {
                monitorView.setViewVisibility(16000, View.VISIBLE, playInfo.getPosition());
                playInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(m.getDID(), m.getMchannel(), m);
            }
        }

        for (MonitorInfo m : playDevices) {
            if (m.isOffLine) {
                startPlayByReconncet(m);
            }
        }
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int curPage;
        int totalPage;
        curPage = channelCurSelected / 9;
        int length = devices.size();
        if (length%9 == 0) {
            totalPage = length / 9;
        }else {
            totalPage = length / 9 + 1;
        }
        indicatorsView.setPageInfo(curPage, totalPage);
        indicatorsViewLand.setPageInfo(curPage, totalPage);

    }
    /**
     * Same as initFourMonitorByNine with 9 cells. Example: 10 real devices are padded to 18, so
     * channelTotal is 18.
     */
    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(FourWayPreviewActivity.this);

        //判断二者list大小
        int totalSize = totalDevices.size();
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }

        int tempSize = devices.size();
        if (tempSize == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1,"",i));
            }
        }else{
            int x,y = 0;
            if (tempSize % 9 == 0) {
                y = 0;
            }else{
                y = 1;
            }
            x = tempSize / 9 + y;
            channelTotal = x * 9;
            for (int i = tempSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1, "",i));
            }
        }

        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.NINE;
    }
    /**
     * Same as the 4-cell version with pages of 16. Example: selection 20 gives page 1, indices 16
     * to 31.
     */
    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        }else{
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int curPosition = channelCurSelected / 16;

        int startIndex = curPosition* 16;
        int endIndex =   (curPosition+1)* 16;
        if (devices.size() > endIndex) {
            endIndex =   (curPosition+1)* 16;
        }else {
            endIndex = devices.size();
        }
        nextDecices.clear();
        for (int i = startIndex ; i < endIndex; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            if (!monitorInfo.getDid().equals("")) {
                nextDecices.add(monitorInfo);
            }
        }


        openLists.clear();
        closeLists.clear();
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo)) {
                openLists.add(monitorInfo);
            }
        }
        initMonitorHexByOther();

        for (MonitorInfo playInfo : playDevices) {
            Monitor m = playInfo.monitor;
            if (m != null && !TextUtils.isEmpty(m.getDID())) {
                monitorView.setViewVisibility(16000, View.VISIBLE, playInfo.getPosition());
                playInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(m.getDID(), m.getMchannel(), m);
            }
        }

        for (MonitorInfo m : playDevices) {
            if (m.isOffLine) {
                startPlayByReconncet(m);
            }
        }
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int curPage;
        int totalPage;
        curPage = channelCurSelected / 16;
        int length = devices.size();
        if (length%16 == 0) {
            totalPage = length / 16;
        }else {
            totalPage = length / 16 + 1;
        }
        indicatorsView.setPageInfo(curPage, totalPage);
        indicatorsViewLand.setPageInfo(curPage, totalPage);

    }
    /**
     * Same as initFourMonitorByNine with 16 cells. Example: 20 real devices are padded to 32,
     * giving 2 pages.
     */
    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(FourWayPreviewActivity.this);

        //判断二者list大小
        int totalSize = totalDevices.size();
        while (totalSize < devices.size()) {
            if (devices.size() == totalSize) {
                break;
            }
            devices.remove(totalSize);
        }

        int tempSize = devices.size();
        if (tempSize == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1,"",i));
            }
        }else{
            int x,y = 0;
            if (tempSize % 16 == 0) {
                y = 0;
            }else{
                y = 1;
            }
            x = tempSize / 16 + y;
            channelTotal = x * 16;
            for (int i = tempSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("",-1, "",i));
            }
        }

        List<Monitor> monitors = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected,channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.HEX;
    }


    /**
     * Restarts preview from a new channel selection. All lists and the selection are reset before
     * the grid is rebuilt from the list, and live views in FList are cleared before initMonitor.
     */
    private void startAutoPlay(List<ChannelInfo> list) {
        channelCurSelected = 0;
        selectedDevices.clear();
        devices.clear();
        playDevices.clear();
        totalDevices.clear();

        getSelectedDevices(list);
        totalDevices.addAll(selectedDevices);
        boolean isSingle = list.size() == 1;


        FList.getInstance().clearLiveViews();

        initMonitor();

        runAutoPlay(isSingle);
    }
    /**
     * Each entry's position is list.indexOf(s), which uses equals. An entry equal to an earlier
     * one gets the earlier index.
     */
    private final void getSelectedDevices(List<ChannelInfo> list) {
        for (ChannelInfo s : list) {
            String did = s.getDid();
            int channel = s.getChannel();
            String userName = s.getName();
            String nickName = s.getNickName();
            int channelSize = s.getChannelSize();

            int index = list.indexOf(s);
            boolean isPlay = s.isPlay();

            selectedDevices.add(new MonitorInfo(did,channel,userName,index,nickName,channelSize,isPlay));
        }
    }
    /**
     * Starts playback for the 4-cell page of the selected channel. It registers listeners for
     * cells with a DID and opens their streams. Entries that ChannelVO.equals treats as the same
     * device are merged into one ChannelVO, so their channels are collected together.
     */
    private void runAutoPlay(boolean isSingle) {
        int curPosition = channelCurSelected / 4;
        curSelectedMonitor = devices.get(channelCurSelected);

        List<MonitorInfo> tempLists = new ArrayList<MonitorInfo>(4);

        for (int i = curPosition*4; i < (curPosition+1)*4; i++) {
            MonitorInfo monitorInfo = devices.get(i);
            Monitor m = monitorInfo.monitor;
            String did = m.getDID();
            if (m != null && !TextUtils.isEmpty(did)) {
                monitorView.setViewVisibility(16000, View.VISIBLE, monitorInfo.getPosition());
                DevicesManage.getInstance().regAVListener(did, m.getMchannel(), m);
                tempLists.add(monitorInfo);
            }
        }

        if (!tempLists.isEmpty()) {
            List<ChannelVO> channelVOs = new ArrayList<>(1);
            int index = 0;
            for (MonitorInfo s : tempLists) {
                ChannelVO cvo = new ChannelVO();
                String did = s.getDid();
                DeviceInfo info = s.getDeviceInfo();
                int channel = s.monitor.getMchannel();
                cvo.did = did;
                cvo.size = info.getChannelSize();
                cvo.name = info.getNickName();
                cvo.channels.add(channel);
                cvo.isMask = info.isOpenMask();


                if (index/4 == curPosition) {
                    if (!channelVOs.contains(cvo)) {
                        channelVOs.add(cvo);
                    }else{
                        channelVOs.get(channelVOs.indexOf(cvo)).channels.add(channel);
                    }
                }
                index++;
            }

            // A masked device gets one openVideoStream call with a combined channel string ("0"
            // when it has a single channel). Other devices get one call per channel.
            for (ChannelVO vo : channelVOs) {
                String channelStr = "0";
                if (vo.size > 1) {
                    channelStr = getChannel(vo.channels, vo.size);
                }
                if (vo.isMask) {
                    openVideoStream(vo.did, channelStr);
                }else{
                    for (int channel : vo.channels) {
                        openVideoStream(vo.did, Integer.toString(channel));
                    }
                }
            }
            // Entries are marked playing and added to playDevices only after their streams are
            // requested.
            for (MonitorInfo monitorInfo : tempLists) {
                monitorInfo.setPlaying(true);
                playDevices.add(monitorInfo);
            }
        }
        int curPage;
        int totalPage;
        // When reached from startAutoPlay, channelCurSelected is 0, so this is page 0 of
        // channelTotal / 4.
        curPage = channelCurSelected;
        totalPage = channelTotal / 4;
        indicatorsView.setPageInfo(curPage, totalPage);
        indicatorsViewLand.setPageInfo(curPage, totalPage);

        // The timer is created once with a 1500 ms delay and period. Later calls reuse it instead
        // of scheduling another task.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1500, 1500);
        }
        // When live voice is on by default, message 280 is posted after 1000 ms.
        if (isDefaultLiveVoice) {
            handler.sendEmptyMessageDelayed(280, 1000);
        }
        // Audio is opened only for the selected channel.
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));

    }
    /**
     * Closes one channel and marks it offline. Null or an empty did does nothing. If it is the
     * selected channel, recording is stopped, the control bar is reset to 20 and PTZ is cleared
     * before the streams close.
     */
    private void closeSingleVideoByOnline(MonitorInfo mInfo) {
        if (mInfo != null && !TextUtils.isEmpty(mInfo.getDid())) {
            //被关闭的通道正是当前选中的通道
            if (channelCurSelected == mInfo.getPosition()) {
                if (isRecording) {
                    //停止录像
                    if (mInfo.isRecording()) {
                        DevicesManage.getInstance().stopRecord(mInfo.getDid());
                    }
                    mInfo.setRecording(false);
                    changeRecordStatus(false);
                    isRecording = false;
                    monitorView.setViewVisibility(18000, View.GONE, mInfo.getPosition());
                }
                if (controlBarView != 20) {
                    controlBarView = 20;
                    resetControlBarStatus();
                }
                if (isSupportPTZ) {
                    mInfo.monitor.isPTZCap = false;
                    isSupportPTZ = false;
                }
            }
            String did = mInfo.getDid();
            int channel = mInfo.getChannel();
            String mChannel = Integer.toString(channel);
            DevicesManage.getInstance().unregAVListener(did, channel, mInfo.monitor);
            //是否支持音频
            if (isSupportAudio && channelCurSelected == mInfo.getPosition()) {
                isSupportAudio = false;
                changeAudioStatus(false);
                DevicesManage.getInstance().closeAudioStream(did, mChannel);
                DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                isPlayAudio = false;
            }
            DevicesManage.getInstance().closeVideoStream(did, mChannel);
            mInfo.isOffLine = true;
            // The frame state is cleared and the 1x1 initBitmap is pushed, so the cell stops
            // showing the last frame.
            mInfo.monitor.NotDataTime = 0;
            mInfo.monitor.m_yuvDatas = null;
            mInfo.monitor.updateMoreVFrame(did, channel, FourWayPreviewActivity.initBitmap);
            //界面改变--显示该离线
            monitorView.setViewVisibility(16000, View.GONE, mInfo.getPosition());
            monitorView.setViewVisibility(19000, View.VISIBLE, mInfo.getPosition());
        }

    }
    /**
     * Nothing changes, the fragment included, until the landscape views are bound.
     */
    private void changeAudioStatus(boolean status) {
        if (mImgSoundLand != null) {
            liveChooseFragment.changeAudioStatus(status);
            mImgSoundLand.setSelected(status);
        }
    }
    /**
     * The AnimationDrawable is kept in a field so the stop branch can end it. The cast assumes the
     * recording drawable is an AnimationDrawable.
     */
    private void changeRecordStatus(boolean status) {
        if (mImgRecordLand != null) {
            if (status) {
                liveChooseFragment.startVideoImage();
                mImgRecordLand.setImageResource(R.drawable.m_fg_video_recode);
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

    /**
     * Also shows or hides the four PTZ arrows; skipped entirely while the landscape views are
     * unbound.
     */
    private void changePtzStatus(boolean status) {
        if (mImgPtzLand != null) {
            liveChooseFragment.changePtzStatus(status);
            mImgPtzLand.setSelected(status);
            showPtz(status);
        }

    }
    private void showPtz(boolean status) {
        if (status) {
            mImgPtzEast.setVisibility(View.VISIBLE);
            mImgPtzWest.setVisibility(View.VISIBLE);
            mImgPtzSouth.setVisibility(View.VISIBLE);
            mImgPtzNorth.setVisibility(View.VISIBLE);

        } else {
            mImgPtzEast.setVisibility(View.GONE);
            mImgPtzWest.setVisibility(View.GONE);
            mImgPtzSouth.setVisibility(View.GONE);
            mImgPtzNorth.setVisibility(View.GONE);
        }
    }
    private void changeQualityStatus(boolean status) {
        if (mImgQualityLand != null) {
            liveChooseFragment.changeQualityStatus(status);
            mImgQualityLand.setSelected(status);
        }


    }
}
