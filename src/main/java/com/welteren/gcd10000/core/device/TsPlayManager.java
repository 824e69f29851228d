/*
 * Plays recorded stream frames and can record them at the same time. readStream wraps each frame
 * in a RealMediaHeader and queues video (types 1, 2) and audio (type 8) frames into one
 * VideoPlayThread per playback key. That thread paces and decodes H.264 (codec 78) through
 * FfmpegIF or H.265 (codec 80) through HWH265_APIs into YUV buffers for the registered
 * IAVListeners, and passes audio nodes to a shared queue that AudioPlayThread decodes and writes
 * to an AudioTrack. startPlayback must run before the first readStream, because addLocation
 * unboxes the "location" entry that only startPlayback puts. While recording, the video thread
 * writes 28-byte headers and payloads to a file, and stopRecord hands that file to the MP4
 * converter.
 */
package com.welteren.gcd10000.core.device;

import android.media.AudioTrack;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnTsParseListener;
import com.welteren.gcd10000.core.log.AppLogger;
import com.welteren.gcd10000.core.util.RecordFileWriter;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.protocol.Protocol_APIs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance; playback state, listeners, the decoder slot table and the recording flags
 * are all instance fields that the worker threads reach through TsPlayManager.this.
 */
public class TsPlayManager {
    /**
     * Capacity given to each VideoPlayThread frame queue when readStream creates one.
     */
    public static final int MAX_FIFO_SIZE = 800;
    public static final int MIN_CACHE_SIZE = 120;
    /**
     * 120 + 480 = 600 queued frames; at or above this the video thread asks the parser to stop
     * feeding through enableParse(false).
     */
    public static final int MAX_CACHE_SIZE = MIN_CACHE_SIZE + 480;
    private static TsPlayManager instance = null;
    public static final String TAG = "TsPlayManager";
    private OnTsParseListener tsListener;
    /**
     * Maps a playback key "identity_channel" to a decoder slot in 0..15; VideoPlayThread blocks
     * until its key appears here and uses the slot to index the ConstantsCore decoder arrays.
     */
    public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap(16);

    /**
     * Holds a single "location" entry: the slot index where addLocation starts its next free-slot
     * search.
     */
    public ConcurrentHashMap<String, Integer> m_locations = new ConcurrentHashMap<String, Integer>(4);
    /**
     * One decoding thread per playback key; removed and stopped by deleteLocation.
     */
    public ConcurrentHashMap<String, VideoPlayThread> m_fifoMap = new ConcurrentHashMap<String, VideoPlayThread>(16);
    private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();
    /**
     * Read by both worker threads on every loop pass, so pausing holds frames in their queues
     * rather than dropping them.
     */
    private boolean isPlaybackPauseByUser = false;
    private String tsPlaybackKey = "";
    private String obsChannel = "0";
    private boolean isRecording = false;
    private String recordFileName = "";
    /**
     * True once a record file has been opened at a key frame; guarded, together with isRecording
     * and easyCamRecordBuffer, by the TsPlayManager monitor.
     */
    public boolean isRecordPrepare = false;
    private BufferedOutputStream easyCamRecordBuffer;
    private boolean audioThreadRun = false;
    private AudioPlayThread audioThread = null;
    private boolean audioTrackInit = false;
    private AudioTrack audioTrack = null;
    /**
     * Audio nodes handed over by the video thread and drained by AudioPlayThread; cleared on
     * start, seek and stop.
     */
    private CommandTask m_fifoAudio = new CommandTask(10);
    public boolean audioPlayControl = false;
    private OnMp4ConvertOver mp4OverListener;
    private Set<Integer> mp4ConvertIndexSet;
    private BufferedOutputStream bufferedOutputStream;

    /**
     * Lazily creates the single instance on first call.
     */
    public static TsPlayManager getInstance() {
        if (instance == null) {
            instance = new TsPlayManager();
        }
        return instance;
    }

    private TsPlayManager() {
    }

    /**
     * Resetting the search cursor to 0 is also what makes addLocation work, since it unboxes this
     * entry without a null check.
     */
    public void startPlayback() {
        this.m_locations.put("location", 0);
        this.isPlaybackPauseByUser = false;
        // Same monitor the video thread takes while writing, so a file left open by an earlier
        // session is closed without racing a write.
        synchronized (this) {
            if (this.isRecordPrepare) {
                RecordFileWriter.close(this.easyCamRecordBuffer);
            }
            this.isRecording = false;
            this.isRecordPrepare = false;
        }
        // Only one audio thread is started; a later call reuses the running one until stopPlayback
        // clears the reference.
        if (this.audioThread == null) {
            this.audioThreadRun = true;
            this.audioPlayControl = false;
            this.audioThread = new AudioPlayThread();
            DevicesManage.getInstance().cachedThreadPool.execute(this.audioThread);
        }
    }

    /**
     * Frees the key's decoder slot and stops its video thread, then ends the audio thread:
     * clearing audioThread makes its loop exit and, seeing null, release the AudioTrack.
     */
    public void stopPlayback(String identity, String channel) {
        deleteLocation(identity, channel);
        if (this.audioThread != null) {
            this.audioThreadRun = false;
            this.audioThread = null;
        }
        this.m_fifoAudio.clear();
    }

    public void playbackSeek() {
        String key = tsPlaybackKey;
        if (m_fifoMap.containsKey(key)) {
            VideoPlayThread danaoThread = m_fifoMap.get(key);
            danaoThread.frameQueue.clear();
            danaoThread.enabledFlag = true;
        }
        m_fifoAudio.clear();
    }

    /**
     * Both worker threads poll this flag; true stops consumption without clearing queues.
     */
    public void playbackPause(boolean flag) {
        this.isPlaybackPauseByUser = flag;
    }


    /**
     * When false the audio thread still dequeues audio nodes but discards them, so the audio queue
     * keeps draining while muted.
     */
    public void audioControl(boolean flag) {
        this.audioPlayControl = flag;
    }

