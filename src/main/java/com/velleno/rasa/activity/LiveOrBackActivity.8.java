package com.velleno.rasa.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.ChannelVO;
import com.velleno.rasa.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {
    /**
     * Split layouts of 1, 4, 9 and 16 panes.
     */
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    /**
     * 当前正在监控的设备列表
     */
    private ArrayList<MonitorInfo> playDevices;
    /**
     * 选择要播放的设备
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    /**
     * 选择设备
     */
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();

    /**
     * Index into devices, placeholder slots included; it decides the page and the selected
     * monitor.
     */
    private int channelCurSelected = 0;
    private boolean isNotify;
    private String notiChannel;
    private ArrayList<String> list = new ArrayList<>();

    private MonitorInfo curSelectedMonitor;
    private int channelTotal = 4;
    private StringBuilder nickName;
    private boolean isRecording = false;
    private boolean isSupportAudio = false;// 默认音频
    private boolean isSupportPTZ = false;// 默认是否支持ptz,若支持ptz界面切换失败
    private boolean isDefaultLiveVoice;
    //-----------切屏用到-------------------
    private ChannelType channelType;
    private Timer mTimer;
    private float codeRateUpdateTime;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private LinearLayout monitorContent;
    private MonitorView monitorView;
    private ArrayList<MonitorInfo> totalDevices;
    /**
     * Layout the monitor views were last built for; it can differ from channelType.
     */
    private ChannelType isInitMode;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private Button btnObsQuickOpen;
    private Button btnObsPlayback;
    private Button btnSdPlayback;
    public boolean isObsPlayback;
    public DeviceInfo curDeviceInfo;

    private Handler handler;


    /**
     * 跳转到obsWebview
     */
    private void showObsDialog() {
        // finish() follows, so this screen is not kept under the web view.
        btnObsQuickOpen.setVisibility(View.GONE);
        Intent intent = new Intent(LiveOrBackActivity.this, ObsWebViewActivity.class);
        intent.putExtra("did", curDeviceInfo.getDid());
        startActivity(intent);
        finish();
    }


    /**
     * 改变回放选中颜色
     */
    private void changeObsSelectStatus() {
        // Exactly one of the two playback buttons is shown as selected.
        if (isObsPlayback) {
            btnObsPlayback.setTextColor(getResources().getColor(R.color.white));
            btnObsPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_right_select);
            btnSdPlayback.setTextColor(getResources().getColor(R.color.lv_diliver));
            btnSdPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_left);
        } else {
            btnObsPlayback.setTextColor(getResources().getColor(R.color.lv_diliver));
            btnObsPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_right);
            btnSdPlayback.setTextColor(getResources().getColor(R.color.white));
            btnSdPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_left_seleclt);
        }
    }







