package com.velleno.rasa.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.ToastUtil;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {

    private MonitorView monitorView;
    private int channelCurSelected = 0;                        // 当前选中第几个通道 从 0 开始
    private StringBuilder nickName;
    private String quality_distinct;
    private String quality_hd;
    private ArrayList<MonitorInfo> playDevices;

    private ArrayList<String> list = new ArrayList<>();                                 // 所有功能集合
    private Message message;
    //codeRate
    private Map<Integer, String> historyCodeRateMap;                                    // 码率数据缓存
    private Handler handler;



    private float codeRateUpdateTime;
    private int curNicknameLegth;  //默认加载的昵称的长度


    private enum ChannelType {ONE, FOUR, NINE, HEX}

    private ChannelType channelType;

    private int iPlayBackChannel;                                               // 回放点击的通道号 从 0 开始
    public DeviceInfo curDeviceInfo;
    private List<String> groupInfos;
    private List<List<String>> childInfos;
    private TextView mTitle;
    private ImageView mImgSpeakLand;


    private boolean isRecording = false;    //判断是否正在录像
    private boolean isSupportAudio = false; //当前播放设备是否支持音频
    private boolean isSpeakLand = false;

    private MonitorInfo curSelectedMonitor; //当前播放选中的监控

    /**
     * 监控码率线程
     *
     */
    class CodeRateTimerTask extends TimerTask {
        @Override
        public void run() {
            // Iteration holds the playDevices lock, so any code that changes the list must lock
            // the same object. This runs on the timer thread and reaches the UI only through
            // handler messages.
            synchronized (playDevices) {
                for (MonitorInfo info : playDevices) {
                    // Offline devices get no title update and no counter change.
                    if (!info.isOffLine) {
                        // nickName is shared by every device and tick, so it is cut back to the
                        // base nickname length before suffixes are added; otherwise each pass
                        // would keep appending to the previous title.
                        nickName.setLength(curNicknameLegth);
                        // The channel suffix is 1-based and added only for devices with more than
                        // one channel.
                        if (info.getChannelSize() > 1) {
                            nickName.append("-").append(info.getChannel() + 1);
                        }
                        // Quality value 6 takes the hd label; every other value takes
                        // quality_distinct.
                        if (info.getQuality() == 6) {
                            nickName.append("-").append(quality_hd);
                        } else {
                            nickName.append("-").append(quality_distinct);
                        }
                        if (info.getChannel() == channelCurSelected) {
                            // codeRateUpdateTime is one counter for the selected channel only. It
                            // grows by 1.5 per tick, so after a reset a fresh rate is read on the
                            // eighth tick (7 x 1.5 = 10.5 >= 10). On the other ticks the cached
                            // string for that channel is shown, if one exists.
                            if (codeRateUpdateTime >= 10) {
                                //更新码率
                                int codeRate = DevicesManage.getInstance().getCodeRateByChannel(info.getDid(), info.getChannel());
                                String currCode;
                                // Rates below 1024 are shown as Kbps. Otherwise the rate is
                                // divided by 1024 with two decimals, e.g. 1536 -> "1.50Mbps".
                                if (codeRate < 1024) {
                                    currCode = codeRate + "Kbps";
                                    nickName.append("-").append(codeRate).append("Kbps");
                                } else {
                                    DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                                    try {
                                        currCode = decimalFormat.format(codeRate / 1024.0) + "Mbps";
                                        nickName.append("-").append(decimalFormat.format(codeRate / 1024.0)).append("Mbps");
                                    } catch (Throwable e) {
                                        throw new IllegalMonitorStateException();
                                    }
                                }

                                historyCodeRateMap.put(channelCurSelected, currCode);
                                codeRateUpdateTime = 0;
                            } else {
                                codeRateUpdateTime += 1.5;
                                String codeRateHistory = historyCodeRateMap.get(channelCurSelected);
                                if (codeRateHistory != null) {
                                    nickName.append("-").append(codeRateHistory);
                                }
                            }
                        }
                        int index = info.getPosition();
                        //更新码率
                        message = Message.obtain();
                        message.what = 180;
                        message.arg1 = index;
                        // toString takes a snapshot, because the builder is truncated and reused
                        // for the next device.
                        message.obj = nickName.toString();
                        handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        //叠加
                        info.monitor.NotDataTime += 1;
                        if (info.monitor.NotDataTime > 20) {
                            message = Message.obtain();
                            message.what = 170;
                            message.arg1 = index;
                            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        }
                        //画面异常处理
                        if (monitorView.getViewVisibility(16000, index) == View.VISIBLE) {
                            if (info.monitor.m_yuvDatas != null) {
                                message = Message.obtain();
                                message.what = 190;
                                message.arg1 = index;
                                handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                            }
                        }
                    }
                }
            }
        }
    }

    private class ChannelyAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public ChannelyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return groupInfos == null ? 0 : groupInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Unlike getGroupCount, this expects childInfos to be non-null and to hold a list for
            // every group.
            return childInfos.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupInfos.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childInfos.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_single_ichannel, null);
                holder = new ViewHolder();
                holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.ib_left);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTitle.setText(groupInfos.get(groupPosition));
            if (isExpanded) {
                holder.mImageView.setBackgroundResource(R.drawable.list_put_open);
            } else {
                holder.mImageView.setBackgroundResource(R.drawable.list_put_away);
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_child_ichannel, null);
                holder = new ChildViewHolder();
                holder.mChildText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.mChildIv = (ImageView) convertView.findViewById(R.id.cb_child_check);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            final String group = childInfos.get(groupPosition).get(childPosition);
            holder.mChildText.setText(group);

            // The check mark compares only childPosition with iPlayBackChannel, so the same
            // position is marked in every group.
            if (iPlayBackChannel == childPosition) {
                holder.mChildIv.setSelected(true);
            } else {
                holder.mChildIv.setSelected(false);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private final class ViewHolder {
            TextView mTitle;
            ImageView mImageView;
        }

        private final class ChildViewHolder {
            TextView mChildText;
            ImageView mChildIv;
        }

    }


    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //全屏模式下的语音对讲按钮
            if (v.getId() == R.id.land_iv_speak) {
                //判断分享设备是否有对讲权限
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                    return true;
                }  //再次判断对方是否有对讲权限
                // A positive Attr3 also needs "4" in list. Attr3 of zero passes both checks.
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(LiveOrBackActivity.this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("4")) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.permission_no_access));
                    return true;
                }

                // For this button, these checks run again on UP and CANCEL. If any of them returns
                // true, the stop block below is skipped and isSpeakLand stays set.
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return true;
                }
                if (isRecording) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.record_ing).toString());
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Device audio is closed while talking and reopened after stopping, so the
                        // two calls must stay paired.
                        if (isSupportAudio) {
                            //关闭设备监听
                            DevicesManage.getInstance().closeAudioStream(
                                    curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        // In single view on a multi-channel device, talk uses the 1-based channel;
                        // otherwise it uses channel 0. The stop branch repeats this test, so
                        // channelType must not change between DOWN and UP.
                        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
                            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);//开始对讲
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                        } else {
                            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);//开始对讲
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                        }
                        isSpeakLand = true;
                        if (mImgSpeakLand != null) {
                            mImgSpeakLand.setSelected(true);
                        }
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.start_talk).toString());
                        startSpeakImage();
                        // Returning false lets the view's own touch handling continue, so the
                        // later UP or CANCEL still arrives.
                        return false;
                }
            }
            // Stopping does not check the view id and runs for any view this listener is attached
            // to.
            if (isSpeakLand) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopSpeakImage();
                        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
                            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);   //停止对讲
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        } else {
                            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);   //停止对讲
                            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        }
                        isSpeakLand = false;
                        if (mImgSpeakLand != null) {
                            mImgSpeakLand.setSelected(false);
                        }
                        ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.stop_talk).toString());
                        if (isSupportAudio) {
                            //开启设备监听
                            DevicesManage.getInstance().openAudioStream(
                                    curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        break;
                }
            }
            return false;
        }
    }

}
