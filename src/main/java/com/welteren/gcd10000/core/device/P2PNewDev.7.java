package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.log.AppLogger;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.BufferedOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {

    private static final String LOG_TAG;

    public static final String CONN_SERVER_TYPE = "CONN_SERVER";

    public static final int INVALID_HANDLE = -1;

    public static final int BUFFER_SIZE;
    public static final int MAX_BUF_SIZE;

    /**
     * Sessions keyed by did, kept in insertion order.
     */
    private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<>();

    private boolean audioEnabled = false;
    public boolean audioSending = false;
    public String currentDid;
    public int currentChannel;

    public boolean m_isPlaybackPauseByUser = false;

    public boolean recording = false;

    public boolean isRunning3 = true;
    public boolean isConnecting = false;
    public boolean isRecording2 = false;
    public boolean isConnecting2 = false;

    private int playbackSpeed = 1;

    public boolean isBusy = false;

    BufferedOutputStream outputStream;

    public class DeviceSession implements Serializable {

        private static final long serialVersionUID = -4742548729710406686L;

        /* 设备的一些基础信息保存至这个类里面 */
        public String did;/* 设备的did */
        public st_PPCS_Session ppcsSession;/* 该设备对应的session携带的一些信息 */
        public int handleSession = -1;/* 该设备对应的session标志 */
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();
        public boolean isLoadThread = false;//用于标记是否开启该线程
        public ReceiveThread receiveThread = null;

        /**
         * Resets the connection state but keeps the registered listeners. clear() drops those too.
         * -1 matches INVALID_HANDLE.
         */
        public void clearData() {
            this.handleSession = -1;
            this.ppcsSession = null;
            this.isLoadThread = false;
        }

        public void clear() {
            this.handleSession = -1;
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

        /**
         * Two sessions are equal when their did values match. A session with a null did never
         * equals anything.
         */
        public boolean equals(Object object) {
            if (this.did != null && object != null && this.did.equals(((DeviceSession) object).did)) {
                return true;
            } else {
                return false;
            }
        }

    }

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

        public FrameDecoder(String key, String did, int channel, int fiFoCurrentSize, int m_location, String avListenerKey) {
            this.fifo = new VideoFifo(fiFoCurrentSize);
            this.key = new String(key);
            this.did = new String(did);
            this.channel = channel;
            this.channelLocation = m_location;
            // channelKey names this channel's FFmpeg decoder. channelLocation indexes the
            // ConstantsCore decoder arrays, so it must be within their bounds.
            this.channelKey = String.valueOf(channelLocation);
            // Without a session for this did the thread is created already stopped. run() then
            // only releases and exits.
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
        private Integer nProfileIdc = new Integer(0);
        private Integer nLevelIdc = new Integer(0);
        private Integer nConstraintFlags = new Integer(0);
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
                boolean l = true;
                boolean FirstFrametypeIsI = false;
                while (running) {
                    if (fifo.isEmpty()) {//返回true时队列中没有数据
                        Thread.sleep(20);
                        continue;
                    }

                    // At startup, frames are discarded until the first I-frame, which is decoded
                    // at once. After that, steady decoding starts only once more than 3 frames are
                    // queued.
                    if (l) {
                        if (readI) {
                            readmedia = fifo.poll();
                            if (readmedia.m_header.frametype == 1) {//取出第一帧
                                AppLogger.e("core_", "第一个I帧 frameNo:" + readmedia.m_header.frameno);
                                handleVideoFrame(readmedia.m_header, readmedia.pAVData, readmedia.nAVDataSize);
                                readI = false;
                            }
                            continue;
                        }

                        if (fifo.size() > 3)
                            l = false;
                        else{
                            Thread.sleep(20);
                            continue;
                        }
                    }
                    //开始从fifo里取出数据进行解码
                    if (audioEnabled) {
                        if (!audioSending) {
                            // Hysteresis on the queue length: ask the device to pause at 100
                            // queued frames and to resume at 30 or fewer. This way the request
                            // does not toggle on every frame. FirstFrametypeIsI records that a
                            // pause is outstanding.
                            if (fifo.size() >= 100 && !FirstFrametypeIsI) {//缓存队列数据达到100
                                // 通知设备暂停回放
                                DevicesManage.getInstance().playbackPause(did, "true");
                                FirstFrametypeIsI = true;

                            } else if (fifo.size() <= 30 && FirstFrametypeIsI) {
                                // 通知设备恢复回放
                                DevicesManage.getInstance().playbackPause(did, "false");
                                FirstFrametypeIsI = false;
                            }
                        } else {
                            // While audioSending is set, any outstanding pause is lifted so that
                            // frames keep arriving.
                            if (FirstFrametypeIsI) {
                                // 通知设备恢复回放
                                DevicesManage.getInstance().playbackPause(did, "false");
                                FirstFrametypeIsI = false;
                            }
                        }

                        // A user pause stops consumption but keeps the queued frames.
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
            // Runs after the loop ends, whether through running or an interrupt. The decoder slot
            // is released before the buffers are dropped.
            releaseDecoder();
            release();
            AppLogger.e("FIFODecode", "销毁解码线程：" + this.key +"  m_location=" + channelLocation);
        }

        /**
         * After this, the object holds no queue, buffer or listeners and cannot decode again.
         */
        public void release() {
            fifo = null;
            yuvBuffer = null;
            listener = null;
            avListener = null;
        }

        private void releaseDecoder() {
            // Only the H265 slot for this channelLocation is released. It is marked free with -1
            // only if delete returns 0, so a failed delete leaves it marked as in use.
            if (ConstantsCore.m_nInitH265DecoderMore[channelLocation] != -1) {
                int ret = HWH265_APIs.delete(channelLocation);
                if (ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[channelLocation] = -1;
                }
            }
        }

        /**
         * Frames are filtered by mode and by key-frame state before decoding. Returning early
         * drops the frame without changing lastFrameNo or lastPts.
         */
        private void handleVideoFrame(RealMediaHeader realMediaHeader, byte[] data, int dataSize) {
            tv_sec = realMediaHeader.tv_sec;
            tv_msec = realMediaHeader.tv_msec;
            frametype = realMediaHeader.frametype;
            if (audioEnabled){
                // Presentation time in milliseconds, built from the seconds and milliseconds
                // fields.
                pts = tv_msec + tv_sec * 1000L;
                if (audioSending) {
                    if (lastReserved == realMediaHeader.resevered[0]) {
                        // A frame that still carries the previous resevered[0] marker was queued
                        // before the switch. It and everything queued behind it are discarded.
                        fifo.clear();
                        return;
                    }
                    // After a switch, decoding resumes only on an I-frame with a new marker. Only
                    // then is audioSending cleared.
                    if (frametype != 1) {
                        return;
                    }
                    lastReserved = realMediaHeader.resevered[0];
                    audioSending = false;
                } else {
                    lastReserved = realMediaHeader.resevered[0];
                }

                // In this mode a non-I frame must directly follow the last decoded frame number,
                // or it is dropped.
                if (lastFrameNo + 1 != realMediaHeader.frameno && frametype != 1) {
                    return;
                }
            }else {
                pts = tv_msec / 1000L + tv_sec * 1000L;
            }

            nowtime = System.currentTimeMillis();
            elapsedTime = nowtime - fpsLastUpdateTime;
            // The rate is recomputed at most once every 5 seconds. Between updates the last value
            // is passed on.
            if (elapsedTime >= 5000L) {
                // Bytes received over the window, scaled to kilobytes per second. For example,
                // 5,120,000 bytes in 5000 ms gives 1000. The frame that closes the window starts
                // the new count at zero.
                fps = (int) (m_nFpsTotalRecvSize * 1000L / 1024L / elapsedTime);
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

                            nProfileIdc = spsInfo[0];
                            nLevelIdc = spsInfo[1];
                            nConstraintFlags = spsInfo[2];
                            if (ret < 0) {
                                return;
                            }

                            Arrays.fill(m_dwResolution, 0);
                            HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(data, nLevelIdc, m_dwResolution,
                                    nProfileIdc);

                            videoWidth = m_dwResolution[0];
                            videoHeight = m_dwResolution[1];

                            if (lastPts == 0) {
                                lastDecodeTime = System.currentTimeMillis();
                            }

                            // If the SPS gives no usable size, the code assumes 1920x1080 so
                            // decoding can still start.
                            if (videoWidth <= 0 || videoHeight <= 0) {
                                videoWidth = 1920;
                                videoHeight = 1080;
                            }

                            // Sizes above 10 times 1920x1080 are treated as bad parses. This caps
                            // the YUV buffer at 311,040,000 bytes.
                            if (videoWidth > (1920 * 10) || videoHeight > (1080 * 10)) {
                                videoWidth = 1920;
                                videoHeight = 1080;
                            }

                        }

                        // Before the first I-frame has set a size, non-I frames are skipped.
                        if (videoWidth <= 0 || videoHeight <= 0)
                            break;

                        if (!audioEnabled) {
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

                        // One full-size luma plane plus two quarter-size chroma planes. For
                        // example, 1920x1080 needs 3,110,400 bytes. The buffer is reallocated only
                        // when the size changes.
                        yuvSize = videoWidth * videoHeight * 3 / 2;
                        if (yuvBuffer.length != yuvSize) {
                            yuvBuffer = new byte[yuvSize];
                        }
                        decodeResult = FfmpegIF.DecodingNewYUVWithStringChannel(channelKey,
                                yuvBuffer, yuvSize, data, mediaLength, retH264);

                        // A return value of 1 means a picture was produced. Any other value makes
                        // later frames wait for an I-frame. After more than 5 failures in a row
                        // the decoder is rebuilt. The count is not reset by the rebuild, so each
                        // further failure rebuilds again until a decode succeeds.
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
                        // From here on, the size reported by the decoder takes priority over the
                        // SPS value.
                        if (videoWidth != retH264[0] || videoHeight != retH264[1]) {
                            AppLogger.e("doVideoData", "yuv width and height is change: " + videoWidth + " "
                                    + videoHeight + " " + retH264[0] + " " + retH264[1] + " " + key);
                            videoWidth = retH264[0];
                            videoHeight = retH264[1];
                        }

                        decodeEndTime = System.currentTimeMillis();

                        if (lastPts != 0) {
                            sleepMs = (int) (pts - lastPts);
                            AppLogger.e("core_", "m_nSleepTime:" + sleepMs);
                            // A pts that does not move forward falls back to a 40 ms frame gap.
                            if (sleepMs <= 0) {
                                sleepMs = 40;
                            }
                        }

                        // 如果时间过大，则重置
                        if ((lastPts == 0 || sleepMs > 1000) && playbackSpeed == 1) {
                            sleepMs = 40;
                            AppLogger.e("core_", "m_nSleepTime:" + sleepMs);
                        }
                        // Above normal speed, gaps of up to 8000 ms are kept, because they are
                        // divided by the speed before sleeping.
                        if (sleepMs > 2 * 4000 && playbackSpeed > 1) {
                            sleepMs = 40;
                        }
                        // After a frame-number gap at normal speed the next frame is shown at
                        // once, and the carried debt is cleared.
                        if (realMediaHeader.frameno != lastFrameNo + 1 && playbackSpeed == 1) {
                            sleepMs = 0;
                            remainTimeMs = 0;
                        }

                        lastFrameNo = realMediaHeader.frameno;
                        lastPts = pts;
                        // Time spent since the previous decode, minus the share of it spent
                        // sleeping, so only decode and delivery cost counts against the next wait.
                        // For example, 65 ms elapsed with a 25 ms sleep at speed 1 gives 40 ms
                        // used. The division by playbackSpeed is integer division.
                        m_nTimeUsed = (int) (decodeEndTime - lastDecodeTime - reSleepMs / playbackSpeed);
                        // A stall longer than one second counts as 40 ms so it does not build up a
                        // large debt.
                        if (m_nTimeUsed > 1000) {
                            AppLogger.e("core_", "nTimeUsed:" + m_nTimeUsed);
                            m_nTimeUsed = 40;
                        }
                        lastDecodeTime = System.currentTimeMillis();
                        if (!audioEnabled) {
                            // In live mode, frames are paced only while at most 3 are queued. A
                            // longer queue is drained at full speed and the timing carry-over is
                            // dropped so that it catches up.
                            if (fifo.size() <= 3) {//直播
                                // Live pacing: wait only for the part of the pts gap not already
                                // used up by work or by earlier overrun. For example, a 40 ms gap
                                // with 15 ms used and no debt sleeps 25 ms. With 55 ms used, it
                                // does not sleep and carries 15 ms of debt into remainTimeMs for
                                // the next frame.
                                if (sleepMs > m_nTimeUsed + remainTimeMs) {
                                    reSleepMs = sleepMs - m_nTimeUsed - remainTimeMs;
                                    // An interrupt here is only logged and decoding goes on. The
                                    // thread ends only through running or an interrupt during the
                                    // sleeps in run().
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

                            // Overrun debt above one second is discarded so that one stall cannot
                            // keep later frames from ever sleeping.
                            if (remainTimeMs > 1000) {
                                remainTimeMs = 0;
                            }
                        }

                        updateListeners(did, channel, videoWidth, videoHeight,
                                tv_sec, fps, yuvBuffer);
                    }

                }
                break;

                case 0x50://80, H265
                    // Until this channel's H265 decoder exists, which is marked by -1 in the slot,
                    // only I-frames are let through, because the decoder is created from an
                    // I-frame's SPS.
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
                            nProfileIdc = spsInfo[0];
                            nLevelIdc = spsInfo[1];
                            nConstraintFlags = spsInfo[2];
                            if (ret < 0) {
                                AppLogger.e("core_","getSpsInfoFromFrame 265_I Ret:" + ret);
                                return;
                            }

                            Arrays.fill(m_dwResolution, 0);
                            int ret2 = HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(data, nLevelIdc,
                                    m_dwResolution, nProfileIdc);
                            // A failed parse is only logged. The nonpositive-size fallback below
                            // still gives the decoder a size.
                            if (ret2 < 0) {
                                AppLogger.e("core_","h265ParseSequenceParameterSet 265_I Ret:" + ret2);
                            }

                            if ((m_dwResolution[0] <= 0) || (m_dwResolution[1] <= 0)) {
                                m_dwResolution[0] = 1920;
                                m_dwResolution[1] = 1080;
                                AppLogger.d("core_","dataSize <= 0 resize 1920:1080");
                            }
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

                        if (!audioEnabled) {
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
                        // The loop body runs at most once, because frameLength is set to 0 at the
                        // end. Any exception inside is logged and drops only this frame.
                        while (frameLength > 0 && videoWidth > 0 && videoHeight > 0) {
                            try {
                                // Keeps the YUV allocation within the same 10x bound as the H264
                                // path.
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
                                // A result of zero or less counts as failure. Later frames wait
                                // for an I-frame, and no rebuild counter is kept on this path.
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
                                if (!audioEnabled) {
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
                                        tv_sec, fps, yuvBuffer);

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
        private int fps = 0;
        private int decodeFailCount = 0;

        private long nowtime = 0;

        public final void updateListeners(String did, int channel, int width, int height, int tv_sec, int fps, byte[] yuvBuffer) {
            // Once running is cleared, no more frames are delivered, even from a decode already in
            // progress.
            if (!running) {
                AppLogger.e("core_", "线程销毁 updateAllDate不再执行");
                return;
            }
            // Looked up on every frame, so a listener replaced in the map under key is picked up.
            // The listener captured at construction is notified as well.
            listener = avListenerMap.get(key);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(did, channel, tv_sec, lastReserved);
                listener.updateMoreYUVFrame(did, channel, yuvBuffer, width, height, fps, key);
            }
            if (avListener != null) {
                avListener.updateMoreDataAVInfoDate(did, channel, tv_sec, lastReserved);
                avListener.updateMoreYUVFrame(did, channel, yuvBuffer, width, height, fps, key);
            }
        }
    }

}