    /**
     * The channel argument is always "0", so every identity maps to the key "identity_0", and that
     * key becomes the current tsPlaybackKey used for the thread lookup below.
     */
    public void readStream(byte[] bytes, int length, String identity, int reserved, long baseTimeMillis, long offsetMillis, int codecId, int frameType, int frameNo) {
        this.addLocation(identity, "0");
        // Splits the absolute time into whole seconds and a sub-second part scaled by 1000: 12345
        // ms gives second 12 and millisecond 345000, which decodeVideoFrame divides by 1000 back
        // to 345 ms.
        long tempvar = baseTimeMillis + offsetMillis;
        long second = tempvar / 1000;
        long millisecond = (tempvar - second * 1000) * 1000;

        // The header's channel is always 0, because addLocation resets obsChannel to "0" on every
        // call.
        RealMediaHeader header = new RealMediaHeader(frameType, codecId, Integer.parseInt(this.obsChannel), frameNo, (int) second, (int) millisecond, length);
        // Only video types 1 and 2 and audio type 8 are queued; any other frame type is dropped
        // here.
        if (1 == frameType || 2 == frameType || 8 == frameType) {
            // The thread is looked up by the current tsPlaybackKey, which addLocation has just set
            // from this identity.
            VideoPlayThread danaoThread = this.m_fifoMap.get(this.tsPlaybackKey);
            if (danaoThread == null) {
                // A new thread starts waiting for its slot in m_locationList, which addLocation
                // has already filled for this key unless all 16 slots were taken.
                danaoThread = new VideoPlayThread(this.tsPlaybackKey, identity, Integer.parseInt(this.obsChannel), MAX_FIFO_SIZE);
                this.m_fifoMap.put(this.tsPlaybackKey, danaoThread);
                danaoThread.start();
            }
            VideoNodeByProtocol node = new VideoNodeByProtocol(header, bytes, length, 1);
            // Audio frames go through this video queue too; the video thread forwards them to
            // m_fifoAudio in order.
            danaoThread.frameQueue.add(node);
        }
    }

    /**
     * Consumes one key's frame queue: opens the record file and writes to it, routes audio, drops
     * frames until a key frame, decodes and sleeps to match the stream timestamps, then notifies
     * listeners.
     */
    class VideoPlayThread extends Thread {
        private static final byte ZERO_BYTE = 0;
        private static final int ZERO_INT = 0;
        private String listenerKey;
        private int tv_SEC;
        private int tv_msec;
        private long frameTimeMs;
        private int[] spsSize = new int[2];
        private String playbackKey;
        private CommandTask frameQueue;
        private IAVListener listener;
        private int frameType;
        private int frameSize;
        private int remainLength;
        private int h265RemainLength;
        private long nowMs;
        private long elapsedMs;
        private int h265Result;
        private long m_nDataSize_ph;
        private int bitrateKbps;
        private int nAVChannel;
        private int ptsVideo;
        private int lastVideoSec;
        private int ptsAudio;
        /**
         * 28-byte record header built for the current node; null when the codec is not one of 78,
         * 80 or 140, so nothing is written.
         */
        byte[] packDataBuf;
        private int m_nReSleepTime;
        private int frameIntervalMs;
        private int remainTimeMs;
        private int m_nTimeUsed;
        private int m_location;
        private String channelKey;
        private int lastAudioSec;
        /**
         * Filled by the decoder; index 0 and 1 are read as the decoded width and height.
         */
        private int[] decodeInfo = new int[4];
        private byte[] yuvBuffer = new byte[0];
        private boolean waitingKeyFrame = false;
        private long lastFrameTimeMs = 0L;
        private long decodeEndTimeMs = 0L;
        private int h264Result = -1;
        private Integer spsOffset = new Integer(0);
        private Integer spsLength = new Integer(0);
        private Integer spsNalType = new Integer(0);
        private int[] spsInfo = new int[3];
        private int decodeFailCount = 0;

        public boolean enabledFlag = true;
        private String streamName;
        boolean running = false;
        boolean loading = false;
        private long lastFrameTimeStamp;
        private int lastFrameNo;
        private int nVideoHeight;
        private int nVideoWidth;

        /**
         * Called from the constructor so the loop runs as soon as start() is called.
         */
        public void markRunning() {
            this.running = true;
        }

        /**
         * Only ends the loop after the current iteration; decoder release then happens on this
         * thread itself.
         */
        public void markStopped() {
            this.running = false;
        }

        /**
         * Runs at the end of run(); frameQueue is null afterwards.
         */
        public void release() {
            this.frameQueue.clear();
            this.frameQueue = null;
            this.yuvBuffer = null;
        }

        /**
         * Copies the key and identity strings; the thread begins in the running state but must
         * still be started.
         */
        public VideoPlayThread(String playbackKey, String identity, int channel, int queueSize) {
            this.frameQueue = new CommandTask(queueSize);
            this.playbackKey = new String(playbackKey);
            this.streamName = new String(identity);
            this.nAVChannel = channel;
            this.markRunning();
        }

