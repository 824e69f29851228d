package com.welteren.gcd10000.core.device;

import android.media.AudioTrack;
import android.text.TextUtils;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnRecordingListener;
import com.welteren.gcd10000.core.audio.AudioStreamHolder;
import com.welteren.gcd10000.core.log.AppLogger;
import com.welteren.gcd10000.core.util.ByteUtils;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.easycamsdk.IVPRect;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.protocol.Protocol_APIs;
import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.core.Mp4V2Converter;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IPCallback;
import com.welteren.gcd10000.core.entity.CodeRate;
import com.welteren.gcd10000.core.entity.LocalAudioNode;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.SpeakHeader;
import com.welteren.gcd10000.core.entity.TalkHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.util.RecordFileWriter;

import java.io.BufferedOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备对象类，该类的实例主要用来保存设备相关的信息
 */
public class P2PNewDev {
    private static final String LOG_TAG = "P2PNewDev";

    /**
     * Accepted values for checkDevByType's type argument; any other string leaves both the default
     * status and the connection mode at 0.
     */
    public static final String CONN_SERVER_TYPE = "CONN_SERVER";
    public static final String CONN_LOGIN_TYPE = "CONN_LOGIN";
    public static final byte PACKET_TYPE = 0x02;

    /**
     * One DeviceSession per device id, created lazily by connectDevice; closeDevice keeps the
     * entry and only clears it, while disconnectDevices removes it.
     */
    private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<>();
    /**
     * Listeners for devices that addAVListener routes to the EasyCam SDK, keyed by did alone;
     * VideoDecodeTask reads its listener from here once, in its constructor.
     */
    private LinkedHashMap<String, IAVListener> avListenerMap = new LinkedHashMap<String, IAVListener>();
    
    private static P2PNewDev instance = null;

    /**
     * Creates the shared instance on the first call; the class lock makes concurrent first calls
     * get the same object.
     */
    public static synchronized P2PNewDev getInstance() {
        if (instance == null) {
            instance = new P2PNewDev();
        }
        return instance;
    }

    /**
     * Connection state for one device: the PPCS handle, the session info struct filled by
     * PPCS_Check, the per-channel listeners and the flag that keeps the ReceiveThread alive.
     */
    public class DeviceSession implements Serializable {
        /** serialVersionUID */
        private static final long serialVersionUID = -4742548729710406686L;

        /**
         * 设备连接ID
         */
        public int handleSession = INVALID_HANDLE;

        /**
         * 设备id
         */
        public String did;

        /** P2P会话信息对象 */
        public st_PPCS_Session ppcsSession;

        /**
         * 视频接收监听map
         */
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();

        /**
         * 是否加载过线程
         */
        public boolean isLoadThread = false;

        /**
         * 接收线程
         **/
        public ReceiveThread receiveThread = null;

        @Override
        public String toString() {
            return "P2PVO [did=" + did + ", handleSession=" + handleSession + ", ppcsSession=" + ppcsSession + ", avListeners=" + avListeners + "]";
        }

        /**
         * 清空数据
         */
        public void clearData() {
            handleSession = INVALID_HANDLE;
            ppcsSession = null;
            isLoadThread = false;
        }

        /**
         * 清空数据,包括回调
         */
        public void clear() {
            handleSession = INVALID_HANDLE;
            ppcsSession = null;
            isLoadThread = false;
            avListeners.clear();
        }

        @Override
        public boolean equals(Object obj) {
            if (did == null || obj == null) {
                return false;
            }
            DeviceSession o = (DeviceSession) obj;
            return did.equals(o.did);
        }

        @Override
        public int hashCode() {
            return did == null ? 0 : did.hashCode();
        }
    }

    /**
     * Largest chunk asked of one PPCS_Read; the read helpers cap each request at this size.
     */
    public static final int BUFFER_SIZE = (int) ConstantsCore.lMaxMemory;
    /**
     * Size of the whole-frame buffers; the read helpers return ERROR_OVERFLOW instead of copying
     * past it.
     */
    public static final int MAX_BUF_SIZE = (int) ConstantsCore.lMaxVideoBuff;
    public static final int INVALID_HANDLE = -1;
    /**
     * LocalAudioPlayer decodes and plays a frame only while this is false; while it is true,
     * playback frames only advance that player's timing. Commands 402 and 406 set it to true.
     */
    public boolean enabled = true;

    /**
     * 命令发送用到的字节缓冲区序列
     */
    private byte[] sendBuffer = new byte[1];
    /**
     * Both are resolved in init and used by ReceiveThread.invokeCallback, which passes
     * callbackClass as the receiver argument of Method.invoke.
     */
    private Class callbackClass;
    private Method callbackMethod;

    /**
     * Fixed 4-byte marker from ByteUtils.intToBytes, copied to bytes 0-3 of every packet that
     * sendCommand builds.
     */
    private static final byte[] PACKET_HEADER = ByteUtils.intToBytes(-16776797);

    /**
     * LAN handles keyed by did, created lazily by checkStatusByLan and closed and removed by
     * disconnectDevices.
     */
    private LinkedHashMap<String, Integer> sessionIndexes;

    /**
     * Talk playback thread created by startPlay when isTalk is true; stopPlay stops it by clearing
     * its isRunning flag.
     */
    private NvrAudioPlayer talkThread;
    /**
     * 播放的频道
     */
    private int audioChannel = -1;

    /**
     * Returned by sendPacket and sendCommand for negative arguments, and by the read helpers when
     * data would run past MAX_BUF_SIZE; it is the same value sendCommand returns when there is no
     * session.
     */
    public static final int ERROR_OVERFLOW = -5000;
    /**
     * Loop flag of LocalAudioPlayer: init sets it before starting the player and shutdown clears
     * it.
     */
    private boolean isRunning = false;
    /**
     * At most one download runs: command 107 sets this and command 109 clears it, as does the
     * download thread itself when it ends.
     */
    private FileDownloadThread commandTask;
    private int bufferHead;
    /**
     * EasyCam audio consumer created by startStreams when audioChannel is 1 and stopped by
     * stopStreams; the two dispatch methods fill its queue.
     */
    private AudioStreamHolder audioStream;
    /**
     * Scratch field for the 28-byte header built by Protocol_APIs.P2PtoP6SHead; saveShareRecord
     * and writePlaybackFrame both overwrite it for every frame.
     */
    private byte[] p6Header;

    /**
     * 代表是否处于发送语音命令的状态
     */
    private boolean talkAudioSending = false;

    /**
     * While true, NvrAudioPlayer drops talk audio without playing it; startPlay clears it and
     * setPaused sets it.
     */
    private boolean isAudioMuted = false;

    /**
     * Running timestamps in 90 kHz ticks: each frame adds its millisecond gap from the previous
     * frame times 90, so a 40 ms gap adds 3600.
     */
    private int audioTimestamp;

    /**
     * Receives onVideoInit and onAudioInit once per recording target, and then every frame, from
     * handleVideoFrame and dispatchAudio.
     */
    private OnRecordingListener recordingListener;
    private int videoTimestamp;

    /**
     * AudioSendThread reads and sends microphone audio only while this is true; setRecording sets
     * it.
     */
    private boolean isRecording = false;
    /**
     * recordWidth and recordHeight come from the last SPS parsed in handleVideoFrame;
     * setRecordTarget and resetState zero them.
     */
    private int recordWidth = 0;

    private Set<Integer> pendingIds;
	/**
	 * 当前录制设备的通道
	 */
	public int currentChannel;
    /**
     * One FrameDecoder per "did_channel" key, created by ClientTask on the channel's first video
     * frame and stopped by removeChannelLocation or releaseMaskLocations.
     */
    public ConcurrentHashMap<String, FrameDecoder> channelTasks = new ConcurrentHashMap<>(16);
    /**
     * EasyCam decode tasks keyed "did_0", created by startStreams and stopped by stopStreams.
     */
    public ConcurrentHashMap<String, VideoDecodeTask> videoDecodeTasks = new ConcurrentHashMap<String, VideoDecodeTask>(16);
    /**
     * One ClientTask per did; the task removes its own entry when its loop ends, which is what
     * addChannelLocation waits for.
     */
    public ConcurrentHashMap<String, ClientTask> channelStates = new ConcurrentHashMap<String, ClientTask>(4);
    /**
     * One ReadDataTask per did; startPlay replaces and stops an older one, and each task removes
     * only its own entry on exit.
     */
    public ConcurrentHashMap<String, ReadDataTask> audioTasks = new ConcurrentHashMap<String, ReadDataTask>(4);

    private LocalAudioPlayer localAudioPlayer = null;
    private PlaybackThread playbackThread = null;
    /**
     * Gates for the recording callbacks: video init must fire before audio init, and both are
     * cleared by setRecordTarget and resetState.
     */
    private boolean videoInitSent = false;
    private boolean audioInitDone = false;
    private int recordHeight = 0;
	/**
	 * MP4回调
	 */
	private OnMp4ConvertOver mp4ConvertListener;

    private VideoDecodeTask primaryDecodeTask = new VideoDecodeTask();
    private VideoDecodeTask secondaryDecodeTask = new VideoDecodeTask();
    private VideoDecodeTask tertiaryDecodeTask = new VideoDecodeTask();
    private FrameQueue frameQueue = new FrameQueue(10);
    private AudioTrack liveAudioTrack = null;
    private AudioTrack playbackAudioTrack = null;
    private boolean audioTrackPlaying = false;

    public boolean isPlaybackPaused = false;
    /**
     * While true, the playback decode loops and LocalAudioPlayer's playback path sleep in short
     * steps without taking frames off their queues.
     */
    public boolean m_isPlaybackPauseByUser = false;

    /**
     * 是否正在录像
     */
    public boolean recording = false;
    public boolean isFirstFrame = true;
    public boolean isTalking = false;
    public boolean isListening = false;
    public boolean isMp4Converting = false;

    /**
     * Pending speed from setPlaybackSpeed; ClientTask applies it through setPlayRate after
     * clearing the decoder queue and then resets it to 1.
     */
    public int playbackSpeed2 = 1;
    private boolean stopRequested = false;
    private boolean pauseRequested = false;
	/* easyCamPBEnd */
	public boolean isBusy = false;

    /**
     * 点播的文件
     */
    public String currentFile = "";
    public int mp4Index = -1;
    public int playbackSlot = -1;
    public boolean isLocalPlayback = false;
    /**
     * VideoDecodeTask lifts EasyCam recording suspension, and clears this flag, once its queue
     * holds fewer than 100 frames.
     */
    public boolean isRecordSuspended = false;
    /**
     * FrameDecoder divides its playback sleeps by this, so at 2 a 30 ms wait becomes 15 ms.
     */
    private int playbackSpeed = 1;
	/**
	 * 当前录制的设备
	 */
	public String currentDid;
	/**
	 * 当前录制文件保存的路径
	 */
	public String currentPath;
	/**
	 * 录制时是否写入音频
	 */
	public boolean recordAudio = true;
    /**
     * Appended to by writeToFile, which opens it on first use; closeOutputFile closes it and sets
     * it to null.
     */
    BufferedOutputStream outputStream;
    private BufferedOutputStream primaryFileStream;
    private BufferedOutputStream secondaryFileStream;

    /**
     * deviceId_channelId；例如xxxxxx_0，xxxxxx_1，xxxxxx_5，这个对象用来记录每个频道在界面的显示位置，16个频道如果都打开用来分配16个位置
     */
    public ConcurrentHashMap<String, Integer> channelLocations = new ConcurrentHashMap<>(16);

    /**
     * Single key "location" with the next slot to try; init seeds it with 0, and the slot
     * allocators unbox it, so init must run first.
     */
    public ConcurrentHashMap<String, Integer> locationState = new ConcurrentHashMap<>(4);

    public IEasyCamMp4Stream easyCamStream;

    /**
     * VideoDecodeTask.callbackVideo forwards every raw EasyCam video frame to this listener before
     * decoding it.
     */
    private IEasyCamStreamListener easyCamStreamListener;
    /**
     * Command 405 sets it; command 406 clears it, and so does FrameDecoder once it sees a key
     * frame with a new marker.
     */
    private boolean seekPending = false;
    /**
     * Set by setRecordTarget; while true, handleVideoFrame and dispatchAudio may fire the
     * recording init callbacks.
     */
    private boolean recordTargetSet = false;
    /**
     * Non-null while a local file is playing; startFilePlayback refuses to start a second one, and
     * the reader sets it back to null in releaseResources.
     */
    LocalPlaybackReader localPlaybackReader = null;

    private Set<Integer> calledChannels = new HashSet<>();

    /**
     * Channel ids put here by setChannelName are skipped entirely by dispatchVideoFrame.
     */
    private ConcurrentHashMap<Integer, String> channelNames = new ConcurrentHashMap<>();

    private ConcurrentHashMap<String, IAVListener> pendingAvListeners = new ConcurrentHashMap<>();
    private boolean talkStarted = false;
    private boolean decodeEnabled = false;
    private boolean waitingKeyFrame = false;
    private int keyFrameIndex = -1;
    private boolean downloadEnabled = false;
    private StreamContext streamContext = new StreamContext();
    /**
     * One download listener per did, read by FileDownloadThread when it is constructed.
     */
    public ConcurrentHashMap<String, IFileDownloadListener> fileDownloadListeners = new ConcurrentHashMap<>();

    /**
     * AudioSendThread only captures and sends microphone audio while the flag set here is true.
     */
    public void setRecording(boolean isRecording2) {
        isRecording = isRecording2;

    }

    public void setEnabled(boolean enabled2) {
        enabled = enabled2;
    }


    /**
     * Starts the LocalAudioPlayer only while no player reference is held, and resolves
     * DevicesManage.receiveCommand(String, byte[]) by reflection. If the class or method is
     * missing, the error is printed and callbackMethod stays null.
     */
    public void init() {

        // Seeds the slot pointer; startStreams and addChannelLocation unbox this value and cannot
        // run before it exists.
        locationState.put("location", 0);
        // The null check keeps a single player; shutdown sets the reference back to null so a
        // later init can start a fresh one.
        if (this.localAudioPlayer == null) {
            this.isRunning = true;
            this.localAudioPlayer = new LocalAudioPlayer();
            DevicesManage.getInstance().cachedThreadPool.execute(this.localAudioPlayer);
        }
        try {
            // The method is looked up once here so that every ReceiveThread can call it for each
            // reply without a new lookup.
            callbackClass = Class.forName("com.welteren.gcd10000.core.global.DevicesManage");
            callbackMethod = callbackClass.getMethod("receiveCommand", String.class, byte[].class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only asks the player to stop: it sees isRunning false at its next loop, closes the audio
     * output and exits.
     */
    public void shutdown() {

        if (this.localAudioPlayer != null) {
            this.isRunning = false;
            this.localAudioPlayer = null;
        }
    }

    /**
     * Returns a cached LAN handle when one exists; otherwise it connects in mode 0x3F with the
     * init string chosen by the did prefix and caches a non-negative handle. The result is -2 when
     * nothing is cached and the did is empty or shorter than six characters.
     */
    public int checkStatusByLan(String did) {
        int statusSession = -2;
        if (sessionIndexes != null && sessionIndexes.containsKey(did)) {
            try {
                statusSession = sessionIndexes.get(did);
            } catch (Exception e) {
                statusSession = -2;
            }
        }
        // The length check keeps substring(0, 6) in range; failed handles are not cached, so the
        // next call tries again.
        if (statusSession < 0 && !TextUtils.isEmpty(did) && did.length() > 5) {
            // Prefix order matters: a did whose first six characters contain NGL is handled here
            // before the KYPTP, SZWAAA and IOTB tests; for example "SZWAAA1234" reaches the SZWAAA
            // branch.
            if (!(did.substring(0, 6).contains("NGL")) && !(did.substring(0, 6).contains("NGLS"))) {
                if (!"KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
                    if (!"SZWAAA".equalsIgnoreCase(did.substring(0, 6))) {

                        // Uses contains rather than startsWith, so IOTB anywhere in the first six
                        // characters selects this init string; other dids fall through to plain
                        // PPCS_Connect.
                        if (did.substring(0, 6).contains("IOTB")) {
                            statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 0x3F, 0,
                                    "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@");
                        } else {
                            statusSession = PPCS_APIs.PPCS_Connect(did, (byte) 0x3F, 0);
                        }
                    } else {
                        statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 0x3F, 0,
                                "EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@");

                    }
                } else {
                    statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 0x3F, 0,
                            "EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH");
                }
            } else {
                statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 0x3F, 0,
                        "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
            }
            AppLogger.error("connectDev_", "checkDevStatusByLan did:" + did + " statusSession:" + statusSession);
            // Only successful handles are remembered, and disconnectDevices later closes them.
            if (statusSession >= 0) {
                if (sessionIndexes == null) {
                    sessionIndexes = new LinkedHashMap<String, Integer>();
                }
                sessionIndexes.put(did, statusSession);
            }
        }
        return statusSession;
    }


