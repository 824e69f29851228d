/*
 * Lets the user view and edit the video encoding settings of the main, sub or third stream of one
 * device channel. It sends text requests through DevicesManage.cmd902 and gets the replies as
 * broadcasts. On start it asks for stream 1 of the current channel. The first config reply is kept
 * as mConfig and triggers a capability request, and the buttons and spinners are filled only after
 * both replies arrive. Spinner listeners write the user's choices into tmpConfig, which putValue
 * turns into a PUT request. Each request shows a blocking dialog and schedules a 10-second check
 * that posts TIME_OUT if the dialog is still showing.
 */
package com.velleno.rasa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.rasa.R;
import com.velleno.rasa.activity.DeviceConfigActivity;
import com.velleno.rasa.activity.HVRChannelsActivity;
import com.velleno.rasa.model.DeviceInfo;
import com.velleno.rasa.model.xmlconfig.PutXMLString;
import com.velleno.rasa.model.xmlconfig.RESPONSESTATUS;
import com.velleno.rasa.model.xmlconfig.STREAMS;
import com.velleno.rasa.model.xmlconfig.STREAMS.Capability;
import com.velleno.rasa.model.xmlconfig.STREAMS.CodecCapability;
import com.velleno.rasa.model.xmlconfig.STREAMS.StreamConfig;
import com.velleno.rasa.utils.HttpUtils;
import com.velleno.rasa.utils.ToastUtil;
import com.velleno.rasa.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * callback() is required by DeviceConfigActivity.OnSaveIVClickListener, and it opens the channel
 * picker for this fragment.
 */
public class HvrDeviceStreamFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener{
	/**
	 * Message code read by handler. exitRuna posts it, and so does the runnable scheduled after a
	 * channel switch.
	 */
	private static final int TIME_OUT = 0;    // 超时
	
	/**
	 * curOPT takes these values. Only OPT_APPLY changes how replies and timeouts are handled, and
	 * only OPT_SEC changes the codec names that are listed.
	 */
	private static final int OPT_MAIN = 101; // 主码流
	private static final int OPT_SUB = 103; // 子码流
	private static final int OPT_SEC = 105; // 三码流
	private static final int OPT_APPLY = 107; // 应用
	

	/**
	 * GET_CONFIG, GET_CAP and PUT_CONFIG go only as the third argument of cmd902. The paths
	 * actually sent are built inline with curChannel.
	 */
	private static final String GET_CONFIG = "GET /Streams/1/";
	private static final String GET_CAP = "GET /Streams/1/CapabilityV2";

	/**
	 * Substrings looked for in a reply body to tell a config reply from a capability reply.
	 */
	private static final String GET_CONFIG_XML = "StreamConfig";
	private static final String GET_CAP_XML = "StreamCapability";
	private static final String PUT_CONFIG = "PUT /Streams/1/";
	/**
	 * Matched against the requestURL of a ResponseStatus reply to find the result of a PUT.
	 */
	private static final String PUT_CONFIG_XML = "/Streams/";

	/**
	 * Holds the last operation started. A timeout only undoes the stream switch when this is not
	 * OPT_APPLY.
	 */
	private int curOPT = OPT_MAIN;
	
	/**
	 * Set when the config reply and the capability reply have been parsed. Together with firstLoad
	 * they decide when the first fill of the screen happens, and a channel switch clears them.
	 */
	private boolean getConfig = false;
	private boolean getCap = false;

	// 界面控件
	private Spinner spType;

	private Spinner spTypeCode;
	private Spinner spResolution;
	private Spinner spFrame;
	private Spinner spBitrate;
	private Spinner spBitrate_pre;
	private Spinner spBitrate_ctl;
	private Spinner spQuality;
	
	private Button btnApply;
	private Button btnMain;
	private Button btnSub;
	
	private Button btnSec;// 第三码流按钮
	
	private LinearLayout layoutQuality;
	private LinearLayout layoutBitrate;
	private LinearLayout layoutBitrate_cus;

	private TextView tvBitrateInfo;
	private EditText etBitrateCus;
	
