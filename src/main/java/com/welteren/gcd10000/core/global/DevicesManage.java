/*
 * Acts as the single command front end for cameras and recorders reached over the PPCS
 * peer-to-peer library, with a playback and recording front end beside it. Ids that start with
 * "p6s---" are handed to P2PNewDevProtocol; other ids get a small JSON body sent through
 * P2PNewDev.sendCommand with a numeric command code. Replies arrive as raw frames in
 * receiveCommand, which checks the 16-byte header and passes the text to receiveCmd, which calls
 * one process-wide ISettingListener by that same code. initAll must run before everything else,
 * because it creates the thread pool that status checks and the "p6s---" HTTP path run on;
 * deinitAll releases the library, decoders and pool. Three maps keyed by device id act as
 * in-flight flags, so each kind of status check runs at most once per device at a time.
 */
package com.welteren.gcd10000.core.global;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welteren.core.FfmpegIF;
import com.welteren.core.Mp4V2Converter;
import com.welteren.core.utils.PublicFunction;
import com.welteren.core.utils.PwdPolicyUtils;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.IPCallback;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListenerByProtocol;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnRecordingListener;
import com.welteren.gcd10000.core.P2PInterface.OnTsParseListener;
import com.welteren.gcd10000.core.P2PInterface.P2PStatusCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsNetCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.util.DataDecoder;
import com.welteren.gcd10000.core.log.AppLogger;
import com.welteren.gcd10000.core.util.ByteUtils;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.TsPlayManager;
import com.welteren.gcd10000.core.device.ChannelReceiver;
import com.welteren.gcd10000.global.Constants;
import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton. Most public methods build a request and return at once; results come back later
 * through the static listeners fed by receiveCmd.
 */
public class DevicesManage {
	public static final String TAG = "SDK";
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DevicesManage manager;
	/**
	 * Passed byte for byte, plus four padding bytes, to PPCS_Initialize in initAll.
	 */
	private final static String initKey = "EBGDEKBKKHJKGGJJEIGKFIEEHCMHHJNAGMEFBGCDBIJALHLLDHALCEPMGHLFJLLHAGMEKIDDODMLBBCFJDMH";
	public final static String secretKeyB="EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH";
	public final static String secretKeyC="EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH";
	public final static String secretKeyD="EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@";
	public final static String secretKeyE="EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@";
	public final static String secretKeyF="EJGNFJBAKMIIGMJFFPHKFBEGGONJHINJHJFABICAAGJCLNLPDDAGCIOIGOLPJEKPAHMCLDCBONMCACDIJCNLIPBMMO:RSIOTDPKEY@";
	public final static String secretKeyG="EBGDENBNKCJJGFJKEOGLFJEGHDMBHPNOGEFCBICNALJELKKODPANDLPGGIKGIPLJBBNDKHCDPDNKAC:RSIOTEPKEY@";
	public final static String secretKeyH="ECGCEKBKKDJPHLJLEOGDEMEMHNMOHANKGEEOBNCNBDIDLDLICDBECAOBHPLDJPKNBJMDLACMPIMIANDGIBNHIEBBMD:RSGZIOPKEY@";
	public final static String KEY_YLIOTA="EBGJEGBGKGICGBJIEIHCFMEDHDNJHKNLGBFHBPDAAJJILDKHDEACDEPBGCLGIGLBBJNPKNDCPONEBCDM:RSYLIOPKEY@";
	
	/**
	 * Log levels numbered 1 to 6. Every ByteUtils.log call in this class passes Nothing (6).
	 */
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	public static final int Nothing = 6;
	/**
	 * Static and shared by all devices. getRecordInfoByDay overwrites it on each call, and
	 * receiveCmd hands it to retGetRecordinfoByDay for command 401, so with overlapping requests
	 * the reply goes to whichever caller set it last.
	 */
	public static DevRetCallback.GetRecordInfoByDayListener getRecordInfoByDayListener;
	private static String tag_902="";
	/**
	 * Shared empty extra-argument array passed to sendCommand by commands that need no extra
	 * strings.
	 */
	private static final String[] DEFAULT_STRING = new String[0];
	/**
	 * Null until initAll runs. Any method that calls execute on it before that throws
	 * NullPointerException, and after deinitAll's shutdown the default ThreadPoolExecutor policy
	 * rejects new tasks.
	 */
	public ThreadPoolExecutor cachedThreadPool;
	/**
	 * In-flight flags for the checkStatus variants, which all share this map. The value is always
	 * 0; only the presence of the key matters.
	 */
	private ConcurrentHashMap<String, Integer> m_didMapStatus=new ConcurrentHashMap<String, Integer>(16);
	/**
	 * In-flight flag for checkServerStatus, set before the task is queued and removed at the end
	 * of that task.
	 */
	private ConcurrentHashMap<String, Integer> m_didMapServerStatus=new ConcurrentHashMap<String, Integer>(16);
	/**
	 * In-flight flag for checkServerOffline, with the same set-then-remove rule as the other two
	 * maps.
	 */
	private ConcurrentHashMap<String, Integer> m_didMapServerOffline=new ConcurrentHashMap<String, Integer>(16);
	private DevicesManage(){}	
	
	/**
	 * Returns the one shared instance, creating it on first use. The method is synchronized, so
	 * two threads cannot both see null and build two instances.
	 */
	public static synchronized DevicesManage getInstance(){
		if(manager==null){
			synchronized (DevicesManage.class) {
				manager = new DevicesManage();	
			}
		}
		return manager;
	}
	
