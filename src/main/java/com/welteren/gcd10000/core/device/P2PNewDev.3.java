package com.welteren.gcd10000.core.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import com.welteren.core.Mp4V2Converter;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.IPCallback;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnRecordingListener;
import com.welteren.gcd10000.core.entity.CodeRate;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.log.AppLogger;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.protocol.Protocol_APIs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接设备对象
 *
 */
public class P2PNewDev {

    private static final String LOG_TAG;
    public static final String CONN_SERVER_TYPE = "CONN_SERVER";
    /**
     * 音频数据缓冲
     */
    private AudioBuffer audioBuffer2 = new AudioBuffer();

    //正在转换Mp4的waveId的集合
    private Set<Integer> convertingIds;

    public IEasyCamMp4Stream easyCamStream;//原生Mp4转换回放

    public String currentDid;
    public int currentChannel;
    public String currentPath;
    private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<String, DeviceSession>();
    private LinkedHashMap<String, IAVListener> avListenerMap = new LinkedHashMap<String, IAVListener>();
    private OnMp4ConvertOver mp4ConvertListener;
    private OnRecordingListener recordingListener;
    public ConcurrentHashMap<String, FrameDecoder> channelTasks = new ConcurrentHashMap<String, FrameDecoder>(16);
    public ConcurrentHashMap<String, VideoDecodeTask> audioQueues = new ConcurrentHashMap<String, VideoDecodeTask>(16);
    public ConcurrentHashMap<String, ClientTask> channelStates = new ConcurrentHashMap<String, ClientTask>(4);
    public ConcurrentHashMap<String, ReadDataTask> audioTasks = new ConcurrentHashMap<String, ReadDataTask>(4);
    //音频输出/输入是否已打开
    private boolean audioOutOpened = false;
    private boolean audioInOpened = false;

    private VideoFifo videoFrameQueue = new VideoFifo(10);
    private AudioTrack audioOutTrack = null;
    private AudioTrack audioInTrack = null;
    private boolean audioEnabled = false;
    public boolean recording = false;
    public boolean isRunning3 = true;
    public boolean isConnecting = false;
    public boolean isRecording2 = false;
    public boolean isConnecting2 = false;
    public static final int INVALID_HANDLE = -1;//session的初始标志
    private boolean audioInitNeeded = false;
    private boolean audioInitDone = false;
    private int recordedFrames = 0;
    private int skippedFrames = 0;
    public static final int BUFFER_SIZE;
    public static final int MAX_BUF_SIZE;
    public int playbackSpeed2 = 1;
    LocalPlaybackReader localPlaybackReader = null;

    private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
    private boolean isStopRequested = false;
    private boolean isPaused = false;
    private boolean isAudioEnabled = false;
    private int seekPosition = -1;
    private boolean isPaused2 = false;

    BufferedOutputStream outputStream;

    private AudioNodeQueue audioNodeQueue = new AudioNodeQueue();

    public ConcurrentHashMap<String, IFileDownloadListener> fileDownloadListeners = new ConcurrentHashMap<String, IFileDownloadListener>();


    public class DeviceSession implements Serializable {

        private static final long serialVersionUID = -4742548729710406686L;
        public String did;
        public int handleSession = INVALID_HANDLE;
        public st_PPCS_Session ppcsSession;
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
        public boolean isLoadThread = false;
        public ReceiveThread receiveThread = null;//接收数据的任务

        /**
         * Unlike clear, this keeps the registered avListeners; both leave did and receiveThread as
         * they are.
         */
        public void clearData() {
            this.handleSession = INVALID_HANDLE;
            this.ppcsSession = null;
            this.isLoadThread = false;

        }

        public void clear() {
            this.handleSession = INVALID_HANDLE;
            this.ppcsSession = null;
            this.isLoadThread = false;
            this.avListeners.clear();
        }

        @Override
        public String toString() {
            return "P2PVO [did=" + did + ", handleSession=" + handleSession
                    + ", ppcsSession=" + ppcsSession + ", avListeners="
                    + avListeners + "]";
        }

        @Override
        public boolean equals(Object o) {

            // Equality uses did alone; a session whose did is null never equals anything.
            boolean flag = false;
            if (did != null) {
                if (o != null) {
                    if (did.equals(((DeviceSession) o).did)) {
                        flag = true;
                    }
                }
            }
            return flag;
        }

    }