	// 使用的参数
	private String tag = "main"; //流类型标识 码流
	private String preTag = "main"; // 上一个流类型标识 码流
	/**
	 * Stays true until the config and capability replies of a load have both arrived. While it is
	 * true, a timeout closes the activity and config replies leave the dialog open.
	 */
	private boolean firstLoad = true;
	/**
	 * Index into FList. setPosition must set it before initData runs.
	 */
	private int position; 
	private Dialog exitDialog; 
	private DeviceInfo dev; // 当前设备
	private Activity mActivity; // 页面
	private int channelSize =0; // 默认通道数
	/**
	 * One-based channel number, kept as a string and used in every request path. The channel
	 * picker gets it as curChannel minus 1.
	 */
	private String  curChannel= "1"; 
	
	// 配置参数
	private int typeIndex;
	private int typeCodecIndex;
	private int resolutionIndex;
	private String maxFrameRate;
	private int bitrateCtlIndex;
	private int qualityIndex;
	private int bitrateIndex;
	/**
	 * Index into dateList of the capability entry whose main resolution matches the main config.
	 * The sub and third stream options are read from that entry.
	 */
	private int capIndex;
	/**
	 * spType and spBitrate_ctl get no adapter here, so their positions are mapped straight onto
	 * typeList and bitrateCtlList.
	 */
	private List<String> typeList = Arrays.asList("VideoAndAudio", "Video");
	private List<String> resolutionList = new ArrayList<String>();
	private List<String> frameList = new ArrayList<String>();
	private List<String> bitrateCtlList = Arrays.asList("VBR", "CBR");
	/**
	 * Bitrate presets in Kbps. The first and last entries are also the bounds for a custom value:
	 * 128 to 12288 for main, 64 to 2048 for the other streams.
	 */
	private List<String> bitrate_pre_main = Arrays.asList("128", "256", "512", "1024", "1536", "2048", "3072", "4096",
			"5120", "6144", "8192", "10240", "12288");
	private List<String> bitrate_pre_sub = Arrays.asList("64", "128", "256", "512", "1024", "1536", "2048");
	private List<String> codecStringList = new ArrayList<String>();
	private List<String> qualityList = Arrays.asList("0", "1", "2", "3", "4", "5");
	
	/**
	 * Holds one map per main resolution. The first element of a map's "main" list gives that
	 * resolution and its maximum frame rate, and its "sub" and "sec" lists give the sizes allowed
	 * with it. The number of keys in the first map decides which stream buttons are shown.
	 */
	private List<Map<String, List<Capability>>> dateList = new ArrayList<Map<String, List<Capability>>>();
	private List<CodecCapability> codecList = new ArrayList<CodecCapability>();
	
	// 使用当前参数对象
	private StreamConfig mConfig = new StreamConfig();
	/**
	 * mConfig is the main stream config from the first load and is used to find capIndex.
	 * tmpConfig is the config of the stream on screen; the spinners edit it and putValue sends it.
	 */
	private StreamConfig tmpConfig = new StreamConfig();

