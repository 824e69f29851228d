package com.velleno.rasa.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.fragment.FragmentCamera;
import com.velleno.rasa.fragment.PlayBackChooseFragment;
import com.velleno.rasa.helper.CapCacheForLive;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.MonitorInfo;
import com.velleno.rasa.model.obsreturn.OBS_STATUS;
import com.velleno.rasa.model.xmlconfig.CFG_4GCARD;
import com.velleno.rasa.model.xmlconfig.IRCUT;
import com.velleno.rasa.model.xmlconfig.PEOPLE;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.utils.DoubleClickAble;
import com.velleno.rasa.utils.LogUtils;
import com.velleno.rasa.utils.NetworkUtils;
import com.velleno.rasa.utils.ObsServerApi;
import com.velleno.rasa.utils.ObsTimeParser;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.view.ZFTimeLine;
import com.velleno.rasa.view.calendar.CalendarView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class LiveOrBackActivity extends FragmentActivity implements View.OnClickListener, IAVListener {

	private enum ChannelType {
		ONE,
		FOUR,
		NINE,
		HEX
	}

	public DeviceInfo curDeviceInfo;  ///当前设备信息

	private CapCacheForLive mCapCache;//用以支持双ircut

	private ImageView ivObsError;

	private int mLastPosition;
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;
	private String myYear, myMonth, myDay, myHour = "00", myMinute = "00";
	private TextView currentTimeText;
	private String currentDate;
	private CalendarView calendarView;
	private String selectTime;
	private int iPlayBackChannel;
	private String playBackChannel;
	private PopupWindow window;

	private Dialog exitDialog;

	private RelativeLayout showPtz;
	private ImageView ivPeople, ivMirror, ivPeopleLand, ivMirrorLand;
	private Button btnObsQuickOpen;
	private PEOPLE people;
	private IRCUT ircut;
	private String preIrcutMode;

	private ImageView mImgPlay, mImgPlayLand, btn_obs, btn_set, iv_capture, iv_capture_click, mImgIrcut;
	private LinearLayout mllPlay;
	private TextView mTvSpeed;
	private TextView playback_quality;
	private ImageView ivRightAlarm, iv_wifi;

	private TextView mDataContent;
	private ZFTimeLine mRuleView,mlandRuleview;
	private long startTimeByMills = 0;
	private long endTimeByMills = 0;

	private ArrayList<MonitorInfo> devices = new ArrayList<>();

	private int channelCurSelected = 0;//当前选中channel,默认选中第一个  =0
	private ChannelType channelType;//分屏选中的模式
	private int hiddenSelected = 0;

	private SharedPreferences session;
	private ArrayList<String> list = new ArrayList<>();//权限列表

	private MonitorInfo curSelectedMonitor;//当前选中单独项

	private boolean isCanRecord = false;//是否可以录像
	private CFG_4GCARD cfg;
	private boolean obsServerEnable = true;
	private OBS_STATUS obs_status;
	private String saleStopTime = "", indexesStopTime = "", storeStopTime = "";
	private boolean fullScreen = false;
	private long lastClickTime = 0;//最后点击时间

	private CheckBox ptz_focus, ptz_zoom, ptz_auto, ptz_watch, ptz_cruise;

	private CheckBox land_ptz_focus, land_ptz_zoom, land_ptz_auto, land_ptz_watch, land_ptz_cruise;

	private int controlBarView = 20;

	private int mediaCurState;
	private int ptzSpeedCgi;
	private DeviceInfo ptzDev;

	public boolean isObsPlayback;
	private String obsDevID;
	private String obsDevChannel;
	private long userId;
	private boolean isFirstLoadObs;
	private boolean isObsEnable;
	private int obsHasError;

	private String curPlaybackStream;
	private String prePlaybackStream;
	private boolean isChangeStream;

	private ZFTimeLine.OnTimeSeeklistener onTimeSeeklistener;

	private Handler handler;
	private Handler obsHandler;
	private int playbackSpeed;
	private PlayBackChooseFragment playBackChooseFragment;
	private Runnable exitDialogRunn;

	@Override
	public void onClick(View v) {

		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.tv_ircut_intelli:
			case R.id.land_tv_ircut_intelli:
				preIrcutMode = ircut.Mode;
				if (isSoftLight()){
					ircut.Mode = "variablewhitelight";
				}else {
					ircut.Mode = "intelligent";
				}
				resetIrcutTv(2);
				setIrcut();
				break;
			case R.id.tv_ircut_normal:
			case R.id.land_tv_ircut_normal:
				preIrcutMode = ircut.Mode;
				if (isSoftLight()){
					ircut.Mode = "intelligent";
				}else {
					ircut.Mode = "passivity";
				}
				resetIrcutTv(0);
				setIrcut();
				break;
			case R.id.tv_ircut_color:
			case R.id.land_tv_ircut_color:
				preIrcutMode = ircut.Mode;
				if (isSoftLight()){
					ircut.Mode = "variableinfraredlight";
				}else {
					ircut.Mode = "color";
				}
				resetIrcutTv(1);
				setIrcut();
				break;
			case R.id.iv_left_back:
				finish();
				break;
			case R.id.liveview_mirror_iv:
			case R.id.liveview_mirror_iv_land:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.image_rotate));
				exitDialog.show();
				handler.removeCallbacks(exitDialogRunn);
				handler.postDelayed(exitDialogRunn, 10000);
				if (!ivMirror.isSelected() && !ivMirrorLand.isSelected()) {
					DevicesManage.getInstance().setMirrorMode(curDeviceInfo.getDid(), "0", "center");
				} else {
					DevicesManage.getInstance().setMirrorMode(curDeviceInfo.getDid(), "0", "disable");
				}
				break;
			case R.id.liveview_people_iv:
			case R.id.liveview_people_iv_land:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (people == null) return;

				if (!ivPeople.isSelected() && !ivPeopleLand.isSelected()) {
					people.Enable = true;
				} else {
					people.Enable = false;
				}
				exitDialog.show();
				handler.removeCallbacks(exitDialogRunn);
				handler.postDelayed(exitDialogRunn, 10000);
				String cmd = "PUT /Pictures/1/PeopleDetect\r\n\r\n" + PutXMLString.getPeopleXml(people);
				DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), cmd, "");
				break;
			case R.id.tv_quality_mid:
			case R.id.land_tv_quality_mid:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (curSelectedMonitor.getQuality() == 1) {
					return;
				}
				setImageQuality(0);
				handler.sendEmptyMessage(130);
				break;
			case R.id.tv_quality_low:
			case R.id.land_tv_quality_low:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (curSelectedMonitor.getQuality() == 5) {
					return;
				}
				setImageQuality(5);
				handler.sendEmptyMessage(130);
				break;

			case R.id.tv_quality_high:
			case R.id.land_tv_quality_high:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				//高清
				if (curSelectedMonitor.getQuality() == 6) {
					return;
				}
				//重置画质
				resetImageQuality(6);
				keepOnlyHigh();
				setImageQuality(6);
				handler.sendEmptyMessage(130);
				break;

			case R.id.land_iv_ptz:
				if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(this).contains("ZWAP") &&
						(TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("3")) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				resetPTZControl();
				ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
				if (ptzDev != null) {
					ptzSpeedCgi = ptzDev.ptzSpeed;
				}
				break;
			case R.id.land_iv_quality:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				queryVideoQuality(devices.get(channelCurSelected));
				break;
			case R.id.iv_nvr_ptz_close:
				resetPTZControl();
				break;
			case R.id.live_ptz_auto_layout:
			case R.id.ptz_auto:
				if (ptz_auto.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(1);
				}
				break;
			case R.id.ptz_focus:
				if (ptz_focus.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(3);
				}
				break;
			case R.id.ptz_zoom:
				if (ptz_zoom.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(2);
				}
				break;

			case R.id.live_ptz_watch_layout:
			case R.id.ptz_watch:
				if (ptz_watch.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(5);
				}
				break;

			case R.id.live_ptz_cruise_layout:
			case R.id.ptz_cruise:
				if (ptz_cruise.isSelected()) {
					ptzControl(4);
				} else {
					ptzControl(6);
				}
				break;

			case R.id.land_ptz_auto:
				if (land_ptz_auto.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(1);
				}
				break;
			case R.id.land_ptz_focus:
				if (land_ptz_focus.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(3);
				}
				break;
			case R.id.land_ptz_zoom:
				if (land_ptz_zoom.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(2);
				}
				break;

			case R.id.land_ptz_watch:
				if (land_ptz_watch.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(5);
				}
				break;

			case R.id.land_ptz_cruise:
				if (land_ptz_cruise.isSelected()) {
					ptzControlLand(4);
				} else {
					ptzControlLand(6);
				}
				break;

			case R.id.land_btn_split_1:
			case R.id.liveview_page_one_img:
				if (channelType != ChannelType.ONE) {
					resetSpliteModeByInitMode(ChannelType.ONE);
				}
				break;
			case R.id.land_btn_split_4:
			case R.id.liveview_page_four_img:
				if (channelType != ChannelType.FOUR) {
					resetSpliteModeByInitMode(ChannelType.FOUR);
				}
				break;
			case R.id.land_btn_split_9:
			case R.id.liveview_page_nine_img:
				if (channelType != ChannelType.NINE) {
					resetSpliteModeByInitMode(ChannelType.NINE);
				}
				break;
			case R.id.land_btn_split_16:
			case R.id.liveview_page_hex_img:
				if (channelType != ChannelType.HEX) {
					resetSpliteModeByInitMode(ChannelType.HEX);
				}
				break;

			case R.id.land_iv_capture:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (curSelectedMonitor.monitor.m_yuvDatas != null) {
					Bitmap bitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width,
							curSelectedMonitor.monitor.m_height);
					screenShots(this, curSelectedMonitor.getDid(), channelCurSelected, bitmap, curSelectedMonitor.getNickName());
				}
				break;
			case R.id.iv_capture_click:
				if (fullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					portraitScreen();
				}
				iv_capture.setVisibility(View.GONE);
				iv_capture_click.setVisibility(View.GONE);
				setResult(200);
				finish();
				break;

			case R.id.land_iv_back_screen:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				portraitScreen();
				break;

			case R.id.land_iv_record:
				if (DoubleClickAble.isFastDoubleClick()) {
					return;
				}
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}

				if (isCanRecord == false) {
					return;
				}
				long clickTime = System.currentTimeMillis();
				// 3 秒内的重复点击忽略
				if (clickTime - lastClickTime < 3000) {
					return;
				}
				controlBarView = 20;
				resetControlBarStatus();
				lastClickTime = clickTime;
				singleRecording();
				break;
			case R.id.land_iv_sound:
				if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(this).contains("ZWAP") &&
						(TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("5")) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				resetSupportAudio();
				break;

			case R.id.iv_show_fullScreen:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				landscapeScreen();
				handler.sendEmptyMessage(250);
				break;
			case R.id.iv_ircut:
				if (!checkCurrentItemStatus(channelCurSelected)) {
					return;
				}
				if (curDeviceInfo.getChannelSize() == 1) {
					if (mCapCache != null && !mCapCache.isSupportDoubleIrCut(channelCurSelected + 1)) {
						ToastUtil.showToast(this, getText(R.string.mirror_toast_unsupport).toString());
						break;
					}
				}
				queryIrcut(devices.get(channelCurSelected), curDeviceInfo);
				break;
			case R.id.playback_quality:
				if (!"sub".equalsIgnoreCase(curPlaybackStream)) {
					playback_quality.setText(getResources().getText(R.string.record_quality_SD));
					isChangeStream = true;//更换码流的标识
					prePlaybackStream = curPlaybackStream;//进行缓存一次
					curPlaybackStream = "sub";
					handler.sendEmptyMessage(130);
					setPlaybackQuality();
				} else {
					playback_quality.setText(getResources().getText(R.string.record_quality_HD));
					isChangeStream = true;//更换码流的标识
					prePlaybackStream = curPlaybackStream;//进行缓存一次
					curPlaybackStream = "main";
					handler.sendEmptyMessage(130);
					setPlaybackQuality();
				}
				mTvSpeed.setText("1x");
				playbackSpeed = 1;
				break;
			case R.id.tv_playback_quality_high:
				if (!"main".equalsIgnoreCase(curPlaybackStream)) {
					isChangeStream = true;
					prePlaybackStream = curPlaybackStream;
					curPlaybackStream = "main";
					handler.sendEmptyMessage(130);
					setPlaybackQuality();
				}
				break;
			case R.id.tv_playback_quality_mid:
				if (!"sub".equalsIgnoreCase(curPlaybackStream)) {
					isChangeStream = true;
					prePlaybackStream = curPlaybackStream;
					curPlaybackStream = "sub";
					handler.sendEmptyMessage(130);
					setPlaybackQuality();
				}
				break;
			case R.id.tv_channel:
				controlBarView = 30;
				resetControlBarStatus();
				showChooseChannel();
				break;

			case R.id.iv_playback_sound_land:
				controlSound();
				break;

			case R.id.ll_contro_play_land:
			case R.id.ll_control_play:
				controlPlay();
				break;

			case R.id.iv_previous_year:
				currentTimeText.setText(calendarView.setPrevViewYearItem());
				handler.sendEmptyMessage(270);
				break;
			case R.id.iv_previous_month:
				currentTimeText.setText(calendarView.setPrevViewMonthItem());
				handler.sendEmptyMessage(270);
				break;

			case R.id.iv_next_year:
				currentTimeText.setText(calendarView.setNextViewYearItem());
				handler.sendEmptyMessage(270);
				break;
			case R.id.iv_next_month:
				currentTimeText.setText(calendarView.setNextViewMonthItem());
				handler.sendEmptyMessage(270);
				break;

			case R.id.iv_cruise_start:
			case R.id.land_iv_cruise_start:
				handler.removeMessages(140);
				handler.sendEmptyMessage(130);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
						"PUT /PTZ/1/Cruise/StartCruise HTTP/1.1\r\n" +
								"\r\n" +
								"Param1=1", "");
				break;

			case R.id.iv_cruise_stop:
			case R.id.land_iv_cruise_stop:
				handler.removeMessages(140);
				handler.sendEmptyMessage(130);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
						"PUT /PTZ/1/Cruise/StopCruise HTTP/1.1\r\n" +
								"\r\n" +
								"Param1=1", "");
				break;

			case R.id.iv_watch_start:
			case R.id.land_iv_watch_start:
				handler.removeMessages(140);
				handler.sendEmptyMessage(130);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
						"PUT /PTZ/1/Watch/StartWatch HTTP/1.1\r\n" +
								"\r\n" +
								"Param1=1", "");
				break;

			case R.id.iv_watch_stop:
			case R.id.land_iv_watch_stop:
				handler.removeMessages(140);
				handler.sendEmptyMessage(130);
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
						"PUT /PTZ/1/Watch/StopWatch HTTP/1.1\r\n" +
								"\r\n" +
								"Param1=1", "");
				break;
			case R.id.iv_right_back:
			case R.id.land_iv_alarm:
				if (ivRightAlarm.isSelected()) {
					handler.removeMessages(130);
					handler.sendEmptyMessage(130);
					DevicesManage.getInstance().cmd902(curDeviceInfo.getDid()
							, "PUT /System/1/RemoteAlarmoutControl/off", "");

				} else {
					handler.removeMessages(130);
					handler.sendEmptyMessage(130);
					DevicesManage.getInstance().cmd902(curDeviceInfo.getDid()
							, "PUT /System/1/RemoteAlarmoutControl/on", "");
				}
				break;
			case R.id.bt_next_play:
				if (currentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(currentDay)) {
					ToastUtil.showToast(this, getText(R.string.ple_select_date).toString());
					break;
				}
				if (isObsPlayback) {
					obsStopPlayback();
					isObsPlayback = true;
				} else {
					stopPlayBack();
				}
				endTimeByMills = 0;
				startTimeByMills = 0;

				myYear = Integer.toString(currentYear);
				myMonth = Integer.toString(currentMonth);
				myDay = Integer.toString(currentDay);

				myHour = ("" + selectTime.substring(0, selectTime.indexOf(":")));
				myMinute = ("" + selectTime.substring(selectTime.indexOf(":") + 1));
				playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());

				if (isObsPlayback) {
					handler.sendEmptyMessage(220);
					String start = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", currentYear, currentMonth, currentDay);
					String end = String.format(Locale.ENGLISH, "%04d%02d%02d 240000", currentYear, currentMonth, currentDay);
					String timeStr = myYear + myMonth + myDay + " " + myHour + myMinute + "00";
					long time = ObsTimeParser.time2Mills(timeStr);
					obsGetRecordInfoByDay(start, end, obsDevID, obsDevChannel, "0", userId, time);
				} else {
					getRecordData(myYear, myMonth, myDay);
					mTvSpeed.setText("1x");
					playbackSpeed = 1;
				}
				if (window != null) {
					window.dismiss();
					window = null;
				}
				mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
				mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);  //横屏控制面板状态更新
				currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
				handler.sendEmptyMessage(270);
				break;
			case R.id.bt_next_play_cancel:
				if (window != null) {
					window.dismiss();
					window = null;
				}
				break;

			case R.id.playback_speed:
				showPopPlaybackSpeed();
				break;

			case R.id.playback_select_sd:

				if (curDeviceInfo != null && curDeviceInfo.getStatus() != 1) {
					ToastUtil.showToast(this, getString(R.string.device_offline));
					return;
				}

				if (isObsPlayback) {
					isObsPlayback = !isObsPlayback;
					changeObsSelectStatus();
					obsStopPlayback();
					btn_set.setVisibility(View.GONE);
					btn_obs.setVisibility(View.GONE);
					showPlayBackFragment();
				}
				break;

			case R.id.playback_select_obs:
				if (!obsServerEnable) {
					ObsServerApi.getObsServerStatus(obsHandler);
					FragmentCamera.showObsServerEnableDialog(LiveOrBackActivity.this,
							saleStopTime, indexesStopTime, storeStopTime);
					return;
				}
				if (!isObsPlayback) {
					isObsPlayback = !isObsPlayback;
					changeObsSelectStatus();
					if (mediaCurState != 0) {
						stopPlayBack();
					}
					playBackChooseFragment.showOrHideDownload(false);

					mllPlay.setVisibility(View.VISIBLE);
					mImgPlay.setImageResource(R.drawable.ty_playback_pause);
					mImgPlayLand.setImageResource(R.drawable.ty_playback_pause);
					mDataContent.setVisibility(View.GONE);
					if (obsHasError >= 0) {
						ivObsError.setVisibility(View.VISIBLE);
					}
					if (isObsEnable) {
						handler.sendEmptyMessage(220);
						Calendar a = Calendar.getInstance();
						int year = a.get(Calendar.YEAR);
						int month = a.get(Calendar.MONTH) + 1;
						int day = a.get(Calendar.DATE);
						int hour = a.get(Calendar.HOUR_OF_DAY);
						int minute = a.get(Calendar.MINUTE);

						String start = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", year, month, day);
						String end = String.format(Locale.ENGLISH, "%04d%02d%02d 240000", year, month, day);
						myYear = String.format(Locale.ENGLISH, "%04d", year);
						myMonth = String.format(Locale.ENGLISH, "%02d", month);
						myDay = String.format(Locale.ENGLISH, "%02d", day);
						myHour = String.format(Locale.ENGLISH, "%02d", hour);
						myMinute = String.format(Locale.ENGLISH, "%02d", minute);

						// 从当前时间往前推 10 分钟开始播放
						if (minute < 10) {
							if (hour > 0) {
								minute += 60;
								myHour = String.format(Locale.ENGLISH, "%02d", hour - 1);
								myMinute = String.format(Locale.ENGLISH, "%02d", minute - 10);
							} else {
								myHour = String.format(Locale.ENGLISH, "%02d", hour);
								myMinute = String.format(Locale.ENGLISH, "%02d", minute);
							}

						} else {
							myHour = String.format(Locale.ENGLISH, "%02d", hour);
							myMinute = String.format(Locale.ENGLISH, "%02d", minute - 10);
						}

						String timeStr = myYear + myMonth + myDay + " " + myHour + myMinute + "00";
						long time = ObsTimeParser.time2Mills(timeStr);

						obsGetRecordInfoByDay(start, end, obsDevID, obsDevChannel, "0", userId, time);
					} else {
						String userName = session.getString("username", "");
						userId = session.getLong(userName + "_userId", -1);
						if (userId > -1) {
							obsGetDeviceId(userId, curDeviceInfo.getDid(), "");
							handler.sendEmptyMessage(220);
						} else {
							if (exitDialog != null) exitDialog.dismiss();
							if (curDeviceInfo != null && "0".equals(curDeviceInfo.getAttr3())) {
								if (ObsOkhttpManager.token.length() > 0) {
									btnObsQuickOpen.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				break;

			case R.id.tv_liveview:

				if (mLastPosition == 0) {
					return;
				}
				if (curDeviceInfo != null && curDeviceInfo.getStatus() != 1) {
					return;
				}

				if (null != cfg && !TextUtils.isEmpty(cfg.SignalVal) && Integer.parseInt(cfg.SignalVal) >= 0) {
					iv_wifi.setVisibility(View.VISIBLE);
				}

				if (channelType != ChannelType.ONE && mCapCache != null && hiddenSelected > -1) {
					showDoubleIrcut(mCapCache.isSupportDoubleIrCut(hiddenSelected + 1));
				}

				switchItem(0);
				btn_set.setVisibility(View.VISIBLE);
				showLiveviewFragment();
				isFirstLoadObs = true;

				break;

			case R.id.tv_playback:
				if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(this).contains("ZWAP") &&
						(TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("2")) {
					LogUtils.e("ssss", "  " + list.toString());
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}

				if (mLastPosition == 1) {
					return;
				}
				iv_wifi.setVisibility(View.GONE);
				showPtz.setVisibility(View.INVISIBLE);
				mImgIrcut.setVisibility(View.GONE);
				switchItem(1);
				btn_set.setVisibility(View.GONE);
				btn_obs.setVisibility(View.GONE);
				showPlayBackFragment();
				break;

			case R.id.btn_set:
				if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(this).contains("ZWAP") &&
						(TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(this).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
					ToastUtil.showToast(this, getString(R.string.permission_no_access));
					return;
				}
				Intent intentSetting = new Intent(LiveOrBackActivity.this, DeviceEditActivity.class);
				int deviceIndex = FList.getInstance().getPosition(curDeviceInfo.getDid());
				intentSetting.putExtra("position", deviceIndex);
				LiveOrBackActivity.this.startActivity(intentSetting);
				break;
			case R.id.btn_obs:
			case R.id.btn_obs_quick_open:
				exitDialog.dismiss();
				showObsDialog();
				break;
			case R.id.right_iv_obs_status:
				if (obsHasError >= 0 && null != obs_status) {
					String title = obsHasError == 0 ? getString(R.string.obs_store_normal) : obsHasError == 1 ? getString(R.string.obs_store_idel) : getString(R.string.obs_store_error);
					new AlertDialog.Builder(this)
							.setTitle(title)
							.setMessage(getString(R.string.obs_store_code) + ":" + obs_status.ErrorCode)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
				break;
			default:
				break;
		}
	}

}