    /**
     * Returns false when already open, when getMinBufferSize reports an error, or when the
     * constructor throws. bitAudio 1 selects 16-bit PCM, anything else 8-bit. The track uses the
     * minimum buffer size and starts playing right away.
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

    public synchronized void closeAudioOut() {
        if (audioOutOpened) {
            if (audioOutTrack != null) {
                // Stop comes before release, and the field is nulled so a later open builds a new
                // track.
                audioOutTrack.stop();
                audioOutTrack.release();
                audioOutTrack = null;
            }
            audioOutOpened = false;
        }
    }

    /**
     * This mirrors openAudioOut with its own track and its own open flag.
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
     * Scans byte offsets 1 to 28 for a 4-byte value whose hex form matches either marker, ignoring
     * case, and returns the first offset that matches. A return of 0 means no marker was found.
     * Both markers begin with "ff", so toHexString always gives eight digits and leading zeros
     * never matter.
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
        // Returns 0 when the device has no ClientTask or no rate for waveId, so 0 does not tell
        // these cases apart.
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
            // The speed is stored only while this device's task is reading, and needClear is
            // flagged on that task. playbackSpeed2 is a single field shared by every device.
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
        // Only the last extension is replaced, so "a/b.c.h264" becomes "a/b.c.mp4". filePath must
        // contain a dot, or substring throws.
        String mp4FilePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".mp4";
        //创建视频的转换的参数
        int result[] = null;
        File file = new File(filePath);
        long length = file.length();
        // A length of 0 or exactly 19, the preamble size skipped by getFileDurationSeconds, means
        // no frame records, so conversion is reported as failed.
        if (length != 0 && length != 19) {
            if (useHighSampleRate) {
                result = Mp4V2Converter.createFile(0, filePath, mp4FilePath, 1, 16000, 0L);
            } else {
                result = Mp4V2Converter.createFile(0, filePath, mp4FilePath, 1, 8000, 0L);
            }
            AppLogger.info("core_", "mp4 array:" + result[0] + "/" + result[1]);
            int waveId = result[1];

            // result[0] is the status, where 0 means success, and result[1] is the waveId. A
            // successful waveId is kept in convertingIds, which is created on first use; a set
            // ignores repeats.
            if (null != result && result[0] == 0) {
                if (this.convertingIds == null) {
                    convertingIds = new HashSet<>();
                }
                convertingIds.add(waveId);
                Mp4V2Converter.getInstance().setSrcPath(filePath);
                Mp4V2Converter.getInstance().setDesPath(mp4FilePath);
            } else {
                AppLogger.error("core_", "mp4 createFile error:" + result[0]);
                // On failure the returned waveId is still destroyed and removed, and both the
                // convert listener and easyCamStream are told.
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
        // Returns -5000 when no session is registered for did; otherwise the value comes straight
        // from PPCS_Check. This is synchronized on this object.
        DeviceSession deviceSession = sessions.get(did);
        if (null == deviceSession) {
            return -5000;
        }
        int handle = deviceSession.handleSession;
        int status = PPCS_APIs.PPCS_Check(handle, deviceSession.ppcsSession);
        AppLogger.info("checkStatus_", "did:" + did + " session:" + handle + " ret:" + status);
        return status;

    }

    public synchronized int checkStatusWithCallback(String did, IPCallback callback) {
        DeviceSession deviceSession = sessions.get(did);
        if (null == deviceSession) {
            return -5000;
        }
        int handle = deviceSession.handleSession;
        st_PPCS_Session devP2PInfo = deviceSession.ppcsSession;
        int status = PPCS_APIs.PPCS_Check(handle, devP2PInfo);
        // The callback gets the session info after the check, even when the check fails.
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
        // The key is did + "_" + channelId, for example "X_0". If the key exists and this listener
        // is already stored under any channel of this device, the call does nothing; otherwise the
        // listener replaces the one at the key.
        String channelId2 = did + '_' + channelId;
        ConcurrentHashMap<String, IAVListener> avListeners = deviceSession.avListeners;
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
        // The listener only has to appear somewhere in the map, not at this key; whatever sits at
        // the key is then removed.
        if (avListeners.containsKey(channel_id) && avListeners.containsValue(listener)) {
            avListeners.remove(channel_id);
        }
    }

    public void setPlayTarget(String did, int channel, String path, boolean isRunning) {
        this.currentDid = did;
        this.currentChannel = channel;
        this.currentPath = path;
        // Setting a play target always turns recording on.
        this.recording = true;
        this.isRunning3 = isRunning;
    }

    /**
     * 开始录像
     */
    public void setRecordTarget(String did, int channel) {
        // Counters and audio init flags are reset so the next recording can send onAudioInit
        // again.
        this.currentDid = did;
        this.currentChannel = channel;
        isConnecting = true;
        audioInitNeeded = false;
        audioInitDone = false;
        recordedFrames = 0;
        skippedFrames = 0;

    }

    public void resetState() {
        // An empty did and channel -1 mark that no target is set.
        this.currentDid = "";
        this.currentChannel = -1;
        isConnecting = false;
        audioInitNeeded = false;
        audioInitDone = false;
        recordedFrames = 0;
        skippedFrames = 0;
    }

