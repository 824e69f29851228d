package com.welteren.gcd10000.core.entity;

/**
 * Frames the phone's talk audio (G.711 u-law) for PPCS channel 3: a 32-byte RealMediaHeader with
 * sync 0xFF0001A7, codec 137, frame type 8 (audio) and the current time, then the payload.
 */
public class TalkHeader {
	public static final int SYNC_CODE = 0xFF0001A7;
	public static final int CODEC_G711U = 137;
	public static final int FRAME_AUDIO = 8;
	private static int frameNo = 0;

	/** Header plus data[0..len). */
	public byte[] getData(byte[] data, int len) {
		if (data == null || len < 0) {
			len = 0;
		}
		len = Math.min(len, data == null ? 0 : data.length);
		long now = System.currentTimeMillis();
		RealMediaHeader header = new RealMediaHeader();
		header.sync_code = SYNC_CODE;
		header.codec_id = CODEC_G711U;
		header.frametype = FRAME_AUDIO;
		synchronized (TalkHeader.class) {
			header.frameno = frameNo++;
		}
		header.tv_sec = (int) (now / 1000L);
		header.tv_msec = (int) (now % 1000L);
		header.media_length = len;
		byte[] out = new byte[RealMediaHeader.SIZE + len];
		System.arraycopy(header.getData(), 0, out, 0, RealMediaHeader.SIZE);
		if (len > 0) {
			System.arraycopy(data, 0, out, RealMediaHeader.SIZE, len);
		}
		return out;
	}
}