//----------------------------------------------------------------------4,9,16分频，界面切换--------------------------

    /**
     * 分频模式切换
     *
     * @param channelType
     */
    private void resetSpliteModeByInitMode(ChannelType channelType) {
        // Which single-view path is used depends on the layout the monitor views were last built
        // for, not on the current mode.
        if (channelType == ChannelType.ONE) {// 切换成1频模式
            if (isInitMode == ChannelType.FOUR) {//之前是四宫格
                viewOneChannel();
            } else {//之前是9或者16
                viewOneChannelbyInitMode();
            }
        } else if (channelType == ChannelType.FOUR) {// 切换成4频模式
            // A PTZ device stays in single view; the toast is shown and the method returns before
            // any layout or landscape change.
            if (isSupportPTZ) {
                ToastUtil.showToast(this, getText(R.string.isSupporPtz).toString());
                return;
            }

            if (isInitMode != ChannelType.FOUR) {//初始模式为1频或者9宫格
                viewFourChannelByOther();
                viewFourChannel();
                // The views were rebuilt, so the recording indicator must be shown again on the
                // selected pane.
                if (isRecording)
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
            } else {
                viewFourChannel();
            }
        } else if (channelType == ChannelType.NINE) {// 切换成9频模式
            if (isSupportPTZ) {
                ToastUtil.showToast(this, getText(R.string.isSupporPtz).toString());
                return;
            }
            if (isInitMode != ChannelType.NINE) {//初始模式为1频或者4宫格
                viewNineChannelByOther();
                viewNineChannel();
                if (isRecording)
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
            } else {
                viewNineChannel();
            }
        } else if (channelType == ChannelType.HEX) {// 切换成16频模式
            if (isSupportPTZ) {
                ToastUtil.showToast(this, getText(R.string.isSupporPtz).toString());
                return;
            }
            if (isInitMode != ChannelType.HEX) {//如果初始为四宫格或者1频
                viewHexChannelByOther();
                viewHexChannel();
                if (isRecording)
                    monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
            } else {
                viewHexChannel();
            }
        }

        // The landscape layout is reapplied after every successful switch, because the views may
        // have been recreated.
        if (!isScreenOriatationPortrait(LiveOrBackActivity.this)) {
            landscapeScreen();
        }

    }

    /**
     * 切换成4频,主页逻辑
     */
    private void viewFourChannelByOther() {
        // modeChange runs only on an actual mode change.
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);// 改变图片背景
        }
        // 画面显示
        if (totalDevices.size() == 0) {
            // Clamps the selection to the real channels: with 3 channels a selection of 5 becomes
            // 2; with none it is 0.
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }

        // The code rate refresh value is reset on every layout switch.
        codeRateUpdateTime = 10;
        // devices is read, not totalDevices, so the index can land on a padded placeholder slot.
        curSelectedMonitor = devices.get(channelCurSelected);
        // Page of the selected slot: channelCurSelected 5 is page 1, covering indices 4 to 7,
        // capped at devices.size().
        int curIncat = channelCurSelected / 4;
        int allNum = devices.size() > (curIncat + 1) * 4 ? (curIncat + 1) * 4 : devices.size();
        int startNum = curIncat * 4;
        nextDecices.clear();
        for (int i = startNum; i < allNum; i++) {
            // Empty placeholder slots never join the set to play.
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }

        }
        openLists.clear();
        closeLists.clear();

        // Only streams outside the new page are closed. Streams already on it keep playing and are
        // not reopened, because closeLists is removed from playDevices before openLists is built.
        for (MonitorInfo device : playDevices) {
            if (!nextDecices.contains(device)) {
                closeLists.add(device);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo device : nextDecices) {
            if (!playDevices.contains(device)) {
                openLists.add(device);
            }
        }

        // 初始化monitor
        initFourMonitorByNine();

        // 为仍在播放的监控重新注册播放监听
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());// 显示所控件
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        // Offline entries are restarted only after the re-registration above. startPlayByReconncet
        // adds nothing to playDevices for these, since they are already in it, so this loop does
        // not change the list it walks.
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine)
                startPlayByReconncet(info);
        }

        // New streams join playDevices only after they are started, so the reconnect loop above
        // never sees them.
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        // 设置indicator
        int size = devices.size();
        // This local holds a page count, not the slot total kept in the field: 8 devices give 2
        // pages, 9 give 3.
        int channelTotal = size % 4 == 0 ? size / 4 : (size / 4) + 1;
        indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal);
    }

    /**
     * 开启单个player
     * @param mInfo
     */
    private void startPlayByReconncet(MonitorInfo mInfo) {
        // Ignores monitors that are no longer in the current device list.
        if (!devices.contains(mInfo)) {
            return;
        }

        // 启动实况AV数据
        Monitor monitor = mInfo.monitor;
        // Without a monitor carrying a DID nothing is done, and isOffLine stays true for the next
        // attempt.
        if (monitor != null && !TextUtils.isEmpty(monitor.getDID())){
            monitor.setDID(mInfo.getDid());
            monitor.setMchannel(mInfo.getChannel());
            monitorView.setViewVisibility(16000, View.VISIBLE, mInfo.getPosition());// 显示所控件
            monitorView.setViewVisibility(19000, View.GONE, mInfo.getPosition());
            mInfo.setPlaying(true);
            // 注册播放监听
            DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            openVideoStream(mInfo.getDid(), Integer.toString(mInfo.getChannel()));
            // Guards against a second entry when called for a device that is already in
            // playDevices.
            if (!playDevices.contains(mInfo)) {
                playDevices.add(mInfo);
            }
            mInfo.isOffLine = false;
        }

    }


    /**
     * 4频初始化player
     */
    private void initFourMonitorByNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = totalDevices.size();
        // Drops the empty placeholder slots a previous layout appended, so devices is cut back to
        // the real channels in totalDevices before padding again.
        while (size < devices.size()){
            if (devices.size() != size)
                devices.remove(size);
            else {
                break;
            }
        }

        int deviceSize = devices.size();
        if (deviceSize == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Pads devices to a whole number of 4-pane pages: 5 devices gives channelTotal 8, so
            // three empty slots are added; 8 stays 8.
            channelTotal = deviceSize % 4 == 0 ? (deviceSize/4) * 4 : (deviceSize/4 + 1) * 4;
            for (int i = deviceSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }

        List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        // Monitors are attached only when the new view returned one per slot; otherwise each slot
        // keeps its previous monitor reference.
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }

        touchOperateListener(monitors);

        // Records the layout the views were built for; resetSpliteModeByInitMode uses it to decide
        // whether to rebuild.
        isInitMode = ChannelType.FOUR;
    }


    /**
     * 切换成9频,主页逻辑
     */
    private void viewNineChannelByOther() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);// 改变图片背景
        }
        // 画面显示
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }
        codeRateUpdateTime = 10;
        curSelectedMonitor = devices.get(channelCurSelected);
        int curIncat = channelCurSelected / 9;
        int allNum = devices.size() > (curIncat + 1) * 9 ? (curIncat + 1) * 9 : devices.size();
        int startNum = curIncat * 9;
        nextDecices.clear();
        for (int i = startNum; i < allNum; i++) {
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }

        }
        openLists.clear();
        closeLists.clear();

        for (MonitorInfo device : playDevices) {
            if (!nextDecices.contains(device)) {
                closeLists.add(device);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo device : nextDecices) {
            if (!playDevices.contains(device)) {
                openLists.add(device);
            }
        }

        // 初始化monitor
        initMonitorNineByOther();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());// 显示所控件
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        // 开始实况视频
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine)
                startPlayByReconncet(info);
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }


        // 设置indicator
        int size = devices.size();
        int channelTotal = size % 9 == 0 ? size / 9 : (size / 9) + 1;
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal);
    }

    /**
     * 9频初始化player
     */
    private void initMonitorNineByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = totalDevices.size();
        while (size < devices.size()){
            if (devices.size() != size)
                devices.remove(size);
            else {
                break;
            }

        }
        int deviceSize = devices.size();
        if (deviceSize == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Pads to whole 9-pane pages: 10 devices gives channelTotal 18.
            channelTotal = deviceSize % 9 == 0 ? (deviceSize/9) * 9 : (deviceSize/9 + 1) * 9;
            for (int i = deviceSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }

        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }

        touchOperateListener(monitors);

        isInitMode = ChannelType.NINE;
    }


    /**
     * 切换成16频,主页逻辑
     */
    private void viewHexChannelByOther() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);// 改变图片背景
        }

        // 画面显示
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else if (channelCurSelected >= totalDevices.size()) {
            channelCurSelected = totalDevices.size() - 1;
        }


        codeRateUpdateTime = 10;
        curSelectedMonitor = devices.get(channelCurSelected);
        int curIncat = channelCurSelected / 16;
        int allNum = devices.size() > (curIncat + 1) * 16 ? (curIncat + 1) * 16 : devices.size();
        int startNum = curIncat * 16;

        nextDecices.clear();
        for (int i = startNum; i < allNum; i++) {
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }

        }
        openLists.clear();
        closeLists.clear();

        for (MonitorInfo device : playDevices) {
            if (!nextDecices.contains(device)) {
                closeLists.add(device);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        for (MonitorInfo device : nextDecices) {
            if (!playDevices.contains(device)) {
                openLists.add(device);
            }
        }

        // 初始化monitor
        initMonitorHexByOther();

        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());// 显示所控件
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine)
                startPlayByReconncet(info);
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        // 设置indicator
        int size = devices.size();
        int channelTotal = size % 16 == 0 ? size / 16 : (size / 16) + 1;
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal);
    }

    /**
     * 16频初始化player
     */
    private void initMonitorHexByOther() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        int size = totalDevices.size();
        while (size < devices.size()){
            if (devices.size() != size)
                devices.remove(size);
            else {
                break;
            }

        }
        int deviceSize = devices.size();
        if (deviceSize == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Pads to whole 16-pane pages: 17 devices gives channelTotal 32.
            channelTotal = deviceSize % 16 == 0 ? (deviceSize/16) * 16 : (deviceSize/16 + 1) * 16;
            for (int i = deviceSize; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitors = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
        }

        touchOperateListener(monitors);

        isInitMode = ChannelType.HEX;
    }