    public void stopPlayback() {
        // The flags are reset only when recording was on, isRecording2 was off and a convert
        // listener is set; otherwise isConnecting2 stays true.
        isConnecting2 = true;
        if ((recording) && (!isRecording2)) {
            if (mp4ConvertListener != null) {
                mp4ConvertListener.onFail();
                recording = false;
                isRunning3 = true;
                isRecording2 = false;
                isConnecting2 = false;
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
     * @param filePath
     */
    public void startFilePlayback(String filePath, String playRecordId) {
        // Only one local playback runs at a time; the call is ignored while a reader exists. Flags
        // and queued audio are reset before the reader thread starts, so it never sees stale
        // state.
        if (localPlaybackReader != null) {
            return;
        }
        isStopRequested = false;
        isPaused = false;
        isAudioEnabled = false;
        seekPosition = -1;
        isPaused2 = false;
        audioNodeQueue.clear();
        localPlaybackReader = new LocalPlaybackReader(filePath, playRecordId);
        localPlaybackReader.start();
    }

    public void markPlaybackFinished() {
        isStopRequested = true;
    }

    /**
     * Returns 0 when there is no reader, 1 while playing and 2 while paused.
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

    public void setLocalPaused(boolean isLocalPause) {
        // false also drops queued audio nodes, so stale audio is not played on resume.
        isAudioEnabled = isLocalPause;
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
                // A tv_sec of 0 counts as unset, so the first type 1 frame stamped 0 does not fix
                // the start. endTime stays 0 when no later type 1 or 2 frame is seen.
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

    public void setSeekPosition(int position) {
        // Seek requests are logged and ignored when no local playback has started.
        if (localPlaybackReader == null) {
            AppLogger.error("test_position", "没有开始回放");
            return;
        }
        this.seekPosition = position;
    }

    public void setSeekRequested(boolean isOpen) {
        if (localPlaybackReader == null) {
            AppLogger.error("setlocalPlaySeek", "没有开始回放");
            return;
        }
        isPaused2 = isOpen;
    }

    private void writeToFile(String filePath, byte[] bytes, int offset, int length) {
        try {
            // The stream opens once in append mode and is reused. The filePath of later calls is
            // ignored until closeOutputFile sets the stream back to null. Every write is flushed.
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
                // The field is reset only when close succeeds.
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addFileDownloadListener(String did, IFileDownloadListener listener) {
        // The same pattern as addAVListener applies: one listener per did, and a listener already
        // stored under any did stops the replacement.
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
        // The listener only has to appear somewhere in the map; the entry for did is then removed.
        if (fileDownloadListeners.containsKey(did) && fileDownloadListeners.containsValue(listener)) {
            fileDownloadListeners.remove(did);
        }
    }

    /**
     * VideoFifo holds up to 10 nodes. Each call pushes one node and pops one back out, so at most
     * one frame goes to handleVideoFrame per call.
     */
    private void dispatchVideo(RealMediaHeader rmh, byte[] data, int[] mediaLength) {
        VideoNode vn = null;
        if (videoFrameQueue == null) {
            videoFrameQueue = new VideoFifo(10);
        }

        vn = new VideoNode(rmh, data, mediaLength[0]);
        videoFrameQueue.push(vn);
        vn = videoFrameQueue.pop();
        if (vn != null) {
            handleVideoFrame(vn.m_header, vn.pAVData, vn.nAVDataSize);
        }
    }


    private void dispatchAudio(byte[] data, int[] mediaLength) {
        byte[] audio_data = null;
        if (audioBuffer2 == null) {
            audioBuffer2 = new AudioBuffer();
        }
        // 32字节的头加上媒体数据
        audioBuffer2.append(data, mediaLength[0] + 32);
        audio_data = audioBuffer2.readFrame();
        if (audio_data != null) {
            RealMediaHeader rmh = new RealMediaHeader();
            rmh.setData(audio_data);

            if (isConnecting) {
                OnRecordingListener listener = recordingListener;
                // onAudioInit fires once per recording target: audioInitDone blocks repeats until
                // setRecordTarget or resetState clears it. It needs isConnecting and
                // audioInitNeeded to be true.
                if (listener != null && !audioInitDone && audioInitNeeded) {
                    listener.onAudioInit(rmh.codec_id, 1, 8000, 2);
                    audioInitDone = true;
                }
            }

            // This strips the 32-byte header: a 352-byte frame gives a 320-byte copy for the
            // callback.
            int copyLength = audio_data.length - 32;
            byte[] copy = new byte[1];
            if (copy.length != copyLength) {
                copy = new byte[copyLength];
            }
            System.arraycopy(audio_data, 32, copy, 0, copyLength);

            long msec;
            int tvSec;
            if (audioEnabled) {
                msec = rmh.tv_msec;
                tvSec = rmh.tv_sec;
            } else {
                msec = rmh.tv_msec / 1000L;
                tvSec = rmh.tv_sec;
            }
            // The pts is in microseconds. With audioEnabled, tv_msec is taken as milliseconds;
            // otherwise it is taken as microseconds and divided down. For example, tv_sec 5 and
            // tv_msec 250000 with audioEnabled false give msec 250 and pts (250 + 5000) * 1000 =
            // 5,250,000.
            long pts = (msec + tvSec * 1000L) * 1000L;
            // Audio frames that arrive before onAudioInit has been sent are dropped, not queued.
            if (audioInitDone) {
                OnRecordingListener listener = recordingListener;
                if (listener != null) {
                    listener.onAudioCallback(rmh.codec_id, 1, 8000, 2, null, copy, copyLength, pts);
                }
            }
        }

    }


}
