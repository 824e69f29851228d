package com.welteren.gcd10000.core.device;

import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.log.AppLogger;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {
    private static final String LOG_TAG;
    public static final String CONN_SERVER_TYPE = "CONN_SERVER";
    public static final int INVALID_HANDLE = -1;
    public static final int BUFFER_SIZE;

    private LinkedHashMap<String, Integer> sessionIndexes;
    public int currentChannel;
    private boolean isRunning2 = false;
    public boolean isConnecting2 = false;
    private boolean isPaused = false;
    public int playbackSpeed2 = 1;
    private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, VideoDecodeTask> audioQueues = new ConcurrentHashMap<>(16);
    public ConcurrentHashMap<String, ChannelState> channelStates = new ConcurrentHashMap<>(4);

    public class DeviceSession implements Serializable {
        private static final long serialVersionUID = -4742548729710406686L;
        public String did;
        public int handleSession = INVALID_HANDLE;
        public st_PPCS_Session ppcsSession;
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();
        public boolean isLoadThread = false;
        public ReceiveThread receiveThread = null;

        public void clearData() {
            handleSession = INVALID_HANDLE;
            ppcsSession = null;
            isLoadThread = false;
        }

        /**
         * Unlike clearData, this also drops the registered listeners.
         */
        public void clear() {
            handleSession = INVALID_HANDLE;
            ppcsSession = null;
            isLoadThread = false;
            avListeners.clear();
        }

        @Override
        public String toString() {
            return "P2PVO [did=" + did
                    + ", handleSession=" + handleSession
                    + ", ppcsSession=" + ppcsSession
                    + ", avListeners=" + avListeners + "]";
        }

        /**
         * Equality is by did alone, and a session with a null did equals nothing.
         */
        @Override
        public boolean equals(Object o) {
            return did != null && o != null && did.equals(((DeviceSession) o).did);
        }
    }

    /**
     * Decodes queued local-playback frames on its own thread, paces them by their timestamps and
     * hands the raw data and YUV output to every matching listener.
     */
    class LocalPlaybackDecodeThread extends Thread {

        private AudioTalkTask frameBuffer;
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
        public long lastTimestamp = 0;
        private int lastFrameNo = 0;

        private String channelKey;
        private String listenerPrefix;
        private int decodeFailCount = 0;

        boolean running = false;
        private VideoNodeByLocalPlayBack currentNode;

        /**
         * Sets running to true so that run loops once the thread is started. bufferSize is passed
         * to the frame queue.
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
            // Every instance uses slot 0 of the static decoder tables and the FFmpeg channel key
            // "0".
            handle = 0;
            channelKey = String.valueOf(handle);
            // Listener keys containing this prefix or the device id receive this thread's frames.
            listenerPrefix = channel + "_10000";
            startDecoding();
        }

        @Override
        public void run() {
            this.startTime = System.currentTimeMillis();
            while (running) {
                try {
                    // Empty queue or paused: poll every 20 ms. Only the running flag ends the
                    // loop.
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
                        // After the key frame, hold off until at least three frames are queued
                        // before steady decoding starts.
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
            // Runs once the loop stops: first the decoder, then the queue and buffer, and then the
            // finish callback.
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

        /**
         * Leaves frameBuffer null, so it must not be called while run is still looping.
         */
        public void release() {
            frameBuffer.release();
            frameBuffer = null;
            yuvBuffer = null;
        }

        private void releaseDecoder() {
            // A slot value of -1 means no H.265 decoder exists for this handle. The slot is reset
            // only when delete returns 0, so a failed delete leaves it marked as live.
            if (ConstantsCore.m_nInitH265DecoderMore[handle] != -1) {
                int result = HWH265_APIs.delete(handle);
                if (result == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[handle] = -1;
                    AppLogger.e(LOG_TAG, "销毁H265解码器：" + deviceId + "  " + handle);
                }
            }
        }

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
                // Set after a failed decode; every frame is dropped until the next key frame.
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

                    // Before any frame has been paced, restart the clock so that the wait for this
                    // key frame is not counted as decode time.
                    if (lastTimestamp == 0)
                        this.startTime = System.currentTimeMillis();
                }
                int dataLength = m_header.getMedia_length();
                // Runs at most once, because dataLength is zeroed at the end. The break statements
                // leave early without dispatching the frame.
                while (dataLength > 0 && width > 0 && height > 0) {
                    try {
                        // Sized for 4:2:0 YUV output. For example, 1920x1080 gives 2,073,600 luma
                        // bytes plus half that again, 3,110,400 in all.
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
                        // If the decoder's reported size differs from the size parsed from the
                        // SPS, the frame is not dispatched.
                        if (yuvInfo[0] > 0 && (width != yuvInfo[0] || height != yuvInfo[1])) {
                            AppLogger.e(LOG_TAG, "bmp width and height,change=" + yuvInfo[2]);
                            break;
                        }

                        // Pace output to the frame timestamps
                        decodeStartTime = System.currentTimeMillis();
                        if (lastTimestamp != 0) {
                            frameInterval = (int) (timestamp - lastTimestamp);
                            if (frameInterval <= 0) {
                                frameInterval = 40;
                            }
                        }
                        // Used on the first frame, or when the timestamps are more than a second
                        // apart: assume 40 ms.
                        if (lastTimestamp == 0 || frameInterval > 1000) {
                            frameInterval = 40;
                        }
                        // A frame number that does not follow the last one means no sleep and no
                        // carried lag, so the frame after a skip shows at once. The very first
                        // frame lands here unless its number is 1.
                        if (m_header.getFrameno() != (lastFrameNo + 1)) {
                            frameInterval = 0;
                            lagCompensation = 0;
                        }
                        lastFrameNo = m_header.getFrameno();
                        lastTimestamp = timestamp;
                        // Time spent on the previous frame's work, not counting the sleep taken
                        // then. For example, 55 ms since the last pacing point minus a 25 ms sleep
                        // gives 30 ms.
                        decodeTime = (int) (decodeStartTime - this.startTime - extraSleep);
                        if (decodeTime > 1000) {
                            decodeTime = 40;
                        }
                        this.startTime = System.currentTimeMillis();
                        // Sleep whatever is left of the frame interval after the work time and any
                        // carried lag. With a 40 ms interval, 15 ms of work and no lag, it sleeps
                        // 25 ms. With 55 ms of work instead, 15 ms of lag carries over, and the
                        // next frame with 10 ms of work sleeps only 15 ms.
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
                            // A negative result means no SPS was found. The previous width and
                            // height are kept, and 1920x1080 is assumed if none was ever known.
                            if (size >= 0) {
                                Arrays.fill(spsSize, 0);
                                // A key frame whose SPS cannot be parsed is dropped.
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
                        // Adopt the size the decoder reports, so the next buffer and the listeners
                        // use it.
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
         * The did argument receives the channel id, and the deviceId field is passed last to
         * updateMoreYUVFrame. Each matching listener gets the three callbacks in this order.
         */
        public void dispatchFrame(String did, int channel, byte[] avData, int dataSize, int frameType, int width, int height, int channels, int codecId, int timestamp, byte reserved0, int reserved1, byte[] yuvData) {
            listenerEntries = avListeners.entrySet();
            for (final Map.Entry<String, IAVListener> entry : listenerEntries) {
                listenerKey = entry.getKey();
                // A listener is called only when its key contains the device id or the channel
                // prefix.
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
}