//----------------------------------------------播放---------------------------------------------
    // 由他人跳转该页面后，设备正常播放
    private void startAutoPlay(List<ChannelInfo> channels) {

        if (channels == null || channels.size() == 0)
            return;

        /** 初始化参数*/
        if (isNotify && channels.size() > 1) {
            // Throws NumberFormatException if notiChannel is not an integer; it is only read when
            // a notification opened more than one channel.
            this.channelCurSelected = Integer.parseInt(notiChannel);
        } else {
            channelCurSelected = 0;
        }

        // Reset again here, since a new device set starts playing.
        codeRateUpdateTime = 10;

        // 选择设备
        selectedDevices.clear();
        // 播放设备
        devices.clear();
        // All lists are emptied before the new selection is loaded, so nothing from an earlier
        // session stays playing or listed.
        playDevices.clear();
        totalDevices.clear();

        getSelectedDevices(channels);

        totalDevices.addAll(selectedDevices);
        // 初始化显示内容
        boolean isSingle = (channels.size() == 1) ? true : false;
        // Clears the previous live views before the new monitors are created.
        FList.getInstance().clearLiveViews();
        // 初始化monitor
        initMonitor();
        // 开启实况控制
        runAutoPlay(isSingle);
    }

    /**
     * 获得设备
     */
    private final void getSelectedDevices(List<ChannelInfo> channels) {
        for (ChannelInfo info : channels) {
            String did = info.getDid();
            int channel = info.getChannel();
            String name = info.getName();
            String nickName = info.getNickName();
            int chlsize = info.getChannelSize();
            // indexOf returns the first match, so equal entries in channels share one position.
            int pos = channels.indexOf(info);
            boolean isPlay = info.isPlay();
            selectedDevices.add(new MonitorInfo(did, channel, name, pos, nickName, chlsize, isPlay));
        }
    }

    /**
     * 自动播放控制
     */
    private void runAutoPlay(boolean isSingle) {
        // Paging here is always by 4, whatever the split mode; channelCurSelected 6 gives page 1
        // and slots 4 to 7. devices must hold at least startChannel + 4 entries.
        int curIncat = channelCurSelected / 4;
        // Set before the streams open, because the audio stream at the end uses it.
        curSelectedMonitor = devices.get(channelCurSelected);
        // 首先进行监控视频播放
        int startChannel = curIncat * 4;
        List<MonitorInfo> validDevices = new ArrayList<MonitorInfo>(4);
        for (int i = startChannel; i < startChannel + 4; i++) {
            MonitorInfo playInfo = devices.get(i);
            Monitor monitor = playInfo.monitor;
            String did = monitor.getDID();
            if (monitor != null && !TextUtils.isEmpty(did)) {
                monitorView.setViewVisibility(16000, View.VISIBLE, playInfo.getPosition());// 显示所控件
                // 注册播放监听
                DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
                validDevices.add(playInfo);
            }
        }

        /** 取得视频*/
        if (!validDevices.isEmpty()) {
            List<ChannelVO> playChannels = new ArrayList<ChannelVO>(1);
            int count = 0;
            for (MonitorInfo monitorInfo : validDevices) {
                /**给AV设置必要的did参数*/
                ChannelVO vo = new ChannelVO();
                String xdid = monitorInfo.getDid();
                DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
                int channel = monitorInfo.monitor.getMchannel();
                vo.did = xdid;
                vo.size = deviceInfo.getChannelSize();
                vo.name = deviceInfo.getNickName();
                vo.channels.add(channel);
                vo.isMask = deviceInfo.isOpenMask();
                if (count++ / 4 == curIncat) {
                    // contains uses ChannelVO.equals; on a match, the channel is appended to the
                    // existing entry instead of adding a second one.
                    if (!playChannels.contains(vo)) {
                        playChannels.add(vo);
                    } else {
                        playChannels.get(playChannels.indexOf(vo)).channels.add(channel);
                    }
                } else if (isNotify) {
                    playChannels.add(vo);
                }

            }

            /** 打开视频 */
            for (ChannelVO channelVO : playChannels) {
                // Multi-channel devices get a combined value from getChannel; single-channel
                // devices always use "0".
                final String channelValue = channelVO.size > 1 ? getChannel(channelVO.channels, channelVO.size) : "0";
                // Masked devices open one stream with the combined value; others open one stream
                // per channel.
                if (channelVO.isMask) {
                    openVideoStream(channelVO.did, channelValue);
                } else {
                    for (int channel : channelVO.channels) {
                        openVideoStream(channelVO.did, Integer.toString(channel));
                    }
                }
            }
            for (MonitorInfo monitorInfo : validDevices) {
                monitorInfo.setPlaying(true);
                playDevices.add(monitorInfo);
            }
        }

        indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);

        if (isSingle) {// 只有一个通道时进行单画面播放
            viewOneChannel();
        }

        // A notification entry always ends in single view, and clearing the flag keeps later runs
        // from forcing it again.
        if (isNotify) {// 从推送消息进入播放页面，进行一分频播放
            viewOneChannel();
            isNotify = false;
        }

        // 定时器用来刷新码流量
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new CodeRateTimerTask(), 1500, 1500);
        }

        // Sent 1000 ms later, so live voice starts after the streams are opened.
        if (isDefaultLiveVoice)
            handler.sendEmptyMessageDelayed(0x118, 1000);

        isSupportAudio = true;

        // Audio is opened only for the selected monitor.
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));

    }


}
