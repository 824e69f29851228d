package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.audio.AudioStreamHolder;
import com.welteren.gcd10000.core.log.AppLogger;
import com.welteren.gcd10000.core.entity.SpeakHeader;
import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {
	
	private static final String LOG_TAG;
	
	public int currentChannel;
	public String currentPath;
	public String currentFile = "";
	public class DeviceSession implements Serializable {
		private static final long serialVersionUID = -4742548729710406686L;

		public String did;
		public int handleSession = -1;
		public st_PPCS_Session ppcsSession;
		public ConcurrentHashMap<String,IAVListener> avListeners = new ConcurrentHashMap<String,IAVListener>();
		public boolean isLoadThread = false;
		public ReceiveThread receiveThread = null;

		/**
		 * Resets the connection state but keeps the registered listeners; clear() also empties
		 * avListeners.
		 */
		public void clearData(){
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
			return "P2PVO [did=" + did + ", handleSession=" + handleSession
					+ ", ppcsSession=" + ppcsSession + ", avListeners="
					+ avListeners + "]";
		}

		/**
		 * Equality is by did alone; a null did or a null argument never compares equal.
		 */
		@Override
		public boolean equals(Object o) {
			return did == null || o == null ? false : did
					.equals(((DeviceSession) o).did) ? true : false;
		}

	}

	private IEasyCamStreamListener easyCamStreamListener;
	private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<String, DeviceSession>();
	private LinkedHashMap<String, IAVListener> avListenerMap = new LinkedHashMap<String, IAVListener>();
	public ConcurrentHashMap<String,FrameDecoder> channelTasks = new ConcurrentHashMap<String, FrameDecoder>(16);
	public ConcurrentHashMap<String,ClientTask> channelStates = new ConcurrentHashMap<String, ClientTask>(4);
	public ConcurrentHashMap<String, ReadDataTask> audioTasks = new ConcurrentHashMap<String, ReadDataTask>(4);
	private AudioBuffer dataDispatcher = new AudioBuffer();
	public static final int INVALID_HANDLE = -1;
	public static final int BUFFER_SIZE;
	public static final int MAX_BUF_SIZE;
	public static  final int ERROR_OVERFLOW = -5000;

	public static final String CONN_SERVER_TYPE = "CONN_SERVER";

	public boolean m_isPlaybackPauseByUser = false;
	public boolean pending = false;
	public boolean enabled = true;
	public boolean active = false;
	/* easyCamPBEnd */
	public boolean isBusy = false;
	public int easyCamHandle = -1;
	public boolean isRecordSuspended = false;
	private AudioStreamHolder audioStream;

	@SuppressLint("NewApi")
	class ReadDataTask implements Runnable {

		public boolean running = true;

		/**
		 * These counters are fields, so one task must not run two readPPCSData calls at once.
		 */
		private int  lastReadResult, readSize[] = new int[1];
		private int timeoutCount;//读取超时计数，超过400次放弃读取
		private int receivedLength, expectedLength;
		private boolean dispatchEnabled;
		private String sessionKey;
		
		public ReadDataTask(String h,boolean isDispatch) {
			sessionKey = h;
			dispatchEnabled = isDispatch;
		}

		@Override
		public void run() {

			// With no session or no valid handle the task stops and removes itself from
			// audioTasks, so a later start is not blocked by a stale entry.
			DeviceSession session = sessions.get(sessionKey);
			if (session == null) {
				running = false;
				audioTasks.remove(sessionKey);
				return;
			}
			int h = session.handleSession;
			if(h == INVALID_HANDLE){
				running = false;
				audioTasks.remove(sessionKey);
				return;
			}
			int[] iReadLength = new int[1];
			byte[] mDestBuff = new byte[BUFFER_SIZE];
			byte[] mSrcBuff = new byte[MAX_BUF_SIZE];
			SpeakHeader speakHeader = null;

			while(running) {
				int iReVal = -1;
				// 76-byte header first, then the payload
				iReadLength[0] = 76;
				// The header always goes to mSrcBuff[0..75] and the payload is appended at offset
				// 76, so the dispatcher receives header and payload as one block.
				iReVal = readPPCSData(h, (byte)3, mSrcBuff, 0, mDestBuff, iReadLength, 20);
				AppLogger.debug("core_", "readP2PData ret = " + iReVal);
				if(iReVal == 0) {
					speakHeader = new SpeakHeader();
					AppLogger.debug("core_", "readP2PData mDestBuff = " + mSrcBuff.length);
					speakHeader.setData(mSrcBuff);
					String syncCode = Integer.toHexString(speakHeader.sync_code);
					AppLogger.error("core_", syncCode +" " + speakHeader.codec_id + " " + speakHeader.media_length);

					// Frames whose header lacks this sync code are dropped, and the loop reads the
					// next 76 bytes as a new header.
					if("ff0001a7".equalsIgnoreCase(syncCode)) {
						iReadLength[0] = speakHeader.media_length;
						iReVal = readPPCSData(h, (byte)3, mSrcBuff, 76, mDestBuff, iReadLength, 150);
						AppLogger.debug("core_", "readP2PData2 ret = " + iReVal + " tmp_iReadLength[0]" + iReadLength[0]);
						// Only a complete, non-empty payload that fits the buffer is queued; for
						// example, a 320-byte payload queues 396 bytes.
						if(iReVal == 0 && iReadLength[0] > 0 && iReadLength[0] < MAX_BUF_SIZE) {
							if(dispatchEnabled) {
								dataDispatcher.put(mSrcBuff, iReadLength[0] + 76);
							}
						}
					}
				}
			}
			// The task stops only when running is cleared, and it then removes itself from
			// audioTasks.
			audioTasks.remove(sessionKey);
		}
		
		/* reads chunks into destBuf and collects them in srcBuf at off */
		private int readPPCSData(int h, byte channel, byte[] srcBuf, int off, byte[] destBuf, int[] readLength, int timeout) {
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

				lastReadResult = PPCS_APIs.PPCS_Read(h, channel, destBuf, readSize, (int)timeout);
				// -3 is treated as a timeout to retry; any other negative result ends the read.
				if(lastReadResult < 0 && lastReadResult != -3) {
					readLength[0] = receivedLength;
					return lastReadResult;
				}

				if(readSize[0] == 0 && -3 == lastReadResult) {
					timeoutCount++;
					// A read gives up after more than 400 empty timeouts in one call.
					if((timeoutCount) > 400) {
						readLength[0] = receivedLength;
						return lastReadResult;
					}
					if(!running) {
						return lastReadResult;
					}
				}

				if(readSize[0] > 0) {
					// Stops before writing past MAX_BUF_SIZE, counting the offset of data already
					// stored.
					if(receivedLength+off+readSize[0] > MAX_BUF_SIZE) {
						AppLogger.error(LOG_TAG, "====nRecvSize>1024000");
						return ERROR_OVERFLOW;
					}
					System.arraycopy(destBuf, 0, srcBuf, receivedLength+off, readSize[0]);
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

		public VideoDecodeTask(String k,String lk,int ch,int imaxbufsize, int location) {
			AppLogger.info(LOG_TAG, "EasyCamFIFODecode create");
			key = k;
			listenerKey = lk;
			avChannel = ch;
			fifo = new VideoFifo2(easyCamHandle,imaxbufsize);
			m_location = location;
			m_sLocation = String.valueOf(m_location);
			listener = avListenerMap.get(listenerKey);
		}

		@Override
		public void run() {
			try {
				while(running) {
					// An empty FIFO or a user pause waits 20 ms. While paused, frames stay queued
					// and are not dropped.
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


					// Recording is resumed only once the backlog drops below 100 frames.
					if(isRecordSuspended && fifo.size() < 100) {
						AppLogger.error("core", "SetRecordSuspended+handle:"+easyCamHandle+" false video");
						isRecordSuspended =false;
						EasyCamApi.getInstance().SetRecordSuspended(easyCamHandle, false);
					}

					if(m_FrameNodeItem!=null) {
						int payloadType = m_FrameNodeItem.m_header.codec_id;
						if(audioStream != null) {
							AppLogger.error("core_", "doVideoData seq:"+m_FrameNodeItem.seq+" fifo_size:"+fifo.size()+" payloadType:"+payloadType+
									" frameType:"+ m_FrameNodeItem.m_header.frametype +" a_size:"+ audioStream.fifo.size() +" easyCamPBEnd:"+isBusy);
						} else {
							AppLogger.error("core_", "doVideoData seq:"+m_FrameNodeItem.seq+" fifo_size:"+fifo.size()+" payloadType:"+payloadType+
									" frameType:"+  m_FrameNodeItem.m_header.frametype +" easyCamPBEnd:"+isBusy);
						}

						// Only codec ids 0 (H.264) and 1 (H.265) are passed on. The raw frame goes
						// to the stream listener before decoding, and it is flagged as the last
						// frame when the FIFO is empty and isBusy is set.
						if (payloadType == 0 || 1 == payloadType) {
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

			if(nAVDateLen > 0 && out_width > 0 && out_height>0) {
				// YUV420 needs 1.5 bytes per pixel; for example, 640x360 gives 345600 bytes. The
				// buffer is reallocated only when this size changes.
				frameSize = out_width * out_height * 3/2;
				if(yuvBuffer.length != frameSize) {
					yuvBuffer = new byte[frameSize];
				}
				/* H265 decode */
				if (codecId == 1) {
					try {
						// The loop runs at most once: success sets the length to 0 and a result of
						// 0 or less breaks out.
						while(nAVDateLen > 0) {

							int h265Ret = HWH265_APIs.decodeAU(m_location,
									pAVData, nAVDateLen, yuvBuffer,frameSize, decodedDims);

							if (h265Ret <= 0) {
								AppLogger.error("core_", "decodeAU 265_ Ret:"+h265Ret);
								break;
							}
							nAVDateLen = 0;
							// Dimensions reported by the decoder replace the ones from the frame
							// header for the YUV callback.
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
					int x264Ret = FfmpegIF.DecodingNewYUVWithStringChannel(m_sLocation,yuvBuffer, frameSize,
							pAVData, nAVDateLen, decodedDims);
					if (x264Ret != 1) {
						AppLogger.error("core_", "doVideoData decodeAU 264_ Ret:"+x264Ret);
						m_nErrorSize++;
						// After 5 failures in a row the decoder is released and set up again at
						// 640x360. The counter is reset only by a successful decode, so each
						// further failure sets it up again.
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
			// The frame is held back by the timestamp gap minus the time spent since the previous
			// call, not counting that call's own sleep. For example, timestamps 1000 then 1040
			// with 15 ms of decoding give a 25 ms sleep.
			currentTimeMs = System.currentTimeMillis();
			int needSleepTime = 0;
			int decodeTime = 0;
			// The first frame, or a timestamp that does not increase, uses 40 ms. Gaps above 1000
			// ms are capped at 1000.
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
			// Elapsed times outside 0..1000 ms count as 40 ms.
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
		 * Frames arriving after the task stops are dropped. The listener is the one captured when
		 * the task was created, so later changes to avListenerMap are not seen.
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
}