        /**
         * The loop exits when markStopped is called; the decoder and buffers are then released on
         * this same thread.
         */
        public void run() {
            // Polls every 50 ms until addLocation has assigned a slot to this key; the slot
            // selects the per-slot decoder state in ConstantsCore and the FfmpegIF channel.
            while (null == TsPlayManager.this.m_locationList.get(this.playbackKey)) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.m_location = TsPlayManager.this.m_locationList.get(this.playbackKey);
            this.channelKey = String.valueOf(this.m_location);

            // Second listener key besides playbackKey; notifyListeners sends each frame to
            // listeners under both.
            this.listenerKey = this.streamName + "_10000";
            this.lastBitrateTimeMs = System.currentTimeMillis();
            this.m_nDataSize_ph = 0L;
            // Any exception inside one iteration is logged and the loop goes on to the next frame.
            while (this.running) {
                try {
                    // An empty queue is reported to tsListener once as onLoding(true); the first
                    // non-empty pass reports onLoding(false), so the callback fires only on
                    // transitions.
                    if (frameQueue.isEmpty()) {
                        Thread.sleep(20);
                        if (!loading) {
                            loading = true;
                            if (TsPlayManager.this.tsListener != null) {
                                TsPlayManager.this.tsListener.onLoding(true);
                            }
                        }
                        continue;
                    } else {
                        if (loading) {
                            loading = false;
                            if (TsPlayManager.this.tsListener != null) {
                                TsPlayManager.this.tsListener.onLoding(false);
                            }
                        }
                    }
                    // Flow control for the parser: parsing is disabled while 600 or more frames
                    // are queued and enabled otherwise; this is sent on every pass, not just on
                    // change.
                    if (frameQueue.size() >= MAX_CACHE_SIZE) {
                        if (TsPlayManager.this.tsListener != null) {
                            TsPlayManager.this.tsListener.enableParse(false);
                        }
                    } else {
                        if (TsPlayManager.this.tsListener != null) {
                            TsPlayManager.this.tsListener.enableParse(true);
                        }
                    }
                    // Pause check comes after the parse signal so back-pressure still updates
                    // while paused.
                    if (TsPlayManager.this.isPlaybackPauseByUser) {
                        Thread.sleep(200);
                        continue;
                    }
                    VideoNodeByProtocol node = frameQueue.poll();
                    // Holds the manager monitor so startPlayback and stopRecord cannot close the
                    // file between the check and the write.
                    synchronized (TsPlayManager.this) {
                        if (TsPlayManager.this.isRecording) {
                            if (!TsPlayManager.this.isRecordPrepare && 1 == node.m_header.frametype) {
                                TsPlayManager.this.isRecordPrepare = true;
                                TsPlayManager.this.easyCamRecordBuffer = RecordFileWriter.openOutput(TsPlayManager.this.recordFileName);
                            }
                            if (TsPlayManager.this.isRecordPrepare) {
                                // Rebuilds milliseconds from the header: tv_msec 345000 and tv_sec
                                // 12 give 345 + 12000 = 12345.
                                long tempTime = node.m_header.tv_msec / 1000L + node.m_header.tv_sec * 1000L;
                                this.packDataBuf = null;
                                // For each codec a separate pts in 90 ticks per millisecond,
                                // started at 0: from 12000 ms to 12040 ms the pts grows by 40 * 90
                                // = 3600. Video (78, 80) share ptsVideo; 140 uses ptsAudio.
                                if (78 == node.m_header.codec_id) {
                                    if (this.lastVideoSec == 0) {
                                        this.ptsVideo = 0;
                                    } else {
                                        this.ptsVideo = this.ptsVideo + (((int) tempTime - this.lastVideoSec) * 90);
                                    }
                                    Protocol_APIs.getInstance();
                                    // The third argument is 0 for codec 78, 4 for codec 80 and 9
                                    // for codec 140.
                                    this.packDataBuf = Protocol_APIs.P2PtoP6SHead(node.m_header.frameno, node.m_header.frametype, 0, this.ptsVideo, node.m_header.tv_sec, node.m_header.tv_msec, node.m_header.resevered[0], node.nAVDataSize);
                                    this.lastVideoSec = (int) tempTime;
                                } else if (80 == node.m_header.codec_id) {
                                    if (this.lastVideoSec == 0) {
                                        this.ptsVideo = 0;
                                    } else {
                                        this.ptsVideo = this.ptsVideo + (((int) tempTime - this.lastVideoSec) * 90);
                                    }
                                    Protocol_APIs.getInstance();
                                    this.packDataBuf = Protocol_APIs.P2PtoP6SHead(node.m_header.frameno, node.m_header.frametype, 4, this.ptsVideo, node.m_header.tv_sec, node.m_header.tv_msec, node.m_header.resevered[0], node.nAVDataSize);
                                    this.lastVideoSec = (int) tempTime;
                                } else if (140 == node.m_header.codec_id) {
                                    if (this.lastAudioSec == 0) {
                                        this.ptsAudio = 0;
                                    } else {
                                        this.ptsAudio = this.ptsAudio + (((int) tempTime - this.lastAudioSec) * 90);
                                    }
                                    Protocol_APIs.getInstance();
                                    this.packDataBuf = Protocol_APIs.P2PtoP6SHead(node.m_header.frameno, node.m_header.frametype, 9, this.ptsAudio, node.m_header.tv_sec, node.m_header.tv_msec, node.m_header.resevered[0], node.nAVDataSize);
                                    this.lastAudioSec = (int) tempTime;
                                }

                                if (this.packDataBuf != null) {
                                    // Each record entry is the 28-byte header followed by the raw
                                    // payload of nAVDataSize bytes.
                                    RecordFileWriter.write(TsPlayManager.this.easyCamRecordBuffer, this.packDataBuf, 0, 28);
                                    RecordFileWriter.write(TsPlayManager.this.easyCamRecordBuffer, node.pAVData, 0, node.nAVDataSize);
                                }
                            }
                        }
                    }
                    // Audio (type 8) goes to the audio thread; video types 1 and 2 go to the
                    // decoder; any other type reaching here is skipped.
                    if (1 != node.m_header.frametype && 2 != node.m_header.frametype) {
                        if (8 == node.m_header.frametype) {
                            TsPlayManager.this.m_fifoAudio.add(node);
                        }
                    } else {
                        if (enabledFlag) {
                            if (node.m_header.frametype == 1) {
                                enabledFlag = false;
                            } else {
                                continue;
                            }
                        }
                        this.decodeVideoFrame(node.m_header, node.pAVData, node.nAVDataSize);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // Runs only after markStopped: frees the H.265 decoder of this slot and drops the
            // queue and YUV buffer.
            this.releaseDecoder();
            this.release();
        }

        /**
         * Releases only the H.265 decoder of this slot; the slot is marked -1 only when delete
         * reports 0, so a failed delete leaves it marked as live.
         */
        private void releaseDecoder() {
            if (m_location < 0) {
                Log.e("ReleaseDecode", " key=" + this.playbackKey + " m_location=" + m_location);
                return;
            }
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1 && 0 == HWH265_APIs.delete(m_location)) {
                ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                Log.e(TAG, "销毁H265解码器：" + this.playbackKey + "  " + m_location);
            }
        }

        private long lastBitrateTimeMs;

        /**
         * Decodes one video frame into yuvBuffer, sleeps so frames are shown at stream speed, and
         * notifies listeners; errors inside a codec branch are logged and the frame is lost.
         */
        private void decodeVideoFrame(RealMediaHeader header, byte[] stream, int length) {
            tv_SEC = header.tv_sec;
            tv_msec = header.tv_msec;
            // Frame time in ms from the header: tv_sec 12 and tv_msec 345000 give 12345.
            frameTimeMs = tv_SEC * 1000L + tv_msec / 1000L;
            nowMs = System.currentTimeMillis();
            elapsedMs = nowMs - lastBitrateTimeMs;
            // Once a second or more has passed, the bytes summed so far become bitrateKbps as
            // bytes/1024 per second: 512000 bytes over 1000 ms give 1000 * 512000 / 1024 / 1000 =
            // 500. The frame that triggers the reset is not counted.
            if (elapsedMs >= 1000L) {
                long bitrateKB = 1000L * m_nDataSize_ph / 1024L;
                bitrateKbps = (int) (bitrateKB / elapsedMs);

                lastBitrateTimeMs = nowMs;
                m_nDataSize_ph = ZERO_INT;
            } else {
                m_nDataSize_ph += length;
            }

            frameType = header.frametype;
            AppLogger.debug("core_", "doVideoData frameNo:" + header.frameno + "frameType:" + header.frametype + "codec:" + header.codec_id);
            // Only codecs 78 and 80 are decoded; other codec ids fall through the switch and
            // produce no output.
            switch (header.codec_id) {
                case 78:
                    if (this.waitingKeyFrame && frameType != 1) {
                        //丢弃非I帧
                    } else {
                        this.waitingKeyFrame = false;
                        remainLength = header.media_length;
                        if (remainLength > 0) {
                            try {
                                if (frameType == 1) {
                                    int ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(stream, length, spsInfo, 78);
                                    AppLogger.error("core_", "getSpsInfoFromFrame ret" + ret);
                                    spsOffset = spsInfo[0];
                                    spsLength = spsInfo[1];
                                    spsNalType = spsInfo[2];
                                    if (ret >= 0) {
                                        Arrays.fill(this.spsSize, 0);
                                        HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(stream, spsLength, this.spsSize, spsOffset);
                                        this.nVideoWidth = this.spsSize[0];
                                        this.nVideoHeight = this.spsSize[1];
                                    }
                                    if (lastFrameTimeStamp == 0) {
                                        lastFrameTimeMs = System.currentTimeMillis();
                                    }
                                    if (this.nVideoWidth <= 0 || this.nVideoHeight <= 0) {
                                        this.nVideoWidth = 1920;
                                        this.nVideoHeight = 1080;
                                    }
                                    AppLogger.error("core_", "m_width:" + this.nVideoWidth + " m_height:" + this.nVideoHeight);
                                }
                                if (this.nVideoWidth <= 0 || this.nVideoHeight <= 0) {
                                    return;
                                }
                                // YUV 4:2:0 size, width * height * 3 / 2: 1920x1080 needs 3110400
                                // bytes; the buffer is reallocated only when that size changes.
                                frameSize = nVideoWidth * nVideoHeight * 3 / 2;
                                if (yuvBuffer.length != frameSize) {
                                    yuvBuffer = new byte[frameSize];
                                }
                                // channelKey is the decimal slot number, so each playback key
                                // decodes on its own FfmpegIF channel.
                                h264Result = FfmpegIF.DecodingNewYUVWithStringChannel(channelKey, yuvBuffer, frameSize, stream, remainLength, decodeInfo);
                                AppLogger.verbose("core_", "retH264:" + h264Result);
                                if (h264Result <= 0) {
                                    remainLength = 0;
                                    waitingKeyFrame = true;
                                    decodeFailCount++;
                                    // Re-create the decoder after five consecutive failures
                                    if (decodeFailCount >= 5) {
                                        // The rebuilt decoder is initialised at 640x360 regardless
                                        // of the stream size; the decodeInfo check below then
                                        // adopts the size the decoder reports.
                                        FfmpegIF.DecodeReleaseWithStringChannel(channelKey);
                                        ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(channelKey, 640, 360, 28);
                                    }
                                    return;
                                } else {
                                    decodeFailCount = 0;
                                }
                                // The decoder-reported size wins over the SPS size, so the next
                                // buffer size follows the real picture.
                                if (nVideoWidth != decodeInfo[0] || nVideoHeight != decodeInfo[1]) {
                                    nVideoWidth = decodeInfo[0];
                                    nVideoHeight = decodeInfo[1];
                                }

                                // Pacing target: frameIntervalMs is the timestamp gap to the
                                // previous frame, forced to 40 ms when that gap is zero or
                                // negative, larger than 1000 ms, or there is no previous frame.
                                decodeEndTimeMs = System.currentTimeMillis();
                                if (lastFrameTimeStamp != 0) {
                                    frameIntervalMs = (int) (frameTimeMs - lastFrameTimeStamp);
                                    if (frameIntervalMs <= 0) {
                                        frameIntervalMs = 40;
                                    }
                                }
                                if (lastFrameTimeStamp == 0 || frameIntervalMs > 1000) {
                                    frameIntervalMs = 40;
                                }

                                // A gap in frame numbers (after a seek or a drop) zeroes both the
                                // target and the carried lateness, so this frame is shown without
                                // sleeping.
                                if (header.frameno != lastFrameNo + 1) {
                                    frameIntervalMs = 0;
                                    remainTimeMs = 0;
                                }

                                lastFrameNo = header.frameno;
                                lastFrameTimeStamp = frameTimeMs;
                                // Time since the previous frame finished minus the sleep already
                                // taken then, that is the work time spent on this frame; above
                                // 1000 ms it is treated as 40.
                                m_nTimeUsed = (int) (decodeEndTimeMs - lastFrameTimeMs - m_nReSleepTime);
                                if (m_nTimeUsed > 1000) {
                                    m_nTimeUsed = 40;
                                }

                                lastFrameTimeMs = System.currentTimeMillis();
                                // Sleeps only the part of the interval not already spent: interval
                                // 40, used 15, carried 0 sleeps 25. If used is 55, no sleep and 15
                                // ms is carried; the next frame with used 10 then sleeps 40 - 10 -
                                // 15 = 15.
                                if (frameIntervalMs > m_nTimeUsed + remainTimeMs) {
                                    m_nReSleepTime = frameIntervalMs - m_nTimeUsed - remainTimeMs;
                                    Thread.sleep(m_nReSleepTime);
                                    AppLogger.debug("core_", "ts_playback_m_nReSleepTime" + m_nReSleepTime + " m_nSleepTime:" + frameIntervalMs + " nTimeUsed:" + m_nTimeUsed + " m_nRemainTime:" + remainTimeMs);
                                    remainTimeMs = 0;
                                } else {
                                    remainTimeMs += m_nTimeUsed - frameIntervalMs;
                                    m_nReSleepTime = 0;
                                    AppLogger.debug("core_", "ts_playback_m_nRemainTime" + remainTimeMs + " nTimeUsed:" + m_nTimeUsed + " m_nRemainTime:" + remainTimeMs + " m_nSleepTime:" + frameIntervalMs);
                                    // Lateness above one second is dropped rather than caught up,
                                    // so a long stall does not cause a burst of unslept frames.
                                    if (remainTimeMs > 1000) {
                                        remainTimeMs = 0;
                                    }
                                }
                                // tsListener gets the frame time in ms; the IAVListeners get
                                // tv_SEC and the YUV frame.
                                if (TsPlayManager.this.tsListener != null) {
                                    TsPlayManager.this.tsListener.updateMoreDataAVInfoDate(frameTimeMs);
                                }
                                // The length passed is header.media_length; for a failed decode
                                // the method has already returned, so listeners only see decoded
                                // frames.
                                notifyListeners(streamName, nAVChannel, stream, remainLength, frameType, nVideoWidth, nVideoHeight, ZERO_INT, 78, tv_SEC, ZERO_BYTE, bitrateKbps, yuvBuffer);
                            } catch (Exception e) {
                                Log.e(TsPlayManager.TAG, e.toString(), e);
                            }
                        }
                    }
                    break;

                case 80:
                    if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1 && frameType != 1) {
                        Log.e("TsPlayManager", "clear not I frame data key=" + this.playbackKey + ",framteType=" + frameType);
                    } else if (this.waitingKeyFrame && frameType != 1) {
                        //丢弃非I帧
                    } else {
                        this.waitingKeyFrame = false;
                        if (frameType == 1) {
                            HWH265_GetWidth_APIs.getSpsInfoFromFrame(stream, length, spsInfo, 80);
                            spsOffset = spsInfo[0];
                            spsLength = spsInfo[1];
                            spsNalType = spsInfo[2];
                            Arrays.fill(this.spsSize, 0);
                            HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(stream, spsLength, this.spsSize, spsOffset);
                            if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, this.spsSize[0], this.spsSize[1]);
                                nVideoWidth = this.spsSize[0];
                                nVideoHeight = this.spsSize[1];
                            } else {
                                // Re-create the decoder when the resolution changes
                                if (this.spsSize[0] != nVideoWidth || this.spsSize[1] != nVideoHeight) {

                                    // The slot is set to -1 before re-creation so a failed create
                                    // leaves it marked as absent.
                                    HWH265_APIs.delete(m_location);
                                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                                    ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, this.spsSize[0], this.spsSize[1]);
                                    nVideoWidth = this.spsSize[0];
                                    nVideoHeight = this.spsSize[1];
                                }
                            }
                            if (lastFrameTimeStamp == 0) {
                                lastFrameTimeMs = System.currentTimeMillis();
                            }
                            AppLogger.error("core_", "m_width:" + this.nVideoWidth + " m_height:" + this.nVideoHeight);
                        }
                        // The loop body runs once: h265RemainLength is set to 0 at its end, and
                        // every early exit returns.
                        h265RemainLength = header.media_length;
                        while (h265RemainLength > 0) {
                            try {
                                if (nVideoWidth <= 0 || nVideoHeight <= 0) {
                                    return;
                                }
                                frameSize = nVideoWidth * nVideoHeight * 3 / 2;
                                if (yuvBuffer.length != frameSize) {
                                    yuvBuffer = new byte[frameSize];
                                }
                                h265Result = HWH265_APIs.decodeAU(m_location, stream, h265RemainLength, yuvBuffer, frameSize, decodeInfo);
                                AppLogger.verbose("core_", "HWH265_APIs retH265:" + h265Result);
                                if (h265Result <= 0) {
                                    h265RemainLength = 0;
                                    Log.e("test_decode", "retH265 no decode data");
                                    waitingKeyFrame = true;
                                    return;
                                }
                                if (decodeInfo[0] > 0) {
                                    if (nVideoWidth != decodeInfo[0] || nVideoHeight != decodeInfo[1]) {
                                        Log.e(TsPlayManager.TAG, "bmp width and height,change=" + decodeInfo[2]);
                                        return;
                                    }
                                }
                                decodeEndTimeMs = System.currentTimeMillis();
                                if (lastFrameTimeStamp != 0) {
                                    frameIntervalMs = (int) (frameTimeMs - lastFrameTimeStamp);
                                    if (frameIntervalMs <= 0) {
                                        frameIntervalMs = 40;
                                    }
                                }
                                if (lastFrameTimeStamp == 0 || frameIntervalMs > 1000) {
                                    frameIntervalMs = 40;
                                }

                                // Same pacing as the H.264 branch; the difference is that the
                                // clock restarts at decodeEndTimeMs rather than after the sleep,
                                // and m_nReSleepTime is subtracted next time to compensate.
                                if (header.getFrameno() != lastFrameNo + 1) {
                                    frameIntervalMs = 0;
                                    remainTimeMs = 0;
                                }

                                lastFrameNo = header.getFrameno();
                                lastFrameTimeStamp = frameTimeMs;
                                m_nTimeUsed = (int) (decodeEndTimeMs - lastFrameTimeMs - m_nReSleepTime);
                                if (m_nTimeUsed > 1000) {
                                    m_nTimeUsed = 40;
                                }

                                lastFrameTimeMs = decodeEndTimeMs;
                                if (frameIntervalMs > m_nTimeUsed + remainTimeMs) {
                                    m_nReSleepTime = frameIntervalMs - m_nTimeUsed - remainTimeMs;
                                    Thread.sleep(m_nReSleepTime);
                                    AppLogger.debug("core_", "obs sleepTime:" + m_nReSleepTime);
                                    remainTimeMs = 0;
                                } else {
                                    remainTimeMs += m_nTimeUsed - frameIntervalMs;
                                    m_nReSleepTime = 0;
                                    if (remainTimeMs > 1000) {
                                        remainTimeMs = 0;
                                    }
                                }

                                if (TsPlayManager.this.tsListener != null) {
                                    TsPlayManager.this.tsListener.updateMoreDataAVInfoDate(frameTimeMs);
                                }
                                // The length argument is the H.265 access-unit length from the
                                // header, unchanged by the decode.
                                notifyListeners(streamName, nAVChannel, stream, h265RemainLength, frameType, nVideoWidth, nVideoHeight, ZERO_INT, 80, tv_SEC, ZERO_BYTE, bitrateKbps, yuvBuffer);
                            } catch (Exception e) {
                                Log.e(TsPlayManager.TAG, e.toString(), e);
                            }
                            h265RemainLength = 0;
                        }
                    }
                    break;
            }
        }

        /**
         * Sends the date and the YUV frame to the listener registered under the playback key and
         * to the one under identity_10000; both receive playbackKey as the last argument.
         */
        public void notifyListeners(String identity, int channel, byte[] in_buf, int in_size, int frameType, int width, int height, int nVideoColor,
                                    int codec, int sec, byte type, int bitrateKbps, byte[] yuvBuffer) {

            listener = TsPlayManager.this.avListeners.get(playbackKey);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(identity, channel, sec, type);
                listener.updateMoreYUVFrame(identity, channel, yuvBuffer, width, height, bitrateKbps, playbackKey);
            }
            listener = TsPlayManager.this.avListeners.get(listenerKey);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(identity, channel, sec, type);
                listener.updateMoreYUVFrame(identity, channel, yuvBuffer, width, height, bitrateKbps, playbackKey);
            }

        }
    }

    /**
     * Gives the key a free slot in 0..15, searching 16 candidates from the cursor: with cursor 0
     * and slots 0 and 1 taken, slot 2 is stored and the cursor becomes 3. If all 16 are taken,
     * nothing is stored. Synchronized with deleteLocation so two keys cannot claim one slot.
     */
    private synchronized void addLocation(String identity, String channel) {
        String tempKey = identity + "_" + channel;
        tsPlaybackKey = tempKey;
        obsChannel = "0";
        // A key that already has a slot keeps it; only tsPlaybackKey and obsChannel change.
        if (!m_locationList.containsKey(tempKey)) {
            // The modulo wraps the cursor, which can reach 16 after slot 15 is taken.
            for (int i = m_locations.get("location").intValue(); i < m_locations.get("location") + 16; ++i) {
                if (!m_locationList.containsValue(i % 16)) {
                    m_locationList.put(tempKey, i % 16);
                    m_locations.put("location", i % 16 + 1);
                    return;
                }
            }
        }
    }

    /**
     * Frees the key's slot so addLocation can reuse it, and stops its thread; the thread releases
     * its own decoder when its loop ends.
     */
    private synchronized void deleteLocation(String identity, String channel) {
        String listKey = identity + "_" + channel;
        if (m_locationList.containsKey(listKey)) {
            m_locationList.remove(listKey);
        }
        if (m_fifoMap.containsKey(listKey)) {
            VideoPlayThread danaoThread = m_fifoMap.get(listKey);
            danaoThread.markStopped();
            m_fifoMap.remove(listKey);
        }
    }

    /**
     * Stores the listener when the key is new; on an existing key it replaces the old one only if
     * this listener is not already registered under any key, so re-registering the same listener
     * changes nothing.
     */
    public void regAVListener(String identity, int channel, IAVListener listener) {
        String devChannel = identity + "_" + channel;
        if (!avListeners.containsKey(devChannel)) {
            avListeners.put(devChannel, listener);
        } else {
            if (!avListeners.containsValue(listener)) {
                avListeners.put(devChannel, listener);
            }
        }
    }

    /**
     * Removes listeners for all keys, not just one device.
     */
    public void unregAVListener() {
        if (avListeners != null) {
            avListeners.clear();
        }
    }

    /**
     * Creates and starts the AudioTrack once; returns true only on the call that created it, so
     * later calls return false while the track keeps playing.
     */
    public synchronized boolean initAudioDev(int sampleRate, int channels, int bits) {
        boolean flag = false;
        if (false == audioTrackInit) {
            AppLogger.error("core_", "initAudioDev start");
            // The run loop calls this with channels 0 and bits 1, giving channelConfig 2 and
            // audioFormat 2 (16-bit PCM).
            int channelConfig = channels == 1 ? 3 : 2;
            int audioFormat = bits == 1 ? 2 : 3;
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // -2 and -1 are AudioTrack's error returns (bad value and error); the track is not
            // created and false is returned.
            if (-2 != minBufferSize && -1 != minBufferSize) {
                try {
                    // Stream type 3 is music and mode 1 is streaming, so write() feeds samples as
                    // they are decoded.
                    audioTrack = new AudioTrack(3, sampleRate, channelConfig, audioFormat, minBufferSize, 1);
                } catch (IllegalArgumentException Ex) {
                    Ex.printStackTrace();
                    return flag;
                }

                audioTrack.play();
                flag = true;
                audioTrackInit = flag;
                AppLogger.error("core_", "initAudioDev stop");
            }
        }
        return flag;
    }

    /**
     * Stops and releases the track and clears the flag so a later initAudioDev can create a new
     * one.
     */
    public synchronized void deinitAudioDev() {
        if (audioTrackInit) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            audioTrackInit = false;
        }
    }

    /**
     * Drains m_fifoAudio: drops nodes while muted, creates the AudioTrack on first use and writes
     * G.711-decoded or raw PCM samples.
     */
    class AudioPlayThread implements Runnable {
        public static final int PCM_BUFFER_SIZE = 5120;
        public static final int FRAME_BYTES = 320;
        public static final int DECODED_FRAME_BYTES = FRAME_BYTES * 2;
        /**
         * Output PCM buffer; grows through ensurePcmCapacity and never shrinks.
         */
        byte[] pcmOutBuffer = new byte[PCM_BUFFER_SIZE];
        byte[] decodedBuffer = new byte[DECODED_FRAME_BYTES];
        private byte[] audioData = new byte[1];
        private int pcmLength;
        private int[] decoderState = new int[1];
        private int chunkOffset = 0;
        private int chunkCount;

        /**
         * Clears the timing fields declared below.
         */
        public void resetTimers() {
            this.lastTimeMs = 0;
            this.elapsedTimeMs = 0;
            this.playedTimeMs = 0;
            this.writtenTimeMs = 0;
            this.remainTimeMs = 0;
            this.frameTimeMs = 0;
        }

        private long lastTimeMs = 0;
        private long elapsedTimeMs = 0;
        private long playedTimeMs = 0;
        private long writtenTimeMs = 0;
        private int remainTimeMs = 0;
        private long frameTimeMs = 0;
        /**
         * Holds the 320-byte pieces between the two passes of splitAudioFrames.
         */
        ArrayList<byte[]> audioChunks = new ArrayList<>();

        /**
         * 将大帧音频数据分割为320字节的小帧
         *
         * @return 分割后的数据
         */
        private byte[] splitAudioFrames(byte[] inputData, int inputLength) {
            // Input is read as 320 payload bytes followed by 28 skipped bytes, a 348-byte stride:
            // 696 bytes give pieces at offsets 0 and 348 and a 640-byte result. Input of 320 bytes
            // or less is returned unchanged.
            if (inputLength > FRAME_BYTES) {
                audioChunks.clear();
                chunkOffset = 0;
                while (chunkOffset < inputLength) {
                    byte[] chunk = new byte[FRAME_BYTES];
                    System.arraycopy(inputData, chunkOffset, chunk, 0, FRAME_BYTES);
                    audioChunks.add(chunk);
                    chunkOffset += FRAME_BYTES + 28;
                }
                chunkCount = audioChunks.size();
                inputData = new byte[chunkCount * FRAME_BYTES];
                int index = 0;
                for (byte[] chunk : audioChunks) {
                    System.arraycopy(chunk, 0, inputData, index * FRAME_BYTES, FRAME_BYTES);
                    index++;
                }
            }
            return inputData;
        }

        /**
         * 播放音频帧数据
         */
        private void playAudioFrame(int codecId, byte[] inputData, int inputLength) {
            // Codecs 137 and 138 are decoded in 320-byte blocks, each into 640 bytes of PCM; codec
            // 140 is written as is; any other codec id plays nothing.
            switch (codecId) {
                case 138:
                case 137:
                    int audioLength = inputData.length;
                    AppLogger.verbose("core_", "nAudioDataSize:" + audioLength);
                    pcmLength = 0;
                    Arrays.fill(this.decoderState, 0);
                    // Uses the array length, not inputLength; bytes beyond the last whole 320-byte
                    // block are ignored: 1000 bytes give 3 blocks and 1920 PCM bytes.
                    int frameCount = audioLength / FRAME_BYTES;
                    ensurePcmCapacity(frameCount * DECODED_FRAME_BYTES);
                    for (int i = 0; i < frameCount; ++i) {
                        // Copies block i to the front of the input array because the decoder call
                        // always reads from offset 0; this overwrites earlier blocks, which are
                        // already decoded.
                        System.arraycopy(inputData, i * FRAME_BYTES, inputData, 0, FRAME_BYTES);
                        if (codecId == 138){
                            AdpcmCodec.G711A_AudioDecode(decodedBuffer, decoderState, inputData, FRAME_BYTES);
                        }else if (codecId == 137){
                            AdpcmCodec.G711U_AudioDecode(decodedBuffer, decoderState, inputData, FRAME_BYTES);
                        }
                        // Decoded blocks are appended so the whole frame goes to the track in one
                        // write.
                        System.arraycopy(decodedBuffer, 0, pcmOutBuffer, pcmLength, DECODED_FRAME_BYTES);
                        pcmLength += DECODED_FRAME_BYTES;
                    }
                    audioTrack.write(pcmOutBuffer, 0, pcmLength);
                    break;
                case 140:
                    // Clamped to the range 0 to the array length so arraycopy stays in bounds even
                    // if the header length is wrong.
                    int pcmDataLength = Math.max(0, Math.min(inputLength, inputData.length));
                    ensurePcmCapacity(pcmDataLength);
                    System.arraycopy(inputData, 0, pcmOutBuffer, 0, pcmDataLength);
                    audioTrack.write(pcmOutBuffer, 0, pcmDataLength);
                    break;
            }
        }

        /**
         * Grows the PCM buffer to at least size bytes; existing contents are not kept.
         */
        private void ensurePcmCapacity(int size) {
            if (pcmOutBuffer.length < size) {
                pcmOutBuffer = new byte[size];
            }
        }

        /**
         * Clears leftover audio first; runs until audioThreadRun is cleared or another thread
         * replaces this one as audioThread.
         */
        @Override
        public void run() {
            boolean trackError = true;
            m_fifoAudio.clear();
            audioData[0] = 0;
            AppLogger.verbose("core_", "ThreadPlayAudio is run");
            // Checking identity lets a replaced thread exit even if audioThreadRun was set true
            // again for its successor.
            while (audioThreadRun && TsPlayManager.this.audioThread == this) {
                // Sleeps 5 ms when empty; pausing is only checked when audio is queued, and paused
                // nodes stay queued.
                if (m_fifoAudio.isEmpty()) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                } else {
                    if (isPlaybackPauseByUser) {
                        try { Thread.sleep(20); } catch (InterruptedException e) { e.printStackTrace(); }
                        continue;
                    }
                    VideoNodeByProtocol node = null;
                    AppLogger.verbose("core_", "audio size:" + m_fifoAudio.size());
                    node = m_fifoAudio.poll();
                    if (node == null) {
                        continue;
                    }
                    // Muted nodes are consumed and discarded, so the audio queue does not back up
                    // while audio is off.
                    if (!audioPlayControl) {
                        continue;
                    }
                    // Tries to create the track on every unmuted frame until one call returns
                    // true; if the track was created by an earlier thread this call returns false
                    // and the existing track is used.
                    if (trackError && initAudioDev(16000, 0, 1)) {
                        audioTrack.play();
                        trackError = false;
                    }

                    // Playback uses the node's own array and nAVDataSize as its length.
                    int audioDataSize = node.nAVDataSize;
                    if (audioData.length != audioDataSize) {
                        audioData = new byte[audioDataSize];
                    }
                    audioData = node.pAVData;
                    playAudioFrame(node.m_header.codec_id, node.pAVData, audioDataSize);
                }
            }
            // Releases the track only when stopPlayback cleared the reference; a thread ended by
            // replacement leaves it for its successor.
            if (TsPlayManager.this.audioThread == null) {
                TsPlayManager.this.deinitAudioDev();
            }
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }
    }

    //------------------------Mp4格式转换-------------------------------//

    //prv格式转MP4
    public void startRecord(String recordPath) {
        isRecording = true;
        recordFileName = recordPath;
    }

    public synchronized void stopRecord() {
        isRecording = false;
        if (isRecordPrepare) {
            RecordFileWriter.close(easyCamRecordBuffer);
            isRecordPrepare = false;
            //转换MP4
            convertPrv2Mp4(recordFileName);

        }
    }

    /**
     * Starts an MP4 conversion of a recorded file; failures call onFail, and a started conversion
     * is finished by onMp4ConvertProgress.
     */
    public void convertPrv2Mp4(String srcPath) {
        // Replaces the extension: "/rec/a.prv" becomes "/rec/a.mp4"; the path must contain a '.'
        // or substring throws.
        String dstPath = srcPath.substring(0, srcPath.lastIndexOf(".")) + ".mp4";
        File file = new File(srcPath);
        // A missing or empty source file has length 0 and is reported as failed before the
        // converter is called.
        if (file.length() == 0) {
            if (mp4OverListener != null) {
                mp4OverListener.onFail();
            }
            return;
        }
        // The result array holds a status in index 0 (0 means created) and a conversion index in
        // index 1.
        final int[] ret = Mp4V2Converter.createFile(0, srcPath, dstPath, 1, 16000, 0);
        if (ret == null) {
            AppLogger.error("core_", "mp4 createFile error");
            if (mp4OverListener != null) {
                mp4OverListener.onFail();
            }
            return;
        }
        AppLogger.error("core_", "mp4 array:" + ret[0] + "/" + ret[1]);
        final int index = ret[1];

        // Records the index so onMp4ConvertProgress ignores reports for indices not started here.
        if (ret[0] == 0) {
            if (mp4ConvertIndexSet == null) {
                mp4ConvertIndexSet = new HashSet<>();
            }
            mp4ConvertIndexSet.add(index);
            Mp4V2Converter.getInstance().setSrcPath(srcPath);
            Mp4V2Converter.getInstance().setDesPath(dstPath);
        } else {
            AppLogger.error("core_", "mp4 createFile error:" + ret[0]);
            // On a non-zero status the converter index is destroyed and the listener told the
            // conversion failed.
            int destoryRet = Mp4V2Converter.destroy(index);
            if (mp4ConvertIndexSet != null) {
                mp4ConvertIndexSet.remove(index);
            }
            if (mp4OverListener != null) {
                mp4OverListener.onFail();
            }
            AppLogger.error("core_", "mp4 createFile error destroy:" + destoryRet);
        }
    }

    /**
     * Forwards progress for known indices; at exactly 100 it frees the converter on a pool thread
     * and, if the MP4 exists, deletes the source and reports success.
     */
    public void onMp4ConvertProgress(final int index, final double progress, final String srcPath, final String desPath) {
        AppLogger.debug("onProgress_", "index:" + index + " progress:" + progress);
        // Progress for an index not recorded by convertPrv2Mp4 is ignored entirely.
        if (mp4ConvertIndexSet != null && mp4ConvertIndexSet.contains(index)) {
            if (mp4OverListener != null) {
                mp4OverListener.onProgress((int) progress);
            }
            if (progress == 100 && srcPath != null && desPath != null) {
                // Cleanup runs on the pool so the progress callback returns without waiting on
                // destroy or file I/O.
                DevicesManage.getInstance().cachedThreadPool.execute(() -> {
                    int destroyRet = Mp4V2Converter.destroy(index);
                    mp4ConvertIndexSet.remove(index);
                    AppLogger.error("onProgress_", "destroy:" + destroyRet);
                    File file = new File(desPath);
                    // The source is deleted only when the MP4 exists; otherwise neither file is
                    // touched and no success or failure is reported.
                    if (file.exists()) {
                        new File(srcPath).delete();
                        AppLogger.info("core", "prv_delete" + srcPath);
                        if (mp4OverListener != null) {
                            mp4OverListener.onSuccess(desPath);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives progress, success and failure from convertPrv2Mp4 and onMp4ConvertProgress.
     */
    public void setMp4OverListener(OnMp4ConvertOver mp4OverListener) {
        this.mp4OverListener = mp4OverListener;
    }

    //-------------------------ts 回调监听-----------------------------/

    public void setTsListener(OnTsParseListener tsListener) {
        // Receives loading state, parse back-pressure and frame times from the video thread; null
        // disables these callbacks.
        this.tsListener = tsListener;
    }

}
