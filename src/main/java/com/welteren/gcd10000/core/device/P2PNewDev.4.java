package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnRecordingListener;
import com.welteren.gcd10000.core.log.AppLogger;
import com.welteren.gcd10000.core.entity.LocalAudioNode;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {

	private final static String LOG_TAG;

	public final static int BUFFER_SIZE;
	public final static int MAX_BUF_SIZE;

	public static final int INVALID_HANDLE = -1;
	public static final String CONN_SERVER_TYPE = "CONN_SERVER";

	private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<String, DeviceSession>();

	private IEasyCamStreamListener easyCamStreamListener;
	public IEasyCamMp4Stream easyCamStream;

	public class DeviceSession implements Serializable{
		private static final long serialVersionUID = -4742548729710406686L;

		public String did;
		public int handleSession = INVALID_HANDLE;
		public st_PPCS_Session ppcsSession;
		public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
		public boolean isLoadThread = false;
		public ReceiveThread receiveThread = null;

		/**
		 * Resets the connection state but keeps avListeners, did and receiveThread.
		 */
		public void clearData() {
			this.handleSession = INVALID_HANDLE;
			this.ppcsSession = null;
			this.isLoadThread = false;
		}

		/**
		 * Same as clearData, but also drops every registered AV listener.
		 */
		public void clear() {
			this.handleSession = INVALID_HANDLE;
			this.ppcsSession = null;
			this.isLoadThread = false;
			this.avListeners.clear();
		}

		@Override
		public String toString() {
			return "P2PVO [did=" + did + ", handleSession=" + handleSession + ", ppcsSession=" + ppcsSession + ", avListeners=" + avListeners + "]";
		}

		@Override
		public boolean equals(Object o) {
			// Equality depends on did alone, and a session with a null did equals nothing, not
			// even itself.
			if (null == did) {
				return false;
			}
			if (null == o) {
				return false;
			}
			return did.equals(((DeviceSession) o).did);
		}
	}

	private void handleVideoFrame(RealMediaHeader h264Packet, byte[] mediaBuffer, int frameLength) {
		int tv_sec = h264Packet.tv_sec;
		int tv_msec = h264Packet.tv_msec;
		int frametype = h264Packet.frametype;
		Integer boxedFirst = new Integer(0);
		Integer boxedSecond = new Integer(0);
		Integer boxedExtra = new Integer(0);
		int[] spsInfo = new int[3];
		int[] resolution = new int[2];
		long audioPlayTime;
		// Time in microseconds. With tv_sec 5 and tv_msec 250, audio on gives (250 + 5000) × 1000
		// = 5,250,000. Audio off gives (0 + 5000) × 1000 = 5,000,000, because integer division
		// drops any tv_msec under 1000.
		if (this.audioEnabled) {
			audioPlayTime = (tv_msec + tv_sec * 1000L) * 1000L;
		} else {
			audioPlayTime = ((tv_msec / 1000L) + (tv_sec * 1000L)) * 1000L;
		}
		int codec_id = h264Packet.codec_id;
		switch (codec_id) {
			case 78: // H.264
				if (h264Packet.media_length > 0) {
					// Only key frames (frametype 1) reparse the SPS. Other frames reuse the
					// recordedFrames and skippedFrames from the last key frame.
					if (frametype == 0x01) {
						int ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(mediaBuffer, frameLength, spsInfo, 78);
						int spsFirst = spsInfo[0];
						int spsSecond = spsInfo[1];
						boxedExtra = spsInfo[2];
						if (ret < 0) {
							return;
						}
						Arrays.fill(resolution, 0);
						HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(mediaBuffer, spsSecond, resolution, spsFirst);
						recordedFrames = resolution[0];
						skippedFrames = resolution[1];
						// For H.264, a parse giving a nonpositive value falls back to 1920 and
						// 1080. The H.265 path has no fallback and drops such frames instead.
						if (recordedFrames <= 0 || skippedFrames <= 0) {
							recordedFrames = 1920;
							skippedFrames = 1080;
						}
					}
					if (recordedFrames > 0 && skippedFrames > 0) {
						if (isConnecting && recordingListener != null) {
							// onVideoInit fires once, on the first key frame of currentChannel
							// while isConnecting. audioInitNeeded then stays true and gates every
							// onVideoCallback.
							if (currentChannel == h264Packet.channel && !this.audioInitNeeded && frametype == 0x01) {
								recordingListener.onVideoInit(h264Packet.codec_id, recordedFrames, skippedFrames);
								this.audioInitNeeded = true;
							}
						}
						if (audioInitNeeded && recordingListener != null && currentChannel == h264Packet.channel) {
							recordingListener.onVideoCallback(h264Packet.codec_id, frametype, audioPlayTime, recordedFrames, skippedFrames, mediaBuffer, frameLength, h264Packet.frameno, null);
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
					recordedFrames = resolution[0];
					skippedFrames = resolution[1];
				}
				int mediaLength = h264Packet.media_length;
				// The body runs at most once, because mediaLength is zeroed after the first pass.
				// Listener exceptions are logged and not rethrown.
				while (true) {
					if (mediaLength > 0) {
						try {
							if (this.isConnecting && recordingListener != null) {
								if (currentChannel == h264Packet.channel && !this.audioInitNeeded && frametype == 0x01) {
									recordingListener.onVideoInit(h264Packet.codec_id, recordedFrames, skippedFrames);
									this.audioInitNeeded = true;
								}
							}
							if (recordedFrames <= 0 || skippedFrames <= 0) {
								return;
							}

							if (audioInitNeeded && recordingListener != null && currentChannel == h264Packet.channel) {
								recordingListener.onVideoCallback(h264Packet.codec_id, frametype, audioPlayTime, recordedFrames, skippedFrames, mediaBuffer, frameLength, h264Packet.frameno, null);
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
		// Progress for any index not in convertingIds is ignored, as is all progress when the set
		// is null.
		if (!this.convertingIds.contains(index)) {
			return;
		}
		if (this.mp4ConvertListener != null) {
			this.mp4ConvertListener.onProgress((int) progress);
		}
		// Completion only counts at exactly 100, and cleanup needs both paths non-null.
		if (progress == 100) {
			if (path == null || out_path == null) {
				return;
			}
			// Destroying the converter and deleting files run on the shared pool, off the caller's
			// thread.
			DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					int nRet = Mp4V2Converter.destroy(index);
					convertingIds.remove(index);
					AppLogger.e("onProgress_", "destroy:" + nRet);
					File file = new File(out_path);
					// The source is deleted, and onSuccess and onMp4End are sent, only if the
					// output file exists. If it does not, no completion callback is made.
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

	public int currentChannel;
	private OnRecordingListener recordingListener;
	public ConcurrentHashMap<String, FrameDecoder> channelTasks = new ConcurrentHashMap<String, FrameDecoder>(16);
	public ConcurrentHashMap<String, ReadDataTask> audioTasks = new ConcurrentHashMap<String, ReadDataTask>(4);
	public boolean enabled = true;
	private boolean isAudioMuted = false;
	private int audioChannel = -1;
	private boolean audioEnabled = false;
	public boolean audioSending = false;

	public boolean recording = false;
	public boolean isRunning3 = true;
	public boolean isConnecting = false;
	private boolean audioInitNeeded = false;
	private int recordedFrames = 0;
	private int skippedFrames = 0;
	public int playbackSpeed2 = 1;
	private int playbackSpeed = 1;
	private boolean stopRequested = false;
	private boolean pauseRequested = false;
	public boolean isBusy = false;
	public String currentFile = "";
	private OnMp4ConvertOver mp4ConvertListener;
	private Set<Integer> convertingIds;
	private BufferedOutputStream mp4FileOutput;
	private BufferedOutputStream playbackOutput;

	private AudioNodeQueue audioNodeQueue = new AudioNodeQueue();

	class AudioPlayThread extends Thread {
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
						// The track is created on first use, with 8000 Hz, channelConfig 0 and
						// audioFormat 1 (16-bit PCM), and reused after that.
						startAudioTrack(8000, 0, 1);
					}
					decodeAndPlay(localAudioNode.codeId, localAudioNode.audioData, localAudioNode.nAudioDataSize);
				} catch (Exception e) {
					AppLogger.e(LOG_TAG, e.getMessage());
				}
			}
			// On stop, queued audio is discarded and the track is released.
			audioNodeQueue.clear();
			stopAudioTrack();
		}

		public void requestStop() {
			running = false;
		}

		private void decodeAndPlay(int codecId, byte[] ccc, int len) {

			byte[] mAudioBuffer = ccc;
			switch (codecId) {
				case 138: // G.711 A-law
				case 137: // G.711 u-law
					byte[] splitBuffer = splitFrames(mAudioBuffer, len);
					final int splitLength = splitBuffer.length;
					// The frame count is capped by what pcmBuffer can hold: 5120 / 640 = 8 frames,
					// so at most 8 × 320 input bytes are decoded per packet. For example, 1280
					// split bytes give 4 frames and 2560 PCM bytes written.
					decodedLength = 0;
					// Decoder state is reset for every packet, so no state carries over between
					// packets.
					Arrays.fill(decoderState, 0);
					final int frameTotal = Math.min(splitLength / G711_FRAME_SIZE, pcmBuffer.length / PCM_FRAME_SIZE);
					for (int i = 0; i < frameTotal; i++) {
						// Frame i is moved to the start of splitBuffer because the decoder reads
						// from offset 0. This overwrites frames already decoded, never ones still
						// pending.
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
			// Input of 320 bytes or less is returned unchanged. Longer input is read with a stride
			// of 348 bytes. For example, srcLength 1044 gives offsets 0, 348 and 696, which is 3
			// frames and 960 bytes. A trailing partial payload is dropped.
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
		 * Returns true only when a new track was created and started. It returns false if a track
		 * is already running, the buffer size is rejected, or construction fails.
		 */
		public synchronized boolean startAudioTrack(int sampleRate, int channelConfig, int audioFormat) {
			if (!this.trackStarted) {
				int audioChannel;
				// channelConfig 1 maps to the raw value 3, and anything else to 2. Both are passed
				// straight to AudioTrack.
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

		/**
		 * Does nothing unless a track was started, so repeated calls are harmless.
		 */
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
	public ConcurrentHashMap<String,IFileDownloadListener> fileDownloadListeners=new ConcurrentHashMap<>();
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
			int[] decoderState = new int[1];
			byte[] audioBuffer = new byte[BUFFER_SIZE];
			byte[] frameBuffer = new byte[MAX_BUF_SIZE];
			openFile();

			// Each pass reads a 32-byte header into frameBuffer[0..31], then its body at offset
			// 32. A nonzero read result drops the pass and starts again with a new header.
			while (this.running) {
				decoderState[0] = 32;
				int nRet = readVideoData(handleSession, (byte) 4, frameBuffer, 0, audioBuffer, decoderState, 20);
				AppLogger.e("test_fileDownload", "获取图片头部 ret=" + nRet);
				if (nRet != 0) {
                    continue;
				}
				RealMediaHeader header = new RealMediaHeader();
				header.setData(frameBuffer);
				decoderState[0] = header.media_length;
				AppLogger.e("test_fileDownload", "获取文件头数据长度 tmp_iReadLength " + decoderState);
				nRet = readVideoData(handleSession, (byte) 4, frameBuffer, 32, audioBuffer, decoderState, 150);
				if (nRet != 0) {
                    continue;
				}
				// An empty body only ends the download when the header's frametype is 0x81.
				// Otherwise reading goes on.
				if (decoderState[0] <= 0) {//这里说明没有数据，将循环接收数据。
					if (header.frametype == 0x81) {
						this.running = false;
					}
					AppLogger.e("test_fileDownload", "tmp_iReadLength[0] <= 0 continue" + " isReadRun:" + this.running);
                    continue;
				}
				// Bodies of MAX_BUF_SIZE or more are skipped and not written.
				if(decoderState[0]>=MAX_BUF_SIZE){
				    AppLogger.e("test_fileDownload", "tmp_iReadLength[0] >= MAX_SIZE_BUF continue");
                    continue;
				}
				writeData(frameBuffer,32,decoderState[0]);

				AppLogger.e("test_fileDownload", "获取图片数据 ret="+nRet+"  tmp_iReadLength[0]=" + decoderState[0]);
			}
			// Runs once the loop ends: the file is closed, the settings listener is told the
			// download finished, and commandTask is cleared.
			closeFile();
			DevicesManage.getInstance();
			DevicesManage.mSettingListener.retRemoteImageDownloadFinish();
			commandTask = null;
			AppLogger.e("ThreadReadFile", "test_fileDownload 码流接收线程销毁了: " + this.did);
			return;
		}

		private int readVideoData(int sessionId, byte channel, byte[] buffer, int offset, byte[] chunk, int[] length, int timeout) {
			this.expectedLength = length[0];
			this.receivedLength = 0;
			this.readLength[0] = length[0];
			this.timeoutCount = 0;

			// Data arrives in pieces of at most BUFFER_SIZE through chunk and is appended at
			// buffer[offset + receivedLength]. On return 0, length[0] holds the bytes received.
			while (receivedLength < expectedLength) {
				if (this.readLength[0] > BUFFER_SIZE) {
					this.readLength[0] = BUFFER_SIZE;
					AppLogger.e(LOG_TAG, "readP2PVideoData:  " + readLength[0] + "  " + BUFFER_SIZE + " nRet=" + this.lastResult + " in_iTimeOut_ms=" + timeout);
					if (this.running);
					else {
						return this.lastResult;
					}
				}

				// After the call, readLength[0] is taken as the number of bytes actually received.
				this.lastResult = PPCS_APIs.PPCS_Read(sessionId, channel, chunk, this.readLength, timeout);
				AppLogger.e(LOG_TAG, "readP2PVideoData:  nRet:" + this.lastResult);
				// -3 is the read timeout
				if (lastResult < 0
					&& lastResult != -3) { //当nRet 为负数且不是 -3的时候  e.g -1
					length[0] = this.receivedLength;
					return this.lastResult;
				}
				// Timeouts that deliver no data are counted over the whole call and are not reset
				// when data arrives. After 400, the partial length is reported with the timeout
				// result.
				if ( (this.readLength[0] == 0)
					&& (-3 == this.lastResult)) {
					this.timeoutCount = 1 + this.timeoutCount;
					AppLogger.e(LOG_TAG, "readP2PVideoData:  tmp_iTimeOutCount:" + this.timeoutCount);
					if (this.timeoutCount > 400) {
						length[0] = this.receivedLength;
						return this.lastResult;
					}

					// When running is cleared, the method returns at once and length[0] keeps the
					// requested size, not the received one.
					if (this.running) {
					} else {
						return this.lastResult;
					}
				}
				if (this.readLength[0] > 0) {
					// Returns -5000 before the copy could go past MAX_BUF_SIZE, so buffer is never
					// overrun.
					if ( (offset + receivedLength + this.readLength[0]) > MAX_BUF_SIZE) {
						AppLogger.e(LOG_TAG, "====nRecvSize>1024000");
						return -5000;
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
				// Opened in append mode, so bytes already in the file are kept.
				fileOutput = new BufferedOutputStream(new FileOutputStream(filePath, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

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

	private FileDownloadThread commandTask;

	public void setPaused(boolean isAudioEnabled) {
		this.isAudioMuted = isAudioEnabled;
	}



	public int getPlayRate() {
		return this.playbackSpeed;
	}

	public void setPlayRate(int playRate) {
		this.playbackSpeed = playRate;
	}

	/**
	 * Restores both speed fields to 1 and clears the pause and stop requests.
	 */
	public void resetPlayState() {
		this.playbackSpeed2 = 1;
		this.playbackSpeed = 1;
		this.pauseRequested = false;
		this.stopRequested = false;
	}

	public int getMp4Index() {
		return this.audioChannel;
	}

	public void setMp4Index(int i1) {
		this.audioChannel = i1;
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

	public void onMp4Data(int index, double progress, byte[] buffer, long offset, long length) {

		AppLogger.e(LOG_TAG, "onMp4Stream index:" + index + " len:" + offset);

		try {
			if (this.mp4FileOutput != null) {
				// The whole buffer is written. The offset and length arguments do not limit it.
				this.mp4FileOutput.write(buffer, 0, buffer.length);
				this.playbackOutput.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When isBusy, each call also ends the stream: currentFile is reset, the converter is
		// destroyed, onMp4End is sent and the file stream is closed.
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

}
