package com.velleno.rasa.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ScreenUtils;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.MyApplication;
import com.velleno.rasa.R;
import com.velleno.rasa.model.ChannelInfo;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.RockerView;
import java.util.ArrayList;
import java.util.Locale;

public class LiveOrBackActivity extends FragmentActivity implements IAVListener, View.OnClickListener {
    private SharedPreferences session;
    /**
     * Time of the last joystick command in ms, used by getDirection for its 500 ms throttle.
     */
    private long time;
    private ImageView ivPeople;
    private ImageView ivMirror;
    private TextView mDataContent;
    private TextView mTvchannel;
    private TextView mTvSpeed;
    private LinearLayout mllPlay;
    private Monitor mSingleMonitor;
    private TextView mTitle;

    private ImageView ivObsError;
    private LinearLayout layoutObsLayout;

    private CheckBox land_ptz_cruise;
    private CheckBox land_ptz_watch;
    private CheckBox land_ptz_zoom;
    private CheckBox land_ptz_focus;
    private RelativeLayout land_showPtz;
    private LinearLayout land_layoutPtzZoom;
    private LinearLayout land_layoutPtzFocus;
    private LinearLayout land_layoutPtzCruise;
    private LinearLayout land_layoutPtzWatch;

    private CheckBox ptz_cruise;
    private CheckBox ptz_watch;
    private CheckBox ptz_auto;

    private RelativeLayout showPtz;
    private LinearLayout layoutPtzCruise;
    private LinearLayout layoutPtzWatch;
    private TextView tv_ptz_cruise;
    private TextView tv_ptz_watch;
    private TextView tv_ptz_auto;
    private PopupWindow ptzPop;

    public DeviceInfo curDeviceInfo;
    private MonitorInfo curSelectedMonitor;

    public boolean isObsPlayback;
    private String obsDevID;
    private String obsDevChannel;
    private long userId;

    private ChannelType isInitMode;

    private LinearLayout monitorContent;

    private ImageView btn_set;
    private ImageView btn_obs;
    private ImageView mImgIrcut;

    private TextView playback_quality;
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private int channelCurSelected = 0;
    private int hiddenSelected = 0;
    /**
     * 20 while the live control bar is shown, 30 while the playback bar is shown.
     */
    private int controlBarView = 20;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private String myYear;
    private String myMonth;
    private String myDay;
    private int iPlayBackChannel;
    private String playBackChannel;
    private int playbackSpeed;
    private Handler handler;

    private enum ChannelType {
        ONE, FOUR, NINE, HEX;
    }

    /**
     * 0: live
     */
    private int mediaCurState;



