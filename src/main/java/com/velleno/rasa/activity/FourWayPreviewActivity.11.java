package com.velleno.rasa.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.rasa.R;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.ToastUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class FourWayPreviewActivity extends BaseActivity implements IAVListener,
        View.OnClickListener {

    /**
     * Index into the grid of the channel that is selected; it starts at the first one.
     */
    private int channelCurSelected = 0;

    private TextView mTitle;
    private MonitorView monitorView;
    private boolean isRecording = false;
    private boolean isSupportAudio = false;

    private SharedPreferences session;
    private boolean isPtzLeft, isPtzRight, isPtzUp, isPtzDown, isPtzPlus, isPtzReduce,
            isPtzPlusFoucus, isPtzReduceFoucus;
    private List<String> groupInfos;
    private List<List<String>> childInfos;
    private boolean isSpeakLand = false;
    private ImageView mImgSpeakLand;
    private int curNicknameLegth;
    private Message message;
    private int iPlayBackChannel;
    private int ptzSpeedCgi;
    /**
     * Handles the codes 170, 180 and 190 posted by CodeRateTimerTask. arg1 carries the view
     * position.
     */
    private Handler handler;

    private String quality_distinct, quality_hd;

    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private MonitorInfo curSelectedMonitor;

    private ArrayList<MonitorInfo> playDevices;

    private StringBuilder nickName;


    /**
     * Builds a two-level list from groupInfos and childInfos. Group rows show an open or closed
     * arrow, and child rows show a check mark when the child matches iPlayBackChannel.
     */
    private class ChannelyAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public ChannelyAdapter(Context con) {
            inflater = LayoutInflater.from(con);
        }

        @Override
        public int getGroupCount() {
            return groupInfos == null ? 0 : groupInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Unlike getGroupCount, this does not check for null. childInfos must hold one list
            // for each group.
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
            // The id is the child position alone, so children in different groups share ids.
            // hasStableIds returns false to match.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated rows keep their views in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_choose_single_ichannel, null);
                holder = new ViewHolder();
                holder.mTitle = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.mImageView = (ImageView) convertView
                        .findViewById(R.id.ib_left);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTitle.setText(groupInfos.get(groupPosition));
            if (isExpanded) {
                holder.mImageView
                        .setBackgroundResource(R.drawable.list_put_open);
            } else {
                holder.mImageView
                        .setBackgroundResource(R.drawable.list_put_away);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_choose_child_ichannel, null);
                holder = new ChildViewHolder();
                holder.mChildText = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.mChildIv = (ImageView) convertView
                        .findViewById(R.id.cb_child_check);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            final String item = childInfos.get(groupPosition).get(childPosition);
            holder.mChildText.setText(item);

            // The check mark follows the child index alone, so the same position is marked in
            // every group.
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


    /**
     * Press sends a "start" command and sets one pending flag; release or cancel sends the
     * matching "stop" and clears that flag.
     */
    class PTZListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.iv_ptz_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A ptzSpeedCgi of 0 means no speed has been set, so the stored
                        // "ptz_speed" is used, or 9 if none is stored. The number is sent as a
                        // string.
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "down", (ptzSpeedCgi == 0 ? session
                                        .getInt("ptz_speed", 9) : ptzSpeedCgi)
                                        + "", "500", "start");
                        // Pressing down sets isPtzUp, and the isPtzUp branch below sends the
                        // matching "down" stop.
                        isPtzUp = true;
                        return true;
                    }

                    break;
                case R.id.iv_ptz_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "up", (ptzSpeedCgi == 0 ? session.getInt(
                                        "ptz_speed", 9) : ptzSpeedCgi) + "",
                                "500", "start");
                        // Pressing up sets isPtzDown, and the isPtzDown branch below sends the
                        // matching "up" stop.
                        isPtzDown = true;
                        return true;
                    }

                    break;
                case R.id.iv_ptz_left:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "left", (ptzSpeedCgi == 0 ? session.getInt(
                                        "ptz_speed", 9) : ptzSpeedCgi) + "",
                                "500", "start");
                        isPtzRight = true;
                        return true;
                    }

                    break;
                case R.id.iv_ptz_right:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "right", (ptzSpeedCgi == 0 ? session
                                        .getInt("ptz_speed", 9) : ptzSpeedCgi)
                                        + "", "500", "start");
                        isPtzLeft = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus:
                case R.id.land_iv_plus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Zoom and focus always use the fixed values "10" and "100", not the
                        // stored PTZ speed.
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "zoomin", "10", "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce:
                case R.id.land_iv_reduce:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "zoomout", "10", "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus_foucus:
                case R.id.land_iv_plus_foucus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "focus_far", "10", "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.iv_reduce_focus:
                case R.id.land_iv_reduce_focus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()),
                                "focus_near", "10", "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;

                default:
                    break;
            }
            // Only one stop is sent per release, for the first flag found in this order. Each flag
            // records which stop command goes with the button pressed, not the button's own
            // direction.
            if (isPtzDown) {
                // Only release and cancel send a stop. Move events fall through to the final
                // return true.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "up", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzDown = false;
                    return true;
                }
            } else if (isPtzRight) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "left", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzRight = false;
                    return true;
                }
            } else if (isPtzLeft) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "right", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzLeft = false;
                    return true;
                }
            } else if (isPtzUp) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "down", (ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi) + "", "500", "stop");
                    isPtzUp = false;
                    return true;
                }
            } else if (isPtzPlus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "zoomin", "10", "100", "stop");
                    isPtzPlus = false;
                    return true;
                }
            } else if (isPtzReduce) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "zoomout", "10", "100", "stop");
                    isPtzReduce = false;
                    return true;
                }
            } else if (isPtzPlusFoucus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "focus_far", "10", "100", "stop");
                    isPtzPlusFoucus = false;
                    return true;
                }
            } else if (isPtzReduceFoucus) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
                            Integer.toString(curSelectedMonitor.getChannel()),
                            "focus_near", "10", "100", "stop");
                    isPtzReduceFoucus = false;
                    return true;
                }
            }
            // Every touch on these buttons is consumed, so no click handling on the view runs.
            return true;
        }

    }


    // ====================SpeakListener==============================//
    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.land_iv_speak:
                    // These checks run for every event, including the release, before the stop
                    // branch below is reached.
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        return true;
                    }
                    if (isRecording) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The live audio stream is closed before talking starts, and reopened
                        // after talking stops, but only when audio is supported.
                        if (isSupportAudio) {
                            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                                    Integer.toString(curSelectedMonitor.getChannel()));
                        }
                        DevicesManage.getInstance().startTalk(curSelectedMonitor.getDid());
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");

                        isSpeakLand = true;
                        if (null != mImgSpeakLand) {
                            mImgSpeakLand.setSelected(true);
                        }
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.start_talk).toString());

                        startSpeakImage();
                        // Returning false lets the view's own touch handling run after a press.
                        return false;
                    }

                // Any event other than a press falls through to here and then to the release check
                // below.
                default:
                    break;
            }

            // Stop only runs if a press started a talk. A release with no earlier press does
            // nothing.
            if (isSpeakLand) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopSpeakImage();
                    DevicesManage.getInstance().stopTalk(curSelectedMonitor.getDid());
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                    isSpeakLand = false;
                    if (null != mImgSpeakLand) {
                        mImgSpeakLand.setSelected(false);
                    }
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.stop_talk).toString());
                    if (isSupportAudio) {
                        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
                                Integer.toString(curSelectedMonitor.getChannel()));
                    }
                }
            }
            return false;
        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * 更新 码率的定时器任务
     */
    class CodeRateTimerTask extends TimerTask {

        @Override
        public void run() {
            // Other code that changes playDevices must lock on the same list, or this loop can
            // fail while another thread edits the list.
            synchronized (playDevices) {
                for (MonitorInfo playDevice : playDevices) {//所有通道
                    if (!playDevice.isOffLine) {
                        // One shared builder is used for every device. Cutting it back to the base
                        // nickname length drops the previous device's suffix before this one's is
                        // added.
                        nickName.setLength(curNicknameLegth);
                        if (playDevice.getChannelSize() > 1) {
                            // Channels are zero-based, so channel 0 shows as "-1". With a base of
                            // "Cam", channel 0, quality 6 and a rate of 128, the title becomes
                            // "Cam-1-" + quality_hd + "-128KB/s".
                            nickName.append("-").append((playDevice.getChannel() + 1));
                        }
                        // Only quality 6 gets the quality_hd label. Every other value, including
                        // unknown ones, gets quality_distinct.
                        if (playDevice.getQuality() == 6) {      // 极清
                            nickName.append("-").append(quality_hd);
                        } else {                                // 标清
                            nickName.append("-").append(quality_distinct);
                        }
                        nickName.append("-").append(playDevice.monitor.codeRate).append("KB/s");

                        int position = playDevice.getPosition();
                        // A fresh Message is needed for each send because the queue owns a message
                        // once it is sent. The message field only holds the latest one.
                        message = Message.obtain();
                        message.what = 180;
                        message.arg1 = position;
                        message.obj = nickName.toString();
                        // A time of uptimeMillis() means the message is due right away.
                        handler.sendMessageAtTime(message, SystemClock.uptimeMillis());

                        // This counter goes up once per timer run. After the 21st run without the
                        // counter being lowered, message 170 is sent on every later run.
                        playDevice.monitor.NotDataTime +=1;
                        if(playDevice.monitor.NotDataTime > 20){
                            message = Message.obtain();
                            message.what = 170;
                            message.arg1 = position;
                            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        }
                        // Message 190 is sent only while the view at this position is visible and
                        // has frame data.
                        int res = monitorView.getViewVisibility(16000, position);
                        if (res == View.VISIBLE) {
                            if(playDevice.monitor.m_yuvDatas != null){
                                message = Message.obtain();
                                message.what = 190;
                                message.arg1 = position;
                                handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                            }

                        }
                    }
                }
            }
        }
    }

}