	/**
	 * Only inflates the layout and binds the views. Listeners and data come later, in initData.
	 */
	@Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_hvr_dev_streams, container, false);
    	spType = (Spinner) view.findViewById(R.id.frag_dev_stream_type);
		spTypeCode = (Spinner) view.findViewById(R.id.frag_dev_stream_type_code);
		spResolution = (Spinner) view.findViewById(R.id.frag_dev_stream_resolution);
		spFrame = (Spinner) view.findViewById(R.id.frag_dev_stream_frame);
		spBitrate_ctl = (Spinner) view.findViewById(R.id.frag_dev_stream_bitrate_ctl);
		spBitrate = (Spinner) view.findViewById(R.id.frag_dev_stream_bitrate);
		spBitrate_pre = (Spinner) view.findViewById(R.id.frag_dev_stream_bitrate_pre);
		spQuality = (Spinner) view.findViewById(R.id.frag_dev_stream_quality);

		btnApply = (Button) view.findViewById(R.id.frag_dev_stream_apply);
		btnMain = (Button) view.findViewById(R.id.frag_dev_stream_btn_main);
		btnSub = (Button) view.findViewById(R.id.frag_dev_stream_btn_sub);
		btnSec=(Button) view.findViewById(R.id.frag_dev_stream_btn_sec);

		layoutQuality = (LinearLayout) view.findViewById(R.id.dev_set_stream_quality_layout);
		layoutBitrate = (LinearLayout) view.findViewById(R.id.frag_dev_stream_bitrate_layout);
		layoutBitrate_cus = (LinearLayout) view.findViewById(R.id.frag_dev_stream_quality_pre_cus_layout);

		tvBitrateInfo = (TextView) view.findViewById(R.id.frag_dev_stream_bitrate_cus_tv);
		etBitrateCus = (EditText) view.findViewById(R.id.frag_dev_stream_bitrate_cus_et);
		return view;
    }
	/**
	 * The receiver is registered before the first request is sent, so the reply cannot be missed.
	 * The dialog is built once and cannot be cancelled, which blocks input until a reply or a
	 * timeout.
	 */
	@Override
	protected void initData() {
		mActivity = getActivity();

		btnApply.setOnClickListener(this);
		btnMain.setOnClickListener(this);
		btnSub.setOnClickListener(this);
		btnSec.setOnClickListener(this);
		regFilter();

		// The device is looked up by the position given through setPosition.
		dev = FList.getInstance().get(position);
		
		channelSize = dev.getChannelSize();
		
		// The path has the form GET /Streams/<channel>/<stream>, where stream 1 is main, 2 is sub
		// and 3 is the third stream, as in putValue.
		String cmd = "GET /Streams/" + curChannel + "/1";
		DevicesManage.getInstance().cmd902(dev.getDid(), cmd,GET_CONFIG); 
		
		if (exitDialog == null) {
			exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		handler.postDelayed(exitRuna, 10000);
	} 

	/**
	 * A stream button saves the old tag in preTag, highlights the new one at once and asks for
	 * that stream's config. Apply goes to putValue.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_dev_stream_apply: 
			putValue();
			break; 
		case R.id.frag_dev_stream_btn_main: 
			preTag = tag;
			curOPT = OPT_MAIN;
			tag = "main";
			resetButton();
			String main_cmd = "GET /Streams/" + curChannel + "/1";
			DevicesManage.getInstance().cmd902(dev.getDid(), main_cmd,GET_CONFIG);
			
			exitDialog.show();
			// The old timer is removed before a new one is posted, so only the latest request can
			// time out.
			handler.removeCallbacks(exitRuna);
			handler.postDelayed(exitRuna, 10000); 
			break; 
		case R.id.frag_dev_stream_btn_sub: 
			preTag = tag;
			curOPT = OPT_SUB;
			tag = "sub";
			resetButton();
			String sub_cmd = "GET /Streams/" + curChannel + "/2";
			DevicesManage.getInstance().cmd902(dev.getDid(), sub_cmd,GET_CONFIG);
			
			exitDialog.show();
			handler.removeCallbacks(exitRuna);
			handler.postDelayed(exitRuna, 10000);
			break; 
		case R.id.frag_dev_stream_btn_sec: 
			preTag = tag;
			curOPT = OPT_SEC;
			tag = "sec";
			resetButton();
			String sec_cmd = "GET /Streams/" + curChannel + "/3";
			DevicesManage.getInstance().cmd902(dev.getDid(), sec_cmd,GET_CONFIG);
			
			exitDialog.show();
			handler.removeCallbacks(exitRuna);
			handler.postDelayed(exitRuna, 10000);
			break; 
		default: 
			break;
		}
	}

	/**
	 * 注册广播接收器
	 */
	private void regFilter() {
		// There is only one action. The receiver itself checks which device a reply comes from.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"); 
		mActivity.registerReceiver(receiver, filter);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * If the first capability map has 2 entries, the sub button is shown; with 3 entries, the
	 * third stream button is shown as well. Any other size leaves the buttons as the layout sets
	 * them. An empty list returns before any highlighting.
	 */
	private void initButton() {		
		if (dateList == null || dateList.size() == 0) {
			return;
		}
		int bs = dateList.get(0).size();
		if (bs == 2) {
			btnSub.setVisibility(View.VISIBLE);
		} else if (bs == 3) {
			btnSub.setVisibility(View.VISIBLE);
			btnSec.setVisibility(View.VISIBLE);
		}
		
		resetButton();
	}

	/**
	 * Does nothing while firstLoad is true. capIndex is set to the entry whose main resolution
	 * equals mConfig's; if none matches, it keeps its current value, which clearLists sets to 0 on
	 * each config reply. Example: mConfig is 1920x1080 and matches dateList[1], and tag is "sub"
	 * with tmpConfig at 640x360. maxFrameRate then comes from the 640x360 item of
	 * dateList[1]["sub"].
	 */
	private void initSpinner(boolean firstLoad) {
		if (firstLoad) {
			return;
		}
		String width = mConfig.ResolutionWidth; // 当前配置分辨率
		String height = mConfig.ResolutionHeigth;
		if (width == null || height == null) {
			return;
		}
		//重置能力列表的索引
		if(dateList == null || dateList.size() == 0){
			return;
		}
		for (int i = 0; i < dateList.size(); i++) {
			Map<String, List<Capability>> m = dateList.get(i);
			Capability cap = m.get("main").get(0);
			if (width.equals(cap.ResolutionWidth) && height.equals(cap.ResolutionHeigth)) {
				capIndex = i;
				break;
			}
		}
		if (!"main".equals(tag)) {
			width = tmpConfig.ResolutionWidth;
			height = tmpConfig.ResolutionHeigth;
			for (int i = 0; i < dateList.get(capIndex).get(tag).size(); i++) {
				Capability cap = dateList.get(capIndex).get(tag).get(i);
				if (width.equals(cap.ResolutionWidth) && height.equals(cap.ResolutionHeigth)) {
					maxFrameRate = cap.MaxFrameRate;
					break;
				}
			}
		} else {
			maxFrameRate = dateList.get(capIndex).get(tag).get(0).MaxFrameRate;
		}

		// Frame spinner is built before the resolution spinner, and the resolution listener
		// rebuilds it again whenever a resolution is chosen.
		initTypeSpinner();
		initCodecTypeSpinner();
		initFrameSpinner();
		initResolutionSpinner();
		initBitrateCtlSpinner();
		initQualitySpinner();
		initBitrateSpinnner();
		initBitratePreSpinner();
		resetButton();
	}

	/**
	 * A linear match on the stream type. If nothing matches, the index left by clearLists (0) is
	 * used.
	 */
	private void initTypeSpinner() {
		for (int i = 0; i < typeList.size(); i++) {
			if (tmpConfig.StreamType.equals(typeList.get(i))) {
				typeIndex = i;
				break;
			}
		}
	
		spType.setSelection(typeIndex);
		spType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				tmpConfig.StreamType = typeList.get(arg2);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Appends to codecStringList, which clearLists empties on each config reply. For the third
	 * stream, the name of the third codec entry is shown as "MJPEG". The last matching entry gives
	 * the selection.
	 */
	private void initCodecTypeSpinner() {
		for (int i = 0; i < codecList.size(); i++) {
			String codec = codecList.get(i).Codec;
			if (OPT_SEC == curOPT && 2 == i) {
				codec = "MJPEG";
			}
			codecStringList.add(codec);
			if (tmpConfig.VideoCodecType.equals(codec)) {
				typeCodecIndex = i;
			}
		}
		ArrayAdapter<String> typecode_Adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, codecStringList);
		spTypeCode.setAdapter(typecode_Adapter);
		spTypeCode.setSelection(typeCodecIndex);
		spTypeCode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				tmpConfig.VideoCodecType = codecStringList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * For main, lists the main resolution of every capability entry. For sub and sec, lists the
	 * sizes under capIndex and skips any size whose width or height is "0". Items have the form
	 * "W*H".
	 */
	private void initResolutionSpinner() {
		if ("main".equals(tag)) {
			for (int i = 0; i < dateList.size(); i++) {
				Capability cap = dateList.get(i).get(tag).get(0);
				String width = cap.ResolutionWidth;
				String height = cap.ResolutionHeigth;
				resolutionList.add(width + "*" + height);
			}
		} else if ("sub".equals(tag) || "sec".equals(tag)) {
			List<Capability> couList = dateList.get(capIndex).get(tag);
			for (int i = 0; i < couList.size(); i++) {
				String width = couList.get(i).ResolutionWidth;
				String height = couList.get(i).ResolutionHeigth;
				if (! width.equals("0") &&  !height.equals("0")) {
					resolutionList.add(width + "*" + height);
				}
			}
		}
		ArrayAdapter<String> resolution_Adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, resolutionList);
		spResolution.setAdapter(resolution_Adapter);
		for (int i = 0; i < resolutionList.size(); i++) {
			if ((tmpConfig.ResolutionWidth + "*" + tmpConfig.ResolutionHeigth).equals(resolutionList.get(i))) {
				resolutionIndex = i;
				break;
			}
		}
		spResolution.setSelection(resolutionIndex);
		spResolution.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The split uses "[*]" because a bare * is a regex metacharacter. For example,
				// "1280*720" gives width "1280" and height "720".
				tmpConfig.ResolutionWidth = resolutionList.get(arg2).split("[*]")[0];
				tmpConfig.ResolutionHeigth = resolutionList.get(arg2).split("[*]")[1];
				
				// Picking a main resolution moves capIndex to that entry, so later sub and third
				// stream choices use its lists. It also takes the entry's maximum frame rate.
				if ("main".equals(tag)) {
					for (int i = 0; i < dateList.size(); i++) {
						String width = tmpConfig.ResolutionWidth; // 当前配置分辨率
						String height = tmpConfig.ResolutionHeigth;
						Map<String, List<Capability>> m = dateList.get(i);
						Capability cap = m.get("main").get(0);
						if (width.equals(cap.ResolutionWidth) && height.equals(cap.ResolutionHeigth)) {
							capIndex = i;
							break;
						}
					}
					Capability cap = dateList.get(capIndex).get(tag).get(0);
					maxFrameRate = cap.MaxFrameRate;
				} else {
					String width = tmpConfig.ResolutionWidth; // 当前配置分辨率
					String height = tmpConfig.ResolutionHeigth;
					for (int i = 0; i < dateList.get(capIndex).get(tag).size(); i++) {
						Capability cap = dateList.get(capIndex).get(tag).get(i);
						if (width.equals(cap.ResolutionWidth) && height.equals(cap.ResolutionHeigth)) {
							maxFrameRate = cap.MaxFrameRate;
							break;
						}
					}
				}
				initFrameSpinner();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Builds the list 1 to maxFrameRate. tmpConfig.FrameRate is divided by 100 to get the
	 * selection and capped at the list size. Example: "2500" with a maximum of 30 selects 25, at
	 * position 24. "3000" with a maximum of 25 is capped to 25. Picking 10 stores "1000".
	 * Integer.parseInt throws on text that is not a number.
	 */
	private void initFrameSpinner() {
		int maxFrame = Integer.parseInt(maxFrameRate);
		if (frameList.size() > 0) {
			frameList.clear();
		}
		for (int i = 1; i <= maxFrame; i++) {
			String frameRate = String.valueOf(i);
			frameList.add(frameRate);
		}
		ArrayAdapter<String> frameAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, frameList);
		spFrame.setAdapter(frameAdapter);
		int s_frameRate = Integer.parseInt(tmpConfig.FrameRate) / 100 > frameList.size() ? frameList.size() : Integer.parseInt(tmpConfig.FrameRate) / 100;
		spFrame.setSelection(s_frameRate - 1);
		spFrame.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				tmpConfig.FrameRate = frameList.get(arg2) + "00";
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Any bitrate type other than "VBR" selects position 1 (CBR). The listener shows the quality
	 * row for VBR and the bitrate rows for CBR.
	 */
	private void initBitrateCtlSpinner() {
		if (tmpConfig.BitrateType.equals(bitrateCtlList.get(0))) {
			bitrateCtlIndex = 0;
		} else {
			bitrateCtlIndex = 1;
		}
		spBitrate_ctl.setSelection(bitrateCtlIndex);
		spBitrate_ctl.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					layoutQuality.setVisibility(View.VISIBLE);
					layoutBitrate.setVisibility(View.GONE);
					layoutBitrate_cus.setVisibility(View.GONE);
				} else {
					layoutQuality.setVisibility(View.GONE);
					layoutBitrate.setVisibility(View.VISIBLE);
					layoutBitrate_cus.setVisibility(View.VISIBLE);
				}
				tmpConfig.BitrateType = bitrateCtlList.get(arg2);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Last match wins. If there is no match, the index reset by clearLists is kept.
	 */
	private void initQualitySpinner() {
		for (int i = 0; i < qualityList.size(); i++) {
			if (tmpConfig.FixedQuality.equals(qualityList.get(i))) {
				qualityIndex = i;
			}
		}
		spQuality.setSelection(qualityIndex);
		spQuality.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				tmpConfig.FixedQuality = qualityList.get(arg2);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * spBitrate position 0 means a preset from the list, and any other position means a custom
	 * value typed into etBitrateCus. The range label uses the first and last presets. This method
	 * runs before initBitratePreSpinner, which can then move spBitrate to position 1.
	 */
	private void initBitrateSpinnner() {
		final String[] bitrateRange = new String[2]; 
		if ("main".equals(tag)) {
			bitrateRange[0] = bitrate_pre_main.get(0);
			bitrateRange[1] = bitrate_pre_main.get(bitrate_pre_main.size() - 1);
		} else {
			bitrateRange[0] = bitrate_pre_sub.get(0);
			bitrateRange[1] = bitrate_pre_sub.get(bitrate_pre_sub.size() - 1);
		}
		spBitrate.setSelection(0);
		spBitrate.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					tvBitrateInfo.setText("(Kbps)");
					etBitrateCus.setVisibility(View.GONE);
					spBitrate_pre.setVisibility(View.VISIBLE);
				} else {
				tvBitrateInfo.setText(bitrateRange[0] + "-" + bitrateRange[1] + "(Kbps)");
				etBitrateCus.setVisibility(View.VISIBLE);
				spBitrate_pre.setVisibility(View.GONE);
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
	/**
	 * bitrateIndex is set to -1 when the current bitrate is not a preset. spBitrate is then
	 * switched to custom and the value is put into the edit field.
	 */
	private void initBitratePreSpinner() {
		final List<String> bitratePreList;
		if ("main".equals(tag)) {
			bitratePreList = bitrate_pre_main;
		} else {
			bitratePreList = bitrate_pre_sub;
		}
		ArrayAdapter<String> b_preBitrate_adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, bitratePreList);
		if (bitratePreList.contains(tmpConfig.Bitrate)) {
			for (int i = 0; i < bitratePreList.size(); i++) {
				if (tmpConfig.Bitrate.equals(bitratePreList.get(i))) {
					bitrateIndex = i;
					break;
				}
			}
		} else {
			bitrateIndex = -1;
			spBitrate.setSelection(1);
			etBitrateCus.setText(tmpConfig.Bitrate);
		}
		spBitrate_pre.setAdapter(b_preBitrate_adapter);
		if (bitrateIndex >= 0) {
			spBitrate_pre.setSelection(bitrateIndex);
		}
		spBitrate_pre.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				tmpConfig.Bitrate = bitratePreList.get(arg2);
				bitrateIndex = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	

	/**
	 * Passes channelSize as a string and a zero-based index. The reply is read in onActivityResult
	 * with request code 1.
	 */
	@Override
	public void callback() {
		Intent intent =  new Intent(mActivity, HVRChannelsActivity.class);
		intent.putExtra("channelSize", channelSize+""); 
		intent.putExtra("index", Integer.parseInt(curChannel)-1); 
		startActivityForResult(intent, 1);
	}
	

	/**
	 * The "channel" extra is one-based. Only a positive channel that differs from the current one
	 * reloads. firstLoad, getConfig and getCap are reset so the full config and capability
	 * sequence runs again. The timeout runnable here acts only if firstLoad is still true.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 1) {
				if (null != data) {
					Bundle bundle = data.getExtras();
					int channel = (Integer) bundle.get("channel");
					if(channel > 0){
						if (!curChannel.equals("" +  channel)) {
							curChannel = channel + "";
							// 切换通道
							String cmd = "GET /Streams/" + curChannel + "/1";
							DevicesManage.getInstance().cmd902(dev.getDid(), cmd,GET_CONFIG);
							firstLoad = true;
							getConfig = false;
							getCap = false;
							tag = "main";
							curOPT = OPT_MAIN;
														
							exitDialog.show();
							handler.postDelayed(new Runnable() { 
								@Override
								public void run() {
									if (exitDialog.isShowing() && firstLoad) {
										handler.sendEmptyMessage(TIME_OUT);
									}
								}}, 10000);
						}
					}
				}
			}
	}  
	

	/**
	 * 检查比特率数值
	 * @return [input, min, max]
	 */
	private int[] checkBitrateValue() {
		// Returns [input, min, max], with the bounds taken from the first and last preset of the
		// current stream. 0 in the first slot means the value is out of range, after a toast.
		// Empty input gives min. Example on main: "100" is below 128 and gives [0, 128, 12288].
		// Integer.parseInt throws on text that is not digits.
		int min, max;
		if ("main".equals(tag)) {
			min = Integer.parseInt(bitrate_pre_main.get(0));
			max = Integer.parseInt(bitrate_pre_main.get(bitrate_pre_main.size() - 1));
		} else {
			min = Integer.parseInt(bitrate_pre_sub.get(0));
			max = Integer.parseInt(bitrate_pre_sub.get(bitrate_pre_sub.size() - 1));
		}
		
		if (etBitrateCus.getText().toString().length() > 0) {
			int bit = Integer.parseInt(etBitrateCus.getText().toString());
			if (bit < min || bit > max) {
				ToastUtil.showToast(mActivity, getString(R.string.param_error));
				return new int[]{0, min, max};
			} else {
				return new int[]{bit, min, max};
			}
		} else {
			return new int[]{min, min, max};
		}
	}
	
	/**
	 * 获取码率
	 */
	private boolean getBitrate() {
		// Only CBR changes tmpConfig.Bitrate; with VBR the parsed value is sent as it is. A
		// selected item id of 1 means custom. In that case the value is checked again before it is
		// stored, and false stops putValue.
		if ("CBR".equals(tmpConfig.BitrateType)) {
			if (spBitrate.getSelectedItemId() == 1) {
				if (checkBitrateValue()[0] == 0) {
					return false;
				}
				tmpConfig.Bitrate = String.valueOf(checkBitrateValue()[0]);
			} else {
				if ("main".equals(tag)) {
					tmpConfig.Bitrate = bitrate_pre_main.get(bitrateIndex);
				} else {
					tmpConfig.Bitrate = bitrate_pre_sub.get(bitrateIndex);
				}
			}
		}
		return true;
	}

	/**
	 * 上传配置
	 */
	private void putValue() {
		// curOPT becomes OPT_APPLY first. Because of this, a timeout keeps the current tag, and
		// the receiver reports the ResponseStatus result.
		curOPT = OPT_APPLY;
		String streamId = "";
		if ("main".equals(tag)) {
			streamId = "1";
		} else if ("sub".equals(tag)) {
			streamId = "2";
		} else if ("sec".equals(tag)) {
			streamId = "3";
		}
		if (!getBitrate()) {
			return;
		}
		
		// The request is the PUT line, a blank line ("\r\n\r\n") and then the XML body built from
		// tmpConfig.
		String cmd = "PUT /Streams/" + curChannel + "/" + streamId;
		String xml = PutXMLString.getStreamXml(tmpConfig);
		DevicesManage.getInstance().cmd902(dev.getDid(), cmd + "\r\n\r\n" + xml, PUT_CONFIG);
		
		exitDialog.show();
		handler.removeCallbacks(exitRuna);
		handler.postDelayed(exitRuna, 10000);
	}

	/**
	 * Runs before each config reply is parsed. It resets every index to 0 so that a value with no
	 * match falls back to the first item. It also clears the custom bitrate text.
	 */
	private void clearLists() {
		resolutionList.clear();
		frameList.clear();
		codecStringList.clear();
		etBitrateCus.setText("");
		capIndex = 0;
		typeIndex = 0;
		typeCodecIndex = 0;
		resolutionIndex = 0;
		bitrateCtlIndex = 0;
		bitrateIndex = 0;
		qualityIndex = 0;
	}

	/**
	 * 重置按钮颜色
	 */
	private void resetButton() {
		if ("main".equals(tag)) {
			btnMain.setBackgroundResource(R.drawable.button_register_press);
			btnSub.setBackgroundResource(R.drawable.button_register_normal);
			btnSec.setBackgroundResource(R.drawable.button_register_normal);
		} else if ("sub".equals(tag)) {
			btnSub.setBackgroundResource(R.drawable.button_register_press);
			btnMain.setBackgroundResource(R.drawable.button_register_normal);
			btnSec.setBackgroundResource(R.drawable.button_register_normal);
		} else if ("sec".equals(tag)) {
			btnSec.setBackgroundResource(R.drawable.button_register_press);
			btnSub.setBackgroundResource(R.drawable.button_register_normal);
			btnMain.setBackgroundResource(R.drawable.button_register_normal);
		}
	}

	/**
	 * Dismissing the dialog here means a pending timeout check finds it not showing and does
	 * nothing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (null != exitDialog) {
			exitDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * On TIME_OUT, shows a toast and closes the dialog. During the first load it finishes the
	 * activity. For a stream switch it restores preTag and the button highlight only; the spinners
	 * are not reloaded.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TIME_OUT) {
				ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
				exitDialog.dismiss();
				if (firstLoad) {
					mActivity.finish();
				}
				if (curOPT != OPT_APPLY) {
					tag = preTag;
					resetButton();
				}
			}}
	}; 
	

	/**
	 * Handles every device reply: it filters by deviceId, recognises the reply type by substrings
	 * of the XML and updates the state described above.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":				

				String http = intent.getStringExtra("http");
				intent.getStringExtra("tag"); 
				String did = intent.getStringExtra("deviceId");
				
				if (did != null && did.equals(dev.getDid())) {
					// A reply that fails HttpUtils.checkInvalid is shown as unsupported, and the
					// activity closes.
					if(!HttpUtils.checkInvalid(http)){
						exitDialog.dismiss();
						ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
						mActivity.finish();
						return;
					}
					String xmlInfo = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
					if (xmlInfo == null)
						return;
				
					// After the first load, any recognised reply closes the dialog. During the
					// first load, the dialog is closed only after both replies have arrived.
					if (xmlInfo.contains(GET_CONFIG_XML) || xmlInfo.contains(GET_CAP_XML) || xmlInfo.contains("ResponseStatus")) {
						if (!firstLoad) {
							exitDialog.dismiss();
						}
					}
					// A ResponseStatus is reported only when the last action was Apply and its
					// requestURL contains "/Streams/". Status "0" means success.
					if (OPT_APPLY == curOPT) {
						if (xmlInfo.contains("ResponseStatus")) {
							RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
							if (response.requestURL.contains(PUT_CONFIG_XML)) {
								if ("0".equals(response.statusCode)) {
									ToastUtil.showToast(mActivity, getString(R.string.modify_success));
								} else {
									ToastUtil.showToast(mActivity, getString(R.string.modify_error));
								}
							}
						}
					}					
 					// Each config reply replaces tmpConfig. A reply that fails to parse closes the
 					// activity. On the first load the config is also kept as mConfig, and the
 					// capability request is sent.
 					if (xmlInfo.contains(GET_CONFIG_XML)) {						
						clearLists();
						getConfig = true;
						tmpConfig = XmlUtils.parseSTREAMSConfig(HttpUtils.getResponseXML(http));						
						if (tmpConfig == null) {
							ToastUtil.showToast(mActivity, getString(R.string.param_error));
							mActivity.finish();
							return;
						}
						if (firstLoad) { // 首次加载数据
							mConfig = tmpConfig;
							String cmd = "GET /Streams/" + curChannel + "/CapabilityV2"; 
							DevicesManage.getInstance().cmd902(dev.getDid(), cmd,GET_CAP);	
						}
						initSpinner(firstLoad);
					} else if (xmlInfo.contains(GET_CAP_XML)) {						
						getCap = true;
						STREAMS streams = XmlUtils.parseSTREAMS(HttpUtils.getResponseXML(http));
						dateList = streams.capList;
						codecList = streams.codecList;
					}
					// The first fill of the screen happens once, when both flags are set.
					// firstLoad is cleared first so that initSpinner does not return early.
					if (getConfig && getCap && firstLoad) {
						exitDialog.dismiss();
						firstLoad = false;
						initButton();
						initSpinner(firstLoad);
					}
				}
				break;
			} 
		}
	};
	
	/**
	 * Shared by all requests. It posts TIME_OUT only if the dialog is still showing, so a reply
	 * that has already closed the dialog makes it do nothing.
	 */
	private Runnable exitRuna = new Runnable() {
		@Override
		public void run() { 
			if (exitDialog.isShowing()) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};

}
