package com.welteren.gcd10000.core.device;

import android.media.AudioTrack;
import android.text.TextUtils;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnRecordingListener;
import com.welteren.gcd10000.core.media.AudioStreamHolder;
import com.welteren.gcd10000.core.utils.AppLogger;
import com.welteren.gcd10000.core.utils.ByteUtils;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.BufferedOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {
    private static final String LOG_TAG = "P2PNewDev";

    public static final String CONN_SERVER_TYPE = "CONN_SERVER";
    public static final String CONN_LOGIN_TYPE = "CONN_LOGIN";
    public static final byte PACKET_TYPE = 0x02;

    private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<String, DeviceSession>();
    private LinkedHashMap<String, IAVListener> avListenerMap = new LinkedHashMap<String, IAVListener>();
    
    private static P2PNewDev instance = null;

    /**
     * Creates the shared instance on the first call.
     */
    public static P2PNewDev getInstance() {
        if (instance == null) {
            instance = new P2PNewDev();
        }
        return instance;
    }

    public class DeviceSession implements Serializable {
        private static final long serialVersionUID = -4742548729710406686L;
        public String did;
        public int handleSession = -1;
        public st_PPCS_Session ppcsSession;
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
        public boolean isLoadThread = false;
        public ReceiveThread receiveThread = null;

        /**
         * Resets the connection state but keeps avListeners and the receiveThread reference; clear
         * below also empties the listeners.
         */
        public void clearData() {
            handleSession = -1;
            ppcsSession = null;
            isLoadThread = false;
        }

        public void clear() {
            handleSession = -1;
            ppcsSession = null;
            isLoadThread = false;
            avListeners.clear();
        }

        @Override
        public String toString() {
            return "P2PVO [did=" + did + ", handleSession=" + handleSession + ", ppcsSession=" + ppcsSession
                    + ", avListeners=" + avListeners + "]";
        }

        /**
         * Sessions are equal when their did strings match; a null did or a null argument never
         * compares equal.
         */
        @Override
        public boolean equals(Object o) {
            if (did != null && o != null) {
                return did.equals(((DeviceSession) o).did);
            }
            return false;
        }

    }

    public static final int BUFFER_SIZE = (int) ConstantsCore.lMaxMemory;
    public static final int MAX_BUF_SIZE = (int) ConstantsCore.lMaxVideoBuff;
    public static final int INVALID_HANDLE = -1;
    public boolean enabled = true;

    private byte[] sendBuffer = new byte[1];
    private Class callbackClass;
    private Method callbackMethod;

    private static final byte[] PACKET_HEADER = ByteUtils.intToBytes(-16776797);

    private LinkedHashMap<String, Integer> sessionIndexes;

    private NvrAudioPlayer talkThread;
    private int audioChannel = -1;

    public static final int ERROR_OVERFLOW = -5000;
    private boolean isRunning = false;
    private FileDownloadThread commandTask;
    private int bufferHead;
    private AudioStreamHolder audioStream;
    private byte[] p6Header;

    private boolean isRunning2 = false;

    private boolean isAudioMuted = false;

    private int audioTimestamp;

    private OnRecordingListener recordingListener;
    private int videoTimestamp;

    private boolean isRecording = false;

    private int recordedFrames;

    private Set<Integer> pendingIds;

    public int currentChannel;

    public ConcurrentHashMap<String, FrameDecoder> channelTasks = new ConcurrentHashMap<String, FrameDecoder>(16);
    public ConcurrentHashMap<String, VideoDecodeTask> audioQueues = new ConcurrentHashMap<String, VideoDecodeTask>(16);
    public ConcurrentHashMap<String, ClientTask> channelStates = new ConcurrentHashMap<String, ClientTask>(4);
    public ConcurrentHashMap<String, ReadDataTask> audioTasks = new ConcurrentHashMap<String, ReadDataTask>(4);

    private LocalAudioPlayer localAudioPlayer = null;
    private PlaybackThread playbackThread = null;
    private boolean audioInitNeeded = false;
    private int audioInitDone = 0;
    private int skippedFrames = 0;
    private OnMp4ConvertOver mp4ConvertListener;

    private VideoDecodeTask primaryDecodeTask = new VideoDecodeTask();
    private VideoDecodeTask secondaryDecodeTask = new VideoDecodeTask();
    private VideoDecodeTask tertiaryDecodeTask = new VideoDecodeTask();
    private FrameQueue frameQueue = new FrameQueue(10);
    private AudioTrack liveAudioTrack = null;
    private AudioTrack playbackAudioTrack = null;
    private boolean audioTrackPlaying = false;

    public boolean isPlaybackPaused = false;
    public boolean m_isPlaybackPauseByUser = false;
    public boolean recording = false;
    public boolean isFirstFrame = true;
    public boolean isTalking = false;
    public boolean isListening = false;
    public boolean isMp4Converting = false;

    public int playbackSpeed2 = 1;
    private boolean stopRequested = false;
    private boolean pauseRequested = false;
    public boolean isBusy = false;
    public String currentFile = "";
    public int mp4Index = -1;
    public int playbackSlot = -1;
    public boolean isLocalPlayback = false;
    public boolean isRecordSuspended = false;
    private int playbackSpeed = 1;

    public String currentDid;
    public String currentPath;

    private boolean isRunning3 = false;
    BufferedOutputStream outputStream;
    private BufferedOutputStream primaryFileStream;
    private BufferedOutputStream secondaryFileStream;

    public ConcurrentHashMap<String, Integer> channelLocations = new ConcurrentHashMap<String, Integer>(16);
    public ConcurrentHashMap<String, Integer> locationState = new ConcurrentHashMap<String, Integer>(4);

    public IEasyCamMp4Stream easyCamStream;

    private IEasyCamStreamListener easyCamStreamListener;
    private boolean audioSending = false;
    private boolean isConnecting = false;
    LocalPlaybackReader localPlaybackReader = null;

    private Set<Integer> calledChannels = new HashSet<>();

    private ConcurrentHashMap<Integer, String> channelNames = new ConcurrentHashMap<>();

    private ConcurrentHashMap<String, IAVListener> pendingAvListeners = new ConcurrentHashMap<>();
    private boolean talkStarted = false;
    private boolean decodeEnabled = false;
    private boolean waitingKeyFrame = false;
    private int keyFrameIndex = -1;
    private boolean downloadEnabled = false;
    private StreamContext streamContext = new StreamContext();
    public ConcurrentHashMap<String, IFileDownloadListener> fileDownloadListeners = new ConcurrentHashMap<>();

    public void setRecording(boolean isRecording2) {
        isRecording = isRecording2;

    }

    public void setEnabled(boolean enabled2) {
        enabled = enabled2;
    }


    /**
     * Starts the LocalAudioPlayer only while no player reference is held, and resolves
     * DevicesOperate.receiveCommand(String, byte[]) by reflection. If the class or method is
     * missing, the error is printed and callbackMethod stays null.
     */
    public void init() {

        locationState.put("location", 0);
        if (this.localAudioPlayer == null) {
            this.isRunning = true;
            this.localAudioPlayer = new LocalAudioPlayer();
            DevicesManage.getInstance().cachedThreadPool.execute(this.localAudioPlayer);
        }
        try {
            callbackClass = Class.forName("com.welteren.gcd10000.core.global.DevicesOperate");
            callbackMethod = callbackClass.getMethod("receiveCommand", String.class, byte[].class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears isRunning and drops the player reference, so a later init starts a new
     * LocalAudioPlayer.
     */
    public void shutdown() {

        if (this.localAudioPlayer != null) {
            this.isRunning = false;
            this.localAudioPlayer = null;
        }
    }

    /**
     * LAN probe with mode 0x3F. A cached non-negative handle for the did is returned without
     * dialling again. Only successful handles are cached, so a failed probe is retried on the next
     * call. Without a cached handle, a null did or one of five characters or fewer returns -2.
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
        if (statusSession < 0 && !TextUtils.isEmpty(did) && did.length() > 5) {
            if (!(did.substring(0, 6).contains("NGL")) && !(did.substring(0, 6).contains("NGLS"))) {
                if (!"KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
                    if (!"SZWAAA".equalsIgnoreCase(did.substring(0, 6))) {

                        // Here IOTB is matched anywhere in the first six characters, unlike
                        // connectByType, which requires it as a prefix.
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
     * Uses the same prefix routing as connectByType but has no YLIOTA branch and no plain
     * PPCS_Connect fallback. A did matching no prefix, or one of five characters or fewer, returns
     * the default status without any connect call. An unknown type gives mode 0 and a default of
     * 0.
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
        if (!((TextUtils.isEmpty(did)) || (did.length() <= 5))) {
            if (!(did.substring(0, 6).contains("NGL")) && !(did.substring(0, 6).contains("NGLS"))) {
                if (!"KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
                    if (!"SZWAAA".equalsIgnoreCase(did.substring(0, 6))) {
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

    public int connectDevice(String did) {
        // Connects with the default mode 0x7a.
        return connectDevice(did, (byte) 0x7a);
    }

    /**
     * Returns 0 both after a new connection and when the did already holds a handle, in which case
     * nothing is dialled again. On failure it returns the negative PPCS code and leaves the
     * DeviceSession in the map with handle -1, so a later call retries.
     */
    public int connectDevice(String did, byte connType) {
        DeviceSession devSession = sessions.get(did);
        if (devSession == null) {
            devSession = new DeviceSession();
            devSession.did = did;
            sessions.put(did, devSession);
        }
        int session = devSession.handleSession;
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

                    // A receive thread is started once per connected handle. clearData resets
                    // isLoadThread, so reconnecting after closeDevice starts a new ReceiveThread.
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
     * Chooses the connect call from the did prefix, tested in this order: "NGL" anywhere in the
     * first six characters, then "KYPTP" as the first five and "SZWAAA" as the first six (both
     * ignoring case), then the case-sensitive prefixes IOTB, IOTD, IOTE, GZIOTA and YLIOTA, and
     * finally a plain PPCS_Connect. Because of this order, "ANGLxx" takes the NGL branch. A null
     * did, or one of five characters or fewer, returns -1 without calling PPCS.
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
     * Closes the handle but keeps the DeviceSession and its listeners in sessions, so
     * connectDevice can reuse them. Commands 2 and 4 go out with no payload before PPCS_Close; a
     * did with handle -1 gets nothing sent.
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
            sendPacket(session, 2, null, 0);
            sendPacket(session, 4, null, 0);
            PPCS_APIs.PPCS_Close(session);
            devSession.clearData();
        }
    }

    /**
     * Unlike closeDevice, this drops the listeners and removes the did from sessions, but only
     * when it held a live handle. The LAN handle cached by checkStatusByLan is closed here too,
     * yet only for dids that also have an entry in sessions.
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
                if (session >= 0) {
                    sendPacket(session, 2, null, 0);
                    sendPacket(session, 4, null, 0);
                    PPCS_APIs.PPCS_Close(session);
                    devSession.clear();
                    sessions.remove(devSession.did);
                }

                // A lookup failure here is ignored, so the remaining dids are still processed.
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
     * Builds one command frame and writes it on PPCS channel 2. A negative length or command
     * returns ERROR_OVERFLOW without writing anything. For dataLen 10 the frame is 18 bytes, and
     * its first four bytes come from intToBytes(14) before byte 3 is replaced.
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

        // Only the low 16 bits of cmd are sent, so 0x10002 goes out as command 2.
        packet[4] = (byte) cmd;
        packet[5] = (byte) (cmd >>> 8);

        // The payload length field is filled only when data is given. With data null and dataLen
        // above zero, the frame still grows by dataLen zero bytes while bytes 6-7 stay 0. For
        // dataLen 300, bytes 6-7 are 0x2C, 0x01; lengths above 65535 lose their high bits here.
        if (data != null) {
            packet[6] = (byte) dataLen;
            packet[7] = (byte) (dataLen >>> 8);
            // data must hold at least dataLen bytes, or arraycopy throws.
            System.arraycopy(data, 0, packet, 8, dataLen);
        }
        int writeCode = PPCS_APIs.PPCS_Write(session, (byte) 2, packet, packetLen);
        return writeCode;
    }
}
