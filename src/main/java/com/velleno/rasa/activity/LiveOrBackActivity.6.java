package com.velleno.rasa.activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.helper.CapCacheForLive;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.view.ChannelVO;
import com.velleno.rasa.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {

    private MonitorView monitorView;
    /**
     * Slot list indexed by channel position. Paging, selection and audio all index into it.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private MonitorInfo curSelectedMonitor;
    /**
     * openLists, closeLists and nextDecices are scratch lists reused by each page change. They
     * must be created before paging starts.
     */
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private ArrayList<MonitorInfo> nextDecices;
    /**
     * Monitors whose video streams are currently open. Kept in step with open and close calls by
     * the page diff.
     */
    private ArrayList<MonitorInfo> playDevices;
    /**
     * Index into devices of the selected slot. Its page is this value divided by the page size.
     */
    private int channelCurSelected = 0;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private ArrayList<String> list = new ArrayList<>();
    private int channelTotal = 4;
    private boolean isReopen = false;
    private boolean isSupportAudio = false;
    private boolean isChannelChange = false;
    /**
     * Index into devices of the slot whose audio stream is open.
     */
    private int channelSupportAudio = 0;
    private float codeRateUpdateTime;
    private ChannelType channelType;
    /**
     * Decides the page size used to open and close streams. channelType only tracks the current
     * layout.
     */
    private ChannelType isInitMode;
    private static final String QUALITY_MAX = Integer.toString(1);
    private CapCacheForLive mCapCache;
    private TextView lowQuality;
    private TextView midQuality;
    private TextView highQuality;
    private TextView lowQualityLand;
    private TextView midQualityLand;
    private TextView highQualityLand;
    private TextView midPlaybackQuality;
    private TextView highPlaybackQuality;

    private enum ChannelType{
        ONE, FOUR, NINE, HEX
    }


    /**
     * 翻页：0 上一页，1 下一页
     * @param doMore
     */
    private void doMoreResult(int doMore) {
        // Paging here always uses 4 slots per page, whatever isInitMode is. codeRateUpdateTime is
        // set even when the move is refused.
        int curPage = channelCurSelected/4;
        codeRateUpdateTime = 10;
        int method = doMore;
        switch (method) {
            case 0: // previous
                if ((--curPage) < 0) {
                    return;
                }
                // Moving by 4 keeps the same slot within the page. For example, 5 becomes 1.
                channelCurSelected -= 4;
                if (mCapCache != null){
                    // Passes the new index plus one, not the index itself.
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected+1));
                }
                // 前一页，返回四宫格
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;
            case 1: // next
                // The last page is channelTotal/4 - 1, and integer division drops a partial page.
                // For example, channelTotal 16 allows pages 0 to 3, and channelTotal 6 allows only
                // page 0.
                if ((curPage+1) >= (channelTotal/4)) {
                    return;
                }
                channelCurSelected += 4;
                if (mCapCache != null){
                    showDoubleIrcut(mCapCache.isSupportDoubleIrCut(channelCurSelected+1));
                }
                // 下一页，返回四宫格
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;
        }

    }

    private void viewFourChannel() {
        // modeChange runs only on an actual switch into FOUR. Staying in FOUR just repositions.
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        // curSelectedMonitor must be set before cutMonitor, because cutMonitor opens audio on it.
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewMore(channelCurSelected, channelTotal, isReopen);
        indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);
    }

    private void viewOneChannel() {
        channelType = ChannelType.ONE;
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewSingle(channelCurSelected, channelTotal);
        modeChange(ChannelType.ONE);
        int total = channelTotal;
        if (curSelectedMonitor.getDid().length() > 0) {
            total = curSelectedMonitor.getChannelSize();
        }
        // In single view the indicator counts channels rather than pages. Its total is the
        // device's own channel count when its did is non-empty, else channelTotal.
        indicatorsView.setPageInfo(channelCurSelected, total);
        indicatorsViewLand.setPageInfo(channelCurSelected, total);
    }

    /**
     * Expects curSelectedMonitor to already be the monitor at position.
     */
    private void cutMonitor(int position) {
        monitorView.isSelectedChannel(position);
        isChannelChange = true;
        // isChannelChange is always true at this point, so only isSupportAudio decides. Audio
        // moves from the entry at channelSupportAudio to curSelectedMonitor.
        if (isSupportAudio && isChannelChange) {
            if (channelSupportAudio < devices.size()) {
                DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));
                DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            }
            // Updated whenever audio is supported, even if the bounds check skipped the switch.
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }

    /**
     * 按给定的每页通道数，开启当前页通道的视频流，关闭不在当前页的通道
     * @param option
     */
    private void curChannelStreamByOnes(int option) {
        // Works out the page that holds channelCurSelected, using option slots per page. The range
        // is [page*option, min((page+1)*option, devices.size())). For example, channelCurSelected
        // 5 with option 4 gives page 1 and positions 4 to 7. option must not be zero. If
        // isInitMode is ONE or null, no stream changes, but quality is still re-queried.
        if(isInitMode == ChannelType.NINE){
            int closeByFling = channelCurSelected / option;
            int size = devices.size();
            int end = (closeByFling + 1) * option ;
            int start = closeByFling * option;
            if (size <= end) {
                end = devices.size();
            }
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            // Only the difference with playDevices is acted on. Pages that share channels leave
            // those streams running, and a channel is never opened twice.
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            // Closing runs before opening, so the 100 ms pause in closeAutoPlayByFling comes
            // between the two.
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }else if(isInitMode == ChannelType.FOUR){
            int closeByFling = channelCurSelected / option;
            int size = devices.size();
            int end = (closeByFling + 1) * option ;
            if (size <= end) {
                end = devices.size();
            }
            int start = closeByFling * option;
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        else if(isInitMode == ChannelType.HEX){
            int closeByFling = channelCurSelected / option;
            int size = devices.size();
            int end = (closeByFling + 1) * option ;
            if (size <= end) {
                end = devices.size();
            }
            int start = closeByFling * option;
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    /**
     * 按 isInitMode 对应的宫格大小，开启当前页通道的视频流，关闭不在当前页的通道
     * playDevices: 已开启视频流的通道
     */
    private void curChannelStreamByOnes() {
        // Same diff as the overload above, but the page size follows isInitMode: 9 for NINE, 4 for
        // FOUR, 16 for HEX. For example, channelCurSelected 10 in HEX mode covers positions 0 to
        // 15, clamped to devices.size().
        if (isInitMode == ChannelType.NINE) {
            int closeByFling = channelCurSelected / 9;
            int size = devices.size();
            int end = (closeByFling + 1) * 9 ;
            int start = closeByFling * 9;
            if (size <= end) {
                end = devices.size();
            }
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                // Entries with an empty did are never added, so they are never opened or tracked
                // in playDevices.
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }else if (isInitMode == ChannelType.FOUR) {
            int closeByFling = channelCurSelected / 4;
            int size = devices.size();
            int end = (closeByFling + 1) * 4 ;
            int start = closeByFling * 4;
            if (size <= end) {
                end = devices.size();
            }
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        else if (isInitMode == ChannelType.HEX) {
            int closeByFling = channelCurSelected / 16;
            int size = devices.size();
            int end = (closeByFling + 1) * 16 ;
            int start = closeByFling * 16;
            if (size <= end) {
                end = devices.size();
            }
            nextDecices.clear();
            for (int position = start; position < end; position++) {
                if (!devices.get(position).getDid().equals(""))
                    nextDecices.add(devices.get(position));
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo monitor : nextDecices) {
                if (!playDevices.contains(monitor)) {
                    openLists.add(monitor);
                }
            }
            for (MonitorInfo monitor : playDevices) {
                if (!nextDecices.contains(monitor)) {
                    closeLists.add(monitor);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    /**
     * Groups monitors into ChannelVO entries. A monitor whose entry equals one already in the list
     * adds its channel to that entry, so each entry gets a single open pass.
     */
    private void startAutoPlayByFling(List<MonitorInfo> monitors) {
        List<ChannelVO> list = new ArrayList<>(1);
        // 统筹 did、index
        for (MonitorInfo monitor : monitors) {
            ChannelVO channelVO = new ChannelVO();
            String did = monitor.getDid();
            DeviceInfo deviceInfo = monitor.getDeviceInfo();
            int channel = monitor.monitor.getMchannel();
            channelVO.did = did;
            channelVO.size = deviceInfo.getChannelSize();
            channelVO.name = deviceInfo.getNickName();
            channelVO.channels.add(channel);
            channelVO.isMask = deviceInfo.isOpenMask();
            if(list.contains(channelVO)){
                ChannelVO oldVal = list.get(list.indexOf(channelVO));
                oldVal.channels.add(channel);
            }else {
                list.add(channelVO);
            }
        }
        // 统一发送切换命令
        for (ChannelVO channelVO : list) {
            String channel = "0";
            // Single-channel devices always use channel "0". Multi-channel devices get a mask
            // string built from every grouped channel.
            if (channelVO.size > 1) {           // 多通道设备
                channel = getChannel(channelVO.channels, channelVO.size);
            }
            // A masked device gets one open call carrying the whole mask. Otherwise each channel
            // is opened on its own by its index.
            if(channelVO.isMask){
                openVideoStream(channelVO.did, channel);
            }else{
                for(Integer i : channelVO.channels){
                    openVideoStream(channelVO.did, Integer.toString(i));
                }
            }
        }
        // 1、注册码流监听
        for (MonitorInfo monitor: monitors) {
            Monitor mon = monitor.monitor;
            String did = mon.getDID();
            if (mon != null && !TextUtils.isEmpty(did)) {
                DevicesManage.getInstance().regAVListener(did, mon.getMchannel(), mon);
            }
        }
        // 2、重置绘图板
        for (MonitorInfo monitor: monitors) {
            int position = monitor.getPosition();
            // 设置播放状态
            monitor.setPlaying(true);
            monitorView.setViewVisibility(16000, View.VISIBLE, position);
        }
    }

    /**
     * Mirrors startAutoPlayByFling. It closes by mask or per channel, unregisters listeners, drops
     * m_yuvDatas, hides both overlays and clears the title.
     */
    private void closeAutoPlayByFling(List<MonitorInfo> monitors) {
        List<ChannelVO> list = new ArrayList<>(1);
        for (MonitorInfo monitor : monitors) {
            ChannelVO channelVO = new ChannelVO();
            String did = monitor.getDid();
            DeviceInfo deviceInfo = monitor.getDeviceInfo();
            int channel = monitor.monitor.getMchannel();
            channelVO.did = did;
            channelVO.size = deviceInfo.getChannelSize();
            channelVO.name = deviceInfo.getNickName();
            channelVO.channels.add(channel);
            channelVO.isMask = deviceInfo.isOpenMask();
            if(list.contains(channelVO)){
                ChannelVO oldVal = list.get(list.indexOf(channelVO));
                oldVal.channels.add(channel);
            }else {
                list.add(channelVO);
            }
        }
        for (ChannelVO channelVO : list) {
            String channel = "0";
            if (channelVO.size > 1) {           // 多通道设备
                channel = getChannel(channelVO.channels, channelVO.size);
            }
            if(channelVO.isMask) {
                DevicesManage.getInstance().closeVideoStream(channelVO.did, channel);
            }else{
                for(Integer i : channelVO.channels) {
                    DevicesManage.getInstance().closeVideoStream(channelVO.did, Integer.toString(i));
                }
            }
        }
        // 1、注销码流监听
        for (MonitorInfo monitor: monitors) {
            Monitor mon = monitor.monitor;
            if (mon != null && !TextUtils.isEmpty(mon.getDID())) {
                DevicesManage.getInstance().unregAVListener(mon.getDID(), mon.getMchannel(), mon);
                mon.m_yuvDatas = null;
            }
        }
        // 2、重置绘图板
        for (MonitorInfo monitor: monitors) {
            int position = monitor.getPosition();
            // 设置标题、状态
            monitor.setPlaying(false);
            monitor.isOffLine = false;
            monitorView.setViewVisibility(16000, View.GONE, position);
            monitorView.setViewVisibility(19000, View.GONE, position);
            monitorView.setTextTitle(position, "");
        }

        // Blocks the calling thread for 100 ms after every close batch.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void reQueryQualityByFling() {
        // channelCurSelected must be a valid index into devices. The quality buttons change only
        // if that monitor is playing.
        MonitorInfo curMonitor = devices.get(channelCurSelected);
        if(curMonitor.isPlaying()){
            int quality = curMonitor.getQuality();
            resetImageQuality(quality);
        }
    }

    private void resetImageQuality(int state) {
        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        int white = Color.WHITE;
        // Values 0 to 5 highlight the middle button and 6 highlights the high button. Any other
        // value leaves the colours as they were. The low button is never highlighted here.
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                lowQuality.setTextColor(white);
                midQuality.setTextColor(colorPrimary);
                highQuality.setTextColor(white);
                lowQualityLand.setTextColor(white);
                midQualityLand.setTextColor(colorPrimary);
                highQualityLand.setTextColor(white);
                break;
            case 6:// 高清
                lowQuality.setTextColor(white);
                midQuality.setTextColor(white);
                highQuality.setTextColor(colorPrimary);
                lowQualityLand.setTextColor(white);
                midQualityLand.setTextColor(white);
                highQualityLand.setTextColor(colorPrimary);
                break;
        }
    }

    private void resetPlaybackImageQuality(String type){
        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        int white = Color.WHITE;
        // Only "sub", ignoring case, highlights the middle button. Any other value, including
        // null, highlights the high button.
        if("sub".equalsIgnoreCase(type)){
            midPlaybackQuality.setTextColor(colorPrimary);
            highPlaybackQuality.setTextColor(white);
        }else {
            midPlaybackQuality.setTextColor(white);
            highPlaybackQuality.setTextColor(colorPrimary);
        }
    }

    /**
     * Builds a channel mask: "mask" followed by one digit per channel index from 0 to size-1, "1"
     * if that index is in channels and "0" otherwise. For example, channels [0, 2] with size 4
     * give "mask1010". The capacity of size + 4 covers the four-letter prefix.
     */
    private static final String getChannel(List<Integer> channels, int size) {
        StringBuilder builder = new StringBuilder(size  + 4);
        builder.append("mask");
        for (int i = 0; i < size; i++) {
            if (channels.contains(Integer.valueOf(i)))
                builder.append("1");
            else
                builder.append("0");
        }
        return builder.toString();
    }

    private void openVideoStream(final String did, final String channel) {
        // Every stream opened through this method requests QUALITY_MAX.
        DevicesManage.getInstance().openVideoStream(did, channel, QUALITY_MAX, null);
    }

    public static final boolean isScreenOriatationPortrait(Context context) {
        // Returns true only for portrait. Landscape and undefined orientations give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
