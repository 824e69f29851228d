package com.velleno.rasa.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.velleno.rasa.R;
import com.velleno.rasa.cmd.CmdImages;
import com.velleno.rasa.helper.CapCacheForLive;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.device.IrcutUtils;
import com.velleno.rasa.view.ZFTimeLine;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Live view and playback screen.
 */
public class LiveOrBackActivity extends FragmentActivity implements IAVListener,
        View.OnClickListener  {

    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    private int channelCurSelected = 0;
    private MonitorInfo curSelectedMonitor;

    private boolean isRecording = false;       //是否正在录像
    private boolean isSupportPTZ = false;       //设备是否支持ptz功能

    private boolean fullScreen = false;

    /**
     * Either 20 or 40; 40 marks the ircut panel as open.
     */
    private int controlBarView = 20;

    private long startTimeByMills = 0; //开始时间毫秒
    private long endTimeByMills = 0; //结束时间毫秒

    //调节亮灯
    private ImageView mImgIrcut;
    private TextView ircutNormal;
    private TextView ircutColor;
    private TextView ircutIntelli;
    private TextView ircutNormalLand;
    private TextView ircutColorLand;
    private TextView ircutIntelliLand;

    private IRCUT ircut;
    private String preIrcutMode;
    private int preIrcutMonitorPositon;

    //ptz
    private RelativeLayout showPtz;
    private CheckBox ptz_auto;
    private CheckBox ptz_zoom;
    private CheckBox ptz_focus;
    private CheckBox ptz_watch;
    private CheckBox ptz_cruise;
    private TextView tv_ptz_auto;
    private TextView tv_ptz_watch;
    private TextView tv_ptz_cruise;
    private LinearLayout layoutPtzWatch;
    private LinearLayout layoutPtzCruise;

    private RelativeLayout land_showPtz;
    private CheckBox land_ptz_auto;
    private CheckBox land_ptz_zoom;
    private CheckBox land_ptz_focus;
    private CheckBox land_ptz_watch;
    private CheckBox land_ptz_cruise;
    private LinearLayout land_layoutPtzZoom;
    private LinearLayout land_layoutPtzFocus;
    private LinearLayout land_layoutPtzWatch;
    private LinearLayout land_layoutPtzCruise;

    private Dialog exitDialog;

    private CapCacheForLive mCapCache;

    private ZFTimeLine mRuleView;
    private ZFTimeLine mlandRuleview;

    private int mLastPosition; //上一个播放索引
    private int m_timezoneOffset;

    private long middleTimeLong;
    private Calendar calendar;

    //当前的播放状态(在录像回放和对讲时判断状态用)
    private int mediaCurState;

    private boolean isOpenSeek;

    public boolean isObsPlayback;
    private String obsDevID;
    /**
     * While this is false, OBS progress reports are ignored entirely.
     */
    private boolean canScrollByObsSeek;

    private Handler handler;
    @Override
    public void updateMoreDataAVInfoDate(String strDid, int channel, int date, byte battery) {

        // Until mLastPosition is nonzero, every progress report is ignored, for both OBS playback
        // and device playback.
        if (mLastPosition == 0) {
            return;
        }

        if (isObsPlayback) {
            if (!canScrollByObsSeek) {
                return;
            }
            if (obsDevID.length()>0) {
                middleTimeLong = date;
                // The multiply is done on the long field, so seconds become milliseconds without
                // int overflow. For example, 90 becomes 90,000. This path adds no timezone offset,
                // unlike device playback.
                middleTimeLong = middleTimeLong * 1000L;
                // OBS time is clamped into [startTimeByMills, endTimeByMills] before any other
                // check, so it is stored even when the update is then dropped.
                if (middleTimeLong < startTimeByMills) {
                    middleTimeLong = startTimeByMills;
                }
                if (middleTimeLong > endTimeByMills) {
                    middleTimeLong = endTimeByMills;
                }
                // While either time line is being dragged or a seek is open, the clamped time is
                // kept but no redraw is posted.
                if (mRuleView.getIsTouching() || mlandRuleview.getIsTouching() || isOpenSeek) {
                    return;
                }
                // A repeated second posts only one redraw. in_iMsec is updated after the touch
                // check, so a second dropped during a drag can still redraw once the drag ends.
                if (in_iMsec == date) return;
                in_iMsec = date;
                handler.sendEmptyMessage(250);
            }
            return;
        }

        // Device playback updates count only while mediaCurState is 1.
        if (mediaCurState != 1) return;
        if (mRuleView.getIsTouching() || mlandRuleview.getIsTouching() || isOpenSeek) return;

        if (in_iMsec == date) return;
        in_iMsec = date;

        // After a seek, the next seekTimeCount distinct seconds are skipped. Repeats and drag-time
        // reports don't use up the count.
        if (seekTimeCount > 0) {
            seekTimeCount--;
            return;
        }

        // The first accepted time closes exitDialog and cancels the pending message 230, so that
        // message cannot fire afterwards.
        if (exitDialog.isShowing()) {
            handler.removeMessages(230);
            exitDialog.dismiss();
        }

        // date is in seconds. It is widened to long before the multiply, because an int product
        // overflows past about 2.1 billion ms. For example, date 100 with an offset of 3,600,000
        // gives 3,700,000 ms.
        calendar.setTimeInMillis((long) date * 1000L + m_timezoneOffset);
        middleTimeLong = calendar.getTimeInMillis();

        handler.sendEmptyMessage(250);

        // Message 240 is sent only on an exact match with endTimeByMills. This path does not
        // clamp, so a time past the end does not send it.
        if (middleTimeLong == endTimeByMills) {
            handler.sendEmptyMessage(240);
        }

    }

    /**
     * Last second value accepted from updateMoreDataAVInfoDate, used to drop repeats.
     */
    private int in_iMsec;



    private int seekTimeCount;

    /** 判断是否暂停 */
    private boolean isPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    portraitScreen();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void queryIrcut(MonitorInfo info, DeviceInfo dev) {
        // While recording, the request is refused and no panel state changes.
        if (isRecording) {
            ToastUtil.showToast(this,
                    getText(R.string.record_ing).toString());
            return;
        }
        // controlBarView is either 20 or 40, and 40 means the ircut panel is open. Opening the
        // panel clears PTZ on both the monitor and this screen.
        if (controlBarView != 40) {
            controlBarView = 40;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                changePtzStatus(false);
            }
            preIrcutMonitorPositon = curSelectedMonitor.getPosition();
            mImgIrcut.setSelected(true);
            // Single-channel devices are always queried as channel 1. Others use channel + 1, so
            // channel 0 is queried as 1 and channel 2 as 3.
            if (mCapCache != null) {
                //得到默认值
                if (dev.getChannelSize() == 1) {
                    ircut = mCapCache.getIrCut(1);
                } else {
                    ircut = mCapCache.getIrCut(info.getChannel() + 1);
                }
            }
            // If no cache exists, ircut keeps whatever it last held, and the labels are updated
            // only when it is non-null.
            if (ircut != null) {
                preIrcutMode = ircut.Mode;
                if (isSoftLight()) handleSoftLight();
                else {
                    ircutNormal.setText(getResources().getText(R.string.config_ircut_night_normal));
                    ircutColor.setText(getResources().getText(R.string.config_ircut_night_color));
                    ircutIntelli.setText(getResources().getText(R.string.config_ircut_night_intelligence));

                    ircutNormalLand.setText(getResources().getText(R.string.config_ircut_night_normal));
                    ircutColorLand.setText(getResources().getText(R.string.config_ircut_night_color));
                    ircutIntelliLand.setText(getResources().getText(R.string.config_ircut_night_intelligence));

                    // The normal labels map color to 1, intelligent to 2, and the two
                    // variable-light modes to -1, which highlights none. Any other mode maps to 0.
                    if (TextUtils.equals(ircut.Mode, "color")) {
                        resetIrcutTv(1);
                    } else if (TextUtils.equals(ircut.Mode, "intelligent")) {
                        resetIrcutTv(2);
                    }else if (TextUtils.equals(ircut.Mode, "variablewhitelight") || TextUtils.equals(ircut.Mode, "variableinfraredlight")) {
                        resetIrcutTv(-1);
                    } else {
                        resetIrcutTv(0);
                    }
                }
            }

        } else {
            mImgIrcut.setSelected(false);

            controlBarView = 20;
        }
        resetControlBarStatus();
    }

    private boolean isSoftLight(){
        // The channel number here is always channelCurSelected + 1, whatever the device's channel
        // count.
        return mCapCache!=null && mCapCache.isSoftLight(channelCurSelected+1);
    }
    
    private void handleSoftLight(){
        ircutNormal.setText(getResources().getText(R.string.config_ircut_night_intelligence));
        ircutColor.setText(getResources().getText(R.string.dev_ircut_red));
        ircutIntelli.setText(getResources().getText(R.string.dev_ircut_white));

        ircutNormalLand.setText(getResources().getText(R.string.config_ircut_night_intelligence));
        ircutColorLand.setText(getResources().getText(R.string.dev_ircut_red));
        ircutIntelliLand.setText(getResources().getText(R.string.dev_ircut_white));

        // In soft-light layout the same three labels mean intelligent (0), infrared (1) and white
        // (2). Any other mode highlights none.
        if (TextUtils.equals(ircut.Mode, "intelligent")) {
            resetIrcutTv(0);
        } else if (TextUtils.equals(ircut.Mode, "variableinfraredlight")){
            resetIrcutTv(1);
        } else if (TextUtils.equals(ircut.Mode, "variablewhitelight")) {
            resetIrcutTv(2);
        } else {
            resetIrcutTv(-1);
        }
    }

    /**
     * 红外
     */
    private void resetIrcutTv(int type) {
        // All six labels are reset first, so one portrait label and its landscape copy end up
        // highlighted together. Type -1 or any other unknown value leaves all of them white.
        ircutNormal.setTextColor(Color.WHITE);
        ircutColor.setTextColor(Color.WHITE);
        ircutIntelli.setTextColor(Color.WHITE);

        ircutNormalLand.setTextColor(Color.WHITE);
        ircutColorLand.setTextColor(Color.WHITE);
        ircutIntelliLand.setTextColor(Color.WHITE);
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        switch (type) {
            case 0:
                ircutNormal.setTextColor(color);
                ircutNormalLand.setTextColor(color);
                break;
            case 1:
                ircutColor.setTextColor(color);
                ircutColorLand.setTextColor(color);
                break;
            case 2:
                ircutIntelli.setTextColor(color);
                ircutIntelliLand.setTextColor(color);
                break;
        }
    }

    /**
     * 发送日夜切换模式
     */
    private void setIrcut() {
        if(ircut == null){
            return;
        }
        // Pending message 140 is removed before message 130 is sent, so the two never overlap.
        handler.removeMessages(140);
        handler.sendEmptyMessage(130);
        // a sensitivity of 0 falls back to 25
        if (ircut.Sensitivity == 0) {
            ircut.Sensitivity = 25;
        }
        int delaySec;

        // initiative uses InitiveSwitchTime, and every other mode uses PassivitySwitchTime. Both
        // have a floor of 3 s, so 1 becomes 3 and 10 stays 10. The result is written into ircut
        // itself.
        if(TextUtils.equals("initiative",ircut.Mode)){
            delaySec = Math.max(ircut.InitiveSwitchTime,3);
        }else{
            delaySec = Math.max(ircut.PassivitySwitchTime,3);
        }

        ircut.SwitchTime = delaySec;

        // Only "true", in any case, becomes "reverse". Other values are sent as they are.
        if("true".equalsIgnoreCase(ircut.IrCutReverse)){
            ircut.IrCutReverse = "reverse";
        }
        // Channel numbering matches queryIrcut: 1 for single-channel devices, otherwise channel +
        // 1. channelCurSelected must be a valid index into devices.
        if(devices.get(channelCurSelected).getChannelSize() == 1) {
            String xml = IrcutUtils.getIrcutXML(ircut);
            CmdImages.putIrcutFilter(curSelectedMonitor.getDid(), 1, xml, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        }else {
            int channel = devices.get(channelCurSelected).getChannel() + 1;
            String xml = IrcutUtils.getIrcutXML(ircut);
            CmdImages.putIrcutFilter(curSelectedMonitor.getDid(), channel, xml, "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        }


    }

    private String getIrcutXML(){

        // Positional %n$s placeholders bind to the argument order below. Sensitivity and
        // SwitchTime are ints printed through %s.
        String xml = "<IrCutFillter Version=\"1.0\">\n" +
                "<Mode>%1$s</Mode>\n" +
                "<DayStartTime>%2$s</DayStartTime>\n" +
                "<DayEndTime>%3$s</DayEndTime>\n" +
                "<Sensitivity>%4$s</Sensitivity>\n" +
                "<SwitchTime>%5$s</SwitchTime>\n" +
                "<IrCutReverse>%6$s</IrCutReverse>\n" +
                "<ColorLastTime>%7$s</ColorLastTime>\n" +
                "</IrCutFillter>";
        return String.format(xml, ircut.Mode, ircut.DayStartTime, ircut.DayEndTime,
                ircut.Sensitivity, ircut.SwitchTime, ircut.IrCutReverse, ircut.ColorLastTime);
    }

    /**
     * Portrait PTZ bar. Types 1 to 6 select auto, zoom, focus, none, watch and cruise. Only auto
     * opens the pointer popup, and only 4 to 6 call showPtz(true). Any other type only makes the
     * bar visible.
     */
    private void ptzControl(int nType) {
        if(showPtz.getVisibility()!= View.VISIBLE) {
            showPtz.setVisibility(View.VISIBLE);
        }

        switch (nType) {
            case 1: {
                ptz_auto.setSelected(true);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.colorPrimary));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                showPopPtzPointer();
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 2: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(true);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 3: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(true);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 4: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(true);
                break;
            }
            case 5: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(true);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.colorPrimary));
                ptz_cruise.setSelected(false);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.text_ptz_color));
                layoutPtzWatch.setVisibility(View.VISIBLE);
                layoutPtzCruise.setVisibility(View.GONE);
                showPtz(true);
                break;
            }
            case 6: {
                ptz_auto.setSelected(false);
                tv_ptz_auto.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_zoom.setSelected(false);
                ptz_focus.setSelected(false);
                ptz_watch.setSelected(false);
                tv_ptz_watch.setTextColor(getResources().getColor(R.color.text_ptz_color));
                ptz_cruise.setSelected(true);
                tv_ptz_cruise.setTextColor(getResources().getColor(R.color.colorPrimary));
                layoutPtzWatch.setVisibility(View.GONE);
                layoutPtzCruise.setVisibility(View.VISIBLE);
                showPtz(true);
                break;
            }
            default: {
                break;
            }
        }
    }
    /**
     * Landscape PTZ bar. Unlike portrait, zoom and focus have their own sub-layouts, and only type
     * 4 calls showPtz(true).
     */
    private void ptzControlLand(int nType) {
        if(land_showPtz.getVisibility()!= View.VISIBLE) {
            land_showPtz.setVisibility(View.VISIBLE);
        }

        switch (nType) {
            case 1: {
                land_ptz_auto.setSelected(true);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(false);
                showPopPtzPointer();
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 2: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(true);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(false);
                land_layoutPtzZoom.setVisibility(View.VISIBLE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 3: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(true);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(false);
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.VISIBLE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 4: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(false);
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(true);
                break;
            }
            case 5: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(true);
                land_ptz_cruise.setSelected(false);
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.VISIBLE);
                land_layoutPtzCruise.setVisibility(View.GONE);
                showPtz(false);
                break;
            }
            case 6: {
                land_ptz_auto.setSelected(false);
                land_ptz_zoom.setSelected(false);
                land_ptz_focus.setSelected(false);
                land_ptz_watch.setSelected(false);
                land_ptz_cruise.setSelected(true);
                land_layoutPtzZoom.setVisibility(View.GONE);
                land_layoutPtzFocus.setVisibility(View.GONE);
                land_layoutPtzWatch.setVisibility(View.GONE);
                land_layoutPtzCruise.setVisibility(View.VISIBLE);
                showPtz(false);
                break;
            }
            default: {
                break;
            }
        }
    }

}
