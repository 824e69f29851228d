package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.audio.AudioStreamHolder;
import com.welteren.gcd10000.core.util.AppLogger;
import com.welteren.gcd10000.core.util.ByteUtils;
import com.welteren.gcd10000.core.util.RecordFileWriter;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IVPRect;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.protocol.Protocol_APIs;

import java.io.BufferedOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备对象类，该类的实例主要用来保存设备相关的信息
 */
public class P2PNewDev {

    /**
     * 日志TAG键值
     */
    private static final String LOG_TAG;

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
            // Keeps avListeners so callbacks survive a reconnect; clear() drops them too.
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

        /**
         * Sessions are equal when their did strings match. A session with a null did is equal to
         * nothing, not even itself.
         */
        @Override
        public boolean equals(Object obj) {
            if (did == null || obj == null) {
                return false;
            }
            DeviceSession o = (DeviceSession) obj;
            return did.equals(o.did);
        }
    }

    /**
     * 发送的命令头数据包
     */
    private static final byte[] PACKET_HEADER;

    private int videoTimestamp;
    private int lastVideoFrameTime;
    private int audioTimestamp;
    private int lastAudioFrameTime;
    private BufferedOutputStream playbackOutput;
    private BufferedOutputStream mp4FileOutput;
    private byte[] p6Header;

    public String currentDid;
    public String currentPath;


    public static final String CONN_SERVER_TYPE = "CONN_SERVER";

    public static final int INVALID_HANDLE = -1;

    private AudioTalkTask talkThread;

    public static final int MAX_BUF_SIZE;
    public static final int BUFFER_SIZE;

    public IEasyCamMp4Stream easyCamStream;

    private AudioStreamHolder audioStream;

    private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<>();
    /**
     * Keyed by deviceId_channelId.
     */
    public ConcurrentHashMap<String, FrameDecoder> channelTasks = new ConcurrentHashMap<>(16);
    public ConcurrentHashMap<String, VideoDecodeTask> audioQueues = new ConcurrentHashMap<>(16);
    /**
     * Keyed by device id.
     */
    public ConcurrentHashMap<String, ChannelState> channelStates = new ConcurrentHashMap<>(4);
    public ConcurrentHashMap<String, ChannelReceiver> audioTasks = new ConcurrentHashMap<>(4);


    public boolean enabled = true;

    /**
     * 代表是否处于发送语音命令的状态
     */
    private boolean isRunning2 = false;

    /**
     * 发送流的线程
     */
    private AudioSendThread audioSendThread = null;

    private boolean isAudioMuted = false;
    private boolean audioInOpened = false;
    /**
     * 播放的频道
     */
    private int audioChannel = -1;

    private AudioBuffer audioBuffer = new AudioBuffer();

    private AudioBuffer dataDispatcher = new AudioBuffer();

    private CommandTask commandTask;
    /**
     * 音频是否打开
     */
    private boolean audioEnabled = false;
    public boolean audioSending = false;

    /**
     * 是否正在录像
     */
    public boolean recording = false;

    public boolean isRunning3 = true;

    /**
     * 录像输出流是否已经打开
     */
    public boolean isRecording2 = false;

    /**
     * 是不是调用了停止录像的命令
     */
    public boolean isConnecting2 = false;

    /**
     * deviceId_channelId；例如xxxxxx_0，xxxxxx_1，xxxxxx_5，这个对象用来记录每个频道在界面的显示位置，16个频道如果都打开用来分配16个位置
     */
    public ConcurrentHashMap<String, Integer> channelLocations = new ConcurrentHashMap<>(16);

    /**
     * The "location" entry holds the next slot to try, from 0 to 16.
     */
    public ConcurrentHashMap<String, Integer> locationState = new ConcurrentHashMap<>(4);

    private ConcurrentHashMap<Integer, String> channelNames = new ConcurrentHashMap<>();

    /**
     * 命令发送用到的字节缓冲区序列
     */
    private byte[] sendBuffer = new byte[1];

    public boolean isBusy = false;

    /**
     * 点播的文件
     */
    public String currentFile = "";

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
            // param may be null. Building the string then throws, and the catch logs without data.
            AppLogger.debug("sendCommand_", "did:" + did + " code:" + command + " data:" + new String(param));
        } catch (Exception e) {
            AppLogger.debug("sendCommand_", "did:" + did + " code:" + command);
        }
        DeviceSession deviceSession = sessions.get(did);
        if (deviceSession == null) {
            // Returns -5000 when no session exists for did.
            return -5000;
        }
        if (paramLen < 0 || command < 0) {
            return -5000;
        }
        // These side effects run before the packet is sent and are kept even if the write fails.
        // Commands 100, 101, 402, 406 and 107 require args[0].
        if (100 == command) {
            addChannelLocation(did, args[0]);
        } else if (101 == command) {
            removeChannelLocation(did, args[0]);
        } else if (402 == command) {
            audioEnabled = true;
            enabled = true;
            addChannelLocation(did, args[0]);
            try {
                // If args[0] is not numeric, audioChannel keeps its previous value.
                audioChannel = Integer.parseInt(args[0]);
                AppLogger.error("core_", "audioChannel:" + audioChannel);
            } catch (Exception e) {
                // 频道号不是数字时忽略
            }

        } else if (406 == command) {
            audioEnabled = false;
            enabled = true;
            audioSending = false;
            removeChannelLocation(did, args[0]);
        } else if (405 == command) {
            audioEnabled = true;
            audioSending = true;
        } else if (104 == command) {
            isRunning2 = true;
            // Every 104 starts a new sender thread. Command 106 only clears isRunning2, which the
            // thread is expected to poll.
            audioSendThread = new AudioSendThread();
            audioSendThread.setName("ThreadSendAudio_"+did);
            audioSendThread.start();
        } else if (106 == command) {
            isRunning2 = false;
        } else if (107 == command) {
            // Only one CommandTask runs at a time. Command 109 stops it by flag and forgets it.
            if (commandTask == null) {
                this.commandTask = new CommandTask(did, args[0]);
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
        // one call fills it at a time. Length and payload are written only when param is non-null.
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
            // param must hold at least paramLen bytes.
            System.arraycopy(param, 0, sendBuffer, 16, paramLen);
        }
        // The packet is 16 header bytes plus paramLen. Bytes 0-3 are PACKET_HEADER, 4-5 the
        // command low byte first, 6-7 the sequence, 12-15 the parameter length. For example,
        // command 402 with 20 bytes of param gives dataLen 36, byte4 0x92 and byte5 0x01.
        int ret = PPCS_APIs.PPCS_Write(deviceSession.handleSession, (byte) 0, sendBuffer, dataLen);

        if (ret < 0) {
            AppLogger.error(LOG_TAG, "send command failed,did=" + did + ",ret=" + ret);
            // Negative write results are returned as the short result. Values below -23768 are
            // reported as -9999 so the cast cannot wrap them. On success the sequence number is
            // returned.
            return (short) (ret < -23768 ? -9999 : ret);
        } else {
            return seq;
        }
    }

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
        // Waits until the previous stream thread for this device has left channelStates. The sleep
        // holds this object's lock, so every other synchronized method (sendCommand included)
        // blocks meanwhile. An interrupt is swallowed and the loop keeps waiting.
        while (channelStates.containsKey(did) && !channelStates.get(did).running) {
            try {
                Thread.sleep(150);
                AppLogger.error("test_location", "之前的码流接收线程还没有销毁： " + did);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // At most one ChannelState runs per device.
        if (!channelStates.containsKey(did)) {
            ChannelState channelState = new ChannelState(did);
            channelStates.put(did, channelState);
            DevicesManage.getInstance().cachedThreadPool.execute(channelState);
        }

        // Mask keys can open several channels at once and take a separate path.
        if (key.contains("mask")) {
            assignMaskLocations(did, key);
            return;
        }

        key = did + "_" + key;
        if (channelLocations.containsKey(key)) {
            return;
        }
        int maxChannel = 16;
        // The "location" entry must exist before any slot is assigned. Slots 0-15 are tried
        // round-robin from the stored position. For example, with location 14 and slots 14 and 15
        // taken, slot 0 is assigned and location becomes 1. When all 16 are taken, the key gets no
        // slot and location is unchanged.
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

    /**
     * 开始调用音 视频开始
     *
     * @param did
     * @param videoChannel
     * @param audioChannel
     */
    public synchronized void startStreams(String did, int videoChannel, int audioChannel) {

        // This path always uses channel "_0" of the device. A null or empty did skips slot
        // allocation.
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
            task1 = audioQueues.get(key);
            if (task1 == null) {

                try {
                    // If construction fails, the catch logs it and no decode task is registered.
                    VideoDecodeTask fifo = new VideoDecodeTask(key, did, 0, 60, channelLocations.get(key));
                    audioQueues.put(key, fifo);
                    DevicesManage.getInstance().cachedThreadPool.execute(fifo);
                } catch (Exception e) {
                    AppLogger.error("core_","FIFODecode Integer.intvalue error");
                }

            }
        }

        if (1 == audioChannel) {
            // Only one AudioStreamHolder exists at a time. It is built with easyCamHandle as it is
            // at this moment.
            if (audioStream == null) {
                audioStream = new AudioStreamHolder(easyCamHandle);
                DevicesManage.getInstance().cachedThreadPool.execute(audioStream);
            }

        }
        // 有点播文件时，丢弃之前的分享录像输出流
        if (currentFile != null && currentFile.length() > 0) {
            // The old stream is dropped without being closed. saveShareRecord opens a new one for
            // currentFile on the next frame.
            if (mp4FileOutput != null) {
                mp4FileOutput = null;
            }
        }
    }



    /**
     * Tasks are stopped only by clearing their running flags and are expected to exit by
     * themselves.
     */
    public synchronized void stopStreams(String did) {
        //key值
        String key = did + "_" + "0";

        if (channelLocations.containsKey(key)) {

            AppLogger.error("test_location", "  deleteLocation  key=" + key + " location=" + String.valueOf(channelLocations.get(key)));
            channelLocations.remove(key);
        }

        VideoDecodeTask task = audioQueues.get(key);
        if (task != null) {
            task.running = false;
            audioQueues.remove(key);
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


    public void dispatchVideoFrame(int handle, byte[] data, int length, int payloadType, long timestamp, int sequence, int channel, int frameFlag,
                                   int width, int height, int extra1, int extra2, IVPRect[] rects, String did) {

        // Channels with a name set through setChannelName are dropped entirely, including share
        // recording.
        if (channelNames.containsKey(channel)) return;

        // Share recording runs before the slot check, so it continues even when channel 0 has no
        // display slot.
        saveShareRecord(handle, data, length, payloadType, timestamp, sequence, channel, frameFlag, width, height, extra1, extra2, rects, did);

        // 直播的主要命令
        String key = did + "_" + "0";
        if (!channelLocations.containsKey(key)) {
            return;
        }
        VideoDecodeTask task = audioQueues.get(key);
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
                        // The live path raises the queue limit to 240. The playback path leaves it
                        // unchanged.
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

                // Only live video sets frameReady.
                task.frameReady = true;
                if (task.fifo.getLimit() != 240) {
                    task.fifo.setLimit(240);
                }
                task.fifo.put(n);
            }
        }

        writePlaybackFrame(data, length, payloadType, timestamp, sequence, frameFlag, did);

    }


    public void dispatchPlaybackFrame(int handle, byte[] data, int length, int payloadType, long timestamp, int sequence,
                                      int frameFlag, int width, int height, int waveChannel, int extra1,
                                      int extra2, IVPRect[] rects, String did) {

        //获取监听对象
        String key = did + "_" + "0";
        if (!channelLocations.containsKey(key)) {
            return;
        }

        VideoDecodeTask task = audioQueues.get(key);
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
                // Playback video headers carry timestamp 0 and channel -1; the real timestamp
                // still goes in the node.
                RealMediaHeader header = new RealMediaHeader(frameFlag, sequence, payloadType, 0, 0, length);
                n = new VideoNodeByEasyCam(header, data, length, handle, timestamp, sequence, width, height, waveChannel, extra1, extra2, rects, did, -1, false);
            }

            if (task != null && n != null) {
                task.fifo.put(n);
            }
        }
        writePlaybackFrame(data, length, payloadType, timestamp, sequence, frameFlag, did);

    }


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

        // The header is reset per frame, so payload types other than 0, 1, 2 and 16 write nothing.
        p6Header = null;
        //帧类型 0,1,2
        if (payloadType == 0) {
            // frameFlag 1 maps to 1, 0 maps to 2, and any other value maps to 1.
            int pFrame = 1 == frameFlag ? 1 : (frameFlag == 0 ? 2 : 1);
            // The timestamp delta is scaled by 90. For example, a previous frame at 1000 and this
            // one at 1040 adds 3600. After the output is opened the last times are 0, so the first
            // frame adds its whole timestamp times 90. These counters are shared with
            // writePlaybackFrame.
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
            if (easyCamStream != null) {
                easyCamStream.onMp4Receive(handle, data, length, payloadType, timestamp, sequence, channel, frameFlag, width, height, extra1, extra2, rects, did);
            }
            // A 28-byte header is prepended to each frame, so p6Header must hold at least 28
            // bytes. easyCamStream receives the frame without that header.
            byte[] b = new byte[length + 28];
            System.arraycopy(p6Header, 0, b, 0, 28);
            System.arraycopy(data, 0, b, 28, length);
            AppLogger.error("core_","easyCamPBShare easyCamSaveRecord:" + b.length);
            //调用工具类的方法，实现数据写入
            RecordFileWriter.write(mp4FileOutput, b, 0, b.length);
        }
    }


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

    public void setVideoPaused(boolean type) {
        if (audioStream != null) {
            audioStream.videoPaused = type;
        }
    }



    private void writePlaybackFrame(byte[] data, int length, int payloadType, long timestamp, int sequence, int frameFlag, String did) {
        // 点播时录像的主要命令
        if (!recording) {
            return;
        }
        // currentDid must be non-null whenever recording is true.
        if (!currentDid.equals(did)) {
            return;
        }

        // The file starts only at a frame whose frameFlag is 1. Until one arrives, or while
        // currentPath is null, nothing is written.
        if (!isRecording2 && 1 == frameFlag) {
            if (currentPath != null) {
                isRecording2 = true;
                playbackOutput = RecordFileWriter.openOutput(currentPath);
                lastVideoFrameTime = 0;
                lastAudioFrameTime = 0;
            }
        }

        if (isRecording2) {
            p6Header = null;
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

        // A stop request takes effect after the current frame is written. It closes and converts
        // the file, then resets every recording flag.
        if (isConnecting2) {
            RecordFileWriter.close(playbackOutput);

            convertToMp4(currentPath, true);
            recording = false;
            isRunning3 = true;
            isRecording2 = false;
            isConnecting2 = false;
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


            task = channelTasks.get(key);
            if (task != null) {
                task.running = false;
                channelTasks.remove(key);
            }
        }

        // Any location key that contains did as a substring counts as still live. The device's
        // ChannelState is stopped only when none remain.
        boolean isLive = false;
        Set<String> set = channelLocations.keySet();
        for (String s : set) {
            if (s.contains(did)) {
                isLive = true;
                break;
            }
        }

        if (isLive) return;
        ChannelState state = channelStates.get(did);
        if (state != null) {
            state.running = false;
        }
    }

    /**
     * 开始语音对讲
     *
     * @param did
     * @param isTalk
     */
    public void startPlay(String did, boolean isTalk) {
        // An existing receiver for the same did is replaced in the map but not stopped here.
        ChannelReceiver task = new ChannelReceiver(did, isTalk);
        if (audioTasks != null) {
            audioTasks.put(did, task);
        }
        DevicesManage.getInstance().cachedThreadPool.execute(task);

        if (isTalk) {
            talkThread = new AudioTalkTask();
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
        // Stops by flag only; the entry stays in audioTasks.
        ChannelReceiver impl;
        if (audioTasks != null) {
            impl = audioTasks.get(did);
            if (null != impl && impl.running)
                impl.running = false;
        }

        if (isTalk) {
            if ((null != talkThread) && (talkThread.running)) {
                talkThread.running = false;
            }
        }

        dataDispatcher.clear();

        audioInOpened = false;
    }


    private synchronized boolean assignMaskLocations(String did, String key) {
        int maxChannel = 16;
        int resetValue;
        // After "mask" is removed, character i set to '1' selects channel i. For example,
        // "mask1010" selects did_0 and did_2. Other characters are skipped.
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
                    // A stored position of 16, left after slot 15 was assigned, restarts at 0.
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
        // Always returns false.
        return  false;
    }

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

                // Frees the slot and stops that channel's decoder by flag.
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

        // Always returns false.
        return false;
    }


}
