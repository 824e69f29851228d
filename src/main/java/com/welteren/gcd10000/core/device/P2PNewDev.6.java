package com.welteren.gcd10000.core.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.welteren.core.AdpcmCodec;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.LocalAudioNode;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.SpeakHeader;
import com.welteren.gcd10000.core.entity.TalkHeader;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.log.AppLogger;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.protocol.Protocol_APIs;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {

    private static final String LOG_TAG;

    public static final String CONN_SERVER_TYPE = "CONN_SERVER";

    public static final int ERROR_CODE = -5000;

    public static final int INVALID_HANDLE = -1;

    public static final int BUFFER_SIZE;
    public static final int MAX_BUF_SIZE;

    public int state;

    private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<>();
    public ConcurrentHashMap<String, DeviceChannel> deviceChannels = new ConcurrentHashMap<>(16);
    public ConcurrentHashMap<String, DeviceStream> deviceStreams = new ConcurrentHashMap<>(16);
    public ConcurrentHashMap<String, SessionTask> sessionTasks = new ConcurrentHashMap<>(4);

    private boolean isRunning = false;
    public boolean enabled = true;

    private boolean isRunning2 = false;
    private AudioSendThread audioSendThread = null;

    private boolean isRecording = false;

    private boolean isAudioMuted = false;

    private AudioBuffer audioBuffer = new AudioBuffer();
    private AudioBuffer dataDispatcher = new AudioBuffer();
    private AudioTrack audioOutTrack = null;
    private AudioTrack audioInTrack = null;

    private boolean audioEnabled = false;
    public boolean audioSending = false;
    public boolean m_isPlaybackPauseByUser = false;
    LocalPlaybackReader localPlaybackReader = null;

    /**
     * Per-device connection state. It holds the native session, its handle (-1 when not
     * connected), registered listeners and the receive thread.
     */
    public class DeviceSession implements Serializable {
        private static final long serialVersionUID = -4742548729710406686L;
        public String did;
        public st_PPCS_Session ppcsSession;
        public int handleSession = -1;
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();
        public boolean isLoadThread = false;
        public ReceiveThread receiveThread = null;

        public void clearData() {
            handleSession = -1;
            ppcsSession = null;
            isLoadThread = false;
        }

        /**
         * Unlike clearData, this also drops all registered listeners.
         */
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

        @Override
        public boolean equals(Object o) {
            // Two sessions are equal when their device ids match. A session with a null did equals
            // nothing.
            String did = this.did;
            return did != null && o != null && did.equals(((DeviceSession) o).did);
        }
    }

    /**
     * Reads a local recording frame by frame and feeds the playback decode thread and the shared
     * audio queue. Layout: a 19-byte file header, then repeated 28-byte frame headers, each
     * followed by media_length bytes of payload.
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

        public LocalPlaybackReader(String baseFileName, String playbackFilePath) {
            this.baseFileName = baseFileName;
            this.playbackFilePath = playbackFilePath;
        }

        @Override
        public void run() {
            FileChannel fc = null;

            try {
                fileInputStream = new FileInputStream(playbackFilePath);
                // The file starts with a 19-byte header
                fileInputStream.skip(19L);
                // readPosition always holds the file offset of the next frame header. It starts
                // just past the file header.
                this.readPosition = 19L;
                fc = fileInputStream.getChannel();
                long fileLength = fc.size();
                String localPlaybackThreadName = this.baseFileName + "_" + 0;
                this.localPlaybackDecodeThread = new LocalPlaybackDecodeThread(localPlaybackThreadName, this.baseFileName, 0, 20);
                this.localPlaybackDecodeThread.start();
                this.playbackAudioThread = new AudioPlayThread();
                this.playbackAudioThread.start();

                while (true) {
                    // Reaching the end of the file only stops reading. Frames already queued keep
                    // playing until the drain loop below empties them.
                    if (this.readPosition >= fileLength) {
                        // Whole file read: wait until the decoder has used up its frames
                        while (this.localPlaybackDecodeThread.frameBuffer.size() > 0) {
                            if (P2PNewDev.this.isStopRequested) {
                                this.releaseResources();
                                // A stop that arrives while draining is consumed here, so the flag
                                // is false again for the next reader.
                                P2PNewDev.this.isStopRequested = false;
                                return;
                            }

                            Thread.sleep(20L);
                        }
                        break;
                    }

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

                    // While paused, anything buffered is thrown away rather than held. Playback
                    // resumes from the next frame read, not from the frames that were queued.
                    while (P2PNewDev.this.isPaused2) {
                        if (this.localPlaybackDecodeThread.frameBuffer.size() > 0) {
                            this.localPlaybackDecodeThread.frameBuffer.clear();
                            P2PNewDev.this.audioNodeQueue.clear();
                        }

                        Thread.sleep(20L);
                    }

                    // seekPosition is -1 when no seek is pending. Otherwise it holds a tv_sec
                    // value to jump to.
                    if (P2PNewDev.this.seekPosition != -1) {
                        this.localPlaybackDecodeThread.buffering = true;
                        this.localPlaybackDecodeThread.waitingForIFrame = true;
                        // Go back to the first frame and look for the first I-frame at or after the seek time
                        fileInputStream.skip(-this.readPosition + 19L);

                        // position mirrors readPosition during the scan. It starts at the first
                        // frame header, offset 19.
                        int position = 19;
                        while (position < fileLength) {
                            fileInputStream.read(this.recvHeaderData);
                            RealMediaHeader realMediaHeader = Protocol_APIs.getLocalPlayHead(this.recvHeaderData);
                            // A negative length, or one larger than recvMediaData, ends the scan.
                            // Reading it would overrun the buffer or misalign every later header.
                            if (realMediaHeader.media_length < 0 || realMediaHeader.media_length > this.recvMediaData.length) {
                                break;
                            }
                            // Only a video I-frame (frametype 1) with tv_sec at or past the target
                            // can restart decoding. Every other frame is skipped unread, advancing
                            // by 28 + media_length. Example: a header at 19 with media_length 1000
                            // moves position to 1047.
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

                            // Reading resumes right after the chosen I-frame. lastTimestamp is
                            // reset so the decoder does not pace against a time from before the
                            // seek.
                            this.readPosition = nextPosition;
                            P2PNewDev.this.seekPosition = -1;
                            this.localPlaybackDecodeThread.lastTimestamp = 0L;
                            break;
                        }

                        // No frame matched the seek time before the end of the file or a bad
                        // header, so the seek is dropped and the reader shuts down.
                        if (P2PNewDev.this.seekPosition != -1) {
                            P2PNewDev.this.seekPosition = -1;
                            this.releaseResources();
                            return;
                        }
                    }

                    // Back-pressure: the reader stalls while more than 10 frames wait for the
                    // decoder. This keeps memory bounded however fast the file can be read.
                    for (; this.localPlaybackDecodeThread.frameBuffer.size() > 10; Thread.sleep(20L)) {

                    }

                    fileInputStream.read(this.recvHeaderData);
                    RealMediaHeader realMediaHeader = Protocol_APIs.getLocalPlayHead(this.recvHeaderData);
                    // A header outside 0..MAX_BUF_SIZE is treated like end of data. The loop exits
                    // and resources are released.
                    if (realMediaHeader.media_length < 0 || realMediaHeader.media_length > this.recvMediaData.length) {
                        break;
                    }
                    fileInputStream.read(this.recvMediaData, 0, realMediaHeader.media_length);
                    // Advance by header plus payload so readPosition stays equal to the stream
                    // offset. The end-of-file test and the seek rewind both depend on this.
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
            // Runs after the streams are closed, whether the loop ended normally or by an
            // exception.
            this.releaseResources();
        }

        /**
         * Stops both worker threads and clears the outer reference. A new reader can then be
         * created for the next playback.
         */
        public void releaseResources() {
            LocalPlaybackDecodeThread decodeThread = this.localPlaybackDecodeThread;
            if (decodeThread != null) {
                decodeThread.stopDecode();
            }
            AudioPlayThread audioThread = this.playbackAudioThread;
            if (audioThread != null) {
                audioThread.requestStop();
            }

            // Cleared here so the owner no longer sees a reader that has finished.
            P2PNewDev.this.localPlaybackReader = null;
            this.localPlaybackDecodeThread = null;
            this.playbackAudioThread = null;
        }
    }

    /**
     * Stop, seek and pause requests for LocalPlaybackReader come in through these fields. The
     * reader polls them between frames.
     */
    private boolean isStopRequested = false;
    private boolean isAudioEnabled = false;
    private int seekPosition = -1;
    private boolean isPaused2 = false;
    private AudioNodeQueue audioNodeQueue = new AudioNodeQueue();

    /**
     * Captures microphone audio, encodes it as G.711 u-law and writes it to the session of the
     * device this thread is named after.
     */
    class AudioSendThread extends Thread {
        private byte[] buffer;
        private AudioRecord recorder;

        @Override
        public void run() {
            // The thread must be named "ThreadSendAudio_" followed by the device id. The id is
            // recovered from the name to find the session.
            String did = audioSendThread.getName().replace("ThreadSendAudio_", "");
            DeviceSession session = sessions.get(did);
            boolean isFirst = true;
            int frameLength[] = new int[1];
            while (P2PNewDev.this.isRunning2) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The recorder is built once, on the first pass. Its buffer is sized to the
                // platform minimum for 8000 Hz mono 16-bit PCM.
                if (isFirst) {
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
                    // frameLength receives the encoded size. Only that many bytes of
                    // encodeAudioData are passed on to TalkHeader.
                    AdpcmCodec.G711U_AudioEncode(encodeAudioData, frameLength, buffer, buffer.length);
                    TalkHeader talkHeader = new TalkHeader();
                    byte[] data = talkHeader.getData(encodeAudioData, frameLength[0]);
                    // Each captured buffer goes out as one write on channel 3 of the session
                    // handle.
                    PPCS_APIs.PPCS_Write(session.handleSession, (byte) 3, data, data.length);
                }
            }
            // Reached only after isRunning2 turns false. The microphone is stopped and released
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
     * Plays device audio taken from audioBuffer. Each entry is a 32-byte RealMediaHeader followed
     * by the payload.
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
            // Idle back-off: after more than 100 empty polls (about 2 s at 20 ms each), the poll
            // interval rises to 1 s. Any frame that arrives resets the count.
            while (isRunning) {
                if (P2PNewDev.this.audioBuffer.isEmpty()) {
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
                } else if (P2PNewDev.this.audioEnabled && P2PNewDev.this.m_isPlaybackPauseByUser) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    byte[] audioData = P2PNewDev.this.audioBuffer.poll();
                    noDataCount = 0;
                    // Entries shorter than the 32-byte header are dropped.
                    if (audioData != null && audioData.length >= 32) {
                        // The output track is opened on the first usable frame. If opening fails
                        // it is retried on the next one.
                        if (_isFirst) {
                            boolean result = P2PNewDev.this.openAudioOut(8000, 0, 1);
                            if (result) {
                                P2PNewDev.this.audioOutTrack.play();
                                _isFirst = false;
                            }
                        }
                        realAudioFrameHeader.setData(audioData);
                        nAudioDataSize = audioData.length - 32;
                        // When enabled is true, frames are only used for timing and are never
                        // decoded. Decoding happens only in the else branch.
                        if (P2PNewDev.this.enabled) {
                            if (P2PNewDev.this.audioEnabled) {
                                // Milliseconds since the epoch of the frame. Example: tv_sec 5,
                                // tv_msec 40 gives 5040.
                                long nTimeStamp = (long) realAudioFrameHeader.tv_msec + (long) realAudioFrameHeader.tv_sec * 1000L;
                                long nSpareTime = nTimeStamp - lastTimestamp;
                                // A gap between 1 and 1000 ms is slept off to keep real-time pace.
                                // Example: the previous frame was at 5000 and this one at 5040, so
                                // the thread sleeps 40 ms. Larger, zero or backward gaps only
                                // resync the timestamp.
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
                            if (P2PNewDev.this.audioSending) {
                                // While audioSending is true, a frame carrying the same position
                                // id as the last one seen empties the whole queue. lastPositionId
                                // is updated only while audioSending is false.
                                if (lastPositionId == realAudioFrameHeader.resevered[0]) {
                                    P2PNewDev.this.audioBuffer.clear();
                                    AppLogger.e("doAuidoData", " m_isPlaybackSeek positionId=" + lastPositionId);
                                    continue;
                                }
                            } else {
                                lastPositionId = realAudioFrameHeader.resevered[0];
                            }
                            // The payload buffer is reallocated only when the size changes, so
                            // steady frame sizes reuse one array.
                            if (payload.length != nAudioDataSize) {
                                this.payload = new byte[nAudioDataSize];
                            }
                            System.arraycopy(audioData, 32, payload, 0, nAudioDataSize);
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
         * frames, read at a stride of 348. A frame is kept only if it ends strictly before
         * dataLength, so a partial tail is dropped. Example: 1000 bytes yields frames at 0 and
         * 348; the one at 696 would end at 1016 and is skipped.
         */
        private byte[] splitFrames(byte[] adpcmData, int dataLength) {
            if (audioEnabled && dataLength > FRAME_SIZE) {
                frames.clear();
                readOffset = 0;

                while (readOffset + FRAME_SIZE < dataLength) {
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

        private void decodeAndPlay(int codecId, byte[] adpcmData, int dataLength) {
            // 138: G.711 A-law, 137: G.711 u-law
            if (codecId == 137 || codecId == 138) {
                adpcmData = splitFrames(adpcmData, dataLength);
                int dataLength2 = adpcmData.length;
                outputLength = 0;
                // Decoder state starts from zero for every packet.
                Arrays.fill(decodeState, 0);
                // Each 320-byte G.711 frame decodes to 640 bytes of 16-bit PCM. pcmOut holds 5120
                // / 640 = 8 frames, so any frames beyond 8 in one packet are not played.
                int nFrameCount = Math.min(dataLength2 / FRAME_SIZE, pcmOut.length / PCM_FRAME_SIZE);
                for (int i = 0; i < nFrameCount; i++) {
                    // Frame i is moved to the start of the array because the decoder reads from
                    // offset 0. Earlier frames are already decoded, so overwriting them loses
                    // nothing.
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
     * Plays audio from dataDispatcher. Each entry is a 76-byte SpeakHeader followed by the
     * payload, always decoded as G.711 u-law (137).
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
                    if (audioData != null && audioData.length >= 76) {
                        // Muted frames are still taken from the queue but are not decoded. The
                        // queue does not grow while muted.
                        if (!isAudioMuted) {
                            if (_isFirst) {
                                boolean result = P2PNewDev.this.openAudioIn(8000, 0, 1);
                                if (result) {
                                    P2PNewDev.this.audioInTrack.play();
                                    _isFirst = false;
                                }
                            }
                            realAudioFrameHeader.setData(audioData);
                            nAudioDataSize = audioData.length - 76;
                            AppLogger.d("core_", "nAudioDataSize" + nAudioDataSize);
                            if (payload.length != nAudioDataSize) {
                                this.payload = new byte[nAudioDataSize];
                            }
                            System.arraycopy(audioData, 76, payload, 0, nAudioDataSize);
                            decodeAndPlay(137, payload, nAudioDataSize);
                        }
                    }
                    noDataCount = 0;
                }
            }
            closeAudioIn();
            AppLogger.e(LOG_TAG, "---ThreadPlayAudio is exit.");

        }

        private byte[] splitFrames(byte[] adpcmData, int dataLength) {
            if (audioEnabled && dataLength > FRAME_SIZE) {
                frames.clear();
                readOffset = 0;

                // Unlike LocalAudioPlayer, a partial last frame is kept. It is zero-padded to 320
                // bytes. Example: 1000 bytes yields frames at 0, 348 and 696; the last holds 304
                // data bytes and 16 zeros.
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
                // The track can be null if opening it failed. The decoded PCM is then discarded.
                if (audioInTrack != null) {
                    audioInTrack.write(pcmOut, 0, outputLength);
                }

            }
        }
    }
}