	/**
	 * Initializes everything this class and its collaborators need, and must be called once before
	 * any other method. Returns the PPCS_Initialize result unchanged, so the caller can check
	 * whether the peer-to-peer library started.
	 */
	public int initAll(){	
		byte[] keyByte = initKey.getBytes();
		// The array is four bytes longer than the key text, and Java leaves those four trailing
		// bytes at 0. This zero padding is sent to PPCS_Initialize after the key.
		byte[] keyStr = new byte[keyByte.length+4];
		System.arraycopy(keyByte, 0, keyStr, 0, keyByte.length);
		int ppcsRet = PPCS_APIs.PPCS_Initialize(keyStr);	
		// 线程池核心线程数取CPU核数
		int cpuCount = Runtime.getRuntime().availableProcessors();
		// The core size equals the CPU count, and the maximum is unbounded. With a
		// SynchronousQueue a task is never queued: if no idle thread can take it, a new thread
		// starts. Threads beyond the core count exit after one idle second.
		cachedThreadPool = new ThreadPoolExecutor(cpuCount,Integer.MAX_VALUE, 1L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		// Registers the TS parse callback before any decoder channel is created below.
		FfmpegIF.getInstance().initTsCallback();//初始化ts解析回调
		// Creates decoder channels named "0" to "15", each with a 640x360 setting. deinitAll
		// releases exactly these sixteen names, so if this count changes, that loop must change
		// with it.
		for (int index=0;index<16;index++){
			FfmpegIF.DecodeInitWithStringChannel(Integer.toString(index), 640, 360, 28);
    	}
		// -1 marks a channel with no hardware H.265 decoder. deinitAll deletes only the entries
		// that are not -1.
		Arrays.fill(ConstantsCore.m_nInitH265DecoderMore, -1);
		P2PNewDev.getInstance().init();
		P2PNewDevProtocol.getInstance().init();
		ChannelReceiver.getInstance().init();
		
		// Fills the fixed header that local file playback needs, before any playback can start.
		initLocalHead();//初始化本地播放的文件头
		
		Mp4V2Converter.initialize();
		// The converter is initialized first, then its callback is set; deinitAll calls
		// Mp4V2Converter.release at the end of teardown.
		Mp4V2Converter.getInstance().initCallback();//设置prv转MP4回调
		return ppcsRet;
	}
	/**
	 * 初始化本地播放，解析文件需要
	 */
	public static final void initLocalHead() {
		// Writes 19 fixed bytes into ConstantsCore.LOCAL_FILE_HEAD, so that array must hold at
		// least 19 entries. initAll calls this, and any caller can run it again to restore the
		// same bytes.
		ConstantsCore.LOCAL_FILE_HEAD[0] = 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[1] = 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[2] = 0x01;
		ConstantsCore.LOCAL_FILE_HEAD[3] = (byte) 0xB6;
		ConstantsCore.LOCAL_FILE_HEAD[4] = 0x48;
		ConstantsCore.LOCAL_FILE_HEAD[5] = 0x32;
		ConstantsCore.LOCAL_FILE_HEAD[6] = 0x36;
		ConstantsCore.LOCAL_FILE_HEAD[7] = 0x34;
		ConstantsCore.LOCAL_FILE_HEAD[8] = 0x13;
		ConstantsCore.LOCAL_FILE_HEAD[9] = 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[10] = 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[11] = 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[12] = 0x01;
		ConstantsCore.LOCAL_FILE_HEAD[13] = 0x01;
		ConstantsCore.LOCAL_FILE_HEAD[14] = 0x00;
		ConstantsCore.LOCAL_FILE_HEAD[15] = (byte) 0x80;
		ConstantsCore.LOCAL_FILE_HEAD[16] = 0x07;
		ConstantsCore.LOCAL_FILE_HEAD[17] = 0x38;
		ConstantsCore.LOCAL_FILE_HEAD[18] = 0x04;
	}
	
	/**
	 * Undoes initAll: the peer-to-peer library, the sixteen decoder channels, any hardware
	 * decoders, the device singletons, the thread pool and the MP4 converter. Returns the
	 * PPCS_DeInitialize result.
	 */
	public int deinitAll(){
		int ppcsRet = PPCS_APIs.PPCS_DeInitialize();		
		// Goes over the same sixteen channel indexes that initAll created, so every named decoder
		// is released.
		for (int index=0;index<16;index++){
			FfmpegIF.DecodeReleaseWithStringChannel(Integer.toString(index));
			/**预览时解码器判断*/
			if(ConstantsCore.m_nInitH265DecoderMore[index] != -1){
				HWH265_APIs.delete(index);
			}
		}
		P2PNewDev.getInstance().shutdown();
		ChannelReceiver.getInstance().release();
		// Guarded because deinitAll can run without a successful initAll. shutdown lets queued and
		// running status checks finish but refuses new ones.
		if (cachedThreadPool != null) {
			cachedThreadPool.shutdown();
		}
		
		Mp4V2Converter.release();
		return ppcsRet;		
	}
	
	public int breakConnect(){
		// Passes the PPCS connect-break result straight back.
		return PPCS_APIs.PPCS_Connect_Break();
	}
	/**
	 * 设备返回旧协议接口监听
	 */
	public static ISettingListener mSettingListener;
	/**
	 * Replaces the process-wide listener used by receiveCmd and by the status checks. Passing null
	 * makes receiveCmd drop every reply.
	 */
	public void setCallBack(ISettingListener settingListener) {
		mSettingListener = settingListener;
	}
	
	/**
	 * 注册/反注册EasyCamSDK的回调
	 */
	public void easyCamRegStreamListener(IEasyCamStreamListener iEasyCamStreamListener) {
		// Passes the stream listener straight to P2PNewDev. easyCamUnRegStreamListener clears it
		// by passing null.
		P2PNewDev.getInstance().setStreamListener(iEasyCamStreamListener);
	}
	
	public void easyCamUnRegStreamListener() {
		P2PNewDev.getInstance().setStreamListener((IEasyCamStreamListener)null);
	}
	
	/**
	 * Sets up file sharing rather than a live stream. The file path is stored first and the MP4
	 * index reset to -1, and only then are streams started with an empty id and channels 0, so
	 * startStreams already sees the new file. Any user pause from earlier is cleared.
	 */
	public void easyCamOpenShare(String filePath, IEasyCamMp4Stream iEasyCamMp4Stream) {
		P2PNewDev.getInstance().currentFile=filePath;
    	P2PNewDev.getInstance().mp4Index=-1;
    	P2PNewDev.getInstance().setMp4Stream(iEasyCamMp4Stream);
    	P2PNewDev.getInstance().startStreams("",0,0);
    	P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
	}
	
	/**
	 * Opens a live stream. It records the handle, starts streams, then clears the file path, MP4
	 * index, busy flag and suspended flag, so a following share or recording starts from a clean
	 * state.
	 */
	public void easyCamOpenStream(int handle, String did, int videoChannel, int audioChannel) {
		P2PNewDev.getInstance().easyCamHandle = handle;
		P2PNewDev.getInstance().startStreams(did, videoChannel, audioChannel);
		P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
		P2PNewDev.getInstance().currentFile="";
    	P2PNewDev.getInstance().mp4Index=-1;
    	P2PNewDev.getInstance().isBusy= false; 
    	P2PNewDev.getInstance().isRecordSuspended = false;
	}
	
	/**
	 * Stops the device's streams, then sets the handle back to -1 so no later call uses the closed
	 * handle.
	 */
	public void easyCamCloseStream(String deviceId) {
		P2PNewDev.getInstance().stopStreams(deviceId);
		P2PNewDev.getInstance().easyCamHandle = -1;
	}
	
	/**
	 * The session argument is not used. Play state is reset before the streams stop, and the
	 * handle is then cleared as in easyCamCloseStream.
	 */
	public void easyCamCloseStreamWithPBSession(String deviceId, int session) {
		P2PNewDev.getInstance().resetPlayState();
		P2PNewDev.getInstance().stopStreams(deviceId);
		P2PNewDev.getInstance().easyCamHandle = -1;
	}
	
	public void easyCamAudioPlay(boolean play) {
		// Inverts the flag: play=true clears the video-paused state and play=false sets it.
		P2PNewDev.getInstance().setVideoPaused(!play);
	}
	
	public void easyCamPlaybackSetPause(int handle, boolean pause) {
		// Tells the SDK library to suspend or resume, then keeps the same flag in P2PNewDev, so
		// later stream handling knows the pause came from the user.
		EasyCamApi.getInstance().SetRecordSuspended(handle, pause);
		P2PNewDev.getInstance().m_isPlaybackPauseByUser = pause;
	}
	
	/**
	 * p6s协议设备的接口监听
	 */
	public static ISettingListenerByProtocol mSettingListenerByProtocol;
	public void setCallBackByProtocol(ISettingListenerByProtocol settingListenerByProtocol) {
		// Stores the listener that status checks on "p6s---" devices report to. receiveCmd never
		// uses it.
		mSettingListenerByProtocol = settingListenerByProtocol;
	}
	/**
	 * Routes by id prefix. Empty or null ids are ignored without error. Listeners for "p6s---" ids
	 * go to P2PNewDevProtocol, all others to P2PNewDev, keyed by device and channel.
	 */
	public void regAVListener(String did,int channel,IAVListener listener){
		if(TextUtils.isEmpty(did))
			return;
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().regAVListener(did, channel, listener);
		} else {
			P2PNewDev.getInstance().addAVListener(did, channel, listener);
		}
		
	}
	/**
	 * Mirrors regAVListener, so a listener must be removed with the same id prefix and channel it
	 * was registered with.
	 */
	public void unregAVListener(String did,int channel,IAVListener listener){
		if(TextUtils.isEmpty(did))
			return;
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().unregAVListener(did, channel, listener);
		} else {
			P2PNewDev.getInstance().removeAVListener(did, channel, listener);
		}
		
	}
	/**
	 * Null or empty arrays are ignored. Only the first id decides the route: if it starts with
	 * "p6s---", only that one device is disconnected; otherwise the whole array goes to
	 * disconnectDevices.
	 */
	public void disconnectDevice(String ...deviceId){
		if(deviceId==null)
			return;
		if(deviceId.length<1)
			return;
		if(deviceId[0].startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().disconnect(deviceId[0]);
		} else {
			P2PNewDev.getInstance().disconnectDevices(deviceId);
		}		
	}

	/**
	 * Returns -1 without trying when the id is empty or null; otherwise returns P2PNewDev's
	 * connect result and logs it. The status checks treat a negative result as offline.
	 */
	public static final int connectDevice(String deviceId) {
		int result = -1;
		if (!TextUtils.isEmpty(deviceId)) {
			result = P2PNewDev.getInstance().connectDevice(deviceId);
			AppLogger.debug("connectDevice_", "did:"+deviceId+" ret:"+result);
		}
		return result;
	}

	/**
	 * Closes the device's existing connection and returns 0, or returns -1 for an empty id without
	 * touching anything. The status checks call this when a status is neither 0 nor -3.
	 */
	public static final int reconnectDev(String deviceId) {
		int result = 0;
		if (!TextUtils.isEmpty(deviceId)) {
			P2PNewDev.getInstance().closeDevice(deviceId);
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Sends an arbitrary command code with the given JSON text. Any exception, including a null
	 * json, is logged and the method returns 0.
	 */
	public short sendCommand(String deviceId,int cmd,String json) {
		try {
			return  P2PNewDev.getInstance().sendCommand(deviceId,cmd,json.getBytes(),json.getBytes().length,new String[0]);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return 0;
	}
	/**
	 * 验证用户名和密码
	 */
	@SuppressLint("DefaultLocale")
	public short verification(String deviceId,String sUsername,String sPasePwd){
		// Logs in to a device. For "p6s---" ids the protocol class verifies, and the method
		// returns 0. For other ids, auth is the MD5 of "UPPERCASED-ID:user:password"; for example,
		// id "ab12" gives md5("AB12:user:password"). This is sent as command 11, and the reply
		// reaches retAuth or retTooManyClient.
		String sMd5Pwd;
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().verify(deviceId, sUsername, sPasePwd);
		} else {
			sMd5Pwd = PwdPolicyUtils.md5(new StringBuffer().append(deviceId.toUpperCase()).append(":").append(sUsername).append(":").append(sPasePwd).toString());
			// If PwdPolicyUtils.md5 gives an empty or null digest, nothing is sent and 0 is
			// returned.
			if(!TextUtils.isEmpty(sMd5Pwd)){
				JSONObject object = new JSONObject();
				try {
					object.accumulate("username", sUsername);
					object.accumulate("auth",sMd5Pwd);
					String cmd = object.toString();
					return P2PNewDev.getInstance().sendCommand(deviceId,11,cmd.getBytes(),cmd.getBytes().length, DEFAULT_STRING);
				} catch (Exception e) {
					ByteUtils.log(Nothing,"SDK", e.toString(),e);
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Builds the same auth digest as verification and adds user_role_info and role, sent as
	 * command 20 and answered through retAuthV2. "p6s---" ids are not supported and return 0 with
	 * nothing sent.
	 */
	public short verificationV2(String deviceId,String sUsername,String sPasePwd,String user_role_info,String role) {
		if(deviceId.startsWith("p6s---")) {
			return 0;
		} else {
			String sMd5Pwd = PwdPolicyUtils.md5(new StringBuffer().append(deviceId.toUpperCase()).append(":").append(sUsername).append(":").append(sPasePwd).toString());
			if(!TextUtils.isEmpty(sMd5Pwd)){
				JSONObject object = new JSONObject();
				try {
					object.accumulate("username", sUsername);
					object.accumulate("auth",sMd5Pwd);
					object.accumulate("user_role_info", user_role_info);
					object.accumulate("role", role);
					String cmd = object.toString();
					return P2PNewDev.getInstance().sendCommand(deviceId,20,cmd.getBytes(),cmd.getBytes().length, DEFAULT_STRING);
				} catch (Exception e) {
					ByteUtils.log(Nothing,"SDK", e.toString(),e);
				}
			}
		}
		return 0;
	}
	
	/**
	 * Sends command 21 with one message_type field; the reply goes to retMsgNotify. "p6s---" ids
	 * return 0 at once.
	 */
	public short pushNotify(String deviceId,String message_type) {
		if(deviceId.startsWith("p6s---")) {
			return 0;
		} else {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("message_type", message_type);
				String cmd = object.toString();
				return P2PNewDev.getInstance().sendCommand(deviceId,21,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}
		return 0;
	}
	
	/**
	 * 修改设备密码
	 */
	public short modifyPwd(String deviceId,String sUsername,String sPasePwd,String sNewPwd){
		// Unlike verification, no MD5 is used here and the id is not uppercased. auth is Base64 of
		// "id:user:oldpassword", and the new password is Base64-encoded alone. The same encoded
		// value fills both new_password and confirm_password, so the two always match.
		String sOldMd5 = Base64.encodeToString(new StringBuffer().append(deviceId).append(":").append(sUsername).append(":").append(sPasePwd).toString().getBytes(),Base64.DEFAULT);
		String sNewPwdMd5 = Base64.encodeToString(sNewPwd.getBytes(),Base64.DEFAULT);
		JSONObject object = new JSONObject();
		try {
			object.accumulate("username", sUsername);
			object.accumulate("auth",sOldMd5);
			object.accumulate("new_password", sNewPwdMd5);
			object.accumulate("confirm_password",sNewPwdMd5);
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,12,cmd.getBytes(),cmd.getBytes().length, new String[0]);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return 0;
	}
	
	/**
	 * Token-based password change, command 22. The new password is Base64-encoded and sent in both
	 * new and confirm fields, and the reply goes to retModifyPwdByToken.
	 */
	public short modifyPwdByToken(String did,String token,String sNewPwd) {
		String sNewPwdMd5 = Base64.encodeToString(sNewPwd.getBytes(),Base64.DEFAULT);
		JSONObject object = new JSONObject();
		try {
			object.accumulate("token", token);
			object.accumulate("new_password", sNewPwdMd5);
			object.accumulate("confirm_password",sNewPwdMd5);
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(did,22,cmd.getBytes(),cmd.length(), new String[0]);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return 0;
	}
	
	/**
	 * Requests device info. The other protocol has its own call and returns 0; other devices get
	 * command 200 with an empty JSON object "{}", answered through retDeviceInfo.
	 */
	public short getDeviceInfo(String deviceId){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().getDeviceInfo(deviceId);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,200,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
		}
		
	}
	
	/**
	 * 获取设备支持性能
	 */
	public short getDeviceCap(String deviceId){
		// Same shape as getDeviceInfo but for capabilities: command 201 with an empty body,
		// answered through retDeviceCap.
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().getDeviceCap(deviceId);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,201,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
		}
		
	}
	
	public int getCodeRateByChannel(String deviceId,int channel){
		// Reads the rate P2PNewDev tracks for the channel; no command is sent.
		return P2PNewDev.getInstance().getRate(deviceId,channel);
	}
	
	/**
	 * 开启视频流
	 */
	public synchronized short openVideoStream(String deviceId,String channel,String quality, String fector){
		// Synchronized with closeVideoStream and getDeviceImageQuality, so these requests from
		// different threads go out one at a time. The channel is also passed as the extra argument
		// to sendCommand.
		if(!deviceId.startsWith("p6s---")) {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("channel", channel);
				object.accumulate("quality", quality);
				// "force" is added only when fector is non-null, so a null value leaves the key
				// out rather than sending a null field.
				if (fector != null) {
					object.accumulate("force", fector);
				}
				String cmd = object.toString();
				return P2PNewDev.getInstance().sendCommand(deviceId,100,cmd.getBytes(),cmd.length(), new String[] {channel});
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}else {
			P2PNewDevProtocol.getInstance().openVideoStream(deviceId, channel, quality);
		}
		
		return 0;
	}
	
	/**
	 * 关闭视频流
	 */
	public synchronized short closeVideoStream(String deviceId,String channel){
		// Command 101 with the channel both in the JSON and as the extra argument, matching
		// openVideoStream.
		if(!deviceId.startsWith("p6s---")) {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("channel", channel);
				String cmd = object.toString();
				return P2PNewDev.getInstance().sendCommand(deviceId,101,cmd.getBytes(),cmd.length(), new String[] {channel});
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}else {
			P2PNewDevProtocol.getInstance().closeVideoStream(deviceId, channel);
		}	
		return 0;
	}
	/**
	 * 开启音频流
	 */
	public short openAudioStream(String deviceId,String channel){
		// Command 102; the reply arrives at retAudioStart. "p6s---" devices go to the protocol
		// class and the method returns 0.
		if(!deviceId.startsWith("p6s---")) {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("channel", channel);
				String cmd = object.toString();
				return P2PNewDev.getInstance().sendCommand(deviceId,102,cmd.getBytes(),cmd.length(), new String[] {channel});
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}else {
			P2PNewDevProtocol.getInstance().openAudioStream(deviceId, channel);
		}
		
		return 0;
	}
	
	/**
	 * 关闭音频流
	 */
	public short closeAudioStream(String deviceId,String channel){
		// The audio buffer is cleared before command 103 goes out, so no buffered audio plays
		// after the stop is sent even if the reply is late.
		if(!deviceId.startsWith("p6s---")) {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("channel", channel);
				String cmd = object.toString();
				clearAudioData(deviceId);//清除音频缓存
				return P2PNewDev.getInstance().sendCommand(deviceId,103,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}else {
			P2PNewDevProtocol.getInstance().closeAudioStream(deviceId, channel);
		}
		
		return 0;
	}
	/**
	 * The device id is not used: this stops P2PNewDev's receiving and resets its MP4 index to -1,
	 * whatever device is open.
	 */
	public void clearAudioData(String sDeviceId){
		P2PNewDev.getInstance().stopReceiving();
		P2PNewDev.getInstance().setMp4Index(-1);
	}
	
	/**
	 * Entry point for raw reply frames. The 16-byte header holds the vendor id at bytes 0-3, the
	 * command code at bytes 4-5, a return code at bytes 6-7 (read by receiveCmd) and the content
	 * length at bytes 12-15; content starts at byte 16.
	 */
	public static void receiveCommand(String strDeviceId, byte[] data) { 
		int nVenderId = 0,nCmd = 0, nContentLength = 0; 
		// Frames shorter than the header are dropped, so the reads below cannot go out of bounds.
		if (data == null || data.length < 16) return;
		
		nVenderId =  (int) PublicFunction.getLong(data, 0, 3);
		nCmd=(int) PublicFunction.getLong(data, 4, 5);
		nContentLength=(int) PublicFunction.getLong(data, 12, 15); 
		// Zero or negative lengths are dropped. A frame of 100 bytes allows a length up to
		// 100-16=84; a stated length of 85 is rejected by the next check.
		if (nContentLength <= 0)return; 
		if (nContentLength > data.length - 16) return;
		String strContentV = null; 
		try { 
			// The content is decoded as UTF-8. If decoding fails, the frame is logged and dropped
			// rather than passed on with null text.
			strContentV = new String(data,16,nContentLength,"UTF-8"); 
		} catch (Exception e) { 
			e.printStackTrace(); 
			ByteUtils.log(Nothing,"SDK", e.toString()); 
			return; 
		} 
		 receiveCmd(strDeviceId, nVenderId, nCmd, nContentLength, strContentV, data);  
	}  
	
	/**接收设备命令返回*/
	public static void receiveCmd(String strDeviceId, int nVenderId,
			int nCmd, int nContentLength, String strContentV, byte[] data) {
		 
		// Takes the header values parsed by receiveCommand, or given by a direct caller, and calls
		// one ISettingListener method per command code. Nothing happens when no listener is set or
		// when the vendor id is not the one expected constant. Command codes with no case below
		// are ignored.
		if (strContentV != null)
			AppLogger.debug("receiveCmd","did:" + strDeviceId + "length:"+ nContentLength + "string:"+ strContentV);
		
		if (mSettingListener != null
			&& -16776797 == nVenderId) {
			byte[] arrRet = new byte[2];
			// When the buffer is too short, arrRet stays all zero, so ret is decoded from two zero
			// bytes instead of throwing.
			if (data != null && data.length >= 8) {
				System.arraycopy(data, 6, arrRet, 0, arrRet.length);
			}
			short ret = ByteUtils.bytesToShort(arrRet);

			// Each case gives the listener the device id, the decoded text and ret, apart from
			// 401, which passes the shared day listener instead of ret, and 500 and 902, which
			// pass bytes.
			switch (nCmd) {
			case 0: 
				mSettingListener.retTooManyClient(strDeviceId, strContentV, ret);
				break;
			
			case 800: 
				mSettingListener.message(strDeviceId, strContentV, ret);					
				break;
				
			// A login reply whose text contains "Too many client connections" goes to
			// retTooManyClient, the same method used for command 0; other login replies go to
			// retAuth.
			case 11: 
				if(strContentV != null && strContentV.contains("Too many client connections"))
					mSettingListener.retTooManyClient(strDeviceId, strContentV, ret);
				else
					mSettingListener.retAuth(strDeviceId, strContentV, ret);
				break;
			case 20:
				mSettingListener.retAuthV2(strDeviceId, strContentV, ret);
				break;
			case 21:
				mSettingListener.retMsgNotify(strDeviceId, strContentV, ret);
				break;
			case 12: 
				mSettingListener.retModifyPwd(strDeviceId, strContentV, ret);
				break;
			case 22:
				mSettingListener.retModifyPwdByToken(strDeviceId, strContentV, ret);
				break;
			case 200:
				mSettingListener.retDeviceInfo(strDeviceId, strContentV, ret);			
				break;
			case 201: //读取设备性能
				mSettingListener.retDeviceCap(strDeviceId, strContentV, ret);
				break;
			case 13:
				mSettingListener.retGetFirewareDescList(strDeviceId, strContentV, ret);
				break;
			case 14:
				mSettingListener.startUpgrade(strDeviceId, strContentV, ret);
				break;				
			case 15:
				mSettingListener.stopUpgrade(strDeviceId, strContentV, ret);
				break;
			case 16:
				mSettingListener.getUpgradeStatus(strDeviceId, strContentV, ret);
				break;				
			case 17:
				mSettingListener.resumeFactory(strDeviceId, strContentV, ret);
				break;
			case 202://读取设备时间
				mSettingListener.retGetDeviceTime(strDeviceId, strContentV, ret);
				break;
			case 203://设置设备时间
				mSettingListener.retSetDeviceTime(strDeviceId, strContentV, ret);
				break;
			case 204://读取设备视频质量
				mSettingListener.retGetDeviceQuality(strDeviceId, strContentV, ret);
				break;
			case 205://设置设备视频质量
				mSettingListener.retSetDeviceQuality(strDeviceId, strContentV, ret);
				break;
			case 206://获取录像计划
				mSettingListener.retGetRecordSchedule(strDeviceId, strContentV, ret);
				break;
			case 207://设置录像计划
				mSettingListener.retSetRecordSchedule(strDeviceId, strContentV, ret);
				break;
			case 208://获取日夜切换设置
				mSettingListener.retGetIRcutSetting(strDeviceId, strContentV, ret);
				break;
			case 209://设置日夜切换
				mSettingListener.retSetIRcutSetting(strDeviceId, strContentV, ret);
				break;
			case 400:
				mSettingListener.retGetRecordInfoByMonth(strDeviceId, strContentV, ret);
				break;
			case 401:
				// Hands over the listener last stored by getRecordInfoByDay, not ret.
				mSettingListener.retGetRecordinfoByDay(strDeviceId, strContentV,
						getRecordInfoByDayListener);
				break;
			case 402:
				mSettingListener.retPlaybackStart(strDeviceId, strContentV, ret);
				break;
			case 403:
				mSettingListener.retPlaybackSpeed(strDeviceId, strContentV, ret);
				break;
			case 404:
				mSettingListener.retPlaybackManageChannel(strDeviceId, strContentV, ret);
				break;				
			case 405:
				mSettingListener.retPlaybackSeek(strDeviceId, strContentV, ret);
				break;
			case 406:
				mSettingListener.retPlaybackClose(strDeviceId, strContentV, ret);
				break;
			case 407:
				mSettingListener.retPlaybackPause(strDeviceId, strContentV, ret);
				break;
			
			case 500: 
				// Checks the bounds again because receiveCmd is public and can be called without
				// receiveCommand's checks. The snapshot reply is binary, so the raw content bytes
				// are copied rather than the decoded string used.
				if (data == null || nContentLength < 0 || nContentLength > data.length - 16) {
					break;
				}
				byte[] buf2 = new byte[nContentLength];
				System.arraycopy(data, 16, buf2, 0, nContentLength);
				mSettingListener.retSnapshot(strDeviceId, buf2, ret);	
				break;
			case 501:
				mSettingListener.remoteReboot(strDeviceId, strContentV, ret);
				break;
			case 502:
				mSettingListener.getNetcardInfo(strDeviceId, strContentV, ret);
				break;
			case 600://获取设备SD卡信息
				mSettingListener.retGetSDcardInfo(strDeviceId, strContentV, ret);
				break;
			case 601://格式化设备存储卡
				mSettingListener.retFormatSDcard(strDeviceId, strContentV, ret);
				break;
			case 602://获取存储格式化过程
				mSettingListener.retGetSDcardFormattingProcess(strDeviceId, strContentV, ret);
				break;
				
			case 700://获取设备WIFI连接情况
				mSettingListener.getWifiInfo(strDeviceId, strContentV, ret);
				break;
			case 701://设置设备WIFI连接情况
				mSettingListener.setWifiInfo(strDeviceId, strContentV, ret);
				break;
			case 702:
				mSettingListener.enterAPMode(strDeviceId, strContentV, ret);
				break;
			case 703:
				mSettingListener.getNetcfg(strDeviceId, strContentV, ret);
				break;
			case 704:
				mSettingListener.setNetcfg(strDeviceId, strContentV, ret);
				break;
			case 705:
				mSettingListener.getAPList(strDeviceId, strContentV, ret);
				break;
			case 300:
				mSettingListener.retPTZCap(strDeviceId, strContentV, ret);
				break;
			case 301:
				mSettingListener.retPTZNormal(strDeviceId, strContentV, ret);
				break;
			case 302:
				mSettingListener.retPTZPreset(strDeviceId, strContentV, ret);
				break;
			case 303:
				mSettingListener.retPTZTrack(strDeviceId, strContentV, ret);
				break;
			case 304:
				mSettingListener.retPTZCruise(strDeviceId, strContentV, ret);
				break;
			
			case 100:
				mSettingListener.retOpenStream(strDeviceId, strContentV, ret);
				break;
			case 101:
				mSettingListener.retCloseStream(strDeviceId, strContentV, ret);
				break;
			case 102:
				mSettingListener.retAudioStart(strDeviceId, strContentV, ret);
				break;
			case 103:
				mSettingListener.retAudioStop(strDeviceId, strContentV, ret);
				break;
			case 105:
				mSettingListener.speak(strDeviceId, strContentV, ret);
				break;
			case 104:
				mSettingListener.startTalk(strDeviceId, strContentV, ret);
				break;
			case 106:
				mSettingListener.stopTalk(strDeviceId, strContentV, ret);
				break;
			case 107:
				if (ret < 0) getInstance().stopDownload(strDeviceId, ""); // a refused start leaves no task id to stop, so stop the file thread here
				mSettingListener.retStartDownload(strDeviceId, strContentV, ret);
				break;
			case 108:
				mSettingListener.retDownload(strDeviceId, strContentV, ret);
				break;
			case 109:
				mSettingListener.retStopDownload(strDeviceId, strContentV, ret);
				break;
			case 210:
				mSettingListener.getMirrorMode(strDeviceId, strContentV, ret);
				break;
			case 211:
				mSettingListener.setMirrorMode(strDeviceId, strContentV, ret);
				break;
			case 212://获取邮件状态信息
				mSettingListener.getEmailSetting(strDeviceId, strContentV, ret);
				break;	
			case 213://设置邮件信息
				mSettingListener.setEmailSetting(strDeviceId, strContentV,ret);
				break;
			case 214://获取移动侦测接口
				mSettingListener.getMotion(strDeviceId, strContentV, ret);
				break;		
			case 215://设置移动侦测接口
				mSettingListener.setMotion(strDeviceId, strContentV,ret);
				break;
				
			case 216://获取夏令时
				mSettingListener.getDST(strDeviceId, strContentV, ret);
				break;
			case 217://设置夏令时
				mSettingListener.setDST(strDeviceId, strContentV, ret);
				break;
			case 218://读取编码配置
				mSettingListener.getCodecCfg(strDeviceId, strContentV, ret);
				break;
			case 219://设置编码配置
				mSettingListener.setCodecCfg(strDeviceId, strContentV,ret);
				break;
				
			case 220://获取OSD叠加字幕
				mSettingListener.getOSD(strDeviceId, strContentV, ret);
				break;
			case 221://设置OSD叠加字幕
				mSettingListener.setOSD(strDeviceId, strContentV,ret);
				break;
			case 900://获取音视频报警状态
				mSettingListener.getVencPrompt(strDeviceId, strContentV, ret);
				break;			
			case 901://设置音视频报警状态
				mSettingListener.setVencPrompt(strDeviceId, strContentV, ret);
				break;
			case 902:
				// 长内容按HTTP头区分图片和配置文本
				if (nContentLength > 3000) {
					// Only long replies are checked for an image. Without a blank-line header end,
					// isImage stays false and the text is then tested as markup.
					boolean isImage = false;
					int headEnd = strContentV.indexOf("\r\n\r\n");
					if (headEnd != -1) {
						String head = strContentV.substring(0, headEnd);
						isImage = head.contains("image/jpeg");
						AppLogger.warn("core_", "image head:" + head);
					}
					if (isImage) {
						// Reads the number between "Content-Length:" (15 characters, skipped by
						// the +15) and the next "\r\nContent-Type". A missing or non-numeric value
						// throws out of this method.
						int imageLength = Integer.parseInt(strContentV.substring(strContentV.indexOf("Content-Length:")
								+ 15, strContentV.indexOf("\r\nContent-Type")).trim());
						// The image is taken to be the last imageLength bytes of the content. For
						// content of 5000 bytes with a 4800-byte image, the offset is
						// 5000-4800+16=216: the 16-byte frame header plus 200 bytes of HTTP
						// header.
						int imageOffset = nContentLength - imageLength + 16;
						// Drops the reply if the computed slice would fall outside the frame. The
						// listener receives the whole frame plus the offset and length, not a
						// copy.
						if (imageLength < 0 || imageOffset < 0 || imageOffset > data.length - imageLength) {
							return;
						}
						AppLogger.debug("core", "image" + data.length);
						mSettingListener.getScreenShotByHttp(strDeviceId, data, imageOffset, imageLength, ret);
						return;
					}
					// Long content that is not an image but contains both '<' and '>' is treated
					// as a configuration document.
					if (strContentV.contains("<") && strContentV.contains(">")) {
						AppLogger.debug("core", "text" + data.length);
						mSettingListener.getSetConfigByHttp(strDeviceId, strContentV, ret);
						return;
					}
					// Long content that is neither an image nor markup is only logged with its
					// frame size; no listener is called.
					AppLogger.debug("core", "\u5176\u4ed6\u6570\u636e\uff0c\u6682\u4e0d\u5904\u7406" + data.length);
					return;
				}
				// Content of 3000 characters or fewer always goes to getSetConfigByHttp without
				// any inspection.
				mSettingListener.getSetConfigByHttp(strDeviceId, strContentV, ret);
				break;
			case 903://设备上报版本升级
				mSettingListener.setDeviceUpdate(strDeviceId, strContentV, ret);
				break;			
			case 905://补光灯状态
				mSettingListener.getLight(strDeviceId, strContentV, ret);
				break;
			case 906://设置补光灯
				mSettingListener.setLight(strDeviceId, strContentV, ret);
				break;			
			
			case 1100:// 获取nvr通道消息
				mSettingListener.getChannelList(strDeviceId, strContentV,ret);
				break;	
			case 1101://设置nvr通道
				mSettingListener.setChannelList(strDeviceId, strContentV,ret);
				break;
				
			case 1102:
				mSettingListener.getDetectedDeviceList(strDeviceId, strContentV, ret);
				break;				
			case 1104:
				mSettingListener.getChanelStatusList(strDeviceId, strContentV, ret);
				break;
			}
		}
	}
	
	/**
	 * Command 202 with an empty body; the reply goes to retGetDeviceTime.
	 */
	public short getDeviceSysTime(String deviceId){
		JSONObject object = new JSONObject();
		String cmd = object.toString();
		return P2PNewDev.getInstance().sendCommand(deviceId,202,cmd.getBytes(),cmd.length(), new String[0]);
	}
	
	/**
	 * Sends the calendar's local date and time as string fields, command 203. A null calendar
	 * sends an empty object "{}".
	 */
	public short setDeviceSysTime(String deviceId,Calendar calendar){
		JSONObject object = new JSONObject();
		if(calendar!=null){
			try {
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so one is added: March is 2 in Calendar and is
				// sent as "3".
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);	
				int rawOffset = calendar.getTimeZone().getRawOffset();
				// getRawOffset is in milliseconds and leaves out daylight saving. UTC+8 gives
				// 28800000 ms, sent as "28800"; UTC-5 gives "-18000".
				int tz_offset= rawOffset / 1000;			
				object.accumulate("year",Integer.toString(year));
				object.accumulate("month",Integer.toString(month));
				object.accumulate("day", Integer.toString(day));
				object.accumulate("hour",Integer.toString(hour));
				object.accumulate("minute", Integer.toString(minute));
				object.accumulate("second",Integer.toString(second));
				object.accumulate("tz_offset",Integer.toString(tz_offset));
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,203,object.toString().getBytes(),object.toString().length(), new String[0]);
		
	}
	/**
	 * Synchronized like the stream open and close methods. "p6s---" ids ask the protocol class;
	 * others send command 204 with the channel.
	 */
	public synchronized short getDeviceImageQuality(String deviceId,String channel){
		if(!deviceId.startsWith("p6s---")) {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("channel", channel);
				String cmd = object.toString();
				return  P2PNewDev.getInstance().sendCommand(deviceId,204,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}else {
			P2PNewDevProtocol.getInstance().getImageQuality(deviceId, channel);
		}
		
		
		return 0;
	}
	
	/**
	 * For "p6s---" ids the quality string is parsed as an int, so non-numeric text throws
	 * NumberFormatException. For other ids, only a one-character quality is sent, as an h264 video
	 * block with an empty audio block and the channel as text; anything longer returns 0 with
	 * nothing sent.
	 */
	public short setDeviceImageQuality(String deviceId,int channel,String quality){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().setImageQuality(deviceId, Integer.toString(channel), Integer.parseInt(quality));
		} else {
			if(quality.length()==1){
				JSONObject object = new JSONObject();
				try {
					JSONObject video = new JSONObject();
					video.accumulate("codec","h264");
					video.accumulate("quality", quality);
					object.accumulate("audio",new JSONObject());
					object.accumulate("video", video);
					object.accumulate("channel", Integer.toString(channel));
					String cmd = object.toString();
					return  P2PNewDev.getInstance().sendCommand(deviceId,205,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
				} catch (Exception e) {
					ByteUtils.log(Nothing,"SDK", e.toString(),e);
				}
			}
		}
		
		
		return 0;
	}
	
	/**
	 * 云台基本功能
	 */
	public short ptzCap(String deviceId,String channel){
		// Command 300 asking for the channel's PTZ capabilities. If building the JSON fails, the
		// command is still sent with whatever was built.
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,300,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * 执行一般的旋转或变焦操作
	 */
	public short ptzNormal(String deviceId,String channel,String cmdCode,String speed,String lastTime,String action){
		// The "p6s---" path forwards the move parameters but not action. Here action is added only
		// when non-null, so null leaves the key out.
		if(!deviceId.startsWith("p6s---")) { 
			JSONObject object = new JSONObject();
			try {
				object.accumulate("channel", channel);
				object.accumulate("cmd", cmdCode);
				object.accumulate("speed", speed);
				object.accumulate("lasttime",lastTime);
				if (action != null) {
					object.accumulate("action", action);
				}
				String cmd = object.toString();
				return P2PNewDev.getInstance().sendCommand(deviceId,301,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}else {
			P2PNewDevProtocol.getInstance().ptzNormal(deviceId, channel, cmdCode, speed, lastTime);
		}
		
		return 0;
	}
	
	/**
	 * 执行旋转操作，附带action参数
	 */
	public short ptzControl(String deviceId,String channel,String cmd,String speed,String lastTime,String action){
		// Sends the same command code 301 as ptzNormal, but always with action. With a null
		// action, JSONObject.accumulate stores nothing for that key.
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("cmd", cmd);
			object.accumulate("speed", speed);
			object.accumulate("lasttime",lastTime);
			object.accumulate("action",action);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,301,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * Preset command 302: cmd chooses the operation and id the preset.
	 */
	public short ptzPreset(String deviceId,String channel,String cmd,String preset_id){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("cmd", cmd);
			object.accumulate("id",preset_id);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,302,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * Track command 303 with the same body layout as ptzPreset.
	 */
	public short ptzTrack(String deviceId,String channel,String cmd,String track_id){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("cmd", cmd);
			object.accumulate("id",track_id);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,303,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * 巡航控制，preset_id、speed、stay_time为空时不发送
	 */
	public short ptzCruise(String deviceId,String channel,String cmd,String id,String preset_id,String speed,String stay_time){
		// Command 304. Optional fields are left out when null or empty, and the stay time is sent
		// under the key "lasttime", the same key ptzNormal uses for duration.
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("cmd", cmd);
			object.accumulate("cruise_id",id);
			if (preset_id!=null&&!"".equals(preset_id)) {
				object.accumulate("preset_id",preset_id);
			}
			if (speed!=null&&!"".equals(speed)) {
				object.accumulate("speed",speed);
			}
			if (stay_time!=null&&!"".equals(stay_time)) {
				object.accumulate("lasttime",stay_time);
			}
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,304,object.toString().getBytes(),object.toString().length(), new String[0]);

	}
	
	/**
	 * Month query, command 400. The device takes channels as strings of '0'/'1' with one character
	 * per channel: channels 0-31 go in "channel", and channels from 32 up go in "high_channel".
	 */
	public short getRecordinfoByMonth(String deviceId,int which_channel,int channel_count,String protocol,String year,String month){
		if(!deviceId.startsWith("p6s---")) {
			JSONObject object = new JSONObject();
			try {
				// A channel below 32 gets a low mask whose length is capped at 32; no high mask is
				// sent. With channel 3 and 8 channels the mask is "00010000".
				if(which_channel<32){ 
					String recordLowChannel = makeNeedQueryChannel(which_channel,channel_count>32?32:channel_count);
					object.accumulate("channel", recordLowChannel);
				}else{
					String recordLowChannel = "00000000000000000000000000000000";
					object.accumulate("channel", recordLowChannel);
					String recordHighChannel = makeNeedQueryChannel(which_channel%32,channel_count-32);
					object.accumulate("high_channel",recordHighChannel);
				}
				object.accumulate("record_type", protocol);
				object.accumulate("year",year);
				object.accumulate("month", month);
				String cmd = object.toString();
				return P2PNewDev.getInstance().sendCommand(deviceId,400,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}else {
			// The other protocol queries all channels and ignores which_channel and channel_count.
			P2PNewDevProtocol.getInstance().getRecordInfoByMonth(deviceId, "all", protocol, year, month);
		}
		
		return 0;
	}
	
	/**
	 * Day query, command 401, with the same mask rules as getRecordinfoByMonth plus the day. The
	 * listener is stored in a static field before any early return, so even the "p6s---" path
	 * replaces it.
	 */
	public short getRecordInfoByDay(String deviceId, int which_channel,
			int channel_count, String protocol, String year, String month,
			String date, DevRetCallback.GetRecordInfoByDayListener listener) {
		DevicesManage.getRecordInfoByDayListener = listener;
		if(!deviceId.startsWith("p6s---")) {
			JSONObject object = new JSONObject();
			try {
				if(which_channel<32){
					String recordLowChannel = makeNeedQueryChannel(which_channel,channel_count>32?32:channel_count);
					object.accumulate("channel", recordLowChannel);
				}else{
					String recordLowChannel = "00000000000000000000000000000000";
					object.accumulate("channel", recordLowChannel);
					String recordHighChannel = makeNeedQueryChannel(which_channel%32,channel_count-32);
					object.accumulate("high_channel",recordHighChannel);
				}
				object.accumulate("record_type", protocol);
				object.accumulate("year",year);
				object.accumulate("month", month);
				object.accumulate("day", date);
				String cmd = object.toString();
				
				return P2PNewDev.getInstance().sendCommand(deviceId,401,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
		}else {
			// Unlike the other path, this mask length is not capped at 32; it has channel_count
			// characters.
			P2PNewDevProtocol.getInstance().getRecordInfoByDay(deviceId, makeNeedQueryChannel(which_channel, channel_count), protocol, year, month, date);
		}
		return 0;
	}
	
	/**
	 * Starts remote playback. "p6s---" devices get a mask, times and a stream index; others get
	 * command 402 with the channel masks and times, plus the channel number as the extra argument.
	 */
	public short playbackStart(String deviceId,int which_channel,int channel_count,String protocol,String start_time,String stop_time,String strStream){
		if(deviceId.startsWith("p6s---")) {
			// Stream index 0 only for exactly "main"; null or any other value gives 1.
			int strem = 1;
			if(null != strStream && "main".equals(strStream))
				strem = 0;
			P2PNewDevProtocol.getInstance().playbackStart(deviceId, makeNeedQueryChannel(which_channel, channel_count), protocol, start_time, stop_time, which_channel,strem);
			return 0;
		} else {
			// Pre-filled with zeros, but it is only put in the JSON on the branch that also
			// assigns it, so a low channel never sends high_channel.
			String recordHighChannel = "00000000000000000000000000000000";
			String recordLowChannel = "";
			JSONObject object = new JSONObject();
			try {
				if(which_channel<32){
					recordLowChannel = makeNeedQueryChannel(which_channel,channel_count>32?32:channel_count);
					object.accumulate("channel", recordLowChannel);				
				}else{
					recordLowChannel = "00000000000000000000000000000000";
					object.accumulate("channel", recordLowChannel);		
					recordHighChannel = makeNeedQueryChannel(which_channel%32,channel_count-32);
					object.accumulate("high_channel",recordHighChannel);
				}
	        	
				object.accumulate("record_type", protocol);
				object.accumulate("start_time", start_time);
				object.accumulate("end_time", stop_time);
				if(strStream!=null&&strStream.length()>0)
					object.accumulate("which_stream", strStream);//可选参数，非空时才追加
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
			
			String cmd = object.toString();
			
			return P2PNewDev.getInstance().sendCommand(deviceId,402,cmd.getBytes(),cmd.length(), new String[] {Integer.toString(which_channel)});
        }
		
	}
	/**
	 * Day query on the OBS path; the result goes to the given ObsRetListener. The overload below
	 * takes an ObsNetCallback instead.
	 */
	public void obsGetRecordInfoByDay(String deviceId, String channel, String year, String month, String day, long times, ObsRetListener listern) {
		ChannelReceiver.getInstance().getRecordInfoByDay(deviceId, channel, year, month, day, times, listern);
	}
	
	public void obsGetRecordInfoByDay(String deviceId, String channel, String year, String month, String day, long times, ObsNetCallback obsNetCallback) {
		ChannelReceiver.getInstance().getRecordInfoByDay(deviceId, channel, year, month, day, times, obsNetCallback);
	}
	
	/**
	 * Month query on the OBS path through ChannelReceiver, with the result delivered to the
	 * listener.
	 */
	public void obsGetRecordInfoByMonth(String deviceId, String channel, String year, String month, String prot, String strType, ObsRetListener listern) {
		ChannelReceiver.getInstance().getRecordInfoByMonth(deviceId, channel, year, month, prot, strType, listern);
	}
	
	/**
	 * Asks ChannelReceiver for a key frame near the given time on that day.
	 */
	public void obsGetIFrameByTime(String deviceId, String channel, String year, String month, String day, String type, long times, ObsRetListener listern) {
		ChannelReceiver.getInstance().getIFrameByTime(deviceId, channel, year, month, day, type, times, listern);
	}
	
	public int obsPlaybackPrepare(String deviceId, String token) {
		// Returns ChannelReceiver's result for preparing playback with the given token.
		return ChannelReceiver.getInstance().playbackPrepare(deviceId, token);
	}
	
	
	public void obsRegAVListener(String did,int channel,IAVListener listener){
		// ChannelReceiver takes the listener for the device and channel.
		ChannelReceiver.getInstance().regAVListener(did, channel, listener);
	}
	public void obsUnRegAVListener(String did,int channel,IAVListener listener){
		// The arguments are not used: ChannelReceiver drops its current listener, like
		// obsUnregAVListener.
		ChannelReceiver.getInstance().unregAVListener();
	}
    /**
     * OBS回放开始
     */
    public void obsPlaybackStart(String did, String channel, ObsPlayListener listener) {
    	// Starts OBS playback; progress is reported to the given listener.
    	ChannelReceiver.getInstance().playbackStart(did, channel, listener);
    }
    
    //是否暂停
    public void obsPlaybackPause(String did, String channel, boolean pause) {
    	// The device and channel are not passed on; the pause flag is ChannelReceiver-wide.
    	ChannelReceiver.getInstance().setPause(pause);
    }
    
    //停止OBS回放操作 
    public void obsPlaybackStop(String did, String channel) {
    	// Passes the device and channel to ChannelReceiver to stop that playback.
    	ChannelReceiver.getInstance().playbackStop(did, channel);
	}
	
	/**
	 * 反注册回放监听器
	 */
	public void obsUnregAVListener(){
		ChannelReceiver.getInstance().unregAVListener();
	}
    
    /**
     * OBS跳转准备
     */
    public void obsSeekPrepare() {
    	// Readies ChannelReceiver for a seek; obsSeekPlaybackStart then resumes playback at the
    	// new position.
    	ChannelReceiver.getInstance().seekPrepare();
    }
    /**
     * OBS跳转后播放
     */
    public void obsSeekPlaybackStart() {
    	ChannelReceiver.getInstance().seekPlaybackStart();
    }
	
    /**
     * obs录像
     */
    public void obsStartRecord(String did, OnMp4ConvertOver paramDone) {
    	// Recording is started before the conversion listener is set, so the listener must already
    	// be ready if conversion finishes at once.
    	ChannelReceiver.getInstance().startRecord(did);
		ChannelReceiver.getInstance().setMp4ConvertListener(paramDone);
	}
    
    /**
     * 停止录像
     */
    public void obsStopRecord() {
		ChannelReceiver.getInstance().stopRecord();	
	}
    
    /**
     * 录像回放下载
     */
    //String sFile 对设备来说,下载文件全路径
    //String sLocalFileName 要本地保存路径和文件名 
	public void obsDownloadFile(String did, String sFile, String sLocalFileName, OnMp4ConvertOver paramDone) {
		// sFile is the path on the device and sLocalFileName is where the copy is saved; paramDone
		// is passed on to ChannelReceiver.
		ChannelReceiver.getInstance().downloadFile(did, sFile, sLocalFileName, paramDone);
	}

	/**
	 * OBS下载完成转换
	 */
	public void obsConvertDownload(String did) {
		// Starts ChannelReceiver's conversion of the device's downloaded file.
		ChannelReceiver.getInstance().convertDownload(did);
	}

    /**
     * obs打开关闭声音
     * @param b true:设备回放打开声音 false声音关闭
     */
    public void obsIsAudioPlayEnable(boolean b){
    	// True turns sound on for device playback, false turns it off.
    	ChannelReceiver.getInstance().setAudioPlayEnable(b);
    }
    /**
     * 解析TS文件
     */
    public void parseTsByFile(String sDownloadTsPath, int decodetype, String sSaveFile, long timestamp) {
    	// Hands the file to FfmpegIF; results reach the listener set with setTsParseListener, so
    	// set that first.
    	FfmpegIF.parseTS(sDownloadTsPath, decodetype, sSaveFile, timestamp);
    }	
	/**
	 * 设置TS解析监听器
	 */
	public void setTsParseListener(OnTsParseListener paramDone) {
		// The one TS listener is held by TsPlayManager; a later call replaces it.
		TsPlayManager.getInstance().setTsListener(paramDone);
	}
	
	//打开 TS 文件播放
	public void tsPlaybackStart() {
		// Starts TS playback in TsPlayManager.
		TsPlayManager.getInstance().startPlayback();
    }
	
	public void tsRegAVListener(String did,int channel,IAVListener listener) {
		// TsPlayManager takes the listener for the device and channel.
		TsPlayManager.getInstance().regAVListener(did, channel, listener);
	}
	public void tsUnRegAVListener(String did,int channel,IAVListener listener) {
		// The arguments are not used: TsPlayManager drops its current listener.
		TsPlayManager.getInstance().unregAVListener();
	}
	
	//关闭TS回放操作
	public void tsPlaybackStop(String did, String channel) {
		// Passes the device and channel to TsPlayManager to stop playback.
		TsPlayManager.getInstance().stopPlayback(did, channel);
	}
	
	//暂停和播放TS文件
	public void tsPlaybackPauseCtl(boolean b) {
		// True pauses and false resumes, as the method's own comment says.
		TsPlayManager.getInstance().playbackPause(b);
	}
	
	//关闭或打开TS回放的声音
	public void tsAudioPlayEnable(boolean b) {
		// True or false is passed unchanged to TsPlayManager's audio control.
		TsPlayManager.getInstance().audioControl(b);
	}
	
	//对TS文件数据进行录像
	public void tsStartRecord(String did, OnMp4ConvertOver paramDone) {
		// Recording is started before the MP4 listener is set, the same order as obsStartRecord.
		TsPlayManager.getInstance().startRecord(did);
		TsPlayManager.getInstance().setMp4OverListener(paramDone);
	}
	
	//结束对TS文件进行录像
	public void tsStopRecord() {
		// Ends TsPlayManager's recording of the TS data.
		TsPlayManager.getInstance().stopRecord();
	}
	
	//TS回放跳转
	public void tsPlaybackSeek() {
		// Asks TsPlayManager to apply a seek.
		TsPlayManager.getInstance().playbackSeek();
	}
	
	/**
	 * Sends two commands: first a seek to seekTime (405, or the protocol call for "p6s---" ids),
	 * then speed command 403. The speed command always uses the P2PNewDev path, and only its
	 * result is returned. Both branches below give the same text; speed 1 is sent as "1".
	 */
	public short playbackSpeed(String deviceId,int speed,String seekTime){
		playbackSeek(deviceId, seekTime);
		
		JSONObject object = new JSONObject();
		try {
			if(1==speed) {
				object.accumulate("speed", "1");
			} else {
				object.accumulate("speed", String.valueOf(speed));
			}
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		String cmd = object.toString();
		
		return P2PNewDev.getInstance().sendCommand(deviceId,403,cmd.getBytes(),cmd.length(), new String[0]);
	}
	
	/**
	 * 改变播放倍速的回调
	 */
    public void changePlaybackSpeedSuccess(String did, int channel, int speed){
    	// Stores the new speed in P2PNewDev once the device has confirmed it; nothing is sent.
    	P2PNewDev.getInstance().setPlaybackSpeed(did, channel, speed);
    }
    
	public short playbackManageChannel(String deviceId,String channel,String action){
		// Command 404 with channel and action; the reply goes to retPlaybackManageChannel.
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("action", action);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,404,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	public short playbackPause(String deviceId,String strPause) {
		// The pause string goes in the JSON and also as the extra argument, command 407; "p6s---"
		// ids return 0 after the protocol call.
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().playbackPause(deviceId, strPause);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("pause", strPause);
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,407,cmd.getBytes(),cmd.length(), new String[] {strPause});
		}
		
	}
	/**
	 * 记录用户是否暂停了回放
	 */
	public void myPlaybackPause(String strid, boolean pause) {
		// Only records whether the user paused; nothing is sent to the device.
		if(strid.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = pause; 
		} else {
			P2PNewDev.getInstance().m_isPlaybackPauseByUser = pause; 
		}
	}
	
	/** 回放进度修改*/
	public short playbackSeek(String deviceId,String seek){
		// Seek command 405 with a single "time" field. playbackSpeed also calls this before
		// changing speed.
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().playbackSeek(deviceId, seek);
			return 0;
		} else {
			
			JSONObject object = new JSONObject();
			try {
				object.accumulate("time", seek);
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,405,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
		}
	}
	
	/**
	 * For other devices, local playback is stopped and audio cleared before close command 406 is
	 * sent, so no buffered data plays after the close.
	 */
	public short playbackClose(String deviceId,int channel){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().playbackClose(deviceId, channel);
			return 0;
		} else {
			P2PNewDev.getInstance().stopPlayback();
			clearAudioData(deviceId);
			JSONObject object = new JSONObject();
			String cmd = object.toString();
			return  P2PNewDev.getInstance().sendCommand(deviceId,406,cmd.getBytes(),cmd.length(), new String[] {Integer.toString(channel)});
		}	
	}
	/**
	 * 回放时打开或关闭声音 TRUE:打开，FALSE：关闭
	 */
	public void playAudioClose(String sDeviceID,String sTag,boolean b) {		
		// For "p6s---" ids the tag picks the stream; for others, the tag and device id are not
		// used, and the value passed sets P2PNewDev's enabled state.
		if(sDeviceID.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().setPlaybackAudio(sDeviceID, sTag, b);	
		} else {
			P2PNewDev.getInstance().setEnabled(b);
		}
	}
			
	
	public short snapshot(String deviceId,String channel,String quality){
		// Command 500. The image comes back as raw bytes through retSnapshot.
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("quality",quality);			
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		
		return  P2PNewDev.getInstance().sendCommand(deviceId,500,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * Asks on a pool thread whether the device's login server reports it offline, and passes the
	 * result to vRetGetDeviceServerOffline. A second call for the same id while one is running
	 * returns at once, and its result is not reported separately.
	 */
	public void checkServerOffline(final String deviceDID){
		if(m_didMapServerOffline.containsKey(deviceDID))
			return;
		// The flag is set before the task is queued and removed only at the end of the task, so
		// duplicate calls are skipped while it runs.
		m_didMapServerOffline.put(deviceDID, 0);
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Blocking call, which is why it runs on the pool rather than the caller's thread.
				int ret=P2PNewDev.getInstance().checkDevByType(deviceDID, "CONN_LOGIN");				
				if (mSettingListener != null)
				mSettingListener.vRetGetDeviceServerOffline(deviceDID,ret);
				m_didMapServerOffline.remove(deviceDID);
				AppLogger.debug("checkServerOffline", "checkoffline over remove did:" + deviceDID);
			}
		});
	}
	
	
	/**
	 * Same pattern as checkServerOffline but with check type CONN_SERVER, a separate in-flight map
	 * and a separate listener method.
	 */
	public void checkServerStatus(final String deviceDID){
		if(m_didMapServerStatus.containsKey(deviceDID))
			return;
		m_didMapServerStatus.put(deviceDID, 0);
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int ret=P2PNewDev.getInstance().checkDevByType(deviceDID, "CONN_SERVER");				
				if (mSettingListener != null)
				mSettingListener.vRetGetDeviceServerStatus(deviceDID,ret);
				m_didMapServerStatus.remove(deviceDID);
				AppLogger.debug("checkServerStatus", "checkStatus over remove did:" + deviceDID);
			}
		});
	}
	
	/**
	 * Checks status on a pool thread. "p6s---" devices report through the protocol listener;
	 * others connect first, report STATUS_OFFLINE if that fails, or otherwise check status and
	 * report it through mSettingListener.
	 */
	public void checkStatus(final String deviceDID){
		AppLogger.debug("checkStatus_", "did:" + deviceDID);
		if(m_didMapStatus.containsKey(deviceDID))
			return;
		// This map is shared with every checkStatus variant and checkStatusByCallback, so only one
		// of them runs per device at a time.
		m_didMapStatus.put(deviceDID, 0);
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if(deviceDID.startsWith("p6s---")) {
					int statusCode = P2PNewDevProtocol.getInstance().checkStatus(deviceDID);
					
					if(mSettingListenerByProtocol != null)
						mSettingListenerByProtocol.vRetGetDeviceStatus(deviceDID, statusCode);
					
					m_didMapStatus.remove(deviceDID);
				} else {
					// A negative connect result skips the status check and reports offline at
					// once.
					int ret = connectDevice(deviceDID);
					if(ret < 0) {
						if (mSettingListener != null) {
							mSettingListener.vRetGetDeviceStatus(deviceDID,P2PNewDevProtocol.STATUS_OFFLINE);
						}
					} else {
						// Any status other than 0 or -3 closes the connection through reconnectDev
						// before the status is reported. The caller still gets the original status
						// value.
						int status = P2PNewDev.getInstance().checkStatus(deviceDID);
						if (status != 0 && -3 != status) {
							reconnectDev(deviceDID);
						}
						if (mSettingListener != null) {
							mSettingListener.vRetGetDeviceStatus(deviceDID,status);
						}
					}					
					AppLogger.debug("checkStatus_", "checkStatus over remove did:"+ deviceDID);
					m_didMapStatus.remove(deviceDID);
				}
				
			}
		});
	}
	

	/**
	 * Same flow as checkStatus, but the status is read through checkStatusWithCallback so the
	 * IPCallback can receive data during the check. The result still goes to mSettingListener.
	 */
	public void checkStatus(final String deviceDID,final IPCallback callback){
		AppLogger.debug("checkStatus_", "did:" + deviceDID);
		if(m_didMapStatus.containsKey(deviceDID))
			return;
		m_didMapStatus.put(deviceDID, 0);
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {		
				if(deviceDID.startsWith("p6s---")) {
					int statusCode = P2PNewDevProtocol.getInstance().checkStatus(deviceDID);
					
					if(mSettingListenerByProtocol != null)
						mSettingListenerByProtocol.vRetGetDeviceStatus(deviceDID, statusCode);
					
					m_didMapStatus.remove(deviceDID);
				} else {
					int ret = connectDevice(deviceDID);
					if (ret < 0) {
						if (mSettingListener != null) {
							mSettingListener.vRetGetDeviceStatus(deviceDID,P2PNewDevProtocol.STATUS_OFFLINE);
						}
					} else {
						int status = P2PNewDev.getInstance().checkStatusWithCallback(deviceDID, callback);
						if (status != 0 && -3 != status) {
							reconnectDev(deviceDID);
						}
						if (mSettingListener != null) {
							mSettingListener.vRetGetDeviceStatus(deviceDID,status);
						}
					}
					
					AppLogger.debug("checkStatus_", "checkStatus over remove did:"+ deviceDID);
					m_didMapStatus.remove(deviceDID);
				}
			}
		});
	}
	

	/**
	 * Same flow as the callback variant of checkStatus, but the connection is opened directly with
	 * an extra byte argument of 65 rather than through connectDevice.
	 */
	public void checkStatusForYL(final String deviceDID,final IPCallback callback) {
		AppLogger.debug("checkStatus_", "did:" + deviceDID);
		if (m_didMapStatus.containsKey(deviceDID))
			return;
		m_didMapStatus.put(deviceDID, 0);
		cachedThreadPool.execute(new Runnable() {
			public void run() {
				if(deviceDID.startsWith("p6s---")) {
					int statusCode = P2PNewDevProtocol.getInstance().checkStatus(deviceDID);

					if (mSettingListenerByProtocol != null)
						mSettingListenerByProtocol.vRetGetDeviceStatus(deviceDID, statusCode);

					m_didMapStatus.remove(deviceDID);
				} else {
					int ret = -1;
					if (!TextUtils.isEmpty(deviceDID)) {
						// An empty id skips the connect, leaving ret at -1, so the device is
						// reported as offline.
						ret = P2PNewDev.getInstance().connectDevice(deviceDID, (byte) 65);
						AppLogger.debug("connectDevice_", "did:" + deviceDID + " ret:" + ret);
					}
					if (ret < 0) {
						if (mSettingListener != null)
							mSettingListener.vRetGetDeviceStatus(deviceDID,P2PNewDevProtocol.STATUS_OFFLINE);
					} else {
						int status = P2PNewDev.getInstance().checkStatusWithCallback(deviceDID, callback);
						if (status != 0 && -3 != status)
							reconnectDev(deviceDID);

						if (mSettingListener != null)
							mSettingListener.vRetGetDeviceStatus(deviceDID,status);
					}

					AppLogger.debug("checkStatus_", "checkStatus over remove did:" + deviceDID);
					m_didMapStatus.remove(deviceDID);
				}
			}
		});
	}
	
	
	
	/**
	 * 只主动检查状态，异常时重连
	 */
	public int onlyCheck(String deviceDID){
		// Checks status at once on the caller's thread with no in-flight flag. 0, -3 and
		// STATUS_OFFLINE leave the connection as it is; any other status closes it. The status is
		// returned unchanged.
		int status = P2PNewDev.getInstance().checkStatus(deviceDID);
		if (status != 0 && -3 != status && P2PNewDevProtocol.STATUS_OFFLINE!=status) {
			reconnectDev(deviceDID);
		}
		return status;
	}
	/**
	 * Same connect-then-check flow as checkStatus, but the outcome is turned into ONLINE or
	 * OFFLINE and given only to the passed callback; the static listeners are not called. A null
	 * callback still runs the check.
	 */
	public void checkStatusByCallback(final String deviceDID,
			final P2PStatusCallback callback) {
		AppLogger.debug("checkStatus_", "did:" + deviceDID);
		if (m_didMapStatus.containsKey(deviceDID))
			return;
		m_didMapStatus.put(deviceDID, 0);
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if(deviceDID.startsWith("p6s---")) {
					int statusCode = P2PNewDevProtocol.getInstance().checkStatus(deviceDID);
					
					if (callback != null) {
						changeStatusForCallback(callback, statusCode);
					}
					m_didMapStatus.remove(deviceDID);
				} else {
					int ret = connectDevice(deviceDID);
					if(ret<0){
						if (callback != null) {
							changeStatusForCallback(callback, P2PNewDevProtocol.STATUS_OFFLINE);
						}
					}else{
						int status = P2PNewDev.getInstance().checkStatus(deviceDID);
						if (status != 0 && -3 != status) {
							reconnectDev(deviceDID);
						}
						if (callback != null) {
							changeStatusForCallback(callback, status);
						}
					}
					
					AppLogger.debug("checkStatus_", "checkStatus over remove did:"+ deviceDID);
					m_didMapStatus.remove(deviceDID);
				}
			}
		});
	}
	
	
	
	/**
	 * Gives ONLINE only when status is 0 and differs from STATUS_OFFLINE and -3; every other
	 * value, including positive error codes, gives OFFLINE.
	 */
	private void changeStatusForCallback(P2PStatusCallback callback,int status){
		// 状态为0时回调1（在线），其余回调2
		callback.onStatus(status != P2PNewDevProtocol.STATUS_OFFLINE && status != -3 && status == 0 ? Constants.DeviceState.ONLINE : Constants.DeviceState.OFFLINE);
	}

	/**获取录相计划*/
	public short getRecordSchedule(String deviceId,String channel){
		// Command 206 with the channel; the reply goes to retGetRecordSchedule.
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		String cmd = object.toString();
		return P2PNewDev.getInstance().sendCommand(deviceId,206,cmd.getBytes(),cmd.length(), new String[0]);
	}

	/**
	 * Command 207. When recordParams is non-empty, element 0 is sent as "switch" and element 1 as
	 * "streamformat".
	 */
	public short setRecordSchedule(String deviceId, String channel,
			String streamtype, String schedule, String... recordParams)   
	{
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("streamtype", streamtype);

			// With exactly one element, reading index 1 throws; the catch logs it and the command
			// is sent with only channel, streamtype and switch.
			if (recordParams != null && recordParams.length > 0) {
				object.accumulate("switch", recordParams[0]);
				object.accumulate("streamformat", recordParams[1]);
			}

			JSONArray array = new JSONArray();
			// A null or empty schedule sends an empty array. Otherwise the text must be a JSON
			// array; invalid text throws, the catch logs it, and the schedule key is left out.
			object.put("schedule", schedule == null || "".equals(schedule) ? array : new JSONArray(schedule));
		} catch (Exception e) {
			ByteUtils.log(Nothing, "SDK", e.toString(), e);
		}
		String cmd = object.toString();
		return P2PNewDev.getInstance().sendCommand(deviceId,207, cmd.getBytes(),cmd.length(),new String[0]);
	}
	
	/**
	 * 获取日夜切换设置
	 */
	public short getIRcutSetting(String deviceId,String channel){
		// Command 208 with the channel; the reply goes to retGetIRcutSetting.
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,208,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * Times are "hours:minutes" text; "18:30" becomes start_hour "18" and start_min "30", and
	 * seconds are always "0". Text without a colon throws on index 1, the catch logs it, and a
	 * partial body is still sent as command 209.
	 */
	public short setIRcutSetting(String deviceId,String channel,String mode,String startTime,String stopTime){
		JSONObject object = new JSONObject();
		try {
			String[] starts=startTime.split(":");
			String[] stops=stopTime.split(":");
			object.accumulate("channel", channel);
			object.accumulate("mode", mode);
			object.accumulate("start_hour", starts[0]);
			object.accumulate("start_min", starts[1]);
			object.accumulate("start_sec", "0");
			
			object.accumulate("stop_hour",stops[0]);
			object.accumulate("stop_min", stops[1]);
			object.accumulate("stop_sec", "0");
		} catch (Exception e) {
			ByteUtils.log(Nothing,"SDK", e.toString(),e);
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,209,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * Command 600 with an empty body; the reply goes to retGetSDcardInfo.
	 */
	public short getSDcardInfo(String deviceId){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,600,object.toString().getBytes(),object.toString().length(), new String[0]);
	}

	
	/**
	 * Command 601; the device reports progress in replies to getSDcardFormattingProcess (602).
	 */
	public short formatSDcard(String deviceId){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,601,object.toString().getBytes(),object.toString().length(), new String[0]);
	}

	
	public short getSDcardFormattingProcess(String deviceId){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,602,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**********************升级************************/
	/**
	 * 获取固件描述
	 */
	public short getFirewareDescList(String deviceId){
		// Firmware command 13 with an empty body; the reply goes to retGetFirewareDescList.
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,13,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * 开始升级
	 */
	public short startUpgrade(String deviceId,String package_md5){
		// Command 14 with the package MD5. A JSON error is ignored and the command is sent without
		// it.
		JSONObject object = new JSONObject();
		try {
			object.accumulate("package_md5",package_md5);	
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,14,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	/**
	 * 停止升级
	 */
	public short stopUpgrade(String deviceId){
		// Command 15 with an empty body; the reply goes to stopUpgrade on the listener.
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,15,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * 获取升级进度
	 */
	public short getUpgradeStatus(String deviceId){
		// Command 16; progress comes back through getUpgradeStatus on the listener.
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,16,object.toString().getBytes(),object.toString().length(), new String[0]);	
	}
	/**
	 * 恢复出厂设置
	 */
	public short resumeFactory(String deviceId){
		// Command 17 with an empty body; the result goes to resumeFactory on the listener.
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,17,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * Opens talk, command 104, with an empty body; startTalkByChannel sends the same code with a
	 * channel.
	 */
	public short startTalk(String deviceId){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().startTalk(deviceId);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,104,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
		}
		
	}
	/**
	 * 打开客户端声音流，参数：did，表明这是哪一个设备的声音流，参数：enable，表明客户端开关状况
	 * true代表打开，false代表关闭
	 */
	public void openClientVoiceStream(String did, boolean enable) {
		// Starts or stops playing the device's sound on this client, depending on enable.
		P2PNewDev.getInstance().startPlay(did, enable);
	}
	
	/**
	 * 关闭客户端声音流
	 */
	public void closeClientVoiceStream(String did, boolean enable) {
		// Passes both arguments to P2PNewDev's stopPlay.
		P2PNewDev.getInstance().stopPlay(did, enable);
	}
	
	/**
	 * 设置NVR客户端音频流是否不播放
	 */
	public void nvrClientVoiceNotPlay(boolean mute) {
		// Mutes or unmutes the client's recorder audio with one P2PNewDev-wide flag.
		P2PNewDev.getInstance().setPaused(mute);
	}
	
	/**
	 * 打开IPC指定的通道对讲
	 */
	public short startTalkByChannel(String deviceId, int channl){
		// The "p6s---" path ignores the channel. Otherwise the channel is sent as text under
		// command 104.
		if (deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().startTalk(deviceId);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			try {
				object.put("channel", String.valueOf(channl));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId, 104, cmd.getBytes(), cmd.length(), DEFAULT_STRING);
		}
	}
	
	/**
	 * Before command 105 is sent, "start" turns P2PNewDev's recording flag on and "stop" turns it
	 * off; other actions leave the flag as it is.
	 */
	public short speak(String deviceId,String action){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().speak(deviceId, action);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("action", action);
			} catch (Exception e) {
			}
			if("start".equals(action)){
				P2PNewDev.getInstance().setRecording(true);
			}else if("stop".equals(action)){
				P2PNewDev.getInstance().setRecording(false);
			}
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,105,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
		}
		
	}
	
	/**
	 * Command 106 with an empty body; stopTalkByChannel adds a channel.
	 */
	public short stopTalk(String deviceId){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().stopTalk(deviceId);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,106,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
		}
		
	}
	
	/**
	 * The "p6s---" path ignores the channel; others send it as text under command 106.
	 */
	public short stopTalkByChannel(String deviceId, int channl){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().stopTalk(deviceId);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			try {
				object.put("channel", String.valueOf(channl));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId, 106, cmd.getBytes(), cmd.length(), DEFAULT_STRING);
		}
	}
	
	/**
	 * Command 210; if building the JSON fails, an empty body is still sent.
	 */
	public short getMirrorMode(String deviceId,String channel){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel",channel);			
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,210,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * Command 211 with channel and mode; the reply goes to setMirrorMode on the listener.
	 */
	public short setMirrorMode(String deviceId,String channel,String mode){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel",channel);
			object.accumulate("mode",mode);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,211,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	public short getEmailSetting(String deviceId){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,212,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * email and action must each be JSON object text. If either fails to parse, the error is
	 * ignored and whatever was added before it is sent as command 213.
	 */
	public short setEmailSetting(String deviceId,String email,String action){
		JSONObject object = new JSONObject();
		try {
				JSONObject email_json=new JSONObject(email);
				JSONObject action_json=new JSONObject(action);
				object.accumulate("email",email_json);			
				object.accumulate("action",action_json);
			
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,213,object.toString().getBytes(),object.toString().getBytes().length, new String[0]);	
	}
	
	
	
	/**
	 * Command 702 with an empty body; the device replies through enterAPMode.
	 */
	public short enterAPMode(String deviceId){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,702,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * "p6s---" ids ask the protocol class and return 0; others send command 703.
	 */
	public short getNetcfg(String deviceId){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().getNetcfg(deviceId);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			return P2PNewDev.getInstance().sendCommand(deviceId,703,object.toString().getBytes(),object.toString().length(), new String[0]);
		}
		
	}
	/**
	 * The netcard value is put as the given string, not parsed as JSON, under command 704.
	 */
	public short setNetcfg(String deviceId,String netcard){
		JSONObject object = new JSONObject();
		try {
			object.put("netcard",netcard);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,704,object.toString().getBytes(),object.toString().length(), new String[0]);
		
	}
	
	/**
	 * Command 800; replies to this code come back through the listener's message method.
	 */
	public short message(String deviceId ,String channel,String type,String state,String time){
		JSONObject object = new JSONObject();
		try{
			object.accumulate("channel",channel);
			object.accumulate("type",type);
			object.accumulate("state",state);
			object.accumulate("time",time);
		}catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,800,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * Command 700 keyed by MAC; the reply goes to getWifiInfo on the listener.
	 */
	public short getWifiInfo(String deviceId,String mac){
		JSONObject object = new JSONObject();
		try{
			object.accumulate("mac",mac);
		}catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,700,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * Command 701. The length passed is the UTF-8 byte count, which stays right for SSIDs or
	 * passwords with non-ASCII characters.
	 */
	public short setWifiInfo(String deviceId,String mac,String ssid,String random,String strKey){
		JSONObject object = new JSONObject();
		try{
			object.accumulate("mac",mac);
			object.accumulate("ssid",ssid);
			object.accumulate("random",random);
			object.accumulate("password",strKey);
		}catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,701,object.toString().getBytes(),object.toString().getBytes().length, new String[0]);
	}
	
	/**
	 * Command 705 with an empty body; the reply goes to getAPList.
	 */
	public short getAPList(String deviceId){
		JSONObject object = new JSONObject();
		String cmd = object.toString();
		return P2PNewDev.getInstance().sendCommand(deviceId,705,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
		
	}
	
	/**
	 * Command 501 with an empty body; the result goes to remoteReboot on the listener.
	 */
	public short remoteReboot(String deviceId){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,501,object.toString().getBytes(),object.toString().length(), new String[0]);
		
	}
	
	/**
	 * "p6s---" ids ask the protocol class; others send command 502.
	 */
	public short getNetcardInfo(String deviceId){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().getNetcardInfo(deviceId);
			return 0;
		} else {
			JSONObject object = new JSONObject();
			return P2PNewDev.getInstance().sendCommand(deviceId,502,object.toString().getBytes(),object.toString().length(), new String[0]);
		}
		
	}
	
	/**
	 * Command 214 with the channel; the reply goes to getMotion.
	 */
	public short getMotion(String deviceId,String channel){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,214,object.toString().getBytes(),object.toString().length(), new String[0]);	
	}
	
	
	/**
	 * Command 215; sensitivity is sent as given.
	 */
	public short setMotion(String deviceId,String channel,String sensitivity){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("sensitivity", sensitivity);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,215,object.toString().getBytes(),object.toString().length(), new String[0]);	
	}
	
	/**
	 * Command 216 with an empty body; the reply goes to getDST.
	 */
	public short getDST(String deviceId){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,216,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * Command 217. All thirteen start, end and adjust values are sent as given, with no checks.
	 */
	public short setDST(String deviceId,String begin_month,String begin_week,String begin_week_day,String begin_hour,String begin_minute,String begin_second,String end_month,String end_week,String end_week_day,String end_hour,String end_minute,String end_second,String adjust_minutes){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("begin_month",begin_month);
			object.accumulate("begin_week",begin_week);
			object.accumulate("begin_week_day",begin_week_day);
			object.accumulate("begin_hour",begin_hour);
			object.accumulate("begin_minute",begin_minute);
			object.accumulate("begin_second",begin_second);
			
			object.accumulate("end_month",end_month);
			object.accumulate("end_week",end_week);
			object.accumulate("end_week_day",end_week_day);
			object.accumulate("end_hour",end_hour);
			object.accumulate("end_minute",end_minute);
			object.accumulate("end_second",end_second);
			
			object.accumulate("adjust_minutes",adjust_minutes);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,217,object.toString().getBytes(),object.toString().length(), new String[0]);	

	}
	
	/**
	 * Command 220 with the channel; the reply goes to getOSD.
	 */
	public short getOSD(String deviceId,String channel){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,220,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * Command 221. Uses the UTF-8 byte count for the length, so OSD text in non-ASCII characters
	 * is fully covered.
	 */
	public short setOSD(String deviceId,String channel,String osd_name_show,
			String osd_name_text,String osd_name_x,String osd_name_y,String osd_time_show,
			String osd_time_x,String osd_time_y){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("osd_name_show", osd_name_show);
			object.accumulate("osd_name_text", osd_name_text);
			object.accumulate("osd_name_x", osd_name_x);
			object.accumulate("osd_name_y", osd_name_y);
			
			object.accumulate("osd_time_show", osd_time_show);
			object.accumulate("osd_time_x", osd_time_x);
			object.accumulate("osd_time_y", osd_time_y);
			
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,221,object.toString().getBytes(),object.toString().getBytes().length, new String[0]);
	}
	
	/**
	 * Command 218 for one channel and stream; the reply goes to getCodecCfg.
	 */
	public short getCodecCfg(String deviceId,String channel,String which_stream){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("which_stream", which_stream);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,218,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * Command 219. The video settings are nested under a "video" object, and channel and stream
	 * stay at the top level.
	 */
	public short setCodecCfg(String deviceId,String channel,String which_stream,
			String codec,String only_video,String resolution,String fps,String bitrate_type,
			String picture_quality_when_vbr,String bitrate_when_cbr){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("channel", channel);
			object.accumulate("which_stream", which_stream);
			
			JSONObject video_json = new JSONObject();
			video_json.accumulate("codec", codec);
			video_json.accumulate("only_video", only_video);
			video_json.accumulate("resolution",resolution);
			video_json.accumulate("fps", fps);
			video_json.accumulate("bitrate_type", bitrate_type);
			video_json.accumulate("picture_quality_when_vbr", picture_quality_when_vbr);
			video_json.accumulate("bitrate_when_cbr", bitrate_when_cbr);		
			object.put("video",video_json);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,219,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * Command 900 with an empty body; the reply goes to getVencPrompt.
	 */
	public short getVencPrompt(String deviceId){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,900,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * Command 901 with a single switch field.
	 */
	public short setVencPrompt(String deviceId,String _switch){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("switch", _switch);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,901,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * Command 903 with the random value; the device's update report comes back through
	 * setDeviceUpdate.
	 */
	public short setDeviceUpdate(String deviceId,String random){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("random",random);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,903,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
		
	/**
	 * Command 905 with an empty body; the reply goes to getLight.
	 */
	public short getLight(String deviceId){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,905,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	
	/**
	 * Command 906 with a single switch field.
	 */
	public short setLight(String deviceId,String _switch){
		JSONObject object = new JSONObject();
		try {
			object.accumulate("switch", _switch);
		} catch (Exception e) {
		}
		return P2PNewDev.getInstance().sendCommand(deviceId,906,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * Command 1100. On a JSON error the method logs and returns 0 without sending.
	 */
	public short getChanelList(String deviceId,String channel){
		try {
			JSONObject object = new JSONObject();
			object.accumulate("channel", channel);
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,1100,cmd.getBytes(),cmd.length(), DEFAULT_STRING);
		} catch (Exception e) {
			Log.e("SDK",e.toString());
		}		
		return (short)0;
	}
	
	/**
	 * Command 1101. An empty or null list sends an empty array; text that is not a JSON array
	 * makes the method log and return 0 without sending.
	 */
	public short setChanelList(String deviceId,String channel,String list){
		try {
			JSONObject object = new JSONObject();		
			object.accumulate("channel", channel);
			JSONArray array = new JSONArray();//list为空时发送空数组
			object.accumulate("list", list == null || "".equals(list) ? 
							array : new JSONArray(list));
			return P2PNewDev.getInstance().sendCommand(deviceId,1101,object.toString().getBytes(),object.toString().getBytes().length, DEFAULT_STRING);
		} catch (Exception e) {
			Log.e("SDK",e.toString());
		}		
		return (short)0;
	}
	
	/**
	 * Command 1104; on a JSON error it logs and returns 0 without sending.
	 */
	public short getChanelStatusList(String deviceId,String channel){
		try {			
			JSONObject object = new JSONObject();
			object.accumulate("channel", channel);
			return P2PNewDev.getInstance().sendCommand(deviceId,1104,object.toString().getBytes(),object.toString().length(), DEFAULT_STRING);
		} catch (Exception e) {
			Log.e("SDK",e.toString());
		}		
		return (short)0;
	}
	
	/**
	 * The channel is not used; command 1102 goes out with an empty body.
	 */
	public short getDetectedDeviceList(String deviceId,String channel){
		JSONObject object = new JSONObject();
		return P2PNewDev.getInstance().sendCommand(deviceId,1102,object.toString().getBytes(),object.toString().length(), new String[0]);
	}
	
	/**
	 * Starts recording. For "p6s---" ids the protocol class records into the base folder; for
	 * others P2PNewDev is given the device, channel, folder and child-play flag. Either way the
	 * conversion listener is set just after.
	 */
	public void startRecord(String deviceId,int nCurrentChannel,String sBaseFole,boolean isPlayChild,OnMp4ConvertOver paramDone){
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().startRecord(deviceId, nCurrentChannel, sBaseFole);
			P2PNewDevProtocol.getInstance().setMp4ConvertListener(paramDone);
		} else {
			P2PNewDev.getInstance().setPlayTarget(deviceId, nCurrentChannel, sBaseFole, isPlayChild);
			P2PNewDev.getInstance().setMp4ConvertListener(paramDone);
		}
		
	}	
	
	
	/**
	 * 带回调的主动录像
	 */
	public void startRecordByCallback(String did, int nCurrentChannel,OnRecordingListener listener){
		// Recording with a callback is not supported for "p6s---" ids, which return without doing
		// anything.
		if(did.startsWith("p6s---")) {
			return;
		}else {
			P2PNewDev.getInstance().setRecordTarget(did, nCurrentChannel);
			P2PNewDev.getInstance().setRecordingListener(listener);
		}
	}
	/**
	 * 停止录像
	 */
	public void stopRecord(String deviceId){
		// For other devices, stopping a recording stops P2PNewDev playback, the same call
		// playbackClose makes.
		if(deviceId.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().stopRecord();
		} else {
			P2PNewDev.getInstance().stopPlayback();
		}
	}	
	
	/**
	 * 停止带回调的主动录像
	 */
	public void stopRecordByCallback(){
		// Resets P2PNewDev's state before clearing the listener, so a late result is not sent to a
		// listener that is about to go.
		P2PNewDev.getInstance().resetState();
		P2PNewDev.getInstance().clearRecordingListener();
	}
	
	/**
	 * 开始本地播放
	 */
	public void startLocalPalyBack(String did,String filePath){
		// Plays a local file through whichever class matches the id prefix.
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().startFilePlayback(did, filePath);
		} else {
			P2PNewDev.getInstance().startFilePlayback(did, filePath);
		}
		
	}	
	
	/**
	 * Other devices only get playback marked finished; the "p6s---" path stops file playback.
	 */
	public void stopLocalPalyBack(String did){
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().stopFilePlayback();
		} else {
			P2PNewDev.getInstance().markPlaybackFinished();
		}
		
	}
	/**
	 * Returns the play status of the class that matches the id prefix, unchanged.
	 */
	public int isLocalPlaying(String did){
		if(did.startsWith("p6s---")) {
			return P2PNewDevProtocol.getInstance().isFilePlaying();
		}else {
			return P2PNewDev.getInstance().getPlayStatus();
		}
		
	}
	
	/**
	 * Pauses or resumes local file playback in the class that matches the id prefix.
	 */
	public void setLocalPause(String did,boolean pause){
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().setLocalPause(pause);
		}else {
			P2PNewDev.getInstance().setPausedFlag(pause);
		}
		
	}
	
	/**
	 * Turns local playback audio on or off. For other devices the value is passed unchanged to
	 * setLocalPaused.
	 */
	public void setLocalPlayAudio(String did, boolean isplay){
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().setLocalPlayAudio(isplay);
		}else {
			P2PNewDev.getInstance().setLocalPaused(isplay);
		}
		
	}
	
	/**
	 * Same routing and empty-id rule as regAVListener, but registers a playback listener rather
	 * than a live one.
	 */
	public void regAVListenerPlayBack(String did,int channel,IAVListener listener){
		if(TextUtils.isEmpty(did))
			return;
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().regPlaybackListener(did, channel, listener);
		}else {
			P2PNewDev.getInstance().addEasyCamListener(did, channel, listener);
		}
		
	}
	
	/**
	 * Must match the earlier regAVListenerPlayBack call by id, channel and listener.
	 */
	public void unregAVListenerPlayBack(String did,int channel,IAVListener listener){
		if(TextUtils.isEmpty(did))
			return;
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().unregPlaybackListener(did, channel, listener);
		} else {
			P2PNewDev.getInstance().removeEasyCamListener(did, channel, listener);
		}
		
	}

	/**
	 * Returns the file's total time from the class that matches the id prefix.
	 */
	public int getLocalPlayTotolTime(String did,String filePath){
		if(did.startsWith("p6s---")) {
			return P2PNewDevProtocol.getInstance().getFileDuration(filePath);
		}else {
			return P2PNewDev.getInstance().getFileDurationSeconds(filePath);
		}
		
	}
	
	/**
	 * Seeks local playback to the given time in the class that matches the id prefix.
	 */
	public void localPlaySeekToTime(String did,int nSeekTime){
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().seekToTime(nSeekTime);
		}else {
			P2PNewDev.getInstance().setSeekPosition(nSeekTime);
		}
		
	}
	
	/**
	 * Sets the seeking flag in the class that matches the id prefix.
	 */
	public void setlocalPlaySeek(String did,boolean seeking){
		if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().setSeeking(seeking);
		}else {
			P2PNewDev.getInstance().setSeekRequested(seeking);
		}
		
	}
	/**
	 * Sends raw HTTP-style configuration text. The tag is recorded first, so the reply can be
	 * matched to it. "p6s---" devices are reached by a real HTTP request on port 80, built from
	 * the text; other devices get the text as command 902, whose reply arrives in receiveCmd's 902
	 * case.
	 */
	public short cmd902(String deviceId,String sBackBuf,String sTag){
		com.welteren.gcd10000.core.SettingListener.pushTag902(deviceId, sTag);
		if(deviceId.startsWith("p6s---")) {
			// The first three characters decide the method: "GET" makes a GET request and anything
			// else a PUT. Text shorter than three characters throws here.
			if("GET".equals(sBackBuf.substring(0, 3))) {
				cachedThreadPool.execute(new Runnable() {					
					@Override
					public void run() {
						try {
							StringBuilder url = new StringBuilder(sBackBuf.length() + 20).append("http://").append(deviceId.substring(6, deviceId.indexOf(":"))).append(":80").append(sBackBuf.substring(4));
							// Credentials come from the login stored for this device by the
							// protocol class. With no entry, the null access throws, the catch
							// logs it, and no reply is delivered.
							P2PNewDevProtocol.LoginInfo loginInfo = P2PNewDevProtocol.getInstance().loginInfoMap.get(deviceId);
							String sUserNmme = loginInfo.userName;
							String sPwd = loginInfo.password;
							
							HttpClient httpClient = new DefaultHttpClient();
							HttpGet httpGet = new HttpGet(url.toString());					
							httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(sUserNmme, sPwd),"UTF-8", false));
							int state;
							String content;
							// The connection manager is shut down whether the request succeeds or
							// throws, so each call releases its own client.
							try {
								HttpResponse httpResponse = httpClient.execute(httpGet);
								state = httpResponse.getStatusLine().getStatusCode();
								content = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
							} finally {
								httpClient.getConnectionManager().shutdown();
							}
							// Wraps the response like a device reply, "HTTP/1.0 " plus the status
							// code, a separator and the body, then delivers it through the same
							// getSetConfigByHttp method the P2P path uses, always with ret 0.
							StringBuilder retData = new StringBuilder(content.length() + 20).append("HTTP/1.0 ").append(state).append("\n\r\n\r\n").append(content);
							mSettingListener.getSetConfigByHttp(deviceId,retData.toString(),(short) 0);					
						} catch (Exception e) {
							Log.e("cmd902", "Exception="+e.toString());				
						}
					}
				});
				// Returns 0 at once; the result arrives later on a pool thread.
				return 0;
			}
			//PUT方式
			cachedThreadPool.execute(new Runnable() {						
				@Override
				public void run() {
					try {
						P2PNewDevProtocol.LoginInfo loginInfo = P2PNewDevProtocol.getInstance().loginInfoMap.get(deviceId);
						String sUserNmme = loginInfo.userName;
						String sPwd = loginInfo.password;
						
						// The text must hold a header, a blank line and a body. For "PUT
						// /x\r\n\r\n<body>", substring(4, nPos) gives "/x" and everything after
						// the blank line is the XML body. Without a blank line, indexOf returns -1
						// and substring throws, which is logged.
						int nPos = sBackBuf.indexOf("\r\n\r\n");
						String sHeadTmpStr = sBackBuf.substring(4,nPos);
						StringBuilder paramter = new StringBuilder(sHeadTmpStr.length() + 25).append("http://").append(deviceId.substring(6, deviceId.indexOf(":"))).append(":80").append(sHeadTmpStr);
						String params =sBackBuf.substring(nPos+4);
						HttpClient httpClient = new DefaultHttpClient();
						HttpPut httpPut = new HttpPut(paramter.toString());
						StringEntity entity = new StringEntity(params,"UTF-8");
						// The body is sent as UTF-8 XML with the same Basic authorization as the
						// GET path.
						httpPut.addHeader("Content-Type","text/xml; charset=UTF-8");					
						httpPut.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(sUserNmme, sPwd),"UTF-8", false));
						httpPut.setEntity(entity);
						
						int state;
						String content;
						try {
							HttpResponse httpResponse =httpClient.execute(httpPut);
							state = httpResponse.getStatusLine().getStatusCode();
							content = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
						} finally {
							httpClient.getConnectionManager().shutdown();
						}
						StringBuilder retData = new StringBuilder(content.length() + 20).append("HTTP/1.0 ").append(state).append("\n\r\n\r\n").append(content);
						mSettingListener.getSetConfigByHttp(deviceId,retData.toString(),(short) 0);	
					} catch (Exception e) {
						Log.e("cmd902", "Exception="+e.toString());				
					}
				}
			});
			return 0;
		} else {
			return P2PNewDev.getInstance().sendCommand(deviceId,902,sBackBuf.getBytes(),sBackBuf.getBytes().length,DEFAULT_STRING);
		}
		
	}
	
	/**
	 * Command 902 for one channel. The tag is recorded with the channel, and the channel is passed
	 * as the extra argument; there is no "p6s---" routing.
	 */
	public short cmd902(String deviceId,String sBackBuf,String sTag,int channel){
		com.welteren.gcd10000.core.SettingListener.pushTag902(deviceId, sTag, channel);
		return P2PNewDev.getInstance().sendCommand(deviceId,902,sBackBuf.getBytes(),sBackBuf.getBytes().length,new String[] {String.valueOf(channel)});
		
	}
	
	/**
	 * Sends a binary 902 body: the role string's bytes (platform default charset) followed
	 * directly by the message bytes with no separator; 3 role bytes and 10 message bytes make a
	 * 13-byte buffer.
	 */
	public short cmd902(String deviceId,String userRole,byte[] msgContent){
		byte[] userRoleBytes = userRole.getBytes();
		byte[] sendBuffer = new byte[userRoleBytes.length + msgContent.length];
		System.arraycopy(userRoleBytes, 0, sendBuffer, 0, userRoleBytes.length);
		System.arraycopy(msgContent, 0, sendBuffer, userRoleBytes.length, msgContent.length);
		return P2PNewDev.getInstance().sendCommand(deviceId,902,sendBuffer,sendBuffer.length, DEFAULT_STRING);
		
	}
	
	/**
	 * Sends the given bytes as command 902 without recording a tag.
	 */
	public short cmd902ForImg(String deviceId,byte[] sBackBuf){
		return P2PNewDev.getInstance().sendCommand(deviceId,902,sBackBuf,sBackBuf.length, DEFAULT_STRING);
		
	}
	
	/**
	 * Command 107 for one file. localPath goes only as the extra argument, not in the JSON.
	 * "p6s---" ids are not supported and return 0.
	 */
	public short startDownload(String deviceId, String file_path,
			String file_type, String file_index, String localPath) {
		if (deviceId.startsWith("p6s---")) {
			return 0;
		} else {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("file_path", file_path);
				object.accumulate("file_type", file_type);
				object.accumulate("file_index", file_index);
			} catch (Exception e) {
				ByteUtils.log(Nothing, "SDK", e.toString(), e);
			}
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,107,cmd.getBytes(),cmd.length(), new String[] {localPath});
		}
		
	}
    
    /**
     * Command 108 with the task id from the start reply and an action string; "p6s---" ids return
     * 0.
     */
    public short download(String deviceId,String str_task_id,String action){
    	if(deviceId.startsWith("p6s---")) {
			return 0;
		} else {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("task_id",str_task_id);	
				object.accumulate("action",action);
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
			String cmd = object.toString();
			return  P2PNewDev.getInstance().sendCommand(deviceId,108,cmd.getBytes(),cmd.length(), new String[0]);
		}
    	
    }
    
    
    /**
     * Command 109 with the task id. receiveCmd also calls this with an empty id when a start is
     * refused.
     */
    public short stopDownload(String deviceId,String str_task_id){
    	if(deviceId.startsWith("p6s---")) {
			return 0;
		} else {
			JSONObject object = new JSONObject();
			try {
				object.accumulate("task_id",str_task_id);	
			} catch (Exception e) {
				ByteUtils.log(Nothing,"SDK", e.toString(),e);
			}
			String cmd = object.toString();
			return P2PNewDev.getInstance().sendCommand(deviceId,109,cmd.getBytes(),cmd.length(), new String[0]);
		}
    	
    }

	/**
	 * 注册文件下载监听器
	 */
	public void regFileDownloadListener(String did,IFileDownloadListener listener) {
		// Ignored for empty or "p6s---" ids, since only P2PNewDev downloads files.
		if (TextUtils.isEmpty(did) || did.startsWith("p6s---")) return;
		P2PNewDev.getInstance().addFileDownloadListener(did, listener);
	}
	
	/**
	 * 反注册文件下载监听器
	 */
	public void unregFileDownloadListener(String did,IFileDownloadListener listener) {
		// Same id rules as regFileDownloadListener.
		if (TextUtils.isEmpty(did) || did.startsWith("p6s---")) return;
		P2PNewDev.getInstance().removeFileDownloadListener(did, listener);
	}
	 
	
	
    /**
     * For "p6s---" ids this clears the disabled flag. For others it sets P2PNewDev's enabled field
     * to false; closeAudioDecode sets the same two fields the other way.
     */
    public void openAudioDecode(String did){
    	if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().audioDecodeDisabled = false;
		} else {
			P2PNewDev.getInstance().enabled = false;
		}
    	
    }
    
    /**
     * Sets the fields opposite to openAudioDecode: disabled true, or enabled true.
     */
    public void closeAudioDecode(String did){
    	if(did.startsWith("p6s---")) {
			P2PNewDevProtocol.getInstance().audioDecodeDisabled = true;
		} else {
			P2PNewDev.getInstance().enabled = true;
		}
    }
    
	/**
	 * 旧服数据解密处理
	 */
	public String decodeServerData(String data,String key){
		// Returns DataDecoder's result for the data and key unchanged.
		return DataDecoder.decode(data, key);
	}
	
	
	/**
	 * obs初始化服务器Ip
	 */
	public void initObsServerIp(String sObsSvrIp) {
		// Static on ChannelReceiver, so it must be set before initObsClient if the client reads it
		// while starting.
		ChannelReceiver.serverIp = sObsSvrIp;
	}
	
	/**
	 * 初始化obs客户端
	 */
	public void initObsClient() {
		// Starts ChannelReceiver's OBS client.
		ChannelReceiver.getInstance().initClient();
	}
	
	/**
	 * 按内存等级初始化缓存大小
	 */
	public void initMaxMemory(Application app) {
		// getMemoryClass is the app heap limit in megabytes. The field briefly holds that value
		// and is then replaced by a buffer limit.
		ConstantsCore.lMaxMemory = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// A limit of 256 MB or more sets a 6553600-byte video buffer and a limit of
		// 1024*1024=1048576. Anything lower, such as 192, sets 655360 and 1024*100=102400.
		if( ConstantsCore.lMaxMemory >= 256) {
			ConstantsCore.lMaxVideoBuff = 6553600;
			ConstantsCore.lMaxMemory = 1024*1024;
		} else {
			ConstantsCore.lMaxVideoBuff  = 655360;
			ConstantsCore.lMaxMemory = 1024*100;
		}
	}
	
	/**
	 * PRV文件转换成MP4格式文件
	 */
	public void convertPrv2Mp4(String prvPath, OnMp4ConvertOver onMp4ConvertOver) {
		// The listener is set before conversion starts, so an immediate finish still finds it.
		P2PNewDev.getInstance().setMp4ConvertListener(onMp4ConvertOver);
		P2PNewDev.getInstance().convertToMp4(prvPath, false);	
	}

	public void easyCamConvertPrv2Mp4(String prvPath, OnMp4ConvertOver onMp4ConvertOver) {
		// Same as convertPrv2Mp4 but passes true to convertToMp4 instead of false.
		P2PNewDev.getInstance().setMp4ConvertListener(onMp4ConvertOver);
		P2PNewDev.getInstance().convertToMp4(prvPath, true);
	}
	
	public void setLogLevel(int level){
		// The level goes unchanged to AppLogger.
		AppLogger.setLevel(level);
	}
	
	//生成通道查询串，第channel位为1，其余为0
	private final static String  makeNeedQueryChannel(int channel,int total){
		// Builds total characters, all '0' except '1' at index channel; channel 2 with total 5
		// gives "00100". A channel outside 0 to total-1 gives all zeros, and a total of 0 or less
		// gives "".
		StringBuilder sb = new StringBuilder(total);
		for(int i=0;i<total;i++){
			if(i==channel)
				sb.append("1");
			else
				sb.append("0");
		}		
		return sb.toString();
	}
	
	public String getVersion(){
		return "1.1.4_220127";
	}
}