    private void showPopPtzPointer() {
        LayoutInflater mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = null;
        // Portrait fills the screen and dismisses through its own ll_ptzPop_dismiss area.
        // Landscape only wraps its content at the bottom.
        if (!ScreenUtils.isLandscape()) {
            convertView = mLayoutInflater.inflate(R.layout.dialog_live_ptz_position, null);
            LinearLayout ll_ptzPop_dismiss = (LinearLayout) convertView.findViewById(R.id.ll_ptzPop_dismiss);
            ptzPop = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ll_ptzPop_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ptzPop.dismiss();
                }
            });
        } else {
            convertView = mLayoutInflater.inflate(R.layout.dialog_live_ptz_position_land, null);
            ptzPop = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView ptz_pointer_set = (TextView) convertView.findViewById(R.id.ptz_pointer_set);
        TextView ptz_pointer_goto = (TextView) convertView.findViewById(R.id.ptz_pointer_goto);
        TextView live_ptz_dialog_delete = (TextView) convertView.findViewById(R.id.live_ptz_dialog_delete);
        TextView live_ptz_dialog_0 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_0);
        TextView live_ptz_dialog_1 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_1);
        TextView live_ptz_dialog_2 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_2);
        TextView live_ptz_dialog_3 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_3);
        TextView live_ptz_dialog_4 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_4);
        TextView live_ptz_dialog_5 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_5);
        TextView live_ptz_dialog_6 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_6);
        TextView live_ptz_dialog_7 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_7);
        TextView live_ptz_dialog_8 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_8);
        TextView live_ptz_dialog_9 = (TextView) convertView.findViewById(R.id.live_ptz_dialog_9);
        EditText ptz_pointer_et = (EditText) convertView.findViewById(R.id.ptz_pointer_et);
        // Holds the digits typed on the on-screen keypad. The EditText only mirrors it, so text
        // typed straight into the field is never read.
        StringBuffer ptzStr = new StringBuffer();

        ptz_pointer_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptzStr.toString().length() == 0){
                    ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.ptz_point_tips).toString());
                    return;
                }
                // The keypad only ever leaves digits in the buffer, and anything over 256 is
                // rolled back, so parseInt cannot fail here. Leading zeros still pass, so "007"
                // parses to 7.
                int ptzNum = Integer.parseInt(ptzStr.toString());
                // Presets are numbered 1 to 256 for the user, so 0 (or "000") is rejected rather
                // than sent as index -1.
                if (ptzNum == 0){
                    ToastUtil.showToast(LiveOrBackActivity.this, getText(R.string.ptz_point_tips).toString());
                    return;
                }
                // From here ptzStr names the command text, not the typed digits. The preset index
                // is sent zero-based and the channel one-based: preset 5 on channel 0 becomes "PUT
                // /PTZ/1/Presets/Set\r\n\r\nParam1=4".
                String ptzStr = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n\r\nParam1=" + (ptzNum - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), ptzStr, "");
                handler.sendEmptyMessage(130);
            }
        });

        ptz_pointer_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptzStr.toString().length() == 0){
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_tips));
                    return;
                }
                int ptzNum = Integer.parseInt(ptzStr.toString());
                if (ptzNum == 0){
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_tips));
                    return;
                }
                // Same mapping as Set: channel + 1 and preset - 1, so preset 1 on channel 2
                // becomes "PUT /PTZ/3/Presets/Goto\r\n\r\nParam1=0".
                String ptzStr = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n\r\nParam1=" + (ptzNum - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), ptzStr, "");
                handler.sendEmptyMessage(130);
            }
        });
        live_ptz_dialog_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ptzStr.toString().length() > 0) {
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                    ptz_pointer_et.setText(ptzStr.toString());
                }
            }
        });
        live_ptz_dialog_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("0");
                // Each key press appends first and then undoes the append if the number would pass
                // 256. Typing 2, 5, 7 leaves "25", because 257 is refused.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        live_ptz_dialog_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() -1);
                }
                ptz_pointer_et.setText(ptzStr.toString());
            }
        });
        ptzPop.setFocusable(true);
        // Fully transparent background (alpha 0). A non-null background together with setFocusable
        // lets a touch outside the popup dismiss it. The landscape layout has no dismiss view of
        // its own and relies on this.
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        ptzPop.setBackgroundDrawable(dw);
        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);
        Window mWindow = getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        // Keeps the activity window fully opaque behind the popup. The dismiss listener sets the
        // same value again.
        mLayoutParams.alpha = 1f;
        mWindow.setAttributes(mLayoutParams);
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = getWindow();
                WindowManager.LayoutParams mLayoutParams = window.getAttributes();
                mLayoutParams.alpha = 1f;
                window.setAttributes(mLayoutParams);
                // Cleared so later code can tell that no PTZ popup is open.
                ptzPop = null;
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                // 4: stop the PTZ movement
                if (isScreenOriatationPortrait(LiveOrBackActivity.this)) {
                    ptzControl(4);
                } else {
                    ptzControlLand(4);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            // While OBS playback is active, a result from request 1002 is ignored and the screen
            // stays as it is.
            if (isObsPlayback) {
                return;
            }
            if (session.getBoolean("jump_to_file_management", false)) {
                // The flag is cleared with a synchronous commit before finishing, so it takes
                // effect only once. The broadcast then asks another screen to show the file list.
                session.edit().putBoolean("jump_to_file_management", false).commit();
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
            } else {
                // The remote playback jump is consumed here. Settings and OBS buttons are hidden
                // because the screen switches to playback.
                session.edit().putBoolean("remote_jump_playback", false).commit();
                btn_set.setVisibility(View.GONE);
                btn_obs.setVisibility(View.GONE);
                showPlayBackFragment();
            }
        }
    }

    /**
     * 关闭cruise , watch;
     */
    private void closeOperateFocus() {
        // Portrait hides the PTZ panel with INVISIBLE, which keeps its layout space. The landscape
        // variant uses GONE.
        showPtz.setVisibility(View.INVISIBLE);
        showPtz(false);
        layoutPtzWatch.setVisibility(View.GONE);
        ptz_watch.setSelected(false);
        tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));

        layoutPtzCruise.setVisibility(View.GONE);
        ptz_cruise.setSelected(false);
        tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
    }

    /**
     * Landscape counterpart of closeOperateFocus. It also collapses the zoom and focus rows and
     * unselects their toggles.
     */
    private void closeOperateFocusLand() {
        land_layoutPtzZoom.setVisibility(View.GONE);
        land_ptz_zoom.setSelected(false);
        land_layoutPtzFocus.setVisibility(View.GONE);
        land_ptz_focus.setSelected(false);

        land_showPtz.setVisibility(View.GONE);
        showPtz(false);
        land_layoutPtzWatch.setVisibility(View.GONE);
        land_ptz_watch.setSelected(false);

        land_layoutPtzCruise.setVisibility(View.GONE);
        land_ptz_cruise.setSelected(false);
    }


    private void getDirection(RockerView.Direction direction) {
        Log.e("tag", "dirction :" + direction.name());
        long curTime = System.currentTimeMillis();
        // Throttles joystick output to at most one PTZ command per 500 ms. Since time starts at 0,
        // the first move always goes through.
        if (curTime - time > 500) {
            time = curTime;
            switch (direction) {
                case DIRECTION_LEFT:
                    ptzAuto("left");
                    break;
                case DIRECTION_UP:
                    ptzAuto("up");
                    break;
                case DIRECTION_RIGHT:
                    ptzAuto("right");
                    break;
                case DIRECTION_DOWN:
                    ptzAuto("down");
                    break;
                // Diagonals are collapsed onto one axis: down-left and up-right go horizontal,
                // down-right and up-left go vertical.
                case DIRECTION_DOWN_LEFT:
                    ptzAuto("left");
                    break;
                case DIRECTION_UP_RIGHT:
                    ptzAuto("right");
                    break;
                case DIRECTION_DOWN_RIGHT:
                    ptzAuto("down");
                    break;
                case DIRECTION_UP_LEFT:
                    ptzAuto("up");
                    break;
            }
        }
    }

    private void showLiveviewFragment() {
        // Any mediaCurState other than 0 means playback is on and must be stopped first. In live
        // mode only the "no data" text needs hiding.
        if (mediaCurState != 0) {
            stopPlayBack();
        } else {
            if (mDataContent.getVisibility() == View.VISIBLE) {
                mDataContent.setVisibility(View.GONE);
            }
        }

        if (isObsPlayback) {
            // Flipped before changeObsSelectStatus so that it renders the non-OBS state before the
            // OBS stream is stopped.
            isObsPlayback = !isObsPlayback;
            changeObsSelectStatus();
            obsStopPlayback();
        }

        showLive();
        layoutObsLayout.setVisibility(View.GONE);
        ivObsError.setVisibility(View.GONE);

        mSingleMonitor.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        monitorContent.setVisibility(View.VISIBLE);

        // Mirror and people-detection controls appear only for a pan/tilt device whose status is
        // 1. Their current values are requested from the device.
        if (curDeviceInfo.isShakingHead && curDeviceInfo.getStatus() == 1) {
            ivMirror.setVisibility(View.VISIBLE);
            ivPeople.setVisibility(View.VISIBLE);
            DevicesManage.getInstance().getMirrorMode(curDeviceInfo.getDid(), "0");
            String cmd = "GET /Pictures/1/PeopleDetect";
            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), cmd, "");
        }

        // controlBarView is 20 for the live bar and 30 for the playback bar. The bar is rebuilt
        // only when the mode actually changes.
        if (controlBarView != 20) {
            controlBarView = 20;
            resetControlBarStatus();
        }

        mTvchannel.setVisibility(View.GONE);
        mTvSpeed.setVisibility(View.GONE);
        playback_quality.setVisibility(View.GONE);
        mllPlay.setVisibility(View.GONE);

        mTitle.setText(curDeviceInfo.getNickName());
        checkIsAutoPlay();
    }

    private void showPlayBackFragment() {
        showplayBack();

        // Before closing the live views, the current layout is recorded in FList. Playing channels
        // are stored as playing, idle slots with a device id as not playing, and empty slots are
        // dropped.
        if (!playDevices.isEmpty()) {// 判断是否有通道在播放
            FList flist = FList.getInstance();
            for (MonitorInfo device : devices) {
                if (device.isPlaying()) {
                    flist.addLiveViewData(new ChannelInfo(
                            device.getDid(), device.getChannel(), false,
                            device.getName(), device.getNickName(),
                            device.getChannelSize(), true));
                } else {
                    if (!TextUtils.isEmpty(device.getDid())) {
                        flist.addLiveViewData(new ChannelInfo(
                                device.getDid(), device.getChannel(), false,
                                device.getName(), device.getNickName(),
                                device.getChannelSize(), false));
                    }
                }
            }
            // Remembers which tile was selected so the live layout can be restored after playback.
            hiddenSelected = channelCurSelected;
            // The four-way split has its own close routine. Every other split mode goes through
            // the init-mode variant.
            if (ChannelType.FOUR == isInitMode) {// 判断是几分屏
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, isInitMode, false);
            }
        }

        mTitle.setVisibility(View.GONE);
        monitorContent.setVisibility(View.GONE);
        ivPeople.setVisibility(View.GONE);
        ivMirror.setVisibility(View.GONE);
        if (curDeviceInfo.isDoubleIrcut) {
            mImgIrcut.setVisibility(View.GONE);
        }
        mSingleMonitor.setVisibility(View.VISIBLE);
        mDataContent.setText(getString(R.string.no_playback_data));

        if (controlBarView != 30) {
            controlBarView = 30;
            resetControlBarStatus();
        }
        mllPlay.setVisibility(View.VISIBLE);
        //服务器数据下的回放时间
        String playBackData = getIntent().getStringExtra("playback_data");
        // This local shadows the int field of the same name, so the field is written through this.
        String iPlayBackChannel = getIntent().getStringExtra("channel");

        if (null != playBackData && playBackData.length() > 0) {//远程数据的回放时间
            parsePlaybackTimeByPush(playBackData);
        } else {//没有远程推送时取系统当前时间
            initCurrentTime();
        }
        if (iPlayBackChannel == null || iPlayBackChannel.length() == 0) {
            this.iPlayBackChannel = 0;
        } else {
            // A non-numeric "channel" extra throws NumberFormatException. Only null or empty falls
            // back to channel 0.
            this.iPlayBackChannel = Integer.parseInt(iPlayBackChannel);
        }

        playBackChannel = makeNeedQueryChannel(this.iPlayBackChannel, curDeviceInfo.getChannelSize());
        // Channel and speed labels show only on multi-channel devices. The label is one-based, so
        // channel index 0 shows as 1. playbackSpeed is reset to 1 only in this branch.
        if (curDeviceInfo.getChannelSize() > 1) {
            mTvchannel.setVisibility(View.VISIBLE);
            mTvchannel.setText(String.format(Locale.ENGLISH, "%s %d", getText(R.string.dev_ircut_channel_show).toString(), this.iPlayBackChannel + 1));
            mTvSpeed.setVisibility(View.VISIBLE);
            mTvSpeed.setText("1x");
            playbackSpeed = 1;
        }
        // Date parts are passed without zero padding, so March 5 becomes "3" and "5".
        myYear = Integer.toString(currentYear);
        myMonth = Integer.toString(currentMonth);
        myDay = Integer.toString(currentDay);
        getRecordData(myYear, myMonth, myDay);
    }

    private boolean getObsStatus() {
        String username = session.getString("username", "");
        // The user id is stored per user name under "<username>_userId". A missing entry gives -1.
        userId = session.getLong(username + "_userId", -1);
        // Returns true only when no user id is stored. Otherwise it starts the channel query and
        // returns false.
        if (userId > -1) {
            obsDevID = curDeviceInfo.deviceId;
            // obsDevChannel must hold a decimal number, or parseInt throws.
            int channel = Integer.parseInt(obsDevChannel);
            obsGetStoreChannel(userId, curDeviceInfo.deviceId, channel);
        } else {
            return true;
        }
        return false;
    }

}