    /**
     * Makes a one-off connection attempt to probe a device and returns the raw PPCS result; the
     * handle is stored neither in sessions nor in sessionIndexes. A did that matches none of the
     * prefixes makes no attempt, so a login probe for "ABCDEF12" returns -1 without calling PPCS.
     */
    public int checkDevByType(String did, String type) {
        // server check uses mode 127 (default result -2), login check uses mode 121 (default result -1)
        int status;
        int connType;
        switch (type) {
            case CONN_SERVER_TYPE:
                status = -2;
                connType = 127;
                break;
            case CONN_LOGIN_TYPE:
                status = -1;
                connType = 121;
                break;
            default:
                status = 0;
                connType = 0;
                break;
        }
        // A did shorter than six characters skips the attempt and returns the default status
        // chosen by type.
        if (!((TextUtils.isEmpty(did)) || (did.length() <= 5))) {
            if (!(did.substring(0, 6).contains("NGL")) && !(did.substring(0, 6).contains("NGLS"))) {
                if (!"KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
                    if (!"SZWAAA".equalsIgnoreCase(did.substring(0, 6))) {
                        // Unlike checkStatusByLan there is no plain PPCS_Connect fallback here;
                        // IOTB, IOTD, IOTE and GZIOTA are tested with startsWith.
                        if (did.substring(0, 6).startsWith("IOTB")) {
                            status = PPCS_APIs.PPCS_ConnectByServer(did, (byte) connType, 0,
                                    "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@");
                        } else if (did.substring(0, 6).startsWith("IOTD")) {
                            status = PPCS_APIs.PPCS_ConnectByServer(did, (byte) connType, 0,
                                    "EJGNFJBAKMIIGMJFFPHKFBEGGONJHINJHJFABICAAGJCLNLPDDAGCIOIGOLPJEKPAHMCLDCBONMCACDIJCNLIPBMMO:RSIOTDPKEY@");
                        } else if (did.substring(0, 6).startsWith("IOTE")) {
                            status = PPCS_APIs.PPCS_ConnectByServer(did, (byte) connType, 0,
                                    "EBGDENBNKCJJGFJKEOGLFJEGHDMBHPNOGEFCBICNALJELKKODPANDLPGGIKGIPLJBBNDKHCDPDNKAC:RSIOTEPKEY@");
                        } else if (did.substring(0, 6).startsWith("GZIOTA")) {
                            status = PPCS_APIs.PPCS_ConnectByServer(did, (byte) connType, 0,
                                    "ECGCEKBKKDJPHLJLEOGDEMEMHNMOHANKGEEOBNCNBDIDLDLICDBECAOBHPLDJPKNBJMDLACMPIMIANDGIBNHIEBBMD:RSGZIOPKEY@");
                        }
                    } else {
                        status = PPCS_APIs.PPCS_ConnectByServer(did, (byte) connType, 0,
                                "EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@");
                    }
                } else {
                    status = PPCS_APIs.PPCS_ConnectByServer(did, (byte) connType, 0,
                            "EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH");
                }
            } else {
                status = PPCS_APIs.PPCS_ConnectByServer(did, (byte) connType, 0,
                        "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
            }
        }
        AppLogger.error("checkDev_", " did:" + did + " type:" + type + " retCode:" + status);
        return status;
    }

    /**
     * Uses connection mode 0x7a (122) by default.
     */
    public int connectDevice(String did) {
        return connectDevice(did, (byte) 0x7a);
    }

    /**
     * Returns 0 when the device is already connected or the connection succeeds, and the negative
     * PPCS result otherwise. A new handle gets a fresh st_PPCS_Session and starts one
     * ReceiveThread, after which checkStatus and sendCommand can use the session.
     */
    public int connectDevice(String did, byte connType) {
        DeviceSession devSession = sessions.get(did);
        if (devSession == null) {
            devSession = new DeviceSession();
            devSession.did = did;
            sessions.put(did, devSession);
        }
        int session = devSession.handleSession;
        // Handles of zero or more are kept as they are, so calling this again for a connected
        // device does nothing.
        if (session < 0) {
                AppLogger.debug("connectDev_", "conn start did:" + did + " session:" + session);
                session = connectByType(devSession.did, connType);
                AppLogger.debug("connectDev_", "conn over did:" + did + " session:" + session);
                if (session >= 0) {
                    st_PPCS_Session ppcsSession = new st_PPCS_Session();
                    devSession.handleSession = session;
                    devSession.ppcsSession = ppcsSession;
                    did = devSession.did;
                    sessions.put(did, devSession);

                    // After closeDevice, clearData has reset isLoadThread, so a reconnect starts a
                    // new ReceiveThread; the old one has already stopped on that flag.
                    if (!devSession.isLoadThread) {
                        devSession.isLoadThread = true;
                        devSession.receiveThread = new ReceiveThread(did);
                        DevicesManage.getInstance().cachedThreadPool.execute(devSession.receiveThread);
                    }
                } else {
                    return session;
                }
        }
        return 0;
    }

    /**
     * Picks the PPCS call from the did prefix, tested in this order: NGL within the first six
     * characters, KYPTP, SZWAAA, then IOTB, IOTD, IOTE, GZIOTA and YLIOTA, and otherwise plain
     * PPCS_Connect. A did shorter than six characters gets -1 without any PPCS call.
     */
    private int connectByType(String did, byte connType) {
        int session;
        if ((TextUtils.isEmpty(did)) || (did.length() <= 5)) {
            session = -1;
        } else {
            if (!(did.substring(0, 6).contains("NGL")) && !(did.substring(0, 6).contains("NGLS"))) {
                if (!"KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
                    if (!"SZWAAA".equalsIgnoreCase(did.substring(0, 6))) {
                        if (did.substring(0, 6).startsWith("IOTB")) {
                            session = PPCS_APIs.PPCS_ConnectByServer(did, connType, 0,
                                    "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@");
                        } else if (did.substring(0, 6).startsWith("IOTD")) {
                            session = PPCS_APIs.PPCS_ConnectByServer(did, connType, 0,
                                    "EJGNFJBAKMIIGMJFFPHKFBEGGONJHINJHJFABICAAGJCLNLPDDAGCIOIGOLPJEKPAHMCLDCBONMCACDIJCNLIPBMMO:RSIOTDPKEY@");
                        } else if (did.substring(0, 6).startsWith("IOTE")) {
                            session = PPCS_APIs.PPCS_ConnectByServer(did, connType, 0,
                                    "EBGDENBNKCJJGFJKEOGLFJEGHDMBHPNOGEFCBICNALJELKKODPANDLPGGIKGIPLJBBNDKHCDPDNKAC:RSIOTEPKEY@");
                        } else if (did.substring(0, 6).startsWith("GZIOTA")) {
                            session = PPCS_APIs.PPCS_ConnectByServer(did, connType, 0,
                                    "ECGCEKBKKDJPHLJLEOGDEMEMHNMOHANKGEEOBNCNBDIDLDLICDBECAOBHPLDJPKNBJMDLACMPIMIANDGIBNHIEBBMD:RSGZIOPKEY@");
                        } else if (did.substring(0, 6).startsWith("YLIOTA")) {
							session = PPCS_APIs.PPCS_ConnectByServer(did, connType, 0,
									"EBGJEGBGKGICGBJIEIHCFMEDHDNJHKNLGBFHBPDAAJJILDKHDEACDEPBGCLGIGLBBJNPKNDCPONEBCDM:RSYLIOPKEY@");
                        } else {
                            session = PPCS_APIs.PPCS_Connect(did, connType, 0);
                        }
                    } else {
                        session = PPCS_APIs.PPCS_ConnectByServer(did, connType, 0,
                                "EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@");
                    }
                } else {
                    session = PPCS_APIs.PPCS_ConnectByServer(did, connType, 0,
                            "EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH");
                }
            } else {
                session = PPCS_APIs.PPCS_ConnectByServer(did, connType, 0,
                        "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
            }
        }
        return session;
    }

    /**
     * Closes the handle but keeps the session entry and its listeners, so a later connectDevice
     * reuses them; sessionIndexes is left untouched.
     */
    public void closeDevice(String did) {
        int session;
        if (!sessions.containsKey(did)) {
            return;
        }
        DeviceSession devSession = sessions.get(did);
        session = devSession.handleSession;
        AppLogger.debug("reconnectDev_Close", "did: handleSession" + session);
        if (session >= 0) {
            // Commands 2 and 4 go out on channel 2 before PPCS_Close, because the handle cannot be
            // written once it is closed.
            sendPacket(session, 2, null, 0);
            sendPacket(session, 4, null, 0);
            PPCS_APIs.PPCS_Close(session);
            // clearData also clears isLoadThread, which ends this device's ReceiveThread.
            devSession.clearData();
        }
    }

    /**
     * Full teardown: closes the handle, drops listeners and the session entry, then closes any LAN
     * handle for the same did. Unknown or null dids are ignored, and LAN handles are only looked
     * at for dids that also have a session entry.
     */
    public void disconnectDevices(String... did) {
        int session;
        if (did == null || did.length <= 0) {
            return;
        }
        for (String string : did) {
            if (sessions.containsKey(string)) {
                DeviceSession devSession = sessions.get(string);
                session = devSession.handleSession;
                // A session whose handle is already negative is left in the map; only its LAN
                // handle, if any, is handled below.
                if (session >= 0) {
                    sendPacket(session, 2, null, 0);
                    sendPacket(session, 4, null, 0);
                    PPCS_APIs.PPCS_Close(session);
                    devSession.clear();
                    sessions.remove(devSession.did);
                }

                try {
                    if (sessionIndexes != null && sessionIndexes.containsKey(string)) {
                        session = sessionIndexes.get(string);
                        if (session >= 0) {
                            sendPacket(session, 2, null, 0);
                            sendPacket(session, 4, null, 0);
                            PPCS_APIs.PPCS_Close(session);
                            sessionIndexes.remove(string);
                            AppLogger.error("core_", "disconnectDev Lan did:" + string);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds a small control packet for channel 2 and returns the PPCS_Write result. For example,
     * cmd 2 with null data gives 8 bytes: the length field from intToBytes(4) with byte 3 set to
     * 3, the command in bytes 4-5, and zeros in bytes 6-7.
     */
    public int sendPacket(int session, int cmd, byte[] data, int dataLen) {
        if (dataLen < 0 || cmd < 0) {
            return ERROR_OVERFLOW;
        }
        // 8-byte header: length (bytes 0-3, byte 3 overwritten), command (little endian), payload length (little endian)
        int packetLen = dataLen + 8;
        byte[] packet = new byte[packetLen];
        Arrays.fill(packet, (byte) 0x00);
        byte[] szPacketLen = ByteUtils.intToBytes(dataLen + 4);
        System.arraycopy(szPacketLen, 0, packet, 0, 4);
        packet[3] = 3;

        packet[4] = (byte) cmd;
        packet[5] = (byte) (cmd >>> 8);

        // With null data the length bytes stay zero even when dataLen is positive, and the packet
        // is sent zero-padded to dataLen + 8 bytes.
        if (data != null) {
            packet[6] = (byte) dataLen;
            packet[7] = (byte) (dataLen >>> 8);
            System.arraycopy(data, 0, packet, 8, dataLen);
        }
        int writeCode = PPCS_APIs.PPCS_Write(session, (byte) 2, packet, packetLen);
        return writeCode;
    }
    /**
     * Timestamps of the previous video and audio frame, used to work out gaps. They are reset to 0
     * when a file is opened, so the first frame adds its whole timestamp times 90.
     */
    private int lastVideoFrameTime;
    private int lastAudioFrameTime;
    private BufferedOutputStream playbackOutput;
    private BufferedOutputStream mp4FileOutput;

    /**
     * 发送流的线程
     */
    private AudioSendThread audioSendThread = null;
    private boolean audioInOpened = false;
	/** 音频管理器. */
	private com.welteren.gcd10000.core.device.AudioBuffer audioBuffer = new com.welteren.gcd10000.core.device.AudioBuffer();

    /**
     * Talk audio blocks (SpeakHeader plus payload) put here by ReadDataTask and drained by
     * NvrAudioPlayer; stopPlay empties it.
     */
    private AudioBuffer dataDispatcher = new AudioBuffer();
    /**
     * Set by commands 402 and 405 and cleared by 406. It decides whether tv_msec is read as
     * milliseconds (playback) or microseconds (live), and it turns on the playback flow control
     * and pacing in FrameDecoder.
     */
    private boolean isPlayback = false;
	/**
	 * recordFileOpen becomes true once the file has been opened. Setting stopRecordRequested asks the
	 * reading thread to close it.
	 */
	public boolean recordFileOpen = false;

    /**
     * 是不是调用了停止录像的命令
     */
    public boolean stopRecordRequested = false;

    /**
     * EasyCam SDK handle passed to AudioStreamHolder, VideoFifo2 and SetRecordSuspended.
     */
    public int easyCamHandle = -1;

    /**
     * 发送命令
     *
     * @param did
     * @param command  命令类型
     * @param param    命令参数
     * @param paramLen 命令参数长度
     * @return 命令的序列号
     */
    public synchronized short sendCommand(String did, int command, byte[] param, int paramLen, String... args) {
        try {
            // new String(param) throws on null param; the catch logs without the data, so
            // parameterless commands are still sent.
            AppLogger.debug("sendCommand_", "did:" + did + " code:" + command + " data:" + new String(param));
        } catch (Exception e) {
            AppLogger.debug("sendCommand_", "did:" + did + " code:" + command);
        }
        DeviceSession deviceSession = sessions.get(did);
        // A device that was never connected returns -5000 before any side effect takes place.
        if (deviceSession == null) {
            return -5000;
        }
        if (paramLen < 0 || command < 0) {
            return ERROR_OVERFLOW;
        }
        // 100 opens a display slot and makes sure a ClientTask exists; 101 frees the slot and may
        // stop that task.
        if (100 == command) {
            addChannelLocation(did, args[0]);
        } else if (101 == command) {
            removeChannelLocation(did, args[0]);
        } else if (402 == command) {
            // 402 starts playback: it switches timestamp handling to playback and sets the audio
            // channel when args[0] is numeric.
            isPlayback = true;
            enabled = true;
            addChannelLocation(did, args[0]);
            try {
                audioChannel = Integer.parseInt(args[0]);
                AppLogger.error("core_", "audioChannel:" + audioChannel);
            } catch (Exception e) {
                // 频道号不是数字时忽略
            }

        } else if (406 == command) {
            // 406 ends playback and drops any pending seek, so FrameDecoder goes back to live
            // pacing.
            isPlayback = false;
            enabled = true;
            seekPending = false;
            removeChannelLocation(did, args[0]);
        } else if (405 == command) {
            // 405 is a seek: FrameDecoder and LocalAudioPlayer then throw away frames that still
            // carry the old marker.
            isPlayback = true;
            seekPending = true;
        } else if (104 == command) {
            talkAudioSending = true;
            // Every 104 starts a new sender thread. Command 106 only clears talkAudioSending, which the
            // thread is expected to poll.
            audioSendThread = new AudioSendThread();
            audioSendThread.setName("ThreadSendAudio_"+did);
            audioSendThread.start();
        } else if (106 == command) {
            talkAudioSending = false;
        } else if (107 == command) {
            // Only one FileDownloadThread runs at a time. Command 109 stops it by flag and forgets it.
            if (commandTask == null) {
                this.commandTask = new FileDownloadThread(did, args[0]);
                DevicesManage.getInstance().cachedThreadPool.execute(commandTask);
            }
        } else if (109 == command) {
            if (commandTask != null) {
                commandTask.running = false;
                commandTask = null;
            }
        } else if (102 == command) {
            try {
                audioChannel = Integer.parseInt(args[0]);
                AppLogger.error("audio_", "audio start:" + audioChannel);
            } catch (Exception e) {
                // 频道号不是数字时忽略
            }
        }
        // 命令包总长度
        int dataLen = paramLen + 16;
        // The buffer only grows and is reused across calls; sendCommand is synchronized, so only
        // one call fills it at a time. The payload is written only when param is non-null;
        // otherwise the length is zero.
        if (sendBuffer.length < dataLen) {
            sendBuffer = new byte[dataLen];
        }
        System.arraycopy(PACKET_HEADER, 0, sendBuffer, 0, 4);
        // 命令请求ID
        sendBuffer[4] = (byte) command;
        sendBuffer[5] = (byte) (command >>> 8);

        // 命令序号，用来确定命令的唯一性
        short seq = CmdSeqManager.getInstance().nextSeq();
        byte[] seqData = ByteUtils.shortToBytes(seq);
        System.arraycopy(seqData, 0, sendBuffer, 6, seqData.length);
        if (param != null) {
            byte[] tmp = ByteUtils.intToBytes(paramLen);
            System.arraycopy(tmp, 0, sendBuffer, 12, 4);
            System.arraycopy(param, 0, sendBuffer, 16, paramLen);
        } else {
            Arrays.fill(sendBuffer, 12, 16, (byte) 0);
        }
        // Commands use channel 0, the same channel ReceiveThread reads replies from.
        int ret = PPCS_APIs.PPCS_Write(deviceSession.handleSession, (byte) 0, sendBuffer, dataLen);

        if (ret < 0) {
            AppLogger.error(LOG_TAG, "send command failed,did=" + did + ",ret=" + ret);
            // Negative write results are returned as the short result. Values below -32768 are
            // reported as -9999 so the cast cannot wrap them. On success the sequence number is
            // returned.
            return (short) (ret < -32768 ? -9999 : ret);
        } else {
            return seq;
        }
    }

    /**
     * Drops queued live audio; LocalAudioPlayer itself keeps running.
     */
    public void stopReceiving() {
        if (audioBuffer != null) {
            audioBuffer.clear();
        }
    }

    /**
     * 点播播放时用
     *
     * @param did
     * @param key
     */
    private synchronized void addChannelLocation(String did, String key) {
        // The wait holds this object's monitor, and sendCommand is itself synchronized, so other
        // synchronized calls block until the old task is gone.
        while (channelStates.containsKey(did) && !channelStates.get(did).reading) {
            try {
                Thread.sleep(150);
                AppLogger.error("test_location", "之前的码流接收线程还没有销毁： " + did);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // At most one ClientTask runs per device.
        if (!channelStates.containsKey(did)) {
            ClientTask channelState = new ClientTask(did);
            channelStates.put(did, channelState);
            DevicesManage.getInstance().cachedThreadPool.execute(channelState);
        }

        // A key such as "mask0101" opens several channels at once, one slot per '1' digit.
        if (key.contains("mask")) {
            assignMaskLocations(did, key);
            return;
        }

        key = did + "_" + key;
        if (channelLocations.containsKey(key)) {
            return;
        }
        int maxChannel = 16;
        int resetValue = locationState.get("location");

        // If all 16 slots are taken, the key gets no slot; ClientTask then reads that channel's
        // frames but drops them, because their key has no location.
        for (int i = locationState.get("location"); i < resetValue + maxChannel; i++) {
            if (!channelLocations.containsValue(i % maxChannel)) {
                channelLocations.put(key, i % maxChannel);
                locationState.put("location", i % maxChannel + 1);
                break;
            }
        }

        AppLogger.error("test_location", " addLocation  key=" + key + " location=" + String.valueOf(channelLocations.get(key)));
    }

    /**
     * 开始调用音 视频开始
     *
     * @param did
     * @param videoChannel
     * @param audioChannel
     */
    public synchronized void startStreams(String did, int videoChannel, int audioChannel) {

        isBusy = false;
        String key = did + "_" + "0";
        if (did != null && did.length() > 0 && !channelLocations.containsKey(key)) {
            int maxChannel = 16;
            int resetValue = locationState.get("location");

            for (int i = locationState.get("location"); i < resetValue + maxChannel; i++) {
                if (!channelLocations.containsValue(i % maxChannel)) {
                    channelLocations.put(key, i % maxChannel);
                    locationState.put("location", i % maxChannel + 1);
                    break;
                }
            }

            AppLogger.error("test_location", " addLocation  key=" + key + " location=" + String.valueOf(channelLocations.get(key)));
        }

        VideoDecodeTask task1;
        if (1 == videoChannel) {
            task1 = videoDecodeTasks.get(key);
            if (task1 == null) {

                // When no slot was free, channelLocations.get returns null and unboxing it into
                // the int parameter throws; the catch logs it and no task is created.
                try {
                    VideoDecodeTask fifo = new VideoDecodeTask(key, did, 0, 60, channelLocations.get(key));
                    videoDecodeTasks.put(key, fifo);
                    DevicesManage.getInstance().cachedThreadPool.execute(fifo);
                } catch (Exception e) {
                    AppLogger.error("core_","FIFODecode Integer.intvalue error");
                }

            }
        }

        if (1 == audioChannel) {
            // Only one audio holder exists for all devices; a second start for another did reuses
            // it.
            if (audioStream == null) {
                audioStream = new AudioStreamHolder(easyCamHandle);
                DevicesManage.getInstance().cachedThreadPool.execute(audioStream);
            }

        }
        // 有点播文件时，丢弃之前的分享录像输出流
        if (currentFile != null && currentFile.length() > 0) {
            // The old stream is closed and dropped. saveShareRecord opens a new one for
            // currentFile on the next frame.
            if (mp4FileOutput != null) {
                RecordFileWriter.close(mp4FileOutput);
                mp4FileOutput = null;
            }
        }
    }



    /**
     * Frees the "did_0" slot and stops the decode task and the audio holder by clearing their
     * flags; they finish their current wait before exiting.
     */
    public synchronized void stopStreams(String did) {
        //key值
        String key = did + "_" + "0";

        if (channelLocations.containsKey(key)) {

            AppLogger.error("test_location", "  deleteLocation  key=" + key + " location=" + String.valueOf(channelLocations.get(key)));
            channelLocations.remove(key);
        }

        VideoDecodeTask task = videoDecodeTasks.get(key);
        if (task != null) {
            task.running = false;
            videoDecodeTasks.remove(key);
        }

        if (audioStream != null) {
            audioStream.running = false;
            audioStream = null;
        }
    }

    /**
     * 设置频道名称
     * @param channelName
     */
    public synchronized void setChannelName(String channelName, int channelId) {
        channelNames.put(channelId, channelName);
    }


    /**
     * Entry point for live EasyCam frames. Every frame first goes to saveShareRecord; then, only
     * if "did_0" has a slot, payload types 0-2 go to the video task and 16 to the audio holder,
     * and finally the frame may be written to a recording. Both queue limits are raised to 240 on
     * each frame if they differ.
     */
    public void dispatchVideoFrame(int handle, byte[] data, int length, int payloadType, long timestamp, int sequence, int channel, int frameFlag,
                                   int width, int height, int extra1, int extra2, IVPRect[] rects, String did) {

        if (channelNames.containsKey(channel)) return;

        saveShareRecord(handle, data, length, payloadType, timestamp, sequence, channel, frameFlag, width, height, extra1, extra2, rects, did);

        // 直播的主要命令
        String key = did + "_" + "0";
        if (!channelLocations.containsKey(key)) {
            return;
        }
        VideoDecodeTask task = videoDecodeTasks.get(key);
        VideoNodeByEasyCam n = null;

        //帧类型 0,1,2
        if (payloadType != 0 && 1 != payloadType && 2 != payloadType) {
            // 音频帧16
            if (16 == payloadType) {
                if (audioStream != null) {
                    byte audioWaveChannelNo = -1;
                    // 音频数据的头部
                    RealMediaHeader audioHeader = new RealMediaHeader(frameFlag, sequence, payloadType, (int) timestamp, 0, length);
                    VideoNodeByEasyCam audioNode = new VideoNodeByEasyCam(audioHeader, data, length, handle, timestamp, sequence, width, height, audioWaveChannelNo, extra1, extra2, rects, did, channel, true);
                    if (audioStream != null) {
                        if (audioStream.fifo.getLimit() != 240) {
                            audioStream.fifo.setLimit(240);
                        }
                        audioStream.fifo.put(audioNode);
                    }
                }
            }
        } else {
            //视频帧
            //帧头
            if(task != null) {
                RealMediaHeader header = new RealMediaHeader(frameFlag, sequence, payloadType, (int) timestamp, 0, length);
                n = new VideoNodeByEasyCam(header, data, length, handle, timestamp, sequence, width, height, -1, extra1, extra2, rects, did, channel, true);
            }
            // 视频数据
            if (task != null && n != null) {

                // frameReady is set only on the live path; dispatchPlaybackFrame leaves it
                // unchanged.
                task.frameReady = true;
                if (task.fifo.getLimit() != 240) {
                    task.fifo.setLimit(240);
                }
                task.fifo.put(n);
            }
        }

        writePlaybackFrame(data, length, payloadType, timestamp, sequence, frameFlag, did);

    }


    /**
     * Playback counterpart of dispatchVideoFrame: no share recording, no change to queue limits,
     * header timestamp 0 for video, and nodes marked with channel -1 and the wave channel instead
     * of the live channel.
     */
    public void dispatchPlaybackFrame(int handle, byte[] data, int length, int payloadType, long timestamp, int sequence,
                                      int frameFlag, int width, int height, int waveChannel, int extra1,
                                      int extra2, IVPRect[] rects, String did) {

        //获取监听对象
        String key = did + "_" + "0";
        if (!channelLocations.containsKey(key)) {
            return;
        }

        VideoDecodeTask task = videoDecodeTasks.get(key);
        VideoNodeByEasyCam n = null;

        //帧类型 0,1,2
        if (payloadType != 0 && 1 != payloadType && 2 != payloadType) {
            // 音频帧16
            if (16 == payloadType) {
                if (audioStream != null) {
                    byte ch = -1;
                    //帧头
                    RealMediaHeader header = new RealMediaHeader(frameFlag, sequence, payloadType, (int) timestamp, 0, length);
                    VideoNodeByEasyCam node = new VideoNodeByEasyCam(header, data, length, handle, timestamp, sequence, width, height, ch, extra1, extra2, rects, did, -1, false);
                    if (audioStream != null)
                        audioStream.fifo.put(node);
                }
            }
        } else {
            if(task != null) {
                RealMediaHeader header = new RealMediaHeader(frameFlag, sequence, payloadType, 0, 0, length);
                n = new VideoNodeByEasyCam(header, data, length, handle, timestamp, sequence, width, height, waveChannel, extra1, extra2, rects, did, -1, false);
            }

            if (task != null && n != null) {
                task.fifo.put(n);
            }
        }
        writePlaybackFrame(data, length, payloadType, timestamp, sequence, frameFlag, did);

    }


    /**
     * While currentFile is set, writes each frame to it as a 28-byte header plus payload, opening
     * the stream on the first frame. Payload type 0 uses header codec 0, types 1 and 2 use 4, and
     * 16 is audio; any other type is skipped. For example, video frames at 1000 and 1040 ms
     * advance videoTimestamp by 3600.
     */
    public void saveShareRecord(int handle, byte[] data, int length, int payloadType, long timestamp, int sequence, int channel, int frameFlag, int width, int height, int extra1, int extra2, IVPRect[] rects, String did) {
        // 分享回放的主要命令
        //判断多媒体的类型视频和音频
        if (currentFile == null || currentFile.length() <= 0) {
            return;
        }
        if (mp4FileOutput == null) {
            AppLogger.error(LOG_TAG, "easyCamPBShare create easyCamShareRecordBuffer");
            //创建输出流对象（写文件）
            mp4FileOutput = RecordFileWriter.openOutput(currentFile);
            lastVideoFrameTime = 0;
            lastAudioFrameTime = 0;
        }

        p6Header = null;
        //帧类型 0,1,2
        if (payloadType == 0) {
            // frameFlag 1 maps to 1, 0 maps to 2, and any other value maps to 1.
            int pFrame = 1 == frameFlag ? 1 : (frameFlag == 0 ? 2 : 1);
            videoTimestamp += ((int) timestamp - lastVideoFrameTime) * 90;
            Protocol_APIs p2P = Protocol_APIs.getInstance();
            p6Header = p2P.P2PtoP6SHead(sequence, pFrame, 0, videoTimestamp, 0, 0, 0, length);
            lastVideoFrameTime = (int) timestamp;
        } else if (1 != payloadType && 2 != payloadType) {
            if (16 == payloadType) {
                audioTimestamp += ((int) timestamp - lastAudioFrameTime) * 90;
                Protocol_APIs p2P = Protocol_APIs.getInstance();
                p6Header = p2P.P2PtoP6SHead(sequence, 8, 9, audioTimestamp, 0, 0, 0, length);
                lastAudioFrameTime = (int) timestamp;
            }
        } else {
            int pFrame = 1 == frameFlag ? 1 : (frameFlag == 0 ? 2 : 1);
            videoTimestamp += ((int) timestamp - lastVideoFrameTime) * 90;
            Protocol_APIs p2P = Protocol_APIs.getInstance();
            p6Header = p2P.P2PtoP6SHead(sequence, pFrame, 4, videoTimestamp, 0, 0, 0, length);
            lastVideoFrameTime = (int) timestamp;
        }

        if (p6Header != null) {
            // The EasyCam stream sees the raw frame only when a header was built, so skipped
            // payload types do not reach it.
            if (easyCamStream != null) {
                easyCamStream.onMp4Receive(handle, data, length, payloadType, timestamp, sequence, channel, frameFlag, width, height, extra1, extra2, rects, did);
            }
            // A new buffer is allocated per frame so that header and payload go out in one write.
            byte[] b = new byte[length + 28];
            System.arraycopy(p6Header, 0, b, 0, 28);
            System.arraycopy(data, 0, b, 28, length);
            AppLogger.error("core_","easyCamPBShare easyCamSaveRecord:" + b.length);
            //调用工具类的方法，实现数据写入
            RecordFileWriter.write(mp4FileOutput, b, 0, b.length);
        }
    }


    /**
     * Tells the EasyCam stream that playback ended, closes the share file and starts conversion at
     * 16000 Hz; the conversion finishes later through onConvertProgress.
     */
    public void endShareRecord() {
        if (currentFile == null || currentFile.length() <= 0) {
            return;
        }

        AppLogger.error("core_","easyCamPBShare onPBEnd:true");

        if (easyCamStream != null) {
            easyCamStream.onPBEnd(true);
        }
        //录像完成后关闭输出流
        RecordFileWriter.close(mp4FileOutput);
        convertToMp4(currentFile, true);

    }

    /**
     * Passes the flag straight to the EasyCam audio holder; nothing happens when no holder exists.
     */
    public void setVideoPaused(boolean type) {
        if (audioStream != null) {
            audioStream.videoPaused = type;
        }
    }



    /**
     * Records EasyCam frames to currentPath while recording is on and the frame belongs to
     * currentDid, which setPlayTarget must have set. The file opens only on a key frame (frameFlag
     * 1), so frames before the first key frame are dropped. A pending stop closes it, converts it
     * at 16000 Hz and resets the recording state.
     */
    private void writePlaybackFrame(byte[] data, int length, int payloadType, long timestamp, int sequence, int frameFlag, String did) {
        // 点播时录像的主要命令
        if (!recording) {
            return;
        }
        if (!currentDid.equals(did)) {
            return;
        }

        if (!recordFileOpen && 1 == frameFlag) {
            if (currentPath != null) {
                recordFileOpen = true;
                playbackOutput = RecordFileWriter.openOutput(currentPath);
                lastVideoFrameTime = 0;
                lastAudioFrameTime = 0;
            }
        }

        if (recordFileOpen) {
            p6Header = null;
            // The header mapping is the same as in saveShareRecord: 0 for payload 0, 4 for 1 or 2,
            // and an audio header for 16.
            if (payloadType == 0) {
                int pFrame = 1 == frameFlag ? 1 : (frameFlag == 0 ? 2 : 1);
                videoTimestamp += ((int) timestamp - lastVideoFrameTime) * 90;
                Protocol_APIs p2P = Protocol_APIs.getInstance();
                p6Header = p2P.P2PtoP6SHead(sequence, pFrame, 0, videoTimestamp, 0, 0, 0, length);
                lastVideoFrameTime = (int) timestamp;
            } else if (1 == payloadType || 2 == payloadType) {
                int pFrame = 1 == frameFlag ? 1 : (frameFlag == 0 ? 2 : 1);
                videoTimestamp += ((int) timestamp - lastVideoFrameTime) * 90;
                Protocol_APIs p2P = Protocol_APIs.getInstance();
                p6Header = p2P.P2PtoP6SHead(sequence, pFrame, 4, videoTimestamp, 0, 0, 0, length);
                lastVideoFrameTime = (int) timestamp;
            } else if (16 == payloadType) {
                audioTimestamp += ((int) timestamp - lastAudioFrameTime) * 90;
                Protocol_APIs p2P = Protocol_APIs.getInstance();
                p6Header = p2P.P2PtoP6SHead(sequence, 8, 9, audioTimestamp, 0, 0, 0, length);
                lastAudioFrameTime = (int) timestamp;
            }
            if (p6Header != null) {
                RecordFileWriter.write(playbackOutput, p6Header, 0, 28);
                RecordFileWriter.write(playbackOutput, data, 0, length);
            }
        }

        // The stop check runs after the current frame is written, so the last frame before the
        // stop request still reaches the file.
        if (stopRecordRequested) {
            RecordFileWriter.close(playbackOutput);

            convertToMp4(currentPath, true);
            recording = false;
            recordAudio = true;
            recordFileOpen = false;
            stopRecordRequested = false;
            currentPath = null;
            lastVideoFrameTime = 0;
            lastAudioFrameTime = 0;
        }
    }


    /**
     * 点播停止通道
     * @param did
     * @param key
     */
    private synchronized void removeChannelLocation(String did, String key) {
        FrameDecoder task;
        if (key.contains("mask")) {
            releaseMaskLocations(did, key);
        } else {
            key = did + "_" + key;

            if (channelLocations.containsKey(key)) {
                AppLogger.error("test_location", "  deleteLocation  key=" + key + " location=" + String.valueOf(channelLocations.get(key)));
                channelLocations.remove(key);
            }


            // The decoder stops at its next loop check and then releases its H.265 decoder slot.
            task = channelTasks.get(key);
            if (task != null) {
                task.running = false;
                channelTasks.remove(key);
            }
        }

        // Any location key that contains did as a substring counts as still live. The device's
        // ClientTask is stopped only when none remain.
        boolean isLive = false;
        Set<String> set = channelLocations.keySet();
        for (String s : set) {
            if (s.contains(did)) {
                isLive = true;
                break;
            }
        }

        if (isLive) return;
        ClientTask state = channelStates.get(did);
        if (state != null) {
            state.reading = false;
        }
    }

    /**
     * 开始语音对讲
     *
     * @param did
     * @param isTalk
     */
    public void startPlay(String did, boolean isTalk) {
        // An existing receiver for the same did is replaced in the map and stopped here.
        ReadDataTask task = new ReadDataTask(did, isTalk);
        if (audioTasks != null) {
            ReadDataTask old = audioTasks.put(did, task);
            if (old != null) {
                old.running = false;
            }
        }
        DevicesManage.getInstance().cachedThreadPool.execute(task);

        // Only a talk session starts NvrAudioPlayer, which plays what the reader forwards.
        if (isTalk) {
            talkThread = new NvrAudioPlayer();
            DevicesManage.getInstance().cachedThreadPool.execute(talkThread);
        }

        isAudioMuted = false;

    }

    /**
     * 停止语音对讲
     *
     * @param did
     * @param isTalk
     */
    public void stopPlay(String did, boolean isTalk) {
        ReadDataTask impl;
        if (audioTasks != null) {
            impl = audioTasks.get(did);
            if (null != impl && impl.running)
                impl.running = false;
        }

        if (isTalk) {
            if ((null != talkThread) && (talkThread.isRunning)) {
                talkThread.isRunning = false;
            }
        }

        dataDispatcher.clear();

        // Resets the open flag so the next openAudioIn call can succeed.
        audioInOpened = false;
    }


    /**
     * Each character position of the mask, after "mask" is removed, is a channel number; a '1'
     * there gives "did_i" a free slot using the same wrap-around search. For example "mask0101"
     * with did D allocates D_1 and D_3. It returns false in every case.
     */
    private synchronized boolean assignMaskLocations(String did, String key) {
        int maxChannel = 16;
        int resetValue;
        key = key.replace("mask", "");
        int len = key.length();
        String subKey = null;
        StringBuilder builder = new StringBuilder(25);
        for (int i = 0; i < len; i++) {

            subKey = key.substring(i, i + 1);
            if ("1".equals(subKey)) {
                builder.append(did);
                builder.append("_");
                builder.append(i);
                subKey = builder.toString();

                if (!channelLocations.containsKey(subKey)) {
                    // A pointer of 16 is reset to 0 before the search, so it starts from slot 0.
                    if (16 == locationState.get("location")) {
                        locationState.put("location", 0);
                    }
                    resetValue = locationState.get("location");

                    for (int j = locationState.get("location"); j < resetValue + maxChannel; j++) {
                        if (!channelLocations.containsValue(j % maxChannel)) {
                            channelLocations.put(subKey, j % maxChannel);
                            locationState.put("location", j % maxChannel + 1);
                            AppLogger.error("test_location", " addChannel  key=" + subKey + " location=" + String.valueOf(channelLocations.get(subKey)));
                            break;
                        }
                    }
                }

                builder.delete(0, builder.length());
            }
        }
        return  false;
    }

    /**
     * Reverses assignMaskLocations with the same parsing, freeing the slot and stopping the
     * decoder of every channel marked '1'; it returns false in every case.
     */
    private synchronized boolean releaseMaskLocations(String did, String key) {
        key = key.replace("mask", "");
        int len = key.length();
        String subKey = null;
        StringBuilder builder = new StringBuilder(25);
        for (int i = 0; i < len; i++) {
            subKey = key.substring(i, i + 1);
            if ("1".equals(subKey)) {
                builder.append(did);
                builder.append("_");
                builder.append(i);
                subKey = builder.toString();

                if (channelLocations.containsKey(subKey)) {
                    AppLogger.error("test_location", " deleteChannel  key=" + subKey + " location=" + String.valueOf(channelLocations.get(subKey)) + "  mask= " + key);
                    channelLocations.remove(subKey);

                }

                if (channelTasks.containsKey(subKey)) {
                    FrameDecoder decoder = channelTasks.get(subKey);
                    channelTasks.remove(subKey);
                    decoder.running = false;
                }

                builder.delete(0, builder.length());
            }
        }

        return false;
    }
    /**
     * 音频数据缓冲
     */
    private AudioBuffer audioBuffer2 = new AudioBuffer();

    //正在转换Mp4的waveId的集合
    private Set<Integer> convertingIds;
    //音频输出/输入是否已打开
    private boolean audioOutOpened = false;

    /**
     * dispatchVideo adds each frame and then polls one, so handleVideoFrame sees frames in the
     * order VideoFifo returns them.
     */
    private VideoFifo videoFrameQueue = new VideoFifo(10);
    private AudioTrack audioOutTrack = null;
    private AudioTrack audioInTrack = null;

    /**
     * Listeners for local file playback and EasyCam channels, keyed "did_channel";
     * LocalPlaybackDecodeThread delivers frames to every key that matches.
     */
    private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();

    private boolean isStopRequested = false;
    private boolean isPaused = false;
    private boolean isAudioEnabled = false;
    private int seekPosition = -1;
    private boolean isSeeking = false;

    /**
     * Local file audio waiting for AudioPlayThread; it is cleared on seek, when audio is turned
     * off, and when playback starts.
     */
    private AudioNodeQueue audioNodeQueue = new AudioNodeQueue();

    /**
     * Opens a streaming music AudioTrack once and starts it; it returns false while one is already
     * open or when the format is rejected. channels == 1 picks the stereo configuration and any
     * other value mono, and bitAudio == 1 picks 16-bit PCM, so LocalAudioPlayer's (8000, 0, 1)
     * gives 8 kHz mono 16-bit.
     */
    public synchronized boolean openAudioOut(int samplesPerSecond, int channels, int bitAudio) {
        boolean ret = false;
        if (!audioOutOpened) {
            int channelConfiguration = channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int audioEncoding = bitAudio == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
            int mMinbufSize = AudioTrack.getMinBufferSize(samplesPerSecond, channelConfiguration, audioEncoding);
            if (mMinbufSize != AudioTrack.ERROR_BAD_VALUE && mMinbufSize != AudioTrack.ERROR) {
                try {
                    audioOutTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplesPerSecond, channelConfiguration, audioEncoding, mMinbufSize, AudioTrack.MODE_STREAM);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    return ret;
                }
                audioOutTrack.play();
                ret = true;
                audioOutOpened = true;
            }
        }
        return ret;
    }

    /**
     * Stops and releases the track and clears the open flag so openAudioOut can open a new one.
     */
    public synchronized void closeAudioOut() {
        if (audioOutOpened) {
            if (audioOutTrack != null) {
                audioOutTrack.stop();
                audioOutTrack.release();
                audioOutTrack = null;
            }
            audioOutOpened = false;
        }
    }

    /**
     * Same as openAudioOut but for audioInTrack, which NvrAudioPlayer writes talk audio to; it is
     * an output track that plays sound, not a recorder.
     */
    public synchronized boolean openAudioIn(int samplesPerSecond, int channels, int bitAudio) {
        boolean ret = false;
        if (!audioInOpened) {
            int channelConfiguration = channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int audioEncoding = bitAudio == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
            int mMinbufSize = AudioTrack.getMinBufferSize(samplesPerSecond, channelConfiguration, audioEncoding);
            if (mMinbufSize != AudioTrack.ERROR_BAD_VALUE && mMinbufSize != AudioTrack.ERROR) {
                try {
                    audioInTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplesPerSecond, channelConfiguration, audioEncoding, mMinbufSize, AudioTrack.MODE_STREAM);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    return ret;
                }
                audioInTrack.play();
                ret = true;
                audioInOpened = true;
            }
        }
        return ret;
    }

    /**
     * Called by NvrAudioPlayer when it exits.
     */
    public synchronized void closeAudioIn() {
        if (audioInOpened) {
            if (audioInTrack != null) {
                audioInTrack.stop();
                audioInTrack.release();
                audioInTrack = null;
            }
            audioInOpened = false;
        }
    }

    /**
     * Looks at offsets 1 to 28 for an int whose hex form is one of the two sync codes ClientTask
     * accepts, and returns the first match or 0 when there is none.
     */
    private int findFrameStart(byte[] data) {
        for (int i = 1; i < 29; i++) {
            String intHexString = Integer.toHexString(PublicFunction.byteToInt(data, i));
            if ("ff0001a5".equalsIgnoreCase(intHexString) || "ff0001a6".equalsIgnoreCase(intHexString)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 获取码率
     *
     * @param did
     * @param waveId
     */
    public int getRate(String did, int waveId) {
        ClientTask clientTask = channelStates.get(did);
        if (clientTask == null) {
            return 0;
        }
        CodeRate codeRate = clientTask.rates.get(waveId);
        if (codeRate != null) {
            return codeRate.getAndSetRate();
        }
        return 0;
    }


    /**
     * 设置回放倍数
     *
     * @param did
     * @param channelId
     * @param playbackSpeed
     */
    public void setPlaybackSpeed(String did, int channelId, int playbackSpeed) {
        if (channelStates != null && channelStates.containsKey(did)) {
            ClientTask clientTask = channelStates.get(did);
            if (clientTask != null && clientTask.reading) {
                AppLogger.error(LOG_TAG, "setPlaybackSpeedAndClear playbackSpeed:" + playbackSpeed);
                clientTask.needClear = true;
                playbackSpeed2 = playbackSpeed;
            }
        }
    }


    /**
     * 将视频文件转换成mp4文件
     *
     * @param filePath          视频文件的路径
     * @param useHighSampleRate 是否使用16000的音频采样率
     */
    public void convertToMp4(String filePath, boolean useHighSampleRate) {
        if (TextUtils.isEmpty(filePath)) {
            if (mp4ConvertListener != null) {
                mp4ConvertListener.onFail();
            }
            return;
        }
        String mp4FilePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".mp4";
        //创建视频的转换的参数
        int result[] = null;
        File file = new File(filePath);
        long length = file.length();
        if (length != 0 && length != 19) {
            if (useHighSampleRate) {
                result = Mp4V2Converter.createFile(0, filePath, mp4FilePath, 1, 16000, 0L);
            } else {
                result = Mp4V2Converter.createFile(0, filePath, mp4FilePath, 1, 8000, 0L);
            }
            // A null result is treated as failure with id -1, so the destroy and notify steps
            // below still run.
            if (result == null) {
                result = new int[] {-1, -1};
            }
            AppLogger.info("core_", "mp4 array:" + result[0] + "/" + result[1]);
            // createFile returns a status in the first slot and the converter id in the second;
            // status 0 means the conversion started.
            int waveId = result[1];

            if (result[0] == 0) {
                if (this.convertingIds == null) {
                    convertingIds = new HashSet<>();
                }
                convertingIds.add(waveId);
                Mp4V2Converter.getInstance().setSrcPath(filePath);
                Mp4V2Converter.getInstance().setDesPath(mp4FilePath);
            } else {
                AppLogger.error("core_", "mp4 createFile error:" + result[0]);
                int mp4KillRet = Mp4V2Converter.destroy(waveId);

                if (null != convertingIds) {
                    convertingIds.remove(waveId);
                }
                if (mp4ConvertListener != null) {
                    mp4ConvertListener.onFail();
                }
                if (easyCamStream != null) {
                    easyCamStream.onMp4End(false);
                }
                AppLogger.error("core_", "mp4 createFile error destroy:" + mp4KillRet);

            }
        } else {
            AppLogger.debug("core", "mp4OverListener onFail");
            if (mp4ConvertListener != null) {
                mp4ConvertListener.onFail();
            }
        }
    }

    public void setMp4ConvertListener(OnMp4ConvertOver mp4OverListener) {
        this.mp4ConvertListener = mp4OverListener;
    }

    public void setRecordingListener(OnRecordingListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    public void clearRecordingListener() {
        this.recordingListener = null;
    }

    /**
     * 检查设备的连接状态
     *
     * @param did 设备did
     * @return 连接状态
     */
    public synchronized int checkStatus(String did) {
        DeviceSession deviceSession = sessions.get(did);
        if (null == deviceSession) {
            return -5000;
        }
        int handle = deviceSession.handleSession;
        int status = PPCS_APIs.PPCS_Check(handle, deviceSession.ppcsSession);
        AppLogger.info("checkStatus_", "did:" + did + " session:" + handle + " ret:" + status);
        return status;

    }

    /**
     * Like checkStatus, but hands the filled session info to the callback even when the check
     * fails.
     */
    public synchronized int checkStatusWithCallback(String did, IPCallback callback) {
        DeviceSession deviceSession = sessions.get(did);
        if (null == deviceSession) {
            return -5000;
        }
        int handle = deviceSession.handleSession;
        st_PPCS_Session devP2PInfo = deviceSession.ppcsSession;
        int status = PPCS_APIs.PPCS_Check(handle, devP2PInfo);
        if (callback != null) {
            callback.onResult(devP2PInfo);
        }
        AppLogger.info("checkStatus_", "did:" + did + " session:" + handle + " ret:" + status);
        return status;

    }

    /**
     * 给每一个设备配置一个监听器来监听音视频数据传
     *
     * @param did
     * @param avListener
     */
    public void addAVListener(String did, int channelId, IAVListener avListener) {
        //特定前缀的设备采用原生easycamSDK实现
        if (did.startsWith("LBCS") || did.startsWith("LECS")
                || did.startsWith("BOTC") || did.startsWith("BOTE")
                || did.startsWith("GZIOTB")) {
            if (null != avListenerMap) {
                AppLogger.error("core_", "easyCamMonitorListenerMap put " + did);
                avListenerMap.put(did, avListener);
            }
            return;
        }

        //绑定p2p通道与数据监听器
        DeviceSession deviceSession = sessions.get(did);
        if (null == deviceSession) {
            return;
        }
        String channelId2 = did + '_' + channelId;
        ConcurrentHashMap<String, IAVListener> avListeners = deviceSession.avListeners;
        // A key that already exists is overwritten unless this same listener is registered under
        // any key, in which case nothing changes.
        if (!avListeners.containsKey(channelId2)) {
            avListeners.put(channelId2, avListener);
        } else {
            if (avListeners.containsValue(avListener)) {
                return;
            }
            avListeners.put(channelId2, avListener);
        }
    }

    /**
     * 删除一个设备所绑定的监听器
     *
     * @param did
     */
    public void removeAVListener(String did, int channelId, IAVListener listener) {
        //特定前缀的设备采用原生easycamSDK实现
        if (did.startsWith("LBCS") || did.startsWith("LECS")
                || did.startsWith("BOTC") || did.startsWith("BOTE")
                || did.startsWith("GZIOTB")) {
            if (null != avListenerMap) {
                AppLogger.error("core_", "easyCamMonitorListenerMap remove " + did);
                avListenerMap.remove(did);
            }
            return;
        }
        DeviceSession deviceSession = sessions.get(did);
        if (null == deviceSession) {

            return;
        }
        String channel_id = did + "_" + channelId;
        ConcurrentHashMap<String, IAVListener> avListeners = deviceSession.avListeners;
        if (avListeners.containsKey(channel_id) && avListeners.containsValue(listener)) {
            avListeners.remove(channel_id);
        }
    }

    /**
     * Starts recording to path: the reading thread opens the file on the next key frame of the
     * device. The last argument decides whether audio frames are written, and path needs an
     * extension for the later MP4 conversion.
     */
    public void setPlayTarget(String did, int channel, String path, boolean isRunning) {
        this.currentDid = did;
        this.currentChannel = channel;
        this.currentPath = path;
        this.recording = true;
        this.recordAudio = isRunning;
    }

    /**
     * 开始录像
     */
    public void setRecordTarget(String did, int channel) {
        this.currentDid = did;
        this.currentChannel = channel;
        recordTargetSet = true;
        videoInitSent = false;
        audioInitDone = false;
        recordWidth = 0;
        recordHeight = 0;

    }

    /**
     * Disarms the recording callbacks and clears the target channel and resolution.
     */
    public void resetState() {
        this.currentDid = "";
        this.currentChannel = -1;
        recordTargetSet = false;
        videoInitSent = false;
        audioInitDone = false;
        recordWidth = 0;
        recordHeight = 0;
    }

    /**
     * Normally the reading thread sees the flag after its next frame and then closes and converts
     * the file.
     */
    public void stopPlayback() {
        // The flags are reset only when recording was on, recordFileOpen was off and a convert
        // listener is set; otherwise stopRecordRequested stays true.
        stopRecordRequested = true;
        if ((recording) && (!recordFileOpen)) {
            if (mp4ConvertListener != null) {
                mp4ConvertListener.onFail();
                recording = false;
                recordAudio = true;
                recordFileOpen = false;
                stopRecordRequested = false;
            }
        }
    }

    /**
     * 给每一个EasyCam设备配置一个监听器来监听音视频数据传
     *
     * @param did
     * @param avListener
     */
    public void addEasyCamListener(String did, int channelId, IAVListener avListener) {
        String channel_id = did + "_" + channelId;
        if (!avListeners.containsKey(channel_id)) {
            avListeners.put(channel_id, avListener);
        } else {
            if (avListeners.containsValue(avListener)) {
                return;
            }
            avListeners.put(channel_id, avListener);
        }
    }

    /**
     * 删除一个EasyCam设备所绑定的监听器
     *
     * @param channelId
     */
    public void removeEasyCamListener(String did, int channelId, IAVListener listener) {
        String channel_id = did + "_" + channelId;
        if (avListeners.containsKey(channel_id) && avListeners.containsValue(listener)) {
            avListeners.remove(channel_id);
        }
    }

    /**
     * 点播本地文件
     *
     * @param did
     */
    public void startFilePlayback(String did, String filePath) {
        if (localPlaybackReader != null) {
            return;
        }
        isStopRequested = false;
        isPaused = false;
        isAudioEnabled = false;
        seekPosition = -1;
        isSeeking = false;
        audioNodeQueue.clear();
        localPlaybackReader = new LocalPlaybackReader(did, filePath);
        localPlaybackReader.start();
    }

    /**
     * The reader checks this between frames, releases its threads, and clears the flag when the
     * stop happens while it is draining the decode queue at end of file.
     */
    public void markPlaybackFinished() {
        isStopRequested = true;
    }

    /**
     * 0 means no playback, 1 playing, 2 paused.
     */
    public int getPlayStatus() {
        LocalPlaybackReader reader = localPlaybackReader;
        if (reader == null) {
            return 0;
        }
        if (reader != null && !isPaused) {
            return 1;
        }
        return 2;
    }

    public void setPausedFlag(boolean isPause) {
        isPaused = isPause;
    }

    /**
     * Turns local file audio on or off; turning it off also drops queued audio.
     */
    public void setLocalPaused(boolean audioEnabled) {
        isAudioEnabled = audioEnabled;
        if (!isAudioEnabled) {
            audioNodeQueue.clear();
        }
    }

    /**
     * 返回文件的时长
     *
     * @param filePath
     * @return
     */
    public int getFileDurationSeconds(String filePath) {
        FileInputStream fis = null;
        FileChannel fc = null;
        try {
            fis = new FileInputStream(filePath);
            fc = fis.getChannel();
            long size = fc.size();
            long tempSeek = 19L;// 跳过文件开头的19字节
            int baseBuf = 28;
            fis.skip(tempSeek);
            byte[] head = new byte[baseBuf];
            RealMediaHeader rmh = null;
            int startTime = 0;
            int endTime = 0;
            while (tempSeek < size) {
                fis.read(head);
                rmh = Protocol_APIs.getLocalPlayHead(head);
                if (rmh == null) {
                    break;
                }
                fis.skip(rmh.media_length);
                tempSeek = tempSeek + baseBuf + rmh.media_length;
                if (startTime == 0 && rmh.frametype == 1) {
                    startTime = rmh.tv_sec;
                } else if (rmh.frametype == 1 || rmh.frametype == 2) {
                    endTime = rmh.tv_sec;
                }
            }

            int duration = endTime - startTime;

            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Seek position is in seconds and is compared with frame tv_sec; the reader handles it and
     * resets it to -1.
     */
    public void setSeekPosition(int position) {
        if (localPlaybackReader == null) {
            AppLogger.error("test_position", "没有开始回放");
            return;
        }
        this.seekPosition = position;
    }

    /**
     * While true, the reader keeps emptying the decode and audio queues and does not read from the
     * file.
     */
    public void setSeekRequested(boolean seeking) {
        if (localPlaybackReader == null) {
            AppLogger.error("setlocalPlaySeek", "没有开始回放");
            return;
        }
        isSeeking = seeking;
    }

    /**
     * Opens the shared stream for appending on the first call; later calls reuse it and ignore
     * filePath until closeOutputFile.
     */
    private void writeToFile(String filePath, byte[] bytes, int offset, int length) {
        try {
            if (outputStream == null) {
                outputStream = new BufferedOutputStream(new FileOutputStream(filePath, true));
            }
            try {
                outputStream.write(bytes, offset, length);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void closeOutputFile() {
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A listener must be registered before command 107, because FileDownloadThread reads it only
     * in its constructor.
     */
    public void addFileDownloadListener(String did, IFileDownloadListener listener) {
        if (!fileDownloadListeners.containsKey(did)) {
            fileDownloadListeners.put(did, listener);
        } else {
            if (fileDownloadListeners.containsValue(listener)) {
                return;
            }
            fileDownloadListeners.put(did, listener);
        }
    }

    public void removeFileDownloadListener(String did, IFileDownloadListener listener) {
        if (fileDownloadListeners.containsKey(did) && fileDownloadListeners.containsValue(listener)) {
            fileDownloadListeners.remove(did);
        }
    }

    /**
     * Recording-callback path for ClientTask's video frames; decoding for display goes through
     * FrameDecoder.
     */
    private void dispatchVideo(RealMediaHeader rmh, byte[] data, int[] mediaLength) {
        VideoNode vn = null;
        if (videoFrameQueue == null) {
            videoFrameQueue = new VideoFifo(10);
        }

        vn = new VideoNode(rmh, data, mediaLength[0]);
        videoFrameQueue.add(vn);
        vn = videoFrameQueue.poll();
        if (vn != null) {
            handleVideoFrame(vn.m_header, vn.pAVData, vn.nAVDataSize);
        }
    }


    /**
     * Feeds the recording listener with audio: the full block is put into audioBuffer2, one block
     * is polled, and its payload after RealMediaHeader.SIZE is passed on with a microsecond pts.
     */
    private void dispatchAudio(byte[] data, int[] mediaLength) {
        byte[] audio_data = null;
        if (audioBuffer2 == null) {
            audioBuffer2 = new AudioBuffer();
        }
        // 32字节的头加上媒体数据
        audioBuffer2.put(data, mediaLength[0] + RealMediaHeader.SIZE);
        audio_data = audioBuffer2.poll();
        if (audio_data != null) {
            RealMediaHeader rmh = new RealMediaHeader();
            rmh.setData(audio_data);

            if (recordTargetSet) {
                OnRecordingListener listener = recordingListener;
                // onAudioInit fires once per recording target: audioInitDone blocks repeats until
                // setRecordTarget or resetState clears it. It needs recordTargetSet and
                // videoInitSent to be true.
                if (listener != null && !audioInitDone && videoInitSent) {
                    listener.onAudioInit(rmh.codec_id, 1, 8000, 2);
                    audioInitDone = true;
                }
            }

            // copy starts at one byte and is replaced by a buffer the size of the payload unless
            // the payload is exactly one byte.
            int copyLength = audio_data.length - RealMediaHeader.SIZE;
            byte[] copy = new byte[1];
            if (copy.length != copyLength) {
                copy = new byte[copyLength];
            }
            System.arraycopy(audio_data, RealMediaHeader.SIZE, copy, 0, copyLength);

            long msec;
            int tvSec;
            if (isPlayback) {
                msec = rmh.tv_msec;
                tvSec = rmh.tv_sec;
            } else {
                msec = rmh.tv_msec / 1000L;
                tvSec = rmh.tv_sec;
            }
            // The pts is in microseconds. With isPlayback, tv_msec is taken as milliseconds;
            // otherwise it is taken as microseconds and divided down. For example, tv_sec 5 and
            // tv_msec 250000 with isPlayback false give msec 250 and pts (250 + 5000) * 1000 =
            // 5,250,000.
            long pts = (msec + tvSec * 1000L) * 1000L;
            if (audioInitDone) {
                OnRecordingListener listener = recordingListener;
                if (listener != null) {
                    listener.onAudioCallback(rmh.codec_id, 1, 8000, 2, null, copy, copyLength, pts);
                }
            }
        }

    }

	/**
	 * Sends video to the recording listener: it parses the resolution from key frames, fires
	 * onVideoInit once for currentChannel, and then passes every frame of that channel with a
	 * microsecond pts. Live tv_sec 5 with tv_msec 250000 gives (250 + 5000) * 1000.
	 */
	private void handleVideoFrame(RealMediaHeader h264Packet, byte[] mediaBuffer, int frameLength) {
		int tv_sec = h264Packet.tv_sec;
		int tv_msec = h264Packet.tv_msec;
		int frametype = h264Packet.frametype;
		Integer boxedFirst = new Integer(0);
		Integer boxedSecond = new Integer(0);
		Integer boxedExtra = new Integer(0);
		int[] spsInfo = new int[3];
		int[] resolution = new int[2];
		long videoPts;
		if (this.isPlayback) {
			videoPts = (tv_msec + tv_sec * 1000L) * 1000L;
		} else {
			videoPts = ((tv_msec / 1000L) + (tv_sec * 1000L)) * 1000L;
		}
		int codec_id = h264Packet.codec_id;
		switch (codec_id) {
			case 78: // H.264
				if (h264Packet.media_length > 0) {
					// Only key frames (frametype 1) reparse the SPS. Other frames reuse the
					// recordWidth and recordHeight from the last key frame.
					if (frametype == 0x01) {
						// spsInfo[0] is passed as the last argument and spsInfo[1] as the second,
						// the same order FrameDecoder uses for SPS offset and length.
						int ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(mediaBuffer, frameLength, spsInfo, 78);
						int spsFirst = spsInfo[0];
						int spsSecond = spsInfo[1];
						boxedExtra = spsInfo[2];
						if (ret < 0) {
							return;
						}
						Arrays.fill(resolution, 0);
						HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(mediaBuffer, spsSecond, resolution, spsFirst);
						recordWidth = resolution[0];
						recordHeight = resolution[1];
						// When the SPS cannot be parsed, H.264 falls back to 1920x1080; the H.265
						// branch has no fallback and drops frames until a resolution is known.
						if (recordWidth <= 0 || recordHeight <= 0) {
							recordWidth = 1920;
							recordHeight = 1080;
						}
					}
					if (recordWidth > 0 && recordHeight > 0) {
						if (recordTargetSet && recordingListener != null) {
							// onVideoInit fires once, on the first key frame of currentChannel
							// while recordTargetSet. videoInitSent then stays true and gates every
							// onVideoCallback.
							if (currentChannel == h264Packet.channel && !this.videoInitSent && frametype == 0x01) {
								recordingListener.onVideoInit(h264Packet.codec_id, recordWidth, recordHeight);
								this.videoInitSent = true;
							}
						}
						if (videoInitSent && recordingListener != null && currentChannel == h264Packet.channel) {
							recordingListener.onVideoCallback(h264Packet.codec_id, frametype, videoPts, recordWidth, recordHeight, mediaBuffer, frameLength, h264Packet.frameno, null);
						}
					}
				}
				break;
			case 80: // H.265
				if (frametype == 0x01) {
					int ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(mediaBuffer, frameLength, spsInfo, 80);
					int spsFirst = spsInfo[0];
					int spsSecond = spsInfo[1];
					boxedExtra = spsInfo[2];
					if (ret < 0) {
						AppLogger.e("core_", "getSpsInfoFromFrame 265_I Ret:" + ret);
						return;
					}
					Arrays.fill(resolution, 0);
					HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(mediaBuffer, spsSecond, resolution, spsFirst);
					recordWidth = resolution[0];
					recordHeight = resolution[1];
				}
				int mediaLength = h264Packet.media_length;
				// The loop body runs at most once, because mediaLength is set to 0 after the first
				// pass.
				while (true) {
					if (mediaLength > 0) {
						try {
							if (this.recordTargetSet && recordingListener != null) {
								if (currentChannel == h264Packet.channel && !this.videoInitSent && frametype == 0x01) {
									recordingListener.onVideoInit(h264Packet.codec_id, recordWidth, recordHeight);
									this.videoInitSent = true;
								}
							}
							if (recordWidth <= 0 || recordHeight <= 0) {
								return;
							}

							if (videoInitSent && recordingListener != null && currentChannel == h264Packet.channel) {
								recordingListener.onVideoCallback(h264Packet.codec_id, frametype, videoPts, recordWidth, recordHeight, mediaBuffer, frameLength, h264Packet.frameno, null);
							}
						} catch (Exception e) {
							AppLogger.e(LOG_TAG, e.toString());
						}
						mediaLength = 0;
						continue;
					}
					break;
				}
		}
	}

	/**
	 * 转MP4视频回调函数
	 */
	public void onConvertProgress(final int index, double progress, final String path, final String out_path) {
		AppLogger.debug("onProgress_", "index:" + index + " progress:" + progress);
		if (this.convertingIds == null) {
			return;
		}
		if (!this.convertingIds.contains(index)) {
			return;
		}
		if (this.mp4ConvertListener != null) {
			this.mp4ConvertListener.onProgress((int) progress);
		}
		if (progress == 100) {
			if (path == null || out_path == null) {
				return;
			}
			DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					int nRet = Mp4V2Converter.destroy(index);
					convertingIds.remove(index);
					AppLogger.e("onProgress_", "destroy:" + nRet);
					File file = new File(out_path);
					if (file.exists()) {
						File preFile = new File(path);
						if (preFile.exists()) {
							preFile.delete();
						}
						AppLogger.debug("core", "prv_delete" + path);
						if (mp4ConvertListener != null) {
							mp4ConvertListener.onSuccess(out_path);
						}
						if (easyCamStream != null) {
							easyCamStream.onMp4End(true);
						}
					}
				}
			});
		}
	}

	/**
	 * Plays local file audio: it polls audioNodeQueue every 20 ms, opens an 8 kHz mono 16-bit
	 * track on the first node, and decodes G.711 to PCM. On stop it clears the queue and releases
	 * the track.
	 */
	class AudioPlayThread extends Thread {
		/**
		 * 320 G.711 bytes decode to 640 PCM bytes, so the 5120-byte buffer holds 8 frames and any
		 * frames after the eighth in a packet are not played.
		 */
		public static final int PCM_BUFFER_SIZE = 5120;
		public static final int G711_FRAME_SIZE = 160 * 2;
		public static final int PCM_FRAME_SIZE = G711_FRAME_SIZE * 2;
		private AudioTrack audioTrack = null;
		private boolean trackStarted = false;
		private boolean running = true;
		byte[] pcmBuffer = new byte[PCM_BUFFER_SIZE];
		byte[] decodedFrame = new byte[PCM_FRAME_SIZE];
		private int[] decoderState = new int[1];
		private int readOffset = 0;
		private int frameCount;
		private int decodedLength;
		ArrayList<byte[]> frameList = new ArrayList<byte[]>();

		@Override
		public void run() {
			while (running) {
				try {
					if (audioNodeQueue.isEmpty()) {
						Thread.sleep(20);
						continue;
					}
					final LocalAudioNode localAudioNode = audioNodeQueue.poll();
					if (localAudioNode == null) {
						continue;
					}
					if (!trackStarted) {
						startAudioTrack(8000, 0, 1);
					}
					decodeAndPlay(localAudioNode.codeId, localAudioNode.audioData, localAudioNode.nAudioDataSize);
				} catch (Exception e) {
					AppLogger.e(LOG_TAG, e.getMessage());
				}
			}
			audioNodeQueue.clear();
			stopAudioTrack();
		}

		public void requestStop() {
			running = false;
		}

		/**
		 * The decoder state is reset for every packet. Each frame is copied to the front of
		 * splitBuffer before decoding, which only overwrites frame 0, and frame 0 has already been
		 * decoded. Codec ids other than 137 and 138 are ignored.
		 */
		private void decodeAndPlay(int codecId, byte[] audioData, int len) {
			switch (codecId) {
				case 138: // G.711 A-law
				case 137: // G.711 u-law
					byte[] splitBuffer = splitFrames(audioData, len);
					final int splitLength = splitBuffer.length;
					decodedLength = 0;
					Arrays.fill(decoderState, 0);
					final int frameTotal = Math.min(splitLength / G711_FRAME_SIZE, pcmBuffer.length / PCM_FRAME_SIZE);
					for (int i = 0; i < frameTotal; i++) {
						System.arraycopy(splitBuffer, i * G711_FRAME_SIZE, splitBuffer, 0, G711_FRAME_SIZE);
						if (codecId == 138) {
							AdpcmCodec.G711A_AudioDecode(decodedFrame, decoderState, splitBuffer, G711_FRAME_SIZE);
						} else if (codecId == 137) {
							AdpcmCodec.G711U_AudioDecode(decodedFrame, decoderState, splitBuffer, G711_FRAME_SIZE);
						}
						System.arraycopy(decodedFrame, 0, pcmBuffer, decodedLength, PCM_FRAME_SIZE);
						decodedLength += PCM_FRAME_SIZE;
					}
					audioTrack.write(pcmBuffer, 0, decodedLength);//音频播放
					break;
			}
		}

		// Frames arrive with a 28-byte gap after each 320-byte payload; this packs the payloads together
		private byte[] splitFrames(byte[] src, int srcLength) {//这一步会拷贝大量的数据---数据临时放在frameList这里
			if (srcLength > G711_FRAME_SIZE) {
				frameList.clear();
				readOffset = 0;
				final int available = Math.min(srcLength, src.length);
				while (readOffset + G711_FRAME_SIZE <= available) {
					byte[] frame = new byte[G711_FRAME_SIZE];
					System.arraycopy(src, readOffset, frame, 0, G711_FRAME_SIZE);
					frameList.add(frame);
					readOffset += G711_FRAME_SIZE + 28;
				}
				frameCount = frameList.size();
				src = new byte[G711_FRAME_SIZE * frameCount];
				int index = 0;
				for (byte[] frame : frameList) {
					System.arraycopy(frame, 0, src, index++ * G711_FRAME_SIZE, G711_FRAME_SIZE);
				}
			}
			return src;
		}

		/**
		 * channelConfig 1 maps to the stereo constant 3 and anything else to mono 2; it does
		 * nothing and returns false once started.
		 */
		public synchronized boolean startAudioTrack(int sampleRate, int channelConfig, int audioFormat) {
			if (!this.trackStarted) {
				int audioChannel;
				if (channelConfig == 1) {
					audioChannel = 3;
				} else {
					audioChannel = 2;
				}
				int audioEncode;
				if (audioFormat == 1) {
					audioEncode = AudioFormat.ENCODING_PCM_16BIT;
				} else {
					audioEncode = AudioFormat.ENCODING_PCM_8BIT;
				}
				int bufferSize = AudioTrack.getMinBufferSize(sampleRate, audioChannel, audioEncode);// 计算最小缓冲区
				if (bufferSize == AudioTrack.ERROR_BAD_VALUE || bufferSize == AudioTrack.ERROR) {
					return false;
				}
				try {
					final int mode = AudioTrack.MODE_STREAM;
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, audioChannel, audioEncode, bufferSize, mode);// 创建AudioTrack
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				}
				audioTrack.play();// 开始播放
				this.trackStarted = true;
				return true;
			}
			return false;
		}

		public synchronized void stopAudioTrack() {
			if (this.trackStarted) {
				if (this.audioTrack != null) {
					this.audioTrack.stop();// 停止播放
					this.audioTrack.release();// 释放资源
					this.audioTrack = null;
				}
				this.trackStarted = false;
			}
		}
	}
	/**
	 * Downloads a file on channel 4: it reads a header, then the payload, and appends the payload
	 * to filePath. An empty payload with frametype 0x81 ends the download. On exit it closes the
	 * file, tells DevicesManage's settings listener and clears commandTask, so command 107 can
	 * start a new one.
	 */
	@SuppressLint("NewApi")
    class FileDownloadThread implements Runnable {
		private int[] readLength = new int[1];
		private int receivedLength;
		private int expectedLength;
		private int lastResult;
		private int timeoutCount;
		public boolean running = true;
		private String did;
		private String filePath;
		BufferedOutputStream fileOutput;
		private IFileDownloadListener downloadListener;

		public FileDownloadThread(String did, String filePath) {
			this.did = did;
			this.filePath = filePath;
			// The listener is captured here, so one registered after the download starts is not
			// used.
			downloadListener=fileDownloadListeners.get(did);
		}

		@Override
		public void run() {
			DeviceSession entry = sessions.get(did);
			if (entry == null) {
				AppLogger.e(LOG_TAG, " ThreadReadFile test_fileDownload" + " P2PVO is null,0006" + ",DID=" + did);
				this.running = false;
				return;
			}
			int handleSession = entry.handleSession;
			if (handleSession == INVALID_HANDLE) {
				AppLogger.e(LOG_TAG, " ThreadReadFile handleSession is -1 " + did);
				this.running = false;
				return;
			}
			AppLogger.e("ThreadReadFile", "test_fileDownload 创建了码流接收线程: " + this.did + "  handleSession=" + handleSession);
			int[] readSize = new int[1];
			byte[] chunk = new byte[BUFFER_SIZE];
			byte[] frameBuffer = new byte[MAX_BUF_SIZE];
			// If the file cannot be opened, running becomes false, the loop is skipped, and the
			// finish notification is still sent.
			openFile();

			while (this.running) {
				readSize[0] = RealMediaHeader.SIZE;
				// The header read uses a 20 ms timeout per PPCS_Read and the payload read 150 ms;
				// any failure starts again with a fresh header read.
				int nRet = readVideoData(handleSession, (byte) 4, frameBuffer, 0, chunk, readSize, 20);
				AppLogger.e("test_fileDownload", "获取图片头部 ret=" + nRet);
				if (nRet != 0) {
                    continue;
				}
				RealMediaHeader header = new RealMediaHeader();
				header.setData(frameBuffer);
				readSize[0] = header.media_length;
				AppLogger.e("test_fileDownload", "获取文件头数据长度 tmp_iReadLength " + readSize);
				nRet = readVideoData(handleSession, (byte) 4, frameBuffer, RealMediaHeader.SIZE, chunk, readSize, 150);
				if (nRet != 0) {
                    continue;
				}
				// An empty payload is not written; the 0x81 end marker is only honoured in this
				// case.
				if (readSize[0] <= 0) {//这里说明没有数据，将循环接收数据。
					if (header.frametype == 0x81) {
						this.running = false;
					}
					AppLogger.e("test_fileDownload", "tmp_iReadLength[0] <= 0 continue" + " isReadRun:" + this.running);
                    continue;
				}
				// Payloads of MAX_BUF_SIZE or more are skipped and not written.
				if(readSize[0]>=MAX_BUF_SIZE){
				    AppLogger.e("test_fileDownload", "tmp_iReadLength[0] >= MAX_SIZE_BUF continue");
                    continue;
				}
				writeData(frameBuffer,RealMediaHeader.SIZE,readSize[0]);

				AppLogger.e("test_fileDownload", "获取图片数据 ret="+nRet+"  tmp_iReadLength[0]=" + readSize[0]);
			}
			closeFile();
			DevicesManage.getInstance();
			DevicesManage.mSettingListener.retRemoteImageDownloadFinish();
			commandTask = null;
			AppLogger.e("ThreadReadFile", "test_fileDownload 码流接收线程销毁了: " + this.did);
			return;
		}

		/**
		 * Reads exactly length[0] bytes into buffer at offset, at most BUFFER_SIZE per call, and
		 * returns 0. Other negative results return at once; -3 with nothing read counts as a
		 * timeout, and more than 400 of them in one call give up, about 8 s at a 20 ms timeout.
		 */
		private int readVideoData(int sessionId, byte channel, byte[] buffer, int offset, byte[] chunk, int[] length, int timeout) {
			this.expectedLength = length[0];
			this.receivedLength = 0;
			this.readLength[0] = length[0];
			this.timeoutCount = 0;

			while (receivedLength < expectedLength) {
				if (this.readLength[0] > BUFFER_SIZE) {
					this.readLength[0] = BUFFER_SIZE;
					AppLogger.e(LOG_TAG, "readP2PVideoData:  " + readLength[0] + "  " + BUFFER_SIZE + " nRet=" + this.lastResult + " in_iTimeOut_ms=" + timeout);
					// When a request had to be capped and the thread has been told to stop, the
					// last result is returned instead of reading on.
					if (this.running);
					else {
						return this.lastResult;
					}
				}

				this.lastResult = PPCS_APIs.PPCS_Read(sessionId, channel, chunk, this.readLength, timeout);
				AppLogger.e(LOG_TAG, "readP2PVideoData:  nRet:" + this.lastResult);
				// -3 is the read timeout
				if (lastResult < 0
					&& lastResult != -3) { //当nRet 为负数且不是 -3的时候  e.g -1
					length[0] = this.receivedLength;
					return this.lastResult;
				}
				if ( (this.readLength[0] == 0)
					&& (-3 == this.lastResult)) {
					this.timeoutCount = 1 + this.timeoutCount;
					AppLogger.e(LOG_TAG, "readP2PVideoData:  tmp_iTimeOutCount:" + this.timeoutCount);
					if (this.timeoutCount > 400) {
						length[0] = this.receivedLength;
						return this.lastResult;
					}

					if (this.running) {
					} else {
						return this.lastResult;
					}
				}
				if (this.readLength[0] > 0) {
					// Returns ERROR_OVERFLOW before the copy could go past MAX_BUF_SIZE, so buffer is never
					// overrun.
					if ( (offset + receivedLength + this.readLength[0]) > MAX_BUF_SIZE) {
						AppLogger.e(LOG_TAG, "====nRecvSize>1024000");
						return ERROR_OVERFLOW;
					}
					System.arraycopy(chunk, 0, buffer, offset + receivedLength, this.readLength[0]);
					this.receivedLength += this.readLength[0];
					this.readLength[0] = (expectedLength - receivedLength);
				} else {
					this.readLength[0] = (expectedLength - receivedLength);
				}
			}
			length[0] = receivedLength;
			return 0;
		}

		private void openFile(){
			try {
				fileOutput = new BufferedOutputStream(new FileOutputStream(filePath, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				this.running = false;
			}
		}

		/**
		 * Writes and flushes each payload at once and reports the payload size to the download
		 * listener.
		 */
		private void writeData(byte[] buffer,int offset,int count){
			if (this.filePath != null) {
				try {
					fileOutput.write(buffer, offset, count);
					fileOutput.flush();
					if(downloadListener!=null){
						downloadListener.updateFileDownProgress(did, count);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		private void closeFile(){
			if(fileOutput!=null){
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

    }

	/**
	 * Mutes or unmutes talk playback in NvrAudioPlayer.
	 */
	public void setPaused(boolean muted) {
		this.isAudioMuted = muted;
	}



	public int getPlayRate() {
		return this.playbackSpeed;
	}

	public void setPlayRate(int playRate) {
		this.playbackSpeed = playRate;
	}

	/**
	 * Restores normal speed and clears both pending speed changes.
	 */
	public void resetPlayState() {
		this.playbackSpeed2 = 1;
		this.playbackSpeed = 1;
		this.pauseRequested = false;
		this.stopRequested = false;
	}

	public int getMp4Index() {
		return this.mp4Index;
	}

	public void setMp4Index(int mp4Index) {
		this.mp4Index = mp4Index;
	}

	public void setStreamListener(IEasyCamStreamListener streamListener) {
		this.easyCamStreamListener = streamListener;
	}

	public void setMp4Stream(IEasyCamMp4Stream mp4Stream) {
		this.easyCamStream = mp4Stream;
	}

	public IEasyCamStreamListener getStreamListener() {
		return this.easyCamStreamListener;
	}

	/**
	 * Appends converted MP4 bytes to the share output when it is open, writing the whole buffer.
	 * If isBusy is set, it also ends the share: it clears currentFile, destroys the converter,
	 * tells the EasyCam stream and closes the output.
	 */
	public void onMp4Data(int index, double progress, byte[] buffer, long offset, long length) {

		AppLogger.e(LOG_TAG, "onMp4Stream index:" + index + " len:" + offset);

		try {
			if (this.mp4FileOutput != null) {
				this.mp4FileOutput.write(buffer, 0, buffer.length);
				this.mp4FileOutput.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (this.isBusy) {
			AppLogger.e(LOG_TAG, "onMp4Stream index:" + index + " end");
			this.currentFile = "";
			Mp4V2Converter.destroy(index);
			if (this.easyCamStream != null) {
				this.easyCamStream.onMp4End(true);
			}
			if(mp4FileOutput!=null){
				try {
					mp4FileOutput.close();
					mp4FileOutput=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Decodes video from local playback: it waits for the first key frame, buffers at least three
     * frames, then decodes H.265 through HWH265 or H.264 through FfmpegIF. Output is paced by
     * timestamps and delivered to listeners whose key contains the device id or "<did>_10000". It
     * always uses decoder slot 0.
     */
    class LocalPlaybackDecodeThread extends Thread {

        private AudioTalkTask frameBuffer;
        /**
         * The reader sets both flags back to true on a seek, so decoding starts again from a key
         * frame after a short buffer.
         */
        public boolean buffering = true;
        public boolean waitingForIFrame = true;
        private Integer spsStart;
        private Integer spsLength;
        private Integer spsType;
        private int[] spsSize;
        private int[] spsInfo;
        private String deviceId;
        private String channelId;
        private int streamType;
        private byte[] yuvBuffer;
        private int width = 0;
        private int height = 0;
        private int[] yuvInfo;
        private int frameBufferSize;
        private int handle;
        private int avChannel = 0;
        private int decodeResult = -1;
        private int streamFlag = 0;
        private int frameType;
        private int timestampSec;
        private int timestampMsec;
        private int reserved;
        private int mediaLength;
        private long timestamp = 0;
        private Set<Map.Entry<String, IAVListener>> listenerEntries;
        private String listenerKey;
        private IAVListener listener;

        private boolean waitKeyFrame = false;
        private long startTime = 0;
        private long decodeStartTime = 0;
        private int decodeTime;
        private int extraSleep = 0;
        private int lagCompensation = 0;
        private int frameInterval = 0;
        /**
         * The reader resets this to 0 after a seek so the first frame after it gets the default 40
         * ms interval.
         */
        public long lastTimestamp = 0;
        private int lastFrameNo = 0;

        private String channelKey;
        private String listenerPrefix;
        private int decodeFailCount = 0;

        boolean running = false;
        private VideoNodeByLocalPlayBack currentNode;

        /**
         * The reader passes "did_0" as did and its own did as channel, so deviceId and
         * listenerPrefix match the listeners added for that device.
         */
        public LocalPlaybackDecodeThread(String did, String channel, int streamType, int bufferSize) {
            this.spsStart = new Integer(0);
            this.spsLength = new Integer(0);
            this.spsType = new Integer(0);
            this.spsSize = new int[2];
            this.spsInfo = new int[3];
            this.yuvInfo = new int[4];
            this.yuvBuffer = new byte[0];
            frameBuffer = new AudioTalkTask(bufferSize);
            deviceId = new String(did);
            channelId = new String(channel);
            this.streamType = streamType;
            handle = 0;
            channelKey = String.valueOf(handle);
            listenerPrefix = channel + "_10000";
            startDecoding();
        }

        /**
         * After the loop ends, the H.265 decoder is released, the queue dropped and the settings
         * listener told that local playback finished.
         */
        @Override
        public void run() {
            this.startTime = System.currentTimeMillis();
            while (running) {
                try {
                    if (frameBuffer.isEmpty()) {
                        Thread.sleep(20);
                        continue;
                    }
                    if (isPaused) {
                        Thread.sleep(20);
                        continue;
                    }
                    if (this.buffering) {
                        // Skip everything until the first key frame, then wait for a few frames to queue up
                        if (this.waitingForIFrame) {
                            VideoNodeByLocalPlayBack data = frameBuffer.poll();
                            if (data.m_header.frametype == 1) {
                                decodeFrame(data.m_header, data.pAVData, data.nAVDataSize);
                                this.waitingForIFrame = false;
                            }
                            continue;
                        }
                        if (frameBuffer.size() < 3) {
                            Thread.sleep(20);
                            continue;
                        } else {
                            this.buffering = false;
                        }
                    }
                    currentNode = frameBuffer.poll();
                    if (currentNode == null) {
                        continue;
                    }
                    decodeFrame(currentNode.m_header, currentNode.pAVData, currentNode.nAVDataSize);
                } catch (Exception e) {
                    AppLogger.e(LOG_TAG, e.getMessage());
                }
            }
            releaseDecoder();
            release();
            DevicesManage.getInstance().mSettingListener.retLocalPlaybackFinish();
        }

        public void startDecoding() {
            running = true;
        }

        public void stopDecoding() {
            running = false;
        }

        public void release() {
            frameBuffer.release();
            frameBuffer = null;
            yuvBuffer = null;
        }

        /**
         * Only the H.265 slot is freed, and it is marked free only when delete returns 0.
         */
        private void releaseDecoder() {
            if (ConstantsCore.m_nInitH265DecoderMore[handle] != -1) {
                int result = HWH265_APIs.delete(handle);
                if (result == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[handle] = -1;
                    AppLogger.e(LOG_TAG, "销毁H265解码器：" + deviceId + "  " + handle);
                }
            }
        }

        /**
         * tv_msec is read as microseconds here: 7 s with 500000 gives a 7500 ms timestamp.
         */
        private void decodeFrame(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize) {
            reserved = m_header.getResevered()[0];
            timestampSec = m_header.getTv_sec();
            timestampMsec = m_header.getTv_msec();
            timestamp = timestampMsec / 1000L + timestampSec * 1000L;
            frameType = m_header.frametype;
            int codecId = m_header.codec_id;
            if (codecId == 80) {
                // H.265
                if (ConstantsCore.m_nInitH265DecoderMore[handle] == -1 && frameType != 1) {
                    AppLogger.d(LOG_TAG, "clear not I frame data key=" + deviceId + ",framteType=" + frameType);
                    return;
                }
                if (waitKeyFrame && frameType != 1) {
                    return;
                }
                waitKeyFrame = false;
                if (frameType == 1) {
                    HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, spsInfo, 80);
                    spsStart = spsInfo[0];
                    spsLength = spsInfo[1];
                    spsType = spsInfo[2];

                    Arrays.fill(spsSize, 0);
                    HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAVData, spsLength, spsSize, spsStart);

                    if (ConstantsCore.m_nInitH265DecoderMore[handle] == -1) {
                        ConstantsCore.m_nInitH265DecoderMore[handle] = HWH265_APIs.createWithChannel(handle, spsSize[0], spsSize[1]);
                        width = spsSize[0];
                        height = spsSize[1];
                    } else if (spsSize[0] != width || spsSize[1] != height) {
                        // Resolution changed: recreate the decoder
                        HWH265_APIs.delete(handle);
                        ConstantsCore.m_nInitH265DecoderMore[handle] = -1;

                        ConstantsCore.m_nInitH265DecoderMore[handle] = HWH265_APIs.createWithChannel(handle, spsSize[0], spsSize[1]);
                        width = spsSize[0];
                        height = spsSize[1];
                    }

                    if (lastTimestamp == 0)
                        this.startTime = System.currentTimeMillis();
                }
                int dataLength = m_header.getMedia_length();
                while (dataLength > 0 && width > 0 && height > 0) {
                    try {
                        // YUV 4:2:0 needs 1.5 bytes per pixel, so 1920x1080 needs 3110400 bytes.
                        frameBufferSize = width * height * 3 / 2;
                        if (yuvBuffer.length != frameBufferSize) {
                            yuvBuffer = new byte[frameBufferSize];
                        }
                        decodeResult = HWH265_APIs.decodeAU(handle, pAVData, dataLength, yuvBuffer, frameBufferSize, yuvInfo);
                        if (decodeResult <= 0) {
                            AppLogger.e(LOG_TAG, "no decode data");
                            waitKeyFrame = true;
                            break;
                        }
                        if (yuvInfo[0] > 0 && (width != yuvInfo[0] || height != yuvInfo[1])) {
                            AppLogger.e(LOG_TAG, "bmp width and height,change=" + yuvInfo[2]);
                            break;
                        }

                        // Pace output to the frame timestamps
                        decodeStartTime = System.currentTimeMillis();
                        // Pacing: sleep the timestamp gap minus the time since the last frame,
                        // carrying any lag. With a 40 ms gap and 15 ms used it sleeps 25 ms; with
                        // 55 ms used it carries 15 ms, so the next 40 ms frame with 15 ms used
                        // sleeps 10 ms.
                        if (lastTimestamp != 0) {
                            frameInterval = (int) (timestamp - lastTimestamp);
                            if (frameInterval <= 0) {
                                frameInterval = 40;
                            }
                        }
                        if (lastTimestamp == 0 || frameInterval > 1000) {
                            frameInterval = 40;
                        }
                        // A frame-number gap plays the frame at once and clears the carried lag,
                        // so playback catches up.
                        if (m_header.getFrameno() != (lastFrameNo + 1)) {
                            frameInterval = 0;
                            lagCompensation = 0;
                        }
                        lastFrameNo = m_header.getFrameno();
                        lastTimestamp = timestamp;
                        decodeTime = (int) (decodeStartTime - this.startTime - extraSleep);
                        if (decodeTime > 1000) {
                            decodeTime = 40;
                        }
                        this.startTime = System.currentTimeMillis();
                        if (frameInterval > decodeTime + lagCompensation) {
                            extraSleep = frameInterval - decodeTime - lagCompensation;
                            Thread.sleep(extraSleep);
                            lagCompensation = 0;
                        } else {
                            lagCompensation = decodeTime + lagCompensation - frameInterval;
                            extraSleep = 0;
                            if (lagCompensation > 1000) {
                                lagCompensation = 0;
                            }
                        }
                        dispatchFrame(channelId, streamType, pAVData, dataLength, frameType, width, height, this.avChannel, 80, timestampSec, (byte) reserved, streamFlag, yuvBuffer);
                    } catch (Exception e) {
                        AppLogger.e(LOG_TAG, e.toString());
                    }
                    dataLength = 0;
                }
            } else if (codecId == 78) {
                // H.264
                if (waitKeyFrame && frameType != 1) {
                    return;
                }
                waitKeyFrame = false;
                mediaLength = m_header.getMedia_length();
                if (mediaLength > 0) {
                    try {
                        if (frameType == 1) {
                            int size = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, spsInfo, 78);
                            spsStart = spsInfo[0];
                            spsLength = spsInfo[1];
                            spsType = spsInfo[2];
                            if (size >= 0) {
                                Arrays.fill(spsSize, 0);
                                if (HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pAVData, spsLength, spsSize, spsStart) < 0) {
                                    return;
                                }
                                width = spsSize[0];
                                height = spsSize[1];
                            }
                            if (lastTimestamp == 0)
                                this.startTime = System.currentTimeMillis();
                            if (width <= 0 || height <= 0) {
                                width = 1920;
                                height = 1080;
                            }
                        }
                        if (width <= 0 || height <= 0) {
                            return;
                        }
                        frameBufferSize = width * height * 3 / 2;
                        if (yuvBuffer.length != frameBufferSize) {
                            yuvBuffer = new byte[frameBufferSize];
                        }
                        decodeResult = FfmpegIF.DecodingNewYUVWithStringChannel(channelKey, yuvBuffer, frameBufferSize, pAVData, mediaLength, yuvInfo);
                        if (decodeResult <= 0) {
                            mediaLength = 0;
                            waitKeyFrame = true;
                            decodeFailCount++;
                            // Reinitialise the decoder after repeated failures
                            if (decodeFailCount >= 5) {
                                FfmpegIF.DecodeReleaseWithStringChannel(channelKey);
                                ConstantsCore.m_nInitH264DecoderMore[handle] = FfmpegIF.DecodeInitWithStringChannel(channelKey, 640, 360, 28);
                            }
                            return;
                        } else {
                            decodeFailCount = 0;
                        }
                        if (width != yuvInfo[0] || height != yuvInfo[1]) {
                            width = yuvInfo[0];
                            height = yuvInfo[1];
                        }

                        // Pace output to the frame timestamps
                        decodeStartTime = System.currentTimeMillis();
                        if (lastTimestamp != 0) {
                            frameInterval = (int) (timestamp - lastTimestamp);
                            if (frameInterval <= 0) {
                                frameInterval = 40;
                            }
                        }
                        if (lastTimestamp == 0 || frameInterval > 1000) {
                            frameInterval = 40;
                        }
                        if (m_header.getFrameno() != (lastFrameNo + 1)) {
                            frameInterval = 0;
                            lagCompensation = 0;
                        }
                        lastFrameNo = m_header.getFrameno();
                        lastTimestamp = timestamp;
                        decodeTime = (int) (decodeStartTime - this.startTime - extraSleep);
                        if (decodeTime > 1000) {
                            decodeTime = 40;
                        }
                        this.startTime = System.currentTimeMillis();
                        if (frameInterval > decodeTime + lagCompensation) {
                            extraSleep = frameInterval - decodeTime - lagCompensation;
                            Thread.sleep(extraSleep);
                            lagCompensation = 0;
                        } else {
                            lagCompensation = decodeTime + lagCompensation - frameInterval;
                            extraSleep = 0;
                            if (lagCompensation > 1000) {
                                lagCompensation = 0;
                            }
                        }
                        dispatchFrame(channelId, streamType, pAVData, mediaLength, frameType, width, height, this.avChannel, 78, timestampSec, (byte) reserved, streamFlag, yuvBuffer);
                    } catch (Exception e) {
                        AppLogger.e(LOG_TAG, e.toString());
                    }
                }
            }
        }

        /**
         * Every matching listener gets three calls per frame: raw data, date info and the YUV
         * frame. Matching is by substring, so a key that merely contains deviceId or the prefix
         * also receives frames.
         */
        public void dispatchFrame(String did, int channel, byte[] avData, int dataSize, int frameType, int width, int height, int channels, int codecId, int timestamp, byte reserved0, int reserved1, byte[] yuvData) {
            listenerEntries = avListeners.entrySet();
            for (final Map.Entry<String, IAVListener> entry : listenerEntries) {
                listenerKey = entry.getKey();
                if (!listenerKey.contains(deviceId) && !listenerKey.contains(listenerPrefix)) {
                    continue;
                }
                listener = entry.getValue();
                listener.updateMoreDataAVInfo(did, channel, avData, dataSize, frameType, width, height, channels, codecId);
                listener.updateMoreDataAVInfoDate(did, channel, timestamp, reserved0);
                listener.updateMoreYUVFrame(did, channel, yuvData, width, height, reserved1, deviceId);
            }
        }
    }

    public static final int ERROR_CODE = -5000;

    public int state;
    public ConcurrentHashMap<String, DeviceChannel> deviceChannels = new ConcurrentHashMap<>(16);
    public ConcurrentHashMap<String, DeviceStream> deviceStreams = new ConcurrentHashMap<>(16);
    public ConcurrentHashMap<String, SessionTask> sessionTasks = new ConcurrentHashMap<>(4);

    /**
     * Plays a local recording: it skips the 19-byte file header, then reads 28-byte headers with
     * payloads, queues video (types 1 and 2) for the decode thread and, when enabled, audio (type
     * 8) as u-law 137. It keeps at most about 10 frames queued, handles seek and stop requests
     * between frames, and at end of file waits for the decoder to drain.
     */
    class LocalPlaybackReader extends Thread {
        private String baseFileName;
        private String playbackFilePath;
        private byte[] recvHeaderData = new byte[28];
        private byte[] recvMediaData = new byte[MAX_BUF_SIZE];
        private LocalPlaybackDecodeThread localPlaybackDecodeThread;
        private AudioPlayThread playbackAudioThread;
        private long readPosition = 0L;
        private FileInputStream fileInputStream;

        public LocalPlaybackReader(String did, String playbackFilePath) {
            this.baseFileName = did;
            this.playbackFilePath = playbackFilePath;
        }

        @Override
        public void run() {
            FileChannel fc = null;

            try {
                fileInputStream = new FileInputStream(playbackFilePath);
                // The file starts with a 19-byte header
                fileInputStream.skip(19L);
                this.readPosition = 19L;
                fc = fileInputStream.getChannel();
                long fileLength = fc.size();
                String localPlaybackThreadName = this.baseFileName + "_" + 0;
                // The decode thread gets a 20-frame queue and the key "did_0".
                this.localPlaybackDecodeThread = new LocalPlaybackDecodeThread(localPlaybackThreadName, this.baseFileName, 0, 20);
                this.localPlaybackDecodeThread.start();
                this.playbackAudioThread = new AudioPlayThread();
                this.playbackAudioThread.start();

                while (true) {
                    // At end of file the reader waits until the decoder has emptied its queue; a
                    // stop request during the wait releases everything and clears the request.
                    if (this.readPosition >= fileLength) {
                        // Whole file read: wait until the decoder has used up its frames
                        while (this.localPlaybackDecodeThread.frameBuffer.size() > 0) {
                            if (P2PNewDev.this.isStopRequested) {
                                this.releaseResources();
                                P2PNewDev.this.isStopRequested = false;
                                return;
                            }

                            Thread.sleep(20L);
                        }
                        break;
                    }

                    // The finally block closes the stream again; a second close is harmless for
                    // these classes.
                    if (P2PNewDev.this.isStopRequested) {
                        if (fc != null) {
                            fc.close();
                        }
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        this.releaseResources();
                        return;
                    }

                    // While seeking, anything buffered is thrown away rather than held. Playback
                    // resumes from the next frame read, not from the frames that were queued.
                    while (P2PNewDev.this.isSeeking) {
                        if (this.localPlaybackDecodeThread.frameBuffer.size() > 0) {
                            this.localPlaybackDecodeThread.frameBuffer.clear();
                            P2PNewDev.this.audioNodeQueue.clear();
                        }

                        Thread.sleep(20L);
                    }

                    if (P2PNewDev.this.seekPosition != -1) {
                        this.localPlaybackDecodeThread.buffering = true;
                        this.localPlaybackDecodeThread.waitingForIFrame = true;
                        // Go back to the first frame and look for the first I-frame at or after the seek time
                        fileInputStream.skip(-this.readPosition + 19L);

                        int position = 19;
                        while (position < fileLength) {
                            fileInputStream.read(this.recvHeaderData);
                            RealMediaHeader realMediaHeader = Protocol_APIs.getLocalPlayHead(this.recvHeaderData);
                            if (realMediaHeader.media_length < 0 || realMediaHeader.media_length > this.recvMediaData.length) {
                                break;
                            }
                            // Frames before the seek time, and any frame that is not a key frame,
                            // are skipped without reading their payload.
                            if (realMediaHeader.tv_sec < P2PNewDev.this.seekPosition || realMediaHeader.frametype != 1) {
                                fileInputStream.skip(realMediaHeader.media_length);
                                position += 28;
                                position += realMediaHeader.media_length;
                                continue;
                            }

                            fileInputStream.read(this.recvMediaData, 0, realMediaHeader.media_length);
                            position += 28;
                            int nextPosition = position + realMediaHeader.media_length;
                            if (P2PNewDev.this.isAudioEnabled) {
                                if (realMediaHeader.frametype != 1 && realMediaHeader.frametype != 2) {
                                    if (realMediaHeader.frametype == 8) {
                                        P2PNewDev.this.audioNodeQueue.add(new LocalAudioNode(this.recvMediaData, realMediaHeader.media_length, 137));
                                    }
                                } else {
                                    this.localPlaybackDecodeThread.frameBuffer.add(new VideoNodeByLocalPlayBack(realMediaHeader, this.recvMediaData, realMediaHeader.media_length));
                                }
                            } else if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2) {
                                this.localPlaybackDecodeThread.frameBuffer.add(new VideoNodeByLocalPlayBack(realMediaHeader, this.recvMediaData, realMediaHeader.media_length));
                            }

                            this.readPosition = nextPosition;
                            P2PNewDev.this.seekPosition = -1;
                            this.localPlaybackDecodeThread.lastTimestamp = 0L;
                            break;
                        }

                        // If no key frame at or after the seek time exists, playback ends instead
                        // of resuming.
                        if (P2PNewDev.this.seekPosition != -1) {
                            P2PNewDev.this.seekPosition = -1;
                            this.releaseResources();
                            return;
                        }
                    }

                    // Back-pressure: reading pauses in 20 ms steps while more than 10 frames wait
                    // for decoding.
                    for (; this.localPlaybackDecodeThread.frameBuffer.size() > 10; Thread.sleep(20L)) {

                    }

                    fileInputStream.read(this.recvHeaderData);
                    RealMediaHeader realMediaHeader = Protocol_APIs.getLocalPlayHead(this.recvHeaderData);
                    // A negative or oversized length ends the read loop, which then releases the
                    // threads.
                    if (realMediaHeader.media_length < 0 || realMediaHeader.media_length > this.recvMediaData.length) {
                        break;
                    }
                    fileInputStream.read(this.recvMediaData, 0, realMediaHeader.media_length);
                    this.readPosition += 28L;
                    this.readPosition += (long) realMediaHeader.media_length;
                    if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2) {
                        this.localPlaybackDecodeThread.frameBuffer.add(new VideoNodeByLocalPlayBack(realMediaHeader, this.recvMediaData, realMediaHeader.media_length));
                    } else if (realMediaHeader.frametype == 8 && P2PNewDev.this.isAudioEnabled) {
                        P2PNewDev.this.audioNodeQueue.add(new LocalAudioNode(this.recvMediaData, realMediaHeader.media_length, 137));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fc != null) {
                    try {
                        fc.close();
                        AppLogger.e("ThreadReadLocalStream", " fc is close ");
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                        AppLogger.e("ThreadReadLocalStream", " fileInputStream is close ");
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

            }
            this.releaseResources();
        }

        /**
         * Stops both child threads by flag and clears the outer reference so startFilePlayback can
         * begin a new playback.
         */
        public void releaseResources() {
            LocalPlaybackDecodeThread decodeThread = this.localPlaybackDecodeThread;
            if (decodeThread != null) {
                decodeThread.stopDecoding();
            }
            AudioPlayThread audioThread = this.playbackAudioThread;
            if (audioThread != null) {
                audioThread.requestStop();
            }

            P2PNewDev.this.localPlaybackReader = null;
            this.localPlaybackDecodeThread = null;
            this.playbackAudioThread = null;
        }
    }

    /**
     * Sends microphone audio for talk: every 20 ms it reads one buffer at 8 kHz mono 16-bit,
     * encodes it as G.711 u-law, wraps it in a TalkHeader and writes it on channel 3. It runs
     * until talkAudioSending is cleared.
     */
    class AudioSendThread extends Thread {
        private byte[] buffer;
        private AudioRecord recorder;

        @Override
        public void run() {
            // The did comes from the thread name that sendCommand sets before start, so renaming
            // the thread would break the session lookup.
            String did = getName().replace("ThreadSendAudio_", "");
            // sendCommand starts this thread only after finding the session, so the lookup
            // succeeds unless the device is removed in the meantime.
            DeviceSession session = sessions.get(did);
            boolean isFirst = true;
            int frameLength[] = new int[1];
            while (P2PNewDev.this.talkAudioSending) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isFirst) {
                    // The recorder is created on the first pass of the loop, 20 ms after start,
                    // and the buffer is sized to the minimum the platform allows.
                    int minBufferSize = AudioRecord.getMinBufferSize(8000,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,        //单声道
                            AudioFormat.ENCODING_PCM_16BIT);
                    recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,    //麦克风
                            8000,                                        //8000hz的采样率
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minBufferSize);
                    buffer = new byte[minBufferSize];
                    isFirst = false;
                }
                //开始录音
                if (P2PNewDev.this.isRecording) {
                    recorder.startRecording();
                    recorder.read(buffer, 0, buffer.length);
                    byte[] encodeAudioData = new byte[buffer.length];
                    AdpcmCodec.G711U_AudioEncode(encodeAudioData, frameLength, buffer, buffer.length);
                    TalkHeader talkHeader = new TalkHeader();
                    byte[] data = talkHeader.getData(encodeAudioData, frameLength[0]);
                    PPCS_APIs.PPCS_Write(session.handleSession, (byte) 3, data, data.length);
                }
            }
            // Reached only after talkAudioSending turns false. The microphone is stopped and released
            // here.
            stopRecording();

        }

        private void stopRecording() {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        }

    }

    /**
     * Plays live and playback audio from audioBuffer: it opens the 8 kHz output on the first valid
     * block and then decodes each payload as G.711. Decoding only happens while enabled is false;
     * while it is true, playback frames only update the timing.
     */
    class LocalAudioPlayer implements Runnable {
        public static final int MAX_BUFFER_SIZE = 5120;
        public static final int FRAME_SIZE = 320; // ADPCM帧大小
        public static final int PCM_FRAME_SIZE = 640; // PCM帧大小

        private int outputLength;

        private int frameCount;

        byte[] pcmOut = new byte[MAX_BUFFER_SIZE];
        byte[] pcmFrame = new byte[PCM_FRAME_SIZE];

        private byte[] payload = new byte[1];
        private int[] decodeState = new int[1];

        private int readOffset = 0;
        private byte lastPositionId = -1;
        private long lastTimestamp = 0L;
        ArrayList<byte[]> frames = new ArrayList<>();

        @Override
        public void run() {
            int nAudioDataSize = 0;
            byte[] playbackAudioData = new byte[1];
            P2PNewDev.this.audioBuffer.clear();
            boolean _isFirst = true;
            playbackAudioData[0] = 0;
            RealMediaHeader realAudioFrameHeader = new RealMediaHeader();
            int noDataCount = 0;
            while (isRunning) {
                if (P2PNewDev.this.audioBuffer.isEmpty()) {
                    // After 100 empty polls at 20 ms, about 2 s, it checks only once per second,
                    // and the count resets when data arrives.
                    if (noDataCount > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        noDataCount++;
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (P2PNewDev.this.isPlayback && P2PNewDev.this.m_isPlaybackPauseByUser) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    byte[] audioData = P2PNewDev.this.audioBuffer.poll();
                    noDataCount = 0;
                    if (audioData != null && audioData.length >= RealMediaHeader.SIZE) {
                        if (_isFirst) {
                            boolean result = P2PNewDev.this.openAudioOut(8000, 0, 1);
                            if (result) {
                                P2PNewDev.this.audioOutTrack.play();
                                _isFirst = false;
                            }
                        }
                        realAudioFrameHeader.setData(audioData);
                        nAudioDataSize = audioData.length - RealMediaHeader.SIZE;
                        if (P2PNewDev.this.enabled) {
                            if (P2PNewDev.this.isPlayback) {
                                // In playback tv_msec is read as milliseconds; a frame 40 ms after
                                // the last one sleeps 40 ms, and gaps over 1000 ms or not positive
                                // only reset the reference.
                                long nTimeStamp = (long) realAudioFrameHeader.tv_msec + (long) realAudioFrameHeader.tv_sec * 1000L;
                                long nSpareTime = nTimeStamp - lastTimestamp;
                                if (nSpareTime <= 1000 && nSpareTime > 0) {
                                    try {
                                        AppLogger.e("doAuidoData", " sleep=" + nSpareTime);
                                        Thread.sleep(nSpareTime);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    lastTimestamp = nTimeStamp;
                                } else {
                                    AppLogger.e("doAuidoData", " auido > 1000");
                                    lastTimestamp = nTimeStamp;
                                }
                            }
                        } else {
                            if (P2PNewDev.this.seekPending) {
                                // While seekPending is true, a frame carrying the same position
                                // id as the last one seen empties the whole queue. lastPositionId
                                // is updated only while seekPending is false.
                                if (lastPositionId == realAudioFrameHeader.resevered[0]) {
                                    P2PNewDev.this.audioBuffer.clear();
                                    AppLogger.e("doAuidoData", " m_isPlaybackSeek positionId=" + lastPositionId);
                                    continue;
                                }
                            } else {
                                lastPositionId = realAudioFrameHeader.resevered[0];
                            }
                            if (payload.length != nAudioDataSize) {
                                this.payload = new byte[nAudioDataSize];
                            }
                            System.arraycopy(audioData, RealMediaHeader.SIZE, payload, 0, nAudioDataSize);
                            decodeAndPlay(realAudioFrameHeader.codec_id, payload, nAudioDataSize);
                        }
                    }
                }
            }
            P2PNewDev.this.closeAudioOut();
            AppLogger.e(LOG_TAG, "---ThreadPlayAudio is exit.");

        }

        /**
         * Removes the 28-byte headers interleaved in a packet. The result is back-to-back 320-byte
         * frames, read at a stride of 348. A frame is kept only if it ends at or before
         * dataLength, so a partial tail is dropped. Example: 1000 bytes yields frames at 0 and
         * 348; the one at 696 would end at 1016 and is skipped.
         */
        private byte[] splitFrames(byte[] adpcmData, int dataLength) {
            if (isPlayback && dataLength > FRAME_SIZE) {
                frames.clear();
                readOffset = 0;

                while (readOffset + FRAME_SIZE <= dataLength) {
                    byte[] frame = new byte[FRAME_SIZE];
                    System.arraycopy(adpcmData, readOffset, frame, 0, FRAME_SIZE);
                    frames.add(frame);
                    readOffset += FRAME_SIZE + 28;
                }


                frameCount = frames.size();

                byte[] result = new byte[frameCount * FRAME_SIZE];
                int destPos = 0;
                for (byte[] frame : frames) {
                    System.arraycopy(frame, 0, result, destPos * FRAME_SIZE, FRAME_SIZE);
                    destPos++;
                }
                return result;
            } else {
                return adpcmData;
            }
        }

        /**
         * Packets are split into 320-byte frames only in playback, and at most 8 are decoded per
         * packet; for example, 960 bytes give 1920 PCM bytes written.
         */
        private void decodeAndPlay(int codecId, byte[] adpcmData, int dataLength) {
            // 138: G.711 A-law, 137: G.711 u-law
            if (codecId == 137 || codecId == 138) {
                adpcmData = splitFrames(adpcmData, dataLength);
                int dataLength2 = adpcmData.length;
                outputLength = 0;
                Arrays.fill(decodeState, 0);
                int nFrameCount = Math.min(dataLength2 / FRAME_SIZE, pcmOut.length / PCM_FRAME_SIZE);
                for (int i = 0; i < nFrameCount; i++) {
                    System.arraycopy(adpcmData, i * FRAME_SIZE, adpcmData, 0, FRAME_SIZE);
                    if (codecId == 138) {
                        AdpcmCodec.G711A_AudioDecode(pcmFrame, decodeState, adpcmData, FRAME_SIZE);
                    } else if (codecId == 137) {
                        AdpcmCodec.G711U_AudioDecode(pcmFrame, decodeState, adpcmData, FRAME_SIZE);
                    }
                    System.arraycopy(pcmFrame, 0, pcmOut, outputLength, PCM_FRAME_SIZE);
                    outputLength += PCM_FRAME_SIZE;
                }
                audioOutTrack.write(pcmOut, 0, outputLength);
            }
        }
    }

    /**
     * Plays talk audio from dataDispatcher: each block holds a SpeakHeader and a payload that is
     * always decoded as u-law 137 and written to audioInTrack. Blocks are dropped while muted. On
     * exit it closes the track.
     */
    class NvrAudioPlayer implements Runnable {
        public static final int MAX_BUFFER_SIZE = 5120;
        public static final int FRAME_SIZE = 320; // ADPCM帧大小
        public static final int PCM_FRAME_SIZE = 640; // PCM帧大小

        private int outputLength;

        private int frameCount;

        byte[] pcmOut = new byte[MAX_BUFFER_SIZE];
        byte[] pcmFrame = new byte[PCM_FRAME_SIZE];

        private byte[] payload = new byte[1];
        private int[] decodeState = new int[1];

        private int readOffset = 0;
        public boolean isRunning = true;
        ArrayList<byte[]> frames = new ArrayList<>();

        @Override
        public void run() {
            int nAudioDataSize = 0;
            byte[] playbackAudioData = new byte[1];
            dataDispatcher.clear();
            boolean _isFirst = true;
            playbackAudioData[0] = 0;
            SpeakHeader realAudioFrameHeader = new SpeakHeader();
            int noDataCount = 0;
            AppLogger.d("core_", "ThreadPlayNvrAudio is create");
            while (isRunning) {
                if (dataDispatcher.isEmpty()) {
                    if (noDataCount > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        noDataCount++;
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    byte[] audioData = dataDispatcher.poll();
                    AppLogger.d("core_", "ThreadPlayNvrAudio is in while");
                    if (audioData != null && audioData.length >= SpeakHeader.SIZE) {
                        if (!isAudioMuted) {
                            if (_isFirst) {
                                boolean result = P2PNewDev.this.openAudioIn(8000, 0, 1);
                                if (result) {
                                    P2PNewDev.this.audioInTrack.play();
                                    _isFirst = false;
                                }
                            }
                            realAudioFrameHeader.setData(audioData);
                            nAudioDataSize = audioData.length - SpeakHeader.SIZE;
                            AppLogger.d("core_", "nAudioDataSize" + nAudioDataSize);
                            if (payload.length != nAudioDataSize) {
                                this.payload = new byte[nAudioDataSize];
                            }
                            System.arraycopy(audioData, SpeakHeader.SIZE, payload, 0, nAudioDataSize);
                            decodeAndPlay(137, payload, nAudioDataSize);
                        }
                    }
                    noDataCount = 0;
                }
            }
            closeAudioIn();
            AppLogger.e(LOG_TAG, "---ThreadPlayAudio is exit.");

        }

        /**
         * Unlike LocalAudioPlayer's version, a partial tail is kept and zero-padded: 1000 bytes
         * give frames at 0, 348 and 696, the last holding 304 real bytes, for 960 in all.
         */
        private byte[] splitFrames(byte[] adpcmData, int dataLength) {
            if (isPlayback && dataLength > FRAME_SIZE) {
                frames.clear();
                readOffset = 0;

                while (readOffset < dataLength) {
                    byte[] frame = new byte[FRAME_SIZE];
                    System.arraycopy(adpcmData, readOffset, frame, 0, Math.min(FRAME_SIZE, dataLength - readOffset));
                    frames.add(frame);
                    readOffset += FRAME_SIZE + 28;
                }


                frameCount = frames.size();

                byte[] result = new byte[frameCount * FRAME_SIZE];
                int destPos = 0;
                for (byte[] frame : frames) {
                    System.arraycopy(frame, 0, result, destPos * FRAME_SIZE, FRAME_SIZE);
                    destPos++;
                }

                return result;
            } else {
                return adpcmData;
            }
        }

        private void decodeAndPlay(int codecId, byte[] adpcmData, int dataLength) {
            // 138: G.711 A-law, 137: G.711 u-law
            if (codecId == 137 || codecId == 138) {
                AppLogger.d("core_", "doAudioPlayer");
                adpcmData = splitFrames(adpcmData, dataLength);
                int dataLength2 = adpcmData.length;
                outputLength = 0;
                Arrays.fill(decodeState, 0);
                int nFrameCount = Math.min(dataLength2 / FRAME_SIZE, pcmOut.length / PCM_FRAME_SIZE);
                for (int i = 0; i < nFrameCount; i++) {
                    System.arraycopy(adpcmData, i * FRAME_SIZE, adpcmData, 0, FRAME_SIZE);
                    if (codecId == 138) {
                        AdpcmCodec.G711A_AudioDecode(pcmFrame, decodeState, adpcmData, FRAME_SIZE);
                    } else if (codecId == 137) {
                        AdpcmCodec.G711U_AudioDecode(pcmFrame, decodeState, adpcmData, FRAME_SIZE);
                    }
                    System.arraycopy(pcmFrame, 0, pcmOut, outputLength, PCM_FRAME_SIZE);
                    outputLength += PCM_FRAME_SIZE;
                }
                // The null check skips writing when the track failed to open.
                if (audioInTrack != null) {
                    audioInTrack.write(pcmOut, 0, outputLength);
                }

            }
        }
    }

    /**
     * Decodes one device channel from ClientTask's queue: it waits for a key frame, buffers four
     * frames, then decodes H.264 through FfmpegIF under the slot name or H.265 through HWH265 in
     * the slot. Output is paced by timestamps and sent to two listeners. In playback it also asks
     * the device to pause or resume sending as its queue fills and drains.
     */
    @SuppressLint("NewApi")
    class FrameDecoder implements Runnable {
        public VideoFifo fifo;
        private String did;
        private int channel;
        private String channelKey;
        private String key;
        private int yuvSize;
        public boolean running = true;
        private int videoWidth = 0;
        private int videoHeight = 0;

        private byte[] yuvBuffer = new byte[0];

        private boolean needKeyFrame = false;

        private IAVListener listener;

        private IAVListener avListener;

        private long lastDecodeTime = 0;
        private long decodeEndTime = 0;
        private int channelLocation;
        private int reSleepMs = 0;
        private int remainTimeMs = 0;
        private int sleepMs = 0;
        private long lastPts = 0;
        private int lastFrameNo = 0;
        private int[] spsInfo = new int[3];

        private byte lastReserved = -1;

        private int decodeResult = -1;

        private ConcurrentHashMap<String, IAVListener> avListenerMap;

        /**
         * Queue size is 300 in playback and 60 live. Without a session the thread is marked
         * stopped, so run exits at once; avListenerKey is "did_10000".
         */
        public FrameDecoder(String key, String did, int channel, int fiFoCurrentSize, int m_location, String avListenerKey) {
            this.fifo = new VideoFifo(fiFoCurrentSize);
            this.key = new String(key);
            this.did = new String(did);
            this.channel = channel;
            this.channelLocation = m_location;
            // The decoder is named after the slot, so slot uniqueness in channelLocations keeps
            // decoders separate.
            this.channelKey = String.valueOf(channelLocation);
            DeviceSession p2pvo = sessions.get(did);
            if (p2pvo != null) {
                this.avListenerMap = p2pvo.avListeners;
                avListener = avListenerMap.get(avListenerKey);
            } else {
                running = false;
                AppLogger.e("FIFODecode", "p2pvo is null");
            }
        }

        private int mediaLength;
        private int m_nTimeUsed;
        // 解码输出的宽高
        private int[] retH264 = new int[4];
        private int tv_sec;
        private int tv_msec;
        private int frametype;
        private long pts = 0;
        private long fpsLastUpdateTime;
        private long m_nFpsTotalRecvSize = 0;
        private Integer spsOffset = new Integer(0);
        private Integer spsLength = new Integer(0);
        private Integer spsNalType = new Integer(0);
        // SPS中解析出的宽高
        private int[] m_dwResolution = new int[2];

        @Override
        public void run() {
            fpsLastUpdateTime = System.currentTimeMillis();
            m_nFpsTotalRecvSize = 0;
            VideoNode readmedia;
            AppLogger.e("FIFODecode", "创建解码线程：" + this.key +"  m_location=" + channelLocation);
            boolean readI = true;
            try {
                boolean buffering = true;
                boolean pauseSent = false;
                while (running) {
                    if (fifo.isEmpty()) {//返回true时队列中没有数据
                        Thread.sleep(20);
                        continue;
                    }

                    if (buffering) {
                        if (readI) {
                            // The first key frame is decoded as soon as it arrives; later frames
                            // wait until the queue holds more than three.
                            readmedia = fifo.poll();
                            if (readmedia.m_header.frametype == 1) {//取出第一帧
                                AppLogger.e("core_", "第一个I帧 frameNo:" + readmedia.m_header.frameno);
                                handleVideoFrame(readmedia.m_header, readmedia.pAVData, readmedia.nAVDataSize);
                                readI = false;
                            }
                            continue;
                        }

                        if (fifo.size() > 3)
                            buffering = false;
                        else{
                            Thread.sleep(20);
                            continue;
                        }
                    }
                    //开始从fifo里取出数据进行解码
                    if (isPlayback) {
                        if (!seekPending) {
                            // Hysteresis on the queue length: ask the device to pause at 100
                            // queued frames and to resume at 30 or fewer. This way the request
                            // does not toggle on every frame. pauseSent records that a
                            // pause is outstanding.
                            if (fifo.size() >= 100 && !pauseSent) {//缓存队列数据达到100
                                // 通知设备暂停回放
                                DevicesManage.getInstance().playbackPause(did, "true");
                                pauseSent = true;

                            } else if (fifo.size() <= 30 && pauseSent) {
                                // 通知设备恢复回放
                                DevicesManage.getInstance().playbackPause(did, "false");
                                pauseSent = false;
                            }
                        } else {
                            // While seekPending is set, any outstanding pause is lifted so that
                            // frames keep arriving.
                            if (pauseSent) {
                                // 通知设备恢复回放
                                DevicesManage.getInstance().playbackPause(did, "false");
                                pauseSent = false;
                            }
                        }

                        if (m_isPlaybackPauseByUser) {
                            Thread.sleep(20);
                            continue;
                        }
                    }

                    readmedia = fifo.poll();
                    if (readmedia != null) {
                        handleVideoFrame(readmedia.m_header, readmedia.pAVData, readmedia.nAVDataSize);
                    }
                }
            } catch (InterruptedException e) {
                AppLogger.e("FIFODecode", "InterruptedException " + key + " " + e.getMessage());
            }
            // Only the H.265 decoder is released here; the H.264 decoder stays registered under
            // the slot name.
            releaseDecoder();
            release();
            AppLogger.e("FIFODecode", "销毁解码线程：" + this.key +"  m_location=" + channelLocation);
        }

        public void release() {
            fifo = null;
            yuvBuffer = null;
            listener = null;
            avListener = null;
        }

        private void releaseDecoder() {
            if (ConstantsCore.m_nInitH265DecoderMore[channelLocation] != -1) {
                int ret = HWH265_APIs.delete(channelLocation);
                if (ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[channelLocation] = -1;
                }
            }
        }

        /**
         * Drops frames the decoder cannot use yet, tracks the receive rate, then decodes and paces
         * one frame. pts is in milliseconds, with tv_msec read as milliseconds in playback and as
         * microseconds live.
         */
        private void handleVideoFrame(RealMediaHeader realMediaHeader, byte[] data, int dataSize) {
            tv_sec = realMediaHeader.tv_sec;
            tv_msec = realMediaHeader.tv_msec;
            frametype = realMediaHeader.frametype;
            if (isPlayback){
                pts = tv_msec + tv_sec * 1000L;
                if (seekPending) {
                    // While a seek is pending, a frame still carrying the old marker comes from
                    // before the seek, so the whole queue is cleared and the frame dropped.
                    if (lastReserved == realMediaHeader.resevered[0]) {
                        fifo.clear();
                        return;
                    }
                    // After a switch, decoding resumes only on an I-frame with a new marker. Only
                    // then is seekPending cleared.
                    if (frametype != 1) {
                        return;
                    }
                    lastReserved = realMediaHeader.resevered[0];
                    seekPending = false;
                } else {
                    lastReserved = realMediaHeader.resevered[0];
                }

                // lastFrameNo is only updated after a decode, so once a frame is missing, playback
                // waits for the next key frame.
                if (lastFrameNo + 1 != realMediaHeader.frameno && frametype != 1) {
                    return;
                }
            }else {
                pts = tv_msec / 1000L + tv_sec * 1000L;
            }

            nowtime = System.currentTimeMillis();
            elapsedTime = nowtime - fpsLastUpdateTime;
            // Every 5 s or more it turns the bytes received into KB/s: 2560000 bytes over 5000 ms
            // gives 500. The frame that triggers the calculation is not counted.
            if (elapsedTime >= 5000L) {
                rateKBps = (int) (m_nFpsTotalRecvSize * 1000L / 1024L / elapsedTime);
                fpsLastUpdateTime = nowtime;
                m_nFpsTotalRecvSize = 0;
            } else {
                m_nFpsTotalRecvSize  += dataSize;
            }

            AppLogger.d("core_", "doVideoData channel:" + realMediaHeader.channel + "codec:" + realMediaHeader.codec_id
                    + "frame:" + realMediaHeader.frametype + " no:" + realMediaHeader.frameno);
            switch (realMediaHeader.codec_id) {
                case 0x4e: {//78, H264
                    // 丢帧或窜帧后从I帧开始解码
                    if (needKeyFrame && frametype != 1) {
                        return;
                    } else {
                        needKeyFrame = false;
                    }

                    mediaLength = realMediaHeader.media_length;
                    if (mediaLength > 0) {
                        // 检查分辨率是否变化
                        if (frametype == 1) {
                            int ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(data, dataSize, spsInfo,
                                    0x4e);

                            spsOffset = spsInfo[0];
                            spsLength = spsInfo[1];
                            spsNalType = spsInfo[2];
                            if (ret < 0) {
                                return;
                            }

                            Arrays.fill(m_dwResolution, 0);
                            HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(data, spsLength, m_dwResolution,
                                    spsOffset);

                            videoWidth = m_dwResolution[0];
                            videoHeight = m_dwResolution[1];

                            if (lastPts == 0) {
                                lastDecodeTime = System.currentTimeMillis();
                            }

                            if (videoWidth <= 0 || videoHeight <= 0) {
                                videoWidth = 1920;
                                videoHeight = 1080;
                            }

                            // Sizes above ten times 1920x1080 are treated as parse errors and
                            // replaced by 1920x1080.
                            if (videoWidth > (1920 * 10) || videoHeight > (1080 * 10)) {
                                videoWidth = 1920;
                                videoHeight = 1080;
                            }

                        }

                        if (videoWidth <= 0 || videoHeight <= 0)
                            break;

                        if (!isPlayback) {
                            // 丢帧或窜帧后从I帧开始解码
                            if (realMediaHeader.frameno != lastFrameNo + 1 && lastFrameNo != 0) {
                                AppLogger.d("core_",
                                        "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + lastFrameNo + "cur frameno:"
                                                + realMediaHeader.frameno + "frametype:" + realMediaHeader.frametype
                                                + "key:" + key);
                                if (frametype != 1)
                                    return;
                            }
                        }

                        yuvSize = videoWidth * videoHeight * 3 / 2;
                        if (yuvBuffer.length != yuvSize) {
                            yuvBuffer = new byte[yuvSize];
                        }
                        decodeResult = FfmpegIF.DecodingNewYUVWithStringChannel(channelKey,
                                yuvBuffer, yuvSize, data, mediaLength, retH264);

                        // H.264 success is a return of exactly 1; any other value waits for a key
                        // frame.
                        if (decodeResult != 1) {
                            needKeyFrame = true;
                            decodeFailCount++;
                            // 连续解码失败后重建解码器
                            if (decodeFailCount > 5) {
                                FfmpegIF.DecodeReleaseWithStringChannel(channelKey);
                                ConstantsCore.m_nInitH264DecoderMore[channelLocation] = FfmpegIF.DecodeInitWithStringChannel(channelKey,
                                        640, 360, 28);
                                AppLogger.e("doVideoData", "销毁解码器  m_location=" + this.channelLocation + " key=" + key);
                            }
                            return;
                        } else {
                            decodeFailCount = 0;
                        }
                        if (videoWidth != retH264[0] || videoHeight != retH264[1]) {
                            AppLogger.e("doVideoData", "yuv width and height is change: " + videoWidth + " "
                                    + videoHeight + " " + retH264[0] + " " + retH264[1] + " " + key);
                            videoWidth = retH264[0];
                            videoHeight = retH264[1];
                        }

                        decodeEndTime = System.currentTimeMillis();

                        // Playback example at speed 2: a 40 ms gap with 10 ms used sleeps 30 / 2 =
                        // 15 ms, and the next frame's time used subtracts the same 15 ms.
                        if (lastPts != 0) {
                            sleepMs = (int) (pts - lastPts);
                            AppLogger.e("core_", "m_nSleepTime:" + sleepMs);
                            if (sleepMs <= 0) {
                                sleepMs = 40;
                            }
                        }

                        // 如果时间过大，则重置
                        if ((lastPts == 0 || sleepMs > 1000) && playbackSpeed == 1) {
                            sleepMs = 40;
                            AppLogger.e("core_", "m_nSleepTime:" + sleepMs);
                        }
                        if (sleepMs > 2 * 4000 && playbackSpeed > 1) {
                            sleepMs = 40;
                        }
                        if (realMediaHeader.frameno != lastFrameNo + 1 && playbackSpeed == 1) {
                            sleepMs = 0;
                            remainTimeMs = 0;
                        }

                        lastFrameNo = realMediaHeader.frameno;
                        lastPts = pts;
                        m_nTimeUsed = (int) (decodeEndTime - lastDecodeTime - reSleepMs / playbackSpeed);
                        if (m_nTimeUsed > 1000) {
                            AppLogger.e("core_", "nTimeUsed:" + m_nTimeUsed);
                            m_nTimeUsed = 40;
                        }
                        lastDecodeTime = System.currentTimeMillis();
                        // Live output is paced only while three or fewer frames are queued; a
                        // longer backlog plays without sleeping and the carried lag is cleared.
                        if (!isPlayback) {
                            if (fifo.size() <= 3) {//直播
                                if (sleepMs > m_nTimeUsed + remainTimeMs) {
                                    reSleepMs = sleepMs - m_nTimeUsed - remainTimeMs;
                                    try {
                                        Thread.sleep(reSleepMs);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    remainTimeMs = 0;
                                } else {
                                    remainTimeMs = m_nTimeUsed + remainTimeMs - sleepMs;
                                    AppLogger.e("live_H264_", "m_nRemainTime: " + remainTimeMs + " nTimeUsed:"
                                            + m_nTimeUsed + " m_nSleepTime" + sleepMs);
                                    reSleepMs = 0;
                                }
                            } else {
                                reSleepMs = 0;
                                remainTimeMs = 0;
                            }
                        } else if (sleepMs > m_nTimeUsed + remainTimeMs) {//回放
                            reSleepMs = sleepMs - m_nTimeUsed - remainTimeMs;
                            AppLogger.d("back_H264_", "m_nSleepTime:" + sleepMs + " nTimeUsed:" + m_nTimeUsed
                                    + " m_nRemainTime:" + remainTimeMs + " sleep m_nReSleepTime: " + reSleepMs
                                    + " m_nReSleepTime / playbackSpeed:" + reSleepMs / playbackSpeed);
                            try {
                                Thread.sleep(reSleepMs / playbackSpeed);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            remainTimeMs = 0;
                        } else {
                            remainTimeMs = m_nTimeUsed + remainTimeMs - sleepMs;
                            AppLogger.d("back_H264_", "m_nRemainTime: " + remainTimeMs);
                            reSleepMs = 0;

                            if (remainTimeMs > 1000) {
                                remainTimeMs = 0;
                            }
                        }

                        updateListeners(did, channel, videoWidth, videoHeight,
                                tv_sec, rateKBps, yuvBuffer);
                    }

                }
                break;

                case 0x50://80, H265
                    // No H.265 decoder exists until a key frame creates it, so earlier frames are
                    // dropped.
                    if (ConstantsCore.m_nInitH265DecoderMore[channelLocation] == -1 && frametype != 1) {
                        // 丢帧
                        AppLogger.log(LOG_TAG, "clear not I frame data key="  + key + ",framteType=" + frametype);
                        return;
                    } else {
                        // 丢帧或窜帧后从I帧开始解码
                        if (needKeyFrame && frametype != 1) {
                            return;
                        } else {
                            needKeyFrame = false;
                        }
                        // 检查分辨率是否变化
                        if (frametype == 1) {
                            int ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(data, dataSize, spsInfo,
                                    0x50);
                            spsOffset = spsInfo[0];
                            spsLength = spsInfo[1];
                            spsNalType = spsInfo[2];
                            if (ret < 0) {
                                AppLogger.e("core_","getSpsInfoFromFrame 265_I Ret:" + ret);
                                return;
                            }

                            Arrays.fill(m_dwResolution, 0);
                            int ret2 = HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(data, spsLength,
                                    m_dwResolution, spsOffset);
                            if (ret2 < 0) {
                                AppLogger.e("core_","h265ParseSequenceParameterSet 265_I Ret:" + ret2);
                            }

                            if ((m_dwResolution[0] <= 0) || (m_dwResolution[1] <= 0)) {
                                m_dwResolution[0] = 1920;
                                m_dwResolution[1] = 1080;
                                AppLogger.d("core_","dataSize <= 0 resize 1920:1080");
                            }
                            // A key frame with a new resolution deletes and recreates the decoder
                            // in the same slot.
                            if (ConstantsCore.m_nInitH265DecoderMore[channelLocation] == -1) {
                                // 创建解码器
                                ConstantsCore.m_nInitH265DecoderMore[channelLocation] = HWH265_APIs.createWithChannel(
                                        channelLocation, m_dwResolution[0], m_dwResolution[1]);
                                videoWidth = m_dwResolution[0];
                                videoHeight = m_dwResolution[1];
                            } else if ((m_dwResolution[0] != videoWidth || m_dwResolution[1] != videoHeight)) {
                                // 删除并重建解码器
                                HWH265_APIs.delete(channelLocation);
                                ConstantsCore.m_nInitH265DecoderMore[channelLocation] = -1;

                                // 创建解码器
                                ConstantsCore.m_nInitH265DecoderMore[channelLocation] = HWH265_APIs.createWithChannel(
                                        channelLocation, m_dwResolution[0], m_dwResolution[1]);
                                videoWidth = m_dwResolution[0];
                                videoHeight = m_dwResolution[1];
                            }

                            if (lastPts == 0) {
                                lastDecodeTime = System.currentTimeMillis();
                            }
                        }

                        if (!isPlayback) {
                            // 丢帧或窜帧后从I帧开始解码
                            if (realMediaHeader.frameno != lastFrameNo + 1 && lastFrameNo != 0) {
                                AppLogger.d("core_",
                                        "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + lastFrameNo + "cur frameno:"
                                                + realMediaHeader.frameno + "frametype:" + realMediaHeader.frametype
                                                + "key:" + key);
                                if (frametype != 1)
                                    return;
                            }
                        }

                        int frameLength = realMediaHeader.media_length;
                        while (frameLength > 0 && videoWidth > 0 && videoHeight > 0) {
                            try {
                                if (videoWidth > (1920 * 10) || videoHeight > (1080 * 10)) {
                                    videoWidth = 1920;
                                    videoHeight = 1080;
                                }
                                yuvSize = videoWidth * videoHeight * 3 / 2;
                                if (yuvBuffer.length != yuvSize) {
                                    yuvBuffer = new byte[yuvSize];
                                }

                                int ret = HWH265_APIs.decodeAU(channelLocation, data, frameLength, yuvBuffer, yuvSize,
                                        retH264);
                                // Any H.265 failure waits for a key frame; the decoder is not
                                // recreated here.
                                if (ret <= 0) {
                                    AppLogger.e("core_", "decodeAU 265_ Ret:" + ret);
                                    needKeyFrame = true;
                                    return;
                                }

                                if (videoWidth != retH264[0] || videoHeight != retH264[1]) {
                                    AppLogger.e(LOG_TAG, "retH265 yuv width or height is chang: " + videoWidth + " "
                                            + videoHeight + " " + retH264[0] + " " + retH264[1] + " " + key);

                                    videoWidth = retH264[0];
                                    videoHeight = retH264[1];
                                }

                                decodeEndTime = System.currentTimeMillis();

                                if (lastPts != 0) {
                                    sleepMs = (int) (pts - lastPts);
                                    AppLogger.d("core_", "m_nSleepTime:" + sleepMs);
                                    if (sleepMs <= 0) {
                                        sleepMs = 40;
                                    }
                                }

                                // 如果时间过大，则重置
                                if ((lastPts == 0 || sleepMs > 1000) && playbackSpeed == 1) {
                                    AppLogger.d("core_", "playbackSpeed:" + playbackSpeed + " m_nSleepTime:40");
                                    sleepMs = 40;
                                }
                                if (sleepMs > 2 * 4000 && playbackSpeed > 1) {
                                    sleepMs = 40;
                                }
                                if (realMediaHeader.frameno != lastFrameNo + 1 && playbackSpeed == 1) {
                                    sleepMs = 0;
                                    remainTimeMs = 0;
                                }

                                lastFrameNo = realMediaHeader.frameno;
                                lastPts = pts;
                                m_nTimeUsed = (int) (decodeEndTime - lastDecodeTime - reSleepMs / playbackSpeed);
                                if (m_nTimeUsed > 1000) {
                                    m_nTimeUsed = 40;
                                }
                                lastDecodeTime = System.currentTimeMillis();

                                AppLogger.d("back_H265_", "m_nSleepTime:" + sleepMs + " nTimeUsed:" + m_nTimeUsed
                                        + " m_nRemainTime:" + remainTimeMs + " sleep m_nReSleepTime: " + reSleepMs
                                        + " m_nReSleepTime / playbackSpeed:" + reSleepMs / playbackSpeed);
                                if (!isPlayback) {
                                    if (fifo.size() <= 3) {//直播
                                        if (sleepMs > m_nTimeUsed + remainTimeMs) {
                                            reSleepMs = sleepMs - m_nTimeUsed - remainTimeMs;
                                            AppLogger.e("live_H265_", "sleep m_nReSleepTime: " + reSleepMs);
                                            Thread.sleep(reSleepMs);
                                            remainTimeMs = 0;
                                        } else {
                                            remainTimeMs = m_nTimeUsed + remainTimeMs - sleepMs;
                                            AppLogger.e("live_H265_",
                                                    "m_nRemainTime: " + remainTimeMs + " nTimeUsed:" + m_nTimeUsed
                                                            + " m_nSleepTime" + sleepMs);
                                            reSleepMs = 0;
                                        }
                                    } else {
                                        reSleepMs = 0;
                                        remainTimeMs = 0;
                                    }
                                } else if (sleepMs > m_nTimeUsed + remainTimeMs) {//回放
                                    reSleepMs = sleepMs - m_nTimeUsed - remainTimeMs;
                                    AppLogger.d("back_H265_",
                                            "m_nSleepTime:" + sleepMs + " nTimeUsed:" + m_nTimeUsed + " m_nRemainTime:"
                                                    + remainTimeMs + " sleep m_nReSleepTime: " + reSleepMs
                                                    + " m_nReSleepTime / playbackSpeed:" + reSleepMs / playbackSpeed);
                                    Thread.sleep(reSleepMs / playbackSpeed);
                                    remainTimeMs = 0;
                                } else {
                                    remainTimeMs = m_nTimeUsed + remainTimeMs - sleepMs;
                                    AppLogger.e("back_H265_", "m_nRemainTime: " + remainTimeMs + " nTimeUsed:"
                                            + m_nTimeUsed + " m_nSleepTime" + sleepMs);
                                    reSleepMs = 0;

                                    if (remainTimeMs > 1000) {
                                        remainTimeMs = 0;
                                    }
                                }

                                updateListeners(did, channel, videoWidth, videoHeight,
                                        tv_sec, rateKBps, yuvBuffer);

                            } catch (Exception e) {
                                AppLogger.e(LOG_TAG, e.toString());
                            }
                            frameLength = 0;
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        private long elapsedTime = 0;
        private int rateKBps = 0;
        private int decodeFailCount = 0;

        private long nowtime = 0;

        /**
         * The keyed listener is looked up for every frame, so a listener added later takes effect;
         * avListener was fixed at construction. Neither is called once running is false.
         */
        public final void updateListeners(String did, int channel, int width, int height, int tv_sec, int rateKBps, byte[] yuvBuffer) {
            if (!running) {
                AppLogger.e("core_", "线程销毁 updateAllDate不再执行");
                return;
            }
            listener = avListenerMap.get(key);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(did, channel, tv_sec, lastReserved);
                listener.updateMoreYUVFrame(did, channel, yuvBuffer, width, height, rateKBps, key);
            }
            if (avListener != null) {
                avListener.updateMoreDataAVInfoDate(did, channel, tv_sec, lastReserved);
                avListener.updateMoreYUVFrame(did, channel, yuvBuffer, width, height, rateKBps, key);
            }
        }
    }
	public boolean pending = false;
	public boolean active = false;

	@SuppressLint("NewApi")
	class ReadDataTask implements Runnable {

		public boolean running = true;

		private int  lastReadResult, readSize[] = new int[1];
		private int timeoutCount;//读取超时计数，超过400次放弃读取
		private int receivedLength, expectedLength;
		private boolean dispatchEnabled;
		private String sessionKey;
		
		public ReadDataTask(String did,boolean isDispatch) {
			sessionKey = did;
			dispatchEnabled = isDispatch;
		}

		@Override
		public void run() {

			DeviceSession session = sessions.get(sessionKey);
			if (session == null) {
				running = false;
				// remove(key, this) removes only this task, so a replacement that startPlay
				// already stored is kept.
				audioTasks.remove(sessionKey, this);
				return;
			}
			int h = session.handleSession;
			if(h == INVALID_HANDLE){
				running = false;
				audioTasks.remove(sessionKey, this);
				return;
			}
			int[] iReadLength = new int[1];
			byte[] chunk = new byte[BUFFER_SIZE];
			byte[] frameBuf = new byte[MAX_BUF_SIZE];
			SpeakHeader speakHeader = null;

			while(running) {
				int iReVal = -1;
				// 76-byte header first, then the payload
				iReadLength[0] = SpeakHeader.SIZE;
				// The header always goes to frameBuf[0..75] and the payload is appended at offset
				// 76, so the dispatcher receives header and payload as one block.
				iReVal = readPPCSData(h, (byte)3, frameBuf, 0, chunk, iReadLength, 20);
				AppLogger.debug("core_", "readP2PData ret = " + iReVal);
				if(iReVal == 0) {
					speakHeader = new SpeakHeader();
					AppLogger.debug("core_", "readP2PData mDestBuff = " + frameBuf.length);
					speakHeader.setData(frameBuf);
					String syncCode = Integer.toHexString(speakHeader.sync_code);
					AppLogger.error("core_", syncCode +" " + speakHeader.codec_id + " " + speakHeader.media_length);

					// Headers with any other sync code are dropped without reading their payload.
					if("ff0001a7".equalsIgnoreCase(syncCode)) {
						iReadLength[0] = speakHeader.media_length;
						iReVal = readPPCSData(h, (byte)3, frameBuf, SpeakHeader.SIZE, chunk, iReadLength, 150);
						AppLogger.debug("core_", "readP2PData2 ret = " + iReVal + " tmp_iReadLength[0]" + iReadLength[0]);
						// Only payloads of 1 to MAX_BUF_SIZE - 1 bytes are forwarded.
						if(iReVal == 0 && iReadLength[0] > 0 && iReadLength[0] < MAX_BUF_SIZE) {
							if(dispatchEnabled) {
								dataDispatcher.put(frameBuf, iReadLength[0] + SpeakHeader.SIZE);
							}
						}
					}
				}
			}
			audioTasks.remove(sessionKey, this);
		}
		
		/* reads chunks into chunk and collects them in frameBuf at off */
		private int readPPCSData(int h, byte channel, byte[] frameBuf, int off, byte[] chunk, int[] readLength, int timeout) {
			expectedLength = readLength[0];
			readSize[0] = readLength[0];
			receivedLength = 0;
			timeoutCount = 0;

			while(receivedLength < expectedLength ) {
				if(readSize[0] > BUFFER_SIZE) {
					readSize[0] = BUFFER_SIZE;
					AppLogger.error(LOG_TAG, "readP2PVideoData:  "+ readSize[0] +"  "+ BUFFER_SIZE + " nRet=" + lastReadResult + " in_iTimeOut_ms=" + timeout);
					if(!running) {
						AppLogger.error("test_location", "readP2PVideoData is Run isReadRun="+running);
						return lastReadResult;
					}
				}

				lastReadResult = PPCS_APIs.PPCS_Read(h, channel, chunk, readSize, timeout);
				if(lastReadResult < 0 && lastReadResult != -3) {
					readLength[0] = receivedLength;
					return lastReadResult;
				}

				if(readSize[0] == 0 && -3 == lastReadResult) {
					timeoutCount++;
					if((timeoutCount) > 400) {
						readLength[0] = receivedLength;
						return lastReadResult;
					}
					if(!running) {
						return lastReadResult;
					}
				}

				if(readSize[0] > 0) {
					if(receivedLength+off+readSize[0] > MAX_BUF_SIZE) {
						AppLogger.error(LOG_TAG, "====nRecvSize>1024000");
						return ERROR_OVERFLOW;
					}
					System.arraycopy(chunk, 0, frameBuf, receivedLength+off, readSize[0]);
					receivedLength += readSize[0];
					readSize[0] = expectedLength - receivedLength;
				} else {
					readSize[0] = expectedLength - receivedLength;
				}
			}
			readLength[0] = receivedLength;
			return 0;
		}
	}

	//-----------------------------------------////视频解码线程类------------------------------

	class VideoDecodeTask implements Runnable {

		private String key;
		private String listenerKey;
		private int avChannel ;
		public VideoFifo2 fifo;
		public boolean frameReady = false;
		public boolean running = true;

		private int m_nErrorSize = 0;
		private int m_location;
		private String m_sLocation;/*标识它对应的解码器并进行解码*/
		private IAVListener listener;
		private VideoNodeByEasyCam m_FrameNodeItem;
		private long lastTimestamp;
		private long currentTimeMs;
		private long prevTimeMs;
		private int pendingOffset;
		long sleepMs = 0;
		public boolean syncEnabled = false;
		private int lastSeq;

		/** An idle task with an unbounded queue and no listener; run() is never needed for it. */
		public VideoDecodeTask() {
			this("", "", 0, 0, -1);
		}

		public VideoDecodeTask(String k,String lk,int ch,int imaxbufsize, int location) {
			AppLogger.info(LOG_TAG, "EasyCamFIFODecode create");
			key = k;
			listenerKey = lk;
			avChannel = ch;
			fifo = new VideoFifo2(easyCamHandle,imaxbufsize);
			m_location = location;
			m_sLocation = String.valueOf(m_location);
			// The listener is looked up once here, so addAVListener must be called before
			// startStreams.
			listener = avListenerMap.get(listenerKey);
		}

		@Override
		public void run() {
			try {
				while(running) {
					if(fifo.isEmpty()) {
						Thread.sleep(20L);
						AppLogger.info(LOG_TAG," "+ " m_fifoVideo.isEmpty()= true key="+key);
						continue;
					} else {
						if(m_isPlaybackPauseByUser) {
							Thread.sleep(20L);
							continue;
						}
					}
					m_FrameNodeItem = fifo.poll();


					// When the queue has fewer than 100 frames, EasyCam recording suspension is
					// lifted once and the flag cleared.
					if(isRecordSuspended && fifo.size() < 100) {
						AppLogger.error("core", "SetRecordSuspended+handle:"+easyCamHandle+" false video");
						isRecordSuspended =false;
						EasyCamApi.getInstance().SetRecordSuspended(easyCamHandle, false);
					}

					if(m_FrameNodeItem!=null) {
						// The dispatch methods build the header with payloadType as codec_id, so
						// this reads back the payload type; type 2 is queued but not decoded.
						int payloadType = m_FrameNodeItem.m_header.codec_id;
						if(audioStream != null) {
							AppLogger.error("core_", "doVideoData seq:"+m_FrameNodeItem.seq+" fifo_size:"+fifo.size()+" payloadType:"+payloadType+
									" frameType:"+ m_FrameNodeItem.m_header.frametype +" a_size:"+ audioStream.fifo.size() +" easyCamPBEnd:"+isBusy);
						} else {
							AppLogger.error("core_", "doVideoData seq:"+m_FrameNodeItem.seq+" fifo_size:"+fifo.size()+" payloadType:"+payloadType+
									" frameType:"+  m_FrameNodeItem.m_header.frametype +" easyCamPBEnd:"+isBusy);
						}

						if (payloadType == 0 || 1 == payloadType) {
							// When the queue is empty and isBusy is set, the listener is told this
							// frame is the last one.
							if(fifo.isEmpty() && isBusy) {
								callbackVideo(m_FrameNodeItem,true);
							}else {
								callbackVideo(m_FrameNodeItem,false);
							}

							decodeFrame(m_FrameNodeItem);
						}
					}
				}
			}catch (InterruptedException e) {
				AppLogger.error(LOG_TAG, "InterruptedException "+key +" "+ e.getMessage());
			}
			release();
			AppLogger.error("FIFODecode", "销毁解码线程：" + key+"  m_location="+m_location);
		}

		public void release() {
			if(fifo != null) {
				fifo.clear();
				fifo = null;
			}
			if(listener!=null) {
				listener = null;
			}
		}
		private int[] decodedDims = new int[4];
		private byte[] yuvBuffer = new byte[0];
		private int  frameSize;
		private void decodeFrame(VideoNodeByEasyCam item) {
			byte[] pAVData = item.pAVData;
			int nAVDateLen = item.nAVDataSize;
			int frametype = item.m_header.frametype;
			int codecId = item.m_header.codec_id;
			int out_width = item.width;
			int out_height = item.height;

			// Decoding needs the width and height the SDK put in the node; frames without them are
			// skipped.
			if(nAVDateLen > 0 && out_width > 0 && out_height>0) {
				frameSize = out_width * out_height * 3/2;
				if(yuvBuffer.length != frameSize) {
					yuvBuffer = new byte[frameSize];
				}
				/* H265 decode */
				if (codecId == 1) {
					try {
						while(nAVDateLen > 0) {

							int h265Ret = HWH265_APIs.decodeAU(m_location,
									pAVData, nAVDateLen, yuvBuffer,frameSize, decodedDims);

							if (h265Ret <= 0) {
								AppLogger.error("core_", "decodeAU 265_ Ret:"+h265Ret);
								break;
							}
							nAVDateLen = 0;
							if(out_width != decodedDims[0] || out_height != decodedDims[1]) {
								AppLogger.error(LOG_TAG,"retH265 yuv width or height is chang: "+out_width+" " + out_height +
										" "+ decodedDims[0]+ " "+ decodedDims[1]+" "+key);
								out_width = decodedDims[0];
								out_height = decodedDims[1];
							}
							//---------------------------同步
							if(syncEnabled) {
								syncFrame(item.timestamp,item.seq);
							}
							//-------------------------------
							notifyYuvFrame(listenerKey, avChannel,out_width,out_height,0,0, yuvBuffer);
						}
					} catch (Exception e) {
						AppLogger.error(LOG_TAG, e.toString());
					}
				}else if (codecId == 0) {//h264
					int h264Ret = FfmpegIF.DecodingNewYUVWithStringChannel(m_sLocation,yuvBuffer, frameSize,
							pAVData, nAVDateLen, decodedDims);
					if (h264Ret != 1) {
						AppLogger.error("core_", "doVideoData decodeAU 264_ Ret:"+h264Ret);
						m_nErrorSize++;
						// The counter is only reset by a success, so from the fifth failure on,
						// each failure reinitialises the decoder.
						if (m_nErrorSize >= 5) {
							FfmpegIF.DecodeReleaseWithStringChannel(m_sLocation);
							ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_sLocation, 640, 360,
									28);
							AppLogger.error("doVideoData", "销毁解码器  m_location="+m_location+" key="+key);
						}
					} else {
						//clear error counter
						m_nErrorSize = 0;
						if( out_width != decodedDims[0] ||out_height != decodedDims[1]) {
							AppLogger.error("doVideoData", "yuv width and height is change: "+ out_width +" "+out_height +
									" "+ decodedDims[0]+ " "+ decodedDims[1]+" "+key );
							out_width = decodedDims[0];
							out_height = decodedDims[1];
						}
						//---------------------------同步
						if(syncEnabled) {
							syncFrame(item.timestamp,item.seq);
						}
						//-------------------------------
						notifyYuvFrame(listenerKey, avChannel,out_width,out_height,0,0, yuvBuffer);
					}
				}
			}
		}
		//---------------------------回播同步
		public void syncFrame(long timestamp,int seq) {
			currentTimeMs = System.currentTimeMillis();
			int needSleepTime = 0;
			int decodeTime = 0;
			if(lastTimestamp !=0) {
				needSleepTime = (int) (timestamp - lastTimestamp);
				if(needSleepTime <=0) {
					needSleepTime = 40;
				}
			}
			if(lastTimestamp ==0) {
				needSleepTime = 40;
			}
			if(needSleepTime > 1000) {
				needSleepTime = 1000;
			}

			decodeTime = (int)(currentTimeMs - prevTimeMs - sleepMs);
			if(decodeTime > 1000 || decodeTime < 0) {
				decodeTime = 40;
			}

			if(needSleepTime > decodeTime + pendingOffset) {
				sleepMs = needSleepTime - decodeTime - pendingOffset;
				AppLogger.error("core_", "frameSync_seq:"+seq+" needSleepTime:"+needSleepTime
						+ " decodeTime:"+ decodeTime+ " sleepTime:"+ sleepMs);
				try {
					Thread.sleep(sleepMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pendingOffset = 0;
			}else {
				sleepMs = 0;
				AppLogger.error("core_", "frameSync_quickseq:"+seq+" needSleepTime:"+needSleepTime
						+ " decodeTime:"+ decodeTime+ " sleepTime:"+ sleepMs);
			}

			prevTimeMs = currentTimeMs;
			lastTimestamp = timestamp;
			lastSeq = seq;

		}

		/**
		 * Passes the raw frame, its SDK metadata and the last-frame flag to the EasyCam stream
		 * listener when one is set.
		 */
		public final void callbackVideo(VideoNodeByEasyCam frameData,boolean lastFrame) {
			if(easyCamStreamListener!=null) {
				easyCamStreamListener.callback(frameData.handle,
                        frameData.pAVData,
                        frameData.nAVDataSize,
                        frameData.m_header.codec_id,
                        frameData.timestamp,
                        frameData.seq,
                        frameData.width,
                        frameData.height,
                        frameData.wifiQuality,
                        frameData.ivpType,
                        frameData.ivpRectNum,
                        frameData.ivpRects,
                        frameData.uid,
                        frameData.pbSessionNo,
                        lastFrame
                );
			}
		}
		
		/**
		 * The first argument is the did used as listenerKey, and the last is this task's "did_0"
		 * key.
		 */
		public final void notifyYuvFrame(String key, int ch, final int w, final int h,final int size1,final int size2, final byte[] b) {
			if(!running) {
				AppLogger.error("core_", "线程销毁 updateAllDate不再执行");
				return;
			}

			if(listener != null) {
				listener.updateMoreYUVFrame(key,ch,b,w,h, size2, this.key);
			} else {
				AppLogger.error(LOG_TAG, "listener = null");
			}
		}
	}

	/**
	 * Reads one device's media on channel 1: it reads a header, resynchronises if needed, reads
	 * the payload, and handles only channels that have a display slot. Video goes to that
	 * channel's FrameDecoder and the recording callbacks, audio to the audio player and recording
	 * callbacks; it also counts bytes and writes recordings. When reading is cleared it finishes
	 * any recording and removes itself from channelStates.
	 */
	@SuppressLint("NewApi")
	class ClientTask implements Runnable {
		private String did;
		private String key;
		public boolean reading = true;
		private BufferedOutputStream bos;
		private int[] nSize = new int[1];
		private int readResult;
		private int len;
		private int timeoutCount;
		private int expectedSize;
		private byte[] frameHead;
		private long lastVideoMs = 0;
		private long videoMs = 0;
		private int videoPts = 0;
		private int audioPts = 0;
		private long lastAudioMs = 0;
		private long audioMs = 0;
		/**
		 * 变速后需清空视频缓冲.
		 */
		public boolean needClear = false;
		/** 频道码率统计 */
		public Map<Integer, CodeRate> rates;

		public ClientTask(String did) {
			this.did = did;
			// Passed to each FrameDecoder as the key of its second listener.
			key = did + "_" + 10000;
			rates = new HashMap<Integer, CodeRate>();
		}

		@Override
		public void run() {
			AppLogger.e("ThreadReadStream", "test_location 创建了码流接收线程: " + did);
			int nnSize = 0;
			if (sessions.get(did) == null) {
				AppLogger.e(LOG_TAG, "test_location ThreadReadStream P2PVO is null,0006,DID=" + did);
				reading = false;
				channelStates.remove(did);
				return;
			}
			int handleSession = sessions.get(did).handleSession;
			if (handleSession == INVALID_HANDLE) {
				AppLogger.e(LOG_TAG, "test_location ThreadReadStream handleSession is -1 "+did);
				reading = false;
				channelStates.remove(did);
				return;
			}
			int[] in_pReadSize = new int[1];
			byte[] tmpRecv = new byte[P2PNewDev.BUFFER_SIZE];
			byte[] bt_Recv = new byte[P2PNewDev.MAX_BUF_SIZE];
			int ret;
			RealMediaHeader realheader = null;
			String realHeaderFlag = null;
			HashMap<Integer, String> keyChannels = new HashMap<>();
			while (reading) {
				in_pReadSize[0] = RealMediaHeader.SIZE;
				ret = readFrame(handleSession, (byte) 1, bt_Recv, 0, tmpRecv, in_pReadSize, 20);

				if (ret != 0) {
					//异常处理部分.
					continue;
				}
				realheader = new RealMediaHeader();
				realheader.setData(bt_Recv);
				realHeaderFlag = Integer.toHexString(realheader.sync_code);
				// If the sync word is at offset p, the header bytes from p onward move to the
				// front and p more bytes are read after them, so a full header again starts at 0.
				// With no sync word the header is discarded and the next read starts fresh.
				if (!("ff0001a5".equalsIgnoreCase(realHeaderFlag) || "ff0001a6".equalsIgnoreCase(realHeaderFlag))) {// 帧头不同步时, 重新查找帧起始位置
					int position = findFrameStart(bt_Recv);
					if (position == 0) {
						continue;
					}

					int position2 = RealMediaHeader.SIZE - position;
					in_pReadSize[0] = position;
					byte[] temp = new byte[bt_Recv.length];
					System.arraycopy(bt_Recv, position, temp, 0, position2 - 4 + 4);
					System.arraycopy(temp, 0, bt_Recv, 0, temp.length);

					ret = readFrame(handleSession, (byte) 1, bt_Recv, position2, tmpRecv, in_pReadSize, 20);
					if (ret != 0) {
						//异常处理部分.
						continue;
					}
					realheader.setData(bt_Recv);
				}
				in_pReadSize[0] = realheader.media_length;

				ret = readFrame(handleSession, (byte) 1, bt_Recv, RealMediaHeader.SIZE, tmpRecv, in_pReadSize, 150);
				int channel = realheader.channel;
				// Caching the "did_channel" string avoids building it again for every frame.
				String key2 = keyChannels.get(channel);
				if (key2 == null) {
					key2 = did + "_" + channel;
					keyChannels.put(channel, key2);
				}

				// Frames of channels without a slot, or whose payload read failed, are dropped: no
				// decoding, no byte count and no recording.
				if (channelLocations.get(key2) != null && ret == 0 && in_pReadSize[0] > 0 && in_pReadSize[0] < P2PNewDev.MAX_BUF_SIZE) {
					if (key2 != null) {
						FrameDecoder fifo = channelTasks.get(key2);
						AppLogger.e(LOG_TAG, "key:" + key2 + " m_isPlaybackFlag:" + isPlayback + " needClearBySpeed:" + needClear);
						// A pending speed change clears the queued frames so the new speed starts
						// right away, then applies the speed and resets the pending value.
						if (fifo != null && isPlayback && needClear) {
							fifo.fifo.clear();
							needClear = false;
							setPlayRate(playbackSpeed2);
							playbackSpeed2 = 1;
							AppLogger.e(LOG_TAG, "m_fifoVideo.removeAll() and playbackSpeed:" + playbackSpeed);
						}
					}

					if (realheader.frametype != 2 && realheader.frametype != 1) {
						if (realheader.frametype == 0x08) {
							/** 如果有预览数据,则播放 */
							if (channel == audioChannel) {
								AppLogger.e("doAuidoData", " m_realHeader.channel" + channel);
								audioBuffer.put(bt_Recv, RealMediaHeader.SIZE + in_pReadSize[0]);
							}
							nnSize = in_pReadSize[0] + RealMediaHeader.SIZE;
							dispatchAudio(bt_Recv, in_pReadSize);
						}
					} else {
						// Video frames arriving after a channel was stopped create a new
						// FrameDecoder as long as the channel still has a slot.
						FrameDecoder fifo = channelTasks.get(key2);
						if (fifo == null) {
							try {
								if (isPlayback) {
									fifo = new FrameDecoder(key2, did, channel, 300, channelLocations.get(key2), key);
								} else {
									fifo = new FrameDecoder(key2, did, channel, 60, channelLocations.get(key2), key);
								}
								channelTasks.put(key2, fifo);
								DevicesManage.getInstance().cachedThreadPool.execute(fifo);
							} catch (Exception e) {
								AppLogger.e("core_", "FIFODecode Integer.intvalue error");
							}

						}
						if (fifo != null)
							fifo.fifo.add(new VideoNode(realheader, bt_Recv, in_pReadSize[0]));
						nnSize = in_pReadSize[0] + RealMediaHeader.SIZE;
						dispatchVideo(realheader, bt_Recv, in_pReadSize);
					}
					// 统计码流
					CodeRate rate = rates.get(channel);
					// The first frame of a channel sets the start time and size; later frames add
					// to the sum.
					if (rate == null) {
						rate = new CodeRate();
						rate.setSumSize(nnSize);
						rate.setLastLong(System.currentTimeMillis());
						rates.put(channel, rate);
					} else {
						rate.setSumSize(rate.getSumSize() + nnSize);
					}
					if (recording && did.equals(currentDid)) {
						// The file opens on the first key frame of any channel of this device, but
						// only currentChannel's frames are written to it.
						if (recordFileOpen == false && realheader.frametype == 1) {
							if (currentPath != null) {
								recordFileOpen = true;
								startRecord();
							}
						}
						if (recordFileOpen && channel == currentChannel) {
							frameHead = null;
							if (realheader.frametype == 1 || realheader.frametype == 2) {
								if (realheader.codec_id == 78) {
									if (isPlayback) {
										videoMs = realheader.tv_msec + realheader.tv_sec * 1000L;
									} else {
										// With isPlayback off, tv_msec is divided by 1000 before
										// it is added, so tv_sec 5 and tv_msec 250000 give 5250.
										// With it on, tv_msec is added as is.
										videoMs = (realheader.tv_msec / 1000L) + realheader.tv_sec * 1000L;
									}
									// The first frame gets pts 0 and later frames add 90 per
									// millisecond: frames at 5000 and 5040 ms give 0 and 3600.
									if (lastVideoMs == 0) {
										videoPts = 0;
									} else {
										videoPts = videoPts + (int) (videoMs - lastVideoMs) * 90;
									}
									AppLogger.e("record_", "showVideoTime:" + videoPts);
									if (isPlayback) {
										// The third argument is 0 for H.264 and 4 for H.265, and 1
										// or 2 for audio depending on codec 138; in playback
										// tv_msec is multiplied by 1000 before it is passed.
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 0, videoPts, realheader.tv_sec, realheader.tv_msec * 1000,
												realheader.resevered[0], realheader.media_length);
									} else {
										AppLogger.info("core_", "recording frameno:" + realheader.frameno + " frameType:" + realheader.frametype + " showVideoTime:" + videoPts + " tv_sec:" + realheader.tv_sec
												+ " tv_msec:" + realheader.tv_msec);
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 0, videoPts, realheader.tv_sec, realheader.tv_msec, realheader.resevered[0],
												realheader.media_length);
									}
									lastVideoMs = videoMs;
								} else if (realheader.codec_id == 80) {
									if (isPlayback) {
										videoMs = realheader.tv_msec + realheader.tv_sec * 1000L;
									} else {
										videoMs = (realheader.tv_msec / 1000L) + realheader.tv_sec * 1000L;
									}
									if (lastVideoMs == 0) {
										videoPts = 0;
									} else {
										videoPts = videoPts + (int) (videoMs - lastVideoMs) * 90;
									}
									if (isPlayback) {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 4, videoPts, realheader.tv_sec, realheader.tv_msec * 1000,
												realheader.resevered[0], realheader.media_length);
									} else {
										AppLogger.info("core_", "recording frameno:" + realheader.frameno + " frameType:" + realheader.frametype + " showVideoTime:" + videoPts + " tv_sec:" + realheader.tv_sec
												+ " tv_msec:" + realheader.tv_msec);
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 4, videoPts, realheader.tv_sec, realheader.tv_msec, realheader.resevered[0],
												realheader.media_length);
									}
									lastVideoMs = videoMs;
								}
							} else if (realheader.frametype == 0x08 && recordAudio) {
								if (isPlayback) {
									audioMs = realheader.tv_msec + realheader.tv_sec * 1000L;
								} else {
									audioMs = (realheader.tv_msec / 1000L) + realheader.tv_sec * 1000L;
								}
								if (lastAudioMs == 0) {
									audioPts = 0;
								} else {
									audioPts = audioPts + (int) (audioMs - lastAudioMs) * 90;
								}
								if (isPlayback) {
									if (138 == realheader.codec_id) {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 1, audioPts, realheader.tv_sec, realheader.tv_msec * 1000,
												realheader.resevered[0], realheader.media_length);
									} else {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 2, audioPts, realheader.tv_sec, realheader.tv_msec * 1000,
												realheader.resevered[0], realheader.media_length);
									}
								} else {
									AppLogger.e("core_", "recording frameno:" + realheader.frameno + " frameType:" + realheader.frametype + " showAudioTime:" + audioPts + " tv_sec:" + realheader.tv_sec
											+ " tv_msec:" + realheader.tv_msec);
									if (138 == realheader.codec_id) {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 1, audioPts, realheader.tv_sec, realheader.tv_msec, realheader.resevered[0],
												realheader.media_length);
									} else {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 2, audioPts, realheader.tv_sec, realheader.tv_msec, realheader.resevered[0],
												realheader.media_length);
									}
								}
								lastAudioMs = audioMs;
							}
							// Frames that produce no header, such as audio while recordAudio is
							// false, are not written.
							if (frameHead != null) {
								writeRecord(frameHead, 0, 28);
								writeRecord(bt_Recv, RealMediaHeader.SIZE, in_pReadSize[0]);
							} else {
								AppLogger.e("test_frameHead", " 没有存储这一帧 " + realheader.frametype + "  " + realheader.codec_id + " ");
							}
						}
						// stopRecordRequested asks this thread to stop. The file is closed between
						// frames, after the current frame has been written.
						if (stopRecordRequested) {
							stopRecord();
							recording = false;
							recordAudio = true;
							recordFileOpen = false;
							stopRecordRequested = false;
							currentPath = null;
							lastVideoMs = 0;
						}
					}
					nnSize = 0;
				}
			}
			// A recording still open when the thread ends is closed and converted, and currentDid
			// is cleared as well.
			if (recording && did.equals(currentDid)) {
				stopRecord();
				recording = false;
				recordAudio = true;
				recordFileOpen = false;
				stopRecordRequested = false;
				currentPath = null;
				currentDid = null;
			}
			channelStates.remove(did);
			AppLogger.e("ThreadReadStream", "test_location 码流接收线程销毁了: " + did);
		}

		/**
		 * 开始录制, 写入文件头
		 */
		private void startRecord() {
			try {
				AppLogger.debug("core_", "recorePrepare");
				bos = new BufferedOutputStream(new FileOutputStream(currentPath, true));
				bos.write(ConstantsCore.LOCAL_FILE_HEAD);
				bos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				bos = null;
				recordFileOpen = false;
			}
		}

		/**
		 * 写文件
		 *
		 * @param data
		 * @param off
		 * @param len
		 */
		private void writeRecord(byte[] data, int off, int len) {
			if (currentPath != null) {
				AppLogger.debug("core_", "saveRecord");
				try {
					bos.write(data, off, len);
					bos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * A file that was opened is converted with 8000 Hz audio; if none was opened, the convert
		 * listener gets a failure.
		 */
		private void stopRecord() {
			if (bos != null) {
				AppLogger.debug("core_", "saveRecordOver");
				try {
					bos.close();
					// 转换MP4
					convertToMp4(currentPath, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				AppLogger.debug("core", "mp4OverListener onFail");
				if (mp4ConvertListener != null) {
					mp4ConvertListener.onFail();
				}
			}
		}

		/**
		 * Reads exactly size[0] bytes into frameBuf at offset, in chunks of at most BUFFER_SIZE.
		 * It returns 0 and sets size[0] to the bytes read. Any negative result other than -3
		 * returns at once with the partial count. ERROR_OVERFLOW means the data would pass MAX_BUF_SIZE.
		 * The counters live in fields, so only this task's thread may call it.
		 */
		private int readFrame(int handle, byte ch, byte[] frameBuf, int offset, byte[] recvBuf, int[] size, int readTimeout) {
			int[] readSize = this.nSize;
			expectedSize = size[0];
			readSize[0] = size[0];
			this.len = 0;
			this.timeoutCount = 0;
			while (this.len < expectedSize) {
				if (readSize[0] > P2PNewDev.BUFFER_SIZE) {
					readSize[0] = P2PNewDev.BUFFER_SIZE;
					AppLogger.e(LOG_TAG, "readP2PVideoData:  " + readSize[0] + "  " + P2PNewDev.BUFFER_SIZE + " nRet=" + this.readResult + " in_iTimeOut_ms=" + readTimeout);
					if (!this.reading) {
						AppLogger.e("test_location", "readP2PVideoData is Run " + "isReadRun=" + this.reading);
						return this.readResult;
					}
				}
				this.readResult = PPCS_APIs.PPCS_Read(handle, ch, recvBuf, readSize, readTimeout);
				// Error processing, such as handle release etc.
				if (this.readResult < 0 && this.readResult != -3) {
					size[0] = this.len;
					return this.readResult;
				}
				// -3 is the read timeout; only counted when nothing was read
				if (readSize[0] == 0) {
					if (-3 == this.readResult) {
						timeoutCount++;
						if (timeoutCount > 400) {//耗时太久,超时
							size[0] = this.len;
							return this.readResult;
						} else {
							if (!this.reading) {
								return this.readResult;
							}
						}
					}
				}
				if (readSize[0] > 0) {
					if (this.len + offset + readSize[0] > P2PNewDev.MAX_BUF_SIZE) {
						AppLogger.e(LOG_TAG, "====nRecvSize>1024000");
						return ERROR_OVERFLOW;
					}
					System.arraycopy(recvBuf, 0, frameBuf, this.len + offset, readSize[0]);
					this.len += readSize[0];
					readSize[0] = expectedSize - this.len;
				} else {
					readSize[0] = expectedSize - this.len;
				}
			}
			size[0] = this.len;
			return 0;
		}
	}

	/**
	 * Reads command replies on channel 0 every 40 ms: a 16-byte header whose int at offset 12
	 * gives the payload length, then the payload at offset 16. The whole buffer then goes to
	 * DevicesManage.receiveCommand by reflection. The loop ends when the session's isLoadThread
	 * flag is cleared.
	 */
	class ReceiveThread implements Runnable {
		private static final int BUF_SIZE = 256000;
		private String did;
		private DeviceSession session;
		private int lastReadResult = 0;
		private Object[] callbackArgs = new Object[2];
		private int expectedLength = 0;
		private int[] readSize = new int[1];
		private int receivedLength = 0;
		private int timeoutCount = 0;

		public ReceiveThread(String did) {
			this.did = did;
		}

		@Override
		public void run() {
			session = sessions.get(did);
			if (null == session) {
				return;
			}
			int handleSession = session.handleSession;
			if (handleSession == INVALID_HANDLE) {
				return;
			}
			int[] pDataSize = new int[1];
			// The same ppBuf array is passed for every reply and is overwritten by the next one.
			// Bytes after the current payload are left over from earlier replies.
			byte[] ppBuf = new byte[BUF_SIZE];
			byte[] tmpBuf = new byte[BUF_SIZE];
			while (session.isLoadThread) {
				try {
					Thread.sleep(40L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 先读16字节的头, 再按头中的长度读取其余数据
				pDataSize[0] = 16;
				int readResult = readChunk(handleSession, (byte) 0, ppBuf, 0, tmpBuf, pDataSize, 20);
				if (readResult == 0) {
					pDataSize[0] = PublicFunction.byteToInt(ppBuf, 12);
					// The length must fit in the buffer after the 16-byte header, so it must be
					// between 0 and 255984.
					if (pDataSize[0] < 0 || pDataSize[0] > ppBuf.length - 16) {
						AppLogger.e(LOG_TAG, "ThreadReceive invalid data length: " + pDataSize[0]);
						continue;
					}
					readResult = readChunk(handleSession, (byte) 0, ppBuf, 16, tmpBuf, pDataSize, 20);
					if (readResult == 0) {
						invokeCallback(session.did, ppBuf);
					}
				}
			}
		}

		/**
		 * callbackMethod must have been resolved by init before any reply arrives; invocation
		 * errors are logged and the loop continues.
		 */
		protected void invokeCallback(String s, byte[] ppBuf) {
			callbackArgs[0] = s;
			callbackArgs[1] = ppBuf;
			try {
				callbackMethod.invoke(callbackClass, callbackArgs);
			} catch (IllegalAccessException e) {
				AppLogger.e(LOG_TAG, "---ThreadReceive is IllegalAccessException.");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				AppLogger.e(LOG_TAG, "---ThreadReceive is InvocationTargetException.");
				e.printStackTrace();
			}
		}

		/**
		 * 从会话通道读取指定长度的数据到 dest 的 destOffset 处.
		 *
		 * @return 0 成功, 否则为错误码
		 */
		int readChunk(int handleSession, byte channel, byte[] dest, int destOffset, byte[] tmpBuf, int[] in_out_pDataSize, int in_iTimeOut_ms) {
			expectedLength = in_out_pDataSize[0];
			readSize[0] = in_out_pDataSize[0];
			receivedLength = 0;
			timeoutCount = 0;

			while (receivedLength < expectedLength) {
				if (readSize[0] > P2PNewDev.BUFFER_SIZE) {
					readSize[0] = P2PNewDev.BUFFER_SIZE;
				}

				lastReadResult = PPCS_APIs.PPCS_Read(handleSession, channel, tmpBuf, readSize, in_iTimeOut_ms);
				//Error processing, such as handle release etc.
				if (lastReadResult < 0 && (lastReadResult != -3)) {
					in_out_pDataSize[0] = receivedLength;
					return lastReadResult;
				}

				// -3 is the read timeout; only counted when nothing was read
				if (readSize[0] == 0 && -3 == lastReadResult) {
					timeoutCount++;
					if (timeoutCount > 400) {
						in_out_pDataSize[0] = receivedLength;
						return lastReadResult;
					} else {
						if (!session.isLoadThread) {
							AppLogger.e("ThreadReceiveAction", "readP2PVideoData is Run " + "isReadRun=" + session.isLoadThread + " in_iTimeOut_ms=" + in_iTimeOut_ms + "");
							return lastReadResult;
						}
					}
				}
				if (readSize[0] > 0) {
					if (receivedLength + destOffset + readSize[0] > MAX_BUF_SIZE || receivedLength + destOffset + readSize[0] > dest.length) {
						AppLogger.e(LOG_TAG, "====nRecvSize>1024000");
						return ERROR_OVERFLOW;
					}
					System.arraycopy(tmpBuf, 0, dest, receivedLength + destOffset, readSize[0]);
					receivedLength += readSize[0];
					readSize[0] = expectedLength - receivedLength;
				} else {
					readSize[0] = expectedLength - receivedLength;
				}
			} // end of while
			in_out_pDataSize[0] = receivedLength;
			return 0;
		}
	}
}
