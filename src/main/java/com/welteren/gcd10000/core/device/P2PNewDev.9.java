package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.entity.CodeRate;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.log.AppLogger;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.protocol.Protocol_APIs;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {
	private static final String LOG_TAG;
	public static final String CONN_SERVER_TYPE = "CONN_SERVER";
	public static final int INVALID_HANDLE = -1;
	/** 读码流buf */
	public static final int BUFFER_SIZE;
	public static final int MAX_BUF_SIZE;


	private Class callbackClass;

	private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<>();

	private Method callbackMethod;

	public ConcurrentHashMap<String, FrameDecoder> channelTasks = new ConcurrentHashMap<String, FrameDecoder>(16);
	public ConcurrentHashMap<String, ClientTask> channelStates = new ConcurrentHashMap<String, ClientTask>(4);
	public ConcurrentHashMap<String, ReadDataTask> audioTasks = new ConcurrentHashMap<String, ReadDataTask>(4);
	public boolean enabled = true;
	/** 播放音频的通道. */
	private int audioChannel = -1;
	/** 音频管理器. */
	private com.welteren.gcd10000.core.device.AudioBuffer audioBuffer = new com.welteren.gcd10000.core.device.AudioBuffer();
	/** 是否正在播放回放. */
	private boolean audioEnabled = false;
	/**
	 * 是否正在录制中
	 */
	public boolean recording = false;
	/**
	 * MP4回调
	 */
	private OnMp4ConvertOver mp4ConvertListener;
	/**
	 * 录制时是否写入音频
	 */
	public boolean isRunning3 = true;
	/**
	 * isRecording2 becomes true once the file has been opened. Setting isConnecting2 asks the
	 * reading thread to close it.
	 */
	public boolean isRecording2 = false;
	public boolean isConnecting2 = false;
	/**
	 * 当前录制的设备
	 */
	public String currentDid;
	/**
	 * 当前录制设备的通道
	 */
	public int currentChannel;
	public ConcurrentHashMap<String, Integer> channelLocations = new ConcurrentHashMap<String, Integer>(16);
	public int playbackSpeed2 = 1;
	private int playbackSpeed = 1;
	/**
	 * 当前录制文件保存的路径
	 */
	public String currentPath;

	@SuppressLint("NewApi")
	class ClientTask implements Runnable {
		private String did;
		private String key;
		public boolean reading = true;
		private BufferedOutputStream bos;
		private int[] nSize = new int[1];
		private int readResult;
		private int len;
		private int n;
		private int expectedSize;
		private byte[] frameHead;
		/**
		 * previousTime, previousTime2 and previousTime3 are the video clock. previousTime4,
		 * previousTime5 and previousTime6 are the audio clock.
		 */
		private long previousTime = 0;
		private long previousTime2 = 0;
		private int previousTime3 = 0;
		private int previousTime4 = 0;
		private long previousTime5 = 0;
		private long previousTime6 = 0;
		/**
		 * 变速后需清空视频缓冲.
		 */
		public boolean needClear = false;
		/** 频道码率统计 */
		public Map<Integer, CodeRate> rates;

		public ClientTask(String did) {
			this.did = did;
			// The suffix 10000 sets this key apart from the per-channel keys did_channel.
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
			if (handleSession == -1) {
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
				// Every frame starts with a 32-byte header. The payload length is read from it
				// afterwards.
				in_pReadSize[0] = 32;
				ret = readFrame(handleSession, (byte) 1, bt_Recv, 0, tmpRecv, in_pReadSize, 20);

				if (ret != 0) {
					//异常处理部分.
					continue;
				}
				realheader = new RealMediaHeader();
				realheader.setData(bt_Recv);
				realHeaderFlag = Integer.toHexString(realheader.sync_code);
				// A header counts as in sync only if its sync_code is one of these two values.
				// Otherwise the start of the next frame is searched for inside the buffer.
				if (!("ff0001a5".equalsIgnoreCase(realHeaderFlag) || "ff0001a6".equalsIgnoreCase(realHeaderFlag))) {// 帧头不同步时, 重新查找帧起始位置
					int position = findFrameStart(bt_Recv);
					// A position of 0 drops this header, and the loop reads a new 32 bytes.
					if (position == 0) {
						continue;
					}

					// The header slipped by position bytes, so the last 32 - position bytes read
					// are kept at the front and position more bytes are read in after them. E.g.
					// position 10 keeps 22 bytes and reads 10 more at offset 22, which gives a
					// whole 32-byte header again.
					int position2 = 32 - position;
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

				// The payload goes right after the header. The longer 150 ms timeout allows for
				// large frames.
				ret = readFrame(handleSession, (byte) 1, bt_Recv, 32, tmpRecv, in_pReadSize, 150);
				int channel = realheader.channel;
				String key2 = keyChannels.get(channel);
				if (key2 == null) {
					key2 = did + "_" + channel;
					keyChannels.put(channel, key2);
				}

				// A frame is used only if its channel has an entry in channelLocations and its
				// length is in range. Other frames are still read from the stream, so the next
				// header stays aligned.
				if (channelLocations.get(key2) != null && ret == 0 && in_pReadSize[0] > 0 && in_pReadSize[0] < P2PNewDev.MAX_BUF_SIZE) {
					if (key2 != null) {
						FrameDecoder fifo = channelTasks.get(key2);
						AppLogger.e(LOG_TAG, "key:" + key2 + " m_isPlaybackFlag:" + audioEnabled + " needClearBySpeed:" + needClear);
						// After a speed change during playback, the queued video is cleared once.
						// The stored speed is applied and playbackSpeed2 goes back to 1.
						if (fifo != null && audioEnabled && needClear) {
							fifo.fifo.removeAll();
							needClear = false;
							setPlayRate(playbackSpeed2);
							playbackSpeed2 = 1;
							AppLogger.e(LOG_TAG, "m_fifoVideo.removeAll() and playbackSpeed:" + playbackSpeed);
						}
					}

					// Types 1 and 2 go to the video queue, 0x08 goes to audio, and any other type
					// is dropped.
					if (realheader.frametype != 2 && realheader.frametype != 1) {
						if (realheader.frametype == 0x08) {
							/** 如果有预览数据,则播放 */
							if (channel == audioChannel) {
								AppLogger.e("doAuidoData", " m_realHeader.channel" + channel);
								audioBuffer.addData(bt_Recv, 32 + in_pReadSize[0]);
							}
							nnSize = in_pReadSize[0] + 32;
							dispatchAudio(bt_Recv, in_pReadSize);
						}
					} else {
						FrameDecoder fifo = channelTasks.get(key2);
						if (fifo == null) {
							// The entry checked above can be removed between the check and this
							// line. The unboxing then throws, the catch logs it, and the frame is
							// dropped.
							try {
								if (audioEnabled) {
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
						nnSize = in_pReadSize[0] + 32;
						dispatchVideo(realheader, bt_Recv, in_pReadSize);
					}
					// 统计码流
					CodeRate rate = rates.get(channel);
					if (rate == null) {
						rate = new CodeRate();
						rate.setSumSize(nnSize);
						rate.setLastLong(System.currentTimeMillis());
						rates.put(channel, rate);
					} else {
						rate.setSumSize(rate.getSumSize() + nnSize);
					}
					if (recording && did.equals(currentDid)) {
						// A file opens only on a frametype 1 frame and only while currentPath is
						// set, so every file begins with such a frame.
						if (isRecording2 == false && realheader.frametype == 1) {
							if (currentPath != null) {
								isRecording2 = true;
								startRecord();
							}
						}
						if (isRecording2 && channel == currentChannel) {
							frameHead = null;
							if (realheader.frametype == 1 || realheader.frametype == 2) {
								if (realheader.codec_id == 78) {
									if (audioEnabled) {
										previousTime2 = realheader.tv_msec + realheader.tv_sec * 1000L;
									} else {
										// With audioEnabled off, tv_msec is divided by 1000 before
										// it is added, so tv_sec 5 and tv_msec 250000 give 5250.
										// With it on, tv_msec is added as is.
										previousTime2 = (realheader.tv_msec / 1000L) + realheader.tv_sec * 1000L;
									}
									if (previousTime == 0) {
										previousTime3 = 0;
									} else {
										// Each millisecond between frames adds 90 ticks, so a 40
										// ms gap adds 3600. The cast applies to the difference
										// before the multiply, and the first recorded frame starts
										// at 0.
										previousTime3 = previousTime3 + (int) (previousTime2 - previousTime) * 90;
									}
									AppLogger.e("record_", "showVideoTime:" + previousTime3);
									if (audioEnabled) {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 0, previousTime3, realheader.tv_sec, realheader.tv_msec * 1000,
												realheader.resevered[0], realheader.media_length);
									} else {
										AppLogger.info("core_", "recording frameno:" + realheader.frameno + " frameType:" + realheader.frametype + " showVideoTime:" + previousTime3 + " tv_sec:" + realheader.tv_sec
												+ " tv_msec:" + realheader.tv_msec);
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 0, previousTime3, realheader.tv_sec, realheader.tv_msec, realheader.resevered[0],
												realheader.media_length);
									}
									previousTime = previousTime2;
								} else if (realheader.codec_id == 80) {
									if (audioEnabled) {
										previousTime2 = realheader.tv_msec + realheader.tv_sec * 1000L;
									} else {
										previousTime2 = (realheader.tv_msec / 1000L) + realheader.tv_sec * 1000L;
									}
									if (previousTime == 0) {
										previousTime3 = 0;
									} else {
										previousTime3 = previousTime3 + (int) (previousTime2 - previousTime) * 90;
									}
									if (audioEnabled) {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 4, previousTime3, realheader.tv_sec, realheader.tv_msec * 1000,
												realheader.resevered[0], realheader.media_length);
									} else {
										AppLogger.info("core_", "recording frameno:" + realheader.frameno + " frameType:" + realheader.frametype + " showVideoTime:" + previousTime3 + " tv_sec:" + realheader.tv_sec
												+ " tv_msec:" + realheader.tv_msec);
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 4, previousTime3, realheader.tv_sec, realheader.tv_msec, realheader.resevered[0],
												realheader.media_length);
									}
									previousTime = previousTime2;
								}
							} else if (realheader.frametype == 0x08 && isRunning3) {
								if (audioEnabled) {
									previousTime6 = realheader.tv_msec + realheader.tv_sec * 1000L;
								} else {
									previousTime6 = (realheader.tv_msec / 1000L) + realheader.tv_sec * 1000L;
								}
								if (previousTime5 == 0) {
									previousTime4 = 0;
								} else {
									previousTime4 = previousTime4 + (int) (previousTime6 - previousTime5) * 90;
								}
								if (audioEnabled) {
									if (138 == realheader.codec_id) {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 1, previousTime4, realheader.tv_sec, realheader.tv_msec * 1000,
												realheader.resevered[0], realheader.media_length);
									} else {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 2, previousTime4, realheader.tv_sec, realheader.tv_msec * 1000,
												realheader.resevered[0], realheader.media_length);
									}
								} else {
									AppLogger.e("core_", "recording frameno:" + realheader.frameno + " frameType:" + realheader.frametype + " showAudioTime:" + previousTime4 + " tv_sec:" + realheader.tv_sec
											+ " tv_msec:" + realheader.tv_msec);
									if (138 == realheader.codec_id) {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 1, previousTime4, realheader.tv_sec, realheader.tv_msec, realheader.resevered[0],
												realheader.media_length);
									} else {
										frameHead = Protocol_APIs.getInstance().P2PtoP6SHead(realheader.frameno, realheader.frametype, 2, previousTime4, realheader.tv_sec, realheader.tv_msec, realheader.resevered[0],
												realheader.media_length);
									}
								}
								previousTime5 = previousTime6;
							}
							// Each stored frame is a 28-byte head followed by the payload, which
							// starts at offset 32 in bt_Recv.
							if (frameHead != null) {
								writeRecord(frameHead, 0, 28);
								writeRecord(bt_Recv, 32, in_pReadSize[0]);
							} else {
								AppLogger.e("test_frameHead", " 没有存储这一帧 " + realheader.frametype + "  " + realheader.codec_id + " ");
							}
						}
						// isConnecting2 asks this thread to stop. The file is closed between
						// frames, after the current frame has been written.
						if (isConnecting2) {
							stopRecord();
							recording = false;
							isRunning3 = true;
							isRecording2 = false;
							isConnecting2 = false;
							currentPath = null;
							previousTime = 0;
						}
					}
					// nnSize is reset only here, so frames that fail the check at 179 add nothing.
					nnSize = 0;
				}
			}
			// When the loop ends, a recording of this device is closed, so the file and its MP4
			// conversion are finished.
			if (recording && did.equals(currentDid)) {
				stopRecord();
				recording = false;
				isRunning3 = true;
				isRecording2 = false;
				isConnecting2 = false;
				currentPath = null;
				currentDid = null;
			}
			// The task takes its own entry out so a new one can be started for this did. The early
			// returns above do the same.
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
		 * returns at once with the partial count. -5000 means the data would pass MAX_BUF_SIZE.
		 * The counters live in fields, so only this task's thread may call it.
		 */
		private int readFrame(int handle, byte ch, byte[] frameBuf, int offset, byte[] recvBuf, int[] size, int readTimeout) {
			int[] readSize = this.nSize;
			expectedSize = size[0];
			readSize[0] = size[0];
			this.len = 0;
			this.n = 0;
			while (this.len < expectedSize) {
				// The reading flag is checked here and on empty timeouts, so a stop request can
				// wait until one of those happens.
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
						n++;
						if (n > 400) {//耗时太久,超时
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
						return -5000;
					}
					System.arraycopy(recvBuf, 0, frameBuf, this.len + offset, readSize[0]);
					this.len += readSize[0];
					// The next request is the remainder. E.g. if 32 bytes are expected and 20
					// arrive, 12 are asked for next.
					readSize[0] = expectedSize - this.len;
				} else {
					readSize[0] = expectedSize - this.len;
				}
			}
			size[0] = this.len;
			return 0;
		}
	}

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
			byte[] ppBuf = new byte[BUF_SIZE];
			byte[] tmpBuf = new byte[BUF_SIZE];
			while (session.isLoadThread) {
				try {
					// The 40 ms pause before each message limits how often this loop polls the
					// session.
					Thread.sleep(40L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 先读16字节的头, 再按头中的长度读取其余数据
				pDataSize[0] = 16;
				int readResult = readChunk(handleSession, (byte) 0, ppBuf, 0, tmpBuf, pDataSize, 20);
				if (readResult == 0) {
					pDataSize[0] = PublicFunction.byteToInt(ppBuf, 12);
					// The body must fit behind the head in ppBuf, so it can be at most 256000 - 16
					// = 255984 bytes. Other lengths skip the message.
					if (pDataSize[0] < 0 || pDataSize[0] > ppBuf.length - 16) {
						AppLogger.e(LOG_TAG, "ThreadReceive invalid data length: " + pDataSize[0]);
						continue;
					}
					readResult = readChunk(handleSession, (byte) 0, ppBuf, 16, tmpBuf, pDataSize, 20);
					if (readResult == 0) {
						// The same ppBuf array is passed every time and is overwritten by the next
						// read, so the callback must copy anything it keeps.
						invokeCallback(session.did, ppBuf);
					}
				}
			}
		}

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
					// The copy must stay inside both MAX_BUF_SIZE and the real length of dest.
					if (receivedLength + destOffset + readSize[0] > MAX_BUF_SIZE || receivedLength + destOffset + readSize[0] > dest.length) {
						AppLogger.e(LOG_TAG, "====nRecvSize>1024000");
						return -5000;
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

	/**
	 * 某个设备的连接的状态
	 */
	public class DeviceSession implements Serializable {
		private static final long serialVersionUID = -4742548729710406686L;
		public String did;
		public int handleSession;
		public st_PPCS_Session ppcsSession;
		public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
		public boolean isLoadThread = false;
		public ReceiveThread receiveThread = null;

		public DeviceSession() {
			handleSession = -1;
		}

		/*
		 * 清除session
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
			return "P2PVO [did=" + did + ", handleSession=" + handleSession + ", ppcsSession=" + ppcsSession + ", avListeners=" + avListeners + "]";
		}

		@Override
		public boolean equals(Object o) {
			if (did != null && o != null) {
				return did.equals(((DeviceSession) o).did);
			}
			return false;
		}
	}

}
